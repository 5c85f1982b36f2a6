/*
 * Runs event scripts one command per pointer call. While idle, the pointer position is matched to
 * an event in the loaded EventScript, and if the current scene allows it, that event's group is
 * selected; after that, each handlePointer call runs or polls the group's current command. Most
 * commands pass their parameters to the GameController listener through onScriptEvent. Many take
 * two or more calls: one issues the command and later ones poll Camera, Party, HudOverlay,
 * BattleScreen or GameController.mode until it is done. A finished command falls through to
 * advanceStep, while a pending one returns and runs again next call. init must come before
 * loadScript, and setListener before a script runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScriptRunner {
	// 0: waiting for an event, 1: running the selected script
	private byte state = 0;
	/**
	 * Created lazily by init and kept across later init calls; its currentGroup and currentStep
	 * select the command that state 1 runs.
	 */
	private EventScript script;
	/**
	 * Last pointer position passed to handlePointer; the move commands compare it against anchorX
	 * or anchorY.
	 */
	private int pointerX, pointerY;
	/**
	 * Receives onScriptEvent(command, param, param) for most commands; it is null until
	 * setListener is called.
	 */
	private GameController listener;
	
	/**
	 * Frames left for the wait command; loaded from its first parameter and decremented once per
	 * call.
	 */
	private int counter;
	/**
	 * firstFrame marks the first call of a move or sysmessage step, actionReady the first call of
	 * talk, and stepReady the first call of every other two-phase command; each is true between
	 * steps.
	 */
	private boolean firstFrame = true, actionReady = true, stepReady = true;
	
	/**
	 * Position i names the command that case i of the state-1 switch in handlePointer handles,
	 * from 0 (start) to 58 (openware).
	 */
	public static final String[] commandNames = {
		"start",
		"move",
		"jumpup",
		"jumpdown",
		"jumpleft",
		"jumpright",
		"talk",
		"action",
		"end",
		"gotoxy",
		"setplayerfocus",
		"wait",
		"setfocus",
		"keypressed",
		"keyreleased",
		"attack",
		"give",
		"setxy",
		"mapin",
		"black",
		"shake",
		"lost",
		"mission",
		"fillblack",
		"face",
		"visible",
		"opensz",
		"lockfocus",
		"gamecg",
		"moveup",
		"movedown",
		"moveleft",
		"moveright",
		"mapname",
		"sysmessage",
		"talkmessage",
		"openmagic",
		"setmagicxy",
		"setblackbg",
		"faceall",
		"actionall",
		"scrollxy",
		"flash",
		"battle",
		"setdir",
		"openmenu",
		"setmission",
		"visibleall",
		"choose",
		"setm2",
		"mismap",
		"misxy",
		"effbg",
		"setxf",
		"openplayer",
		"misaction",
		"hpmpall",
		"removemoney",
		"openware"
	};
	
	/**
	 * Keeps an already loaded EventScript on repeated calls and returns the runner to the idle
	 * state without changing the script's group or step.
	 */
	public final void init() {
		if (script == null)
			script = new EventScript();
		reset();
	}
	
	/**
	 * Needs init first, because script is null until init creates it.
	 */
	public final void loadScript(String scriptText) {
		script.loadScript(scriptText);
	}
	
	public final void setListener(GameController listener) {
		this.listener = listener;
	}
	
	public final void paint(Graphics g, int x, int y) {
	}
	
	/**
	 * Each call either starts an event or advances the running script by at most one command;
	 * nothing happens until a script is loaded.
	 */
	public final void handlePointer(int x, int y) {
		int event;
		if (script.hasScript) {
			pointerX = x;
			pointerY = y;
			switch (state) {
			
			case 0: 
				// -1 means no event lies at the pointer; a matching event is looked up again to
				// get its index.
				if (script.findEventAt(pointerX, pointerY) != -1) {
					event = script.findEventAt(pointerX, pointerY);
					
					// which events may start depends on the current screen
					switch( GameSaveManager.sceneIndex ) {
					// In scene 31 an event starts only while flag 7 is false.
					case 31 : 
						if ( !Flags.getFlagValue((byte) 7) ) {
							selectScript(event);
						}
						break;
					// In scene 64 only events 2 to 8 can start, and only while
					// BattleScreen.isPaused; event 9 also needs BattleScreen.de to equal 7. Every
					// other scene starts any event found.
					case 64 : 
						if ( BattleScreen.isPaused) {
							switch( event ) {
							case 2:
							case 3:
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
								selectScript(event);
								break;
							case 9:
								if ( BattleScreen.de == 7 )
									selectScript(event);
								break;
							default :
							}
						}
						break;
					default :
						selectScript(event);
					}
				}
				break;
			
			case 1:
				// Selecting an event only sets state 1, so its first command runs on the next
				// call, not this one.
				switch (script.currentCommand()) {
				case 0: // start
					listener.onScriptEvent(0, 0, 0);
					// Marks the current group as done in eventDone and sets the static started
					// flag that isStarted reports, until reset clears it.
					script.eventDone[script.currentGroup] = true;
					started = true;
					stepReady = true;
					break;
				case 1: // move
					if (firstFrame) {
						anchorX = pointerX;
						firstFrame = false;
						return;
					} 
					
					// Both sides are absolute, so a negative distance works in either direction;
					// with parameter -20 and anchorX 100, a pointer at 85 (15 moved) sends flag 1
					// and stays, while one at 78 (22 moved) sends flag 0 and advances.
					if ( Math.abs(pointerX - anchorX) >= Math.abs(script.eventParams[script.currentGroup][script.currentStep][0]) ) { // moved the full distance
						listener.onScriptEvent(1, script.eventParams[script.currentGroup][script.currentStep][0], 0);
						firstFrame = true;
					} else {
						listener.onScriptEvent(1, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					}
					break;
				case 2: break; // jumpup
				case 3: break; // jumpdown
				case 4: break; // jumpleft
				case 5: break; // jumpright
				case 6: // talk
					// The first call shows the talk with flag 1; later calls wait until
					// GameController.mode is 0, then set mode to 3 and advance here, returning so
					// the shared advanceStep below does not advance a second time.
					if ( actionReady ) {
						actionReady = false;
						listener.onScriptEvent(6, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						if ( GameController.mode == 0 ) {
							GameController.mode = 3;
							
							script.advanceStep();
							actionReady = true;
							return;
						}
						return;
					}
				case 7: // action
					listener.onScriptEvent(7, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 8: // end
					// reset puts state back to 0 before the listener is told the script ended, so
					// the next pointer call looks for a new event.
					reset();
					listener.onScriptEvent(8, 0, 0);
					break;
				case 9: // gotoxy
					// gotoxy, setplayerfocus, setfocus and scrollxy issue the camera command once,
					// then keep returning until Camera.isDone() is true.
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(9, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					} else {																		   
						if (Camera.isDone()) 
							stepReady = true;
						else
							return;
					}
					break;
				case 10: // setplayerfocus
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(10, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						if (Camera.isDone()) 
							stepReady = true;
						else
							return;
					}
					break;
				// The counter is set on the first call and decremented on
				// each later one; a wait of 3 finishes on the fifth later call, once counter has
				// gone from 3 to -1 and the post-decrement test sees -1.
				case 11: // wait
					if (stepReady) {
						stepReady = false;
						counter = script.eventParams[script.currentGroup][script.currentStep][0];
						return;
					} else {
						if (counter-- < 0)
							stepReady = true;
						else
							return;
					}
					break;
				case 12: // setfocus
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(12, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						if (Camera.isDone()) 
							stepReady = true;
						else
							return;
					}
					break;
				case 13: // keypressed
					// keypressed, keyreleased, give, setxy, shake, lost, mission, fillblack, face
					// and setmission issue their command on one call and complete unconditionally
					// on the next.
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(13, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else { 
						stepReady = true;
					}
					break;
				case 14: // keyreleased
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(14, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else { 
						stepReady = true;
					}
					break;
				case 15: // attack
					// Advances at once with no listener call, and returns so the shared
					// advanceStep is skipped.
					script.advanceStep();
					return;
				case 16: // give
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(16, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 17: // setxy
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(17, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 18: // mapin
					// Like end, goes back to idle state and then hands the listener the target
					// given by the first parameter.
					reset();
					listener.onScriptEvent(18, script.eventParams[script.currentGroup][script.currentStep][0], 0);
					break;
				case 19: // black
					if (stepReady) {
						stepReady = false;
						Party.setTransition(script.eventParams[script.currentGroup][script.currentStep][0]);
						return;
					} else {
						// The step stays while isTransitioning() is true and completes once it
						// returns false.
						if (Party.isTransitioning()) {
							return;
						} else {
							stepReady = true;
						}
					}
					break;
				case 20: // shake
					if (stepReady) {
						stepReady = false;
						// Both axes start shaking with the same first parameter.
						Party.startShakeX(script.eventParams[script.currentGroup][script.currentStep][0]);
						Party.startShakeY(script.eventParams[script.currentGroup][script.currentStep][0]);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 21: // lost
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(21, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 22: // mission
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(22, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 23: // fillblack
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(23, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					}
					else 
					{
						stepReady=true;
					}
					break;
				case 24: // face
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(24, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1] );
						
						return;
					}
					else 
					{
						stepReady=true;
					}
					break;
				case 25: // visible
					// The following one-shot commands call the listener and advance in the same
					// call.
					listener.onScriptEvent(25, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 26: // opensz
					listener.onScriptEvent(26, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 27: // lockfocus
					listener.onScriptEvent(27, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 28: // gamecg
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(28, script.eventParams[script.currentGroup][script.currentStep][0], 0);
						return;
					} else {
						// Waits until the CG screen's scene is no longer active.
						if (!GameController.instance.cgScreen.isSceneActive())
							stepReady = true;
						else
							return;
					}
					break;
				case 29: // moveup
					if (firstFrame) {
						anchorY = pointerY;
						firstFrame = false;
						return;
					} else {
						// The comparisons are signed per direction; for moveup with parameter 30
						// and anchorY 200, a pointer at 165 gives 35 and completes, while a
						// pointer at 210 gives -10 and keeps sending flag 1.
						if ( (anchorY - pointerY) >= script.eventParams[script.currentGroup][script.currentStep][0]) {
							listener.onScriptEvent(29, script.eventParams[script.currentGroup][script.currentStep][0], 0);
							firstFrame = true;
						} else {
							listener.onScriptEvent(29, script.eventParams[script.currentGroup][script.currentStep][0], 1);
							return;
						}
					}
					break;
				case 30: // movedown
					if (firstFrame) {
						anchorY = pointerY;
						firstFrame = false;
						return;
					} else {
						if ( (pointerY - anchorY) >= script.eventParams[script.currentGroup][script.currentStep][0]) {
							listener.onScriptEvent(30, script.eventParams[script.currentGroup][script.currentStep][0], 0);
							firstFrame = true;
						} else {
							listener.onScriptEvent(30, script.eventParams[script.currentGroup][script.currentStep][0], 1);
							return;
						}
					}
					break;
				case 31: // moveleft
					if (firstFrame) {
						anchorX = pointerX;
						firstFrame = false;
						return;
					} else {
						if ( (anchorX - pointerX) >= script.eventParams[script.currentGroup][script.currentStep][0]) {
							listener.onScriptEvent(31, script.eventParams[script.currentGroup][script.currentStep][0], 0);
							firstFrame = true;
						} else {
							listener.onScriptEvent(31, script.eventParams[script.currentGroup][script.currentStep][0], 1);
							return;
						}
					}
					break;
				case 32: // moveright
						if (firstFrame) {
							anchorX = pointerX;
							firstFrame = false;
							return;
						} else {
							if ( (pointerX - anchorX) >= script.eventParams[script.currentGroup][script.currentStep][0]) {
								listener.onScriptEvent(32, script.eventParams[script.currentGroup][script.currentStep][0], 0);
								firstFrame = true;
							} else {
								listener.onScriptEvent(32, script.eventParams[script.currentGroup][script.currentStep][0], 1);
								return;
							}
						}
						break;
				
					
				case 33: // mapname
					listener.onScriptEvent(33, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 34: // sysmessage
					// sysmessage reuses firstFrame as its step flag and also records anchorX, which
					// later steps overwrite before use.
					if (firstFrame) {
						anchorX = pointerX;
						firstFrame = false;
						listener.onScriptEvent(34, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						// The message completes only once the overlay is closed and the text
						// scroller shows its last page.
						if (!HudOverlay.overlayActive && TextScroller.instance.pageIndex == TextScroller.instance.lastPage)
							firstFrame = true;
						else
							return;
					}
					break;
				case 35: // talkmessage
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(35, script.eventParams[script.currentGroup][script.currentStep][0], 1);
						return;
					} else {
						// Waits until HudOverlay.getMessageState() returns 0.
						if (HudOverlay.getMessageState() == 0)
							stepReady = true;
						else
							return;
					}
					break;
				case 36: // openmagic
					listener.onScriptEvent(36, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 37: // setmagicxy
					listener.onScriptEvent(37, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 38: // setblackbg
					// A first parameter of 1 turns the overlay on; the second parameter is passed
					// along unchanged.
					Party.setOverlay(script.eventParams[script.currentGroup][script.currentStep][0]==1, script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 39: // faceall
					listener.onScriptEvent(39, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 40: // actionall
					listener.onScriptEvent(40, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 41: // scrollxy
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(41, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					} else {
						if (Camera.isDone()) { 
							stepReady = true;
						} else {
							return;
						}
					}
					break;
				case 42: // flash
					// Starts a flash with the first parameter and advances without waiting for it
					// to end.
					Party.startFlash(script.eventParams[script.currentGroup][script.currentStep][0]);
					break;
				case 43: // battle
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(43, script.eventParams[script.currentGroup][script.currentStep][0], 0 );
						return;
					}
					else 
					{
						// Completes once battleFlag is false and mode is not 3; mode is then set
						// to 3 and the step is advanced here.
						if (! BattleScreen.battleFlag && GameController.mode != 3 )
						{
							GameController.mode = 3;
							
							stepReady = true;
							
							script.advanceStep();
						}
					}
					// Runs on every call after the first, whether the battle finished or not, and
					// the case always returns instead of reaching the shared advanceStep.
					System.err.println( "Attack.IS_ATT_Play="+ BattleScreen.battleFlag +"     ");
					
					return;
				case 44: // setdir
					listener.onScriptEvent(44, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 45: // openmenu
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(45, script.eventParams[script.currentGroup][script.currentStep][0], 0);
						return;
					} else {
						// Completes on the first call where mode is not 3, then writes 3 back into
						// mode.
						if (GameController.mode != 3) {
							GameController.mode = 3;
							stepReady = true;
						}
						else return;
					}
					
					break;
				case 46: // setmission
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(46, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
						return;
					} else {
						stepReady = true;
					}
					break;
				case 47: // visibleall
					listener.onScriptEvent(47, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				// After the choice is shown, the step completes through break only when
				// Inventory.getChosenOption() is 0; otherwise the scene is handed the second parameter and
				// the step is left pending with stepReady false.
				case 48: // choose
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(48, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1] );
						return;
					}
					else 
					{
						if (GameController.mode != 3) {
							GameController.mode = 3;
							
							// Option 0 completes the step normally; any other option starts the
							// group named by the second parameter at step 0.
							if(Inventory.getChosenOption()==0) {
								stepReady = true;
								break;
							}
							selectScript( script.eventParams[script.currentGroup][script.currentStep][1]  );
							return;
						}
						return;
					}
				case 49: // setm2
					listener.onScriptEvent(49, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 50: // mismap
					listener.onScriptEvent(50, script.eventParams[script.currentGroup][script.currentStep][0], 1);
					break;
				case 51: // misxy
					listener.onScriptEvent(51, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				// A negative first parameter issues the command and completes in the same call
				// without waiting for Party.tileTimer.
				case 52: // effbg
					if (script.eventParams[script.currentGroup][script.currentStep][0] < 0) {
						listener.onScriptEvent(52, script.eventParams[script.currentGroup][script.currentStep][0], 0);
						break;
					}
					if (stepReady) {
						stepReady = false;
						listener.onScriptEvent(52, script.eventParams[script.currentGroup][script.currentStep][0], 0);
						return;
					} else {
						// Waits until Party.tileTimer reaches 0.
						if (Party.tileTimer == 0)
							stepReady = true;
						else
							return;
					}
					break;
				case 53: // setxf
					listener.onScriptEvent(53, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1] );
					break;
				case 54: // openplayer
					listener.onScriptEvent(54, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1]);
					break;
				case 55: // misaction
					listener.onScriptEvent(55, script.eventParams[script.currentGroup][script.currentStep][0], 0);
					break;
				case 56: // hpmpall
					listener.onScriptEvent(56, script.eventParams[script.currentGroup][script.currentStep][0], 0 );
					break;
				// Gold of at least the cost pays it; less takes the else branch, which returns
				// without advancing.
				case 57: // removemoney
					// With gold 120 and a cost of 50, gold becomes 70 and the step advances; with
					// gold 30, the group in the second parameter is selected instead.
					if ( Inventory2.gold >= script.eventParams[script.currentGroup][script.currentStep][0] ) {
						Inventory2.gold = Inventory2.gold - script.eventParams[script.currentGroup][script.currentStep][0];
					} else {
						// not enough money: jump to the script given by the second parameter
						selectScript( script.eventParams[script.currentGroup][script.currentStep][1] );
						return;
					}
					break;
				case 58: // openware
					listener.onScriptEvent(58, script.eventParams[script.currentGroup][script.currentStep][0], script.eventParams[script.currentGroup][script.currentStep][1] );
					break;
				default:
				}
				// Shared advance for every command that reached break; commands that returned stay
				// on the same step and run again on the next call.
				script.advanceStep();
				break;
			}
		}
	}
	
	/**
	 * Static, so its value is shared by all ScriptRunner instances.
	 */
	private static boolean started = false;
	
	public static boolean isStarted() {
		return started;
	}
	
	/**
	 * Starts the given group from its first command; ignored when no script is loaded, and the
	 * per-step flags keep their current values.
	 */
	public final void selectScript(int index) {
		if (!script.hasScript) return;
		
		script.currentGroup = index;
		script.currentStep = 0;
		state = 1;
	}
	
	/**
	 * Returns to idle and clears all per-step flags, anchors, the wait counter and the started
	 * flag; the script's group and step are left as they are.
	 */
	private void reset() {
		firstFrame = true;
		anchorX = 0;
		anchorY = 0;
		actionReady = true;
		stepReady = true;
		counter = 0;
		state = 0;
		started = false;
	}
	/**
	 * Pointer coordinates recorded on the first call of a move, moveleft, moveright, moveup or
	 * movedown step; later calls measure the distance travelled from them.
	 */
	private int anchorX = 0;
	private int anchorY = 0;
}
