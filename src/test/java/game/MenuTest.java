/*
 * Walks the in-game menu by key presses through Host, one test per page, and checks the outcome in
 * ShopMenu, BattleData and hero fields; itemRules calls BattleData directly. call finds a static
 * method by name and argument count, of and at read instance fields, and bag and equipped read
 * BattleData's collections. Each test begins with Host.newGame, and the @After method presses back
 * until screen 4.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

// the in-game menu as play opens it (the right soft key), one test a page, and the item rules beneath it
public class MenuTest {

    /**
     * Matches by name and argument count only, taking the first match in getDeclaredMethods order,
     * and passes a null receiver, so only static methods work.
     */
    static Object call(String type, String name, Object... args) throws Exception {
        for (Method m : Host.type(type).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object of(Object owner, String name) throws Exception {
        return Host.field(owner.getClass(), name).get(owner);
    }

    static int at(Object owner, String name) throws Exception {
        return ((Number) of(owner, name)).intValue();
    }

    static Object bag(int i) {
        return ((Vector<?>) Host.get("BattleData", "bagItems")).elementAt(i);
    }

    static Object equipped(int slot) {
        return ((Object[]) Host.get("BattleData", "equipped"))[slot];
    }

    static String message() {
        return (String) Host.get("ShopMenu", "message");
    }

    // from play: the right soft key opens the menu, the cursor goes to the entry, fire opens it
    static void open(int entry) throws Exception {
        // The loop has no bound, so entry must be a cursor position the menu can reach.
        Host.key(-7, 1);
        assertEquals(20, Host.num("GameManager", "screen"));
        while (Host.num("ShopMenu", "menuCursor") != entry) {
            Host.key(-2, 1);
        }
        Host.key(-5, 1);
    }

    static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Host.key(code, 1);
        }
    }

    // the next test's new game starts from play
    @After
    public void backToPlay() throws Exception {
        // Stops as soon as screen 4 is current.
        for (int i = 0; i < 6 && Host.num("GameManager", "screen") != 4; i++) {
            Host.key(-7, 1);
        }
    }

    @Test
    public void theBagUsesPotionsAndTheTownScrollPagesItsListAndKeepsTheKey() throws Exception {
        Host.newGame();
        // Worked: HP 10 plus the potion gives 60, so it restores 50 and the count falls to 2; at
        // full HP the potion is refused and the count stays.
        Host.currentStats()[0] = 10;
        open(0);
        Host.key(-5, 1);
        assertEquals(60, Host.currentStats()[0]);
        assertEquals(2, at(bag(0), "count"));
        assertEquals("S\u1eed d\u1ee5ng Ti\u1ec3u Huy\u1ebft B\u00ecnh", message());
        Host.currentStats()[0] = 100;
        Host.key(-5, 1);
        assertEquals("\u0110i\u1ec3m sinh m\u1ea1ng \u0111\u1ea7y!", message());
        assertEquals(2, at(bag(0), "count"));

        // Item 7 lands at bag index 1; its count is still 1 after use, so it is not consumed.
        call("BattleData", "addItem", 1, 7, 1);
        keys(-4, 2);
        Host.key(-5, 1);
        assertEquals(1, at(bag(1), "count"));
        // Eleven bag entries let eight moves down leave the cursor on row 8 with two rows scrolled
        // off.
        for (int id = 11; id <= 19; id++) {
            call("BattleData", "addItem", 1, id, 1);
        }
        Host.key(-3, 1);
        keys(-2, 8);
        assertEquals(8, Host.num("ShopMenu", "listCursor"));
        assertEquals(2, Host.num("ShopMenu", "listOffset"));

        // Using item 51 must end in map 1, back in play.
        Host.set("BattleScreen", "autoSwap", true);
        call("BattleData", "addItem", 1, 51, 1);
        Host.key(-3, 1);
        Host.key(-2, 1);
        Host.key(-5, 1);
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 1 && Host.num("GameManager", "screen") == 4);
    }

    @Test
    public void equipmentEquipsByCategoryAndTakesTheArmourOff() throws Exception {
        Host.newGame();
        open(1);
        Host.key(-5, 1);
        Host.key(-5, 1);
        // Item 1 equips into slot 0, and attack becomes 20 + 25 + 5 = 50, the 20 being the hero's
        // stored base.
        assertEquals("Kh\u00f4ng c\u00f3 trang b\u1ecb lo\u1ea1i n\u00e0y!", message());
        call("BattleData", "addItem", 0, 1, 1);
        Host.key(-5, 1);
        assertEquals(1, at(equipped(0), "itemId"));
        assertEquals(1, Host.num("BattleScreen", "weaponType"));
        assertEquals(20 + 25 + 5, Host.currentStats()[4]);

        call("BattleData", "addItem", 0, 8, 1);
        keys(-2, 2);
        Host.key(-5, 1);
        Host.key(-5, 1);
        // Armour item 8 in slot 2 lifts currentStats 1 and 5 from 100 and 10 to 130 and 15; taking
        // it off restores both.
        assertEquals(8, at(equipped(2), "itemId"));
        assertEquals(130, Host.currentStats()[1]);
        assertEquals(15, Host.currentStats()[5]);
        Host.key(-5, 1);
        Host.key(-5, 1);
        assertNull(equipped(2));
        assertEquals(100, Host.currentStats()[1]);
        assertEquals(10, Host.currentStats()[5]);
    }

    @Test
    public void aGemGoesIntoAnOpenSocketOnly() throws Exception {
        Host.newGame();
        call("BattleData", "addItem", 0, 1, 1);
        call("BattleData", "addItem", 1, 11, 2);
        Object weapon = call("BattleData", "getItem", 0, 0);
        open(2);
        Host.key(-5, 1);
        keys(-2, 2);
        Host.key(-5, 1);
        // Two moves down reach a closed socket; back on the first, the gem goes in, the weapon's
        // attack becomes 35 and one gem leaves the bag.
        assertEquals("L\u1ed7 kh\u1ea3m n\u00e0y ch\u01b0a m\u1edf!", message());
        keys(-1, 2);
        Host.key(-5, 1);
        Host.key(-5, 1);
        assertNotNull(((Object[]) of(weapon, "subItems"))[0]);
        assertEquals(35, ((int[]) of(weapon, "stats"))[4]);
        assertEquals(1, at(bag(1), "count"));
        Host.key(-5, 1);
        assertEquals("L\u1ed7 kh\u1ea3m n\u00e0y \u0111\u00e3 c\u00f3 b\u1ea3o th\u1ea1ch!", message());
    }

    @Test
    public void sellingPaysAFifthOfThePrice() throws Exception {
        Host.newGame();
        call("BattleData", "addItem", 0, 5, 1);
        open(3);
        Host.key(-5, 1);
        // Selling item 5 leaves 80 gold; the potion then adds 4, a fifth of a price of 20, and its
        // count falls from 3 to 2.
        assertEquals(80, Host.num("GameManager", "hero.gold"));
        assertEquals(0, ((Vector<?>) Host.get("BattleData", "equipList")).size());
        Host.key(-5, 1);
        assertEquals("Kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m!", message());
        Host.key(-4, 1);
        Host.key(-5, 1);
        assertEquals(84, Host.num("GameManager", "hero.gold"));
        assertEquals(2, at(bag(0), "count"));
    }

    @Test
    public void aSealIsChosenForAWeaponSlotOnceOwned() throws Exception {
        Host.newGame();
        open(4);
        Host.key(-5, 1);
        Host.key(-2, 1);
        Host.key(-5, 1);
        // Seal 1 is refused while unowned; with skillLevels[1] at 2 the same key chooses it. Both
        // values are reset at the end.
        assertEquals("Ch\u01b0a c\u00f3 \u1ea5n k\u00fd n\u00e0y!", message());
        assertEquals(0, Host.num("ShopMenu", "equippedSealA"));
        ((int[]) Host.get("SkillManager", "skillLevels"))[1] = 2;
        Host.key(-5, 1);
        assertEquals(1, Host.num("ShopMenu", "equippedSealA"));
        assertEquals(((String[][]) Host.get("SkillManager", "skillDescriptions"))[1][1], call("ShopMenu", "detailText", 2));
        Host.set("ShopMenu", "equippedSealA", 0);
        ((int[]) Host.get("SkillManager", "skillLevels"))[1] = 0;
    }

    @Test
    public void tasksShowTheirRatesAndTheQuestGroups() throws Exception {
        Host.newGame();
        Host.set("TaskProgress", "mapCount", 280);
        open(5);
        // Worked: 280 of 559 is 50.09%, shown as 50%, while the detail keeps the raw 280/559.
        assertEquals("50%", call("ShopMenu", "rowValue", 0));
        assertTrue(((String) call("ShopMenu", "detailText", 6)).startsWith("280/559&Th\u0103m d\u00f2 to\u00e0n b\u1ed9 b\u1ea3n \u0111\u1ed3"));
        Object quest = ((Object[]) Host.get("QuestData", "quests"))[0];
        assertEquals(of(quest, "groupName"), call("ShopMenu", "rowText", 4));
        assertEquals("1/3", call("ShopMenu", "rowValue", 4));
    }

    @Test
    public void theMapReturnsToTheMenuAndBackReturnsToPlay() throws Exception {
        Host.newGame();
        open(6);
        // The map is screen 16, and back returns to the menu, clearing mapFromMenu; from play, one
        // right soft key opens the menu and a second closes it.
        assertEquals(16, Host.num("GameManager", "screen"));
        Host.key(-7, 1);
        assertEquals(20, Host.num("GameManager", "screen"));
        assertFalse((Boolean) Host.get("ShopMenu", "mapFromMenu"));
        Host.key(-2, 1);
        Host.key(-5, 1);
        assertEquals(4, Host.num("GameManager", "screen"));
        Host.key(-7, 1);
        Host.key(-7, 1);
        assertEquals(4, Host.num("GameManager", "screen"));
    }

    @Test
    public void itemRules() throws Exception {
        Host.newGame();
        for (int id : new int[]{2, 3, 5, 9}) {
            call("BattleData", "addItem", 0, id, 1);
        }
        // Worked: of items 2, 3, 5 and 9, two are category 0 and one each are 1 and 2; category 5
        // counts all four, and countUpToCategory(1) is 2 + 1 = 3.
        assertEquals(2, call("BattleData", "countCategory", 0));
        assertEquals(1, call("BattleData", "countCategory", 1));
        assertEquals(1, call("BattleData", "countCategory", 2));
        assertEquals(4, call("BattleData", "countCategory", 5));
        assertEquals(3, call("BattleData", "countUpToCategory", 1));

        // a bow (one open socket) refuses a gem in a closed socket and in a full one; the gem stays in the bag
        call("BattleData", "addItem", 1, 14, 3);
        Object gem = bag(1);
        Object bow = call("BattleData", "getItem", 0, 0);
        // Socket 1 is closed; socket 0 takes one gem, then refuses a second as full, so the count
        // falls from 3 to 2 and the bow's attack becomes 23.
        assertFalse((Boolean) call("BattleData", "combineItem", 0, 1, gem));
        assertTrue((Boolean) call("BattleData", "combineItem", 0, 0, gem));
        assertFalse((Boolean) call("BattleData", "combineItem", 0, 0, gem));
        assertEquals(2, at(gem, "count"));
        assertEquals(8 + 5 + 10, ((int[]) of(bow, "stats"))[4]);

        // Worked: the bow pays 300 / 5 = 60 and the last two gems pay 400 * 2 / 5 = 160, which
        // empties their entry, leaving one bag entry and three items in equipList.
        assertEquals(300 / 5, call("BattleData", "sellItem", 0, 0, 1));
        assertEquals(400 * 2 / 5, call("BattleData", "sellItem", 1, 1, 2));
        assertEquals(0, at(gem, "count"));
        assertEquals(1, ((Vector<?>) Host.get("BattleData", "bagItems")).size());
        assertEquals(3, ((Vector<?>) Host.get("BattleData", "equipList")).size());
    }
}
