import javax.microedition.lcdui.Graphics;

/**
 * The scene's sprites, boxes and buildings, drawn in depth order (by the y of their feet), and
 * the fly layer drawn over everything. Removal is two-step: removeSprite marks, clearDeleted drops.
 *
 * A building file (/building/&lt;name&gt;.dat, UTF-8 text read through Tools):
 * <pre>
 * start:
 * house.av 120 80 0 0 0
 * end
 * </pre>
 * A row: av file (under spritePath, its pictures in picPath) x y phase needEvent hideEvent.
 * phase 0 = shown in every phase, else only in that phase; needEvent 0 = none, else shown only
 * once that event is finished; hideEvent 0 = none, else hidden once that event is finished.
 * A building blocks with its type-1 boxes and is depth-sorted with the sprites.
 */
public class SpriteLayer {
	static SpriteLayer self;
	MyLayer[] sprites;
	MyLayer[] flySprites;
	MySprite[] teamRoles;

	private MyLayer[] deleted;
	private Animate[] buildings;
	private String datFile, spritePath, picPath;
	private short[] finishedEvent;
	private int phase;
	private short viewX, viewY;

	public SpriteLayer() {
		self = this;
	}

	public void addSprite(MyLayer layer) {
		if (layer != null) {
			sprites = MyTools.addToMyLayerArr(sprites, layer);
		}
	}

	/** Marks the layer; it stays in sprites until clearDeleted. */
	public void removeSprite(MyLayer layer) {
		if (layer != null) {
			deleted = MyTools.addToMyLayerArr(deleted, layer);
		}
	}

