/*
 * Holds the game's saveable state in static arrays and flags and moves it to and from two MIDP
 * record stores through DataOutputStream and DataInputStream. The "game" store keeps one record
 * per save slot. syncFromPlayers copies live units and the player position into the arrays, and
 * saveGame serializes them with Flags and Inventory2 fields. loadGame reads them back in the same
 * order, and applyToGameState pushes position, mission, level and party membership out again. The
 * "lzt_lock" store keeps one record of slot summaries and seen tables shared by all slots. Neither
 * format stores array lengths except the three inventory counts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Every member except the constructor is static, so all callers share one copy of this state.
 * Creating an instance resets that state with initDefaults and marks both slot summary rows empty
 * with -1. It also creates the lzt_lock store when that store does not yet exist.
 */
public final class GameSaveManager {
   public static int state = 0;
   /**
    * Two rows of seven slot summaries, one per save slot, matching the two records
    * createNewArchive adds. Columns as filled by fillSlotRow: slot, three date fields, mission,
    * money, party size. -1 marks an empty slot.
    */
   private static int[][] slotInfo = new int[2][7];
   public static int[][][] skillEntryCells;
   public static byte[][][][] skillCells;
   /**
    * Seven per-member bonus arrays, indexed 0 to 2 like the unitStats rows. initDefaults replaces
    * each with a fresh zero array. saveGame and loadGame move them in the fixed order hp, attack,
    * mp, defense, evade, equip slot, rank.
    */
   public static int[] skillHpBonus;
   public static int[] skillAttackBonus;
   public static int[] skillMpBonus;
   public static int[] skillDefenseBonus;
   public static int[] skillEvadeBonus;
   public static int[] skillEquipSlotBonus;
   public static int[] skillRankBonus;
   /**
    * openSkillSlots holds five entries per member and openSkillLevels nine. initDefaults fills
    * both with -1 and sets index 0 to 1 when it marks the member's start cell.
    */
   public static int[][] openSkillSlots;
   public static int[][] openSkillLevels;
   public static int[][] skillGridPositions;
   /**
    * Each member's count is 1 after initDefaults, set at the same time as the start cell.
    */
   public static int[] learnedSkillCounts;
   public static final int[][] skillCellTotals;
   /**
    * One distinct-entry counter per markSeen category, from index 0 for monsters to index 5 for
    * seenFlags5. It is written to the lzt_lock record and to the first game records that
    * createNewArchive makes.
    */
   public static int[] seenCounts;
   /**
    * The six seen tables are allocated by initDefaults only while null, with 44, 15, 15, 18, 19
    * and 43 entries, so a reset keeps what has been seen. They persist through the lzt_lock record
    * rather than per slot.
    */
   public static boolean[] seenMonsters;
   public static boolean[] seenSkills;
   public static boolean[] seenWeapons;
   public static boolean[] seenAccessories;
   public static boolean[] seenItems;
   public static boolean[] seenFlags5;
   /**
    * Copied into worldState[0] by syncFromPlayers and restored from it by applyToGameState.
    */
   public static int sceneIndex;
   public static int currentSlot;
   /**
    * The mission map and coordinates default to 15, 300 and 300 in the static initializer.
    * initDefaults leaves them alone, so within this class only loadGame changes them.
    */
   public static int missionMap;
   public static int missionX;
   public static int missionY;
   /**
    * Rows are members 0 to 2. Columns are hp, mp, power, points and level, in the order
    * syncFromPlayers fills them.
    */
   public static int[][] unitStats;
   /**
    * Indexed [member][slot 0-4][part 0-2] and copied from each Unit's equipment array.
    * initDefaults sets every cell to -1.
    */
   public static int[][][] unitEquipment;
   private static int[] worldState;
   /**
    * partyJoined[i] mirrors the active flag of member i. initDefaults starts with only member 0
    * joined.
    */
   public static boolean[] partyJoined;
   public static boolean skillTutorialDone;
   public static boolean equipTutorialDone;
   /**
    * The lengths 15, 18 and 19 match seenWeapons, seenAccessories and seenItems. initDefaults
    * fills all three arrays with -1.
    */
   public static int[] weaponUnlocks;
   public static int[] accessoryUnlocks;
   public static int[] itemUnlocks;

   /**
    * initDefaults must run first, because initLockStore serializes the seen tables that
    * initDefaults allocates when they are null. initLockStore also writes the -1 slot rows set
    * here, which become the first lzt_lock record if the store is new.
    */
   public GameSaveManager() {
      initDefaults();

      for(int row = 0; row < slotInfo.length; ++row) {
         for(int col = 0; col < slotInfo[row].length; ++col) {
            slotInfo[row][col] = -1;
         }
      }

      initLockStore();
   }

