/*
 * Loads the current scene's event definitions and runs their scripts through a small interpreter.
 * readFile and readSceneChangeFile build Event arrays with trigger rectangles. checkAutoEvent,
 * checkManualEvent, checkSceneChangeEvent and checkSpecialAutoEvent compare the leader's box or an
 * event number against them, and startEvent resets the interpreter for the chosen event. Each
 * executeEvent call then dispatches rows from step through doCommonEvent, which changes game
 * singletons and moves step on through nextScript, either at once or later for commands that start
 * something lasting. Condition rows, braces and two flat stacks keyed by nesting depth decide
 * which rows are skipped.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One instance holds the state of a single running event; inEventAutoPlay blocks every start path
 * until stopEvent clears it, so events never overlap.
 */
public final class EventManager
{
	/**
	 * Rebuilt by readFile for each scene. It stays null when no block passes the finished, phase,
	 * prerequisite and area filters, and the loops over it check for null first.
	 */
	private Event[] events;//脚本块 有事件脚本 控制块脚本 完成事件后执行脚本块
	/**
	 * Latest result of getTouchedEvent inside checkAutoEvent, compared against lastEvent to detect
	 * entering a new block.
	 */
	private Event newEvent;
	/**
	 * The auto block the leader's box touched on the previous check. An event fires only when the
	 * touched block differs from this one, so standing inside a block does not retrigger it, and
	 * stepping off every block resets it to null.
	 */
	private Event lastEvent;
	//事件
	Event manualEvent;
	/**
	 * Set true at the end of most commands doCommonEvent carries out, and cleared again at the end
	 * of each executeEvent call that gets past its early returns.
	 */
	static boolean notAllowKey;
	//控制
	Event newSceneChangeEvent;
	/**
	 * Built by readSceneChangeFile, one entry per pairing of a change area with a connection
	 * record. Each has id 0 and loop true, so checkFinishEvent never records an exit as finished.
	 */
	private Event[] sceneChangeEvents;
	int[] areaShow;
	//标记
	byte battleResult;
	boolean mustLose;//是否必须失败
	boolean storyBattle;//是否为剧情战斗
	boolean eventBattle;//是否为事件脚本战斗
	boolean inManualEvent;//是否在手动事件中
	boolean inJumpArea;//是否在跳跃区域中
	boolean inEventAutoPlay;//是否正在播放事件
	/**
	 * Set by the "执行自动事件" row just before it stops the event and changes scene.
	 */
	static boolean loadAutoEventScene=false;//在事件中载入特殊事件开始场景
	/**
	 * Set by startEvent and cleared by stopEvent; executeEvent returns at once while it is false.
	 */
	boolean toExecuteEvent;//是否可以自动执行事件
	boolean isEventEnterSystemPan;//是否由事件进入系统界面
	boolean eventSystemPan;//在事件脚本中是否可以打开系统面板
	boolean isTeach;//教学
	/**
	 * Tip text stored by the "教学" row together with isTeach.
	 */
	String str_teach;
	/**
	 * Key text stored by the "教学" row, paired with str_teach.
	 */
	String key_teach;
	//脚本
	Event eventObj;
	/**
	 * Set by checkManualEvent for a type 5 auto block while the leader is not in the sky, and
	 * cleared on any check that finds none.
	 */
	Event jumpEvent;
	/**
	 * Raised by "{" and lowered by "}" but never below 0; startEvent resets it. Both stacks use it
	 * as their key.
	 */
	private short nestedLayer;//嵌套深度 记录执行条件嵌套深度
	/**
	 * Copied from conditionTag by nextScript. "{" pushes it, so a block runs only if the row just
	 * before the brace ended true. It starts true, so a "{" with no condition before it opens a
	 * block that runs.
	 */
	private boolean lastCondition;//上一个条件的结果
	/**
	 * Loaded by "连续执行 N" and decremented once for each row executeEvent dispatches, comment rows
	 * included. While it is above 0, nextScript(1,...) advances instead of waiting, so waiting
	 * commands run back to back.
	 */
	private short continueExecScript;//要连续执行脚本的数量
	/**
	 * nextScript copies a set value into lastCondition and then clears it to 0. A true result
	 * writes 1 only while it is still 0, so a chained condition that fails after an earlier true
	 * one leaves 2 and the whole row ends false.
	 */
	private byte conditionTag;//脚本条件标记 0=还未标记 1=真 2=假
	/**
	 * Copy of the "连续执行" count. nextScript types 0 and 2 decrement it, and a type 2 advance moves
	 * step only once it has reached 0.
	 */
	private short coopScriptCount;//配合连续条件

	/**
	 * Set true by the "隐藏地图怪" row; nothing here clears it.
	 */
	static boolean clearEnemy;//隐藏地图怪
	/**
	 * Set true by the "显示地图怪" row; nothing here clears it.
	 */
	static boolean showEnemy;//显示地图怪
	//记录选择结果 帮助判断是否符合条件 用于选择脚本中
	private String[] chooseResultStack;
	//执行条件
	private short[] conditionStack;

	//是否忽略事件
	private boolean ingoreEvent;
	//在事件中特殊自动事件
	static Event[] specialAutoEvents;
	//暂停
	private boolean doPause;
	/**
	 * System time in milliseconds when the current "暂停" began.
	 */
	private long pauseStartTime;
	/**
	 * Pause length in milliseconds taken from the "暂停" row. Because it is a short, it cannot
	 * exceed 32767.
	 */
	private short pauseTime;
	//备注
	private boolean remark;
	//颜色表示事件
	private int colorTimeCount;
	/**
	 * Together with colorTimeCount, drives the red and blue blink in paintComeAndGoNote.
	 */
	private int colorIndex; 

	/**
	 * Index of the script row to run next. startEvent resets it to 0; only nextScript and the
	 * comment skipping in executeEvent move it forward.
	 */
	short step;
	/**
	 * Highest row already dispatched, -1 before the first. executeEvent runs the row at step only
	 * when step is past this, so a command that leaves step unchanged is not re-run, and the event
	 * waits until something calls nextScript.
	 */
	private short prepStep=-1;

	/**
	 * Empty constructor; the state is filled by readFile, readSceneChangeFile and startEvent.
	 */
	public EventManager()
	{
	}
	//记录选择结果
	public void addChooseStack(String result)
	{
		// Pairs are stored flat as [layer as text, result]. A pair for the current nestedLayer is
		// overwritten, otherwise the array grows by two. Example: at layer 1, recording "A" and
		// then "B" leaves ["1","B"], not two pairs.
		if(chooseResultStack!=null)
		{
			boolean found=false;
			for(short i=0;i<chooseResultStack.length;i+=2)
			{
				if(chooseResultStack[i].equals(nestedLayer+""))
				{
					chooseResultStack[i+1]=result;//已记录 就修改数据值
					return;
				}
			}
			if(!found)
			{
				String[] tmp=new String[chooseResultStack.length+2];
				System.arraycopy(chooseResultStack, 0, tmp, 0, chooseResultStack.length);
				chooseResultStack=tmp;
				chooseResultStack[chooseResultStack.length-2]=nestedLayer+"";
				chooseResultStack[chooseResultStack.length-1]=result;
			}
		}
		else
		{
			chooseResultStack=new String[2];
			chooseResultStack[0]=nestedLayer+"";
			chooseResultStack[1]=result;
		}
	}

	//移除最后选择结果
	private void removeChooseStack()
	{
		// Scans the pairs from the end back to the start and keeps the lowest position whose layer
		// equals nestedLayer. It then truncates the array there, dropping that pair and every pair
		// after it. Example: ["0","x","1","y"] at layer 1 finds position 2 and leaves ["0","x"]. A
		// match at position 0 sets the array to null; no match leaves it unchanged.
		if(chooseResultStack!=null)
		{
			short index=-1;
			// i walks the result slots at odd positions, so i-1 is the layer slot of each pair.
			for(int i=chooseResultStack.length-1;i>0;i-=2)
			{
				if(Tools.str2int(chooseResultStack[i-1])==nestedLayer)
				{
					index=(short)(i-1);
				}
			}
			if(index>0)
			{
				String[] tmp=new String[index];
				System.arraycopy(chooseResultStack, 0, tmp, 0, tmp.length);
				chooseResultStack=tmp;
			}
			else if(index==0)
			{
				chooseResultStack=null;
			}
		}
	}

	//得到当前嵌套层的选择结果 没有记录时返回null
	private String getChooseResultFromStack()
	{
		// Linear search over the layer slots. The null test in the loop condition covers an empty
		// stack, which returns null like a missing layer.
		for(short i=0;chooseResultStack!=null&&i<chooseResultStack.length-1;i+=2)
		{
			if(Tools.str2int(chooseResultStack[i])==nestedLayer)
			{
				return chooseResultStack[i+1];
			}
		}
		return null;
	}

	//把最后结果加入条件栈
	private void addToConditionStack(boolean result)
	{
		// Same flat pair layout as the choice stack but with shorts: [layer, 1 for true or 0 for
		// false]. Re-entering a layer overwrites its flag instead of adding a second pair.
		if(conditionStack!=null)
		{
			boolean found=false;
			for(short i=0;i<conditionStack.length;i+=2)
			{
				if(conditionStack[i]==nestedLayer)
				{
					conditionStack[i+1]=(result==false)?(short)0:(short)1;//已记录 就修改数据值
					return;
				}
			}
			if(!found)
			{
				short[] tmp=new short[conditionStack.length+2];
				System.arraycopy(conditionStack, 0, tmp, 0, conditionStack.length);
				conditionStack=tmp;
				conditionStack[conditionStack.length-2]=nestedLayer;
				conditionStack[conditionStack.length-1]=(result==false)?(short)0:(short)1;
			}
		}
		else
		{
			conditionStack=new short[2];
			conditionStack[0]=nestedLayer;
			conditionStack[1]=(result)?(short)1:(short)0;
		}
	}

	//移除最后结果
	private void removeLastFromConditionStack()
	{
		// Same truncation as removeChooseStack. It cuts at the lowest pair for the current layer,
		// which also drops any deeper layers recorded after it.
		if(conditionStack!=null)
		{
			short index=-1;
			for(int i=conditionStack.length-1;i>0;i-=2)
			{
				if(conditionStack[i-1]==nestedLayer)
				{
					index=(short)(i-1);
				}
			}
			if(index>0)
			{
				short[] tmp=new short[index];
				System.arraycopy(conditionStack, 0, tmp, 0, tmp.length);
				conditionStack=tmp;
			}
			else if(index==0)
			{
				conditionStack=null;
			}
		}
	}

	/*得到执行条件结果
	 返回真表示条件执行 返回假表示跳过条件执行 */
	private boolean getConditionFromStack()
	{
		// A row runs only if no pair at this layer or any outer layer holds 0, so one false block
		// hides everything nested in it. Example: pairs [1,1, 2,0] give false at layer 2 and true
		// at layer 1, where only [1,1] is checked.
		for(short i=0;conditionStack!=null&&i<conditionStack.length-1;i+=2)
		{
			if(conditionStack[i]<=nestedLayer&&conditionStack[i+1]==0)
			{
				return false;
			}
		}
		return true;
	}

	public void readFile(String file,int phase)
	{
		// Clears the previous scene's events first, so a missing or unreadable file leaves the
		// scene with none.
		events=null;
		String eventFile=Tools.readUTFFile(file);
		if(eventFile!=null)
		{
			Vector vc=new Vector();
			// eventAmount counts every block in the file across all phases. Blocks are cut out by
			// 1-based number between "eventN:" and "eventNEnd".
			short allPhaseEventAmount=Tools.getShortProperty(eventFile, "eventAmount");
			for(short i=0;i<allPhaseEventAmount;i++)
			{
				String eventContent=Tools.getSubString(eventFile, "event"+(i+1)+":","event"+(i+1)+"End");
				if(eventContent!=null)//判断取事件内容是否有错误
				{
					short id=Tools.getShortProperty(eventContent, "id");
					// Events already finished are not loaded at all, so they cannot fire in this
					// scene.
					if(!Tools.intArrContain(GameData.finishedEvent, id))
					{
						byte type=Tools.getByteProperty(eventContent, "type");
						short[] eventPhase=Tools.getShortArrProperty(eventContent, "phase");
						int[] preEvent=Tools.getIntArrProperty(eventContent, "preEvent");
						//修正数组值为0
						if(eventPhase!=null&&eventPhase.length==1&&eventPhase[0]==0)
						{
							// A lone 0 means no phase restriction, and a null list lets the event
							// load in any phase.
							eventPhase=null;
						}
						boolean allowAdd=true;
						// An event with a phase list loads only when the list contains the phase
						// passed in.
						if(eventPhase==null||(eventPhase!=null&&Tools.intArrContain(eventPhase, phase)))
						{
						}
						else
						{
							allowAdd=false;
						}
						//修正数组值为0
						if(preEvent!=null&&preEvent.length==1&&preEvent[0]==0)
						{
							// A lone 0 likewise means the event has no prerequisites.
							preEvent=null;
						}
						if(allowAdd&&preEvent!=null)
						{
							// Every listed prerequisite must already be finished; the first one
							// that is missing drops the event.
							for(int j=0;j<preEvent.length;j++)
							{
								if(!Tools.intArrContain(GameData.finishedEvent, preEvent[j]))
								{
									allowAdd=false;
									break;
								}
							}
						}
						if(allowAdd)
						{
							String name=Tools.getStrProperty(eventContent, "name");
							short[] area=Tools.getShortArrProperty(eventContent, "area");
							boolean isAuto=Tools.getBooleanProperty(eventContent, "auto");
							boolean loop=Tools.getBooleanProperty(eventContent, "loop");
							boolean enable=Tools.getBooleanProperty(eventContent, "enable");
							String[][] script=null;
							// Types 2 to 4 parse their script lines with an extra tab argument to
							// getStrLineArrEx2. Just below, they are forced to manual and looping,
							// whatever the file's auto and loop keys say.
							if(type>=2&&type<=4)
							{
								script=Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd",null,"\t");
							}
							else
							{
								script=Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd",null);
							}
							if(type>=2&&type<=4)
							{
								isAuto=false;
								loop=true;
							}
							// Blocks without an area are left out, since every trigger test and
							// both paint methods read area[0] to area[3].
							if(area!=null)
							{
								if(eventPhase==null||(eventPhase!=null&&Tools.intArrContain(eventPhase, phase)))
								{
									Event spEvent=new Event();
									spEvent.id=id;
									spEvent.type=type;
									spEvent.name=name;
									spEvent.area=area;
									spEvent.isAuto=isAuto;
									spEvent.loop=loop;
									spEvent.enable=enable;
									spEvent.script=script;
									vc.addElement(spEvent);
								}
							}
						}
					}
				}
			}
			// The Vector keeps file order, which is the priority order when several blocks overlap
			// the leader's box.
			if(vc.size()>0)
			{
				events=new Event[vc.size()];
				vc.copyInto(events);
			}
		}
	}

