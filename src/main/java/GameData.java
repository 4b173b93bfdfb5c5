/*
 * Keeps the whole running game as static fields, reads the data tables it needs from text files,
 * builds team sprites, and writes state to and reads it from record stores. The scene and
 * scene-change tables are parsed on first use and then cached; the role table is cached until
 * clearAllData drops it. A new game goes through readNewGameData, which resets everything with
 * clearAllData and then builds the team from newgame.txt and team.txt. roleDatas mirrors each
 * battle role's data; updateRoleData keeps it in step with the sprites, save writes it, and
 * continueGame reads it back before rebuilding the team. Each save slot's store holds a summary
 * with an optional thumbnail as record 1 and the game data as record 2.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * 游戏的全部状态与 GameData 自己读的表。数据文件（Tools 的文本格式）：
 * /data/scene.txt: music=名称列表（/music/<名称>.mid）；块 scene: 内 start:…end，每行 tab 分隔：
 *   编号 名称 地图文件 建筑名(0=无) 背景色(0xRRGGBB) 战斗背景号(0=无) 音乐号(从1起) 天气列表(逗号) 可飞行(0/1) 遇敌数；
 *   块 battleMap: 内 start:…end，每行：编号 图片路径列表(逗号) 动画列表(路径,x,y|…，或 -1/0)；
 *   块 emotion: 内 start:…end，每行：/emotion/ 下的 av 文件 动作号（表情号从1起）。
 * /data/scenechange.txt: scenes=有入口的场景；块 connect: 内 start:…end，每行 tab 分隔：
 *   出发场景 换场区序号 目标场景 目标入口(从1起)；块 scene<N>: 内 area=x,y,w,h,…（按连接行的顺序）
 *   与 pos=x,y,方向,…（入口，方向 0下 1上 2左 3右）。
 * /data/newgame.txt: scene=场景,入口[,聚焦数据…] chapter= autoEvent= phase= team=角色id列表 money=
 *   itemBox= itemMaxBox= equipBox= equipMaxBox= frameStep=
 * /data/roles.txt: start:…end，每行 tab 分隔：id 名字 身体(/role/ 下的 .av 或图片) 头像(/face/ 下)。
 * /data/team.txt: 块 role<id>: … role<id>end：lv hp mp atk def speed dodge crit fp，
 *   lvUp=升级增加(生命,真气,攻击,防御,速度,闪避,暴击,修为,技能点,怒气)，battleAv=战斗动画，
 *   skill=编号,等级,…，equip=五个部位穿着的装备编号(0=无)，fire=火门编号列表。
 * 存档：每个档位一个 RecordStore（rmsStoreNames），记录1 为摘要（与缩略图），记录2 为数据。
 */
public final class GameData {
	static final String BATTLE_MUSIC = "battle";
	static final String BATTLE_WIN = "win";
	static final String BATTLE_LOSE = "lose";
	static String gameMusic;
	/**
	 * Filled from the music= property of scene.txt.
	 */
	static String[] allSceneMusic;
	/**
	 * Per-scene music number from column 6 of the scene rows, counted from 1.
	 */
	static byte[] musicNo;

	// 场景表
	static short sceneNum;
	/**
	 * Scene columns below are parallel arrays sharing one index; getSceneNumberIndex maps a scene
	 * number to that index, and a non-null sceneNumbers also marks the table as loaded.
	 */
	static short[] sceneNumbers;
	static String[] sceneName, sceneFilepath, sceneBuilding;
	static int[] sceneBgCor;
	static byte[] sceneEnemyCountArr, battleBgNo, allowFly;
	/**
	 * Per-scene weather list, from the comma-separated column 7.
	 */
	static byte[][] naturalEffect;
	/**
	 * Rows of the battleMap block kept as raw tab-split strings; no column is parsed here.
	 */
	static String[][] allBattleMap;
	/**
	 * Rows of the emotion block, also kept as raw strings.
	 */
	static String[][] emotions;

	// 场景连接
	private static short[] changeSceneNumbers;
	/**
	 * Each row is {start scene, change-area index, target scene, target entrance}, in file order.
	 */
	static short[][] allSceneConnect;
	/**
	 * Both are indexed like changeSceneNumbers: allSceneChangeArea[i] holds {x, y, w, h} groups
	 * and allScenefirstRolePosDir[i] holds {x, y, direction} groups for that scene.
	 */
	static short[][][] allSceneChangeArea, allScenefirstRolePosDir;
	static short[] roleScenePosition;

	// 新游戏与剧情状态
	static short[] defaultScene;
	static byte defaultChapter, defaultAutoEvent, autoEventNo, phase, debugEnemyCount, liveBackPos;
	/**
	 * Used as a divisor in updateTeamPosition, so it must stay at least 1; readNewGameData and
	 * clearAllData keep it there.
	 */
	static byte frameStep = 1;
	static short liveBackScene;
	static boolean EventFly, afterLoad;
	static int battleRunTime;
	/**
	 * Rows of {role id as text, new name}; readRoleData lays them over the names from roles.txt.
	 */
	static String[][] changeName;
	/**
	 * Pairs of {role id, act}; addSpriteAct keeps one pair per id.
	 */
	static short[][] spriteAct;
	/**
	 * Lists of ids, each written by save and read back by continueGame.
	 */
	static short[] killedBossRoleId, openedBox, finishedEvent;

	static int money, score, experienceValue;

	// 队伍与角色
	static MySprite[] teamRoles;
	/**
	 * firstRoleIndex is the lead's index in teamRoles; teamArrSpace is how many footprints apart
	 * the followers walk.
	 */
	static byte firstRoleIndex, teamArrSpace;
	/**
	 * Grows and shrinks together with teamRoles, holding the same ids in the same order.
	 */
	static short[] teamIds;
	/**
	 * One entry per battle role that has been recorded; entries stay after a role leaves the team.
	 * The array fields are the same array objects as the sprite's, not copies, so changes through
	 * either side show in both.
	 */
	static RoleData[] roleDatas;
	/**
	 * Non-null means roles.txt has been read; clearAllData sets it back to null so the next lookup
	 * reads the file again.
	 */
	private static short[] roleIds;
	static String[] roleNames, roleBodys, roleFaces;
	/** 跟随者之间的像素距离 */
	private static final byte FOLLOW_SPACE = 20;

	// 包裹
	static Item[] itemsInBag;
	/**
	 * Box sizes read from newgame.txt and kept in saves; the bag methods here do not check them.
	 */
	static short itemBoxSum, itemMaxBoxSum, equipBoxSum, equipMaxBoxSum;
	/**
	 * Five rows, one per equipment part; a row is null while that part has no item.
	 */
	static Equip[][] realEquipInBag;

	static Task[] tasks;

