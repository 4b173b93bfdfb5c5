/*
 * Runs an in-game purchase menu. It loads a menu tree, prices, notes and lottery prize lists from
 * a text file, and lets the player walk the tree with keys. The chosen item is bought either with
 * in-game money (银两) or through a PayCenter charge. keyPressed and paint drive a small state
 * machine of menu, info page, success page, waiting for payment and splash show. send starts a
 * charge, and chargeResult, the PayListener callback, routes success into sendSuccess, which
 * applies the effect for the bought type. Purchase flags and counters are static so they outlive
 * the panel, and savePayData and loadPayData write and read them to record storage in one fixed
 * order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements PayListener so a PayCenter charge can report back through chargeResult; other code
 * reaches the panel through SceneCanvas.self.game.smsPan and drops it by setting that reference to
 * null.
 */
public final class SmsPan implements PayListener {

	// Config Data
	String titel;// 标题
	/**
	 * Menu id whose children are listed; it starts at 0, so the first list holds the rows whose
	 * father id (menu column 1) is 0.
	 */
	private short parentId;// 父菜单号
	/**
	 * Event id that a successful type 22 purchase adds to payedEvent before the event script
	 * continues.
	 */
	static short eventId;
	/**
	 * Purchase type of the current item, read from menu column 3; column 0 of every smsAllType row
	 * equals its row index, so smsAllType[k][0] is k and type also indexes that table directly in
	 * send.
	 */
	byte type;
	// 按类型排序，每行 [0]:类型 [1]:计费代码
	static final byte[][] smsAllType = {
		{0, 2, 2, 1, },
		{1, 3, 3, 0, },
		{2, 4, 4, 0, },
		{3, 13, 13, 2, },
		{4, 14, 10, 5, },
		{5, 21, 17, 0, },
		{6, 22, 17, 2, },
		{7, 23, 17, 5, },
		{8, 6, 6, 4, },
		{9, 24, 17, 5, },
		{10, 38, 3, 0, },
		{11, 25, 17, 0, },
		{12, 26, 17, 1, },
		{13, 39, 17, 0, },
		{14, 27, 17, 0, },
		{15, 3, 3, 0, },
		{16, 25, 17, 5, },
		{17, 36, 17, 5, },
		{18, 11, 11, 5, },
		{19, 15, 15, 2, },
		{20, 9, 9, 0, },
		{21, 28, 17, 0, },
		{22, 1, 1, 3, },
		{23, 1, 1, 0, },
		{24, 17, 17, 0, },
		{25, 10, 17, 5, },
		{26, 18, 17, 5, },
		{27, 16, 17, 5, },
		{28, 17, 17, 5, },
	};

	static final byte DB_percent = 2;
	static final byte EquipRate = 7;
	static final byte ItemRate = 70;
	static final byte MoneyRate = 23;
	static final byte addEquipRand = 50;
	static final byte buyFlyMaxTimes = 1;

	/**
	 * Stat bonuses of the fly purchase (type 17), paired by index with MySprite.PR_NAME; only
	 * entries above zero are listed in its description text.
	 */
	static final short[] flyAddAtkDef = {200, 100, 30, 50, 20, 20, 20};

	static boolean dbTraining;
	static byte lvLimit = 90;
	static short[] payedEvent;		// 已付费的事件
	static boolean buy_save = true;
	static boolean buy_openBox;
	/**
	 * -1 by default; a type 21 purchase adds 3 only when the value is already 0 or more.
	 */
	static short force_use_equip = -1;
	static byte buyFlyTimes;
	static byte add_atk_def = 1;
	static byte[] dbLatent = new byte[2];

	static boolean isBuyLvLimit;
	static boolean addSellPrice;
	static boolean addSkillLV;

	static boolean isNoAmerce;
	/**
	 * Only index 2, the current multiplier, is read or set outside the save routines; purchase
	 * type 3 raises it to maxDbExp, and dbCimelia works the same way for type 4.
	 */
	static short[] dbExp = {0, 0, 1};
	static short[] dbCimelia = {0, 0, 1};
	private final byte maxDbExp = 3;
	private final byte maxDbCimelia = 3;

	private final byte buyEquipRandTimes = 1;
	private final byte buyAddPrTimes = 2;

	/**
	 * Raised by purchase types 6 and 9; the shown equipment-rate boost is buyGTimes*50 percent, so
	 * one purchase shows 50%.
	 */
	static short buyGTimes; // 购买次数
	static short buyMoneyTimes; // 购买次数
	private final byte DB_SMS_BUY_TIMES = 1;
	byte buyType;
	/**
	 * Price of the current item, taken from buyPriceArr; for money purchases it is deducted from
	 * GameData.money, for SMS purchases send multiplies it by 100 before charging.
	 */
	int needMoney; // 需要的银两
	/**
	 * Set from giveMoneyArr only when fromState is 6, otherwise it keeps the value from the
	 * previous item; added to the player's money after any successful purchase.
	 */
	int giveMoney; // 赠送的银两
	/**
	 * Goes false once the splash in STATE_SHOW has been up for 3 seconds, which is when a key
	 * press may start the charge.
	 */
	boolean isShowTime = true;
	static final byte buyBySms = 1;
	static final byte buyByMoney = 2;

	/**
	 * Indexed by menuIndex; how the number is used depends on the type: draws for 12, levels for
	 * 19, money for 8.
	 */
	private short[] buyCountArr;// 个数
	private short[] giveMoneyArr;// 赠送的银两
	/**
	 * [0]:buyType(1:短信 2:银两) [1]:价格
	 */
	private int[][] buyPriceArr;
	private String[][] menuArr;// [0]:编号 Id,1:fatherId,2:menuInfo,3:smstype,[4]:tag ...
	private String[] noteArr;
	/**
	 * Prize id lists for the lottery (type 12), read from the config text; a draw picks one entry
	 * of one list.
	 */
	private short[] isErnieGetMoneyList, isErnieGetItemList, isErnieGetEquipList;
	private byte[] btsErnieGetType, btsErnieGetGrade;
	/**
	 * State values stored in state; STATE_WAIT is not private because send also sets it on
	 * BuyMoney.
	 */
	private static final byte STATE_MENU = 0;
	private static final byte STATE_BUYINFO = 1;
	private static final byte STATE_BUYOK = 2;
	static final byte STATE_WAIT = 3;
	private static final byte STATE_SHOW = 4;
	private byte SMSFT_ERNIE_GETMONEY = 0;
	private byte SMSFT_ERNIE_GETITEM = 1;
	private byte SMSFT_ERNIE_GETEQUIP = 2;

