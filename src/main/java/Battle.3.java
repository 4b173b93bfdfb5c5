import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle
{
	MySprite[] roles; //参战人物
	MySprite[] enemySprite; //参战怪物
	static byte bState; //战斗画面状态
	byte state;
	private boolean visible = false;
	private boolean turnTimerOn; //当前行动角色的回合计时
	//敌我动画数据
	private short counter_actionStep = -1; //攻击动作桢数计数器
	private short counter_skillEffectStep = -1; //技能效果桢数计数器
	private short[][][] step_action; //攻击图像动作桢步骤数据，每项首位为桢
	private byte phase_action; //动作阶段
	private short[][][] step_actionAtked; //攻击动作的受击数据{桢,伤害百分比}
	private short[][][] step_skillEffect; //技能效果图像动作桢数据，每项首位为桢
	private byte phase_skillEffect; //技能效果图像动作阶段
	private short[][][] step_skillEffectAtked; //技能效果的受击数据{桢,伤害百分比}
	private Animate[] skillEffect; //技能效果图像
	private byte[] actionSkillNumbers; //各阶段战技能编号
	private byte[] step_actionStop; //各攻击阶段的停顿桢
	private byte[] sign_actionStop; //各攻击阶段停桢标记
	private byte[] skEffSkillNumbers; //各阶段技能编号
	private byte[] step_skillEffectStop; //各技能效果阶段的停顿桢
	private byte[] sign_skillEffectStop; //各技能效果动画阶段停桢标记
	private byte len_srcStepAction1; //动作阶段1桢的原始长度，用于循环播放
	private Animate av_extra; //额外播放动画
	private boolean isPlayExtraAv; //播放额外动画

	int shake;
	MySprite curRole;
	private Image img_skillOrTgcc1;
	private Image img_skillOrTgcc2;
	private Image img_nameMp;
	private Image img_arrowLR;
	private Image img_enemyHpBar;
	ScrollPan skillOrItemPans;
	private void drawPlayer(Graphics g, MySprite sprite)
	{
		// Only the acting role, while bState is 3 and its turn timer runs, plays attack and skill
		// animations. Every other sprite falls through to the hit or stand drawing below.
		if (bState == 3 && curRole == sprite && turnTimerOn) //绘制轮到行动角色
		{
			if (sprite.playerNextAct == (byte)6)
			{
				drawPlayerHunLuan(g, sprite);
			} else
			{ //绘制战斗动画
				boolean isPlayOverAction = true;
				if (step_action == null)
				{
					drawPlayerStand(g, sprite);
				} else
				{
					//播放攻击动画
					isPlayOverAction = false;
					if (phase_action < step_action.length)
					{
						// The stop frame fires once per phase. The sign flag is set right after,
						// so a counter that stays on that frame does not create the skill effect
						// again.
						if (step_actionStop[phase_action] > 0 && counter_actionStep == step_actionStop[phase_action] && sign_actionStop[phase_action] == (byte)0) //到达攻击停顿桢时创建技能效果
						{ //创建技能效果
							if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
								getSpecialEffect(sprite.choosedSkillOfBattle, sprite.choosedSkillOfBattle.number, sprite); //产生技能效果动画、技能被攻击动画播放数据
							sign_actionStop[phase_action] = (byte)1;
						}
						if (step_action[phase_action] != null) //播放攻击动画
						{
							int fromX = sprite.bxPosition;
							int fromY = sprite.byPosition;
							int toX = 0, toY = 0;

							//寻找攻击目标
							byte[] targetIndex = null;
							if (sprite.playerNextAct == (byte)0 || sprite.playerNextAct == (byte)2)
							{
								targetIndex = sprite.targetIndex;
							} else if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
							{
								targetIndex = sprite.targetIndex;
							}
							if (targetIndex == null) //找不到攻击目标
							{
								targetIndex = sprite.targetIndex;
							}
							if (targetIndex != null)
							{
								// Target indexes below 10 are slots in roles; 10 and above are
								// enemy slots offset by 10, matching getLivedEnemysIndex. For
								// example, 12 means enemySprite[2].
								if (targetIndex[0] < ((byte)10)) //攻击目标是我方人物
								{
									toX = roles[targetIndex[0]].bxPosition;
									toY = roles[targetIndex[0]].byPosition;
								} else
								{ //攻击目标是敌方怪物
									// Enemy targets are aimed at the horizontal middle of their
									// battle box, not at their left edge.
									toX = enemySprite[targetIndex[0] - ((byte)10)].bxPosition + (enemySprite[targetIndex[0] - ((byte)10)].battleWidth / 2);
									toY = enemySprite[targetIndex[0] - ((byte)10)].byPosition;
								}
								// Action code 2 keeps the motion on the actor itself, so the
								// target position is replaced by its own.
								if (sprite.playerNextAct == (byte)2)
								{
									toX = fromX;
									toY = fromY;
								}
							}

							short[][] stepData = step_action[phase_action];

							// Phase 1 loops its source frames. With len_srcStepAction1 = 4,
							// counter 9 draws frame 9 % 4 = 1.
							if (phase_action == (byte)1 && len_srcStepAction1 > 0)
							{
								drawEffect(g, sprite, stepData, counter_actionStep % len_srcStepAction1, fromX, fromY, toX, toY); //图像动作	
							} else
							{
								drawEffect(g, sprite, stepData, counter_actionStep, fromX, fromY, toX, toY); //图像动作
							}

							// A phase ends only once the counter has reached both the frame value
							// of its last step and the number of steps.
							if (counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0] && counter_actionStep >= step_action[phase_action].length) //本阶段播放完毕
							{
								phase_action++;
								counter_actionStep = -1;
							}
						} else
						{
							phase_action++;
							counter_actionStep = -1;
						}
					}

					// Clearing step_actionAtked here also stops any further damage lookups for
					// this attack.
					if (phase_action >= step_action.length) //攻击动作播放完毕
					{
						sprite.xoff = 0;
						sprite.yoff = 0;
						drawPlayerStand(g, sprite);
						counter_actionStep = -1;
						isPlayOverAction = true;
						len_srcStepAction1 = 0;
						step_actionAtked = null;
						step_action = null;
						actionSkillNumbers = null;
					}
				}

				//播放技能效果动画
				boolean isPlayOverSkillEffect = true;
				if ((sprite.playerNextAct == (byte)1 || sprite.playerNextAct == (byte)2))
				{
					if (skillEffect != null)
					{
						isPlayOverSkillEffect = false;
					}
					if (skillEffect != null) //技能效果
					{
						isPlayOverSkillEffect = false;
						if (phase_skillEffect < step_skillEffect.length)
						{
							if (step_skillEffect[phase_skillEffect] != null)
							{
								if (step_skillEffectStop[phase_skillEffect] > 0 && counter_skillEffectStep == step_skillEffectStop[phase_skillEffect] && sign_skillEffectStop[phase_skillEffect] == (byte)0) //到达停顿桢时产生技能效果
								{
									if (sprite.playerNextAct == (byte)1 && sprite.choosedSkillOfBattle != null)
										getSpecialEffect(sprite.choosedSkillOfBattle, sprite.choosedSkillOfBattle.number, sprite); //产生技能效果动画、技能被攻击动画播放数据
									sign_skillEffectStop[phase_skillEffect] = (byte)1;
								}
								// The effect phase ends one tick later than an action phase,
								// because the counter must pass the last step's frame rather than
								// reach it.
								if (counter_skillEffectStep > step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]) //本阶段播放完毕
								{
									phase_skillEffect++;
									counter_skillEffectStep = -1;
								}
							}
						}

						// All effect data is dropped together so the next skill starts from phase
						// 0 with no stale hit list.
						if (phase_skillEffect >= step_skillEffect.length) //技能效果动画播放完毕
						{
							isPlayOverSkillEffect = true; //效果动画播放完毕
							phase_skillEffect = 0;
							counter_skillEffectStep = -1;
							step_skillEffectAtked = null;
							step_skillEffect = null;
							skEffSkillNumbers = null;
							skillEffect = null; //播放完毕释放资源
						}
					}// if
				}

				// The turn ends only when both the attack and the effect have finished. This
				// resets the command timers and turns turnTimerOn off.
				if (isPlayOverAction && isPlayOverSkillEffect) //动作播放完毕
				{
					phase_action = 0;
					sprite.state_battleCount = 0;
					sprite.startTime_battleCommand = 0;
					sprite.curTime_battleCommand1 = 0;
					sprite.curTime_battleCommand = 0;
					sprite.totalTime_battleCommand = 0;
					turnTimerOn = false;
					if (Config.isClearPool)
						Pool.clearAll(); //释放缓存资源
				}

				//播放额外动画				
				if (isPlayExtraAv)//播放额外动画
				{
					if (av_extra != null)
					{
						av_extra.setPosition(sprite.bxPosition + sprite.xoff, sprite.byPosition - sprite.battleHeight / 2 + sprite.yoff);
						av_extra.paint(g);
						// The extra animation advances every second tick and is discarded on its
						// last frame.
						if (av_extra.getFrame() >= av_extra.getFrameLength() - 1)
						{
							isPlayExtraAv = false;
							av_extra.setFrame(0);
							av_extra = null;
						} else if (SceneCanvas.self.threadStep % 2 == 0)
						{
							av_extra.nextFrame(false);
						}
					}
				}

				//到达受击桢时计算伤害
				if (!isPlayExtraAv && sprite.playerNextAct == (byte)1)
				{
					//累计攻击动作与技能效果的伤害百分比总和
					int totalPercentage = 0;
					short k = 0, p = 0;
					// The total is the sum of every hit percentage on both tracks, and each hit
					// passes its own share with it. Hits of 30, 30 and 40 give a total of 100.
					for (k = 0; step_actionAtked != null && k < step_actionAtked.length; k++)
					{
						for (p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++)
						{
							totalPercentage += step_actionAtked[k][p][1];
						}
					}
					for (k = 0; step_skillEffectAtked != null && k < step_skillEffectAtked.length; k++)
					{
						for (p = 0; step_skillEffectAtked[k] != null && p < step_skillEffectAtked[k].length; p++)
						{
							totalPercentage += step_skillEffectAtked[k][p][1];
						}
					}

					short j = 0;
					short[][] actionData;
					// The phase may already be past the hit table, so bounds and null are checked
					// before indexing.
					if (step_actionAtked != null && phase_action < step_actionAtked.length && step_actionAtked[phase_action] != null)
					{
						for (j = 0; j < step_actionAtked[phase_action].length; j++) //在攻击动画列表内
						{
							actionData = step_actionAtked[phase_action];
							// A hit applies only on the exact frame it names, and at most one hit
							// per track per tick.
							if (actionData[j][0] == counter_actionStep)
							{
								if (sprite.playerNextAct == (byte)1)
								{
									getDamage(sprite, totalPercentage, actionData[j][1], sprite.choosedSkillOfBattle.number, true);
								} else
								{
									getDamage(sprite, totalPercentage, actionData[j][1], actionSkillNumbers[phase_action], true);
								}
								break;
							}
						}
					}
					if (step_skillEffectAtked != null && phase_skillEffect < step_skillEffectAtked.length && step_skillEffectAtked[phase_skillEffect] != null)
					{
						for (j = 0; j < step_skillEffectAtked[phase_skillEffect].length; j++) //在效果动画列表内
						{
							actionData = step_skillEffectAtked[phase_skillEffect];
							if (actionData[j][0] == counter_skillEffectStep)
							{
								if (sprite.playerNextAct == (byte)1)
								{
									getDamage(sprite, totalPercentage, actionData[j][1], sprite.choosedSkillOfBattle.number, true);
								} else
								{
									getDamage(sprite, totalPercentage, actionData[j][1], skEffSkillNumbers[phase_skillEffect], true);
								}
								break;
							}
						}
					}
				} else if (!isPlayExtraAv && (sprite.playerNextAct == (byte)0 || sprite.playerNextAct == (byte)2))
				{
					if (step_actionAtked != null)
					{
						int totalPercentage = 0;
						short j = 0;
						for (short k = 0; k < step_actionAtked.length; k++)
						{
							for (short p = 0; step_actionAtked[k] != null && p < step_actionAtked[k].length; p++)
							{
								totalPercentage += step_actionAtked[k][p][1];
							}
						}
						short[][] actionData;
						if (phase_action < step_actionAtked.length && step_actionAtked[phase_action] != null)
						{
							for (j = 0; j < step_actionAtked[phase_action].length; j++)
							{
								actionData = step_actionAtked[phase_action];
								if (actionData[j][0] == counter_actionStep)
								{
									// A plain action passes -1 as the skill number.
									getDamage(sprite, totalPercentage, actionData[j][1], -1, true);
									break;
								}
							}
						}
					}
				}
			}//if else
		} else if (bState == 4 || bState == 3)
		{ //受击画面
			if (sprite.isATKed) //画人物被攻击画面
			{ //画受击震动数据				
				// The hit shake sets the offset to -5, 5 or 0 by tick, and ends after three ticks
				// with the offset reset to 0.
				if (SceneCanvas.self.threadStep % 3 == 0)
				{
					shake++;
					sprite.xoff = -5;
				} else if (SceneCanvas.self.threadStep % 3 == 1)
				{
					shake++;
					sprite.xoff = 5;
				} else if (SceneCanvas.self.threadStep % 3 == 2)
				{
					shake++;
					sprite.xoff = 0;
				}
				if (shake >= 3)
				{
					sprite.xoff = 0;
					shake = 0;
					sprite.isATKed = false;
				}
			} else
			{
				drawPlayerStand(g, sprite);
			}
		} else
		{
			sprite.xoff = 0;
			sprite.isATKed = false;
			sprite.av_atked = null;
			drawPlayerStand(g, sprite);
		}

		if (sprite.isDrawUseGoods) //使用道具效果
		{
			// The item animation is loaded on first use and set to null when it ends, so each use
			// reloads it from the start.
			if (sprite.av_useItem == null)
			{
				sprite.av_useItem = new Animate();
				sprite.av_useItem.readFile("/battle/btitem.av", "pics", 0);
			}
			if (sprite.av_useItem != null)
			{
				sprite.av_useItem.setPosition(sprite.bxPosition, sprite.byPosition);
				sprite.av_useItem.paint(g);
				if (sprite.av_useItem.getFrame() >= sprite.av_useItem.getFrameLength() - 1)
				{
					sprite.isDrawUseGoods = false;
					sprite.av_useItem = null;
				} else if (SceneCanvas.self.threadStep % 2 == 0)
				{
					sprite.av_useItem.nextFrame(false);
				}
			}
		}

		//画方块区域
		if (Config.debug)
		{ //画人物边界
			sprite.paintBlock(g);
		}
	}
	private void drawPlayerStand(Graphics g, MySprite sprite) //设置待机、受伤、死亡动作并推进桢
	{
		//设置人物动作
		if (sprite.battleani != null)
		{
			// statusData[3] holds HP. At or below a quarter of the shown maximum the HURT pose is
			// used; with a maximum of 400, that means HP of 100 or less.
			if (sprite.statusData[3] > 0) //hp>0
			{
				if (sprite.statusData[3] <= sprite.getShowTotalHPMax() / 4) //hp低于最大值的1/4
				{
					sprite.battleani.setAct(MySprite.HURT);
				} else
				{
					sprite.battleani.setAct(MySprite.STAND);
				}
			} else if (bState != 4)
			{
				sprite.battleani.setAct(MySprite.DEATH);
				sprite.round_addAbilitysOfBattleTemp_good = null;
				sprite.addAbilitysOfBattleTemp_good = null;
				sprite.round_addAbilitysOfBattleTemp_bad = null;
				sprite.addAbilitysOfBattleTemp_bad = null;
			}

			if (SceneCanvas.self.threadStep % 2 == 0)
				sprite.battleani.nextFrame(true); //播放动作

			//重设置battleWidth
			short[] box = sprite.battleani.getBlock(2);
			if (box != null)
			{
				sprite.battleWidth = box[2];
				sprite.battleHeight = box[3];
			}
			box = null;
		}
	}

	/**
	 * Clears the temporary good and bad battle abilities of every role.
	 */
	public void battleRecover()
	{
		int i = (byte)0;
		for (; roles != null && i < roles.length; i++)
		{
			MySprite sprite = roles[i];

			//恢复正常状态				
			roles[i].addAbilitysOfBattleTemp_good = null;
			sprite.round_addAbilitysOfBattleTemp_good = null;
			sprite = roles[i];
			roles[i].round_addAbilitysOfBattleTemp_bad = null;
			sprite.addAbilitysOfBattleTemp_bad = null;
		}
	}
	/**
	 * Shrinks the view to the text height when the text is shorter, then recounts pages.
	 */
	private void setBattleOverInfo(ColorfulText info)
	{
		if (info != null)
		{
			if (info.getTextH() < info.heightOfView)
			{
				info.heightOfView = info.getTextH();
			}
			info.setTextPageCount();
		}
	}
	/**
	 * Two passes size the array exactly. If no enemy is alive, the result is empty.
	 */
	public byte[] getLivedEnemysIndex()
	{
		int liveCount = 0, i = 0;
		for (i = 0; i < enemySprite.length; i++)
		{
			if (enemySprite[i].enemy.enBaseData[0] > 0)
				liveCount++;
		}
		byte[] enemyIndexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < enemySprite.length; i++)
		{
			if (enemySprite[i].enemy.enBaseData[0] > 0)
			{
				// Indexes get the offset of 10 so they match the target encoding used when
				// drawing.
				enemyIndexs[index] = (byte)(i + 10);
				index++;
			}
		}
		return enemyIndexs;
	}
	public byte[] getLivedRolesIndex()
	{
		int liveCount = 0, i = 0;
		for (i = 0; i < roles.length; i++)
		{
			if (roles[i].statusData[3] > 0)
				liveCount++;
		}
		byte[] indexs = new byte[liveCount];
		int index = 0;
		for (i = 0; i < roles.length; i++)
		{
			if (roles[i].statusData[3] > 0)
			{
				indexs[index] = (byte)i;
				index++;
			}
		}
		return indexs;
	}
	Loading loading;
	public void loading()
	{
		init();
		state = 1;
		visible = true;
		loading = null;
	}
	public void initSkillPan()
	{
		//初始化背景图片等				
		if (img_skillOrTgcc1 == null)
		{
			img_skillOrTgcc1 = Pool.getImageFromPool("/battle/240menust35.png", 0);
			img_skillOrTgcc2 = Pool.getImageFromPool("/battle/240menust36.png", 0);
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
			img_arrowLR = Pool.getImageFromPool("/sys/240menuar01.png", 0);
		}

		//初始化技能面板
		skillOrItemPans = new ScrollPan();
		// Slot 0 is always an empty skill, so the panel is never empty and index 0 means no skill.
		skillOrItemPans.addSkill(null); //第一项为空技能
		for (byte i = 0; curRole.battleRealSkill != null && i < curRole.battleRealSkill.length; i++) //技能
		{
			skillOrItemPans.addSkill(curRole.battleRealSkill[i]);
		}
		if (skillOrItemPans.getSize() > 0)
		{
			skillOrItemPans.selectedIndex = 0;
			// A remembered index past the end is clamped to the last entry.
			if (curRole.index_choosedSkill >= skillOrItemPans.getSize())
			{
				curRole.index_choosedSkill = (short)(skillOrItemPans.getSize() - 1);
			} else
			{
				skillOrItemPans.selectedIndex = curRole.index_choosedSkill;
			}
			skillOrItemPans.selectedIndex = curRole.index_choosedSkill;
			if (SceneCanvas.self.game.eventManager.eventBattle == true)
				skillOrItemPans.selectedIndex = 0;
		}
	}
	public void initItemPan()
	{
		//初始化背景图片等							
		if (img_nameMp == null)
		{
			img_nameMp = Pool.getImageFromPool("/battle/240menust34.png", 0);
		}

		//初始化物品面板
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleGoods = true;
		skillOrItemPans.type = 1;
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++)
		{
			short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			// Only battle-usable items with stock left after amounts already reserved in battle
			// are listed. With 3 owned and 3 reserved, the item is hidden.
			if (itemNumberIndex >= 0 && Item.battleItem[itemNumberIndex] == 1 && GameData.itemsInBag[i].amount - GameData.itemsInBag[i].amount_battleUse > 0)
			{
				skillOrItemPans.addGoods(GameData.itemsInBag[i]);
			}
		}
		if (skillOrItemPans.getSize() > 0)
		{
			skillOrItemPans.selectedIndex = 0;
			if (curRole.index_choosedItem >= skillOrItemPans.getSize())
			{
				curRole.index_choosedItem = (short)(skillOrItemPans.getSize() - 1);
			} else
			{
				skillOrItemPans.selectedIndex = curRole.index_choosedItem;
			}
			skillOrItemPans.selectedIndex = curRole.index_choosedItem;
		}
	}
	private void drawEnemyHPMPBar(Graphics g, MySprite sprite)
	{
		if (img_enemyHpBar == null)
		{
			img_enemyHpBar = Pool.getImageFromPool("/battle/240btfr08.png", 0);
		}
		if (img_enemyHpBar != null)
		{
			int w_barBg = 32;

			//原点(x,y)位置						
			int x = sprite.bxPosition - w_barBg / 2;
			// The bar sits above the head, with a 2-pixel gap.
			int y = sprite.byPosition - sprite.battleHeight - img_enemyHpBar.getHeight() - 2;//距离头的高度-2

			//原点(x_barBg,y_barBg)	位置
			int x_barBg = x;
			int y_barBg = y - img_enemyHpBar.getHeight() / 2;
			int h_barBg = img_enemyHpBar.getHeight();

			//计算血量条位置
			byte off_x = 3;

			//画血条、蓝条背景底色
			g.setColor(0x14191b);
			g.fillRect(x_barBg + off_x, y_barBg, w_barBg - 6, h_barBg);

			//画边框
			g.setColor(0xfedd44);
			g.drawRect(x_barBg + off_x, y_barBg + 1, w_barBg - 6 - 1, h_barBg - 2 - 1);

			//画血条头
			g.drawImage(img_enemyHpBar, x_barBg, y_barBg, 20);
			// The same cap image is drawn mirrored (transform 2) and right-anchored (24) at the
			// far end; 20 anchors the first copy top-left.
			g.drawRegion(img_enemyHpBar, 0, 0, img_enemyHpBar.getWidth(), img_enemyHpBar.getHeight(), 2, x_barBg + w_barBg, y_barBg, 24);

			//计算数值绘制区域
			int x_bar = x_barBg + off_x;
			int y_bar = y_barBg + 2;
			int w_bar = w_barBg - 6;
			int h_bar = h_barBg - 4;

			//画血条
			int colorRed = 0xb13028;
			int colorBlue = 0x258ac1;
			int curValue = sprite.enemy.enBaseData[0];
			int maxValue = sprite.enemy.enBaseData[1];
			int len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
			// A living enemy never shows an empty bar; at least 2 pixels are drawn.
			if (len_curBar == 0 && curValue > 0)
				len_curBar = 2;
			g.setColor(colorRed);
			g.fillRect(x_bar, y_bar, len_curBar, h_bar / 2);
			//画蓝条
			curValue = sprite.enemy.enBaseData[2];
			maxValue = sprite.enemy.enBaseData[3];
			len_curBar = MyTools.getPercent(curValue, maxValue, w_bar);
			if (len_curBar == 0 && curValue > 0)
				len_curBar = 2;
			g.setColor(colorBlue);
			g.fillRect(x_bar, h_bar / 2 + y_bar, len_curBar, h_bar / 2);

		}
	}
}
