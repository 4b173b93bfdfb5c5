/*
 * Models one gate of a role: a level, an activation flag and a per-level stat bonus, backed by
 * static tables that describe every gate. readInitData fills those tables once from
 * /data/fire.txt, and init copies the row for its gate number into the instance. isReachToActive
 * and isReachToLvUp decide whether upActive and upgrade may run, the latter leaving a failure text
 * in errorNote, and both changes push the role to GameData. getNeedInfo and getUpInfo build
 * ColorfulText rows for menus.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Fire {
	private static short[][][] changeValueArr;

	public static short[] numberArr;// 火门 编号列表
	private static String[] nameArr;// 火门 名字列表
	private static String[] noteArr;// 火门 描述列表
	private static short[][][] needgoods_numberArr;// 激活要消耗的道具 编号与数量列表

	static String errorNote;

	public static short[] belongArr;// 所属角色 id

	private static short[] active_numArr;// 已激活火门数量

	short level;// 等级
	short number;// 编号
	boolean active;// 是否已激活

	String name;// 名字
	String note;// 描述

	short[][] needgoods_number;// 激活要消耗的道具 编号与数量
	short[][] changeValue;

	short belong;

	short active_num;// 已激活火门数量

	public Fire(int num) {
		number = (short) num;
	}

	/**
	 * If the number is not positive or has no row, name, note and the pair arrays stay null and
	 * belong and active_num stay 0. The pair arrays are the same objects held in the static
	 * tables.
	 */
	public void init() {
		readInitData();
		final short numIndex = getNaNumberIndex(number);

		if (numIndex >= 0) {
			name = nameArr[numIndex];
			note = noteArr[numIndex];

			needgoods_number = needgoods_numberArr[numIndex];
			changeValue = changeValueArr[numIndex];

			belong = belongArr[numIndex];

			active_num = active_numArr[numIndex];
		}
	}

	public static void readInitData() {
		// Loads only while numberArr is null, so a file that yields no rows is read again on the
		// next call. Columns: 0 number, 1 name, 2 owner id, 3 note, 4 bonus pairs, 5 item pairs, 6
		// active_num.
		if (numberArr == null) {
			final String s = Tools.readUTFFile("/data/fire.txt");
			final String[][] strArr = Tools.getStrLineArrEx2(s, "fire:", "end", null, "\t");
			if (strArr != null) {
				changeValueArr = new short[strArr.length][][];
				needgoods_numberArr = new short[strArr.length][][];
			}
			// The byte index limits the table to 127 rows; row i of the pair tables lines up with
			// entry i of each appended list.
			for (byte i = 0; strArr != null && i < strArr.length; i++) {
				numberArr = Tools.addToShortArr(numberArr, Tools.str2short(strArr[i][0]));
				nameArr = Tools.addToStrArr(nameArr, strArr[i][1]);
				belongArr = Tools.addToShortArr(belongArr, Tools.str2short(strArr[i][2]));
				noteArr = Tools.addToStrArr(noteArr, strArr[i][3]);

				active_numArr = Tools.addToShortArr(active_numArr, Tools.str2short(strArr[i][6]));// 激活要求已开火门数量

				needgoods_numberArr[i] = MyTools.splitStrToShortArr2(strArr[i][5], "|", ",");
				changeValueArr[i] = MyTools.splitStrToShortArr2(strArr[i][4], "|", ",");
			}
		}
	}

	/**
	 * 获取属性变化
	 * 
	 * @param type
	 *            : 0:最大气血 1:最大内力 2:攻击 3:防御 4:速度 5:闪避 6:会心
	 * @return
	 */
	public short getChangeProperty(int type) {
		short value = 0;
		// Sums amount*level over every pair for this stat; pairs {2,5} and {2,3} at level 2 give
		// 16 for type 2. The += narrows the total to short.
		for (byte i = 0; changeValue != null && i < changeValue.length; i++) {
			if (type == changeValue[i][0]) {
				value += changeValue[i][1] * level;
			}
		}
		return value;
	}

	/**
	 * 获取Fire所需物品的介绍信息
	 * 
	 * @param text
	 * @param fire
	 */
	public static void getNeedInfo(ColorfulText text, Fire fire) {
		final String[] goodsName = new String[fire.needgoods_number.length];
		final short[] goodsNum = new short[fire.needgoods_number.length];
		// 获取当前操作物品信息
		for (int i = 0; i < goodsName.length; i++) {
			final int number = fire.needgoods_number[i][0];
			final int id = Item.getItemNumberIndex(number);

			goodsName[i] = Item.itemLib[id];
			goodsNum[i] = fire.needgoods_number[i][1];
			int color = 0;// 0名字自动选颜色 物品不够时 名字为灰色
			if (Item.getItemCount(number) < goodsNum[i]) {
				color = 4473924;// RGB值
			}
			text.addElementOfStr(goodsName[i], color);

			final short w = 10;
			// Pads names to a four-character column plus a 10-px gap: a two-character name gets
			// 2*FONT_W+10 pixels.
			final short space = (short) ((4 - goodsName[i].length()) * MyTools.FONT_W + w);
			text.addElementOfSpace(space);

			Task.addNumsImgToColorfulText(text, MyTools.num5, MyTools.num5W, MyTools.num5H, goodsNum[i], 35);
			text.addOneRow();
		}
	}

	/**
	 * 主要属性提升 info
	 * 
	 * @param role
	 *            : 当前玩家
	 */
	public void getUpInfo(ColorfulText text, MySprite role) {
		// The icon sheet and arrow are loaded into shared static fields only while still null.
		if (SystemPan.img2_Pro == null)
			SystemPan.img2_Pro = Pool.getImageFromPool("/sys/240menust155.png", 0);

		if (Task.arrow05 == null) {
			Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
		}

		// 文本
		for (int i = 0; i < changeValue.length; i++) {
			int num = 0;
			final short index = changeValue[i][0];
			if (index == 0) {// 最大气血 :HP上限
				num = role.getShowTotalHPMax();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 0);
			} else if (index == 1) {// 最大内力MP
				num = role.getShowTotalMPMax();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 1);
			} else if (index == 2) {// 攻击
				num = role.getShowTotalAtk();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 3);
			} else if (index == 3) {// 防御
				num = role.getShowTotalDef();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 4);
			} else if (index == 5) {// 闪避
				num = role.getShowTotalDodge();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 5);
			} else if (index == 6) {// 会心
				num = role.getShowTotalCrit();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 6);
			} else if (index == 4) {// 速度
				num = role.getShowTotalSpeed();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 7);
			} else if (index == 9) {// FP上限
				num = role.getShowTotalFPMAX();
				text.addElementOfImageBlock(SystemPan.img2_Pro, SystemPan.img2_Pro.getWidth(),
						SystemPan.img2_Pro.getHeight() / 8, 2);
			}
			text.addElementOfSpace(10);
			// 主要属性数值
			text.addElementOfStr(num + "", 16777215);
			// Pads the value to five digits' width, measured with the width of "8".
			text.addElementOfSpace((5 - Tools.getNumberLength(num)) * Tools.myFont.stringWidth("8"));
			// 箭头
			if (Task.arrow05 != null) {
				text.addElementOfImageBlock(Task.arrow05, Task.arrow05.getWidth() / 2, Task.arrow05.getHeight(), 1);
			}

			text.addElementOfSpace(10);// 空隙
			// The preview adds one level's amount to the current total: attack 120 with pair {2,5}
			// shows 120, an arrow, then 125.
			text.addElementOfOutColorStr((num + changeValue[i][1]) + "", 16776960,
					16711680);
			text.addOneRow();
		}

	}

	/**
	 * 判断是否可以激活
	 * 
	 * @return
	 */
	public static boolean isReachToActive(MySprite sp, short index) {
		// True for the first gate, for a gate whose active_num is 0, or when the previous gate has
		// a level above 0; index must be within sp.fire.
		if (index == 0 || sp.fire[index].active_num == 0 || sp.fire[index - 1].level > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断火门是否可以升级<br>
	 * 1.需要先开启上一个火门<br>
	 * 2.需要开启上所有火门
	 * 
	 * @param sp
	 * @param index
	 * @return
	 */
	public static boolean isReachToLvUp(MySprite sp, short index) {
		// Returns false with errorNote set when the previous gate is unopened, items are short, or
		// an opened gate may not rise further; an inactive gate after the first returns false
		// without touching errorNote, and success leaves errorNote unchanged. A gate already above
		// level 0 rises again only once the last gate has a level: with three gates, gate 1 at
		// level 1 waits until gate 2 is opened.
		boolean result = false;

		if (index > 0) {
			// 需要先开启上一个火门
			if (sp.fire[index - 1].level <= 0) {
				errorNote = "需要开启上一个火门";
				return result;
			} else if (sp.fire[index].active) {// 已开启
				if (sp.fire[sp.fire.length - 1].level > 0 || sp.fire[index].level <= 0) {
					for (int i = 0; i < sp.fire[index].needgoods_number.length; i++) {
						short itemcount = Item.getItemCount(sp.fire[index].needgoods_number[i][0]);
						if (itemcount < sp.fire[index].needgoods_number[i][1]) {
							errorNote = "物品不够";
							return result;
						}
					}
				} else {
					errorNote = "已开启，继续升级需要开启所有火门";
					return result;
				}
			} else {
				return false;
			}
		} else {
			// The first gate skips the predecessor and active checks but follows the same level
			// and item rules.
			if (sp.fire[sp.fire.length - 1].level > 0 || sp.fire[0].level <= 0) {
				for (int i = 0; i < sp.fire[index].needgoods_number.length; i++) {
					final short itemcount = Item.getItemCount(sp.fire[index].needgoods_number[i][0]);
					if (itemcount < sp.fire[index].needgoods_number[i][1]) {
						errorNote = "物品不够";
						return result;
					}
				}
			} else {
				errorNote = "已开启，继续升级需要开启所有火门";
				return result;
			}
		}
		return true;
	}

	/**
	 * 激活火门<br>
	 * 满足激活条件后 火门 设为已激活
	 * 
	 * @param role
	 *            角色数据
	 * @param index
	 *            当前火门索引数
	 */
	public void upActive(MySprite role, short index) {
		// Only battle roles can be activated; the change is saved through GameData.
		if (!role.battleRole) {
			return;
		}
		if (isReachToActive(role, index)) {
			active = true;
			GameData.updateRoleData(new MySprite[] { role });
		} ;
	}

	/**
	 * 升级火门<br>
	 * 消耗物品 并成功升级 火门 等级+1
	 * 
	 * @param role
	 *            角色数据
	 * @param index
	 *            当前火门索引数
	 */
	public void upgrade(MySprite role, short index) {
		// Proceeds for a battle role or an active gate. Item counts are not checked here;
		// isReachToLvUp does that.
		if (role.battleRole || active) {
		} else {
			return;
		}

		// The alert shows when the last gate goes from level 0 to 1.
		if (index == role.fire.length - 1 && level == 0) {
			SceneCanvas.self.showAlert("最后一重开启，所有火门可随意升级！");

		}
		// 消耗道具
		for (int i = 0; i < needgoods_number.length; i++) {
			Item.removeItem(needgoods_number[i][0], needgoods_number[i][1]);
		}

		level++;
		GameData.updateRoleData(new MySprite[] { role });
	}

	// //////////////////////////////////////////////////////////
	// 保存
	public void save(DataOutputStream dos) {
		try {
			dos.writeShort(number);// 编号
			dos.writeBoolean(active);// 激活
			dos.writeShort(level);// 等级
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 读档
	 * 
	 * @param dis
	 */
	public void load(DataInputStream dis) {
		try {

			// Reads only active and level: the number that save writes first must already have
			// been consumed from the stream by the caller.
			active = dis.readBoolean();// 激活
			level = dis.readShort();// 等级
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first row index holding this number, or -1; a number of 0 or less always gives
	 * -1.
	 */
	private static short getNaNumberIndex(short number) {
		short index = -1;
		if (numberArr == null) {
			readInitData();
		}
		for (byte i = 0; number > 0 && numberArr != null && i < numberArr.length; i++) {
			if (numberArr[i] == number) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static short getNaNumberIndex(MySprite role, short number) {
		short index = -1;
		if (numberArr == null) {
			readInitData();
		}
		for (byte i = 0; number > 0 && numberArr != null && i < numberArr.length; i++) {
			// Same search, but the row's owner id must also equal role.id.
			if (numberArr[i] == number && belongArr[i] == role.id) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 添加火门
	 * 
	 * @param sprite
	 *            玩家
	 * @param fireNum
	 *            火门编号
	 */
	public static void addFire(MySprite sprite, int fireNum, boolean active) {
		// A missing gate is built, initialized and appended; an existing one only has its active
		// flag replaced. Either way the role is saved through GameData.
		final int fireIndex = haveFire(sprite.fire, fireNum);
		if (fireIndex < 0) {// 不存在 添加
			final Fire fire = new Fire(fireNum);
			fire.active = active;
			fire.init();
			sprite.fire = addFire(sprite.fire, fire);
			GameData.updateRoleData(new MySprite[] { sprite });
		} else {// 已存在 激活等级变化
			sprite.fire[fireIndex].active = active;
			GameData.updateRoleData(new MySprite[] { sprite });
		}
	}

	/**
	 * 是否拥有某一火门
	 * 
	 * @param fire
	 * @param fireNum
	 * @return 指定火门的索引, 不存在时为 -1
	 */
	public static short haveFire(Fire[] fire, int fireNum) {
		short result = -1;
		for (short i = 0; fire != null && i < fire.length; i++) {
			if (fire[i] != null && fire[i].number == fireNum) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Appends a new Fire without calling init, so its name, note and pair arrays stay null until
	 * init runs. The array is copied into one that is a slot longer.
	 */
	public static Fire[] addFire(Fire[] fireArr, int fireNum) {
		final Fire fire = new Fire(fireNum);
		Fire[] f;
		if (fireArr == null) {
			f = new Fire[] { fire };
		} else {
			f = new Fire[fireArr.length + 1];
			System.arraycopy(fireArr, 0, f, 0, fireArr.length);
			f[f.length - 1] = fire;
		}
		return f;
	}

	/**
	 * Appends the given instance as is; a null array yields a one-element array.
	 */
	public static Fire[] addFire(Fire[] fireArr, Fire fire) {
		Fire[] f;
		if (fireArr == null) {
			f = new Fire[] { fire };
		} else {
			f = new Fire[fireArr.length + 1];
			System.arraycopy(fireArr, 0, f, 0, fireArr.length);
			f[f.length - 1] = fire;
		}
		return f;
	}
}
