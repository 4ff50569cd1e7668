/*
 * Exercises the title menu and the save record on MicroEmulator's record store. Games are saved by
 * walking right until the save message shows, pauses come through the MIDlet's pauseApp, and the
 * title is reached from the pause screen. Each test then checks screen numbers,
 * SaveManager.hasSaveData, and the values of GameManager, BattleData and Board after a continue or
 * a new game.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

// the title menu, new game, save, continue, music and pause, on MicroEmulator's record store
public class TitleSaveTest {

    /**
     * Calls the static SaveManager.hasSaveData by reflection.
     */
    static boolean hasSave() throws Exception {
        return (Boolean) Host.type("SaveManager").getMethod("hasSaveData").invoke(null);
    }

    /**
     * Pauses the way the platform does, through the MIDlet's pauseApp, and waits for screen 7.
     */
    static void pause() throws Exception {
        MIDlet midlet = (MIDlet) Host.get("CMIDlet", "instance");
        midlet.getClass().getMethod("pauseApp").invoke(midlet);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 7);
    }

    /**
     * From the pause screen, -7 then -5 must lead to screen 0.
     */
    static void toTitle() throws Exception {
        pause();
        Host.key(-7, 1);
        Host.key(-5, 1);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 0);
    }

    @Test
    public void aSaveComesBackOnContinue() throws Exception {
        Host.newGame();
        LevelUpTest.weaponExp(10);                          // the sword at level 2 goes to the bag for another
        Host.key(-5, 1);
        // Adds one item and equips it, so the level-2 sword becomes equipList's first element, and
        // keeps that element's stats[4] to compare after loading.
        MenuTest.call("BattleData", "addItem", 0, 1, 1);
        MenuTest.call("BattleData", "equipItem", 0);
        Object spare = ((Vector<?>) Host.get("BattleData", "equipList")).elementAt(0);
        assertEquals(2, MenuTest.at(spare, "level"));
        int spareAttack = ((int[]) MenuTest.of(spare, "stats"))[4];
        // Key 55 sets weaponType to 4 before the save, so reading 4 after continuing shows it was
        // stored.
        Host.key(55, 1);
        Host.set("GameManager", "hero.gold", 1234);
        Host.key(-4, 20);
        Host.waitFor(() -> Host.messages().contains("\u0110\u00e3 l\u01b0u tr\u1eef|"));
        assertTrue(hasSave());
        int savedX = Host.heroAt()[0];
        int explored = ((int[][]) Host.get("Board", "cells"))[0][9];
        int attack = ((int[]) MenuTest.of(MenuTest.equipped(0), "stats"))[4];

        // Gold, weapon type and bag are changed after the save, so continuing must bring back the
        // saved values rather than the current ones.
        Host.set("GameManager", "hero.gold", 0);
        Host.key(55, 1);
        ((Vector<?>) Host.get("BattleData", "bagItems")).clear();
        Host.toTown();                                      // the game goes back to the title from another map
        toTitle();
        // On the title, -2 moves one entry down and -5 picks it.
        Host.key(-2, 1);
        Host.key(-5, 1);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 4);
        assertEquals(1234, Host.num("GameManager", "hero.gold"));
        assertEquals(0, Host.num("GameManager", "currentMapId"));
        assertEquals(((short[][]) Host.get("GameTables", "levelFields"))[0].length,
                ((short[]) Host.get("GameTables", "actorFields")).length);
        assertEquals(4, Host.num("BattleScreen", "weaponType"));
        // After loading, his x must be within 24 pixels of the x at save time.
        assertTrue(Math.abs(Host.heroAt()[0] - savedX) < 24);
        assertEquals(3, ((Number) Host.type("BattleScreen").getMethod("countItemsOfType", int.class, int.class)
                .invoke(Host.get("GameManager", "hero"), 0, 0)).intValue());
        assertEquals(explored, ((int[][]) Host.get("Board", "cells"))[0][9]);
        assertEquals(attack, ((int[]) MenuTest.of(MenuTest.equipped(0), "stats"))[4]);
        assertEquals(spareAttack, ((int[]) MenuTest.of(((Vector<?>) Host.get("BattleData", "equipList")).elementAt(0), "stats"))[4]);
    }

    @Test
    public void newGameOverASaveAsksFirstAndThenClearsIt() throws Exception {
        Host.newGame();
        Host.key(-4, 20);
        Host.waitFor(() -> hasSave());
        // mapCount is set to 5 after the save; the confirmed new game must bring it back to 0.
        Host.set("TaskProgress", "mapCount", 5);
        toTitle();
        // With a save present, -5 on new game goes to screen 3; -7 returns to the title with the
        // save kept, and -5 twice confirms and erases it.
        Host.key(-5, 1);
        assertEquals(3, Host.num("GameManager", "screen"));
        Host.key(-7, 1);
        assertEquals(0, Host.num("GameManager", "screen"));
        assertTrue(hasSave());
        Host.key(-5, 1);
        Host.key(-5, 1);
        assertFalse(hasSave());
        assertEquals(0, Host.num("TaskProgress", "mapCount"));
    }

    @Test
    public void continueWithoutASaveSaysSo() throws Exception {
        Host.newGame();
        // Without a record, continue stays on the title and sets GameManager.message.
        Host.type("SaveManager").getMethod("clearAllSaves").invoke(null);
        toTitle();
        Host.key(-2, 1);
        Host.key(-5, 1);
        assertEquals(0, Host.num("GameManager", "screen"));
        assertEquals("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u l\u01b0u tr\u1eef.", Host.get("GameManager", "message"));
    }

    @Test
    public void musicAndPauseSwitchAsTheyShould() throws Exception {
        Host.newGame();
        pause();
        // -5 on the pause screen resumes play at screen 4.
        Host.key(-5, 1);
        assertEquals(4, Host.num("GameManager", "screen"));
        toTitle();
        boolean on = (Boolean) Host.get("GameManager", "musicOn");
        // Two -2 presses reach the entry whose -5 flips musicOn, and a second -5 flips it back.
        Host.key(-2, 1);
        Host.key(-2, 1);
        Host.key(-5, 1);
        assertEquals(!on, Host.get("GameManager", "musicOn"));
        Host.key(-5, 1);
        assertEquals(on, Host.get("GameManager", "musicOn"));
    }
}
