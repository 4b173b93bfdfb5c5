import javax.microedition.lcdui.Graphics;

/**
 * An emotion balloon over its owner's head: plays its act once (a frame every second tick), then
 * marks itself deleted.
 */
public class Emotion extends MyLayer {
	MyLayer owner;
	boolean deleted;

	public Emotion(MyLayer owner, Animate ani) {
		this.owner = owner;
		this.ani = ani;
	}

	@Override
	public void paint(Graphics g) {
		if (deleted || owner == null || ani == null) {
			return;
		}
		setPosition(owner.xPosition, owner.yPosition - owner.chatHeight);
		super.paint(g);
		if (SceneCanvas.self.threadStep % 2 == 0) {
			ani.nextFrame(false);
			if (ani.afterLast) {
				deleted = true;
				// 表情播完, 等待它的事件脚本继续 (如同行走结束)
				SceneCanvas.self.game.eventManager.nextScript(2, 112);
			}
		}
	}
}
