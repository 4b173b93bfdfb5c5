import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vanish effect: the sprite's picture as it was when the effect began, wiped away from the top
 * down while it flickers, over STEPS moves; then visible is false. inBattle takes the battle body
 * at the battle position, else the map body (animation or picture) at the map position.
 */
public class EcEffect {
	private static final int STEPS = 12;
	boolean visible = true;
	private int step;
	private Animate ani;
	private Image img;
	private boolean hMirror;
	private int x, y;

	public EcEffect(MySprite sprite, boolean inBattle) {
		if (inBattle) {
			ani = sprite.battleani;
			x = sprite.bxPosition + sprite.xoff;
			y = sprite.byPosition + sprite.yoff;
			hMirror = ani != null && ani.hMirror;
		} else if (sprite.type == 1) {
			ani = sprite.ani;
			x = sprite.xPosition + sprite.xoff;
			y = sprite.yPosition + sprite.yoff;
			hMirror = ani != null && ani.hMirror;
		} else {
			img = sprite.roleImg;
			x = sprite.xPosition + sprite.xoff;
			y = sprite.yPosition + sprite.yoff;
		}
		if (ani == null && img == null) {
			visible = false;
		}
	}

	public void move() {
		step++;
		if (step >= STEPS) {
			visible = false;
		}
	}

	public void paint(Graphics g) {
		if (!visible || step % 2 == 1) {
			return;
		}
		short[] size;
		if (ani != null) {
			size = ani.getCurrentSize(ani.getActID(), ani.getFrame());
			if (size == null) {
				return;
			}
			size = new short[] { (short) (hMirror ? -(size[0] + size[2]) : size[0]), size[1], size[2], size[3] };
		} else {
			size = new short[] { (short) (-img.getWidth() / 2), (short) -img.getHeight(), (short) img.getWidth(),
					(short) img.getHeight() };
		}
		int cut = size[3] * step / STEPS;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x + size[0], y + size[1] + cut, size[2], size[3] - cut);
		if (ani != null) {
			ani.paint(g, x, y);
		} else {
			g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
