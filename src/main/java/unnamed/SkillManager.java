/*
 * Runs the seal skills. tryCastSkill picks the seal from the first unlocked equipped slot, and
 * rollSkillChance decides by a random roll whether it fires and sets a cooldown. applySkill then
 * raises attack, sets a stun, poison or timer value, or raises a flag. removeSkill undoes the
 * effect and clears the cooldown, the effect sprite and GameManager.sceneActive, which
 * tryCastSkill sets on a successful cast and checks to block a new one. Levels run 1 to 3 and
 * index the per-level arrays as level - 1.
 */
package unnamed;

public final class SkillManager {
   /**
    * Skill 2 raises index 0 and skill 1 raises index 1; removeSkill lowers each again.
    */
   public static boolean[] activeFlags = new boolean[2];
   public static String[] skillNames = new String[]{"C\u00f4ng k\u00edch \u1ea5n k\u00fd", "K\u1ecbch \u0111\u1ed9c \u1ea5n k\u00fd", "H\u00f4n m\u00ea \u1ea5n k\u00fd", "Tinh l\u1ef1c \u1ea5n k\u00fd", "Ma nh\u00e2n \u1ea5n k\u00fd", "T\u1ee9c t\u1eed \u1ea5n k\u00fd"};
   public static String[][] skillDescriptions = new String[][]{{"10% t\u1ef7 l\u1ec7 nh\u00e2n v\u1eadt ch\u00ednh gia t\u0103ng 50% l\u1ef1c c\u00f4ng k\u00edch", "20% t\u1ef7 l\u1ec7 nh\u00e2n v\u1eadt ch\u00ednh gia t\u0103ng 100% l\u1ef1c c\u00f4ng k\u00edch", "30% t\u1ef7 l\u1ec7 nh\u00e2n v\u1eadt ch\u00ednh gia t\u0103ng 150% l\u1ef1c c\u00f4ng k\u00edch"}, {"10% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n tr\u00fang \u0111\u1ed9c 1 gi\u00e2y, m\u1ed7i gi\u00e2y \u0111\u1ecbch nh\u00e2n t\u1ed5n th\u01b0\u01a1ng 5% t\u1ed5ng l\u01b0\u1ee3ng m\u00e1u, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "20% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n b\u00ecnh th\u01b0\u1eddng tr\u00fang \u0111\u1ed9c 2 gi\u00e2y, m\u1ed7i gi\u00e2y \u0111\u1ecbch nh\u00e2n t\u1ed5n th\u01b0\u01a1ng 5% t\u1ed5ng l\u01b0\u1ee3ng m\u00e1u, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "30% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n b\u00ecnh th\u01b0\u1eddng tr\u00fang \u0111\u1ed9c 3 gi\u00e2y, m\u1ed7i gi\u00e2y \u0111\u1ecbch nh\u00e2n t\u1ed5n th\u01b0\u01a1ng 5% t\u1ed5ng l\u01b0\u1ee3ng m\u00e1u, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3"}, {"10% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n h\u00f4n m\u00ea 1 gi\u00e2y, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "20% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n b\u00ecnh th\u01b0\u1eddng h\u00f4n m\u00ea 2 gi\u00e2y, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "30% t\u1ef7 l\u1ec7 l\u00e0m \u0111\u1ecbch nh\u00e2n b\u00ecnh th\u01b0\u1eddng h\u00f4n m\u00ea 3 gi\u00e2y, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3"}, {"10% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh c\u00f4ng k\u00edch t\u00edch \u0111i\u1ec3m n\u0103ng l\u1ef1c t\u0103ng c\u01b0\u1eddng g\u1ea5p ba", "20% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh c\u00f4ng k\u00edch t\u00edch \u0111i\u1ec3m n\u0103ng l\u1ef1c t\u0103ng c\u01b0\u1eddng g\u1ea5p ba", "30% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh c\u00f4ng k\u00edch t\u00edch \u0111i\u1ec3m n\u0103ng l\u1ef1c t\u0103ng c\u01b0\u1eddng g\u1ea5p ba"}, {"10% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh v\u00f4 \u0111\u1ecbch 3 gi\u00e2y", "20% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh v\u00f4 \u0111\u1ecbch 6 gi\u00e2y", "30% t\u1ef7 l\u1ec7 khi\u1ebfn cho nh\u00e2n v\u1eadt ch\u00ednh v\u00f4 \u0111\u1ecbch 9 gi\u00e2y"}, {"1% m\u1ed9t k\u00edch ph\u1ea3i gi\u1ebft qu\u00e1i v\u1eadt b\u00ecnh th\u01b0\u1eddng, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "2% m\u1ed9t k\u00edch ph\u1ea3i gi\u1ebft qu\u00e1i v\u1eadt b\u00ecnh th\u01b0\u1eddng, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3", "3% m\u1ed9t k\u00edch ph\u1ea3i gi\u1ebft qu\u00e1i v\u1eadt b\u00ecnh th\u01b0\u1eddng, \u0111\u1ed1i v\u1edbi Tr\u00f9m kh\u00f4ng c\u00f3 hi\u1ec7u qu\u1ea3"}};
   /**
    * Level of each of the six skills. Level 0 makes rollSkillChance return false, so tryCastSkill
    * never passes level 0 to applySkill.
    */
   public static int[] skillLevels = new int[]{1, 0, 0, 0, 0, 0};
   /**
    * A successful roll sets this to 3000, 4000 or 5000. tryCastSkill does nothing while it is
    * above zero, and removeSkill sets it back to 0.
    */
   public static int cooldownMillis = 0;
   public static short stunTicks = 0;
   public static short poisonTicks = 0;
   public static boolean tripleEnergy = false;
   public static boolean instantKill = false;
   /**
    * Attack bonus granted per level. applySkill adds it to both currentStats[4] and stats[4], and
    * removeSkill subtracts the same stored amount even if attack has changed since.
    */
   public static int[] bonusAttack = new int[]{0, 0, 0};
   public static Actor effectSprite = null;

   /**
    * For skill 0, level must be 1 to 3, because bonusAttack[level - 1] is read whatever the level
    * is.
    */
   public static final void applySkill(int skillType, int level) {
      switch(skillType) {
         case 0:
            if (level == 1) {
               // The bonus comes from attack at cast time. Example: with attack 90, level 1 adds
               // 45, level 2 adds 90 and level 3 adds 135.
               bonusAttack[0] = GameManager.hero.currentStats[4] / 2;
               GameManager.hero.addMessage(0, "L\u1ef1c c\u00f4ng k\u00edch +50%", (byte)0);
            } else if (level == 2) {
               bonusAttack[1] = GameManager.hero.currentStats[4];
               GameManager.hero.addMessage(0, "L\u1ef1c c\u00f4ng k\u00edch +100%", (byte)0);
            } else if (level == 3) {
               bonusAttack[2] = GameManager.hero.currentStats[4] * 3 / 2;
               GameManager.hero.addMessage(0, "L\u1ef1c c\u00f4ng k\u00edch +150%", (byte)0);
            }

            GameManager.hero.currentStats[4] += bonusAttack[level - 1];
            GameManager.hero.stats[4] += bonusAttack[level - 1];
            if (GameManager.hero.stats[4] < 0) {
               skillType = 0;
            }
            break;
         case 1:
            activeFlags[1] = true;
            if (level == 1) {
               // Poison gets 1, 2 or 3 and stun below gets 20, 40 or 60, chosen by level; any
               // other level leaves the old value.
               poisonTicks = 1;
            } else if (level == 2) {
               poisonTicks = 2;
            } else if (level == 3) {
               poisonTicks = 3;
            }
            break;
         case 2:
            activeFlags[0] = true;
            if (level == 1) {
               stunTicks = 20;
            } else if (level == 2) {
               stunTicks = 40;
            } else if (level == 3) {
               stunTicks = 60;
            }
            break;
         case 3:
            // Skills 3 and 5 only raise a flag, so their level does not change the effect here.
            tripleEnergy = true;
            break;
         case 4:
            if (level == 1) {
               // Skill 4 sets the hero's stunTimer to 45, 90 or 135, and removeSkill leaves that
               // timer as it is.
               GameManager.hero.stunTimer = 45;
            } else if (level == 2) {
               GameManager.hero.stunTimer = 90;
            } else if (level == 3) {
               GameManager.hero.stunTimer = 135;
            }
            break;
         case 5:
            instantKill = true;
            break;
         default:
            System.out.println("\u1ea4n k\u00fd lo\u1ea1i kh\u00e1c xu\u1ea5t l\u1ed7i!!");
      }

   }

   /**
    * Pass the same level used in applySkill, so the skill-0 branch subtracts and zeroes the bonus
    * stored for that level.
    */
   public static final void removeSkill(int skillType, int level) {
      cooldownMillis = 0;
      effectSprite = null;
      GameManager.sceneActive = false;
      switch(skillType) {
         case 0:
            skillType = 0;
            GameManager.hero.currentStats[4] -= bonusAttack[level - 1];
            GameManager.hero.stats[4] -= bonusAttack[level - 1];
            bonusAttack[level - 1] = 0;
            return;
         case 1:
            activeFlags[1] = false;
            poisonTicks = 0;
            return;
         case 2:
            activeFlags[0] = false;
            stunTicks = 0;
            return;
         // Skill 3 clears its flag and falls through to the break; skill 4 has nothing to undo
         // here.
         case 3:
            tripleEnergy = false;
         case 4:
         default:
            break;
         case 5:
            instantKill = false;
      }

   }

   /**
    * For skills 0 to 4, levels 1 to 3 succeed when randomRange(0, 100) returns below 10, 20 or 30;
    * skill 5 needs below 2, 5 or 10. A failed roll, another level or an unknown skill prints a
    * message and returns false.
    */
   public static final boolean rollSkillChance(int skillType, int level) {
      switch(skillType) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            if (level == 1 && ArrayIo.randomRange(0, 100) < 10) {
               // Higher levels also get longer cooldowns: 3000, 4000 and 5000.
               cooldownMillis = 3000;
               return true;
            } else if (level == 2 && ArrayIo.randomRange(0, 100) < 20) {
               cooldownMillis = 4000;
               return true;
            } else if (level == 3 && ArrayIo.randomRange(0, 100) < 30) {
               cooldownMillis = 5000;
               return true;
            }
            break;
         case 5:
            if (level == 1 && ArrayIo.randomRange(0, 100) < 2) {
               cooldownMillis = 3000;
               return true;
            } else if (level == 2 && ArrayIo.randomRange(0, 100) < 5) {
               cooldownMillis = 4000;
               return true;
            } else if (level == 3 && ArrayIo.randomRange(0, 100) < 10) {
               cooldownMillis = 5000;
               return true;
            }
            break;
         default:
            System.out.println("\u1ea4n k\u00fd ph\u00e1t ra c\u00f3 x\u00e1c su\u1ea5t l\u1ed7i!!");
            return false;
      }

      System.out.println("\u1ea4n k\u00fd kh\u00f4ng th\u1ec3 ph\u00e1t ra!!!");
      return false;
   }

   public static final void tryCastSkill() {
      // No cast happens on map 0, while a skill is active or while the cooldown runs.
      if (GameManager.currentMapId != 0) {
         if (!GameManager.sceneActive) {
            if (cooldownMillis > 0) {
               return;
            }

            // Slot 1 is tried only when slot 0 is not unlocked, so at most one seal is rolled per
            // call. The seal id indexes skillLevels, so it must be 0 to 5.
            if (BattleData.equipped[0].unlocked) {
               BattleScreen.castSealId = ShopMenu.equippedSealA;
               if (rollSkillChance(BattleScreen.castSealId, skillLevels[BattleScreen.castSealId])) {
                  GameManager.sceneActive = true;
                  // Only one effect sprite exists at a time; removeSkill nulls it, so the next
                  // cast spawns a new one.
                  if (effectSprite == null) {
                     // hero position is fixed-point, shifted down to pixels
                     effectSprite = Actor.spawnActor(GameManager.hero.getActorField(16399), GameManager.hero.posX >> 8, GameManager.hero.posY >> 8, false);
                     effectSprite.animation.setAnimation(19);
                     effectSprite.animation.frameIndex = 0;
                     effectSprite.animation.frameTick = 0;
                  }

                  applySkill(BattleScreen.castSealId, skillLevels[BattleScreen.castSealId]);
               }
            } else if (BattleData.equipped[1].unlocked) {
               BattleScreen.castSealId = ShopMenu.equippedSealB;
               if (rollSkillChance(BattleScreen.castSealId, skillLevels[BattleScreen.castSealId])) {
                  GameManager.sceneActive = true;
                  if (effectSprite == null) {
                     effectSprite = Actor.spawnActor(GameManager.hero.getActorField(16399), GameManager.hero.posX >> 8, GameManager.hero.posY >> 8, false);
                     // Starts animation 19 through playAnim, where the slot-0 branch sets the
                     // animation, frame and tick by hand.
                     effectSprite.playAnim(19);
                  }

                  applySkill(BattleScreen.castSealId, skillLevels[BattleScreen.castSealId]);
               }
            }
         }

      }
   }
}
