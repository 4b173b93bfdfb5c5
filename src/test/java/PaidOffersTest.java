import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Paid offers met in play, on the unpaid path: a script unlock (发送 / 已发送 / 未发送) and the level
 * limit after a won battle. Only these tests answer a purchase as paid.
 */
public class PaidOffersTest {

	static void walking() {
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				Game g = PaidTest.game();
				return g.gameState == Game.GAME_WALK && !g.fadeeffect.inFading() && !g.inChating
						&& !SceneCanvas.self.showMeg && !g.eventManager.inEventAutoPlay;
			}
		});
	}

	@Test
	public void scriptUnlockOffersAndGoesOnUnpaid() throws Exception {
		Emu.newGame();
		walking();
		final Game g = PaidTest.game();
		// key 0: home (scene 41), in at its entry point; the stone (event 43) stands at 176,160,40,24
		Emu.keyCode(48);
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				MySprite lead = GameData.teamRoles[GameData.firstRoleIndex];
				return GameData.sceneNum == 41 && g.state == 2 && lead.xPosition == 120 && lead.yPosition == 260;
			}
		});
		walking();
		Emu.serially(new Runnable() {
			public void run() {
				GameData.teamRoles[GameData.firstRoleIndex].setPosition(196, 180);
			}
		});
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.eventManager.inManualEvent;
			}
		});
		Emu.key(Canvas.FIRE);
		// 未发送 43 { 发送 43 …}: the splash screen, then (after 3 s) the pay screen
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.gameState == Game.GAME_SMSBOARD && g.smsPan.state == 4;
			}
		});
		assertTrue(g.smsPan.showInfo.startsWith("解开石碑的封印"));
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return !g.smsPan.isShowTime;
			}
		});
		Emu.key(Canvas.FIRE);
		assertNotNull("the pay screen", g.smsservice);
		Emu.key(Canvas.FIRE);
		// unpaid: the event goes on past the offer, skips 已发送, and the walk resumes
		assertNull(g.smsservice);
		assertEquals("购买失败", PaidTest.alert());
		walking();
		assertFalse(Tools.intArrContain(SmsPan.payedEvent, 43));
		// test only: paid, the same script goes on to its 已发送 line
		Emu.key(Canvas.FIRE);
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.smsPan != null && g.smsPan.state == 4;
			}
		});
		Emu.serially(new Runnable() {
			public void run() {
				g.smsPan.chargeResult(0, null);
			}
		});
		assertTrue(Tools.intArrContain(SmsPan.payedEvent, 43));
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.inChating;
			}
		});
	}

	@Test
	public void levelLimitOfferedOnWinAndRefusedUnpaid() throws Exception {
		Emu.newGame();
		walking();
		final Game g = PaidTest.game();
		Emu.serially(new Runnable() {
			public void run() {
				g.doBattle(new String[] {"1"}, 0);
			}
		});
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.battle != null && g.battle.state == 1 && Battle.bState == 1;
			}
		});
		// the lead at the level cap wins: the level limit is offered
		final int[] exp = new int[1];
		Emu.serially(new Runnable() {
			public void run() {
				g.battle.roles[0].statusData[0] = SmsPan.lvLimit;
				exp[0] = g.battle.roles[0].statusData[1];
				for (int i = 0; i < g.battle.enemySprite.length; i++) {
					g.battle.enemySprite[i].enemy.enBaseData[0] = 0;
				}
			}
		});
		PaidTest.until(new Callable<Boolean>() {
			public Boolean call() {
				return g.smsservice != null && g.smsPan != null && g.smsPan.type == 18;
			}
		});
		assertEquals(5, Battle.bState);
		Emu.key(Canvas.FIRE);
		// unpaid: back to the win screen, no level limit and no exp for the capped role
		assertNull(g.smsservice);
		assertNull(g.smsPan);
		assertEquals("购买失败", PaidTest.alert());
		assertEquals(Game.GAME_BATTLE, g.gameState);
		assertEquals(5, Battle.bState);
		assertFalse(SmsPan.isBuyLvLimit);
		assertEquals(SmsPan.lvLimit, g.battle.roles[0].statusData[0]);
		assertEquals(exp[0], g.battle.roles[0].statusData[1]);
	}
}
