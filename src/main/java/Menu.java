/*
 * Runs the game's start screen as a state machine keyed by the `state` byte, covering loading, the
 * opening movie, the menu, help, about, sound setup, save loading, the scrolling intro story and a
 * link screen. start() creates a Loading screen, and loading() then runs loadRes() and picks the
 * first visible state. Each frame, run(g) polls held keys, advances the movie or story scroll and
 * calls paint(g); keyPressed() changes state or hands off to Main when a game starts or continues.
 * The static falling-petal helpers and the volume-bar and volume-key helpers keep their data in
 * static fields, so that data outlives a single Menu instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**游戏开始界面*/
public final class Menu {
	/**载入资源*/
	private static final byte STATE_LOADING = 1;
	/**播放开始动画*/
	private static final byte STATE_STARTMOV = 2;
	/**主菜单*/
	final static byte STATE_MENU = 3;
	/**游戏帮助*/
	private static final byte STATE_HELP = 4;
	/**游戏设置*/
	private static final byte STATE_SETUP = 5;
	/**故事片段开始动画*/
	private static final byte STATE_STORYMOV = 7;
	/**故事片段结束动画*/
	private static final byte STATE_STORYEND = 8;
	/**关于我们*/
	private static final byte STATE_ABOUT = 9;
	/**读取游戏存档数据*/
	private static final byte STATE_LOADSAVE = 10;
	
	/**
	 * State for the recommended-game list; keyPressed reads SystemPan.listPan and gameUrl in it,
	 * and paint draws the list with a scrolling tip below it.
	 */
	private static final byte STATE_GAME_TuiJian = 12;
	/**
	 * In this state confirm opens SmsConfig.addMenuLink, right soft exits the MIDlet, and paint
	 * shows a full-screen exit image with two soft-key images.
	 */
	static final byte STATE_conNetTips = 13;
	
	/**
	 * Current screen, one of the STATE_ constants; run, paint and keyPressed all branch on it.
	 */
	byte state;
	
	/**菜单的所有选项*/
	private String[] usedMenu;
	/**菜单选项下标*/
	private byte menuIndex;

	/**
	 * Selected save slot on the load screen; it wraps within GameData.rmsStoreNames and is copied
	 * to Main.self.loadIndex when a save is loaded.
	 */
	private byte loadIndex;
	
	/**帮助信息*/
	private String helpContent;
	/**
	 * About text, taken from SmsConfig.aboutus when that is non-null, otherwise from the aboutUs
	 * section of about.txt.
	 */
	private String aboutus;
	
	/**开始动画*/
	private Animate aniSprite;
	
	/**开始背景图*/
	private Image menuBack;
	
	/**
	 * Paged text view for help or about, built on the first paint of that screen; it is dropped on
	 * leaving, so the next visit rebuilds it with the right text.
	 */
	private ColorfulText colortext;
	
	/**
	 * Animation whose acts show the menu labels; drawMenu picks the act from menuIndex.
	 */
	private Animate menu_av;
	private Animate av_menu;
	
	/**菜单选择箭头图片*/
	static Image rArrow;
	
	/**
	 * Images for the link screen, loaded on its first paint; the okImg null check gates the
	 * loading of all three.
	 */
	private Image exitInfoImg;
	private Image okImg;
	private Image returnImg;
	
	/**
	 * Touch rectangle of the menu as x, y, width, height, rebuilt on every drawMenu call.
	 */
	static short[] menuArea;
	
	/**
	 * Progress screen; loadRes sets its percentage, loading() sets it to null, and paint checks
	 * for null before drawing it.
	 */
	private Loading loading;
	/**
	 * Builds the labels in display order, so menuIndex, keyPressed and drawMenu all depend on this
	 * order; with allowMusic false and no extra entry there are five labels.
	 */
	public Menu(){
		Vector menuList = new Vector();
		menuList.addElement("初涉江湖");
		menuList.addElement("再续情缘");
		if(Config.allowMusic)
		menuList.addElement("游戏设置");
		menuList.addElement("游戏帮助");
		menuList.addElement("关于我们");
		// The optional extra entry always sits just before the exit entry.
		if(SmsConfig.addMenu != null && !SmsConfig.addMenu.equals("")){
			menuList.addElement(SmsConfig.addMenu);
		}
		menuList.addElement("归隐山林");
		usedMenu = new String[menuList.size()];
		for(int i = 0; i < usedMenu.length; i ++){
			usedMenu[i] = menuList.elementAt(i).toString();
		}
	}
	/**
	 * 初始化，并且设置界面状态，初始化资源
	 * */
	public void start(){
		// A fresh Loading is made on each call, and the loading state makes paint draw its
		// progress.
		loading = new Loading();
		state = STATE_LOADING;
		loading.start();
	}
	/**
	 * Labels for the recommended list; paint draws that state only while this array is non-null.
	 */
	private String[] gameName ={"下载{ 剑侠奇缘-龙霸天下 }",
		    "下载{ 圣斗士星矢 }",
		    "下载{ 傲剑江湖 }",
		    "下载{ 圣斗士紫龙 }",
		    "下载{ 宠物之王 }"
	};
	/**
	 * Links indexed by the list selection; keyPressed checks the index against this array's length
	 * before opening one.
	 */
	private String[] gameUrl;
	
