package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import mian.KeyHandler;

public final class Inventory implements KeyHandler {
   /**
    * These fields are static, so every instance shares the same phase and sub-state.
    */
   private static byte phase = 0;
   private static byte subState = 0;
   private int animFrame = 0;
   private Image[] arrowImages;
   /**
    * This is a triangle wave from 0 up to 3 and back, with each step held for about three frames.
    * Its length sets the period of the arrow bob.
    */
   private byte[] bobOffsets = new byte[]{0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
   public static Image[] hudIcons;
   private Image background;
   private Image bannerImage;
   public static Image starImage;
   public static AnimatedSprite mainPlayer;
   public static Image[] attrTitleImages;
   private Image[] deathFrames;
   private Image[] skillIcons;
   private int cursorIndex = 0;
   public static Image[] menuIcons;
   private Image[] arrowImages2;
   private int leftBorderFrame = 0;
   private int helpCursor = 0;
   private Image[] frameImages;
   private int messageTimer = 0;
   private int damage = 0;
   private int cursorRow2 = 0;
   public static Image[] itemGradeIcons;
   private int pageOffset = 0;
   private String emptyText = "\u65e0";
   public static Image[] icons;
   public static Image[] commonImages;
   public static Image emptyPortrait;
   public static String currentText;
   private int scrollLimitX;
   private int scrollX;
   public static String[] descLines;
   private int frameCounter = 0;
   private int scrollLimitY;
   private int maxStringHeight;
   private Unit battle;

   /**
    * This draws the detail panel: five slot rows with portraits, three rows for the selected slot,
    * and a title and description box. subState chooses the decorations, and in state 2 it also
    * chooses the scrolling text.
    */
   private void drawDetailPanel(Graphics graphics, int originX, int originY) {
      int i;
      for(i = 0; i < 5; ++i) {
         // Colours are packed as 0xRRGGBB. For example, 16304228 is 0xF8C864, the same colour as
         // setColor(248, 200, 100).
         graphics.setColor(16304228);
         graphics.fillRect(originX + 60, originY + 31 + i * 16, 65, 15);
      }

      for(i = 0; i < 3; ++i) {
         graphics.setColor(16304228);
         graphics.fillRect(originX + 126, originY + 31 + i * 16, 82, 15);
         graphics.setColor(15046990);
         graphics.fillRect(originX + 126 + 29, originY + 31 + 1 + i * 16, 51, 13);
      }

      // Anchor 20 is TOP|LEFT. Anchor 3, used for stars and arrows, centres the image on the
      // point.
      graphics.drawImage(menuIcons[5], originX + 126 + 2, originY + 31 + 1, 20);
      graphics.drawImage(hudIcons[6], originX + 126 + 2, originY + 31 + 1 + 16, 20);
      graphics.drawImage(hudIcons[1], originX + 126 + 2, originY + 31 + 1 + 32, 20);
      int slotId;
      // A negative slot id marks an empty slot. Attack data is only looked up for filled slots.
      if (this.battle.slotIds[this.cursorIndex] >= 0) {
         // Element 0 of the attack data picks the type icon. The values -2, -1, 1 and 2 each have
         // an icon, and any other value draws none.
         switch(AttackTable.getAttackData(this.battle.attackIds[this.cursorIndex])[0]) {
         case -2:
            graphics.drawImage(icons[1], originX + 126 + 29 + 1, originY + 31 + 1, 20);
            break;
         case -1:
            graphics.drawImage(icons[0], originX + 126 + 29 + 1, originY + 31 + 1, 20);
            break;
         case 1:
            graphics.drawImage(icons[2], originX + 126 + 29 + 1, originY + 31 + 1, 20);
            break;
         case 2:
            graphics.drawImage(icons[3], originX + 126 + 29 + 1, originY + 31 + 1, 20);
         }

         for(int star = 0; star < 5; ++star) {
            graphics.drawImage(starImage, originX + 126 + 29 + 8 + (star << 3), originY + 31 + 8 + 16, 3);
            int level = AttackTable.getAttackData(this.battle.attackIds[this.cursorIndex])[10];
            // The first `level` of the five stars get the animated overlay, and the rest stay
            // plain.
            if (star < level) {
               mainPlayer.drawFrame(graphics, originX + 126 + 29 + 8 + (star << 3), originY + 31 + 8 + 16);
            }
         }

         // The frame is advanced once per paint, after every star is drawn, so all filled stars
         // show the same frame.
         mainPlayer.nextFrame();
         GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[11], AttackTable.getAttackData(this.battle.attackIds[this.cursorIndex])[9], originX + 126 + 29 + 25, originY + 31 + 3 + 32);
      }

      graphics.setColor(16304228);
      graphics.fillRect(originX + 18, originY + 112, 184, GameConfig.fontHeight + 2);
      graphics.setColor(16304228);
      graphics.fillRect(originX + 18, originY + 140, 184, 70);
      switch(subState) {
      case 0:
         BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         break;
      case 1:
         // The offset is picked by counter modulo 18, so the bob cycles every 18 frames. The left
         // arrow subtracts it and the right arrow adds it, so the two arrows move apart and
         // together in mirror image.
         graphics.drawImage(this.arrowImages[0], originX + 18 - this.bobOffsets[GameConfig.counter % this.bobOffsets.length], originY + 31 + 33, 3);
         graphics.drawImage(this.arrowImages[1], originX + 18 + 35 + this.bobOffsets[GameConfig.counter % this.bobOffsets.length], originY + 31 + 33, 3);
         BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         break;
      case 2:
         int line;
         if (this.battle.slotIds[this.cursorIndex] >= 0) {
            graphics.setColor(8539920);
            graphics.setFont(GameConfig.font);
            graphics.setClip(originX + 18, originY + 112, 184, 20);
            graphics.drawString(currentText, originX + 18 + this.scrollX, originY + 112, 20);
            // The clip is restored to the full 240x320 screen. Otherwise later draws in this paint
            // would be cut to the text box.
            graphics.setClip(0, 0, 240, 320);
         } else {
            graphics.setColor(8539920);
            graphics.setFont(GameConfig.font);
            graphics.setClip(originX + 18, originY + 112, 184, 20);
            graphics.drawString(this.emptyText, originX + 18 + 4, originY + 112, 20);
            graphics.setClip(0, 0, 240, 320);
         }

         if (this.battle.slotIds[this.cursorIndex] >= 0) {
            graphics.setColor(8539920);
            graphics.setFont(GameConfig.font);
            graphics.setClip(originX + 18, originY + 140, 184, 70);

            for(line = 0; line < descLines.length; ++line) {
               graphics.drawString(descLines[line], originX + 18 + 4, originY + line * (GameConfig.fontHeight + 1) + 140 + this.maxStringHeight, 20);
            }

            graphics.setClip(0, 0, 240, 320);
         } else {
            graphics.setColor(8539920);
            graphics.setFont(GameConfig.font);
            graphics.setClip(originX + 18, originY + 140, 184, 70);
            graphics.drawString(this.emptyText, originX + 18 + 4, originY + 140, 20);
            graphics.setClip(0, 0, 240, 320);
         }

         BorderImages.drawBorder(graphics, originX + 60, originY + 31 + 16 * this.cursorIndex, 65, 15);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         // the title waits 80 frames, then scrolls left and wraps around
         if (this.frameCounter < 80) {
            ++this.frameCounter;
         } else if (this.scrollX-- < -this.scrollLimitX) {
            this.scrollX = 184;
         }

         // the description scrolls up and wraps around
         if (this.maxStringHeight-- < -this.scrollLimitY) {
            this.maxStringHeight = 70;
         }
      }

      graphics.drawImage(MainMenu.faceIcons[this.animFrame], originX + 18 + 17, originY + 31 + 33, 3);

      for(i = 0; i < 5; ++i) {
         slotId = this.battle.slotIds[i];
         if (slotId < 0) {
            // Anchor 17 is TOP|HCENTER, so each portrait is centred on the middle of its 65-pixel
            // row.
            graphics.drawImage(emptyPortrait, originX + 60 + 32, originY + 31 + i * 16 + 1, 17);
         } else {
            graphics.drawImage(commonImages[this.battle.attackIds[i]], originX + 60 + 32, originY + 31 + i * 16 + 1, 17);
         }
      }

   }

