/*
 * Sells in-game silver through an SMS payment and grants a bonus reward tier for each purchase.
 * init loads the reward tiers from /data/gift.txt and builds a paged ColorfulText describing the
 * purchase. paint shows that text or the pending SMS service. keyPressed pages through the text
 * and then calls SmsPan.send with this object as the PayListener. The result comes back through
 * chargeResult, which on code 0 credits silver and rewards via getMoney, saves and returns to
 * STATE_BUY_MONEY, or else shows an alert; both paths clear game.smsservice.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 购买银两
 */

public final class BuyMoney implements PayListener{
    private static final byte STATE_BUY_MONEY = 1;//初始状态
    static final byte STATE_WAIT = 3;//等待发送短信状态

    /**
     * Selects what paint and keyPressed do: STATE_BUY_MONEY shows the description and STATE_WAIT
     * forwards to game.smsservice. If init finds no gift data, state stays 0, so paint draws only
     * the background and keys are ignored.
     */
    byte state;//状态
    byte fromState;

    /**
     * Silver credited per purchase, default 20000 and replaced by setMoney; it is also quoted in
     * the SMS text sent on purchase.
     */
    private int buymoney = 20000;
    /**
     * Added to buymoney in getMoney; its line in the description appears only when above zero.
     */
    private int addmoney;//额外赠送的银两数量
    
    Image img_money;
    private short x = 20;
    private short y;
    private short width;//购买说明文字区域宽度
    private short height;//购买说明文字区域高度

    private String buyMoneyTitle;
    private ColorfulText buyMoneyText;
    /**
     * Replaced in init by the number of rows read; it bounds curIndex and the reward tier index
     * used in getMoney.
     */
    private byte times = 10;//奖励档数
    /**
     * One int[][] per tier, parsed from the second column of each gift row with "|" and "," as
     * separators.
     */
    private int[][][] allMoneyAward;//所有领取的奖励
    private byte titleY = 40;

    private byte curIndex;
    private byte type;
    
    public BuyMoney(){
        // Screens 176 pixels wide or narrower use a 10 pixel margin instead of 20.
        if(SystemPan.width <= 176){
            x = 10;
        }
        y = (short)(titleY + Tools.FONT_ROW_SPACE);
        // Text width is the screen width minus both margins, e.g. 240 wide gives 240 - 40 = 200;
        // the height leaves room below for the money icon and soft keys.
        width = (short) (SystemPan.width - x * 2);
        height = (short) (SystemPan.height - y - (MyTools.off_side + 35) - 30);
        // SMS charge type passed to SmsPan.send, read from the first column of row 8 of
        // SmsPan.smsAllType.
        type = SmsPan.smsAllType[8][0];
    }
    
    public void init() {
        if(Config.isClearPool) Pool.clearAll();
        
         // Rows lie between the "buymoney:" and "end" markers, with tab-separated columns.
         String[][] str = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/gift.txt"), "buymoney:", "end", null, "\t");
         if(str != null){
             times =(byte) str.length;             
             allMoneyAward = new int[times][][];
             for(int i = 0; i < str.length; i ++){
                 allMoneyAward[i] = MyTools.splitStrToIntArr2(str[i][1], "|", ",");
             }
             getBuyMoneyText(true);
             state = STATE_BUY_MONEY;
             // Marks this screen as active for the game; close resets the flag.
             SceneCanvas.self.game.isbuyMoney = true;             
         }
        
        if(Config.isClearPool) Pool.clearAll();
    }

