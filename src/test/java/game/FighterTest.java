package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the fighters of map 3 (FighterAi) against the hero
public class FighterTest {

    // damage as Actor.takeDamage scales an attack by the defence
    static int scaled(int attack, int defence) {
        return attack * 230 / 100 * 15 / defence;
    }

    @Test
    public void aFighterComesHurtsTakesHitsDiesAndDropsACoinAndExperience() throws Exception {
        Arena.enter(3);
        assertTrue(Arena.actor(4) != null);                         // the ghost in view at the entry
        Arena.sturdyHero();
        Host.currentStats()[4] = 20;
        Host.currentStats()[6] = -1;                                    // no critical hits
        Object brute = Arena.actor(100);
        Arena.go(Arena.x(brute) + 40, Arena.FLOOR);
        Host.waitFor(() -> Arena.num(brute, "actionId") == 10);   // it walks up to the hero
        Host.waitFor(() -> Host.currentStats()[0] == 30000 - scaled(Arena.stats(brute)[4], Host.currentStats()[5]));

        Arena.stats(brute)[0] = Arena.stats(brute)[1] = 200;    // more than a blow takes from it
        int hp = Arena.stats(brute)[0];
        int damage = scaled(Host.currentStats()[4], Arena.stats(brute)[5]);
        Arena.strike(brute, Arena.FLOOR);
        assertEquals(hp - damage, Arena.stats(brute)[0]);
        Host.waitFor(() -> Arena.shown(damage, 0));
        for (int i = 0; i < 6 && Arena.stats(brute)[0] > 0; i++) {
            Arena.strike(brute, Arena.FLOOR);
        }
        Host.waitFor(() -> !Arena.alive(brute));

        // its two orbs fly to the hero: a point of his experience and one of his weapon's
        Host.waitFor(() -> Host.currentStats()[35] == 1 && MenuTest.at(LevelUpTest.weapon(), "experience") == 1);
        Object coin = Arena.actor(8, false);
        int value = Arena.num(coin, "coinValue");
        Arena.go(Arena.x(coin), Arena.FLOOR);
        Host.waitFor(() -> Host.num("GameManager", "hero.gold") == value);
        assertTrue(Host.messages().contains("Kim ti\u1ec1n +" + value + "|"));
        // the orb templates in the pocket at x 40 stay there, also 632 pixels off (where 24.8 squares overflow)
        Arena.go(672, Arena.FLOOR);
        Thread.sleep(1000);
        assertEquals(1, Host.currentStats()[35]);
        assertEquals(1, MenuTest.at(LevelUpTest.weapon(), "experience"));
    }

    @Test
    public void aCriticalHitDealsHalfAgainAsMuchInItsColour() throws Exception {
        Arena.enter(3);
        Arena.sturdyHero();
        Host.currentStats()[4] = 10;
        Host.currentStats()[6] = 200;
        Host.currentStats()[7] = 0;
        Object brute = Arena.actor(100);
        Arena.stats(brute)[0] = Arena.stats(brute)[1] = 200;
        int hp = Arena.stats(brute)[0];
        int damage = scaled(Host.currentStats()[4] * 150 / 100, Arena.stats(brute)[5]);
        Arena.strike(brute, Arena.FLOOR);
        assertEquals(hp - damage, Arena.stats(brute)[0]);
        Host.waitFor(() -> Arena.shown(damage, 1));

        // no critical hits now: a defence of 0 takes the blow as a defence of 1; a brute that resists the hero's
        // weapon (statBonus 8 and 9) takes its share of 50 % of the blow
        Host.currentStats()[6] = -1;
        short[] stats = Arena.stats(brute);
        stats[0] = stats[1] = 1000;
        stats[5] = 0;
        Arena.hit(brute, Arena.FLOOR);
        assertEquals(1000 - scaled(10, 1), stats[0]);
        stats[0] = 1000;
        stats[5] = 5;
        int[] bonus = (int[]) Host.field(brute.getClass(), "statBonus").get(brute);
        bonus[8] = 1;
        bonus[9] = 50;
        Arena.hit(brute, Arena.FLOOR);
        assertEquals(1000 - scaled(10, 5) * 50 / 100, stats[0]);
        bonus[8] = 0;
    }

    @Test
    public void trapsBombsAndShotsHurtTheHeroByTheirAttackAgainstHisDefence() throws Exception {
        Arena.enter(3);
        Arena.sturdyHero();
        int defence = Host.currentStats()[5];
        Object trap = Arena.actor(55);
        Arena.go(Arena.x(trap), Arena.FLOOR);
        Host.waitFor(() -> Host.currentStats()[0] == 30000 - scaled(5, defence));

        Arena.sturdyHero();
        Object bomb = Arena.actor(507);
        Arena.go(Arena.x(bomb) + 30, Arena.FLOOR);
        Host.waitFor(() -> !Arena.alive(bomb));
        assertEquals(30000 - scaled(10, defence), Host.currentStats()[0]);

        Arena.sturdyHero();
        Object archer = Arena.actor(301);
        Arena.go(Arena.x(archer) - 60, Arena.FLOOR);               // within its reach of 70
        Host.waitFor(() -> Arena.actor(4, false) != null);
        assertEquals(Arena.stats(archer)[4], Arena.stats(Arena.actor(4, false))[4]);
        Host.waitFor(() -> Host.currentStats()[0] == 30000 - scaled(Arena.stats(archer)[4], defence));
    }

