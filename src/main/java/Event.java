/*
 * 事件
 */
public final class Event {
	/**
	 * Plain data holder with no methods. All fields keep their Java defaults until assigned.
	 */
	short id;

	String name;

	byte type; // 事件类型
	// 触发事件的区域
	short[] area;
	// 镜头聚焦的位置
	short[] focus;

	boolean enable;

	boolean loop;

	boolean isAuto;

	MySprite chatSprite;

	/**
	 * 事件执行的脚本
	 */
	String[][] script;

	short[] tempPosition;
}
