import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A positioned layer: the base of Animate, MySprite, Box and Emotion. The position is the anchor
 * point (a sprite's feet). A layer with an Animate in ani draws and blocks with it at the layer
 * position; subclasses override the four methods as they need.
 */
public class MyLayer {
	short xPosition;
	short yPosition;
	short width;
	short height;
	/** height above the feet at which chat bubbles and emotions are shown */
	short chatHeight;
	short id;
	boolean visible = true;
	/** false while the layer blocks nothing (SpriteLayer.checkBlock skips it) */
	boolean checkCollison = true;
	boolean inSky;
	/** 1 sprite (MySprite), 12 treasure box (Box), 0 anything else (buildings) */
	byte layerType;
	byte type;
	byte currentDirect;
	String name;
	String imgPath;
	Animate ani;
	Image roleImg;

	public void setPosition(int x, int y) {
		this.xPosition = (short) x;
		this.yPosition = (short) y;
	}

	public void paint(Graphics g) {
		if (visible && ani != null) {
			ani.setPosition(xPosition, yPosition);
			ani.paint(g);
		}
	}

	public void paintBlock(Graphics g) {
		if (ani != null) {
			ani.setPosition(xPosition, yPosition);
			ani.paintBlock(g);
		}
	}

	/** Boxes of the type (flat x,y,w,h quads in map coordinates), null when none. */
	public short[] getBlock(int blockType) {
		if (ani == null) {
			return null;
		}
		ani.setPosition(xPosition, yPosition);
		return ani.getBlock(blockType);
	}

	public short[] getMaxSize() {
		return ani == null || ani.av == null ? null : ani.getMaxSize();
	}
}
