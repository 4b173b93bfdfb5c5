/*
 * Reveals text one character at a time inside a clipped box, either as lines stacked downward or
 * as vertical columns advancing left-to-right or right-to-left. init splits the content into rows
 * and resets the cursor. paint is then called every frame: it advances the cursor on even frames,
 * draws finished rows in full and the current row up to drawIndex, and shifts the view by whole
 * rows or columns so the current one stays inside the box.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//轮幕效果
public final class ScrollText {
	/**
	 * Layout codes for init: 0 draws lines across, stacked downward; 1 and 2 draw each row as a
	 * vertical column.
	 */
	static final byte SHOW_TYPE_TOP_TO_DOWN=0;
	static final byte SHOW_TYPE_LEFT_TO_RIGHT=1;
	static final byte SHOW_TYPE_RIGHT_TO_LEFT=2;

	private String msgArr[];
	private int color=0xFFFFFF;
	private int outerCor=0;
	private short x,y,w,h;
	private byte showType,maxRow;
	/**
	 * Reveal cursor: drawRow is the row being typed and drawIndex the last shown character in it,
	 * so a row over 128 characters overflows the byte.
	 */
	private byte drawRow,drawIndex;
	private boolean execNextWord,isLineEnd;
	boolean visible=true;

	public boolean isEnd(){
		boolean rs=true;
		try{
			// True only with the cursor on the last character of the last row; a null msgArr gives
			// false before any row is indexed.
			if(drawRow!=maxRow || msgArr==null || drawIndex!=msgArr[maxRow].length()-1){
				rs=false;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return rs;
	}

	/**
	 * Horizontal pitch of one vertical column: a character's width plus 24 pixels of gap.
	 */
	private int columnW=Tools.FONT_W+24;
	public void setFontColor(int color,int outerCor){
		this.color=color;
		this.outerCor=outerCor;
	}
	public void init(String content, int showytype, int x,int y,int w,int h){
		this.x=(short)x;
		this.y=(short)y;
		this.w=(short)w;
		this.h=(short)h;
		this.showType=(byte)showytype;
		msgArr=null;
		execNextWord=false;
		drawRow=0;
		drawIndex=0;
		// Across-lines are broken to fit the width; column layouts break each row so its stacked
		// characters fit the height.
		if(this.showType==SHOW_TYPE_TOP_TO_DOWN){
			msgArr=Tools.splitStr(content, "|", w);
		}else{
			msgArr=splitStr(content, "|", h);
		}
		if(msgArr!=null){
			maxRow=(byte)(msgArr.length-1);
			execNextWord=true;
			isLineEnd=false;
		}
	}
	
	private void nextWord(){
		if(execNextWord){
			// Moving to a new row sets drawIndex to 0, so that row's first character appears on
			// the same step.
			if(drawIndex<msgArr[drawRow].length()-1){
				drawIndex++;
			}else{
				if(drawRow<maxRow){
					drawRow++;
					drawIndex=0;
				}
			}

			// Stops the cursor at the last character of the last row, so later frames leave it in
			// place.
			if(drawRow>=maxRow && drawIndex>=msgArr[msgArr.length-1].length()-1){
				execNextWord=false;
				isLineEnd=true;
			}
		}
	}
	
	public void paint(Graphics g){
		if(visible){
			g.setColor(color);
			g.setClip(x, y, w, h);
			// Characters advance only on even frame counts: one character per two frames.
			if(SceneCanvas.self.threadStep%2==0){//两帧一个字
				nextWord();
			}
			if(showType==SHOW_TYPE_TOP_TO_DOWN){
				int yOff=0;
				// Shifts up by the overflow rounded up to whole rows; e.g. row height 20, h 50,
				// drawRow 2: overflow 60-50=10, 10/20=0 plus one for the remainder, so yOff=-20
				// and row 2 moves from y+40..y+60 to y+20..y+40.
				if((drawRow+1)*Tools.FONT_ROW_SPACE>h){
					yOff=-((drawRow+1)*Tools.FONT_ROW_SPACE-h)/Tools.FONT_ROW_SPACE*Tools.FONT_ROW_SPACE
									 -((((drawRow+1)*Tools.FONT_ROW_SPACE-h)%Tools.FONT_ROW_SPACE==0)?0:1)*Tools.FONT_ROW_SPACE;
				}
				g.translate(0, yOff);
				for(int i=0; i<=maxRow; i++){
					if(msgArr!=null && i<msgArr.length){
						if(i< drawRow){
							// Draws a row only if its shifted band overlaps the box; coordinates
							// stay unshifted because translate already applies yOff.
							if(y+Tools.FONT_ROW_SPACE*i+yOff<y+h&&y+Tools.FONT_ROW_SPACE*i+Tools.FONT_ROW_SPACE+yOff>y){//显示内的
								// The N7370 model draws plain text in the set colour; all other
								// models use the shadowed helper with outerCor.
								if(!Config.model.equals("N7370")){//非N7370
									Tools.drawFontWithShadow(g, msgArr[i], x, y+Tools.FONT_ROW_SPACE*i, color, outerCor,Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawString(msgArr[i],x,y+Tools.FONT_ROW_SPACE*i,Graphics.LEFT|Graphics.TOP);
								}
							}
						}else if(i== drawRow){
							if(y+Tools.FONT_ROW_SPACE*i+yOff<y+h&&y+Tools.FONT_ROW_SPACE*i+Tools.FONT_ROW_SPACE+yOff>y){//显示内的
								if(!Config.model.equals("N7370")){//非N7370
									Tools.drawFontWithShadow(g,msgArr[i].substring(0,drawIndex+1), x, y+Tools.FONT_ROW_SPACE*i, color, outerCor,Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawString(msgArr[i].substring(0,drawIndex+1),x,y+Tools.FONT_ROW_SPACE*i,Graphics.LEFT|Graphics.TOP);
								}
							}
						}
					}
				}
				//恢复正常
				g.translate(0,-yOff);
			}else if(showType==SHOW_TYPE_LEFT_TO_RIGHT){
				int xOff=0;
				// Same rounding in column units, negative to slide earlier columns off the left
				// edge; e.g. columnW 40, w 100, drawRow 2: 120-100=20 rounds up to one column, so
				// xOff=-40.
				if((drawRow+1)*columnW>w){
					xOff=-((drawRow+1)*columnW-w)/columnW*columnW
									 -((((drawRow+1)*columnW-w)%columnW==0)?0:1)*columnW;
				}
				g.translate(xOff,0);
				for(int i=0; i<=maxRow; i++){
					if(msgArr!=null && i<msgArr.length){
						if(i< drawRow){
							for (short textIndex=0;textIndex<msgArr[i].length();textIndex++){
								char c=msgArr[i].charAt(textIndex);
								
								if(!Config.model.equals("N7370")){//非N7370
									// Column i sits at x+columnW*i and character k at
									// y+k*FONT_ROW_SPACE; k stays below the row length, so the
									// modulo leaves it unchanged.
									MyTools.drawCharWithShadow(g, c, x+columnW*i,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE, color, outerCor, Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawChar(c,x+columnW*i,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
								}
							}
						}else if(i== drawRow){
							for (short textIndex=0;textIndex<=drawIndex && textIndex<msgArr[i].length();textIndex++){
								char c=msgArr[i].charAt(textIndex);
								
								if(!Config.model.equals("N7370")){//非N7370
									MyTools.drawCharWithShadow(g, c, x+columnW*i,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE, color, outerCor, Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawChar(c,x+columnW*i,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
								}
							}
						}
					}
				}
				//恢复正常
				g.translate(-xOff,0);
			}else if(showType==SHOW_TYPE_RIGHT_TO_LEFT){
				int xOff=0;
				if((drawRow+1)*columnW>w){
					// Columns start at the right edge and move left, so the offset is positive and
					// slides earlier columns off the right side.
					xOff=((drawRow+1)*columnW-w)/columnW*columnW
									 +((((drawRow+1)*columnW-w)%columnW==0)?0:1)*columnW;
				}
				g.translate(xOff,0);
				for(int i=0; i<=maxRow; i++){
					if(msgArr!=null && i<msgArr.length){
						if(i< drawRow){
							for (short textIndex=0;textIndex<msgArr[i].length();textIndex++){
								char c=msgArr[i].charAt(textIndex);
								
								if(!Config.model.equals("N7370")){//非N7370
									MyTools.drawCharWithShadow(g, c, x+w-(i+1)*columnW,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE, color, outerCor, Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawChar(c,x+w-(i+1)*columnW,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
								}
							}
						}else if(i== drawRow){
							for (short textIndex=0;textIndex<=drawIndex && textIndex<msgArr[i].length();textIndex++){
								char c=msgArr[i].charAt(textIndex);
								
								if(!Config.model.equals("N7370")){//非N7370
									MyTools.drawCharWithShadow(g, c, x+w-(i+1)*columnW,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE, color, outerCor, Graphics.LEFT|Graphics.TOP);
								}else{
									g.drawChar(c,x+w-(i+1)*columnW,y+(textIndex)%(msgArr[i].length()+1)*Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
								}
							}
						}
					}
				}
				//恢复正常
				g.translate(-xOff,0);
			}
			// Restores a full-canvas clip so later drawing is not confined to this box.
			g.setClip(0,0,SceneCanvas.self.getWidth(),SceneCanvas.self.getHeight());
		}
	}

	/***按分隔符和总行高拆分字符串***/
	public static String[] splitStr(String strMsg,String strChar,int maxWidth){
		// Splits on the separator, then cuts each piece into chunks fitting maxWidth, returning
		// all chunks in order or null when there are none.
		String arr[]=(String[])null;
		String splitStr[]=Tools.splitStr(strMsg,strChar);
		Vector vc=new Vector();
		for(int i=0;splitStr!=null&&i<splitStr.length;i++){
			String tmp[]=splitStringByTotalLineHeight(splitStr[i],maxWidth);
			for(int j=0;tmp!=null&&j<tmp.length;j++){
				vc.addElement(tmp[j]);
			}
		}
		if(vc.size()>0){
			arr=new String[vc.size()];
			vc.copyInto(arr);
		}
		splitStr=null;
		return arr;
	}

	/***按总行高拆分字符串***/
	public static String[] splitStringByTotalLineHeight(String strMsg,int maxWidth){
		String fontVC[]=null;
		// A non-positive limit gives null; null or empty text gives one empty chunk.
		if(maxWidth<=0){
			return fontVC;
		}
		if (strMsg==null||strMsg.equals("")){
			fontVC=new String[]{""};
			return fontVC;
		}
		fontVC=(String[])null;
		StringBuffer sb=new StringBuffer("");
		// Keeps length times MyTools.FONT_ROW_SPACE within maxWidth; e.g. spacing 20 and maxWidth
		// 50 turn "abcde" into "ab", "cd", "e".
		for (int i=0;i<strMsg.length();i++){
			char c=strMsg.charAt(i);
			sb.append(c);
			if (sb.length()*MyTools.FONT_ROW_SPACE>maxWidth){
				sb.deleteCharAt(sb.length()-1);
				if (fontVC==null){
					 fontVC=new String[1];
				}else{
					String temStr[]=new String[fontVC.length+1];
					System.arraycopy(fontVC,0,temStr,0,fontVC.length);
					fontVC=temStr;
				}
				fontVC[fontVC.length-1]=sb.toString();
				sb.delete(0,sb.length());
				// The chunk is emitted without the overflowing character, and i steps back so that
				// character starts the next chunk.
				i--;
			}
		}
		if (sb.length()>0){
			if (fontVC==null){
				 fontVC=new String[1];
			}else{
				String temStr[]=new String[fontVC.length+1];
				System.arraycopy(fontVC,0,temStr,0,fontVC.length);
				fontVC=temStr;
			}
			fontVC[fontVC.length-1]=sb.toString();
		}
		return fontVC;
	}
}