    public void setMoney(int money, int addMoney) {
        buymoney = money;
        addmoney = addMoney;
    }

 
    public void paint(Graphics g) {
        //绘制背景
         SystemPan.drawSysBgImg(g, null);       
         if(state == STATE_BUY_MONEY){
             if(!SceneCanvas.self.showMeg){
                 // Hint variant 2 while more pages remain and 3 on the last page, matching
                 // keyPressed, where FIRE pages forward until the last page and then sends.
                 if(buyMoneyText != null && !buyMoneyText.isLastPage()){                     
                     MyTools.drawOkReturn(g, (byte)2, MyTools.off_side, SystemPan.height - MyTools.off_side, SystemPan.width - MyTools.off_side);
                 }else{
                     MyTools.drawOkReturn(g, (byte)3, MyTools.off_side, SystemPan.height - MyTools.off_side, SystemPan.width - MyTools.off_side);
                 }                
             }

             Tools.drawFontWithShadow(g, "购买银两", SystemPan.width >> 1, titleY, 0xB51707, 0xFFFEF0, Graphics.HCENTER | Graphics.TOP);             
             g.setColor(0x0000FF);
             // Reached only in STATE_BUY_MONEY, which init sets after building buyMoneyText.
             buyMoneyText.drawTextByPage(g, 0);
             SystemPan.drawScrollNote(g, "触摸O键进入购买界面", 0, 0, 0,0, false);
             
             // Loaded on the first paint and reused afterwards.
             if(img_money == null){
                img_money = Pool.getImageFromPool("/sys/240menust38.png", 0);
             }
             g.drawImage(img_money, x, y + height, Graphics.LEFT | Graphics.TOP);
             
             MyTools.loadNumberImg(9);
             // Current silver is drawn right of the icon, vertically centred by (icon height -
             // digit height) / 2.
             Tools.drawNumberImage(g, GameData.money, x + img_money.getWidth() + 15, y + height + (img_money.getHeight() - MyTools.num9H ) / 2, MyTools.num9, MyTools.num9W , MyTools.num9H, Graphics.LEFT | Graphics.TOP);
             
         }else if(state == STATE_WAIT && SceneCanvas.self.game.smsservice != null){
             // The SMS service paints in full canvas coordinates, so the origin is shifted back by
             // half the size difference and then restored; e.g. a 240-wide canvas with a 176-wide
             // panel shifts by -32 and then by +32.
             g.translate(-((SceneCanvas.self.width - SystemPan.width) / 2), -((SceneCanvas.self.height - SystemPan.height) / 2));
             SceneCanvas.self.game.smsservice.paint(g);
             g.translate((SceneCanvas.self.width - SystemPan.width) / 2, (SceneCanvas.self.height - SystemPan.height) / 2);
         }
    }

  
    protected void keyPressed(int gameAction) {
        if(state == STATE_BUY_MONEY){
            if(gameAction == Key.RIGHT_SOFT){
                close();
            }else if(gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT){                
                if(buyMoneyText != null){
                    if(!buyMoneyText.isLastPage()){
                        buyMoneyText.upDownByPage(6);
                    }else{
                        // On the last page FIRE or the left soft key starts payment; the outcome
                        // arrives in chargeResult.
                        SmsPan.send(type, "购买银两 " + buymoney + "，并获得丰富奖励", 1, this, 2);
                    } 
                }                
            }else if(gameAction == Canvas.LEFT){
                // LEFT and RIGHT cycle curIndex with wraparound over 0..times-1, e.g. LEFT at 0
                // with times 10 gives 9, and the text is rebuilt.
                if(curIndex > 0){
                    curIndex = (byte)(curIndex - 1);
                }else{
                    curIndex = (byte)(times - 1);
                }
                getBuyMoneyText(true);                 
            }else if(gameAction == Canvas.RIGHT){
                if(curIndex < times - 1){
                    curIndex = (byte)(curIndex + 1);
                }else{
                    curIndex = 0;
                }
                getBuyMoneyText(true); 
            }else{
                // Any other action goes to upDownByPage for paging.
                if(buyMoneyText != null) buyMoneyText.upDownByPage(gameAction);
            }      
        }else if(state == STATE_WAIT && SceneCanvas.self.game.smsservice != null){
            SceneCanvas.self.game.smsservice.keyPressed(gameAction);
        }
    }
   

