/*
 * Renders an animated fire effect: a grid of heat values is cooled upward each frame, mapped
 * through a 256-entry colour palette into an ARGB pixel buffer, and drawn, followed by a set of
 * small sparks that rise from the flame base. The setters only change sizes and positions; init
 * then allocates the grid, buffer, sparks and palette from those values, so size setters and
 * setPosition must run before init, and init must run before paint. The spark array and palette
 * are built only once, on the first init. Each paint call advances the simulation one step.
 */
import java.lang.reflect.Array;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Flame {

	private short flameX;
	private short flameY;
	/**
	 * Width and height are bytes, so the grid is at most 127 cells on a side; larger values passed
	 * to the setters wrap when cast.
	 */
	private byte flameWidth = 80;
	private byte flameHeight = 75;
	/**
	 * Heat per cell, indexed [x][y], each kept in 0..255 so it can index gradientColor.
	 */
	private int[][] flameMatrix;
	private byte flameFactor = 5;
	private int[] flameRGB;

	private int[] gradientColor;
	private static Random ran;

	/**
	 * One row per spark: [0] absolute x, [1] y relative to the flame top, [2] drawing style 0..3,
	 * [3] x step per frame, [4] y step per frame.
	 */
	private short sparkPosArray[][];
	private short sparkAmount = 15;

	private byte repeatAmount = 1;

	private byte sparkYOffset = -20;
	private byte sparkHeight = 60;

	public Flame() {

		if (ran == null)
			ran = new Random();
	}

	public void setSparkYOffset(int yOffset) {
		sparkYOffset = (byte) yOffset;
	}

	public void setSparkHeight(int height) {
		sparkHeight = (byte) height;
	}

	public void setPosition(int x, int y) {
		flameX = (short) x;
		// Stores the top edge, so y is the flame's bottom line; e.g. y=200 with height 75 gives
		// flameY=125.
		flameY = (short) (y - flameHeight);
	}

	public void setFlameWidth(int width) {
		flameWidth = (byte) width;
	}

	public void setSparkAmount(int amount) {
		sparkAmount = (short) amount;
	}

	public void setRepeat(int repeatAmount) {
		this.repeatAmount = (byte) repeatAmount;
	}

	public void init() {

		int[] dims = { flameWidth, flameHeight };
		flameMatrix = (int[][]) Array.newInstance(int.class, dims);

		flameRGB = new int[flameWidth * flameHeight];

		if (sparkPosArray == null) {
			int[] sparkDims = { sparkAmount, 5 };
			sparkPosArray = (short[][]) Array.newInstance(short.class, sparkDims);

			// Sparks are seeded from the current flameX, so setPosition should be called first or
			// they start at x near 0.
			for (int s = 0; s < sparkPosArray.length; s++) {
				updateSpark(s);
			}
		}

		if (gradientColor == null) {
			gradientColor = new int[256];

			// Palette indices 0..9 stay 0, i.e. fully transparent; 10..44 fade in dark red (i=44
			// gives alpha 170, red 238).
			for (int i = 10; i < 45; i++) {
				gradientColor[i] = (argb2int((i - 10) * 5, (i - 10) * 7, 0x00, 0x00));
			}
			// 45..73 are red with green rising from 16 to 240 and alpha from 215 to 243, giving
			// orange to yellow.
			for (int i = 45; i < 74; i++) {
				gradientColor[i] = (argb2int(i + 170, 0xFF, (i - 43) * 8, 0x00));
			}
			// 74..105 add blue from 0 to 248 at alpha 245, fading toward white; 106 and up are
			// opaque white.
			for (int i = 74; i < 106; i++) {
				gradientColor[i] = (argb2int(245, 0xFF, 0xFF, (i - 74) * 8));
			}
			for (int i = 106; i < 256; i++) {
				gradientColor[i] = (argb2int(0xFF, 0xFF, 0xFF, 0xFF));
			}
		}
	}

	private static int argb2int(int a, int r, int g, int b) {

		return (a << 24) + (r << 16) + (g << 8) + b;
	}

	

	private static int getRandomValue(int max) {

		// Yields a value from 0 to max inclusive, e.g. max 2 gives 0, 1 or 2.
		return Math.abs(ran.nextInt()) % (max + 1);
	}

	private static int getRangeRandomValue(int min, int max) {
		if (max < min) {
			int tmp = max;
			max = min;
			min = tmp;
		}

		int offset = Math.abs(ran.nextInt()) % (max - min + 1);
		return offset + min;
	}

	private void updateSpark(int sparkIndex) {
		// x falls anywhere across all repeated copies of the flame, e.g. flameX 10, width 80,
		// repeat 2 gives 10..170.
		sparkPosArray[sparkIndex][0] = (short) getRangeRandomValue(
				flameX, flameX + flameWidth * this.repeatAmount);
		// Sparks start within the lowest 21 rows and rise, since both y steps are negative; -2
		// comes up one time in three.
		sparkPosArray[sparkIndex][1] = (short) (flameHeight - getRandomValue(20));
		sparkPosArray[sparkIndex][2] = 0; // color index
		sparkPosArray[sparkIndex][3] = (short) getRangeRandomValue(-1, 1); // xOffset

		sparkPosArray[sparkIndex][4] = (short) ((getRandomValue(2) == 0) ? -2
				: -1);// yOffset
	}

	
	private void drawSpark(Graphics g, int index) {

		// With height 75 and sparkHeight 60: y below 15 respawns the spark, below 30 gives style
		// 3, below 45 style 1 or 2, below 60 style 0 or 1, otherwise the style is kept; the bands
		// are tested top-down so the first match wins.
		if (sparkPosArray[index][1] < flameHeight - sparkHeight) {
			updateSpark(index);
		} else if (sparkPosArray[index][1] < flameHeight - sparkHeight * 3 / 4) {
			sparkPosArray[index][2] = 3;
		} else if (sparkPosArray[index][1] < flameHeight - sparkHeight * 2 / 4) {

			if (getRandomValue(2) == 0)
				sparkPosArray[index][2] = 1;
			else
				sparkPosArray[index][2] = 2;
		} else if (sparkPosArray[index][1] < flameHeight - sparkHeight / 4) {

			if (getRandomValue(2) == 0)
				sparkPosArray[index][2] = 0;
			else
				sparkPosArray[index][2] = 1;
		}
		
		// occasionally stop the sideways drift
		if (getRandomValue(7) == 0) {
			// One frame in eight the drift is multiplied by 0 or 1, so it halts half of those
			// times and stays zero until the spark respawns.
			sparkPosArray[index][3] *= getRangeRandomValue(0, 1);
		}

		sparkPosArray[index][0] += sparkPosArray[index][3];
		sparkPosArray[index][1] += sparkPosArray[index][4];

		if (sparkPosArray[index][2] == 0) {
			// draw a spark
			g.setColor(0xff9800);
			// A line with equal endpoints draws one pixel; style 0 draws a bright centre pixel
			// with four darker neighbours in a plus shape.
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, sparkPosArray[index][0] + 1,
					flameY + sparkYOffset + sparkPosArray[index][1] + 1);

			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset
					+ sparkPosArray[index][1], sparkPosArray[index][0] + 1,
					flameY + sparkYOffset + sparkPosArray[index][1]);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset
					+ sparkPosArray[index][1] + 2, sparkPosArray[index][0] + 1,
					flameY + sparkYOffset + sparkPosArray[index][1] + 2);
			g.drawLine(sparkPosArray[index][0], flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, sparkPosArray[index][0],
					flameY + sparkYOffset + sparkPosArray[index][1] + 1);
			g.drawLine(sparkPosArray[index][0] + 2, flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, sparkPosArray[index][0] + 2,
					flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		} else if (sparkPosArray[index][2] == 1) {
			// draw the tail of a spark

			g.setColor(0xff8000);
			g.fillRect(sparkPosArray[index][0], flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, 2, 2);
		} else if (sparkPosArray[index][2] == 2) {
			// draw the tail of a spark
			g.setColor(0xff4800);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, sparkPosArray[index][0] + 1,
					flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		} else if (sparkPosArray[index][2] == 3) {
			// draw the tail of a spark
			g.setColor(0x600000);
			g.drawLine(sparkPosArray[index][0] + 1, flameY + sparkYOffset
					+ sparkPosArray[index][1] + 1, sparkPosArray[index][0] + 1,
					flameY + sparkYOffset + sparkPosArray[index][1] + 1);
		}
	}

	public void paint(Graphics g) {

		for (int x = 0; x < flameWidth; x++) {
			// Seeds the bottom row with random heat 0..255 each frame, feeding the fire.
			flameMatrix[x][flameHeight - 1] = getRandomValue(gradientColor.length - 1);
		}

		int a;
		for (int y = 0; y < flameHeight; y++) {
			
			for (int x = 0; x < flameWidth; x++) {
				// Each cell becomes the average of four cells below it, wrapping at the edges;
				// e.g. a sum of 400 minus 5 is 395, shifted right by 2 gives 98. The maximum sum
				// 1020 yields 253, so values never leave the palette range.
				a = flameMatrix[(x - 1 + flameWidth) % flameWidth][(y + 1)
						% flameHeight]
						+ flameMatrix[(x + 0) % flameWidth][(y + 2)
								% flameHeight]
						+ flameMatrix[(x + 1) % flameWidth][(y + 1)
								% flameHeight]
						+ flameMatrix[(x + 0) % flameWidth][(y + 3)
								% flameHeight];

				if (a > flameFactor)
					a -= flameFactor;

				flameMatrix[x][y] = a >> 2;

				// The lowest six rows read wrapped rows from the top and are left out of the
				// image; their buffer entries stay 0, which is transparent.
				if (y < flameHeight - 6)
					flameRGB[flameWidth * y + x] = gradientColor[flameMatrix[x][y]];
			}
		}

		for (int i = 0; i < repeatAmount; i++) {
			// Draws the same buffer repeatAmount times side by side, shifted down 6 pixels with
			// alpha processing on.
			g.drawRGB(flameRGB, 0, flameWidth, flameX + flameWidth * i, flameY + 6,
					flameWidth, flameHeight, true);
		}

		for (int i = 0; i < sparkPosArray.length; i++) {
			drawSpark(g, i);
		}
	}

}
