/*
 * Defines game equipment, combining shared static tables with per-item rolled stats. The tables
 * are parsed once from a text resource into parallel arrays, and getEqNumberIndex maps an
 * equipment number to a row index by linear search. The rank-taking constructor rolls a quality,
 * then createEquip scales the row's base stats into baseData and allocates empty socket slots in
 * addData. The stat getters, price methods and getEqInfo read those arrays, and save/load persist
 * one item as a byte stream.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

import javax.microedition.lcdui.Image;

/*
 * 装备的基本信息
 */
public final class Equip {
	/**
	 * Quality ranks are 1-based: prefixOfRank and wordsColor are indexed by eqRank - 1.
	 */
	public static final byte LOW = 1; // 装备品质
	public static final byte MIDDLE = 2;
	public static final byte HIGH = 3;
	
	/**
	 * Static arrays from here on are parallel, indexed by the row index that getEqNumberIndex
	 * returns.
	 */
	public static int[] eqSellPriceArr = null;
	public static int[] eqBuyPriceArr = null;
	public static String[] eqNoteArr = null; // 装备备注
	/**
	 * Per row, a list of {attribute type, value} pairs. The type indexes baseData and
	 * MySprite.PR_NAME.
	 */
	public static short[][][] eqBaseArr = null; // 基本属性
	static short[] eqFitRoleId; // 适用于
	/**
	 * Cumulative thresholds for LOW, MIDDLE and HIGH, compared against a roll of 1..100.
	 */
	public static byte[] eqPro; // 生成概率
	public int id;
	public short number; // 装备的编号
	public byte eqRank;
	static String[] equipTypeNames = { "武器", "帽子", "衣服", "鞋子", "饰品" };
	/** ---------------------------------数据-------------------------------- */
	private static short[] eqNumArr = null; // 编号
	public static String[] eqNameArr = null; // 名称
	public static int[][][] eqNeedArr = null; // 使用需求
	public static byte[] eqPosArr = null; // 位置
	/**
	 * Socket slots, each {attribute type, value}. A value of 0 or less counts as an empty socket.
	 */
	short[][] addData; // 额外属性
	/**
	 * When false, level and reputation requirements are neither checked nor displayed.
	 */
	boolean haveCondition = true;
	public static int maxId = 1;

	public Equip() {
		// Every constructor takes a fresh id from the shared counter.
		id = getMaxId();
		baseData = new short[8];
	}

	public Equip(int number) {
		readEquipData();
		this.number = (short) number;
		this.id = getMaxId();
		baseData = new short[8];
	}

	public Equip(int number, int rank) {
		readEquipData();
		this.number = (short) number;
		this.id = getMaxId();
		baseData = new short[8];
		// A rank of 0 or less means roll one. With eqPro = {60,30,10}, a roll of 75 passes 60 but
		// not 90, giving MIDDLE. Each buyGTimes adds 50, pushing the roll toward HIGH.
		if (rank <= 0) {
			byte[] pro = eqPro;
			int a = MyTools.getRandInt(1, 100);
			if (SmsPan.buyGTimes > 0)
				a += SmsPan.buyGTimes * 50;
			if (a <= pro[0]) {
				eqRank = LOW;
			} else if (a <= pro[0] + pro[1])
				eqRank = MIDDLE;
			else if (a <= pro[0] + pro[1] + pro[2])
				eqRank = HIGH;
			else
				eqRank = HIGH;
		} else
			eqRank = (byte) rank;

		createEquip();
	}

	/**
	 * Post-increments the shared counter, so ids are 1, 2, 3 and so on within a run, truncated to
	 * short.
	 */
	public static short getMaxId() {
		return (short) maxId++;
	}