	//换场景文件
	public void readSceneChangeFile(int sceneNum)
	{
		// Drops the previous scene's exits before loading. It returns with none when the
		// connection table is missing or the scene has no entry in the change tables.
		sceneChangeEvents=null;
		GameData.getSceneChangeLib();
		if(GameData.allSceneConnect==null)
		{
			return;
		}
		int sceneNumberIndex=GameData.getChangeSceneNumberIndex(sceneNum);
		if(sceneNumberIndex<0)
		{
			return;
		}
		// This scene's change areas are indexed in the same order as its connection records, which
		// are gathered next.
		short[][] curSceneChangeArea=GameData.allSceneChangeArea[sceneNumberIndex];
		// Also publishes this scene's table of entry positions and directions on Game.
		Game.firstRolePosDir=GameData.allScenefirstRolePosDir[sceneNumberIndex];
		short[][] curSceneAllConnect=null;
		// Collects every connection record whose first value is this scene number, keeping table
		// order so that the i-th record matches the i-th change area.
		for(int i=0;i<GameData.allSceneConnect.length;i++)
		{
			if(GameData.allSceneConnect[i][0]==sceneNum)
			{
				curSceneAllConnect=Tools.addToShortArr2(curSceneAllConnect,GameData.allSceneConnect[i]);
			}
		}
		Vector vc=new Vector();
		// Pairing stops at the shorter of the two lists; extra areas or extra records are ignored.
		for(int i=0;curSceneChangeArea!=null&&curSceneAllConnect!=null&&i<curSceneChangeArea.length&&i<curSceneAllConnect.length;i++)
		{
			if(curSceneAllConnect[i]==null)
			{
				continue;
			}
			// In a record, value 2 is the target scene and value 3 is the 1-based entry position
			// in that scene.
			short nextSceneNum=curSceneAllConnect[i][2];
			short nextScenePosNumber=curSceneAllConnect[i][3];
			int nextSceneNumberIndex=GameData.getChangeSceneNumberIndex(nextSceneNum);
			if(nextSceneNumberIndex<0)
			{
				continue;
			}
			short[][] nextScenefirstRolePosDir=GameData.allScenefirstRolePosDir[nextSceneNumberIndex];
			int index=GameData.getSceneNumberIndex(nextSceneNum);
			String name=null;
			if(index>=0)
			{
				name=GameData.sceneName[index];
			}
			Event spEvent=new Event();
			// Id 0, with loop true below, keeps checkFinishEvent from ever recording an exit as
			// finished.
			spEvent.id=0;
			if(name!=null)
			{				
				spEvent.name=name;
			}
			spEvent.area=curSceneChangeArea[i];
			spEvent.isAuto=true;
			spEvent.loop=true;
			spEvent.enable=true;
			// The entry position is 1-based, so position 1 reads row 0 of the target scene's
			// position table. The row is kept on the event and copied to
			// GameData.roleScenePosition when the exit is touched.
			spEvent.tempPosition=nextScenefirstRolePosDir[nextScenePosNumber-1];
			// The exit's whole script is a single "换场景" row holding the target scene and position,
			// which doCommonEvent turns into a changeScene call.
			spEvent.script=new String[][]{{"换场景",String.valueOf(nextSceneNum),String.valueOf(nextScenePosNumber)}};
			vc.addElement(spEvent);
		}
		if(vc.size()>0)
		{
			sceneChangeEvents=new Event[vc.size()];
			vc.copyInto(sceneChangeEvents);
		}
	}

	public void checkAutoEvent(short[] roleBlock)
	{
		// Nothing triggers while an event plays, during leader swap or flying transitions, without
		// a leader, or when the leader can cross events.
		if(inEventAutoPlay||roleBlock==null||Game.isChangePeopleing||Game.isChangeFlying||GameData.teamRoles[GameData.firstRoleIndex]==null||GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent)
		{
			return;
		}
		// Only enabled, auto, unfinished blocks count, and the first one in array order wins.
		newEvent=getTouchedEvent(roleBlock,events);
		if(newEvent!=null)
		{
			if(ingoreEvent)
			{
				lastEvent=newEvent;
			}
			// Fires only when the box has entered a block different from the one seen last time.
			if(lastEvent==null)
			{
				lastEvent=newEvent;
				if(lastEvent.isAuto&&lastEvent.enable)
				{
					doEvent(lastEvent);
				}
			}
			else if(lastEvent!=newEvent)
			{
				lastEvent=null;
				lastEvent=newEvent;
				if(lastEvent.isAuto&&lastEvent.enable)
				{
					doEvent(lastEvent);
				}
			}
		}
		else
		{
			// Stepping off every block forgets lastEvent, so walking back into an unfinished block
			// fires it again.
			lastEvent=null;
			if(ingoreEvent)
			{
				ingoreEvent=false;
			}
		}		
	}

