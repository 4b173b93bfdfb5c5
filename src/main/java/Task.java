/*
 * Keeps the task and achievement table loaded from /data/task.txt in parallel static arrays
 * indexed by row, and tracks the player's held tasks in GameData.tasks along with a list of
 * finished task numbers. Every lookup goes through getTaskNumberIndex, which maps a task number to
 * its row and loads the table on first use. A task is checked with isAllowAccept, added with
 * addTask, and gains kill progress through updataKillEnemyAmount. It is tested with isComplete and
 * ends through completeTask, finishedTask or completeSuccess, where award applies the reward
 * entries and shows one message. save and load write and read the held tasks and finished numbers
 * in a fixed binary order, and the remaining helpers build ColorfulText rows for task details,
 * level-up gains and scene kill counters.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

/**
 * Each instance holds one held task's number, progress state and kill counters. Everything else
 * about the task, such as its name, conditions and awards, is read from the static tables by
 * number.
 */
public final class Task
{
	/**
	 * Progress values for state. Once state is STATE_Complete, isComplete returns true without
	 * checking any condition, and save and load keep the byte exactly as it is.
	 */
	static final byte STATE_WAIT = 0;
	static final byte STATE_DOING = 1;
	static final byte STATE_Complete = 2;

	/**
	 * These values are matched against the first entry of a task's types row. TASK_MAIN tasks are
	 * put at the front of GameData.tasks, and types 3 to 5 are the ones initSuccessTask adds and
	 * addValueOfSuccess sums.
	 */
	static final byte TASK_MAIN = 1;   //主线
	static final byte TASK_COMMAN = 2; //委托
	static final byte TASK_zunHao = 3; //尊号
	static final byte TASK_shiJi = 4;  //事迹
	static final byte TASK_zhenBao = 5;//珍宝

	/**
	 * Assigned from Equip.getMaxId() when the task is constructed. It is not written by save, so a
	 * task rebuilt by load gets a fresh id.
	 */
	private int id;

	/**
	 * The task number as listed in the table's first column. It is the key passed to every static
	 * lookup in this class.
	 */
	short number;

	/**
	 * Holds one row per table entry. Entry [0] is the task type and [1] the NPC id. Entry [2],
	 * when present and equal to 1, stops checkCompleteTask from accepting the finished list.
	 */
	static short[][] types;//1为主线，2为委托
	static short typeNum = TASK_COMMAN;
	static Image[] taskImg;
	static boolean openAutoCheckTask;//自动检测任务(成就)是否开启

	byte state = STATE_WAIT;

	/**
	 * Copied from types[index][0] by init. It stays 0 when the number is not in the table.
	 */
	byte type;
	/**
	 * Taken from the second value of the types row; it stays 0 when the row has only one value.
	 */
	private short npcID;

	private boolean isLoop;

	/**
	 * Task numbers in file order. An index into this array is also the row index for names, notes,
	 * types and the condition and award tables, and a null array means the table is not loaded.
	 */
	static short[] numbers;

	static String[] names;
	private static String[] notes;

	/**
	 * Per row, a list of award entries whose first value is the award code. A row is null when its
	 * column was -1 or 0.
	 */
	private static short[][][] awards;

	/**
	 * Per row, a list of accept entries whose first value is the condition code; null when the
	 * column held -1 or 0.
	 */
	private static short[][][] acceptConditions;

	/**
	 * Per row, a list of complete entries, led by their code, kept as ints; null when the column
	 * held -1 or 0.
	 */
	private static int[][][] completeConditions;

	/**
	 * Pairs of [enemy number, kills so far]. A pair is added the first time a matching enemy is
	 * killed, and the pairs are saved with the task.
	 */
	private short[][] curKilledEnemy;

	/**
	 * Filled by isComplete(true) with one "|"-terminated line per requirement; getInfo shows it
	 * and then sets it back to null.
	 */
	private StringBuffer strBf_noComplete;

	/**
	 * Builds a task for a table number. The state starts as STATE_WAIT, and callers set it
	 * afterwards.
	 */
	public Task(int number)
	{
		this.id = Equip.getMaxId();
		this.number = (short) number;
		init();
	}

