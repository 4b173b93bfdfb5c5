import javax.microedition.lcdui.Graphics;

public final class Battle {
	static byte menuIndex;
	byte state;
	static byte bState;
	static byte comState;
	boolean autoBattle;
	private boolean isAskBuyLvLimit;
	private boolean isAskRevival;
	private boolean turnTimerOn;
	private MySprite curEnemy;
	MySprite curRole;
	private MySprite curShowBigFaceRole;
	MySprite[] roles;
	MySprite[] enemySprite;
	short[][] lvOfBattleOver;
	boolean haveRoleLvUp=false;

	
	public void run(Graphics g) {
		if(this.state == 1 && bState==1){//战斗进行中,遍历所有精灵
			byte i;
			boolean isBattleOver=false;
			int roleTotalHP=0;
			////////////////////计算人物总体血量并判断是否有神器复活角色
			for(i = 0; i < roles.length; i++){
				// Negative HP is clamped to 0 so it cannot lower the total. The revival roll is
				// 0..99 and succeeds when it is at or below the artifact's percent.
				if(roles[i].statusData[3] <= 0){
					roles[i].statusData[3]=0;
					//按神器的复活几率随机复活人物
					short relivePercent=Artifacts.getArRelive(roles[i].id);
					if(relivePercent > 0){
						int rnd = Math.abs(SceneCanvas.ran.nextInt())%100;
						if(rnd <= relivePercent){
							roles[i].statusData[3] = roles[i].getShowTotalHPMax();
							roles[i].statusData[5] = roles[i].getShowTotalMPMax();
							SceneCanvas.self.showAlert("神器复活人物", true);
						}
					}
				}
				// Added after any revival, so a revived role keeps the battle from ending.
				roleTotalHP+=roles[i].statusData[3];
			}
			////////////////////我方血量为"0"时转入"战败"状态
			if(roleTotalHP <= 0){//全部人死光了
				if(SceneCanvas.self.game.eventManager.mustLose){
					SceneCanvas.self.game.eventManager.battleResult=-1;
					SceneCanvas.self.game.endBattle();
					SceneCanvas.self.game.eventManager.nextScript(0, 26);
				}else{
					isAskRevival=false;
					bState=6;
					isBattleOver=true;
					battleRecover();
					Main.self.playMusic(GameData.BATTLE_LOSE, 1, Config.musicVolumn);
				}
			}
			////////////////////计算敌人总体血量并判断
			int enemyTotalHP=0;
			for(i = 0; i < enemySprite.length; i++){
				enemyTotalHP+=enemySprite[i].enemy.enBaseData[0];
			}
			if(enemyTotalHP <= 0){//全部怪物死光了
				isAskBuyLvLimit=false;
				bState=5;
				isBattleOver=true;
				for(i = 0; i < roles.length; i++){
					// A role counts as levelled up when entry 1 is above entry 0. Null rows are
					// skipped.
					if(lvOfBattleOver!=null && lvOfBattleOver[i]!=null && lvOfBattleOver[i][1] > lvOfBattleOver[i][0]) {
						haveRoleLvUp=true;
					}
				}
				Main.self.playMusic(GameData.BATTLE_WIN, 1, Config.musicVolumn);
			}
			/*****************************************************************************************************/
			for(i = 0; !isBattleOver && i < roles.length+this.enemySprite.length; i++){
				if(i < roles.length){//先遍历我方人物,跳过阵亡人物
					
						curEnemy=null;
						if(roles[i].statusData[3] <= 0)continue;
						if(roles[i].state_battleCount != 0)continue;
						// A start time of 0 means the gauge is not running. The total is worked
						// out once from speed when the gauge starts.
						if(roles[i].startTime_battleCommand == 0){
							roles[i].startTime_battleCommand=System.currentTimeMillis();
							System.out.println("roles id="+roles[i].id);
							roles[i].totalTime_battleCommand=getTime(roles[i].getBattleTotalSpeed());
						}
						// Elapsed time is added to the carried-over time. For example, 300 ms
						// carried over plus 200 ms since the start gives 500.
						roles[i].curTime_battleCommand=roles[i].curTime_battleCommand1+(int)(System.currentTimeMillis()-roles[i].startTime_battleCommand);
						if(roles[i].curTime_battleCommand >= roles[i].totalTime_battleCommand){
							roles[i].curTime_battleCommand=roles[i].totalTime_battleCommand;
							updataSpriteTimes();
							/*****************************************************************************************************/
							
							//是否检测人物行动术法产生的效果
							if(!roles[i].needShowAddAbilitysOfHpMp){
								boolean isHave=changeTurnEffect(roles[i], true);
								if(isHave){
									roles[i].needShowAddAbilitysOfHpMp=true;
									break;
								}
							}else{
								roles[i].needShowAddAbilitysOfHpMp=false;
							}
							/*****************************************************************************************************/
							//是否禁止人物行动产生的效果
							if(!(roles[i].round_addAbilitysOfBattleTemp_bad == null || roles[i].round_addAbilitysOfBattleTemp_bad != null && roles[i].round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0)){
								roles[i].startTime_battleCommand=0;
								roles[i].totalTime_battleCommand=roles[i].curTime_battleCommand=roles[i].curTime_battleCommand1=0;
								SceneCanvas.self.showAlert(roles[i].name+"停止行动", true);
							}else{
								curRole=roles[i];
								/*****************************************************************************************************/
								curShowBigFaceRole=curRole;
								//混乱状态
								if(curRole.round_addAbilitysOfBattleTemp_bad != null && curRole.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] > 0){
									// A confused sprite acts at once with act 6, skipping the menu
									// and auto battle.
									curRole.playerNextAct=6;
									curRole.type_preAct=0;
									roleStartAct();
								}else{
									if(autoBattle){
										autoBattle();
									}else{
										// Restores the menu item this role picked last time.
										menuIndex = curRole.index_choosedBattleMenu;//记录当前角色上次选择的菜单
										setMenu();
										bState=2;
										comState=0;
										if(SceneCanvas.self.game.eventManager.eventBattle){
											SceneCanvas.self.game.eventManager.nextScript(0, 25);//执行战斗事件剧本
										}
									}
								}
							}
							/*****************************************************************************************************/
							stop(roles[i]);
							break;
						}
				
				}else{
					
					curRole=null;
					if(enemySprite[i-roles.length].enemy.enBaseData[0] <= 0)continue;
					if(enemySprite[i-roles.length].state_battleCount != 0)continue;
					if(enemySprite[i-roles.length].startTime_battleCommand == 0){
						enemySprite[i-roles.length].startTime_battleCommand=System.currentTimeMillis();
						System.out.println("enemySprite id="+enemySprite[i-roles.length].id);
						enemySprite[i-roles.length].totalTime_battleCommand=getTime(enemySprite[i-roles.length].getEnemySpeed());
					}
					enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand1+(int)(System.currentTimeMillis()-enemySprite[i-roles.length].startTime_battleCommand);
					if(enemySprite[i-roles.length].curTime_battleCommand >= enemySprite[i-roles.length].totalTime_battleCommand){
						enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].totalTime_battleCommand;
						updataSpriteTimes();
						/*****************************************************************************************************/
						
						//是否检测人物行动术法产生的效果
						if(!enemySprite[i-roles.length].needShowAddAbilitysOfHpMp){
							boolean isHave=changeTurnEffect(enemySprite[i-roles.length], false);
							if(isHave){
								enemySprite[i-roles.length].needShowAddAbilitysOfHpMp=true;
								break;
							}
						}else{
							enemySprite[i-roles.length].needShowAddAbilitysOfHpMp=false;
						}
						/*****************************************************************************************************/
						//是否禁止人物行动产生的效果
						if(!(enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad == null || enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad != null && enemySprite[i-roles.length].round_addAbilitysOfBattleTemp_bad[MySprite.tempType_stop] <= 0)){
							enemySprite[i-roles.length].startTime_battleCommand=0;
							enemySprite[i-roles.length].totalTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand=enemySprite[i-roles.length].curTime_battleCommand1=0;
							SceneCanvas.self.showAlert(enemySprite[i-roles.length].name+"停止行动", true);
						}else{
							curEnemy=enemySprite[i-roles.length];
							/*****************************************************************************************************/
							//混乱状态
							if(curEnemy.round_addAbilitysOfBattleTemp_bad != null && curEnemy.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_hunLuan] > 0){
								curEnemy.playerNextAct=6;
							}else{
								//随机选择攻击目标,目标已阵亡时改选第一个存活的人物
								byte beatRoleIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%roles.length);
								if(roles[beatRoleIndex].statusData[3] <= 0){
									for(byte j = 0; j < roles.length; j++){
										if(roles[j].statusData[3] > 0){
											beatRoleIndex = j;
											break;
										}
									}
								}
								//随机数是否满足释放技能的几率
								boolean isATK=true;//默认普通攻击
								//是否禁止使用技能
								if((curEnemy.enemy.enSk != null && (curEnemy.round_addAbilitysOfBattleTemp_bad == null || (curEnemy.round_addAbilitysOfBattleTemp_bad != null && curEnemy.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill] <= 0)))){
									byte enemySkillIndex = (byte)(Math.abs(SceneCanvas.ran.nextInt())%curEnemy.enemy.enSk.length);
									byte rnd = (byte)(Math.abs(SceneCanvas.ran.nextInt())%100);
									short skillRate = curEnemy.enemy.enSk[enemySkillIndex][1];
									if(rnd <= skillRate){	
										short enemyChoosedSkillNum = curEnemy.enemy.enSk[enemySkillIndex][0];
										if(curEnemy.enemy.enBaseData[2] >= Skill.skMPArr[enemySkillIndex][0]){
											short skIndex=Skill.getSkNumberIndex(enemyChoosedSkillNum);
											if(skIndex >= 0){
												isATK=false;
												curEnemy.playerNextAct=1;
												curEnemy.skillNumBattleChoosed=(byte)curEnemy.enemy.enSk[enemySkillIndex][0];
												// Only attack skills set targets here. Other skills
												// keep the targetIndex they already had.
												if(Skill.getSkillType(enemyChoosedSkillNum)[0] == 1){//是攻击类技能数据才进这里
													// A range of 1 means a single target. Any other
													// range targets every living role.
													if(Skill.skRangeArr[skIndex] == 1){
														curEnemy.targetIndex=new byte[1];
														curEnemy.targetIndex[0]=beatRoleIndex;
													}else{
														//群攻时以所有存活人物为目标
														curEnemy.targetIndex=getLivedRolesIndex();
													}
												}
											}
										}
									}
								}
								// Still true when no skill passed the rate, cost and lookup
								// checks.
								if(isATK){//普通攻击
									curEnemy.playerNextAct=0;
									//攻击单个目标
									curEnemy.targetIndex=new byte[1];
									curEnemy.targetIndex[0]=beatRoleIndex;
								}
								
							}
							updataSpriteTimes();
							/*****************************************************************************************************/
							//调转敌方加载数据源
							curEnemy=enemySprite[i-roles.length];
							//加载怪物行动资源
							loadEnemyResource(enemySprite[i-roles.length]);
							// Enemy action state. The timer starts counting this enemy's turn.
							bState=4;
							//开始记录怪回合
							turnTimerOn=true;
						}
						
						/*****************************************************************************************************/
						stop(enemySprite[i-roles.length]);
						break;
					}
				
				}
			}
		}
		
		// These run every frame, even when no turn logic ran above.
		turnTimer();
		if(bState == 11){
			turnTimerAllDie();
		}
		paint(g);
	}

}
