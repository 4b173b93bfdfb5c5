import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static helpers for the game's text data, arrays, pictures and text drawing. MyTools extends it.
 *
 * Text data format (UTF-8):
 * - a property is a line "name=value"; array values are comma-separated ("area=10,20,30,40");
 * - a block runs from the line "tag:" to the line "tagEnd"; tags are matched as whole trimmed lines;
 * - a table runs from a start line (such as "start:") to an end line (such as "end"), one row a line;
 *   with a key separator (such as "=") a leading "key=" is dropped from each row; columns are split
 *   by the column separator the caller passes, or by the default one, a single space " " (the event
 *   scripts of types 0, 1 and 5 read "有道具 5" this way).
 * A missing file, tag or property gives null (0/false for numbers and booleans).
 */
public class Tools {

	/** default column separator of the table parsers */
	static final String COLUMN_SEP = " ";

	public static Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** width of one Chinese character */
	public static short FONT_W = (short) myFont.charWidth('\u4E2D');
	/** row height plus spacing */
	public static short FONT_ROW_SPACE = (short) (myFont.getHeight() + 2);

	/** names of resources found / not found (either may be set to null to forget them) */
	public static Vector existFileNameVC;
	public static Vector notExistFileNameVC;

	// ---------------------------------------------------------------- files and pictures