	// 存档
	static String[] rmsStoreNames = { "rpgsave0", "rpgsave1", "rpgsave2" };
	/**
	 * One summary line per slot, null for a slot with no readable save.
	 */
	static String[] rmsInfo;
	static String movsave = "rpgmov";
	static String smssave = "rpgsms";
	static boolean useThumbRgb = true;
	/**
	 * Thumbnails of all slots in one array; slot i starts at i * THUMB_W * THUMB_H.
	 */
	static int[] thumbRgb;
	/**
	 * 32 x 40 gives 1280 ints per thumbnail.
	 */
	private static final short THUMB_W = 32, THUMB_H = 40;

	// ------------------------------------------------------------ 表
	public static void readSceneData() {
		// Loaded only once; nothing shown here resets sceneNumbers.
		if (sceneNumbers != null) {
			return;
		}
		String file = Tools.readUTFFile("/data/scene.txt");
		allSceneMusic = Tools.getStrArrProperty(file, "music");
		// Takes the text between "scene:" and "sceneEnd", then each line between "start:" and
		// "end", split on tabs.
		String[][] rows = Tools.getStrLineArrEx2(Tools.getSubString(file, "scene:", "sceneEnd"), "start:", "end", null, "\t");
		// With no rows the arrays are empty but not null, so the file is still read only once.
		int n = rows == null ? 0 : rows.length;
		sceneNumbers = new short[n];
		sceneName = new String[n];
		sceneFilepath = new String[n];
		sceneBuilding = new String[n];
		sceneBgCor = new int[n];
		battleBgNo = new byte[n];
		musicNo = new byte[n];
		naturalEffect = new byte[n][];
		allowFly = new byte[n];
		sceneEnemyCountArr = new byte[n];
		for (int i = 0; i < n; i++) {
			sceneNumbers[i] = Tools.str2short(rows[i][0]);
			sceneName[i] = rows[i][1];
			sceneFilepath[i] = rows[i][2];
			// 建筑名 0 表示没有，Game 以空串判断
			sceneBuilding[i] = "0".equals(rows[i][3]) ? "" : rows[i][3];
			String cor = rows[i][4];
			// Example: "0x336699" drops the prefix and parses "336699" as hex; any other text goes
			// through Tools.str2int.
			sceneBgCor[i] = cor.startsWith("0x") ? Integer.parseInt(cor.substring(2), 16) : Tools.str2int(cor);
			battleBgNo[i] = Tools.str2byte(rows[i][5]);
			musicNo[i] = Tools.str2byte(rows[i][6]);
			naturalEffect[i] = Tools.splitStrToByteArr(rows[i][7], ",");
			allowFly[i] = Tools.str2byte(rows[i][8]);
			sceneEnemyCountArr[i] = Tools.str2byte(rows[i][9]);
		}
		// battleMap and emotion rows are kept as strings for their users to parse.
		allBattleMap = Tools.getStrLineArrEx2(Tools.getSubString(file, "battleMap:", "battleMapEnd"), "start:", "end", null, "\t");
		emotions = Tools.getStrLineArrEx2(Tools.getSubString(file, "emotion:", "emotionEnd"), "start:", "end", null, "\t");
	}

	/**
	 * Makes sure the table is loaded, then searches it in order; returns -1 for an unknown number.
	 */
	public static short getSceneNumberIndex(int number) {
		readSceneData();
		for (short i = 0; sceneNumbers != null && i < sceneNumbers.length; i++) {
			if (sceneNumbers[i] == number) {
				return i;
			}
		}
		return -1;
	}

	public static void getSceneChangeLib() {
		// Loaded once; a non-null changeSceneNumbers marks it done.
		if (changeSceneNumbers != null) {
			return;
		}
		String file = Tools.readUTFFile("/data/scenechange.txt");
		changeSceneNumbers = Tools.getShortArrProperty(file, "scenes");
		String[][] rows = Tools.getStrLineArrEx2(Tools.getSubString(file, "connect:", "connectEnd"), "start:", "end", null, "\t");
		// Built by appending one parsed four-number row at a time, so it stays null when the block
		// has no rows.
		allSceneConnect = null;
		for (int i = 0; rows != null && i < rows.length; i++) {
			short[] row = new short[4];
			for (int j = 0; j < 4; j++) {
				row[j] = Tools.str2short(rows[i][j]);
			}
			allSceneConnect = Tools.addToShortArr2(allSceneConnect, row);
		}
		// Index i here matches index i of changeSceneNumbers, which getChangeSceneNumberIndex
		// returns.
		int n = changeSceneNumbers == null ? 0 : changeSceneNumbers.length;
		allSceneChangeArea = new short[n][][];
		allScenefirstRolePosDir = new short[n][][];
		for (int i = 0; i < n; i++) {
			// Example: for scene 12 this reads the text between "scene12:" and "scene12End".
			String block = Tools.getSubString(file, "scene" + changeSceneNumbers[i] + ":", "scene" + changeSceneNumbers[i] + "End");
			// area values go in groups of four and pos values in groups of three; the areas are
			// listed in the same order as the connect rows.
			allSceneChangeArea[i] = group(Tools.getShortArrProperty(block, "area"), 4);
			allScenefirstRolePosDir[i] = group(Tools.getShortArrProperty(block, "pos"), 3);
		}
	}

	/** 把平铺的数组按 size 个一组切开 */
	private static short[][] group(short[] flat, int size) {
		// Null or shorter than one group gives null; a partial group at the end is dropped, so 10
		// values with size 4 give two groups.
		if (flat == null || flat.length < size) {
			return null;
		}
		short[][] arr = new short[flat.length / size][size];
		for (int i = 0; i < arr.length; i++) {
			System.arraycopy(flat, i * size, arr[i], 0, size);
		}
		return arr;
	}

