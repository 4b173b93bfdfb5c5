/*
 * Runs one character on the map and in battle. It draws either a single image (type 0) or an
 * animation (type 1), with a flipped reflection where the sprite overlaps a water rectangle of the
 * map. Each tick the scene calls move, commandWalk, commandBack, autoMove, actPlay or enemyAI to
 * step the position by speed pixels in one of four directions, and collisions are tested against
 * the map, the scene's sprite layer and an optional patrol range. Scripted walks and actions
 * report completion through the event manager's nextScript. Steps by the leading team role shift
 * the followCoord trail and can start a random battle. The stat getters add base status, skills,
 * fire entries, artifacts, equipment and task bonuses into display and battle totals.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The inherited type field selects the drawing model: 0 draws roleImg and collides with the block
 * array, 1 draws ani (or battleani when it is set) and takes its boxes from animation frame 0.
 * Most movement and animation methods do nothing for type 0.
 */
public final class MySprite extends MyLayer {
    /**
     * spriteType values that move and checkBoxCollision branch on: 1 sidesteps obstacles through
     * findRoad and is the only type that excludes its team from collisions, 2 trembles and drops
     * the blocked direction, 3 turns at once and skips the map bounds and map block tests.
     */
    static final byte SPTYPE_MAINROLE = 1;
    static final byte SPTYPE_NPC = 2;
    static final byte SPTYPE_ENEMYBOSS = 3;
    byte spriteType;
    /**
     * Indices into statusData. The stat getters read pairs such as ATTACK/ADDATTACK (7 and 11) or
     * Crit/ADD_Crit (31 and 32); indices 17 to 28 have no name here, and statusLen gives the array
     * length of 36.
     */
    static final byte STATUS_LV = 0;
    static final byte STATUS_EXP = 1;
    static final byte STATUS_NEXTEXP = 2;
    static final byte STATUS_HP = 3;
    static final byte STATUS_HPMAX = 4;
    static final byte STATUS_MP = 5;
    static final byte STATUS_MPMAX = 6;
    static final byte STATUS_ATTACK = 7;
    static final byte STATUS_DEFENCE = 8;
    static final byte STATUS_SPEED = 9;
    static final byte STATUS_DODGE = 10;
    static final byte STATUS_ADDATTACK = 11;
    static final byte STATUS_ADDDEFENCE = 12;
    static final byte STATUS_ADDHPMAX = 13;
    static final byte STATUS_ADDMPMAX = 14;
    static final byte STATUS_ADDSPEED = 15;
    static final byte STATUS_ADDDODGE = 16;
    static final byte STATUS_latent = 29;
    static final byte STATUS_knack = 30;
    static final byte STATUS_Crit = 31;
    static final byte STATUS_ADD_Crit = 32;
    static final byte STATUS_Act_Speed = 33;
    static final byte STATUS_FP = 34;
    static final byte STATUS_FPMAX = 35;
    static byte statusLen = 36;
    /**
     * Indices into lvUpAddData; lvUpAddDataLen is 14, while the named indices stop at 9.
     */
    static final byte lvUpAddHp = 0;
    static final byte lvUpAddMp = 1;
    static final byte lvUpAddAtk = 2;
    static final byte lvUpAddDef = 3;
    static final byte lvUpAddSpeed = 4;
    static final byte lvUpAddDodge = 5;
    static final byte lvUpAddCrit = 6;
    static final byte lvUpAddLatent = 7;
    static final byte lvUpAddKnack = 8;
    static final byte lvUpAddFp = 9;
    static byte lvUpAddDataLen = 14;
    /**
     * Indexed by the STATUS_ constants. Every getShowTotal method reads it without a null check
     * once battleRole is true.
     */
    int[] statusData;
    int[] lvUpAddData;
    Image img_smallHead;
    Image img_smallFace;
    Image faceImg;
    String face;
    /**
     * Half-transparent copy of roleImg, built on the first alpha-mirrored paint and reused on
     * later paints; nothing in this class clears it.
     */
    private Image alphaRoleImg;
    Equip[] equip;
    /**
     * Artifact number, -1 by default; the stat getters add an artifact's bonus only when this is
     * greater than zero.
     */
    byte artifacts_num = -1;
    Skill[] skill;
    Skill[] battleRealSkill;
    Fire[] fire;
    /**
     * Ten property labels set in the static block. Their order matches the property indices 0 to 6
     * that the stat getters pass to skills, fire entries, Task and SmsPan (0 HP, 1 MP, 2 attack, 3
     * defence, 4 speed, 5 dodge, 6 crit).
     */
    static final String[] PR_NAME;
    static final byte general_SPEED = 5;
    static final byte general_FLY_SPEED = 6;
    static final byte world_SPEED = 3;
    static final byte world_FLY_SPEED = 6;
    /**
     * When canCrossBlock is true, move only keeps the sprite inside the ground bounds (checkSide)
     * and ignores map blocks and other sprites; startFly sets it and endFly clears it.
     */
    boolean canCrossBlock;
    boolean canCrossEvent;
    boolean canFly;
    static final byte STATE_BATTLE_COMMAND_COUNT = 0;
    byte state_battleCount;
    Skill choosedSkillOfBattle;
    Item choosedGoodsOfBattle;
    Enemy enemy;
    /**
     * Patrol rectangle {x, y, w, h} in map coordinates. checkBoxCollision rejects any box that
     * leaves it, enemyAI's chase stays inside it, and paintBlock outlines it in blue.
     */
    short[] range;
    byte prevDirect = -1;
    /**
     * Battle-screen position used in place of xPosition/yPosition whenever battleani is set, both
     * for painting and for getBlock.
     */
    short bxPosition;
    short byPosition;
    short battleWidth;
    short battleHeight;
    Animate[] av_atked;
    Animate[] av_dbuff;
    Animate[] av_buff;
    Animate av_useItem;
    boolean isATKed;
    boolean isDrawUseGoods;
    boolean isLostMoney;
    boolean needShowAddAbilitysOfHpMp;
    /**
     * Drawing offset added only in paint; getBlock, move and the collision tests use the plain
     * position.
     */
    short xoff;
    short yoff;
    /**
     * Gates every getShowTotal method: when false, each one returns 0 without touching statusData.
     */
    boolean battleRole;
    static byte tempType_stop = 8;
    static byte tempType_fire = 9;
    static byte tempType_hunLuan = 10;
    static byte tempType_cannotUseSkill = 11;
    static byte tempType_huZhao = 12;
    /**
     * Bounding box {x, y, w, h} relative to the sprite position, filled by updateSize. paint uses
     * it to place the reflection box, so it must be set before the first mirrored paint.
     */
    private short[] maxSize;
    String battleAniPath;
    Animate battleani;
    /**
     * Trail of {x, y, direction} rows kept by the leading role. Row 0 is the newest position; the
     * length is (teamRoles.length - 1) * teamArrSpace + 1.
     */
    short[][] followCoord;
    short[] enemyNums;
    short[] enemyRnd;
    byte type_preAct;
    short[] srcPos;
    private short[] objPos;
    byte playerNextAct;
    short skillNumBattleChoosed;
    boolean openFire;
    short[] round_addAbilitysOfBattleTemp_good;
    short[] round_addAbilitysOfBattleTemp_bad;
    int curTime_battleCommand;
    int curTime_battleCommand1;
    int totalTime_battleCommand;
    long startTime_battleCommand;
    boolean dodgeSuccess;
    /**
     * Signed per-battle modifiers indexed like the property indices (2 attack, 3 defence, 4 speed,
     * 5 dodge, 6 crit). The getBattleTotal and getEnemy getters add slots from both arrays
     * whenever each array is non-null.
     */
    short[] addAbilitysOfBattleTemp_good;
    short[] addAbilitysOfBattleTemp_bad;
    /**
     * Standing versions of directions 0 to 3 (0 down, 1 up, 2 left, 3 right as move steps them).
     * standTremble maps a walking act to its standing act as act % 4 + 4.
     */
    static final byte DIR_STAND_DOWN = 4;
    static final byte DIR_STAND_UP = 5;
    static final byte DIR_STAND_LEFT = 6;
    static final byte DIR_STAND_RIGHT = 7;
    boolean isWaitMove;
    boolean inEvent;
    /**
     * Pixels moved per step. The default is 5, and walkTo and walkBack overwrite it for good, so a
     * scripted walk changes the speed of later normal movement too.
     */
    byte speed;
    boolean inCommandWalk;
    private byte walkToDir;
    private short walkToX;
    private short walkToY;
    boolean inBack;
    byte[] autoPlayData;
    boolean autoPlay;
    boolean inActPlaying;
    byte srcActId;
    boolean canMove;
    boolean autoChangeDir;
    boolean autoMoving;
    /**
     * Axis order for commandWalk: true closes the x distance before y, false closes y first.
     */
    boolean firstX;
    /**
     * Number of passes actPlay still has to play the current act before restoring srcActId.
     */
    int actPlayCount;
    /**
     * Battle action states (STAND to USE_ITEM, 0 to 5) and enemy AI states (ACT_WALK to
     * ACT_appear, 0 to 4). They are assigned in the static block and are not final.
     */
    static byte STAND;
    static byte ATK_ing;
    static byte SKILL_ing;
    static byte HURT;
    static byte DEATH;
    static byte USE_ITEM;
    static byte ACT_WALK;
    static byte ACT_RUN;
    static byte ACT_Battle;
    static byte ACT_DIE;
    static byte ACT_appear;
    byte actState;
    private long startTime;
    /**
     * Random-encounter countdown for the leading role. -1 means not armed, and move arms it to a
     * value from 100 to 149.
     */
    private int enemyCounter;
    /**
     * autoMove walks for walkTime ms (3000 by default) and then stands for stopTime ms (500)
     * before picking a new direction; enemyAI uses only walkTime.
     */
    private long walkTime;
    private long stopTime;
    private long stopStartTimeTime;
    /**
     * Directions still allowed for the next random turn. move removes a direction that ran into a
     * collision, and the list is reset to all four each time a new direction is drawn.
     */
    private byte[] autoMoveDirArr;
    short index_choosedSkill;
    short index_choosedItem;
    short index_choosedTgcc;
    short index_choosedCall;
    byte index_choosedBattleMenu;
    byte[] targetIndex;
    /**
     * Type 0 collision box relative to the foot point: centred horizontally and 8 pixels tall
     * above the foot. A 32-pixel-wide image gives {-16, -8, 32, 8}.
     */
    private short[] block;
    Animate taskSignAni;
    