	/** Reads a class-path resource as UTF-8 text; null when it is missing. */
	public static String readUTFFile(String path) {
		if (notExistFileNameVC != null && notExistFileNameVC.contains(path)) {
			return null;
		}
		byte[] b = Package.getFileBytes(path);
		if (b == null) {
			if (notExistFileNameVC == null) {
				notExistFileNameVC = new Vector();
			}
			notExistFileNameVC.addElement(path);
			return null;
		}
		if (existFileNameVC == null) {
			existFileNameVC = new Vector();
		}
		if (!existFileNameVC.contains(path)) {
			existFileNameVC.addElement(path);
		}
		try {
			String s = new String(b, "UTF-8");
			if (s.length() > 0 && s.charAt(0) == '\uFEFF') {
				s = s.substring(1);
			}
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	/** Reads all bytes of a class-path resource; null when it is missing. */
	static byte[] readFileBytes(String path) {
		InputStream in = Tools.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			byte[] buf = new byte[1024];
			byte[] all = new byte[0];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] t = new byte[all.length + n];
				System.arraycopy(all, 0, t, 0, all.length);
				System.arraycopy(buf, 0, t, all.length, n);
				all = t;
			}
			return all;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** Loads a picture; null when it is missing. */
	public static Image getImageByPath(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds one picture from a map file (width, height and its back: table of "picture x y" rows,
	 * pictures in the pics folder beside the map file); null when the map is missing.
	 */
	public static Image getImageByMap(String path) {
		String map = readUTFFile(path);
		if (map == null) {
			return null;
		}
		Image img = Image.createImage(getShortProperty(map, "width"), getShortProperty(map, "height"));
		Graphics g = img.getGraphics();
		String picPath = path.substring(0, path.lastIndexOf('/') + 1) + "pics/";
		String[][] pics = getStrLineArrEx2(getSubString(map, "back:", "backEnd"), "start:", "end", null);
		for (int i = 0; pics != null && i < pics.length; i++) {
			Image pic = getImageByPath(picPath + pics[i][0]);
			if (pic != null) {
				g.drawImage(pic, str2int(pics[i][1]), str2int(pics[i][2]), Graphics.TOP | Graphics.LEFT);
			}
		}
		return img;
	}

	// ---------------------------------------------------------------- tagged text

	/** The text between the line startTag and the next line endTag; null when either is missing. */
	public static String getSubString(String src, String startTag, String endTag) {
		if (src == null) {
			return null;
		}
		int begin = -1;
		int pos = 0;
		int len = src.length();
		while (pos < len) {
			int nl = src.indexOf('\n', pos);
			int next = nl < 0 ? len : nl + 1;
			String line = src.substring(pos, nl < 0 ? len : nl).trim();
			if (begin < 0) {
				if (line.equals(startTag)) {
					begin = next;
				}
			} else if (line.equals(endTag)) {
				int end = pos;
				if (end > begin && src.charAt(end - 1) == '\n') {
					end--;
				}
				if (end > begin && src.charAt(end - 1) == '\r') {
					end--;
				}
				return src.substring(begin, end);
			}
			pos = next;
		}
		return null;
	}

	/** The value of the first line "name=value"; null when there is none. */
	public static String getStrProperty(String src, String name) {
		if (src == null) {
			return null;
		}
		int pos = 0;
		int len = src.length();
		while (pos < len) {
			int nl = src.indexOf('\n', pos);
			String line = src.substring(pos, nl < 0 ? len : nl);
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equals(name)) {
				return line.substring(eq + 1).trim();
			}
			pos = nl < 0 ? len : nl + 1;
		}
		return null;
	}

	public static String[] getStrArrProperty(String src, String name) {
		String v = getStrProperty(src, name);
		return v == null || v.length() == 0 ? null : splitStr(v, ",");
	}

	public static boolean getBooleanProperty(String src, String name) {
		String v = getStrProperty(src, name);
		return "true".equals(v) || "1".equals(v);
	}

	public static byte getByteProperty(String src, String name) {
		return str2byte(getStrProperty(src, name));
	}

	public static short getShortProperty(String src, String name) {
		return str2short(getStrProperty(src, name));
	}

	public static int getIntProperty(String src, String name) {
		return str2int(getStrProperty(src, name));
	}

	public static byte[] getByteArrProperty(String src, String name) {
		String v = getStrProperty(src, name);
		return v == null || v.length() == 0 ? null : splitStrToByteArr(v, ",");
	}

	public static short[] getShortArrProperty(String src, String name) {
		String v = getStrProperty(src, name);
		return v == null || v.length() == 0 ? null : splitStrToShortArr(v, ",");
	}

	public static int[] getIntArrProperty(String src, String name) {
		String v = getStrProperty(src, name);
		return v == null || v.length() == 0 ? null : splitStrToIntArr(v, ",");
	}

	// ---------------------------------------------------------------- tables

	/**
	 * The non-empty rows between the lines start and end, trimmed; with keySep, a leading
	 * "key"+keySep is dropped from each row. Null when the table is missing or empty.
	 */
	public static String[] getStrLineArrEx(String src, String start, String end, String keySep) {
		String sub = getSubString(src, start, end);
		if (sub == null) {
			return null;
		}
		String[] lines = splitStr(sub, "\n");
		String[] rows = null;
		for (int i = 0; i < lines.length; i++) {
			String row = lines[i].trim();
			if (keySep != null) {
				int k = row.indexOf(keySep);
				if (k >= 0) {
					row = row.substring(k + keySep.length()).trim();
				}
			}
			if (lines[i].trim().length() > 0) {
				rows = addToStrArr(rows, row);
			}
		}
		return rows;
	}

	public static byte[] getByteLineArrEx(String src, String start, String end, String keySep) {
		String[] rows = getStrLineArrEx(src, start, end, keySep);
		if (rows == null) {
			return null;
		}
		byte[] r = new byte[rows.length];
		for (int i = 0; i < rows.length; i++) {
			r[i] = str2byte(rows[i]);
		}
		return r;
	}

	public static short[] getShortLineArrEx(String src, String start, String end, String keySep) {
		String[] rows = getStrLineArrEx(src, start, end, keySep);
		if (rows == null) {
			return null;
		}
		short[] r = new short[rows.length];
		for (int i = 0; i < rows.length; i++) {
			r[i] = str2short(rows[i]);
		}
		return r;
	}

	/** Table rows split into columns by the default separator " ". */
	public static String[][] getStrLineArrEx2(String src, String start, String end, String keySep) {
		return getStrLineArrEx2(src, start, end, keySep, COLUMN_SEP);
	}

	public static String[][] getStrLineArrEx2(String src, String start, String end, String keySep,
			String colSep) {
		String[] rows = getStrLineArrEx(src, start, end, keySep);
		if (rows == null) {
			return null;
		}
		String[][] r = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = splitStr(rows[i], colSep);
		}
		return r;
	}

	public static short[][] getShortLineArrEx2(String src, String start, String end, String keySep) {
		String[] rows = getStrLineArrEx(src, start, end, keySep);
		if (rows == null) {
			return null;
		}
		short[][] r = new short[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = splitStrToShortArr(rows[i], COLUMN_SEP);
		}
		return r;
	}

