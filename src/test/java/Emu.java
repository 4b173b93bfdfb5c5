import java.util.concurrent.Callable;

/**
 * Shared test harness: starts the MIDlet once per JVM under MicroEmulator's headless launcher
 * and drives it through the game's Canvas, the way the phone does.
 */
public final class Emu {
	private static boolean started;

	/** Starts the emulator (once) and waits for the title menu. */
	public static synchronized void start() {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "Main"});
		}
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SceneCanvas.self != null && SceneCanvas.state == 0 && SceneCanvas.self.menu != null
						&& SceneCanvas.self.menu.state == Menu.STATE_MENU;
			}
		}, 60000)) {
			throw new AssertionError("title menu did not come up");
		}
	}

	/** Presses and releases a Canvas game action (Canvas.FIRE, Canvas.LEFT, …). */
	public static void key(int gameAction) {
		keyCode(SceneCanvas.self.getKeyCode(gameAction));
	}

	/** Presses and releases a raw key code (soft keys -6/-7, number keys 48-57 …). */
	public static void keyCode(final int code) {
		serially(new Runnable() {
			public void run() {
				SceneCanvas.self.keyPressed(code);
				SceneCanvas.self.keyReleased(code);
			}
		});
		ticks(3);
	}

	/** Holds a Canvas game action down for n ticks of the loop, then lets it go. */
	public static void hold(int gameAction, int n) {
		final int code = SceneCanvas.self.getKeyCode(gameAction);
		serially(new Runnable() {
			public void run() {
				SceneCanvas.self.keyPressed(code);
			}
		});
		ticks(n);
		serially(new Runnable() {
			public void run() {
				SceneCanvas.self.keyReleased(code);
			}
		});
	}

	/** Runs r on the phone's event thread, in turn with paint and the key events, and waits for it. */
	public static void serially(final Runnable r) {
		final boolean[] done = new boolean[1];
		javax.microedition.lcdui.Display.getDisplay(Main.self).callSerially(new Runnable() {
			public void run() {
				try {
					synchronized (SceneCanvas.self) {// in turn with the game tick too
						r.run();
					}
				} finally {
					done[0] = true;
				}
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		}, 10000);
	}

	/** Lets n ticks of the game loop pass. */
	public static void ticks(int n) {
		final int end = SceneCanvas.self.threadStep + n;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SceneCanvas.self.threadStep >= end;
			}
		}, 5000);
	}

	/** Polls cond every 20 ms until it is true or ms have passed; returns its last answer. */
	public static boolean waitFor(Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return true;
				}
			} catch (Exception e) {
				// not ready yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Starts a new game behind the copy check, as the menu's success branch does, and waits until
	 * the team walks in the start scene (a chapter screen is skipped with the right soft key).
	 */
	public static void newGame() {
		if (SceneCanvas.self != null && SceneCanvas.state != 0) {
			// back to the title first, as the system menu's 返回标题 answer does
			serially(new Runnable() {
				public void run() {
					SceneCanvas.self.showMeg = false;
					SceneCanvas.self.game.state = Game.STATE_NONE;
					GameData.clearAllData();
					Main.self.showMenu();
				}
			});
		}
		start();
		serially(new Runnable() {
			public void run() {
				Main.self.isnewGame = true;
				Main.self.startGameTime = System.currentTimeMillis();
				Main.self.newGame();
				Menu.clearFlower();
				Game.clearMovePoint();
			}
		});
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Game game = SceneCanvas.self.game;
				if (game != null && game.state == Game.STATE_CHAPTER) {
					keyCode(Key.KEY_RIGHT_SOFT[0]);
				}
				return SceneCanvas.state == 5 && game != null && game.state == Game.STATE_GAMEING
						&& game.gameState == Game.GAME_WALK && GameData.teamRoles != null;
			}
		}, 60000)) {
			throw new AssertionError("new game did not reach the start scene");
		}
	}
}