   /**
    * Resets the per-playthrough state. Values are written into the arrays the static initializer
    * allocates, but the skill arrays are reallocated, so references held elsewhere to the old
    * skill arrays stop seeing updates. slotInfo, seenCounts and both record stores are left
    * untouched.
    */
   public static void initDefaults() {
      // Each of the three members starts with hp 200, mp 50, power 4, points 0 and level 1.
      unitStats[0][0] = 200;
      unitStats[0][1] = 50;
      unitStats[0][2] = 4;
      unitStats[0][3] = 0;
      unitStats[0][4] = 1;
      unitStats[1][0] = 200;
      unitStats[1][1] = 50;
      unitStats[1][2] = 4;
      unitStats[1][3] = 0;
      unitStats[1][4] = 1;
      unitStats[2][0] = 200;
      unitStats[2][1] = 50;
      unitStats[2][2] = 4;
      unitStats[2][3] = 0;
      unitStats[2][4] = 1;
      // Reassigned here so that grid positions read by an earlier loadGame are replaced by the
      // starting values.
      skillGridPositions = new int[][]{{0, 4, 1}, {0, 5, 1}, {0, 6, 2}};

      // All 3 x 5 x 3 = 45 equipment cells become -1.
      for(int unit = 0; unit < unitEquipment.length; ++unit) {
         for(int slot = 0; slot < unitEquipment[unit].length; ++slot) {
            for(int part = 0; part < unitEquipment[unit][slot].length; ++part) {
               unitEquipment[unit][slot][part] = -1;
            }
         }
      }

      // Scene index, player x and player y go back to 0.
      worldState[0] = 0;
      worldState[1] = 0;
      worldState[2] = 0;
      // Slots 3 and 4 take the current Settings rather than zero, so a reset keeps mission and level.
      worldState[3] = Settings.mission;
      worldState[4] = Settings.level;
      // Only the first member starts in the party. applyToGameState later copies these values into
      // each Unit's active flag.
      partyJoined[0] = true;
      partyJoined[1] = false;
      partyJoined[2] = false;
      skillTutorialDone = false;
      equipTutorialDone = false;

      int idx;
      // The unlock arrays are cleared to -1 rather than to 0.
      for(idx = 0; idx < weaponUnlocks.length; ++idx) {
         weaponUnlocks[idx] = -1;
      }

      for(idx = 0; idx < accessoryUnlocks.length; ++idx) {
         accessoryUnlocks[idx] = -1;
      }

      for(idx = 0; idx < itemUnlocks.length; ++idx) {
         itemUnlocks[idx] = -1;
      }

      // Allocated only when null, so calling initDefaults again keeps the seen flags, which stay
      // consistent with the seenCounts it also leaves alone.
      if (seenMonsters == null) {
         seenMonsters = new boolean[44];
      }

      if (seenSkills == null) {
         seenSkills = new boolean[15];
      }

      if (seenWeapons == null) {
         seenWeapons = new boolean[15];
      }

      if (seenAccessories == null) {
         seenAccessories = new boolean[18];
      }

      if (seenItems == null) {
         seenItems = new boolean[19];
      }

      if (seenFlags5 == null) {
         seenFlags5 = new boolean[43];
      }

      // Fresh arrays are made on each call. New int arrays are already zero, so the loop below
      // restates the zeros and sets the -1 defaults.
      skillHpBonus = new int[3];
      skillAttackBonus = new int[3];
      skillMpBonus = new int[3];
      skillDefenseBonus = new int[3];
      skillEvadeBonus = new int[3];
      skillEquipSlotBonus = new int[3];
      skillRankBonus = new int[3];
      openSkillSlots = new int[3][5];
      openSkillLevels = new int[3][9];
      learnedSkillCounts = new int[3];

      for(idx = 0; idx < 3; ++idx) {
         skillHpBonus[idx] = 0;
         skillAttackBonus[idx] = 0;
         skillMpBonus[idx] = 0;
         skillDefenseBonus[idx] = 0;
         skillEvadeBonus[idx] = 0;
         skillEquipSlotBonus[idx] = 0;
         skillRankBonus[idx] = 0;
         learnedSkillCounts[idx] = 0;

         int inner;
         // Empty open slots and levels are -1. Index 0 is overwritten with 1 further down when the
         // start cell is reached.
         for(inner = 0; inner < openSkillSlots[idx].length; ++inner) {
            openSkillSlots[idx][inner] = -1;
         }

         for(inner = 0; inner < openSkillLevels[idx].length; ++inner) {
            openSkillLevels[idx][inner] = -1;
         }
      }

      // 3 members x 9 levels x 10 x 13 cells = 3510 bytes. Each save writes all of them one byte
      // each, in this nesting order.
      skillCells = new byte[3][9][10][13];

      for(int member = 0; member < skillCells.length; ++member) {
         for(int level = 0; level < skillCells[member].length; ++level) {
            for(int row = 0; row < skillCells[member][level].length; ++row) {
               for(int col = 0; col < skillCells[member][level][row].length; ++col) {
                  // Cell codes set here: 1 is the member's start cell, 0 is a level entry cell, -1
                  // is everything else. Marking the start cell also sets area 0, room 0 and the
                  // visited count to 1 for that member.
                  switch(member) {
                  case 0:
                     if (level == 0) {
                        if (row == 4 && col == 1) {
                           skillCells[member][level][row][col] = 1;
                           openSkillSlots[member][0] = 1;
                           openSkillLevels[member][0] = 1;
                           learnedSkillCounts[member] = 1;
                        } else if (row == 4 && col == 3) {
                           skillCells[member][level][row][col] = 0;
                        } else {
                           skillCells[member][level][row][col] = -1;
                        }
                     } else if (skillEntryCells[member][level][0] == row && skillEntryCells[member][level][1] == col) {
                        skillCells[member][level][row][col] = 0;
                     } else {
                        skillCells[member][level][row][col] = -1;
                     }
                     break;
                  case 1:
                     if (level == 0) {
                        if (row == 5 && col == 1) {
                           skillCells[member][level][row][col] = 1;
                           openSkillSlots[member][0] = 1;
                           openSkillLevels[member][0] = 1;
                           learnedSkillCounts[member] = 1;
                        } else if (row == 5 && col == 3) {
                           skillCells[member][level][row][col] = 0;
                        } else {
                           skillCells[member][level][row][col] = -1;
                        }
                     } else if (skillEntryCells[member][level][0] == row && skillEntryCells[member][level][1] == col) {
                        skillCells[member][level][row][col] = 0;
                     } else {
                        skillCells[member][level][row][col] = -1;
                     }
                     break;
                  case 2:
                     if (level == 0) {
                        if (row == 6 && col == 2) {
                           skillCells[member][level][row][col] = 1;
                           openSkillSlots[member][0] = 1;
                           openSkillLevels[member][0] = 1;
                           learnedSkillCounts[member] = 1;
                        } else if (row == 6 && col == 4) {
                           skillCells[member][level][row][col] = 0;
                        } else if (row == 8 && col == 2) {
                           skillCells[member][level][row][col] = 0;
                        } else {
                           skillCells[member][level][row][col] = -1;
                        }
                     } else if (skillEntryCells[member][level][0] == row && skillEntryCells[member][level][1] == col) {
                        skillCells[member][level][row][col] = 0;
                     } else {
                        skillCells[member][level][row][col] = -1;
                     }
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Returns the number of records in the "game" store: 2 right after createNewArchive, or 0 when
    * the store cannot be opened. When opening fails, store stays null and the exception from the
    * close call is swallowed by the inner catch.
    */
   public static int getRecordCount() {
      RecordStore store = null;

      int count;
      try {
         // Passing false makes a missing store throw instead of being created, so asking for the
         // count never creates one.
         store = RecordStore.openRecordStore("game", false);
         count = store.getNumRecords();
      } catch (Exception ex) {
         count = 0;
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
         }

      }

      return count;
   }

   /**
    * Creates the "game" store only when opening it without create fails; an existing store is
    * opened and closed unchanged. A new store gets the current state serialized once and added
    * twice, which gives record ids 1 and 2 for slots 0 and 1.
    */
   public static void createNewArchive() {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("game", false);
         } catch (Exception missing) {
            try {
               // Reached only when the store is missing. Passing true creates it.
               store = RecordStore.openRecordStore("game", true);
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);
               // A leading marker byte, always true. loadGame reads it and discards it.
               out.writeBoolean(true);
               out.writeBoolean(Flags.wonBattle5);
               out.writeBoolean(Flags.wonBattle10);
               out.writeBoolean(Flags.wonBattle11);
               out.writeBoolean(Flags.wonBattle12);
               out.writeBoolean(Flags.wonBattle13);
               out.writeBoolean(Flags.wonBattle14);
               out.writeBoolean(Flags.wonBattle15);
               out.writeBoolean(Flags.wonBattle23);
               out.writeBoolean(Flags.wonBattle24);
               out.writeBoolean(Flags.wonBattle25);
               out.writeBoolean(Flags.wonBattle26);
               out.writeBoolean(Flags.wonBattle27);
               out.writeBoolean(Flags.wonBattle28);
               out.writeBoolean(Flags.flagN);
               out.writeBoolean(Flags.flagO);
               out.writeBoolean(Flags.flagP);
               // The four skill directions go out as full ints, even though loadGame narrows them
               // back to byte.
               out.writeInt(Flags.skillDirection0);
               out.writeInt(Flags.skillDirection1);
               out.writeInt(Flags.skillDirection2);
               out.writeInt(Flags.skillDirection3);
               out.writeBoolean(Flags.missionSwitch0);
               out.writeBoolean(Flags.missionSwitch1);
               out.writeBoolean(Flags.missionSwitch2);
               out.writeBoolean(Flags.missionSwitch4);
               out.writeBoolean(Flags.missionSwitch7);

               int i;
               for(i = 0; i < weaponUnlocks.length; ++i) {
                  out.writeInt(weaponUnlocks[i]);
               }

               for(i = 0; i < accessoryUnlocks.length; ++i) {
                  out.writeInt(accessoryUnlocks[i]);
               }

               for(i = 0; i < itemUnlocks.length; ++i) {
                  out.writeInt(itemUnlocks[i]);
               }

               out.writeInt(Inventory2.gold);
               out.writeBoolean(Flags.flagQ);
               out.writeBoolean(Flags.flagR);
               out.writeInt(missionMap);
               out.writeInt(missionX);
               out.writeInt(missionY);

               for(i = 0; i < unitStats.length; ++i) {
                  for(int j = 0; j < unitStats[i].length; ++j) {
                     out.writeInt(unitStats[i][j]);
                  }
               }

               int j;
               for(i = 0; i < unitEquipment.length; ++i) {
                  for(j = 0; j < unitEquipment[i].length; ++j) {
                     for(int k = 0; k < unitEquipment[i][j].length; ++k) {
                        out.writeInt(unitEquipment[i][j][k]);
                     }
                  }
               }

               for(i = 0; i < worldState.length; ++i) {
                  out.writeInt(worldState[i]);
               }

               for(i = 0; i < partyJoined.length; ++i) {
                  out.writeBoolean(partyJoined[i]);
               }

               out.writeBoolean(skillTutorialDone);
               out.writeBoolean(equipTutorialDone);

               for(i = 0; i < skillGridPositions.length; ++i) {
                  for(j = 0; j < skillGridPositions[i].length; ++j) {
                     out.writeInt(skillGridPositions[i][j]);
                  }
               }

               // The inventory lists are the only variable-length parts. Each is a count followed
               // by three ints per weapon, three per accessory or two per item.
               int weaponCount = Inventory2.getInstance().getWeaponCount();
               out.writeInt(weaponCount);

               for(int w = 0; w < weaponCount; ++w) {
                  out.writeInt(Inventory2.getInstance().getWeapon(w)[0]);
                  out.writeInt(Inventory2.getInstance().getWeapon(w)[1]);
                  out.writeInt(Inventory2.getInstance().getWeapon(w)[2]);
               }

               int accessoryCount = Inventory2.getInstance().getAccessoryCount();
               out.writeInt(accessoryCount);

               for(int acc = 0; acc < accessoryCount; ++acc) {
                  out.writeInt(Inventory2.getInstance().getAccessory(acc)[0]);
                  out.writeInt(Inventory2.getInstance().getAccessory(acc)[1]);
                  out.writeInt(Inventory2.getInstance().getAccessory(acc)[2]);
               }

               int itemCount = Inventory2.getInstance().getItemCount();
               out.writeInt(itemCount);

               for(int it = 0; it < itemCount; ++it) {
                  out.writeInt(Inventory2.getInstance().getItem(it)[0]);
                  out.writeInt(Inventory2.getInstance().getItem(it)[1]);
               }

               for(i = 0; i < skillCells.length; ++i) {
                  for(j = 0; j < skillCells[i].length; ++j) {
                     for(int k = 0; k < skillCells[i][j].length; ++k) {
                        for(int m = 0; m < skillCells[i][j][k].length; ++m) {
                           out.writeByte(skillCells[i][j][k][m]);
                        }
                     }
                  }
               }

               for(i = 0; i < 3; ++i) {
                  out.writeInt(skillHpBonus[i]);
                  out.writeInt(skillAttackBonus[i]);
                  out.writeInt(skillMpBonus[i]);
                  out.writeInt(skillDefenseBonus[i]);
                  out.writeInt(skillEvadeBonus[i]);
                  out.writeInt(skillEquipSlotBonus[i]);
                  out.writeInt(skillRankBonus[i]);
                  out.writeInt(learnedSkillCounts[i]);

                  for(j = 0; j < openSkillSlots[i].length; ++j) {
                     out.writeInt(openSkillSlots[i][j]);
                  }

                  for(j = 0; j < openSkillLevels[i].length; ++j) {
                     out.writeInt(openSkillLevels[i][j]);
                  }
               }

               // After the skill data, this record also carries the six seen tables and the six
               // seenCounts, 178 more bytes. saveGame does not write these bytes and loadGame does
               // not read them.
               for(i = 0; i < seenMonsters.length; ++i) {
                  out.writeBoolean(seenMonsters[i]);
               }

               for(i = 0; i < seenSkills.length; ++i) {
                  out.writeBoolean(seenSkills[i]);
               }

               for(i = 0; i < seenWeapons.length; ++i) {
                  out.writeBoolean(seenWeapons[i]);
               }

               for(i = 0; i < seenAccessories.length; ++i) {
                  out.writeBoolean(seenAccessories[i]);
               }

               for(i = 0; i < seenItems.length; ++i) {
                  out.writeBoolean(seenItems[i]);
               }

               for(i = 0; i < seenFlags5.length; ++i) {
                  out.writeBoolean(seenFlags5[i]);
               }

               for(i = 0; i < seenCounts.length; ++i) {
                  out.writeInt(seenCounts[i]);
               }

               // DataOutputStream writes straight through to the byte array stream, and closing a
               // ByteArrayOutputStream has no effect. toByteArray therefore still returns
               // everything written.
               bytes.close();
               out.close();
               byte[] data = bytes.toByteArray();
               // With an empty inventory the record is 4529 bytes: 4351 for the saveGame layout
               // plus 178 for the seen data.
               System.out.println(new StringBuffer().append("b.length:    ").append(data.length).toString());
               // one record per save slot
               store.addRecord(data, 0, data.length);
               store.addRecord(data, 0, data.length);
               System.out.println("没有记录 创建新纪录完毕");
            } catch (Exception ex) {
               // Any failure after the store exists lands here, which can leave the store with no
               // records or with only one.
               System.out.println("创建新存档出错");
            }
         }
      } finally {
         // Reached whether or not the store was created. If both opens failed, store is null and
         // the close attempt ends in the catch below.
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("关闭创建新RecordStore存档出错");
         }

      }

   }

   /**
    * Requires Flags.firstUnit, second and third to be non-null. Unit i maps to row i of unitStats and
    * unitEquipment.
    */
   public static void syncFromPlayers() {
      Unit unit = null;

      // Index 0, 1 and 2 pick firstUnit, secondUnit and thirdUnit. The default branch is never
      // taken.
      for(int idx = 0; idx < 3; ++idx) {
         switch(idx) {
         case 0:
            unit = Flags.firstUnit;
            break;
         case 1:
            unit = Flags.secondUnit;
            break;
         case 2:
            unit = Flags.thirdUnit;
            break;
         default:
            break;
         }

         // The columns follow the order initDefaults uses: hp, mp, power, points from getPoints(),
         // then level.
         unitStats[idx][0] = unit.hp;
         unitStats[idx][1] = unit.mp;
         unitStats[idx][2] = unit.power;
         unitStats[idx][3] = unit.getPoints();
         unitStats[idx][4] = unit.level;

         // Copies a fixed 5 x 3 block, so each Unit's equipment array must be at least that large.
         for(int slot = 0; slot < 5; ++slot) {
            for(int part = 0; part < 3; ++part) {
               unitEquipment[idx][slot][part] = unit.equipment[slot][part];
            }
         }
      }

      // Fills worldState in the same five-entry order that applyToGameState reads. The position
      // comes from ObjectManager.player at the time of the call.
      worldState[0] = sceneIndex;
      worldState[1] = ObjectManager.player.x;
      worldState[2] = ObjectManager.player.y;
      worldState[3] = Settings.mission;
      worldState[4] = Settings.level;
      partyJoined[0] = Flags.firstUnit.active;
      partyJoined[1] = Flags.secondUnit.active;
      partyJoined[2] = Flags.thirdUnit.active;
   }

   /**
    * The reverse of the worldState and partyJoined part of syncFromPlayers. It sets sceneIndex,
    * StartConfig's start position, Settings.mission and Settings.level. unitStats and
    * unitEquipment are not copied anywhere here.
    */
   public static void applyToGameState() {
      sceneIndex = worldState[0];
      StartConfig.startX = worldState[1];
      StartConfig.startY = worldState[2];
      Settings.mission = worldState[3];
      Settings.level = worldState[4];
      // Only Flags.firstUnit is checked. The other two units are assumed to exist whenever the first
      // does.
      if (Flags.firstUnit != null) {
         Flags.firstUnit.active = partyJoined[0];
         Flags.secondUnit.active = partyJoined[1];
         Flags.thirdUnit.active = partyJoined[2];
      }

   }

   /**
    * Serializes the static arrays and flags into the slot's record, then saves boxes through
    * BoxManager. The layout is 565 bytes of fixed fields, then 12 bytes of counts plus 12 per
    * weapon, 12 per accessory and 8 per item. It ends with 3510 bytes of skill cells and 264 bytes
    * of per-member skill data. An empty inventory therefore gives 4351 bytes.
    */
   public static void saveGame(int slot) {
      RecordStore store = null;

      try {
         try {
            // Opened without create, so saveGame depends on the store already existing. If it does
            // not exist, the exception goes to the catch below and nothing is written.
            store = RecordStore.openRecordStore("game", false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The same marker byte as createNewArchive. Every field after it must stay in the
            // exact order loadGame reads.
            out.writeBoolean(true);
            out.writeBoolean(Flags.wonBattle5);
            out.writeBoolean(Flags.wonBattle10);
            out.writeBoolean(Flags.wonBattle11);
            out.writeBoolean(Flags.wonBattle12);
            out.writeBoolean(Flags.wonBattle13);
            out.writeBoolean(Flags.wonBattle14);
            out.writeBoolean(Flags.wonBattle15);
            out.writeBoolean(Flags.wonBattle23);
            out.writeBoolean(Flags.wonBattle24);
            out.writeBoolean(Flags.wonBattle25);
            out.writeBoolean(Flags.wonBattle26);
            out.writeBoolean(Flags.wonBattle27);
            out.writeBoolean(Flags.wonBattle28);
            out.writeBoolean(Flags.flagN);
            out.writeBoolean(Flags.flagO);
            out.writeBoolean(Flags.flagP);
            out.writeInt(Flags.skillDirection0);
            out.writeInt(Flags.skillDirection1);
            out.writeInt(Flags.skillDirection2);
            out.writeInt(Flags.skillDirection3);
            out.writeBoolean(Flags.missionSwitch0);
            out.writeBoolean(Flags.missionSwitch1);
            out.writeBoolean(Flags.missionSwitch2);
            out.writeBoolean(Flags.missionSwitch4);
            out.writeBoolean(Flags.missionSwitch7);

            int i;
            for(i = 0; i < weaponUnlocks.length; ++i) {
               out.writeInt(weaponUnlocks[i]);
            }

            for(i = 0; i < accessoryUnlocks.length; ++i) {
               out.writeInt(accessoryUnlocks[i]);
            }

            for(i = 0; i < itemUnlocks.length; ++i) {
               out.writeInt(itemUnlocks[i]);
            }

            out.writeInt(Inventory2.gold);
            out.writeBoolean(Flags.flagQ);
            out.writeBoolean(Flags.flagR);
            out.writeInt(missionMap);
            out.writeInt(missionX);
            out.writeInt(missionY);

            // unitStats and unitEquipment are written as they stand. Within this class, only
            // syncFromPlayers copies live unit data into them.
            for(i = 0; i < unitStats.length; ++i) {
               for(int j = 0; j < unitStats[i].length; ++j) {
                  out.writeInt(unitStats[i][j]);
               }
            }

            int j;
            int k;
            for(i = 0; i < unitEquipment.length; ++i) {
               for(j = 0; j < unitEquipment[i].length; ++j) {
                  for(k = 0; k < unitEquipment[i][j].length; ++k) {
                     out.writeInt(unitEquipment[i][j][k]);
                  }
               }
            }

            for(i = 0; i < worldState.length; ++i) {
               out.writeInt(worldState[i]);
            }

            for(i = 0; i < partyJoined.length; ++i) {
               out.writeBoolean(partyJoined[i]);
            }

            out.writeBoolean(skillTutorialDone);
            out.writeBoolean(equipTutorialDone);

            for(i = 0; i < skillGridPositions.length; ++i) {
               for(j = 0; j < skillGridPositions[i].length; ++j) {
                  out.writeInt(skillGridPositions[i][j]);
               }
            }

            // Each count is written before its entries so that loadGame knows how many triples or
            // pairs to read.
            int weaponCount = Inventory2.getInstance().getWeaponCount();
            out.writeInt(weaponCount);

            for(int w = 0; w < weaponCount; ++w) {
               out.writeInt(Inventory2.getInstance().getWeapon(w)[0]);
               out.writeInt(Inventory2.getInstance().getWeapon(w)[1]);
               out.writeInt(Inventory2.getInstance().getWeapon(w)[2]);
            }

            int accessoryCount = Inventory2.getInstance().getAccessoryCount();
            out.writeInt(accessoryCount);

            for(int acc = 0; acc < accessoryCount; ++acc) {
               out.writeInt(Inventory2.getInstance().getAccessory(acc)[0]);
               out.writeInt(Inventory2.getInstance().getAccessory(acc)[1]);
               out.writeInt(Inventory2.getInstance().getAccessory(acc)[2]);
            }

            int itemCount = Inventory2.getInstance().getItemCount();
            out.writeInt(itemCount);

            for(int it = 0; it < itemCount; ++it) {
               out.writeInt(Inventory2.getInstance().getItem(it)[0]);
               out.writeInt(Inventory2.getInstance().getItem(it)[1]);
            }

            for(i = 0; i < skillCells.length; ++i) {
               for(j = 0; j < skillCells[i].length; ++j) {
                  for(k = 0; k < skillCells[i][j].length; ++k) {
                     for(int m = 0; m < skillCells[i][j][k].length; ++m) {
                        out.writeByte(skillCells[i][j][k][m]);
                     }
                  }
               }
            }

            // 22 ints per member: the seven bonuses, the learned count, five open slots and nine
            // open levels, which is 88 bytes each.
            for(i = 0; i < 3; ++i) {
               out.writeInt(skillHpBonus[i]);
               out.writeInt(skillAttackBonus[i]);
               out.writeInt(skillMpBonus[i]);
               out.writeInt(skillDefenseBonus[i]);
               out.writeInt(skillEvadeBonus[i]);
               out.writeInt(skillEquipSlotBonus[i]);
               out.writeInt(skillRankBonus[i]);
               out.writeInt(learnedSkillCounts[i]);

               for(j = 0; j < openSkillSlots[i].length; ++j) {
                  out.writeInt(openSkillSlots[i][j]);
               }

               for(j = 0; j < openSkillLevels[i].length; ++j) {
                  out.writeInt(openSkillLevels[i][j]);
               }
            }

            // toByteArray is taken before the streams are closed. Closing them afterwards changes
            // nothing in the array.
            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            // record ids are 1-based; a slot without a record yet is appended
            if (slot + 1 > store.getNumRecords()) {
               // With the two records that createNewArchive adds, slot 0 updates record 1 and slot
               // 1 updates record 2. Slot 2 finds 3 > 2 and appends instead.
               store.addRecord(data, 0, data.length);
            } else {
               store.setRecord(slot + 1, data, 0, data.length);
            }

            System.out.println("存储完毕");
         } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("存储中出错");
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("存储中关闭RecordStore出错");
         }

      }

      // Runs after the finally block, so boxes are saved even when writing the game record failed.
      BoxManager.saveBoxes(slot);
   }

   /**
    * Reads a record written by saveGame or createNewArchive back into the static fields in write
    * order, then loads boxes. Only the three inventory counts come from the record; every other
    * length is the current array length.
    */
   public static void loadGame(int slot) {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("game", false);
            // Slot 0 reads record id 1. An id with no record throws and skips straight to the
            // catch.
            byte[] record = store.getRecord(slot + 1);
            System.out.println(new StringBuffer().append("b.length:    ").append(record.length).toString());
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            // Discards the marker byte.
            in.readBoolean();
            Flags.wonBattle5 = in.readBoolean();
            Flags.wonBattle10 = in.readBoolean();
            Flags.wonBattle11 = in.readBoolean();
            Flags.wonBattle12 = in.readBoolean();
            Flags.wonBattle13 = in.readBoolean();
            Flags.wonBattle14 = in.readBoolean();
            Flags.wonBattle15 = in.readBoolean();
            Flags.wonBattle23 = in.readBoolean();
            Flags.wonBattle24 = in.readBoolean();
            Flags.wonBattle25 = in.readBoolean();
            Flags.wonBattle26 = in.readBoolean();
            Flags.wonBattle27 = in.readBoolean();
            Flags.wonBattle28 = in.readBoolean();
            Flags.flagN = in.readBoolean();
            Flags.flagO = in.readBoolean();
            Flags.flagP = in.readBoolean();
            // Narrowed to byte, so a stored 200 comes back as -56. Values from -128 to 127 come
            // back unchanged.
            Flags.skillDirection0 = (byte)in.readInt();
            Flags.skillDirection1 = (byte)in.readInt();
            Flags.skillDirection2 = (byte)in.readInt();
            Flags.skillDirection3 = (byte)in.readInt();
            Flags.missionSwitch0 = in.readBoolean();
            Flags.missionSwitch1 = in.readBoolean();
            Flags.missionSwitch2 = in.readBoolean();
            Flags.missionSwitch4 = in.readBoolean();
            Flags.missionSwitch7 = in.readBoolean();

            int i;
            for(i = 0; i < weaponUnlocks.length; ++i) {
               weaponUnlocks[i] = in.readInt();
            }

            for(i = 0; i < accessoryUnlocks.length; ++i) {
               accessoryUnlocks[i] = in.readInt();
            }

            for(i = 0; i < itemUnlocks.length; ++i) {
               itemUnlocks[i] = in.readInt();
            }

            Inventory2.gold = in.readInt();
            Flags.flagQ = in.readBoolean();
            Flags.flagR = in.readBoolean();
            missionMap = in.readInt();
            missionX = in.readInt();
            missionY = in.readInt();

            for(i = 0; i < unitStats.length; ++i) {
               for(int j = 0; j < unitStats[i].length; ++j) {
                  unitStats[i][j] = in.readInt();
               }
            }

            int j;
            for(i = 0; i < unitEquipment.length; ++i) {
               for(j = 0; j < unitEquipment[i].length; ++j) {
                  for(int k = 0; k < unitEquipment[i][j].length; ++k) {
                     unitEquipment[i][j][k] = in.readInt();
                  }
               }
            }

            for(i = 0; i < worldState.length; ++i) {
               worldState[i] = in.readInt();
            }

            for(i = 0; i < partyJoined.length; ++i) {
               partyJoined[i] = in.readBoolean();
            }

            skillTutorialDone = in.readBoolean();
            equipTutorialDone = in.readBoolean();

            for(i = 0; i < skillGridPositions.length; ++i) {
               for(j = 0; j < skillGridPositions[i].length; ++j) {
                  skillGridPositions[i][j] = in.readInt();
               }
            }

            // Each stored count drives its loop, and every entry is passed to Inventory2's add
            // methods. Nothing in this method removes existing inventory entries first.
            int weaponCount = in.readInt();

            for(int w = 0; w < weaponCount; ++w) {
               int first = in.readInt();
               int second = in.readInt();
               int third = in.readInt();
               Inventory2.getInstance().addWeapon(first, second, third);
            }

            int accessoryCount = in.readInt();

            for(int acc = 0; acc < accessoryCount; ++acc) {
               int first = in.readInt();
               int second = in.readInt();
               int third = in.readInt();
               Inventory2.getInstance().addAccessory(first, second, third);
            }

            int itemCount = in.readInt();

            for(int it = 0; it < itemCount; ++it) {
               int first = in.readInt();
               int second = in.readInt();
               Inventory2.getInstance().addItem(first, second);
            }

            // Skill cells come back byte for byte, so the 1, 0 and -1 cell codes are restored
            // exactly.
            for(i = 0; i < skillCells.length; ++i) {
               for(j = 0; j < skillCells[i].length; ++j) {
                  for(int k = 0; k < skillCells[i][j].length; ++k) {
                     for(int m = 0; m < skillCells[i][j][k].length; ++m) {
                        skillCells[i][j][k][m] = in.readByte();
                     }
                  }
               }
            }

            for(i = 0; i < 3; ++i) {
               skillHpBonus[i] = in.readInt();
               skillAttackBonus[i] = in.readInt();
               skillMpBonus[i] = in.readInt();
               skillDefenseBonus[i] = in.readInt();
               skillEvadeBonus[i] = in.readInt();
               skillEquipSlotBonus[i] = in.readInt();
               skillRankBonus[i] = in.readInt();
               learnedSkillCounts[i] = in.readInt();

               for(j = 0; j < openSkillSlots[i].length; ++j) {
                  openSkillSlots[i][j] = in.readInt();
               }

               for(j = 0; j < openSkillLevels[i].length; ++j) {
                  openSkillLevels[i][j] = in.readInt();
               }
            }

            bytes.close();
            in.close();
            System.out.println("读取完毕");
         } catch (Exception ex) {
            // An exception only prints a message. Fields already read before the failure keep
            // their new values, and the rest keep their old ones.
            System.out.println("读取出错");
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("读取中关闭RecordStore出错");
         }

      }

