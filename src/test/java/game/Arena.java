package game;

import java.lang.reflect.Method;

// the enemy maps (2..7 of tools/gendata.py) and the actors in them, for the enemy and boss tests
final class Arena {

    static final int FLOOR = 911;       // feet of the hero on the floor of maps 2..4
    static final int LOW_FLOOR = 271;   // and of maps 6 and 7
    static final int PIT_FLOOR = 847;   // on the one-way floor over map 5's pit

    // a new game, then the map through the frame loop's own teleport; seals stay out of the rolls
    static void enter(int map) throws Exception {
        Host.newGame();
        call(null, "GameManager", "prepareTeleport", map, -1, -1, 1, false);
        Host.waitFor(() -> Host.num("GameManager", "screen") == 4 && Host.num("GameManager", "currentMapId") == map);
        Host.set("SkillManager", "cooldownMillis", 100000000);
        Thread.sleep(200);
    }

    static Object call(Object target, String type, String name, Object... args) throws Exception {
        for (Class<?> c = target != null ? target.getClass() : Host.type(type); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    // the active actors whose class has this behaviour, placed (data index >= 0) or spawned; the hidden
    // templates that spawned actors copy are left out
    static java.util.List<Object> actors(int ai, boolean placed) throws Exception {
        java.util.List<Object> found = new java.util.ArrayList<>();
        Object[] actors = (Object[]) Host.get("GameManager", "actors");
        int[] next = (int[]) Host.get("GameManager", "actorNext");
        short[] aiIds = (short[]) Host.get("GameTables", "classAiId");
        for (int i = Host.num("GameManager", "activeHead"); i != -1; i = next[i]) {
            if (aiIds[num(actors[i], "classId")] == ai && (num(actors[i], "dataIndex") >= 0) == placed
                    && (num(actors[i], "stateFlags") & 0x200000) == 0) {
                found.add(actors[i]);
            }
        }
        return found;
    }

    static Object actor(int ai, boolean placed) throws Exception {
        java.util.List<Object> found = actors(ai, placed);
        return found.isEmpty() ? null : found.get(0);
    }

    static Object actor(int ai) throws Exception {
        return actor(ai, true);
    }

    static int num(Object o, String field) {
        try {
            return ((Number) Host.field(o.getClass(), field).get(o)).intValue();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object o, String field, Object value) throws Exception {
        Host.field(o.getClass(), field).set(o, value);
    }

    static short[] stats(Object o) throws Exception {
        return (short[]) Host.field(o.getClass(), "stats").get(o);
    }

    static int x(Object o) throws Exception {
        return num(o, "posX") >> 8;
    }

    static int y(Object o) throws Exception {
        return num(o, "posY") >> 8;
    }

    static boolean alive(Object o) throws Exception {
        return num(o, "slot") >= 0;
    }

    // the hero at x, y with the camera on him at once
    static void go(int x, int y) throws Exception {
        Host.placeHero(x, y);
        call(Host.get("GameManager", "hero"), null, "updateCamera");
        call(null, "CameraController", "updateCamera", false);
        Thread.sleep(100);
    }

    // a hero that does not die while the test looks elsewhere
    static void sturdyHero() {
        Host.currentStats()[0] = Host.currentStats()[1] = 30000;
    }

    // the hero stands 20 pixels left of the target on the floor, faces it and strikes once
    static void strike(Object target, int floor) throws Exception {
        go(x(target) - 20, floor);
        call(Host.get("GameManager", "hero"), null, "setFacing", 1);
        Host.key(53, 1);
        Host.waitFor(() -> Host.num("GameManager", "hero.actionId") != 3);
    }

    // strikes until the target's hit points change (it may be out of reach or the hero hurt for a while)
    static void hit(Object target, int floor) throws Exception {
        int hp = stats(target)[0];
        for (int i = 0; i < 40 && stats(target)[0] == hp; i++) {
            sturdyHero();
            strike(target, floor);
        }
        if (stats(target)[0] >= hp) {
            throw new AssertionError("no hit");
        }
    }

    static void waitFor(int seconds, Host.Check check) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    // the floating numbers shown so far, as {value, kind}
    static boolean shown(int value, int kind) {
        for (Object n : Host.copy("DamageNumbers", "numbers")) {
            int[] v = (int[]) n;
            if (v[0] == value && v[3] == kind) {
                return true;
            }
        }
        return false;
    }
}
