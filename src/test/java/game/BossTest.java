package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the bosses of maps 4..7 (FighterAi): bar, phases, minions, and their fall with the reward
public class BossTest {

    static int[] slots() {
        return (int[]) Host.get("ScreenEffects", "effectActive");
    }

    static int count(int itemId) throws Exception {
        int count = 0;
        for (Object item : Host.copy("BattleData", "bagItems")) {
            count += Arena.num(item, "itemId") == itemId ? Arena.num(item, "count") : 0;
        }
        return count;
    }

    // the boss's bar is up and the level frozen; at 1 hit point it falls, hides the bar, unfreezes the level
    // and leaves its coins and its item, which the hero picks up
    static void defeat(Object boss, int floor, int gold, int itemId) throws Exception {
        assertEquals(1, slots()[14]);
        assertEquals(Arena.stats(boss)[1], Host.num("ScreenEffects", "barTotal"));
        assertTrue((Boolean) Host.get("Monster", "frozen"));
        int before = Host.num("GameManager", "hero.gold");
        int count = count(itemId);
        Arena.stats(boss)[0] = 1;
        Arena.hit(boss, floor);
        Host.waitFor(() -> !Arena.alive(boss));
        assertEquals(0, slots()[14]);
        assertFalse((Boolean) Host.get("Monster", "frozen"));
        for (Object drop; (drop = Arena.actor(8, false)) != null || (drop = Arena.actor(7, false)) != null;) {
            Object picked = drop;                                    // goes to it again while it still flies or falls
            Arena.waitFor(30, () -> {
                Arena.go(Arena.x(picked), Arena.y(picked));
                return !Arena.alive(picked);
            });
        }
        assertEquals(before + gold, Host.num("GameManager", "hero.gold"));
        assertEquals(count + 1, count(itemId));
    }

    @Test
    public void theKingShowsItsBarChangesPhaseCallsPillarsAndFallsWithItsReward() throws Exception {
        Arena.enter(7);
        Arena.sturdyHero();
        Host.currentStats()[4] = 20;
        Host.currentStats()[6] = -1;
        Object king = Arena.actor(401);
        assertEquals(800, Host.num("ScreenEffects", "barTotal"));
        Host.waitFor(() -> Arena.actor(402, false) != null);          // pillars rise under the hero
        Arena.stats(king)[0] = 610;
        Arena.hit(king, Arena.LOW_FLOOR);
        assertEquals(Arena.stats(king)[0], Host.num("ScreenEffects", "barValue"));
        assertEquals(3, Host.num("FighterAi", "bossPhase"));
        Arena.stats(king)[0] = 410;
        Arena.hit(king, Arena.LOW_FLOOR);
        assertEquals(5, Host.num("FighterAi", "bossPhase"));
        defeat(king, Arena.LOW_FLOOR, 400, 51);                        // the town scroll
        Host.waitFor(() -> Arena.actor(402, false) == null);
    }

    @Test
    public void theOtherBossesFightTheirWayAndFallOnce() throws Exception {
        // the barrage boss doubles its attack once below a third of its hit points
        Arena.enter(4);
        Arena.sturdyHero();
        Object barrage = Arena.actor(120);
        Arena.stats(barrage)[0] = 2000;
        Host.waitFor(() -> Arena.num(barrage, "variant") == 2);
        Thread.sleep(1000);
        assertEquals(200, Arena.stats(barrage)[4]);
        defeat(barrage, Arena.FLOOR, 400, 9);

        // the diver, struck where it rests after its dive, rests its count out again; set to leave 50 in coins (its
        // data's field 17), it drops one coin of 50, which lands in the pit under the hero's floor
        Arena.enter(5);
        Arena.sturdyHero();
        Object diver = Arena.actor(125);
        Arena.waitFor(30, () -> Arena.num(diver, "actionId") == 10);
        Host.waitFor(() -> Arena.num(diver, "actionId") == 0);
        assertTrue(Arena.num(diver, "waitTicks") <= 15);
        assertTrue(Arena.y(diver) < Arena.PIT_FLOOR);
        short[] fields = (short[]) Host.get("GameTables", "actorFields");
        fields[((int[]) Host.get("GameTables", "actorFieldOffset"))[Arena.num(diver, "dataIndex")] + 17] = 50;
        // held at rest mid-arena within reach: chased by the blows, it could fly past the wall, its reward with it
        Arena.set(diver, "waitTicks", -100000);
        Arena.set(diver, "posX", 480 << 8);
        Arena.set(diver, "posY", (Arena.PIT_FLOOR - 17) << 8);
        defeat(diver, Arena.PIT_FLOOR, 50, 12);

        // the boss of the hands sends its hands, in its third move smaller hands; five blows on its hands stun it
        Arena.enter(6);
        Arena.sturdyHero();
        Object boss = Arena.actor(105);
        short[] box = new short[4];
        for (Object hand : Arena.actors(106, true)) {                  // resting over the way, not on it
            Arena.call(hand, null, "getBoxInto", 1, box);
            assertTrue(box[3] < Arena.LOW_FLOOR - 40);
        }
        Arena.waitFor(40, () -> Arena.actors(106, true).stream().anyMatch(h -> Arena.num(h, "actionId") == 2));
        Host.set("GameManager", "screen", 7);
        Arena.call(boss, null, "setState", 3);
        Host.set("GameManager", "screen", 4);
        Host.waitFor(() -> Arena.actor(106, false) != null);
        // a hand is struck where it strikes on the floor
        for (int i = 0; i < 600 && Arena.num(boss, "actionId") != 4; i++) {
            Arena.sturdyHero();
            java.util.List<Object> hands = Arena.actors(106, false);
            hands.addAll(Arena.actors(106, true));
            Object down = hands.stream().filter(h -> Arena.num(h, "actionId") == 2).findFirst().orElse(null);
            if (down != null) {
                Arena.strike(down, Arena.LOW_FLOOR);
            } else {
                Thread.sleep(50);
            }
        }
        assertEquals(4, Arena.num(boss, "actionId"));
        defeat(boss, Arena.LOW_FLOOR, 400, 13);
    }
}