	/**
	 * Requires number and eqRank to be set first. It does nothing when the number has no table
	 * row.
	 */
	private void createEquip() {
		short eqNumberIndex = getEqNumberIndex(number);

		if (eqNumberIndex < 0)
			return;
		if (baseData != null) {
			short[][] tempArr = eqBaseArr[eqNumberIndex];
			for (byte j = 0; tempArr != null && j < tempArr.length; j++) {
				short type = tempArr[j][0];
				int value = tempArr[j][1];
				int per = 100;
				if (eqRank == LOW) {
					// The range is 100..100, so a LOW item keeps its table values unscaled.
					per = MyTools.getRandInt(100, 100);
				} else if (eqRank == MIDDLE) {
					per = MyTools.getRandInt(120, 140);
				} else if (eqRank == HIGH) {
					per = MyTools.getRandInt(160, 200);
				}
				// Percentage scaling in integer maths: a base of 50 at per 130 gives 65.
				value = value * per / 100;
				// += lets two entries with the same type add together in one slot.
				baseData[type] += value; // 求装备的属性
			}
		}
		// 按品质决定镶嵌孔数量
		int anum = 0;
		if (eqRank == LOW) {
			// LOW gets 0-1 sockets, MIDDLE 1-2 and HIGH 2-3. The resulting short[anum][2] starts
			// all zeros, so every socket begins empty.
			anum = MyTools.getRandInt(0, 1);
		} else if (eqRank == MIDDLE) {
			anum = MyTools.getRandInt(1, 2);
		} else if (eqRank == HIGH) {
			anum = MyTools.getRandInt(2, 3);
		}
		if (anum > 0) {
			int[] size = { anum, 2 };
			addData = (short[][]) (Array.newInstance(short.class, size));
		}
	}

