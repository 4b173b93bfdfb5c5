/**
 * Debug output, printed only when Config.debug is on.
 */
public class Print {

	public static void printStr(String s) {
		if (Config.debug) {
			System.out.println(s);
		}
	}
}