   /**
    * This draws the summary panel: HP and MP bars with their numbers, three stat values, the
    * equipment rows, and in subState 3 the item list with stat changes.
    */
   private void drawSummaryPanel(Graphics graphics, int originX, int originY) {
      graphics.drawImage(MainMenu.faceIcons[this.animFrame], originX + 18 + 17, originY + 31 + 33, 3);

      for(int i = 0; i < 5; ++i) {
         graphics.setColor(16304228);
         graphics.fillRect(originX + 61, originY + 31 + (i << 4), 141, 15);
         // Anchor 24 is TOP|RIGHT, so the icon ends just left of the value box. (i << 4) is the
         // 16-pixel row pitch.
         graphics.drawImage(hudIcons[i], originX + 61 + 39, originY + 31 + (i << 4) + 1, 24);
         graphics.setColor(15046990);
         graphics.fillRect(originX + 61 + 42, originY + 31 + 1 + (i << 4), 90, 13);
      }

      // Anchor 36 is BOTTOM|LEFT, so the image's bottom edge lands at y + 13. The bar is drawn 6
      // pixels above that with a height of 5.
      graphics.drawImage(this.background, originX + 61 + 42 + 2, originY + 31 + 12 + 1, 36);
      graphics.setColor(13432932);
      // Multiplying before dividing keeps the bar width from truncating to zero. For example, 50
      // HP of 200 gives 84*50/200 = 21 pixels, where 50/200*84 would give 0. maxHp() must not be
      // zero, or the division throws ArithmeticException.
      graphics.fillRect(originX + 61 + 42 + 2 + 1, originY + 31 + 12 + 1 - 6, 84 * this.battle.currentHp / this.battle.maxHp(), 5);
      GameUtil.drawNumbersAroundIcon(graphics, BorderImages.numberImages, BorderImages.numberImages[13], this.battle.currentHp, this.battle.maxHp(), originX + 61 + 87, originY + 31);
      graphics.drawImage(this.bannerImage, originX + 61 + 42 + 2, originY + 31 + 12 + 1 + 16, 36);
      graphics.setColor(14771448);
      graphics.fillRect(originX + 61 + 42 + 2 + 1, originY + 31 + 12 + 1 + 16 - 6, 84 * this.battle.currentMp / this.battle.maxMp(), 5);
      GameUtil.drawNumbersAroundIcon(graphics, BorderImages.numberImages, BorderImages.numberImages[13], this.battle.currentMp, this.battle.maxMp(), originX + 61 + 87, originY + 31 + 16);
      GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, null, this.battle.strength(), originX + 61 + 87, originY + 31 + 32 + 3);
      GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, null, this.battle.magic(), originX + 61 + 87, originY + 31 + 48 + 3);
      GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, null, this.battle.speed(), originX + 61 + 87, originY + 31 + 64 + 3);
      graphics.setColor(16304228);
      graphics.fillRect(originX + 18, originY + 112, 89, 15);
      graphics.drawImage(hudIcons[5], originX + 18 + 2, originY + 112 + 1, 20);
      graphics.fillRect(originX + 18 + 95, originY + 112, 89, 15);
      graphics.drawImage(hudIcons[6], originX + 18 + 95 + 2, originY + 112 + 1, 20);
      graphics.setColor(15046990);
      graphics.fillRect(originX + 18 + 30, originY + 112 + 1, 50, 13);
      graphics.fillRect(originX + 18 + 125, originY + 112 + 1, 50, 13);
      GameUtil.drawSignedNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[14], this.battle.hitRate(), originX + 18 + 58, originY + 112 + 3, 0, false);

      for(int i = 0; i < 5; ++i) {
         int actions = this.battle.actionCount();
         if (i < actions) {
            graphics.drawImage(starImage, originX + 18 + 125 + 8 + (i << 3), originY + 112 + 1 + 7, 3);
            mainPlayer.drawFrame(graphics, originX + 18 + 125 + 8 + (i << 3), originY + 112 + 1 + 7);
         }
      }

      mainPlayer.nextFrame();

      int i;
      // The equipment count may be larger than five, but only the first five rows fit and get
      // drawn.
      for(i = 0; i < this.battle.count; ++i) {
         if (i <= 4) {
            graphics.setColor(16304228);
            graphics.fillRect(originX + 18, originY + 130 + i * 16, 125, 15);
            graphics.setColor(15046990);
            graphics.fillRect(originX + 18 + 29, originY + 130 + 1 + i * 16, 94, 13);
            if (subState == 2 && this.damage == i) {
               BorderImages.drawBorder(graphics, originX + 18, originY + 130 + i * 16, 125, 15);
            }

            if (i == 0) {
               graphics.drawImage(this.arrowImages2[0], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
            } else {
               graphics.drawImage(this.arrowImages2[1], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
            }

            // the first row shows a weapon, the others accessories
            int itemId = this.battle.equipment[i][0];
            if (i == 0) {
               if (itemId != -1) {
                  graphics.drawImage(this.deathFrames[itemId], originX + 18 + 29, originY + 130 + 1 + i * 16, 20);
               }
            } else if (itemId != -1) {
               graphics.drawImage(this.skillIcons[itemId], originX + 18 + 29, originY + 130 + 1 + i * 16, 20);
            }
         }
      }

      switch(subState) {
      case 0:
         BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         break;
      case 1:
         graphics.drawImage(this.arrowImages[0], originX + 18 - this.bobOffsets[GameConfig.counter % this.bobOffsets.length], originY + 31 + 33, 3);
         graphics.drawImage(this.arrowImages[1], originX + 18 + 35 + this.bobOffsets[GameConfig.counter % this.bobOffsets.length], originY + 31 + 33, 3);
         BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         break;
      case 2:
         BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
         BorderImages.drawRightBorder(graphics, this.helpCursor);
         break;
      case 3:
         // State 3 replaces the equipment rows with a paged item list. Weapons or accessories are
         // listed depending on which equipment row was chosen.
         int pageCursor;
         for(i = 0; i < 5; ++i) {
            // Row 0 is the header, so the list entry shown on row i is pageCursor - 1.
            pageCursor = i + this.pageOffset;
            graphics.setColor(15046990);
            graphics.fillRect(originX + 18, originY + 130 + 1 + i * 16, 125, 13);
            if (i == this.cursorRow2) {
               BorderImages.drawBorder(graphics, originX + 18 + 29, originY + 130 + 1 + i * 16, 94, 13);
            }

            if (i == 0) {
               if (this.damage == 0) {
                  graphics.drawImage(this.arrowImages2[0], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
               } else {
                  graphics.drawImage(this.arrowImages2[1], originX + 18 + 2, originY + 130 + i * 16 + 1, 20);
               }

               graphics.drawImage(menuIcons[9], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
            } else {
               switch(this.damage) {
               case 0:
                  if (Inventory2.getInstance().getWeaponCount() != 0 && i - 1 < Inventory2.getInstance().getWeaponCount()) {
                     graphics.drawImage(itemGradeIcons[ItemDatabase.getInstance().getStatByType((byte)0, Inventory2.getInstance().getWeapon(pageCursor - 1)[0])], originX + 18 + 13 + 2, originY + 130 + i * 16 + 1, 20);
                     graphics.drawImage(this.deathFrames[Inventory2.getInstance().getWeapon(pageCursor - 1)[0]], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
                  }
                  break;
               default:
                  if (Inventory2.getInstance().getAccessoryCount() != 0 && i - 1 < Inventory2.getInstance().getAccessoryCount()) {
                     graphics.drawImage(itemGradeIcons[ItemDatabase.getInstance().getStatByType((byte)1, Inventory2.getInstance().getAccessory(pageCursor - 1)[0])], originX + 18 + 13 + 2, originY + 130 + i * 16 + 1, 20);
                     graphics.drawImage(this.skillIcons[Inventory2.getInstance().getAccessory(pageCursor - 1)[0]], originX + 18 + 29 + 2, originY + 130 + i * 16 + 1, 20);
                  }
               }
            }
         }

         int data = 0;
         int bonus = 0;
         int[] ids = null;
         switch(this.damage) {
         case 0:
            // The index is pageOffset + cursorRow2 - 1, because row 0 of the list is a header.
            // With the cursor on the header at page 0 this is -1, and the check below keeps ids
            // from being read for that row.
            ids = Inventory2.getInstance().getWeapon(this.pageOffset + this.cursorRow2 - 1);
            break;
         default:
            ids = Inventory2.getInstance().getAccessory(this.pageOffset + this.cursorRow2 - 1);
         }

         for(i = 0; i < 5; ++i) {
            graphics.setColor(16304228);
            graphics.fillRect(originX + 145, originY + 130 + i * 16, 58, 15);
            graphics.drawImage(attrTitleImages[i], originX + 145 + 1, originY + 130 + i * 16 + 1, 20);
            // A negative list index means the header row is selected, so no stat values are drawn,
            // only the titles.
            if (this.pageOffset + this.cursorRow2 - 1 >= 0) {
               switch(i) {
               case 0:
                  switch(this.damage) {
                  case 0:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getWeaponData(data)[5];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumWeaponBonus28(bonus);
                     break;
                  default:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getAccessoryData(data)[4];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumAccessoryBonus28(bonus);
                  }
                  break;
               case 1:
                  switch(this.damage) {
                  case 0:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getWeaponData(data)[6];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumWeaponBonus29(bonus);
                     break;
                  default:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getAccessoryData(data)[5];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumAccessoryBonus29(bonus);
                  }
                  break;
               case 2:
                  switch(this.damage) {
                  case 0:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getWeaponData(data)[3];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumWeaponBonus30(bonus);
                     break;
                  default:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getAccessoryData(data)[2];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumAccessoryBonus30(bonus);
                  }
                  break;
               case 3:
                  switch(this.damage) {
                  case 0:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getWeaponData(data)[4];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumWeaponBonus32(bonus);
                     break;
                  default:
                     data = ids[0];
                     data = ItemDatabase.getInstance().getAccessoryData(data)[3];
                     bonus = ids[0];
                     bonus = ItemDatabase.getInstance().sumAccessoryBonus32(bonus);
                  }
                  break;
               case 4:
                  switch(this.damage) {
                  case 0:
                     data = ids[0];
                     data = ItemDatabase.getInstance().sumWeaponBonus41(data);
                     break;
                  default:
                     data = ids[0];
                     data = ItemDatabase.getInstance().sumAccessoryBonus41(data);
                  }
               }

               // A zero base value shows only the signed bonus. Otherwise the magnitude is drawn
               // with glyph 10 for positive values and glyph 11 for negative ones, so -data keeps
               // the digits unsigned.
               if (data == 0) {
                  if (bonus != 0) {
                     if (bonus > 0) {
                        GameUtil.drawSignedNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[14], bonus, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3, 0, true);
                     } else if (bonus < 0) {
                        GameUtil.drawSignedNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[14], bonus, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3, 0, true);
                     }
                  }
               } else if (data > 0) {
                  GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[10], data, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3);
               } else if (data < 0) {
                  GameUtil.drawCenteredNumber(graphics, BorderImages.numberImages, BorderImages.numberImages[11], -data, originX + 145 + 1 + 16 + 21, originY + 130 + i * 16 + 3);
               }
            }
         }

         // The text strip sits on the bottom edge of the 320-pixel-high screen. With fontHeight 16
         // it starts at y = 300 and is 20 pixels tall.
         graphics.setClip(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
         graphics.setColor(253, 232, 189);
         graphics.fillRect(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
         graphics.setColor(248, 200, 100);
         graphics.drawRect(39, 320 - (GameConfig.fontHeight + 4), 162, GameConfig.fontHeight + 4);
         graphics.setColor(130, 79, 16);
         graphics.setFont(GameConfig.font);
         graphics.drawString(currentText, 40 + this.scrollX, 320 - (GameConfig.fontHeight + 4) + 2, 20);
         graphics.setClip(0, 0, 240, 320);
         // The bottom text shares frameCounter and scrollX with the detail panel's title. It waits
         // 80 frames, then scrolls and wraps in the same way.
         if (this.frameCounter < 80) {
            ++this.frameCounter;
            BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
            BorderImages.drawRightBorder(graphics, this.helpCursor);
         } else {
            if (this.scrollX-- < -this.scrollLimitX) {
               this.scrollX = 184;
            }

            BorderImages.drawLeftBorder(graphics, this.leftBorderFrame);
            BorderImages.drawRightBorder(graphics, this.helpCursor);
         }
      }

      // The && short-circuits, so the timer only counts down while the state is 1. The
      // post-decrement tests the old value: a timer of 3 passes at 3, 2, 1 and 0, and resets on
      // the fifth frame when it reads -1.
      if (BorderImages.getState() == 1 && this.messageTimer-- < 0) {
         BorderImages.resetState();
      }

      // The overlay is drawn last so that it covers everything else on the panel.
      BorderImages.drawOverlay(graphics);
   }
}
