import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {
	static byte comState;
	boolean autoBattle;
	static byte bState;
	MySprite[] roles;
	MySprite[] enemySprite;
	byte state;
	private MySprite curEnemy;
	MySprite curRole;
	Loading loading;

	static int count_batter;//命中计数 连击
	private boolean isDrawCritNum ;
	private long  time_drawCritNum ;//开始的时间
	private Image img_batterNum1;
	private Image img_batterNum2;
	private Image img_batterWord;
	static byte menuIndex;
	private String msg;
	private boolean cityShock;
	private byte yOffSet_cityShock;
	private byte shock;
	private boolean isPlayExtraAv;
	private boolean isAskBuyLvLimit;
	private boolean isAskRevival;
	private boolean turnTimerOn;
	private boolean turnTimerOnAllDie;
	private boolean visible = false;

	private Image img_battleTime;
	private byte[] menuId = new byte[]{1,2,3,4,5,6};
	private void paint(Graphics g) {
		try
		{
			if(state==0)
			{
				if(loading!=null)
					loading.drawLoading(g);
				MyTools.touchChoice(4);
				return;
			}
			//没有角色不动作
			if(!visible)
				return;
			if(SceneCanvas.self.threadStep%2==0)
			{
				fingerShock();
			}
			if(cityShock)
			{
				if(SceneCanvas.self.threadStep%4==0)
				{
					yOffSet_cityShock=4;
				}else
					yOffSet_cityShock=0;
			}else
				yOffSet_cityShock=0;
			//平移 震动
			g.translate(0, yOffSet_cityShock);
			
			drawBack(g);
			MySprite[] sprite = new MySprite[roles.length+enemySprite.length];
			System.arraycopy(roles, 0, sprite, 0, roles.length);
			System.arraycopy(enemySprite, 0, sprite, roles.length, enemySprite.length);
			sortSprite(sprite,0);
			byte i;

			for (i = 0; i < sprite.length; i++) {
				if (sprite[i] == null)
					continue;
				// When an extra animation plays, this pass skips curRole and curEnemy. Those two
				// are drawn again after the black overlay so they stay on top.
				if (!isPlayExtraAv
						|| (curRole == null || curRole != sprite[i])
						&& (curEnemy == null || curEnemy != sprite[i])) {
					if (GameData.roleInTeam(sprite[i]))
						drawPlayer(g, sprite[i]);
					else
						drawEnemy(g, sprite[i]);
					sprite[i].paint(g);
					if (!GameData.roleInTeam(sprite[i])) {
						if (sprite[i].battleani != null && sprite[i].visible) {
							if (bState == 1 || bState == 2) {
								drawBldEfct2(g);
								drawEnemyHPMPBar(g, sprite[i]);
							}
							// Buff effects are hidden on the acting sprite (the enemy in bState 4,
							// the role in bState 3) while its skill is drawn.
							if (bState != 4 || curEnemy != sprite[i])
								drawBuffEffect(g, sprite[i]);
						}
					} else {
						if (bState != 3 || curRole != sprite[i])
							drawBuffEffect(g, sprite[i]);
					}
					drawAtkedAv(g, sprite[i]);
				}
			}
			if (bState == 3)
				drawPlayerSkill(g, curRole);
			else if (bState == 4)
				drawEnemySkill(g, curEnemy);
			if (isPlayExtraAv)
				drawBlackBg(g, 0, 0, SceneCanvas.self.width,
						SceneCanvas.self.height);
			for (i = 0; i < sprite.length; i++) { 
				// The second pass only runs while the extra animation plays. Otherwise the sprites
				// were already drawn in the first pass.
				if (i >= sprite.length || !isPlayExtraAv)
					break;
				if (sprite[i] == null)
					continue;
				if (!isPlayExtraAv
						|| (curRole == null || curRole == sprite[i])
						&& (curEnemy == null || curEnemy == sprite[i])) {
					if (GameData.roleInTeam(sprite[i]))
						drawPlayer(g, sprite[i]);
					else
						drawEnemy(g, sprite[i]);
					sprite[i].paint(g);
					if (!GameData.roleInTeam(sprite[i])) {
						if (sprite[i].battleani != null && sprite[i].visible) {
							if (bState == 1 || bState == 2)
								drawEnemyHPMPBar(g, sprite[i]);
							if (bState != 4 || curEnemy != sprite[i])
								drawBuffEffect(g, sprite[i]);
						}
					} else {
						if (bState != 3 || curRole != sprite[i])
							drawBuffEffect(g, sprite[i]);
					}
					drawAtkedAv(g, sprite[i]);
				}
			}
			if (bState != 5 && bState != 6) {
				int y_hp = 12;
				for (i = 0; i < roles.length; i++) {
					// Each role gets a third of the screen width. For example, at width 240, role
					// 1 starts at x = 82.
					int baseX = SceneCanvas.self.width*i / 3 + 2;
					g.drawImage(roles[i].img_smallFace, baseX , SceneCanvas.self.height - 36 - 2, 36);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - 36, MyTools.num6,
							MyTools.num6W, MyTools.num6H, 1, 69, SceneCanvas.self.width / 3);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - 24,
							MyTools.num7, MyTools.num7W, MyTools.num7H, 2, 69, SceneCanvas.self.width / 3);
					if(MyTools.num9==null)
						MyTools.loadNumberImg(9);
					drawHPMPBar(g, roles[i], baseX, SceneCanvas.self.height - y_hp,
							MyTools.num9, MyTools.num9W, MyTools.num9H, 3, 69, SceneCanvas.self.width / 3);
				}//画人物HP
				//战斗指令条
				int x_img_battleTime = (SceneCanvas.self.width - img_battleTime.getWidth())/2;
				int y_img_battleTime = 10;
				if(SceneCanvas.self.width > 240)
					y_img_battleTime = 18;
				g.drawImage(img_battleTime, x_img_battleTime, y_img_battleTime, Graphics.LEFT|Graphics.TOP);
				int y_img_smallHead =y_img_battleTime+16;
				short len_battleCommand = (short)img_battleTime.getWidth();
				for (i = 0; i < roles.length + enemySprite.length; i++) {
					MySprite curSprite = null;
					if(i < roles.length)//玩家
					{
						curSprite = roles[i];
						// Roles whose statusData[3] is at or below zero are left off the command
						// bar. Enemies are filtered the same way by enBaseData[0].
						if(curSprite == null || curSprite.statusData == null || curSprite.statusData[3] <= 0)
							continue;
						int curShock = 0;
						// The command bar is 16px tall, so heads are placed with their bottom edge
						// 16px below the bar's top.
						if(comState == 4 || comState == 2 ){
							if(curRole!=null && curRole.targetIndex!=null && Tools.intArrContain(curRole.targetIndex, i))
								curShock = shock;
						}
						// Head x is proportional to progress. For example, with a 200px bar, cur
						// 50 and total 100, the head sits 100px right of the bar start. The total
						// != 0 check avoids division by zero.
						if(curSprite.state_battleCount == 0 && curSprite.totalTime_battleCommand != 0)
							g.drawImage(curSprite.img_smallHead, curSprite.curTime_battleCommand*len_battleCommand/curSprite.totalTime_battleCommand+ x_img_battleTime, y_img_smallHead - curSprite.img_smallHead.getHeight() + curShock, Graphics.HCENTER|Graphics.TOP);

				}
					else
					{
						curSprite = enemySprite[i-roles.length];
						if(curSprite == null || curSprite.enemy == null || curSprite.enemy.enBaseData == null || curSprite.enemy.enBaseData[0] <= 0)
							continue;
						int curShock = 0;
						if(comState == 2 ){
							// Enemy targets are stored in targetIndex as enemy index + 10, which
							// keeps them apart from role indices. For example, with 3 roles, i = 4
							// maps to 11.
							if(curRole!=null && curRole.targetIndex!=null && Tools.intArrContain(curRole.targetIndex, i-roles.length+10))
								curShock = shock;
							
						}
						if(curSprite.state_battleCount == 0 && curSprite.totalTime_battleCommand != 0)
							g.drawImage(curSprite.img_smallHead, curSprite.curTime_battleCommand*len_battleCommand/curSprite.totalTime_battleCommand + x_img_battleTime, y_img_smallHead - curSprite.img_smallHead.getHeight() + curShock, Graphics.HCENTER|Graphics.TOP);
					}
				}
				
			}

			if (bState == 1 ){
				msg = null;
				drawRoleInfo(g);
			}
			else if ( bState == 2){
				switch(comState){
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					drawBattleInfo(g);
				}
			}
			else if ( bState == 5 ){
				// The flag makes the level-cap prompt appear once. On later frames the win screen
				// is drawn instead, so the frame that shows the prompt draws no win screen.
				if(isAskBuyLvLimit==false && !Game.inHeadLeader)//购买等级上限
				{
					isAskBuyLvLimit=true;
					StringBuffer bf=new StringBuffer();
					boolean isOutLVLimit=false;
					if(!SceneCanvas.self.game.eventManager.storyBattle)//在剧情中不考虑等级上限
						for(i=0;i<roles.length;i++)
						if(roles[i].statusData[0]>=SmsPan.lvLimit)
						{
							if(SmsPan.isBuyLvLimit==false)
							{
								bf.append(roles[i].name+" ");
								isOutLVLimit=true;
							}
						}
					if(isOutLVLimit==true)
					{
						// Auto battle stops so the prompt waits for player input.
						autoBattle=false;
						bf.append("已达"+SmsPan.lvLimit+"级上限，未开启“等级上限”功能将无法获得经验");
						bf.append("，开启此功能后，将取消此上限，可无限升级，是否开启？");
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[18][0], bf.toString(), 2, 500, (byte) 2, (byte) 1);						
					}

				}
				else
					drawBattleWin(g);
			}
			else if ( bState == 6 ){
				// As with the level cap, the revival prompt is asked only once. On later frames
				// the lose screen is drawn.
				if(!isAskRevival){
					isAskRevival=true;
					if(SceneCanvas.self.game.eventManager.mustLose==false)//不是必输的战斗
					{
						autoBattle=false;//显示对话框的时候自动战斗结束 
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[0][0], "是否立即复活全体战斗人物？", 2, 500, (byte) 2, (byte) 1);
					}
				}
				else
					drawBattleLose(g);
			}
			else if ( bState == 10 ){
				drawOpenBox(g);
			}else if (bState == 11)
				drawAllDieEffect(g);
			String note=null;
			int y_note = SceneCanvas.self.height - 96 + 4;
			if(bState==3 ||bState == 4||bState == 11){
				boolean isPlayOver1;
				boolean isPlayOver2;
				boolean isPlayOver3=false;
				if(count_batter>0)
				{
					if(img_batterWord==null)
					{
						img_batterWord= Pool.getImageFromPool(
								"/battle/240menust54.png", 0);
						img_batterNum1= Pool.getImageFromPool(
								"/battle/240menust55.png", 0);
						img_batterNum2= Pool.getImageFromPool(
								"/battle/240menust56.png", 0);
					}
					if(img_batterWord!=null)
					{
						Image img_num = img_batterNum1;//数字
						if (isDrawCritNum ) {
							if (time_drawCritNum == 0)
								time_drawCritNum = System.currentTimeMillis();
							// The second number image is shown for 1000 ms from its first drawn
							// frame, then it reverts to the normal image.
							if (System.currentTimeMillis() - time_drawCritNum > 1000) {
								isDrawCritNum = false;
								time_drawCritNum = 0;
							}
							img_num = img_batterNum2;
						}
						// The digit image is a strip of 10 equal-width digits.
						int w_numClip = img_num.getWidth() / 10;//数字分割的宽度
						int x_num = SceneCanvas.self.width/2-15;
						int y_num = 50;
						Tools.drawNumberImage(g,
								count_batter,
								x_num,
								y_num,
								img_num,
								w_numClip,//数字宽度
								img_num.getHeight(),//数字高度
								Graphics.LEFT|Graphics.TOP);
						// The word is placed right after the last digit and centred vertically
						// against the digit height.
						g.drawImage(img_batterWord,
								Tools.getNumberLength(count_batter)* w_numClip + x_num,
								y_num + (img_num.getHeight() - img_batterWord.getHeight()) / 2,
								Graphics.LEFT|Graphics.TOP);
					}
				}
				isPlayOver1 = drawSpecialEffect(g);
				isPlayOver2 = drawBldEfct(g);
				// The enemy-disappear effect is only drawn once both timers are off and the other
				// effects have finished. Only then does the state return to 1 and the combo count
				// reset.
				if(turnTimerOn==false&&turnTimerOnAllDie==false&&isPlayOver1&&isPlayOver2&&!isPlayExtraAv)
					isPlayOver3=isDrawOverEnemyDisappear(g);			
				if((turnTimerOn==false&&turnTimerOnAllDie==false&&isPlayOver1&&isPlayOver2&&isPlayOver3))
				{
					bState = 1;
					count_batter=0;
				}
			}
			
			else if(bState==12){//画持续效果
				boolean isPlayOver1 = drawBldEfct1(g);
				boolean isPlayOver2 = false;
				if(isPlayOver1)
					isPlayOver2 = isDrawOverEnemyDisappear(g);
				if(isPlayOver1 && isPlayOver2){
					bState=1;
					
				}
				note = "持续效果中";
				
			}
			if(bState ==3 ||bState == 4){
				if(autoBattle){
					if(Config.touchScreen){
						note="点击此处停止自动战斗";
						// The touch area is {x, y, width, height}: a full-width strip one text row
						// high at the note position.
						int[] area = new int[4];
						area[1] = y_note;
						area[2] = SceneCanvas.self.width;
						area[3] = Tools.FONT_ROW_SPACE;
						MyTools.touchAreaOf9 = area;
					}
					else
						note="按任意键停止自动战斗";
				}
			}else
				MyTools.touchAreaOf9 = null; 

			if(note!=null && !"".equals(note))
			{
				SystemPan.drawMenuBg(g, 0, y_note, SceneCanvas.self.width);
				int x_msg=3;
				int y_msg=y_note+(SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
				int w_msgArea=SceneCanvas.self.width-x_msg-3;
				// A note that does not fit the width scrolls in red. A shorter one is centred in
				// white.
				if(Tools.myFont.stringWidth(note)>w_msgArea)
					MyTools.drawScrollText(g, note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xFF0000);
				else
				{
					g.setColor(0xFFFFFF);
					g.drawString(note, x_msg+w_msgArea/2, y_msg, Graphics.HCENTER|Graphics.TOP);
				}
			}
			g.translate(0, -yOffSet_cityShock);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 画战斗按钮
	 * **/
	private void drawBtMenu(Graphics g)
	{
		btMenu.setPosition( SceneCanvas.self.width/2 , SceneCanvas.self.height/2 );
		btMenu.paint(g);
		if( SceneCanvas.self.threadStep%3==0 )
		{
			// Every 3rd frame, a non-zero action that has reached its last frame reloads the
			// pictures and returns to action 0.
			if( btMenu.getActID()!=0 && btMenu.getFrame()==(btMenu.getFrameLength()-1) )
			{
				btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
				btMenu.setAct( 0 );
			}
		}
		if( SceneCanvas.self.threadStep%2==0 )
		{
			if( btMenu.getActID()==0 )
				btMenu.nextFrame( true );
			else
				btMenu.nextFrame( false );
		}
	}
	Animate btMenu;		//菜单动画
	private String avPicName[];

	//切换战斗菜单，reSet为真时重新载入菜单
	public void doMenuChange(int gameAction, boolean reSet)
	{
		if(reSet)
		{
			btMenu = null;
			menuId = null;
			btMenu = new Animate();
			btMenu.readFile("/battle/btmenu01.av", "/battle/pics", 0);
			menuId = new byte[]{1,2,3,4,5,6};
		}
		else
		{
			byte temp;
			// Actions 1 and 6 swap pairs 0-3, 1-2 and 4-5. Applying them twice restores the order.
			if(gameAction == 1 || gameAction == 6)
			{
				//两两交换
				temp = menuId[0];
				menuId[0] = menuId[3];
				menuId[3] = temp;
				temp = menuId[1];
				menuId[1] = menuId[2];
				menuId[2] = temp;
				temp = menuId[4];
				menuId[4] = menuId[5];
				menuId[5] = temp;
			}
			else if(gameAction == 2)
			{
				//向前轮转
				temp = menuId[0];
				menuId[0] = menuId[1];
				menuId[1] = menuId[2];
				menuId[2] = menuId[3];
				menuId[3] = menuId[4];
				menuId[4] = menuId[5];
				menuId[5] = temp;
			}
			else if(gameAction == 5)
			{
				//向后轮转
				temp = menuId[5];
				menuId[5] = menuId[4];
				menuId[4] = menuId[3];
				menuId[3] = menuId[2];
				menuId[2] = menuId[1];
				menuId[1] = menuId[0];
				menuId[0] = temp;
			}
		}
		avPicName = new String[12];
		// Each picture slot takes its id from a fixed menuId position. The ids are single digits 1
		// to 6.
		avPicName[0] = "240btmss0" + menuId[0] + ".png";
		avPicName[1] = "240btmss0" + menuId[5] + ".png";
		avPicName[2] = "240btmss0" + menuId[1] + ".png";
		avPicName[3] = "240btmss0" + menuId[4] + ".png";
		avPicName[4] = "240btmss0" + menuId[2] + ".png";
		avPicName[5] = "240btmss0" + menuId[3] + ".png";
		avPicName[6] = "240btms0" + menuId[3] + ".png";
		avPicName[7] = "240btms0" + menuId[0] + ".png";
		avPicName[8] = "240btms0" + menuId[5] + ".png";
		avPicName[9] = "240btms0" + menuId[1] + ".png";
		avPicName[10] = "menuy02.png";
		avPicName[11] = "240btmf01.png";
		// The menu entry at position 0 is the selected one.
		menuIndex = menuId[0];
	}

	//按当前选中的菜单项重排菜单并载入图片
	private void setMenu()
	{
		// The order is rotated so menuIndex comes first. A value outside 1 to 6 keeps the current
		// order. btMenu must already be loaded.
		if(menuIndex == 1)
			menuId = new byte[]{1,2,3,4,5,6};
		else if(menuIndex == 6)
			menuId = new byte[]{6,1,2,3,4,5};
		else if(menuIndex == 3)
			menuId = new byte[]{3,4,5,6,1,2};
		else if(menuIndex == 5)
			menuId = new byte[]{5,6,1,2,3,4};
		else if(menuIndex == 2)
			menuId = new byte[]{2,3,4,5,6,1};
		else if(menuIndex == 4)
			menuId = new byte[]{4,5,6,1,2,3};
		avPicName = new String[12];
		avPicName[0] = "240btmss0" + menuId[0] + ".png";
		avPicName[1] = "240btmss0" + menuId[5] + ".png";
		avPicName[2] = "240btmss0" + menuId[1] + ".png";
		avPicName[3] = "240btmss0" + menuId[4] + ".png";
		avPicName[4] = "240btmss0" + menuId[2] + ".png";
		avPicName[5] = "240btmss0" + menuId[3] + ".png";
		avPicName[6] = "240btms0" + menuId[3] + ".png";
		avPicName[7] = "240btms0" + menuId[0] + ".png";
		avPicName[8] = "240btms0" + menuId[5] + ".png";
		avPicName[9] = "240btms0" + menuId[1] + ".png";
		avPicName[10] = "menuy02.png";
		avPicName[11] = "240btmf01.png";
		btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
		btMenu.setAct( 0 );
		menuIndex = menuId[0];
	}

	//计时 返回时间

	public int getTime(int v){
		System.out.println("v="+v);
		int maxTime = 4000;
		int maxV = 1000;
		// A v of zero or less counts as 1. For example, v = 250 with battleRunTime 0 gives 4000 -
		// 1000 = 3000.
		int time= maxTime - maxTime * (v<=0?1:v)/maxV- GameData.battleRunTime;
		// A v of 1000 or more, or a large battleRunTime, would give zero or less. The result is
		// held at a minimum of 1.
		if(time<=0)
			time=1;
		System.out.println("time="+time);
		return time ;
	}

	//查找技能在技能组中的下标，找不到返回-1
	public static short getSkillSetIndex(short[][] skillSet,int skillId) {
		short index = -1;
		// A null skillSet returns -1. Each row must be non-null with at least one entry. The first
		// row whose column 0 matches wins.
		for (short i = 0; skillSet != null && i < skillSet.length; i++) {
			if (skillSet[i][0] == skillId) {
				index = i;
				break;
			}
		}
		return index;
	}
	
}
