/*
 * Calls gainExp on the hero and addExperience on the equipped weapon through Host's reflection,
 * then checks the screen-20 panel's before and after fields, the stats and the hero's messages.
 * The seal tests stub ArrayIo's random, call SkillManager.tryCastSkill and wait for
 * GameManager.sceneActive to turn false as the effect wears off. Each test starts with
 * Host.newGame, and the @After method closes leftover panels and waits out any scene first.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

// the hero's and the weapon's level-ups with their panels, and the seals that hits may fire
public class LevelUpTest {

    static Object hero() {
        return Host.get("GameManager", "hero");
    }

    static void gainExp(int amount) throws Exception {
        hero().getClass().getMethod("gainExp", int.class).invoke(hero(), amount);
        Thread.sleep(200);
    }

    static Object weapon() {
        // Slot 0 is taken as the weapon; with that slot empty, weaponExp fails on a null receiver.
        return ((Object[]) Host.get("BattleData", "equipped"))[0];
    }

    static void weaponExp(int amount) throws Exception {
        // No pause follows this call, unlike gainExp, so the weapon test reads the screen straight
        // after each gain.
        weapon().getClass().getMethod("addExperience", int.class).invoke(weapon(), amount);
    }

    // the furthest state of ScreenEffects' windows: 0 none, 1 open, 2 opening, 3 closing
    static int windowState() {
        // With no windows the result stays 0; windows in states 1 and 3 give 3.
        int state = 0;
        for (int[] window : (int[][]) Host.get("ScreenEffects", "windows")) {
            state = Math.max(state, window[0]);
        }
        return state;
    }

    static short[] stats() {
        // Index 19 holds the level (1 after a new game, capped at 99), and index 4 keeps 20 while
        // a seal raises the current attack.
        return (short[]) Host.get("GameManager", "hero.stats");
    }

    // a hit that fires the seal for sure: every roll comes out 0
    static void sureHit() throws Exception {
        Random saved = (Random) Host.get("ArrayIo", "random");
        // Only the no-argument nextInt is overridden; Random's bounded nextInt and its other
        // methods still draw real values.
        Host.set("ArrayIo", "random", new Random() {
            @Override
            public int nextInt() {
                return 0;
            }
        });
        Host.type("SkillManager").getMethod("tryCastSkill").invoke(null);
        Host.set("ArrayIo", "random", saved);
    }

    // back to play, where a seal still on wears off, before the next new game
    @After
    public void backToPlay() throws Exception {
        for (int i = 0; i < 3 && Host.num("GameManager", "screen") == 20; i++) {
            Host.key(-5, 1);
        }
        // waitFor polls 200 times at 50 ms, so a seal that has not worn off within about 10
        // seconds fails here.
        Host.waitFor(() -> !(Boolean) Host.get("GameManager", "sceneActive"));
    }

    @Test
    public void theHeroLevelsUpByTheRoleCurveShowsThePanelAndStopsAt99() throws Exception {
        Host.newGame();
        // HP is set low so the refill shows: after the panel it reads 108, the second entry of
        // levelAfter.
        Host.currentStats()[0] = 10;
        gainExp(11);
        assertEquals(1, stats()[19]);
        // equipment experience bonus +100%: 2 more points make the 12 that level 1 needs
        ((int[]) Host.get("BattleData", "equipStats"))[11] = 100;
        // The bonus is cleared right after this gain, so later gains in the test count at face
        // value.
        gainExp(1);
        ((int[]) Host.get("BattleData", "equipStats"))[11] = 0;
        Host.waitFor(() -> Host.num("GameManager", "screen") == 20);
        assertEquals(20, Host.num("ShopMenu", "page"));
        assertArrayEquals(new int[]{1, 100, 50, 35, 10}, (int[]) Host.get("ShopMenu", "levelBefore"));
        assertArrayEquals(new int[]{2, 108, 53, 37, 11}, (int[]) Host.get("ShopMenu", "levelAfter"));
        assertTrue(Host.messages().contains("Th\u0103ng c\u1ea5p|"));
        // The key waits for a fully open window; screen 4 returns at once, while the window closes
        // down to 0.
        Host.waitFor(() -> windowState() == 1);
        Host.key(-5, 1);
        assertEquals(4, Host.num("GameManager", "screen"));
        Host.waitFor(() -> windowState() == 0);
        assertEquals(108, Host.currentStats()[0]);
        assertEquals(0, Host.currentStats()[35]);

        // 98 to 99: max HP rises by the curve's step, 2 L^3 + 10 L^2 + 800 L over 100, from 97 to 98
        stats()[19] = 98;
        Host.currentStats()[19] = 98;
        gainExp(27);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 20);
        // Worked: L = 98 gives (1882384 + 96040 + 78400) / 100 = 20568 and L = 97 gives 19970; the
        // step of 598 equals 20667 - 20069, so max HP goes from 108 to 706.
        assertEquals(108 + 20667 - 20069, Host.currentStats()[1]);
        assertTrue(Host.messages().contains("\u0110\u00e3 th\u0103ng t\u1edbi \u0111\u1eb3ng c\u1ea5p cao nh\u1ea5t|"));
        Host.key(-5, 1);
        // At 99 even a huge gain opens no panel and leaves the level at 99.
        gainExp(100000);
        assertEquals(0, Host.currentStats()[35]);
        assertEquals(99, stats()[19]);
        assertEquals(4, Host.num("GameManager", "screen"));
    }

    @Test
    public void theWeaponLevelsUpWithItsPanelAndOpensItsLastSocketAt10() throws Exception {
        Host.newGame();
        // 9 points open no panel and the 10th does; the hero's attack then goes from 35 to 40, the
        // same 5 as the panel's 15 to 20.
        weaponExp(9);
        assertEquals(4, Host.num("GameManager", "screen"));
        weaponExp(1);
        assertEquals(20, Host.num("GameManager", "screen"));
        assertEquals(21, Host.num("ShopMenu", "page"));
        assertEquals(15, Host.num("ShopMenu", "attackBefore"));
        assertEquals(20, Host.num("ShopMenu", "attackAfter"));
        assertEquals(40, Host.currentStats()[4]);
        Host.key(-5, 1);
        assertEquals(4, Host.num("GameManager", "screen"));

        // The level is forced to 9 so that 90 points reach 10, which opens socket 3; 1000 more
        // leave it at 10.
        Host.field(weapon().getClass(), "level").set(weapon(), 9);
        assertFalse(((boolean[]) MenuTest.of(weapon(), "slotUnlocked"))[3]);
        weaponExp(90);
        assertEquals(10, MenuTest.at(weapon(), "level"));
        assertTrue(((boolean[]) MenuTest.of(weapon(), "slotUnlocked"))[3]);
        assertTrue(Host.messages().endsWith("Ch\u00fa \u00fd v\u0169 kh\u00ed \u0111\u00e3 \u0111\u1ea1t c\u1ea5p cao nh\u1ea5t!|"
                + "L\u1ed7 c\u1ea5p cao nh\u1ea5t tr\u00ean trang b\u1ecb \u0111\u00e3 m\u1edf!|"));
        Host.key(-5, 1);
        weaponExp(1000);
        assertEquals(10, MenuTest.at(weapon(), "level"));
        assertEquals(4, Host.num("GameManager", "screen"));
    }

    @Test
    public void theAttackSealFiresOutsideMap0ActsAndWearsOff() throws Exception {
        Host.newGame();
        // In the starting map the sure hit starts no scene; only after toTown, in map 1, does it.
        sureHit();
        assertFalse((Boolean) Host.get("GameManager", "sceneActive"));
        Host.toTown();
        sureHit();
        assertTrue((Boolean) Host.get("GameManager", "sceneActive"));
        assertNotNull(Host.get("SkillManager", "effectSprite"));
        assertTrue(Host.messages().endsWith("L\u1ef1c c\u00f4ng k\u00edch +50%|"));
        // Worked: 50% of 35 is 17.5, kept as 17, giving 52; stats()[4] stays 20, and 35 returns
        // when the scene ends.
        assertEquals(35 + 17, Host.currentStats()[4]);
        Host.waitFor(() -> !(Boolean) Host.get("GameManager", "sceneActive"));
        assertEquals(35, Host.currentStats()[4]);
        assertEquals(20, stats()[4]);
        assertNull(Host.get("SkillManager", "effectSprite"));
    }

    // the seal of the weapon in use; each of the other seals sets its effect and the frame loop takes it off
    @Test
    public void eachSealActsFromTheSlotInUseAndWearsOff() throws Exception {
        Host.newGame();
        Host.toTown();
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") == 0);
        Host.key(55, 1);
        assertEquals(4, Host.num("BattleScreen", "weaponType"));
        int[] levels = (int[]) Host.get("SkillManager", "skillLevels");
        // Indexed by seal id from 1; seal 4's effect is read from hero.stunTimer instead and gets
        // no wears-off check.
        String[] flags = {null, "poisonTicks", "stunTicks", "tripleEnergy", null, "instantKill"};
        for (int seal = 1; seal <= 5; seal++) {
            // Only the seal under test has a level, and it is reset to 0 after its round.
            levels[seal] = 1;
            Host.set("ShopMenu", "equippedSealB", seal);
            sureHit();
            assertEquals(seal, Host.num("BattleScreen", "castSealId"));
            Object on = seal == 4 ? Host.get("GameManager", "hero.stunTimer") : Host.get("SkillManager", flags[seal]);
            // On means true or above 0; off, checked below, means false or exactly 0.
            assertTrue(seal + ": " + on, on instanceof Boolean ? (Boolean) on : ((Number) on).intValue() > 0);
            Host.set("SkillManager", "cooldownMillis", 60);
            Host.waitFor(() -> !(Boolean) Host.get("GameManager", "sceneActive"));
            if (seal != 4) {
                Object off = Host.get("SkillManager", flags[seal]);
                assertTrue(seal + ": " + off, off instanceof Boolean ? !(Boolean) off : ((Number) off).intValue() == 0);
            }
            levels[seal] = 0;
        }
        Host.set("ShopMenu", "equippedSealB", 0);
    }
}