	//查找碰触事件块
	private Event getTouchedEvent(short[] checkBox,Event[] events)
	{
		// Areas are x, y, width and height, the same values paintEventBlock draws; checkBox is
		// passed to Tools.checkBoxInter in the same order.
		if(inEventAutoPlay||checkBox==null||events==null)
		{
			return null;
		}
		for(int i=0;events!=null&&i<events.length;i++)
		{
			if(Tools.checkBoxInter(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3], checkBox[0], checkBox[1], checkBox[2], checkBox[3]))
			{
				if(events[i].enable&&events[i].isAuto&&!GameData.isFinishedEvent(events[i].id))
				{
					return events[i];
				}
			}
		}
		return null;
	}

	//手动事件
	public void checkManualEvent(short[] checkBox)
	{
		// Only records the block under the box in manualEvent or jumpEvent; it never starts an
		// event itself.
		if(inEventAutoPlay||checkBox==null||Game.isChangePeopleing||Game.isChangeFlying||GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent)
		{
			return;
		}
		boolean eventFound=false;
		boolean isJump=false;
		for(int i=0;events!=null&&i<events.length;i++)
		{
			if(Tools.checkBoxInter(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3], checkBox[0], checkBox[1], checkBox[2], checkBox[3]))
			{
				// Only enabled blocks that carry a script count. The first match of either kind
				// ends the search, so at most one of manualEvent and jumpEvent is set per call.
				if(events[i].enable&&events[i].script!=null)
				{
					if(!events[i].isAuto)
					{
						if(!GameData.isFinishedEvent(events[i].id))
						{
							inManualEvent=true;
							manualEvent=events[i];
							eventFound=true;
							break;
						}
					}
					else
					{
						// An auto block of type 5 is treated as a jump spot, and only while the
						// leader is not in the sky.
						if(events[i].type==5&&!GameData.teamRoles[GameData.firstRoleIndex].inSky)
						{
							inJumpArea=true;
							jumpEvent=events[i];
							isJump=true;
							break;
						}
					}
				}
			}
		}
		// Without a match the previous candidate is cleared, so walking away removes it.
		if(!eventFound)
		{
			inManualEvent=false;
			manualEvent=null;
		}
		if(!isJump)
		{
			inJumpArea=false;
			jumpEvent=null;
		}
	}

	private void doEvent(Event eventTile)
	{
		// Manual blocks never start through this path; they reach startEvent from outside.
		if(inEventAutoPlay||!eventTile.isAuto)
		{
			return;
		}
		startEvent(eventTile);
	}

	//对话
	private void doMessage(String[] script,int startIndex)
	{
		// Shows the text at startIndex through showMeg; the next token, when present, is the
		// message type and otherwise 0. Step is not advanced, so the row waits.
		if(script!=null)
		{
			byte type=0;
			if(startIndex+1<script.length)
			{
				type=Tools.str2byte(script[startIndex+1]);
			}
			SceneCanvas.self.showMeg(script[startIndex],type,1);
		}
	}

	public void startEvent(Event eventObj)
	{
		// Ignored while another event plays. Otherwise it resets the row pointer, both stacks, the
		// condition state and the consecutive counters, so nothing from a previous event carries
		// into this one.
		if(!inEventAutoPlay)
		{
			inEventAutoPlay=true;
			this.eventObj=eventObj;
			step=0;
			prepStep=-1;
			battleResult=0;
			nestedLayer=0;
			chooseResultStack=null;
			conditionStack=null;
			lastCondition=true;
			conditionTag=0;
			continueExecScript=0;
			coopScriptCount=0;
			toExecuteEvent=true;
		}
	}

	private void stopEvent()
	{
		// Does not record the event as finished; executeEvent calls checkFinishEvent first when
		// the script runs off its end.
		toExecuteEvent=false;
		eventObj=null;
		inEventAutoPlay=false;
		// Restores scene NPCs (layer type 1, sprite type 2): clears their event flag, turns each
		// back to its saved prevDirect if one was saved, and restarts their wandering.
		for(short i=0;SceneCanvas.self.game.spriteLayer!=null&&SceneCanvas.self.game.spriteLayer.sprites!=null&&i<SceneCanvas.self.game.spriteLayer.sprites.length;i++)
		{
			if(SceneCanvas.self.game.spriteLayer.sprites[i]!=null&&SceneCanvas.self.game.spriteLayer.sprites[i].layerType==1&&((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType==2)
			{
				MySprite sp=(MySprite)SceneCanvas.self.game.spriteLayer.sprites[i];
				sp.inEvent=false;
				if(sp.prevDirect>=0)
				{
					sp.changeDirect(sp.prevDirect);
					sp.prevDirect=-1;
				}
				sp.startAutoMove();
			}
		}
	}

	/*每次执行step所指的一条脚本
	 以/*开头与以*\/开头之间的脚本为注释 直接跳过 */
	public void executeEvent()
	{
		if(!toExecuteEvent)
		{
			return;
		}
		if(doPause)
		{
			// While a pause is running nothing is dispatched. Once more than pauseTime ms have
			// passed, the pause row is advanced and this same call goes on to the next row.
			// Example: "暂停 500" started at t=1000 holds every call up to t=1500 and releases at
			// t=1501.
			if(System.currentTimeMillis()-pauseStartTime<=pauseTime)
			{
				return;
			}
			doPause=false;
			nextScript(0,27);
		}
		// The loop scans all rows but acts only where i equals step. Because nextScript can raise
		// step inside the loop, a run of rows that advance at once is dispatched in one call,
		// ending at the first row that leaves step unchanged. Example: "{", "更新阶段 2", "对话 …" all
		// run in one call, and then the chat row waits.
		for(int i=0;eventObj!=null&&eventObj.script!=null&&i<eventObj.script.length;i++)
		{
			if(i==step)
			{
				if(step>prepStep)
				{
					prepStep=step;
					// Each dispatched row uses up one of the rows requested by "连续执行", comment
					// rows included.
					if(continueExecScript>0)
					{
						continueExecScript--;
					}
					if(!remark)//不是连续注释
					{
						if(eventObj.script[i][0].startsWith("/*"))
						{
							remark=true;//开始执行下一项
							step++;
						}
						else
						{
							doCommonEvent(eventObj.script[i],0);
						}
					}
					else
					{
						if(eventObj.script[i][0].startsWith("*/"))
						{
							remark=false;//开始执行下一项
							step++;
						}
						else
						{
							step++;
						}
					}
				}
			}
		}
		// Running past the last row records a non-looping event as finished and then stops it.
		// Ending from inside a command with "结束脚本" skips that record.
		if(eventObj!=null&&eventObj.script!=null&&step>eventObj.script.length-1)//脚本块已执行完毕
		{
			checkFinishEvent();
			stopEvent();
		}
		notAllowKey=false;
	}

	 //检测是否完成事件
	private void checkFinishEvent()
	{
		// Only events with loop false and a positive id are recorded, so scene exits (id 0) and
		// type 2 to 4 blocks (loop forced true) stay repeatable.
		if(eventObj!=null&&!eventObj.loop&&eventObj.id>0)
		{
			GameData.addFinishedEvent(eventObj.id);
		}
	}

	/**
	 * Handles one row, or the tail of a row from startIndex when a condition chains into it.
	 * Braces are handled before the condition check, so nesting stays balanced even inside skipped
	 * blocks. Every other command is skipped with an advance when the condition stack says the
	 * block is false. Commands that finish at once call nextScript(0,...); those that start
	 * something lasting call nextScript(1,...) or leave step alone.
	 */
	private void doCommonEvent(String[] script,int startIndex)
	{
		if(script[startIndex].equals("}"))
		{
			// Both stacks are trimmed while nestedLayer still names the closing block, and only
			// then is the depth lowered.
			removeLastFromConditionStack();
			removeChooseStack();
			if(nestedLayer>0)//必须大于0才可以减
			{
				nestedLayer--;
			}
			nextScript(0,28);
		}
		else if(script[startIndex].equals("{"))
		{
			// Opens a block and records whether it runs, using the result of the row just before
			// it. Example: "有道具 7" is false, so "{" pushes 0 at the new layer and every row up to
			// the matching "}" is skipped.
			nestedLayer++;
			addToConditionStack(lastCondition);//把最后结果加入条件栈
			nextScript(0,29);
		}
		else
		{
			if(getConditionFromStack()==false)
			{
				nextScript(0,30);
				return;
			}
			if(script[startIndex].equals("对话"))
			{
				// Starts a dialog with the remaining tokens. nextScript(1,...) advances only while
				// a "连续执行" count is active; otherwise step stays on this row until something else
				// calls nextScript.
				SceneCanvas.self.game.doChat(script,startIndex+1);
				nextScript(1,31);
			}
			else if(script[startIndex].equals("界面对话"))
			{
				SceneCanvas.self.game.doInterFaceChat(script,startIndex+1);
				nextScript(1,31);
			}
			else if(script[startIndex].equals("战斗"))
			{
				// Battle rows leave step alone, so the event waits until nextScript is called from
				// outside. The variants below set their flag before starting the battle.
				SceneCanvas.self.game.doBattle(script,startIndex+1);				
			}
			else if(script[startIndex].equals("剧情战斗"))
			{
				storyBattle=true;
				SceneCanvas.self.game.doBattle(script,startIndex+1);
			}
			else if(script[startIndex].equals("脚本战斗"))
			{
				eventBattle=true;
				SceneCanvas.self.game.doBattle(script,startIndex+1);
			}
			else if(script[startIndex].equals("脚本战斗停"))
			{
				eventBattle=false;
			}
			else if(script[startIndex].equals("必败战斗"))
			{
				mustLose=true;
				SceneCanvas.self.game.doBattle(script,startIndex+1);
			}
			else if(script[startIndex].equals("清除BOSS")||script[startIndex].equals("清除敌人")||script[startIndex].equals("清除人物"))
			{
				// Takes a target id plus an optional count that defaults to 1; step is not
				// advanced here.
				SceneCanvas.self.game.bossFlash(Tools.str2short(script[startIndex+1]),(startIndex+2<=script.length-1)?Tools.str2int(script[startIndex+2]):1);
			}
			else if(script[startIndex].equals("复活角色")||script[startIndex].equals("复活"))
			{
				SceneCanvas.self.game.reliveRoleId(Tools.str2int(script[startIndex+1]));
			}
			else if(script[startIndex].equals("更新阶段"))
			{
				// Changes GameData.phase at once; events already loaded keep the phase filter
				// readFile applied when it ran.
				GameData.phase=Tools.str2byte(script[startIndex+1]);
				nextScript(0,32);
			}
			else if(script[startIndex].equals("阶段"))
			{
				// Condition commands share one pattern. When true, they set conditionTag to 1 if
				// it is still unset and, if tokens remain, dispatch the rest of the row as another
				// command. When false, they set 2 and advance. Example: "阶段 2 有道具 5 对话 …" runs the
				// chat only when the phase is 2 and item 5 is held; otherwise the row ends false.
				if(GameData.phase==Tools.str2byte(script[startIndex+1]))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,52);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,53);
				}
			}
			else if(script[startIndex].equals("去除事件")||script[startIndex].equals("完成事件"))
			{
				GameData.addFinishedEvent(Tools.str2int(script[startIndex+1]));
				nextScript(0,33);
			}
			else if(script[startIndex].equals("撤销完成事件"))
			{
				GameData.addNoFinishedEvent(Tools.str2int(script[startIndex+1]));
				nextScript(0,34);
			}
			else if(script[startIndex].equals("获取道具"))
			{
				// The count is optional and defaults to 1.
				if(startIndex+2<=script.length-1)
				{
					Item.addItemToBag(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]));
				}
				else
				{
					Item.addItemToBag(Tools.str2int(script[startIndex+1]),1);
				}
				nextScript(0,35);
			}
			else if(script[startIndex].equals("获取装备"))
			{
				// Unlike items, the count here defaults to 2 when the row gives none.
				if(startIndex+2<=script.length-1)
				{
					GameData.addEquipToBag(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]));
				}
				else
				{
					GameData.addEquipToBag(Tools.str2int(script[startIndex+1]),2);
				}
				nextScript(0,37);
			}
			else if(script[startIndex].equals("获取技能"))
			{
				// Arguments are role id, skill id and level. The row is ignored, but still
				// advanced, when the id is not a team member.
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(role!=null)
				{
					byte skillID=Tools.str2byte(script[startIndex+2]);
					byte skillLv=Tools.str2byte(script[startIndex+3]);
					GameData.addSkill(role,skillID,skillLv);
				}
				nextScript(0,38);				
			}
			else if(script[startIndex].equals("扣除技能"))
			{
				// With a role and a skill id, it resets that member's skill if owned. With a
				// single argument, it removes the skill from the leader and then resets it if it
				// is still found.
				if(startIndex+2<=script.length-1)
				{
					short roleId=Tools.str2short(script[startIndex+1]);
					MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
					if(role!=null)
					{
						byte skillID=Tools.str2byte(script[startIndex+2]);
						int skillIndex=GameData.haveSkill(role.skill, skillID);
						if(skillIndex>=0)
						{
							role.skill[skillIndex].skReturnToZero();
							GameData.updateRoleData(new MySprite[]{role});
						}
					}
				}
				else if(startIndex+1<=script.length-1)
				{
					GameData.removeSkill(GameData.teamRoles[GameData.firstRoleIndex],Tools.str2int(script[startIndex+1]));
					int skillIndex=GameData.haveSkill(GameData.teamRoles[GameData.firstRoleIndex].skill, Tools.str2int(script[startIndex+1]));
					if(skillIndex>=0)
					{
						GameData.teamRoles[GameData.firstRoleIndex].skill[skillIndex].skReturnToZero();
						GameData.updateRoleData(new MySprite[]{GameData.teamRoles[GameData.firstRoleIndex]});
					}
				}
				nextScript(0,39);
			}
			else if(script[startIndex].equals("提示信息")||script[startIndex].equals("提示"))
			{
				doMessage(script,startIndex+1);
			}
			else if(script[startIndex].equals("获取神器"))
			{
				// Arguments are artifact number, wear flag (1 means wear) and role id. Ownership
				// is set whether or not the role is in the team. Wearing first unmarks the
				// artifact the role wore before (when artifacts_num is above 0) and then records
				// the new one on the role.
				byte artifactsId=Tools.str2byte(script[startIndex+1]);
				byte inself=Tools.str2byte(script[startIndex+2]);
				byte roleId=Tools.str2byte(script[startIndex+3]);
				int id=Artifacts.getArNumberIndex(artifactsId);
				Artifacts.artifacts[id].isHave=true;
				GameData.addScore(5,1,0);
				MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(inself==(byte)1&&role!=null)//佩带在身上
				{
					if(role.artifacts_num>0)//把之前的神器状态改为没有佩带
					{
						int index=Artifacts.getArNumberIndex(role.artifacts_num);
						Artifacts.artifacts[index].isInSelf=false;						
					}
					int index=Artifacts.getArNumberIndex(artifactsId);
					Artifacts.artifacts[index].isInSelf=true;
					role.artifacts_num=artifactsId;
				}
				nextScript(0,127);
			}
			else if(script[startIndex].equals("扣除神器"))
			{
				// Every remaining token is an artifact number. Each matching artifact loses
				// ownership, while its worn flag is left as it was.
				byte[] artifactsId=new byte[script.length-(startIndex+1)];
				for(byte j=0;j<artifactsId.length;j++)
				{
					artifactsId[j]=Tools.str2byte(script[j+startIndex+1]);
				}
				if(Artifacts.artifacts!=null)
				{
					byte count=(byte)Artifacts.artifacts.length;
					for(byte i=0;i<count;i++)
					{
						if(Artifacts.artifacts[i]!=null&&Tools.intArrContain(artifactsId, Artifacts.artifacts[i].number))
						{
							Artifacts.artifacts[i].isHave=false;
						}
					}
				}
				nextScript(0,128);
			}
			else if(script[startIndex].equals("有附神器"))
			{
				short roleId=(short)Tools.str2int(script[startIndex+1]);
				byte artifactsId=(byte)Tools.str2int(script[startIndex+2]);
				if(Artifacts.isFuArtifacts(roleId,artifactsId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,129);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,130);
				}
			}
			else if(script[startIndex].equals("无附神器"))
			{
				short roleId=(short)Tools.str2int(script[startIndex+1]);
				byte artifactsId=(byte)Tools.str2int(script[startIndex+2]);
				if(!Artifacts.isFuArtifacts(roleId,artifactsId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,131);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,132);
				}
			}
			else if(script[startIndex].equals("移除人物")||script[startIndex].equals("移除NPC"))
			{
				// Removes the sprite from both sprite lists, re-sorts and purges the layer. The
				// disappear type defaults to 1, which plays an effect animation at the old spot
				// and leaves step unchanged; type 2 advances at once. A missing sprite just
				// advances.
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				short x=0;
				short y=0;
				if(role!=null)
				{
					x=role.xPosition;
					y=role.yPosition;
					SceneCanvas.self.game.spriteLayer.removeSprite(role);
					SceneCanvas.self.game.spriteLayer.removeFlySprite(role);
					SceneCanvas.self.game.spriteLayer.sortSprite();
					SceneCanvas.self.game.spriteLayer.clearDeleted();
					int type_disappear=1;//1=特效 2=直接消失
					if(startIndex+2<script.length)
					{
						type_disappear=Tools.str2int(script[startIndex+2]);
					}
					if(type_disappear==1)
					{
						SceneCanvas.self.game.loadAni=new Animate();
						SceneCanvas.self.game.loadAni.readFile("/sys/disappear.av", "/sys/pics", 0);
						SceneCanvas.self.game.loadAni.setPosition(x,y);
					}
					else if(type_disappear==2)
					{
						nextScript(0,77);
					}					
				}
				else
				{
					nextScript(0,77);
				}
			}
			else if(script[startIndex].equals("加入队伍")||script[startIndex].equals("加入"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				// The team file supplies both sprite data and battle stats. A sprite already in
				// the scene is loaded from it and stops wandering; otherwise a new sprite is built
				// from it and added to the layer.
				String teamFile=Tools.readUTFFile("/data/team.txt");
				if(role!=null)
				{
					GameData.loadSpriteData(role,teamFile);
					GameData.addTeamRole(role,teamFile);
					role.stopAutoMove();
				}
				else
				{
					role=GameData.getSpriteById(roleId,teamFile);
					GameData.addTeamRole(role,teamFile);
					SceneCanvas.self.game.spriteLayer.addSprite(role);
				}
				// Battle members join with status slots 3 and 5 filled to their shown HP and MP
				// maximums.
				if(role!=null&&role.battleRole)
				{
					String roleStr=Tools.getSubString(teamFile, "role"+(int)role.id+":", "role"+(int)role.id+"end");
					GameData.getRoleBattleData(role,roleStr);					
					role.statusData[3]=role.getShowTotalHPMax();
					role.statusData[5]=role.getShowTotalMPMax();
				}
				// New members are hidden while other team members are not shown on the map.
				if(!Game.isShowOtherRole)
				{
					role.visible=false;
				}
				SceneCanvas.self.game.spriteLayer.setTeamRoles(GameData.teamRoles);
				nextScript(0,74);
			}
			else if(script[startIndex].equals("离开队伍")||script[startIndex].equals("离开"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				if(role!=null)
				{
					// The leaver becomes a visible free sprite and the NPCs resume walking. Extra
					// tokens are walking orders for setRoleWalk, and in that case step is left
					// unchanged.
					role.isWaitMove=false;
					role.visible=true;
					GameData.removeTeamRole(roleId);
					SceneCanvas.self.game.startAllNpcAutoWalk();
					SceneCanvas.self.game.spriteLayer.setTeamRoles(GameData.teamRoles);
					if(startIndex+2<script.length)
					{
						setRoleWalk(role,script,startIndex+2);
					}
					else
					{
						nextScript(0,75);
					}
				}
				else
				{
					nextScript(0,75);
				}
			}
			else if(script[startIndex].equals("走动"))
			{
				// Arguments are role id followed by setRoleWalk's tokens. A missing sprite uses
				// the type 2 advance, which during a "连续执行" run moves on only when its count runs
				// out. Any exception while parsing skips the row.
				int i=startIndex+1;
				try
				{
					short roleId=Tools.str2short(script[i]);
					short roleNumberIndex=GameData.getRoleNumberIndex(roleId);
					//人物身体是静态图就不移动
					if(roleNumberIndex>=0)
					{
						String bodyPath=GameData.roleBodys[roleNumberIndex];
						if(!bodyPath.endsWith(".av"))
						{
							nextScript(0,42);
							return;
						}
					}
					MySprite role=SceneCanvas.self.game.getSprite(roleId);
					if(role!=null)
					{
						role.isWaitMove=false;
						setRoleWalk(role,script,startIndex+2);
						nextScript(1,43);
					}
					else
					{
						nextScript(2,44);
					}
				}
				catch(Exception e)
				{
					nextScript(0,45);
				}
			}
			else if(script[startIndex].equals("后退"))
			{
				int i=startIndex+1;
				try
				{
					short roleId=Tools.str2short(script[i]);
					short roleNumberIndex=GameData.getRoleNumberIndex(roleId);
					//人物身体是静态图就不移动
					if(roleNumberIndex>=0)
					{
						String bodyPath=GameData.roleBodys[roleNumberIndex];
						if(!bodyPath.endsWith(".av"))
						{
							nextScript(0,42);
							return;
						}
					}
					MySprite role=SceneCanvas.self.game.getSprite(roleId);
					if(role!=null)
					{
						// The given direction is turned into its opposite before walkToBack: 1 and
						// 0 swap, 2 and 3 swap. Speed defaults to 5.
						byte dir=Tools.str2byte(script[startIndex+2]);
						//1=上 0=下 2=左 3=右
						if(dir==1)
						{
							role.changeDirect(0);
						}
						else if(dir==0)
						{
							role.changeDirect(1);
						}
						else if(dir==2)
						{
							role.changeDirect(3);
						}
						else if(dir==3)
						{
							role.changeDirect(2);//要与前进的方向反过来 
						}
						byte speed=5;
						int distance=Tools.str2int(script[startIndex+3]);
						if(startIndex+4<script.length)
						{
							speed=Tools.str2byte(script[startIndex+4]);
						}
						role.walkToBack(distance, speed);
						nextScript(1,43);
					}
					else
					{
						nextScript(2,44);
					}
				}
				catch(Exception e)
				{
					nextScript(0,45);
				}
			}
			else if(script[startIndex].equals("战斗结果"))
			{
				// Compares the first argument with battleResult, which startEvent set to 0.
				if(Tools.str2int(script[startIndex+1])==battleResult)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,46);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,47);
				}
			}
			else if(script[startIndex].equals("换场景"))
			{
				if(Game.inSpecialScene&&Tools.intArrContain(Game.specialSceneArr, GameData.sceneNum)&&!Tools.intArrContain(Game.specialSceneArr, Tools.str2short(script[startIndex+1])))
				{
					Game.inSpecialScene=false;//离开隐藏场景
				}
				// Entering the first special scene from outside saves the current scene, plus the
				// leader's direction and position. The saved scene is the one "离开家园" returns to.
				if(Game.specialSceneArr[0]==Tools.str2short(script[startIndex+1])&&!Tools.intArrContain(Game.specialSceneArr, GameData.sceneNum))
				{
					Game.isGoToSpecialScene=true;
					Game.sceneNum_beforeGoToSpecialScene=GameData.sceneNum;
					Game.dir_beforeGoToSpecialScene=GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
					Game.x_beforeGoToSpecialScene=GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					Game.y_beforeGoToSpecialScene=GameData.teamRoles[GameData.firstRoleIndex].yPosition;
				}
				// Tokens after scene and position become initFocusData, replacing any earlier
				// list.
				if(startIndex+3<script.length)
				{
					SceneCanvas.self.game.initFocusData=null;
					for(int i=startIndex+3;i<script.length;i++)
					{
						SceneCanvas.self.game.initFocusData=Tools.addToShortArr(SceneCanvas.self.game.initFocusData, Tools.str2short(script[i]));
					}
				}
				// The scene change does not advance step here.
				SceneCanvas.self.game.changeScene(Tools.str2short(script[startIndex+1]),Tools.str2byte(script[startIndex+2]));
			}
			else if(script[startIndex].equals("离开家园"))
			{
				// Returns to the scene saved on entry at position 1, with nextRolePos cleared to
				// -1; step is not advanced.
				GameData.sceneNum=Game.sceneNum_beforeGoToSpecialScene;
				Game.nextRolePos=-1;
				byte pos=1;
				SceneCanvas.self.game.changeScene(GameData.sceneNum,pos);
			}
			else if(script[startIndex].equals("瞬移"))
			{
				//人物ID x坐标 y坐标 (朝向) (是否播放出现特效) (是否恢复焦点)
				short roleId=Tools.str2short(script[startIndex+1]);
				// Optional values default to the role's current facing, appear effect 1 and focus
				// flag 1.
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				if(role!=null)
				{
					short toX=Tools.str2short(script[startIndex+2]);
					short toY=Tools.str2short(script[startIndex+3]);
					byte dir=role.currentDirect;
					if(startIndex+4<script.length)//有值
					{
						dir=Tools.str2byte(script[startIndex+4]);
					}
					byte appear=1;
					if(startIndex+5<script.length)
					{
						appear=Tools.str2byte(script[startIndex+5]);
					}
					byte isBackCustomFocus=(byte)1;
					if(startIndex+6<script.length)
					{
						isBackCustomFocus=Tools.str2byte(script[startIndex+6]);
					}
					if(appear==1)
					{
						SceneCanvas.self.game.allowAppear=true;
					}
					// The role, and the whole team when it is a team sprite (type 1), is hidden
					// before it reappears.
					SceneCanvas.self.game.teleport=true;
					role.visible=false;
					if(role.spriteType==1)
					{
						for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++)
						{
							GameData.teamRoles[i].visible=false;
						}
					}
					if(SceneCanvas.self.game.allowAppear)
					{
						// With the effect, the target is stored as {id, x, y, dir, 0, focus flag}
						// and a disappear animation plays at the old spot; otherwise
						// appearSpriteOfTeleport places the role at once.
						SceneCanvas.self.game.loadSpriteData=new short[]{roleId,toX,toY,dir,0,isBackCustomFocus};
						String aniPath="/sys/disappear.av";
						if(aniPath!=null)
						{
							SceneCanvas.self.game.disappearAni=new Animate();
							SceneCanvas.self.game.disappearAni.readFile(aniPath,"/sys/pics",0);
							SceneCanvas.self.game.disappearAni.setPosition(role.xPosition,role.yPosition);
							SceneCanvas.self.game.disappearIng=true;
						}
					}
					else
					{
						appearSpriteOfTeleport(roleId,toX,toY,dir,isBackCustomFocus);
					}
				}
				else
				{
					nextScript(0,40);
				}
			}
			else if(script[startIndex].equals("转向"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				if(role!=null)
				{
					byte dir=Tools.str2byte(script[startIndex+2]);
					role.changeDirect(dir);
					role.setFrame(0);//回到第0帧
				}
				nextScript(0,41);
			}
			else if(script[startIndex].equals("加入任务"))
			{
				boolean isAdd=false;
				// Every remaining token is a task number; unknown numbers and tasks already held
				// are skipped. When at least one is added, a message lists their names and step
				// waits; otherwise the row advances.
				byte count=(byte)(script.length-(startIndex+1));
				StringBuffer bf=new StringBuffer();
				for(int j=0;j<count;j++)
				{
					short num=Tools.str2short(script[j+startIndex+1]);
					short numIndex=Task.getTaskNumberIndex(num);
					if(numIndex>=0&&Task.isHaveTask(GameData.tasks,num)<0)
					{
						Task.addTask(num);
						isAdd=true;
						bf.append("“"+Task.names[numIndex]+"”，");
					}
				}
				if(isAdd)
				{
					SceneCanvas.self.showMeg("加入新任务<1>"+bf.toString()+"</>请到任务列表中查看！",(byte)0,1);
				}
				else
				{
					nextScript(0,50);
				}
			}
			else if(script[startIndex].equals("完成任务"))
			{
				//不做处理
			}
			else if(script[startIndex].equals("移除任务"))
			{
				// Each held task among the arguments is closed: types 4 and 5 through
				// completeSuccess, the others through finishedTask. If any of them had an award,
				// step stays on this row; otherwise it advances.
				boolean isHaveAward=false;
				byte count=(byte)(script.length-(startIndex+1));
				for(int j=0;j<count;j++)
				{
					short num=Tools.str2short(script[j+startIndex+1]);
					short numIndex=Task.getTaskNumberIndex(num);
					if(numIndex>=0)
					{
						short taskIndex=Task.isHaveTask(GameData.tasks,num);
						if(taskIndex>=0)
						{
							if(GameData.tasks[taskIndex].isHaveAward())
							{
								isHaveAward=true;
							}
							if(Tools.intArrContain(new byte[]{(byte)4,(byte)5}, GameData.tasks[taskIndex].type))
							{
								Task.completeSuccess(num);
							}
							else
							{
								Task.finishedTask(num);
							}
						}
					}
				}
				if(!isHaveAward)//直接完成不显示奖励情况
				{
					nextScript(0,51);
				}
			}
			else if(script[startIndex].equals("有任务"))
			{
				if(Task.isHaveTask(GameData.tasks,Tools.str2short(script[startIndex+1]))>=0)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,52);//没有执行内容
					}
				}
				else
				{					
					conditionTag=2;//记录条件结果为假
					nextScript(0,53);
				}
			}
			else if(script[startIndex].equals("无任务"))
			{
				if(Task.isHaveTask(GameData.tasks,Tools.str2short(script[startIndex+1]))<0)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,54);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,55);
				}
			}
			else if(script[startIndex].equals("接任务判断"))
			{
				int num=Tools.str2int(script[startIndex+1]);
				// The second argument picks the sense: 1 tests that the task can be accepted, and
				// any other value tests that it cannot.
				boolean isYes=(Tools.str2byte(script[startIndex+2])==1)?true:false;
				boolean isOk=false;
				if(isYes)
				{
					isOk=Task.isAllowAccept(num);//检测是否满足接任务条件
				}
				else
				{
					isOk=!(Task.isAllowAccept(num));//检测是否不满足接任务条件
				}
				if(isOk)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,150);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,151);
				}
			}
			else if(script[startIndex].equals("交任务判断"))
			{
				int num=Tools.str2int(script[startIndex+1]);
				// Same sense switch as above, applied to checkCompleteTask.
				boolean isYes=(Tools.str2byte(script[startIndex+2])==1)?true:false;
				boolean isOk=false;
				if(isYes)
				{
					isOk=Task.checkCompleteTask(num);//检测是否满足交任务条件
				}
				else
				{
					isOk=!(Task.checkCompleteTask(num));//检测是否不满足交任务条件
				}
				if(isOk)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,56);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,57);
				}
			}
			else if(script[startIndex].equals("已发生事件")||script[startIndex].equals("已发生"))
			{
				int eventId=Tools.str2int(script[startIndex+1]);
				if(Tools.intArrContain(GameData.finishedEvent,eventId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,58);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,59);
				}
			}
			else if(script[startIndex].equals("未发生事件")||script[startIndex].equals("未发生"))
			{
				int eventId=Tools.str2int(script[startIndex+1]);
				if(!Tools.intArrContain(GameData.finishedEvent,eventId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,60);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,61);
				}
			}
			else if(script[startIndex].equals("有道具"))
			{
				if(Item.getItemCount(Tools.str2int(script[startIndex+1]))>0)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,62);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,63);
				}
			}
			else if(script[startIndex].equals("无道具"))
			{
				if(Item.getItemCount(Tools.str2int(script[startIndex+1]))<=0)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,64);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,65);
				}
			}
			else if(script[startIndex].equals("有技能"))
			{
				int roleIndex=Tools.str2int(script[startIndex+1]);
				int skillNum=Tools.str2int(script[startIndex+2]);
				// The role argument is a 1-based index into teamRoles, not a role id.
				boolean result=(GameData.haveSkill(GameData.teamRoles[roleIndex-1].skill,skillNum)>=0)?true:false;
				if(result)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,66);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,67);
				}
			}
			else if(script[startIndex].equals("无技能"))
			{
				int roleIndex=Tools.str2int(script[startIndex+1]);
				int skillNum=Tools.str2int(script[startIndex+2]);
				if(GameData.haveSkill(GameData.teamRoles[roleIndex-1].skill,skillNum)<0)
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+3<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+3);//用连续条件
					}
					else
					{
						nextScript(0,68);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,69);
				}
			}
			else if(script[startIndex].equals("扣除道具"))
			{
				if(startIndex+2<=script.length-1)
				{
					Item.removeItem(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]));
				}
				else
				{
					Item.removeItem(Tools.str2int(script[startIndex+1]),1);
				}
				nextScript(0,70);
			}
			else if(script[startIndex].equals("结束脚本")||script[startIndex].equals("结束事件"))
			{
				// Stops at once without recording the event as finished, even for a non-looping
				// event.
				stopEvent();
			}
			else if(script[startIndex].equals("游戏结局")||script[startIndex].equals("结局")||script[startIndex].equals("游戏结局2"))
			{
				Main.self.stopMusic();
				SceneCanvas.self.game.endingNum=Tools.str2byte(script[startIndex+1]);
				// The "游戏结局2" variant also stops the event and records its second argument as a
				// finished event before the ending state is entered.
				if(script[startIndex].equals("游戏结局2"))
				{
					SceneCanvas.self.game.endingType=2;
					stopEvent();
					GameData.addFinishedEvent(Tools.str2int(script[startIndex+2]));
				}
				else
				{
					SceneCanvas.self.game.endingType=1;
				}
				SceneCanvas.self.game.state=Game.STATE_ENDING;
				SceneCanvas.self.game.loadGameWinRes();
			}
			else if(script[startIndex].equals("场景抖动")||script[startIndex].equals("抖动"))
			{
				SceneCanvas.self.game.cityShock=true;
				nextScript(0,72);
			}
			else if(script[startIndex].equals("场景抖动停")||script[startIndex].equals("抖动停"))
			{
				SceneCanvas.self.game.cityShock=false;
				nextScript(0,73);
			}
			else if(script[startIndex].equals("持续黑屏"))
			{
				SceneCanvas.self.game.blankScreen_continue=true;
				nextScript(0,72);
			}
			else if(script[startIndex].equals("持续黑屏停"))
			{
				SceneCanvas.self.game.blankScreen_continue=false;
				SceneCanvas.self.game.setFadeEffect((byte)0);
			}
			else if(script[startIndex].equals("闪屏"))
			{
				if(startIndex+1<script.length)
				{
					// The flash color is optional; without it the previous splashColor is kept.
					SceneCanvas.self.game.splashColor=Tools.str2int(script[startIndex+1]);
				}
				SceneCanvas.self.game.isSplash=true;
				SceneCanvas.self.game.splashFill=true;
				nextScript(0,72);
			}
			else if(script[startIndex].equals("闪屏停"))
			{
				SceneCanvas.self.game.isSplash=false;
				SceneCanvas.self.game.splashFill=false;
				nextScript(0,73);
			}
			else if(script[startIndex].equals("升级装备"))
			{
				SceneCanvas.self.game.enterUpEQUIP(script[startIndex]);
			}
			else if(script[startIndex].equals("买道具")||script[startIndex].equals("买装备"))
			{
				// Buy shops take a shop number and an optional title, sell shops only an optional
				// title. Neither advances step.
				byte shopNum=Tools.str2byte(script[startIndex+1]);
				String shopName="";
				if(startIndex+2<script.length)
				{
					shopName=script[startIndex+2];
				}
				SceneCanvas.self.game.enterShop(script[startIndex],shopNum,shopName,(byte)0);
			}
			else if(script[startIndex].equals("卖道具")||script[startIndex].equals("卖装备"))
			{
				String shopName="";
				if(startIndex+1<script.length)
				{
					shopName=script[startIndex+1];
				}
				SceneCanvas.self.game.enterShop(script[startIndex],0,shopName,(byte)0);
			}
			else if(script[startIndex].equals("播放动作"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				int actId=Tools.str2int(script[startIndex+2]);
				int playCount=0;
				if(startIndex+3<script.length)
				{
					playCount=Tools.str2int(script[startIndex+3]);
				}
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				if(role!=null)
				{
					role.setFrame(0);
					// The current action id is saved in srcActId before switching; the play count
					// defaults to 0. Step is not advanced.
					role.srcActId=(byte)role.ani.getActID();//记录原动作
					role.ani.setAct(actId);
					role.actPlayCount=playCount;//播放次数
					role.inActPlaying=true;
				}
			}
			else if(script[startIndex].equals("改变属性"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(role!=null&&role.battleRole)
				{
					int propIndex=Tools.str2int(script[startIndex+2]);
					// The delta is added only when the index lies inside statusData.
					if(propIndex<role.statusData.length)
					{
						int changeValue=Tools.str2int(script[startIndex+3]);
						role.statusData[propIndex]+=changeValue;
						GameData.updateRoleData(new MySprite[]{role});
					}
				}
				nextScript(0,76);
			}
			else if(script[startIndex].equals("道具数量")||script[startIndex].equals("道具数"))
			{
				short itemNum=Tools.str2short(script[startIndex+1]);
				String compare=script[startIndex+2];
				int itemCount=Tools.str2int(script[startIndex+3]);
				// Comparisons accept either a word or a symbol. An unrecognized comparison
				// advances without tagging, so lastCondition keeps its earlier value. Example:
				// holding 3 of item 5, "道具数量 5 > 2" is true.
				if(compare.equals("大于")||compare.equals(">"))
				{
					if(Item.getItemCount(itemNum)>itemCount)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+4<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+4);//用连续条件
						}
						else
						{
							nextScript(0,79);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,80);
					}
				}
				else if(compare.equals("小于")||compare.equals("<"))
				{
					if(Item.getItemCount(itemNum)<itemCount)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+4<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+4);//用连续条件
						}
						else
						{
							nextScript(0,81);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,82);
					}
				}
				else
				{
					nextScript(0,83);
				}
			}
			else if(script[startIndex].equals("判断属性")||script[startIndex].equals("属性"))
			{
				int roleId=Tools.str2int(script[startIndex+1]);
				int propIndex=Tools.str2int(script[startIndex+2]);
				String compare=script[startIndex+3];
				int compareTo=Tools.str2int(script[startIndex+4]);
				// Looks the role up in GameData.roleDatas. A matching role that fails the test
				// marks the row false; when no role data carries the id, the tag stays unset.
				if(compare.equals("大于")||compare.equals(">"))
				{
					boolean found=false;
					for(int j=0;GameData.roleDatas!=null&&j<GameData.roleDatas.length;j++)
					{
						if(GameData.roleDatas[j].id==roleId)
						{
							if(GameData.roleDatas[j].statusData[propIndex]>compareTo)
							{
								if(conditionTag==0)
								{
									conditionTag=1;//记录条件结果为真
								}
								if(startIndex+5<script.length)//有执行内容
								{
									doCommonEvent(script,startIndex+5);//用连续条件
								}
								else
								{
									nextScript(0,89);//没有执行内容
								}
								found=true;
								break;
							}
							conditionTag=2;//记录条件结果为假
						}
					}
					if(!found)
					{
						nextScript(0,90);
					}
				}
				else if(compare.equals("小于")||compare.equals("<"))
				{
					boolean found=false;
					for(int j=0;GameData.roleDatas!=null&&j<GameData.roleDatas.length;j++)
					{
						if(GameData.roleDatas[j].id==roleId)
						{
							if(GameData.roleDatas[j].statusData[propIndex]<compareTo)
							{
								if(conditionTag==0)
								{
									conditionTag=1;//记录条件结果为真
								}
								if(startIndex+5<script.length)//有执行内容
								{
									doCommonEvent(script,startIndex+5);//用连续条件
								}
								else
								{
									nextScript(0,91);//没有执行内容
								}
								found=true;
								break;
							}
							conditionTag=2;//记录条件结果为假
						}
					}
					if(!found)
					{
						nextScript(0,92);
					}
				}
				else
				{
					nextScript(0,93);
				}
			}
			else if(script[startIndex].equals("在队伍"))
			{
				// Checks the id against GameData.teamIds.
				if(Tools.intArrContain(GameData.teamIds,Tools.str2byte(script[startIndex+1])))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,54);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,55);
				}
			}
			else if(script[startIndex].equals("休息"))
			{
				// Fills HP and MP for every battle member and then shows a sleep text, with a
				// built-in default, for sleepTime ms: 1500 unless a third token sets it. Step is
				// not advanced here.
				for(byte j=0;j<GameData.teamRoles.length;j++)
				{
					if(GameData.teamRoles[j].battleRole)
					{
						GameData.teamRoles[j].statusData[3]=GameData.teamRoles[j].getShowTotalHPMax();
						GameData.teamRoles[j].statusData[5]=GameData.teamRoles[j].getShowTotalMPMax();
					}
				}
				GameData.updateRoleData(GameData.teamRoles);
				SceneCanvas.self.game.sleepStr="睡了一夜...";
				if(startIndex+1<script.length)
				{
					SceneCanvas.self.game.sleepStr=script[startIndex+1];
				}
				SceneCanvas.self.game.sleepTime=1500L;
				if(startIndex+2<script.length)
				{
					SceneCanvas.self.game.sleepTime=Tools.str2Long(script[startIndex+2]);
				}
				SceneCanvas.self.game.sleepStartTime=System.currentTimeMillis();
				SceneCanvas.self.game.sleeping=true;
			}
			else if(script[startIndex].equals("加经验"))
			{
				// Unknown role ids skip the row.
				short roleId=Tools.str2short(script[startIndex+1]);
				if(GameData.getRoleNumberIndex(roleId)<0)
				{
					nextScript(0,136);
					return;
				}
				MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(role!=null&&role.battleRole)
				{
					short exp=Tools.str2short(script[startIndex+2]);
					role.statusData[1]+=exp;
					short lvUpBeforeLV=(short)role.statusData[0];
					// Levels up while experience (slot 1) reaches the threshold (slot 2), carrying
					// the rest over. Example: at 80 of 100, gaining 150 gives 230; one level up
					// leaves 130, and if the new threshold is 200 the loop stops.
					while(role.statusData[1]>=role.statusData[2])
					{
						role.statusData[0]++;
						Skill.autoUpSkill(role);
						GameData.addScore(1,1,0);
						role.statusData[1]-=role.statusData[2];
						role.statusData[2]=Battle.getNextExp(role.statusData[0]);
					}
					if(Skill.upInfo!=null&&!Skill.upInfo.equals(""))
					{
						SceneCanvas.self.showAlert(Skill.upInfo,true);
					}
					StringBuffer bf=new StringBuffer();
					bf.append("<1>"+role.name+"</>获得经验<1>"+(int)exp+"</> ");
					// vary is the number of levels gained, passed on to build the level-up text;
					// the message is shown and step is not advanced.
					byte vary=(byte)(role.statusData[0]-lvUpBeforeLV);
					bf.append(Task.roleUpDate3(role,vary,null,1));
					GameData.updateRoleData(new MySprite[]{role});
					SceneCanvas.self.showMeg(bf.toString(),(byte)0,1);
				}
			}
			else if(script[startIndex].equals("载入人物"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				int x=Tools.str2int(script[startIndex+2]);
				int y=Tools.str2int(script[startIndex+3]);
				int faceto=Tools.str2int(script[startIndex+4]);
				// Arguments are id, x, y, facing, an optional auto-play flag (default 0) and an
				// optional appear type (default 1). Type 1 stores the data, plays the appear
				// animation and returns without advancing; other types place the sprite and
				// advance at once.
				byte autoPlay=0;
				if(startIndex+5<script.length)
				{
					autoPlay=Tools.str2byte(script[startIndex+5]);
				}
				int type_appear=1;//1=特效 其它=直接出现
				if(startIndex+6<script.length)
				{
					type_appear=Tools.str2byte(script[startIndex+6]);
				}
				if(type_appear==1)
				{
					SceneCanvas.self.game.loadAni=new Animate();
					SceneCanvas.self.game.loadAni.readFile("/sys/appear.av", "/sys/pics", 0);
					SceneCanvas.self.game.loadAni.setPosition(x,y);
					SceneCanvas.self.game.loadSpriteData=new short[]{roleId,(short)x,(short)y,(short)faceto,(short)autoPlay};
					return;
				}
				loadSpriteByOrder(roleId,x,y,faceto,autoPlay);
				nextScript(0,94);
			}
			else if(script[startIndex].equals("有装备"))
			{
				// haveEquip takes two numbers and a byte from the row.
				if(GameData.haveEquip(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]),Tools.str2byte(script[startIndex+3])))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+4<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+4);//用连续条件
					}
					else
					{
						nextScript(0,95);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,96);
				}
			}
			else if(script[startIndex].equals("无装备"))
			{
				if(!GameData.haveEquip(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]),Tools.str2byte(script[startIndex+3])))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+4<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+4);//用连续条件
					}
					else
					{
						nextScript(0,97);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,98);
				}
			}
			else if(script[startIndex].equals("改名"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				String name=script[startIndex+2];
				boolean isHave=false;
				short equalsIndex=-1;
				// changeName holds [id text, new name] rows. An existing row for the id is
				// overwritten, otherwise one is appended. The role name table is updated too, and
				// id 1 also renames the team leader.
				if(GameData.changeName!=null)
				{
					for(int i=0;i<GameData.changeName.length;i++)
					{
						if(GameData.changeName[i]!=null&&Tools.str2short(GameData.changeName[i][0])==roleId)
						{
							isHave=true;
							equalsIndex=(short)i;
							break;
						}
					}
				}
				if(!isHave)
				{
					GameData.changeName=MyTools.addToStringArr2(GameData.changeName, new String[]{script[startIndex+1],script[startIndex+2]});
				}
				else
				{
					if(GameData.changeName!=null&&GameData.changeName[equalsIndex]!=null)
					{
						GameData.changeName[equalsIndex][1]=name;
					}
				}
				short roleNumberIndex=GameData.getRoleNumberIndex(roleId);
				if(roleNumberIndex>=0)
				{
					GameData.roleNames[roleNumberIndex]=name;
				}
				if(roleId==1)//修正主角名字
				{
					GameData.teamRoles[GameData.firstRoleIndex].name=name;
				}
				nextScript(0,133);
			}
			else if(script[startIndex].equals("改复活点"))
			{
				GameData.liveBackScene=Tools.str2short(script[startIndex+1]);
				GameData.liveBackPos=Tools.str2byte(script[startIndex+2]);
				nextScript(0,78);
			}
			else if(script[startIndex].equals("开启火门"))
			{
				int roleID=Tools.str2int(script[startIndex+1]);
				for(int i=0;i<GameData.teamRoles.length;i++)
				{
					// Every team member with this id gets openFire set, and the whole team is then
					// passed to updateRoleData.
					if(GameData.teamRoles[i].id==roleID)
					{
						GameData.teamRoles[i].openFire=true;//开启火门
					}
				}
				GameData.updateRoleData(GameData.teamRoles);
				nextScript(0,106);
			}
			else if(script[startIndex].equals("改变金钱"))
			{
				int change=Tools.str2int(script[startIndex+1]);
				GameData.money+=change;
				// Money is clamped at 0 after a negative change.
				if(GameData.money<0)
				{
					GameData.money=0;
				}
				nextScript(0,106);
			}
			else if(script[startIndex].equals("播放背景音乐"))
			{
				// Music rows still advance when music is turned off.
				if(Config.allowMusic)
				{
					Main.self.stopMusic();
					Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
				}
				nextScript(0,107);
			}
			else if(script[startIndex].equals("切换音乐"))
			{
				if(Config.allowMusic)
				{
					String musicPath=script[startIndex+1];
					Main.self.stopMusic();
					Main.self.playMusic(musicPath, -1, Config.musicVolumn);
				}
				nextScript(0,108);
			}
			else if(script[startIndex].equals("人变飞"))
			{
				short x;
				short y;
				byte dir;
				// With three coordinates the leader flies from there; otherwise it flies from its
				// own position and facing. Nothing happens unless the leader canFly, and step is
				// not advanced, unlike "飞变人" below.
				if(startIndex+3<script.length)
				{
					x=Tools.str2short(script[startIndex+1]);
					y=Tools.str2short(script[startIndex+2]);
					dir=Tools.str2byte(script[startIndex+3]);
				}
				else
				{
					x=GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					y=GameData.teamRoles[GameData.firstRoleIndex].yPosition;
					dir=GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
				}
				if(GameData.teamRoles[GameData.firstRoleIndex].canFly)
				{
					GameData.teamRoles[GameData.firstRoleIndex].inSky=true;
					GameData.teamRoles[GameData.firstRoleIndex].startFly(x,y,dir);
				}
			}
			else if(script[startIndex].equals("飞变人"))
			{
				short x;
				short y;
				byte dir;
				if(startIndex+3<script.length)
				{
					x=Tools.str2short(script[startIndex+1]);
					y=Tools.str2short(script[startIndex+2]);
					dir=Tools.str2byte(script[startIndex+3]);
				}
				else
				{
					x=GameData.teamRoles[GameData.firstRoleIndex].xPosition;
					y=GameData.teamRoles[GameData.firstRoleIndex].yPosition;
					dir=GameData.teamRoles[GameData.firstRoleIndex].currentDirect;
				}
				if(GameData.teamRoles[GameData.firstRoleIndex].canFly)
				{
					GameData.teamRoles[GameData.firstRoleIndex].endFly(x,y,dir);
				}
				nextScript(0,110);
			}
			else if(script[startIndex].equals("切换焦点"))
			{
				byte type=Tools.str2byte(script[startIndex+1]);
				// Type 0 moves the camera to a point and type 1 to a sprite. Step waits in both
				// cases unless the sprite is missing; other types do nothing.
				if(type==0)//焦点移到坐标
				{
					SceneCanvas.self.game.customFocusX=Tools.str2short(script[startIndex+2]);
					SceneCanvas.self.game.customFocusY=Tools.str2short(script[startIndex+3]);
					SceneCanvas.self.game.customFocusType=0;
					SceneCanvas.self.game.customFocusComplete=false;
					SceneCanvas.self.game.customFocus=true;
				}
				else if(type==1)//焦点移到人物
				{
					short roleId=Tools.str2short(script[startIndex+2]);
					SceneCanvas.self.game.focusSprite=SceneCanvas.self.game.getSprite(roleId);
					if(SceneCanvas.self.game.focusSprite!=null)
					{
						SceneCanvas.self.game.customFocusType=1;
						SceneCanvas.self.game.customFocusComplete=false;
						SceneCanvas.self.game.customFocus=true;
					}
					else
					{
						nextScript(0,111);
					}
				}
			}
			else if(script[startIndex].equals("恢复焦点"))
			{
				// Releasing the focus does not advance step.
				SceneCanvas.self.game.customFocusComplete=false;
				SceneCanvas.self.game.customFocus=false;
				SceneCanvas.self.game.focusSprite=null;
			}
			else if(script[startIndex].equals("暂停"))
			{
				pauseTime=Tools.str2short(script[startIndex+1]);
				// A pause of 0 or less advances at once; otherwise executeEvent holds the script
				// as described there.
				if(pauseTime>0)
				{
					pauseStartTime=System.currentTimeMillis();
					doPause=true;
				}
				else
				{
					nextScript(0,115);
				}
			}
			else if(script[startIndex].equals("隐藏地图怪"))
			{
				clearEnemy=true;
				// The optional fade flag defaults to 1, which starts a fade; 0 ends any running
				// fade at once. Neither path advances step.
				byte haveFadeEffect=1;
				if(startIndex+1<script.length)
				{
					haveFadeEffect=Tools.str2byte(script[startIndex+1]);
				}
				if(haveFadeEffect==0)
				{
					if(SceneCanvas.self.game.fadeeffect!=null)
					{
						SceneCanvas.self.game.fadeeffect.showFadeOutOver();
					}
				}
				else
				{
					SceneCanvas.self.game.setFadeEffect((byte)1);
				}
			}
			else if(script[startIndex].equals("显示地图怪"))
			{
				showEnemy=true;
				byte haveFadeEffect=1;
				if(startIndex+1<script.length)
				{
					haveFadeEffect=Tools.str2byte(script[startIndex+1]);
				}
				if(haveFadeEffect==0)
				{
					if(SceneCanvas.self.game.fadeeffect!=null)
					{
						SceneCanvas.self.game.fadeeffect.showFadeInOver();
					}
				}
				else
				{
					SceneCanvas.self.game.setFadeEffect((byte)0);
				}
			}
			else if(script[startIndex].equals("开启自动检测任务"))
			{
				Task.openAutoCheckTask=true;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("关闭自动检测任务"))
			{
				Task.openAutoCheckTask=false;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("进片头"))
			{
				Game.inHeadLeader=true;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("出片头"))
			{
				Game.inHeadLeader=false;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("开启灭"))
			{
				Battle.openDieOut=true;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("关闭灭"))
			{
				Battle.openDieOut=false;
				nextScript(0,151);
			}
			else if(script[startIndex].equals("上下拉屏"))
			{
				Game.inFillScreenSlowly=true;
				Game.isStartFillScreenSlowly=true;
				// With three values the height is a fraction of the screen, first value times
				// screen height divided by the second: 1 and 4 on a 320-pixel screen give 80. With
				// two values the first is the height itself. The last value is the speed.
				if(startIndex+3<script.length)//提供高度比例
				{
						Game.maxH_FillScreenSlowly=(short)(Tools.str2short(script[startIndex+1])*SceneCanvas.self.height/Tools.str2short(script[startIndex+2]));
						Game.speed_FillScreenSlowly=Tools.str2short(script[startIndex+3]);
				}
				else
				{
					Game.maxH_FillScreenSlowly=Tools.str2short(script[startIndex+1]);
					Game.speed_FillScreenSlowly=Tools.str2short(script[startIndex+2]);
				}
			}
			else if(script[startIndex].equals("恢复拉屏"))
			{
				// The optional value replaces the speed used for closing.
				if(startIndex+1<script.length)
				{
					Game.speed_FillScreenSlowly=Tools.str2short(script[startIndex+1]);
				}
				Game.isCloseFillScreenSlowly=true;
			}
			else if(script[startIndex].equals("特写"))
			{
				String path=script[startIndex+1];
				// .av paths load an animation, anything else an image. The text is split on "|" to
				// fit the screen width less two 15-pixel margins and starts 5 pixels below the
				// screen bottom.
				if(path.endsWith(".av"))
				{
					SceneCanvas.self.game.teXieAni=new Animate();
					SceneCanvas.self.game.teXieAni.readFile(path,"pics",0);
				}
				else
				{
					SceneCanvas.self.game.endingBack=Pool.getImageFromPool(path,-1);
				}
				SceneCanvas.self.game.endingStrX=15;
				SceneCanvas.self.game.endingContentArr=Tools.splitStr(script[startIndex+2],"|",SceneCanvas.self.width-SceneCanvas.self.game.endingStrX*2);
				SceneCanvas.self.game.endingStrY=SceneCanvas.self.height+5;
				SceneCanvas.self.game.isTeXie=true;
				if(startIndex+3<script.length)
				{
					SceneCanvas.self.game.y_teXieImg=Tools.str2int(script[startIndex+3]);
				}
			}
			else if(script[startIndex].equals("未发送"))
			{
				int eventId=Tools.str2int(script[startIndex+1]);
				// Tests SmsPan.payedEvent, not the finished-event list.
				if(!Tools.intArrContain(SmsPan.payedEvent,eventId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,122);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,123);
				}
			}
			else if(script[startIndex].equals("已发送"))
			{
				int eventId=Tools.str2int(script[startIndex+1]);
				if(Tools.intArrContain(SmsPan.payedEvent,eventId))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,124);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,125);
				}
			}
			else if(script[startIndex].equals("发送"))
			{
				// The id is stored on SmsPan before the request, and the note has a built-in
				// default. Step is not advanced.
				SmsPan.eventId=Tools.str2short(script[startIndex+1]);
				String note="激活游戏精彩剧情";
				if(startIndex+2<script.length)
				{
					note=script[startIndex+2];
				}
				SceneCanvas.self.game.externalSms(SmsPan.smsAllType[22][0], note, 4, 2000, (byte)0, (byte)1);							
			}
			else if(script[startIndex].equals("开启飞行"))
			{
				GameData.EventFly=true;
				nextScript(0,115);
			}
			else if(script[startIndex].equals("关闭飞行"))
			{
				// Flying stays on when SmsPan.buyFlyTimes equals 1.
				if(SmsPan.buyFlyTimes!=1)
				{
					GameData.EventFly=false;
				}
				nextScript(0,115);
			}
			else if(script[startIndex].equals("储存进度"))
			{
				// Saves to slot 0 and shows a confirmation message.
				GameData.save(0);
				String note="存储完成，已保存到第1个记录，谢谢支持！";
				SceneCanvas.self.showMeg(note,(byte)0,0);
				nextScript(0,116);
			}
			else if(script[startIndex].equals("显示章节")||script[startIndex].equals("章节"))
			{
				int num=Tools.str2int(script[startIndex+1]);
				SceneCanvas.self.game.loadStartChapter((byte)num);				
			}
			else if(script[startIndex].equals("章节1"))
			{
				String str=script[startIndex+1];
				int color=Tools.str2int(script[startIndex+2]);
				int outerCor=Tools.str2int(script[startIndex+3]);
				int contentShowType=Tools.str2int(script[startIndex+4]);
				short[] area=null;
				// The area has four values when the row holds at least nine tokens from the
				// command on, two when it holds at least seven. The black flag is the token after
				// the area. Example: [cmd, text, color, outer, mode, a, b, 1] gives a two-value
				// area and isBlack true.
				if(startIndex+8<script.length)
				{
					area=new short[4];
					area[0]=Tools.str2short(script[startIndex+5]);
					area[1]=Tools.str2short(script[startIndex+6]);
					area[2]=Tools.str2short(script[startIndex+7]);
					area[3]=Tools.str2short(script[startIndex+8]);
				}
				else if(startIndex+6<script.length)
				{
					area=new short[2];
					area[0]=Tools.str2short(script[startIndex+5]);
					area[1]=Tools.str2short(script[startIndex+6]);
				}
				int blackIndex=startIndex+5+(area==null?0:area.length);
				int isBlack=(blackIndex<script.length)?Tools.str2int(script[blackIndex]):0;
				if(isBlack==1)
				{
					Game.isBlack=true;
				}
				else
				{
					Game.isBlack=false;
				}
				SceneCanvas.self.game.initScrollText(str,color,outerCor,contentShowType,area);
			}
			else if(script[startIndex].equals("包裹大小")||script[startIndex].equals("包裹"))
			{				
				String compare=script[startIndex+1];
				int count=Tools.str2int(script[startIndex+2]);
				if(compare.equals("大于")||compare.equals(">"))
				{
					// Free bag slots are equipBoxSum minus getEquipSum.
					if(GameData.equipBoxSum-GameData.getEquipSum()>count)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+3<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+3);//用连续条件
						}
						else
						{
							nextScript(0,117);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,118);
					}
				}
				else if(compare.equals("小于")||compare.equals("<"))
				{
					if(GameData.equipBoxSum-GameData.getEquipSum()<count)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+3<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+3);//用连续条件
						}
						else
						{
							nextScript(0,119);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,120);
					}
				}
				else
				{
					nextScript(0,121);
				}
			}
			else if(script[startIndex].equals("金钱数量")||script[startIndex].equals("金钱"))
			{					
				String compare=script[startIndex+1];
				int compareTo=Tools.str2int(script[startIndex+2]);
				if(compare.equals("大于")||compare.equals(">"))
				{
					if(GameData.money>compareTo)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+3<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+3);//用连续条件
						}
						else
						{
							nextScript(0,99);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,100);
					}
				}
				else if(compare.equals("小于")||compare.equals("<"))
				{
					if(GameData.money<compareTo)
					{
						if(conditionTag==0)
						{
							conditionTag=1;//记录条件结果为真
						}
						if(startIndex+3<script.length)//有执行内容
						{
							doCommonEvent(script,startIndex+3);//用连续条件
						}
						else
						{
							nextScript(0,101);//没有执行内容
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,102);
					}
				}
				else
				{
					nextScript(0,103);
				}
			}
			else if(script[startIndex].equals("连续执行"))
			{
				// Advances past itself first, then loads both counters. Example: "连续执行 2" followed
				// by two walk rows: the first walk advances at once and the second waits for its
				// walk.
				nextScript(0,105);
				continueExecScript=Tools.str2short(script[startIndex+1]);
				coopScriptCount=continueExecScript;
			}
			else if(script[startIndex].equals("平移"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getSprite(roleId);
				if(role!=null)
				{
					byte dir=Tools.str2byte(script[startIndex+2]);
					//1=上 2=左 0=下 3=右
					if(dir==1)
					{
						// Shifts the position instantly, with no walking animation.
						role.yPosition-=Tools.str2int(script[startIndex+3]);
					}
					else if(dir==0)
					{
						role.yPosition+=Tools.str2int(script[startIndex+3]);
					}
					else if(dir==2)
					{
						role.xPosition-=Tools.str2int(script[startIndex+3]);
					}
					else if(dir==3)
					{
						role.xPosition+=Tools.str2int(script[startIndex+3]);
					}
				}
				nextScript(0,104);
			}
			else if(script[startIndex].equals("自然效果"))
			{
				short type=Tools.str2short(script[startIndex+1]);
				// A weather object is created once, sized to the ground, and then reused; "停止自然效果"
				// drops it.
				if(SceneCanvas.self.game.weather==null)
				{
					SceneCanvas.self.game.weather=new Weather();
					SceneCanvas.self.game.weather.setGroundSize(SceneCanvas.self.game.groundWidth, SceneCanvas.self.game.groundHeight);
				}
				SceneCanvas.self.game.weather.setWeather(type);
				nextScript(0,38);
			}
			else if(script[startIndex].equals("停止自然效果"))
			{
				SceneCanvas.self.game.weather=null;
				nextScript(0,38);
			}
			else if(script[startIndex].equals("对话中选择")||script[startIndex].equals("选择"))
			{
				// The choices are the remaining tokens. The chat board switches to its choose
				// state and step waits. addChooseStack stores a picked result at the current layer
				// for "选择了" rows to test.
				if(SceneCanvas.self.game.chatBoard==null)
				{
					SceneCanvas.self.game.chatBoard=new Chat();
				}
				SceneCanvas.self.game.chatBoard.chooseStr=new String[script.length-(startIndex+1)];
				for(int j=startIndex+1;j<script.length;j++)
				{
					SceneCanvas.self.game.chatBoard.chooseStr[j-(startIndex+1)]=script[j];
				}
				SceneCanvas.self.game.chatBoard.state=Chat.STATE_CHOOSE;
				SceneCanvas.self.game.inChating=true;
				SceneCanvas.self.game.stopChatSprite();
				SceneCanvas.self.game.chatBoard.visible=true;
			}
			else if(script[startIndex].equals("选择了"))
			{
				// Compares with the choice recorded for the current nesting layer; no record
				// counts as false.
				String result=getChooseResultFromStack();
				if(result!=null&&result.equals(script[startIndex+1]))
				{
					if(conditionTag==0)
					{
						conditionTag=1;//记录条件结果为真
					}
					if(startIndex+2<script.length)//有执行内容
					{
						doCommonEvent(script,startIndex+2);//用连续条件
					}
					else
					{
						nextScript(0,48);//没有执行内容
					}
				}
				else
				{
					conditionTag=2;//记录条件结果为假
					nextScript(0,49);
				}
			}
			else if(script[startIndex].equals("换地图"))
			{
				String mapPath=script[startIndex+1];
				// Map data and tiles load from /map, and move points are cleared.
				SceneCanvas.self.game.map.readFile("/map/"+mapPath);
				SceneCanvas.self.game.map.loadImages("/map/pics");
				SceneCanvas.self.game.noDrawPoint=true;
				Game.clearMovePoint();
				nextScript(0,134);
			}
			else if(script[startIndex].equals("播放动画")||script[startIndex].equals("动画"))
			{
				String avPath=script[startIndex+1];
				int avX=Tools.str2int(script[startIndex+2]);
				int avY=Tools.str2int(script[startIndex+3]);
				// Mirror flag and play count are optional (0 and 1). The animation and its count
				// are appended to two parallel arrays on Game.
				byte hMirror=0;
				if(startIndex+4<script.length)
				{
					hMirror=Tools.str2byte(script[startIndex+4]);
				}
				byte playCount=1;//播放次数
				if(startIndex+5<script.length)
				{
					playCount=Tools.str2byte(script[startIndex+5]);
				}
				Animate mapAni=new Animate();
				if(hMirror==1)
				{
					mapAni.hMirror=true;
				}
				mapAni.readFile(avPath,"pics",0);
				mapAni.setPosition(avX,avY);
				SceneCanvas.self.game.mapAniPlayCountArr=Tools.addToByteArr(SceneCanvas.self.game.mapAniPlayCountArr,playCount);
				SceneCanvas.self.game.mapAniArr=MyTools.addToAniArr(SceneCanvas.self.game.mapAniArr,mapAni);
				nextScript(1,135);
			}
			else if(script[startIndex].equals("黑屏"))
			{
				// Takes the text plus an optional duration; step is not advanced.
				SceneCanvas.self.game.blankScreenStr=script[startIndex+1];
				SceneCanvas.self.game.blankScreenStartTime=System.currentTimeMillis();
				if(startIndex+2<script.length)
				{
					SceneCanvas.self.game.blankScreenTime=Tools.str2int(script[startIndex+2]);
				}
				SceneCanvas.self.game.blankScreen=true;
			}
			else if(script[startIndex].equals("隐藏人物")||script[startIndex].equals("显示人物"))
			{
				byte type=0;//0=隐藏 1=显示
				if(script[startIndex].equals("显示人物"))
				{
					type=1;
				}
				// Every remaining token is a role id; unknown ids and absent sprites are skipped.
				byte roleCount=(byte)(script.length-(startIndex+1));
				for(int j=0;j<roleCount;j++)
				{
					short roleId=Tools.str2short(script[j+startIndex+1]);
					if(GameData.getRoleNumberIndex(roleId)>=0)
					{
						MySprite role=SceneCanvas.self.game.getSprite(roleId);
						if(role!=null)
						{
							if(type==0)
							{
								role.visible=false;
							}
							else
							{
								role.visible=true;
							}
						}
					}
				}
				nextScript(0,137);
			}
			else if(script[startIndex].equals("技能等级"))
			{
				short roleId=Tools.str2short(script[startIndex+1]);
				MySprite role=SceneCanvas.self.game.getTeamMemberRole(roleId);
				if(role!=null&&role.battleRole)
				{
					int skillId=Tools.str2int(script[startIndex+2]);
					short index=GameData.haveSkill(role.skill,skillId);
					if(index>=0)
					{
						String compare1=script[startIndex+3];
						int compareTo1=Tools.str2int(script[startIndex+4]);
						if(compare1.equals(">"))
						{
							if(role.skill[index].level>compareTo1)
							{
								if(conditionTag==0)
								{
									conditionTag=1;//记录条件结果为真
								}
								if(startIndex+5<script.length)//有执行内容
								{
									doCommonEvent(script,startIndex+5);//用连续条件
								}
								else
								{
									nextScript(0,143);//没有执行内容
								}
							}
							else
							{
								conditionTag=2;//记录条件结果为假
								nextScript(0,144);
							}
						}
						else if(compare1.equals("<"))
						{
							if(role.skill[index].level<compareTo1)
							{
								if(conditionTag==0)
								{
									conditionTag=1;//记录条件结果为真
								}
								if(startIndex+5<script.length)//有执行内容
								{
									doCommonEvent(script,startIndex+5);//用连续条件
								}
								else
								{
									nextScript(0,145);//没有执行内容
								}
							}
							else
							{
								conditionTag=2;//记录条件结果为假
								nextScript(0,146);
							}
						}
						else
						{
							nextScript(0,147);
						}
					}
					else
					{
						conditionTag=2;//记录条件结果为假
						nextScript(0,148);
					}
				}
			}
			else if(script[startIndex].equals("换动作"))
			{
				short id=Tools.str2short(script[startIndex+1]);
				byte actId=Tools.str2byte(script[startIndex+2]);
				if(SceneCanvas.self.game.spriteLayer.sprites!=null)
				{
					// The scan stops at the first empty slot in the sprite list. Each matching
					// scene sprite gets the action and an optional second byte of autoPlayData,
					// and the change is recorded in GameData.
					for(short i=0;SceneCanvas.self.game.spriteLayer.sprites!=null&&i<SceneCanvas.self.game.spriteLayer.sprites.length&&SceneCanvas.self.game.spriteLayer.sprites[i]!=null;i++)
					{
						if(SceneCanvas.self.game.spriteLayer.sprites[i]!=null&&SceneCanvas.self.game.spriteLayer.sprites[i].layerType==1&&((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).spriteType==2&&((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).type==1&&((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).id==id)
						{
							((MySprite)SceneCanvas.self.game.spriteLayer.sprites[i]).ani.setAct(actId);
							if(startIndex+3<script.length)
							{
								MySprite sprite=(MySprite)SceneCanvas.self.game.spriteLayer.sprites[i];
								byte[] bs=new byte[2];
								bs[1]=Tools.str2byte(script[startIndex+3]);
								sprite.autoPlayData=bs;
							}
							GameData.addSpriteAct(id,actId);
						}
					}
				}
				nextScript(0,149);
			}
			else if(script[startIndex].equals("执行自动事件")||script[startIndex].equals("自动事件"))
			{
				// The 1-based number selects an entry of specialAutoEvents, which is read on first
				// use; its focus[0] is the scene to load. The current event is stopped before
				// changeScene is called.
				GameData.autoEventNo=Tools.str2byte(script[startIndex+1]);//自动事件编号
				if(specialAutoEvents==null)
				{
					readSpecialAutoEvents();
				}
				short sceneNum=specialAutoEvents[GameData.autoEventNo-1].focus[0];//场景
				loadAutoEventScene=true;
				stopEvent();//切换场景后事件就会中断 所以要停止掉
				SceneCanvas.self.game.changeScene(sceneNum,(byte)1);
			}
			else if(script[startIndex].equals("改变积分"))
			{
				int change=Tools.str2int(script[startIndex+1]);
				GameData.score+=change;
				if(GameData.score<0)
				{
					GameData.score=0;
				}
				nextScript(0,106);
			}
			else if(script[startIndex].equals("显示表情")||script[startIndex].equals("表情"))
			{
				if(GameData.emotions!=null)
				{
					// A missing role or emotion layer skips the row. The emotion number is a
					// 1-based index into GameData.emotions, whose rows give the animation file and
					// action. Earlier emotions on the same role are marked deleted before the new
					// one is added.
					short roleId=(short)Tools.str2int(script[startIndex+1]);
					MyLayer role=SceneCanvas.self.game.getSprite(roleId);
					if(role==null||SceneCanvas.self.game.emotionLayer==null)
					{
						nextScript(0,1);
						return;
					}
					byte emiNo=(byte)Tools.str2int(script[startIndex+2]);
					String path="/emotion/"+GameData.emotions[emiNo-1][0];
					short act=(short)Tools.str2int(GameData.emotions[emiNo-1][1]);
					Animate ani=new Animate();
					ani.readFile(path,"/emotion/pics",0);
					ani.setAct(act);
					Emotion emi=new Emotion(role,ani);
					for(short i=0;SceneCanvas.self.game.emotionLayer.layers!=null&&i<SceneCanvas.self.game.emotionLayer.layers.length;i++)
					{
						if(((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).owner==role)
						{
							((Emotion)SceneCanvas.self.game.emotionLayer.layers[i]).deleted=true;
						}
					}
					SceneCanvas.self.game.emotionLayer.append(emi);
				}
				// Uses nextScript(1,...) as well, so the row waits unless a consecutive count is
				// active.
				nextScript(1,112);
			}
			else if(script[startIndex].equals("开启宝箱"))
			{
				SmsPan.buy_openBox=true;
				SmsPan.savePayData();
				nextScript(0,151);
			}
			else if(script[startIndex].equals("关闭宝箱"))
			{
				SmsPan.buy_openBox=false;
				SmsPan.savePayData();
				nextScript(0,151);
			}
			else if(script[startIndex].equals("换主角数据"))
			{
				GameData.changeSpriteData(GameData.teamRoles[GameData.firstRoleIndex],false);
				nextScript(0,151);
			}
			else if(script[startIndex].equals("恢复主角数据"))
			{
				GameData.changeSpriteData(GameData.teamRoles[GameData.firstRoleIndex],true);
				nextScript(0,151);
			}
			else if(script[startIndex].equals("进界面"))
			{
				isEventEnterSystemPan=true;
				eventSystemPan=true;
				// Marks the panel as opened by an event and shows it. "脚本界面停" later clears
				// eventSystemPan without advancing step.
				GameController.showStatusBoard(Tools.str2short(script[startIndex+1]));
				nextScript(0,151);
			}
			else if(script[startIndex].equals("脚本界面停"))
			{
				eventSystemPan=false;
			}
			else if(script[startIndex].equals("教学"))
			{
				String tip=script[startIndex+1];
				String keyStr=script[startIndex+2];
				// Stores the tip and key text and drops the cached note lines so they are split
				// again; step is not advanced.
				isTeach=true;
				str_teach=tip;
				key_teach=keyStr;
				SystemPan.scrollNoteText=null;//清除之前备注 要重新分行数组
			}
			else
			{
				nextScript(0,150);//未知脚本直接跳过
			}
			notAllowKey=true;
		}
	}

	// 进入下一条脚本
	public void nextScript(int type, int fromIndex)
	{
		// Type 0 always moves on. Type 1 moves on only during a "连续执行" run. Type 2 and above count
		// down coopScriptCount and move on when it reaches 0, which is at once when no count is
		// active. In every case the pending conditionTag is copied into lastCondition and reset.
		if(type==0)
		{
			step++;
			if(coopScriptCount>0)
			{
				coopScriptCount--;
			}
		}
		else if(type==1)
		{
			if(continueExecScript>0)
			{
				step++;
			}
		}
		else if(type>=2)
		{
			if(coopScriptCount>0)
			{
				coopScriptCount--;
			}
			if(coopScriptCount==0)
			{
				step++;
			}
		}
		if(conditionTag==1)//真
		{
			lastCondition=true;
		}
		else if(conditionTag==2)//假
		{
			lastCondition=false;
		}
		conditionTag=0;//初始化为未标记 便于读下一项脚本的结果
	}

	/**
	 * 闪烁标出类型为1的事件块
	 */
	public void paintComeAndGoNote(Graphics g)
	{
		// Blink timing: colorTimeCount counts calls up to 10, and the next call resets it and
		// flips colorIndex, so each color lasts 11 calls.
		if(colorIndex==0)
		{
			g.setColor(0xff0000);
		}
		else
		{
			g.setColor(0x0000ff);
		}
		if(colorTimeCount<10)
		{
			colorTimeCount++;
		}
		else
		{
			colorTimeCount=0;
			colorIndex++;
			if(colorIndex>=2)
			{
				colorIndex=0;
			}
		}
		for(int i=0;events!=null&&i<events.length;i++)
		{
			if(events[i]!=null&&events[i].type==1)
			{
				// Marks the centre of each type 1 area with a 4×4 square and draws its name just
				// above.
				int x=events[i].area[0]+events[i].area[2]/2;
				int y=events[i].area[1]+events[i].area[3]/2;
				g.fillRect(x-2,y-2,4,4);
				g.drawString(events[i].name,x,y,Graphics.HCENTER|Graphics.BOTTOM);
			}
		}
	}

	public void paintEventBlock(Graphics g)
	{
		for(int i=0;events!=null&&i<events.length;i++)
		{
			// Debug view: finished events are outlined in red, open ones in white and scene exits
			// in green. Anchor 0x14 is TOP|LEFT, so each name sits at its area's top-left corner.
			if(Tools.intArrContain(GameData.finishedEvent,events[i].id))
			{
				g.setColor(0xee0000);
			}
			else
			{
				g.setColor(0xffffff);
			}
			g.drawRect(events[i].area[0],events[i].area[1],events[i].area[2],events[i].area[3]);
			g.drawString(""+events[i].name,events[i].area[0],events[i].area[1],0x14);
		}
		g.setColor(0x00ff00);
		for(int i=0;sceneChangeEvents!=null&&i<sceneChangeEvents.length;i++)
		{
			g.drawRect(sceneChangeEvents[i].area[0],sceneChangeEvents[i].area[1],sceneChangeEvents[i].area[2],sceneChangeEvents[i].area[3]);
			g.drawString(""+sceneChangeEvents[i].name,sceneChangeEvents[i].area[0],sceneChangeEvents[i].area[1],0x14);
		}
	}

	public static void readSpecialAutoEvents()
	{
		// Shared static list read from /data/autoEvent.txt. Its entries have no area, and the
		// shown code reaches them only through checkSpecialAutoEvent and "执行自动事件", by 1-based
		// number.
		specialAutoEvents=null;
		String eventFile=Tools.readUTFFile("/data/autoEvent.txt");
		if(eventFile!=null)
		{
			Vector vc=new Vector();
			short eventAmount=Tools.getShortProperty(eventFile, "eventAmount");
			for(int i=0;i<eventAmount;i++)
			{
				String eventContent=Tools.getSubString(eventFile, "event"+(i+1)+":","event"+(i+1)+"End");
				short id=Tools.getShortProperty(eventContent, "id");
				String name=Tools.getStrProperty(eventContent, "name");
				boolean enable=Tools.getBooleanProperty(eventContent, "enable");
				String[][] script=null;
				// Script lines here are parsed with "=" as the separator argument, unlike scene
				// events.
				script=Tools.getStrLineArrEx2(eventContent, "script:", "scriptEnd","=");
				short[] focus=Tools.getShortArrProperty(eventContent, "focus");
				Event spEvent=new Event();
				spEvent.id=id;
				spEvent.name=name;
				spEvent.area=null;
				spEvent.isAuto=true;//自动
				spEvent.loop=false;//只执行一次不能重复激活
				spEvent.enable=enable;
				spEvent.script=script;
				spEvent.focus=focus;
				vc.addElement(spEvent);
			}
			if(vc.size()>0)
			{
				specialAutoEvents=new Event[vc.size()];
				vc.copyInto(specialAutoEvents);
			}
		}
	}

	/**
	 * 检测在数组中是否有自动事件发生 执行它
	 */
	public void checkSpecialAutoEvent(byte autoEventNo)
	{
		// autoEventNo is 1-based. The entry starts only if it exists, is enabled and its id is not
		// yet finished; since these events do not loop, one with a positive id is recorded when
		// its script ends and runs once.
		if(inEventAutoPlay||Game.isChangePeopleing||Game.isChangeFlying)
		{
			return;
		}
		if(specialAutoEvents!=null&&autoEventNo-1<specialAutoEvents.length&&specialAutoEvents[autoEventNo-1]!=null)
		{
			if(specialAutoEvents[autoEventNo-1].enable)
			{
				if(!Tools.intArrContain(GameData.finishedEvent,specialAutoEvents[autoEventNo-1].id))
				{
					startEvent(specialAutoEvents[autoEventNo-1]);
				}
			}
		}
	}

	/**
	 * 判断场景转化触发事件点
	 */
	public void checkSceneChangeEvent(short[] roleBlock)
	{
		// Before the exit starts, its stored entry position is copied into
		// GameData.roleScenePosition.
		if(inEventAutoPlay||Game.isChangePeopleing||Game.isChangeFlying||GameData.teamRoles[GameData.firstRoleIndex]==null||GameData.teamRoles[GameData.firstRoleIndex].canCrossEvent)
		{
			return;
		}
		newSceneChangeEvent=getTouchedEvent(roleBlock,sceneChangeEvents);
		if(newSceneChangeEvent!=null&&newSceneChangeEvent.isAuto)
		{
			GameData.roleScenePosition=newSceneChangeEvent.tempPosition;
			if(newSceneChangeEvent.enable)
			{
				doEvent(newSceneChangeEvent);
			}
		}
	}
	/**
	 * 读字串属性 把范围数字(如1-5)展开 转成数组
	 */
	public static short[] getShortArrPropertyEx(String str,String name)
	{
		// Each item from getStrArrProperty is split on "-". Two numbers expand to the inclusive
		// range, and one number is added as it is. Example: items "1-3" and "7" give {1,2,3,7}; a
		// reversed range such as "5-2" adds nothing. Returns null when nothing was added.
		short[] shortArr=null;
		String[] strSplitArr=Tools.getStrArrProperty(str,name);
		for(int i=0;strSplitArr!=null&&i<strSplitArr.length;i++)
		{
			short[] tempArr=Tools.splitStrToShortArr(strSplitArr[i],"-");
			if(tempArr!=null)
			{
				if(tempArr.length>1)
				{
					for(short j=tempArr[0];j<=tempArr[1];j++)
					{
						shortArr=Tools.addToShortArr(shortArr,j);
					}
				}
				else
				{
					shortArr=Tools.addToShortArr(shortArr,tempArr[0]);
				}
			}
		}
		return shortArr;
	}
	//按指定位置与朝向载入人物
	public void loadSpriteByOrder(short roleId,int x,int y,int faceto,int autoPlay)
	{
		// A sprite already in the scene is moved, turned, stopped and shown, and ids 1 to 3 reload
		// their data first. Otherwise ids 1 to 3 are taken from the team and other ids are built
		// from role data, then placed and added to the sprite layer. Auto play is only ever
		// switched on here, never off.
		MySprite role=SceneCanvas.self.game.getSprite(roleId);
		if(role!=null)
		{
			if(roleId==1||roleId==2||roleId==3)
			{
				GameData.loadSpriteData(role,null);
			}
			role.xPosition=(short)x;
			role.yPosition=(short)y;
			role.changeDirect(faceto);
			role.stopAutoMove();
			if(autoPlay==1)
			{
				role.autoPlay=true;
			}
			role.visible=true;
		}
		else
		{
			if(roleId==1||roleId==2||roleId==3)
			{
				role=GameData.roleInTeam(roleId);
			}
			if(role==null)
			{
				role=GameData.getSpriteById(roleId,null);
			}
			if(role!=null)
			{
				role.xPosition=(short)x;
				role.yPosition=(short)y;
				role.changeDirect(faceto);
				role.stopAutoMove();
				if(autoPlay==1)
				{
					role.autoPlay=true;
				}
				SceneCanvas.self.game.spriteLayer.addSprite(role);
			}
		}
	}
	public void appearSpriteOfTeleport(short roleId,int x,int y,int faceto,int isBackCustomFocus)
	{
		// Completes a teleport by placing the role at its target with the given facing and showing
		// it again.
		MySprite role=SceneCanvas.self.game.getSprite(roleId);
		if(role!=null)
		{
			role.setPosition(x, y);
			role.changeDirect(faceto);
			role.visible=true;
			// For a team sprite the main role moves too and its follow coordinates are reset.
			// Every other member is then stacked on the leader, i pixels higher for index i,
			// facing the same way and waiting to follow.
			if(role.spriteType==1)
			{
				MySprite mainRole=SceneCanvas.self.game.getMainRole();
				if(mainRole!=null)
				{
					mainRole.setPosition(x, y);
					mainRole.changeDirect(faceto);
					mainRole.initFollowCoord();
					GameData.updateTeamPosition();//把所有坐标重新修正
					for(byte i=0;GameData.teamRoles!=null&&i<GameData.teamRoles.length;i++)
					{
						if(i!=GameData.firstRoleIndex)
						{
							GameData.teamRoles[i].visible=true;
							GameData.teamRoles[i].setPosition(GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition-i);
							GameData.teamRoles[i].changeDirect(GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							GameData.teamRoles[i].isWaitMove=true;
						}
					}
				}
			}
		}
		// Focus flag 0 advances the script at once. Any other value releases the custom camera
		// focus and leaves step unchanged. teleport is cleared either way.
		if(isBackCustomFocus==0)
		{
			nextScript(0,8);
		}
		else
		{
			SceneCanvas.self.game.customFocusComplete=false;
			SceneCanvas.self.game.customFocus=false;
		}
		SceneCanvas.self.game.teleport=false;
	}
	//通常动作管理
	private void setRoleWalk(MySprite role,String[] script,int startIndex)
	{
		// Directions 0 to 3 walk in a straight line; 4 and above walk to a point.
		if(role==null)
		{
			return;
		}
		//方向 步数 (速度)
		byte dir=Tools.str2byte(script[startIndex]);
		//1=上 2=左 0=下 3=右
		byte speed=5;
		// Turns to dir, then walks distance steps at speed, default 5. A negative distance walks
		// with autoChangeDir off so the role keeps its facing; zero only turns.
		if(dir<4)
		{
			role.changeDirect(dir);
			//前进或后退 后退就是先更换方向再用前进方法
			int distance=Tools.str2int(script[startIndex+1]);
			if(startIndex+2<script.length)
			{
				speed=Tools.str2byte(script[startIndex+2]);
			}
			if(distance>0)
			{
				role.walkToFront(distance,speed);
			}
			else if(distance<0)//向后走
			{
				role.autoChangeDir=false;//动作方向别自动改
				role.walkToFront(distance,speed);
			}				
		}
		else
		{
			// 4 sets firstX so the route resolves x first; higher values clear it.
			if(dir==4)//x坐标优先寻路
			{
				role.firstX=true;
			}
			else
			{
				role.firstX=false;
			}
			//坐标不全时走向主角位置 否则走向给定的x坐标 y坐标
			if(script.length-startIndex<=3)
			{
				if(startIndex+2<script.length)
				{
					speed=Tools.str2byte(script[startIndex+2]);
				}
				role.walkTo(GameData.teamRoles[GameData.firstRoleIndex].xPosition,GameData.teamRoles[GameData.firstRoleIndex].yPosition,Tools.str2int(script[startIndex+1]),speed);
			}
			else
			{						
				if(startIndex+4<script.length)
				{
					speed=Tools.str2byte(script[startIndex+4]);
				}
				role.walkTo(Tools.str2int(script[startIndex+1]),Tools.str2int(script[startIndex+2]),Tools.str2int(script[startIndex+3]),speed);
			}						
		}						
	}
}
