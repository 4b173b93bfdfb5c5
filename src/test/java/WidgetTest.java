/*
 * Tests ColorfulText's wrapping, inline colour markup and paging, then checks that a Loading
 * placed in the menu's private field runs the load to 100 percent and is cleared. Each test builds
 * its own widget; the emulator is started once for the class.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** ColorfulText layout, markup and paging; Loading running its owner's load. */
public class WidgetTest {
	@BeforeClass
	public static void startEmulator() {
		Emu.start();
	}

	@Test
	public void longLineWrapsToTheSetWidth() {
		ColorfulText t = new ColorfulText();
		t.setSize(60, 100);
		String line = "一二三四五六七八九十一二三四五六七八九十";
		t.addText(line, null, 0);
		assertTrue(t.getTextTotalRows() > 1);
		int total = 0;
		for (int i = 0; i < t.getTextTotalRows(); i++) {
			assertTrue(t.getRowW(i) <= 60);
			total += t.getRowW(i);
		}
		// The row widths add up to the whole line's width, so wrapping neither drops nor repeats a
		// character.
		assertEquals(Tools.myFont.stringWidth(line), total);
	}

	@Test
	public void markupIsDrawnInItsColoursAndNotAsText() {
		ColorfulText t = new ColorfulText();
		t.setSize(230, 100);
		t.addText("MMM<1>MMM</>MMM<0x00ff00>MMM</>", null, 0x0000ff);
		assertEquals(1, t.getTextTotalRows());
		// Markup takes no width: the single row is as wide as the twelve visible M's.
		assertEquals(Tools.myFont.stringWidth("MMMMMMMMMMMM"), t.getRowW(0));

		Image img = Image.createImage(240, 40);
		Graphics g = img.getGraphics();
		g.setColor(0);
		// A black background keeps each text colour distinct in the pixel scan.
		g.fillRect(0, 0, 240, 40);
		t.drawColorText(g, 0, 0, 0, 0);
		int[] px = new int[240 * 40];
		img.getRGB(px, 0, 240, 0, 0, 240, 40);
		assertTrue(contains(px, 0x0000ff));
		assertTrue(contains(px, ColorfulText.HIGHLIGHT_COLOR));
		assertTrue(contains(px, 0x00ff00));
	}

	private static boolean contains(int[] px, int rgb) {
		for (int i = 0; i < px.length; i++) {
			// getRGB returns ARGB, so the alpha byte is masked off before comparing.
			if ((px[i] & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pagesForwardAndBack() {
		ColorfulText t = new ColorfulText();
		// The box holds two rows, so the five rows split on "|" take two DOWN steps to reach the
		// last page, and a third DOWN stays there.
		t.setSize(200, Tools.FONT_ROW_SPACE * 2);
		t.addText("1|2|3|4|5", "|", 0);
		t.setTextPageCount();
		assertFalse(t.isLastPage());
		t.upDownByPage(Canvas.DOWN);
		t.upDownByPage(Canvas.DOWN);
		assertTrue(t.isLastPage());
		t.upDownByPage(Canvas.DOWN);
		assertTrue(t.isLastPage());
		t.upDownByPage(Canvas.UP);
		assertFalse(t.isLastPage());
	}

	@Test
	public void loadingRunsTheOwnersLoadToTheEnd() throws Exception {
		// what Menu.start() does, with the Loading kept for the check
		final Menu menu = SceneCanvas.self.menu;
		final Field f = Menu.class.getDeclaredField("loading");
		f.setAccessible(true);
		final Loading loading = new Loading();
		f.set(menu, loading);
		// State 1 marks loading; the wait below needs the menu to leave it and null the field.
		menu.state = 1;
		loading.start();
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return loading.loadingPercent == 100 && menu.state != 1 && f.get(menu) == null;
			}
		}, 30000));
	}
}
