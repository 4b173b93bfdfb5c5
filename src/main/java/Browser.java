/**
 * The area that BComponents are laid out in: its width, the content's left/top margin and the
 * height of the content placed so far.
 */
public class Browser {
	short contentX, contentY, curContentH, width;

	public short getContentX() {
		return contentX;
	}

	public short getContentY() {
		return contentY;
	}

	public short getCurContentH() {
		return curContentH;
	}

	public short getWidth() {
		return width;
	}
}