    // the seals' poison and stun (SkillManager.poisonTicks and stunTicks), by the blade and by a shot of the hero's kind
    @Test
    public void poisonWearsTheEnemyDownAndStunHoldsItWithTheirMarks() throws Exception {
        Arena.enter(3);
        Arena.sturdyHero();
        Host.currentStats()[4] = 1;
        Host.currentStats()[6] = -1;
        Object brute = Arena.actor(100);
        Object archer = Arena.actor(301);
        Host.set("SkillManager", "poisonTicks", (short) 2);
        Arena.go(Arena.x(brute) - 20, Arena.FLOOR);                // Arena.strike, the archer on the brute's spot
        Arena.set(archer, "posX", Arena.num(brute, "posX"));       // so that the same blow poisons both
        Arena.call(Host.get("GameManager", "hero"), null, "setFacing", 1);
        Host.key(53, 1);
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") != 3);
        Host.set("SkillManager", "poisonTicks", (short) 0);
        assertEquals(12, Arena.num(Host.field(brute.getClass(), "effectSprite").get(brute), "actionIndex"));
        assertEquals(2, Arena.num(archer, "burnFrames"));
        int hp = Arena.stats(brute)[0];
        int tick = Arena.stats(brute)[1] * 5 / 100;
        int archerHp = Arena.stats(archer)[0];
        int archerTick = Arena.stats(archer)[1] * 5 / 100;
        // each burns by its own count: neither takes its second tick before the other its first
        Host.waitFor(() -> Arena.stats(brute)[0] == hp - 2 * tick || Arena.stats(archer)[0] == archerHp - 2 * archerTick);
        assertTrue(Arena.stats(brute)[0] <= hp - tick && Arena.stats(archer)[0] <= archerHp - archerTick);
        Host.waitFor(() -> Arena.stats(brute)[0] == hp - 2 * tick && Arena.num(brute, "burnFrames") == 0);
        assertTrue(Host.field(brute.getClass(), "effectSprite").get(brute) == null);

        for (int shot = 0; shot < 2; shot++) {
            Host.set("SkillManager", "stunTicks", (short) 20);
            if (shot == 0) {
                Arena.strike(brute, Arena.FLOOR);
            } else {
                shoot(brute);
            }
            Host.set("SkillManager", "stunTicks", (short) 0);
            assertEquals(24, Arena.num(brute, "animId"));
            assertEquals(11, Arena.num(Host.field(brute.getClass(), "effectSprite").get(brute), "actionIndex"));
            int x = Arena.x(brute);
            Host.waitFor(() -> Arena.num(brute, "stunFrames") == 0);
            assertEquals(x, Arena.x(brute));
            assertEquals(0, Arena.num(brute, "burnFrames"));
            assertTrue(Host.field(brute.getClass(), "effectSprite").get(brute) == null);
        }
    }

    // the ghost lasts while it is in view, the hovering pair shoot their falling shots with their attack, the dasher
    // sweeps past and leaves an orb, the leech drains the hero from its place in the view
    @Test
    public void ghostHoverersDasherAndLeechDoWhatTheirCodeSays() throws Exception {
        Arena.enter(3);
        Arena.sturdyHero();
        Object ghost = Arena.actor(4);
        Arena.go(1000, Arena.FLOOR);
        Host.waitFor(() -> !Arena.alive(ghost));

        Arena.go(1680, Arena.FLOOR);
        for (int shot : new int[]{121, 126}) {
            Host.waitFor(() -> Arena.actor(shot, false) != null);
            assertEquals(8, Arena.stats(Arena.actor(shot, false))[4]);
        }

        Object dasher = Arena.actor(101);
        Arena.go(Arena.x(dasher) + 60, Arena.FLOOR);
        Host.waitFor(() -> Arena.num(dasher, "actionId") == 1 && Arena.x(dasher) > Arena.num(dasher, "homeX") >> 8);
        Host.currentStats()[35] = 0;
        Host.set("LevelManager", "channelDone", true);              // twice the experience, as when it is paid for
        Arena.hit(dasher, Arena.FLOOR);
        Host.waitFor(() -> Arena.num(dasher, "actionId") == 3);
        Host.waitFor(() -> Host.currentStats()[35] == 2);
        Host.set("LevelManager", "channelDone", false);
        assertEquals(1, Host.num("Monster", "expOrbValue"));

        Arena.sturdyHero();
        Object leech = Arena.actor(102);
        Arena.go(2150, Arena.FLOOR);
        Arena.waitFor(20, () -> !Arena.alive(leech));
        assertEquals(30000 - 30000 / 40, Host.currentStats()[0]);
    }

    // a shot that hits enemies (a copy of map 3's shot template playing animation 0) flies at the target;
    // the frame loop waits on the pause screen meanwhile
    static void shoot(Object target) throws Exception {
        Host.set("GameManager", "screen", 7);
        Thread.sleep(150);
        int x = Arena.num(target, "posX") - (30 << 8);
        Object shot = Arena.call(null, "Effects", "spawn", x, Arena.num(target, "posY"), 6, 1, 1);
        Arena.call(shot, null, "playAnim", 0);
        Arena.set(shot, "velX", 1024);
        Host.set("GameManager", "screen", 4);
        Host.waitFor(() -> Arena.num(target, "stunFrames") > 0);
    }
}
