import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The system menu (left soft key on the map), driven by keys in a game started behind the copy
 * check. What the scene-2 event would hand over (equipment, items, the achievement check) is
 * given here through GameData/Item/Task calls instead, as each test says.
 */
public class SystemMenuTest {
	static final int LS = Key.KEY_LEFT_SOFT[0], RS = Key.KEY_RIGHT_SOFT[0];

	static MySprite lead() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	/** A new game, walking in scene 2 once the fade-in is over. */
	static void newGame() {
		Emu.newGame();
		Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !SceneCanvas.self.game.fadeeffect.inFading();
			}
		}, 10000);
	}

	/** Left soft key on the map, then right `tab` times along the seven tabs and confirm. */
	static void openTab(int tab) {
		Emu.keyCode(LS);
		assertNotNull("the system menu opens", SceneCanvas.self.game.systemPan);
		assertEquals(SystemPan.OP_CHOOSEMENU, SystemPan.opState);
		for (int i = 0; i < tab; i++) {
			Emu.key(Canvas.RIGHT);
		}
		Emu.key(Canvas.FIRE);
	}

	static void keys(int... actions) {
		for (int a : actions) {
			Emu.key(a);
		}
	}

	@Test
	public void wearingAPieceRaisesTheStatAndRemovingItLowersIt() {
		newGame();
		// the armour (defence +8) and the jade (needs level 3), given instead of a shop or box
		Emu.serially(new Runnable() {
			public void run() {
				GameData.addEquipToBag(3, 1);
				GameData.addEquipToBag(5, 1);
			}
		});
		int def = lead().getShowTotalDef();
		openTab(0);
		// third slot (armour), its bag list, 穿上
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
		assertEquals(3, lead().equip[2].number);
		assertEquals(def + 8, lead().getShowTotalDef());
		// the worn piece's row comes first: 脱下
		keys(Canvas.FIRE, Canvas.FIRE);
		assertNull(lead().equip[2]);
		assertEquals(def, lead().getShowTotalDef());
		assertEquals(1, GameData.realEquipInBag[2].length);
		// the jade at level 1 is refused and stays in the bag
		Emu.keyCode(RS);
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
		assertNull(lead().equip[4]);
		assertEquals(1, GameData.realEquipInBag[4].length);
	}

	@Test
	public void sellingGivesItsPrice() {
		newGame();
		// the armour (sells for 60, halved at the low rank 1) and two potions (25 each)
		Emu.serially(new Runnable() {
			public void run() {
				GameData.addEquipToBag(3, 1);
				Item.addItemToBag(1, 2);
			}
		});
		int money = GameData.money;
		openTab(0);
		// armour slot, bag list, 出售, yes
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		assertTrue(SceneCanvas.self.showMeg);
		Emu.key(Canvas.FIRE);
		assertEquals(money + 30, GameData.money);
		assertEquals(0, GameData.getEquipCount(3));
		// back to the tabs, items: 道具 list, the potion, 出售 the whole stack, yes
		Emu.keyCode(RS);
		Emu.keyCode(RS);
		keys(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE,
				Canvas.FIRE);
		assertEquals(money + 30 + 50, GameData.money);
		assertEquals(0, Item.getItemCount(1));
	}

	@Test
	public void aPotionUsedOnAHurtRoleHealsItAndLeavesTheBag() {
		newGame();
		// one potion (HP +100) and a hurt lead, as after a fight
		Emu.serially(new Runnable() {
			public void run() {
				Item.addItemToBag(1, 1);
				lead().statusData[3] = 30;
			}
		});
		openTab(3);
		// 道具 list, the potion, 使用, the lead
		keys(Canvas.FIRE, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
		assertEquals(130, lead().statusData[3]);
		assertEquals(0, Item.getItemCount(1));
	}

	@Test
	public void aSkillBookTeachesItsSkill() {
		newGame();
		// the book of skill 2, which the lead holds unlearnt (level 0)
		Emu.serially(new Runnable() {
			public void run() {
				Item.addItemToBag(4, 1);
			}
		});
		assertEquals(2, lead().skill[1].number);
		assertEquals(0, lead().skill[1].level);
		openTab(2);
		// the second skill, learn it
		keys(Canvas.RIGHT, Canvas.FIRE);
		assertEquals(1, lead().skill[1].level);
		assertEquals(0, Item.getItemCount(4));
	}

	@Test
	public void aTaskWhoseConditionIsMetPaysItsAward() {
		newGame();
		// the scene event turns the checks on (开启自动检测任务); the achievements tab then opens
		Emu.serially(new Runnable() {
			public void run() {
				Task.openAutoCheckTask = true;
			}
		});
		openTab(5);
		assertEquals(SystemPan.OP_Success, SystemPan.opState);
		assertEquals(3, SceneCanvas.self.game.systemPan.taskPan.panItems[0].id);
		Emu.keyCode(RS);
		Emu.keyCode(RS);
		// task 3: role 1 reaches level 2 (as a battle win would leave it); award 50 silver
		final int money = GameData.money;
		Emu.serially(new Runnable() {
			public void run() {
				lead().statusData[0] = 2;
				GameData.updateRoleData(GameData.teamRoles);
			}
		});
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return GameData.money == money + 50;
			}
		}, 5000));
		assertTrue(Tools.intArrContain(Task.finishedTaskNums, 3));
	}

	@Test
	public void savingToASlotAndLoadingItRestoresTheGame() {
		newGame();
		final int money = GameData.money;
		openTab(6);
		// 储存记录, slot 1
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SceneCanvas.self.game.systemPan.loading == null && GameData.rmsInfo[0] != null;
			}
		}, 10000));
		// what happens after the save
		Emu.serially(new Runnable() {
			public void run() {
				GameData.money += 500;
				Item.addItemToBag(2, 3);
			}
		});
		// back, 读取记录, slot 1
		Emu.keyCode(RS);
		keys(Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Game game = SceneCanvas.self.game;
				return SceneCanvas.state == 5 && game.state == Game.STATE_GAMEING && game.gameState == Game.GAME_WALK
						&& game.systemPan == null;
			}
		}, 20000));
		assertEquals(money, GameData.money);
		assertEquals(0, Item.getItemCount(2));
		assertEquals(2, GameData.sceneNum);
	}

	@Test
	public void backToTitleShowsTheTitleMenu() {
		newGame();
		openTab(6);
		// the last entry (返回标题), yes
		keys(Canvas.UP, Canvas.FIRE);
		assertTrue(SceneCanvas.self.showMeg);
		Emu.key(Canvas.FIRE);
		assertTrue(Emu.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SceneCanvas.state == 0 && SceneCanvas.self.menu.state == Menu.STATE_MENU;
			}
		}, 20000));
	}
}
