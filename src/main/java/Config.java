/**
 * Static settings of the game, laid out for a 240x320 screen.
 */
public class Config {

	/** music may be played at all */
	public static boolean allowMusic = true;
	/** music is on (the settings screen turns it off at volume 0) */
	public static boolean playMusic = true;
	/** music volume 0..100, set in steps of 10 */
	public static int musicVolumn = 50;

	public static boolean debug = false;
	public static boolean alowDebug = false;
	/** the intro movie is shown */
	public static boolean useStart = true;

	/** free map view (key 7); off at start so the camera follows the lead */
	public static boolean freeScroll = false;
	public static int freeScrollSpeed;

	/** the phone reports pointer events; set at start by SceneCanvas */
	public static boolean touchScreen = false;
	/** canvas width and height for VKey.init; set at start by SceneCanvas, cleared by VKey.init */
	public static short[] screenSize;
	/** phone model; none of the code's special cases */
	public static String model = "PC";

	public static boolean allowUseFrameSkip = false;
	public static boolean moreSleep = false;
	public static boolean isClearPool = false;
	public static boolean unloadBeforeBattle = false;
	public static boolean alphaFill = true;
	public static boolean useWaterMirror = false;
	public static boolean useAlphaMirror = false;
	public static byte cutImg = 0;
	public static byte cutAvImg = 0;
}