    /**
     * All three constructors repeat the same field defaults; a new default has to be added to each
     * one.
     */
    public MySprite() {
        this.speed = 5;
        this.autoPlayData = new byte[] { 1, 0 };
        this.autoChangeDir = true;
        this.firstX = true;
        this.index_choosedBattleMenu = 1;
        this.enemyCounter = -1;
        this.walkTime = 3000L;
        this.stopTime = 500L;
        this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
    }
    
    /**
     * Builds an animated (type 1) sprite and takes its size from the animation.
     */
    public MySprite(final Animate ani) {
        this.speed = 5;
        this.autoPlayData = new byte[] { 1, 0 };
        this.autoChangeDir = true;
        this.firstX = true;
        this.index_choosedBattleMenu = 1;
        this.enemyCounter = -1;
        this.walkTime = 3000L;
        this.stopTime = 500L;
        this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
        this.type = 1;
        this.ani = ani;
        this.updateSize();
    }
    
    /**
     * Builds an image (type 0) sprite; roleImg must be non-null because its width sizes the
     * collision block at once.
     */
    public MySprite(final Image roleImg, final String imgPath) {
        this.speed = 5;
        this.autoPlayData = new byte[] { 1, 0 };
        this.autoChangeDir = true;
        this.firstX = true;
        this.index_choosedBattleMenu = 1;
        this.enemyCounter = -1;
        this.walkTime = 3000L;
        this.stopTime = 500L;
        this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
        this.imgPath = imgPath;
        this.type = 0;
        this.roleImg = roleImg;
        this.block = new short[] { (short)(-this.roleImg.getWidth() / 2), -8, (short)this.roleImg.getWidth(), 8 };
        this.updateSize();
    }
    
    /**
     * Refreshes maxSize, width, height and chatHeight from whichever graphic is active. For type
     * 1, battleani takes priority over ani, and only the ani path sets chatHeight, using block
     * type 2 of frame 0 when the animation has one; the battleani path leaves chatHeight as it
     * was.
     */
    public void updateSize() {
        if (this.type == 0) {
            this.maxSize = new short[] { 0, 0, (short)this.roleImg.getWidth(), (short)this.roleImg.getHeight() };
            if (this.maxSize != null) {
                this.width = this.maxSize[2];
                this.height = this.maxSize[3];
            }
            this.chatHeight = this.height;
        }
        else if (this.type == 1) {
            if (this.battleani != null) {
                this.maxSize = this.battleani.getMaxSize();
                if (this.maxSize != null) {
                    this.width = this.maxSize[2];
                    this.height = this.maxSize[3];
                }
            }
            else if (this.ani != null) {
                this.maxSize = this.ani.getMaxSize();
                if (this.maxSize != null) {
                    this.width = this.maxSize[2];
                    this.height = this.maxSize[3];
                }
                final short[] chatBox = this.ani.getBlockByFrame(0, 2);
                if (chatBox != null) {
                    this.chatHeight = chatBox[3];
                }
                else {
                    this.chatHeight = this.height;
                }
            }
        }
    }
    
    /**
     * Does nothing while the layer is invisible. Reflections are drawn before the sprite so that
     * the sprite covers them, and the task sign is drawn last, above the head.
     */
    @Override
    public void paint(final Graphics g) {
        if (super.visible) {
            if (this.type == 0) {
                if (this.roleImg != null) {
                    // mirrored reflection where the sprite overlaps a water area of the map
                    if (Config.cutAvImg == 0 && Config.useWaterMirror && !GameData.teamRoles[GameData.firstRoleIndex].inSky) {
                        final short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
                        if (mapWaterArea != null) {
                            // Places the reflection box relative to the foot point with y =
                            // -(maxSize y + maxSize h). For an animation box {-16, -48, 32, 48}
                            // this gives a y offset of 0, that is the 48 rows just below the foot;
                            // for type 0, maxSize is {0, 0, w, h}, so the offset is -h.
                            final short[] vMirrorSize = new short[4];
                            vMirrorSize[0] = this.maxSize[0];
                            vMirrorSize[1] = (short)(-(this.maxSize[1] + this.maxSize[3]));
                            vMirrorSize[2] = this.maxSize[2];
                            vMirrorSize[3] = this.maxSize[3];
                            // The water array holds {x, y, w, h} groups; the length - 3 bound
                            // stops before an incomplete trailing group.
                            for (int i = 0; i < mapWaterArea.length - 3; i += 4) {
                                if (Tools.checkBoxInter(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3], this.xPosition + this.xoff + vMirrorSize[0], this.yPosition + this.yoff + vMirrorSize[1], vMirrorSize[2], vMirrorSize[3])) {
                                    // The clip is narrowed to the water rectangle so that the
                                    // flipped image shows only over water, then restored so that
                                    // later drawing is not cut off.
                                    final int clipX = g.getClipX();
                                    final int clipY = g.getClipY();
                                    final int clipWidth = g.getClipWidth();
                                    final int clipHeight = g.getClipHeight();
                                    g.setClip(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3]);
                                    if (Config.useAlphaMirror) {
                                        if (this.alphaRoleImg == null) {
                                            // build a half-transparent copy of the sprite image
                                            final int[] rgbData = new int[this.roleImg.getWidth() * this.roleImg.getHeight()];
                                            this.roleImg.getRGB(rgbData, 0, this.roleImg.getWidth(), 0, 0, this.roleImg.getWidth(), this.roleImg.getHeight());
                                            // Keeps the RGB bits and halves each pixel's alpha
                                            // with integer maths: 0xFF becomes 255 * 50 / 100 =
                                            // 127 (0x7F), and fully transparent pixels stay at 0.
                                            for (int j = 0; j < rgbData.length; ++j) {
                                                final int alpha = rgbData[j] & 0xFF000000;
                                                final int alphaValue = alpha >> 24 & 0xFF;
                                                final int color = rgbData[j] & 0xFFFFFF;
                                                rgbData[j] = (alphaValue * 50 / 100 << 24) + color;
                                            }
                                            this.alphaRoleImg = Image.createRGBImage(rgbData, this.roleImg.getWidth(), this.roleImg.getHeight(), true);
                                        }
                                        // Transform 1 is the vertical flip (TRANS_MIRROR_ROT180),
                                        // and anchor 17 (HCENTER | TOP) hangs the flipped image
                                        // from the foot point downward.
                                        g.drawRegion(this.alphaRoleImg, 0, 0, this.alphaRoleImg.getWidth(), this.alphaRoleImg.getHeight(), 1, this.xPosition + this.xoff, this.yPosition + this.yoff, 17);
                                    }
                                    else {
                                        g.drawRegion(this.roleImg, 0, 0, this.roleImg.getWidth(), this.roleImg.getHeight(), 1, this.xPosition + this.xoff, this.yPosition + this.yoff, 17);
                                    }
                                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            }
                        }
                    }
                    // Anchor 33 (HCENTER | BOTTOM) puts the foot point at the bottom centre of the
                    // image.
                    g.drawImage(this.roleImg, this.xPosition + this.xoff, this.yPosition + this.yoff, 33);
                }
            }
            else if (this.type == 1) {
                // In battle the animation is placed at the battle coordinates plus the drawing
                // offset, and hMirror selects the two-argument paint overload.
                if (this.battleani != null) {
                    this.battleani.xPosition = (short)(this.bxPosition + this.xoff);
                    this.battleani.yPosition = (short)(this.byPosition + this.yoff);
                    if (this.battleani.hMirror) {
                        this.battleani.paint(g, true);
                    }
                    else {
                        this.battleani.paint(g);
                    }
                }
                else if (this.ani != null) {
                    // The reflection below reads ani.xPosition and ani.yPosition, so the animation
                    // must be positioned before the water test.
                    this.ani.setPosition(this.xPosition + this.xoff, this.yPosition + this.yoff);
                    if (Config.cutAvImg == 0 && Config.useWaterMirror && GameData.teamRoles != null && GameData.teamRoles.length >= 1 && !GameData.teamRoles[GameData.firstRoleIndex].inSky) {
                        final short[] mapWaterArea = SceneCanvas.self.game.map.getBlockArr(2);
                        if (mapWaterArea != null) {
                            final short[] vMirrorSize = new short[4];
                            vMirrorSize[0] = this.maxSize[0];
                            vMirrorSize[1] = (short)(-(this.maxSize[1] + this.maxSize[3]));
                            vMirrorSize[2] = this.maxSize[2];
                            vMirrorSize[3] = this.maxSize[3];
                            for (int i = 0; i < mapWaterArea.length - 3; i += 4) {
                                final short wx = mapWaterArea[i];
                                final short wy = mapWaterArea[i + 1];
                                final short ww = mapWaterArea[i + 2];
                                final short wh = mapWaterArea[i + 3];
                                final short xPosition = this.ani.xPosition;
                                final int boxX = xPosition + vMirrorSize[0];
                                final short yPosition = this.ani.yPosition;
                                if (Tools.checkBoxInter(wx, wy, ww, wh, boxX, yPosition + vMirrorSize[1], vMirrorSize[2], vMirrorSize[3])) {
                                    final int clipX = g.getClipX();
                                    final int clipY = g.getClipY();
                                    final int clipWidth = g.getClipWidth();
                                    final int clipHeight = g.getClipHeight();
                                    g.setClip(mapWaterArea[i], mapWaterArea[i + 1], mapWaterArea[i + 2], mapWaterArea[i + 3]);
                                    if (Config.useAlphaMirror) {
                                        // The water images are created on first use with
                                        // createAlphaPics(60, 1). useWhichImg is switched to 1
                                        // only for the reflected paint and set back to 0
                                        // afterwards, so that the normal paint below uses the
                                        // regular images.
                                        if (this.ani.av.imgInWater == null) {
                                            this.ani.av.createAlphaPics(60, 1);
                                        }
                                        this.ani.av.useWhichImg = 1;
                                    }
                                    this.ani.paint(g, false, true);
                                    this.ani.av.useWhichImg = 0;
                                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            }
                        }
                    }
                    this.ani.paint(g);
                }
            }
            // The task sign sits at the sprite's x and height pixels above its foot. It advances
            // only on ticks that are multiples of frameStep; after each advance, the image named
            // renwu01.gf is replaced with Task.taskImg[frame % length], so the sign cycles through
            // the task images.
            if (this.taskSignAni != null) {
                this.taskSignAni.setPosition(this.xPosition, this.yPosition - this.height);
                this.taskSignAni.paint(g);
                if (SceneCanvas.self.threadStep % GameData.frameStep != 0) {
                    return;
                }
                this.taskSignAni.nextFrame(true);
                if (this.taskSignAni.av == null) {
                    return;
                }
                this.taskSignAni.av.replaceImages(new String[] { "renwu01.gf" }, new Image[] { Task.taskImg[this.taskSignAni.getFrame() % Task.taskImg.length] });
            }
        }
    }
    
