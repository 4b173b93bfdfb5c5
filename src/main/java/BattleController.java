/*
 * Routes each key press in a battle: keyPressed drops keys unless the battle is running, then
 * branches on Battle.bState (win screen, loss, box opening, auto battle, player command) and, in
 * the command phase, on Battle.comState. In the command phase it walks comState through menu, then
 * skill, then target, or through item, then item target, and back to the menu. The helpers fill
 * the current role's choice fields (targetIndex, playerNextAct, type_preAct, chosen skill or item)
 * before battle.roleStartAct runs. returnScene and lose set eventManager.battleResult before
 * endBattle, then hand control to the script when the battle was bossBattle and an event is
 * auto-playing.
 */
import javax.microedition.lcdui.Canvas;

/**
 * 战斗中的按键处理。指令菜单的 menuIndex：1 攻击（技能列表，第一项空技能即普通攻击），2 自动战斗，
 * 3 逃跑，4 灭（计费），5 随身店，6 道具。目标序号 10 起为敌方，其下为我方。
 */
public final class BattleController {

	public static void keyPressed(int gameAction) {
		Game game = SceneCanvas.self.game;
		Battle battle = game.battle;
		if (battle == null || battle.state != Battle.ST_GAMEING) {
			return;
		}
		// FIRE and the left soft key both count as confirm in every branch below.
		boolean ok = gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT;
		// With battleOverInfo null the win screen ignores keys; otherwise any key that is not a
		// confirm, or any key while level-up info is pending, pages the result text.
		if (Battle.bState == Battle.B_WIN) {
			if (battle.battleOverInfo != null) {
				if (ok && !battle.haveRoleLvUp) {
					// 没有升级信息要播放时按键结束胜利画面（有升级时播放完自动结束）
					battle.battleRecover();
					battle.battleOverInfo = null;
					// When isEnterOpenBox returns true the scene is not left here; openBoxKey
					// calls returnScene once the box has been confirmed.
					if (!battle.isEnterOpenBox()) {
						returnScene();
					}
					if (SystemPan.isNumberChanging) {
						SystemPan.clearNumberChangingData();
					}
				} else {
					battle.battleOverInfo.upDownByPage(gameAction);
				}
			}
			return;
		}
		if (Battle.bState == Battle.B_LOSE) {
			if (ok && !battle.inShow) {
				lose(game, battle);
			}
			return;
		}
		if (Battle.bState == Battle.B_openBox) {
			openBoxKey(battle, gameAction, ok);
			return;
		}
		// This sits before the command-state check, so during auto battle any key only clears the
		// flag and is consumed.
		if (battle.autoBattle) {
			// 任意键停止自动战斗
			battle.autoBattle = false;
			return;
		}
		if (Battle.bState != Battle.B_PLAYER_COMMAND) {
			return;
		}
		MySprite role = battle.curRole;
		boolean move = gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN;
		switch (Battle.comState) {
		case Battle.CMD_CHOOSING_MENU:
			if (move) {
				battle.doMenuChange(gameAction, false);
				// 播放转动动画，播完后 drawBtMenu 换上新顺序的图片
				battle.btMenu.setFrame(0);
				battle.btMenu.setAct(gameAction == Canvas.LEFT ? 1 : gameAction == Canvas.RIGHT ? 2 : 3);
			} else if (ok) {
				role.index_choosedBattleMenu = Battle.menuIndex;
				doCommand(game, battle, Battle.menuIndex);
			}
			break;
		case Battle.CMD_CHOOSING_SKILL_OR_TGCC:
			if (move) {
				battle.skillOrItemPans.itemAction(gameAction, true);
				role.index_choosedSkill = battle.skillOrItemPans.selectedIndex;
			} else if (gameAction == Key.RIGHT_SOFT) {
				Battle.comState = Battle.CMD_CHOOSING_MENU;
			} else if (ok) {
				chooseSkill(battle, role, battle.skillOrItemPans.getSelectedSkill());
			}
			break;
		case Battle.CMD_CHOOSING_OBJECT_OF_ATTACK:
			if (move) {
				moveTarget(battle, role, gameAction, false);
			} else if (gameAction == Key.RIGHT_SOFT) {
				Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
			} else if (ok) {
				// playerNextAct 1 is set only by chooseSkill for a real skill, so the skill gets
				// the role's target array after any moves.
				if (role.playerNextAct == 1) {
					role.choosedSkillOfBattle.targetIndex = role.targetIndex;
				}
				Battle.comState = Battle.CMD_CHOOSING_MENU;
				battle.roleStartAct();
			}
			break;
		case Battle.CMD_CHOOSING_ITEM:
			if (move) {
				battle.skillOrItemPans.itemAction(gameAction, true);
				role.index_choosedItem = battle.skillOrItemPans.selectedIndex;
			} else if (gameAction == Key.RIGHT_SOFT) {
				Battle.comState = Battle.CMD_CHOOSING_MENU;
			} else if (ok && battle.skillOrItemPans.getSize() > 0) {
				Item item = battle.skillOrItemPans.getSelectedGoods();
				role.choosedGoodsOfBattle = item;
				// A range-1 item starts on the acting role itself, which moveTarget can move.
				// Otherwise every team index from 0 is taken, and moveTarget leaves that array
				// unchanged because its length is not 1.
				if (Item.getRange(item.number) == 1) {
					role.targetIndex = new byte[] { indexOf(battle, role) };
				} else {
					role.targetIndex = new byte[battle.roles.length];
					for (byte i = 0; i < role.targetIndex.length; i++) {
						role.targetIndex[i] = i;
					}
				}
				Battle.comState = Battle.CMD_CHOOSING_ITEM_TARGET;
			}
			break;
		case Battle.CMD_CHOOSING_ITEM_TARGET:
			if (move) {
				moveTarget(battle, role, gameAction, true);
			} else if (gameAction == Key.RIGHT_SOFT) {
				Battle.comState = Battle.CMD_CHOOSING_ITEM;
			} else if (ok) {
				// null 可以使用；"" 不能使用也不提示；其它为不能使用的原因
				String note = GameData.isAllowUseItem(battle.getTargetOfItem(), role.choosedGoodsOfBattle.number);
				if (note != null) {
					if (!note.equals("")) {
						SceneCanvas.self.showMeg(note, (byte) 0, 0);
					}
				} else {
					// playerNextAct 2 and type_preAct 5 mark an item use. amount_battleUse counts
					// the item as used in this battle.
					role.choosedGoodsOfBattle.amount_battleUse++;
					role.playerNextAct = 2;
					role.type_preAct = 5;
					Battle.comState = Battle.CMD_CHOOSING_MENU;
					battle.roleStartAct();
				}
			}
			break;
		case Battle.CMD_BATTLE_SHOP:
			// 从随身店回来后按任意键回到指令菜单
			Battle.comState = Battle.CMD_CHOOSING_MENU;
			break;
		}
	}

