/*
 * Runs on its own thread at one frame per 60 ms or more: update reads Input and runs the branch
 * for the current screen number, then repaint draws the matching screen. switchScreen is the usual
 * way to change screen. Actors live in a pool of 64 slots linked from activeHead through
 * actorNext; actorSlot maps each level data record to its slot, -1 when inactive, and actorRegion
 * to the map region holding its box. loadMap rebuilds these tables, and activateRegion spawns
 * records when the hero enters another region.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

// the game's Canvas: the frame loop, the screens (title, lore, loading, play, pause, mini-map, menu)
// and the pool of active actors
public final class GameManager extends Canvas implements Runnable {

    /**
     * Target frame period; also the milliseconds taken off the skill cooldown each play frame.
     */
    public static final int FRAME_MILLIS = 60;
    public static final int POOL = 64;
    public static final String MAP_PATH = "/bin/map.bin";

    // 0 title, 1 lore, 2 loading, 3 new game warning, 4 play, 7 pause, 8 back to the title?,
    // 15 scene, 16 mini-map, 20 menu, 23 map change
    public static int screen;
    public static BattleScreen hero;
    public static MapRenderer renderer;
    public static Hud hud;
    public static Graphics gfx;
    public static DirectGraphics directGfx;
    public static Image[] borderImages = new Image[6];
    public static boolean ready;
    public static boolean running;

    public static Actor[] actors = new Actor[POOL];
    /**
     * Next slot in the active list, -1 at the end; new actors are pushed at the head.
     */
    public static int[] actorNext = new int[POOL];
    public static int activeHead = -1;
    /**
     * Slot being updated; the loops move on only if it still equals that slot, so code run during
     * an update can set where iteration continues.
     */
    public static int actorCursor = -1;
    /**
     * Indexed by level data record: its pool slot, or -1 when no actor holds it.
     */
    public static int[] actorSlot = new int[0];
    /**
     * Per record, the index of the region wholly holding its box, or -1 for none; such records
     * spawn in any region.
     */
    public static int[] actorRegion = new int[0];
    /**
     * Class used by createActor when the data index is negative; set by resolveActorClass.
     */
    public static int resolvedClass = -1;

    public static int sceneIndex = -1;
    public static Actor sceneActor;
    /**
     * -1 makes the next updateScene set the scene up; afterwards it counts in steps of 3 frames.
     */
    public static int sceneTimer;
    public static int sceneTickSub;
    public static int sceneDirectorSlot = -1;
    public static boolean sceneActive;

    public static int currentMapId;
    /**
     * Actor field arrays of visited maps, keyed by the map id as a string.
     */
    public static Hashtable savedActorStates = new Hashtable();
    public static int tick;
    public static int starLevel;
    public static int warnLevel;
    public static int energyLevel;
    public static int tipTick;
    public static boolean needRedraw;
    public static boolean showHint;
    public static String missionText;
    public static int fadeOutFrames;

    public static int menuIndex;
    public static int page;
    public static int loreScroll;
    public static int idleFrames;
    public static boolean musicOn;
    public static Player music;
    public static String message;
    /**
     * -2 is never returned by regionOf, so the first activateRegion after loadMap always spawns.
     */
    public static int heroRegion = -2;
    /**
     * {map, x, y, facing, instant flag, frames left before the load}.
     */
    public static int[] teleport;

    /**
     * running is static, so only the first instance starts the game thread.
     */
    public GameManager() {
        setFullScreenMode(true);
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * Loads tables, maps and data before the renderer that reads them; ready is set last, so paint
     * shows only black until init ends.
     */
    public static final void init() {
        GameTables.load();
        MapLoader.load();
        loadData("/bin/quest.bin", 0);
        loadData("/bin/items.bin", 1);
        hud = new Hud();
        for (int i = 0; i < borderImages.length; i++) {
            borderImages[i] = ArrayIo.loadImage("border" + i);
        }
        renderer = new MapRenderer(TileMap.getInstance());
        MapRenderer.initBuffer();
        switchScreen(0);
        ready = true;
    }

    /**
     * Kind 0 reads quests, any other kind items; a failure is printed and startup goes on without
     * that data.
     */
    private static void loadData(String path, int kind) {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(path));
            if (kind == 0) {
                QuestData.readQuests(dis);
            } else {
                ItemDefinition.loadAll(dis);
            }
            dis.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * A frame that throws is printed and the loop continues. The sleep fills the frame to 60 ms
     * but lasts at least 5 ms: 40 ms of work sleeps 20, 70 ms sleeps 5. An interrupt ends the
     * thread.
     */
    public final void run() {
        init();
        while (running) {
            long start = System.currentTimeMillis();
            try {
                update();
                repaint();
                serviceRepaints();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Leaving menu screen 20 closes its shop window first. Every change sets menuIndex to 0 and
     * clears Input.
     */
    public static final void switchScreen(int next) {
        if (screen == 20) {
            ShopMenu.closeWindow();
        }
        screen = next;
        menuIndex = 0;
        Input.clear();
    }

    public static final void update() {
        // Input.beginFrame and endFrame bracket every screen's update, so justPressed is read
        // between them.
        Input.beginFrame();
        switch (screen) {
            case 0:
                updateTitle();
                break;
            case 1:
                // Bits 16384 or 4096 turn the page and restart its scroll; past the last page the
                // loading screen follows. Bit 8192 skips straight to it.
                if (Input.justPressed(16384 | 4096)) {
                    loreScroll = 0;
                    if (++page >= GameTexts.loreText.length) {
                        switchScreen(2);
                    }
                } else if (Input.justPressed(8192)) {
                    switchScreen(2);
                }
                break;
            case 2:
                // Shows the tip for 21 frames, about 1.3 s at 60 ms, then starts play.
                if (++tipTick > 20) {
                    tipTick = 0;
                    switchScreen(4);
                }
                break;
            case 3:
            case 8:
                // Screens 3 and 8 share keys: on 3 a confirm wipes the saves and starts anew, on 8
                // it returns to the title; 8192 goes back to the title from 3 or to pause from 8.
                if (Input.justPressed(16384 | 4096)) {
                    if (screen == 3) {
                        SaveManager.clearAllSaves();
                        startNewGame();
                    } else {
                        switchScreen(0);
                    }
                } else if (Input.justPressed(8192)) {
                    switchScreen(screen == 3 ? 0 : 7);
                }
                break;
            case 4:
            case 15:
                updatePlay();
                break;
            case 7:
                if (Input.justPressed(16384 | 4096)) {
                    switchScreen(4);
                } else if (Input.justPressed(8192)) {
                    switchScreen(8);
                }
                break;
            case 16:
                Board.onAction();
                break;
            case 20:
                ShopMenu.update();
                break;
            case 23:
                // Counts down the frames set by prepareTeleport; at 0 the map loads, facing is
                // applied, and only a non-instant change starts a new fade.
                if (--teleport[5] <= 0) {
                    loadMap(teleport[0], teleport[1], teleport[2]);
                    hero.setFacing(teleport[3]);
                    if (teleport[4] == 0) {
                        ScreenEffects.startFade((byte) 0, 255, 10);
                    }
                    switchScreen(4);
                }
                break;
        }
        Input.endFrame();
    }

    private static void updateTitle() {
        // Three items wrap: adding 2 mod 3 steps back one, so from 0 it goes to 2.
        if (Input.justPressed(1)) {
            menuIndex = (menuIndex + 2) % 3;
        } else if (Input.justPressed(2)) {
            menuIndex = (menuIndex + 1) % 3;
        } else if (Input.justPressed(16384 | 4096)) {
            message = null;
            // A new game over existing save data asks first on screen 3.
            if (menuIndex == 0) {
                if (SaveManager.hasSaveData()) {
                    switchScreen(3);
                } else {
                    startNewGame();
                }
            } else if (menuIndex == 1) {
                continueGame();
            } else {
                // The music item toggles and keeps the cursor on itself.
                playMusic(!musicOn);
                menuIndex = 2;
            }
        }
    }

    /**
     * Resets tasks, battle data, board cells, flags, counters and chests before making the hero,
     * so nothing carries over from a loaded game.
     */
    public static final void startNewGame() {
        TaskProgress.resetTasks();
        BattleData.clearAll();
        Board.cells = new int[Board.cells.length][];
        GameData.flags = new short[32];
        GameData.counters = new short[32];
        Monster.chestOpened = new boolean[Monster.chestOpened.length];
        hero = new BattleScreen();
        hero.initNewGame();
        // Starting stock and gear; equip stats are updated before applyEquipBonuses reads them.
        BattleData.addItem(0, 0, 1);
        BattleData.addItem(0, 4, 1);
        BattleData.addItem(1, 0, 3);
        BattleData.equipItem(0);
        BattleData.equipItem(0);
        BattleData.equipped[0].unlocked = true;
        BattleData.updateEquipStats();
        hero.applyEquipBonuses();
        BattleScreen.weaponType = BattleData.equipped[0].itemId;
        starLevel = 0;
        warnLevel = 0;
        energyLevel = 0;
        savedActorStates.clear();
        // Nulls the field array so loadMap files nothing under the previous map id.
        GameTables.actorFields = null;
        // x -1 and y -1 place the hero at the map's entry record; play begins after the lore pages
        // of screen 1.
        loadMap(0, -1, -1);
        page = 0;
        loreScroll = 0;
        switchScreen(1);
    }

    /**
     * Returns false and sets the title message when there is no save. The slots load into
     * SaveManager.loadedHero, which is then copied into a new hero.
     */
    public static final boolean continueGame() {
        if (!SaveManager.hasSaveData()) {
            message = GameTexts.noDataMessage;
            return false;
        }
        BattleData.clearAll();
        SaveManager.loadedHero = new BattleScreen();
        SaveManager.loadSlot("LY2_GAME", 1);
        SaveManager.loadSlot("LY2_MESSAGE", 1);
        hero = new BattleScreen();
        hero.copyFrom(SaveManager.loadedHero);
        BattleData.updateEquipStats();
        // the map left behind is not the saved one: its live actors stay out of the saved states
        GameTables.actorFields = null;
        // The saved position is shifted right by 8 to the units loadMap takes.
        loadMap(currentMapId, SaveManager.loadedHero.posX >> 8, SaveManager.loadedHero.posY >> 8);
        hero.applyEquipBonuses();
        tipTick = 0;
        switchScreen(2);
        return true;
    }

    public static final void saveGame() {
        // Stores the current map's actor states first so the saved slots include them.
        savedActorStates.put(String.valueOf(currentMapId), GameTables.actorFields);
        SaveManager.saveSlot("LY2_GAME", 1);
        SaveManager.saveSlot("LY2_MESSAGE", 1);
        hero.addMessage(0, "\u0110\u00e3 l\u01b0u tr\u1eef", (byte) 0);
    }

    /**
     * The player is made once on first use and loops without end (-1); any error is only printed.
     */
    public static final void playMusic(boolean on) {
        musicOn = on;
        try {
            if (music == null) {
                music = Manager.createPlayer("".getClass().getResourceAsStream("/snd/title.wav"), "audio/x-wav");
                music.setLoopCount(-1);
            }
            if (on) {
                music.start();
            } else {
                music.stop();
            }
        } catch (Exception e) {
            System.out.println("music: " + e);
        }
    }

    // loads a map, its actors and its mini-map; x < 0 puts the hero at the map's entry (record 0)
    public static final void loadMap(int map, int x, int y) {
        // Files the outgoing map's actor states under its old id before currentMapId changes.
        if (GameTables.actorFields != null) {
            savedActorStates.put(String.valueOf(currentMapId), GameTables.actorFields);
        }
        // Empties the pool, then resets the scene index and Monster's camera lock index before the
        // new map loads.
        for (int i = 0; i < POOL; i++) {
            actors[i] = null;
        }
        activeHead = -1;
        sceneIndex = -1;
        Monster.cameraLockIndex = -1;
        CameraController.clampToMap = false;
        currentMapId = map;
        // the town scroll ("\u00c1c Ma V\u0169") leads to the town once it has been visited
        BattleScreen.autoSwap |= map == 1;
        // Level tables are switched before the record tables below are sized from
        // actorFieldOffset.
        TileMap.getInstance().load(map, MAP_PATH);
        GameTables.useLevel(map);
        int records = GameTables.actorFieldOffset.length;
        actorSlot = new int[records];
        actorRegion = new int[records];
        short[] box = new short[4];
        for (int i = 0; i < records; i++) {
            actorSlot[i] = -1;
            // Every record, the hero's record 0 included, gets its region from its stored box; all
            // start unspawned.
            actorRegion[i] = regionOf(Actor.copyBoxOf(i, box));
        }
        placeHero(x, y);
        MapRenderer.loadLevel(map);
        Board.loadLevel(map);
        missionText = null;
        // The last quest whose group is this map sets the mission text.
        for (int i = 0; i < QuestData.questCount; i++) {
            if (QuestData.quests[i].groupId == map) {
                missionText = QuestData.quests[i].groupName;
            }
        }
        // Forces the region activation below to spawn the hero's region.
        heroRegion = -2;
        hero.updateCamera();
        CameraController.updateCamera(false);
        activateRegion();
        renderer.updateViewport(CameraController.cameraX, CameraController.cameraY, true);
    }

    /**
     * The hero is record 0. Each coordinate below 0 falls back on its own to fields 8 and 9; the
     * class comes from the record's first field.
     */
    private static void placeHero(int x, int y) {
        hero.dataIndex = 0;
        hero.slot = -1;
        hero.classId = GameTables.actorFields[GameTables.actorFieldOffset[0]];
        hero.setPosition(x < 0 ? hero.getActorField(8) : x, y < 0 ? hero.getActorField(9) : y);
        hero.animId = hero.getActorField(7);
        hero.typeIndex = hero.getActorField(5);
        hero.switchHero(hero.stats[37], false);
        hero.initialize();
    }

    // activates the actors of the hero's region and of no region
    public static final void activateRegion() {
        short[] box = new short[4];
        // Box 1 of the hero decides the region; an unchanged region returns at once, so spawning
        // happens only on region changes.
        hero.getBoxInto(1, box);
        int region = regionOf(box);
        if (region == heroRegion) {
            return;
        }
        heroRegion = region;
        // Starts at 1 to skip the hero's record; active records are left alone, and actors of
        // other regions are not removed here.
        for (int i = 1; i < actorSlot.length; i++) {
            if (actorSlot[i] < 0 && (actorRegion[i] == -1 || actorRegion[i] == region)) {
                Actor actor = createActor(i, false);
                if (actor != null) {
                    actor.initialize();
                }
            }
        }
    }

    /**
     * Regions are {x, y, width, height}; the first that wholly contains the box wins. With region
     * {0, 0, 100, 100}, box {10, 10, 50, 50} gives 0, while a box reaching x 120 gives -1 if no
     * other region holds it. A map with no region table also gives -1.
     */
    public static final int regionOf(short[] box) {
        if (MapLoader.regions == null || currentMapId >= MapLoader.regions.length) {
            return -1;
        }
        short[][] regions = MapLoader.regions[currentMapId];
        for (int i = 0; i < regions.length; i++) {
            short[] r = regions[i];
            if (box[0] >= r[0] && box[2] <= r[0] + r[2] && box[1] >= r[1] && box[3] <= r[1] + r[3]) {
                return i;
            }
        }
        return -1;
    }

    // the class a spawned copy of the actor linked to this data index takes
    public static final void resolveActorClass(int dataIndex) {
        // An inactive record is activated as a template first and given flag bits 0x40200000; an
        // out-of-range index sets resolvedClass to -1.
        if (dataIndex >= 0 && dataIndex < actorSlot.length && actorSlot[dataIndex] < 0) {
            Actor template = activateActor(dataIndex);
            if (template != null) {
                template.addFlag(0x40200000);
            }
        }
        resolvedClass = dataIndex >= 0 && dataIndex < actorSlot.length ? GameTables.actorFields[GameTables.actorFieldOffset[dataIndex]] : -1;
    }

    public static final Actor createActor(int dataIndex, boolean force) {
        // Class is the first field of the record, or resolvedClass for a negative index.
        int classId = dataIndex >= 0 ? GameTables.actorFields[GameTables.actorFieldOffset[dataIndex]] : resolvedClass;
        int free = -1;
        // First slot that is empty or whose actor has given up its slot.
        for (int i = 0; i < POOL && free < 0; i++) {
            if (actors[i] == null || actors[i].slot < 0) {
                free = i;
            }
        }
        if (free < 0) {
            return null;
        }
        Actor actor = isFighter(classId) ? new FighterAi() : new Monster();
        actor.slot = -1;
        // If claimSlot refuses, nothing has been written to the pool or tables yet.
        if (!actor.claimSlot(free, dataIndex, force)) {
            return null;
        }
        actors[free] = actor;
        actorNext[free] = activeHead;
        activeHead = free;
        if (dataIndex >= 0) {
            actorSlot[dataIndex] = free;
        }
        return actor;
    }

    // class flag 0x80: the class's behaviour is one of FighterAi's, else one of Monster's
    public static final boolean isFighter(int classId) {
        return classId >= 0 && (GameTables.classFlags[classId] & 0x80) != 0;
    }

    public static final Actor activateActor(int dataIndex) {
        Actor actor = createActor(dataIndex, true);
        if (actor != null) {
            actor.initialize();
        }
        return actor;
    }

    // takes the actor of a pool slot off the active list; null when the actor keeps its slot
    public static final Actor deactivateActor(int slot) {
        Actor actor = actors[slot];
        int dataIndex = actor.dataIndex;
        // releaseSlot decides; on refusal the list and tables stay untouched.
        if (!actor.releaseSlot()) {
            return null;
        }
        // Unlinks from the singly linked list, walking from the head to find the slot's
        // predecessor.
        if (activeHead == slot) {
            activeHead = actorNext[slot];
        } else {
            for (int i = activeHead; i != -1; i = actorNext[i]) {
                if (actorNext[i] == slot) {
                    actorNext[i] = actorNext[slot];
                    break;
                }
            }
        }
        // Frees the record so activateRegion may spawn it again.
        if (dataIndex >= 0 && dataIndex < actorSlot.length) {
            actorSlot[dataIndex] = -1;
        }
        return actor;
    }

    public static final boolean hasFlag(byte flag) {
        // False before level flags are loaded; otherwise a bit test on the current map's flag
        // byte.
        return GameTables.levelFlags != null && (GameTables.levelFlags[currentMapId] & flag) != 0;
    }

    public static final boolean canSwitchHero(byte hero) {
        // Depends only on flag bit 8 of the current level.
        return hasFlag((byte) 8);
    }

    public static final void resetPauseCounter() {
        idleFrames = 0;
    }

    // the next frames fade out, then the map loads with the hero at x, y; an instant change skips the fade
    public static final void prepareTeleport(int map, int x, int y, int facing, boolean instant) {
        // An instant change waits one frame and skips the fade; otherwise the load waits 8 frames
        // while the fade started here runs.
        teleport = new int[]{map, x, y, facing, instant ? 1 : 0, instant ? 1 : 8};
        if (!instant) {
            ScreenEffects.startFade((byte) 1, 255, 8);
        }
        switchScreen(23);
    }

    public static final int findSceneOfActor(int dataIndex) {
        // First scene on the current map directed by this record, or -1.
        for (int s = 0; GameTables.sceneMap != null && s < GameTables.sceneMap.length; s++) {
            if (GameTables.sceneMap[s] == currentMapId && GameTables.sceneDirector[s] == dataIndex) {
                return s;
            }
        }
        return -1;
    }

    public static final void endScene() {
        // Clears queued animations on the active list; screen is set to 4 directly, so menuIndex
        // and Input keep their state.
        for (int i = activeHead; i != -1; i = actorNext[i]) {
            actors[i].queuedAnim = -1;
        }
        sceneIndex = -1;
        sceneActor = null;
        screen = 4;
    }

    private static void updateScene() {
        // Setup frame: track t queues animation t on its actor, record 0 being the hero, an active
        // record its pooled actor, any other record activated now.
        if (sceneTimer == -1) {
            short[] tracks = GameTables.sceneActors[sceneIndex];
            for (int t = 0; t < tracks.length; t++) {
                Actor actor = tracks[t] == 0 ? hero : actorSlot[tracks[t]] >= 0 ? actors[actorSlot[tracks[t]]] : activateActor(tracks[t]);
                if (actor != null) {
                    actor.queuedAnim = t;
                    actor.frameIndex = 0;
                }
            }
            sceneTimer = 0;
            sceneTickSub = 0;
            screen = 15;
        }
        boolean playing = false;
        if (hero.queuedAnim >= 0) {
            hero.advanceAnimFrame();
            playing = true;
        }
        // The loop also stops once sceneIndex drops below 0 during it.
        for (actorCursor = activeHead; actorCursor != -1 && sceneIndex >= 0;) {
            int i = actorCursor;
            if (actors[i].queuedAnim >= 0) {
                actors[i].advanceAnimFrame();
                actors[i].updateFrame();
                playing = true;
            }
            if (actorCursor == i) {
                actorCursor = actorNext[i];
            }
        }
        hero.updateFrame();
        sceneTickSub++;
        // Scene time advances every 3 frames: after 7 frames sceneTimer is 2.
        sceneTimer = sceneTickSub / 3;
        // The scene ends on the first frame in which neither the hero nor any active actor had a
        // queued animation.
        if (!playing && sceneIndex >= 0) {
            endScene();
        }
    }

    private static void updatePlay() {
        // Any held key resets the idle count that the HUD uses to show tips.
        if (Input.held != 0) {
            resetPauseCounter();
        }
        idleFrames++;
        if (sceneIndex >= 0) {
            updateScene();
            return;
        }
        // Bit 8192 opens the menu unless Monster.menuActive is set; bit 128 opens the mini-map
        // after reloading its board.
        if (Input.justPressed(8192) && !Monster.menuActive) {
            switchScreen(20);
            ShopMenu.openScreen(0);
            return;
        }
        if (Input.justPressed(128)) {
            Board.loadLevel(currentMapId);
            switchScreen(16);
            return;
        }
        hero.decayStunTimer();
        hero.updateFrame();
        hero.update();
        hero.checkCollisions();
        if (hero.animId >= 34 && hero.animId <= 41) {
            hero.shiftPathSprites();
        }
        for (actorCursor = activeHead; actorCursor != -1;) {
            int i = actorCursor;
            Actor actor = actors[i];
            actor.decayStunTimer();
            actor.updateFrame();
            actor.update();
            // Only FighterAi actors still holding a slot check collisions.
            if (actor instanceof FighterAi && actor.slot >= 0) {
                ((FighterAi) actor).checkCollisions();
            }
            actor.updateAnimTimers();
            if (actor.isHit) {
                actor.updateSliding();
            }
            if (actorCursor == i) {
                actorCursor = actorNext[i];
            }
        }
        // The cooldown drops 60 ms a frame; when it runs out while sceneActive is set, skill
        // castSealId is removed at its current level.
        if (SkillManager.cooldownMillis > 0) {
            SkillManager.cooldownMillis -= FRAME_MILLIS;
            if (SkillManager.cooldownMillis <= 0 && sceneActive) {
                SkillManager.removeSkill(BattleScreen.castSealId, SkillManager.skillLevels[BattleScreen.castSealId]);
            }
        }
        // A finished death returns to the title before region spawning or camera work.
        if (BattleScreen.deathFinished) {
            switchScreen(0);
            return;
        }
        activateRegion();
        // A camera target, when set, is followed instead of the hero.
        if (CameraController.cameraTarget != null) {
            CameraController.cameraTarget.updateCamera();
        } else {
            hero.updateCamera();
        }
        CameraController.updateCamera(true);
        ScreenEffects.applyShake();
        renderer.updateViewport(CameraController.cameraX, CameraController.cameraY, false);
    }

    public final void paint(Graphics g) {
        gfx = g;
        directGfx = DirectUtils.getDirectGraphics(g);
        g.setClip(0, 0, 240, 320);
        // Until init finishes only black is drawn.
        if (!ready) {
            clearScreen(g, 0);
            return;
        }
        switch (screen) {
            case 0:
                paintTitle(g);
                break;
            case 1:
                clearScreen(g, 0);
                // a page taller than its box rolls up a pixel every 4 frames until its last line shows
                if (GraphicsUtil.drawWrappedText(g, GameTexts.loreText[page], -loreScroll / 4, new short[]{10, 20, 220, 280}, 20, 0xffffff, -1) > 280 + loreScroll / 4) {
                    loreScroll++;
                }
                break;
            case 2:
                clearScreen(g, 0);
                GraphicsUtil.drawWrappedText(g, GameTexts.tipLines[currentMapId % GameTexts.tipLines.length], 0, new short[]{10, 140, 220, 60}, 20, 0xffff00, -1);
                g.setColor(0xffffff);
                // The progress bar grows 10 px per frame, up to 200 px at tipTick 20.
                g.fillRect(20, 280, tipTick * 10, 6);
                break;
            case 3:
            case 8:
                paintTitleOrWorld(g);
                paintPrompt(g, screen == 3 ? GameTexts.newGameWarning : GameTexts.backToMenuPrompt);
                break;
            case 7:
                paintWorldScene(g);
                paintPrompt(g, "T\u1ea1m d\u1eebng");
                break;
            case 16:
                Board.draw(g);
                break;
            case 20:
                paintWorldScene(g);
                break;
            default:
                paintWorldScene(g);
                paintHud(g);
                break;
        }
        // Effects, windows, the menu and the flash draw over every screen.
        ScreenEffects.drawActiveEffects(g);
        ScreenEffects.drawWindows(g);
        if (screen == 20) {
            ShopMenu.paint(g);
        }
        ScreenEffects.drawFlash(g);
        // Each pending fade-out frame blacks out the whole picture after everything else.
        if (fadeOutFrames > 0) {
            fadeOutFrames--;
            clearScreen(g, 0);
        }
    }

    private static void paintTitleOrWorld(Graphics g) {
        if (screen == 3) {
            paintTitle(g);
        } else {
            paintWorldScene(g);
        }
    }

    private static void paintTitle(Graphics g) {
        clearScreen(g, 0x101030);
        String[] items = {"Ch\u01a1i m\u1edbi", "Ti\u1ebfp t\u1ee5c", GameTexts.toggleLabels[musicOn ? 1 : 0]};
        for (int i = 0; i < items.length; i++) {
            EffectManager.drawOutlined(g, items[i], 120, 160 + i * 30, Graphics.TOP | Graphics.HCENTER,
                    i == menuIndex ? 0xffff00 : 0xffffff, 0, (byte) 0);
        }
        if (message != null) {
            EffectManager.drawOutlined(g, message, 120, 270, Graphics.TOP | Graphics.HCENTER, 0xff8080, 0, (byte) 0);
        }
    }

    private static void paintPrompt(Graphics g, String text) {
        GraphicsUtil.drawPanel(g, new short[]{20, 120, 200, 80}, 0xc0000000, 0xc0a060);
        EffectManager.drawOutlined(g, text, 120, 140, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0, (byte) 0);
        g.setColor(0x00ff00);
        g.drawString("OK", 4, 316, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Tr\u1edf v\u1ec1", 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public static final void clearScreen(Graphics g, int color) {
        // Clip is reset first so the whole 240 by 320 screen is filled.
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    // the map, the actors and the hero, without the HUD
    public static final void paintWorldScene(Graphics g) {
        clearScreen(g, 0);
        // Clip is reset after the map so actors can draw anywhere on screen.
        renderer.drawMap(g, CameraController.cameraX, CameraController.cameraY);
        g.setClip(0, 0, 240, 320);
        // Draw order: map, actors, after-images, hero, then damage numbers on top.
        for (int i = activeHead; i != -1; i = actorNext[i]) {
            actors[i].paint(g);
        }
        if (hero.animId >= 34 && hero.animId <= 41) {
            // the roll leaves two after-images
            BattleScreen.pathSprites[0].drawClipped(g, hero.suitData);
            BattleScreen.pathSprites[1].drawClipped(g, hero.suitData);
        }
        hero.paint(g);
        DamageNumbers.draw(g);
    }

    private static void paintHud(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Bars show currentStats[0] of [1] and [2] of [3].
        bar(g, 4, 4, hero.currentStats[0], hero.currentStats[1], 0xe02020);
        bar(g, 4, 14, hero.currentStats[2], hero.currentStats[3], 0x2040e0);
        // Five squares, lit up to starLevel; warnLevel draws 4 px per level.
        for (int i = 0; i < 5; i++) {
            g.setColor(i < starLevel ? 0xffdd00 : 0x505050);
            g.fillRect(4 + i * 10, 25, 7, 7);
        }
        g.setColor(0xff8000);
        g.fillRect(60, 26, warnLevel * 4, 4);
        g.setColor(0xffffff);
        g.drawString("Lv" + hero.stats[19] + "  $" + hero.gold, 236, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString("B\u00ecnh " + hero.countItemsOfType(0, 0), 236, 16, Graphics.TOP | Graphics.RIGHT);
        // After 300 idle frames (18 s) a tip appears and changes every 100 frames.
        if (idleFrames > 300) {
            g.drawString(GameTexts.tipLines[(idleFrames / 100) % GameTexts.tipLines.length], 120, 300, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static void bar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x303030);
        g.fillRect(x, y, 80, 7);
        g.setColor(color);
        // Fill is value * 80 / max: 30 of 120 gives 20 px; max 0 draws none.
        g.fillRect(x, y, max > 0 ? value * 80 / max : 0, 7);
        g.setColor(0xffffff);
        g.drawRect(x, y, 80, 7);
    }

    // draws a speech bubble sprite over its actor; true once its animation has ended
    public static final boolean drawSpeechBubble(Graphics g, PositionedSprite bubble) {
        bubble.drawClipped(g, null);
        bubble.advanceFrame();
        return bubble.isTriggered(4);
    }

    public final void keyPressed(int keyCode) {
        Input.keyDown(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        Input.keyUp(keyCode);
    }

    // the host takes a press of a key that it holds as a repeat: a * or # that Input has let go (see keyUp)
    // is a new press
    protected final void keyRepeated(int keyCode) {
        int bits = Input.bitsOf(keyCode) & (1024 | 2048);
        if (bits != 0 && !Input.isHeld(bits)) {
            keyPressed(keyCode);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // In play a touch goes to the hero; on any other screen it acts as key code 5.
        if (screen == 4 && hero != null) {
            hero.handleTouch(x, y);
        } else {
            keyPressed(5);
        }
    }

    protected final void pointerReleased(int x, int y) {
        // Releasing the pointer clears every held key bit.
        Input.held = 0;
    }
}
