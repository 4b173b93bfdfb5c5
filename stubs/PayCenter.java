import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside billing SDK. No billing service exists here: pay shows the charge
 * and, on either soft key or FIRE, answers its listener unpaid (backing out answers "返回").
 * Keys arrive as the game's actions (Key.LEFT_SOFT, Key.RIGHT_SOFT, 8 = FIRE).
 */
public final class PayCenter {
	private int width, height;
	private boolean swapSoft;
	private String note;
	private PayListener listener;

	public PayCenter(MIDlet midlet, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSwapSoftButton(boolean swap) {
		swapSoft = swap;
	}

	/** fen: price in fen; code: charge code; note: the text shown to the player. */
	public void pay(int fen, String code, String note, PayListener listener) {
		this.note = note;
		this.listener = listener;
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xffffff);
		Font f = g.getFont();
		int y = height / 3;
		if (note != null) {
			g.drawString(note, width / 2, y, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawString("计费服务不可用", width / 2, y + f.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString(swapSoft ? "返回" : "确定", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString(swapSoft ? "确定" : "返回", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	public void keyPressed(int key) {
		int back = swapSoft ? Key.LEFT_SOFT : Key.RIGHT_SOFT;
		int ok = swapSoft ? Key.RIGHT_SOFT : Key.LEFT_SOFT;
		if (key == back) {
			answer("返回");
		} else if (key == ok || key == 8) {
			answer("计费服务不可用");
		}
	}

	public void pointerPressed(int x, int y) {
		// the left half of the bottom row is the left soft key, the right half the right one
		if (y > height - 30) {
			keyPressed(x < width / 2 ? Key.LEFT_SOFT : Key.RIGHT_SOFT);
		}
	}

	private void answer(String why) {
		PayListener l = listener;
		listener = null;
		if (l != null) {
			l.chargeResult(1, why);
		}
	}
}
