import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Rain over an area: slanted streaks falling a little each paint and starting again at the top
 * once they leave the bottom.
 */
public class Rain {
	private static final int LEN = 10;
	private static final int SLANT = 3;
	private Random ran = new Random();
	private int x, y, w, h;
	/** [i] = {x, y, speed} of each drop, relative to the area */
	private int[][] drops;

	public Rain() {
	}

	public void createRainGroup(int x, int y, int w, int h, int amount) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		drops = new int[Math.max(amount, 0)][];
		for (int i = 0; i < drops.length; i++) {
			drops[i] = new int[] { rnd(w), rnd(h), 8 + rnd(6) };
		}
	}

	private int rnd(int n) {
		return n <= 0 ? 0 : Math.abs(ran.nextInt() % n);
	}

	public void paint(Graphics g) {
		g.setColor(0xa0b8d0);
		for (int i = 0; drops != null && i < drops.length; i++) {
			int[] d = drops[i];
			g.drawLine(x + d[0], y + d[1], x + d[0] - SLANT, y + d[1] + LEN);
			d[1] += d[2];
			d[0] -= d[2] * SLANT / LEN;
			if (d[1] > h) {
				d[0] = rnd(w);
				d[1] = -LEN;
			} else if (d[0] < 0) {
				d[0] += w;
			}
		}
	}
}
