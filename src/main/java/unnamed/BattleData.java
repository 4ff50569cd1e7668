/*
 * Keeps the player's inventory as static state. equipList holds type-0 items, one per entry;
 * bagItems holds type-1 items stacked by count; the five-slot equipped array feeds the fourteen
 * sums in equipStats. Items are built with EquipItem.create, then added, sold, used or combined
 * here. Equipping moves an entry between equipList and a slot, adjusts equipStats and calls
 * GameManager.hero.applyEquipBonuses. The filter methods rebuild filteredItems or
 * filteredBuffItems together with an index map, so a row of a filtered view can be turned back
 * into a list position for getItem, useItem and the other index-based calls.
 */
package unnamed;

import java.util.Vector;

public final class BattleData {

    public static Vector bagItems = new Vector();
    public static Vector equipList = new Vector();

    /**
     * One slot per equipped item; getItemCategory values 0, 1 and 2 select slots 0, 1 and 2 in
     * equipItem. Only entries whose unlocked flag is set count toward equipStats.
     */
    public static EquipItem[] equipped = new EquipItem[]{null, null, null, null, null};
    /**
     * Per-stat sums over the unlocked equipped items; equipItem and unequipItem loop over all
     * fourteen entries.
     */
    public static int[] equipStats = new int[14];

    public static Vector filteredItems = new Vector();
    /**
     * Maps the n-th entry of filteredItems to its position in equipList or bagItems; it has room
     * for 100 matches.
     */
    public static int[] indexMap = new int[100];
    public static int filteredCount = 0;

    /**
     * Id of the item last taken out of slot 1 by unequipItem.
     */
    public static int lastWeaponId = 0;
    /**
     * When false, the teleporting item handled in useItem does nothing.
     */
    public static boolean enabled = true;

    /**
     * Separate filtered view for filterByStatType, so building it leaves filteredItems and
     * indexMap untouched.
     */
    public static Vector filteredBuffItems = new Vector();
    public static int[] buffIndexMap = new int[100];
    public static int filteredBuffCount = 0;

    /**
     * Changes the stock of one item. A type-0 item is dropped from equipList by
     * Vector.removeElement, which finds the first entry equal to the freshly created item. Type-1
     * bag entries with a matching description get delta added and are removed once the count
     * reaches zero or below; a stack of 3 with delta -3 is removed.
     */
    public static final void adjustItem(int type, int itemId, int delta) {
        EquipItem equipItem = EquipItem.create(type, itemId);
        if (type == 0) {
            equipList.removeElement(equipItem);
        }
        if (type == 1) {
            for (int i = 0; i < bagItems.size(); i++) {
                EquipItem bagItem;
                if ((bagItem = (EquipItem) bagItems.elementAt(i)).getDescription(0) == equipItem.getDescription(0)) {
                    bagItem.count += delta;
                    if (bagItem.count > 0) {
                        bagItems.setElementAt(bagItem, i);
                    } else {
                        bagItems.removeElementAt(i);
                    }
                }
            }
        }
    }

