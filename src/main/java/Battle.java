/*
 * Runs one turn-based battle between the party in roles and the enemies in enemySprite, from
 * resource loading through the win, lose or treasure-box screens. start() creates a Loading object
 * and loading() calls init(), which places sprites from /data/bpos.txt, picks enemy ids and
 * filters each role's battle skills; the state becomes ST_GAMEING once init() returns true. Each
 * frame, run() fills the sprites' time bars while bState is B_ACTION_TIMING and hands the first
 * full one to the command menu, auto play or the enemy AI; it then advances the step counters and
 * calls paint(). Actions replay frame tables read from role act files and skill files: stop steps
 * trigger getSpecialEffect and atked steps call getDamage with that hit's share of the total.
 * Target indexes below 10 address roles, and 10 or more address enemySprite at the index minus 10.
 */
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	/**
	 * The two load states. start() sets ST_LOADING, and loading() switches to ST_GAMEING only
	 * after init() succeeds; until then paint() draws only the loading screen.
	 */
	static final byte ST_LOADING = 0;
	static final byte ST_GAMEING = 1;
	private byte[] actionSkillNumbers;

	/**
	 * Sub-states of B_PLAYER_COMMAND, held in comState. paint() forwards values 0 to 4 to
	 * drawBattleInfo, which uses this value to draw the ring menu, the skill or item list, or the
	 * target pointers.
	 */
	static final byte CMD_CHOOSING_MENU = 0;
	static final byte CMD_CHOOSING_SKILL_OR_TGCC = 1;// 选择技能或投掷陷阱武器
	static final byte CMD_CHOOSING_OBJECT_OF_ATTACK = 2;// 选择攻击对象
	static final byte CMD_CHOOSING_ITEM = 3;
	static final byte CMD_CHOOSING_ITEM_TARGET = 4;// 选择物品使用对象
	static final byte CMD_BATTLE_SHOP = 5;

	/**
	 * Battle phases held in bState. run() only fills time bars in B_ACTION_TIMING. paint() returns
	 * there from B_PLAYER_ACT, B_ENEMY_ACT, B_allDie and B_continueEffect once the animations,
	 * damage numbers and enemy fade-outs have finished.
	 */
	static final byte B_ACTION_TIMING = 1;
	static final byte B_PLAYER_COMMAND = 2;
	static final byte B_PLAYER_ACT = 3;
	static final byte B_ENEMY_ACT = 4;
	static final byte B_WIN = 5;
	static final byte B_LOSE = 6;
	static final byte B_openBox = 10;
	static final byte B_allDie = 11;
	static final byte B_continueEffect = 12;

	private static final byte BMA_WAIT = 0;
	public static final byte BMA_TO_LEFT = 1;
	public static final byte BMA_TO_UP = 2;
	public static final byte BMA_TO_DOWN = 4;
	public static final byte bMA_TO_RIGHT = 3;
	private int speed_move;

	public static final byte ATK = 1;// 攻击
	public static final byte RUN = 3;// 逃跑
	public static final byte AUTO_ATK = 2;// 自动攻击
	public static final byte DIE_OUT = 4;// 全军覆没
	public static final byte SHOP = 5;// 随游商出现
	public static final byte GOODS = 6;// 宝箱怪出现

	private MySprite curShowBigFaceRole;
	/**
	 * When true, paint() shifts the whole view 4 pixels down on every fourth frame. Special
	 * effects that hit enemies and the all-enemies effect switch it on.
	 */
	private boolean cityShock;
	private byte yOffSet_cityShock;
	private byte shock;
	private boolean spectialEffectCityShock;
	/**
	 * Current battle phase, one of the B_ constants. It is static, so every Battle instance reads
	 * and writes the same value.
	 */
	static byte bState;
	static byte comState;

	/**
	 * When true, run() calls autoBattle() instead of opening the menu, and the bottom bar shows
	 * how to stop it. The win and lose prompts switch it off.
	 */
	boolean autoBattle;
	byte state;

	/**
	 * The party for this battle. init() reads positions, faces and skills from it, and close()
	 * resets their battle fields and drops the array. A target index below 10 is an index into
	 * this array.
	 */
	MySprite[] roles;
	boolean haveRoleLvUp = false;
	/**
	 * One sprite per entry of enemyIds, in the same order; target index 10 plus i addresses entry
	 * i. An id that the enemy tables do not contain leaves a null slot.
	 */
	MySprite[] enemySprite;
	/**
	 * Number of enemies. init() first rolls it from the screen height and a random number, then
	 * replaces it with enemyIds.length. autoBattle_ATK and loadResource use it to wrap their
	 * target searches.
	 */
	byte enemyCount;
	private boolean visible = false;
	boolean inShow = true;
	Loading loading;

	private EcEffect[] enemyEcEffectArr;
	/**
	 * Enemy ids for this battle. When they are preset before init() they are used as given;
	 * otherwise init() draws them from the scene's enemy tables.
	 */
	short[] enemyIds;
	/**
	 * Horizontal scroll of the top background strip. drawBack moves it 2 pixels left each frame
	 * and wraps it back to the strip width.
	 */
	int moveX;
	/**
	 * Per role, the level before ([0]) and after ([1]) this battle's experience, filled by
	 * initBattleOverInfo. drawBattleWin shows the level-up row when [1] is greater than [0].
	 */
	short[][] lvOfBattleOver;
	private MySprite curEnemy;

	/**
	 * Per role, the level-up stat lines split at the full-width comma. drawLvUpInfo shows them one
	 * at a time and nulls a row when it is done, and isDrawOverLvUpInfo waits for every row to be
	 * null.
	 */
	private String[][] strArr_LvUpInfo;
	/**
	 * X position of the first defeat word. drawBattleLose slides it toward the screen centre while
	 * inShow is true.
	 */
	int showX;
	/**
	 * Frame counter for the hit shake, shared by all sprites. drawPlayer and drawEnemy add one per
	 * frame while a sprite is marked isATKed and clear the mark after three steps.
	 */
	int shake;

	/**
	 * One list panel reused for the skill list, the item list and the treasure boxes.
	 * initSkillPan, initItemPan and initBoxPan each replace it with a new ScrollPan.
	 */
	ScrollPan skillOrItemPans;
	Animate btMenu;

	Image bloodstain;

	Image word1;
	Image word2;
	MySprite curRole;

	/**
	 * True while the acting sprite's animation runs. turnTimer advances the step counters only
	 * then, and paint() stays in the action phase until it is false again. roleStartAct and the
	 * enemy branch of run() set it; the end of each action clears it.
	 */
	private boolean turnTimerOn;
	private boolean turnTimerOnAllDie;

	/**
	 * Text for the bottom info bar. drawBattleInfo rebuilds it at the end of its work, so
	 * drawRoleInfo, which runs first, shows the text built on the previous frame.
	 */
	private String msg;
	/**
	 * Twelve picture file names that replace the pictures of the ring-menu animation. doMenuChange
	 * and setMenu build them from menuId, and they take effect when btMenu is read again with
	 * them.
	 */
	private String[] avPicName;
	private Animate av_winStar;
	private Animate av_fp1;
	private Animate av_fp;
	/**
	 * True while av_extra, the special-effect prompt, plays. turnTimer freezes the step counters,
	 * and paint draws the acting sprite above a dark overlay until the prompt ends.
	 */
	private boolean isPlayExtraAv;
	private Animate av_extra;
	private Animate allDieEffect;

	private Image septa2;

	private Image img_batterWord;
	private Image img_batterNum1;
	private Image img_batterNum2;
	private Image img_bgOfPLAY_Tgcc_start;
	private Image img_headOfPLAY_Tgcc_start;
	private int xStartPos_headImgOfPLAY_Tgcc_start;
	private int xEndPos_headImgOfPLAY_Tgcc_start;
	private int x_headImgOfPLAY_Tgcc_start;

	/**
	 * Original row count of the role's first action table when loadResource repeated it to cover a
	 * longer skill effect, and 0 otherwise. drawPlayer uses it as the step modulus for phase 1.
	 */
	private byte len_srcStepAction1;

	private byte sign_skillEffectStop_enemy;
	/**
	 * Step counters start at -1 so that the first turnTimer tick brings them to step 0.
	 */
	private short counter_skillEffectStep_enemy = -1;

	/**
	 * Set by a critical hit. paint then draws the combo number with the second digit image for one
	 * second, timed from time_drawCritNum.
	 */
	private boolean isDrawCritNum;
	private long time_drawCritNum;
	private int time_stopInMiddlePos;
	private byte phase_action;
	private byte phase_skillEffect;
	/**
	 * Makes the revival prompt appear once per defeat; run() clears it when the party falls.
	 */
	private boolean isAskRevival;

	static byte menuIndex;

	/**
	 * Combo count drawn as a number during actions. getBattleCrit adds 10 percent of the base
	 * damage per combo to a critical hit. It resets when the action phase returns to timing or a
	 * status effect ticks.
	 */
	static int count_batter;
	static int lostMoneyCount;
	private Image img_enemyHpBar;
	private Image img_pro2;
	private Image img_pro1;
	private Image img_skillOrTgcc1;
	private Image img_skillOrTgcc2;
	private Image backImg;
	private Image backImgTitle;
	private Image backImgTop;
	private Image img_fpBg;
	private Image img_nameMp;
	private Image img_hpMpBarBg;
	private Image img_battleTime;
	private Image img_lvUpWord;
	/**
	 * Floating damage and heal numbers from actions. drawBldEfct moves them, and the action phase
	 * ends only after this list has emptied.
	 */
	private BloodNumber[] bloodNumberArr;
	private Image img_openBoxTitle;
	/**
	 * Action codes. In this class playerNextAct uses 0 for an attack, 1 for a skill, 2 for an item
	 * and 6 for the confused action.
	 */
	static final byte ACT_ATTACK = 0;
	static final byte ACT_USESKILL = 1;
	static final byte ACT_USEITEM = 2;
	static final byte ACT_DEFENCE = 3;
	static final byte ACT_hunLuan = 6;

	private Image img_arrowLR;
	/**
	 * Numbers from per-turn status effects found by changeTurnEffect. drawBldEfct1 draws them
	 * during B_continueEffect.
	 */
	private BloodNumber[] bloodNumberArr1;
	/**
	 * Numbers from per-turn artifact recovery in changeTurnEffect. drawBldEfct2 draws them while
	 * time bars fill or a command is being chosen.
	 */
	BloodNumber[] bloodNumberArr2;

	private Animate[] backAni;
	private Image[] backOtherImg;
	static Image img_blackBg;
	private long[] time_curInfoShow;
	private int bg2X;
	boolean isOpened;

	ColorfulText battleOverInfo;

	private boolean isAskBuyLvLimit;
	/**
	 * Order of the six battle menu entries, with the front item first. doMenuChange swaps or
	 * rotates it, and setMenu rotates a chosen entry to the front.
	 */
	private byte menuId[] = { 1, 2, 3, 4, 5, 6 };
	private Image battleNameImg;
	static Image finger;
	boolean bossBattle;
	static Image img_slopingLine3;
	static Image img_slopingLine2;
	static Image img_slopingLine1;
	static Image img_hpMpExp;
	static Image hpMpBarImg;
	/**
	 * Step of the role's action table, or of the enemy's scripted attack. It is -1 before the
	 * first tick and goes back to -1 at the end of each phase.
	 */
	private short counter_actionStep = -1;
	/**
	 * Per action phase, the step at which getSpecialEffect fires. sign_actionStop records that it
	 * has fired, so the effect happens once per phase.
	 */
	private byte[] step_actionStop;
	/**
	 * Per phase, rows of seven shorts [step, act, frame, x percent, x offset, y percent, y
	 * offset], read by drawEffect. drawPlayer moves to the next phase once a table's last step has
	 * passed.
	 */
	private short[][][] step_action;
	static boolean openDieOut = true;
	private short[][] step_allDieEffect;
	private byte sign_actionStop[];
	/**
	 * Per phase, rows whose first two values are a step and a damage share. At that step getDamage
	 * applies the share out of the sum of all shares.
	 */
	private short[][][] step_actionAtked;
	private short[][] step_allDieEffectAtked;
	private boolean isCrit;
	private Animate[] skillEffect;
	/**
	 * Skill effect tables with the same row layout as step_action, played on skillEffect.
	 * step_skillEffectAtked holds the matching hit rows.
	 */
	private short[][][] step_skillEffect;
	/**
	 * Enemy skill hit rows [step, share]. There is a single table because an enemy skill has one
	 * phase.
	 */
	private short[][] step_skillEffectAtked_enemy;
	private short[][][] step_skillEffectAtked;
	private short counter_skillEffectStep = -1;
	private byte skEffSkillNumbers[];
	private byte sign_skillEffectStop[];
	/**
	 * Per role, the index of the level-up line drawLvUpInfo is showing; time_curInfoShow records
	 * when that line appeared.
	 */
	private short[] index_infoShow;
	private byte[] step_skillEffectStop;
	private Animate skillEffect_enemy;
	private short[][] step_skillEffect_enemy;
	private byte step_skillEffectStop_enemy;
	/**
	 * Four star animations per role for the level-up row. drawAvLvUpStar or isDrawAvOverLvUpStar
	 * creates them on first use.
	 */
	private Animate[][] avArr_lvUpStar;
	private byte counter_allDieEffectStep;
	/**
	 * Special-effect animations added by getSpecialEffectDamage. drawSpecialEffect plays each one
	 * once and nulls the array when all are done.
	 */
	private Animate[] avArr_specialEffect;

	/**
	 * Creates the loading screen and enters ST_LOADING; paint() draws its progress until loading()
	 * succeeds.
	 */
	public void start() {
		loading = new Loading();
		state = ST_LOADING;
		loading.start();
	}

	/**
	 * Builds everything the battle needs and reports success. Any exception is printed and false
	 * is returned, which loading() turns into an unwon end. roles must already be filled, because
	 * positions, faces and skills are read from it.
	 */
	public boolean init() {
		try {
			// With pool clearing on, cached packages and pooled images are dropped before loading,
			// and again after loading ends.
			if (Config.isClearPool) {
				Package.clearCache();
				Pool.clearAll();
			}
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			// Loads the ring menu, the number images and the bar images first. loadCommandResource
			// creates btMenu, which drawBtMenu and setMenu need later.
			loadCommandResource();
			loading.loadingPercent = 20;
			// A .map path builds the background from a map. Any other non-empty path loads the
			// three fixed battle background images rather than the named file.
			if (SceneCanvas.self.game.bBgPath != null
					&& !SceneCanvas.self.game.bBgPath.equals("")) {
				if (SceneCanvas.self.game.bBgPath.endsWith(".map")) {
					backImg = Tools
							.getImageByMap(SceneCanvas.self.game.bBgPath);

				} else {
					backImg = Pool.getImageFromPool("/bmap/zbd4.jpg", 0);
					backImgTitle = Pool.getImageFromPool("/bmap/zdbj3.png",
							0);
					backImgTop = Pool.getImageFromPool("/bmap/zbd1.jpg",
							0);
				}
			}
			// The first path decides the kind for the whole list: .av entries become looping
			// animations and anything else plain images. Either way, entry i is placed at
			// bBgAvImgPos[i].
			if (SceneCanvas.self.game.bBgAvImgPath != null) {
				if (SceneCanvas.self.game.bBgAvImgPath[0].endsWith(".av")) {
					this.backAni = new Animate[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backAni[i] = new Animate();
						backAni[i].readFile(
								SceneCanvas.self.game.bBgAvImgPath[i],
								0);
						backAni[i].setPosition(
								SceneCanvas.self.game.bBgAvImgPos[i][0],
								SceneCanvas.self.game.bBgAvImgPos[i][1]);
						backAni[i].visible = true;
					}
				} else {
					backOtherImg = new Image[SceneCanvas.self.game.bBgAvImgPath.length];
					for (int i = 0; i < SceneCanvas.self.game.bBgAvImgPath.length; i++) {
						backOtherImg[i] = Pool
								.getImageFromPool(
										SceneCanvas.self.game.bBgAvImgPath[i],
										0);
					}
				}
			}
			loading.loadingPercent = 30;
			finger = Pool.getImageFromPool("/battle/240btsa01.png", 0);
			// 各玩家所在座位
			String battlePosFile = Tools.readUTFFile("/data/bpos.txt");
			// The positions file holds a team section and an enemy section. Each is split by party
			// or enemy count into amountN blocks that carry x and y values.
			String teamPos = Tools.getSubString(battlePosFile, "team:",
					"teamEnd");
			String enemyPos = Tools.getSubString(battlePosFile, "enemy:",
					"enemyEnd");
			// Only party sizes 1 to 3 have blocks. A single role reads scalar x and y, larger
			// parties read arrays, and any other size keeps coordinates of 0.
			short[] roleX = new short[roles.length];
			short[] roleY = new short[roles.length];
			if (roles.length == 1) {
				String pos = Tools.getSubString(teamPos, "amount1:", "amount1End");
				roleX[0] = Tools.getShortProperty(pos, "x");
				roleY[0] = Tools.getShortProperty(pos, "y");
			} else if (roles.length == 2) {
				String pos = Tools.getSubString(teamPos, "amount2:", "amount2End");
				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
			} else if (roles.length == 3) {
				String pos = Tools.getSubString(teamPos, "amount3:", "amount3End");
				roleX = Tools.getShortArrProperty(pos, "x");
				roleY = Tools.getShortArrProperty(pos, "y");
			}
			{
				// enemyIds is null for a random encounter. Otherwise the preset list is kept and
				// enemyCount follows its length.
				if (enemyIds == null) {
					// The wanted count is 1 on short screens, 3 from 204 pixels high and 5 from
					// 240. A count set by the scene overrides all of these.
					byte maxCount = 1;
					if (SceneCanvas.self.height >= 240) {
						maxCount = 5;
					} else if (SceneCanvas.self.height >= 204) {
						maxCount = 3;
					}
					if (SceneCanvas.self.game.sceneEnemyCount > 0) {
						maxCount = SceneCanvas.self.game.sceneEnemyCount;
					}

					short[] sceneEnemyNums = null;
					short[] enemyRnd = null;
					// Special spawn data replaces the area tables. Otherwise the current area's
					// enemy list and weights are used only when that area entry exists, and both
					// stay null if it does not.
					if (SceneCanvas.self.game.sceneEnemySp != null) {// 特殊刷怪
						sceneEnemyNums = SceneCanvas.self.game.sceneEnemySp.enemyNums;
						enemyRnd = SceneCanvas.self.game.sceneEnemySp.enemyRnd;
					} else {
						int sceneEnemyAreaIndex = SceneCanvas.self.game.sceneEnemyAreaIndex;
						if (SceneCanvas.self.game.sceneEnemyArea != null
								&& SceneCanvas.self.game.sceneEnemyArea[sceneEnemyAreaIndex] != null) {
							sceneEnemyNums = SceneCanvas.self.game.sceneEnemys[sceneEnemyAreaIndex];
							enemyRnd = SceneCanvas.self.game.sceneEnemyRnd[sceneEnemyAreaIndex];
						}
					}

					// A roll of 0 to 99 picks the count: 81 to 99 and 0 to 10 give maxCount, 41 to
					// 80 give one fewer, and 11 to 40 give two fewer. With maxCount 5 that means 5
					// on 30 rolls, 4 on 40 and 3 on 30. Small maxCounts keep their value rather
					// than dropping toward zero.
					int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
					if (rnd > 80) {
						enemyCount = maxCount;
					} else if (rnd > 40) {
						if (maxCount > 1)
							enemyCount = (byte) (maxCount - 1);
						else
							enemyCount = maxCount;
					} else if (rnd > 10) {
						if (maxCount > 2)
							enemyCount = (byte) (maxCount - 2);
						else
							enemyCount = maxCount;
					} else {
						enemyCount = maxCount;
					}
					// In debug builds the count comes from GameData.debugEnemyCount.
					if (Config.debug)
						enemyCount = GameData.debugEnemyCount;// 是否debug模式
					if (sceneEnemyNums != null) {
						// Weight k admits sceneEnemyNums[k] when one shared roll, ernd, is at or
						// below it. A weight of 100 always admits its enemy, and a weight of 30
						// admits it on 31 rolls out of 100.
						if (enemyRnd != null) {
							short[] allowAppearEnemyNums = null;
							int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
							for (byte k = 0; k < enemyRnd.length; k++) {
								if (ernd <= enemyRnd[k])
									allowAppearEnemyNums = Tools.addToShortArr(
											allowAppearEnemyNums, sceneEnemyNums[k]);
							}

							if (allowAppearEnemyNums != null) {
								// This is the allowed count minus the wanted count. A shortfall is
								// filled with ids taken from the end of sceneEnemyNums, and a
								// surplus drops ids from the end of the list. The bounds check
								// stops padding once the tail runs out. For example, with 2
								// allowed, 4 wanted and 3 scene enemies, the last two scene ids
								// are added.
								int value = allowAppearEnemyNums.length - enemyCount;
								if (value < 0) {// 少了 把后面随机的加进去
									for (byte k = 0; k < Math.abs(value); k++) {
										if (sceneEnemyNums.length - 1 - k >= 0
												&& sceneEnemyNums.length - 1 - k < sceneEnemyNums.length)
											allowAppearEnemyNums = Tools.addToShortArr(
													allowAppearEnemyNums,
													sceneEnemyNums[sceneEnemyNums.length - 1 - k]);
									}
								} else if (value > 0) {// 多了去掉后面随机的
									for (byte k = 0; k < Math.abs(value); k++) {
										if (sceneEnemyNums.length - 1 - k >= 0
												&& sceneEnemyNums.length - 1 - k < sceneEnemyNums.length)
											allowAppearEnemyNums = Tools.removeOneFromShortArr(
													allowAppearEnemyNums,
													allowAppearEnemyNums.length - 1);
									}
								}
								enemyIds = allowAppearEnemyNums;
								enemyCount = (byte) enemyIds.length;
							}
						}

						// Without weights, or when no weighted enemy was admitted, enemyCount ids
						// are drawn uniformly from the scene list, and repeats are allowed.
						if (enemyIds == null) {
							for (byte i = 0; i < enemyCount; i++) {
								byte eIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % sceneEnemyNums.length);
								enemyIds = Tools.addToShortArr(enemyIds,
										sceneEnemyNums[eIndex]);
							}
						}
					}

				} else {
					enemyCount = (byte) enemyIds.length;
				}
				short[] enemyX = null;
				short[] enemyY = null;
				// Enemy coordinates exist for counts 1 to 5; for any other count enemyX and enemyY
				// stay null.
				if (enemyCount == 1) {
					String pos = Tools.getSubString(enemyPos, "amount1:", "amount1End");
					enemyX = Tools.getShortArrProperty(pos, "x");
					enemyY = Tools.getShortArrProperty(pos, "y");
				} else if (enemyCount == 2) {
					String pos = Tools.getSubString(enemyPos, "amount2:", "amount2End");
					enemyX = Tools.getShortArrProperty(pos, "x");
					enemyY = Tools.getShortArrProperty(pos, "y");
				} else if (enemyCount == 3) {
					String pos = Tools.getSubString(enemyPos, "amount3:", "amount3End");
					enemyX = Tools.getShortArrProperty(pos, "x");
					enemyY = Tools.getShortArrProperty(pos, "y");
				} else if (enemyCount == 4) {
					String pos = Tools.getSubString(enemyPos, "amount4:", "amount4End");
					enemyX = Tools.getShortArrProperty(pos, "x");
					enemyY = Tools.getShortArrProperty(pos, "y");
				} else if (enemyCount == 5) {
					String pos = Tools.getSubString(enemyPos, "amount5:", "amount5End");
					enemyX = Tools.getShortArrProperty(pos, "x");
					enemyY = Tools.getShortArrProperty(pos, "y");
				}

				loading.loadingPercent = 40;
				// The enemy tables are read here and released by Enemy.clearData near the end, so
				// the lookups by number index all happen between those two calls.
				Enemy.readEnemyData();
				enemySprite = new MySprite[enemyIds.length];
				loading.loadingPercent = 50;
				try {
					for (byte i = 0; i < enemyIds.length; i++) {
						enemySprite[i] = null;
						short enemyNumberIndex = Enemy.getEnNumberIndex(enemyIds[i]);
						if (enemyNumberIndex >= 0) {// 找得到
							String path = "/enemy/"
									+ Enemy.enBodyPathArr[enemyNumberIndex];
							if (path.endsWith(".av")) {
								enemySprite[i] = new MySprite();
								enemySprite[i].type = 1;
								enemySprite[i].battleani = new Animate();
								enemySprite[i].battleani.readFile(path,
										"pics", 0);
								// Each enemy starts at a random frame so that identical enemies do
								// not animate in step.
								int startFrame = Math.abs(SceneCanvas.ran
										.nextInt())
										% enemySprite[i].battleani
												.getFrameLength();
								enemySprite[i].setFrame(startFrame);
								enemySprite[i].updateSize();
								enemySprite[i].id = enemyIds[i];
								// Block 2 of frame 0 gives the enemy's battle width and height.
								// These place the bars, pointers and numbers above its head.
								short[] box = enemySprite[i].battleani
										.getBlockByFrame(0, 2);
								if (box != null) {
									enemySprite[i].battleWidth = box[2];
									enemySprite[i].battleHeight = box[3];
								}
							}
							enemySprite[i].name = Enemy.enNameArr[enemyNumberIndex];
							enemySprite[i].enemy = new Enemy(enemyIds[i], path);
							enemySprite[i].bxPosition = enemyX[i];
							enemySprite[i].byPosition = enemyY[i];
							enemySprite[i].visible = true;
							enemySprite[i].img_smallHead = Pool
									.getImageFromPool("/face/"
											+ Enemy.enSmallHeadArr[enemyNumberIndex]
											+ ".png", 0);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loading.loadingPercent = 70;
			battleNameImg = Pool.getImageFromPool("/battle/240head00.png", 0);
			// 加载自身参与者的所需资源
			for (byte i = 0; i < roles.length; i++) {
				// For each role: load its small face and head images, load the battle animation
				// from battleAniPath in the standing act, place it, and rebuild battleRealSkill.
				roles[i].img_smallFace = Pool.getImageFromPool("/battle/240head0"
						+ roles[i].id + "s.png", 0);
				roles[i].img_smallHead = Pool.getImageFromPool("/face/240head0"
						+ roles[i].id + "t.png", 0);
				roles[i].type = 1;
				roles[i].battleani = new Animate();
				String avPath = roles[i].battleAniPath;
				roles[i].battleani.readFile(avPath, "pics", 0);
				roles[i].battleani.setAct(MySprite.STAND);
				roles[i].bxPosition = roleX[i];
				roles[i].byPosition = roleY[i];
				roles[i].yoff = roles[i].xoff = 0;
				roles[i].visible = true;
				Vector vc = new Vector();
				roles[i].battleRealSkill = null;
				// A skill goes into battleRealSkill only if it exists in the skill table, is
				// flagged for battle in battleSkArr and has a level above 0. battleRealSkill stays
				// null when no skill qualifies.
				for (byte j = 0; roles[i].skill != null
						&& j < roles[i].skill.length; j++) {
					short skillNumberIndex = Skill
							.getSkNumberIndex(roles[i].skill[j].number);
					if (skillNumberIndex >= 0
							&& Skill.battleSkArr[skillNumberIndex] == 1) {
						if (roles[i].skill[j].level > 0) {
							vc.addElement(roles[i].skill[j]);
						}
					}
				}
				if (vc.size() > 0) {
					roles[i].battleRealSkill = new Skill[vc.size()];
					for (byte j = 0; j < roles[i].battleRealSkill.length; j++) {
						roles[i].battleRealSkill[j] = (Skill) vc.elementAt(j);
					}
				}
				// Restores a target for the remembered action type so autoBattle can repeat it. A
				// plain attack (1) and an attack skill aim at enemy slot 10. A single-target
				// support skill resets to role 0 when its stored index is beyond the party. Any
				// other type aims at role 0.
				if (roles[i].type_preAct == 1) {
					roles[i].targetIndex = new byte[] { 10 };
				} else if (roles[i].type_preAct == 2) {
					if (roles[i].choosedSkillOfBattle != null) {
						if (Skill
								.getSkillType(roles[i].choosedSkillOfBattle.number)[0] == 1) {
							roles[i].choosedSkillOfBattle.targetIndex = new byte[] { 10 };
						} else if (Skill
								.getSkillType(roles[i].choosedSkillOfBattle.number)[0] == 2) {
							if (roles[i].choosedSkillOfBattle.sRange == 1) {
								// 目标序号超出队伍人数时重置为第一个
								for (int j = 0; j < roles[i].choosedSkillOfBattle.targetIndex.length; j++) {
									if (roles.length < roles[i].choosedSkillOfBattle.targetIndex[j]) {
										roles[i].choosedSkillOfBattle.targetIndex = new byte[1];
									}
								}
							}
						}
					}
				} else {
					roles[i].targetIndex = new byte[1];
				}
			}
			// The first role counts as current until run() picks who acts.
			this.curRole = this.roles[0];
			curShowBigFaceRole = curRole;
			loading.loadingPercent = 90;
			autoBattle = false;
			Enemy.clearData();// 辅助内存回收
			// Time bars start filling on the first run() call.
			Battle.bState = Battle.B_ACTION_TIMING;
			Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
			loading.loadingPercent = 100;
			if (Config.isClearPool) {
				Package.clearCache();
				Pool.clearAll();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Toggles shock between 0 and 3. paint calls this every other frame, and the pointers and
	 * targeted time-bar heads subtract shock from their y, so they bob by 3 pixels.
	 */
	private void fingerShock() {
		if (shock == 0) {
			shock = 3;
		} else {
			shock = 0;
		}
	}


    /**
     * Releases battle state so the role objects go back to the scene clean. For each role it
     * resets the battle animation, targets, menu and list choices (the menu goes back to 1),
     * command timers, hit and item animations, faces and temporary statuses. It then drops the
     * battle arrays, the shop and the enemy attack script. bState is left as it is.
     */
    public void close() {
        visible = false;
        byte i = 0;
        while ((roles != null) && (i < roles.length)) {
            roles[i].battleani = null;
            roles[i].playerNextAct = 0;
            roles[i].targetIndex = null;
            roles[i].index_choosedBattleMenu = 1;
            roles[i].index_choosedSkill = 0;
            roles[i].index_choosedTgcc = 0;
            roles[i].index_choosedCall = 0;
            roles[i].index_choosedItem = 0;
            roles[i].battleRealSkill = null;
            roles[i].yoff = (roles[i].xoff = 0);
            roles[i].state_battleCount = 0;
            roles[i].startTime_battleCommand = 0L;
            roles[i].curTime_battleCommand = (roles[i].curTime_battleCommand1 = 0);
            roles[i].totalTime_battleCommand = 0;
            roles[i].isATKed = false;
            roles[i].av_atked = null;
            roles[i].isDrawUseGoods = false;
            roles[i].av_useItem = null;
            roles[i].dodgeSuccess = false;
            roles[i].img_smallHead = (roles[i].img_smallFace = null);
            roles[i].addAbilitysOfBattleTemp_good = (roles[i].round_addAbilitysOfBattleTemp_good = null);
            roles[i].addAbilitysOfBattleTemp_bad = (roles[i].round_addAbilitysOfBattleTemp_bad = null);
            roles[i].av_buff = null;

            i++;
        }
        roles = null;
        enemySprite = null;
        battleNameImg = null;
        SceneCanvas.self.game.shop = null;
        Enemy.enAtkScript = null;
        if (Config.isClearPool) {
            MyTools.clearNumImg();
            Pool.clearAll();
        }
        if (Config.moreSleep)
            try {
                System.gc();
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
            }
    }

    /**
     * The bar background block runs once per Battle because img_hpMpBarBg guards it; the menu and
     * number images are requested on every call.
     */
    private void loadCommandResource() {
        doMenuChange(-1, true);
        MyTools.loadNumberImg(2);
        MyTools.loadNumberImg(3);
        MyTools.loadNumberImg(4);
        if (img_battleTime == null) {
            img_battleTime = Pool.getImageFromPool("/battle/240btfr04.png", 0);
        }
        if (img_hpMpBarBg == null) {
            img_hpMpBarBg = Pool.getImageFromPool("/battle/240btfr03.png", 0);

            img_fpBg = Pool.getImageFromPool("/battle/240btfr01.png", 0);

            av_fp = new Animate();
            av_fp.readFile("/battle/btmenufr01.av", "/battle/pics/", 0);

            av_fp1 = new Animate();
            av_fp1.readFile("/battle/btmenufr01b.av", "/battle/pics/", 0);
        }
        MyTools.loadNumberImg(5);
        MyTools.loadNumberImg(6);
        MyTools.loadNumberImg(7);
        MyTools.loadNumberImg(9);
    }

    /**
     * Applies per-turn effects to the sprite whose time bar just filled, and returns true when a
     * status number must be shown before the sprite acts. For the team, artifact recovery first
     * adds a percentage of max HP and MP, shown through bloodNumberArr2. The status slots then
     * tick.
     */
    private boolean changeTurnEffect(MySprite role, boolean isTeam) {
        if (isTeam) {
            // The artifact rate is a percent of the displayed maximum: rate 5 with 400 max HP
            // heals 5*400/100 = 20.
            int changeHP = Artifacts.getArRevertHP(role) * role
                    .getShowTotalHPMax() / 100;
            int changeMP = Artifacts.getArRevertMP(role) * role
                    .getShowTotalMPMax() / 100;
            if (changeHP > 0) {
                role.statusData[3] = changeValue(role.statusData[3],
                        role.getShowTotalHPMax(), changeHP);

                bloodNumberArr2 = BloodNumber.addToBloodNumberArr(bloodNumberArr2,
                        new BloodNumber(changeHP, (byte) 2, (byte) 1, role.bxPosition, role.byPosition - role.battleHeight, isTeam));
            }
            if (changeMP > 0) {
                role.statusData[5] = changeValue(role.statusData[5],
                        role.getShowTotalMPMax(), changeMP);

                bloodNumberArr2 = BloodNumber.addToBloodNumberArr(bloodNumberArr2,
                        new BloodNumber(changeMP, (byte) 2, (byte) 3, role.bxPosition, role.byPosition - role.battleHeight, isTeam));
            }
        }
        boolean isHave = false;

        // Slots run from 0 to tempType_huZhao. stop() counts down stop and confusion, and
        // getDamage uses up shield charges, so this loop skips those three slots.
        for (byte j = 0; j < MySprite.tempType_huZhao + 1; j++) {
            if ((j != MySprite.tempType_stop) && (j != MySprite.tempType_huZhao)
                    && (j != MySprite.tempType_hunLuan)) {
                // Slots 0, 1 and tempType_fire carry a per-turn amount, and the good and bad
                // entries are added together. Amounts are signed: a burn stored as -30 takes 30 HP
                // every turn, while a positive value restores.
                if ((j == 0) || (j == 1) || (j == MySprite.tempType_fire)) {
                    int value_bad = 0;
                    if ((role.round_addAbilitysOfBattleTemp_good != null)
                            && (role.addAbilitysOfBattleTemp_good != null)
                            && (role.round_addAbilitysOfBattleTemp_good[j] > 0)) {
                        value_bad += role.addAbilitysOfBattleTemp_good[j];
                    }
                    if ((role.round_addAbilitysOfBattleTemp_bad != null)
                            && (role.addAbilitysOfBattleTemp_bad != null)
                            && (role.round_addAbilitysOfBattleTemp_bad[j] > 0)) {
                        value_bad += role.addAbilitysOfBattleTemp_bad[j];
                    }
                    if (value_bad != 0) {
                        byte type_bloodImg = 1;
                        // Slot 0 and burn act on HP and slot 1 on MP, drawn with image type 3.
                        // Enemies keep HP in enBaseData[0] against [1] and MP in [2] against [3].
                        if (isTeam) {
                            if ((j == 0) || (j == MySprite.tempType_fire)) {
                                role.statusData[3] = changeValue(role.statusData[3],
                                        role.getShowTotalHPMax(), value_bad);
                            } else if (j == 1) {
                                type_bloodImg = 3;
                                role.statusData[5] = changeValue(role.statusData[5],
                                        role.getShowTotalMPMax(), value_bad);
                            }
                        } else if ((j == 0) || (j == MySprite.tempType_fire)) {
                            role.enemy.enBaseData[0] = changeValue(role.enemy.enBaseData[0],
                                    role.enemy.enBaseData[1], value_bad);
                        } else if (j == 1) {
                            type_bloodImg = 3;
                            role.enemy.enBaseData[2] = changeValue(role.enemy.enBaseData[2],
                                    role.enemy.enBaseData[3], value_bad);
                        }

                        int x_bloodNum = role.bxPosition;
                        int y_bloodNum = role.byPosition - role.battleHeight;
                        if (j == 1) {
                            y_bloodNum += 5;
                        }
                        // Switching to B_continueEffect hands the numbers to paint(). paint()
                        // returns to B_ACTION_TIMING once they are gone and any dead enemy has
                        // faded out.
                        bState = B_continueEffect;
                        bloodNumberArr1 = BloodNumber.addToBloodNumberArr(bloodNumberArr1,
                                new BloodNumber(value_bad, (byte) 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));

                        // A status tick ends any combo count.
                        count_batter = 0;
                        isHave = true;
                    }
                }
                // Every slot in the loop loses a round, including slots with no per-turn amount.
                // When a count reaches 0, both the count and the value are zeroed, so the status
                // ends.
                if ((role.round_addAbilitysOfBattleTemp_good != null)
                        && (role.addAbilitysOfBattleTemp_good != null)) {
                    role.round_addAbilitysOfBattleTemp_good[j]--;
                    if (role.round_addAbilitysOfBattleTemp_good[j] <= 0) {
                        role.addAbilitysOfBattleTemp_good[j] = (role.round_addAbilitysOfBattleTemp_good[j] = 0);
                    }
                }
                if ((role.round_addAbilitysOfBattleTemp_bad != null)
                        && (role.addAbilitysOfBattleTemp_bad != null)) {
                    role.round_addAbilitysOfBattleTemp_bad[j]--;
                    if (role.round_addAbilitysOfBattleTemp_bad[j] <= 0)
                        role.addAbilitysOfBattleTemp_bad[j] = (role.round_addAbilitysOfBattleTemp_bad[j] = 0);
                }
            }
        }
        return isHave;
    }

    /**
     * Counts down the stop and confusion rounds once per filled time bar, never going below 0.
     * run() calls it whether or not the sprite could act.
     */
    private void stop(MySprite role) {
        if (role.round_addAbilitysOfBattleTemp_bad != null) {
            role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop]--;
            if (role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0) {
                role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] = 0;
            }
            role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan]--;
            if (role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] <= 0)
                role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] = 0;
        }
    }

    /**
     * Advances the step counters once per frame while an action plays. The special-effect prompt
     * freezes them, so damage steps wait for the prompt to finish.
     */
    private void turnTimer() {
        if ((turnTimerOn) && (!isPlayExtraAv)) {
            counter_actionStep += 1;
            if (skillEffect != null) {
                counter_skillEffectStep += 1;
            }
            // The enemy skill counter also moves during party actions; loadEnemyResource resets it
            // to -1 before each enemy action.
            counter_skillEffectStep_enemy += 1;
        }
    }

    /**
     * Draws the background. The top strip is tiled three times around moveX, and the bottom image
     * and title are anchored to the screen bottom (36 is BOTTOM|LEFT). The optional animations or
     * images follow. Without a background image a solid color fills the screen.
     */
    private void drawBack(Graphics g) {
        if (backImg != null) {
            g.drawImage(backImgTop, moveX, 0, 20);

            g.drawImage(backImgTop, moveX - backImgTop.getWidth(),
                    0, 20);

            g.drawImage(backImgTop, moveX + backImgTop.getWidth(),
                    0, 20);

            // moveX falls by 2 each frame and jumps back to the strip width before reaching 0. A
            // 240-wide strip therefore cycles 240, 238 … 2, then 240, and the three copies keep
            // the strip covered.
            if (moveX - 2 > 0) {
                moveX -= 2;
            } else {
                moveX = backImgTop.getWidth();
            }
            g.drawImage(backImg, 0, SceneCanvas.self.height, 36);

            g.drawImage(backImgTitle, 0, SceneCanvas.self.height - backImg.getHeight(), 36);
        } else {
            g.setColor(12902299);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }
        if (backAni != null) {
            for (byte i = 0; i < backAni.length; i++) {
                if (backAni[i] != null) {
                    backAni[i].paint(g);
                    // Background animations advance every second frame.
                    if (SceneCanvas.self.threadStep % 2 == 0)
                        backAni[i].nextFrame(true);
                }
            }
        } else if (backOtherImg != null) {
            for (byte i = 0; i < backOtherImg.length; i++) {
                if (backOtherImg[i] != null) {
                    g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], 20);
                }
            }
        }
    }

    /**
     * Draws the bottom message bar with the current note. Nothing is drawn while a chat board sits
     * away from the top, when no role is chosen, or when the note is empty.
     */
    private void drawRoleInfo(Graphics g) {
        if ((SceneCanvas.self.game.inChating) && (SceneCanvas.self.game.chatBoard != null) && (!SceneCanvas.self.game.chatBoard.isTopPos)) {
            return;
        }
        if ((curShowBigFaceRole == null) || (curRole == null)) {
            return;
        }
        String note = msg;
        // During a teaching event, its text replaces the note in every phase except
        // B_ACTION_TIMING. During auto play with no note, the bar shows how to stop auto play.
        if ((SceneCanvas.self.game.eventManager.isTeach) && (bState != B_ACTION_TIMING)) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        if ((note == null) && (autoBattle)) {
            if (Config.touchScreen)
                note = "点击此处停止自动战斗";
            else {
                note = "按任意键停止自动战斗";
            }
        }
        if ((note == null) || (note.equals("")))
            return;
        int x_bg = 0;
        int y_bg = SceneCanvas.self.height - 92;
        int w_bg = SceneCanvas.self.width;

        SystemPan.drawMenuBg(g, x_bg, y_bg, w_bg);

        int x_msg = x_bg + 10;
        // The text is centred vertically in the menu background strip. Text wider than the area
        // scrolls, and shorter text is centred horizontally.
        int y_msg = y_bg + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
        int w_msgArea = w_bg - x_msg - 10;
        if (Tools.myFont.stringWidth(note) > w_msgArea) {
            MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, (byte) 1, 16777215);
        } else {
            g.setColor(16777215);
            g.drawString(note, x_msg + w_msgArea / 2, y_msg, 17);
        }
        // On touch screens the message rectangle becomes touch area 9.
        if (Config.touchScreen)
            MyTools.touchAreaOf9 = new int[]{x_msg, y_bg, w_msgArea, SystemPan.img_menuBg.getHeight()};
    }

    /**
     * Draws the command screen for comState and builds msg for the next frame's info bar. The menu
     * state points at the current role and shows the ring menu. The list states draw the skill or
     * item panel with a description. The target states point at each target and describe a single
     * one.
     */
    private void drawBattleInfo(Graphics g) {
        StringBuffer bf = new StringBuffer();

        if (comState == CMD_CHOOSING_MENU) {
            drawRoleInfo(g);
            curShowBigFaceRole = curRole;
            drawFinger(g, curRole.bxPosition, curRole.byPosition - curRole.battleHeight - shock);

            drawBtMenu(g);

            bf.append(curRole.name).append("行动中");
        } else if ((comState == CMD_CHOOSING_SKILL_OR_TGCC) || (comState == CMD_CHOOSING_ITEM)) {
            drawRoleInfo(g);
            curShowBigFaceRole = curRole;

            // The panel sits 60 pixels in and is 180 high; a 320 by 240 screen moves it up to 30
            // and shrinks it to 140. The list height then subtracts 30 of padding, a text row, the
            // divider height and 10 more pixels.
            int x_panBg = 60;
            int y_panBg = 60;
            int w_panBg = SceneCanvas.self.width - x_panBg - 30;
            int h_panBg = 180;
            if ((SceneCanvas.self.width == 320) && (SceneCanvas.self.height == 240)) {
                y_panBg = 30;
                h_panBg = 140;
            }
            SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, 2);
            byte off1 = 15;
            int y_skillOrTgccType = y_panBg + off1;

            int y_nameMp = y_skillOrTgccType;
            int y_pan = y_nameMp;

            int x_pan = x_panBg + off1;
            int w_pan = w_panBg - 30;

            if (septa2 == null) {
                septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
            }
            int h_pan = h_panBg - 30 - Tools.FONT_ROW_SPACE + 2 - septa2.getHeight() - 10;

            skillOrItemPans.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);

            skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
            skillOrItemPans.paint(g);
            int septa2_y = y_pan + h_pan + 5;
            g.drawImage(septa2, (SceneCanvas.self.width >> 1), septa2_y, 17);
            if (MyTools.imgOkAndReturn == null) {
                MyTools.imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png", 0);
            }
            MyTools.drawOkReturn(g, (byte) 3, x_panBg, y_panBg + h_panBg - 5, x_panBg + w_panBg);

            int y_noteArea = y_panBg + h_panBg - Tools.FONT_ROW_SPACE - 2;
            int w_noteArea = w_panBg - 30;
            // A null skill entry is the plain attack that initSkillPan adds first, so its note
            // shows the role's attack value.
            if (skillOrItemPans.getSize() > 0) {
                String note = "";
                if (comState == CMD_CHOOSING_SKILL_OR_TGCC) {
                    Skill curSkill = skillOrItemPans.getSelectedSkill();
                    if (curSkill != null) {
                        note = curSkill.getSkInfo(curRole, false);
                    } else {
                        note = "普通攻击，" + MySprite.PR_NAME[2] + curRole.getBattleTotalAtk();
                    }
                } else if (comState == CMD_CHOOSING_ITEM) {
                    short itemNumberIndex = Item.getItemNumberIndex(skillOrItemPans.getSelectedGoods().number);
                    if (itemNumberIndex >= 0) {
                        note = Item.itemNote[itemNumberIndex];
                    }
                }
                if (SceneCanvas.self.game.eventManager.isTeach) {
                    note = SceneCanvas.self.game.eventManager.str_teach;
                }
                MyTools.drawScrollText(g, note, 80, y_noteArea - 2, w_noteArea - 10, Tools.FONT_ROW_SPACE + 2, 8, (byte) 1, 16777215);
            } else {
                g.setColor(16777215);
                g.drawString("暂无物品", SceneCanvas.self.width >> 1, y_noteArea - 2, 17);
            }
        } else if ((comState == CMD_CHOOSING_OBJECT_OF_ATTACK) || (comState == CMD_CHOOSING_ITEM_TARGET)) {
            drawRoleInfo(g);
            // Each target gets a pointer 5 pixels above its sprite's head, minus the bob offset.
            // Indexes of 10 and above point at enemies.
            for (byte i = 0; (curRole.targetIndex != null) && (i < curRole.targetIndex.length); i++) {
                int x_finger;
                int y_finger;
                if (curRole.targetIndex[i] >= 10) {
                    x_finger = enemySprite[(curRole.targetIndex[i] - 10)].bxPosition;

                    y_finger = enemySprite[(curRole.targetIndex[i] - 10)].byPosition - enemySprite[(curRole.targetIndex[i] - 10)].battleHeight - shock - 5;
                } else {
                    x_finger = roles[curRole.targetIndex[i]].bxPosition;

                    y_finger = roles[curRole.targetIndex[i]].byPosition - roles[curRole.targetIndex[i]].battleHeight - shock - 5;
                }

                drawFinger(g, x_finger, y_finger);
            }
            // A single enemy target shows its level, name and HP, and a single ally target moves
            // the big face to that ally. Several targets show "all enemies" or "all allies",
            // judged by the first index.
            if (curRole.targetIndex.length == 1) {
                if (curRole.targetIndex[0] >= 10) {
                    Skill curSkill = skillOrItemPans.getSelectedSkill();
                    if (curSkill != null) {
                        fiveElementsRestrain(Skill.getFiveElementsType(curSkill.number), enemySprite[(curRole.targetIndex[0] - 10)].enemy.enFiveElements[0]);
                    }

                    bf.append("Lv").append(enemySprite[(curRole.targetIndex[0] - 10)].enemy.enBaseData[9]).append(enemySprite[(curRole.targetIndex[0] - 10)].name);
                    bf.append("[HP:").append(enemySprite[(curRole.targetIndex[0] - 10)].enemy.enBaseData[0]).append("]");
                } else {
                    curShowBigFaceRole = roles[curRole.targetIndex[0]];
                }
            } else {
                if (curRole.targetIndex[0] >= 10)
                    bf.append("敌方全体");
                else
                    bf.append("我方全体");
            }
        }
        // Saved for drawRoleInfo, which reads it on the next frame.
        msg = bf.toString();
    }

	/**
	 * Draws one party sprite for this frame. When it is the acting role, it also plays the action,
	 * which has two timelines: the body animation in step_action and the skill effect in
	 * step_skillEffect. The turn ends only when both are done, and damage lands on steps listed in
	 * the atked tables.
	 */
	private void drawPlayer(Graphics g, MySprite sprite)
	{
		// Only the acting role, while bState is B_PLAYER_ACT and its turn timer runs, plays attack
		// and skill animations. Every other sprite falls through to the hit or stand drawing below.
		if (bState == B_PLAYER_ACT && curRole == sprite && turnTimerOn) //绘制轮到行动角色
		{
			// Act 6 is the confused action; drawPlayerHunLuan draws it and handles its damage.
			if (sprite.playerNextAct == (byte)6)
			{
				drawPlayerHunLuan(g, sprite);
			} else
			{ //绘制战斗动画
				boolean isPlayOverAction = true;
				// With no action table the role just stands, and the turn ends this frame unless a
				// skill effect is still playing.
				if (step_action == null)
				{
					drawPlayerStand(g, sprite);
				} else
				{
					//播放攻击动画
					isPlayOverAction = false;
					if (phase_action < step_action.length)
					{
						// On the phase's stop step the skill's special effect is rolled once.
						// sign_actionStop stops it from firing again within the same phase.
						if (step_actionStop[phase_action] > 0 && counter_actionStep == step_actionStop[phase_action] && sign_actionStop[phase_action] == (byte)0) //到达攻击停顿桢时创建技能效果
						{ //创建技能效果
							if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
								getSpecialEffect(sprite.choosedSkillOfBattle, sprite.choosedSkillOfBattle.number, sprite); //产生技能效果动画、技能被攻击动画播放数据
							sign_actionStop[phase_action] = (byte)1;
						}
						if (step_action[phase_action] != null) //播放攻击动画
						{
							int fromX = sprite.bxPosition;
							int fromY = sprite.byPosition;
							int toX = 0, toY = 0;

							//寻找攻击目标
							byte[] targetIndex = null;
							// Acts 0 (attack), 1 (skill) and 2 (item) all aim at targetIndex,
							// which loadResource has already pointed at the skill's targets.
							if (sprite.playerNextAct == (byte)0 || sprite.playerNextAct == (byte)2)
							{
								targetIndex = sprite.targetIndex;
							} else if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
							{
								targetIndex = sprite.targetIndex;
							}
							if (targetIndex == null) //找不到攻击目标
							{
								targetIndex = sprite.targetIndex;
							}
							if (targetIndex != null)
							{
								// The path ends at the first target: an ally's position, or an
								// enemy's position shifted right by half its battle width. For an
								// item (act 2) the end equals the start, so percentage moves stay
								// in place and only the fixed offsets apply.
								if (targetIndex[0] < ((byte)10)) //攻击目标是我方人物
								{
									toX = roles[targetIndex[0]].bxPosition;
									toY = roles[targetIndex[0]].byPosition;
								} else
								{ //攻击目标是敌方怪物
									toX = enemySprite[targetIndex[0] - ((byte)10)].bxPosition + (enemySprite[targetIndex[0] - ((byte)10)].battleWidth / 2);
									toY = enemySprite[targetIndex[0] - ((byte)10)].byPosition;
								}
								if (sprite.playerNextAct == (byte)2)
								{
									toX = fromX;
									toY = fromY;
								}
							}

							short[][] stepData = step_action[phase_action];

							// Phase 1 steps wrap at len_srcStepAction1 when it is set, replaying
							// the original rows.
							if (phase_action == (byte)1 && len_srcStepAction1 > 0)
							{
								drawEffect(g, sprite, stepData, counter_actionStep % len_srcStepAction1, fromX, fromY, toX, toY); //图像动作	
							} else
							{
								drawEffect(g, sprite, stepData, counter_actionStep, fromX, fromY, toX, toY); //图像动作
							}

							// A phase ends once the counter has reached both the last row's step
							// and the row count. Rows ending at step 12 with 8 rows end at step
							// 12; rows ending at step 3 with 8 rows end at step 8.
							if (counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0] && counter_actionStep >= step_action[phase_action].length) //本阶段播放完毕
							{
								phase_action++;
								counter_actionStep = -1;
							}
						} else
						{
							phase_action++;
							counter_actionStep = -1;
						}
					}

					// After the last phase the role snaps back to its home position and the action
					// tables are freed.
					if (phase_action >= step_action.length) //攻击动作播放完毕
					{
						sprite.xoff = 0;
						sprite.yoff = 0;
						drawPlayerStand(g, sprite);
						counter_actionStep = -1;
						isPlayOverAction = true;
						len_srcStepAction1 = 0;
						step_actionAtked = null;
						step_action = null;
						actionSkillNumbers = null;
					}
				}

				//播放技能效果动画
				boolean isPlayOverSkillEffect = true;
				// Only skills load skillEffect in loadResource, so an item action leaves
				// isPlayOverSkillEffect true. A skill's effect phase ends when its counter passes
				// the phase's last row step.
				if ((sprite.playerNextAct == (byte)1 || sprite.playerNextAct == (byte)2))
				{
					if (skillEffect != null)
					{
						isPlayOverSkillEffect = false;
					}
					if (skillEffect != null) //技能效果
					{
						isPlayOverSkillEffect = false;
						if (phase_skillEffect < step_skillEffect.length)
						{
							if (step_skillEffect[phase_skillEffect] != null)
							{
								if (step_skillEffectStop[phase_skillEffect] > 0 && counter_skillEffectStep == step_skillEffectStop[phase_skillEffect] && sign_skillEffectStop[phase_skillEffect] == (byte)0) //到达停顿桢时产生技能效果
								{
									if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
										getSpecialEffect(sprite.choosedSkillOfBattle, sprite.choosedSkillOfBattle.number, sprite); //产生技能效果动画、技能被攻击动画播放数据
									sign_skillEffectStop[phase_skillEffect] = (byte)1;
								}
								if (counter_skillEffectStep > step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]) //本阶段播放完毕
								{
									phase_skillEffect++;
									counter_skillEffectStep = -1;
								}
							}
						}

						if (phase_skillEffect >= step_skillEffect.length) //技能效果动画播放完毕
						{
							isPlayOverSkillEffect = true; //效果动画播放完毕
							phase_skillEffect = 0;
							counter_skillEffectStep = -1;
							step_skillEffectAtked = null;
							step_skillEffect = null;
							skEffSkillNumbers = null;
							skillEffect = null; //播放完毕释放资源
						}
					}// if
				}

				// With both timelines done the turn ends. The role's time bar restarts from empty
				// and turnTimerOn goes false, which lets paint return to timing once the numbers
				// and fades have finished.
				if (isPlayOverAction && isPlayOverSkillEffect) //动作播放完毕
				{
					phase_action = 0;
					sprite.state_battleCount = 0;
					sprite.startTime_battleCommand = 0;
					sprite.curTime_battleCommand1 = 0;
					sprite.curTime_battleCommand = 0;
					sprite.totalTime_battleCommand = 0;
					turnTimerOn = false;
					if (Config.isClearPool)
						Pool.clearAll(); //释放缓存资源
				}

				//播放额外动画				
				if (isPlayExtraAv)//播放额外动画
				{
					// The prompt plays once over the middle of the acting sprite; while it plays,
					// turnTimer holds the step counters.
					if (av_extra != null)
					{
						av_extra.setPosition(sprite.bxPosition + sprite.xoff, sprite.byPosition - sprite.battleHeight / 2 + sprite.yoff);
						av_extra.paint(g);
						if (av_extra.getFrame() >= av_extra.getFrameLength() - 1)
						{
							isPlayExtraAv = false;
							av_extra.setFrame(0);
							av_extra = null;
						} else if (SceneCanvas.self.threadStep % 2 == 0)
						{
							av_extra.nextFrame(false);
						}
					}
				}

				//到达受击桢时计算伤害
				if (!isPlayExtraAv && sprite.playerNextAct == (byte)1)
				{
					//累计攻击动作与技能效果的伤害百分比总和
					int totalPercentage = 0;
					// For skills, the shares of every phase of both timelines are added, so each
					// hit deals its part of the whole. Action hits of 20 and 30 plus an effect hit
					// of 50 total 100, and the first hit deals 20 percent.
					short k = 0, p = 0;
					for (k = 0; step_actionAtked != null && k < step_actionAtked.length; k++)
					{
						for (p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++)
						{
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					for (k = 0; step_skillEffectAtked != null && k < step_skillEffectAtked.length; k++)
					{
						for (p = 0; step_skillEffectAtked[k] != null && p < step_skillEffectAtked[k].length; p++)
						{
							totalPercentage += step_skillEffectAtked[k][p][1];
						}
					}

					short j = 0;
					short[][] actionData;
					// At most one row per table matches the current step, so a frame deals at most
					// one hit from the action and one from the effect.
					if (step_actionAtked != null && phase_action < step_actionAtked.length && step_actionAtked[phase_action] != null)
					{
						for (j = 0; j < step_actionAtked[phase_action].length; j++) //在攻击动画列表内
						{
							actionData = step_actionAtked[phase_action];
							if (actionData[j][0] == counter_actionStep)
							{
								if (sprite.playerNextAct == (byte)1)
								{
									getDamage(sprite, totalPercentage, actionData[j][1], sprite.choosedSkillOfBattle.number, true);
								} else
								{
									getDamage(sprite, totalPercentage, actionData[j][1], actionSkillNumbers[phase_action], true);
								}
								break;
							}
						}
					}
					if (step_skillEffectAtked != null && phase_skillEffect < step_skillEffectAtked.length && step_skillEffectAtked[phase_skillEffect] != null)
					{
						for (j = 0; j < step_skillEffectAtked[phase_skillEffect].length; j++) //在效果动画列表内
						{
							actionData = step_skillEffectAtked[phase_skillEffect];
							if (actionData[j][0] == counter_skillEffectStep)
							{
								if (sprite.playerNextAct == (byte)1)
								{
									getDamage(sprite, totalPercentage, actionData[j][1], sprite.choosedSkillOfBattle.number, true);
								} else
								{
									getDamage(sprite, totalPercentage, actionData[j][1], skEffSkillNumbers[phase_skillEffect], true);
								}
								break;
							}
						}
					}
				} else if (!isPlayExtraAv && (sprite.playerNextAct == (byte)0 || sprite.playerNextAct == (byte)2))
				{
					// Attacks and items use only the action table, and getDamage receives skill
					// number -1.
					if (step_actionAtked != null)
					{
						int totalPercentage = 0;
						short j = 0;
						for (short k = 0; k < step_actionAtked.length; k++)
						{
							for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++)
							{
								totalPercentage += step_actionAtked[k][p][1];
							}
						}
						short[][] actionData;
						if (phase_action < step_actionAtked.length && step_actionAtked[phase_action] != null)
						{
							for (j = 0; j < step_actionAtked[phase_action].length; j++)
							{
								actionData = step_actionAtked[phase_action];
								if (actionData[j][0] == counter_actionStep)
								{
									getDamage(sprite, totalPercentage, actionData[j][1], -1, true);
									break;
								}
							}
						}
					}
				}
			}//if else
		} else if (bState == B_ENEMY_ACT || bState == B_PLAYER_ACT)
		{ //受击画面
			// A hit sprite is offset -5, +5 and 0 pixels on consecutive frames, and the hit mark
			// clears after three shake steps.
			if (sprite.isATKed) //画人物被攻击画面
			{ //画受击震动数据				
				if (SceneCanvas.self.threadStep % 3 == 0)
				{
					shake++;
					sprite.xoff = -5;
				} else if (SceneCanvas.self.threadStep % 3 == 1)
				{
					shake++;
					sprite.xoff = 5;
				} else if (SceneCanvas.self.threadStep % 3 == 2)
				{
					shake++;
					sprite.xoff = 0;
				}
				if (shake >= 3)
				{
					sprite.xoff = 0;
					shake = 0;
					sprite.isATKed = false;
				}
			} else
			{
				drawPlayerStand(g, sprite);
			}
		} else
		{
			// Outside the action phases the hit state is cleared, so nothing shakes or plays a hit
			// spark.
			sprite.xoff = 0;
			sprite.isATKed = false;
			sprite.av_atked = null;
			drawPlayerStand(g, sprite);
		}

		// Item use plays /battle/btitem.av once at the sprite's feet, advancing every second
		// frame, and clears the flag at the last frame.
		if (sprite.isDrawUseGoods) //使用道具效果
		{
			if (sprite.av_useItem == null)
			{
				sprite.av_useItem = new Animate();
				sprite.av_useItem.readFile("/battle/btitem.av", "pics", 0);
			}
			if (sprite.av_useItem != null)
			{
				sprite.av_useItem.setPosition(sprite.bxPosition, sprite.byPosition);
				sprite.av_useItem.paint(g);
				if (sprite.av_useItem.getFrame() >= sprite.av_useItem.getFrameLength() - 1)
				{
					sprite.isDrawUseGoods = false;
					sprite.av_useItem = null;
				} else if (SceneCanvas.self.threadStep % 2 == 0)
				{
					sprite.av_useItem.nextFrame(false);
				}
			}
		}

		//画方块区域
		if (Config.debug)
		{ //画人物边界
			sprite.paintBlock(g);
		}
	}
	/**
	 * Chooses the idle pose from HP and advances it every second frame. HP at or below a quarter
	 * of the displayed max shows HURT (for example 100 of 400). 0 HP shows DEATH and drops all
	 * temporary statuses, except during an enemy action.
	 */
	private void drawPlayerStand(Graphics g, MySprite sprite) //设置待机、受伤、死亡动作并推进桢
	{
		//设置人物动作
		if (sprite.battleani != null)
		{
			if (sprite.statusData[3] > 0) //hp>0
			{
				if (sprite.statusData[3] <= sprite.getShowTotalHPMax() / 4) //hp低于最大值的1/4
				{
					sprite.battleani.setAct(MySprite.HURT);
				} else
				{
					sprite.battleani.setAct(MySprite.STAND);
				}
			} else if (bState != B_ENEMY_ACT)
			{
				sprite.battleani.setAct(MySprite.DEATH);
				sprite.round_addAbilitysOfBattleTemp_good = null;
				sprite.addAbilitysOfBattleTemp_good = null;
				sprite.round_addAbilitysOfBattleTemp_bad = null;
				sprite.addAbilitysOfBattleTemp_bad = null;
			}

			if (SceneCanvas.self.threadStep % 2 == 0)
				sprite.battleani.nextFrame(true); //播放动作

			//重设置battleWidth
			short[] box = sprite.battleani.getBlock(2);
			// Block 2 of the current frame updates the battle size, so pointers and numbers follow
			// the pose.
			if (box != null)
			{
				sprite.battleWidth = box[2];
				sprite.battleHeight = box[3];
			}
			box = null;
		}
	}

	/**
	 * Clears temporary good and bad statuses from every role. It runs on a loss and after the win
	 * screen.
	 */
	public void battleRecover()
	{
		int i = (byte)0;
		for (; roles != null && i < roles.length; i++)
		{
			MySprite sprite = roles[i];

			//恢复正常状态				
			roles[i].addAbilitysOfBattleTemp_good = null;
			sprite.round_addAbilitysOfBattleTemp_good = null;
			sprite = roles[i];
			roles[i].round_addAbilitysOfBattleTemp_bad = null;
			sprite.addAbilitysOfBattleTemp_bad = null;
		}
	}
	/**
	 * Shrinks the view to the text height when the text is shorter, then recounts the pages.
	 */
	private void setBattleOverInfo(ColorfulText info)
	{
		if (info != null)
		{
			if (info.getTextH() < info.heightOfView)
			{
				info.heightOfView = info.getTextH();
			}
			info.setTextPageCount();
		}
	}
	/**
	 * Returns target indexes (i + 10) for enemies with HP above 0, counting first to size the
	 * array. Enemies 0 and 2 alive give {10, 12}. With none alive the array is empty, not null.
	 */
	public byte[] getLivedEnemysIndex()
	{
		int liveCount = 0, i = 0;
		for (i = 0; i < enemySprite.length; i++)
		{
			if (enemySprite[i].enemy.enBaseData[0] > 0)
				liveCount++;
		}
		byte[] enemyIndexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < enemySprite.length; i++)
		{
			if (enemySprite[i].enemy.enBaseData[0] > 0)
			{
				enemyIndexs[index] = (byte)(i + 10);
				index++;
			}
		}
		return enemyIndexs;
	}
	/**
	 * Same for roles, but returns plain role indexes with HP above 0; roles 1 and 2 alive give {1,
	 * 2}.
	 */
	public byte[] getLivedRolesIndex()
	{
		int liveCount = 0, i = 0;
		for (i = 0; i < roles.length; i++)
		{
			if (roles[i].statusData[3] > 0)
				liveCount++;
		}
		byte[] indexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < roles.length; i++)
		{
			if (roles[i].statusData[3] > 0)
			{
				indexs[index] = (byte)i;
				index++;
			}
		}
		return indexs;
	}
	public void loading()
	{
		// Finishes the load begun by start(). On success the battle becomes visible and the
		// Loading object is released.
		if (!init()) {
			// 载入失败时不显示只建了一半的战斗：以未胜结束，事件中的战斗由脚本继续
			synchronized (SceneCanvas.self) {
				Game game = SceneCanvas.self.game;
				game.eventManager.battleResult = -1;
				game.endBattle();
				if (bossBattle && game.eventManager.inEventAutoPlay) {
					game.eventManager.nextScript(0, 26);
				}
			}
			return;
		}
		state = ST_GAMEING;
		visible = true;
		loading = null;
	}
	/**
	 * Rebuilds the skill list for curRole. Entry 0 is null and stands for the plain attack; the
	 * role's battle skills follow it.
	 */
	public void initSkillPan()
	{
		//初始化背景图片等				
		if (img_skillOrTgcc1 == null)
		{
			img_skillOrTgcc1 = Pool.getImageFromPool("/battle/240menust35.png", 0);
			img_skillOrTgcc2 = Pool.getImageFromPool("/battle/240menust36.png", 0);
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
			img_arrowLR = Pool.getImageFromPool("/sys/240menuar01.png", 0);
		}

		//初始化技能面板
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.addSkill(null); //第一项为空技能
		for (byte i = 0; curRole.battleRealSkill != null && i < curRole.battleRealSkill.length; i++) //技能
		{
			skillOrItemPans.addSkill(curRole.battleRealSkill[i]);
		}
		// Restores the role's last choice. An index past the end is clamped to the last entry and
		// stored back, so 5 with 3 entries becomes 2. Event battles always start on entry 0.
		if (skillOrItemPans.getSize() > 0)
		{
			skillOrItemPans.selectedIndex = 0;
			if (curRole.index_choosedSkill >= skillOrItemPans.getSize())
			{
				curRole.index_choosedSkill = (short)(skillOrItemPans.getSize() - 1);
			} else
			{
				skillOrItemPans.selectedIndex = curRole.index_choosedSkill;
			}
			skillOrItemPans.selectedIndex = curRole.index_choosedSkill;
			if (SceneCanvas.self.game.eventManager.eventBattle == true)
				skillOrItemPans.selectedIndex = 0;
		}
	}
	/**
	 * Rebuilds the item list from the bag, showing only items usable in battle that still have an
	 * unreserved unit.
	 */
	public void initItemPan()
	{
		//初始化背景图片等							
		if (img_nameMp == null)
		{
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
		}

		//初始化物品面板
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleGoods = true;
		skillOrItemPans.type = 1;
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++)
		{
			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			// amount_battleUse counts units already reserved this battle. With 3 owned and 2
			// reserved the item still shows; an item with every unit reserved is left out.
			if (itemNumberIndex >= 0 && Item.battleItem[itemNumberIndex] == 1 && GameData.itemsInBag[i].amount - GameData.itemsInBag[i].amount_battleUse > 0)
			{
				skillOrItemPans.addGoods(GameData.itemsInBag[i]);
			}
		}
		// Restores the selection the same way initSkillPan does, using index_choosedItem.
		if (skillOrItemPans.getSize() > 0)
		{
			skillOrItemPans.selectedIndex = 0;
			if (curRole.index_choosedItem >= skillOrItemPans.getSize())
			{
				curRole.index_choosedItem = (short)(skillOrItemPans.getSize() - 1);
			} else
			{
				skillOrItemPans.selectedIndex = curRole.index_choosedItem;
			}
			skillOrItemPans.selectedIndex = curRole.index_choosedItem;
		}
	}
	/**
	 * Draws a 32-pixel enemy bar centred above the head, with HP in the top half and MP in the
	 * bottom half, and end pieces from img_enemyHpBar on both sides.
	 */
	private void drawEnemyHPMPBar(Graphics g, MySprite sprite)
	{
		if (img_enemyHpBar == null)
		{
			img_enemyHpBar = Pool.getImageFromPool("/battle/240btfr08.png", 0);
		}
		if (img_enemyHpBar != null)
		{
			int w_barBg = 32;

			//原点(x,y)位置						
			int x = sprite.bxPosition - w_barBg / 2;
			int y = sprite.byPosition - sprite.battleHeight - img_enemyHpBar.getHeight() - 2;//距离头的高度-2

			//原点(x_barBg,y_barBg)	位置
			int x_barBg = x;
			int y_barBg = y - img_enemyHpBar.getHeight() / 2;
			int h_barBg = img_enemyHpBar.getHeight();

			//计算血量条位置
			byte off_x = 3;

			//画血条、蓝条背景底色
			g.setColor(0x14191b);
			g.fillRect(x_barBg + off_x, y_barBg, w_barBg - 6, h_barBg);

			//画边框
			g.setColor(0xfedd44);
			g.drawRect(x_barBg + off_x, y_barBg + 1, w_barBg - 6 - 1, h_barBg - 2 - 1);

			//画血条头
			g.drawImage(img_enemyHpBar, x_barBg, y_barBg, 20);
			// The right end piece is the same image mirrored (transform 2 is Sprite.TRANS_MIRROR)
			// and anchored at its right edge (24 is TOP|RIGHT).
			g.drawRegion(img_enemyHpBar, 0, 0, img_enemyHpBar.getWidth(), img_enemyHpBar.getHeight(), 2, x_barBg + w_barBg, y_barBg, 24);

			//计算数值绘制区域
			int x_bar = x_barBg + off_x;
			int y_bar = y_barBg + 2;
			int w_bar = w_barBg - 6;
			int h_bar = h_barBg - 4;

			//画血条
			int colorRed = 0xb13028;
			int colorBlue = 0x258ac1;
			int curValue = sprite.enemy.enBaseData[0];
			int maxValue = sprite.enemy.enBaseData[1];
			// The fill length is the value's share of the 26-pixel inner width; a living value too
			// small to round to any pixels still gets 2.
			int len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
			if (len_curBar == 0 && curValue > 0)
				len_curBar = 2;
			g.setColor(colorRed);
			g.fillRect(x_bar, y_bar, len_curBar, h_bar / 2);
			//画蓝条
			curValue = sprite.enemy.enBaseData[2];
			maxValue = sprite.enemy.enBaseData[3];
			len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
			if (len_curBar == 0 && curValue > 0)
				len_curBar = 2;
			g.setColor(colorBlue);
			g.fillRect(x_bar, h_bar / 2 + y_bar, len_curBar, h_bar / 2);

		}
	}

	/**
	 * Draws one enemy and, for the acting enemy, plays its action. Attacks and confused attacks
	 * follow a fixed step script, and skills use the loaded effect tables. Other enemies shake
	 * while hit and idle otherwise.
	 */
	private void drawEnemy(Graphics g, MySprite sp) {
		if (sp == null || sp.battleani == null || !sp.visible) {
			return;
		}
		if (this.curEnemy == sp && bState == B_ENEMY_ACT
				&& sp.enemy.enBaseData[0] > 0 && turnTimerOn) {
			// Physical attacks follow fixed steps. At step 0 the enemy jumps 35 pixels beside the
			// target, at 5 it leans 4 pixels in, at 10 the hit lands, at 13 it leans back, and at
			// 16 it returns home and ends its turn.
			if (sp.playerNextAct == 0 || sp.playerNextAct == 6) {
				// physical attack: step towards the target, hit, then return
				byte oVal = 4;
				byte recoverStep = 5;
				byte backstep = 10;
				byte endstep = 13;
				byte endstep2 = 16;
				if (this.counter_actionStep == 0) {
					// A confused enemy attacking another enemy is mirrored and placed on that
					// enemy's opposite side.
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						if (sp.battleani != null) {
							sp.battleani.hMirror = true;
						}
						sp.xoff = ((short) (this.enemySprite[((int) sp.targetIndex[0] - 10)].bxPosition
								- sp.bxPosition + 35));
						sp.yoff = ((short) (this.enemySprite[((int) sp.targetIndex[0] - 10)].byPosition - sp.byPosition));
					} else {
						sp.xoff = ((short) (this.roles[sp.targetIndex[0]].bxPosition
								- sp.bxPosition - 35));
						sp.yoff = ((short) (this.roles[sp.targetIndex[0]].byPosition - sp.byPosition));
					}
				} else if (this.counter_actionStep == recoverStep) {
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						sp.xoff = ((short) (sp.xoff - oVal));
					} else {
						sp.xoff = ((short) (sp.xoff + oVal));
					}
				} else if (this.counter_actionStep == backstep) {
					// A share of 100 out of 100 makes this single hit deal the full damage.
					getDamage(sp, 100, 100, -1, false);
				} else if (this.counter_actionStep == endstep) {
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						sp.xoff = ((short) (sp.xoff + oVal));
					} else {
						sp.xoff = ((short) (sp.xoff - oVal));
					}
				} else if (this.counter_actionStep == endstep2) {
					sp.xoff = 0;
					sp.yoff = 0;
					if (sp.battleani != null) {
						sp.battleani.hMirror = false;
					}
					this.counter_actionStep = -1;
					sp.state_battleCount = 0;
					sp.startTime_battleCommand = 0L;
					sp.curTime_battleCommand1 = 0;
					sp.curTime_battleCommand = 0;
					sp.totalTime_battleCommand = 0;
					this.turnTimerOn = false;
				}
			} else if (sp.playerNextAct == 1) {
				// On the skill's stop step the special effect is rolled once for this enemy skill.
				if ((this.step_skillEffectStop_enemy >= 0)
						&& (this.counter_skillEffectStep_enemy == this.step_skillEffectStop_enemy)
						&& (this.sign_skillEffectStop_enemy == 0)) {
					if (sp.playerNextAct == 1) {
						getSpecialEffect(null, sp.skillNumBattleChoosed, sp);
					}
					this.sign_skillEffectStop_enemy = (byte) 1;
				}
				// The enemy plays act 1 for the whole skill.
				sp.battleani.setAct(1);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					sp.battleani.nextFrame(true);
				}
				// The skill ends when the counter passes the last effect row's step. The enemy's
				// time bar then restarts and turnTimerOn goes false.
				if ((this.step_skillEffect_enemy != null)
						&& (this.counter_skillEffectStep_enemy > this.step_skillEffect_enemy[(this.step_skillEffect_enemy.length - 1)][0])) {
					this.counter_skillEffectStep_enemy = -1;
					this.step_skillEffectAtked_enemy = null;
					this.step_skillEffect_enemy = null;
					this.skillEffect_enemy = null;

					sp.state_battleCount = 0;
					sp.startTime_battleCommand = 0L;
					sp.curTime_battleCommand1 = 0;
					sp.curTime_battleCommand = 0;
					sp.totalTime_battleCommand = 0;
					this.turnTimerOn = false;

					sp.battleani.setAct(MySprite.STAND);
					if (Config.isClearPool) {
						Pool.clearAll();
					}
				}
				if ((this.isPlayExtraAv) && (this.av_extra != null)) {
					this.av_extra.setPosition(sp.bxPosition + sp.xoff, sp.byPosition
							- sp.battleHeight / 2 + sp.yoff);
					this.av_extra.paint(g);
					if (this.av_extra.getFrame() >= this.av_extra
							.getFrameLength() - 1) {
						this.isPlayExtraAv = false;
						this.av_extra.setFrame(0);
						this.av_extra = null;
					} else if (SceneCanvas.self.threadStep % 2 == 0) {
						this.av_extra.nextFrame(false);
					}
				}
				// Each hit row whose step matches deals its share of the total. Rows of 40 and 60
				// give two hits of 40 and 60 percent.
				if (this.step_skillEffectAtked_enemy != null) {
					int totalPercentage = 0;
					for (short k = 0; k < this.step_skillEffectAtked_enemy.length; k = (short) (k + 1)) {
						totalPercentage += this.step_skillEffectAtked_enemy[k][1];
					}
					for (short j = 0; j < this.step_skillEffectAtked_enemy.length; j = (short) (j + 1)) {
						if (this.step_skillEffectAtked_enemy[j][0] == this.counter_skillEffectStep_enemy) {
							getDamage(sp, totalPercentage,
									this.step_skillEffectAtked_enemy[j][1],
									sp.skillNumBattleChoosed, false);
							break;
						}
					}
				}
			}
		} else if (bState == B_PLAYER_ACT || bState == B_allDie || bState == B_ENEMY_ACT) {
			if (sp.isATKed) {
				if (SceneCanvas.self.threadStep % 3 == 0) {
					this.shake += 1;
					sp.xoff = -5;
				} else if (SceneCanvas.self.threadStep % 3 == 1) {
					this.shake += 1;
					sp.xoff = 5;
				} else if (SceneCanvas.self.threadStep % 3 == 2) {
					this.shake += 1;
					sp.xoff = 0;
				}
				if (this.shake >= 3) {
					sp.xoff = 0;
					this.shake = 0;
					sp.isATKed = false;
				}
			} else if (SceneCanvas.self.threadStep % 2 == 0) {
				sp.battleani.nextFrame(true);
			}
		} else {
			// Outside the action phases the hit state is dropped and the enemy keeps idling.
			sp.xoff = 0;
			sp.isATKed = false;
			sp.av_atked = null;
			if (SceneCanvas.self.threadStep % 2 == 0) {
				sp.battleani.nextFrame(true);
			}
		}
		// The bar appears while time bars fill or a command is being chosen.
		if (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND) {
			drawEnemyHPMPBar(g, sp);
		}
		if (Config.debug) {
			sp.paintBlock(g);
		}
	}

	/**
	 * Anchor 33 is BOTTOM|HCENTER, so the pointer tip sits at (x, y).
	 */
	private void drawFinger(Graphics g, int x, int y) {
		g.drawImage(finger, x, y, 33);
	}

	/**
	 * Returns the roles addressed by curRole.targetIndex, or null when there are none. Every index
	 * is read as a role index, so this suits ally-targeted items.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] rArr = null;
		Vector vc = new Vector();
		for (byte i = 0; (this.curRole.targetIndex != null)
				&& (i < this.curRole.targetIndex.length); i = (byte) (i + 1)) {
			vc.addElement(this.roles[this.curRole.targetIndex[i]]);
		}
		if (vc.size() > 0) {
			rArr = new MySprite[vc.size()];
			vc.copyInto(rArr);
		}

		return rArr;
	}

	/**
	 * Scales a drop chance by the tier in SmsPan.dbCimelia[2]. Tiers 2 and 4 divide before
	 * multiplying, so their factor is a whole number: extra 50 at tier 2 gives 250/100 = 2,
	 * doubling the chance. Tiers 3 and 5 keep the fraction: chance 40 with extra 50 at tier 3
	 * gives 300*40/100 = 120. Other tiers return the chance unchanged.
	 */
	private int percentToAmend(int gl, int extra) {
		int add = extra;
		if (SmsPan.dbCimelia[2] == 2) {
			gl *= (add + 200) / 100;
		} else if (SmsPan.dbCimelia[2] == 3) {
			gl = (add + 250) * gl / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			gl *= (add + 300) / 100;
		} else if (SmsPan.dbCimelia[2] == 5) {
			gl = (add + 350) * gl / 100;
		}
		return gl;
	}

	/**
	 * Percent of an enemy's money and experience a role earns, by role level minus enemy level.
	 * More than 5 below gives 120, within 5 either way gives 100, 6 to 10 above gives 50, and more
	 * than 10 above gives 10. With SmsPan.isNoAmerce set, any difference of -5 or more gives 100.
	 */
	private int addPercentOfLvDifference(int roleLv, int enemyLv) {
		int addPercentage;
		if (roleLv - enemyLv < -5) {
			addPercentage = 120;
		} else if (((roleLv - enemyLv >= -5) && (roleLv - enemyLv <= 5))
				|| (SmsPan.isNoAmerce)) {
			addPercentage = 100;
		} else if ((roleLv - enemyLv > 3) && (roleLv - enemyLv <= 5)) {
			addPercentage = 80;
		} else if ((roleLv - enemyLv > 5) && (roleLv - enemyLv <= 10)) {
			addPercentage = 50;
		} else {
			addPercentage = 10;
		}
		return addPercentage;
	}

	/**
	 * Experience needed to pass a level is (lv + 9) * lv * 6; level 10 needs 19*10*6 = 1140.
	 */
	public static int getNextExp(int lv) {
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}

	/**
	 * Trigger chance for a special effect, compared with a 0..99 roll using <=. A rate row of
	 * length 1 or null gives 100, which always triggers. Otherwise the chance is base plus
	 * per-level times skill level, and a negative result is raised to 100. Base 10, per-level 5 at
	 * level 3 gives 25, which hits on 26 rolls of 100.
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		int num = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0) {
			num = 100;
			if ((Skill.skSpRateArr[index] != null)
					&& (Skill.skSpRateArr[index].length != 1)) {
				num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1]
						* skillLevel;
				if (num < 0) {
					num = 100;
				}
			}
		}
		return (short) num;
	}

	/**
	 * Effect amount from columns 0 and 1 of the damage row: per-level times level plus base. Base
	 * 20, per-level 10 at level 3 gives 50. The result is 0 when the row is missing or too short.
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 2)) {
			short base = Skill.skSpDamageArr[index][0];
			short times = Skill.skSpDamageArr[index][1];
			num = (short) (times * skillLevel + base);
		}
		return num;
	}

	/**
	 * Same form from columns 2 and 3; effect type 7 uses it as the percentage by which it cuts
	 * speed.
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short times = Skill.skSpDamageArr[index][3];
			num = (short) (times * skillLevel + base);
		}
		return num;
	}

	/**
	 * Column 4 of the damage row, the multiplier for effect type 10, or 0 when it is absent.
	 */
	private short getEffectDamage3(byte effectNumber) {
		short index = Skill.getEffectIndex(effectNumber);
		return (index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 5) ? Skill.skSpDamageArr[index][4]
				: (short) 0;
	}

	/**
	 * Money taken by effect type 14: the enemy's money value enBaseData[8] divided by column 1,
	 * plus column 0. For example 200 / 4 + 10 = 60.
	 */
	private short getLostMoney(byte effectNumber, MySprite sp) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 2)) {
			short base = Skill.skSpDamageArr[index][0];
			short times = Skill.skSpDamageArr[index][1];
			num = (short) (sp.enemy.enBaseData[8] / times + base);
		}
		return num;
	}

	/**
	 * Damage from attack and defence is attack * 2000 / (defence + 2000). Attack 300 against
	 * defence 500 gives 600000 / 2500 = 240. A defence of 2000 halves any attack, and a defence of
	 * 0 lets it through whole.
	 */
	private int getTotalDamage(int totalAttack, int totalDEF) {
		return totalAttack * 2000 / (totalDEF + 2000);
	}

	/**
	 * Damage of a party skill on one target: the skill's attack from Skill.getTotalAttack in mode
	 * 1, times SmsPan.add_atk_def, against the target's getEnemyDef.
	 */
	private int getSkillDamageOfRoleRestrain(MySprite role, MySprite enemy,
			Skill sk) {
		int totalAttack = Skill.getTotalAttack(role, sk.number, sk.level,
				(byte) 1);
		totalAttack *= SmsPan.add_atk_def;
		int enemyDEF = enemy.getEnemyDef();
		int totalDamage = getTotalDamage(totalAttack, enemyDEF);
		return totalDamage;
	}

	/**
	 * Damage of an enemy skill on a role: the precomputed skill attack against the role's defence
	 * times SmsPan.add_atk_def.
	 */
	private int getSkillDamageOfEnemyRestrain(MySprite enemy, MySprite role,
			int num, int skillTotalAtk) {
		int roleDEF = role.getBattleTotalDef();
		roleDEF *= SmsPan.add_atk_def;
		int totalDamage = getTotalDamage(skillTotalAtk, roleDEF);
		return totalDamage;
	}

	/**
	 * Compares two element types in the cycle 1 → 3 → 5 → 2 → 4 → 1. It returns 1 when the first
	 * beats the second and -1 when the second beats the first. Every other pair returns 0,
	 * including equal types and values outside 1..5.
	 */
	private byte fiveElementsRestrain(int fiveElements1, int fiveElements2) {
		if (fiveElements1 == 1) {
			if (fiveElements2 == 3) {
				return 1;
			}
			if (fiveElements2 == 4) {
				return -1;
			}
		} else if (fiveElements1 == 2) {
			if (fiveElements2 == 4) {
				return 1;
			}
			if (fiveElements2 == 5) {
				return -1;
			}
		} else if (fiveElements1 == 3) {
			if (fiveElements2 == 5) {
				return 1;
			}
			if (fiveElements2 == 1) {
				return -1;
			}
		} else if (fiveElements1 == 4) {
			if (fiveElements2 == 1) {
				return 1;
			}
			if (fiveElements2 == 2) {
				return -1;
			}
		} else if (fiveElements1 == 5) {
			if (fiveElements2 == 2) {
				return 1;
			}
			if (fiveElements2 == 3) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Rounds a status lasts: skill level divided by column 3, plus column 2. Level 5 with divisor
	 * 2 and base 1 gives 3 rounds. The result is 0 when the row is too short.
	 */
	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		byte num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short times = Skill.skSpDamageArr[index][3];
			num = (byte) (skillLevel / times + base);
		}
		return num;
	}

	/**
	 * Same form from columns 4 and 5; it sets how long type 7 slows the attacker.
	 */
	private byte getEffectCycle2(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		byte num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 6)) {
			short base = Skill.skSpDamageArr[index][4];
			short timer = Skill.skSpDamageArr[index][5];
			num = (byte) (skillLevel / timer + base);
		}
		return num;
	}

	/**
	 * Rolls a dodge into dodgeSuccess. The chance is one percent per 10 dodge points, capped at
	 * 60, and the dodge succeeds when a 0..99 roll is at or below it. Dodge 250 gives 25, which
	 * succeeds on 26 rolls of 100.
	 */
	private void getBattleDodge(MySprite sp) {
		int dodge = sp.getBattleTotalDodge();
		int percent = dodge / 10;
		byte maxPercent = 60;
		if (percent > maxPercent)
			percent = maxPercent;
		if (percent > 0) {
			int ran = Math.abs(SceneCanvas.ran.nextInt()) % 100;
			sp.dodgeSuccess = false;
			if (ran <= percent)
				sp.dodgeSuccess = true;
		}
	}

	/**
	 * Rolls a critical hit in tenths of a percent and returns the boosted damage, or 0 without a
	 * crit. The chance is the attacker's crit plus twice its level lead: crit 50 at level 20
	 * against level 15 gives 60, which hits on a 0..999 roll of 60 or less. A crit multiplies by
	 * (crit + 1000 + 100 per combo) / 1000, so base 200 with crit 50 and combo 2 gives 250.
	 */
	private int getBattleCrit(MySprite sp_act, MySprite sp, int totalRole) {
		int damage = 0;
		int percent;
		// Enemies use enBaseData[9] as their level and roles use statusData[0].
		if (sp.enemy != null && sp.enemy.enBaseData != null)
			percent = sp_act.getBattleTotalCrit()
					+ (sp_act.statusData[0] - sp.enemy.enBaseData[9]) * 2;
		else
			percent = sp_act.getBattleTotalCrit()
					+ (sp_act.statusData[0] - sp.statusData[0]) * 2;

		if (percent > 0) {
			int ran = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
			if (ran <= percent) {
				isDrawCritNum = true;
				isCrit = true;
				damage = totalRole
						* (sp_act.getBattleTotalCrit() + 1000 + count_batter
								* 100) / 1000;
			} else {
				isCrit = false;
			}
		}
		return damage;
	}

	/**
	 * Adds a change and clamps the result to 0..max: (50, 100, -80) gives 0 and (90, 100, 30)
	 * gives 100. A negative source value is returned unchanged.
	 */
	public static int changeValue(int srcValue, int maxValue, int changeValue) {
		int num = srcValue;
		if (num >= 0) {
			num += changeValue;
			if (num < 0) {
				num = 0;
			}
			if (num > maxValue) {
				num = maxValue;
			}
		}
		return num;
	}

	/**
	 * Shows a role's level-up lines one at a time for 800 ms each, centred vertically in a row of
	 * height w_bg. Once past the last line, the row and its timers are cleared.
	 */
	private void drawLvUpInfo(Graphics g, int x, int y, int w_bg, int index) {
		if (this.strArr_LvUpInfo == null) {
			return;
		}
		String[] strArr = this.strArr_LvUpInfo[index];
		if ((strArr == null)
				|| (this.index_infoShow[index] > strArr.length - 1)) {
			this.strArr_LvUpInfo[index] = null;
			this.index_infoShow[index] = 0;
			this.time_curInfoShow[index] = 0L;
			return;
		}
		if ((this.index_infoShow[index] == 0)
				&& (this.time_curInfoShow[index] == 0L)) {
			this.time_curInfoShow[index] = System.currentTimeMillis();
		}
		String str = strArr[this.index_infoShow[index]];
		if (str != null) {
			g.drawString(str, x, (w_bg - Tools.FONT_ROW_SPACE) / 2 + y, 20);
		}
		if (System.currentTimeMillis() - this.time_curInfoShow[index] > 800L) {
			this.time_curInfoShow[index] = System.currentTimeMillis();
			this.index_infoShow[index]++;
		}
	}

	/**
	 * True only when the level-up table exists and drawLvUpInfo has cleared every role's row;
	 * false while the table is null.
	 */
	private boolean isDrawOverLvUpInfo() {
		boolean isOver = false;
		if (this.strArr_LvUpInfo != null) {
			for (byte i = 0; i < this.strArr_LvUpInfo.length; i = (byte) (i + 1)) {
				if (this.strArr_LvUpInfo[i] != null) {
					return isOver;
				}
			}
			isOver = true;
		}
		return isOver;
	}

	/**
	 * Plays four star animations for a role's level-up row, 40 pixels apart, advancing every third
	 * frame. Each star waits at frame 0 until the star before it is 3 frames ahead, so they start
	 * in a cascade.
	 */
	private void drawAvLvUpStar(Graphics g, int x, int y, int index) {
		if (this.avArr_lvUpStar == null) {
			this.avArr_lvUpStar = ((Animate[][]) Array.newInstance(
					Animate.class, new int[] { this.roles.length, 4 }));
			for (byte i = 0; i < this.avArr_lvUpStar.length; i = (byte) (i + 1)) {
				for (byte j = 0; j < this.avArr_lvUpStar[i].length; j = (byte) (j + 1)) {
					this.avArr_lvUpStar[i][j] = new Animate();
					this.avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (this.avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = this.avArr_lvUpStar[index];
			for (byte i = 0; (av_lvUpStar != null)
					&& (i < av_lvUpStar.length); i = (byte) (i + 1)) {
				boolean isDraw = true;
				if ((i - 1 >= 0) && (av_lvUpStar[i].getFrame() == 0)
						&& (av_lvUpStar[(i - 1)].getFrame() - av_lvUpStar[i].getFrame() < 3)) {
					isDraw = false;
				}
				if (isDraw) {
					av_lvUpStar[i].paint(g, i * 40 + x, y);
					if (av_lvUpStar[i].getFrame() >= av_lvUpStar[i]
							.getFrameLength() - 1) {
						av_lvUpStar[i].visible = false;
					}
					if (SceneCanvas.self.threadStep % 3 == 0) {
						av_lvUpStar[i].nextFrame(false);
					}
				}
			}
		}
	}

	/**
	 * True once all four of the role's stars have reached their last frame, so the row can switch
	 * from stars to stat lines. Creates the stars if they do not exist yet.
	 */
	private boolean isDrawAvOverLvUpStar(int index) {
		if (this.avArr_lvUpStar == null) {
			this.avArr_lvUpStar = ((Animate[][]) Array.newInstance(
					Animate.class, new int[] { this.roles.length, 4 }));
			for (byte i = 0; i < this.avArr_lvUpStar.length; i = (byte) (i + 1)) {
				for (byte j = 0; j < this.avArr_lvUpStar[i].length; j = (byte) (j + 1)) {
					this.avArr_lvUpStar[i][j] = new Animate();
					this.avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (this.avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = this.avArr_lvUpStar[index];
			for (byte i = 0; (av_lvUpStar != null)
					&& (i < av_lvUpStar.length); i = (byte) (i + 1)) {
				if (av_lvUpStar[i].getFrame() < av_lvUpStar[i]
						.getFrameLength() - 1) {
					return false;
				}
			}
		}
		return true;
	}

    /**
     * Draws the victory screen: the title with stars at both ends, the reward text, and one row
     * per role with its experience count-up or level change. When all level-up lines are done it
     * clears battle statuses and goes on to the box screen or back to the scene.
     */
    private void drawBattleWin(Graphics g) {
        drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        if (img_openBoxTitle == null) {
            img_openBoxTitle = Pool.getImageFromPool("/battle/240menust57.png", 0);
            av_winStar = new Animate();
            av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
        }
        int y_img_winWord = 10;
        if (img_openBoxTitle != null) {
            g.drawImage(img_openBoxTitle, SceneCanvas.self.width / 2, y_img_winWord, Graphics.TOP | Graphics.HCENTER);
            if (av_winStar != null) {
                // star effect on both ends of the title
                av_winStar.paint(g, SceneCanvas.self.width / 2 - img_openBoxTitle.getWidth() / 2, y_img_winWord);
                av_winStar.paint(g, SceneCanvas.self.width / 2 + img_openBoxTitle.getWidth() / 2, y_img_winWord);
                if(av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar.getActID()) - 1){
                    av_winStar.visible = false;
                }
                if(SceneCanvas.self.threadStep % 2 == 0) {
                    av_winStar.nextFrame(false);
                }
            }
        }
        int x_info = 30;
        int y_below = img_openBoxTitle.getHeight() + y_img_winWord + 20;
        int y_info = img_openBoxTitle.getHeight() + y_img_winWord + 10;
        int h_info = 70;
        // The reward text is created only once per win. initBattleOverInfo also hands out money,
        // experience and drops, so building the text a second time would grant them twice.
        if (battleOverInfo == null) {
            battleOverInfo = new ColorfulText();
            battleOverInfo.setPosotion(x_info, y_info);
            battleOverInfo.setSize(SceneCanvas.self.width - battleOverInfo.x * 2, h_info);
            initBattleOverInfo();
        }
        if (battleOverInfo != null) {
            battleOverInfo.drawTextByPage(g, 0);
        }
        byte space = 5;
        int y_roleInfo = y_info + h_info + 10;
        // Role rows are 40 pixels apart below the reward text; the face column moves left on 360
        // by 360 and 320 by 240 screens.
        for (byte i = 0; i < roles.length; i++) {
            int y = y_roleInfo + i * 40;
            SystemPan.drawMenuBg(g, 0, y, SceneCanvas.self.width);
            int x_head = 65;
            if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
                x_head = 55;
            }else if(SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240){
                x_head = 35;
            }
            g.drawImage(roles[i].img_smallFace,
                   x_head,
                   y + (SystemPan.img_menuBg.getHeight() - roles[i].img_smallFace.getHeight())/2,
                   Graphics.TOP | Graphics.LEFT);
            int x_expWord = roles[i].img_smallFace.getWidth() + x_head + space;
            if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
                x_expWord += 20;
            }else if(SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240){
                x_expWord += 20;
            }
            int x_expNum = Tools.myFont.stringWidth("经验值") + x_expWord + space;
            if (lvOfBattleOver != null && lvOfBattleOver[i] != null) {
                g.setColor(0xffffff);
                boolean isNumChangingOver = true;
                // The level-up view waits until role i's experience count-up has finished.
                for (byte j = 0; SystemPan.isNumChangingOver != null&& j < SystemPan.isNumChangingOver.length; j ++) {
                    if(SystemPan.isNumChangingOver[i] == false){
                        isNumChangingOver = false;
                    }
                }
                // A role that gained levels shows the level-up word, its old level, an arrow and
                // its new level while the stars play, and then its stat lines.
                if (lvOfBattleOver[i][1] > lvOfBattleOver[i][0] && isNumChangingOver) {
                    if (img_lvUpWord == null) {
                        img_lvUpWord = Pool.getImageFromPool("/sys/pics/menuy04.png", 0);
                    }
                    boolean isDrawAvOverLvUpStar = isDrawAvOverLvUpStar(i);
                    if (isDrawAvOverLvUpStar == false) {
                        g.drawImage(img_lvUpWord, x_expWord,
                                y + (SystemPan.img_menuBg.getHeight() - img_lvUpWord.getHeight())/2,
                                0);
                        Tools.drawFontWithShadow(g, "" + lvOfBattleOver[i][0], x_expNum,
                                y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                                0x00ffff00, 0x00ff0000, Graphics.TOP | Graphics.LEFT);
                        if(Task.arrow05 == null) {
                            Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
                        }
                        int x_arrow = x_expNum
                                + Tools.getNumberLength(lvOfBattleOver[i][0]) * MyTools.FONT_W
                                + space;
                        if (Task.arrow05 != null) {
                            MyTools.drawClipImg(g, Task.arrow05, Task.arrow05.getWidth() / 2,
                                    Task.arrow05.getHeight(),
                                    1,
                                    x_arrow,
                                    y + (SystemPan.img_menuBg.getHeight() - Task.arrow05.getHeight())/2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        int x_nextLv = x_arrow + Task.arrow05.getWidth()/2 + space;
                        Tools.drawFontWithShadow(g, "" + lvOfBattleOver[i][1], x_nextLv,
                                y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                                0x00ffff00, 0x00ff0000, Graphics.TOP | Graphics.LEFT);
                        drawAvLvUpStar(g, x_expWord, y + 15, i);
                    } else {
                        drawLvUpInfo( g,  x_expNum,  y,  SystemPan.img_menuBg.getHeight(),  i);
                    }
                } else {
                    // Other roles show their experience counting up through
                    // SystemPan.drawNumberChanging.
                    g.drawString( "经验值", x_expWord,
                            y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                            Graphics.LEFT | Graphics.TOP);
                    SystemPan.drawNumberChanging(g, null,
                            Tools.myFont.stringWidth("8"), Tools.FONT_ROW_SPACE,
                            x_expNum,
                            y + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE)/2,
                            i, true);
                }

            }
        }
        if (isDrawOverLvUpInfo()) {
            haveRoleLvUp = false;
            battleRecover();
            battleOverInfo = null;
            // isEnterOpenBox is not a pure check: it rolls a random number and, on success, builds
            // the box panel and sets bState to B_openBox, so call it exactly once per finished win.
            if (!isEnterOpenBox()) {
                BattleController.returnScene();
            }
            if (SystemPan.isNumberChanging) {
                SystemPan.clearNumberChangingData();
            }
        }
    }

    /**
     * Decides whether the box screen follows a win: on 51 of 100 rolls normally, and always when a
     * boss is present. On success it builds the box panel, sets B_openBox and returns true;
     * otherwise it only returns false.
     */
    public boolean isEnterOpenBox(){
        boolean result = true;
        boolean isHaveBoss = false;
        for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
            if (enemySprite[j].enemy.isBoss == 1) {
                isHaveBoss = true;
                break;
            }
        }
        byte rate = 50;
        if(isHaveBoss){
            rate = 100;
        }
        int ran_value = Math.abs(SceneCanvas.ran.nextInt()%100);
        if(ran_value <= rate){
            initBoxPan();
            bState = B_openBox;
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Draws the defeat screen on black. Two words slide in from opposite sides, then the
     * bloodstain and a continue hint appear. On touch screens the whole screen becomes the left
     * soft key area.
     */
    private void drawBattleLose(Graphics g) {
        int space = SceneCanvas.self.height / 10;
        g.setColor(0);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        // showX grows by a sixteenth of the width each frame and snaps to the centre once within
        // 10 pixels of it. A width of 240 moves it 15 pixels per frame and stops it at 120.
        if (inShow) {
            // slide the words towards the middle of the screen
            if (Math.abs(showX - SceneCanvas.self.width / 2) > 10) {
                showX += SceneCanvas.self.width / 16;
            } else {
                inShow = false;
                showX = SceneCanvas.self.width >> 1;
            }
        }
        if (bloodstain == null) {
            bloodstain = Pool.getImageFromPool("/battle/hcxzb.png", 0);
            word1 = Pool.getImageFromPool("/battle/hcwz1.png", 0);
            word2 = Pool.getImageFromPool("/battle/hcwz2.png", 0);
        }
        g.drawImage(word1, showX, space * 2 + bloodstain.getHeight(), Graphics.TOP | Graphics.HCENTER);
        // The second word is placed at width minus showX, so it comes in from the other side.
        g.drawImage(word2, SceneCanvas.self.width - showX, space * 3 + bloodstain.getHeight() + word1.getHeight(),
                Graphics.TOP | Graphics.HCENTER);
        if (!inShow) {
            g.drawImage(bloodstain, SceneCanvas.self.width >> 1, space, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString("O键键继续", SceneCanvas.self.width >> 1, SceneCanvas.self.height - 10,
                    Graphics.BOTTOM | Graphics.HCENTER);
            if(Config.touchScreen) {
                MyTools.touchAreaOfLeftSoft = new int[] {0, 0, SceneCanvas.self.width, SceneCanvas.self.height};
            }
        }
    }

    private void initBattleOverInfo(){
        // Only B_WIN hands out rewards; any other state just adds the failure line. Story
        // battles return early, so they get no rewards and skip setBattleOverInfo.
        if(bState == B_WIN){
            if(SceneCanvas.self.game.eventManager.storyBattle){
                return;
            }
            // One slot per role for SystemPan's experience count-up. All slots start finished, and
            // only roles that gain experience are marked as running.
            SystemPan.baseNumber = new int[roles.length];
            SystemPan.addNumber = new int[roles.length];
            SystemPan.isNumChangingOver = new boolean[roles.length];
            byte i;
            for(i = 0; SystemPan.isNumChangingOver != null && i < SystemPan.isNumChangingOver.length; i++){
                SystemPan.isNumChangingOver[i] = true;
            }
            SystemPan.tempAddNumber = new int[roles.length];
            SystemPan.arrow3OffY = new short[roles.length];
            if(SystemPan.arrow03 == null){
                SystemPan.arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
                SystemPan.levelup01 = new Animate[10];
                for (i = 0; i < SystemPan.levelup01.length; i++) {
                    SystemPan.levelup01[i] = new Animate();
                    SystemPan.levelup01[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
                    SystemPan.levelup01[i].visible = false;
                }
            }
            int money = 0;
            short levelRan = 0;
            // Money adds every enemy's money value scaled by each role's level percent, then
            // divides by the party size. Two roles, one enemy worth 100 and percents of 100 and 50
            // give (100 + 50) / 2 = 75. levelRan adds up the same percents for the drop chance
            // later.
            for (i = 0; i < roles.length; i++) {
                for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
                    int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0], enemySprite[j].enemy.enBaseData[9]);
                    money += enemySprite[j].enemy.enBaseData[8] * addPercentOfLvDifference / 100;
                    levelRan += addPercentOfLvDifference;
                }
            }
            money = money / roles.length;
            StringBuffer bf = new StringBuffer();
            if (money > 0) {
                // The bonus is a percentage added on top: a bonus of 20 turns 75 into 120*75/100 =
                // 90. The multiplier text is shown only when the bonus is over 100.
                int multipleOfMoney = Artifacts.getArAddMoneyExp() + Task.addValueOfSuccess(15);
                money = (multipleOfMoney + 100) * money / 100;
                if (multipleOfMoney > 100) {
                    bf.append("银两+").append(money).append("（").append(Game.getMoneyStr(multipleOfMoney + 100)).append("倍）");
                } else {
                    bf.append("银两+").append(money);
                }
                battleOverInfo.addText(bf.toString(), null, 16777215);
                GameData.addMoney(money);
            }
            lvOfBattleOver = new short[roles.length][2];
            // The experience multiplier in percent is SmsPan.dbExp[2] times 100 plus the artifact
            // and task bonuses; 1 with a bonus of 10 gives 110.
            int multipleOfExp = SmsPan.dbExp[2] * 100 + Artifacts.getArAddMoneyExp() + Task.addValueOfSuccess(13);
            for (i = 0; i < roles.length; i++) {
                // A role earns experience only while below SmsPan.lvLimit, unless the limit was
                // bought, and only if alive, unless SmsPan.dbTraining is set.
                if((SmsPan.isBuyLvLimit || roles[i].statusData[0] < SmsPan.lvLimit) &&
                        (roles[i].statusData[3] > 0 || SmsPan.dbTraining)){
                    int exp = 0;
                    for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
                        int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0], enemySprite[j].enemy.enBaseData[9]);
                        exp += enemySprite[j].enemy.enBaseData[7] * addPercentOfLvDifference / 100;
                    }
                    if (exp > 0) {
                        exp = exp * multipleOfExp / 100;
                        roles[i].statusData[1] += exp;
                        SystemPan.addNumber[i] = exp;
                        if (SystemPan.levelup01 != null && SystemPan.levelup01[i] != null) {
                            SystemPan.levelup01[i].setFrame(0);
                            SystemPan.levelup01[i].visible = true;
                            SystemPan.isNumChangingOver[i] = false;
                        }
                        SystemPan.isNumberChanging = true;
                        short lvUpBeforeLV = (short) roles[i].statusData[0];
                        lvOfBattleOver[i][0] = lvUpBeforeLV;
                        // Levels up for as long as experience covers the requirement, carrying the
                        // rest over. Level 10 with 1200 of 1140 becomes level 11 with 60, now
                        // needing 20*11*6 = 1320.
                        while (roles[i].statusData[1] >= roles[i].statusData[2]) {
                            roles[i].statusData[0]++;
                            Skill.autoUpSkill(roles[i]);
                            GameData.addScore(1, 1, 0);
                            roles[i].statusData[1] -= roles[i].statusData[2];
                            roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
                        }
                        if(Skill.upInfo != null && !Skill.upInfo.equals("")){
                            SceneCanvas.self.showAlert(Skill.upInfo, true);
                        }
                        lvOfBattleOver[i][1] =  (short) roles[i].statusData[0];
                        // vary is the number of levels gained; its stat text is split into lines
                        // for drawLvUpInfo.
                        byte vary = (byte) (roles[i].statusData[0] - lvUpBeforeLV);
                        if(vary > 0){
                            if (strArr_LvUpInfo == null) {
                                strArr_LvUpInfo = new String[roles.length][];
                                index_infoShow = new short[roles.length];
                                time_curInfoShow = new long[roles.length];
                            }
                            String str_lvUpInfo = Task.roleUpDate2(roles[i], vary);
                            strArr_LvUpInfo[i] = Tools.splitStr(str_lvUpInfo, "，", 100);
                        }
                    }
                }
                // Each role's equipped artifact below max level gains one experience per win,
                // whether or not the role itself earned experience.
                for (byte k = 0; k < Artifacts.artifacts.length; k ++) {
                    if(Artifacts.artifacts[k] == null || Artifacts.artifacts[k].level >= Artifacts.maxLevel ||
                            Artifacts.artifacts[k].number != roles[i].artifacts_num){
                        continue;
                    }
                    Artifacts.artifacts[k].curExp ++;
                    if(Artifacts.artifacts[k].update() == true){
                        battleOverInfo.addText(Artifacts.artifacts[k].name + " 升到 " + Artifacts.artifacts[k].level + "级", null, 16711680);
                    }
                }
            }
            GameData.updateRoleData(roles);
            Item.readItemData();
            // levelRan becomes the average level percent over all role and enemy pairs: 100, 50,
            // 100 and 100 average to 87. It feeds percentToAmend.
            levelRan = (short) (levelRan / (enemySprite.length * roles.length));
            boolean pointOutEquipOverStep = false;
            for(i = 0; enemySprite!=null && i < enemySprite.length; i++){
                byte j = 0;
                while(enemySprite[i].enemy.enEq != null && j < enemySprite[i].enemy.enEq.length){
                    // Equipment drops stop once the bag is full; the warning is added only once.
                    if(GameData.getEquipSum() >= GameData.equipBoxSum){
                        if(!pointOutEquipOverStep){
                            battleOverInfo.addText("包裹中装备格子不够，请及时清理", null, 16777215);
                        }
                        pointOutEquipOverStep = true;
                        break;
                    }
                    boolean addEquip = false;
                    // Drop chance is in tenths of a percent from enEqRnd, scaled by percentToAmend
                    // and the artifact bonus, and hits when a 0..999 roll is at or below it. A
                    // chance of 100 with a bonus of 20 becomes 120, which hits on 121 rolls of
                    // 1000.
                    if(enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length){
                        int gl = enemySprite[i].enemy.enEqRnd[j];
                        gl = percentToAmend(gl, levelRan);
                        short add = Artifacts.getArAddCimelia();
                        gl += gl * add/100;
                        int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
                        if(rnd <= gl){
                            addEquip = true;
                        }else{
                            addEquip = false;
                        }
                    }
                    if(addEquip){
                        short equipNumberIndex = Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);
                        if(equipNumberIndex >= 0){
                            // Rank bands come from Equip.eqPro in percent, times 10. With {60, 30,
                            // 10}, rolls 1..600 give rank 1, 601..900 rank 2 and 901..1000 rank 3.
                            // SmsPan.buyGTimes adds 300 to the roll, and rolls beyond the third
                            // band give rank 2.
                            int rand = MyTools.getRandInt(1, 1000);
                            if (SmsPan.buyGTimes > 0) {
                                rand += 300;
                            }
                            byte rank;
                            if (rand <= Equip.eqPro[0] * 10) {
                                rank = 1;
                            } else if (rand <= (Equip.eqPro[0] + Equip.eqPro[1])  * 10) {
                                rank = 2;
                            } else if (rand <= (Equip.eqPro[0] + Equip.eqPro[1] + Equip.eqPro[2]) * 10) {
                                rank = 3;
                            } else {
                                rank = 2;
                            }
                            String tipInfo = Equip.eqNameArr[equipNumberIndex] + "("+Equip.prefixOfRank[rank - 1]+")";
                            GameData.addEquipToBag(enemySprite[i].enemy.enEq[j], rank);
                            battleOverInfo.addText(tipInfo, null, Equip.wordsColor[rank - 1]);
                        }
                    }
                    j++;
                }
                for(j = 0; enemySprite[i].enemy.enIt != null && j < enemySprite[i].enemy.enIt.length; j++){
                    short itemNumberIndex = Item.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
                    if(itemNumberIndex >= 0){
                        boolean isAllow = false;
                        // Type 4 items drop only while an accepted task (state 1) still needs more
                        // of them. Type 7 items drop only when none is held. Other types always
                        // qualify.
                        if (Item.itemType[itemNumberIndex] == 4) {
                            // task items drop only while an accepted task still needs them
                            for (byte k = 0; GameData.tasks != null && k < GameData.tasks.length; k++) {
                                if (GameData.tasks[k].state == 1) {
                                    int[][] getItems = Task.getCompleteConditions_Arr2(GameData.tasks[k].number, 2);
                                    if (getItems != null) {
                                        for (byte p = 0; p < getItems.length; p++) {
                                            if (getItems[p][0] == enemySprite[i].enemy.enIt[j] && Item.getItemCount(getItems[p][0]) < getItems[p][1]) {
                                                isAllow = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }else if (Item.itemType[itemNumberIndex] == 7) {
                            if(Item.getItemCount(enemySprite[i].enemy.enIt[j]) <= 0) {
                                isAllow = true;
                            }
                        }else{
                            isAllow = true;
                        }
                        if(isAllow){
                            boolean addItem = false;
                            // Items use the same per-mille chance as equipment, taken from
                            // enItRnd.
                            if(enemySprite[i].enemy.enItRnd != null && j < enemySprite[i].enemy.enItRnd.length){
                                int gl = enemySprite[i].enemy.enItRnd[j];
                                gl = percentToAmend(gl, levelRan);
                                short add = Artifacts.getArAddCimelia();
                                gl += gl * add/100;
                                int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
                                if(rnd <= gl){
                                    addItem = true;
                                }else{
                                    addItem = false;
                                }
                            }
                            // Types 4 and 7 ignore the bag limit. Each drop adds its icon, its
                            // name with x1 and a new row to the reward text.
                            if(addItem && (Item.getItemSum() < GameData.itemBoxSum || Item.itemType[itemNumberIndex] == 4
                                 || Item.itemType[itemNumberIndex] == 7)){
                                int iconNum = Item.itemIcon[itemNumberIndex][0];
                                Image icon = Equip.getIconImg(iconNum);
                                int clipw = Equip.getIconClipWH(iconNum)[0];
                                int cliph = Equip.getIconClipWH(iconNum)[1];
                                int clipIndex = (short) (Item.itemIcon[itemNumberIndex][1] - 1);
                                battleOverInfo.addElementOfImageBlock(icon, clipw,
                                        cliph, clipIndex);
                                battleOverInfo.addElementOfSpace(5);
                                Item.addItemToBag(enemySprite[i].enemy.enIt[j], 1);
                                battleOverInfo.addElementOfStr(Item.itemLib[itemNumberIndex] + " x1" , 0x00ffffff);
                                battleOverInfo.addOneRow();
                            }
                        }
                    }
                }
            }
        } else {
            // Any result other than a win shows only the failure line.
            battleOverInfo.addText("战斗失败", null, 16777215);
        }
        setBattleOverInfo(battleOverInfo);
    }

	/**
	 * Runs one battle frame. In B_ACTION_TIMING it revives fallen roles by artifact chance and
	 * checks for defeat and victory. It then scans roles before enemies and lets the first sprite
	 * whose time bar is full act, so only one sprite acts per frame. Afterwards the step counters
	 * advance and the frame is drawn.
	 */
	public void run(Graphics g) {
		if(this.state == ST_GAMEING && bState==B_ACTION_TIMING){//战斗进行中,遍历所有精灵
			byte i;
			boolean isBattleOver=false;
			int roleTotalHP=0;
			////////////////////计算人物总体血量并判断是否有神器复活角色
			for(i = 0; i < roles.length; i++){
				// A fallen role's HP is pinned at 0 and rolled against its artifact's revive
				// percent; on success its HP and MP are restored to full.
				if(roles[i].statusData[3] <= 0){
					roles[i].statusData[3]=0;
					//按神器的复活几率随机复活人物
					short relivePercent=Artifacts.getArRelive(roles[i].id);
					if(relivePercent > 0){
						int rnd = Math.abs(SceneCanvas.ran.nextInt())%100;
						if(rnd <= relivePercent){
							roles[i].statusData[3] = roles[i].getShowTotalHPMax();
							roles[i].statusData[5] = roles[i].getShowTotalMPMax();
							SceneCanvas.self.showAlert("神器复活人物", true);
						}
					}
				}
				roleTotalHP+=roles[i].statusData[3];
			}
			////////////////////我方血量为"0"时转入"战败"状态
			if(roleTotalHP <= 0){//全部人死光了
				// A battle scripted to be lost ends at once and the event script continues with
				// step 26. Otherwise the revival prompt and the lose screen follow.
				if(SceneCanvas.self.game.eventManager.mustLose){
					SceneCanvas.self.game.eventManager.battleResult=-1;
					SceneCanvas.self.game.endBattle();
					SceneCanvas.self.game.eventManager.nextScript(0, 26);
				}else{
					isAskRevival=false;
					bState=B_LOSE;
					isBattleOver=true;
					battleRecover();
					Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
				}
			}
			////////////////////计算敌人总体血量并判断
			int enemyTotalHP=0;
			for(i = 0; i < enemySprite.length; i++){
				enemyTotalHP+=enemySprite[i].enemy.enBaseData[0];
			}
			// The battle is won once the enemies' HP adds up to 0 or less.
			if(enemyTotalHP <= 0){//全部怪物死光了
				isAskBuyLvLimit=false;
				bState=B_WIN;
				isBattleOver=true;
				for(i = 0; i < roles.length; i++){
					if(lvOfBattleOver!=null && lvOfBattleOver[i]!=null && lvOfBattleOver[i][1] > lvOfBattleOver[i][0]) {
						haveRoleLvUp=true;
					}
				}
				Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
			}
			/*****************************************************************************************************/
			for(i = 0; !isBattleOver && i < roles.length+this.enemySprite.length; i++){
				// Indexes below roles.length are roles; the rest are enemies at i minus
				// roles.length.
				if(i < roles.length){//先遍历我方人物,跳过阵亡人物
					
						curEnemy=null;
						// Fallen roles and roles with a nonzero state_battleCount are skipped.
						if(roles[i].statusData[3] <= 0)continue;
						if(roles[i].state_battleCount != 0)continue;
						// A start time of 0 means the bar starts running now, and getTime turns
						// the role's speed into the full time. Progress is the banked time in
						// curTime_battleCommand1 plus the time since startTime.
						if(roles[i].startTime_battleCommand == 0){
							roles[i].startTime_battleCommand=System.currentTimeMillis();
							System.out.println("roles id="+roles[i].id);
							roles[i].totalTime_battleCommand=getTime(roles[i].getBattleTotalSpeed());
						}
						roles[i].curTime_battleCommand=roles[i].curTime_battleCommand1+(int)(System.currentTimeMillis()-roles[i].startTime_battleCommand);
						if(roles[i].curTime_battleCommand >= roles[i].totalTime_battleCommand){
							roles[i].curTime_battleCommand=roles[i].totalTime_battleCommand;
							// Banks every other waiting sprite's progress and clears its start
							// time, so the time spent on this action does not count toward their
							// bars.
							updataSpriteTimes();
							/*****************************************************************************************************/
							
							//是否检测人物行动术法产生的效果
							if(!roles[i].needShowAddAbilitysOfHpMp){
								// A full bar is handled in two passes. The first pass applies
								// per-turn effects and, if numbers must be shown, stops here with
								// bState at B_continueEffect. When that phase ends the bar is
								// still full, so the second pass clears the flag and lets the role
								// act.
								boolean isHave=changeTurnEffect(roles[i], true);
								if(isHave){
									roles[i].needShowAddAbilitysOfHpMp=true;
									break;
								}
							}else{
								roles[i].needShowAddAbilitysOfHpMp=false;
							}
							/*****************************************************************************************************/
							//是否禁止人物行动产生的效果
							if(!(roles[i].round_addAbilitysOfBattleTemp_bad == null || roles[i].round_addAbilitysOfBattleTemp_bad != null && roles[i].round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0)){
								// A stopped role loses its turn: its bar restarts from empty and
								// an alert shows its name.
								roles[i].startTime_battleCommand=0;
								roles[i].totalTime_battleCommand=roles[i].curTime_battleCommand=roles[i].curTime_battleCommand1=0;
								SceneCanvas.self.showAlert(roles[i].name+"停止行动", true);
							}else{
								curRole=roles[i];
								/*****************************************************************************************************/
								curShowBigFaceRole=curRole;
								//混乱状态
								if(curRole.round_addAbilitysOfBattleTemp_bad != null && curRole.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] > 0){
									// A confused role skips the menu and acts at once with act 6.
									curRole.playerNextAct=6;
									curRole.type_preAct=0;
									roleStartAct();
								}else{
									if(autoBattle){
										autoBattle();
									}else{
										// The menu opens on the entry this role chose last time,
										// and event battles then run script step 25.
										menuIndex = curRole.index_choosedBattleMenu;//记录当前角色上次选择的菜单
										setMenu();
										bState=B_PLAYER_COMMAND;
										comState=CMD_CHOOSING_MENU;
										if(SceneCanvas.self.game.eventManager.eventBattle){
											SceneCanvas.self.game.eventManager.nextScript(0, 25);//执行战斗事件剧本
										}
									}
								}
							}
							/*****************************************************************************************************/
							stop(roles[i]);
							// stop() counts down stop and confusion after each full bar, and the
							// break limits the scan to one sprite per frame.
							break;
						}
				
				}else{
					
					// Enemy branch. Timing, per-turn effects and stop handling match the role
					// branch.
					curRole=null;
					if(enemySprite[i-roles.length].enemy.enBaseData[0] <= 0)continue;
					if(enemySprite[i-roles.length].state_battleCount != 0)continue;
					if(enemySprite[i-roles.length].startTime_battleCommand == 0){
						enemySprite[i-roles.length].startTime_battleCommand=System.currentTimeMillis();
						System.out.println("enemySprite id="+enemySprite[i-roles.length].id);
						enemySprite[i-roles.length].totalTime_battleCommand=getTime(enemySprite[i-roles.length].getEnemySpeed());
					}
					enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand1+(int)(System.currentTimeMillis()-enemySprite[i-roles.length].startTime_battleCommand);
					if(enemySprite[i-roles.length].curTime_battleCommand >= enemySprite[i-roles.length].totalTime_battleCommand){
						enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].totalTime_battleCommand;
						updataSpriteTimes();
						/*****************************************************************************************************/
						
						//是否检测人物行动术法产生的效果
						if(!enemySprite[i-roles.length].needShowAddAbilitysOfHpMp){
							boolean isHave=changeTurnEffect(enemySprite[i-roles.length], false);
							if(isHave){
								enemySprite[i-roles.length].needShowAddAbilitysOfHpMp=true;
								break;
							}
						}else{
							enemySprite[i-roles.length].needShowAddAbilitysOfHpMp=false;
						}
						/*****************************************************************************************************/
						//是否禁止人物行动产生的效果
						if(!(enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad == null || enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad != null && enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0)){
							enemySprite[i-roles.length].startTime_battleCommand=0;
							enemySprite[i-roles.length].totalTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand1=0;
							SceneCanvas.self.showAlert(enemySprite[i-roles.length].name+"停止行动", true);
						}else{
							curEnemy=enemySprite[i-roles.length];
							/*****************************************************************************************************/
							//混乱状态
							if(curEnemy.round_addAbilitysOfBattleTemp_bad != null && curEnemy.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] > 0){
								// A confused enemy gets act 6, and loadEnemyResource picks its
								// target.
								curEnemy.playerNextAct=6;
							}else{
								//随机选择攻击目标,目标已阵亡时改选第一个存活的人物
								byte beatRoleIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%roles.length);
								// A random role is the default target; if that role has fallen,
								// the first living role is used instead.
								if(roles[beatRoleIndex].statusData[3] <= 0){
									for(byte j = 0; j < roles.length; j++){
										if(roles[j].statusData[3] > 0){
											beatRoleIndex = j;
											break;
										}
									}
								}
								//随机数是否满足释放技能的几率
								boolean isATK=true;//默认普通攻击
								//是否禁止使用技能
								if((curEnemy.enemy.enSk != null && (curEnemy.round_addAbilitysOfBattleTemp_bad == null || (curEnemy.round_addAbilitysOfBattleTemp_bad != null && curEnemy.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill] <= 0)))){
									// Unless it is skill-locked, the enemy picks a random skill
									// row [skill number, percent]. It uses the skill when a 0..99
									// roll is at or below the percent and it has enough MP; a
									// percent of 30 succeeds on 31 rolls. Otherwise it attacks.
									byte enemySkillIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%curEnemy.enemy.enSk.length);
									byte rnd = (byte)(Math.abs(SceneCanvas.ran.nextInt())%100);
									short skillRate = curEnemy.enemy.enSk[enemySkillIndex][1];
									if(rnd <= skillRate){	
										short enemyChoosedSkillNum = curEnemy.enemy.enSk[enemySkillIndex][0];
										short skIndex=Skill.getSkNumberIndex(enemyChoosedSkillNum);
										if(skIndex >= 0){
											if(curEnemy.enemy.enBaseData[2] >= Skill.skMPArr[skIndex][0]){
												isATK=false;
												curEnemy.playerNextAct=1;
												curEnemy.skillNumBattleChoosed=(byte)curEnemy.enemy.enSk[enemySkillIndex][0];
												// An attack skill with range 1 hits the chosen role,
												// and any other range hits every living role. Other
												// skill types keep the previous targetIndex.
												if(Skill.getSkillType(enemyChoosedSkillNum)[0] == 1){//是攻击类技能数据才进这里
													if(Skill.skRangeArr[skIndex] == 1){
														curEnemy.targetIndex=new byte[1];
														curEnemy.targetIndex[0]=beatRoleIndex;
													}else{
														//群攻时以所有存活人物为目标
														curEnemy.targetIndex=getLivedRolesIndex();
													}
												}
											}
										}
									}
								}
								if(isATK){//普通攻击
									curEnemy.playerNextAct=0;
									//攻击单个目标
									curEnemy.targetIndex=new byte[1];
									curEnemy.targetIndex[0]=beatRoleIndex;
								}
								
							}
							updataSpriteTimes();
							/*****************************************************************************************************/
							//调转敌方加载数据源
							curEnemy=enemySprite[i-roles.length];
							//加载怪物行动资源
							loadEnemyResource(enemySprite[i-roles.length]);
							// Starts the enemy action phase; turnTimer now advances the enemy's
							// step counters.
							bState=B_ENEMY_ACT;
							//开始记录怪回合
							turnTimerOn=true;
						}
						
						/*****************************************************************************************************/
						stop(enemySprite[i-roles.length]);
						break;
					}
				
				}
			}
		}
		
		// turnTimer is called every frame in every state and checks turnTimerOn itself.
		turnTimer();
		if(bState == B_allDie){
			turnTimerAllDie();
		}
		paint(g);
	}

	/**
	 * Draws the whole battle frame; any exception is printed and the rest of the frame is skipped.
	 * While loading, only the loading screen and touch choice 4 are handled.
	 */
	private void paint(Graphics g) {
		try
		{
			if(state==ST_LOADING)
			{
				if(loading!=null)
					loading.drawLoading(g);
				MyTools.touchChoice(4);
				return;
			}
			//没有角色不动作
			if(!visible)
				return;
			if(SceneCanvas.self.threadStep%2==0)
			{
				fingerShock();
			}
			// City shake moves the view 4 pixels down on every fourth frame; the translation is
			// undone at the end of paint.
			if(cityShock)
			{
				if(SceneCanvas.self.threadStep%4==0)
				{
					yOffSet_cityShock=4;
				}else
					yOffSet_cityShock=0;
			}else
				yOffSet_cityShock=0;
			//平移 震动
			g.translate(0, yOffSet_cityShock);
			
			drawBack(g);
			// Roles and enemies are merged and sorted by on-screen y, so lower sprites draw over
			// higher ones.
			MySprite[] sprite = new MySprite[roles.length+enemySprite.length];
			System.arraycopy(roles, 0, sprite, 0, roles.length);
			System.arraycopy(enemySprite, 0, sprite, roles.length, enemySprite.length);
			sortSprite(sprite,0);
			byte i;

			for (i = 0; i < sprite.length; i++) {
				if (sprite[i] == null)
					continue;
				// First pass: every sprite except the acting role or enemy while the
				// special-effect prompt plays. That sprite is drawn again after the dark overlay
				// so it stands out.
				if (!isPlayExtraAv
						|| (curRole == null || curRole != sprite[i])
						&& (curEnemy == null || curEnemy != sprite[i])) {
					if (GameData.roleInTeam(sprite[i]))
						drawPlayer(g, sprite[i]);
					else
						drawEnemy(g, sprite[i]);
					sprite[i].paint(g);
					// Enemies get their bars and the floating recovery numbers while bars fill or
					// a command is being chosen.
					if (!GameData.roleInTeam(sprite[i])) {
						if (sprite[i].battleani != null && sprite[i].visible) {
							if (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND) {
								drawBldEfct2(g);
								drawEnemyHPMPBar(g, sprite[i]);
							}
							// Buff effects are hidden on the acting sprite (the enemy in B_ENEMY_ACT,
							// the role in B_PLAYER_ACT) while its skill is drawn.
							if (bState != B_ENEMY_ACT || curEnemy != sprite[i])
								drawBuffEffect(g, sprite[i]);
						}
					} else {
						if (bState != B_PLAYER_ACT || curRole != sprite[i])
							drawBuffEffect(g, sprite[i]);
					}
					drawAtkedAv(g, sprite[i]);
				}
			}
			// Skill effects are drawn above all sprites.
			if (bState == B_PLAYER_ACT)
				drawPlayerSkill(g, curRole);
			else if (bState == B_ENEMY_ACT)
				drawEnemySkill(g, curEnemy);
			if (isPlayExtraAv)
				drawBlackBg(g, 0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
			// The second pass runs only while the prompt plays, and it draws only the acting
			// sprites above the overlay.
			for (i = 0; i < sprite.length; i++) { 
				if (i >= sprite.length || !isPlayExtraAv)
					break;
				if (sprite[i] == null)
					continue;
				if (!isPlayExtraAv
						|| (curRole == null || curRole == sprite[i])
						&& (curEnemy == null || curEnemy == sprite[i])) {
					if (GameData.roleInTeam(sprite[i]))
						drawPlayer(g, sprite[i]);
					else
						drawEnemy(g, sprite[i]);
					sprite[i].paint(g);
					if (!GameData.roleInTeam(sprite[i])) {
						if (sprite[i].battleani != null && sprite[i].visible) {
							if (bState == B_ACTION_TIMING || bState == B_PLAYER_COMMAND)
								drawEnemyHPMPBar(g, sprite[i]);
							if (bState != B_ENEMY_ACT || curEnemy != sprite[i])
								drawBuffEffect(g, sprite[i]);
						}
					} else {
						if (bState != B_PLAYER_ACT || curRole != sprite[i])
							drawBuffEffect(g, sprite[i]);
					}
					drawAtkedAv(g, sprite[i]);
				}
			}
			// The bottom HUD gives each role a third of the width, with a face plus HP, MP and FP
			// bars and their values.
			if (bState != B_WIN && bState != B_LOSE) {
				int y_hp = 12;
				for (i = 0; i < roles.length; i++) {
					int baseX = SceneCanvas.self.width*i / 3 + 2;
					g.drawImage(roles[i].img_smallFace, baseX , SceneCanvas.self.height - 36 - 2, 36);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - 36, MyTools.num6,
							MyTools.num6W, MyTools.num6H, 1, 69, SceneCanvas.self.width / 3);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - 24,
							MyTools.num7, MyTools.num7W, MyTools.num7H, 2, 69, SceneCanvas.self.width / 3);
					if(MyTools.num9==null)
						MyTools.loadNumberImg(9);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - y_hp,
							MyTools.num9, MyTools.num9W, MyTools.num9H, 3, 69, SceneCanvas.self.width / 3);
				}//画人物HP
				//战斗指令条
				int x_img_battleTime = (SceneCanvas.self.width - img_battleTime.getWidth())/2;
				// The time bar is centred, 10 pixels from the top, or 18 on screens wider than
				// 240.
				int y_img_battleTime = 10;
				if(SceneCanvas.self.width > 240)
					y_img_battleTime = 18;
				g.drawImage(img_battleTime, x_img_battleTime, y_img_battleTime, Graphics.LEFT|Graphics.TOP);
				int y_img_smallHead =y_img_battleTime+16;
				short len_battleCommand = (short)img_battleTime.getWidth();
				for (i = 0; i < roles.length + enemySprite.length; i++) {
					MySprite curSprite = null;
					if(i < roles.length)//玩家
					{
						curSprite = roles[i];
						if(curSprite == null || curSprite.statusData == null || curSprite.statusData[3] <= 0)
							continue;
						int curShock = 0;
						if(comState == CMD_CHOOSING_ITEM_TARGET || comState == CMD_CHOOSING_OBJECT_OF_ATTACK ){
							if(curRole!=null && curRole.targetIndex!=null && Tools.intArrContain(curRole.targetIndex, i))
								curShock = shock;
						}
						// A head icon sits at its sprite's share of the bar: current time * bar
						// width / total time. 1500 of 3000 ms on a 200-pixel bar is 100 pixels in.
						// Fallen sprites, and those with a zero total or a nonzero
						// state_battleCount, are left out; targeted ones bob with shock.
						if(curSprite.state_battleCount == 0 && curSprite.totalTime_battleCommand != 0)
							g.drawImage(curSprite.img_smallHead, curSprite.curTime_battleCommand*len_battleCommand/curSprite.totalTime_battleCommand+ x_img_battleTime, y_img_smallHead - curSprite.img_smallHead.getHeight() + curShock, Graphics.HCENTER|Graphics.TOP);

				}
					else
					{
						curSprite = enemySprite[i-roles.length];
						if(curSprite == null || curSprite.enemy == null || curSprite.enemy.enBaseData == null || curSprite.enemy.enBaseData[0] <= 0)
							continue;
						int curShock = 0;
						if(comState == CMD_CHOOSING_OBJECT_OF_ATTACK ){
							if(curRole!=null && curRole.targetIndex!=null && Tools.intArrContain(curRole.targetIndex, i-roles.length+10))
								curShock = shock;
							
						}
						if(curSprite.state_battleCount == 0 && curSprite.totalTime_battleCommand != 0)
							g.drawImage(curSprite.img_smallHead, curSprite.curTime_battleCommand*len_battleCommand/curSprite.totalTime_battleCommand + x_img_battleTime, y_img_smallHead - curSprite.img_smallHead.getHeight() + curShock, Graphics.HCENTER|Graphics.TOP);
					}
				}
				
			}

			if (bState == B_ACTION_TIMING ){
				msg = null;
				drawRoleInfo(g);
			}
			else if ( bState == B_PLAYER_COMMAND){
				switch(comState){
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					drawBattleInfo(g);
				}
			}
			else if ( bState == B_WIN ){
				// On a win the level-limit purchase prompt is offered once, before the win screen
				// is drawn. It appears only outside story battles and when a role sits at the
				// limit without the purchase; Game.inHeadLeader skips it.
				if(isAskBuyLvLimit==false && !Game.inHeadLeader)//购买等级上限
				{
					isAskBuyLvLimit=true;
					StringBuffer bf=new StringBuffer();
					boolean isOutLVLimit=false;
					if(!SceneCanvas.self.game.eventManager.storyBattle)//在剧情中不考虑等级上限
						for(i=0;i<roles.length;i++)
						if(roles[i].statusData[0]>=SmsPan.lvLimit)
						{
							if(SmsPan.isBuyLvLimit==false)
							{
								bf.append(roles[i].name+" ");
								isOutLVLimit=true;
							}
						}
					if(isOutLVLimit==true)
					{
						autoBattle=false;
						bf.append("已达"+SmsPan.lvLimit+"级上限，未开启“等级上限”功能将无法获得经验");
						bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], bf.toString(), 2, 500, (byte) 2, (byte) 1);						
					}

				}
				else
					drawBattleWin(g);
			}
			else if ( bState == B_LOSE ){
				// On a loss the revival prompt is offered once, except in must-lose battles, and
				// the lose screen is drawn on later frames.
				if(!isAskRevival){
					isAskRevival=true;
					if(SceneCanvas.self.game.eventManager.mustLose==false)//不是必输的战斗
					{
						autoBattle=false;//显示对话框的时候自动战斗结束 
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体战斗人物？", 2, 500, (byte) 2, (byte) 1);
					}
				}
				else
					drawBattleLose(g);
			}
			else if ( bState == B_openBox ){
				drawOpenBox(g);
			}else if (bState == B_allDie)
				drawAllDieEffect(g);
			String note=null;
			int y_note = SceneCanvas.self.height - 96 + 4;
			// An action phase ends once no turn timer is running and every special effect, number
			// and fade-out is done; the combo count then resets.
			if(bState==B_PLAYER_ACT ||bState == B_ENEMY_ACT||bState == B_allDie){
				boolean isPlayOver1;
				boolean isPlayOver2;
				boolean isPlayOver3=false;
				if(count_batter>0)
				{
					if(img_batterWord==null)
					{
						img_batterWord= Pool.getImageFromPool(
								"/battle/240menust54.png", 0);
						img_batterNum1= Pool.getImageFromPool(
								"/battle/240menust55.png", 0);
						img_batterNum2= Pool.getImageFromPool(
								"/battle/240menust56.png", 0);
					}
					if(img_batterWord!=null)
					{
						Image img_num = img_batterNum1;//数字
						if (isDrawCritNum ) {
							if (time_drawCritNum == 0)
								time_drawCritNum = System.currentTimeMillis();
							if (System.currentTimeMillis() - time_drawCritNum > 1000) {
								isDrawCritNum = false;
								time_drawCritNum = 0;
							}
							img_num = img_batterNum2;
						}
						// The digit image holds ten glyphs side by side, and the combo word is
						// drawn after the digits.
						int w_numClip = img_num.getWidth() / 10;//数字分割的宽度
						int x_num = SceneCanvas.self.width/2-15;
						int y_num = 50;
						Tools.drawNumberImage(g,
								count_batter,
								x_num,
								y_num,
								img_num,
								w_numClip,//数字宽度
								img_num.getHeight(),//数字高度
								Graphics.LEFT|Graphics.TOP);
						g.drawImage(img_batterWord,
								Tools.getNumberLength(count_batter)* w_numClip + x_num,
								y_num + (img_num.getHeight() - img_batterWord.getHeight()) / 2,
								Graphics.LEFT|Graphics.TOP);
					}
				}
				isPlayOver1 = drawSpecialEffect(g);
				isPlayOver2 = drawBldEfct(g);
				// Enemy fade-outs are checked only after everything else has finished, so a dying
				// enemy stays visible until its numbers are gone.
				if(turnTimerOn==false&&turnTimerOnAllDie==false&&isPlayOver1&&isPlayOver2&&!isPlayExtraAv)
					isPlayOver3=isDrawOverEnemyDisappear(g);			
				if((turnTimerOn==false&&turnTimerOnAllDie==false&&isPlayOver1&&isPlayOver2&&isPlayOver3))
				{
					bState = B_ACTION_TIMING;
					count_batter=0;
				}
			}
			
			else if(bState==B_continueEffect){//画持续效果
				// Status tick numbers play first, then the fade-outs, and the phase returns to
				// timing when both are done.
				boolean isPlayOver1 = drawBldEfct1(g);
				boolean isPlayOver2 = false;
				if(isPlayOver1)
					isPlayOver2 = isDrawOverEnemyDisappear(g);
				if(isPlayOver1 && isPlayOver2){
					bState=B_ACTION_TIMING;
					
				}
				note = "持续效果中";
				
			}
			// During actions in auto play the bar shows how to stop it, and on touch screens that
			// strip becomes touch area 9. In every other phase the area is cleared.
			if(bState ==B_PLAYER_ACT ||bState == B_ENEMY_ACT){
				if(autoBattle){
					if(Config.touchScreen){
						note="点击此处停止自动战斗";
						int[] area = new int[4];
						area[1] = y_note;
						area[2] = SceneCanvas.self.width;
						area[3] = Tools.FONT_ROW_SPACE;
						MyTools.touchAreaOf9 = area;
					}
					else
						note="按任意键停止自动战斗";
				}
			}else
				MyTools.touchAreaOf9 = null; 

			if(note!=null && !"".equals(note))
			{
				SystemPan.drawMenuBg(g, 0, y_note, SceneCanvas.self.width);
				int x_msg=3;
				int y_msg=y_note+(SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
				int w_msgArea=SceneCanvas.self.width-x_msg-3;
				if(Tools.myFont.stringWidth(note)>w_msgArea)
					MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xFF0000);
				else
				{
					g.setColor(0xFFFFFF);
					g.drawString(note, x_msg+w_msgArea/2, y_msg, Graphics.HCENTER|Graphics.TOP);
				}
			}
			g.translate(0, -yOffSet_cityShock);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 画战斗按钮
	 * **/
	private void drawBtMenu(Graphics g)
	{
		// Draws the ring menu at the screen centre. Act 0 loops; any other act plays once. Every
		// third frame, a finished non-zero act causes the animation to be re-read with the current
		// picture names and set back to act 0.
		btMenu.setPosition( SceneCanvas.self.width/2 , SceneCanvas.self.height/2 );
		btMenu.paint(g);
		if( SceneCanvas.self.threadStep%3==0 )
		{
			if( btMenu.getActID()!=0 && btMenu.getFrame()==(btMenu.getFrameLength()-1) )
			{
				btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
				btMenu.setAct( 0 );
			}
		}
		if( SceneCanvas.self.threadStep%2==0 )
		{
			if( btMenu.getActID()==0 )
				btMenu.nextFrame( true );
			else
				btMenu.nextFrame( false );
		}
	}

	//切换战斗菜单，reSet为真时重新载入菜单
	public void doMenuChange(int gameAction, boolean reSet)
	{
		// Updates the menu order for a key and rebuilds the picture names. reSet recreates the
		// animation with the default order 1 to 6.
		if(reSet)
		{
			btMenu = null;
			menuId = null;
			btMenu = new Animate();
			btMenu.readFile("/battle/btmenu01.av", "/battle/pics", 0);
			menuId = new byte[]{1,2,3,4,5,6};
		}
		else
		{
			byte temp;
			// Up or down swaps the pairs (0,3), (1,2) and (4,5), so {1,2,3,4,5,6} becomes
			// {4,3,2,1,6,5}.
			if(gameAction == Canvas.UP || gameAction == Canvas.DOWN)
			{
				//两两交换
				temp = menuId[0];
				menuId[0] = menuId[3];
				menuId[3] = temp;
				temp = menuId[1];
				menuId[1] = menuId[2];
				menuId[2] = temp;
				temp = menuId[4];
				menuId[4] = menuId[5];
				menuId[5] = temp;
			}
			else if(gameAction == Canvas.LEFT)
			{
				//向前轮转
				temp = menuId[0];
				// Left rotates forward: {1,2,3,4,5,6} becomes {2,3,4,5,6,1}.
				menuId[0] = menuId[1];
				menuId[1] = menuId[2];
				menuId[2] = menuId[3];
				menuId[3] = menuId[4];
				menuId[4] = menuId[5];
				menuId[5] = temp;
			}
			else if(gameAction == Canvas.RIGHT)
			{
				//向后轮转
				temp = menuId[5];
				// Right rotates backward: {1,2,3,4,5,6} becomes {6,1,2,3,4,5}.
				menuId[5] = menuId[4];
				menuId[4] = menuId[3];
				menuId[3] = menuId[2];
				menuId[2] = menuId[1];
				menuId[1] = menuId[0];
				menuId[0] = temp;
			}
		}
		// Picture slots 0 to 9 take menu pictures in a fixed slot order, while 10 and 11 always
		// use the same two files. menuIndex always ends up as the front entry.
		avPicName = new String[12];
		avPicName[0] = "240btmss0" + menuId[0] + ".png";
		avPicName[1] = "240btmss0" + menuId[5] + ".png";
		avPicName[2] = "240btmss0" + menuId[1] + ".png";
		avPicName[3] = "240btmss0" + menuId[4] + ".png";
		avPicName[4] = "240btmss0" + menuId[2] + ".png";
		avPicName[5] = "240btmss0" + menuId[3] + ".png";
		avPicName[6] = "240btms0" + menuId[3] + ".png";
		avPicName[7] = "240btms0" + menuId[0] + ".png";
		avPicName[8] = "240btms0" + menuId[5] + ".png";
		avPicName[9] = "240btms0" + menuId[1] + ".png";
		avPicName[10] = "menuy02.png";
		avPicName[11] = "240btmf01.png";
		menuIndex = menuId[0];
	}

	//按当前选中的菜单项重排菜单并载入图片
	private void setMenu()
	{
		// Rotates the order so that menuIndex comes first; 3 gives {3,4,5,6,1,2}, and any other
		// value keeps the current order. The animation is then re-read with the new pictures at
		// act 0.
		if(menuIndex == 1)
			menuId = new byte[]{1,2,3,4,5,6};
		else if(menuIndex == 6)
			menuId = new byte[]{6,1,2,3,4,5};
		else if(menuIndex == 3)
			menuId = new byte[]{3,4,5,6,1,2};
		else if(menuIndex == 5)
			menuId = new byte[]{5,6,1,2,3,4};
		else if(menuIndex == 2)
			menuId = new byte[]{2,3,4,5,6,1};
		else if(menuIndex == 4)
			menuId = new byte[]{4,5,6,1,2,3};
		avPicName = new String[12];
		avPicName[0] = "240btmss0" + menuId[0] + ".png";
		avPicName[1] = "240btmss0" + menuId[5] + ".png";
		avPicName[2] = "240btmss0" + menuId[1] + ".png";
		avPicName[3] = "240btmss0" + menuId[4] + ".png";
		avPicName[4] = "240btmss0" + menuId[2] + ".png";
		avPicName[5] = "240btmss0" + menuId[3] + ".png";
		avPicName[6] = "240btms0" + menuId[3] + ".png";
		avPicName[7] = "240btms0" + menuId[0] + ".png";
		avPicName[8] = "240btms0" + menuId[5] + ".png";
		avPicName[9] = "240btms0" + menuId[1] + ".png";
		avPicName[10] = "menuy02.png";
		avPicName[11] = "240btmf01.png";
		btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
		btMenu.setAct( 0 );
		menuIndex = menuId[0];
	}

	//计时 返回时间

	public int getTime(int v){
		System.out.println("v="+v);
		// Time in ms for a bar to fill: 4000 minus 4 ms per speed point minus
		// GameData.battleRunTime, and at least 1. Speed 0 or less counts as 1. Speed 250 with no
		// run time gives 4000 - 1000 = 3000 ms.
		int maxTime = 4000;
		int maxV = 1000;
		int time= maxTime - maxTime * (v<=0?1:v)/maxV- GameData.battleRunTime;
		if(time<=0)
			time=1;
		System.out.println("time="+time);
		return time ;
	}

	//查找技能在技能组中的下标，找不到返回-1
	public static short getSkillSetIndex(short[][] skillSet,int skillId) {
		// Finds the skillSet row whose first value is skillId, or -1. loadResource looks up -1 for
		// a plain attack, -2 for an item and -3 for the confused action.
		short index = -1;
		for (short i = 0; skillSet != null && i < skillSet.length; i++) {
			if (skillSet[i][0] == skillId) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Handles enemies at 0 HP and returns true when no fade-out is still playing. In event battles
	 * a dead enemy is put back to 1 HP instead. Otherwise it is hidden and plays an EcEffect fade,
	 * and at the end of the fade its art is freed and the kill is counted for tasks and score.
	 */
	private boolean isDrawOverEnemyDisappear(Graphics g) {
		boolean isTrue = true;
		for (byte i = 0; enemySprite != null && i < enemySprite.length;i++) {
			if (enemySprite[i].enemy.enBaseData[0] <= 0) {
				if (SceneCanvas.self.game.eventManager.eventBattle) {
					enemySprite[i].enemy.enBaseData[0] = 1;
				} else {
					enemySprite[i].visible = false;
					if(enemyEcEffectArr == null) {
						enemyEcEffectArr = new EcEffect[enemySprite.length];		//敌人死亡后的效果
					}
					if(enemyEcEffectArr != null) {
						// The fade is created only while battleani exists, and battleani is
						// cleared when the fade ends, so each enemy fades and is counted once.
						if(enemyEcEffectArr[i] == null && enemySprite[i].battleani != null) {
							enemyEcEffectArr[i] = new EcEffect(enemySprite[i], true);
						}
						if(enemyEcEffectArr[i] != null) {
							enemyEcEffectArr[i].paint(g);
							enemyEcEffectArr[i].move();
							if(!enemyEcEffectArr[i].visible) {
								enemyEcEffectArr[i] = null;
								enemySprite[i].roleImg = null;
								enemySprite[i].battleani = null;
								enemySprite[i].visible = false;
								Task.updataKillEnemyAmount(enemySprite[i].id);
								GameData.addScore(8, enemySprite[i].enemy.enBaseData[9], 0);
							}
						}
					}
				}
			} 
		}
		if (enemyEcEffectArr != null){
			if (enemyEcEffectArr != null) {
				for (byte i = 0; i < enemyEcEffectArr.length; i++) {
					if (enemyEcEffectArr[i] != null) {
						isTrue = false;
						break;
					}
				}
			}
		}
		return isTrue;
	}
	
	/**
	 * Plays the action damage numbers and removes the finished ones, walking backward so a removal
	 * does not skip an entry. When the list is gone, any shake forced by a special effect stops
	 * and true is returned.
	 */
	private boolean drawBldEfct(Graphics g) {
		
		for (short i = 0; bloodNumberArr != null && i < bloodNumberArr.length;
				i++) {
			if (bloodNumberArr[i] != null) {
					bloodNumberArr[i].paint(g);
					bloodNumberArr[i].move();
			}
		}
		if (bloodNumberArr != null) {
			for (int i = bloodNumberArr.length - 1; i >= 0;i--) {
				if (bloodNumberArr[i] != null && !bloodNumberArr[i].visible) {
					bloodNumberArr = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr, i);
				}
			}
		}
		boolean _isDrawOk = false;
		if (bloodNumberArr == null) {
			if(spectialEffectCityShock) {
				spectialEffectCityShock = false;
				cityShock = false;
			}
			_isDrawOk = true;
		}
		return _isDrawOk;
	}
	/**
	 * Same as drawBldEfct for the artifact recovery numbers, without the shake handling.
	 */
	private boolean drawBldEfct2(Graphics g) {
		for (short i = 0; bloodNumberArr2 != null && i < bloodNumberArr2.length;
		i++) {
			if (bloodNumberArr2[i] != null) {
				bloodNumberArr2[i].paint(g);
				bloodNumberArr2[i].move();
			}
		}
		if (bloodNumberArr2 != null) {
			for (int i = bloodNumberArr2.length - 1; i >= 0;i--) {
				if (bloodNumberArr2[i] != null && !bloodNumberArr2[i].visible) {
					bloodNumberArr2 = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr2, i);
				}
			}
		}
		boolean _isDrawOk = false;
		if (bloodNumberArr2 == null) {
			_isDrawOk = true;
		}
		return _isDrawOk;
	}

	/**
	 * Same as drawBldEfct for the status tick numbers, without the shake handling.
	 */
	private boolean drawBldEfct1(Graphics g) {
		for (short i = 0; bloodNumberArr1 != null && i < bloodNumberArr1.length;
		i++) {
			if (bloodNumberArr1[i] != null) {
				bloodNumberArr1[i].paint(g);
				bloodNumberArr1[i].move();
			}
		}
		if (bloodNumberArr1 != null) {
			for (int i = bloodNumberArr1.length - 1; i >= 0;i--) {
				if (bloodNumberArr1[i] != null && !bloodNumberArr1[i].visible) {
					bloodNumberArr1 = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr1, i);
				}
			}
		}
		boolean _isDrawOk = false;
		if (bloodNumberArr1 == null) {
			_isDrawOk = true;
		}
		return _isDrawOk;
	}	
	
	//显示动画
	public static void drawEffect(Graphics g, MySprite sprite, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY) {
		// Poses a sprite for one step. The row whose step equals curStep sets the act and frame
		// and moves the sprite by a percentage of the path plus an offset. From x 100 to 40 at 50
		// percent with offset -10, xoff = -60*50/100 - 10 = -40. Steps without a row leave the
		// pose unchanged.
		if (sprite != null) {
			for (short i = 0; stepData != null && i < stepData.length;i++) {
				if (stepData[i][0] == curStep) {
					short act = stepData[i][1];
					short frame = stepData[i][2];
					short xPos = stepData[i][3];
					short xPosOff = stepData[i][4];
					short yPos = stepData[i][5];
					short yPosOff = stepData[i][6];
					if (sprite.battleani != null) {
						sprite.battleani.setAct(act);
						sprite.battleani.setFrame(frame);
						sprite.xoff = (short) ((endX - startX) * xPos / 100 + xPosOff);
						sprite.yoff = (short) ((endY - startY) * yPos / 100 + yPosOff);
					} 
					break;
				}
			}
		}
	}
	
	/**
	 * Same row layout for an effect animation, placed at absolute positions along the path. It is
	 * painted only on steps that have a row, and hMirror paints it flipped.
	 */
	public static void drawEffect(Graphics g, Animate ani, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY, boolean hMirror) {
		if (ani != null) {
			for (short i = 0; stepData != null && i < stepData.length;i++) {
				if (stepData[i][0] == curStep) {
					short act = stepData[i][1];
					short frame = stepData[i][2];
					short xPos = stepData[i][3];
					short xPosOff = stepData[i][4];
					short yPos = stepData[i][5];
					short yPosOff = stepData[i][6];
					ani.setAct(act);
					ani.setFrame(frame);
					ani.xPosition = (short) ((endX - startX) * xPos / 100
							+ startX + xPosOff);
					ani.yPosition = (short) ((endY - startY) * yPos / 100
							+ startY + yPosOff);
					if(hMirror) {
						ani.paint(g, true);
					} else {
						ani.paint(g);
					}
					break;
				}
			}
		}
	}

	/**
	 * Prepares the enemy's chosen action. It resets the enemy step counters and, for act 1, loads
	 * the skill effect tables. It then fixes the targets and charges MP. Each role that is
	 * targeted gains 5 FP.
	 */
	public void loadEnemyResource(MySprite ms_enemy) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		counter_skillEffectStep_enemy = -1;
		counter_actionStep = -1;
		skillEffect_enemy = null;
		step_skillEffect_enemy = null;
		step_skillEffectAtked_enemy = null;
		sign_skillEffectStop_enemy = 0;
		step_skillEffectStop_enemy = 0;
		
		isPlayExtraAv = false;
		av_extra = null;
		
		if (ms_enemy.playerNextAct == 1) {//playerNextAct为1时出现的动画在这里加载
			String skFileStr = null;
			short skIndex = Skill.getSkNumberIndex(
					ms_enemy.skillNumBattleChoosed);
			if (skIndex >= 0) {
				// A skill file name of "0" means no effect file is read.
				if (!Skill.skFileArr[skIndex].equals("0")) {
					skFileStr = Tools.readUTFFile("/skill/" +
							Skill.skFileArr[skIndex] + ".txt");
				}
			}
			if (skFileStr != null) {
				if (skillEffect_enemy == null) {
					String imgPgkMapStr = Tools.getStrProperty(skFileStr, "av");
					skillEffect_enemy = new Animate();
					skillEffect_enemy.readFile(imgPgkMapStr, "pics", 0);
				}
				// The skill file holds the animation in av, the effect steps under step:, the hits
				// under atked: and the special-effect step in stop.
				step_skillEffect_enemy = Tools.getShortLineArrEx2(
                        skFileStr, "step:", "end", "=");
				step_skillEffectAtked_enemy = Tools.getShortLineArrEx2(
                        skFileStr, "atked:", "end", "=");
				step_skillEffectStop_enemy = Tools.getByteProperty(
						skFileStr, "stop");
			}
		}
		if (ms_enemy.playerNextAct == 0) {//普通攻击，跳过已死亡的角色
			// The target moves on to the next living role, wrapping to 0; at least one role must
			// be alive.
			while (roles[ms_enemy.targetIndex[0]].statusData[3] <= 0) {
				ms_enemy.targetIndex[0] += 1;
				if (ms_enemy.targetIndex[0] > roles.length - 1) {
					ms_enemy.targetIndex[0] = 0;
				}
			}
			addFp(roles[ms_enemy.targetIndex[0]], 5);//targetIndex存放的就是敌人攻击的目标下标
		}else if (ms_enemy.playerNextAct == 1) {
			short skIndex = Skill.getSkNumberIndex(
                    ms_enemy.skillNumBattleChoosed);
			if (skIndex >= 0) {
				// Enemy skill level is enemy level / 10, capped at 6: level 45 gives 4 and level
				// 80 gives 6. The MP cost is based on that level.
				byte sLv = (byte) (ms_enemy.enemy.enBaseData[9] / 10);
				if (sLv > 6) {
					sLv = 6;
				}
				int amountOfMpMpOfUse = Skill.getMpOfUse(ms_enemy,
						ms_enemy.skillNumBattleChoosed, sLv, (byte) 2);
				
				ms_enemy.enemy.enBaseData[2] = changeValue(
						ms_enemy.enemy.enBaseData[2], 
						ms_enemy.enemy.enBaseData[3], 
						-amountOfMpMpOfUse);
				// A single-target skill keeps one target, moved past fallen roles for attack
				// skills. A group skill aims at every living role.
				if(Skill.skRangeArr[skIndex] == 1) {
					if (Skill.getSkillType(
							ms_enemy.skillNumBattleChoosed)[0] == 1) {
						while (roles[ms_enemy.targetIndex[0]].statusData[3] 
								<= 0) {
							ms_enemy.targetIndex[0] += 1;
							if (ms_enemy.targetIndex[0] > roles.length - 1) {
								ms_enemy.targetIndex[0] = 0;
							}
						}
					}
					addFp(roles[ms_enemy.targetIndex[0]], 5);
				} else {
					ms_enemy.targetIndex = getLivedRolesIndex();
					for (int i = 0; i < ms_enemy.targetIndex.length;i++) {
						addFp(roles[ms_enemy.targetIndex[i]], 5);
					}
				}
			}
		}else if (ms_enemy.playerNextAct == 6) {	
			// A confused enemy turns on another living enemy when a 0..99 roll is 50 or less (51
			// of 100) and such an enemy exists; otherwise it hits a random living role.
			byte odds = (byte) (Math.abs(SceneCanvas.ran
					.nextInt()) % 100);
			byte[] tempArr_enemys = null;
			if (odds <= 50) {
				byte[] tempArr_livedEnemys = getLivedEnemysIndex();
				for (byte i = 0; tempArr_livedEnemys != null
						&& i < tempArr_livedEnemys.length; i++) {
					if (enemySprite[tempArr_livedEnemys[i]
							- 10] != ms_enemy) {
						tempArr_enemys = Tools.addToByteArr(tempArr_enemys,
								tempArr_livedEnemys[i]);
					}
				}
			}
			if (tempArr_enemys != null) {
				byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
						% tempArr_enemys.length);
				ms_enemy.targetIndex = new byte[] { tempArr_enemys[atkIndex] };
			} else {
				byte[] livedRoles = getLivedRolesIndex();
				if (livedRoles != null) {
					byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
							% livedRoles.length);
					ms_enemy.targetIndex = new byte[] { livedRoles[atkIndex] };
				}
			}
		}
	}
	
	//初始化角色行动的资源：读取act文件中的动作步骤和技能特效，并校正攻击目标
	private void loadResource(MySprite ms_playerRole) {
		
		// Prepares the current role's action. It clears all action and effect tables, reads the
		// role's act file and the skill file, then fixes targets and charges MP, FP or the item.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		this.len_srcStepAction1 = 0;
		this.phase_skillEffect = 0;
		this.phase_action = 0;
		this.counter_skillEffectStep = -1;
		this.counter_actionStep = -1;
		this.step_action = null;
		this.step_actionAtked = null;
		this.sign_actionStop = null;
		this.actionSkillNumbers = null;
		this.step_actionStop = null;
		this.skillEffect = null;
		this.step_skillEffect = null;
		this.step_skillEffectAtked = null;
		this.sign_skillEffectStop = null;
		this.skEffSkillNumbers = null;
		this.step_skillEffectStop = null;
	
		isPlayExtraAv = false;
		av_extra = null;
		
		String actFileStr = Tools.readUTFFile("/data/role"
                + ms_playerRole.id + "act.txt");
		if (ms_playerRole.playerNextAct == 0 || ms_playerRole.playerNextAct == 1 ||
				ms_playerRole.playerNextAct == 2 || ms_playerRole.playerNextAct == 6) {				
			// skillSet rows are [action id, step table number]; the matching row names the stepN:,
			// atkedN: and stopN entries to read.
			short[][] skillSet = Tools.getShortLineArrEx2(actFileStr,	//获得act文件里skillSet的所有数据
                    "skillSet:", "end", "=");
			short skNum = -1;
			if(ms_playerRole.playerNextAct == 1) {
				skNum = ms_playerRole.choosedSkillOfBattle.number;
			} else if(ms_playerRole.playerNextAct == 2) {
				skNum = -2;
			} else if(ms_playerRole.playerNextAct == 6) {
				skNum = -3;
			}
			short getIndex = getSkillSetIndex(skillSet, skNum);
			byte i;
			if (getIndex >= 0) {
				this.step_action = new short[1][][];
				this.step_actionAtked = new short[1][][];
				this.step_actionStop = new byte[1];
				this.sign_actionStop = new byte[1];
	
				for (i = 0; i < this.step_action.length; i++) {						//攻击的动画只有一个
					this.step_action[i] = Tools.getShortLineArrEx2(actFileStr, "step"
                            + skillSet[getIndex][i + 1] + ":", "end", "=");
					this.step_actionAtked[i] = Tools.getShortLineArrEx2(actFileStr,
							"atked" + skillSet[getIndex][i + 1] + ":", "end",
                            "=");
					this.step_actionStop[i] = Tools.getByteProperty(actFileStr,
							"stop" + skillSet[getIndex][i + 1]);
				}
			}
	
			if (ms_playerRole.playerNextAct == 1) {
				String skFileStr = null;
				if (ms_playerRole.playerNextAct == 1) {
					short skNumberIndex = Skill.getSkNumberIndex(skNum);
					if(skNumberIndex >= 0) {
						if (!Skill.skFileArr[skNumberIndex].equals("0")) {
							skFileStr = Tools.readUTFFile("/skill/"
									+ Skill.skFileArr[skNumberIndex] + ".txt");
						}
					}
				}
				if (skFileStr != null) {
					if (this.skillEffect == null) {
						String imgPgkMapStr = Tools.getStrProperty(skFileStr, "av");
						this.skillEffect = new Animate[1];
						this.skillEffect[0] = new Animate();
						this.skillEffect[0].readFile(imgPgkMapStr, "pics" , 0);
					}
					this.step_skillEffect = new short[1][][];
					this.step_skillEffectAtked = new short[1][][];	//被攻击者的动画效果
					this.step_skillEffectStop = new byte[1];
					this.sign_skillEffectStop = new byte[1];

					// totalFrameSum counts the effect rows, which is the length the role's action
					// has to cover.
					int totalFrameSum = 0;
					for (i = 0; i < this.step_skillEffect.length; i++) {
						this.step_skillEffect[i] = Tools.getShortLineArrEx2(skFileStr,
								"step:", "end", "=");
						this.step_skillEffectAtked[i] = Tools.getShortLineArrEx2(
								skFileStr, "atked:", "end", "=");
						this.step_skillEffectStop[i] = Tools.getByteProperty(
								skFileStr, "stop");
						totalFrameSum += this.step_skillEffect[i].length;	//特效实际播放的帧数
					}
					// Unless the skill type's second entry is 0, an action shorter than the effect
					// is repeated to cover it. 6 action rows against 14 effect rows give 3 loops
					// and 18 rows, with len_srcStepAction1 = 6.
					boolean isATK_skill = false;
					byte[] typeArr = Skill.getSkillType(skNum);
					if(typeArr != null) {
						if(typeArr.length >= 2) {
							if(typeArr[1] == 0) {
								isATK_skill = true;
							}
						}
					}
					// 非攻击技能时，循环角色动作以覆盖整段特效
					if(!isATK_skill) {
						if (step_action != null) {
							if (step_action[0] != null) {
								if(step_action[0].length < totalFrameSum) {
									len_srcStepAction1 = (byte) step_action[0].length;
									int times_loop = totalFrameSum / step_action[0].length
											+ (totalFrameSum % step_action[0].length != 0 ? 1 : 0);
									short[][] tempStep = new short[step_action[0].length
									                                      * times_loop][];
									for(short i1 = 0; i1 < tempStep.length; i1++) {
										tempStep[i1] = step_action[0][i1 % step_action[0].length];
									}
									step_action[0] = tempStep;
								}
							}
						}
					}
				}
			}
		}
		// A plain attack moves off dead enemies to the next one, wrapping to slot 10 after slot 10
		// + enemyCount - 1; at least one enemy must be alive.
		if (ms_playerRole.playerNextAct == 0) {
			// 【保护】
			while (enemySprite[ms_playerRole.targetIndex[0]
					- 10].enemy.enBaseData[0] <= 0) {			//跳过已死亡的敌人
				ms_playerRole.targetIndex[0] += 1;
				if (ms_playerRole.targetIndex[0]
						- 10 
						> this.enemyCount - 1) {			//敌对列表里的人数
					ms_playerRole.targetIndex[0] = 10;		//敌人的目标下标从10开始
				}
			}
		}else if (ms_playerRole.playerNextAct == 1) {
			
			// Skills whose type entry 2 is 1 cost MP; all others cost FP through addFp.
			int amountOfMpMpOfUse = Skill.getMpOfUse(ms_playerRole,
					ms_playerRole.choosedSkillOfBattle.number,
					ms_playerRole.choosedSkillOfBattle.level, (byte) 1);
			
			if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
					.number)[2] == 1) {
				ms_playerRole.statusData[5] = changeValue(
						ms_playerRole.statusData[5], ms_playerRole
								.getShowTotalMPMax(), -amountOfMpMpOfUse);
			} else {
				addFp(ms_playerRole, -amountOfMpMpOfUse);
			}
			// A range-1 skill keeps one target, moved past fallen enemies or fallen allies
			// depending on which side the skill acts on. A group skill aims at every living enemy
			// or ally. Afterwards the role shares the skill's target array.
			if (ms_playerRole.choosedSkillOfBattle.sRange == 1) {
				if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
						.number)[0] == 1) {
					// 【保护】
					while (enemySprite[ms_playerRole.choosedSkillOfBattle
							.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						ms_playerRole.choosedSkillOfBattle.targetIndex[0] += 1;
						if (ms_playerRole.choosedSkillOfBattle.targetIndex[0]
								- 10 > this.enemyCount - 1) {
							ms_playerRole.choosedSkillOfBattle.targetIndex[0] = 10;
						}
					}
				} else {									//ally_me
					// 【保护】
					while (roles[ms_playerRole.choosedSkillOfBattle
							.targetIndex[0]].statusData[3] <= 0) {
						ms_playerRole.choosedSkillOfBattle.targetIndex[0] += 1;
						if (ms_playerRole.choosedSkillOfBattle.targetIndex[0] > roles.length - 1) {
							ms_playerRole.choosedSkillOfBattle.targetIndex[0] = 0;
						}
					}
				}
			} else {
				if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
						.number)[0] == 1) {
					ms_playerRole.choosedSkillOfBattle.targetIndex = getLivedEnemysIndex();
				} else {
					ms_playerRole.choosedSkillOfBattle.targetIndex = getLivedRolesIndex();
				}
			}
			ms_playerRole.targetIndex = ms_playerRole.choosedSkillOfBattle.targetIndex;
		} else if (ms_playerRole.playerNextAct == 2) {
			
			//单体道具作用于己方时，跳过已死亡的角色
			
			if (Item.getRange(ms_playerRole.choosedGoodsOfBattle.number)
					== 1 
					&& 
					Item.getTarget(ms_playerRole.choosedGoodsOfBattle.number)
					== 1 
					&& 
					Item.getUseType(ms_playerRole.choosedGoodsOfBattle.number)
					[0] != 4) {
				// 【保护】
				while (roles[ms_playerRole.targetIndex[0]].statusData[3] <= 0) {
					ms_playerRole.targetIndex[0] += 1;
					if (ms_playerRole.targetIndex[0] > roles.length - 1) {
						ms_playerRole.targetIndex[0] = 0;
					}
				}
			}
			// The item leaves the bag now and its battle reservation is released. Before that,
			// single-target ally items other than revive type 4 move off fallen allies.
			Item
					.removeItem(ms_playerRole.choosedGoodsOfBattle,
							(byte) 1);
			if (ms_playerRole.choosedGoodsOfBattle != null) {
				ms_playerRole.choosedGoodsOfBattle.amount_battleUse -= 1;
				if (ms_playerRole.choosedGoodsOfBattle.amount_battleUse < 0) {
					ms_playerRole.choosedGoodsOfBattle.amount_battleUse = 0;
				}
			}
		} else if (ms_playerRole.playerNextAct == 6) {
			// A confused role hits another living ally when a 0..99 roll is 50 or less and such an
			// ally exists; otherwise it hits a random living enemy.
			byte odds = (byte) (Math.abs(SceneCanvas.ran
					.nextInt()) % 100);
			byte[] livedRoles = null;
			if (odds <= 50) {
				byte[] tempArr_livedRoles = getLivedRolesIndex();
				for (byte i = 0; tempArr_livedRoles != null
						&& i < tempArr_livedRoles.length; i++) {
					if (roles[tempArr_livedRoles[i]] != ms_playerRole) {
						livedRoles = Tools.addToByteArr(livedRoles,
								tempArr_livedRoles[i]);
					}
				}
			}
			if (livedRoles != null) {
				byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
						% livedRoles.length);
				ms_playerRole.targetIndex = new byte[] { livedRoles[atkIndex] };
			} else {
				byte[] tempArr_livedEnemys = getLivedEnemysIndex();
				if (tempArr_livedEnemys != null) {
					byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
							% tempArr_livedEnemys.length);
					ms_playerRole.targetIndex = new byte[] { tempArr_livedEnemys[atkIndex] };
				}
			}
		}
	}

    /**
     * 获取伤害
     * @param sprite 需要更改的对象
     * @param totalAddAtk 总共增加命中数量
     * @param addAtkTime 已经增加命中数量
     * @param skillNum 怪物使用的技能编号
     * @param isTeam TRUE：队伍对象发动的攻击
     */
    private void getDamage(MySprite sprite, int totalAddAtk, int addAtkTime, int skillNum, boolean isTeam) {
        // Applies one hit for the sprite's act: 0 is a plain attack on targetIndex[0], 1 a skill
        // passed to the skill methods, 2 an item and 6 a confused attack. addAtkTime / totalAddAtk
        // is this hit's share, for example 30 of 100.
        if (sprite.playerNextAct == 0) {
            int totalValue = 0;
            byte type_bloodImg = 1;
            int x_bloodNum;
            int y_bloodNum;
            // A party attack adds 0..9 to the base damage and falls back to level / 2 + 1 when the
            // result is 0 or less. It then takes this hit's share and may crit. Attack 300 against
            // defence 500, with add_atk_def 1 and an add of 5, gives 245, and a 30 of 100 share
            // deals 73.
            if (isTeam) {
                int add = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                int value = sprite.getBattleTotalAtk();
                value = value * SmsPan.add_atk_def;
                int getAtk_Enemy = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                totalValue = getTotalDamage(value, getAtk_Enemy) + add;
                if (totalValue <= 0) {
                    totalValue = sprite.statusData[0] / 2 + 1;
                }
                totalValue = (totalValue * addAtkTime) / totalAddAtk;
                int temp = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0] - 10], totalValue);
                if (isCrit && temp > 0) {
                    totalValue = temp;
                    type_bloodImg = 2;
                }
                // An active shield turns the hit into healing and uses up one shield charge;
                // otherwise the target is marked as hit and a spark plays.
                if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                        && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                    totalValue = -totalValue;
                    enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                } else {
                    enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                    addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                }
                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                        -totalValue);
                x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
            } else {
                // Enemy attacks on roles can be dodged first, but a shielded role never dodges.
                // Damage adds 0..4 and falls back to enemy level / 3 + 1.
                getBattleDodge(roles[sprite.targetIndex[0]]);
                if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                        && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                    roles[sprite.targetIndex[0]].dodgeSuccess = false;
                }
                if (!roles[sprite.targetIndex[0]].dodgeSuccess) {
                    int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                    int value = sprite.getEnemyAtk();
                    int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                    getAtk_Role = getAtk_Role * SmsPan.add_atk_def;
                    totalValue = getTotalDamage(value, getAtk_Role) + add;
                    if (totalValue <= 0) {
                        totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                    }
                    totalValue = (totalValue * addAtkTime) / totalAddAtk;
                    int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                    if (temp > 0) {
                        totalValue = temp;
                        type_bloodImg = 2;
                    }
                    if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                            && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                        totalValue = -totalValue;
                        roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                    } else {
                        roles[sprite.targetIndex[0]].isATKed = true;
                        addAtkedAv(roles[sprite.targetIndex[0]]);
                    }
                    roles[sprite.targetIndex[0]].statusData[3] =
                            changeValue(roles[sprite.targetIndex[0]].statusData[3],
                            roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                } else {
                    type_bloodImg = 0;
                }
                x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
            }
            // Damage shows as a negative number; a dodge shows a 0 with image type 0.
            if (totalValue != 0 && type_bloodImg != 0) {//有数字显示并且闪避没发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        -totalValue, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            } else if (type_bloodImg == 0) {//闪避发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            }
        } else if (sprite.playerNextAct == 1) {//使用技能
            if (isTeam) {
                getDamageRoleUseSkill(sprite, sprite.choosedSkillOfBattle,
                        totalAddAtk, addAtkTime);
            } else {
                getDamageEnemyUseSkill(sprite, skillNum, totalAddAtk, addAtkTime);
            }
        } else if (sprite.playerNextAct == 2) {//使用道具
            if (isTeam) {
                // Items act only when aimed at allies. The use type row holds the kind in [0] and
                // the amounts in [1] and [2].
                if (Item.getTarget(sprite.choosedGoodsOfBattle.number) == 1) {//目标为我方的话
                    int[] usetype = Item.getUseType(sprite.choosedGoodsOfBattle.number);
                    for (byte i = 0; (sprite.targetIndex != null) && (i < sprite.targetIndex.length); i++) {
                        byte type_bloodImg = 1;
                        int value = 0;
                        int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
                        int y_bloodNum = roles[sprite.targetIndex[i]].byPosition - roles[sprite.targetIndex[i]].battleHeight;
                        // Kinds 1 and 10 heal HP on a living target, and kind 10 uses a percent of
                        // max HP plus [2]: 25 percent of 800 plus 10 is 210. The artifact medicine
                        // bonus then adds its percent, and the hit share applies.
                        if (usetype[0] == 1
                                || usetype[0] == 10) {//增加生命
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                value = usetype[1];
                                if (usetype[0] == 10) {//百分比
                                    value = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100 + usetype[2];
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[3] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[3],
                                        roles[sprite.targetIndex[i]].getShowTotalHPMax(), value);
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }
                        } else if (usetype[0] == 2
                                || usetype[0] == 11) {//增加内力
                            // Kinds 2 and 11 do the same for MP and show the number with image
                            // type 3.
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                value = usetype[1];
                                if (usetype[0] == 11) {//百分比
                                    value = (roles[sprite.targetIndex[i]].getShowTotalMPMax() * usetype[1]) / 100 + usetype[2];
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[5] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[5],
                                        roles[sprite.targetIndex[i]].getShowTotalMPMax(), value);
                                type_bloodImg = 3;
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }
                        } else if (usetype[0] == 3
                                || usetype[0] == 12) {//既增加生命，也增加内力
                            // Kinds 3 and 12 restore both. Kind 12 takes the same percent [1] of
                            // max HP and of max MP, and the MP number is drawn 30 pixels lower.
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                int add1 = usetype[1];
                                int add2 = usetype[2];
                                if (usetype[0] == 12) {//百分比
                                    add1 = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100;
                                    add2 = (roles[sprite.targetIndex[i]].getShowTotalMPMax() * usetype[1]) / 100;
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                add1 = add1 + (add1 * add) / 100;
                                add2 = add2 + (add2 * add) / 100;
                                value = (add1 * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[3] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[3],
                                        roles[sprite.targetIndex[i]].getShowTotalHPMax(), value);
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                                value = (add2 * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[5] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[5],
                                        roles[sprite.targetIndex[i]].getShowTotalMPMax(), value);
                                type_bloodImg = 3;
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum + 30, true));
                                }
                            }

                        } else if (usetype[0] == 4) {//复活
                            // Kind 4 revives a fallen role with a percent of its max HP, capped at
                            // the max.
                            if (roles[sprite.targetIndex[i]].statusData[3] <= 0) {//角色如果已倒下
                                value = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100;
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[3] += value;
                                if (roles[sprite.targetIndex[i]].statusData[3]
                                        > roles[sprite.targetIndex[i]].getShowTotalHPMax()) {
                                    roles[sprite.targetIndex[i]].statusData[3] =
                                            roles[sprite.targetIndex[i]].getShowTotalHPMax();
                                }
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }

                        }
                        // Every target plays the item animation, even when nothing changed.
                        roles[sprite.targetIndex[i]].isDrawUseGoods = true;
                    }
                }
            }

        } else if (sprite.playerNextAct == 6) {//直接伤害
            // Act 6 uses the plain attack formulas, but a role can hit an ally and an enemy can
            // hit another enemy, each using the target's own defence.
            int totalValue = 0;
            int x_bloodNum = 0;
            int y_bloodNum = 0;
            byte type_bloodImg = 1;
            if (isTeam) {
                int add = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                int value = sprite.getBattleTotalAtk();
                value = value * SmsPan.add_atk_def;
                if (sprite.targetIndex != null) {
                    if (sprite.targetIndex[0] < 10) {//攻击队友
                        int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                        totalValue = getTotalDamage(value, getAtk_Role) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.statusData[0] / 2 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = getBattleCrit(sprite, roles[sprite.targetIndex[0]], totalValue);
                        if (isCrit && temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            roles[sprite.targetIndex[0]].isATKed = true;
                            addAtkedAv(roles[sprite.targetIndex[0]]);
                        }
                        roles[sprite.targetIndex[0]].statusData[3] =
                                changeValue(roles[sprite.targetIndex[0]].statusData[3],
                                roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                        x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                        y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
                    } else {//攻击目标是敌人
                        int getAtk_Enemy = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                        totalValue = getTotalDamage(value, getAtk_Enemy) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.statusData[0] / 2 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0] - 10], totalValue);
                        if (isCrit && temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                                && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                            addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                        }
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                                -totalValue);
                        x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                        y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
                    }
                }
            } else {
                if (sprite.targetIndex != null) {
                    if (sprite.targetIndex[0] < 10) {//攻击目标是人物
                        getBattleDodge(roles[sprite.targetIndex[0]]);
                        if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            roles[sprite.targetIndex[0]].dodgeSuccess = false;
                        }
                        if (!roles[sprite.targetIndex[0]].dodgeSuccess) {
                            int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                            int value = sprite.getEnemyAtk();
                            int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                            getAtk_Role = getAtk_Role * SmsPan.add_atk_def;
                            totalValue = getTotalDamage(value, getAtk_Role) + add;
                            if (totalValue <= 0) {
                                totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                            }
                            totalValue = (totalValue * addAtkTime) / totalAddAtk;
                            int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                            if (temp > 0) {
                                totalValue = temp;
                                type_bloodImg = 2;
                            }
                            if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                    && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                                totalValue = -totalValue;
                                roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                            } else {
                                roles[sprite.targetIndex[0]].isATKed = true;
                                addAtkedAv(roles[sprite.targetIndex[0]]);
                            }
                            roles[sprite.targetIndex[0]].statusData[3] =
                                    changeValue(roles[sprite.targetIndex[0]].statusData[3],
                                    roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                        } else {
                            type_bloodImg = 0;
                        }
                        x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                        y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
                    } else {//攻击队友
                        int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                        int value = sprite.getEnemyAtk();
                        int getAtk_Role = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                        totalValue = getTotalDamage(value, getAtk_Role) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                        if (temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                                && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                            addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                        }
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                                -totalValue);
                        x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                        y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
                    }
                }
            }
            if (totalValue != 0 && type_bloodImg != 0) {//有数字显示并且闪避没发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        -totalValue, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            } else if (type_bloodImg == 0) {//闪避发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            }
        }
    }

	/**
	 * Applies one hit of a party skill; nothing happens for a zero share or total. Attack skills
	 * (type 0 is 1) damage every target enemy using the share, crit and shield rules. Support
	 * skills (type 0 is 2) restore HP (type 1 is 0), restore MP (type 1 is 1), or for other values
	 * add a timed status lasting getGoAround rounds.
	 */
	private void getDamageRoleUseSkill(MySprite sprite, Skill sk, int totalPercentage, int curPercentage) {
		if (sprite == null || sk == null || totalPercentage == 0 || curPercentage == 0) {
			return;
		}
		byte type_bloodImg = 1;// 1 普通 ; 2 暴击 ; 3 元气恢复
		// 当前技能数据有效：
		short skIndex = Skill.getSkNumberIndex(sk.number);
		if (skIndex >= 0) {
			// 我方使用范围类技能：
			if (Skill.getSkillType(sk.number)[0] == 1) {
				for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
					// 技能攻击力量：
					int totalDamage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i] - 10], sk);
					// 实际判定攻击后的攻击力量：
					int frameDamage = totalDamage * curPercentage / totalPercentage;
					// 检测是否暴击
					int damageCrit = getBattleCrit(sprite, enemySprite[sk.targetIndex[i] - 10], frameDamage);
					if (isCrit && damageCrit > 0) {
						frameDamage = damageCrit;
						type_bloodImg = 2;
					}
					// 扣减目标生命值
					if (enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good != null
							&& enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
						frameDamage = -frameDamage;
						enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
					} else {
						// 被攻击记录，遍历到下侧界显玩家时，播放攻击av
						enemySprite[sk.targetIndex[i] - 10].isATKed = true;
						addAtkedAv(enemySprite[sk.targetIndex[i] - 10]);
					}
					enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[0] = changeValue(
							enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[0],
							enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[1], -frameDamage);
					// 显示伤害数字
					int x_bloodNum = enemySprite[sk.targetIndex[i] - 10].bxPosition;
					int y_bloodNum = enemySprite[sk.targetIndex[i] - 10].byPosition
							- enemySprite[sk.targetIndex[i] - 10].battleHeight;
					if (frameDamage != 0 && type_bloodImg != 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(-frameDamage,
								1, type_bloodImg, x_bloodNum, y_bloodNum, false));
					}
				}
			} else if (Skill.getSkillType(sk.number)[0] == 2) {
				// 全身类：
				byte cycle = Skill.getGoAround(sprite, sk.number, sk.level);// 获取回合数
				for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
					// 技能恢复量：
					int totalDamage = (Skill.getTotalAssistant(roles[sk.targetIndex[i]], sk.number, sk.level)
							* SmsPan.add_atk_def);// 技能恢复值
					// 实际判定攻击后的恢复量：
					int frameDamage = totalDamage * curPercentage / totalPercentage;
					// 加血扣血需要判定目标死活
					if (roles[sk.targetIndex[i]].statusData[3] > 0) {
						// Support effects apply only to living allies, and the status branch uses
						// the full amount rather than the hit share.
						if (Skill.getSkillType(sk.number)[1] == 0) {
							// 全身类恢复生命：
							roles[sk.targetIndex[i]].statusData[3] = changeValue(roles[sk.targetIndex[i]].statusData[3],
									roles[sk.targetIndex[i]].getShowTotalHPMax(), frameDamage);
							// 显示恢复数字
							int x_bloodNum = roles[sk.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sk.targetIndex[i]].byPosition - roles[sk.targetIndex[i]].battleHeight;
							if (frameDamage != 0 && type_bloodImg != 0) {
								bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
										frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum,
										true));
							}
						} else if (Skill.getSkillType(sk.number)[1] == 1) {
							// 全身类恢复元气：
							type_bloodImg = 3;
							roles[sk.targetIndex[i]].statusData[5] = changeValue(roles[sk.targetIndex[i]].statusData[5],
									roles[sk.targetIndex[i]].getShowTotalMPMax(), frameDamage);
							// 显示恢复数字
							int x_bloodNum = roles[sk.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sk.targetIndex[i]].byPosition - roles[sk.targetIndex[i]].battleHeight;
							if (frameDamage != 0 && type_bloodImg != 0) {
								bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
										frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum,
										true));
							}
						} else {
							// 全身类补充状态：
							addAbilitysOfBattleTemp(roles[sk.targetIndex[i]], Skill.getSkillType(sk.number)[1], totalDamage,
									cycle);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies one hit of an enemy skill to every target role: a dodge roll, a share of the skill
	 * damage, the enemy crit, the shield, then the HP loss and number. Skill level is enemy level
	 * / 10, capped at 6.
	 */
	private void getDamageEnemyUseSkill(MySprite sprite, int skillNum, int totalPercentage, int curPercentage) {
		if (sprite == null || totalPercentage == 0 || curPercentage == 0) {
			return;
		}
		byte type_bloodImg = 1;// 0 闪避 ; 1 普通 ; 2 暴击
		// 当前技能数据有效：
		short skIndex = Skill.getSkNumberIndex(skillNum);
		if (skIndex >= 0) {
			byte skLv = (byte) (sprite.enemy.enBaseData[9] / 10);// 敌人技能等级：
			if (skLv > 6) {
				skLv = 6;
			}
			// 敌方使用范围类技能：
			if (Skill.getSkillType(skillNum)[0] == 1) {
				int frameDamage = 0;
				// 技能攻击力量：
				int totalAttack = Skill.getTotalAttack(sprite, (byte) skillNum, skLv, (byte) 2);
				for (byte i = 0; sprite.targetIndex != null && i < sprite.targetIndex.length; i++) {
					// 每个目标重新判定显示类型
					type_bloodImg = 1;
					// 闪避
					getBattleDodge(roles[sprite.targetIndex[i]]);
					if (roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good != null
							&& roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
						roles[sprite.targetIndex[i]].dodgeSuccess = false;// 护罩不能闪避
					}
					if (roles[sprite.targetIndex[i]].dodgeSuccess == false) {
						// 技能攻击力量：
						int totalDamage = getSkillDamageOfEnemyRestrain(sprite, roles[sprite.targetIndex[i]],
								skillNum, totalAttack);
						// 实际判定攻击后的攻击力量：
						frameDamage = totalDamage * curPercentage / totalPercentage;
						// 检测是否暴击
						int damageCrit = Enemy.getEnemyBattleCrit(sprite, frameDamage);
						if (damageCrit > 0) {
							frameDamage = damageCrit;
							type_bloodImg = 2;
						}
						if (roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good != null
								&& roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
							frameDamage = -frameDamage;
							roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
						} else {
							// 被攻击记录，遍历到下侧界显玩家时，播放攻击av
							roles[sprite.targetIndex[i]].isATKed = true;
							addAtkedAv(roles[sprite.targetIndex[i]]);
						}
						// 扣减目标生命值
						roles[sprite.targetIndex[i]].statusData[3] = changeValue(roles[sprite.targetIndex[i]].statusData[3],
								roles[sprite.targetIndex[i]].getShowTotalHPMax(), -frameDamage);
					} else {
						type_bloodImg = 0;
					}
					// 显示伤害数字
					int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
					int y_bloodNum = roles[sprite.targetIndex[i]].byPosition - roles[sprite.targetIndex[i]].battleHeight;
					if (frameDamage != 0 && type_bloodImg != 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(-frameDamage,
								1, type_bloodImg, x_bloodNum, y_bloodNum, true));
					} else if (type_bloodImg == 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(0,
								1, type_bloodImg, x_bloodNum, y_bloodNum, true));
					}
				}
			}
		}
	}

	/**
	 * Banks progress for every living sprite whose bar is running. The elapsed time goes into
	 * curTime_battleCommand1 and the start time is cleared, so run() restarts the clock from the
	 * banked value on the next timing frame.
	 */
	public void updataSpriteTimes() {
		for (byte i = 0; i < roles.length + enemySprite.length; i++) {
			if (i < roles.length) {// 角色遍历
				if (roles[i].statusData[3] > 0 && roles[i].state_battleCount == 0) {
					roles[i].curTime_battleCommand1 = roles[i].curTime_battleCommand;
					roles[i].startTime_battleCommand = 0;
				}
				continue;
			}
			// 怪物遍历
			if (enemySprite[i - roles.length].enemy.enBaseData[0] > 0
					&& enemySprite[i - roles.length].state_battleCount == 0) {
				enemySprite[i - roles.length].curTime_battleCommand1 = enemySprite[i - roles.length].curTime_battleCommand;
				enemySprite[i - roles.length].startTime_battleCommand = 0;
			}
		}
	}

	/**
	 * Rolls a skill's special effect at its stop step. When the skill has an effect and the roll
	 * passes, the prompt animation starts and every target goes through getSpecialEffectDamage.
	 * Enemy skills pass sk as null and roll at level 1.
	 */
	private void getSpecialEffect(Skill sk, int skNum, MySprite sprite) {
		// 简述	是否触发特殊效果
		short skIndex = Skill.getSkNumberIndex(skNum);
		if (skIndex >= 0 && Skill.skSpArr[skIndex] > 0) {
			// 进行几率判定
			byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
			byte skLv = 1;
			if (sk != null) {
				skLv = sk.level;
			}
			if (odds <= getEffectOdds(Skill.skSpArr[skIndex], skLv)) {
				// 播放特殊效果提示AV
				isPlayExtraAv = true;
				if (av_extra == null) {
					av_extra = new Animate();
					av_extra.readFile("/battle/btskst.av", "/battle/pics/", 0);
				}
				// 攻击目标及计算特殊效果伤害
				if (sk != null) {
					// 我方使用的技能，以我方数组为攻击源攻击敌方数组
					int totalAttack = Skill.getTotalAttack(sprite, sk.number, sk.level, (byte) 1)
							* SmsPan.add_atk_def;
					// Party skills can target allies or enemies. Enemy targets also force the city
					// shake, which stops once the damage numbers are gone.
					for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
						if (sk.targetIndex[i] < 10) {
							int enemyDEF = roles[sk.targetIndex[i]].getEnemyDef();// MySprite受到的防御力
							// 技能攻击力量：
							int totalDamage = getSkillDamageOfRoleRestrain(sprite, roles[sk.targetIndex[i]], sk);
							getSpecialEffectDamage(sprite, roles[sk.targetIndex[i]], Skill.skSpArr[skIndex], sk.level,
									totalAttack, totalDamage, enemyDEF, true);
						} else {
							int enemyDEF = enemySprite[sk.targetIndex[i] - 10].getEnemyDef();// MySprite受到的防御力
							// 技能攻击力量：
							int totalDamage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i] - 10],
									sk);
							getSpecialEffectDamage(sprite, enemySprite[sk.targetIndex[i] - 10], Skill.skSpArr[skIndex],
									sk.level, totalAttack, totalDamage, enemyDEF, true);
							// 必须强制城市震动：
							spectialEffectCityShock = true;
							if (cityShock == false) {
								cityShock = true;
							}
						}
					}
				} else {
					// 敌方使用的技能，以敌方数组为攻击源攻击我方数组
					byte skLevel = skLv;
					// 技能攻击力量：
					int totalAttack = Skill.getTotalAttack(sprite, (byte) skNum, skLevel, (byte) 2);
					// Enemy skills hit roles, using the role's defence times SmsPan.add_atk_def.
					for (byte i = 0; sprite.targetIndex != null && i < sprite.targetIndex.length; i++) {
						int roleDEF = roles[sprite.targetIndex[i]].getBattleTotalDef() * SmsPan.add_atk_def;// MySprite受到的防御力
						// 技能攻击力量：
						int totalDamage = getSkillDamageOfEnemyRestrain(sprite, roles[sprite.targetIndex[i]], skNum,
								totalAttack);
						getSpecialEffectDamage(sprite, roles[sprite.targetIndex[i]], Skill.skSpArr[skIndex], skLevel,
								totalAttack, totalDamage, roleDEF, false);
					}
				}
			}
		}
	}

	/**
	 * Plays each special-effect animation once, advancing every second frame, and returns true
	 * when none are left.
	 */
	private boolean drawSpecialEffect(Graphics g) {
		// 简述	特殊效果动画播放
		boolean isAllPlayOver = false;
		for (byte i = 0; avArr_specialEffect != null && i < avArr_specialEffect.length; i++) {
			if (avArr_specialEffect[i] != null) {
				avArr_specialEffect[i].paint(g);
				if (avArr_specialEffect[i].getFrame() >= avArr_specialEffect[i].getFrameLength() - 1) {
					avArr_specialEffect[i] = null;
				} else if (SceneCanvas.self.threadStep % 2 == 0) {
					avArr_specialEffect[i].nextFrame(false);
				}
			}
		}
		isAllPlayOver = true;
		for (byte i = 0; avArr_specialEffect != null && i < avArr_specialEffect.length; i++) {
			if (avArr_specialEffect[i] != null) {
				isAllPlayOver = false;
				break;
			}
		}
		if (isAllPlayOver) {
			avArr_specialEffect = null;
			return true;
		}
		return false;
	}


    /**
     * Applies one special effect from the skill's effect row to a target and queues its animation
     * and numbers. isTeam says which side attacks, which decides where HP lives: statusData for
     * roles, enBaseData for enemies.
     */
    private void getSpecialEffectDamage(MySprite attackerSp, MySprite attackedSp, byte effNum, byte skLevel, int totalAttack, int totalDamage, int totalDEF, boolean isTeam) {
        Animate av_specialEffect;
        short effIndex = Skill.getEffectIndex(effNum);
        if (effIndex >= 0) {
            byte skSpType = Skill.skSpType[effIndex];
            boolean isPass = true;
            // Kill, stop and confusion effects cast by the team do not work on bosses
            if ((skSpType == 13 || skSpType == 12 || skSpType == 20) && isTeam && attackedSp.enemy.isBoss == 1) {
                isPass = false;
            }
            if (isPass) {
                av_specialEffect = new Animate();
                if (Skill.skSpAvArr[effIndex].equals("0")) {
                    av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", 0);
                } else {
                    av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", new String[]{"btskex01.gf"}, new String[]{new StringBuilder(String.valueOf(Skill.skSpAvArr[effIndex])).append(".gf").toString()}, 0);
                }
                // The animation sits at the target's head with up to 4 pixels of random offset.
                av_specialEffect.setPosition(attackedSp.bxPosition + MyTools.getRandInt(-4, 4), (attackedSp.byPosition - attackedSp.battleHeight) + MyTools.getRandInt(-4, 4));
                this.avArr_specialEffect = MyTools.addToAniArr(this.avArr_specialEffect, av_specialEffect);
                int frameDamage = 0;
                byte type_bloodImg = 1;
                int x_bloodNum;
                int y_bloodNum;
                // Types 1, 7 and 11 are extra damage. Type 1 deals a fixed amount, type 7 a
                // percent of the skill damage (and it also slows the attacker), and type 11 a
                // percent of the target's current HP, so 10 percent of 600 HP is 60.
                if (skSpType == 1 || skSpType == 11 || skSpType == 7) {
                    if (skSpType == 1) {
                        frameDamage = getEffectDamage(effNum, skLevel);
                    } else if (skSpType == 7) {
                        frameDamage = (getEffectDamage(effNum, skLevel) * totalDamage) / 100;
                    }
                    if (isTeam) {
                        if (skSpType == 11) {
                            frameDamage = (getEffectDamage(effNum, skLevel) * attackedSp.enemy.enBaseData[0]) / 100;
                        } else if (skSpType == 7) {
                            // Type 7 cuts the attacker's own speed by a percent of that speed for
                            // getEffectCycle2 rounds.
                            byte buffCycle = getEffectCycle2(effNum, skLevel);
                            if (attackerSp.statusData[3] > 0) {
                                int cutSpeed = (attackerSp.getShowTotalSpeed() * getEffectDamage2(effNum, skLevel)) / 100;
                                addAbilitysOfBattleTemp(attackerSp, 4, -cutSpeed, buffCycle);
                            }
                        }
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                        }
                    } else {
                        if (skSpType == 11) {
                            frameDamage = (getEffectDamage(effNum, skLevel) * attackedSp.statusData[3]) / 100;
                        } else if (skSpType == 7) {
                            byte buffCycle = getEffectCycle2(effNum, skLevel);
                            if (attackerSp.enemy.enBaseData[0] > 0) {
                                int cutSpeed = (attackerSp.getEnemySpeed() * getEffectDamage2(effNum, skLevel)) / 100;
                                addAbilitysOfBattleTemp(attackerSp, 4, -cutSpeed, buffCycle);
                            }
                        }
                        if (attackedSp.statusData[3] > 0) {
                            attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                        }
                    }
                    x_bloodNum = attackedSp.bxPosition;
                    y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                    if (!(frameDamage == 0 || type_bloodImg == 0)) {
                        this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                    }
                } else if (skSpType == 3 || skSpType == 4) {
                    // Types 3 and 4 drain a fixed amount: the attacker gains it (HP for 3, MP for
                    // 4) and the target loses the same amount.
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (skSpType == 3) {
                            attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), frameDamage);
                        } else if (skSpType == 4) {
                            type_bloodImg = 3;
                            attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), frameDamage);
                        }
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
                        }
                        if (skSpType == 3) {
                            if (attackedSp.enemy.enBaseData[0] > 0) {
                                attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                            }
                        } else if (skSpType == 4 && attackedSp.enemy.enBaseData[2] > 0) {
                            attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    } else {
                        if (skSpType == 3) {
                            attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], frameDamage);
                        } else if (skSpType == 4) {
                            type_bloodImg = 3;
                            attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], frameDamage);
                        }
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
                        }
                        if (skSpType == 3) {
                            if (attackedSp.statusData[3] > 0) {
                                attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                            }
                        } else if (skSpType == 4 && attackedSp.statusData[5] > 0) {
                            attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    }
                } else if (skSpType == 6) {
                    // Drains both HP and MP from the target into the attacker
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), frameDamage);
                        attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), frameDamage);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 1, x_bloodNum, y_bloodNum, isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
                        }
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                            attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
                        }
                    } else {
                        attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], frameDamage);
                        attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], frameDamage);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 1, x_bloodNum, y_bloodNum, isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
                        }
                        if (attackedSp.statusData[3] > 0) {
                            attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                            attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
                        }
                    }
                } else if (skSpType == 10) {
                    // Type 10 trades HP. The attacker loses a percent from
                    // MyTools.getRandInt(num1, num2) of its current HP (a role) or max HP (an
                    // enemy), and the target takes that loss times column 4. 10 percent of 400
                    // with multiplier 3 costs 40 and deals 120.
                    int num1 = getEffectDamage(effNum, skLevel);
                    int num2 = getEffectDamage2(effNum, skLevel);
                    int percent = MyTools.getRandInt(num1, num2);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            int Hp = (attackerSp.statusData[3] * percent) / 100;
                            int dgeHp = getEffectDamage3(effNum) * Hp;
                            attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), -Hp);
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -dgeHp);
                            x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                            y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                            if (Hp != 0) {
                                this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-Hp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            }
                            x_bloodNum = attackedSp.bxPosition;
                            y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                            if (dgeHp != 0) {
                                this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-dgeHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            }
                        }
                    } else if (attackedSp.statusData[3] > 0) {
                        int Hp = (attackerSp.enemy.enBaseData[1] * percent) / 100;
                        int dgeHp = getEffectDamage3(effNum) * Hp;
                        attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], -Hp);
                        attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -dgeHp);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (Hp != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-Hp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (dgeHp != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-dgeHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    }
                } else if (skSpType == 12) {
                    // Type 12 stops the target for getEffectCycle rounds. In event battles, stops
                    // cast by enemies on roles are not recorded. The bar reset and the immediate
                    // one-round reduction happen outside event battles, and always for stops cast
                    // by enemies.
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_stop, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_stop, 0, sTime);
                    }
                    if (!SceneCanvas.self.game.eventManager.eventBattle || !isTeam) {
                        attackedSp.startTime_battleCommand = 0L;
                        attackedSp.curTime_battleCommand1 = 0;
                        attackedSp.curTime_battleCommand = 0;
                        attackedSp.totalTime_battleCommand = 0;
                        attackedSp.state_battleCount = 0;
                        if (attackedSp.round_addAbilitysOfBattleTemp_bad != null) {
                            attackedSp.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop]--;
                        }
                    }
                } else if (skSpType == 13) {
                    // Type 13 sets the target's HP to 0 and shows the whole amount lost.
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            frameDamage = attackedSp.enemy.enBaseData[0];
                            attackedSp.enemy.enBaseData[0] = 0;
                        }
                    } else if (attackedSp.statusData[3] > 0) {
                        frameDamage = attackedSp.statusData[3];
                        attackedSp.statusData[3] = 0;
                    }
                    x_bloodNum = attackedSp.bxPosition;
                    y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                    if (frameDamage != 0) {
                        this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                    }
                } else if (skSpType == 14) {
                    // Type 14 gives the party the enemy's money share, once per enemy, marked with
                    // isLostMoney.
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0 && !attackedSp.isLostMoney) {
                            int lostMoney = getLostMoney(effNum, attackedSp);
                            GameData.addMoney(lostMoney);
                            attackedSp.isLostMoney = true;
                            lostMoneyCount++;
                        }
                    }
                } else if (skSpType == 15) {
                    // Type 15 burns: a negative per-turn HP amount goes into the fire slot, and
                    // changeTurnEffect ticks it.
                    byte sTime = getEffectCycle(effNum, skLevel);
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_fire, -frameDamage, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_fire, -frameDamage, sTime);
                    }
                } else if (skSpType == 19) {
                    // Type 19 changes speed slot 4 by a percent of the target's speed for the
                    // rounds.
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (GameData.roleInTeam(attackedSp)) {
                            int value = (getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalSpeed()) / 100;
                            addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                        } else if (attackedSp.enemy.enBaseData[0] > 0) {
                            int value = (getEffectDamage(effNum, skLevel) * attackedSp.getEnemySpeed()) / 100;
                            addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        int value = (getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalSpeed()) / 100;
                        addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                    }
                } else if (skSpType == 20) {
                    // Types 20, 22 and 23 put confusion, a skill lock or a per-turn HP loss in
                    // slot 0 on the target, and type 21 a shield, each for getEffectCycle rounds.
                    // In event battles, enemy casts on roles skip types 20, 22 and 23.
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_hunLuan, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_hunLuan, 0, sTime);
                    }
                } else if (skSpType == 21) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_huZhao, 0, sTime);
                    } else {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_huZhao, 0, sTime);
                    }
                } else if (skSpType == 22) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_cannotUseSkill, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_cannotUseSkill, 0, sTime);
                    }
                } else if (skSpType == 23) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, 0, -frameDamage, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, 0, -frameDamage, sTime);
                    }
                }
            }
        }
    }

	/**
	 * Tiles the dark overlay image over the area, rounding the tile counts up; an area 240 wide
	 * with 100-pixel tiles gets 3 columns.
	 */
	static public void drawBlackBg(Graphics g, int areaX, int areaY, int areaWidth, int areaHeight) {
		if (img_blackBg == null) {
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if (img_blackBg == null) {
			return;
		} 
		int width_blacBg = img_blackBg.getWidth();
		int height_blackBg = img_blackBg.getHeight();
		
		int counter_width = areaWidth/width_blacBg + (areaWidth%width_blacBg==0?0:1);
		int counter_height = areaHeight/height_blackBg + (areaHeight%height_blackBg==0?0:1);
		
		for (byte i = 0; i < counter_width; i++) {
			for (byte j = 0; j < counter_height; j++) {
				int curWidth = areaX + width_blacBg * i;
				int curHeight = areaY + height_blackBg * j;
				
				g.drawImage(img_blackBg, curWidth, curHeight, 
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * With no small area it darkens the whole big area. Otherwise it only marks the small area,
	 * and only when that area lies fully inside the big one: a pointer 20 pixels above it, bobbing
	 * with SceneCanvas shock, and a double outline.
	 */
	static public void drawBlackBg(Graphics g, int[] bigArea, int[] smallIntersertArea) {
		if (bigArea == null) {
			return;
		}
		if (smallIntersertArea == null) {
			drawBlackBg(g, bigArea[0], bigArea[1], bigArea[2], bigArea[3]);
			return;
		}
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(smallIntersertArea[0], smallIntersertArea[1], smallIntersertArea[2], smallIntersertArea[3]);
		}
		// the small area is only marked when the big area contains it
		if (!(smallIntersertArea[0] >= bigArea[0] && smallIntersertArea[0] + smallIntersertArea[2] <= bigArea[0] + bigArea[2] &&
				smallIntersertArea[1] >= bigArea[1] && smallIntersertArea[1] + smallIntersertArea[3] <= bigArea[1] + bigArea[3])) {
			return;
		}
		if (smallIntersertArea != null) {
			if (finger == null) {
				finger = Pool.getImageFromPool("/battle/240btsa01.png", 0);
			}
			g.drawImage(finger,
					smallIntersertArea[0] + smallIntersertArea[2]/2, 
					smallIntersertArea[1] - SceneCanvas.self.shock - 20, 
					Graphics.HCENTER | Graphics.BOTTOM);
			
			g.setColor(0xff0000);
			g.drawRect(smallIntersertArea[0], smallIntersertArea[1], smallIntersertArea[2], smallIntersertArea[3]);
			g.drawRect(smallIntersertArea[0] - 1, smallIntersertArea[1] - 1, smallIntersertArea[2]+2, smallIntersertArea[3]+2);
		}
	}
	
	/**
	 * Installs a timed status and replaces the sprite's whole good or bad array, so a new status
	 * ends any earlier one of the same group. Stop, burn, confusion and skill lock always go into
	 * the bad arrays, and the shield only sets a good round count. Other slots go to good for a
	 * positive value and to bad otherwise.
	 */
	private void addAbilitysOfBattleTemp(MySprite mySprite, int tempType, int value, int round) {
		if (tempType == MySprite.tempType_stop ||
				tempType == MySprite.tempType_fire ||
				tempType == MySprite.tempType_hunLuan ||
				tempType == MySprite.tempType_cannotUseSkill) {
			mySprite.addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad[tempType] = (short) round;
			mySprite.addAbilitysOfBattleTemp_bad[tempType] = (short) value;
		} else if (tempType == MySprite.tempType_huZhao) {// 构建防护罩数据
			mySprite.addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good[tempType] = (short) round;
			
		} else if (value > 0) {
			mySprite.addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.addAbilitysOfBattleTemp_good[tempType] = (short) value;
			mySprite.round_addAbilitysOfBattleTemp_good[tempType] = (short) round;
		} else {
			mySprite.addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.addAbilitysOfBattleTemp_bad[tempType] = (short) value;
			mySprite.round_addAbilitysOfBattleTemp_bad[tempType] = (short) round;
		}
	}

	/**
	 * Builds four random treasure boxes from /data/gift.txt. Enemy level sets the list tier: 30 by
	 * default, 60 when an enemy is level 31 to 60, and 90 once one is above 60. Each box rolls its
	 * grade and its reward kind.
	 */
	private void initBoxPan() {
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleBox = true;
		
		boolean isHaveBoss = false;
		String battleAwardStr = Tools.readUTFFile("/data/gift.txt");
		int lv_enemyMax = 30;
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.isBoss == 1) {
				isHaveBoss = true;
			}
			if (enemySprite[i].enemy.enBaseData[9] > 30 &&
					enemySprite[i].enemy.enBaseData[9] <= 60 &&
					lv_enemyMax < 60) {
				lv_enemyMax = 60;
			} else if (enemySprite[i].enemy.enBaseData[9] > 60) {
				lv_enemyMax = 90;
				break;
			}
		}
		// Box grade odds in percent are low 60, middle 30, high 10; with a boss they become 30,
		// 40, 30.
		byte[] rateOfBox = {60, 30, 10};
		// 如果有BOSS出现
		if (isHaveBoss) {
			rateOfBox = new byte[] {30, 40, 30};
		}
		byte count_box = 4;
		// 物品（30%）
		// 钱币（40%）
		// 装备（30%）
		byte[] rateOfGoods = {30, 40, 30};
		for (byte i = 0; i < count_box; i++) {// 箱子
			byte type_box = 0;
			int rate = Math.abs(SceneCanvas.ran.nextInt()%100);// 概率
			if (rate < rateOfBox[0]) {// 低档
				type_box = 0;
			} else if (rate < rateOfBox[0]+rateOfBox[1]) {// 中档
				type_box = 1;
			} else if (rate < rateOfBox[0]+rateOfBox[1]+rateOfBox[2]) {// 高档
				type_box = 2;
			}// 箱子种类
			// Reward kind by roll: 0..29 an item, 30..69 money, 70..99 equipment. Each is drawn at
			// random from the list keyed by tier, kind and grade, such as 60MoneyList2.
			int ran_type = Math.abs(SceneCanvas.ran.nextInt()%100);// 物品类别
			if (ran_type < rateOfGoods[0]) {// 道具类
				// 本类道具列表
				short[] itemIndictor_arr = null;
				itemIndictor_arr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "ItemList" + (type_box + 1));
				if (itemIndictor_arr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%itemIndictor_arr.length);
					short name_index = Item.getItemNumberIndex(itemIndictor_arr[index_number]);
					if (name_index >= 0) {
						Item item = new Item(itemIndictor_arr[index_number], 1);
						skillOrItemPans.addBattleBoxGoods(item, type_box);
					}
				}
			} else if (ran_type < rateOfGoods[0] + rateOfGoods[1]) {// 金钱类
				short[] moneyArr = null;
				moneyArr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "MoneyList" + (type_box + 1));
				if (moneyArr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%moneyArr.length);
					skillOrItemPans.addBattleBoxMoney(moneyArr[index_number], type_box);
				}
			} else if (ran_type < rateOfGoods[0] + rateOfGoods[1] + rateOfGoods[2]) {// 装备类
				short[] equipIndictor_arr = null;
				equipIndictor_arr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "EquipList" + (type_box + 1));
				if (equipIndictor_arr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%equipIndictor_arr.length);
					short eqNumberIndex = Equip.getEqNumberIndex(equipIndictor_arr[index_number]);
					if (eqNumberIndex >= 0) {
						Equip equip = new Equip(equipIndictor_arr[index_number], 0);
						skillOrItemPans.addBattleBoxEquip(equip, type_box);
					}
				}
			}
		}
		
		skillOrItemPans.selectedIndex = 0;
	}
	
	/**
	 * Draws the box screen: the title with one star, the box panel, and a hint that changes once a
	 * box has been opened.
	 */
	private void drawOpenBox(Graphics g) { 
		if (img_openBoxTitle == null) {
			img_openBoxTitle = Pool.getImageFromPool("/battle/240menust57.png", 0);
			if (av_winStar == null) {
				av_winStar = new Animate();
				av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
			} else {
				av_winStar.visible = true;
				av_winStar.setFrame(0);
			}
		}
		drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		// 指导语区域
		int y_img_openBoxTitle = 30;
		if (img_openBoxTitle != null) {
			g.drawImage(img_openBoxTitle, SceneCanvas.self.width / 2, y_img_openBoxTitle, Graphics.HCENTER | Graphics.TOP);
			if (av_winStar != null) {
				if (img_openBoxTitle != null) {
					av_winStar.paint(g, SceneCanvas.self.width / 2 + img_openBoxTitle.getWidth() / 2, y_img_openBoxTitle);
					if (av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar.getActID()) - 1) {
						av_winStar.visible = false;
					}
					if (SceneCanvas.self.threadStep % 2 == 0) {
						av_winStar.nextFrame(false);
					}
				}
			}
		}
		
		// 箱子绘制区域
		int x_pan = 65;
		// Panel margins narrow on 360 by 360 and 320 by 240 screens.
		if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
			x_pan = 50;
		} else if (SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240) {
			x_pan = 40;
		}
		int y_pan = img_openBoxTitle.getHeight() + y_img_openBoxTitle + 10;
		int w_pan = SceneCanvas.self.width - x_pan*2;
		int y_noteBg = SceneCanvas.self.height - 60;
		if (SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240) {
			y_noteBg = SceneCanvas.self.height - 45;
		}
		int h_pan = y_noteBg - y_pan - 5;
		
		skillOrItemPans.setRowH_ColumnW(w_pan, 37);
		skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
		
		skillOrItemPans.paint(g);
		
		// 帮助区域绘制
		SystemPan.drawMenuBg(g, 0, y_noteBg, SceneCanvas.self.width);
		String str_note = "超幸运，神马都有！上下选择，O键选中1个神秘宝箱吧！";
		if (isOpened) {
			str_note = "之后战斗奖励更加丰厚，好运将属于大侠您！O键继续。";
		}
		// 绘制指导语
		int x_msg = 8;
		int y_msg = y_noteBg + (SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
		int w_msgArea = SceneCanvas.self.width - x_msg*2;
		
		if (Tools.myFont.stringWidth(str_note) > w_msgArea) {
			MyTools.drawScrollText(g, str_note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xffffff);
		} else {
			g.setColor(0xffffff);
			g.drawString(str_note, w_msgArea/2+x_msg, y_msg, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Changes statusData[34], the FP value, and keeps it within 0..getShowTotalFPMAX.
	 */
	private void addFp(MySprite mySprite, int addingNumber) {
		mySprite.statusData[34] += addingNumber;
		if (mySprite.statusData[34] > mySprite.getShowTotalFPMAX()) {
			mySprite.statusData[34] = mySprite.getShowTotalFPMAX();
		} else if (mySprite.statusData[34] < 0) {
			mySprite.statusData[34] = 0;
		}
	}

	/**
	 * Starts the all-enemies effect from /skill/skjn07.txt. It loads the animation and step
	 * tables, sets B_allDie, and starts its counter and the city shake.
	 */
	public void loadAllDieEffectResource() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		step_allDieEffectAtked = null;
		step_allDieEffect = null;
		allDieEffect = null;
		counter_allDieEffectStep = -1;
		String data = Tools.readUTFFile("/skill/skjn07.txt");
		if (data != null) {
			if (allDieEffect == null) {
				String avStr = Tools.getStrProperty(data, "av");
				allDieEffect = new Animate();

				allDieEffect.readFile(avStr, "pics", 0);// 设置新动画
			}
			step_allDieEffect = Tools.getShortLineArrEx2(data, "step:", "end", "=");
			step_allDieEffectAtked = Tools.getShortLineArrEx2(data, "atked:", "end", "=");
		}
		bState = B_allDie;
		turnTimerOnAllDie = true;
		cityShock = true;
	}

	// 绘制效果
	private void drawAllDieEffect(Graphics g) {
		// Plays the effect at the screen centre and ends it after the last row's step, clearing
		// the timers and the shake.
		if (allDieEffect != null &&
				step_allDieEffect != null) {
			short data[][] = step_allDieEffect;
			int startX = SceneCanvas.self.width/2;
			int startY = SceneCanvas.self.height/2;
			int endX = startX;
			int endY = startY;// 画至不再移动
			// 绘制效果
			Battle.drawEffect(g, allDieEffect, data, counter_allDieEffectStep, startX, startY, endX, endY, false);
			
			if (counter_allDieEffectStep >= step_allDieEffect[step_allDieEffect.length-1][0]) {
				counter_allDieEffectStep = -1;
				step_allDieEffectAtked = null;
				step_allDieEffect = null;
				turnTimerOnAllDie = false;
				turnTimerOn = false;
				cityShock = false;
				
				allDieEffect = null;
				if (Config.isClearPool) {
					Pool.clearAll();
				}
			}
		}
		// At each atked step, every living enemy loses max * share / total plus the remainder max
		// * share % total. Max 1000, share 30 and total 70 give 428 plus 40, which is 468.
		int deDenominator = 0;// 百分比总和
		for (byte i = 0; step_allDieEffectAtked != null && i < step_allDieEffectAtked.length; i++) {
			deDenominator += step_allDieEffectAtked[i][1];
		}
		for (byte i = 0; step_allDieEffectAtked != null && i < step_allDieEffectAtked.length; i++) {
			short[][] data_all = step_allDieEffectAtked;
			// 攻击的帧
			if (data_all[i][0] == counter_allDieEffectStep){
				// 全体伤害 
				for (byte j = 0; enemySprite!=null&&j < enemySprite.length; j++) {
					if (enemySprite[j].enemy.enBaseData[0] <= 0) {
						continue;
					}
					int percent = data_all[i][1];
					int formerDamage = enemySprite[j].enemy.enBaseData[1];
					int curDamage = formerDamage * percent / deDenominator;
					int extra = formerDamage * percent % deDenominator;
					curDamage += extra;
					if (curDamage != 0) {
						enemySprite[j].enemy.enBaseData[0] = Battle.changeValue(
								enemySprite[j].enemy.enBaseData[0],
								enemySprite[j].enemy.enBaseData[1], -curDamage);
						enemySprite[j].isATKed = true;
						addAtkedAv(enemySprite[j]);

						int destFoucsX = enemySprite[j].bxPosition;
						int destFoucsY = enemySprite[j].byPosition - enemySprite[j].battleHeight;
						if (curDamage != 0) {
							// 攻击效果
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(-curDamage, 1, 1,
											destFoucsX, destFoucsY, false));
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Advances the all-enemies counter once per frame while the effect runs.
	 */
	private void turnTimerAllDie() {
		if (turnTimerOnAllDie) {
			counter_allDieEffectStep++;
		}
	}
	
	/**
	 * 按纵坐标（byPosition + yoff）对精灵数组做希尔排序，空元素排在最后
	 */
	private void sortSprite(MySprite[] sprite_arr, int originSequenceType) {
		// Shell sort, ascending by byPosition + yoff, with the gap halving from half the length,
		// so 6 sprites use gaps 3 and then 1. Null entries count as 32767 and end up last.
		int sequenceType = 0;
		if (sprite_arr != null) {
			MySprite[] arrayToOrder = sprite_arr;
			
			int dataLength = arrayToOrder.length;
			int gap = dataLength / 2;
			while (gap != 0) {
				for (int currentIndex = gap; currentIndex < dataLength; currentIndex++) {
					MySprite leaveTroll = null;
					int valueOfDependence1 = 0;
					if (arrayToOrder[currentIndex] == null) {
						valueOfDependence1 = 32767;
					} else {
						leaveTroll = arrayToOrder[currentIndex];
						valueOfDependence1 = leaveTroll.byPosition + leaveTroll.yoff;
					}
					int whichIndex = currentIndex - gap;
					int valueOfDependence2 = 0;
					if (arrayToOrder[whichIndex] == null) {
						valueOfDependence2 = 32767;
					} else {
						valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
					}
					
					if (sequenceType == 0) {
						// ascending order
						while ((valueOfDependence1 < valueOfDependence2) && (whichIndex >= 0 && whichIndex < dataLength)) {
							arrayToOrder[whichIndex + gap] = arrayToOrder[whichIndex];
							
							whichIndex -= gap;
							if ((whichIndex >= 0 && whichIndex < dataLength)) {
								if (arrayToOrder[whichIndex] == null) {
									valueOfDependence2 = 32767;
								} else {
									valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
								}
							} else {
								break;
							}
						}
					} else {
						// descending order
						while ((valueOfDependence1 > valueOfDependence2) && (whichIndex >= 0 && whichIndex < dataLength)) {
							arrayToOrder[whichIndex + gap] = arrayToOrder[whichIndex];
							
							whichIndex -= gap;
							if ((whichIndex >= 0 && whichIndex < dataLength)) {
								if (arrayToOrder[whichIndex] == null) {
									valueOfDependence2 = 32767;
								} else {
									valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
								}
							} else {
								break;
							}
						}
					}
					
					// The held sprite goes into the gap left by the entries that were shifted up.
					arrayToOrder[whichIndex + gap] = leaveTroll;
				}
				
				gap = gap / 2;
			}
		}
	}
	
	/**
	 * Adds one hit spark at the sprite's chest height with up to 4 pixels of random offset.
	 * Several hits in one action stack their sparks in av_atked.
	 */
	private void addAtkedAv(MySprite atkeder) {
		// 攻击动画,即时产生
		Animate atkedAniamte = new Animate();
		atkedAniamte.readFile("/battle/btsk01.av","pics", 0);
		atkedAniamte.setPosition(atkeder.bxPosition+MyTools.getRandInt(-4, 4), 
				atkeder.byPosition-atkeder.battleHeight/2+MyTools.getRandInt(-4, 4));
		atkeder.av_atked = MyTools.addToAniArr(atkeder.av_atked, atkedAniamte);
	}
	
	/**
	 * Plays each spark once, advancing every second frame, and nulls it at its last frame; the
	 * array keeps its length.
	 */
	private void drawAtkedAv(Graphics g, MySprite atkeder) {
		if (atkeder.av_atked != null) {
			for (short i = 0; i < atkeder.av_atked.length; i++) {
				if (atkeder.av_atked[i] != null) {
					atkeder.av_atked[i].paint(g);
					if (atkeder.av_atked[i].getFrame() >= atkeder.av_atked[i].getFrameLength() - 1) {
						atkeder.av_atked[i] = null;
					} else {
						if (SceneCanvas.self.threadStep % 2 == 0) {
							atkeder.av_atked[i].nextFrame(false);
						}
					}
				}
			}
		}
	}

	
	/**
	 * 自动进行战斗：按当前角色上一次的行动类型自动行动，无法行动时改为普通攻击
	 */
	public void autoBattle() {
		// Repeats the role's previous action type. Type 1 attacks the stored target. Type 2 reuses
		// the skill if the role can pay MP (or FP when the skill's type entry 2 is 2) and skills
		// are not locked. Type 5 reuses the item on an ally. Anything that cannot be repeated
		// becomes a plain attack on the first living enemy.
		if(curRole.type_preAct==1) {
			curRole.playerNextAct=0;
			roleStartAct();
		}else if(curRole.type_preAct==2) {
			//技能攻击
			if(curRole.choosedSkillOfBattle!=null) {
				int mp_need=Skill.getMpOfUse(curRole,curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level,(byte)1);
				int fp_mp=curRole.statusData[5];
				byte[] skillType=Skill.getSkillType(curRole.choosedSkillOfBattle.number);
				if(skillType[2]==2) {
					fp_mp=curRole.statusData[34];
				}
				if(fp_mp>=mp_need && (curRole.round_addAbilitysOfBattleTemp_bad==null||curRole.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill]<=0)) {
					curRole.playerNextAct=1;
					roleStartAct();
				}else {
					autoBattle_ATK();
				}
			}else {
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==5) {
			//道具
			if(curRole.choosedGoodsOfBattle!=null && curRole.targetIndex[0]<10) {
				boolean canUseItem=true;
				//检查道具能否对目标使用
				int[] type=Item.getUseType(curRole.choosedGoodsOfBattle.number);
				// A revive item (kind 4) is refused on a living target; every other kind except 5
				// is refused on a target whose HP is below 0.
				if(type[0]==4) {
					if(getTargetOfItem()[0].statusData[3]>0) {
						canUseItem=false;
					}
				}else if(type[0]!=5
						&&getTargetOfItem()[0].statusData[3]<0) {
					canUseItem=false;
				}
				
				// One unit is reserved through amount_battleUse; loadResource then removes it from
				// the bag and releases the reservation.
				if(curRole.choosedGoodsOfBattle.amount-curRole.choosedGoodsOfBattle.amount_battleUse>0 && canUseItem) {
					curRole.choosedGoodsOfBattle.amount_battleUse++;
					curRole.playerNextAct=2;
					roleStartAct();
					
				}else {
					autoBattle_ATK();
				}
			}else {
				autoBattle_ATK();
			}
				}else {
					autoBattle_ATK();
				}
	}
	
	/**
	 * Aims at enemy slot 10 and steps forward past dead enemies, stopping at the last slot.
	 */
	private void autoBattle_ATK() {
		curRole.targetIndex=new byte[] {10};
		//选择第一个存活的敌人作为目标，进行普通攻击
		while(enemySprite[curRole.targetIndex[0]-10].enemy.enBaseData[0]<=0 &&curRole.targetIndex[0]-10<enemyCount-1) {
			curRole.targetIndex[0]++;
		}
		curRole.playerNextAct = 0;
		roleStartAct();
	}

	/**
	 * Tiles an image across width w, rounding the count up; odd tiles go through
	 * MyTools.drawRegion with the full image.
	 */
	public static void drawMoveImage(Graphics g,int x,int y,int w,Image img) {
		if(img!=null) {
			int countDraw=w/img.getWidth();
			if(w%img.getWidth()!=0) {
				countDraw++;
			}
			for (short i = 0; i < countDraw; i++) {
				int x_item=x+img.getWidth()*i;
				if(i%2==0) {
					g.drawImage(img,x_item, y,20);
				}else {
					MyTools.drawRegion(g,img, 0, 0, img.getWidth(), img.getHeight(), x_item, y, 20);
				}
			}
		}
		
	}
	/**
	 * 开始当前角色的战斗行动
	 */
	public void roleStartAct() {
		// The order matters: bars are banked first, loadResource then charges the cost and fixes
		// the targets, and only after that does the action phase start.
		updataSpriteTimes();
		loadResource(curRole);
		bState = B_PLAYER_ACT;
		turnTimerOn = true;
	}
	
	/**
	 * 绘制血条
	 * @param g
	 * @param role
	 * @param x
	 * @param y
	 * @param type 1-hp,2-mp,3-fp,4-exp
	 * @param w
	 * @param hpMpBarW （下图总长度）
	 */
	public static void drawHPMPBar(Graphics g,MySprite role,int x,int y,Image numImg,int numberW,int numberH,int type,int w,int hpMpBarW) {
		// The bar image holds five equal strips stacked vertically; strip 0 is the frame and strip
		// type is the fill.
		if(hpMpBarImg==null) {
			hpMpBarImg = Pool.getImageFromPool("/sys/240menust04.png",0);
			img_hpMpExp=Pool.getImageFromPool("/sys/240menust02.png",0);
		}
		
		
		short hpMpBarH=15;
		if(hpMpBarImg!=null) {
			hpMpBarH=(short)(hpMpBarImg.getHeight()/5);
		}
		int curValue=0,maxValue=0,barLength=hpMpBarW;
		if(type==1) {
			curValue=role.statusData[3];
			maxValue=role.getShowTotalHPMax();
		}else if(type==2) {
			curValue=role.statusData[5];
			maxValue=role.getShowTotalMPMax();
		}else if(type==4) {
			curValue=role.statusData[1];
			maxValue=role.statusData[2];
		}else if(type==3) {
			curValue=role.statusData[34];
			maxValue=role.getShowTotalFPMAX();
		}
		
		
		// Fill length is cur * hpMpBarW / max, so 150 of 400 on 80 pixels is 30; any value above 0
		// gets at least 1 pixel.
		short curbarLength=(short)(curValue*barLength/maxValue);

		if(curbarLength==0&&curValue>0) {
			curbarLength=1;
		}
		if(hpMpBarImg!=null) {
			
			// The frame is drawn in two clipped parts, the left w pixels from the strip's left end
			// and the rest from its right end, so it fits any bar width.
			g.setClip(x, y, w, hpMpBarImg.getHeight()/5);
			Tools.drawClipImg(g,hpMpBarImg, hpMpBarImg.getWidth(), hpMpBarImg.getHeight()/5, 0, x, y, Graphics.TOP|Graphics.LEFT);

			g.setClip(x+w, y, hpMpBarW-w, hpMpBarImg.getHeight()/5);
			Tools.drawClipImg(g,hpMpBarImg, hpMpBarImg.getWidth(), hpMpBarImg.getHeight()/5,0, x+hpMpBarW, y, Graphics.TOP|Graphics.RIGHT);
			
			g.setClip(x, y, curbarLength, hpMpBarImg.getHeight()/5);
			MyTools.drawClipImg(g, hpMpBarImg, hpMpBarImg.getWidth(),hpMpBarImg.getHeight()/5, type, x,y, Graphics.TOP|Graphics.LEFT);
			// When the fill reaches past w, the part beyond w is taken from the right end of the
			// fill strip.
			if(curbarLength>w) {
				//血条超出血条框
				g.setClip(x+w, y, curbarLength-w, hpMpBarImg.getHeight()/5);
				MyTools.drawClipImg(g, hpMpBarImg, hpMpBarImg.getWidth(),hpMpBarImg.getHeight()/5, type, x+hpMpBarW, y, Graphics.TOP|Graphics.RIGHT);
			}
			// Clipping goes back to the whole screen.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if(Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(x, y, barLength, hpMpBarH);
			}
		}
		// Values print as cur, then glyph 11 of the number image, then max, around the bar's
		// middle.
		short x_num=(short)(hpMpBarW/2+x);
		int off=1;
		Tools.drawNumberImage(g,curValue, x_num, y-off, numImg, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		Tools.drawClipImg(g,numImg, numberW, numberH, 11, x_num, y-off, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g,maxValue, x_num+numberW, y-off, numImg, numberW, numberH, Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * 绘制攻击者攻击的效果（使用位图动画描述效果）
	 * @param g
	 */
	private void drawPlayerSkill(Graphics g,MySprite sprite) {
		
		// Draws the acting role's skill effect toward each target in turn at the current effect
		// step. Range items aim at the screen centre, and skills with direction 2 are mirrored.
		if(sprite!=null && sprite.battleani!=null) {
			
			int fromX=sprite.bxPosition,fromY=sprite.byPosition;
			byte[] targetIndex =null;
			if(sprite.playerNextAct==2) {
				targetIndex=sprite.targetIndex;
			}else if(sprite.playerNextAct==1 && sprite.choosedSkillOfBattle!=null) {
				targetIndex=sprite.choosedSkillOfBattle.targetIndex;
			}
			if(targetIndex==null) {
				targetIndex =sprite.targetIndex;
			}
			int toX,toY;
			boolean hMirror=false;
			for (int i = 0; targetIndex!=null&&i < targetIndex.length; i++) {
				if(targetIndex[i]<10) {
					toX=roles[targetIndex[i]].bxPosition;
					toY=roles[targetIndex[i]].byPosition;
				}else {
					toX=enemySprite[targetIndex[i]-10].bxPosition;
					toY=enemySprite[targetIndex[i]-10].byPosition;
				}
				if(sprite.playerNextAct==2) {
					if(sprite.choosedGoodsOfBattle!=null&&Item.getRange(sprite.choosedGoodsOfBattle.number)==2) {
						//范围技能，默认是指从屏幕中央进行攻击
						toX=(short)(SceneCanvas.self.width>>1);
						toY=(short)(SceneCanvas.self.height>>1);
					}
				}else if(sprite.playerNextAct==1 && sprite.choosedSkillOfBattle!=null) {
					short skIndex=Skill.getSkNumberIndex(sprite.choosedSkillOfBattle.number);
					if(skIndex>=0 && Skill.skDirArr[skIndex]==2) {
						hMirror=true;
					}
				}
				
				//-----------------------------
				
				if(step_skillEffect==null ||phase_skillEffect>step_skillEffect.length-1) {
					return;
				}
				short[][] stepData=step_skillEffect[phase_skillEffect];
				
				if(skillEffect==null ||phase_skillEffect>skillEffect.length-1) {
					return;
				}
				drawEffect(g,skillEffect[phase_skillEffect], stepData, counter_skillEffectStep, fromX, fromY, toX, toY, hMirror);
			}			
		}
	}
	/**
	 * 绘制敌人攻击的效果（使用位图动画描述效果）
	 * @param g
	 */
	private void drawEnemySkill(Graphics g,MySprite sprite) {
		
		// Draws the acting enemy's skill effect toward its first target, or toward the screen
		// centre for several targets or a range-2 skill; direction-2 skills are mirrored.
		if(sprite!=null && sprite.battleani!=null) {
			
			int fromX=sprite.bxPosition,fromY=sprite.byPosition,toX=0,toY=0;
			byte[] targetIndex =sprite.targetIndex;
			boolean hMirror=false;
			if(targetIndex!=null) {
				if(targetIndex[0]<10) {
					toX=roles[targetIndex[0]].bxPosition;
					toY=roles[targetIndex[0]].byPosition;
				}else {
					toX=enemySprite[targetIndex[0]-10].bxPosition;
					toY=enemySprite[targetIndex[0]-10].byPosition;
				}
				if(targetIndex.length>1) {
					//范围攻击技能，默认是指从屏幕中央进行攻击
					toX=(short)(SceneCanvas.self.width>>1);
					toY=(short)(SceneCanvas.self.height>>1);
				}
				//-----------------------------		
				if(sprite.playerNextAct==1) {
					short skIndex=Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
					if(skIndex>=0) {
						if(Skill.skRangeArr[skIndex]==2) {
							//范围攻击技能，默认是指从屏幕中央进行攻击
							toX=(short)(SceneCanvas.self.width>>1);
							toY=(short)(SceneCanvas.self.height>>1);
						}
						if(Skill.skDirArr[skIndex]==2) {
							hMirror=true;
						}
					}
				}
			}
			short[][] stepData=step_skillEffect_enemy;
			drawEffect(g,skillEffect_enemy, stepData, counter_skillEffectStep_enemy, fromX, fromY, toX, toY, hMirror);
					
		}
	}
	
	/**
	 * 绘制增益效果或减益效果
	 * @param g
	 * @param sprite
	 */
	private void drawBuffEffect(Graphics g,MySprite sprite) {
		// Draws buff and debuff animations for each active status slot, loading /battle/buffN.av
		// or dbuffN.av on first use. Buffs sit at the feet, and debuffs 20 pixels above the head.
		if(sprite.av_buff==null) {
			sprite.av_buff=new Animate[MySprite.tempType_huZhao+1];
		}
		
		if(sprite.av_dbuff==null) {
			sprite.av_dbuff=new Animate[MySprite.tempType_huZhao+1];
		}
		
		for (int i = 0; i < sprite.av_buff.length; i++) {
			if(sprite.round_addAbilitysOfBattleTemp_good!=null&&sprite.addAbilitysOfBattleTemp_good!=null && sprite.round_addAbilitysOfBattleTemp_good[i]>0) {
				if(sprite.av_buff[i]==null) {
					sprite.av_buff[i]=new Animate();
					sprite.av_buff[i].readFile("/battle/buff"+i+".av","pics",0);
				}
				if(sprite.av_buff[i]!=null) {
					sprite.av_buff[i].setPosition(sprite.bxPosition, sprite.byPosition);
					sprite.av_buff[i].paint(g);
					if(SceneCanvas.self.threadStep%2==0) {
						sprite.av_buff[i].nextFrame(true);
					}
				}
			}
		}
		
		for (int i = 0; i < sprite.av_dbuff.length; i++) {
			short[] addAbilitysOfBattleTemp_bad=sprite.addAbilitysOfBattleTemp_bad;
			if(sprite.round_addAbilitysOfBattleTemp_bad!=null && sprite.addAbilitysOfBattleTemp_bad!=null && sprite.round_addAbilitysOfBattleTemp_bad[i]>0) {
				if(sprite.av_dbuff[i]==null) {
					sprite.av_dbuff[i]=new Animate();
					sprite.av_dbuff[i].readFile("/battle/dbuff"+i+".av","pics",0);
				}
				if(sprite.av_dbuff[i]!=null) {
					sprite.av_dbuff[i].setPosition(sprite.bxPosition, sprite.byPosition-sprite.battleHeight-20);
					sprite.av_dbuff[i].paint(g);
					if(SceneCanvas.self.threadStep%2==0) {
						sprite.av_dbuff[i].nextFrame(true);
					}
				}
			}
		}
	}
	
	/**
	 * 绘制混乱状态下角色的动作，动作播放完毕后结束该角色的行动，并在对应帧结算伤害
	 * @param g
	 */
	private void drawPlayerHunLuan(Graphics g,MySprite sprite) {
		// Plays the confused role's action the way drawPlayer does, but without a skill effect.
		// Ally targets mirror the role, the turn ends when the action is done, and hits call
		// getDamage, which resolves act 6.
		boolean isPlayOverAction=true;
		if(step_action!=null) {
			//做的动画
			isPlayOverAction=false;
			if(phase_action<step_action.length) {
				if(step_action[phase_action]!=null){
					int fromX=sprite.bxPosition,fromY=sprite.byPosition,toX=0,toY=0;
					byte[] targetIndex =sprite.targetIndex;
					if(targetIndex!=null) {
						if(targetIndex[0]<10) {
							toX=roles[targetIndex[0]].bxPosition;
							toY=roles[targetIndex[0]].byPosition;
							if(sprite.battleani!=null) {
								sprite.battleani.hMirror=true;
							}
						}else {
							toX=enemySprite[targetIndex[0]-10].bxPosition+enemySprite[targetIndex[0]-10].battleWidth/2;
							toY=enemySprite[targetIndex[0]-10].byPosition;
						}
					}
					short[][] stepData=step_action[phase_action];
					drawEffect(g,sprite, stepData, counter_actionStep, fromX, fromY, toX, toY);
					if(counter_actionStep>=step_action[phase_action][step_action[phase_action].length-1][0] && counter_actionStep>=step_action[phase_action].length) {
						phase_action++;
						counter_actionStep=-1;
					}
				}else {
					phase_action++;
					counter_actionStep=-1;
				}
			}
			if(phase_action>=step_action.length) {
				if(sprite.battleani!=null) {
					sprite.battleani.hMirror=false;
				}
				sprite.xoff=0;
				sprite.yoff=0;
				drawPlayerStand(g,sprite);
				isPlayOverAction=true;
				counter_actionStep=-1;
				len_srcStepAction1=0;
				step_actionAtked=null;
				step_action=null;
				actionSkillNumbers=null;
			}
		}else {
			//站立
			drawPlayerStand(g,sprite);
		}
		
		if(isPlayOverAction) {
			//进行下一个人的攻击
			phase_action=0;
			sprite.state_battleCount=0;
			sprite.startTime_battleCommand=0;
			sprite.curTime_battleCommand1=0;
			sprite.curTime_battleCommand=0;
			sprite.totalTime_battleCommand=0;
			
			turnTimerOn=false;
			if(Config.isClearPool) {
				Pool.clearAll();
			}
		}
		
		
		//绘制攻击后效果
		if(step_actionAtked!=null){
			int totalPercentage=0;
			for (short k = 0; k < step_actionAtked.length; k++) {
				for (short p = 0; step_actionAtked[k]!=null&&p < step_actionAtked[k].length; p++) {
					totalPercentage+=step_actionAtked[k][p][1];
				}
			}
			if(phase_action<step_actionAtked.length && step_actionAtked[phase_action]!=null) {
				for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
						short[][] actionData=step_actionAtked[phase_action];
						if(actionData[j][0] == counter_actionStep){
							getDamage(sprite,totalPercentage,actionData[j][1],-1,true);
							break;
						}
				}
				
				
			}
		}
		
	}
}
