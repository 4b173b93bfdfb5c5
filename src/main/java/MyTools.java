/*
 * Static helpers for a MIDP game screen: they draw scroll bars, auto-scrolling text, touch-area
 * outlines, tiled and outlined images, and they slice strip images into frames. drawScrollText
 * keeps per-slot scroll offsets and wait counters in static arrays between frames, and
 * updataOffSet discards them. getNumImgArr and getImageOfClip share one Hashtable that maps each
 * source image to its sliced frames, so an image is sliced only on first use. loadNumberImg lazily
 * fills the numN image and size fields, and clearNumImg drops the images again. The rest are
 * stateless helpers for random numbers, time text and grow-by-one array copies.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MyTools extends Tools {

	public static final byte MIDP10 = 0;
	public static final byte MIDP20 = 1;
	public static final byte NOKIA = 2;
	static final byte NONE = 0;
	static final byte OK = 1;
	static final byte RETURN = 2;
	/**
	 * Its value 3 equals OK | RETURN.
	 */
	static final byte OK_and_RETURN = 3;
	/**
	 * Each touch area holds x, y, width and height at indices 0 to 3, as drawTouchArea passes them
	 * to drawRect; null means the area is inactive.
	 */
	static int[] touchAreaOfLeftSoft;
	static int[] touchAreaOfRightSoft;
	static int[] touchAreaOf0;
	static int[] touchAreaOf1;
	static int[] touchAreaOf3;
	static int[] touchAreaOf7;
	static int[] touchAreaOf9;
	static int[] touchAreaOfStar;
	static int[] touchAreaOfPound;
	public static byte regionType = MIDP20;
	static short scrollBarW = 10;
	static byte w_ox = 18;
	static byte h_ox = 14;
	static byte off_side = 2;
	/**
	 * Scroll state for drawScrollText, indexed by scrollIndex - 1: a pixel offset that is 0 or
	 * negative, a frame counter for waiting, and that counter's limit; the delay arrays grow
	 * together with whichever offset array is grown.
	 */
	private static short[] scrollXOffset;
	private static short[] scrollYOffset;
	private static short[] scrollDelay;
	private static short[] maxScrollDelay;
	public static void drawRegion(Graphics g, Image src, int x_src, int y_src, int clipW, int clipH,
			int x_dest, int y_dest, int anchor) {
		try {
			// Map the source rectangle to a frame index in a grid of equally sized clips
			int imgWidth_MIDP10 = src.getWidth();
			// Example: a 96-pixel-wide sheet with clipW 32 has 3 columns, so x_src 64 and y_src 32
			// with clipH 32 give row 1, column 2 and frame index 5.
			int columns = imgWidth_MIDP10 / clipW;
			int row = y_src / clipH;
			int column = x_src / clipW;
			int index = row * columns + column;
			Tools.drawClipImg(g, src, clipW, clipH, index, x_dest, y_dest, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawScrollBar(Graphics g, int x, int y, int height,
			int barBackColor, int barFaceColor, int percent, int pos, int type) {
		drawScrollBar(g, x, y, -1, height, barBackColor, barFaceColor, percent,
				pos, type);
	}

	public static void drawScrollBar(Graphics g, int x, int y, int wide,
			int height, int barBackColor, int barFaceColor, int percent,
			int pos, int type) {
		// A percent outside 1..100 draws nothing.
		if (percent <= 0 || percent > 100) {
			return;
		}
		switch (type) {
		// A 5-pixel-wide track with small caps near both ends and a thumb in the 8 pixels of
		// height between them.
		case 1:
			int scrollBarBackColor = barBackColor;
			int scrollBarFaceColor = barFaceColor;
			g.setColor(scrollBarBackColor);
			g.fillRect(x, y, 5, height);
			
			g.setColor(scrollBarFaceColor);
			g.drawLine(x + 1, y + 2, x + 3, y + 2);
			g.drawLine(x + 2, y + 1, x + 2, y + 1);
			g.drawLine(x + 1, y + height - 3, x + 3, y + height - 3);
			g.drawLine(x + 2, y + height - 2, x + 2, y + height - 2);
			// Example: height 100 gives a track of 92 and percent 25 gives a thumb of 23; that
			// leaves 69 pixels of travel, so pos 50 puts the thumb 34 pixels down, at y + 38.
			short barmaxlen = (short) (height - 8);
			short barlen = (short) (barmaxlen * percent / 100);
			// The thumb is at least 1 pixel tall even when the percentage rounds to zero.
			if (barlen == 0) {
				barlen = 1;
			}
			short realMaxLen = (short) (barmaxlen - barlen);
			short yAdd = (short) (realMaxLen * pos / 100);

			g.fillRect(x + 1, y + 4 + yAdd, 3, barlen);
			break;
		case 3:
			// On the first call the images are only loaded, so nothing is drawn until the next
			// call.
			if (img_scrollBar1 != null) {

				byte w_bar = (byte) img_scrollBar1.getWidth();
				// The image holds three equal horizontal slices: frame 0 is the top cap, frame 1
				// the repeating middle and frame 2 the bottom cap.
				byte h_clipbar1 = (byte) (img_scrollBar1.getHeight() / 3);
				// The clip keeps the tiled middle slice out of the cap rows; it is reset to the
				// full canvas before the caps are drawn.
				g.setClip(x, y + h_clipbar1, w_bar, height - h_clipbar1 * 2);
				for (int i = h_clipbar1; i < height; i += h_clipbar1) {
					Tools.drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 1, x, y + i, 20);
				}
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				Tools.drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 0, x, y, 20);
				Tools.drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 2, x, y + height - h_clipbar1, 20);

				// pos is 0..100 across the height left free by the thumb; a thumb taller than the
				// bar would give a negative offset, so it is clamped to the top. Anchor 17 is TOP
				// | HCENTER, so the thumb is centred on x.
				int pos_y = (height - img_scrollBar2.getHeight()) * pos / 100;
				if (pos_y < 0) {
					pos_y = 0;
				}
				int y_bar2 = y + pos_y;
				g.drawImage(img_scrollBar2, x, y_bar2, 17);
			} else {
				img_scrollBar1 = Pool.getImageFromPool(
						"/sys/240menuar06.png", 0xffffffff);
				img_scrollBar2 = Pool.getImageFromPool(
						"/sys/240menuar07.png", 0xffffffff);
			}
			break;

		}
	}

	public static void drawScrollText(Graphics g, String text, int x, int y,
			int w, int h, int scrollDelayMax, int scrollIndex, int fontColor) {
		// Plain text (type 0) with no outline colour.
		drawScrollText(g, text, x, y, w, h, scrollDelayMax, scrollIndex, 0,
				fontColor, 0);
	}

	/**
	 * Call this once per frame with scrollIndex 1 or more; each on-screen text field needs its own
	 * index, because the offset and wait counter of that slot carry over to the next call. The
	 * caller's clip is saved and put back at the end.
	 */
	public static void drawScrollText(Graphics g, String text, int x, int y,
			int w, int h, int scrollDelayMax, int scrollIndex, int type,
			int fontColor, int outerColor) {
		byte maxDelay = 8;
		byte speed_move = 2;
		byte wordH = (byte) Tools.FONT_ROW_SPACE;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(x, y, w, h);
		}
		g.setClip(x, y, w, h);
		// Text scrolls vertically when the box is tall enough for more than one row (for example h
		// 40 with 16-pixel rows), and horizontally on a single line otherwise.
		if ((short) (h / wordH) > 1) {
			// The arrays grow until they hold scrollIndex entries, for example from 2 to 5 when
			// scrollIndex is 5; new slots start at offset 0 with the default delay limit of 8.
			if (scrollYOffset == null || scrollIndex >= scrollYOffset.length) {
				int addCount = scrollIndex;
				if (scrollYOffset != null) {
					addCount -= scrollYOffset.length;
				}
				for (int i = 0; i < addCount; i++) {
					scrollYOffset = Tools.addToShortArr(scrollYOffset,
							(short) 0);
					scrollDelay = Tools.addToShortArr(scrollDelay, (short) 0);
					maxScrollDelay = Tools.addToShortArr(maxScrollDelay,
							maxDelay);
				}
			}
			// Type 1 leaves a 2-pixel margin on each side for the outline that drawFontWithShadow
			// adds.
			if (type == 1) {
				x += 2;
				w -= 4;
			}
			String[] strArr = Tools.splitStringByWidth(text, w);
			short contentInfoH = (short) 0;
			for (int i = 0; i < strArr.length; i++) {
				// Only rows within one row height of the box are drawn; the rest are still counted
				// in contentInfoH.
				if (scrollYOffset[scrollIndex - 1] + contentInfoH > -wordH
						&& scrollYOffset[scrollIndex - 1] + contentInfoH < h
								+ wordH) {/* list显示时优化，可显示的范围外的列表项不显示 */
					if (type == 0) {
						g.setColor(fontColor);
						g.drawString(strArr[i], x, scrollYOffset[scrollIndex
								- 1] + y + i * wordH, 20);
					} else if (type == 1) {
						drawFontWithShadow(g, strArr[i], x, scrollYOffset[scrollIndex
								- 1] + y + i * wordH, fontColor, outerColor, 20);
					}
				}
				contentInfoH += wordH;
			}
			// Example: 5 rows of 16 pixels in a 40-pixel box wait 8 frames, then move up 2 pixels
			// a frame until the offset reaches -40 and the last row fits, and then the wait
			// counter is reset.
			if (scrollYOffset[scrollIndex - 1] + strArr.length * wordH > h) {
				if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) {
					scrollDelay[scrollIndex - 1]++;
				} else {
					scrollYOffset[scrollIndex - 1] -= speed_move;
					if (scrollYOffset[scrollIndex - 1] + strArr.length
							* wordH <= h) {
						scrollDelay[scrollIndex - 1] = 0;
					}
				}
			} else {
				// When everything fits, the code waits another 8 frames and then jumps back to
				// offset 0, so the cycle starts again.
				if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) {
					scrollDelay[scrollIndex - 1]++;
				} else if (scrollYOffset[scrollIndex - 1] < 0) {
					scrollYOffset[scrollIndex - 1] = 0;
					scrollDelay[scrollIndex - 1] = 0;
				}
			}
		} else {
			if (scrollXOffset == null || scrollIndex >= scrollXOffset.length) {
				int addCount = scrollIndex;
				if (scrollXOffset != null) {
					addCount -= scrollXOffset.length;
				}

				for (int i = 0; i < addCount; i++) {
					scrollXOffset = Tools.addToShortArr(scrollXOffset,
							(short) 0);
					scrollDelay = Tools.addToShortArr(scrollDelay, (short) 0);
					maxScrollDelay = Tools.addToShortArr(maxScrollDelay,
							maxDelay);
				}
			}

			if (type == 1) {
				x += 2;
				w -= 4;
			}
			if (type == 0) {
				g.setColor(fontColor);
				g.drawString(text, scrollXOffset[scrollIndex - 1] + x, y, 20);
			} else {
				drawFontWithShadow(g, text, x +scrollXOffset[scrollIndex - 1], y, fontColor, outerColor, 20);
			}

			// The same wait, scroll and reset cycle as in the vertical case, measured against the
			// text width in Tools.myFont instead of the total row height.
			if (scrollXOffset[scrollIndex - 1] + Tools.myFont.stringWidth(text) > w) {
				if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) {
					scrollDelay[scrollIndex - 1]++;
				} else {
					scrollXOffset[scrollIndex - 1] -= speed_move;

					if (scrollXOffset[scrollIndex - 1]
							+ Tools.myFont.stringWidth(text) <= w) {
						scrollDelay[scrollIndex - 1] = 0;
					}
				}
			} else {
				if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) {
					scrollDelay[scrollIndex - 1]++;
				} else if (scrollXOffset[scrollIndex - 1] < 0) {
					scrollXOffset[scrollIndex - 1] = 0;
					scrollDelay[scrollIndex - 1] = 0;
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Discards all scroll slots, so every scrollIndex starts again at offset 0 when drawScrollText
	 * next rebuilds the arrays.
	 */
	public static void updataOffSet() {
		scrollXOffset = null;
		scrollYOffset = null;
		scrollDelay = null;
		maxScrollDelay = null;
	}
	/**
	 * Loaded from the pool on the first drawOkReturn call and kept afterwards.
	 */
	static Image imgOkAndReturn;

	public static void drawOkReturn(Graphics g, byte type, int okX, int okY,
			int returnX) {
		drawOkReturn(g, type, okX, okY, returnX, true);
	}

	public static void drawOkReturn(Graphics g, byte type, int okX, int okY,
			int returnX, boolean isDraw) {
		if (imgOkAndReturn == null) {
			imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png", 0);
		}
	}

	public static short checkTouchedCmd(int x, int y) {
		// Areas are tested in a fixed order and the first hit wins; 0 means no area was hit.
		// Otherwise the result is a Key soft-key code or the key's character code.
		short newState = (short) 0;
		if (touchAreaOfLeftSoft != null
				&& Tools.checkBoxInter(touchAreaOfLeftSoft[0],
						touchAreaOfLeftSoft[1], touchAreaOfLeftSoft[2],
						touchAreaOfLeftSoft[3], x, y, 0, 0)) {
			newState = Key.LEFT_SOFT;
		} else if (touchAreaOfRightSoft != null
				&& Tools.checkBoxInter(touchAreaOfRightSoft[0],
						touchAreaOfRightSoft[1], touchAreaOfRightSoft[2],
						touchAreaOfRightSoft[3], x, y, 0, 0)) {
			newState = Key.RIGHT_SOFT;
		} else if (touchAreaOf0 != null
				&& Tools.checkBoxInter(touchAreaOf0[0], touchAreaOf0[1],
						touchAreaOf0[2], touchAreaOf0[3], x, y, 0, 0)) {
			newState = (short) '0';
		} else if (touchAreaOf1 != null
				&& Tools.checkBoxInter(touchAreaOf1[0], touchAreaOf1[1],
						touchAreaOf1[2], touchAreaOf1[3], x, y, 0, 0)) {
			newState = (short) '1';
		} else if (touchAreaOf3 != null
				&& Tools.checkBoxInter(touchAreaOf3[0], touchAreaOf3[1],
						touchAreaOf3[2], touchAreaOf3[3], x, y, 0, 0)) {
			newState = (short) '3';
		} else if (touchAreaOf7 != null
				&& Tools.checkBoxInter(touchAreaOf7[0], touchAreaOf7[1],
						touchAreaOf7[2], touchAreaOf7[3], x, y, 0, 0)) {
			newState = (short) '7';
		} else if (touchAreaOf9 != null
				&& Tools.checkBoxInter(touchAreaOf9[0], touchAreaOf9[1],
						touchAreaOf9[2], touchAreaOf9[3], x, y, 0, 0)) {
			newState = (short) '9';
		} else if (touchAreaOfStar != null
				&& Tools.checkBoxInter(touchAreaOfStar[0], touchAreaOfStar[1],
						touchAreaOfStar[2], touchAreaOfStar[3], x
								- (SceneCanvas.self.width - SystemPan.width)
								/ 2, y
								- (SceneCanvas.self.height - SystemPan.height)
								/ 2, 0, 0)) {
			newState = (short) '*';
		} else if (touchAreaOfPound != null
				&& Tools.checkBoxInter(touchAreaOfPound[0],
						touchAreaOfPound[1], touchAreaOfPound[2],
						touchAreaOfPound[3], x
								- (SceneCanvas.self.width - SystemPan.width)
								/ 2, y
								- (SceneCanvas.self.height - SystemPan.height)
								/ 2, 0, 0)) {
			newState = (short) '#';
		}
		return newState;
	}

	public static void drawTouchArea(Graphics g) {
		// Debug view: each active area gets a blue outline with its label at the top-left corner.
		g.setColor(0xff);
		if (touchAreaOfLeftSoft != null) {
			g.drawRect(touchAreaOfLeftSoft[0], touchAreaOfLeftSoft[1],
					touchAreaOfLeftSoft[2], touchAreaOfLeftSoft[3]);
			g.drawString("\u786E\u5B9A\u952E", touchAreaOfLeftSoft[0],
					touchAreaOfLeftSoft[1], 20);
		}
		if (touchAreaOfRightSoft != null) {
			g.drawRect(touchAreaOfRightSoft[0], touchAreaOfRightSoft[1],
					touchAreaOfRightSoft[2], touchAreaOfRightSoft[3]);
			g.drawString("\u8FD4\u56DE\u952E", touchAreaOfRightSoft[0],
					touchAreaOfRightSoft[1], 20);
		}
		if (touchAreaOf0 != null) {
			g.drawRect(touchAreaOf0[0], touchAreaOf0[1], touchAreaOf0[2],
					touchAreaOf0[3]);
			g.drawString("0\u952E", touchAreaOf0[0], touchAreaOf0[1], 20);
		}
		if (touchAreaOf1 != null) {
			g.drawRect(touchAreaOf1[0], touchAreaOf1[1], touchAreaOf1[2],
					touchAreaOf1[3]);
			g.drawString("1\u952E", touchAreaOf1[0], touchAreaOf1[1], 20);
		}
		if (touchAreaOf3 != null) {
			g.drawRect(touchAreaOf3[0], touchAreaOf3[1], touchAreaOf3[2],
					touchAreaOf3[3]);
			g.drawString("3\u952E", touchAreaOf3[0], touchAreaOf3[1], 20);
		}
		if (touchAreaOf7 != null) {
			g.drawRect(touchAreaOf7[0], touchAreaOf7[1], touchAreaOf7[2],
					touchAreaOf7[3]);
			g.drawString("7\u952E", touchAreaOf7[0], touchAreaOf7[1], 20);
		}
		if (touchAreaOf9 != null) {
			g.drawRect(touchAreaOf9[0], touchAreaOf9[1], touchAreaOf9[2],
					touchAreaOf9[3]);
			g.drawString("9\u952E", touchAreaOf9[0], touchAreaOf9[1], 20);
		}
		if (touchAreaOfStar != null) {
			g.drawRect(touchAreaOfStar[0], touchAreaOfStar[1],
					touchAreaOfStar[2], touchAreaOfStar[3]);
			g.drawString("*\u952E", touchAreaOfStar[0], touchAreaOfStar[1], 20);
		}
		if (touchAreaOfPound != null) {
			g.drawRect(touchAreaOfPound[0], touchAreaOfPound[1],
					touchAreaOfPound[2], touchAreaOfPound[3]);
			g.drawString("#\u952E", touchAreaOfPound[0], touchAreaOfPound[1],
					20);
		}
	}

	public static int getRandInt(int startInt, int endInt) {
		// Inclusive range: startInt 3 and endInt 5 give a modulus of 3 and a result in 3..5. When
		// endInt equals startInt - 1 the modulus is 0 and an ArithmeticException is thrown.
		int tmp = startInt
				+ (Math.abs(SceneCanvas.ran.nextInt()) % (endInt - startInt + 1));
		return tmp;
	}
	/**
	 * Each numN image is a horizontal strip of equal-width glyphs; numNW is one glyph's width and
	 * numNH the strip height, both set by loadNumberImg.
	 */
	static byte num1W;

	static byte num1H;
	static Image num1;
	static byte num2W;
	static byte num2H;

	static Image num2;
	static byte num3W;
	static byte num3H;

	static Image num3;
	static byte num4W;
	static byte num4H;

	static Image num4;
	static byte num5W;
	static byte num5H;

	static Image num5;
	static byte num6W;
	static byte num6H;

	static Image num6;
	static byte num7W;
	static byte num7H;

	static Image num7;
	static byte num8W;
	static byte num8H;

	static Image num8;
	static byte num9W;
	static byte num9H;

	static Image num9;

	/**
	 * Each call loads at most the one slot named by numberIndex, and only while that slot's image
	 * is null. Glyph width is the strip width divided by the glyph count for that slot: 10 for
	 * slots 1 to 4, 13 for slot 5 and 14 for slots 6 to 9. If the pool returns null, the sizes
	 * keep their old values.
	 */
	public static void loadNumberImg(int numberIndex) {
		int num = 10;
		if (numberIndex == 1) {
			if (num1 == null) {
				num1 = Pool.getImageFromPool("/sys/240menunum01.png", 0);
				if (num1 != null) {
					num1W = (byte) (num1.getWidth() / num);
					num1H = (byte) num1.getHeight();
				}
			}
		}

		if (numberIndex == 2) {
			if (num2 == null) {
				num2 = Pool.getImageFromPool("/sys/240menunum03.png", 0);
				if (num2 != null) {
					num2W = (byte) (num2.getWidth() / num);
					num2H = (byte) num2.getHeight();
				}
			}
		}

		if (numberIndex == 3) {
			if (num3 == null) {
				num3 = Pool.getImageFromPool("/sys/240menunum05.png", 0);
				if (num3 != null) {
					num3W = (byte) (num3.getWidth() / num);
					num3H = (byte) num3.getHeight();
				}
			}
		}

		if (numberIndex == 4) {
			if (num4 == null) {
				// Slot 4 loads the same path as slot 1 but has its own fields.
				num4 = Pool.getImageFromPool("/sys/240menunum01.png", 0);
				if (num4 != null) {
					num4W = (byte) (num4.getWidth() / num);
					num4H = (byte) num4.getHeight();
				}
			}
		}

		if (numberIndex == 5) {
			if (num5 == null) {
				num5 = Pool.getImageFromPool("/sys/240menunum07.png", 0);
				if (num5 != null) {
					num5W = (byte) (num5.getWidth() / 13);
					num5H = (byte) num5.getHeight();
				}
			}
		}

		if (numberIndex == 6) {
			if (num6 == null) {
				num6 = Pool.getImageFromPool("/battle/240btnum01.png", 0);
				if (num6 != null) {
					num6W = (byte) (num6.getWidth() / 14);
					num6H = (byte) num6.getHeight();
				}
			}
		}

		if (numberIndex == 7) {
			if (num7 == null) {
				num7 = Pool.getImageFromPool("/battle/240btnum02.png", 0);
				if (num7 != null) {
					num7W = (byte) (num7.getWidth() / 14);
					num7H = (byte) num7.getHeight();
				}
			}
		}

		if (numberIndex == 8) {
			if (num8 == null) {
				num8 = Pool.getImageFromPool("/battle/240btnum03.png", 0);
				if (num8 != null) {
					num8W = (byte) (num8.getWidth() / 14);
					num8H = (byte) num8.getHeight();
				}
			}
		}

		if (numberIndex == 9) {
			if (num9 == null) {
				num9 = Pool.getImageFromPool("/sys/240btnum04.png", 0);
				if (num9 != null) {
					num9W = (byte) (num9.getWidth() / 14);
					num9H = (byte) num9.getHeight();
				}
			}
		}
	}
	/**
	 * Only the images are released, and the width and height fields keep their values; a later
	 * loadNumberImg call loads the image again.
	 */
	public static void clearNumImg() {
		num9 = null;
		num8 = null;
		num7 = null;
		num6 = null;
		num5 = null;

		num4 = null;
		num3 = null;
		num2 = null;
		num1 = null;

	}

	static Image img_scrollBar1;
	static Image img_scrollBar2;

	/**
	 * Milliseconds to an unpadded "h:m:s" string: 3725000 ms is 3725 s, which gives "1:2:5".
	 */
	public static String getHourMinuteSecond(long time) {
		String tempHour = "";

		long tempSecond = time / 1000;

		short hour = (short) (tempSecond / 3600);
		tempHour += hour + ":";

		byte minute = (byte) (tempSecond % 3600 / 60);
		tempHour += minute + ":";

		byte second = (byte) (tempSecond % 3600 % 60);
		tempHour += second;

		return tempHour;
	}

	/**
	 * Returns a new array one element longer with ani at the end; a null array gives a one-element
	 * array.
	 */
	public static Animate[] addToAniArr(Animate[] aniArr, Animate ani) {
		Animate[] tmp;
		if (aniArr == null) {
			tmp = new Animate[] { ani };
		} else {
			tmp = new Animate[aniArr.length + 1];
			System.arraycopy(aniArr, 0, tmp, 0, aniArr.length);
			tmp[tmp.length - 1] = ani;
		}
		return tmp;
	}

	/**
	 * The elements after index are shifted left in the caller's array itself before the copy, so
	 * that array is changed too: [a, b, c] with index 1 becomes [a, c, c] and [a, c] is returned.
	 * A null or single-element array returns null.
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index) {
		if (aniArr == null || aniArr.length == 1) {
			return null;
		}
		for (int i = index; i < aniArr.length - 1; i++) {
			aniArr[i] = aniArr[i + 1];
		}
		Animate[] tmp = new Animate[aniArr.length - 1];
		System.arraycopy(aniArr, 0, tmp, 0, aniArr.length - 1);
		return tmp;
	}

	public static short[] getRoundLoca(int r, int angle) {
		// Only one turn is removed: 450 becomes 90, but 800 only becomes 440.
		if (angle > 360) {
			angle -= 360;
		}
		short[] loca = new short[2];
		// r and the angle are converted to MyMath fixed point, multiplied by the cosine and sine
		// of the angle in radians, and converted back, which gives the point's offset from the
		// circle centre.
		int x = MyMath
				.mul(MyMath.toFP(r), MyMath.cos(MyMath.toRadians(MyMath
						.toFP(angle))));
		int y = MyMath
				.mul(MyMath.toFP(r), MyMath.sin(MyMath.toRadians(MyMath
						.toFP(angle))));
		loca[0] = (short) MyMath.toInt(x);
		loca[1] = (short) MyMath.toInt(y);
		return loca;
	}

	/**
	 * Scales the current value to a bar length and caps it at full length: 30 of 120 with
	 * frameLength 60 gives 15, and any value at or above MaxHp gives 60.
	 */
	public static int getPercent(int nonceHp, int MaxHp, int frameLength) {
		if (nonceHp < MaxHp) {
			return nonceHp * frameLength / MaxHp;
		} else {
			return frameLength;
		}
	}

	/**
	 * The same grow-by-one pattern as addToAniArr; the added row is stored by reference.
	 */
	public static String[][] addToStringArr2(String[][] intArr, String[] addInt) {
		String[][] tmp;
		if (intArr == null) {
			tmp = new String[][] { addInt };
		} else {
			tmp = new String[intArr.length + 1][];
			System.arraycopy(intArr, 0, tmp, 0, intArr.length);
			tmp[tmp.length - 1] = addInt;
		}
		return tmp;
	}

	public static short[][][] addToShortArr3(short[][][] shortArr,
			short[][] addShortArray) {
		short[][][] tmp;
		if (shortArr == null) {
			tmp = new short[][][] { addShortArray };
		} else {
			tmp = new short[shortArr.length + 1][][];
			System.arraycopy(shortArr, 0, tmp, 0, shortArr.length);
			tmp[tmp.length - 1] = addShortArray;
		}
		return tmp;
	}


	/**
	 * 得到数字图片
	 * @param number
	 * @param numImg
	 * @param w
	 * @param h
	 * @return
	 */
	public static Image[] getNumImgArr(int number, Image numImg, int w, int h) {
		Image[] tempImgArr;
		// The frames are cached per source image in the shared hashtable; if getImageOfClip sliced
		// this image first, its frames are returned instead, whatever the w given here.
		if (!hashtable.containsKey(numImg)) {
			// One frame of width w from the top row for each whole multiple of w in the strip
			// width.
			tempImgArr = new Image[(numImg.getWidth() / w)];
			for (int i = 0; i < tempImgArr.length; i++) {
				tempImgArr[i] = Image.createImage(numImg, i * w, 0, w, h, 0);
			}
			hashtable.put(numImg, tempImgArr);
		} else {
			tempImgArr = (Image[]) hashtable.get(numImg);
		}
		String numStr = String.valueOf(number);
		Image[] imgArr = new Image[numStr.length()];
		for (int i = 0; i < numStr.length(); i++) {
			char c = numStr.charAt(i);
			// The minus sign is 3 below '0' in character codes, so it gives -3 and uses frame 10;
			// negative numbers therefore need a strip with at least 11 frames. Example: -42 gives
			// frames 10, 4 and 2.
			byte pos = (byte) (c - '0');
			if (pos >= 0 && pos <= 9) {
				imgArr[i] = tempImgArr[pos];
			} else if (pos == -3) {// 负号
				imgArr[i] = tempImgArr[10];
			}
		}
		return imgArr;
	}

	/**
	 * Produces 1-based frame numbers in the form getImageOfClip expects: digit d becomes d + 1 and
	 * minus becomes 11, so 305 gives [4, 1, 6].
	 */
	public static short[] getNumberClipArr(int num) {
		String numStr = String.valueOf(num);
		short[] temp = new short[numStr.length()];
		for (int i = 0; i < numStr.length(); i++) {
			char c = numStr.charAt(i);
			byte pos = (byte) (c - '0');
			if (pos >= 0 && pos <= 9) {
				temp[i] = (short) (pos + 1);
			} else if (pos == -3) {// 負號
				temp[i] = 11;
			}
		}
		return temp;
	}

	/**
	 * Cache of sliced frames keyed by source image, shared by getNumImgArr and getImageOfClip; an
	 * entry keeps its source and frames in memory.
	 */
	static Hashtable hashtable = new Hashtable();

	/**
	 * 取得图片中单个图片时
	 * @param img
	 * @param clipW
	 * @param clipH
	 * @param indexArr
	 * @return
	 */
	public static Image[] getImageOfClip(Image img, int clipW, int clipH,
			short[] indexArr){
		Image[] imgArr = null;
		if (img == null) {
			imgArr = null;
		} else {
			imgArr = null;
			Image[] tempImgArr;
			if (!hashtable.containsKey(img)) {
				// Frames are numbered row by row, left to right; a 96 by 64 sheet cut into 32 by
				// 32 clips gives 6 frames, and frame 4 is at row 1, column 0.
				tempImgArr = new Image[img.getWidth() / clipW * img.getHeight()
						/ clipH];
				int imgWidth_MIDP10 = img.getWidth();
				for (int i = 0; i < tempImgArr.length; i++) {
					int columns = imgWidth_MIDP10 / clipW;
					int row = i / columns;
					int column = i % columns;
					int i1 = column * clipW;
					int i2 = row * clipH;
					try {
						tempImgArr[i] = Image.createImage(img, i1, i2, clipW,
								clipH, 0);
					} catch (Exception e) {
						e.printStackTrace();
						// A failed slice returns null, and nothing is cached, so the next call
						// tries again.
						return null;
					}
				}
				hashtable.put(img, tempImgArr);
			} else {
				tempImgArr = (Image[]) hashtable.get(img);
			}
			if (tempImgArr != null) {
				imgArr = new Image[indexArr.length];
				for (int i = 0; i < indexArr.length; i++) {
					// indexArr holds 1-based frame numbers; each must be between 1 and the frame
					// count.
					imgArr[i] = tempImgArr[indexArr[i] - 1];
				}
			}
		}
		return imgArr;
	}

	/**
	 * Each row is {state, action, nextState}; the first matching row decides. The result is 0 when
	 * no row matches or the table is null.
	 */
	public static byte getNextStateByAct(byte[][] stateTable, int currentState,
			int act) {
		byte b = 0;
		for (short i = 0; stateTable != null && i < stateTable.length; i++) {
			if (stateTable[i][0] == currentState && stateTable[i][1] == act) {
				b = stateTable[i][2];
				break;
			}
		}
		return b;
	}

	/**
	 * Returns true on the first element equal to str; a null array gives false.
	 */
	public static boolean intArrContain(String[] strArr, String str) {
		boolean z = false;
		if (strArr != null) {
			for (int i = 0; i < strArr.length; i++) {
				if (strArr[i].equals(str)) {
					return true;
				}
			}
		}
		return z;
	}

	public static MyLayer[] addToMyLayerArr(MyLayer[] myLayerArr,
			MyLayer myLayer) {
		MyLayer[] tmp;
		if (myLayerArr == null) {
			tmp = new MyLayer[] { myLayer };
		} else {
			tmp = new MyLayer[myLayerArr.length + 1];
			System.arraycopy(myLayerArr, 0, tmp, 0, myLayerArr.length);
			tmp[tmp.length - 1] = myLayer;
		}
		return tmp;
	}

	/**
	 * alpha is a percentage from 1 to 100; anything else is printed and gives null, as does a
	 * missing image.
	 */
	public static Image getAlphaImg(String imgPath, int alpha){
		Image image;
		if (alpha > 100 || alpha <= 0) {
			System.out.println("透明度 alpha=" + alpha);
			image = null;
		} else {
			Image img = Pool.getImageFromPool(imgPath, 0);
			if (img != null) {
				int data[] = new int[img.getWidth() * img.getHeight()];
				img.getRGB(data, 0, img.getWidth(), 0, 0, img.getWidth(), img
						.getHeight());
				if (data != null) {
					// Example: alpha 50 becomes 127 of 255.
					int alpha16 = alpha * 255 / 100;
					for (int i = 0; i < data.length; i++) {
						// The alpha of every pixel is replaced rather than scaled, so fully
						// transparent pixels also become 127; with Config.alphaFill off, every
						// pixel is made opaque.
						if (Config.alphaFill) {
							data[i] = (alpha16 << 24) + (data[i] & 0x00ffffff);
						} else {
							data[i] = 0xff000000 + (data[i] & 0x00ffffff);
						}
					}
					return Image.createRGBImage(data, img.getWidth(), img
							.getHeight(), true);
				}
			}
			image = null;
		}
		return image;
	}

	/**
	 * Draws num distinct values from startInt..endInt by removing each pick from the pool, for
	 * example 3 of 1..5. The result is null when the range holds fewer than num values, and also
	 * when num is 0.
	 */
	public static int[] getRandIntArray(int startInt, int endInt, int num) {
		int[] returnInt = null;
		int[] tempInt = null;
		if (endInt - startInt + 1 >= num) {
			for (int i = 0; i < endInt - startInt + 1; i++) {
				tempInt = Tools.addToIntArr(tempInt, (startInt + i));
			}
			for (int j = 0; j < num; j++) {
				int temp = getRandInt(0, tempInt.length - 1);
				returnInt = Tools.addToIntArr(returnInt, tempInt[temp]);
				tempInt = Tools.removeOneFromIntArr(tempInt, temp);
			}
			return returnInt;
		}else return null;

	}

	public static void drawMoveImage(Graphics g, int x, int y, int w, Image img,
			int transform, int moveType) {
		if (img != null) {
			int x_item;
			// The image and its transformed copy repeat every two widths, so x is wrapped by 2 *
			// width. For a positive x, type 1 keeps it in [0, 2w) and type 2 moves it to [-2w, 0);
			// other types leave x as given.
			if (moveType == 1) {
				x = x % (img.getWidth() * 2);
			} else if (moveType == 2) {
				x = x % (img.getWidth() * 2) - img.getWidth() * 2;
			}
			// Tiles cover w plus two extra widths so that the wrapped start still fills the area:
			// a 40-pixel image over 240 pixels needs 320 / 40 = 8 tiles.
			int i = w + img.getWidth() * 2;
			int countDraw = i / img.getWidth();
			if (i % img.getWidth() != 0) {
				countDraw++;
			}

			// Tiles alternate between the plain image and the transformed one
			for (short i1 = 0; i1 < countDraw; i1++) {
				x_item = x + img.getWidth() * i1;
				if (i1 % 2 == 0) {
					g.drawImage(img, x_item, y, 20);
				} else {
					g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
							transform, x_item, y, 20);
				}
			}
		}
	}

	public static final void drawCharWithShadow(Graphics g, char curChar, int x, int y, int fontColor, int boardColor, int anchor) {
		// outline
		g.setColor(boardColor);
		g.drawChar(curChar, x, y - 1, anchor);
		g.drawChar(curChar, x, y + 1, anchor);
		g.drawChar(curChar, x - 1, y, anchor);
		g.drawChar(curChar, x + 1, y, anchor);
		// glyph
		g.setColor(fontColor);
		g.drawChar(curChar, x, y, anchor);
	}

	/**
	 * Sets the on-screen key flags: 0 shows OK, cancel and the directions; 1 hides OK; 2 hides
	 * cancel; 3 hides OK and cancel but keeps the directions; 4 hides all three; 5 shows only OK.
	 * Any other type leaves them unchanged.
	 */
	public static void touchChoice(int type){
		if(type==0){
			if(!VKey.show_ok){VKey.show_ok=true;}
			if(!VKey.show_cancel){VKey.show_cancel=true;}
			if(!VKey.showFour_Direction){VKey.showFour_Direction=true;} 
		}else if(type==1){
			if(VKey.show_ok){VKey.show_ok=false;}
			if(!VKey.show_cancel){VKey.show_cancel=true;}
			if(!VKey.showFour_Direction){VKey.showFour_Direction=true;} 
		}else if(type==2){
			if(!VKey.show_ok){VKey.show_ok=true;}
			if(VKey.show_cancel){VKey.show_cancel=false;}
			if(!VKey.showFour_Direction){VKey.showFour_Direction=true;}
		}else if(type==3){
			if(VKey.show_ok){VKey.show_ok=false;}
			if(VKey.show_cancel){VKey.show_cancel=false;}
			if(!VKey.showFour_Direction){VKey.showFour_Direction=true;} 
		}else if(type==4){
			if(VKey.show_ok){VKey.show_ok=false;}
			if(VKey.show_cancel){VKey.show_cancel=false;}
			if(VKey.showFour_Direction){VKey.showFour_Direction=false;} 
		}else if(type==5){
			if(!VKey.show_ok){VKey.show_ok=true;}
			if(VKey.show_cancel){VKey.show_cancel=false;}
			if(VKey.showFour_Direction){VKey.showFour_Direction=false;} 
		}
	}
}
