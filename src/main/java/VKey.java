/*
 * Draws an on-screen touch pad over the game screen image and turns pointer events into key
 * presses on SceneCanvas.self. The pad has a four-way direction pad, an OK button and a cancel
 * button. init must run first: it reads the screen size from Config, loads the button images and
 * builds an {x, y, width, height} touch rectangle for each button. pointerPressed and
 * pointerDragged test the touch point against those rectangles and call keyPressedEx.
 * pointerReleased clears pressedKey, and drawVKpad reads that same pressedKey array to pick which
 * pad image to show.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class VKey {
	/**
	 * Screen size used to anchor the buttons; these defaults hold until init finds positive values
	 * in Config.screenSize.
	 */
	static short fullScreenWidth = 480;
	static short fullScreenHeight = 270;
	public static byte maxVolume = 100;
	private static Image img_Four_Direction;
	private static Image img_up;
	private static Image img_down;
	private static Image img_left;
	private static Image img_right;
	private static Image img_ok;
	private static Image img_cancel;
	/**
	 * Button centers: the pad's x is measured from the left edge, the negative x offsets are added
	 * to fullScreenWidth, and every y offset is added to fullScreenHeight, so the controls stay in
	 * the bottom corners at any screen size.
	 */
	private static short x_Four_Direction = 80;
	private static short y_Four_Direction = -80;
	private static short x_ok = -55;
	private static short y_ok = -80;
	private static short x_cancel = -130;
	private static short y_cancel = -50;
	/**
	 * These flags gate drawing and pointerPressed; pointerDragged tests the direction areas
	 * regardless of showFour_Direction.
	 */
	static boolean showFour_Direction = true;
	static boolean show_ok = true;
	static boolean show_cancel = true;
	/**
	 * Each touch area is {x, y, width, height} in screen pixels, filled by init and null until
	 * then.
	 */
	private static short[] key_ok_TouchArea;
	private static short[] key_cancel_TouchArea;
	private static short[] key_left_TouchArea;
	private static short[] key_right_TouchArea;
	private static short[] key_up_TouchArea;
	private static short[] key_down_TouchArea;
    /**
     * Set by pointerPressed: true only when the touch hit none of the shown buttons.
     */
    static boolean isFindPath;
	
	public static void init() {
		// Config.screenSize is cleared after reading, so a later init call keeps the size found
		// the first time.
		if(Config.screenSize!=null){
			if(Config.screenSize[0] > 0){
				fullScreenWidth = Config.screenSize[0];
			}
			if(Config.screenSize[1] > 0){
				fullScreenHeight = Config.screenSize[1];
			}
			Config.screenSize = null;
		}

		img_Four_Direction = Tools.getImageByPath("/virtualkey/arbutton00a50.png");
		img_up = Tools.getImageByPath("/virtualkey/arbutton01a50.png");
		img_down = Tools.getImageByPath("/virtualkey/arbutton02a50.png");
		img_left = Tools.getImageByPath("/virtualkey/arbutton03a50.png");
		img_right = Tools.getImageByPath("/virtualkey/arbutton04a50.png");
		img_ok = Tools.getImageByPath("/virtualkey/ok.png");
		img_cancel = Tools.getImageByPath("/virtualkey/cancel.png");
		
		// Up and down areas are 50 wide and 60 tall, left and right are 60 wide and 50 tall, each
		// space pixels from the pad center. With the defaults the center is (80, 190): up is at x
		// 55, y 110 (ending at 170), down starts at y 210, left is at x 0, y 165, and right starts
		// at x 100.
		final short[] area_w_h = { 60, 50 };
		final short space = 20;
		key_up_TouchArea = new short[] { (short) (x_Four_Direction - area_w_h[1] / 2), (short) (fullScreenHeight + y_Four_Direction - space - area_w_h[0]), area_w_h[1], area_w_h[0] };
		key_down_TouchArea = new short[] { (short) (x_Four_Direction - area_w_h[1] / 2), (short) (fullScreenHeight + y_Four_Direction + space), area_w_h[1], area_w_h[0] };
		key_left_TouchArea = new short[] { (short) (x_Four_Direction - space - area_w_h[0]), (short) (fullScreenHeight + y_Four_Direction - area_w_h[1] / 2), area_w_h[0], area_w_h[1] };
		key_right_TouchArea = new short[] { (short) (x_Four_Direction + space), (short) (fullScreenHeight + y_Four_Direction - area_w_h[1] / 2), area_w_h[0], area_w_h[1] };
		// OK and cancel areas are squares whose side is the image width, centered where drawVKpad
		// draws the image; at 480 wide, OK is centered at (425, 190).
		key_ok_TouchArea = new short[] { (short) (fullScreenWidth + x_ok - img_ok.getWidth() / 2), (short) (fullScreenHeight + y_ok - img_ok.getWidth() / 2), (short) img_ok.getWidth(), (short) img_ok.getWidth() };
		key_cancel_TouchArea = new short[] { (short) (fullScreenWidth + x_cancel - img_cancel.getWidth() / 2), (short) (fullScreenHeight + y_cancel - img_cancel.getWidth() / 2), (short) img_cancel.getWidth(), (short) img_cancel.getWidth() };
	}

	public static void drawVKpad(Graphics g, Image gameScreenImg) {
		// Nothing, not even the game image, is drawn when gameScreenImg is null.
		if(gameScreenImg!=null){
			g.drawImage(gameScreenImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			// Only one pad image is drawn; if several directions are held, the first match in up,
			// down, left, right order wins.
			if (showFour_Direction) {
				if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP)) {
					g.drawImage(img_up, x_Four_Direction, fullScreenHeight + y_Four_Direction, Graphics.HCENTER | Graphics.VCENTER);
				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)) {
					g.drawImage(img_down, x_Four_Direction, fullScreenHeight + y_Four_Direction, Graphics.HCENTER | Graphics.VCENTER);
				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)) {
					g.drawImage(img_left, x_Four_Direction, fullScreenHeight + y_Four_Direction, Graphics.HCENTER | Graphics.VCENTER);
				} else if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT)) {
					g.drawImage(img_right, x_Four_Direction, fullScreenHeight + y_Four_Direction, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					g.drawImage(img_Four_Direction, x_Four_Direction, fullScreenHeight + y_Four_Direction, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			if (show_ok) {
				g.drawImage(img_ok, fullScreenWidth + x_ok, fullScreenHeight + y_ok, Graphics.HCENTER | Graphics.VCENTER);
				if (Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.FIRE)) {
					g.drawImage(img_ok, fullScreenWidth + x_ok, fullScreenHeight + y_ok, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			if (show_cancel) {
				g.drawImage(img_cancel, fullScreenWidth + x_cancel, fullScreenHeight + y_cancel, Graphics.HCENTER | Graphics.VCENTER);
				if (Tools.intArrContain(SceneCanvas.self.pressedKey, Key.RIGHT_SOFT)) {
					g.drawImage(img_cancel, fullScreenWidth + x_cancel, fullScreenHeight + y_cancel, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			// In debug mode every touch area is outlined in red, so init must have run or these
			// arrays are null.
			if (Config.debug) {
				g.setColor(0xFF0000);
				g.drawRect(key_ok_TouchArea[0], key_ok_TouchArea[1], key_ok_TouchArea[2], key_ok_TouchArea[3]);
				g.drawRect(key_cancel_TouchArea[0], key_cancel_TouchArea[1], key_cancel_TouchArea[2], key_cancel_TouchArea[3]);
				g.drawRect(key_up_TouchArea[0], key_up_TouchArea[1], key_up_TouchArea[2], key_up_TouchArea[3]);
				g.drawRect(key_down_TouchArea[0], key_down_TouchArea[1], key_down_TouchArea[2], key_down_TouchArea[3]);
				g.drawRect(key_left_TouchArea[0], key_left_TouchArea[1], key_left_TouchArea[2], key_left_TouchArea[3]);
				g.drawRect(key_right_TouchArea[0], key_right_TouchArea[1], key_right_TouchArea[2], key_right_TouchArea[3]);
			}
		}
	}

	public static void pointerPressed(int x, int y) {
        isFindPath = true;
        // The touch point is passed as a box with zero width and height.
        short[] touchArea = new short[4];
        touchArea[0] = (short) x;
        touchArea[1] = (short) y;
        // The checks are independent ifs, so a point inside overlapping areas presses each of
        // those keys.
        if (showFour_Direction) {
            if (Tools.checkBoxInter(key_up_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Canvas.UP);
                isFindPath = false;
            }
            if (Tools.checkBoxInter(key_down_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Canvas.DOWN);
                isFindPath = false;
            }
            if (Tools.checkBoxInter(key_left_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Canvas.LEFT);
                isFindPath = false;
            }
            if (Tools.checkBoxInter(key_right_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Canvas.RIGHT);
                isFindPath = false;
            }
        }
        if (show_ok) {
            if (Tools.checkBoxInter(key_ok_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Canvas.FIRE);
                isFindPath = false;
            }
        }
        if (show_cancel) {
            if (Tools.checkBoxInter(key_cancel_TouchArea, touchArea)) {
                SceneCanvas.self.keyPressedEx(Key.RIGHT_SOFT);
                isFindPath = false;
            }
        }
    }

	public static void pointerDragged(int x, int y) {
		short[] touchArea = new short[4];
		touchArea[0] = (short) x;
		touchArea[1] = (short) y;
		// Only one direction counts per move, in up, down, left, right order. A new direction
		// replaces all held keys before it is pressed. Staying in a direction that is already held
		// does nothing, so keyPressedEx is not repeated on each move, and leaving every area keeps
		// the last key held.
		if (Tools.checkBoxInter(key_up_TouchArea, touchArea)) {
            if (!Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.UP)) {
                SceneCanvas.self.pressedKey = null;
                SceneCanvas.self.keyPressedEx(Canvas.UP);
            }
        } else if (Tools.checkBoxInter(key_down_TouchArea, touchArea)) {
            if (!Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.DOWN)) {
                SceneCanvas.self.pressedKey = null;
                SceneCanvas.self.keyPressedEx(Canvas.DOWN);
            }
        } else if (Tools.checkBoxInter(key_left_TouchArea, touchArea)) {
            if (!Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.LEFT)) {
                SceneCanvas.self.pressedKey = null;
                SceneCanvas.self.keyPressedEx(Canvas.LEFT);
            }
        } else if (Tools.checkBoxInter(key_right_TouchArea, touchArea)) {
            if (!Tools.intArrContain(SceneCanvas.self.pressedKey, Canvas.RIGHT)) {
                SceneCanvas.self.pressedKey = null;
                SceneCanvas.self.keyPressedEx(Canvas.RIGHT);
            }
        }
	}

	public static void pointerReleased(int x, int y) {
		// Any release clears every held key, wherever the pointer is.
		SceneCanvas.self.pressedKey = null;
	}
}
