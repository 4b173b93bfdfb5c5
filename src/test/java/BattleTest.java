/*
 * Drives battles in the running game through key presses and checks the combat rules. Each battle
 * scenario starts a new game through Emu, forces an encounter by placing the lead and setting a
 * private step counter, and then presses keys and polls game state until a condition holds. Dice
 * rolls are pinned by swapping in a Random whose nextInt() returns a fixed value, and the @After
 * hook puts the real one back. Changes to game state go through Emu.serially so they run in turn
 * with the game tick. The pure rule checks reach private Battle methods by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Test;

/** Battle jobs, driven with keys in a game started behind the copy check. */
public class BattleTest {
	/**
	 * The game's own Random, captured when the class loads so realRandom can restore it; without
	 * it a fixed roll would leak into later tests.
	 */
	private static final Random REAL_RAN = SceneCanvas.ran;

	@After
	public void realRandom() {
		SceneCanvas.ran = REAL_RAN;
	}

	/** Every roll of the game gives |v| (v % 100 for percent rolls, v % 1000 for per mille ones). */
	static void fixRandom(final int v) {
		// Only nextInt() is overridden, so any other Random method still draws from the ordinary
		// sequence.
		SceneCanvas.ran = new Random() {
			public int nextInt() {
				return v;
			}
		};
	}

	static Game game() {
		return SceneCanvas.self.game;
	}

	static Battle battle() {
		return game().battle;
	}

	static MySprite lead() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	static void keys(int... actions) {
		for (int a : actions) {
			Emu.key(a);
		}
	}

	static void waitUntil(String what, Callable<Boolean> cond) {
		// waitFor gives false after 30 seconds, and that becomes an assertion failure that names
		// what was awaited.
		assertTrue(what, Emu.waitFor(cond, 30000));
	}

	static void waitForCommand() {
		waitUntil("the command menu", new Callable<Boolean>() {
			public Boolean call() {
				// battle() is checked for null first because it is null until the encounter has
				// loaded.
				return battle() != null && battle().state == Battle.ST_GAMEING && Battle.bState == Battle.B_PLAYER_COMMAND;
			}
		});
	}

	/** New game, then walk in scene 2's hidden enemy area until its step count runs out. */
	static void encounter() throws Exception {
		Emu.newGame();
		walkIntoEncounter();
		waitForCommand();
	}

