/*
 * Runs the scene part of the game: it loads a scene's map, sprites, events and treasure boxes from
 * resource files, then steps and paints that scene once per frame. start() enters the loading
 * state, and loading() does the work, ending either in the playing state or on a chapter screen.
 * After that, run(Graphics) is called each frame; it updates events, input, sprites and the
 * camera, then calls paint. Battles, shops and other panels are entered by switching gameState and
 * left through returnScene, while scene changes go through changeScene. Much state is shared
 * through statics, and many waits end by calling eventManager.nextScript so an event script can go
 * on.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the one live scene together with its panels; other classes reach it as
 * SceneCanvas.self.game.
 */
public final class Game {
	
	/**
	 * When false, every team role whose spriteType is not 1 is hidden after loading and after a
	 * battle, so only the lead shows.
	 */
	static boolean isShowOtherRole=true;
	/**
	 * True while the team is inside the scene reached with key 0. loadTeamRoles clears it, and
	 * puts the lead back at the saved spot, once a scene not listed in specialSceneArr is entered.
	 */
	static boolean inSpecialScene;
	/**
	 * Scene numbers that count as the special scene; key 0 jumps to the first entry.
	 */
	static short[] specialSceneArr = {41};
	/**
	 * Set by key 0 just before the jump; loadTeamRoles turns it into inSpecialScene when it places
	 * the team in the new scene.
	 */
	static boolean isGoToSpecialScene;
	/**
	 * Scene, facing and position of the lead saved on entering the special scene, so that key 0
	 * and loadTeamRoles can return there.
	 */
	static short sceneNum_beforeGoToSpecialScene;
	static short dir_beforeGoToSpecialScene;
	static short x_beforeGoToSpecialScene;
	static short y_beforeGoToSpecialScene;
	static short specialPos;
	static short specialScene;
	
	/**
	 * Top-level states read by run, paint and keyPressed.
	 */
	static final byte STATE_NONE=0;
	static final byte STATE_LOADING=1;
	static final byte STATE_GAMEING=2;
	static final byte STATE_ENDING=3;
	static final byte STATE_CHAPTER = 4;
	byte endingType;	//1回到菜单；2回到游戏
	/**
	 * Chooses the end<N>Story and end<N>Back entries that loadGameWinRes reads from story.txt.
	 */
	byte endingNum;
	byte state;
	private Loading loading;
	
	FadeEffect fadeeffect;
	private String endingContent;
	Image endingBack;
	/**
	 * Milliseconds the black sleep-text screen stays up. paint ends it once
	 * System.currentTimeMillis() minus sleepStartTime reaches this value, then resets the value to
	 * 0.
	 */
	long sleepTime=1500;
	long sleepStartTime;
	String sleepStr;
	String blankScreenStr;
	/**
	 * Same timing as sleepTime, but for the blank-screen text; paint resets it to 0 when the text
	 * ends.
	 */
	long blankScreenTime=1500;
	long blankScreenStartTime;
	/**
	 * While set, run toggles flashBoss's visibility on every second frame and lowers
	 * bossFlashCounter each time. When the counter reaches zero, run removes the sprite and
	 * resumes the event script.
	 */
	private boolean showBossFlash;
	private byte bossFlashCounter;
	private MySprite flashBoss;
	boolean sleeping;
	boolean blankScreen;
	/**
	 * While set, paint covers the whole ground area with black in world coordinates, under the
	 * overlays drawn after it.
	 */
	boolean blankScreen_continue;
	/**
	 * When set, a new game keeps the GameData.sceneNum already chosen instead of taking the
	 * default scene; loadRes clears it after the load.
	 */
	boolean isChapterChangeSence;
	Chapter chapter;
	
	Weather weather;
	//菜单
	String[] MainMenu;
	Map map;
	/**
	 * Colour filled under the map; getSceneData reads it per scene.
	 */
	int sceneBgCor;
	short groundWidth;
	short groundHeight;
	/**
	 * Offsets that centre a map narrower or shorter than the screen; each is 0 when the map covers
	 * that screen axis.
	 */
	short offSenceX;
	short offSenceY;
	//精灵对象
	SpriteLayer spriteLayer;
	//表情动画
	MyLayerManager emotionLayer;
	
	//事件管理器
	EventManager eventManager;
	
	/**
	 * Cloud animations built by loadOther; clearResource drops them on a full reload.
	 */
	private Animate[] cloudAni;
	private short cloudMaxW;
	private short cloudMaxH;
	private short cloudOffXY;
	private short appearPosOff;
	
	/**
	 * Animation played where a teleported sprite appears; drawTeleport creates it and drops it.
	 */
	private Animate appearAni;
	Animate disappearAni;
	Animate chatani;
	private Animate scoreAv;
	
	Animate teXieAni;
	int y_teXieImg;
	/**
	 * Map file of the last full load; a debug reload clears it.
	 */
	String lastSceneFilepath;
	
	Chat chatBoard;
	/**
	 * Role id that the camera follows when initFocus picks a focus of type 1.
	 */
	private short initFocusRoleId;
	
	/**
	 * 1-based row of the scene's entry table where the lead appears. A value of -1 or 0 means
	 * none, so loadTeamRoles falls back to roleScenePosition or to the default scene.
	 */
	static byte nextRolePos;
	
	/**
	 * Entry points of the current scene, each row [x, y, direction]; debugPaint draws them.
	 */
	static short[][] firstRolePosDir;
	int touchY;
	
	Box treasureBox;
	//跑马灯文字
	private ScrollText scrollText;
	private boolean isShowChapter;
	/**
	 * When set, drawScrollText draws Battle's black background under the chapter text.
	 */
	static boolean isBlack;
	/**
	 * Screen flash. For maxcount_splashFill frames, paint flips splashFill on every frame. While
	 * splashFill is set, the screen is filled with splashColor and the map and sprites are
	 * skipped.
	 */
	boolean isSplash;
	boolean isTeXie;
	byte count_splashFill;
	int splashColor;
	byte maxcount_splashFill=5;
	boolean splashFill;
	boolean isWidth;
	boolean isHeight;
	
	/**
	 * When set, the map and sprites drop 4 pixels on every fourth frame, which makes the scene
	 * shake.
	 */
	boolean cityShock;
	
	//镜头聚焦
	MyLayer focusSprite;
	/**
	 * Camera target other than the lead. Type 0 aims at point customFocusX/customFocusY, and type
	 * 1 aims at focusSprite.
	 */
	boolean customFocus;
	short customFocusX;
	short customFocusY;
	byte customFocusType;
	/**
	 * False while the camera is still moving to a custom target. locateWindow sets it once both
	 * axes stop, then resumes the script or the teleport.
	 */
	boolean customFocusComplete=true;
	
	/**
	 * Either [type, x, y] or [type, roleId], taken from the default scene entry; initFocus uses it
	 * once and then clears it.
	 */
	short[] initFocusData;
	
	/**
	 * While set, key 0 only shows an alert and does not change scene.
	 */
	static boolean inHeadLeader;
	/**
	 * Flying states. When either is set, the lead is loaded with startFly instead of changeBody;
	 * changeScene and a lost battle clear both.
	 */
	static boolean inTaroma;
	static boolean inSky;
	/**
	 * Transformation animations that teamStand plays to their last frame. While either one runs,
	 * the team cannot walk and no area or event checks are made.
	 */
	static boolean isChangePeopleing;
	static boolean isChangeFlying;
	
	/**
	 * Battle backdrop of the scene, filled by getSceneData: one image path, plus animation paths
	 * and their [x, y] positions.
	 */
	String[] bBgAvImgPath;
	String bBgPath;
	short[][] bBgAvImgPos;

	//精灵加载
	short[] loadSpriteData;
	
	//瞬移
	boolean teleport;
	/**
	 * Teleport flags read by drawTeleport and locateWindow: allowAppear enables the effect, and
	 * the two ...Ing flags mark which animation phase is playing.
	 */
	boolean allowAppear;
	private boolean appearIng;
	boolean disappearIng;
	private EcEffect eceBoss;
	
	/**
	 * Sub-states of STATE_GAMEING; paint and keyPressed send drawing and keys to the matching
	 * panel.
	 */
	static final byte GAME_WALK=0;
	static final byte GAME_STATUS=1;
	static final byte GAME_BATTLE=2;
	static final byte GAME_SHOP=3;
	static final byte GAME_UP_EQUIP=4;
	static final byte GAME_SMSBOARD = 6;
	static final byte GAME_GIFT = 7;
	byte gameState;
	
	boolean noDrawPoint;
	/**
	 * Index into GameData.sceneNumbers that debug key 0 steps through; it wraps to 0 after the
	 * last index.
	 */
	private short debugSceneIndex;
	boolean notLoadPlayPosition;	//不加载人物位置
	
	private Image sms;
	private Image menu;
	Image slowly;
	Image slowly_h;
	Image touch0;
	Image touch7;
	Image touch9;
	int[] areaMenu;
	int[] areaOf7;
	int[] areaOf9;
	int[] areaOfShop;
	
	/**
	 * Touch drag rectangle in world coordinates (screen coordinates for a press during the status
	 * panel or a battle); it is printed on release and drawn by debugPaint.
	 */
	private int mouseStartX;
	private int mouseStartY;
	private int mouseEndX;
	private int mouseEndY;
	
	/**
	 * Map effect animations and their remaining play counts, kept at matching indexes.
	 * drawMapEffect drops both arrays once every entry has finished.
	 */
	Animate[] mapAniArr;
	byte[] mapAniPlayCountArr;
	
	/**
	 * Flipped on every frame during the white flash before a battle; paint fills the screen white
	 * while it is set.
	 */
	private boolean fullwhite;

	/**
	 * Letterbox effect drawn by drawFillScreenSlowly. The bars grow by speed each frame up to the
	 * maximum while isStart is set, and shrink back to 0 while isClose is set.
	 */
	static boolean inFillScreenSlowly;
	static boolean isStartFillScreenSlowly;
	static boolean isCloseFillScreenSlowly;
	private short curH_FillScreenSlowly;
	static short maxH_FillScreenSlowly;
	static short speed_FillScreenSlowly;
	
	Shop shop;
	UpEquip upequip;
	BuyMoney buymoney;
	boolean isbuyMoney;
	Gift gift;
	SmsPan smsPan;
	PayCenter smsservice;
	
	/**
	 * Set by drawGameEnd once the ending text has scrolled past its area; the next key press then
	 * leaves the text.
	 */
	private boolean storyEnd;
	/**
	 * Pixels the ending text rises per frame; a key press before the end raises it from 1 to 2.
	 */
	private byte storySpeed = 1;
	
	/**
	 * Animation played once at a sprite's spot. On its last frame, paint loads the queued sprite
	 * when loadSpriteData holds five values, then resumes the script.
	 */
	Animate loadAni;

	SystemPan systemPan;
	/**
	 * Set by gotoBattle and cleared once the Battle starts; input and keys are ignored while it is
	 * set.
	 */
	boolean inBattleLoading;
	Battle battle;
	Animate battleAni;
	/**
	 * Enemy ids of a scripted battle, or null for a random encounter; enterBattle marks the battle
	 * bossBattle when this is non-null.
	 */
	short[] battleEnemys;
	/**
	 * Frames of white flashing left before the battle starts; gotoBattle sets it to 5.
	 */
	byte battleCounter;
	/**
	 * Set by gotoBattle; while it is set, run skips event checks and enterBattle counts down to
	 * the battle.
	 */
	boolean doExecBattle;

	boolean isFromSys;
	
	/**
	 * inChating covers an open chat board; inChatArea and chatSprite come from checkSpriteArea and
	 * mark an NPC close enough to talk to.
	 */
	boolean inChating;
	boolean inChatArea;
	MySprite chatSprite;
	boolean inTreasureBoxArea;
	
	/**
	 * Vertical pixel shift passed to every map and sprite paint call, so the scene can shake.
	 */
	byte mapYOffset;
	
	//城镇哨戒
	byte sceneEnemyCount;
	byte sceneEnemyAreaIndex;
	/**
	 * Hidden encounter areas of this scene, taken from enemyarea.txt rows with show 0. sceneEnemys
	 * and sceneEnemyRnd hold the third and fourth columns of the same rows at the same indexes.
	 */
	short[][] sceneEnemyArea;
	short[][] sceneEnemyRnd;
	short[][] sceneEnemys;
	MySprite sceneEnemySp;

	/**
	 * True on frames where a direction key moved the lead.
	 */
	static boolean inWalk;
	
	/**
	 * loading() reads loadingPercent from this Loading object and sets it to null at the end, so
	 * start must come before each load.
	 */
	public void start(){
		loading=new Loading();
		state=STATE_LOADING;
		loading.start();
	}
	
   /**
    * Does the work of a load begun by start. It optionally clears caches and reads the scene
    * table. It then either shows a new game's chapter screen or runs loadRes. Finally it sets up
    * weather for the scene and drops the Loading object.
    */
   public void loading(){
	   // With isClearPool set, cached package data, the pool and both file-name lists are emptied
	   // before anything is read.
	   if(Config.isClearPool){
		   Package.clearCache();
		   Pool.clear(0);
		   Tools.notExistFileNameVC=null;
           Tools.existFileNameVC=null;
	   }
		SceneCanvas.self.pressedKey=null;
		// The fade effect is made once and reused for every load; changeScene needs it to start a
		// fade-out.
		if(fadeeffect==null){
			fadeeffect=new FadeEffect();
		}
		GameData.readSceneData();
		// A new game with a default chapter shows the chapter screen (loadStartChapter sets that
		// state) instead of the scene. defaultChapter is reset to 0 so the next load goes to the
		// scene itself.
		if(Main.self.isnewGame && GameData.defaultChapter>0){
			loading.loadingPercent=20;
			loadStartChapter(GameData.defaultChapter);
			loading.loadingPercent=60;
			GameData.defaultChapter=0;
			loading.loadingPercent=100;
		}else{
			loadRes();
			state=STATE_GAMEING;
			gameState=GAME_WALK;
		}
	// Each load picks one weather type at random from the scene's list. With three types,
	// |nextInt()| % 3 gives index 0, 1 or 2.
	short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
	if(GameData.naturalEffect!=null && sceneIndex>=0){
		weather = new Weather();
		weather.setGroundSize(groundWidth, groundHeight);
		weather.setWindowSize(SceneCanvas.self.width, SceneCanvas.self.height);
		byte[] effectArr = GameData.naturalEffect[sceneIndex];
		Random rn1 = new Random();
		int rndValue = Math.abs(rn1.nextInt())%effectArr.length;
		weather.setWeather(effectArr[rndValue]);
		// windowX and windowY were already set by initViewWindow during the load, so the weather
		// starts in line with the camera.
		weather.setWindow(windowX, windowY);
		}
		loading=null;
		if(Config.isClearPool){
			Package.clearCache();
		}
   }

