package unnamed;

import java.util.Hashtable;

// the level events that actors start when the hero reaches them, and the saved story flags and counters
public final class GameData {

    public static short[] flagsA = new short[32];
    public static short[] flagsB = new short[32];
    public static boolean locked;
    public static int pendingCount;
    public static int activeCount;
    public static Hashtable actors = new Hashtable();

    public static final void addActor(Actor actor) {
        if (actor.dataIndex >= 0) {
            actors.put(new Integer(actor.dataIndex), actor);
        }
    }

    // runs the actor's event once the hero stands in the actor's level box:
    // kind 0 sets flagsA[a] = b, 1 plays animation a on the target after b frames,
    // 2 slides the target by a, b pixels, 3 removes the target
    public static final void trigger(Actor actor) {
        short[][] events = GameTables.levelEvents[GameManager.currentMapId];
        if (actor.typeIndex >= events.length || actor.dataIndex < 0 || !actor.overlapsStoredBox(GameManager.hero)) {
            return;
        }
        short[] commands = events[actor.typeIndex];
        actor.typeIndex = -1;
        actor.setAnimValue((short) 5, -1);
        for (int i = 0; i < commands.length; i += 4) {
            Actor target = commands[i + 1] < 0 ? actor : (Actor) actors.get(new Integer(commands[i + 1]));
            if (commands[i] == 0) {
                flagsA[commands[i + 2]] = commands[i + 3];
            } else if (target == null) {
                continue;
            } else if (commands[i] == 1) {
                target.isAnimating = true;
                target.pendingAnimId = commands[i + 2];
                target.delayTimer = commands[i + 3];
                target.loopCount = 1;
                target.resetAnimAfter = false;
                pendingCount++;
            } else if (commands[i] == 2) {
                target.isHit = true;
                target.velX = commands[i + 2] > 0 ? 512 : commands[i + 2] < 0 ? -512 : 0;
                target.velY = commands[i + 3] > 0 ? 512 : commands[i + 3] < 0 ? -512 : 0;
                target.slideX = Math.abs(commands[i + 2]) << 8;
                target.slideY = Math.abs(commands[i + 3]) << 8;
                activeCount++;
            } else if (commands[i] == 3) {
                target.isDead = true;
                target.despawn(true);
            }
        }
    }
}
