package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void newGameFromTheTitleReachesPlayWithTheHeroOnTheGround() throws Exception {
        Host.start();
        Host.waitFor(() -> Host.num("GameManager", "screen") == 0);
        Host.key(-5, 1);
        // the first lore page is taller than its box: it rolls up until its end shows, and no further
        Host.waitFor(() -> Host.num("GameManager", "loreScroll") > 0);
        Host.set("GameManager", "loreScroll", 4000);
        Thread.sleep(300);
        assertEquals(4000, Host.num("GameManager", "loreScroll"));
        for (int i = 0; i < 8 && Host.num("GameManager", "screen") != 4; i++) {
            Host.key(53, 1);
            Thread.sleep(300);
        }
        Host.waitFor(() -> Host.num("GameManager", "screen") == 4);
        Thread.sleep(500);
        assertEquals(0, Host.num("GameManager", "currentMapId"));
        // map 0's ground surface is tile row 36: the hero's feet rest on its top
        assertEquals(36 * 16 - 1, Host.num("GameManager", "hero.posY") >> 8);
        assertTrue((Boolean) Host.get("GameManager", "hero.touchedFloor"));
        assertEquals(0, Host.num("GameManager", "hero.actionId"));
    }
}
