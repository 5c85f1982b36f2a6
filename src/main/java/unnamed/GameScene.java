package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene {
   private byte idleTicks = 0;
   private byte state = 0;
   private int pointerX = 0;
   private int pointerY = 0;
   private Dialogue engine;
   private DialogBox renderer;
   private int dialogId;
   private int stage;
   private int[] scriptData;
   private byte[] mapData;
   private String mapName;
   private int spare = 0;
   private int choice = 0;
   private byte[] memory = new byte[9999];
   private int scriptPos = 0;

   public GameScene() {
      this.clearMemory();
   }

   public final void init() {
      if(this.renderer == null) {
         this.renderer = new DialogBox();
      }

      if(this.engine == null) {
         this.engine = new Dialogue();
      }

   }

   public final void showText(String text) {
      this.engine.parse(text);
   }

   public final void showHint(String text) {
      this.engine.loadSkippingHeader(text);
   }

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
    * The built string is discarded.
    */
   private void loadDialog(int id) {
      (new StringBuffer()).append("\u6267\u884c\u5bf9\u8bdd: ").append(id).toString();
      ObjectManager.updatePlayer();
      GameController.beginDialog();
      this.dialogId = id;
      this.scriptData = this.engine.getRecord(this.dialogId);
      this.stage = this.engine.getExtra(this.dialogId);
      this.mapName = this.engine.getText(this.stage);
      this.mapData = this.engine.getFlags(this.stage);
      this.renderer.open(DialogBox.smallFont, this.mapName, null, 0, 256, 240, 64);
      // Busy only once the box holds the new text: the game loop, on its own thread, would
      // otherwise chain from the box that the last dialog left ended.
      this.state = 1;
   }

   public final void pollChoice() {
      if(this.engine.loaded) {
         this.choice = this.engine.findRecord(0, this.pointerX, this.pointerY);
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

   public final void render(Graphics g) {
      if(this.state != 0) {
         if(this.engine.loaded) {
            this.renderer.paint(g);
         }
      }
   }

   public final void update() {
      switch(this.state) {
      case 0:
         if(this.engine.loaded) {
            // Mode 1 lookup finds a record under the pointer. Memory at that index being nonzero
            // marks it already played, so it will not start again.
            this.choice = this.engine.findRecord(1, this.pointerX, this.pointerY);
            switch(this.choice) {
            case -1:
               return;
            default:
               this.scriptPos = 0 + this.choice;
               switch(this.memory[this.scriptPos]) {
               case 0:
                  this.loadDialog(this.engine.findRecord(1, this.pointerX, this.pointerY));
                  break;
               default:
                  return;
               }
            }
         }
         break;
      case 1:
         if(this.engine.loaded) {
            this.renderer.tick(3);
            if(this.renderer.getState() == 5) {
               // A next-stage value of -1 ends the dialog; any other value chains to that stage.
               if(this.mapData[2] == -1) {
                  String message = "\u7ed3\u675f\u8fd0\u884c";
                  // A script flag of 0 makes the dialog one-shot by marking its memory slot with
                  // -1. The case falls through, so every dialog then ends.
                  switch(this.scriptData[8]) {
                  case 0:
                     this.memory[0 + this.scriptData[1]] = (byte)-1;
                  default:
                     GameController.endDialog();
                     this.state = 2;
                     return;
                  }
               } else {
                  this.stage = this.mapData[2];
                  this.mapName = this.engine.getText(this.stage);
                  this.mapData = this.engine.getFlags(this.stage);
                  this.renderer.open(DialogBox.smallFont, this.mapName, null, 0, 256, 240, 64);
               }
            }
         }
         break;
      case 2:
         // After a dialog there is a cooldown of about 100 updates before the pointer can trigger
         // another.
         if(this.idleTicks < 100) {
            ++this.idleTicks;
         } else {
            this.idleTicks = 0;
            this.state = 0;
         }
      }

   }

   /**
    * Only the active-dialog state counts as busy; the cooldown state already reports idle.
    */
   public final boolean isIdle() {
      if(this.state != 1) {
         return true;
      } else {
         return false;
      }
   }

   private void clearMemory() {
      for(int i = 0; i < this.memory.length; ++i) {
         this.memory[i] = 0;
      }

   }
}