	private void init()
	{
		// An unknown number leaves type and npcID at 0, and a types row with a single value gives
		// no NPC.
		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			type = (byte) types[index][0];
			if (types[index].length >= 2)
			{
				npcID = types[index][1];
			}
		}
	}

	public static void readInitData()
	{
		// Loading only happens while numbers is null, so repeated calls do nothing once the table
		// is in memory.
		if (numbers == null)
		{
			// Each line between the "task:" and "end" markers is split on tabs into seven columns:
			// number, name, note, type list, accept conditions, complete conditions and awards.
			String[][] strarr = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/task.txt"), "task:",
					"end", null, "\t");

			// clearData also nulls finishedTaskNums and the cached images. Loading the table for
			// the first time therefore discards any finished list already set.
			clearData();

			if (strarr != null)
			{
				// The three condition and award tables are sized to the row count up front. A row
				// with no entries then stays null at its own index.
				acceptConditions = new short[strarr.length][][];
				completeConditions = new int[strarr.length][][];
				awards = new short[strarr.length][][];
			}

			for (short i = 0; strarr != null && i < strarr.length; i++)
			{
				// numbers, names, notes and types each grow by one per row, so the same index
				// lines up across all of them.
				numbers = Tools.addToShortArr(numbers, Tools.str2short(strarr[i][0]));
				names = Tools.addToStrArr(names, strarr[i][1]);
				notes = Tools.addToStrArr(notes, strarr[i][2]);
				types = Tools.addToShortArr2(types, Tools.splitStrToShortArr(strarr[i][3], ","));

				// A column of -1 or 0 means none. Otherwise the column is split into groups on "|"
				// and each group into values on ",", and each group's first value is its code.
				if (!strarr[i][4].equals("-1") && !strarr[i][4].equals("0"))
				{
					acceptConditions[i] = MyTools.splitStrToShortArr2(strarr[i][4], "|", ",");
				}
				if (!strarr[i][5].equals("-1") && !strarr[i][5].equals("0"))
				{
					completeConditions[i] = MyTools.splitStrToIntArr2(strarr[i][5], "|", ",");
				}
				if (!strarr[i][6].equals("-1") && !strarr[i][6].equals("0"))
				{
					awards[i] = MyTools.splitStrToShortArr2(strarr[i][6], "|", ",");
				}
			}

		}
	}

	public static short getTaskNumberIndex(int number)
	{
		// Scans linearly and returns the row of the first matching number, or -1. Numbers of zero
		// or below never match, and an unloaded table is loaded first.
		short index = -1;
		if (numbers == null)
		{ readInitData(); }
		for (short i = 0; number > 0 && numbers != null && i < numbers.length; i++)
		{
			if ((int)numbers[i] == number)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Gathers the second value of every accept entry that has the given code. For example, entries
	 * {3,7} and {3,9} with code 3 give {7,9}. Returns null when the task is unknown or has no such
	 * entry.
	 */
	public static short[] getAcceptConditions_Arr(int number, int conditionsType)
	{
		short[] conditions_Arr = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			conditions_Arr = null;
			if (acceptConditions != null && index < acceptConditions.length && acceptConditions[index] != null)
			{
				short[][] arr = acceptConditions[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					byte type = (byte) arr[i][0];
					if (type == conditionsType)
					{
						conditions_Arr = Tools.addToShortArr(conditions_Arr, arr[i][1]);
					}
				}
			}
		}

		return conditions_Arr;
	}

	/**
	 * Works like getAcceptConditions_Arr but keeps the first two parameters of each matching entry
	 * as a pair, such as [item number, count], in file order.
	 */
	public static short[][] getAcceptConditions_Arr2(int number, int conditionsType)
	{
		short[][] conditions_Arr2 = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			conditions_Arr2 = null;
			if (acceptConditions != null && index < acceptConditions.length && acceptConditions[index] != null)
			{
				short[][] arr = acceptConditions[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					byte type = (byte) arr[i][0];
					if (type == conditionsType)
					{
						conditions_Arr2 = Tools.addToShortArr2(conditions_Arr2, new short[]
						{ arr[i][1], arr[i][2] });
					}
				}
			}
		}

		return conditions_Arr2;
	}


	/**
	 * Collects the event ids of every complete condition with code 6. isComplete requires all of
	 * them to be in GameData.finishedEvent.
	 */
	public static int[] getCompleteConditions_finishedEvent(int number)
	{
		int[] finishedEvent = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			finishedEvent = null;
			if (completeConditions != null && index < completeConditions.length && completeConditions[index] != null)
			{
				int[][] arr = completeConditions[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					if ((byte) arr[i][0] == 6)
					{
						finishedEvent = Tools.addToIntArr(finishedEvent, arr[i][1]);
					}
				}
			}
		}

		return finishedEvent;
	}


	/**
	 * Returns true as soon as any complete entry carries the code, whatever its parameters.
	 * isComplete uses it for codes 9, 13 and 16, which take no threshold.
	 */
	public static boolean getCompleteConditions_isHave(int number, int conditionsType)
	{
		boolean ishave = false;

		short index = getTaskNumberIndex(number);
		if (index < 0)
		{ return ishave; }
		if (completeConditions == null || index >= completeConditions.length || completeConditions[index] == null)
		{ return ishave; }
		int[][] arr = completeConditions[index];
		for (short i = 0; arr != null && i < arr.length; i++)
		{
			byte type = (byte) arr[i][0];
			if (type == conditionsType)
			{ return true; }
		}
		return ishave;
	}

	/**
	 * Returns the first parameter of the last entry with the code, or 0 when there is none.
	 * isComplete only checks values above 0, so a stored 0 counts as no requirement.
	 */
	public static int getCompleteConditions_ValueTo(int number, int conditionsType)
	{
		int value = 0;

		short index = getTaskNumberIndex(number);
		if (index < 0)
		{ return value; }
		if (completeConditions == null || index >= completeConditions.length || completeConditions[index] == null)
		{ return value; }
		int[][] arr = completeConditions[index];
		for (short i = 0; arr != null && i < arr.length; i++)
		{
			byte type = (byte) arr[i][0];
			if (type == conditionsType)
			{
				value = arr[i][1];
			}
		}
		return value;
	}


	/**
	 * Returns one row per matching complete entry: [a, b] for most codes, or [role id, attribute
	 * index, target] for code 17. Returns null when nothing matches.
	 */
	public static int[][] getCompleteConditions_Arr2(int number, int conditionsType)
	{
		int[][] conditions_Arr2 = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			conditions_Arr2 = null;
			if (completeConditions != null && completeConditions[index] != null)
			{
				int[][] arr = completeConditions[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					byte type = (byte) arr[i][0];
					if (type == conditionsType)
					{

						// Code 17 entries carry four values: the code, the role id, the attribute
						// index and the target.
						if (conditionsType == 17)
						//属性任务
						{
							conditions_Arr2 = Tools.addToIntArr2(conditions_Arr2, new int[]
							{ arr[i][1], arr[i][2], arr[i][3] });
						}
						else
						{
							conditions_Arr2 = Tools.addToIntArr2(conditions_Arr2, new int[]
							{ arr[i][1], arr[i][2] });
						}
					}
				}
			}
		}

		return conditions_Arr2;
	}


	/**
	 * Returns the parameters of the first entry with the code, with the code itself left out. For
	 * code 1 that gives {experience, role id, ...}. Returns null when nothing matches.
	 */
	public static short[] getAwards_awardArr(int number, int awardType)
	{
		short[] awardExp = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			awardExp = null;
			if (awards != null && index < awards.length && awards[index] != null)
			{
				short[][] arr = awards[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					byte type = (byte) arr[i][0];
					if (type == awardType)
					{
						// Copying from offset 1 drops the leading code, so {1,200,5,6} becomes
						// {200,5,6}.
						awardExp = new short[arr[i].length - 1];
						System.arraycopy(arr[i], 1, awardExp, 0, awardExp.length);
						break;
					}
				}
			}
		}

		return awardExp;
	}

	/**
	 * Returns the first two parameters of every award entry with the code as pairs, for example
	 * [item number, count] for code 3.
	 */
	public static short[][] getAwards_awardArr2(int number, int awardType)
	{
		short[][] awardArr2 = null;

		short index = getTaskNumberIndex(number);
		if (index >= 0)
		{
			awardArr2 = null;
			if (awards != null && index < awards.length && awards[index] != null)
			{
				short[][] arr = awards[index];
				for (short i = 0; arr != null && i < arr.length; i++)
				{
					byte type = (byte) arr[i][0];
					if (type == awardType)
					{
						awardArr2 = Tools.addToShortArr2(awardArr2, new short[]
						{ arr[i][1], arr[i][2] });
					}
				}
			}
		}

		return awardArr2;
	}

	/**
	 * Returns the first parameter of the last award entry with the code, or 0. The value is held
	 * as a short before it is widened to the return type.
	 */
	public static int getAwards_addValue(int number, int awardType)
	{
		short value = 0;

		short index = getTaskNumberIndex(number);
		if (index < 0)
		{ return value; }
		if (awards == null || index >= awards.length || awards[index] == null)
		{ return value; }

		short[][] arr = awards[index];
		for (short i = 0; arr != null && i < arr.length; i++)
		{
			byte type = (byte) arr[i][0];
			if (type == awardType)
			{
				value = arr[i][1];
			}
		}

		return value;
	}


	/**
	 * With needReturnStr false, returns false at the first unmet condition. With true, it checks
	 * every condition, writes each requirement and its current value to strBf_noComplete, and
	 * returns the overall result. A task whose row has no complete conditions never counts as
	 * complete unless its state is already STATE_Complete.
	 */
	public boolean isComplete(boolean needReturnStr)
	{
		if (needReturnStr)
		{ strBf_noComplete = new StringBuffer(); }

		boolean isYes;
		if (state == STATE_Complete)
		{ isYes = true; }
		else
		{
			short index = getTaskNumberIndex(number);
			if (index < 0)
			{ isYes = false; }
			else if (completeConditions == null || completeConditions[index] == null)
			{
				isYes = false;
			}
			else
			{
				isYes = true;
				// Code 1, kills. Each [enemy number, count] row is compared with the matching
				// curKilledEnemy pair, and a missing pair counts as no kills, which fails. For
				// example, a need of 5 with a pair [enemy, 3] fails, and the text reports 3
				// killed.
				int[][] arr2 = getCompleteConditions_Arr2(number, 1);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						short enemyNum = (short) arr2[j][0];
						short jIndex = findNumber(curKilledEnemy, (byte) 0, enemyNum);
						int value = 0;
						if (jIndex >= 0)
						{
							value = curKilledEnemy[jIndex][1];
							if (curKilledEnemy[jIndex][1] < arr2[j][1])
							{
								if (!needReturnStr)
								{ return false; }
								else
								{ isYes = false; }
							}
						}
						else
						{
							if (!needReturnStr)
							{ return false; }
							else
							{ isYes = false; }
						}
						if (needReturnStr)
						{
							short enIndex = Enemy.getEnNumberIndex(enemyNum);
							if (enIndex >= 0)
							{ strBf_noComplete.append("杀怪“" + Enemy.enNameArr[enIndex] + "”" + arr2[j][1]
									+ "个（已杀" + value + "个）|");  }
						}
					}
				}

				// Code 2: item counts come from Item.getItemCount, and the current count is listed
				// whether or not it is met.
				arr2 = getCompleteConditions_Arr2(number, 2);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						int value = Item.getItemCount(arr2[j][0]);
						if (value < arr2[j][1])
						{
							if (!needReturnStr)
							{ return false; }
							else
							{ isYes = false; }
						}
						if (needReturnStr)
						{
							short itemIndex = Item.getItemNumberIndex(arr2[j][0]);
							if (itemIndex >= 0)
							{ strBf_noComplete.append("获得道具“" + Item.itemLib[itemIndex] + "”" + arr2[j][1]
									+ "个（已有" + value + "个）|");  }
						}
					}
				}

				// Code 3: equipment counts come from GameData.getEquipCount. Unlike the other
				// codes, text is added only for unmet rows.
				arr2 = getCompleteConditions_Arr2(number, 3);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						int value = GameData.getEquipCount(arr2[j][0]);
						if (value < arr2[j][1])
						{
							if (!needReturnStr)
							{ return false; }
							else
							{ isYes = false; }
							if (needReturnStr)
							{
								short eqIndex = Equip.getEqNumberIndex(arr2[j][0]);
								if (eqIndex >= 0)
								{ strBf_noComplete.append("获得装备“" + Equip.eqNameArr[eqIndex] + "”" + arr2[j][1]
										+ "个（已有" + value + "个）|");  }
							}
						}
					}
				}

				// Code 4: [role id, level]. The role must be in GameData.roleDatas, and
				// statusData[0] is read as its level; a missing role fails and is shown at level
				// 0.
				arr2 = getCompleteConditions_Arr2(number, 4);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						short roleId = (short) arr2[j][0];

						boolean isHave = false;
						short curLv = 0;
						for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i++)
						{
							if (GameData.roleDatas[i].id == (int)roleId)
							{
								isHave = true;
								curLv = (short) GameData.roleDatas[i].statusData[0];
								break;
							}
						}

						if (isHave)
						{
							if (curLv < arr2[j][1])
							{
								if (!needReturnStr)
								{ return false; }
								else
								{ isYes = false; }
							}
						}
						else
						{
							if (!needReturnStr)
							{ return false; }
							else
							{ isYes = false; }
						}
						if (needReturnStr)
						{
							short roleIndex = GameData.getRoleNumberIndex(roleId);
							if (roleIndex >= 0)
							{ strBf_noComplete.append("“" + GameData.roleNames[roleIndex] + "”" + "达" + arr2[j][1]
									+ "级（当前" + curLv + "级）|");  }
						}
					}
				}

				// Code 5: GameData.money must be at least the target.
				int valueTo = getCompleteConditions_ValueTo(number, 5);
				if (valueTo > 0)
				{
					if (GameData.money < valueTo)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{ isYes = false; }
					}
					if (needReturnStr)
					{ strBf_noComplete.append("银两达" + valueTo + "（当前银两" + GameData.money + "）|");  }
				}

				// Code 6: every listed event must be finished. No text is added for this code.
				int[] arr3 = getCompleteConditions_finishedEvent(number);
				if (arr3 != null)
				{
					for (byte h = 0; h < arr3.length; h++)
					{
						if (!Tools.intArrContain(GameData.finishedEvent, arr3[h]))
						{
							if (!needReturnStr)
							{ return false; }
							else
							{   isYes = false;  }
						}
					}

				}

				// Code 8: GameData.experienceValue must be at least the target, and the text
				// labels it as reputation.
				valueTo = getCompleteConditions_ValueTo(number, 8);
				if (valueTo > 0)
				{
					if (GameData.experienceValue < valueTo)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{ isYes = false; }
					}
					if (needReturnStr)
					{ strBf_noComplete.append("声望达" + valueTo + "（当前声望" + GameData.experienceValue + "）|");  }
				}

				// Code 9: the number of finished type 1 and 2 tasks must reach the number of such
				// tasks in the table.
				if (getCompleteConditions_isHave(number, 9))
				{
					if (getCompleteTaskCount() < getTaskCount())
					{
						if (!needReturnStr)
						{ return false; }
						else
						{ isYes = false; }
					}
					if (needReturnStr)
					{
						strBf_noComplete.append("完成全部任务，" + getTaskCount() + "个（当前完成" + getCompleteTaskCount()
								+ "个）|");
					}
				}

				// Code 11: at least one piece of equipment with eqPosArr value 1, worn by any role
				// or sitting in any bag slot, must have getEqAddAtk strictly above the target. The
				// bag search is skipped once a worn piece matches.
				valueTo = getCompleteConditions_ValueTo(number, 11);
				if (valueTo > 0)
				{
					boolean isHave = false;
					for (byte k = 0; GameData.roleDatas != null && k < GameData.roleDatas.length; k++)
					{
						for (byte g = 0; GameData.roleDatas[k].equip != null && g < GameData.roleDatas[k].equip.length; g++)
						{
							if (GameData.roleDatas[k].equip[g] != null)
							{
								short eqIndex = Equip.getEqNumberIndex(GameData.roleDatas[k].equip[g].number);
								// The break leaves only the inner loop. The outer loop keeps
								// scanning, but isHave stays true.
								if (eqIndex >= 0 && Equip.eqPosArr[eqIndex] == 1
										&& GameData.roleDatas[k].equip[g].getEqAddAtk() > valueTo)
								{ isHave = true;  break;  }
							}
						}
					}
					for (byte k = 0; !isHave && GameData.realEquipInBag != null && k < GameData.realEquipInBag.length; k++)
					{
						for (byte g = 0; GameData.realEquipInBag[k] != null && g < GameData.realEquipInBag[k].length; g++)
						{
							if (GameData.realEquipInBag[k][g] != null)
							{
								short eqIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[k][g].number);
								if (eqIndex >= 0 && Equip.eqPosArr[eqIndex] == 1
										&& GameData.realEquipInBag[k][g].getEqAddAtk() > valueTo)
								{ isHave = true;  break;  }
							}
						}
					}
					if (!isHave)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{   isYes = false;  }
					}

					if (needReturnStr)
					{
						strBf_noComplete.append("一件装备攻击超过" + valueTo + "（" + (isHave ? "有" : "无") + "）|");
					}
				}

				// Code 12 uses the same worn-then-bag search as code 11, but with eqPosArr value 2
				// and getEqAddDef strictly above the target.
				valueTo = getCompleteConditions_ValueTo(number, 12);
				if (valueTo > 0)
				{
					boolean isHave = false;
					for (byte k = 0; GameData.roleDatas != null && k < GameData.roleDatas.length; k++)
					{
						for (byte g = 0; GameData.roleDatas[k].equip != null && g < GameData.roleDatas[k].equip.length; g++)
						{
							if (GameData.roleDatas[k].equip[g] != null)
							{
								short eqIndex = Equip.getEqNumberIndex(GameData.roleDatas[k].equip[g].number);
								if (eqIndex >= 0 && Equip.eqPosArr[eqIndex] == 2
										&& GameData.roleDatas[k].equip[g].getEqAddDef() > valueTo)
								{ isHave = true;  break;  }
							}
						}
					}
					for (byte k = 0; !isHave && GameData.realEquipInBag != null && k < GameData.realEquipInBag.length; k++)
					{
						for (byte g = 0; GameData.realEquipInBag[k] != null && g < GameData.realEquipInBag[k].length; g++)
						{
							if (GameData.realEquipInBag[k][g] != null)
							{
								short eqIndex = Equip.getEqNumberIndex(GameData.realEquipInBag[k][g].number);
								if (eqIndex >= 0 && Equip.eqPosArr[eqIndex] == 2
										&& GameData.realEquipInBag[k][g].getEqAddDef() > valueTo)
								{ isHave = true;  break;  }
							}
						}
					}
					if (!isHave)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{   isYes = false;  }
					}

					if (needReturnStr)
					{
						strBf_noComplete.append("一件装备防御超过" + valueTo + "（" + (isHave ? "有" : "无") + "）|");
					}
				}

				// Code 13: roleDatas must have at least three entries, and every skill of every
				// role must report isReachLevelMax.
				if (getCompleteConditions_isHave(number, 13))
				{

					boolean isAllMax = true;
					if (GameData.roleDatas == null || GameData.roleDatas.length < 3)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{   isYes = false;  isAllMax = false;  }

					}
					else
					{
						for (byte k = 0; k < GameData.roleDatas.length; k++)
						{
							for (byte j = 0; j < GameData.roleDatas[k].skill.length; j++)
							{
								if (!GameData.roleDatas[k].skill[j].isReachLevelMax())
								{
									if (!needReturnStr)
									{ return false; }
									else
									{   isYes = false;  isAllMax = false;  }
								}
							}
						}
					}


					if (needReturnStr)
					{ strBf_noComplete.append("三人全部技能到顶级（" + (isAllMax ? "有" : "无") + "）|");  }
				}


				// Code 14: BloodNumber.maxBloodNumber must be strictly greater than the target, so
				// equality fails. For example, a target of 1000 with a maximum of 1000 is still
				// unmet.
				valueTo = getCompleteConditions_ValueTo(number, 14);
				if (valueTo > 0)
				{
					if (BloodNumber.maxBloodNumber <= valueTo)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{ isYes = false; }
					}
					if (needReturnStr)
					{ strBf_noComplete.append("一次伤害超过" + valueTo + "（当前最大" + BloodNumber.maxBloodNumber + "）|");  }
				}

				// Code 15: Battle.lostMoneyCount must reach the target.
				valueTo = getCompleteConditions_ValueTo(number, 15);
				if (valueTo > 0)
				{
					if (Battle.lostMoneyCount < valueTo)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{ isYes = false; }
					}
					if (needReturnStr)
					{ strBf_noComplete.append("成功偷钱" + valueTo + "次（当前偷钱" + Battle.lostMoneyCount + "次）|");  }
				}


				// Code 16: the opened-box list must be at least as long as Box.allSceneBoxAmount.
				// A null list counts as zero opened.
				if (getCompleteConditions_isHave(number, 16))
				{
					if (GameData.openedBox == null)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{   isYes = false;  }
					}
					else if (GameData.openedBox.length < Box.allSceneBoxAmount)
					{
						if (!needReturnStr)
						{ return false; }
						else
						{   isYes = false;  }
					}


					if (needReturnStr)
					{ strBf_noComplete.append("开启全部宝箱，" + Box.allSceneBoxAmount + "个（当前开"
							+ (GameData.openedBox != null ? GameData.openedBox.length : 0) + "个）|");  }
				}


				// Code 17: [role id, attribute index, target]. The role is looked up in teamRoles
				// rather than roleDatas, and the index picks which getShowTotal value is compared.
				arr2 = getCompleteConditions_Arr2(number, 17);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						short roleId = (short) arr2[j][0];
						short valueIndex = (short) arr2[j][1];

						int value = 0;
						boolean isHave = false;
						label1: for (byte k = 0; GameData.teamRoles != null && k < GameData.teamRoles.length; k++)
						{
							if (GameData.teamRoles[k].id == (int)roleId)
							{
								isHave = true;
								// Indexes outside 0 to 6 leave value at 0, which fails any
								// positive target.
								if (valueIndex == 0)
								{ value = GameData.teamRoles[k].getShowTotalHPMax(); }
								else if (valueIndex == 1)
								{ value = GameData.teamRoles[k].getShowTotalMPMax(); }
								else if (valueIndex == 2)
								{ value = GameData.teamRoles[k].getShowTotalAtk(); }
								else if (valueIndex == 3)
								{ value = GameData.teamRoles[k].getShowTotalDef(); }
								else if (valueIndex == 4)
								{ value = GameData.teamRoles[k].getShowTotalSpeed(); }
								else if (valueIndex == 5)
								{ value = GameData.teamRoles[k].getShowTotalDodge(); }
								else if (valueIndex == 6)
								{ value = GameData.teamRoles[k].getShowTotalCrit(); }

								break label1;
							}
						}

						if (isHave)
						{
							if (value < arr2[j][2])
							{   isYes = false;
								if (!needReturnStr)
								{ return false; }
							}
						}
						else
						{
							isYes = false;
							if (!needReturnStr)
							{ return false; }
						}

						if (needReturnStr)
						{
							short roleIndex = GameData.getRoleNumberIndex(roleId);
							if (roleIndex >= 0)
							{
								// The label uses MySprite.PR_NAME at the same index, so PR_NAME's
								// order has to match the getter chain above.
								strBf_noComplete.append("“" + GameData.roleNames[roleIndex] + "”" + MySprite.PR_NAME[valueIndex]
										+ "达" + arr2[j][2] + "（当前" + value + "）|");
							}
						}
					}
				}

			}
		}

		return isYes;
	}


	/**
	 * Does anything only when the task has award entries. It applies money, items, equipment,
	 * skills, experience and reputation to the game state, then shows one message listing them.
	 * Codes 8, 13, 14 and 15 are only described here; addValueOfSuccess sums them over finished
	 * tasks of types 3 to 5.
	 */
	private void award()
	{
		if (isHaveAward())
		{
			StringBuffer bf = new StringBuffer();

			// The headline wording depends on the task type, and main and commission tasks share
			// the last form.
			if (type == TASK_zunHao)
			{
				bf.append("获得威名“<1>" + getName() + "</>”");
			}
			else if (type == TASK_shiJi)
			{  bf.append("完成修行“<1>" + getName() + "</>”");  }
			else if (type == TASK_zhenBao)
			{  bf.append("发现成就“<1>" + getName() + "</>”");  }
			else
			{  bf.append("完成任务“<1>" + getName() + "</>”");  }

			bf.append("，奖励：|");

			// Code 2 adds its value to the player's money through GameData.addMoney.
			int value = getAwards_addValue(number, 2);
			if (value > 0)
			{
				GameData.addMoney(value);
				bf.append("银两<1>" + value + "</>，");
			}

			// Code 3 pairs are [item number, count]. Items not found in Item's table are skipped,
			// with no message and no grant.
			short[][] arr_2 = getAwards_awardArr2(number, 3);
			if (arr_2 != null)
			{
				for (byte j = 0; j < arr_2.length; j++)
				{
					short itemIndex = Item.getItemNumberIndex(arr_2[j][0]);
					if (itemIndex >= 0)
					{
						bf.append("<1>" + Item.itemLib[itemIndex] + (int)arr_2[j][1] + "个</>，");
						Item.addItemToBag(arr_2[j][0], arr_2[j][1]);
					}
				}
			}

			// Code 4 entries are [equipment number, count, optional extra]. addEquipToBag is
			// called once per piece, passing the third value, or -1 when it is absent.
			arr_2 = getAwards_awardArr2(number, 4);
			if (arr_2 != null)
			{
				for (byte j = 0; j < arr_2.length; j++)
				{
					short eqIndex = Equip.getEqNumberIndex(arr_2[j][0]);
					if (eqIndex >= 0)
					{
						bf.append("<1>" + Equip.eqNameArr[eqIndex] + (int)arr_2[j][1] + "件</>，");
						for (byte m = 0; m < arr_2[j][1]; m++)
						{
							if (arr_2[j].length >= 3)
							{ GameData.addEquipToBag(arr_2[j][0], arr_2[j][2]); }
							else
							{ GameData.addEquipToBag(arr_2[j][0], -1); }
						}
					}
				}
			}

			// Code 5 pairs are [role id, skill id]. The pair is skipped when that role is not in
			// the team.
			arr_2 = getAwards_awardArr2(number, 5);
			if (arr_2 != null)
			{
				for (byte j = 0; j < arr_2.length; j++)
				{
					short roleId = arr_2[j][0];
					MySprite teamRole = SceneCanvas.self.game.getTeamMemberRole(roleId);
					if (teamRole != null)
					{
						byte skillID = (byte) arr_2[j][1];
						GameData.addSkill(teamRole, skillID, 0);
						bf.append("<1>" + teamRole.name + "</>学到技能<1>" + Skill.getName(skillID) + "</>，");
					}
				}
			}
			// Code 1 is {experience, role ids...}. When role ids are listed, each matching
			// RoleData gets the experience; with only the amount, every battle role in teamRoles
			// gets it.
			short[] arr = getAwards_awardArr(number, 1);
			if (arr != null && arr[0] > 0)
			{
				if (arr.length > 1)
				{
					for (byte j = 1; j < arr.length; j++)
					{
						RoleData role = GameData.getRoleDataById(arr[j]);
						if (role != null)
						{
							role.statusData[1] += arr[0];
							short lvUpBeforeLV = (short) role.statusData[0];
							// While experience covers the requirement, the level rises, skills
							// auto-upgrade and the surplus carries over. For example, 80/100 plus
							// 150 gives 230: the level goes up by one with 130 left, and the next
							// requirement from Battle.getNextExp decides whether another level
							// follows.
							while (role.statusData[1] >= role.statusData[2])
							{
								role.statusData[0]++;

								Skill.autoUpSkill(role);

								GameData.addScore(1, 1, 0);//升级
								role.statusData[1] -= role.statusData[2];
								role.statusData[2] = Battle.getNextExp(role.statusData[0]);
							}

							String roleName = "";
							short roleIndex = GameData.getRoleNumberIndex(role.id);
							if (roleIndex >= 0)
							{ roleName = GameData.roleNames[roleIndex]; }
							bf.append("<1>" + roleName + "</>+经验<1>" + arr[0] + "</>|");

							// lvVary is the number of levels gained. roleUpDate multiplies the
							// per-level stat gains by it.
							byte lvVary = (byte) (role.statusData[0] - lvUpBeforeLV);
							bf.append(roleUpDate(role, roleName, lvVary));

							// Each changed RoleData is passed on to GameData.updateTeamMemberData
							// immediately after its stats change.
							GameData.updateTeamMemberData(new RoleData[]
							{ role });
						}

					}
				}
				else
				{
					for (byte j = 0; GameData.teamRoles != null && j < GameData.teamRoles.length; j++)
					{
						MySprite role = GameData.teamRoles[j];
						if (role == null) continue;
						if (role.battleRole)
						{
							role.statusData[1] += arr[0];
							short lvUpBeforeLV = (short) role.statusData[0];
							while (role.statusData[1] >= role.statusData[2])
							{
								role.statusData[0]++;

								Skill.autoUpSkill(role);

								GameData.addScore(1, 1, 0);//升级
								role.statusData[1] -= role.statusData[2];
								role.statusData[2] = Battle.getNextExp(role.statusData[0]);
							}
							// A non-empty Skill.upInfo is shown as its own alert, once for each
							// battle role that went through this loop.
							if (Skill.upInfo != null && !Skill.upInfo.equals(""))
							{
								SceneCanvas.self.showAlert(Skill.upInfo, true);
							}
							bf.append("<1>" + role.name + "</>+经验<1>" + arr[0] + "</>|");

							byte lvVary = (byte) (role.statusData[0] - lvUpBeforeLV);
							bf.append(roleUpDate3(role, lvVary, null, 1));

						}
					}
					// All team roles are written back together, once, after every battle role has
					// been processed.
					GameData.updateRoleData(GameData.teamRoles);
				}

			}

			// Code 7 adds its value straight to GameData.experienceValue.
			value = getAwards_addValue(number, 7);
			if (value > 0)
			{
				GameData.experienceValue += value;
                bf.append("声望<1>+" + value + "</>，");
			}

			// Code 8 is {attribute index, value}. It is only listed here, named through
			// MySprite.PR_NAME.
			arr = getAwards_awardArr(number, 8);
			if (arr != null && arr.length >= 2)
			{
				if (arr[1] > 0)
				{
					bf.append(MySprite.PR_NAME[arr[0]] + "<1>" + arr[1] + "</>，");
				}
			}

			value = getAwards_addValue(number, 13);
			if (value > 0)
			{   bf.append("战斗胜利获得经验<1>+" + value + "%</>，");  }

			value = getAwards_addValue(number, 14);
			if (value > 0)
			{   bf.append("战斗胜利回复生命法力<1>" + value + "</>，");  }

			value = getAwards_addValue(number, 15);
			if (value > 0)
			{   bf.append("战斗胜利获得银两<1>+" + value + "%</>");  }


			// A trailing full-width comma is replaced with the "|" separator so the message ends
			// on a line break.
			if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，')
			{
				bf.deleteCharAt(bf.toString().length() - 1);
				bf.append("|");
			}

			SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 1);

		}

	}

	/**
	 * Returns true when the task's award column held any entries; an unknown number gives false.
	 */
	public boolean isHaveAward()
	{
		boolean isHave = false;

		short index = getTaskNumberIndex(number);
		if (index >= 0 && awards != null && awards[index] != null)
		{ isHave = true; }

		return isHave;
	}

	/**
	 * Returns false at the first unmet accept condition and true when all pass. The codes are: 1
	 * item counts, 2 equipment counts, 3 roles in the team, 4 prerequisite tasks per
	 * checkCompleteTask, 5 role levels, 6 finished events. An unknown number is never allowed.
	 */
	public static boolean isAllowAccept(int taskNum)
	{
		boolean isYes = false;

		// This call does nothing once the table is already loaded.
		Task.readInitData();
		short taskIndex = getTaskNumberIndex(taskNum);

		if (taskIndex < 0)
		{ return isYes; }

		short[][] tempArr2 = getAcceptConditions_Arr2(taskNum, 1);
		if (tempArr2 != null)
		{
			for (byte j = 0; j < tempArr2.length; j++)
			{
				int value = Item.getItemCount(tempArr2[j][0]);
				if (value < tempArr2[j][1])
				{   return isYes;  }
			}
		}

		tempArr2 = getAcceptConditions_Arr2(taskNum, 2);
		if (tempArr2 != null)
		{
			for (byte j = 0; j < tempArr2.length; j++)
			{
				int value = GameData.getEquipCount(tempArr2[j][0]);
				if (value < tempArr2[j][1])
				{    return isYes;  }
			}
		}

		short[] tempArr = getAcceptConditions_Arr(taskNum, 3);
		if (tempArr != null)
		{
			for (byte j = 0; j < tempArr.length; j++)
			{
				short roleId = tempArr[j];
				MySprite role = SceneCanvas.self.game.getTeamMemberRole(roleId);
				if (role == null)
				{    return isYes;  }
			}
		}

		tempArr = getAcceptConditions_Arr(taskNum, 4);
		if (tempArr != null)
		{
			for (byte j = 0; j < tempArr.length; j++)
			{
				if (!Task.checkCompleteTask(tempArr[j]))
				{   return isYes;  }
			}
		}

		tempArr2 = getAcceptConditions_Arr2(taskNum, 5);
		if (tempArr2 != null)
		{
			for (byte j = 0; j < tempArr2.length; j++)
			{

				short roleId = tempArr2[j][0];

				boolean isHave = false;
				short curLv = 0;
				for (byte i = 0; GameData.roleDatas != null && i < GameData.roleDatas.length; i++)
				{
					if (GameData.roleDatas[i].id == (int)roleId)
					{
						isHave = true;
						curLv = (short) GameData.roleDatas[i].statusData[0];
						break;
					}
				}

				if (isHave)
				{
					if (curLv < tempArr2[j][1])
					{  return isYes;  }
				}
				else
				{   return isYes;   }
			}
		}

		tempArr = getAcceptConditions_Arr(taskNum, 6);
		if (tempArr != null)
		{
			for (byte j = 0; j < tempArr.length; j++)
			{
				if (!Tools.intArrContain(GameData.finishedEvent, tempArr[j]))
				{   return isYes;  }
			}
		}

		isYes = true;

		return isYes;
	}


	/**
	 * Ignores numbers that are not in the table and tasks already held, so addTask never adds a
	 * second copy of a number. A new task starts in STATE_DOING.
	 */
	public static void addTask(int number)
	{
		short index = getTaskNumberIndex(number);
		if (index < 0)
		{ return; }

		if (isHaveTask(GameData.tasks, number) >= 0)
		{ return; }

		Task task = new Task(number);
		task.state = Task.STATE_DOING;

		// Main tasks go to the front of GameData.tasks and all other types go to the end.
		if (task.type == TASK_MAIN)
		{  GameData.tasks= addToTaskArrPre(GameData.tasks, task);  }
		else
		{  GameData.tasks= addToTaskArr(GameData.tasks, task);  }
		SceneCanvas.self.game.updataTaskSign(number);
	}

	/**
	 * Marks a held task complete and records score code 7. It gives no reward and leaves the task
	 * in the list.
	 */
	public static void completeTask(int number)
	{
		short taskIndex = getTaskNumberIndex(number);
		if (taskIndex < 0)
		{ return; }

		short index = isHaveTask(GameData.tasks, number);
		if (index < 0)
		{ return; }

		GameData.tasks[index].state = STATE_Complete;
		SceneCanvas.self.game.updataTaskSign(number);
		GameData.addScore(7, 1, number);//任务完成
	}

	/**
	 * Hands out the reward, drops the task from GameData.tasks and records its number once in
	 * finishedTaskNums. award is called on the held instance before that instance is removed.
	 */
	public static void finishedTask(int number)
	{
		short taskIndex = getTaskNumberIndex(number);
		if (taskIndex < 0)
		{ return; }

		short index = isHaveTask(GameData.tasks, number);
		if (index < 0)
		{ return; }

		GameData.tasks[index].award();
		removeTask(number);

		if (!Tools.intArrContain(finishedTaskNums, number))
		{    finishedTaskNums = Tools.addToShortArr(finishedTaskNums, number);  }

		// When types[1] holds an NPC id above 0 and that sprite is in the scene, its taskSignAni
		// is cleared.
		if (types == null || types[taskIndex] == null || types[taskIndex].length < 2)
		{ return; }
		short npcID = types[taskIndex][1];
		if (npcID > 0)
		{
			MySprite spriteNpc = SceneCanvas.self.game.getSprite(npcID);
			if (spriteNpc == null)
			{ return; }
			spriteNpc.taskSignAni = null;
		}
	}


	/**
	 * Marks the held task complete, awards it, records its number once and adds score code 7.
	 * Unlike finishedTask, the task stays in GameData.tasks and no NPC sign is touched.
	 */
	public static void completeSuccess(int number)
	{
		short taskIndex = getTaskNumberIndex(number);
		if (taskIndex < 0)
		{ return; }

		short index = isHaveTask(GameData.tasks, number);
		if (index < 0)
		{ return; }

		GameData.tasks[index].state = STATE_Complete;
		GameData.tasks[index].award();
		if (!Tools.intArrContain(finishedTaskNums, number))
		{    finishedTaskNums = Tools.addToShortArr(finishedTaskNums, number);  }
		GameData.addScore(7, 1, number);//任务完成

	}

	/**
	 * Removing a number that is not held changes nothing.
	 */
	private static void removeTask(int number)
	{
		short index = isHaveTask(GameData.tasks, number);
		if (index < 0)
		{ return; }
		GameData.tasks = removeOneFromTaskArr(GameData.tasks, index);
	}

	/**
	 * Returns the index of the first held task with this number, or -1. A null array gives -1, and
	 * the entries must not be null.
	 */
	public static short isHaveTask(Task[] taskArr, int number)
	{
		short index = -1;
		for (short i = 0; taskArr != null && i < taskArr.length; i++)
		{
			if (taskArr[i].number == number)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns a new array one element longer with t at the end. A null array gives a one-element
	 * array.
	 */
	public static Task[] addToTaskArr(Task[] tArr, Task t)
	{
		Task[] tmpArr;
		if (tArr == null)
		{  tmpArr = new Task[]{ t };  }
		else
		{
			tmpArr = new Task[tArr.length + 1];
			System.arraycopy(tArr, 0, tmpArr, 0, tArr.length);
			tmpArr[tmpArr.length - 1] = t;
		}
		return tmpArr;
	}

	/**
	 * Like addToTaskArr, but t goes at index 0 and the old entries shift up by one.
	 */
	public static Task[] addToTaskArrPre(Task[] tArr, Task t)
	{
		Task[] tmpArr;
		if (tArr == null)
		{  tmpArr = new Task[]{ t };  }
		else
		{
			tmpArr = new Task[tArr.length + 1];
			tmpArr[0] = t;
			System.arraycopy(tArr, 0, tmpArr, 1, tArr.length);
		}
		return tmpArr;
	}


	/**
	 * Shifts the entries after index left inside tArr itself, then returns a copy one element
	 * shorter. For example, [A,B,C] with index 1 leaves tArr as [A,C,C] and returns [A,C]. A null
	 * or one-element array gives null.
	 */
	private static Task[] removeOneFromTaskArr(Task[] tArr, short index)
	{
		Task[] tmpArr;
		if (tArr == null || tArr.length == 1)
		{ return null; }
		for (short i = index; i < tArr.length - 1; i++)
		{
			tArr[i] = tArr[i + 1];
		}
		tmpArr = new Task[tArr.length - 1];
		System.arraycopy(tArr, 0, tmpArr, 0, tArr.length - 1);
		return tmpArr;
	}


	/**
	 * Numbers of tasks that have been handed in. finishedTask and completeSuccess add a number
	 * only if it is absent. The list is saved and loaded, and read by checkCompleteTask and the
	 * counting helpers.
	 */
	static short[] finishedTaskNums;

	/**
	 * Returns true when the number is in finishedTaskNums and its types row has no third value of
	 * 1, or when the task is held and isComplete(false) passes. For example, a finished task with
	 * types {2,5,1} counts only while it is held and its conditions hold.
	 */
	public static boolean checkCompleteTask(int number)
	{
		boolean isTrue = true;

		short taskIndex = getTaskNumberIndex(number);

		if (taskIndex < 0)
		{ return false; }

		if ((types[taskIndex].length < 3 || types[taskIndex][2] != 1)
				&& Tools.intArrContain(finishedTaskNums, number))
		{        return isTrue;  }

		short index = isHaveTask(GameData.tasks, number);
		if (index >= 0 && GameData.tasks[index].isComplete(false))
		{    return isTrue;  }

		isTrue = false;

		return isTrue;
	}

	/**
	 * Writes the task count as a byte, then for each task its number as a short, its state as a
	 * byte and its pair count as a byte. Each pair follows as a length byte and its shorts. The
	 * finished count comes last as a short, then the numbers. load reads the same order.
	 */
	public static void save(DataOutputStream dos)
	{
		try
		{
			int tasksLen = 0;
			if (GameData.tasks != null)
			{ tasksLen = GameData.tasks.length; }
			dos.writeByte(tasksLen);
			if (tasksLen > 0)
			{
				for (short j = 0; j < tasksLen; j++)
				{
					if (GameData.tasks[j] == null)
					{ continue; }

					dos.writeShort(GameData.tasks[j].number);
					dos.writeByte(GameData.tasks[j].state);

					// Each pair's length is written before its values, so load can size the row
					// before reading it.
					byte curKillEnLen = (byte) (GameData.tasks[j].curKilledEnemy != null ? GameData.tasks[j].curKilledEnemy.length : 0);
					dos.writeByte(curKillEnLen);
					if (curKillEnLen > 0)
					{
						for (byte i = 0; i < curKillEnLen; i++)
						{
							byte ids_len = (byte) (GameData.tasks[j].curKilledEnemy[i] != null ? GameData.tasks[j].curKilledEnemy[i].length : 0);
							dos.writeByte(ids_len);
							if (ids_len > 0)
							{
								for (byte h = 0; h < ids_len; h++)
								{  dos.writeShort(GameData.tasks[j].curKilledEnemy[i][h]);  }
							}
						}
					}
				}
			}

			// The finished list goes last, with its own short count. An empty or null list is
			// written as a count of 0.
			tasksLen = finishedTaskNums != null ? finishedTaskNums.length : 0;
			dos.writeShort(tasksLen);
			if (tasksLen > 0)
			{
				for (short i = 0; i < tasksLen; i++)
				{  dos.writeShort(finishedTaskNums[i]);  }
			}

		}
		catch (Exception e)
		{    e.printStackTrace();  }
	}


	/**
	 * Rebuilds GameData.tasks through the constructor, so the type and NPC come from the table
	 * while the state and kill pairs come from the stream. Any error is printed and not rethrown.
	 */
	public static void load(DataInputStream dis)
	{
		try
		{
			// The table is read before finishedTaskNums is restored, since reading it clears that.
			readInitData();
			// A count of zero or below leaves GameData.tasks as it was before the call.
			int tasksLen = dis.readByte();
			if (tasksLen > 0)
			{
				GameData.tasks = new Task[tasksLen];

				for (short j = 0; j < tasksLen; j++)
				{
					short number = dis.readShort();
					GameData.tasks[j] = new Task(number);

					GameData.tasks[j].state = dis.readByte();

					byte curKillEnLen = dis.readByte();
					if (curKillEnLen > 0)
					{
						GameData.tasks[j].curKilledEnemy = new short[curKillEnLen][];
						for (byte i = 0; i < curKillEnLen; i++)
						{
							byte ids_len = dis.readByte();
							GameData.tasks[j].curKilledEnemy[i] = new short[ids_len];
							if (ids_len > 0)
							{
								for (byte h = 0; h < ids_len; h++)
								{  GameData.tasks[j].curKilledEnemy[i][h] = dis.readShort();  }
							}
						}
					}

				}
			}

			// A finished count of zero leaves finishedTaskNums as it stands after readInitData.
			tasksLen = dis.readShort();
			if (tasksLen > 0)
			{
				finishedTaskNums = new short[tasksLen];
				for (short i = 0; i < tasksLen; i++)
				{  finishedTaskNums[i] = dis.readShort();  }
			}
		}
		catch (Exception e)
		{
			// On failure, slots not yet filled are removed. The j-- makes the loop check again the
			// slot that just received a shifted entry.
			e.printStackTrace();
			for (short j = 0; GameData.tasks != null && j < GameData.tasks.length; j++)
			{
				if (GameData.tasks[j] == null)
				{  GameData.tasks = removeOneFromTaskArr(GameData.tasks, j);  j--;  }
			}
		}
	}



	/**
	 * For every task in progress whose kill conditions name this enemy, raises its counter,
	 * stopping at the required count, or starts a new pair [enemy, 1]. For example, with a need of
	 * 3, kills go 1, 2, 3 and then stay at 3. Only the first matching condition row in each task
	 * is used.
	 */
	public static void updataKillEnemyAmount(short enemyNumber_id)
	{
		for (short i = 0; GameData.tasks != null && i < GameData.tasks.length; i++)
		{
			// Tasks that are waiting or already complete don't count kills.
			if (GameData.tasks[i].state != STATE_DOING)
			{ continue; }
			int[][] arr2 = getCompleteConditions_Arr2(GameData.tasks[i].number, 1);
			if (arr2 == null)
			{ continue; }
			for (byte j = 0; j < arr2.length; j++)
			{
				short enemyNum = (short) arr2[j][0];
				if (enemyNum != enemyNumber_id)
				{ continue; }
				short cylkIndex = findNumber(GameData.tasks[i].curKilledEnemy, (byte) 0, enemyNumber_id);
				if (cylkIndex >= 0)
				{
					if (GameData.tasks[i].curKilledEnemy[cylkIndex][1] < arr2[j][1])
					{  GameData.tasks[i].curKilledEnemy[cylkIndex][1]++;  }
					break;
				}
				GameData.tasks[i].curKilledEnemy = Tools.addToShortArr2(GameData.tasks[i].curKilledEnemy, new short[]
				{ enemyNumber_id, 1 });

				break;
			}
		}
	}

	/**
	 * Returns the row index of the first row whose value at arrIndex equals number. Null or
	 * too-short rows are skipped, and -1 means none matched.
	 */
	public static short findNumber(short[][] strArr, byte arrIndex, short number)
	{
		if (strArr == null || arrIndex < 0)
		{ return -1; }
		for (short i = 0; i < strArr.length; i++)
		{
			if (strArr[i] != null && arrIndex < strArr[i].length)
			{
				if (strArr[i][arrIndex] == (int)number)
				{ return i;  }
			}
		}
		return -1;
	}


	/**
	 * For a level gain above 0, adds a level line and, for each positive lvUpAddData[i], adds
	 * lvVary times it to a statusData slot: 0→13, 1→14, 2→11, 3→12, 4→15, 5→16, 6→32. For example,
	 * two levels with lvUpAddData[2] = 3 raise statusData[11] by 6 and print +6. Indices above 6
	 * are printed but change no stat here.
	 */
	public static String roleUpDate(RoleData role, String roleName, byte lvVary)
	{
		StringBuffer bf = new StringBuffer();
		if (lvVary > 0)
		{
			bf.append("<1>" + roleName + "</>升到<1>" + role.statusData[0] + "级</>|");
			if (role.lvUpAddData != null)
			{
				for (byte i = 0; i < role.lvUpAddData.length; i++)
				{
					if (role.lvUpAddData[i] > 0)
					{
						int addValue = lvVary * role.lvUpAddData[i];
						if (i == 0)  //气血上限
						{ role.statusData[13] += addValue; }
						else if (i == 1)  //法力上限
						{ role.statusData[14] += addValue; }
						else if (i == 2)  //攻击
						{ role.statusData[11] += addValue; }
						else if (i == 3)  //防御
						{ role.statusData[12] += addValue; }
						else if (i == 4)  //速度
						{ role.statusData[15] += addValue; }
						else if (i == 5)  //闪避
						{ role.statusData[16] += addValue; }
						else if (i == 6)  //暴击
						{ role.statusData[32] += addValue; }

						bf.append(MySprite.PR_NAME[i] + "<1>+" + addValue + "</>，");
					}
				}
			}
			if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，')
			{
				bf.deleteCharAt(bf.toString().length() - 1);
				bf.append("|");
			}

		}
		return bf.toString();
	}



	/**
	 * MySprite counterpart of roleUpDate, returning null for non-battle roles. When
	 * needGetTextColor is 0 and textColor is given, lines go into textColor and the returned
	 * string stays empty; otherwise they go into the returned string. It also handles indices 7
	 * and 8, then sets statusData[3] and [5].
	 */
	public static String roleUpDate3(MySprite role, byte lvVary, ColorfulText textColor, int needGetTextColor)
	{
		if (!role.battleRole)
		{ return null; }
		StringBuffer bf = new StringBuffer();
		if (lvVary > 0)
		{
			if (needGetTextColor == 0 && textColor != null)
			{  textColor.addText("升到<1>" + role.statusData[0] + "级</>", null, 0x373737);  }
			else
			{  bf.append("<1>" + role.name + "</>升到<1>" + role.statusData[0] + "级</>|");  }

			if (role.lvUpAddData != null)
			{
				for (byte i = 0; i < role.lvUpAddData.length; i++)
				{
					if (role.lvUpAddData[i] > 0)
					{
						int addValue = lvVary * role.lvUpAddData[i];
						if (i == 0)  //气血上限
						{
							role.getShowTotalHPMax();
							role.statusData[13] += addValue;
							role.getShowTotalHPMax();
						}
						else if (i == 1)  //法力上限
						{
							role.getShowTotalMPMax();
							role.statusData[14] += addValue;
							role.getShowTotalMPMax();
						}
						else if (i == 2)  //攻击
						{
							role.getShowTotalAtk();
							role.statusData[11] += addValue;
							role.getShowTotalAtk();
						}
						else if (i == 3)  //防御
						{
							role.getShowTotalDef();
							role.statusData[12] += addValue;
							role.getShowTotalDef();
						}
						else if (i == 4)  //速度
						{
							role.getShowTotalSpeed();
							role.statusData[15] += addValue;
							role.getShowTotalSpeed();
						}
						else if (i == 5)  //闪避
						{
							role.getShowTotalDodge();
							role.statusData[16] += addValue;
							role.getShowTotalDodge();
						}
						else if (i == 6)  //暴击
						{
							role.getShowTotalCrit();
							role.statusData[32] += addValue;
							role.getShowTotalCrit();
						}
						else if (i == 7)
						{
							int oldRole7 = role.statusData[29];
							// Index 7 adds SmsPan.dbLatent[1] per level on top of the table gain.
							// For example, a gain of 2 and dbLatent[1] of 1 over 3 levels adds 9,
							// and the text shows that sum.
							addValue += (int)SmsPan.dbLatent[1] * (int)lvVary;
							role.statusData[29] += addValue;
							int newRole7 = role.statusData[29];
						}
						else if (i == 8)
						{
							int oldRole8 = role.statusData[30];
							role.statusData[30] += addValue;
							int newRole8 = role.statusData[30];
						}

						if (needGetTextColor == 0 && textColor != null)
						{    textColor.addText(MySprite.PR_NAME[i] + "<1>+" + (addValue) + "</>", null, 0x373737);  }
						else
						{    bf.append(MySprite.PR_NAME[i] + "<1>+" + (addValue) + "</>，");  }

					}
				}

				if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，')
				{
					bf.deleteCharAt(bf.toString().length() - 1);
					bf.append("|");
				}
			}
			// This runs for any positive gain, and statusData[3] and [5] are set from the
			// recomputed HP and MP totals.
			role.statusData[3] = role.getShowTotalHPMax();
			role.statusData[5] = role.getShowTotalMPMax();
		}
		return bf.toString();
	}



	/**
	 * Applies the same stat changes as roleUpDate3 but without the level line, markup or
	 * ColorfulText output. The last comma is removed and no separator is added.
	 */
	public static String roleUpDate2(MySprite role, byte lvVary)
	{
		if (!role.battleRole)
		{ return null; }
		StringBuffer bf = new StringBuffer();
		if (lvVary > 0)
		{
			if (role.lvUpAddData != null)
			{
				for (byte i = 0; i < role.lvUpAddData.length; i++)
				{
					if (role.lvUpAddData[i] > 0)
					{
						int addValue = lvVary * role.lvUpAddData[i];
						if (i == 0)  //气血上限
						{ role.statusData[13] += addValue; }
						else if (i == 1)  //法力上限
						{ role.statusData[14] += addValue; }
						else if (i == 2)  //攻击
						{ role.statusData[11] += addValue; }
						else if (i == 3)  //防御
						{ role.statusData[12] += addValue; }
						else if (i == 4)  //速度
						{ role.statusData[15] += addValue; }
						else if (i == 5)  //闪避
						{ role.statusData[16] += addValue; }
						else if (i == 6)  //暴击
						{ role.statusData[32] += addValue; }
						else if (i == 7)
						{
							addValue += (int)SmsPan.dbLatent[1] * (int)lvVary;
							role.statusData[29] += addValue;
						}
						else if (i == 8)
						{ role.statusData[30] += addValue; }

						bf.append(MySprite.PR_NAME[i] + "+" + addValue + "，");
					}
				}


				if (bf.length() > 0 && bf.toString().charAt(bf.toString().length() - 1) == '，')
				{
					bf.deleteCharAt(bf.toString().length() - 1);
				}
			}
			role.statusData[3] = role.getShowTotalHPMax();
			role.statusData[5] = role.getShowTotalMPMax();
		}
		return bf.toString();
	}


	/**
	 * Adds one ColorfulText row: the label, the current value as digit images, and, when the value
	 * changes, an arrow and the next value. The row is skipped when textColor or numImg is null.
	 */
	public static void addValueChange(ColorfulText textColor, String str, int curValue, int nextValue,
	                                  Image numImg, int clipW, int clipH, boolean isContainPercent)
	{
		if (textColor == null)
		{ return; }
		if (numImg == null)
		{ return; }
		// The arrow is loaded lazily and cached in arrow05 until clearData runs.
		if (arrow05 == null)
		{ arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0); }

		textColor.addElementOfStr(str, 0x373737);
		textColor.addElementOfSpace(4);

		// The digits are given a width of 6 per digit, and frame 12 of the number strip follows
		// them when isContainPercent is set.
		addNumsImgToColorfulText(textColor, numImg, clipW, clipH, curValue, MyTools.getNumberLength(curValue) * 6);
		if (isContainPercent)
		{
			textColor.addElementOfSpace(2);
			textColor.addElementOfImageBlock(numImg, clipW, clipH, 12);
		}

		textColor.addElementOfSpace(8);

		// The arrow and next value appear only when nextValue is non-zero and differs from
		// curValue. Otherwise the row shows the current value alone.
		if (nextValue != 0)
		{
			if (curValue != nextValue)
			{
				if (arrow05 != null)
				{ textColor.addElementOfImageBlock(arrow05, arrow05.getWidth() / 2, arrow05.getHeight(), 1);  }
				textColor.addElementOfSpace(8);

				addNumsImgToColorfulText(textColor, numImg, clipW, clipH, nextValue, MyTools.getNumberLength(nextValue) * 6);
				if (isContainPercent)
				{
					textColor.addElementOfSpace(2);
					textColor.addElementOfImageBlock(numImg, clipW, clipH, 12);
				}
			}

		}

		textColor.addOneRow((byte) 0);

	}

	/**
	 * With Config.cutImg above 0, the glyphs are cut into separate images first. Otherwise the
	 * whole strip is added with the frame list for ColorfulText to clip.
	 */
	public static void addWordsImgToColorfulText(ColorfulText textColor, Image fontLib, int clipW, int clipH,
	                                             short[] letterArr, int otherWidth)
	{
		if (textColor == null)
		{ return; }
		if (fontLib == null || letterArr == null)
		{ return; }

		if (Config.cutImg > 0)
		{
			Image[] imgArr = MyTools.getImageOfClip(fontLib, clipW, clipH, letterArr);
			textColor.addElementOfImageArr(imgArr, otherWidth);
		}
		else
		{  textColor.addElementOfImageBlock_Arr(fontLib, clipW, clipH, letterArr, otherWidth);  }
	}

	/**
	 * Same choice as addWordsImgToColorfulText, with the frame list or images built from the
	 * digits of num by MyTools.
	 */
	public static void addNumsImgToColorfulText(ColorfulText textColor, Image fontLib, int clipW, int clipH,
	                                            int num, int otherWidth)
	{
		if (textColor == null)
		{ return; }
		if (fontLib == null)
		{ return; }
		if (Config.cutImg > 0)
		{
			Image[] imgArr = MyTools.getNumImgArr(num, fontLib, clipW, clipH);
			textColor.addElementOfImageArr(imgArr, otherWidth);
		}
		else
		{
			short[] letterArr = MyTools.getNumberClipArr(num);
			textColor.addElementOfImageBlock_Arr(fontLib, clipW, clipH, letterArr, otherWidth);
		}
	}

	/**
	 * Resets the loaded table, the finished list and the cached images, so the next lookup reloads
	 * the table. Held tasks in GameData.tasks are not touched.
	 */
	public static void clearData()
	{
		finishedTaskNums = null;

		numbers = null;
		notes = null;
		names = null;
		types = null;
		awards = null;

		acceptConditions = null;
		completeConditions = null;

		taskImg = null;
		arrow05 = null;

	}

	static Image arrow05;

	/**
	 * Appends the note, the status, the unmet condition text and the rewards to textColor. Rewards
	 * are listed from the table, not granted.
	 */
	public void getInfo(ColorfulText textColor)
	{
		if (textColor == null)
		{ return; }

		textColor.addText("<0xffe25c-0xee7217>说明：</>", "|", 0x373737);
		textColor.addText(getNote(), "|", 0x373737);

		// This fills strBf_noComplete. It is shown only when the task is incomplete and then
		// dropped.
		boolean isTrue = isComplete(true);

		String showStr;
		if (isTrue)
		{
			showStr = "状态：已完成";
		}
		else
		{
			showStr = "状态：未完成";

		}
		textColor.addText("<0xffe25c-0xee7217>" + showStr + "</>", null, 0x373737);

		if (!isTrue && strBf_noComplete != null && !strBf_noComplete.toString().equals(""))
		{
			textColor.addText("<0xffe25c-0xee7217>完成条件：</>", null, 0x373737);

			textColor.addText(strBf_noComplete.toString(), "|", 0x373737);

			strBf_noComplete = null;
		}

		if (isHaveAward())
		{
			byte index = 0;
			short frame = 0;
			textColor.addText("<0xffe25c-0xee7217>奖励：</>", null, 0x373737);

			short[][] arr2 = getAwards_awardArr2(number, 4);
			if (arr2 != null)
			{
				for (byte j = 0; j < arr2.length; j++)
				{
					short eqIndex = Equip.getEqNumberIndex(arr2[j][0]);
					if (eqIndex >= 0)
					{
						textColor.addElementOfOutColorStr(Equip.eqNameArr[eqIndex],
								Equip.wordsColor[2], 0);
						textColor.addElementOfStr(" x " + (int)arr2[j][1], 0);
						textColor.addOneRow((byte) 0);
					}
				}
			}

			arr2 = getAwards_awardArr2(number, 3);
			if (arr2 != null)
			{
				for (byte j = 0; j < arr2.length; j++)
				{
					short itemIndex = Item.getItemNumberIndex(arr2[j][0]);
					if (itemIndex >= 0)
					{
						// The icon row gives the sheet index and a frame number stored one higher
						// than the clip index used here. When itemIcon is null, the index and
						// frame from the previous row are reused.
						if (Item.itemIcon != null)
						{  index = Item.itemIcon[itemIndex][0];  }
						Image img = Equip.getIconImg(index);
						byte imgW = Equip.getIconClipWH(index)[0];
						byte imgH = Equip.getIconClipWH(index)[1];
						if (Item.itemIcon != null)
						{  frame = (short) (Item.itemIcon[itemIndex][1]-1);  }

						if (img != null)
						{  textColor.addElementOfImageBlock(img, imgW, imgH, frame);  }
						textColor.addElementOfStr(Item.itemLib[itemIndex] + " x " + arr2[j][1], 0x373737);
						textColor.addOneRow((byte) 0);
					}
				}
			}

			short[] arr = getAwards_awardArr(number, 1);
			if (arr != null && arr[0] > 0)
			{
				textColor.addText("经验：" + (int)arr[0], null, 0x373737);
			}

			int value = getAwards_addValue(number, 2);
			if (value > 0)
			{
				textColor.addText("银两：" + value, null, 0x373737);
			}

			arr2 = getAwards_awardArr2(number, 5);
			if (arr2 != null)
			{
				for (byte j = 0; j < arr2.length; j++)
				{
					short roleId = arr2[j][0];
					short roleIndex = GameData.getRoleNumberIndex(roleId);
					if (roleIndex >= 0)
					{
						byte skillID = (byte) arr2[j][1];
						textColor.addText(GameData.roleNames[roleIndex] + "学到技能：" + Skill.getName(skillID), null, 0x373737);
					}
				}
			}

			//声望
			value = getAwards_addValue(number, 7);
			if (value > 0)
			{
				textColor.addText("声望：" + value, null, 0x373737);
			}

			arr = getAwards_awardArr(number, 8);
			if (arr != null && arr.length >= 2)
			{
				if (arr[1] > 0)
				{
					textColor.addText(MySprite.PR_NAME[arr[0]] + "：" + arr[1], null, 0x373737);
				}
			}

			value = getAwards_addValue(number, 13);
			if (value > 0)
			{
				textColor.addText("战斗胜利获得经验+" + value + "%", null, 0x373737);
			}
			value = getAwards_addValue(number, 14);
			if (value > 0)
			{
				textColor.addText("战斗胜利回复生命法力+" + value, null, 0x373737);
			}
			value = getAwards_addValue(number, 15);
			if (value > 0)
			{
				textColor.addText("战斗胜利获得银两+" + value + "%", null, 0x373737);
			}


		}


	}

	/**
	 * Puts every table entry of type 3 or above into GameData.tasks through addTask, which skips
	 * ones already held. The types array must be loaded in step with numbers.
	 */
	public static void initSuccessTask()
	{
		readInitData();
		for (short i = 0; numbers != null && i < numbers.length; i++)
		{
			if (types[i][0] >= TASK_zunHao)
			{ addTask(numbers[i]); }
		}

	}

	/**
	 * Sums bonuses from finished tasks of types 3 to 5. For awardType above 6 it adds that code's
	 * value. For 6 or below it reads the code 8 entry {attribute index, value} and adds the value
	 * when the index equals awardType. For example, two finished tasks with code 13 values 5 and
	 * 10 give 15.
	 */
	public static int addValueOfSuccess(int awardType)
	{
		int value = 0;

		if (finishedTaskNums != null)
		{
			byte[] arr_type =
			{ TASK_zunHao, TASK_shiJi, TASK_zhenBao };

			short[] arr = null;
			for (int i = 0; finishedTaskNums != null && i < finishedTaskNums.length; i++)
			{
				short index = getTaskNumberIndex(finishedTaskNums[i]);

				if (index < 0 || types == null || types[index] == null)
				{
					continue;
				}
				byte type = (byte) types[index][0];

				if (Tools.intArrContain(arr_type, type))
				{
					if (awardType > 6)
					{
						value += getAwards_addValue(finishedTaskNums[i], awardType);
					}
					else
					{
						arr = getAwards_awardArr(finishedTaskNums[i], 8);
						if (arr != null && arr[0] == awardType && arr.length >= 2)
						{
							if (arr[1] > 0)
							{
								value += arr[1];
							}
						}
					}
				}
			}

		}

		return value;
	}


	/**
	 * Counts table entries whose type is 1 or 2; returns 0 when the table has no rows.
	 */
	private static int getTaskCount()
	{
		readInitData();
		int counter = 0;

		if (numbers != null)
		{
			for (int i = 0; i < numbers.length; i++)
			{
				short index = getTaskNumberIndex(numbers[i]);
				if (index < 0)
				{
					continue;
				}
				if (types[index][0] == 1 || types[index][0] == 2)
				{
					counter++;
				}
			}
		}
		else
		{
			return counter;
		}
		return counter;

	}



	/**
	 * Counts finished numbers whose type is 1 or 2. Numbers missing from the table are skipped.
	 */
	private static int getCompleteTaskCount()
	{
		readInitData();
		int counter = 0;
		if (finishedTaskNums != null)
		{
			for (int i = 0; i < finishedTaskNums.length; i++)
			{
				short index = getTaskNumberIndex(finishedTaskNums[i]);
				if (index < 0)
				{
					continue;
				}
				if (types[index][0] == 1 || types[index][0] == 2)
				{
					counter++;
				}
			}
		}
		else
		{
			return counter;
		}
		return counter;
	}

	/**
	 * Returns an empty string for a number that is not in the table.
	 */
	public String getName()
	{
		short index = getTaskNumberIndex(number);
		String str = "";
		return index >= 0 ? names[index] : str;
	}

	public String getNote()
	{
		short index = getTaskNumberIndex(number);
		String str = "";
		return index >= 0 ? notes[index] : str;
	}

	//获得场景任务
	public static void getSceneTask(ColorfulText tiSho)
	{
		// Adds one row per kill counter: the enemy's head image, its name, the kills so far, frame
		// 11 of num8, and the required count. Tasks without kill progress list their code 1
		// conditions with 0 kills instead. Tasks in every state are included.
		if (MyTools.num8 == null)
		{  MyTools.loadNumberImg(8);  }
		if (Enemy.enSmallHeadArr == null)
		{
			Enemy.enNameArr = null;
			Enemy.readEnemyData();
		}

		for (int i = 0; GameData.tasks != null && i < GameData.tasks.length; i++)
		{
			if (GameData.tasks[i].curKilledEnemy != null)
			{
				for (int j = 0; j < GameData.tasks[i].curKilledEnemy.length; j++)
				{
					int enemyIndex = Enemy.getEnNumberIndex(GameData.tasks[i].curKilledEnemy[j][0]);
					// The head image path is "/face/" plus the enemy's small-head name, fetched
					// through Pool.
					Image enemySmallHead = Pool.getImageFromPool("/face/" + Enemy.enSmallHeadArr[enemyIndex] + ".png", 0);
					tiSho.addElementOfImage(enemySmallHead);

					tiSho.addElementOfOutColorStr(Enemy.enNameArr[enemyIndex], 0, 0xffffff);
					tiSho.addElementOfSpace(10);

					Image img11 = MyTools.num8;
					byte imgW = MyTools.num8W;
					byte imgH = MyTools.num8H;
					int num = GameData.tasks[i].curKilledEnemy[j][1];
					// The digit block's width is num8W times the number of digits.
					int num2 = Tools.getNumberLength(GameData.tasks[i].curKilledEnemy[j][1]);
					addNumsImgToColorfulText(tiSho, img11, imgW, imgH, num, MyTools.num8W * num2);

					tiSho.addElementOfImageBlock(MyTools.num8, MyTools.num8W, MyTools.num8H, 11);

					// the required kill count comes from the task's complete conditions
					int needCount = 0;
					int[][] killedEnemy = getCompleteConditions_Arr2(GameData.tasks[i].number, 1);
					for (byte k = 0; killedEnemy != null && k < killedEnemy.length; k++)
					{
						if (killedEnemy[k][0] == GameData.tasks[i].curKilledEnemy[j][0])
						{
							needCount = killedEnemy[k][1];
							break;
						}
					}

					Image img115 = MyTools.num8;
					byte imgW5 = MyTools.num8W;
					byte imgH5 = MyTools.num8H;
					int num5 = needCount;
					int num25 = Tools.getNumberLength(needCount);
					addNumsImgToColorfulText(tiSho, img115, imgW5, imgH5, num5, MyTools.num8W * num25);
					tiSho.addOneRow((byte) 0);
				}
			}
			else
			{
				// With no progress yet, each required kill is shown as 0 out of the target, with
				// the width of one digit for the 0.
				int[][] arr2 = getCompleteConditions_Arr2(GameData.tasks[i].number, 1);
				if (arr2 != null)
				{
					for (byte j = 0; j < arr2.length; j++)
					{
						int enemyIndex = Enemy.getEnNumberIndex(arr2[j][0]);
						Image enemySmallHead = Pool.getImageFromPool("/face/" + Enemy.enSmallHeadArr[enemyIndex] + ".png", 0);
						tiSho.addElementOfImage(enemySmallHead);

						tiSho.addElementOfOutColorStr(Enemy.enNameArr[enemyIndex], 0, 0xffffff);
						tiSho.addElementOfSpace(10);

						Image img11 = MyTools.num8;
						byte imgW = MyTools.num8W;
						byte imgH = MyTools.num8H;
						int num = 0;
						int num2 = 1;
						addNumsImgToColorfulText(tiSho, img11, imgW, imgH, num, MyTools.num8W * num2);
						tiSho.addElementOfImageBlock(MyTools.num8, MyTools.num8W, MyTools.num8H, 11);

						Image img115 = MyTools.num8;
						byte imgW5 = MyTools.num8W;
						byte imgH5 = MyTools.num8H;
						int num5 = arr2[j][1];
						int num25 = Tools.getNumberLength(arr2[j][1]);
						addNumsImgToColorfulText(tiSho, img115, imgW5, imgH5, num5, MyTools.num8W * num25);
						tiSho.addOneRow((byte) 0);
					}
				}
			}
		}
	}

}
