import javax.microedition.lcdui.Graphics;

public final class Battle {
	
	private BloodNumber[] bloodNumberArr;
	private BloodNumber[] bloodNumberArr1;
	BloodNumber[] bloodNumberArr2;// 战斗时显示伤害
	
	private byte sign_skillEffectStop_enemy;//敌人结束标识
	private byte step_skillEffectStop_enemy;
	private short[][] step_skillEffect_enemy;
	private short[][] step_skillEffectAtked_enemy;
	private Animate skillEffect_enemy;
	
	private boolean cityShock;
	
	private EcEffect[] enemyEcEffectArr;
	
	MySprite[] enemySprite;
	MySprite[] roles;
	
	private Animate[] skillEffect;
	private byte[] sign_skillEffectStop;
	private byte[] skEffSkillNumbers;
	private byte[] step_skillEffectStop;
	private short[][][] step_skillEffect;
	private short[][][] step_skillEffectAtked;
	
	private Animate av_extra;		// 补充动画
	private boolean isPlayExtraAv;		// 是否要播放补充动画
	
	private short[][][]step_action;
	private short[][][]step_actionAtked;
	private byte[] sign_actionStop;
	private byte phase_action,
				 phase_skillEffect;
	private byte[] actionSkillNumbers;
	private byte[] step_actionStop;
	
	private byte len_srcStepAction1;
	
	private boolean spectialEffectCityShock;			//是否使用特殊镜头

	/**
	 * Returns true only when no enemy death effect is still playing; the effects are created
	 * lazily here and dropped once they become invisible.
	 */
	private boolean isDrawOverEnemyDisappear(Graphics g) {
		boolean isTrue = true;
		for (byte i = 0; enemySprite != null && i < enemySprite.length;i++) {
			if (enemySprite[i].enemy.enBaseData[0] <= 0) {
				// In an event battle a defeated enemy is set back to 1 HP, so it never vanishes
				// and never blocks the end of drawing.
				if (SceneCanvas.self.game.eventManager.eventBattle) {
					enemySprite[i].enemy.enBaseData[0] = 1;
				} else {
					enemySprite[i].visible = false;
					if(enemyEcEffectArr == null) {
						enemyEcEffectArr = new EcEffect[enemySprite.length];		//敌人死亡后的效果
					}
					if(enemyEcEffectArr != null) {
						if(enemyEcEffectArr[i] == null && enemySprite[i].battleani != null) {
							enemyEcEffectArr[i] = new EcEffect(enemySprite[i], true);
						}
						if(enemyEcEffectArr[i] != null) {
							enemyEcEffectArr[i].paint(g);
							enemyEcEffectArr[i].move();
							if(!enemyEcEffectArr[i].visible) {
								enemyEcEffectArr[i] = null;
								enemySprite[i].roleImg = null;
								// Clearing battleani keeps the check above from starting a second
								// death effect next frame, so the kill count and score below are
								// recorded once per enemy.
								enemySprite[i].battleani = null;
								enemySprite[i].visible = false;
								Task.updataKillEnemyAmount(enemySprite[i].id);
								GameData.addScore(8, enemySprite[i].enemy.enBaseData[9], 0);
							}
						}
					}
				}
			} 
		}
		if (enemyEcEffectArr != null){
			if (enemyEcEffectArr != null) {
				for (byte i = 0; i < enemyEcEffectArr.length; i++) {
					if (enemyEcEffectArr[i] != null) {
						isTrue = false;
						break;
					}
				}
			}
		}
		return isTrue;
	}
	