	private static void doCommand(Game game, Battle battle, int menuIndex) {
		if (menuIndex == Battle.ATK) {
			battle.initSkillPan();
			Battle.comState = Battle.CMD_CHOOSING_SKILL_OR_TGCC;
		} else if (menuIndex == Battle.AUTO_ATK) {
			battle.autoBattle = true;
			battle.autoBattle();
		} else if (menuIndex == Battle.RUN) {
			// Boss battles refuse escape. Otherwise the result is 0, the same value returnScene
			// uses for a win.
			if (battle.bossBattle) {
				SceneCanvas.self.showAlert("无法逃跑", true);
			} else {
				game.eventManager.battleResult = 0;
				game.endBattle();
			}
		} else if (menuIndex == Battle.DIE_OUT) {
			if (Battle.openDieOut) {
				game.externalSms(SmsPan.smsAllType[27][0], "使用“灭”，对敌方全体造成致命伤害，是否使用？", 2, 500, Game.GAME_BATTLE, (byte) 1);
			} else {
				SceneCanvas.self.showAlert("暂不能使用", true);
			}
		} else if (menuIndex == Battle.SHOP) {
			// comState is set before enterShop, so the first key after the shop closes lands in
			// the CMD_BATTLE_SHOP branch and returns to the menu.
			Battle.comState = Battle.CMD_BATTLE_SHOP;
			game.enterShop("买道具", 1, "随身店", Game.GAME_BATTLE);
		} else if (menuIndex == Battle.GOODS) {
			battle.initItemPan();
			Battle.comState = Battle.CMD_CHOOSING_ITEM;
		}
	}

