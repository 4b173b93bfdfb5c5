/*
 * Routes each key press for the system panel to the handler for the screen that is open, and keeps
 * that panel's navigation state up to date. keyPressed is the entry point: it swallows keys while
 * a save is loading, falls back to walking when no panel exists, hands keys to the buy-money
 * screen when that is active, and applies tutorial key gating. It then dispatches on
 * SystemPan.opState to one logicOf* method, and most of those branch again on SystemPan.viewTag.
 * All of them read and write the static fields of SystemPan, such as roles, roleIndex, viewTag,
 * infoText, scrollNoteText and operateItemArr, and nulling infoText or scrollNoteText is how each
 * step drops that text after a change. operate_Item supplies wrap-around index stepping, while
 * closeSystemBoard and isSpecialEnter tear the panel down.
 */
import javax.microedition.lcdui.Canvas;

public final class SystemPanController {

	/**
	 * When true, backing out of a sub-screen closes the whole board through isSpecialEnter instead
	 * of returning to the choose menu; this class only reads and clears it.
	 */
	static boolean isHotKeysEnter;
	/**
	 * Read only in the system-menu view: when set, the right soft key closes the board outright
	 * and the flag is reset to false; otherwise that key returns to the choose menu.
	 */
	static boolean isRightKeySys;
	/**
	 * gameAction is compared with Canvas game-action and key constants and with
	 * Key.LEFT_SOFT/RIGHT_SOFT. Any exception from a handler is caught and printed, so a failing
	 * handler can leave the SystemPan statics partly updated.
	 */
	public static void keyPressed(int gameAction) {
		try {// 异常处理
			// While a Loading started from the save view exists, every key is ignored until it is
			// cleared.
			if (SceneCanvas.self.game.systemPan != null && SceneCanvas.self.game.systemPan.loading != null) {
				return;
			}
			// Without a panel the system state is stale, so the game is put back into walking
			// mode.
			if (SceneCanvas.self.game.systemPan == null) {
				SceneCanvas.self.game.gameState = Game.GAME_WALK;
			} else if (SceneCanvas.self.game.isbuyMoney) {
				// 购买银两
				if (SceneCanvas.self.game.buymoney != null) {
					// While isbuyMoney is set, the buy-money screen consumes every key and the
					// panel sees none.
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
			} else {
				if (SceneCanvas.self.game.systemPan.visible) {
					// In tutorial mode only the key named by key_teach may pass; any other key
					// shows str_teach and stops. If key_teach matches none of the six names,
					// isEnter stays false and every key is refused.
					if (SceneCanvas.self.game.eventManager.isTeach) {				
						boolean isEnter=false;
						if(SceneCanvas.self.game.eventManager.key_teach.equals("左软键")){
							// The left soft key step also accepts FIRE, matching how selection
							// works everywhere else in the panel.
							if(gameAction==Key.LEFT_SOFT||gameAction==Canvas.FIRE){
								isEnter=true;
							}
						}else if(SceneCanvas.self.game.eventManager.key_teach.equals("右软键")){
							if(gameAction==Key.RIGHT_SOFT){
								isEnter=true;
							}
						}else if(SceneCanvas.self.game.eventManager.key_teach.equals("上")){
							if(gameAction==Canvas.UP){
								isEnter=true;
							}
						}else if(SceneCanvas.self.game.eventManager.key_teach.equals("下")){
							if(gameAction==Canvas.DOWN){
								isEnter=true;
							}
						}else if(SceneCanvas.self.game.eventManager.key_teach.equals("左")){
							if(gameAction==Canvas.LEFT){
								isEnter=true;
							}
						}else if(SceneCanvas.self.game.eventManager.key_teach.equals("右")){
							if(gameAction==Canvas.RIGHT){
								isEnter=true;
							}
						}
						if(!isEnter){
							SceneCanvas.self.showMeg(SceneCanvas.self.game.eventManager.str_teach, (byte) 0, 0);
							return;
						}
					}
                    // Top-level dispatch on the panel's operating state; each handler then
                    // branches on SystemPan.viewTag.
                    if (SystemPan.opState == SystemPan.OP_CHOOSEMENU) {
                        if (gameAction == Key.RIGHT_SOFT) {
                            // closeSystemBoard always returns true, so this return is always taken
                            // after the board is torn down.
                            if (closeSystemBoard()) {
                                return;
                            }
                        } else if (gameAction == Canvas.LEFT) {// 左
                            SceneCanvas.self.game.systemPan.prevChoice();
                        } else if (gameAction == Canvas.RIGHT) {// 右
                            SceneCanvas.self.game.systemPan.nextChoice();
                        } else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                            SceneCanvas.self.game.systemPan.chooseMenu();
                        }
                    } else if (SystemPan.opState == SystemPan.OP_STATUS_VIEW) {
                    	// Any key in the status view first cancels a running number-change
                    	// display.
                    	if(SystemPan.isNumberChanging)SystemPan.clearNumberChangingData();
                        if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                            // 当前角色有火门可开,修改状态
                            if (SystemPan.roles[SystemPan.roleIndex].openFire) {
                                SystemPan.scrollNoteText = null;
                                SystemPan.fire_avs = null;
                                SystemPan.opState = SystemPan.OP_Fire;
                                SceneCanvas.self.game.systemPan.init();
                            } else {
                                SceneCanvas.self.showAlert("火门暂未开启", true);
                            }
                        } else if (gameAction == Key.RIGHT_SOFT) {
                            // roleIndex is reset either way; isSpecialEnter may already have
                            // closed the board, in which case opState is left as it was.
                            if (!isSpecialEnter())
                                SystemPan.opState = SystemPan.OP_CHOOSEMENU;
                            SystemPan.roleIndex = 0;
                        } else {
                            // actType 2 means only KEY_STAR and KEY_POUND step the role, with
                            // wrap; other keys leave roleIndex unchanged but still clear
                            // scrollNoteText.
                            SystemPan.roleIndex = operate_Item(gameAction, 2,
                                    SystemPan.roles.length, SystemPan.roleIndex);
                            SystemPan.scrollNoteText = null;
                        }

                    } else if (SystemPan.opState == SystemPan.OP_SKILL_CHOOSESKILL) {
                        logicOfSkill(gameAction);

                    } else if (SystemPan.opState == SystemPan.OP_Goods) {
                        logicOfGoods(gameAction);

                    } else if (SystemPan.opState == SystemPan.OP_EQUIP_CHOOSEEQUIP) {
                        logicOfEquip(gameAction);

                    } else if (SystemPan.opState == SystemPan.OP_TASK_VIEW) {
                        logicOfSuccess(gameAction, 0);

                    }else if (SystemPan.opState == SystemPan.OP_SETUP_CHOOSE) {
                        logicOfSys(gameAction);

                    }else if (SystemPan.opState == SystemPan.OP_Fire) {
                        logicOfFire(gameAction);

                    } else if (SystemPan.opState == SystemPan.OP_Success) {
                        logicOfSuccess(gameAction, 1);
                    }
					// The tutorial step counts as done only if the handler did not raise a message
					// (showMeg false); then teaching is switched off and the script advances with
					// arguments 3 and 24.
					if (SceneCanvas.self.game.eventManager.isTeach&&!SceneCanvas.self.showMeg) {										
						SceneCanvas.self.game.eventManager.isTeach=false;
						SystemPan.scrollNoteText=null;
						SceneCanvas.self.game.eventManager.nextScript(3, 24);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so key handling carries on with the next press.
			e.printStackTrace();
		}
	}

	/**
	 * Tears down the panel: hides role sprites, clears the shared SystemPan statics, drops
	 * game.systemPan, restarts NPC walking and returns to the scene. It always returns true, and
	 * after it game.systemPan is null, so callers must not touch it.
	 */
	private static boolean closeSystemBoard() {
       // Clearing the view tag first means the next panel starts at its default view.
       SystemPan.viewTag = 0;
		// The null check sits inside the loop guard so a missing roles array skips the loop. Each
		// role loses its battle animation, and non-type-1 sprites are hidden when other roles are
		// not shown or the lead team role is inSky.
		for (byte i = 0; SystemPan.roles != null && i < SystemPan.roles.length; i++) {
			SystemPan.roles[i].battleani = null;
			if ((!Game.isShowOtherRole || GameData.teamRoles[GameData.firstRoleIndex].inSky)
					&& SystemPan.roles[i].spriteType != 1) {
				SystemPan.roles[i].visible = false;
			}
		}
		// roles is dropped only after the loop above has used it to reset sprite visibility.
		SystemPan.roles = null;
		SystemPan.roleIndex = 0;
		SystemPan.useItemChooseRoleIndex = 0;
		SystemPan.recoverOperateListData();
		SystemPan.listPan = null;
		SystemPan.scrollNoteText = null;
		SceneCanvas.self.game.systemPan = null;
		// Runs after systemPan is nulled, so the scene resumes with no panel attached.
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		// Cached number images, static panel images and pool 0 are freed only when
		// Config.isClearPool is set.
		if (Config.isClearPool) {
			MyTools.clearNumImg();
			SystemPan.clearStaticImg();
			Pool.clear(0);
		}
		return true;
	}

	/**
	 * Handles the skill screen: select learns or levels up the skill at index_curSkill, the right
	 * soft key backs out, star/pound switch role, and other keys move between skills.
	 */
	private static void logicOfSkill(int gameAction) {
		// Called on every key before any branch.
		MyTools.updataOffSet();
		if (gameAction== Key.LEFT_SOFT||gameAction == Canvas.FIRE) {// 技能升级
			// Max-level skills are refused at once. Level 0 means never learned, so Skill.upSkill
			// is tried and Skill.needInfo is shown on failure. Otherwise canLvUp decides between
			// skUpdate and a message listing what is missing.
			if (!SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
					.isReachLevelMax()) {
				if (SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill].level == 0) {
					// 从未学习过该技能
					if (!Skill.upSkill(SystemPan.roles[SystemPan.roleIndex], SystemPan.index_curSkill)) {
						SceneCanvas.self.showMeg(Skill.needInfo, (byte) 0, 0);
					}
				} else {
					if (SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
							.canLvUp(SystemPan.roles[SystemPan.roleIndex])) {
						// 条件满足, 升级技能
						SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
								.skUpdate(SystemPan.roles[SystemPan.roleIndex]);
                        // Dropping infoText after a level-up makes the skill details drop the old
                        // level's text.
                        SystemPan.infoText = null;
					} else {
						// The shortage text from notEnough is appended after a fixed prefix whose
						// trailing "|" precedes it.
						StringBuffer bf = new StringBuffer();
						bf.append("条件不足，需要：|");
						bf.append(SystemPan.roles[SystemPan.roleIndex].skill[SystemPan.index_curSkill]
								.notEnough(SystemPan.roles[SystemPan.roleIndex]));
						SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
					}
				}
			} else {
				SceneCanvas.self.showMeg("已达最高重", (byte) 0, 0);
			}
		} else if (gameAction == Key.RIGHT_SOFT) {
			// Same sprite reset as closeSystemBoard, but the roles array is kept because the panel
			// stays open.
			for (byte i = 0; SystemPan.roles != null && i < SystemPan.roles.length; i++) {
				SystemPan.roles[i].battleani = null;
				if ((!Game.isShowOtherRole || GameData.teamRoles[GameData.firstRoleIndex].inSky)
						&& SystemPan.roles[i].spriteType != 1) {
					SystemPan.roles[i].visible = false;
				}
			}
			// Skill index and role are reset whether the board closes or the menu returns.
			if (!isSpecialEnter())
				SystemPan.opState = SystemPan.OP_CHOOSEMENU;
			SystemPan.roleIndex = 0;
			SystemPan.infoText = null;
			SystemPan.index_curSkill = 0;
		} else if (gameAction == Canvas.KEY_STAR||gameAction == Canvas.KEY_POUND) {// 切换角色
			SystemPan.roleIndex = operate_Item(gameAction, 2,
					SystemPan.roles.length, SystemPan.roleIndex);
			SystemPan.infoText = null;
			SystemPan.index_curSkill = 0;
			SceneCanvas.self.game.systemPan.loadSkillAv(
					SystemPan.roles[SystemPan.roleIndex]);
		} else {
			// actType 1 makes only LEFT/RIGHT step the skill, wrapping over the role's skill
			// count; other keys keep the index but still reload the animation.
			SystemPan.index_curSkill= operate_Item(gameAction, 1,
					SystemPan.roles[SystemPan.roleIndex].skill.length,SystemPan.index_curSkill);
			SystemPan.infoText = null;
			SceneCanvas.self.game.systemPan.loadSkillAv(
					SystemPan.roles[SystemPan.roleIndex]);
		}
	}

	/**
	 * Handles the equipment screen. A non-null operateItemArr means an action popup is open and
	 * takes the keys. Otherwise viewTag selects the slot list (3), bag list (4), hole detail (5)
	 * or artifact list (18).
	 */
	private static void logicOfEquip(int gameAction) {
		MyTools.updataOffSet();
		if (SystemPan.operateItemArr != null) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
                // Popup actions take effect only in the bag-list view; in every case the popup is
                // closed afterwards by recoverOperateListData.
                if (SystemPan.viewTag == 4) {
                    // Info shows the selected bag item, or the worn item in the current slot when
                    // the selection has no bag equip, then switches to the hole-detail view.
                    if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("信息")) {
                        SystemPan.infoText = null;
                        SystemPan.scrollNoteText = null;
                        Equip equip=SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemEquip();
                        if(equip==null){
                            equip=SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex];
                        }
                        SystemPan.initEquipHolePan(equip);
                        SystemPan.viewTag = 5;
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("穿上")) {
                        // If the role cannot use the item and forced-equip uses remain, a yes/no
                        // dialog (type 1, id 4) asks to spend one; with none left only an alert
                        // appears.
                        if (SceneCanvas.self.game.systemPan.canUseOfEquip()) {
                            SceneCanvas.self.game.systemPan.replaceEquipOfSms();
                            SystemPan.infoText = null;
                            SystemPan.scrollNoteText = null;
                        } else {
                            if (SmsPan.force_use_equip > 0) {
                            	String note="能力不够，您目前有"+SmsPan.force_use_equip+"次强行装备的机会，"
                            			+ "是否使用1次机会穿上该装备？";
                                SceneCanvas.self.showMeg(note, (byte)1, 4);
                            }else{
                                SceneCanvas.self.showAlert("抱歉，能力不够");
                            }
                        }
                    } else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("出售")) {
                    	// Only the confirm dialog (type 1, id 6) is raised here, with the price of
                    	// the selected or worn item; the sale itself is not done in this method.
                    	int price=0;
                    	Equip equip=SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex].getSelectedItemEquip();
                        if(equip==null){
                        	price=SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].price_Sell();
                        }else{
                        	price=equip.price_Sell();
                        }
                        String note="出售该装备将获得银两"+price+"，是否出售？";
                        SceneCanvas.self.showMeg(note, (byte)1, 6);
                       
                    }else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex].equals("脱下")) {
                        // After unloading, statusData[34] is clamped into 0..getShowTotalFPMAX(),
                        // because the lower maximum can leave it too high; e.g. 120 with a new
                        // maximum of 100 becomes 100.
                        SceneCanvas.self.game.systemPan.unloadEquip();
                        SystemPan.infoText = null;
                        if(SystemPan.roles[SystemPan.roleIndex].statusData[34]>	SystemPan.roles[SystemPan.roleIndex].getShowTotalFPMAX()){
                        	SystemPan.roles[SystemPan.roleIndex].statusData[34]=SystemPan.roles[SystemPan.roleIndex].getShowTotalFPMAX();
                        }else if(SystemPan.roles[SystemPan.roleIndex].statusData[34]<0){
                        	SystemPan.roles[SystemPan.roleIndex].statusData[34]=0;
                        }
                    }

                }
				// Closes the popup for every select, including actions that did nothing.
				SystemPan.recoverOperateListData();
			} else if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.recoverOperateListData();
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {// 上下操作
				// actType 3: UP/DOWN move through the popup entries with wrap.
				SystemPan.operateChoosedIndex = operate_Item(gameAction, 3,
						SystemPan.operateItemArr.length,
						SystemPan.operateChoosedIndex);
			}

		} else {
			if (SystemPan.viewTag == 3) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					// The artifact panel is rebuilt on every select in the slot view, before the
					// slot is examined.
					SceneCanvas.self.game.systemPan.initEquipArtifactsPan();
					// equipIndex equal to the number of type names is the extra row after the slot
					// types (the slot list counts length + 1 entries); it leads to the artifact
					// view.
					if (SceneCanvas.self.game.systemPan.equipIndex >= Equip.equipTypeNames.length) {
						// 进入神器
						if (Artifacts.artifacts != null) {
							MySprite role = SystemPan.roles[SystemPan.roleIndex];
							// The artifact view opens only when the role has artifacts (non-null
							// array). If Artifacts.artifacts is null, nothing happens at all.
							byte[] putOnArCount = Artifacts.getRoleArtifactsAll(role.id);
							if (putOnArCount != null) {
								SystemPan.viewTag = 18;
								SystemPan.infoText = null;	
								SystemPan.scrollNoteText = null;
							}else{
								SceneCanvas.self.showAlert("暂时未获得神器", true);
							}
						}
					} else if (SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex] != null&&
							SystemPan.roles[SystemPan.roleIndex].equip[SceneCanvas.self.game.systemPan.equipIndex].number>0) {
						SystemPan.infoText = null;
						SystemPan.scrollNoteText = null;
						SceneCanvas.self.game.systemPan.initBagEquipPan();
						// 该孔位有装备, 显示包裹中装备列表
						SystemPan.viewTag = 4;

					} else if (GameData.realEquipInBag != null
							&& GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex] != null
							&& GameData.realEquipInBag[SceneCanvas.self.game.systemPan.equipIndex].length > 0) {
						SystemPan.infoText = null;
						SystemPan.scrollNoteText = null;
						// 包裹中有该类型装备
						SceneCanvas.self.game.systemPan.initBagEquipPan();
						SystemPan.viewTag = 4;
					} else {
						// 包裹中无该类型装备
						SceneCanvas.self.showAlert("包中无"
								+ Equip.equipTypeNames[SceneCanvas.self.game.systemPan.equipIndex], true);
					}
				} else if (gameAction == Key.RIGHT_SOFT) {

					// equipIndex is reset only when returning to the menu; roleIndex and the text
					// fields are reset in both cases.
					if (!isSpecialEnter()) {
						SystemPan.opState = SystemPan.OP_CHOOSEMENU;
						SceneCanvas.self.game.systemPan.equipIndex = 0;
					}
					SystemPan.roleIndex = 0;
					SystemPan.recoverOperateListData();
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					// Wraps over the slot types plus the artifact row; e.g. with 8 type names, UP
					// at 0 goes to 8.
					SceneCanvas.self.game.systemPan.equipIndex = operate_Item(
							gameAction, 3,
							Equip.equipTypeNames.length + 1, SceneCanvas.self.game.systemPan.equipIndex);
				} else {
					// Remaining keys go to role switching, where only star/pound change roleIndex.
					SystemPan.roleIndex = operate_Item(gameAction, 2,
							SystemPan.roles.length, SystemPan.roleIndex);
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				}

			} else if (SystemPan.viewTag == 4) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					// An empty bag list opens nothing. A selection without a bag equip stands for
					// the worn item and gets unload/sell; a bag item gets put on/sell.
					if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
							.getSize() > 0) {
						if (SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
								.getSelectedItemEquip() == null) {
							SystemPan.operateItemArr = new String[] { "脱下", "出售" };
						} else {
							SystemPan.operateItemArr = new String[] { "穿上", "出售" };
						}
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					// 退回
					SystemPan.viewTag = 3;
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					SystemPan.infoText = null;
					SceneCanvas.self.game.systemPan.bagEquipPans[SceneCanvas.self.game.systemPan.equipIndex]
							.itemAction(gameAction, true);
				} else if (gameAction == Canvas.KEY_NUM0) {
					// 排序
					SceneCanvas.self.game.systemPan.sortType = operate_Item(
							6, 3, 7,
							SceneCanvas.self.game.systemPan.sortType);
					SceneCanvas.self.game.systemPan.initBagEquipPan();
					SystemPan.infoText = null;
					SceneCanvas.self.showAlert("按“"
							+ MySprite.PR_NAME[SceneCanvas.self.game.systemPan.sortType]
							+ "”排序完成", true);
				} else {
					// After a role switch the bag list is rebuilt for the new role's slot.
					SystemPan.roleIndex = operate_Item(gameAction, 2,
							SystemPan.roles.length, SystemPan.roleIndex);
					SceneCanvas.self.game.systemPan.initBagEquipPan();
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				}
			} else if (SystemPan.viewTag == 5) {
				// The hole-detail view only scrolls and returns to the bag list.
				if (gameAction == Key.RIGHT_SOFT) {
					SystemPan.viewTag = 4;
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					SystemPan.equipHolePan.itemAction(gameAction, true);
				}

			} else if (SystemPan.viewTag == 18) {
				// Any key in the artifact view clears the text fields first.
				SystemPan.infoText = null;
				SystemPan.scrollNoteText = null;
				if (gameAction == Key.RIGHT_SOFT) {
					SystemPan.viewTag = 3;
				} else if (gameAction == Canvas.KEY_STAR || gameAction == Canvas.KEY_POUND) {
					SystemPan.roleIndex = operate_Item(gameAction, 2, SystemPan.roles.length, SystemPan.roleIndex);
					SceneCanvas.self.game.systemPan.initEquipArtifactsPan();
				} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
					SystemPan.infoText = null;
					SceneCanvas.self.game.systemPan.artifactsPans.itemAction(gameAction, true);
				} else if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					// arts holds the artifact numbers listed in the panel; getArNumberIndex maps a
					// number to its index in Artifacts.artifacts.
					int index = SceneCanvas.self.game.systemPan.artifactsPans.selectedIndex;
					short num = SceneCanvas.self.game.systemPan.arts[index];
					int id = Artifacts.getArNumberIndex(num);
					
					 // If the role wears a different artifact, the old one is released and the
					 // selected one worn. Selecting the worn one takes it off (artifacts_num 0).
					 // With none worn, the selected one is put on. isInSelf tracks which artifacts
					 // are worn.
					 if (SystemPan.roles[SystemPan.roleIndex].artifacts_num > 0) {
				    	if (num != SystemPan.roles[SystemPan.roleIndex].artifacts_num) {
				    		// 将神器替换上去
				    		int tmpId = Artifacts.getArNumberIndex(SystemPan.roles[SystemPan.roleIndex].artifacts_num);
				    		Artifacts.artifacts[tmpId].isInSelf = false;
				    		
				    		SystemPan.roles[SystemPan.roleIndex].artifacts_num = SceneCanvas.self.game.systemPan.arts[index];
				    		Artifacts.artifacts[id].isInSelf  = true;
				    	}else {
				    		// 将神器脱下
				    		Artifacts.artifacts[id].isInSelf = false;
				    		SystemPan.roles[SystemPan.roleIndex].artifacts_num = 0;
				    	}
				    	SceneCanvas.self.game.systemPan.initEquipArtifactsPan();
				    }else { // 未穿戴
				    	SystemPan.roles[SystemPan.roleIndex].artifacts_num = SceneCanvas.self.game.systemPan.arts[index];
				    	Artifacts.artifacts[id].isInSelf = true;
				    	SceneCanvas.self.game.systemPan.initEquipArtifactsPan();
				    }
					 // Changing artifacts changes the maximum, so statusData[34] is clamped into
					 // 0..getShowTotalFPMAX() as after unloading gear.
					 if (SystemPan.roles[SystemPan.roleIndex].statusData[34]>SystemPan.roles[SystemPan.roleIndex].getShowTotalFPMAX())
						{
							SystemPan.roles[SystemPan.roleIndex].statusData[34]=SystemPan.roles[SystemPan.roleIndex].getShowTotalFPMAX();
						}
						else if(SystemPan.roles[SystemPan.roleIndex].statusData[34]<0)
						{
							SystemPan.roles[SystemPan.roleIndex].statusData[34]=0;
						}
					// Only the current role is passed for a data update.
					GameData.updateRoleData(new MySprite[]{SystemPan.roles[SystemPan.roleIndex]});
				}
			}
		}
	}

	/**
	 * Handles the goods screen. A non-null operateItemArr means the use/sell popup is open.
	 * Otherwise viewTag is the category bar (6), item list (8), special list (9) or target choice
	 * (11).
	 */
	private static void logicOfGoods(int gameAction) {
		MyTools.updataOffSet();
		if (SystemPan.operateItemArr != null) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// Popup actions take effect only in the item-list view; the popup is closed
				// afterwards in all cases.
				if (SystemPan.viewTag == 8) {
					if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex]
							.equals("使用")) {
						// Use needs the item's index to be found (>= 0). The list position is
						// saved, targets are chosen by item type, and the view switches to target
						// choice.
						int index = Item.getItemNumberIndex(
								SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number);
						if (index >= 0) {
							SystemPan.selectedIndex = SceneCanvas.self.game.systemPan.itemPans.selectedIndex;
							byte itemType = Item.itemType[index];
							if (itemType == 1) {
								// Range 1 means a single target starting at lastUseObjectIndex.
								// Otherwise every role is a target; e.g. 3 roles give {0, 1, 2}.
								if (Item.getRange(SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number) == 1) {
									// 单个目标
									SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[] { SystemPan.lastUseObjectIndex };
								} else {
									// 群体目标
									SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[SystemPan.roles.length];
									for (int i = 0; i < SceneCanvas.self.game.systemPan.targetRoleIndex.length; i++) {
										SceneCanvas.self.game.systemPan.targetRoleIndex[i] = (byte) i;
									}
								}
							} else if (itemType == 2) {
								// Type 2 items always take one target; other usable types keep the
								// targetRoleIndex left from before.
								SceneCanvas.self.game.systemPan.targetRoleIndex = new byte[] { SystemPan.lastUseObjectIndex };
							}
							SystemPan.useItemChooseRoleIndex = 0;
							SystemPan.scrollNoteText = null;
							SystemPan.viewTag = 11;
						}

					} else if (SystemPan.operateItemArr[SystemPan.operateChoosedIndex]
							.equals("出售")) {
						// The offer covers every copy held: unit sell price times
						// Item.getItemCount, e.g. 15 × 4 = 60 silver. Nothing happens when the
						// price is 0, and the sale waits on dialog id 3.
						short num = SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number;
						int index = Item.getItemNumberIndex(num);
						if (index >= 0) {
							// 有该道具
							// 获取出售价格
							int sellMoney = SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods()
									.getPrice_Sell();
							if (sellMoney > 0) {
								int allCount = Item.getItemCount(num);
								String note="出售该道具获取银两"+ (sellMoney * allCount)+"，是否出售？";
                                SceneCanvas.self.showMeg(note, (byte)1, 3);
								
							}
						}
					}

				}
				// Closes the popup after every select.
				SystemPan.recoverOperateListData();
			} else if (gameAction == Key.RIGHT_SOFT) {
				// Backing out of the popup also forgets the saved list position.
				SystemPan.selectedIndex = 0;
				SystemPan.recoverOperateListData();
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {// 上下操作
				SystemPan.operateChoosedIndex = operate_Item(gameAction, 3,
						SystemPan.operateItemArr.length,
						SystemPan.operateChoosedIndex);
			}

		} else {
			// goodsTypeChooseIndex 0 opens the ordinary item list (view 8) and 1 the special list
			// (view 9); both refuse with the same alert when empty.
			if (SystemPan.viewTag == 6) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
					if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == 0) {
						if (SceneCanvas.self.game.systemPan.itemPans.getSize() > 0) {
							// 显示道具信息
							SceneCanvas.self.game.systemPan.itemPans.showSelect = true;
							SystemPan.viewTag = 8;
						} else {
							SceneCanvas.self.showAlert("包中无道具", true);
						}
					} else if (SceneCanvas.self.game.systemPan.goodsTypeChooseIndex == 1) {
						// 显示特殊物品列表
						if (SceneCanvas.self.game.systemPan.specialPans.getSize() > 0) {
							SceneCanvas.self.game.systemPan.specialPans.showSelect = true;
							SystemPan.viewTag = 9;
						} else {
							SceneCanvas.self.showAlert("包中无道具", true);
						}
					}

				} else if (gameAction == Key.RIGHT_SOFT) {
					// The goods panels and category index are dropped only when returning to the
					// menu.
					if (!isSpecialEnter()) {
						SystemPan.opState = SystemPan.OP_CHOOSEMENU;
						SceneCanvas.self.game.systemPan.itemPans = null;
						SceneCanvas.self.game.systemPan.goodsEquipPans = null;
						SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = 0;
					}
					SystemPan.infoText = null;
					SystemPan.recoverOperateListData();
				} else {
					// actType 1: LEFT/RIGHT step through goodsTopList with wrap.
					SceneCanvas.self.game.systemPan.goodsTypeChooseIndex = operate_Item(
							gameAction,
							1,
							SceneCanvas.self.game.systemPan.goodsTopList.length,
							SceneCanvas.self.game.systemPan.goodsTypeChooseIndex);
				}
			} else if (SystemPan.viewTag == 8) {
				// The popup depends on item type: 1, 2 and 5 get use/sell, 3 and 6 sell only, and
				// any other type gets no popup. operateChoosedIndex is reset either way.
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					if (SceneCanvas.self.game.systemPan.itemPans != null
							&& SceneCanvas.self.game.systemPan.itemPans.getSize() > 0) {
						int index = Item.getItemNumberIndex(SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number);
						if (index >= 0) {
							byte itemType = Item.itemType[index];
							if (itemType == 1 || itemType == 2||itemType==5) {
								SystemPan.operateItemArr = new String[] { "使用", "出售" };
							} else if(itemType == 3||itemType==6){
								SystemPan.operateItemArr = new String[] { "出售" };
							}
						}
					}
					SystemPan.operateChoosedIndex = 0;
				} else if (gameAction == Key.RIGHT_SOFT) {
					SystemPan.recoverOperateListData();
					// showSelect turned off here is the one set when the list was entered from the
					// category bar.
					SceneCanvas.self.game.systemPan.itemPans.showSelect = false;
					SystemPan.viewTag = 6;
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else {
					SceneCanvas.self.game.systemPan.itemPans.itemAction(gameAction, true);
					SystemPan.infoText = null;
				}

			} else if (SystemPan.viewTag == 9) {
				// Select in the special list only resets the popup index; no popup is built.
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					SystemPan.operateChoosedIndex = 0;
				} else if (gameAction == Key.RIGHT_SOFT) {
					SystemPan.recoverOperateListData();
					SceneCanvas.self.game.systemPan.specialPans.showSelect = false;
					SystemPan.viewTag = 6;
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else {
					SceneCanvas.self.game.systemPan.specialPans.itemAction(gameAction, true);
					SystemPan.infoText = null;
				}

			}else if (SystemPan.viewTag == 11) {
				if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
					
					// A null target array leaves the view unchanged.
					MySprite[] targets = SceneCanvas.self.game.systemPan.getTargetOfItem();
					if (targets != null) {
						int itemNum=SceneCanvas.self.game.systemPan.itemPans.getSelectedGoods().number;
						// A non-null result from isAllowUseItem blocks use and is shown only when
						// not empty. A null result applies the item, rebuilds the item list and
						// returns to the goods state.
						String  isAllowNote = GameData.isAllowUseItem(targets, itemNum);
						if(isAllowNote != null){
							if(!isAllowNote.equals("")){
							SceneCanvas.self.showMeg(isAllowNote, (byte) 0, 0);
						   }
						  }else{
						    GameData.useItem(targets, itemNum);
						    SceneCanvas.self.game.systemPan.initItemPan();
						    SceneCanvas.self.game.systemPan.returnGoodsState();
							SystemPan.infoText =null;
						  }	
					}
				} else if (gameAction == Key.RIGHT_SOFT) {
					SceneCanvas.self.game.systemPan.returnGoodsState();
					SystemPan.infoText =null;
					SystemPan.scrollNoteText = null;
				}  else {
					// For a single target, UP/DOWN move that target with wrap. For a group, only
					// useItemChooseRoleIndex moves and the target array is kept.
					if (SceneCanvas.self.game.systemPan.targetRoleIndex != null&&
							SceneCanvas.self.game.systemPan.targetRoleIndex.length == 1) {//表示单个目标
						SceneCanvas.self.game.systemPan.targetRoleIndex[0] = operate_Item(
								gameAction, 3, SystemPan.roles.length,
								SceneCanvas.self.game.systemPan.targetRoleIndex[0]);
					}else{
						SystemPan.useItemChooseRoleIndex = operate_Item(gameAction,
								3, SystemPan.roles.length,
								SystemPan.useItemChooseRoleIndex);
					}

				}
			}
		}
	}
	/**
	 * Shared by the task view (type 0) and the achievement view (type 1). viewTag 23 is the list,
	 * and any other tag is a detail text that the right soft key leaves.
	 */
	private static void logicOfSuccess(int gameAction,int type) {
		
		if(SystemPan.viewTag == 23){
			if (gameAction == Key.RIGHT_SOFT) {
				// 退回
				if (!isSpecialEnter())
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
				SystemPan.infoText = null;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemPan.taskPan != null) {
					SceneCanvas.self.game.systemPan.taskPan.itemAction(gameAction, true);
				}
				SystemPan.infoText = null;
			} else if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {// 切换任务类型

				if (type == 1) {
					// Achievements cycle over 3 categories and tasks over 2; the panel is rebuilt
					// with the matching type.
					SystemPan.taskTypeIndex = operate_Item(gameAction, 1, 3, SystemPan.taskTypeIndex);
					SceneCanvas.self.game.systemPan.initTaskPan(1);
				} else {
					SystemPan.taskTypeIndex = operate_Item(gameAction, 1, 2, SystemPan.taskTypeIndex);
					SceneCanvas.self.game.systemPan.initTaskPan(0);
				}
				SystemPan.infoText = null;
			}
		} else {
			if (gameAction == Key.RIGHT_SOFT) {
				// 退回
				SystemPan.viewTag = 23;

				SystemPan.infoText = null;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				// Pages the detail text held in infoText up or down.
				SystemPan.infoText.upDownByPage(gameAction);
			}

		}
	}

	/**
	 * Handles the system menu (view 12), save (15) and load (16) slots, settings (13), help list
	 * (14) and help text (17). Nothing runs at all unless listPan exists and is not empty,
	 * whatever the view.
	 */
	private static void logicOfSys(int gameAction) {// 系统
		if (SystemPan.listPan == null || SystemPan.listPan.getSize() <= 0) {
			return;
		}
		if (SystemPan.viewTag == 12) {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// 选取系统菜单项
				if (SystemPan.listPan.getSelectedItemName()
						.equals("购买银两")) {
					// Purchase and gift entries are blocked while Game.inHeadLeader is set; the
					// buy-money screen object is created once and then reused.
					if (Game.inHeadLeader) {
						SceneCanvas.self
								.showAlert("暂不能进入", true);
					} else {
						if (SceneCanvas.self.game.buymoney == null) {
							SceneCanvas.self.game.buymoney = new BuyMoney();
						}
						SceneCanvas.self.game.buymoney.init();
					}

				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("超值服务")) {
					if (Game.inHeadLeader) {
						SceneCanvas.self.showAlert(
								"暂不能进入", true);
					} else {
						// Only this entry sets isFromSys after switching the game to the SMS
						// board.
						SceneCanvas.self.game.smsPan = new SmsPan();
						SceneCanvas.self.game.smsPan.titel = "超值服务";
						SceneCanvas.self.game.smsPan.readData("/data/smsmenu.txt");
						SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
						SceneCanvas.self.game.isFromSys = true;
					}
				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("随身商店")
						|| SystemPan.listPan.getSelectedItemName().equals(
								"藏经阁")) {
					if (Game.inHeadLeader) {
						SceneCanvas.self.showAlert(
								"暂不能进入", true);
					} else {
						// Both shop names open the same SmsPan data file with the same fixed
						// title.
						SceneCanvas.self.game.smsPan = new SmsPan();
						SceneCanvas.self.game.smsPan.titel = "藏经阁";
						SceneCanvas.self.game.smsPan.readData("/data/buybymoney.txt");
						SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
					}
				}
				else if (SystemPan.listPan.getSelectedItemName()
						.equals("礼包奖励")) {
					if (Game.inHeadLeader) {
						SceneCanvas.self.showAlert(
								"暂不能进入", true);
					} else {
						SceneCanvas.self.game.gift = new Gift();
						SceneCanvas.self.game.gift.init();
					}
				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("储存记录")) {
					if (Game.inSpecialScene) {
						SceneCanvas.self.showMeg("在家园中不能存档", (byte) 0, 0);
					} else {
						// Save and load both refresh store info first when thumbnails are enabled
						// but not yet built.
						if (GameData.useThumbRgb&&GameData.thumbRgb==null) {
                            GameData.updateRmsInfo();
                        }
						SceneCanvas.self.game.systemPan.saveIndex = 0;
						SystemPan.viewTag = 15;
					}

				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("读取记录")) {
					if (GameData.useThumbRgb&&GameData.thumbRgb==null) {
                        GameData.updateRmsInfo();
                    }
					SceneCanvas.self.game.systemPan.saveIndex = 0;
					SystemPan.viewTag = 16;
				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("游戏设置")) {
				
					SystemPan.viewTag = 13;
				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("游戏帮助")) {
					SceneCanvas.self.game.systemPan.readHelpData();
					SystemPan.viewTag = 14;

				} else if (SystemPan.listPan.getSelectedItemName()
						.equals("返回标题")) {
					// Returning to the title only raises a confirm dialog (type 1, id 18) here.
					SceneCanvas.self.showMeg("确定返回到标题？", (byte) 1, 18);
				} else if(SystemPan.listPan.getSelectedItemName()
						.equals("游戏积分")){
					SceneCanvas.self.showMeg("当前积分："+GameData.getScoreTotal(), (byte) 0, 0);
				}
				// Every select in the menu ends handling here.
				return;

			} else if (gameAction == Key.RIGHT_SOFT) {
				// listPan is dropped before either closing the board or going back to the choose
				// menu.
				SystemPan.listPan = null;
				if (isRightKeySys) {
					isRightKeySys = false;
					SystemPan.viewTag = 0;
					if (closeSystemBoard()) {
						return;
					}
				} else {
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;
				}
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				SystemPan.listPan.itemAction(gameAction, true);
			}
		} else if (SystemPan.viewTag == 15
				|| SystemPan.viewTag == 16) {
			
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				
				// 选取 读取 或者 存储
				byte rmsIndex = SceneCanvas.self.game.systemPan.saveIndex;
				if (SystemPan.viewTag == 15) {
					// Slots above 0 need the extra-saves purchase; without it an external SMS
					// purchase prompt replaces the save.
					if (!SmsPan.buy_save && rmsIndex > 0) {// 附加存档
						// 需要购买多存档业务
						SceneCanvas.self.game.externalSms(
								SmsPan.smsAllType[20][0],
								"该存档为附加存档，是否开启全部附加存档？",
								2, 500, (byte) 1, (byte) 1);
					} else {
						// Saving runs through a Loading of type 1, and keyPressed ignores keys
						// while it exists, so only one save runs at a time.
						if (SceneCanvas.self.game.systemPan.loading == null) {
							SceneCanvas.self.game.systemPan.loading = new Loading();
							if (SceneCanvas.self.game.systemPan.loading != null) {
								SceneCanvas.self.game.systemPan.loading.type = 1;
								SceneCanvas.self.game.systemPan.loading.rmsIndex = rmsIndex;
								SceneCanvas.self.game.systemPan.loading.start();
							}
						}
					}
				} else {
					
					// Loading needs stored info for the slot. Game data is cleared before Main
					// restarts from loadIndex, and inSpecialScene is reset afterwards.
					if (GameData.rmsInfo != null
							&& GameData.rmsInfo[rmsIndex] != null) {
						// 读取
						GameData.clearAllData();
						Main.self.iscontinueGame = true;
						Main.self.loadIndex = rmsIndex;
						Main.self.continueGame();
						Game.inSpecialScene=false;
					} else {
						SceneCanvas.self.showAlert("没有存档数据", true);
					}
				}
			} else if (gameAction == Key.RIGHT_SOFT && SceneCanvas.self.game.systemPan.loading == null) {

				SystemPan.viewTag = 12;
			} else if (gameAction == Canvas.UP) {
				if (SceneCanvas.self.game.systemPan.saveIndex > 0) {
					SceneCanvas.self.game.systemPan.saveIndex--;
				} else {
					SceneCanvas.self.game.systemPan.saveIndex = (byte) (GameData.rmsStoreNames.length - 1);
				}
			} else if (gameAction == Canvas.DOWN) {
				if (SceneCanvas.self.game.systemPan.saveIndex < GameData.rmsStoreNames.length - 1) {
					SceneCanvas.self.game.systemPan.saveIndex++;
				} else {
					SceneCanvas.self.game.systemPan.saveIndex = 0;
				}
			}

		} else if (SystemPan.viewTag == 13) {
			// Leaving settings clears Menu.curH and Menu.objH; every other key goes to
			// Menu.logicOfSetMusic.
			if (gameAction == Key.RIGHT_SOFT) {
				SystemPan.viewTag = 12;
				Menu.curH = null;
				Menu.objH = null;
			} else {
				Menu.logicOfSetMusic(gameAction);
			}
		} else if (SystemPan.viewTag == 14) {
			// Back from the help list rebuilds the setup menu list before returning to the system
			// menu.
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// 进入帮助内容
				SystemPan.viewTag = 17;
			} else if (gameAction == Key.RIGHT_SOFT) {
				// 退回上一项
				SystemPan.initSelecteList(SceneCanvas.self.game.systemPan.setupMenu, true, true);
				SystemPan.viewTag = 12;
			} else if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
				SystemPan.listPan.itemAction(gameAction, true);
			}

		} else if (SystemPan.viewTag == 17) {
			// Leaving a help page drops helpText; other keys page it when it exists.
			if (gameAction == Key.RIGHT_SOFT) {
				// 退回上一项
				SystemPan.viewTag = 14;
				SceneCanvas.self.game.systemPan.helpText = null;
			} else {
				if (SceneCanvas.self.game.systemPan.helpText != null) {
					SceneCanvas.self.game.systemPan.helpText
							.upDownByPage(gameAction);
				}

			}
		}

	}
	/**
	 * Handles the fire screen, a grid of the role's fire entries shown rowsNum per row, plus an
	 * upgrade panel at viewTag 32.
	 */
	private static void logicOfFire(int gameAction) {
		final short rowsNum=4; //火门最大显示4条横向数据
		if (SystemPan.viewTag == 32) {//火门升级面板
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// A successful upgrade activates the next entry and clears fire_avs. fireIndex
				// moves on only while the last entry is still below level 1. A failure alerts with
				// Fire.errorNote.
				if (Fire.isReachToLvUp(SystemPan.roles[SystemPan.roleIndex],SystemPan.fireIndex)) {
					// 火门可以升级
					SystemPan.roles[SystemPan.roleIndex].fire[SystemPan.fireIndex].upgrade(SystemPan.roles[SystemPan.roleIndex], SystemPan.fireIndex);
					int length = SystemPan.roles[SystemPan.roleIndex].fire.length-1;
					
					if (SystemPan.fireIndex < length) {
						SystemPan.roles[SystemPan.roleIndex].fire[SystemPan.fireIndex+1].upActive(SystemPan.roles[SystemPan.roleIndex], SystemPan.fireIndex);
						SystemPan.fire_avs = null;
						if (SystemPan.roles[SystemPan.roleIndex].fire[length].level <= 0) {
							// 最后一个火门未激活,index加
							SystemPan.fireIndex++;
				
						}
					}
				}else{
					// 火门无法升级
					SceneCanvas.self.showAlert(Fire.errorNote, true);
			
				}
			}
			// 任意键关闭升级面板
			SystemPan.viewTag = 0;
			// Any key in the upgrade panel closes it back to the grid, whether or not an upgrade
			// happened.
			SystemPan.infoText = null;
		} else {
			if (gameAction == Key.LEFT_SOFT || gameAction == Canvas.FIRE) {
				// 进入火门升级面板
				SystemPan.fireChangeInfo  = null;
				SystemPan.viewTag = 32;
				SystemPan.infoText = null;
			} else if (gameAction == Key.RIGHT_SOFT) {
				if (!isSpecialEnter()){
					SystemPan.opState = SystemPan.OP_CHOOSEMENU;	
					SystemPan.scrollNoteText = null;
					SystemPan.fireIndex = 0;
					SystemPan.fire_avs = null;
					SystemPan.infoText = null;		
					SystemPan.roleIndex = 0;
				}

			} else if (gameAction == Canvas.LEFT) {
				// LEFT/RIGHT wrap across the whole list; e.g. with 10 entries, LEFT at 0 goes to
				// 9.
				if (SystemPan.fireIndex > 0) {
					SystemPan.fireIndex--;
					SystemPan.infoText = null;
				}else {
					SystemPan.fireIndex = (short)(SystemPan.roles[SystemPan.roleIndex].fire.length - 1);
					SystemPan.infoText = null;
				}
			} else if (gameAction == Canvas.RIGHT) {
				if (SystemPan.fireIndex + 1 < SystemPan.roles[SystemPan.roleIndex].fire.length) {
					SystemPan.fireIndex++;
					SystemPan.infoText = null;
				}else {
					SystemPan.fireIndex = 0;
					SystemPan.infoText = null;
				}
			} else if (gameAction == Canvas.DOWN) {
				// UP/DOWN move a full row and do not wrap; e.g. with 10 entries, DOWN from 5 goes
				// to 9 but from 6 stays put.
				if(SystemPan.fireIndex + rowsNum < SystemPan.roles[SystemPan.roleIndex].fire.length){
					SystemPan.fireIndex += rowsNum;
					SystemPan.infoText = null;
				}
		
			} else if (gameAction == Canvas.UP) {
                if(SystemPan.fireIndex  - rowsNum >= 0){
                    SystemPan.fireIndex -= rowsNum;
                    SystemPan.infoText = null;
                }
                
			} else {
				// The candidate role is computed first, and the switch happens only if it has
				// openFire. Keys other than star/pound return the current index unchanged.
				short index = operate_Item(gameAction, 2,SystemPan.roles.length, SystemPan.roleIndex);
				if (SystemPan.roles[index].openFire) {
					// 切换火门角色
					SystemPan.roleIndex = operate_Item(gameAction, 2,
							SystemPan.roles.length, SystemPan.roleIndex);
					SystemPan.fireIndex = 0;
					SystemPan.fire_avs = null;
					SystemPan.infoText = null;
					SystemPan.scrollNoteText = null;
				} else {
					SceneCanvas.self.showAlert("此人火门暂未开启", true);
				}

			}
		}
	}
	/**
	 * Steps curIndex by one and wraps within 0..itemCount-1. actType 1 pairs with LEFT/RIGHT, 2
	 * with KEY_STAR/KEY_POUND and 3 with UP/DOWN. Any other pairing returns curIndex unchanged.
	 * E.g. with 4 items, UP at 0 gives 3 and DOWN at 3 gives 0.
	 */
	public static byte operate_Item(int gameAction, int actType, int itemCount,
                                    byte curIndex) {
		if ((gameAction == Canvas.LEFT && actType == 1)
				|| (gameAction == Canvas.KEY_STAR && actType == 2)
				|| (gameAction == Canvas.UP && actType == 3)) {
			// 所选项减一, 越界则回到末尾
			curIndex--;
			if (curIndex < 0) {
				curIndex = (byte) (itemCount - 1);
			}
		} else if ((gameAction == Canvas.RIGHT && actType == 1)
				|| (gameAction == Canvas.KEY_POUND && actType == 2)
				|| (gameAction == Canvas.DOWN && actType == 3)) {
			curIndex++;
			if (curIndex > itemCount - 1) {
				curIndex = 0;
			}
		}
		return curIndex;
	}

	
	/**
	 * When the panel was entered by hot key or by an event, backing out closes the whole board.
	 * The flags are cleared, and an event entry also advances the script with arguments 0 and 24.
	 * A true result tells callers to skip returning to the choose menu; game.systemPan is null by
	 * then.
	 */
	private static boolean isSpecialEnter(){
		boolean result=false;
		if(isHotKeysEnter||SceneCanvas.self.game.eventManager.isEventEnterSystemPan){
			if(closeSystemBoard()){
				isHotKeysEnter=false;
				if(SceneCanvas.self.game.eventManager.isEventEnterSystemPan){
					SceneCanvas.self.game.eventManager.isEventEnterSystemPan=false;
					SceneCanvas.self.game.eventManager.nextScript(0, 24);
				}
				
			}
			result=true;
		}
		return result;
	}
}
