package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;

/**
 * Battle screen that draws the combatants, the attack effects, the status panels and the reward
 * and game-over sequences. Much of its state is static and shared with the rest of the game.
 */
public final class BattleScreen implements KeyHandler {
   public static boolean paused = false;
   public static int counter = 0;
   /**
    * Selects both the drawing and the per-frame logic in render. Phase 1 draws the attack effect,
    * 3 hands out rewards and 4 runs the game-over sequence. Phases 0 to 7 also draw the status
    * panels.
    */
   public static int battlePhase = -100;
   private int activeIndex = 0;
   public int targetIndex = 0;
   private int attackPhase = 0;
   private int actionPhase = -1;
   private int actorIndex = 1;
   private static byte escapeResult = 0;
   public static int turnCount = 0;
   public static boolean paused2 = false;
   private Image background;
   public static Image bannerImage;
   private static Sprite attackSprite;
   private static int frameCounter;
   private int timer;
   private int maxHitPoints;
   private int modifier;
   private int comboCount = 0;
   private int hitCount = 0;
   private int targetScope;
   private int timer0 = 0;
   public static boolean active = true;
   private Unit hero0;
   private Unit hero1;
   private Unit activeSprite;
   private Unit friendB;
   private Unit friendA;
   private Unit follower1;
   /**
    * Screen positions for the six battle slots. Indices 0 to 2 are the left side, drawn for
    * friendB, follower1 and friendA. Indices 3 to 5 are the right side, drawn for hero1, hero0 and
    * activeSprite. activeIndex and targetIndex must stay in the range 0 to 5.
    */
   public static final int[][] slotPositions = new int[][]{{40, 160}, {60, 200}, {40, 240}, {200, 160}, {180, 200}, {200, 240}};
   private static int[] anchorPoint = {120, 200};
   private Sprite attackEffect;
   private int expReward = 0;
   private int moneyReward = 0;
   private Vector actionQueue = new Vector();
   public static MagicEffects dialogPanel;
   public static Progress attackEffects;
   private BattleMap battleMap;
   private int failStep = 0;
   private int rewardStep = 0;
   /**
    * Holds the latest reward message. It is rebuilt before each showMessage call.
    */
   private String EMPTY_STRING = "";
   private int[] curCmd;
   private int gameOverPhase = 0;
   private int flashCounter = 0;
   private int[][] randomPos;
   private Image[] spirits;

   public final void keyReleased(int key) {
   }

   /**
    * Sends the game back to scene 1 and resets the controller mode to 0.
    */
   private static void resetBattle() {
      GameScene2.setScene(1, -1);
      GameController.mode = 0;
   }

