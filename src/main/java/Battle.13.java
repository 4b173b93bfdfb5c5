import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	//用于辅助绘制血条的图片
	static Image hpMpBarImg;
	static Image img_hpMpExp;
	//标识是否启动了回合计时
	private boolean turnTimerOn;
	//当前攻击者
	MySprite curRole;
	/**
	 * Targets below 10 index roles and targets from 10 index enemySprite[index-10].
	 */
	MySprite[] roles;
	MySprite[] enemySprite;
	//敌人数量
	byte enemyCount;
	//攻击者动作计时（对应动画帧数）
	private short counter_actionStep = -1;
	static byte bState;
	private byte phase_action;
	//攻击者动作的数据
	private short[][][] step_action;
	//受击方动作的数据
	private short[][][] step_actionAtked;
	private byte len_srcStepAction1;
	private byte[] actionSkillNumbers;
	//攻击者技能效果计时（对应动画帧数）
	private short counter_skillEffectStep = -1;
	private Animate[] skillEffect;
	//敌方技能效果计时（对应动画帧数）
	private short counter_skillEffectStep_enemy = -1;
	private short[][] step_skillEffect_enemy;
	private Animate skillEffect_enemy;
	//攻击者技能效果阶段（每次攻击可能有多个技能效果组合而成）
	private byte phase_skillEffect;
	private short[][][] step_skillEffect;
	//是否自动战斗
	boolean autoBattle;
	
	/**
	 * 自动进行战斗：按当前角色上一次的行动类型自动行动，无法行动时改为普通攻击
	 */
	public void autoBattle() {
		// Previous action types 1, 2 and 5 map to next actions 0, 1 and 2. Anything else falls
		// back to a normal attack.
		if(curRole.type_preAct==1) {
			curRole.playerNextAct=0;
			roleStartAct();
		}else if(curRole.type_preAct==2) {
			//技能攻击
			if(curRole.choosedSkillOfBattle!=null) {
				int mp_need=Skill.getMpOfUse(curRole,curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level,(byte)1);
				int fp_mp=curRole.statusData[5];
				byte[] skillType=Skill.getSkillType(curRole.choosedSkillOfBattle.number);
				// For this skill type the cost is checked against statusData[34], the value drawn
				// as fp, instead of statusData[5].
				if(skillType[2]==2) {
					fp_mp=curRole.statusData[34];
				}
				// The skill is used only if points suffice and no cannot-use-skill rounds remain.
				// A null debuff array counts as none.
				if(fp_mp>=mp_need && (curRole.round_addAbilitysOfBattleTemp_bad==null||curRole.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill]<=0)) {
					curRole.playerNextAct=1;
					roleStartAct();
				}else {
					autoBattle_ATK();
				}
			}else {
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==5) {
			//道具
			if(curRole.choosedGoodsOfBattle!=null && curRole.targetIndex[0]<10) {
				boolean canUseItem=true;
				//检查道具能否对目标使用
				int[] type=Item.getUseType(curRole.choosedGoodsOfBattle.number);
				// Use type 4 needs the target's HP at 0 or below. Other types except 5 refuse a
				// target with negative HP, but HP of exactly 0 passes.
				if(type[0]==4) {
					if(getTargetOfItem()[0].statusData[3]>0) {
						canUseItem=false;
					}
				}else if(type[0]!=5
						&&getTargetOfItem()[0].statusData[3]<0) {
					canUseItem=false;
				}
				
				// amount_battleUse counts units already committed this battle, so only amount
				// minus it are still available.
				if(curRole.choosedGoodsOfBattle.amount-curRole.choosedGoodsOfBattle.amount_battleUse>0 && canUseItem) {
					curRole.choosedGoodsOfBattle.amount_battleUse++;
					curRole.playerNextAct=2;
					roleStartAct();
					
				}else {
					autoBattle_ATK();
				}
			}else {
				autoBattle_ATK();
			}
				}else {
					autoBattle_ATK();
				}
	}
	
	private void autoBattle_ATK() {
		// A single target at index 10, the first enemy.
		curRole.targetIndex=new byte[] {10};
		//选择第一个存活的敌人作为目标，进行普通攻击
		while(enemySprite[curRole.targetIndex[0]-10].enemy.enBaseData[0]<=0 &&curRole.targetIndex[0]-10<enemyCount-1) {
			curRole.targetIndex[0]++;
		}
		curRole.playerNextAct = 0;
		roleStartAct();
	}

	
	public static void drawMoveImage(Graphics g,int x,int y,int w,Image img) {
		if(img!=null) {
			// Ceiling division: w 50 with 16 pixel tiles draws 4 tiles, and the last one runs past
			// w.
			int countDraw=w/img.getWidth();
			if(w%img.getWidth()!=0) {
				countDraw++;
			}
			for (short i = 0; i < countDraw; i++) {
				int x_item=x+img.getWidth()*i;
				if(i%2==0) {
					// Anchor 20 is Graphics.TOP|Graphics.LEFT.
					g.drawImage(img,x_item, y,20);
				}else {
					MyTools.drawRegion(g,img, 0, 0, img.getWidth(), img.getHeight(), x_item, y, 20);
				}
			}
		}
		
	}
	/**
	 * 开始当前角色的战斗行动
	 */
	public void roleStartAct() {
		updataSpriteTimes();
		loadResource(curRole);
		bState = 3;
		turnTimerOn = true;
	}
	
	/**
	 * 绘制血条
	 * @param g
	 * @param role
	 * @param x
	 * @param y
	 * @param type 1-hp,2-mp,3-fp,4-exp
	 * @param w
	 * @param hpMpBarW （下图总长度）
	 */
	public static void drawHPMPBar(Graphics g,MySprite role,int x,int y,Image numImg,int numberW,int numberH,int type,int w,int hpMpBarW) {
		// Both images load once into static fields shared by every bar, keyed on hpMpBarImg alone.
		if(hpMpBarImg==null) {
			hpMpBarImg = Pool.getImageFromPool("/sys/240menust04.png",0);
			img_hpMpExp=Pool.getImageFromPool("/sys/240menust02.png",0);
		}
		
		
		short hpMpBarH=15;
		if(hpMpBarImg!=null) {
			// The bar image holds 5 equal rows. Row 0 is the frame and row `type` (1 to 4) is the
			// fill. The 15 fallback is used only by the debug rectangle.
			hpMpBarH=(short)(hpMpBarImg.getHeight()/5);
		}
		int curValue=0,maxValue=0,barLength=hpMpBarW;
		if(type==1) {
			curValue=role.statusData[3];
			maxValue=role.getShowTotalHPMax();
		}else if(type==2) {
			curValue=role.statusData[5];
			maxValue=role.getShowTotalMPMax();
		}else if(type==4) {
			curValue=role.statusData[1];
			maxValue=role.statusData[2];
		}else if(type==3) {
			curValue=role.statusData[34];
			maxValue=role.getShowTotalFPMAX();
		}
		
		
		// Integer scaling: 37 of 120 on an 80 pixel bar gives 37*80/120 = 24 pixels. 1 of 200
		// gives 0, so the next check raises it to 1 and any nonzero value stays visible.
		short curbarLength=(short)(curValue*barLength/maxValue);

		if(curbarLength==0&&curValue>0) {
			curbarLength=1;
		}
		if(hpMpBarImg!=null) {
			
			// The first w pixels are drawn anchored at the left and the rest anchored at the right
			// end x+hpMpBarW. Both ends of the art stay intact when hpMpBarW differs from the
			// image width.
			g.setClip(x, y, w, hpMpBarImg.getHeight()/5);
			Tools.drawClipImg(g,hpMpBarImg, hpMpBarImg.getWidth(), hpMpBarImg.getHeight()/5, 0, x, y, Graphics.TOP|Graphics.LEFT);

			g.setClip(x+w, y, hpMpBarW-w, hpMpBarImg.getHeight()/5);
			Tools.drawClipImg(g,hpMpBarImg, hpMpBarImg.getWidth(), hpMpBarImg.getHeight()/5,0, x+hpMpBarW, y, Graphics.TOP|Graphics.RIGHT);
			
			g.setClip(x, y, curbarLength, hpMpBarImg.getHeight()/5);
			MyTools.drawClipImg(g, hpMpBarImg, hpMpBarImg.getWidth(),hpMpBarImg.getHeight()/5, type, x,y, Graphics.TOP|Graphics.LEFT);
			if(curbarLength>w) {
				//血条超出血条框
				g.setClip(x+w, y, curbarLength-w, hpMpBarImg.getHeight()/5);
				MyTools.drawClipImg(g, hpMpBarImg, hpMpBarImg.getWidth(),hpMpBarImg.getHeight()/5, type, x+hpMpBarW, y, Graphics.TOP|Graphics.RIGHT);
			}
			// Restores the full-screen clip so later drawing is not cut off.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if(Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(x, y, barLength, hpMpBarH);
			}
		}
		// The current value ends at the bar centre, frame 11 of numImg sits at the centre, and the
		// maximum starts one glyph width right of it.
		short x_num=(short)(hpMpBarW/2+x);
		int off=1;
		Tools.drawNumberImage(g,curValue, x_num, y-off, numImg, numberW, numberH, Graphics.RIGHT|Graphics.TOP);
		Tools.drawClipImg(g,numImg, numberW, numberH, 11, x_num, y-off, Graphics.LEFT|Graphics.TOP);
		Tools.drawNumberImage(g,maxValue, x_num+numberW, y-off, numImg, numberW, numberH, Graphics.LEFT|Graphics.TOP);
	}
	
	/**
	 * 绘制攻击者攻击的效果（使用位图动画描述效果）
	 * @param g
	 */
	private void drawPlayerSkill(Graphics g,MySprite sprite) {
		
		if(sprite!=null && sprite.battleani!=null) {
			
			int fromX=sprite.bxPosition,fromY=sprite.byPosition;
			byte[] targetIndex =null;
			if(sprite.playerNextAct==2) {
				targetIndex=sprite.targetIndex;
			}else if(sprite.playerNextAct==1 && sprite.choosedSkillOfBattle!=null) {
				targetIndex=sprite.choosedSkillOfBattle.targetIndex;
			}
			if(targetIndex==null) {
				targetIndex =sprite.targetIndex;
			}
			int toX,toY;
			boolean hMirror=false;
			for (int i = 0; targetIndex!=null&&i < targetIndex.length; i++) {
				if(targetIndex[i]<10) {
					toX=roles[targetIndex[i]].bxPosition;
					toY=roles[targetIndex[i]].byPosition;
				}else {
					toX=enemySprite[targetIndex[i]-10].bxPosition;
					toY=enemySprite[targetIndex[i]-10].byPosition;
				}
				if(sprite.playerNextAct==2) {
					if(sprite.choosedGoodsOfBattle!=null&&Item.getRange(sprite.choosedGoodsOfBattle.number)==2) {
						//范围技能，默认是指从屏幕中央进行攻击
						toX=(short)(SceneCanvas.self.width>>1);
						toY=(short)(SceneCanvas.self.height>>1);
					}
				}else if(sprite.playerNextAct==1 && sprite.choosedSkillOfBattle!=null) {
					short skIndex=Skill.getSkNumberIndex(sprite.choosedSkillOfBattle.number);
					if(skIndex>=0 && Skill.skDirArr[skIndex]==2) {
						hMirror=true;
					}
				}
				
				//-----------------------------
				
				if(step_skillEffect==null ||phase_skillEffect>step_skillEffect.length-1) {
					return;
				}
				short[][] stepData=step_skillEffect[phase_skillEffect];
				
				if(skillEffect==null ||phase_skillEffect>skillEffect.length-1) {
					return;
				}
				drawEffect(g,skillEffect[phase_skillEffect], stepData, counter_skillEffectStep, fromX, fromY, toX, toY, hMirror);
			}			
		}
	}
	/**
	 * 绘制敌人攻击的效果（使用位图动画描述效果）
	 * @param g
	 */
	private void drawEnemySkill(Graphics g,MySprite sprite) {
		
		if(sprite!=null && sprite.battleani!=null) {
			
			int fromX=sprite.bxPosition,fromY=sprite.byPosition,toX=0,toY=0;
			byte[] targetIndex =sprite.targetIndex;
			boolean hMirror=false;
			if(targetIndex!=null) {
				if(targetIndex[0]<10) {
					toX=roles[targetIndex[0]].bxPosition;
					toY=roles[targetIndex[0]].byPosition;
				}else {
					toX=enemySprite[targetIndex[0]-10].bxPosition;
					toY=enemySprite[targetIndex[0]-10].byPosition;
				}
				// With more than one target the effect aims at the screen centre.
				if(targetIndex.length>1) {
					//范围攻击技能，默认是指从屏幕中央进行攻击
					toX=(short)(SceneCanvas.self.width>>1);
					toY=(short)(SceneCanvas.self.height>>1);
				}
				//-----------------------------		
				if(sprite.playerNextAct==1) {
					short skIndex=Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
					if(skIndex>=0) {
						if(Skill.skRangeArr[skIndex]==2) {
							//范围攻击技能，默认是指从屏幕中央进行攻击
							toX=(short)(SceneCanvas.self.width>>1);
							toY=(short)(SceneCanvas.self.height>>1);
						}
						if(Skill.skDirArr[skIndex]==2) {
							hMirror=true;
						}
					}
				}
			}
			short[][] stepData=step_skillEffect_enemy;
			drawEffect(g,skillEffect_enemy, stepData, counter_skillEffectStep_enemy, fromX, fromY, toX, toY, hMirror);
					
		}
	}
	
	/**
	 * 绘制增益效果或减益效果
	 * @param g
	 * @param sprite
	 */
	private void drawBuffEffect(Graphics g,MySprite sprite) {
		// One animation slot per temporary ability type. Each file is loaded the first time its
		// effect is active.
		if(sprite.av_buff==null) {
			sprite.av_buff=new Animate[MySprite.tempType_huZhao+1];
		}
		
		if(sprite.av_dbuff==null) {
			sprite.av_dbuff=new Animate[MySprite.tempType_huZhao+1];
		}
		
		for (int i = 0; i < sprite.av_buff.length; i++) {
			if(sprite.round_addAbilitysOfBattleTemp_good!=null&&sprite.addAbilitysOfBattleTemp_good!=null && sprite.round_addAbilitysOfBattleTemp_good[i]>0) {
				if(sprite.av_buff[i]==null) {
					sprite.av_buff[i]=new Animate();
					sprite.av_buff[i].readFile("/battle/buff"+i+".av","pics",0);
				}
				if(sprite.av_buff[i]!=null) {
					sprite.av_buff[i].setPosition(sprite.bxPosition, sprite.byPosition);
					sprite.av_buff[i].paint(g);
					// Frames advance every other thread step, half the paint rate.
					if(SceneCanvas.self.threadStep%2==0) {
						sprite.av_buff[i].nextFrame(true);
					}
				}
			}
		}
		
		for (int i = 0; i < sprite.av_dbuff.length; i++) {
			short[] addAbilitysOfBattleTemp_bad=sprite.addAbilitysOfBattleTemp_bad;
			if(sprite.round_addAbilitysOfBattleTemp_bad!=null && sprite.addAbilitysOfBattleTemp_bad!=null && sprite.round_addAbilitysOfBattleTemp_bad[i]>0) {
				if(sprite.av_dbuff[i]==null) {
					sprite.av_dbuff[i]=new Animate();
					sprite.av_dbuff[i].readFile("/battle/dbuff"+i+".av","pics",0);
				}
				if(sprite.av_dbuff[i]!=null) {
					// Debuff animations sit battleHeight plus 20 pixels above the sprite.
					sprite.av_dbuff[i].setPosition(sprite.bxPosition, sprite.byPosition-sprite.battleHeight-20);
					sprite.av_dbuff[i].paint(g);
					if(SceneCanvas.self.threadStep%2==0) {
						sprite.av_dbuff[i].nextFrame(true);
					}
				}
			}
		}
	}
	
	/**
	 * 绘制混乱状态下角色的动作，动作播放完毕后结束该角色的行动，并在对应帧结算伤害
	 * @param g
	 */
	private void drawPlayerHunLuan(Graphics g,MySprite sprite) {
		boolean isPlayOverAction=true;
		if(step_action!=null) {
			//做的动画
			isPlayOverAction=false;
			if(phase_action<step_action.length) {
				if(step_action[phase_action]!=null){
					int fromX=sprite.bxPosition,fromY=sprite.byPosition,toX=0,toY=0;
					byte[] targetIndex =sprite.targetIndex;
					if(targetIndex!=null) {
						if(targetIndex[0]<10) {
							toX=roles[targetIndex[0]].bxPosition;
							toY=roles[targetIndex[0]].byPosition;
							if(sprite.battleani!=null) {
								// The sprite is mirrored while striking a party member and
								// restored once the action ends.
								sprite.battleani.hMirror=true;
							}
						}else {
							toX=enemySprite[targetIndex[0]-10].bxPosition+enemySprite[targetIndex[0]-10].battleWidth/2;
							toY=enemySprite[targetIndex[0]-10].byPosition;
						}
					}
					short[][] stepData=step_action[phase_action];
					drawEffect(g,sprite, stepData, counter_actionStep, fromX, fromY, toX, toY);
					// A phase ends once the counter has reached the frame number of its last row
					// and is also at least the row count. The counter goes back to -1, the value
					// it starts with.
					if(counter_actionStep>=step_action[phase_action][step_action[phase_action].length-1][0] && counter_actionStep>=step_action[phase_action].length) {
						phase_action++;
						counter_actionStep=-1;
					}
				}else {
					phase_action++;
					counter_actionStep=-1;
				}
			}
			// Clearing step_actionAtked here means the damage block below never fires on the frame
			// the action finishes.
			if(phase_action>=step_action.length) {
				if(sprite.battleani!=null) {
					sprite.battleani.hMirror=false;
				}
				sprite.xoff=0;
				sprite.yoff=0;
				drawPlayerStand(g,sprite);
				isPlayOverAction=true;
				counter_actionStep=-1;
				len_srcStepAction1=0;
				step_actionAtked=null;
				step_action=null;
				actionSkillNumbers=null;
			}
		}else {
			//站立
			drawPlayerStand(g,sprite);
		}
		
		// Resetting the command timers and turnTimerOn hands the turn to the next actor.
		if(isPlayOverAction) {
			//进行下一个人的攻击
			phase_action=0;
			sprite.state_battleCount=0;
			sprite.startTime_battleCommand=0;
			sprite.curTime_battleCommand1=0;
			sprite.curTime_battleCommand=0;
			sprite.totalTime_battleCommand=0;
			
			turnTimerOn=false;
			if(Config.isClearPool) {
				Pool.clearAll();
			}
		}
		
		
		//绘制攻击后效果
		if(step_actionAtked!=null){
			// This sums column 1 of every hit in every phase, not just the current one. Shares 30
			// and 70 give 100.
			int totalPercentage=0;
			for (short k = 0; k < step_actionAtked.length; k++) {
				for (short p = 0; step_actionAtked[k]!=null&&p < step_actionAtked[k].length; p++) {
					totalPercentage+=step_actionAtked[k][p][1];
				}
			}
			if(phase_action<step_actionAtked.length && step_actionAtked[phase_action]!=null) {
				for (short j = 0; j < step_actionAtked[phase_action].length; j++) {
						short[][] actionData=step_actionAtked[phase_action];
						// Only the first hit row matching the current frame is applied.
						if(actionData[j][0] == counter_actionStep){
							getDamage(sprite,totalPercentage,actionData[j][1],-1,true);
							break;
						}
				}
				
				
			}
		}
		
	}

}
//类 Battle 结束
