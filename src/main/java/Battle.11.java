public final class Battle {
    /**
     * Static, so it is shared by every Battle instance and counts each successful money steal.
     */
    static int lostMoneyCount;
    private Animate[] avArr_specialEffect;
    private BloodNumber[] bloodNumberArr;

    /**
     * Applies one skill effect from attackerSp to attackedSp. When isTeam is true, a team member
     * attacks and the target is read through enemy.enBaseData, used as current HP, HP max, current
     * MP and MP max. When isTeam is false, an enemy attacks and the target's HP and MP are
     * statusData[3] and statusData[5].
     */
    private void getSpecialEffectDamage(MySprite attackerSp, MySprite attackedSp, byte effNum, byte skLevel, int totalAttack, int totalDamage, int totalDEF, boolean isTeam) {
        Animate av_specialEffect;
        short effIndex = Skill.getEffectIndex(effNum);
        // A negative effect index does nothing, not even an animation.
        if (effIndex >= 0) {
            byte skSpType = Skill.skSpType[effIndex];
            boolean isPass = true;
            // Kill, stop and confusion effects cast by the team do not work on bosses
            if ((skSpType == 13 || skSpType == 12 || skSpType == 20) && isTeam && attackedSp.enemy.isBoss == 1) {
                isPass = false;
            }
            if (isPass) {
                av_specialEffect = new Animate();
                // "0" keeps the default images of btex.av. Any other name replaces btskex01.gf
                // with that name plus ".gf".
                if (Skill.skSpAvArr[effIndex].equals("0")) {
                    av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", 0);
                } else {
                    av_specialEffect.readFile("/battle/btex.av", "/battle/pics/", new String[]{"btskex01.gf"}, new String[]{new StringBuilder(String.valueOf(Skill.skSpAvArr[effIndex])).append(".gf").toString()}, 0);
                }
                // A random offset between -4 and 4 on each axis keeps repeated hits on one target
                // from drawing exactly on top of each other.
                av_specialEffect.setPosition(attackedSp.bxPosition + MyTools.getRandInt(-4, 4), (attackedSp.byPosition - attackedSp.battleHeight) + MyTools.getRandInt(-4, 4));
                this.avArr_specialEffect = MyTools.addToAniArr(this.avArr_specialEffect, av_specialEffect);
                int frameDamage = 0;
                byte type_bloodImg = 1;
                int x_bloodNum;
                int y_bloodNum;
                // Types 1, 7 and 11 only damage the target. Type 1 uses a flat amount, type 7 a
                // percent of totalDamage, and type 11 a percent of the target's current HP. E.g.
                // type 7 at 150 with totalDamage 80 gives 120, and type 11 at 40 against 500 HP
                // gives 200.
                if (skSpType == 1 || skSpType == 11 || skSpType == 7) {
                    if (skSpType == 1) {
                        frameDamage = getEffectDamage(effNum, skLevel);
                    } else if (skSpType == 7) {
                        frameDamage = (getEffectDamage(effNum, skLevel) * totalDamage) / 100;
                    }
                    if (isTeam) {
                        // Type 11 damage is worked out here, not with the other types above,
                        // because the target's current HP is stored in a different place on each
                        // side.
                        if (skSpType == 11) {
                            frameDamage = (getEffectDamage(effNum, skLevel) * attackedSp.enemy.enBaseData[0]) / 100;
                        } else if (skSpType == 7) {
                            // Type 7 also costs the attacker speed. While the attacker is alive,
                            // ability 4 on the attacker drops by a percent of its own speed for
                            // buffCycle cycles. E.g. speed 60 at 25 percent is a cut of 15.
                            byte buffCycle = getEffectCycle2(effNum, skLevel);
                            if (attackerSp.statusData[3] > 0) {
                                int cutSpeed = (attackerSp.getShowTotalSpeed() * getEffectDamage2(effNum, skLevel)) / 100;
                                addAbilitysOfBattleTemp(attackerSp, 4, -cutSpeed, buffCycle);
                            }
                        }
                        // A target already at 0 HP is not changed, but its number below is still
                        // shown.
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                        }
                    } else {
                        if (skSpType == 11) {
                            frameDamage = (getEffectDamage(effNum, skLevel) * attackedSp.statusData[3]) / 100;
                        } else if (skSpType == 7) {
                            byte buffCycle = getEffectCycle2(effNum, skLevel);
                            if (attackerSp.enemy.enBaseData[0] > 0) {
                                int cutSpeed = (attackerSp.getEnemySpeed() * getEffectDamage2(effNum, skLevel)) / 100;
                                addAbilitysOfBattleTemp(attackerSp, 4, -cutSpeed, buffCycle);
                            }
                        }
                        if (attackedSp.statusData[3] > 0) {
                            attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                        }
                    }
                    x_bloodNum = attackedSp.bxPosition;
                    y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                    if (!(frameDamage == 0 || type_bloodImg == 0)) {
                        // A negative value shows a loss. The side flag is the inverse of the one
                        // used for the attacker's own numbers.
                        this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                    }
                } else if (skSpType == 3 || skSpType == 4) {
                    // Types 3 and 4 steal HP or MP. The attacker gains the full amount even if the
                    // target has less left or none at all. The attacker's number is shown before
                    // the target's.
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (skSpType == 3) {
                            attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), frameDamage);
                        } else if (skSpType == 4) {
                            // Image type 3 marks MP numbers, and type 1 marks HP numbers.
                            type_bloodImg = 3;
                            attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), frameDamage);
                        }
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
                        }
                        if (skSpType == 3) {
                            if (attackedSp.enemy.enBaseData[0] > 0) {
                                attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                            }
                        } else if (skSpType == 4 && attackedSp.enemy.enBaseData[2] > 0) {
                            attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    } else {
                        if (skSpType == 3) {
                            attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], frameDamage);
                        } else if (skSpType == 4) {
                            type_bloodImg = 3;
                            attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], frameDamage);
                        }
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, isTeam));
                        }
                        if (skSpType == 3) {
                            if (attackedSp.statusData[3] > 0) {
                                attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                            }
                        } else if (skSpType == 4 && attackedSp.statusData[5] > 0) {
                            attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (!(frameDamage == 0 || type_bloodImg == 0)) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    }
                } else if (skSpType == 6) {
                    // Drains both HP and MP from the target into the attacker
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), frameDamage);
                        attackerSp.statusData[5] = changeValue(attackerSp.statusData[5], attackerSp.getShowTotalMPMax(), frameDamage);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 1, x_bloodNum, y_bloodNum, isTeam));
                            // The MP number is drawn 5 pixels below the HP number so the two do
                            // not overlap.
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
                        }
                        // HP and MP are both drained only while the target's HP is above 0, so a
                        // target at 0 HP keeps its MP. The attacker has already gained both
                        // amounts regardless.
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -frameDamage);
                            attackedSp.enemy.enBaseData[2] = changeValue(attackedSp.enemy.enBaseData[2], attackedSp.enemy.enBaseData[3], -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
                        }
                    } else {
                        attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], frameDamage);
                        attackerSp.enemy.enBaseData[2] = changeValue(attackerSp.enemy.enBaseData[2], attackerSp.enemy.enBaseData[3], frameDamage);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 1, x_bloodNum, y_bloodNum, isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, isTeam));
                        }
                        if (attackedSp.statusData[3] > 0) {
                            attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -frameDamage);
                            attackedSp.statusData[5] = changeValue(attackedSp.statusData[5], attackedSp.getShowTotalMPMax(), -frameDamage);
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (frameDamage != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 3, x_bloodNum, y_bloodNum + 5, !isTeam));
                        }
                    }
                } else if (skSpType == 10) {
                    int num1 = getEffectDamage(effNum, skLevel);
                    int num2 = getEffectDamage2(effNum, skLevel);
                    // The percent is a random value drawn between the two effect damages.
                    int percent = MyTools.getRandInt(num1, num2);
                    if (isTeam) {
                        // If the target is already at 0 HP, the whole exchange is skipped and the
                        // attacker pays nothing.
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            // The team attacker pays a percent of its current HP, and the target
                            // loses getEffectDamage3 times that amount. E.g. 300 HP at 20 percent
                            // costs 60, and with a multiplier of 3 the target loses 180.
                            int Hp = (attackerSp.statusData[3] * percent) / 100;
                            int dgeHp = getEffectDamage3(effNum) * Hp;
                            attackerSp.statusData[3] = changeValue(attackerSp.statusData[3], attackerSp.getShowTotalHPMax(), -Hp);
                            attackedSp.enemy.enBaseData[0] = changeValue(attackedSp.enemy.enBaseData[0], attackedSp.enemy.enBaseData[1], -dgeHp);
                            x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                            y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                            if (Hp != 0) {
                                this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-Hp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            }
                            x_bloodNum = attackedSp.bxPosition;
                            y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                            if (dgeHp != 0) {
                                this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-dgeHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                            }
                        }
                    } else if (attackedSp.statusData[3] > 0) {
                        // An enemy attacker pays a percent of its HP max, while a team attacker
                        // pays a percent of its current HP.
                        int Hp = (attackerSp.enemy.enBaseData[1] * percent) / 100;
                        int dgeHp = getEffectDamage3(effNum) * Hp;
                        attackerSp.enemy.enBaseData[0] = changeValue(attackerSp.enemy.enBaseData[0], attackerSp.enemy.enBaseData[1], -Hp);
                        attackedSp.statusData[3] = changeValue(attackedSp.statusData[3], attackedSp.getShowTotalHPMax(), -dgeHp);
                        x_bloodNum = attackerSp.bxPosition + attackerSp.xoff;
                        y_bloodNum = (attackerSp.byPosition + attackerSp.yoff) - attackerSp.battleHeight;
                        if (Hp != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-Hp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                        }
                        x_bloodNum = attackedSp.bxPosition;
                        y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                        if (dgeHp != 0) {
                            this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-dgeHp, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                        }
                    }
                } else if (skSpType == 12) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_stop, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        // Status effects cast by an enemy on a player are skipped during event
                        // battles. The same holds for the status types below.
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_stop, 0, sTime);
                    }
                    // The command timer resets in every normal battle, but in an event battle only
                    // when an enemy casts. It also resets when the stop above was not applied, for
                    // example because the target was already at 0 HP or because an enemy cast it
                    // on a player during an event battle.
                    if (!SceneCanvas.self.game.eventManager.eventBattle || !isTeam) {
                        attackedSp.startTime_battleCommand = 0L;
                        attackedSp.curTime_battleCommand1 = 0;
                        attackedSp.curTime_battleCommand = 0;
                        attackedSp.totalTime_battleCommand = 0;
                        attackedSp.state_battleCount = 0;
                        if (attackedSp.round_addAbilitysOfBattleTemp_bad != null) {
                            // The stop round counter drops by one even if no stop was added above.
                            // This only happens when the array exists.
                            attackedSp.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop]--;
                        }
                    }
                } else if (skSpType == 13) {
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            // The whole remaining HP is shown as damage. A target already at 0 HP
                            // leaves frameDamage at 0, so no number appears.
                            frameDamage = attackedSp.enemy.enBaseData[0];
                            attackedSp.enemy.enBaseData[0] = 0;
                        }
                    } else if (attackedSp.statusData[3] > 0) {
                        frameDamage = attackedSp.statusData[3];
                        attackedSp.statusData[3] = 0;
                    }
                    x_bloodNum = attackedSp.bxPosition;
                    y_bloodNum = attackedSp.byPosition - attackedSp.battleHeight;
                    if (frameDamage != 0) {
                        this.bloodNumberArr = BloodNumber.addToBloodNumberArr(this.bloodNumberArr, new BloodNumber(-frameDamage, 1, 1, x_bloodNum, y_bloodNum, !isTeam));
                    }
                } else if (skSpType == 14) {
                    if (isTeam) {
                        // Money is stolen at most once per target, and only by the team. An enemy
                        // casting this type does nothing.
                        if (attackedSp.enemy.enBaseData[0] > 0 && !attackedSp.isLostMoney) {
                            int lostMoney = getLostMoney(effNum, attackedSp);
                            GameData.addMoney(lostMoney);
                            attackedSp.isLostMoney = true;
                            lostMoneyCount++;
                        }
                    }
                } else if (skSpType == 15) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            // Fire is stored as a negative value lasting sTime cycles.
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_fire, -frameDamage, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_fire, -frameDamage, sTime);
                    }
                } else if (skSpType == 19) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        // A team caster may target an ally, whose speed comes from
                        // getShowTotalSpeed, while an enemy target uses getEnemySpeed. E.g. 20
                        // percent of speed 50 raises ability 4 by 10.
                        if (GameData.roleInTeam(attackedSp)) {
                            int value = (getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalSpeed()) / 100;
                            addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                        } else if (attackedSp.enemy.enBaseData[0] > 0) {
                            int value = (getEffectDamage(effNum, skLevel) * attackedSp.getEnemySpeed()) / 100;
                            addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        int value = (getEffectDamage(effNum, skLevel) * attackedSp.getShowTotalSpeed()) / 100;
                        addAbilitysOfBattleTemp(attackedSp, 4, value, sTime);
                    }
                } else if (skSpType == 20) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_hunLuan, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_hunLuan, 0, sTime);
                    }
                } else if (skSpType == 21) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        // Unlike the other status types, this one applies regardless of the
                        // target's HP or an event battle, on both sides.
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_huZhao, 0, sTime);
                    } else {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_huZhao, 0, sTime);
                    }
                } else if (skSpType == 22) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_cannotUseSkill, 0, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, MySprite.tempType_cannotUseSkill, 0, sTime);
                    }
                } else if (skSpType == 23) {
                    byte sTime = getEffectCycle(effNum, skLevel);
                    frameDamage = getEffectDamage(effNum, skLevel);
                    if (isTeam) {
                        if (attackedSp.enemy.enBaseData[0] > 0) {
                            // Ability 0 is lowered by frameDamage for sTime cycles.
                            addAbilitysOfBattleTemp(attackedSp, 0, -frameDamage, sTime);
                        }
                    } else if (attackedSp.statusData[3] > 0 && !SceneCanvas.self.game.eventManager.eventBattle) {
                        addAbilitysOfBattleTemp(attackedSp, 0, -frameDamage, sTime);
                    }
                }
            }
        }
    }
}
