/*
 * Checks the text-data parsers, array helpers, box-overlap test and PNG palette recolouring
 * against small inputs built in place. Before any test runs, fontDevice installs a proxy device
 * whose font manager reports fixed sizes, because Tools measures its font as soon as it loads.
 * propertiesAndBlocks and tables both read the shared DATA text, first cutting out a block between
 * two tags and then reading properties or rows inside it. changePalette writes a two-colour
 * indexed PNG in memory, recolours it, reads it back and walks its chunks to check each CRC.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

/** The text-data parsers, array helpers, box overlap and palette recolouring of Tools/ColorTools. */
public class ToolsTest {

	/** Tools measures its font when loaded: outside the emulator, give it a font of 12x14 cells. */
	@BeforeClass
	public static void fontDevice() {
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		// stringWidth gives 12 per character of its second argument, so "abc" measures 36;
		// getHeight gives 14 and any other method gives 12.
		final Object fonts = Proxy.newProxyInstance(ToolsTest.class.getClassLoader(),
				new Class[] { FontManager.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("stringWidth")) {
							return Integer.valueOf(12 * ((String) a[1]).length());
						}
						return Integer.valueOf(m.getName().equals("getHeight") ? 14 : 12);
					}
				});
		// Only getFontManager is answered; every other device method returns null.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(ToolsTest.class.getClassLoader(),
				new Class[] { Device.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						return m.getName().equals("getFontManager") ? fonts : null;
					}
				}));
	}

	/**
	 * The text mixes \r\n and \n line ends, holds a blank row in the number block, and has a
	 * second event whose tags also start with "event1".
	 */
	static final String DATA = "eventAmount=2\r\n"
			+ "event1:\n"
			+ "id=7\n"
			+ "name=gate\n"
			+ "area=10,20,-30,40\n"
			+ "auto=true\n"
			+ "color=0xFF7E20\n"
			+ "script:\n"
			+ "有道具 5\n"
			+ "对话\t11\thello world\n"
			+ "scriptEnd\n"
			+ "event1End\n"
			+ "event10:\n"
			+ "id=70\n"
			+ "event10End\n"
			+ "number:\n"
			+ "0=48 35\r\n"
			+ "\n"
			+ "1=49\n"
			+ "end\n";

	@Test
	public void propertiesAndBlocks() {
		String ev = Tools.getSubString(DATA, "event1:", "event1End");
		assertEquals((short) 7, Tools.getShortProperty(ev, "id"));
		// This block's id is 70 and event1's is 7, so each lookup stays within the block it was
		// given.
		assertEquals((short) 70, Tools.getShortProperty(Tools.getSubString(DATA, "event10:", "event10End"), "id"));
		assertEquals("gate", Tools.getStrProperty(ev, "name"));
		assertArrayEquals(new short[] { 10, 20, -30, 40 }, Tools.getShortArrProperty(ev, "area"));
		assertArrayEquals(new int[] { 10, 20, -30, 40 }, Tools.getIntArrProperty(ev, "area"));
		assertTrue(Tools.getBooleanProperty(ev, "auto"));
		assertEquals(0xFF7E20, Tools.getIntProperty(ev, "color"));
		// The eventAmount line ends in \r\n, and the lookup still yields 2.
		assertEquals((short) 2, Tools.getShortProperty(DATA, "eventAmount"));
		// nested block, without its line break before the end tag
		assertEquals("有道具 5\n对话\t11\thello world", Tools.getSubString(ev, "script:", "scriptEnd"));
		// missing things
		assertNull(Tools.getSubString(DATA, "event2:", "event2End"));
		// A missing end tag gives null, not the rest of the text.
		assertNull(Tools.getSubString(DATA, "event1:", "nope"));
		assertNull(Tools.getSubString(null, "event1:", "event1End"));
		assertNull(Tools.getStrProperty(ev, "phase"));
		assertNull(Tools.getShortArrProperty(ev, "phase"));
		// A missing numeric property reads as 0 and a missing boolean as false, while missing
		// strings and arrays give null.
		assertEquals(0, Tools.getByteProperty(ev, "type"));
		assertFalse(Tools.getBooleanProperty(ev, "loop"));
	}

	@Test
	public void tables() {
		String ev = Tools.getSubString(DATA, "event1:", "event1End");
		// default column separator: one space
		String[][] s = Tools.getStrLineArrEx2(ev, "script:", "scriptEnd", null);
		assertArrayEquals(new String[] { "有道具", "5" }, s[0]);
		assertArrayEquals(new String[] { "对话\t11\thello", "world" }, s[1]);
		// tab separator
		s = Tools.getStrLineArrEx2(ev, "script:", "scriptEnd", null, "\t");
		assertArrayEquals(new String[] { "有道具 5" }, s[0]);
		assertArrayEquals(new String[] { "对话", "11", "hello world" }, s[1]);
		// key separator drops "key=", blank rows are skipped
		short[][] keys = Tools.getShortLineArrEx2(DATA, "number:", "end", "=");
		assertEquals(2, keys.length);
		assertArrayEquals(new short[] { 48, 35 }, keys[0]);
		assertArrayEquals(new short[] { 49 }, keys[1]);
		assertArrayEquals(new String[] { "48 35", "49" }, Tools.getStrLineArrEx(DATA, "number:", "end", "="));
		assertArrayEquals(new String[] { "0=48 35", "1=49" }, Tools.getStrLineArrEx(DATA, "number:", "end", null));
		assertNull(Tools.getStrLineArrEx2(DATA, "buyPrice:", "end", "="));
		assertNull(Tools.getIntLineArrEx2(null, "number:", "end", "="));
	}

	@Test
	public void arrayHelpers() {
		assertArrayEquals(new short[] { 5 }, Tools.addToShortArr(null, 5));
		assertArrayEquals(new int[] { 1, 2 }, Tools.addToIntArr(new int[] { 1 }, 2));
		int[] a = { 1, 2, 3 };
		// Removal by index returns a new array; the next line checks that the input is untouched.
		assertArrayEquals(new int[] { 1, 3 }, Tools.removeOneFromIntArr(a, 1));
		assertArrayEquals(new int[] { 1, 2, 3 }, a);
		assertArrayEquals(new short[] { 1, 2 }, Tools.removeOneFromShortArr(new short[] { 1, 2, 3 }, 2));
		// Removing the only element gives null rather than an empty array.
		assertNull(Tools.removeOneFromIntArr(new int[] { 9 }, 0));
		// Removal by value drops every occurrence: {2, 1, 2, 3} without 2 gives {1, 3}.
		assertArrayEquals(new short[] { 1, 3 }, Tools.removeNumberFromShortArr(new short[] { 2, 1, 2, 3 }, 2));
		assertNull(Tools.removeNumberFromByteArr(new byte[] { 4 }, 4));
		assertNull(Tools.removeNumberFromByteArr(null, 4));
		assertTrue(Tools.intArrContain(new byte[] { 3, 4 }, 4));
		assertFalse(Tools.intArrContain((short[]) null, 0));
		// The text is split into rows on "|", then each row into shorts on ",".
		assertArrayEquals(new short[][] { { 1, 2 }, { -1 } }, Tools.splitStrToShortArr2("1,2|-1", "|", ","));
		assertEquals(0, Tools.str2int(null));
	}

	@Test
	public void boxOverlap() {
		// Arguments are x, y, width, height for each box, so these two share the area from 5 to
		// 10.
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 5, 5, 10, 10));
		// side by side is no overlap, so a sprite can slide along a wall
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 10, 0, 10, 10));
		// a touch is a zero-size box
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 0, 0, 0, 0));
		// A zero-size box at (9, 9) lies inside, but one at (10, 5) sits on the right edge and is
		// outside, so that edge is exclusive.
		assertTrue(Tools.checkBoxInter(0, 0, 10, 10, 9, 9, 0, 0));
		assertFalse(Tools.checkBoxInter(0, 0, 10, 10, 10, 5, 0, 0));
		assertTrue(Tools.checkBoxInter(new short[] { 0, 0, 4, 4 }, new short[] { 3, 3, 4, 4 }));
		assertFalse(Tools.checkBoxInter(null, new short[] { 3, 3, 4, 4 }));
	}

	@Test
	public void changePalette() throws Exception {
		// Palette entry 0 is 0xFFF220 and entry 1 is 0x102030; pixel 0 keeps index 0 and pixel 1
		// is set to index 1.
		IndexColorModel cm = new IndexColorModel(8, 2, new byte[] { (byte) 0xFF, 0x10 },
				new byte[] { (byte) 0xF2, 0x20 }, new byte[] { 0x20, 0x30 });
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, cm);
		img.getRaster().setSample(1, 0, 0, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		byte[] png = out.toByteArray();

		// Only palette colours listed in the array are replaced, so pixel 1 keeps 0x102030 and the
		// input bytes are left unchanged.
		byte[] b = ColorTools.changePalette(png, new int[] { 0xFFF220 }, 0xFF7E20);
		BufferedImage got = ImageIO.read(new ByteArrayInputStream(b));
		assertEquals(0xFF7E20, got.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x102030, got.getRGB(1, 0) & 0xFFFFFF);
		assertEquals(0xFFF220, ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xFFFFFF);
		// every chunk's CRC is right
		for (int pos = 8; pos < b.length;) {
			int len = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8)
					| (b[pos + 3] & 0xff);
			CRC32 crc = new CRC32();
			crc.update(b, pos + 4, len + 4);
			// at is the chunk's CRC offset; the value is built as a long so a set top bit cannot
			// turn it negative.
			int at = pos + 8 + len;
			long stored = ((long) (b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8)
					| (b[at + 3] & 0xff);
			assertEquals(crc.getValue(), stored);
			pos = at + 4;
		}
	}
}
