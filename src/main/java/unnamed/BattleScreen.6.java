package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * 战斗场景管理
 */
public final class BattleScreen implements KeyHandler {
	
	public static boolean paused = false;
	public static int turnCount = 0;
	public static int pendingAction = -100;
	private int  activeIndex = 0;//当前行动的单位
	public int targetIndex = 0;
	private int attackPhase = 0;
	private int   action = -1;
	private int    cursor = 1;
	public static int    counter = 0;
	public static Image cursorImage;
	private static AnimatedSprite  attackSprite;
	private static int    attX;
	private int cursor2;
	private int maxHitPoints;
	private int textWidth;
	private int textHeight;
	private int health = 0;
	private int actionCode;
	private int cooldown = 0;
	public boolean autoBlock = false;
	private int delay = 0;
	
	//六个单位位置
	private Unit hero4;
	private Unit allyActor;
	private Unit allySprite;
	private Unit hero0;
	private Unit activeSprite;
	private Unit hero1;
	public static final int[][] slotPositions=new int[][]{{40,160},{60,200},{40,240},{200,160},{180,200},{200,240}};
	public static Image[]     effectImages = new Image[50];
	private int eventCounter=0;
	private int bonus=0;//结算加成
	private Vector actionQueue = new Vector<>();
	public static HudPanel dialogPanel;
	private AttackPanel battleMap;
	private int  stage = 0;//引导进程
	private int cursorRow = -1;
	private int cursorCol = -1;
	private boolean highlightBottom = false;
	private int actionPoints = 0;

	public final Unit getUnit(int index) {
		switch(index) {
		case 0:
			if(hero0 != null) return hero0; break;
		case 1:
			if(hero1 != null) return hero1; break;
		case 2:
			if(activeSprite != null) return activeSprite; break;
		case 3:
			if(allyActor != null) return allyActor; break;
		case 4:
			if(hero4 != null) return hero4; break;
		case 5:
			if(allySprite != null) return allySprite; break;
		}
		return null;
	}
	//显示文本卡片
	private void showLevelCard(int i) {
		Inventory.text = Inventory.choiceTable[i][0];
		textWidth = GameConfig.font.stringWidth(Inventory.text);
		maxHitPoints= 184;
		Inventory.wrappedLines = GameUtil.wrapText(GameConfig.font, Inventory.choiceTable[i][1], '&', 176);
		textHeight = Inventory.wrappedLines.length*(GameConfig.fontHeight+1);
		cursor2= 70;
	}
	//显示道具卡片
	private void showItemCard(int i) {
		int id=Inventory2.getInstance().getItem(i)[0];
		Inventory.text=ItemDatabase.itemDescs[id];
		textWidth = GameConfig.font.stringWidth(Inventory.text);
		maxHitPoints= 194;
		Inventory.wrappedLines = GameUtil.wrapText(GameConfig.font, ItemDatabase.itemNotes[id], '&', 184);
		textHeight = Inventory.wrappedLines.length*(GameConfig.fontHeight+1);
		cursor2= 70;
	}
	private void addOffset(int value) {
		eventCounter+=value;
	}
	//阶段事件安排
	private void planWave(int wave) {
		int enemyType = 0;
		int count = 0;
		// Draws one random value and discards it, so the random sequence advances once per call
		// before the wave's own draws; removing it changes which enemies every later wave
		// produces.
		GameUtil.randomBelow(100);
		
		// Only the last two digits of the wave pick the plan, so 105 behaves like 5 and 310 like
		// 10. Waves 6 to 9 and anything above 23 add nothing.
		switch(wave%100) {
		case -1: 
			return;
		case 0:
			switch(GameUtil.randomBelow(5)) {
			case 0: enemyType=0; count=GameUtil.randomRange(1,2); break;
			case 1: enemyType=2; count=GameUtil.randomRange(1,2); break;
			case 2: enemyType=4; count=1; break;
			case 3: enemyType=16; count=1; break;
			case 4: enemyType=15; count=1; break;
			}
			addEvent(2, enemyType, count);
			return;		
		case 1:
			// Waves 1 to 5 add nothing 30% of the time (a roll of 0 to 29 out of 0 to 99); wave 0
			// always adds an entry.
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(4)) {
			case 0: enemyType=1; count=1; break;
			case 1: enemyType=3; count=1; break;
			case 2: enemyType=13; count=1; break;
			case 3: enemyType=14; count=1; break;
			}
			addEvent(2, enemyType, count);
			return;

		case 2:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(6)) {
			case 0: enemyType=1; count=GameUtil.randomRange(1,2); break;
			case 1: enemyType=3; count=GameUtil.randomRange(1,2); break;
			case 2: enemyType=5; count=GameUtil.randomRange(1,2); break;
			case 3: enemyType=6; count=GameUtil.randomRange(1,2); break;
			case 4: enemyType=7; count=GameUtil.randomRange(1,2); break;
			case 5: enemyType=8; count=GameUtil.randomRange(1,2); break;
			}
			addEvent(2, enemyType, count);
			return;
				