      // As in saveGame, boxes are loaded even when reading the record failed.
      BoxManager.loadBoxes(slot);
   }

   /**
    * Returns the stored row itself, so writes through it change slotInfo and reach the lzt_lock
    * record on the next saveLockStore. The slot must be 0 or 1. Right after construction the row
    * is all -1 until loadLockStore or fillSlotRow runs.
    */
   public static int[] getSlotRow(int slot) {
      return slotInfo[slot];
   }

   /**
    * Marks an entry as seen once per category. Calling markSeen(2, 3) twice raises seenCounts[2]
    * from 0 to 1 only on the first call. A category outside 0 to 5 is ignored, while an index
    * outside the chosen table throws ArrayIndexOutOfBoundsException. Changes stay in memory until
    * saveLockStore.
    */
   public static void markSeen(int category, int index) {
      switch(category) {
      case 0:
         if (!seenMonsters[index]) {
            seenMonsters[index] = true;
            seenCounts[category]++;
         }
         break;
      case 1:
         if (!seenSkills[index]) {
            seenSkills[index] = true;
            seenCounts[category]++;
         }
         break;
      case 2:
         if (!seenWeapons[index]) {
            seenWeapons[index] = true;
            seenCounts[category]++;
         }
         break;
      case 3:
         if (!seenAccessories[index]) {
            seenAccessories[index] = true;
            seenCounts[category]++;
         }
         break;
      case 4:
         if (!seenItems[index]) {
            seenItems[index] = true;
            seenCounts[category]++;
         }
         break;
      case 5:
         if (!seenFlags5[index]) {
            seenFlags5[index] = true;
            seenCounts[category]++;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Uses the same create-if-missing pattern as createNewArchive for the "lzt_lock" store, with a
    * single record. The record holds the marker byte, the 14 slotInfo ints, the six seen tables
    * and seenCounts, 235 bytes in all. An existing store is left unchanged.
    */
   private static void initLockStore() {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("lzt_lock", false);
         } catch (Exception missing) {
            try {
               store = RecordStore.openRecordStore("lzt_lock", true);
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               DataOutputStream out = new DataOutputStream(bytes);
               // A marker byte, always true. loadLockStore skips it.
               out.writeBoolean(true);

               int i;
               for(i = 0; i < slotInfo.length; ++i) {
                  for(int j = 0; j < slotInfo[i].length; ++j) {
                     out.writeInt(slotInfo[i][j]);
                  }
               }

               for(i = 0; i < seenMonsters.length; ++i) {
                  out.writeBoolean(seenMonsters[i]);
               }

               for(i = 0; i < seenSkills.length; ++i) {
                  out.writeBoolean(seenSkills[i]);
               }

               for(i = 0; i < seenWeapons.length; ++i) {
                  out.writeBoolean(seenWeapons[i]);
               }

               for(i = 0; i < seenAccessories.length; ++i) {
                  out.writeBoolean(seenAccessories[i]);
               }

               for(i = 0; i < seenItems.length; ++i) {
                  out.writeBoolean(seenItems[i]);
               }

               for(i = 0; i < seenFlags5.length; ++i) {
                  out.writeBoolean(seenFlags5[i]);
               }

               for(i = 0; i < seenCounts.length; ++i) {
                  out.writeInt(seenCounts[i]);
               }

               byte[] data = bytes.toByteArray();
               store.addRecord(data, 0, data.length);
               bytes.close();
               out.close();
               System.out.println("没有物品一览记录 创建新纪录完毕");
            } catch (Exception ex) {
               System.out.println("创建新存档物品一览出错");
            }
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("关闭创建新RecordStore存档物品一览出错");
         }

      }

   }

   /**
    * Rewrites record 1 in the layout initLockStore uses, so it needs that record to exist.
    * setRecord on a missing store or record throws into the catch, and nothing is saved.
    */
   public static void saveLockStore() {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("lzt_lock", false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(true);

            int i;
            for(i = 0; i < slotInfo.length; ++i) {
               for(int j = 0; j < slotInfo[i].length; ++j) {
                  out.writeInt(slotInfo[i][j]);
               }
            }

            for(i = 0; i < seenMonsters.length; ++i) {
               out.writeBoolean(seenMonsters[i]);
            }

            for(i = 0; i < seenSkills.length; ++i) {
               out.writeBoolean(seenSkills[i]);
            }

            for(i = 0; i < seenWeapons.length; ++i) {
               out.writeBoolean(seenWeapons[i]);
            }

            for(i = 0; i < seenAccessories.length; ++i) {
               out.writeBoolean(seenAccessories[i]);
            }

            for(i = 0; i < seenItems.length; ++i) {
               out.writeBoolean(seenItems[i]);
            }

            for(i = 0; i < seenFlags5.length; ++i) {
               out.writeBoolean(seenFlags5[i]);
            }

            for(i = 0; i < seenCounts.length; ++i) {
               out.writeInt(seenCounts[i]);
            }

            byte[] data = bytes.toByteArray();
            store.setRecord(1, data, 0, data.length);
            bytes.close();
            out.close();
         } catch (Exception ex) {
            System.out.println("存储中出错");
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("存储中关闭RecordStore出错");
         }

      }
   }

   /**
    * The slot must be 0 or 1. Date parts come from GameUtil.getDateField.
    */
   public static void fillSlotRow(int slot) {
      slotInfo[slot][0] = slot;
      slotInfo[slot][1] = GameUtil.getDateField(0);
      slotInfo[slot][2] = GameUtil.getDateField(1);
      slotInfo[slot][3] = GameUtil.getDateField(2);
      // Mission and gold are read at call time. The row lives only in memory until saveLockStore
      // writes slotInfo.
      slotInfo[slot][4] = Settings.mission;
      slotInfo[slot][5] = Inventory2.gold;
      // number of party members
      if (Flags.secondUnit.active) {
         // Party size is decided by secondUnit first. Second and third active gives 3, second only
         // gives 2, and an inactive second gives 1 even when the third is active.
         if (Flags.thirdUnit.active) {
            slotInfo[slot][6] = 3;
         } else {
            slotInfo[slot][6] = 2;
         }
      } else {
         slotInfo[slot][6] = 1;
      }

   }

   /**
    * Reads record 1 back in write order. No lengths are stored, so every table must still have the
    * size it had when written. If seenMonsters grew from 44 to 45 entries, its last flag would
    * take the first seenSkills byte and every later field would shift.
    */
   public static void loadLockStore() {
      RecordStore store = null;

      try {
         try {
            store = RecordStore.openRecordStore("lzt_lock", false);
            byte[] record = store.getRecord(1);
            System.out.println(new StringBuffer().append("b.length:    ").append(record.length).toString());
            ByteArrayInputStream bytes = new ByteArrayInputStream(record);
            DataInputStream in = new DataInputStream(bytes);
            // Discards the marker byte.
            in.readBoolean();

            int i;
            for(i = 0; i < slotInfo.length; ++i) {
               for(int j = 0; j < slotInfo[i].length; ++j) {
                  slotInfo[i][j] = in.readInt();
               }
            }

            for(i = 0; i < seenMonsters.length; ++i) {
               seenMonsters[i] = in.readBoolean();
            }

            for(i = 0; i < seenSkills.length; ++i) {
               seenSkills[i] = in.readBoolean();
            }

            for(i = 0; i < seenWeapons.length; ++i) {
               seenWeapons[i] = in.readBoolean();
            }

            for(i = 0; i < seenAccessories.length; ++i) {
               seenAccessories[i] = in.readBoolean();
            }

            for(i = 0; i < seenItems.length; ++i) {
               seenItems[i] = in.readBoolean();
            }

            for(i = 0; i < seenFlags5.length; ++i) {
               seenFlags5[i] = in.readBoolean();
            }

            for(i = 0; i < seenCounts.length; ++i) {
               seenCounts[i] = in.readInt();
            }

            bytes.close();
            in.close();
         } catch (Exception ex) {
            // Failures only print a message. Fields read before the failure keep their new values.
            System.out.println("读取出错");
         }
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception ex) {
            System.out.println("读取中关闭RecordStore出错");
         }

      }
   }

   static {
      // Per member, nine levels of four ints. Only [0] and [1] are read here, as the row/col of the
      // level's entry cell in initDefaults. Level 0's cells are hard-coded there instead.
      skillEntryCells = new int[][][]{{{4, 1, 4, 9}, {4, 3, 2, 9}, {2, 3, 8, 5}, {1, 5, 9, 5}, {9, 9, 9, 9}, {5, 11, 5, 11}, {8, 7, 2, 9}, {2, 2, 8, 6}, {2, 6, 4, 4}}, {{5, 1, 5, 11}, {5, 2, 5, 10}, {5, 3, 2, 9}, {7, 9, 3, 5}, {7, 5, 5, 11}, {5, 1, 2, 5}, {8, 5, 2, 7}, {8, 7, 2, 3}, {6, 3, 4, 7}}, {{6, 2, 4, 8}, {4, 2, 4, 8}, {4, 3, 4, 9}, {4, 3, 0, 9}, {0, 3, 8, 5}, {1, 5, 7, 7}, {1, 7, 1, 11}, {1, 3, 3, 11}, {3, 3, 7, 9}}};
      // The last two numbers of each row equal the level-0 start cell that initDefaults marks with
      // 1: (4,1), (5,1) and (6,2).
      skillGridPositions = new int[][]{{0, 4, 1}, {0, 5, 1}, {0, 6, 2}};
      skillCellTotals = new int[][]{{17, 35, 52, 72, 87, 105, 123, 142, 155}, {17, 36, 53, 73, 93, 114, 132, 151, 163}, {18, 35, 51, 70, 88, 108, 125, 143, 155}};
      // Six counters, one for each markSeen category.
      seenCounts = new int[]{0, 0, 0, 0, 0, 0};
      sceneIndex = 0;
      missionMap = 15;
      missionX = 300;
      missionY = 300;
      // These arrays are allocated once here. initDefaults only overwrites the contents of
      // unitStats, unitEquipment, worldState, partyJoined and the unlock arrays, so references to
      // them stay valid across resets.
      unitStats = new int[3][5];
      unitEquipment = new int[3][5][3];
      // Five entries: scene index, player x, player y, mission, level. applyToGameState reads them
      // back in that order.
      worldState = new int[5];
      partyJoined = new boolean[3];
      weaponUnlocks = new int[15];
      accessoryUnlocks = new int[18];
      itemUnlocks = new int[19];
   }
}
