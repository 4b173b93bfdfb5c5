import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The title menu as the MIDlet shows it under the emulator. */
public class MenuTest {

	@Test
	public void cursorMovesHelpOpensAndCloses() {
		Emu.start();
		Menu menu = SceneCanvas.self.menu;
		// LEFT from the first entry wraps to the last (exit), RIGHT wraps back to the new game,
		// whose copy check refuses: the refusal notice, and any key returns to the title.
		Emu.key(Canvas.LEFT);
		Emu.key(Canvas.RIGHT);
		Emu.key(Canvas.FIRE);
		assertEquals(6, SceneCanvas.state);
		Emu.key(Canvas.FIRE);
		assertEquals(0, SceneCanvas.state);
		// new game, continue, settings, help
		Emu.key(Canvas.RIGHT);
		Emu.key(Canvas.RIGHT);
		Emu.key(Canvas.RIGHT);
		Emu.key(Canvas.FIRE);
		assertEquals(4, menu.state);
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		assertEquals(Menu.STATE_MENU, menu.state);
	}
}
