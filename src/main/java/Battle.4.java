import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	private short counter_actionStep = -1;
	private short counter_skillEffectStep_enemy = -1;
	private short[][] step_skillEffect_enemy;
	private short[][] step_skillEffectAtked_enemy;
	private byte step_skillEffectStop_enemy;
	private byte sign_skillEffectStop_enemy;
	int shake;
	static byte bState;
	private Animate skillEffect_enemy;
	static int count_batter;
	private String[][] strArr_LvUpInfo;
	private short[] index_infoShow;
	private long[] time_curInfoShow;
	private Animate[][] avArr_lvUpStar;
	private boolean isCrit;
	private boolean turnTimerOn;
	private boolean isPlayExtraAv;
	private boolean isDrawCritNum;
	static Image finger;
	MySprite[] roles;
	MySprite[] enemySprite;
	MySprite curRole;
	private MySprite curEnemy;
	private Animate av_extra;

	private void drawEnemy(Graphics g, MySprite sp) {
		if (sp == null || sp.battleani == null || !sp.visible) {
			return;
		}
		// The scripted action runs only for the current enemy in state 4, while its enBaseData[0]
		// is above zero and the turn timer is on. Other enemies fall through to the idle or hit
		// branches.
		if (this.curEnemy == sp && bState == 4
				&& sp.enemy.enBaseData[0] > 0 && turnTimerOn) {
			if (sp.playerNextAct == 0 || sp.playerNextAct == 6) {
				// physical attack: step towards the target, hit, then return
				byte oVal = 4;
				byte recoverStep = 5;
				byte backstep = 10;
				byte endstep = 13;
				byte endstep2 = 16;
				// counter_actionStep is only read here. Step 0 places the sprite at the target, 5
				// nudges it, 10 deals damage, 13 nudges it back and 16 ends the turn.
				if (this.counter_actionStep == 0) {
					// A targetIndex of 10 or more means enemySprite[index - 10], so 12 is
					// enemySprite[2]. Act 6 against an enemy mirrors the sprite and stands 35 px
					// to the target's right; otherwise it stands 35 px left of the role.
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						if (sp.battleani != null) {
							sp.battleani.hMirror = true;
						}
						sp.xoff = ((short) (this.enemySprite[((int) sp.targetIndex[0] - 10)].bxPosition
								- sp.bxPosition + 35));
						sp.yoff = ((short) (this.enemySprite[((int) sp.targetIndex[0] - 10)].byPosition - sp.byPosition));
					} else {
						sp.xoff = ((short) (this.roles[sp.targetIndex[0]].bxPosition
								- sp.bxPosition - 35));
						sp.yoff = ((short) (this.roles[sp.targetIndex[0]].byPosition - sp.byPosition));
					}
				} else if (this.counter_actionStep == recoverStep) {
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						// This 4 px nudge is undone at endstep, so the offset is back at the
						// step-0 value before endstep2 zeroes it.
						sp.xoff = ((short) (sp.xoff - oVal));
					} else {
						sp.xoff = ((short) (sp.xoff + oVal));
					}
				} else if (this.counter_actionStep == backstep) {
					// A plain attack deals 100 of 100 percent, with -1 meaning no skill.
					getDamage(sp, 100, 100, -1, false);
				} else if (this.counter_actionStep == endstep) {
					if (sp.playerNextAct == 6
							&& sp.targetIndex != null
							&& sp.targetIndex[0] >= 10) {
						sp.xoff = ((short) (sp.xoff + oVal));
					} else {
						sp.xoff = ((short) (sp.xoff - oVal));
					}
				} else if (this.counter_actionStep == endstep2) {
					sp.xoff = 0;
					sp.yoff = 0;
					if (sp.battleani != null) {
						sp.battleani.hMirror = false;
					}
					// Setting -1 stops the sequence. Clearing the command timers and turnTimerOn
					// ends this enemy's turn.
					this.counter_actionStep = -1;
					sp.state_battleCount = 0;
					sp.startTime_battleCommand = 0L;
					sp.curTime_battleCommand1 = 0;
					sp.curTime_battleCommand = 0;
					sp.totalTime_battleCommand = 0;
					this.turnTimerOn = false;
				}
			} else if (sp.playerNextAct == 1) {
				// sign_skillEffectStop_enemy makes the stop-step effect fire once, even while the
				// counter stays on that step.
				if ((this.step_skillEffectStop_enemy >= 0)
						&& (this.counter_skillEffectStep_enemy == this.step_skillEffectStop_enemy)
						&& (this.sign_skillEffectStop_enemy == 0)) {
					if (sp.playerNextAct == 1) {
						getSpecialEffect(null, sp.skillNumBattleChoosed, sp);
					}
					this.sign_skillEffectStop_enemy = (byte) 1;
				}
				sp.battleani.setAct(1);
				// The animation advances on every second tick only.
				if (SceneCanvas.self.threadStep % 2 == 0) {
					sp.battleani.nextFrame(true);
				}
				if ((this.step_skillEffect_enemy != null)
						&& (this.counter_skillEffectStep_enemy > this.step_skillEffect_enemy[(this.step_skillEffect_enemy.length - 1)][0])) {
					this.counter_skillEffectStep_enemy = -1;
					this.step_skillEffectAtked_enemy = null;
					this.step_skillEffect_enemy = null;
					this.skillEffect_enemy = null;

					sp.state_battleCount = 0;
					sp.startTime_battleCommand = 0L;
					sp.curTime_battleCommand1 = 0;
					sp.curTime_battleCommand = 0;
					sp.totalTime_battleCommand = 0;
					this.turnTimerOn = false;

					sp.battleani.setAct(MySprite.STAND);
					if (Config.isClearPool) {
						Pool.clearAll();
					}
				}
				if ((this.isPlayExtraAv) && (this.av_extra != null)) {
					this.av_extra.setPosition(sp.bxPosition + sp.xoff, sp.byPosition
							- sp.battleHeight / 2 + sp.yoff);
					this.av_extra.paint(g);
					if (this.av_extra.getFrame() >= this.av_extra
							.getFrameLength() - 1) {
						this.isPlayExtraAv = false;
						this.av_extra.setFrame(0);
						this.av_extra = null;
					} else if (SceneCanvas.self.threadStep % 2 == 0) {
						this.av_extra.nextFrame(false);
					}
				}
				if (this.step_skillEffectAtked_enemy != null) {
					// Each hit's share is its weight over the total. For rows {4,30} and {8,70},
					// step 4 deals 30/100 and step 8 deals 70/100.
					int totalPercentage = 0;
					for (short k = 0; k < this.step_skillEffectAtked_enemy.length; k = (short) (k + 1)) {
						totalPercentage += this.step_skillEffectAtked_enemy[k][1];
					}
					for (short j = 0; j < this.step_skillEffectAtked_enemy.length; j = (short) (j + 1)) {
						if (this.step_skillEffectAtked_enemy[j][0] == this.counter_skillEffectStep_enemy) {
							getDamage(sp, totalPercentage,
									this.step_skillEffectAtked_enemy[j][1],
									sp.skillNumBattleChoosed, false);
							// Only the first row matching the current step applies.
							break;
						}
					}
				}
			}
		} else if (bState == 3 || bState == 11 || bState == 4) {
			// A hit shakes the sprite -5, +5, then 0 across ticks. The flag clears once three
			// ticks are counted.
			if (sp.isATKed) {
				if (SceneCanvas.self.threadStep % 3 == 0) {
					this.shake += 1;
					sp.xoff = -5;
				} else if (SceneCanvas.self.threadStep % 3 == 1) {
					this.shake += 1;
					sp.xoff = 5;
				} else if (SceneCanvas.self.threadStep % 3 == 2) {
					this.shake += 1;
					sp.xoff = 0;
				}
				if (this.shake >= 3) {
					sp.xoff = 0;
					this.shake = 0;
					sp.isATKed = false;
				}
			} else if (SceneCanvas.self.threadStep % 2 == 0) {
				sp.battleani.nextFrame(true);
			}
		} else {
			// Outside battle states 3, 4 and 11, any hit offset and hit animation are discarded.
			sp.xoff = 0;
			sp.isATKed = false;
			sp.av_atked = null;
			if (SceneCanvas.self.threadStep % 2 == 0) {
				sp.battleani.nextFrame(true);
			}
		}
		if (bState == 1 || bState == 2) {
			drawEnemyHPMPBar(g, sp);
		}
		if (Config.debug) {
			sp.paintBlock(g);
		}
	}

	private void drawFinger(Graphics g, int x, int y) {
		// 33 is Graphics.HCENTER | Graphics.BOTTOM, so (x, y) is the finger's bottom centre.
		g.drawImage(finger, x, y, 33);
	}

	/**
	 * Returns null, not an empty array, when there are no targets. Indices refer to roles.
	 */
	public MySprite[] getTargetOfItem() {
		MySprite[] rArr = null;
		Vector vc = new Vector();
		for (byte i = 0; (this.curRole.targetIndex != null)
				&& (i < this.curRole.targetIndex.length); i = (byte) (i + 1)) {
			vc.addElement(this.roles[this.curRole.targetIndex[i]]);
		}
		if (vc.size() > 0) {
			rArr = new MySprite[vc.size()];
			vc.copyInto(rArr);
		}

		return rArr;
	}

	/**
	 * Only dbCimelia[2] values 2 to 5 scale gl; any other value returns it unchanged. For value 3,
	 * gl 40 and extra 0 give 250*40/100 = 100.
	 */
	private int percentToAmend(int gl, int extra) {
		int add = extra;
		if (SmsPan.dbCimelia[2] == 2) {
			gl *= (add + 200) / 100;
		} else if (SmsPan.dbCimelia[2] == 3) {
			gl = (add + 250) * gl / 100;
		} else if (SmsPan.dbCimelia[2] == 4) {
			gl *= (add + 300) / 100;
		} else if (SmsPan.dbCimelia[2] == 5) {
			gl = (add + 350) * gl / 100;
		}
		return gl;
	}

	/**
	 * Gap is roleLv - enemyLv. Below -5 gives 120; -5..5 or isNoAmerce gives 100; 6..10 gives 50;
	 * above 10 gives 10.
	 */
	private int addPercentOfLvDifference(int roleLv, int enemyLv) {
		int addPercentage;
		if (roleLv - enemyLv < -5) {
			addPercentage = 120;
		} else if (((roleLv - enemyLv >= -5) && (roleLv - enemyLv <= 5))
				|| (SmsPan.isNoAmerce)) {
			addPercentage = 100;
		} else if ((roleLv - enemyLv > 3) && (roleLv - enemyLv <= 5)) {
			addPercentage = 80;
		} else if ((roleLv - enemyLv > 5) && (roleLv - enemyLv <= 10)) {
			addPercentage = 50;
		} else {
			addPercentage = 10;
		}
		return addPercentage;
	}

	public static int getNextExp(int lv) {
		// Level 1 needs 60, level 10 needs 19*10*6 = 1140.
		int nextExp = (lv + 9) * lv * 6;
		return nextExp;
	}

	/**
	 * Returns 0 for an unknown effect and 100 when the rate row is null or has one entry.
	 * Otherwise it is base plus per-level times level, with a negative result falling back to 100.
	 */
	private short getEffectOdds(byte effectNumber, byte skillLevel) {
		int num = 0;
		short index = Skill.getEffectIndex(effectNumber);
		if (index >= 0) {
			num = 100;
			if ((Skill.skSpRateArr[index] != null)
					&& (Skill.skSpRateArr[index].length != 1)) {
				num = Skill.skSpRateArr[index][0] + Skill.skSpRateArr[index][1]
						* skillLevel;
				if (num < 0) {
					num = 100;
				}
			}
		}
		return (short) num;
	}

	/**
	 * Row columns 0 and 1 are base and per-level. Base 20, per-level 5 and level 3 give 35,
	 * truncated to short.
	 */
	private short getEffectDamage(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 2)) {
			short base = Skill.skSpDamageArr[index][0];
			short times = Skill.skSpDamageArr[index][1];
			num = (short) (times * skillLevel + base);
		}
		return num;
	}

	/**
	 * Same as getEffectDamage, using columns 2 and 3.
	 */
	private short getEffectDamage2(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short times = Skill.skSpDamageArr[index][3];
			num = (short) (times * skillLevel + base);
		}
		return num;
	}

	private short getEffectDamage3(byte effectNumber) {
		short index = Skill.getEffectIndex(effectNumber);
		// Column 4 is a flat value with no level scaling. It is 0 when missing.
		return (index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 5) ? Skill.skSpDamageArr[index][4]
				: (short) 0;
	}

	private short getLostMoney(byte effectNumber, MySprite sp) {
		short index = Skill.getEffectIndex(effectNumber);
		short num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 2)) {
			short base = Skill.skSpDamageArr[index][0];
			short times = Skill.skSpDamageArr[index][1];
			// For enBaseData[8] = 500, column 1 = 10 and column 0 = 5, the result is 55.
			num = (short) (sp.enemy.enBaseData[8] / times + base);
		}
		return num;
	}

	private int getTotalDamage(int totalAttack, int totalDEF) {
		// Defense equal to 2000 halves the attack: 300 attack against 2000 gives 150. The result
		// stays at or below totalAttack for non-negative defense.
		return totalAttack * 2000 / (totalDEF + 2000);
	}

	private int getSkillDamageOfRoleRestrain(MySprite role, MySprite enemy,
			Skill sk) {
		int totalAttack = Skill.getTotalAttack(role, sk.number, sk.level,
				(byte) 1);
		totalAttack *= SmsPan.add_atk_def;
		int enemyDEF = enemy.getEnemyDef();
		int totalDamage = getTotalDamage(totalAttack, enemyDEF);
		return totalDamage;
	}

	private int getSkillDamageOfEnemyRestrain(MySprite enemy, MySprite role,
			int num, int skillTotalAtk) {
		int roleDEF = role.getBattleTotalDef();
		roleDEF *= SmsPan.add_atk_def;
		int totalDamage = getTotalDamage(skillTotalAtk, roleDEF);
		return totalDamage;
	}

	/**
	 * The cycle is 1 over 3, 3 over 5, 5 over 2, 2 over 4 and 4 over 1. Returns 1 when the first
	 * restrains the second, -1 for the reverse, and 0 otherwise, including values outside 1..5.
	 */
	private byte fiveElementsRestrain(int fiveElements1, int fiveElements2) {
		if (fiveElements1 == 1) {
			if (fiveElements2 == 3) {
				return 1;
			}
			if (fiveElements2 == 4) {
				return -1;
			}
		} else if (fiveElements1 == 2) {
			if (fiveElements2 == 4) {
				return 1;
			}
			if (fiveElements2 == 5) {
				return -1;
			}
		} else if (fiveElements1 == 3) {
			if (fiveElements2 == 5) {
				return 1;
			}
			if (fiveElements2 == 1) {
				return -1;
			}
		} else if (fiveElements1 == 4) {
			if (fiveElements2 == 1) {
				return 1;
			}
			if (fiveElements2 == 2) {
				return -1;
			}
		} else if (fiveElements1 == 5) {
			if (fiveElements2 == 2) {
				return 1;
			}
			if (fiveElements2 == 3) {
				return -1;
			}
		}
		return 0;
	}

	private byte getEffectCycle(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		byte num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 4)) {
			short base = Skill.skSpDamageArr[index][2];
			short times = Skill.skSpDamageArr[index][3];
			// Level 7, column 3 = 3 and column 2 = 2 give 7/3 + 2 = 4.
			num = (byte) (skillLevel / times + base);
		}
		return num;
	}

	private byte getEffectCycle2(byte effectNumber, byte skillLevel) {
		short index = Skill.getEffectIndex(effectNumber);
		byte num = 0;
		if ((index >= 0) && (Skill.skSpDamageArr != null)
				&& (Skill.skSpDamageArr[index] != null)
				&& (Skill.skSpDamageArr[index].length >= 6)) {
			short base = Skill.skSpDamageArr[index][4];
			short timer = Skill.skSpDamageArr[index][5];
			num = (byte) (skillLevel / timer + base);
		}
		return num;
	}

	private void getBattleDodge(MySprite sp) {
		int dodge = sp.getBattleTotalDodge();
		// Dodge is counted in tenths of a percent and capped at 60: 250 gives 25. ran is 0..99.
		int percent = dodge / 10;
		byte maxPercent = 60;
		if (percent > maxPercent)
			percent = maxPercent;
		if (percent > 0) {
			int ran = Math.abs(SceneCanvas.ran.nextInt()) % 100;
			sp.dodgeSuccess = false;
			if (ran <= percent)
				sp.dodgeSuccess = true;
		}
	}

	private int getBattleCrit(MySprite sp_act, MySprite sp, int totalRole) {
		int damage = 0;
		int percent;
		// Chance is per mille: total crit plus twice the statusData[0] difference, taken against
		// enBaseData[9] for enemies.
		if (sp.enemy != null && sp.enemy.enBaseData != null)
			percent = sp_act.getBattleTotalCrit()
					+ (sp_act.statusData[0] - sp.enemy.enBaseData[9]) * 2;
		else
			percent = sp_act.getBattleTotalCrit()
					+ (sp_act.statusData[0] - sp.statusData[0]) * 2;

		if (percent > 0) {
			int ran = Math.abs(SceneCanvas.ran.nextInt()) % 1000;
			if (ran <= percent) {
				isDrawCritNum = true;
				isCrit = true;
				// With totalRole 200, crit 50 and count_batter 2: 200*1250/1000 = 250. Returns 0
				// when there is no crit.
				damage = totalRole
						* (sp_act.getBattleTotalCrit() + 1000 + count_batter
								* 100) / 1000;
			} else {
				isCrit = false;
			}
		}
		return damage;
	}

	/**
	 * A negative source is returned unchanged. Otherwise the result is clamped to 0..maxValue: 30
	 * with max 100 and change -50 gives 0.
	 */
	public static int changeValue(int srcValue, int maxValue, int changeValue) {
		int num = srcValue;
		if (num >= 0) {
			num += changeValue;
			if (num < 0) {
				num = 0;
			}
			if (num > maxValue) {
				num = maxValue;
			}
		}
		return num;
	}

	private void drawLvUpInfo(Graphics g, int x, int y, int w_bg, int index) {
		if (this.strArr_LvUpInfo == null) {
			return;
		}
		String[] strArr = this.strArr_LvUpInfo[index];
		// Past the last line the slot is nulled, which is what isDrawOverLvUpInfo checks.
		if ((strArr == null)
				|| (this.index_infoShow[index] > strArr.length - 1)) {
			this.strArr_LvUpInfo[index] = null;
			this.index_infoShow[index] = 0;
			this.time_curInfoShow[index] = 0L;
			return;
		}
		if ((this.index_infoShow[index] == 0)
				&& (this.time_curInfoShow[index] == 0L)) {
			this.time_curInfoShow[index] = System.currentTimeMillis();
		}
		String str = strArr[this.index_infoShow[index]];
		if (str != null) {
			// Anchor 20 is TOP | LEFT, with the text centred vertically in a background w_bg high.
			g.drawString(str, x, (w_bg - Tools.FONT_ROW_SPACE) / 2 + y, 20);
		}
		// Each line stays about 800 ms.
		if (System.currentTimeMillis() - this.time_curInfoShow[index] > 800L) {
			this.time_curInfoShow[index] = System.currentTimeMillis();
			this.index_infoShow[index]++;
		}
	}

	/**
	 * Also false when no level-up info exists.
	 */
	private boolean isDrawOverLvUpInfo() {
		boolean isOver = false;
		if (this.strArr_LvUpInfo != null) {
			for (byte i = 0; i < this.strArr_LvUpInfo.length; i = (byte) (i + 1)) {
				if (this.strArr_LvUpInfo[i] != null) {
					return isOver;
				}
			}
			isOver = true;
		}
		return isOver;
	}

	private void drawAvLvUpStar(Graphics g, int x, int y, int index) {
		// Lazily builds roles.length x 4 star animations. isDrawAvOverLvUpStar builds the same
		// array, so either may run first.
		if (this.avArr_lvUpStar == null) {
			this.avArr_lvUpStar = ((Animate[][]) Array.newInstance(
					Animate.class, new int[] { this.roles.length, 4 }));
			for (byte i = 0; i < this.avArr_lvUpStar.length; i = (byte) (i + 1)) {
				for (byte j = 0; j < this.avArr_lvUpStar[i].length; j = (byte) (j + 1)) {
					this.avArr_lvUpStar[i][j] = new Animate();
					this.avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (this.avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = this.avArr_lvUpStar[index];
			for (byte i = 0; (av_lvUpStar != null)
					&& (i < av_lvUpStar.length); i = (byte) (i + 1)) {
				boolean isDraw = true;
				// Star i stays hidden until star i-1 is at least 3 frames ahead, staggering the
				// stars 40 px apart.
				if ((i - 1 >= 0) && (av_lvUpStar[i].getFrame() == 0)
						&& (av_lvUpStar[(i - 1)].getFrame() - av_lvUpStar[i].getFrame() < 3)) {
					isDraw = false;
				}
				if (isDraw) {
					av_lvUpStar[i].paint(g, i * 40 + x, y);
					if (av_lvUpStar[i].getFrame() >= av_lvUpStar[i]
							.getFrameLength() - 1) {
						av_lvUpStar[i].visible = false;
					}
					if (SceneCanvas.self.threadStep % 3 == 0) {
						av_lvUpStar[i].nextFrame(false);
					}
				}
			}
		}
	}

	private boolean isDrawAvOverLvUpStar(int index) {
		if (this.avArr_lvUpStar == null) {
			this.avArr_lvUpStar = ((Animate[][]) Array.newInstance(
					Animate.class, new int[] { this.roles.length, 4 }));
			for (byte i = 0; i < this.avArr_lvUpStar.length; i = (byte) (i + 1)) {
				for (byte j = 0; j < this.avArr_lvUpStar[i].length; j = (byte) (j + 1)) {
					this.avArr_lvUpStar[i][j] = new Animate();
					this.avArr_lvUpStar[i][j].readFile("/sys/levelup01.av",
							"/sys/pics", 0);
				}
			}
		}
		if (this.avArr_lvUpStar != null) {
			Animate[] av_lvUpStar = this.avArr_lvUpStar[index];
			for (byte i = 0; (av_lvUpStar != null)
					&& (i < av_lvUpStar.length); i = (byte) (i + 1)) {
				// True only when every star has reached its last frame.
				if (av_lvUpStar[i].getFrame() < av_lvUpStar[i]
						.getFrameLength() - 1) {
					return false;
				}
			}
		}
		return true;
	}
}
