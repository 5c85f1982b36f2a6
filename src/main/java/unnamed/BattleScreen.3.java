package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

/**
 * Battle input handler. Player party sits in slots 3..5 and enemies in 0..2, matching POS order;
 * the key codes are phone keypad digits (48..56) and negative soft/direction keys.
 */
public final class BattleScreen implements KeyHandler {
	public static boolean paused=false;
	public static int turnCount=0;
	public static int pendingAction=-100;
	private int idx=0;
	public int tgt=0;
	private int fstate=0;
	private int actionMode=-1;
	private int menuCursor=1;
	private static byte esc=0;
	public static int dframe=0;
	public static boolean battleFlag=false;
	public static Image battleCursorImage=null;
	public static Image healItemImage=null;
	public static Image battleFridgeImage = null;
	private static Image bg;
	private static AnimatedSprite sp;
	private static int attY;
	private int selectedSkillIdx=0;;
	private int itemSelectCursor=0;
	private int itemListPage=0;
	private int targetType;
	private boolean reviveItemSelected;
	private int shockWait = 0;
	private int cooldown_1=0;
	public boolean escaped=false;
	private int actionDelay = 0;
	public static boolean attacking = true;
	private int attackType = -1;

	private Unit player;
	private Unit star_2;
	private Unit star_3;
	public static final int[][] POS={{40,160},{60,200},{40,240},{200,160},{180,200},{200,240}};
	public static  Image fx[] = new Image[50];
	private Vector actionQueue = new Vector();
	private GameScene battleMap;
	private int hintStage=0;
	private int lastTarget=-1;
	private boolean aborted=false;
	private boolean hintLayer=false;
	private int state=0;