   /**
    * Draws one frame and also advances the battle state. Calling it moves the speed lines, the
    * effect frames, the reward queue and the flash counter forward.
    */
   public final void render(Graphics g, int x, int y) {
      if (!active) {
         // moving speed lines instead of the background
         if (this.randomPos == null) {
            // Built lazily on the first inactive frame and kept afterwards. Each row holds x, y
            // and speed.
            this.randomPos = new int[15][3];

            for (int i = 0; i < this.randomPos.length; ++i) {
               // The line starts near the screen centre: x from 0 to 240 and y from 60 to 260.
               this.randomPos[i][0] = 120 + GameUtil.randomRange(-120, 120);
               this.randomPos[i][1] = 160 + GameUtil.randomRange(-100, 100);
               this.randomPos[i][2] = GameUtil.randomRange(30, 60);
            }

            this.spirits = new Image[2];

            for (int i = 0; i < 2; ++i) {
               this.spirits[i] = ImageLoader.load("/attack/line" + i + ".png");
            }
         }

         for (int i = 0; i < this.randomPos.length; ++i) {
            // Lines with speed below 45 use the first image and faster lines use the second.
            // Respawned lines have speed 10 to 20, so after their first pass every line uses the
            // first image.
            if (this.randomPos[i][2] < 45) {
               g.drawImage(this.spirits[0], this.randomPos[i][0], this.randomPos[i][1], 3);
            } else {
               g.drawImage(this.spirits[1], this.randomPos[i][0], this.randomPos[i][1], 3);
            }

            this.randomPos[i][0] -= this.randomPos[i][2];
            // A line that leaves past x = -50 re-enters at x = 370, off the right edge, at a new
            // height and a slower speed.
            if (this.randomPos[i][0] < -50) {
               this.randomPos[i][0] = 370;
               this.randomPos[i][1] = 160 + GameUtil.randomRange(-100, 100);
               this.randomPos[i][2] = GameUtil.randomRange(10, 20);
            }
         }
      } else {
         int width = this.background.getWidth();

         // Tiles the background across the 240-pixel width. With a width of 100 this draws
         // 240/100+1 = 3 copies, which covers the partial last tile.
         for (int i = 0; i < 240 / width + 1; ++i) {
            g.drawImage(this.background, width * i + x, y, 20);
         }
      }

      // Bodies are drawn before the effects. A unit marked inactive on the left side is skipped
      // entirely.
      if (this.hero1 != null) {
         this.hero1.draw(g);
      }

      if (this.hero0 != null) {
         this.hero0.draw(g);
      }

      if (this.activeSprite != null) {
         this.activeSprite.draw(g);
      }

      if (this.follower1 != null && !this.follower1.inactive) {
         this.follower1.draw(g);
      }

      if (this.friendB != null && !this.friendB.inactive) {
         this.friendB.draw(g);
      }

      if (this.friendA != null && !this.friendA.inactive) {
         this.friendA.draw(g);
      }

      switch (battlePhase) {
         case 1:
            switch (this.attackPhase) {
               case 0:
                  // Attack phase 0 plays the effect on the attacker's own slot. Attack phase 1
                  // plays it on the target.
                  this.attackEffect.draw(g, slotPositions[this.activeIndex][0], slotPositions[this.activeIndex][1]);
                  break;
               case 1:
                  switch (this.actionPhase) {
                     case 1:
                        this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                        break;
                     case 2:
                        this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                        switch (this.targetScope) {
                           // Negative scope -2 hits every remaining unit on the right side, which
                           // uses slots 3 to 5.
                           case -2:
                              if (this.hero0 != null && !this.hero0.inactive) {
                                 this.attackEffect.draw(g, slotPositions[4][0], slotPositions[4][1]);
                              }

                              if (this.hero1 != null && !this.hero1.inactive) {
                                 this.attackEffect.draw(g, slotPositions[3][0], slotPositions[3][1]);
                              }

                              if (this.activeSprite != null && !this.activeSprite.inactive) {
                                 this.attackEffect.draw(g, slotPositions[5][0], slotPositions[5][1]);
                              }
                              break;
                           case -1:
                              this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                              break;
                           case 1:
                              this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                              break;
                           // Scope 2 here covers the whole left side, which uses slots 0 to 2. In
                           // action phase 3, scope 2 instead covers the right side.
                           case 2:
                              if (this.follower1 != null && !this.follower1.inactive) {
                                 this.attackEffect.draw(g, slotPositions[1][0], slotPositions[1][1]);
                              }

                              if (this.friendB != null && !this.friendB.inactive) {
                                 this.attackEffect.draw(g, slotPositions[0][0], slotPositions[0][1]);
                              }

                              if (this.friendA != null && !this.friendA.inactive) {
                                 this.attackEffect.draw(g, slotPositions[2][0], slotPositions[2][1]);
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     case 3:
                        switch (this.targetScope) {
                           case 1:
                              this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                              break;
                           case 2:
                              if (this.hero0 != null && !this.hero0.inactive) {
                                 this.attackEffect.draw(g, slotPositions[4][0], slotPositions[4][1]);
                              }

                              if (this.hero1 != null && !this.hero1.inactive) {
                                 this.attackEffect.draw(g, slotPositions[3][0], slotPositions[3][1]);
                              }

                              if (this.activeSprite != null && !this.activeSprite.inactive) {
                                 this.attackEffect.draw(g, slotPositions[5][0], slotPositions[5][1]);
                              }
                              break;
                           default:
                              break;
                        }
                        break;
                     default:
                        this.attackEffect.draw(g, slotPositions[this.targetIndex][0], slotPositions[this.targetIndex][1]);
                        break;
                  }
                  break;
               default:
                  break;
            }

            // The effect advances exactly once per frame in phase 1, whichever draw branch ran.
            this.attackEffect.nextFrame();
            break;
         default:
            break;
      }

      // The second per-unit pass runs after the effects so it is layered on top of them.
      if (this.friendB != null) {
         this.friendB.drawAt(g, x, y);
      }

      if (this.follower1 != null) {
         this.follower1.drawAt(g, x, y);
      }

      if (this.friendA != null) {
         this.friendA.drawAt(g, x, y);
      }

      if (this.hero1 != null) {
         this.hero1.drawAt(g, x, y);
      }

      if (this.hero0 != null) {
         this.hero0.drawAt(g, x, y);
      }

      if (this.activeSprite != null) {
         this.activeSprite.drawAt(g, x, y);
      }

      if (dialogPanel != null) {
         dialogPanel.render(g);
      }

      attackEffects.draw(g);
      HudOverlay.drawDamageNumbers(g, x, y);
      HudOverlay.drawEffects(g, x, y);
      // Fills the bottom 52-pixel strip, from y = 268 to 320, behind the status panels.
      g.setColor(16304228);
      g.fillRect(0, 268, 240, 52);
      switch (battlePhase) {
         case 0:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            this.drawEnemyStatus(g, this.friendB, 0, 5 + 0);
            this.drawEnemyStatus(g, this.follower1, 0, 5 + (GameConfig.wideCharWidth + 10));
            // The third row is offset by twice (wideCharWidth + 10). Shifting left by 1 is applied
            // after the addition.
            this.drawEnemyStatus(g, this.friendA, 0, 5 + (GameConfig.wideCharWidth + 10 << 1));
            this.drawHeroStatus(g, this.hero0, 0, 240);
            this.drawHeroStatus(g, this.hero1, 80, 240);
            this.drawHeroStatus(g, this.activeSprite, 160, 240);
            break;
         case 1:
            this.drawEnemyStatus(g, this.friendB, 0, 5 + 0);
            this.drawEnemyStatus(g, this.follower1, 0, 5 + (GameConfig.wideCharWidth + 10));
            this.drawEnemyStatus(g, this.friendA, 0, 5 + (GameConfig.wideCharWidth + 10 << 1));
            this.drawHeroStatus(g, this.hero0, 0, 240);
            this.drawHeroStatus(g, this.hero1, 80, 240);
            this.drawHeroStatus(g, this.activeSprite, 160, 240);
            break;
         default:
            break;
      }

      Inventory.sounds.update();
      this.drawBattleState(g);
      phaseSwitch:
      switch (battlePhase) {
         case 3:
            // hand out the queued battle rewards one message at a time
            if (this.actionQueue.size() != 0) {
               switch (this.rewardStep) {
                  case 0:
                     this.curCmd = (int[]) this.actionQueue.elementAt(0);
                     switch (this.curCmd[0]) {
                        case -2:
                           // With no money to award, no message is built. The step jumps to 1, so
                           // the entry is dropped as soon as the message state is 0.
                           if (this.moneyReward <= 0) {
                              this.rewardStep = 1;
                              break phaseSwitch;
                           }

                           // Money is split using base-100 and base-1000 units. For example, 1234
                           // becomes 1, then 2, then 34. Amounts from 100 to 999 show two parts:
                           // 250 becomes 2 and 50.
                           if (this.moneyReward < 100) {
                              this.EMPTY_STRING = "\u83b7\u5f97\u91d1\u94b1: " + this.moneyReward + "\u8d2f";
                           } else if (this.moneyReward < 1000) {
                              this.EMPTY_STRING = "\u83b7\u5f97\u91d1\u94b1: " + this.moneyReward / 100 + "\u94f6" + this.moneyReward % 100 + "\u8d2f";
                           } else {
                              this.EMPTY_STRING = "\u83b7\u5f97\u91d1\u94b1: " + this.moneyReward / 1000 + "\u91d1" + this.moneyReward % 1000 / 100 + "\u94f6" + this.moneyReward % 100 + "\u8d2f";
                           }

                           // The reward is applied when its message is shown. It is not applied
                           // when the entry is removed.
                           Bag.money += this.moneyReward;
                           break;
                        case -1:
                           this.EMPTY_STRING = "\u83b7\u5f97\u7ecf\u9a8c: " + this.expReward;
                           Party.member1.addExp(this.expReward);
                           Party.member2.addExp(this.expReward);
                           Party.member3.addExp(this.expReward);
                           break;
                        case 0:
                           this.EMPTY_STRING = "\u83b7\u5f97\u6b66\u5668: " + ItemNames.weapons[this.curCmd[1]] + "X" + this.curCmd[2];
                           // Weapons and accessories are added once, whatever the count in
                           // curCmd[2]. Only potions pass the count through.
                           Bag.getInstance().addWeapon(this.curCmd[1], 0, 0);
                           break;
                        case 1:
                           this.EMPTY_STRING = "\u83b7\u5f97\u9970\u54c1: " + ItemNames.accessories[this.curCmd[1]] + "X" + this.curCmd[2];
                           Bag.getInstance().addAccessory(this.curCmd[1], 0, 0);
                           break;
                        case 2:
                           this.EMPTY_STRING = "\u83b7\u5f97\u836f\u54c1: " + ItemNames.potions[this.curCmd[1]] + "X" + this.curCmd[2];
                           Bag.getInstance().addPotion(this.curCmd[1], this.curCmd[2]);
                           break;
                        case 4:
                           this.EMPTY_STRING = "\u83b7\u5f97\u4efb\u52a1\u7269\u54c1: " + (String) null + "X" + this.curCmd[2];
                           break;
                        default:
                           break;
                     }

                     HudOverlay.showMessage(this.EMPTY_STRING, false);
                     this.rewardStep = 1;
                     break;
                  case 1:
                     // The queue only advances after the message has closed, so each entry
                     // occupies at least one frame.
                     if (HudOverlay.getMessageState() == 0) {
                        this.actionQueue.removeElementAt(0);
                        this.rewardStep = 0;
                        // When the last reward has been handled, the battle ends. The scene is
                        // restored, the win flag is set, scripts resume, fallen members are
                        // revived and the game is saved.
                        if (this.actionQueue.size() == 0) {
                           GameScene2.restoreScene();
                           if (this.actionQueue.size() != 0) {
                              for (int i = 0; i < this.actionQueue.size(); ++i) {
                                 int[] entry = (int[]) this.actionQueue.elementAt(i);
                                 switch (entry[0]) {
                                    case 0:
                                       Bag.getInstance().addWeapon(entry[1], 0, 0);
                                       break;
                                    case 1:
                                       Bag.getInstance().addAccessory(entry[1], 0, 0);
                                       break;
                                    case 2:
                                       Bag.getInstance().addPotion(entry[1], entry[2]);
                                       break;
                                    default:
                                       break;
                                 }
                              }

                              this.actionQueue.removeAllElements();
                           }

                           // Sets the win flag matching this battle's id. Any id without a case
                           // sets no flag.
                           switch (escapeResult) {
                              case 5:
                                 Party.battleWon5 = true;
                                 break;
                              case 10:
                                 Party.battleWon10 = true;
                                 break;
                              case 11:
                                 Party.battleWon11 = true;
                                 break;
                              case 12:
                                 Party.battleWon12 = true;
                                 break;
                              case 13:
                                 Party.battleWon13 = true;
                                 break;
                              case 14:
                                 Party.battleWon14 = true;
                                 break;
                              case 15:
                                 Party.battleWon15 = true;
                                 break;
                              case 23:
                                 Party.battleWon23 = true;
                                 break;
                              case 24:
                                 Party.battleWon24 = true;
                                 break;
                              case 25:
                                 Party.battleWon25 = true;
                                 break;
                              case 26:
                                 Party.battleWon26 = true;
                                 break;
                              case 27:
                                 Party.battleWon27 = true;
                                 break;
                              case 28:
                                 Party.battleWon28 = true;
                                 break;
                              default:
                                 break;
                           }

                           EventScript.resume();
                           // Members who fell in battle come back with 1 HP and 1 MP.
                           if (Party.member1.inactive) {
                              Party.member1.inactive = false;
                              Party.member1.setHp(1);
                              Party.member1.setMp(1);
                           }

                           if (Party.member2.inactive) {
                              Party.member2.inactive = false;
                              Party.member2.setHp(1);
                              Party.member2.setMp(1);
                           }

                           if (Party.member3.inactive) {
                              Party.member3.inactive = false;
                              Party.member3.setHp(1);
                              Party.member3.setMp(1);
                           }

                           SaveManager.refresh();
                           this.actionQueue.removeAllElements();
                        }
                     }
                     break;
                  default:
                     break;
               }
            }
            break;
         case 4:
            // failStep 62 ends the defeat. The party is set to 1 HP and 1 MP and the scene is
            // restored. Moving to 63 ensures this runs only once, and the return skips the overlay
            // drawing for this frame.
            if (this.failStep == 62) {
               this.failStep = 63;
               Party.member1.setHp(1);
               Party.member1.setMp(1);
               Party.member2.setHp(1);
               Party.member2.setMp(1);
               Party.member3.setHp(1);
               Party.member3.setMp(1);
               GameScene2.restoreScene();
               return;
            }

            switch (this.gameOverPhase) {
               case 0:
                  // flash the screen before the game over prompt
                  if (this.flashCounter % 3 == 1) {
                     g.setColor(16711680);
                     g.fillRect(0, 0, 240, 320);
                  } else if (this.flashCounter % 5 == 2) {
                     g.setColor(-1);
                     g.fillRect(0, 0, 240, 320);
                  }

                  ++this.flashCounter;
                  if (this.flashCounter > 10) {
                     this.gameOverPhase = 1;
                     this.flashCounter = 0;
                  }
                  break;
               case 1:
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  HudOverlay.drawOutlinedText(g, "\u6e38\u620f\u5931\u8d25", 120, 160, 11447982, 14539734, 65);
                  HudOverlay.drawOutlinedText(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", 120, 170, 11447982, 14539734, 17);
                  HudOverlay.drawOutlinedText(g, "\u662f", 5, 315, 11447982, 14539734, 68);
                  HudOverlay.drawOutlinedText(g, "\u5426", 235, 315, 11447982, 14539734, 72);
                  break;
               case 2:
                  g.setColor(0);
                  g.fillRect(0, 0, 240, 320);
                  SlotRenderer.draw(g, SaveManager.getSlot(0), 26, 95);
                  SlotRenderer.draw(g, SaveManager.getSlot(1), 26, 160);
                  g.setColor(16711680);
                  // Three nested rectangles make a 3-pixel frame around the selected slot. Slots
                  // are 65 pixels apart, starting at y = 95.
                  g.drawRect(26, 95 + 65 * SaveManager.selectedSlot, 188, 60);
                  g.drawRect(25, 94 + 65 * SaveManager.selectedSlot, 190, 62);
                  g.drawRect(27, 96 + 65 * SaveManager.selectedSlot, 186, 58);
                  HudOverlay.drawOutlinedText(g, "\u786e\u5b9a", 5, 315, 11447982, 14539734, 68);
                  HudOverlay.drawOutlinedText(g, "\u9000\u51fa", 235, 315, 11447982, 14539734, 72);
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

      // timer0 counts down once per frame while the text is open. Once it goes below 0, the text
      // starts closing.
      if (HudOverlay.getTextState() == 1 && this.timer0-- < 0) {
         HudOverlay.startTextClose();
      }

      // The overlays are drawn last so they sit above everything else. The battle map is drawn on
      // top of them.
      HudOverlay.drawOverlay(g);
      HudOverlay.drawText(g);
      HudOverlay.drawMessage(g);
      this.battleMap.render(g);
   }
}
