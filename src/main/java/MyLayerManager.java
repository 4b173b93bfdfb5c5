import javax.microedition.lcdui.Graphics;

/**
 * A list of layers drawn in the order they were appended, scrolled by the view window (the
 * scene's emotion balloons).
 */
public class MyLayerManager {
	MyLayer[] layers;
	private short viewX, viewY;

	public void append(MyLayer layer) {
		layers = MyTools.addToMyLayerArr(layers, layer);
	}

	/** Drops the emotions marked deleted. */
	public void clearDeleted() {
		MyLayer[] kept = null;
		for (int i = 0; layers != null && i < layers.length; i++) {
			if (!(layers[i] instanceof Emotion) || !((Emotion) layers[i]).deleted) {
				kept = MyTools.addToMyLayerArr(kept, layers[i]);
			}
		}
		layers = kept;
	}

	public void setViewWindow(int x, int y, int w, int h) {
		viewX = (short) x;
		viewY = (short) y;
	}

	/** Draws the layers, the view window's corner at x,y. */
	public void paint(Graphics g, int x, int y) {
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++) {
			layers[i].paint(g);
		}
		g.translate(viewX - x, viewY - y);
	}
}
