package unnamed;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class BattleScreen implements KeyHandler {
  public static int turnCount;
  private int activeIndex = 0;
  public int targetIndex = 0;
  private int actionTarget = -1;
  private int actionForced = 1;
  private static byte escapeResult = 0;
  public static int counter = 0;
  public static boolean paused2 = false;
  public static Image cursorImage;
  public static Image addHpImage;
  public static Image bannerImage;
  private static Sprite attackSprite;
  private static int attX;
  private static int attY;
  private int cursor2;
  private int hitCount;
  private int actionCode;
  private boolean actionDone;
  private int delay;
  public static boolean active = true;
  private int actionType = -1;
  private Unit hero4;
  private Unit allyActor;
  private Unit allySprite;
  private Unit hero0;
  private Unit activeSprite;
  private Unit hero1;
  // Screen positions of the six slots: 0-2 on the left side, 3-5 on the right side.
  public static final int[][] slotPositions = {{40, 160}, {60, 200}, {40, 240}, {200, 160}, {180, 200}, {200, 240}};
  private static int[] anchorPos = {120, 200};

  private void tickAllUnits() {
    if (this.hero0 != null) {
      this.hero0.refresh();
    }
    if (this.hero1 != null) {
      this.hero1.refresh();
    }
    if (this.activeSprite != null) {
      this.activeSprite.refresh();
    }
    if (this.allyActor != null) {
      this.allyActor.refresh();
    }
    if (this.hero4 != null) {
      this.hero4.refresh();
    }
    if (this.allySprite != null) {
      this.allySprite.refresh();
    }
  }

  /**
   * Picks the move for the active unit. A stun is checked before a charge, so a unit that is both
   * stunned and charged never attacks.
   */
  private void decideAction() {
    if (getUnit(activeIndex).stunTurns > 0) {
      if (getUnit(activeIndex).shieldTurns > 0) {
        dispatchAction(6);
        this.delay = 30;
      } else {
        getUnit(activeIndex).finishTurn();
        resetState();
      }
      return;
    }
    if (getUnit(activeIndex).chargeTurns > 0) {
      // A charged unit has an even chance to strike a random live unit in the left row (slots
      // 0-2).
      if (GameUtil.randomBelow(100) < 50) {
        targetIndex = nextFrontUnit(GameUtil.randomBelow(3));
        executeAttack();
      } else {
        int index = GameUtil.randomBelow(3) + 3;
        // This path is only used when the left row has more than one live unit. Otherwise the
        // target falls back to a live left-row unit.
        if (isSoleIdleInRow(index)) {
          targetIndex = nextFrontUnit(GameUtil.randomBelow(3));
        } else if (activeIndex == index) {
          targetIndex = nextBackUnit(index);
        }
        executeAttack();
      }
      return;
    }
    dispatchAction(1);
  }

  private void decideSimpleAction() {
    if (getUnit(activeIndex).stunTurns > 0) {
      if (getUnit(activeIndex).shieldTurns > 0) {
        dispatchAction(6);
        this.delay = 30;
      } else {
        getUnit(activeIndex).finishTurn();
        resetState();
      }
    } else {
      chooseAction();
    }
  }

  /**
   * Chooses a target and starts the approach. Left-side attackers stop 60 pixels left of the
   * target and right-side attackers stop 60 pixels right of it. For target slot 4 at (180, 200), a
   * left attacker stops at (120, 200).
   */
  private void executeAttack() {
    switch (activeIndex) {
      case 0:
      case 1:
      case 2:
        if (getUnit(activeIndex).chargeTurns > 0) {
          if (GameUtil.randomBelow(100) >= 50) {
            targetIndex = GameUtil.randomBelow(3) + 3;
            targetIndex = nextBackUnit(targetIndex);
          } else {
            targetIndex = GameUtil.randomBelow(3);
            // When the attacker is the only live unit on its own side, it never hits itself. It
            // turns to the opposite side instead.
            if (!isSoleIdleInRow(targetIndex)) {
              if (targetIndex == activeIndex) {
                targetIndex = nextFrontUnit(targetIndex);
              }
            } else {
              targetIndex = GameUtil.randomBelow(3) + 3;
              targetIndex = nextBackUnit(targetIndex);
            }
          }
        } else {
          targetIndex = GameUtil.randomBelow(3) + 3;
          targetIndex = nextBackUnit(targetIndex);
        }
        getUnit(activeIndex).setTarget(getUnit(targetIndex));
        getUnit(activeIndex).setAttackMove(false, false, true, 5, slotPositions[targetIndex][0] - 60, slotPositions[targetIndex][1]);
        dispatchAction(2);
        break;
      case 3:
      case 4:
      case 5:
        getUnit(activeIndex).setTarget(getUnit(targetIndex));
        getUnit(activeIndex).setAttackMove(false, false, true, 5, slotPositions[targetIndex][0] + 60, slotPositions[targetIndex][1]);
        // Right-side attackers face left, toward the left row.
        getUnit(activeIndex).setDirection(-1);
        dispatchAction(2);
        break;
      default:
        break;
    }
  }

  /**
   * actionCode must already hold the skill's row value, because the switch below reads it.
   * beginAction sets it before calling this method.
   */
  private void setupMove(int skillId) {
    boolean flag;
    boolean flag1;

    // These skill ids clear the fourth setAction argument. Every other skill sets it.
    switch (skillId) {
      case 1:
      case 13:
      case 18:
      case 31:
      case 37:
      case 40:
      case 51:
      case 55:
      case 62:
        flag = false;
        break;
      default:
        flag = true;
    }

    // These skill ids clear the second setAction argument, which only matters for codes 1 and 2.
    switch (skillId) {
      case 5:
      case 43:
      case 49:
      case 67:
        flag1 = false;
        break;
      default:
        flag1 = true;
    }

    switch (activeIndex) {
      case 0:
      case 1:
      case 2:
        switch (actionCode) {
          case -1:
            targetIndex = GameUtil.randomBelow(3);
            targetIndex = nextFrontUnit(targetIndex);
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(false, false, hitCount, flag, 0, 0);
            break;

          case -2:
            targetIndex = GameUtil.randomBelow(3);
            targetIndex = nextFrontUnit(targetIndex);
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(true, false, hitCount, flag, 0, 0);
            break;

          case 1:
            targetIndex = GameUtil.randomBelow(3) + 3;
            targetIndex = nextBackUnit(targetIndex);
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(false, flag1, hitCount, flag, slotPositions[targetIndex][0] - 60, slotPositions[targetIndex][1]);
            break;

          case 2:
            targetIndex = GameUtil.randomBelow(3) + 3;
            targetIndex = nextBackUnit(targetIndex);
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            // anchorPos (120, 200) lies midway between the two rows.
            getUnit(activeIndex).setAction(true, flag1, hitCount, flag, anchorPos[0], anchorPos[1]);
            break;
        }
        dispatchAction(2);
        break;

      case 3:
      case 4:
      case 5:
        switch (actionCode) {
          case -1:
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(false, false, hitCount, flag, 0, 0);
            break;

          case -2:
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(true, false, hitCount, flag, 0, 0);
            break;

          case 1:
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            getUnit(activeIndex).setAction(false, flag1, hitCount, flag, slotPositions[targetIndex][0] + 60, slotPositions[targetIndex][1]);
            break;

          case 2:
            getUnit(activeIndex).setTarget(getUnit(targetIndex));
            // Slot 1 is at (60, 200). Adding 60 gives (120, 200), which is the same point as
            // anchorPos.
            getUnit(activeIndex).setAction(true, true, hitCount, flag, slotPositions[1][0] + 60, slotPositions[1][1]);
            break;
        }
        dispatchAction(2);
    }
  }

  private boolean hasUnit(int slot) {
    if (getUnit(slot) != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first live unit in slots 0, 1, 2. Falls back to 0 even when slot 0 is empty or
   * dead.
   */
  private int findIdleFront() {
    if (this.hero0 != null && !this.hero0.dead) {
      return 0;
    }
    if (this.hero1 != null && !this.hero1.dead) {
      return 1;
    }
    if (this.activeSprite != null && !this.activeSprite.dead) {
      return 2;
    }
    return 0;
  }

  /**
   * True when exactly one unit in the given slot's row is present and alive. Rows are slots 0-2
   * and 3-5.
   */
  private boolean isSoleIdleInRow(int slot) {
    int count = 0;
    if (slot < 3) {
      if (this.hero1 != null && !this.hero1.dead) count++;
      if (this.hero0 != null && !this.hero0.dead) count++;
      if (this.activeSprite != null && !this.activeSprite.dead) count++;
    } else {
      if (this.hero4 != null && !this.hero4.dead) count++;
      if (this.allyActor != null && !this.allyActor.dead) count++;
      if (this.allySprite != null && !this.allySprite.dead) count++;
    }
    if (count == 1) {
      return true;
    }
    return false;
  }

  /**
   * Returns the first empty or dead slot in the row, checking the middle slot first (1, 0, 2 or 4,
   * 3, 5). Returns -1 when all three are live.
   */
  private int findIdleSlot(int row) {
    if (row < 3) {
      if (this.hero1 == null || this.hero1.dead) {
        return 1;
      }
      if (this.hero0 == null || this.hero0.dead) {
        return 0;
      }
      if (this.activeSprite == null || this.activeSprite.dead) {
        return 2;
      }
    } else {
      if (this.hero4 == null || this.hero4.dead) {
        return 4;
      }
      if (this.allyActor == null || this.allyActor.dead) {
        return 3;
      }
      if (this.allySprite == null || this.allySprite.dead) {
        return 5;
      }
    }
    return -1;
  }

  /**
   * Searches from slot+1, wrapping 2 to 0. The search can return the starting slot itself after a
   * full wrap. At least one live unit must exist in slots 0-2, or the recursion never stops.
   */
  private int nextFrontUnit(int slot) {
    int next = slot;
    if (++next > 2) {
      next = 0;
    }
    if (hasUnit(next) && !getUnit(next).dead) {
      return next;
    }
    return nextFrontUnit(next);
  }

  /**
   * Same rule as nextFrontUnit, but moving backward and wrapping 0 to 2.
   */
  private int prevFrontUnit(int slot) {
    int prev = slot;
    if (--prev < 0) {
      prev = 2;
    }
    if (hasUnit(prev) && !getUnit(prev).dead) {
      return prev;
    }
    return prevFrontUnit(prev);
  }

  /**
   * Wraps 5 to 3. Once actionDone is set, a present but dead unit also counts as a match.
   * Otherwise a live unit in slots 3-5 is required, or the recursion never ends.
   */
  private int nextBackUnit(int slot) {
    int next = slot;
    if (++next > 5) {
      next = 3;
    }
    if (hasUnit(next)) {
      if (this.actionDone) {
        return next;
      }
      if (!getUnit(next).dead) {
        return next;
      }
    }
    return nextBackUnit(next);
  }

  private int prevBackUnit(int slot) {
    int prev = slot;
    if (--prev < 3) {
      prev = 5;
    }
    if (hasUnit(prev)) {
      if (this.actionDone) {
        return prev;
      }
      if (!getUnit(prev).dead) {
        return prev;
      }
    }
    return prevBackUnit(prev);
  }

  /**
   * True when no slot 0-2 holds a live unit, which includes all slots being empty.
   */
  private boolean isFrontRowIdle() {
    for (int i = 0; i < 3; i++) {
      if (hasUnit(i) && !getUnit(i).dead) {
        return false;
      }
    }
    return true;
  }

  private boolean isBackRowIdle() {
    for (int i = 3; i < 6; i++) {
      if (hasUnit(i) && !getUnit(i).dead) {
        return false;
      }
    }
    return true;
  }

  /**
   * Index 3 gives "/attack/atttalk_3.txt".
   */
  private static String attackTalkPath(int i) {
    return new StringBuffer().append("/attack/atttalk_").append(i).append(".txt").toString();
  }

  /**
   * The index selects both the skill id and its first table value. These must be set before
   * setupMove runs.
   */
  private void beginAction(int i) {
    this.hitCount = i;
    this.actionType = getUnit(activeIndex).skillIds[this.hitCount];
    this.actionCode = SkillTable.getSkillRow(this.actionType)[0];
    setupMove(this.actionType);
  }
}
