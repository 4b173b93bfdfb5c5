/**
 * Resolves attacks, skills and items between roles and enemySprite, and queues the numbers shown
 * over each target.
 */
public final class Battle {

    /** 己方数组 */
    MySprite[] roles;
    /** 敌方数组 */
    MySprite[] enemySprite;
    /** 是否暴击 */
    private boolean isCrit;
    /** 飙血数字数组 */
    private BloodNumber[] bloodNumberArr;

    /**
     * 获取伤害
     * @param sprite 需要更改的对象
     * @param totalAddAtk 总共增加命中数量
     * @param addAtkTime 已经增加命中数量
     * @param skillNum 怪物使用的技能编号
     * @param isTeam TRUE：队伍对象发动的攻击
     */
    private void getDamage(MySprite sprite, int totalAddAtk, int addAtkTime, int skillNum, boolean isTeam) {
        // Only playerNextAct 0, 1, 2 and 6 are handled; any other value does nothing. For 0,
        // targetIndex is read without a null check, so it must be set.
        if (sprite.playerNextAct == 0) {
            int totalValue = 0;
            byte type_bloodImg = 1;
            int x_bloodNum;
            int y_bloodNum;
            if (isTeam) {
                int add = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                int value = sprite.getBattleTotalAtk();
                // add_atk_def scales the party attacker's attack here and the party defender's
                // defence on the enemy side. Enemy attack and defence are never scaled by it.
                value = value * SmsPan.add_atk_def;
                // targetIndex values of 10 and up address enemySprite at that index minus 10.
                // Values below 10 address roles directly. Here targetIndex must be non-null and
                // targetIndex[0] must be at least 10.
                int getAtk_Enemy = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                totalValue = getTotalDamage(value, getAtk_Enemy) + add;
                // Keeps a hit from doing nothing when defence outweighs attack. The fallback is
                // half of statusData[0] plus 1, so 41 gives 21, before the hit share is applied.
                if (totalValue <= 0) {
                    totalValue = sprite.statusData[0] / 2 + 1;
                }
                // Spreads one hit's damage over several hit steps. The result is the share
                // addAtkTime/totalAddAtk, truncated. With 50 damage, addAtkTime 2 and totalAddAtk
                // 3, this gives 33. totalAddAtk must not be zero. A small value can truncate to 0:
                // the fallback of 1 with 1 of 3 hits gives 0, and then no popup is added.
                totalValue = (totalValue * addAtkTime) / totalAddAtk;
                int temp = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0] - 10], totalValue);
                // Party attacks count as critical only when isCrit is set and getBattleCrit
                // returned a positive value. Enemy attacks rely on a positive result alone.
                if (isCrit && temp > 0) {
                    totalValue = temp;
                    type_bloodImg = 2;
                }
                // A target with huZhao charges left takes the hit with its sign flipped. One
                // charge is used up, isATKed stays unset, and changeValue gets a positive change
                // instead of a negative one. The popup then shows a positive number.
                if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                        && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                    totalValue = -totalValue;
                    enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                } else {
                    enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                    addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                }
                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                        -totalValue);
                x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
            } else {
                getBattleDodge(roles[sprite.targetIndex[0]]);
                // This runs after the dodge roll, so a role with a huZhao charge never dodges and
                // always goes on to the shield branch below.
                if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                        && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                    roles[sprite.targetIndex[0]].dodgeSuccess = false;
                }
                if (!roles[sprite.targetIndex[0]].dodgeSuccess) {
                    int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                    int value = sprite.getEnemyAtk();
                    int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                    getAtk_Role = getAtk_Role * SmsPan.add_atk_def;
                    totalValue = getTotalDamage(value, getAtk_Role) + add;
                    if (totalValue <= 0) {
                        // The enemy fallback is a third of enBaseData[9] plus 1, so 30 gives 11.
                        totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                    }
                    totalValue = (totalValue * addAtkTime) / totalAddAtk;
                    int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                    if (temp > 0) {
                        totalValue = temp;
                        type_bloodImg = 2;
                    }
                    if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                            && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                        totalValue = -totalValue;
                        roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                    } else {
                        roles[sprite.targetIndex[0]].isATKed = true;
                        addAtkedAv(roles[sprite.targetIndex[0]]);
                    }
                    roles[sprite.targetIndex[0]].statusData[3] =
                            changeValue(roles[sprite.targetIndex[0]].statusData[3],
                            roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                } else {
                    // When the role dodges, no HP changes, totalValue stays 0 and only the dodge
                    // popup is shown.
                    type_bloodImg = 0;
                }
                x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
            }
            // Type 1 is a normal hit, 2 a critical and 0 a dodge. A dodge always shows a 0 popup,
            // while a hit shows -totalValue only when it is non-zero. The last argument is true
            // for enemy attacks.
            if (totalValue != 0 && type_bloodImg != 0) {//有数字显示并且闪避没发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        -totalValue, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            } else if (type_bloodImg == 0) {//闪避发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            }
        } else if (sprite.playerNextAct == 1) {//使用技能
            if (isTeam) {
                getDamageRoleUseSkill(sprite, sprite.choosedSkillOfBattle,
                        totalAddAtk, addAtkTime);
            } else {
                getDamageEnemyUseSkill(sprite, skillNum, totalAddAtk, addAtkTime);
            }
        } else if (sprite.playerNextAct == 2) {//使用道具
            if (isTeam) {
                // Only items aimed at the party are applied; items with any other target have no
                // effect here.
                if (Item.getTarget(sprite.choosedGoodsOfBattle.number) == 1) {//目标为我方的话
                    int[] usetype = Item.getUseType(sprite.choosedGoodsOfBattle.number);
                    for (byte i = 0; (sprite.targetIndex != null) && (i < sprite.targetIndex.length); i++) {
                        byte type_bloodImg = 1;
                        int value = 0;
                        int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
                        int y_bloodNum = roles[sprite.targetIndex[i]].byPosition - roles[sprite.targetIndex[i]].battleHeight;
                        if (usetype[0] == 1
                                || usetype[0] == 10) {//增加生命
                            // Dead roles gain nothing from item types 1 to 3; only type 4 acts on
                            // them.
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                value = usetype[1];
                                if (usetype[0] == 10) {//百分比
                                    // In percent mode this is max HP times usetype[1] percent,
                                    // plus a flat usetype[2]. With max HP 400, 25 and 10 this is
                                    // 110, and an artifact bonus of 20 then makes 132.
                                    value = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100 + usetype[2];
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[3] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[3],
                                        roles[sprite.targetIndex[i]].getShowTotalHPMax(), value);
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }
                        } else if (usetype[0] == 2
                                || usetype[0] == 11) {//增加内力
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                value = usetype[1];
                                if (usetype[0] == 11) {//百分比
                                    value = (roles[sprite.targetIndex[i]].getShowTotalMPMax() * usetype[1]) / 100 + usetype[2];
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[5] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[5],
                                        roles[sprite.targetIndex[i]].getShowTotalMPMax(), value);
                                type_bloodImg = 3;
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }
                        } else if (usetype[0] == 3
                                || usetype[0] == 12) {//既增加生命，也增加内力
                            if (roles[sprite.targetIndex[i]].statusData[3] > 0) {//角色如果活着
                                int add1 = usetype[1];
                                int add2 = usetype[2];
                                if (usetype[0] == 12) {//百分比
                                    // In percent mode both HP and MP use usetype[1]. usetype[2]
                                    // serves only as the flat MP amount of type 3.
                                    add1 = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100;
                                    add2 = (roles[sprite.targetIndex[i]].getShowTotalMPMax() * usetype[1]) / 100;
                                }
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                add1 = add1 + (add1 * add) / 100;
                                add2 = add2 + (add2 * add) / 100;
                                value = (add1 * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[3] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[3],
                                        roles[sprite.targetIndex[i]].getShowTotalHPMax(), value);
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                                value = (add2 * addAtkTime) / totalAddAtk;
                                roles[sprite.targetIndex[i]].statusData[5] = changeValue(
                                        roles[sprite.targetIndex[i]].statusData[5],
                                        roles[sprite.targetIndex[i]].getShowTotalMPMax(), value);
                                type_bloodImg = 3;
                                if (value > 0) {
                                    // Shifted down 30 so the MP number does not overlap the HP
                                    // number shown just before it.
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum + 30, true));
                                }
                            }

                        } else if (usetype[0] == 4) {//复活
                            if (roles[sprite.targetIndex[i]].statusData[3] <= 0) {//角色如果已倒下
                                value = (roles[sprite.targetIndex[i]].getShowTotalHPMax() * usetype[1]) / 100;
                                short add = Artifacts.getArToDrinkMedicineAdd(roles[sprite.targetIndex[i]].id);
                                value = value + (value * add) / 100;
                                value = (value * addAtkTime) / totalAddAtk;
                                // Revive adds to HP directly and clamps it to getShowTotalHPMax().
                                // With max HP 400 and usetype[1] of 30, a downed role gets 120
                                // before the artifact bonus and the hit share.
                                roles[sprite.targetIndex[i]].statusData[3] += value;
                                if (roles[sprite.targetIndex[i]].statusData[3]
                                        > roles[sprite.targetIndex[i]].getShowTotalHPMax()) {
                                    roles[sprite.targetIndex[i]].statusData[3] =
                                            roles[sprite.targetIndex[i]].getShowTotalHPMax();
                                }
                                if (value > 0) {
                                    bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
                                            new BloodNumber(value, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
                                }
                            }

                        }
                        // This is set for every target, even when nothing changed: a dead role
                        // with a healing item, a living one with a revive item, or a gain of 0.
                        roles[sprite.targetIndex[i]].isDrawUseGoods = true;
                    }
                }
            }

        } else if (sprite.playerNextAct == 6) {//直接伤害
            int totalValue = 0;
            int x_bloodNum = 0;
            int y_bloodNum = 0;
            byte type_bloodImg = 1;
            if (isTeam) {
                int add = Math.abs(SceneCanvas.ran.nextInt()) % 10;
                int value = sprite.getBattleTotalAtk();
                value = value * SmsPan.add_atk_def;
                if (sprite.targetIndex != null) {
                    // A party member hitting a role gets no dodge roll. The role's defence is not
                    // scaled by add_atk_def, unlike an enemy attack on a role.
                    if (sprite.targetIndex[0] < 10) {//攻击队友
                        int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                        totalValue = getTotalDamage(value, getAtk_Role) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.statusData[0] / 2 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = getBattleCrit(sprite, roles[sprite.targetIndex[0]], totalValue);
                        if (isCrit && temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            roles[sprite.targetIndex[0]].isATKed = true;
                            addAtkedAv(roles[sprite.targetIndex[0]]);
                        }
                        roles[sprite.targetIndex[0]].statusData[3] =
                                changeValue(roles[sprite.targetIndex[0]].statusData[3],
                                roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                        x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                        y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
                    } else {//攻击目标是敌人
                        int getAtk_Enemy = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                        totalValue = getTotalDamage(value, getAtk_Enemy) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.statusData[0] / 2 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0] - 10], totalValue);
                        if (isCrit && temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                                && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                            addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                        }
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                                -totalValue);
                        x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                        y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
                    }
                }
            } else {
                if (sprite.targetIndex != null) {
                    if (sprite.targetIndex[0] < 10) {//攻击目标是人物
                        getBattleDodge(roles[sprite.targetIndex[0]]);
                        if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            roles[sprite.targetIndex[0]].dodgeSuccess = false;
                        }
                        if (!roles[sprite.targetIndex[0]].dodgeSuccess) {
                            int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                            int value = sprite.getEnemyAtk();
                            int getAtk_Role = roles[sprite.targetIndex[0]].getBattleTotalDef();
                            getAtk_Role = getAtk_Role * SmsPan.add_atk_def;
                            totalValue = getTotalDamage(value, getAtk_Role) + add;
                            if (totalValue <= 0) {
                                totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                            }
                            totalValue = (totalValue * addAtkTime) / totalAddAtk;
                            int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                            if (temp > 0) {
                                totalValue = temp;
                                type_bloodImg = 2;
                            }
                            if (roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good != null
                                    && roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                                totalValue = -totalValue;
                                roles[sprite.targetIndex[0]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                            } else {
                                roles[sprite.targetIndex[0]].isATKed = true;
                                addAtkedAv(roles[sprite.targetIndex[0]]);
                            }
                            roles[sprite.targetIndex[0]].statusData[3] =
                                    changeValue(roles[sprite.targetIndex[0]].statusData[3],
                                    roles[sprite.targetIndex[0]].getShowTotalHPMax(), -totalValue);
                        } else {
                            type_bloodImg = 0;
                        }
                        x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
                        y_bloodNum = roles[sprite.targetIndex[0]].byPosition - roles[sprite.targetIndex[0]].battleHeight;
                    } else {//攻击队友
                        // An enemy hitting another enemy gets no dodge roll. The enemy fallback
                        // and crit rules apply, and the defender's defence is not scaled.
                        int add = Math.abs(SceneCanvas.ran.nextInt()) % 5;
                        int value = sprite.getEnemyAtk();
                        int getAtk_Role = enemySprite[sprite.targetIndex[0] - 10].getEnemyDef();
                        totalValue = getTotalDamage(value, getAtk_Role) + add;
                        if (totalValue <= 0) {
                            totalValue = sprite.enemy.enBaseData[9] / 3 + 1;
                        }
                        totalValue = (totalValue * addAtkTime) / totalAddAtk;
                        int temp = Enemy.getEnemyBattleCrit(sprite, totalValue);
                        if (temp > 0) {
                            totalValue = temp;
                            type_bloodImg = 2;
                        }
                        if (enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good != null
                                && enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
                            totalValue = -totalValue;
                            enemySprite[sprite.targetIndex[0] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
                        } else {
                            enemySprite[sprite.targetIndex[0] - 10].isATKed = true;
                            addAtkedAv(enemySprite[sprite.targetIndex[0] - 10]);
                        }
                        enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] = changeValue(
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0],
                                enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[1],
                                -totalValue);
                        x_bloodNum = enemySprite[sprite.targetIndex[0] - 10].bxPosition;
                        y_bloodNum = enemySprite[sprite.targetIndex[0] - 10].byPosition - enemySprite[sprite.targetIndex[0] - 10].battleHeight;
                    }
                }
            }
            if (totalValue != 0 && type_bloodImg != 0) {//有数字显示并且闪避没发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        -totalValue, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            } else if (type_bloodImg == 0) {//闪避发生
                bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
                        0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
            }
        }
    }
}
