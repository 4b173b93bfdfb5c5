/**
 * Holds the enemy table loaded once from /data/enemy.txt in static parallel arrays, and builds
 * per-enemy instances that copy one row of that table. Callers go through getEnNumberIndex, which
 * calls readEnemyData first, so the table loads lazily on the first lookup; clearData empties the
 * cache so that the next lookup reloads it. An instance looks up its row by enemy number and
 * copies the base stats, drops, equipment, skills, element pair, starting attack speed and boss
 * flag into its own fields. getEnemyBattleCrit uses the crit settings and an instance's isBoss
 * flag to work out the extra damage from a crit.
 */
public final class Enemy {
	/**
	 * Number of base stats per enemy; these are read from columns 3 to 12 of each data row and are
	 * indexed by the EN_* constants.
	 */
	static byte enDataLen = 10;

	// 怪物属性索引
	static final byte EN_HP = 0, EN_HPMAX = 1, EN_MP = 2, EN_MPMAX = 3, EN_ATK = 4, EN_DEF = 5, EN_SPEED = 6,
			EN_EXP = 7, EN_MONEY = 8, EN_LV = 9;

	/**
	 * All static arrays share one row index, so entry i of each array describes the same enemy.
	 */
	static short[] enNumArr;
	static String[] enNameArr;
	static String[] enBodyPathArr;
	static int[][] enBaseDataArr;// 怪物基本属性
	static short[][] enItArr;
	static short[][] enItRndArr;
	static short[][] enEqArr;
	static short[][] enEqRndArr;
	static short[][][] enSkArr;
	static String enAtkScript;
	static short[][] enFiveElementsArr;// 五行属性
	static short[] enAtkStartSpeedArr;
	static String[] enSmallHeadArr;
	static byte[] enIsBoss;

	String enBodyPath;
	int[] enBaseData;// 怪物属性
	short[] enIt;
	short[] enItRnd;
	short[] enEq;
	short[] enEqRnd;
	short[][] enSk;
	short[] enFiveElements;
	short enAtkStartSpeed;
	byte isBoss;
	/**怪物暴击概率，第一个为小怪，第二个为boss*/
	static short[] enemyCritOdds;
	/**怪物暴击威力范围，前两个为小怪，后两个为boss*/
	static short[] enemyCritAdds;
	
