import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Battle {
	static final byte ST_LOADING = 0;
	static final byte ST_GAMEING = 1;
	private byte[] actionSkillNumbers;

	static final byte CMD_CHOOSING_MENU = 0;
	static final byte CMD_CHOOSING_SKILL_OR_TGCC = 1;// 选择技能或投掷陷阱武器
	static final byte CMD_CHOOSING_OBJECT_OF_ATTACK = 2;// 选择攻击对象
	static final byte CMD_CHOOSING_ITEM = 3;
	static final byte CMD_CHOOSING_ITEM_TARGET = 4;// 选择物品使用对象
	static final byte CMD_BATTLE_SHOP = 5;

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
	private boolean cityShock;
	private byte yOffSet_cityShock;
	private byte shock;
	private boolean spectialEffectCityShock;
	static byte bState;
	static byte comState;

	boolean autoBattle;
	byte state;

	MySprite[] roles;
	boolean haveRoleLvUp = false;
	MySprite[] enemySprite;
	byte enemyCount;
	private boolean visible = false;
	boolean inShow = true;
	Loading loading;

	private EcEffect[] enemyEcEffectArr;
	short[] enemyIds;
	int moveX;
	short[][] lvOfBattleOver;
	private MySprite curEnemy;

	private String[][] strArr_LvUpInfo;
	int showX;
	int shake;

	ScrollPan skillOrItemPans;
	Animate btMenu;

	Image bloodstain;

	Image word1;
	Image word2;
	MySprite curRole;

	private boolean turnTimerOn;
	private boolean turnTimerOnAllDie;

	private String msg;
	private String[] avPicName;
	private Animate av_winStar;
	private Animate av_fp1;
	private Animate av_fp;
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

	private byte len_srcStepAction1;

	private byte sign_skillEffectStop_enemy;
	private short counter_skillEffectStep_enemy = -1;

	private boolean isDrawCritNum;
	private long time_drawCritNum;
	private int time_stopInMiddlePos;
	private byte phase_action;
	private byte phase_skillEffect;
	private boolean isAskRevival;

	static byte menuIndex;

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
	private BloodNumber[] bloodNumberArr;
	private Image img_openBoxTitle;
	static final byte ACT_ATTACK = 0;
	static final byte ACT_USESKILL = 1;
	static final byte ACT_USEITEM = 2;
	static final byte ACT_DEFENCE = 3;
	static final byte ACT_hunLuan = 6;

	private Image img_arrowLR;
	private BloodNumber[] bloodNumberArr1;
	BloodNumber[] bloodNumberArr2;

	private Animate[] backAni;
	private Image[] backOtherImg;
	static Image img_blackBg;
	private long[] time_curInfoShow;
	private int bg2X;
	boolean isOpened;

	ColorfulText battleOverInfo;

	private boolean isAskBuyLvLimit;
	private byte menuId[] = { 1, 2, 3, 4, 5, 6 };
	private Image battleNameImg;
	static Image finger;
	boolean bossBattle;
	static Image img_slopingLine3;
	static Image img_slopingLine2;
	static Image img_slopingLine1;
	static Image img_hpMpExp;
	static Image hpMpBarImg;
	private short counter_actionStep = -1;
	private byte[] step_actionStop;
	private short[][][] step_action;
	static boolean openDieOut = true;
	private short[][] step_allDieEffect;
	private byte sign_actionStop[];
	private short[][][] step_actionAtked;
	private short[][] step_allDieEffectAtked;
	private boolean isCrit;
	private Animate[] skillEffect;
	private short[][][] step_skillEffect;
	private short[][] step_skillEffectAtked_enemy;
	private short[][][] step_skillEffectAtked;
	private short counter_skillEffectStep = -1;
	private byte skEffSkillNumbers[];
	private byte sign_skillEffectStop[];
	private short[] index_infoShow;
	private byte[] step_skillEffectStop;
	private Animate skillEffect_enemy;
	private short[][] step_skillEffect_enemy;
	private byte step_skillEffectStop_enemy;
	private Animate[][] avArr_lvUpStar;
	private byte counter_allDieEffectStep;
	private Animate[] avArr_specialEffect;

	public void start() {
		loading = new Loading();
		state = ST_LOADING;
		loading.start();
	}

	public boolean init() {
		try {
			// Cached resources are dropped before loading and again after it.
			if (Config.isClearPool) {
				Package.clearCache();
				Pool.clearAll();
			}
			// The collection and pause give memory a chance to free up before the heavy loads.
			// Interruption is ignored.
			if (Config.moreSleep) {
				try {
					System.gc();
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			loadCommandResource();
			// These are progress milestones shown by the loading screen. They only rise.
			loading.loadingPercent = 20;
			// A null or empty path leaves backImg null. Any path that does not end in .map loads
			// the fixed battle images.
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
			if (SceneCanvas.self.game.bBgAvImgPath != null) {
				// The first path's extension decides how every entry is loaded. bBgAvImgPos needs
				// one position per path.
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
			String teamPos = Tools.getSubString(battlePosFile, "team:",
					"teamEnd");
			String enemyPos = Tools.getSubString(battlePosFile, "enemy:",
					"enemyEnd");
			short[] roleX = new short[roles.length];
			short[] roleY = new short[roles.length];
			// Only parties of 1 to 3 have seats. For 2 or 3 the arrays are replaced by the parsed
			// ones.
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
				// A preset enemy list skips all random selection, and only its length is used.
				if (enemyIds == null) {
					// The default cap depends on screen height: 5 at 240 or more, 3 at 204 or
					// more, otherwise 1. A positive sceneEnemyCount replaces it.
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

					// The roll picks the enemy count: 11 to 40 gives maxCount - 2, 41 to 80 gives
					// maxCount - 1, and any other result gives the full maxCount. With maxCount 5
					// the possible counts are 3, 4 and 5. The minus-one and minus-two cases never
					// go below maxCount itself when maxCount is too small to subtract from.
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
					// The debug count replaces the rolled one before the ids are chosen.
					if (Config.debug)
						enemyCount = GameData.debugEnemyCount;// 是否debug模式
					// With no enemy list for the scene, enemyIds stays null, the sprite allocation
					// below throws, and init returns false.
					if (sceneEnemyNums != null) {
						if (enemyRnd != null) {
							short[] allowAppearEnemyNums = null;
							// One shared roll decides which enemies may appear. Each enemy k is
							// allowed when the roll is at or below enemyRnd[k], so a higher
							// threshold makes it more likely. With thresholds {100, 50, 20} and a
							// roll of 30, only the first two are allowed.
							int ernd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
							for (byte k = 0; k < enemyRnd.length; k++) {
								if (ernd <= enemyRnd[k])
									allowAppearEnemyNums = Tools.addToShortArr(
											allowAppearEnemyNums, sceneEnemyNums[k]);
							}

							if (allowAppearEnemyNums != null) {
								// This is the allowed count minus the wanted count. A shortfall is
								// filled with ids taken from the end of sceneEnemyNums, and a
								// surplus removes ids matching that same tail. The bounds check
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
													sceneEnemyNums[sceneEnemyNums.length - 1
															- k]);
									}
								}
								enemyIds = allowAppearEnemyNums;
								// From here on the count follows the built list, which can differ
								// from the rolled count.
								enemyCount = (byte) enemyIds.length;
							}
						}

						// When there are no weights or nothing passed the roll, enemies are drawn
						// uniformly and with repetition allowed.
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
				// Layouts exist only for 1 to 5 enemies. Any other count leaves enemyX and enemyY
				// null.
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
				// Enemy data must be read before index lookups and is released again near the end
				// of init.
				Enemy.readEnemyData();
				enemySprite = new MySprite[enemyIds.length];
				loading.loadingPercent = 50;
				// An exception stops building the remaining sprites, and the battle still
				// continues loading.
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
								// A random start frame keeps identical enemies from animating in
								// step.
								int startFrame = Math.abs(SceneCanvas.ran
										.nextInt())
										% enemySprite[i].battleani
												.getFrameLength();
								enemySprite[i].setFrame(startFrame);
								enemySprite[i].updateSize();
								enemySprite[i].id = enemyIds[i];
								// Entries 2 and 3 of the frame-0 block become the battle width and
								// height. When there is no block, the earlier size is kept.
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
				// Paths come from the role id, so id 2 gives "/battle/240head02s.png".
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
				// Only skills flagged for battle with a level above zero are kept. battleRealSkill
				// stays null when none qualify.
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
				// The target chosen before battle is rebuilt here. Every other type_preAct is
				// reset to a single index 0.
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
									// A stored target beyond the current party size falls back to
									// index 0.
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
			// The party must hold at least one role.
			this.curRole = this.roles[0];
			curShowBigFaceRole = curRole;
			loading.loadingPercent = 90;
			autoBattle = false;
			Enemy.clearData();// 辅助内存回收
			Battle.bState = Battle.B_ACTION_TIMING;
			Main.self.playMusic(GameData.BATTLE_MUSIC, -1, Config.musicVolumn);
			loading.loadingPercent = 100;
			if (Config.isClearPool) {
				Package.clearCache();
				Pool.clearAll();
			}
			// Any exception during loading ends with false.
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	private void fingerShock() {
		// Toggles the offset between 0 and 3 on each call.
		if (shock == 0) {
			shock = 3;
		} else {
			shock = 0;
		}
	}

}
