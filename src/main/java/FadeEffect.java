/*
 * Draws full-screen black transitions, one step per paint call, in one of four styles chosen by
 * setType. setFadeIn or setFadeOut seeds fadeX and raises a flag; paint then draws the current
 * step, advances fadeX and, once past the step limit, calls showFadeInOver or showFadeOutOver.
 * Those clear the flag, reset fadeX to 0, and either advance the event script or resume the game.
 */
import javax.microedition.lcdui.Graphics;

public final class FadeEffect {
	private static byte TYPE_PILLAR = 0;;// 竖条
	private static byte TYPE_blind1 = 1;// 百叶窗一种
	private static byte TYPE_blind2 = 2;// 百叶窗二种
	private static byte TYPE_WaveDown = 3;// 下坠窗
	/**
	 * Number of style codes; paint recognizes only the values 0 through 3.
	 */
	static byte COUNT=4;
	private boolean showFadeIn;
	private boolean showFadeOut;

	private byte type;
	private short toSceneNum;// 返回剧本的id
	private short toScenePos;// 返回剧本的位置
	private int fadeX;
	/**
	 * Cell and stripe spacing in pixels; blind2 and wave-down stop once fadeX reaches blindW+6 =
	 * 36.
	 */
	private int blindW=30;
	
	public void setType(int type){
		this.type=(byte)type;
	}
	
	/**
	 * blind2 and wave-down keep the current fadeX here, which both finish methods leave at 0.
	 */
	public void setFadeIn() {
		showFadeIn = true;
		showFadeOut = false;

		if (type == TYPE_PILLAR) {
			fadeX = 0;
		}else if(type == TYPE_blind1){
			fadeX=blindW;
		}

	}

	public void setFadeOut() {
		showFadeIn = false;
		showFadeOut = true;

		if (type == TYPE_PILLAR) {
			// Starting one screen width to the left makes the black block slide in from the left
			// edge.
			fadeX = -SceneCanvas.self.getWidth();
		}else if(type == TYPE_blind1){
			fadeX=0;
		}else{
			fadeX=0;
		}

	}

	public boolean inFading() {
		return showFadeIn || showFadeOut;
	}

	private void setSceneAfterFadeOut(int num, int pos) {
		toSceneNum = (short) num;
		toScenePos = (short) pos;
	}

