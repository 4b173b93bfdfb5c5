import javax.microedition.lcdui.Image;

/**
 * One row of a ScrollPan: a plain entry (name, icon cell, id, amount, colour) or an equipment,
 * item, skill or artifact, which ScrollPan draws from the object itself.
 */
public class ScrollPanItem {
	String name;
	Image img;
	int color;
	short clipW, clipH, clipIndex, id, amount;
	Equip eq;
	Item goods;
	Skill skill;
	Artifacts artifacts;
	/** 战斗宝箱的图标帧 */
	byte type_battleBox;
	boolean isEquip, isGoods, isMoney, isOpened;

	public ScrollPanItem() {
	}

	/** index 为图标格，num 为 id */
	public ScrollPanItem(String name, Image img, int clipW, int clipH, int index, int num, int amount, int color) {
		this.name = name;
		this.img = img;
		this.clipW = (short) clipW;
		this.clipH = (short) clipH;
		this.clipIndex = (short) index;
		this.id = (short) num;
		this.amount = (short) amount;
		this.color = color;
	}

	public ScrollPanItem(Equip eq) {
		this.eq = eq;
		if (eq == null) {
			return; // the "take off" row of the equipment list
		}
		short index = Equip.getEqNumberIndex(eq.number);
		if (index >= 0) {
			name = Equip.eqNameArr[index];
		}
		id = eq.number;
	}

	public ScrollPanItem(Item goods) {
		this.goods = goods;
		short index = Item.getItemNumberIndex(goods.number);
		if (index >= 0) {
			name = Item.itemLib[index];
		}
		id = goods.number;
		amount = (short) goods.amount;
	}

	public ScrollPanItem(Skill skill) {
		this.skill = skill;
		if (skill != null) {// Battle.initSkillPan 的第一项为空: 普通攻击
			name = Skill.getName(skill.number);
			id = skill.number;
		}
	}

	public ScrollPanItem(Artifacts artifacts) {
		this.artifacts = artifacts;
		name = artifacts.name;
		id = artifacts.number;
	}
}
