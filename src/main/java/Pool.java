import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Shared cache of pictures, animations and raw file bytes, keyed by path. Each entry keeps the
 * group tag it was first asked with (0 the scene's resources, 1 those kept across scenes):
 * clear(tag) forgets one group, clearAll() everything. A negative picture tag loads without
 * caching. Missing files give null.
 */
public class Pool {
	private static Hashtable images = new Hashtable();
	private static Hashtable avs = new Hashtable();
	private static Hashtable files = new Hashtable();
	/** key -> Integer tag, for all three caches (their keys never collide: see the prefixes) */
	private static Hashtable tags = new Hashtable();

	public static Image getImageFromPool(String path, int tag) {
		if (path == null) {
			return null;
		}
		Image img = (Image) images.get(path);
		if (img == null) {
			try {
				img = Image.createImage(path);
			} catch (Exception e) {
				return null;
			}
			if (tag >= 0) {
				images.put(path, img);
				tags.put("i" + path, new Integer(tag));
			}
		}
		return img;
	}

	public static Object getAvFromPool(String path, boolean hMirror) {
		return getAvFromPool(path, null, null, null, null, null, -1, hMirror, false, 0);
	}

	public static Object getAvFromPool(String path, boolean hMirror, int tag) {
		return getAvFromPool(path, null, null, null, null, null, -1, hMirror, false, tag);
	}

	public static Object getAvFromPool(String path, String imgPath, boolean hMirror) {
		return getAvFromPool(path, imgPath, null, null, null, null, -1, hMirror, false, 0);
	}

	public static Object getAvFromPool(String path, String imgPath, boolean hMirror, int tag) {
		return getAvFromPool(path, imgPath, null, null, null, null, -1, hMirror, false, tag);
	}

	/**
	 * The shared Av of the file with its pictures from imgPath (null = "pics" beside the file),
	 * names swapped to newNames and colours replaced; read and loaded once per different request.
	 * waterAlpha >= 0 also makes its water copies (Av.createAlphaPics). Mirroring is done when
	 * drawing, so hMirror and vMirror share the same Av.
	 */
	public static Object getAvFromPool(String path, String imgPath, String[] names, String[] newNames,
			int[] findColor, int[] toColor, int waterAlpha, boolean hMirror, boolean vMirror, int tag) {
		if (path == null) {
			return null;
		}
		StringBuilder key = new StringBuilder(path).append('|').append(imgPath);
		for (int i = 0; newNames != null && i < newNames.length; i++) {
			key.append('|').append(names != null && i < names.length ? names[i] : null).append('>')
					.append(newNames[i]);
		}
		for (int i = 0; findColor != null && toColor != null && i < findColor.length && i < toColor.length; i++) {
			key.append('|').append(findColor[i]).append('>').append(toColor[i]);
		}
		String k = key.toString();
		Av av = (Av) avs.get(k);
		if (av == null) {
			av = new Av();
			if (!av.readFile(path)) {
				return null;
			}
			av.loadImages(imgPath, names, newNames, findColor, toColor, hMirror, tag);
			if (waterAlpha >= 0) {
				av.createAlphaPics(waterAlpha, 1);
			}
			avs.put(k, av);
			tags.put("a" + k, new Integer(tag));
		}
		return av;
	}

	public static byte[] getFileBytesFromPool(String path, int tag) {
		if (path == null) {
			return null;
		}
		byte[] b = (byte[]) files.get(path);
		if (b == null) {
			b = Tools.readFileBytes(path);
			if (b == null) {
				return null;
			}
			files.put(path, b);
			tags.put("f" + path, new Integer(tag));
		}
		return b;
	}

	/** Forgets every entry of the group. */
	public static void clear(int tag) {
		clear(images, "i", tag);
		clear(avs, "a", tag);
		clear(files, "f", tag);
	}

	private static void clear(Hashtable cache, String prefix, int tag) {
		Vector keys = new Vector();
		for (Enumeration e = cache.keys(); e.hasMoreElements();) {
			keys.addElement(e.nextElement());
		}
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.elementAt(i);
			Integer t = (Integer) tags.get(prefix + key);
			if (t == null || t.intValue() == tag) {
				cache.remove(key);
				tags.remove(prefix + key);
			}
		}
	}

	public static void clearAll() {
		images.clear();
		avs.clear();
		files.clear();
		tags.clear();
	}
}
