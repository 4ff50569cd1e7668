/*
 * Plays map 0 through Host key presses, touches and hero placements, then checks the hero's
 * position, hero.actionId and hero.animId in GameManager, the camera offsets and the message log.
 * Most steps wait with Host.waitFor until the hero is back at action 0 before the next input. The
 * shifted helper copies how the host delivers the * and # keys, so the potion and the second skill
 * can be reached. Tutorial steps in GameTexts.selectedIndex and the star and warn levels are set
 * directly so that both refused and accepted presses can be checked.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the hero's actions in play on map 0, from key presses (codes as the host sends them)
public class MoveTest {

    /**
     * Matches tile row 36's top as StartTest checks it: 36 × 16 − 1 = 575.
     */
    static final int GROUND = 575;

    /**
     * The tests wait for this to return to 0 before each new input.
     */
    static int action() {
        return Host.num("GameManager", "hero.actionId");
    }

    @Test
    public void walksJumpsAndLandsWhileTheCameraFollows() throws Exception {
        Host.newGame();
        int x = Host.heroAt()[0];
        int camera = Host.num("CameraController", "cameraX");
        // Key -4 must carry him more than 20 pixels right and move the camera with him.
        Host.key(-4, 45);
        assertTrue(Host.heroAt()[0] > x + 20);
        assertTrue(Host.num("CameraController", "cameraX") > camera);
        Host.waitFor(() -> action() == 0);
        // After key -1 his y must rise more than 10 pixels above GROUND, and he must then land
        // back exactly on it.
        Host.key(-1, 1);
        assertTrue(Host.heroAt()[1] < GROUND - 10);
        Host.waitFor(() -> Host.heroAt()[1] == GROUND && action() == 0);
        x = Host.heroAt()[0];
        // Key -3 must carry him more than 20 pixels left.
        Host.key(-3, 15);
        assertTrue(Host.heroAt()[0] < x - 20);
    }

    @Test
    public void tilesHoldTheHeroUpStopHisHeadAndLetHimDropThroughAPlatform() throws Exception {
        Host.newGame();
        Host.placeHero(360, GROUND);
        int highest = GROUND;
        // Holds the jump key for 20 samples 30 ms apart and keeps the smallest y reached.
        Host.call("keyPressed", -1);
        for (int i = 0; i < 20; i++) {
            highest = Math.min(highest, Host.heroAt()[1]);
            Thread.sleep(30);
        }
        Host.call("keyReleased", -1);
        // the ceiling's lowest tile row ends at y 528 and the hero is 40 pixels tall
        assertTrue("highest " + highest, highest >= 528 + 39);
        Host.waitFor(() -> Host.heroAt()[1] == GROUND);

        // Dropped at x 210, y 480, he must settle at y 495 and stand still before the drop-through
        // presses.
        Host.placeHero(210, 480);
        Host.waitFor(() -> Host.heroAt()[1] == 495 && action() == 0);
        // Two presses of -2 must take him through the platform down to GROUND.
        Host.key(-2, 1);
        Host.key(-2, 1);
        Host.waitFor(() -> Host.heroAt()[1] == GROUND);
    }

    @Test
    public void spikesKillTheHero() throws Exception {
        Host.newGame();
        // Placed at x 990, y 540, he must enter action 4 with animation 57.
        Host.placeHero(990, 540);
        Host.waitFor(() -> action() == 4);
        assertEquals(57, Host.num("GameManager", "hero.animId"));
    }

    @Test
    public void attacksAndTheTouchScreenStartTheirActions() throws Exception {
        Host.newGame();
        // Key 53 starts action 3; from action 0, key -2 starts action 9, and once its animation
        // reaches 42, key 53 switches it to 43.
        Host.key(53, 1);
        assertEquals(3, action());
        Host.waitFor(() -> action() == 0);
        Host.key(-2, 1);
        assertEquals(9, action());
        Host.waitFor(() -> Host.num("GameManager", "hero.animId") == 42);
        Host.key(53, 1);
        assertEquals(43, Host.num("GameManager", "hero.animId"));
        Host.waitFor(() -> Host.num("GameManager", "hero.animId") == 42);
        Host.key(-1, 1);
        Host.waitFor(() -> action() == 0);
        // a touch on the hero is the fire key
        int[] at = Host.heroAt();
        // Touch points are screen pixels: his world position minus the camera offset, 20 pixels
        // above his feet.
        Host.touch(at[0] - Host.num("CameraController", "cameraX"), at[1] - 20 - Host.num("CameraController", "cameraY"));
        assertEquals(3, action());
    }

    // * or # from the window's keyboard: Shift+8 or Shift+3 is pressed as * or # (repeated once the host holds
    // the key) and let go as 8 or 3
    static void shifted(String how, int code, int releasedAs) throws Exception {
        // Waiting for Input.pressed to read 0 before the release means the press has been taken
        // in; the 90 ms sleeps give the game time on each side of the release.
        Host.call(how, code);
        Host.waitFor(() -> Host.num("Input", "pressed") == 0);
        Thread.sleep(90);
        Host.call("keyReleased", releasedAs);
        Thread.sleep(90);
    }

    @Test
    public void weaponSwapPotionSkillsAndHeroSwapSayWhatTheyDoOrWhyNot() throws Exception {
        Host.newGame();
        Host.set("GameTexts", "selectedIndex", 8);                   // the tutorial's step of the swap and the potion
        // Each press of 55 toggles weaponType between 4 and 0 and logs its own message.
        Host.key(55, 1);
        assertTrue(Host.messages().endsWith("D\u00f9ng v\u0169 kh\u00ed \u0111\u00e1nh!|"));
        assertEquals(4, Host.num("BattleScreen", "weaponType"));
        Host.key(55, 1);
        assertTrue(Host.messages().endsWith("D\u00f9ng v\u0169 kh\u00ed ch\u00e9m!|"));
        assertEquals(0, Host.num("BattleScreen", "weaponType"));

        shifted("keyPressed", 42, 56);
        assertTrue(Host.messages().endsWith("\u0110i\u1ec3m sinh m\u1ea1ng \u0111\u00e3 \u0111\u1ea7y!|"));
        // Lowering stat 0 to 10 lets the second potion press through: 10 becomes 60, and the
        // tutorial step advances from 8 to 9.
        Host.currentStats()[0] = 10;
        shifted("keyRepeated", 42, 56);
        assertTrue(Host.messages().contains("S\u1eed d\u1ee5ng Ti\u1ec3u Huy\u1ebft B\u00ecnh|"));
        assertEquals(60, Host.currentStats()[0]);
        assertEquals(9, Host.num("GameTexts", "selectedIndex"));

        // With starLevel 0, key 57 only logs a message; at starLevel 1 it starts the skill, spends
        // the level back to 0, and the tutorial step goes from 6 to 7.
        Host.key(57, 1);
        assertTrue(Host.messages().endsWith("\u0110i\u1ec3m k\u1ef9 n\u0103ng ch\u01b0a \u0111\u1ee7!|"));
        Host.set("GameManager", "starLevel", 1);
        Host.set("GameTexts", "selectedIndex", 6);                   // the tutorial's step of the energy skill
        Host.key(57, 1);
        assertTrue(action() == 21 || action() == 13); // the skill, or on a slow machine the charge it leads into
        assertEquals(0, Host.num("GameManager", "starLevel"));
        Host.waitFor(() -> action() == 0);
        assertEquals(7, Host.num("GameTexts", "selectedIndex"));
        Host.set("GameTexts", "selectedIndex", 0);

        // Shifted # is refused while warnLevel is unset; at warnLevel 3 the repeated press starts
        // action 22.
        shifted("keyPressed", 35, 51);
        assertTrue(Host.messages().endsWith("Ch\u01b0a s\u1eed d\u1ee5ng \u0111\u01b0\u1ee3c chi\u00eau Gi\u00e1c ng\u1ed9!|"));
        Host.set("GameManager", "warnLevel", 3);
        shifted("keyRepeated", 35, 51);
        assertEquals(22, action());
        Host.waitFor(() -> action() == 0);

        // map 0 does not allow the other hero
        ((short[]) Host.get("GameData", "flags"))[22] = 1;
        // With flag 22 at 1, key -6 gets the refusal message here; the flag is set back to 0
        // afterwards.
        Host.key(-6, 1);
        assertTrue(Host.messages().endsWith("Kh\u00f4ng th\u1ec3 chuy\u1ec3n \u0111\u1ed5i c\u00e1c nh\u00e2n v\u1eadt ch\u00ednh|"));
        ((short[]) Host.get("GameData", "flags"))[22] = 0;
    }
}
