import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation: acts of frames, each frame a list of picture pieces and boxes by type.
 *
 * The .av file (UTF-8 text, read through Tools):
 * <pre>
 * pics=body.png,shadow.png
 * act0:
 * frame0:
 * start:
 * 0 0 0 32 48 -16 -48 0
 * end
 * box0=-16,-48,32,48
 * box1=-12,-6,24,6
 * box2=-16,-56,32,8
 * frame0End
 * frame1:
 * ...
 * frame1End
 * act0End
 * act1:
 * ...
 * act1End
 * </pre>
 * pics: picture file names, looked up in the picture folder given to loadImages (absolute such as
 * "/sys/pics", or relative such as "pics" = folder of the .av + "/pics/").
 * Acts act0, act1, ... and frames frame0, frame1, ... are counted from 0 until the next is missing.
 * A piece row: picIndex clipX clipY clipW clipH offsetX offsetY transform (a Sprite TRANS_ value;
 * the offsets are of the drawn piece's top-left corner from the anchor point, a sprite's feet).
 * box&lt;type&gt;=x,y,w,h,... flat quads relative to the anchor: type 0 frame box, 1 feet/collision box,
 * 2 chat-height box, 3 optional. A missing box line means no box of that type. A frame may have no
 * pieces.
 */
public class Av {
	String filepath;
	/** half-transparent copies of the pictures, drawn while useWhichImg is 1 (water reflections) */
	Image[] imgInWater;
	byte useWhichImg;

	/** picture names as the file lists them */
	private String[] picNames;
	private Image[] imgs;
	/** [act][frame] piece rows of 8 values */
	private short[][][][] pieces;
	/** [act][frame][type] flat box quads, null when the frame has none of that type */
	private short[][][][] boxes;
	private short[] maxSize;

	private static final int BOX_TYPES = 4;

	public Av() {
	}

	/** Reads the acts, frames and boxes; false (and nothing read) when the file is missing. */
	public boolean readFile(String path) {
		String s = Tools.readUTFFile(path);
		if (s == null) {
			return false;
		}
		filepath = path;
		picNames = Tools.getStrArrProperty(s, "pics");
		for (int i = 0; picNames != null && i < picNames.length; i++) {
			picNames[i] = picNames[i].trim();
		}
		Vector actPieces = new Vector();
		Vector actBoxes = new Vector();
		for (int a = 0;; a++) {
			String act = Tools.getSubString(s, "act" + a + ":", "act" + a + "End");
			if (act == null) {
				break;
			}
			Vector framePieces = new Vector();
			Vector frameBoxes = new Vector();
			for (int f = 0;; f++) {
				String frame = Tools.getSubString(act, "frame" + f + ":", "frame" + f + "End");
				if (frame == null) {
					break;
				}
				short[][] rows = Tools.getShortLineArrEx2(frame, "start:", "end", null);
				framePieces.addElement(rows == null ? new short[0][] : rows);
				short[][] box = new short[BOX_TYPES][];
				for (int t = 0; t < BOX_TYPES; t++) {
					box[t] = Tools.getShortArrProperty(frame, "box" + t);
				}
				frameBoxes.addElement(box);
			}
			short[][][] p = new short[framePieces.size()][][];
			framePieces.copyInto(p);
			short[][][] b = new short[frameBoxes.size()][][];
			frameBoxes.copyInto(b);
			actPieces.addElement(p);
			actBoxes.addElement(b);
		}
		pieces = new short[actPieces.size()][][][];
		actPieces.copyInto(pieces);
		boxes = new short[actBoxes.size()][][][];
		actBoxes.copyInto(boxes);
		maxSize = null;
		return true;
	}

	/** Loads the pictures from the relative folder "pics" beside the .av file. */
	public void loadImages(int tag) {
		loadImages(null, null, null, null, null, false, tag);
	}

