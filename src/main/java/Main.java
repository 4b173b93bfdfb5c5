/*
 * The MIDlet shows one SceneCanvas, switches it between the title menu and a game, and keeps the
 * playing track in musicMaster. newGame and continueGame both call startGame, which puts a fresh
 * Game on the canvas and starts it before changing the canvas state. playMusic always stops the
 * current track before starting another.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet: shows the game canvas, starts new and saved games, and plays the music.
 */
public class Main extends MIDlet {
	static Main self;
	/** 正在播放的音乐，没有时为 null */
	static Music musicMaster;

	boolean isnewGame;
	boolean iscontinueGame;
	/** 读取的存档位置 */
	byte loadIndex;
	long startGameTime;

	/** 一首播放中的音乐 */
	static final class Music {
		/** "/music/" + 音乐名，调用处用 endsWith(音乐名) 判断是否同一首 */
		String musicURL;
		Player player;

		void setVolume(int volume) {
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(volume);
			}
		}
	}

	public Main() {
		self = this;
	}

	protected void startApp() throws MIDletStateChangeException {
		// Only the first start creates and starts a canvas; a resume shows the existing one again.
		if (SceneCanvas.self == null) {
			SceneCanvas canvas = new SceneCanvas();
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
		} else {
			Display.getDisplay(this).setCurrent(SceneCanvas.self);
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		stopMusic();
		if (SceneCanvas.self != null) {
			SceneCanvas.self.running = false;
		}
		notifyDestroyed();
	}

	/** 新游戏：Game 载入时读 isnewGame */
	public void newGame() {
		startGame();
	}

	/** 读档：Game 载入时读 iscontinueGame 和 loadIndex */
	public void continueGame() {
		startGame();
	}

	private void startGame() {
		Game game = new Game();
		SceneCanvas.self.game = game;
		game.start();
		SceneCanvas.state = 5;
	}

	/** 回到标题菜单 */
	public void showMenu() {
		SceneCanvas.state = 0;
		SceneCanvas.self.menu = new Menu();
		SceneCanvas.self.menu.start();
	}

	/**
	 * 播放 /music/<name>.mid；loop 为 -1 时循环播放。没有该文件或不能播放时什么也不放。
	 */
	public void playMusic(String name, int loop, int volume) {
		stopMusic();
		// stopMusic has already run, so music turned off or an empty name still silences the
		// current track.
		if (!Config.playMusic || name == null || name.equals("")) {
			return;
		}
		String path = "/music/" + name;
		// A name without a dot gets .mid: "battle" opens /music/battle.mid while musicURL stays
		// /music/battle, which is why callers compare with endsWith(name).
		InputStream in = getClass().getResourceAsStream(name.indexOf('.') < 0 ? path + ".mid" : path);
		if (in == null) {
			return;
		}
		try {
			Music music = new Music();
			music.musicURL = path;
			music.player = Manager.createPlayer(in, "audio/midi");
			music.player.realize();
			// In MMAPI, -1 repeats forever, and the loop count must be set before start.
			music.player.setLoopCount(loop);
			music.setVolume(volume);
			music.player.start();
			// Stored only after start succeeds, so a failing player leaves musicMaster null.
			musicMaster = music;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopMusic() {
		Music music = musicMaster;
		musicMaster = null;
		if (music != null) {
			try {
				music.player.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
