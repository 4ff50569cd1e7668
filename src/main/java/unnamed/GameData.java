package unnamed;

import java.util.Hashtable;

// the level events that actors start when the hero reaches them, and the saved story flags and counters
public final class GameData {

    public static short[] flags = new short[32];
    public static short[] counters = new short[32];
    public static boolean locked;
    public static int pendingCount;
    public static int activeCount;
    public static Hashtable actors = new Hashtable();

    public static final void addActor(Actor actor) {
        if (actor.dataIndex >= 0) {
            actors.put(new Integer(actor.dataIndex), actor);
        }
    }

    // runs the actor's event when the hero steps into the actor's level box (Actor.ready: he stood in it last frame):
    // kind 0 sets flags[a] = b, 1 plays animation a on the target after b frames, 2 slides the target by a, b pixels,
    // 3 removes the target, 4 starts the target's scene, 5 saves the game, 6 takes the hero to map "target" at a, b,
    // 7 shows speech bubble a over the target, 8 sets field a of record "target" to b.
    // An event of saves and map changes only stays armed; any other is used up.
    public static final void trigger(Actor actor) {
        short[][] events = GameTables.levelEvents[GameManager.currentMapId];
        boolean inside = actor.dataIndex >= 0 && actor.overlapsStoredBox(GameManager.hero);
        boolean entered = inside && !actor.ready;
        actor.ready = inside;
        if (!entered || actor.typeIndex >= events.length) {
            return;
        }
        short[] commands = events[actor.typeIndex];
        boolean armed = true;
        for (int i = 0; i < commands.length; i += 4) {
            armed &= commands[i] == 5 || commands[i] == 6;
        }
        if (!armed) {
            actor.typeIndex = -1;
            actor.setActorField((short) 5, -1);
        }
        for (int i = 0; i < commands.length; i += 4) {
            int kind = commands[i];
            Actor target = commands[i + 1] < 0 ? actor : (Actor) actors.get(new Integer(commands[i + 1]));
            if (kind == 0) {
                flags[commands[i + 2]] = commands[i + 3];
            } else if (kind == 5) {
                GameManager.saveGame();
            } else if (kind == 6) {
                GameManager.prepareTeleport(commands[i + 1], commands[i + 2], commands[i + 3], GameManager.hero.facingSign(), false);
            } else if (kind == 8) {
                Actor.setActorFieldAt(commands[i + 1], commands[i + 2], commands[i + 3]);
            } else if (target == null) {
                continue;
            } else if (kind == 1) {
                target.isAnimating = true;
                target.pendingAnimId = commands[i + 2];
                target.delayTimer = commands[i + 3];
                target.loopCount = 1;
                target.resetAnimAfter = false;
                pendingCount++;
            } else if (kind == 2) {
                target.isHit = true;
                target.velX = commands[i + 2] > 0 ? 512 : commands[i + 2] < 0 ? -512 : 0;
                target.velY = commands[i + 3] > 0 ? 512 : commands[i + 3] < 0 ? -512 : 0;
                target.slideX = Math.abs(commands[i + 2]) << 8;
                target.slideY = Math.abs(commands[i + 3]) << 8;
                activeCount++;
            } else if (kind == 3) {
                target.isDead = true;
                target.despawn(true);
            } else if (kind == 4) {
                target.startScene();
            } else if (kind == 7) {
                target.setAnimGroup(commands[i + 2]);
            }
        }
    }
}