	/**
	 * Same lookup as getSceneNumberIndex but over the scene-change table; -1 when the scene has no
	 * entry.
	 */
	public static int getChangeSceneNumberIndex(int number) {
		getSceneChangeLib();
		for (int i = 0; changeSceneNumbers != null && i < changeSceneNumbers.length; i++) {
			if (changeSceneNumbers[i] == number) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------ 新游戏
	public static void readNewGameData() {
		// Everything is reset first so that nothing from an earlier game survives into the new
		// one.
		clearAllData();
		String file = Tools.readUTFFile("/data/newgame.txt");
		defaultScene = Tools.getShortArrProperty(file, "scene");
		defaultAutoEvent = Tools.getByteProperty(file, "autoEvent");
		phase = Tools.getByteProperty(file, "phase");
		money = Tools.getIntProperty(file, "money");
		itemBoxSum = Tools.getShortProperty(file, "itemBox");
		itemMaxBoxSum = Tools.getShortProperty(file, "itemMaxBox");
		equipBoxSum = Tools.getShortProperty(file, "equipBox");
		equipMaxBoxSum = Tools.getShortProperty(file, "equipMaxBox");
		byte step = Tools.getByteProperty(file, "frameStep");
		// A missing or zero frameStep becomes 1.
		frameStep = step >= 1 ? step : 1;
		// Artifacts and tasks are set up after the reset, which emptied them.
		Artifacts.initNewArtifacts();
		Task.initSuccessTask();
		// team.txt is read once and handed to every getSpriteById call below.
		String teamFile = Tools.readUTFFile("/data/team.txt");
		short[] ids = Tools.getShortArrProperty(file, "team");
		for (int i = 0; ids != null && i < ids.length; i++) {
			MySprite role = getSpriteById(ids[i], teamFile);
			// Ids that roles.txt does not know are skipped.
			if (role == null) {
				continue;
			}
			// teamRoles is still null only for the first role that gets built, so that role
			// becomes the main role.
			if (teamRoles == null) {
				role.spriteType = MySprite.SPTYPE_MAINROLE;
			}
			addTeamRole(role, teamFile);
			if (role.battleRole) {
				// Index 3 and index 5 hold current HP and MP elsewhere in this class; a new game
				// starts them at the role's shown maximums.
				role.statusData[3] = role.getShowTotalHPMax();
				role.statusData[5] = role.getShowTotalMPMax();
			}
		}
		// Records the topped-up team into roleDatas.
		updateRoleData(teamRoles);
	}

	/** 回到空白状态（新游戏之前的状态），开场章节重新取自 newgame.txt */
	public static void clearAllData() {
		// The chapter is read from the file on every reset, including the one continueGame does
		// before loading.
		defaultChapter = Tools.getByteProperty(Tools.readUTFFile("/data/newgame.txt"), "chapter");
		defaultScene = null;
		defaultAutoEvent = autoEventNo = phase = debugEnemyCount = liveBackPos = 0;
		frameStep = 1;
		liveBackScene = 0;
		EventFly = afterLoad = false;
		battleRunTime = 0;
		changeName = null;
		spriteAct = null;
		killedBossRoleId = openedBox = finishedEvent = null;
		money = score = experienceValue = 0;
		roleScenePosition = null;
		// Drops any lead snapshot taken by changeSpriteData.
		savedLeadData = null;
		teamRoles = null;
		firstRoleIndex = 0;
		teamIds = null;
		roleDatas = null;
		roleIds = null;
		itemsInBag = null;
		itemBoxSum = itemMaxBoxSum = equipBoxSum = equipMaxBoxSum = 0;
		// Five null rows, not null, so continueGame and addEquipToBag can index a row right away.
		realEquipInBag = new Equip[5][];
		tasks = null;
		Task.clearData();
		Artifacts.artifacts = null;
	}

	// ------------------------------------------------------------ 事件、金钱、积分
	public static void addFinishedEvent(int id) {
		// Keeps finishedEvent free of duplicate ids.
		if (!isFinishedEvent(id)) {
			finishedEvent = Tools.addToShortArr(finishedEvent, id);
		}
	}

	public static void addNoFinishedEvent(int id) {
		// Marks the event as not done again.
		finishedEvent = Tools.removeNumberFromShortArr(finishedEvent, id);
	}

	public static boolean isFinishedEvent(int id) {
		return Tools.intArrContain(finishedEvent, id);
	}

	public static void addMoney(int add) {
		// A negative amount takes money away; no lower bound is applied here.
		money += add;
	}

	/** type 为积分来源（1升级 4技能 5神器 7任务 8敌人），count 为分数，number 为来源编号 */
	public static void addScore(int type, int count, int number) {
		score += count;
	}

	public static int getScoreTotal() {
		return score;
	}

	// ------------------------------------------------------------ 角色
	private static void readRoleData() {
		// Cached until clearAllData clears roleIds, so renames in changeName are applied again
		// after a new game or a load.
		if (roleIds != null) {
			return;
		}
		String[][] rows = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/roles.txt"), "start:", "end", null, "\t");
		int n = rows == null ? 0 : rows.length;
		roleIds = new short[n];
		roleNames = new String[n];
		roleBodys = new String[n];
		roleFaces = new String[n];
		for (int i = 0; i < n; i++) {
			roleIds[i] = Tools.str2short(rows[i][0]);
			roleNames[i] = rows[i][1];
			roleBodys[i] = rows[i][2];
			roleFaces[i] = rows[i][3];
		}
		// 改过的名字
		for (int i = 0; changeName != null && i < changeName.length; i++) {
			// roleIds is already set at this point, so the readRoleData call inside
			// getRoleNumberIndex returns at once; ids stored as text are parsed first.
			short index = getRoleNumberIndex(Tools.str2short(changeName[i][0]));
			if (index >= 0) {
				roleNames[index] = changeName[i][1];
			}
		}
	}

	/**
	 * Loads the role table if needed and searches it in order; -1 when the id is not listed.
	 */
	public static short getRoleNumberIndex(int id) {
		readRoleData();
		for (short i = 0; i < roleIds.length; i++) {
			if (roleIds[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Searches the recorded role data; null when the role has never been recorded.
	 */
	public static RoleData getRoleDataById(int id) {
		for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
			if (roleDatas[i].id == id) {
				return roleDatas[i];
			}
		}
		return null;
	}

	/** 按 roles.txt 建一个地图上的角色 */
	public static MySprite getSpriteById(int id, String teamFile) {
		short index = getRoleNumberIndex(id);
		// An id missing from roles.txt gives null, which callers must handle.
		if (index < 0 || roleBodys[index] == null) {
			return null;
		}
		String body = roleBodys[index];
		// A bare file name is looked up under /role/, so "hero.av" becomes "/role/hero.av"; a
		// value with a slash is used as given.
		if (body.indexOf("/") < 0) {
			body = "/role/" + body;
		}
		MySprite role;
		// The case-insensitive .av suffix selects an animated sprite; any other file is loaded as
		// a still picture from the pool.
		if (body.toLowerCase().endsWith(".av")) {
			Animate ani = new Animate();
			ani.readFile(body, "pics", 0);
			role = new MySprite(ani);
		} else {
			role = new MySprite(Pool.getImageFromPool(body, 0), body);
		}
		role.id = (short) id;
		role.layerType = 1;
		// Every sprite starts as an NPC; readNewGameData and continueGame switch the lead to the
		// main role.
		role.spriteType = MySprite.SPTYPE_NPC;
		role.canCrossBlock = false;
		role.visible = true;
		loadSpriteData(role, teamFile);
		return role;
	}

	/** 名字、头像，以及 team.txt 里有没有这个角色的战斗数据 */
	public static void loadSpriteData(MySprite role, String teamFile) {
		if (teamFile == null) {
			teamFile = Tools.readUTFFile("/data/team.txt");
		}
		short index = getRoleNumberIndex(role.id);
		if (index >= 0) {
			role.name = roleNames[index];
			role.face = roleFaces[index];
		}
		// Example: role 7 reads the text between "role7:" and "role7end".
		String roleStr = Tools.getSubString(teamFile, "role" + role.id + ":", "role" + role.id + "end");
		// Only roles with a block in team.txt count as battle roles.
		role.battleRole = roleStr != null;
		// A sprite that already has status data keeps it.
		if (role.battleRole && role.statusData == null) {
			getRoleBattleData(role, roleStr);
		}
	}

	/** 战斗数据：已有存档数据（曾经入队）时取回，否则取 team.txt 的初始值 */
	public static void getRoleBattleData(MySprite role, String roleStr) {
		if (roleStr == null) {
			return;
		}
		// The battle animation path is always taken from team.txt, even when the stats come from
		// roleDatas.
		role.battleAniPath = Tools.getStrProperty(roleStr, "battleAv");
		RoleData rd = getRoleDataById(role.id);
		// A role recorded before gets that record's arrays by reference, not the initial values.
		if (rd != null) {
			copyToSprite(rd, role);
			return;
		}
		int[] s = new int[MySprite.statusLen];
		// Level is at least 1, and index 2 holds the experience needed for the next level at that
		// level.
		s[0] = Math.max(1, Tools.getIntProperty(roleStr, "lv"));
		s[2] = Battle.getNextExp(s[0]);
		// Indexes 3 and 4 both start at hp, and 5 and 6 at mp.
		s[3] = s[4] = Tools.getIntProperty(roleStr, "hp");
		s[5] = s[6] = Tools.getIntProperty(roleStr, "mp");
		s[7] = Tools.getIntProperty(roleStr, "atk");
		s[8] = Tools.getIntProperty(roleStr, "def");
		s[9] = Tools.getIntProperty(roleStr, "speed");
		s[10] = Tools.getIntProperty(roleStr, "dodge");
		s[31] = Tools.getIntProperty(roleStr, "crit");
		s[35] = Tools.getIntProperty(roleStr, "fp");
		role.statusData = s;
		role.lvUpAddData = new int[MySprite.lvUpAddDataLen];
		int[] up = Tools.getIntArrProperty(roleStr, "lvUp");
		// Copies as many values as both arrays hold; missing values stay 0 and extra ones are
		// ignored.
		for (int i = 0; up != null && i < up.length && i < role.lvUpAddData.length; i++) {
			role.lvUpAddData[i] = up[i];
		}
		role.skill = null;
		int[] sk = Tools.getIntArrProperty(roleStr, "skill");
		// Pairs of number and level: "skill=3,1,8,2" gives skill 3 at level 1 and skill 8 at level
		// 2; an odd value at the end is ignored. Each addSkill call also passes the role to
		// updateRoleData.
		for (int i = 0; sk != null && i + 1 < sk.length; i += 2) {
			addSkill(role, sk[i], sk[i + 1]);
		}
		role.equip = new Equip[5];
		int[] eq = Tools.getIntArrProperty(roleStr, "equip");
		for (int i = 0; eq != null && i < eq.length && i < role.equip.length; i++) {
			if (eq[i] > 0) {
				// Index i is the equipment part; 0 means nothing worn there, and each item is made
				// at rank Equip.LOW.
				role.equip[i] = new Equip(eq[i], Equip.LOW);
			}
		}
		role.fire = null;
		int[] fire = Tools.getIntArrProperty(roleStr, "fire");
		for (int i = 0; fire != null && i < fire.length; i++) {
			if (fire[i] > 0) {
				Fire f = new Fire(fire[i]);
				f.init();
				// Each fire is initialised before it is added to the role's list.
				role.fire = Fire.addFire(role.fire, f);
			}
		}
	}

	/** false 记下领队此刻的数据（其后剧情里的改动是暂时的），true 恢复记下的数据 */
	public static void changeSpriteData(MySprite role, boolean recover) {
		// The snapshot clones the arrays, but the clones are shallow, so Skill and Equip objects
		// are shared and changes made to them are not undone.
		if (!recover) {
			savedLeadData = new RoleData();
			savedLeadData.id = role.id;
			savedLeadData.statusData = role.statusData == null ? null : role.statusData.clone();
			savedLeadData.lvUpAddData = role.lvUpAddData == null ? null : role.lvUpAddData.clone();
			savedLeadData.skill = role.skill == null ? null : role.skill.clone();
			savedLeadData.equip = role.equip == null ? null : role.equip.clone();
		} else if (savedLeadData != null && savedLeadData.id == role.id) {
			copyToSprite(savedLeadData, role);
			savedLeadData = null;
			updateRoleData(new MySprite[] { role });
		}
	}

	/**
	 * Lead snapshot taken by changeSpriteData(role, false), or null when there is none.
	 */
	private static RoleData savedLeadData;

	/**
	 * Hands over array references, so the sprite and the record share the same arrays afterwards.
	 */
	private static void copyToSprite(RoleData rd, MySprite role) {
		role.statusData = rd.statusData;
		role.lvUpAddData = rd.lvUpAddData;
		role.skill = rd.skill;
		role.equip = rd.equip;
	}

	/** 把角色的当前数据记到 roleDatas */
	public static void updateRoleData(MySprite[] roles) {
		for (int i = 0; roles != null && i < roles.length; i++) {
			MySprite sp = roles[i];
			// Roles without battle data are never recorded.
			if (sp == null || !sp.battleRole) {
				continue;
			}
			RoleData rd = getRoleDataById(sp.id);
			// A new record is appended to the end of roleDatas.
			if (rd == null) {
				rd = new RoleData();
				rd.id = sp.id;
				RoleData[] tmp = new RoleData[roleDatas == null ? 1 : roleDatas.length + 1];
				if (roleDatas != null) {
					System.arraycopy(roleDatas, 0, tmp, 0, roleDatas.length);
				}
				tmp[tmp.length - 1] = rd;
				roleDatas = tmp;
			}
			// Position and direction are kept so continueGame can put the sprite back where it
			// stood.
			rd.xPosition = sp.xPosition;
			rd.yPosition = sp.yPosition;
			rd.currentDirect = sp.currentDirect;
			rd.statusData = sp.statusData;
			rd.lvUpAddData = sp.lvUpAddData;
			rd.skill = sp.skill;
			rd.equip = sp.equip;
		}
	}

	/** 把 roleDatas 的数据写回队伍里的角色 */
	public static void updateTeamMemberData(RoleData[] datas) {
		// Records are matched to team members by id; records for roles outside the team are
		// skipped.
		for (int i = 0; datas != null && i < datas.length; i++) {
			for (int j = 0; datas[i] != null && teamRoles != null && j < teamRoles.length; j++) {
				if (teamRoles[j].id == datas[i].id) {
					copyToSprite(datas[i], teamRoles[j]);
				}
			}
		}
	}

	// ------------------------------------------------------------ 队伍
	public static MySprite[] getBattleTeam() {
		// Keeps team order; null when no member is a battle role.
		MySprite[] team = null;
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].battleRole) {
				team = addToSpriteArr(team, teamRoles[i]);
			}
		}
		return team;
	}

	private static MySprite[] addToSpriteArr(MySprite[] arr, MySprite sp) {
		// Grows the array by one on each call.
		MySprite[] tmp = new MySprite[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = sp;
		return tmp;
	}

	public static boolean roleInTeam(MyLayer layer) {
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			// Compares by identity, not by id.
			if (teamRoles[i] == layer) {
				return true;
			}
		}
		return false;
	}

	public static MySprite roleInTeam(int id) {
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].id == id) {
				return teamRoles[i];
			}
		}
		return null;
	}

	public static void addTeamRole(MySprite role, String teamFile) {
		// A role already in the team, matched by id, is not added twice.
		if (role == null || roleInTeam(role.id) != null) {
			return;
		}
		role.canMove = false;
		teamRoles = addToSpriteArr(teamRoles, role);
		teamIds = Tools.addToShortArr(teamIds, role.id);
		// A follower starts on the lead's spot and waits; updateTeamPosition releases it once the
		// lead has walked far enough away.
		if (teamRoles.length > 1) {
			MySprite lead = teamRoles[firstRoleIndex];
			if (lead.followCoord != null) {
				lead.updateFollowCoord();
			}
			role.setPosition(lead.xPosition, lead.yPosition);
			role.changeDirect(lead.currentDirect);
			role.isWaitMove = true;
		}
		// The new member's data is recorded in roleDatas at once.
		updateRoleData(new MySprite[] { role });
	}

	public static void removeTeamRole(int id) {
		MySprite[] team = null;
		for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].id != id) {
				team = addToSpriteArr(team, teamRoles[i]);
			} else {
				// The leaving role's data is recorded first, so it stays in roleDatas after the
				// role leaves.
				updateRoleData(new MySprite[] { teamRoles[i] });
			}
		}
		teamRoles = team;
		teamIds = Tools.removeNumberFromShortArr(teamIds, id);
		// teamRoles is null after the last member leaves, and then no follow path is updated.
		MySprite lead = teamRoles == null ? null : teamRoles[firstRoleIndex];
		if (lead != null && lead.followCoord != null) {
			lead.updateFollowCoord();
		}
	}

	/** 跟随者之间隔几个脚印 */
	public static void updateTeamArrSpace(int speed) {
		// Example: speed 4 gives 20 / 4 = 5 footprints; speed 0 counts as 1 and gives 20, and any
		// speed above 20 still gives 1.
		teamArrSpace = (byte) Math.max(1, FOLLOW_SPACE / Math.max(1, speed));
	}

	/** 跟随者站到领队脚印上；isWaitMove 的跟随者等领队走开后再跟 */
	public static void updateTeamPosition() {
		if (teamRoles == null) {
			return;
		}
		MySprite lead = teamRoles[firstRoleIndex];
		if (lead.followCoord == null) {
			return;
		}
		// k counts followers in team order, skipping the lead; follower k stands on footprint k *
		// teamArrSpace, so with a spacing of 5 the first uses footprint 5 and the second uses
		// footprint 10.
		int k = 0;
		for (int i = 0; i < teamRoles.length; i++) {
			if (i == firstRoleIndex) {
				continue;
			}
			k++;
			MySprite sp = teamRoles[i];
			int index = k * teamArrSpace;
			// If the footprint list is too short yet, this follower stays where it is.
			if (index >= lead.followCoord.length) {
				continue;
			}
			if (sp.isWaitMove) {
				int dist = Math.abs(lead.xPosition - sp.xPosition) + Math.abs(lead.yPosition - sp.yPosition);
				// A waiting follower starts only when its distance to the lead, |dx| + |dy|,
				// reaches k * 20; for the second follower that is 40 pixels.
				if (dist < k * FOLLOW_SPACE) {
					continue;
				}
				sp.isWaitMove = false;
			}
			short[] pos = lead.followCoord[index];
			// Checked before setPosition, so it tells whether this tick really moved the sprite.
			boolean moved = sp.xPosition != pos[0] || sp.yPosition != pos[1];
			sp.setPosition(pos[0], pos[1]);
			if (sp.currentDirect != pos[2]) {
				sp.changeDirect(pos[2]);
			}
			// Only animated sprites that moved step their walk frame, and only on ticks that are a
			// multiple of frameStep.
			if (moved && sp.type == 1 && SceneCanvas.self.threadStep % frameStep == 0) {
				sp.nextFrame(true);
			}
		}
	}

	/** 记下 NPC 换过的动作（{角色id, 动作}） */
	public static void addSpriteAct(int id, int act) {
		// An id already present gets its act replaced instead of a second pair.
		for (int i = 0; spriteAct != null && i < spriteAct.length; i++) {
			if (spriteAct[i][0] == id) {
				spriteAct[i][1] = (short) act;
				return;
			}
		}
		spriteAct = Tools.addToShortArr2(spriteAct, new short[] { (short) id, (short) act });
	}

	// ------------------------------------------------------------ 技能
	public static void addSkill(MySprite role, int number, int level) {
		short index = haveSkill(role.skill, number);
		// A known skill is only raised, never lowered: level 3 stays 3 when level 2 is added.
		if (index >= 0) {
			if (role.skill[index].level < level) {
				role.skill[index].level = (byte) level;
			}
		} else {
			// Skill data is loaded before a new Skill is built.
			Skill.readSkillData();
			Skill sk = new Skill(number);
			sk.level = (byte) level;
			Skill[] tmp = new Skill[role.skill == null ? 1 : role.skill.length + 1];
			if (role.skill != null) {
				System.arraycopy(role.skill, 0, tmp, 0, role.skill.length);
			}
			tmp[tmp.length - 1] = sk;
			role.skill = tmp;
		}
		updateRoleData(new MySprite[] { role });
	}

	public static void removeSkill(MySprite role, int number) {
		short index = haveSkill(role.skill, number);
		if (index < 0) {
			return;
		}
		Skill[] tmp = null;
		// Removing the last skill leaves null, not an empty array.
		if (role.skill.length > 1) {
			tmp = new Skill[role.skill.length - 1];
			System.arraycopy(role.skill, 0, tmp, 0, index);
			System.arraycopy(role.skill, index + 1, tmp, index, tmp.length - index);
		}
		role.skill = tmp;
		updateRoleData(new MySprite[] { role });
	}

	/**
	 * Skips null entries and returns the index of the first match, or -1.
	 */
	public static short haveSkill(Skill[] skills, int number) {
		for (short i = 0; skills != null && i < skills.length; i++) {
			if (skills[i] != null && skills[i].number == number) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------ 包裹
	public static void addEquipToBag(int number, int rank) {
		addEquipToBag(new Equip(number, rank));
	}

	/** 放进其部位那一行；容量由调用者先查 */
	public static void addEquipToBag(Equip equip) {
		// An equipment number missing from the equipment table is dropped without notice.
		short index = Equip.getEqNumberIndex(equip.number);
		if (index < 0) {
			return;
		}
		if (realEquipInBag == null) {
			realEquipInBag = new Equip[5][];
		}
		// Parts are numbered from 1 in eqPosArr, so part 3 goes into row 2.
		int pos = Equip.eqPosArr[index] - 1;
		realEquipInBag[pos] = addToEquipArr(realEquipInBag[pos], equip);
	}

	public static Equip[] addToEquipArr(Equip[] arr, Equip add) {
		Equip[] tmp = new Equip[arr == null ? 1 : arr.length + 1];
		if (arr != null) {
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = add;
		return tmp;
	}

	/** 去掉这一件（同一个对象）；空了返回 null */
	public static Equip[] removeOneFromEquipArr(Equip[] arr, Equip remove) {
		// Matches by identity and removes only the first hit; when nothing matches, the same array
		// is returned.
		for (int i = 0; arr != null && i < arr.length; i++) {
			if (arr[i] == remove) {
				if (arr.length == 1) {
					return null;
				}
				Equip[] tmp = new Equip[arr.length - 1];
				System.arraycopy(arr, 0, tmp, 0, i);
				System.arraycopy(arr, i + 1, tmp, i, tmp.length - i);
				return tmp;
			}
		}
		return arr;
	}

	public static int getEquipSum() {
		// Counts every item in all five rows, without checking the box sizes.
		int sum = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			sum += realEquipInBag[i] == null ? 0 : realEquipInBag[i].length;
		}
		return sum;
	}

	/** 包裹里这种装备的件数 */
	public static int getEquipCount(int number) {
		int count = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null && j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j].number == number) {
					count++;
				}
			}
		}
		return count;
	}

	/** type 0 只算包裹，其它也算队伍身上穿的 */
	public static boolean haveEquip(int number, int count, byte type) {
		int have = getEquipCount(number);
		// Any type other than 0 also counts pieces worn by team members.
		for (int i = 0; type != 0 && teamRoles != null && i < teamRoles.length; i++) {
			for (int j = 0; teamRoles[i].equip != null && j < teamRoles[i].equip.length; j++) {
				if (teamRoles[i].equip[j] != null && teamRoles[i].equip[j].number == number) {
					have++;
				}
			}
		}
		return have >= count;
	}

	/** 地图上用道具：null 可以用，否则是不能用的理由 */
	public static String isAllowUseItem(MySprite[] targets, int number) {
		// The item must be in the bag before anything else is checked.
		if (Item.getItemCount(number) <= 0) {
			return "没有该道具";
		}
		int[] use = Item.getUseType(number);
		if (use == null) {
			// An item with no use data gets an empty reason, which is not null and so still blocks
			// its use.
			return "";
		}
		// The item is allowed as soon as one target gains from it: types 1 and 10 need a living
		// target below full HP, 2 and 11 one below full MP, 3 and 12 one below full on either, and
		// 4 a fallen target.
		for (int i = 0; targets != null && i < targets.length; i++) {
			MySprite sp = targets[i];
			// Index 3 is current HP; 0 or less counts as fallen.
			boolean alive = sp.statusData[3] > 0;
			boolean hpFull = sp.statusData[3] >= sp.getShowTotalHPMax();
			boolean mpFull = sp.statusData[5] >= sp.getShowTotalMPMax();
			int t = use[0];
			if ((t == 1 || t == 10) && alive && !hpFull || (t == 2 || t == 11) && alive && !mpFull
					|| (t == 3 || t == 12) && alive && (!hpFull || !mpFull) || t == 4 && !alive) {
				return null;
			}
		}
		// With no target able to gain, the reason depends on the type: reviving items report that
		// no target has fallen, restoring items that no target needs it, and all others that the
		// item cannot be used here.
		if (use[0] == 4) {
			return "目标没有倒下";
		}
		if (use[0] == 1 || use[0] == 2 || use[0] == 3 || use[0] >= 10 && use[0] <= 12) {
			return "目标无需使用";
		}
		return "该道具不能在这里使用";
	}

	/** 与战斗中的道具效果相同，用掉一个 */
	public static void useItem(MySprite[] targets, int number) {
		int[] use = Item.getUseType(number);
		for (int i = 0; use != null && targets != null && i < targets.length; i++) {
			MySprite sp = targets[i];
			int hpMax = sp.getShowTotalHPMax();
			int mpMax = sp.getShowTotalMPMax();
			// Percent bonus that the role's artifacts add to the amount restored.
			int add = Artifacts.getArToDrinkMedicineAdd(sp.id);
			int hp = 0, mp = 0;
			// Types 1 to 3 restore fixed amounts: type 1 gives use[1] HP, type 2 gives use[1] MP,
			// type 3 gives use[1] HP and use[2] MP.
			if (use[0] == 1 || use[0] == 2 || use[0] == 3) {
				hp = use[0] == 2 ? 0 : use[1];
				mp = use[0] == 1 ? 0 : use[0] == 2 ? use[1] : use[2];
			} else if (use[0] == 10) {
				// Percent of the maximum plus a flat amount: with a max of 400 and use = {10, 25,
				// 30}, this is 100 + 30 = 130 HP.
				hp = hpMax * use[1] / 100 + use[2];
			} else if (use[0] == 11) {
				mp = mpMax * use[1] / 100 + use[2];
			} else if (use[0] == 12) {
				hp = hpMax * use[1] / 100;
				mp = mpMax * use[1] / 100;
			}
			// Revival works only on fallen targets: max 400, use[1] = 50 and a bonus of 20 give
			// 200 + 40 = 240 HP, capped at the maximum.
			if (use[0] == 4) {
				if (sp.statusData[3] <= 0) {
					int v = hpMax * use[1] / 100;
					sp.statusData[3] = Math.min(hpMax, v + v * add / 100);
				}
			} else if (sp.statusData[3] > 0) {
				sp.statusData[3] = Battle.changeValue(sp.statusData[3], hpMax, hp + hp * add / 100);
				sp.statusData[5] = Battle.changeValue(sp.statusData[5], mpMax, mp + mp * add / 100);
			}
		}
		// Exactly one item is used up however many targets there are.
		Item.removeItem(number, 1);
		updateRoleData(targets);
	}

	// ------------------------------------------------------------ 存档
	public static void save(int slot) {
		// Any failure is printed and leaves the slot unwritten at whatever point it stopped; the
		// slot list is refreshed in every case.
		try {
			// Team data is synced into roleDatas before it is written.
			updateRoleData(teamRoles);
			MySprite lead = teamRoles[firstRoleIndex];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// The write order here must match continueGame's read order field by field.
			dos.writeShort(sceneNum);
			dos.writeByte(phase);
			dos.writeInt(money);
			dos.writeInt(score);
			dos.writeInt(experienceValue);
			dos.writeShort(liveBackScene);
			dos.writeByte(liveBackPos);
			dos.writeShort(itemBoxSum);
			dos.writeShort(itemMaxBoxSum);
			dos.writeShort(equipBoxSum);
			dos.writeShort(equipMaxBoxSum);
			dos.writeByte(frameStep);
			writeShorts(dos, finishedEvent);
			writeShorts(dos, openedBox);
			writeShorts(dos, killedBossRoleId);
			// A count, then each pair with its own length prefix.
			dos.writeShort(spriteAct == null ? 0 : spriteAct.length);
			for (int i = 0; spriteAct != null && i < spriteAct.length; i++) {
				writeShorts(dos, spriteAct[i]);
			}
			dos.writeShort(changeName == null ? 0 : changeName.length);
			for (int i = 0; changeName != null && i < changeName.length; i++) {
				dos.writeUTF(changeName[i][0]);
				dos.writeUTF(changeName[i][1]);
			}
			// 角色数据
			dos.writeShort(roleDatas == null ? 0 : roleDatas.length);
			for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
				RoleData rd = roleDatas[i];
				dos.writeShort(rd.id);
				dos.writeShort(rd.xPosition);
				dos.writeShort(rd.yPosition);
				dos.writeByte(rd.currentDirect);
				writeInts(dos, rd.statusData);
				writeInts(dos, rd.lvUpAddData);
				dos.writeShort(rd.skill == null ? 0 : rd.skill.length);
				for (int j = 0; rd.skill != null && j < rd.skill.length; j++) {
					rd.skill[j].save(dos);
				}
				// A null equipment array is written as -1 so that loading can tell it apart from
				// an empty one; skill lists write 0 for both cases.
				dos.writeShort(rd.equip == null ? -1 : rd.equip.length);
				for (int j = 0; rd.equip != null && j < rd.equip.length; j++) {
					// One presence flag per part, followed by the item only when it is there.
					dos.writeBoolean(rd.equip[j] != null);
					if (rd.equip[j] != null) {
						rd.equip[j].save(dos);
					}
				}
			}
			// 队伍（领队在前）
			dos.writeByte(firstRoleIndex);
			// Only id, fire state and artifact count are written per member; the stats come back
			// from roleDatas.
			dos.writeShort(teamRoles.length);
			for (int i = 0; i < teamRoles.length; i++) {
				MySprite sp = teamRoles[i];
				dos.writeShort(sp.id);
				dos.writeBoolean(sp.openFire);
				dos.writeByte(sp.artifacts_num);
				dos.writeShort(sp.fire == null ? 0 : sp.fire.length);
				for (int j = 0; sp.fire != null && j < sp.fire.length; j++) {
					sp.fire[j].save(dos);
				}
			}
			// 包裹
			dos.writeShort(itemsInBag == null ? 0 : itemsInBag.length);
			for (int i = 0; itemsInBag != null && i < itemsInBag.length; i++) {
				itemsInBag[i].save(dos);
			}
			// All five rows are always written, empty ones with a count of 0.
			for (int i = 0; i < 5; i++) {
				Equip[] row = realEquipInBag == null ? null : realEquipInBag[i];
				dos.writeShort(row == null ? 0 : row.length);
				for (int j = 0; row != null && j < row.length; j++) {
					row[j].save(dos);
				}
			}
			// Task and artifact data follow in this order, and loading must read them in the same
			// order.
			Task.save(dos);
			Artifacts.save(dos);

			// 摘要与缩略图
			ByteArrayOutputStream ibos = new ByteArrayOutputStream();
			DataOutputStream ids = new DataOutputStream(ibos);
			// Summary text: scene name, lead name, and the lead's level when it has stats.
			short sceneIndex = getSceneNumberIndex(sceneNum);
			ids.writeUTF((sceneIndex >= 0 ? sceneName[sceneIndex] : "") + " " + lead.name
					+ (lead.statusData != null ? " " + lead.statusData[0] + "级" : ""));
			int[] thumb = null;
			// A failure while taking the thumbnail is printed and the save goes on without one.
			if (useThumbRgb) {
				try {
					thumb = SceneCanvas.self.game.getFirstRoleArea(THUMB_W, THUMB_H, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A flag, then THUMB_W * THUMB_H pixels when a thumbnail is present.
			ids.writeBoolean(thumb != null);
			for (int i = 0; thumb != null && i < thumb.length; i++) {
				ids.writeInt(thumb[i]);
			}
			try {
				// The old store is removed so that the new store's records get ids 1 and 2 in the
				// order they are added.
				RecordStore.deleteRecordStore(rmsStoreNames[slot]);
			} catch (Exception e) {
				// 档位原来是空的
			}
			RecordStore rs = RecordStore.openRecordStore(rmsStoreNames[slot], true);
			byte[] info = ibos.toByteArray();
			byte[] data = bos.toByteArray();
			// The summary is added first so it becomes record 1 and the data record 2.
			rs.addRecord(info, 0, info.length);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateRmsInfo();
	}

	/**
	 * Reads record 2 of the slot; if that fails it returns before the reset, so the running game
	 * is left untouched.
	 */
	public static void continueGame(int slot) {
		byte[] data = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(rmsStoreNames[slot], false);
			data = rs.getRecord(2);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The reset comes only after the record was read, and the fields below are then read in
		// save's order.
		clearAllData();
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			sceneNum = dis.readShort();
			phase = dis.readByte();
			money = dis.readInt();
			score = dis.readInt();
			experienceValue = dis.readInt();
			liveBackScene = dis.readShort();
			liveBackPos = dis.readByte();
			itemBoxSum = dis.readShort();
			itemMaxBoxSum = dis.readShort();
			equipBoxSum = dis.readShort();
			equipMaxBoxSum = dis.readShort();
			frameStep = dis.readByte();
			finishedEvent = readShorts(dis);
			openedBox = readShorts(dis);
			killedBossRoleId = readShorts(dis);
			int n = dis.readShort();
			for (int i = 0; i < n; i++) {
				spriteAct = Tools.addToShortArr2(spriteAct, readShorts(dis));
			}
			n = dis.readShort();
			for (int i = 0; i < n; i++) {
				changeName = MyTools.addToStringArr2(changeName, new String[] { dis.readUTF(), dis.readUTF() });
			}
			n = dis.readShort();
			// A count of 0 leaves roleDatas null.
			roleDatas = n > 0 ? new RoleData[n] : null;
			for (int i = 0; i < n; i++) {
				RoleData rd = new RoleData();
				rd.id = dis.readShort();
				rd.xPosition = dis.readShort();
				rd.yPosition = dis.readShort();
				rd.currentDirect = dis.readByte();
				rd.statusData = readInts(dis);
				rd.lvUpAddData = readInts(dis);
				int m = dis.readShort();
				rd.skill = m > 0 ? new Skill[m] : null;
				for (int j = 0; j < m; j++) {
					rd.skill[j] = new Skill();
					rd.skill[j].load(dis);
				}
				m = dis.readShort();
				// -1 is read back as null and 0 as an empty array, matching save.
				rd.equip = m >= 0 ? new Equip[m] : null;
				for (int j = 0; j < m; j++) {
					if (dis.readBoolean()) {
						rd.equip[j] = readEquip(dis);
					}
				}
				roleDatas[i] = rd;
			}
			firstRoleIndex = dis.readByte();
			String teamFile = Tools.readUTFFile("/data/team.txt");
			n = dis.readShort();
			for (int i = 0; i < n; i++) {
				short id = dis.readShort();
				// roleDatas is already loaded, so the new sprite picks up its saved arrays; a role
				// id that roles.txt no longer lists gives null here, and the resulting exception
				// ends the load early.
				MySprite sp = getSpriteById(id, teamFile);
				// The member at the saved lead index becomes the main role again.
				sp.spriteType = i == firstRoleIndex ? MySprite.SPTYPE_MAINROLE : MySprite.SPTYPE_NPC;
				sp.openFire = dis.readBoolean();
				sp.artifacts_num = dis.readByte();
				int m = dis.readShort();
				// Fires built from team.txt are thrown away and replaced by the saved ones.
				sp.fire = null;
				for (int j = 0; j < m; j++) {
					Fire f = new Fire(dis.readShort());
					f.init();
					f.load(dis);
					sp.fire = Fire.addFire(sp.fire, f);
				}
				RoleData rd = getRoleDataById(id);
				if (rd != null) {
					copyToSprite(rd, sp);
					// The position and direction come from the role's record.
					sp.setPosition(rd.xPosition, rd.yPosition);
					sp.changeDirect(rd.currentDirect);
				}
				sp.canMove = false;
				teamRoles = addToSpriteArr(teamRoles, sp);
				teamIds = Tools.addToShortArr(teamIds, id);
			}
			n = dis.readShort();
			for (int i = 0; i < n; i++) {
				Item item = new Item(dis.readShort());
				item.load(dis);
				itemsInBag = Item.addToItemArr(itemsInBag, item);
			}
			for (int i = 0; i < 5; i++) {
				int m = dis.readShort();
				for (int j = 0; j < m; j++) {
					// Rows are filled into the five null rows that clearAllData left behind.
					realEquipInBag[i] = addToEquipArr(realEquipInBag[i], readEquip(dis));
				}
			}
			Task.load(dis);
			Artifacts.load(dis);
			// Set only after everything was read; a failure part way leaves a partly loaded state
			// with afterLoad still false.
			afterLoad = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Equip readEquip(DataInputStream dis) throws java.io.IOException {
		// The number comes first, then the item's own saved fields.
		Equip eq = new Equip(dis.readShort());
		eq.load(dis);
		return eq;
	}

	private static void writeShorts(DataOutputStream dos, short[] arr) throws java.io.IOException {
		// A short length prefix, with null written as 0.
		dos.writeShort(arr == null ? 0 : arr.length);
		for (int i = 0; arr != null && i < arr.length; i++) {
			dos.writeShort(arr[i]);
		}
	}

	private static short[] readShorts(DataInputStream dis) throws java.io.IOException {
		int n = dis.readShort();
		// A length of 0 is read back as null, so an empty array saved here loads as null.
		short[] arr = n > 0 ? new short[n] : null;
		for (int i = 0; i < n; i++) {
			arr[i] = dis.readShort();
		}
		return arr;
	}

	private static void writeInts(DataOutputStream dos, int[] arr) throws java.io.IOException {
		// Same layout as writeShorts, but with int values.
		dos.writeShort(arr == null ? 0 : arr.length);
		for (int i = 0; arr != null && i < arr.length; i++) {
			dos.writeInt(arr[i]);
		}
	}

	private static int[] readInts(DataInputStream dis) throws java.io.IOException {
		int n = dis.readShort();
		// As in readShorts, a length of 0 becomes null.
		int[] arr = n > 0 ? new int[n] : null;
		for (int i = 0; i < n; i++) {
			arr[i] = dis.readInt();
		}
		return arr;
	}

	/** 每个档位一行摘要，空档为 null；useThumbRgb 时顺便取出各档的缩略图 */
	public static void updateRmsInfo() {
		// Rebuilt on each call; a slot whose store cannot be opened or read stays null, and its
		// part of thumbRgb stays 0.
		rmsInfo = new String[rmsStoreNames.length];
		// With three slots this is 3 * 1280 = 3840 ints.
		thumbRgb = useThumbRgb ? new int[rmsStoreNames.length * THUMB_W * THUMB_H] : null;
		for (int i = 0; i < rmsStoreNames.length; i++) {
			try {
				RecordStore rs = RecordStore.openRecordStore(rmsStoreNames[i], false);
				byte[] info = rs.getRecord(1);
				rs.closeRecordStore();
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(info));
				rmsInfo[i] = dis.readUTF();
				// Pixels are read only when the save holds a thumbnail and thumbnails are on.
				if (dis.readBoolean() && thumbRgb != null) {
					for (int j = 0; j < THUMB_W * THUMB_H; j++) {
						thumbRgb[i * THUMB_W * THUMB_H + j] = dis.readInt();
					}
				}
			} catch (Exception e) {
				// 空档
			}
		}
	}

	/** 档位列表，index 为选中的档位 */
	public static void drawRmsRecord(Graphics g, byte index, int x, int y, int w) {
		// The slot list is loaded on first draw.
		if (rmsInfo == null) {
			updateRmsInfo();
		}
		// A row is as tall as two text lines or the thumbnail plus 4 pixels, whichever is more;
		// rows are 4 pixels apart.
		int rowH = Math.max(Tools.FONT_ROW_SPACE * 2, THUMB_H + 4);
		g.setFont(Tools.myFont);
		for (int i = 0; i < rmsStoreNames.length; i++) {
			int rowY = y + i * (rowH + 4);
			g.setColor(i == index ? 0x8a5a2a : 0x3a2a1a);
			g.fillRect(x, rowY, w, rowH);
			g.setColor(i == index ? 0xffe657 : 0x808080);
			g.drawRect(x, rowY, w - 1, rowH - 1);
			g.setColor(0xffffff);
			g.drawString("存档" + (i + 1), x + 4, rowY + 2, Graphics.TOP | Graphics.LEFT);
			g.drawString(rmsInfo[i] == null ? "空" : rmsInfo[i], x + 4, rowY + 2 + Tools.FONT_ROW_SPACE,
					Graphics.TOP | Graphics.LEFT);
			// A thumbnail is drawn only for a slot that has a save, at the row's right edge.
			if (useThumbRgb && thumbRgb != null && rmsInfo[i] != null) {
				g.drawRGB(thumbRgb, i * THUMB_W * THUMB_H, THUMB_W, x + w - THUMB_W - 2, rowY + 2, THUMB_W, THUMB_H, false);
			}
		}
	}

	/**
	 * Single-record stores: returns record 1, or null when the store is missing, empty or cannot
	 * be read.
	 */
	public static byte[] readDataFromRms(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Replaces record 1 when the store already has records, otherwise adds it; errors are only
	 * printed.
	 */
	public static void writeDataToRms(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// Runs when the class loads, so the bag rows and the opening chapter are set up before any
		// other call.
		clearAllData();
	}
}
