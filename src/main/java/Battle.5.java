import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

    static byte bState;
    private Animate av_winStar;
    ColorfulText battleOverInfo;
    Image bloodstain;
    MySprite[] enemySprite;
    private Image img_lvUpWord;
    private Image img_openBoxTitle;
    private short[] index_infoShow;
    short[][] lvOfBattleOver;
    MySprite[] roles;
    int showX;
    private String[][] strArr_LvUpInfo;
    private long[] time_curInfoShow;
    Image word1;
    Image word2;
    boolean haveRoleLvUp = false;
    boolean inShow = true;

    private void drawBattleWin(Graphics g) {
        drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        if (img_openBoxTitle == null) {
            img_openBoxTitle = Pool.getImageFromPool("/battle/240menust57.png", 0);
            av_winStar = new Animate();
            av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
        }
        int y_img_winWord = 10;
        if (img_openBoxTitle != null) {
            g.drawImage(img_openBoxTitle, SceneCanvas.self.width / 2, y_img_winWord, Graphics.TOP | Graphics.HCENTER);
            if (av_winStar != null) {
                // star effect on both ends of the title
                av_winStar.paint(g, SceneCanvas.self.width / 2 - img_openBoxTitle.getWidth() / 2, y_img_winWord);
                av_winStar.paint(g, SceneCanvas.self.width / 2 + img_openBoxTitle.getWidth() / 2, y_img_winWord);
                // The title stars stop showing after their last frame instead of looping.
                if(av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar.getActID()) - 1){
                    av_winStar.visible = false;
                }
                // Stars advance every second thread step, so they run at half the frame rate.
                if(SceneCanvas.self.threadStep % 2 == 0) {
                    av_winStar.nextFrame(false);
                }
            }
        }
        int x_info = 30;
        int y_below = img_openBoxTitle.getHeight() + y_img_winWord + 20;
        int y_info = img_openBoxTitle.getHeight() + y_img_winWord + 10;
        int h_info = 70;
        // The result text is built on the first frame of the win screen and rebuilt only after it
        // is set back to null when the screen closes.
        if (battleOverInfo == null) {
            battleOverInfo = new ColorfulText();
            battleOverInfo.setPosotion(x_info, y_info);
            battleOverInfo.setSize(SceneCanvas.self.width - battleOverInfo.x * 2, h_info);
            initBattleOverInfo();
        }
        if (battleOverInfo != null) {
            battleOverInfo.drawTextByPage(g, 0);
        }
        byte space = 5;
        int y_roleInfo = y_info + h_info + 10;
        for (byte i = 0; i < roles.length; i++) {
            int y = y_roleInfo + i * 40;
            SystemPan.drawMenuBg(g, 0, y, SceneCanvas.self.width);
            int x_head = 65;
            // Head offsets are tuned for the 360x360 and 320x240 screens; other sizes use 65.
            if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
                x_head = 55;
            }else if(SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240){
                x_head = 35;
            }
            g.drawImage(roles[i].img_smallFace,
                   x_head,
                   y + (SystemPan.img_menuBg.getHeight() - roles[i].img_smallFace.getHeight())/2,
                   Graphics.TOP | Graphics.LEFT);
            int x_expWord = roles[i].img_smallFace.getWidth() + x_head + space;
            if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
                x_expWord += 20;
            }else if(SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240){
                x_expWord += 20;
            }
            int x_expNum = Tools.myFont.stringWidth("经验值") + x_expWord + space;
            if (lvOfBattleOver != null && lvOfBattleOver[i] != null) {
                g.setColor(0xffffff);
                boolean isNumChangingOver = true;
                for (byte j = 0; SystemPan.isNumChangingOver != null&& j < SystemPan.isNumChangingOver.length; j ++) {
                    if(SystemPan.isNumChangingOver[i] == false){
                        isNumChangingOver = false;
                    }
                }
                // The level-up line replaces the exp counter only once the level rose and the
                // counting animation reports done.
                if (lvOfBattleOver[i][1] > lvOfBattleOver[i][0] && isNumChangingOver) {
                    if (img_lvUpWord == null) {
                        img_lvUpWord = Pool.getImageFromPool("/sys/pics/menuy04.png", 0);
                    }
                    boolean isDrawAvOverLvUpStar = isDrawAvOverLvUpStar(i);
                    if (isDrawAvOverLvUpStar == false) {
                        g.drawImage(img_lvUpWord, x_expWord,
                                y + (SystemPan.img_menuBg.getHeight() - img_lvUpWord.getHeight())/2,
                                0);
                        Tools.drawFontWithShadow(g, "" + lvOfBattleOver[i][0], x_expNum,
                                y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                                0x00ffff00, 0x00ff0000, Graphics.TOP | Graphics.LEFT);
                        if(Task.arrow05 == null) {
                            Task.arrow05 = Pool.getImageFromPool("/sys/arrow05.png", 0);
                        }
                        // The arrow sits after the old level's digits, at FONT_W per digit plus
                        // the gap.
                        int x_arrow = x_expNum
                                + Tools.getNumberLength(lvOfBattleOver[i][0]) * MyTools.FONT_W
                                + space;
                        if (Task.arrow05 != null) {
                            MyTools.drawClipImg(g, Task.arrow05, Task.arrow05.getWidth() / 2,
                                    Task.arrow05.getHeight(),
                                    1,
                                    x_arrow,
                                    y + (SystemPan.img_menuBg.getHeight() - Task.arrow05.getHeight())/2,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        // The next level is placed after the half-width clip of the arrow drawn
                        // above.
                        int x_nextLv = x_arrow + Task.arrow05.getWidth()/2 + space;
                        Tools.drawFontWithShadow(g, "" + lvOfBattleOver[i][1], x_nextLv,
                                y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                                0x00ffff00, 0x00ff0000, Graphics.TOP | Graphics.LEFT);
                        drawAvLvUpStar(g, x_expWord, y + 15, i);
                    } else {
                        drawLvUpInfo( g,  x_expNum,  y,  SystemPan.img_menuBg.getHeight(),  i);
                    }
                } else {
                    g.drawString( "经验值", x_expWord,
                            y + (SystemPan.img_menuBg.getHeight() - MyTools.FONT_ROW_SPACE)/2,
                            Graphics.LEFT | Graphics.TOP);
                    SystemPan.drawNumberChanging(g, null,
                            Tools.myFont.stringWidth("8"), Tools.FONT_ROW_SPACE,
                            x_expNum,
                            y + (SystemPan.img_menuBg.getHeight() - Tools.FONT_ROW_SPACE)/2,
                            i, true);
                }

            }
        }
        // When all level-up info has been shown, battle state is reset, then either the box panel
        // opens or the scene returns.
        if (isDrawOverLvUpInfo()) {
            haveRoleLvUp = false;
            battleRecover();
            battleOverInfo = null;
            // isEnterOpenBox is not a pure check: it rolls a random number and, on success, builds
            // the box panel and sets bState to 10, so call it exactly once per finished win.
            if (!isEnterOpenBox()) {
                BattleController.returnScene();
            }
            if (SystemPan.isNumberChanging) {
                SystemPan.clearNumberChangingData();
            }
        }
    }

    public boolean isEnterOpenBox(){
        boolean result = true;
        boolean isHaveBoss = false;
        for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
            if (enemySprite[j].enemy.isBoss == 1) {
                isHaveBoss = true;
                break;
            }
        }
        byte rate = 50;
        if(isHaveBoss){
            rate = 100;
        }
        // ran_value is 0..99, and the test uses <=, so rate 50 opens the box for 51 of 100 values,
        // while rate 100 (any boss present) always opens it.
        int ran_value = Math.abs(SceneCanvas.ran.nextInt()%100);
        if(ran_value <= rate){
            initBoxPan();
            bState = 10;
        }else{
            result = false;
        }
        return result;
    }

    private void drawBattleLose(Graphics g) {
        int space = SceneCanvas.self.height / 10;
        g.setColor(0);
        g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
        if (inShow) {
            // slide the words towards the middle of the screen
            if (Math.abs(showX - SceneCanvas.self.width / 2) > 10) {
                showX += SceneCanvas.self.width / 16;
            } else {
                inShow = false;
                showX = SceneCanvas.self.width >> 1;
            }
        }
        if (bloodstain == null) {
            bloodstain = Pool.getImageFromPool("/battle/hcxzb.png", 0);
            word1 = Pool.getImageFromPool("/battle/hcwz1.png", 0);
            word2 = Pool.getImageFromPool("/battle/hcwz2.png", 0);
        }
        g.drawImage(word1, showX, space * 2 + bloodstain.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawImage(word2, SceneCanvas.self.width - showX, space * 3 + bloodstain.getHeight() + word1.getHeight(),
                Graphics.TOP | Graphics.HCENTER);
        if (!inShow) {
            g.drawImage(bloodstain, SceneCanvas.self.width >> 1, space, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString("O键键继续", SceneCanvas.self.width >> 1, SceneCanvas.self.height - 10,
                    Graphics.BOTTOM | Graphics.HCENTER);
            // On touch screens the whole screen acts as the left soft key.
            if(Config.touchScreen) {
                int[] touchArea = {0, 0, SceneCanvas.self.width, SceneCanvas.self.height};
                MyTools.touchAreaOfLeftSoft = touchArea;
            }
        }
    }

    private void initBattleOverInfo(){
        // Only bState 5 hands out rewards; any other state just adds the failure line. Story
        // battles return early, so they get no rewards and skip setBattleOverInfo.
        if(bState == 5){
            if(SceneCanvas.self.game.eventManager.storyBattle){
                return;
            }
            SystemPan.baseNumber = new int[roles.length];
            SystemPan.addNumber = new int[roles.length];
            // Every role starts as finished so roles that gain no exp do not hold back the
            // level-up display.
            SystemPan.isNumChangingOver = new boolean[roles.length];
            byte i;
            for(i = 0; SystemPan.isNumChangingOver != null && i < SystemPan.isNumChangingOver.length; i++){
                SystemPan.isNumChangingOver[i] = true;
            }
            SystemPan.tempAddNumber = new int[roles.length];
            SystemPan.arrow3OffY = new short[roles.length];
            if(SystemPan.arrow03 == null){
                SystemPan.arrow03 = Pool.getImageFromPool("/sys/arrow03.png", 0);
                // Ten level-up animations are loaded once, indexed by role.
                SystemPan.levelup01 = new Animate[10];
                for (i = 0; i < SystemPan.levelup01.length; i++) {
                    SystemPan.levelup01[i] = new Animate();
                    SystemPan.levelup01[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
                    SystemPan.levelup01[i].visible = false;
                }
            }
            int money = 0;
            short levelRan = 0;
            for (i = 0; i < roles.length; i++) {
                for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
                    // Money and the level-difference percent are summed over every role and enemy
                    // pair, then averaged; two roles at 100% and 80% on a 100-money enemy give
                    // 180/2 = 90 money and levelRan 90.
                    int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0], enemySprite[j].enemy.enBaseData[9]);
                    money += enemySprite[j].enemy.enBaseData[8] * addPercentOfLvDifference / 100;
                    levelRan += addPercentOfLvDifference;
                }
            }
            money = money / roles.length;
            StringBuffer bf = new StringBuffer();
            if (money > 0) {
                int multipleOfMoney = Artifacts.getArAddMoneyExp() + Task.addValueOfSuccess(15);
                // A multiplier of 50 turns 100 money into 150; the text shows the multiplier only
                // when it exceeds 100.
                money = (multipleOfMoney + 100) * money / 100;
                if (multipleOfMoney > 100) {
                    bf.append("银两+").append(money).append("（").append(Game.getMoneyStr(multipleOfMoney + 100)).append("倍）");
                } else {
                    bf.append("银两+").append(money);
                }
                battleOverInfo.addText(bf.toString(), null, 16777215);
                GameData.addMoney(money);
            }
            lvOfBattleOver = new short[roles.length][2];
            // Exp is scaled by this percent after summing, so dbExp[2] of 1 plus a 20 bonus gives
            // 120, turning 50 exp into 60.
            int multipleOfExp = SmsPan.dbExp[2] * 100 + Artifacts.getArAddMoneyExp() + Task.addValueOfSuccess(13);
            for (i = 0; i < roles.length; i++) {
                // Exp is given only while the role is under the level cap or the cap is bought,
                // and statusData[3] is above zero or dbTraining is set.
                if((SmsPan.isBuyLvLimit || roles[i].statusData[0] < SmsPan.lvLimit) &&
                        (roles[i].statusData[3] > 0 || SmsPan.dbTraining)){
                    int exp = 0;
                    for (byte j = 0; enemySprite != null && j < enemySprite.length; j++) {
                        int addPercentOfLvDifference = addPercentOfLvDifference(roles[i].statusData[0], enemySprite[j].enemy.enBaseData[9]);
                        exp += enemySprite[j].enemy.enBaseData[7] * addPercentOfLvDifference / 100;
                    }
                    if (exp > 0) {
                        exp = exp * multipleOfExp / 100;
                        roles[i].statusData[1] += exp;
                        SystemPan.addNumber[i] = exp;
                        if (SystemPan.levelup01 != null && SystemPan.levelup01[i] != null) {
                            SystemPan.levelup01[i].setFrame(0);
                            SystemPan.levelup01[i].visible = true;
                            SystemPan.isNumChangingOver[i] = false;
                        }
                        SystemPan.isNumberChanging = true;
                        short lvUpBeforeLV = (short) roles[i].statusData[0];
                        lvOfBattleOver[i][0] = lvUpBeforeLV;
                        // A large gain can pass several levels; each pass keeps the remainder and
                        // fetches the next threshold, e.g. 250 exp against 100 then 120 gives two
                        // levels and 30 left over. The loop ends only if getNextExp returns a
                        // positive value.
                        while (roles[i].statusData[1] >= roles[i].statusData[2]) {
                            roles[i].statusData[0]++;
                            Skill.autoUpSkill(roles[i]);
                            GameData.addScore(1, 1, 0);
                            roles[i].statusData[1] -= roles[i].statusData[2];
                            roles[i].statusData[2] = getNextExp(roles[i].statusData[0]);
                        }
                        if(Skill.upInfo != null && !Skill.upInfo.equals("")){
                            SceneCanvas.self.showAlert(Skill.upInfo, true);
                        }
                        lvOfBattleOver[i][1] =  (short) roles[i].statusData[0];
                        // Levels gained this battle; only a positive gain builds the level-up
                        // text.
                        byte vary = (byte) (roles[i].statusData[0] - lvUpBeforeLV);
                        if(vary > 0){
                            // These arrays are created once, on the first level-up, and sized for
                            // all roles.
                            if (strArr_LvUpInfo == null) {
                                strArr_LvUpInfo = new String[roles.length][];
                                index_infoShow = new short[roles.length];
                                time_curInfoShow = new long[roles.length];
                            }
                            String str_lvUpInfo = Task.roleUpDate2(roles[i], vary);
                            // The level-up text is split at full-width commas into separate lines.
                            strArr_LvUpInfo[i] = Tools.splitStr(str_lvUpInfo, "，", 100);
                        }
                    }
                }
                // Each role's matching artifact gains one exp per win whether or not the role
                // gained exp; artifacts at maxLevel are skipped.
                for (byte k = 0; k < Artifacts.artifacts.length; k ++) {
                    if(Artifacts.artifacts[k] == null || Artifacts.artifacts[k].level >= Artifacts.maxLevel ||
                            Artifacts.artifacts[k].number != roles[i].artifacts_num){
                        continue;
                    }
                    Artifacts.artifacts[k].curExp ++;
                    if(Artifacts.artifacts[k].update() == true){
                        battleOverInfo.addText(Artifacts.artifacts[k].name + " 升到 " + Artifacts.artifacts[k].level + "级", null, 16711680);
                    }
                }
            }
            // Role data is saved and item data reloaded before drops, because the drop rules below
            // read current item counts.
            GameData.updateRoleData(roles);
            Item.readItemData();
            // Average level-difference percent over all pairs, used to adjust every drop chance
            // below.
            levelRan = (short) (levelRan / (enemySprite.length * roles.length));
            boolean pointOutEquipOverStep = false;
            for(i = 0; enemySprite!=null && i < enemySprite.length; i++){
                byte j = 0;
                while(enemySprite[i].enemy.enEq != null && j < enemySprite[i].enemy.enEq.length){
                    // Once the equipment bag is full, the rest of this enemy's equipment is
                    // skipped and the warning is added only once.
                    if(GameData.getEquipSum() >= GameData.equipBoxSum){
                        if(!pointOutEquipOverStep){
                            battleOverInfo.addText("包裹中装备格子不够，请及时清理", null, 16777215);
                        }
                        pointOutEquipOverStep = true;
                        break;
                    }
                    boolean addEquip = false;
                    // Drop chances are per mille: rnd is 0..999 and the test is <=, so an adjusted
                    // gl of 120 drops on 121 of 1000 rolls. An enemy without a chance entry for
                    // this slot never drops it.
                    if(enemySprite[i].enemy.enEqRnd != null && j < enemySprite[i].enemy.enEqRnd.length){
                        int gl = enemySprite[i].enemy.enEqRnd[j];
                        gl = percentToAmend(gl, levelRan);
                        short add = Artifacts.getArAddCimelia();
                        gl += gl * add/100;
                        int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
                        if(rnd <= gl){
                            addEquip = true;
                        }else{
                            addEquip = false;
                        }
                    }
                    if(addEquip){
                        short equipNumberIndex = Equip.getEqNumberIndex(enemySprite[i].enemy.enEq[j]);
                        if(equipNumberIndex >= 0){
                            // Rank bands are cumulative eqPro percents times 10; with 60/30/10,
                            // rolls 1..600 give rank 1, up to 900 rank 2, up to 1000 rank 3. The
                            // +300 bonus shifts rolls up, and anything past the last band falls
                            // back to rank 2.
                            int rand = MyTools.getRandInt(1, 1000);
                            if (SmsPan.buyGTimes > 0) {
                                rand += 300;
                            }
                            byte rank;
                            if (rand <= Equip.eqPro[0] * 10) {
                                rank = 1;
                            } else if (rand <= (Equip.eqPro[0] + Equip.eqPro[1])  * 10) {
                                rank = 2;
                            } else if (rand <= (Equip.eqPro[0] + Equip.eqPro[1] + Equip.eqPro[2]) * 10) {
                                rank = 3;
                            } else {
                                rank = 2;
                            }
                            String tipInfo = Equip.eqNameArr[equipNumberIndex] + "("+Equip.prefixOfRank[rank - 1]+")";
                            GameData.addEquipToBag(enemySprite[i].enemy.enEq[j], rank);
                            battleOverInfo.addText(tipInfo, null, Equip.wordsColor[rank - 1]);
                        }
                    }
                    j++;
                }
                for(j = 0; enemySprite[i].enemy.enIt != null && j < enemySprite[i].enemy.enIt.length; j++){
                    short itemNumberIndex = Item.getItemNumberIndex(enemySprite[i].enemy.enIt[j]);
                    if(itemNumberIndex >= 0){
                        boolean isAllow = false;
                        // Type 4 items drop only while an accepted task still needs more of them;
                        // type 7 items drop only when none is held; other types always qualify.
                        if (Item.itemType[itemNumberIndex] == 4) {
                            // task items drop only while an accepted task still needs them
                            for (byte k = 0; GameData.tasks != null && k < GameData.tasks.length; k++) {
                                if (GameData.tasks[k].state == 1) {
                                    int[][] getItems = Task.getCompleteConditions_Arr2(GameData.tasks[k].number, 2);
                                    if (getItems != null) {
                                        for (byte p = 0; p < getItems.length; p++) {
                                            if (getItems[p][0] == enemySprite[i].enemy.enIt[j] && Item.getItemCount(getItems[p][0]) < getItems[p][1]) {
                                                isAllow = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }else if (Item.itemType[itemNumberIndex] == 7) {
                            if(Item.getItemCount(enemySprite[i].enemy.enIt[j]) <= 0) {
                                isAllow = true;
                            }
                        }else{
                            isAllow = true;
                        }
                        if(isAllow){
                            boolean addItem = false;
                            if(enemySprite[i].enemy.enItRnd != null && j < enemySprite[i].enemy.enItRnd.length){
                                int gl = enemySprite[i].enemy.enItRnd[j];
                                gl = percentToAmend(gl, levelRan);
                                short add = Artifacts.getArAddCimelia();
                                gl += gl * add/100;
                                int rnd = Math.abs(SceneCanvas.ran.nextInt())%1000;
                                if(rnd <= gl){
                                    addItem = true;
                                }else{
                                    addItem = false;
                                }
                            }
                            // Type 4 and type 7 items are added even when the item bag is full.
                            if(addItem && (Item.getItemSum() < GameData.itemBoxSum || Item.itemType[itemNumberIndex] == 4
                                 || Item.itemType[itemNumberIndex] == 7)){
                                int iconNum = Item.itemIcon[itemNumberIndex][0];
                                Image icon = Equip.getIconImg(iconNum);
                                int clipw = Equip.getIconClipWH(iconNum)[0];
                                int cliph = Equip.getIconClipWH(iconNum)[1];
                                // Icon clip numbers are stored one-based.
                                int clipIndex = (short) (Item.itemIcon[itemNumberIndex][1] - 1);
                                battleOverInfo.addElementOfImageBlock(icon, clipw,
                                        cliph, clipIndex);
                                battleOverInfo.addElementOfSpace(5);
                                Item.addItemToBag(enemySprite[i].enemy.enIt[j], 1);
                                battleOverInfo.addElementOfStr(Item.itemLib[itemNumberIndex] + " x1" , 0x00ffffff);
                                battleOverInfo.addOneRow();
                            }
                        }
                    }
                }
            }
        } else {
            battleOverInfo.addText("战斗失败", null, 16777215);
        }
        // Runs for both outcomes so the result text is always attached.
        setBattleOverInfo(battleOverInfo);
    }
}
