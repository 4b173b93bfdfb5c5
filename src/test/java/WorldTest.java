import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The world of the demo town (scene 2): a new game, walking, a scene change, an NPC chat, the
 * auto event and a treasure box, each driven with keys as a player does.
 */
public class WorldTest {

	private static MySprite lead() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	private static Game game() {
		return SceneCanvas.self.game;
	}

	/** Walks the lead to (x,y), first across, then up or down; a running script is paged with FIRE. */
	private static void walkTo(int x, int y) {
		for (int k = 0; k < 200; k++) {
			int dx = x - lead().xPosition, dy = y - lead().yPosition;
			if (Math.abs(dx) < 5 && Math.abs(dy) < 5) {
				return;
			}
			if (SceneCanvas.self.showMeg || game().inChating || game().eventManager.inEventAutoPlay) {
				Emu.key(Canvas.FIRE);
				continue;
			}
			int action = Math.abs(dx) >= 5 ? (dx > 0 ? Canvas.RIGHT : Canvas.LEFT) : (dy > 0 ? Canvas.DOWN : Canvas.UP);
			Emu.hold(action, Math.abs(dx) + Math.abs(dy) > 30 ? 3 : 1);
		}
		fail("lead stuck at " + lead().xPosition + "," + lead().yPosition + " on the way to " + x + "," + y);
	}

	private static boolean walking() {
		return SceneCanvas.state == 5 && game().state == Game.STATE_GAMEING && game().gameState == Game.GAME_WALK
				&& !game().fadeeffect.inFading();
	}

	private static boolean hasSprite(int layerType, int id) {
		for (int i = 0; SpriteLayer.self.sprites != null && i < SpriteLayer.self.sprites.length; i++) {
			if (SpriteLayer.self.sprites[i].layerType == layerType && SpriteLayer.self.sprites[i].id == id) {
				return true;
			}
		}
		return false;
	}

	/** A new game behind the copy check, once the scene has faded in. */
	private static void newGame() {
		Emu.newGame();
		assertTrue("start scene faded in", Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return walking();
			}
		}, 10000));
	}

	@Test
	public void newGameWalksInTheStartSceneWithTheStartTeam() {
		newGame();
		assertEquals(2, GameData.sceneNum);
		assertEquals(1, GameData.teamRoles.length);
		assertEquals(1, lead().id);
		assertEquals(240, lead().xPosition);
		assertEquals(400, lead().yPosition);
		assertTrue("NPC 11 loaded", hasSprite(1, 11));
		assertTrue("box 1 loaded", hasSprite(12, 1));
	}

	@Test
	public void heldKeyMovesTheLeadUntilTheWallStopsIt() {
		newGame();
		Emu.hold(Canvas.LEFT, 3);
		assertTrue("moved left", lead().xPosition < 240);
		Emu.hold(Canvas.LEFT, 80);
		// the town's left wall is x 0..16; the lead's feet are 16 wide around its x, it steps 5
		assertEquals(25, lead().xPosition);
		assertEquals(400, lead().yPosition);
	}

	@Test
	public void anNpcStopsTheLeadAlsoWhereNoSlideFitsTheGround() {
		newGame();
		Emu.serially(new Runnable() {
			public void run() {
				// the lead's feet (y 471..477) touch NPC 12's (y 467..473) by two pixels; the slide
				// down would leave the ground, which ends at y 480
				game().getSprite((short) 12).setPosition(134, 473);
				lead().setPosition(150, 477);
			}
		});
		Emu.hold(Canvas.LEFT, 5);
		assertEquals(150, lead().xPosition);
		assertEquals(477, lead().yPosition);
	}

	@Test
	public void changeAreaLoadsTheLinkedScene() {
		newGame();
		Emu.hold(Canvas.DOWN, 20);
		assertTrue("world map loaded", Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameData.sceneNum == 1 && walking();
			}
		}, 30000));
		assertEquals(240, lead().xPosition);
		assertEquals(260, lead().yPosition);
		assertEquals(480, game().map.getMapWidth());
	}

	@Test
	public void fireAtTheNpcOpensTheChatAndKeysCloseIt() {
		newGame();
		// round the auto event's area to the square below NPC 11, then up against it
		walkTo(180, 400);
		walkTo(180, 215);
		walkTo(240, 215);
		Emu.hold(Canvas.UP, 5);
		assertTrue("facing NPC 11", game().inChatArea && game().chatSprite.id == 11);
		Emu.key(Canvas.FIRE);
		assertTrue("chat open", game().inChating);
		for (int i = 0; i < 5 && game().inChating; i++) {
			Emu.key(Canvas.FIRE);
		}
		assertFalse("chat closed", game().inChating);
		assertFalse(game().eventManager.inEventAutoPlay);
	}

	@Test
	public void autoEventGivesItsItemsAndIsThenFinished() {
		newGame();
		walkTo(240, 335);
		assertTrue("event 1 finished", GameData.isFinishedEvent(1));
		assertEquals(3, Item.getItemCount(1));
		assertEquals(1, Item.getItemCount(7));
		assertEquals(1, GameData.getEquipCount(1));
		assertEquals(1200, GameData.money);
		assertEquals(2, GameData.teamRoles.length);
		walkTo(240, 380);
		Emu.hold(Canvas.UP, 10);
		Emu.ticks(5);
		assertFalse("does not run again", game().eventManager.inEventAutoPlay || game().inChating);
	}

	@Test
	public void freeBoxGivesItsContentsOnce() {
		newGame();
		// past the auto event's area and outside the enemy area, then just below box 1 at 360,200
		walkTo(240, 360);
		walkTo(290, 360);
		walkTo(290, 230);
		walkTo(360, 230);
		walkTo(360, 215);
		Emu.ticks(3);
		assertTrue("next to box 1", game().inTreasureBoxArea && game().treasureBox.id == 1);
		Emu.key(Canvas.FIRE);
		assertTrue("box message", SceneCanvas.self.showMeg);
		assertEquals(1100, GameData.money);
		assertEquals(2, Item.getItemCount(1));
		assertEquals(1, GameData.getEquipCount(2));
		assertArrayEquals(new short[] {1}, GameData.openedBox);
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE);
		assertFalse("an opened box says nothing", SceneCanvas.self.showMeg);
		assertEquals(1100, GameData.money);
		assertEquals(2, Item.getItemCount(1));
		assertEquals(1, GameData.getEquipCount(2));
	}
}
