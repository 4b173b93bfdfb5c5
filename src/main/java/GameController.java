/*
 * Turns key presses during walking into game actions: opening the manual event, a treasure box or
 * a chat, opening the status board or the SmsPan panel, toggling flight, or freeing the camera.
 * Every key is ignored unless the game is in GAME_WALK and STATE_GAMEING with no auto-played
 * event, flight change or character change in progress. Opening a box checks bag capacity first,
 * then moves money, items and equipment into the player's data, empties the box and shows one
 * joined message. Chat picks a script from a per-scene text file by the current story phase and
 * starts it as an Event. showStatusBoard switches the game into GAME_STATUS and sets up the shared
 * SystemPan.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameController {

	
	/**
	 * 按下某个键时进行的处理
	 */
	public static void keyPressed(int gameAction) {
		
		if (Game.isChangeFlying
				|| (SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay)
				|| Game.isChangePeopleing || SceneCanvas.self.game.gameState != Game.GAME_WALK
				|| SceneCanvas.self.game.state != Game.STATE_GAMEING)
			return;
		if (gameAction == Canvas.FIRE) {
			// 查找宝箱
			if (SceneCanvas.self.game.eventManager.inManualEvent) {
				// 有手动事件（机关、宝箱等）
				SceneCanvas.self.game.eventManager
						.startEvent(SceneCanvas.self.game.eventManager.manualEvent);
			} else {
				// 开宝箱
				if (SceneCanvas.self.game.inTreasureBoxArea) {
					if (SceneCanvas.self.game.treasureBox == null)
						return;
					Box treasureBox = SceneCanvas.self.game.treasureBox;
					boolean canOpen = false;// 能否开锁
					boolean useLockSkill = false;// 是否使用开锁技能
					// smsType 0 boxes open freely; type 1 needs SmsPan.buy_openBox, otherwise a
					// purchase prompt is shown and the key press ends; any other type stays
					// locked.
					if (treasureBox.smsType == 0) {
						canOpen = true;
					} else if (treasureBox.smsType == 1) {
						
						if (!SmsPan.buy_openBox){
							SceneCanvas.self.game.externalSms(SmsPan.smsAllType[24][0], "神秘高级宝箱，可能暗含高级物品和装备，需要“万能钥匙”方可开启，是否现在获得此道具？", 2, 1000, (byte) 0, (byte) 1);
							return;
						} 
						canOpen = true;

					}
					if (canOpen) {
						// Any item makes the box refuse once the item count reaches itemBoxSum,
						// even if the item could stack.
						if (SceneCanvas.self.game.treasureBox.items != null
								&& Item.getItemSum() >= GameData.itemBoxSum) {
							String note = "包裹中道具格子已满，无法开启宝箱，请及时清理";
							SceneCanvas.self.showMeg(note, (byte) 0, 0);
							return;
						}
						
						if(SceneCanvas.self.game.treasureBox.equips != null){
							int count = 0;
							// Adds the quantity in column 1 of each equip entry; e.g. capacity 50,
							// 48 held and a box with 3 gives 51 > 50, so it refuses and reports 2
							// left.
							for(int i=0; SceneCanvas.self.game.treasureBox.equips != null && i < SceneCanvas.self.game.treasureBox.equips.length; i++){
								count += SceneCanvas.self.game.treasureBox.equips[i][1];
							}
							
							if(GameData.getEquipSum()+count > GameData.equipBoxSum){
								StringBuffer bf = new StringBuffer();
								bf.append("包裹中装备容量");
								
								if(GameData.equipBoxSum - GameData.getEquipSum() > 0)
									bf.append("剩").append((GameData.equipBoxSum - GameData.getEquipSum()));
								else
									bf.append("已满");
								bf.append("，无法开启宝箱，请及时清理");

								SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
								
								return;
							}
						}

						
						// Marked opened before contents are given; the id is added to openedBox
						// only once, so the remaining-box count stays correct on repeat opens.
						treasureBox.state = 1;

						if (!Tools.intArrContain(GameData.openedBox,
								treasureBox.id))
							GameData.openedBox = Tools.addToShortArr(
									GameData.openedBox, treasureBox.id);

						Vector vc = new Vector();

						if (useLockSkill) {
							vc.addElement("使用开锁技能");
						}
						if (treasureBox.money > 0) {
							vc.addElement("获得<1>" + "银两" + treasureBox.money
									+ "</>");
							// Each content kind is cleared after being granted, so opening the box
							// again finds it empty.
							GameData.addMoney(treasureBox.money);// 金钱增加

							treasureBox.money = 0;
						}
						if (treasureBox.items != null) { // 如果宝箱包含道具的话
							Item.readItemData();
							for (int i = 0; i < treasureBox.items.length; i++) {
								
								short itemNumberIndex = Item
										.getItemNumberIndex(treasureBox.items[i][0]);
								// Items whose number is not found are skipped: neither listed nor
								// added to the bag.
								if (itemNumberIndex < 0)
									continue;
								vc.addElement("获得<1>"
										+ Item.itemLib[itemNumberIndex]
										+ "</>" + treasureBox.items[i][1]
										+ "个");

								Item.addItemToBag(
										treasureBox.items[i][0],
										treasureBox.items[i][1]);

							}
							treasureBox.items = null;
						}
						if (treasureBox.equips != null) { // 如果宝箱包含装备
							Equip.readEquipData();
							for (int i = 0; i < treasureBox.equips.length; i++) {
								
								short equipNumberIndex = Equip
										.getEqNumberIndex(treasureBox.equips[i][0]);
								if (equipNumberIndex < 0)
									continue;
								
								// Entries with only two columns pass rank -1 to the Equip
								// constructor.
								int rank = -1;
								if(treasureBox.equips[i].length >= 3)
									rank = treasureBox.equips[i][2];
								Equip equip = new Equip(treasureBox.equips[i][0], rank);
								// Ranks 1, 2 and 3 get a coloured prefix line; an equip of any
								// other rank is still added to the bag but not listed.
								if(equip.eqRank == 3){
									vc.addElement("获得<0xffe657>("+Equip.prefixOfRank[2]+")" + Equip.eqNameArr[equipNumberIndex]+"</>");
								}else if(equip.eqRank == 1)
									vc.addElement("获得<0xffffff>("+Equip.prefixOfRank[0]+")" + Equip.eqNameArr[equipNumberIndex]+"</>");
								else if(equip.eqRank == 2)
									vc.addElement("获得<0x4dd4f9>("+Equip.prefixOfRank[1]+")" + Equip.eqNameArr[equipNumberIndex]+"</>");	
								
								GameData.addEquipToBag(equip);

							}
							treasureBox.equips = null;
						}

						// An empty box gets a single line saying so, and the count of unopened
						// boxes is always appended.
						if (vc.size() <= 0)
							vc.addElement("空箱子");
						vc
								.addElement("当前还有<1>"
										+ (Box.allSceneBoxAmount - GameData.openedBox.length)
										+ "</>个宝箱未开启，请注意搜索！");

						StringBuffer bf = new StringBuffer();
						// Lines are joined with "|", which showMeg receives as one string.
						for (int i = 0; i < vc.size(); i++) {
							bf.append(vc.elementAt(i));
							if (i != vc.size() - 1)
								bf.append("|");
						}

						SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
					} else {
						SceneCanvas.self.showMeg("锁住了", (byte) 0, 0);
					}
				} else {
					// 只有聊天事件类型了
					if (SceneCanvas.self.game.inChatArea) {
						MySprite chatSprite = SceneCanvas.self.game.chatSprite;
						
						boolean inTeam = false;
						// 如果在自己的队伍中
						for (int i = 0; GameData.teamRoles != null
								&& i < GameData.teamRoles.length; i++) {
							// Team members are compared by reference; they and sprites with id 0
							// or below never start a chat.
							if (chatSprite == GameData.teamRoles[i]) {
								inTeam = true;
							}
						}
						if (!inTeam && chatSprite.id > 0) {
							if(Config.isClearPool)
								Pool.clear(0);
							// E.g. scene 3 and sprite 12 read /bin/s3c.txt and take the text
							// between "role12:" and "role12End".
							String totalContent = Tools.readUTFFile("/bin/s"+GameData.sceneNum+"c.txt");
							if(totalContent == null)
								return;
							String roleAllChat = Tools.getSubString(totalContent, "role" + chatSprite.id + ":", "role"+chatSprite.id+"End");
							
							byte amount = Tools.getByteProperty(roleAllChat, "amount");
							String[][] script = null, scriptAll = null;
							boolean find = false;
							
							byte i;
							// First pass finds the fallback: the first group with no phase list or
							// a list of just 0.
							for (i = 0; i < amount; i++){
								String group = Tools.getSubString(roleAllChat, "group" + (i + 1) + ":", "group" + (i + 1) + "End");
								byte[] phase = Tools.getByteArrProperty(group, "phase");
								if(phase == null || phase != null && phase.length == 1 && phase[0] == 0){
									scriptAll = Tools.getStrLineArrEx2(group, "script:", "scriptEnd", null);
									break;
								}
							}
							
							// Second pass takes the first group whose phase list contains the
							// current GameData.phase; only if none matches is the fallback used.
							for (i = 0; i < amount; i++){
								String group = Tools.getSubString(roleAllChat, "group" + (i + 1) + ":", "group" + (i + 1) + "End");
								byte[] phase = Tools.getByteArrProperty(group, "phase");
								
								if(Tools.intArrContain(phase, (int)GameData.phase)){
									script = Tools.getStrLineArrEx2(group, "script:", "scriptEnd", null);
									find = true;
									break;
								}
							}
							if(!find && scriptAll != null){
								script = scriptAll;
								find = true;
							}

							if(find && script != null){
								Event chatEvent = new Event();
								chatEvent.script = script;
								chatEvent.chatSprite = chatSprite;
								SceneCanvas.self.game.eventManager.startEvent(chatEvent);
							}
							
						}
					}
				}

			}
		} else if (gameAction == Key.LEFT_SOFT) {
			if (SceneCanvas.self.showMeg
					|| SceneCanvas.self.game.inChating
					|| SceneCanvas.self.game.fadeeffect.inFading()
					|| (SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay))
				return;
			// Type 1 is in the set that loads the battle team in showStatusBoard.
			showStatusBoard(1);

		} else if (gameAction == Key.RIGHT_SOFT) {
			if (SceneCanvas.self.showMeg
					|| SceneCanvas.self.game.inChating
					|| SceneCanvas.self.game.fadeeffect.inFading() 
					 || (SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inEventAutoPlay))
					return;
			SceneCanvas.self.game.smsPan = new SmsPan();
			SceneCanvas.self.game.smsPan.titel = "超值服务";
			SceneCanvas.self.game.smsPan.buyType = 1;
			SceneCanvas.self.game.smsPan.readData("/data/smsmenu.txt");
			
			SceneCanvas.self.game.gameState = Game.GAME_SMSBOARD;
			SceneCanvas.self.game.isFromSys = false;

		} else if(gameAction == Canvas.KEY_NUM9){
			Print.printStr("num9 == 1111");
			// Scene 1 never allows flight; outside it, flying needs EventFly, a positive
			// buyFlyTimes or debug mode, else a purchase prompt is built.
			if(GameData.sceneNum == 1){
				SceneCanvas.self.showMeg("抱歉，世界地图不可飞行！", (byte) 0, 0);
			}else if (!GameData.EventFly && SmsPan.buyFlyTimes <= 0 && !Config.debug) {
				StringBuffer bf = new StringBuffer();
				bf.append("“神葫飞天”，可自由翱翔（穿越碰撞，同时不遇敌）");
				if(SmsPan.flyAddAtkDef != null){
					bf.append("，并附赠超值属性（");
					// Lists only bonuses above zero, naming each by the matching PR_NAME entry.
					for(byte i = 0; i < SmsPan.flyAddAtkDef.length; i++){
						if(SmsPan.flyAddAtkDef[i] > 0)
							bf.append(MySprite.PR_NAME[i]+"+"+SmsPan.flyAddAtkDef[i]+"，");
					}
				}
				bf.append("触摸飞行图标标识开启、关闭）");
				
				
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[17][0],bf.toString(),2, 0, (byte)0, (byte)1);
			} else {
				// While inTaroma is set this key tries to land, otherwise to take off.
				if (Game.inTaroma) {
					if (SceneCanvas.self.game.checkEndFly() == false) {
						SceneCanvas.self.showMeg("抱歉，此处不可降落，请换一个位置！", (byte) 0, 0);
					} else {
						if (!Game.isChangePeopleing) {
							// Landing starts act 9 from frame 0 on the lead role and sets
							// isChangePeopleing, which makes keyPressed ignore keys until it is
							// cleared.
							GameData.teamRoles[GameData.firstRoleIndex].ani
									.setAct(9);
							GameData.teamRoles[GameData.firstRoleIndex].ani.setFrame(0);
							Game.isChangePeopleing = true;
						}
					}
				} else {
					if (SceneCanvas.self.game.checkStartFly() == false) {
						SceneCanvas.self.showMeg("抱歉，该场景不可使用<1>“紫金葫芦”</>", (byte) 0, 0);
					} else {
						if (!Game.isChangeFlying) {
							// Take-off starts from the lead role's current position and facing.
							GameData.teamRoles[GameData.firstRoleIndex]
									.startFly(
											GameData.teamRoles[GameData.firstRoleIndex].xPosition,
											GameData.teamRoles[GameData.firstRoleIndex].yPosition,
											GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
						}
					}
				}
			}
		} else if(gameAction == Canvas.KEY_NUM7){
			Config.freeScroll = true;
			//移除自动移动，恢复为跟踪主角
			SceneCanvas.self.game.customFocusComplete = false;
		}
	}


	/**
	 * 显示系统界面
	 * */
	public static void showStatusBoard(int showType) {
		// Not available during a battle.
		if (SceneCanvas.self.game.battle != null)
			return;
		// For these board types an empty battle team aborts before any state changes, and the
		// remembered selection index is reset to 0 if the team shrank below it.
		if (Tools.intArrContain(new byte[] {1, 2, 3, 4, 5, 7, 10}, showType)) {
			SystemPan.roles = GameData.getBattleTeam();
			if(SystemPan.roles == null)
				return;
			
			if (SystemPan.lastUseObjectIndex > SystemPan.roles.length - 1) {
				SystemPan.lastUseObjectIndex = 0;
			}
		}
		// Game resources are released before the board is created; systemPan is created only once
		// and reused.
		SceneCanvas.self.game.clearRes();
		if(Config.isClearPool)
			Pool.clear(0);
		if (SceneCanvas.self.game.systemPan == null)
			SceneCanvas.self.game.systemPan = new SystemPan();
		SceneCanvas.self.game.gameState = Game.GAME_STATUS;
		// opState is set before init, which runs last.
		SystemPan.opState = (byte) showType;
		SceneCanvas.self.game.systemPan.init();
	}
	
}
