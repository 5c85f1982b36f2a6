/*
 * Runs a 3 by 3 sliding picture puzzle. The player marks a cell with the cursor, moves a second
 * selection to an adjacent cell and confirms, which swaps the two tiles. init deals shuffled tile
 * numbers into grid and builds tiles, where slot 2 of each cell's entry is the tile shown. After
 * each swap that slot is compared with goalGrid. A solve sets the static solved flag, which then
 * blocks all keys, and paint closes the scene once HudOverlay reports message state 0. tick slides
 * the soft-key labels in after init.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;

public final class SlidePuzzle implements KeyHandler {
   private Image image;
   /**
    * Solved layout: each cell holds the tile number equal to its row-major index.
    */
   private final int[][] goalGrid = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}};
   private int[][] grid;
   private int[] pool;
   /**
    * Per cell, five ints: x and y within a 150-pixel square, the tile number, and the same x and y
    * again.
    */
   private int[][][] tiles;
   /**
    * 0 while the cursor moves, 1 while the second selection picks the cell to swap with.
    */
   private int state = 0;
   private int cursorY = 0;
   private int cursorX = 0;
   /**
    * Second selection, started at the cursor when state 1 begins and clamped to 0..2 like the
    * cursor.
    */
   private int selY = 0;
   private int selX = 0;
   /**
    * Static, so every instance shares it; only init clears it.
    */
   public static boolean solved = false;
   private int phase = 0;
   private int leftKeyX = 0;
   private int rightKeyX = 0;
   private int keySpeed = 0;

   public final void init() {
      if(this.image == null) {
         this.image = ImageLoader.loadImage("/game4game/game.png");
      }

      this.grid = new int[3][3];
      this.pool = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
      this.tiles = new int[3][3][5];

      for(int i = 0; i < 3; ++i) {
         for(int j = 0; j < 3; ++j) {
            // Cells are filled in row-major order, so each later cell finds more pool slots
            // already taken.
            this.grid[i][j] = this.pickTile(i * 3 + j);
            // 150 * j / 3 gives 0, 50 and 100, matching the 50-pixel cells that paint uses.
            this.tiles[i][j][0] = 150 * j / 3;
            this.tiles[i][j][1] = 150 * i / 3;
            this.tiles[i][j][2] = this.grid[i][j];
            this.tiles[i][j][3] = 150 * j / 3;
            this.tiles[i][j][4] = 150 * i / 3;
         }
      }

      solved = false;
      // Phase 3 places the soft keys at -35 and 35 and starts sliding them in.
      this.setPhase(3);
   }

   // Takes a random unused tile from the pool; the first cell never gets tile 0
   private int pickTile(int cell) {
      int slot;
      if(cell == 0) {
         slot = GameUtil.randomBelow(8) + 1;
      } else {
         slot = GameUtil.randomBelow(9);
      }

      // A used slot makes the method retry by recursion. For the last cell only one of 9 slots is
      // free, so it needs 9 tries on average.
      if(this.pool[slot] != -1) {
         int tile = this.pool[slot];
         this.pool[slot] = -1;
         return tile;
      } else {
         return this.pickTile(cell);
      }
   }

   /**
    * Every key is ignored once solved. Each negative code is paired with the digit key that moves
    * the same way.
    */
   public final void keyPressed(int keyCode) {
      if(!solved) {
         switch(this.state) {
         case 0:
            switch(keyCode) {
            // -7 closes the scene only in state 0; in state 1 it swaps nothing and just returns to
            // state 0.
            case -7:
               GameController.instance.closeScene();
               break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
               // Fixes the first cell at the cursor; the arrow keys now move selY and selX
               // instead.
               this.state = 1;
               this.selY = this.cursorY;
               this.selX = this.cursorX;
               break;
            case -4:
            case Canvas.KEY_NUM6:
               if(this.cursorX < 2) {
                  ++this.cursorX;
               }
               break;
            case -3:
            case Canvas.KEY_NUM4:
               if(this.cursorX > 0) {
                  --this.cursorX;
               }
               break;
            case -2:
            case Canvas.KEY_NUM8:
               if(this.cursorY < 2) {
                  ++this.cursorY;
               }
               break;
            case -1:
            case Canvas.KEY_NUM2:
               if(this.cursorY > 0) {
                  --this.cursorY;
               }
            }
            break;
         case 1:
            switch(keyCode) {
            case -7:
               break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
               // Adjacent means the same row with columns one apart, or the same column with rows
               // one apart. For example (0,1) and (0,2) qualify, but (1,1) and (0,0) do not, and
               // neither does the same cell.
               int adjacent = 0;
               if(this.cursorY == this.selY) {
                  if(this.cursorX < this.selX && this.selX - this.cursorX == 1) {
                     adjacent = 1;
                  } else if(this.cursorX > this.selX && this.cursorX - this.selX == 1) {
                     adjacent = 1;
                  }
               } else if(this.cursorX == this.selX) {
                  if(this.cursorY < this.selY && this.selY - this.cursorY == 1) {
                     adjacent = 1;
                  } else if(this.cursorY > this.selY && this.cursorY - this.selY == 1) {
                     adjacent = 1;
                  }
               }

               if(adjacent != 0) {
                  int[] temp = new int[5];
                  // Swaps the two whole five-int entries through a temporary copy, so each tile
                  // number moves together with its stored coordinates.
                  System.arraycopy(this.tiles[this.cursorY][this.cursorX], 0, temp, 0, temp.length);
                  System.arraycopy(this.tiles[this.selY][this.selX], 0, this.tiles[this.cursorY][this.cursorX], 0, this.tiles[this.cursorY][this.cursorX].length);
                  System.arraycopy(temp, 0, this.tiles[this.selY][this.selX], 0, this.tiles[this.selY][this.selX].length);
                  // solved is recomputed after every swap, and the first cell that differs from
                  // goalGrid ends the scan.
                  boolean allMatch = true;

                  compare:
                  for(int i = 0; i < 3; ++i) {
                     for(int j = 0; j < 3; ++j) {
                        if(this.goalGrid[i][j] != this.tiles[i][j][2]) {
                           allMatch = false;
                           break compare;
                        }
                     }
                  }

                  solved = allMatch;
                  if(solved) {
                     HudOverlay.showMessage("\u5df2\u6253\u5f00\u7384\u673a\u5b9d\u7bb1", false);
                  }
               }

               // After a confirm, with or without a swap, the cursor jumps to the second
               // selection.
               this.cursorY = this.selY;
               this.cursorX = this.selX;
               break;
            case -4:
            case Canvas.KEY_NUM6:
               if(this.selX < 2) {
                  ++this.selX;
               }
               // Arrow and unlisted keys return early so state stays 1; only the confirm keys and
               // -7 reach the reset to state 0 below.
               return;
            case -3:
            case Canvas.KEY_NUM4:
               if(this.selX > 0) {
                  --this.selX;
               }
               return;
            case -2:
            case Canvas.KEY_NUM8:
               if(this.selY < 2) {
                  ++this.selY;
               }
               return;
            case -1:
            case Canvas.KEY_NUM2:
               if(this.selY > 0) {
                  --this.selY;
               }
               return;
            default:
               return;
            }

            this.state = 0;
         }

      }
   }

   public final void keyReleased(int keyCode) {
   }

   public final void paint(Graphics g, int originX, int originY) {
      g.setColor(8539920);
      // A 162-pixel frame at 39,79 surrounds the 150-pixel tile area drawn from 45,85.
      g.fillRect(39, 79, 162, 162);
      g.setColor(16640189);
      g.fillRect(40, 80, 160, 160);
      g.setColor(16304228);
      g.drawRect(42, 82, 156, 156);
      g.drawRect(43, 83, 154, 154);

      for(int i = 0; i < 3; ++i) {
         for(int j = 0; j < 3; ++j) {
            int tile = this.tiles[i][j][2];
            // Each 50-pixel cell clips the sheet and shifts it so tile t's piece shows. For tile 5
            // (column 2, row 1) the image is drawn 100 left and 50 up, with anchor 20 being
            // TOP|LEFT.
            int y = 85 + i * 50;
            int x = 45 + j * 50;
            g.setClip(x, y, 50, 50);
            g.drawImage(this.image, x - 50 * (tile % 3), y - 50 * (tile / 3), 20);
            // The clip goes back to the full 240 by 320 screen after each cell.
            g.setClip(0, 0, 240, 320);
         }
      }

      // The cursor outline is always drawn; the second outline only while a swap target is being
      // chosen.
      drawSelection(g, 16711680, 45, 85, this.cursorY, this.cursorX);
      if(1 == this.state) {
         drawSelection(g, '\uff00', 45, 85, this.selY, this.selX);
      }

      HudOverlay.drawMessage(g);
      // After a solve, closing waits until the HUD message state reads 0.
      if(solved && HudOverlay.getMessageState() == 0) {
         GameController.instance.closeScene();
      }

      HudOverlay.drawLeftSoftKey(g, this.leftKeyX);
      HudOverlay.drawRightSoftKey(g, this.rightKeyX);
   }

   private static void drawSelection(Graphics g, int color, int originX, int originY, int cellY, int cellX) {
      g.setColor(color);
      // The originX and originY parameters are not used. The cell is placed from fixed 45/85
      // offsets, with cellX giving x and cellY giving y.
      g.drawRect(45 + cellX * 50, 85 + cellY * 50, 50, 50);
      g.drawRect(45 + cellX * 50 - 1, 85 + cellY * 50 - 1, 52, 52);
      g.drawRect(45 + cellX * 50 + 1, 85 + cellY * 50 + 1, 48, 48);
   }

   /**
    * Sets each phase's starting offsets. Phases 0 and 1 are resting positions and leave keySpeed
    * unchanged, while 2 and 3 reset it to start the slide out or in. Any other value only stores
    * the phase.
    */
   private void setPhase(int newPhase) {
      this.phase = newPhase;
      switch(this.phase) {
      case 0:
         this.leftKeyX = -35;
         this.rightKeyX = 35;
         return;
      case 1:
         this.leftKeyX = 0;
         this.rightKeyX = 0;
         return;
      case 2:
         this.leftKeyX = 0;
         this.rightKeyX = 0;
         this.keySpeed = 0;
         return;
      case 3:
         this.leftKeyX = -35;
         this.rightKeyX = 35;
         this.keySpeed = 10;
         break;
      default:
         break;
      }
   }

   /**
    * Phase 3 eases leftKeyX up from -35 toward 0 with speed falling 10, 9, ... 1, then holds in
    * phase 1. Phase 2 runs the reverse, with speed rising to a cap of 10, until it passes -35 and
    * settles in phase 0.
    */
   public final void tick() {
      switch(this.phase) {
      case 0:
         return;
      case 1:
         return;
      case 2:
         // Trace for phase 2: leftKeyX goes 0, -1, -3, -6, -10, -15, -21, -28, then -36 clamps to
         // -35 on the ninth tick.
         this.leftKeyX -= this.keySpeed;
         this.rightKeyX += this.keySpeed;
         ++this.keySpeed;
         if(this.keySpeed > 10) {
            this.keySpeed = 10;
         }

         if(this.leftKeyX < -35) {
            this.leftKeyX = -35;
            this.rightKeyX = 35;
            this.phase = 0;
            return;
         }
         break;
      case 3:
         // Trace for phase 3: leftKeyX goes -25, -16, -8, -1, then 5 clamps to 0 on the fifth
         // tick.
         this.leftKeyX += this.keySpeed;
         this.rightKeyX -= this.keySpeed;
         --this.keySpeed;
         if(this.keySpeed < 1) {
            this.keySpeed = 1;
         }

         if(this.leftKeyX > 0) {
            this.leftKeyX = 0;
            this.rightKeyX = 0;
            this.phase = 1;
         }
         break;
      default:
         break;
      }
   }
}
