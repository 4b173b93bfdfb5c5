/*
 * Runs the spending-reward screen. init parses the threshold table from /data/gift.txt and builds
 * a selectable list. keyPressed switches between the list state and a detail state, and grants a
 * reward once per threshold. paint draws the current state. totalpays, allMoneyAward and the list
 * entries share one index, so SystemPan.listPan.selectedIndex picks all three. Claimed thresholds
 * live in the static totalMoneyArr and are checked against SmsPan.payedTotal.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gift {
	private String[] totalPayItem; //奖励菜单项
	private static String[] functionNote;
	private static final byte STATE_MENU=(byte)0;
	
	/**
	 * Current screen state, STATE_MENU or STATE_INFO; a new instance starts at zero, which is
	 * STATE_MENU.
	 */
	private byte state;
	private ColorfulText curInfotext; //基本信息
	
	
	/** 玩家已经领取的消费大礼包奖励金额，
	 * 记录类似<p>
	 * short[]{2000,5000,8000,9500};<p>
	 * 及已经领取过2000、5000、8000、9500元礼包了*/
	static short[] totalMoneyArr;
	private short[] totalpays;
	/**
	 * Reward entries per threshold; element 0 of each entry is the type (1 money, 2 item, 4
	 * equipment, 5 function) and getAward and getAwardNote read the rest.
	 */
	private int[][][] allMoneyAward;
	private static final byte STATE_INFO=(byte)1; //多级菜单的详细
	
	public void init(){
		if(Config.isClearPool)Pool.clearAll();
		String content = Tools.readUTFFile("/data/gift.txt");

		// Each line between totalpay: and end splits on tabs: column 0 is the threshold, and
		// column 1 is the reward list split with | and , as separators.
		String[][] totalpays = Tools.getStrLineArrEx2(content,
				"totalpay:", "end", null, "\t");
		functionNote = Tools.getStrLineArrEx(content,
				"functionNote:", "end", "=");

		// With no totalpay lines the game state stays unchanged, so the gift screen is not
		// entered.
		if (totalpays != null) {
			allMoneyAward = new int[totalpays.length][][];
			for (byte i = 0; i < totalpays.length; i++) {
				this.totalpays = Tools.addToShortArr(this.totalpays, Tools
						.str2short(totalpays[i][0]));
				allMoneyAward[i] = MyTools.splitStrToIntArr2(
						totalpays[i][1], "|", ",");
			}
			updateMenuPan();
			SceneCanvas.self.game.gameState = Game.GAME_GIFT;
		}
		if(Config.isClearPool)Pool.clearAll();
	}
	/**
	 * 刷新已经领取了哪些大礼包奖励
	 */
	private void updateMenuPan(){
		if(totalpays!=null){
			totalPayItem=new String[totalpays.length];
			for (byte i=0; i<totalpays.length; i++) {
				// With payedTotal 6000, thresholds 2000, 5000 and 8000, and 2000 already claimed,
				// the labels read 2000元奖励（已领取）, 5000元奖励（可领取） and plain 8000元奖励.
				String sign="";
				int totalPay = totalpays[i];
				if(SmsPan.payedTotal>=totalPay){
					if(Tools.intArrContain(totalMoneyArr, totalPay))sign="（已领取）";
					else sign="（可领取）";
				}
				totalPayItem[i]=new StringBuilder(String.valueOf(totalPay)).append("元奖励").append(sign).toString();
			}
			// selectedIndex is kept across initSelecteList so relabelling after a claim leaves the
			// cursor on the same entry.
			short index=SystemPan.listPan.selectedIndex;
			SystemPan.initSelecteList(totalPayItem, true, true);
			SystemPan.listPan.selectedIndex=index;
		}
	}
	protected  void keyPressed(int gameAction) {
		if(SystemPan.listPan==null||SystemPan.listPan.getSize()<=0)return;
		if (state==Gift.STATE_MENU) {
			if(gameAction == Key.LEFT_SOFT||gameAction==Canvas.FIRE){
				state=Gift.STATE_INFO;
			}else if (gameAction == Key.RIGHT_SOFT) {
				close();
			} else if (gameAction == Canvas.UP||gameAction==Canvas.DOWN) {
				SystemPan.listPan.itemAction(gameAction,true);
			}
		}else if(state==Gift.STATE_INFO){
			if (gameAction == Key.RIGHT_SOFT) {
				state=Gift.STATE_MENU;
				curInfotext=null;
			}else if(gameAction == Key.LEFT_SOFT||gameAction==Canvas.FIRE){ //领取礼包
				int money=totalpays[SystemPan.listPan.selectedIndex];
				// A reward is granted only when spending reaches the threshold and the threshold
				// is not yet in totalMoneyArr; each outcome shows its own message.
				if(SmsPan.payedTotal>=money){
					if(Tools.intArrContain(totalMoneyArr, money)){
						String note = "抱歉！您已经领取了该奖励哦，谢谢支持！";
                        SceneCanvas.self.showMeg(note, (byte)0, 0);
					}else{
						getAward(allMoneyAward[SystemPan.listPan.selectedIndex]);
						if(!Tools.intArrContain(totalMoneyArr, money)){
							// The threshold is recorded before saving, so the claim is stored with
							// the payment data and the rebuilt label shows （已领取）.
							totalMoneyArr=Tools.addToShortArr(totalMoneyArr, money);
							updateMenuPan();
							//保存记录
							SmsPan.savePayData();
							if(!Game.inSpecialScene)GameData.save(0);
						}
						String note = "该奖励领取成功，谢谢支持！";
                        SceneCanvas.self.showMeg(note, (byte)0, 0);
                        curInfotext=null;
					}
				}else{
					String note = "抱歉！您的消费未达到该奖励，谢谢支持！";
                    SceneCanvas.self.showMeg(note, (byte)0, 0);
				}
			}else if (curInfotext!=null) {
				curInfotext.upDownByPage(gameAction);
			}
		}
	}
	public void paint(Graphics g){
		if(SystemPan.listPan==null||SystemPan.listPan.getSize()<=0)return;
		SystemPan.drawSysBgImg(g,null);
		MyTools.drawOkReturn(g, (byte)3, MyTools.off_side,
				SystemPan.height-MyTools.off_side, SystemPan.width-MyTools.off_side);
		
		// With a 240x320 screen and FONT_ROW_SPACE 20, btnY is 60, btnW 200 and btnH 200; the menu
		// narrows this box to twelve font widths, centred.
		byte titleY = 40;
		int btnX = 20, btnW, btnH;
		int btnY = titleY + Tools.FONT_ROW_SPACE;
		btnW = SystemPan.width - (btnX << 1);
		btnH = SystemPan.height - (btnY << 1);
		if (state==Gift.STATE_MENU) {
			int x = SystemPan.width>>1;
			Tools.drawFontWithShadow(g, "礼包奖励", x, titleY, 0xb51707, 0xfffef0, 17);
			x=Tools.FONT_W*12;
			btnW=x;
			btnX= (SystemPan.width-btnW)>>1;
			SystemPan.drawSelecteList(g, btnX, btnY, btnW,btnH, Tools.FONT_ROW_SPACE+2); //多级菜单
			
			String txt = "当前消费<1>" + SmsPan.payedTotal + "</>元";
			SystemPan.drawScrollNote(g, txt, 0, 0, 0, 0, false);
		}else if(state==Gift.STATE_INFO){
			g.setColor(255); //标题 下一级菜单名称
			g.drawString(totalPayItem[SystemPan.listPan.selectedIndex], SystemPan.width/2, titleY, 17);
			// The detail text is built on first paint of the detail state; setNote must fill it
			// before setTextPageCount counts its pages.
			if(curInfotext==null){
				curInfotext = new ColorfulText();
				curInfotext.setPosotion(btnX, btnY);
				curInfotext.setSize(btnW, btnH);
				
				setNote();
				curInfotext.setTextPageCount();
			}
			curInfotext.drawTextByPage(g); //详细信息
		}
	}
	
	/**
	 * Appends one row per non-null reward entry to buyMoneyText: money in red, items as icon block
	 * plus name and the count in element 2, equipment as name plus count, functions as
	 * functionNote[id-1]. Unknown item or equipment numbers add only an empty row.
	 */
	public static String[] getAwardNote(ColorfulText buyMoneyText,int[][] money) {
		String text=null;
		if(money==null)return null;
		String[] note=(String[])null;
		for (short i = 0; i<money.length; i++) {
			if(money[i]==null)continue;
			if(money[i][0] == 1){ //类型：银两
				buyMoneyText.addElementOfStr("银两："+money[i][1], 0xff0000);
			}else if(money[i][0] == 2){ //道具
				short itemNumberIndex = Item.getItemNumberIndex(money[i][1]);
				if (itemNumberIndex>=0) {
					byte iconNum = Item.itemIcon[itemNumberIndex][0];
					Image icon = Equip.getIconImg(iconNum);
					int clipW = Equip.getIconClipWH(iconNum)[0];
					int clipH = Equip.getIconClipWH(iconNum)[1];
					// The second itemIcon column is 1-based, so a stored 3 selects clip block 2.
					int clipIndex = (byte) (Item.itemIcon[itemNumberIndex][1]-1);
					buyMoneyText.addElementOfImageBlock(icon, clipW,clipH, clipIndex);
					
					text = Item.itemLib[itemNumberIndex]+" x "+money[i][2];
					buyMoneyText.addElementOfStr(text, 0);
				}
			}else if(money[i][0] == 4){ //装备
				short itemNumberIndex = Equip.getEqNumberIndex(money[i][1]);
				if (itemNumberIndex>=0) {
					buyMoneyText.addElementOfOutColorStr(Equip.eqNameArr[itemNumberIndex], Equip.wordsColor[2], 0);
					buyMoneyText.addElementOfStr(" x "+money[i][2], 0);
				}
			}else if(money[i][0] == 5){ //功能
				if (functionNote!=null) {
					buyMoneyText.addElementOfStr("功能："+functionNote[money[i][1]-1], 0);
				}
			}
			buyMoneyText.addOneRow();
		}
		return note;
	}

	/**选择奖项后，获得对应的礼包*/
	public static void getAward(int[][] money){
		if(money==null)return;
		for (short i = 0; i<money.length; i++) {
			if(money[i]==null)continue;
			if(money[i][0] == 1){ //类型：银两
				GameData.addMoney(money[i][1]);
			}else if(money[i][0] == 2){ //道具
				Item.addItemToBag(money[i][1], money[i][2]);
			}else if(money[i][0] == 4){ //装备
				GameData.addEquipToBag(money[i][1], money[i][3]);
			}else if(money[i][0] == 5){ //功能
				if(money[i][1]==1){ //攻击加成
					// Function 2 always sets 4, and function 1 sets 2 only when 4 is not already
					// set, so 4 is never lowered.
					if(!(SmsPan.add_atk_def==4))SmsPan.add_atk_def=2;
				}else if(money[i][1]==2){ //防御加成
					SmsPan.add_atk_def=4;
				}
			}
		}
	}
	
	/**
	 * Drops this screen from the game, puts the outer setup menu back into the shared list and
	 * returns to the status state.
	 */
	private void close(){
		SceneCanvas.self.game.gift=null;
		SystemPan.initSelecteList(SceneCanvas.self.game.systemPan.setupMenu, true, true); //重新初始化最外层的菜单
		SceneCanvas.self.game.gameState = Game.GAME_STATUS;
		if (Config.isClearPool) Pool.clearAll();
	}
	private void setNote(){
		if(SystemPan.listPan==null||SystemPan.listPan.getSize()<=0)return;
		getAwardNote(curInfotext,allMoneyAward[SystemPan.listPan.selectedIndex]);
	}
}
