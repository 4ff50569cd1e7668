/*
 * Checks moves between maps: the town scroll (item 51) used through BattleData, the exits at the
 * map ends reached with Host.placeHero, and the town's one-time scene that moves the actor in
 * GameManager's actor slot 4. Each move waits for the new currentMapId and screen 4 before the
 * hero's x or y is read. theEnemyMapsLeadOnOneToTheNext follows a table of exits from the town
 * through maps 2 to 7 and back to map 1.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

// the town scroll, map exits and the town's scripted scene
public class TravelTest {

    /**
     * Adds one item 51 and uses the bag's last index, where the test expects it.
     */
    static void useScroll() throws Exception {
        Host.type("BattleData").getMethod("addItem", int.class, int.class, int.class).invoke(null, 1, 51, 1);
        Vector<?> bag = (Vector<?>) Host.get("BattleData", "bagItems");
        Host.type("BattleData").getMethod("useItem", int.class).invoke(null, bag.size() - 1);
    }

    /**
     * Gives the pixel x of the actor in slot 4, or -1 when the map is not 1 or the slot is
     * negative; posX carries 8 fraction bits, hence >> 8.
     */
    static int townsmanX() {
        Object[] actors = (Object[]) Host.get("GameManager", "actors");
        int slot = ((int[]) Host.get("GameManager", "actorSlot"))[4];
        return Host.num("GameManager", "currentMapId") == 1 && slot >= 0 ? posX(actors[slot]) >> 8 : -1;
    }

    /**
     * Rethrows reflection errors unchecked, so the lambdas passed to waitFor can call it.
     */
    static int posX(Object actor) {
        try {
            return Host.field(actor.getClass(), "posX").getInt(actor);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theScrollTakesTheHeroToTheTownOnceHeKnowsIt() throws Exception {
        Host.newGame();
        // Used on map 0 at the start, the scroll is refused with a message and the map stays 0.
        useScroll();
        assertTrue(Host.messages().endsWith("Ch\u00fa \u00fd c\u1ea3nh t\u01b0\u1ee3ng n\u00e0y kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng|"));
        assertEquals(0, Host.num("GameManager", "currentMapId"));

        // map 0's exit leads to the town's entry
        Host.placeHero(1400, 575);
        // The exit at x 1400 must land him at x 776 in town, and the town's left end at x 40 must
        // return him to x 1360.
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 1 && Host.num("GameManager", "screen") == 4);
        assertEquals(776, Host.heroAt()[0]);
        Host.placeHero(40, 271);
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 0 && Host.num("GameManager", "screen") == 4);
        assertEquals(1360, Host.heroAt()[0]);

        // Now that he has been to the town, the scroll takes him there to x 776; used in town, it
        // is refused again.
        useScroll();
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 1 && Host.num("GameManager", "screen") == 4);
        assertEquals(776, Host.heroAt()[0]);
        useScroll();
        assertTrue(Host.messages().endsWith("Ch\u00fa \u00fd c\u1ea3nh t\u01b0\u1ee3ng n\u00e0y kh\u00f4ng th\u1ec3 s\u1eed d\u1ee5ng|"));
        assertEquals(1, Host.num("GameManager", "currentMapId"));
    }

    // from the town through the enemy maps and back: each far end leads to the next map's entry, onto its floor
    @Test
    public void theEnemyMapsLeadOnOneToTheNext() throws Exception {
        Host.newGame();
        Host.toTown();
        // Each row gives the x and y to place him at, the map id expected next, and the floor y he
        // must land on there; the last row leads back to the town.
        int[][] ways = {{1880, 271, 2, 911}, {4040, 911, 3, 911}, {4040, 911, 4, 911}, {1160, 911, 5, 847},
                {1160, 847, 6, 271}, {1160, 271, 7, 271}, {1160, 271, 1, 271}};
        for (int[] way : ways) {
            // Before each leg, Monster.frozen is cleared and sturdyHero is applied again.
            Host.set("Monster", "frozen", false);
            Arena.sturdyHero();
            for (int x = Host.heroAt()[0]; x < way[0]; x += 400) {    // the camera locks pass on their way
                Host.placeHero(x, way[1]);
            }
            Host.placeHero(way[0], way[1]);
            Host.waitFor(() -> Host.num("GameManager", "currentMapId") == way[2] && Host.num("GameManager", "screen") == 4);
            Host.waitFor(() -> Host.heroAt()[1] == way[3]);
        }
    }

    @Test
    public void theTownsSceneMovesItsActorOnceAndPlayResumes() throws Exception {
        Host.newGame();
        Host.toTown();
        // The townsman starts at x 1000; walking right starts screen 15 with effect 8 active,
        // moves him between 1000 and 1100, and play resumes at screen 4 with sceneIndex -1 and him
        // at 1100.
        assertEquals(1000, townsmanX());
        Host.key(-4, 50);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 15);
        assertTrue(((int[]) Host.get("ScreenEffects", "effectActive"))[8] > 0);
        Host.waitFor(() -> townsmanX() > 1000 && townsmanX() < 1100);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 4);
        assertEquals(-1, Host.num("GameManager", "sceneIndex"));
        assertEquals(1100, townsmanX());
        // after the scene the town lets the other hero in
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") == 0);
        // Key -6 must now start action 14 and then set hero stat 37 to 1.
        Host.key(-6, 1);
        assertEquals(14, Host.num("GameManager", "hero.actionId"));
        Host.waitFor(() -> ((short[]) Host.get("GameManager", "hero.stats"))[37] == 1);

        // the scene is used up: back to map 0 and into the town again, it does not play
        Host.placeHero(40, 271);
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 0 && Host.num("GameManager", "screen") == 4);
        // Back in town, walking right again must leave the screen at 4 after 500 ms.
        Host.placeHero(1400, 575);
        Host.waitFor(() -> Host.num("GameManager", "currentMapId") == 1 && Host.num("GameManager", "screen") == 4);
        Host.key(-4, 50);
        Thread.sleep(500);
        assertEquals(4, Host.num("GameManager", "screen"));
    }
}
