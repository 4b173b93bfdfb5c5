/*
 * Draws and drives the in-game system menu of a MIDP game: a top row of seven menu icons, plus the
 * fire, skill, equipment, goods, task, achievement and setup screens. The static opState picks the
 * screen and viewTag picks the sub-view inside it. Callers set opState (chooseMenu does this for
 * the top menu) and then call init, which loads images through loadCommonData and builds the
 * ScrollPan lists; after that, paint runs one draw method per frame for the current screen. The
 * panels share static ColorfulText objects (infoText, scrollNoteText, fireChangeInfo) that are
 * built only while null, so code that changes a selection must null them to refresh the text.
 * Equipment swaps move Equip objects between a role's equip slots and GameData.realEquipInBag,
 * then rebuild the affected pane.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance holds the per-screen images and panes, while many fields and drawing helpers are
 * static and are reached without an instance.
 */
public final class SystemPan {
	/**
	 * Top menu indices, in the order the menu shows them. drawMenu also uses each index as the
	 * clip row of the menu name and icon strips, so this order must match those images.
	 */
	private static final byte MENU_EQUIP = 0;
	private static final byte MENU_FIRE = 1;
	private static final byte MENU_SKILL = 2;
	private static final byte MENU_ITEM = 3;
	private static final byte MENU_TASK = 4;
	private static final byte MENU_success = 5;
	private static final byte MENU_SETUP = 6;
	/**
	 * Role index of the last target picked in the goods role chooser; returnGoodsState saves it
	 * before clearing the targets.
	 */
	static byte lastUseObjectIndex;
	/**
	 * Per-attribute point counts that getAddPiont sums; a null array counts as zero.
	 */
	static int[] numArr1_addPoint;
	/**
	 * Values that drawNumArr2_addPoint shows with a leading num5 frame 11, and only when they are
	 * positive.
	 */
	static int[] numArr2_addPoint;
	/**
	 * Highlighted row and entries of the centred operation popup. A non-null operateItemArr makes
	 * drawEquip and drawGoods draw the popup, and recoverOperateListData clears both fields.
	 */
	static byte operateChoosedIndex;
	static String[] operateItemArr;
	/**
	 * Number of top menu entries; the menu name and icon images are each sliced into this many
	 * equal clips.
	 */
	private static final byte totalMenuN = 7;
	/**
	 * Number of calls updataScroll waits before moving or resetting a marquee; it is set back to 8
	 * on every call.
	 */
	private static short maxScrollDelay;
	Image lvUpNeed;
	/**
	 * Playback state of the skill preview. The phase fields index the phases in step_action and
	 * step_skillEffect, and the counters hold the current frame of each; turnTimer advances the
	 * counters and drawSkillAv resets them to -1 when a phase ends.
	 */
	private byte phase_skillEffect;
	private byte phase_action;
	private short counter_skillEffectStep;
	private short counter_actionStep;
	/**
	 * True while the preview plays. drawSkillAv clears it and stamps time_stop once both parts
	 * finish, and turnTimer sets it again 1500 ms later so the preview replays.
	 */
	boolean turnTimerOn;
	private short[][][] step_action;
	/**
	 * Length of the action steps before loadSkillAv repeated them to cover the effect; zero when
	 * no repeat was made.
	 */
	private byte len_srcStepAction1;
	private Animate[] skillEffect;
	private short[][][] step_skillEffect;
	/**
	 * Animated upgrade button, shown on the skill and fire screens when an upgrade is possible.
	 */
	private Animate av_buttonSkUp;
	
	/**
	 * Index of the first menu icon drawn. drawMenu shifts it so that selectedMenu always falls
	 * inside the visible window of icons.
	 */
	private byte firstMenu = 0;
	private byte selectedMenu;
	/**
	 * Mirrored copy of img_menuBg, built once by drawMenuBg when Config.cutImg is above zero.
	 */
	static Image img_menuBgh;
	private Image img_menuName;
	private Image img_menuIcon;
	private Image img_arrowLeftRight;
	private Image img_equipPosName;
	private Image img_arrowUpDown;
	static Image img2_Pro;
	private Image img_0sort;
	private Image img_smallArrow;
	private Image img_XJ;
	private Image img_bady;
	static Image img_title_load;
	/**
	 * Sub-view inside the current opState, one of the view_ constants; paint and the draw methods
	 * branch on it.
	 */
	static byte viewTag;

	/**
	 * Sub-view identifiers. This class only compares them for equality, so gaps in the numbering
	 * have no effect here.
	 */
	static final byte view_skill_choose = 1;
	static final byte view_skillNote = 2;
	static final byte view_equip = 3;
	static final byte view_equip_replacePan = 4;
	// 装备之换装时选择的面板;
	static final byte view_equip_replace_note = 5;
	// 装备之换装时选择需要花费信息的面板
	static final byte view_goods_type_choose = 6;

	static final byte view_goods_equip = 7;
	static final byte view_goods_item = 8;
	static final byte view_goods_special = 9;
	static final byte view_goods_choose_role_equip = 10;

	static final byte view_goods_choose_role_item = 11;

	static final byte view_setup_normal = 12;
	static final byte view_game_set = 13;

	static final byte view_setup_helpItem = 14;
	static final byte view_setup_save = 15;
	static final byte view_setup_load = 16;
	static final byte view_setup_help = 17;
	static final byte view_artifacts_list = 18;
	static final byte view_artifacts_put_on = 19;
	static final byte view_taskView = 23;
	static final byte view_taskConfirm = 24;
	static final byte view_goods_artifacts = 30;
	static final byte view_goods_choose_role_artifacts = 31;
	static final byte view_status_choose_role_fire = 32;

	/**
	 * A single shared list pane for the setup menu and the help topics; initSelecteList replaces
	 * it and drawSelecteList paints it.
	 */
	static ScrollPan listPan;
	/**
	 * One pane per equipment slot, indexed by equipIndex; initBagEquipPan creates each one on
	 * first use.
	 */
	ScrollPan[] bagEquipPans;

	ScrollPan goodsEquipPans;
	ScrollPan goodsArtifactspans;
	byte goodsTypeChooseIndex;

	/**
	 * Holds 0 or 1 for the current frame. paint sets it to 1 every hz1_shock-th thread step, and
	 * arrows add it to their x or y so they twitch by one pixel.
	 */
	static byte waveLength_shock;

	ScrollPan itemPans;

	ScrollPan specialPans;

	ScrollPan taskPan;
	private Image img_taskType;
	private Image img_taskicon;
	private Image img_title_task;
	private Image img_successType;
	private Image img_title_success;
	private Image img_successicon;
	/**
	 * One animation per fire entry. The array is sized from the first role's fire array that is
	 * drawn, and it is kept across roles and frames.
	 */
	public static Animate[] fire_avs;
	private Image fire_title;
	private Image img_title_equip;

	private Image img_title_goods;
	static Image img_title_sys;
	private Image img_title_skill;
	static Image img_title_set;
	static Image img_title_help;
	
	static Image img_title_save;
	static Image img_title_about;

	Image hpMpBarImg;
	Image img_hpMpExp;
	Image img_slopingLine1;
	Image img_slopingLine2;
	Image img_slopingLine3;
	private Image img_slopingLine4;

	private Image img_goodsType;
	private Image img_rongliang;
	private Image img_money;
	String[] setupMenu;
	private static Image img_sysBg1;
	static Image img_menuBg;
	private Image img_yueli;
	ScrollPan artifactsPans;
	byte[] arts;
	static Image fpImg;
	static Image zhenqi;
	private Image img_skillNeedRoleLvWord;
	private Image img_lrArrow;
	private Image img_name;

	static ColorfulText scrollNoteText;
	private Image menuWords;
	private int shuxingW;
	private int shuxingH;
	private Image img_lv;
	private Image septa;
	private Image septa2;
	Loading loading;
	/**
	 * Selected entry in the role's fire array. The fire grid takes the column from fireIndex % 4
	 * and the row from fireIndex / 4.
	 */
	public static short fireIndex;
	/**
	 * The party shown by the panels; roleIndex picks the role for the fire, skill and equipment
	 * screens.
	 */
	static MySprite roles[];
	static byte roleIndex = 0;
	/**
	 * Index into the current role's skill array that the skill page shows and that loadSkillAv
	 * previews.
	 */
	static byte index_curSkill;
	/**
	 * Anchor of the name and level row, which every role screen passes to drawNameLv.
	 */
	short base_x_name = 11;
	static short base_y_name = 46;
	/**
	 * Indices into roles chosen as targets for an item or equipment. Equipping uses only entry 0.
	 */
	byte[] targetRoleIndex;
	static byte useItemChooseRoleIndex;
	private String[] allHelpArr;
	private String[] helpMenu;
	/**
	 * When true, drawNameLv hides the role switch arrows and does not register their touch areas.
	 */
	boolean isShowPopUpBox;
	/**
	 * Cleared at the start of init and set at its end, so paint draws nothing while init runs or
	 * after init throws.
	 */
	boolean visible = false;
	/**
	 * Period, in thread steps, of the one-pixel arrow twitch.
	 */
	static byte hz1_shock = 5;

	/**
	 * Logical screen size used for layout. Full-screen clip resets use SceneCanvas.self.width and
	 * height instead.
	 */
	static int width = 320;
	static int height = 240;

	private Image avbg;
	private Image img1_pr;
	
	private static Image img_tipsBg;
	private static Image img_equipNoteBg;
	static byte index_addPoint;
	private Image word_chong;
	private Image word_di;
	private Image img_info;

	/**
	 * Parallel arrays that drive drawNumberChanging. For each index the shown value counts up from
	 * baseNumber to baseNumber + addNumber through tempAddNumber, and isNumChangingOver marks the
	 * indices that have finished; clearNumberChangingData drops them all.
	 */
	static int[] baseNumber;
	static int[] tempAddNumber;
	static int[] addNumber;
	static boolean isNumberChanging;
	static boolean[] isNumChangingOver;
	static Animate[] levelup01;

	static Image arrow06;
	static Image arrow03;
	/**
	 * Lift in pixels, from 0 to 15, of the arrow03 image at each index while the count runs.
	 */
	static short[] arrow3OffY;

	/**
	 * Tab indices of the goods screen, matching goodsTopList and goodsTypeChooseIndex.
	 */
	static final byte goods_Type_Item = 0;
	static final byte goods_Type_special = 1;
	
	/**
	 * Screen identifiers held in opState; init, loadCommonData and paint branch on them.
	 */
	static final byte OP_CHOOSEMENU = 1;
	static final byte OP_STATUS_VIEW = 2;
	static final byte OP_SKILL_CHOOSESKILL = 3;
	static final byte OP_EQUIP_CHOOSEEQUIP = 4;
	static final byte OP_Goods = 5;
	static final byte OP_TASK_VIEW = 7;
	static final byte OP_SETUP_CHOOSE = 8;
	static final byte OP_Success = 9;
	final static byte OP_Fire = 10;
	static byte opState;// 操作的界面标志;

	/**
	 * Socket list for one equip, rebuilt by initEquipHolePan.
	 */
	static ScrollPan equipHolePan;
	/**
	 * Text of the fire upgrade confirmation. It is built on the first draw of that dialog and kept
	 * until it is set to null.
	 */
	static ColorfulText fireChangeInfo;

	ColorfulText helpText;
	String[] goodsTopList = { "道具", "特殊" };
	short y_badyImg = 44;
	short x_badyIma = 240;
	long time_stop;
	/**
	 * When set, the next replaceEquipOfSms or replaceGoodsEquip clears the equip's haveCondition
	 * and then resets this flag.
	 */
	boolean cancelCondition;
	/**
	 * Selected equipment slot. It equals Equip.equipTypeNames.length on the accessory row of the
	 * slot list.
	 */
	byte equipIndex;
	/**
	 * initBagEquipPan passes this to equipSort; values 0 to 6 select HP, MP, attack, defence,
	 * speed, dodge or crit.
	 */
	byte sortType;// 排序方式;
	/**
	 * Record slot that GameData.drawRmsRecord highlights on the save and load views.
	 */
	byte saveIndex;
	/**
	 * Detail text shared by the fire, equipment, skill, goods and task views. Each view builds it
	 * only when it is null and then keeps drawing the same text, so any selection change must null
	 * it before the new details can appear.
	 */
	static ColorfulText infoText;
	// 物品面板的初始选中索引;
	static short selectedIndex;
	/**
	 * Marquee state of updataScroll. scrollXOffset starts at 0 and only decreases or resets to 0,
	 * so it is never positive.
	 */
	private static short scrollDelay;
	private static short scrollXOffset;
	private byte drawMenuCount;/* 所能画出的菜单数量 */

	public void init() {
		try {
			scrollNoteText = null;
			visible = false;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
			// Loads images for the new opState before any pane is built, because the pane and draw
			// code reads image sizes.
			loadCommonData();
			if (opState == OP_CHOOSEMENU || opState == OP_STATUS_VIEW) {
				// 主菜单与属性界面无需额外初始化
			} else if (opState == OP_SKILL_CHOOSESKILL) {
				// Loads the preview for the current role and index_curSkill, so both must be valid
				// before init runs.
				loadSkillAv(roles[roleIndex]);

			} else if (opState == OP_EQUIP_CHOOSEEQUIP) {
				// Equip data is loaded here, before initBagEquipPan reads equip bonuses and fit
				// roles.
				Equip.readEquipData();
				equipIndex = 0;
				initBagEquipPan();
				viewTag = view_equip;

			} else if (opState == OP_Goods) {
				initItemPan();
				// Both goods panes start without a highlight, because the goods screen opens on
				// the category tabs.
				itemPans.showSelect = false;
				initSpecialPan();
				specialPans.showSelect = false;
				viewTag = view_goods_type_choose;
			} else if (opState == OP_TASK_VIEW) {
				// The task screen opens on tab 0, which initTaskPan(0) fills with type 1 tasks.
				taskTypeIndex = 0;
				initTaskPan(0);
				viewTag = view_taskView;
			} else if (opState == OP_SETUP_CHOOSE) {
				// Setup entries are built in order, and the settings entry exists only when
				// Config.allowMusic is true. When it is absent, the help and title entries move up
				// one place in the list.
				Vector v = new Vector();
				v.addElement("超值服务");
				v.addElement("礼包奖励");
				v.addElement("游戏积分");
				v.addElement("储存记录");
				v.addElement("读取记录");
				if (Config.allowMusic) {
					v.addElement("游戏设置");
				}
				v.addElement("游戏帮助");
				v.addElement("返回标题");
				setupMenu = new String[v.size()];
				for (byte i = 0; i < setupMenu.length; i++) {
					setupMenu[i] = v.elementAt(i).toString();
				}
				initSelecteList(setupMenu, true, true);
				viewTag = view_setup_normal;
			} else if (opState == OP_Success) {
				// The achievement screen reuses the task view with showType 1, which covers task
				// types 3 to 5.
				taskTypeIndex = 0;
				initTaskPan(1);
				viewTag = view_taskView;
			}
			visible = true;
			if (Config.isClearPool) {
				Pool.clearAll();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads from Pool only the images the current opState needs. Most groups are guarded by a null
	 * check on one member, so a group counts as loaded once that member is set. The skill screen
	 * reloads its images and creates a new upgrade button animation on every call. Number image
	 * sets 1 to 5 are loaded for every screen.
	 */
	private void loadCommonData() {
		if (opState == OP_STATUS_VIEW || opState == OP_Fire
				|| opState == OP_EQUIP_CHOOSEEQUIP
				|| opState == OP_SKILL_CHOOSESKILL || opState == OP_Goods) {
			if (img_lv == null) {
				img_lv = Pool.getImageFromPool("/sys/240menulv01.png", 0);
			}
			if (img_XJ == null) {
				img_XJ = Pool.getImageFromPool("/sys/240menuar04.png", 0);
			}
		}
		// 物品界面和任务界面需要加载左右箭头
		if (opState == OP_Goods || opState == OP_TASK_VIEW) {
			if (img_lrArrow == null) {
				img_lrArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
			}
		}
		// 加载主菜单所用图片资源;
		if (opState == OP_CHOOSEMENU) {
			if (img_menuName == null) {
				img_menuName = Pool.getImageFromPool("/sys/menubn03.png", 0);
				img_menuIcon = Pool.getImageFromPool("/sys/menubn01.png", 0);
				img_arrowLeftRight = Pool.getImageFromPool(
						"/sys/240menuar01.png", 0);
			}
			// 加载二级界面标题图片资源;
		} else if (opState == OP_STATUS_VIEW || opState == OP_Goods) {
			// menu_title guards this whole group, so img1_pr and the left-right arrows are only
			// checked the first time.
			if (menu_title == null) {
				menu_title = Pool.getImageFromPool("/sys/240menup01.png", 0);
				if (img1_pr == null) {
					img1_pr = Pool.getImageFromPool("/sys/240menust01.png", 0);
				}
				if(img_arrowLeftRight ==null){
					img_arrowLeftRight = Pool
							.getImageFromPool("/sys/240menuar01.png", 0);
				}
			}
		}
		if (opState == OP_EQUIP_CHOOSEEQUIP || opState == OP_Goods) {
			if (img_equipPosName == null) {
				img_equipPosName = Pool.getImageFromPool(
						"/sys/240menust30.png", 0);
				img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png",
						0);
				img2_Pro = Pool.getImageFromPool("/sys/240menust155.png", 0);
				img_smallArrow = Pool.getImageFromPool("/sys/240menuar08.png",
						0);
				img_0sort = Pool.getImageFromPool("/sys/240menust31.png", 0);
				img_title_equip = Pool.getImageFromPool("/sys/240menup02.png",
						0);
			}
			if (img_goodsType == null) {
				img_goodsType = Pool
						.getImageFromPool("/sys/240menust41.png", 0);
				img_money = Pool.getImageFromPool("/sys/240menust38.png", 0);
				img_rongliang = Pool
						.getImageFromPool("/sys/240menust42.png", 0);
			}
			if (opState == OP_Goods) {
				if (img_title_goods == null) {
					img_title_goods = Pool.getImageFromPool(
							"/sys/240menup10.png", 0);
				}
			}
		}
		// The skill screen loads its images without null checks, so each init replaces them with
		// fresh Pool lookups and a new button animation.
		if (opState == OP_SKILL_CHOOSESKILL) {

			// 拿真气的图片;
			zhenqi = Pool.getImageFromPool("/sys/240menust28.png", 0);
			img_arrowLeftRight = Pool
					.getImageFromPool("/sys/240menuar01.png", 0);
			img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png",
					0);
			av_buttonSkUp = new Animate();
			av_buttonSkUp.readFile("/sys/menuy02.av", "/sys/pics", 0);
			img_title_skill = Pool.getImageFromPool("/sys/240menup03.png", 0);
			img_skillNeedRoleLvWord = Pool.getImageFromPool(
					"/sys/240menust24.png", 0);
			MyTools.loadNumberImg(7);
			MyTools.loadNumberImg(8);
		}
		// 加载数字资源;
		MyTools.loadNumberImg(1);
		MyTools.loadNumberImg(2);
		MyTools.loadNumberImg(3);
		MyTools.loadNumberImg(4);
		MyTools.loadNumberImg(5);
		if (opState == OP_STATUS_VIEW || opState == OP_Goods) {

			if (menuWords == null) {
				menuWords = Pool.getImageFromPool("/sys/240menust05.png", 0);
				// The word image stacks five labels vertically. shuxingH is the height of one
				// label, which drawProperty uses as the clip row height.
				shuxingW = menuWords.getWidth();
				shuxingH = menuWords.getHeight() / 5;
			}
		}
		if (opState == OP_TASK_VIEW || opState == OP_Success) {
			if (opState == OP_TASK_VIEW) {
				img_taskicon = Pool.getImageFromPool("/sys/icon01.png", 0);
				img_taskType = Pool.getImageFromPool("/sys/240menust50.png", 0);
				img_title_task = Pool
						.getImageFromPool("/sys/240menup12.png", 0);
			}
			if (opState == OP_Success) {
				img_title_success = Pool.getImageFromPool(
						"/sys/240menup13.png", 0);
				img_successType = Pool.getImageFromPool("/sys/240menust51.png",
						0);
				img_successicon = Pool.getImageFromPool("/sys/240menust52.png",
						0);
			
			}
			// img_arrowUpDown also guards img_slopingLine4 here, so the page slash is loaded only
			// when the arrows are missing.
			if (img_arrowUpDown == null) {
				img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png",
						0);
				img_slopingLine4 = Pool.getImageFromPool("/sys/240menunum09.png",
						0);
			}
		}
		if (opState == OP_SETUP_CHOOSE) {
			if (img_title_sys == null) {
				img_title_sys = Pool.getImageFromPool("/sys/240menup07.png", 0);
			}
		}
	}

