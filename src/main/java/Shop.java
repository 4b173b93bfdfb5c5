/*
 * Builds and runs a shop screen in one of four modes: buying items, selling items, buying
 * equipment or selling equipment. tradeType and shopNum must be set before init(), which loads the
 * images and fills the shared static list tradePans through initTradePan. For buying, initTradePan
 * reads the stock from /data/shop.txt into static tables, loaded once; for selling, it reads the
 * bag. keyPressed passes keys to logicOfTrade, which switches tradeState between choosing goods
 * and picking a quantity, and then calls buy or sell on confirm. paint redraws everything each
 * frame through drawGoods, rebuilding the cached description infoText whenever another method has
 * set it to null; close releases the statics and restores fromState as the game state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shop {

	String title;
	/**
	 * Shop id compared with the first value of each shop row's header; a value of 0 or below never
	 * matches, so the buy list stays empty.
	 */
	byte shopNum;
	private Image septa, septa2;
	private ColorfulText infoText;
	/**
	 * Static, so it is reused across openings: initTradePan clears it instead of creating a new
	 * one, and close sets it to null.
	 */
	static ScrollPan tradePans;

	static final byte TRADE_BUYITEM = 1;
	static final byte TRADE_SELLITEM = 2;
	static final byte TRADE_BUYEQUIP = 3;
	static final byte TRADE_SELLEQUIP = 4;
	/**
	 * Holds one of the TRADE_ constants and decides which source fills the list, which price
	 * method applies and which prompts are shown.
	 */
	byte tradeType;
	/**
	 * Game state restored by close; the value 0 also makes close return to the scene and continue
	 * the event script.
	 */
	byte fromState;
	/**
	 * In CHOOSING, arrow keys move the selection; in NUM, a quantity dialog is shown and
	 * left/right change tradeCount.
	 */
	byte tradeState;
	static final byte TRADESTATE_CHOOSING = 0;
	static final byte TRADESTATE_NUM = 1;

	/**
	 * Quantity for the pending trade; it is reset to 1 after every completed trade or cancel, but
	 * kept when a purchase is refused.
	 */
	short tradeCount = 1;
	
	/**
	 * Read only by drawGoods; while true, the hint text is left empty.
	 */
	private boolean isFirstEnter;

	private long startTime;
	
	

	public void init() {
		// The image loads are guarded by img_money alone because all six are loaded together.
		MyTools.loadNumberImg(9);
		if (img_money == null) {
			img_money = Pool.getImageFromPool("/sys/240menust38.png", 0);
			img_number = Pool.getImageFromPool("/sys/240menust46.png", 0);
			img_price = Pool.getImageFromPool("/sys/240menust47.png", 0);
			img_leftRightArrow = Pool.getImageFromPool("/sys/240menuar01.png", 0);
			img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);
			img_own = Pool.getImageFromPool("/sys/240menust20.png", 0);
		}
		initTradePan();
		// Same reset that logicOfTrade performs whenever the hint text changes.
		SystemPan.scrollNoteText = null;

	}

	/**
	 * Layout per shop row: [i][0] is a header whose first value is the shop number, [i][1] lists
	 * the ids of the goods sold; static, filled by readShopData and set to null by close.
	 */
	private static short allItemShopData[][][];
	private static short allEquipShopData[][][];

	/**
	 * Linear scan for the row whose header starts with shopNum; returns -1 for a sell mode, a
	 * missing table, shopNum <= 0 or no match. Example: headers 3, 5, 7 and shopNum 5 give index
	 * 1.
	 */
	private short getShopNumberIndex(int shopNum) {
		short index = -1;
		if (tradeType == TRADE_BUYITEM) {
			for (int i = 0; (shopNum > 0) && (allItemShopData != null)
					&& (i < allItemShopData.length); i++) {
				if (allItemShopData[i][0][0] == shopNum) {
					index = (short) i;
					break;
				}
			}
		} else if (tradeType == TRADE_BUYEQUIP) {
			for (int i = 0; (shopNum > 0) && (allEquipShopData != null)
					&& (i < allEquipShopData.length); i++) {
				if (allEquipShopData[i][0][0] == shopNum) {
					index = (short) i;
					break;
				}
			}
		}
		return index;
	}

	private void readShopData() {
		// Skips reading only when both tables exist, so if the file lacks one section the file is
		// read again on every call.
		if (allItemShopData != null && allEquipShopData != null) {
			return;
		}

		String content = Tools.readUTFFile("/data/shop.txt");

		// Takes the lines between "item:" and "end" split on tabs: column 0 becomes the header and
		// column 1 the comma-separated goods ids.
		String[][] itemData = Tools.getStrLineArrEx2(content, "item:", "end",
				null, "\t");
		if (itemData != null) {
			allItemShopData = new short[itemData.length][2][];
			for (int i = 0; i < itemData.length; i++) {
				allItemShopData[i] = new short[2][];
				allItemShopData[i][0] = Tools.splitStrToShortArr(itemData[i][0], ",");
				allItemShopData[i][1] = Tools.splitStrToShortArr(itemData[i][1], ",");
			}
		}

		// Same format for the equipment section between "equip:" and "end".
		String[][] equipData = Tools.getStrLineArrEx2(content, "equip:", "end",
				null, "\t");
		if (equipData != null) {
			allEquipShopData = new short[equipData.length][2][];
			for (int i = 0; i < equipData.length; i++) {
				allEquipShopData[i] = new short[2][];
				allEquipShopData[i][0] = Tools.splitStrToShortArr(equipData[i][0], ",");
				allEquipShopData[i][1] = Tools.splitStrToShortArr(equipData[i][1], ",");
			}
		}
	}

	/**
	 * Empties or creates the shared list, sets its display type (1 only when selling items), fills
	 * it from the bag or the shop table according to tradeType, and clamps the selection. Any
	 * exception is printed and swallowed, which can leave a partly filled list.
	 */
	private void initTradePan() {
		try {
			if (tradePans == null) {
				tradePans = new ScrollPan();
			} else {
				tradePans.clearItem();
			}
			if (tradeType == TRADE_BUYITEM || 
					tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
				tradePans.type = 0;
			} else if (tradeType == TRADE_SELLITEM) {
				tradePans.type = 1;
			}
			if (tradeType == TRADE_SELLEQUIP) {
				// Walks every per-position row of the equipment bag and lists each piece; a null
				// row is skipped.
				for (int i = 0; (GameData.realEquipInBag != null) &&
					(i < GameData.realEquipInBag.length); i++) {
					for (int j = 0; (GameData.realEquipInBag[i] != null)
							&& (j < GameData.realEquipInBag[i].length); j++) {
						tradePans.addEquip(GameData.realEquipInBag[i][j]);
					}
				}
			} else if (tradeType == TRADE_BUYEQUIP) {
				// Equipment data is loaded before the Equip objects are built from shop ids.
				Equip.readEquipData();
				readShopData();
				short shopNumIndex = getShopNumberIndex(shopNum);
				if (shopNumIndex >= 0) {
					short goodsIds[] = allEquipShopData[shopNumIndex][1];
					if (goodsIds != null) {
						Equip equip;
						for (short i = 0; i < goodsIds.length; i++) {
							equip = new Equip(goodsIds[i], 0);
							tradePans.addEquip(equip);
						}
					}
				}
				
			} else if (tradeType == TRADE_BUYITEM) {
				Item.readItemData();
				readShopData();
				short shopNumIndex = getShopNumberIndex(shopNum);
				if (shopNumIndex >= 0) {
					short goodsIds[] = allItemShopData[shopNumIndex][1];
					if (goodsIds != null) {
						Item item;
						for (short i = 0; i < goodsIds.length; i++) {
							item = new Item(goodsIds[i]);
							// Skill books the team cannot use to gain a level are filtered out by
							// canShowBook.
							if (canShowBook(item)) {
								tradePans.addGoods(item);
							}
						}
					}
				}
			} else if (tradeType == TRADE_SELLITEM) {
				for (int i = 0; (GameData.itemsInBag != null)
						&& (i < GameData.itemsInBag.length); i++) {
					// A bag item is listed only if the item table knows it and its sell price is
					// positive, so items that cannot be sold never appear.
					short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
					if (itemNumberIndex >= 0) {
						int price = GameData.itemsInBag[i].getPrice_Sell();
						if (price > 0) {
							tradePans.addGoods(GameData.itemsInBag[i]);
						}
					}
				}
			}
			// Keeps the selection in range after the list shrinks: with 4 entries and
			// selectedIndex 4 it becomes 3. An empty list leaves the index untouched.
			if (tradePans.getSize() > 0) {
				if (tradePans.selectedIndex < 0) {
					tradePans.selectedIndex = 0;
				} else if (tradePans.selectedIndex >= tradePans.getSize()) {
					tradePans.selectedIndex = (short) (tradePans.getSize() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void paint(Graphics g) {
		// While the buy-money overlay is active it takes over the drawing completely.
		if (SceneCanvas.self.game.isbuyMoney) {
			if (SceneCanvas.self.game.buymoney != null) {
				SceneCanvas.self.game.buymoney.paint(g);
			}
		} else {
			SystemPan.waveLength_shock = 0;
			// Pulse for the quantity arrows: 3 on frames where threadStep is a multiple of
			// hz1_shock, otherwise 0. With hz1_shock 4, step 8 gives 3 and step 9 gives 0.
			if (SceneCanvas.self.threadStep % SystemPan.hz1_shock == 0) {
				SystemPan.waveLength_shock = 3;
			}
			drawGoods(g);
		}

	}

	/**
	 * Vertical gap used between stacked rows throughout the layout.
	 */
	private static final byte spaceY = 8;

	/**
	 * Lays out the screen with fixed pixel offsets: the goods list on the left half, the
	 * description on the right, the money row below, and the quantity dialog on top when
	 * tradeState is NUM. The whole body is wrapped so that a drawing exception only prints its
	 * stack trace.
	 */
	private void drawGoods(Graphics g) {
		try {
			if (shopTitle == null) {
				shopTitle = Pool.getImageFromPool("/sys/240menup111.png", 0);
			}
			SystemPan.drawSysBgImg(g, shopTitle);

			int base_x = 13;
			// A 360x360 screen gets different margins and a fixed six-character column width.
			if (SystemPan.width == 360 && SystemPan.height == 360) {
				base_x = 40;
			}
			int infoTop = 38 - spaceY;
			int panX = base_x;
			if (SystemPan.width == 360 && SystemPan.height == 360) {
				panX = 25;
			}
			int panY = 38 + 5;
			int innerW = SystemPan.width - panX * 2;
			int h_note = 60;
			int tradeAreaH = SystemPan.height - 70 - 43 - h_note - 16
					- img_money.getHeight();
			int panH = 120;
			// The description height is the list height minus one text row, so the two areas end
			// level.
			h_note = panH - MyTools.FONT_ROW_SPACE;
			// List width is half the screen minus both margins: a width of 240 with base_x 13
			// gives 94.
			int panW = SystemPan.width / 2 - base_x * 2;
			if (tradePans != null) {
				if (SystemPan.width == 360 && SystemPan.height == 360) {
					tradePans.setRowH_ColumnW(Tools.FONT_W * 6,
							Tools.FONT_ROW_SPACE + 2);
				} else {
					tradePans.setRowH_ColumnW(panW, Tools.FONT_ROW_SPACE + 2);
				}
				tradePans.setPanArea(panX, panY, panW, panH);
				tradePans.paint(g);
			}

			// Horizontal gap between an icon and its number. With width 240, base_x 13 and an icon
			// 40 wide: (120 - 13 - 40) / 2 - 13 = 20.
			final short num_l = (short) ((SystemPan.width / 2 - base_x - img_money
					.getWidth()) / 2 - base_x);
			int x_count = base_x + 10;
			int y_money = spaceY + 163;
			// The shift binds after the addition, so this is (240 + 13) / 2 = 126, just right of
			// the centre.
			int x_money = SystemPan.width + base_x >> 1;
			g.drawImage(img_money, x_money, y_money, 20);
			// Centres the digits on the money icon, whose top is at 171, the value of y_money.
			Tools.drawNumberImage(g, GameData.money, x_money
					+ img_money.getWidth() + num_l, (img_money.getHeight() - MyTools.num9H)
					/ 2 + 171, MyTools.num9, MyTools.num9W, MyTools.num9H, 20);
			final short bsepta_y = (short) (img_money.getHeight()
					+ y_money + 8);
			if (septa == null) {
				septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
			}
			if (img_info == null) {
				img_info = Pool.getImageFromPool("/sys/240menust08.png", 0);
			}
			final short septaX = (short) ((SystemPan.width + base_x + septa
					.getWidth()) / 2);
			int infoY = img_info.getHeight() + bsepta_y + spaceY;
			int noteW = SystemPan.width - base_x * 2;
			int x_note = SystemPan.width / 2 + base_x;
			int y_note = MyTools.FONT_ROW_SPACE + 43;
			int w_note = panW;
			// Built once and then cached; logicOfTrade and buy set it to null so that the next
			// paint rebuilds it for the current selection.
			if (infoText == null) {
				infoText = new ColorfulText();
				infoText.setPosotion(x_note, y_note);
				infoText.setSize(w_note, h_note);
				// Items take their text from the item-note table, while equipment writes its own
				// lines through getEqInfo.
				if (tradeType == TRADE_BUYITEM && tradePans.getSelectedGoods() != null) {
					short itemNumberIndex = Item.getItemNumberIndex(tradePans.getSelectedGoods().number);
					if (itemNumberIndex >= 0) {
						infoText.addText(Item.itemNote[itemNumberIndex], null, 0);
					}
				} else if (tradeType == TRADE_SELLITEM && tradePans.getSelectedGoods() != null) {
					short itemNumberIndex = Item.getItemNumberIndex(tradePans.getSelectedGoods().number);
					if (itemNumberIndex >= 0) {
						infoText.addText(Item.itemNote[itemNumberIndex], null, 0);
					}
				} else if (tradeType == TRADE_BUYEQUIP && tradePans.getSelectedItemEquip() != null) {
					tradePans.getSelectedItemEquip().getEqInfo(infoText, 0);
				} else if (tradeType == TRADE_SELLEQUIP && tradePans.getSelectedItemEquip() != null) {
					tradePans.getSelectedItemEquip().getEqInfo(infoText, 0);
				}
				infoText.setTextPageCount();
			}
			infoText.drawScrollText(g, 0, 2);

			if (tradePans != null) {
				// The owned count is shown only in buy modes, in the money row at the left.
				if (tradeType == TRADE_BUYITEM) {
					if (tradePans.getSelectedGoods() != null) {
						short count = Item.getItemCount(tradePans.getSelectedGoods().number);
						g.drawImage(img_own, x_count, y_money, 20);
						Tools.drawNumberImage(g, count, x_count + img_money.getWidth() + num_l, (img_money
								.getHeight() - MyTools.num9H)/ 2 + 171, MyTools.num9, MyTools.num9W, MyTools.num9H, 20 );
					}
				} else if (tradeType == TRADE_BUYEQUIP) {
					if (tradePans.getSelectedItemEquip() != null) {
						short count = (short) GameData.getEquipCount(tradePans.getSelectedItemEquip().number);
						g.drawImage(img_own, x_count, y_money, 20);
						Tools.drawNumberImage( g, count, x_count + img_money.getWidth() + num_l, (img_money.getHeight() - MyTools.num9H)
										/ 2 + 171, MyTools.num9, MyTools.num9W, MyTools.num9H, 20);
					}
				}
			}

			if (tradeState == TRADESTATE_NUM) {
				// Entering NUM requires a non-empty list, so a selection exists here; its table
				// index supplies the name in the dialog title.
				short itemNumberIndex = 0;
				if (tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
					itemNumberIndex = Equip.getEqNumberIndex(tradePans.getSelectedItemEquip().number);
				} else if (tradeType == TRADE_BUYITEM|| tradeType == TRADE_SELLITEM) {
					itemNumberIndex = Item.getItemNumberIndex(tradePans.getSelectedGoods().number);
				}
				if (septa2 == null) {
					septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
				}
				final int frame_w = septa2.getWidth()+ 30;
				final int frame_h = 150;
				// Centres the dialog frame; the shift by one halves the leftover space.
				final int frame_x = (SystemPan.width - frame_w) >> 1;
				final int frame_y = (SystemPan.height - frame_h) >> 1;
				SystemPan.drawSpecialBg(g, frame_x, frame_y, frame_w, frame_h, 1);

				String info = "购买";
				if (tradeType == TRADE_SELLITEM || tradeType == TRADE_SELLEQUIP) {
					info = "出售";
				}
				String name;
				if (tradeType == TRADE_BUYEQUIP || tradeType == TRADE_SELLEQUIP) {
					name = Equip.eqNameArr[itemNumberIndex];
				} else {
					name = Item.itemLib[itemNumberIndex];
				}
				Tools.drawFontWithShadow(g, name, (SystemPan.width >> 1), frame_y + spaceY, 0, 0xffffff,
						Graphics.HCENTER | Graphics.TOP);

				short numY = (short) (frame_y + 16 + Tools.FONT_ROW_SPACE + img_leftRightArrow.getHeight()/2);
				short numX = (short) ((frame_w + base_x + img_number.getWidth()) / 2  + frame_x);
				// Pixel width of the quantity digits, used to place the arrows just outside them.
				// For a count of 12 with 8-pixel digits it is 16, so the left arrow sits at numX -
				// 8 - 10 - shock.
				short numL = (short) (Tools.getNumberLength(tradeCount) * MyTools.num9W);
				g.drawImage(img_number, frame_x + base_x,numY, 6);
				Tools.drawNumberImage(g, tradeCount, numX, numY,MyTools.num9,MyTools.num9W,MyTools.num9H, 3);
				// Each call draws a half-width frame of the arrow image: frame 0 to the left of
				// the number and frame 1 to the right. shock pushes both outward on pulse frames.
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow
						.getWidth() / 2, img_leftRightArrow.getHeight(), 0,
						numX - numL / 2 - 10 - SceneCanvas.self.shock, numY, 10);
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow
						.getWidth() / 2, img_leftRightArrow.getHeight(), 1,
						numX + numL / 2 + 10 + SceneCanvas.self.shock, numY, 6);
				
				// Total equals unit price times tradeCount: bought items use the table price by
				// number, and the other modes ask the selected object. A price of 25 with a count
				// of 3 gives 75.
				int value_price = 0;
				if (tradeType == TRADE_SELLEQUIP&& tradePans.getSelectedItemEquip() != null) {
					value_price = tradePans.getSelectedItemEquip().price_Sell()* tradeCount;
				} else if (tradeType == TRADE_BUYEQUIP&& tradePans.getSelectedItemEquip() != null) {
					value_price = tradePans.getSelectedItemEquip().price_Buy()* tradeCount;
				} else if (tradeType == TRADE_BUYITEM&& tradePans.getSelectedGoods() != null) {
					value_price = Item.getPrice_Buy(tradePans.getSelectedGoods().number)
							* tradeCount;
				} else if (tradeType == TRADE_SELLITEM&& tradePans.getSelectedGoods() != null) {
					value_price = tradePans.getSelectedGoods().getPrice_Sell()
							* tradeCount;
				}
				
				// Rows are stacked centre to centre: half of each neighbour's height plus spaceY.
				final int priceY =  img_leftRightArrow.getHeight()/2 + numY + spaceY + img_price.getHeight()/2;
				g.drawImage(img_price,frame_x + base_x,priceY, 6);
				Tools.drawNumberImage(g, value_price, numX, priceY,MyTools.num9,MyTools.num9W,MyTools.num9H, 3);
				
				final int moneyY =  img_price.getHeight()/2 + priceY + spaceY + img_money.getHeight()/2;
				g.drawImage(img_money, frame_x + base_x, moneyY, 6);
				Tools.drawNumberImage(g, GameData.money, numX, moneyY,MyTools.num9,MyTools.num9W,MyTools.num9H, 3);

				short septa2_y2 = (short) (frame_y + frame_h - spaceY
						- Tools.FONT_ROW_SPACE - 2);
				g.drawImage(septa2, SystemPan.width>>1, septa2_y2,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xffffff);
				g.drawString("确认" + info + "？", frame_w / 2 + frame_x, frame_y
						+ frame_h - 2,
						Graphics.HCENTER | Graphics.BOTTOM);
				// While the dialog is open, the OK/return marks sit in its bottom corners instead
				// of the screen corners.
				MyTools.drawOkReturn(g, (byte)0x3, MyTools.off_side+
						frame_x, frame_y + frame_h - MyTools.off_side, frame_x+ frame_w - MyTools.off_side);
			} else {
				MyTools.drawOkReturn(g, (byte)0x3, MyTools.off_side, SystemPan.height-MyTools.off_side, SystemPan.width-MyTools.off_side);
			}
			
			// Hint line: the action for the current state, then the confirm and back keys, worded
			// for touch screens or the listed models.
			StringBuffer noteStrBuf = new StringBuffer();
			if (!isFirstEnter) {
				if (tradeState == TRADESTATE_CHOOSING) {
					noteStrBuf.append("上下左右方向键选物品");
				} else if (tradeState == TRADESTATE_NUM) {
					noteStrBuf.append("左右方向键选数量");
				}
				if (Config.touchScreen) {
					noteStrBuf.append("，触摸“O键”确认");
				} else if (Config.model.equals("E2") ||
						Config.model.equals("E398") || Config.model.equals("L7") ||
						Config.model.equals("L6")|| Config.model.equals("K1") ||
						Config.model.equals("V8") || Config.model.equals("V600")) {
					noteStrBuf.append("，触摸X键确认，左软键返回");
				} else {
					noteStrBuf.append("，触摸O键确认，X键返回");
				}
			}
			SystemPan.drawScrollNote(g, noteStrBuf.toString(), 0, 0, 0, 0, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void close() {
		// Drops this shop and the shared tables so that the next opening reloads them; num9 is
		// reloaded by init through loadNumberImg.
		SceneCanvas.self.game.shop = null;
		allItemShopData = null;
		allEquipShopData = null;
		tradePans = null;
		MyTools.num9 = null;
		// Only when the shop was opened from state 0 are NPC walking restarted, the scene restored
		// and the script advanced, before the game state is set.
		if (fromState == 0) {
			SceneCanvas.self.game.startAllNpcAutoWalk();
			SceneCanvas.self.game.returnScene();
			SceneCanvas.self.game.eventManager.nextScript(0, 19);
		}
		SceneCanvas.self.game.gameState = fromState;

		// Optionally frees the image pool and the file-name caches as well.
		if (Config.isClearPool) {
			SystemPan.clearStaticImg();
			Pool.clear(0);
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
		}
	}

	private Image img_info;
	private Image img_money, img_number, img_price, img_own;
	private Image img_leftRightArrow, img_arrowUpDown;
	private Image shopTitle;

	public void keyPressed(int gameAction) {
		try {
			if (SceneCanvas.self.game.isbuyMoney) {
				if (SceneCanvas.self.game.buymoney != null) {
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
			} else {
				logicOfTrade(gameAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void logicOfTrade(int gameAction) {
		// Runs on every key press before the key is examined.
		MyTools.updataOffSet();
		if (tradeState == TRADESTATE_CHOOSING) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Confirming on an empty list does nothing, so the quantity dialog never opens
				// without a selection.
				if (tradePans.getSize() > 0) {
					SystemPan.scrollNoteText = null;
					tradeState = TRADESTATE_NUM;
				}
			} else if (gameAction == Key.RIGHT_SOFT) {
				close();
			} else {
				// Any other key moves the selection; infoText is dropped so that the description
				// follows it.
				tradePans.itemAction(gameAction, true);
				infoText = null;
			}
		} else if (tradeState == TRADESTATE_NUM) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Checks are made in order: money, then full item slots (regardless of count),
				// then free equipment slots against the count. Each refusal returns with the
				// dialog and count unchanged.
				if (tradeType == TRADE_BUYITEM|| tradeType == TRADE_BUYEQUIP) {
					if (!isHaveEnoughMoney(tradeCount)) {
						final String note = "银两不够，是否便捷购买银两？";
						SceneCanvas.self.showMeg(note, (byte) 1, 2);
						return;
					} else if (tradeType == TRADE_BUYITEM && Item.getItemSum() >= GameData.itemBoxSum) {
						final String note = "包裹中道具格子已满，无法购买，请及时清理";
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
						return;
					} else if (tradeType == TRADE_BUYEQUIP) {
						int equipSum = GameData.getEquipSum();
						// Example: 20 slots, 18 used and a count of 3 gives 21 > 20, so the
						// message reports 2 slots left.
						if (equipSum + tradeCount > GameData.equipBoxSum) {
							StringBuffer notebf = new StringBuffer();
							notebf.append("包裹中装备格子");
							if (GameData.equipBoxSum - equipSum > 0) {
								notebf.append("剩").append(
										GameData.equipBoxSum - equipSum).append("格");
							} else {
								notebf.append("已满");
							}
							notebf.append("，无法购买").append(tradeCount)
									.append("件装备，请及时清理");
							SceneCanvas.self.showMeg(notebf.toString(),
									(byte) 0, 0);
							return;
						}
					}
					buy();
				} else if (tradeType == TRADE_SELLITEM|| tradeType == TRADE_SELLEQUIP) {
					sell();
				}
				// After a trade the dialog closes, and the description is rebuilt for what is now
				// selected.
				tradeState = TRADESTATE_CHOOSING;
				infoText = null;
				SystemPan.scrollNoteText = null;
			} else if (gameAction == Key.RIGHT_SOFT) {
				tradeState = TRADESTATE_CHOOSING;
				tradeCount = 1;
				SystemPan.scrollNoteText = null;

			} else if (gameAction == Canvas.LEFT) {
				if (tradeCount > 1) {
					tradeCount--;
				}
			} else if (gameAction == Canvas.RIGHT) {
				if (tradeType == TRADE_BUYITEM|| tradeType == TRADE_BUYEQUIP) {
					// Raises the count only if one more is still affordable: with 100 money and a
					// price of 30, moving from 3 (90) to 4 (120) is refused and the prompt is
					// shown.
					if (!isHaveEnoughMoney(tradeCount + 1)) {
						final String note = "银两不够，是否便捷购买银两？";
						SceneCanvas.self.showMeg(note, (byte) 1, 2);
					} else {
						tradeCount++;
					}
				} else if (tradeType == TRADE_SELLEQUIP) {
					// equipment is sold one piece at a time
					if (tradeCount < 1) {
						tradeCount++;
					}
				} else if (tradeType == TRADE_SELLITEM) {
					// Item sales are capped at the size of the selected stack.
					if (tradeCount < tradePans.getSelectedGoods().amount) {
						tradeCount++;
					}
				}
			}
		}
	}

	/**
	 * Compares total cost with current money, so an exact match counts as enough; in sell modes
	 * the cost stays 0 and the result is true.
	 */
	private boolean isHaveEnoughMoney(int buyCount) {
		boolean result = true;
		int use = 0;
		if (tradeType == TRADE_BUYEQUIP) {
			use = tradePans.getSelectedItemEquip().price_Buy() * buyCount;
		} else if (tradeType == TRADE_BUYITEM) {
			use = Item.getPrice_Buy(tradePans.getSelectedGoods().number)
					* buyCount;
		}
		if (use > GameData.money) {
			result = false;
		}
		return result;
	}

	/**
	 * Adds the goods, subtracts the cost and resets the count. Items go in as one counted add;
	 * equipment goes in one piece per add. The shop list itself is not rebuilt.
	 */
	public void buy() {
		int use = 0;
		if (tradeType == TRADE_BUYITEM) {
			use = Item.getPrice_Buy(tradePans.getSelectedGoods().number)
					* tradeCount;
			Item.addItemToBag(tradePans.getSelectedGoods().number, tradeCount);
		} else if (tradeType == TRADE_BUYEQUIP) {
			use = tradePans.getSelectedItemEquip().price_Buy()
					* tradeCount;
			for (int i = 0; i < tradeCount; i++) {
				GameData.addEquipToBag(tradePans.getSelectedItemEquip().number, 0);
			}
		}
		GameData.money -= use;
		tradeCount = 1;
		infoText = null;
		SceneCanvas.self.showAlert("购买成功", true);
	}

	/**
	 * Removes the sold goods from the bag, adds the money and rebuilds the list, because the bag
	 * has changed.
	 */
	public void sell() {
		int sellMoney = 0;
		if (tradeType == TRADE_SELLEQUIP) {
			sellMoney = tradePans.getSelectedItemEquip().price_Sell()* tradeCount;
			short equipNumberIndex = Equip.getEqNumberIndex(tradePans
					.getSelectedItemEquip().number);
			if (equipNumberIndex >= 0) {
				// Equipment is kept in bag rows indexed by its position value minus one, and only
				// the selected piece is taken out of that row.
				GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = GameData
						.removeOneFromEquipArr(
								GameData.realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1],
								tradePans.getSelectedItemEquip());
			}
		} else if (tradeType == TRADE_SELLITEM) {
			sellMoney = tradePans.getSelectedGoods().getPrice_Sell() * tradeCount;
			Item.removeItem(tradePans.getSelectedGoods().number, tradeCount);
		}
		GameData.addMoney(sellMoney);
		tradeCount = 1;
		SceneCanvas.self.showAlert("已卖出", true);
		initTradePan();
	}
	
	// Hides a skill book when its team member already has the skill at the book's level or higher
	public boolean canShowBook(Item item){
		boolean result=true;
		int index=Item.getItemNumberIndex(item.number);
		// Only type 3 items are checked; their useType row holds the role id at [1], the skill id
		// at [2] and the book level at [3]. A level 3 book is hidden when the matching member's
		// skill is already at level 3, and is shown when it is at level 2.
		if(Item.itemType[index]==3){
			int roleID=Item.useType[index][1];
			for (int i = 0; i < GameData.teamRoles.length; i++) {
				if(roleID==GameData.teamRoles[i].id){
					int skillID=Item.useType[index][2];
					int id=GameData.haveSkill(GameData.teamRoles[i].skill,skillID);
					int level=Item.useType[index][3];
					if(GameData.teamRoles[i].skill[id].level>=level){
						return false;
					}
				}
			}
		}
		return result;
	}
	
}
