import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The animation, pool, map and sprite-layer engine. */
public class EngineTest {

	@BeforeClass
	public static void start() {
		Emu.start();
	}

	/** An .av of two acts read through Animate: frames in order, boxes of the current frame. */
	@Test
	public void animatePlaysFramesAndGivesTheirBoxes() {
		Animate a = new Animate();
		assertTrue(a.readFile("/engine/two.av", 0));
		assertEquals(2, a.getActLength());
		a.setPosition(100, 50);
		assertArrayEquals(new short[] { 92, 46, 12, 4 }, a.getBlock(1));
		a.nextFrame(true);
		assertEquals(1, a.getFrame());
		assertArrayEquals(new short[] { 94, 46, 10, 4 }, a.getBlock(1));
		a.nextFrame(true);
		assertEquals(0, a.getFrame());
		assertNull(a.getBlock(0));
		// mirrored about x: {-8,-4,12,4} becomes {-4,-4,12,4}
		a.hMirror = true;
		assertArrayEquals(new short[] { 96, 46, 12, 4 }, a.getBlock(1));
		a.setAct(1);
		assertArrayEquals(new short[] { 96, 48, 4, 2 }, a.getBlock(1));
		assertFalse(new Animate().readFile("/engine/none.av", 0));
	}

	/** One shared Av per path until its group is cleared; other groups stay. */
	@Test
	public void poolSharesUntilCleared() {
		Pool.clearAll();
		Object av = Pool.getAvFromPool("/engine/two.av", false, 7);
		assertSame(av, Pool.getAvFromPool("/engine/two.av", true, 7));
		Pool.clear(0);
		assertSame(av, Pool.getAvFromPool("/engine/two.av", false, 7));
		Pool.clear(7);
		assertNotSame(av, Pool.getAvFromPool("/engine/two.av", false, 7));
	}

	@Test
	public void mapBlocksInsideBlockAreasAndOutsideTheMap() {
		Map map = new Map();
		assertTrue(map.readFile("/engine/t.map"));
		assertTrue(map.checkBlock(new short[] { 40, 40, 4, 4, 15, 15, 4, 4 }));
		assertFalse(map.checkBlock(new short[] { 40, 40, 4, 4 }));
		assertTrue(map.checkBlock(new short[] { 98, 40, 4, 4 }));
		assertArrayEquals(new short[] { 50, 50, 10, 10 }, map.getBlockArr(2));
	}

	/** Depth order by the feet, two-step removal, blocking with an ignore list. */
	@Test
	public void spriteLayerSortsRemovesAndBlocks() {
		SpriteLayer sl = new SpriteLayer();
		MyLayer low = new MyLayer(), high = new MyLayer();
		Animate mid = new Animate();
		mid.readFile("/engine/two.av", 0);
		low.setPosition(0, 30);
		mid.setPosition(50, 20);
		high.setPosition(0, 10);
		sl.addSprite(low);
		sl.addSprite(mid);
		sl.addSprite(high);
		sl.sortSprite();
		assertArrayEquals(new MyLayer[] { high, mid, low }, sl.sprites);
		short[] feet = { 45, 18, 4, 4 };
		assertTrue(sl.checkBlock(feet, null, 1));
		assertFalse(sl.checkBlock(feet, new MyLayer[] { mid }, 1));
		sl.removeSprite(mid);
		assertEquals(3, sl.sprites.length);
		sl.clearDeleted();
		assertArrayEquals(new MyLayer[] { high, low }, sl.sprites);
		assertFalse(sl.checkBlock(feet, null, 1));
	}
}
