/*
 * Plays one story chapter screen. readFromFile extracts the "chapter<id>:" … "chapter<id>End"
 * block from a text file and sets the music, background colour and image, an optional animation,
 * the text mode, an overlay effect and the next-state target. paint draws each frame in layers:
 * fill, background image (scrolling when move is 1), flashes, animation, text, then an overlay of
 * move points, flowers or rain. Text mode 1 scrolls a wrapped line list itself, and modes 2 to 4
 * delegate to ScrollText. keyPressed leaves through gotoNextState once the text has ended, or at
 * any time on the right soft key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chapter {
    /**
     * Base scroll step for mode-1 text; addSpeed is added on top.
     */
    private byte contentSpeed = 1;
    /**
     * 1 scrolls the background image leftwards; any other value draws it fixed at contentImgPos.
     */
    private byte move;
    /**
     * Overlay selector: 1 move points, 2 flowers, 3 rain plus screen flashes.
     */
    private byte otherMoveType;
    private int bg2X;
    private Image contentImg;
    /**
     * Defaults to {0, 0} when the block gives no position.
     */
    private short[] contentImgPos;
    private int bgColor;
    private int color = 0x9CDAF9;
    private int outerCor = 0x1A3F53;
    private String[] contentArr;
    /**
     * x, y, width and height of the mode-1 text box.
     */
    private short[] contentXYWH;
    private Animate av;
    private short[] avPos;
    /**
     * 1 is self-scrolled dialogue, 2 to 4 are ScrollText modes, and anything else shows only a
     * skip label.
     */
    private byte contentShowType;
    private byte addSpeed;
    /**
     * Y of the first text line; it starts at the box bottom and decreases as the text scrolls up.
     */
    private short contentY;
    /**
     * [0] is 1 to go to a scene or 2 to load start chapter [1]; with 3 or more entries, [1] and
     * [2] are passed to changeScene.
     */
    private short[] nextState;
    private ScrollText scrollText;
    /**
     * Start of the current 3500 ms flash cycle.
     */
    private long lastFlashTime;
    private long currentFlashTime;
    private Rain rain;
    
    public boolean readFromFile(String file, int chapterId) {
        // Stops the music and clears move points and, if enabled, the pool before loading new
        // resources.
        Main.self.stopMusic();
        Game.clearMovePoint();
        if (Config.isClearPool) Pool.clear(0);
        String chapterStr = Tools.readUTFFile(file);
        // With no block, the pool is cleared and false is returned.
        String str = Tools.getSubString(chapterStr, "chapter" + chapterId + ":", "chapter" + chapterId + "End");
        if (str != null) {
            String musicName = Tools.getStrProperty(str, "music");
            bgColor = (Tools.str2int(Tools.getStrProperty(str, "bgColor")));
            String contentImgPath = Tools.getStrProperty(str, "contentImg");
            contentImgPos = Tools.getShortArrProperty(str, "contentImgPos");
            if(contentImgPos == null){
                contentImgPos = new short[2];
            }
            move = Tools.getByteProperty(str, "move");
            otherMoveType = Tools.getByteProperty(str, "otherMoveType");
            if (contentImgPath != null && !contentImgPath.equals("")) {
                // ".map" paths are built by getImageByMap; others come from the pool.
                if(contentImgPath.endsWith(".map")){
                    contentImg = Tools.getImageByMap(contentImgPath);
                }else{
                    contentImg = Pool.getImageFromPool(contentImgPath, 0);
                }
            }
            String avPath = Tools.getStrProperty(str, "av");
            avPos = Tools.getShortArrProperty(str, "avPos");
            if (avPath != null && !avPath.equals("")) {
                // Only ".av" paths load an animation, and avPos must then hold two entries; it is
                // positioned there and set to act 3.
                if(avPath.endsWith(".av")){
                    av = new Animate();
                    av.readFile(avPath, "pics", 0);
                    av.setPosition(avPos[0], avPos[1]);
                    av.setAct(3);
                }               
            }
            String content = Tools.getSubString(str, "content:", "contentEnd");
            short[] contentPos = Tools.getShortArrProperty(str, "contentPos");
            nextState = Tools.getShortArrProperty(str, "nextScene");
            contentShowType = Tools.getByteProperty(str, "contentShowType");
            color = Tools.str2int(Tools.getStrProperty(str, "contentColor"));
            outerCor = Tools.str2int(Tools.getStrProperty(str, "outerColor"));

            if(contentShowType == 1){
                //对话文本
                if (contentPos != null) {
                    // More than two entries give the full box; with two, the width mirrors the x
                    // margin, e.g. a 240 canvas with x 20 gives 200, and the height runs to one
                    // row above the bottom.
                    if (contentPos.length > 2) {
                        contentXYWH = contentPos;
                    } else {
                        contentXYWH = new short[] { contentPos[0], contentPos[1], (short) (SceneCanvas.self.width - contentPos[0] * 2),
                                                   (short) (SceneCanvas.self.height - Tools.FONT_ROW_SPACE - contentPos[1]) };
                    }
                } else {
                    contentXYWH = new short[] { 10, 10, (short) (SceneCanvas.self.width - 10 * 2),
                                               (short) (SceneCanvas.self.height - Tools.FONT_ROW_SPACE - 10) };
                }
                // Starting at the box's bottom edge makes the text scroll in from below.
                contentY = (short)(contentXYWH[1] + contentXYWH[3]);
                // Split on "|" and wrapped to the box width.
                contentArr = Tools.splitStr(content, "|", contentXYWH[2]);
            }else if(contentShowType == 2 || contentShowType == 3 || contentShowType == 4){
                //滚动文本
                scrollText = new ScrollText();
                scrollText.setFontColor(color, outerCor);
                short[] area;
                if(contentPos != null){
                    if(contentPos.length > 2){
                        area = contentPos ;
                    }else{
                        area = new short[]{contentPos[0], contentPos[1], (short)(SceneCanvas.self.getWidth()-contentPos[0]*2), (short)(SceneCanvas.self.getHeight() - contentPos[1] - Tools.FONT_ROW_SPACE)};
                    }
                }else{
                    area = new short[]{5, 5, (short)(SceneCanvas.self.getWidth() - 10), (short)(SceneCanvas.self.getHeight() - 5 - Tools.FONT_ROW_SPACE)};
                }
                
                // Modes 2, 3 and 4 are passed to ScrollText as 0, 1 and 2.
                scrollText.init(content, contentShowType - 2, area[0], area[1], area[2], area[3]);
            }
            
            if(otherMoveType == 3){
                rain = new Rain();
                // 50 drops per 240 pixels of width, e.g. 176 * 50 / 240 = 36.
                int amount = SceneCanvas.self.width * 50 / 240;
                rain.createRainGroup(0, 0, SceneCanvas.self.width, SceneCanvas.self.height, amount);
            }
            Main.self.playMusic(musicName, -1, Config.musicVolumn);
            return true;
        }
        if (Config.isClearPool)Pool.clear(0);                       
        return false;        
    }
    
    
    public void paint(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        
        if(contentImg != null){
            //绘制背景图
            if (move == 1) {
                // On each even threadStep the image moves 2 pixels left, and drawMoveImage draws
                // it across the screen width.
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    bg2X -= 2;
                }
                MyTools.drawMoveImage(g, bg2X, contentImgPos[1], SceneCanvas.self.width, contentImg, 0, 1);
            } else {
                g.drawImage(contentImg, contentImgPos[0], contentImgPos[1], Graphics.LEFT | Graphics.TOP);
            }
        }
        if(otherMoveType == 3){
            flash(g);
        }
        
        if (av != null) {
            av.paint(g);
            if (SceneCanvas.self.threadStep % 2 == 0) {
                av.nextFrame(true);
            }
        }
        
        if (contentShowType == 1) {
            //绘制对话文本
            if (contentArr != null && contentXYWH != null) {
                // Refreshes addSpeed from held keys before the scroll step below.
                input();
                // Clip is widened by 5 pixels on each side so shadows at the box edges are kept.
                g.setClip(contentXYWH[0]-5, contentXYWH[1], contentXYWH[2]+10, contentXYWH[3]);
                short contentInfoH = 0;
                g.setColor(color);
                for (int i = 0; contentArr != null && i < contentArr.length; i++) {
                        // Only lines within one row pitch of the box are drawn; the rest are
                        // skipped.
                        if (contentY + contentInfoH > contentXYWH[1] - (Tools.FONT_ROW_SPACE + 2)
                                && contentY + contentInfoH < contentXYWH[1] + contentXYWH[3] + (Tools.FONT_ROW_SPACE + 2)) {
                            // The N7370 gets plain drawString with no shadow.
                            if(!Config.model.equals("N7370")){
                                Tools.drawFontWithShadow(g, contentArr[i], contentXYWH[0], contentY + (Tools.FONT_ROW_SPACE + 2) * i, color, outerCor, Graphics.LEFT | Graphics.TOP);
                            }else{
                                g.drawString(contentArr[i], contentXYWH[0], contentY + (Tools.FONT_ROW_SPACE+2)*i, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    contentInfoH += (Tools.FONT_ROW_SPACE + 2);
                }
                g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    // The text scrolls 1 px every second tick, or 6 px while DOWN or FIRE is held.
                    contentY = (short)(contentY - (contentSpeed + addSpeed));
                }
                // True once the last line has passed above the box top, e.g. top 10 with 5 lines
                // and an 18 pixel pitch means contentY below -80; keyPressed uses the same test
                // for FIRE.
                if (contentY < contentXYWH[1] - contentArr.length * (Tools.FONT_ROW_SPACE + 2)) { 
                    Tools.drawFontWithShadow(g, "触摸O键继续", SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.HCENTER | Graphics.BOTTOM);
                } else {      
                        // These models place the skip label at the bottom left; others place it
                        // bottom right and, on touch screens, register the label's rectangle as
                        // the right-soft touch area.
                        if(Config.model.equals("E2") || Config.model.equals("E398")|| Config.model.equals("L7") || Config.model.equals("L6")|| Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){//E398定位跳过
                            Tools.drawFontWithShadow(g, "跳过", 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.LEFT | Graphics.BOTTOM);
                        }else{
                            Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth() - 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.RIGHT | Graphics.BOTTOM);
                            if (Config.touchScreen) {
                                MyTools.touchAreaOfRightSoft = new int[] {SceneCanvas.self.width - Tools.myFont.stringWidth("跳过") - 2,
                                                                         SceneCanvas.self.height - Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("跳过") + 2,
                                                                         Tools.FONT_ROW_SPACE };
                            }
                        }
                }
            }
        }else if(contentShowType == 2 || contentShowType == 3 ||contentShowType == 4){
            //绘制滚动文本
            if(scrollText != null){
                scrollText.paint(g);
                
                // Shows the skip label until ScrollText reports its end, then the continue prompt.
                if (scrollText == null || !scrollText.isEnd()) {                    
                        if(Config.model.equals("E2") || Config.model.equals("E398")|| Config.model.equals("L7") || Config.model.equals("L6")|| Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){//E398定位跳过
                            Tools.drawFontWithShadow(g, "跳过", 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.LEFT | Graphics.BOTTOM);
                        }else{
                            Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth() - 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.RIGHT | Graphics.BOTTOM);
                            if (Config.touchScreen) {
                                MyTools.touchAreaOfRightSoft = new int[] {SceneCanvas.self.width - Tools.myFont.stringWidth("跳过") - 2,
                                                                         SceneCanvas.self.height - Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("跳过") + 2,
                                                                         Tools.FONT_ROW_SPACE };
                            }
                        }
                } else {
                    Tools.drawFontWithShadow(g, "触摸O键继续", SceneCanvas.self.getWidth() / 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.HCENTER | Graphics.BOTTOM);
                }
                
            }
        } else {
                // Modes without text always offer only the skip label.
                if(Config.model.equals("E2") || Config.model.equals("E398")|| Config.model.equals("L7") || Config.model.equals("L6")|| Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){
                    //E398定位跳过
                    Tools.drawFontWithShadow(g, "跳过", 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.LEFT | Graphics.BOTTOM);
                }else{
                    Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth() - 2, SceneCanvas.self.getHeight() - 2, 0xFF4D00, 0, Graphics.RIGHT | Graphics.BOTTOM);                    
                    if (Config.touchScreen) {
                        MyTools.touchAreaOfRightSoft = new int[] {SceneCanvas.self.width - Tools.myFont.stringWidth("跳过") - 2,
                                                                 SceneCanvas.self.height - Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("跳过") + 2,
                                                                 Tools.FONT_ROW_SPACE };
                    }
                }
        } 
        
        // Overlays are drawn last, on top of the text.
        if(otherMoveType == 1){
            Game.drawMovePoint(g, -5, -5, SceneCanvas.self.width + 10, SceneCanvas.self.height + 10, 40, (byte)1, (byte)2);
        }else if(otherMoveType == 2){
            Menu.drawFlower(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }else if(otherMoveType == 3 && rain != null){
            rain.paint(g);
        }
    }
    
    private void flash(Graphics g){
        currentFlashTime = System.currentTimeMillis();
        
        
        // Within each 3500 ms cycle, white fills at 3000-3100, 3200-3300 and 3400-3500 ms give
        // three flashes on the frames that land in them. lastFlashTime starts at 0, so the first
        // call restarts the cycle.
        if(currentFlashTime - lastFlashTime > 3000 && currentFlashTime - lastFlashTime < 3100){
            g.setColor(0xffffff);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);                           
        }else if(currentFlashTime - lastFlashTime >= 3200 && currentFlashTime - lastFlashTime < 3300){
            g.setColor(0xffffff);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }else if(currentFlashTime - lastFlashTime >= 3400 && currentFlashTime - lastFlashTime < 3500){
            g.setColor(0xffffff);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }else if(currentFlashTime - lastFlashTime >= 3500){
            lastFlashTime = currentFlashTime;
        }
    }
    
    
    
    public void keyPressed(int key) {        
        if (contentShowType == 1) {
            if (contentArr == null || contentXYWH == null) {
                return;
            }
            if (key == Canvas.FIRE) {
                // FIRE only advances once contentY is above the box top by the row count times
                // the row pitch (FONT_ROW_SPACE + 2). The right soft key always skips.
                if (contentY < contentXYWH[1] - contentArr.length * (Tools.FONT_ROW_SPACE + 2)) {
                    gotoNextState();
                }
            }else if(key == Key.RIGHT_SOFT){
                gotoNextState();
            }
        }else if(contentShowType == 2 || contentShowType == 3 || contentShowType == 4){
            // In ScrollText modes, FIRE continues only after isEnd.
            if(key == Canvas.FIRE){
                if (scrollText != null && scrollText.isEnd()) {
                    gotoNextState();
                }
            }else if(key == Key.RIGHT_SOFT){
                gotoNextState();
            }
        }else {
            // Other modes leave only on the right soft key.
            if(key == Key.RIGHT_SOFT){
                gotoNextState();
            }
        } 
    }
    
    /**
     * 按住按键时加快滚动
     */
    private void input() {
        // Holding DOWN or FIRE speeds up the dialogue scroll.
        if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN) || Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.FIRE)) {
            // Added to contentSpeed, giving 6 pixels per step while held.
            addSpeed = 5;
        } else {
            addSpeed = 0;
        }
        
    }
    
    private void gotoNextState() {
        if (nextState != null) {
            // Type 1 changes scene and releases game.chapter; type 2 loads start chapter
            // nextState[1]; with no nextState only gotoNextScene runs. Any other type does only
            // the cleanup below.
            if (nextState[0] == 1) {
                gotoNextScene();
                SceneCanvas.self.game.chapter = null;
            } else if (nextState[0] == 2) {
                SceneCanvas.self.game.loadStartChapter((byte)nextState[1]);
            }
        } else {
            gotoNextScene();
        }
        // Move points, flowers and pooled images from this chapter are cleared on every exit.
        Game.clearMovePoint();
        Menu.clearFlower();
        if (Config.isClearPool) {
            Pool.clear(0);
        }
    }
    
    private void gotoNextScene() {
        if(nextState != null){
            if(nextState.length >= 3){//跳转到指定场景                
                // The flag is set before changeScene so the scene change can see that it came from
                // a chapter.
                SceneCanvas.self.game.isChapterChangeSence = true;
                SceneCanvas.self.game.changeScene(nextState[1], (byte)nextState[2]);
            }
        }
        if(SceneCanvas.self.game.eventManager != null){
            // The event script advances with nextScript(0, 23) whether or not a scene change
            // happened.
            SceneCanvas.self.game.eventManager.nextScript(0, 23);
        }
    }
}
