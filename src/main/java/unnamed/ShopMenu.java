/*
 * Runs the menu one page at a time from static state. update reads the frame's keys and handles
 * the main list, a page or a panel, then clears Input; paint draws that same state through Hud.
 * Pages 1..6 go down through steps (first a slot or weapon, then an item or socket, then for inlay
 * a gem), and descend and ascend save and restore each step's cursor. listCount must run before
 * any row is read, because it refills the BattleData filtered lists and index maps that filtered,
 * rowText and rowValue index. openScreen resets the page and opens its window, and paint waits
 * until that window's state is 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The in-game menu (GameManager screen 20): the main list and its pages, plus the
// panels that pop up over play (19 trigger message, 20 hero level-up, 21 weapon level-up).
// Each page opens as a ScreenEffects window and draws through Hud with its form of uiform.bin.
public final class ShopMenu {

    public static boolean mapFromMenu = false;          // the mini-map was opened from this menu
    public static int listCursor = 0;                // cursor row of the current list
    public static int listOffset = 0;              // first visible row of the current list
    public static int menuCursor = 0;              // cursor of the main list
    public static int selectedRow = 0;             // slot / socket chosen on a page's first step
    public static int equippedSealA = 0;           // seal of weapon slot 0
    public static int equippedSealB = 0;           // seal of weapon slot 1
    public static boolean weaponALost = false;    // weapon slot 0 lost its active weapon
    public static boolean weaponBLost = false;     // weapon slot 1 lost its active weapon
    /**
     * The weapon level-up panel shows these as "before -> after"; the shown code only reads them.
     */
    public static int attackBefore = 0;
    public static int attackAfter = 0;

    /**
     * Pages 1..6 are the main list's entries plus one (openScreen(menuCursor + 1)), and titleText
     * reads MAIN_ITEMS[page - 1]. The panels from 19 on draw with forms 8..10 through form().
     */
    private static final int PAGE_MAIN = 0;
    private static final int PAGE_BAG = 1;
    private static final int PAGE_EQUIP = 2;
    private static final int PAGE_INLAY = 3;
    private static final int PAGE_SELL = 4;
    private static final int PAGE_SEALS = 5;
    private static final int PAGE_TASKS = 6;
    private static final int PAGE_TRIGGER = 19;
    private static final int PAGE_LEVEL = 20;
    private static final int PAGE_WEAPON = 21;

    /**
     * Bit masks for Input.justPressed.
     */
    private static final int KEY_UP = 1;
    private static final int KEY_DOWN = 2;
    private static final int KEY_LEFT = 4;
    private static final int KEY_RIGHT = 8;
    private static final int KEY_SOFT_LEFT = 4096;
    private static final int KEY_BACK = 8192;
    private static final int KEY_FIRE = 16384;

    private static final String[] MAIN_ITEMS = {"Túi đồ", "Trang bị", "Khảm bảo thạch", "Bán vật phẩm",
            "Ấn ký", "Nhiệm vụ", "Tiểu bản đồ", "Trở về"};
    /**
     * These two entries open no page; every other main entry opens page index + 1.
     */
    private static final int MAIN_MAP = 6;
    private static final int MAIN_BACK = 7;
    private static final String[] SLOT_NAMES = {"Vũ khí chém", "Vũ khí đánh", "Giáp"};
    private static final String[] BAG_TABS = {"Dược phẩm", "Bảo thạch", "Khác"};
    private static final String[] SELL_TABS = {"Trang bị", "Vật phẩm"};
    private static final String[] LEVEL_LABELS = {"Cấp", "Sinh mạng", "Ma pháp", "Công kích", "Phòng ngự"};
    /**
     * Indices into hero.currentStats, in the order of LEVEL_LABELS.
     */
    private static final int[] LEVEL_STATS = {19, 1, 3, 4, 5};
    /**
     * The goal of each progress task. rowValue shows count * 100 / total: 130 of 559 gives 13000 /
     * 559 = 23, so "23%".
     */
    private static final int[] TASK_TOTALS = {559, 13, 32, 8};
    private static final String EMPTY = "Không có vật phẩm!";

    // elements of every form (see tools/gendata.py uiform): 0 the window, the texts, the rows from ROW on
    private static final int TITLE = 1;
    private static final int WHEEL = 5;            // form 0: the middle of the main list's rows 2..8
    private static final int TAB = 9;
    private static final int POSITION = 10;
    private static final int DETAIL = 11;
    private static final int MESSAGE = 12;
    private static final int SOFT_LEFT = 13;
    private static final int SOFT_RIGHT = 14;
    private static final int ROW = 16;

    private static int page = PAGE_MAIN;
    /**
     * Depth within a page: 0 is the first list, 1 the second, and 2 the gem list on the inlay page
     * only.
     */
    private static int step = 0;
    /**
     * Tab of the bag and sell pages, or the gem stat type on the inlay page's step 2; switchTab
     * wraps it.
     */
    private static int tab = 0;
    private static int chosenItem = 0;             // equipList index of the weapon being inlaid
    /**
     * descend stores the cursor at index step and ascend reads it back; the shown calls descend
     * from step 0 or 1.
     */
    private static int[] stepCursor = new int[3];
    private static String message = "";
    /**
     * Updates left before the message clears; say sets 60 and update counts down.
     */
    private static int messageTicks = 0;
    /**
     * Filled by captureLevelStats and shown as "before -> after" on the level-up panel.
     */
    private static int[] levelBefore = new int[5];
    private static int[] levelAfter = new int[5];
    private static int window = -1;                // the ScreenEffects window of the page

    /**
     * Closes the old window before page changes, because form() must already see the new page when
     * the window is sized from element 0 of its form. menuCursor is not reset, so the main list
     * keeps its place.
     */
    public static final void openScreen(int nextPage) {
        closeWindow();
        page = nextPage;
        step = 0;
        tab = 0;
        listCursor = 0;
        listOffset = 0;
        selectedRow = 0;
        message = "";
        messageTicks = 0;
        short[] rc = Hud.getRect(form(), 0);
        // The form's rectangle is in map coordinates, so the camera is subtracted to place the
        // window on screen.
        window = ScreenEffects.addWindow(rc[0] - Hud.cameraX, rc[1] - Hud.cameraY, rc[2], rc[3], Hud.getOption(form(), 0), 0, 0);
    }

    // closes the page's window with its animation, or at once while it still opens
    public static final void closeWindow() {
        if (window >= 0 && ScreenEffects.windows[window][0] == 1) {
            ScreenEffects.startWindowAnimation(window);
        } else {
            ScreenEffects.removeWindow(window);
        }
        // Cleared so that paint and a later close do not use the old window index.
        window = -1;
    }

    // the form of uiform.bin a page draws with: its own for the main list and pages 1..6, but the seals
    // take form 7 (three rows that scroll), and the panels 8..10
    private static int form() {
        // Page 3 gives 3, page 5 gives 7, and page 20 gives 20 - 11 = 9.
        return page == PAGE_SEALS ? 7 : page < PAGE_TRIGGER ? page : page - 11;
    }

    // the rows a form shows: its elements from ROW on with a value of 0 or more
    private static int visibleRows() {
        int rows = 0;
        // Counting stops at the end of the form's elements or at the first negative value. With
        // values 0 or more at 16, 17 and 18 and -1 at 19, the result is 3.
        while (ROW + rows < Hud.frames[form()].length && Hud.getValue(form(), ROW + rows) >= 0) {
            rows++;
        }
        return rows;
    }

    // Stores the hero's level, max HP, max MP, attack and defence before (false) or after (true) a level-up.
    public static final void captureLevelStats(boolean after) {
        // Called once before and once after a level-up, so that rowValue can show each stat as
        // "before -> after".
        int[] target = after ? levelAfter : levelBefore;
        for (int i = 0; i < LEVEL_STATS.length; i++) {
            target[i] = GameManager.hero.currentStats[LEVEL_STATS[i]];
        }
    }

    public static final void update() {
        // Pre-decrement: 1 becomes 0 and clears the message; 0 stays 0, so no countdown runs.
        if (messageTicks > 0 && --messageTicks == 0) {
            message = "";
        }
        if (page == PAGE_MAIN) {
            updateMain();
        } else if (page >= PAGE_TRIGGER) {
            // Panels 19..21 close on OK or back and return to screen 4, as back does from the main
            // list.
            if (okPressed() || Input.justPressed(KEY_BACK)) {
                GameManager.switchScreen(4);
            }
        } else {
            updatePage();
        }
        // Input is cleared after each update, once the page has read its keys.
        Input.clear();
    }

    private static boolean okPressed() {
        return Input.justPressed(KEY_FIRE) || Input.justPressed(KEY_SOFT_LEFT);
    }

    private static void say(String text) {
        message = text;
        messageTicks = 60;
    }

    private static void updateMain() {
        if (Input.justPressed(KEY_UP)) {
            // Adding length - 1 keeps the modulo non-negative, so up from entry 0 wraps to entry
            // 7.
            menuCursor = (menuCursor + MAIN_ITEMS.length - 1) % MAIN_ITEMS.length;
        } else if (Input.justPressed(KEY_DOWN)) {
            menuCursor = (menuCursor + 1) % MAIN_ITEMS.length;
        } else if (Input.justPressed(KEY_BACK)) {
            GameManager.switchScreen(4);
        } else if (okPressed()) {
            if (menuCursor == MAIN_MAP) {
                mapFromMenu = true;
                // Board is loaded with the current map before screen 16 opens.
                Board.loadLevel(GameManager.currentMapId);
                GameManager.switchScreen(16);
            } else if (menuCursor == MAIN_BACK) {
                GameManager.switchScreen(4);
            } else {
                openScreen(menuCursor + 1);
            }
        }
    }

    private static void updatePage() {
        // The count is taken before the key is handled, so select works on the list as drawn.
        // clampList asks again afterwards, because using, equipping or selling can change the
        // list.
        int count = listCount();
        if (Input.justPressed(KEY_BACK)) {
            if (step > 0) {
                // Back goes up one step, or from step 0 returns to the main list.
                ascend();
            } else {
                openScreen(PAGE_MAIN);
            }
            return;
        }
        if (Input.justPressed(KEY_UP)) {
            listCursor--;
        } else if (Input.justPressed(KEY_DOWN)) {
            listCursor++;
        } else if (Input.justPressed(KEY_LEFT)) {
            switchTab(-1);
        } else if (Input.justPressed(KEY_RIGHT)) {
            switchTab(1);
        } else if (okPressed()) {
            select(count);
        }
        clampList(listCount());
    }

    private static void clampList(int count) {
        // Unlike the main list, this list does not wrap. On an empty list the cursor goes to -1
        // and then 0.
        if (listCursor >= count) {
            listCursor = count - 1;
        }
        if (listCursor < 0) {
            listCursor = 0;
        }
        if (listCursor < listOffset) {
            listOffset = listCursor;
        }
        // Scrolls just far enough: with 5 visible rows, offset 0 and cursor 5, the offset becomes
        // 1.
        if (listCursor >= listOffset + visibleRows()) {
            listOffset = listCursor - visibleRows() + 1;
        }
    }

    private static void descend() {
        // Each new step starts at the top; ascend brings back this saved cursor.
        stepCursor[step] = listCursor;
        step++;
        listCursor = 0;
        listOffset = 0;
    }

    private static void ascend() {
        step--;
        // The restored cursor is clamped again, because the list may have shrunk (an item equipped
        // or inlaid); clampList also scrolls it back into view.
        listCursor = stepCursor[step];
        listOffset = 0;
        clampList(listCount());
    }

    /**
     * Only the bag, sell and inlay gem step have tabs; other pages ignore left and right.
     */
    private static void switchTab(int direction) {
        int tabs = 0;
        if (page == PAGE_BAG) {
            tabs = BAG_TABS.length;
        } else if (page == PAGE_SELL) {
            tabs = SELL_TABS.length;
        } else if (page == PAGE_INLAY && step == 2) {
            tabs = gemTypeCount();
        }
        if (tabs > 0) {
            // Wraps both ways: left from tab 0 of 3 gives (0 - 1 + 3) % 3 = 2.
            tab = (tab + direction + tabs) % tabs;
            listCursor = 0;
            listOffset = 0;
        }
    }

    // Gem stat types run from 0 to the largest one in the gem table (ids 11..50).
    private static int gemTypeCount() {
        // Field 7 of a gem row is read as its stat type.
        int max = 0;
        for (int id = 11; id <= 50 && id < ItemData.gemProps.length; id++) {
            if (ItemData.gemProps[id][7] > max) {
                max = ItemData.gemProps[id][7];
            }
        }
        // With no type above 0 this is still 1, so the gem step always has one tab.
        return max + 1;
    }

    // The armour slot offers an "unequip" row above its list; the weapon slots are
    // always filled (play reads both), so a weapon is changed by equipping another.
    private static int unequipRow() {
        // On the equip page's second step, the row count and every row index are shifted by this
        // value.
        return selectedRow == 2 && BattleData.equipped[2] != null ? 1 : 0;
    }

    // Rows of the current list; refreshes BattleData's filtered lists and index maps.
    private static int listCount() {
        switch (page) {
            case PAGE_MAIN:
                return MAIN_ITEMS.length;
            case PAGE_BAG:
                return BattleData.filterBagByType(tab);
            case PAGE_EQUIP:
                // Step 0 lists the three slots; step 1 lists that slot's items, plus the unequip
                // row.
                return step == 0 ? SLOT_NAMES.length : unequipRow() + BattleData.countCategory(selectedRow);
            case PAGE_INLAY:
                if (step == 0) {
                    // Step 0 lists the weapons that can take gems, with indexMap leading back to
                    // equipList.
                    return BattleData.countUpToCategory(1);
                }
                // Step 1 is the four sockets of the chosen weapon; step 2 filters gems by the
                // tab's stat type.
                return step == 1 ? 4 : BattleData.filterByStatType(tab);
            case PAGE_SELL:
                // The sell tabs read BattleData's lists directly, with no filtering.
                return tab == 0 ? BattleData.equipList.size() : BattleData.bagItems.size();
            case PAGE_SEALS:
                return step == 0 ? 2 : SkillManager.skillNames.length;
            case PAGE_TASKS:
                return TASK_TOTALS.length + QuestData.questCount;
            case PAGE_LEVEL:
                return LEVEL_LABELS.length;
            case PAGE_WEAPON:
                return 2;
            default:
                return 0;
        }
    }

    private static EquipItem filtered(int row) {
        return (EquipItem) BattleData.filteredItems.elementAt(row);
    }

    private static EquipItem sellItem(int row) {
        return BattleData.getItem(tab, row);
    }

    /**
     * Returns the first of weapon slots 0 and 1 whose item is unlocked, else slot 0, which may be
     * null.
     */
    private static EquipItem activeWeapon() {
        for (int i = 0; i < 2; i++) {
            if (BattleData.equipped[i] != null && BattleData.equipped[i].unlocked) {
                return BattleData.equipped[i];
            }
        }
        return BattleData.equipped[0];
    }

    private static void select(int count) {
        switch (page) {
            case PAGE_BAG:
                if (count == 0) {
                    say(EMPTY);
                } else if (tab > 0) {
                    // Only tab 0 items are used from the bag; the other tabs only show a message.
                    say(tab == 1 ? "Bảo thạch dùng để khảm vào vũ khí" : "Không thể sử dụng vật phẩm này!");
                } else {
                    // indexMap turns the filtered row into the item's bag index.
                    useBagItem(filtered(listCursor), BattleData.indexMap[listCursor]);
                }
                break;
            case PAGE_EQUIP:
                selectEquip(count);
                break;
            case PAGE_INLAY:
                selectInlay(count);
                break;
            case PAGE_SELL:
                if (count == 0) {
                    say(EMPTY);
                } else {
                    // The name is read before the sale, so the message can still name the item if
                    // the sale changes the list.
                    String name = sellItem(listCursor).getDescription(0);
                    int gold = BattleData.sellItem(tab, listCursor, 1);
                    GameManager.hero.gold += gold;
                    say("Bán " + name + ": Kim tiền +" + gold);
                }
                break;
            case PAGE_SEALS:
                if (step == 0) {
                    selectedRow = listCursor;
                    descend();
                    // descend reset the cursor to 0; it is then put on the seal this slot now
                    // holds.
                    listCursor = selectedRow == 0 ? equippedSealA : equippedSealB;
                } else if (SkillManager.skillLevels[listCursor] <= 0) {
                    say("Chưa có ấn ký này!");
                } else {
                    if (selectedRow == 0) {
                        equippedSealA = listCursor;
                    } else {
                        equippedSealB = listCursor;
                    }
                    say(SLOT_NAMES[selectedRow] + ": " + SkillManager.skillNames[listCursor]);
                    ascend();
                }
                break;
            default:
                break;
        }
    }

    // Uses a bag item; BattleData.useItem reports refusals through the hero's messages.
    private static void useBagItem(EquipItem item, int bagIndex) {
        BattleScreen hero = GameManager.hero;
        // The outcome is found by comparing before and after: a new hero message is shown as it
        // is; otherwise a drop in the item's count means it was used, and no change means it was
        // refused.
        int messageCount = hero.messages.size();
        int countBefore = item.count;
        String name = item.getDescription(0);
        BattleData.useItem(bagIndex);
        if (hero.messages.size() > messageCount) {
            // Each entry of hero.messages is a String array, and its first string is shown.
            say(((String[]) hero.messages.elementAt(hero.messages.size() - 1))[0]);
        } else if (item.count < countBefore) {
            say("Sử dụng " + name);
        } else {
            say("Không thể sử dụng lúc này!");
        }
    }

    private static void selectEquip(int count) {
        if (step == 0) {
            // Remembers the chosen slot for listCount, rowText and tabText on the next step.
            selectedRow = listCursor;
            descend();
            return;
        }
        int extra = unequipRow();
        // With armour equipped, row 0 is the unequip row.
        if (listCursor < extra) {
            String name = BattleData.equipped[2].getDescription(0);
            BattleData.unequipItem(2);
            // After the armour is removed, the equipment stats are recomputed and the hero's
            // bonuses applied again.
            BattleData.updateEquipStats();
            GameManager.hero.applyEquipBonuses();
            say("Đã tháo " + name);
            ascend();
        } else if (count == extra) {
            say("Không có trang bị loại này!");
        } else {
            // Turns the list row into a filtered index: with one unequip row, cursor 3 is filtered
            // row 2.
            int row = listCursor - extra;
            String name = filtered(row).getDescription(0);
            BattleData.equipItem(BattleData.indexMap[row]);
            say("Đã trang bị " + name);
            ascend();
        }
    }

    private static void selectInlay(int count) {
        if (step == 0) {
            if (count == 0) {
                say("Không có vũ khí chưa trang bị!");
            } else {
                // chosenItem keeps the equipList index that getItem(0, ...) reads on steps 1 and
                // 2.
                chosenItem = BattleData.indexMap[listCursor];
                descend();
            }
        } else if (step == 1) {
            EquipItem weapon = BattleData.getItem(0, chosenItem);
            // A socket must be unlocked and empty before the gem step opens.
            if (!weapon.slotUnlocked[listCursor]) {
                say("Lỗ khảm này chưa mở!");
            } else if (weapon.subItems[listCursor] != null) {
                say("Lỗ khảm này đã có bảo thạch!");
            } else {
                selectedRow = listCursor;
                descend();
            }
        } else if (count == 0) {
            say("Không có bảo thạch loại này!");
        } else {
            // filteredBuffItems was filled by filterByStatType in listCount for the current tab.
            EquipItem gem = (EquipItem) BattleData.filteredBuffItems.elementAt(listCursor);
            if (BattleData.combineItem(chosenItem, selectedRow, gem)) {
                say("Đã khảm " + gem.getDescription(0));
                ascend();
            } else {
                // On failure the page stays on the gem step, so another gem can be tried.
                say("Không thể khảm vào lỗ này!");
            }
        }
    }

    /**
     * Task 3 and any higher index read the weapon count; only 0..3 are used, since TASK_TOTALS has
     * four entries.
     */
    private static int taskCount(int task) {
        switch (task) {
            case 0:
                return TaskProgress.mapCount;
            case 1:
                return TaskProgress.lockCount;
            case 2:
                return TaskProgress.crystalCount;
            default:
                return TaskProgress.weaponCount;
        }
    }

    // a quest group's tasks with a state above 0 are done
    private static String questDone(QuestData quest) {
        int done = 0;
        for (int t = 0; t < quest.taskCount; t++) {
            if (quest.taskStates[t] > 0) {
                done++;
            }
        }
        // 2 done of 5 tasks gives "2/5".
        return done + "/" + quest.taskCount;
    }

    /**
     * Text of list row i; the lists read here must have been refreshed by listCount.
     */
    private static String rowText(int i) {
        switch (page) {
            case PAGE_MAIN:
                return MAIN_ITEMS[i];
            case PAGE_BAG:
                return filtered(i).getDescription(0);
            case PAGE_EQUIP:
                if (step == 0) {
                    EquipItem item = BattleData.equipped[i];
                    // The star marks weapon slots 0 and 1 whose item is unlocked; the armour row
                    // never gets one.
                    String mark = item != null && item.unlocked && i < 2 ? "*" : "";
                    return SLOT_NAMES[i] + mark + ": " + (item == null ? "Trống" : item.getDescription(0));
                }
                if (i < unequipRow()) {
                    return "Tháo " + BattleData.equipped[2].getDescription(0);
                }
                return filtered(i - unequipRow()).getDescription(0);
            case PAGE_INLAY:
                if (step == 0) {
                    return filtered(i).getDescription(0);
                }
                if (step == 1) {
                    return "Lỗ khảm " + (i + 1);
                }
                return ((EquipItem) BattleData.filteredBuffItems.elementAt(i)).getDescription(0);
            case PAGE_SELL:
                return sellItem(i).getDescription(0);
            case PAGE_SEALS:
                return step == 0 ? SLOT_NAMES[i] : SkillManager.skillNames[i];
            case PAGE_TASKS:
                // The first four rows are the progress tasks, and the quests follow them, shifted
                // by four.
                return i < TASK_TOTALS.length ? TaskProgress.progressLabels[i] : QuestData.quests[i - TASK_TOTALS.length].groupName;
            case PAGE_LEVEL:
                return LEVEL_LABELS[i];
            case PAGE_WEAPON:
                if (i == 0) {
                    EquipItem weapon = activeWeapon();
                    return weapon == null ? "Vũ khí" : weapon.getDescription(0);
                }
                return "Lực công kích";
            default:
                return "";
        }
    }

    private static String rowValue(int i) {
        EquipItem item;
        switch (page) {
            case PAGE_BAG:
                return "x" + filtered(i).count;
            case PAGE_EQUIP:
                if (step == 0 || i < unequipRow()) {
                    return "";
                }
                item = filtered(i - unequipRow());
                // A level is shown only for type 0 items of category 0 or 1.
                return item.type == 0 && BattleData.getItemCategory(item.itemId) <= 1 ? "Cấp " + item.level : "";
            case PAGE_INLAY:
                if (step == 0) {
                    return "Cấp " + filtered(i).level;
                }
                if (step == 1) {
                    item = BattleData.getItem(0, chosenItem);
                    if (!item.slotUnlocked[i]) {
                        return "Chưa mở";
                    }
                    return item.subItems[i] == null ? "Trống" : item.subItems[i].getDescription(0);
                }
                return "x" + ((EquipItem) BattleData.filteredBuffItems.elementAt(i)).count;
            case PAGE_SELL:
                item = sellItem(i);
                if (tab == 0) {
                    // Field 1 of the weapon row divided by 5: 250 shows "50".
                    return "" + ItemData.weaponProps[item.itemId][1] / 5;
                }
                return "x" + item.count + "  " + ItemData.gemProps[item.itemId][1] / 5;
            case PAGE_SEALS:
                if (step == 0) {
                    return SkillManager.skillNames[i == 0 ? equippedSealA : equippedSealB];
                }
                return SkillManager.skillLevels[i] > 0 ? "Cấp " + SkillManager.skillLevels[i] : "Chưa có";
            case PAGE_TASKS:
                if (i >= TASK_TOTALS.length) {
                    return questDone(QuestData.quests[i - TASK_TOTALS.length]);
                }
                // Integer percent, rounded down: 3 of 8 gives 300 / 8 = 37, so "37%".
                return taskCount(i) * 100 / TASK_TOTALS[i] + "%";
            case PAGE_LEVEL:
                return levelBefore[i] + " -> " + levelAfter[i];
            case PAGE_WEAPON:
                if (i == 0) {
                    EquipItem weapon = activeWeapon();
                    return weapon == null ? "" : "Cấp " + weapon.level;
                }
                return attackBefore + " -> " + attackAfter;
            default:
                return "";
        }
    }

    private static String sealText(int seal) {
        // Descriptions are per level, so level n reads index n - 1; level 0 means the seal is not
        // owned.
        int level = SkillManager.skillLevels[seal];
        return level > 0 ? SkillManager.skillDescriptions[seal][level - 1] : "Chưa sở hữu ấn ký này.";
    }

    // Text of the detail box for the row under the cursor.
    private static String detailText(int count) {
        switch (page) {
            case PAGE_MAIN:
                return "Kim tiền: " + GameManager.hero.gold;
            case PAGE_EQUIP:
                if (step == 0) {
                    EquipItem item = BattleData.equipped[listCursor];
                    return item == null ? "Chưa trang bị." : item.getDescription(1);
                }
                if (listCursor < unequipRow()) {
                    return "Tháo giáp đang mặc ra túi trang bị.";
                }
                // The count check keeps the filtered list from being read when only the unequip
                // row exists, or when the list is empty.
                return count > unequipRow() ? filtered(listCursor - unequipRow()).getDescription(1) : "";
            case PAGE_INLAY:
                if (step == 1) {
                    EquipItem socket = BattleData.getItem(0, chosenItem).subItems[listCursor];
                    // An empty socket shows the weapon's own detail.
                    return socket == null ? BattleData.getItem(0, chosenItem).getDescription(1) : socket.getDescription(1);
                }
                if (count == 0) {
                    return step == 0 ? "Chỉ khảm được vũ khí chưa trang bị." : "";
                }
                return step == 0 ? filtered(listCursor).getDescription(1)
                        : ((EquipItem) BattleData.filteredBuffItems.elementAt(listCursor)).getDescription(1);
            case PAGE_BAG:
                return count > 0 ? filtered(listCursor).getDescription(1) : "";
            case PAGE_SELL:
                return count > 0 ? sellItem(listCursor).getDescription(1) : "";
            case PAGE_SEALS:
                if (step == 0) {
                    return sealText(listCursor == 0 ? equippedSealA : equippedSealB);
                }
                return sealText(listCursor);
            case PAGE_TASKS:
                if (listCursor >= TASK_TOTALS.length) {
                    return QuestData.quests[listCursor - TASK_TOTALS.length].groupName;
                }
                return taskCount(listCursor) + "/" + TASK_TOTALS[listCursor] + "&" + TaskProgress.taskDescriptions[listCursor]
                        + (TaskProgress.rewardClaimed[listCursor] ? " (Đã hoàn thành)" : "");
            case PAGE_TRIGGER:
                int pairs = GameTexts.tipLines.length / 2;
                // Java's % can be negative, so it is moved into range: with 4 pairs, id -1 gives
                // -1, then 3.
                int tip = Monster.signTipId % pairs;
                if (tip < 0) {
                    tip += pairs;
                }
                // Tips are stored as pairs of lines, tip n at 2n and 2n + 1.
                return GameTexts.tipLines[tip * 2] + "&" + GameTexts.tipLines[tip * 2 + 1];
            default:
                return "";
        }
    }

    private static String titleText() {
        switch (page) {
            case PAGE_MAIN:
                return "Menu";
            case PAGE_TRIGGER:
                return "Thông báo";
            case PAGE_LEVEL:
                return "Thăng cấp";
            case PAGE_WEAPON:
                return "Vũ khí thăng cấp";
            default:
                // Pages 1..6 take their main entry's name: page 5 gives MAIN_ITEMS[4].
                return MAIN_ITEMS[page - 1];
        }
    }

    // Line under the title: the tab (switched by left/right) or what the first step chose.
    private static String tabText() {
        switch (page) {
            case PAGE_BAG:
                return "< " + BAG_TABS[tab] + " >";
            case PAGE_SELL:
                return "< " + SELL_TABS[tab] + " >";
            case PAGE_EQUIP:
            case PAGE_SEALS:
                return step == 0 ? "" : SLOT_NAMES[selectedRow];
            case PAGE_INLAY:
                if (step == 0) {
                    return "Chọn vũ khí";
                }
                if (step == 1) {
                    return BattleData.getItem(0, chosenItem).getDescription(0);
                }
                // Shows the stat type counted from 1.
                return "< Bảo thạch loại " + (tab + 1) + " >";
            default:
                return "";
        }
    }

    public static final void paint(Graphics g) {
        if (window >= 0 && ScreenEffects.windows[window][0] != 1) {
            return;                                // the window is still opening
        }
        int form = form();
        int count = listCount();
        // Title color and anchor are the same on every page; only the text changes.
        text(g, titleText(), form, TITLE, 17, 0xFFD040);
        if (page == PAGE_MAIN) {
            Hud.drawSelected(g, 0, WHEEL);
            // Seven rows around WHEEL, with WHEEL showing menuCursor. With cursor 0, row 2 shows
            // (0 + 2 - 5 + 8) % 8 = 5.
            for (int row = WHEEL - 3; row <= WHEEL + 3; row++) {
                int entry = (menuCursor + row - WHEEL + MAIN_ITEMS.length) % MAIN_ITEMS.length;
                text(g, MAIN_ITEMS[entry], 0, row, 17, row == WHEEL ? 0xFFFF80 : 0xE8E8E8);
            }
        } else if (page != PAGE_TRIGGER) {
            // The level-up panels skip the tab, the position and the cursor bar; the trigger panel
            // has no rows.
            if (page < PAGE_TRIGGER) {
                Hud.drawSelector(g, form, TAB, null);
                text(g, tabText(), form, TAB, 20, 0x80C0FF);
                if (count > 0) {
                    text(g, (listCursor + 1) + "/" + count, form, POSITION, 24, 0x80C0FF);
                    // The cursor's element is its row within the scrolled window.
                    Hud.drawSelected(g, form, ROW + listCursor - listOffset);
                    // Same id that drawRow gives a row too long to fit, so only the cursor row's
                    // name scrolls.
                    Hud.setMarqueeId(page * 100 + listCursor);
                }
            }
            if (count == 0) {
                text(g, "(Trống)", form, ROW, 17, 0x909090);
            }
            // Draws only the rows inside the scrolled window, at most visibleRows of them.
            for (int i = listOffset; i < count && i < listOffset + visibleRows(); i++) {
                drawRow(g, form, ROW + i - listOffset, i);
            }
        }

        // a message too long for its line takes the detail box
        boolean longMessage = g.getFont().stringWidth(message) > Hud.getRect(form, MESSAGE)[2];
        // A long message replaces the detail text for as long as it lasts.
        text(g, longMessage ? message : detailText(count), form, DETAIL, 20, 0xD0D0D0);
        if (!longMessage) {
            text(g, message, form, MESSAGE, 17, 0x70FF70);
        }
        text(g, page < PAGE_TRIGGER ? "Chọn" : "OK", form, SOFT_LEFT, 20, 0xFFFFFF);
        if (page < PAGE_TRIGGER) {
            text(g, "Trở về", form, SOFT_RIGHT, 24, 0xFFFFFF);
        }
    }

    private static void text(Graphics g, String text, int form, int element, int anchor, int color) {
        Hud.drawTypedText(g, text, form, element, anchor, color, -1, text.hashCode());
    }

    // a row: its name, which scrolls when it does not fit and the cursor is on it, and its value at the right
    private static void drawRow(Graphics g, int form, int element, int i) {
        short[] rc = Hud.getRect(form, element);
        String value = rowValue(i);
        // The name gets the row's width less the value and a 6-pixel gap: 120 wide with a 30-pixel
        // value leaves 84.
        int width = value.length() > 0 ? rc[2] - g.getFont().stringWidth(value) - 6 : rc[2];
        int color = i == listCursor && page < PAGE_TRIGGER ? 0xFFFF80 : 0xE8E8E8;
        String name = rowText(i);
        // Only a name wider than its space less 3 gets an id; -1 draws it without scrolling.
        int id = g.getFont().stringWidth(name) > width - 3 ? page * 100 + i : -1;
        // The name's rectangle is inset 2 pixels and moved from map to screen coordinates.
        Hud.drawMarqueeText(g, name, new Rect(rc[0] - Hud.cameraX + 2, rc[1] - Hud.cameraY + 2, width, rc[3]), color, -1, id);
        text(g, value, form, element, 24, color);
    }
}