	private boolean drawBldEfct(Graphics g) {
		
		for (short i = 0; bloodNumberArr != null && i < bloodNumberArr.length;
				i++) {
			if (bloodNumberArr[i] != null) {
					bloodNumberArr[i].paint(g);
					bloodNumberArr[i].move();
			}
		}
		if (bloodNumberArr != null) {
			// Walks backwards so that removing entry i does not shift the entries that have not
			// yet been checked.
			for (int i = bloodNumberArr.length - 1; i >= 0;i--) {
				if (bloodNumberArr[i] != null && !bloodNumberArr[i].visible) {
					bloodNumberArr = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr, i);
				}
			}
		}
		boolean _isDrawOk = false;
		// Reports completion only once the array reference itself is null; the city shake flag is
		// cleared here only when the special camera was in use.
		if (bloodNumberArr == null) {
			if(spectialEffectCityShock) {
				spectialEffectCityShock = false;
				cityShock = false;
			}
			_isDrawOk = true;
		}
		return _isDrawOk;
	}
	private boolean drawBldEfct2(Graphics g) {
		for (short i = 0; bloodNumberArr2 != null && i < bloodNumberArr2.length;
		i++) {
			if (bloodNumberArr2[i] != null) {
				bloodNumberArr2[i].paint(g);
				bloodNumberArr2[i].move();
			}
		}
		if (bloodNumberArr2 != null) {
			for (int i = bloodNumberArr2.length - 1; i >= 0;i--) {
				if (bloodNumberArr2[i] != null && !bloodNumberArr2[i].visible) {
					bloodNumberArr2 = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr2, i);
				}
			}
		}
		boolean _isDrawOk = false;
		if (bloodNumberArr2 == null) {
			_isDrawOk = true;
		}
		return _isDrawOk;
	}

	private boolean drawBldEfct1(Graphics g) {
		for (short i = 0; bloodNumberArr1 != null && i < bloodNumberArr1.length;
		i++) {
			if (bloodNumberArr1[i] != null) {
				bloodNumberArr1[i].paint(g);
				bloodNumberArr1[i].move();
			}
		}
		if (bloodNumberArr1 != null) {
			for (int i = bloodNumberArr1.length - 1; i >= 0;i--) {
				if (bloodNumberArr1[i] != null && !bloodNumberArr1[i].visible) {
					bloodNumberArr1 = BloodNumber.removeOneFromBloodNumberArr(
							bloodNumberArr1, i);
				}
			}
		}
		boolean _isDrawOk = false;
		if (bloodNumberArr1 == null) {
			_isDrawOk = true;
		}
		return _isDrawOk;
	}	
	
	
	//显示动画
	public static void drawEffect(Graphics g, MySprite sprite, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY) {
		if (sprite != null) {
			for (short i = 0; stepData != null && i < stepData.length;i++) {
				if (stepData[i][0] == curStep) {
					short act = stepData[i][1];
					short frame = stepData[i][2];
					short xPos = stepData[i][3];
					short xPosOff = stepData[i][4];
					short yPos = stepData[i][5];
					short yPosOff = stepData[i][6];
					if (sprite.battleani != null) {
						sprite.battleani.setAct(act);
						sprite.battleani.setFrame(frame);
						// The offset is relative to the sprite's own position, e.g. startX 20,
						// endX 120, x percent 50, x offset 4 gives xoff = 100*50/100+4 = 54.
						sprite.xoff = (short) ((endX - startX) * xPos / 100 + xPosOff);
						sprite.yoff = (short) ((endY - startY) * yPos / 100 + yPosOff);
					} 
					break;
				}
			}
		}
	}
	
	
	public static void drawEffect(Graphics g, Animate ani, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY, boolean hMirror) {
		if (ani != null) {
			for (short i = 0; stepData != null && i < stepData.length;i++) {
				if (stepData[i][0] == curStep) {
					short act = stepData[i][1];
					short frame = stepData[i][2];
					short xPos = stepData[i][3];
					short xPosOff = stepData[i][4];
					short yPos = stepData[i][5];
					short yPosOff = stepData[i][6];
					ani.setAct(act);
					ani.setFrame(frame);
					// This is an absolute position, unlike the sprite version, e.g. startX 20,
					// endX 120, x percent 50, x offset 4 gives 20+50+4 = 74.
					ani.xPosition = (short) ((endX - startX) * xPos / 100
							+ startX + xPosOff);
					ani.yPosition = (short) ((endY - startY) * yPos / 100
							+ startY + yPosOff);
					if(hMirror) {
						ani.paint(g, true);
					} else {
						ani.paint(g);
					}
					break;
				}
			}
		}
	}

	private short counter_actionStep = -1;
	private short counter_skillEffectStep = -1;
	private short counter_skillEffectStep_enemy = -1;
	public void loadEnemyResource(MySprite ms_enemy) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		counter_skillEffectStep_enemy = -1;
		counter_actionStep = -1;
		skillEffect_enemy = null;
		step_skillEffect_enemy = null;
		step_skillEffectAtked_enemy = null;
		sign_skillEffectStop_enemy = 0;
		step_skillEffectStop_enemy = 0;
		
		isPlayExtraAv = false;
		av_extra = null;
		
		if (ms_enemy.playerNextAct == 1) {//playerNextAct为1时出现的动画在这里加载
			String skFileStr = null;
			short skIndex = Skill.getSkNumberIndex(
					ms_enemy.skillNumBattleChoosed);
			if (skIndex >= 0) {
				// A skill file name of "0" means the skill has no effect file, so no effect
				// animation is loaded.
				if (!Skill.skFileArr[skIndex].equals("0")) {
					skFileStr = Tools.readUTFFile("/skill/" +
							Skill.skFileArr[skIndex] + ".txt");
				}
			}
			if (skFileStr != null) {
				if (skillEffect_enemy == null) {
					String imgPgkMapStr = Tools.getStrProperty(skFileStr, "av");
					skillEffect_enemy = new Animate();
					skillEffect_enemy.readFile(imgPgkMapStr, "pics", 0);
				}
				step_skillEffect_enemy = Tools.getShortLineArrEx2(
                        skFileStr, "step:", "end", "=");
				step_skillEffectAtked_enemy = Tools.getShortLineArrEx2(
                        skFileStr, "atked:", "end", "=");
				step_skillEffectStop_enemy = Tools.getByteProperty(
						skFileStr, "stop");
			}
		}
		if (ms_enemy.playerNextAct == 0) {//普通攻击，跳过已死亡的角色
			// Steps forward to the next living role, wrapping to 0; at least one role must be
			// alive or this loop never ends.
			while (roles[ms_enemy.targetIndex[0]].statusData[3] <= 0) {
				ms_enemy.targetIndex[0] += 1;
				if (ms_enemy.targetIndex[0] > roles.length - 1) {
					ms_enemy.targetIndex[0] = 0;
				}
			}
			// The targeted role gains 5 FP.
			addFp(roles[ms_enemy.targetIndex[0]], 5);//targetIndex存放的就是敌人攻击的目标下标
		}else if (ms_enemy.playerNextAct == 1) {
			short skIndex = Skill.getSkNumberIndex(
                    ms_enemy.skillNumBattleChoosed);
			if (skIndex >= 0) {
				// The skill level comes from enBaseData[9] and is capped at 6, e.g. 45 gives 4 and
				// 80 gives 6.
				byte sLv = (byte) (ms_enemy.enemy.enBaseData[9] / 10);
				if (sLv > 6) {
					sLv = 6;
				}
				int amountOfMpMpOfUse = Skill.getMpOfUse(ms_enemy,
						ms_enemy.skillNumBattleChoosed, sLv, (byte) 2);
				
				// MP is spent with enBaseData[3] as the upper bound.
				ms_enemy.enemy.enBaseData[2] = changeValue(
						ms_enemy.enemy.enBaseData[2], 
						ms_enemy.enemy.enBaseData[3], 
						-amountOfMpMpOfUse);
				if(Skill.skRangeArr[skIndex] == 1) {
					if (Skill.getSkillType(
							ms_enemy.skillNumBattleChoosed)[0] == 1) {
						while (roles[ms_enemy.targetIndex[0]].statusData[3] 
								<= 0) {
							ms_enemy.targetIndex[0] += 1;
							if (ms_enemy.targetIndex[0] > roles.length - 1) {
								ms_enemy.targetIndex[0] = 0;
							}
						}
					}
					addFp(roles[ms_enemy.targetIndex[0]], 5);
				} else {
					// A skill whose range is not 1 hits every living role.
					ms_enemy.targetIndex = getLivedRolesIndex();
					for (int i = 0; i < ms_enemy.targetIndex.length;i++) {
						addFp(roles[ms_enemy.targetIndex[i]], 5);
					}
				}
			}
		}else if (ms_enemy.playerNextAct == 6) {	
			byte odds = (byte) (Math.abs(SceneCanvas.ran
					.nextInt()) % 100);
			byte[] tempArr_enemys = null;
			// odds runs from 0 to 99, so the value 50 included gives a 51 percent chance of
			// turning on another enemy.
			if (odds <= 50) {
				byte[] tempArr_livedEnemys = getLivedEnemysIndex();
				for (byte i = 0; tempArr_livedEnemys != null
						&& i < tempArr_livedEnemys.length; i++) {
					// Enemy target indexes start at 10, so 10 is subtracted to reach enemySprite;
					// the acting enemy itself is excluded.
					if (enemySprite[tempArr_livedEnemys[i]
							- 10] != ms_enemy) {
						tempArr_enemys = Tools.addToByteArr(tempArr_enemys,
								tempArr_livedEnemys[i]);
					}
				}
			}
			if (tempArr_enemys != null) {
				byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
						% tempArr_enemys.length);
				ms_enemy.targetIndex = new byte[] { tempArr_enemys[atkIndex] };
			} else {
				// With no other living enemy it picks a random living role; if none is alive,
				// targetIndex stays as it was.
				byte[] livedRoles = getLivedRolesIndex();
				if (livedRoles != null) {
					byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
							% livedRoles.length);
					ms_enemy.targetIndex = new byte[] { livedRoles[atkIndex] };
				}
			}
		}
	}
	
	//初始化角色行动的资源：读取act文件中的动作步骤和技能特效，并校正攻击目标
	private void loadResource(MySprite ms_playerRole) {
		
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		// Everything from the previous action is reset first so that steps, effects and stop flags
		// from an earlier role never carry over.
		this.len_srcStepAction1 = 0;
		this.phase_skillEffect = 0;
		this.phase_action = 0;
		this.counter_skillEffectStep = -1;
		this.counter_actionStep = -1;
		this.step_action = null;
		this.step_actionAtked = null;
		this.sign_actionStop = null;
		this.actionSkillNumbers = null;
		this.step_actionStop = null;
		this.skillEffect = null;
		this.step_skillEffect = null;
		this.step_skillEffectAtked = null;
		this.sign_skillEffectStop = null;
		this.skEffSkillNumbers = null;
		this.step_skillEffectStop = null;
	
		isPlayExtraAv = false;
		av_extra = null;
		
		String actFileStr = Tools.readUTFFile("/data/role"
                + ms_playerRole.id + "act.txt");
		if (ms_playerRole.playerNextAct == 0 || ms_playerRole.playerNextAct == 1 ||
				ms_playerRole.playerNextAct == 2 || ms_playerRole.playerNextAct == 6) {				
			short[][] skillSet = Tools.getShortLineArrEx2(actFileStr,	//获得act文件里skillSet的所有数据
                    "skillSet:", "end", "=");
			// A normal attack keeps -1, an item uses -2 and action 6 uses -3; these are the keys
			// looked up in the skillSet rows.
			short skNum = -1;
			if(ms_playerRole.playerNextAct == 1) {
				skNum = ms_playerRole.choosedSkillOfBattle.number;
			} else if(ms_playerRole.playerNextAct == 2) {
				skNum = -2;
			} else if(ms_playerRole.playerNextAct == 6) {
				skNum = -3;
			}
			short getIndex = getSkillSetIndex(skillSet, skNum);
			byte i;
			if (getIndex >= 0) {
				this.step_action = new short[1][][];
				this.step_actionAtked = new short[1][][];
				this.step_actionStop = new byte[1];
				this.sign_actionStop = new byte[1];
	
				for (i = 0; i < this.step_action.length; i++) {						//攻击的动画只有一个
					this.step_action[i] = Tools.getShortLineArrEx2(actFileStr, "step"
                            + skillSet[getIndex][i + 1] + ":", "end", "=");
					this.step_actionAtked[i] = Tools.getShortLineArrEx2(actFileStr,
							"atked" + skillSet[getIndex][i + 1] + ":", "end",
                            "=");
					this.step_actionStop[i] = Tools.getByteProperty(actFileStr,
							"stop" + skillSet[getIndex][i + 1]);
				}
			}
	
			if (ms_playerRole.playerNextAct == 1) {
				String skFileStr = null;
				if (ms_playerRole.playerNextAct == 1) {
					short skNumberIndex = Skill.getSkNumberIndex(skNum);
					if(skNumberIndex >= 0) {
						if (!Skill.skFileArr[skNumberIndex].equals("0")) {
							skFileStr = Tools.readUTFFile("/skill/"
									+ Skill.skFileArr[skNumberIndex] + ".txt");
						}
					}
				}
				if (skFileStr != null) {
					if (this.skillEffect == null) {
						String imgPgkMapStr = Tools.getStrProperty(skFileStr, "av");
						this.skillEffect = new Animate[1];
						this.skillEffect[0] = new Animate();
						this.skillEffect[0].readFile(imgPgkMapStr, "pics" , 0);
					}
					this.step_skillEffect = new short[1][][];
					this.step_skillEffectAtked = new short[1][][];	//被攻击者的动画效果
					this.step_skillEffectStop = new byte[1];
					this.sign_skillEffectStop = new byte[1];

					int totalFrameSum = 0;
					for (i = 0; i < this.step_skillEffect.length; i++) {
						this.step_skillEffect[i] = Tools.getShortLineArrEx2(skFileStr,
								"step:", "end", "=");
						this.step_skillEffectAtked[i] = Tools.getShortLineArrEx2(
								skFileStr, "atked:", "end", "=");
						this.step_skillEffectStop[i] = Tools.getByteProperty(
								skFileStr, "stop");
						totalFrameSum += this.step_skillEffect[i].length;	//特效实际播放的帧数
					}
					boolean isATK_skill = false;
					byte[] typeArr = Skill.getSkillType(skNum);
					if(typeArr != null) {
						if(typeArr.length >= 2) {
							// A skill counts as an attack only when its type entry 1 is 0; attack
							// skills keep their own action length.
							if(typeArr[1] == 0) {
								isATK_skill = true;
							}
						}
					}
					// 非攻击技能时，循环角色动作以覆盖整段特效
					if(!isATK_skill) {
						if (step_action != null) {
							if (step_action[0] != null) {
								if(step_action[0].length < totalFrameSum) {
									// Keeps the unlooped length; the byte cast wraps for actions
									// longer than 127 steps.
									len_srcStepAction1 = (byte) step_action[0].length;
									// This is a ceiling division, e.g. 10 effect frames over a
									// 4-step action gives 3 loops and 12 rows, repeating steps 0
									// to 3.
									int times_loop = totalFrameSum / step_action[0].length
											+ (totalFrameSum % step_action[0].length != 0 ? 1 : 0);
									short[][] tempStep = new short[step_action[0].length
									                                      * times_loop][];
									for(short i1 = 0; i1 < tempStep.length; i1++) {
										tempStep[i1] = step_action[0][i1 % step_action[0].length];
									}
									step_action[0] = tempStep;
								}
							}
						}
					}
				}
			}
		}
		if (ms_playerRole.playerNextAct == 0) {
			// 【保护】
			while (enemySprite[ms_playerRole.targetIndex[0]
					- 10].enemy.enBaseData[0] <= 0) {			//跳过已死亡的敌人
				ms_playerRole.targetIndex[0] += 1;
				if (ms_playerRole.targetIndex[0]
						- 10 
						> this.enemyCount - 1) {			//敌对列表里的人数
					ms_playerRole.targetIndex[0] = 10;		//敌人的目标下标从10开始
				}
			}
		}else if (ms_playerRole.playerNextAct == 1) {
			
			int amountOfMpMpOfUse = Skill.getMpOfUse(ms_playerRole,
					ms_playerRole.choosedSkillOfBattle.number,
					ms_playerRole.choosedSkillOfBattle.level, (byte) 1);
			
			// Type entry 2 equal to 1 takes the cost from MP, capped by the displayed MP maximum;
			// any other type takes it from FP.
			if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
					.number)[2] == 1) {
				ms_playerRole.statusData[5] = changeValue(
						ms_playerRole.statusData[5], ms_playerRole
								.getShowTotalMPMax(), -amountOfMpMpOfUse);
			} else {
				addFp(ms_playerRole, -amountOfMpMpOfUse);
			}
			if (ms_playerRole.choosedSkillOfBattle.sRange == 1) {
				if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
						.number)[0] == 1) {
					// 【保护】
					while (enemySprite[ms_playerRole.choosedSkillOfBattle
							.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
						ms_playerRole.choosedSkillOfBattle.targetIndex[0] += 1;
						if (ms_playerRole.choosedSkillOfBattle.targetIndex[0]
								- 10 > this.enemyCount - 1) {
							ms_playerRole.choosedSkillOfBattle.targetIndex[0] = 10;
						}
					}
				} else {									//ally_me
					// 【保护】
					while (roles[ms_playerRole.choosedSkillOfBattle
							.targetIndex[0]].statusData[3] <= 0) {
						ms_playerRole.choosedSkillOfBattle.targetIndex[0] += 1;
						if (ms_playerRole.choosedSkillOfBattle.targetIndex[0] > roles.length - 1) {
							ms_playerRole.choosedSkillOfBattle.targetIndex[0] = 0;
						}
					}
				}
			} else {
				if (Skill.getSkillType(ms_playerRole.choosedSkillOfBattle
						.number)[0] == 1) {
					ms_playerRole.choosedSkillOfBattle.targetIndex = getLivedEnemysIndex();
				} else {
					ms_playerRole.choosedSkillOfBattle.targetIndex = getLivedRolesIndex();
				}
			}
			// The role and the chosen skill now share the same target array.
			ms_playerRole.targetIndex = ms_playerRole.choosedSkillOfBattle.targetIndex;
		} else if (ms_playerRole.playerNextAct == 2) {
			
			//单体道具作用于己方时，跳过已死亡的角色
			
			if (Item.getRange(ms_playerRole.choosedGoodsOfBattle.number)
					== 1 
					&& 
					Item.getTarget(ms_playerRole.choosedGoodsOfBattle.number)
					== 1 
					&& 
					Item.getUseType(ms_playerRole.choosedGoodsOfBattle.number)
					[0] != 4) {
				// 【保护】
				while (roles[ms_playerRole.targetIndex[0]].statusData[3] <= 0) {
					ms_playerRole.targetIndex[0] += 1;
					if (ms_playerRole.targetIndex[0] > roles.length - 1) {
						ms_playerRole.targetIndex[0] = 0;
					}
				}
			}
			// The item is removed before the per-battle use counter is lowered, and that counter
			// never goes below 0.
			Item
					.removeItem(ms_playerRole.choosedGoodsOfBattle,
							(byte) 1);
			if (ms_playerRole.choosedGoodsOfBattle != null) {
				ms_playerRole.choosedGoodsOfBattle.amount_battleUse -= 1;
				if (ms_playerRole.choosedGoodsOfBattle.amount_battleUse < 0) {
					ms_playerRole.choosedGoodsOfBattle.amount_battleUse = 0;
				}
			}
		} else if (ms_playerRole.playerNextAct == 6) {
			byte odds = (byte) (Math.abs(SceneCanvas.ran
					.nextInt()) % 100);
			byte[] livedRoles = null;
			// Action 6 gives a 51 percent chance of hitting another living ally, never the actor;
			// otherwise it hits a random living enemy.
			if (odds <= 50) {
				byte[] tempArr_livedRoles = getLivedRolesIndex();
				for (byte i = 0; tempArr_livedRoles != null
						&& i < tempArr_livedRoles.length; i++) {
					if (roles[tempArr_livedRoles[i]] != ms_playerRole) {
						livedRoles = Tools.addToByteArr(livedRoles,
								tempArr_livedRoles[i]);
					}
				}
			}
			if (livedRoles != null) {
				byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
						% livedRoles.length);
				ms_playerRole.targetIndex = new byte[] { livedRoles[atkIndex] };
			} else {
				byte[] tempArr_livedEnemys = getLivedEnemysIndex();
				if (tempArr_livedEnemys != null) {
					byte atkIndex = (byte) (Math.abs(SceneCanvas.ran.nextInt())
							% tempArr_livedEnemys.length);
					ms_playerRole.targetIndex = new byte[] { tempArr_livedEnemys[atkIndex] };
				}
			}
		}
	}

	byte enemyCount;
}
