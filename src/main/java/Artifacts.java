/*
 * Models artifacts, items a role can equip. A static table read from /data/artifacts.txt fills the
 * parallel ar* arrays. The static array artifacts holds the game's instances, and each instance
 * has a level, experience and stat bonuses. createArtifacts copies a table row, found by number,
 * into an instance, and getFunctions turns each function entry into bonus fields. clearData then
 * drops the table, so it is read again on demand. Static queries sum bonuses over equipped
 * (isInSelf) artifacts, some filtered by the role's type list. save and load keep only the
 * progress fields and rebuild the rest from the table.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Artifacts {
    /**
     * Codes 12–19 are matched against the first value of a function entry in getFunctions; codes
     * 0–6 and 9 are plain stats shown through MySprite.PR_NAME.
     */
    private final static byte Ty_addCimeliaEquip = 16;
    private final static byte Ty_addMoneyExp = 15;
    private final static byte Ty_decreaseSkillMp = 18;
    private final static byte Ty_lookEnemyLvHp = 19;
    private final static byte Ty_relive = 14;
    private final static byte Ty_revertHP = 12;
    private final static byte Ty_revertMP = 13;
    private final static byte Ty_toDrinkMedicineAdd = 17;

    /**
     * Parallel arrays indexed by table row; null after clearData until readInitData runs again.
     */
    private static short[] arNumArr;
    private static String[] arNameArr;
    private static String[] arImgPathArr;
    private static short[][][] arFunctionArr;
    private static short[][] arTypeArr;
    private static String[] arNoteArr;
    short id;
    short number;
    String name;
    String note;
    String imgPath;
    short[] type;// 装备适合用的角色
    private short[][] curFunctions;// 每项：类型、基础值、每级增加值
    byte level;
    short curExp;
    boolean isHave;

    boolean isInSelf;// 是否已佩戴

    short addHp;// +气血
    short addMp;// +真元
    short addAtk;// +攻击力
    short addDef;// +防御力
    short addSpeed;// +速度
    short addDodge;// +闪避
    short addCrit;// +暴击
    short addFp;

    short addCimeliaEquip;
    short addMoneyExp;
    boolean lookEnemyLvHp;
    short relive;
    short revertHP;
    short revertMP;
    short toDrinkMedicineAdd;
    short decreaseSkillMp;

    static byte artifactsCountOfRole = 1;// 每个角色最多可以佩带的法宝
    static byte maxLevel = 10;

    static Artifacts[] artifacts;

    /**
     * Used by load, which sets number afterwards. It reads the table first so that the later
     * createArtifacts call can find the row.
     */
    public Artifacts() {
        readInitData();
        this.level = 0;
        this.id = Equip.getMaxId();
    }

    /**
     * If the table is not loaded, arFunctionArr is null. Then only getFunctions(null) runs, and
     * name, functions and bonuses stay unset; initNewArtifacts reads the table before using this.
     */
    public Artifacts(int num) {
        this.level = 0;
        this.number = (short) num;
        this.id = Equip.getMaxId();
        createArtifacts();
    }

    private void createArtifacts() {
        if (arFunctionArr != null) {
            short index = getArNumberIndex(number);
            if (index >= 0) {
                this.name = arNameArr[index];
                this.note = arNoteArr[index];
                this.imgPath = arImgPathArr[index];
                this.curFunctions = arFunctionArr[index];
                this.type = arTypeArr[index];
            }
        }
        getFunctions(null);
    }

    /**
     * Gains at most one level per call, and the spent experience is taken off. Example: level 2
     * needs 30, so curExp 45 gives level 3 with 15 left. Nothing happens at maxLevel.
     */
    public boolean update() {
        boolean isup = false;
        if (level < maxLevel) {
            short lle = getLevelUpExp();
            if (curExp >= lle) {
                isup = true;
                this.level++;
                this.curExp -= lle;
                getFunctions(null);
            }
        }
        return isup;
    }

    public short getLevelUpExp() {
        // Level 0 needs 10 and level 9 needs 100.
        return (short) ((level + 1) * 10);
    }

    private static void readInitData() {
        try {
            // Parses only while arNameArr is null; clearData resets it, so the file is read again
            // after each clear.
            if (arNameArr == null) {
                String str = Tools.readUTFFile("/data/artifacts.txt");
                // Rows lie between "artifacts:" and "end", with tab-separated columns: number,
                // name, image path, note, functions, and role types.
                String[][] strs = Tools.getStrLineArrEx2(str, "artifacts:",
                        "end", null, "\t");
                if (strs == null) {
                    return;
                }
                // Empties all arrays so that the appended rows start from null.
                clearData();
                arFunctionArr = new short[strs.length][][];
                arTypeArr = new short[strs.length][];
                // The byte counter needs fewer than 128 rows.
                for (byte j = 0; j < strs.length; j++) {
                    arNumArr = Tools.addToShortArr(arNumArr, Tools
                            .str2short(strs[j][0]));
                    arNameArr = Tools.addToStrArr(arNameArr, strs[j][1]);
                    arImgPathArr = Tools.addToStrArr(arImgPathArr, strs[j][2]);
                    arNoteArr = Tools.addToStrArr(arNoteArr, strs[j][3]);
                    // A functions column of "-1" or "0" means no functions and leaves that row
                    // null. Otherwise "|" separates entries and "," separates the values within an
                    // entry.
                    if (!strs[j][4].equals("-1") && !strs[j][4].equals("0")) {
                        arFunctionArr[j] = Tools.splitStrToShortArr2(strs[j][4],
                                "|", ",");
                    }
                    arTypeArr[j] = Tools.splitStrToShortArr(strs[j][5], ",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The level and experience lines appear only for artifacts with functions. getFunctions(text)
     * also recomputes the bonus fields while it appends their lines.
     */
    public void getInfo(ColorfulText text) {
        text.addText(name, null, 0);
        if (curFunctions != null) {
            if (level >= maxLevel) {
                text.addText("已达顶级：" + level + "级", null, 0);
            } else {
                text.addText("等级：" + level, null, 0);
                text.addText("当前灵力点：" + curExp, null, 0);
                text.addText("升级需灵力点：" + getLevelUpExp(), null, 0);
            }

            getFunctions(text);
        }
        text.addText(note, null, 0);
    }

    /**
     * Format: a byte count, then for each non-null entry a short number, a UTF name, a byte level,
     * a short curExp, isHave and isInSelf.
     */
    public static void save(DataOutputStream dos) {
        try {
            byte len = 0;
            if (artifacts != null) {
                len = (byte) artifacts.length;
            }
            dos.writeByte(len);

            if (len > 0) {
                for (byte j = 0; j < len; j++) {
                    if (artifacts[j] != null) {
                        dos.writeShort(artifacts[j].number);
                        dos.writeUTF(artifacts[j].name);
                        dos.writeByte(artifacts[j].level);
                        dos.writeShort(artifacts[j].curExp);
                        dos.writeBoolean(artifacts[j].isHave);
                        dos.writeBoolean(artifacts[j].isInSelf);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the format save writes. Each instance comes from the no-arg constructor, which loads
     * the table. createArtifacts then restores note, functions and types by number, replaces the
     * saved name when the number is found, and recomputes the bonuses from the saved level. The
     * table is cleared once at the end.
     */
    public static void load(DataInputStream dis) {
        try {
            byte len = dis.readByte();
            if (len > 0) {
                // A count of 0 or less leaves the existing artifacts untouched.
                artifacts = new Artifacts[len];
                for (byte j = 0; j < len; j++) {
                    artifacts[j] = new Artifacts();
                    artifacts[j].number = dis.readShort();
                    artifacts[j].name = dis.readUTF();
                    artifacts[j].level = dis.readByte();
                    artifacts[j].curExp = dis.readShort();
                    artifacts[j].isHave = dis.readBoolean();
                    artifacts[j].isInSelf = dis.readBoolean();
                    artifacts[j].createArtifacts();
                }
                clearData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取该角色可以装备和已经装备的法宝
    public static byte[] getRoleArtifactsAll(int roleID) {
        byte[] all = null;
        byte len = 0;
        if (artifacts != null) {
            len = (byte) artifacts.length;
        }
        for (byte k = 0; k < len; k++) {
            if (artifacts[k] != null
                    && artifacts[k].isHave
                    && Tools.intArrContain(artifacts[k].type, roleID)) {
                // Collects artifact numbers, not array indices; the result stays null when nothing
                // matches.
                all = Tools.addToByteArr(all, artifacts[k].number);
            }
        }
        return all;
    }

    // 读取该角色可以装备还没有装备的的法宝
    public static byte[] getRoleArtifacts(short roleID) {
        byte[] all = null;
        byte len = 0;
        if (artifacts != null) {
            len = (byte) artifacts.length;
        }
        for (byte k = 0; k < len; k++) {
            if (artifacts[k] != null
                    && artifacts[k].isHave
                    && !artifacts[k].isInSelf
                    && Tools.intArrContain(artifacts[k].type, roleID)) {
                all = Tools.addToByteArr(all, artifacts[k].number);
            }
        }
        return all;
    }

    // 和要替换的法宝一起显示
    public static byte[] getRoleArsInSelf(short roleID, byte number) {
        byte[] all = null;
        byte len = 0;
        if (artifacts != null) {
            len = (byte) artifacts.length;
        }
        // The given number always comes first; the loop skips it so it is not listed twice.
        all = Tools.addToByteArr(all, number);

        for (byte k = 0; k < len; k++) {
            if (artifacts[k] != null
                    && artifacts[k].isHave
                    && Tools.intArrContain(artifacts[k].type, roleID)
                    && artifacts[k].number != number && !artifacts[k].isInSelf) {
                all = Tools.addToByteArr(all, artifacts[k].number);
            }
        }
        return all;
    }

    /**
     * Sums relive over the equipped artifacts whose type list contains roleID.
     */
    public static short getArRelive(int roleID) {
        short per = 0;
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf
                        && Tools.intArrContain(artifacts[i].type, roleID)) {
                    per += artifacts[i].relive;
                }
            }
        }
        return per;
    }

    /**
     * Matches by the role's artifacts_num rather than by isInSelf or type list; getArRevertMP does
     * the same.
     */
    public static short getArRevertHP(MySprite role) {
        short per = 0;
        byte len = 0;
        if (artifacts != null) {
            len = (byte) artifacts.length;
        }
        for (byte i = 0; i < len; i++) {
            if (artifacts[i].number == role.artifacts_num) {
                per += artifacts[i].revertHP;
            }
        }
        return per;
    }

    public static short getArRevertMP(MySprite role) {
        short per = 0;
        byte len = 0;
        if (artifacts != null) {
            len = (byte) artifacts.length;
        }
        for (byte i = 0; i < len; i++) {
            if (artifacts[i].number == role.artifacts_num) {
                per += artifacts[i].revertMP;
            }
        }
        return per;
    }

    public static short getArDecreaseSkillMp(int roleID) {
        short per = 0;
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf
                        && Tools.intArrContain(artifacts[i].type, roleID)) {
                    per += artifacts[i].decreaseSkillMp;
                }
            }
        }
        return per;
    }

    /**
     * Sums over every equipped artifact, whatever its role; getArAddCimelia works the same way.
     */
    public static short getArAddMoneyExp() {
        short per = 0;
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf) {
                    per += artifacts[i].addMoneyExp;
                }
            }
        }
        return per;
    }

    public static short getArAddCimelia() {
        short per = 0;
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf) {
                    per += artifacts[i].addCimeliaEquip;
                }
            }
        }
        return per;
    }

    public static short getArToDrinkMedicineAdd(int roleID) {
        short per = 0;
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf
                        && Tools.intArrContain(artifacts[i].type, roleID)) {
                    per += artifacts[i].toDrinkMedicineAdd;
                }
            }
        }
        return per;
    }

    /**
     * Returns on the first equipped artifact with the flag set.
     */
    public static boolean isArLookEnemyLvHp() {
        if (artifacts != null) {
            short len = (byte) artifacts.length;
            for (byte i = 0; i < len; i++) {
                if (artifacts[i] != null && artifacts[i].isInSelf
                        && artifacts[i].lookEnemyLvHp) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the table on demand and searches it in order. It returns -1 for a number of 0 or less,
     * for an unknown number, or when there is no table. Example: arNumArr {3, 7, 9} and number 7
     * gives 1.
     */
    public static short getArNumberIndex(int number) {
        if (arNumArr == null) {
            readInitData();
        }
        short index = -1;
        for (byte i = 0; number > 0 && arNumArr != null
                && i < arNumArr.length; i++) {
            if (arNumArr[i] == number) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Instances keep their own references to their name, functions and type rows, so clearing does
     * not affect them.
     */
    public static void clearData() {
        arNumArr = null;
        arNoteArr = null;
        arImgPathArr = null;
        arNameArr = null;
        arFunctionArr = null;
        arTypeArr = null;
    }

    /**
     * One level-0 instance per table row, in file order; the table is freed afterwards.
     */
    public static void initNewArtifacts() {
        readInitData();
        if (arNumArr != null) {
            artifacts = new Artifacts[arNumArr.length];
            for (byte k = 0; k < artifacts.length; k++) {
                artifacts[k] = new Artifacts(arNumArr[k]);
            }
            clearData();
        }
    }

    /**
     * True when the numbered artifact is equipped and its type list contains roleID.
     */
    public static boolean isFuArtifacts(int roleID, byte artifactsId) {
        boolean is = false;
        if (artifacts != null) {
            byte len = (byte) artifacts.length;
            for (byte j = 0; j < len; j++) {
                if (artifacts[j] != null && artifacts[j].number == artifactsId
                        && artifacts[j].isInSelf
                        && Tools.intArrContain(artifacts[j].type, roleID)) {
                    is = true;
                }
            }
        }
        return is;
    }

    /**
     * Each value is base + level × per-level, cast to short. Example: base 20, per-level 5 and
     * level 3 give 35. Unknown codes are ignored, and fields without an entry keep their earlier
     * value. lookEnemyLvHp is set true whatever the level. With a non-null text, each bonus is
     * also appended as a red line.
     */
    private void getFunctions(ColorfulText text) {
        for (int p = 0; curFunctions != null && p < curFunctions.length; p++) {
            // The type code is narrowed to byte before the comparisons.
            byte num = (byte) curFunctions[p][0];
            if (num == 0) {
                this.addHp = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[0] + addHp, null,
                            0xff0000);
                }
            } else if (num == 1) {
                this.addMp = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[1] + addMp, null,
                            0xff0000);
                }
            } else if (num == 2) {
                this.addAtk = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[2] + addAtk, null,
                            0xff0000);
                }
            } else if (num == 3) {
                this.addDef = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[3] + addDef, null,
                            0xff0000);
                }
            } else if (num == 4) {
                this.addSpeed = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[4] + addSpeed, null,
                            0xff0000);
                }
            } else if (num == 5) {
                this.addDodge = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[5] + addDodge, null,
                            0xff0000);
                }
            } else if (num == 6) {
                this.addCrit = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[6] + addCrit, null,
                            0xff0000);
                }
            } else if (num == 9) {
                this.addFp = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + MySprite.PR_NAME[9] + addFp, null,
                            0xff0000);
                }
            } else if (num == Ty_revertHP) {
                this.revertHP = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("每回合回复" + MySprite.PR_NAME[0] + revertHP
                            + " %", null, 0xff0000);
                }
            } else if (num == Ty_revertMP) {
                this.revertMP = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("每回合回复" + MySprite.PR_NAME[1] + revertMP
                            + " %", null, 0xff0000);
                }
            } else if (num == Ty_relive) {
                this.relive = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + relive + "% 复活率", null, 0xff0000);
                }
            } else if (num == Ty_addMoneyExp) {
                this.addMoneyExp = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ 掉钱和经验 " + addMoneyExp + "%", null,
                            0xff0000);
                }
            } else if (num == Ty_addCimeliaEquip) {
                this.addCimeliaEquip = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("+ " + addCimeliaEquip + "% 掉装备、道具的几率",
                            null, 0xff0000);
                }
            } else if (num == Ty_toDrinkMedicineAdd) {
                this.toDrinkMedicineAdd = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("使用恢复或复活药效果 + " + toDrinkMedicineAdd + " %",
                            null, 0xff0000);
                }
            } else if (num == Ty_decreaseSkillMp) {
                this.decreaseSkillMp = (short) (curFunctions[p][1] + level
                        * curFunctions[p][2]);
                if (text != null) {
                    text.addText("减少使用技能消耗的" + MySprite.PR_NAME[1]
                            + decreaseSkillMp + " %", null, 0xff0000);
                }
            } else if (num == Ty_lookEnemyLvHp) {
                lookEnemyLvHp = true;
                if (text != null) {
                    text.addText("可识破怪物的等级和" + MySprite.PR_NAME[0], null,
                            0xff0000);
                }
            }
        }
    }

}