	private final byte maxPlayCount = 3;
	/**
	 * Counts down the plays of the current fly animation act; at the end of the third play the
	 * next act starts.
	 */
	private byte playCount = maxPlayCount;// 每个动作播放三次后切换
	/**
	 * Grows by needMoney on each charge that chargeResult reports as successful; grants made
	 * through the free-code path in send do not add to it.
	 */
	static int payedTotal;		//累计充值 
	/**
	 * Game state to return to after a purchase; keyPressed sets 6 for items chosen from this menu,
	 * and 6 selects the success page and the per-row config lookups.
	 */
	byte fromState;
	// gui
	byte state;
	/**
	 * Baseline of the title; the list area starts one font row below it.
	 */
	byte titleY = 40;
	private short x = 20;
	private short y;
	private short width;
	private short height;
	private String[][] currMenuArr;
	/**
	 * currMenuIndex is the position in the visible list, menuIndex the position of that row in the
	 * full menuArr, which the price, note, count and give-money arrays are indexed by.
	 */
	private short currMenuIndex, menuIndex;
	private ScrollPan menuPan;
	private ColorfulText curBuyInfotext;
	private ColorfulText curBuyOkInfotext;
	// for info show
	Image showLogo;
	String showInfo;
	long newShowTime;

	// for OpenAnimation
	private Animate animation;

	private short animationY;

	private short animationHeight;

	String external; // 外部文本信息

	/**
	 * Lays out the list area: margin 10 on screens up to 176 wide, else 20; the height leaves
	 * off_side+35+3 pixels at the bottom for the soft key bar.
	 */
	public SmsPan() {
		if (SystemPan.width <= 176) {
			x = 10;
		}
		y = (short) (titleY + Tools.FONT_ROW_SPACE);
		width = (short) (SystemPan.width - x*2);
		height = (short) (SystemPan.height - y - (MyTools.off_side+35)-3) ;
	}

	/**
	 * Parses the config text into the menu and per-row arrays, then builds the first list; each
	 * *LineArrEx call reads the lines between its label and "end".
	 */
	public void readData(String name) {
			if (Config.isClearPool)
				Pool.clear(0);
			// system
			String str = Tools.readUTFFile(name);
			menuArr = Tools.getStrLineArrEx2(str, "menu:", "end", "=");
			noteArr = Tools.getStrLineArrEx(str, "note:", "end", "=");

			// config
			buyCountArr = Tools.getShortLineArrEx(str, "buyCount:", "end", "=");

			// price
			buyPriceArr = Tools.getIntLineArrEx2(str, "buyPrice:", "end", "=");

			giveMoneyArr = Tools.getShortLineArrEx(str, "giveMoney:", "end", "=");
			// Must run before any lottery purchase, since the draw reads the three prize lists it
			// fills.
			initSmsFtModule(str);

			// Builds the visible list for parentId, which is still its starting 0 here.
			updateMenu();

			if (Config.isClearPool)
				Pool.clear(0);
	}

	/**
	 * Leaves the panel for the scene: drops both purchase references, resumes NPC walking and
	 * returns to the scene.
	 */
	private void close() {
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.smsPan = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if (Config.isClearPool) {
			SystemPan.clearStaticImg();
			Pool.clear(0);
		}
	}

	/**
	 * Collects the rows whose father id matches parentId into currMenuArr and rebuilds the scroll
	 * list from them.
	 */
	private void updateMenu() {
		Vector vc = new Vector(1, 1);
		for (int i = 0; menuArr != null && i < menuArr.length; i++) {
			if (Tools.str2short(menuArr[i][1]) == parentId) {
				vc.addElement(menuArr[i]);
			}
		}
		// When no row matches, currMenuArr keeps its previous contents.
		if (vc.size() > 0) {
			currMenuArr = new String[vc.size()][];
			vc.copyInto(currMenuArr);
		}
		updatePan();
	}

	/**
	 * Refills the scroll list with the label column of each visible row, reusing the ScrollPan
	 * once made.
	 */
	private void updatePan() {
		if (menuPan == null) {
			menuPan = new ScrollPan();
		} else
			menuPan.clearItem();
		menuPan.type = 0;
		Image icon = null;
		byte clipw = 0;
		byte cliph = 0;
		short clipIndex = 0;
		if (currMenuArr != null) {
			for (short i = 0; i < currMenuArr.length; i++) {
				int color = 0x373737;
				// Rows with a type column are drawn in 0xff00ff once isBuyed reports that type as
				// owned; others stay 0x373737.
				if(currMenuArr[i].length >= 4)
				{
					byte uDefType = Tools.str2byte(currMenuArr[i][3]);
					// 已购买的项目换色显示
					if (isBuyed(uDefType)) {
						color = 0xff00ff;
					} 
				}
				menuPan.addItem(currMenuArr[i][2], icon, clipw, cliph,
						clipIndex, i, 1, color);
			}
		}
		// Keeps the selection inside the new list, e.g. with 3 items and currMenuIndex 5 it
		// becomes 2 and the list selects the last item.
		if (menuPan.getSize() > 0) {
			menuPan.selectedIndex = 0;
			if (currMenuIndex >= menuPan.getSize()) {
				currMenuIndex = (short) (menuPan.getSize() - 1);
			} else
				menuPan.selectedIndex = currMenuIndex;
			menuPan.selectedIndex = currMenuIndex;
		}
	}

