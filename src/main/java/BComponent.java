import javax.microedition.lcdui.Graphics;

/**
 * Base of the components placed in a Browser (BButton): a box, a state flag and the browser it
 * sits in.
 */
public abstract class BComponent {
	short x, y, w, h;
	boolean state;
	Browser browser;

	/** BButton passes true; nothing reads the flag. */
	public BComponent(boolean b) {
	}

	public abstract void paint(Graphics g);

	public void setBrowser(Browser browser) {
		this.browser = browser;
	}
}
