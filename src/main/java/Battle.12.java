import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

	static byte bState = 0;

	static Image img_blackBg;
	static Image finger;
	
	private byte counter_allDieEffectStep;// 结束时动画计时
	private short[][] step_allDieEffect;// 起始，结束之间的效果
	private short[][] step_allDieEffectAtked;// 起始，结束之间的效果中伤害敌方对应的帧【起始帧，百分比】
	private Animate allDieEffect = null;// 结束时动画

	private boolean turnTimerOnAllDie;// 死亡动画的计时器开关
	private boolean cityShock;// 死亡动画期间开启震动
	
	private Image img_openBoxTitle;
	private Animate av_winStar;

	private BloodNumber[] bloodNumberArr = null;

	ScrollPan skillOrItemPans;
	boolean isOpened = false;
	
	MySprite[] enemySprite;
	
	private boolean turnTimerOn;
	
	static public void drawBlackBg(Graphics g, int areaX, int areaY, int areaWidth, int areaHeight) {
		if (img_blackBg == null) {
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if (img_blackBg == null) {
			return;
		} 
		int width_blacBg = img_blackBg.getWidth();
		int height_blackBg = img_blackBg.getHeight();
		
		// This is ceiling division, so the edge is covered. For example, a 100-wide area with
		// 32-wide tiles needs 3 + 1 = 4 tiles, and the last one overhangs.
		int counter_width = areaWidth/width_blacBg + (areaWidth%width_blacBg==0?0:1);
		int counter_height = areaHeight/height_blackBg + (areaHeight%height_blackBg==0?0:1);
		
		for (byte i = 0; i < counter_width; i++) {
			for (byte j = 0; j < counter_height; j++) {
				int curWidth = areaX + width_blacBg * i;
				int curHeight = areaY + height_blackBg * j;
				
				g.drawImage(img_blackBg, curWidth, curHeight, 
						Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	static public void drawBlackBg(Graphics g, int[] bigArea, int[] smallIntersertArea) {
		if (bigArea == null) {
			return;
		}
		// Without a small area the big area is filled with tiles. With one, no tiles are drawn,
		// only the marker.
		if (smallIntersertArea == null) {
			drawBlackBg(g, bigArea[0], bigArea[1], bigArea[2], bigArea[3]);
			return;
		}
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(smallIntersertArea[0], smallIntersertArea[1], smallIntersertArea[2], smallIntersertArea[3]);
		}
		// the small area is only marked when the big area contains it
		if (!(smallIntersertArea[0] >= bigArea[0] && smallIntersertArea[0] + smallIntersertArea[2] <= bigArea[0] + bigArea[2] &&
				smallIntersertArea[1] >= bigArea[1] && smallIntersertArea[1] + smallIntersertArea[3] <= bigArea[1] + bigArea[3])) {
			return;
		}
		if (smallIntersertArea != null) {
			if (finger == null) {
				finger = Pool.getImageFromPool("/battle/240btsa01.png", 0);
			}
			// The marker sits centred above the small area, 20px higher and lifted by the current
			// shock.
			g.drawImage(finger,
					smallIntersertArea[0] + smallIntersertArea[2]/2, 
					smallIntersertArea[1] - SceneCanvas.self.shock - 20, 
					Graphics.HCENTER | Graphics.BOTTOM);
			
			g.setColor(0xff0000);
			g.drawRect(smallIntersertArea[0], smallIntersertArea[1], smallIntersertArea[2], smallIntersertArea[3]);
			// The second rectangle, one pixel outside the first, makes the outline 2px thick.
			g.drawRect(smallIntersertArea[0] - 1, smallIntersertArea[1] - 1, smallIntersertArea[2]+2, smallIntersertArea[3]+2);
		}
	}
	
	private void addAbilitysOfBattleTemp(MySprite mySprite, int tempType, int value, int round) {
		// These four types always count as bad, whatever the sign of value.
		if (tempType == MySprite.tempType_stop ||
				tempType == MySprite.tempType_fire ||
				tempType == MySprite.tempType_hunLuan ||
				tempType == MySprite.tempType_cannotUseSkill) {
			// Each call allocates new arrays, so only the latest bad effect is kept and any
			// earlier bad entries are wiped. The good arrays are left alone. tempType must lie in
			// 0..tempType_huZhao.
			mySprite.addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad[tempType] = (short) round;
			mySprite.addAbilitysOfBattleTemp_bad[tempType] = (short) value;
		} else if (tempType == MySprite.tempType_huZhao) {// 构建防护罩数据
			// The shield stores only its round count, so its value slot stays 0.
			mySprite.addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good[tempType] = (short) round;
			
		} else if (value > 0) {
			mySprite.addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_good = new short[MySprite.tempType_huZhao + 1];
			mySprite.addAbilitysOfBattleTemp_good[tempType] = (short) value;
			mySprite.round_addAbilitysOfBattleTemp_good[tempType] = (short) round;
		} else {
			mySprite.addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.round_addAbilitysOfBattleTemp_bad = new short[MySprite.tempType_huZhao + 1];
			mySprite.addAbilitysOfBattleTemp_bad[tempType] = (short) value;
			mySprite.round_addAbilitysOfBattleTemp_bad[tempType] = (short) round;
		}
	}

	private void initBoxPan() {
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleBox = true;
		
		boolean isHaveBoss = false;
		String battleAwardStr = Tools.readUTFFile("/data/gift.txt");
		int lv_enemyMax = 30;
		for (byte i = 0; enemySprite != null && i < enemySprite.length; i++) {
			if (enemySprite[i].enemy.isBoss == 1) {
				isHaveBoss = true;
			}
			// Tiers by the highest enBaseData[9]: 30 by default, 60 for 31..60, and 90 above 60,
			// where the scan stops. Keys look like "60ItemList2" for a middle box at tier 60.
			if (enemySprite[i].enemy.enBaseData[9] > 30 &&
					enemySprite[i].enemy.enBaseData[9] <= 60 &&
					lv_enemyMax < 60) {
				lv_enemyMax = 60;
			} else if (enemySprite[i].enemy.enBaseData[9] > 60) {
				lv_enemyMax = 90;
				break;
			}
		}
		byte[] rateOfBox = {60, 30, 10};
		// 如果有BOSS出现
		if (isHaveBoss) {
			// A boss shifts the odds towards higher boxes.
			rateOfBox = new byte[] {30, 40, 30};
		}
		byte count_box = 4;
		// 物品（30%）
		// 钱币（40%）
		// 装备（30%）
		byte[] rateOfGoods = {30, 40, 30};
		for (byte i = 0; i < count_box; i++) {// 箱子
			byte type_box = 0;
			// Gives 0..99. The three rates sum to 100, so one box type is always chosen.
			int rate = Math.abs(SceneCanvas.ran.nextInt()%100);// 概率
			if (rate < rateOfBox[0]) {// 低档
				type_box = 0;
			} else if (rate < rateOfBox[0]+rateOfBox[1]) {// 中档
				type_box = 1;
			} else if (rate < rateOfBox[0]+rateOfBox[1]+rateOfBox[2]) {// 高档
				type_box = 2;
			}// 箱子种类
			int ran_type = Math.abs(SceneCanvas.ran.nextInt()%100);// 物品类别
			if (ran_type < rateOfGoods[0]) {// 道具类
				// 本类道具列表
				short[] itemIndictor_arr = null;
				itemIndictor_arr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "ItemList" + (type_box + 1));
				if (itemIndictor_arr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%itemIndictor_arr.length);
					short name_index = Item.getItemNumberIndex(itemIndictor_arr[index_number]);
					// Unknown item numbers are skipped, so this box adds nothing.
					if (name_index >= 0) {
						Item item = new Item(itemIndictor_arr[index_number], 1);
						skillOrItemPans.addBattleBoxGoods(item, type_box);
					}
				}
			} else if (ran_type < rateOfGoods[0] + rateOfGoods[1]) {// 金钱类
				short[] moneyArr = null;
				moneyArr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "MoneyList" + (type_box + 1));
				if (moneyArr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%moneyArr.length);
					skillOrItemPans.addBattleBoxMoney(moneyArr[index_number], type_box);
				}
			} else if (ran_type < rateOfGoods[0] + rateOfGoods[1] + rateOfGoods[2]) {// 装备类
				short[] equipIndictor_arr = null;
				equipIndictor_arr = Tools.getShortArrProperty(battleAwardStr, lv_enemyMax + "EquipList" + (type_box + 1));
				if (equipIndictor_arr != null) {
					// 随机从列表中选一个
					byte index_number = (byte) Math.abs(SceneCanvas.ran.nextInt()%equipIndictor_arr.length);
					short eqNumberIndex = Equip.getEqNumberIndex(equipIndictor_arr[index_number]);
					if (eqNumberIndex >= 0) {
						Equip equip = new Equip(equipIndictor_arr[index_number], 0);
						skillOrItemPans.addBattleBoxEquip(equip, type_box);
					}
				}
			}
		}
		
		skillOrItemPans.selectedIndex = 0;
	}
	
	private void drawOpenBox(Graphics g) { 
		// Assets load only while the title image is missing. The star animation restarts only on
		// that reload.
		if (img_openBoxTitle == null) {
			img_openBoxTitle = Pool.getImageFromPool("/battle/240menust57.png", 0);
			if (av_winStar == null) {
				av_winStar = new Animate();
				av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
			} else {
				av_winStar.visible = true;
				av_winStar.setFrame(0);
			}
		}
		drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		// 指导语区域
		int y_img_openBoxTitle = 30;
		if (img_openBoxTitle != null) {
			g.drawImage(img_openBoxTitle, SceneCanvas.self.width / 2, y_img_openBoxTitle, Graphics.HCENTER | Graphics.TOP);
			if (av_winStar != null) {
				if (img_openBoxTitle != null) {
					av_winStar.paint(g, SceneCanvas.self.width / 2 + img_openBoxTitle.getWidth() / 2, y_img_openBoxTitle);
					// The star hides on its last frame and advances every other thread step.
					if (av_winStar.getFrame() == av_winStar.getFrameLength(av_winStar.getActID()) - 1) {
						av_winStar.visible = false;
					}
					if (SceneCanvas.self.threadStep % 2 == 0) {
						av_winStar.nextFrame(false);
					}
				}
			}
		}
		
		// 箱子绘制区域
		int x_pan = 65;
		if (SceneCanvas.self.width == 360 && SceneCanvas.self.height == 360) {
			x_pan = 50;
		} else if (SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240) {
			x_pan = 40;
		}
		// This needs the title image; it is dereferenced here without a null check.
		int y_pan = img_openBoxTitle.getHeight() + y_img_openBoxTitle + 10;
		// For example, a 240-wide screen with the default 65 margin gives 110.
		int w_pan = SceneCanvas.self.width - x_pan*2;
		// The note bar sits 60px from the bottom, or 45px on 320x240. The box panel ends 5px above
		// it.
		int y_noteBg = SceneCanvas.self.height - 60;
		if (SceneCanvas.self.width == 320 && SceneCanvas.self.height == 240) {
			y_noteBg = SceneCanvas.self.height - 45;
		}
		int h_pan = y_noteBg - y_pan - 5;
		
		skillOrItemPans.setRowH_ColumnW(w_pan, 37);
		skillOrItemPans.setPanArea(x_pan, y_pan, w_pan, h_pan);
		
		skillOrItemPans.paint(g);
		
		// 帮助区域绘制
		SystemPan.drawMenuBg(g, 0, y_noteBg, SceneCanvas.self.width);
		String str_note = "超幸运，神马都有！上下选择，O键选中1个神秘宝箱吧！";
		if (isOpened) {
			str_note = "之后战斗奖励更加丰厚，好运将属于大侠您！O键继续。";
		}
		// 绘制指导语
		int x_msg = 8;
		int y_msg = y_noteBg + (SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
		int w_msgArea = SceneCanvas.self.width - x_msg*2;
		
		// Text wider than the screen minus 8px margins scrolls; shorter text is drawn centred.
		if (Tools.myFont.stringWidth(str_note) > w_msgArea) {
			MyTools.drawScrollText(g, str_note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xffffff);
		} else {
			g.setColor(0xffffff);
			g.drawString(str_note, w_msgArea/2+x_msg, y_msg, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	private void addFp(MySprite mySprite, int addingNumber) {
		// Clamped into 0..getShowTotalFPMAX(), so negative amounts never drop below 0.
		mySprite.statusData[34] += addingNumber;
		if (mySprite.statusData[34] > mySprite.getShowTotalFPMAX()) {
			mySprite.statusData[34] = mySprite.getShowTotalFPMAX();
		} else if (mySprite.statusData[34] < 0) {
			mySprite.statusData[34] = 0;
		}
	}

	public void loadAllDieEffectResource() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		step_allDieEffectAtked = null;
		step_allDieEffect = null;
		allDieEffect = null;
		// Starts at -1 so the first timer tick makes it frame 0.
		counter_allDieEffectStep = -1;
		String data = Tools.readUTFFile("/skill/skjn07.txt");
		if (data != null) {
			if (allDieEffect == null) {
				String avStr = Tools.getStrProperty(data, "av");
				allDieEffect = new Animate();

				allDieEffect.readFile(avStr, "pics", 0);// 设置新动画
			}
			step_allDieEffect = Tools.getShortLineArrEx2(data, "step:", "end", "=");
			step_allDieEffectAtked = Tools.getShortLineArrEx2(data, "atked:", "end", "=");
		}
		// The state switches and the timer starts even if the effect file fails to load.
		bState = 11;
		turnTimerOnAllDie = true;
		cityShock = true;
	}

	// 绘制效果
	private void drawAllDieEffect(Graphics g) {
		if (allDieEffect != null &&
				step_allDieEffect != null) {
			short data[][] = step_allDieEffect;
			// Start and end are both the screen centre, so the effect never moves.
			int startX = SceneCanvas.self.width/2;
			int startY = SceneCanvas.self.height/2;
			int endX = startX;
			int endY = startY;// 画至不再移动
			// 绘制效果
			Battle.drawEffect(g, allDieEffect, data, counter_allDieEffectStep, startX, startY, endX, endY, false);
			
			// Finishing is tied to the start frame of the last "step" row. Once the counter
			// reaches it, all effect data is dropped and both timers and the shake stop. The atked
			// list is now null, so no damage is dealt on that frame.
			if (counter_allDieEffectStep >= step_allDieEffect[step_allDieEffect.length-1][0]) {
				counter_allDieEffectStep = -1;
				step_allDieEffectAtked = null;
				step_allDieEffect = null;
				turnTimerOnAllDie = false;
				turnTimerOn = false;
				cityShock = false;
				
				allDieEffect = null;
				if (Config.isClearPool) {
					Pool.clearAll();
				}
			}
		}
		int deDenominator = 0;// 百分比总和
		for (byte i = 0; step_allDieEffectAtked != null && i < step_allDieEffectAtked.length; i++) {
			deDenominator += step_allDieEffectAtked[i][1];
		}
		for (byte i = 0; step_allDieEffectAtked != null && i < step_allDieEffectAtked.length; i++) {
			short[][] data_all = step_allDieEffectAtked;
			// 攻击的帧
			if (data_all[i][0] == counter_allDieEffectStep){
				// 全体伤害 
				for (byte j = 0; enemySprite!=null&&j < enemySprite.length; j++) {
					// Enemies whose enBaseData[0] is already zero or below take no further hits.
					if (enemySprite[j].enemy.enBaseData[0] <= 0) {
						continue;
					}
					int percent = data_all[i][1];
					int formerDamage = enemySprite[j].enemy.enBaseData[1];
					// Each atked row takes its percent share of enBaseData[1], and the remainder
					// of the division is added in full. For example, 100 with shares 30 and 70
					// deals 30 and then 70. The percents must not sum to zero, or this divides by
					// zero.
					int curDamage = formerDamage * percent / deDenominator;
					int extra = formerDamage * percent % deDenominator;
					curDamage += extra;
					if (curDamage != 0) {
						enemySprite[j].enemy.enBaseData[0] = Battle.changeValue(
								enemySprite[j].enemy.enBaseData[0],
								enemySprite[j].enemy.enBaseData[1], -curDamage);
						enemySprite[j].isATKed = true;
						addAtkedAv(enemySprite[j]);

						int destFoucsX = enemySprite[j].bxPosition;
						int destFoucsY = enemySprite[j].byPosition - enemySprite[j].battleHeight;
						if (curDamage != 0) {
							// 攻击效果
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(-curDamage, 1, 1,
											destFoucsX, destFoucsY, false));
						}
					}
				}
				// Only the first atked row matching the current frame is applied.
				break;
			}
		}
	}

	private void turnTimerAllDie() {
		if (turnTimerOnAllDie) {
			counter_allDieEffectStep++;
		}
	}
	
	/**
	 * 按纵坐标（byPosition + yoff）对精灵数组做希尔排序，空元素排在最后
	 */
	private void sortSprite(MySprite[] sprite_arr, int originSequenceType) {
		int sequenceType = 0;
		if (sprite_arr != null) {
			MySprite[] arrayToOrder = sprite_arr;
			
			int dataLength = arrayToOrder.length;
			int gap = dataLength / 2;
			// Gaps halve down to 1; for example, 7 sprites use gaps 3 and then 1. Arrays of length
			// 0 or 1 start with gap 0 and are left as they are.
			while (gap != 0) {
				for (int currentIndex = gap; currentIndex < dataLength; currentIndex++) {
					MySprite leaveTroll = null;
					int valueOfDependence1 = 0;
					if (arrayToOrder[currentIndex] == null) {
						// A null slot counts as 32767, the largest short, so nulls sort after any
						// sprite whose byPosition + yoff is below that.
						valueOfDependence1 = 32767;
					} else {
						leaveTroll = arrayToOrder[currentIndex];
						valueOfDependence1 = leaveTroll.byPosition + leaveTroll.yoff;
					}
					int whichIndex = currentIndex - gap;
					int valueOfDependence2 = 0;
					if (arrayToOrder[whichIndex] == null) {
						valueOfDependence2 = 32767;
					} else {
						valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
					}
					
					if (sequenceType == 0) {
						// ascending order
						while ((valueOfDependence1 < valueOfDependence2) && (whichIndex >= 0 && whichIndex < dataLength)) {
							arrayToOrder[whichIndex + gap] = arrayToOrder[whichIndex];
							
							whichIndex -= gap;
							if ((whichIndex >= 0 && whichIndex < dataLength)) {
								if (arrayToOrder[whichIndex] == null) {
									valueOfDependence2 = 32767;
								} else {
									valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
								}
							} else {
								break;
							}
						}
					} else {
						// descending order
						while ((valueOfDependence1 > valueOfDependence2) && (whichIndex >= 0 && whichIndex < dataLength)) {
							arrayToOrder[whichIndex + gap] = arrayToOrder[whichIndex];
							
							whichIndex -= gap;
							if ((whichIndex >= 0 && whichIndex < dataLength)) {
								if (arrayToOrder[whichIndex] == null) {
									valueOfDependence2 = 32767;
								} else {
									valueOfDependence2 = arrayToOrder[whichIndex].byPosition + arrayToOrder[whichIndex].yoff;
								}
							} else {
								break;
							}
						}
					}
					
					// The held sprite, or null, fills the slot left open by the shifting above.
					arrayToOrder[whichIndex + gap] = leaveTroll;
				}
				
				gap = gap / 2;
			}
		}
	}
	
	
	private void addAtkedAv(MySprite atkeder) {
		// 攻击动画,即时产生
		Animate atkedAniamte = new Animate();
		atkedAniamte.readFile("/battle/btsk01.av","pics", 0);
		// The hit animation sits at half the sprite's battle height, jittered by getRandInt(-4, 4)
		// on each axis.
		atkedAniamte.setPosition(atkeder.bxPosition+MyTools.getRandInt(-4, 4), 
				atkeder.byPosition-atkeder.battleHeight/2+MyTools.getRandInt(-4, 4));
		atkeder.av_atked = MyTools.addToAniArr(atkeder.av_atked, atkedAniamte);
	}
	
	private void drawAtkedAv(Graphics g, MySprite atkeder) {
		if (atkeder.av_atked != null) {
			for (short i = 0; i < atkeder.av_atked.length; i++) {
				if (atkeder.av_atked[i] != null) {
					atkeder.av_atked[i].paint(g);
					// Finished animations free their slot; the others advance every other thread
					// step.
					if (atkeder.av_atked[i].getFrame() >= atkeder.av_atked[i].getFrameLength() - 1) {
						atkeder.av_atked[i] = null;
					} else {
						if (SceneCanvas.self.threadStep % 2 == 0) {
							atkeder.av_atked[i].nextFrame(false);
						}
					}
				}
			}
		}
	}
}