	/**
	 * True when any row names id as its father, i.e. the row opens a submenu rather than being a
	 * purchase.
	 */
	private boolean haveChild(int id) {
		for (short i = 0; menuArr != null && i < menuArr.length; i++) {
			if (Tools.str2short(menuArr[i][1]) == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Key handling while the panel is open; while a money purchase is open every key goes to
	 * BuyMoney instead.
	 */
	protected void keyPressed(int gameAction) {
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.keyPressed(gameAction);
			}
		} else {
			MyTools.updataOffSet();
			// A key only starts the charge after the 3-second minimum time of the splash; paint
			// starts it anyway after 10 seconds.
			if (state == STATE_SHOW) {
				if (isShowTime == false) {
					send(type, showInfo, 0, this, needMoney);
					showInfo = null;
					showLogo = null;
				}
			} else if (state == STATE_MENU) {
				// Confirm on a row either opens the shop, enters a submenu or opens the purchase
				// info for a leaf row.
				if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
					type = 0;
					if (currMenuArr != null && currMenuArr[currMenuIndex] != null
							&& currMenuArr[currMenuIndex].length >= 4)
						type = Tools.str2byte(currMenuArr[currMenuIndex][//
						3//类型
						]);
					// Types 1, 2 and 15 open the carried shop; type 1 opens item buying, the
					// others equipment buying, with column 4 as the category.
					if (type == smsAllType[1][0] || type == smsAllType[2][0] || type==smsAllType[15][0]) // 这些类型进入随身店
					{
						SceneCanvas.self.game.enterShop((type==smsAllType[1][0])? "买道具":"买装备",
								Tools.str2byte(currMenuArr[currMenuIndex][4]), //道具类别 
								"随身店", (byte) 6);
					} else {
						short menuId = Tools
								.str2short(currMenuArr[currMenuIndex][0]);

						// Entering a submenu resets the selection to the first row.
						if (haveChild(menuId)) {
							parentId = menuId;
							currMenuIndex = 0;
							updateMenu();
						} else {
							// Marks the purchase as started from this menu, so getBuyInfotext
							// reads the row's give-money and price and sendSuccess ends on the
							// success page.
							fromState = 6;
							type = Tools
									.str2byte(currMenuArr[currMenuIndex][3]);
							getBuyInfotext(type);
						}
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					// Back: the current row's father id is looked up and its own father becomes
					// parentId, which lists the parent level again.
					short upId = Tools
							.str2short(currMenuArr[currMenuIndex][1]);
					// A father id of 0 means the top level, so back leaves the panel.
					if (upId > 0) {
						for (int i = 0; menuArr != null && i < menuArr.length; i++) {
							if (Tools.str2short(menuArr[i][0]) == upId) {
								parentId = Tools
										.str2short(menuArr[i][1]);
								updateMenu();
							}
						}
					} else {
						// Opened from the system menu, the panel returns to the status screen
						// instead of the scene.
						if (SceneCanvas.self.game.isFromSys) {
							SceneCanvas.self.game.smsservice=null;
							SceneCanvas.self.game.smsPan = null;
							SceneCanvas.self.game.gameState = Game.GAME_STATUS;
							if (Config.isClearPool) {
								SystemPan.clearStaticImg();
								Pool.clear(0);
							}
						} else {
							close();
						}
					}

				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					// Up and down move the scroll list and currMenuIndex follows its selection.
					menuPan.itemAction(gameAction, true);
					currMenuIndex = menuPan.selectedIndex;

				}
			} else if (state == STATE_BUYINFO) {
				// Cancel goes through the failure path of chargeResult; the note "返回" keeps it
				// from showing the failure alert.
				if (gameAction == Key.RIGHT_SOFT) {
					chargeResult(1, "返回");
				} else if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
					if (curBuyInfotext != null) {
						// Confirm pages forward first and only acts on the last page.
						if (!curBuyInfotext.isLastPage()) {
							curBuyInfotext.upDownByPage(6);
						} else if (buyType == 2) {// 银两购买
							// With too little money a prompt is shown and the return skips the
							// scroll note reset below.
							if (GameData.money < needMoney) {
								String note = "银两不够，是否便捷购买银两？";
								SceneCanvas.self.showMeg(note, (byte) 1, 2);
								return;
							} else {
								sendSuccess();
							}
						} else {
							// For SMS purchases this state is reached only by type 17, because
							// getBuyInfotext sends other SMS types straight away; the charge note
							// lists the positive fly bonuses.
							if (type == smsAllType[17][0]) {
	                                StringBuffer bf = new StringBuffer();
									bf.append("“神葫飞天”，可自由翱翔（穿越碰撞，同时不遇敌）");
									if(flyAddAtkDef != null)
									{
										bf.append("，并附赠超值属性（");
										for (byte i = 0; i < flyAddAtkDef.length; i++) {
											if(flyAddAtkDef[i] > 0)
											{
												bf.append(MySprite.PR_NAME[i]+"+"+flyAddAtkDef[i]+"，");
											}
										}
									}
									bf.append("触摸飞行图标标识开启、关闭）");
									 send(type, bf.toString(), 0,
									 this, needMoney);
							}
						}
					}
				} else if (curBuyInfotext != null) {
					curBuyInfotext.upDownByPage(gameAction);
				}
			} else if (state == STATE_BUYOK) {
				// Back from the success page rebuilds the list, so newly owned items change
				// colour.
				if (gameAction == Key.RIGHT_SOFT) {
					updatePan();
					state = STATE_MENU;
					curBuyOkInfotext = null;
				} else if (curBuyOkInfotext != null) {
					curBuyOkInfotext.upDownByPage(gameAction);
				}
			} else if (state == STATE_WAIT) {
				// While waiting, keys go to the PayCenter screen.
				if (SceneCanvas.self.game.smsservice != null)
					SceneCanvas.self.game.smsservice.keyPressed(gameAction);
			}
			// Cleared after each handled key except the not-enough-money prompt.
			SystemPan.scrollNoteText = null;
		}
	}

