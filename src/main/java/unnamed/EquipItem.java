/*
 * Holds one equipment piece: either a weapon (type 0) or a gem-table item (types 1 to 3). create
 * builds it and initStats copies its stats from the ItemData tables. A weapon levels up through
 * addExperience, and each level adds 5 to stats[4]. A weapon holds up to four sub-items, whose 14
 * stats are added on equip and subtracted on unequip. Slots open by the weapon table's count, and
 * the fourth slot also opens at level 10.
 */
package unnamed;

public final class EquipItem {
   public int type = 0;
   public int itemId = 0;
   public int baseStat = 0;
   public int count = 0;
   public int[] stats = new int[14];
   public boolean unlocked = false;
   public int experience = 0;
   public int level = 1;
   public EquipItem[] subItems = new EquipItem[]{null, null, null, null};
   public boolean[] slotUnlocked = new boolean[]{false, false, false, false};
   /**
    * getLevelCap indexes this table by weaponProps column 8, so that column must hold 0 to 2.
    */
   public static int[] levelCaps = new int[]{40512, 240895, 15879936};

   public final String getDescription(int line) {
      if (this.type == 0) {
         String text = ItemData.weaponTexts[this.itemId][line];
         // A weapon whose property column 3 is 0, other than item 32, appends its current stats[4]
         // and stats[6] to its second description line.
         if (ItemData.weaponProps[this.itemId][3] == 0 && line == 1 && this.itemId != 32) {
            text = text + "L\u1ef1c c\u00f4ng k\u00edch +" + this.stats[4];
            text = text + "T\u1ef7 s\u1ed1 b\u1ea1o k\u00edch +" + this.stats[6];
         }

         return text;
      } else {
         return this.type != 1 && this.type != 2 && this.type != 3 ? new String("") : ItemData.gemTexts[this.itemId][line];
      }
   }

   public final void initStats() {
      if (this.type == 0) {
         // Only the first 12 of the 14 stat entries come from the tables; entries 12 and 13 keep
         // their current values.
         for(int index = 0; index < 12; ++index) {
            this.stats[index] = ItemData.weaponStats[this.itemId][index];
         }

         this.baseStat = ItemData.weaponProps[this.itemId][0];
         for(int index = 0; index < ItemData.weaponProps[this.itemId][2]; ++index) {
            this.slotUnlocked[index] = true;
         }
      } else {
         for(int index = 0; index < 12; ++index) {
            this.stats[index] = ItemData.gemStats[this.itemId][index];
         }

         this.baseStat = ItemData.gemProps[this.itemId][0];
         // The type is refined here. Gem ids 11 to 50 become type 2, a gem whose first text line
         // ends with the given suffix becomes type 3, and the rest stay 1. getDescription reads
         // gemTexts here because type is still 1.
         if (this.itemId >= 11 && this.itemId <= 50) {
            this.type = 2;
         } else if (this.getDescription(0).endsWith("Th\u1ea1ch")) {
            this.type = 3;
         }
      }

   }

   public static final EquipItem create(int kind, int itemId) {
      EquipItem item;
      (item = new EquipItem()).type = kind == 0 ? 0 : 1;
      item.itemId = itemId;
      item.initStats();
      item.count = 1;
      return item;
   }

   public final void addExperience(int amount) {
      if (this.level >= 10) {
         this.experience = 0;
      } else {
         this.experience += amount;
         // Gains at most one level per call. Example: level 3 with 25 experience plus 10 gives 35,
         // keeps 5 and becomes level 4.
         if (this.experience >= this.level * 10) {
            this.experience -= this.level * 10;
            ++this.level;
            ShopMenu.attackBefore = this.stats[4];
            this.stats[4] += 5;
            ShopMenu.attackAfter = this.stats[4];
            BattleData.updateEquipStats();
            GameManager.hero.applyEquipBonuses();
            Actor.spawnActor(GameManager.hero.getActorField(16399), GameManager.hero.posX, GameManager.hero.posY - 12288, false).playAnim(18);
            GameManager.switchScreen(20);
            ShopMenu.openScreen(21);
         }

         // Runs only on the call that reaches level 10, because every later call takes the first
         // branch.
         if (this.level >= 10) {
            GameManager.hero.addMessage(0, "Ch\u00fa \u00fd v\u0169 kh\u00ed \u0111\u00e3 \u0111\u1ea1t c\u1ea5p cao nh\u1ea5t!", (byte)0);
            GameManager.hero.addMessage(0, "L\u1ed7 c\u1ea5p cao nh\u1ea5t tr\u00ean trang b\u1ecb \u0111\u00e3 m\u1edf!", (byte)0);
            this.slotUnlocked[3] = true;
         }

      }
   }

   public final boolean equipSubItem(int slot, EquipItem source) {
      if (!this.slotUnlocked[slot]) {
         return false;
      } else if (this.subItems[slot] != null) {
         return false;
      } else {
         // Builds a new item from source's id, so source is left unchanged. slot must be 0 to 3.
         this.subItems[slot] = create(1, source.itemId);
         this.subItems[slot].initStats();

         for(int index = 0; index < 14; ++index) {
            this.stats[index] += this.subItems[slot].stats[index];
         }

         return true;
      }
   }

   public final boolean unequipSubItem(int slot) {
      if (!this.slotUnlocked[slot]) {
         return false;
      } else if (this.subItems[slot] == null) {
         return false;
      } else {
         for(int index = 0; index < 14; ++index) {
            this.stats[index] -= this.subItems[slot].stats[index];
         }

         this.subItems[slot] = null;
         return true;
      }
   }

   public final int getLevelCap() {
      short grade = ItemData.weaponProps[this.itemId][8];
      return levelCaps[grade];
   }
}
