import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** GameData: save slots, bag limit and item use, through the running game. */
public class GameDataTest {

	/** A game left by another test goes back to the title first, as the system menu does. */
	@Before
	public void backToTitle() {
		if (SceneCanvas.self != null && SceneCanvas.state != 0) {
			SceneCanvas.self.showMeg = false;
			SceneCanvas.self.game.state = Game.STATE_NONE;
			GameData.clearAllData();
			Main.self.showMenu();
		}
	}

	@Test
	public void saveAndContinueHoldTheGame() {
		Emu.newGame();
		MySprite lead = GameData.teamRoles[GameData.firstRoleIndex];
		lead.setPosition(250, 380);
		lead.changeDirect(2);
		lead.statusData[1] = 42;
		GameData.addMoney(234);
		Item.addItemToBag(1, 3);
		GameData.addEquipToBag(2, Equip.MIDDLE);
		GameData.addFinishedEvent(77);
		Task.addTask(1);
		final int money = GameData.money;
		final int equips = GameData.getEquipSum();
		final int hpMax = lead.getShowTotalHPMax();
		final MySprite oldLead = lead;
		GameData.save(1);
		assertNotNull(GameData.rmsInfo[1]);
		assertNull(GameData.rmsInfo[2]);

		// the game goes on and changes, then the slot is loaded as the load screen does
		GameData.addMoney(-100);
		GameData.addNoFinishedEvent(77);
		Item.removeItem(1);
		continueFrom(1, oldLead);
		MySprite loaded = GameData.teamRoles[GameData.firstRoleIndex];
		assertEquals(2, GameData.sceneNum);
		assertEquals(250, loaded.xPosition);
		assertEquals(380, loaded.yPosition);
		assertEquals(42, loaded.statusData[1]);
		assertEquals(hpMax, loaded.getShowTotalHPMax());
		assertEquals(money, GameData.money);
		assertEquals(3, Item.getItemCount(1));
		assertEquals(equips, GameData.getEquipSum());
		assertTrue(GameData.isFinishedEvent(77));
		assertTrue(Task.isHaveTask(GameData.tasks, 1) >= 0);
	}

	/** The slot is loaded as the load screen does, and the game walks again with a new team. */
	private static void continueFrom(int slot, final MySprite oldLead) {
		Main.self.iscontinueGame = true;
		Main.self.loadIndex = (byte) slot;
		Main.self.continueGame();
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Game game = SceneCanvas.self.game;
				return game.state == Game.STATE_GAMEING && game.gameState == Game.GAME_WALK
						&& GameData.teamRoles != null && GameData.teamRoles[0] != oldLead && !GameData.afterLoad;
			}
		}, 60000));
	}

	@Test
	public void aFinishedTaskStaysFinishedWhenNoneIsHeld() {
		Emu.newGame();
		Task.addTask(1);
		while (GameData.tasks != null) {
			Task.finishedTask(GameData.tasks[0].number);
		}
		MySprite oldLead = GameData.teamRoles[0];
		Emu.serially(new Runnable() {
			public void run() {
				GameData.save(1);
				backToTitle();
			}
		});
		continueFrom(1, oldLead);
		assertTrue(Task.checkCompleteTask(1));
	}

	@Test
	public void fullBagRefusesOneMoreItem() {
		Emu.newGame();
		Item.readItemData();
		GameData.itemBoxSum = Item.getItemSum();
		GameData.money = 100000;
		final Game game = SceneCanvas.self.game;
		Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !game.fadeeffect.inFading() && !EventManager.notAllowKey;
			}
		}, 10000);
		game.enterShop("买道具", 1, null, (byte) 0);
		Emu.keyCode(Key.KEY_LEFT_SOFT[0]);
		short number = Shop.tradePans.getSelectedGoods().number;
		int before = Item.getItemCount(number);
		Emu.keyCode(Key.KEY_LEFT_SOFT[0]);
		assertTrue(SceneCanvas.self.showMeg);
		assertEquals(before, Item.getItemCount(number));
		assertEquals(100000, GameData.money);
	}

	@Test
	public void refusedItemIsNotUsed() {
		Emu.newGame();
		MySprite[] team = GameData.getBattleTeam();
		MySprite lead = team[0];
		Item.addItemToBag(1, 1);
		// full HP: the potion is refused
		assertNotNull(GameData.isAllowUseItem(team, 1));
		assertEquals(1, Item.getItemCount(1));
		// wounded: it is used up and heals
		lead.statusData[3] = 1;
		assertNull(GameData.isAllowUseItem(team, 1));
		GameData.useItem(team, 1);
		assertTrue(lead.statusData[3] > 1);
		assertEquals(0, Item.getItemCount(1));
	}
}
