import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
    boolean autoBattle;
    private boolean turnTimerOn;
    static byte bState;
    private boolean visible = false;
    BloodNumber[] bloodNumberArr2;
    private BloodNumber[] bloodNumberArr1;
    private byte shock;
    static byte comState;
    MySprite[] roles;
    MySprite[] enemySprite;
    private short counter_actionStep = -1;
    private short counter_skillEffectStep = -1;
    private short counter_skillEffectStep_enemy = -1;
    MySprite curRole;
    private MySprite curShowBigFaceRole;
    ScrollPan skillOrItemPans;
    private boolean isPlayExtraAv;
    static int count_batter;
    private String msg;
    int moveX;
    private Image backImg;
    private Image backImgTitle;
    private Image backImgTop;
    private Image[] backOtherImg;
    private Animate[] backAni;
    private Image battleNameImg;
    private Image img_battleTime;
    private Image img_fpBg;
    private Image img_hpMpBarBg;
    private Animate av_fp;
    private Animate av_fp1;
    private Image septa2;
    private Animate[] skillEffect;

    /**
     * Clears all per-battle state on each role and drops battle references so they can be
     * collected.
     */
    public void close() {
        visible = false;
        byte i = 0;
        // A null roles array skips the reset loop.
        while ((roles != null) && (i < roles.length)) {
            roles[i].battleani = null;
            roles[i].playerNextAct = 0;
            roles[i].targetIndex = null;
            roles[i].index_choosedBattleMenu = 1;
            roles[i].index_choosedSkill = 0;
            roles[i].index_choosedTgcc = 0;
            roles[i].index_choosedCall = 0;
            roles[i].index_choosedItem = 0;
            roles[i].battleRealSkill = null;
            roles[i].yoff = (roles[i].xoff = 0);
            roles[i].state_battleCount = 0;
            roles[i].startTime_battleCommand = 0L;
            roles[i].curTime_battleCommand = (roles[i].curTime_battleCommand1 = 0);
            roles[i].totalTime_battleCommand = 0;
            roles[i].isATKed = false;
            roles[i].av_atked = null;
            roles[i].isDrawUseGoods = false;
            roles[i].av_useItem = null;
            roles[i].dodgeSuccess = false;
            roles[i].img_smallHead = (roles[i].img_smallFace = null);
            roles[i].addAbilitysOfBattleTemp_good = (roles[i].round_addAbilitysOfBattleTemp_good = null);
            roles[i].addAbilitysOfBattleTemp_bad = (roles[i].round_addAbilitysOfBattleTemp_bad = null);
            roles[i].av_buff = null;

            i++;
        }
        roles = null;
        enemySprite = null;
        battleNameImg = null;
        SceneCanvas.self.game.shop = null;
        Enemy.enAtkScript = null;
        // Shared images and the pool are cleared only when Config.isClearPool is set.
        if (Config.isClearPool) {
            MyTools.clearNumImg();
            Pool.clearAll();
        }
        if (Config.moreSleep)
            try {
                System.gc();
                Thread.sleep(200L);
            } catch (InterruptedException ex) {
            }
    }

    private void loadCommandResource() {
        doMenuChange(-1, true);
        MyTools.loadNumberImg(2);
        MyTools.loadNumberImg(3);
        MyTools.loadNumberImg(4);
        if (img_battleTime == null) {
            img_battleTime = Pool.getImageFromPool("/battle/240btfr04.png", 0);
        }
        // img_fpBg, av_fp and av_fp1 load only inside this check, so they are reloaded only when
        // img_hpMpBarBg is null.
        if (img_hpMpBarBg == null) {
            img_hpMpBarBg = Pool.getImageFromPool("/battle/240btfr03.png", 0);

            img_fpBg = Pool.getImageFromPool("/battle/240btfr01.png", 0);

            av_fp = new Animate();
            av_fp.readFile("/battle/btmenufr01.av", "/battle/pics/", 0);

            av_fp1 = new Animate();
            av_fp1.readFile("/battle/btmenufr01b.av", "/battle/pics/", 0);
        }
        MyTools.loadNumberImg(5);
        MyTools.loadNumberImg(6);
        MyTools.loadNumberImg(7);
        MyTools.loadNumberImg(9);
    }

    private boolean changeTurnEffect(MySprite role, boolean isTeam) {
        if (isTeam) {
            // The revert rate is a percentage of the shown maximum, truncated by integer division:
            // 10 with a 500 max gives 50, but 3 with a 20 max gives 0 and nothing happens.
            int changeHP = Artifacts.getArRevertHP(role) * role
                    .getShowTotalHPMax() / 100;
            int changeMP = Artifacts.getArRevertMP(role) * role
                    .getShowTotalMPMax() / 100;
            if (changeHP > 0) {
                role.statusData[3] = changeValue(role.statusData[3],
                        role.getShowTotalHPMax(), changeHP);

                // addToBloodNumberArr returns the array to keep, so its result must be assigned
                // back.
                bloodNumberArr2 = BloodNumber.addToBloodNumberArr(bloodNumberArr2,
                        new BloodNumber(changeHP, (byte) 2, (byte) 1, role.bxPosition, role.byPosition - role.battleHeight, isTeam));
            }
            if (changeMP > 0) {
                role.statusData[5] = changeValue(role.statusData[5],
                        role.getShowTotalMPMax(), changeMP);

                bloodNumberArr2 = BloodNumber.addToBloodNumberArr(bloodNumberArr2,
                        new BloodNumber(changeMP, (byte) 2, (byte) 3, role.bxPosition, role.byPosition - role.battleHeight, isTeam));
            }
        }
        boolean isHave = false;

        // Stop, huZhao and hunLuan are skipped here; stop() counts down stop and hunLuan instead.
        for (byte j = 0; j < MySprite.tempType_huZhao + 1; j++) {
            if ((j != MySprite.tempType_stop) && (j != MySprite.tempType_huZhao)
                    && (j != MySprite.tempType_hunLuan)) {
                // Only slots 0, 1 and fire change HP or MP per turn; the other slots in this loop
                // just count down.
                if ((j == 0) || (j == 1) || (j == MySprite.tempType_fire)) {
                    int value_bad = 0;
                    // A value counts only while both arrays exist and its round count is above
                    // zero, so an effect with one round left applies once more before the
                    // countdown below ends it.
                    if ((role.round_addAbilitysOfBattleTemp_good != null)
                            && (role.addAbilitysOfBattleTemp_good != null)
                            && (role.round_addAbilitysOfBattleTemp_good[j] > 0)) {
                        // Good and bad amounts for the same slot are summed into one change and
                        // one floating number.
                        value_bad += role.addAbilitysOfBattleTemp_good[j];
                    }
                    if ((role.round_addAbilitysOfBattleTemp_bad != null)
                            && (role.addAbilitysOfBattleTemp_bad != null)
                            && (role.round_addAbilitysOfBattleTemp_bad[j] > 0)) {
                        value_bad += role.addAbilitysOfBattleTemp_bad[j];
                    }
                    if (value_bad != 0) {
                        byte type_bloodImg = 1;
                        if (isTeam) {
                            if ((j == 0) || (j == MySprite.tempType_fire)) {
                                role.statusData[3] = changeValue(role.statusData[3],
                                        role.getShowTotalHPMax(), value_bad);
                            } else if (j == 1) {
                                type_bloodImg = 3;
                                role.statusData[5] = changeValue(role.statusData[5],
                                        role.getShowTotalMPMax(), value_bad);
                            }
                        } else if ((j == 0) || (j == MySprite.tempType_fire)) {
                            role.enemy.enBaseData[0] = changeValue(role.enemy.enBaseData[0],
                                    role.enemy.enBaseData[1], value_bad);
                        } else if (j == 1) {
                            type_bloodImg = 3;
                            role.enemy.enBaseData[2] = changeValue(role.enemy.enBaseData[2],
                                    role.enemy.enBaseData[3], value_bad);
                        }

                        int x_bloodNum = role.bxPosition;
                        int y_bloodNum = role.byPosition - role.battleHeight;
                        // MP numbers are drawn 5 pixels lower than HP numbers.
                        if (j == 1) {
                            y_bloodNum += 5;
                        }
                        // Shows a per-turn effect: battle state becomes 12 and the combo count is
                        // reset.
                        bState = 12;
                        bloodNumberArr1 = BloodNumber.addToBloodNumberArr(bloodNumberArr1,
                                new BloodNumber(value_bad, (byte) 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));

                        count_batter = 0;
                        isHave = true;
                    }
                }
                // Every listed slot counts down each turn, even slots whose value was not applied;
                // reaching zero clears both the value and its round count, ending the effect.
                if ((role.round_addAbilitysOfBattleTemp_good != null)
                        && (role.addAbilitysOfBattleTemp_good != null)) {
                    role.round_addAbilitysOfBattleTemp_good[j]--;
                    if (role.round_addAbilitysOfBattleTemp_good[j] <= 0) {
                        role.addAbilitysOfBattleTemp_good[j] = (role.round_addAbilitysOfBattleTemp_good[j] = 0);
                    }
                }
                if ((role.round_addAbilitysOfBattleTemp_bad != null)
                        && (role.addAbilitysOfBattleTemp_bad != null)) {
                    role.round_addAbilitysOfBattleTemp_bad[j]--;
                    if (role.round_addAbilitysOfBattleTemp_bad[j] <= 0)
                        role.addAbilitysOfBattleTemp_bad[j] = (role.round_addAbilitysOfBattleTemp_bad[j] = 0);
                }
            }
        }
        return isHave;
    }

    /**
     * Counts down the stop and hunLuan rounds, floored at zero; their values are left unchanged.
     */
    private void stop(MySprite role) {
        if (role.round_addAbilitysOfBattleTemp_bad != null) {
            role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop]--;
            if (role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0) {
                role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] = 0;
            }
            role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan]--;
            if (role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] <= 0)
                role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] = 0;
        }
    }

    /**
     * Counters start at -1, so the first tick makes them 0; they hold still while the timer is off
     * or an extra animation plays.
     */
    private void turnTimer() {
        if ((turnTimerOn) && (!isPlayExtraAv)) {
            counter_actionStep += 1;
            // The player skill-effect counter advances only while an effect is loaded, unlike the
            // enemy counter.
            if (skillEffect != null) {
                counter_skillEffectStep += 1;
            }
            counter_skillEffectStep_enemy += 1;
        }
    }

    private void drawBack(Graphics g) {
        if (backImg != null) {
            // The top strip is drawn at moveX and one width to either side so the scroll never
            // shows a gap.
            g.drawImage(backImgTop, moveX, 0, 20);

            g.drawImage(backImgTop, moveX - backImgTop.getWidth(),
                    0, 20);

            g.drawImage(backImgTop, moveX + backImgTop.getWidth(),
                    0, 20);

            // Scrolls left 2 pixels per frame and wraps back to one image width before moveX
            // reaches zero.
            if (moveX - 2 > 0) {
                moveX -= 2;
            } else {
                moveX = backImgTop.getWidth();
            }
            // Anchor 36 is BOTTOM|LEFT: the ground image sits on the screen bottom and the title
            // image sits directly on top of it.
            g.drawImage(backImg, 0, SceneCanvas.self.height, 36);

            g.drawImage(backImgTitle, 0, SceneCanvas.self.height - backImg.getHeight(), 36);
        } else {
            g.setColor(12902299);
            g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        }
        if (backAni != null) {
            for (byte i = 0; i < backAni.length; i++) {
                if (backAni[i] != null) {
                    backAni[i].paint(g);
                    // Background animations advance only on even thread steps, half the frame
                    // rate.
                    if (SceneCanvas.self.threadStep % 2 == 0)
                        backAni[i].nextFrame(true);
                }
            }
        } else if (backOtherImg != null) {
            for (byte i = 0; i < backOtherImg.length; i++) {
                if (backOtherImg[i] != null) {
                    // bBgAvImgPos must hold a position for every index of backOtherImg.
                    g.drawImage(backOtherImg[i], SceneCanvas.self.game.bBgAvImgPos[i][0], SceneCanvas.self.game.bBgAvImgPos[i][1], 20);
                }
            }
        }
    }

    private void drawRoleInfo(Graphics g) {
        if ((SceneCanvas.self.game.inChating) && (SceneCanvas.self.game.chatBoard != null) && (!SceneCanvas.self.game.chatBoard.isTopPos)) {
            return;
        }
        if ((curShowBigFaceRole == null) || (curRole == null)) {
            return;
        }
        String note = msg;
        // Teaching text replaces the battle message except in battle state 1.
        if ((SceneCanvas.self.game.eventManager.isTeach) && (bState != 1)) {
            note = SceneCanvas.self.game.eventManager.str_teach;
        }
        // The stop-auto-battle hint appears only when no other message is set.
        if ((note == null) && (autoBattle)) {
            if (Config.touchScreen)
                note = "点击此处停止自动战斗";
            else {
                note = "按任意键停止自动战斗";
            }
        }
        if ((note == null) || (note.equals("")))
            return;
        int x_bg = 0;
        int y_bg = SceneCanvas.self.height - 92;
        int w_bg = SceneCanvas.self.width;

        SystemPan.drawMenuBg(g, x_bg, y_bg, w_bg);

        int x_msg = x_bg + 10;
        int y_msg = y_bg + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE) / 2;
        int w_msgArea = w_bg - x_msg - 10;
        // Text wider than the area scrolls; shorter text is centred with anchor TOP|HCENTER.
        if (Tools.myFont.stringWidth(note) > w_msgArea) {
            MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, (byte) 1, 16777215);
        } else {
            g.setColor(16777215);
            g.drawString(note, x_msg + w_msgArea / 2, y_msg, 17);
        }
        // On touch screens the message box rectangle is registered as a touch area.
        if (Config.touchScreen)
            MyTools.touchAreaOf9 = new int[]{x_msg, y_bg, w_msgArea, SystemPan.img_menuBg.getHeight()};
    }

    private void drawBattleInfo(Graphics g) {
        StringBuffer bf = new StringBuffer();

        if (comState == 0) {
            drawRoleInfo(g);
            curShowBigFaceRole = curRole;
            drawFinger(g, curRole.bxPosition, curRole.byPosition - curRole.battleHeight - shock);

            drawBtMenu(g);

            bf.append(curRole.name).append("行动中");
        } else if ((comState == 1) || (comState == 3)) {
            drawRoleInfo(g);
            curShowBigFaceRole = curRole;

            int x_panBg = 60;
            int y_panBg = 60;
            int w_panBg = SceneCanvas.self.width - x_panBg - 30;
            int h_panBg = 180;
            // A 320x240 screen gets a higher, shorter panel so it fits.
            if ((SceneCanvas.self.width == 320) && (SceneCanvas.self.height == 240)) {
                y_panBg = 30;
                h_panBg = 140;
            }
            SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, 2);
            byte off1 = 15;
            int y_skillOrTgccType = y_panBg + off1;

            int y_nameMp = y_skillOrTgccType;
            int y_pan = y_nameMp;

            int x_pan = x_panBg + off1;
            int w_pan = w_panBg - 30;

            if (septa2 == null) {
                septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
            }
            // List height is the panel less its margins, the note row, the separator and a gap.
            int h_pan = h_panBg - 30 - Tools.FONT_ROW_SPACE + 2 - septa2.getHeight() - 10;

            skillOrItemPans.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);

            skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
            skillOrItemPans.paint(g);
            int septa2_y = y_pan + h_pan + 5;
            g.drawImage(septa2, (SceneCanvas.self.width >> 1), septa2_y, 17);
            if (MyTools.imgOkAndReturn == null) {
                MyTools.imgOkAndReturn = Pool.getImageFromPool("/sys/yn.png", 0);
            }
            MyTools.drawOkReturn(g, (byte) 3, x_panBg, y_panBg + h_panBg - 5, x_panBg + w_panBg);

            int y_noteArea = y_panBg + h_panBg - Tools.FONT_ROW_SPACE - 2;
            int w_noteArea = w_panBg - 30;
            if (skillOrItemPans.getSize() > 0) {
                String note = "";
                if (comState == 1) {
                    Skill curSkill = skillOrItemPans.getSelectedSkill();
                    if (curSkill != null) {
                        note = curSkill.getSkInfo(curRole, false);
                    } else {
                        note = "普通攻击，" + MySprite.PR_NAME[2] + curRole.getBattleTotalAtk();
                    }
                } else if (comState == 3) {
                    // An item with no note index leaves the note empty.
                    short itemNumberIndex = Item.getItemNumberIndex(skillOrItemPans.getSelectedGoods().number);
                    if (itemNumberIndex >= 0) {
                        note = Item.itemNote[itemNumberIndex];
                    }
                }
                if (SceneCanvas.self.game.eventManager.isTeach) {
                    note = SceneCanvas.self.game.eventManager.str_teach;
                }
                MyTools.drawScrollText(g, note, 80, y_noteArea - 2, w_noteArea - 10, Tools.FONT_ROW_SPACE + 2, 8, (byte) 1, 16777215);
            } else {
                g.setColor(16777215);
                g.drawString("暂无物品", SceneCanvas.self.width >> 1, y_noteArea - 2, 17);
            }
        } else if ((comState == 2) || (comState == 4)) {
            drawRoleInfo(g);
            for (byte i = 0; (curRole.targetIndex != null) && (i < curRole.targetIndex.length); i++) {
                int x_finger;
                int y_finger;
                // Target indices of 10 and above address enemySprite at index minus 10; lower
                // values address roles directly.
                if (curRole.targetIndex[i] >= 10) {
                    x_finger = enemySprite[(curRole.targetIndex[i] - 10)].bxPosition;

                    y_finger = enemySprite[(curRole.targetIndex[i] - 10)].byPosition - enemySprite[(curRole.targetIndex[i] - 10)].battleHeight - shock - 5;
                } else {
                    x_finger = roles[curRole.targetIndex[i]].bxPosition;

                    y_finger = roles[curRole.targetIndex[i]].byPosition - roles[curRole.targetIndex[i]].battleHeight - shock - 5;
                }

                drawFinger(g, x_finger, y_finger);
            }
            // A single enemy target shows level, name and HP, plus the five-element hint for the
            // selected skill; a single ally target takes over the big face instead.
            if (curRole.targetIndex.length == 1) {
                if (curRole.targetIndex[0] >= 10) {
                    Skill curSkill = skillOrItemPans.getSelectedSkill();
                    if (curSkill != null) {
                        fiveElementsRestrain(Skill.getFiveElementsType(curSkill.number), enemySprite[(curRole.targetIndex[0] - 10)].enemy.enFiveElements[0]);
                    }

                    bf.append("Lv").append(enemySprite[(curRole.targetIndex[0] - 10)].enemy.enBaseData[9]).append(enemySprite[(curRole.targetIndex[0] - 10)].name);
                    bf.append("[HP:").append(enemySprite[(curRole.targetIndex[0] - 10)].enemy.enBaseData[0]).append("]");
                } else {
                    curShowBigFaceRole = roles[curRole.targetIndex[0]];
                }
            } else {
                // For several targets the first index decides which side's label is shown.
                if (curRole.targetIndex[0] >= 10)
                    bf.append("敌方全体");
                else
                    bf.append("我方全体");
            }
        }
        // msg is stored only after drawRoleInfo has already run this frame, so the info box always
        // shows the text built on the previous frame.
        msg = bf.toString();
    }
}