	/**
	 * Loads the pictures from imgPath (absolute, or relative to the folder of the .av; null =
	 * "pics"). A picture named names[i] is loaded as newNames[i]; colours findColor[i] (0xRRGGBB)
	 * are replaced by toColor[i]. Mirroring is done when drawing, so hMirror needs no other
	 * pictures. tag is the Pool group of the shared pictures.
	 */
	public void loadImages(String imgPath, String[] names, String[] newNames, int[] findColor,
			int[] toColor, boolean hMirror, int tag) {
		if (picNames == null) {
			imgs = null;
			return;
		}
		String folder = imgPath == null ? "pics" : imgPath;
		if (!folder.startsWith("/")) {
			int slash = filepath == null ? -1 : filepath.lastIndexOf('/');
			folder = (slash < 0 ? "/" : filepath.substring(0, slash + 1)) + folder;
		}
		if (!folder.endsWith("/")) {
			folder = folder + "/";
		}
		imgs = new Image[picNames.length];
		imgInWater = null;
		for (int i = 0; i < picNames.length; i++) {
			String name = picNames[i];
			for (int j = 0; names != null && newNames != null && j < names.length && j < newNames.length; j++) {
				if (name.equals(names[j])) {
					name = newNames[j];
					break;
				}
			}
			imgs[i] = Pool.getImageFromPool(folder + name, tag);
			if (imgs[i] != null && findColor != null && toColor != null) {
				imgs[i] = changeColor(imgs[i], findColor, toColor);
			}
		}
	}

