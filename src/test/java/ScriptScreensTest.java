import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Screens that the shipped event scripts of scene 2 open: the merchant's shop and equipment
 * upgrade (event 2), the artifact of the arrival event (event 1) and the ending of the stone
 * tablet (event 3), the challenge's battle (event 5), each driven with keys as a player standing in
 * the event's area.
 */
public class ScriptScreensTest {

	/** Stands the lead at (x, y), as if it had walked there. */
	private static void standAt(final int x, final int y) {
		Emu.serially(new Runnable() {
			public void run() {
				GameData.teamRoles[GameData.firstRoleIndex].setPosition(x, y);
			}
		});
		Emu.ticks(5);
	}

	private static boolean choosing() {
		Chat c = SceneCanvas.self.game.chatBoard;
		return c != null && c.visible && c.state == Chat.STATE_CHOOSE;
	}

	/** Starts the manual event where the lead stands, reads through its talk and picks option n. */
	private static void pick(int n) {
		for (int i = 0; i < 30 && !choosing(); i++) {
			Emu.key(Canvas.FIRE);
			Emu.ticks(3);
		}
		assertTrue("the event's choice came up", choosing());
		for (int i = 0; i < n; i++) {
			Emu.key(Canvas.DOWN);
		}
		Emu.key(Canvas.FIRE);
		Emu.ticks(5);
	}

	/** Opens one of the merchant's screens (0 buy items, 2 sell items, 4 upgrade). */
	private static void merchant(int option) {
		standAt(120, 220);
		pick(option);
	}

	private static void leaveShop() {
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		Emu.ticks(5);
		assertEquals("the script goes on to walking", Game.GAME_WALK, SceneCanvas.self.game.gameState);
		assertFalse(SceneCanvas.self.game.eventManager.toExecuteEvent);
	}

	@Test
	public void buyingAnItemTakesItsPriceAndAddsItToTheBag() {
		Emu.newGame();
		int money = GameData.money;
		merchant(0);
		assertEquals(Game.GAME_SHOP, SceneCanvas.self.game.gameState);
		Emu.key(Canvas.FIRE); // the first good, item 1 (price 50), count 1
		Emu.key(Canvas.FIRE);
		assertEquals(money - 50, GameData.money);
		assertEquals(1, Item.getItemCount(1));
		leaveShop();
	}

	@Test
	public void tooLittleMoneyBuysNothingAndOffersMoney() {
		Emu.newGame();
		Emu.serially(new Runnable() {
			public void run() {
				GameData.money = 30;
			}
		});
		merchant(0);
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE);
		assertEquals(30, GameData.money);
		assertEquals(0, Item.getItemCount(1));
		assertTrue("the quick money offer is asked", SceneCanvas.self.showMeg);
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]); // no
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]); // back to the list
		leaveShop();
	}

	@Test
	public void sellingGivesTheSellPrice() {
		Emu.newGame();
		Emu.serially(new Runnable() {
			public void run() {
				Item.addItemToBag(3, 2); // sells at 75
			}
		});
		int money = GameData.money;
		merchant(2);
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE);
		assertEquals(money + 75, GameData.money);
		assertEquals(1, Item.getItemCount(3));
		leaveShop();
	}

	@Test
	public void inlayingAGemRaisesThePiecesAttack() {
		Emu.newGame();
		Emu.serially(new Runnable() {
			public void run() {
				GameData.addEquipToBag(1, Equip.MIDDLE); // a weapon with one or two sockets
				Item.addItemToBag(7, 3); // the gem: attack +10
			}
		});
		Equip sword = GameData.realEquipInBag[0][0];
		int atk = sword.getEqAddAtk();
		merchant(4);
		assertEquals(Game.GAME_UP_EQUIP, SceneCanvas.self.game.gameState);
		Emu.key(Canvas.FIRE); // the list of socketed pieces
		Emu.key(Canvas.FIRE); // take the sword
		Emu.key(Canvas.DOWN); // its first socket
		Emu.key(Canvas.FIRE); // the gems that fit
		Emu.key(Canvas.RIGHT);
		Emu.key(Canvas.RIGHT); // three gems: the inlay cannot fail on an empty piece
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE); // close the success note
		assertEquals(atk + 10, sword.getEqAddAtk());
		assertEquals(0, Item.getItemCount(7));
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]); // the sword back to the bag
		assertTrue(GameData.realEquipInBag[0] != null && GameData.realEquipInBag[0][0] == sword);
		leaveShop();
	}

	@Test
	public void gainingTheArtifactRaisesTheRolesAttack() {
		Emu.newGame();
		final MySprite lead = GameData.teamRoles[0];
		int atk = lead.getShowTotalAtk();
		standAt(240, 335); // the arrival event's area
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SceneCanvas.self.game.eventManager.toExecuteEvent;
			}
		}, 10000));
		assertTrue("the event runs to its end", Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Emu.key(Canvas.FIRE);
				return !SceneCanvas.self.game.eventManager.toExecuteEvent;
			}
		}, 30000));
		assertEquals(1, lead.artifacts_num);
		assertEquals("artifact 1 adds 10 attack", atk + 10, lead.getShowTotalAtk());
	}

	@Test
	public void endingOfType1ReturnsToTheTitleWithTheDataCleared() {
		Emu.newGame();
		standAt(60, 310); // the stone tablet
		pick(0);
		assertEquals(Game.STATE_ENDING, SceneCanvas.self.game.state);
		assertTrue("after the text a key goes back to the title", Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Emu.key(Canvas.FIRE);
				return SceneCanvas.state == 0;
			}
		}, 30000));
		assertNull(GameData.teamRoles);
		assertNull(GameData.itemsInBag);
		assertEquals(0, GameData.money);
	}

	@Test
	public void endingOfType2GoesOnWalking() {
		Emu.newGame();
		final int money = GameData.money;
		standAt(60, 310); // the stone tablet, 回顾旅程
		pick(1);
		assertEquals(Game.STATE_ENDING, SceneCanvas.self.game.state);
		assertTrue("after the text a key goes back to the map", Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Emu.key(Canvas.FIRE);
				return SceneCanvas.self.game.state == Game.STATE_GAMEING;
			}
		}, 30000));
		assertEquals(Game.GAME_WALK, SceneCanvas.self.game.gameState);
		assertEquals(money, GameData.money);
		assertTrue(GameData.isFinishedEvent(3));
	}

	@Test
	public void winningTheChallengeGoesOnToItsResultLine() throws Exception {
		Emu.newGame();
		standAt(64, 120); // the challenge (event 5)
		pick(0); // 挑战: a battle with enemy 3, then 战斗结果 0 提示 击败了强敌！
		BattleTest.waitForCommand();
		BattleTest.weakenEnemies();
		java.util.Random real = SceneCanvas.ran;
		BattleTest.fixRandom(999); // no dodge
		try {
			BattleTest.attackUntilWon();
		} finally {
			SceneCanvas.ran = real;
		}
		BattleTest.leaveWinScreens();
		assertEquals(Game.GAME_WALK, SceneCanvas.self.game.gameState);
		assertTrue("the won battle's line shows", SceneCanvas.self.showMeg);
		java.lang.reflect.Field meg = SceneCanvas.class.getDeclaredField("megText");
		meg.setAccessible(true);
		assertEquals(Tools.myFont.stringWidth("击败了强敌！"), ((ColorfulText) meg.get(SceneCanvas.self)).getRowW(0));
	}
}
