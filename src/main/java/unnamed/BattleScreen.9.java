package unnamed;

import mian.KeyHandler;

/**
 * Battle key handler that holds turn state and resolves skills over six unit slots, 0-2 and 3-5,
 * treated as two sides of three.
 */
public final class BattleScreen implements KeyHandler {
   /**
    * Static, so the flag is shared by every BattleScreen instance.
    */
   public static boolean paused = false;
   public static int turnCount = 0;
   private int activeIndex = 0;
   public int targetIndex = 0;
   private int actionCode;
   /**
    * Starts at -1, which no numbered case matches, so an unset action resolves through the default
    * branch by actionCode.
    */
   private int actionType = -1;
   private Unit hero4;
   /**
    * Static panel that receives the floating markers several skills add at a unit's position.
    */
   public static MagicEffects dialogPanel;

   /**
    * Applies the skill in actionType from the unit at activeIndex to the unit at targetIndex, or
    * to that unit's whole side of three. Skill numbers with no case fall to the default branch,
    * which branches on actionCode.
    */
   public final void applySkill() {
      Unit caster = this.getUnit(this.activeIndex);
      Unit target = this.getUnit(this.targetIndex);
      // Presence is read once, before any effect lands, so the heal branches below go by the
      // target as it was when the skill started.
      boolean targetPresent = this.hasUnit(this.targetIndex);
      int skillId = this.actionType;
      // Only columns 1 (power), 3 (scale mode) and 4 (heal percent) of the skill row are used
      // below.
      int skillPower = SkillTable.getSkillRow(skillId)[1];
      SkillTable.getSkillRow(skillId);
      int scaleMode = SkillTable.getSkillRow(skillId)[3];
      int healPercent = SkillTable.getSkillRow(skillId)[4];
      SkillTable.getSkillRow(skillId);
      SkillTable.getSkillRow(skillId);
      SkillTable.getSkillRow(skillId);
      SkillTable.getSkillRow(skillId);
      SkillTable.getSkillRow(skillId);
      SkillTable.getSkillRow(skillId);
      int spareFirst = 0;
      int spareSecond = 0;
      int damage;
      // Damage depends on the caster's state. For states -3 to -1 with attack 10, mp 5 and power
      // 20, scale mode -1 gives 30+5+20 = 55 and any other mode gives 20+5+20 = 45. Any other
      // state gives just 20.
      switch(caster.state) {
      case -3:
      case -2:
      case -1:
         switch(scaleMode) {
         case -1:
            damage = caster.attack() * 3 + caster.mp + skillPower;
            break;
         default:
            damage = (caster.attack() << 1) + caster.mp + skillPower;
         }
         break;
      default:
         // On this path neither mp nor skill power adds to damage.
         damage = caster.attack() << 1;
         caster.hp();
      }

      int amount;
      int slot;
      // Area skills hit slots 0-2 when the target is among them, otherwise slots 3-5
      switch(this.actionType) {
      case 0:
         // Evasion is a percent roll: randomBelow(100) is below evadeRate, so a rate of 0 never
         // evades and 100 always does.
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            // Integer division truncates, so damage 45 gives 9 here and damage 4 gives 0.
            target.hit(1, damage / 5);
         }
         break;
      case 1:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 6);
         }
         break;
      case 2:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 3);
                  if (RandomUtil.randomBelow(100) < 10) {
                     this.getUnit(0).addStatus(1, 3);
                  }
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 3);
                  if (RandomUtil.randomBelow(100) < 10) {
                     this.getUnit(1).addStatus(1, 3);
                  }
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 3);
                  if (RandomUtil.randomBelow(100) < 10) {
                     this.getUnit(2).addStatus(1, 3);
                  }
               }
            }
         } else {
            // Unlike slots 0-2 in this case, slots 3-5 take the hit with no evasion roll.
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
               // Each unit rolls separately, so any number of the three can take the status.
               if (RandomUtil.randomBelow(100) < 10) {
                  this.getUnit(3).addStatus(1, 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
               if (RandomUtil.randomBelow(100) < 10) {
                  this.getUnit(4).addStatus(1, 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
               if (RandomUtil.randomBelow(100) < 10) {
                  this.getUnit(5).addStatus(1, 3);
               }
            }
         }
         break;
      case 3:
         if (target != null && !target.dead) {
            if (RandomUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage / 3);
            }
         }
         break;
      case 4:
         if (target != null && !target.dead) {
            if (RandomUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage);
            }
         }
         break;
      case 5:
         switch(this.actionCode) {
         case -2:
            if (targetPresent) {
               if (this.targetIndex < 3) {
                  if (this.hasUnit(0) && !this.getUnit(0).dead) {
                     // Heals half of the unit's current hp(), rounded down, so 81 gives 40 and 1
                     // gives 0.
                     amount = this.getUnit(0).hp() * 50 / 100;
                     this.getUnit(0).heal(amount, 0);
                  }

                  if (this.hasUnit(1) && !this.getUnit(1).dead) {
                     amount = this.getUnit(1).hp() * 50 / 100;
                     this.getUnit(1).heal(amount, 0);
                  }

                  if (this.hasUnit(2) && !this.getUnit(2).dead) {
                     amount = this.getUnit(2).hp() * 50 / 100;
                     this.getUnit(2).heal(amount, 0);
                  }
               } else {
                  if (this.hasUnit(3) && !this.getUnit(3).dead) {
                     amount = this.getUnit(3).hp() * 50 / 100;
                     this.getUnit(3).heal(amount, 0);
                  }

                  if (this.hasUnit(4) && !this.getUnit(4).dead) {
                     amount = this.getUnit(4).hp() * 50 / 100;
                     this.getUnit(4).heal(amount, 0);
                  }

                  if (this.hasUnit(5) && !this.getUnit(5).dead) {
                     amount = this.getUnit(5).hp() * 50 / 100;
                     this.getUnit(5).heal(amount, 0);
                  }
               }
            }
            break;
         case -1:
            if (targetPresent) {
               // Same half-of-current-hp heal, for the single target only.
               target.heal(target.hp() * 50 / 100, 0);
            }
         }
         break;
      case 6:
         switch(this.actionCode) {
         case -1:
            if (targetPresent) {
               // Heal is heal percent of max hp plus skill power, passed as the second argument.
               // For example, max 200, 25 percent and power 10 give 60.
               target.heal(0, target.maxHp() * healPercent / 100 + skillPower);
            }
         default:
            break;
         }
         break;
      case 7:
         if (target != null && !target.dead) {
            if (RandomUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else {
               target.hit(1, damage / 3);
               // The status roll happens only after a hit lands, so an evaded attack never applies
               // it.
               if (RandomUtil.randomBelow(100) < 20) {
                  target.addStatus(3, 3);
               }
            }
         }
         break;
      case 8:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 6);
                  if (RandomUtil.randomBelow(100) < 5) {
                     this.getUnit(0).addStatus(0, 3);
                  }
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 6);
                  if (RandomUtil.randomBelow(100) < 5) {
                     this.getUnit(1).addStatus(0, 3);
                  }
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 6);
                  if (RandomUtil.randomBelow(100) < 5) {
                     this.getUnit(2).addStatus(0, 3);
                  }
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               // The slot 3-5 side takes damage / 10 with no evasion roll, while slots 0-2 take
               // damage / 6 and may evade.
               this.getUnit(3).hit(1, damage / 10);
               if (RandomUtil.randomBelow(100) < 5) {
                  this.getUnit(3).addStatus(0, 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 10);
               if (RandomUtil.randomBelow(100) < 5) {
                  this.getUnit(4).addStatus(0, 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 10);
               if (RandomUtil.randomBelow(100) < 5) {
                  this.getUnit(5).addStatus(0, 3);
               }
            }
         }
         break;
      case 9:
         switch(this.actionCode) {
         case -2:
            // With no unit at the target slot, the whole side effect is skipped.
            if (!targetPresent) {
               return;
            }

            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).hp();
                  this.getUnit(0).addStatus(0, 0);
                  this.getUnit(0).addStatus(1, 0);
                  this.getUnit(0).addStatus(2, 0);
                  this.getUnit(0).addStatus(3, 0);
                  this.getUnit(0).addStatus(6, 2);
                  this.getUnit(0).setMode(2);
                  // Each living unit on the target side gets statuses 0-3 set to 0, status 6 set
                  // to 2, mode 2, and then heal(hp(), maxHp()).
                  this.getUnit(0).heal(this.getUnit(0).hp(), this.getUnit(0).maxHp());
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).hp();
                  this.getUnit(1).addStatus(0, 0);
                  this.getUnit(1).addStatus(1, 0);
                  this.getUnit(1).addStatus(2, 0);
                  this.getUnit(1).addStatus(3, 0);
                  this.getUnit(1).addStatus(6, 2);
                  this.getUnit(1).setMode(2);
                  this.getUnit(1).heal(this.getUnit(1).hp(), this.getUnit(1).maxHp());
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).hp();
                  this.getUnit(2).addStatus(0, 0);
                  this.getUnit(2).addStatus(1, 0);
                  this.getUnit(2).addStatus(2, 0);
                  this.getUnit(2).addStatus(3, 0);
                  this.getUnit(2).addStatus(6, 2);
                  this.getUnit(2).setMode(2);
                  this.getUnit(2).heal(this.getUnit(2).hp(), this.getUnit(2).maxHp());
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).hp();
                  this.getUnit(3).addStatus(0, 0);
                  this.getUnit(3).addStatus(1, 0);
                  this.getUnit(3).addStatus(2, 0);
                  this.getUnit(3).addStatus(3, 0);
                  this.getUnit(3).addStatus(6, 2);
                  this.getUnit(3).setMode(2);
                  this.getUnit(3).heal(this.getUnit(3).hp(), this.getUnit(3).maxHp());
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).hp();
                  this.getUnit(4).addStatus(0, 0);
                  this.getUnit(4).addStatus(1, 0);
                  this.getUnit(4).addStatus(2, 0);
                  this.getUnit(4).addStatus(3, 0);
                  this.getUnit(4).addStatus(6, 2);
                  this.getUnit(4).setMode(2);
                  this.getUnit(4).heal(this.getUnit(4).hp(), this.getUnit(4).maxHp());
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).hp();
                  this.getUnit(5).addStatus(0, 0);
                  this.getUnit(5).addStatus(1, 0);
                  this.getUnit(5).addStatus(2, 0);
                  this.getUnit(5).addStatus(3, 0);
                  this.getUnit(5).addStatus(6, 2);
                  this.getUnit(5).setMode(2);
                  this.getUnit(5).heal(this.getUnit(5).hp(), this.getUnit(5).maxHp());
               }
            }
         }
         break;
      case 10:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 5);
         }
         break;
      case 11:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                  this.getUnit(0).miss();
               } else {
                  this.getUnit(0).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                  this.getUnit(1).miss();
               } else {
                  this.getUnit(1).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                  this.getUnit(2).miss();
               } else {
                  this.getUnit(2).hit(1, damage / 3);
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                  this.getUnit(3).miss();
               } else {
                  this.getUnit(3).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                  this.getUnit(4).miss();
               } else {
                  this.getUnit(4).hit(1, damage / 3);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (RandomUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                  this.getUnit(5).miss();
               } else {
                  this.getUnit(5).hit(1, damage / 3);
               }
            }
         }
         break;
      case 12:
         switch(this.actionCode) {
         case 1:
            if (RandomUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else if (target != null && !target.dead) {
               target.hit(1, damage);
            }
            break;
         case 2:
            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                     this.getUnit(0).miss();
                  } else {
                     this.getUnit(0).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                     this.getUnit(1).miss();
                  } else {
                     this.getUnit(1).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                     this.getUnit(2).miss();
                  } else {
                     this.getUnit(2).hit(1, damage / 3);
                  }
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                     this.getUnit(3).miss();
                  } else {
                     this.getUnit(3).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                     this.getUnit(4).miss();
                  } else {
                     this.getUnit(4).hit(1, damage / 3);
                  }
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                     this.getUnit(5).miss();
                  } else {
                     this.getUnit(5).hit(1, damage / 3);
                  }
               }
            }
         }
         break;
      case 13:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (target != null && !target.dead) {
            target.hit(1, damage / 3);
         }
         break;
      case 18:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else {
            target.hit(1, damage);
            // The marker lands at a random offset of up to 20 pixels sideways and 10 up or down
            // from a point 40 above the target.
            dialogPanel.add(2, target.posX + RandomUtil.randomRange(-20, 20), target.posY - 40 + RandomUtil.randomRange(-10, 10));
         }
         break;
      case 20:
         switch(this.actionCode) {
         case 2:
            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(0, 3);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(0, 3);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(0, 3);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(0, 3);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(0, 3);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(0, 3);
               }
            }
         }
         break;
      case 21:
      case 22:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 10);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 10);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 10);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 10);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 10);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 10);
            }
         }
         break;
      case 23:
         // The effect is added only when findIdleSlot finds a slot. A result of -1 means none, and
         // the skill then does nothing.
         if ((slot = this.findIdleSlot(this.activeIndex)) != -1) {
            this.addSkillEffect(slot, (byte)3);
         }
         break;
      case 24:
         switch(this.actionCode) {
         case -1:
            // These four calls run on the target slot with no presence or death check.
            this.getUnit(this.targetIndex).heal(0, 0);
            this.getUnit(this.targetIndex).addStatus(7, 3);
            this.getUnit(this.targetIndex).hit(1, 3, 30);
            this.getUnit(this.targetIndex).addEffect(1, 3, 30);
         }
         break;
      case 25:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 26:
         // findIdleSlot is evaluated twice. The second call supplies the slot that is used.
         if (this.findIdleSlot(this.activeIndex) != -1) {
            this.addSkillEffect(this.findIdleSlot(this.activeIndex), (byte)4);
         }
         break;
      case 31:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 4);
            if (RandomUtil.randomBelow(100) < 40) {
               this.getUnit(this.targetIndex).addStatus(1, 3);
            }
         }
         break;
      case 32:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 34:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 35:
         switch(this.actionCode) {
         case 2:
            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(0, 3);
                  // Each affected unit gets a marker 40 pixels above its position.
                  dialogPanel.add(10, this.getUnit(0).posX, this.getUnit(0).posY - 40);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(1).posX, this.getUnit(1).posY - 40);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(2).posX, this.getUnit(2).posY - 40);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(3).posX, this.getUnit(3).posY - 40);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(4).posX, this.getUnit(4).posY - 40);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(5).posX, this.getUnit(5).posY - 40);
               }
            }
         }
         break;
      case 36:
         switch(this.actionCode) {
         case 2:
            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  this.getUnit(0).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(0).posX, this.getUnit(0).posY - 40);
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  this.getUnit(1).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(1).posX, this.getUnit(1).posY - 40);
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  this.getUnit(2).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(2).posX, this.getUnit(2).posY - 40);
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  this.getUnit(3).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(3).posX, this.getUnit(3).posY - 40);
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  this.getUnit(4).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(4).posX, this.getUnit(4).posY - 40);
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  this.getUnit(5).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(5).posX, this.getUnit(5).posY - 40);
               }
            }
         }
         break;
      case 37:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            // Deals one less than the target's level, so a level of 1 yields 0.
            this.getUnit(this.targetIndex).hit(1, this.getUnit(this.targetIndex).level - 1);
         }
         break;
      case 38:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // Unit 0's own attack replaces damage, and that value is then reused for units 1
               // and 2. When unit 0 is absent or dead, they take the caster's damage.
               damage = this.getUnit(0).attack();
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 40:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 8);
         }
         break;
      case 42:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 8);
         }
         break;
      case 43:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 8);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 8);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 8);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 8);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 8);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 8);
            }
         }
         break;
      case 44:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 3);
         }
         break;
      case 45:
         if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            // Drains 30 percent of the target's level, rounded down but at least 1, and heals the
            // caster by the same amount. Level 7 gives 2, and level 3 gives 0, raised to 1.
            amount = target.level * 30 / 100;
            if (amount < 1) {
               amount = 1;
            }

            target.hit(1, amount);
            caster.heal(amount, 0);
         }
         break;
      case 46:
         amount = 0;
         // The drain runs only when the target is in slots 3-5. Otherwise amount stays 0 and the
         // caster still receives heal(0, 0).
         if (this.targetIndex >= 3) {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               amount += this.getUnit(3).level * 30 / 100;
               // Lowers level and mp by 30 percent each, rounded toward zero. Level 50 and mp 20
               // give -15 and -6. The same level share is added to amount.
               this.getUnit(3).adjust(-this.getUnit(3).level * 30 / 100, -this.getUnit(3).mp * 30 / 100);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               amount += this.getUnit(4).level * 30 / 100;
               this.getUnit(4).adjust(-this.getUnit(4).level * 30 / 100, -this.getUnit(4).mp * 30 / 100);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               amount += this.getUnit(5).level * 30 / 100;
               this.getUnit(5).adjust(-this.getUnit(5).level * 30 / 100, -this.getUnit(5).mp * 30 / 100);
            }
         }

         this.getUnit(this.activeIndex).heal(amount, 0);
         break;
      case 49:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // The status roll comes before the hit on each unit and does not depend on evasion.
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(0).addStatus(1, 3);
               }

               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(1).addStatus(1, 3);
               }

               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(2).addStatus(1, 3);
               }

               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(3).addStatus(1, 3);
               }

               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(4).addStatus(1, 3);
               }

               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (RandomUtil.randomBelow(100) < 30) {
                  this.getUnit(5).addStatus(1, 3);
               }

               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 50:
         if ((slot = this.findIdleSlot(this.activeIndex)) != -1) {
            this.addSkillEffect(slot, (byte)14);
         }
         break;
      case 51:
         if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 6);
         }
         break;
      case 54:
         if (this.targetIndex < 3) {
            // The && short-circuits, so the 60 percent roll is drawn only for units that are
            // present and alive.
            if (this.hasUnit(0) && !this.getUnit(0).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(0).addStatus(1, 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(1).addStatus(1, 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(2).addStatus(1, 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(3).addStatus(1, 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(4).addStatus(1, 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead && RandomUtil.randomBelow(100) < 60) {
               this.getUnit(5).addStatus(1, 3);
            }
         }
         break;
      case 55:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 8);
         }
         break;
      case 56:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // Each living unit has an even chance of taking statuses 0-3 with a marker, or else
               // hit(4) plus a HUD damage number.
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(0).addStatus(0, 3);
                  this.getUnit(0).addStatus(1, 3);
                  this.getUnit(0).addStatus(2, 3);
                  this.getUnit(0).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(0).posX, this.getUnit(0).posY - 40);
               } else {
                  this.getUnit(0).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(0).icon, this.getUnit(0).hudY - 40);
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(1).addStatus(1, 3);
                  this.getUnit(1).addStatus(2, 3);
                  this.getUnit(1).addStatus(3, 3);
                  this.getUnit(1).addStatus(0, 3);
                  dialogPanel.add(10, this.getUnit(1).posX, this.getUnit(1).posY - 40);
               } else {
                  this.getUnit(1).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(1).icon, this.getUnit(1).hudY - 40);
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(2).addStatus(0, 3);
                  this.getUnit(2).addStatus(1, 3);
                  this.getUnit(2).addStatus(2, 3);
                  this.getUnit(2).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(2).posX, this.getUnit(2).posY - 40);
               } else {
                  this.getUnit(2).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(2).icon, this.getUnit(2).hudY - 40);
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(3).addStatus(0, 3);
                  this.getUnit(3).addStatus(1, 3);
                  this.getUnit(3).addStatus(2, 3);
                  this.getUnit(3).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(3).posX, this.getUnit(3).posY - 40);
               } else {
                  this.getUnit(3).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(3).icon, this.getUnit(3).hudY - 40);
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(4).addStatus(0, 3);
                  this.getUnit(4).addStatus(1, 3);
                  this.getUnit(4).addStatus(2, 3);
                  this.getUnit(4).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(4).posX, this.getUnit(4).posY - 40);
               } else {
                  this.getUnit(4).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(4).icon, this.getUnit(4).hudY - 40);
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (RandomUtil.randomBelow(100) < 50) {
                  this.getUnit(5).addStatus(0, 3);
                  this.getUnit(5).addStatus(1, 3);
                  this.getUnit(5).addStatus(2, 3);
                  this.getUnit(5).addStatus(3, 3);
                  dialogPanel.add(10, this.getUnit(5).posX, this.getUnit(5).posY - 40);
               } else {
                  this.getUnit(5).hit(4);
                  HudOverlay.addDamageNumber(0, 0, this.getUnit(5).icon, this.getUnit(5).hudY - 40);
               }
            }
         }
         break;
      case 57:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 58:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage / 3);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage / 3);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage / 3);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage / 3);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage / 3);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage / 3);
            }
         }
         break;
      case 60:
         if ((slot = this.findIdleSlot(this.activeIndex)) != -1) {
            this.addSkillEffect(slot, (byte)7);
         }
         break;
      case 61:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               this.getUnit(0).hit(1, damage);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, damage);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, damage);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, damage);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, damage);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, damage);
            }
         }
         break;
      case 62:
         if (RandomUtil.randomBelow(100) < target.evadeRate()) {
            target.miss();
         } else if (this.hasUnit(this.targetIndex) && !this.getUnit(this.targetIndex).dead) {
            this.getUnit(this.targetIndex).hit(1, damage / 6);
         }
         break;
      // Skill 63 deliberately does nothing here.
      case 63:
         break;
      case 64:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // A 20 percent chance applies statuses 0-3. On any other roll the unit shows a
               // miss, so every living unit gets one visible result.
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(0).addStatus(0, 3);
                  this.getUnit(0).addStatus(1, 3);
                  this.getUnit(0).addStatus(2, 3);
                  this.getUnit(0).addStatus(3, 3);
               } else {
                  this.getUnit(0).miss();
               }
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(1).addStatus(0, 3);
                  this.getUnit(1).addStatus(1, 3);
                  this.getUnit(1).addStatus(2, 3);
                  this.getUnit(1).addStatus(3, 3);
               } else {
                  this.getUnit(1).miss();
               }
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(2).addStatus(0, 3);
                  this.getUnit(2).addStatus(1, 3);
                  this.getUnit(2).addStatus(2, 3);
                  this.getUnit(2).addStatus(3, 3);
               } else {
                  this.getUnit(2).miss();
               }
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(3).addStatus(0, 3);
                  this.getUnit(3).addStatus(1, 3);
                  this.getUnit(3).addStatus(2, 3);
                  this.getUnit(3).addStatus(3, 3);
               } else {
                  this.getUnit(3).miss();
               }
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(4).addStatus(0, 3);
                  this.getUnit(4).addStatus(1, 3);
                  this.getUnit(4).addStatus(2, 3);
                  this.getUnit(4).addStatus(3, 3);
               } else {
                  this.getUnit(4).miss();
               }
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               if (RandomUtil.randomBelow(100) < 20) {
                  this.getUnit(5).addStatus(0, 3);
                  this.getUnit(5).addStatus(1, 3);
                  this.getUnit(5).addStatus(2, 3);
                  this.getUnit(5).addStatus(3, 3);
               } else {
                  this.getUnit(5).miss();
               }
            }
         }
         break;
      case 65:
         // The first roll is a flat 40 percent, with no ordinary evasion roll. After a success,
         // only an evadeRate of exactly 100 still turns the hit into a miss.
         if (RandomUtil.randomBelow(100) < 40) {
            if (target.evadeRate() == 100) {
               target.miss();
            } else {
               // The fixed amount is meant to exceed any unit's remaining level or hp, so the hit
               // ends the unit.
               target.hit(1, 9999999);
            }
         } else {
            target.miss();
         }
         break;
      case 66:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // Leaves each living unit on the side with exactly one point of level.
               this.getUnit(0).hit(1, this.getUnit(0).level - 1);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, this.getUnit(1).level - 1);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, this.getUnit(2).level - 1);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, this.getUnit(3).level - 1);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, this.getUnit(4).level - 1);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, this.getUnit(5).level - 1);
            }
         }
         break;
      case 67:
         if (this.targetIndex < 3) {
            if (this.hasUnit(0) && !this.getUnit(0).dead) {
               // The flat amount applies to every living unit on the side, with no evasion roll.
               this.getUnit(0).hit(1, 999999);
            }

            if (this.hasUnit(1) && !this.getUnit(1).dead) {
               this.getUnit(1).hit(1, 999999);
            }

            if (this.hasUnit(2) && !this.getUnit(2).dead) {
               this.getUnit(2).hit(1, 999999);
            }
         } else {
            if (this.hasUnit(3) && !this.getUnit(3).dead) {
               this.getUnit(3).hit(1, 999999);
            }

            if (this.hasUnit(4) && !this.getUnit(4).dead) {
               this.getUnit(4).hit(1, 999999);
            }

            if (this.hasUnit(5) && !this.getUnit(5).dead) {
               this.getUnit(5).hit(1, 999999);
            }
         }
         break;
      case 68:
         // Hits the target for a flat 100, ignoring the computed damage and evasion.
         target.hit(1, 100);
         break;
      case 69:
         // Adds effects 20 and 21 at fixed slots 0 and 2, whatever the active unit or target is.
         this.addSkillEffect(0, (byte)20);
         this.addSkillEffect(2, (byte)21);
         break;
      default:
         // Default resolution by actionCode. -2 and -1 hit the target slot directly, with no
         // evasion or death check. 1 hits one target with evasion. 2 hits every living unit on the
         // target's side, each with its own evasion roll. Any other code does nothing.
         switch(this.actionCode) {
         case -2:
            if (this.hasUnit(this.targetIndex)) {
               this.getUnit(this.targetIndex).hit(1, damage);
            }
            break;
         case -1:
            if (this.hasUnit(this.targetIndex)) {
               this.getUnit(this.targetIndex).hit(1, damage);
            }
            break;
         case 1:
            if (RandomUtil.randomBelow(100) < target.evadeRate()) {
               target.miss();
            } else if (target != null && !target.dead) {
               target.hit(1, damage);
            }
            break;
         case 2:
            if (this.targetIndex < 3) {
               if (this.hasUnit(0) && !this.getUnit(0).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(0).evadeRate()) {
                     this.getUnit(0).miss();
                  } else {
                     this.getUnit(0).hit(1, damage);
                  }
               }

               if (this.hasUnit(1) && !this.getUnit(1).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(1).evadeRate()) {
                     this.getUnit(1).miss();
                  } else {
                     this.getUnit(1).hit(1, damage);
                  }
               }

               if (this.hasUnit(2) && !this.getUnit(2).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(2).evadeRate()) {
                     this.getUnit(2).miss();
                  } else {
                     this.getUnit(2).hit(1, damage);
                  }
               }
            } else {
               if (this.hasUnit(3) && !this.getUnit(3).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(3).evadeRate()) {
                     this.getUnit(3).miss();
                  } else {
                     this.getUnit(3).hit(1, damage);
                  }
               }

               if (this.hasUnit(4) && !this.getUnit(4).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(4).evadeRate()) {
                     this.getUnit(4).miss();
                  } else {
                     this.getUnit(4).hit(1, damage);
                  }
               }

               if (this.hasUnit(5) && !this.getUnit(5).dead) {
                  if (RandomUtil.randomBelow(100) < this.getUnit(5).evadeRate()) {
                     this.getUnit(5).miss();
                  } else {
                     this.getUnit(5).hit(1, damage);
                  }
               }
            }
         }
      }

   }
}