	/** 技能列表中选定：空技能为普通攻击 */
	private static void chooseSkill(Battle battle, MySprite role, Skill sk) {
		// A null skill is the normal attack: playerNextAct 0, type_preAct 1, aimed at the first
		// entry of getLivedEnemysIndex.
		if (sk == null) {
			role.playerNextAct = 0;
			role.type_preAct = 1;
			role.targetIndex = new byte[] { battle.getLivedEnemysIndex()[0] };
			Battle.comState = Battle.CMD_CHOOSING_OBJECT_OF_ATTACK;
			return;
		}
		byte[] type = Skill.getSkillType(sk.number);
		// The block check comes before the cost check, so a blocked role sees only that message.
		if (role.round_addAbilitysOfBattleTemp_bad != null && role.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill] > 0) {
			SceneCanvas.self.showAlert("现在不能使用技能", true);
			return;
		}
		// When type[2] is 2 the cost is paid from statusData[34] and named by PR_NAME[9];
		// otherwise from statusData[5] and PR_NAME[1].
		int have = type[2] == 2 ? role.statusData[34] : role.statusData[5];
		if (have < Skill.getMpOfUse(role, sk.number, sk.level, (byte) 1)) {
			SceneCanvas.self.showAlert(MySprite.PR_NAME[type[2] == 2 ? 9 : 1] + "不足", true);
			return;
		}
		boolean attack = type[0] == 1;
		// A single-target skill aims at the first living enemy when it is an attack (type[0] ==
		// 1), else at the caster. Wider skills take the whole living enemy or team list.
		if (sk.sRange == 1) {
			role.targetIndex = new byte[] { attack ? battle.getLivedEnemysIndex()[0] : indexOf(battle, role) };
		} else {
			role.targetIndex = attack ? battle.getLivedEnemysIndex() : battle.getLivedRolesIndex();
		}
		sk.targetIndex = role.targetIndex;
		role.choosedSkillOfBattle = sk;
		role.playerNextAct = 1;
		role.type_preAct = 2;
		Battle.comState = Battle.CMD_CHOOSING_OBJECT_OF_ATTACK;
	}

	/** 单个目标时移到上一个/下一个：敌方跳过已死亡的，道具（allRoles）可选我方任何人 */
	private static void moveTarget(Battle battle, MySprite role, int gameAction, boolean allRoles) {
		// Only a single target can be moved.
		if (role.targetIndex == null || role.targetIndex.length != 1) {
			return;
		}
		// LEFT and UP step back, every other direction steps forward. Enemy targets are stored as
		// 10 plus their index.
		int step = gameAction == Canvas.LEFT || gameAction == Canvas.UP ? -1 : 1;
		boolean enemy = role.targetIndex[0] >= 10;
		int count = enemy ? battle.enemySprite.length : battle.roles.length;
		int cur = enemy ? role.targetIndex[0] - 10 : role.targetIndex[0];
		for (int n = 0; n < count; n++) {
			// The index wraps around: with 3 enemies, cur 0 and step -1 give (0 - 1 + 3) % 3 = 2.
			// After count tries with nobody alive, the target is left as it was.
			cur = (cur + step + count) % count;
			boolean alive = enemy ? battle.enemySprite[cur].enemy.enBaseData[0] > 0 : battle.roles[cur].statusData[3] > 0;
			if (alive || allRoles) {
				role.targetIndex[0] = (byte) (enemy ? cur + 10 : cur);
				return;
			}
		}
	}

	/**
	 * Returns 0 when the role is not in battle.roles.
	 */
	private static byte indexOf(Battle battle, MySprite role) {
		for (byte i = 0; i < battle.roles.length; i++) {
			if (battle.roles[i] == role) {
				return i;
			}
		}
		return 0;
	}

	private static void openBoxKey(Battle battle, int gameAction, boolean ok) {
		// Only the first confirm opens a box. isOpened is set even when nothing is selected, and
		// the reward goes by the first flag that is set: money, goods, then equipment. Other keys
		// move the selection.
		if (!battle.isOpened) {
			if (ok) {
				ScrollPanItem box = battle.skillOrItemPans.getSelected();
				battle.isOpened = true;
				if (box != null) {
					box.isOpened = true;
					if (box.isMoney) {
						GameData.addMoney(box.amount);
					} else if (box.isGoods) {
						Item.addItemToBag(box.goods);
					} else if (box.isEquip) {
						GameData.addEquipToBag(box.eq);
					}
				}
			} else {
				battle.skillOrItemPans.itemAction(gameAction, true);
			}
		} else if (ok) {
			battle.isOpened = false;
			returnScene();
		}
	}

	/** 战败：回到地图；事件战斗由脚本继续（可判断战斗结果），否则回到复活点 */
	private static void lose(Game game, Battle battle) {
		// bossBattle is read before endBattle runs.
		boolean scripted = battle.bossBattle;
		game.eventManager.battleResult = -1;
		game.endBattle();
		if (scripted && game.eventManager.inEventAutoPlay) {
			game.eventManager.nextScript(0, 26);
		} else if (GameData.liveBackScene > 0) {
			game.changeScene(GameData.liveBackScene, GameData.liveBackPos);
		}
	}

	/** 胜利后回到地图；事件中的战斗由脚本继续 */
	public static void returnScene() {
		Game game = SceneCanvas.self.game;
		boolean scripted = game.battle != null && game.battle.bossBattle;
		game.eventManager.battleResult = 0;// 胜利为 0（失败 -1），脚本以“战斗结果 0”判断
		game.endBattle();
		if (scripted && game.eventManager.inEventAutoPlay) {
			game.eventManager.nextScript(0, 26);
		}
	}
}
