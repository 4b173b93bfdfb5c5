/**
 * Stand-in for the outside copy-protection library. The real check cannot run here, so it
 * always refuses; the menu then shows its refusal screen (SceneCanvas.state 6).
 */
public final class CopyRight {
	public static boolean check() {
		return false;
	}
}
