/*
 * Holds each character's learned skills and a shared static skill table parsed from /data/sk.txt.
 * The first lookup loads the table, and getSkNumberIndex then maps a skill number to a row index
 * by linear search. The damage, assist, passive, MP and duration formulas read that row as a fixed
 * part, a per-level part and a percentage of a sprite stat. Learning at level 0 is checked against
 * skStudyNeedArr, and later level-ups against skLvNeedArr. save and load write and read four bytes
 * in the order number, level, maxLevel, sRange.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Skill {
	/**
	 * Taken from Equip.getMaxId() in both constructors; save() does not write it, so a loaded
	 * skill keeps the id from construction.
	 */
	private int id;
	
	byte number;
	byte level;
	byte maxLevel;
	byte sRange;//0-no 1-single 2-ALL
	/**
	 * Assigned the table's own skSeriesArr row, so it shares that array rather than holding a
	 * copy.
	 */
	byte[] series;
	byte[] targetIndex;

	/**
	 * The static arrays are parallel: entry k of each belongs to skill row k of the "skill:"
	 * block. Column 16 is read for every row, so any row that loads has at least 17 columns and
	 * the optional-column checks for 12 to 14 pass.
	 */
	private static String[] skNameArr;
	static String[] skFileArr;
	static String skNoteArr[];
	static byte[] skMaxLvArr,skDirArr,skSpArr,skRangeArr,battleSkArr;
	private static byte[][] skTypeArr;
	static byte[][] skSeriesArr;
	static short[] skNumArr;
	static byte[] skSpType;
	static String[] skSpNameArr, skSpAvArr;
	private static String[] skSpNoteArr;
	/**
	 * Set by upSkill to a reason text when learning fails.
	 */
	static String needInfo;
	/**
	 * autoUpSkill appends one message per newly learned skill, each ending in "#"; nothing here
	 * clears it.
	 */
	static String upInfo="";
	private static short[] skSpNumArr;
	/**
	 * An skMPArr row is [fixed, per level, percent base, percent per level] of the caster's max
	 * MP.
	 */
	static short[][] skSpDamageArr, skSpRateArr, skMPArr;
	/**
	 * Row layout: [0] fixed, [1] per level, [2] percent base, [3] percent per level, [4] base
	 * rounds, [5] levels per extra round.
	 */
	private static short[][] skDamageArr;
	/**
	 * Per skill, a list of requirement entries keyed by [0]: 1 book ([1] base item number), 2 role
	 * level ([1] base, [2] per level), 3 property ([1] property type, [2] fixed, [3] per level).
	 * Stays null when column 13 is "0".
	 */
	private static short[][][] skLvNeedArr;
	/**
	 * Row is [kind, value]: kind 1 means value is a book item number, kind 2 means it is a role
	 * level.
	 */
	private static short[][] skStudyNeedArr;

	/**
	 * Leaves number, level and the table-derived fields at zero or null until load() fills them.
	 */
	public Skill() {
		id = Equip.getMaxId();
	}

	/**
	 * The number is cast to byte, so 200 becomes -56, which getSkNumberIndex rejects. An unknown
	 * number leaves maxLevel 0, so isReachLevelMax is true at once.
	 */
	public Skill(int number) {
		this.number = (byte) number;
		level = 0;
		id = Equip.getMaxId();
		
		short skIndex = getSkNumberIndex(this.number);
		if(skIndex>=0){
			maxLevel = skMaxLvArr[skIndex];
			series = skSeriesArr[skIndex];
			sRange = skRangeArr[skIndex];	
		}
	}
	
	public boolean isReachLevelMax(){
		// Uses >= because skUpdate can push level one past maxLevel.
		return level >= maxLevel;
	}
	
	/**
	 * Acts only for battle roles. It uses up one book when one is required (a result of 0 or -1
	 * means none), adds one level and scores it.
	 */
	public void skUpdate(MySprite sp) {
		if(sp.battleRole){
			short needBookNum = getSkUpNeedBookNumber();
			if(needBookNum>0)
				Item.removeItem(needBookNum, 1);
			
			level++;
			GameData.addScore(4,1,0);
			// With SmsPan.addSkillLV set, reaching maxLevel exactly grants a second level:
			// maxLevel 5 and level 4 give 5 and then 6.
			if(SmsPan.addSkillLV && isReachLevelMax() && level==maxLevel){
				level++;
				GameData.addScore(4,1,0);
			}
			
			// Role data is refreshed before the new value is computed, so the message reflects
			// updated stats.
			GameData.updateRoleData(new MySprite[]{sp});
			SystemPan.infoText = null;
			byte type = Skill.getSkillType(number)[0];
			int value = 0;
			String propertyName = null;
			if (type == 1) {// 武力
				value = Skill.getTotalAttack(sp, number, level, (byte) 1);
				propertyName = MySprite.PR_NAME[2];
			} else if (type == 2) {// 辅助
				byte proType = Skill.getSkillType(number)[1];
				value = Skill.getTotalAssistant(sp, number, level);
				propertyName = MySprite.PR_NAME[proType];
			} else if (type == 3) {// 被动
				byte proType = Skill.getSkillType(number)[1];
				value = Skill.getPrOfPassiveSk(number, level);
				propertyName = MySprite.PR_NAME[proType];
			}
			SceneCanvas.self.showMeg(  "升级或学习成功！|" + propertyName + "升到" + value, (byte) 0, 0);
		}
	}
	
	/**
	 * Loads only while skNumArr is null, so a file with no skill rows is parsed again on every
	 * lookup.
	 */
	public static void readSkillData(){
		if (skNumArr == null) {
			String str = Tools.readUTFFile("/data/sk.txt");

			String[][] temp = Tools.getStrLineArrEx2(str, "skill:", "end", null, "\t");
			// The add* helpers append to the existing arrays, so they are reset first and rows are
			// not doubled.
			clearData();

		    // Allocated to the full row count up front and filled by index k, not appended like
		    // the other arrays.
		    if(temp!=null)
				skLvNeedArr = new short[temp.length][][];
			// The byte counter limits the table to 127 rows.
			for (byte k = 0; temp != null && k < temp.length; k++) {
				skNumArr = Tools.addToShortArr(skNumArr, Tools.str2short(temp[k][0]));
				skNameArr = Tools.addToStrArr(skNameArr, temp[k][1]);
				skFileArr = Tools.addToStrArr(skFileArr, temp[k][3]);
				
				skDirArr = Tools.addToByteArr(skDirArr, Tools.str2byte(temp[k][4]));
				skMaxLvArr = Tools.addToByteArr(skMaxLvArr, Tools.str2byte(temp[k][5]));
				skTypeArr = Tools.addToByteArr2(skTypeArr, Tools.splitStrToByteArr(temp[k][6], ","));
				skSeriesArr = Tools.addToByteArr2(skSeriesArr, Tools.splitStrToByteArr(temp[k][7], ","));
				skRangeArr = Tools.addToByteArr(skRangeArr, Tools.str2byte(temp[k][8]));
				battleSkArr = Tools.addToByteArr(battleSkArr, Tools.str2byte(temp[k][9]));
				skDamageArr = Tools.addToShortArr2(skDamageArr, Tools.splitStrToShortArr(temp[k][10], ","));
				skMPArr = Tools.addToShortArr2(skMPArr, Tools.splitStrToShortArr(temp[k][11], ","));
				if(temp[k].length>=13)
					skNoteArr = Tools.addToStrArr(skNoteArr, temp[k][12]);
				if(temp[k].length>=14 && !temp[k][13].equals("0"))
					skLvNeedArr[k] = MyTools.splitStrToShortArr2(temp[k][13], "|", ",");
				if(temp[k].length >= 15)
					skSpArr = Tools.addToByteArr(skSpArr, Tools.str2byte(temp[k][14]));
				skStudyNeedArr = Tools.addToShortArr2(skStudyNeedArr, Tools.splitStrToShortArr(temp[k][16], ","));
			}
			
			// The "special:" block is parsed from the same text into its own parallel arrays,
			// which getEffectIndex indexes.
			String[][] temp2 = Tools.getStrLineArrEx2(str, "special:", "end", null, "\t");

			for (byte k = 0; temp2 != null && k < temp2.length; k++) {
				skSpNumArr = Tools.addToShortArr(skSpNumArr, Tools.str2short(temp2[k][0]));
				skSpType = Tools.addToByteArr(skSpType, Tools.str2byte(temp2[k][1]));
				skSpNameArr = Tools.addToStrArr(skSpNameArr, temp2[k][2]);
				skSpNoteArr = Tools.addToStrArr(skSpNoteArr, temp2[k][3]);
				skSpAvArr = Tools.addToStrArr(skSpAvArr, temp2[k][4]);
				skSpRateArr = Tools.addToShortArr2(skSpRateArr, Tools.splitStrToShortArr(temp2[k][5], ","));
				skSpDamageArr = Tools.addToShortArr2(skSpDamageArr, Tools.splitStrToShortArr(temp2[k][6], ","));
			}
		}
	}
	
	/**
	 * Returns -1 for unknown numbers and, without scanning, for numbers of zero or below. Calling
	 * it also loads the table.
	 */
	public static short getSkNumberIndex(int number) {
		readSkillData();
		short idx = -1;
		for (byte k = 0; number > 0 && skNumArr != null && k < skNumArr.length; k++) {
			if (skNumArr[k] == number) {
				idx = k;
				break;
			}
		}
		return idx;
	}

	/**
	 * Same search as getSkNumberIndex, over the special-effect numbers stored in skSpArr.
	 */
	public static short getEffectIndex(int number) {
		readSkillData();

		short idx = -1;
		for (byte k = 0; number > 0 && skSpNumArr != null && k < skSpNumArr.length; k++) {
			if (skSpNumArr[k] == number) {
				idx = k;
				break;
			}
		}
		return idx;
	}
	
	
	/**
	 * Builds the range word, then the current level's value and, if requested, the next level's.
	 * The effect note is appended once per level pass, so it appears twice when addNextLevel is
	 * true.
	 */
	public String getSkInfo(MySprite sp,boolean addNextLevel){
		StringBuffer bf = new StringBuffer();
		
		short skIndex = getSkNumberIndex(number);
		
		if(sRange==1){
			bf.append("单体");
		}else if(sRange==2){
			bf.append("全体");
		}
	
		if(skIndex>=0){
			byte type = Skill.getSkillType(number)[0];
			
			byte len = 1;
			if(addNextLevel){
				len++;
			}
			for(byte i=0;i<len;i++){
				if(i==1){
					bf.append(",下一级 ");
				}
				byte curLevel = (byte)(this.level+i);
				if (type == 1) {// 武力
					int value = Skill.getTotalAttack(sp, number,curLevel, (byte) 1);
					if(value!=0)
						bf.append(", "+MySprite.PR_NAME[2]+value);
				} else if (type == 2) {// 辅助
					int value = Skill.getTotalAssistant(sp, number,curLevel);
					if(value!=0){
						byte proType = Skill.getSkillType(number)[1];
						// A nonzero percentage is shown in place of the absolute value; row
						// [0,0,10,2] at level 3 shows 16%.
						int percent = skDamageArr[skIndex][2]+skDamageArr[skIndex][3]*curLevel;
						if(percent!= 0)
							bf.append(",战斗中使用后加" + percent +"%"+ MySprite.PR_NAME[proType]);
						else
							bf.append(",战斗中使用后加" + value + MySprite.PR_NAME[proType]);
						byte goAround = Skill.getGoAround(sp, number,curLevel);
						if(goAround>0)
							bf.append(",持续"+goAround+"回合");
					}
				} else if (type == 3) {// 被动
					int value = Skill.getPrOfPassiveSk(number,curLevel);
					if(value!=0){
						byte proType = Skill.getSkillType(number)[1];
						bf.append(",加 "+MySprite.PR_NAME[proType]+value);	
					}
				}
				
				// skSpArr holds an effect number that links to a row of the special table.
				byte effNumber = skSpArr[skIndex];
				if(effNumber>0){
					short effIndex = getEffectIndex(effNumber);
					if(effIndex>=0){
						bf.append(","+ skSpNoteArr[effIndex]);	
					}					
				}
			}	
		}
		return bf.toString();
	}
	
	/**
	 * forMyTurn 1 uses the sprite's max MP, 2 uses enemy base data [3], and any other value makes
	 * the percent part 0. Row [10,2,5,1] at level 3 with max MP 200 gives 10+6+8*200/100 = 32.
	 * Rows with fewer than four entries cost 0.
	 */
	public static int getMpOfUse(MySprite sp, short number,byte level,byte forMyTurn){
		short index = getSkNumberIndex(number);
		int totalMp = 0;
		
		if(index>=0){
			if(skMPArr[index].length>=4){
				int maxMp = 0;
				if(forMyTurn == 1){
					maxMp = sp.getShowTotalMPMax();
				}else if(forMyTurn == 2){
					maxMp = sp.enemy.enBaseData[3];
				}
				
				//固定
				totalMp +=(skMPArr[index][0]);
				
				//基础分子 系数*等级
				totalMp +=(skMPArr[index][1]*level);
				
				//按最大值的百分比
				totalMp +=((skMPArr[index][2]+skMPArr[index][3]*level)*maxMp/100);	
				
				byte[] types = Skill.getSkillType(number);
				// Only on the sprite's own turn and for cost type 1; a 25% artifact reduction
				// turns 32 into 24.
				if(forMyTurn==1 && types[2]==1){
					short decMpPercent = Artifacts.getArDecreaseSkillMp(sp.id);
					totalMp -= totalMp*decMpPercent/100;
				}
			}
		}
		
		return totalMp;
	}
	
	/**
	 * Same three-part sum as getMpOfUse, based on attack: row [20,5,100,10] at level 2 with attack
	 * 50 gives 20+10+120*50/100 = 90.
	 */
	public static int getTotalAttack(MySprite sp, short number,byte level,byte forMyTurn){
		short index = getSkNumberIndex(number);
		int totalHPLoss = 0;
		
		if(index>=0){
			if(skDamageArr[index].length>=4){
				int maxAtk = 0;
				if(forMyTurn == 1){
					maxAtk = sp.getBattleTotalAtk();
				}else if(forMyTurn == 2){
					maxAtk = sp.enemy.enBaseData[4];
				}
				
				//固定
				totalHPLoss +=(skDamageArr[index][0]);
				//基础分子 系数*等级
				totalHPLoss +=(skDamageArr[index][1]*level);
				//技能威力=总攻击力*（基础分子）/100
				totalHPLoss +=((skDamageArr[index][2]+skDamageArr[index][3]*level)*maxAtk/100);	
			}
		}
		return totalHPLoss;
	}

	/**
	 * Only for type 2 skills. typeArr[1] selects the stat: 0 HP, 1 MP, 2 attack, 3 defence, 4
	 * speed, 5 dodge, 6 crit. Any other value makes the percent part 0.
	 */
	public static int getTotalAssistant(MySprite role, short number,byte level) {
		short index = getSkNumberIndex(number);
		
		int value = 0;
		if (index >= 0 && skDamageArr[index].length >= 4) {
			byte[] typeArr = Skill.getSkillType(number);
			
			if (typeArr != null && typeArr.length >= 2
					&& typeArr[0] == 2) {
				byte type = typeArr[1];
				int maxValue = 0;

				if (type == 0) {
					maxValue = role.getShowTotalHPMax();
				} else if (type == 1) {
					maxValue = role.getShowTotalMPMax();
				} else if (type == 2) {
					maxValue = role.getShowTotalAtk();
				} else if (type == 3) {
					maxValue = role.getShowTotalDef();
				} else if (type == 5) {
					maxValue = role.getShowTotalDodge();
				} else if (type == 6) {
					maxValue = role.getShowTotalCrit();
				} else if (type == 4) {
					maxValue = role.getShowTotalSpeed();
				}

				value += (skDamageArr[index][0]
						+ skDamageArr[index][1] * level + (skDamageArr[index][2] + skDamageArr[index][3] * level)
						* maxValue / 100);
			}
		}
		return value;
	}

	/**
	 * Row [4]=2 and [5]=3 at level 7 give 2+7/3 = 4 rounds. A [5] of 0 throws ArithmeticException.
	 * The result is truncated to byte.
	 */
	public static byte getGoAround(MySprite role, short number,byte level) {
		short index = getSkNumberIndex(number);
		byte value=0;
		if (index >= 0 && skDamageArr[index].length >= 6) {
			//固定回合数 + 等级/每多少级加一回合
			value += (skDamageArr[index][4]+level/skDamageArr[index][5]);
		}
		return value;
	}

	/**
	 * Passive bonus is fixed plus per-level only, with no percentage of a stat.
	 */
	private static int getPrOfPassiveSk(short number,byte level) {
		int value = 0;
		short index = getSkNumberIndex(number);
		if (index >= 0 && skDamageArr[index] != null
				&& skDamageArr[index].length >=2) {
			value +=(skDamageArr[index][0]+skDamageArr[index][1]*level);
		}
		return value;
	}
	
	/**
	 * Returns the table row itself, or a fresh {0,0} for unknown numbers. Callers that read index
	 * 2 therefore need a known skill.
	 */
	public static byte[] getSkillType(int number){
		byte IDs[] =new byte[2];
		short index = getSkNumberIndex(number);
		if(index>=0){
			IDs=skTypeArr[index];
		}
		return IDs;
	}

	/**
	 * At level 0 it returns the study book if the study kind is 1, else -1. Later, the first
	 * kind-1 entry gives base plus level, so base 300 at level 2 needs item 302. Returns 0 when no
	 * entry applies.
	 */
	public short getSkUpNeedBookNumber() {
		short num = 0;
		
		readSkillData();
		if (level == 0) {
			if (skStudyNeedArr[getSkNumberIndex(number)][0] == 1)
				num = skStudyNeedArr[getSkNumberIndex(number)][1];
			else
				num = -1;
		} else if(skLvNeedArr!=null){
			short skIndex = getSkNumberIndex(number);
			if(skIndex>=0 && skLvNeedArr[skIndex]!=null){
				for(byte i=0; i<skLvNeedArr[skIndex].length;i++){
					if(skLvNeedArr[skIndex][i]!=null && skLvNeedArr[skIndex][i].length>=2 &&
							skLvNeedArr[skIndex][i][0] == 1){
						num = (short)(skLvNeedArr[skIndex][i][1] + level);
						break;
					}
				}	
			}
		}

		return num;
	}

	/**
	 * Kind-2 entry: base + step*level, so 10 + 5*3 = 25. A -1 at level 0 is met by any role level
	 * in canLvUp.
	 */
	public short getSkUpNeedRoleLv() {
		short num = 0;
		
		readSkillData();
		if (level == 0) {
			if (skStudyNeedArr[getSkNumberIndex(number)][0] == 2)
				num = skStudyNeedArr[getSkNumberIndex(number)][1];
			else
				num = -1;
		} else if(skLvNeedArr!=null){
			short skIndex = getSkNumberIndex(number);
			if(skIndex>=0 && skLvNeedArr[skIndex]!=null){
				for(byte i=0; i<skLvNeedArr[skIndex].length;i++){
					if(skLvNeedArr[skIndex][i]!=null && skLvNeedArr[skIndex][i].length>=3 &&
							skLvNeedArr[skIndex][i][0] == 2){
						num = (short)(skLvNeedArr[skIndex][i][1] + skLvNeedArr[skIndex][i][2]*level);
						break;
					}
				}	
			}
		}

		return num;
	}
	
	/**
	 * Collects every kind-3 entry as {property type, required value}; it returns null when there
	 * is none. Unlike the two methods above, it has no level-0 case.
	 */
	public short[][] getSkUpNeedFiveElements(){
		short[][] needSk = null;
		
		readSkillData();
		if (skLvNeedArr!=null) {
			short skIndex = getSkNumberIndex(number);
			if(skIndex>=0 && skLvNeedArr[skIndex]!=null){
				for(byte i=0; i<skLvNeedArr[skIndex].length;i++){
					if(skLvNeedArr[skIndex][i]!=null && skLvNeedArr[skIndex][i].length>=4 &&
							skLvNeedArr[skIndex][i][0] == 3){
						//[1]属性类型 [2]固定 [3]比例
						
						int needValue = (short)(skLvNeedArr[skIndex][i][2] + skLvNeedArr[skIndex][i][3]*level);
						short[] temp = new short[]{skLvNeedArr[skIndex][i][1],(short)needValue};
						needSk = Tools.addToShortArr2(needSk, temp);
					}
				}	
			}
		}
		
		return needSk;
	}
	
	/**
	 * A required book with count 0 fails at once. Otherwise the result rests only on the
	 * role-level test.
	 */
	public boolean canLvUp(MySprite sp) {
		boolean can = false;
		short needBookNum = getSkUpNeedBookNumber();
		
		if(needBookNum>0&&Item.getItemCount(needBookNum) <= 0)
			return can;
		else
			can = true;
		
		short needRoleLv = getSkUpNeedRoleLv();
		if(sp.statusData[0]>=needRoleLv)
			can = true;
		else
			can = false;
		
		return can;
	}

	/**
	 * Learns only from level 0. A missing requirement returns false with needInfo set; an already
	 * learned skill returns false without a message. The book path uses up one book.
	 */
	public static boolean upSkill(MySprite role, int id) {
		int index = getSkNumberIndex(role.skill[id].number);
		if (skStudyNeedArr[index][0] == 2) {// 需要人物等级
			if (role.statusData[0] < skStudyNeedArr[index][1]) {
				needInfo = "需要人物等级达到" + skStudyNeedArr[index][1] + "级";
				return false;
			}
			if (role.skill[id].level == 0) {
				role.skill[id].level = 1;
				return true;
			}
		} else if (skStudyNeedArr[index][0] == 1) {// 需要技能书
			if (Item.getItemCount(skStudyNeedArr[index][1]) <= 0) {
				needInfo = "需要技能书" + Item.itemLib[Item.getItemNumberIndex(skStudyNeedArr[index][1])];
				return false;
			}
			if (role.skill[id].level == 0) {
				role.skill[id].level = 1;
				Item.removeItem(skStudyNeedArr[index][1], 1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Auto-learns only role-level skills whose level requirement is met; this overload's message
	 * has no role name.
	 */
	public static void autoUpSkill(RoleData role) {
		for (int i = 0; i < role.skill.length; i++) {
			int index = getSkNumberIndex(role.skill[i].number);
			if (skStudyNeedArr[index][0] == 2 && role.statusData[0] >= skStudyNeedArr[index][1]
					&& role.skill[i].level == 0) {
				role.skill[i].level = 1;
				upInfo = upInfo + "学会新技能" + skNameArr[getSkNumberIndex(role.skill[i].number)] + "#";
			}
		}
	}

	/**
	 * Same as the RoleData overload, but the message starts with the sprite's name.
	 */
	public static void autoUpSkill(MySprite role) {
		for (int i = 0; i < role.skill.length; i++) {
			int index = getSkNumberIndex(role.skill[i].number);
			if (skStudyNeedArr[index][0] == 2 && role.statusData[0] >= skStudyNeedArr[index][1]
					&& role.skill[i].level == 0) {
				role.skill[i].level = 1;
				upInfo = upInfo + role.name + "学会新技能" + skNameArr[getSkNumberIndex(role.skill[i].number)] + "#";
			}
		}
	}

	/**
	 * Lists the missing book and role level, joined by "|"; it returns empty when maxed or when
	 * nothing is lacking.
	 */
	public String notEnough(MySprite role) {
		StringBuffer bf = new StringBuffer();
		if (!isReachLevelMax()) {
			short bookNum = getSkUpNeedBookNumber();
			short itemIndex = Item.getItemNumberIndex(bookNum);
			if (itemIndex >= 0 && Item.getItemCount(bookNum) <= 0) {
				bf.append(Item.itemLib[itemIndex] + "（无）");
			}
			if (role.statusData[0] < getSkUpNeedRoleLv()) {
				bf.append("|人物 " + getSkUpNeedRoleLv() + "级（当前" + role.statusData[0] + "级）");
			}
		}
		return bf.toString();
	}

	public static byte[] getSeriesType(int number){
		short skIndex = getSkNumberIndex(number);
		return skIndex>=0?skSeriesArr[skIndex]:null;
	}
	
	/**
	 * Element 1 of the series row is read as the element type; 0 when absent.
	 */
	public static byte getFiveElementsType(int number){
		byte type = 0;
		byte[] elements = getSeriesType(number);
		if(elements!=null && elements.length>=2){
			type = elements[1];
		}
		return type;
	}
	
	/**
	 * Uses level 0 when the sprite does not own the skill. Number images are loaded before the
	 * num8 fields are passed on.
	 */
	public static void getSkInfo(ColorfulText colorfulText, MySprite sprite,short skNumber) {		
		if(colorfulText!=null){
			short skNumberIndex = getSkNumberIndex(skNumber);
			
			if (skNumberIndex >= 0) {
				short skIdx = GameData.haveSkill(sprite.skill, skNumber);
				byte lv = 0;
				if (skIdx >= 0) {
					lv = sprite.skill[skIdx].level;
				}
				// The next level is shown unless the sprite's own skill is already at its maximum.
				boolean showNext = skIdx < 0 || !sprite.skill[skIdx].isReachLevelMax();
				MyTools.loadNumberImg(8);
				
				byte type = Skill.getSkillType(skNumber)[0];
				int value = 0, nextValue = 0;
				boolean isPercent = false;
				String propertyName = null;
				if (type == 1) {// 武力
					value = Skill.getTotalAttack(sprite, skNumber, lv,(byte) 1);
					if(showNext)
						nextValue = Skill.getTotalAttack(sprite, skNumber, (byte) (lv + 1),(byte) 1);
					propertyName = "威力";
				} else if (type == 2) {// 辅助
					// For percentage assists, both current and next values are replaced by the
					// percentages, not the absolute amounts.
					int percent = skDamageArr[skNumberIndex][2]+skDamageArr[skNumberIndex][3]*lv;
					if(percent!= 0)
						isPercent = true;
					else
						isPercent = false;
					byte proType = Skill.getSkillType(skNumber)[1];
					value = Skill.getTotalAssistant(sprite, skNumber, lv);
					if(showNext){
						nextValue = Skill.getTotalAssistant(sprite, skNumber, (byte) (lv + 1));
						if(isPercent)
							nextValue = skDamageArr[skNumberIndex][2]+skDamageArr[skNumberIndex][3]*(lv+1);
					}
					if(isPercent)
						value = percent;
					propertyName = "加" + MySprite.PR_NAME[proType];
				} else if (type == 3) {// 被动
					byte proType = Skill.getSkillType(skNumber)[1];
					value = Skill.getPrOfPassiveSk(skNumber, lv);
					if(showNext)
						nextValue = Skill.getPrOfPassiveSk(skNumber, (byte) (lv + 1));
					propertyName = MySprite.PR_NAME[proType];
				}
				if (nextValue != 0 || value != 0) {
					Task.addValueChange(colorfulText, propertyName, value,
							nextValue, MyTools.num8, MyTools.num8W, MyTools.num8H,isPercent);
				}
				
				// The cost label depends on getSkillType(...)[2]: 1 uses PR_NAME[1] and 2 uses
				// PR_NAME[9]. Other values add no cost line.
				if(type==1 || type == 2){
					byte[] useType = Skill.getSkillType(skNumber);
					
					value = Skill.getMpOfUse(sprite, skNumber, lv,(byte) 1);
					if(showNext)
						nextValue = Skill.getMpOfUse(sprite, skNumber, (byte) (lv + 1),(byte) 1);
					
					if(useType[2] == 1){
						Task.addValueChange(colorfulText, "耗"+MySprite.PR_NAME[1], value,
								nextValue, MyTools.num8, MyTools.num8W, MyTools.num8H,false);
					}else if(useType[2] == 2){
						Task.addValueChange(colorfulText, "耗"+MySprite.PR_NAME[9], value,
								nextValue, MyTools.num8, MyTools.num8W, MyTools.num8H,false);
					}
				}			
				
				StringBuffer bf = new StringBuffer();
				if( type == 2){
					byte proType = Skill.getSkillType(skNumber)[1];
					// Here the duration shows only for assist properties 3 and 4, unlike the
					// instance getSkInfo, which shows it for any assist.
					if(proType==3 || proType==4){
						byte goAround = Skill.getGoAround(sprite, skNumber,lv);
						if(goAround>0)
							bf.append("持续"+goAround+"回合");
					}
				}
				
				byte effNumber = skSpArr[skNumberIndex];
				if(effNumber>0){
					short effIndex = getEffectIndex(effNumber);
					if(effIndex>=0){
						bf.append(skSpNoteArr[effIndex]);	
					}					
				}
				
				if(bf.length()>0)
					colorfulText.addText(bf.toString(), "|", 3618615);
			}
		}
	}
	
	/**
	 * Adds the passive bonus only when the skill is type 3, its property matches propertyIndex and
	 * its types[2] equals sys.
	 */
	public short getSkAdd(int propertyIndex, int sys) {
		short value = 0;
		byte[] types = Skill.getSkillType(number);
		if (types != null && types.length >= 3
				&& types[0] == 3
				&& types[1] == propertyIndex && sys == types[2]) {
			value += getPrOfPassiveSk(number, level);
		}
		return value;
	}
	
	/**
	 * Writes four bytes in the order load() reads them. Errors are printed and swallowed, which
	 * can leave a partial record.
	 */
	public void save(DataOutputStream dos){
		try {
			dos.writeByte(number);
			dos.writeByte(level);		
			dos.writeByte(maxLevel);		
			dos.writeByte(sRange);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void load(DataInputStream dis){
		try {
			number = dis.readByte();
			// The table is reloaded and series restored before the remaining bytes are read, so
			// the number byte must come first.
			readSkillData();
			short skNumberIndex = getSkNumberIndex(number);
			if(skNumberIndex>=0){
				series = skSeriesArr[skNumberIndex];
			}
			level = dis.readByte();
			maxLevel = dis.readByte();
			sRange = dis.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * level is reset before the lookup, so an unknown number still ends at level 0 while the
	 * failed index access is caught.
	 */
	public void skReturnToZero() {
		try {			
			this.level=0;
			short skNumberIndex = getSkNumberIndex(number);
			sRange = skRangeArr[skNumberIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * After this, the next lookup parses the file again because skNumArr is null.
	 */
	public static void clearData() {		
		skSpNumArr=null; skNumArr=null; skFileArr=null; 
		skSpAvArr=null; skSpNoteArr=null; skSpNameArr=null; skNoteArr=null; skNameArr=null;
		skSpArr=null; battleSkArr=null; skRangeArr=null; skMaxLvArr=null;skDirArr=null;
		skSeriesArr=null;skTypeArr=null; skSpDamageArr = null;
		skSpRateArr=null; skMPArr=null; skDamageArr = null; skLvNeedArr=null;
		skSpType=null; skStudyNeedArr=null;
	}
	
	/**
	 * Returns "" for unknown numbers.
	 */
	public static String getName(int number){
		String str="";	
		short skIndex=getSkNumberIndex(number);
		if(skIndex>=0){
			str=skNameArr[skIndex];
		}
		return str;
	}
}
