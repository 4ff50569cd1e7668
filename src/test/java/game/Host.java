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
        Thread host = new Thread(() -> Headless.main(new String[]{"--rms", "memory", "game.CMIDlet"}));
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

    // a key as the host delivers it: pressed, held for some frames, released
    static void key(int code, int frames) throws Exception {
        call("keyPressed", code);
        Thread.sleep(60L * frames + 30);
        call("keyReleased", code);
        Thread.sleep(90);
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
        throw new AssertionError("timed out");
    }
}