	/**
	 * Draws either the BuyMoney screen or the screen for the current state on the system
	 * background.
	 */
	public void paint(Graphics g) {
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.paint(g);
			}
		} else {

			SystemPan.drawSysBgImg(g, null);
			if (state == STATE_SHOW) {
				// Loads the splash image once, trying the jpg first and the png when the pool
				// returns null.
				if (showLogo == null) {
					showLogo = Pool.getImageFromPool("/movie/ffxc.jpg", 0);
					if (showLogo == null) {
						showLogo = Pool.getImageFromPool("/movie/ffxc.png",
								0);
					}
				}
				g.drawImage(showLogo, 0, 0, 0);
				// After 3 seconds the continue hint appears and keys are accepted.
				if (System.currentTimeMillis() - newShowTime >= 3000) {
					isShowTime = false;
					Tools.drawFontWithShadow(g, "触摸O键继续",
							SceneCanvas.self.getWidth() / 2,
							SceneCanvas.self.getHeight() - 2, 0, 0,
							Graphics.HCENTER | Graphics.BOTTOM);
				}

				// After 10 seconds the charge starts on its own and the splash fields are reset
				// for the next show.
				if (System.currentTimeMillis() - newShowTime >= 10000) {
					send(type, showInfo, 0, this, needMoney);
					showInfo = null;
					showLogo = null;
					isShowTime = true;
				}

			} else {
				if (state == STATE_MENU) {
						// Soft key labels are hidden while a message box is up.
						if (!SceneCanvas.self.showMeg) {
							MyTools.drawOkReturn(g,
									(byte) 3,
									MyTools.off_side, SystemPan.height
											- MyTools.off_side,
									SystemPan.width - MyTools.off_side);
						}
						Tools.drawFontWithShadow(g, titel, SystemPan.width >> 1,
								titleY, 0xb51707, 0xfffef0,
								(Graphics.HCENTER | Graphics.TOP));
						if (menuPan != null) {
							menuPan.isVCENTER = true;
							menuPan.isHCENTER = true;
							menuPan.setRowH_ColumnW(width,
									 Tools.FONT_ROW_SPACE + 2);
							menuPan.setPanArea(x, y, width,height );
							
							menuPan.paint(g);
						}

						// 确定当前的商品在menu中的位置
						for (short i = 0; menuArr != null && i < menuArr.length; i++) {
							// Maps the selected visible row to its position in the full menuArr by
							// id; menuIndex is assigned only here, so the buying code uses the row
							// last painted.
							if (Tools.str2short(menuArr[i][0]) == Tools
									.str2short(currMenuArr[currMenuIndex][0])) {
								menuIndex = i;
								break;
							}
						}
						String price="";
						// For a leaf row that has a price row, buyType and needMoney are also set
						// here; the price text only appears for money purchases.
						if(buyPriceArr != null && menuIndex < buyPriceArr.length)
						{
							short menuId = Tools.str2short(currMenuArr[currMenuIndex][0]);
							if(!haveChild(menuId) && buyPriceArr[menuIndex] != null)
							{
								buyType = (byte) buyPriceArr[menuIndex][0];
								needMoney = buyPriceArr[menuIndex][1];
								if (buyType == buyByMoney) {
									price="需花费银两"+needMoney+"，";
								}
							}
						}
							SystemPan.drawScrollNote(g,
									new StringBuffer(price).append("当前有银两：").append(GameData.money).toString(), 0, 0, 0, 0, false);
				} else if (state == STATE_BUYINFO) {
					if (!SceneCanvas.self.showMeg) {
						MyTools.drawOkReturn(g,
								(byte) 3,
								MyTools.off_side, SystemPan.height
										- MyTools.off_side,
								SystemPan.width - MyTools.off_side);
					}
					Tools.drawFontWithShadow(g, "说明提示",
							SystemPan.width / 2, titleY, 0xff,
							0xffffff, Graphics.HCENTER | Graphics.TOP);
					int infoY = y;
					int infoH = height;

					// 飞行功能的说明上方播放动画
					if (type == smsAllType[17][0] && animation != null) {
						// Plays the fly animation above the text, advancing one frame per paint.
						animation.paint(g);
						if (animation.getFrame() < animation.getFrameLength() - 1) {
							animation.nextFrame(false);
						} else {
							// Acts cycle 0, 1, 2, 3, then back to 0; with playCount 3 the act
							// restarts twice (3→2, 2→1) and switches on the third end.
							if (playCount <= 1) {
								if (animation.getActID() < 3)
									animation.setAct(animation.getActID() + 1);
								else
									animation.setAct(0);
								playCount = maxPlayCount;
							} else {
								playCount--;
								animation.setFrame(0);
							}
						}
						// The text moves down by the animation height so the two do not overlap.
						infoY += animationHeight;
						infoH -= animationHeight;
						if (Config.debug) {
							animation.paintBlock(g);
						}
					}

					curBuyInfotext.setPosotion(x, infoY);
					curBuyInfotext.drawTextByPage(g);

					SystemPan.drawScrollNote(g, "当前有银两：" + GameData.money, 0,
							0, 0, 0, false);
				} else if (state == STATE_BUYOK) {
					MyTools.drawOkReturn(g,
							 (byte) 2,
							MyTools.off_side, SystemPan.height
									- MyTools.off_side,
							SystemPan.width - MyTools.off_side);
					g.setColor(0xff);
					g.drawString("购买成功", SystemPan.width / 2, titleY,
							Graphics.TOP | Graphics.HCENTER);
					curBuyOkInfotext.drawTextByPage(g);
				} else if (state == STATE_WAIT) {
					if (SceneCanvas.self.game.smsservice != null) {
						// 按画布与面板的尺寸差偏移后绘制计费界面
						g.translate(
								-((SceneCanvas.self.width - SystemPan.width) / 2),
								-((SceneCanvas.self.height - SystemPan.height) / 2));
						// Example: canvas 240 wide and panel 176 wide shift the drawing 32 pixels
						// left, and the second translate moves it back.
						SceneCanvas.self.game.smsservice.paint(g);
						g.translate(
								(SceneCanvas.self.width - SystemPan.width) / 2,
								(SceneCanvas.self.height - SystemPan.height) / 2);
					}
				}
			}
		}
	}

	private void setFailInfo(String failInfo) {
		SceneCanvas.self.showMeg(failInfo, (byte) 0, 0);
	}

	/**
	 * Applies the bought effect for type, pays out gift money, saves, then shows the result;
	 * called from chargeResult on success, from send in free-code mode and directly for money
	 * purchases.
	 */
	private void sendSuccess() {
		// Money purchases take needMoney from GameData.money; keyPressed has already checked there
		// is enough.
		if (buyType == buyByMoney) {
			GameData.money -= needMoney;
		}

		StringBuffer bf = new StringBuffer();

		bf.append("购买成功！");
		// Type 22 pays for an event: eventId is recorded once and the event script goes on with 17
		// (the failure path uses 16).
		if (type == smsAllType[22][0]) {
			if (!Tools.intArrContain(payedEvent, eventId)) {
				payedEvent = Tools.addToShortArr(payedEvent, eventId);
			}
			SceneCanvas.self.game.eventManager.nextScript(0, 17);
		} else if (type == smsAllType[24][0]) {
			buy_openBox = true;
		} else if (type == smsAllType[21][0]) {
			// The -1 default is left as it is; only a count of 0 or more grows by 3.
			if (force_use_equip >= 0) {
				force_use_equip+=3;
			}
		}else if (type == smsAllType[20][0]) {
			buy_save = true;
		} else if (type == smsAllType[28][0]) {
			{
				// Type 28 fills both bag sizes to their maximum and rebuilds the item and
				// equipment lists so the new slots show.
				GameData.equipBoxSum = GameData.equipMaxBoxSum;
				GameData.itemBoxSum = GameData.itemMaxBoxSum;
				SceneCanvas.self.game.systemPan.initItemPan();
				SceneCanvas.self.game.systemPan.initGoodsEquipPan();
			}
		} else if (type == smsAllType[0][0]) {
				// Type 0 restores HP and MP of each battle role to their maximum during a battle,
				// then sets the battle to its action timing state.
				if (SceneCanvas.self.game.battle != null) {
					for (byte i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
						if (SceneCanvas.self.game.battle.roles[i].battleRole) {
							SceneCanvas.self.game.battle.roles[i].statusData[3] = 
								SceneCanvas.self.game.battle.roles[i].getShowTotalHPMax();
							SceneCanvas.self.game.battle.roles[i].statusData[5] = 
								SceneCanvas.self.game.battle.roles[i].getShowTotalMPMax();
						}
					}
					Battle.bState = Battle.B_ACTION_TIMING;
				}
		}  else if (type == smsAllType[27][0]) {
			SceneCanvas.self.game.battle.loadAllDieEffectResource();
		} else if (type == smsAllType[18][0]) {
			isBuyLvLimit = true;
		} else if (type == smsAllType[25][0] || type == smsAllType[26][0]) {
		} else if (type == smsAllType[3][0]) {
			// Sets the multiplier to maxDbExp, 3, rather than adding to it; the same holds for
			// dbCimelia below.
			dbExp[2] = maxDbExp;
			bf.append("恭喜！您获得").append(dbExp[2])
					.append("倍战斗经验");
		} else if (type == smsAllType[4][0]) {
			dbCimelia[2] = maxDbCimelia;
			bf.append("恭喜！您获得").append(dbCimelia[2])
					.append("倍战斗掉率");
		} else if (type == smsAllType[5][0]) {
			dbTraining = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[6][0]) {
			dbTraining = true;
			isNoAmerce = true;
			buyGTimes++;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[9][0]) {
			// The message shows the new total, e.g. buyGTimes 1 gives 50%.
			buyGTimes++;
			bf.append("（已将出现“").append(Equip.prefixOfRank[2])
					.append("”装备概率提升了").append(buyGTimes*50).append("%）");
		} else if (type == smsAllType[12][0]) { // 抽奖
			StringBuffer sb = new StringBuffer("");
			// Number of draws is the row's buyCount; getBuyInfotext refuses when the equipment bag
			// lacks that many free slots.
			final int aErnieNum = (byte)buyCountArr[menuIndex];// 抽奖次数
			btsErnieGetType = new byte[aErnieNum];// 奖品类别：道具、银两、装备
			btsErnieGetGrade = new byte[aErnieNum];// 在奖品列表中的序号(从1开始)
			sb.append("恭喜您获得");
			for (short i = 0; i < aErnieNum; i++) {
				// Roll from 1 to 100: 1–69 gives an item, 70–92 money, 93–99 equipment.
				final int aErnieType = 100 - Math.abs(SceneCanvas.ran.nextInt() % 100);
				byte aErnieGrade = 0;
				
				if (aErnieType < 70) {
					btsErnieGetType[i] = SMSFT_ERNIE_GETITEM; // 道具
					// Grade runs 1 to the list length and picks entry grade-1; e.g. length 5 and
					// nextInt()%5 = -3 give grade 2, entry 1.
					aErnieGrade = (byte) (isErnieGetItemList.length - Math
							.abs(SceneCanvas.ran.nextInt()
									% isErnieGetItemList.length));
					btsErnieGetGrade[i] = aErnieGrade;
					short itemNumberIndex = Item
							.getItemNumberIndex(isErnieGetItemList[btsErnieGetGrade[i] - 1]);
					if (itemNumberIndex >= 0) {
						sb.append("道具：").append(Item.itemLib[itemNumberIndex]).append("1个,");
						Item.addItemToBag(isErnieGetItemList[btsErnieGetGrade[i] - 1],
								1);
					}
				} else if (aErnieType < 93) {
					btsErnieGetType[i] = SMSFT_ERNIE_GETMONEY;// 银两

					aErnieGrade = (byte) (isErnieGetMoneyList.length - Math
							.abs(SceneCanvas.ran.nextInt()
									% isErnieGetMoneyList.length));
					btsErnieGetGrade[i] = aErnieGrade;
					sb.append("银两：").append(isErnieGetMoneyList[btsErnieGetGrade[i] - 1]).append(",");					
					GameData.addMoney(isErnieGetMoneyList[btsErnieGetGrade[i]
							- 1]);
				} else if (aErnieType < 100) {
					btsErnieGetType[i] = SMSFT_ERNIE_GETEQUIP;// 装备
					aErnieGrade = (byte) (isErnieGetEquipList.length - Math
							.abs(SceneCanvas.ran.nextInt() //
									% isErnieGetEquipList.length));
					btsErnieGetGrade[i] = aErnieGrade;
					short equipNumberIndex = Equip
							.getEqNumberIndex(isErnieGetEquipList[btsErnieGetGrade[i] - 1]);
					if (equipNumberIndex >= 0) {
						sb.append("装备：").append(Equip.eqNameArr[equipNumberIndex]).append("1件,");
						GameData.addEquipToBag(isErnieGetEquipList[btsErnieGetGrade[i]
								- 1], -1);
					}
				}
			}
			bf.append(sb.toString());
		} else if (type == smsAllType[14][0]) {
			addSellPrice = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[17][0]) {
			buyFlyTimes++;
			if (Config.touchScreen) {
					bf.append("已获得“神葫飞天”，");
					bf.append("触摸飞行图标标志开启/关闭");
			} else {
				bf.append("已获得“神葫飞天”，");
				bf.append("触摸飞行图标标志开启/关闭");
			}
		} else if (type == smsAllType[19][0]) { // 升级
			if (curBuyOkInfotext == null) {
				curBuyOkInfotext = new ColorfulText();
				curBuyOkInfotext.setPosotion(x, y);
				curBuyOkInfotext.setSize(width, height);
			}

			// Each battle role gains buyCount levels, may learn skills for its new level, and gets
			// a new next-level exp from Battle.getNextExp.
			for (byte i = 0; GameData.teamRoles != null
					&& i < GameData.teamRoles.length; i++) {
				if (GameData.teamRoles[i].battleRole) {
					GameData.teamRoles[i].statusData[0] += buyCountArr[menuIndex];
					Skill.autoUpSkill(GameData.teamRoles[i]);// 角色升级时判断能不能学技能
					GameData.addScore(1, buyCountArr[menuIndex], 0);
					GameData.teamRoles[i].statusData[2] = Battle
							.getNextExp(GameData.teamRoles[i].statusData[0]);

					curBuyOkInfotext.addText(GameData.teamRoles[i].name, null,
							0xff);
					Task.roleUpDate3(GameData.teamRoles[i],  (byte)buyCountArr[menuIndex],
							curBuyOkInfotext, 0);

				}
			}
			// A skill learning message collected during the level gain is shown as an alert.
			if (Skill.upInfo != null && !Skill.upInfo.equals("")) {
				SceneCanvas.self.showAlert(Skill.upInfo, true);
			}

			GameData.updateRoleData(GameData.teamRoles);

		} else if (type == smsAllType[20][0]) {
			buy_save = true;
		} else if (type == smsAllType[8][0]) {
			// Type 8 adds buyCount money and shows the amount.
			GameData.money += buyCountArr[menuIndex];
			bf.append("已获得银两 ").append(buyCountArr[menuIndex]);
		} else if (type == smsAllType[11][0]) {
			addSkillLV = true;
			// Each skill at its maximum level (isReachLevelMax and level equal to maxLevel) gains
			// one level and scores one point.
			for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i++) {
				for (byte j = 0; GameData.roleDatas[i] != null
						&& GameData.roleDatas[i].skill != null && j < GameData.roleDatas[i].skill.length; j++) {
					if (GameData.roleDatas[i].skill[j] != null
							&& GameData.roleDatas[i].skill[j].isReachLevelMax()
							&& GameData.roleDatas[i].skill[j].level == GameData.roleDatas[i].skill[j].maxLevel) {
						GameData.roleDatas[i].skill[j].level += 1;
						
						GameData.addScore(4, 1, 0);
					}
				}
			}
			GameData.updateTeamMemberData(GameData.roleDatas);
			dbTraining = true;
			isNoAmerce = true;
			bf.append("（现已开通此功能）");
		} 
		// Gift money set by getBuyInfotext is paid after the type effect.
		if (giveMoney > 0) {
			GameData.addMoney(giveMoney);
		}

		// Except when fromState is 2 or in a special scene, the game is saved to slot 0 and the
		// message says so.
		if(fromState != 2 && !Game.inSpecialScene){	
			bf.append("|已保存到第1个记录，谢谢支持！");
			GameData.save(0);
		}	
		// Purchase data is written after each purchase, whether or not the game was saved.
		savePayData();
		// From this menu the result shows on the success page, with "|" starting a new line.
		if (fromState == 6) {
			if (curBuyOkInfotext == null) {
				curBuyOkInfotext = new ColorfulText();

				curBuyOkInfotext.setPosotion(x, y);
				curBuyOkInfotext.setSize(width, height);
			}
			curBuyOkInfotext.addText(bf.toString(), "|", 0xff);
			curBuyOkInfotext.setTextPageCount();

			state = STATE_BUYOK;
		} else {
			// From elsewhere the panel is dropped and the message is shown, except for type 22 and
			// fromState 2.
			SceneCanvas.self.game.smsPan = null;
			if(type != smsAllType[22][0] && fromState != 2){
				SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
			}
		}
		// Returns the game to the state that opened the purchase.
		SceneCanvas.self.game.gameState = fromState;
	}

	/**
	 * Loads item data and reads the money, item and equipment prize id lists used by the lottery.
	 */
	private void initSmsFtModule(String str) {
		Item.readItemData();

		isErnieGetMoneyList = Tools.getShortArrProperty(str, "ErnieMoneyList");
		isErnieGetItemList = Tools.getShortArrProperty(str,
				"ErnieGetItemList");
		isErnieGetEquipList = Tools.getShortArrProperty(str,
				"ErnieGetEquipList");
	}

	/**
	 * Writes the purchase fields to record storage; loadPayData reads the same fields in the same
	 * order, so any change must be made in both.
	 */
	public static void savePayData() {
		int giftlen = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				// The length of dbExp and dbCimelia sets how many shorts are written, 3 each with
				// the arrays as declared.
				dos.writeInt(payedTotal);
				byte i=0;
				for (i = 0; i < dbExp.length; i++) {
					dos.writeShort(dbExp[i]);
				}

				for (i = 0; i < dbCimelia.length; i++) {
					dos.writeShort(dbCimelia[i]);
				}
				
				dos.writeBoolean(dbTraining);

				dos.writeBoolean(isNoAmerce);
				dos.writeShort(buyMoneyTimes);
				dos.writeShort(buyGTimes);
				dos.writeBoolean(addSkillLV);
				dos.writeBoolean(addSellPrice);

				// Arrays are written as a short count then their entries; a null array is written
				// as count 0.
				int payedEventnum = 0;
				if (payedEvent != null) {
					payedEventnum = payedEvent.length;
				}
				dos.writeShort(payedEventnum);
				if (payedEventnum > 0) {
					for (i = 0; i < payedEventnum; i++) {
						dos.writeShort(payedEvent[i]);
					}

				}
				dos.writeByte(buyFlyTimes);
				dos.writeBoolean(isBuyLvLimit);
				dos.writeByte(add_atk_def);
				// Gift totals from Gift are stored in this record as well.
				if (Gift.totalMoneyArr != null) {
					giftlen = Gift.totalMoneyArr.length;
				}
				dos.writeShort(giftlen);
				if (giftlen > 0) {
					for (i = 0; i < giftlen; i++) {
						dos.writeShort(Gift.totalMoneyArr[i]);
					}
				}
				dos.writeShort(force_use_equip);
				dos.writeBoolean(buy_save);
				dos.writeBoolean(buy_openBox);
				// Any exception is printed and nothing is written.
				byte[] gameData = bos.toByteArray();
				GameData.writeDataToRms(GameData.smssave, gameData);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Restores the purchase fields saved by savePayData, in the same order.
	 */
	public static void loadPayData() {
			byte[] gameData = GameData.readDataFromRms(GameData.smssave);
			
			// Without a record every field keeps its declared default.
			if (gameData != null) {

				ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
				DataInputStream dis = new DataInputStream(bis);
				try {
					payedTotal = dis.readInt();
					byte i = 0;
					for (i = 0; i < dbExp.length; i++) {
						dbExp[i] = dis.readShort();
					}

					for (i = 0; i < dbCimelia.length; i++) {
						dbCimelia[i] = dis.readShort();
					}

					dbTraining = dis.readBoolean();

					isNoAmerce = dis.readBoolean();
					buyMoneyTimes = dis.readShort();
					buyGTimes = dis.readShort();

					addSkillLV = dis.readBoolean();
					addSellPrice = dis.readBoolean();

					// A count of 0 leaves payedEvent as it was; the gift array below works the
					// same way.
					int payedEventnum = dis.readShort();
					if (payedEventnum > 0) {
						payedEvent = new short[payedEventnum];
						for (i = 0; i < payedEventnum; i++) {
							payedEvent[i] = dis.readShort();
						}

					}

					buyFlyTimes = dis.readByte();
					isBuyLvLimit = dis.readBoolean();
					add_atk_def = dis.readByte();
					final int giftlen = dis.readShort();
					// Fields read before an exception keep their new values; the rest keep the old
					// ones.
					if (giftlen > 0) {
						Gift.totalMoneyArr = new short[giftlen];
						for (i = 0; i < giftlen; i++) {
							Gift.totalMoneyArr[i] = dis.readShort();
						}

					}
					force_use_equip = dis.readShort();
					buy_save = dis.readBoolean();
					buy_openBox = dis.readBoolean();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	}

	/**
	 * 是否已购买过该类型
	 * 
	 * @param type
	 *            smsAllType[][0]
	 * @return
	 */
	private boolean isBuyed(byte type) {
		// Types with no case here return false, so their rows never change colour.
		boolean isbuyed = false;
		if (type == smsAllType[3][0]) {
			if (dbExp[2] >= maxDbExp) {
				isbuyed = true;
			}
		} else if (type == smsAllType[4][0]) {
			if (dbCimelia[2] >= maxDbCimelia) {
				isbuyed = true;
			}
		} else if (type == smsAllType[5][0]) {
			if (dbTraining) {
				isbuyed = true;
			}

		} else if (type == smsAllType[6][0]) {
			if (isNoAmerce) {
				isbuyed = true;
			}

		} else if (type == smsAllType[9][0]) {
			if (buyGTimes >= 1) {
				isbuyed = true;
			}

		} else if (type == smsAllType[11][0]) {
			if (addSkillLV) {
				isbuyed = true;
			}
		} else if (type == smsAllType[14][0]) {
			if (addSellPrice) {
				isbuyed = true;
			}
		} else if (type == smsAllType[17][0]) {
			if (buyFlyTimes >= 1) {
				isbuyed = true;
			}
		} else if (type == smsAllType[18][0]) {
			if (isBuyLvLimit) {
				isbuyed = true;
			}
		} else if (type == smsAllType[20][0]) {
			if (buy_save) {
				isbuyed = true;
			}
		}
		return isbuyed;
	}

	/**
	 * 发起计费
	 *
	 * @param chargingType
	 *            smsAllType[][0]
	 * @param chargingNote
	 *            计费提示
	 * @param from
	 *            0:SmsPan 其他:BuyMoney
	 * @param listener
	 *            计费结果回调
	 * @param chargingPointPrice
	 *            价格(元)
	 */
	public static void send(byte chargingType, String chargingNote, int from,
			PayListener listener, int chargingPointPrice) {
		// Starts a purchase; from 0 means listener is a SmsPan, any other value a BuyMoney, and
		// each is cast on that assumption.
		if (listener == null)
			return;
		// In free-code mode the goods are granted at once, with no charge and no chargeResult
		// call.
		if (SmsConfig.useFreeCode) {
			if (from == 0) {
				// 免计费时直接发放奖品
				((SmsPan) listener).sendSuccess();
			} else {
				((BuyMoney) listener).getMoney();
			}
		} else {
			String chargeCode;
			// The charge code is column 1 of the type's row, padded to two digits, e.g. 3 becomes
			// "03" and 13 stays "13".
			if (smsAllType[chargingType][1] < 10) {
				chargeCode = "0" + smsAllType[chargingType][1];
			} else {
				chargeCode = "" + smsAllType[chargingType][1];
			}
			// On touch screens the soft key touch areas are cleared while the PayCenter screen is
			// in use.
			if (Config.touchScreen) {

				MyTools.touchAreaOfRightSoft = null;
				MyTools.touchAreaOfLeftSoft = null;
			}
			// A new PayCenter is created for each charge and dropped again in chargeResult.
			SceneCanvas.self.game.smsservice = new PayCenter(Main.self,
					SceneCanvas.self.width, SceneCanvas.self.height);
			if (Config.model.equals("E2") || Config.model.equals("E398")
					|| Config.model.equals("L7") || Config.model.equals("L6")
					|| Config.model.equals("K1") || Config.model.equals("V8")||Config.model.equals("V600")) {
				SceneCanvas.self.game.smsservice.setSwapSoftButton(true);// E2等手机需要交换软键
			}
			// The caller waits in STATE_WAIT, which hands keys and painting to the PayCenter.
			if (from == 0) {
				((SmsPan) listener).state = STATE_WAIT;
			} else {
				((BuyMoney) listener).state = STATE_WAIT;
			}

			// 金额单位为分
			SceneCanvas.self.game.smsservice.pay(chargingPointPrice * 100,
					chargeCode, chargingNote
							+ ",价格"+chargingPointPrice+"元", listener);
		}
	}

	/**
	 * Result 0 is success; any other value, including the cancel from keyPressed, goes through the
	 * failure path.
	 */
	@Override
	public void chargeResult(int result, String note) {
		if (result == 0) {
			payedTotal+=needMoney;
			sendSuccess();
		} else {
			// Outside this menu a failure drops the panel and its animation; from this menu it
			// only returns to the list.
			if(fromState!=6){
				if (Config.isClearPool){
				SystemPan.clearStaticImg();
				}
				if (SceneCanvas.self.game.smsPan.animation != null) {
					SceneCanvas.self.game.smsPan.animation = null;
					if (Config.isClearPool){
					Pool.clear(0);
					}
				}
				SceneCanvas.self.game.smsPan = null;
			}else{
				state =0;
			}
			SceneCanvas.self.game.gameState = fromState;
			
			// A failed event payment moves the event script on with 16.
			if (type == smsAllType[22][0]) {
				SceneCanvas.self.game.eventManager.nextScript(0, 16);
			}
			// The failure alert is skipped for a user cancel and for type 0.
			if(!note.equals("返回")&& type!=smsAllType[0][0]){
				SceneCanvas.self.showAlert("购买失败", true);
			}
		}

		// The PayCenter is released on both paths.
		SceneCanvas.self.game.smsservice = null;
	}

	/**
	 * Builds the description for type and then either refuses with a message, opens BuyMoney,
	 * starts the charge or opens the info page.
	 */
	public void getBuyInfotext(final byte type) {
		StringBuffer bf = new StringBuffer();
		
		// External text set by the caller replaces the row's note.
		if (external != null && !external.equals("")) {
			bf.append(external);
		} else if (noteArr != null && menuIndex < noteArr.length
				&& !"".equals(noteArr[menuIndex]) ) {
			bf.append(noteArr[menuIndex]);
		}
		// Give-money and price are read from the row only when fromState is 6; otherwise the
		// values already in the fields are used.
		if(fromState == 6 && giveMoneyArr != null)
		{
			giveMoney = giveMoneyArr[menuIndex];
		}
		if(giveMoney > 0)
		{
			bf.append("（附送"+giveMoney+"银两）");
		}

		// Owned features are refused here with a message and no change of state.
		if (type == smsAllType[3][0]) {
			if (dbExp[2] > 1) {
				bf.append("\n当前拥有").append(dbExp[2]).append(
						"倍战斗经验");
			}
			if (dbExp[2] >= maxDbExp) {
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		} else if (type == smsAllType[4][0]) {
			if (dbCimelia[2] > 1) {
				bf.append("\n当前拥有").append(dbCimelia[2]).append(
						"倍战斗掉率");
			}

			if (dbCimelia[2] >= maxDbCimelia) {
				setFailInfo("您当前有最高的" + dbCimelia[2]
						+ "倍战斗掉率，不用再买了！");
				return;
			}
			bf.append("\n本次购买将获得").append(maxDbCimelia).append("倍战斗掉率");
		} else if (type == smsAllType[5][0]) {
			if (dbTraining) {
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		} else if (type == smsAllType[6][0]) {
			if (isNoAmerce) {
				setFailInfo("您已开通此功能，不用再买了！");
				return;
			}
		} else if (type == smsAllType[8][0]) { // 购买银两
			// Type 8 opens the BuyMoney screen instead of a purchase page.
			if (SceneCanvas.self.game.buymoney == null) {
				SceneCanvas.self.game.buymoney = new BuyMoney();
			}
			SceneCanvas.self.game.buymoney.init();
			return;
		} else if (type == smsAllType[9][0]) {
			// At buyGTimes 0 the preview shows 0*50+50 = 50%.
			if (buyGTimes >= 1) {
				setFailInfo("您当前出现“"+Equip.prefixOfRank[2]+"”装备概率提升了"+buyGTimes*50+"%，不能再买了！");
				return;
			} else {
				bf.append("（本次购买可将出现“"
						+ Equip.prefixOfRank[2]
						+ "”装备概率提升"+(buyGTimes*50+50)+"%）");
			}
		} else if (type == smsAllType[11][0]) {
			if (addSkillLV) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type == smsAllType[14][0]) {
			if (addSellPrice) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type == smsAllType[17][0]) {
			if (buyFlyTimes >= 1) {
				setFailInfo("您已拥有“神葫飞天”。");
				return;
			} else {
				if(fromState == 6)
				{
					if(flyAddAtkDef != null)
					{
						bf.append("（");
						for (byte i = 0; i < flyAddAtkDef.length; i++) {
							if(flyAddAtkDef[i] > 0)
							{
								bf.append(MySprite.PR_NAME[i]+"+"+flyAddAtkDef[i]+"，");
							}
						}
					}
					bf.append("触摸飞行图标标识开启、关闭）");
				}
				
			// The fly animation is only loaded on screens taller than 220; it takes 100 pixels and
			// is centred horizontally 100 pixels below the list top.
			if (SystemPan.height > 220) {				
					animation = new Animate();
					animation.readFile("/av/rolefly01.av", "/av/pics", 0);
					animationHeight = 100;
					animation.setAct(0);
					animationY=(short) (y+animationHeight);
					animation.setPosition(SystemPan.width >> 1, animationY);
				}
			}
		} 
		else if (type == smsAllType[18][0]) {
			if (isBuyLvLimit) {
				setFailInfo("您已开通此功能。");
				return;
			}
		}
		else if (type == smsAllType[20][0]) {
			if (buy_save) {
				setFailInfo("您已开通此功能。");
				return;
			}
		}
		else if (type == smsAllType[12][0]) { // 装备包裹空位不足
			
			// Example: 40 slots with 38 used and a count of 5 gives 43 > 40, so the message
			// reports 2 slots left and asks to free 5.
			if (GameData.getEquipSum() + buyCountArr[menuIndex] > GameData.equipBoxSum) {
				StringBuffer notebf = new StringBuffer();
				notebf.append("包裹中装备格子");
				if(GameData.equipBoxSum - GameData.getEquipSum() > 0){
					notebf.append("剩").append(GameData.equipBoxSum - GameData.getEquipSum()).append("格");
				}else{
					notebf.append("已满");
				}
				notebf.append("，请清理出").append(buyCountArr[menuIndex]).append("格子再来吧");
				setFailInfo(notebf.toString());
				return;
			}
		}

		if(fromState == 6 && buyPriceArr != null)
		{
			buyType = (byte) buyPriceArr[menuIndex][0];
			needMoney = buyPriceArr[menuIndex][1];
		}
		int infoH = height;
		boolean isEnterBuyInfoState = true;
		// SMS purchases skip the info page: type 22 shows the splash and other types charge at
		// once; only type 17 goes on to the info page, with its text shortened by the animation
		// height.
		if (buyType == buyBySms) {
			if (type!=smsAllType[17][0]) {
				if (type == smsAllType[22][0]) {
					state = STATE_SHOW;
					showInfo = bf.toString();
					newShowTime = System.currentTimeMillis();
					return;
				} else {
					send(type, bf.toString(), 0, this, needMoney);
					return;
				}
			}else{
				isEnterBuyInfoState = true;
				if (type == smsAllType[17][0] && animation!= null) {
					infoH = infoH-animationHeight;
				}
			}

		} 
		// The info page lists the description and, for money purchases, the price; confirm on its
		// last page buys.
		if (isEnterBuyInfoState) {
				curBuyInfotext = new ColorfulText();
			
				curBuyInfotext.setPosotion(x, y);
				curBuyInfotext.setSize(width, infoH);
				// set info
				curBuyInfotext.addText(bf.toString(), "\n", 0xff);
				if (buyType == buyByMoney) {
					curBuyInfotext.addText("需花费银两：" + needMoney, null, 0);
				}
				curBuyInfotext.setTextPageCount();
				state = STATE_BUYINFO;
		} 
	}

	/**
	 * Part of PayListener; nothing is done with the text here.
	 */
	@Override
	public void saveBuyInfo(String string) {}

}