	private String story;
	/**
	 * Intro story lines, scrolled upward in STATE_STORYMOV.
	 */
	private String[] storyArr;
	
	/**
	 * Scroll end point, the negative total text height; with 12 lines of 16-pixel font it is -192,
	 * reached once the text block has moved fully above the top.
	 */
	private short targetY;
	private short storyX;
	private short storyY;
	/**
	 * Scroll multiplier; input() runs before the scroll step in run() and replaces the starting
	 * value, so the text moves 6 pixels per frame normally and 30 while DOWN or FIRE is held.
	 */
	private byte storySpeed;
	private static final byte downSpeed=1;
	private static final byte upSpeed=4;
	
	/**
	 * Loads everything the menu needs and reports progress at 10, 30, 50 and 100 percent; when
	 * Config.isClearPool is set, the pool is emptied both before and after.
	 */
	private void loadRes(){
		if(Config.isClearPool){
			Pool.clearAll();
		}
		
		// Cleared so that only story.txt's startMusic property can set the menu music.
		GameData.gameMusic = null;
		
		//加载支付接口数据
		SmsPan.loadPayData();
		
		//加载开始动画
		if(Config.useStart && aniSprite == null){
			aniSprite = new Animate();
			aniSprite.readFile("/movie/movie.av", "/movie/pics", 0);
			aniSprite.setPosition(SceneCanvas.self.width/2, SceneCanvas.self.height/2);
		}
		
		menu_av = new Animate();
		menu_av.readFile("/movie/cdxx.av","/movie/pics/", 0);
		
		av_menu=new Animate();
		av_menu.readFile("/battle/btmenufr01b.av", "/battle/pics/", 0);
		
		loading.loadingPercent = 10;
		
		this.menuBack = Pool.getImageFromPool("/movie/menuback.jpg",0);
		// Falls back to a PNG background when the JPEG is not found.
		if(menuBack==null){
			menuBack = Pool.getImageFromPool("/movie/menuback.png", 0);
		}
		
		//菜单选择箭头图片
		rArrow=Pool.getImageFromPool("/sys/240menuar01.png",0);
		
		loading.loadingPercent = 30;
	
	 String storyFile = Tools.readUTFFile("/data/story.txt");
	 
	 GameData.gameMusic = Tools.getStrProperty(storyFile, "startMusic");
	 
	 story = Tools.getSubString(storyFile, "startStory:", "startStoryEnd");
	 // Splits on CRLF and wraps each line to 40 pixels less than the screen width; the raw text is
	 // then released because only the array is used.
	 storyArr = Tools.splitStr(story, "\r\n", SceneCanvas.self.width - 40);
	 story = null;
	 
	 loading.loadingPercent = 50;
	 
	 // Music starts only when story.txt names a non-empty track.
	 if(GameData.gameMusic!=null&&!GameData.gameMusic.equals("")){
		 Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
	 }
	 
	 loading.loadingPercent = 100;
	 
	 if(Config.isClearPool){
			Pool.clearAll();
		}
	}
	
	/**
	 * Reads about.txt only when one of the two texts is still missing, taking both the help and
	 * about sections from that one file.
	 */
	private void loadHelpRes(){
		if(helpContent == null || aboutus == null){
			String aboutInfo = Tools.readUTFFile("/data/about.txt");
			helpContent = Tools.getSubString(aboutInfo, "help:", "helpEnd");
			if(SmsConfig.aboutus != null){
				aboutus = SmsConfig.aboutus;
			}else{
				aboutus = Tools.getSubString(aboutInfo, "aboutUs:", "aboutUsEnd");
			}
		}
	}
	