    /**
     * Adds count units of an item and reports task progress, but only off map 0. A type-1 item
     * that already has a bag entry is merged into it and the method returns at once. The task
     * notifications below therefore fire only for type-0 items and for type-1 items new to the
     * bag.
     */
    public static final void addItem(int type, int itemId, int count) {
        EquipItem equipItem = EquipItem.create(type, itemId);
        equipItem.count = count;
        if (type == 0) {
            equipItem.stats[4] += equipItem.level * 5;   // a weapon's level adds 5 attack a level, as SaveManager rebuilds it
            equipList.addElement(equipItem);
        }
        if (type == 1) {
            for (int i = 0; i < bagItems.size(); i++) {
                EquipItem bagItem;
                if ((bagItem = (EquipItem) bagItems.elementAt(i)).getDescription(0) == equipItem.getDescription(0)) {
                    bagItem.count += count;
                    bagItems.setElementAt(bagItem, i);
                    return;
                }
            }
            bagItems.addElement(equipItem);
        }
        if (GameManager.currentMapId != 0) {
            // Crystal item ids map onto consecutive task indices, skipping the gaps between groups
            if (equipItem.itemId >= 11 && equipItem.itemId <= 13) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 11);
                return;
            }
            // Id 15 gives index 3, right after id 13's index 2. Each later range shifts by one
            // more, up to id 49 giving index 31.
            if (equipItem.itemId >= 15 && equipItem.itemId <= 19) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 12);
                return;
            }
            if (equipItem.itemId >= 21 && equipItem.itemId <= 23) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 13);
                return;
            }
            if (equipItem.itemId >= 25 && equipItem.itemId <= 29) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 14);
                return;
            }
            if (equipItem.itemId >= 31 && equipItem.itemId <= 33) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 15);
                return;
            }
            if (equipItem.itemId >= 35 && equipItem.itemId <= 39) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 16);
                return;
            }
            if (equipItem.itemId >= 41 && equipItem.itemId <= 43) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 17);
                return;
            }
            if (equipItem.itemId >= 45 && equipItem.itemId <= 49) {
                TaskProgress.onCrystalCollected(equipItem.itemId - 18);
                return;
            }
            // Reached only for ids outside the crystal ranges; a type-0 item of category 0 or 1
            // counts as a collected weapon.
            if (equipItem.type == 0 && BattleData.getItemCategory(equipItem.itemId) <= 1) {
                TaskProgress.onWeaponCollected(equipItem.itemId);
            }
        }
    }

    /**
     * For type 0 the whole entry at index is removed and count is ignored. For type 1 count is
     * subtracted and the entry is removed once nothing is left; a stack of 5 with count 2 keeps 3.
     */
    public static final void removeItemCount(int type, int index, int count) {
        if (type == 0) {
            equipList.removeElementAt(index);
            return;
        }
        EquipItem equipItem;
        (equipItem = BattleData.getItem(type, index)).count -= count;
        if (equipItem.count > 0) {
            bagItems.setElementAt(equipItem, index);
            return;
        }
        bagItems.removeElementAt(index);
    }

    /**
     * Removes what is sold and returns one fifth of the base price, using integer division. Type 0
     * returns weaponProps[id][1] / 5, so a price of 123 gives 24. Type 1 returns gemProps[id][1] *
     * count / 5, so a price of 7 times 3 units gives 4.
     */
    public static final int sellItem(int type, int index, int count) {
        EquipItem listItem;
        EquipItem bagItem;
        if (type == 0) {
            listItem = (EquipItem) equipList.elementAt(index);
            short price = ItemData.weaponProps[listItem.itemId][1];
            equipList.removeElementAt(index);
            return price / 5;
        } else {
            bagItem = (EquipItem) bagItems.elementAt(index);
            bagItem.count -= count;
            if (bagItem.count == 0) {
                bagItems.removeElementAt(index);
            } else {
                bagItems.setElementAt(bagItem, index);
            }
            int total = ItemData.gemProps[bagItem.itemId][1] * count;
            return total / 5;
        }
    }

    /**
     * Returns the entry at index in equipList for type 0, and in bagItems for any other type.
     */
    public static final EquipItem getItem(int type, int index) {
        EquipItem equipItem;
        if (type == 0) {
            equipItem = (EquipItem) equipList.elementAt(index);
        } else {
            equipItem = (EquipItem) bagItems.elementAt(index);
        }
        return equipItem;
    }

    /**
     * Recomputes equipStats from scratch: it zeroes the array, then sums the stats of every
     * unlocked equipped item, printing each counted item's description to standard output.
     */
    public static final void updateEquipStats() {
        int i;
        for (i = 0; i < equipStats.length; i++) {
            equipStats[i] = 0;
        }
        for (i = 0; i < equipped.length; i++) {
            // Slot 2 is always active
            if (i == 2 && equipped[i] != null) {
                equipped[i].unlocked = true;
            }
            if (equipped[i] != null && equipped[i].unlocked) {
                System.out.println(new StringBuffer().append("Trang b\u1ecb:").append(equipped[i].getDescription(1)).toString());
                // Each item's stats array is added index by index into equipStats.
                for (int j = 0; j < equipped[i].stats.length; j++) {
                    equipStats[j] += equipped[i].stats[j];
                }
            }
        }
    }

    /**
     * Ids 4 to 7 are always category 1. Otherwise column 3 of weaponProps chooses the category: 0
     * gives 0, 1 gives 1, 2 gives 3, 3 gives 4, and any other value gives 2.
     */
    public static final int getItemCategory(int itemId) {
        if (itemId > 3 && itemId < 8) {
            return 1;
        }
        switch (ItemData.weaponProps[itemId][3]) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 2;
        }
    }

    /**
     * Refills filteredItems with the equipList entries of one category, or with every entry when
     * category is 5, and returns how many matched. Example: if equipList holds categories 1, 0, 1,
     * category 1 yields two items and indexMap {0, 2}.
     */
    public static final int countCategory(int category) {
        filteredItems.removeAllElements();
        filteredCount = 0;
        for (int i = 0; i < equipList.size(); i++) {
            EquipItem equipItem;
            if (BattleData.getItemCategory((equipItem = (EquipItem) equipList.elementAt(i)).itemId) == category || category == 5) {
                filteredItems.addElement(equipItem);
                indexMap[filteredCount++] = i;
            }
        }
        return filteredCount;
    }

    /**
     * Like countCategory, but keeps every entry whose category is at most maxCategory; 1 selects
     * the categories addItem reports as weapons.
     */
    public static final int countUpToCategory(int maxCategory) {
        filteredItems.removeAllElements();
        filteredCount = 0;
        for (int i = 0; i < equipList.size(); i++) {
            EquipItem equipItem;
            if (BattleData.getItemCategory((equipItem = (EquipItem) equipList.elementAt(i)).itemId) <= maxCategory) {
                filteredItems.addElement(equipItem);
                indexMap[filteredCount++] = i;
            }
        }
        return filteredCount;
    }

    /**
     * Moves the equipList entry at index into the slot named by its category and always returns
     * true; categories 3 and 4 change nothing. A displaced item is locked, its stats leave
     * equipStats if they were counted, and it is appended to equipList.
     */
    public static final boolean equipItem(int index) {
        EquipItem equipItem = BattleData.getItem(0, index);
        if (BattleData.getItemCategory(equipItem.itemId) == 2) {
            if (equipped[2] != null) {
                for (int i = 0; i < 14; i++) {
                    equipStats[i] -= equipped[2].stats[i];
                }
                equipped[2].unlocked = false;
                equipList.addElement(equipped[2]);
                equipped[2] = null;
            }
            // Slot 2 items are always counted, matching updateEquipStats.
            equipItem.unlocked = true;
            equipped[2] = equipItem;
            // The displaced item was appended at the end, which leaves earlier positions
            // unchanged, so index still names the item being equipped.
            equipList.removeElementAt(index);
            for (int i = 0; i < 14; i++) {
                equipStats[i] += equipItem.stats[i];
            }
            GameManager.hero.applyEquipBonuses();
        } else if (BattleData.getItemCategory(equipItem.itemId) == 1) {
            if (equipped[1] != null) {
                // The new item inherits the unlocked state of the item it replaces, so a swap
                // keeps the slot counted.
                if (equipped[1].unlocked) {
                    equipItem.unlocked = true;
                    for (int i = 0; i < 14; i++) {
                        equipStats[i] -= equipped[1].stats[i];
                    }
                    GameManager.hero.applyEquipBonuses();
                }
                equipped[1].unlocked = false;
                equipList.addElement(equipped[1]);
                equipped[1] = null;
            } else if (ShopMenu.weaponBLost) {
                equipItem.unlocked = true;
                ShopMenu.weaponBLost = false;
            }
            equipped[1] = equipItem;
            equipList.removeElementAt(index);
            if (equipped[1].unlocked) {
                for (int i = 0; i < 14; i++) {
                    equipStats[i] += equipItem.stats[i];
                }
                GameManager.hero.applyEquipBonuses();
            }
        } else if (BattleData.getItemCategory(equipItem.itemId) == 0) {
            if (equipped[0] != null) {
                if (equipped[0].unlocked) {
                    equipItem.unlocked = true;
                    for (int i = 0; i < 14; i++) {
                        equipStats[i] -= equipped[0].stats[i];
                    }
                    GameManager.hero.applyEquipBonuses();
                }
                equipped[0].unlocked = false;
                equipList.addElement(equipped[0]);
                equipped[0] = null;
            } else if (ShopMenu.weaponALost) {
                equipItem.unlocked = true;
                ShopMenu.weaponALost = false;
            }
            equipped[0] = equipItem;
            equipList.removeElementAt(index);
            if (equipped[0].unlocked) {
                for (int i = 0; i < 14; i++) {
                    equipStats[i] += equipItem.stats[i];
                }
                GameManager.hero.applyEquipBonuses();
            }
        }
        // For categories 0 and 1 only, an unlocked slot makes this item the current BattleScreen
        // weapon.
        if (BattleData.getItemCategory(equipItem.itemId) <= 1 && equipped[BattleData.getItemCategory(equipItem.itemId)].unlocked) {
            BattleScreen.weaponType = equipItem.itemId;
        }
        return true;
    }

    /**
     * Moves the item in slot to the end of equipList and returns its new index, size minus one.
     * The slot must be filled, since the item is dereferenced. Its stats leave equipStats only if
     * it was unlocked, and its unlocked flag is left as it is.
     */
    public static final int unequipItem(int slot) {
        EquipItem equipItem = equipped[slot];
        if (slot == 1) {
            lastWeaponId = equipItem.itemId;
        }
        if (equipItem.unlocked) {
            for (int i = 0; i < 14; i++) {
                equipStats[i] -= equipItem.stats[i];
            }
        }
        equipList.addElement(equipItem);
        equipped[slot] = null;
        return equipList.size() - 1;
    }

    /**
     * Classifies a type-1 id for filterBagByType. Ids 11 to 50 give 1. Otherwise, a gemProps
     * column-3 value of 1 or a description ending in the given suffix gives 2. Anything else gives
     * 0.
     */
    public static final int getUseType(int itemId) {
        EquipItem equipItem = EquipItem.create(1, itemId);
        String name = equipItem.getDescription(0);
        if (equipItem.itemId >= 11 && equipItem.itemId <= 50) {
            return 1;
        }
        if (ItemData.gemProps[equipItem.itemId][3] == 1 || name.endsWith("Th\u1ea1ch")) {
            return 2;
        }
        return 0;
    }

    /**
     * Refills filteredItems and indexMap with the bag entries whose use type equals useType, and
     * deletes entries with id 6 that have no units left.
     */
    public static final int filterBagByType(int useType) {
        filteredItems.removeAllElements();
        filteredCount = 0;
        for (int i = 0; i < bagItems.size(); i++) {
            EquipItem equipItem;
            if ((equipItem = (EquipItem) bagItems.elementAt(i)).itemId == 6 && equipItem.count <= 0) {
                // Stepping i back rechecks the element that moved into this place. Indices already
                // stored in indexMap stay valid, since only later elements shift.
                bagItems.removeElementAt(i--);
                continue;
            }
            if (BattleData.getUseType(equipItem.itemId) == useType) {
                filteredItems.addElement(equipItem);
                indexMap[filteredCount++] = i;
            }
        }
        return filteredCount;
    }

    /**
     * Consumes one unit of the bag entry at index. An item with the special suffix first prepares
     * a teleport to map 1 at 776, 264. It stops silently when disabled or while monsters are
     * frozen, and stops with a message on map 1 or with autoSwap off. Ids 0 to 2 are refused while
     * currentStats[0] equals currentStats[1], and ids 3 to 5 while currentStats[2] equals
     * currentStats[3].
     */
    public static final void useItem(int index) {
        EquipItem equipItem;
        if ((equipItem = BattleData.getItem(1, index)).getDescription(0).endsWith("\u00c1c Ma V\u0169")) {
            if (!enabled || Monster.frozen) {
                return;
            }
            if (Input.pending) {
                Input.pending = false;
            }
            if (GameManager.currentMapId == 1 || !BattleScreen.autoSwap) {
                GameManager.hero.addMessage(0, "Ch\u00fa \u00fd c\u1ea3nh t\u01b0\u1ee3ng n\u00e0y kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng", (byte) 0);
                return;
            }
            CameraController.clampToMap = false;
            // After the teleport is prepared the method continues, so the item's stats are applied
            // and a unit is consumed like any other item.
            GameManager.prepareTeleport(1, 776, 264, GameManager.hero.facingSign(), false);
        }
        if (equipItem.itemId <= 2 && equipItem.itemId >= 0 && GameManager.hero.currentStats[0] == GameManager.hero.currentStats[1]) {
            GameManager.hero.addMessage(0, "\u0110i\u1ec3m sinh m\u1ea1ng \u0111\u1ea7y!", (byte) 0);
            return;
        }
        if (equipItem.itemId <= 5 && equipItem.itemId >= 3 && GameManager.hero.currentStats[2] == GameManager.hero.currentStats[3]) {
            GameManager.hero.addMessage(0, "Ma ph\u00e1p \u0111\u1ea7y!", (byte) 0);
            return;
        }
        // Stats 0 and 2 are raised in both hero.stats and hero.currentStats before clampStats
        // bounds them.
        GameManager.hero.stats[0] += equipItem.stats[0];
        GameManager.hero.stats[2] += equipItem.stats[2];
        GameManager.hero.currentStats[0] += equipItem.stats[0];
        GameManager.hero.currentStats[2] += equipItem.stats[2];
        GameManager.hero.clampStats();
        equipItem.count--;
        if (equipItem.count > 0) {
            bagItems.setElementAt(equipItem, index);
            return;
        }
        bagItems.removeElementAt(index);
        // The list has shrunk by one, so the shop cursor moves up one unless it is already at the
        // top.
        if (ShopMenu.listCursor > 0) {
            ShopMenu.listCursor--;
        }
    }

    /**
     * Asks the equipList entry at index to take gem into socket; if it refuses, nothing changes
     * and false is returned. On success the entry is written back, and a unit is taken from each
     * bag entry with the gem's id that the loop reaches. equipStats and the hero bonuses are then
     * recomputed, in that order.
     */
    public static final boolean combineItem(int index, int socket, EquipItem gem) {
        EquipItem item = BattleData.getItem(0, index);
        if (!(item.equipSubItem(socket, gem))) {
            return false;
        }
        equipList.setElementAt(item, index);
        for (int i = 0; i < BattleData.bagItems.size(); i++) {
            EquipItem bagItem = BattleData.getItem(1, i);
            if (bagItem.itemId == gem.itemId) {
                BattleData.removeItemCount(1, i, 1);
            }
        }
        BattleData.updateEquipStats();
        GameManager.hero.applyEquipBonuses();
        return true;
    }

    /**
     * Fills filteredBuffItems and buffIndexMap with bag entries whose ids are 11 to 50 and whose
     * gemProps column 7 equals statType, and returns their count.
     */
    public static final int filterByStatType(int statType) {
        filteredBuffItems.removeAllElements();
        filteredBuffCount = 0;
        for (int i = 0; i < bagItems.size(); i++) {
            EquipItem equipItem;
            if ((equipItem = BattleData.getItem(1, i)).itemId >= 11 && equipItem.itemId <= 50 && ItemData.gemProps[equipItem.itemId][7] == statType) {
                filteredBuffItems.addElement(equipItem);
                buffIndexMap[filteredBuffCount++] = i;
            }
        }
        return filteredBuffCount;
    }

    /**
     * Empties both lists and both filtered views, sets slots 0 to 3 to null and zeroes equipStats.
     * The filtered counts and index maps keep their values.
     */
    public static final void clearAll() {
        bagItems.removeAllElements();
        equipList.removeAllElements();
        filteredItems.removeAllElements();
        filteredBuffItems.removeAllElements();
        for (int i = 0; i < 4; i++) {
            equipped[i] = null;
        }
        for (int i = 0; i < equipStats.length; i++) {
            equipStats[i] = 0;
        }
    }
}