	static void walkIntoEncounter() throws Exception {
		// The counter is private, so it is opened by reflection before the serial run uses it.
		final Field counter = MySprite.class.getDeclaredField("enemyCounter");
		counter.setAccessible(true);
		Emu.serially(new Runnable() {
			public void run() {
				// Position and counter are set in one serial run so no game tick falls between
				// them.
				lead().setPosition(380, 360);
				try {
					counter.setInt(lead(), 2);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Alternating left and right for 3 ticks each keeps the lead near the spot. There are at
		// most 10 holds, and the loop stops as soon as the battle begins; a miss is caught by
		// waitForCommand.
		for (int i = 0; i < 10 && game().gameState != Game.GAME_BATTLE; i++) {
			Emu.hold(i % 2 == 0 ? Canvas.LEFT : Canvas.RIGHT, 3);
		}
	}

	static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		// The method is always looked up on Battle, whatever target is, so target must be a
		// Battle, or null for a static method.
		Method m = Battle.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	static int enemyHp() {
		int hp = 0;
		for (MySprite e : battle().enemySprite) {
			// enBaseData[0] serves as enemy HP throughout these tests.
			hp += e.enemy.enBaseData[0];
		}
		return hp;
	}

	static void weakenEnemies() {
		Emu.serially(new Runnable() {
			public void run() {
				for (MySprite e : battle().enemySprite) {
					// At 1 HP any hit that lands ends that enemy.
					e.enemy.enBaseData[0] = 1;
				}
			}
		});
	}

	/** Normal attacks on the first enemy, turn after turn, until the battle is won. */
	static void attackUntilWon() {
		// Each turn is three FIREs (attack, normal attack, first enemy). The timed-out wait is
		// ignored: if another state is left, the loop exits and the assertion fails.
		while (Battle.bState == Battle.B_PLAYER_COMMAND) {
			keys(Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
			Emu.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Battle.bState == Battle.B_PLAYER_COMMAND || Battle.bState == Battle.B_WIN;
				}
			}, 30000);
		}
		assertEquals(Battle.B_WIN, Battle.bState);
	}

	/** FIRE on the win screen, then on the box choice when it opens, until the map is back. */
	static void leaveWinScreens() {
		// At most four presses, stopping once gameState leaves battle.
		for (int i = 0; i < 4 && game().gameState == Game.GAME_BATTLE; i++) {
			Emu.key(Canvas.FIRE);
		}
	}

	@Test
	public void encounterStartsBattleWithTheAreasEnemies() throws Exception {
		// roll 50: one enemy fewer than the scene's count, and both area enemies pass their rates,
		// so the list is trimmed
		fixRandom(50);
		encounter();
		assertEquals(Game.GAME_BATTLE, game().gameState);
		assertTrue(battle().enemySprite.length > 0);
		for (MySprite e : battle().enemySprite) {
			// Only ids 1 and 2, the area's enemies, may appear.
			assertTrue("enemy " + e.id, e.id == 1 || e.id == 2);
			assertTrue(e.enemy.enBaseData[0] > 0);
		}
	}

	@Test
	public void aBattleThatFailsToLoadEndsOnTheMap() throws Exception {
		Emu.newGame();
		Emu.serially(new Runnable() {
			public void run() {
				for (MySprite r : GameData.teamRoles) {
					r.battleRole = false; // no one to fight: the battle's roles cannot load
				}
			}
		});
		walkIntoEncounter();
		waitUntil("the map", new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the battle is dropped and the map is walkable again.
				return battle() == null && game().gameState == Game.GAME_WALK;
			}
		});
	}

