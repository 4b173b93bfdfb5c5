/*
 * Runs the game on its own thread. Each tick, holding the canvas lock, it clears an off-screen
 * picture to black and hands it to the menu, the game or the refusal notice by state, then draws
 * the alert and the message box over it. paint then copies the picture to the screen, through VKey
 * on touch screens. The key and pointer callbacks lock the same object, so input never lands in
 * the middle of a tick. start must run once the screen size is known, since it reads that size and
 * then starts the loop.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas and its loop: each tick runs and draws the title menu (state 0), the game
 * (state 5) or the copy-protection refusal notice (state 6) into an off-screen picture, with the
 * short alert and the modal message box over it. Keys become game actions through Key.getGameKey.
 */
public class SceneCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor, so it refers to the last canvas built.
	 */
	static SceneCanvas self;
	static Random ran = new Random();
	/** 0 标题菜单，5 游戏中，6 正版验证未通过 */
	static byte state;

	Game game;
	Menu menu;
	short width, height;
	/**
	 * Counts ticks; shock and frame skipping are both derived from it.
	 */
	int threadStep;
	/** 跳帧除数：threadStep % time == 0 的帧才刷新到屏幕 */
	int time = 1;
	/** 在 0 和 2 之间来回变化，用于箭头等的抖动 */
	int shock;
	/** 消息框打开中，其它按键输入都交给消息框 */
	boolean showMeg;
	/** 按住的键（游戏键值），松开时移除 */
	short[] pressedKey;
	boolean running = true;

	/**
	 * Target length of one tick in milliseconds.
	 */
	private static final int TICK = 70;
	private Image buffer;

	private String alertText;
	private long alertEndTime;

	private ColorfulText megText;
	private byte megType;
	private int megId;

	public SceneCanvas() {
		self = this;
	}

	/** 全屏后调用：取屏幕大小并启动游戏线程 */
	void start() {
		width = (short) getWidth();
		height = (short) getHeight();
		Config.touchScreen = hasPointerEvents();
		Config.screenSize = new short[] { width, height };
		SystemPan.width = width;// 面板按屏幕大小布局
		SystemPan.height = height;
		new Thread(this).start();
	}

	public void run() {
		SmsConfig.readConfig();
		Key.readKeyConfig();
		if (Config.touchScreen) {
			VKey.init();
		}
		menu = new Menu();
		state = 0;
		menu.start();
		while (running) {
			long begin = System.currentTimeMillis();
			threadStep++;
			// Flips every two ticks: steps 2 and 3 give 2, steps 4 and 5 give 0.
			shock = (threadStep / 2) % 2 == 0 ? 0 : 2;
			// A tick that throws is printed, and the loop goes on with the next tick.
			try {
				synchronized (this) {// 按键和触摸与游戏逻辑轮流进行
					tick();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The logic runs every tick, but with time 2 only every other tick reaches the screen.
			if (threadStep % time == 0) {
				repaint();
				serviceRepaints();
			}
			// A tick that took 50 ms sleeps 20; one that took 68 ms or more still sleeps 5, so
			// that frame runs longer than TICK.
			long rest = TICK - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				// Interrupting the thread ends the loop.
				return;
			}
		}
	}

	private void tick() {
		// The picture is rebuilt when sizeChanged has changed width or height.
		if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
			buffer = Image.createImage(width, height);
		}
		Graphics g = buffer.getGraphics();
		if (Tools.myFont != null) {
			g.setFont(Tools.myFont);
		}
		g.setClip(0, 0, width, height);
		g.setColor(0);// 每帧先清成黑色，只画自己那部分的画面（如故事滚动）不留残影
		g.fillRect(0, 0, width, height);
		if (state == 0) {
			if (menu != null) {
				menu.run(g);
			}
		} else if (state == 5) {
			if (game != null) {
				game.run(g);
			}
		} else if (state == 6) {
			drawRefusal(g);
		}
		// The clip is reset to the whole screen because the menu or game may have narrowed it.
		g.setClip(0, 0, width, height);
		drawAlert(g);
		if (showMeg) {
			drawMeg(g);
		}
	}

	protected void paint(Graphics g) {
		// A paint that comes before the first tick has nothing to copy.
		if (buffer == null) {
			return;
		}
		if (Config.touchScreen) {
			VKey.drawVKpad(g, buffer);
		} else {
			g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	protected void sizeChanged(int w, int h) {
		width = (short) w;
		height = (short) h;
	}

	private void drawRefusal(Graphics g) {// 黑底已由 tick 清好
		g.setColor(0xffffff);
		int rowH = g.getFont().getHeight() + 4;
		g.drawString("正版验证未通过", width / 2, height / 2 - rowH, Graphics.HCENTER | Graphics.TOP);
		g.drawString("无法开始游戏", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("按任意键返回", width / 2, height - rowH, Graphics.HCENTER | Graphics.TOP);
	}

	protected void keyPressed(int keyCode) {
		keyPressedEx(Key.getGameKey(keyCode));
	}

	protected synchronized void keyReleased(int keyCode) {
		pressedKey = Tools.removeNumberFromShortArr(pressedKey, Key.getGameKey(keyCode));
	}

	/** 按下一个游戏键（实体键和虚拟键都走这里） */
	public synchronized void keyPressedEx(int gameAction) {
		// Game action 0 is dropped and is not recorded as held.
		if (gameAction == 0) {
			return;
		}
		// Each held key is stored once, and keyReleased removes it.
		if (!Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools.addToShortArr(pressedKey, gameAction);
		}
		// While the box is open, the key is still recorded as held but only the box receives it.
		if (showMeg) {
			megKeyPressed(gameAction);
			return;
		}
		if (state == 0) {
			if (menu != null) {
				menu.keyPressed(gameAction);
			}
		} else if (state == 5) {
			if (game != null) {
				game.keyPressed(gameAction);
			}
		} else if (state == 6) {
			// Any key on the refusal screen returns to the title state.
			state = 0;
		}
	}

	protected synchronized void pointerPressed(int x, int y) {
		if (Config.touchScreen) {
			VKey.pointerPressed(x, y);
			if (VKey.isFindPath) {
				// 没点到虚拟键时看界面上登记的触摸区
				int cmd = MyTools.checkTouchedCmd(x, y);
				if (cmd != 0) {
					keyPressedEx(cmd);
				} else if (state == 0 && menu != null && menu.state == Menu.STATE_MENU && Menu.menuArea != null
						&& Tools.checkBoxInter(Menu.menuArea, new short[] { (short) x, (short) y, 0, 0 })) {
					// A tap inside the menu area counts as FIRE; the tap is a 0x0 box, which
					// checkBoxInter treats as one pixel.
					keyPressedEx(Canvas.FIRE);
				}
			}
		}
		// In the game, the raw touch is also passed on, whether or not it was turned into a key.
		if (state == 5 && game != null) {
			game.pointerPressed(x, y);
		}
	}

	protected synchronized void pointerReleased(int x, int y) {
		if (Config.touchScreen) {
			VKey.pointerReleased(x, y);
		}
		if (state == 5 && game != null) {
			game.pointerReleased(x, y);
		}
	}

	protected synchronized void pointerDragged(int x, int y) {
		if (Config.touchScreen) {
			VKey.pointerDragged(x, y);
		}
		if (state == 5 && game != null) {
			game.pointerDragged(x, y);
		}
	}

	public void showAlert(String text) {
		showAlert(text, true);
	}

	/** 屏幕中间短暂显示的提示（约 1.5 秒）；调用处都传 true */
	public void showAlert(String text, boolean show) {
		if (show) {
			alertText = text;
			// A new alert replaces the current one and restarts the 1500 ms.
			alertEndTime = System.currentTimeMillis() + 1500;
		}
	}

	private void drawAlert(Graphics g) {
		if (alertText == null) {
			return;
		}
		// Expiry is checked while drawing, so the text is cleared on the first tick after its
		// time.
		if (System.currentTimeMillis() > alertEndTime) {
			alertText = null;
			return;
		}
		int w = g.getFont().stringWidth(alertText) + 16;
		int h = g.getFont().getHeight() + 8;
		int x = (width - w) / 2, y = height / 3;
		g.setColor(0x202020);
		g.fillRect(x, y, w, h);
		g.setColor(0xffe951);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0xffffff);
		g.drawString(alertText, width / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * 模态消息框：type 0 提示（确定关闭），type 1 是否（左软键/确定为是，右软键为否）。
	 * 关闭时按 id 执行回答：1 事件脚本继续，2 便捷购买银两，3 出售整组道具，4 强行装备，
	 * 6 出售装备，18 返回标题。文字可含 "|" 分行和 <1>…</> 标记。
	 */
	public void showMeg(String text, byte type, int id) {
		ColorfulText ct = new ColorfulText();
		ct.setPosotion(18, 0);
		// Text runs 18 px in from each side; the view is a third of the screen high.
		ct.setSize(width - 36, height / 3);
		ct.addText(text, "|", 0xffffff);
		ct.setTextPageCount();
		megText = ct;
		megType = type;
		megId = id;
		showMeg = true;
	}

	private void drawMeg(Graphics g) {
		ColorfulText ct = megText;
		if (ct == null) {
			return;
		}
		int rowH = g.getFont().getHeight();
		// Text view, plus one row for the answer labels, plus 24 px of padding: a 60 px view with
		// 16 px rows gives a 100 px box.
		int boxH = ct.heightOfView + rowH + 24;
		int y = (height - boxH) / 2;
		g.setColor(0x101828);
		g.fillRect(10, y, width - 20, boxH);
		g.setColor(0xffe951);
		g.drawRect(10, y, width - 21, boxH - 1);
		ct.setPosotion(18, y + 8);
		ct.drawTextByPage(g);
		g.setColor(0xffe951);
		int yKeys = y + boxH - rowH - 4;
		if (megType == 1) {
			g.drawString("是", 18, yKeys, Graphics.LEFT | Graphics.TOP);
			g.drawString("否", width - 18, yKeys, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString(ct.isLastPage() ? "确定" : "下一页", width / 2, yKeys, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void megKeyPressed(int gameAction) {
		if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
			megText.upDownByPage(gameAction);
			return;
		}
		// FIRE and the left soft key both mean yes.
		boolean ok = gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT;
		if (megType == 1) {
			if (ok || gameAction == Key.RIGHT_SOFT) {
				closeMeg(ok);
			}
		} else if (ok || gameAction == Key.RIGHT_SOFT) {
			if (!megText.isLastPage()) {
				megText.upDownByPage(Canvas.DOWN);
			} else {
				closeMeg(true);
			}
		}
	}

	private void closeMeg(boolean yes) {
		// The box is cleared before the answer runs, so an answer that calls showMeg opens a new
		// box that stays open.
		showMeg = false;
		megText = null;
		int id = megId;
		// Id 1 continues the event script whatever the answer was.
		if (id == 1) {
			if (game != null && game.eventManager != null) {
				game.eventManager.nextScript(0, 1);
			}
		} else if (yes && game != null) {
			if (id == 2) {
				if (game.buymoney == null) {
					game.buymoney = new BuyMoney();
				}
				game.buymoney.init();
			} else if (id == 3) {
				sellItemStack();
			} else if (id == 4) {
				SmsPan.force_use_equip--;
				game.systemPan.cancelCondition = true;
				game.systemPan.replaceEquipOfSms();
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
			} else if (id == 6) {
				sellEquip();
			} else if (id == 18) {
				// Id 18 clears the game and all game data before the title menu is shown.
				game.state = Game.STATE_NONE;
				game.clearData();
				GameData.clearAllData();
				Main.self.showMenu();
			}
		}
	}

	/** 出售系统面板中选中的整组道具 */
	private void sellItemStack() {
		Item goods = game.systemPan.itemPans.getSelectedGoods();
		// The whole stack is sold: sell price times the count held.
		int count = Item.getItemCount(goods.number);
		GameData.addMoney(goods.getPrice_Sell() * count);
		Item.removeItem(goods.number, count);
		game.systemPan.initItemPan();
		SystemPan.infoText = null;
		showAlert("已卖出", true);
	}

	/** 出售系统面板中选中的装备（没选包裹中的就是身上这件） */
	private void sellEquip() {
		SystemPan pan = game.systemPan;
		Equip equip = pan.bagEquipPans[pan.equipIndex].getSelectedItemEquip();
		// When nothing in the bag is selected, the equipped piece in that slot is sold, and the
		// role's saved data is updated.
		if (equip == null) {
			MySprite role = SystemPan.roles[SystemPan.roleIndex];
			equip = role.equip[pan.equipIndex];
			role.equip[pan.equipIndex] = null;
			GameData.updateRoleData(new MySprite[] { role });
		} else {
			GameData.realEquipInBag[pan.equipIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[pan.equipIndex], equip);
		}
		GameData.addMoney(equip.price_Sell());
		pan.initBagEquipPan();
		SystemPan.infoText = null;
		showAlert("已卖出", true);
	}
}