	public static int[][] getIntLineArrEx2(String src, String start, String end, String keySep) {
		String[] rows = getStrLineArrEx(src, start, end, keySep);
		if (rows == null) {
			return null;
		}
		int[][] r = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			r[i] = splitStrToIntArr(rows[i], COLUMN_SEP);
		}
		return r;
	}

	// ---------------------------------------------------------------- split and convert

	/** Splits at every sep (empty pieces kept); null for null. */
	public static String[] splitStr(String s, String sep) {
		if (s == null) {
			return null;
		}
		Vector v = new Vector();
		int pos = 0;
		int k;
		while ((k = s.indexOf(sep, pos)) >= 0) {
			v.addElement(s.substring(pos, k));
			pos = k + sep.length();
		}
		v.addElement(s.substring(pos));
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	/** Splits at every sep, then wraps each piece to rows no wider than width pixels. */
	public static String[] splitStr(String s, String sep, int width) {
		String[] parts = splitStr(s, sep);
		if (parts == null) {
			return null;
		}
		String[] r = null;
		for (int i = 0; i < parts.length; i++) {
			String[] rows = splitStringByWidth(parts[i], width);
			for (int j = 0; j < rows.length; j++) {
				r = addToStrArr(r, rows[j]);
			}
		}
		return r;
	}

	/** Wraps text to rows no wider than width pixels of myFont; a line break starts a new row. */
	public static String[] splitStringByWidth(String s, int width) {
		String[] r = null;
		StringBuilder row = new StringBuilder();
		int rowW = 0;
		for (int i = 0; s != null && i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\r') {
				continue;
			}
			if (c == '\n') {
				r = addToStrArr(r, row.toString());
				row.setLength(0);
				rowW = 0;
				continue;
			}
			int cw = myFont.charWidth(c);
			if (rowW + cw > width && row.length() > 0) {
				r = addToStrArr(r, row.toString());
				row.setLength(0);
				rowW = 0;
			}
			row.append(c);
			rowW += cw;
		}
		return addToStrArr(r, row.toString());
	}

	public static byte[] splitStrToByteArr(String s, String sep) {
		String[] a = splitStr(s, sep);
		if (a == null) {
			return null;
		}
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = str2byte(a[i]);
		}
		return r;
	}

	public static short[] splitStrToShortArr(String s, String sep) {
		String[] a = splitStr(s, sep);
		if (a == null) {
			return null;
		}
		short[] r = new short[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = str2short(a[i]);
		}
		return r;
	}

	public static int[] splitStrToIntArr(String s, String sep) {
		String[] a = splitStr(s, sep);
		if (a == null) {
			return null;
		}
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = str2int(a[i]);
		}
		return r;
	}

	/** "1,2|3,4" with sep1 "|" and sep2 "," gives {{1,2},{3,4}}. */
	public static short[][] splitStrToShortArr2(String s, String sep1, String sep2) {
		String[] a = splitStr(s, sep1);
		if (a == null) {
			return null;
		}
		short[][] r = new short[a.length][];
		for (int i = 0; i < a.length; i++) {
			r[i] = splitStrToShortArr(a[i], sep2);
		}
		return r;
	}

	public static int[][] splitStrToIntArr2(String s, String sep1, String sep2) {
		String[] a = splitStr(s, sep1);
		if (a == null) {
			return null;
		}
		int[][] r = new int[a.length][];
		for (int i = 0; i < a.length; i++) {
			r[i] = splitStrToIntArr(a[i], sep2);
		}
		return r;
	}

	public static byte str2byte(String s) {
		return (byte) str2int(s);
	}

	public static short str2short(String s) {
		return (short) str2int(s);
	}

	/** Decimal, or hexadecimal with "0x"; 0 for null or text that is no number. */
	public static int str2int(String s) {
		return (int) str2Long(s);
	}

	public static long str2Long(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		try {
			if (s.startsWith("0x") || s.startsWith("0X")) {
				return Long.parseLong(s.substring(2), 16);
			}
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Characters of the number as text (a minus sign counts). */
	public static int getNumberLength(int num) {
		return String.valueOf(num).length();
	}

	// ---------------------------------------------------------------- arrays (null is empty)

	public static byte[] addToByteArr(byte[] arr, int v) {
		byte[] t = new byte[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = (byte) v;
		return t;
	}

	public static short[] addToShortArr(short[] arr, int v) {
		short[] t = new short[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = (short) v;
		return t;
	}

	public static int[] addToIntArr(int[] arr, int v) {
		int[] t = new int[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = v;
		return t;
	}

	public static String[] addToStrArr(String[] arr, String v) {
		String[] t = new String[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = v;
		return t;
	}

	public static byte[][] addToByteArr2(byte[][] arr, byte[] v) {
		byte[][] t = new byte[arr == null ? 1 : arr.length + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = v;
		return t;
	}

	public static short[][] addToShortArr2(short[][] arr, short[] v) {
		short[][] t = new short[arr == null ? 1 : arr.length + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = v;
		return t;
	}

	public static int[][] addToIntArr2(int[][] arr, int[] v) {
		int[][] t = new int[arr == null ? 1 : arr.length + 1][];
		if (arr != null) {
			System.arraycopy(arr, 0, t, 0, arr.length);
		}
		t[t.length - 1] = v;
		return t;
	}

	/** Removes the element at index; null when nothing is left. */
	public static int[] removeOneFromIntArr(int[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		int[] t = new int[arr.length - 1];
		System.arraycopy(arr, 0, t, 0, index);
		System.arraycopy(arr, index + 1, t, index, arr.length - index - 1);
		return t;
	}

	public static short[] removeOneFromShortArr(short[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		short[] t = new short[arr.length - 1];
		System.arraycopy(arr, 0, t, 0, index);
		System.arraycopy(arr, index + 1, t, index, arr.length - index - 1);
		return t;
	}

	/** Removes every element equal to value; null when nothing is left. */
	public static byte[] removeNumberFromByteArr(byte[] arr, int value) {
		byte[] t = null;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != value) {
				t = addToByteArr(t, arr[i]);
			}
		}
		return t;
	}

	public static short[] removeNumberFromShortArr(short[] arr, int value) {
		short[] t = null;
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] != value) {
				t = addToShortArr(t, arr[i]);
			}
		}
		return t;
	}

	public static boolean intArrContain(byte[] arr, int v) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(short[] arr, int v) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	public static boolean intArrContain(int[] arr, int v) {
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == v) {
				return true;
			}
		}
		return false;
	}

	/** Sorts in place by getSortValue (type 0 ascending, otherwise descending) and returns arr. */
	public static Sortable[] sort(Sortable[] arr, int type) {
		for (int i = 1; arr != null && i < arr.length; i++) {
			Sortable s = arr[i];
			int j = i - 1;
			while (j >= 0 && (type == 0 ? arr[j].getSortValue() > s.getSortValue()
					: arr[j].getSortValue() < s.getSortValue())) {
				arr[j + 1] = arr[j];
				j--;
			}
			arr[j + 1] = s;
		}
		return arr;
	}

	// ---------------------------------------------------------------- geometry

	/** True when the boxes x,y,w,h overlap; a box of size 0 (a touch point) counts as one pixel. */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + Math.max(w2, 1) && x2 < x1 + Math.max(w1, 1)
				&& y1 < y2 + Math.max(h2, 1) && y2 < y1 + Math.max(h1, 1);
	}

	public static boolean checkBoxInter(short[] a, short[] b) {
		return a != null && b != null && checkBoxInter(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
	}

	// ---------------------------------------------------------------- drawing

	/** Draws cell index (row-major) of a grid of clipW x clipH cells. */
	public static void drawClipImg(Graphics g, Image img, int clipW, int clipH, int index, int x, int y,
			int anchor) {
		drawClipImg(g, img, clipW, clipH, index, x, y, anchor, Sprite.TRANS_NONE);
	}

	public static void drawClipImg(Graphics g, Image img, int clipW, int clipH, int index, int x, int y,
			int anchor, int transform) {
		if (img == null || clipW <= 0 || clipH <= 0) {
			return;
		}
		int columns = Math.max(img.getWidth() / clipW, 1);
		g.drawRegion(img, index % columns * clipW, index / columns * clipH, clipW, clipH, transform, x, y,
				anchor);
	}

	/** Draws text with a one-pixel outline of shadowColor. */
	public static void drawFontWithShadow(Graphics g, String s, int x, int y, int color, int shadowColor,
			int anchor) {
		g.setFont(myFont);
		g.setColor(shadowColor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Draws text with a drop shadow one pixel down and right. */
	public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int color, int shadowColor,
			int anchor) {
		g.setFont(myFont);
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	/** Draws num with a strip of w x h digit cells (cell 0-9 the digits, cell 10 the minus sign). */
	public static void drawNumberImage(Graphics g, int num, int x, int y, Image img, int w, int h, int anchor) {
		String s = String.valueOf(num);
		int total = s.length() * w;
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= total;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= total / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			drawClipImg(g, img, w, h, c == '-' ? 10 : c - '0', x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
