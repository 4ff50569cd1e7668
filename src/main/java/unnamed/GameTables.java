/*
 * Reads the resource /bin/tables.bin into static tables, as one fixed sequence of big-endian
 * shorts. It reads per-class values, then five single values, then an object count that sizes
 * TileMap.objects. Next come the animation sets, handed to AnimLoader, then each level's actor
 * records and events, then scenes with their byte scripts. load must run before useLevel, which
 * makes one level's flattened records current, preferring a saved copy in
 * GameManager.savedActorStates.
 */
package unnamed;

import java.io.DataInputStream;

// the tables of /bin/tables.bin: actor classes, animation sets, level actor records and scenes
public final class GameTables {

    /**
     * These four arrays run in parallel, indexed by class id, and are filled from one interleaved
     * record of four shorts per class.
     */
    public static short[] classAiId;
    public static short[] classFlags;
    public static short[] classAnimIndex;
    public static short[] classMoveSpeed;
    public static short publicAnim0;
    public static short publicAnim1;
    public static short publicAnim2;
    public static short publicAnim3;
    public static short defaultSprite;
    public static int objectCount;
    public static AnimLoader[] animData;
    public static Layer[] animLayers = new Layer[64];

    // the current level's actor records: 0 class, 2 flags, 3 action, 5 event, 7 anim, 8/9 x/y, 10..13 box, 15.. parameters
    public static short[] actorFields;
    /**
     * Start of each record inside actorFields; record r of the current level occupies
     * actorFields[actorFieldOffset[r]] onward.
     */
    public static int[] actorFieldOffset;
    // per level: 2 and 4 parallax layer, 8 hero swap allowed
    public static short[] levelFlags;
    /**
     * Per level, all its actor records laid end to end; levelOffsets gives where each record
     * starts.
     */
    public static short[][] levelFields;
    public static int[][] levelOffsets;
    // per level events: {kind, target, a, b} commands, see GameData.trigger
    public static short[][][] levelEvents;

    // scenes: the map and director of each, and per track the actor's data index and its 9 byte key frames
    public static short[] sceneMap;
    public static short[] sceneDirector;
    public static short[][] sceneActors;
    public static byte[][][] actionScripts;

    public static final void load() {
        try {
            // If the resource is absent the stream is null and the first read throws, which the
            // catch below reports.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/bin/tables.bin"));
            int count = dis.readShort();
            classAiId = new short[count];
            classFlags = new short[count];
            classAnimIndex = new short[count];
            classMoveSpeed = new short[count];
            for (int i = 0; i < count; i++) {
                classAiId[i] = dis.readShort();
                classFlags[i] = dis.readShort();
                classAnimIndex[i] = dis.readShort();
                classMoveSpeed[i] = dis.readShort();
            }
            publicAnim0 = dis.readShort();
            publicAnim1 = dis.readShort();
            publicAnim2 = dis.readShort();
            publicAnim3 = dis.readShort();
            defaultSprite = dis.readShort();
            objectCount = dis.readShort();
            // A fresh, empty array is made on each load, with its length taken from the stored
            // count.
            TileMap.objects = new Layer[objectCount];
            // ids is the identity list, so a count of 3 gives {0, 1, 2}, and it goes to AnimLoader
            // with the two arrays to fill.
            int[] ids = new int[dis.readShort()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = i;
            }
            animData = new AnimLoader[ids.length];
            AnimLoader.load("/bin/anims.bin", ids, animData, animLayers);
            count = dis.readShort();
            levelFields = new short[count][];
            levelOffsets = new int[count][];
            levelEvents = new short[count][][];
            levelFlags = new short[count];
            for (int level = 0; level < count; level++) {
                levelFlags[level] = dis.readShort();
                // Records are read in two passes: each into its own array while offsets
                // accumulate, then all copied into one flat array. Lengths 3, 5 and 2 give offsets
                // 0, 3 and 8 and a total of 10.
                int records = dis.readShort();
                levelOffsets[level] = new int[records];
                short[][] fields = new short[records][];
                int total = 0;
                for (int r = 0; r < records; r++) {
                    fields[r] = new short[dis.readShort()];
                    for (int k = 0; k < fields[r].length; k++) {
                        fields[r][k] = dis.readShort();
                    }
                    levelOffsets[level][r] = total;
                    total += fields[r].length;
                }
                levelFields[level] = new short[total];
                for (int r = 0; r < records; r++) {
                    System.arraycopy(fields[r], 0, levelFields[level], levelOffsets[level][r], fields[r].length);
                }
                levelEvents[level] = new short[dis.readShort()][];
                for (int e = 0; e < levelEvents[level].length; e++) {
                    // The stored number is a command count; each command is four shorts, so 2
                    // commands take 8.
                    levelEvents[level][e] = new short[dis.readShort() * 4];
                    for (int k = 0; k < levelEvents[level][e].length; k++) {
                        levelEvents[level][e][k] = dis.readShort();
                    }
                }
            }
            count = dis.readShort();
            sceneMap = new short[count];
            sceneDirector = new short[count];
            sceneActors = new short[count][];
            actionScripts = new byte[count][][];
            for (int s = 0; s < count; s++) {
                sceneMap[s] = dis.readShort();
                sceneDirector[s] = dis.readShort();
                int tracks = dis.readShort();
                sceneActors[s] = new short[tracks];
                actionScripts[s] = new byte[tracks][];
                for (int t = 0; t < tracks; t++) {
                    sceneActors[s][t] = dis.readShort();
                    // Each script is a short length followed by that many bytes; readFully throws
                    // if the stream ends first.
                    actionScripts[s][t] = new byte[dis.readShort()];
                    dis.readFully(actionScripts[s][t]);
                }
            }
            dis.close();
        } catch (Exception e) {
            // A failure leaves every table assigned before it in place and the rest at their
            // previous values, null on a first load.
            e.printStackTrace();
        }
    }

    // makes the records of a map current, as they were left when the map was last played
    public static final void useLevel(int map) {
        // Saved states are keyed by the map number as a decimal string, so map 7 looks up "7".
        short[] saved = (short[]) GameManager.savedActorStates.get(String.valueOf(map));
        // Copying keeps the loaded levelFields unchanged when actors edit actorFields; the offsets
        // array is shared, not copied.
        actorFields = saved != null ? saved : copy(levelFields[map]);
        actorFieldOffset = levelOffsets[map];
    }

    /**
     * Returns a new array of the same length holding the same values.
     */
    public static final short[] copy(short[] values) {
        short[] result = new short[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        return result;
    }
}
