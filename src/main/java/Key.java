/*
 * Translates raw device key codes into game actions using per-action tables of accepted codes. The
 * tables start with built-in defaults, and readKeyConfig can replace any of them from a text file.
 * getGameAction scans them in a fixed order: fire, the four directions, the soft keys, star,
 * pound, then digits. It returns the first match, or 0.
 */
import javax.microedition.lcdui.Canvas;

public final class Key {
	/** 上，下，左，右，开火（设为方向键的中间） */
	public static short[] KEY_UP  = { -1 }, KEY_DOWN = {-2},KEY_LEFT = {-3},KEY_RIGHT = { -4 },KEY_FIRE = {-5},
	        // 左软键，右软键
			KEY_LEFT_SOFT = { -6, -21, 21 }, KEY_RIGHT_SOFT = { -7, -22, 22 };
	
	/**
	 * Row i holds the codes for digit i; the defaults 48 to 57 equal Canvas.KEY_NUM0 to KEY_NUM9.
	 */
	public static short[][] KEY_NUMS = { { 48 }, { 49 }, { 50 }, { 51 }, { 52 }, 
		    								{ 53 }, { 54 }, { 55 }, { 56 }, { 57 } };
	public static short[] KEY_STAR = {42}, KEY_POUND = {35};
	/**
	 * Returned for the soft keys; 998 and 999 match no Canvas game action or key constant.
	 */
	public static short LEFT_SOFT = 998, RIGHT_SOFT = 999;

	

	/**
	 * Each property (u, d, l, r, ok, sl, sr, star, pound) replaces its whole table only when
	 * present; an absent one keeps the current list.
	 */
	public static void readKeyConfig(String path) {
		String keysetFile = Tools.readUTFFile(path);
		short[] keycode = null;

		keycode = Tools.getShortArrProperty(keysetFile, "u");
		if (keycode != null) {
			KEY_UP = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "d");
		if (keycode != null) {
			KEY_DOWN = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "l");
		if (keycode != null) {
			KEY_LEFT = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "r");
		if (keycode != null) {
			KEY_RIGHT = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "ok");
		if (keycode != null) {
			KEY_FIRE = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "sl");
		if (keycode != null) {
			KEY_LEFT_SOFT = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "sr");
		if (keycode != null) {
			KEY_RIGHT_SOFT = keycode;
		}
		// Lines of the number: section replace KEY_NUMS rows by position, so the first line sets
		// digit 0; null lines keep the old row.
		short[][] keyNum = Tools.getShortLineArrEx2(keysetFile, "number:", "end", "=");
		for (int i = 0; keyNum != null && i < keyNum.length; i++) {
			if (keyNum[i] != null){
				KEY_NUMS[i] = keyNum[i];
			}
		}
		keycode = Tools.getShortArrProperty(keysetFile, "star");
		if (keycode != null){
			KEY_STAR = keycode;
		}
		keycode = Tools.getShortArrProperty(keysetFile, "pound");
		if (keycode != null){
			KEY_POUND = keycode;
		}

	}

	public static void readKeyConfig() {
		readKeyConfig("/bin/key.txt");
	}

	public static int getGameKey(int keyCode) {
		return getGameAction(keyCode);
	}

	public static int getGameAction(int keyCode) {
		return getGameAction(keyCode, true);
	}

	/**
	 * The first table holding keyCode wins, so a code listed for both fire and a digit returns
	 * FIRE.
	 */
	public static int getGameAction(int keyCode, boolean numTodir){
		for (int i = 0; i < KEY_FIRE.length; i++) {
			if (keyCode == KEY_FIRE[i]) {
				return Canvas.FIRE;
			}
		}
		for (int i = 0; i < KEY_UP.length; i++) {
			if (keyCode == KEY_UP[i]) {
				return Canvas.UP;
			}
		}
		for (int i = 0; i < KEY_DOWN.length; i++) {
			if (keyCode == KEY_DOWN[i]) {
				return Canvas.DOWN;
			}
		}
		for (int i = 0; i < KEY_LEFT.length; i++) {
			if (keyCode == KEY_LEFT[i]) {
				return Canvas.LEFT;
			}
		}
		for (int i = 0; i < KEY_RIGHT.length; i++) {
			if (keyCode == KEY_RIGHT[i]) {
				return Canvas.RIGHT;
			}
		}

		for (int i = 0; i < KEY_LEFT_SOFT.length; i++) {
			if (keyCode == KEY_LEFT_SOFT[i]) {
				return LEFT_SOFT;
			}
		}
		for (int i = 0; i < KEY_RIGHT_SOFT.length; i++) {
			if (keyCode == KEY_RIGHT_SOFT[i]) {
				return RIGHT_SOFT;
			}
		}

		for (int i = 0; i < KEY_STAR.length; i++) {
			if (keyCode == KEY_STAR[i]) {
				return Canvas.KEY_STAR;
			}
		}
		for (int i = 0; i < KEY_POUND.length; i++) {
			if (keyCode == KEY_POUND[i]) {
				return Canvas.KEY_POUND;
			}
		}

		for (int i = 0; i < KEY_NUMS.length; i++) {
			for (int j = 0; j < KEY_NUMS[i].length; j++) {
				if (KEY_NUMS[i][j] == keyCode) {
					if (i == 0) {
						return Canvas.KEY_NUM0;
					}
					if (i == 1) {
						return Canvas.KEY_NUM1;
					}
					// With numTodir the keypad 2, 4, 5, 6 and 8 act as up, left, fire, right and
					// down: default code 50 gives Canvas.UP, or Canvas.KEY_NUM2 when numTodir is
					// false.
					if (i == 2) {
						return numTodir?Canvas.UP:Canvas.KEY_NUM2;
					}
					if (i == 3) {
						return Canvas.KEY_NUM3;
					}
					if (i == 4) {
						return numTodir?Canvas.LEFT:Canvas.KEY_NUM4;
					}
					if (i == 5) {
						return numTodir?Canvas.FIRE:Canvas.KEY_NUM5;
					}
					if (i == 6) {
						return numTodir?Canvas.RIGHT:Canvas.KEY_NUM6;
					}
					if (i == 7) {
						return Canvas.KEY_NUM7;
					}
					if (i == 8) {
						return numTodir?Canvas.DOWN:Canvas.KEY_NUM8;
					}
					if (i == 9) {
						return Canvas.KEY_NUM9;
					}
				}
			}
		}
		return 0;
	}
}
