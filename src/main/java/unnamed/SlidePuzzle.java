package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;

public final class SlidePuzzle implements KeyHandler {
   private Image image;
   private final int[][] goalGrid = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}};
   private int[][] grid;
   private int[] pool;
   private int[][][] tiles;
   private int state = 0;
   private int cursorCol = 0;
   private int cursorRow = 0;
   private int selCol = 0;
   private int selRow = 0;
   public static boolean solved = false;
   private int phase = 0;
   private int swingAngle = 0;
   private int swingTarget = 0;
   private int swingSpeed = 0;

   public final void init() {
      if(this.image == null) {
         this.image = ImageLoader.loadImage("/game4game/game.png");
      }

      this.grid = new int[3][3];
      this.pool = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
      this.tiles = new int[3][3][5];

      for(int i = 0; i < 3; ++i) {
         for(int j = 0; j < 3; ++j) {
            this.grid[i][j] = this.pickPoolIndex(i * 3 + j);
            this.tiles[i][j][0] = 150 * j / 3;
            this.tiles[i][j][1] = 150 * i / 3;
            this.tiles[i][j][2] = this.grid[i][j];
            this.tiles[i][j][3] = 150 * j / 3;
            this.tiles[i][j][4] = 150 * i / 3;
         }
      }

      solved = false;
      this.setPhase(3);
   }

   // Takes a random unused tile from the pool; the first cell never gets tile 0
   private int pickPoolIndex(int index) {
      int slot;
      if(index == 0) {
         slot = GameUtil.randomBelow(8) + 1;
      } else {
         slot = GameUtil.randomBelow(9);
      }

      int unused = 0;
      if(this.pool[slot] != -1) {
         int value = this.pool[slot];
         this.pool[slot] = -1;
         return value;
      } else {
         return this.pickPoolIndex(index);
      }
   }

   public final void keyPressed(int keyCode) {
      if(!solved) {
         switch(this.state) {
         case 0:
            switch(keyCode) {
            case -7:
               GameController.instance.closeScene();
               break;
            case -6:
            case -5:
            case 53:
               this.state = 1;
               this.selCol = this.cursorCol;
               this.selRow = this.cursorRow;
               break;
            case -4:
            case 54:
               if(this.cursorRow < 2) {
                  ++this.cursorRow;
               }
               break;
            case -3:
            case 52:
               if(this.cursorRow > 0) {
                  --this.cursorRow;
               }
               break;
            case -2:
            case 56:
               if(this.cursorCol < 2) {
                  ++this.cursorCol;
               }
               break;
            case -1:
            case 50:
               if(this.cursorCol > 0) {
                  --this.cursorCol;
               }
            }
            break;
         case 1:
            switch(keyCode) {
            case -7:
               break;
            case -6:
            case -5:
            case 53:
               int col = this.cursorCol;
               int row = this.cursorRow;
               int selColL = this.selCol;
               int selRowL = this.selRow;
               int c = selColL;
               int r = row;
               int c1 = col;
               int adjacent = 0;
               if(c1 == c) {
                  if(r < selRowL && selRowL - r == 1) {
                     adjacent = 1;
                  } else if(r > selRowL && r - selRowL == 1) {
                     adjacent = 1;
                  }
               } else if(r == selRowL) {
                  if(c1 < c && c - c1 == 1) {
                     adjacent = 1;
                  } else if(c1 > c && c1 - c == 1) {
                     adjacent = 1;
                  }
               }

               if(adjacent != 0) {
                  // Here "row" and "col" are reassigned crosswise, so c1 is the cursor column and
                  // r the cursor row, matching the tiles[column-first] indexing used below.
                  row = this.cursorCol;
                  col = this.cursorRow;
                  selRowL = this.selCol;
                  selColL = this.selRow;
                  c = selRowL;
                  r = col;
                  c1 = row;
                  // The whole five-int record is swapped, so the tile id in slot 2 moves with its
                  // stored coordinates.
                  int[] temp = new int[5];
                  System.arraycopy(this.tiles[c1][r], 0, temp, 0, temp.length);
                  System.arraycopy(this.tiles[c][selColL], 0, this.tiles[c1][r], 0, this.tiles[c1][r].length);
                  System.arraycopy(temp, 0, this.tiles[c][selColL], 0, this.tiles[c][selColL].length);
                  boolean allMatch = true;

                  // Solved only when every cell's tile id equals goalGrid, read row by row: 0..8.
                  label86:
                  for(int i = 0; i < 3; ++i) {
                     for(int j = 0; j < 3; ++j) {
                        if(this.goalGrid[i][j] != this.tiles[i][j][2]) {
                           allMatch = false;
                           break label86;
                        }
                     }
                  }

                  solved = allMatch;
                  if(solved) {
                     HudOverlay.showMessage("\u5df2\u6253\u5f00\u7384\u673a\u5b9d\u7bb1", false);
                  }
               }

               // The cursor jumps to the second selection whether or not the swap happened; a
               // non-adjacent pick just cancels.
               this.cursorCol = this.selCol;
               this.cursorRow = this.selRow;
               break;
            case -4:
            case 54:
               if(this.selRow < 2) {
                  ++this.selRow;
               }
               return;
            case -3:
            case 52:
               if(this.selRow > 0) {
                  --this.selRow;
               }
               return;
            case -2:
            case 56:
               if(this.selCol < 2) {
                  ++this.selCol;
               }
               return;
            case -1:
            case 50:
               if(this.selCol > 0) {
                  --this.selCol;
               }
               return;
            default:
               return;
            }

            // Only the confirm keys reach here; arrow keys and other keys return earlier and stay
            // in selection state 1.
            this.state = 0;
         }

      }
   }

   public final void keyReleased(int keyCode) {
   }

   public final void paint(Graphics g, int soundOn, int soundOff) {
      g.setColor(8539920);
      g.fillRect(39, 79, 162, 162);
      g.setColor(16640189);
      g.fillRect(40, 80, 160, 160);
      g.setColor(16304228);
      g.drawRect(42, 82, 156, 156);
      g.drawRect(43, 83, 154, 154);

      for(int i = 0; i < 3; ++i) {
         for(int j = 0; j < 3; ++j) {
            int value = this.tiles[i][j][2];
            int y = 85 + i * 50;
            int x = 45 + j * 50;
            int img = value;
            Graphics gg = g;
            SlidePuzzle self = this;
            gg.setClip(x, y, 50, 50);
            // Image tile n sits at column n % 3 and row n / 3 of the sheet. For n = 5, the source
            // offset is (100, 50), so the image is drawn 100 left and 50 up and the clip shows
            // only that 50x50 square.
            gg.drawImage(self.image, x - 50 * (img % 3), y - 50 * (img / 3), 20);
            gg.setClip(0, 0, 240, 320);
         }
      }

      drawSelection(g, 16711680, 45, 85, this.cursorCol, this.cursorRow);
      if(1 == this.state) {
         drawSelection(g, '\uff00', 45, 85, this.selCol, this.selRow);
      }

      HudOverlay.drawMessage(g);
      // The scene closes on the first paint after the solved message reaches message state 0.
      if(solved && HudOverlay.getMessageState() == 0) {
         GameController.instance.closeScene();
      }

      HudOverlay.drawLeftSoftKey(g, this.swingAngle);
      HudOverlay.drawRightSoftKey(g, this.swingTarget);
   }

   private static void drawSelection(Graphics g, int color, int originX, int originY, int col, int row) {
      g.setColor(color);
      // The originX and originY parameters are not used. The cell is placed from fixed 45/85
      // offsets, with "row" giving x and "col" giving y.
      g.drawRect(45 + row * 50, 85 + col * 50, 50, 50);
      g.drawRect(45 + row * 50 - 1, 85 + col * 50 - 1, 52, 52);
      g.drawRect(45 + row * 50 + 1, 85 + col * 50 + 1, 48, 48);
   }

   private void setPhase(int p) {
      this.phase = p;
      switch(this.phase) {
      case 0:
         this.swingAngle = -35;
         this.swingTarget = 35;
         return;
      case 1:
         this.swingAngle = 0;
         this.swingTarget = 0;
         return;
      case 2:
         this.swingAngle = 0;
         this.swingTarget = 0;
         this.swingSpeed = 0;
         return;
      case 3:
         this.swingAngle = -35;
         this.swingTarget = 35;
         this.swingSpeed = 10;
         break;
      default:
         break;
      }
   }

   /**
    * Phase 3 eases swingAngle up from -35 toward 0 with speed falling 10, 9, ... 1, then holds in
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
         this.swingAngle -= this.swingSpeed;
         this.swingTarget += this.swingSpeed;
         ++this.swingSpeed;
         if(this.swingSpeed > 10) {
            this.swingSpeed = 10;
         }

         if(this.swingAngle < -35) {
            this.swingAngle = -35;
            this.swingTarget = 35;
            this.phase = 0;
            return;
         }
         break;
      case 3:
         this.swingAngle += this.swingSpeed;
         this.swingTarget -= this.swingSpeed;
         --this.swingSpeed;
         if(this.swingSpeed < 1) {
            this.swingSpeed = 1;
         }

         if(this.swingAngle > 0) {
            this.swingAngle = 0;
            this.swingTarget = 0;
            this.phase = 1;
         }
         break;
      default:
         break;
      }
   }
}
