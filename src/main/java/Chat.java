/*
 * Shows a dialogue box at the bottom or top of the screen, either as a typewriter reveal of one
 * message or as a scrolling list of choices. init turns the entry of chatArr at msgPoint into a
 * ColorfulText, optionally with a speaker face, name and emotion animation, and resets the reveal.
 * paint calls nextWord every other frame to grow the revealed width before drawing, and keyPressed
 * scrolls, completes the page, moves on with nextMsg or closes through game.closeChat. currentRow
 * (first visible row), drawRow (row being revealed) and showW (revealed pixels of drawRow) are the
 * shared state that all of these read and change.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chat {
	static byte STATE_CHAT = 0;
	static byte STATE_CHOOSE = 1;
	byte state;
	private short boardW, boardH;
	/**
	 * Pixel margins; topMargin is counted twice in boardH, once above and once below the text.
	 */
	private short leftMargin = 20, topMargin = 8;
	private short chatW, chatH;
	private short showW = 1;	//当前绘制行已显示的宽度
	private byte wordsLineH = 18;
	byte chatRows = 2;
	private byte showRows;
	private byte maxRow;		//文字总行数
	private byte firstIndex = 0;		//第一个显示的选项的序号
	private byte currentRow;	//文字显示的第一行行号
	private byte drawRow;		//绘制的行
	private Image faceImg;	//头像
	private boolean drawUpArrow, drawDownArrow, drawClose;	//绘制上，下及要关闭箭头
	private boolean execNextWord;//是否执行打印下一个字
	private ColorfulText colortext;
	private String name;
	// 显示选项列表
	private byte chooseIndex;
	short id;					//发出消息的精灵
	byte msgPoint;				//消息指针
	boolean visible;
	static Image arrow;
	private Animate pushAni;	//按键提示动画
	private Image img_chatBg;
	String[] chatArr;
	String[] chooseStr;
	boolean isTopPos;		//对话框是否在屏幕顶部
	MySprite chatSprite;
	/**
	 * 构造方法
	 */
	public Chat() {
		// Reads SceneCanvas.self.width, so the canvas must exist before a Chat is built.
		setBoardRows(chatRows);
		// arrow is static and close sets it to null, so only a newly constructed Chat loads it
		// again.
		if (arrow == null) {
			arrow = Pool.getImageFromPool("/sys/arrow11.png", 0);
		}
		if (pushAni == null) {
			pushAni = new Animate();
			pushAni.readFile("/sys/anjian01.av", "/sys/pics", 0);
		}
		if (img_chatBg == null) {
			img_chatBg = Pool.getImageFromPool("/sys/240menufr03.png", 0);
		}
	}

	private void setBoardRows(int rows) {
		// Line height is the font row spacing plus 3, never below 18; with spacing 12 it becomes
		// 18, and two rows give boardH 18*2+8*2 = 52.
		wordsLineH = (byte)(Tools.FONT_ROW_SPACE + 3);
		if (wordsLineH < 18) {
			wordsLineH = 18;
		}
		showRows = (byte) rows;
		boardH = (short) ((wordsLineH * rows + topMargin * 2));
		boardW = SceneCanvas.self.width;
		chatW = (short) (boardW - leftMargin * 2);
		chatH = (short) (wordsLineH * rows);
	}
	/**
	 * 关闭聊天窗口
	 */
	public void close() {
		visible = false;
		msgPoint = 0;
		chooseIndex = 0;
		state = 0;
		// 消除聊天时精灵身上的动作
		if (SceneCanvas.self.game.chatani != null) {
			SceneCanvas.self.game.chatani.visible = false;
			SceneCanvas.self.game.chatani = null;
		}
		// Until a new Chat is constructed, paint draws no scroll arrows because it checks arrow
		// for null.
		arrow = null;
		SceneCanvas.self.game.eventManager.nextScript(3, 24);
		EventManager.notAllowKey = true;
		if (Config.isClearPool) {
			Pool.clear(0);
		}
	}

	/// 上翻
	private void scrollUp() {
		// Moves back one full page and clamps at row 0, e.g. currentRow 1 with showRows 2 gives 0.
		currentRow -= showRows;
		if (currentRow < 0) {
			currentRow = 0;
		}
	}

	/// 下翻
	private void scrollDown() {
		// While the page is still being revealed, the first press only completes it: drawRow jumps
		// to the last visible row (clamped to the last text row) and showW to its full width.
		if((drawRow < (currentRow + showRows - 1)  && drawRow < (maxRow - 1))|| showW < colortext.getRowW(drawRow)){
			drawRow = (byte) (currentRow + showRows - 1);//表跳出的一定是这个位置或当前行为最大行时
			if(drawRow > maxRow-1){
				drawRow = (byte) (maxRow-1);
			}
			showW = colortext.getRowW(drawRow);
		}else{
			// Turns the page only when a later row exists: maxRow 5, showRows 2, currentRow 2
			// gives 3 < 4, so currentRow becomes 4; from 4, 5 < 4 fails. drawRow stays behind, so
			// nextWord reveals the new page row by row.
			if(currentRow + showRows - 1 < maxRow - 1){//最后一行不能翻页
				currentRow += showRows;
			}
			if(currentRow > maxRow-1){
				currentRow = (byte) (maxRow-1);
			}
		}
	}

	private boolean isEnd() {
		// True once the last page is on screen and drawRow is fully revealed.
		if ((currentRow + showRows - 1) >= (maxRow - 1) && showW >= colortext.getRowW(drawRow)) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化聊天窗口的相关内容
	 */
	public void init() {
		if (Config.isClearPool) {
			Pool.clear(0);
		}
		// 取出当前消息
		String msg = null;
		// If msgPoint is out of range or chatArr is null, msg stays null and colortext and maxRow
		// keep the previous message's values.
		if (msgPoint >= 0 && chatArr != null && msgPoint < chatArr.length) {
			msg = chatArr[msgPoint];
		}
		name = null;
		faceImg = null;

		// Text before the first dot is the speaker id: "12.Hello" gives id 12 and text "Hello".
		// Without a dot, id keeps its old value and no face or name is set.
		int idIndex = msg == null ? -1 : msg.indexOf(".");
		if((idIndex) != -1){
			id = Tools.str2short(msg.substring(0,idIndex));

			msg = msg.substring(idIndex+1);
			short index = GameData.getRoleNumberIndex(id);
			// 加载头像
			String facePath = null;
			if (index >= 0) {
				facePath = GameData.roleFaces[index];
				// A bare file name is looked up under /face/; a value containing a slash is used
				// as given.
				if (facePath != null && facePath.indexOf("/") < 0) {
					facePath = "/face/" + facePath;
				}
			}
			if (facePath != null && !facePath.equals("")) {
				faceImg = Pool.getImageFromPool(facePath, 0);
			}
			// 设置名字
			if (id == 1) {
				name = GameData.teamRoles[GameData.firstRoleIndex].name;
			} else {
				if (index >= 0) {
					name = GameData.roleNames[index];
				}
			}
			msg = "<0xffff00>" + name + "\uff1a</>" + msg;

			MySprite currSp = SceneCanvas.self.game.getSprite(id);
			// 播放消息随身的动画
			if (GameData.emotions != null && SceneCanvas.self.game.chatani == null) {
				SceneCanvas.self.game.chatani = new Animate();
				SceneCanvas.self.game.chatani.readFile("/emotion/em.av", "/emotion/pics", 0);
				SceneCanvas.self.game.chatani.visible = false;
			}

			if (currSp != null && SceneCanvas.self.game.chatani != null) {
				// Placed relative to the speaker sprite's position, raised by its chatHeight.
				short x = (short) (currSp.xPosition + 6);
				short y = (short) (currSp.yPosition - currSp.chatHeight + 3);
				SceneCanvas.self.game.chatani.setPosition(x, y);
				SceneCanvas.self.game.chatani.visible = true;
			}
		}

		// 设置参数
		if (msg != null) {
			// 准备聊天文字
			colortext = new ColorfulText();
			colortext.setPosotion(leftMargin, 8);
			colortext.setSize(chatW, chatH);
			colortext.addText(msg, "\r\n", 0xffffff);
			maxRow = (byte)colortext.getTextTotalRows();
		}
		// Each init restarts the reveal at row 0 with 1 pixel shown, and resumes nextWord.
		state = STATE_CHAT;
		currentRow = 0;
		drawRow = currentRow;
		showW = 1;
		execNextWord = true;
	}
	

	/**
	 * 绘制聊天窗口
	 * 
	 * @param g
	 *            画笔
	 */
	public void paint(Graphics g) {
		// While hidden or during battle action timing nothing runs, so the reveal also pauses.
		if((SceneCanvas.self.game.battle != null && Battle.bState == Battle.B_ACTION_TIMING)
				|| !visible){
			return;
		}
		// Reveal speed is tied to frames: one FONT_W step every second paint.
		if (SceneCanvas.self.threadStep % 2 == 0) {
			nextWord();
		}
		// 绘制背景
		int topY = SceneCanvas.self.height - boardH;
		if (isTopPos) {
			topY = 1;
		}
		SystemPan.drawSpecialBg(g, 0, topY, SceneCanvas.self.width, boardH, (byte)3, img_chatBg);
		// 绘制头像
		if(state == STATE_CHAT){
			if (faceImg != null) {
				if (id == 1) {
					// Bottom anchoring puts the face above the board; speaker 1 sits left and
					// every other speaker right.
					g.drawImage(faceImg, 1, topY, Graphics.BOTTOM | Graphics.LEFT);
					GameData.getRoleNumberIndex(id);
				} else {
					g.drawImage(faceImg, SceneCanvas.self.width - 1, topY, Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			
			// 逐行绘制文字
			short preTextH2 = 0;
			// Rows before drawRow are drawn whole, drawRow is clipped to showW, and later rows are
			// skipped; y advances by each row's own height.
			for(byte i = currentRow; i < currentRow + showRows; ++i){
				if(colortext != null && i < colortext.getTextTotalRows()){
					if(i < drawRow){
						colortext.drawColorText(g, i, leftMargin, topMargin + topY+preTextH2, 0);
					}else if(i == drawRow){
						short curRowH = colortext.getRowH(i);
						g.setClip(leftMargin, topMargin + topY + preTextH2, showW, curRowH);
						colortext.drawColorText(g, i, leftMargin, topMargin + topY+preTextH2, 0);
						//消除裁切区域
						g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
					}
					preTextH2 += colortext.getRowH(i);
				}
			}
			
			// Up arrow while scrolled down, down arrow while a later page exists; drawClose is set
			// once the last page is visible.
			if (currentRow > 0) {
				drawUpArrow = true;
			}if(currentRow + showRows - 1 < maxRow - 1){
				drawDownArrow = true;
				drawClose = false;
			}if(currentRow == 0){
				drawUpArrow = false;
			}if(currentRow +showRows-1 >= maxRow-1 ){
				drawDownArrow = false;
				drawClose = true;
			}
			
			if (drawUpArrow && arrow != null) {
				int x = boardW / 2;
				int y = topY;
				// The arrow image is cut into half-height cells: cell 0 at the board's top edge,
				// cell 1 at its bottom edge.
				Tools.drawClipImg(g, arrow, arrow.getWidth(), arrow.getHeight() / 2, 0, x, y, Graphics.HCENTER | Graphics.TOP);
			}
			if (drawDownArrow && arrow != null) {
				int x = boardW / 2;
				int y = topY + boardH;
				Tools.drawClipImg(g, arrow, arrow.getWidth(), arrow.getHeight() / 2, 1, x, y, Graphics.HCENTER | Graphics.BOTTOM);
			}
			
			// The key prompt appears only when drawRow is fully revealed and is the last visible
			// or last text row, i.e. input is awaited.
			if(pushAni != null && colortext != null && showW >= colortext.getRowW(drawRow) && 
					(drawRow == (currentRow + showRows - 1) || drawRow == (maxRow - 1))){
				pushAni.setPosition(SceneCanvas.self.width - 3 - 6, boardH + topY - 5);
				pushAni.paint(g);
				if (SceneCanvas.self.threadStep % 3 == 0) {
					pushAni.nextFrame(true);
				}
			}
		}
		else if(state == STATE_CHOOSE){
			// Keeps chooseIndex inside the visible window: with showRows 2 and chooseIndex 3,
			// firstIndex becomes 2.
			if (chooseIndex < firstIndex && chooseIndex >= 0) {
				firstIndex = chooseIndex;
			}
			if (chooseIndex > firstIndex + showRows - 1) {
				firstIndex = (byte)(chooseIndex - showRows + 1);
			}
			// 绘制选项
			if (chooseStr != null) {
				g.setClip(leftMargin, topMargin + topY, SceneCanvas.self.width - leftMargin * 2,
						SceneCanvas.self.height);
				for (byte i = firstIndex; i < chooseStr.length && i < firstIndex + showRows; ++i) {
					if(chooseStr[i] != null){
						int textWidth = Tools.myFont.stringWidth(chooseStr[i]);
						if (i == chooseIndex) {
							// Options wider than the board scroll horizontally; the others are
							// drawn centred.
							if (textWidth >= SceneCanvas.self.width - leftMargin * 2) {
								MyTools.drawScrollText(g, chooseStr[i], leftMargin, topMargin + topY + (i - firstIndex) * wordsLineH,
									SceneCanvas.self.width - leftMargin * 2, wordsLineH + 2, 8, 1, 1, 0xffff00, 0xee7217);
							}else{
								Tools.drawFontWithShadow(g, chooseStr[i], (SceneCanvas.self.width / 2 - textWidth / 2), topMargin + topY + (i - firstIndex) * wordsLineH, 0xffff00, 0xee7217, 0);
							}
						}else{
							g.setColor(0xffffff);
							g.drawString(chooseStr[i], (SceneCanvas.self.width / 2 - textWidth / 2), topMargin + topY + (i - firstIndex) * wordsLineH, Graphics.TOP | Graphics.LEFT);
						}
					}
				}
				pushAni.setPosition(SceneCanvas.self.width - 3 - 6, boardH + topY- 5);
				pushAni.paint(g);
				if (SceneCanvas.self.threadStep % 3 == 0) {
					pushAni.nextFrame(true);
				}
			}
			// 如果选择数大于显示范围
			if (chooseStr.length > showRows) {
				MyTools.drawScrollBar(g, SceneCanvas.self.getWidth() - leftMargin - 6, topY + topMargin, chatH,
						ScrollPan.scrollBarBackColor, ScrollPan.scrollBarFaceColor,
						showRows * 100 /chooseStr.length, firstIndex * 100 / (chooseStr.length - showRows), 3);
			}
		}
		// 消除裁切区域
		g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
	}

	/**
	 * 键盘监听方法
	 */
	public void keyPressed(int gameAction) {
		// Keys are also ignored while a systemPan exists but is hidden.
		if ((SceneCanvas.self.game.battle != null && Battle.bState == Battle.B_ACTION_TIMING)
				|| (SceneCanvas.self.game.systemPan != null && !SceneCanvas.self.game.systemPan.visible) 
				|| !visible) {
			return;
		}
		if(state == STATE_CHAT){
			if (gameAction == Canvas.DOWN) {
				scrollDown();
			}else if (gameAction == Canvas.UP) {
				scrollUp();
			}else if (gameAction == Canvas.FIRE){
				// FIRE completes or turns pages until the end, then moves on to the next message
				// or closes after the last one.
				if(isEnd()){
					if(msgPoint >= chatArr.length -1){
						SceneCanvas.self.game.closeChat();
					}else{
						nextMsg();
					}
				}else{
					scrollDown();
				}
			}
		}
		else if(state == STATE_CHOOSE){
			if (gameAction == Canvas.DOWN) {
				// Selection wraps from last to first and from first to last.
				if (chooseIndex < chooseStr.length - 1) {
					++chooseIndex;
				} else {
					chooseIndex = 0;
				}
			} else if (gameAction == Canvas.UP) {
				if (chooseIndex > 0) {
					--chooseIndex;
				} else {
					chooseIndex = (byte)(chooseStr.length - 1);
				}
			} else if (gameAction == Canvas.FIRE) {
				if(SceneCanvas.self.game.eventManager != null){
					// The chosen option's text is handed to the event manager before the chat
					// closes.
					SceneCanvas.self.game.eventManager.addChooseStack(chooseStr[chooseIndex]);
				}
				SceneCanvas.self.game.closeChat();
			} else if (gameAction == Key.RIGHT_SOFT) {
			}
		}
	}

	/**
	 * 如果满足条件显示下一个字
	 */
	private void nextWord() {
		if(!execNextWord){
			return;
		}else{
			// Grows the current row by one FONT_W per call; a finished row moves on only within
			// the visible page, so the reveal stops at the page end until a key is pressed.
			if(showW < colortext.getRowW(drawRow)){
				showW += Tools.FONT_W;
			}else{
				if((drawRow < (currentRow + showRows - 1))  && drawRow < (maxRow - 1)){
					++drawRow;
					showW = 1;
				}
			}
			// Once the last text row is fully shown, later calls do nothing until init runs again.
			if(drawRow >= (maxRow - 1)&& showW >= colortext.getRowW(drawRow)){
				execNextWord = false;
			}
		}
	}

	/**
	 * 显示下一句消息
	 */
	private void nextMsg() {
		// Same page completion as scrollDown, but it also stops further reveal steps.
		if((drawRow < (currentRow + showRows - 1))  && drawRow < (maxRow - 1) || showW < colortext.getRowW(drawRow)){
			drawRow = (byte) (currentRow + showRows - 1);//表跳出的一定是这个位置或当前行为最大行时
			if(drawRow > maxRow-1){
				drawRow = (byte) (maxRow-1);
			}
			showW = colortext.getRowW(drawRow);
			execNextWord = false;
		}else{
			// Advances to the next entry and rebuilds the text; init itself resets currentRow and
			// drawRow.
			if(msgPoint < chatArr.length -1){
				++msgPoint;
				if (msgPoint > chatArr.length - 1) {
					msgPoint = (byte) (chatArr.length - 1);
				}
				currentRow = 0;
				init();
			}else{return;}
		}
	}

}