	/**
	 * Polled every frame from run() and again from the story branch of paint; it only acts while
	 * the story is scrolling.
	 */
	private void input(){
		if(state == STATE_STORYMOV){
			if(Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN) 
					|| Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.FIRE)){
				storySpeed = 10;
			}else{
				storySpeed = 2;
			}
		}
	}
	
	/**
	 * 处理键盘事件
	 * @param gameAction 转换后的键值
	 */
	protected void keyPressed(int gameAction) {
		// Skipping the movie is allowed only when its record store already exists (it was played
		// before) or when debug is on; skipping jumps straight to the menu and drops the
		// animation.
		if(state == STATE_STARTMOV){
			if((gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE ) && (havePlayedStartMovie() || Config.alowDebug)){
				if(aniSprite != null) aniSprite.setFrame(aniSprite.getFrameLength(aniSprite.getActID())-1);
				if(aniSprite != null) aniSprite.setAct(1);
				state = STATE_MENU;
				aniSprite = null;
			}
		}else if(state == STATE_MENU){
			if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE){
				//新游戏
				if(usedMenu[menuIndex].equals("初涉江湖")){
					Main.self.isnewGame = true;
					Main.self.startGameTime = System.currentTimeMillis();
					// On a failed check control passes to SceneCanvas by setting its state, and
					// the menu is left as it is.
					if(CopyRight.check()){
						if(storyArr != null){
							// The story starts 10 pixels from the left, just below the bottom
							// edge, and scrolls until it reaches targetY.
							storySpeed = downSpeed; storyX = 10; 
							storyY = SceneCanvas.self.height;
							targetY = (short) -(storyArr.length * Tools.myFont.getHeight());
							state = STATE_STORYMOV;
						}else{
							aniSprite = null;
							menuBack = null;
							
							if(Main.self.isnewGame){
								Main.self.newGame();
							}
						}
						
						// Clears the petal and move-point effects so the next screen creates them
						// again.
						Menu.clearFlower();	
						Game.clearMovePoint();
					}else{
						SceneCanvas.state = 6;
					}
				}else if(usedMenu[menuIndex].equals("再续情缘")){
					if(CopyRight.check()){
						state = STATE_LOADSAVE;
						// Refreshes the save summaries before the load screen draws them.
						GameData.updateRmsInfo();
					}else{
						SceneCanvas.state = 6;
					}
				}else if(usedMenu[menuIndex].equals("游戏帮助")){
					loadHelpRes();
					state = STATE_HELP;
				}else if(usedMenu[menuIndex].equals("游戏设置")){
					state = STATE_SETUP;
				}
				else if(usedMenu[menuIndex].equals("关于我们")){
					loadHelpRes();
					state = STATE_ABOUT;
				}else if(usedMenu[menuIndex].equals(SmsConfig.addMenu)){
					if (SmsConfig.addMenu.startsWith("QQ游戏中心")) {
						String qqUrl = Main.self.getAppProperty("QQGameUrl");
						openURL(qqUrl);
					} else {
						openURL(SmsConfig.addMenuLink);
					}
				}else if(usedMenu[menuIndex].equals("归隐山林")){
					try{
						Main.self.destroyApp(true);
					}catch(MIDletStateChangeException e){
						e.printStackTrace();
					}
				}else if (usedMenu[menuIndex].equals("精品推荐")) {
		            GameTuiJian.gotoGameTuiJian(Main.self, SceneCanvas.self.width, SceneCanvas.self.height, "/tuijian/tuijian.txt", false);
		        }
				// Returning here keeps the confirm key from also reaching the LEFT/RIGHT handling
				// below.
				return;
			}
			// Left and right wrap around; with six entries, LEFT at 0 goes to 5 and RIGHT at 5
			// goes to 0.
			if(gameAction == Canvas.LEFT){
				if(menuIndex > 0) menuIndex --;
				else menuIndex = (byte)(usedMenu.length - 1);
			}else if(gameAction == Canvas.RIGHT){
				if(menuIndex < usedMenu.length - 1) menuIndex ++;
				else menuIndex = 0;
			}
		}else if(state==STATE_LOADSAVE){
			// UP and DOWN wrap over the save slots; confirming an empty slot shows an alert and
			// stays on this screen.
			if(gameAction==Key.RIGHT_SOFT){
				state=STATE_MENU;
			}else if(gameAction==Canvas.UP){
				if(loadIndex > 0){
					loadIndex --;
				}else{
					loadIndex = (byte)(GameData.rmsStoreNames.length - 1);
				}
			}else if(gameAction==Canvas.DOWN){
				if(loadIndex < GameData.rmsStoreNames.length-1){
					loadIndex ++;
				}else{
					loadIndex = 0;
				}	
			}else if(gameAction==Canvas.FIRE || gameAction == Key.LEFT_SOFT){
				if(GameData.rmsInfo[loadIndex]==null) {
					SceneCanvas.self.showAlert("没有存档数据", true);
					return;
				}else{
					// Marks the session as a continued game, records its start time and loads the
					// chosen slot through Main.
					Main.self.startGameTime = System.currentTimeMillis();
					aniSprite = null;
					menuBack =null;
					Main.self.iscontinueGame = true;
					Main.self.loadIndex = loadIndex;
					Main.self.continueGame();
					
					Menu.clearFlower();
					Game.clearMovePoint();
				}
			}
		}else if(state==STATE_ABOUT||state==STATE_HELP){
			// Right soft returns to the menu and drops the text view; every other key pages the
			// text.
			if(gameAction==Key.RIGHT_SOFT){
				state=STATE_MENU;
				colortext=null;
			}else if(colortext!=null){
				colortext.upDownByPage(gameAction);
			}
		}else if(state==STATE_SETUP){
			// Clearing the bar arrays makes the volume bars grow again from zero on the next
			// visit.
			if(gameAction==Key.RIGHT_SOFT){
				state=STATE_MENU;
				Menu.curH=null;
				Menu.objH=null;
			}else {
				Menu.logicOfSetMusic(gameAction);
			}
		}else if(state==STATE_STORYEND){
			aniSprite = null;
			menuBack = null;
			if(Main.self.isnewGame){
				Main.self.newGame();
			}
		}else if(state==STATE_GAME_TuiJian){
			// Keys are handled only while the list has items; confirm opens the link at the
			// selected index.
			if(SystemPan.listPan!=null&&SystemPan.listPan.getSize()>0){
				if(gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE ){
					if(gameUrl!=null&&SystemPan.listPan.selectedIndex<gameUrl.length&&SystemPan.listPan.selectedIndex>=0){
						openURL(gameUrl[SystemPan.listPan.selectedIndex]);
					}
				}else if(gameAction==Key.RIGHT_SOFT){
					this.state=STATE_MENU;
					SystemPan.listPan=null;
				}else if(gameAction==Canvas.UP||gameAction==Canvas.DOWN){
					SystemPan.listPan.itemAction(gameAction,true);
				}
			}
		}
		else if(state==STATE_conNetTips){
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE ) {
				openURL(SmsConfig.addMenuLink);
			}else if (gameAction == Key.RIGHT_SOFT) {
				try{
					Main.self.destroyApp(true);
				}catch(MIDletStateChangeException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Each branch first sets the touch layout, then draws; panel screens shift the origin so the
	 * SystemPan-sized panel is centred, and shift back before drawing soft-key labels in screen
	 * coordinates.
	 */
	private void paint(Graphics g){
		if(state == STATE_LOADING){
			MyTools.touchChoice(4);	//设置触屏区域
			if(loading != null) loading.drawLoading(g);
		}else if(state == STATE_STARTMOV){
			MyTools.touchChoice(4);
			//背景图
			if(menuBack!=null){
				g.drawImage(menuBack,SceneCanvas.self.width>>1,SceneCanvas.self.height>>1,Graphics.HCENTER|Graphics.VCENTER);
			}
			//播放动画
			if(aniSprite != null){
				// Masks everything outside a centred 240x320 area in black; on a 360-wide screen
				// offX is 120, so 60-pixel bars are drawn at x 0 and x 300.
				int offX = SceneCanvas.self.width - 240;
				int offY = SceneCanvas.self.height - 320;
				aniSprite.paint(g);
				if(offX > 0){
					g.setColor(0x00);
					g.fillRect(0, 0, offX/2, SceneCanvas.self.height);
					g.fillRect(offX/2 + 240, 0, offX/2, SceneCanvas.self.height);
				}
				if(offY > 0){
					g.setColor(0x00);
					g.fillRect(0, 0, SceneCanvas.self.width, offY/2);
					g.fillRect(0, offY/2 + 320, SceneCanvas.self.width, offY/2);
				}
			}
		}else if(state == STATE_MENU){
			MyTools.touchChoice(2);//设置触屏区域
			if(menuBack!=null){
				g.drawImage(menuBack,SceneCanvas.self.width>>1,SceneCanvas.self.height>>1,Graphics.HCENTER|Graphics.VCENTER);
			}
			//绘制菜单
			drawMenu(g);
			Game.drawMovePointAv(g,-5,-5, SceneCanvas.self.width + 10, SceneCanvas.self.height + 10, 15, 0, 2);
			Game.drawMovePoint(g, -5, -5, SceneCanvas.self.width + 10, SceneCanvas.self.height + 10, 10, 0, 2);
			GameTuiJian.drawTuiJianIcon(g, Main.self, SceneCanvas.self.width - 30, 30,SceneCanvas.self.width,SceneCanvas.self.height);
		}else if(state==STATE_LOADSAVE){
			MyTools.touchChoice(0);
			g.translate((SceneCanvas.self.width - SystemPan.width)/2, (SceneCanvas.self.height - SystemPan.height)/2);
			drawBackGround(g);
			drawSubTitle(g);
			byte conX=15;
			byte conY=45;
			GameData.drawRmsRecord(g, loadIndex, conX, conY, SystemPan.width - 30);
			g.translate(-((SceneCanvas.self.width - SystemPan.width)/2), -((SceneCanvas.self.height - SystemPan.height)/2));
			MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side, SceneCanvas.self.height-MyTools.off_side,SceneCanvas.self.width-MyTools.off_side);
		}else if(state == STATE_SETUP){
			MyTools.touchChoice(1);
			g.translate((SceneCanvas.self.width - SystemPan.width)/2, (SceneCanvas.self.height - SystemPan.height)/2);
			drawBackGround(g);
			drawSubTitle(g);
			
			drawMusicSet(g, Config.musicVolumn);
			g.translate(-((SceneCanvas.self.width - SystemPan.width)/2), -((SceneCanvas.self.height - SystemPan.height)/2));
			MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, SceneCanvas.self.height-MyTools.off_side,SceneCanvas.self.width-MyTools.off_side);
		}else if(state == STATE_HELP  || state == STATE_ABOUT){
			MyTools.touchChoice(1);
			g.translate((SceneCanvas.self.width - SystemPan.width)/2, (SceneCanvas.self.height - SystemPan.height)/2);
			drawBackGround(g);
			drawSubTitle(g);
			
			// The text area has 15-pixel side margins, starts 35 pixels down and stops one
			// row-space above the panel bottom.
			int conX = 15, conY = 35;
			int conW = SystemPan.width - conX * 2, conH = SystemPan.height - conY - Tools.FONT_ROW_SPACE;
			if(colortext == null){
				colortext = new ColorfulText();
				colortext.setPosotion(conX, conY);
				colortext.setSize(conW, conH);
				if(state == STATE_HELP){
					colortext.addText(helpContent, "|", 0x3001);
				}else{
					colortext.addText(aboutus, "|", 0xff);
				}
				colortext.setTextPageCount();
			}
			colortext.drawTextByPage(g);
			g.translate(-((SceneCanvas.self.width - SystemPan.width)/2), -((SceneCanvas.self.height - SystemPan.height)/2));
			MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, SceneCanvas.self.height-MyTools.off_side,SceneCanvas.self.width-MyTools.off_side);
		}else if(state == STATE_STORYMOV){
			// Lines are spaced by FONT_ROW_SPACE and anchored at their bottom edge, starting from
			// the scrolling storyY.
			input();
			g.setColor(0xffffff);
			for(int i=0; storyArr!=null && i<storyArr.length; i++){
				g.drawString(storyArr[i], storyX, storyY + i * Tools.FONT_ROW_SPACE, Graphics.LEFT | Graphics.BOTTOM);
			}
		}else if(state == STATE_STORYEND){
			Tools.drawFontWithShadow(g,"触摸O键开始", SceneCanvas.self.width/2, SceneCanvas.self.height    - Tools.FONT_ROW_SPACE, 0xffe951, 0x212121, Graphics.HCENTER | Graphics.BOTTOM);
		}else if(state == STATE_GAME_TuiJian){
			drawBackGround(g);
			
			int x = 10;
			int y = 10;
			MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side, SceneCanvas.self.height-MyTools.off_side,SceneCanvas.self.width-MyTools.off_side);
			if(gameName!=null){
				int availableWH = SceneCanvas.self.width - 10 * 2;
				int availableHHH=80;
				// The list is 150 pixels high on screens at least 262 pixels tall and 80
				// otherwise; the tip text scrolls in the space below it.
				if (SceneCanvas.self.height >= 262) {
			    	availableHHH = 150;
				}
				SystemPan.drawSelecteList(g, x, y, availableWH, availableHHH, Tools.FONT_ROW_SPACE+2) ;
				String tips = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";
				int leftMargin = 23;
				int centerX = leftMargin;
				int availableW = SceneCanvas.self.width - leftMargin * 2;
				int  availableH = SceneCanvas.self.height - (y + availableHHH) - 5;
				int startTimes = 8;
				int frameSteps = 1;
				int color = 0x373737;
				MyTools.drawScrollText(g, tips, centerX, y + availableHHH, availableW,availableH, startTimes, frameSteps, color);
			}
		}
		else if(state==STATE_conNetTips){
			
			if (okImg == null) {
				okImg = Pool.getImageFromPool("/bin/03.png", 0);
				returnImg = Pool.getImageFromPool("/bin/02.png", 0);
				exitInfoImg = Pool.getImageFromPool("/bin/exit.png", 0);
			}
			
			g.setColor(0x000000);
			g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			
			if (exitInfoImg != null) {
				g.drawImage(exitInfoImg, SceneCanvas.self.width / 2, SceneCanvas.self.height / 2, 3);
			}
			if (okImg != null) {
				
				// The listed models get the return image on the left and the ok image on the
				// right; all other models get the reverse, and both images sit in the bottom
				// corners.
				if (Config.model.equals("E2") || Config.model.equals("E398")
						  || Config.model.equals("L7")|| Config.model.equals("L6")|| Config.model.equals("K1")|| Config.model.equals("V8")|| Config.model.equals("V600")) {
					g.drawImage(returnImg, 0, SceneCanvas.self.height - okImg.getHeight(), 20);
					g.drawImage(okImg, SceneCanvas.self.width - okImg.getWidth(),
					SceneCanvas.self.height - okImg.getHeight(), 20);
				} else {
					g.drawImage(okImg, 0, SceneCanvas.self.height - okImg.getHeight(), 20);
					g.drawImage(returnImg, SceneCanvas.self.width - okImg.getWidth(),
					SceneCanvas.self.height - okImg.getHeight(), 20);
				}
			}
			 
		}
	}
	
	private void drawBackGround(Graphics g){
		SystemPan.drawSysBgImg(g, null);
	}
	
	/**
	 * Per-frame entry point: it polls keys, advances the active animation, then paints.
	 */
	public void run(Graphics g) {
		input();
		if(state == STATE_STARTMOV){
			if(aniSprite != null){
				// The movie advances on every second thread step; after its last frame it switches
				// to the final act, records that it was played and opens the menu.
				if(aniSprite.getFrame() < aniSprite.getFrameLength(aniSprite.getActID()) - 1){
					if(SceneCanvas.self.threadStep % 2 == 0) {
						aniSprite.nextFrame(true);
					}
				}else{
					aniSprite.setAct(aniSprite.getActLength()-1);
					aniSprite.setFrame(0);
					saveStartMovHavePlay();
					state = STATE_MENU;
					aniSprite = null;
				}
			}
		}else if(state == STATE_STORYMOV){
			storyY -= 3 * storySpeed;
			// Once the text has scrolled past targetY, the screen waits for a key to start the
			// game.
			if(storyY <= targetY){
				aniSprite = null;
				state = STATE_STORYEND;
			}
		}
		
		paint(g);
	}

	/**
	 * Runs loadRes() synchronously, then goes to the movie if one was loaded and to the menu
	 * otherwise.
	 */
	public void loading() {
		loadRes();
		if(aniSprite != null){
			state = STATE_STARTMOV;
		}else{
			state = STATE_MENU;
		}
		loading = null;
	}
	
	/**绘制菜单*/
	private void drawMenu(Graphics g){
		// The menu animation is centred horizontally, 10 pixels above the bottom edge.
		int menu_y=SceneCanvas.self.height-10;
		menu_av.setPosition(SceneCanvas.self.width>>1, menu_y);
		int index=menuIndex;
		// Apart from the two labels matched here, the animation act equals the entry's position in
		// the full menu, where the settings entry always sits at position 2.
		if(usedMenu[index].equals("归隐山林")){
			index=7;
		}
		else if(usedMenu[index].startsWith("更多")){
			index=5;
		}
		else if(!Config.allowMusic && index>=2){
			index++;
		}
		menu_av.setAct(index);
		menu_av.paint(g);
		menu_av.nextFrame(true);

		// On a 240-wide screen this gives an 80x20 area at x 80 whose top is 32 pixels above the
		// bottom edge.
		menuArea=new short[4];
		menuArea[0]=(short)((SceneCanvas.self.width>>1)-40);
		menuArea[1]=(short)(menu_y-22);
		menuArea[2]=(short)80;
		menuArea[3]=(short)20;
	}
	
	/**绘制子标题*/
	private void drawSubTitle(Graphics g){
		// Chooses a title image from the current label, caching it in SystemPan's static fields;
		// labels without an image are drawn as yellow text.
		Image title=null;
		
		if(usedMenu[menuIndex].equals("关于我们")){
        	if(SystemPan.img_title_about==null){
        		SystemPan.img_title_about = Pool.getImageFromPool("/sys/240menup15.png",0);
        	}
        	title=SystemPan.img_title_about;
        }else if(usedMenu[menuIndex].equals("游戏设置")){
        	if(SystemPan.img_title_set==null){
        		SystemPan.img_title_set = Pool.getImageFromPool("/sys/240menup144.png",0);
        	}
        	title=SystemPan.img_title_set;
        }else if(usedMenu[menuIndex].equals("再续情缘")){
        	if(SystemPan.img_title_load==null){
        		SystemPan.img_title_load = Pool.getImageFromPool("/sys/240menup133.png",0);
        	}
        	title=SystemPan.img_title_load;
        }else if(usedMenu[menuIndex].endsWith("游戏帮助")){
        	if(SystemPan.img_title_help==null){
        		SystemPan.img_title_help = Pool.getImageFromPool("/sys/240menup16.png",0);
        	}
        	title=SystemPan.img_title_help;
        }
		
		if(title!=null){
			// The x is the screen centre minus the panel offset, which is the panel centre in the
			// shifted coordinates; with screen 240 and panel 200 it is 120 - 20 = 100.
			g.drawImage(title, SceneCanvas.self.width/2 - (SceneCanvas.self.width - SystemPan.width)/2, 6, Graphics.HCENTER|Graphics.TOP);
		}else{
			Tools.drawFontWithShadow2(g, usedMenu[menuIndex], SceneCanvas.self.width/2 - (SceneCanvas.self.width - SystemPan.width)/2, 7, 0xffff00, 0, Graphics.HCENTER|Graphics.TOP);
		}
	}
	
	/**花瓣*/
	private static Animate[] flowerAv;
	/**x向速度*/
	private static byte[] xSpeed; 
	/**y向速度*/
	private static byte[] ySpeed;
	/**最大x速度*/
	private static byte xMaxSpeed = 2;
	/**最大y速度*/
	private static byte yMaxSpeed = 3;
	
	/**
	 * 飘落花
	 * @param g
	 * @param startX
	 * @param startY
	 * @param width
	 * @param height
	 */
	public static void drawFlower(Graphics g, int startX, int startY, int width, int height){
		// The first call only creates the ten petals and draws nothing; later calls draw, move and
		// respawn them.
		byte flowerCount = 10;
		if(flowerAv == null){
			flowerAv = new Animate[flowerCount];
			xSpeed = new byte[flowerCount];
			ySpeed = new byte[flowerCount];
			for(int i=0; i<flowerAv.length; i++){
				flowerAv[i] = new Animate();
				flowerAv[i].readFile("/movie/piaohua.av", 1);
				// The remainder can be negative, so abs keeps the act in 0 to actLength-1.
				byte actId = (byte)Math.abs(SceneCanvas.ran.nextInt()%flowerAv[i].getActLength());
				flowerAv[i].setAct(actId);
				
				// Math.abs of the remainder gives 0 to width-1, so x falls between startX+1 and
				// startX+width; for startX 0 and width 240 that is 1 to 240.
				flowerAv[i].xPosition = (short)(startX + width - Math.abs(SceneCanvas.ran.nextInt()%width));
				flowerAv[i].yPosition = (short)(startY + height - Math.abs(SceneCanvas.ran.nextInt()%height));
				xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
			}
		}else{
			for(int i=0; i<flowerAv.length; i++){
				flowerAv[i].paint(g);
				// Frames change on every third thread step, while the position changes on every
				// call.
				if(SceneCanvas.self.threadStep % 3 == 0) flowerAv[i].nextFrame(true);
				flowerAv[i].xPosition += xSpeed[i];
				flowerAv[i].yPosition += ySpeed[i];
				if(flowerAv[i].xPosition < startX -10|| flowerAv[i].xPosition > width + 10 
						|| flowerAv[i].yPosition > height + 10){
					
					flowerAv[i].xPosition = (short)(startX + width - Math.abs(SceneCanvas.ran.nextInt()%width));
					// A respawned petal starts just above the area, between startY-10 and
					// startY-1.
					flowerAv[i].yPosition = (short)(Math.abs(SceneCanvas.ran.nextInt()%10) + startY - 10);
					xSpeed[i] = (byte)MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
					ySpeed[i] = (byte)MyTools.getRandInt(1, yMaxSpeed);
				}
			}
		}
	}
	
	/**
	 * With the arrays set to null, the next drawFlower call creates a new set of petals.
	 */
	public static void clearFlower(){
		flowerAv = null;
		xSpeed = null;
		ySpeed = null;
	}
	
	/**
	 * 保证开场动画只播放一次
	 * 保存播放记录
	 */
	private void saveStartMovHavePlay(){
		try {
			RecordStore.openRecordStore(GameData.movsave, true).closeRecordStore();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保证开场动画只在第一次进入游戏时播放，其它时候不播放
	 * @return boolean
	 */
	private boolean havePlayedStartMovie(){
		// listRecordStores returns null when the MIDlet has no record stores, which is why the
		// loop tests for null.
		final String[] storeNames = RecordStore.listRecordStores();
		
		for(int i=0; storeNames != null && i<storeNames.length; i++){
			if(storeNames[i].equals(GameData.movsave)) return true;
		}
		
		return false;
	}
	
	
	/**
	 * Current and target heights of the volume bars, one bar per 5 volume points; they are static,
	 * so the animation continues across frames.
	 */
	static short[] curH;
	static short[] objH;
	/**
	 * Draws a 20-by-15 grid of 5x2 cells spaced 2 apart (140 by 60 pixels) centred in the panel,
	 * red bars rising within it, and the volume label with arrows; while music is off it forces
	 * the volume to 0.
	 */
	public static void drawMusicSet(Graphics g,int num){
		
		if(!Config.playMusic)
			num=Config.musicVolumn=0;
		
		
		int rows=15,row=0;
		int columns=20;
		g.setColor(0x1c86ff);
		
		int width=5,height=2;
		int spaceX=2;
		int x=(SystemPan.width - (width+spaceX) *columns) /2;
		int y= (SystemPan.height - rows*(height+spaceX)) /2 - 10;
		for(int r=0;r<rows;r++)
			for(int c=0;c<columns;c++){
				g.fillRect(x+(width + spaceX) *c, y+ (height + spaceX) *r, width, height);
			}
		
		// maxHeight is 15 * 4 = 60, and maxwidth takes that value to serve as the modulus for
		// random targets from 0 to 59.
		int maxHeight=rows * (height + spaceX);

		row=maxHeight;
		int tmpmaxHeight=row;
		int maxwidth=1;
		if(tmpmaxHeight>0)
		maxwidth=row;
		// 每5点音量对应一根音柱
		int colum=num/5;
		// When fewer bars are needed, the arrays are replaced by shorter ones (or by null at
		// zero); when more are needed, bars are appended with height 0 and a random target.
		if(curH!=null && objH!=null){
			if(colum<curH.length &&colum<objH.length){
				
				if(colum==0){
					curH=null;
					objH=null;
				}else{
					short[] tmp=new short[colum];
					System.arraycopy(curH,0,tmp,0,colum-1 );
					curH=tmp;
					tmp=null;
					tmp=new short[colum];
					System.arraycopy(objH,0,tmp,0,colum-1 );
					objH=tmp;
				}
			}else{
			
			int length = colum;
				if(objH!=null)
					length-=objH.length;
				for (int i = 0; i < length; i++) {
					
					curH = Tools.addToShortArr(curH, 0);
					objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran.nextInt()) % maxwidth);
				}
			}
		}else{
		int length = colum;
			for (int i = 0; i < length; i++) {
				
				curH = Tools.addToShortArr(curH, 0);
				objH = Tools.addToShortArr(objH, Math.abs(SceneCanvas.ran.nextInt()) % maxwidth);
			}
		}
		

			// A bar rises 4 pixels per frame and falls 1; when it reaches its target, a new random
			// target is picked.
			for (int i = 0; curH!=null&&objH!=null&&i<curH.length && i<objH.length ; i++) {
				if(curH[i]<objH[i]){
					curH[i]+=4;
					if(curH[i]>=objH[i]){
						curH[i]=objH[i];
						objH[i]=(short)(Math.abs(SceneCanvas.ran.nextInt())%maxwidth);
					}
				}
				else{
					curH[i]-=1;
					if(curH[i]<=objH[i]){
						curH[i]=objH[i];
						objH[i]=(short)(Math.abs(SceneCanvas.ran.nextInt())%maxwidth);
					}
				}
				
				// Bars grow upward from the bottom row of the grid.
				int changeY=y+maxHeight-spaceX;
				changeY-=curH[i];
						
				g.setColor(0xff0200);
				g.fillRect(x+(width + spaceX) *i, changeY, width, curH[i]);
			}
			
		g.setColor(0x000);
		String str="音量："+num;
		int yheight=y+maxHeight+10;
		g.drawString(str,SystemPan.width/2,yheight , Graphics.HCENTER|Graphics.TOP);
		int strwidth=Tools.myFont.stringWidth(str);
		if(rArrow!=null){
			//绘制左右箭头
			Tools.drawClipImg(g, rArrow, rArrow.getWidth()/2, rArrow.getHeight(), 0, (SystemPan.width/2 - strwidth/2-10)-SceneCanvas.self.shock, yheight+(Tools.FONT_ROW_SPACE - rArrow.getHeight())/2, Graphics.TOP|Graphics.RIGHT);
			Tools.drawClipImg(g, rArrow, rArrow.getWidth()/2, rArrow.getHeight(), 1, SystemPan.width/2 + strwidth/2+10+SceneCanvas.self.shock, yheight+(Tools.FONT_ROW_SPACE - rArrow.getHeight())/2, Graphics.TOP|Graphics.LEFT);
		}
		else
			rArrow=Pool.getImageFromPool("/sys/240menuar01.png",0);
	
	}
	
	/**
	 * 设置音乐逻辑
	 * @param key
	 */
	public static void logicOfSetMusic(int key){
		if(key==Canvas.LEFT){
			Config.musicVolumn-=10;
			if(Config.musicVolumn<0)
				Config.musicVolumn=0;
			if(Config.musicVolumn==0){
				Config.playMusic=false;
				Main.self.stopMusic();
			}else if(Main.musicMaster!=null){
				Main.musicMaster.setVolume(Config.musicVolumn);
			}
				
		}else if(key==Canvas.RIGHT){
			Config.musicVolumn+=10;
			if(Config.musicVolumn>100)
				Config.musicVolumn=100;
			if(Config.musicVolumn>0){
				if(!Config.playMusic){
					Config.playMusic=true;
					Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
				}else if(Main.musicMaster!=null){
					Main.musicMaster.setVolume(Config.musicVolumn);
				}
			}
		}
	}
	/**
	 * A null link is ignored; any exception from platformRequest is printed and the menu stays as
	 * it is.
	 */
	private void openURL(String url) {
        if (url != null) {
            try {
                Main.self.platformRequest(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
