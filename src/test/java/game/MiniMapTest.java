/*
 * Drives the running game through the Host helper to check the mini-map screen and the explored
 * cells in Board's cells table. Bit 8 of a cell stays set while that cell is hidden and is cleared
 * once the hero walks into it, and TaskProgress.mapCount goes up by one for each cleared cell.
 * Both tests start a new game, reach map 1 with toMap1, walk right with walkTo, and then read the
 * table and the counter back.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// key 0 opens the mini-map; walking into a screen not yet explored reveals its cell and counts it
public class MiniMapTest {

    /**
     * Selects row map of the two-dimensional cells table; the callers test each element with & 8
     * for the hidden bit.
     */
    static int[] cells(int map) {
        return ((int[][]) Host.get("Board", "cells"))[map];
    }

    /**
     * Switches to the town with Host.toTown, then gives the game 300 ms to run before the caller
     * reads map 1's cells.
     */
    static void toMap1() throws Exception {
        Host.toTown();
        Thread.sleep(300);
    }

    // walks right until x, through the town's scene if it starts on the way
    static void walkTo(int x) throws Exception {
        // Runs at most eight rounds of 20 right-key presses and stops once the hero's x reaches x;
        // each round waits for screen 4, so a scene started on the way has ended before the next
        // press.
        for (int i = 0; i < 8 && Host.heroAt()[0] < x; i++) {
            Host.key(-4, 20);
            Host.waitFor(() -> Host.num("GameManager", "screen") == 4);
        }
    }

    @Test
    public void theMapOpensAndANewScreenIsRevealedAndCounted() throws Exception {
        Host.newGame();
        Host.key(48, 1);
        assertEquals(16, Host.num("GameManager", "screen"));
        Host.key(-7, 1);
        assertEquals(4, Host.num("GameManager", "screen"));

        toMap1();
        // In town, cell 3 is already revealed and counted, so mapCount is 1, while cell 4 still
        // carries the hidden bit.
        assertEquals(0, cells(1)[3] & 8);
        assertEquals(1, Host.num("TaskProgress", "mapCount"));
        assertTrue((cells(1)[4] & 8) != 0);
        walkTo(960);
        assertEquals(0, cells(1)[4] & 8);
        assertEquals(2, Host.num("TaskProgress", "mapCount"));
    }

    @Test
    public void theLastScreenOfTheMapPaysItsRewardOnce() throws Exception {
        Host.newGame();
        // 557 plus the town's first cell makes 558, and the cell reached at x 960 makes 559; the
        // test expects that cell to pay item 51 × 20.
        Host.set("TaskProgress", "mapCount", 557);
        toMap1();
        walkTo(960);
        assertEquals(559, Host.num("TaskProgress", "mapCount"));
        assertTrue(Host.messages().contains("Ch\u00fa \u00fd th\u0103m d\u00f2 b\u1ea3n \u0111\u1ed3 ho\u00e0n th\u00e0nh!|"));
        Vector<?> bag = (Vector<?>) Host.get("BattleData", "bagItems");
        // The reward is taken from the last element of the bag.
        Object scroll = bag.elementAt(bag.size() - 1);
        assertEquals(51, Host.field(scroll.getClass(), "itemId").get(scroll));
        assertEquals(20, Host.field(scroll.getClass(), "count").get(scroll));
        // A further new cell still raises the count to 560, but the bag size must not change, so
        // the reward is paid only once.
        walkTo(1200);
        assertEquals(560, Host.num("TaskProgress", "mapCount"));
        assertEquals(bag.size(), ((Vector<?>) Host.get("BattleData", "bagItems")).size());
    }
}
