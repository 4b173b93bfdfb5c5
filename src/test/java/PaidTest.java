import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Paid services on the unpaid path: the stand-ins answer unpaid and the game takes its own failure
 * path. Only these tests answer a purchase as paid.
 */
public class PaidTest {

	static Game game() {
		return SceneCanvas.self.game;
	}

	/** The short alert the game shows ("购买失败"). */
	static Object alert() throws Exception {
		java.lang.reflect.Field f = SceneCanvas.class.getDeclaredField("alertText");
		f.setAccessible(true);
		return f.get(SceneCanvas.self);
	}

	static void until(Callable<Boolean> c) {
		assertTrue(Emu.waitFor(c, 20000));
	}

	/** A new game, walking in scene 2 with no fade, chat or message over it. */
	static void walking() {
		Emu.newGame();
		until(new Callable<Boolean>() {
			public Boolean call() {
				Game g = game();
				return !g.fadeeffect.inFading() && !g.inChating && !SceneCanvas.self.showMeg
						&& !(g.eventManager != null && g.eventManager.inEventAutoPlay);
			}
		});
	}

	@Test
	public void smsPurchasesAnswerUnpaid() throws Exception {
		walking();
		int money = GameData.money;
		short cimelia = SmsPan.dbCimelia[2];
		int paid = SmsPan.payedTotal;
		// right soft key on the map: the services menu; 三倍掉率 is an SMS row
		Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
		assertEquals(Game.GAME_SMSBOARD, game().gameState);
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		assertNotNull("the pay screen", game().smsservice);
		Emu.key(Canvas.FIRE);
		assertNull(game().smsservice);
		assertEquals("购买失败", alert());
		assertEquals(0, game().smsPan.state);
		// 购买银两 (BuyMoney) answers the same
		Emu.key(Canvas.UP);
		Emu.key(Canvas.UP);
		Emu.key(Canvas.FIRE);
		assertTrue(game().isbuyMoney);
		Emu.key(Canvas.FIRE);
		assertNotNull("the pay screen", game().smsservice);
		Emu.key(Canvas.FIRE);
		assertNull(game().smsservice);
		assertEquals("购买失败", alert());
		assertEquals(money, GameData.money);
		assertEquals(cimelia, SmsPan.dbCimelia[2]);
		assertEquals(paid, SmsPan.payedTotal);
		assertEquals(0, SmsPan.buyMoneyTimes);
	}

	@Test
	public void silverPurchaseTakesPriceAndGivesGoods() {
		walking();
		final Game g = game();
		// the 藏经阁 panel, opened as the system menu's entry opens it
		Emu.serially(new Runnable() {
			public void run() {
				g.smsPan = new SmsPan();
				g.smsPan.titel = "藏经阁";
				g.smsPan.readData("/data/buybymoney.txt");
				g.gameState = 6;
			}
		});
		int money = GameData.money;
		// row 3: 三倍经验 for 500 silver
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE);
		assertNull(g.smsservice);
		assertEquals(money - 500, GameData.money);
		assertEquals(3, SmsPan.dbExp[2]);
	}

	@Test
	public void giftBelowThresholdIsRefused() {
		walking();
		int money = GameData.money;
		// system menu: 礼包奖励
		Emu.keyCode(Key.KEY_LEFT_SOFT[0]);
		for (int i = 0; i < 8 && SystemPan.opState != SystemPan.OP_SETUP_CHOOSE; i++) {
			if (SystemPan.opState != SystemPan.OP_CHOOSEMENU) {
				Emu.keyCode(Key.KEY_RIGHT_SOFT[0]);
			}
			Emu.key(Canvas.RIGHT);
			Emu.key(Canvas.FIRE);
		}
		Emu.key(Canvas.DOWN);
		Emu.key(Canvas.FIRE);
		assertEquals(Game.GAME_GIFT, game().gameState);
		assertTrue(SmsPan.payedTotal < 5);
		Emu.key(Canvas.FIRE);
		Emu.key(Canvas.FIRE);
		assertTrue("消费未达到", SceneCanvas.self.showMeg);
		assertEquals(money, GameData.money);
		assertFalse(Tools.intArrContain(Gift.totalMoneyArr, 5));
	}

	@Test
	public void paidRevivalRevivesTeamAndIsKept() {
		walking();
		final Game g = game();
		Emu.serially(new Runnable() {
			public void run() {
				g.doBattle(new String[] {"1"}, 0);
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				return g.battle != null && g.battle.state == 1 && Battle.bState == 1;
			}
		});
		// the team falls: the revival is offered and goes to the pay screen
		Emu.serially(new Runnable() {
			public void run() {
				for (int i = 0; i < g.battle.roles.length; i++) {
					g.battle.roles[i].statusData[3] = 0;
				}
			}
		});
		until(new Callable<Boolean>() {
			public Boolean call() {
				return g.smsservice != null && g.smsPan != null && g.smsPan.type == 0;
			}
		});
		assertEquals(6, Battle.bState);
		final int paid = SmsPan.payedTotal;
		// test only: the purchase answers paid
		Emu.serially(new Runnable() {
			public void run() {
				g.smsPan.chargeResult(0, null);
			}
		});
		assertEquals(Game.GAME_BATTLE, g.gameState);
		assertEquals(1, Battle.bState);
		for (int i = 0; i < g.battle.roles.length; i++) {
			if (g.battle.roles[i].battleRole) {
				assertEquals(g.battle.roles[i].getShowTotalHPMax(), g.battle.roles[i].statusData[3]);
			}
		}
		// kept in smssave and read back
		Emu.serially(new Runnable() {
			public void run() {
				SmsPan.payedTotal = 0;
				SmsPan.loadPayData();
			}
		});
		assertEquals(paid + 2, SmsPan.payedTotal);
	}
}
