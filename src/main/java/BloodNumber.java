import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number floating up from a battle role: imgType 0 a dodge ("闪避"), 1 a normal hit or heal,
 * 2 a critical hit, 3 MP. moveType 1 jumps up and settles, 2 drifts up slowly. Each moves LIFE
 * steps, then visible is false.
 */
public class BloodNumber {
	private static final int LIFE = 16;
	/** the largest damage the team dealt in one hit */
	static int maxBloodNumber;
	boolean visible = true;
	private int value;
	private int moveType;
	private int imgType;
	private int x, y;
	private int step;

	/**
	 * value: negative for damage; toTeam: the number shows over a team role (damage to the team is
	 * not a hit of the team).
	 */
	public BloodNumber(int value, int moveType, int imgType, int x, int y, boolean toTeam) {
		this.value = value;
		this.moveType = moveType;
		this.imgType = imgType;
		this.x = x;
		this.y = y;
		if (!toTeam && value < 0 && -value > maxBloodNumber) {
			maxBloodNumber = -value;
		}
	}

	public void move() {
		step++;
		if (moveType == 1) {
			y += step < 4 ? -6 : step < 6 ? 3 : 0;
		} else {
			y -= 1;
		}
		if (step >= LIFE) {
			visible = false;
		}
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (imgType == 0) {
			Tools.drawFontWithShadow(g, "闪避", x, y, 0xffffff, 0, Graphics.BOTTOM | Graphics.HCENTER);
			return;
		}
		// the strips Battle loads: normal MyTools.num4, critical num2, MP num3
		Image img = imgType == 2 ? MyTools.num2 : imgType == 3 ? MyTools.num3 : MyTools.num4;
		int w = imgType == 2 ? MyTools.num2W : imgType == 3 ? MyTools.num3W : MyTools.num4W;
		int h = imgType == 2 ? MyTools.num2H : imgType == 3 ? MyTools.num3H : MyTools.num4H;
		int num = Math.abs(value);
		if (img != null) {
			Tools.drawNumberImage(g, num, x, y, img, w, h, Graphics.BOTTOM | Graphics.HCENTER);
		} else {
			Tools.drawFontWithShadow(g, String.valueOf(num), x, y, imgType == 3 ? 0x4dd4f9 : 0xff0000, 0,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	public static BloodNumber[] addToBloodNumberArr(BloodNumber[] arr, BloodNumber bn) {
		BloodNumber[] r = new BloodNumber[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, r, 0, arr.length);
		}
		r[r.length - 1] = bn;
		return r;
	}

	/** The array without entry index; null once it is empty. */
	public static BloodNumber[] removeOneFromBloodNumberArr(BloodNumber[] arr, int index) {
		if (arr == null || arr.length <= 1) {
			return null;
		}
		BloodNumber[] r = new BloodNumber[arr.length - 1];
		System.arraycopy(arr, 0, r, 0, index);
		System.arraycopy(arr, index + 1, r, index, arr.length - index - 1);
		return r;
	}
}