    public void getMoney() {//增加银两
        
        
        int money = buymoney + addmoney;
        GameData.money += money;
        // buyMoneyTimes counts purchases; the tier index is count - 1 capped at times - 1, e.g.
        // the third purchase uses tier 2 and the twelfth with times 10 uses tier 9.
        SmsPan.buyMoneyTimes +=1;
        //领取奖励     
        byte index = (byte)(SmsPan.buyMoneyTimes -1 );
        if(SmsPan.buyMoneyTimes > times){
            index = (byte)(times -1 );
        }
        if(allMoneyAward != null){//额外奖励
            Gift.getAward(allMoneyAward[index]);
        }
        

        
        // Pay data is always saved; the game save and the success message are skipped when the
        // shop was opened with fromState 2 or Game.inSpecialScene is set.
        SmsPan.savePayData();
        if((SceneCanvas.self.game.gameState == Game.GAME_SHOP && SceneCanvas.self.game.shop != null && SceneCanvas.self.game.shop.fromState == 2)
                || Game.inSpecialScene){//在特殊场景下，不保存，也不提示
        }else{
            GameData.save(0);
            String note = "购买成功，已保存到第1个记录，谢谢支持！";
            SceneCanvas.self.showMeg(note, (byte)0, 0);
        }
       
        // Rebuilt so the shown bonus reflects the new purchase count.
        getBuyMoneyText(true);
        state = STATE_BUY_MONEY;       
    }
    
    /**
     * 生成购买说明及额外奖励的文字
     * @param init 是否新建文本
     */
    private void getBuyMoneyText(boolean init){
        // true starts a fresh ColorfulText; false would append to the existing one. Every caller
        // here passes true.
        if(init){
            buyMoneyText = new ColorfulText();            
            buyMoneyText.setPosotion(x, y);
            buyMoneyText.setSize(width, height);
        }
        
        buyMoneyText.addElementOfOutColorStr("购买后获得:", 0xFFFF00, 0xFF0000);
        buyMoneyText.addOneRow();
        buyMoneyText.addText(buymoney + "银两", null, 0xFF0000);
        buyMoneyText.addOneRow();               
        if (addmoney > 0) {
            buyMoneyText.addText("额外赠送" + addmoney + "银两", null, 0);
            buyMoneyText.addOneRow();
        }
        buyMoneyText.addText(" ", null, 0x0000FF);
        buyMoneyText.addOneRow();
        
        if(allMoneyAward != null){
            //额外奖励
            int index;
            // Shows the tier of the next purchase: with 0 purchases it is index 0, the same tier
            // getMoney then grants, capped at 9.
            if (SmsPan.buyMoneyTimes < 10) {
                index = SmsPan.buyMoneyTimes;
            } else {
                index = 9;
            }
            buyMoneyText.addElementOfOutColorStr("额外赠送：", 0xFFFF00, 0xFF0000);
            buyMoneyText.addOneRow();
            Gift.getAwardNote(buyMoneyText, allMoneyAward[index]);            
        }
        // Page count is computed only after all rows are added.
        buyMoneyText.setTextPageCount();
    }

    private void close() {
        // Dropping the game's reference ends this screen.
        SceneCanvas.self.game.buymoney = null;
        SceneCanvas.self.game.isbuyMoney = false;
        if(Config.isClearPool) Pool.clearAll();
    }

    @Override
    public void chargeResult(int code, String s) {
        // Code 0 means the charge succeeded; payedTotal grows by 2 before the silver is credited.
        if(code == 0){
            SmsPan.payedTotal += 2;
            getMoney();
        }else{
            state = STATE_BUY_MONEY;
            SceneCanvas.self.showAlert("购买失败", true);
        }
        // Cleared on success and failure alike, so paint and keyPressed stop forwarding to the
        // service.
        SceneCanvas.self.game.smsservice = null;
    }

    @Override
    public void saveBuyInfo(String str) {
        
    }

   
}