		case 3:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(9)) {
			case 0: enemyType=0; count=GameUtil.randomRange(1,2); break;
			case 1: enemyType=2; count=GameUtil.randomRange(1,2); break;
			case 2: enemyType=4; count=GameUtil.randomRange(1,2); break;
			case 3: enemyType=16; count=GameUtil.randomRange(1,2); break;
			case 4: enemyType=15; count=GameUtil.randomRange(1,2); break;
			case 5: enemyType=1; count=GameUtil.randomRange(1,2); break;
			case 6: enemyType=3; count=GameUtil.randomRange(1,2); break;
			case 7: enemyType=13; count=GameUtil.randomRange(1,2); break;
			case 8: enemyType=14; count=GameUtil.randomRange(1,2); break;
			}
			addEvent(2, enemyType, count);
			return;
				
		case 4:
			if(GameUtil.randomBelow(100) < 30) return;
			switch(GameUtil.randomBelow(8)) {
			case 0: enemyType=1; count=GameUtil.randomRange(1,2); break;
			case 1: enemyType=3; count=GameUtil.randomRange(1,2); break;
			case 2: enemyType=5; count=GameUtil.randomRange(1,2); break;
			case 3: enemyType=6; count=GameUtil.randomRange(1,2); break;
			case 4: enemyType=7; count=GameUtil.randomRange(1,2); break;
			case 5: enemyType=8; count=GameUtil.randomRange(1,2); break;
			case 6: enemyType=13; count=1; break;
			case 7: enemyType=14; count=1; break;
			}
			addEvent(2, enemyType, count);
			return;
				
		case 5:
			if(GameUtil.randomBelow(100) < 30) return;
			// The draw only covers 0 to 4, so cases 5 to 12 below are never reached; widening the
			// bound would make them live.
			switch(GameUtil.randomBelow(5)) {
			case 0: enemyType=0; count=GameUtil.randomRange(1,2); break;
			case 1: enemyType=2; count=GameUtil.randomRange(1,2); break;
			case 2: enemyType=4; count=1; break;
			case 3: enemyType=16; count=1; break;
			case 4: enemyType=15; count=1; break;
			case 5: enemyType=1; count=GameUtil.randomRange(1,2); break;
			case 6: enemyType=3; count=GameUtil.randomRange(1,2); break;
			case 7: enemyType=5; count=GameUtil.randomRange(1,2); break;
			case 8: enemyType=6; count=GameUtil.randomRange(1,2); break;
			case 9: enemyType=7; count=GameUtil.randomRange(1,2); break;
			case 10: enemyType=8; count=GameUtil.randomRange(1,2); break;
			case 11: enemyType=13; count=1; break;
			case 12: enemyType=14; count=1; break;
			}
			addEvent(2, enemyType, count);
			return;
		case 10: 
			// Fixed waves queue a {kind, type, count} entry directly and skip the merging done by
			// addEvent, so repeated calls can leave duplicate entries.
			actionQueue.addElement(new int[]{1, 13, 1});
			return;		
		case 11:
			actionQueue.addElement(new int[]{0, 13, 1});
			return;		
		case 12: actionQueue.addElement(new int[]{0,  4, 1}); return;
		case 13: actionQueue.addElement(new int[]{0, 16, 1}); return;
		case 14: actionQueue.addElement(new int[]{1, 14, 1}); return;
		case 15: actionQueue.addElement(new int[]{1, 21, 1}); return;
		case 16: actionQueue.addElement(new int[]{3, 37, 10}); return;
		case 17: actionQueue.addElement(new int[]{3, 42, 1}); return;
		case 18: actionQueue.addElement(new int[]{1, 20, 1}); return;
		case 19: actionQueue.addElement(new int[]{0,  8, 1}); return;
		case 20: actionQueue.addElement(new int[]{0, 26, 1}); return;
		case 21: actionQueue.addElement(new int[]{0, 19, 1}); return;
		case 22: actionQueue.addElement(new int[]{0,  9, 1}); return;
		case 23: actionQueue.addElement(new int[]{0, 29, 1}); return;
		}
	}
	//同类条目合并数量，否则追加
	private void addEvent(int subCode, int enemyType, int count) {
		int[] e;
		if(actionQueue.size() != 0) for(int i=0; i<actionQueue.size(); i++)
			if((e=(int[])(int[])actionQueue.elementAt(i))[0] == 2 && e[1] == enemyType) {
				// A new array replaces the stored one instead of changing it in place, so any
				// reference taken earlier keeps the old count.
				actionQueue.setElementAt(new int[]{2, enemyType, e[2]+count}, i);
				return;
			}
		actionQueue.addElement(new int[]{2, enemyType, count});
	}
	//追加加成
	private void addBonus(int grade) {
		if(grade < 0) return;
		switch(grade/100) {
		// The roll is raised by 30% with integer division, e.g. a roll of 15 gives 15*130/100 =
		// 19, so tier 1 adds 13 to 24.
		case 1: bonus += (GameUtil.randomBelow( 10)+ 10)*130/100; return;
		case 2: bonus += (GameUtil.randomBelow( 30)+ 30)*130/100; return;
		case 3: bonus += (GameUtil.randomBelow( 50)+ 50)*130/100; return;
		// Tier 4 rolls 80 to 199, which after the 30% raise adds 104 to 258.
		case 4: bonus += (GameUtil.randomBelow(120)+ 80)*130/100; return;
		}
	}
	/***********************************************************************
	 * 主循环
	*/
	public final void update() {
		// The dialog panel keeps updating while the overlay is up; only the battle logic below is
		// held back.
		if(dialogPanel!=null) dialogPanel.update();
		if(HudOverlay.overlayActive) return;
		switch(turnCount) {
		case 0:
			// Stage 59 readies unit 1 before unit 0, and activeIndex ends at 0, so whatever reads
			// activeIndex next sees unit 0.
			if(stage == 59) {
				stage = 60;
				activeIndex = 1;
				getUnit(activeIndex).reset();
				chooseAction();
				activeIndex = 0;
				getUnit(activeIndex).reset();
				chooseAction();
			}
			switch(pendingAction) {
			case 0:
				// Stages 80 to 83 each apply one round of effects and return, so the front row
				// gets three rounds of effect 7 and then effect 8 before dispatchAction(3) can
				// run.
				if(isFrontRowIdle()) {					
					if(stage == 80) {
						stage = 81;
						addSkillEffect(0, (byte)7);
						addSkillEffect(1, (byte)7);
						addSkillEffect(2, (byte)7);
						return;
					}else if(stage == 81) {
						stage = 82;
						addSkillEffect(0, (byte)7);
						addSkillEffect(1, (byte)7);
						addSkillEffect(2, (byte)7);
						return;
					}else if(stage == 82) {
						stage = 83;
						addSkillEffect(0, (byte)7);
						addSkillEffect(1, (byte)7);
						addSkillEffect(2, (byte)7);
						return;
					}else if(stage == 83) {
						stage = 84;
						addSkillEffect(1, (byte)8);
						addSkillEffect(2, (byte)8);
						return;
					}
					dispatchAction(3);
				} else if(isBackRowIdle()) {
					dispatchAction(4);
				}else {
					// Units are checked in a fixed order, 0, 1, 2, 3, 4, 5, and the first one that
					// finishes takes the turn. A unit later in the list is not ticked in a frame
					// where an earlier one finishes.
					if(hero0 != null) {
						hero0.tick();
						if(hero0.isDone()) {
							activeIndex=0;
							getUnit(activeIndex).reset();
							decideSimpleAction();
							return;
						}
					}	
					if(hero1 != null) {
						hero1.tick();
						if(hero1.isDone()) {
							// Stages 13 and 70 hand control to the battle map and return before
							// unit 1 acts, so its turn is skipped on that finish.
							if(stage == 13) {
								battleMap.showStep(2);
								stage=14;
								return;
							}
							if(stage == 70) {
								stage=71;
								battleMap.showStep(0);
								return;
							}
							activeIndex=1;
							getUnit(activeIndex).reset();
							decideSimpleAction();
							return;
						}
					}	
					if(activeSprite != null) {
						activeSprite.tick();
						if(activeSprite.isDone()) {
							activeIndex=2;
							getUnit(activeIndex).reset();
							decideSimpleAction();
							return;
						}
					}
					if(allyActor != null) {
						allyActor.tick();
						if(allyActor.isDone()) {
							activeIndex=3;
							// Units 3 to 5 target the idle front slot before their action is
							// chosen, while units 0 to 2 choose without setting a target.
							targetIndex=findIdleFront();
							getUnit(activeIndex).reset();
							decideAction();
							return;
						}
					}	
					if(hero4 != null) {
						hero4.tick();
						if(hero4.isDone()) {
							activeIndex=4;
							targetIndex=findIdleFront();
							getUnit(activeIndex).reset();
							decideAction();
							//战斗引导流程
							if(stage == 1) {
								HudOverlay.showOverlay(hintMessages[1]);
								highlightBottom=true;
							}
							if(stage == 1001 && turnCount != 1) {
								stage=1002;
								cursor=3;
								HudOverlay.showOverlay(hintMessages[8]);
								return;
							}
							if(stage == 19) {
								stage=20;
							}
							if(stage == 51) {
								stage=52;
							}
							if(stage == 53) {
								stage=54;
							}
							if(stage == 55) {
								stage=56;
							}
							if(stage == 57) {
								stage=58;
							}
							return;
						}
					}	
					if(allySprite != null) {
						allySprite.tick();
						if(allySprite.isDone()) {
							activeIndex=5;
							targetIndex=findIdleFront();
							getUnit(activeIndex).reset();
							decideAction();
							return;
						}
					}
				}
				return;
			case 1: tickAllUnits(); return;
			case 2: 
				tickAllUnits();
				//所有单位都没有目标时才推进流程
				if(Progress.value == -1 && 
						(hero4==null || hero4.targetId == -1) && 
						(allyActor==null || allyActor.targetId == -1) && 
						(allySprite==null || allySprite.targetId == -1) && 
						(hero1==null || hero1.targetId == -1) && 
						(hero0==null || hero0.targetId == -1) && 
						(activeSprite==null || activeSprite.targetId == -1)) {
					if(stage == 4) {
						stage=5;
						battleMap.showStep(0);
						return;
					}
					// Most stage steps below skip while turnCount is 1. Within this branch
					// turnCount is 0, so these checks only matter if turnCount changes during
					// tickAllUnits.
					if(stage == 5 && turnCount != 1) {
						stage=6;
						HudOverlay.showOverlay(hintMessages[3]);
						return;
					}
					if(stage == 9) {
						stage=10;	
						battleMap.showStep(1);
						return;
					}
					if(stage == 10 && turnCount != 1) {
						stage=11;	
						HudOverlay.showOverlay(hintMessages[5]);
						return;
					}						
					if(stage == 14 && turnCount != 1) {
						stage=1001;
						battleMap.showStep(3);
						return;
					}	
					if(stage == 15 && turnCount != 1) {
						stage=16;	
						GameScene2.startField();
						actionQueue.removeAllElements();
						// Stage 15 refills unit 4 from the first row of startStats, with health
						// from column 0 and move from column 6, after the field restarts.
						hero4.startHealth=Unit.startStats[0][0];
    					hero4.health= hero4.startHealth;
    					hero4.startMove=Unit.startStats[0][6];
    					hero4.moveLeft= hero4.startMove;
						return;
					}	
					if(stage == 18 && turnCount != 1) {
						stage=19;
						battleMap.showStep(1);
						return;
					}	
					if(stage == 21 && turnCount != 1) {
						stage=22;
						battleMap.showStep(2);
						hero1.addHealth(600);
						return;
					}
					if(stage == 22 && turnCount != 1) {
						stage=23;
						return;
					}
					// cursorRow and cursorCol start at -1, so both checks stay inactive until
					// something sets one to 0. Once both units 0 and 2 are ready, the flow goes to
					// stage 77.
					if(cursorRow == 0) {
						if(cursorCol == 1) {
							if(hero0!=null && hero0.ready) {
								cursorRow=1;
								battleMap.showStep(3);
								stage=77;
								hero1.setFacing(0);
								return;
							}
						}else {
							if(hero0!=null && hero0.ready) {
								cursorRow=1;
								battleMap.showStep(2);
								return;
							}
						}
					}
					if(cursorCol == 0) {
						if(cursorRow == 1) {
							if(activeSprite!=null && activeSprite.ready) {
								cursorCol=1;
								battleMap.showStep(3);
								stage=77;
								hero1.setFacing(0);
								return;
							}
						}else {
							if(activeSprite!=null && activeSprite.ready) {
								cursorCol=1;
								battleMap.showStep(2);
								return;
							}
						}
					}						
					if(stage == 73 && turnCount != 1) {
						stage=74;		
						return;
					}	
					if(stage == 75 && turnCount != 1) {
						stage=76;	
						battleMap.showStep(1);
						return;
					}
					if(isFrontRowIdle()) {			
						if(stage == 80) {
							stage = 81;
							addSkillEffect(0, (byte)7);
							addSkillEffect(1, (byte)7);
							addSkillEffect(2, (byte)7);
							return;
						}else if(stage == 81) {
							stage = 82;
							addSkillEffect(0, (byte)7);
							addSkillEffect(1, (byte)7);
							addSkillEffect(2, (byte)7);
							return;
						}else if(stage == 82) {
							stage = 83;
							addSkillEffect(0, (byte)7);
							addSkillEffect(1, (byte)7);
							addSkillEffect(2, (byte)7);
							return;
						}else if(stage == 83) {
							stage = 84;
							addSkillEffect(0, (byte)8);
							addSkillEffect(2, (byte)8);
							return;
						}
						dispatchAction(3);
						return;
					} else if(isBackRowIdle()) {
						dispatchAction(4);
						return;
					} else {
						// When moveTicks is 0, units 3 to 5 start a new turn whatever getWait
						// returns, since both branches are the same.
						if(getUnit(activeIndex).moveTicks > 0) {
					    	if(getUnit(activeIndex).attackTicks > 0) {
					    		dispatchAction(6);
					    		// delay of 30 drives case 6: the effect plays at 25 and the unit
					    		// rests once delay reaches 0.
					    		delay=30;
					    	}else {
								getUnit(activeIndex).rest();
								resetState();
					    	}
				    	}else {
				    		if(activeIndex > 2) {
					    		if(getUnit(activeIndex).getWait() > 0) {
					    			startTurn();
					    			targetIndex=findIdleFront();
					    		}else {
					    			startTurn();
					    			targetIndex=findIdleFront();
					        	}
				    		}else {
					    		if(getUnit(activeIndex).attackTicks > 0) {
					    			dispatchAction(6);
						    		delay=30;
					    		}else {
									getUnit(activeIndex).rest();
									resetState();
					    		}
					    	}
				    	}
					}
				}
				if(stage == 8) {
					cursor = 2;
				}
				if(stage == 13) {
					cursor = 0;
				}
				return;
			case 3:	tickAllUnits(); return;
			case 4: tickAllUnits(); return;
			case 5: 
				tickAllUnits();
				// With autoBlock on, any unit 3 to 5 that is not ready is put into action 4 and
				// gets 4 more wait frames on every frame.
				if(autoBlock) {
					if(allyActor!=null && !allyActor.ready) {
						allyActor.setAction(4);
						allyActor.waitFrames += 4;
					}
					if(hero4!=null && !hero4.ready) {
						hero4.setAction(4);
						hero4.waitFrames += 4;
					}
					if(allySprite!=null && !allySprite.ready) {
						allySprite.setAction(4);
						allySprite.waitFrames += 4;
					}
				}
				if(cooldown>0) {
					cooldown--;
				}else if(HudOverlay.getTextState() == 0) {
					if(autoBlock) {
						ObjectManager.updatePlayer();
						// Each ready slot is used at most once, since ready is cleared before the
						// +1 health and move are added.
						if(Flags.slot0.ready) {
							Flags.slot0.ready=false;
							Flags.slot0.addHealth(1);
							Flags.slot0.addMove(1);
						}
						if(Flags.slot1.ready) {
							Flags.slot1.ready=false;
							Flags.slot1.addHealth(1);
							Flags.slot1.addMove(1);
						}
						if(Flags.slot2.ready) {
							Flags.slot2.ready=false;
							Flags.slot2.addHealth(1);
							Flags.slot2.addMove(1);
						}
						GameScene2.startField();
						actionQueue.removeAllElements();
					}else {
						resetState();
					}
				}return;
			case 6:
				tickAllUnits();
				if(delay>0) {
					delay--;
					if(delay == 25) {
						getUnit(activeIndex).playEffect();
					}
					return;
				}
				getUnit(activeIndex).rest();
				resetState();
				return;
			case 7: 
				tickAllUnits();
				// The post-decrement means the branch runs when delay is already below 0, so a
				// delay of 0 waits one extra frame. Delay keeps going down after that.
				if(delay--<0) {
					if(stage == 1003) {
						stage=1004;	
						HudOverlay.showOverlay(hintMessages[11]);
						return;
					}
					if(stage == 1004) {
						stage=1005;	
						HudOverlay.showOverlay(hintMessages[12]);
						return;
					}
					if(stage == 1005) {
						stage=1006;
						battleMap.showStep(4);
						return;
					}
					if(stage == 1006) {
						stage=1007;
						GameScene2.startField();
						actionQueue.removeAllElements();
						hero4.startHealth=Unit.startStats[0][0];
    					hero4.health= hero4.startHealth;
    					hero4.startMove=Unit.startStats[0][6];
    					hero4.moveLeft= hero4.startMove;
						return;
					}
					dispatchAction(1);
					attackPhase = 0;
					action = -1;
					// cursor goes back to 0 only when the active unit has no wait left; otherwise
					// it keeps its value.
					if(getUnit(activeIndex).getWait() <= 0) {
						cursor=0;
					}
				}
				return;
			}
			return;
		case 1:
			battleMap.updateStep();
			tickAllUnits();
			return;
		}
	}


}
