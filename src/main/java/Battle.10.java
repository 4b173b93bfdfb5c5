import javax.microedition.lcdui.Graphics;

public final class Battle {
	private Animate[] avArr_specialEffect;
	MySprite[] roles;
	MySprite[] enemySprite;
	private boolean isCrit;
	private BloodNumber[] bloodNumberArr;
	private boolean cityShock;
	// 特殊效果
	private boolean isPlayExtraAv;// 播放额外AV，特殊效果
	private Animate av_extra;// 额外AV ./battle/btskst.av
	private boolean spectialEffectCityShock;// 专门判断特殊效果

	private void getDamageRoleUseSkill(MySprite sprite, Skill sk, int totalPercentage, int curPercentage) {
		if (sprite == null || sk == null || totalPercentage == 0 || curPercentage == 0) {
			return;
		}
		byte type_bloodImg = 1;// 1 普通 ; 2 暴击 ; 3 元气恢复
		// 当前技能数据有效：
		short skIndex = Skill.getSkNumberIndex(sk.number);
		if (skIndex >= 0) {
			// 我方使用范围类技能：
			if (Skill.getSkillType(sk.number)[0] == 1) {
				for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
					// 技能攻击力量：
					int totalDamage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i] - 10], sk);
					// 实际判定攻击后的攻击力量：
					int frameDamage = totalDamage * curPercentage / totalPercentage;
					// 检测是否暴击
					int damageCrit = getBattleCrit(sprite, enemySprite[sk.targetIndex[i] - 10], frameDamage);
					if (isCrit && damageCrit > 0) {
						frameDamage = damageCrit;
						type_bloodImg = 2;
					}
					// 扣减目标生命值
					if (enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good != null
							&& enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
						// An active 护罩 flips the sign, so the value passed to changeValue is
						// positive. Each absorbed hit uses up one 护罩 charge, and the 被攻击 AV is
						// skipped.
						frameDamage = -frameDamage;
						enemySprite[sk.targetIndex[i] - 10].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
					} else {
						// 被攻击记录，遍历到下侧界显玩家时，播放攻击av
						enemySprite[sk.targetIndex[i] - 10].isATKed = true;
						addAtkedAv(enemySprite[sk.targetIndex[i] - 10]);
					}
					enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[0] = changeValue(
							enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[0],
							enemySprite[sk.targetIndex[i] - 10].enemy.enBaseData[1], -frameDamage);
					// 显示伤害数字
					int x_bloodNum = enemySprite[sk.targetIndex[i] - 10].bxPosition;
					int y_bloodNum = enemySprite[sk.targetIndex[i] - 10].byPosition
							- enemySprite[sk.targetIndex[i] - 10].battleHeight;
					if (frameDamage != 0 && type_bloodImg != 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(-frameDamage,
								1, type_bloodImg, x_bloodNum, y_bloodNum, false));
					}
				}
			} else if (Skill.getSkillType(sk.number)[0] == 2) {
				// 全身类：
				byte cycle = Skill.getGoAround(sprite, sk.number, sk.level);// 获取回合数
				// Support skills index roles directly, with no offset of 10.
				for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
					// 技能恢复量：
					int totalDamage = (Skill.getTotalAssistant(roles[sk.targetIndex[i]], sk.number, sk.level)
							* SmsPan.add_atk_def);// 技能恢复值
					// 实际判定攻击后的恢复量：
					int frameDamage = totalDamage * curPercentage / totalPercentage;
					// 加血扣血需要判定目标死活
					if (roles[sk.targetIndex[i]].statusData[3] > 0) {
						if (Skill.getSkillType(sk.number)[1] == 0) {
							// 全身类恢复生命：
							roles[sk.targetIndex[i]].statusData[3] = changeValue(roles[sk.targetIndex[i]].statusData[3],
									roles[sk.targetIndex[i]].getShowTotalHPMax(), frameDamage);
							// 显示恢复数字
							int x_bloodNum = roles[sk.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sk.targetIndex[i]].byPosition - roles[sk.targetIndex[i]].battleHeight;
							if (frameDamage != 0 && type_bloodImg != 0) {
								bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
										frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum,
										true));
							}
						} else if (Skill.getSkillType(sk.number)[1] == 1) {
							// 全身类恢复元气：
							type_bloodImg = 3;
							roles[sk.targetIndex[i]].statusData[5] = changeValue(roles[sk.targetIndex[i]].statusData[5],
									roles[sk.targetIndex[i]].getShowTotalMPMax(), frameDamage);
							// 显示恢复数字
							int x_bloodNum = roles[sk.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sk.targetIndex[i]].byPosition - roles[sk.targetIndex[i]].battleHeight;
							if (frameDamage != 0 && type_bloodImg != 0) {
								bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(
										frameDamage, 1, type_bloodImg, x_bloodNum, y_bloodNum,
										true));
							}
						} else {
							// 全身类补充状态：
							addAbilitysOfBattleTemp(roles[sk.targetIndex[i]], Skill.getSkillType(sk.number)[1], totalDamage,
									cycle);
						}
					}
				}
			}
		}
	}

	private void getDamageEnemyUseSkill(MySprite sprite, int skillNum, int totalPercentage, int curPercentage) {
		if (sprite == null || totalPercentage == 0 || curPercentage == 0) {
			return;
		}
		byte type_bloodImg = 1;// 0 闪避 ; 1 普通 ; 2 暴击
		// 当前技能数据有效：
		short skIndex = Skill.getSkNumberIndex(skillNum);
		if (skIndex >= 0) {
			// Enemy skill level is enBaseData[9] / 10, capped at 6. For example, 45 gives 4 and 75
			// gives 6.
			byte skLv = (byte) (sprite.enemy.enBaseData[9] / 10);// 敌人技能等级：
			if (skLv > 6) {
				skLv = 6;
			}
			// 敌方使用范围类技能：
			if (Skill.getSkillType(skillNum)[0] == 1) {
				int frameDamage = 0;
				// 技能攻击力量：
				int totalAttack = Skill.getTotalAttack(sprite, (byte) skillNum, skLv, (byte) 2);
				for (byte i = 0; sprite.targetIndex != null && i < sprite.targetIndex.length; i++) {
					// 每个目标重新判定显示类型
					type_bloodImg = 1;
					// 闪避
					getBattleDodge(roles[sprite.targetIndex[i]]);
					if (roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good != null
							&& roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
						// 护罩 overrides the dodge roll, so a shielded role always takes the hit
						// path below.
						roles[sprite.targetIndex[i]].dodgeSuccess = false;// 护罩不能闪避
					}
					if (roles[sprite.targetIndex[i]].dodgeSuccess == false) {
						// 技能攻击力量：
						int totalDamage = getSkillDamageOfEnemyRestrain(sprite, roles[sprite.targetIndex[i]],
								skillNum, totalAttack);
						// 实际判定攻击后的攻击力量：
						frameDamage = totalDamage * curPercentage / totalPercentage;
						// 检测是否暴击
						int damageCrit = Enemy.getEnemyBattleCrit(sprite, frameDamage);
						if (damageCrit > 0) {
							frameDamage = damageCrit;
							type_bloodImg = 2;
						}
						if (roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good != null
								&& roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao] > 0) {
							frameDamage = -frameDamage;
							roles[sprite.targetIndex[i]].round_addAbilitysOfBattleTemp_good[MySprite.tempType_huZhao]--;
						} else {
							// 被攻击记录，遍历到下侧界显玩家时，播放攻击av
							roles[sprite.targetIndex[i]].isATKed = true;
							addAtkedAv(roles[sprite.targetIndex[i]]);
						}
						// 扣减目标生命值
						roles[sprite.targetIndex[i]].statusData[3] = changeValue(roles[sprite.targetIndex[i]].statusData[3],
								roles[sprite.targetIndex[i]].getShowTotalHPMax(), -frameDamage);
					} else {
						// Type 0 marks a dodge. It is drawn as a 0 number by the else branch
						// below, even though frameDamage may still hold the previous target's
						// value.
						type_bloodImg = 0;
					}
					// 显示伤害数字
					int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
					int y_bloodNum = roles[sprite.targetIndex[i]].byPosition - roles[sprite.targetIndex[i]].battleHeight;
					if (frameDamage != 0 && type_bloodImg != 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(-frameDamage,
								1, type_bloodImg, x_bloodNum, y_bloodNum, true));
					} else if (type_bloodImg == 0) {
						bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr, new BloodNumber(0,
								1, type_bloodImg, x_bloodNum, y_bloodNum, true));
					}
				}
			}
		}
	}

	public void updataSpriteTimes() {
		// This is one combined index. Values below roles.length are roles, and the rest map to
		// enemySprite[i - roles.length]. The byte index limits the combined count to 127.
		for (byte i = 0; i < roles.length + enemySprite.length; i++) {
			if (i < roles.length) {// 角色遍历
				// Only living sprites whose state_battleCount is 0 copy their command time and
				// restart it.
				if (roles[i].statusData[3] > 0 && roles[i].state_battleCount == 0) {
					roles[i].curTime_battleCommand1 = roles[i].curTime_battleCommand;
					roles[i].startTime_battleCommand = 0;
				}
				continue;
			}
			// 怪物遍历
			if (enemySprite[i - roles.length].enemy.enBaseData[0] > 0
					&& enemySprite[i - roles.length].state_battleCount == 0) {
				enemySprite[i - roles.length].curTime_battleCommand1 = enemySprite[i - roles.length].curTime_battleCommand;
				enemySprite[i - roles.length].startTime_battleCommand = 0;
			}
		}
	}

	private void getSpecialEffect(Skill sk, int skNum, MySprite sprite) {
		// 简述	是否触发特殊效果
		short skIndex = Skill.getSkNumberIndex(skNum);
		if (skIndex >= 0 && Skill.skSpArr[skIndex] > 0) {
			// 进行几率判定
			byte odds = (byte) (Math.abs(SceneCanvas.ran.nextInt()) % 100);
			byte skLv = 1;
			if (sk != null) {
				skLv = sk.level;
			}
			if (odds <= getEffectOdds(Skill.skSpArr[skIndex], skLv)) {
				// 播放特殊效果提示AV
				isPlayExtraAv = true;
				// The effect AV is loaded once and reused on later triggers.
				if (av_extra == null) {
					av_extra = new Animate();
					av_extra.readFile("/battle/btskst.av", "/battle/pics/", 0);
				}
				// 攻击目标及计算特殊效果伤害
				if (sk != null) {
					// 我方使用的技能，以我方数组为攻击源攻击敌方数组
					int totalAttack = Skill.getTotalAttack(sprite, sk.number, sk.level, (byte) 1)
							* SmsPan.add_atk_def;
					for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++) {
						// Our skill may list our own roles, with indexes below 10, as well as
						// enemies at 10 and above.
						if (sk.targetIndex[i] < 10) {
							int enemyDEF = roles[sk.targetIndex[i]].getEnemyDef();// MySprite受到的防御力
							// 技能攻击力量：
							int totalDamage = getSkillDamageOfRoleRestrain(sprite, roles[sk.targetIndex[i]], sk);
							getSpecialEffectDamage(sprite, roles[sk.targetIndex[i]], Skill.skSpArr[skIndex], sk.level,
									totalAttack, totalDamage, enemyDEF, true);
						} else {
							int enemyDEF = enemySprite[sk.targetIndex[i] - 10].getEnemyDef();// MySprite受到的防御力
							// 技能攻击力量：
							int totalDamage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i] - 10],
									sk);
							getSpecialEffectDamage(sprite, enemySprite[sk.targetIndex[i] - 10], Skill.skSpArr[skIndex],
									sk.level, totalAttack, totalDamage, enemyDEF, true);
							// 必须强制城市震动：
							spectialEffectCityShock = true;
							if (cityShock == false) {
								cityShock = true;
							}
						}
					}
				} else {
					// 敌方使用的技能，以敌方数组为攻击源攻击我方数组
					byte skLevel = skLv;
					// 技能攻击力量：
					int totalAttack = Skill.getTotalAttack(sprite, (byte) skNum, skLevel, (byte) 2);
					for (byte i = 0; sprite.targetIndex != null && i < sprite.targetIndex.length; i++) {
						// Role defence is scaled by SmsPan.add_atk_def, which keeps it on the same
						// scale as the scaled attack used for our side.
						int roleDEF = roles[sprite.targetIndex[i]].getBattleTotalDef() * SmsPan.add_atk_def;// MySprite受到的防御力
						// 技能攻击力量：
						int totalDamage = getSkillDamageOfEnemyRestrain(sprite, roles[sprite.targetIndex[i]], skNum,
								totalAttack);
						getSpecialEffectDamage(sprite, roles[sprite.targetIndex[i]], Skill.skSpArr[skIndex], skLevel,
								totalAttack, totalDamage, roleDEF, false);
					}
				}
			}
		}
	}

	private boolean drawSpecialEffect(Graphics g) {
		// 简述	特殊效果动画播放
		boolean isAllPlayOver = false;
		for (byte i = 0; avArr_specialEffect != null && i < avArr_specialEffect.length; i++) {
			if (avArr_specialEffect[i] != null) {
				avArr_specialEffect[i].paint(g);
				// A slot is cleared once its last frame has been painted. Otherwise it advances
				// only on even thread steps, so it plays at half the thread rate.
				if (avArr_specialEffect[i].getFrame() >= avArr_specialEffect[i].getFrameLength() - 1) {
					avArr_specialEffect[i] = null;
				} else if (SceneCanvas.self.threadStep % 2 == 0) {
					avArr_specialEffect[i].nextFrame(false);
				}
			}
		}
		isAllPlayOver = true;
		for (byte i = 0; avArr_specialEffect != null && i < avArr_specialEffect.length; i++) {
			if (avArr_specialEffect[i] != null) {
				isAllPlayOver = false;
				break;
			}
		}
		// This returns true and drops the array once every slot is empty. It also returns true
		// when the array was already null.
		if (isAllPlayOver) {
			avArr_specialEffect = null;
			return true;
		}
		return false;
	}
}
