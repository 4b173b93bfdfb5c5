import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title screen as the MIDlet shows it under the emulator, one test a job. The exit test ends
 * the MIDlet, so the tests run in name order and it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/** Menu.STATE_LOADSAVE (private): where the continue entry's success branch goes. */
	private static final byte STATE_LOADSAVE = 10;

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void setField(Menu menu, String name, Object value) throws Exception {
		Field f = Menu.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(menu, value);
	}

	private static byte menuIndex() throws Exception {
		return ((Byte) field(SceneCanvas.self.menu, Menu.class, "menuIndex")).byteValue();
	}

	/** Each test begins at the title menu, whatever screen an earlier one left. */
	@Before
	public void atTitle() {
		if (SceneCanvas.self != null && (SceneCanvas.state != 0 || SceneCanvas.self.menu.state != Menu.STATE_MENU)) {
			Emu.serially(new Runnable() {
				public void run() {
					backToTitle();
				}
			});
		}
		Emu.start();
	}

	/** Back to the title, as the system menu's 返回标题 answer does. */
	private static void backToTitle() {
		if (SceneCanvas.self.game != null) {
			SceneCanvas.self.game.state = Game.STATE_NONE;
		}
		GameData.clearAllData();
		Main.self.showMenu();
	}

	/** Moves the cursor right until it stands on entry. */
	private static void select(String entry) throws Exception {
		String[] entries = (String[]) field(SceneCanvas.self.menu, Menu.class, "usedMenu");
		for (int i = 0; i < entries.length && !entries[menuIndex()].equals(entry); i++) {
			Emu.key(Canvas.RIGHT);
		}
		assertEquals(entry, entries[menuIndex()]);
	}

	/** Opens the load screen as the continue entry does once the copy check has passed. */
	private static void openLoadScreenBehindCheck() {
		Emu.serially(new Runnable() {
			public void run() {
				SceneCanvas.self.menu.state = STATE_LOADSAVE;
				GameData.updateRmsInfo();
			}
		});
	}

	@Test
	public void test1MenuMovesAndWraps() throws Exception {
		String[] entries = (String[]) field(SceneCanvas.self.menu, Menu.class, "usedMenu");
		assertEquals(0, menuIndex());
		Emu.key(Canvas.LEFT);
		assertEquals(entries.length - 1, menuIndex());
		assertEquals("归隐山林", entries[menuIndex()]);
		Emu.key(Canvas.RIGHT);
		assertEquals(0, menuIndex());
		Emu.key(Canvas.RIGHT);
		assertEquals("再续情缘", entries[menuIndex()]);
		Emu.key(Canvas.LEFT);
		assertEquals(0, menuIndex());
	}

	@Test
	public void test2NewGameAndContinueShowTheRefusal() throws Exception {
		select("初涉江湖");
		Emu.key(Canvas.FIRE);
		assertEquals(6, SceneCanvas.state);
		Emu.key(Canvas.UP);
		assertEquals(0, SceneCanvas.state);
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
		// 再续情缘 asks the same check and never reaches the load screen
		select("再续情缘");
		Emu.keyCode(Key.KEY_LEFT_SOFT[0]);
		assertEquals(6, SceneCanvas.state);
		Emu.key(Canvas.FIRE);
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
		assertEquals(null, SceneCanvas.self.game);
	}

	@Test
	public void test2StoryShowsOnlyItsCurrentLinesOnBlack() throws Exception {
		final Menu menu = SceneCanvas.self.menu;
		final String[] story = (String[]) field(menu, Menu.class, "storyArr");
		Emu.serially(new Runnable() {
			public void run() {
				// what the new-game entry's success branch does when there is a story
				try {
					setField(menu, "storySpeed", field(null, Menu.class, "downSpeed"));
					setField(menu, "storyX", (short) 10);
					setField(menu, "storyY", SceneCanvas.self.height);
					setField(menu, "targetY", (short) -(story.length * Tools.myFont.getHeight()));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				menu.state = 7; // STATE_STORYMOV
			}
		});
		Emu.ticks(20);
		final int[] px = new int[240 * 320];
		final short[] y = new short[1];
		Emu.serially(new Runnable() {
			public void run() {
				try {
					y[0] = ((Short) field(menu, Menu.class, "storyY")).shortValue();
					((javax.microedition.lcdui.Image) field(SceneCanvas.self, SceneCanvas.class, "buffer")).getRGB(px, 0, 240, 0, 0, 240, 320);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue("the story has moved up", y[0] < 320 - 60);
		// below the last line and above the first, where the lines and the title stood before
		int top = y[0] - Tools.FONT_ROW_SPACE, bottom = y[0] + (story.length - 1) * Tools.FONT_ROW_SPACE;
		for (int i = 0; i < px.length; i++) {
			if (i / 240 < top || i / 240 > bottom) {
				assertEquals("pixel " + i % 240 + "," + i / 240, 0, px[i] & 0xffffff);
			}
		}
	}

	@Test
	public void test3HelpOpensPagesAndCloses() throws Exception {
		Menu menu = SceneCanvas.self.menu;
		select("游戏帮助");
		Emu.key(Canvas.FIRE);
		Emu.ticks(2);
		ColorfulText text = (ColorfulText) field(menu, Menu.class, "colortext");
		assertFalse(text.isLastPage());
		for (int i = 0; i < 5 && !text.isLastPage(); i++) {
			Emu.key(Canvas.DOWN);
		}
		assertTrue(text.isLastPage());
		Emu.key(Canvas.UP);
		assertFalse(text.isLastPage());
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		assertEquals(Menu.STATE_MENU, menu.state);
	}

	@Test
	public void test4SettingsChangeTheVolume() throws Exception {
		Menu menu = SceneCanvas.self.menu;
		select("游戏设置");
		Emu.key(Canvas.FIRE);
		int volume = Config.musicVolumn;
		Emu.key(Canvas.LEFT);
		assertEquals(volume - 10, Config.musicVolumn);
		// down to 0 the music is turned off; a step up turns it on again
		for (int i = 0; i < 12; i++) {
			Emu.key(Canvas.LEFT);
		}
		assertEquals(0, Config.musicVolumn);
		assertFalse(Config.playMusic);
		Emu.key(Canvas.RIGHT);
		assertEquals(10, Config.musicVolumn);
		assertTrue(Config.playMusic);
		for (int i = 0; i < 12; i++) {
			Emu.key(Canvas.RIGHT);
		}
		assertEquals(100, Config.musicVolumn);
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		assertEquals(Menu.STATE_MENU, menu.state);
	}

	@Test
	public void test5LoadScreenRefusesAnEmptySlot() throws Exception {
		openLoadScreenBehindCheck();
		// UP from the first slot wraps to the last one, which no save has filled
		Emu.key(Canvas.UP);
		assertEquals(GameData.rmsStoreNames.length - 1, ((Byte) field(SceneCanvas.self.menu, Menu.class, "loadIndex")).byteValue());
		Emu.key(Canvas.FIRE);
		assertEquals("没有存档数据", field(SceneCanvas.self, SceneCanvas.class, "alertText"));
		assertEquals(0, SceneCanvas.state);
		assertEquals(STATE_LOADSAVE, SceneCanvas.self.menu.state);
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		assertEquals(Menu.STATE_MENU, SceneCanvas.self.menu.state);
	}

	@Test
	public void test6SavedSlotContinuesTheGame() {
		Emu.newGame();
		Emu.serially(new Runnable() {
			public void run() {
				GameData.money = 4321;
				GameData.save(1);
				backToTitle();
			}
		});
		Emu.start();
		assertEquals(0, GameData.money);
		openLoadScreenBehindCheck();
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Game game = SceneCanvas.self.game;
				return SceneCanvas.state == 5 && game.state == Game.STATE_GAMEING && game.gameState == Game.GAME_WALK;
			}
		}, 60000));
		assertEquals(4321, GameData.money);
	}

	@Test
	public void test7ExitEndsTheMidlet() throws Exception {
		select("归隐山林");
		Emu.key(Canvas.FIRE);
		assertFalse(SceneCanvas.self.running);
		assertNotSame(Main.self, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