	@Test
	public void anEnemyChecksTheMpOfTheSkillItPicks() throws Exception {
		encounter();
		Emu.serially(new Runnable() {
			public void run() {
				for (MySprite e : battle().enemySprite) {
					// slot 1 holds skill 1, which costs 8 in sk.txt; row 1 of sk.txt costs 5
					e.enemy.enSk = new short[][] { { 2, 0 }, { 1, 100 } };
					// MP 6 covers the 5 of row 1 but not the 8 of skill 1, so only a check of the
					// skill actually picked turns the choice into a normal attack.
					e.enemy.enBaseData[2] = 6;
					// 999 HP keeps each enemy alive through the player's hit, so it gets its turn.
					e.enemy.enBaseData[0] = 999;
				}
			}
		});
		fixRandom(1); // every enemy picks slot 1 and passes its rate
		keys(Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
		waitUntil("an enemy's turn", new Callable<Boolean>() {
			public Boolean call() {
				return Battle.bState == Battle.B_ENEMY_ACT;
			}
		});
		for (MySprite e : battle().enemySprite) {
			assertEquals(0, e.playerNextAct); // a normal attack
		}
	}

	@Test
	public void attackLowersTargetHpByTheDamageRule() throws Exception {
		encounter();
		fixRandom(999); // no crit, no dodge, +9 spread
		MySprite role = battle().curRole;
		final MySprite target = battle().enemySprite[0];
		int hp = target.enemy.enBaseData[0];
		// The expected damage comes from the same private rule: the role's total attack, scaled by
		// SmsPan.add_atk_def, against the enemy's defence, plus the 9 that roll 999 adds as
		// spread.
		int dmg = (Integer) call(battle(), "getTotalDamage", new Class<?>[] { int.class, int.class },
				role.getBattleTotalAtk() * SmsPan.add_atk_def, target.getEnemyDef()) + 9;
		keys(Canvas.FIRE, Canvas.FIRE, Canvas.FIRE); // attack, the empty skill = normal attack, first enemy
		final int before = hp;
		waitUntil("the hit", new Callable<Boolean>() {
			public Boolean call() {
				return target.enemy.enBaseData[0] != before;
			}
		});
		// HP does not go below 0, so an overkill hit leaves exactly 0.
		assertEquals(Math.max(0, hp - dmg), target.enemy.enBaseData[0]);
	}

	@Test
	public void skillCostsItsMp() throws Exception {
		encounter();
		final MySprite role = battle().curRole;
		Skill sk = role.battleRealSkill[0];
		final int mp = role.statusData[5];
		// The cost must be positive, or the wait on an MP change could never end.
		int cost = Skill.getMpOfUse(role, sk.number, sk.level, (byte) 1);
		assertTrue(cost > 0);
		keys(Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE); // attack, first skill, target
		waitUntil("the skill", new Callable<Boolean>() {
			public Boolean call() {
				return role.statusData[5] != mp;
			}
		});
		assertEquals(mp - cost, role.statusData[5]);
	}

	@Test
	public void itemHealsAndLeavesTheBag() throws Exception {
		encounter();
		final MySprite role = battle().curRole;
		Emu.serially(new Runnable() {
			public void run() {
				// Two potions and HP 10 give the heal room to work and leave one in the bag
				// afterwards.
				Item.addItemToBag(1, 2);
				role.statusData[3] = 10;
			}
		});
		keys(Canvas.RIGHT, Canvas.FIRE, Canvas.FIRE, Canvas.FIRE); // items, HP potion, on self
		waitUntil("the heal", new Callable<Boolean>() {
			public Boolean call() {
				return role.statusData[3] > 10;
			}
		});
		assertEquals(1, GameData.itemsInBag[0].amount);
	}

	@Test
	public void autoBattleRunsTurnsWithoutKeys() throws Exception {
		fixRandom(999); // the scene's full count of enemies
		encounter();
		weakenEnemies();
		// With two or more enemies, the win needs several turns run with no key pressed.
		assertTrue(battle().enemySprite.length >= 2);
		keys(Canvas.LEFT, Canvas.FIRE); // auto battle
		assertTrue(battle().autoBattle);
		// one enemy falls a turn: every one falls with no further key
		waitUntil("auto battle to win", new Callable<Boolean>() {
			public Boolean call() {
				return Battle.bState == Battle.B_WIN;
			}
		});
		assertEquals(0, enemyHp());
	}

	@Test
	public void wonBattlePaysExpAndMoneyAndReturnsToTheMap() throws Exception {
		encounter();
		// The map position is kept to check that the lead returns to the same spot after the
		// battle.
		int x = lead().xPosition, y = lead().yPosition;
		MySprite role = battle().roles[0];
		weakenEnemies();
		// The expected pay is the sum over all enemies of enBaseData[8] (money) and enBaseData[7]
		// (experience), the latter checked on roles[0].
		int money = GameData.money, exp = role.statusData[1], gainMoney = 0, gainExp = 0;
		for (MySprite e : battle().enemySprite) {
			gainMoney += e.enemy.enBaseData[8];
			gainExp += e.enemy.enBaseData[7];
		}
		attackUntilWon();
		// A few ticks let the payout happen after B_WIN is reached.
		Emu.ticks(5);
		assertEquals(money + gainMoney, GameData.money);
		assertEquals(exp + gainExp, role.statusData[1]);
		leaveWinScreens();
		assertEquals(Game.GAME_WALK, game().gameState);
		assertNull(battle());
		assertEquals(x, lead().xPosition);
		assertEquals(y, lead().yPosition);
	}

	@Test
	public void lostBattleReachesTheLoseScreenAndTheMap() throws Exception {
		encounter();
		final MySprite role = battle().roles[0];
		Emu.serially(new Runnable() {
			public void run() {
				// At 1 HP a single enemy hit brings the role down.
				role.statusData[3] = 1;
			}
		});
		fixRandom(999); // the enemy's hit is not dodged
		keys(Canvas.FIRE, Canvas.FIRE, Canvas.FIRE);
		waitUntil("the revival offer", new Callable<Boolean>() {
			public Boolean call() {
				return Battle.bState == Battle.B_LOSE && game().gameState == Game.GAME_SMSBOARD;
			}
		});
		Emu.key(Canvas.FIRE); // the offer goes unpaid
		// Refusing the offer keeps the battle running until the lose screen has been shown.
		assertEquals(Game.GAME_BATTLE, game().gameState);
		assertEquals(0, role.statusData[3]);
		waitUntil("the lose screen", new Callable<Boolean>() {
			public Boolean call() {
				return !battle().inShow;
			}
		});
		assertEquals(Battle.B_LOSE, Battle.bState);
		Emu.key(Canvas.FIRE);
		assertEquals(Game.GAME_WALK, game().gameState);
		assertEquals(20, role.statusData[3]); // Game.endBattle's floor for a fallen role
	}

	@Test
	public void damageRules() throws Exception {
		// A bare Battle is enough for the rules that need no running game.
		Battle b = new Battle();
		Class<?>[] ii = { int.class, int.class };
		// With defence 0 the attack of 300 passes whole; defence 2000 halves it to 150.
		assertEquals(300, call(b, "getTotalDamage", ii, 300, 0));
		assertEquals(150, call(b, "getTotalDamage", ii, 300, 2000));
		// These cases show the result clamped to 0 below and to the second argument above, while a
		// negative first value comes back unchanged.
		assertEquals(0, Battle.changeValue(30, 100, -50));
		assertEquals(100, Battle.changeValue(90, 100, 50));
		assertEquals(-5, Battle.changeValue(-5, 100, 50));
	}

	@Test
	public void critAndDodgeRules() throws Exception {
		encounter();
		final Battle b = battle();
		final MySprite role = b.roles[0];
		final MySprite enemy = b.enemySprite[0];
		final Object[] r = new Object[4];
		Emu.serially(new Runnable() {
			public void run() {
				try {
					Class<?>[] crit = { MySprite.class, MySprite.class, int.class };
					role.addAbilitysOfBattleTemp_good = new short[10];
					role.addAbilitysOfBattleTemp_good[6] = 50; // crit 50 per mille more
					role.addAbilitysOfBattleTemp_good[5] = 1000; // dodge far over the cap
					Battle.count_batter = 2;
					fixRandom(0);
					r[0] = call(b, "getBattleCrit", crit, role, enemy, 200);
					fixRandom(999);
					r[1] = call(b, "getBattleCrit", crit, role, enemy, 200);
					fixRandom(60);
					call(b, "getBattleDodge", new Class<?>[] { MySprite.class }, role);
					r[2] = role.dodgeSuccess;
					fixRandom(61); // over the 60 percent cap
					call(b, "getBattleDodge", new Class<?>[] { MySprite.class }, role);
					r[3] = role.dodgeSuccess;
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					// The finally block resets the shared bonus and the static counter even when a
					// call throws, so later tests start clean.
					role.addAbilitysOfBattleTemp_good = null;
					Battle.count_batter = 0;
				}
			}
		});
		// Roll 0 lands the crit, giving 200 × (base crit + 50 + 1000 + 200) / 1000 with integer
		// division; roll 999 misses, giving 0.
		assertEquals(200 * (role.getBattleTotalCrit() + 50 + 1000 + 200) / 1000, r[0]);
		assertEquals(0, r[1]);
		assertEquals(true, r[2]);
		assertEquals(false, r[3]);
	}

	@Test
	public void fiveElementsRestrainInACycle() throws Exception {
		Battle b = new Battle();
		Class<?>[] ii = { int.class, int.class };
		// The pairs form the cycle 1→3→5→2→4→1; each pair gives 1 one way and -1 reversed.
		int[][] wins = { { 1, 3 }, { 3, 5 }, { 5, 2 }, { 2, 4 }, { 4, 1 } };
		for (int[] w : wins) {
			assertEquals((byte) 1, call(b, "fiveElementsRestrain", ii, w[0], w[1]));
			assertEquals((byte) -1, call(b, "fiveElementsRestrain", ii, w[1], w[0]));
		}
		// Elements not next to each other in the cycle, equal elements, and element 0 all give 0.
		assertEquals((byte) 0, call(b, "fiveElementsRestrain", ii, 1, 2));
		assertEquals((byte) 0, call(b, "fiveElementsRestrain", ii, 3, 3));
		assertEquals((byte) 0, call(b, "fiveElementsRestrain", ii, 0, 3));
	}
}
