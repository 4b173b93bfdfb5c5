/**
 * Fixed-point arithmetic, 16.16 (one unit is 1 << 16).
 */
public class MyMath {

	static final int ONE = 1 << 16;

	public static int toFP(int n) {
		return n << 16;
	}

	/** Rounds to the nearest whole number. */
	public static int toInt(int fp) {
		// Adding half a unit rounds: 1.5 is 98304, and (98304 + 32768) >> 16 = 2.
		return (fp + (ONE >> 1)) >> 16;
	}

	public static int mul(int a, int b) {
		// The long product keeps 16.16 times 16.16 from overflowing; shifting by 16 brings it back
		// to 16.16.
		return (int) (((long) a * b) >> 16);
	}

	public static int toRadians(int degreesFP) {
		return (int) (degreesFP * Math.PI / 180);
	}

	public static int sin(int radiansFP) {
		return (int) (Math.sin((double) radiansFP / ONE) * ONE);
	}

	public static int cos(int radiansFP) {
		return (int) (Math.cos((double) radiansFP / ONE) * ONE);
	}
}
