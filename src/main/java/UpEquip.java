/*
 * Runs the equipment inlay screen. init loads images and builds the list of bag equipment that has
 * holes; paint draws the screen and keyPressed drives it, and both hand off to the buy-money panel
 * while the game has that flag set. The viewTag field picks one of three views: the main view,
 * which shows the chosen equipment and its hole list in SystemPan.equipHolePan; the equipment
 * picker; and the material picker, which also shows a count and a success rate. Choosing equipment
 * moves it out of GameData.realEquipInBag into updateEquip, and cancelling puts it back.
 * Confirming a material rolls for success, spends the chosen count and, on success, adds to the
 * selected hole's addData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpEquip {
	/**
	 * Frame animation behind the bottom note text; while it is null, paint draws the note with no
	 * background.
	 */
	private Animate av_noteBg;
	/**
	 * While true, the note gets an extra greeting until 1500 ms have passed on the animation's
	 * last frame.
	 */
	private boolean isFirstEnter;
	/**
	 * Time in ms when the last note frame was first reached; 0 means the timer is not running.
	 */
	private long startTime ;
	
	/**
	 * 装备镶嵌系统
	 */
	public UpEquip(){
		// Focus starts on the equipment box rather than the hole list, and the material count
		// starts at its minimum of 1.
		isSelectedUpdateEquip = true;
		tradeCount = 1;
	}
	/**
	 * 初始化数据资源
	 */
	public void init(){
		// The pool is cleared here, before this screen's images are fetched, and cleared again at
		// the end of init.
		if(Config.isClearPool){//检查是否清除资源池
			Pool.clearAll();
		}
		// Item data must be loaded before the material list is built, because initStuffPan looks
		// up item types and use types.
		Item.readItemData();
		initUpEquips();//初始化可使用镶嵌的装备
		
		// These images are loaded only once per instance; later calls to init reuse them.
		if(img_arrowUpDown==null){
			img_arrowUpDown = Pool.getImageFromPool("/sys/240menuar02.png", 0);//上下箭头滑动
		}
		if(img_shuliang==null){
			img_shuliang = Pool.getImageFromPool("/sys/240menust46.png", 0);//道具数量
			img_cgl = Pool.getImageFromPool("/sys/240menust59.png", 0);//道具成功率
			img_leftRightArrow = Pool.getImageFromPool("/sys/arrow05.png", 0);//左右箭头
		}
		// Loads digit sheets 9 and 5; the count and success-rate readouts draw from MyTools.num9.
		MyTools.loadNumberImg(9);
		MyTools.loadNumberImg(5);
		
		// Each entry starts in the main view, whatever view was open before.
		viewTag = 1;//默认显示'选择装备'
		if(Config.isClearPool){//检查是否清除资源池
			Pool.clearAll();
		}
	}
	/**
	 * 游戏绘制
	 * @param g
	 */
	public void paint(final Graphics g){
		if(SceneCanvas.self.game.isbuyMoney){//标识为buy money
			if(SceneCanvas.self.game.buymoney!=null){
				SceneCanvas.self.game.buymoney.paint(g);
			}
		}else{
			// Arrows shift by 3 pixels only on ticks where threadStep is a multiple of hz1_shock,
			// which makes them pulse.
			SystemPan.waveLength_shock = 0;//默认箭头没有偏移量
			if(SceneCanvas.self.threadStep % SystemPan.hz1_shock==0){
				SystemPan.waveLength_shock = 3;//箭头偏移量
			}
			drawUpdateEquip(g);//游戏绘制：装备镶嵌
		}
	}
	/**
	 * 按键事件处理
	 * @param gameAction
	 */
	public void keyPressed(final int gameAction){
		// Any exception from the input logic is printed and dropped, so a bad key press never
		// reaches the caller.
		try {
			if(SceneCanvas.self.game.isbuyMoney){
				if(SceneCanvas.self.game.buymoney!=null){
					SceneCanvas.self.game.buymoney.keyPressed(gameAction);
				}
			}else{
				logicOfUpEquip(gameAction);//游戏逻辑：装备镶嵌
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------------
	/**
	 * 初始化背包中可镶嵌装备面板
	 */
	private void initUpEquips(){
		// The panel is created once as type 0 (equipment) and emptied on later calls, so repeated
		// entries don't duplicate rows.
		if(equipPansOfUp==null){
			equipPansOfUp = new ScrollPan();
			equipPansOfUp.type = 0;
		}else{
			equipPansOfUp.clearItem();
		}
		// realEquipInBag is indexed by equipment position minus 1; null rows or a null outer array
		// are skipped.
		for(short i=0; GameData.realEquipInBag!=null && i<GameData.realEquipInBag.length; i++){
			for(short j=0; GameData.realEquipInBag[i]!=null && j<GameData.realEquipInBag[i].length; j++){
				// Equipment already taken out into updateEquip is not in the bag, so it never
				// appears in this list.
				if(GameData.realEquipInBag[i][j].getHoleMaxCount()>0){//只有有孔的装备才可以被添加
					equipPansOfUp.addEquip(GameData.realEquipInBag[i][j]);
				}
			}
		}
		// With at least one row, the first row is selected; an empty list keeps the panel's
		// default selection.
		if(equipPansOfUp.getSize()>0){
			equipPansOfUp.selectedIndex = 0;
		}
	}
	/**
	 * 初始化背包中镶嵌材料面板
	 */
	private void initStuffPan(){
		// Type 1 marks the panel as a goods list; it is reused and cleared the same way as the
		// equipment panel.
		if(stuffPansOfUp==null){
			stuffPansOfUp = new ScrollPan();
			stuffPansOfUp.type = 1;
		}else{
			stuffPansOfUp.clearItem();
		}
		boolean isAdd;
		for(int i=0; GameData.itemsInBag!=null && i<GameData.itemsInBag.length; i++){
			final short itemNumberIndex = Item.getItemNumberIndex(GameData.itemsInBag[i].number);
			// Skips unknown items and any item whose type is not 6.
			if(itemNumberIndex<0 || Item.itemType[itemNumberIndex]!=6){
				continue;
			}
			isAdd = false;
			final int[] usetype = Item.getUseType(GameData.itemsInBag[i].number);//得到使用类型
			// A material qualifies only if its use type is 13 and equipment is chosen; usetype[1]
			// is the attribute and usetype[2] the amount it adds.
			if(updateEquip!=null && usetype[0]==13){//使用类型：13--镶嵌材料
				byte equipPos = updateEquip.getEqPos();//得到装备位置
				//材料的属性类型须与装备位置相符
				if(equipPos==1){
					if(usetype[1]==2){
						isAdd = true;
					}
				}else if(equipPos==2){
					if(usetype[1]==0){
						isAdd = true;
					}
				}else if(equipPos==3){
					if(usetype[1]==3){
						isAdd = true;
					}
				}else if(equipPos==4){
					if(usetype[1]==5){
						isAdd = true;
					}
				}else if(equipPos==5){
					if(usetype[1]==6){
						isAdd = true;
					}
				}
			}
			if(isAdd){
				stuffPansOfUp.addGoods(GameData.itemsInBag[i]);
			}
		}
		if(stuffPansOfUp.getSize()>0){
			stuffPansOfUp.selectedIndex = 0;
		}
	}
	/**
	 * Equipment being inlaid; while it is out here it has been removed from
	 * GameData.realEquipInBag.
	 */
	Equip updateEquip;
	/**
	 * 游戏绘制：装备镶嵌
	 */
	private void drawUpdateEquip(final Graphics g){
		final short space = 10;
		if(title==null){
			title = Pool.getImageFromPool("/sys/240menup09.png", 0);
		}
		if(title!=null){
			SystemPan.drawSysBgImg(g, title);//绘制背景
		}
		if(viewTag == 1){
			MyTools.drawOkReturn(g, (byte) 3, MyTools.off_side, SystemPan.height - MyTools.off_side, SystemPan.width - MyTools.off_side);
		}
		if(menuWords==null){
			menuWords = Pool.getImageFromPool("/sys/240menust30.png", 0);
		}
		final int selectW = 120;
		// Centers the label plus a gap plus the 120-pixel equipment box; for example, width 240
		// and a 60-pixel label give (240-120-60-10)/2 = 25.
		final int x_updateEquip = (SystemPan.width-selectW-menuWords.getWidth()-space)/2;
		final int y_updateEquip = 40;
		if(updateEquip!=null){
			SystemPan.drawEquipItem(g, updateEquip, x_updateEquip+menuWords.getWidth()+space, y_updateEquip, selectW, Tools.FONT_ROW_SPACE, isSelectedUpdateEquip);
			
			if(septa==null){
				septa = Pool.getImageFromPool("/sys/240menust03.png", 0);
			}
			g.drawImage(septa, x_updateEquip-space, 70, 0);
			// menuWords holds six label rows; the equipment's position, minus 1, picks which row
			// to clip.
			final int imgClip = Equip.eqPosArr[Equip.getEqNumberIndex(updateEquip.number)]-1;
			Tools.drawClipImg(g, menuWords, menuWords.getWidth(), menuWords.getHeight()/6, imgClip, 
					x_updateEquip, y_updateEquip, Graphics.LEFT | Graphics.TOP);
			
			if(SystemPan.equipHolePan!=null){
				final int x_pan = 30;
				// The hole list sits just under the divider image, which is drawn at y 70, and
				// runs to 50 pixels above the bottom.
				final int y_pan = septa.getHeight() + 70 + space;
				final int w_pan = SystemPan.width - x_pan*2;
				final int h_pan = SystemPan.height - 50 - y_pan;
				SystemPan.equipHolePan.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
				SystemPan.equipHolePan.setPanArea(x_pan, y_pan, w_pan, h_pan);
				SystemPan.equipHolePan.paint(g);
				
				// Up and down arrows are drawn just outside the hole list's edges and move outward
				// by waveLength_shock on pulse ticks.
				Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight()/2, 0, 
						x_pan+w_pan/2, y_pan+5-SystemPan.waveLength_shock, Graphics.HCENTER | Graphics.BOTTOM);
				Tools.drawClipImg(g, img_arrowUpDown, img_arrowUpDown.getWidth(), img_arrowUpDown.getHeight()/2, 1, 
						x_pan+w_pan/2, y_pan+h_pan-5+SystemPan.waveLength_shock, Graphics.HCENTER | Graphics.TOP);
				
			}
		}else{
			g.setColor(0xb5fffc);
			g.drawString("\u9009\u62e9\u88c5\u5907", SystemPan.width>>1, SystemPan.height>>1, Graphics.HCENTER | Graphics.BOTTOM);
		}
		
		ScrollPan drawPan = null;
		// Views 2 and 3 draw a picker on a framed panel over the main view; view 1 draws no panel.
		if(viewTag == 2){ // 绘制有孔装备选择菜单
			drawPan = equipPansOfUp;
		}else if(viewTag == 3){// 绘制镶嵌材料选择菜单
			drawPan = stuffPansOfUp;
		}
		if(drawPan!=null){
			final int x_panBg = 20;
			final int y_panBg = 35;
			final int w_panBg = SystemPan.width - x_panBg*2;
			final int h_panBg = SystemPan.height - y_panBg*2;
			SystemPan.drawSpecialBg(g, x_panBg, y_panBg, w_panBg, h_panBg, 2);
			
			if(septa2==null){
				septa2 = Pool.getImageFromPool("/sys/240menust14.png", 0);
			}
			
			final byte off1 = 15;
			final int y_pan = y_panBg + off1;
			final int x_pan = x_panBg + off1;
			final int w_pan = w_panBg - 37;
			// The list height leaves room for the divider, two text rows and a gap; the info text
			// goes below the divider.
			int h_pan = h_panBg - septa2.getHeight() - MyTools.FONT_ROW_SPACE*2 - space;
			final int septa2_y = y_panBg + h_panBg - space-MyTools.FONT_ROW_SPACE-off1;
			g.drawImage(septa2, SystemPan.width>>1, septa2_y, Graphics.HCENTER | Graphics.TOP);
			
			if(viewTag == 3){//选镶嵌材料
				// In the material view the list is made shorter again by the count row's height
				// plus 20, so the count and success-rate row fits.
				h_pan = h_panBg - septa2.getHeight() - MyTools.FONT_ROW_SPACE*2  - space - img_shuliang.getHeight()-20;
				
				final int x_shuliang = x_pan;
				final int y_shuliang = h_pan + 50 + space;
				g.drawImage(img_shuliang, x_shuliang, y_shuliang, Graphics.LEFT | Graphics.TOP);
				// The left arrow, the count digits and the right arrow are laid out in a row; the
				// right arrow's x depends on how many digits tradeCount has.
				int x_leftArrow = img_shuliang.getWidth()+35+space;
				int x_shu = x_leftArrow+img_leftRightArrow.getWidth()/2+space;
				Tools.drawNumberImage(g, tradeCount, x_shu
						, y_shuliang+(img_shuliang.getHeight()-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.LEFT | Graphics.TOP);
				int x_rightArrow = x_shu+Tools.getNumberLength(tradeCount)*MyTools.num9W+space;
				
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow.getWidth()/2, img_leftRightArrow.getHeight(), 0, x_leftArrow-SceneCanvas.self.shock
						, y_shuliang+(img_shuliang.getHeight()-img_leftRightArrow.getHeight())/2, Graphics.LEFT | Graphics.TOP);
				Tools.drawClipImg(g, img_leftRightArrow, img_leftRightArrow.getWidth()/2, img_leftRightArrow.getHeight(), 1, x_rightArrow+SceneCanvas.self.shock
						, y_shuliang+(img_shuliang.getHeight()-img_leftRightArrow.getHeight())/2, Graphics.LEFT | Graphics.TOP);
				int x = tradeCount;
				int y = updateEquip.getHoleCount();
				// Displayed success rate: for 0 filled holes and a count of 1 it is 9*10 + 54/10 =
				// 95; a count of 2 gives 90 + 108/10 = 100.
				int value_cgl = (10-(y+1))*10 + ((10-(y+1))*6*x)/10;
				// The displayed rate is capped at 100; for example, getHoleCount() 0 with a count
				// of 2 already reaches 100.
				if(value_cgl>100){
					value_cgl = 100;
				}
				// Right-aligns the rate label, its digits and one more digit width for the percent
				// sign against the list's right edge.
				int x_zongjia = w_pan + 35 - space -(img_cgl.getWidth()+(Tools.getNumberLength(value_cgl)+1)*MyTools.num9W + space);
				g.drawImage(img_cgl, x_zongjia, y_shuliang, Graphics.LEFT | Graphics.TOP);
				int x_value = x_zongjia+img_cgl.getWidth()+space;
				Tools.drawNumberImage(g, value_cgl, x_value
						, y_shuliang+(img_cgl.getHeight()-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.LEFT | Graphics.TOP);
				x_value += Tools.getNumberLength(value_cgl)*MyTools.num9W;
				Tools.drawClipImg(g, MyTools.num9, MyTools.num9W, MyTools.num9H, 
						12, x_value, y_shuliang+(img_cgl.getHeight()-MyTools.num9H)/2, Graphics.LEFT | Graphics.TOP);//百分号
			}
			
			
			drawPan.setRowH_ColumnW(w_pan, Tools.FONT_ROW_SPACE + 2);
			drawPan.setPanArea(x_pan, y_pan, w_pan, h_pan);
			drawPan.paint(g);
			MyTools.drawOkReturn(g, (byte) 3, 23, y_panBg + h_panBg - 3, x_panBg + w_panBg - 3);
			
			
			if(drawPan.getSize()>0){
				// Info text is built only when infoText is null; key handlers set it to null
				// whenever the selection or count changes, so it is rebuilt on the next paint.
				if(infoText == null){
					infoText = new ColorfulText();
					infoText.setPosotion((SystemPan.width-septa2.getWidth())>>1, (septa2.getHeight()+septa2_y));
					infoText.setSize(septa2.getWidth(), y_panBg+h_panBg-septa2_y-space);
					
					if(viewTag == 2){// 装备选择
						if(GameData.realEquipInBag!=null){
							final Equip curEquip = equipPansOfUp.getSelectedItemEquip();//得到选择的装备
							if(curEquip!=null){
								// In the equipment picker the text comes from the highlighted
								// equipment's own info.
								curEquip.getEqInfo(infoText, 0);
							}
						}
					}else if(viewTag == 3 ){// 镶嵌材料选择
						final short matIndex = Item.getItemNumberIndex(stuffPansOfUp.getSelectedGoods().number);
						if(matIndex>=0){
							//镶嵌材料属性增加提示
							int[] usetype = Item.getUseType(stuffPansOfUp.getSelectedGoods().number);
							if(usetype[0]==13){
								
								// For a material, the first line is the attribute name with the
								// bonus amount and the second line is the item's note.
								infoText.addText(MySprite.PR_NAME[usetype[1]] + "+" + usetype[2], null, 0xffffff);
								infoText.addText(Item.itemNote[matIndex], null, 0xffffff);
							}
						}
					}
					
					// Page count is computed once, after all text has been added.
					infoText.setTextPageCount();
				}
				infoText.drawScrollText(g, 0, 2);
			}
		}
		
		StringBuffer note = new StringBuffer();
		// The note text depends on the view, on whether updateEquip is set and on the input style:
		// touch screen, one of the listed soft-key models, or any other model.
		if(viewTag ==1 ){
			if(updateEquip!=null){
				note.append("\u4e0a\u4e0b\u65b9\u5411\u952e\u9009\u62e9\u8981\u9576\u5d4c\u7684\u5b54");
				if(Config.touchScreen){
					note.append("\uff0c\u89e6\u6478\u201cO\u952e\u201d\u8fdb\u5165\u6676\u77f3\u9009\u62e9\u754c\u9762");
				}else if(Config.model.equals("E2") || Config.model.equals("E398") || Config.model.equals("L7") || 
						Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){
					note.append("\uff0c\u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u6676\u77f3\u9009\u62e9\u754c\u9762\uff0c\u5de6\u8f6f\u952e\u8fd4\u56de");
				}else{
					note.append("\uff0c\u89e6\u6478O\u952e\u8fdb\u5165\u6676\u77f3\u9009\u62e9\u754c\u9762\uff0cX\u952e\u8fd4\u56de");
				}
			}else{
				note.append("\u8bf7\u89e6\u6478O\u952e\u9009\u4e00\u4ef6\u9576\u5d4c\u7684\u88c5\u5907");
			}
		}else if(viewTag ==2 || viewTag ==3 ){
			note.append("\u4e0a\u4e0b\u65b9\u5411\u952e\u9009\u62e9");
			if(Config.touchScreen){
				note.append("\uff0c\u89e6\u6478\u201cO\u952e\u201d\u786e\u8ba4");
			}else if(Config.model.equals("E2") || Config.model.equals("E398") || Config.model.equals("L7") || 
					Config.model.equals("L6") || Config.model.equals("K1") || Config.model.equals("V8") || Config.model.equals("V600")){
				note.append("\uff0c\u6309\u53f3\u8f6f\u952e\u786e\u8ba4\uff0c\u5de6\u8f6f\u952e\u8fd4\u56de");
			}else{
				note.append("\uff0c\u89e6\u6478O\u952e\u786e\u8ba4\uff0cX\u952e\u8fd4\u56de");
			}
		}
		String noteInfo = note.toString();
		if(av_noteBg!=null){
			// The 320x240 and 360x360 screens use a different note offset and text box than other
			// sizes.
			if((SystemPan.width==320&&SystemPan.height==240)||(SystemPan.width==360&&SystemPan.height==360)){
				av_noteBg.setPosition(0, -10);
			}else{
				av_noteBg.setPosition(0, 0);
			}
			av_noteBg.paint(g);
			// The animation advances on every second thread tick, so it plays at half the tick
			// rate.
			if(SceneCanvas.self.threadStep%2==0){
				av_noteBg.nextFrame(false);
			}
			//最后一帧显示提示信息
			if(av_noteBg.getFrame() == av_noteBg.getFrameLength()-1){
				if(isFirstEnter){
					if(startTime == 0){
						startTime = System.currentTimeMillis();
					}
					// After 1500 ms on the last frame the greeting stops and the animation
					// restarts from frame 0, so it plays in again without the greeting.
					if(System.currentTimeMillis() - startTime > 1500){
						isFirstEnter = false;
						startTime = 0;
						SystemPan.scrollNoteText = null;
						av_noteBg.setFrame(0);
					}else{
						note.append("\u6b22\u8fce\u5149\u4e34");
						noteInfo = note.toString();
					}
				}
				if((SystemPan.width==320&&SystemPan.height==240)||(SystemPan.width==360&&SystemPan.height==360)){
					SystemPan.drawScrollNote(g, noteInfo, 140, 10, 170, 62, true);
				}else{
					SystemPan.drawScrollNote(g, noteInfo, 110, 20, 110, 62, true);
				}
			}
		}else{
			// With no background animation, the note is drawn with zero-size bounds and the last
			// flag false.
			SystemPan.drawScrollNote(g, noteInfo, 0, 0, 0, 0, false);
		}
	}
	/**
	 * Current view, one of the three constants below: 1 is the main view, 2 the equipment picker,
	 * 3 the material picker.
	 */
	private byte viewTag;//控制显示图片
	private final byte view_chooseOFupequip = 1; // 选择要镶嵌的装备
	private final byte view_choose_upequip_replace = 2; // 选择要镶嵌的装备
	private final byte view_stuff_replace = 3; // 选择要镶嵌的材料
	/**
	 * 游戏逻辑：装备镶嵌
	 * @param gameAction
	 */
	private void logicOfUpEquip(final int gameAction){
		MyTools.updataOffSet();
		if( viewTag==view_chooseOFupequip ){
			// In the main view, confirm does one of two things: with focus on the equipment box it
			// opens the picker, and with focus on the hole list it opens the material picker.
			if( gameAction==Key.LEFT_SOFT || gameAction == Canvas.FIRE){
				if(isSelectedUpdateEquip){//选择装备
					// The alert is shown only when nothing is chosen and the bag has no equipment
					// array at all.
					if(updateEquip==null && GameData.realEquipInBag==null){//包中无装备
						SceneCanvas.self.showAlert("\u5305\u4e2d\u65e0\u88c5\u5907", true);
					}else{
						initUpEquips();//初始化可使用镶嵌的装备
						viewTag = view_choose_upequip_replace;
						// Clearing infoText and the scroll note, and rewinding the animation,
						// makes the new view rebuild its text and replay its note.
						infoText = null;
						SystemPan.scrollNoteText = null;
						if(av_noteBg!=null){
							av_noteBg.setFrame(0);
						}
					}
				}else{//选完装备之后选择孔：未镶嵌则进入镶嵌材料选择
					if(SystemPan.equipHolePan!=null){
						// A hole whose row id is 1 counts as occupied, so the material list is not
						// opened for it.
						if(SystemPan.equipHolePan.getSelectedItemId()==1){//判断选的孔有没有镶嵌过
							SceneCanvas.self.showAlert("\u6b64\u5b54\u5df2\u9576\u5d4c", true);
						}else{
							initStuffPan();
							// The material view opens only if some bag material matches this
							// equipment's position.
							if(stuffPansOfUp.getSize()>0){
								viewTag = view_stuff_replace;//显示镶嵌材料
								infoText = null;
								SystemPan.scrollNoteText = null;
								if(av_noteBg!=null){
									av_noteBg.setFrame(0);
								}
							}else{
								SceneCanvas.self.showAlert("\u65e0\u5408\u9002\u7684\u9576\u5d4c\u6676\u77f3", true);
							}
						}
					}
				}
			}else if(gameAction==Key.RIGHT_SOFT){
				if(updateEquip!=null){//取消装备
					// Puts the chosen equipment back into the bag row for its position; a position
					// of 0 or less skips the return.
					final byte equipPosIndex = (byte)(updateEquip.getEqPos()-1);
					if(equipPosIndex>=0){//取消选装备将装备存入包中
						GameData.realEquipInBag[equipPosIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipPosIndex], updateEquip);
					}
					updateEquip = null;
					SystemPan.equipHolePan = null;
					SystemPan.scrollNoteText = null;
					isSelectedUpdateEquip = true;
				}else{
					// With no equipment chosen, cancel leaves the screen and resumes the event
					// script.
					if(close()){//镶嵌界面结束
						SceneCanvas.self.game.eventManager.isEventEnterSystemPan = false;
						SceneCanvas.self.game.eventManager.nextScript(0, 15);
					}
				}
			}else if(gameAction==Canvas.UP){
				if(isSelectedUpdateEquip){
					//从装备移到孔列表
					if(SystemPan.equipHolePan!=null){
						// Entering the hole list from the equipment box by pressing up selects the
						// last hole, while pressing down selects the first.
						SystemPan.equipHolePan.selectedIndex = (byte)(SystemPan.equipHolePan.getSize()-1);//选中最后一个孔
						isSelectedUpdateEquip = false;
						SystemPan.equipHolePan.showSelect = true;
					}
				}else{
					// itemAction returns true when the move runs past the list's end; focus then
					// goes back to the equipment box.
					if(SystemPan.equipHolePan!=null && SystemPan.equipHolePan.itemAction(gameAction, false)){
						isSelectedUpdateEquip = true;//移出孔列表，回到装备
						SystemPan.equipHolePan.showSelect = false;
					}
				}
			}else if(gameAction==Canvas.DOWN){
				if(isSelectedUpdateEquip){
					//从装备移到孔列表
					if(SystemPan.equipHolePan!=null){
						SystemPan.equipHolePan.selectedIndex = 0;//选中第一个孔
						isSelectedUpdateEquip = false;
						SystemPan.equipHolePan.showSelect = true;
					}
				}else{
					if(SystemPan.equipHolePan!=null && SystemPan.equipHolePan.itemAction(gameAction, false)){
						isSelectedUpdateEquip = true;//移出孔列表，回到装备
						SystemPan.equipHolePan.showSelect = false;
					}
				}
			}
		}else if(viewTag==view_choose_upequip_replace){//二级界面：选择要镶嵌的装备
			if(gameAction==Key.LEFT_SOFT || gameAction == Canvas.FIRE){//确认选择装备
				// Confirm swaps the highlighted equipment in and goes back to the main view, even
				// if nothing was swapped.
				upEquipChoose();
				viewTag = view_chooseOFupequip;
				SystemPan.scrollNoteText = null;
				if(av_noteBg!=null){
					av_noteBg.setFrame(0);
				}
			}else if(gameAction==Key.RIGHT_SOFT){
				viewTag = view_chooseOFupequip;
				SystemPan.scrollNoteText = null;
				if(av_noteBg!=null){
					av_noteBg.setFrame(0);
				}
			}else{
				// Any other key moves the selection, and the info text is rebuilt for the new row.
				equipPansOfUp.itemAction(gameAction, true);//移动选择
				infoText = null;
			}
		}else if(viewTag==view_stuff_replace){//三级界面：选择镶嵌材料
			if(gameAction==Key.LEFT_SOFT || gameAction == Canvas.FIRE){//镶嵌材料
				//确认后执行镶嵌算法
				final int[] usetype = Item.getUseType(stuffPansOfUp.getSelectedGoods().number);
				if(usetype[0]==13){//可以镶嵌的材料(虽然有显示的都是可镶嵌的材料，所以此处都会满足)
					if(updateEquip!=null && updateEquip.addData!=null){
						int x = tradeCount;//投入的材料数量
						// Roll: success when (count + z) / 3 is at least getHoleCount()+1; for
						// example, getHoleCount() 0 needs count + z of at least 3, and
						// getHoleCount() 2 needs at least 9.
						int z = MyTools.getRandInt(1, 17);
						if((x+z)/3 >=updateEquip.getHoleCount()+1){//成功
							int addValue = usetype[2];//镶嵌属性值
							if(addValue>0){
								// The material's attribute and amount are added into the addData
								// row at the selected hole's index, and the hole list is then
								// rebuilt from the equipment.
								updateEquip.addData[SystemPan.equipHolePan.selectedIndex][0] += usetype[1];
								updateEquip.addData[SystemPan.equipHolePan.selectedIndex][1] += addValue;
								SystemPan.initEquipHolePan(updateEquip);
								isSelectedUpdateEquip = true;
								// Materials are spent on success and on a failed roll; a material
								// with a bonus of 0 or less shows the failure alert and is not
								// spent.
								Item.removeItem(stuffPansOfUp.getSelectedGoods(), tradeCount);
								SceneCanvas.self.showMeg("\u9576\u5d4c\u6210\u529f\uff0c" + MySprite.PR_NAME[usetype[1]] + "+" + addValue, (byte) 0, 0);
							}else{
								SceneCanvas.self.showAlert("\u9576\u5d4c\u5931\u8d25", true);
							}
						}else{//失败
							Item.removeItem(stuffPansOfUp.getSelectedGoods(), tradeCount);
							SceneCanvas.self.showAlert("\u9576\u5d4c\u5931\u8d25", true);
						}
					}
				}
				// Every confirm, whatever the outcome, returns to the main view with the count
				// reset to 1.
				viewTag = view_chooseOFupequip;
				tradeCount = 1; //回到要镶嵌的装备选择菜单
				SystemPan.scrollNoteText = null;
				if(av_noteBg!=null){
					av_noteBg.setFrame(0);
				}
			}else if(gameAction==Key.RIGHT_SOFT){
				viewTag = view_chooseOFupequip;
				tradeCount = 1;
				SystemPan.scrollNoteText = null;
				if(av_noteBg!=null){
					av_noteBg.setFrame(0);
				}
			}else if(gameAction==Canvas.UP){
				//可镶嵌材料选择
				stuffPansOfUp.itemAction(gameAction, true);
				infoText = null;
				// Changing the selected material resets the count, because the new stack may be
				// smaller.
				tradeCount = 1;
			}else if(gameAction==Canvas.DOWN){
				//可镶嵌材料选择
				stuffPansOfUp.itemAction(gameAction, true);
				infoText = null;
				tradeCount = 1;
			}else if(gameAction==Canvas.RIGHT){
				// The count stays within 1 up to the smaller of the stack amount and 10.
				if(tradeCount < stuffPansOfUp.getSelectedGoods().amount && tradeCount<10){//计数值加1
					tradeCount++;
					infoText = null;
				}
			}else if(gameAction==Canvas.LEFT){
				if(tradeCount > 1){//减1
					tradeCount--;
					infoText = null;
				}
			}
		}
	}
	/**
	 * 选择或取消装备镶嵌
	 */
	private void upEquipChoose(){
		if(equipPansOfUp!=null){
			final Equip curEquip = equipPansOfUp.getSelectedItemEquip();//得到选择的装备
			// Stays at -1 when no equipment is highlighted, so the early return below fires.
			byte equipPosIndex = -1;
			if(curEquip!=null){
				equipPosIndex = (byte) (curEquip.getEqPos()-1);
			}
			if(equipPosIndex<0){//装备位置小于0则没有选中装备
				return;
			}
			Equip tempEquip = null;
			if(updateEquip!=null){
				// Any equipment already chosen is kept here so it can be returned to the bag after
				// the swap.
				tempEquip = updateEquip;//临时保存已选中的更新或替换的装备
			}
			updateEquip = curEquip;//当前选中的装备保存更新
			// The new choice is taken out of its bag row; it must leave the bag before the old
			// choice goes back in.
			GameData.realEquipInBag[equipPosIndex] = GameData.removeOneFromEquipArr(GameData.realEquipInBag[equipPosIndex], curEquip);//从包中移除
			if(tempEquip!=null){//保存临时替换的装备
				if(tempEquip!=null){
					equipPosIndex = (byte)(tempEquip.getEqPos()-1);
				}
				// The old choice goes back into the bag row for its own position, which may differ
				// from the new one's.
				GameData.realEquipInBag[equipPosIndex] = GameData.addToEquipArr(GameData.realEquipInBag[equipPosIndex], tempEquip);
			}
			// The hole list is rebuilt for the new equipment; the main view shows it.
			SystemPan.initEquipHolePan(updateEquip);
		}
	}
	/**
	 * 退出事件处理
	 * @return
	 */
	private boolean close(){
		// Clears the game's reference to this screen, restarts NPC walking and returns to the
		// scene before the pool is optionally cleared; it returns true every time.
		SceneCanvas.self.game.upequip = null;
		SceneCanvas.self.game.startAllNpcAutoWalk();
		SceneCanvas.self.game.returnScene();
		if(Config.isClearPool){//检查是否清除资源池
			Pool.clearAll();
		}
		return true;
	}
	
	Image title;
	Image menuWords;
	Image septa;
	private Image img_arrowUpDown;
	Image septa2;
	private ScrollPan equipPansOfUp;//能镶嵌的装备
	private ScrollPan stuffPansOfUp;//可镶嵌的材料
	
	private ColorfulText infoText;
	
	/**
	 * When false, focus is on SystemPan.equipHolePan, and up or down keys move within the holes.
	 */
	boolean isSelectedUpdateEquip ;// true为选择要替换的装备
	private Image img_shuliang;
	/**
	 * Number of materials used in one inlay attempt; it also feeds the displayed success rate.
	 */
	short tradeCount ; //交易数量
	private Image img_leftRightArrow;
	private Image img_cgl;
}
