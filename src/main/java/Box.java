import javax.microedition.lcdui.Graphics;

/**
 * A treasure box on the map. Every scene's boxes are in /data/box.txt, a table of rows
 * <pre>
 * start:
 * id scene x y phases preEvents smsType money items equips
 * end
 * </pre>
 * (columns split by one space): phases a comma list (0 = every phase); preEvents a comma list of
 * event numbers, n = shown once event n is finished, -n = hidden once it is (0 = none); smsType 0
 * opens freely, 1 needs the bought key; items "id,count|id,count" and equips
 * "id,count[,rank]|..." (0 = none). The box is drawn with /sys/box.av (pictures /sys/pics): act 0
 * closed, act 1 opened; its type-1 boxes block.
 */
public class Box extends MyLayer {
	/** number of boxes of all scenes */
	static short allSceneBoxAmount;
	static short[] boxId;
	static short[] boxSceneNo;
	static int[][] boxPhases;
	static int[][] boxPreEvent;

	/** 0 closed, 1 opened */
	byte state;
	byte smsType;
	int money;
	short[][] items;
	short[][] equips;

	private static String[][] readRows() {
		return Tools.getStrLineArrEx2(Tools.readUTFFile("/data/box.txt"), "start:", "end", null);
	}

	/** Reads the ids, scenes, phases and pre-events of every box. */
	public static void readBoxData() {
		clearData();
		String[][] rows = readRows();
		allSceneBoxAmount = (short) (rows == null ? 0 : rows.length);
		if (rows == null) {
			return;
		}
		boxId = new short[rows.length];
		boxSceneNo = new short[rows.length];
		boxPhases = new int[rows.length][];
		boxPreEvent = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			boxId[i] = Tools.str2short(rows[i][0]);
			boxSceneNo[i] = Tools.str2short(rows[i][1]);
			boxPhases[i] = Tools.splitStrToIntArr(rows[i][4], ",");
			boxPreEvent[i] = Tools.splitStrToIntArr(rows[i][5], ",");
		}
	}

	/** Frees the tables readBoxData filled (allSceneBoxAmount stays). */
	public static void clearData() {
		boxId = null;
		boxSceneNo = null;
		boxPhases = null;
		boxPreEvent = null;
	}

	/** The box of that id, opened and empty when GameData.openedBox holds it. */
	public Box(short id) {
		this.id = id;
		this.layerType = 12;
		String[][] rows = readRows();
		for (int i = 0; rows != null && i < rows.length; i++) {
			if (Tools.str2short(rows[i][0]) == id && rows[i].length >= 10) {
				setPosition(Tools.str2int(rows[i][2]), Tools.str2int(rows[i][3]));
				smsType = Tools.str2byte(rows[i][6]);
				money = Tools.str2int(rows[i][7]);
				items = "0".equals(rows[i][8]) ? null : Tools.splitStrToShortArr2(rows[i][8], "|", ",");
				equips = "0".equals(rows[i][9]) ? null : Tools.splitStrToShortArr2(rows[i][9], "|", ",");
				break;
			}
		}
		if (Tools.intArrContain(GameData.openedBox, id)) {
			state = 1;
			money = 0;
			items = null;
			equips = null;
		}
		ani = new Animate();
		if (!ani.readFile("/sys/box.av", "/sys/pics", 0)) {
			ani = null;
		}
	}

	@Override
	public void paint(Graphics g) {
		if (ani != null) {
			ani.setAct(state);
		}
		super.paint(g);
	}
}
