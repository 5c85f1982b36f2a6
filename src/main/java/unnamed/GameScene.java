/*
 * Runs scripted dialog for a scene as a three-state machine driven by update(). State 0 waits for
 * the pointer to land on an unplayed trigger record. State 1 feeds lines into a DialogBox and
 * follows each line's next-line link. State 2 counts a cooldown before triggers are checked again.
 * init must run before any load, dialog or update call, since those dereference the dialogue and
 * renderer it creates. playedMarks is shared between the trigger check in update and the
 * end-of-dialog marking.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene {
   /**
    * Counts update calls spent in state 2; reset to 0 when the cooldown ends.
    */
   private byte idleTicks = 0;
   /**
    * 0 waits for a trigger, 1 shows a dialog and 2 is the cooldown; update, render and isIdle
    * branch on it, and setMode writes it directly.
    */
   private byte state = 0;
   private int pointerX = 0;
   private int pointerY = 0;
   private Dialogue dialogue;
   private DialogBox renderer;
   private int dialogId;
   private int lineIndex;
   /**
    * Record of the active dialog: update reads index 1 as the playedMarks slot to mark and index 8
    * as the one-shot flag.
    */
   private int[] record;
   /**
    * Flags of the current line; index 2 holds the next line index, or -1 when the dialog ends
    * after this line.
    */
   private byte[] lineFlags;
   private String lineText;
   private int spare = 0;
   private int choice = 0;
   /**
    * One byte per record index, 0 for unplayed and -1 for a finished one-shot dialog; every index
    * used must stay below 9999.
    */
   private byte[] playedMarks = new byte[9999];
   private int scriptPos = 0;

   public GameScene() {
      this.clearPlayedMarks();
   }

   /**
    * Creates each helper only when absent, so a repeated call keeps loaded dialogue data and any
    * open box.
    */
   public final void init() {
      if(this.renderer == null) {
         this.renderer = new DialogBox();
      }

      if(this.dialogue == null) {
         this.dialogue = new Dialogue();
      }

   }

   public final void loadDialogue(String data) {
      this.dialogue.parse(data);
   }

   public final void loadDialogueFile(String path) {
      this.dialogue.loadSkippingHeader(path);
   }

   /**
    * Stores the mode truncated to a byte; any value other than 0, 1 or 2 makes update do nothing
    * while render still paints.
    */
   public final void setMode(int mode) {
      this.state = (byte)mode;
   }

   public final void setPointer(int x, int y) {
      this.pointerX = x;
      this.pointerY = y;
   }

   public final void startDialog(int id) {
      this.loadDialog(id);
   }

   /**
    * Restarts the line chain at the dialog's first text: the record comes from the id, the first
    * line index from getTextIndex, then that line's text and flags, before the box is reopened.
    */
   private void loadDialog(int id) {
      (new StringBuffer()).append("\u6267\u884c\u5bf9\u8bdd: ").append(id).toString();
      ObjectManager.resetPlayer();
      GameController.beginDialog();
      this.dialogId = id;
      this.record = this.dialogue.getRecord(this.dialogId);
      this.lineIndex = this.dialogue.getTextIndex(this.dialogId);
      this.lineText = this.dialogue.getText(this.lineIndex);
      this.lineFlags = this.dialogue.getFlags(this.lineIndex);
      this.renderer.open(DialogBox.smallFont, this.lineText, null, 0, 256, 240, 64);
      // Busy only once the box holds the new text: the game loop, on its own thread, would
      // otherwise chain from the box that the last dialog left ended.
      this.state = 1;
   }

   /**
    * Uses lookup mode 0 and, unlike update, checks neither state nor playedMarks, so a hit starts
    * a dialog even mid-dialog or during the cooldown.
    */
   public final void pollChoice() {
      if(this.dialogue.loaded) {
         this.choice = this.dialogue.findRecord(0, this.pointerX, this.pointerY);
         switch(this.choice) {
         case -1:
            return;
         default:
            this.loadDialog(this.choice);
         }
      }
   }

   public final void handleKey(int key) {
      this.renderer.onKey(key);
   }

   /**
    * Paints in state 1 and also during the state 2 cooldown, so the last box stays drawn until
    * state returns to 0.
    */
   public final void render(Graphics g) {
      if(this.state != 0) {
         if(this.dialogue.loaded) {
            this.renderer.paint(g);
         }
      }
   }

   public final void update() {
      switch(this.state) {
      case 0:
         if(this.dialogue.loaded) {
            // Mode 1 lookup finds a record under the pointer. A nonzero playedMarks entry at that
            // index marks it already played, so it will not start again.
            this.choice = this.dialogue.findRecord(1, this.pointerX, this.pointerY);
            switch(this.choice) {
            case -1:
               return;
            default:
               // scriptPos is the playedMarks slot checked for this hit; choice 7, for example,
               // reads playedMarks[7].
               this.scriptPos = 0 + this.choice;
               switch(this.playedMarks[this.scriptPos]) {
               case 0:
                  this.loadDialog(this.dialogue.findRecord(1, this.pointerX, this.pointerY));
                  break;
               default:
                  return;
               }
            }
         }
         break;
      case 1:
         if(this.dialogue.loaded) {
            // Advances the box by 3 each update; renderer state 5 is where this code decides
            // between the next line and the end.
            this.renderer.tick(3);
            if(this.renderer.getState() == 5) {
               // A next-line value of -1 ends the dialog; any other value chains to that line.
               if(this.lineFlags[2] == -1) {
                  String message = "\u7ed3\u675f\u8fd0\u884c";
                  // A script flag of 0 makes the dialog one-shot by marking its playedMarks slot with
                  // -1. The case falls through, so every dialog then ends.
                  switch(this.record[8]) {
                  case 0:
                     this.playedMarks[0 + this.record[1]] = -1;
                  default:
                     GameController.endDialog();
                     this.state = 2;
                     return;
                  }
               } else {
                  this.lineIndex = this.lineFlags[2];
                  this.lineText = this.dialogue.getText(this.lineIndex);
                  this.lineFlags = this.dialogue.getFlags(this.lineIndex);
                  this.renderer.open(DialogBox.smallFont, this.lineText, null, 0, 256, 240, 64);
               }
            }
         }
         break;
      case 2:
         // The cooldown lasts 101 updates: idleTicks climbs from 0 to 100 over 100 calls, and the
         // next call resets it and returns to state 0.
         if(this.idleTicks < 100) {
            ++this.idleTicks;
         } else {
            this.idleTicks = 0;
            this.state = 0;
         }
      }

   }

   /**
    * True for state 0, state 2 and any other value but 1, so the cooldown counts as idle.
    */
   public final boolean isIdle() {
      if(this.state != 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sets every slot to 0 so each dialog starts unplayed; the constructor runs it once.
    */
   private void clearPlayedMarks() {
      for(int i = 0; i < this.playedMarks.length; ++i) {
         this.playedMarks[i] = 0;
      }

   }
}