	public void paint(Graphics g) {
		g.setColor(0);
		if (type == TYPE_PILLAR) {
			 if (showFadeIn) {
				 // Bars 4, 8, 12 and 16 px wide at 20 px spacing lead a solid block from fadeX+80,
				 // all moving 20 px per frame; on a 240-px screen fadeX reaches 260 after 13
				 // frames and the fade ends.
				 int colSpace=20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 80, 0, SceneCanvas.self.getWidth(),
						SceneCanvas.self.getHeight());
				fadeX+=20;
				if (fadeX>SceneCanvas.self.getWidth()) {
					showFadeInOver();
				}
			}else if(showFadeOut){
				// Tested before drawing, so the final frame, with fadeX reset to 0, still paints
				// the whole screen black.
				if(fadeX>=0){
					showFadeOutOver();
				}
				int colSpace=20;
				g.fillRect(fadeX, 0, 4, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + colSpace, 0, 8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 40, 0, 12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX + 60, 0, 16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX , 0, SceneCanvas.self.getWidth(),
				SceneCanvas.self.getHeight());
				
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+colSpace-16, 0,16, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+40-12, 0,12, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+60-8, 0,8, SceneCanvas.self.getHeight());
				g.fillRect(fadeX+SceneCanvas.self.getWidth()+80-4, 0,4, SceneCanvas.self.getHeight());

				// Clamped to 0: from -240 it takes 12 steps to reach 0, and the next frame ends
				// the fade.
				if(fadeX+20<=0){
					fadeX+=20;
				}else{
					fadeX=0;
				}

			}
		}else if(type == TYPE_blind1){
			// One extra cell covers partial cells at the right and bottom; the byte cast needs
			// fewer than 127 cells in each direction.
			final byte columns=(byte)(SceneCanvas.self.width/blindW+1);
			final byte rows=(byte)(SceneCanvas.self.height/blindW+1);
			if(showFadeIn){
				for (int i = 0; i < columns; i++) {
					for (int j = 0; j < rows; j++) {
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);
					}
				}
				// Squares shrink from 30 by 3, so the fade ends after 11 frames, once the side
				// drops below 0.
				fadeX-=3;
				if(fadeX<0){
					showFadeInOver();
				}
			}else if (showFadeOut) {
				for (int i = 0; i < columns; i++) {
					for (int j = 0; j < rows; j++) {
						g.fillRect(blindW*i, blindW*j, fadeX, fadeX);
					}
				}
				fadeX+=3;
				if(fadeX>blindW){
					fadeX=0;
					showFadeOutOver();
				}
			}
		}else if(type == TYPE_blind2){
			int count=SceneCanvas.self.width/blindW;
			if(SceneCanvas.self.width%blindW!=0){
				count++;
			}
			if(showFadeIn){
				for (int i = 0; i < count; i++) {
					// At fadeX 30 and 33 the stripe width is zero or negative, so those frames
					// fill nothing before the end at 36.
					g.fillRect(blindW*i,0,blindW-fadeX,SceneCanvas.self.height);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeInOver();
				}
			}else if (showFadeOut) {
				for (int i = 0; i < count; i++) {
					g.fillRect(blindW*i,0,fadeX,SceneCanvas.self.height);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					fadeX=0;
					showFadeOutOver();
				}
			}
		}else if(type == TYPE_WaveDown){
			if(showFadeIn){
				// Row count is rounded up: a 320-px height gives 11 rows.
				final int num=(SceneCanvas.self.height+blindW-1)/blindW;
				for (int i = 0; i < num; i++) {
					// 从最下面一行开始往上逐行处理
					g.setClip(0, (num-1-i)*blindW,SceneCanvas.self.width,blindW-fadeX-i);
					g.fillRect(0,(num-1-i)*blindW,SceneCanvas.self.width,blindW-fadeX-i);
				}
				
				fadeX+=3;
				if(fadeX>=blindW+6){
					showFadeInOver();
				}
			}else if (showFadeOut) {
				final int num=(SceneCanvas.self.height+blindW-1)/blindW;
				for (int i = 0; i < num; i++) {
					g.setClip(0,blindW*i,SceneCanvas.self.width,fadeX-i);
					g.fillRect(0,blindW*i,SceneCanvas.self.width,fadeX-i);
				}
				fadeX+=3;
				if(fadeX>=blindW+6){
					fadeX=0;
					showFadeOutOver();
				}
			}
		}
	}
	
	/**
	 * With EventManager.clearEnemy set, hides sprites of layerType 1 and spriteType 3 while the
	 * screen is black, clears the flag and advances the event script; otherwise resumes the game.
	 */
	public void showFadeOutOver() {
		fadeX = 0;
		showFadeOut = false;
		if (EventManager.clearEnemy) {
			for (short i = 0; SceneCanvas.self.game.spriteLayer != null
					&& SceneCanvas.self.game.spriteLayer.sprites != null
					&& i < SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
				if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
						&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1
						&& ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 3) {
					SceneCanvas.self.game.spriteLayer.sprites[i].visible = false;//图片设置不显示
				}
			}
			EventManager.clearEnemy=false;//重置
			if(SceneCanvas.self.game.eventManager!=null){
				SceneCanvas.self.game.eventManager.nextScript(0, 24);
			}
		} else {
			SceneCanvas.self.game.start();// 继续
		}
	}
	/**
	 * A pending EventManager.showEnemy makes those sprites visible again; the script advances
	 * whether or not that flag was set.
	 */
	public void showFadeInOver() {
		fadeX = 0;
		showFadeIn = false;
		if (EventManager.showEnemy) {
			EventManager.showEnemy = false;
			if (SceneCanvas.self.game.spriteLayer != null && SceneCanvas.self.game.spriteLayer.sprites != null) {
				for (short i = 0; i<SceneCanvas.self.game.spriteLayer.sprites.length; i++) {
					if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
							&& SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1
							&& ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType == 3) {
						SceneCanvas.self.game.spriteLayer.sprites[i].visible=true;
					}
				}
			}
		} 
		if (SceneCanvas.self.game.eventManager != null) {
			SceneCanvas.self.game.eventManager.nextScript(0, 24);
		}
	}

}