	/**
	 * 初始化单个怪物属性
	 * 
	 * @param enemyNumber
	 *            怪物编号
	 * @param path
	 *            怪物图片路径
	 */
	public Enemy(int enemyNumber, String path) {
		try {
			// An index of -1 leaves every instance field null or zero; the exception handler below
			// only catches faults from bad data.
			short enIndex = getEnNumberIndex(enemyNumber);
			if (enIndex >= 0) {
				this.enBodyPath = path;
				// The row is copied element by element, so changes to an instance leave the shared
				// cache untouched.
				enBaseData = new int[enDataLen];
				for (byte i = 0; i < enBaseData.length; i++)
					enBaseData[i] = enBaseDataArr[enIndex][i];
				if (enItArr[enIndex] != null) {
					enIt = new short[enItArr[enIndex].length];
					enItRnd = new short[enItArr[enIndex].length];
					for (byte i = 0; i < enIt.length; i++) {
						enIt[i] = enItArr[enIndex][i];
						enItRnd[i] = enItRndArr[enIndex][i];
					}
				}
				if (enEqArr[enIndex] != null) {
					enEq = new short[enEqArr[enIndex].length];
					enEqRnd = new short[enEqArr[enIndex].length];
					for (byte i = 0; i < enEq.length; i++) {
						enEq[i] = enEqArr[enIndex][i];
						enEqRnd[i] = enEqRndArr[enIndex][i];
					}
				}
				if (enSkArr[enIndex] != null) {
					enSk = new short[enSkArr[enIndex].length][];
					for (byte i = 0; i < enSk.length; i++) {
						enSk[i] = new short[enSkArr[enIndex][i].length];
						for (byte j = 0; j < enSk[i].length; j++)
							enSk[i][j] = enSkArr[enIndex][i][j];
					}
				}
				// An enemy with no element data gets {0, 0}, and a first value of 0 is then
				// replaced with a random value.
				enFiveElements = enFiveElementsArr[enIndex] == null ? new short[] { 0, 0 }
						: new short[] { enFiveElementsArr[enIndex][0], enFiveElementsArr[enIndex][1] };
				if (enFiveElements.length != 2)
					System.out.println("怪物5行属性数据错误");
				if (enFiveElements[0] == 0)
					enFiveElements[0] = (byte) MyTools.getRandInt(1, 5);
				enAtkStartSpeed = enAtkStartSpeedArr[enIndex];
				if (enIsBoss != null)
					this.isBoss = enIsBoss[enIndex];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取怪物数据
	 */
	public static void readEnemyData() {
		// Loading only happens while enNameArr is null, so repeated lookups do not reread the
		// file.
		if (enNameArr == null) {
			String enFile = Tools.readUTFFile("/data/enemy.txt");
			// The crit settings are only set while still null, and clearData does not reset them,
			// so they survive a reload.
			if (Enemy.enemyCritOdds==null) {
				Enemy.enemyCritOdds=Tools.getShortArrProperty(enFile, "enemyCritOdds");
				Enemy.enemyCritAdds=Tools.getShortArrProperty(enFile, "enemyCritAdds");
			}
			String[][] ss = Tools.getStrLineArrEx2(enFile, "enemy:", "end", null, "\t");
			if (ss != null) {
				// The name, number, path, speed, head and boss arrays grow by appending, so they
				// must be emptied before a new pass.
				clearData();
				enBaseDataArr = new int[ss.length][];
				enItArr = new short[ss.length][];
				enItRndArr = new short[ss.length][];
				enEqArr = new short[ss.length][];
				enEqRndArr = new short[ss.length][];
				enSkArr = new short[ss.length][][];
				enFiveElementsArr = new short[ss.length][];
				for (short i = 0; i < ss.length; i++) {
					// 解析属性
					enNumArr = Tools.addToShortArr(enNumArr, Tools.str2short(ss[i][0]));
					enNameArr = Tools.addToStrArr(enNameArr, ss[i][1]);
					enBodyPathArr = Tools.addToStrArr(enBodyPathArr, ss[i][2]);
					enBaseDataArr[i] = new int[enDataLen];
					for (int j = 0; j < enBaseDataArr[i].length; j++) {
						enBaseDataArr[i][j] = Tools.str2int(ss[i][j + 3]);
					}

					// 普通物品
					if (!ss[i][13].equals("-1")) {
						if (!ss[i][13].equals("0")) {
							enItArr[i] = Tools.splitStrToShortArr(ss[i][13], ",");
							enItRndArr[i] = Tools.splitStrToShortArr(ss[i][14], ",");
						}
					}
					// 装备类物品
					if (!ss[i][15].equals("-1")) {
						if (!ss[i][15].equals("0")) {
							enEqArr[i] = Tools.splitStrToShortArr(ss[i][15], ",");
							enEqRndArr[i] = Tools.splitStrToShortArr(ss[i][16], ",");
						}
					}
					// 技能
					if (ss[i].length >= 18) {
						if (!ss[i][17].equals("-1")) {
							if (!ss[i][17].equals("0")) {
								// Skill groups are split on "|" and the values inside each group
								// on ",".
								enSkArr[i] = MyTools.splitStrToShortArr2(ss[i][17], "|", ",");
							}
						}
					}
					// 五行属性
					if (!ss[i][18].equals("-1")) {
						if (!ss[i][18].equals("0")) {
							enFiveElementsArr[i] = Tools.splitStrToShortArr(ss[i][18], ",");
						}
					}
					// 攻击速度初值
					enAtkStartSpeedArr = Tools.addToShortArr(enAtkStartSpeedArr, Tools.str2short(ss[i][19]));
					enSmallHeadArr = Tools.addToStrArr(enSmallHeadArr, ss[i][20]);
					// A row shorter than 22 columns counts as a normal enemy, with a boss flag of
					// 0.
					enIsBoss = Tools.addToByteArr(enIsBoss, ss[i].length >= 22 ? Tools.str2byte(ss[i][21]) : (byte) 0);
				}
			}
		}
	}

	/**
	 * 根据怪物ID得到怪物缓存类的索引
	 * 
	 * @param enemyNumber
	 *            怪物ID
	 * @return 怪物索引，未找到返回-1
	 */
	public static short getEnNumberIndex(int enemyNumber) {
		readEnemyData();
		short enIndex = -1;
		// A number of 0 or below, or an empty table, returns -1 without scanning; otherwise the
		// first matching row wins.
		for (short i = 0; enemyNumber > 0 && enNumArr != null && i < enNumArr.length; i++) {
			if (enNumArr[i] == enemyNumber) {
				enIndex = i;
				break;
			}
		}
		return enIndex;
	}

	/**
	 * 清除数据
	 */
	public static void clearData() {
		enNumArr = null;
		enEqRndArr = null;
		enEqArr = null;
		enItRndArr = null;
		enItArr = null;
		enBodyPathArr = null;
		enNameArr = null;
		enBaseDataArr = null;
		enSkArr = null;
		enIsBoss = null;
		enSmallHeadArr = null;
		enFiveElementsArr = null;
		enAtkStartSpeedArr = null;
	}
	
	/**
	 * 该方法会通过随机数获取敌人对我方造成的伤害是否为暴击，并计算暴击附加伤害
	 * @param enemy 敌人精灵
	 * @param damage 伤害值
	 * @return 暴击附加的伤害值，未暴击时为0
	 */
	public static int getEnemyBattleCrit(MySprite enemy,int damage) {
		int damageCrit = 0;
		int enemyCRate = 0;
		//1.根据怪物是否为BOSS获取暴击概率
		if (enemyCritOdds==null||enemyCritOdds.length<2) {
			
		}else {
			// With missing or short odds the rate stays 0, so no crit is ever rolled.
			if (enemy.enemy.isBoss==0) {
				enemyCRate = enemyCritOdds[0];
			}else {
				enemyCRate = enemyCritOdds[1];
			}
		}
		//2.通过随机数，获取该怪物本次攻击是否为暴击，计算攻击值倍率
		if (enemyCRate>0) {
			//获取在0~99之间的随机数
			int ran = Math.abs(SceneCanvas.ran.nextInt())%100;
			// ran is 0 to 99 and the test is strict, so a rate of 10 passes on 10 of the 100
			// values.
			if (ran<enemyCRate) {
				//倍率
				int cRate = 0;
				//2:1得到暴击范围值
				if (enemyCritAdds==null||enemyCritAdds.length<4) {
					
				}else {
					// The multiplier is a percentage, so damage 200 with cRate 150 gives
					// 200*150/100 = 300 extra; if the range data is missing, cRate stays 0 and a
					// crit adds nothing.
					if (enemy.enemy.isBoss==0) {
						cRate= MyTools.getRandInt(enemyCritAdds[0], enemyCritAdds[1]);
					}else {
						cRate= MyTools.getRandInt(enemyCritAdds[2], enemyCritAdds[3]);
					}
				}
				//得到返回的暴击伤害值
				damageCrit = damage*cRate/100;
			}
		}
		
		return damageCrit;
	}
}