    /**
     * Debug outline of the collision boxes: red (0xFF0000) for the sprite's blocks and blue
     * (0x0000FF) for the patrol range when the animation path is used.
     */
    @Override
    public void paintBlock(final Graphics g) {
        g.setColor(16711680);
        if (this.type == 1) {
            if (this.battleani != null) {
                this.battleani.paintBlock(g);
            }
            else if (this.ani != null) {
                this.ani.paintBlock(g);
                if (this.range != null) {
                    g.setColor(255);
                    g.drawRect((int)this.range[0], (int)this.range[1], (int)this.range[2], (int)this.range[3]);
                }
            }
        }
        else if (this.type == 0) {
            // Type 0 block entries are offsets from the position, so they are shifted into map
            // coordinates before drawing.
            for (int i = 0; this.block != null && i < this.block.length; i += 4) {
                g.drawRect(this.xPosition + this.block[i], this.yPosition + this.block[i + 1], (int)this.block[i + 2], (int)this.block[i + 3]);
            }
        }
    }
    
    /**
     * Frame control applies only to animated sprites; type 0 ignores it.
     */
    public void nextFrame(final boolean loop) {
        if (this.type == 1 && this.ani != null) {
            this.ani.nextFrame(loop);
        }
    }
    
    public void setFrame(final int frame) {
        if (this.type == 1 && this.ani != null) {
            this.ani.setFrame(frame);
        }
    }
    
