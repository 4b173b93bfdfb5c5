import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The scene's ground: pictures drawn behind the sprites (back) and over them (front), blocked
 * areas and water areas.
 *
 * The map file (/map/&lt;file&gt;, UTF-8 text read through Tools; pictures in /map/pics):
 * <pre>
 * width=480
 * height=480
 * back:
 * start:
 * ground.png 0 0
 * end
 * backEnd
 * front:
 * start:
 * treetop.png 100 40
 * end
 * frontEnd
 * block1=0,0,480,16,0,0,16,480
 * block2=300,300,60,40
 * </pre>
 * back and front rows are "picture x y" (top-left, map coordinates), drawn in file order; either
 * block may be missing or empty. blockN=x,y,w,h,... flat quads: block1 the blocked areas,
 * block2 the water areas.
 */
public class Map {
	private short mapWidth;
	private short mapHeight;
	/** [i] = {picture, x, y} */
	private String[][] backs;
	private String[][] fronts;
	private Image[] backImgs;
	private Image[] frontImgs;
	private short[] block1;
	private short[] block2;
	private String picPath;
	private short viewX, viewY, viewW, viewH;

	/** False (and an empty map) when the file is missing. */
	public boolean readFile(String path) {
		clear();
		String data = Tools.readUTFFile(path);
		if (data == null) {
			return false;
		}
		mapWidth = Tools.getShortProperty(data, "width");
		mapHeight = Tools.getShortProperty(data, "height");
		backs = Tools.getStrLineArrEx2(Tools.getSubString(data, "back:", "backEnd"), "start:", "end", null);
		fronts = Tools.getStrLineArrEx2(Tools.getSubString(data, "front:", "frontEnd"), "start:", "end", null);
		block1 = Tools.getShortArrProperty(data, "block1");
		block2 = Tools.getShortArrProperty(data, "block2");
		return true;
	}

	/** Loads the pictures again from the folder of the last loadImages(String). */
	public void loadImages() {
		if (picPath != null) {
			loadImages(picPath);
		}
	}

	public void loadImages(String picPath) {
		this.picPath = picPath;
		String folder = picPath.endsWith("/") ? picPath : picPath + "/";
		backImgs = loadImages(folder, backs);
		frontImgs = loadImages(folder, fronts);
	}

	private static Image[] loadImages(String folder, String[][] rows) {
		if (rows == null) {
			return null;
		}
		Image[] imgs = new Image[rows.length];
		for (int i = 0; i < rows.length; i++) {
			imgs[i] = Pool.getImageFromPool(folder + rows[i][0], 0);
		}
		return imgs;
	}

	public void clear() {
		clearImages();
		block1 = null;
		block2 = null;
		backs = null;
		fronts = null;
		mapWidth = 0;
		mapHeight = 0;
	}

	public void clearImages() {
		backImgs = null;
		frontImgs = null;
	}

	public short getMapWidth() {
		return mapWidth;
	}

	public short getMapHeight() {
		return mapHeight;
	}

	/** blockN of the file (1 blocked areas, 2 water areas), null when none. */
	public short[] getBlockArr(int n) {
		return n == 1 ? block1 : n == 2 ? block2 : null;
	}

	/** True when a quad of box overlaps a blocked area or leaves the map. */
	public boolean checkBlock(short[] box) {
		short[] block = getBlockArr(1);
		for (int i = 0; box != null && i + 3 < box.length; i += 4) {
			if (box[i] < 0 || box[i + 1] < 0 || box[i] + box[i + 2] > mapWidth
					|| box[i + 1] + box[i + 3] > mapHeight) {
				return true;
			}
			for (int j = 0; block != null && j + 3 < block.length; j += 4) {
				if (Tools.checkBoxInter(box[i], box[i + 1], box[i + 2], box[i + 3], block[j], block[j + 1],
						block[j + 2], block[j + 3])) {
					return true;
				}
			}
		}
		return false;
	}

	public void setViewWindow(int x, int y, int w, int h) {
		viewX = (short) x;
		viewY = (short) y;
		viewW = (short) w;
		viewH = (short) h;
	}

	/** Draws the back pictures, the view window's corner at x,y. */
	public void paintBackLayers(Graphics g, int x, int y) {
		paintLayers(g, backs, backImgs, x, y);
	}

	public void paintFrontLayers(Graphics g, int x, int y) {
		paintLayers(g, fronts, frontImgs, x, y);
	}

	private void paintLayers(Graphics g, String[][] rows, Image[] imgs, int x, int y) {
		for (int i = 0; imgs != null && i < imgs.length; i++) {
			if (imgs[i] == null) {
				continue;
			}
			int px = Tools.str2int(rows[i][1]);
			int py = Tools.str2int(rows[i][2]);
			if (viewW > 0 && viewH > 0 && !Tools.checkBoxInter(px, py, imgs[i].getWidth(), imgs[i].getHeight(),
					viewX, viewY, viewW, viewH)) {
				continue;
			}
			g.drawImage(imgs[i], px - viewX + x, py - viewY + y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Debug outlines in map coordinates: blocked areas red, water areas blue. */
	public void paintBlock(Graphics g) {
		for (int n = 1; n <= 2; n++) {
			short[] b = getBlockArr(n);
			g.setColor(n == 1 ? 0xff0000 : 0x0000ff);
			for (int i = 0; b != null && i + 3 < b.length; i += 4) {
				g.drawRect(b[i], b[i + 1], b[i + 2], b[i + 3]);
			}
		}
	}
}
