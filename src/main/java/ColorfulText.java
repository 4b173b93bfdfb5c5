/*
 * Builds and draws rich text as rows of elements. Callers either append elements to an open row
 * and close it with addOneRow, or call addText, which parses colour and picture markup and wraps
 * at width. Each element records its own width and height when added, and a row's height is its
 * tallest element. Page starts are rebuilt lazily after any change for paged drawing with
 * upDownByPage and drawTextByPage. drawScrollText instead clips everything to the view and keeps
 * its own scroll counters between calls, so it must be called once per frame to advance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Rich text: rows of elements (strings in a colour or outlined, spaces, pictures and picture
 * cells). addText wraps to the width set by setSize and reads the markup
 * <1>…</> (highlight colour), <0xRRGGBB>…</> (colour), <0xRRGGBB-0xRRGGBB>…</> (colour with an
 * outline colour) and <img1>path-clipW-clipH-index</> (one cell of a picture grid).
 * The addElementOf* calls append to the open row; addOneRow closes it.
 */
public class ColorfulText {
	/** 高亮色（<1>…</>） */
	static final int HIGHLIGHT_COLOR = 0xff6600;
	/** 自动滚动时在顶端和底端停留的帧数 */
	private static final byte SCROLL_WAIT = 8;

	/**
	 * One type per addElementOf* method; drawColorText switches on these. E_SPACE draws nothing
	 * and only advances the x position.
	 */
	private static final byte E_STR = 0, E_OUT_STR = 1, E_SPACE = 2, E_IMG = 3, E_IMG_ARR = 4,
			E_IMG_BLOCK = 5, E_IMG_BLOCK_ARR = 6;

	/** 一个元素 */
	private static final class Elem {
		byte type;
		String str;
		int color, outColor;
		Image img;
		Image[] imgs;
		int clipW, clipH, index;
		short[] indexes;
		int w, h;
	}

	/** 一行 */
	private static final class Row {
		Vector elems = new Vector();
		/**
		 * Rows start at FONT_ROW_SPACE high, so a blank row added by addText still takes that
		 * height. Elements can only make a row taller.
		 */
		int w, h = Tools.FONT_ROW_SPACE;
	}

	int x, y;
	int width;
	int heightOfView;

	/**
	 * openRow is the last row while it still takes elements. When it is null, the next addElem
	 * starts a new row.
	 */
	private Vector rows = new Vector();
	private Row openRow;

	/**
	 * Index of the first row on each page. It is reset to null on every change and rebuilt on
	 * demand.
	 */
	private int[] pageStart;
	private int curPage;

	/**
	 * scrollY is the pixel offset; scrollWait and scrollTick count calls for drawScrollText.
	 */
	private int scrollY, scrollWait, scrollTick;

	public void setPosotion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** w 为换行宽度，h 为可见高度（分页、滚动用） */
	public void setSize(int w, int h) {
		width = w;
		heightOfView = h;
	}

	/**
	 * Pages depend on row heights, so every added element drops the cached page starts.
	 */
	private void addElem(Elem e) {
		if (openRow == null) {
			openRow = new Row();
			rows.addElement(openRow);
		}
		openRow.elems.addElement(e);
		openRow.w += e.w;
		if (e.h > openRow.h) {
			openRow.h = e.h;
		}
		pageStart = null;
	}

	public void addOneRow() {
		addOneRow((byte) 0);
	}

	/** 结束当前行，space 为该行下方多留的高度 */
	public void addOneRow(byte space) {
		// With no open row this does nothing, so repeated calls never add empty rows.
		if (openRow != null) {
			openRow.h += space;
			openRow = null;
		}
	}

	public void addElementOfStr(String str, int color) {
		addElementOfOutColorStr(str, color, -1);
	}

	/** outColor 为描边色，-1 为不描边 */
	public void addElementOfOutColorStr(String str, int color, int outColor) {
		Elem e = new Elem();
		e.type = outColor == -1 ? E_STR : E_OUT_STR;
		e.str = str;
		e.color = color;
		e.outColor = outColor;
		Font f = Tools.myFont;
		// Sizes are measured with Tools.myFont when the element is added; drawColorText draws with
		// the same font.
		e.w = f.stringWidth(str);
		e.h = f.getHeight();
		addElem(e);
	}