	/**
	 * Chooses which scene to load and where the team starts, then loads it. Music is stopped when
	 * the playing track does not end with GameData.gameMusic as it stands before getSceneData
	 * replaces it. All errors are printed and swallowed, so a failed load leaves state unchanged.
	 */
	private void loadRes() {
		try{
			if (Main.musicMaster != null
					&& Main.musicMaster.musicURL != null
					&& GameData.gameMusic != null
					&& !Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) {
				Main.self.stopMusic();
			}
			loading.loadingPercent=8;
			// New game: read the starting data and, unless a chapter change already chose the
			// scene, take the first default-scene entry.
			if (Main.self.isnewGame) {
				GameData.readNewGameData();
				if(!isChapterChangeSence){
					GameData.sceneNum = GameData.defaultScene[0];
				}
				// A default auto event overrides the scene: its focus[0] gives the scene number.
				// loadAutoEventScene then tells loadTeamRoles not to place the team.
				if(GameData.defaultAutoEvent>0){
					GameData.autoEventNo = GameData.defaultAutoEvent;
					if(EventManager.specialAutoEvents==null){
						EventManager.readSpecialAutoEvents();
					}
					GameData.sceneNum = EventManager.specialAutoEvents[GameData.autoEventNo-1].focus[0];
					EventManager.loadAutoEventScene = true;
					GameData.defaultAutoEvent = 0;
				}else if(GameData.defaultScene!=null&&GameData.defaultScene.length>=3){
					initFocusData = null;
					for(byte i = 2;i<GameData.defaultScene.length;i++){
						initFocusData = Tools.addToShortArr(initFocusData, GameData.defaultScene[i]);
					}
				}
				Main.self.isnewGame = false;
			} else if (Main.self.iscontinueGame) {
				GameData.continueGame(Main.self.loadIndex);
				Main.self.iscontinueGame = false;
			}
			// getSceneData must run before loadScene, because it sets the background colour,
			// battle backdrop and music that the load uses.
			getSceneData();
			loading.loadingPercent = 20;
			loadScene();
			isChapterChangeSence = false;
			if(Config.isClearPool){
				SystemPan.clearStaticImg();
				Pool.clear(0);
				Tools.notExistFileNameVC=null;
		        Tools.existFileNameVC=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the scene, advancing loadingPercent as it goes: map, events, sprites, boxes, camera,
	 * emotions and task marks. With notLoadPlayPosition set (done by clearRes before a battle),
	 * only map images and buildings are reloaded, and the sprites, camera and positions are kept.
	 * A scene number missing from the table loads nothing.
	 */
	private void loadScene() {
		try {
			if(!notLoadPlayPosition){
				clearResource();
				customFocus = false;
				focusSprite = null;
				windowX = 0;
				windowY = 0;
			}
			short sceneNum=GameData.getSceneNumberIndex(GameData.sceneNum);
			if(sceneNum>=0){
				if(!notLoadPlayPosition){
					String filepath = "/map/"+GameData.sceneFilepath[sceneNum];
					if(map==null){
						map=new Map();
					}else{
						map.clear();
						// With moreSleep, a garbage collection and a 200 ms pause come after the
						// old map is cleared and before the new one is read.
						if(Config.moreSleep){
							try {
								System.gc();
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					map.readFile(filepath);
					map.loadImages("/map/pics");
					lastSceneFilepath=GameData.sceneFilepath[sceneNum];
					loading.loadingPercent=40;
					
					// Centring example: a screen 240 wide and a map 200 wide give offSenceX = (240
					// - 200) >> 1 = 20.
					groundWidth=map.getMapWidth();
					groundHeight=map.getMapHeight();
					offSenceX=0;
					if(groundWidth<SceneCanvas.self.width){
						offSenceX=(short)((SceneCanvas.self.width-groundWidth)>>1);
					}
					offSenceY=0;
					if(groundHeight<SceneCanvas.self.height){
						offSenceY=(short)((SceneCanvas.self.height-groundHeight)>>1);
					}

					// Each full load gets a new EventManager that reads s<N>e.txt for the current
					// phase, plus this scene's scene-change entries.
					eventManager=new EventManager();
					eventManager.readFile("/bin/s"+GameData.sceneNum+"e.txt",GameData.phase);
					eventManager.readSceneChangeFile(GameData.sceneNum);

					// Encounter data is reset here; loadSceneRoles fills it again from
					// enemyarea.txt.
					sceneEnemyArea=null;
					sceneEnemys=null;
					sceneEnemyRnd=null;
					sceneEnemyAreaIndex=-1;
					
					loading.loadingPercent=60;
					spriteLayer=new SpriteLayer();
					// An empty building name means the scene has no building file. Finished events
					// and phase are handed to the layer before the file is read.
					if(!"".equals(GameData.sceneBuilding[sceneNum])){
						spriteLayer.setFinishedEvent(GameData.finishedEvent);
						spriteLayer.setCurrentPhase(GameData.phase);
						spriteLayer.getBuildingFromDatFile("/building/"+GameData.sceneBuilding[sceneNum]+".dat","/sprite/","/sprite/pics");
					}
					loading.loadingPercent=70;
					// Team roles, scene NPCs and visible enemies are added first, then treasure
					// boxes; setTeamRoles runs between the two.
					MySprite[] roles=loadSceneRoles();
					for(short i=0;roles!=null&&i<roles.length;i++){
						spriteLayer.addSprite(roles[i]);
					}
					spriteLayer.setTeamRoles(GameData.teamRoles);
					Box[] boxs=loadSceneBox();
					for(short i=0;boxs!=null&&i<boxs.length;i++){
						spriteLayer.addSprite(boxs[i]);
					}
				}else{
					// Return path after clearRes: only images are reloaded, and the pool and
					// file-name lists are emptied again.
					map.loadImages();
					spriteLayer.reloadBuildings();
					Pool.clear(0);
					Tools.notExistFileNameVC=null;
			        Tools.existFileNameVC=null;
				}
				loading.loadingPercent=90;
				// NPC auto-walk is started on both paths; on a full reload, clearResource had
				// stopped it.
				startAllNpcAutoWalk();
				if(!notLoadPlayPosition){
					initFocus();
					initViewWindow();
				}
				boolean unloadBeforeBattle=Config.unloadBeforeBattle;

				if(GameData.emotions!=null){
					emotionLayer=new MyLayerManager();
				}
				// Reset so that a later load does not reuse this scene's entry index.
				nextRolePos = -1;
				Task.readInitData();
				// Task marker images are built once: the base image, plus two copies whose palette
				// swaps one colour for a different colour each.
				if(Task.taskImg==null){
					Task.taskImg = new Image[3];
					byte[] b = Pool.getFileBytesFromPool("/av/pics/renwu01.png",0);
					if(b!=null){
						Task.taskImg[0] = Image.createImage(b,0,b.length);
						byte[] b1 = ColorTools.changePalette(b, new int[]{0xFFF220}, 0xFFC820);
						Task.taskImg[1] = Image.createImage(b1,0,b1.length);
						byte[] b2 = ColorTools.changePalette(b, new int[]{0xFFF220}, 0xFF7E20);
						Task.taskImg[2] = Image.createImage(b2,0,b2.length);
					}
				}
				updataBonusTask();
				for(short i=0;GameData.tasks!=null && i<GameData.tasks.length;i++){
					updataTaskSign(GameData.tasks[i].number);
				}
				// Music restarts only when none is playing, or when the playing track differs from
				// the scene's.
				if(((Main.musicMaster!=null&&Main.musicMaster.musicURL!=null&&GameData.gameMusic!=null&&!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) || Main.musicMaster==null)){
					Main.self.playMusic(GameData.gameMusic,-1,Config.musicVolumn);
				}
				// Each load ends with a fade-in of a random type.
				setFadeEffect((byte)0);
				if(Config.moreSleep){
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleared so that the next load is a full one again.
				notLoadPlayPosition = false;
				loading.loadingPercent=100;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects team roles, then scene NPCs from s<N>r.txt, then visible enemies from
	 * enemyarea.txt. Returns them as an array, or null when none qualify.
	 */
	private MySprite[] loadSceneRoles(){
		Vector vc=new Vector();
		vc=loadTeamRoles(vc);

		String file=Tools.readUTFFile("/bin/s"+GameData.sceneNum+"r.txt");

		// 'roles' lists role ids. Each id has a roleN: … roleNEnd block holding 'amount' groups,
		// and the group the two passes below stop at supplies the NPC's position and walking.
		short[] roleNums=Tools.getShortArrProperty(file, "roles");
		for(byte i=0;roleNums!=null&&i<roleNums.length;i++){
			String contentProperty="role"+roleNums[i];
			String content=Tools.getSubString(file, contentProperty+":", contentProperty+"End");
			if(content!=null){
				short roleId=roleNums[i];
				boolean allowAdd=false;
				boolean curPhaseHave=false;
				boolean loadRole=false;
				short[] scenePosition=null;
				byte[] walkSpeed={-1};
				byte autoPlay=0;
				short[] range=null;
				byte groupAmount=Tools.getByteProperty(content, "amount");
				String groupContent=null;
				// First pass: a group fits when its phase list contains the current phase and
				// every preEvent holds. A positive id must be in finishedEvent, and a negative id
				// must not be. A phase list of just 0 counts as no list, which fails this pass.
				for(byte j=0;j<groupAmount;j++){
					curPhaseHave=true;
					groupContent=Tools.getSubString(content, "group"+(j+1)+":", "group"+(j+1)+"End");
					if(groupContent!=null){
						short[] phases=EventManager.getShortArrPropertyEx(groupContent, "phase");
						if(phases!=null && phases.length==1 && phases[0]==0){
							phases = null;
						}
						if(phases==null){
							curPhaseHave=false;
						}else if(!Tools.intArrContain(phases, GameData.phase)){
							curPhaseHave=false;
						}else{
							int[] preEvents=Tools.getIntArrProperty(groupContent, "preEvent");
							if(preEvents!=null && preEvents.length==1 && preEvents[0]==0){
								preEvents = null;
							}
							if (preEvents!=null) {
									for(int k=0;k<preEvents.length;k++){
										if(preEvents[k]>0 && !Tools.intArrContain(GameData.finishedEvent, preEvents[k])){
											curPhaseHave=false;
											break;
										}else if(preEvents[k]<0 && Tools.intArrContain(GameData.finishedEvent, -preEvents[k])){
											curPhaseHave=false;
											break;
										}
									}
							}
							if(curPhaseHave){
								break;
							}
						}
					}
				}
				// Second pass, run only when the first finds nothing: a group without a phase list
				// fits when its preEvents hold. For example, with phase 3 and groups phase=2 and
				// phase=0, the first pass fails and the second picks the phase=0 group.
				if(!curPhaseHave){
					for(byte j=0;j<groupAmount;j++){
						allowAdd=true;
						groupContent=Tools.getSubString(content, "group"+(j+1)+":", "group"+(j+1)+"End");
						if(groupContent!=null){
							short[] phases=EventManager.getShortArrPropertyEx(groupContent, "phase");
							if(phases!=null && phases.length==1 && phases[0]==0){
								phases = null;
							}
							if(phases!=null){
								allowAdd=false;
							}else{
								int[] preEvents=Tools.getIntArrProperty(groupContent, "preEvent");
								if(preEvents!=null && preEvents.length==1 && preEvents[0]==0){
									preEvents = null;
								}
								if (preEvents!=null) {
									for(int k=0;k<preEvents.length;k++){
										if(preEvents[k]>0 && !Tools.intArrContain(GameData.finishedEvent, preEvents[k])){
											allowAdd=false;
											break;
										}else if(preEvents[k]<0 && Tools.intArrContain(GameData.finishedEvent, -preEvents[k])){
											allowAdd=false;
											break;
										}
									}
								}
								if(allowAdd){
									break;
								}
							}
						}
					}
				}else{
					allowAdd=true;
				}
				// groupContent is the group where the passes stopped. Its pos is [x, y, direction]
				// and its walk is [canMove, speed], while autoPlay and range come from the role
				// block itself.
				if(allowAdd){
					if(groupContent!=null){
						loadRole=true;
						scenePosition=Tools.getShortArrProperty(groupContent, "pos");
						byte[] tempWalk=Tools.getByteArrProperty(groupContent, "walk");
						if(tempWalk!=null){
							walkSpeed=tempWalk;
						}
						autoPlay=Tools.getByteProperty(content, "autoPlay");
						range=Tools.getShortArrProperty(content, "range");
					}
				}
				// Roles that are in the team, or listed in killedBossRoleId, are never placed as
				// NPCs.
				if(loadRole && !Tools.intArrContain(GameData.teamIds, roleId) && !Tools.intArrContain(GameData.killedBossRoleId, roleId)){
					short roleIndex=GameData.getRoleNumberIndex(roleId);
					if(roleIndex>=0){
						String roleImgName=GameData.roleBodys[roleIndex];
						if(roleImgName!=null){
							MySprite role=null;
							// A body name ending in .av is loaded as an animation, anything else
							// as a still image; names without a slash are looked up under /role/.
							if(roleImgName.toLowerCase().endsWith(".av")){
								Animate rolebody=new Animate();
								if(roleImgName!=null&&roleImgName.indexOf("/")<0){
									rolebody.readFile("/role/"+roleImgName, "pics", 0);
								}else{
									rolebody.readFile(roleImgName, "pics", 0);
								}
								role=new MySprite(rolebody);
							}else{
								if(roleImgName!=null&&roleImgName.indexOf("/")<0){
									roleImgName="/role/"+roleImgName;
								}
								role=new MySprite(Pool.getImageFromPool(roleImgName, 0),roleImgName);
							}
							role.id=roleId;
							role.layerType=1;
							role.spriteType=2;
							role.name=GameData.roleNames[roleIndex];
							role.setPosition(scenePosition[0], scenePosition[1]);
							role.changeDirect(scenePosition[2]);
							// walk[0] of 1 lets the NPC move inside range. walk[1], when present,
							// replaces the default speed of 2.
							if(walkSpeed[0]==1){
								role.canMove=true;
								role.range=range;
							}else{
								role.canMove=false;
							}
							role.autoPlay=autoPlay==1?true:false;
							// A stored action for this role id overrides the animation's starting
							// act; only the first matching entry is used.
							for(int j=0;GameData.spriteAct!=null&&j<GameData.spriteAct.length;j++){
								if(GameData.spriteAct[j]!=null && GameData.spriteAct[j][0]==roleId){
									role.ani.setAct(GameData.spriteAct[j][1]);
									break;
								}
							}
							role.speed=2;
							if(walkSpeed.length>1){
								role.speed=walkSpeed[1];
							}
							role.canCrossBlock=false;
							role.visible=true;
							vc.addElement(role);
							}
					}
				}
			}
		}
		
		// Each enemyarea.txt row for this scene is tab-separated. The columns are: show, roleNo,
		// enemy ids, the fourth list, area [x, y, w, h], then walk, phases and preEvents for
		// visible enemies.
		String enemyAreaFile=Tools.readUTFFile("/bin/enemyarea.txt");
		String[][] enemyAreaStrArr=Tools.getStrLineArrEx2(enemyAreaFile, "scene"+GameData.sceneNum+":","scene"+GameData.sceneNum+"End",null,"\t");
		for(byte i=0;enemyAreaStrArr!=null&&i<enemyAreaStrArr.length;i++){
			byte show=Tools.str2byte(enemyAreaStrArr[i][0]);
			byte roleNo=Tools.str2byte(enemyAreaStrArr[i][1]);
			short[] enemys=Tools.splitStrToShortArr(enemyAreaStrArr[i][2], ",");
			short[] enemyRnd=Tools.splitStrToShortArr(enemyAreaStrArr[i][3], ",");
			// A fourth column of just 0 is stored as null.
			if(enemyRnd!=null && enemyRnd.length==1 && enemyRnd[0]==0){
				enemyRnd = null;
			}
			short[] area=Tools.splitStrToShortArr(enemyAreaStrArr[i][4], ",");
			// Rows with show 0 become hidden encounter areas, appended in row order to three
			// arrays kept at matching indexes.
			if(show==0){
					sceneEnemys=Tools.addToShortArr2(sceneEnemys, enemys);	
					sceneEnemyRnd=Tools.addToShortArr2(sceneEnemyRnd, enemyRnd);
					sceneEnemyArea=Tools.addToShortArr2(sceneEnemyArea, area);
			}else{
				//npc敌人
				String fileName=null;
				// roleNo 1 to 4 selects the enemy animation; any other value adds nothing.
				if(roleNo==1){
					fileName="/av/mae01.av";
				}else if(roleNo==2){
					fileName="/av/mae02.av";
				}else if(roleNo==3){
					fileName="/av/mae03.av";
				}else if(roleNo==4){
					fileName="/av/mae04.av";
				}
				if(fileName!=null){
					byte walk=Tools.str2byte(enemyAreaStrArr[i][5]);
					short[] phases=Tools.splitStrToShortArr(enemyAreaStrArr[i][6], ",");
					if(phases!=null && phases.length==1 && phases[0]==0){
						phases = null;
					}
					// Same phase and preEvent rules as the NPC groups, where a phase list of just
					// 0 means any phase.
					boolean allowLoad=true;
					if(phases!=null){
						if(!Tools.intArrContain(phases, GameData.phase)){
							allowLoad=false;
						}
					}
					int[] preEvents=Tools.splitStrToIntArr(enemyAreaStrArr[i][7], ",");
					if(preEvents!=null && preEvents.length==1 && preEvents[0]==0){
						preEvents = null;
					}
					if(allowLoad&&preEvents!=null){
						for(int k=0;k<preEvents.length;k++){
							if(preEvents[k]>0 && !Tools.intArrContain(GameData.finishedEvent, preEvents[k])){
								allowLoad=false;
								break;
							}else if(preEvents[k]<0 && Tools.intArrContain(GameData.finishedEvent, -preEvents[k])){
								allowLoad=false;
								break;
							}
						}
					}
					if(allowLoad){
						// The enemy's id is its 1-based row number, and it starts at the area
						// centre: area {100, 50, 40, 20} gives (120, 60). It faces a random
						// direction 0 to 3, walks at speed 1 within the area when walk is 1, and
						// carries the row's enemy lists.
						short npcId=(short)(i+1);
						short x=(short)(area[0]+area[2]/2);
						short y=(short)(area[1]+area[3]/2);
						Animate enemy=new Animate();
						enemy.readFile(fileName, "/av/pics", 0);
						MySprite enemySp=new MySprite(enemy);
						enemySp.id=npcId;
						enemySp.layerType=1;
						enemySp.spriteType=3;
						enemySp.setPosition(x, y);
						enemySp.srcPos=new short[]{x,y};
						byte dir=(byte)(Math.abs(SceneCanvas.ran.nextInt())%4);
						enemySp.changeDirect(dir);
						enemySp.speed=1;
						enemySp.canCrossBlock=false;
						enemySp.range=area;
						if(walk==1){
							enemySp.canMove=true;
						}else{
							enemySp.canMove=false;
						}
						enemySp.enemyNums =enemys;
						enemySp.enemyRnd=enemyRnd;
						vc.addElement(enemySp);
					}
				}
			}
		}
		
		MySprite[] sceneRole=null;
		if(vc.size()>0){
			sceneRole=new MySprite[vc.size()];
			vc.copyInto(sceneRole);
		}
		return sceneRole;
	}
	/**
	 * Places the lead for the new scene and appends every team role to vc. For a scene loaded for
	 * an auto event, it only clears the flag and adds no roles. With notLoadPlayPosition set,
	 * positions are kept, but the body is reset and the roles are still added.
	 */
	private Vector loadTeamRoles(Vector vc){
		if(EventManager.loadAutoEventScene){
					EventManager.loadAutoEventScene=false;
		}else{
			if(!notLoadPlayPosition){
				// Placement is tried in this order: the saved position right after loading a save,
				// then entry point nextRolePos, then roleScenePosition, then the default scene's
				// entry.
				RoleData rd = GameData.getRoleDataById(GameData.teamRoles[GameData.firstRoleIndex].id);
				if(rd!=null && GameData.afterLoad){
					GameData.teamRoles[GameData.firstRoleIndex].setPosition(rd.xPosition, rd.yPosition);
					GameData.teamRoles[GameData.firstRoleIndex].changeDirect(rd.currentDirect);
					GameData.afterLoad = false;
				}else{
					// nextRolePos is 1-based, so 2 picks the second row of this scene's entry
					// table.
					if(nextRolePos>0){
						GameData.getSceneChangeLib();
						if(GameData.allSceneConnect!=null){
							int sceneNumIndex = GameData.getChangeSceneNumberIndex(GameData.sceneNum);
							if(sceneNumIndex>=0){
								firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumIndex];
								GameData.roleScenePosition = firstRolePosDir[nextRolePos-1];
							}
						}
					}
					if(GameData.roleScenePosition!=null){
						// Leaving the special scene for a scene not in specialSceneArr puts the
						// lead back where key 0 was pressed.
						if(inSpecialScene && !Tools.intArrContain(specialSceneArr, GameData.sceneNum)){
							GameData.teamRoles[GameData.firstRoleIndex].setPosition(x_beforeGoToSpecialScene, y_beforeGoToSpecialScene);
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(dir_beforeGoToSpecialScene);
							inSpecialScene = false;
						}else{
							if(isGoToSpecialScene){
								inSpecialScene = true;
								isGoToSpecialScene = false;
							}
							GameData.teamRoles[GameData.firstRoleIndex].setPosition(GameData.roleScenePosition[0], GameData.roleScenePosition[1]);
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.roleScenePosition[2]);
						}
					}else{
						// No position is known, so the default scene's entries are used.
						// defaultScene[1], when present, is the 1-based entry to use; otherwise
						// the first entry is used.
						int nextsceneNumIndex = GameData.getChangeSceneNumberIndex(GameData.defaultScene[0]);
						if(nextsceneNumIndex>=0){
							short[][] firstPos = GameData.allScenefirstRolePosDir[nextsceneNumIndex];
							short[] pos = firstPos[0];
							if(GameData.defaultScene!=null&&GameData.defaultScene.length>=2){
								pos = firstPos[GameData.defaultScene[1]-1];
							}
							GameData.teamRoles[GameData.firstRoleIndex].setPosition(pos[0], pos[1]);
							GameData.teamRoles[GameData.firstRoleIndex].changeDirect(pos[2]);
						}
					}
				}
			}
			// A walking lead gets its normal body through changeBody; a flying one restarts flight
			// at the same spot.
			if(!inTaroma && !inSky){
				changeBody(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition, GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			}else{
				if(inSky){
					GameData.teamRoles[GameData.firstRoleIndex].inSky = true;
				}
				GameData.teamRoles[GameData.firstRoleIndex].startFly(
						GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition, GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
			}
			for(byte i=0;i<GameData.teamRoles.length;i++){
				vc.addElement(GameData.teamRoles[i]);
				if(!isShowOtherRole && GameData.teamRoles[i].spriteType != 1){
					GameData.teamRoles[i].visible = false;
				}
			}
		}
		return vc;
	}
	/**
	 * Returns the boxes of the current scene whose phase and preEvent rules pass. Returns null
	 * when the box table is missing or nothing passes. Box data is read fresh on each call and
	 * cleared after use.
	 */
	private Box[] loadSceneBox(){
		Box[] boxs=null;
		Box[] realBox=(Box[])null;
		Box.readBoxData();
		if(Box.boxSceneNo!=null){
			Vector vc=new Vector();
			for(short i=0;i<Box.boxSceneNo.length;i++){
				if(Box.boxSceneNo[i]==GameData.sceneNum){
					int[] phases=null;
					if(Box.boxPhases!=null){					
						phases=Box.boxPhases[i];
					}
					// A phase list of only 0 means any phase.
					if(phases!=null && phases.length==1 && phases[0]==0){
						phases = null;
					}
					boolean allowAdd=true;
					if(phases!=null){
						if(Tools.intArrContain(phases, GameData.phase)){
							allowAdd=true;
						}else{
							allowAdd=false;
						}
					}
					int[] preEvents=null;
					if(Box.boxPreEvent!=null){					
						preEvents=Box.boxPreEvent[i];
					}
					if(preEvents!=null && preEvents.length==1 && preEvents[0]==0){
						preEvents = null;
					}
					// Positive preEvents must be finished and negative ones must not: {12, -15}
					// needs event 12 finished and event 15 not finished.
					if(allowAdd && preEvents!=null){
						for(int j=0;j<preEvents.length;j++){
							if(preEvents[j]>0 && !Tools.intArrContain(GameData.finishedEvent, preEvents[j])){
								allowAdd=false;
								break;
							}else if(preEvents[j]<0 && Tools.intArrContain(GameData.finishedEvent, -preEvents[j])){
								allowAdd=false;
								break;
							}
						}
					}
					if(allowAdd){
						short boxId=Box.boxId[i];
						Box box=new Box(boxId);
						if(box!=null){
							vc.addElement(box);
						}
					}
				}
			}
			if(vc.size()>0){
				realBox=new Box[vc.size()];
				vc.copyInto(realBox);
			}
			Box.clearData();
			return realBox;
		}
		return boxs;
	}
	
	/**
	 * Resets and then fills the per-scene values the load uses: background colour, encounter
	 * count, battle backdrop and music. Values stay reset when the scene is not in the table.
	 */
	private void getSceneData() {
		try {
		short sceneIndex;
		sceneBgCor=0;
		bBgPath=null;
		bBgAvImgPath=null;
		bBgAvImgPos=null;
		GameData.gameMusic=null;
		sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
		if (sceneIndex>=0) {
			sceneBgCor=GameData.sceneBgCor[sceneIndex];
			if(GameData.sceneEnemyCountArr!=null)
				sceneEnemyCount=GameData.sceneEnemyCountArr[sceneIndex];
			// battleBgNo is 1-based, and 0 means no backdrop. Column 1 is a comma list whose first
			// path is used. Column 2 holds '|'-separated 'path,x,y' items, or -1 or 0 for none;
			// 'a,10,20|b,30,40' gives two animations at (10, 20) and (30, 40).
			if(GameData.allBattleMap!=null&&GameData.battleBgNo!=null&&GameData.battleBgNo[sceneIndex]>0){
				int bBgIndex=GameData.battleBgNo[sceneIndex]-1;
				bBgPath=Tools.splitStr(GameData.allBattleMap[bBgIndex][1], ",")[0];
				if(!GameData.allBattleMap[bBgIndex][2].equals("-1")&&!GameData.allBattleMap[bBgIndex][2].equals("0")){
					String[] bBgAvStr=Tools.splitStr(GameData.allBattleMap[bBgIndex][2], "|");
					if(bBgAvStr!=null){
						bBgAvImgPath=new String[bBgAvStr.length];
						bBgAvImgPos=new short[bBgAvStr.length][];
						for (int i = 0; i < bBgAvStr.length; i++) {
							String[] str=Tools.splitStr(bBgAvStr[i], ",");
							bBgAvImgPath[i]=str[0];
							bBgAvImgPos[i]=new short[]{Tools.str2short(str[1]),Tools.str2short(str[2])};
						}
					}
				}
			}
			// musicNo is also a 1-based index into allSceneMusic.
			if(GameData.allSceneMusic!=null&&GameData.musicNo!=null){
				GameData.gameMusic = GameData.allSceneMusic[GameData.musicNo[sceneIndex]-1];
			}
		}
	}catch (Exception e) {
		e.printStackTrace();
	}
	}

	/**
	 * Drops the previous scene before a full reload. It stops NPC walking and any command walk of
	 * the lead, clears sprites, buildings and the map, and nulls the battle, chat and system
	 * panels. SpriteLayer.self is nulled together with the layer.
	 */
	private void clearResource(){
		stopAllNpcAutoWalk();
		if(GameData.teamRoles!=null && GameData.teamRoles[GameData.firstRoleIndex]!=null){
			GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk=false;
		}
		cloudAni=null;
		if(spriteLayer!=null){
			spriteLayer.sprites=null;
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			spriteLayer=null;
			SpriteLayer.self = null;
		}
		battle=null;
		chatBoard=null;
		systemPan=null;
		if(map!=null){
			map.clear();
			map=null;
		}
		if(Config.isClearPool){
			Pool.clear(0);
			Tools.notExistFileNameVC=null;
            Tools.existFileNameVC=null;
		}
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Comes back from a battle. If the scene was unloaded for the battle, start() loads it again,
	 * keeping positions because clearRes set notLoadPlayPosition. Otherwise only the music and
	 * walk state are restored. Both paths then pause for 400 ms.
	 */
	public void returnScene(){
		if(Config.isClearPool){
			SystemPan.clearStaticImg();
			Pool.clear(0);
			Tools.notExistFileNameVC=null;
            Tools.existFileNameVC=null;
		}
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(Config.unloadBeforeBattle){
			start();
		}else{
			if(((Main.musicMaster!=null&&Main.musicMaster.musicURL!=null&&GameData.gameMusic!=null&&!Main.musicMaster.musicURL.endsWith(GameData.gameMusic)) || Main.musicMaster==null)){
				Main.self.playMusic(GameData.gameMusic,-1,Config.musicVolumn);
			}
			gameState=GAME_WALK;
		}
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One frame. In walk mode with no fade running, it checks the talk area, events and tasks,
	 * moves sprites, reads keys and moves the camera. Event execution, battle entry, shaking and
	 * boss flashing update in any sub-state, then paint draws.
	 */
	public final void run(Graphics g){
		try{
			if(state==STATE_GAMEING){
				if(gameState==GAME_WALK){
					if(fadeeffect==null || !fadeeffect.inFading()){
						if(eventManager!=null && !eventManager.toExecuteEvent && !doExecBattle){
							checkSpriteArea();
							if(GameData.autoEventNo>0){
								eventManager.checkSpecialAutoEvent(GameData.autoEventNo);
								GameData.autoEventNo = 0;
							}
							// Auto, manual and scene-change events are checked in that order, each
							// against the lead's block 1.
							eventManager.checkAutoEvent(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1));
							eventManager.checkManualEvent(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1));
							eventManager.checkSceneChangeEvent(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1));
							// Open tasks are tested on every 10th frame. A finished task of type
							// 3, 4 or 5 gets completeSuccess and stops the scan. Other finished
							// tasks are completed, and a single message covers the whole batch.
							if(SceneCanvas.self.threadStep % 10 == 0){
								if(Task.openAutoCheckTask && GameData.tasks!=null){
									boolean isHaveComplete = false;
									for(short i = 0;i<GameData.tasks.length;i++){
										if(GameData.tasks[i].state==1 && GameData.tasks[i].isComplete(false)){
											if(GameData.tasks[i].type == 3 || 
											   GameData.tasks[i].type == 4 || 
											   GameData.tasks[i].type == 5 ){
												Task.completeSuccess(GameData.tasks[i].number);
												break;
											}
											Task.completeTask(GameData.tasks[i].number);
											isHaveComplete = true;
										}
									}
									if(isHaveComplete){
										SceneCanvas.self.showMeg("有任务完成！", (byte)0, 0);
									}
								}
								updataBonusTask();
							}
						}
						doSpriteAction();
						input();
					}
					locateWindow();
				}
				if(eventManager!=null){
					eventManager.executeEvent();
				}
				enterBattle();
				
				
				// Shake: the map drops 4 pixels on frames divisible by 4, such as frames 8 and 12,
				// and sits at 0 on the rest.
				if(cityShock){
					if(SceneCanvas.self.threadStep % 4 ==0){
						mapYOffset = 4;
					}else{
						mapYOffset = 0;
					}
				}else{
					mapYOffset = 0;
				}
				// The boss flash advances only on even frames, so a counter of 10 blinks for about
				// 20 frames.
				if(showBossFlash && SceneCanvas.self.threadStep % 2==0){
					bossFlashCounter--;
					if(bossFlashCounter>0){
						flashBoss.visible = !flashBoss.visible?true:false;
					}else{
						flashBoss.visible=false;
						if(spriteLayer!=null){
							spriteLayer.removeSprite(flashBoss);
							spriteLayer.sortSprite();
							spriteLayer.clearDeleted();
						}
						flashBoss=null;
						showBossFlash=false;
						eventManager.nextScript(0, 2);
					}
				}
			}
			// paint runs every frame, whatever the state.
			paint(g);
			if(emotionLayer!=null){
				emotionLayer.clearDeleted();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws according to state. While playing, it sets touch layouts and frame skipping, then
	 * draws the background, map, sprites, world overlays and the active panel. Screen-wide effects
	 * follow: fade, sleep text, battle flash, blank text, ending, splash and letterbox. Chat and
	 * chapter text are drawn outside the frame-skip check.
	 */
	private void paint(Graphics g){
		try{
		if(state==STATE_LOADING){
			MyTools.touchChoice(4);
			if(loading!=null){
				loading.drawLoading(g);
			}
		}else if(state==STATE_GAMEING){
			if(chatBoard!=null&&chatBoard.state==Chat.STATE_CHAT){
				MyTools.touchChoice(5);
			}else{
				VKey.showFour_Direction=true;
				// While a payment service is open, the OK and cancel virtual keys are hidden.
				if(SceneCanvas.self.game.smsservice!=null){
					VKey.show_cancel=false;
					VKey.show_ok=false;
				}else{
					VKey.show_cancel=true;
					VKey.show_ok=true;
				}
			}
			// Touch layout 2 is used while a battle shows its result, box or command menu; layout
			// 1 is used for the other listed panel views.
			if(SystemPan.viewTag==13||SystemPan.viewTag==17||SystemPan.opState==SystemPan.OP_TASK_VIEW||SystemPan.opState==SystemPan.OP_Success||
					(SceneCanvas.self.game.battle!=null&&(Battle.bState==Battle.B_WIN||Battle.bState==Battle.B_LOSE||Battle.bState==Battle.B_openBox||Battle.comState==Battle.CMD_CHOOSING_MENU))){
				if(SceneCanvas.self.game.battle!=null&&(Battle.bState==Battle.B_WIN||Battle.bState==Battle.B_LOSE||Battle.bState==Battle.B_openBox||Battle.comState==Battle.CMD_CHOOSING_MENU)){
					MyTools.touchChoice(2);
				}else{
					MyTools.touchChoice(1);
				}	
			}
			if(SceneCanvas.self.game.shop!=null){
				MyTools.touchChoice(0);
			}
			if(SceneCanvas.self.game.smsservice!=null){
				MyTools.touchChoice(3);
			}
			// With frame skip allowed and no battle, splash, chat or black screen, time is 2, so
			// the scene is redrawn only on even thread steps.
			if(Config.allowUseFrameSkip && gameState != GAME_BATTLE && !isSplash && !inChating && !isBlack){
				SceneCanvas.self.time=2;
			}else{
				SceneCanvas.self.time=1;
			}
			if(SceneCanvas.self.threadStep % SceneCanvas.self.time==0)
			{
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				// The base fill and /sys/back.jpg are skipped during a battle and while a splash
				// fill covers the screen.
				if(!splashFill && battle==null){
					g.setColor(sceneBgCor);
					g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					if(img_back == null){
						img_back = Pool.getImageFromPool("/sys/back.jpg", 0);
					}
					if(img_back!=null){
						g.drawImage(img_back,SceneCanvas.self.width>>1,SceneCanvas.self.height>>1,Graphics.HCENTER|Graphics.VCENTER);
					}
				}
				// Scene views: the map and sprites are drawn under the shop, gift, upgrade and
				// payment panels. Under the status panel they are drawn only when the scene was
				// not unloaded for battles.
				if(gameState == GAME_SMSBOARD || gameState == GAME_GIFT || gameState == GAME_UP_EQUIP || (gameState==GAME_SHOP && battle==null) || gameState == GAME_WALK || (systemPan!=null && (gameState==GAME_STATUS||SystemPan.opState==SystemPan.OP_CHOOSEMENU) && !Config.unloadBeforeBattle)){
					boolean isClipArea=false; 
					if(map!=null && !splashFill){
						short width=SceneCanvas.self.width;
						short height=SceneCanvas.self.height;
						isWidth=false;
						isHeight=false;
						// A map smaller than the screen is framed by drawBG 3 pixels outside its
						// rectangle, and drawing is clipped to the rectangle at
						// offSenceX/offSenceY.
						if(map.getMapWidth()<SceneCanvas.self.width){
							width=map.getMapWidth();
							isClipArea=true;
						}else{
							isWidth=true;
						}
						if(map.getMapHeight()<SceneCanvas.self.height){
							height=map.getMapHeight();
							isClipArea=true;
						}else{
							isHeight=true;
						}
						if(isClipArea){
							if(img_bgFrame==null){
								img_bgFrame=Pool.getImageFromPool("/xxnk.jpg",0);
							}
							int off_bg=3;
							if(img_bgFrame!=null){
								drawBG(g,offSenceX-off_bg, offSenceY-off_bg, groundWidth+off_bg*2, groundHeight+off_bg*2, img_bgFrame);
							}
							g.setClip(offSenceX,offSenceY,groundWidth,groundHeight);
						}
						if(map!=null){
							g.setColor(sceneBgCor);
							if(width>0&&height>0){
								g.fillRect((SceneCanvas.self.width-width)/2,(SceneCanvas.self.height-height)/2,width,height);
							}else{
								g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
							}
						}else{
							g.setColor(sceneBgCor);
							g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
						}
					}
					// The translations come in pairs: +offSence for the map layers, -window for
					// world overlays, +window for emotions, -window again, then +window and
					// -offSence. The origin ends up where it started.
					g.translate(offSenceX,offSenceY);
					if(map!=null && !splashFill){
						map.paintBackLayers(g,0,mapYOffset);
					}
					if(spriteLayer!=null && !splashFill){
						spriteLayer.paint(g,0,mapYOffset);
					}
					if(map!=null && !splashFill){
						map.paintFrontLayers(g,0,mapYOffset);
					}
					if(spriteLayer!=null && !splashFill){
						spriteLayer.paintFrontLayer(g,0,mapYOffset);
					}
					
					g.translate(-windowX,-windowY);
					// The chat marker is hidden while the chat sprite has an emotion showing.
					if(chatani!=null && !splashFill){
						if(chatBoard!=null&&!spriteShowEmotion(chatBoard.id)){
							chatani.paint(g);
							if(SceneCanvas.self.threadStep % 2 == 0){
								chatani.nextFrame(true);
							}
						}
					}
					
					g.translate(windowX,windowY);
					if(emotionLayer!=null && !splashFill){
						emotionLayer.paint(g, 0, 0);
					}
					g.translate(-windowX,-windowY);
					// loadAni steps on even frames. On its last frame it loads the queued sprite,
					// when loadSpriteData holds five values, and resumes the script.
					if(loadAni!=null){
						loadAni.paint(g);
						if(SceneCanvas.self.threadStep % 2 == 0){
							if(loadAni.getFrame()<loadAni.getFrameLength()-1){
								loadAni.nextFrame(false);
							}else{
								loadAni=null;
								if(loadSpriteData!=null && loadSpriteData.length==5){
									eventManager.loadSpriteByOrder(loadSpriteData[0], loadSpriteData[1], loadSpriteData[2],loadSpriteData[3], loadSpriteData[4]);
									loadSpriteData=null;
								}
								eventManager.nextScript(0, 4);
							}
						}
					}
					// The boss effect moves each frame, and the script resumes once the effect is
					// no longer visible.
					if(eceBoss!=null){
						eceBoss.paint(g);
						eceBoss.move();
						if(!eceBoss.visible){
							eceBoss=null;
							eventManager.nextScript(0, 5);
						}
					}
					
					drawTeleport(g);
					
					if(blankScreen_continue){
						g.setColor(0);
						g.fillRect(0, 0, groundWidth, groundHeight);
					}
					drawMapEffect(g);
					
					g.translate(windowX, windowY);
					if(spriteLayer!=null && !splashFill){
						spriteLayer.paintFlyLayer(g, 0, 0);
					}
					g.translate(-offSenceX, -offSenceY);
					if(isClipArea){
						g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
					}
					
					drawComeAndGoNote(g);
					debugPaint(g);
					if(fadeeffect!=null&&!fadeeffect.inFading()){
						if(weather!=null && !blankScreen && !blankScreen_continue){
							weather.paint(g);
						}
					}
					drawSceneNameEtc(g);
					// The touch buttons are shown only when no message, chat, fade, auto-played
					// event, status panel or payment board is up. Otherwise the soft-key touch
					// areas are removed.
					if(!SceneCanvas.self.showMeg && !inChating && (fadeeffect==null || !fadeeffect.inFading()) && (eventManager==null || !eventManager.inEventAutoPlay) && gameState!=GAME_STATUS && SceneCanvas.self.game.gameState!=GAME_SMSBOARD){
						drawTouch7And9(g);
					}else{
						MyTools.touchAreaOfRightSoft=null;
						MyTools.touchAreaOfLeftSoft=null;
					}
					
					// Panels are centred: the origin moves by half the difference between screen
					// and panel size, e.g. (240 - 200) / 2 = 20, and moves back after drawing.
					if(gameState == GAME_GIFT){
						if(gift!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							gift.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_SHOP){
						if(shop!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							shop.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_UP_EQUIP){
						if(upequip!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							upequip.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_SMSBOARD){
						if(smsPan!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							smsPan.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
				}else{
					// Views without the scene: a running battle draws itself, and the other panels
					// draw over whatever is already on screen.
					if(gameState == GAME_BATTLE){
						if(battle!=null){
							battle.run(g);
						}
					}
					else if(gameState == GAME_SMSBOARD){
						if(smsPan!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							smsPan.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_GIFT){
						if(gift!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							gift.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_SHOP){
						if(shop!=null){
							g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
							shop.paint(g);
							g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						}
					}
					else if(gameState == GAME_UP_EQUIP && upequip!=null){
						g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
						upequip.paint(g);
						g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
					}
				}
				// The status panel is centred, unless a payment service is open, in which case it
				// is drawn at the origin.
				if(gameState==GAME_STATUS && systemPan!=null){
					if(SceneCanvas.self.game.smsservice==null){
						g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height)/2);
						systemPan.paint(g);
						g.translate(-(SceneCanvas.self.width-SystemPan.width)/2,-(SceneCanvas.self.height-SystemPan.height)/2);
					}else{
						systemPan.paint(g);
					}
				}
				if(fadeeffect!=null&&fadeeffect.inFading()){
					fadeeffect.paint(g);
				}
				// Sleep text is wrapped to the screen width minus 40 and centred vertically. Three
				// lines of 20 pixels on a 320-high screen start at 160 - 30 = 130.
				if(sleeping){
					g.setColor(0);
                    g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
                    g.setColor(0xffffff);
					String[] strArr=Tools.splitStringByWidth(sleepStr, SceneCanvas.self.width-40);
					if(strArr!=null){
						int height=SceneCanvas.self.height/2-strArr.length*Tools.FONT_ROW_SPACE/2;
						for(byte i=0;i<strArr.length;i++){
							g.drawString(strArr[i], SceneCanvas.self.width/2, height+Tools.FONT_ROW_SPACE*i, Graphics.HCENTER|Graphics.TOP);
						}
					}
					// Once sleepTime has passed, the text ends, the script resumes and the sleep
					// fields are reset.
					if(System.currentTimeMillis()-sleepStartTime>=sleepTime){
						sleeping=false;
						eventManager.nextScript(0, 6);
						sleepStartTime=0;
						sleepTime=0;
						sleepStr=null;
					}
				}		
				// Before a battle, either the encounter animation is drawn in world coordinates or
				// the screen flashes white.
				if(doExecBattle){
					if(battleAni!=null){
						g.translate(offSenceX, offSenceY);
						g.translate(-windowX, -windowY);
						battleAni.paint(g);
						g.translate(windowX, windowY);
						g.translate(-offSenceX, -offSenceY);
					}else if(fullwhite){
						g.setColor(0xffffff);
						g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					}
				}
				if(blankScreen && blankScreenStr!=null){
					g.setColor(0);
					g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
					g.setColor(0xffffff);
					String[] strArr=Tools.splitStringByWidth(blankScreenStr, SceneCanvas.self.width-40);
					if(strArr!=null){
						int height=SceneCanvas.self.height/2-strArr.length*Tools.FONT_ROW_SPACE/2;
						for(byte i=0;i<strArr.length;i++){
							g.drawString(strArr[i], SceneCanvas.self.width/2, height+Tools.FONT_ROW_SPACE*i, Graphics.HCENTER|Graphics.TOP);
						}
					}
					if(System.currentTimeMillis()-blankScreenStartTime>=blankScreenTime){
						blankScreen=false;
						blankScreenStartTime=0;
						blankScreenTime=0;
						blankScreenStr=null;
						eventManager.nextScript(0, 7);
					}
				}
				if(isTeXie){
					drawGameEnd(g);
				}
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				// The splash waits while a fade runs, flips splashFill on every frame, and stops
				// after maxcount_splashFill frames.
				if((fadeeffect==null || !fadeeffect.inFading()) && isSplash){
					if(splashFill){
						g.setColor(splashColor);
						g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
					}
					if(SceneCanvas.self.threadStep % 1 == 0){
						splashFill=splashFill?false:true;
					}
					count_splashFill++;
					if(count_splashFill>=maxcount_splashFill){
						count_splashFill=0;
						isSplash=false;
					}
				}
				if(gameState == GAME_WALK){
					drawFillScreenSlowly(g);
				}
			}	
			// Chat is drawn after the frame-skip check, so it appears on every frame. When the
			// event entered a panel or battle, Battle.drawBlackBg covers the screen with areaShow
			// first, except during the B_ACTION_TIMING battle state.
			if(inChating){
				if(( (eventManager.isEventEnterSystemPan||eventManager.eventBattle) && (battle==null||Battle.bState!=Battle.B_ACTION_TIMING)) ){
					int[] area=new int[4];
					area[2]=SceneCanvas.self.width;
					area[3]=SceneCanvas.self.height;
					Battle.drawBlackBg(g, area, eventManager.areaShow);
				}
				if(chatBoard!=null && chatBoard.visible){
					chatBoard.paint(g);
				}
			}
			if(isShowChapter){
				drawScrollText(g);
			}
		}else if(state==STATE_ENDING){
			// The ending screen is filled with whatever colour is current, then the ending is
			// drawn over it.
			g.fillRect(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			drawGameEnd(g);
		}else if(state==STATE_CHAPTER){
			if(chapter!=null){
				chapter.paint(g);
			}
			if(fadeeffect!=null){
				fadeeffect.paint(g);
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when any emotion layer belongs to the sprite with this id; the cast requires
	 * every layer to be an Emotion.
	 */
	private boolean spriteShowEmotion(int spriteId){
		if(emotionLayer!=null){
			for(int i=0;emotionLayer.layers!=null && i<emotionLayer.layers.length;i++){
				if(((Emotion)emotionLayer.layers[i]).owner.id==spriteId){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * With Config.debug set, draws in world space the map, sprite and event blocks, each entry
	 * point as a cross labelled with its 1-based index, and the encounter areas. It then draws the
	 * drag rectangle with its numbers, the scene number and the phase.
	 */
	private void debugPaint(Graphics g){
		try{
		if(Config.debug){
			g.translate(-windowX, -windowY);
			g.translate(offSenceX, offSenceY);
			if(map!=null){
				map.paintBlock(g);
			}
			if(spriteLayer!=null){
				spriteLayer.paintBlock(g);
			}
			if(eventManager!=null){
				eventManager.paintEventBlock(g);
			}
			if(firstRolePosDir!=null){
				g.setColor(0x00ff00);
				for(byte i=0;i<firstRolePosDir.length;i++){
					if(firstRolePosDir[i]!=null){
						g.drawLine(firstRolePosDir[i][0]-10, firstRolePosDir[i][1], firstRolePosDir[i][0]+10, firstRolePosDir[i][1]);
						g.drawLine(firstRolePosDir[i][0], firstRolePosDir[i][1]-10, firstRolePosDir[i][0], firstRolePosDir[i][1]+10);
						g.drawString(String.valueOf(i+1), firstRolePosDir[i][0]+1, firstRolePosDir[i][1]-1, Graphics.LEFT|Graphics.BOTTOM);
					}
				}
			}
			if(sceneEnemyArea!=null){
				g.setColor(0x0000ff);
				for(short i=0;i<sceneEnemyArea.length;i++){
					if(sceneEnemyArea[i]!=null){
						short[] area=sceneEnemyArea[i];
						g.drawRect(area[0], area[1], area[2], area[3]);
					}
				}
			}
			g.translate(-offSenceX, -offSenceY);
			g.translate(windowX, windowY);
			g.setColor(0xffffff);
			int startX;
			int startY;
			int endX;
			int endY;
			// The corners are sorted so that a drag in any direction gives a positive size: start
			// (50, 80) and end (20, 100) give (20, 80, 30, 20).
			if(mouseStartX<mouseEndX){
				startX=mouseStartX;
			}else{
				startX=mouseEndX;
			}
			if(mouseStartY<mouseEndY){
				startY=mouseStartY;
			}else{
				startY=mouseEndY;
			}
			if(mouseEndX>mouseStartX){
				endX=mouseEndX;
			}else{
				endX=mouseStartX;
			}
			if(mouseEndY>mouseStartY){
				endY=mouseEndY;
			}else{
				endY=mouseStartY;
			}
			g.translate(-windowX, -windowY);
			g.translate(offSenceX, offSenceY);
			g.drawRect(startX, startY, endX-startX, endY-startY);
			// The label is drawn twice, first black one pixel down-right and then white, which
			// gives it a shadow.
			g.setColor(0x000000);
			g.drawString("("+startX+","+startY+","+(endX-startX)+","+(endY-startY)+")", startX+1, endY+1, Graphics.LEFT|Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString("("+startX+","+startY+","+(endX-startX)+","+(endY-startY)+")", startX, endY, Graphics.LEFT|Graphics.TOP);
			g.translate(-offSenceX, -offSenceY);
			g.translate(windowX, windowY);
			g.setColor(0x0000ff);
			g.drawString("场景"+GameData.sceneNum, SceneCanvas.self.width/2, SceneCanvas.self.height/2, Graphics.HCENTER|Graphics.BOTTOM);
			g.setColor(0xff0000);
			g.drawString("阶段："+GameData.phase, 5, SceneCanvas.self.height/2, Graphics.LEFT|Graphics.TOP);
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets a custom camera target for the new scene from initFocusData. Failing that, it uses the
	 * pending special auto event's focus [scene, type, a, b]. Type 0 aims at point (a, b), and
	 * type 1 at the role with id a. With neither source, customFocus stays as loadScene set it.
	 */
	private void initFocus(){
		if(initFocusData!=null) {
			byte type = (byte)initFocusData[0];
			if(type==0){
				customFocusX=initFocusData[1];
				customFocusY=initFocusData[2];
				customFocusType=0;
			}else if(type==1){
				initFocusRoleId=initFocusData[1];
				customFocusType=1;
			}
			customFocus=true;
			initFocusData=null;
		}else if(GameData.autoEventNo > 0){
			if(EventManager.specialAutoEvents==null){
				EventManager.readSpecialAutoEvents();
			}
			short type = EventManager.specialAutoEvents[GameData.autoEventNo-1].focus[1];
			if(type==0){
				customFocusX = EventManager.specialAutoEvents[GameData.autoEventNo-1].focus[2];
				customFocusY = EventManager.specialAutoEvents[GameData.autoEventNo-1].focus[3];	
				customFocusType=0;
			}else if(type==1){
				initFocusRoleId = EventManager.specialAutoEvents[GameData.autoEventNo-1].focus[2];
				customFocusType=1;
			}
			customFocus = true;
		}
	}
	/**
	 * Places the camera at once, centred on its target, then clamps it to the map. A map 480 wide,
	 * a screen 240 wide and a lead at x 400 give 400 - 120 = 280, clamped to 240. A map narrower
	 * than the screen clamps to 0.
	 */
	private void initViewWindow(){
		if(customFocus){
			if(customFocusType==0){
				windowX=(short)(customFocusX-SceneCanvas.self.width/2);
				windowY=(short)(customFocusY-SceneCanvas.self.height/2);
			}else if(customFocusType==1){
				focusSprite=getSprite(initFocusRoleId);
				if(focusSprite!=null){
					windowX=(short)(focusSprite.xPosition-SceneCanvas.self.width/2);
					windowY=(short)(focusSprite.yPosition-SceneCanvas.self.height/2);
				}
			}
		}else if(GameData.teamRoles[GameData.firstRoleIndex]!=null){
			windowX=(short)(GameData.teamRoles[GameData.firstRoleIndex].xPosition-SceneCanvas.self.width/2);
			windowY=(short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-SceneCanvas.self.height/2);
		}
		if(windowX<0){
			windowX=0;
		}else if(windowX>groundWidth-SceneCanvas.self.width){
			windowX=(short)(groundWidth-SceneCanvas.self.width);
			if(windowX<0){
			windowX=0;
			}
		}
		if(windowY<0){
			windowY=0;
		}else if(windowY>groundHeight-SceneCanvas.self.height){
			windowY=(short)(groundHeight-SceneCanvas.self.height);
			if(windowY<0){
				windowY=0;
			}
		}
	}
	/**
	 * Top-left of the camera in map coordinates; the map, sprites and weather receive it through
	 * locateWindow.
	 */
	short windowX;
	short windowY;
	/**
	 * Without free scrolling, moves the camera toward the clamped target by the lead's speed each
	 * frame and stops exactly on it: window 100, target 110 and speed 4 give 104, 108, 110. It
	 * then hands the window to the map, sprites, emotions and weather, using the ground size when
	 * the map is smaller than the screen.
	 */
	private void locateWindow() {
		if(!Config.freeScroll){
			short toX=0;
			short toY=0;
			Config.freeScrollSpeed=GameData.teamRoles[GameData.firstRoleIndex].speed; 
			if(customFocus){
				if(customFocusType==0){
					toX=(short)(customFocusX-SceneCanvas.self.width/2);
					toY=(short)(customFocusY-SceneCanvas.self.height/2);
				}else if(customFocusType==1){
					toX=(short)(focusSprite.xPosition-SceneCanvas.self.width/2);
					toY=(short)(focusSprite.yPosition-SceneCanvas.self.height/2);
				}
			}else{
				toX=(short)(GameData.teamRoles[GameData.firstRoleIndex].xPosition-SceneCanvas.self.width/2);
				toY=(short)(GameData.teamRoles[GameData.firstRoleIndex].yPosition-SceneCanvas.self.height/2);
			}
			if(toX<0){
				toX=0;
			}else if(toX>groundWidth-SceneCanvas.self.width){
				toX=(short)(groundWidth-SceneCanvas.self.width);
				if(toX<0){
					toX=0;
				}
			}
			if(toY<0){
					toY=0;
			}else if(toY>groundHeight-SceneCanvas.self.height){
				toY=(short)(groundHeight-SceneCanvas.self.height);
				if(toY<0){
					toY=0;
				}
			}
			boolean xOverFlag=false,yOverFlag=false;
			if(windowX<toX && windowX<groundWidth-SceneCanvas.self.width){
				windowX+=Config.freeScrollSpeed;
				if(windowX>toX){
						windowX=toX;
					}
			}else if(windowX>toX && windowX>0){
				windowX-=Config.freeScrollSpeed;
				if(windowX<toX){
						windowX=toX;
					}
			}else{
				xOverFlag=true;
			}
			if(windowY<toY && windowY<groundHeight-SceneCanvas.self.height){
					windowY+=Config.freeScrollSpeed;
					if(windowY>toY){
						windowY=toY;
					}
			}else if(windowY>toY && windowY>0){
					windowY-=Config.freeScrollSpeed;
					if(windowY<toY){
						windowY=toY;
					}
			}else{
				yOverFlag=true;
			}
			// When both axes have stopped and a custom move was pending, the move is complete. A
			// teleport then starts its appear animation, or places the sprite directly when it has
			// none; any other move resumes the script.
			if(xOverFlag && yOverFlag && !customFocusComplete){
				customFocusComplete=true;
				if(teleport){
					if(allowAppear){
						if(appearAni!=null){
							appearIng=true;
						}else if(loadSpriteData!=null){
							eventManager.appearSpriteOfTeleport(loadSpriteData[0], loadSpriteData[1], loadSpriteData[2],loadSpriteData[3],loadSpriteData[5]);
							loadSpriteData=null;
						}
					}
				}else{
				eventManager.nextScript(0, 8);
				}
			}
		}
		
		short width,height;
		if(SceneCanvas.self.width<=groundWidth){
			width = SceneCanvas.self.width;
		}else{
			width = groundWidth;
		}
		if(SceneCanvas.self.height<=groundHeight){
			height = SceneCanvas.self.height; 
		}else{
			height = groundHeight;
		}
		if(map!=null){
			map.setViewWindow(windowX, windowY, width, height);
		}
		if(spriteLayer!=null){
			spriteLayer.setViewWindow(windowX, windowY, width, height);
		}
		if(emotionLayer!=null){
			emotionLayer.setViewWindow(windowX, windowY, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		if(weather!=null){
			weather.setWindow(windowX, windowY);
		}
	}

	/**
	 * In free scroll mode, LEFT, RIGHT, UP and DOWN move the camera that way, and the
	 * team stands still. In walking mode the same keys turn and move the lead role to directions
	 * 2, 3, 1 and 0. Only the first matching key in that order is used, so there is no diagonal
	 * movement.
	 */
	private void input(){
		if(!doExecBattle && !inBattleLoading && (fadeeffect==null || !fadeeffect.inFading())){
			if(Config.freeScroll){
				// An axis can be scrolled only when the map is at least as large as the screen
				// along it.
				if(map.getMapWidth()>=SceneCanvas.self.width){
					if(windowX>0){
						if(Tools.intArrContain(SceneCanvas.self.pressedKey,Canvas.LEFT)){
							windowX-=Config.freeScrollSpeed;
						}
					}else{
						windowX=0;
					}
				}
				if(map.getMapWidth()>=SceneCanvas.self.width){
					if(windowX<map.getMapWidth()-SceneCanvas.self.width){
						if(Tools.intArrContain(SceneCanvas.self.pressedKey,Canvas.RIGHT)){
							windowX+=Config.freeScrollSpeed;
						}
					}else{
						windowX=(short)(map.getMapWidth()-SceneCanvas.self.width);
					}
				}
				if(map.getMapHeight()>=SceneCanvas.self.height){
					if(windowY>0){
						if(Tools.intArrContain(SceneCanvas.self.pressedKey,Canvas.UP)){
							windowY-=Config.freeScrollSpeed;
						}
					}else{
						windowY=0;
					}
				}
				if(map.getMapHeight()>=SceneCanvas.self.height){
					if(windowY<map.getMapHeight()-SceneCanvas.self.height){
						if(Tools.intArrContain(SceneCanvas.self.pressedKey,Canvas.DOWN)){
							windowY+=Config.freeScrollSpeed;
						}
					}else{
						windowY=(short)(map.getMapHeight()-SceneCanvas.self.height);
					}
				}
				// The team keeps its idle animation while the camera roams.
				teamStand();
			}else{
				if(state==STATE_GAMEING && gameState==GAME_WALK){
					boolean teamMove=true;
					// The lead may not walk during auto-played events, a command walk or backing
					// up, a custom camera focus, transformations or messages.
					if((eventManager!=null && eventManager.inEventAutoPlay) || (GameData.teamRoles!=null &&  GameData.teamRoles.length>=1 && (GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk || GameData.teamRoles[GameData.firstRoleIndex].inBack)) || customFocus || !customFocusComplete || isChangeFlying || isChangePeopleing || SceneCanvas.self.showMeg){
						teamMove=false;
					}
					if(Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT) &&teamMove){
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(2);
						GameData.teamRoles[GameData.firstRoleIndex].move();
						inWalk = true;
					}
					else if(Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT) &&teamMove){
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(3);
						GameData.teamRoles[GameData.firstRoleIndex].move();
						inWalk = true;
					}
					else if(Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP) &&teamMove){
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(1);
						GameData.teamRoles[GameData.firstRoleIndex].move();
						inWalk = true;
					}
					else if(Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN) &&teamMove){
						GameData.teamRoles[GameData.firstRoleIndex].changeDirect(0);
						GameData.teamRoles[GameData.firstRoleIndex].move();
						inWalk = true;
					}
					else{
						inWalk = false;
						// Roles in a command walk or backing up keep their current animation
						// instead of standing.
						boolean exTeamStand=true;
						if((GameData.teamRoles!=null &&  GameData.teamRoles.length>=1 && (GameData.teamRoles[GameData.firstRoleIndex].inCommandWalk || GameData.teamRoles[GameData.firstRoleIndex].inBack))){
							exTeamStand = false;
						}
						if(exTeamStand){
							teamStand();
						}
					}
				}
			}
		}
	}

	/**
	 * An open chat takes every key. In debug builds, key 1 reloads the scene, key 3 starts a test
	 * battle and key 0 cycles through the scenes.
	 */
	protected void keyPressed(int gameAction) {
		// Keys are ignored while events forbid them, while a battle is loading, or while a fade
		// runs.
		if(!EventManager.notAllowKey && !inBattleLoading && (fadeeffect==null || !fadeeffect.inFading())){
			if(Config.freeScroll){
				// In free-scroll map view, key 7 leaves it and any other non-direction key shows a
				// hint.
				if(gameAction==Canvas.KEY_NUM7){
					Config.freeScroll=false;
				}else if(gameAction!=Canvas.LEFT&&gameAction!=Canvas.RIGHT&&gameAction!=Canvas.UP&&gameAction!=Canvas.DOWN){
					String meg="触摸<1>查看图标</>取消查看地图状态";
					if(Config.touchScreen){
						meg="触摸<1>查看图标</>取消查看地图状态";
					}
					SceneCanvas.self.showMeg(meg, (byte)0, 0);
				}
			}else if(state==STATE_GAMEING){
				if(inChating && chatBoard!=null && chatBoard.visible){
					chatBoard.keyPressed(gameAction);
					return;
				}
				// Outside debug builds, keys 1 and 3 open status pages 7 and 5 when no event is
				// auto-playing, marking them as entered by a hot key.
				if(gameAction==Canvas.KEY_NUM1){
					if(gameState == GAME_WALK){
						//测试	
						if(Config.debug){
							nextRolePos=-1;
							lastSceneFilepath=null;
							inChating = false;
							Pool.clear(0);
							Tools.notExistFileNameVC=null;
							Tools.existFileNameVC=null;
							start();
							return;
						}
						if(eventManager!=null&&eventManager.inEventAutoPlay){   
							return;
						}
						GameController.showStatusBoard(7);
						SystemPanController.isHotKeysEnter=true;
						return;
					}	
				}else if(gameAction==Canvas.KEY_NUM3){
					if(gameState == GAME_WALK){
						//测试		
						if(Config.debug){
							Enemy.readEnemyData();
							gotoBattle(new short[]{Enemy.enNumArr[0],Enemy.enNumArr[1],Enemy.enNumArr[2],Enemy.enNumArr[3],Enemy.enNumArr[4]});
							return;
						}
						if(eventManager!=null&&eventManager.inEventAutoPlay){
							return;
						}
						GameController.showStatusBoard(5);
						SystemPanController.isHotKeysEnter=true;
						return;
					}				
				}else if(gameAction==Canvas.KEY_NUM0){
						if(gameState == GAME_WALK){		
						//测试
							if(Config.debug){
								nextRolePos=-1;
								if(debugSceneIndex<GameData.sceneNumbers.length-1){
									debugSceneIndex++;
								}else{
									debugSceneIndex=0;
								}
								GameData.sceneNum=GameData.sceneNumbers[debugSceneIndex];
								changeScene(GameData.sceneNum,(byte)1);
								inChating = false;
								return;
							}
							
							if(inHeadLeader){
								SceneCanvas.self.showAlert("暂不能进入", true);
								return;
							}
							if((eventManager!=null&&eventManager.inEventAutoPlay)||isChangeFlying||isChangePeopleing){
								return;
							}
							// Key 0 toggles the special scene. Entering saves the scene, facing
							// and position, then jumps to entry 1 of specialSceneArr[0]. Pressing
							// it again returns to the saved scene, where loadTeamRoles restores
							// the saved position.
							byte pos=1;
							if(!inSpecialScene){
								isGoToSpecialScene = true;
								sceneNum_beforeGoToSpecialScene = GameData.sceneNum;
								dir_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
								x_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].xPosition;
								y_beforeGoToSpecialScene = GameData.teamRoles[GameData.firstRoleIndex].yPosition;
								GameData.sceneNum = specialSceneArr[0];
								pos = 1;
							}else{
								GameData.sceneNum = sceneNum_beforeGoToSpecialScene;
							}
							nextRolePos=-1;
							changeScene(GameData.sceneNum,pos);
							return;
					}					
				}
				if(gameState==GAME_STATUS){
					SystemPanController.keyPressed(gameAction);
				}else if(gameState==GAME_BATTLE){
					BattleController.keyPressed(gameAction);
				}else if(gameState==GAME_SMSBOARD){
					if (smsPan!=null) {
						smsPan.keyPressed(gameAction);
					}
				}else if(gameState==GAME_GIFT){
					if (gift!=null) {
						gift.keyPressed(gameAction);
					}
				}else if(gameState==GAME_SHOP){
					if(shop!=null){
						shop.keyPressed(gameAction);
					}
				}else if(gameState==GAME_UP_EQUIP){
					if(upequip!=null){
						upequip.keyPressed(gameAction);
					}
				}else{
					// With ending text shown over the scene, a key speeds the text up or, once it
					// has ended, closes it and resumes the script.
					if(isTeXie){
						if(storyEnd){
							eventManager.nextScript(0, 150);
							endingBack=null;
							endingContentArr=null;
							storyEnd=false;
							isTeXie = false;
							storySpeed = 1;
						}else{
							storySpeed = 2;
						}
						return;
					}
					GameController.keyPressed(gameAction);
				}
				// FIRE closes the chapter text only after it has finished scrolling. The right
				// soft key skips it at any time.
				if(isShowChapter){
					if (gameAction==Canvas.FIRE) {
						if (scrollText!=null&&scrollText.isEnd()) {
							if (SceneCanvas.self.game.eventManager != null) {
								SceneCanvas.self.game.eventManager.nextScript(0, 23);
							}
							isShowChapter = false;
							scrollText = null;
						}
					}else if (gameAction == Key.RIGHT_SOFT) {
						if (SceneCanvas.self.game.eventManager != null) {
							SceneCanvas.self.game.eventManager.nextScript(0, 23);
						}
						isShowChapter = false;
						scrollText = null;
					}
				}
			}else if(state==STATE_ENDING){
				// After the ending text ends, type 1 clears all data and returns to the menu, and
				// type 2 goes back to walking. Before that, a key doubles the scroll speed.
				if(storyEnd){
					if(endingType==1){
						SceneCanvas.state=0;
						endingBack=null;
						state=STATE_NONE;
						GameData.clearAllData();
						Main.self.showMenu();
					}else if(endingType == 2){
						SceneCanvas.state=5;
						state=STATE_GAMEING;
						gameState = GAME_WALK;
						endingBack=null;
					}
				}else{
					storySpeed = 2;
				}
			}else if(state==STATE_CHAPTER){
				if(chapter!=null){
					chapter.keyPressed(gameAction);
				}
			}
			SystemPan.scrollNoteText=null;
		}
	}
	/**
	 * Records the drag start in world coordinates, or in screen coordinates for the status panel
	 * and battles: touch (30, 40) with window (100, 0) and offset (20, 0) gives (110, 40). When
	 * the payment board or buy-money panel is in state 3, the touch also goes to the payment
	 * service.
	 */
	public void pointerPressed(int x,int y){
		if(smsservice!=null&&smsPan!=null&&smsPan.state==3||buymoney!=null&&buymoney.state==3 ){
			smsservice.pointerPressed(x, y);
		}
		if(gameState==GAME_STATUS){
			mouseStartX=x;
			mouseStartY=y;
		}else if(gameState==GAME_BATTLE){
			mouseStartX=x;
			mouseStartY=y;
		}else{
			mouseStartX=windowX+x-offSenceX;
			mouseStartY=windowY+y-offSenceY;
		}
		mouseEndX=mouseStartX;
		mouseEndY=mouseStartY;
		System.out.println("按下("+mouseStartX+","+mouseStartY+")");
	}
	
	/**
	 * The release point is always taken in world coordinates, and the sorted rectangle is printed
	 * as x, y, width, height.
	 */
	public void pointerReleased(int x,int y){
		mouseEndX=windowX+x-offSenceX;
		mouseEndY=windowY+y-offSenceY;
		int startX;
		int startY;
		int endX;
		int endY;
		if(mouseStartX<mouseEndX){
			startX=mouseStartX;
		}else{
			startX=mouseEndX;
		}
		if(mouseStartY<mouseEndY){
			startY=mouseStartY;
		}else{
			startY=mouseEndY;
		}
		if(mouseEndX>mouseStartX){
			endX=mouseEndX;
		}else{
			endX=mouseStartX;
		}
		if(mouseEndY>mouseStartY){
			endY=mouseEndY;
		}else{
			endY=mouseStartY;
		}
		System.out.println("("+startX+","+startY+","+(endX-startX)+","+(endY-startY)+")");
	}
	
	public void pointerDragged(int x,int y){
		mouseEndX=windowX+x-offSenceX;
		mouseEndY=windowY+y-offSenceY;
	}
	
	/**
	 * Opens a one-line chat from script arguments. args[position] is the text, and a following 2
	 * puts the board at the top. Four more numbers set eventManager.areaShow as x, y, width,
	 * height; with fewer arguments, areaShow is cleared.
	 */
	public void doInterFaceChat(String[] args, int position){	
		inChating=true;
		if(chatBoard==null){
			chatBoard=new Chat();
		}
		chatBoard.chatArr=new String[]{args[position]};
		if((position+1)<= args.length-1 && Tools.str2int(args[position+1])==2){
			chatBoard.isTopPos=true;
		}
		if((position+5)<= args.length-1){
			eventManager.areaShow = new int[4];
			eventManager.areaShow[0] = Tools.str2int(args[position+2]);
			eventManager.areaShow[1] = Tools.str2int(args[position+3]);
			eventManager.areaShow[2] = Tools.str2int(args[position+4]);
			eventManager.areaShow[3] = Tools.str2int(args[position+5]);
		}else{
			eventManager.areaShow = null;
		}
		chatBoard.msgPoint=0;
		chatBoard.init();
		chatBoard.visible=true;
	}
	
	/**
	 * Each argument from position on becomes one chat page. The speaker comes from the current
	 * event object and is stopped and turned before the board opens.
	 */
	public void doChat(String[] args, int position){	
		if(chatBoard==null){
			chatBoard=new Chat();
		}
		Vector vc=new Vector();
		String[] chatArr=null;
		for(int i=position;i<args.length;i++){
			vc.addElement(args[i]);
		}
		if(vc.size()>0){
			chatArr=new String[vc.size()];
			vc.copyInto(chatArr);
		}
		chatBoard.chatSprite = eventManager.eventObj.chatSprite;
		chatBoard.chatArr=chatArr;
		chatBoard.msgPoint=0;
		stopChatSprite();
		chatBoard.init();
		chatBoard.visible=true;
		inChating=true;
	}
	/**
	 * Closes and drops the board and clears both chat flags, so checkSpriteArea has to find a
	 * speaker again.
	 */
	public void closeChat(){
		if(chatBoard!=null){
			chatBoard.close();
			chatBoard=null;
		}
		chatSprite = null;
		inChatArea=false;
		inChating=false;
	}
	
	/**
	 * Stops the speaker's walk and marks it as in an event. For sprite types up to 2, it turns the
	 * speaker toward the lead along the larger offset: lead at (100, 50) and speaker at (100, 100)
	 * give off_y = -50, so direction 1, as with key UP. The turn happens only when that act and
	 * its +4 act both have frames, and the old facing is saved only once.
	 */
	public void stopChatSprite(){
		if(eventManager.eventObj!=null && eventManager.eventObj.chatSprite!=null){
			eventManager.eventObj.chatSprite.stopAutoMove();
			eventManager.eventObj.chatSprite.inEvent=true;
			if(eventManager.eventObj.chatSprite.spriteType<=2){
				boolean isChangeDir=false;
				int off_y=GameData.teamRoles[GameData.firstRoleIndex].yPosition-eventManager.eventObj.chatSprite.yPosition;
				int off_x=GameData.teamRoles[GameData.firstRoleIndex].xPosition-eventManager.eventObj.chatSprite.xPosition;
				byte dir=0;
				if(Math.abs(off_y)>Math.abs(off_x)){
					if(off_y<0){
						dir=1;
					}else{
						dir=0;
					}
				}else{
					if(off_x<0){
						dir=2;
					}else{
						dir=3;
					}
				}
				if(eventManager.eventObj.chatSprite.ani!=null && eventManager.eventObj.chatSprite.ani.getFrameLength(dir)!=0 && eventManager.eventObj.chatSprite.ani.getFrameLength(dir+4)!=0){
					isChangeDir=true;
				}
				if(isChangeDir){
					if(eventManager.eventObj.chatSprite.prevDirect<0){
						eventManager.eventObj.chatSprite.prevDirect=eventManager.eventObj.chatSprite.currentDirect;
					}
					eventManager.eventObj.chatSprite.changeDirect(dir);
				}
			}
		}
	}
	
	/**
	 * Runs each frame while doExecBattle is set. A random encounter, with the scene kept in
	 * memory, plays /sys/yudi.av at the lead up to its last frame. Otherwise the screen flashes
	 * white. Then the scene is unloaded if configured, music stops, and the Battle is built and
	 * started.
	 */
	private void enterBattle(){
		if(doExecBattle){
			boolean doBattle=false;
			SceneCanvas.self.pressedKey=null;
			if(!Config.unloadBeforeBattle && battleEnemys==null){
				if(battleAni==null){
					battleAni=new Animate();
					battleAni.readFile("/sys/yudi.av", "/sys/pics", 0);
					battleAni.setPosition(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition);
				}else{
					battleAni.nextFrame(true);
					if (battleAni.getFrame()==battleAni.getFrameLength()-1) {
						doBattle=true;
					}
				}
			}else{
				// battleCounter starts at 5, so the flash lasts five frames, alternating white and
				// scene.
				fullwhite=fullwhite?false:true;
				battleCounter--;
				if(battleCounter<=0){
					doBattle=true;
				}
			}
			if(doBattle){
				doExecBattle=false;
				fullwhite=false;
				battleAni=null;
				sms=null;
				battle=null;
				clearRes();
				Main.self.stopMusic();
				if(Config.moreSleep){
					try {
						System.gc();
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				battle=new Battle();
				battle.enemyIds=battleEnemys;
				battle.roles=GameData.getBattleTeam();
				if(battleEnemys!=null){
					battle.bossBattle=true;
				}
				gameState=GAME_BATTLE;
				battle.start();
				inBattleLoading=false;
			}
		}
	}
	
	/**
	 * Script arguments from position on are enemy ids: args [x, 12, 13] with position 1 give {12,
	 * 13}.
	 */
	public void doBattle(String[] args, int position){	
		short[] enemyIds=new short[args.length-position];
		for(byte i=0;i<enemyIds.length;i++){
			enemyIds[i]=Tools.str2short(args[i+position]);
		}
		gotoBattle(enemyIds);
	}
	
	public void gotoBattle(){
		gotoBattle(null);
	}
	/**
	 * Only sets flags; enterBattle does the work on the following frames.
	 */
	private void gotoBattle(short[] enemys){
		inBattleLoading=true;
		battleEnemys=enemys;
		battleCounter=5;
		doExecBattle=true;
	}

	public void endBattle(){
		SceneCanvas.self.pressedKey=null;
		// A lost battle clears the lead's flying, block-crossing and event-crossing states.
		if(eventManager.battleResult==-1){		//失败
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			inTaroma = false;
			inSky = false;
		}
		// Story and must-lose battles end with battle roles refilled: status index 3 is set to the
		// HP maximum and index 5 to the MP maximum.
		if(eventManager.storyBattle || eventManager.mustLose){
			for(byte i=0;i<GameData.teamRoles.length;i++){
				if(GameData.teamRoles[i].battleRole){
					GameData.teamRoles[i].statusData[3]=GameData.teamRoles[i].getShowTotalHPMax();
					GameData.teamRoles[i].statusData[5]=GameData.teamRoles[i].getShowTotalMPMax();
				}
			}
			eventManager.storyBattle=false;
			eventManager.mustLose=false;
		}
		// Every battle role is then brought back into range: HP of 0 or less becomes 20, and HP or
		// MP above the maximum is cut down to it.
		for(byte i=0;i<GameData.teamRoles.length;i++){
			if(GameData.teamRoles[i].battleRole){
				if(GameData.teamRoles[i].statusData[3]<=0){
					GameData.teamRoles[i].statusData[3]=20;
				}else if(GameData.teamRoles[i].statusData[3]>GameData.teamRoles[i].getShowTotalHPMax()){
					GameData.teamRoles[i].statusData[3]=GameData.teamRoles[i].getShowTotalHPMax();
				}
				if(GameData.teamRoles[i].statusData[5]>GameData.teamRoles[i].getShowTotalMPMax()){
					GameData.teamRoles[i].statusData[5]=GameData.teamRoles[i].getShowTotalMPMax();
				}
				if(!isShowOtherRole && GameData.teamRoles[i].spriteType != 1){
					GameData.teamRoles[i].visible = false;
				}
			}
		}
		Main.self.stopMusic();
		// The battle is closed and dropped before returnScene, which may reload the whole scene.
		battle.close();
		battle=null;
		returnScene();
	}
	
	/**
	 * Replaces each occurrence of from in source with to, scanning from left to right:
	 * replace("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static String replace(String source, String from, String to) {
	      int index = 0;
	      String source2 = source;
	      while (true) {
	        index = source2.indexOf(from, index);
	        if (index == -1) {
	          return source2;
	        }
	        int fromLength = from.length();
	        source2 = source2.substring(0, index) + to
	            + source2.substring(index + fromLength, source2.length());
	        // continue after the inserted text so it is not scanned again
	        index += to.length();
	    }
	}
	
	/**
	 * Records the boss as killed so it is not placed again, then removes it according to
	 * flashType. Type 2 plays /sys/disappear.av at its spot and resumes once paint finishes it.
	 * Type 1 hands it to an EcEffect, and type 3 resumes at once. A boss not in the scene resumes
	 * the script immediately.
	 */
	public void bossFlash(short bossId,int flashType){
		if(!Tools.intArrContain(GameData.killedBossRoleId, bossId)){
			GameData.killedBossRoleId=Tools.addToShortArr(GameData.killedBossRoleId, bossId);
		}
		MySprite boss=getSprite(bossId);
		if(boss!=null){
			if(flashType==2){
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
				String filename="/sys/disappear.av";
				loadAni=new Animate();
				loadAni.readFile(filename, "/sys/pics", 0);
				loadAni.setPosition(boss.xPosition, boss.yPosition);
			}else if(flashType==1){
				eceBoss=new EcEffect(boss, false);
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
			}else if(flashType==3){
				spriteLayer.removeSprite(boss);
				spriteLayer.sortSprite();
				spriteLayer.clearDeleted();
				eventManager.nextScript(0, 9);
			}
		}else{
			eventManager.nextScript(0, 9);
		}
	}
	
	/**
	 * Removes the id from the killed list so that later loads place the role again, then resumes
	 * the script.
	 */
	public void reliveRoleId(int roleId){
		
		GameData.killedBossRoleId=Tools.removeNumberFromShortArr(GameData.killedBossRoleId, roleId);
		eventManager.nextScript(0, 10);
	}
	
	/**
	 * NPCs of type 2 that are not in the team, and scene enemies of type 3, start walking on their
	 * own.
	 */
	public void startAllNpcAutoWalk(){
		for(int i=0;spriteLayer!=null && spriteLayer.sprites!=null && i<spriteLayer.sprites.length;i++){
			if(spriteLayer.sprites[i]!=null && spriteLayer.sprites[i].layerType==1){
				byte spriteType=((MySprite)spriteLayer.sprites[i]).spriteType;
				if(spriteType==2){
					if(!Tools.intArrContain(GameData.teamIds, ((MySprite)spriteLayer.sprites[i]).id)){
						((MySprite)spriteLayer.sprites[i]).startAutoMove();
					}
				}else if(spriteType==3){
					((MySprite)spriteLayer.sprites[i]).startAutoMove();
				}
			}
		}
	}
	
	private void stopAllNpcAutoWalk(){
		for(int i=0;spriteLayer!=null && spriteLayer.sprites!=null && i<spriteLayer.sprites.length;i++){
			if(spriteLayer.sprites[i]!=null && spriteLayer.sprites[i].layerType==1){
				if(((MySprite)spriteLayer.sprites[i]).spriteType==2){
					((MySprite)spriteLayer.sprites[i]).stopAutoMove();
				}else if(((MySprite)spriteLayer.sprites[i]).spriteType==3){
					((MySprite)spriteLayer.sprites[i]).stopAutoMove();
				}
			}
		}
	}
	
	/**
	 * When unloadBeforeBattle is set, clearRes unloads the scene first.
	 */
	public void enterUpEQUIP(String actStr){
		clearRes();
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		upequip=new UpEquip();
		upequip.init();
		
		gameState=GAME_UP_EQUIP;
	}
	/**
	 * actStr picks one of four trade types by exact label; any other label leaves the shop's own
	 * default. A non-empty name replaces the title.
	 */
	public void enterShop(String actStr,int shopNum,String name,byte fromState){
		clearRes();
		if(Config.moreSleep){
			try {
				System.gc();
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		shop=new Shop();
		shop.shopNum=(byte)shopNum;
		if(actStr.equals("买道具")){
			shop.tradeType=Shop.TRADE_BUYITEM;
			shop.title="买道具";
		}else if(actStr.equals("卖道具")){
			shop.tradeType=Shop.TRADE_SELLITEM;
			shop.title="卖道具";
		}else if(actStr.equals("买装备")){
			shop.tradeType=Shop.TRADE_BUYEQUIP;
			shop.title="买装备";
		}else if(actStr.equals("卖装备")){
			shop.tradeType=Shop.TRADE_SELLEQUIP;
			shop.title="卖装备";
		}
		if(name!=null && !name.equals("")){
			shop.title=name;
		}
		shop.fromState=fromState;
		shop.init();
		gameState=GAME_SHOP;
	}
	
	/**
	 * Reads ending endingNum from story.txt. The text is wrapped to the screen width minus 30 and
	 * starts 5 pixels below the screen, so it scrolls in from the bottom.
	 */
	public void loadGameWinRes(){
		String file=Tools.readUTFFile("/data/story.txt");
		endingContent=Tools.getSubString(file, "end"+endingNum+"Story:", "end"+endingNum+"StoryEnd");
		String backpath=Tools.getStrProperty(file, "end"+endingNum+"Back");
		if(backpath!=null && !backpath.equals("")){
			endingBack=Pool.getImageFromPool(backpath, 0);
		}
		endingStrX=15;
		endingContentArr=Tools.splitStr(endingContent, "\r\n", SceneCanvas.self.width-endingStrX*2);
		endingContent=null;
		endingStrY=SceneCanvas.self.height+5;
	}
	
	String[] endingContentArr;
	int endingStrX;
	int endingStrY;
	/**
	 * Draws the ending image or animation at the top (at y_teXieImg while isTeXie is set), then
	 * clips the text to the area below it. The text rises by storySpeed each frame until its
	 * bottom passes wordY - 5; then storyEnd is set and the continue prompt shows.
	 */
	private void drawGameEnd(Graphics g){
		int wordY = 0;
		int wordH = SceneCanvas.self.height;
		int y_img = 0;
		if(isTeXie){
			y_img=y_teXieImg;
		}
		if(endingBack!=null){
			g.drawImage(endingBack, SceneCanvas.self.width/2, y_img, Graphics.HCENTER|Graphics.TOP);
			wordY = y_img+endingBack.getHeight()+5;
			wordH = SceneCanvas.self.height-wordY-5;
		}else if(teXieAni!=null){
			teXieAni.setPosition(SceneCanvas.self.width/2, y_img);
			teXieAni.paint(g);
			if(SceneCanvas.self.threadStep % 2 == 0){
				teXieAni.nextFrame(true);
			}
			wordY = y_img+5;
			wordH = SceneCanvas.self.height-wordY-5;
		}
		g.setClip(0, wordY, SceneCanvas.self.width, wordH);
		for(int i=0;endingContentArr!=null&&i<endingContentArr.length;i++){
			g.setColor(0xffffff);
			g.drawString(endingContentArr[i], endingStrX, endingStrY+Tools.FONT_ROW_SPACE*i, Graphics.LEFT|Graphics.BOTTOM);
		}
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if(!storyEnd){
			if(SceneCanvas.self.threadStep % 1 == 0){
				if(endingStrY+Tools.FONT_ROW_SPACE*endingContentArr.length>wordY-5){
					endingStrY-=storySpeed;
				}else{
					storyEnd=true;
					endingContentArr=null;
				}
			}
		}else{
			Tools.drawFontWithShadow(g, "触摸O键继续", SceneCanvas.self.width/2, SceneCanvas.self.height-Tools.FONT_ROW_SPACE, 0xffe951, 0x212121, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	/**
	 * When the chapter is found in chapter.txt, fades in and switches to STATE_CHAPTER; otherwise
	 * the chapter is dropped and state is left as it was.
	 */
	public void loadStartChapter(byte chapterId){
		chapter=new Chapter();
		if(chapter.readFromFile("/data/chapter.txt", chapterId)){
			setFadeEffect((byte)0);
			state=STATE_CHAPTER;
		}else{
			chapter=null;
		}
	}
	/**
	 * Cached scene background and map frame images, loaded from the pool on first use.
	 */
	Image img_back;
	Image img_bgFrame;
	public void initScrollText(String content, int fontCor, int edgeCor, int showType,short[] paintArea) {
	scrollText = new ScrollText();
	scrollText.setFontColor(fontCor, edgeCor);
//	最后一位传null时，默认为全屏显示
//	显示区域（x,y,width,height）
	short[] area;
	// An area of two values gives only the top-left corner, and the size runs to the screen edge
	// less one text row: {10, 20} on a 240x320 screen with 20-pixel rows gives {10, 20, 230, 280}.
	if(paintArea!=null){
		if(paintArea.length>2){
			area = paintArea;
		}else{
			area = new short[]{paintArea[0],paintArea[1],(short)(SceneCanvas.self.getWidth()-paintArea[0]),(short)(SceneCanvas.self.getHeight()-paintArea[1]-Tools.FONT_ROW_SPACE)};
		}
	}else{
		area = new short[]{5, 5, (short) (SceneCanvas.self.getWidth() - 10), (short) (SceneCanvas.self.getHeight() - 5-Tools.FONT_ROW_SPACE)};
	}
	scrollText.init(content, showType, area[0],area[1],area[2],area[3]);
	isShowChapter = true;
	}
	/**
	 * Shows "continue" once the text has ended and "skip" before that; keyPressed accepts the same
	 * two cases.
	 */
	private void drawScrollText(Graphics g) {
		if(isBlack){
			Battle.drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		if (scrollText!=null) {
			scrollText.paint(g);
			if(scrollText!=null&&scrollText.isEnd()){
				Tools.drawFontWithShadow(g, "触摸O键继续", SceneCanvas.self.getWidth()/2, SceneCanvas.self.getHeight()-2, 0xff4d00, 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
			}else{
				// On these model codes, the skip label goes bottom-left; otherwise it goes
				// bottom-right, with a touch area on touch screens.
				if(Config.model.equals("E2") || Config.model.equals("E398") ||Config.model.equals("L7") ||Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){
					Tools.drawFontWithShadow(g, "跳过", 2, SceneCanvas.self.getHeight()-2, 0xff4d00, 0xffffff, Graphics.LEFT | Graphics.BOTTOM);
				}else{
					Tools.drawFontWithShadow(g, "跳过", SceneCanvas.self.getWidth()-2, SceneCanvas.self.getHeight()-2, 0xff4d00, 0xffffff, Graphics.RIGHT | Graphics.BOTTOM);
					if(Config.touchScreen){
						MyTools.touchAreaOfRightSoft = new int[]{SceneCanvas.self.width-Tools.myFont.stringWidth("跳过")-2,SceneCanvas.self.height-Tools.FONT_ROW_SPACE,Tools.myFont.stringWidth("跳过")+2,Tools.FONT_ROW_SPACE};
					}
				}
				
			}
		}
	}
	
	/**
	 * Scatters a random number of cloud animations: 0 to 2, or 0 to 4 in scene 1. The first cloud
	 * starts past the right edge of the ground, and the others lie within cloudOffXY of it in
	 * either direction.
	 */
	private void loadOther(){
		byte addType = 3;
		cloudOffXY = 100;
		cloudMaxW = 160;
		cloudMaxH = 50;
		appearPosOff = 160;
		if(GameData.sceneNum == 1){
			addType = 5;
			cloudOffXY = 60;
			cloudMaxW = 80;
			cloudMaxH = 90;
			appearPosOff = 80;
		}
		int cloudCount=Math.abs(SceneCanvas.ran.nextInt())%addType;
		cloudAni=new Animate[cloudCount];
		for(byte i=0;i<cloudCount;i++){
			cloudAni[i]=new Animate();
			if(GameData.sceneNum==1){
				int index = Math.abs(SceneCanvas.ran.nextInt())%2;
				if(index==0){
					cloudAni[i].readFile("/sys/bm17.av", "/sys/pics", 0);
				}else{
					cloudAni[i].readFile("/sys/bm18.av", "/sys/pics", 0);
				}
			}else{
				cloudAni[i].readFile("/sys/yun01.av", "/sys/pics", 0);
			}
			int xpos = 0;
			int ypos = 0;
			if(i==0){
				xpos=groundWidth+Math.abs(SceneCanvas.ran.nextInt())%appearPosOff;
				ypos=Math.abs(SceneCanvas.ran.nextInt())%groundHeight;
			}else{
				xpos=cloudAni[0].xPosition+SceneCanvas.ran.nextInt()%cloudOffXY;
				ypos=cloudAni[0].yPosition+SceneCanvas.ran.nextInt()%cloudOffXY;
			}
			cloudAni[i].setPosition(xpos, ypos);
		}
	}
	/**
	 * Picks a random fade type below FadeEffect.COUNT. 0 fades in and 1 fades out; other values,
	 * or a missing fade object, do nothing.
	 */
	public void setFadeEffect(byte fadeType){
		if(fadeeffect!=null){
			int type=Math.abs(SceneCanvas.ran.nextInt())%FadeEffect.COUNT;
			if(fadeType==0){
				fadeeffect.setType(type);
				fadeeffect.setFadeIn();
			}else if(fadeType==1){
				fadeeffect.setType(type);
				fadeeffect.setFadeOut();
			}
		}
	}
	/**
	 * In free-scroll map view, draws the scene's come-and-go notes in world space and a centred
	 * label whose outline colour switches every 11 frames.
	 */
	private void drawComeAndGoNote(Graphics g){
		if(Config.freeScroll){
			if(eventManager!=null){
				g.translate(offSenceX, offSenceY);
				g.translate(-windowX, -windowY);
				eventManager.paintComeAndGoNote(g);
				g.translate(windowX, windowY);
				g.translate(-offSenceX, -offSenceY);
			}
			int outColor;
			if(colorIndex==0){
				outColor=0xf9963e;
			}else{
				outColor=0x000000;
			}
			// colorTimeCount counts 0 to 10 and then flips colorIndex, so each outline colour
			// lasts 11 frames.
			if(colorTimeCount<10){
				colorTimeCount++;
			}else{
				colorTimeCount=0;
				colorIndex++;
				if(colorIndex>=2){
					colorIndex=0;
				}
			}
			Tools.drawFontWithShadow(g, "查看地图中", SceneCanvas.self.width/2, SceneCanvas.self.height/2-MyTools.FONT_ROW_SPACE/2-2, 0xb51707, outColor, Graphics.HCENTER|Graphics.TOP);
		}
	}
	private int colorIndex;
	private int colorTimeCount;
	/**
	 * Draws two soft-key images in the bottom corners and sets the left and right touch areas to
	 * their bounds.
	 */
	private void drawSmsAni(Graphics g) {
		if(sms==null){
			sms=Pool.getImageFromPool("/sys/shop.png", 0);
			menu=Pool.getImageFromPool("/sys/menu.png", 0);
		}
		if(sms!=null){
			g.drawImage(sms, SceneCanvas.self.width-sms.getWidth(), SceneCanvas.self.height-sms.getHeight(), 0);
			g.drawImage(menu, 0, SceneCanvas.self.height-menu.getHeight(), 0);
			int[] area=new int[4];
			area[1]=SceneCanvas.self.height-menu.getHeight();
			area[2]=menu.getWidth();
			area[3]=menu.getHeight();
			MyTools.touchAreaOfLeftSoft=area;
			MyTools.touchAreaOfRightSoft=new int[]{SceneCanvas.self.width-sms.getWidth(),SceneCanvas.self.height-sms.getHeight(),sms.getWidth(),sms.getHeight()};
		}
	}
	
	/**
	 * Finds a lead or NPC (sprite types 1 and 2) by id, first among ground sprites and then among
	 * flying ones. When several match in one list, the last match wins. Returns null when none
	 * match.
	 */
	public MySprite getSprite(short spriteId){
		MySprite sp=null;
		for(short i=0;spriteLayer!=null && spriteLayer.sprites!=null && i<spriteLayer.sprites.length;i++){
			if(spriteLayer.sprites[i]!=null && spriteLayer.sprites[i].layerType==1 && (((MySprite)spriteLayer.sprites[i]).spriteType==1 || ((MySprite)spriteLayer.sprites[i]).spriteType==2) && ((MySprite)spriteLayer.sprites[i]).id==spriteId){
				sp=((MySprite)spriteLayer.sprites[i]);
			}
		}
		if(sp==null){
			for(short i=0;spriteLayer!=null && spriteLayer.flySprites!=null && i<spriteLayer.flySprites.length;i++){
				if(spriteLayer.flySprites[i]!=null && spriteLayer.flySprites[i].layerType==1 && (((MySprite)spriteLayer.flySprites[i]).spriteType==1 || ((MySprite)spriteLayer.flySprites[i]).spriteType==2) && ((MySprite)spriteLayer.flySprites[i]).id==spriteId){
					sp=((MySprite)spriteLayer.flySprites[i]);
				}
			}
		}
		return sp;
	}
	
	/**
	 * Returns the first team role of sprite type 1, or null.
	 */
	public MySprite getMainRole(){
		MySprite mainRole=null;
		for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
			if(GameData.teamRoles[i].spriteType==1){
				mainRole=GameData.teamRoles[i];
				break;
			}
		}
		return mainRole;
	}
	
	public MySprite getTeamMemberRole(short roleId){
		MySprite mainRole=null;
		for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
			if(GameData.teamRoles[i].id==roleId){
				mainRole=GameData.teamRoles[i];
				break;
			}
		}
		return mainRole;
	}
	
	/**
	 * Renders the scene into an off-screen image of the given size around the lead and returns its
	 * pixels row by row. Drawing is shifted by the lead's screen position, so the lead's point
	 * lands at the bottom centre, or 100 pixels from the top when flying. Each pixel is copied to
	 * index y * areaWidth + x.
	 */
	public int[] getFirstRoleArea(int areaWidth,int areaHeight, int bgClolor){
		int[] area = new int[areaWidth*areaHeight];
		Image i = Image.createImage(areaWidth, areaHeight);
		Graphics g = i.getGraphics();
		g.setColor(bgClolor);
		g.fillRect(0, 0, areaWidth, areaHeight);
		short windowX_off = (short) (GameData.teamRoles[GameData.firstRoleIndex].xPosition-windowX-areaWidth/2);
		short windowY_off = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition-windowY-areaHeight);
		if(GameData.teamRoles[GameData.firstRoleIndex].inSky){
			windowY_off = (short) (GameData.teamRoles[GameData.firstRoleIndex].yPosition-windowY-100);
		}
		g.translate(-windowX_off,-windowY_off);
		if(map!=null){
			map.paintBackLayers(g, 0, 0);
		}
		if(spriteLayer!=null){
			spriteLayer.paint(g, 0, 0);
		}
		if(map!=null){
			map.paintFrontLayers(g, 0, 0);
		}
		if(spriteLayer!=null){
			spriteLayer.paintFlyLayer(g, 0, 0);
		}
		g.translate(windowX_off,windowY_off);
		for(int y=0;y<areaHeight;y++){
			for(int x=0;x<areaWidth;x++){
				i.getRGB(area, areaWidth*y+x, areaWidth, x, y, 1, 1);
			}
		}
		return area;
	}
	
	/**
	 * Particle state shared by drawMovePoint and drawMovePointAv. It lives across calls and scenes
	 * until clearMovePoint resets it.
	 */
	private static short[] xPos;
	private static short[] yPos;
	private static byte[] xSpeed;
	private static byte[] ySpeed;
	private static Image[] point;
	private static Animate[] av_point;
	/**
	 * Horizontal speeds are drawn from ±xMaxSpeed, and vertical speeds from 1 to yMaxSpeed.
	 */
	private static byte xMaxSpeed = 2;
	private static byte yMaxSpeed = 1;
	
	private static byte[] av_xSpeed;
	private static byte[] av_ySpeed;
	
	/**
	 * 绘图点参数说明
	 * g ： Graphics对象
	 * startX,startY ：绘点起始位置
	 * width ：绘点区域宽度
	 * height：绘点区域高度
	 * count：绘制点的个数
	 * type：绘制模式，0、从下往上，1、从上往下绘制
	 * x_speedType: 0、移动速度指定为0，1、随机速度（正负都有可能）2、随机速度只往左 3、随机速度只往右
	 */
	public static void drawMovePointAv(Graphics g,int startX,int startY,int width,int height,int count,int type,int x_speedType){
		// The first call only builds count particles and draws nothing; count is then ignored
		// until clearMovePoint. Later calls draw, animate and move each particle, vertically on
		// every call and sideways on every second frame. A particle that leaves the area is placed
		// again at its entry edge, or, for one-sided drift, half the time at the opposite side
		// edge.
		if(av_point==null){
			av_point=new Animate[count];
			av_xSpeed = new byte[count];
			av_ySpeed = new byte[count];
			for(short i=0;i<av_point.length;i++){
				av_point[i]=new Animate();
				av_point[i].readFile("/movie/titlest01.av", 0);
				// startX + width - |r % width| lies in (startX, startX + width]: with width 100 it
				// is 1 to 100 pixels past startX.
				av_point[i].xPosition=(short) (startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				av_point[i].yPosition=(short) (startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				av_point[i].setFrame(Math.abs(SceneCanvas.ran.nextInt()%av_point[i].getFrameLength()));
				if(x_speedType==0){
					av_xSpeed[i]=0;
				}else if(x_speedType==1){
					av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if(x_speedType==2){
					av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed,-1);
				}else if(x_speedType==3){
					av_xSpeed[i]=(byte) MyTools.getRandInt(1,xMaxSpeed);
				}
				av_ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
			}
		}else{
			for(short i=0;i<av_point.length;i++){
				av_point[i].paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					av_point[i].nextFrame(true);
				}
				if(type==0){
					av_point[i].yPosition-=av_ySpeed[i];
				}else if(type==1){
					av_point[i].yPosition+=av_ySpeed[i];
				}
				
				if(SceneCanvas.self.threadStep % 2 == 0){
					av_point[i].xPosition+=av_xSpeed[i];
				}
				// Rising particles are replaced after passing the top or either side, at up to 20
				// pixels below the bottom edge.
				if(type==0){
					if(av_point[i].xPosition<startX||av_point[i].xPosition>startX+width||av_point[i].yPosition<startY){
						if(x_speedType==0){
							av_xSpeed[i]=0;
							av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							av_point[i].yPosition=(short) (startY+height);
						}else if(x_speedType==1){
							av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
							av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							av_point[i].yPosition=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==2){
							av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, -1);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								av_point[i].yPosition=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
								av_point[i].xPosition=(short) (startX+width);
								av_point[i].yPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}else if(x_speedType==3){
							av_xSpeed[i]=(byte) MyTools.getRandInt(1, xMaxSpeed);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								av_point[i].yPosition=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
								av_point[i].xPosition=(short) startX;
								av_point[i].yPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}
						av_ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
					}
				}else if(type==1){
					if(av_point[i].xPosition<startX||av_point[i].xPosition>startX+width||av_point[i].yPosition>startY+height){
						if(x_speedType==0){
							av_xSpeed[i]=0;
							av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							av_point[i].yPosition=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==1){
							av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
							av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							av_point[i].yPosition=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==2){
							av_xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, -1);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								av_point[i].yPosition=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
						av_point[i].xPosition=(short) (startX+width);
						av_point[i].yPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
					}else if(x_speedType==3){
							av_xSpeed[i]=(byte) MyTools.getRandInt(1, xMaxSpeed);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								av_point[i].xPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								av_point[i].yPosition=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
								av_point[i].xPosition=(short) startX;
								av_point[i].yPosition=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}
						av_ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
					}
				}
			}
		}
	}
	/*
	 * 参数介绍： startX,startY：起始绘点
	 * width,height : 绘制宽、高
	 * count ： 绘制点的个数
	 * type	：绘制方式	0、从下到上		1、从上到下
	 * type0
	 * x_speedType ： x轴速度
	 * 0，静止状态	1、随机方向（左、右）
	 * 2、只往左	3、只往右
	 * 
	 * type1
	 * x_speedType ： x轴速度
	 * 0，静止状态	1、随机方向（左、右）
	 * 2、只往左	3、只往右
	 */
	public static void drawMovePoint(Graphics g,int startX,int startY,int width,int height,int count,int type,int x_speedType){
		// Same motion rules as drawMovePointAv, but every particle draws the same still image from
		// the pool.
		if(point==null){
			point=new Image[count];
			xSpeed = new byte[count];
			ySpeed = new byte[count];
			xPos = new short[count];
			yPos = new short[count];
			for(short i=0;i<point.length;i++){
				point[i]=Pool.getImageFromPool("/movie/titlest02.png", 0);
				xPos[i]=(short) (startX+width-Math.abs(SceneCanvas.ran.nextInt()%width));
				yPos[i]=(short) (startY+height-Math.abs(SceneCanvas.ran.nextInt()%height));
				if(x_speedType==0){
					xSpeed[i]=0;
				}else if(x_speedType==1){
					xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
				}else if(x_speedType==2){
					xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed,-1);
				}else if(x_speedType==3){
					xSpeed[i]=(byte) MyTools.getRandInt(1,xMaxSpeed);
				}
				ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
			}
		}else{
			for(short i=0;i<point.length;i++){
				g.drawImage(point[i], xPos[i], yPos[i], Graphics.TOP|Graphics.LEFT);
				if(type==0){
					yPos[i] -= ySpeed[i];
				}else if(type==1){
					yPos[i] += ySpeed[i];
				}
				if(SceneCanvas.self.threadStep % 2 == 0){
					xPos[i]+=xSpeed[i];
				}
				if(type==0){
					if(xPos[i]<startX||xPos[i]>startX+width||yPos[i]<startY){
						if(x_speedType==0){
							xSpeed[i]=0;
							xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							yPos[i]=(short) (startY+height);
						}else if(x_speedType==1){
							xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
							xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							yPos[i]=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==2){
							xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, -1);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								yPos[i]=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
								xPos[i]=(short) (startX+width);
								yPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}else if(x_speedType==3){
							xSpeed[i]=(byte) MyTools.getRandInt(1, xMaxSpeed);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								yPos[i]=(short) (startY+height+Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
								xPos[i]=(short) startX;
								yPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}
						ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
					}
				}else if(type==1){
					if(xPos[i]<startX||xPos[i]>startX+width||yPos[i]>startY+height){
						if(x_speedType==0){
							xSpeed[i]=0;
							xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							yPos[i]=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==1){
							xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, xMaxSpeed);
							xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
							yPos[i]=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
						}else if(x_speedType==2){
							xSpeed[i]=(byte) MyTools.getRandInt(-xMaxSpeed, -1);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								yPos[i]=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
						xPos[i]=(short) (startX+width);
						yPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
					}else if(x_speedType==3){
							xSpeed[i]=(byte) MyTools.getRandInt(1, xMaxSpeed);
							if(Math.abs(SceneCanvas.ran.nextInt()%100)<50){
								xPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%width)+startX);
								yPos[i]=(short) (startY-Math.abs(SceneCanvas.ran.nextInt()%20));
							}else{
						xPos[i]=(short) startX;
						yPos[i]=(short) (Math.abs(SceneCanvas.ran.nextInt()%height)+startY);
							}
						}
						ySpeed[i]=(byte) MyTools.getRandInt(1,yMaxSpeed);
					}
				}
			}
		}
	}
	
	/**
	 * Drops all particle arrays, so the next draw call builds new particles with its own count and
	 * area.
	 */
	public static void clearMovePoint(){
		point=null;
		av_ySpeed = null;
		av_xSpeed = null;
		ySpeed = null;
		xSpeed = null;
		yPos = null;
		xPos = null;
		av_point = null;
	}
	
	/**
	 * Flying is allowed everywhere when there is no allowFly table. Scenes missing from the table
	 * never allow it; otherwise a flag of 1 allows it.
	 */
	public boolean checkStartFly(){
		if(GameData.allowFly!=null){
			short sceneIndex = GameData.getSceneNumberIndex(GameData.sceneNum);
			if(sceneIndex<0){
				return false;
			}
			if(GameData.allowFly[sceneIndex]==1){
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * True when checkBoxCollision reports no collision for the lead's block 1, meaning the lead
	 * may land there.
	 */
	public boolean checkEndFly(){
		if(!GameData.teamRoles[GameData.firstRoleIndex].checkBoxCollision(GameData.teamRoles[GameData.firstRoleIndex].getBlock(1),null)){
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the payment board; the board is made once and reused, and its fields are set before
	 * getBuyInfotext builds the text.
	 */
	public void externalSms(int smstype,String smsInfo,int needMoney,int giveMoney,byte fromState,byte buyType){
		if(smsPan==null){
			smsPan=new SmsPan();
		}
		gameState=GAME_SMSBOARD;
		smsPan.type=(byte)smstype;
		smsPan.fromState=fromState;
		smsPan.buyType=buyType;
		smsPan.needMoney=needMoney;
		smsPan.giveMoney=giveMoney;
		smsPan.external=smsInfo;
		smsPan.getBuyInfotext(smsPan.type);
	}
	
	/**
	 * While flying, a transformation plays to its last frame, then switches body and resumes the
	 * script; otherwise the flying idle act is currentDirect % 4 + 4. On foot, roles with at most
	 * four acts rest on frame 0, and the others switch walk directions 0 to 3 to standing acts 4
	 * to 7 and animate every frameStep frames.
	 */
	private void teamStand(){
		if(inTaroma){
			if(isChangeFlying){
				if(GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame()<GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength()-1){
					if(SceneCanvas.self.threadStep % 2 == 0){
						GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
					}
				}else{
					GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(0);
					isChangeFlying=false;
					SceneCanvas.self.game.eventManager.nextScript(0, 109);
				}
			}else if(isChangePeopleing){
				if(GameData.teamRoles[GameData.firstRoleIndex].ani.getFrame()<GameData.teamRoles[GameData.firstRoleIndex].ani.getFrameLength()-1){
					if(SceneCanvas.self.threadStep % 2 == 0){
						GameData.teamRoles[GameData.firstRoleIndex].ani.nextFrame(false);
					}
				}else{
					GameData.teamRoles[GameData.firstRoleIndex].endFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition,GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
					GameData.teamRoles[GameData.firstRoleIndex].changeDirect(0);
					isChangePeopleing=false;
					SceneCanvas.self.game.eventManager.nextScript(0, 110);
				}
			}else if(SceneCanvas.self.threadStep % GameData.frameStep==0){
				GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4+4);
				GameData.teamRoles[GameData.firstRoleIndex].nextFrame(true);
			}
		}else{
			for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
				if(GameData.teamRoles[i].ani.getActLength()<=4){
					GameData.teamRoles[i].setFrame(0);
				}else{
					if(GameData.teamRoles[i].currentDirect==0){
						GameData.teamRoles[i].changeDirect(4);
					}else if(GameData.teamRoles[i].currentDirect==1){
						GameData.teamRoles[i].changeDirect(5);
					}else if(GameData.teamRoles[i].currentDirect==2){
						GameData.teamRoles[i].changeDirect(6);
					}else if(GameData.teamRoles[i].currentDirect==3){
						GameData.teamRoles[i].changeDirect(7);
					}
					if(SceneCanvas.self.threadStep % GameData.frameStep==0){
						GameData.teamRoles[i].nextFrame(true);
					}
				}
			}
		}
	}
	
	/**
	 * Sets the task-sign animation of the NPC named in Task.types[index][1] to the state of that
	 * task, or 0 when the task is not held. Nothing happens when the NPC is not in the scene.
	 */
	public void updataTaskSign(int taskNum){
		Task.readInitData();
		short index = Task.getTaskNumberIndex(taskNum);
		if(index>=0){
			if(Task.types!=null && Task.types[index]!=null && Task.types[index].length>=2){
				short roleId = Task.types[index][1];
				if(roleId>0){
					MySprite role = getSprite(roleId);
					if(role!=null){
						byte state = 0;
						short isTaskIndex = Task.isHaveTask(GameData.tasks, taskNum);
						if(isTaskIndex >= 0){
							state = GameData.tasks[isTaskIndex].state;
						}
						Animate taskSignAni = role.taskSignAni;
						if(role.taskSignAni!=null){
							role.taskSignAni.setAct(state);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Teleport sequence. The disappear animation ends by aiming the camera at loadSpriteData[1],
	 * [2] and creating the appear animation. locateWindow starts that animation when the camera
	 * arrives, and its last frame places the sprite. With no animation, the camera is just aimed
	 * at the target.
	 */
	private void drawTeleport(Graphics g) {
		if(teleport && allowAppear){
			if(disappearIng && disappearAni!=null){
				disappearAni.paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					if(disappearAni.getFrame()<disappearAni.getFrameLength()-1){
						disappearAni.nextFrame(false);
					}else{
						disappearIng=false;
						disappearAni=null;
						if(loadSpriteData!=null){
							customFocusX=loadSpriteData[1];
							customFocusY=loadSpriteData[2];	
							customFocusType=0;
							customFocusComplete=false;
							customFocus=true;
							appearAni = new Animate();
							appearAni.readFile("/sys/appear.av", "/sys/pics", 0);
							appearAni.setPosition(loadSpriteData[1], loadSpriteData[2]);
							appearAni.setFrame(0);
						}
					}
				}
			}else if(appearIng && appearAni!=null){
				appearAni.paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					if(appearAni.getFrame()<appearAni.getFrameLength()-1){
						appearAni.nextFrame(false);
					}else{
						appearIng=false;
						appearAni=null;
						if(loadSpriteData!=null){
							eventManager.appearSpriteOfTeleport(loadSpriteData[0], loadSpriteData[1], loadSpriteData[2],loadSpriteData[3],loadSpriteData[5]);
							loadSpriteData=null;
						}
					}
				}
			}else{
				if(loadSpriteData!=null){
					customFocusX=loadSpriteData[1];
					customFocusY=loadSpriteData[2];
				}
				customFocusType=0;
				customFocusComplete=false;
				customFocus=true;
			}
		}
	}
	/**
	 * Each effect steps on even frames and replays while its play count is above 1. When it ends,
	 * it is removed and the script resumes. Both arrays are dropped once no entry is left.
	 */
	private void drawMapEffect(Graphics g){
		boolean isHaveMapArr=false;
		for(byte i=0;mapAniArr!=null&&i<mapAniArr.length;i++){
			if(mapAniArr[i]!=null){
				mapAniArr[i].paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					if(mapAniArr[i].getFrame()<mapAniArr[i].getFrameLength()-1){
						mapAniArr[i].nextFrame(false);
					}else{
						if(mapAniPlayCountArr[i]>1){
							mapAniPlayCountArr[i]--;
							mapAniArr[i].setFrame(0);
						}else{
							mapAniArr[i].visible=false;
							mapAniArr[i]=null;
							eventManager.nextScript(2, 3);
						}
					}
				}
				isHaveMapArr=true;
			}
		}
		if(mapAniArr!=null && !isHaveMapArr){
			mapAniPlayCountArr=null;
			mapAniArr=null;
		}
	}
	
	/**
	 * Draws five buttons in a centred row at y 10, spaced by the wider of a button cell and the
	 * shop icon plus 10. With a 320-wide screen and a spacing of 50, the row starts at x = (320 -
	 * 250) / 2 = 35. The button sheet is cut into 4x2 cells, and the third button uses cell 3 when
	 * flying is possible and paid for, otherwise cell 7.
	 */
	private void drawTouch7And9(Graphics g) {
		if(img_fly==null || img_zeroBottom==null){
			img_fly=Pool.getImageFromPool("/sys/button05.png", 0);
			img_zeroBottom=Pool.getImageFromPool("/sys/0button.png", 0);
		}
		if(img_shopIcon==null){
			img_shopIcon=Pool.getImageFromPool("/sys/shopbutton.png", 0);
		}
		if(img_fly!=null&&img_shopIcon!=null&&img_zeroBottom!=null){
			int w_clip=img_fly.getWidth()/4;
			int h_clip=img_fly.getHeight()/2;
			int space_x = (w_clip>img_shopIcon.getWidth()?w_clip:img_shopIcon.getWidth())+10;
			int h_icon = h_clip>img_shopIcon.getHeight()?h_clip:img_shopIcon.getHeight();
			int width=SceneCanvas.self.width;
			int count_x=5;
			int x=(width-space_x*count_x)/2;
			int y = 10;
			int actID = 0;
			MyTools.drawClipImg(g, img_fly, w_clip, h_clip, actID, x, y, Graphics.TOP|Graphics.LEFT, 0);
			MyTools.touchAreaOfLeftSoft=new int[]{x,y,space_x,h_icon};
			actID = 2;
			MyTools.drawClipImg(g, img_fly, w_clip, h_clip, actID, x+space_x, y, Graphics.TOP|Graphics.LEFT, 0);
			MyTools.touchAreaOf7=new int[]{x+space_x,y,space_x,h_icon};
			if(checkStartFly() && SmsPan.buyFlyTimes>0){
				actID = 3;
				MyTools.drawClipImg(g, img_fly, w_clip, h_clip, actID, x+space_x*2, y, Graphics.TOP|Graphics.LEFT, 0);
			}else{
				actID = 7;
				MyTools.drawClipImg(g, img_fly, w_clip, h_clip, actID, x+space_x*2, y, Graphics.TOP|Graphics.LEFT, 0);
			}
			MyTools.touchAreaOf9=new int[]{x+space_x*2,y,space_x,h_icon};
			g.drawImage(img_zeroBottom, x+space_x*3, y, Graphics.TOP|Graphics.LEFT);
			MyTools.touchAreaOf0=new int[]{x+space_x*3,y,space_x,h_icon};
			g.drawImage(img_shopIcon, x+space_x*4, y, Graphics.TOP|Graphics.LEFT);
			MyTools.touchAreaOfRightSoft=new int[]{x+space_x*4,y,space_x,h_icon};
		}
	}
	/**
	 * Draws the scene name at (10, 10) and, while standing near an NPC, that NPC's name at (10,
	 * 40).
	 */
	private void drawSceneNameEtc(Graphics g) {
		byte off = 10;
		short index = GameData.getSceneNumberIndex(GameData.sceneNum);
		if(index>=0){
			String str = GameData.sceneName[index];
			if(!"".equals(str)){
				Tools.drawFontWithShadow(g, str, off, off, 0xFFF0BF, 0x793F1D, Graphics.LEFT|Graphics.TOP);
			}
		}
		if(inChatArea && chatSprite!=null){
			short roleIndex = GameData.getRoleNumberIndex(chatSprite.id);
			if(roleIndex>=0){
				String str = GameData.roleNames[roleIndex];
				int w = Tools.myFont.stringWidth(str)+20;
				int h = Tools.FONT_ROW_SPACE+off;
				int x = SceneCanvas.self.width-off-w;
				int y = 25+off;
				if(!"".equals(str)){
					Tools.drawFontWithShadow(g, str, off, 40, 0xFAFF50, 0x010101, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}
	
	private Image img_zeroBottom;
	private Image img_shopIcon;
	private Image img_fly;
	/**
	 * Gives the lead the body for its state, sets its position and facing, and stacks the other
	 * roles on it. Flying uses speed 6 and hides the others. Scene 1 uses a fixed body and speed
	 * 3, and other scenes the role's own body and speed 5; both show the others when
	 * isShowOtherRole is set. The body file is read again only when it changes or
	 * unloadBeforeBattle is set.
	 */
	public void changeBody(int xPos,int yPos,int direct){
		String newAvName=null;
		if(inTaroma){
			if(GameData.teamRoles[GameData.firstRoleIndex].inSky){
				newAvName="/av/rolefly01.av";
			}
			String oldAvName=null;
			if(GameData.teamRoles[GameData.firstRoleIndex].ani!=null&&GameData.teamRoles[GameData.firstRoleIndex].ani.av!=null){
				oldAvName = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			}
			GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(newAvName, "/av/pics", 0);
			GameData.teamRoles[GameData.firstRoleIndex].speed=6;
			if(GameData.sceneNum == 1){
				GameData.teamRoles[GameData.firstRoleIndex].speed=6;
			}
			GameData.teamRoles[GameData.firstRoleIndex].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect % 4);
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if(!GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath.equals(oldAvName)){
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			for(byte i=0;i<GameData.teamRoles.length;i++){
				if(i!=GameData.firstRoleIndex){
					GameData.teamRoles[i].visible=false;
				}
			}
		}else{
			String oldAvName=null;
			if(GameData.teamRoles[GameData.firstRoleIndex].ani!=null&&GameData.teamRoles[GameData.firstRoleIndex].ani.av!=null){
				oldAvName = GameData.teamRoles[GameData.firstRoleIndex].ani.av.filepath;
			}
			if(GameData.sceneNum == 1){
				newAvName="/role/jsyf.av";
				GameData.teamRoles[GameData.firstRoleIndex].speed=3;
			}else{
				short index = GameData.getRoleNumberIndex(GameData.teamRoles[GameData.firstRoleIndex].id);
				if(index<0){
					return;
				}
				newAvName = GameData.roleBodys[index];
				if(newAvName!=null && newAvName.indexOf("/")<0){
					newAvName = "/role/"+newAvName;
				}
				GameData.teamRoles[GameData.firstRoleIndex].speed=5;
			}
			if((newAvName!=null&&!newAvName.equals(oldAvName))||Config.unloadBeforeBattle){
				GameData.teamRoles[GameData.firstRoleIndex].ani.readFile(newAvName, "pics", 1);
				GameData.teamRoles[GameData.firstRoleIndex].updateSize();
			}
			GameData.teamRoles[GameData.firstRoleIndex].setFrame(0);
			if(Game.isShowOtherRole){
				for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
					if(i!=GameData.firstRoleIndex){
						GameData.teamRoles[i].visible=true;
					}
				}
			}
		}
		GameData.teamRoles[GameData.firstRoleIndex].setPosition(xPos, yPos);
		GameData.teamRoles[GameData.firstRoleIndex].changeDirect(direct%4);
		GameData.teamRoles[GameData.firstRoleIndex].initFollowCoord();
		GameData.updateTeamPosition();
		for(byte i=0;i<GameData.teamRoles.length;i++){
			if(i!=GameData.firstRoleIndex){
				// Followers start one pixel apart above the lead, facing the same way, and wait to
				// move.
				GameData.teamRoles[i].setPosition(GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition-i);
				GameData.teamRoles[i].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
				GameData.teamRoles[i].isWaitMove=true;
			}
		}
	}
	/**
	 * With unloadBeforeBattle set, map images, buildings and sprites are dropped, and
	 * notLoadPlayPosition makes the next loadScene reload only images.
	 */
	public void clearRes() {
		if(Config.unloadBeforeBattle){
			gameState=GAME_WALK;
			map.clearImages();
			spriteLayer.clearBuildings();
			spriteLayer.clearSprites();
			notLoadPlayPosition=true;
		}
	}
	/**
	 * Sets the new scene and, for pos > 0, the entry point from row pos - 1 of that scene's entry
	 * table. With a fade effect, only a fade-out is begun here; without one, start() loads at
	 * once. Battle and flying flags are cleared either way.
	 */
	public void changeScene(short sceneNum, byte pos){
		GameData.sceneNum=sceneNum;
		if(GameData.teamRoles!=null){
			GameData.teamRoles[GameData.firstRoleIndex].canCrossBlock = false;
			GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent = false;
			GameData.teamRoles[GameData.firstRoleIndex].inSky = false;
		}
		if(pos>0){
			GameData.getSceneChangeLib();
			if(GameData.allSceneConnect!=null){
				int sceneNumIndex = GameData.getChangeSceneNumberIndex(sceneNum);
				if(sceneNumIndex>=0){
					firstRolePosDir = GameData.allScenefirstRolePosDir[sceneNumIndex];
					if(firstRolePosDir!=null){
						GameData.roleScenePosition = firstRolePosDir[pos-1];
					}
				}
			}
		}
		if(fadeeffect!=null){
			setFadeEffect((byte)1);
		}else{
			start();
		}
		doExecBattle=false;
		inBattleLoading=false;
		inTaroma=false;
		inSky=false;
	}

	private void updataBonusTask() {//更新奖励任务
		Task.readInitData();
		for(short i=0;Task.numbers!=null && i<Task.numbers.length;i++){
			if(Task.types!=null && Task.types[i]!=null && Task.types[i][0]==2){
				// The sign is refreshed when the type row has a non-zero third entry, or when the
				// task is not yet finished, and in both cases only if the task can be accepted.
				if(Task.types[i].length>=3 && (Task.types[i].length<3 || Task.types[i][2]!=0) || !Tools.intArrContain(Task.finishedTaskNums, Task.numbers[i])){
					if(Task.isAllowAccept(Task.numbers[i])){
						updataTaskSign(Task.numbers[i]);
					}
				}
			}
		}
	}

	/**
	 * Forgets scene, panel and position state so that the next game starts from a clean load.
	 */
	public void clearData() {
		nextRolePos=-1;
		inSky=false;
		inTaroma=false;
		notLoadPlayPosition=false;
		firstRolePosDir=null;
		lastSceneFilepath=null;
		SystemPan.listPan=null;
		SystemPan.roles=null;
		SystemPan.arrow06 = null;
		SystemPan.arrow03 = null;
		SystemPan.levelup01 = null;
		systemPan=null;
		battle=null;
		smsPan = null;
		gift=null;
		shop=null;
		upequip=null;
		buymoney=null;
		map=null;
		if(SpriteLayer.self!=null){
			SpriteLayer.self.teamRoles=null;
		}
		SpriteLayer.self=null;
		spriteLayer=null;
	}
	
	/**
	 * Formats an amount held in hundredths: 1234 gives "12.34", 1204 gives "12.04", 1230 gives
	 * "12.3", and 1200 gives "12".
	 */
	public static String getMoneyStr(int money){
		String price="";
		int big=money/100;
		int small=money%100/10;
		int smallsmall=money%100%10;
		price+=big;
		if(small>0){
			price+=".";
			price+=small;
			if(smallsmall>0){
				price+=smallsmall;
			}
		}else{
			if(smallsmall>0){
				price+=".0";
				price+=smallsmall;
			}
		}
		return price;
	}
	
	/**
	 * Black bars grow from the top and bottom. Copies of the slowly image cover the bars' inner
	 * edges, with the bottom copies rotated 180 degrees (sprite transform 3). A 240-wide screen
	 * and a 50-wide image need 240 / 50 + 1 = 5 copies.
	 */
	private void drawFillScreenSlowly(Graphics g){
		if(inFillScreenSlowly){
			if(slowly==null){
				slowly = Pool.getImageFromPool("/sys/slowly.png", 0);
			}
			if(slowly!=null){
				int lengh = SceneCanvas.self.getWidth()/slowly.getWidth()+1;
				for(int i=0;i<lengh;i++){
					g.drawImage(slowly, slowly.getWidth()*i, curH_FillScreenSlowly+slowly.getHeight()/2, Graphics.LEFT|Graphics.BOTTOM);
					if(Config.cutImg>0){
						if(slowly_h==null){
							slowly_h = Image.createImage(slowly, 0, 0, slowly.getWidth(), slowly.getHeight(), 3);
						}
						if(slowly_h!=null){
							g.drawImage(slowly_h, slowly.getWidth()*i, SceneCanvas.self.height-curH_FillScreenSlowly-slowly.getHeight()/2, 0);
						}
					}else{
						g.drawRegion(slowly, 0, 0, slowly.getWidth(), slowly.getHeight(), 3, slowly.getWidth()*i, SceneCanvas.self.height-curH_FillScreenSlowly-slowly.getHeight()/2, Graphics.TOP|Graphics.LEFT);
					}
				}
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, curH_FillScreenSlowly-slowly.getHeight()/2);
				g.fillRect(0, SceneCanvas.self.height-curH_FillScreenSlowly+slowly.getHeight()/2, SceneCanvas.self.width, curH_FillScreenSlowly-slowly.getHeight()/2);
			}else{
				g.setColor(0);
				g.fillRect(0, 0, SceneCanvas.self.width, curH_FillScreenSlowly);
				g.fillRect(0, SceneCanvas.self.height-curH_FillScreenSlowly, SceneCanvas.self.width, curH_FillScreenSlowly);
			}
			// Growing stops at the first height not below the maximum: max 60 with speed 8 stops
			// at 64. The script resumes both when opening finishes and when closing finishes.
			if(isStartFillScreenSlowly){
				if(curH_FillScreenSlowly<maxH_FillScreenSlowly){
					curH_FillScreenSlowly += speed_FillScreenSlowly;
				}else{
					isStartFillScreenSlowly = false;
					eventManager.nextScript(0, 4);
				}
			}else if(isCloseFillScreenSlowly){
				if(curH_FillScreenSlowly>0){
					curH_FillScreenSlowly -= speed_FillScreenSlowly;
				}else{
					isCloseFillScreenSlowly = false;
					inFillScreenSlowly = false;
					eventManager.nextScript(0, 4);
				}
			}
		}
	}

	/**
	 * Finds what the lead can talk to or open, skipping auto-played events, transformations and
	 * event-crossing. An NPC's box is moved 12 pixels toward the side it faces, and a box sprite's
	 * bounds grow by the lead's speed on every side. The first NPC, or unopened box, that overlaps
	 * wins, and team members are never chosen.
	 */
	private void checkSpriteArea(){
		if((eventManager!=null && eventManager.inEventAutoPlay) || isChangePeopleing || isChangeFlying || GameData.teamRoles[GameData.firstRoleIndex]==null || GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent){
			return;
		}
		chatSprite=null;
		treasureBox=null;
		short[] mainIndexPos=GameData.teamRoles[GameData.firstRoleIndex].getChatArea();
		for(short i=0;mainIndexPos!=null&&spriteLayer.sprites!=null&&i<spriteLayer.sprites.length;i++){
			if(spriteLayer.sprites[i]!=null && GameData.teamRoles[GameData.firstRoleIndex]!=spriteLayer.sprites[i]){
				short[] tem=spriteLayer.sprites[i].getBlock(1);
				if(spriteLayer.sprites[i].layerType==1){
					if(((MySprite)spriteLayer.sprites[i]).spriteType==2){	
						if(tem!=null){
							byte off_chatArea=12;
							if(spriteLayer.sprites[i].currentDirect==1||spriteLayer.sprites[i].currentDirect==5){
								tem[1]-=off_chatArea;
							}else if(spriteLayer.sprites[i].currentDirect==0||spriteLayer.sprites[i].currentDirect==4){
								tem[3]+=off_chatArea;
							}else if(spriteLayer.sprites[i].currentDirect==2||spriteLayer.sprites[i].currentDirect==6){
								tem[0]-=off_chatArea;
							}else if(spriteLayer.sprites[i].currentDirect==3||spriteLayer.sprites[i].currentDirect==7){
								tem[2]+=off_chatArea;
							}
							boolean isInterset=Tools.checkBoxInter(mainIndexPos[0],mainIndexPos[1],mainIndexPos[2],mainIndexPos[3],
									tem[0],tem[1],tem[2],tem[3]);
							if(isInterset){
								chatSprite=(MySprite) spriteLayer.sprites[i];
								break;
							}
						}
					}
				}else if(spriteLayer.sprites[i].layerType==12){
					if(tem!=null){
						tem[0]-=GameData.teamRoles[GameData.firstRoleIndex].speed;
						tem[1]-=GameData.teamRoles[GameData.firstRoleIndex].speed;
						tem[2]+=GameData.teamRoles[GameData.firstRoleIndex].speed*2;
						tem[3]+=GameData.teamRoles[GameData.firstRoleIndex].speed*2;
						if(Tools.checkBoxInter(mainIndexPos[0],mainIndexPos[1],mainIndexPos[2],mainIndexPos[3],
								tem[0],tem[1],tem[2],tem[3])){
							if(((Box)spriteLayer.sprites[i]).state==0){
							treasureBox=(Box) spriteLayer.sprites[i];
							break;
							}
						}
					}	
				}
			}
		}
		
		boolean isTeamRole=false;
		for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++){
			if(chatSprite==GameData.teamRoles[i]){
				isTeamRole=true;
			}
		}
		if(isTeamRole){
			chatSprite=null;
		}
		if(chatSprite!=null){
			inChatArea = true;
		}else{
			inChatArea = false;
		}
		if(treasureBox!=null){
			inTreasureBoxArea = true;
		}else{
			inTreasureBoxArea = false;
		}
	}
	/**
	 * Per frame, each ground sprite runs, in priority order, its command walk, its backing up or
	 * its action. NPCs outside the team then walk on their own. Enemies run their AI, or are
	 * removed once dead, except during auto-played events. Sprites set to auto-play either loop or
	 * play their act the number of times in autoPlayData[1].
	 */
	private void doSpriteAction(){
		if(spriteLayer!=null){
			if(Config.allowUseFrameSkip){
				SceneCanvas.self.time=2;
			}
			for(short i=0;spriteLayer.sprites!=null&&i<spriteLayer.sprites.length;i++){
				if(spriteLayer.sprites[i]!=null && spriteLayer.sprites[i].layerType==1){
					if(((MySprite)spriteLayer.sprites[i]).inCommandWalk){	//指定移动
						((MySprite)spriteLayer.sprites[i]).commandWalk();
					}else if(((MySprite)spriteLayer.sprites[i]).inBack){	//后退
						((MySprite)spriteLayer.sprites[i]).commandBack();
					}else if(((MySprite)spriteLayer.sprites[i]).inActPlaying){	//动作播放
						((MySprite)spriteLayer.sprites[i]).actPlay();
					}
					byte spriteType=((MySprite)spriteLayer.sprites[i]).spriteType;
					if(spriteType==2){
						if(!GameData.roleInTeam(spriteLayer.sprites[i])){
							((MySprite)spriteLayer.sprites[i]).autoMove();
						}
					}else if(spriteType==3){
						if(eventManager!=null && !eventManager.inEventAutoPlay){
							if(((MySprite)spriteLayer.sprites[i]).actState==MySprite.ACT_DIE){
								spriteLayer.sprites[i]=null;
							}else{
								((MySprite)spriteLayer.sprites[i]).enemyAI();
							}
						}
					}
					if (SceneCanvas.self.threadStep % SceneCanvas.self.time==0) {
						if(((MySprite)spriteLayer.sprites[i])!=null && ((MySprite)spriteLayer.sprites[i]).type==1){
							if(((MySprite)spriteLayer.sprites[i]).autoPlay && SceneCanvas.self.threadStep % GameData.frameStep==0){
								if(((MySprite)spriteLayer.sprites[i]).autoPlayData[0]==1){
									((MySprite)spriteLayer.sprites[i]).nextFrame(true);
								}else{
									if(((MySprite)spriteLayer.sprites[i]).ani.getFrame()<((MySprite)spriteLayer.sprites[i]).ani.getFrameLength(((MySprite)spriteLayer.sprites[i]).ani.getActID())-1){
										((MySprite)spriteLayer.sprites[i]).ani.nextFrame(false);
									}else{
										if(((MySprite)spriteLayer.sprites[i]).autoPlayData[1]>1){
											((MySprite)spriteLayer.sprites[i]).autoPlayData[1]--;
											((MySprite)spriteLayer.sprites[i]).ani.setFrame(0);
										}
									}
								}
							}
						}
					}
				}
			}
			for(short i=0;spriteLayer.flySprites!=null&&i<spriteLayer.flySprites.length;i++){
				if(spriteLayer.flySprites[i]!=null && spriteLayer.flySprites[i].layerType==1){
					if(((MySprite)spriteLayer.flySprites[i]).inCommandWalk){	//指定移动
						((MySprite)spriteLayer.flySprites[i]).commandWalk();
					}else if(((MySprite)spriteLayer.flySprites[i]).inBack){	//后退
						((MySprite)spriteLayer.flySprites[i]).commandBack();
					}
				}
			}
			if(SceneCanvas.self.threadStep % SceneCanvas.self.time==0){
				spriteLayer.playAnimate();
			}
		}
	}
	/**
	 * Draws a nine-part frame from one image split into a 3x3 grid, numbered 0 to 8 row by row.
	 * Cells 1 and 7 are tiled along the top and bottom, and cells 3 and 5 down the sides, each
	 * within a clip. The corner cells 0, 2, 6 and 8 are drawn last. A 30x30 image gives 10x10
	 * cells.
	 */
	private void drawBG(Graphics g, int x, int y, int w, int h,
			Image img_bg) {
		if(img_bg!=null){
			int w_clip=img_bg.getWidth()/3;
			int h_clip=img_bg.getHeight()/3;
			g.setClip(x+w_clip, y, w-w_clip*2+5, h);
			for(int i=0;i<=w-w_clip*2+5;i+=w_clip){
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x+w_clip+i, y,Graphics.TOP|Graphics.LEFT , 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7, x+w_clip+i, y+h, Graphics.BOTTOM|Graphics.LEFT,0);
			}
			g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			
			g.setClip(x, y+h_clip, w, h-h_clip*2+5);
			for(int j=0;j<=h-h_clip*2+5;j+=h_clip){
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y+h_clip+j,Graphics.TOP|Graphics.LEFT , 0);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x+w, y+h_clip+j,Graphics.TOP|Graphics.RIGHT , 0);
			}
			g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y,Graphics.TOP|Graphics.LEFT , 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x+w, y,Graphics.TOP|Graphics.RIGHT , 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y+h,Graphics.BOTTOM|Graphics.LEFT , 0);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x+w, y+h,Graphics.BOTTOM|Graphics.RIGHT , 0);
		}
	}
}