	/** Drops the marked layers (and emptied slots) from sprites. */
	public void clearDeleted() {
		MyLayer[] kept = null;
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null && !contains(deleted, sprites[i])) {
				kept = MyTools.addToMyLayerArr(kept, sprites[i]);
			}
		}
		sprites = kept;
		deleted = null;
	}

	public void removeFlySprite(MyLayer layer) {
		flySprites = remove(flySprites, layer);
	}

	public void moveGroundToFlyLayer(MyLayer layer) {
		sprites = remove(sprites, layer);
		if (!contains(flySprites, layer)) {
			flySprites = MyTools.addToMyLayerArr(flySprites, layer);
		}
	}

	public void moveFlyToGroundLayer(MyLayer layer) {
		flySprites = remove(flySprites, layer);
		if (!contains(sprites, layer)) {
			addSprite(layer);
		}
	}

	/** Forgets every sprite of both layers. */
	public void clearSprites() {
		sprites = null;
		flySprites = null;
		deleted = null;
	}

	/** Takes the buildings out; reloadBuildings reads them again from the same file. */
	public void clearBuildings() {
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			sprites = remove(sprites, buildings[i]);
		}
		buildings = null;
	}

	public void reloadBuildings() {
		clearBuildings();
		if (datFile != null) {
			getBuildingFromDatFile(datFile, spritePath, picPath);
		}
	}

	/** Adds the buildings of the file shown in the current phase with the finished events. */
	public void getBuildingFromDatFile(String dat, String spritePath, String picPath) {
		this.datFile = dat;
		this.spritePath = spritePath;
		this.picPath = picPath;
		String[][] rows = Tools.getStrLineArrEx2(Tools.readUTFFile(dat), "start:", "end", null);
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (rows[i].length < 6) {
				continue;
			}
			int rowPhase = Tools.str2int(rows[i][3]);
			int needEvent = Tools.str2int(rows[i][4]);
			int hideEvent = Tools.str2int(rows[i][5]);
			if ((rowPhase != 0 && rowPhase != phase)
					|| (needEvent != 0 && !Tools.intArrContain(finishedEvent, needEvent))
					|| (hideEvent != 0 && Tools.intArrContain(finishedEvent, hideEvent))) {
				continue;
			}
			Animate building = new Animate();
			if (!building.readFile(spritePath + rows[i][0], picPath, 0)) {
				continue;
			}
			building.setPosition(Tools.str2int(rows[i][1]), Tools.str2int(rows[i][2]));
			MyLayer[] b = MyTools.addToMyLayerArr(buildings, building);
			buildings = new Animate[b.length];
			System.arraycopy(b, 0, buildings, 0, b.length);
			addSprite(building);
		}
	}

	public void setTeamRoles(MySprite[] teamRoles) {
		this.teamRoles = teamRoles;
	}

	public void setFinishedEvent(short[] finishedEvent) {
		this.finishedEvent = finishedEvent;
	}

	public void setCurrentPhase(int phase) {
		this.phase = phase;
	}

	/**
	 * Orders sprites by the y of their feet (stable); at the same y a team role is drawn over the
	 * others. Emptied slots go to the end.
	 */
	public void sortSprite() {
		for (int i = 1; sprites != null && i < sprites.length; i++) {
			MyLayer cur = sprites[i];
			int j = i - 1;
			while (j >= 0 && after(sprites[j], cur)) {
				sprites[j + 1] = sprites[j];
				j--;
			}
			sprites[j + 1] = cur;
		}
	}

	private boolean after(MyLayer a, MyLayer b) {
		if (b == null) {
			return false;
		}
		if (a == null) {
			return true;
		}
		if (a.yPosition != b.yPosition) {
			return a.yPosition > b.yPosition;
		}
		return isTeamRole(a) && !isTeamRole(b);
	}

	private boolean isTeamRole(MyLayer layer) {
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i] == layer) {
				return true;
			}
		}
		return false;
	}

	/** Advances the buildings' animations one frame. */
	public void playAnimate() {
		for (int i = 0; buildings != null && i < buildings.length; i++) {
			if (buildings[i].getFrameLength() > 1) {
				buildings[i].nextFrame(true);
			}
		}
	}

	public void setViewWindow(int x, int y, int w, int h) {
		viewX = (short) x;
		viewY = (short) y;
	}

	/** Draws the ground sprites in depth order, the view window's corner at x,y. */
	public void paint(Graphics g, int x, int y) {
		sortSprite();
		paint(g, sprites, 0, x, y);
	}

	/** Draws the ground sprites that are in the sky, over the map's front pictures. */
	public void paintFrontLayer(Graphics g, int x, int y) {
		paint(g, sprites, 1, x, y);
	}

	public void paintFlyLayer(Graphics g, int x, int y) {
		paint(g, flySprites, 2, x, y);
	}

	/** which: 0 the layers on the ground, 1 those in the sky, 2 all */
	private void paint(Graphics g, MyLayer[] layers, int which, int x, int y) {
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i] != null && (which == 2 || layers[i].inSky == (which == 1))) {
				layers[i].paint(g);
			}
		}
		g.translate(viewX - x, viewY - y);
	}

	/** Debug outlines of every layer's boxes, in map coordinates. */
	public void paintBlock(Graphics g) {
		for (int i = 0; sprites != null && i < sprites.length; i++) {
			if (sprites[i] != null) {
				sprites[i].paintBlock(g);
			}
		}
	}

	/**
	 * True when a quad of box overlaps a box of the type of a visible, colliding ground layer that
	 * is not in ignore.
	 */
	public boolean checkBlock(short[] box, MyLayer[] ignore, int type) {
		for (int i = 0; box != null && sprites != null && i < sprites.length; i++) {
			MyLayer l = sprites[i];
			if (l == null || !l.visible || !l.checkCollison || contains(ignore, l)) {
				continue;
			}
			short[] b = l.getBlock(type);
			for (int j = 0; b != null && j + 3 < b.length; j += 4) {
				for (int k = 0; k + 3 < box.length; k += 4) {
					if (Tools.checkBoxInter(box[k], box[k + 1], box[k + 2], box[k + 3], b[j], b[j + 1], b[j + 2],
							b[j + 3])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean contains(MyLayer[] layers, MyLayer layer) {
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i] == layer) {
				return true;
			}
		}
		return false;
	}

	private static MyLayer[] remove(MyLayer[] layers, MyLayer layer) {
		MyLayer[] kept = null;
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (layers[i] != layer) {
				kept = MyTools.addToMyLayerArr(kept, layers[i]);
			}
		}
		return kept;
	}
}
