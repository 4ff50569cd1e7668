/*
 * Checks the interactive actors of map 2 by entering it with Arena.enter, finding each actor by
 * its ai number through Arena.actor, moving the hero with Arena.go or hitting an actor with
 * Arena.strike, and reading the actors' fields back. Several tests change shared state
 * (equipStats, the bag, chestOpened, the menu fields) and set it back at the end, because a new
 * game does not reset all of it. Where damage is measured, Arena.sturdyHero comes first, and stat
 * 0 is compared with 30000 minus one hit from FighterTest.scaled.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the things of map 2 (Monster): drops, chest, platforms, switches, waiting things, sign, menu actor, camera lock
public class ObjectTest {

    static final int ROOM_B = 2880;     // map 2's second camera lock starts here

    /**
     * Puts the hero on the floor 10 pixels past the second lock's left edge.
     */
    static void enterRoomB() throws Exception {
        Arena.go(ROOM_B + 10, Arena.FLOOR);
    }

    /**
     * Scans a copy of the bag for item id 7, the item the chest test adds and expects to be used
     * up.
     */
    static boolean keyInBag() throws Exception {
        for (Object item : Host.copy("BattleData", "bagItems")) {
            if (Arena.num(item, "itemId") == 7) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPotBreaksIntoItsCoinAndItsItem() throws Exception {
        Arena.enter(2);
        ((int[]) Host.get("BattleData", "equipStats"))[10] = 100;    // gold +100 %
        Object pot = Arena.actor(9);
        Arena.strike(pot, Arena.FLOOR);
        Host.waitFor(() -> !Arena.alive(pot));
        // Breaking the pot must leave a coin actor (ai 8) and an item drop (ai 7).
        Object coin = Arena.actor(8, false);
        Object item = Arena.actor(7, false);
        // With gold at +100 %, a coinValue of 5 is collected as hero.gold 10.
        assertEquals(5, Arena.num(coin, "coinValue"));
        assertEquals(7, Arena.num(item, "dropCount"));
        // Walking to the coin's x must log both pickups and put item 7 in the bag.
        Arena.go(Arena.x(coin), Arena.FLOOR);
        Host.waitFor(() -> Host.num("GameManager", "hero.gold") == 10);
        assertTrue(Host.messages().contains("Kim ti\u1ec1n +10|"));
        assertTrue(Host.messages().contains("Ch\u00eca Kh\u00f3a \u00c1c Ma|"));
        assertTrue(keyInBag());
        ((int[]) Host.get("BattleData", "equipStats"))[10] = 0;
    }

    @Test
    public void theChestOpensOnlyWithTheKeyAndUsesItUp() throws Exception {
        Arena.enter(2);
        // a new game without a save keeps the bag of the last one (GameManager.startNewGame)
        ((java.util.Vector<?>) Host.get("BattleData", "bagItems")).removeIf(item -> Arena.num(item, "itemId") == 7);
        // The chest (ai 107): the hero is placed 40 pixels to its left and walked right into it.
        Object chest = Arena.actor(107);
        Arena.go(Arena.x(chest) - 40, Arena.FLOOR);
        Host.key(-4, 12);                                             // he walks up to it; it holds him at its side
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") == 0);
        // Fire without item 7 logs the need message and leaves the chest at action 0.
        Host.key(53, 1);
        assertTrue(Host.messages().endsWith("C\u1ea7n Ch\u00eca Kh\u00f3a \u00c1c Ma|"));
        assertEquals(0, Arena.num(chest, "actionId"));

        // Adds one item 7 to the bag, then waits for action 0 before firing again.
        Arena.call(null, "BattleData", "addItem", 1, 7, 1);
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") == 0);
        Host.key(53, 1);
        assertTrue(Host.messages().endsWith("S\u1eed d\u1ee5ng Ch\u00eca Kh\u00f3a \u00c1c Ma|"));
        // With the item, the chest goes to animation 1 and the item leaves the bag; chestOpened[0]
        // is then cleared for the next test.
        assertEquals(1, Arena.num(chest, "animId"));
        assertFalse(keyInBag());
        ((boolean[]) Host.get("Monster", "chestOpened"))[0] = false;
    }

    @Test
    public void platformsCarryTheHeroAndTheSpringThrowsHim() throws Exception {
        Arena.enter(2);
        // the ferry moves him sideways, the elevator up and down, the lift rises only while he rides it
        for (int ai : new int[]{500, 501, 213}) {
            // Drops the hero 30 pixels above each platform (ai 500, 501, 213) and waits until
            // hero.riding is that platform.
            Object platform = Arena.actor(ai);
            Arena.go(Arena.x(platform), Arena.y(platform) - 30);
            Host.waitFor(() -> Host.get("GameManager", "hero.riding") == platform);
            // Holds his x offset from the platform, then the platform's y and x before the 600 ms
            // ride.
            int[] from = {Arena.x(platform) - Host.heroAt()[0], Arena.y(platform), Arena.x(platform)};
            Thread.sleep(600);
            // The platform must have moved while his offset stays the same, with his feet 12
            // pixels above its y.
            assertTrue(ai + " moves", Arena.y(platform) != from[1] || Arena.x(platform) != from[2]);
            assertEquals(from[0], Arena.x(platform) - Host.heroAt()[0]);
            assertEquals(Arena.y(platform) - 12, Host.heroAt()[1]);
            // The lift (213) must have risen, and after he steps 100 pixels to the right of it, it
            // must return to its starting y.
            if (ai == 213) {
                assertTrue(Arena.y(platform) < from[1]);
                Arena.go(Arena.x(platform) + 100, Arena.FLOOR);
                Host.waitFor(() -> Arena.y(platform) == from[1]);
            }
        }
        // The spring (505) must reach animation 1 and throw him more than 60 pixels above it.
        Object spring = Arena.actor(505);
        Arena.go(Arena.x(spring), Arena.y(spring) - 30);
        Host.waitFor(() -> Arena.num(spring, "animId") == 1);
        Host.waitFor(() -> Host.heroAt()[1] < Arena.y(spring) - 60);
    }

    @Test
    public void aSwitchTakesItsHurtingBarrierAwayAndABellRingsItsBridge() throws Exception {
        Arena.enter(2);
        // The damage checks below expect stat 0 to start from 30000.
        Arena.sturdyHero();
        Object barrier = Arena.actor(509);
        Arena.go(Arena.x(barrier) - 10, Arena.FLOOR);
        // Standing at the barrier (509) must cost exactly one hit of scaled(5, stat 5).
        Host.waitFor(() -> Host.currentStats()[0] == 30000 - FighterTest.scaled(5, Host.currentStats()[5]));
        Object lever = Arena.actor(508);
        // Striking the lever (508) sets the barrier to action 1, and afterwards both are removed.
        Arena.strike(lever, Arena.FLOOR);
        assertEquals(1, Arena.num(barrier, "actionId"));
        Host.waitFor(() -> !Arena.alive(barrier) && !Arena.alive(lever));

        Object bridge = Arena.actor(504);
        // Striking ai 503 must bring the bridge (504) to animation 2.
        Arena.strike(Arena.actor(503), Arena.FLOOR);
        Host.waitFor(() -> Arena.num(bridge, "animId") == 2);
    }

    // the leaf leaves when the hero enters its box, the rock jumps at him and crumbles where it lands,
    // the emitter starts shooting once its time has come
    @Test
    public void waitingThingsActWhenTheirMomentComes() throws Exception {
        Arena.enter(2);
        Arena.sturdyHero();
        Object leaf = Arena.actor(204);
        // Keeps the leaf's starting y: it must rise more than 10 pixels or already be gone, and
        // then be gone.
        int y = Arena.y(leaf);
        Arena.go(Arena.x(leaf) - 30, Arena.FLOOR);
        Host.waitFor(() -> !Arena.alive(leaf) || Arena.y(leaf) < y - 10);
        Host.waitFor(() -> !Arena.alive(leaf));

        enterRoomB();
        Object rock = Arena.actor(202);
        // The rock (202) must pass animations 2 and 3 and sit at floor level, and after it
        // crumbles stat 0 shows one hit of scaled(6, stat 5).
        Arena.go(Arena.x(rock) - 10, Arena.FLOOR);
        Host.waitFor(() -> Arena.num(rock, "animId") == 2);
        Host.waitFor(() -> Arena.num(rock, "animId") == 3);
        assertEquals(Arena.FLOOR, Arena.y(rock));
        Host.waitFor(() -> !Arena.alive(rock));
        assertEquals(30000 - FighterTest.scaled(6, Host.currentStats()[5]), Host.currentStats()[0]);

        Object emitter = Arena.actor(108);
        Arena.go(Arena.x(emitter) - 60, Arena.FLOOR);
        // The emitter (108) must reach action 1 while an actor with ai 4 exists.
        Host.waitFor(() -> Arena.num(emitter, "actionId") == 1 && Arena.actor(4, false) != null);
    }

    @Test
    public void theSignOpensItsMenuScreenAndTheMenuActorItsList() throws Exception {
        Arena.enter(2);
        enterRoomB();
        // Fire at the sign (ai 300) opens screen 20 with signTipId 3, and -7 returns to screen 4.
        Arena.go(Arena.x(Arena.actor(300)), Arena.FLOOR);
        Host.key(53, 1);
        assertEquals(20, Host.num("GameManager", "screen"));
        assertEquals(3, Host.num("Monster", "signTipId"));
        Host.key(-7, 1);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 4);

        // Gives the menu three entries so that one -2 press can move menuCursor from 0 to 1; -7
        // then puts the actor back at action 0 and play at screen 4.
        Host.set("Monster", "menuCount", 3);
        Object menu = Arena.actor(109);
        Arena.go(Arena.x(menu), Arena.FLOOR);
        Host.key(53, 1);
        assertEquals(1, Arena.num(menu, "actionId"));
        Host.waitFor(() -> (Boolean) Host.get("Monster", "menuActive"));
        Host.key(-2, 1);
        assertEquals(1, Host.num("Monster", "menuCursor"));
        Host.key(-7, 1);
        assertEquals(0, Arena.num(menu, "actionId"));
        assertEquals(4, Host.num("GameManager", "screen"));
        // Clears the menu fields so a later test starts with none.
        Host.set("Monster", "menuCount", 0);
        Host.set("Monster", "menuCursor", 0);
    }

    @Test
    public void theCameraStaysInTheRoomsOfItsLock() throws Exception {
        Arena.enter(2);
        // Placed 20 pixels left of ROOM_B with clampToMap on, cameraX + 240 must not pass ROOM_B.
        Arena.go(ROOM_B - 20, Arena.FLOOR);
        assertTrue((Boolean) Host.get("CameraController", "clampToMap"));
        assertTrue(Host.num("CameraController", "cameraX") + 240 <= ROOM_B);
        Host.key(-4, 20);
        // Walking right moves the lock's left bound mapBounds[0] to ROOM_B and the camera to it;
        // walking back left moves the right bound mapBounds[2] there.
        Host.waitFor(() -> ((short[]) Host.get("CameraController", "mapBounds"))[0] == ROOM_B);
        Host.waitFor(() -> Host.num("CameraController", "cameraX") == ROOM_B);
        Host.key(-3, 30);
        Host.waitFor(() -> ((short[]) Host.get("CameraController", "mapBounds"))[2] == ROOM_B);
        Host.waitFor(() -> Host.num("CameraController", "cameraX") + 240 <= ROOM_B);
    }
}
