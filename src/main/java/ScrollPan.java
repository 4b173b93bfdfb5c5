/*
 * Provides a scrolling grid list for a MIDP Canvas screen: it holds ScrollPanItem entries, lays
 * them out in columns and rows inside a rectangle, moves a selection index on game actions and
 * paints the visible rows with a scroll bar. Items are appended one at a time by the add methods,
 * and several of these set a per-instance flag; drawItem uses those flags to pick one renderer for
 * every row. setRowH_ColumnW should run before setPanArea, because setPanArea derives the column
 * and row counts from rowH and columnW. paint moves firstRow so the selected row stays in view. A
 * selected label wider than its cell scrolls sideways through scrollXOffset and scrollDelay, which
 * itemAction resets on every key.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPan {
	/**
	 * Null when the list is empty; every add or delete copies into a new array, so the length
	 * always equals the item count.
	 */
	ScrollPanItem[] panItems;
	/**
	 * -1 means nothing selected; the getters range-check it, so an index left past the end after a
	 * delete reads as no selection.
	 */
	short selectedIndex=-1;
	/**
	 * Kept at 1 or more by setColumns and setRows; stored as bytes, so counts above 127 would wrap
	 * on the cast.
	 */
	private byte columns = 1;
	private byte rows = 1; 
	/**
	 * A starting value only: setColumns replaces columnW so the columns fill the pan width.
	 */
	private short columnW;
	private short rowH;
	static int scrollBarBackColor=0x360e0e;
	static int scrollBarFaceColor=0xffeb6c;
	boolean showSelect=true;
	/**
	 * Replaced by setRows with the leftover height split evenly between rows.
	 */
	private short row_Space=2;
	private short column_Space=8;
	short distanceToLeftFrame=6;
	private short distanceToTopFrame=6;
	/**
	 * With no item-type draw flag set, isHCENTER makes drawItem center icon and text in the cell;
	 * isVCENTER makes paint push a short list down to the middle.
	 */
	boolean isHCENTER;
	boolean isVCENTER;
	
	/**
	 * Call before setPanArea, since that method divides the free space by these sizes plus the
	 * gaps.
	 */
	public void setRowH_ColumnW(int columnw,int rowh){
		columnW=(short)columnw;
		rowH=(short)rowh;
	}
	
	static final byte TYPE_SINGLE=0;
	static final byte TYPE_MULTIE=1;
	/**
	 * TYPE_MULTIE makes the string and goods renderers append " x " and the amount to the label.
	 */
	byte type=TYPE_SINGLE;
	
	private short x;
	private short y;
	private short width;
	private short height;
	
	/**
	 * Index of the top visible row; paint adjusts it to follow the selection and clearItem resets
	 * it.
	 */
	private short firstRow;
	/**
	 * Example with a scroll bar width of 4, columnW 40 and width 200: (200-6-4)/(40+8)=3 columns,
	 * then setColumns makes columnW (190-24)/3=55. With height 100 and rowH 20: 94/22=4 rows, then
	 * row_Space becomes (94-80)/4=3. A second call counts rows with that new spacing.
	 */
	public void setPanArea(int x,int y,int w,int h){
		this.x=(short)x;
		this.y=(short)y;
		this.width=(short)w;
		this.height=(short)h;
		setColumns((width-distanceToLeftFrame-MyTools.scrollBarW)/(columnW+column_Space));
		setRows((this.height-distanceToTopFrame)/(rowH+row_Space));
	}
	
	/**
	 * Both setters write static fields, so the colors change for every ScrollPan.
	 */
	public void setScrollBarFaceColor(int cor){
		scrollBarFaceColor=cor;
	}
	public void setScrollBarBackColor(int cor){
		scrollBarBackColor=cor;
	}
	
	/**
	 * Zero or negative counts fall back to 1; each column is given one trailing gap of
	 * column_Space.
	 */
	private void setColumns(int col){
		if(col>=1)columns=(byte)col;
		else columns=1;
		columnW=(short)((width-distanceToLeftFrame-MyTools.scrollBarW-columns*column_Space)/columns);
	}
	/**
	 * With 1 row forced and rowH taller than the free height, row_Space comes out negative.
	 */
	private void setRows(int row){
		if(row>=1)rows=(byte)row;
		else rows=1;
		row_Space=(short)((height-distanceToTopFrame-(rows*rowH))/rows);
	}
	
	/**
	 * Shared by all instances; img_hole2 is loaded from the pool on first use by the equip and
	 * battle-box renderers.
	 */
	public static Image img_hole1;
	public static Image img_hole2;
	
	
	/**
	 * This getter and the ones below return null, or 0 for the id, when the selection is -1, out
	 * of range or the list is empty; an id of 0 therefore cannot be told apart from no selection.
	 */
	public String getSelectedItemName(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex].name;
		return null;
	}
	public short getSelectedItemId(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex].id;
		return 0;
	}
	public ScrollPanItem getSelected(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex];
		return null;
	}
	public Equip getSelectedItemEquip(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex].eq;
		return null;
	}
	public Item getSelectedGoods(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex].goods;
		return null;
	}
	public Skill getSelectedSkill(){
		if(selectedIndex>=0 && panItems!=null && selectedIndex<panItems.length)
			return panItems[selectedIndex].skill;
		return null;
	}
	public int getSize(){
		return panItems!=null ? panItems.length:0;
	}
	
	/**
	 * Each add makes an array one longer and copies the old entries, so building n items costs
	 * O(n²) copying. This method sets no draw flag, so these rows fall through to the centered or
	 * plain string renderer unless another flag is already set.
	 */
	public void addItem(String name,Image img,int cW,int cH,int index,int num,int amout,int color){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(name,img,cW,cH,index,num,amout,color);
	}

	/**
	 * The isDraw* flags are set by the add methods but never cleared, not even by clearItem, so
	 * one pan keeps its renderer for its whole lifetime.
	 */
	private boolean isDrawEquip;
	public void addEquip(Equip eq){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(eq);
		isDrawEquip=true;
	}
	private boolean isDrawArtifacts;
	public void addArtifacts(Artifacts art){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(art);
		isDrawArtifacts=true;
	}
	/**
	 * Marks the entry as a box equip with its box frame type; drawBattleBox is used only when a
	 * caller has set isDrawBattleBox.
	 */
	public void addBattleBoxEquip(Equip eq,byte type_box){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(eq);
		panItems[panItems.length-1].type_battleBox=type_box;
		panItems[panItems.length-1].isEquip=true;
	}
	
	private boolean isDrawGoods;
	public void addGoods(Item it){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(it);
		isDrawGoods=true;
	}
	/**
	 * Same as addBattleBoxEquip but marks the entry as goods.
	 */
	public void addBattleBoxGoods(Item it,byte type_box){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(it);
		panItems[panItems.length-1].type_battleBox=type_box;
		panItems[panItems.length-1].isGoods=true;
	}
	
	private boolean isDrawSkill;
	public void addSkill(Skill skill){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem(skill);
		isDrawSkill=true;
	}
	
	/**
	 * The money value is cut to a short, so amounts above 32767 wrap.
	 */
	public void addBattleBoxMoney(int money,byte type_box){
		if(panItems==null){
			panItems=new ScrollPanItem[1];
		}else{
			ScrollPanItem[] tmp=new ScrollPanItem[panItems.length+1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems=tmp;
		}
		panItems[panItems.length-1]=new ScrollPanItem();
		panItems[panItems.length-1].amount=(short)money;
		panItems[panItems.length-1].type_battleBox=type_box;
		panItems[panItems.length-1].isMoney=true;
	}
	/**
	 * Later entries shift left by one, then the array is copied one shorter; removing the only
	 * entry sets panItems to null. An index at or past the end skips the shift, so the last entry
	 * is dropped. selectedIndex is not changed here.
	 */
	public void delItem(int index){
		if(panItems!=null){
			for(int i=index;i<panItems.length-1;i++)
				panItems[i]=panItems[i+1];
			if(panItems.length>1){
				ScrollPanItem[] tmp=new ScrollPanItem[panItems.length-1];
				System.arraycopy(panItems, 0, tmp, 0, tmp.length);
				panItems=tmp;
			}else{
				panItems=null;
			}
		}
	}
	/**
	 * Also resets the grid to 1×1, so setPanArea has to run again before a multi-column layout;
	 * selectedIndex and the draw flags are kept.
	 */
	public void clearItem(){
		panItems=null;
		columns=1;
		rows = 1;
		firstRow=0;
	}
	
	/**
	 * Frames to wait before and after a label scroll; maxScrollDelay is set to 8 on every
	 * updataScroll call.
	 */
	private short scrollDelay;
	private short maxScrollDelay;
	/**
	 * Returns true only when the last item is selected and loop is false; an empty list returns
	 * false and changes nothing.
	 */
	private boolean nextItem(boolean loop){
		boolean canScrollFlag = false;
		if(panItems!=null){
			if(selectedIndex<panItems.length-1){
				selectedIndex++;
			}else if(loop){
				selectedIndex = 0;
			}else{
				canScrollFlag = true;
			}
		}
		return canScrollFlag;
	}
	/**
	 * From index -1 with loop set, this jumps to the last item, just as it does from 0.
	 */
	private boolean prevItem(boolean loop){
		if(panItems!=null){
			if(selectedIndex>0){
				selectedIndex--;
			}else if(loop){
				selectedIndex=(short)(panItems.length-1);
			}else{
				return true;
			}
		}
		return false;
	}
	/**
	 * Left and right step through the flat list, so in a grid, left from the first column lands on
	 * the last cell of the row above.
	 */
	private boolean leftItem(boolean loop) {
		return prevItem(loop);
	}
	private boolean rightItem(boolean loop) {
		return nextItem(loop);
	}
	/**
	 * Steps back one full row. In the first row it moves one cell left, and only index 0 wraps or
	 * reports the end. With 3 columns: 4→1→0→last when looping.
	 */
	private boolean upItem(boolean loop){
		if(panItems!=null){
			if(selectedIndex>=columns){
				selectedIndex-=columns;
			}else{
				if(selectedIndex>0){
					selectedIndex--;
				}else if(loop){
					selectedIndex = (short)(panItems.length-1);
				}else{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * With 7 items in 3 columns: 3 (below 7-3=4) jumps to 6; 4 and 5 fail that test and step one
	 * right; 6 is last, so it wraps to 0 or returns true.
	 */
	private boolean downItem(boolean loop){
		boolean canScrollFlag = false;
		if(panItems!=null){
			if(selectedIndex<panItems.length-columns){
				selectedIndex+=columns;
			}else{
				if(selectedIndex+1<=panItems.length-1){
					selectedIndex++;
				}else{
					if(loop){
						selectedIndex=0;
					}else{
						canScrollFlag = true;
					}
				}
			}
		}
		return canScrollFlag;
	}
	
	/**
	 * @param loop wrap around at the ends of the list
	 * @return true when an end is reached without wrapping
	 */
	public boolean itemAction(int gameAction,boolean loop){
		// Every call, even for actions not handled below, restarts the label scroll so the new
		// selection shows its start and waits again.
		boolean canScrollFlag = false;
		scrollDelay=0;
		scrollXOffset=0;
		if(gameAction==Canvas.LEFT){
			canScrollFlag = leftItem(loop);
		}else if(gameAction==Canvas.RIGHT){
			canScrollFlag = rightItem(loop);
		}else if(gameAction==Canvas.UP){
			canScrollFlag = upItem(loop);
		}else if(gameAction==Canvas.DOWN){
			canScrollFlag = downItem(loop);
		}
		return canScrollFlag;
	}
	/**
	 * Layout per visible cell: column i%columns and screen row (i-firstRow*columns)/columns, each
	 * scaled by cell size plus gap.
	 */
	public void paint(Graphics g){
		if(Config.debug){
			g.setColor(0x0);
			g.drawRect(x, y, width, height);
		}
		short offY=0;
		// The test compares the item count with rows, not the row count. Example: height 100, 2
		// items, rowH 20, row_Space 2 gives offY (100-6-44)/2=25.
		if(isVCENTER) {
			if(getSize()<rows){
				offY=(short)((height-distanceToTopFrame-(getSize()*(rowH+row_Space)))/2);
			}
		}
		// Scrolls just far enough to keep the selected row visible. Example with 2 columns and 4
		// rows: index 9 is row 4, beyond row 3, so firstRow becomes 4-4+1=1. An index of -1
		// divides to row 0.
		if(selectedIndex/columns<firstRow){firstRow=(short)(selectedIndex/columns);}
		if(selectedIndex/columns>firstRow+rows-1){firstRow=(short)(selectedIndex/columns-rows+1);}
		// Draws at most rows*columns items starting at the first cell of firstRow, and stops at
		// the end of the list.
		for(int i=firstRow*columns;
		panItems!=null && i<panItems.length && i<firstRow*columns+rows*columns;i++){
			int startX=x+distanceToLeftFrame;
			int startY=y+distanceToTopFrame+offY;
			if(selectedIndex==i){
				// With showSelect off the selected cell is drawn as unselected, so it gets no
				// frame and no label scroll.
				if(showSelect){
					drawItem(g,panItems[i],startX+(columnW+column_Space)*(i%columns),startY+(i-firstRow*columns)/columns*(rowH+row_Space),true);
				}else{
					drawItem(g,panItems[i],startX+(columnW+column_Space)*(i%columns),startY+(i-firstRow*columns)/columns*(rowH+row_Space),false);
				}
			}else if(selectedIndex!=i){drawItem(g,panItems[i],startX+(columnW+column_Space)*(i%columns),startY+(i-firstRow*columns)/columns*(rowH+row_Space),false);}
		}
		if(this.panItems!=null){
			// Rounds up to whole rows, so 7 items in 3 columns gives 3 rows.
			int totalRow=panItems.length/columns;
			if(panItems.length%columns!=0){
				totalRow+=1;
			}
			// A bar is drawn only when rows are hidden; totalRow is then at least 2, so totalRow-1
			// is never zero. Example: 10 items, 2 columns, 3 rows gives totalRow 5, a bar size of
			// 60 and, for index 7 (row 3), position 75.
			if(totalRow>rows){
				MyTools.drawScrollBar(g, x+width, y, height, scrollBarBackColor, scrollBarFaceColor, rows*100/totalRow, selectedIndex/columns*100/(totalRow-1), 3);
			}
		}
	}
	
	/**
	 * The flags are checked in a fixed order: battle box, skill, equip, goods, artifacts,
	 * centered, then plain string.
	 */
	private void drawItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		if(Config.debug){
			g.setColor(0xff0000);
			g.drawRect(x, y, columnW, rowH);
		}
		if(isDrawBattleBox){
			drawBattleBox(g, item, x, y, isSelected);
		}else if(isDrawSkill){
			drawBattleSkillItem(g,item,x,y,isSelected);
		}else if(isDrawEquip){
			drawEquipItem(g,item,x,y,isSelected);
		}else if(isDrawGoods){
			drawGoodsItem(g,item,x,y,isSelected);
		}else if(isDrawArtifacts){
			drawArtifactsItem(g,item,x,y,isSelected);
		}else if(isHCENTER){
			if(isSelected)SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			byte space=2;
			String str=item.name;
			if(type==TYPE_MULTIE){
				str=item.name+" x "+item.amount;
			}
			// Centers icon width, gap and text width in the cell; clipW counts even when img is
			// null.
			int offX=(columnW-(item.clipW+space+Tools.myFont.stringWidth(str)))/2;
			if(item.img!=null){
				Tools.drawClipImg(g,item.img,item.clipW,item.clipH,item.clipIndex,x+offX,y+(rowH-item.clipH)/2,Graphics.TOP|Graphics.LEFT);
			}
			
			x=x+offX+item.clipW+space;
			g.setColor(item.color);
			// These five fixed labels get a shadowed red-on-white style; all other names use
			// item.color.
			if(item.name.equals("购买银两") || item.name.equals("超值服务") || item.name.equals("随身商店") || item.name.equals("礼包奖励") || item.name.equals("藏经阁")){
				Tools.drawFontWithShadow(g, str, x, y+(rowH-Tools.FONT_ROW_SPACE)/2, 0xff0000, 0xffffff, Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawString(str, x, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
			}
		}else{
			drawStringItem(g,item,x,y,isSelected);
		}
	}
	
	/**
	 * Only the selected cell is shifted by scrollXOffset. If the content fits, the shift is
	 * dropped, and if not the cell is clipped to its width.
	 */
	private void drawStringItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		int x_curItem=x;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		byte space=2;
		int wMax_curItem=space;
		// Content width is the leading gap, the icon with a gap on each side, and the text.
		if(item.img!=null)wMax_curItem=item.clipW+space+2;
		String str=item.name;
		if(type==TYPE_MULTIE){
			str=item.name+" x "+item.amount;
		}
		wMax_curItem+=Tools.myFont.stringWidth(str);
		int wShow_curItem=columnW;

		if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
		else x_curItem=x;
		int x_name=x_curItem;
		if(item.img!=null){
			int x_clipImg=x_curItem+space;
			Tools.drawClipImg(g,item.img,item.clipW,item.clipH,item.clipIndex,x_clipImg,y+(rowH-item.clipH)/2,Graphics.TOP|Graphics.LEFT);
			x_name=x_clipImg+item.clipW+space;
		}
		g.setColor(item.color);
		g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);

		// The clip goes back to the full canvas size, not to whatever clip was set before paint.
		if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if(Config.debug){
			g.setColor(0xff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}
		// Only the selected cell feeds the scroller, which keeps the single shared offset tied to
		// the selection.
		if(isSelected)updataScroll(wMax_curItem, wShow_curItem);
	}
	/**
	 * A null skill draws a fixed label at the unshifted x with no cost. Otherwise the name sits on
	 * the left, and the cost icon and digits fill space kept free on the right, with five more
	 * digit widths reserved while a trade pan exists.
	 */
	private void drawBattleSkillItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		int x_curItem=x;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		int color=0xffffff;
		if(item.skill!=null){
			String name=Skill.getName(item.skill.number);
			int wMax_curItem=Tools.myFont.stringWidth(name)+3;
			int wShow_curItem=columnW-(MyTools.num8W*3+10)-(MyTools.num7W*3+10);
			if(Shop.tradePans!=null){
				wShow_curItem-=MyTools.num9W*5;
			}
			// The cost is computed for the battle's current role and is both drawn and checked
			// against that role's stats.
			int totalLostMP=Skill.getMpOfUse(SceneCanvas.self.game.battle.curRole, item.skill.number, item.skill.level, (byte)1);
			// Outside event battles, the name is greyed when the role's stat (index 5 when skill
			// type byte 2 is 1, index 34 otherwise) is below the cost, or when its
			// cannot-use-skill counter is positive.
			if(!SceneCanvas.self.game.eventManager.eventBattle){
				if(Skill.getSkillType(item.skill.number)[2]==1){
					if(SceneCanvas.self.game.battle.curRole.statusData[5]<totalLostMP) color=0x888888;
				}
				else{
					if(SceneCanvas.self.game.battle.curRole.statusData[34]<totalLostMP) color=0x888888;
				}
				if(SceneCanvas.self.game.battle.curRole.round_addAbilitysOfBattleTemp_bad!=null && SceneCanvas.self.game.battle.curRole.round_addAbilitysOfBattleTemp_bad[MySprite.tempType_cannotUseSkill]>0)color=0x888888;
			}
			if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
			else x_curItem=x;
			g.setColor(color);
			g.drawString(name, x_curItem, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);

			if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if(Config.debug){
				g.setColor(0xff);
				g.drawRect(x, y, wShow_curItem, rowH);
			}
			if(isSelected)updataScroll(wMax_curItem, wShow_curItem);
			
			// Digit images are loaded on first use and kept in MyTools.
			if(MyTools.num7==null)MyTools.loadNumberImg(7);
			if(MyTools.num8==null)MyTools.loadNumberImg(8);
			if(MyTools.num9==null)MyTools.loadNumberImg(9);
			byte[] skillType=Skill.getSkillType(item.skill.number);
			// Type byte 2 chooses the icon and digit set; values other than 1 and 2 draw no cost.
			// The cost is right-aligned to the cell edge.
			if(skillType[2]==1){
				if(SystemPan.zhenqi==null)SystemPan.zhenqi=Pool.getImageFromPool("/sys/240menust28.png", 0);
				g.drawImage(SystemPan.zhenqi, x+wShow_curItem+2, y+(rowH-SystemPan.zhenqi.getHeight())/2, Graphics.TOP|Graphics.LEFT);
				Tools.drawNumberImage(g, totalLostMP, x+columnW, y+(rowH-MyTools.num7H)/2, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.TOP|Graphics.RIGHT);				
			}
			else if(skillType[2]==2){
				if(SystemPan.fpImg==null)SystemPan.fpImg=Pool.getImageFromPool("/sys/240menust29.png", 0);
				g.drawImage(SystemPan.fpImg, x+wShow_curItem+2, y+(rowH-SystemPan.fpImg.getHeight())/2, Graphics.TOP|Graphics.LEFT);
				Tools.drawNumberImage(g, totalLostMP, x+columnW, y+(rowH-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.TOP|Graphics.RIGHT);				
			}
		}else{
			g.setColor(color);
			g.drawString("攻击", x, (y+(rowH-Tools.FONT_ROW_SPACE)/2), Graphics.TOP|Graphics.LEFT);
		}
	}
	private void drawEquipItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		int x_curItem=x;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		byte space=2;
		int wMax_curItem=space;
		
		// In trade, five digit widths are kept free on the right for the price.
		int wShow_curItem=columnW;
		if(Shop.tradePans!=null){
			wShow_curItem=columnW-MyTools.num9W*5;
		}
		if(item.eq!=null){
			short numberIndex=Equip.getEqNumberIndex(item.eq.number);
			// An unknown equip number draws nothing for the row; wMax_curItem stays at the gap
			// width, so no clip is set.
			if(numberIndex>=0){
				boolean isCurE=false;
				Image tempImg = null;
				
				wMax_curItem=Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+space+2;

				// The hole icon counts toward the width only outside equip buying and when addData
				// exists, the same condition used for drawing it below, so img_hole2 is loaded
				// before that draw.
				if((SceneCanvas.self.game==null || SceneCanvas.self.game.shop==null || SceneCanvas.self.game.shop.tradeType!=Shop.TRADE_BUYEQUIP)
				&& item.eq.addData!=null){
					if(img_hole2==null)img_hole2=Pool.getImageFromPool("/sys/240menust44.png", 0);
					wMax_curItem+=img_hole2.getWidth()+space;
				}
				if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
				else x_curItem=x;
				int x_name=x_curItem+space;
				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.shop!=null && SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP){
					g.setColor(0x0);
				}else{
					if(item.eq.eqRank>1 && isCurE){
						int x_rankImg=x_curItem+space;
						g.drawImage(tempImg, x_rankImg,
								y+(rowH-tempImg.getHeight())/2, Graphics.TOP|Graphics.LEFT);
						x_name=x_rankImg+tempImg.getWidth()+space;
					}
					// The color table is indexed by eqRank-1, so eqRank must be at least 1 and
					// within the table.
					g.setColor(Equip.wordsColor[item.eq.eqRank-1]);
				}
				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.shop!=null && SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP){
					g.setColor(0x0);
					g.drawString(Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
				}else{
					boolean isCanUse=true;
					// For viewTag 4 the name is checked against the role at roleIndex, for viewTag
					// 10 against the first target role; an equip that role cannot use is drawn in
					// grey instead of the shadowed rank color.
					if(SystemPan.viewTag==4){
						if(SystemPan.roles!=null && SystemPan.roles[SystemPan.roleIndex]!=null
							&& !item.eq.isCanUse(SystemPan.roles[SystemPan.roleIndex])
						){
							isCanUse=false;
						}
					}else if(SystemPan.viewTag==10){
						if(SystemPan.roles!=null && SceneCanvas.self.game.systemPan.targetRoleIndex!=null 
								&& SystemPan.roles[SceneCanvas.self.game.systemPan.targetRoleIndex[0]]!=null
							&& !item.eq.isCanUse(SystemPan.roles[SceneCanvas.self.game.systemPan.targetRoleIndex[0]])
							){
							isCanUse=false;
						}
					}
					if(!isCanUse){
						g.setColor(0x888888);
						g.drawString(Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
					}else{
						Tools.drawFontWithShadow(g, Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Equip.wordsColor[item.eq.eqRank-1], 0x0, Graphics.TOP|Graphics.LEFT);
					}
				}
				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.shop!=null && SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP){
				}else{
					//宝石孔
					int x_holeImg=x_name+Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+space;
					if(item.eq.addData!=null){
						if(MyTools.num9==null)MyTools.loadNumberImg(9);
						g.drawImage(img_hole2, x_holeImg,
								y+(rowH-img_hole2.getHeight())/2, Graphics.TOP|Graphics.LEFT);
						// The number on the hole icon is the length of addData, centered on the
						// icon.
						Tools.drawNumberImage(g, item.eq.addData.length, 
								x_holeImg+(img_hole2.getWidth()-MyTools.num9W)/2,
								y+(rowH-MyTools.num9H)/2,
								MyTools.num9, MyTools.num9W, MyTools.num9H,
								Graphics.TOP|Graphics.LEFT);
					}
				}
				//交易栏价格
				if(Shop.tradePans!=null){
					// The clip is lifted first so the price, which sits right of wShow_curItem, is
					// not cut off.
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					int value=0;
					// A price is shown only while the trade pan has an equip selected; otherwise 0
					// is drawn. The sell or buy price follows the shop's trade type.
					if(SceneCanvas.self.game.shop.tradeType==Shop.TRADE_SELLEQUIP && Shop.tradePans.getSelectedItemEquip()!=null){
						value=item.eq.price_Sell();
					}else if(SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP && Shop.tradePans.getSelectedItemEquip()!=null){
						value=item.eq.price_Buy();
					}
					Tools.drawNumberImage(g, value, 
							x+columnW,
							y+(rowH-MyTools.num9H)/2,
							MyTools.num9, MyTools.num9W, MyTools.num9H,
							Graphics.TOP|Graphics.RIGHT);
				}
			}		
		}else{
			// A null equip entry shows a fixed label in black.
			wMax_curItem=Tools.myFont.stringWidth("当前装备")+space+2;
			if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
			else x_curItem=x;
			int x_name=x_curItem+space;
			g.setColor(0x0);
			g.drawString("当前装备", x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
		}
		if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if(Config.debug){
			g.setColor(0xff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}
		if(isSelected)updataScroll(wMax_curItem, wShow_curItem);
	}
	/**
	 * Null goods or an unknown item number draw nothing, not even the width check or scroll
	 * update.
	 */
	private void drawGoodsItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		int x_curItem=x;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		byte space=2;
		int wMax_curItem=space;
		
		if(item.goods!=null){
			short numberIndex=Item.getItemNumberIndex(item.goods.number);
			if(numberIndex>=0){
				Image icon=null;
				byte clipW=0;
				byte clipH=0;
				byte clipIndex=0;
				if(Item.itemIcon!=null){
					// Column 0 of the icon row picks the icon sheet; column 1 is a 1-based frame,
					// so 1 is subtracted.
					byte iconNum=Item.itemIcon[numberIndex][0];
					icon=Equip.getIconImg(iconNum);
					clipW=Equip.getIconClipWH(iconNum)[0];
					clipH=Equip.getIconClipWH(iconNum)[1];
					clipIndex=(byte)(Item.itemIcon[numberIndex][1]-1);
				}
				
				if(icon!=null)wMax_curItem=clipW+space+2;
				String str=Item.itemLib[numberIndex];
				if(type==TYPE_MULTIE){
					// The shown count is the stock minus the amount used in battle.
					str=Item.itemLib[numberIndex]+" x "+(item.goods.amount-item.goods.amount_battleUse);
				}
				wMax_curItem+=Tools.myFont.stringWidth(str);
				int wShow_curItem=columnW;
				if(Shop.tradePans!=null){
					wShow_curItem=columnW-MyTools.num9W*5;
				}
				if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
				else x_curItem=x;
				int x_name=x_curItem;
				if(icon!=null){
					int x_clipImg=x_curItem+space;
					Tools.drawClipImg(g,icon,clipW,clipH,clipIndex,x_clipImg,y+(rowH-clipH)/2,Graphics.TOP|Graphics.LEFT);
					x_name=x_clipImg+clipW+space;
				}
				g.setColor(0x0);
				// Battle goods lists draw their text in white instead of black.
				if(isDrawBattleGoods){
					g.setColor(0xffffff);
				}
				g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
				//交易栏价格
				if(type==TYPE_SINGLE && Shop.tradePans!=null){
					g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					Tools.drawNumberImage(g, Item.getPrice_Buy(item.goods.number), 
							x+columnW,
							y+(rowH-MyTools.num9H)/2,
							MyTools.num9, MyTools.num9W, MyTools.num9H,
							Graphics.TOP|Graphics.RIGHT);
				}
				
				if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				if(Config.debug){
					g.setColor(0xff);
					g.drawRect(x, y, wShow_curItem, rowH);
				}
				if(isSelected)updataScroll(wMax_curItem, wShow_curItem);
			}		
		}
	}
	/**
	 * Example with content 120 and space 100: wait 8 calls, step the offset down by 1 per call to
	 * -20, reset the delay, wait 8 more, jump back to 0 and repeat. Content that fits never
	 * scrolls.
	 */
	private void updataScroll(int curW,int showW){
		maxScrollDelay=8;
		if(scrollXOffset+curW>showW){
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else{
				scrollXOffset--;
				if(scrollXOffset+curW<=showW){scrollDelay=0;}
			}
		}else{
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else{
				if(scrollXOffset<0){
					scrollXOffset=0;
					scrollDelay=0;
				}	
			}	
		}
	}
	/**
	 * Always 0 or negative; one value shared by the whole pan and applied to the selected cell
	 * only.
	 */
	private short scrollXOffset;
	
	/**
	 * Loaded on first draw; the image holds four frames stacked vertically, each a quarter of its
	 * height. Opened boxes use frame type_battleBox and closed boxes use frame 3.
	 */
	private Image img_battleBox;
	/**
	 * Set directly by callers: the first makes drawItem use drawBattleBox, and the second turns
	 * goods text white.
	 */
	boolean isDrawBattleBox;
	boolean isDrawBattleGoods;
	/**
	 * An opened box shows equip, goods or money, checked in that order, with money shown only
	 * above zero; a closed box shows placeholder text. Text is grey, or white when selected; equip
	 * names use their own rank color tables.
	 */
	private void drawBattleBox(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		if(img_battleBox==null) img_battleBox=Pool.getImageFromPool("/battle/240btbx01.png", 0);
		int x_curItem=x;
		int colorBoxIn = 0x888888;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
			colorBoxIn = 0xffffff;
		}
		byte space=2;
		int wMax_curItem=space;
		int wShow_curItem=columnW;
		if(Shop.tradePans!=null){
			wShow_curItem=columnW-MyTools.num9W*5;
		}
		if(item.isOpened){
			if(item.isEquip && item.eq!=null){
				
				wMax_curItem=img_battleBox.getWidth()+2;
				short numberIndex=Equip.getEqNumberIndex(item.eq.number);
				if(numberIndex>=0){
					boolean isCurE=false;
					Image tempImg = null;
					wMax_curItem+=Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+space;
					//宝石孔
					if(item.eq.addData!=null){
						if(img_hole2==null)img_hole2=Pool.getImageFromPool("/sys/240menust44.png", 0);
						wMax_curItem+=img_hole2.getWidth()+space;
					}
					if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
					else x_curItem=x;
					int x_box_now=x_curItem+space;
					Tools.drawClipImg(g, img_battleBox,
							img_battleBox.getWidth(), img_battleBox.getHeight()/4,
							item.type_battleBox,
							x_box_now, y+(rowH-img_battleBox.getHeight()/4)/2,
							Graphics.TOP|Graphics.LEFT);
					int x_name=img_battleBox.getWidth()+x_box_now+space;
					if(item.eq.eqRank>1 && isCurE){
						int x_rankImg=img_battleBox.getWidth()+x_box_now+space;
						g.drawImage(tempImg, x_rankImg,
								y+(rowH-tempImg.getHeight())/2, Graphics.TOP|Graphics.LEFT);
						x_name=x_rankImg+tempImg.getWidth()+space;
					}
					if(isSelected)g.setColor(Equip.wordsColor[item.eq.eqRank-1]);
					else g.setColor(Equip.wordsColor1[item.eq.eqRank-1]);
					// The equip name is followed by its rank prefix in parentheses, both taken
					// from tables indexed by eqRank-1.
					g.drawString(Equip.eqNameArr[numberIndex]+"("+Equip.prefixOfRank[item.eq.eqRank-1]+")", 
							x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
				}
			}else if(item.isGoods && item.goods!=null){
				short numberIndex=Item.getItemNumberIndex(item.goods.number);
				if(numberIndex>=0){
					wMax_curItem=img_battleBox.getWidth()+2;
					Image icon=null;
					byte clipW=0;
					byte clipH=0;
					byte clipIndex=0;
					if(Item.itemIcon!=null){
						byte iconNum=Item.itemIcon[numberIndex][0];
						icon=Equip.getIconImg(iconNum);
						clipW=Equip.getIconClipWH(iconNum)[0];
						clipH=Equip.getIconClipWH(iconNum)[1];
						clipIndex=(byte)(Item.itemIcon[numberIndex][1]-1);
					}
					if(icon!=null)wMax_curItem+=space+clipW;
					String str=Item.itemLib[numberIndex]+" x "+(item.goods.amount-item.goods.amount_battleUse);
					
					wMax_curItem+=Tools.myFont.stringWidth(str)+space;
					
					if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
					else x_curItem=x;
					int x_box_now=x_curItem+space;
					Tools.drawClipImg(g, img_battleBox,
							img_battleBox.getWidth(), img_battleBox.getHeight()/4,
							item.type_battleBox,
							x_box_now, y+(rowH-img_battleBox.getHeight()/4)/2,
							Graphics.TOP|Graphics.LEFT);
					int x_name=img_battleBox.getWidth()+x_box_now+space;
					if(icon!=null){
						int x_clipImg=img_battleBox.getWidth()+x_box_now+space;
						Tools.drawClipImg(g,icon,clipW,clipH,clipIndex,x_clipImg,y+(rowH-clipH)/2,Graphics.TOP|Graphics.LEFT);
						x_name=x_clipImg+clipW+space;
					}
					g.setColor(colorBoxIn);
					g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
				}
			}else if(item.isMoney && item.amount>0){
				wMax_curItem=img_battleBox.getWidth()+2;
				String str="银两："+item.amount;
				
				wMax_curItem+=Tools.myFont.stringWidth(str)+space;
				
				if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
				else x_curItem=x;
				int x_box_now=x_curItem+space;
				Tools.drawClipImg(g, img_battleBox,
						img_battleBox.getWidth(), img_battleBox.getHeight()/4,
						item.type_battleBox,
						x_box_now, y+(rowH-img_battleBox.getHeight()/4)/2,
						Graphics.TOP|Graphics.LEFT);
				int x_name=img_battleBox.getWidth()+x_box_now+space;
				g.setColor(colorBoxIn);
				g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
			}
			// Only a selected opened box gets the star animation, drawn 10 pixels above the cell's
			// bottom edge.
			if(isSelected){
				drawAvLvUpStar(g,x,y+rowH-10);}
		}else{
			wMax_curItem=img_battleBox.getWidth()+2;
			String str="？？？？";
			wMax_curItem+=Tools.myFont.stringWidth(str)+space;
			
			if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
			else x_curItem=x;
			int x_box_now=x_curItem+space;
			Tools.drawClipImg(g, img_battleBox,
					img_battleBox.getWidth(), img_battleBox.getHeight()/4,
					3,
					x_box_now, y+(rowH-img_battleBox.getHeight()/4)/2,
					Graphics.TOP|Graphics.LEFT);
			int x_name=img_battleBox.getWidth()+x_box_now+space;
			g.setColor(colorBoxIn);
			g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
		}
		if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		if(Config.debug){
			g.setColor(0xff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}
		if(isSelected)updataScroll(wMax_curItem, wShow_curItem);
	}
	/**
	 * Created once and reused for the pan's lifetime; they are never reset here.
	 */
	private Animate[] avArr_lvUpStar;
	Animate avArr_lvUpStar1;
	/**
	 * Five stars are drawn 40 pixels apart. Star i stays hidden while it is at frame 0 and star
	 * i-1 is fewer than 3 frames in, and hidden stars do not advance, so each starts when its
	 * predecessor reaches frame 3. Frames advance every third thread step.
	 */
	private void drawAvLvUpStar(Graphics g,int x,int y){
		if(avArr_lvUpStar==null){
			avArr_lvUpStar = new Animate[5];
			for(byte i=0;i<avArr_lvUpStar.length;i++){
				avArr_lvUpStar[i] = new Animate();
				avArr_lvUpStar[i].readFile("/sys/levelup01.av", "/sys/pics", 0);
			}
		}
		for(byte i=0;avArr_lvUpStar!=null && i<avArr_lvUpStar.length;i++){
			boolean isDraw = true;
			if(i-1>=0 && avArr_lvUpStar[i].getFrame()==0 && avArr_lvUpStar[i-1].getFrame()-avArr_lvUpStar[i].getFrame()<3){
				isDraw = false;
			}
			if(isDraw){
				avArr_lvUpStar[i].paint(g, i*40+x, y);
				if(avArr_lvUpStar[i].getFrame()==
						avArr_lvUpStar[i].getFrameLength(
								avArr_lvUpStar[i].getActID())-1){
					avArr_lvUpStar[i].visible = false;
				}
				if(SceneCanvas.self.threadStep % 3==0){
					avArr_lvUpStar[i].nextFrame(false);}
				// When the last star reaches its final frame, a sixth animation is created and
				// then drawn above the box while the battle's isOpened flag holds; when that flag
				// is false it is discarded.
				if(i==avArr_lvUpStar.length-1 && avArr_lvUpStar[i].getFrame()==
					avArr_lvUpStar[i].getFrameLength(
							avArr_lvUpStar[i].getActID())-1){
					if(avArr_lvUpStar1==null){
						avArr_lvUpStar1 = new Animate();
						avArr_lvUpStar1.readFile("/sys/levelup01.av", "/sys/pics", 0);
					}
				}
			}
		}
		if(avArr_lvUpStar1!=null && SceneCanvas.self.game.battle.isOpened){
			avArr_lvUpStar1.setPosition(x+17, y-10);
			avArr_lvUpStar1.paint(g);
			if(SceneCanvas.self.threadStep % 3==0){
				avArr_lvUpStar1.nextFrame(true);}
		}else{avArr_lvUpStar1=null;}
	}
	/**
	 * Null artifacts draw nothing. An artifact marked isInSelf shows a fixed label in item.color,
	 * and others show name+level in shadowed purple. The width is always measured on name+level.
	 */
	private void drawArtifactsItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		int x_curItem=x;
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		byte space=2;
		int wMax_curItem=space;
		
		int wShow_curItem=columnW;
		if(item.artifacts!=null){
			wMax_curItem=Tools.myFont.stringWidth(item.artifacts.name+"+"+item.artifacts.level)+space+2;
			if(wMax_curItem>wShow_curItem)g.setClip(x, y, wShow_curItem, rowH);
			else x_curItem=x;
			int x_name=x_curItem+space;
			if(item.artifacts.isInSelf){
				g.setColor(item.color);
				g.drawString("卸下", x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.TOP|Graphics.LEFT);
			}else{
				Tools.drawFontWithShadow(g, item.artifacts.name+"+"+item.artifacts.level, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, 0xaa00aa, 0xffffff, Graphics.TOP|Graphics.LEFT);
			}
			if(wMax_curItem>wShow_curItem)g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
			if(Config.debug){
				g.setColor(0xff);
				g.drawRect(x, y, wShow_curItem, rowH);
			}
			if(isSelected)updataScroll(wMax_curItem, wShow_curItem);	
		}
	}
	
}
