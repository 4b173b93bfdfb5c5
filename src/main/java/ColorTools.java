import java.util.zip.CRC32;

/**
 * Recolouring of palette PNG pictures.
 */
public class ColorTools {

	/**
	 * Returns a copy of the PNG whose palette (PLTE) entries equal to any colour of from (0xRRGGBB)
	 * are set to to, with the chunk's CRC rewritten.
	 */
	public static byte[] changePalette(byte[] png, int[] from, int to) {
		byte[] b = new byte[png.length];
		System.arraycopy(png, 0, b, 0, png.length);
		int pos = 8; // after the PNG signature
		while (pos + 8 <= b.length) {
			int len = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8)
					| (b[pos + 3] & 0xff);
			String type = new String(b, pos + 4, 4);
			if (type.equals("PLTE")) {
				int data = pos + 8;
				for (int i = data; i + 2 < data + len; i += 3) {
					int c = ((b[i] & 0xff) << 16) | ((b[i + 1] & 0xff) << 8) | (b[i + 2] & 0xff);
					for (int j = 0; j < from.length; j++) {
						if (c == from[j]) {
							b[i] = (byte) (to >> 16);
							b[i + 1] = (byte) (to >> 8);
							b[i + 2] = (byte) to;
							break;
						}
					}
				}
				CRC32 crc = new CRC32();
				crc.update(b, pos + 4, len + 4);
				long v = crc.getValue();
				int at = data + len;
				b[at] = (byte) (v >> 24);
				b[at + 1] = (byte) (v >> 16);
				b[at + 2] = (byte) (v >> 8);
				b[at + 3] = (byte) v;
				break;
			}
			pos += 12 + len;
		}
		return b;
	}
}