	public void addElementOfSpace(int w) {
		Elem e = new Elem();
		e.type = E_SPACE;
		e.w = w;
		addElem(e);
	}

	public void addElementOfImage(Image img) {
		if (img == null) {
			return;
		}
		Elem e = new Elem();
		e.type = E_IMG;
		e.img = img;
		e.w = img.getWidth();
		e.h = img.getHeight();
		addElem(e);
	}

	/** 图片依次排开，otherWidth 为该元素至少占的宽度 */
	public void addElementOfImageArr(Image[] imgs, int otherWidth) {
		if (imgs == null) {
			return;
		}
		Elem e = new Elem();
		e.type = E_IMG_ARR;
		e.imgs = imgs;
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i] != null) {
				e.w += imgs[i].getWidth();
				e.h = Math.max(e.h, imgs[i].getHeight());
			}
		}
		// otherWidth can only widen the element, leaving blank space after the pictures.
		e.w = Math.max(e.w, otherWidth);
		addElem(e);
	}

	/** 图片网格中的第 index 格 */
	public void addElementOfImageBlock(Image img, int clipW, int clipH, int index) {
		Elem e = new Elem();
		e.type = E_IMG_BLOCK;
		e.img = img;
		e.clipW = clipW;
		e.clipH = clipH;
		e.index = index;
		e.w = clipW;
		e.h = clipH;
		addElem(e);
	}

	/** 图片网格中的多格依次排开，otherWidth 为该元素至少占的宽度 */
	public void addElementOfImageBlock_Arr(Image img, int clipW, int clipH, short[] indexes, int otherWidth) {
		if (indexes == null) {
			return;
		}
		Elem e = new Elem();
		e.type = E_IMG_BLOCK_ARR;
		e.img = img;
		e.clipW = clipW;
		e.clipH = clipH;
		e.indexes = indexes;
		// For example clipW 16 with 3 indexes and otherWidth 40 gives w = max(48, 40) = 48.
		e.w = Math.max(clipW * indexes.length, otherWidth);
		e.h = clipH;
		addElem(e);
	}

	/**
	 * Adds text on new rows: each part between separators (sep null: the whole text) starts a
	 * row and wraps at the width. color is the colour outside markup.
	 */
	public void addText(String text, String sep, int color) {
		if (text == null) {
			return;
		}
		// Closing any open row first makes the text begin on a new row.
		addOneRow();
		String[] parts = sep == null ? new String[] { text } : Tools.splitStr(text, sep);
		for (int i = 0; parts != null && i < parts.length; i++) {
			// An empty part, as between two adjacent separators, adds one blank row.
			if (parts[i] == null || parts[i].length() == 0) {
				Row r = new Row();
				rows.addElement(r);
				pageStart = null;
			} else {
				addMarkupText(parts[i], color);
				addOneRow();
			}
		}
	}

	/**
	 * Scans character by character, buffering plain text in the current colour. A recognised tag
	 * flushes the buffer as one element and switches colour. An unknown tag, or one that fails to
	 * parse, is not consumed, so its '<' is kept as an ordinary character.
	 */
	private void addMarkupText(String s, int baseColor) {
		Font f = Tools.myFont;
		int color = baseColor, outColor = -1;
		StringBuffer buf = new StringBuffer();
		int bufW = 0;
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '<') {
				int end = s.indexOf('>', i);
				// Without a later '>' the tag is empty, and so unknown.
				String tag = end > i ? s.substring(i + 1, end) : "";
				int newColor = color, newOut = outColor;
				boolean known = true;
				try {
					if (tag.equals("/")) {
						newColor = baseColor;
						newOut = -1;
					} else if (tag.equals("1")) {
						newColor = HIGHLIGHT_COLOR;
						newOut = -1;
					} else if (tag.startsWith("0x")) {
						int dash = tag.indexOf('-');
						if (dash < 0) {
							newColor = Integer.parseInt(tag.substring(2), 16);
							newOut = -1;
						} else {
							newColor = Integer.parseInt(tag.substring(2, dash), 16);
							// Skipping dash + 3 passes over "-0x": for "0xff0000-0x000000" the
							// dash is at 8, the colour is "ff0000" and the outline "000000".
							newOut = Integer.parseInt(tag.substring(dash + 3), 16);
						}
					} else if (tag.startsWith("img")) {
						// The spec is split at its last three dashes, so the path may contain
						// dashes: "a-b.png-16-16-3" gives path "a-b.png", cell 16 by 16, index 3.
						// A missing "</>" or a bad number throws and is caught above, which leaves
						// the tag unknown.
						int close = s.indexOf("</>", end);
						String spec = s.substring(end + 1, close);
						int d3 = spec.lastIndexOf('-');
						int d2 = spec.lastIndexOf('-', d3 - 1);
						int d1 = spec.lastIndexOf('-', d2 - 1);
						int cw = Integer.parseInt(spec.substring(d1 + 1, d2));
						int ch = Integer.parseInt(spec.substring(d2 + 1, d3));
						int idx = Integer.parseInt(spec.substring(d3 + 1));
						flush(buf, color, outColor);
						bufW = 0;
						// A picture that would pass the width starts a new row first; width 0
						// turns wrapping off.
						if (width > 0 && openRow != null && openRow.w + cw > width) {
							addOneRow();
						}
						addElementOfImageBlock(Pool.getImageFromPool(spec.substring(0, d1), 0), cw, ch, idx);
						i = close + 3;
						continue;
					} else {
						known = false;
					}
				} catch (RuntimeException e) {
					known = false;
				}
				if (known) {
					flush(buf, color, outColor);
					bufW = 0;
					color = newColor;
					outColor = newOut;
					i = end + 1;
					continue;
				}
			}
			int cw = f.charWidth(c);
			int rowW = (openRow == null ? 0 : openRow.w) + bufW;
			// rowW counts the buffered characters too. With width 100, a 90-wide row and a 12-wide
			// character, 102 > 100 wraps. The rowW > 0 test places a character on an empty row
			// even when it is wider than width.
			if (width > 0 && rowW > 0 && rowW + cw > width) {
				flush(buf, color, outColor);
				bufW = 0;
				addOneRow();
			}
			buf.append(c);
			bufW += cw;
			i++;
		}
		flush(buf, color, outColor);
	}

	private void flush(StringBuffer buf, int color, int outColor) {
		if (buf.length() > 0) {
			addElementOfOutColorStr(buf.toString(), color, outColor);
			buf.setLength(0);
		}
	}

	public int getTextTotalRows() {
		return rows.size();
	}

	public int getTextH() {
		int h = 0;
		for (int i = 0; i < rows.size(); i++) {
			h += ((Row) rows.elementAt(i)).h;
		}
		return h;
	}

	public short getRowW(int row) {
		return (short) ((Row) rows.elementAt(row)).w;
	}

	public short getRowH(int row) {
		return (short) ((Row) rows.elementAt(row)).h;
	}

	/** 在 (x, y) 处绘制第 row 行；调用处的 anchor 都是 0（左上） */
	public void drawColorText(Graphics g, int row, int x, int y, int anchor) {
		Row r = (Row) rows.elementAt(row);
		int ex = x;
		for (int i = 0; i < r.elems.size(); i++) {
			Elem e = (Elem) r.elems.elementAt(i);
			// Elements are centred vertically in the row: in a 20-high row a 12-high element is
			// drawn 4 pixels down.
			int ey = y + (r.h - e.h) / 2;
			int a = Graphics.TOP | Graphics.LEFT;
			switch (e.type) {
			case E_STR:
				g.setFont(Tools.myFont);
				g.setColor(e.color);
				g.drawString(e.str, ex, ey, a);
				break;
			case E_OUT_STR:
				g.setFont(Tools.myFont);
				Tools.drawFontWithShadow(g, e.str, ex, ey, e.color, e.outColor, a);
				break;
			case E_IMG:
				g.drawImage(e.img, ex, ey, a);
				break;
			case E_IMG_ARR:
				for (int j = 0, ix = ex; j < e.imgs.length; j++) {
					if (e.imgs[j] != null) {
						g.drawImage(e.imgs[j], ix, y + (r.h - e.imgs[j].getHeight()) / 2, a);
						ix += e.imgs[j].getWidth();
					}
				}
				break;
			case E_IMG_BLOCK:
				if (e.img != null) {
					Tools.drawClipImg(g, e.img, e.clipW, e.clipH, e.index, ex, ey, a);
				}
				break;
			case E_IMG_BLOCK_ARR:
				for (int j = 0; e.img != null && j < e.indexes.length; j++) {
					Tools.drawClipImg(g, e.img, e.clipW, e.clipH, e.indexes[j], ex + j * e.clipW, ey, a);
				}
				break;
			}
			// The x position advances by the element's recorded width, which includes any
			// otherWidth padding.
			ex += e.w;
		}
	}

	/** 按可见高度分页，每页至少一行 */
	public void setTextPageCount() {
		Vector starts = new Vector();
		int h = 0;
		for (int i = 0; i < rows.size(); i++) {
			int rh = ((Row) rows.elementAt(i)).h;
			// A row starts a page when it would overflow a page that already has rows, so a row
			// taller than the view gets a page to itself. With view 40 and three rows of 16, pages
			// start at rows 0 and 2.
			if (i == 0 || (h > 0 && h + rh > heightOfView)) {
				starts.addElement(new Integer(i));
				h = 0;
			}
			h += rh;
		}
		pageStart = new int[starts.size()];
		for (int i = 0; i < pageStart.length; i++) {
			pageStart[i] = ((Integer) starts.elementAt(i)).intValue();
		}
		// Keeps curPage valid after a rebuild that left fewer pages.
		if (curPage > pageStart.length - 1) {
			curPage = Math.max(0, pageStart.length - 1);
		}
	}

	/** UP 翻到上一页，DOWN 翻到下一页 */
	public void upDownByPage(int gameAction) {
		if (pageStart == null) {
			setTextPageCount();
		}
		if (gameAction == Canvas.UP && curPage > 0) {
			curPage--;
		} else if (gameAction == Canvas.DOWN && curPage < pageStart.length - 1) {
			curPage++;
		}
	}

	public boolean isLastPage() {
		if (pageStart == null) {
			setTextPageCount();
		}
		return curPage >= pageStart.length - 1;
	}

	public void drawTextByPage(Graphics g) {
		drawTextByPage(g, 0);
	}

	/** 绘制当前页；调用处的 anchor 都是 0（左上） */
	public void drawTextByPage(Graphics g, int anchor) {
		if (pageStart == null) {
			setTextPageCount();
		}
		if (pageStart.length == 0) {
			return;
		}
		// The page ends where the next page starts, or at the last row.
		int end = curPage + 1 < pageStart.length ? pageStart[curPage + 1] : rows.size();
		int ry = y;
		for (int i = pageStart[curPage]; i < end; i++) {
			drawColorText(g, i, x, ry, anchor);
			ry += getRowH(i);
		}
	}

	public void drawScrollText(Graphics g, int delay) {
		drawScrollText(g, 0, delay);
	}

	/**
	 * Draws all rows clipped to the view; text taller than the view waits SCROLL_WAIT calls,
	 * scrolls up one pixel every delay + 1 calls until its end shows, waits again and starts over.
	 */
	public void drawScrollText(Graphics g, int anchor, int delay) {
		// The caller's clip is saved and restored after drawing, since clipRect only narrows it.
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		g.clipRect(x, y, width, heightOfView);
		int ry = y - scrollY;
		for (int i = 0; i < rows.size(); i++) {
			int rh = getRowH(i);
			// Only rows that overlap the view are drawn.
			if (ry + rh > y && ry < y + heightOfView) {
				drawColorText(g, i, x, ry, anchor);
			}
			ry += rh;
		}
		g.setClip(cx, cy, cw, ch);
		// Text taller than the view scrolls. For 100 pixels of text in a 60-pixel view, maxY is
		// 40: the text waits 8 calls, then with delay 2 moves up one pixel every third call until
		// scrollY is 40. It then waits 8 calls at the bottom and jumps back to the top, where it
		// waits again.
		int maxY = getTextH() - heightOfView;
		if (maxY > 0) {
			if (scrollWait < SCROLL_WAIT) {
				scrollWait++;
			} else if (scrollY < maxY) {
				if (++scrollTick > delay) {
					scrollTick = 0;
					scrollY++;
					if (scrollY >= maxY) {
						scrollWait = 0;
					}
				}
			} else {
				scrollY = 0;
				scrollWait = 0;
			}
		}
	}
}
