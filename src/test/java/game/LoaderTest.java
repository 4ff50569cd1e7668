package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;

// the start-up loaders: flyer.bin (regions), quest.bin, items.bin, and what uses what they read
public class LoaderTest {

    // a quest file with the given group count and task count in its first group
    static byte[] quests(int groups, int tasks) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(groups);
        for (int g = 0; g < groups; g++) {
            out.writeByte(g);
            out.writeUTF("g" + g);
            out.writeUTF("");
            out.writeShort(tasks);
            for (int t = 0; t < tasks; t++) {
                out.writeByte(1);
            }
        }
        return bytes.toByteArray();
    }

    // a read as the start-up makes it, on a game that has read no quests yet
    static String refusal(byte[] file) throws Exception {
        Host.set("QuestData", "questCount", (short) 0);
        Method read = Host.type("QuestData").getMethod("readQuests", DataInputStream.class);
        try {
            read.invoke(null, new DataInputStream(new ByteArrayInputStream(file)));
            return null;
        } catch (InvocationTargetException e) {
            return e.getCause().getMessage();
        }
    }

    @Test
    public void whatTheLoadersReadIsInUse() throws Exception {
        Host.newGame();
        assertEquals(2, Host.num("QuestData", "questCount"));
        Object first = ((Object[]) Host.get("QuestData", "quests"))[0];
        assertEquals("T\u00ecm l\u1ed1i ra kh\u1ecfi hang", Host.field(first.getClass(), "groupName").get(first));
        assertEquals(Host.field(first.getClass(), "groupName").get(first), Host.get("GameManager", "missionText"));
        // the hero stands in map 0's one region, so its actors are active
        assertEquals(0, Host.num("GameManager", "heroRegion"));
        // item flags travel with the save
        Object item = ((Object[]) Host.get("ItemDefinition", "byId"))[7];
        Host.field(item.getClass(), "flags").set(item, (short) 5);
        Host.type("SaveManager").getMethod("saveSlot", String.class, int.class).invoke(null, "LY2_GAME", 1);
        Host.field(item.getClass(), "flags").set(item, (short) 0);
        Host.type("SaveManager").getMethod("loadSlot", String.class, int.class).invoke(null, "LY2_GAME", 1);
        assertEquals((short) 5, Host.field(item.getClass(), "flags").get(item));
    }

    @Test
    public void aQuestFileOverTheLimitsIsRefusedAndTheGameGoesOn() throws Exception {
        Host.start();
        assertTrue(refusal(quests(11, 1)).contains("10, s\u1ed1 l\u01b0\u1ee3ng tr\u01b0\u1edbc m\u1eb7t:11"));
        assertTrue(refusal(quests(1, 16)).contains("15, s\u1ed1 l\u01b0\u1ee3ng tr\u01b0\u1edbc m\u1eb7t:16"));

        // the start-up's own loading of a file that breaks the rules prints the refusal and goes on
        File bad = new File("target/classes/bin/quest-eleven.bin");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write(quests(11, 1));
        }
        Method load = Host.type("GameManager").getDeclaredMethod("loadData", String.class, int.class);
        load.setAccessible(true);
        Host.set("QuestData", "questCount", (short) 0);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            load.invoke(null, "/bin/quest-eleven.bin", 0);
        } finally {
            System.setOut(console);
            bad.delete();
        }
        assertTrue(printed.toString("UTF-8").contains("s\u1ed1 l\u01b0\u1ee3ng tr\u01b0\u1edbc m\u1eb7t:11"));
        Host.newGame();
        assertEquals(4, Host.num("GameManager", "screen"));
    }
}