	/**
	 * Per-frame entry point. A pending money purchase screen replaces the whole menu. Otherwise,
	 * when visible, it refreshes the arrow twitch, draws the screen for opState, and advances the
	 * skill preview counters through turnTimer. An exception is printed and ends the frame.
	 */
	public void paint(Graphics g) {
		try {

			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					SceneCanvas.self.game.buymoney.paint(g);
				}
			} else {
				if (visible) {

					waveLength_shock = 0;
					// With hz1_shock at 5, thread steps 0, 5, 10 and so on set the twitch offset
					// to 1, and all other steps leave it at 0.
					if (SceneCanvas.self.threadStep % hz1_shock == 0) {
						waveLength_shock = 1;
					}
					if (opState == OP_CHOOSEMENU) {
						drawMenu(g);
					} else if (opState == OP_STATUS_VIEW) {
						// 属性界面不在此处绘制
					} else if (opState == OP_SKILL_CHOOSESKILL) {
						drawSkill(
								g,
								roles[roleIndex]);
					} else if (opState == OP_Goods) {
						if (viewTag == view_goods_type_choose
								|| viewTag == view_goods_equip
								|| viewTag == view_goods_item
								|| viewTag == view_goods_artifacts
								|| viewTag == view_goods_special) {
							drawGoods(g);
						}
						// Role choosers draw over the goods screen, so the goods screen is painted
						// first.
						if (viewTag == view_goods_choose_role_equip
								|| viewTag == view_goods_choose_role_item
								|| viewTag == view_goods_choose_role_artifacts) {
							drawGoods(g);
							drawGoodsChooseRole(g);
						}
					} else if (opState == OP_EQUIP_CHOOSEEQUIP) {
						drawEquip(
								g,
								roles[roleIndex]);
					} else if (opState == OP_TASK_VIEW) {
						drawSuccessTask(g, 0);
					} else if (opState == OP_SETUP_CHOOSE) {
						drawSys(g);
					} else if (opState == OP_Fire) {
						drawFire(
								g,
								roles[roleIndex]);
					} else if (opState == OP_Success) {
						drawSuccessTask(g, 1);
					}
					// A value modulo 1 is always 0, so turnTimer runs on every frame.
					if (SceneCanvas.self.threadStep % 1 == 0) {
						turnTimer();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills a light panel and then draws three nested one-pixel borders, each inset one more
	 * pixel. MIDP drawRect covers width + 1 pixels, which is why each border subtracts 1 from its
	 * size.
	 */
	public static void drawRectBg(Graphics g, int startX, int startY, int width,
			int height) {
		g.setColor(0xf4e2c1);
		g.fillRect(startX, startY, width, height);
		g.setColor(0x6f5b47);
		g.drawRect(startX, startY, width - 1, height - 1);
		g.setColor(0xfbefeb);
		g.drawRect(startX + 1, startY + 1, width - 2 - 1, height - 2 - 1);
		g.setColor(0xbd9c91);
		g.drawRect(startX + 2, startY + 2, width - 4 - 1, height - 4 - 1);
	}

	/**
	 * Draws the fire screen: the portrait, the name and level row, a grid of fire icons four to a
	 * row, the selected fire's name and number, and its upgrade needs in infoText. When viewTag is
	 * view_status_choose_role_fire it also draws a centred confirmation box that lists the upgrade
	 * changes. Images load on first use. infoText and fireChangeInfo are built once and keep
	 * showing the fire that was selected at that moment.
	 */
	private void drawFire(Graphics g, MySprite role) {
		String note = "O键提升<1>火门等级</>,升级火门需要一定的材料,当最后一重开启后您可以自由升级所有火门";
		short av_h = 120;
		short base_x = 16;
		if (word_chong == null) {
			word_chong = Pool.getImageFromPool("/sys/240menust62.png", 0);
			word_di = Pool.getImageFromPool("/sys/240menust61.png", 0);
			lvUpNeed = Pool.getImageFromPool("/sys/240menust07.png", 0);
		}
		short space = 10;
		if (fire_title == null) {
			fire_title = Pool.getImageFromPool("/sys/240menup14.png", 0);
		}
		if (septa == null) {
			septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
		}
		drawSysBgImg(g, fire_title);
		img_bady = Pool
				.getImageFromPool("/sys/240menuc0" + role.id + ".jpg", 0);
		if (img_bady != null) {
			g.drawImage(img_bady, x_badyIma, y_badyImg, Graphics.TOP
					| Graphics.LEFT);
		}
		// drawNameLv returns the bottom of the name row, and the divider sits space pixels below
		// it.
		short septa_y = (short) (drawNameLv(g, role, base_x_name, base_y_name) + space);
		g.drawImage(septa, width >> 1, septa_y, Graphics.TOP | Graphics.HCENTER);// 分割横线;
		short rowsNum = 4;
		int av_y = septa_y + septa.getHeight() + 20;
		// Grid columns are a tenth of the width apart (32 on the 320 logical width), and rows are
		// 26 pixels apart.
		short av_x = (short) (width / 10);
		// 绘制图标
		if (role.fire != null) {
			if(fire_avs==null){
				fire_avs = new Animate[role.fire.length];
			}
			for (int i1 = 0; i1 < role.fire.length; i1++) {
	            if (fire_avs[i1] == null) {
	            	fire_avs[i1] = new Animate();
	            	fire_avs[i1].readFile("/sys/176menuf01.av", 0);
	            	// The position is set only when the icon is created. On width 320, icon 5 goes
	            	// to x = 32 + 1 * 32 = 64 and y = av_y + 26.
	            	fire_avs[i1].setPosition(av_x + i1%rowsNum * av_x,av_y+i1/rowsNum*26);
	            }
	            if(fire_avs[i1]!=null){
	            	// A fire at level 0 or below uses act 0, and any other level uses act 1.
	            	// Frames advance on even thread steps.
	            	if (role.fire[i1].level <= 0) {
	                    fire_avs[i1].setAct(0);
	                }
	            	else{
	            		fire_avs[i1].setAct(1);
	            	}
	            	fire_avs[i1].paint(g);
	            	if (SceneCanvas.self.threadStep % 2 == 0) {
	            		fire_avs[i1].nextFrame(true);
	                }
	            }
	         }
		}
		// The 26 by 26 frame is offset by 13 so it is centred on the icon position set above.
		drawSelectedFrame(g, av_x + fireIndex%rowsNum * av_x-13,
				av_y + fireIndex/rowsNum*26-13, 26, 26);
		short indexY = (short) (septa_y + av_h);
		short indexX = 46;
		Tools.drawFontWithShadow(g, role.fire[fireIndex].name,x_badyIma - MyTools.FONT_W * 4, indexY+ MyTools.FONT_ROW_SPACE/2-word_chong.getHeight()/2, 0,0xffffff,Graphics.BOTTOM|Graphics.LEFT);
		g.drawImage(word_di, indexX - 5, indexY, Graphics.BOTTOM | Graphics.RIGHT);
		// Draws the fire's 1-based number right of word_di. word_chong follows after the digits,
		// with its offset measured in num2W widths.
		Tools.drawNumberImage(g, fireIndex + 1, indexX,indexY, MyTools.num5,MyTools.num5W, MyTools.num5H, Graphics.BOTTOM | Graphics.LEFT);
		// 显示火门等级
		g.drawImage(word_chong, indexX
				+ Tools.getNumberLength(fireIndex + 1) * MyTools.num2W
				+ 5, indexY, Graphics.BOTTOM | Graphics.LEFT);
		short img_info_y = (short) (septa_y + av_h + space);
		short info_y = (short) (img_info_y + septa.getHeight() + space);
		g.drawImage(lvUpNeed, width / 2 + base_x, septa_y + septa.getHeight()
				+ space, Graphics.LEFT | Graphics.TOP);
		short lvUpNeedBottom = (short) (info_y + lvUpNeed.getHeight() + space);
		// Built once, so later fireIndex changes keep the old needs text until infoText is nulled.
		// Its view height shrinks to the text height when the text is shorter than the view.
		if (infoText == null) {
			infoText = new ColorfulText();
			infoText.setPosotion(width / 2 + base_x, septa_y + septa.getHeight()
					+ 20 + lvUpNeed.getHeight());
			infoText.setSize(120, 70);
			Fire.getNeedInfo(infoText, role.fire[fireIndex]);
			if (infoText.getTextH() < infoText.heightOfView) {
				infoText.heightOfView = infoText.getTextH();
			}
		}
		infoText.drawScrollText(g, 0, 0);
		short button_x = 0;
		short button_y = (short) height;
		short return_x = (short) (width - MyTools.off_side);
		// The button is created here if absent, because loadCommonData creates it only for the
		// skill screen.
		if (Fire.isReachToLvUp(role, fireIndex)) {
			if (av_buttonSkUp == null) {
				av_buttonSkUp = new Animate();
				av_buttonSkUp.readFile("/sys/menuy02.av", "/sys/pics", 0);
			}
		}
		if (viewTag == view_status_choose_role_fire) {
			if (septa2 == null) {
				septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
			}
			int frame_w = septa2.getWidth() + 40;
			// The box height fits the change lines plus the title and prompt rows. With 3 change
			// values, a row space of 16 and a 2-pixel divider, the height is 4 + 5 * 16 + 4 + 20 =
			// 108.
			int frame_h = 4
					+ (role.fire[fireIndex].changeValue.length + 2)
					* Tools.FONT_ROW_SPACE + 2 * (septa2.getHeight()) + 20;
			int frame_x = (width - frame_w) >> 1;
			int frame_y = (height - frame_h) >> 1;
			// Inside the dialog, the soft keys anchor to the box's bottom corners instead of the
			// screen's.
			button_x = (short) frame_x;
			button_y = (short) (frame_y + frame_h);
			return_x = (short) (button_x + frame_w);
			drawSpecialBg(g, frame_x, frame_y, frame_w, frame_h, 1);
			short septa2_x = (short) (frame_x + ((frame_w - septa2.getWidth()) >> 1));
			short septa2_y = (short) (frame_y + space + Tools.FONT_ROW_SPACE + 2);
			short septa2_y2 = (short) (frame_y + frame_h - space - Tools.FONT_ROW_SPACE-2);
			g.setColor(0xffffff);
			g.drawString(role.fire[fireIndex].name, frame_x + frame_w / 2,
					frame_y + space, 17);
			// 分割线;

			g.drawImage(septa2, septa2_x, septa2_y, 0);
			if (fireChangeInfo == null) {
				fireChangeInfo = new ColorfulText();
				fireChangeInfo.setPosotion(septa2_x, septa2_y + septa2.getHeight());
				fireChangeInfo.setSize((frame_w + septa.getWidth()) / 2,
						septa2_y2 - (septa2_y + septa2.getHeight()));
				role.fire[fireIndex].getUpInfo(fireChangeInfo,role);
				if (fireChangeInfo.getTextH() < fireChangeInfo.heightOfView) {
					fireChangeInfo.heightOfView = fireChangeInfo.getTextH();
				}
			}
			fireChangeInfo.drawScrollText(g, 0, 0);
			g.drawImage(septa2, septa2_x,septa2_y2 , 0);
			g.setColor(0xffffff);
			g.drawString("确认升级？",frame_x+(frame_w>>1),frame_y+frame_h-2,Graphics.BOTTOM | Graphics.HCENTER);
		}
		// When an upgrade is possible, the animated button takes the place of the left soft key.
		// The right key of type 2 is drawn in both cases.
		if (Fire.isReachToLvUp(role, fireIndex)) {
			if (viewTag == view_status_choose_role_fire) {
				av_buttonSkUp.setPosition(button_x - 5, button_y + 5);
			} else {
				av_buttonSkUp.setPosition(button_x, button_y);
			}
			av_buttonSkUp.paint(g);
			if (SceneCanvas.self.threadStep % 2 == 0) {
				av_buttonSkUp.nextFrame(true);
			}
		}
		else{
			MyTools.drawOkReturn(g, (byte) 1, MyTools.off_side
					+ button_x, button_y - MyTools.off_side,
					return_x - MyTools.off_side);
		}
		MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side
				+ button_x, button_y - MyTools.off_side, return_x
				- MyTools.off_side);
		// On touch screens, the left soft key's hit area is a 35-pixel square just above button_y.
		if (Config.touchScreen && av_buttonSkUp != null) {
			MyTools.touchAreaOfLeftSoft = new int[] {
					button_x, button_y - 35, 35, 35 };
		}
		// The hint uses the shared scrollNoteText. Because init nulls it, the text comes from the
		// first screen that draws after init.
		drawScrollNote(g, note, 0, 0, 0, 0, false);
	}

	/**
	 * Draws the attribute page. It shows the portrait, the name row, and HP, MP, a third bar and
	 * EXP bars 23 pixels apart, followed by five attribute rows with labels from menuWords and
	 * num5 digits. During a tutorial the hint shows the tutorial text instead.
	 */
	private void drawProperty(Graphics g, MySprite role) {
		short base_x = 16;
		short base_y = 9;

		drawSysBgImg(g, menu_title);
		MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side, height
				- MyTools.off_side, width - MyTools.off_side);
		img_bady = Pool
				.getImageFromPool("/sys/240menuc0" + role.id + ".jpg", 0);
		if (img_bady != null) {
			g.drawImage(img_bady, x_badyIma, y_badyImg, Graphics.TOP
					| Graphics.LEFT);
		}

		short septa_y = (short) (drawNameLv(g, role, base_x_name, base_y_name) + base_y);
		if (septa == null) {
			septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
		}
		g.drawImage(septa, 14, septa_y, Graphics.LEFT | Graphics.TOP);// 分割横线;

		// 画血条
		short bar_h = 23;
		short y_hp = (short) (septa.getHeight() + septa_y + base_y);
		drawHPMPBar(g, role, base_x, y_hp, MyTools.num1, MyTools.num1,
				MyTools.num1W, MyTools.num1H, 1);// 绘制HP;
		drawHPMPBar(g, role, base_x, y_hp + bar_h, MyTools.num2, MyTools.num2,
				MyTools.num2W, MyTools.num2H, 2);// 绘制MP;
		drawHPMPBar(g, role, base_x, y_hp + 46, MyTools.num1, MyTools.num1,
				MyTools.num1W, MyTools.num1H, 3);// 绘制神力;
		drawHPMPBar(g, role, base_x, y_hp + 69, MyTools.num3, MyTools.num3,
				MyTools.num3W, MyTools.num3H, 4);// 绘制EXP;

		byte rows = 5;
		byte spaceY = 10;
		// With a 14-pixel label and spaceY of 10, rows are 24 pixels apart.
		int rowSpace = spaceY + shuxingH;
		short septa_y2 = (short) (y_hp + 92 + base_y);
		g.drawImage(septa, 14, septa_y2, Graphics.LEFT | Graphics.TOP);// 分割横线;
		int y_img2_pr = septa_y2 + septa.getHeight() + spaceY;
		byte numOffX = 46;
		Image numImg = MyTools.num5;
		int numImgW = MyTools.num5W;
		int numImgH = MyTools.num5H;
		int numOffY = (shuxingH - numImgH) / 2;
		for (byte i = 0; i < rows; i++) {
			int imgX = base_x;
			int imgY = y_img2_pr + rowSpace * i;
			Tools.drawClipImg(g, menuWords, shuxingW, shuxingH, i, imgX, imgY,
					20);
			int numX = imgX + shuxingW + numOffX;
			int num = 0;
			// The row index is offset by two, so row 0 shows attack, 1 defence, 2 speed, 3 dodge
			// and 4 crit.
			if (i + 2 == 2) {
				num = role.getShowTotalAtk();
			} else if (i + 2 == 3) {
				num = role.getShowTotalDef();
			} else if (i + 2 == 5) {
				num = role.getShowTotalDodge();
			} else if (i + 2 == 6) {
				num = role.getShowTotalCrit();
			} else if (i + 2 == 4) {
				num = role.getShowTotalSpeed();
			}
			Tools.drawNumberImage(g, num, numX, imgY + numOffY, numImg,
					numImgW, numImgH, 20);
		}
		StringBuffer bf = new StringBuffer();
		// The role-switch hint is added only when there is more than one role. In the item target
		// view the whole note stays empty.
		if (viewTag != view_goods_choose_role_item) {
			bf.append("<1>O键</>进入<1>火门界面</>，<1>提升能力</>");
			if (roles.length > 1) {
				if (Config.touchScreen) {
					bf.append("，触摸 * 或 # 图标切换人物。");
				} else {
					bf
							.append("，按 * 或 # 键切换人物。");
				}
			}
		}
		String note = bf.toString();
		if (SceneCanvas.self.game.eventManager.isTeach) {
			note = SceneCanvas.self.game.eventManager.str_teach;
		}
		drawScrollNote(g, note, 0, 0, 0, 0, false);
	}

	/**
	 * Draws a one-line scrolling hint. The first call with a non-empty note builds scrollNoteText;
	 * later calls ignore the note and area and redraw the cached text until scrollNoteText is set
	 * to null. With isUseArea false the area is the bottom strip: x 30, width - 60 wide, one row
	 * plus 2 high and 5 pixels above the bottom, which on 320 by 240 is 25 high at y 210. Text is
	 * red during a tutorial and white otherwise.
	 */
	public static void drawScrollNote(Graphics g, String note, int x, int y,
			int w, int h, boolean isUseArea) {

		if (note != null && !"".equals(note)) {

			if (scrollNoteText == null) {
				if (!isUseArea) {
					h = MyTools.FONT_ROW_SPACE + 2;
					x = 30;
					y = height - 5 - h;
					w = width - 60;
					if (width == 320 && height == 240) {
						h = 25;
						y = height - 5 - h;
					}
				}
				scrollNoteText = new ColorfulText();
				// A 2-pixel inset on each side keeps the text off the edge of the area.
				scrollNoteText.setPosotion(x + 2, y + 2);
				scrollNoteText.setSize(w - 4, h);
				if (SceneCanvas.self.game.eventManager.isTeach) {
					scrollNoteText.addText(note, null, 0xff0000);
				} else {
					scrollNoteText.addText(note, null, 0xffffff);
				}
			}

			scrollNoteText.drawScrollText(g, 2);
		}
	}

	/**
	 * Draws the selection frame with both the twitch and the 4-pixel enlargement turned on.
	 */
	public static void drawSelectedFrame(Graphics g, int basex, int basey,
			int basew, int baseh) {
		drawSelectedFrame(g, basex, basey, basew, baseh, true, true);
	}

	/**
	 * Draws the four corner pieces of arrow06, a 2 by 2 sheet, at the corners of the rectangle.
	 * The first call only loads the image and draws nothing. isEnlarge grows the box by 4 pixels
	 * on every side, so (10, 20, 26, 26) becomes (6, 16, 34, 34). isMoveing pushes every corner
	 * one pixel outward on every third thread step.
	 */
	public static void drawSelectedFrame(Graphics g, int basex, int basey,
			int basew, int baseh, boolean isMoveing, boolean isEnlarge) {
		if (arrow06 == null) {
			arrow06 = Pool.getImageFromPool("/sys/240menuar05.png", 0);
		} else {
			byte off = 0;
			if (isMoveing) {
				if (SceneCanvas.self.threadStep % 3 == 0) {
					off = 1;
				}
			}
			int w_clip = arrow06.getWidth() / 2;
			int h_clip = arrow06.getHeight() / 2;
			if (isEnlarge) {
				byte addBig = 4;
				basex -= addBig;
				basey -= addBig;
				basew += addBig * 2;
				baseh += addBig * 2;
			}
			Tools.drawClipImg(g, arrow06, w_clip, h_clip, 0, basex - off, basey
					- off, 20);
			Tools.drawClipImg(g, arrow06, w_clip, h_clip, 1, basex + basew
					- w_clip + off, basey - off, 20);
			Tools.drawClipImg(g, arrow06, w_clip, h_clip, 2, basex - off, basey
					+ baseh - h_clip + off, 20);
			Tools.drawClipImg(g, arrow06, w_clip, h_clip, 3, basex + basew
					- w_clip + off, basey + baseh - h_clip + off, 20);
		}
	}

	private Image menu_title;

	/**
	 * Draws the equipment screen. In view_equip it shows stat bars on the left and the slot list
	 * on the right, with one row per Equip.equipTypeNames entry plus a final accessory row. In the
	 * replace, goods-target and accessory views it shows the item in the current slot, the stat
	 * changes from drawAbilityChange, the bag list and the selected item's details. The operation
	 * popup is drawn last so it sits on top.
	 */
	private void drawEquip(Graphics g, MySprite role) {
		try {
			short itemH = 26;
			short itemW = 130;
			short space_y = 5;
			short base_x = 16;
			byte space = 5;

			drawSysBgImg(g, img_title_equip);

			MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side,
					height - MyTools.off_side, width - MyTools.off_side);

			short septa_y = (short) (drawNameLv(g, role, base_x_name, base_y_name) + space_y);
			if (septa == null) {
				septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
			}
			if (img_info == null) {
				img_info = Pool.getImageFromPool("/sys/240menust08.png", 0);
			}
			img_bady = Pool.getImageFromPool("/sys/240menuc0" + role.id + ".jpg",
					0);
			if (img_bady != null) {
				g.drawImage(img_bady, x_badyIma, y_badyImg, Graphics.TOP
						| Graphics.LEFT);
			}

			g.drawImage(septa, width >> 1, septa_y, Graphics.TOP
					| Graphics.HCENTER);// 分割横线;

			StringBuffer bf = new StringBuffer();
			if (viewTag == view_equip) {// 装备选择界面;
				short y_equipStart = (short) (septa_y + septa.getHeight() + 9);
				short bar_x = 10;
				short bar_h = 30;
				byte item_h = 28;
				// Width left for an equip name beside the slot label.
				int clipW = (septa.getWidth() - img_equipPosName.getWidth() - space_y);

				drawHPMPBar(g, role, bar_x, y_equipStart, MyTools.num1,
						MyTools.num1, MyTools.num1W, MyTools.num1H, 1);// 绘制HP;
				drawHPMPBar(g, role, bar_x, y_equipStart + bar_h, MyTools.num2,
						MyTools.num2, MyTools.num2W, MyTools.num2H, 2);// 绘制MP;
				drawHPMPBar(g, role, bar_x, y_equipStart + 60, MyTools.num1,
						MyTools.num1, MyTools.num1W, MyTools.num1H, 3);// 绘制神力;
				drawHPMPBar(g, role, bar_x, y_equipStart + 90, MyTools.num3,
						MyTools.num3, MyTools.num3W, MyTools.num3H, 4);// 绘制EXP;
				short hpBarEnd = (short) (hpMpBarImg.getWidth() + base_x
						+ bar_x - 10);
				short x_equipStart = (short) (width >> 1);

				// One row per slot plus the accessory row. Because rows equals the total, firstRow
				// stays 0 for any valid equipIndex.
				byte rows = (byte) (Equip.equipTypeNames.length + 1);
				byte firstRow = 0;
				if (equipIndex < firstRow) {
					firstRow = equipIndex;
				}
				if (equipIndex > firstRow + rows - 1) {
					firstRow = (byte) (equipIndex - rows + 1);
				}
				for (byte i = firstRow; i < Equip.equipTypeNames.length + 1
						&& i < firstRow + rows; i++) {
					int y_itemName = y_equipStart + (i - firstRow) * (item_h);
					int x_itemBg = x_equipStart + img_equipPosName.getWidth()
							+ 10;

					// The down and up arrows use waveLength_shock with opposite signs, so they
					// twitch away from each other.
					Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown
							.getWidth(), img_arrowUpDown.getHeight() / 2, 1, x_equipStart + 65,
							height - 45 + waveLength_shock, 3);
					Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown
							.getWidth(), img_arrowUpDown.getHeight() / 2, 0, x_equipStart + 65,
							septa_y + septa.getHeight() - waveLength_shock, 3);

					// Clips to a 120-pixel band under the bars. drawEquipItem resets the clip to
					// the full canvas, so the band has to be set again for every row.
					g.setClip(0, y_equipStart - 5, width, 120);
					// From slot 4 onwards, rows shift up by equipIndex - 3 rows so the selected
					// row stays in the band. With equipIndex 5 and item_h 28, row 2 is drawn at
					// y_equipStart and row 5 at y_equipStart + 84.
					if(equipIndex>=4){
						y_itemName = y_equipStart
						+ (i - (equipIndex - 3) - firstRow)
						* (item_h);
					}
					short equipName_y = (short) ((itemH - img_equipPosName
							.getHeight() / 6) / 2 + y_itemName);
					// Rows 1 and 2 use label clips 2 and 1. Every other row uses its own index in
					// the six-row label image.
					if (i == 1) {
						Tools.drawClipImg(g, img_equipPosName,
								img_equipPosName.getWidth(),
								img_equipPosName.getHeight() / 6, 2,
								x_equipStart, equipName_y, 20);
					} else if (i == 2) {
						Tools.drawClipImg(g, img_equipPosName,
								img_equipPosName.getWidth(),
								img_equipPosName.getHeight() / 6, 1,
								x_equipStart, equipName_y, 20);
					} else {
						Tools.drawClipImg(g, img_equipPosName,
								img_equipPosName.getWidth(),
								img_equipPosName.getHeight() / 6, i,
								x_equipStart, equipName_y, 20);
					}
					if (i == equipIndex) {// 选择状态下画选择区域;
						drawSelectedFrame(g, x_equipStart, y_itemName, itemW,
								itemH);
					}
					// The last row shows the name and level of the worn accessory, in purple with
					// a white shadow.
					if (i == Equip.equipTypeNames.length) {// 画饰品栏;
						if (Artifacts.artifacts != null
								&& Artifacts.artifacts.length > 0) {
							if (role.artifacts_num > 0) {
								int id = Artifacts
										.getArNumberIndex(role.artifacts_num);
								Tools
										.drawFontWithShadow(g,
												Artifacts.artifacts[id].name
														+ " +"
														+ Artifacts.artifacts[id].level,
												x_itemBg, y_itemName,
												0xAA00AA, 0xffffff, 0);
							}
						}
					} else {// 画装备状态;
						if (role.equip != null) {
							// Items are drawn only for rows inside the visible band, from
							// y_equipStart - 5 to y_equipStart + 109.
							if (y_itemName >= y_equipStart - 5
									&& y_itemName <= y_equipStart + 104 + 5) {
								if (Equip.equipTypeNames.length > rows) {
									drawEquipItem(g, role.equip[i], x_itemBg,
											y_itemName, clipW
													- MyTools.scrollBarW * 2,
											itemH, false);
								} else {
									drawEquipItem(g, role.equip[i], x_itemBg,
											y_itemName, clipW, itemH, false);
								}
							}
						}

					}
				}
				bf
						.append("上下方向键选择装备部位，触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物");
				bf.append("，O键</>操作装备。");
			} else if (viewTag == view_equip_replacePan
					|| viewTag == view_goods_choose_role_equip
					|| viewTag == view_artifacts_list) {// 装备更换界面及饰品列表;
				// Accessory names are centred over a width of 8 characters.
				byte SelectedFrameWNum = 8;
				short y_equipPosName = (short) (septa_y + space_y + septa
						.getHeight());
				int nameW = img_equipPosName.getWidth() + 16 + 15;
				int x_curEquipName = width / 2 + 10;
				int x_equipPosName = width / 2 + 10;
				// Draws clip equipIndex of the six-row slot-name image, anchored by its top-right
				// corner at mid-screen + 10.
				Tools
						.drawClipImg(g, img_equipPosName, img_equipPosName
								.getWidth(), img_equipPosName.getHeight() / 6,
								equipIndex, x_equipPosName, y_equipPosName,
								Graphics.TOP | Graphics.RIGHT);// 绘制名称;
				int x_img_0sort = 228;
				int sortBtnX = x_img_0sort - img_0sort.getWidth()
				 - x_curEquipName - 10;
				
				// 对应人物的饰品栏;
				int w_curEquipName = 120;
				if(viewTag == view_artifacts_list){
					if (role.artifacts_num > 0) {
						int id = Artifacts
								.getArNumberIndex(role.artifacts_num);
						drawFontCenter(g, Artifacts.artifacts[id].name
								+ " +"
								+ Artifacts.artifacts[id].level,
								x_curEquipName, y_equipPosName, SelectedFrameWNum,
								0xffffff, 0xAA00AA);
					}
				}
				else{
					drawEquipItem(g, role.equip[equipIndex], x_curEquipName, y_equipPosName,
							w_curEquipName, itemH, false);
				}
				int y_itemBelow = y_equipPosName + itemH;
				int y_abilityChange = y_equipPosName + space;
				// drawAbilityChange returns the height of its attribute block, which the note
				// positions below are measured from.
				short abilityH = drawAbilityChange(g, role, base_x, y_abilityChange);
				if (viewTag != view_goods_choose_role_equip) {
					int bagBaseX = base_x + 70;
					int y_pan = y_equipPosName + itemH;// 显示背包装备或物品的区域
					int bagAreaH = 138 - 10;
					int x_pan =   x_curEquipName;
					int w_pan = 140;
					int h_pan = 70;
					// The accessory view lists artifactsPans. Every other view lists this slot's
					// bag pane, 140 by 70, on the right half.
					if (viewTag == view_artifacts_list) {
						drawBagPan(g, artifactsPans, x_pan, y_pan, w_pan, h_pan);
					} else {
						drawBagPan(g, bagEquipPans[equipIndex], x_pan, y_pan,
								w_pan, h_pan);
					}
					if (img_info == null) {
						img_info = Pool
								.getImageFromPool("/sys/240menust08.png", 0);
					}
					int noteY = y_abilityChange + abilityH + space;
					int noteBottom = y_abilityChange + abilityH + img_info.getHeight();
					int y_equipNote = y_pan + h_pan;
					
					int bseptaY = y_equipNote;
					int w_instro = 240 - 32;
					short sepX = (short) ((septa.getWidth() + 255) / 2);
					int info_x = base_x;

					g.drawImage(septa, width >> 1, y_pan + h_pan
							+ img_info.getHeight() / 2, Graphics.VCENTER
							| Graphics.HCENTER);// 分割横线;
					g.drawImage(img_info, info_x, bseptaY, 0);

					if (viewTag != view_goods_choose_role_equip
							&& viewTag != view_artifacts_list) {
						// The sort icon appears only while the bag holds equips for this slot.
						if (GameData.realEquipInBag != null) {
							if (GameData.realEquipInBag[equipIndex] != null) {
								g
										.drawImage(
												img_0sort,
												(width + septa.getWidth() + img_0sort
														.getWidth()) >> 1,
												bseptaY + img_0sort.getHeight()
														/ 2, Graphics.VCENTER
														| Graphics.LEFT);
							}
						}
					}
					short info_h;
					// Details of the selected bag item, built once. The first pane row is null
					// when a worn item exists, and selecting it shows the worn item's details
					// instead.
					if (infoText == null) {
						infoText = new ColorfulText();
						info_h = MyTools.FONT_ROW_SPACE;
						infoText.setPosotion(base_x, bseptaY + img_info.getHeight());
						infoText.setSize(width - 32, info_h);
						if (viewTag == view_artifacts_list) {
							// initEquipArtifactsPan builds arts and artifactsPans together, so the
							// pane index also indexes arts.
							byte num = arts[artifactsPans.selectedIndex];
							int id = Artifacts.getArNumberIndex(num);
							Artifacts.artifacts[id].getInfo(infoText);
						} else {
							if (bagEquipPans[equipIndex].getSize() > 0) {
									
								Equip curBagEquip = bagEquipPans[equipIndex]
										.getSelectedItemEquip();
								if (curBagEquip == null) {
									if (role.equip[equipIndex] != null) {
										curBagEquip = role.equip[equipIndex];
									}
								}
								curBagEquip.getEqInfo(infoText, 0);
							}
						}
						if (infoText.getTextH() < infoText.heightOfView) {
							infoText.heightOfView = infoText.getTextH();
						}
					}
					infoText.drawScrollText(g, 0, 2);
					bf
							.append("上下方向键选择装备，触摸<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物");
					bf.append("，<1>O键</>操作装备，0键排序图标标识将装备按各属性排序。");
				} else {
					bf
							.append("<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物");
					bf.append("，<1>O键</>穿上装备");
				}
			}
			String note = bf.toString();
			if (SceneCanvas.self.game.eventManager.isTeach) {
				note = SceneCanvas.self.game.eventManager.str_teach;
			}
			drawScrollNote(g, note, 0, 0, 0, 0, false);
			
