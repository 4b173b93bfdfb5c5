import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside "recommended games" advertising SDK: it shows and opens nothing.
 */
public final class GameTuiJian {
	public static void gotoGameTuiJian(MIDlet midlet, int width, int height, String listPath, boolean exitAfter) {
	}

	public static void drawTuiJianIcon(Graphics g, MIDlet midlet, int x, int y, int width, int height) {
	}
}
