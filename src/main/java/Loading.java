import javax.microedition.lcdui.Graphics;

/**
 * Runs a load in a background thread while its owner draws drawLoading. The owner is the one
 * whose start() made this Loading: the battle holding it, else the game while it is in its
 * loading state, else the title menu. Type 1 saves the game into slot rmsIndex instead and then
 * clears the system panel's loading.
 */
public class Loading implements Runnable {
	int loadingPercent;
	byte type;
	byte rmsIndex;

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		if (type == 1) {
			try {
				GameData.save(rmsIndex);
				loadingPercent = 100;
			} finally {
				// SystemPanController ignores every key while this is set
				SceneCanvas.self.game.systemPan.loading = null;
			}
			return;
		}
		try {
			Game game = SceneCanvas.self.game;
			if (game != null && game.battle != null && game.battle.loading == this) {
				game.battle.loading();
			} else if (game != null && game.state == Game.STATE_LOADING) {
				game.loading();
			} else {
				SceneCanvas.self.menu.loading();
			}
			loadingPercent = 100;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 黑底上的进度条和百分比 */
	public void drawLoading(Graphics g) {
		int w = SceneCanvas.self.width, h = SceneCanvas.self.height;
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		int barW = w * 2 / 3, barX = (w - barW) / 2, barY = h / 2;
		g.setColor(0xffffff);
		g.drawRect(barX, barY, barW, 6);
		g.fillRect(barX, barY, barW * loadingPercent / 100, 6);
		g.drawString("载入中 " + loadingPercent + "%", w / 2, barY - 4, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
