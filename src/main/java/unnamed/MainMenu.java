/*
 * Runs the title flow on a 240 by 320 screen. A key hint blinks until the first key press, then a
 * strip shows one menu entry at a time, and from the strip the player can open animated panels for
 * loading a save, a codex of seen entries, volume, help pages, scrolling credits and an exit
 * prompt. load() must run first: it parses the codex text file, copies the item tables from
 * ItemDatabase and caches images, some of them in static arrays that drawSaveSlot and drawNumber
 * also use. keyPressed and keyReleased act on keys and set state fields, update() steps the
 * soft-key slide and the held volume keys, and paint draws while advancing every panel, scroll and
 * slide animation by one step per call. state picks intro or menu, subState picks the open panel,
 * and checkPanelExit, called from paint, returns to the strip once a panel has closed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mian.KeyHandler;
import mian.MyMid;

/**
 * The switches pair key code -1 with KEY_NUM2, -2 with KEY_NUM8, -3 with KEY_NUM4, -4 with
 * KEY_NUM6 and -5 with KEY_NUM5. They also use -6 and -7. Every open panel backs out on -7.
 */
public final class MainMenu
implements KeyHandler {
   /**
    * Static, so it keeps its value across instances and load() calls. While it is true, load()
    * starts in the intro (state 0). Starting a new game clears it, so every later load() opens the
    * menu directly.
    */
   private static boolean firstRun = true;
   private boolean introShown = false;
   /**
    * 0 shows the blinking key hint and 1 shows the menu. paint moves from 0 to 1 once introTimer
    * passes 10, and load() sets 1 directly after the first run.
    */
   private byte state = 0;
   /**
    * -1 means the strip is shown. Otherwise it holds the menuIndex whose panel is open: 1, 3, 4,
    * 5, 6 or 7. Entries 0 and 2 never set a subState, and keyPressed ignores keys for 0 and 2.
    */
   private byte subState = -1;
   /**
    * Only the length of this array is read in this class, to wrap menuIndex. The strip draws
    * menuIcons[menuIndex], not these strings.
    */
   private String[] menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u7269\u54c1\u4e00\u89c8", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
   /**
    * Ranges over 0 to 7. Index 2 is skipped while GameConfig.soundOn is false, and index 4 is
    * skipped while GameConfig.vibrateOn is false.
    */
   private int menuIndex = 0;
   private Image[] menuIcons;
   private Image background;
   private Image backgroundPanel;
   private Image[] arrowIcons;
   private Image keyHintIcon;
   private Image exitIcon;
   private Image settingIcon;
   private Image[] tabIcons;
   private Image[] selectedTabIcons;
   /**
    * These static arrays are created together in load() and read by the static drawSaveSlot.
    * drawSaveSlot reloads any single entry that is null.
    */
   public static Image[] saveIcons;
   public static Image[] faceIcons;
   public static Image[] missionIcons;
   /**
    * Holds the three unit icons that drawNumber places in front of its digit groups.
    */
   private static Image[] unitIcons;
   private boolean introStarted = false;
   /**
    * Counts the painted frames after the intro key press. The menu opens on the 11th frame.
    */
   private int introTimer = 0;
   /**
    * An 18-frame rise and fall from 0 to 3 and back, read with GameConfig.frameCounter % length. It
    * pushes the arrow icons outward so they wobble.
    */
   private byte[] wobbleOffsets = new byte[]{0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0};
   /**
    * The strip animation state. 1 means fully shown and accepting keys, 2 means shrinking, and 3
    * means growing. handleMenuKey does nothing unless the state is 1.
    */
   private int panelState = 0;
   /**
    * The width of the clip that reveals backgroundPanel. It moves between 0 and the image width in
    * steps of 30 px.
    */
   private int panelSlideWidth = 0;
   /**
    * The animation state of the large panel. 0 is closed, 1 is open, 2 is closing and 3 is
    * opening. Panel contents are drawn only in phase 1.
    */
   private int panelPhase = 0;
   /**
    * Half the height of the panel frame, which is centred on y 160. It runs from 0 to 110 in steps
    * of 30 px.
    */
   private int panelOffset = 0;
   private boolean volumeDownHeld;
   private boolean volumeUpHeld;
   /**
    * The number of frames the empty-slot popup stays visible. paint counts it down only while
    * HudOverlay reports text state 1.
    */
   private int errorTimer = 0;
   /**
    * The vertical shift of the credits text. It starts at 220, falls by 1 each painted frame, and
    * restarts at 230 once the text has scrolled fully out.
    */
   private int scrollOffset = 0;
   private int scrollLength = 0;
   private int lineGap = 2;
   private String[] aboutLines;
   /**
    * Targets for the hand pointer in the load panel, as {x, y} for slot 0 and slot 1. They sit
    * just above the slot boxes that paint draws at y 95 and y 160.
    */
   private int[][] cursorPositions = new int[][]{{200, 90}, {200, 155}};
   /**
    * In the codex, 0 means the tab row has focus and 1 means the name list has focus.
    */
   private int subMode = 0;
   /**
    * Values 0 to 4 select the monster, skill, weapon, accessory and item arrays. The key handling
    * never leaves it at 5.
    */
   private int selectedCategory = 0;
   private int selectedIndex = 0;
   /**
    * The list shows entries scrollIndex to scrollIndex + pageSize - 1. pageCursor is the
    * highlighted row within that page, 0 to pageSize - 1.
    */
   private int scrollIndex = 0;
   private int pageCursor = 0;
   private int pageSize = 5;
   /**
    * The height of the codex description box. It is written by paint and read by loadDescription
    * as the starting scroll position.
    */
   private int boxHeight = 0;
   private boolean detailMode = false;
   /**
    * How far the help rows below the first one have slid down, from 0 to 180 in steps of 20 px.
    */
   private int detailOffset = 0;
   private String[] detailRaw = null;
   private String[][] detailPages = null;
   private int detailPage = 0;
   private int detailPageCount = 0;
   private Image[] helpIcons = null;
   /**
    * The help topic shown in the first help row, 0 to 8. It also indexes GameConfig.helpTexts when
    * the detail text is built.
    */
   private int iconIndex = 0;
   /**
    * Static scratch values overwritten on every drawNumber call: the running x offset and the
    * current digit.
    */
   private static int cursorX = 0;
   private static int digitValue = 0;
   /**
    * The wrapped description of the selected codex entry. textScrollY is its vertical offset
    * inside the box, and textScrollLimit is its total height.
    */
   private String[] wrappedLines = null;
   private int textScrollY = 0;
   private int textScrollLimit = 0;
   /**
    * The soft-key slide state. 0 means hidden, 1 means shown, 2 means hiding and 3 means showing.
    * update() moves leftKeyX and rightKeyX by slideSpeed each frame.
    */
   private int softKeyState = 0;
   private int leftKeyX = 0;
   private int rightKeyX = 0;
   private int slideSpeed = 0;
   private String[] monsterNames;
   /**
    * Drawn in the codex list in place of the name of any entry that is not yet seen.
    */
   private String placeholderText = "????";
   private String[] skillNames;
   private String[] weaponNames;
   private String[] accessoryNames;
   private String[] itemNames;
   private String[] monsterDescs;
   private String[] skillDescs;
   private String[] weaponDescs;
   private String[] accessoryDescs;
   private String[] itemDescs;
   private int monsterCount = 0;
   private int skillCount = 0;
   private int weaponCount = 0;
   private int accessoryCount = 0;
   private int itemCount = 0;
   /**
    * The sum of the five category counts. It is the denominator of the completion percentage that
    * paint draws in the codex.
    */
   private int totalItemCount = 0;

   public final void load() {
      // Resetting the index means the strip always reopens on the first entry.
      this.menuIndex = 0;
      if (firstRun) {
         this.state = 0;
      } else {
         this.state = 1;
         // If panelPhase is 0, as it is on a fresh instance, this call sets subState to -1, starts
         // the soft keys sliding in, and regrows the strip from width 0.
         this.checkPanelExit();
      }

      Font font = GameConfig.font;
      String text = "\u6e38\u620f\u540d\u79f0\uff1a\u9f99\u6e5b\u53f0\u4e4b\u5409\u51f6\u6094&&\u53d1\u884c\u5546\uff1a\u7532\u4e59\u51fa\u7248\u793e&&\u5f00\u53d1\u5546\uff1a\u4e19\u4e01\u5de5\u4f5c\u5ba4&&\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000&&\u5ba2\u670d\u90ae\u7bb1\uff1asupport@publisher.example&&\u4e19\u4e01\u5de5\u4f5c\u5ba4\u4e3a\u9f99\u6e5b\u53f0\u4e4b\u5409\u51f6\u6094\u548e\u6e38\u620f\u7684\u8f6f\u4ef6\u8457\u4f5c\u6743\u4eba\u3002\u4e19\u4e01\u5de5\u4f5c\u5ba4\u6388\u6743\u7532\u4e59\u51fa\u7248\u793e\u5728\u4e2d\u56fd\u5927\u9646\u4ece\u4e8b\u672c\u6e38\u620f\u7684\u5546\u4e1a\u8fd0\u8425\u3002\u7532\u4e59\u51fa\u7248\u793e\u540c\u65f6\u8d1f\u8d23\u5904\u7406\u672c\u6e38\u620f\u8fd0\u8425\u7684\u76f8\u5173\u5ba2\u6237\u670d\u52a1\u53ca\u6280\u672f\u652f\u6301\u3002";
      // The credits text is wrapped only once, here. The credits panel in paint just draws
      // aboutLines.
      this.aboutLines = GameUtil.wrapText(font, text, '&', 184);
      // This is the full height of the credits text. For example, 10 lines with fontHeight 16 and
      // lineGap 2 give 180 px, so the text restarts once scrollOffset drops below -180.
      this.scrollLength = this.aboutLines.length * (GameConfig.fontHeight + this.lineGap);
      // At 220, the first line is drawn at y 55 + 220 = 275. That is below the clip, which ends at
      // y 265, so the credits scroll in from the bottom.
      this.scrollOffset = 220;
      // These two calls run before the seen flags and ItemDatabase's static arrays are read later
      // in this method and in paint.
      GameSaveManager.loadLockStore();
      ItemDatabase.getInstance();
      String fileContent = GameUtil.instance.readText("/menu/lockware.txt");
      // Sections are separated by '#'; in each section the first line is skipped
      // and every further line holds a name and a description separated by a tab.
      String[] sections = GameUtil.splitString(fileContent.trim(), "#");

      int section;
      // sections[0], the text before the first '#', is skipped because the loop reads
      // sections[section + 1]. For example, "x#h\r\nA\ta\r\nB\tb" gives one section whose header
      // line "h" is dropped, so monsterNames becomes {A, B}.
      for(section = 0; section < sections.length - 1; ++section) {
         String[] lines = GameUtil.splitString(sections[section + 1].trim(), "\r\n");
         // Only the first two sections allocate arrays. Any later section is split into lines and
         // parts, but none of its values is stored.
         switch (section) {
            case 0:
               this.monsterNames = new String[lines.length - 1];
               this.monsterDescs = new String[lines.length - 1];
               break;
            case 1:
               this.skillNames = new String[lines.length - 1];
               this.skillDescs = new String[lines.length - 1];
         }

         for(int line = 0; line < lines.length - 1; ++line) {
            String[] parts = GameUtil.splitString(lines[line + 1].trim(), "\t");

            // Only the first two tab-separated parts are stored. A line without a tab leaves its
            // description entry null.
            for(int part = 0; part < parts.length; ++part) {
               switch (part) {
                  case 0:
                     switch (section) {
                        case 0:
                           this.monsterNames[line] = parts[part].trim();
                           break;
                        case 1:
                           this.skillNames[line] = parts[part].trim();
                     }
                     break;
                  case 1:
                     switch (section) {
                        case 0:
                           this.monsterDescs[line] = parts[part].trim();
                           break;
                        case 1:
                           this.skillDescs[line] = parts[part].trim();
                           break;
                     }
               }
            }
         }
      }

      // These are plain reference assignments, so the codex shares the arrays with ItemDatabase
      // rather than holding copies.
      this.weaponNames = ItemDatabase.weaponNames;
      this.accessoryNames = ItemDatabase.accessoryNames;
      this.itemNames = ItemDatabase.itemNames;
      this.weaponDescs = ItemDatabase.weaponNotes;
      this.accessoryDescs = ItemDatabase.accessoryNotes;
      this.itemDescs = ItemDatabase.itemNotes;
      // The file must contain at least two '#' sections. Otherwise monsterNames or skillNames is
      // still null at this point.
      this.monsterCount = this.monsterNames.length;
      this.skillCount = this.skillNames.length;
      this.weaponCount = this.weaponNames.length;
      this.accessoryCount = this.accessoryNames.length;
      this.itemCount = this.itemNames.length;
      this.totalItemCount = this.monsterCount + this.skillCount + this.weaponCount + this.accessoryCount + this.itemCount;
      // Each image group is loaded only while its array is null. Instance arrays load once per
      // instance, and static arrays load once across all instances.
      if (menuIcons == null) {
         this.menuIcons = new Image[8];

         // The section counter is reused here as a plain loop index.
         for(section = 0; section < this.menuIcons.length; ++section) {
            this.menuIcons[section] = ImageLoader.loadImage("/menu/m_" + section + ".png");
         }
      }

      if (this.background == null) {
         this.background = ImageLoader.loadImage("/menu/bg.png");
         this.backgroundPanel = ImageLoader.loadImage("/menu/bg1.png");
         this.keyHintIcon = ImageLoader.loadImage("/menu/key2menu.png");
      }

      if (this.arrowIcons == null) {
         this.arrowIcons = new Image[4];

         for(section = 0; section < this.arrowIcons.length; ++section) {
            this.arrowIcons[section] = ImageLoader.loadImage("/gameMenu/jt_" + section + ".png");
         }
      }

      if (this.exitIcon == null) {
         this.exitIcon = ImageLoader.loadImage("/menu/exit.png");
         this.settingIcon = ImageLoader.loadImage("/gameMenu/setting.png");
      }

      if (this.tabIcons == null) {
         this.tabIcons = new Image[6];
         this.selectedTabIcons = new Image[6];

         // tabIcons, named lw_k, are drawn on unselected codex tabs, and selectedTabIcons, named
         // lw_, are drawn on the selected tab. paint draws only the first five of each.
         for(section = 0; section < this.selectedTabIcons.length; ++section) {
            this.tabIcons[section] = ImageLoader.loadImage("/menu/lw_k" + section + ".png");
            this.selectedTabIcons[section] = ImageLoader.loadImage("/menu/lw_" + section + ".png");
         }
      }

      if (this.helpIcons == null) {
         this.helpIcons = new Image[9];

         for(section = 0; section < this.helpIcons.length; ++section) {
            this.helpIcons[section] = ImageLoader.loadImage("/gameMenu/mhp_" + section + ".png");
         }
      }

      // saveIcons alone guards all three static arrays. The loop runs 10 times for missionIcons
      // and fills the smaller arrays only while the index is below their sizes.
      if (saveIcons == null) {
         saveIcons = new Image[2];
         faceIcons = new Image[3];
         missionIcons = new Image[10];

         for(section = 0; section < missionIcons.length; ++section) {
            missionIcons[section] = ImageLoader.loadImage("/gameMenu/ms_" + section + ".png");
            if (section < 2) {
               saveIcons[section] = ImageLoader.loadImage("/menu/save_" + section + ".png");
            }

            if (section < 3) {
               faceIcons[section] = ImageLoader.loadImage("/attack/aface_" + section + ".png");
            }
         }
      }

      if (unitIcons == null) {
         unitIcons = new Image[3];

         for(section = 0; section < 3; ++section) {
            unitIcons[section] = ImageLoader.loadImage("/gameMenu/m_" + section + ".png");
         }
      }

      // The HUD resources and fade state are set up after all menu images are loaded, so they are
      // ready before the first paint.
      HudOverlay.loadResources();
      HudOverlay.resetFade();
   }

   public final void keyPressed(int keyCode) {
      // Each branch only changes fields or calls other classes. The visible result appears on the
      // next paint.
      switch (this.state) {
         case 0:
            // In the intro, any key code starts the flash and the faster blink. paint then counts
            // introTimer and switches to the menu.
            this.introStarted = true;
            Party.startFlash(3);
            return;
         case 1:
            switch (this.subState) {
               case -1:
                  this.handleMenuKey(keyCode);
                  return;
               case 0:
                  return;
               case 1:
                  switch (keyCode) {
                     case -7:
                        // Backing out hides the soft keys, closes the panel and fades back.
                        // Resetting currentSlot to 0 matches handleMenuKey, which aims the hand at
                        // slot 0 when the panel reopens.
                        this.setSoftKeyState(2);
                        this.setPanelPhase(2);
                        startFade(0);
                        GameSaveManager.currentSlot = 0;
                        HudOverlay.setHandVisible(false);
                        break;
                     case -6:
                     case -5:
                     case Canvas.KEY_NUM5:
                        // Element 0 of a slot row is -1 for an empty slot. In that case a popup
                        // shows for errorTimer frames and nothing is loaded.
                        if (GameSaveManager.getSlotRow(GameSaveManager.currentSlot)[0] == -1) {
                           HudOverlay.showTextPopup("  \u65e0\u5b58\u6863  ");
                           this.errorTimer = 30;
                           break;
                        }

                        // The order matters: defaults first, then the saved slot, then applying
                        // the result. GameSaveManager.sceneIndex is read for setScene only after
                        // these three calls.
                        GameSaveManager.initDefaults();
                        GameSaveManager.loadGame(GameSaveManager.currentSlot);
                        GameSaveManager.applyToGameState();
                        GameScene2.setScene(3, GameSaveManager.sceneIndex);
                        break;
                     case -2:
                     case Canvas.KEY_NUM8:
                        // currentSlot stays within 0 and 1. The hand moves to the matching entry
                        // of cursorPositions.
                        if (GameSaveManager.currentSlot < 1) {
                           ++GameSaveManager.currentSlot;
                           HudOverlay.setHandTarget(this.cursorPositions[1][0], this.cursorPositions[1][1], false);
                        }
                        break;
                     case -1:
                     case Canvas.KEY_NUM2:
                        if (GameSaveManager.currentSlot > 0) {
                           --GameSaveManager.currentSlot;
                           HudOverlay.setHandTarget(this.cursorPositions[0][0], this.cursorPositions[0][1], false);
                        }
                  }
                  return;
               case 2:
                  return;
               case 3:
                  switch (keyCode) {
                     case -7:
                        // In list mode, -7 first returns to the tab row and resets the page. Only
                        // a second -7 from the tab row closes the panel.
                        switch (this.subMode) {
                           case 0:
                              this.setSoftKeyState(2);
                              this.setPanelPhase(2);
                              startFade(0);
                              break;
                           case 1:
                              this.subMode = 0;
                              this.pageCursor = 0;
                              this.scrollIndex = 0;
                        }
                        break;
                     case -6:
                     case -5:
                     case Canvas.KEY_NUM5:
                        switch (this.subMode) {
                           case 0:
                              this.subMode = 1;
                        }
                        break;
                     case -4:
                     case Canvas.KEY_NUM6:
                        switch (this.subMode) {
                           case 0:
                              // Category 5 is stepped over and the value wraps, so the tabs cycle
                              // 0 to 4. For example, 4 becomes 5, then 6, then 0.
                              ++this.selectedCategory;
                              if (this.selectedCategory == 5) {
                                 ++this.selectedCategory;
                              }

                              if (this.selectedCategory > 5) {
                                 this.selectedCategory = 0;
                              }
                        }
                        break;
                     case -3:
                     case Canvas.KEY_NUM4:
                        switch (this.subMode) {
                           case 0:
                              // Moving left from 0 gives -1, which becomes 5 and then 4, so the
                              // cycle stays within 0 to 4 in this direction as well.
                              --this.selectedCategory;
                              if (this.selectedCategory < 0) {
                                 this.selectedCategory = 5;
                              }

                              if (this.selectedCategory == 5) {
                                 --this.selectedCategory;
                              }
                        }
                        break;
                     case -2:
                     case Canvas.KEY_NUM8:
                        switch (this.subMode) {
                           case 0:
                              this.subMode = 1;
                              break;
                           case 1:
                              // The cursor moves down within the page first and then scrolls. With
                              // 12 entries and pageSize 5, the cursor reaches row 4 and
                              // scrollIndex then grows up to 7, so the last index reached is 7 + 4
                              // = 11.
                              if (this.pageCursor < this.pageSize - 1) {
                                 ++this.pageCursor;
                              } else if (this.scrollIndex + this.pageCursor < this.categoryCount(this.selectedCategory) - 1) {
                                 ++this.scrollIndex;
                              }
                        }
                        break;
                     case -1:
                     case Canvas.KEY_NUM2:
                        switch (this.subMode) {
                           case 1:
                              // Moving up goes through the rows first, then scrolls back, and from
                              // the very top returns focus to the tab row.
                              if (this.pageCursor > 0) {
                                 --this.pageCursor;
                              } else if (this.scrollIndex > 0) {
                                 --this.scrollIndex;
                              } else {
                                 this.subMode = 0;
                              }
                        }
                  }

                  // This runs after every key in the codex, including tab changes and -7. The
                  // description is wrapped again, and its scroll restarts from boxHeight.
                  this.selectedIndex = this.scrollIndex + this.pageCursor;
                  this.loadDescription(this.selectedCategory);
                  return;
               case 4:
                  switch (keyCode) {
                     case -7:
                        this.setSoftKeyState(2);
                        this.setPanelPhase(2);
                        startFade(0);
                        return;
                     case -4:
                     case Canvas.KEY_NUM6:
                        // update() lowers the volume while volumeDownHeld is set and raises it
                        // while volumeUpHeld is set. keyReleased clears both, so the volume
                        // changes one step per frame only while a key is held.
                        this.volumeDownHeld = false;
                        // Pressing a key sets one flag and clears the other. update() then moves
                        // the volume by 1 per frame until keyReleased clears both flags.
                        this.volumeUpHeld = true;
                        break;
                     case -3:
                     case Canvas.KEY_NUM4:
                        this.volumeDownHeld = true;
                        this.volumeUpHeld = false;
                     default:
                        return;
                  }

                  return;
               case 5:
                  switch (keyCode) {
                     case -7:
                        // Both branches slide the soft keys in. In detail mode, -7 only leaves the
                        // detail text, and outside detail mode it closes the help panel.
                        if (this.detailMode) {
                           this.setSoftKeyState(3);
                           this.detailMode = false;
                        } else {
                           this.setSoftKeyState(3);
                           this.setPanelPhase(2);
                           startFade(0);
                        }
                        break;
                     case -6:
                     case -5:
                     case Canvas.KEY_NUM5:
                        if (!this.detailMode) {
                           // The detail text is built once per open, from the help text at
                           // iconIndex, wrapped to 178 px and split into pages. detailPage
                           // restarts at 0.
                           this.detailRaw = GameUtil.wrapText(GameConfig.font, GameConfig.helpTexts[this.iconIndex], '&', 178);
                           this.detailPages = GameUtil.paginateLines(GameConfig.font, this.detailRaw, 160, 2);
                           this.detailPageCount = this.detailPages.length;
                           this.detailPage = 0;
                           this.setSoftKeyState(3);
                           this.detailMode = true;
                        }
                        break;
                     case -4:
                     case -2:
                     case Canvas.KEY_NUM6:
                     case Canvas.KEY_NUM8:
                        if (this.detailMode) {
                           // Page stepping is clamped and does not wrap. Topic stepping outside
                           // detail mode wraps from 8 to 0 and from 0 to 8.
                           ++this.detailPage;
                           if (this.detailPage > this.detailPageCount - 1) {
                              this.detailPage = this.detailPageCount - 1;
                           }
                        } else {
                           ++this.iconIndex;
                           // Wraps over the 9 entries, matching helpIcons and the 9 rows drawn in
                           // paint.
                           if (this.iconIndex > 8) {
                              this.iconIndex = 0;
                           }
                        }
                        break;
                     case -3:
                     case -1:
                     case Canvas.KEY_NUM2:
                     case Canvas.KEY_NUM4:
                        if (this.detailMode) {
                           --this.detailPage;
                           if (this.detailPage < 0) {
                              this.detailPage = 0;
                           }
                        } else {
                           --this.iconIndex;
                           if (this.iconIndex < 0) {
                              this.iconIndex = 8;
                           }
                        }
                  }

                  return;
               case 6:
                  switch (keyCode) {
                     case -7:
                        this.setSoftKeyState(2);
                        this.setPanelPhase(2);
                        startFade(0);
                        return;
                     // In the credits panel, the select keys are accepted but do nothing.
                     case -6:
                     case -5:
                     case Canvas.KEY_NUM5:
                  }

                  return;
               case 7:
                  switch (keyCode) {
                     case -7:
                        this.setSoftKeyState(2);
                        this.setPanelPhase(2);
                        startFade(0);
                        return;
                     case -6:
                        // Only -6 leaves the game from the exit prompt. The other keys, apart from
                        // -7, do nothing.
                        MyMid.mymid.exit();
                     default:
                        return;
                  }
            }
      }

   }

   public final void keyReleased(int keyCode) {
      // Releasing the left or right key in the volume panel clears both flags, which stops the
      // per-frame volume change in update().
      switch (this.subState) {
         case 4:
            switch (keyCode) {
               case -4:
               case Canvas.KEY_NUM6:
                  this.volumeDownHeld = false;
                  this.volumeUpHeld = false;
                  return;
               case -3:
               case Canvas.KEY_NUM4:
                  this.volumeDownHeld = false;
                  this.volumeUpHeld = false;
            }
         default:
      }
   }

   private void handleMenuKey(int keyCode) {
      // Keys are ignored while the strip is shrinking or growing, so an entry cannot be chosen
      // during its animation.
      if (this.panelState == 1) {
         switch (keyCode) {
            case -5:
            case Canvas.KEY_NUM5:
               switch (this.menuIndex) {
                  case 0:
                     if (firstRun) {
                        // Clearing firstRun makes later load() calls skip the intro.
                        firstRun = false;
                     }

                     // A new game sets the start position to -1 and -1, switches the scene, resets
                     // the save defaults and clears units before the two markSeen calls.
                     StartConfig.startX = -1;
                     StartConfig.startY = -1;
                     GameScene2.setScene(4, -1);
                     GameSaveManager.initDefaults();
                     Flags.clearUnits();
                     GameSaveManager.markSeen(0, 0);
                     GameSaveManager.markSeen(1, 0);
                     break;
                  case 1:
                     // Opening the load panel fades in, grows the panel and shows the hand on slot
                     // 0.
                     this.subState = 1;
                     startFade(1);
                     this.setPanelPhase(3);
                     HudOverlay.setHandTarget(this.cursorPositions[0][0], this.cursorPositions[0][1], true);
                     HudOverlay.setHandVisible(true);
                     break;
                  case 2:
                     try {
                        // Any exception from the platform request is ignored, so exit() still runs
                        // afterwards.
                        MyMid.mymid.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentID=YOUR_CONTENT_ID");
                     } catch (Exception e) {
                     }

                     MyMid.mymid.exit();
                     break;
                  case 3:
                     this.subState = 3;
                     startFade(1);
                     this.setPanelPhase(3);
                     // The description is prepared before the codex first paints, using the
                     // selectedIndex left from the previous visit.
                     this.loadDescription(this.selectedCategory);
                     break;
                  case 4:
                     this.subState = 4;
                     startFade(1);
                     this.setPanelPhase(3);
                     break;
                  case 5:
                     this.subState = 5;
                     startFade(1);
                     this.setPanelPhase(3);
                     break;
                  case 6:
                     this.subState = 6;
                     startFade(1);
                     this.setPanelPhase(3);
                     break;
                  case 7:
                     this.subState = 7;
                     startFade(1);
                     this.setPanelPhase(3);
               }
               break;
            case -4:
            case Canvas.KEY_NUM6:
               // Stepping right skips entries that are off. For example, with sound off, 1 becomes
               // 2 and then 3. With vibration off, 3 becomes 4 and then 5. Past 7 the index wraps
               // to 0.
               ++this.menuIndex;
               if (!GameConfig.soundOn && this.menuIndex == 2) {
                  ++this.menuIndex;
               }

               if (!GameConfig.vibrateOn && this.menuIndex == 4) {
                  ++this.menuIndex;
               }

               if (this.menuIndex > this.menuItems.length - 1) {
                  this.menuIndex = 0;
               }

               // The strip shrinks to width 0 and then grows again on its own. The new icon
               // appears only once the strip is fully open.
               this.setPanelState(2);
               break;
            case -3:
            case Canvas.KEY_NUM4:
               // Stepping left mirrors stepping right. For example, with vibration off, 5 becomes
               // 4 and then 3, and below 0 the index wraps to 7.
               --this.menuIndex;
               if (!GameConfig.soundOn && this.menuIndex == 2) {
                  --this.menuIndex;
               }

               if (!GameConfig.vibrateOn && this.menuIndex == 4) {
                  --this.menuIndex;
               }

               if (this.menuIndex < 0) {
                  this.menuIndex = this.menuItems.length - 1;
               }

               this.setPanelState(2);
               break;
            case -2:
            case Canvas.KEY_NUM8:
            case -1:
            case Canvas.KEY_NUM2:
            default:
         }
      }

   }

   public final void paint(Graphics graphics, int n, int n2) {
      graphics.setColor(0);
      // The whole 240 by 320 screen is cleared to black and the background is drawn at its
      // top-left, since anchor 20 is TOP|LEFT.
      graphics.fillRect(0, 0, 240, 320);
      graphics.drawImage(this.background, 0, 0, 20);
      switch (this.state) {
         case 0:
            int hintY = 280;
            int hintX = 120;
            if (!this.introStarted) {
               // Before any key press, the hint shows for 15 frames out of every 30. After a key
               // press, it shows for 2 frames out of every 4.
               if (GameConfig.frameCounter % 30 < 15) {
                  graphics.drawImage(this.keyHintIcon, hintX, hintY, 17);
               }
               break;
            }

            if (GameConfig.frameCounter % 4 < 2) {
               graphics.drawImage(this.keyHintIcon, hintX, hintY, 17);
            }

            ++this.introTimer;
            if (this.introTimer > 10) {
               this.state = 1;
               this.setPanelState(3);
            }
            break;
         case 1:
            // The fade is drawn first, so the panel and its contents appear on top of it.
            HudOverlay.drawFade(graphics);
            // Panel opening/closing animation
            switch (this.panelPhase) {
               // Closing from 110 goes 80, 50, 20, -10, and then snaps to 0 with phase 0. Opening
               // from 0 goes 30, 60, 90, 120, and then snaps to 110 with phase 1, so opening takes
               // five frames.
               case 2:
                  if (this.panelOffset > 0) {
                     this.panelOffset -= 30;
                  } else {
                     this.panelOffset = 0;
                     this.panelPhase = 0;
                  }
                  break;
               case 3:
                  if (this.panelOffset < 110) {
                     this.panelOffset += 30;
                  } else {
                     this.panelOffset = 110;
                     this.panelPhase = 1;
                  }
                  break;
            }

            // The four rectangles form a frame centred on y 160 whose height is twice panelOffset.
            // The inner outlines are inset by 3 and 4 px.
            if (this.panelPhase != 0) {
               graphics.setColor(8539920);
               graphics.drawRect(23, 160 - this.panelOffset, 193, (this.panelOffset << 1) - 1);
               graphics.setColor(16640189);
               graphics.fillRect(24, 161 - this.panelOffset, 192, (this.panelOffset << 1) - 2);
               graphics.setColor(16304228);
               graphics.drawRect(26, 165 - this.panelOffset, 188, (this.panelOffset << 1) - 10);
               graphics.drawRect(27, 166 - this.panelOffset, 186, (this.panelOffset << 1) - 12);
            }

            switch (this.subState) {
               case -1:
                  int panelY = 280;
                  int centerX = 120;
                  // Shrinking falls to 0 in steps of 30 px and then switches to growing. Growing
                  // stops at the panel width and switches to state 1.
                  switch (this.panelState) {
                     case 2:
                        if (this.panelSlideWidth > 0) {
                           this.panelSlideWidth -= 30;
                        } else {
                           this.panelSlideWidth = 0;
                           this.panelState = 3;
                        }
                        break;
                     case 3:
                        if (this.panelSlideWidth < this.backgroundPanel.getWidth()) {
                           this.panelSlideWidth += 30;
                        } else {
                           this.panelSlideWidth = this.backgroundPanel.getWidth();
                           this.panelState = 1;
                        }
                        break;
                  }

                  // The clip starts at the left edge of the centred panel image, so the strip is
                  // revealed from left to right. Anchor 17 is TOP|HCENTER.
                  graphics.setClip(centerX - this.backgroundPanel.getWidth() / 2, panelY, this.panelSlideWidth, 320);
                  graphics.drawImage(this.backgroundPanel, centerX, panelY, 17);
                  graphics.setClip(0, 0, 240, 320);
                  if (this.panelState == 1) {
                     // The icon and its two arrows appear only when the strip is fully open.
                     // Anchor 24 right-aligns the right-hand arrow.
                     graphics.drawImage(this.menuIcons[this.menuIndex], centerX - 48, panelY + 9, 17);
                     graphics.drawImage(this.arrowIcons[0], centerX - 48 - this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] - 35, panelY + 10, 20);
                     graphics.drawImage(this.arrowIcons[1], centerX - 48 + this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] + 35, panelY + 10, 24);
                  }
                  break;
               case 1:
                  if (this.panelPhase == 1) {
                     // The slots are drawn 65 px apart, at y 95 and y 160. The triple outline uses
                     // the same 65 px step on currentSlot, so it surrounds the selected slot.
                     drawSaveSlot(graphics, GameSaveManager.getSlotRow(0), 26, 95);
                     drawSaveSlot(graphics, GameSaveManager.getSlotRow(1), 26, 160);
                     graphics.setColor(130, 79, 16);
                     graphics.drawRect(26, 95 + 65 * GameSaveManager.currentSlot, 188, 60);
                     graphics.drawRect(25, 94 + 65 * GameSaveManager.currentSlot, 190, 62);
                     graphics.drawRect(27, 96 + 65 * GameSaveManager.currentSlot, 186, 58);
                  }

                  // This is checked every frame. Once the close animation reaches phase 0,
                  // subState returns to -1.
                  this.checkPanelExit();
                  HudOverlay.drawHand(graphics);
                  // The post-decrement means a timer of 30 hides the popup on the 32nd frame. The
                  // checks on 30 down to 0 fail, and the check on -1 succeeds.
                  if (HudOverlay.getTextState() == 1 && this.errorTimer-- < 0) {
                     HudOverlay.hideTextPopup();
                  }

                  HudOverlay.drawTextPopup(graphics);
                  HudOverlay.drawLeftSoftKey(graphics, this.leftKeyX);
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               case 3:
                  if (this.panelPhase == 1) {
                     // Each tab is 30 px wide. Tab t is filled from x 45 + 30t, and its icon is
                     // centred at x 60 + 30t. The selected icon sits 1 px higher.
                     for(int tab = 0; tab < 5; ++tab) {
                        if (tab == this.selectedCategory) {
                           graphics.setColor(16640189);
                           graphics.fillRect(23 + tab * 30 + 7 + 15, 50, 30, 16);
                           graphics.setColor(15046990);
                           graphics.drawRect(23 + tab * 30 + 7 + 15, 50, 30, 16);
                           graphics.drawImage(this.selectedTabIcons[tab], 23 + tab * 30 + 15 + 7 + 15, 51, 17);
                        } else {
                           graphics.setColor(16304228);
                           graphics.fillRect(23 + tab * 30 + 7 + 15, 50, 30, 16);
                           graphics.setColor(15046990);
                           graphics.drawRect(23 + tab * 30 + 7 + 15, 50, 30, 16);
                           graphics.drawImage(this.tabIcons[tab], 23 + tab * 30 + 15 + 7 + 15, 52, 17);
                        }
                     }

                     if (this.subMode == 0) {
                        // The arrows sit 18 px plus the wobble on either side of the selected
                        // tab's centre, 60 + 30 * selectedCategory.
                        graphics.drawImage(this.arrowIcons[0], 45 - this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] - 18 + this.selectedCategory * 30 + 15, 53, 20);
                        graphics.drawImage(this.arrowIcons[1], 45 + this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] + 18 + this.selectedCategory * 30 + 15, 53, 24);
                     }

                     // The counter at 197, 66 shows how many entries of the current category are
                     // seen out of its total.
                     int unlockedCount = 0;
                     int categoryTotal = 0;
                     switch (this.selectedCategory) {
                        case 0:
                           unlockedCount = GameSaveManager.seenCounts[this.selectedCategory];
                           categoryTotal = this.monsterCount;
                           break;
                        case 1:
                           unlockedCount = GameSaveManager.seenCounts[this.selectedCategory];
                           categoryTotal = this.skillCount;
                           break;
                        case 2:
                           unlockedCount = GameSaveManager.seenCounts[this.selectedCategory];
                           categoryTotal = this.weaponCount;
                           break;
                        case 3:
                           unlockedCount = GameSaveManager.seenCounts[this.selectedCategory];
                           categoryTotal = this.accessoryCount;
                           break;
                        case 4:
                           unlockedCount = GameSaveManager.seenCounts[this.selectedCategory];
                           categoryTotal = this.itemCount;
                           break;
                     }

                     GameUtil.drawNumbersAroundIcon(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[13], unlockedCount, categoryTotal, 197, 66);
                     int rowHeight = GameConfig.fontHeight;
                     String[] names;
                     switch (this.selectedCategory) {
                        case 0:
                           names = this.monsterNames;
                           break;
                        case 1:
                           names = this.skillNames;
                           break;
                        case 2:
                           names = this.weaponNames;
                           break;
                        case 3:
                           names = this.accessoryNames;
                           break;
                        case 4:
                           names = this.itemNames;
                           break;
                        default:
                           names = null;
                     }

                     graphics.setFont(GameConfig.font);
                     int row = 0;

                     // pageSize rows are always drawn, starting at entry scrollIndex. Rows show
                     // the name if the entry is seen and placeholderText if not.
                     for(int item = this.scrollIndex; row < this.pageSize; ++item) {
                        graphics.setColor(16304228);
                        graphics.fillRect(29, 76 + rowHeight * row, 182, rowHeight - 1);
                        if (this.subMode == 1 && row == this.pageCursor) {
                           HudOverlay.drawColorBar(graphics, 29, 76 + rowHeight * row, 182, rowHeight - 1);
                        }

                        graphics.setColor(8539920);
                        if (isUnlocked(this.selectedCategory, item)) {
                           graphics.drawString(names[item], 29, 76 + row * rowHeight, 20);
                        } else {
                           graphics.drawString(this.placeholderText, 29, 76 + row * rowHeight, 20);
                        }

                        ++row;
                     }

                     // The scroll bar sits at x 208, spans the five rows, and receives the
                     // category size and the absolute selected index.
                     HudOverlay.drawScrollBar(graphics, 29 + 194 - 12 - 3, 76, rowHeight * this.pageSize, this.categoryCount(this.selectedCategory), this.scrollIndex + this.pageCursor);
                     // boxHeight is set here, in paint. loadDescription therefore starts its scroll
                     // from the value of the last painted frame. With fontHeight 16 and pageSize
                     // 5, the box is 95 px tall at y 159.
                     this.boxHeight = 178 - GameConfig.fontHeight * this.pageSize - 3;
                     int boxY = 76 + GameConfig.fontHeight * this.pageSize + 3;
                     graphics.setColor(4992005);
                     graphics.drawRect(28, boxY - 1, 183, this.boxHeight + 1);
                     graphics.setColor(16304228);
                     graphics.fillRect(29, boxY, 182, this.boxHeight);
                     if (this.subMode == 1) {
                        if (isUnlocked(this.selectedCategory, this.selectedIndex)) {
                           graphics.setColor(8539920);
                           graphics.setFont(GameConfig.font);
                           // The description is clipped to the box. Its lines are spaced
                           // fontHeight + 1 px apart and shifted by textScrollY.
                           graphics.setClip(29, boxY, 182, this.boxHeight);

                           for(int line = 0; line < this.wrappedLines.length; ++line) {
                              graphics.drawString(this.wrappedLines[line], 29, boxY + line * (GameConfig.fontHeight + 1) + this.textScrollY, 20);
                           }

                           graphics.setClip(0, 0, 240, 320);
                           // The text rises by 1 px per frame. Once every line is above the box,
                           // it restarts at the bottom. For example, 4 lines with fontHeight 16
                           // give a limit of 68, so it restarts below -68.
                           --this.textScrollY;
                           if (this.textScrollY < -this.textScrollLimit) {
                              this.textScrollY = this.boxHeight;
                           }
                        } else {
                           graphics.setColor(8539920);
                           graphics.setFont(GameConfig.font);
                           graphics.setClip(29, boxY, 182, this.boxHeight);
                           // A locked entry shows a fixed string at the top of the box instead of
                           // its description.
                           graphics.drawString("\u672a\u89e3\u9501", 29, boxY + 0 * (GameConfig.fontHeight + 1), 20);
                           graphics.setClip(0, 0, 240, 320);
                        }
                     }

                     // The completion percentage uses integer arithmetic over all five categories.
                     // For example, 30 seen out of 120 draws 25.
                     int seenTotal = 0;

                     for(int category = 0; category < 5; ++category) {
                        seenTotal += GameSaveManager.seenCounts[category];
                     }

                     GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], seenTotal * 100 / this.totalItemCount, 207, 254, 1, false);
                  }

                  this.checkPanelExit();
                  HudOverlay.drawLeftSoftKey(graphics, this.leftKeyX);
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               case 4:
                  int rowY = 160;
                  int rowX = 23;
                  if (this.panelPhase == 1) {
                     graphics.setColor(16304228);
                     graphics.fillRect(rowX + 3, rowY, 188, 14);
                     graphics.drawImage(this.settingIcon, rowX + 39 + 4, rowY + 1, 20);
                     graphics.setColor(48601422);
                     // The bar frame is 89 px wide. Its fill is 87 * volume / 100 px, so volume 50
                     // fills 43 px. The number is drawn 44 px into the bar.
                     graphics.fillRect(rowX + 39 + 42 + 2 - 1, rowY + 1 + 4 - 1, 89, 7);
                     graphics.setColor(13432932);
                     graphics.fillRect(rowX + 39 + 42 + 2, rowY + 1 + 4, 87 * MusicPlayer.volume / 100, 5);
                     GameUtil.drawCorrectNumber(graphics, HudOverlay.menuNumImages, HudOverlay.menuNumImages[14], MusicPlayer.volume, rowX + 39 + 42 + 2 + 44, rowY + 1, 0, false);
                     // The arrows sit just outside both ends of the bar and wobble with the shared
                     // 18-frame table.
                     graphics.drawImage(this.arrowIcons[0], rowX + 39 + 42 + 2 - 1 - this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] - 5, rowY + 3, 20);
                     graphics.drawImage(this.arrowIcons[1], rowX + 39 + 42 + 2 - 1 + 87 + 2 + this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] + 5, rowY + 3, 24);
                  }

                  this.checkPanelExit();
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               case 5:
                  if (this.panelPhase == 1) {
                     if (!this.detailMode) {
                        // The up arrow is drawn with anchor 33, BOTTOM|HCENTER, above the rows.
                        // The down arrow is drawn with anchor 17 below them, and both are shown
                        // only outside detail mode.
                        graphics.drawImage(this.arrowIcons[2], 120, 80 - this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] - 5, 33);
                        graphics.drawImage(this.arrowIcons[3], 120, 240 + this.wobbleOffsets[GameConfig.frameCounter % this.wobbleOffsets.length] + 5, 17);
                     }

                     graphics.setClip(23, 50, 194, 220);
                     // The rows show the topics from iconIndex onward, wrapping modulo 9, so the
                     // first row is always the current topic and the only highlighted one.
                     int icon = this.iconIndex;

                     // The first row stays in place; the others slide down while the detail text is shown
                     for(int iconRow = 0; iconRow < 9; ++iconRow) {
                        if (iconRow % 9 > 0) {
                           graphics.setColor(16304228);
                           graphics.fillRect(26, 80 + iconRow * 18 - 2 + this.detailOffset, 188, 17);
                           graphics.setColor(14914873);
                           graphics.fillRect(66, 80 + iconRow * 18 - 2 + this.detailOffset, 108, 17);
                           graphics.drawImage(this.helpIcons[icon % 9], 120, 80 + iconRow % 9 * 18 + this.detailOffset, 17);
                        } else {
                           graphics.setColor(16304228);
                           graphics.fillRect(26, 80 + iconRow * 18 - 2, 188, 17);
                           graphics.setColor(14914873);
                           HudOverlay.drawColorBar(graphics, 66, 80 + iconRow * 18 - 2, 108, 17);
                           graphics.drawImage(this.helpIcons[icon % 9], 120, 80 + iconRow % 9 * 18, 17);
                        }

                        ++icon;
                     }

                     // The rows slide down 20 px per frame. The text is drawn only once
                     // detailOffset would pass 180. From 0 that happens on the 10th frame, and on
                     // every frame after it.
                     if (this.detailMode) {
                        this.detailOffset += 20;
                        if (this.detailOffset > 180) {
                           this.detailOffset = 180;
                           graphics.setColor(8539920);
                           graphics.setFont(GameConfig.font);

                           // Lines of the current page are spaced fontHeight + 2 px apart from y
                           // 98. Null lines in a page are skipped.
                           for(int line = 0; line < this.detailPages[this.detailPage].length; ++line) {
                              if (this.detailPages[this.detailPage][line] != null) {
                                 graphics.drawString(this.detailPages[this.detailPage][line], 30, 98 + line * (GameConfig.fontHeight + 2), 20);
                              }
                           }
                        }
                     } else {
                        // Leaving detail mode slides the rows back up by 20 px per frame until
                        // they reach 0.
                        this.detailOffset -= 20;
                        if (this.detailOffset < 0) {
                           this.detailOffset = 0;
                        }
                     }

                     graphics.setClip(0, 0, 240, 320);
                  }

                  this.checkPanelExit();
                  HudOverlay.drawLeftSoftKey(graphics, this.leftKeyX);
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               case 6:
                  if (this.panelPhase == 1) {
                     graphics.setClip(26, 55, 188, 210);
                     graphics.setColor(8539920);
                     graphics.setFont(GameConfig.font);

                     // The credits are clipped to the area from y 55 to y 265. Each line sits
                     // fontHeight + lineGap below the one before it, shifted by scrollOffset.
                     for(int line = 0; line < this.aboutLines.length; ++line) {
                        graphics.drawString(this.aboutLines[line], 28, 55 + this.scrollOffset + line * (GameConfig.fontHeight + this.lineGap), 20);
                     }

                     --this.scrollOffset;
                     if (this.scrollOffset < -this.scrollLength) {
                        this.scrollOffset = 230;
                     }

                     graphics.setClip(0, 0, 240, 320);
                  }

                  this.checkPanelExit();
                  HudOverlay.drawLeftSoftKey(graphics, this.leftKeyX);
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               case 7:
                  if (this.panelPhase == 1) {
                     // Anchor 3 is HCENTER|VCENTER, so the prompt image is centred on the screen.
                     graphics.drawImage(this.exitIcon, 120, 160, 3);
                  }

                  this.checkPanelExit();
                  HudOverlay.drawLeftSoftKey(graphics, this.leftKeyX);
                  HudOverlay.drawRightSoftKey(graphics, this.rightKeyX);
                  break;
               default:
            }
            break;
         default:
      }

      // The flash is painted last, over everything else, in both states.
      Party.paintFlash(graphics);
   }

   /**
    * Row layout: [0] is the save icon index, or -1 for an empty slot; [1] to [3] are drawn by
    * drawThreeNumbers; [4] indexes missionIcons, 0 to 9; [5] is passed to drawNumber; [6] is the face
    * count, up to 3. This needs the static icon arrays created by load().
    */
   public static void drawSaveSlot(Graphics graphics, int[] row, int x, int y) {
      graphics.setColor(16304228);
      graphics.fillRect(x, y, 188, 60);
      // An empty slot shows a fixed string centred at x 120 rather than relative to x.
      if (row[0] == -1) {
         graphics.setColor(8539920);
         graphics.setFont(GameConfig.font);
         graphics.drawString("\u7A7A", 120, y + 16, Graphics.HCENTER | Graphics.TOP);
      } else {
         graphics.drawImage(saveIcons[row[0]], x + 3, y + 2, 20);
         GameUtil.drawThreeNumbers(graphics, HudOverlay.menuNumImages, x + 3, y + 16 + 2, row[1], row[2], row[3], -1);
         // Missing mission or face icons are loaded on demand, so this also works for entries that
         // load() left null.
         if (missionIcons[row[4]] == null) {
            missionIcons[row[4]] = ImageLoader.loadImage("/gameMenu/ms_" + row[4] + ".png");
         }

         graphics.drawImage(missionIcons[row[4]], x + 3, y + 16 + 16, 20);
         drawNumber(graphics, row[5], x + 3, y + 16 + 32);

         // Up to row[6] faces are drawn 30 px apart, starting 93 px right of x.
         for(int face = 0; face < row[6]; ++face) {
            if (faceIcons[face] == null) {
               faceIcons[face] = ImageLoader.loadImage("/attack/aface_" + face + ".png");
            }

            graphics.drawImage(faceIcons[face], x + 3 + 90 + face * 30, y, 20);
         }

      }
   }

   private void setPanelPhase(int phase) {
      // Setting the current phase again is ignored, so a repeated call does not restart the
      // animation. Closing starts from full height, 110, and opening starts from 0.
      if (this.panelPhase != phase) {
         this.panelPhase = phase;
         switch (this.panelPhase) {
            case 0:
               this.panelOffset = 0;
               break;
            case 1:
               this.panelOffset = 110;
               break;
            case 2:
               this.panelOffset = 110;
               break;
            case 3:
               this.panelOffset = 0;
         }

      }
   }

   // Draws a value up to 999999 as three digit groups, each preceded by a unit icon.
   public static void drawNumber(Graphics graphics, int value, int x, int y) {
      // Example: 123456 draws unit icon 0, then the digits 1, 2 and 3, then unit icon 1, then the
      // digit 4, then unit icon 2, then the digits 5 and 6.
      if (value > 999999) {
         value = 999999;
      }

      cursorX = 0;
      digitValue = 0;
      graphics.drawImage(unitIcons[0], x + cursorX, y, 20);
      digitValue = value / 100000;
      cursorX += unitIcons[0].getWidth() + 1;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
      digitValue = value % 100000 / 10000;
      cursorX += 7;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
      digitValue = value % 10000 / 1000;
      cursorX += 7;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
      cursorX += 8;
      graphics.drawImage(unitIcons[1], x + cursorX, y, 20);
      digitValue = value % 1000 / 100;
      cursorX += unitIcons[1].getWidth() + 1;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
      cursorX += 8;
      graphics.drawImage(unitIcons[2], x + cursorX, y, 20);
      digitValue = value % 100 / 10;
      cursorX += unitIcons[2].getWidth() + 1;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
      digitValue = value % 10;
      cursorX += 7;
      graphics.drawImage(HudOverlay.menuNumImages[digitValue], x + cursorX, y, 20);
   }

   /**
    * Passes true to HudOverlay.startFade for 1 and false for 0. Both cap the fade at 190.
    */
   private static void startFade(int mode) {
      switch (mode) {
         case 0:
            HudOverlay.startFade(false);
            HudOverlay.setFadeMaxAlpha(190);
            break;
         case 1:
            HudOverlay.startFade(true);
            HudOverlay.setFadeMaxAlpha(190);
      }

   }

   private int categoryCount(int category) {
      // Any category outside 0 to 4 returns -1.
      int count = -1;
      switch (category) {
         case 0:
            count = this.monsterCount;
            break;
         case 1:
            count = this.skillCount;
            break;
         case 2:
            count = this.weaponCount;
            break;
         case 3:
            count = this.accessoryCount;
            break;
         case 4:
            count = this.itemCount;
      }

      return count;
   }

   /**
    * Reads the seen flag of item index in the category. Categories outside 0 to 5 report false.
    */
   private static boolean isUnlocked(int category, int index) {
      boolean unlocked = false;
      switch (category) {
         case 0:
            unlocked = GameSaveManager.seenMonsters[index];
            break;
         case 1:
            unlocked = GameSaveManager.seenSkills[index];
            break;
         case 2:
            unlocked = GameSaveManager.seenWeapons[index];
            break;
         case 3:
            unlocked = GameSaveManager.seenAccessories[index];
            break;
         case 4:
            unlocked = GameSaveManager.seenItems[index];
            break;
         case 5:
            unlocked = GameSaveManager.seenFlags5[index];
      }

      return unlocked;
   }

   private void setPanelState(int newState) {
      // Only a change to state 3 does anything, and it resets the reveal width so the strip grows
      // from 0.
      if (newState != this.panelState) {
         this.panelState = newState;
         switch (this.panelState) {
            case 0:
               return;
            case 1:
               return;
            case 2:
               return;
            case 3:
               this.panelSlideWidth = 0;
            default:
         }
      }
   }

   private void checkPanelExit() {
      boolean closing = false;
      // A panel counts as closed once panelPhase is 0, or once HudOverlay reports fade mode -2
      // while the soft keys are fully hidden.
      if (HudOverlay.getFadeMode() == -2 && this.softKeyState == 0 || this.panelPhase == 0) {
         closing = true;
      }

      if (closing) {
         // Returning to the strip slides the soft keys in and regrows the strip.
         this.setSoftKeyState(3);
         this.setPanelState(3);
         this.subState = -1;
      }

   }

   private void loadDescription(int category) {
      Font font = GameConfig.font;
      String[] descs = null;
      switch (category) {
         case 0:
            descs = this.monsterDescs;
            break;
         case 1:
            descs = this.skillDescs;
            break;
         case 2:
            descs = this.weaponDescs;
            break;
         case 3:
            descs = this.accessoryDescs;
            break;
         case 4:
            descs = this.itemDescs;
      }

      // selectedIndex must be a valid index for the chosen category's description array.
      this.wrappedLines = GameUtil.wrapText(font, descs[this.selectedIndex], '&', 182);
      // The total text height uses fontHeight + 1 per line, the same spacing paint uses. Starting
      // textScrollY at boxHeight places the first line just below the box.
      this.textScrollLimit = this.wrappedLines.length * (GameConfig.fontHeight + 1);
      this.textScrollY = this.boxHeight;
   }

   /**
    * leftKeyX and rightKeyX offset the left and right soft keys: -35 and 35 hide them, and 0 shows
    * them. State 2 hides them with speed rising by 1 per frame up to 10; state 3 shows them with
    * speed falling from 10 down to 1.
    */
   private void setSoftKeyState(int newState) {
      // Unlike setPanelPhase, this method applies the state even when it is unchanged, so calling
      // it again restarts the slide.
      this.softKeyState = newState;
      switch (this.softKeyState) {
         case 0:
            this.leftKeyX = -35;
            this.rightKeyX = 35;
            break;
         case 1:
            this.leftKeyX = 0;
            this.rightKeyX = 0;
            break;
         case 2:
            this.leftKeyX = 0;
            this.rightKeyX = 0;
            this.slideSpeed = 0;
            break;
         case 3:
            this.leftKeyX = -35;
            this.rightKeyX = 35;
            this.slideSpeed = 10;
      }

   }

   public final void update() {
      switch (this.softKeyState) {
         // Hiding speeds up from 0. leftKeyX goes 0, -1, -3, -6, -10, -15, -21, -28, -36, and then
         // snaps to -35 with state 0. rightKeyX mirrors it.
         case 2:
            this.leftKeyX -= this.slideSpeed;
            this.rightKeyX += this.slideSpeed;
            ++this.slideSpeed;
            if (this.slideSpeed > 10) {
               this.slideSpeed = 10;
            }

            if (this.leftKeyX < -35) {
               this.leftKeyX = -35;
               this.rightKeyX = 35;
               this.softKeyState = 0;
            }
            break;
         case 3:
            // Showing slows down from 10. leftKeyX goes -35, -25, -16, -8, -1, 5, and then snaps
            // to 0 with state 1.
            this.leftKeyX += this.slideSpeed;
            this.rightKeyX -= this.slideSpeed;
            --this.slideSpeed;
            if (this.slideSpeed < 1) {
               this.slideSpeed = 1;
            }

            if (this.leftKeyX > 0) {
               this.leftKeyX = 0;
               this.rightKeyX = 0;
               this.softKeyState = 1;
            }
      }

      switch (this.subState) {
         case 4:
            // The volume moves one step per update while a key is held, within 0 to 100. Reaching
            // 0 releases the player.
            if (this.volumeDownHeld) {
               if (MusicPlayer.volume > 0) {
                  --MusicPlayer.volume;
                  MusicPlayer.instance.applyVolume();
                  if (MusicPlayer.volume == 0) {
                     MusicPlayer.instance.release();
                  }
               }
            } else if (this.volumeUpHeld && MusicPlayer.volume < 100) {
               // Raising the volume from 0 restarts the current track before applying the volume,
               // because reaching 0 had released the player.
               if (MusicPlayer.volume == 0) {
                  ++MusicPlayer.volume;
                  MusicPlayer.instance.play(MusicPlayer.instance.currentTrack);
                  MusicPlayer.instance.applyVolume();
                  MusicPlayer.instance.start();
               } else {
                  ++MusicPlayer.volume;
                  MusicPlayer.instance.applyVolume();
               }
            }
         default:
      }
   }
}