	public final void keyPressed(int keyCode) {
		switch(turnCount) {
		case 0:
			if (HudOverlay.getTextState()!= 0)
				return;
			if(HudOverlay.boxVisible) {
				switch(keyCode) {
				case 48:
					if (HudOverlay.boxVisible) {
						// The hint box closes or advances the tutorial only on its last page;
						// earlier pages just scroll.
						if(TextScroller.instance.pageIndex==TextScroller.instance.pageCount) {
							switch(hintStage) {
							case 0:
								HudOverlay.boxVisible = false;
								HudOverlay.setPanelMode(2);
								hintStage=1;
								aborted=false;
								return;
							case 1:
								hintStage=2;
								HudOverlay.showOverlay(hintMessages[2]);
								hintLayer=false;
								return;
							case 2:
								hintStage=3;
								break;
							case 6:
								hintStage=7;
								HudOverlay.showOverlay(hintMessages[4]);
								return;
							case 7:
								hintStage=8;
								break;
							case 11:
								hintStage=12;
								HudOverlay.showOverlay(hintMessages[6]);
								return;
							case 12:
								hintStage=13;
								break;
							case 13:
								HudOverlay.boxVisible = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1002:
								HudOverlay.boxVisible = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1004:
								HudOverlay.boxVisible = false;
								HudOverlay.setPanelMode(2);
								return;
							case 1005:
								break;
							default:
								return;
							}
							HudOverlay.boxVisible = false;
							HudOverlay.setPanelMode(2);
							return;
						}
						TextScroller.instance.nextPage();
					}
					return;
				default:
					return;
				}
			}
			switch(pendingAction) {
			case 1:
				switch(fstate) {
				case 0:
					switch(actionMode) {
					case -1:
						switch(keyCode) {
						case -5:
						case 53:
							switch(menuCursor) {
							case 0:
								// Defending (dispatchAction 6) waits 30 frames instead of 10 when
								// statusT is active on the current unit.
								if(getUnit(idx).statusT>0) {
									dispatchAction(6);
									actionDelay=30;
								} else {
									dispatchAction(6);
									actionDelay=10;
								}
								// Tutorial steps 50..58 advance one step per defend; the last step
								// starts map event 0.
								if(hintStage==50) {
									hintStage=51;
								}
								if(hintStage==52) {
									hintStage=53;
								}
								if(hintStage==54) {
									hintStage=55;
								}
								if(hintStage==56) {
									hintStage=57;
								}
								if(hintStage==58) {
									hintStage=59;
									battleMap.startEvent(0);
								}
								break;
							case 1:
								// Every command except defend costs at least one qi point; with
								// none left the command is refused and a message shows for 30
								// frames.
								if(getUnit(idx).qi()>0) {
									actionMode = 1;
									fstate = 1;
									tgt = nextFrontUnit(-1);
								}else {
									HudOverlay.showText("  真气点不足  ");
									shockWait=30;
								}
								break;
							case 2://SPECIAL-SKILL
								if(getUnit(idx).sealTurns<=0) {
									if(getUnit(idx).qi()>0) {
										actionMode = 2;
										// The skill preview id comes from the acting slot: slot 4
										// uses ids 0.., slot 3 ids 5.., slot 5 ids 10.., offset by
										// the cursor (0..4).
										switch(idx) {
										case 3:
											attackType = 5+selectedSkillIdx;
											break;
										case 4:
											attackType = 0+selectedSkillIdx;
											break;
										case 5:
											attackType = 10+selectedSkillIdx;
											break;
										}
										showLevelCard(attackType);
									}else{
										HudOverlay.showText("  真气点不足  ");
										shockWait=30;
									}
								}
								else{
									HudOverlay.showText("  绝学被封  ");
									shockWait=30;
								}
								break;
							case 3://ITEM
								if(ItemDatabase.getInstance().getItemCount()>0) {
									if(getUnit(idx).qi()>0) {
										actionMode = 3;
										showItemCard(itemListPage+itemSelectCursor);
									}
									else{
										HudOverlay.showText("  真气点不足  ");
										shockWait=30;
									}
								}
								else{
									HudOverlay.showText("  背包内没有道具  ");
									shockWait=30;
								}
								break;
							case 4://ESCAPE
								if(getUnit(idx).qi()>0) {
									cooldown_1=50;
									dispatchAction(5);
									// A 50% roll; success also needs esc to be 0, otherwise escape
									// always fails. The qi point is spent on success and failure
									// alike.
									if(RandomUtil.randomBelow(100)<50){
										switch(esc){
										case 0:
											escaped=true;
											HudOverlay.showText("  逃跑成功  ");
											shockWait=30;
											break;
										default:
											escaped=false;
											HudOverlay.showText("  逃跑失败  ");
											shockWait=30;
											break;
										}
									}
									else{
										escaped=false;
										HudOverlay.showText("  逃跑失败  ");
										shockWait=30;
									}
									getUnit(idx).addQi(-1);
								}
								else{
									HudOverlay.showText("  真气点不足  ");
									shockWait=30;
								}
								break;
							}
							break;
						case -4:
						case -2:
						case 54:
						case 56:
							// The command cursor wraps over 0..4 (defend, attack, skill, item,
							// escape).
							menuCursor = menuCursor+1;
							if (menuCursor > 4)
								menuCursor = 0;
							// During tutorial steps the cursor is forced back to the command being
							// taught and the hint is re-shown, so the player cannot move off it.
							if(hintStage==3) {
								hintStage=2;
								menuCursor=1;
								HudOverlay.showOverlay(hintMessages[2]);
								return;
							}
							if(hintStage==8) {
								hintStage=7;
								menuCursor=2;
								HudOverlay.showOverlay(hintMessages[4]);
								return;
							}
							if(hintStage==13) {
								menuCursor=0;
								HudOverlay.showOverlay(hintMessages[7]);
								return;
							}
							if(hintStage==1002) {
								menuCursor=3;
								HudOverlay.showOverlay(hintMessages[8]);
								return;
							}
							break;
						case -3:
						case -1:
						case 50:
						case 52:
							menuCursor = menuCursor-1;
							if (menuCursor < 0)
								menuCursor = 4;
							if(hintStage==3) {
								hintStage=2;
								menuCursor=1;
								HudOverlay.showOverlay(hintMessages[2]);
								return;
							}
							if(hintStage==8) {
								hintStage=7;
								menuCursor=2;
								HudOverlay.showOverlay(hintMessages[4]);
								return;
							}
							if(hintStage==13) {
								menuCursor=0;
								HudOverlay.showOverlay(hintMessages[7]);
								return;
							}
							if(hintStage==1002) {
								menuCursor=3;
								HudOverlay.showOverlay(hintMessages[8]);
								return;
							}
							break;
						default:
							break;
						}
						break;
					case 1:
						break;
					case 2:
						switch(keyCode) {
						case -7:
							actionMode = -1;
							selectedSkillIdx = 0;
							break;
						case -5:
						case 53:
						{
							// On confirm the real id is taken from the unit's skillIds, not the
							// preview id. Skill row column 10 is the qi cost, column 9 the MP
							// cost, column 0 the target type.
							attackType = getUnit(idx).skillIds[selectedSkillIdx];
							int qiCost = SkillTable.getSkillRow(attackType)[10];
							int mpCost = SkillTable.getSkillRow(attackType)[9];
							// An unlearned skill (level 0) is refused before the qi and MP checks.
							if(getUnit(idx).skillLevels[selectedSkillIdx]>0) {
								if(getUnit(idx).qi()>=qiCost) {
									if(getUnit(idx).mp>=mpCost) {
										fstate = 1;
										targetType = SkillTable.getSkillRow(attackType)[0];
										// Negative target types pick from the party side and
										// positive ones from the enemy side.
										switch(targetType) {
										case -2:tgt = nextBackUnit(2);break;
										case -1:tgt = nextBackUnit(2);break;
										case 1:tgt = nextFrontUnit(-1);break;
										case 2:tgt = nextFrontUnit(-1);break;
										}
									}
									else{
										HudOverlay.showText("  内力不足  ");
										shockWait=30;
									}
								}
								else {
									HudOverlay.showText("  真气点不足  ");
									shockWait=30;
								}
							}
							else{
								HudOverlay.showText("  没有领悟当前技能  ");
								shockWait=30;
							}
							break;
						}
						case -2:
						case 56:
							// The skill cursor stops at 4; it never wraps.
							if(selectedSkillIdx<4){selectedSkillIdx = selectedSkillIdx+1;}
							switch(idx) {
							case 3:
								attackType = 5+selectedSkillIdx;
								break;
							case 4:
								attackType = 0+selectedSkillIdx;
								break;
							case 5:
								attackType = 10+selectedSkillIdx;
								break;
							}
							showLevelCard(attackType);
							break;
						case -1:
						case 50:
							if(selectedSkillIdx>0){
								selectedSkillIdx = selectedSkillIdx-1;
							}
							switch(idx) {
							case 3:
								attackType = 5+selectedSkillIdx;
								break;
							case 4:
								attackType = 0+selectedSkillIdx;
								break;
							case 5:
								attackType = 10+selectedSkillIdx;
								break;
							}
							showLevelCard(attackType);
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(keyCode) {
						case -7:
							actionMode = -1;
							break;
						case -6:
						case -5:
						case 53:
							if(ItemDatabase.getInstance().getItemCount()!=0) {
								fstate = 1;
								// Item row column 1 is the target type and column 4 the effect
								// code; effect codes 21 and 22 mark revive items.
								int i_temId=ItemDatabase.getInstance().getItem(itemListPage+itemSelectCursor)[0];
								targetType=ItemTable.getItemData(i_temId)[1];
								switch(ItemTable.getItemData(i_temId)[4]) {
								case 21:
								case 22:
									reviveItemSelected=true;
									break;
								default:
									reviveItemSelected=false;
									break;
								}
								switch(targetType) {
								case 1:tgt = nextBackUnit(2);break;
								case 2:tgt = nextBackUnit(2);break;
								}
							}
							else{
								System.out.println("没有道具");
							}
							break;
						case -2:
						case 56:
							// The item list shows five rows: the cursor moves inside 0..4 and the
							// page offset scrolls past that, never beyond the last owned item.
							if(itemSelectCursor<4){
								if(itemSelectCursor<ItemDatabase.getInstance().getItemCount()-1)
									itemSelectCursor = itemSelectCursor+1;
							}else{
								if(itemListPage+itemSelectCursor<ItemDatabase.getInstance().getItemCount()-1)
									itemListPage = itemListPage+1;
							}
							showItemCard(itemListPage+itemSelectCursor);
							break;
						case -1:
						case 50:
							if(itemSelectCursor>0){
								itemSelectCursor= itemSelectCursor-1;
							}else {
								if(itemListPage>0) {
									itemListPage= itemListPage-1;
								}
							}
							showItemCard(itemListPage+itemSelectCursor);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				case 1:
					switch(actionMode) {
					case -1:
						break;
					case 1:
						switch(keyCode) {
						case -7:
							fstate = 0;
							actionMode = -1;
							break;
						case -6:
						case -5:
						case 53:
							performAttack();
							if(hintStage==3) {
								hintStage=4;
							}
							if(hintStage==17) {
								hintStage=18;
							}
							if(hintStage==20) {
								hintStage=21;
							}
							// These tutorial steps advance only when slot 1 was the target.
							if(hintStage==72&&tgt==1) {
								hintStage=73;
							}
							if(hintStage==74&&tgt==1) {
								hintStage=75;
							}
							break;
						case -2:
						case 56:
							tgt = nextFrontUnit(tgt);
							break;
						case -1:
						case 50:
							tgt = prevFrontUnit(tgt);
							break;
						default:
							break;
						}
						break;
					case 2:
						switch(keyCode) {
						case -7:
							fstate = 0;
							actionMode = -1;
							break;
						case -6:
						case -5:
						case 53:
						{
							int skillId = getUnit(idx).skillIds[selectedSkillIdx];
							int qiCost = SkillTable.getSkillRow(skillId)[10];
							int mpCost = SkillTable.getSkillRow(skillId)[9];
							// Qi and MP are deducted here, just before the skill runs; the earlier
							// checks at selection guarantee the unit had enough.
							getUnit(idx).addQi(-qiCost);
							getUnit(idx).addMp(-mpCost);
							performSkill(skillId);
							if(hintStage==8) {
								hintStage=9;
							}
							if(hintStage==17) {
								hintStage=18;
							}
							if(hintStage==20) {
								hintStage=21;
							}
							if(hintStage==72&&tgt==1) {
								hintStage=73;
							}
							if(hintStage==74&&tgt==1) {
								hintStage=75;
							}
							break;
						}
						case -2:
						case 56:
							switch(targetType) {
							case -2:
							case -1:
								tgt = nextBackUnit(tgt);
								break;
							case 1:
							case 2:
								tgt = nextFrontUnit(tgt);
								break;
							default:
								break;
							}
							break;
						case -1:
						case 50:
							switch(targetType) {
							case -2:
							case -1:
								tgt = prevBackUnit(tgt);
								break;
							case 1:
							case 2:
								tgt = prevFrontUnit(tgt);
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						break;
					case 3:
						switch(keyCode) {
						case -7:
							fstate = 0;
							actionMode = -1;
							break;
						case -6:
						case -5:
						case 53:
						{
							int itemId = ItemDatabase.getInstance().getItem(itemListPage+itemSelectCursor)[0];
							// refuse items that would have no effect on the current target(s)
							switch(itemId) {
							case 0:
							case 1:
								if(getUnit(tgt).hp==getUnit(tgt).maxHp()) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 2:
							case 3:
								if(getUnit(tgt).mp==getUnit(tgt).maxMp()) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 4:
							case 18:
								// This item is refused while the target exists and is alive, so it
								// can only be spent on an empty or dead slot.
								if(hasUnit(tgt)&&!getUnit(tgt).dead) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 5:
							case 6:
								// The loop walks the party slots 3..5, skipping slots that are
								// empty, dead, inactive or already full. Reaching slot 5 means no
								// member can gain anything, so the item is refused and not
								// consumed.
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showText("无需使用该物品");
										shockWait=60;
										return;
									}
								}
								break;
							case 7:
							case 8:
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp());slot++) {
									if(slot==5) {
										HudOverlay.showText("无需使用该物品");
										shockWait=60;
										return;
									}
								}
								break;
							case 9:
								if(getUnit(tgt).mp==getUnit(tgt).maxMp()
										&&getUnit(tgt).hp==getUnit(tgt).maxHp()) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 10:
								// && binds tighter than ||, so a living active member is skipped
								// only when both MP and HP are full; one missing stat is enough to
								// allow the item.
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp()
										&&getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showText("无需使用该物品");
										shockWait=60;
										return;
									}
								}
								break;
							case 11:
								if(getUnit(tgt).mp==getUnit(tgt).maxMp()
										&&getUnit(tgt).hp==getUnit(tgt).maxHp()) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 12:
								for(int slot=3;slot<6&&(!hasUnit(slot)||getUnit(slot).dead
										||!getUnit(slot).active||getUnit(slot).mp==getUnit(slot).maxMp()
										&&getUnit(slot).hp==getUnit(slot).maxHp());slot++) {
									if(slot==5) {
										HudOverlay.showText("无需使用该物品");
										shockWait=60;
										return;
									}
								}
								break;
							case 13:
								if(hasUnit(tgt)&&getUnit(tgt).statusT<=0) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 14:
								if(hasUnit(tgt)&&getUnit(tgt).statusU<=0) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 15:
								if(hasUnit(tgt)&&getUnit(tgt).sealTurns<=0) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 16:
								if(hasUnit(tgt)&&getUnit(tgt).statusW<=0) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							case 17:
								// Refused only when the target has none of the four statuses; any
								// single active status lets the cure go through.
								if(hasUnit(tgt)&&getUnit(tgt).statusW<=0&&hasUnit(tgt)
										&&getUnit(tgt).sealTurns<=0&&hasUnit(tgt)&&getUnit(tgt).statusT<=0
										&&hasUnit(tgt)&&getUnit(tgt).statusU<=0) {
									HudOverlay.showText("无需使用该物品");
									shockWait=60;
									return;
								}
								break;
							default:
								break;
							}
							// Effects keyed by the item's column 4 run first; the flat HP/MP
							// amounts in columns 2 and 3 are added afterwards, so one item can
							// both cure and heal.
							int[] item = ItemTable.getItemData(itemId);
							switch(item[4]) {
							case 9:
								if(getUnit(tgt).statusT==0) {
									HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
									break;
								}
								getUnit(tgt).statusT=0;
								break;
							case 10:
								if(getUnit(tgt).statusU==0) {
									HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
									break;
								}
								getUnit(tgt).statusU=0;
								break;
							case 11:
								if(getUnit(tgt).sealTurns==0) {
									HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
									break;
								}
								getUnit(tgt).sealTurns=0;
								break;
							case 12:
								if(getUnit(tgt).statusW==0) {
									HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
									break;
								}
								getUnit(tgt).statusW=0;
								break;
							case 16:
								if(!getUnit(tgt).dead) {
									int maxHp = getUnit(tgt).maxHp();
									int maxMp = getUnit(tgt).maxMp();
									getUnit(tgt).addHp(maxHp);
									getUnit(tgt).addMp(maxMp);
									HudOverlay.showNumber(1, maxHp, getUnit(tgt).posX,
											getUnit(tgt).posY-60);
									HudOverlay.showNumber(1, maxMp, getUnit(tgt).posX,
											getUnit(tgt).posY-45);
									break;
								}
								HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
								break;
							case 20:
								if(player!=null&&!player.dead) {
									int maxHp = getUnit(4).maxHp();
									int maxMp = getUnit(4).maxMp();
									getUnit(4).addHp(maxHp);
									getUnit(4).addMp(maxMp);
									HudOverlay.showNumber(1, maxHp, getUnit(4).posX, getUnit(4).posY-60);
									HudOverlay.showNumber(1, maxMp, getUnit(4).posX, getUnit(4).posY-45);
								}
								if(star_2!=null&&!star_2.dead) {
									int maxHp = getUnit(3).maxHp();
									int maxMp = getUnit(3).maxMp();
									getUnit(3).addHp(maxHp);
									getUnit(3).addMp(maxMp);
									HudOverlay.showNumber(1, maxHp, getUnit(3).posX, getUnit(3).posY-60);
									HudOverlay.showNumber(1, maxMp, getUnit(3).posX, getUnit(3).posY-45);
								}
								if(star_3!=null&&!star_3.dead) {
									int maxHp = getUnit(5).maxHp();
									int maxMp = getUnit(5).maxMp();
									getUnit(5).addHp(maxHp);
									getUnit(5).addMp(maxMp);
									HudOverlay.showNumber(1, maxHp, getUnit(5).posX, getUnit(5).posY-60);
									HudOverlay.showNumber(1, maxMp, getUnit(5).posX, getUnit(5).posY-45);
								}
								break;
							case 22:
								if(getUnit(tgt).dead) {
									// The revive percentage comes from column 5: with maxHp 400
									// and item[5] 30, hpGain is 400*30/100 = 120. Multiplying
									// before dividing keeps small percentages from truncating to
									// zero.
									int hpGain = getUnit(tgt).maxHp()*item[5]/100;
									int mpGain = getUnit(tgt).maxMp()*item[5]/100;
									// The unit is marked alive before addHp/addMp run, then its
									// state and timer are cleared so it rejoins combat from a
									// neutral pose.
									getUnit(tgt).setDead(false);
									getUnit(tgt).addHp(hpGain);
									getUnit(tgt).addMp(mpGain);
									HudOverlay.showNumber(1, hpGain, getUnit(tgt).posX,
											getUnit(tgt).posY-60);
									HudOverlay.showNumber(1, mpGain, getUnit(tgt).posX,
											getUnit(tgt).posY-45);
									getUnit(tgt).resetState();
									getUnit(tgt).stateTimer=0;
									break;
								}
								HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
								break;
							case 46:
								if(getUnit(tgt).statusT==0&&getUnit(tgt).statusU==0
										&&getUnit(tgt).sealTurns==0
										&&getUnit(tgt).statusW==0) {
									HudOverlay.showMissText(0, getUnit(tgt).posX, getUnit(tgt).posY-60);
									break;
								}
								getUnit(tgt).statusT=0;
								getUnit(tgt).statusU=0;
								getUnit(tgt).sealTurns=0;
								getUnit(tgt).statusW=0;
								break;
							default:
								break;
							}
							// Column 1 of the item row selects scope: 1 applies the amounts to tgt
							// only, any other value applies them to every living party slot 3..5.
							if(item[1]==1) {
								if(item[2]>0) {
									int amount = item[2];
									getUnit(tgt).addHp(amount);
									HudOverlay.showNumber(1, amount, getUnit(tgt).posX, getUnit(tgt).posY-60);
								}
								if(item[3]>0) {
									int amount = item[3];
									getUnit(tgt).addMp(amount);
									HudOverlay.showNumber(1, amount, getUnit(tgt).posX, getUnit(tgt).posY-45);
								}
							} else {
								for(int slot=3;slot<6;slot++) {
									if(item[2]>0&&hasUnit(slot)&&!getUnit(slot).dead) {
										int amount = item[2];
										getUnit(slot).addHp(amount);
										HudOverlay.showNumber(1, amount, getUnit(slot).posX, getUnit(slot).posY-60);
									}
									if(item[3]>0&&hasUnit(slot)&&!getUnit(slot).dead) {
										int amount = item[3];
										getUnit(slot).addMp(amount);
										HudOverlay.showNumber(1, amount, getUnit(slot).posX, getUnit(slot).posY-45);
									}
								}
							}
							HudOverlay.showText("  使用成功  ");
							reviveItemSelected=false;
							shockWait=60;
							// Removal uses the on-screen index (page + cursor), so it must run
							// before the page and cursor are reset to 0 below.
							ItemDatabase.getInstance().removeItem(itemListPage+itemSelectCursor,1);
							getUnit(idx).addQi(-1);
							getUnit(idx).setAction(12);
							getUnit(tgt).playEffect();
							// After an item, control passes to pendingAction 7 with an 80-frame
							// delay before the next step.
							pendingAction=7;
							actionDelay=80;
							itemListPage=0;
							itemSelectCursor=0;
							if(hintStage==1002) {
								hintStage=1003;
							}
							break;
						}
						case -2:
						case 56:
							tgt = nextBackUnit(tgt);
							break;
						case -1:
						case 50:
							tgt = prevBackUnit(tgt);
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				break;
			case 3:
				HudOverlay.handleKey(keyCode);
				break;
			case 4:
				if(hintStage==62)
					return;
				switch(state) {
				case 1:
					switch(keyCode) {
					case -7:
						applySkill();
						ItemDatabase.getInstance().reset();
						break;
					case -6:
						state=2;
						break;
					default:
						break;
					}
					break;
				case 2:
					switch(keyCode) {
					case -7:
						applySkill();
						ItemDatabase.getInstance().reset();
						break;
					case -6:
					case -5:
					case 53:
						// A slot whose row starts with -1 holds no save, so loading it is refused.
						if (GameSaveManager.getSlotRow(GameSaveManager.currentIndex)[0] == -1) {
							HudOverlay.showText("  无存档  ");
							shockWait = 30;
							break;
						}
						// Inventory and queued actions are cleared before loading so that stale
						// battle data does not carry into the restored game.
						ItemDatabase.getInstance().reset();
						actionQueue.removeAllElements();
						GameSaveManager.initDefaults();
						GameSaveManager.loadGame(GameSaveManager.currentIndex);
						GameSaveManager.applyToGameState();
						GameScene2.setScene(3, GameSaveManager.savedMap);
						GameScene2.skipReset=true;
						GameController.state = 0;
						break;
					case -2:
					case 56:
						// Only save slots 0 and 1 can be selected.
						if(GameSaveManager.currentIndex<1)
							GameSaveManager.currentIndex++;
						break;
					case -1:
					case 50:
						if(GameSaveManager.currentIndex>0)
							GameSaveManager.currentIndex--;
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// Key 7 on the result screen leaves for the field map, whatever the current state.
				if(keyCode==55) {
					GameScene2.startField();
					actionQueue.removeAllElements();
					return;
				}
				break;
			default:
				break;
			}
			return;
		case 1:
			battleMap.handleKey(keyCode);
			break;
		default:
			break;
		}
	}
}