	private static Image changeColor(Image img, int[] findColor, int[] toColor) {
		int w = img.getWidth();
		int h = img.getHeight();
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			for (int j = 0; j < findColor.length && j < toColor.length; j++) {
				if ((rgb[i] & 0xFFFFFF) == (findColor[j] & 0xFFFFFF)) {
					rgb[i] = (rgb[i] & 0xFF000000) | (toColor[j] & 0xFFFFFF);
					break;
				}
			}
		}
		return Image.createRGBImage(rgb, w, h, true);
	}

	/** Swaps in new pictures for the pictures the file names names[i]. */
	public void replaceImages(String[] names, Image[] newImgs) {
		for (int i = 0; picNames != null && imgs != null && i < picNames.length; i++) {
			for (int j = 0; j < names.length && j < newImgs.length; j++) {
				if (picNames[i].equals(names[j])) {
					imgs[i] = newImgs[j];
				}
			}
		}
	}

	/**
	 * Makes imgInWater: copies of the pictures keeping alpha percent of each pixel's opacity. which
	 * is the useWhichImg value that draws them (1).
	 */
	public void createAlphaPics(int alpha, int which) {
		if (imgs == null) {
			return;
		}
		imgInWater = new Image[imgs.length];
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i] == null) {
				continue;
			}
			int w = imgs[i].getWidth();
			int h = imgs[i].getHeight();
			int[] rgb = new int[w * h];
			imgs[i].getRGB(rgb, 0, w, 0, 0, w, h);
			for (int j = 0; j < rgb.length; j++) {
				int a = (rgb[j] >>> 24) * alpha / 100;
				rgb[j] = (a << 24) | (rgb[j] & 0xFFFFFF);
			}
			imgInWater[i] = Image.createRGBImage(rgb, w, h, true);
		}
	}

	public String[] getPicFileNameArr() {
		return picNames;
	}

	public int getActLength() {
		return pieces == null ? 0 : pieces.length;
	}

	public int getFrameLength(int act) {
		return pieces == null || act < 0 || act >= pieces.length ? 0 : pieces[act].length;
	}

	private boolean hasFrame(int act, int frame) {
		return frame >= 0 && frame < getFrameLength(act);
	}

	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror) {
		paint(g, act, frame, x, y, hMirror, false);
	}

	/** Draws the frame with its anchor at x,y, mirrored about x and/or about y. */
	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror, boolean vMirror) {
		if (!hasFrame(act, frame)) {
			return;
		}
		Image[] pics = useWhichImg == 1 && imgInWater != null ? imgInWater : imgs;
		short[][] rows = pieces[act][frame];
		for (int i = 0; pics != null && i < rows.length; i++) {
			short[] p = rows[i];
			if (p.length < 8 || p[0] < 0 || p[0] >= pics.length || pics[p[0]] == null) {
				continue;
			}
			Image img = pics[p[0]];
			if (p[1] < 0 || p[2] < 0 || p[1] + p[3] > img.getWidth() || p[2] + p[4] > img.getHeight()) {
				continue;
			}
			int trans = p[7];
			// size as drawn: the rotating transforms (4-7) swap width and height
			int dw = trans >= 4 ? p[4] : p[3];
			int dh = trans >= 4 ? p[3] : p[4];
			int left = p[5];
			int top = p[6];
			if (hMirror) {
				left = -(left + dw);
				trans = trans < 4 ? trans ^ 2 : trans ^ 1;
			}
			if (vMirror) {
				top = -(top + dh);
				trans = trans < 4 ? trans ^ 1 : trans ^ 2;
			}
			g.drawRegion(img, p[1], p[2], p[3], p[4], trans, x + left, y + top, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The boxes of the type in frame 'frame' of act 'act' moved to x,y (mirrored about x when
	 * mirrored): a new array of x,y,w,h quads, null when there are none.
	 */
	public short[] getRectBox(int act, int frame, int x, int y, int type, boolean hMirror) {
		if (!hasFrame(act, frame) || type < 0 || type >= BOX_TYPES) {
			return null;
		}
		short[] b = boxes[act][frame][type];
		if (b == null || b.length < 4) {
			return null;
		}
		short[] r = new short[b.length / 4 * 4];
		for (int i = 0; i < r.length; i += 4) {
			r[i] = (short) (hMirror ? x - (b[i] + b[i + 2]) : x + b[i]);
			r[i + 1] = (short) (y + b[i + 1]);
			r[i + 2] = b[i + 2];
			r[i + 3] = b[i + 3];
		}
		return r;
	}

	/** The same for a frame of act 0. */
	public short[] getRectBox(int frame, int x, int y, int type, boolean hMirror) {
		return getRectBox(0, frame, x, y, type, hMirror);
	}

	/** The frame's size x,y,w,h around the anchor: its frame box, else the union of its pieces. */
	public short[] getCurrentSize(int act, int frame) {
		if (!hasFrame(act, frame)) {
			return null;
		}
		short[] r = getRectBox(act, frame, 0, 0, 0, false);
		if (r != null) {
			return new short[] { r[0], r[1], r[2], r[3] };
		}
		return union(null, act, frame);
	}

	/** The union of every frame's boxes of type 0 and pieces; a zero box when there are none. */
	public short[] getMaxSize() {
		if (maxSize == null) {
			short[] u = null;
			for (int a = 0; a < getActLength(); a++) {
				for (int f = 0; f < getFrameLength(a); f++) {
					u = union(u, a, f);
					short[] b = boxes[a][f][0];
					for (int i = 0; b != null && i + 3 < b.length; i += 4) {
						u = union(u, b[i], b[i + 1], b[i + 2], b[i + 3]);
					}
				}
			}
			maxSize = u == null ? new short[4] : u;
		}
		return new short[] { maxSize[0], maxSize[1], maxSize[2], maxSize[3] };
	}

	private short[] union(short[] u, int act, int frame) {
		short[][] rows = pieces[act][frame];
		for (int i = 0; i < rows.length; i++) {
			short[] p = rows[i];
			if (p.length >= 8) {
				boolean rot = p[7] >= 4;
				u = union(u, p[5], p[6], rot ? p[4] : p[3], rot ? p[3] : p[4]);
			}
		}
		return u;
	}

	private static short[] union(short[] u, int x, int y, int w, int h) {
		if (u == null) {
			return new short[] { (short) x, (short) y, (short) w, (short) h };
		}
		int x1 = Math.min(u[0], x);
		int y1 = Math.min(u[1], y);
		int x2 = Math.max(u[0] + u[2], x + w);
		int y2 = Math.max(u[1] + u[3], y + h);
		return new short[] { (short) x1, (short) y1, (short) (x2 - x1), (short) (y2 - y1) };
	}
}
