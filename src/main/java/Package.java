import java.util.Hashtable;

/**
 * Cache of raw resource bytes by path (this default-package class shadows java.lang.Package).
 */
public class Package {

	static Hashtable cache = new Hashtable();

	/** The bytes of a class-path resource, kept after the first read; null when it is missing. */
	public static byte[] getFileBytes(String path) {
		byte[] b = (byte[]) cache.get(path);
		if (b == null) {
			b = Tools.readFileBytes(path);
			if (b != null) {
				cache.put(path, b);
			}
		}
		return b;
	}

	/** Frees the cached bytes. */
	public static void clearCache() {
		cache.clear();
	}
}