	/** 读取装备相关数据 */
	public static void readEquipData() {
		try {
			// Loads only once. A non-null name table means the data is already present.
			if (eqNameArr != null)
				return;
			String s = Tools.readUTFFile("/data/equip.txt");
			// Tab-separated columns: 0 number, 1 name, 2 position, 3 base stats, 5 note, 6 buy
			// price, 7 sell price, 8 requirements, 9 optional fit role. Column 4 is not read.
			String[][] equipstr = Tools.getStrLineArrEx2(s, "equip:", "end",
					null, "\t");
			String[][] iconstr = Tools.getStrLineArrEx2(s, "iconPath:", "end",
					"=");
			// The addTo* helpers append to whatever array they are given, so the tables are
			// cleared before refilling.
			clearData();
			if (iconstr != null) {
				// Icon lines have the form name=width=height. The list position gives the 1-based
				// icon id that getIconImg uses.
				iconNameArr = null;
				iconWH = null;
				for (int i = 0; i < iconstr.length; i++) {
					iconNameArr = Tools.addToStrArr(iconNameArr, iconstr[i][0]);
					byte[] wh = { Tools.str2byte(iconstr[i][1]),
							Tools.str2byte(iconstr[i][2]) };
					iconWH = Tools.addToByteArr2(iconWH, wh);
				}
			}
			eqPro = Tools.getByteLineArrEx(s, "equippro:", "end", "=");

			if (equipstr != null) {
				eqBaseArr = new short[equipstr.length][][];
				eqNeedArr = new int[equipstr.length][][];
				for (short i = 0; i < equipstr.length; i++) {
					eqNumArr = Tools.addToShortArr(eqNumArr,
							Tools.str2short(equipstr[i][0]));

					eqNameArr = Tools.addToStrArr(eqNameArr, equipstr[i][1]);

					eqPosArr = Tools.addToByteArr(eqPosArr,
							Tools.str2byte(equipstr[i][2]));

					// A value of "-1" or "0" leaves the row's base stats null, meaning none.
					// Otherwise it is parsed as "type,value|type,value".
					if (!equipstr[i][3].equals("-1")
							&& !equipstr[i][3].equals("0"))
						eqBaseArr[i] = Tools.splitStrToShortArr2(equipstr[i][3],
								"|", ",");

					eqNoteArr = Tools.addToStrArr(eqNoteArr, equipstr[i][5]);

					eqBuyPriceArr = Tools.addToIntArr(eqBuyPriceArr,
							Tools.str2int(equipstr[i][6]));
					eqSellPriceArr = Tools.addToIntArr(eqSellPriceArr,
							Tools.str2int(equipstr[i][7]));

					// A value of "0" means no requirements. Each pair is {need type, value}.
					if (!equipstr[i][8].equals("0"))
						eqNeedArr[i] = Tools.splitStrToIntArr2(equipstr[i][8],
								"|", ",");

					if (equipstr[i].length >= 10)
						eqFitRoleId = Tools.addToShortArr(eqFitRoleId,
								Tools.str2short(equipstr[i][9]));
				}
			}
		} catch (Exception e) {
			// A failure part way through leaves the tables partly filled.
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when the number is 0 or less, when no row matches, or when the tables failed to
	 * load.
	 */
	public static short getEqNumberIndex(int eqNumber) {
		if (eqNumArr == null)
			readEquipData();
		short a = -1;
		for (short i = 0; eqNumber > 0 && eqNumArr != null
				&& i < eqNumArr.length; i++) {
			if (eqNumArr[i] == eqNumber) {
				a = i;
				break;
			}
		}
		return a;
	}

	private boolean checkEqUse(MySprite sprite) {
		short roleNumberIndex = getEqNumberIndex(number);
		if (roleNumberIndex >= 0) {
			if (eqNeedArr != null && eqNeedArr[roleNumberIndex] != null) {
				int[][] needs = eqNeedArr[roleNumberIndex];
				for (int i = 0; i < needs.length; i++) {
					byte type = (byte) needs[i][0];
					int value = needs[i][1];
					// Type 1 is compared with statusData[0], which getEqInfo labels as a level.
					// Type 3 is compared with GameData.experienceValue, labelled reputation. Other
					// types never block use.
					if (type == 1) {
						if (sprite.statusData[0] < value)
							return false;
					} else if (type == 3) {
						if (GameData.experienceValue < value)
							return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 计算出装备的攻击力
	 */
	public int getEqAddAtk() {
		// Every stat getter follows the same pattern: the rolled baseData slot plus any positive
		// socket value of the matching type. Slots are 0 hp, 1 mp, 2 attack, 3 defence, 4 speed, 5
		// dodge, 6 crit.
		int a = 0;
		// 基础加成
		a += baseData[2];
		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 2)
				continue;
			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 计算出装备的防御力
	 */
	public int getEqAddDef() {
		int a = 0;
		// 基础加成
		a += baseData[3];
		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 3)
				continue;
			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 返回装备血量加成
	 */
	public int getEqAddHp() {
		int a = 0;
		// 基础加成
		a += baseData[0];

		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 0)
				continue;

			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 返回装备蓝量加成
	 */
	public int getEqAddMp() {
		int a = 0;
		// 基础加成
		a += baseData[1];

		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 1)
				continue;

			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 返回装备闪避加成
	 */
	public int getEqAddDodge() {
		int a = 0;
		// 基础加成
		a += baseData[5];
		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 5)
				continue;

			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 返回装备暴击加成
	 */
	public int getEqAddCrit() {
		int a = 0;
		// 基础加成
		a += baseData[6];
		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 6)
				continue;

			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	/**
	 * 返回装备速度加成
	 */
	public int getEqAddSpeed() {
		int a = 0;
		// 基础加成
		a += baseData[4];
		for (byte i = 0; addData != null && i < addData.length; i++) {
			if (addData[i][0] != 4)
				continue;

			if (addData[i][1] > 0) {
				a += addData[i][1];
			}
		}
		return a;
	}

	public String getEqInfo(ColorfulText textObj, int showType) {
		StringBuffer sb = new StringBuffer();
		short roleNumberIndex = getEqNumberIndex(number);
		// Inside a buy-equipment shop the rank prefix is dropped, because the item there is still
		// unrolled.
		if (SceneCanvas.self.game == null
				|| SceneCanvas.self.game.shop == null
				|| SceneCanvas.self.game.shop.tradeType != Shop.TRADE_BUYEQUIP) {
			sb.append("[" + prefixOfRank[eqRank - 1] + "]");
		}
		if (roleNumberIndex >= 0)
			sb.append(eqNameArr[roleNumberIndex]);
		if (SceneCanvas.self.game != null
				&& SceneCanvas.self.game.shop != null
				&& SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP) {
			// With showType 0 and a text object, each piece goes to textObj and the returned
			// string holds only the prefix and name. Otherwise everything is appended to sb,
			// separated by "，".
			if (showType == 0 && textObj != null)
				textObj.addText(sb.toString(), null, 0x0);
		} else if (showType == 0 && textObj != null)
			textObj.addText(sb.toString(), null, wordsColor[eqRank - 1]);

		String s = null;
		if (SceneCanvas.self.game != null
				&& SceneCanvas.self.game.shop != null
				&& SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP) {
			// A shop item shows the table's unscaled base values rather than its own baseData.
			if (roleNumberIndex >= 0) {
				short[][] tempArr = eqBaseArr[roleNumberIndex];
				for (byte i = 0; tempArr != null && i < tempArr.length; i++) {
					short type = tempArr[i][0];
					int value = tempArr[i][1];
					if (value == 0)
						continue;

					// Negative values need no explicit sign because the number already carries its
					// minus, for example -5.
					if (value > 0)
						s = MySprite.PR_NAME[type] + "+" + value;
					else
						s = MySprite.PR_NAME[type] + value;

					if (showType == 0 && textObj != null)
						textObj.addText(" " + s, null, 0x0);
					else
						sb.append("，" + s);
				}
			}
		} else {
			for (byte i = 0; baseData != null && i < baseData.length; i++) {
				if (baseData[i] == 0)
					continue;

				if (baseData[i] > 0)
					s = MySprite.PR_NAME[i] + "+" + baseData[i];
				else
					s = MySprite.PR_NAME[i] + baseData[i];

				if (showType == 0 && textObj != null)
					textObj.addText(" " + s, null, 0x0);
				else
					sb.append("，" + s);
			}
		}
		short roleId = getEquipFitRoleId();
		short fitRoleIndex = GameData.getRoleNumberIndex(roleId);
		if (fitRoleIndex >= 0) {
			s = "适用于：" + GameData.roleNames[fitRoleIndex];
			if (showType == 0 && textObj != null)
				textObj.addText(s, null, 0x0);
			else
				sb.append("，" + s);
		}
		// 装备的使用条件
		if (haveCondition && roleNumberIndex >= 0) {
			if (eqNeedArr != null && eqNeedArr[roleNumberIndex] != null) {
				int[][] needs = eqNeedArr[roleNumberIndex];
				for (int i = 0; i < needs.length; i++) {
					byte type = (byte) needs[i][0];
					int value = needs[i][1];
					if (type == 1)
						s = "需要等级:" + value;
					else if (type == 3)
						s = "需要声望" + value;
					else
						continue;
					if (showType == 0 && textObj != null)
						textObj.addText(" " + s, null, 0x0);
					else {
						sb.append("，" + s);
					}
				}
			}
		}
		// Socket lines are listed only outside the buy shop. Filled sockets are drawn in white and
		// empty ones show "未镶嵌".
		if (SceneCanvas.self.game == null
				|| SceneCanvas.self.game.shop == null
				|| SceneCanvas.self.game.shop.tradeType != Shop.TRADE_BUYEQUIP) {
			for (byte i = 0; addData != null && i < addData.length; i++) {
				s = "未镶嵌";
				if (addData[i]!=null&&addData[i][1] > 0) {
					s = MySprite.PR_NAME[addData[i][0]] + "+" + addData[i][1];
					if (showType == 0 && textObj != null)
						textObj.addText(" " + s, null, 0xFFFFFF);
					else
						sb.append("，" + s);
				} else {
					if (showType == 0 && textObj != null)
						textObj.addText(" " + s, null, 0x0);
					else
						sb.append("，" + s);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Multiplies before dividing to keep precision. For example, (7, 3, 2) gives 10, whereas 7 / 2
	 * * 3 would give 9.
	 */
	public static int multiply(int a, int b, int c) {
		return (a * b) / c;
	}

	/**
	 * Returns 0 for an unknown number.
	 */
	public byte getEqPos() {
		byte pos = 0;
		short eqNumberIndex = getEqNumberIndex(number);
		if (eqNumberIndex >= 0)
			pos = eqPosArr[eqNumberIndex];
		return pos;
	}

	public boolean isCanUse(MySprite sprite) {
		boolean isBuyUse = true;
		if (haveCondition)
			isBuyUse = checkEqUse(sprite);
		return isBuyUse;
	}

	/**
	 * The buy price comes straight from the table with no adjustment for rank. It is 0 for an
	 * unknown number.
	 */
	public int price_Buy() {
		int a = 0;
		short eqNumberIndex = getEqNumberIndex(number);
		if (eqNumberIndex >= 0) {
			a = eqBuyPriceArr[eqNumberIndex];
		}
		return a;
	}

	public int price_Sell() {
		int a = 0;
		short eqNumberIndex = getEqNumberIndex(number);
		if (eqNumberIndex >= 0) {
			// From a table value of 100: LOW gives 50, MIDDLE stays 100, HIGH gives 150. With
			// addSellPrice, HIGH then becomes 225.
			a = eqSellPriceArr[eqNumberIndex];
			byte pinzhi = eqRank;
			if (pinzhi == LOW) { // 普通为一半
				a = a / 2;
			} else if (pinzhi == HIGH) { // 极品
				a = a + (a / 2);
			}

			if (SmsPan.addSellPrice)
				a += a / 2;
		}
		return a;
	}

	/** ----------------------------------图标数据----------------------------- */

	public static String[] iconNameArr; // 图标文件名
	public static byte[][] iconWH; // 图标宽高

	/** 返回图标图片 */
	public static Image getIconImg(int iconId) {
		Image a = null;
		readEquipData();
		if (iconNameArr != null && iconId > 0)
			a = Pool.getImageFromPool(iconNameArr[iconId - 1], 0);
		return a;
	}

	/** 返回道具图标的裁剪宽高 */
	public static byte[] getIconClipWH(int iconId) {
		// Returns {0,0} when the icon is unknown or the icons are not yet loaded.
		byte[] a = new byte[2];
		if (iconWH != null && iconId > 0) {
			a[0] = iconWH[iconId - 1][0];
			a[1] = iconWH[iconId - 1][1];
		}
		return a;
	}

	/**
	 * Icon arrays are not reset here. readEquipData resets them before refilling.
	 */
	public static void clearData() {
		eqPosArr = null;
		eqPro = null;
		eqNumArr = null;
		eqSellPriceArr = null;
		eqBuyPriceArr = null;

		eqNoteArr = null;
		eqNameArr = null;
		eqBaseArr = null;
		eqNeedArr = null;
		eqNeedArr = null;
		eqFitRoleId = null;
	}

	public static final int[] wordsColor = { 0xffffff, 0x4dd4f9, 0xffe657 };
	public static final int[] wordsColor1 = { 0x808080, 0x286c80, 0x80732b };

	/**
	 * Layout: number short, rank byte, then a baseData length byte followed by shorts. Next comes
	 * a socket count byte, then for each socket a length byte followed by shorts, and finally the
	 * condition flag.
	 */
	public void save(DataOutputStream dos) {
		try {
			dos.writeShort(number);
			dos.writeByte(eqRank);
			if (baseData != null) {
				dos.writeByte(baseData.length);
				for (byte i = 0; i < baseData.length; i++) {
					dos.writeShort(baseData[i]);
				}
			} else
				dos.writeByte(0);
			if (addData != null) {
				dos.writeByte(addData.length);
				for (byte i = 0; i < addData.length; i++) {
					if (addData[i] != null) {
						dos.writeByte(addData[i].length);
						for (byte j = 0; j < addData[i].length; j++) {
							dos.writeShort(addData[i][j]);
						}
					} else
						dos.writeByte(0);
				}
			} else
				dos.writeByte(0);
			dos.writeBoolean(haveCondition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reading starts at the rank byte. The leading number short that save writes is not consumed
	 * here. A length of 0 leaves the existing arrays in place.
	 */
	public void load(DataInputStream dis) {
		try {
			eqRank = dis.readByte();
			byte len = dis.readByte();
			if (len > 0) {
				baseData = new short[len];
				for (byte i = 0; i < baseData.length; i++) {
					baseData[i] = dis.readShort();
				}
			}
			len = dis.readByte();
			if (len > 0) {
				addData = new short[len][];
				for (byte i = 0; i < addData.length; i++) {
					byte i2 = dis.readByte();
					addData[i]=new short[i2];
					for (byte j = 0; j < addData[i].length; j++) {
						addData[i][j] = dis.readShort();
					}
				}
			}
			haveCondition = dis.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts all socket slots, filled or empty.
	 */
	public byte getHoleMaxCount() {
		byte a=0;
		if (addData!=null) {
			a=(byte) addData.length;
		}
		return a;
	}
	
	/**
	 * Counts only filled sockets, those with a value above 0.
	 */
	public byte getHoleCount() {
		byte a=0;
		for (byte i = 0; addData!=null&&i < addData.length; i++) {
			if (addData[i]==null)
				continue;
			if (addData[i][1]>0) {
				a++;
			}
		}
		return a;
	}

	static final String[] prefixOfRank = {"凡品","上品","仙品"};
	/**
	 * 返回装备适用的角色id
	 */
	public short getEquipFitRoleId() {
		// Returns 0 when there is no matching row or no fit-role column.
		short a=0;
		short eqNumberIndex = getEqNumberIndex(number);
		if (eqNumberIndex >= 0&&eqFitRoleId!=null)
			a=eqFitRoleId[eqNumberIndex];
		return a;
	}

	/**
	 * Eight slots allocated by the constructors. Indices 0-6 are named here, and slot 7 has no
	 * getter.
	 */
	short[] baseData; // 基本属性数据：血量，蓝量，攻击，防御，速度，闪避，暴击
}
