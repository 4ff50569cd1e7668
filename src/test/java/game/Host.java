package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// starts game.CMIDlet once in MicroEmulator without a window and reaches into its classes,
// which MicroEmulator loads through its own class loader
public final class Host {

    static ClassLoader loader;
    static Object canvas;

    static synchronized void start() throws Exception {
        if (loader != null) {
            return;
        }
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "240", "320", "game.CMIDlet"}));
        host.setDaemon(true);
        host.start();
        MIDlet midlet = null;
        for (int i = 0; i < 200 && midlet == null; i++) {
            Thread.sleep(50);
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            midlet = current != null && current.getClass().getName().equals("game.CMIDlet") ? current : null;
        }
        loader = midlet.getClass().getClassLoader();
        waitFor(() -> get("CMIDlet", "screen") != null && Boolean.TRUE.equals(get("GameManager", "ready")));
        canvas = get("CMIDlet", "screen");
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return loader.loadClass(name.equals("CMIDlet") ? "game.CMIDlet" : "unnamed." + name);
    }

    // a static field of a class, or a field path such as "hero.posY"
    static Object get(String type, String path) {
        try {
            Object value = null;
            Class<?> owner = type(type);
            for (String name : path.split("\\.")) {
                Field field = field(owner, name);
                value = field.get(value);
                owner = value == null ? null : value.getClass();
            }
            return value;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String type, String path, Object value) {
        try {
            int dot = path.lastIndexOf('.');
            Object owner = dot < 0 ? null : get(type, path.substring(0, dot));
            field(owner == null ? type(type) : owner.getClass(), path.substring(dot + 1)).set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // the hero's position in pixels, as {x, y}
    static int[] heroAt() {
        return new int[]{num("GameManager", "hero.posX") >> 8, num("GameManager", "hero.posY") >> 8};
    }

    static void placeHero(int x, int y) throws Exception {
        set("GameManager", "hero.posX", x << 8);
        set("GameManager", "hero.posY", y << 8);
        Thread.sleep(300);
    }

    // a copy of one of the game's Vectors, taken under the Vector's own lock (toArray), so that the frame
    // thread cannot change it while a test walks it
    static java.util.List<?> copy(String type, String path) {
        return new java.util.ArrayList<>((java.util.Vector<?>) get(type, path));
    }

    // the texts the hero shows over his head
    static String messages() {
        StringBuilder all = new StringBuilder();
        for (Object m : copy("GameManager", "hero.messages")) {
            all.append(((String[]) m)[0]).append('|');
        }
        return all.toString();
    }

    static int[] currentStats() {
        return (int[]) get("GameManager", "hero.currentStats");
    }

    // a new game from wherever the game is: the host's pause, back to the title, new game, the lore pages
    static void newGame() throws Exception {
        start();
        for (int i = 0; i < 10 && num("GameManager", "screen") % 4 != 0 && num("GameManager", "screen") != 2; i++) {
            key(53, 1);
        }
        waitFor(() -> num("GameManager", "screen") % 4 == 0);
        if (num("GameManager", "screen") == 4) {
            ((MIDlet) get("CMIDlet", "instance")).getClass().getMethod("pauseApp").invoke(get("CMIDlet", "instance"));
            key(-7, 1);
            key(-5, 1);
        }
        waitFor(() -> num("GameManager", "screen") == 0);
        for (int i = 0; i < 3 && num("GameManager", "menuIndex") != 0; i++) {
            key(-2, 1);
        }
        key(-5, 1);
        if (num("GameManager", "screen") == 3) {
            key(-5, 1);
        }
        for (int i = 0; i < 8 && num("GameManager", "screen") != 4; i++) {
            key(53, 1);
            Thread.sleep(200);
        }
        waitFor(() -> num("GameManager", "screen") == 4);
        Thread.sleep(400);
    }

    // the town scroll's journey: the frame loop fades out and loads the town with the hero at its entry
    static void toTown() throws Exception {
        type("GameManager").getMethod("prepareTeleport", int.class, int.class, int.class, int.class, boolean.class)
                .invoke(null, 1, 776, 264, 1, false);
        waitFor(() -> num("GameManager", "currentMapId") == 1 && num("GameManager", "screen") == 4);
    }

    static int num(String type, String path) {
        return ((Number) get(type, path)).intValue();
    }

    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(name);
    }

    // a key as the host delivers it: pressed, held for some frames, released once a frame has seen it
    // (on a loaded machine two quick presses would otherwise fall into one frame)
    static void key(int code, int frames) throws Exception {
        call("keyPressed", code);
        Thread.sleep(60L * frames + 30);
        for (int i = 0; i < 2000 && num("Input", "pressed") != 0; i++) {
            Thread.sleep(5);
        }
        call("keyReleased", code);
        Thread.sleep(90);
    }

    static void touch(int x, int y) throws Exception {
        for (String name : new String[]{"pointerPressed", "pointerReleased"}) {
            Method m = canvas.getClass().getDeclaredMethod(name, int.class, int.class);
            m.setAccessible(true);
            m.invoke(canvas, x, y);
        }
        Thread.sleep(120);
    }

    static void call(String name, int code) throws Exception {
        Method m = canvas.getClass().getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(canvas, code);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out on screen " + num("GameManager", "screen"));
    }
}