			// The popup is two full-width characters plus 50 pixels wide and one row per entry
			// plus 20 pixels high, centred on the screen.
			if (operateItemArr != null) {
				int rectW = MyTools.FONT_W * 2 + 50;
				int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 20;
				int rectX = (width - rectW) >> 1;
				int rectY = (height - rectH) >> 1;
				drawOperateList(g, rectX, rectY, rectW, rectH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 画居中的文字;
	 */
	public static void drawFontCenter(Graphics g, String str, int x, int y,
			int font_num, int bcolor, int color) {
		// Centres str in a box font_num full-width characters wide that starts at x. With FONT_W
		// 12, font_num 8 and a 60-pixel string, the text starts at x + 18. A string wider than the
		// box starts left of x.
		int w = Tools.myFont.stringWidth(str);
		Tools.drawFontWithShadow(g, str, x + (MyTools.FONT_W * font_num - w) / 2, y, bcolor, color, 0);
	}

	/**
	 * Draws one equip cell clipped to columnW by rowH. It shows the name in its rank colour and,
	 * when addData is set, a socket icon with the socket count over it. w1 adds up the drawn width
	 * (name + 2, plus the icon and spacing) and feeds updataScroll for the selected cell. A null
	 * equip or an unknown number draws only the optional frame. At the end the clip is set to the
	 * full canvas, replacing any clip the caller had.
	 */
	public static void drawEquipItem(Graphics g, Equip eq, int x, int y,
			int columnW, int rowH, boolean isSelected) {
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, columnW, rowH);
		}
		if (isSelected) {
			drawSelectedFrame(g, x, y, columnW, rowH);
		}
		g.setClip(x, y, columnW, rowH);
		int x_name = x;
		byte space = 2;
		int w1 = space;
		if (eq != null) {
			short numberIndex =Equip.getEqNumberIndex(eq.number);
			if (numberIndex >= 0) {
				x_name += 2;
				// The name is centred vertically in the row, and its colour comes from
				// wordsColor[eqRank - 1], so eqRank must be at least 1.
				Tools.drawFontWithShadow(g, Equip.eqNameArr[numberIndex],
						x_name, y + (rowH - Tools.FONT_ROW_SPACE) / 2,Equip.wordsColor[eq.eqRank - 1], 0, 20);
			    w1 = Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+2 ;
				if (null != eq.addData) {// 表明有宝石镶嵌;
					if (ScrollPan.img_hole2 == null) {
						ScrollPan.img_hole2 = Pool.getImageFromPool(
								"/sys/240menust44.png", 0);
					}
					if (MyTools.num9 == null) {
						MyTools.loadNumberImg(9);
					}
					int x_holeImg = x+w1+space;
					g.drawImage(ScrollPan.img_hole2, x_holeImg, y
							+ (rowH - ScrollPan.img_hole2.getHeight()) / 2, 20);
					Tools.drawNumberImage(g, eq.addData.length, x_holeImg +
							(ScrollPan.img_hole2.getWidth()-MyTools.num9W)/2, y + (rowH - MyTools.num9H) / 2,
							MyTools.num9, MyTools.num9W, MyTools.num9H, 20);
					w1 +=ScrollPan.img_hole2.getWidth()+space;
				}
			}
			
			if(isSelected){
				updataScroll(w1,columnW);
			}
		}

		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * Marquee timing for an over-wide cell. While curW plus scrollXOffset exceeds showW, it waits
	 * maxScrollDelay calls and then moves one pixel left per call. Once the text fits, the delay
	 * restarts, and after 8 more calls a negative offset snaps back to 0. Example: curW 150 and
	 * showW 120 wait 8 calls, slide 30 calls to -30, wait 8 more, then jump back to 0 and repeat.
	 */
	private static void updataScroll(int curW,int showW) {
		maxScrollDelay = 8;
		if(scrollXOffset + curW > showW ){
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else{
				scrollXOffset--;
				if(scrollXOffset + curW <= showW){
					scrollDelay = 0;
				}
			}
		}
		else{
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else{
				if(scrollXOffset<0){
					scrollXOffset = 0;
					scrollDelay = 0;
				}
			}
		}
	}


	/**
	 * Fills the shared equipHolePan with one row per socket of eq. A socket whose entry is null or
	 * whose value is not above zero gets the empty icon, type -1 and a fixed label. A filled
	 * socket gets the filled icon, type 1 and its attribute name plus its value. A null equip, or
	 * one without sockets, leaves the pane empty. The selection is clamped into range and hidden.
	 */
	public static void initEquipHolePan(Equip eq) {
		if (equipHolePan == null) {
			equipHolePan = new ScrollPan();
		} else {
			equipHolePan.clearItem();
		}
		if (eq != null && eq.addData != null) {
			if (ScrollPan.img_hole1 == null) {
				ScrollPan.img_hole1 = Pool.getImageFromPool(
						"/sys/240menust43.png", 0);
			}
			if (ScrollPan.img_hole2 == null) {
				ScrollPan.img_hole2 = Pool.getImageFromPool(
						"/sys/240menust44.png", 0);
			}

			for (byte i = 0; i < eq.addData.length; i++) {
				int type = -1;
				Image icon = ScrollPan.img_hole2;
				String name = "未镶嵌晶石";
				if (eq.addData[i] != null) {
					if (eq.addData[i][1] > 0) {
						type = 1;
						icon = ScrollPan.img_hole1;
						// entry[0] indexes MySprite.PR_NAME and entry[1] is the amount added.
						name = MySprite.PR_NAME[eq.addData[i][0]] + "+"
								+ eq.addData[i][1];
					}
				}
				equipHolePan.addItem(name, icon, icon.getWidth(), icon
						.getHeight(), 0, type, 0, 0);
			}

		}
		if (equipHolePan.getSize() > 0) {
			if (equipHolePan.selectedIndex >= equipHolePan.getSize()) {
				equipHolePan.selectedIndex = (short) (equipHolePan.getSize() - 1);
			}

			if (equipHolePan.selectedIndex == -1) {
				equipHolePan.selectedIndex = 0;
			}
			equipHolePan.showSelect = false;
		}
	}

	/**
	 * Panes are sized and placed on every draw, so one pane can be shown at different places. Each
	 * row is one font row plus 2 pixels high.
	 */
	private void drawBagPan(Graphics g, ScrollPan pan, int x, int y, int w,
			int h) {
		pan.setRowH_ColumnW(w, Tools.FONT_ROW_SPACE + 2);
		pan.setPanArea(x, y, w, h);
		pan.paint(g);
	}

	/**
	 * Draws the skill page for index_curSkill. It shows soft keys that depend on whether the skill
	 * can be upgraded, the name and level, the cost icon and number, a clipped preview animation,
	 * a page counter, the description in infoText and the needs for the next upgrade. The
	 * description is built once, so turning the page requires infoText to be nulled.
	 */
	private void drawSkill(Graphics g, MySprite role) {

		try {
			short base_x = 16;
			short space = 9;

			drawSysBgImg(g, img_title_skill);
			if (role.skill[index_curSkill].canLvUp(role)
					&& !roles[roleIndex].skill[index_curSkill]
							.isReachLevelMax()) {// 画确定、升级
				// The animated button sits at the bottom-left corner, and touch screens get a
				// 32-pixel hit area there.
				av_buttonSkUp.setPosition(0, height + 0);
				av_buttonSkUp.paint(g);

				if (SceneCanvas.self.threadStep % 2 == 0) {
					av_buttonSkUp.nextFrame(true);
				}

				if (Config.touchScreen) {
					MyTools.touchAreaOfLeftSoft = new int[] {
							MyTools.off_side, height - MyTools.off_side - 32,
							32, 32 };
				}
				MyTools.drawOkReturn(g, (byte) 2,
						MyTools.off_side, height - MyTools.off_side, width
								- MyTools.off_side);
			} else {

				// While a message is showing, no soft key is drawn.
				if (!SceneCanvas.self.showMeg) {
					// 不能升级的状态下，只画返回
					MyTools.drawOkReturn(g, (byte) 3,
							MyTools.off_side, height - MyTools.off_side, width
									- MyTools.off_side);
				}
			}

			short septa_y = (short) (drawNameLv(g, role, base_x_name, base_y_name) + space);
			if (septa == null) {
				septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
			}
			g.drawImage(septa, width >> 1, septa_y, Graphics.TOP
					| Graphics.HCENTER);// 分割横线;

			int space_y = 5;
			int space_x = 10;
			int y_name = septa_y + septa.getHeight() + space_y;
			// A skill at level 0 or below gets a grey name.
			if (roles[roleIndex].skill[index_curSkill].level <= 0) {
				g.setColor(0x6D6C68);
			} else {
				g.setColor(0x000000);
			}
			short off = 5;
			if(width==360){
				off = 10;
			}
			int x_lvWord = base_x + MyTools.FONT_W * 5+off;
			// For levels under 100, level / 10 + 1 gives the digit count (level 7 gives 1, level
			// 15 gives 2), so the level word is placed after the digits.
			int lvname_x = (role.skill[index_curSkill].level / 10 + 1)
					* MyTools.num3W + x_lvWord+5;// 绘制技能等级;
			int y_rangeWord = y_name;
			g.drawString(Skill
					.getName(roles[roleIndex].skill[index_curSkill].number),
					base_x, y_name, Graphics.LEFT | Graphics.TOP);// 绘制技能名称;
			// 显示技能等级
			if (!roles[roleIndex].skill[index_curSkill].isReachLevelMax()) {
				Tools.drawNumberImage(g, role.skill[index_curSkill].level,
						x_lvWord, y_rangeWord
								+ (Tools.FONT_ROW_SPACE - MyTools.num3H) / 2,
						MyTools.num3, MyTools.num3W, MyTools.num3H,
						Graphics.HCENTER | Graphics.TOP);
				g.drawString("级", lvname_x, y_name, Graphics.LEFT
						| Graphics.TOP);
			} else {
				g.drawString("满级", x_lvWord, y_name, Graphics.LEFT
						| Graphics.TOP);
			}
			// skillType[2] picks the cost display: 1 draws zhenqi with num7 digits, 2 draws fpImg
			// with num9 digits, and any other value draws no cost.
			byte[] skillType = Skill.getSkillType(roles[roleIndex].skill[index_curSkill].number);
			if (skillType[2] == 1) {
				if (zhenqi == null) {
					zhenqi = Pool.getImageFromPool("/sys/240menust28.png", 0);
				}
				int zhenqiCenter = (lvname_x + 240 + MyTools.FONT_W - zhenqi
						.getWidth()) / 2;
				int zhenqi_x = lvname_x+MyTools.FONT_W+5+zhenqi.getWidth()/2;
				int zhenqi_y = y_name
						+ (Tools.FONT_ROW_SPACE - zhenqi.getHeight()) / 2;
				// 拿真气的图片
				g.drawImage(zhenqi, zhenqi_x, zhenqi_y,
						Graphics.HCENTER | Graphics.TOP);
				Tools.drawNumberImage(g, Skill.getMpOfUse(role, role.skill[index_curSkill].number,
						role.skill[index_curSkill].level, (byte) 1), zhenqi
						.getWidth()
						/ 2
						+ zhenqi_x + space_x, zhenqi_y
						+ (zhenqi.getHeight() - MyTools.num7H) / 2,
						MyTools.num7, MyTools.num7W, MyTools.num7H,
						Graphics.LEFT | Graphics.TOP);
			} else if (skillType[2] == 2) {
				MyTools.loadNumberImg(9);
				if (fpImg == null) {
					fpImg = Pool.getImageFromPool("/sys/240menust29.png", 0);
				}
				int fpCenter = (lvname_x + 240 + MyTools.FONT_W - fpImg
						.getWidth()) / 2;
				int zhenqi_x = lvname_x+MyTools.FONT_W+5+zhenqi.getWidth()/2;
				int zhenqi_y = y_name
						+ (Tools.FONT_ROW_SPACE - fpImg.getHeight()) / 2;
				g.drawImage(fpImg, zhenqi_x, zhenqi_y,
						Graphics.HCENTER | Graphics.TOP);
				Tools.drawNumberImage(g, Skill.getMpOfUse(role, role.skill[index_curSkill].number,
						role.skill[index_curSkill].level, (byte) 1), fpImg
						.getWidth()
						/ 2
						+ zhenqi_x + space_x, zhenqi_y
						+ (fpImg.getHeight() - MyTools.num9H) / 2,
						MyTools.num9, MyTools.num9W, MyTools.num9H,
						Graphics.LEFT | Graphics.TOP);
			}
			int x_skillAv = base_x;
			int y_range = y_name + Tools.FONT_ROW_SPACE + space_y;// 显示技能范围文字;
			int skillAreaRight = 208 - space_y;
			int y_skillAv = y_name + Tools.FONT_ROW_SPACE;
			int w_skillAv = 160;
			int h_skillAv = 90;
			if (Config.debug) {
				g.drawRect(x_skillAv, y_skillAv, w_skillAv, h_skillAv);
			}
			// A skill with skillType[0] equal to 3 gets a line of text instead of the preview.
			if (Skill.getSkillType(role.skill[index_curSkill].number)[0] == 3) {
				g.setColor(0x000000);
				g.drawString("被动技能无效果", 96, y_skillAv + 45 - Tools.FONT_ROW_SPACE/2,Graphics.HCENTER|Graphics.TOP );
			}else{
				// The preview is clipped to a 144 by 74 box. The caster stands at x 141, and the
				// effect target x is 66 for sRange 1 and 96 otherwise.
				g.setClip(24, y_skillAv+8, 144, 74);
				if(roles[roleIndex].skill[index_curSkill].sRange==1){
					drawSkillAv(g, role, 141, y_skillAv + h_skillAv-8 - space_y,66);
				}
				else{
					drawSkillAv(g, role, 141, y_skillAv + h_skillAv-8 - space_y,96);
				}
				
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			}
			
			if (img_slopingLine4 == null) {
				img_slopingLine4 = Pool.getImageFromPool(
						"/sys/240menunum09.png", 0);
			}
			Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight
					.getWidth() / 2, img_arrowLeftRight.getHeight(), 0,
					16 + waveLength_shock, y_skillAv + 45,
					Graphics.LEFT | Graphics.VCENTER);
			Tools.drawClipImg(g, img_arrowLeftRight, img_arrowLeftRight
					.getWidth() / 2, img_arrowLeftRight.getHeight(), 1,
					176 - waveLength_shock, y_skillAv + 45,
					Graphics.RIGHT | Graphics.VCENTER);
			// The page counter "current/total" ends at x 171. For page 2 of 12, with num5W of 8
			// and a 6-pixel slash, it starts at 171 - (8 + 6 + 16) = 141.
			int x_pageNum = 171
					- (Tools.getNumberLength(index_curSkill + 1)
							* MyTools.num5W + img_slopingLine4.getWidth() + Tools
							.getNumberLength(role.skill.length)
							* MyTools.num5W);
			int y_pageNum = y_skillAv +h_skillAv-space_y;
			int anchor0 = Graphics.LEFT | Graphics.TOP;
			Tools.drawNumberImage(g, index_curSkill + 1, x_pageNum, y_pageNum,
					MyTools.num5, MyTools.num5W, MyTools.num5H, anchor0);
			g.drawImage(img_slopingLine4, x_pageNum
					+ Tools.getNumberLength(index_curSkill + 1)
					* MyTools.num5W, y_pageNum, anchor0);

			Tools.drawNumberImage(g, role.skill.length, x_pageNum
					+ Tools.getNumberLength(index_curSkill + 1)
					* MyTools.num5W + img_slopingLine4.getWidth(), y_pageNum,
					MyTools.num5, MyTools.num5W, MyTools.num5H, anchor0);

			int y_condition = y_skillAv + h_skillAv + space_y;// 条件
			short sepX = (short) ((septa.getWidth() + 255) / 2);
			if (img_info == null) {
				img_info = Pool.getImageFromPool("/sys/240menust08.png", 0);
			}
			int noteW = 240 - 32;
			int condBottom = y_condition + img_info.getHeight();
			int x_noteArea = 190;
			int w_noteArea = width - x_noteArea;
			int y_noteArea = septa_y + space + septa.getHeight();
			int h_noteArea = 60;
			if (infoText == null) {
				infoText = new ColorfulText();
				infoText.setPosotion(x_noteArea, y_noteArea);
				infoText.setSize(
						w_noteArea,
						h_noteArea);
				Skill.getSkInfo(infoText, role ,role.skill[index_curSkill].number);
				if (infoText.getTextH() < infoText.heightOfView) {
					infoText.heightOfView = infoText.getTextH();
				}
			}
			if (infoText != null) {
				infoText.drawScrollText(g, 0);
			}
			 
			 
			int y_book = y_noteArea + h_noteArea + space_y;
			int anchor = 0;
			 
			// Below the maximum level, the needs stack under the description. The role level image
			// and number appear when getSkUpNeedRoleLv is not negative, followed by the book name
			// when getSkUpNeedBookNumber maps to an item. A negative level need moves the book
			// line up into the first slot.
			if (!role.skill[index_curSkill].isReachLevelMax()) {
				 
				int num = role.skill[index_curSkill].getSkUpNeedRoleLv();
				int off_NumBg = img_skillNeedRoleLvWord.getWidth() + space_y;
				int bookTextY  =y_book +MyTools.FONT_ROW_SPACE/2;
				int numCenterX = (off_NumBg + 256 + 20)>>1;
				int lv_x = 190;
				int x_book = lv_x;
				int lv_y = y_noteArea + h_noteArea + space_y;
				y_book = lv_y + img_skillNeedRoleLvWord.getHeight() + space_y;

				if (num >= 0) {
					g.drawImage(img_skillNeedRoleLvWord, lv_x, lv_y,
							Graphics.VCENTER | Graphics.LEFT);				 
					Tools.drawNumberImage(g, num, lv_x + off_NumBg, lv_y, MyTools.num3,MyTools.num3W, MyTools.num3H,Graphics.VCENTER | Graphics.LEFT);
				} else {
					y_book = y_noteArea + h_noteArea + space_y;
				}

				int number = role.skill[index_curSkill].getSkUpNeedBookNumber();
				if (number >= 0) {					 
					short itemNumberIndex = Item.getItemNumberIndex(number);
					if (itemNumberIndex >= 0) {
						g.setColor(0xb51707);
						anchor = Graphics.TOP | Graphics.LEFT;
						g.drawString(Item.itemLib[itemNumberIndex] + "(书)",
								 x_book, y_book, anchor);  
					}
				}
			  
			} else {
				g.setColor(0xff0000);
				g.drawString("已达最高重", base_x, y_book,
						Graphics.TOP | Graphics.LEFT);
				 
			}
			StringBuffer bf = new StringBuffer();
			bf
					.append("<img1>/sys/240menuar04.png-14-14-0</> <img1>/sys/240menuar04.png-14-14-1</>图标标识切换人物，左右方向键翻页查看其它技能");
			String note = bf.toString();
			if (SceneCanvas.self.game.eventManager.isTeach) {
				note = SceneCanvas.self.game.eventManager.str_teach;
			}
			drawScrollNote(g, note, 0, 0, 0, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tiles the menu band from four copies of img_menuBg: normal at x, mirrored at x + w, normal
	 * at x + 2w and mirrored at x + 3w, where w is the image width. Transform 2 is the MIDP mirror
	 * transform. When Config.cutImg is above zero, the mirrored copy is made once with
	 * Image.createImage and cached in img_menuBgh; otherwise each frame mirrors it through
	 * drawRegion.
	 */
	public static void drawMenuBg(Graphics g, int x, int y, int w) {
		if (img_menuBg == null) {
			img_menuBg = Pool.getImageFromPool("/sys/menubn02.png", 0);
		}
		if (img_menuBg != null) {
			g.drawImage(img_menuBg, x, y, 20);
			if(Config.cutImg>0){
				if(img_menuBgh==null){
					img_menuBgh = Image.createImage(img_menuBg, 0, 0, img_menuBg.getWidth(), img_menuBg.getHeight(), 2);
				}
				if(img_menuBgh!=null){
					g.drawImage(img_menuBgh, img_menuBg.getWidth() + x, y, 20);
				}
				if(img_menuBgh!=null){
					g.drawImage(img_menuBgh, img_menuBg.getWidth() * 3 + x, y, 20);
				}
			}
			else{
				g.drawRegion(img_menuBg, 0, 0, img_menuBg.getWidth(),
						img_menuBg.getHeight(), 2, img_menuBg.getWidth() + x, y, 20);
				g.drawRegion(img_menuBg, 0, 0, img_menuBg.getWidth(),
						img_menuBg.getHeight(), 2, img_menuBg.getWidth() * 3 + x, y,
						20);
			}
			g.drawImage(img_menuBg, img_menuBg.getWidth() * 2 + x, y, 20);
		}
	}

	/**
	 * Draws the top menu: the background band, twitching left and right arrows, and as many icons
	 * as fit. The icon count is (width - 6 - arrow width) / (icon clip width + 3), capped at 7,
	 * and the spacing is then spread evenly. With a 20-pixel arrow and 40-pixel icons on width
	 * 320, that gives 294 / 43 = 6 icons with a spacing of (294 - 240) / 7 = 7. The selected icon
	 * is lifted and its name clip is drawn beneath it.
	 */
	private void drawMenu(Graphics g) {
		MyTools.drawOkReturn(g, (byte) 3, 0, height, width);
		int y_bg = 30;
		if (img_arrowLeftRight == null) {
			img_arrowLeftRight = Pool.getImageFromPool("/sys/240menuar01.png",
					0);
		}
		int w_clipMenuIcon;
		int h_clipMenuName;

		// Starts the band (canvas width - width) / 2 pixels left of 0, which is -20 for a 360
		// canvas with width 320.
		drawMenuBg(g, -(SceneCanvas.self.width - width) / 2, y_bg, SceneCanvas.self.width);

		int x_left = 3;
		Tools.drawClipImg(g, img_arrowLeftRight,
				img_arrowLeftRight.getWidth() / 2,
				img_arrowLeftRight.getHeight(), 0, x_left - waveLength_shock, y_bg
						+ img_menuBg.getHeight() / 2, Graphics.LEFT
						| Graphics.VCENTER);
		Tools.drawClipImg(g, img_arrowLeftRight,
				img_arrowLeftRight.getWidth() / 2,
				img_arrowLeftRight.getHeight(), 1, width - x_left
						+ waveLength_shock, y_bg + img_menuBg.getHeight() / 2,
				Graphics.RIGHT | Graphics.VCENTER);

		w_clipMenuIcon = img_menuIcon.getWidth() / totalMenuN;
		h_clipMenuName = img_menuName.getHeight() / totalMenuN;
		int space_x = 3;
		drawMenuCount = (byte) ((width - 2 * x_left - img_arrowLeftRight
				.getWidth()) / (w_clipMenuIcon + space_x));
		if (drawMenuCount > totalMenuN) {
			drawMenuCount = totalMenuN;
		}

		space_x = (width - 2 * x_left - img_arrowLeftRight.getWidth() - drawMenuCount
				* w_clipMenuIcon)
				/ (drawMenuCount + 1);
		// Scroll window: firstMenu moves just enough to keep selectedMenu among the drawMenuCount
		// icons shown. Selecting 6 with 5 icons visible gives firstMenu 2.
		if (selectedMenu < firstMenu) {
			firstMenu = selectedMenu;
		}
		if (selectedMenu > firstMenu + drawMenuCount - 1) {
			firstMenu = (byte) (selectedMenu - drawMenuCount + 1);
		}

		int x_firstIcon = img_arrowLeftRight.getWidth() / 2 + x_left + space_x;
		for (byte i = firstMenu; i < totalMenuN && i < firstMenu + drawMenuCount; i++) {

			int x_icon = x_firstIcon + (i - firstMenu)
					* (w_clipMenuIcon + space_x);

			int y_icon = y_bg + img_menuBg.getHeight() - 6;
			if (selectedMenu == i) {
				Tools.drawClipImg(g, img_menuName, img_menuName.getWidth(),
						h_clipMenuName, i, x_icon, y_icon, Graphics.BOTTOM
								| Graphics.LEFT);
				// The icon moves up by one name clip plus 3 pixels, so the name fits below it.
				y_icon = y_icon - h_clipMenuName - 3;
			}

			Tools.drawClipImg(g, img_menuIcon, w_clipMenuIcon, img_menuIcon
					.getHeight(), i, x_icon, y_icon, Graphics.BOTTOM
					| Graphics.LEFT);

		}

	}

	/**
	 * Switches from the top menu to the screen for selectedMenu and runs init for it. The fire
	 * screen requires roles[0].openFire and the achievement screen requires
	 * Task.openAutoCheckTask. A blocked fire choice shows an alert and still reaches the final
	 * init with opState unchanged, while a blocked achievement choice returns at once. Outside the
	 * top menu, this only re-runs init.
	 */
	public void chooseMenu() {
		if (opState == OP_CHOOSEMENU) {
			if (selectedMenu == MENU_FIRE) {
				if (roles[0].openFire) {
					opState = OP_Fire;
					init();
				} else {
					SceneCanvas.self.showAlert("火门暂未开启", true);
				}
			} else if (selectedMenu == MENU_SKILL) {
				opState = OP_SKILL_CHOOSESKILL;
			} else if (selectedMenu == MENU_EQUIP) {
				opState = OP_EQUIP_CHOOSEEQUIP;
			} else if (selectedMenu == MENU_ITEM) {

				opState = OP_Goods;

			} else if (selectedMenu == MENU_TASK) {
				opState = OP_TASK_VIEW;
			}else if (selectedMenu == MENU_SETUP) {
				opState = OP_SETUP_CHOOSE;
			} else if (selectedMenu == MENU_success) {
				if (Task.openAutoCheckTask) {
					opState = OP_Success;
				}else{  
					SceneCanvas.self.showAlert("片头阶段暂不能进入",true);
					return;
				}
			}
		}
		init();
	}

	/**
	 * Moves the highlight right, wrapping from 6 back to 0; it does nothing outside the top menu.
	 */
	public void nextChoice() {
		if (opState == OP_CHOOSEMENU) {
			if (selectedMenu < totalMenuN - 1) {
				selectedMenu += 1;
			} else {
				selectedMenu = 0;
			}
		}
	}

	/**
	 * Moves the highlight left, wrapping from 0 to 6; it does nothing outside the top menu.
	 */
	public void prevChoice() {
		if (opState == OP_CHOOSEMENU) {
			if (selectedMenu > 0) {
				selectedMenu -= 1;
			} else {
				selectedMenu = totalMenuN - 1;
			}
		}

	}

	/**
	 * Moves the worn item of the selected slot into that slot's bag array when its number is above
	 * zero. It then clears the slot, rebuilds the slot pane and passes the role to
	 * GameData.updateRoleData. Empty slots and items with number 0 are left alone.
	 */
	public void unloadEquip() {
		// 将装备栏的装备取出放入装备库;
		if (roles[roleIndex].equip[equipIndex] != null) {
			if (roles[roleIndex].equip[equipIndex].number > 0) {
				GameData.realEquipInBag[equipIndex] = GameData
						.addToEquipArr(
								GameData.realEquipInBag[equipIndex],
								roles[roleIndex].equip[equipIndex]);
				roles[roleIndex].equip[equipIndex] = null;
				initBagEquipPan();
				GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
			}
		}
	}

	
	/**
	 * Asks the selected bag item whether the current role can wear it. This assumes the selection
	 * is a real item and not the leading null row.
	 */
	public boolean canUseOfEquip() {
		Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
		return curBagEquip.isCanUse(roles[roleIndex]);
	}

	/**
	 * Equips the selected bag item without the isCanUse check. If cancelCondition is set, the
	 * item's haveCondition is cleared first and the flag reset. The new item is removed from the
	 * slot's bag array before the old one, when its number is above zero, is added back; role data
	 * and the pane are then refreshed.
	 */
	public void replaceEquipOfSms() {
		Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
		if (cancelCondition) {
			curBagEquip.haveCondition = false;
			cancelCondition = false;
		}
		int tmp = 0;
		Equip tempEquip = null;
		if (roles[roleIndex].equip[equipIndex] != null) {
			tmp = roles[roleIndex].equip[equipIndex].number;
			tempEquip = roles[roleIndex].equip[equipIndex];
		}
		roles[roleIndex].equip[equipIndex] = new Equip();
		roles[roleIndex].equip[equipIndex] = curBagEquip;// 将装备置换掉
		GameData.realEquipInBag[equipIndex] = GameData
				.removeOneFromEquipArr(
						GameData.realEquipInBag[equipIndex],
						curBagEquip);// 将装备从数组中移除;
		
		if (tmp > 0) {
			GameData.realEquipInBag[equipIndex] = GameData
					.addToEquipArr(
							GameData.realEquipInBag[equipIndex],
							tempEquip);
		}

		GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
		initBagEquipPan();
	}
	/**
	 * Applies the selected row of the slot pane. The null row, which initBagEquipPan adds only
	 * when the slot holds an item with number above zero, takes the worn item off. Any other row
	 * is worn if isCanUse allows it, and the old item goes back into the bag. Otherwise an alert
	 * is shown and nothing moves. Role data and the pane are refreshed in every case.
	 */
	public void replaceEquip() {
		Equip curBagEquip = bagEquipPans[equipIndex].getSelectedItemEquip();
		if (curBagEquip == null) {
			if (roles[roleIndex].equip[equipIndex].number > 0) {
				GameData.realEquipInBag[equipIndex] = GameData
						.addToEquipArr(
								GameData.realEquipInBag[equipIndex],
								roles[roleIndex].equip[equipIndex]);
				roles[roleIndex].equip[equipIndex] = null;
			}
		} else {
			// 判断是否能使用该装备;
			boolean canUse = curBagEquip.isCanUse(roles[roleIndex]);
			if (canUse) {
				// 判断当前是否有人使用该部位的装备;

				int tmp = 0;
				Equip tempEquip = null;
				if (roles[roleIndex].equip[equipIndex] != null) {
					tmp = roles[roleIndex].equip[equipIndex].number;
					tempEquip = roles[roleIndex].equip[equipIndex];
				}
				roles[roleIndex].equip[equipIndex] = new Equip();
				roles[roleIndex].equip[equipIndex] = curBagEquip;// 将装备置换掉
				GameData.realEquipInBag[equipIndex] = GameData
						.removeOneFromEquipArr(
								GameData.realEquipInBag[equipIndex],
								curBagEquip);// 将装备从数组中移除;
				if (tmp > 0) {
					GameData.realEquipInBag[equipIndex] = GameData
							.addToEquipArr(
									GameData.realEquipInBag[equipIndex],
									tempEquip);
				} 
			} else {
				SceneCanvas.self.showAlert("能力不够", true);
			}
		}
		GameData.updateRoleData(new MySprite[] { roles[roleIndex] });
		initBagEquipPan();
	}

	/**
	 * Lists accessories for roles[roleIndex]: getRoleArsInSelf when the role already wears one,
	 * and getRoleArtifactsAll otherwise. arts keeps the accessory numbers in pane order, so
	 * selectedIndex indexes both. The selection always restarts at 0.
	 */
	public void initEquipArtifactsPan() {
		if (artifactsPans == null) {
			artifactsPans = new ScrollPan();
			artifactsPans.type = 0;
		} else {
			artifactsPans.clearItem();
		}
		if (roles[roleIndex].artifacts_num > 0) {
			arts = Artifacts.getRoleArsInSelf(
					roles[roleIndex].id,
					roles[roleIndex].artifacts_num);
		} else {
			arts = Artifacts.getRoleArtifactsAll(roles[roleIndex].id);
		}
		for (int j = 0; arts != null && j < arts.length; j++) {
			int id = Artifacts.getArNumberIndex(arts[j]);
			artifactsPans.addArtifacts(Artifacts.artifacts[id]);

		}
		if (artifactsPans.getSize() > 0) {
			artifactsPans.selectedIndex = 0;
			if (artifactsPans.selectedIndex < 0) {
				artifactsPans.selectedIndex = 0;
			} else if (artifactsPans.selectedIndex >= artifactsPans.getSize()) {
				artifactsPans.selectedIndex = (short) (artifactsPans.getSize() - 1);
			}
		}
	}

	/**
	 * Rebuilds the pane for equipIndex. The bag array is sorted first by sortType in descending
	 * order, so the pane order follows the sort. A leading null row stands for taking the worn
	 * item off and is added only when an item with number above zero is worn. Only items whose fit
	 * role id is 0 or below, or equal to the role's id, are listed.
	 */
	public void initBagEquipPan() {
		equipSort(sortType, 1);
		if (bagEquipPans == null) {
			bagEquipPans = new ScrollPan[Equip.equipTypeNames.length];
		}
		if (bagEquipPans[equipIndex] == null) {
			bagEquipPans[equipIndex] = new ScrollPan();
			bagEquipPans[equipIndex].type = 0;
		} else {
			bagEquipPans[equipIndex].clearItem();
		}
		MySprite role = roles[roleIndex];
		if (role.equip[equipIndex] != null) {
			if (role.equip[equipIndex].number > 0) {
				bagEquipPans[equipIndex].addEquip(null);
			}
		}
		short fitRoleId;
		/* 只显示适合自己职业的装备 */
		for (short i = 0; GameData.realEquipInBag != null
				&& GameData.realEquipInBag[equipIndex] != null
				&& i < GameData.realEquipInBag[equipIndex].length; i++) {
			fitRoleId = GameData.realEquipInBag[equipIndex][i]
					.getEquipFitRoleId();
			// 使用该装备的人物编号为0或者该角色与装备适合的角色名字对应;
			if (fitRoleId <= 0 || fitRoleId == role.id) {
				bagEquipPans[equipIndex]
						.addEquip(GameData.realEquipInBag[equipIndex][i]);
			}
		}
		// When coming from the goods screen, the selection jumps to the row whose equip id matches
		// the goods pane selection, and the method returns. If no row matches, the previous
		// selection index is kept unchecked.
		if (opState == OP_Goods) {
			// 如果是从道具界面进入的装备选择，则将选择项放在使用的道具上;
			for (short i = 0; i < bagEquipPans[equipIndex].getSize(); i++) {
				Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
				if (bagEquipPans[equipIndex].panItems[i].eq != null) {
					if (bagEquipPans[equipIndex].panItems[i].eq.id == curBagEquip.id) {
						bagEquipPans[equipIndex].selectedIndex = i;
						return;
					}
				}
			}
		}else if (bagEquipPans[equipIndex].getSize() > 0) {
			if (bagEquipPans[equipIndex].selectedIndex < 0) {
				bagEquipPans[equipIndex].selectedIndex = 0;
			} else if (bagEquipPans[equipIndex].selectedIndex >= bagEquipPans[equipIndex]
					.getSize()) {
				bagEquipPans[equipIndex].selectedIndex = (byte) (bagEquipPans[equipIndex]
						.getSize() - 1);
			}
		} else {
			bagEquipPans[equipIndex].selectedIndex = 0;
		}
	}

	/**
	 * Lists bag items whose type is neither 4 nor 7 (those go to specialPans) and skips numbers
	 * that Item.getItemNumberIndex cannot find. The selection starts from the static selectedIndex
	 * and is clamped, so 3 items with selectedIndex 5 give 2.
	 */
	public void initItemPan() {
		Item.readItemData();
		if (itemPans == null) {
			itemPans = new ScrollPan();
			itemPans.type = 1;
		} else {
			itemPans.clearItem();
		}
		for (int i = 0; GameData.itemsInBag != null
				&& i < GameData.itemsInBag.length; i++) {
			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			if (itemNumberIndex >= 0) {
				if (Item.itemType[itemNumberIndex] != 4 && Item.itemType[itemNumberIndex] != 7) {
					itemPans.addGoods(GameData.itemsInBag[i]);
				}
			}
		}
		if (itemPans.getSize() > 0) {
			itemPans.selectedIndex = selectedIndex;

			if (itemPans.selectedIndex < 0) {
				itemPans.selectedIndex = 0;
			} else if (itemPans.selectedIndex >= itemPans.getSize()) {
				itemPans.selectedIndex = (short) (itemPans.getSize() - 1);
			}

		}
		
	}

	/**
	 * Counterpart of initItemPan that lists only types 4 and 7; it keeps its previous selection,
	 * clamped into range.
	 */
	public void initSpecialPan() {
		Item.readItemData();
		if (specialPans == null) {
			specialPans = new ScrollPan();
			specialPans.type = 1;
		} else {
			specialPans.clearItem();
		}
		for (int i = 0; GameData.itemsInBag != null
				&& i < GameData.itemsInBag.length; i++) {

			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			if (itemNumberIndex >= 0) {
				if (Item.itemType[itemNumberIndex] == 4 ||Item.itemType[itemNumberIndex] == 7) {
					specialPans.addGoods(GameData.itemsInBag[i]);
				}
			}
		}
		if (specialPans.getSize() > 0) {
			if (specialPans.selectedIndex < 0) {
	 
	 				specialPans.selectedIndex = 0;
			} else if (specialPans.selectedIndex >= specialPans.getSize()) {
	 
	 				specialPans.selectedIndex = (short) (specialPans.getSize() - 1);
			}

		}
		 
	}

	/**
	 * Draws the current sub-view of the setup screen. Nothing is drawn while listPan is null or
	 * empty, and that includes the save, load and help sub-views. The normal list and the
	 * help-topic list share listPan, which is 11 characters wide, centred, and runs from y 50 to
	 * 50 pixels above the bottom.
	 */
	private void drawSys(Graphics g) {
		int baseX = 13;
		if (listPan != null) {
			if (listPan.getSize() > 0) {

				int listY = 50;
				int listW = Tools.FONT_W * 11;
				int listX = (width - listW) / 2;
				int listH = height - 100;

				if (viewTag == view_setup_normal) {
					drawSysBgImg(g, img_title_sys);
					// 画右软键;
					if (!SceneCanvas.self.showMeg) {

						MyTools.drawOkReturn(g, (byte) 3,
								MyTools.off_side, height - MyTools.off_side,
								width - MyTools.off_side);
					}

					drawSelecteList(g, listX, listY, listW, listH,
							Tools.FONT_ROW_SPACE + 2);
				} else if (viewTag == view_setup_save
						|| viewTag == view_setup_load) {
					if (viewTag == view_setup_load) {
						if (img_title_load == null) {
							img_title_load = Pool.getImageFromPool(
									"/sys/240menup133.png", 0);
						}
						drawSysBgImg(g, img_title_load);
					} else {
						if (img_title_save == null) {
							img_title_save = Pool.getImageFromPool(
									"/sys/240menup122.png", 0);
						}
						drawSysBgImg(g, img_title_save);
					}
					// 画右软键;
					MyTools.drawOkReturn(g, (byte) 3,
							MyTools.off_side, height - MyTools.off_side,
							width - MyTools.off_side);

					GameData.drawRmsRecord(g, saveIndex, baseX, listY, width
							- baseX * 2);
				} else if (viewTag == view_setup_helpItem) {
					drawSysBgImg(g, img_title_help);
					// 画右软键;
					MyTools.drawOkReturn(g, (byte) 3,
							MyTools.off_side, height - MyTools.off_side,
							width - MyTools.off_side);
					if (img_title_help == null) {
						img_title_help = Pool.getImageFromPool(
								"/sys/240menup16.png", 0);
					}
					drawSelecteList(g, listX, listY, listW, listH,
							Tools.FONT_ROW_SPACE + 2);
				} else if (viewTag == view_setup_help) {
					drawSysBgImg(g, img_title_help);
					// 画右软键;
					MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, height
							- MyTools.off_side, width - MyTools.off_side);
					// The help page text is built once from allHelpArr at the list selection, with
					// "|" as the second argument, and then split into pages. helpText must be
					// nulled before another topic is opened.
					if (helpText == null) {
						helpText = new ColorfulText();
						helpText.setPosotion(baseX, listY);
						helpText.setSize(width - helpText.x * 2, listH);
						helpText.addText("        "
								+ allHelpArr[listPan.selectedIndex], "|",
								0x373737);
						helpText.setTextPageCount();
					}
					helpText.drawTextByPage(g);
				} else if (viewTag == view_game_set) {
					drawSysBgImg(g, img_title_set);
					// 画右软键;
					MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, height
							- MyTools.off_side, width - MyTools.off_side);
					if (img_title_set == null) {
						img_title_set = Pool.getImageFromPool(
								"/sys/240menup144.png", 0);
					}

					Menu
							.drawMusicSet(
									g,
									Config.musicVolumn);

				}
			}
		}
	}

	/**
	 * Reads the help file once into parallel arrays, topic names in helpMenu and bodies in
	 * allHelpArr, using Tools.getStrLineArrEx2 with the help: and end markers and a tab argument.
	 * It then makes the topics the shared list. Later calls reuse the arrays but rebuild listPan,
	 * which resets the selection to 0.
	 */
	public void readHelpData() {
		if (helpMenu == null || allHelpArr == null) {
			String[][] helpData = Tools.getStrLineArrEx2(Tools
					.readUTFFile("/data/help.txt"), "help:", "end", null, "\t");
			for (int i = 0; helpData != null && i < helpData.length; i++) {
				helpMenu = Tools.addToStrArr(helpMenu, helpData[i][0]);
				allHelpArr = Tools.addToStrArr(allHelpArr, helpData[i][1]);
			}
		}
		initSelecteList(helpMenu, true, true);
	}
 
	/**
	 * Draws the popup background and centres the entries vertically. The highlighted entry gets
	 * shadowed orange text and a selection frame 2 pixels wider than the text on each side.
	 */
	private void drawOperateList(Graphics g, int x, int y, int w, int h) {
		if (operateItemArr != null) {
			drawSpecialBg(g, x, y, w, h, 2);
			int itemY = y + (h - operateItemArr.length * Tools.FONT_ROW_SPACE)
					/ 2;
			for (byte i = 0; i < operateItemArr.length; i++) {
				int x_item = x + w / 2;
				int y_item = itemY + Tools.FONT_ROW_SPACE * i;
				if (i == operateChoosedIndex) {
					Tools.drawFontWithShadow(g, operateItemArr[i], x_item,
							y_item, 0xef6110, 0xffffff, Graphics.TOP | Graphics.HCENTER);

					int w_item = Tools.myFont.stringWidth(operateItemArr[i]);
					drawSelectedFrame(g, x_item - w_item / 2 - 2, y_item,
							w_item + 4, Tools.FONT_ROW_SPACE);
				} else {
					g.setColor(0xffffff);
					g.drawString(operateItemArr[i], x_item, y_item,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	public static void recoverOperateListData() {
		operateChoosedIndex = 0;
		operateItemArr = null;
	}

	/**
	 * Replaces listPan with a fresh pane of the given strings in dark grey, with each row carrying
	 * its index as its type, and selects row 0. A null array leaves the old pane in place.
	 */
	public static void initSelecteList(String[] listStrArr,
			boolean isH_Center, boolean isV_Center) {
		if (listStrArr != null) {
			listPan = new ScrollPan();
			listPan.type = 0;
			listPan.isHCENTER = isH_Center;
			listPan.isVCENTER = isV_Center;
			for (byte i = 0; i < listStrArr.length; i++) {
				listPan.addItem(listStrArr[i], null, 0, 0, 0, i, 0, 0x222222);
			}
			if (listPan.getSize() > 0) {
				listPan.selectedIndex = 0;
			}
		}
	}

	public static void drawSelecteList(Graphics g, int panX, int panY,
			int panW, int panH, int rowH) {
		if (listPan != null) {
			listPan.setRowH_ColumnW(panW, rowH);
			listPan.setPanArea(panX, panY, panW, panH);
			listPan.paint(g);
		}
	}

	public static void drawMessageBg(Graphics g, int startX, int startY,
			int width, int height) {
		drawSpecialBg(g, startX, startY, width, height, 1);
	}

	/**
	 * Flattens every slot's bag array into one goods pane in slot order, keeping the previous
	 * selection clamped into range.
	 */
	public void initGoodsEquipPan() {
		Equip.readEquipData();
		if (goodsEquipPans == null) {
			goodsEquipPans = new ScrollPan();
			goodsEquipPans.type = 0;
		} else {
			goodsEquipPans.clearItem();
		}
		for (short i = 0; GameData.realEquipInBag != null
				&& i < GameData.realEquipInBag.length; i++) {
			for (short j = 0; GameData.realEquipInBag[i] != null
					&& j < GameData.realEquipInBag[i].length; j++) {
				goodsEquipPans.addEquip(GameData.realEquipInBag[i][j]);
			}
		}
		if (goodsEquipPans.getSize() > 0) {
			if (goodsEquipPans.selectedIndex < 0) {
				goodsEquipPans.selectedIndex = 0;
			} else if (goodsEquipPans.selectedIndex >= goodsEquipPans.getSize()) {
				goodsEquipPans.selectedIndex = (short) (goodsEquipPans
						.getSize() - 1);
			}
		}
	}

	/**
	 * Draws the goods screen: two category tabs, the item or special pane on the left half,
	 * capacity and money below it, the selected entry's note on the right half, a hint, and the
	 * operation popup on top. Only the item and special categories get a pane here. The note is
	 * built once per infoText lifetime and shows the selection at that moment.
	 */
	private void drawGoods(Graphics g) {
		ScrollPan drawPan = null;
		int base_x = 11;
		int y_type = 41;
		int x_type;
		boolean isSpecial = true;
		byte space = 8;
		if ((width == 360 && height == 360)) {
			base_x = 40;
		}
		drawSysBgImg(g, img_title_goods);

		// 画右软键;
		if (!SceneCanvas.self.showMeg) {
			MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side,
					height - MyTools.off_side, width - MyTools.off_side);
		}
		int x_typeItem;

		// Spreads the tabs evenly. With width 320, a 120-pixel tab image and 2 tabs, x_type is 66
		// and the tabs start at 66 and 66 + 60 + 66 = 192.
		x_type = (width - img_goodsType.getWidth()) / (goodsTopList.length + 1);

		for (byte i = 0; i < goodsTopList.length; i++) {
			x_typeItem = x_type
					+ (img_goodsType.getWidth() / goodsTopList.length + x_type)
					* i;
			// The tab sheet has two rows: the chosen tab uses clip i from the top row, and the
			// others use clip i + 2 from the bottom row.
			MyTools.drawClipImg(g, img_goodsType, img_goodsType.getWidth()
					/ goodsTopList.length, img_goodsType.getHeight() / 2, i
					+ (i != goodsTypeChooseIndex ? goodsTopList.length : 0),
					x_typeItem, y_type, Graphics.TOP | Graphics.LEFT);
		}
		short septa_y = (short) (y_type + img_goodsType.getHeight() / 2 + space);
		if (septa == null) {
			septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
		}
		g.drawImage(septa, width >> 1, septa_y, Graphics.TOP
				| Graphics.HCENTER);// 分割横线;

		int panX = base_x;
		int panY = septa_y + septa.getHeight() + space;
		int contentW = width - base_x * 2;
		int panW = width / 2 - base_x * 2;
		int panH = 100;
		int h_note = 100;
		if (width == 360 && height == 360) {
			panH = 120;
		}
		StringBuffer bf = new StringBuffer();

		int size = 0;
		int totalSize = 0;
		if (viewTag == view_goods_type_choose
				&& goodsTypeChooseIndex == goods_Type_Item
				|| viewTag == view_goods_item) {
			drawPan = itemPans;
			// Capacity, as items in the bag out of GameData.itemMaxBoxSum, is shown only on the
			// item tab.
			totalSize = GameData.itemMaxBoxSum;
			if (GameData.itemsInBag != null) {
				size = GameData.itemsInBag.length;
			}
			isSpecial = false;
		} else if (viewTag == view_goods_type_choose
				&& goodsTypeChooseIndex == goods_Type_special
				|| viewTag == view_goods_special) {
			drawPan = specialPans;
		}
		if (drawPan != null) {
			int columnW = 6 * Tools.FONT_W;
			drawPan.setRowH_ColumnW(columnW, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(panX, panY, panW, panH);
			drawPan.paint(g);
		}

		int x_money = (width + base_x) >> 1;
		int y_money = panY + panH + space;
		int rongEndX = base_x + img_rongliang.getWidth() + space;
		int numY = y_money + (img_money.getHeight() - MyTools.num9H) / 2;
		if (MyTools.num9 == null) {
			MyTools.loadNumberImg(9);
		}
		// Offset used to place the numbers. With width 320, base_x 11 and a 40-pixel money image
		// it is (160 - 22 - 40) >> 1 = 49.
		short num_l = (short) ((width / 2 - base_x * 2 - img_money
				.getWidth()) >> 1);
		if (!isSpecial) {
			g.drawImage(img_rongliang, base_x, y_money, 20);
			Tools.drawNumberImage(g, size, base_x + num_l
					- MyTools.num9W / 2 + img_rongliang.getWidth(), numY,
					MyTools.num9, MyTools.num9W, MyTools.num9H,
					Graphics.RIGHT | Graphics.TOP);
			Tools.drawClipImg(g, MyTools.num9, MyTools.num9W,
					MyTools.num9H, 11, base_x + num_l
							+ img_rongliang.getWidth(), numY,
					Graphics.TOP | Graphics.HCENTER);
			Tools.drawNumberImage(g, totalSize,base_x + num_l+MyTools.num9W/2+img_rongliang.getWidth(), numY, MyTools.num9,
					MyTools.num9W, MyTools.num9H,	Graphics.TOP | Graphics.LEFT);
		} else {
			// The special tab shows no counts, only num9 frame 10 on both sides of frame 11.
			g.drawImage(img_rongliang, base_x, y_money, 20);
			Tools.drawClipImg(g, MyTools.num9, MyTools.num9W,
					MyTools.num9H, 10, base_x + num_l
							- MyTools.num9W / 2 + img_rongliang.getWidth(),
					numY,Graphics.TOP|Graphics.RIGHT);
			Tools.drawClipImg(g, MyTools.num9, MyTools.num9W,
					MyTools.num9H, 11, base_x + num_l
							+ img_rongliang.getWidth(), numY, Graphics.TOP | Graphics.HCENTER);
			Tools.drawClipImg(g, MyTools.num9, MyTools.num9W,
					MyTools.num9H, 10, base_x + num_l
							+ MyTools.num9W / 2 + img_rongliang.getWidth(),
					numY,Graphics.TOP|Graphics.LEFT);
		}
		g.drawImage(img_money, x_money, y_money, 20);

		Tools.drawNumberImage(g, GameData.money,
				img_money.getWidth() + x_money + num_l, numY, MyTools.num9,
				MyTools.num9W, MyTools.num9H, Graphics.TOP | Graphics.HCENTER);
		short off = 0;
		if (width == 360) {
			off = 15;
		}
		short bsepta_y = (short) (y_money + space + img_money.getHeight() + off);
		short sepaEnd = (short) ((width + base_x + septa.getWidth()) >> 1);
		if (img_info == null) {
			img_info = Pool.getImageFromPool("/sys/240menust08.png", 0);
		}
		int infoIconY = bsepta_y + img_info.getHeight() / 2 + space;
		int noteAreaW = width - base_x * 2;

		if (infoText == null) {
			System.out.println("初始化...");
			infoText = new ColorfulText();
			int w_note = width / 2 - base_x * 2;
			infoText.setPosotion(width/2+base_x,septa_y+10+MyTools.FONT_ROW_SPACE);
			infoText.setSize(w_note - 8, h_note);
			if (viewTag == view_goods_item) {
				if (itemPans != null) {
					if (itemPans.getSize() > 0) {
						short numberIndex = Item
								.getItemNumberIndex(itemPans
										.getSelectedGoods().number);
						if (numberIndex >= 0) {
							infoText.addText(Item.itemNote[numberIndex],
									null, 0x000000);
						}
					}
				}

			} else if (viewTag == view_goods_special) {
				if (specialPans != null) {
					if (specialPans.getSize() > 0) {
						short numberIndex = Item
								.getItemNumberIndex(specialPans
										.getSelectedGoods().number);
						if (numberIndex >= 0) {
							infoText.addText(Item.itemNote[numberIndex],
									null, 0x000000);

						}
					}
				}

			} else if (viewTag == view_goods_equip) {
				if (goodsEquipPans != null) {
					if (goodsEquipPans.getSize() > 0) {
						Equip curBagEquip = goodsEquipPans
								.getSelectedItemEquip();
						if (curBagEquip != null) {
							curBagEquip.getEqInfo(infoText, 0);
						}
					}
				}
			}else if (viewTag == view_goods_artifacts) {
				// arts must already line up with goodsArtifactspans at this index.
				short numberIndex = Artifacts.getArNumberIndex(arts[goodsArtifactspans.selectedIndex]);
				if(Artifacts.artifacts!=null){
					if(Artifacts.artifacts[numberIndex]!=null){
						infoText.addText(Artifacts.artifacts[numberIndex].note, null, 0x000000);
					}
				}
			}
			if (infoText.getTextH() < infoText.heightOfView) {
				infoText.heightOfView = infoText.getTextH();
			}
		}
		infoText.drawScrollText(g, 0, 2);
		
 
			// The hint wording depends on the input: touch screens, the listed model codes that
			// get soft key wording, and all other devices.
			if (viewTag == view_goods_type_choose) {
				
				bf.append("左右方向键选物品类别");
				if (Config.touchScreen) {
					bf.append("，触摸“O键”确认");
				} 
				else if(!Config.model.equals("E2") &&!Config.model.equals("E398") &&!Config.model.equals("L7") &&!Config.model.equals("L6") &&!Config.model.equals("K1") &&!Config.model.equals("V8") &&!Config.model.equals("V600")	){
					bf
							.append("，触摸O键确认，X键返回");
				}
				else{
					bf.append("，按右软键确认，左软键返回");
				}
			} else {
				bf.append("上下左右方向键选物品");
				if (Config.touchScreen) {
					bf
							.append("，触摸“O键”确认");
				} 
				else if(!Config.model.equals("E2") &&!Config.model.equals("E398") &&!Config.model.equals("L7") &&!Config.model.equals("L6") && !Config.model.equals("K1")&&!Config.model.equals("V8")&&!Config.model.equals("V600")	){
					bf
							.append("，触摸O键确认，X键返回");
				}
				else{
					bf.append("，按右软键确认，左软键返回");
				}
			}
		
		String note = bf.toString();
		if (SceneCanvas.self.game.eventManager.isTeach) {
			note = SceneCanvas.self.game.eventManager.str_teach;
		}
		drawScrollNote(g, note, 0, 0, 0, 0, false);

		if (operateItemArr != null) {
			int rectW = MyTools.FONT_W * 2 + 80;
			int rectH = operateItemArr.length * Tools.FONT_ROW_SPACE + 50;
			int rectX = (width - rectW) >> 1;
			int rectY = (height - rectH) >> 1;
			drawOperateList(g, rectX, rectY, rectW, rectH);
		}
	}

	/**
	 * Draws one role entry: the name, highlighted with a frame and shadow when selected, and then
	 * HP and MP bars from Battle.drawHPMPBar one font row below. The MP bar sits a fifth of the
	 * bar image height plus 2 pixels lower.
	 */
	public void drawRoleChoose(Graphics g, MySprite role, int x, int y, int w,
			int h, boolean isSelect) {

		if (isSelect) {
			drawSelectedFrame(g, x, y, w, h);
			Tools.drawFontWithShadow(g, role.name, x + w / 2, y, 0xffff00,
					0xff0000, Graphics.TOP | Graphics.HCENTER);
		} else {
			g.setColor(0xffffff);
			g.drawString(role.name, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
		if (hpMpBarImg == null) {
			hpMpBarImg = Pool.getImageFromPool("/sys/240menust04.png", 0);
		}
		short y_numHP = (short) (y + MyTools.FONT_ROW_SPACE);
		MyTools.loadNumberImg(6);
		MyTools.loadNumberImg(7);
		Battle.drawHPMPBar(g, role, x, y_numHP, MyTools.num6, MyTools.num6W,
				MyTools.num6H, 1, hpMpBarImg.getWidth() - 10, w);
		Battle.drawHPMPBar(g, role, x, y_numHP + hpMpBarImg.getHeight() / 5
				+ 2, MyTools.num7, MyTools.num7W, MyTools.num7H, 2,
				hpMpBarImg.getWidth() - 10, w);
	}

	/**
	 * Draws the centred target box, 200 pixels high. Only the item target view fills it: roles
	 * stacked in rows two font rows high with 10 pixels between them, the roles listed in
	 * targetRoleIndex highlighted, and the selected item's note scrolling at the bottom.
	 */
	private void drawGoodsChooseRole(Graphics g) {
		if (septa2 == null) {
			septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
		}
		int frame_w = septa2.getWidth() + 30;
		int frame_h = 200;
		int frame_x = (width - frame_w) >> 1;
		int frame_y = (height - frame_h) >> 1;
		short space = 10;
		drawSpecialBg(g, frame_x, frame_y, frame_w, frame_h, 1);
		// 分割横线;
		short septa_x = (short) (frame_x + ((frame_w - septa2.getWidth()) >> 1));// 第一条分割线;
		if (viewTag == view_goods_choose_role_item) {
			short nameH = (short) (Tools.FONT_ROW_SPACE * 2);
			short septa_y = (short) (frame_y + frame_h
					- MyTools.FONT_ROW_SPACE - septa2.getHeight() - 2);
			for (int i = 0; i < roles.length; i++) {
				// With both row spaces at 16 and three roles, nameH is 32 and the first name sits
				// at frame_y + (200 - 96 - 16 - 20) / 2 = frame_y + 34, with the next two 42
				// pixels apart.
				short nameY = (short) (frame_y + (frame_h - roles.length
						* nameH - MyTools.FONT_ROW_SPACE - 20)
						/ 2 + i * (nameH + space));
				boolean isSelect = false;
				if (Tools.intArrContain(targetRoleIndex, i)) {
					isSelect = true;
				}
				drawRoleChoose(g, roles[i], septa_x, nameY, septa2.getWidth(),
						nameH, isSelect);
			}
			g.drawImage(septa2, septa_x, septa_y, 0);
			short numberIndex = Item
					.getItemNumberIndex(itemPans.getSelectedGoods().number);

			MyTools.drawScrollText(g, Item.itemNote[numberIndex],
					frame_x + space, septa_y + septa2.getHeight() + 2,
					frame_w - 20, MyTools.FONT_ROW_SPACE + 2, 8, 1, 0xffffff);
		}
	}

	/**
	 * Checks the goods pane selection against the first target role; returns false when there is
	 * no pane or no selection.
	 */
	public boolean isCanUseOfGoodsEquip() {
		boolean canUse = false;
		if (goodsEquipPans != null) {
			Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
			if (curBagEquip != null) {
				canUse = curBagEquip.isCanUse(roles[targetRoleIndex[0]]);
			}
		}
		return canUse;
	}

	/**
	 * Equips the goods pane selection on the first target role in slot getEqPos() - 1; a position
	 * of 0 or below does nothing. The new item is removed from that slot's bag array, and the worn
	 * item goes back into it if its number is above zero. Role data and the goods pane are then
	 * rebuilt.
	 */
	public void replaceGoodsEquip() {
		if (goodsEquipPans != null) {
			Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();
			byte equipPosIndex = -1;
			if (curBagEquip != null) {
				equipPosIndex = (byte) (curBagEquip.getEqPos() - 1);
			}
			if (equipPosIndex >= 0) {
				if (cancelCondition) {
					curBagEquip.haveCondition = false;
					cancelCondition = false;
				}
				int tempEquipNum = 0;
				Equip tempEquip = null;
				if (roles[targetRoleIndex[0]].equip[equipPosIndex] != null) {
					tempEquipNum = roles[targetRoleIndex[0]].equip[equipPosIndex].number;
					tempEquip = roles[targetRoleIndex[0]].equip[equipPosIndex];
				}
				roles[targetRoleIndex[0]].equip[equipPosIndex] = curBagEquip;
				GameData.realEquipInBag[equipPosIndex] =GameData
						.removeOneFromEquipArr(
								GameData.realEquipInBag[equipPosIndex],
								curBagEquip);// 将要替换的装备从背包中移除
				if (tempEquipNum > 0) {
					GameData.realEquipInBag[equipPosIndex] =GameData
							.addToEquipArr(
									GameData.realEquipInBag[equipPosIndex],
									tempEquip);// 将曾经穿过的装备装入背包;
				}

				// 更新角色显示和数据库
				GameData.updateRoleData(new MySprite[] { roles[targetRoleIndex[0]] });
				initGoodsEquipPan();
			}
		}
	}

	/**
	 * Leaves a target chooser. It returns to the matching list when that pane has entries, and to
	 * the category tabs otherwise. The equip path also drops infoText so the note is rebuilt.
	 * Every path stores targetRoleIndex[0] in lastUseObjectIndex before clearing the targets, so
	 * targetRoleIndex must be set on entry.
	 */
	public void returnGoodsState() {

		if (viewTag == view_goods_choose_role_item) {
			if (itemPans != null) {
				if (itemPans.getSize() > 0) {
					viewTag = view_goods_item;
				} else {
					viewTag = view_goods_type_choose;
				}
			} else {
				viewTag = view_goods_type_choose;
			}
		} else if (viewTag == view_goods_choose_role_equip) {
			if (goodsEquipPans != null) {
				if (goodsEquipPans.getSize() > 0) {
					viewTag = view_goods_equip;
				} else {
					viewTag = view_goods_type_choose;
				}
			} else {
				viewTag = view_goods_type_choose;
			}
			infoText = null;
			
		}
		lastUseObjectIndex = targetRoleIndex[0];
		targetRoleIndex = null;
		useItemChooseRoleIndex = 0;
	}

	/**
	 * Draws seven attributes in two columns and returns the block height (4 rows times the row
	 * spacing), or 0 when img2_Pro is not loaded. Each attribute's change is the candidate's bonus
	 * minus the current one, and the number shown is the role total plus that change. It is drawn
	 * in num3 with arrow clip 0 when positive, in num1 with clip 1 when negative, and in num5 when
	 * unchanged.
	 */
	private short drawAbilityChange(Graphics g, MySprite role, int baseX,
			int baseY) {
		if (img2_Pro != null) {
			byte rows = 4;
			byte columns = 2;
			short currentHPMax = 0;
			short currentMPMax = 0;
			short currentAtk = 0;
			short currentDef = 0;
			short currentDodge = 0;
			short currentCrit = 0;
			short currentSpeed = 0;
			//
			short newHPMax = 0;
			short newMPMax = 0;
			short newAtk = 0;
			short newDef = 0;
			short newDodge = 0;
			short newCrit = 0;
			short newSpeed = 0;
			//
			short[] offValueArr = new short[8];
			// In the accessory view, the current bonus comes from the worn accessory and the new
			// bonus from the list selection, unless the selection is that same accessory.
			if (viewTag == view_artifacts_list) {
				if (role.artifacts_num > 0) {
					short id = Artifacts.getArNumberIndex(role.artifacts_num);
					currentHPMax += Artifacts.artifacts[id].addHp;
					currentMPMax += Artifacts.artifacts[id].addMp;
					currentAtk += Artifacts.artifacts[id].addAtk;
					currentDef += Artifacts.artifacts[id].addDef;
					currentDodge += Artifacts.artifacts[id].addDodge;
					currentCrit += Artifacts.artifacts[id].addCrit;
					currentSpeed += Artifacts.artifacts[id].addSpeed;
				}
				if (arts != null && arts.length>0) {
					byte num = arts[artifactsPans.selectedIndex];
					byte id = (byte) Artifacts.getArNumberIndex(num);
					if (num != role.artifacts_num) {
						newHPMax = Artifacts.artifacts[id].addHp;
						newMPMax = Artifacts.artifacts[id].addMp;
						newAtk = Artifacts.artifacts[id].addAtk;
						newDef = Artifacts.artifacts[id].addDef;
						newDodge = Artifacts.artifacts[id].addDodge;
						newCrit = Artifacts.artifacts[id].addCrit;
						newSpeed = Artifacts.artifacts[id].addSpeed;
					}
				}
			} else if (viewTag == view_equip_replacePan) {
				// When the null take-off row is selected and no popup is open, both sides stay
				// zero and no change is shown.
				if (bagEquipPans[equipIndex].getSelectedItemEquip() != null
						|| operateItemArr != null) {

					if (role.equip[equipIndex] != null) {
						currentHPMax += role.equip[equipIndex].getEqAddHp();
						currentMPMax += role.equip[equipIndex].getEqAddMp();
						currentAtk += role.equip[equipIndex].getEqAddAtk();
						currentDef += role.equip[equipIndex].getEqAddDef();
						currentDodge += role.equip[equipIndex].getEqAddDodge();
						currentCrit += role.equip[equipIndex].getEqAddCrit();
						currentSpeed += role.equip[equipIndex].getEqAddSpeed();
					}
				}
				Equip curBagEquip = bagEquipPans[equipIndex]
						.getSelectedItemEquip();
				if (curBagEquip != null) {
					newHPMax = (short) curBagEquip.getEqAddHp();
					newMPMax = (short) curBagEquip.getEqAddMp();
					newAtk = (short) curBagEquip.getEqAddAtk();
					newDef = (short) curBagEquip.getEqAddDef();
					newDodge = (short) curBagEquip.getEqAddDodge();
					newCrit = (short) curBagEquip.getEqAddCrit();
					newSpeed = (short) curBagEquip.getEqAddSpeed();
				}
			} else if (viewTag == view_goods_choose_role_equip) {
				if (goodsEquipPans != null) {
					Equip curBagEquip = goodsEquipPans.getSelectedItemEquip();

					if (curBagEquip != null) {

						byte equipPosIndex = (byte) (curBagEquip.getEqPos() - 1);
						if (equipPosIndex >= 0) {
							if (role.equip[equipPosIndex] != null) {
								currentHPMax += role.equip[equipPosIndex]
										.getEqAddHp();
								currentMPMax += role.equip[equipPosIndex]
										.getEqAddMp();
								currentAtk += role.equip[equipPosIndex]
										.getEqAddAtk();
								currentDef += role.equip[equipPosIndex]
										.getEqAddDef();
								currentDodge += role.equip[equipPosIndex]
										.getEqAddDodge();
								currentCrit += role.equip[equipPosIndex]
										.getEqAddCrit();
								currentSpeed += role.equip[equipPosIndex]
										.getEqAddSpeed();
							}
						}
						newHPMax = (short) curBagEquip.getEqAddHp();
						newMPMax = (short) curBagEquip.getEqAddMp();
						newAtk = (short) curBagEquip.getEqAddAtk();
						newDef = (short) curBagEquip.getEqAddDef();
						newDodge = (short) curBagEquip.getEqAddDodge();
						newCrit = (short) curBagEquip.getEqAddCrit();
						newSpeed = (short) curBagEquip.getEqAddSpeed();
					}
				}
			}

			// Attribute order in offValueArr is 0 HP, 1 MP, 2 attack, 3 defence, 4 speed, 5 dodge,
			// 6 crit; entry 7 stays 0. Example: an attack total of 50 with +10 worn and +15
			// selected gives +5, drawn as 55 with arrow clip 0.
			offValueArr[0] = (short) (newHPMax - currentHPMax);
			offValueArr[1] = (short) (newMPMax - currentMPMax);
			offValueArr[2] = (short) (newAtk - currentAtk);
			offValueArr[3] = (short) (newDef - currentDef);
			offValueArr[5] = (short) (newDodge - currentDodge);
			offValueArr[6] = (short) (newCrit - currentCrit);
			offValueArr[4] = (short) (newSpeed - currentSpeed);
			byte space = 8;
			int rowSpace = (img2_Pro.getHeight() / 7 + space);
			if (viewTag == view_goods_choose_role_equip) {
				rowSpace = Tools.FONT_ROW_SPACE;
			}
			int h_item = rows * rowSpace;
			int x_item = baseX;
			int y_item = baseY;
			int w_item = 120;
			// 每一列宽;
			int itemColW = w_item / columns;
			int bgImgX;
			int bgImgY;
			byte numImgW = MyTools.num5W;
			byte numImgH = MyTools.num5H;
			int num;
			int offy;
			int numX1;
			int numX2;
			Image numImg;
			for (byte attrIndex = 0; attrIndex < 8; attrIndex++) {
				if (attrIndex != 7) {
					// Columns are 60 pixels apart; attribute i goes to column i % 2 and row i / 2.
					bgImgX = x_item + (attrIndex % columns) * (20 * 3);
					bgImgY = y_item + (attrIndex / columns) * rowSpace;
					num = 0;
					if (attrIndex == 0) {
						num = role.getShowTotalHPMax();
					} else if (attrIndex == 1) {
						num = role.getShowTotalMPMax();
					} else if (attrIndex == 2) {
						num = role.getShowTotalAtk();
					} else if (attrIndex == 3) {
						num = role.getShowTotalDef();
					} else if (attrIndex == 5) {
						num = role.getShowTotalDodge();
					} else if (attrIndex == 6) {
						num = role.getShowTotalCrit();
					} else if (attrIndex == 4) {
						num = role.getShowTotalSpeed();
					} else if (attrIndex == 7) {
						num = role.getShowTotalFPMAX();
					}

					// 绘制简写属性图片
					if (attrIndex == 4) {
						// Label clips in img2_Pro are 0 and 1 for HP and MP, attrIndex + 1 for
						// attack and defence, 7 for speed, and 5 and 6 for dodge and crit.
						Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
								img2_Pro.getHeight() / 8, 7,
								bgImgX, bgImgY, 20);
					} else if (attrIndex == 5) {
						Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
								img2_Pro.getHeight() / 8, 5, bgImgX,
								bgImgY, 20);
					} else if (attrIndex == 6) {
						Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
								img2_Pro.getHeight() / 8, 6, bgImgX,
								bgImgY, 20);
					} else {
						if (attrIndex < 2) {
							Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
									img2_Pro.getHeight() / 8, attrIndex, bgImgX,
									bgImgY, 20);
						} else {
							Tools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(),
									img2_Pro.getHeight() / 8, attrIndex + 1,
									bgImgX, bgImgY, 20);
						}
					}
					offy = (img2_Pro.getHeight() / 8 - numImgH) / 2;

					numX1 = bgImgX + img2_Pro.getWidth() + 10;

					numImg = MyTools.num5;
					if (offValueArr[attrIndex] != 0) {
						// 绘制数字
						if (offValueArr[attrIndex] > 0) {
							numImg = MyTools.num3;
							// The arrow's x follows the digits of the final value plus 5 pixels.
							numX2 = MyTools
									.getNumberLength(
											offValueArr[attrIndex] + num)
									* MyTools.num3W + numX1 + 5;// 改变的值相对于数字的位移
							Tools
									.drawClipImg(
											g,
											img_smallArrow,
											img_smallArrow.getWidth() / 2,
											img_smallArrow.getHeight(),
											0,
											numX2,
											bgImgY + offy,
											Graphics.TOP | Graphics.LEFT);
						} else {
							numImg = MyTools.num1;
							numX2 = MyTools
									.getNumberLength(
											offValueArr[attrIndex] + num)
									* MyTools.num1W + numX1 + 5;// 改变的值相对于数字的位移
							Tools
									.drawClipImg(
											g,
											img_smallArrow,
											img_smallArrow.getWidth() / 2,
											img_smallArrow.getHeight(),
											1,
											numX2,
											bgImgY + offy,
											Graphics.TOP | Graphics.LEFT);
						}
					}
					// 内容数据
					Tools
							.drawNumberImage(
									g,
									num + offValueArr[attrIndex],
									numX1,
									bgImgY + offy,
									numImg,
									numImgW,
									numImgH,
									Graphics.TOP | Graphics.LEFT);
				}
			}
			return (short) h_item;
		}
		return 0;
	}

	/**
	 * Returns the roles named by targetRoleIndex in that order, or null when there are none.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] sprites = null;
		Vector vc = new Vector();
		for (int i = 0; targetRoleIndex != null && i < targetRoleIndex.length; i++) {
			vc.addElement(roles[targetRoleIndex[i]]);
		}
		if (vc.size() > 0) {
			sprites = new MySprite[vc.size()];
			vc.copyInto(sprites);
		}
		return sprites;
	}

	/**
	 * Rebuilds taskPan and curShowTasks from tasks in state 1 or 2. showType 0 keeps tasks of type
	 * taskTypeIndex + 1, and showType 1 keeps type taskTypeIndex + 3, so tab 1 on the achievement
	 * screen shows type 4. When nothing matches, both stay null and the view prints its empty
	 * message. Completed tasks get the success icon and red text, and the selection starts at 0.
	 */
	public void initTaskPan(int showType) {
		taskPan = null;
		curShowTasks = null;
		short i;
		for (i = 0; GameData.tasks != null && i < GameData.tasks.length; i++) {
			if (GameData.tasks[i].state == 1
					|| GameData.tasks[i].state == 2) {
				byte[] arr_type = { 1, 2 };
				if (showType == 1) {
					arr_type = new byte[] { 3, 4, 5 };
				}

				if (Tools.intArrContain(arr_type, GameData.tasks[i].type)) {
					boolean isAdd = false;
					if (showType == 0 && GameData.tasks[i].type == taskTypeIndex + 1) {
						isAdd = true;
					}else if(showType == 1 && GameData.tasks[i].type == taskTypeIndex + 3){
						isAdd = true;
					}
					if (isAdd) {
						curShowTasks = Task
								.addToTaskArr(curShowTasks, GameData.tasks[i]);
					}
				}
			}
		}
		if (curShowTasks != null) {
			if (taskPan == null) {
				taskPan = new ScrollPan();
				taskPan.type = 0;
			} else {
				taskPan.clearItem();
			}
			for (i = 0; i < curShowTasks.length; i++) {
				Image icon = null;
				byte clipw = 0;
				byte cliph = 0;
				byte clipIndex = 0;
				int color = 0;
				if (curShowTasks[i].isComplete(false)) {
					if (img_successicon == null) {
						img_successicon = Pool.getImageFromPool(
								"/sys/240menust52.png", 0);
					}
					icon = img_successicon;
					clipw = (byte) img_successicon.getWidth();
					cliph = (byte) (img_successicon.getHeight());
					clipIndex = 0;
					color = 0xff0000;
				}
				taskPan.addItem(curShowTasks[i].getName(), icon, clipw, cliph,
						clipIndex, curShowTasks[i].number,
						0, color);

			}
			if (taskPan.getSize() > 0) {
				taskPan.selectedIndex = 0;
			}
		}
	}

	/**
	 * Animates a stat increase at index. Each call adds 10 (times SmsPan.dbExp[2] in battle) to
	 * tempAddNumber until it reaches addNumber, and draws the base plus the running amount. While
	 * counting, it draws arrow03 raised by tempAddNumber * 15 / addNumber pixels, so 30 of 100
	 * raises it 4. Indices 8 and 9 put the arrow at x rather than after the digits. An index is
	 * marked finished once counting is done and any visible levelup01 animation has reached its
	 * last frame.
	 */
	public static void drawNumberChanging(Graphics g, Image numImg, int numW,
			int numH, int x, int y, int index, boolean isBattle) {

		if (baseNumber != null && addNumber != null
				&& tempAddNumber != null && isNumChangingOver != null) {

			int allNumW = MyTools.getNumberLength(
					baseNumber[index] + addNumber[index])
					* numW;
			boolean isAddOver = true;
			int offx = allNumW + 5;
			if (tempAddNumber[index] < addNumber[index]) {
				if (SceneCanvas.self.threadStep % 1 == 0) {
					tempAddNumber[index] += (isBattle ? SmsPan.dbExp[2] : 1) * 10;
					if (tempAddNumber[index] > addNumber[index]) {
						tempAddNumber[index] = addNumber[index];
					}
				}

				if (arrow03 != null && arrow3OffY != null) {
					if (index == 8 || index == 9) {
						offx = 0;
					}
					arrow3OffY[index] = (short) (tempAddNumber[index] * 15 / addNumber[index]);
					g.drawImage(arrow03, x + offx, numH / 2 + y
							- arrow3OffY[index], Graphics.TOP
							| Graphics.LEFT);
				}
				isAddOver = false;
			}
			g.drawString("" + (baseNumber[index] + tempAddNumber[index]), x, y,
					Graphics.TOP | Graphics.LEFT);
			boolean avPlayOver = true;
			if (levelup01 != null && levelup01[index] != null
					&& levelup01[index].visible) {
				levelup01[index].setPosition(allNumW / 2 + x, numH / 2 + y);
				levelup01[index].paint(g);
				if (levelup01[index].getFrame() == levelup01[index]
						.getFrameLength(levelup01[index].getActID()) - 1) {
					levelup01[index].visible = false;
				}
				if (SceneCanvas.self.threadStep % 4 == 0) {
					levelup01[index].nextFrame(false);
				}
				avPlayOver = false;
			}
			if (isAddOver && avPlayOver) {
				isNumChangingOver[index] = true;
			}
		}
	}

	/**
	 * Drops all counting state. drawNumberChanging draws nothing until the arrays are set again.
	 */
	public static void clearNumberChangingData() {
		isNumberChanging = false;
		tempAddNumber = null;
		addNumber = null;
		baseNumber = null;
		arrow3OffY= null;
		isNumChangingOver = null;
	}

	/**
	 * Draws one labelled bar: type 1 is HP, 2 is MP, 3 is statusData[34] against
	 * getShowTotalFPMAX, and 4 is EXP as statusData[1] of statusData[2]. The label is row type - 1
	 * of img_hpMpExp, and the numbers read current/max around a slash image. The fill length is
	 * curValue * barWidth / maxValue, and at least 1 when curValue is above 0: 37 of 200 on a
	 * 100-pixel bar fills 18, and 1 of 500 fills 1.
	 */
	public void drawHPMPBar(Graphics g, MySprite role, int x, int y,
			Image numImg1, Image numImg2, int numberW, int numberH, int type) {
		// All five images are loaded together whenever any one of them is missing.
		if (hpMpBarImg == null || img_hpMpExp == null
				|| img_slopingLine1 == null || img_slopingLine2 == null
				|| img_slopingLine3 == null) {
			hpMpBarImg = Pool.getImageFromPool("/sys/240menust04.png", 0);
			img_hpMpExp = Pool.getImageFromPool("/sys/240menust02.png", 0);
			img_slopingLine1 = Pool
					.getImageFromPool("/sys/240menunum02.png", 0);
			img_slopingLine2 = Pool
					.getImageFromPool("/sys/240menunum04.png", 0);
			img_slopingLine3 = Pool
					.getImageFromPool("/sys/240menunum06.png", 0);
		}
		int hpMpBarW = 0;
		int hpMpBarH = 15;
		if (hpMpBarImg != null) {
			hpMpBarW = hpMpBarImg.getWidth();
			// The bar image stacks five rows: row 0 is the empty background and row type is the
			// fill drawn over it.
			hpMpBarH = hpMpBarImg.getHeight() / 5;
		}
		int curValue = 0;
		int maxValue = 0;
		if (type == 1) {
			curValue = role.statusData[3];
			maxValue = role.getShowTotalHPMax();
		} else if (type == 2) {
			curValue = role.statusData[5];
			maxValue = role.getShowTotalMPMax();
		} else if (type == 4) {
			curValue = role.statusData[1];
			maxValue = role.statusData[2];
		} else if (type == 3) {
			curValue = role.statusData[34];
			maxValue = role.getShowTotalFPMAX();
		}
		int barLength = hpMpBarW;
		short curbarLength = (short) (curValue * barLength / maxValue);
		if (curbarLength == 0 && curValue > 0) {
			curbarLength = 1;
		}

		Image img_slopingLine = null;
		if (type == 1 || type == 3) {
			img_slopingLine = img_slopingLine1;
		} else if (type == 2) {
			img_slopingLine = img_slopingLine2;
		} else if (type == 4) {
			img_slopingLine = img_slopingLine3;
		}
		short barCenterX = (short) (barLength / 2 + x);
		short expRowY = (short) (img_hpMpExp.getHeight() / 4 + y);
		short x_num = (short) (img_hpMpExp.getWidth() + x + barLength / 2);
		short y_num = (short) (img_hpMpExp.getHeight() / 8 + y
				- img_slopingLine.getHeight());
		if (img_hpMpExp != null) {
			MyTools
					.drawClipImg(g, img_hpMpExp, img_hpMpExp.getWidth(),
							img_hpMpExp.getHeight() / 4, type - 1, x, y,
							Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(img_slopingLine, x_num, y_num,
				Graphics.TOP | Graphics.LEFT);
		Tools.drawNumberImage(g, curValue, x_num, y_num, numImg2, numberW,
				numberH, Graphics.RIGHT | Graphics.TOP);
		Tools.drawNumberImage(g, maxValue, x_num + img_slopingLine.getWidth(),
				y_num, numImg1, numberW, numberH, Graphics.TOP | Graphics.LEFT);
		int y_barBgImg = y_num + img_slopingLine.getHeight();
		int barX = img_hpMpExp.getWidth() + x + 5;
		if (hpMpBarImg != null) {
			MyTools
					.drawClipImg(g, hpMpBarImg, hpMpBarW, hpMpBarH, 0, barX,
							y_barBgImg, Graphics.TOP | Graphics.LEFT);
		}
		if (hpMpBarImg != null) {
			g.setClip(x, 0, curbarLength, height);
			MyTools.drawClipImg(g, hpMpBarImg, hpMpBarW, hpMpBarH, type, barX,
					y_barBgImg, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(x, y_barBgImg, barLength, hpMpBarH);
			}
		}
	}

	static byte taskTypeIndex;
	Task[] curShowTasks;

	/**
	 * Draws the task screen (drawType 0) or the achievement screen (drawType 1); both share
	 * taskPan, curShowTasks and taskTypeIndex. In view_taskView, the list fills the left half with
	 * a page counter below it and the selected entry's info on the right. Any other viewTag shows
	 * the selected entry's name with its paged info at full width, and needs a non-empty list.
	 */
	private void drawSuccessTask(Graphics g, int drawType) {
		short itemH = 26;
		short itemW = 146;
		int base_x = 11;
		if (width == 360 && height == 360) {
			base_x = 40;
		}
		int baseY = 41;
		byte space = 8;
		if (drawType == 0) {
			drawSysBgImg(g, img_title_task);
		} else {
			drawSysBgImg(g, img_title_success);
		}
		byte count_type = 2;
		Image img_type = img_taskType;
		if(drawType==1){
			count_type = 3;
			img_type = img_successType;
		}
		// Same tab rule as the goods screen. With width 320, a 150-pixel image and 3 tabs, x_type
		// is 42 and the tabs start at 42, 134 and 226.
		int x_type = (width - img_type.getWidth()) / (count_type + 1);
		int y_type = baseY;
		for (byte i = 0; i < count_type; i++) {
			int x_typeItem = x_type + (img_type.getWidth() / count_type + x_type)
					* i;
			MyTools.drawClipImg(g, img_type, img_type.getWidth()
					/ count_type, img_type.getHeight() / 2, i
					+ (i != taskTypeIndex ? count_type : 0), x_typeItem, y_type, 20);
		}
		if (img_taskicon == null) {
			img_taskicon = Pool.getImageFromPool("/sys/icon01.png", 0);
		}
		short septa_y = (short) (img_type.getHeight() / 2 + 41 + space);
		if (septa == null) {
			septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
		}
		if(img_yueli==null){
			img_yueli = Pool.getImageFromPool("/sys/240menust53.png", 0);
		}
		g.drawImage(septa, width >> 1, septa_y, Graphics.VCENTER | Graphics.HCENTER);// 分割横线

		if(viewTag == view_taskView){
			int panY = septa_y + space + septa.getHeight();
			int panX = base_x;
			int contentW = width - base_x * 2;
			int panW = width / 2 - base_x * 2;

			int h_note = 70;
			if (width == 360) {
				h_note = 100;
			}
			int panH = height - panY - h_note - space - MyTools.num5H - 50;
			panH = 100;
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(panX, panY, panW, panH);
			}
			MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, height
					- MyTools.off_side, width - MyTools.off_side);
			int y_num = panY + panH + 2;
			if(taskPan!=null){
				int rowH = Tools.FONT_ROW_SPACE;
				// When the font row is shorter, rows grow to half the task icon's height, or else
				// to the success icon's height.
				if(img_taskicon!=null && rowH<img_taskicon.getHeight()/2){
					rowH = (byte) (img_taskicon.getHeight()/2);
				}
				else if(img_successicon!=null && rowH<img_successicon.getHeight()){
					rowH = (byte) (img_successicon.getHeight());
				}
				taskPan.setRowH_ColumnW(panW, rowH + 2);
				taskPan.setPanArea(panX, panY, panW, panH);
				taskPan.paint(g);
				
				if (img_slopingLine4 == null) {
					img_slopingLine4 = Pool.getImageFromPool(
							"/sys/240menunum09.png", 0);
				}	
				int x_num = panX +panW- space - (Tools.getNumberLength(taskPan.selectedIndex + 1)* MyTools.num5W 
								+ img_slopingLine4.getWidth() + Tools
								.getNumberLength(taskPan.getSize())* MyTools.num5W);
				Tools.drawNumberImage(g, taskPan.selectedIndex+1,x_num, y_num+(img_yueli.getHeight()- MyTools.num5H)/2,
							 MyTools.num5,MyTools.num5W, MyTools.num5H,20);
				g.drawImage(img_slopingLine4, x_num											
								+ Tools.getNumberLength(taskPan.selectedIndex + 1)
								* MyTools.num5W, (img_yueli.getHeight()- MyTools.num5H)/2+y_num, 20);
				Tools.drawNumberImage(g,taskPan.getSize(),Tools.getNumberLength(taskPan.selectedIndex + 1)* MyTools.num5W
								+ x_num + img_slopingLine4.getWidth(),y_num+(img_yueli.getHeight()- MyTools.num5H)/2
								, MyTools.num5, MyTools.num5W,  MyTools.num5H, 20);
			}
			else{
				g.setColor(0x000000);
				String note;
				if(drawType==0){
					 note = "暂无任务";
				}else{
					 note = "暂无成就";
				}
				g
						.drawString(note, width >> 1, panY
								+ (panH - MyTools.FONT_ROW_SPACE) / 2,
								Graphics.HCENTER | Graphics.TOP);
			}
			if (img_info == null) {
				img_info = Pool.getImageFromPool("/sys/240menust08.png", 0);
			}
			short noteTop = (short) (panY + panH + space + MyTools.num5H + 2);
			short sepaX = (short) ((width + base_x + septa.getWidth()) / 2);
			int x_note = base_x;
			int infoIconY = panY + panH + MyTools.num5H + space + img_info.getHeight();
			int noteAreaW = width - base_x * 2;
			
			x_note = width/2+base_x;
			int y_note = panY;
			int w_note = width/2-base_x*2;
			// Info for the selected task is built once, so moving the selection needs infoText
			// nulled before the new info appears.
			if (infoText == null && curShowTasks!=null) {
				infoText = new ColorfulText();
				infoText.setPosotion(x_note+4, y_note+4);
				infoText.setSize(w_note-8, 90+2);
				curShowTasks[taskPan.selectedIndex].getInfo(infoText);
				if (infoText.getTextH() < infoText.heightOfView) {
					infoText.heightOfView = infoText.getTextH();
				}
			}
			if(infoText!=null){
				infoText.drawScrollText(g, 0);
			}
			StringBuffer bf = new StringBuffer();
			if(drawType==0){
				bf
				.append("上下方向键选择主、支线任务");
			}
			else{
				bf
				.append("左右方向键选择声望类别，上下方向键选择声望");
			}
			String note = bf.toString();
			if (SceneCanvas.self.game.eventManager.isTeach) {
				note = SceneCanvas.self.game.eventManager.str_teach;
			}
			drawScrollNote(g, note, 0, 0, 0, 0, false);
		}
		else{
			MyTools.drawOkReturn(g, (byte) 2, MyTools.off_side, height
					- MyTools.off_side, width - MyTools.off_side);
			int x_equipPosName = 4;
			int y_equipPosName = septa_y + septa.getHeight() + space;
			byte clipIndex = 1;
			if(curShowTasks[taskPan.selectedIndex].isComplete(false)){
				clipIndex = 0;
			}
			int x_curEquipName;
			if(drawType==0){
				x_curEquipName = x_equipPosName+16;
				Tools.drawClipImg(g, img_taskicon, img_taskicon.getWidth(), img_taskicon
						.getHeight() / 2, clipIndex, 17, y_equipPosName + 6,
						Graphics.TOP | Graphics.LEFT);// 绘制名称
			}
			else{
				x_curEquipName = x_equipPosName+16;
				int successAnchor;
				// A short name puts the success icon right-anchored at x 166, and a long one puts
				// it left-anchored there.
				if(Tools.myFont.stringWidth(curShowTasks[taskPan.selectedIndex].getName()) + img_successicon.getWidth() < itemW ){
					successAnchor = Graphics.TOP | Graphics.RIGHT;
				}
				else{
					successAnchor = Graphics.TOP | Graphics.LEFT;
				}
				g.drawImage(img_successicon, 166, y_equipPosName, successAnchor);
			}
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(x_curEquipName, y_equipPosName, itemW, itemH);
			}
			// Names wider than itemW scroll, and shorter ones are centred on the screen.
			if(Tools.myFont.stringWidth(curShowTasks[taskPan.selectedIndex].getName()) > itemW){
				MyTools.drawScrollText(
						g,
						curShowTasks[taskPan.selectedIndex].getName(),
						x_curEquipName, y_equipPosName
								+ (itemH - Tools.FONT_ROW_SPACE) / 2, itemW,
						itemH, 8, 1,1, 0xffe25c, 0xee7217);
			}
			else{
				Tools
				.drawFontWithShadow(
						g,
						curShowTasks[taskPan.selectedIndex].getName(),
						width>>1, y_equipPosName + (itemH - Tools.FONT_ROW_SPACE) / 2,
						0xffe25c, 0xee7217,Graphics.TOP | Graphics.HCENTER);
			}
			int y_note = y_equipPosName + itemH + space;
			int x_note = base_x;
			int w_note = width - base_x * 2;
			int h_note = height - 45 - y_note - 25;
			if (width == 320 && height == 240) {
				h_note = height - 45 - y_note;
			}	
			// The detail view reuses the infoText built in the list view, moving and resizing it
			// and splitting it into pages on every frame.
			if(infoText!=null){
				infoText.setPosotion(x_note, y_note);
				infoText.setSize(w_note, h_note);
				infoText.setTextPageCount();
				infoText.drawTextByPage(g);
			}
		}
	}

	/**
	 * Draws the full-screen menu background at the origin, loading it once, and the title image
	 * centred 6 pixels from the top. A null title draws only the background.
	 */
	public static void drawSysBgImg(Graphics g, Image img_title) {
		byte title_y = 6;
		if (img_sysBg1 == null) {
			img_sysBg1 = Pool.getImageFromPool("/sys/240menubg01.jpg", 0);
		}
		if (img_sysBg1 != null) {
			g.drawImage(img_sysBg1, 0, 0, 20);
		}
		if (img_title != null) {
			g.drawImage(img_title, width >> 1, title_y,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws label clip clipIndex of img2_Pro at x1 and num at x2, both top-aligned at y, using a
	 * seventh of the image height as the clip height.
	 */
	private void drawAbility_addPoint(Graphics g, int x1, int x2, int y,
			int num, int clipIndex) {
		MyTools.drawClipImg(g, img2_Pro, img2_Pro.getWidth(), img2_Pro
				.getHeight() / 7, clipIndex, x1, y, Graphics.TOP
				| Graphics.LEFT);
		Tools.drawNumberImage(g, num, x2, y, MyTools.num5, MyTools.num5W,
				MyTools.num5H, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * For a positive entry, draws num5 frame 11 and then the value one digit width to the right. A
	 * zero or negative entry, or a null array, draws nothing.
	 */
	private void drawNumArr2_addPoint(Graphics g, int x, int y, int index) {
		if (numArr2_addPoint == null) {
			return;
		}
		if (numArr2_addPoint[index] > 0) {
			Tools.drawClipImg(g, MyTools.num5, MyTools.num5W, MyTools.num5H,
					11, x, y, Graphics.TOP | Graphics.LEFT);
			x += MyTools.num5W;
			Tools.drawNumberImage(g, numArr2_addPoint[index], x, y,
					MyTools.num5, MyTools.num5W, MyTools.num5H, Graphics.TOP
							| Graphics.LEFT);
		}
	}

	/**
	 * Sum of numArr1_addPoint, or 0 when the array is null.
	 */
	public int getAddPiont() {
		int addPoint = 0;
		for (byte i = 0; numArr1_addPoint != null
				&& i < numArr1_addPoint.length; i++) {
			addPoint += numArr1_addPoint[i];
		}
		return addPoint;
	}

	public void getNumArr2_addPoint() {
	}

	/**
	 * Draws the centred name row (left switch arrow, name image, level image, level digits, right
	 * switch arrow) and returns its bottom edge, baseY plus the arrow height. The arrows and their
	 * touch rectangles, padded by 5 pixels, appear only with more than one role and no popup or
	 * message. To centre the row, it takes fixed 56- and 44-pixel allowances, the image widths,
	 * and one num3W for each extra level digit off the width.
	 */
	private int drawNameLv(Graphics g, MySprite role, short baseX, short baseY) {
		byte x_space1 = 11;
		short xjX = (short) ((width - 56 - 44 - img_lv.getWidth()
				- img_XJ.getWidth() - (Tools.getNumberLength(
				role.statusData[0]) - 1) *  MyTools.num3W ) >> 1);

		if (img_XJ != null && img_lv != null) {
			if (!isShowPopUpBox && !SceneCanvas.self.showMeg && roles.length>1) {
				MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2, img_XJ
						.getHeight(), 0, xjX - waveLength_shock, baseY,
						Graphics.LEFT | Graphics.TOP);
				if (Config.touchScreen) {
					MyTools.touchAreaOfStar = new int[] {
							xjX - 5, baseY - 5,
							img_XJ.getWidth() / 2 + 10,
							img_XJ.getHeight() + 10 };
				}
			}
			// The name image is chosen by role id and drawn 3 pixels above the row. Without it,
			// only the left arrow is drawn.
			img_name = Pool.getImageFromPool(
					"/sys/240menun0" + role.id + ".png", 0);
			int x_nameImg = xjX + img_XJ.getWidth() / 2 + x_space1;
			if (img_name != null) {
				int x_lvImg = x_nameImg + img_name.getWidth() + x_space1 + 3;
				g.drawImage(img_lv, x_lvImg, baseY, Graphics.LEFT
						| Graphics.TOP);
				int x_lvNumImg = x_lvImg + img_lv.getWidth() + x_space1;
				Tools.drawNumberImage(g, role.statusData[0], x_lvNumImg, baseY, MyTools.num3, MyTools.num3W, MyTools.num3H, Graphics.LEFT
										| Graphics.TOP);
				g.drawImage(img_name, x_nameImg, baseY - 3, Graphics.LEFT
						| Graphics.TOP);
				if (!isShowPopUpBox  && !SceneCanvas.self.showMeg && roles.length>1) {
					int x_JingImg = x_lvNumImg
											+ MyTools.getNumberLength(role.statusData[0])
													* MyTools.num3W + x_space1;
					MyTools.drawClipImg(g, img_XJ, img_XJ.getWidth() / 2, img_XJ
							.getHeight(), 1, x_JingImg + waveLength_shock,
							baseY, Graphics.LEFT | Graphics.TOP);
					if (Config.touchScreen) {
						MyTools.touchAreaOfPound = new int[] {
								x_JingImg - 5, baseY - 5,
								img_XJ.getWidth() / 2 + 10,
								img_XJ.getHeight() + 10 };
					}
				}
			}
		}
		return img_XJ.getHeight() + baseY;
	}

	/**
	 * Shorthand that passes no explicit image; types 1 and 2 supply their own.
	 */
	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg) {
		drawSpecialBg(g, x, y, w, h, type_bgImg, null);
	}

	/**
	 * Draws a nine-slice box from a 3 by 3 sheet. Clip 4 tiles the middle, clips 1 and 7 tile the
	 * top and bottom edges, 3 and 5 tile the left and right edges, and 0, 2, 6 and 8 are the
	 * corners. Types 1 and 2 use cached images, and any other type uses imgBg and draws nothing
	 * when it is null. Type 1 moves the box 5 pixels left, widens it by 10 and makes it 5 taller.
	 */
	public static void drawSpecialBg(Graphics g, int x, int y, int w, int h,
			int type_bgImg, Image imgBg) {

		if (type_bgImg == 1) {
			x -= 5;
			h -= 5;
			w += 10;
			h += 10;
		}
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}

		if (type_bgImg == 1 && img_equipNoteBg == null) {
			img_equipNoteBg = Pool.getImageFromPool("/sys/240menufr03.png", 0);
		} else if(type_bgImg == 2 && img_tipsBg==null) {
			img_tipsBg = Pool.getImageFromPool("/sys/240menufr03.png", 0);
		}
		Image img_bg = imgBg;
		if (type_bgImg == 1) {
			img_bg = img_equipNoteBg;
		} else if (type_bgImg == 2) {
			img_bg = img_tipsBg;
		}
		if (img_bg != null) {

			int w_clip = img_bg.getWidth() / 3;
			int h_clip = img_bg.getHeight() / 3;
			// Tiles step one clip at a time and cover the inner area plus 5 pixels; this clip
			// trims the last partial tile, and the clip is reset to the full canvas after each
			// pass.
			g.setClip(x + w_clip, y + h_clip, (w - 2 * w_clip) + 5,
					(h - 2 * h_clip) + 5);
			for (int ix = 0; ix <= (w - 2 * w_clip) + 5; ix += w_clip) {
				for (int iy = 0; iy <= (h - 2 * h_clip) + 5; iy += h_clip) {
					Tools.drawClipImg(g, img_bg, w_clip, h_clip, 4, x + w_clip
							+ ix, y + h_clip + iy, 20);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

			g.setClip(x + w_clip, y, (w - 2 * w_clip) + 5, h);
			for (int ix = 0; ix <= (w - 2 * w_clip) + 5; ix += w_clip) {

				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 1, x + w_clip + ix, y,
						Graphics.TOP | Graphics.LEFT);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 7,  x + w_clip + ix, y
						+ h, Graphics.BOTTOM | Graphics.LEFT);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			g.setClip(x, y + h_clip, w, (h - 2 * h_clip + 5));
			for (int iy = 0; iy <= (h - 2 * h_clip) + 5; iy += h_clip) {
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 3, x, y + h_clip + iy,
						Graphics.TOP | Graphics.LEFT);
				Tools.drawClipImg(g, img_bg, w_clip, h_clip, 5, x + w, y + h_clip
						+ iy, Graphics.TOP | Graphics.RIGHT);
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);

			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 0, x, y, Graphics.TOP
					| Graphics.LEFT);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 2, x + w, y,
					Graphics.TOP | Graphics.RIGHT);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 6, x, y + h,
					Graphics.BOTTOM | Graphics.LEFT);
			Tools.drawClipImg(g, img_bg, w_clip, h_clip, 8, x + w, y + h,
					Graphics.BOTTOM | Graphics.RIGHT);

		}
		
	
	}

	/**
	 * Drops cached static images of this and other classes, so the next draws reload them from
	 * Pool.
	 */
	public static void clearStaticImg() {

		arrow06 = null;
		MyTools.img_scrollBar2 = null;
		MyTools.img_scrollBar1 = null;
		Task.arrow05 = null;
		Menu.rArrow = null;
		arrow03 = null;
		levelup01 = null;
		Chat.arrow = null;
		img_sysBg1 = null;
		img_menuBg = null;

		ScrollPan.img_hole2 = null;
		ScrollPan.img_hole1 = null;
		img_equipNoteBg = null;
		img_tipsBg=null;
		Battle.img_blackBg = null;
	}

	/**
	 * Shell sort, in place, of the selected slot's bag array. The gap starts at half the length
	 * and halves down to 1, and the key is the bonus picked by sortType (0 HP, 1 MP, 2 attack, 3
	 * defence, 4 speed, 5 dodge, 6 crit). orderType 0 sorts ascending and any other value sorts
	 * descending. A null entry reads as 0 when first compared. Example: 5 items use gaps 2 and
	 * then 1.
	 */
	public void equipSort(int sortType, int orderType) {
		if(GameData.realEquipInBag!=null){
			if(GameData.realEquipInBag[equipIndex]!=null){
				if (GameData.realEquipInBag[equipIndex].length > 0) {
					int n = GameData.realEquipInBag[equipIndex].length;
					int dataLength = n / 2;
					int i, checkIndex;
					int value1, value2;
					Equip temp;
					while (dataLength != 0) {
						for (i = dataLength; i < n; i++) {
							value1 = 0;
							value2 = 0;
							temp = null;
							if (GameData.realEquipInBag[equipIndex][i] != null) {
								temp = GameData.realEquipInBag[equipIndex][i];
								if (sortType == 0) {
									value1 = temp.getEqAddHp();
								} else if (sortType == 1) {
									value1 = temp.getEqAddMp();
								} else if (sortType == 2) {
									value1 = temp.getEqAddAtk();
								} else if (sortType == 3) {
									value1 = temp.getEqAddDef();
								} else if (sortType == 4) {
									value1 = temp.getEqAddSpeed();
								} else if (sortType == 5) {
									value1 = temp.getEqAddDodge();
								} else if (sortType == 6) {
									value1 = temp.getEqAddCrit();
								}
							}
							checkIndex = i - dataLength;
							if (GameData.realEquipInBag[equipIndex][checkIndex] != null) {
								if (sortType == 0) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddHp();
								} else if (sortType == 1) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddMp();
								} else if (sortType == 2) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddAtk();
								} else if (sortType == 3) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddDef();
								} else if (sortType == 4) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddSpeed();
								} else if (sortType == 5) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddDodge();
								} else if (sortType == 6) {
									value2 = GameData.realEquipInBag[equipIndex][checkIndex]
											.getEqAddCrit();
								}
							}
							// Insertion step: entries one gap earlier that belong after temp shift
							// one gap right, and temp is then written into the freed place.
							if (orderType == 0) {
								while (value1 < value2 && checkIndex >= 0
										&& checkIndex < n) {
									GameData.realEquipInBag[equipIndex][checkIndex
											+ dataLength] = GameData.realEquipInBag[equipIndex][checkIndex];
									checkIndex = checkIndex - dataLength;
									if (checkIndex >= 0 && checkIndex < n) {
										if (GameData.realEquipInBag[equipIndex][checkIndex] != null) {
											if (sortType == 0) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddHp();
											} else if (sortType == 1) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddMp();
											} else if (sortType == 2) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddAtk();
											} else if (sortType == 3) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddDef();
											} else if (sortType == 4) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddSpeed();
											} else if (sortType == 5) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddDodge();
											} else if (sortType == 6) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddCrit();
											}
										}
									}
								}
							} else {
								while (value1 > value2 && checkIndex >= 0
										&& checkIndex < n) {
									GameData.realEquipInBag[equipIndex][checkIndex
											+ dataLength] = GameData.realEquipInBag[equipIndex][checkIndex];
									checkIndex = checkIndex - dataLength;
									if (checkIndex >= 0 && checkIndex < n) {
										if (GameData.realEquipInBag[equipIndex][checkIndex] != null) {
											if (sortType == 0) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddHp();
											} else if (sortType == 1) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddMp();
											} else if (sortType == 2) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddAtk();
											} else if (sortType == 3) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddDef();
											} else if (sortType == 4) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddSpeed();
											} else if (sortType == 5) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddDodge();
											} else if (sortType == 6) {
												value2 = GameData.realEquipInBag[equipIndex][checkIndex]
														.getEqAddCrit();
											}
										}
									}
								}
							}
							GameData.realEquipInBag[equipIndex][checkIndex
									+ dataLength] = temp;
						}
						dataLength = dataLength / 2;
					}
				}
			}
		}
	}

	/**
	 * Prepares the preview for the selected skill unless its type is 3. It creates the role's
	 * battle animation once and resets playback. On the skill screen it loads the action steps
	 * named for this skill in the role's act file, plus the effect steps and animation from the
	 * skill's own file. For non-physical skills whose action is shorter than the effect, the
	 * action is repeated to cover the effect.
	 */
	public void loadSkillAv(MySprite sprite) {
		if (Skill
				.getSkillType(sprite.skill[index_curSkill].number)[0] != 3) {
			if (sprite.battleani == null) {
				sprite.battleani = new Animate();
				String avPath = sprite.battleAniPath;
				sprite.battleani.readFile(avPath, "pics", 0);
				sprite.battleani.setAct(0);
				sprite.yoff = 0;
				sprite.xoff = 0;
			}
			sprite.visible = true;
			turnTimerOn = true;
			time_stop = 0;
			len_srcStepAction1 = 0;
			phase_skillEffect = 0;
			phase_action = 0;
			counter_skillEffectStep = -1;
			counter_actionStep = -1;
			step_action = null;
			skillEffect = null;
			step_skillEffect = null;
			String actFile = Tools.readUTFFile("/data/role" + sprite.id + "act.txt");
			if (opState == OP_SKILL_CHOOSESKILL) {
				short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet:", "end",
						"=");
				short skillId = sprite.skill[index_curSkill].number;
				// A negative index means the act file has no set for this skill, so step_action
				// stays null and only the stand animation plays.
				short getIndex = Battle.getSkillSetIndex(skillSet, skillId);

				byte i;
				if (getIndex >= 0) {
					step_action = new short[1][][];
					for (i = 0; i < step_action.length; i++) {
						step_action[i] = Tools.getShortLineArrEx2(actFile,
								"step" + skillSet[getIndex][i + 1] + ":", "end", "=");
					}
				}
				// 加载法术特效文件;
				String skillFile = null;
				short skillNumberIndex = Skill.getSkNumberIndex(skillId);
				if (skillNumberIndex >= 0) {
					skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex]
							+ ".txt");
				}
				// 更新法术特效
				if (skillFile != null) {
					// skillEffect was nulled above, so the effect animation is read anew on every
					// call.
					if (skillEffect == null) {
						String avPath = Tools
								.getStrProperty(skillFile, "av");
						skillEffect = new Animate[1];
						skillEffect[0] = new Animate();
						skillEffect[0].readFile(avPath, "pics", 0);
					}
					step_skillEffect = new short[1][][];
					int totalFrameSum = 0;
					for (i = 0; i < step_skillEffect.length; i++) {
						step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile,
								"step:", "end", "=");
						totalFrameSum += step_skillEffect[i].length;
					}
					// 对于连续的多段法术攻击，不够的帧将重复播放
					boolean isATK_skill = false;
					byte[] typeArr = Skill.getSkillType(skillId);
					if (typeArr != null && typeArr.length >= 2) {
						if (typeArr[1] == 0) {// 0:物理攻击类技能
							isATK_skill = true;
						}
					}
					if (!isATK_skill && step_action != null) {
						if (step_action[0] != null) {
							if (step_action[0].length < totalFrameSum) {
								// 来源动作帧的长度,也是重复执行动作的总长度;
								len_srcStepAction1 = (byte) step_action[0].length;
								// 每个技能实际执行的循环次数
								int times_loop = (totalFrameSum
										/ step_action[0].length + (totalFrameSum
										% step_action[0].length == 0 ? 0 : 1));
								// Example: 5 action steps against 12 effect frames loop 12 / 5 + 1
								// = 3 times, giving 15 steps that cycle through 0 to 4.
								short[][] tempStep = new short[step_action[0].length
										* times_loop][];
								for (short k = 0; k < tempStep.length; k++) {
									tempStep[k] = step_action[0][k
											% step_action[0].length];
								}
								step_action[0] = tempStep;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Plays one frame of the preview. The action steps drive the role sprite through
	 * Battle.drawEffect, and once they end the sprite stands. The effect steps play from the role
	 * toward x_skill, and a phase ends when its counter reaches the frame value of its last step.
	 * When both parts are done the timer stops and stamps time_stop, and turnTimer restarts
	 * everything 1.5 s later.
	 */
	private void drawSkillAv(Graphics g, MySprite sprite, int x_role, int y_role,int x_skill) {
		int fromX = x_role;
		int fromY = y_role-5;
		int toX;
		int toY;
		if (sprite.battleani != null) {
			sprite.bxPosition = (short) x_role;
			sprite.byPosition = (short) (fromY - 5);
		}
		boolean isPlayOverAction = true;
		if (step_action != null) {
			isPlayOverAction = false;
			// 执行动作帧播放
			if (phase_action < step_action.length) {
					if (step_action[phase_action] != null) {
						for (short j = 0; j < step_action[phase_action].length; j++) {
							short[][] stepData = step_action[phase_action];
							fromX = sprite.bxPosition;
							fromY = sprite.byPosition;
							toX = fromX;
							toY = fromY;
							if (phase_action == 1 && len_srcStepAction1 > 0) {// 重复播放长度的闪烁
								Battle.drawEffect(g, sprite, stepData,
										counter_actionStep % len_srcStepAction1,
										fromX, fromY, toX, toY);
							} else {
								Battle.drawEffect(g, sprite, stepData,
										counter_actionStep, fromX, fromY, toX, toY);
							}

							sprite.paint(g);

						}
						// The action phase ends only once the counter has reached both the last
						// step's frame value and the number of steps.
						if ((counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0])
								&& counter_actionStep >= step_action[phase_action].length) {
							phase_action++;
							counter_actionStep = -1;
						}
					} else {
						phase_action++;
						counter_actionStep = -1;
					}
			}
			if (phase_action >= step_action.length) {
				sprite.xoff = 0;
				sprite.yoff = 0;
				if (sprite.battleani != null) {
					sprite.battleani.setAct(MySprite.STAND);
					sprite.paint(g);
					if (SceneCanvas.self.threadStep % 2 == 0) {
						sprite.battleani.nextFrame(true);
					}
				}
				isPlayOverAction = true;
			}
		}
		 else {
			if (sprite.battleani != null) {
				sprite.battleani.setAct(MySprite.STAND);
				sprite.paint(g);
				if (SceneCanvas.self.threadStep % 2 == 0) {
					sprite.battleani.nextFrame(true);
				}
			}
		}
		boolean isPlayOverSkillEffect = true;
		if (skillEffect!=null) {
			isPlayOverSkillEffect = false;
		}
		if (skillEffect!=null) {
			isPlayOverSkillEffect = false;
			// 法术特效播放
			if (phase_skillEffect < step_skillEffect.length) {
				if (step_skillEffect[phase_skillEffect] != null) {
					for (short j = 0; j < step_skillEffect[phase_skillEffect].length; j++) {
						short[][] stepData = step_skillEffect[phase_skillEffect];
						fromX = sprite.bxPosition;
						fromY = y_role-5;
						toX = x_skill;
						toY = fromY;
						Battle.drawEffect(g, skillEffect[0], stepData,
								counter_skillEffectStep, fromX, fromY, toX, toY,
								false);
					}
					if (counter_skillEffectStep >= step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]) {
						phase_skillEffect++;
						counter_skillEffectStep = -1;
					}
				}
			}
			if (phase_skillEffect >= step_skillEffect.length) {
				isPlayOverSkillEffect = true;
			}
		}
			
		if (isPlayOverAction)  {	
			if(isPlayOverSkillEffect){
				if(turnTimerOn ==true){
				turnTimerOn = false;
				time_stop = System.currentTimeMillis();
				}
			}
		 }
		
		}

	/**
	 * While the timer is on, advances the preview counters by one per frame; the effect counter
	 * moves only once phase_action is 1 or more. While the timer is off, it waits 1500 ms from
	 * time_stop and then resets the phases and counters so the preview replays.
	 */
	private void turnTimer(){
		if (!turnTimerOn ) {
			if (System.currentTimeMillis() - time_stop > 1500) {
				turnTimerOn = true;
				time_stop = 0;
				phase_skillEffect = 0;
				phase_action = 0;
				counter_skillEffectStep = -1;
				counter_actionStep = -1;
			}
		}
		else{
		counter_actionStep++;
		if (phase_action >= 1) {                                              
			counter_skillEffectStep++;
		}
		}
	}


	/**
	 * 画文字串，选中且超出宽度时连续移动;
	 */
	public static void drawTrundleString(Graphics g, String s, int x, int y,
			int w, int h, int backColor, int fontColor, boolean isSelect) {
		// Draws s clipped to the box. When the string is selected and wider than w, the shared
		// stringX moves one pixel left per call and returns to x once the text's right end is
		// inside the box. Example: x 10, w 50 and an 80-pixel string slide from 10 down to -21 and
		// then restart. Because all callers share one stringX, only one string scrolls correctly
		// at a time.
		if (Config.debug) {
			g.drawRect(x, y, w, h);
		}
		g.setClip(x, y, w, h);
		int str_w = Tools.myFont.stringWidth(s);
		if (str_w > w && isSelect) {
			if (stringX + str_w < x + w) {
				stringX = x;
			} else {
				stringX--;
			}
		} else {
			stringX = x;
		}
		g.setColor(fontColor);
		Tools.drawFontWithShadow(g, s, stringX, y+ (h- Tools.FONT_ROW_SPACE)/2, fontColor, backColor, 0);
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * Current x of the scrolling string in drawTrundleString.
	 */
	static int stringX = 0;
}