    /**
     * Returns the world-space box of the given block type from frame 0. For type 1 it first moves
     * the animation to the logical position (without xoff/yoff), which overwrites the position
     * paint gave it. Any exception is printed and null is returned, and null is also returned when
     * no graphic is set.
     */
    @Override
    public short[] getBlock(final int blockType) {
        short[] blockByFrame = null;
        try {
            if (this.type == 0) {
                if (this.roleImg != null) {
                    blockByFrame = new short[] { (short)(this.xPosition + this.block[0]), (short)(this.yPosition + this.block[1]), this.block[2], this.block[3] };
                }
            }
            else if (this.type == 1) {
                if (this.battleani != null) {
                    this.battleani.xPosition = this.bxPosition;
                    this.battleani.yPosition = this.byPosition;
                    blockByFrame = this.battleani.getBlockByFrame(0, blockType);
                }
                else if (this.ani != null) {
                    this.ani.xPosition = this.xPosition;
                    this.ani.yPosition = this.yPosition;
                    blockByFrame = this.ani.getBlockByFrame(0, blockType);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return blockByFrame;
    }
    
    /**
     * Acts 0 to 3 double as facing directions, so turning also switches the animation to that
     * walking act; type 0 sprites ignore the call.
     */
    public void changeDirect(final int direct) {
        if (this.type == 1) {
            this.currentDirect = (byte)direct;
            if (this.ani != null) {
                this.ani.setAct(direct);
            }
        }
    }
    
    /**
     * Called each tick after walkTo. It steps along one axis until the remaining distance is
     * within speed, then along the other. For example, with x at 100, a target of 88 and a speed
     * of 5, x goes to 95 and then 90, and stops there because 85 > 88 is false. The two orders
     * report different completion codes (2, 11 for x first and 2, 12 for y first).
     */
    public void commandWalk() {
        if (this.inCommandWalk) {
            if (this.firstX) {
                if (this.xPosition - this.speed > this.walkToX) {
                    if (this.autoChangeDir) {
                        this.changeDirect(2);
                    }
                    this.move();
                }
                else if (this.xPosition + this.speed < this.walkToX) {
                    if (this.autoChangeDir) {
                        this.changeDirect(3);
                    }
                    this.move();
                }
                else if (this.yPosition - this.speed > this.walkToY) {
                    if (this.autoChangeDir) {
                        this.changeDirect(1);
                    }
                    this.move();
                }
                else if (this.yPosition + this.speed < this.walkToY) {
                    if (this.autoChangeDir) {
                        this.changeDirect(0);
                    }
                    this.move();
                }
                else {
                    // Arrival: reset to frame 0, face walkToDir if it is 0 to 3 (otherwise keep
                    // the last walking facing), restore automatic turning and let the script
                    // continue.
                    this.setFrame(0);
                    this.inCommandWalk = false;
                    if (this.walkToDir >= 0 && this.walkToDir <= 3) {
                        this.changeDirect(this.walkToDir);
                    }
                    this.autoChangeDir = true;
                    SceneCanvas.self.game.eventManager.nextScript(2, 11);
                }
            }
            else if (this.yPosition - this.speed > this.walkToY) {
                if (this.autoChangeDir) {
                    this.changeDirect(1);
                }
                this.move();
            }
            else if (this.yPosition + this.speed < this.walkToY) {
                if (this.autoChangeDir) {
                    this.changeDirect(0);
                }
                this.move();
            }
            else if (this.xPosition - this.speed > this.walkToX) {
                if (this.autoChangeDir) {
                    this.changeDirect(2);
                }
                this.move();
            }
            else if (this.xPosition + this.speed < this.walkToX) {
                if (this.autoChangeDir) {
                    this.changeDirect(3);
                }
                this.move();
            }
            else {
                this.setFrame(0);
                this.inCommandWalk = false;
                if (this.walkToDir >= 0 && this.walkToDir <= 3) {
                    this.changeDirect(this.walkToDir);
                }
                this.autoChangeDir = true;
                SceneCanvas.self.game.eventManager.nextScript(2, 12);
            }
        }
    }
    
    /**
     * Advances one step of speed pixels in currentDirect for type 1 sprites. It first builds a
     * probe box from block type 1 of frame 0 at the current position and decides by canCrossBlock,
     * inCommandWalk and spriteType whether the step is allowed. Scripted walks (inCommandWalk)
     * skip collision and bound tests. When the caller is the leading role, an allowed step also
     * shifts followCoord and runs the random-encounter countdown.
     */
    public void move() {
        if (this.type == 1 && this.ani != null) {
            this.ani.xPosition = this.xPosition;
            this.ani.yPosition = this.yPosition;
            boolean allowMove = true;
            final short[] curBlock = this.ani.getBlockByFrame(0, 1);
            if (!this.canCrossBlock) {
                boolean haveCollision;
                if (!this.inCommandWalk) {
                    if (this.checkBoxCollision(curBlock, null)) {
                        // already blocked: only test the strip the next step would enter
                        if (curBlock != null) {
                            // A box that already overlaps something would always collide, so only
                            // a speed-wide strip just past the leading edge is tested. For
                            // example, box {10, 20, 16, 8} moving down at speed 5 becomes {10, 28,
                            // 16, 5}, and moving up it becomes {10, 15, 16, 5}.
                            for (int i = 0; i < curBlock.length; i += 4) {
                                if (this.currentDirect == 1) {
                                    curBlock[i + 1] -= this.speed;
                                    curBlock[i + 3] = this.speed;
                                }
                                else if (this.currentDirect == 0) {
                                    curBlock[i + 1] = (short)(curBlock[i + 1] + curBlock[i + 3]);
                                    curBlock[i + 3] = this.speed;
                                }
                                else if (this.currentDirect == 2) {
                                    curBlock[i] -= this.speed;
                                    curBlock[i + 2] = this.speed;
                                }
                                else if (this.currentDirect == 3) {
                                    curBlock[i] += curBlock[i + 2];
                                    curBlock[i + 2] = this.speed;
                                }
                            }
                        }
                        haveCollision = this.checkBoxCollision(curBlock, null);
                    }
                    else {
                        // extend the block by one step in the walking direction
                        if (curBlock != null) {
                            // Grows the box by one step toward the direction of travel. For
                            // example, {10, 20, 16, 8} moving up at speed 5 becomes {10, 15, 16,
                            // 13}, so the test covers both the current and the next position.
                            for (int i = 0; i < curBlock.length; i += 4) {
                                if (this.currentDirect == 1) {
                                    curBlock[i + 1] -= this.speed;
                                    curBlock[i + 3] += this.speed;
                                }
                                else if (this.currentDirect == 0) {
                                    curBlock[i + 3] += this.speed;
                                }
                                else if (this.currentDirect == 2) {
                                    curBlock[i] -= this.speed;
                                    curBlock[i + 2] += this.speed;
                                }
                                else if (this.currentDirect == 3) {
                                    curBlock[i + 2] += this.speed;
                                }
                            }
                        }
                        haveCollision = this.checkBoxCollision(curBlock, null);
                    }
                }
                else {
                    haveCollision = false;
                }
                if (haveCollision) {
                    // The main role tries to slide around the obstacle. A sidestep from findRoad
                    // is taken only if the new position stays inside the ground (x between width /
                    // 2 and groundWidth - width / 2, y between the probe box's height and
                    // groundHeight), or when an event is auto-playing. The early return skips the
                    // normal step and the encounter countdown.
                    if (this.spriteType == 1) {
                        final short[] point = this.findRoad(curBlock);
                        allowMove = false;
                        if (point != null) {
                            if ((this.yPosition + this.speed * point[1] > curBlock[3] + 0 && this.yPosition + this.speed * point[1] < SceneCanvas.self.game.groundHeight && this.xPosition + this.speed * point[0] > this.width / 2 + 0 && this.xPosition + this.speed * point[0] < SceneCanvas.self.game.groundWidth - this.width / 2) || SceneCanvas.self.game.eventManager.inEventAutoPlay) {
                                if ((this.speed * point[0] != 0 || this.speed * point[1] != 0) && this == GameData.teamRoles[GameData.firstRoleIndex]) {
                                    this.renewFollowCoord();
                                }
                                this.xPosition += this.speed * point[0];
                                this.yPosition += this.speed * point[1];
                                if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                                    this.nextFrame(true);
                                }
                                return;
                            }
                        }
                        else {
                            if (this.inCommandWalk) {
                                this.inCommandWalk = false;
                                SceneCanvas.self.game.eventManager.nextScript(6, 13);
                                return;
                            }
                        }
                    }
                    else if (this.spriteType == 2) {
                        // An NPC stops, plays its idle animation and removes the blocked
                        // direction, so that autoMove's next random turn cannot pick it until the
                        // list is reset.
                        allowMove = false;
                        this.standTremble();
                        if (this.autoMoveDirArr != null) {
                            this.autoMoveDirArr = Tools.removeNumberFromByteArr(this.autoMoveDirArr, this.currentDirect);
                        }
                    }
                    else if (this.spriteType == 3) {
                        // A boss turns at once to a random direction other than the blocked one,
                        // then resets the candidate list to all four directions.
                        allowMove = false;
                        if (this.autoMoveDirArr != null) {
                            this.autoMoveDirArr = Tools.removeNumberFromByteArr(this.autoMoveDirArr, this.currentDirect);
                            this.changeDirect(this.autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % this.autoMoveDirArr.length]);
                        }
                        this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
                    }
                }
                else {
                    allowMove = true;
                }
            }
            else {
                // Flying sprites test only the strip they would enter against the ground edges;
                // map blocks and other sprites are ignored.
                if (curBlock != null) {
                    for (int i = 0; i < curBlock.length; i += 4) {
                        if (this.currentDirect == 1) {
                            curBlock[i + 1] -= this.speed;
                            curBlock[i + 3] = this.speed;
                        }
                        else if (this.currentDirect == 0) {
                            curBlock[i + 1] = (short)(curBlock[i + 1] + curBlock[i + 3]);
                            curBlock[i + 3] = this.speed;
                        }
                        else if (this.currentDirect == 2) {
                            curBlock[i] -= this.speed;
                            curBlock[i + 2] = this.speed;
                        }
                        else if (this.currentDirect == 3) {
                            curBlock[i] += curBlock[i + 2];
                            curBlock[i + 2] = this.speed;
                        }
                    }
                }
                if (this.checkSide(curBlock) && !this.inCommandWalk) {
                    allowMove = false;
                }
                else {
                    allowMove = true;
                }
            }
            // Directions outside 0 to 3, such as the standing codes 4 to 7, leave the position
            // unchanged even when the move is allowed.
            if (allowMove) {
                if (this.currentDirect == 1) {
                    this.yPosition -= this.speed;
                }
                else if (this.currentDirect == 0) {
                    this.yPosition += this.speed;
                }
                else if (this.currentDirect == 2) {
                    this.xPosition -= this.speed;
                }
                else if (this.currentDirect == 3) {
                    this.xPosition += this.speed;
                }
                if (this == GameData.teamRoles[GameData.firstRoleIndex]) {
                    this.renewFollowCoord();
                }
            }
            // Walking animation is throttled to ticks that are multiples of frameStep. NPCs
            // animate only when they actually moved, and first switch back from a standing act to
            // the walking act through act % 4.
            if (this.spriteType == 1) {
                if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                    this.nextFrame(true);
                }
            }
            else if (this.spriteType == 2) {
                if (allowMove) {
                    this.ani.setAct(this.ani.getActID() % 4);
                    if (SceneCanvas.self.threadStep % GameData.frameStep == 0 && !this.inActPlaying) {
                        this.nextFrame(true);
                    }
                }
            }
            else if (this.spriteType == 3 && SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                this.nextFrame(true);
            }
            // random encounter countdown for the leading role
            if (this == GameData.teamRoles[GameData.firstRoleIndex] && !Config.debug && SceneCanvas.self.game.customFocusComplete && !Config.freeScroll && !Game.inTaroma && !SceneCanvas.self.game.eventManager.inEventAutoPlay && !SceneCanvas.self.showMeg) {
                // The counter is armed to 100 + (0 to 49). It then falls by 1 per step, or by 3 on
                // the listed device models, so an arming of 149 lasts about 149 steps or about 50
                // steps respectively. When the counter is neither -1 nor positive, it is cleared
                // to -1 and the leader's block is tested against the scene's enemy areas.
                if (this.enemyCounter == -1) {
                    final int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 50;
                    this.enemyCounter = rnd + 100;
                }
                else if (this.enemyCounter > 0) {
                    if (!Config.model.equals("N7610") && !Config.model.equals("X800") && !Config.model.equals("D608") && !Config.model.equals("E398") && !Config.model.equals("L6") && !Config.model.equals("L7") && !Config.model.equals("K1") && !Config.model.equals("N6230i") && !Config.model.equals("N5500")) {
                        --this.enemyCounter;
                    }
                    else {
                        this.enemyCounter -= 3;
                    }
                }
                else {
                    this.enemyCounter = -1;
                    if (SceneCanvas.self.game.state == Game.STATE_GAMEING && !SceneCanvas.self.game.eventManager.inEventAutoPlay && !this.inCommandWalk) {
                        boolean isBattle = false;
                        // The first enemy area overlapping the leader's block is recorded in
                        // sceneEnemyAreaIndex before gotoBattle; with no overlap, the counter
                        // simply re-arms on the next step.
                        for (byte i = 0; SceneCanvas.self.game.sceneEnemyArea != null && i < SceneCanvas.self.game.sceneEnemyArea.length; ++i) {
                            if (SceneCanvas.self.game.sceneEnemyArea[i] != null && Tools.checkBoxInter(SceneCanvas.self.game.sceneEnemyArea[i], GameData.teamRoles[GameData.firstRoleIndex].getBlock(1))) {
                                SceneCanvas.self.game.sceneEnemyAreaIndex = i;
                                isBattle = true;
                                break;
                            }
                        }
                        if (isBattle) {
                            SceneCanvas.self.game.gotoBattle();
                        }
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Arms a scripted walk that commandWalk carries out on later ticks; direct values outside 0 to
     * 3 (for example -1) keep whatever facing the walk ends with.
     */
    public void walkTo(final int toX, final int toY, final int direct, final byte speed) {
        this.walkToX = (short)toX;
        this.walkToY = (short)toY;
        this.walkToDir = (byte)direct;
        this.inCommandWalk = true;
        this.speed = speed;
    }
    
    /**
     * Targets a point walkAmount pixels ahead of the current facing. Standing facings 4 to 7 match
     * no branch, so nothing is armed for them.
     */
    public void walkToFront(final int walkAmount, final byte speed) {
        if (this.currentDirect == 1) {
            this.walkTo(this.xPosition, this.yPosition - walkAmount, this.currentDirect, speed);
        }
        else if (this.currentDirect == 0) {
            this.walkTo(this.xPosition, this.yPosition + walkAmount, this.currentDirect, speed);
        }
        else if (this.currentDirect == 2) {
            this.walkTo(this.xPosition - walkAmount, this.yPosition, this.currentDirect, speed);
        }
        else if (this.currentDirect == 3) {
            this.walkTo(this.xPosition + walkAmount, this.yPosition, this.currentDirect, speed);
        }
    }
    
    /**
     * Targets a point walkAmount pixels behind the current facing while keeping that facing, so
     * the sprite backs away.
     */
    public void walkToBack(final int walkAmount, final byte speed) {
        if (this.currentDirect == 1) {
            this.walkBack(this.xPosition, this.yPosition + walkAmount, this.currentDirect, speed);
        }
        else if (this.currentDirect == 0) {
            this.walkBack(this.xPosition, this.yPosition - walkAmount, this.currentDirect, speed);
        }
        else if (this.currentDirect == 2) {
            this.walkBack(this.xPosition + walkAmount, this.yPosition, this.currentDirect, speed);
        }
        else if (this.currentDirect == 3) {
            this.walkBack(this.xPosition - walkAmount, this.yPosition, this.currentDirect, speed);
        }
    }
    
    /**
     * Arms commandBack rather than commandWalk: it sets inBack instead of inCommandWalk, and the
     * facing is left unchanged; direct is stored but commandBack does not turn to it.
     */
    public void walkBack(final int toX, final int toY, final int direct, final byte speed) {
        this.walkToX = (short)toX;
        this.walkToY = (short)toY;
        this.walkToDir = (byte)direct;
        this.inBack = true;
        this.speed = speed;
    }
    
    /**
     * Moves opposite to the facing until the position reaches or passes the target, so it can
     * overshoot by up to speed - 1. For example, facing up at y = 100 with a target of 112 and a
     * speed of 5 gives 105, 110 and 115, then stops. Completion reports the same code (2, 11) as
     * an x-first commandWalk.
     */
    public void commandBack() {
        if (this.inBack) {
            if (this.currentDirect == 1 && this.yPosition < this.walkToY) {
                this.moveByBack();
            }
            else if (this.currentDirect == 0 && this.yPosition > this.walkToY) {
                this.moveByBack();
            }
            else if (this.currentDirect == 2 && this.xPosition < this.walkToX) {
                this.moveByBack();
            }
            else if (this.currentDirect == 3 && this.xPosition > this.walkToX) {
                this.moveByBack();
            }
            else {
                this.setFrame(0);
                this.inBack = false;
                SceneCanvas.self.game.eventManager.nextScript(2, 11);
            }
        }
    }
    
    /**
     * One backward step with no collision or bound test; only the main role and NPCs animate while
     * backing.
     */
    public void moveByBack() {
        if (this.type == 1) {
            if (this.currentDirect == 1) {
                this.yPosition += this.speed;
            }
            else if (this.currentDirect == 0) {
                this.yPosition -= this.speed;
            }
            else if (this.currentDirect == 2) {
                this.xPosition += this.speed;
            }
            else if (this.currentDirect == 3) {
                this.xPosition -= this.speed;
            }
            if ((this.spriteType == 1 || this.spriteType == 2) && SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                this.nextFrame(true);
            }
        }
    }
    
    /**
     * Attack is (base + equipment-independent add + flat skill bonus + fire + task bonus) * (100 +
     * skill percent) / 100, plus artifact, equipment and purchased fly bonus, which are not
     * scaled. For example, 40 + 10 + 5 + 0 + 5 = 60, with a 20% skill bonus, gives 72, and
     * equipment +8 brings it to 80; the division truncates.
     */
    public int getShowTotalAtk() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[7];
            total1 += this.statusData[11];
            if (this.skill != null) {
                for (int i = 0; i < this.skill.length; ++i) {
                    if (this.skill[i] != null) {
                        total1 += this.skill[i].getSkAdd(2, 0);
                    }
                }
            }
            for (int j = 0; this.fire != null && j < this.fire.length; ++j) {
                if (this.fire[j] != null) {
                    total1 += this.fire[j].getChangeProperty(2);
                }
            }
            total1 += Task.addValueOfSuccess(2);
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(2, 1);
                    }
                }
            }
            total = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addAtk;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    total += this.equip[l].getEqAddAtk();
                }
            }
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 2 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[2];
            }
        }
        return total;
    }
    
    /**
     * Battle attack is the displayed attack plus the signed slot 2 of the good and bad per-battle
     * modifiers.
     */
    public int getBattleTotalAtk() {
        int total = this.getShowTotalAtk();
        total = total * 100 / 100;
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[2];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[2];
        }
        return total;
    }
    
    /**
     * Maximum FP uses no skill terms and no percentage: the base value, fire property 9 and the
     * artifact's addFp.
     */
    public int getShowTotalFPMAX() {
        int total = 0;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            total += this.statusData[35];
            for (int i = 0; this.fire != null && i < this.fire.length; ++i) {
                if (this.fire[i] != null) {
                    total += this.fire[i].getChangeProperty(9);
                }
            }
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addFp;
            }
        }
        return total;
    }
    
    /**
     * Same pattern as attack, using property index 3 and the defence status pair.
     */
    public int getShowTotalDef() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[8];
            total1 += this.statusData[12];
            if (this.skill != null) {
                for (int i = 0; i < this.skill.length; ++i) {
                    if (this.skill[i] != null) {
                        total1 += this.skill[i].getSkAdd(3, 0);
                    }
                }
            }
            for (int j = 0; this.fire != null && j < this.fire.length; ++j) {
                if (this.fire[j] != null) {
                    total1 += this.fire[j].getChangeProperty(3);
                }
            }
            total1 += Task.addValueOfSuccess(3);
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(3, 1);
                    }
                }
            }
            total = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addDef;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    total += this.equip[l].getEqAddDef();
                }
            }
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 3 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[3];
            }
        }
        return total;
    }
    
    /**
     * Battle defence adds slot 3 of both per-battle modifier arrays to the displayed defence.
     */
    public int getBattleTotalDef() {
        int total = this.getShowTotalDef();
        total = total * 100 / 100;
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[3];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[3];
        }
        return total;
    }
    
    /**
     * Unlike attack, the task bonus for HP is added after the percentage scaling, so skill
     * percentages do not multiply it.
     */
    public int getShowTotalHPMax() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[4];
            total1 += this.statusData[13];
            if (this.skill != null) {
                for (int i = 0; i < this.skill.length; ++i) {
                    if (this.skill[i] != null) {
                        total1 += this.skill[i].getSkAdd(0, 0);
                    }
                }
            }
            for (int j = 0; this.fire != null && j < this.fire.length; ++j) {
                if (this.fire[j] != null) {
                    total1 += this.fire[j].getChangeProperty(0);
                }
            }
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(0, 1);
                    }
                }
            }
            int scaledTotal = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                scaledTotal += Artifacts.artifacts[arNumberIndex].addHp;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    scaledTotal += this.equip[l].getEqAddHp();
                }
            }
            total = scaledTotal + Task.addValueOfSuccess(0);
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && SmsPan.flyAddAtkDef.length > 0) {
                total += SmsPan.flyAddAtkDef[0];
            }
        }
        return total;
    }
    
    /**
     * Maximum MP scales base, fire and flat skill bonuses by the skill percentage, then adds the
     * artifact, equipment and an unscaled task bonus.
     */
    public int getShowTotalMPMax() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[6];
            total1 += this.statusData[14];
            for (int i = 0; this.fire != null && i < this.fire.length; ++i) {
                if (this.fire[i] != null) {
                    total1 += this.fire[i].getChangeProperty(1);
                }
            }
            if (this.skill != null) {
                for (int j = 0; j < this.skill.length; ++j) {
                    if (this.skill[j] != null) {
                        total1 += this.skill[j].getSkAdd(1, 0);
                    }
                }
            }
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(1, 1);
                    }
                }
            }
            int scaledTotal = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                scaledTotal += Artifacts.artifacts[arNumberIndex].addMp;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    scaledTotal += this.equip[l].getEqAddMp();
                }
            }
            total = scaledTotal + Task.addValueOfSuccess(1);
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 1 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[1];
            }
        }
        return total;
    }
    
    /**
     * Speed has no task bonus, and its fire bonus is added after scaling, so only base and skill
     * flat values are multiplied by the percentage.
     */
    public int getShowTotalSpeed() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[9];
            total1 += this.statusData[15];
            if (this.skill != null) {
                for (int i = 0; i < this.skill.length; ++i) {
                    if (this.skill[i] != null) {
                        total1 += this.skill[i].getSkAdd(4, 0);
                    }
                }
            }
            int percent = 0;
            if (this.skill != null) {
                for (int j = 0; j < this.skill.length; ++j) {
                    if (this.skill[j] != null) {
                        percent += this.skill[j].getSkAdd(4, 1);
                    }
                }
            }
            total = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addSpeed;
            }
            for (int k = 0; this.equip != null && k < this.equip.length; ++k) {
                if (this.equip[k] != null) {
                    total += this.equip[k].getEqAddSpeed();
                }
            }
            for (int l = 0; this.fire != null && l < this.fire.length; ++l) {
                if (this.fire[l] != null) {
                    total += this.fire[l].getChangeProperty(4);
                }
            }
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 4 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[4];
            }
        }
        return total;
    }
    
    /**
     * Battle speed adds slot 4 of both per-battle modifier arrays.
     */
    public int getBattleTotalSpeed() {
        int total = this.getShowTotalSpeed();
        total = total * 100 / 100;
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[4];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[4];
        }
        return total;
    }
    
    /**
     * Dodge follows the attack pattern with property index 5; the task bonus is scaled with the
     * base.
     */
    public int getShowTotalDodge() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[10];
            total1 += this.statusData[16];
            for (int i = 0; this.fire != null && i < this.fire.length; ++i) {
                if (this.fire[i] != null) {
                    total1 += this.fire[i].getChangeProperty(5);
                }
            }
            if (this.skill != null) {
                for (int j = 0; j < this.skill.length; ++j) {
                    if (this.skill[j] != null) {
                        total1 += this.skill[j].getSkAdd(5, 0);
                    }
                }
            }
            total1 += Task.addValueOfSuccess(5);
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(5, 1);
                    }
                }
            }
            total = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addDodge;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    total += this.equip[l].getEqAddDodge();
                }
            }
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 5 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[5];
            }
        }
        return total;
    }
    
    /**
     * Battle dodge adds slot 5 of both per-battle modifier arrays.
     */
    public int getBattleTotalDodge() {
        int total = this.getShowTotalDodge();
        total = total * 100 / 100;
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[5];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[5];
        }
        return total;
    }
    
    /**
     * Crit follows the attack pattern with property index 6 over the Crit and ADD_Crit status
     * slots.
     */
    public int getShowTotalCrit() {
        int total;
        if (!this.battleRole) {
            total = 0;
        }
        else {
            int total1 = 0;
            total1 += this.statusData[31];
            total1 += this.statusData[32];
            if (this.skill != null) {
                for (int i = 0; i < this.skill.length; ++i) {
                    if (this.skill[i] != null) {
                        total1 += this.skill[i].getSkAdd(6, 0);
                    }
                }
            }
            for (int j = 0; this.fire != null && j < this.fire.length; ++j) {
                if (this.fire[j] != null) {
                    total1 += this.fire[j].getChangeProperty(6);
                }
            }
            total1 += Task.addValueOfSuccess(6);
            int percent = 0;
            if (this.skill != null) {
                for (int k = 0; k < this.skill.length; ++k) {
                    if (this.skill[k] != null) {
                        percent += this.skill[k].getSkAdd(6, 1);
                    }
                }
            }
            total = (percent + 100) * total1 / 100;
            if (this.artifacts_num > 0) {
                final int arNumberIndex = Artifacts.getArNumberIndex(this.artifacts_num);
                total += Artifacts.artifacts[arNumberIndex].addCrit;
            }
            for (int l = 0; this.equip != null && l < this.equip.length; ++l) {
                if (this.equip[l] != null) {
                    total += this.equip[l].getEqAddCrit();
                }
            }
            if (SmsPan.buyFlyTimes > 0 && SmsPan.flyAddAtkDef != null && 6 < SmsPan.flyAddAtkDef.length) {
                total += SmsPan.flyAddAtkDef[6];
            }
        }
        return total;
    }
    
    /**
     * Battle crit adds slot 6 of both per-battle modifier arrays.
     */
    public int getBattleTotalCrit() {
        int total = this.getShowTotalCrit();
        total = total * 100 / 100;
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[6];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[6];
        }
        return total;
    }
    
    /**
     * Returns true when any {x, y, w, h} group of checkBox leaves the ground (skipped for bosses)
     * or the patrol range, or when the boxes hit a map block or another sprite. The sprite itself
     * and excludeSprite are always skipped in the sprite test. Bosses skip the map and sprite
     * tests entirely, so only their range can stop them. A null checkBox never collides.
     */
    public boolean checkBoxCollision(final short[] checkBox, final MyLayer[] excludeSprite) {
        boolean collided = false;
        MyLayer[] layers = MyTools.addToMyLayerArr(excludeSprite, this);
        if (checkBox != null) {
            for (int i = 0; i < checkBox.length; i += 4) {
                if (this.spriteType != 3 && (checkBox[i] < 0 || checkBox[i] + checkBox[i + 2] > SceneCanvas.self.game.groundWidth || checkBox[i + 1] < 0 || checkBox[i + 1] + checkBox[i + 3] > SceneCanvas.self.game.groundHeight)) {
                    return true;
                }
                if (this.range != null && (checkBox[i] < this.range[0] || checkBox[i] + checkBox[i + 2] > this.range[0] + this.range[2] || checkBox[i + 1] < this.range[1] || checkBox[i + 1] + checkBox[i + 3] > this.range[1] + this.range[3])) {
                    return true;
                }
            }
            // The map test and the sprite-layer test are alternatives: the sprite layer is
            // consulted only when no map block is hit.
            if (this.spriteType != 3 && SceneCanvas.self.game.map.checkBlock(checkBox)) {
                collided = true;
            }
            else if (this.spriteType != 3 && SceneCanvas.self.game.spriteLayer != null) {
                if (this.spriteType == 1) {
                    // the main role ignores scene enemies, type-12 layers and its own team
                    for (short n = 0; SceneCanvas.self.game.spriteLayer.sprites != null && n < SceneCanvas.self.game.spriteLayer.sprites.length; ++n) {
                        if (SceneCanvas.self.game.spriteLayer.sprites[n] != null) {
                            if (SceneCanvas.self.game.spriteLayer.sprites[n].layerType == 1) {
                                final byte curSpriteType = ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[n]).spriteType;
                                if (curSpriteType == 3) {
                                    layers = MyTools.addToMyLayerArr(layers, SceneCanvas.self.game.spriteLayer.sprites[n]);
                                }
                            }
                            else if (SceneCanvas.self.game.spriteLayer.sprites[n].layerType == 12) {
                                layers = MyTools.addToMyLayerArr(layers, SceneCanvas.self.game.spriteLayer.sprites[n]);
                            }
                        }
                    }
                    // Team members are excluded so that followers walking on the leader's trail
                    // never block it.
                    for (int j = 0; GameData.teamRoles != null && j < GameData.teamRoles.length; ++j) {
                        layers = MyTools.addToMyLayerArr(layers, GameData.teamRoles[j]);
                    }
                }
                collided = SceneCanvas.self.game.spriteLayer.checkBlock(checkBox, layers, 1);
            }
        }
        return collided;
    }
    
    /**
     * Pure ground-edge test: true when any box group reaches outside 0 to groundWidth or 0 to
     * groundHeight.
     */
    private boolean checkSide(final short[] checkBox) {
        boolean outside = false;
        if (checkBox != null) {
            for (int i = 0; i < checkBox.length; i += 4) {
                if (checkBox[i] < 0 || checkBox[i] + checkBox[i + 2] > SceneCanvas.self.game.groundWidth || checkBox[i + 1] < 0 || checkBox[i + 1] + checkBox[i + 3] > SceneCanvas.self.game.groundHeight) {
                    return true;
                }
            }
        }
        return outside;
    }
    
    /**
     * Switches the caller into flight: blocks become crossable, the sprite moves to the fly layer,
     * bosses stop taking part in collisions, and the leading role plays act 8 from frame 0. The
     * inSky test after assigning it is always true.
     */
    public void startFly(final int x, final int y, final int dir) {
        Game.inTaroma = true;
        this.inSky = true;
        Game.inSky = true;
        this.canCrossBlock = true;
        this.canCrossEvent = false;
        SceneCanvas.self.game.changeBody(x, y, dir);
        if (this.inSky) {
            if (SceneCanvas.self.game.spriteLayer != null) {
                SceneCanvas.self.game.spriteLayer.moveGroundToFlyLayer(this);
            }
            for (short n = 0; SceneCanvas.self.game.spriteLayer != null && SceneCanvas.self.game.spriteLayer.sprites != null && n < SceneCanvas.self.game.spriteLayer.sprites.length; ++n) {
                if (SceneCanvas.self.game.spriteLayer.sprites[n] != null && SceneCanvas.self.game.spriteLayer.sprites[n].layerType == 1 && ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[n]).spriteType == 3) {
                    SceneCanvas.self.game.spriteLayer.sprites[n].checkCollison = false;
                }
            }
            GameData.teamRoles[GameData.firstRoleIndex].ani.setAct(8);
            GameData.teamRoles[GameData.firstRoleIndex].ani.setFrame(0);
            Game.isChangeFlying = true;
        }
    }
    
    /**
     * Reverses startFly. It returns without change when the id is not a known team role, and the
     * layer move and boss collisions are restored only if the sprite was actually in the sky.
     */
    public void endFly(final int x, final int y, final int dir) {
        final short roleNumberIndex = GameData.getRoleNumberIndex(this.id);
        if (roleNumberIndex < 0) {
            return;
        }
        Game.inTaroma = false;
        this.canCrossBlock = false;
        this.canCrossEvent = false;
        SceneCanvas.self.game.changeBody(x, y, dir);
        if (this.inSky) {
            this.inSky = false;
            Game.inSky = false;
            if (SceneCanvas.self.game.spriteLayer != null) {
                SceneCanvas.self.game.spriteLayer.moveFlyToGroundLayer(this);
            }
            for (short n = 0; SceneCanvas.self.game.spriteLayer != null && SceneCanvas.self.game.spriteLayer.sprites != null && n < SceneCanvas.self.game.spriteLayer.sprites.length; ++n) {
                if (SceneCanvas.self.game.spriteLayer.sprites[n] != null && SceneCanvas.self.game.spriteLayer.sprites[n].layerType == 1 && ((MySprite)SceneCanvas.self.game.spriteLayer.sprites[n]).spriteType == 3) {
                    SceneCanvas.self.game.spriteLayer.sprites[n].checkCollison = true;
                }
            }
        }
    }
    
    /**
     * Lays the trail out in a straight line behind the leader, each row speed pixels further back
     * against the facing. With three roles and teamArrSpace 4 there are 2 * 4 + 1 = 9 rows; facing
     * up at y = 100 with speed 5, the rows have y = 100, 105, 110 and so on.
     */
    public void initFollowCoord() {
        this.followCoord = null;
        GameData.updateTeamArrSpace(this.speed);
        this.followCoord = new short[(GameData.teamRoles.length - 1) * GameData.teamArrSpace + 1][3];
        this.followCoord[0][0] = this.xPosition;
        this.followCoord[0][1] = this.yPosition;
        this.followCoord[0][2] = this.currentDirect;
        for (byte i = 1; i < this.followCoord.length; ++i) {
            this.followCoord[i][0] = this.followCoord[i - 1][0];
            this.followCoord[i][1] = this.followCoord[i - 1][1];
            this.followCoord[i][2] = this.followCoord[i - 1][2];
            if (this.currentDirect == 1 || this.currentDirect == 5) {
                this.followCoord[i][1] = (short)(this.followCoord[i - 1][1] + this.speed);
            }
            else if (this.currentDirect == 0 || this.currentDirect == 4) {
                this.followCoord[i][1] = (short)(this.followCoord[i - 1][1] - this.speed);
            }
            else if (this.currentDirect == 2 || this.currentDirect == 6) {
                this.followCoord[i][0] = (short)(this.followCoord[i - 1][0] + this.speed);
            }
            else {
                // An unknown facing leaves the copied row on top of the previous one, stacking the
                // trail on the leader.
                if (this.currentDirect != 3 && this.currentDirect != 7) {
                    continue;
                }
                this.followCoord[i][0] = (short)(this.followCoord[i - 1][0] - this.speed);
            }
        }
    }
    
    /**
     * Rebuilds the trail when the team size or speed changes. Row 0 keeps the old first entry and
     * the other rows are laid out behind the previous row along the current facing; followCoord
     * must already exist, since its row 0 is read.
     */
    public void updateFollowCoord() {
        GameData.updateTeamArrSpace(this.speed);
        final short[][] tmp = new short[(GameData.teamRoles.length - 1) * GameData.teamArrSpace + 1][3];
        tmp[0][0] = this.followCoord[0][0];
        tmp[0][1] = this.followCoord[0][1];
        tmp[0][2] = this.followCoord[0][2];
        for (byte i = 1; i < tmp.length; ++i) {
            tmp[i][0] = this.xPosition;
            tmp[i][1] = this.yPosition;
            tmp[i][2] = this.currentDirect;
            if (this.currentDirect == 1 || this.currentDirect == 5) {
                tmp[i][1] = (short)(tmp[i - 1][1] + this.speed);
            }
            else if (this.currentDirect == 0 || this.currentDirect == 4) {
                tmp[i][1] = (short)(tmp[i - 1][1] - this.speed);
            }
            else if (this.currentDirect == 2 || this.currentDirect == 6) {
                tmp[i][0] = (short)(tmp[i - 1][0] + this.speed);
            }
            else {
                if (this.currentDirect != 3) {
                    if (this.currentDirect != 7) {
                        continue;
                    }
                }
                tmp[i][0] = (short)(tmp[i - 1][0] - this.speed);
            }
        }
        this.followCoord = null;
        this.followCoord = tmp;
    }
    
    /**
     * Called once per leader step: every row moves back one slot and the current position becomes
     * row 0, so the last row always lies length - 1 steps behind; the team positions are then
     * refreshed from the trail.
     */
    private void renewFollowCoord() {
        if (this.followCoord != null) {
            for (int i = this.followCoord.length - 1; i > 0; --i) {
                this.followCoord[i][0] = this.followCoord[i - 1][0];
                this.followCoord[i][1] = this.followCoord[i - 1][1];
                this.followCoord[i][2] = this.followCoord[i - 1][2];
            }
            this.followCoord[0][0] = this.xPosition;
            this.followCoord[0][1] = this.yPosition;
            this.followCoord[0][2] = this.currentDirect;
            GameData.updateTeamPosition();
        }
    }
    
    /**
     * Returns a box of the same size as block type 1, placed one box-length in front of the facing
     * (standing facings included), or null when there is no block or the facing is not 0 to 7.
     */
    public short[] getChatArea() {
        short[] chatBox = null;
        final short[] baseBox = this.getBlock(1);
        if (baseBox != null) {
            if (this.currentDirect == 1 || this.currentDirect == 5) {
                chatBox = new short[] { baseBox[0], (short)(baseBox[1] - baseBox[3]), baseBox[2], baseBox[3] };
            }
            else if (this.currentDirect == 0 || this.currentDirect == 4) {
                chatBox = new short[] { baseBox[0], (short)(baseBox[1] + baseBox[3]), baseBox[2], baseBox[3] };
            }
            else if (this.currentDirect == 2 || this.currentDirect == 6) {
                chatBox = new short[] { (short)(baseBox[0] - baseBox[2]), baseBox[1], baseBox[2], baseBox[3] };
            }
            else if (this.currentDirect == 3 || this.currentDirect == 7) {
                chatBox = new short[] { (short)(baseBox[0] + baseBox[2]), baseBox[1], baseBox[2], baseBox[3] };
            }
        }
        return chatBox;
    }
    
    /**
     * Plays the current act to its last frame without looping. At the end it either restarts for
     * another pass or, on the last pass, restores srcActId and reports code (2, 14). With
     * actPlayCount 3, the act plays three times before the script continues.
     */
    public void actPlay() {
        if (this.type == 1) {
            if (this.ani.getFrame() < this.ani.getFrameLength(this.ani.getActID()) - 1) {
                this.ani.nextFrame(false);
            }
            else if (this.actPlayCount <= 1) {
                this.inActPlaying = false;
                this.ani.setAct(this.srcActId);
                SceneCanvas.self.game.eventManager.nextScript(2, 14);
            }
            else {
                --this.actPlayCount;
                this.ani.setFrame(0);
            }
        }
    }
    
    /**
     * Starts wandering once, in a random direction from 0 to 3. NPCs turn with changeDirect, which
     * also sets the act; bosses only set currentDirect and keep their act.
     */
    public void startAutoMove() {
        if (this.canMove && !this.autoMoving) {
            this.autoMoving = true;
            final byte dir = (byte)(Math.abs(SceneCanvas.ran.nextInt()) % 4);
            if (this.spriteType == 2) {
                this.changeDirect(dir);
            }
            else if (this.spriteType == 3) {
                this.currentDirect = dir;
            }
        }
    }
    
    public void stopAutoMove() {
        this.autoMoving = false;
        this.standTremble();
    }
    
    /**
     * Wandering cycle: move for walkTime ms, then idle for stopTime ms, then turn to a random
     * allowed direction and restart the clock. A start time of 0 means the phase has not begun.
     * With the defaults, a sprite walks 3 s and pauses 0.5 s.
     */
    public void autoMove() {
        if (this.canMove && this.autoMoving && !this.inEvent) {
            if (this.startTime == 0L) {
                this.startTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - this.startTime > this.walkTime) {
                this.standTremble();
                if (this.stopStartTimeTime == 0L) {
                    this.stopStartTimeTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - this.stopStartTimeTime > this.stopTime) {
                    this.stopStartTimeTime = 0L;
                    this.startTime = System.currentTimeMillis();
                    if (this.autoMoveDirArr != null) {
                        this.changeDirect(this.autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % this.autoMoveDirArr.length]);
                    }
                    this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
                }
            }
            else {
                this.move();
            }
        }
        else {
            // When not wandering, the idle animation is skipped during scripted walks and
            // auto-play, so that their own animation is not overwritten.
            if (this.inCommandWalk) {
                return;
            }
            if (this.autoPlay) {
                return;
            }
            this.standTremble();
        }
    }
    
    /**
     * Idle animation for animated sprites that are not in a scripted act. With one or two acts,
     * the current act loops every call; with three or four acts, nothing happens; with five or
     * more, the walking act is swapped for its standing act (act 2 becomes 6) and advanced every
     * frameStep ticks.
     */
    private void standTremble() {
        if (this.type != 1) {
            return;
        }
        if (this.ani == null) {
            return;
        }
        if (this.inActPlaying) {
            return;
        }
        if (this.ani.getActLength() == 1 || this.ani.getActLength() == 2) {
            if (this.ani.getFrameLength(this.ani.getActID()) > 1) {
                this.ani.nextFrame(true);
            }
        }
        else {
            if (this.ani.getActLength() < 5) {
                return;
            }
            // sprites with a scripted action keep their current act
            for (int i = 0; GameData.spriteAct != null && i < GameData.spriteAct.length; ++i) {
                // A sprite whose id appears in GameData.spriteAct keeps its current act instead of
                // being switched to a standing act.
                if (GameData.spriteAct[i] != null && GameData.spriteAct[i][0] == this.id) {
                    return;
                }
            }
            this.ani.setAct(this.ani.getActID() % 4 + 4);
            if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                this.ani.nextFrame(true);
            }
        }
    }
    
    /**
     * State machine for a scene enemy. In ACT_WALK it wanders, and in ACT_RUN it chases the
     * leading role inside range. Touching the role switches to ACT_Battle and starts one battle;
     * only one enemy can be sceneEnemySp at a time. ACT_DIE is inert, and ACT_appear becomes
     * ACT_WALK on the next call.
     */
    public void enemyAI() {
        if (this.actState == MySprite.ACT_WALK || this.actState == MySprite.ACT_RUN) {
            final short[] roleBox = GameData.teamRoles[GameData.firstRoleIndex].getBlock(1);
            final short[] enemyBox = this.getBlock(1);
            if (SceneCanvas.self.game.customFocusComplete && !Config.freeScroll && !Game.inTaroma && !SceneCanvas.self.game.eventManager.inEventAutoPlay && !SceneCanvas.self.showMeg) {
                // Contact is a box overlap or both centre distances within half the enemy box plus
                // 10 pixels; a 20-pixel-wide box catches the role within 10 + 10 = 20 pixels
                // horizontally.
                if (Tools.checkBoxInter(roleBox, enemyBox) || (Math.abs(GameData.teamRoles[GameData.firstRoleIndex].xPosition - this.xPosition) <= enemyBox[2] / 2 + 10 && Math.abs(GameData.teamRoles[GameData.firstRoleIndex].yPosition - this.yPosition) <= enemyBox[3] / 2 + 10)) {
                    if (SceneCanvas.self.game.sceneEnemySp == null) {
                        this.actState = MySprite.ACT_Battle;
                        SceneCanvas.self.game.sceneEnemySp = this;
                        SceneCanvas.self.game.gotoBattle();
                    }
                    return;
                }
                if (this.range != null) {
                    if (Tools.checkBoxInter(this.range[0], this.range[1], this.range[2], this.range[3], roleBox[0], roleBox[1], roleBox[2], roleBox[3])) {
                        if (this.actState == MySprite.ACT_WALK) {
                            this.actState = MySprite.ACT_RUN;
                            this.objPos = new short[] { GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition };
                            final int yOffset = this.objPos[1] - this.yPosition;
                            final int xOffset = this.objPos[0] - this.xPosition;
                            // Faces along the axis with the larger distance to the role; a tie
                            // faces horizontally.
                            if (Math.abs(yOffset) > Math.abs(xOffset)) {
                                if (yOffset < 0) {
                                    this.currentDirect = 1;
                                }
                                else {
                                    this.currentDirect = 0;
                                }
                            }
                            else if (xOffset < 0) {
                                this.currentDirect = 2;
                            }
                            else {
                                this.currentDirect = 3;
                            }
                        }
                        else if (this.actState == MySprite.ACT_RUN) {
                            this.objPos = new short[] { GameData.teamRoles[GameData.firstRoleIndex].xPosition, GameData.teamRoles[GameData.firstRoleIndex].yPosition };
                        }
                    }
                    else {
                        this.actState = MySprite.ACT_WALK;
                        this.objPos = null;
                    }
                }
            }
            else {
                // While the scene is busy (camera not settled, free scroll, flight, an auto-played
                // event or a message), the enemy drops back to wandering.
                this.actState = MySprite.ACT_WALK;
                this.objPos = null;
            }
            if (this.actState == MySprite.ACT_WALK) {
                if (this.canMove && this.autoMoving) {
                    if (this.startTime == 0L) {
                        this.startTime = System.currentTimeMillis();
                    }
                    // Unlike autoMove there is no pause: every walkTime ms a new random direction
                    // is drawn, and move runs every tick.
                    if (System.currentTimeMillis() - this.startTime > this.walkTime) {
                        this.startTime = System.currentTimeMillis();
                        if (this.autoMoveDirArr != null) {
                            this.currentDirect = this.autoMoveDirArr[Math.abs(SceneCanvas.ran.nextInt()) % this.autoMoveDirArr.length];
                        }
                        this.autoMoveDirArr = new byte[] { 0, 1, 2, 3 };
                    }
                    this.move();
                }
            }
            else if (this.actState == MySprite.ACT_RUN) {
                // chase the role without leaving the patrol range
                if (this.objPos != null && this.range != null) {
                    // The chase moves 2 pixels on both axes at once, with no collision test. Near
                    // an edge of range it snaps its box onto that edge instead: with range x at
                    // 100 and box x at 103, 103 - 5 < 100, so x moves by 3 and the box ends
                    // exactly at 100.
                    final byte runSpeed = 2;
                    if (this.objPos[0] < this.xPosition) {
                        if (enemyBox[0] - 5 >= this.range[0]) {
                            this.xPosition -= runSpeed;
                        }
                        else {
                            this.xPosition -= enemyBox[0] - this.range[0];
                        }
                    }
                    else if (enemyBox[0] + enemyBox[2] + 5 <= this.range[0] + this.range[2]) {
                        this.xPosition += runSpeed;
                    }
                    else {
                        this.xPosition += this.range[0] + this.range[2] - (enemyBox[0] + enemyBox[2]);
                    }
                    if (this.objPos[1] < this.yPosition) {
                        if (enemyBox[1] - 5 >= this.range[1]) {
                            this.yPosition -= runSpeed;
                        }
                        else {
                            this.yPosition -= enemyBox[1] - this.range[1];
                        }
                    }
                    else if (enemyBox[1] + enemyBox[3] + 5 <= this.range[1] + this.range[3]) {
                        this.yPosition += runSpeed;
                    }
                    else {
                        this.yPosition += this.range[1] + this.range[3] - (enemyBox[1] + enemyBox[3]);
                    }
                }
                if (SceneCanvas.self.threadStep % GameData.frameStep == 0) {
                    this.nextFrame(true);
                }
            }
        }
        else if (this.actState == MySprite.ACT_DIE) {}
        else if (this.actState == MySprite.ACT_appear) {
            this.actState = MySprite.ACT_WALK;
        }
    }
    
    /**
     * Probes 3 pixels sideways from the blocked box: down then up for horizontal travel, right
     * then left for vertical travel. It returns the first free offset as a unit vector {dx, dy},
     * or null when both sides are blocked or the facing is a standing code.
     */
    private short[] findRoad(final short[] block) {
        short[] road = null;
        if (block != null) {
            final int findDistance = 3;
            if (this.currentDirect == 2 || this.currentDirect == 3) {
                final short[] checkBox = block;
                final short[] checkBoxDown = { checkBox[0], (short)(checkBox[1] + findDistance), checkBox[2], checkBox[3] };
                final short[] checkBoxUp = { checkBox[0], (short)(checkBox[1] - findDistance), checkBox[2], checkBox[3] };
                if (!this.checkBoxCollision(checkBoxDown, null)) {
                    road = new short[2];
                    road[1] = 1;
                }
                else if (!this.checkBoxCollision(checkBoxUp, null)) {
                    road = new short[2];
                    road[1] = -1;
                }
            }
            else if (this.currentDirect == 1 || this.currentDirect == 0) {
                final short[] checkBox = block;
                final short[] checkBoxRight = { (short)(checkBox[0] + findDistance), checkBox[1], checkBox[2], checkBox[3] };
                final short[] checkBoxLeft = { (short)(checkBox[0] - findDistance), checkBox[1], checkBox[2], checkBox[3] };
                if (!this.checkBoxCollision(checkBoxRight, null)) {
                    road = new short[2];
                    road[0] = 1;
                }
                else if (!this.checkBoxCollision(checkBoxLeft, null)) {
                    road = new short[2];
                    road[0] = -1;
                }
            }
        }
        return road;
    }
    
    /**
     * Returns the box last computed by updateSize; it is null until updateSize has run for a
     * sprite with a graphic.
     */
    @Override
    public short[] getMaxSize() {
        return this.maxSize;
    }
    
    /**
     * Enemy attack is enBaseData[4] plus slot 2 of both per-battle modifier arrays; it is 0 plus
     * modifiers when the enemy or its data is null.
     */
    public int getEnemyAtk() {
        int total = 0;
        if (this.enemy != null && this.enemy.enBaseData != null) {
            total += this.enemy.enBaseData[4];
        }
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[2];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[2];
        }
        return total;
    }
    
    /**
     * Enemy defence is enBaseData[5] plus slot 3 of both per-battle modifier arrays.
     */
    public int getEnemyDef() {
        int total = 0;
        if (this.enemy != null && this.enemy.enBaseData != null) {
            total += this.enemy.enBaseData[5];
        }
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[3];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[3];
        }
        return total;
    }
    
    /**
     * Enemy speed is enBaseData[6] plus slot 4 of both per-battle modifier arrays.
     */
    public int getEnemySpeed() {
        int total = 0;
        if (this.enemy != null && this.enemy.enBaseData != null) {
            total += this.enemy.enBaseData[6];
        }
        if (this.addAbilitysOfBattleTemp_good != null) {
            total += this.addAbilitysOfBattleTemp_good[4];
        }
        if (this.addAbilitysOfBattleTemp_bad != null) {
            total += this.addAbilitysOfBattleTemp_bad[4];
        }
        return total;
    }
    
    static {
        // The battle states run from 0 to 5 and the AI states from 0 to 4, so the two sets share
        // values and must only be compared within their own field (actState for the AI states).
        PR_NAME = new String[] { "生命", "真气", "攻击", "防御", "速度", "回避", "暴击", "修为", "技能点", "怒气" };
        MySprite.STAND = 0;
        MySprite.ATK_ing = 1;
        MySprite.SKILL_ing = 2;
        MySprite.HURT = 3;
        MySprite.DEATH = 4;
        MySprite.USE_ITEM = 5;
        MySprite.ACT_WALK = 0;
        MySprite.ACT_RUN = 1;
        MySprite.ACT_Battle = 2;
        MySprite.ACT_DIE = 3;
        MySprite.ACT_appear = 4;
    }
}
