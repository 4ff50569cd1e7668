/*
 * Represents one game object: a position and velocity in 24.8 fixed point, a word of state flags,
 * a stat array and a PositionedSprite that supplies its boxes and per-frame motion. An actor
 * claims a slot in GameManager's actor arrays and may be bound to a record in
 * GameTables.actorFields, which holds the fields that outlive activation. Each tick, update()
 * gates on screen and status, resolves a pending hit and applies frame move steps. applyMotion()
 * runs moveWithCollision (resolveBox, findGroundY) to fill pushX/pushY, scanTiles to set contact
 * flags, then integrate to apply them. In combat, hitHero/rollDamage fill the target's damageData
 * and mark it; the target's resolvePendingHit calls attack and takeDamage, which queue the
 * messages paintMessages draws. The static boxA/boxB are shared scratch boxes overwritten by
 * almost every box test, so their contents are valid only within the call that filled them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor {

    /**
     * Sprite that draws the actor and supplies its boxes: boxData entries 0..3 are the body box
     * and 4..7 the attack box, as offsets in pixels from the actor's pixel position. Many methods
     * read boxData without a null check.
     */
    public PositionedSprite animation;
    /**
     * Index of this actor in GameManager.actors; negative while unclaimed. claimSlot refuses when
     * it is already non-negative and releaseSlot resets it to -1.
     */
    public int slot;
    /**
     * Index into GameTables.actorFieldOffset, which gives the start of this actor's record in
     * actorFields. A negative value means no record of its own; reads then fall back to
     * ownerIndex.
     */
    public int dataIndex;
    public int classId;
    public int typeIndex;
    /**
     * Record that getActorField reads when dataIndex is negative; spawnActor sets it to the data
     * index of the actor the spawn was copied from.
     */
    public int ownerIndex = -1;

    // positions and speeds are 24.8 fixed point
    public int posX;
    public int posY;
    public int prevX;
    public int prevY;
    public int velX;
    public int velY;
    public int accX;
    public int accY;
    public int moveSpeed;
    public int actionId;
    public int animIndex;
    public int animId;
    public int stunTimer;
    public boolean turnFlag;

    /**
     * Scratch boxes shared by every actor; each box method overwrites them.
     */
    public static short[] boxA = new short[4];
    public static short[] boxB = new short[4];

    // the two top bits only mark flag constants, see hasFlag/addFlag/removeFlag
    public int stateFlags;
    public int moveTimer;
    public boolean isHit;
    public int slideX;
    public int slideY;
    public boolean isAnimating;
    public int nextAnimId;
    public int pendingAnimId;
    public int delayTimer;
    public int loopCount;
    public boolean resetAnimAfter;
    public boolean blocked;
    public boolean usesSpecialBox = false;
    public boolean ready = false;
    public byte stepCountA = 0;
    public byte stepCountB = 0;
    /**
     * Combat stats by index: the code keeps [0] within 0..[1] and [2] within 0..[3], reads [4] as
     * attack and [5] as the damage divisor, [19] as level, [35] as experience against the
     * threshold in [11], [37] as the stat curve row, and stores current and previous action in
     * [25] and [26].
     */
    public short[] stats = new short[40];
    public boolean hasCommand = false;
    /**
     * Cleared by initialize; takeDamage reads [6] as a switch and [9] as a damage percentage.
     */
    public int[] statBonus = new int[23];
    public boolean initialized;
    public int prevAction;
    public int queuedAnim;
    public int frameIndex = 0;
    public byte[][] frameDataA;
    public byte[][] frameDataB;
    public short lastFrame;
    public short spawnCount = 0;
    public byte[] rawData;
    public boolean isDead;

    /**
     * Camera flags shared by all actors; updateCamera merges them with the actor's defaultFlags
     * and clears them once no hold bit remains.
     */
    public static int pendingFlags;
    public int defaultFlags;
    public static int cameraLockX;
    public static int cameraLockY;
    public int targetY;
    public int pushX;
    public int pushY;
    /**
     * Body box in world pixels captured at the start of moveWithCollision and used as the unmoved
     * box for resolveBox.
     */
    public short[] collisionBoxA;
    /**
     * Limit rectangle (left, top, right, bottom in pixels) that resolveBox clamps to while
     * hasLimits is set; setLimits(null) widens it to ±32767.
     */
    public short[] collisionBoxB;
    public boolean hasLimits;
    /**
     * Bits read by the movement code: 0x1000000 turns on tile collision in applyMotion, 1 turns on
     * the ground probe, 8 cancels motion when the probe finds nothing, 0x10 keeps the direction of
     * a blocked diagonal move, and 32 freezes integrate.
     */
    public int physicsFlags;
    public int extraVelX;
    public int extraVelY;
    public boolean probeUp;
    /**
     * Result bits of the last collision step: 1 probe active, 2 probe found nothing, 4 horizontal
     * block, 8 vertical block or ground snap, 0x40 or 0x80 slope direction, 0x100 the steeper
     * slope group.
     */
    public int collisionResult;
    private int[] resolvedBox;
    private int[] startBox;
    private short[] proposedBox;

    public boolean touchedSpike;
    public boolean touchedEdge;
    public boolean touchedCeiling;
    public boolean touchedFloor;
    public boolean touchedGround;
    public int slopeDir;
    /**
     * These masks are sets over tile ids: tileFlags tests bit (1 << id) against each, so tile id n
     * is in a set when bit n of the mask is set.
     */
    public static int maskOneWay = 131072;
    public static int maskBlockY = 101504;
    public static int maskBlockX = 101376;
    /**
     * Both tables are indexed by box edge (0 left, 1 top, 2 right, 3 bottom) and turn a blocking
     * tile index into the clipped edge: left/top edges move to the tile's far side ((t+1)*16),
     * right/bottom edges stop one pixel before it (t*16-1).
     */
    private static final short[] edgeTileOffset = {1, 1, 0, 0};
    private static final short[] edgePixelOffset = {0, 0, -1, -1};

    /**
     * Hit data written by rollDamage and read by resolvePendingHit: [0] reaction animation, [3]
     * damage, [4] facing sign of the attacker; [1] and [2] are set to 0.
     */
    public int[] damageData;
    public boolean critical;
    public int moveDir;
    public byte hitLeft;
    public byte hitUp;
    public byte hitRight;
    public byte hitDown;
    public int collideMask;
    /**
     * Actor this one is placed against by updateRiding; detach clears every reference to a removed
     * actor.
     */
    public Actor riding;
    public short stunFrames;
    public short burnFrames;
    public PositionedSprite effectAnim;
    public boolean levelUpPending;
    public static final byte[] defaultFrameData = {0x02};
    /**
     * Floating messages, each a String[3] of text, age and kind as written by addMessage.
     */
    public Vector messages;
    public int animGroup;
    public PositionedSprite popupAnim;
    public static boolean inCombat = false;
    /**
     * Two locks; only lock 0 has cleanup in releaseLock, and the timers and counters are zeroed on
     * release.
     */
    public boolean[] lockFlags;
    public int[] lockTimers;
    public int[] lockCounters;
    public boolean burnHit;
    /**
     * Counts calls between burn damage ticks; updateStatusTimers deals damage when it reaches 20.
     */
    private int timerTick = 0;
    public PositionedSprite effectSprite;
    public static byte defaultDepth = 5;

    /**
     * Allocates the per-instance box buffers and lock arrays, so no later method needs to allocate
     * them per frame.
     */
    public Actor() {
        new Vector();
        collisionBoxA = new short[4];
        collisionBoxB = new short[4];
        resolvedBox = new int[4];
        startBox = new int[4];
        proposedBox = new short[4];
        damageData = new int[5];
        critical = false;
        stunFrames = 0;
        burnFrames = 0;
        messages = new Vector();
        animGroup = -1;
        lockFlags = new boolean[2];
        lockTimers = new int[2];
        lockCounters = new int[2];
        burnHit = false;
    }

    /**
     * Brings a claimed actor into play: resets motion and per-life state, builds the sprite if
     * needed, starts animation animId, registers with GameData and runs one update.
     */
    public void initialize() {
        velX = 0;
        velY = 0;
        accX = 0;
        accY = 0;
        stunTimer = 0;
        moveSpeed = GameTables.classMoveSpeed[classId];
        moveTimer = 0;
        // Setting this bit before playAnim makes the first playAnim load velocity and acceleration
        // from the starting frame's motion bytes.
        addFlag(0x40400000);
        prevX = posX;
        prevY = posY;
        turnFlag = false;
        ownerIndex = -1;
        isHit = false;
        isAnimating = false;
        blocked = false;
        // The sprite is built only once and reused if initialize runs again; with animIndex -1 the
        // actor stays without a sprite and playAnim just logs and returns.
        if ((animation == null) && (animIndex != -1)) {
            animation = new PositionedSprite(GameTables.animData[animIndex], posX >> 8, posY >> 8);
        }
        for (int i = 0; i < statBonus.length; i++) {
            statBonus[i] = 0;
        }
        queuedAnim = -1;
        riding = null;
        messages.removeAllElements();
        playAnim(animId);
        GameData.addActor(this);
        addFlag(0x40080000);
        initialized = true;
        releaseAllLocks();
        // One update runs at once so a new actor applies any pending hit and frame step before its
        // first normal tick.
        update();
    }

    /**
     * Returns false and keeps the slot while a scripted scene is running and this actor has a
     * queued track, or while bit 0x100 is set; despawn clears that bit first.
     */
    public final boolean releaseSlot() {
        if (slot < 0) {
            return false;
        }
        if (GameManager.sceneIndex >= 0 && queuedAnim >= 0) {
            return false;
        }
        if (hasFlag(0x80000100)) {
            return false;
        }
        slot = -1;
        return true;
    }

    /**
     * Binds this actor to a slot and, if dataIndex is non-negative, loads its class, position,
     * type, animation and action from the record; fails when the slot is already held.
     */
    public final boolean claimSlot(int slot, int dataIndex, boolean force) {
        if (this.slot >= 0) {
            return false;
        }
        this.dataIndex = dataIndex;
        if (this.dataIndex >= 0) {
            // The flags come from the record, so bit 2 written back by despawn or startScene makes
            // the actor refuse to spawn again unless force is true.
            stateFlags = getActorField(2);
            if (!force && hasFlag(0x80000002)) {
                return false;
            }
            classId = getActorField(0);
            // Record positions are whole pixels; shifting by 8 converts them to 24.8 fixed point,
            // so a stored 40 becomes 10240.
            posX = getActorField(8) << 8;
            posY = getActorField(9) << 8;
            typeIndex = getActorField(5);
            animIndex = GameTables.classAnimIndex[classId];
            if (Debug.enabled && hasFlag(0x80000008) && animIndex > 0 && GameTables.animData[animIndex] == null) {
                System.out.println("I'm are a foolish pig~~~ToT");
                System.out.println("m_classID>>=" + classId + "   Animationsi's flag is not seleceted");
            }
            animId = getActorField(7);
            actionId = getActorField(3);
        } else {
            // Actors without a record start with bits 4 and 8 set, the same bits spawnActor adds.
            stateFlags = 0x8000000C;
        }
        this.slot = slot;
        return true;
    }

    // drops every reference other actors hold to this one and frees the animation
    public final void detach() {
        if (riding != null) {
            riding = null;
        }
        if (GameManager.hero.riding == this) {
            GameManager.hero.riding = null;
        }
        Actor other = null;
        // Walks the active list from activeHead through actorNext until -1, clearing any rider
        // that still points at this actor.
        for (int index = GameManager.activeHead; index != -1; index = GameManager.actorNext[index]) {
            other = GameManager.actors[index];
            if (other.riding == this) {
                other.riding = null;
            }
        }
        if (animation != null) {
            animation.dispose();
            animation = null;
        }
    }

    // removes the actor from the active list and writes its flags back to the level data
    public final void despawn(boolean markRemoved) {
        if (slot < 0) {
            return;
        }
        // Bit 0x100 is cleared because releaseSlot refuses while it is set; bit 2 is the mark that
        // claimSlot checks to refuse respawning.
        addFlag(0x80000080);
        removeFlag(0x80000100);
        addFlag(0x80000002);
        if (markRemoved) {
            addFlag(0x80000040);
        }
        velX = 0;
        if (dataIndex >= 0) {
            // Only the bits in 0x300000ff are stored back in the record, so runtime-only flags are
            // not carried into the next spawn.
            setActorField((short) 2, stateFlags & 0x300000ff);
        }
        // Slot and successor are read before deactivation; if the shared cursor sits on this actor
        // it moves to the successor, so a walk of the active list in progress continues past the
        // removed actor.
        int index = slot;
        int nextIndex = GameManager.actorNext[index];
        if (GameManager.deactivateActor(slot) != null) {
            detach();
            if (GameManager.actorCursor == index) {
                GameManager.actorCursor = nextIndex;
            }
        }
        setActorField((short) 2, stateFlags & 0x300000ff);
    }

    /**
     * The offset is masked to 8 bits and added to the record start; the value is truncated to a
     * short. Does nothing for actors without a record.
     */
    public final void setActorField(short offset, int value) {
        if (dataIndex < 0) {
            return;
        }
        if (dataIndex >= 0) {
            GameTables.actorFields[(offset & 0xff) + GameTables.actorFieldOffset[dataIndex]] = (short) value;
        }
    }

    /**
     * Same write as setActorField but for any record index, used where no Actor object is at hand.
     */
    public final static void setActorFieldAt(int index, short offset, int value) {
        if (index < 0) {
            return;
        }
        GameTables.actorFields[(offset & 0xff) + GameTables.actorFieldOffset[index]] = (short) value;
    }

    /**
     * True only when every bit of the masked flag is set; for example hasFlag(0x80000001) tests
     * bit 1 alone.
     */
    public final boolean hasFlag(int flag) {
        int mask = flag & 0x3fffffff;
        if ((stateFlags & mask) == mask) {
            return true;
        }
        return false;
    }

    /**
     * Negative dir sets bit 1 (facing left), positive clears it, zero leaves facing unchanged; the
     * sprite's direction follows when a sprite exists.
     */
    public final void setFacing(int dir) {
        if (dir < 0) {
            addFlag(0x80000001);
            if (animation != null) {
                animation.direction = -1;
                return;
            }
        } else if (dir > 0) {
            removeFlag(0x80000001);
            if (animation != null) {
                animation.direction = 1;
            }
        }
    }

    public final void faceToward(Actor other) {
        setFacing(other.posX - posX);
    }

    /**
     * Returns -1 while bit 1 is set, else 1; most code multiplies x offsets and speeds by this.
     */
    public final int facingSign() {
        if (hasFlag(0x80000001)) {
            return -1;
        }
        return 1;
    }

    /**
     * Any value other than 1, including 0, maps to -1.
     */
    public final int signOf(int dir) {
        if (dir == 1) {
            return 1;
        }
        return -1;
    }

    // set position in pixels (stored as 24.8 fixed point)
    public final void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    // true when other lies on the side this actor faces
    public final boolean isFacing(Actor other) {
        // XOR is negative exactly when the two operands differ in sign. Facing right (1) with posX
        // 100 px and other at 150 px gives -12800 ^ 1 < 0, so true; at equal positions only a
        // left-facing actor counts as facing.
        if (((posX - other.posX) ^ facingSign()) < 0) {
            return true;
        }
        return false;
    }

    public final void addFlag(int flag) {
        stateFlags |= flag & 0x3fffffff;
    }

    public final void removeFlag(int flag) {
        stateFlags &= (~(flag & 0x3fffffff));
    }

    /**
     * Unlike hasFlag, any matching bit of the class table entry is enough.
     */
    public final boolean hasClassFlag(int flag) {
        if ((GameTables.classFlags[classId] & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares the body boxes of both actors in world pixels.
     */
    public final boolean overlapsBox(Actor other) {
        getBoxInto(1, boxA);
        other.getBoxInto(1, boxB);
        return ArrayIo.boxesOverlap(boxA, boxB);
    }

    /**
     * Copies fields 10..13 of a record, the box written by storeBox.
     */
    public static final short[] copyBoxOf(int index, short[] out) {
        System.arraycopy(GameTables.actorFields, GameTables.actorFieldOffset[index] + 10, out, 0, 4);
        return out;
    }

    /**
     * For actors without a record the field is read from the ownerIndex record, and getFieldOf
     * returns 0 when that is negative too.
     */
    public final short getActorField(int field) {
        if (dataIndex < 0) {
            return getFieldOf(field, ownerIndex);
        }
        return GameTables.actorFields[(field & 0xff) + GameTables.actorFieldOffset[dataIndex]];
    }

    public final short getFieldOf(int field, int index) {
        if (index < 0) {
            return 0;
        }
        return GameTables.actorFields[(field & 0xff) + GameTables.actorFieldOffset[index]];
    }

    /**
     * which == 1 selects the body box, any other value the attack box; the box is shifted from
     * sprite offsets to world pixels.
     */
    public final void getBoxInto(int which, short[] out) {
        int offset = which == 1 ? 0 : 4;
        System.arraycopy(animation.boxData, offset, out, 0, 4);
        ArrayIo.shiftBox(out, posX >> 8, posY >> 8);
    }

    /**
     * Same box as getBoxInto but left relative to the actor's origin.
     */
    public final void getBoxRaw(int which, short[] out) {
        int offset = which == 1 ? 0 : 4;
        System.arraycopy(animation.boxData, offset, out, 0, 4);
    }

    /**
     * Frame bytes 0..3 are signed whole-pixel speeds and accelerations; shifting gives 24.8, so a
     * byte of 3 becomes 768 (3 px per tick). X values are negated for a left-facing actor.
     */
    public final void loadFrameMotion() {
        byte[] motion = animation.frameBytes();
        velX = motion[0] << 8;
        velY = motion[1] << 8;
        accX = motion[2] << 8;
        accY = motion[3] << 8;
        if (hasFlag(0x80000001)) {
            velX = -velX;
            accX = -accX;
        }
    }

    /**
     * Index -1 is rejected; otherwise the action is stored in record field 3 and stats [25]/[26],
     * sprite flag 15 is cleared and moveTimer restarts.
     */
    public boolean setAction(int index) {
        if (index == -1) {
            return false;
        }
        setActorField((short) 3, index);
        prevAction = actionId;
        actionId = index;
        animation.clearFlag(15);
        recordActions((short) prevAction, (short) actionId);
        moveTimer = 0;
        return true;
    }

    /**
     * animId is stored even if the sprite is missing, so a later playAnim or spawnActor copy still
     * sees the requested animation.
     */
    public final void playAnim(int anim) {
        animId = anim;
        if ((animation == null) || (animation.frameSet == null)) {
            System.out.println("actorID>>>" + dataIndex + " , aiID>>>" + GameTables.classAiId[classId]
                    + ">>>> S\u1ed1 li\u1ec7u ho\u1ea1t h\u1ecda (animation) l\u00e0 null");
            return;
        }
        // While the bit set by the status code (0x41000000) is on, animation changes are ignored;
        // updateStatusTimers clears it when stun or burn ends.
        if (hasFlag(0x41000000)) {
            return;
        }
        animation.direction = facingSign();
        animation.setPosition(posX >> 8, posY >> 8);
        // A failing setAnimation is printed and swallowed so the rest of the setup still runs.
        try {
            animation.setAnimation(anim);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Motion is loaded only while the bit is set, and it is set right after, so once set every
        // later call reloads motion from the new animation.
        if (hasFlag(0x40400000)) {
            loadFrameMotion();
        }
        addFlag(0x40400000);
        // Resetting moveDir makes applyMoveStep move along the facing direction until a hit sets
        // it again.
        moveDir = 0;

        if (this == GameManager.hero) {
            GameManager.hero.redrawFlag = 5;
        }
    }

    public final void updateFrame() {
        if (animation == null) {
            return;
        }
        if (effectSprite != null) {
            effectSprite.advanceFrame();
        }
        animation.advanceFrame();
    }

    /**
     * Makes this actor the director of a scripted scene; nothing happens while the hero's stats[0]
     * is at or below 0.
     */
    public final void startScene() {
        if (GameManager.hero.stats[0] <= 0) {
            return;
        }
        // Only one scene actor exists at a time, so a different one is stopped and despawned
        // first.
        if (GameManager.sceneActor != null && GameManager.sceneActor != this) {
            GameManager.sceneActor.queuedAnim = -1;
            GameManager.sceneActor.despawn(false);
        }
        // Bit 2 is written to the record so the director will not spawn again from its record
        // after the scene.
        addFlag(0x80000002);
        if (dataIndex >= 0) {
            setActorField((short) 2, stateFlags & 0x300000ff);
        }
        GameManager.sceneIndex = GameManager.findSceneOfActor(dataIndex);
        GameManager.sceneDirectorSlot = dataIndex;
        GameManager.sceneActor = this;
        // -1 marks a timer that has not started counting.
        GameManager.sceneTimer = -1;
    }

    // plays the scripted scene: each key frame is 9 bytes (time, command, x, y, flags)
    public final void advanceAnimFrame() {
        // Each track is stored per scene and per queuedAnim; count is the number of 9-byte keys.
        byte[] frames = GameTables.actionScripts[GameManager.sceneIndex][queuedAnim];
        int count = frames.length / 9;
        int offset;
        // Moves frameIndex backwards or forwards until the current key brackets sceneTimer; an
        // exact time match applies the key and leaves the loop.
        while (true) {
            offset = frameIndex * 9;
            byte flagsByte = frames[offset + 8];
            if (GameManager.sceneTimer == ArrayIo.readShort(frames[offset + 0], frames[offset + 1])) {
                // sceneTickSub is treated as three sub-ticks per sceneTimer unit, so a key is
                // applied only on the first sub-tick of its time.
                if ((GameManager.sceneTickSub % 3) == 0) {
                    // Flag byte bits: 2 clears actor bit 8 and its absence sets it, 1 sets left
                    // facing, 8 ends the track, 4 despawns any actor other than the scene
                    // director.
                    if ((flagsByte & 2) == 2) {
                        removeFlag(0x80000008);
                    } else {
                        addFlag(0x80000008);
                    }
                    if ((flagsByte & 1) == 1) {
                        addFlag(0x80000001);
                    } else {
                        removeFlag(0x80000001);
                    }
                    if ((flagsByte & 8) == 8) {
                        queuedAnim = -1;
                        return;
                    }
                    if (((flagsByte & 4) == 4) && (dataIndex != GameManager.sceneDirectorSlot)) {
                        queuedAnim = -1;
                        despawn(false);
                        return;
                    }
                    int cmd = frames[offset + 2] & 0xff;
                    posX = ArrayIo.readShort(frames[offset + 4], frames[offset + 5]) << 8;
                    posY = ArrayIo.readShort(frames[offset + 6], frames[offset + 7]) << 8;
                    // Actors whose class AI id is 2 also drive screen effects: commands 1/2 pause
                    // and resume, 9/10/11 start transitions, and for animIndex 3 any other command
                    // except 12 and 13 ends the scene.
                    if (GameTables.classAiId[classId] == 2) {
                        if (cmd == 1) {
                            ScreenEffects.setPaused(true);
                        } else if (cmd == 2) {
                            ScreenEffects.setPaused(false);
                        }
                        if (cmd == 9) {
                            ScreenEffects.startTransition(1);
                        } else if (cmd == 10) {
                            ScreenEffects.startTransition(2);
                        } else if (cmd == 11) {
                            ScreenEffects.startTransition(0);
                        } else if (cmd != 12 && cmd != 13 && animIndex == 3) {
                            GameManager.endScene();
                        }
                    }
                    // The key's command byte doubles as the animation to play.
                    playAnim(cmd);
                }
                break;
            }
            // Stop searching when the timer is past the last key (read unsigned) or lies strictly
            // between this key and the next.
            if (GameManager.sceneTimer > (ArrayIo.readShort(frames[frames.length - 9 + 0], frames[frames.length - 9 + 1]) & 0xffff)
                    || GameManager.sceneTimer > ArrayIo.readShort(frames[offset + 0], frames[offset + 1])
                    && GameManager.sceneTimer < ArrayIo.readShort(frames[offset + 0 + 9], frames[offset + 1 + 9])) {
                break;
            }
            // Timer before the current key: step back; running off the front clears bit 8, rewinds
            // to key 0 and skips movement for this tick.
            if (GameManager.sceneTimer < ArrayIo.readShort(frames[offset + 0], frames[offset + 1])) {
                frameIndex--;
                if (frameIndex < 0) {
                    removeFlag(0x80000008);
                    frameIndex = 0;
                    return;
                }
                continue;
            }
            if (GameManager.sceneTimer >= ArrayIo.readShort(frames[offset + 0 + 9], frames[offset + 1 + 9])) {
                frameIndex++;
            }
        }
        // With no motion the position is interpolated between this key and the next in sub-ticks.
        // Keys at times 10 and 12 with x 100 and 130 give span 6; sceneTickSub 33 gives t 3 and x
        // = 100 + 30*3/6 = 115.
        if (velX == 0 && velY == 0 && accX == 0 && accY == 0) {
            if (frameIndex < count - 1) {
                short startX = ArrayIo.readShort(frames[offset + 4], frames[offset + 5]);
                short startY = ArrayIo.readShort(frames[offset + 6], frames[offset + 7]);
                short endX = ArrayIo.readShort(frames[offset + 4 + 9], frames[offset + 4 + 9 + 1]);
                short endY = ArrayIo.readShort(frames[offset + 6 + 9], frames[offset + 6 + 9 + 1]);
                int span = (ArrayIo.readShort(frames[offset + 0 + 9], frames[offset + 0 + 1 + 9])
                        - ArrayIo.readShort(frames[offset + 0], frames[offset + 0 + 1])) * 3;
                int t = GameManager.sceneTickSub - ArrayIo.readShort(frames[offset + 0], frames[offset + 0 + 1]) * 3;
                posX = (startX + ((endX - startX) * t) / span) << 8;
                posY = (startY + ((endY - startY) * t) / span) << 8;
            }
            return;
        }
        // With motion, velocity gets acceleration then position gets velocity, both slowed in slow
        // motion.
        velX += scaleForMode(accX);
        velY += scaleForMode(accY);
        posX += scaleForMode(velX);
        posY += scaleForMode(velY);
    }

    /**
     * Integer division truncates toward zero: 5 becomes 1 and -5 becomes -1 in slow motion.
     */
    public final int scaleForMode(int value) {
        if (SpriteBase.slowMotion) {
            return value / 3;
        }
        return value;
    }

    /**
     * Hands the actor to GameData.trigger and reports true only if that left it dead; actors with
     * negative typeIndex, dead actors and a locked GameData are skipped.
     */
    public final boolean tryEngage() {
        if (typeIndex <= -1) {
            return false;
        }
        if (isDead) {
            return false;
        }
        if (GameData.locked) {
            return false;
        }
        GameData.trigger(this);
        clearActions();
        if (isDead) {
            return true;
        }
        return false;
    }

    /**
     * stats[25] holds the current action and stats[26] the previous one; clearActions sets both to
     * -1.
     */
    public final void recordActions(short previousAction, short currentAction) {
        stats[25] = currentAction;
        stats[26] = previousAction;
    }

    public final void clearActions() {
        stats[25] = -1;
        stats[26] = -1;
    }

    // combines the pending camera flags with the defaults and moves the camera
    public final void updateCamera() {
        // Bits 24 and up come only from pendingFlags; the low byte and second byte come from
        // pendingFlags when non-zero there, otherwise from defaultFlags.
        int flags = pendingFlags & ~0xffffff;
        flags |= ((pendingFlags & 0xff) != 0 ? pendingFlags : defaultFlags) & 0xff;
        flags |= ((pendingFlags & 0xff00) != 0 ? pendingFlags : defaultFlags) & 0xff00;
        if (((flags & 0x10000000) == 0) && ((flags & 0x40000000) == 0)) {
            // Low byte 8 means no vertical offset and each unit above lifts the target 20 px: a
            // low byte of 10 puts targetY 40 px above the actor.
            targetY = (posY >> 8) - ((flags & 0xff) - 8) * 20;
        } else if ((flags & 0x20000000) != 0) {
            targetY = CameraController.viewY;
        }
        // The horizontal target leads the actor by 12 px in the facing direction.
        int targetX = (posX >> 8) + (12 * facingSign());
        // 0x2000000 pins X to cameraLockX, 0x4000000 pins Y to cameraLockY, 0x8000000 pins both;
        // pinning X also keeps the actor inside the view with clampToCamera.
        if ((flags & 0x2000000) != 0) {
            targetX = cameraLockX;
            clampToCamera();
        } else {
            if ((flags & 0x4000000) != 0) {
                targetY = cameraLockY;
            } else {
                if ((flags & 0x8000000) != 0) {
                    targetX = cameraLockX;
                    targetY = cameraLockY;
                    clampToCamera();
                }
            }
        }
        // 0x40000000 keeps the camera where it is.
        if ((flags & 0x40000000) != 0) {
            targetX = CameraController.viewX;
            targetY = CameraController.viewY;
        }
        CameraController.setView(targetX, targetY);
        // pendingFlags is cleared only when none of the hold bits is set, so a pinned camera stays
        // pinned across ticks until those bits are cleared.
        if (((flags & 0x2000000) == 0) && ((flags & 0x4000000) == 0) && ((flags & 0x8000000) == 0) && ((flags & 0x10000000) == 0) && ((flags & 0x40000000) == 0) && ((flags & 0x20000000) == 0)) {
            pendingFlags = 0;
        }
    }

    /**
     * Keeps the actor within 120 px left of viewX and 120 px right of it minus the width of the
     * box edge on its facing side; motion outward is stopped at the edge.
     */
    public final void clampToCamera() {
        short boxHalf = facingSign() == 1 ? animation.boxData[0] : animation.boxData[2];
        if (posX <= ((CameraController.viewX - 120) << 8) && velX <= 0) {
            posX = (CameraController.viewX - 120) << 8;
            accX = 0;
            velX = 0;
        } else if (posX >= ((CameraController.viewX + 120) - Math.abs(boxHalf)) << 8 && velX >= 0) {
            posX = ((CameraController.viewX + 120) - Math.abs(boxHalf)) << 8;
            accX = 0;
            velX = 0;
        }
    }

    /**
     * Clamps only the x position to bounds[0]..bounds[2] in pixels; velocity is left unchanged.
     */
    public final void clampToBounds(short[] bounds) {
        if (posX <= (bounds[0] + (Math.abs(0))) << 8 && velX <= 0) {
            posX = (bounds[0] + (Math.abs(0))) << 8;
        } else if (posX >= (bounds[2] - (Math.abs(0))) << 8 && velX >= 0) {
            posX = (bounds[2] - (Math.abs(0))) << 8;
        }
    }

    /**
     * Counts down once per call and stops at 0.
     */
    public final void decayStunTimer() {
        stunTimer--;
        if (stunTimer <= 0) {
            stunTimer = 0;
        }
    }

    /**
     * Clears the per-step collision inputs and results and removes any movement limits.
     */
    public final void resetCollisionFlags() {
        physicsFlags = 0;
        extraVelX = 0;
        extraVelY = 0;
        collisionResult = 0;
        setLimits(null);
    }

    /**
     * limits is left, top, right, bottom in pixels; null widens the rectangle to ±32767 and clears
     * hasLimits so resolveBox skips the clamp.
     */
    public final void setLimits(short[] limits) {
        if (limits == null) {
            collisionBoxB[0] = -32767;
            collisionBoxB[1] = -32767;
            collisionBoxB[2] = 32767;
            collisionBoxB[3] = 32767;
            hasLimits = false;
            return;
        }
        System.arraycopy(limits, 0, collisionBoxB, 0, 4);
        hasLimits = true;

    }

    /**
     * With bit 0x1000000 the move is clipped against tiles, then the body box shifted by that move
     * is scanned so contact flags describe the position after this tick; otherwise velocity is
     * used unclipped and collisionResult is cleared.
     */
    public final void applyMotion() {
        if ((physicsFlags & 0x1000000) != 0) {
            moveWithCollision();
            getBoxInto(1, boxA);
            if (pushX != 0) {
                boxA[0] += scaleForMode(pushX) >> 8;
                boxA[2] += scaleForMode(pushX) >> 8;
            }
            if (pushY != 0) {
                boxA[1] += scaleForMode(pushY) >> 8;
                boxA[3] += scaleForMode(pushY) >> 8;
            }
            scanTiles(boxA, facingSign(), 0);
        } else {
            collisionResult = 0;
            pushX = scaleForMode(velX);
            pushY = scaleForMode(velY);
        }
        integrate();
        // extraVelX/extraVelY only affect the move of one tick and are cleared after it.
        onUpdate();
        extraVelX = 0;
        extraVelY = 0;
    }

    public final void integrate() {
        // Records the hero's height at the tick where vertical speed turns from rising or zero to
        // falling, the top of a jump.
        if (this == GameManager.hero && velY <= 0 && velY + scaleForMode(accY) > 0) {
            GameManager.hero.apexY = posY;
        }
        int startY = posY;
        // Bit 32 freezes both position and velocity, but the push is still cleared below so it is
        // not applied later.
        if ((physicsFlags & 32) == 0) {
            posX += scaleForMode(pushX);
            posY += scaleForMode(pushY);
            velX += scaleForMode(accX);
            velY += scaleForMode(accY);
        }
        pushX = pushY = 0;
        if (this == GameManager.hero && posY != startY) {
            GameManager.hero.redrawFlag = 5;
        }

    }

    /**
     * Moves by velocity first and then adds acceleration, without any collision.
     */
    public final void stepPosition() {
        posX += scaleForMode(velX);
        posY += scaleForMode(velY);
        velX += scaleForMode(accX);
        velY += scaleForMode(accY);
    }

    /**
     * Uses a 100 px downward speed (25600 in 24.8) for one collision step so the actor drops onto
     * the floor below, then clears it.
     */
    public final void applyGravityStep() {
        velY = 100 << 8;
        applyMotion();
        velY = 0;
    }

    /**
     * Turns the actor around without moving its body box in the world: posX shifts by left+right
     * and the edges swap and negate. Box left -10, right 6: posX moves -4 px, new left -6, right
     * 10, so the left edge stays at posX-10.
     */
    public final void mirrorX() {
        short left = animation.boxData[0];
        short right = animation.boxData[2];
        posX += (left + right) << 8;
        animation.setBoxValue(0, -right);
        animation.setBoxValue(2, -left);
        short box8 = animation.boxData[8];
        short box9 = animation.boxData[9];
        animation.setBoxValue(8, -box8);
        animation.setBoxValue(9, -box9);
        // Attack box entries 4 and 6 and entries 8 and 9 are negated in place.
        short attackLeft = animation.boxData[4];
        short attackRight = animation.boxData[6];
        animation.setBoxValue(4, -attackLeft);
        animation.setBoxValue(6, -attackRight);
        setFacing(-facingSign());
        animation.direction = facingSign();
        velX = -velX;
        accX = -accX;
    }

    public final void clearContacts() {
        touchedSpike = false;
        touchedCeiling = false;
        touchedFloor = false;
        touchedGround = false;
        touchedEdge = false;
    }

    // checks the 16 pixel tiles around the box and sets the touched* flags
    public final void scanTiles(short[] box, int dirX, int dirY) {
        // Contact flags are cleared first, so each call reports only this box.
        clearContacts();
        // A bottom edge at the last map row or above y 1 counts as a spike contact and ends the
        // scan.
        if (box[3] >= MapRenderer.tileMap.pixelHeight - 1 || box[3] < 1) {
            touchedSpike = true;
            return;
        }
        if (box[1] < 1) {
            box[1] = 1;
        }
        // Touching the left or right map border while moving toward it sets touchedEdge.
        if (box[0] <= 1 && dirX <= 0) {
            touchedEdge = true;
        }
        if (box[2] >= MapRenderer.tileMap.pixelWidth - 1 && dirX >= 0) {
            touchedEdge = true;
        }
        // Tiles are 16 px square: a box from x 20 to 47 spans columns 1 and 2; the *Edge values
        // are the tiles one pixel outside the box.
        int left = box[0] / 16;
        int right = box[2] / 16;
        int top = box[1] / 16;
        int bottom = box[3] / 16;
        int midX = (box[0] + box[2]) / 32;
        int midY = (box[1] + box[3]) / 32;
        int leftEdge = (box[0] - 1) / 16;
        int rightEdge = (box[2] + 1) / 16;
        int topEdge = (box[1] - 1) / 16;
        int bottomEdge = (box[3] + 1) / 16;
        int startCol, endCol, edgeCol;
        // Row scans start at the column on the moving side and walk toward the other side.
        if (dirX > 0) {
            startCol = right;
            endCol = left;
            edgeCol = rightEdge;
        } else {
            startCol = left;
            endCol = right;
            edgeCol = leftEdge;
        }
        // Tile indexes are row * tileCols + column.
        int rowTop = top * MapRenderer.tileMap.tileCols;
        int rowBottom = bottom * MapRenderer.tileMap.tileCols;
        int rowBottomIndex = rowBottom + midX;
        byte tile = 0;
        try {
            tile = MapRenderer.tileMap.tiles[rowBottomIndex];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A tile with id 13 under the bottom centre counts as a spike.
        if ((tile & 0x3f) == 13) {
            touchedSpike = true;
            return;
        }
        byte cell;
        int edgePos = rowTop + edgeCol;
        int scanRow = top - 1;
        // Checks the column just outside the moving side from the top row to the bottom row for id
        // 10.
        while (scanRow != bottom) {
            scanRow++;
            cell = MapRenderer.tileMap.tiles[edgePos];
            if ((cell & 0x7f) >= 10 && (cell & 0x7f) == 10) {
                touchedEdge = true;
            }
            edgePos += MapRenderer.tileMap.tileCols;
        }
        int groundPos = rowTop + edgeCol;
        int groundRow = top - 1;
        // Checks the same column down to the middle row for id 11 with a tile below id 10 above
        // it.
        while (groundRow != midY) {
            groundRow++;
            cell = MapRenderer.tileMap.tiles[groundPos];
            if ((cell & 0x3f) == 11 && (MapRenderer.tileMap.tiles[groundPos - MapRenderer.tileMap.tileCols] & 0x7f) < 10) {
                touchedGround = true;
            }
            groundPos += MapRenderer.tileMap.tileCols;
        }
        // The floor row is the one just below the box when the pixel under the bottom edge falls
        // in the next tile row.
        int bottomPos = rowBottom + startCol;
        if (bottomEdge > bottom) {
            bottomPos += MapRenderer.tileMap.tileCols;
        }
        // The loop visits startCol through endCol inclusive, stepping against dirX.
        int col = startCol + dirX;
        while (col != endCol) {
            col -= dirX;
            cell = MapRenderer.tileMap.tiles[bottomPos];
            if ((cell & 0x3f) == 11) {
                // On an id-11 tile the slope direction depends on whether the next tile in the
                // moving direction is below id 10.
                slopeDir = (MapRenderer.tileMap.tiles[bottomPos + dirX] & 0x3f) < 10 ? -dirX : dirX;
            }
            // Floor counts for ids 10 and up except 17, ids 4..9, and id 17 only while blocked is
            // set, which resolveBox sets when moving down.
            if (((cell & 0x7f) >= 10 && (cell & 0x7f) != 17) || isSolidTile(cell) || (blocked && (cell & 0x7f) == 17)) {
                touchedFloor = true;
                if ((cell & 0x3f) == 13) {
                    touchedSpike = true;
                }
            }
            bottomPos -= dirX;
        }
        int topPos = rowTop + startCol;
        if (topEdge < top) {
            topPos -= MapRenderer.tileMap.tileCols;
        }
        int topCol = startCol + dirX;
        while (topCol != endCol) {
            topCol -= dirX;
            cell = MapRenderer.tileMap.tiles[topPos];
            if ((cell & 0x3f) == 11 && (MapRenderer.tileMap.tiles[topPos + dirX] & 0x3f) >= 10 && topCol != endCol) {
                touchedGround = true;
            }
            if ((cell & 0x7f) >= 10 && (cell & 0x7f) != 17) {
                touchedCeiling = true;
            }
            topPos -= dirX;
        }
        // When both ceiling and ground were found, ground is dropped if the last tile of the
        // ceiling row scan is id 10 or above.
        if (touchedCeiling && touchedGround) {
            byte lastCell = MapRenderer.tileMap.tiles[topPos + dirX];
            if ((lastCell & 0x7f) >= 10) {
                touchedGround = false;
            }
        }
    }

    /**
     * True for low-six-bit tile ids 4 through 9.
     */
    public static final boolean isSolidTile(int tile) {
        if (((tile & 0x3f) < 4) || ((tile & 0x3f) > 9)) {
            return false;
        }
        return true;
    }

    // computes this frame's movement against the tile map and stores it in pushX/pushY
    public final void moveWithCollision() {
        collisionResult = 0;
        getBoxInto(1, collisionBoxA);
        // A zero-width or zero-height box returns with pushX/pushY untouched.
        if (collisionBoxA[0] == collisionBoxA[2] || collisionBoxA[1] == collisionBoxA[3]) {
            return;
        }
        int dx = velX + extraVelX;
        int dy = velY + extraVelY;
        // The ground probe tests 20 px (5120 in 24.8) below, or above when probeUp is set, while
        // the actor has no vertical speed.
        if (velY == 0 && (physicsFlags & 1) != 0) {
            collisionResult |= 1;
            dy = probeUp ? -5120 : 5120;
        }
        // Only the leading edges are moved, so the proposed box covers the whole sweep: moving
        // right with dx 896 (3.5 px) widens the right edge by 3 px.
        int axisX = dx >= 0 ? 2 : 0;
        int axisY = dy >= 0 ? 3 : 1;
        System.arraycopy(collisionBoxA, 0, proposedBox, 0, 4);
        proposedBox[axisX] += dx >> 8;
        proposedBox[axisY] += dy >> 8;
        int hit = resolveBox(collisionBoxA, proposedBox, axisX, axisY);
        collisionResult |= hit;
        resolvedBox[0] = proposedBox[0];
        resolvedBox[1] = proposedBox[1];
        resolvedBox[2] = proposedBox[2];
        resolvedBox[3] = proposedBox[3];
        if ((physicsFlags & 4) != 0) {
            collisionResult |= hit;
        }
        startBox[0] = collisionBoxA[0];
        startBox[1] = collisionBoxA[1];
        startBox[2] = collisionBoxA[2];
        startBox[3] = collisionBoxA[3];
        resolvedBox[0] = proposedBox[0];
        resolvedBox[1] = proposedBox[1];
        resolvedBox[2] = proposedBox[2];
        resolvedBox[3] = proposedBox[3];
        // deltaX/deltaY are the whole pixels the leading edges could actually move.
        int deltaX = resolvedBox[axisX] - startBox[axisX];
        int deltaY = resolvedBox[axisY] - startBox[axisY];
        // With bit 0x10, a diagonal move blocked on one axis is cut on the other to keep its
        // direction. dx 2560 and deltaX 4 give ratioX 640; dy 2560 and deltaY 2 give ratioY 1280,
        // so deltaX becomes 2560/1280 = 2. A ratio of 256 or less on either axis stops both.
        if ((physicsFlags & 0x10) != 0 && (collisionResult & 0xc) != 0) {
            if (deltaX == 0) {
                deltaY = 0;
            } else if (deltaY == 0) {
                deltaX = 0;
            } else {
                int ratioX = dx / deltaX;
                int ratioY = dy / deltaY;
                if (ratioX <= 256 || ratioY <= 256) {
                    deltaY = 0;
                    deltaX = 0;
                } else if (ratioX < ratioY) {
                    deltaX = dx / ratioY;
                } else if (ratioX > ratioY) {
                    deltaY = dy / ratioX;
                }
            }
        }
        // The probe bit stays set only if the probe moved its full distance; with bit 8 that
        // instead cancels the move and sets bit 2; a clipped probe clears bit 1.
        int groundProbe = (collisionResult & 1) != 0 ? 1 : 0;
        if (groundProbe != 0) {
            if (deltaY == dy >> 8) {
                if ((physicsFlags & 0x8) != 0) {
                    deltaY = 0;
                    deltaX = 0;
                    collisionResult &= ~1;
                    collisionResult |= 2;
                }
            } else {
                collisionResult &= ~1;
            }
        }
        // When not rising, the moved point is snapped onto slope ground one pixel above the ground
        // line: targetY 100 and groundY 104 add 3 to deltaY.
        if (velY >= 0) {
            int groundY;
            int targetX = (posX >> 8) + deltaX;
            int targetY = (posY >> 8) + deltaY;
            if ((groundY = findGroundY(targetX, targetY)) >= 0) {
                deltaY += groundY - targetY - 1;
                collisionResult |= 0x8;
            }
        }
        // When no clipping happened the full fixed-point value is kept so sub-pixel motion is not
        // lost; otherwise the clipped whole pixels are used.
        if ((dx >> 8) == deltaX) {
            pushX = dx;
        } else {
            pushX = deltaX << 8;
        }
        if ((dy >> 8) == deltaY) {
            pushY = dy;
        } else {
            pushY = deltaY << 8;
        }
    }

    // walks the tiles between the original and the proposed box and clips the proposed edges; returns hit bits
    public final int resolveBox(short[] original, short[] proposed, int axisA, int axisB) {
        int flags = 0;
        // Nothing is checked when neither leading edge moved.
        if (proposed[axisA] != original[axisA] || proposed[axisB] != original[axisB]) {
            // Limits are clamped first and then removed, so they apply to one collision step only.
            if (hasLimits) {
                if (proposed[axisA] < collisionBoxB[0] || proposed[axisA] > collisionBoxB[2]) {
                    proposed[axisA] = collisionBoxB[axisA];
                    flags = 4;
                }
                if (proposed[axisB] < collisionBoxB[1] || proposed[axisB] > collisionBoxB[3]) {
                    proposed[axisB] = collisionBoxB[axisB];
                    flags |= 8;
                }
                setLimits(null);
            }
            // Moving down adds 1 to the bottom edge before tile lookup; stepA and stepB are the
            // tile steps along the moving sides (-1 toward left or top, +1 toward right or
            // bottom).
            int halfB = axisB >> 1;
            short origA = original[axisA];
            int bMax = original[axisB] + halfB;
            short origOpposite = original[2 - axisA];
            short origBOpposite = original[4 - axisB];
            short propA = proposed[axisA];
            short propB = proposed[axisB];
            int aTile = origA >> 4;
            int aTileOpp = origOpposite >> 4;
            int propTileA = propA >> 4;
            int bTile = bMax >> 4;
            int bTileOpp = origBOpposite >> 4;
            int propBTile = propB >> 4;
            int stepA = axisA - 1;
            int stepB = axisB - 2;
            // If the leading row does not change, only columns from the leading one onward are
            // walked; otherwise walking starts at the trailing column.
            int axisMatch = (bTile == propBTile) ? 1 : 0;
            int column = axisMatch != 0 ? aTile : aTileOpp;
            int columnEnd = propTileA + stepA;
            int rowEnd = propBTile + stepB;
            // blocked records that the move is downward; scanTiles reads it to treat id 17 as
            // floor.
            blocked = stepB == 1;
            while (column != columnEnd) {
                if (axisMatch == 0) {
                    axisMatch = (column == aTile) ? 1 : 0;
                }
                // Columns behind the original leading column test only vertical hits; from the
                // leading column on, rows inside the original height test only horizontal hits.
                int rowMatch = axisMatch == 0 ? 1 : 0;
                int row = axisMatch != 0 ? bTileOpp : bTile;
                while (row != rowEnd) {
                    if (rowMatch == 0) {
                        rowMatch = (row == bTile) ? 1 : 0;
                    }
                    int tileBits = tileFlags(column, row, physicsFlags);
                    // One-way tiles (0x200) block only a downward move.
                    if (rowMatch != 0 && ((tileBits & 0x8) != 0 || ((tileBits & 0x200) != 0 && stepB == 1))) {
                        flags |= 0x8;
                        // A vertical hit clips the leading vertical edge and shortens rowEnd so
                        // later columns stop at that row.
                        proposed[axisB] = (short) ((edgeTileOffset[axisB] + row << 4) + edgePixelOffset[axisB]);
                        rowEnd = row + stepB;
                        break;
                    } else if (axisMatch != 0 && (tileBits & 0x4) != 0) {
                        flags |= 0x4;
                        // A horizontal hit clips and ends the walk: moving right into column 7
                        // gives a right edge of 7*16-1 = 111.
                        proposed[axisA] = (short) ((edgeTileOffset[axisA] + column << 4) + edgePixelOffset[axisA]);
                        return flags;
                    }
                    row += stepB;
                }
                column += stepA;
            }
        }
        return flags;

    }

    /**
     * Maps the tile id at a tile position to 4 (blocks horizontally), 8 (blocks vertically) and
     * 0x200 (one-way) using the class masks.
     */
    public final int tileFlags(int tileX, int tileY, int physics) {
        int bit = 1 << MapRenderer.tileMap.getTile(tileX, tileY);
        int result = 0;
        if ((bit & maskBlockX) != 0) {
            result = 0x4;
        }
        if ((bit & maskBlockY) != 0) {
            result |= 0x8;
        }
        if ((bit & maskOneWay) != 0) {
            result |= 0x200;
        }
        return result;
    }

    // ground y under the point, taking slopes into account; -1 when no floor tile is there
    public final int findGroundY(int x, int y) {
        int tileX = x >> 4;
        int tileY = y >> 4;
        int tile = MapRenderer.tileMap.getTile(tileX, tileY);
        int bit;
        // A tile counts as ground when bit (1 << id) is in 0x13f0; if the tile at y is not ground,
        // the tile under the next pixel is tried before giving up.
        if (((bit = (1 << tile)) & 0x13f0) == 0) {
            tileY = (y + 1) >> 4;
            tile = MapRenderer.tileMap.getTile(tileX, tileY);
            if (((bit = (1 << tile)) & 0x13f0) == 0) {
                return -1;
            }
        } else if ((bit & 0x80) != 0) {
            tileY--;
            tile = MapRenderer.tileMap.getTile(tileX, tileY);
            if (((bit = (1 << tile)) & 0x13f0) == 0) {
                tileY++;
                tile = MapRenderer.tileMap.getTile(tileX, tileY);
                bit = (1 << tile);
            }
        }
        int groundY;
        if ((bit & 0x1370) != 0) {
            int offsetX = x & 0xf;
            // TileMap.lastTileFlags bit 0x80 sets the slope direction; when clear the x offset is
            // mirrored and 0x40 is recorded, else 0x80.
            if ((TileMap.lastTileFlags & 0x80) == 0) {
                offsetX = 16 - offsetX;
                collisionResult |= 0x40;
            } else {
                collisionResult |= 0x80;
            }
            // Slopes in the 0x70 group rise 16 px over three tiles: tile 5 at tileY 10 with offset
            // 8 gives 176 - (16+8)/3 = 168. The 0x300 group rises over two tiles and the rest of
            // 0x1370 over one.
            if ((bit & 0x70) != 0) {
                groundY = (tileY + 1 << 4) - ((6 - tile << 4) + offsetX) / 3;
            } else if ((bit & 0x300) != 0) {
                groundY = (tileY + 1 << 4) - ((9 - tile << 4) + offsetX) / 2;
                collisionResult |= 0x100;
            } else {
                groundY = (tileY + 1 << 4) - offsetX;
            }
        } else {
            // Other ground tiles have a flat top at the tile's upper edge.
            groundY = tileY << 4;
        }
        return groundY;

    }

    /**
     * Tests this actor's attack box against the other's body box; null never hits.
     */
    public final boolean canAttack(Actor other) {
        if (other != null) {
            getBoxInto(2, boxA);
            other.getBoxInto(1, boxB);
            return ArrayIo.boxesOverlap(boxA, boxB);
        }
        return false;
    }

    // fills damageData for a hit by attacker: reaction animation, damage and direction
    public final boolean rollDamage(Actor attacker) {
        // All entries start at 255 before the used ones are filled in.
        boolean isCritical = false;
        for (int i = 0; i < damageData.length; i++) {
            damageData[i] = 255;
        }
        damageData[0] = attacker.hitAnimation();
        damageData[1] = 0;
        damageData[2] = 0;
        int damage;
        // Hero action 13 deals 1.5x attack plus the equipment percentage: attack 40 with bonus 20
        // gives 60*120/100 = 72, never critical.
        if (attacker == GameManager.hero) {
            if (attacker.actionId == 13) {
                damage = GameManager.hero.currentStats[4] * 3 / 2 * (100 + BattleData.equipStats[9]) / 100;
                critical = false;
            } else {
                // A roll from 0 to 100 at or below currentStats[6] is critical: damage*(150 +
                // currentStats[7])/100, so 40 with bonus 10 becomes 64.
                isCritical = ArrayIo.randomRange(0, 100) <= GameManager.hero.currentStats[6];
                damage = GameManager.hero.currentStats[4];
                int critBonus = GameManager.hero.currentStats[7];
                if (isCritical) {
                    damage = damage * (150 + critBonus) / 100;
                }
                // critical is stored on the actor being hit, where takeDamage reads it to choose
                // the message kind.
                critical = isCritical;
                if (critical) {
                    ScreenEffects.startShake(3, 150);
                }
            }
        } else {
            // Non-hero attackers use stats[4] unchanged.
            damage = attacker.stats[4];
        }
        damageData[3] = damage;
        damageData[4] = attacker.facingSign();
        return isCritical;
    }

    /**
     * These lookups all pass the current animation and frame index to the sprite.
     */
    public final int hitAnimation() {
        return animation.hitAnim(animId, animation.frameIndex);
    }

    public final int linkedFrame() {
        return animation.linkFrame(animId, animation.frameIndex);
    }

    public final int frameStep() {
        return animation.moveStep(animId, animation.frameIndex);
    }

    // the event id of the current key frame: a sound, a flash or the effect a shot spawns
    public final int frameEvent() {
        return animation.frameEvent(animId, animation.frameIndex);
    }

    public final int frameMoveKind() {
        return animation.moveKind(animId, animation.frameIndex);
    }

    /**
     * True when the current frame carries a non-zero move step.
     */
    public final boolean hasFrameData() {
        if (frameStep() != 0) {
            return true;
        }
        return false;
    }

    public final void syncFrame() {
        animation.jumpFrame = linkedFrame();
    }

    // moves by the current frame's step, backwards for move kind 11
    public final void applyMoveStep() {
        // Move kind 11 steps backwards; actors with class flag 8 move through extraVelX so the
        // step passes through tile collision instead of changing posX directly. Step 4 facing
        // right moves posX by -1024.
        if (frameMoveKind() == 11) {
            if (hasClassFlag(8)) {
                extraVelX = (frameStep() << 8) * -facingSign();
                return;
            }
            posX += (frameStep() << 8) * -facingSign();
            return;
        }
        // After a hit moveDir holds the attacker's facing, so the step pushes along it; otherwise
        // the actor's own facing is used.
        int dir = moveDir == 0 ? facingSign() : moveDir;
        if (hasClassFlag(8)) {
            extraVelX = (frameStep() << 8) * dir;
            return;
        }
        posX += (frameStep() << 8) * dir;
    }

    public final void resolvePendingHit() {
        // Bit 0x800000 marks a hit waiting to be applied; it is cleared first so the hit is
        // applied once.
        if (hasFlag(0x40800000)) {
            removeFlag(0x40800000);
            releaseLock(0);
            // The reaction animation and push direction are set only when attack accepted the
            // damage and no status bit blocks animation; inCombat suppresses the animation only.
            if (attack(damageData[3]) && !hasFlag(0x41000000)) {
                if (!inCombat) {
                    playAnim(damageData[0]);
                }
                moveDir = damageData[4];
            }
        }
    }

    public final boolean isFrameEnd() {
        if (animation == null) {
            return false;
        }
        // True only on the first tick of a key frame, so frame events fire once per key frame.
        if (animation.isKeyFrame(animId, animation.frameIndex) && animation.frameTick == 0) {
            return true;
        }
        return false;
    }

    public void onUpdate() {
    }

    /**
     * Tests the other's live body box against this actor's stored record box; needs dataIndex to
     * be non-negative.
     */
    public final boolean overlapsStoredBox(Actor other) {
        other.getBoxInto(1, boxA);
        copyBoxOf(dataIndex, boxB);
        return ArrayIo.boxesOverlap(boxA, boxB);
    }

    // tests the requested sides (bits 1, 2, 4, 8) for contact with other, widened by the speeds when approaching;
    // bit 0x10 tests the sides even without approach
    public final int collisionSides(Actor other, int sides) {
        int result = 0;
        if ((sides & 0xf) == 0) {
            return 0;
        }
        other.getBoxInto(1, boxA);
        getBoxInto(1, boxB);
        int always = (sides & 0x10) != 0 ? 1 : 0;
        // Sides 4 and 8 are relative to facing: for a right-facing actor 4 tests its right edge
        // against the other's left edge and 8 the opposite pair.
        if ((sides & 4) == 4) {
            int approaching;
            int otherEdge;
            int ownEdge;
            if (!hasFlag(0x80000001)) {
                approaching = other.velX >= 0 && velX <= 0 || other.posX < posX ? 0 : 1;
                otherEdge = 0;
                ownEdge = 2;
            } else {
                approaching = other.velX <= 0 && velX >= 0 || other.posX > posX ? 0 : 1;
                otherEdge = 2;
                ownEdge = 0;
            }
            // When approaching, both edges are widened by one tick of speed, tested, then
            // restored.
            if (always != 0 || approaching != 0) {
                if (approaching != 0) {
                    boxA[otherEdge] += other.velX >> 8;
                    boxB[ownEdge] += velX >> 8;
                }
                if (ArrayIo.boxesOverlap(boxA, boxB)) {
                    result = 4;
                }
                if (approaching != 0) {
                    boxA[otherEdge] -= other.velX >> 8;
                    boxB[ownEdge] -= velX >> 8;
                }
            }
        }
        if ((sides & 8) == 8) {
            int approaching;
            int otherEdge;
            int ownEdge;
            if (!hasFlag(0x80000001)) {
                approaching = other.velX <= 0 && velX >= 0 || other.posX > posX ? 0 : 1;
                otherEdge = 2;
                ownEdge = 0;
            } else {
                approaching = other.velX >= 0 && velX <= 0 || other.posX < posX ? 0 : 1;
                otherEdge = 0;
                ownEdge = 2;
            }
            if (always != 0 || approaching != 0) {
                if (approaching != 0) {
                    boxA[otherEdge] += other.velX >> 8;
                    boxB[ownEdge] += velX >> 8;
                }
                if (ArrayIo.boxesOverlap(boxA, boxB)) {
                    result |= 8;
                }
                if (approaching != 0) {
                    boxA[otherEdge] -= other.velX >> 8;
                    boxB[ownEdge] -= velX >> 8;
                }
            }
        }
        // Side 1 tests the other's bottom against this actor's top; it is skipped when the other
        // is not moving down toward this actor or its bottom is below this actor's box middle.
        if ((sides & 1) == 1) {
            int approaching = other.velY <= 0 && velY >= 0
                    || (posY >> 8) + (animation.boxData[1] + animation.boxData[3]) / 2 < (other.posY >> 8) + other.animation.boxData[3] ? 0 : 1;
            if (always != 0 || approaching != 0) {
                if (approaching != 0) {
                    boxA[3] += other.velY >> 8;
                    boxB[1] += velY >> 8;
                }
                if (ArrayIo.boxesOverlap(boxA, boxB)) {
                    result |= 1;
                }
                if (approaching != 0) {
                    boxA[3] -= other.velY >> 8;
                    boxB[1] -= velY >> 8;
                }
            }
        }
        if ((sides & 2) == 2) {
            int approaching = other.velY >= 0 && velY <= 0
                    || (posY >> 8) + (animation.boxData[3] + animation.boxData[1]) / 2 > (other.posY >> 8) + other.animation.boxData[1] ? 0 : 1;
            if (always != 0 || approaching != 0) {
                if (approaching != 0) {
                    boxA[1] += other.velY >> 8;
                    // For side 2 this actor's own velY is capped at 15 px per tick (3840) once it
                    // reaches 16 px or more.
                    if (velY >> 8 >= 16) {
                        velY = 3840;
                    }
                    boxB[3] += velY >> 8;
                }
                if (ArrayIo.boxesOverlap(boxA, boxB)) {
                    result |= 2;
                }
            }
        }
        return result;
    }

    // places this actor against other according to collideMask and records the touched side
    public final boolean alignTo(Actor other) {
        if (other == null) {
            return false;
        }
        hitLeft = -1;
        hitRight = -1;
        hitUp = -1;
        hitDown = -1;
        // Vertical distance between the origins in pixels.
        int dy = posY - other.posY >> 8;
        other.getBoxRaw(1, boxA);
        short[] box = boxA;
        // Falling with mask bit 2: the origin is put at the other's top box edge and all motion
        // stops.
        if (velY > 0) {
            if ((collideMask & 2) != 0) {
                posY = other.posY + (box[1] << 8);
                hitDown = 10;
                pushX = 0;
                velX = 0;
                pushY = 0;
                velY = 0;
                accY = 0;
                return true;
            }
        } else if (velY < 0) {
            // Rising with mask bit 1: placed at the other's bottom edge with vertical speed
            // reversed.
            if ((collideMask & 1) != 0) {
                posY = other.posY + (box[3] << 8);
                velY = pushY = -velY;
                hitUp = 10;
                return true;
            }
        } else {
            // When still vertically, an exact edge touch is reported without moving.
            if (dy + animation.boxData[3] == box[1]) {
                hitDown = 10;
                return true;
            }
            if (dy + animation.boxData[1] == box[3]) {
                hitUp = 10;
                return true;
            }
        }
        // Mask bit 4 takes the side from facing (left facing → hitLeft), bit 8 the opposite side.
        // With other at 100 px, its right edge +8 and own left edge -6, posX becomes 115 px,
        // leaving a 1 px gap.
        if ((collideMask & 4) != 0) {
            if (hasFlag(0x80000001)) {
                hitLeft = 10;
            } else {
                hitRight = 10;
            }
            if (hitLeft == 10) {
                posX = other.posX + (other.animation.boxData[2] - animation.boxData[0] << 8);
                posX += 256;
            } else if (hitRight == 10) {
                posX = other.posX + (other.animation.boxData[0] - animation.boxData[2] << 8);
                posX -= 256;
            }
        } else if ((collideMask & 8) != 0) {
            if (!hasFlag(0x80000001)) {
                hitLeft = 10;
            } else {
                hitRight = 10;
            }
            if (hitLeft == 10) {
                posX = other.posX + (other.animation.boxData[2] - animation.boxData[0] << 8);
                posX += 256;
            } else if (hitRight == 10) {
                posX = other.posX + (other.animation.boxData[0] - animation.boxData[2] << 8);
                posX -= 256;
            }
        }
        // Any non-null other returns true, even when no side matched.
        return true;
    }

    /**
     * Turns contacts with the ridden actor into the same touchedCeiling/touchedFloor flags the
     * tile scan sets.
     */
    public final void updateRiding() {
        if (riding != null && alignTo(riding)) {
            if (hitUp == 10) {
                touchedCeiling = true;
            }
            if (hitDown == 10) {
                touchedFloor = true;
            }
        }
    }

    // returns the actor of the given data index, activating it first with a box relative to this actor
    public final Actor linkedActor(int index) {
        if (GameManager.actorSlot[index] < 0) {
            // The box is stored relative to this actor's record box via ArrayIo.relativeBox, and
            // the region is computed from that box.
            Actor linked = GameManager.activateActor(index);
            copyBoxOf(index, boxA);
            copyBoxOf(dataIndex, boxB);
            ArrayIo.relativeBox(boxA, boxB);
            linked.storeBox(boxA);
            GameManager.actorRegion[linked.dataIndex] = GameManager.regionOf(boxA);
        }
        return GameManager.actors[GameManager.actorSlot[index]];
    }

    /**
     * Writes the box to fields 10..13, the same fields copyBoxOf reads.
     */
    public final void storeBox(short[] box) {
        setActorField((short) 10, box[0]);
        setActorField((short) 11, box[1]);
        setActorField((short) 12, box[2]);
        setActorField((short) 13, box[3]);
    }

    /**
     * Runs the common part of a tick and returns true when the caller may run its own behaviour.
     */
    public boolean update() {
        if (GameManager.screen == 2) {
            return false;
        } else {
            // tryEngage runs, with its side effects, only outside the listed screens and when no
            // GameData sequence is pending or active; a non-hero that dies from it stops here.
            if (GameManager.screen != 16
                    && GameManager.screen != 19
                    && GameManager.screen != 15
                    && GameManager.screen != 17
                    && GameManager.screen != 18
                    && (GameData.pendingCount == 0)
                    && (GameData.activeCount == 0)
                    && (tryEngage()
                    && (this != GameManager.hero))) {
                return false;
            } else {
                // Bit 0x20 halts the actor's tick.
                if (hasFlag(0x80000020)) {
                    return false;
                } else {
                    // Status timers run here only for non-hero actors under a lock or status bit.
                    if ((this != GameManager.hero)
                            && (hasFlag(0x42000000)
                            || hasFlag(0x41000000))) {
                        updateStatusTimers();
                    }
                    // A pending hit is applied before the status check, so damage still lands on a
                    // frozen actor.
                    resolvePendingHit();
                    if (isFrozen() && !initialized) {
                        return false;
                    } else {
                        if (hasFlag(0x41000000)) {
                            return false;
                        }
                        // The frame move step is applied once per key frame.
                        if ((isFrameEnd())) {
                            if (hasFrameData()) {
                                applyMoveStep();
                            }
                        }
                        return true;
                    }
                }
            }
        }
    }

    public final boolean isFrozen() {

        return false;
    }

    public final void hitHeroOnKeyFrame() {
        getBoxInto(2, boxA);
        // A zero-width or zero-height attack box means the frame cannot hit.
        if (boxA[0] == boxA[2] || boxA[1] == boxA[3]) {
            return;
        }
        if (isFrameEnd()) {
            if (canAttack(GameManager.hero)) {
                Actor heroActor = GameManager.hero;
                // The hit is only marked on the hero; the hero's own update applies it through
                // resolvePendingHit.
                syncFrame();
                heroActor.addFlag(0x40800000);
                heroActor.rollDamage(this);
                heroActor.getBoxInto(1, boxA);
                Actor spawned = null;
                // Field offsets are masked to 8 bits, so 16399 reads field 15.
                if (getActorField(16399) >= 0) {
                    spawned = spawnActor(heroActor.getActorField(16399),
                            ((boxA[0] + boxA[2]) << 7), ((boxA[3] + boxA[1]) << 7), facingSign() == -1);
                }
                if (spawned != null) {
                    spawned.moveSpeed = 100;
                    spawned.playAnim(0);
                }
            }
        }
    }

    /**
     * Same as hitHeroOnKeyFrame but checks every call, not only on key frames.
     */
    public final void hitHero() {
        getBoxInto(2, boxA);
        if (boxA[0] == boxA[2] || boxA[1] == boxA[3]) {
            return;
        }

        if (canAttack(GameManager.hero)) {
            Actor heroActor = GameManager.hero;
            syncFrame();
            heroActor.addFlag(0x40800000);
            heroActor.rollDamage(this);
            heroActor.getBoxInto(1, boxA);
            Actor spawned = null;
            if (getActorField(16399) >= 0) {
                spawned = spawnActor(heroActor.getActorField(16399),
                        ((boxA[0] + boxA[2]) << 7), ((boxA[3] + boxA[1]) << 7), facingSign() == -1);
            }
            if (spawned != null) {
                spawned.moveSpeed = 100;
                spawned.playAnim(0);
            }
        }

    }

    public void paint(Graphics graphics) {
        // Bit 0x200000 hides the actor; class AI 109 is drawn only while Monster.menuCount is
        // above 0.
        if (hasFlag(0x40200000)) {
            return;
        }
        if (GameTables.classAiId[classId] == 109 && Monster.menuCount <= 0) {
            return;
        }
        if (animation == null) {
            return;
        }
        animation.setPosition(posX >> 8, posY >> 8);
        animation.drawClipped(graphics, null);
        // Messages are drawn in screen coordinates, 48 px above the actor's origin.
        paintMessages(graphics, (posX >> 8) - CameraController.cameraX, ((posY >> 8) - CameraController.cameraY) - 48);
        paintPopup(graphics);
        // For actors with hasCommand, status effects are cleared on every paint.
        if (hasCommand) {
            effectSprite = null;
            removeFlag(0x42000000);
            removeFlag(0x41000000);
        }
        paintEffects(graphics);
    }

    public final static byte[][] emptyFrameData() {
        // Two entries: the default frame bytes and an empty array.
        return new byte[][]{defaultFrameData, new byte[0]};
    }

    // entries are {text, age, kind}
    public final void addMessage(int value, String text, byte kind) {
        // Without text the value becomes the text, so negative damage starts with "-".
        if (text == null) {
            text = String.valueOf(value);
        }
        messages.addElement(new String[]{text, String.valueOf(0), String.valueOf(kind)});
    }

    public final void paintMessages(Graphics graphics, int x, int y) {
        if (messages.size() == 0) {
            return;
        }
        for (int index = 0; index < messages.size(); index++) {
            String[] message = (String[]) messages.elementAt(index);
            int slotsAbove = messages.size() - index - 1;
            int age = Integer.parseInt(message[1]);
            int kind = Integer.parseInt(message[2]);
            // Negative numbers are handed to DamageNumbers once, styled by kind, and removed.
            if (message[0].startsWith("-")) {
                if (kind == 0) {
                    DamageNumbers.show(0, -(Integer.parseInt(message[0])), x, y, 0, 0);
                } else if (kind == 1) {
                    DamageNumbers.show(0, -(Integer.parseInt(message[0])), x, y, 1, 0);
                } else if (kind == 2) {
                    DamageNumbers.show(0, -(Integer.parseInt(message[0])), x, y, 2, 0);
                }
                messages.removeElementAt(index);
            } else {
                // Other messages rise 2 px per age up to 20 px and stack one line height per newer
                // message above them; age 4 gives 8 px. Each is reinserted at its index until it
                // reaches age 30.
                age++;
                ArrayIo.drawOutlinedString(graphics, message[0], x,
                        y - 0 - (age * 2 > 20 ? 20 : age * 2) - slotsAbove * GameFont.lineHeight, 33, 16764672, 9262607);
                messages.removeElementAt(index);
                if (age < 30) {
                    message[1] = String.valueOf(age);
                    message[2] = String.valueOf(kind);
                    messages.insertElementAt(message, index);
                }
            }
        }
    }

    /**
     * Keeps stats[0] and stats[2] within 0 and their maximums, and for the hero the same pairs in
     * currentStats.
     */
    public final void clampStats() {
        if (stats[2] < 0) {
            stats[2] = 0;
        } else if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
        if (stats[0] < 0) {
            stats[0] = 0;
        } else if (stats[0] > stats[1]) {
            stats[0] = stats[1];
        }
        if (this == GameManager.hero) {
            if (GameManager.hero.currentStats[0] <= 0) {
                GameManager.hero.currentStats[0] = 0;
            } else if (GameManager.hero.currentStats[0] > GameManager.hero.currentStats[1]) {
                GameManager.hero.currentStats[0] = GameManager.hero.currentStats[1];
            }
            if (GameManager.hero.currentStats[2] <= 0) {
                GameManager.hero.currentStats[2] = 0;
            } else if (GameManager.hero.currentStats[2] > GameManager.hero.currentStats[3]) {
                GameManager.hero.currentStats[2] = GameManager.hero.currentStats[3];
            }
        }
    }

    /**
     * The popup is reloaded only when the group actually changes.
     */
    public final void setAnimGroup(int group) {
        if (animGroup != group) {
            animGroup = group;
            loadPopup(0);
        }
    }

    public final void loadPopup(int kind) {
        if (animGroup != -1) {

            short popupId = -1;
            // kinds 0..3 select a shared animation; 5 and any other kind leave -1, which prints a
            // warning.
            switch (kind) {
                case 0:
                    popupId = GameTables.publicAnim0;
                    break;
                case 1:
                    popupId = GameTables.publicAnim1;
                    break;
                case 2:
                    popupId = GameTables.publicAnim2;
                    break;
                case 3:
                    popupId = GameTables.publicAnim3;
                    break;
                case 5:
                    popupId = -1;
                    break;
            }
            if (popupId < 0 || popupId > GameTables.animData.length) {
                System.out.println(">> Ho\u1ea1t h\u1ecda (animation) c\u00f4ng c\u1ed9ng h\u1ed9i ch\u1ebf (): Public AnimationID="
                        + popupId
                        + ", Xin/m\u1eddi ki\u1ec3m tra ho\u1ea1t h\u1ecda (animation) c\u00f4ng c\u1ed9ng c\u00e0i \u0111\u1eb7t c\u00f3 ch\u00ednh x\u00e1c kh\u00f4ng!!!!!");
            }
            // An existing popup is kept; a new one is centred on the body box, 20 px above its
            // top.
            if (popupAnim == null) {
                int x = ((posX >> 8) + (animation.boxData[0] + animation.boxData[2]) / 2);
                int y = (posY >> 8) + animation.boxData[1] - 20;
                popupAnim = new PositionedSprite(GameTables.animData[popupId], x, y, animGroup);
            }
        }
    }

    public final void paintPopup(Graphics graphics) {
        if (popupAnim == null) {
            return;
        }
        // The popup ends when drawSpeechBubble reports it finished, which also frees the group for
        // setAnimGroup.
        if (GameManager.drawSpeechBubble(graphics, popupAnim)) {
            popupAnim = null;
            animGroup = -1;
        }
    }

    /**
     * Runs a knockback: slideX/slideY are distance budgets reduced by the speed each call. Budget
     * 2560 at speed 768 lasts four calls.
     */
    public final void updateSliding() {
        if (velX == 0) {
            slideX = 0;
        } else {
            slideX -= Math.abs(velX);
        }
        if (slideX <= 0) {
            slideX = 0;
        }

        if (velY == 0) {
            slideY = 0;
        } else {
            slideY -= Math.abs(velY);
        }
        if (slideY <= 0) {
            slideY = 0;
        }
        // Once both budgets are exhausted the hit ends and GameData.activeCount is decremented.
        if ((slideX <= 0) && (slideY <= 0)) {
            isHit = false;
            GameData.activeCount--;
        }
        if (!isHit) {
            return;
        }
        // The camera follows cameraTarget when set, else the hero, before the actor moves.
        if (CameraController.cameraTarget != null) {
            CameraController.cameraTarget.updateCamera();
        } else {
            GameManager.hero.updateCamera();
        }
        applyMotion();
    }

    public final void updateAnimTimers() {
        if (!isAnimating) {
            return;
        }
        // A positive delay counts down first; at 0 a pending animation starts once, and -1 stops
        // it from restarting.
        if (delayTimer > 0) {
            delayTimer--;
            return;
        } else if ((pendingAnimId > 0) && (delayTimer == 0)) {
            delayTimer = -1;
            animation.clearFlag(15);
            playAnim(pendingAnimId);
        }
        updateFrame();
        // loopCount counts completions reported by sprite trigger 4; the trigger is re-armed
        // except after the final loop.
        if (loopCount > 0 && animation.isTriggered(4)) {
            loopCount--;
            if (loopCount > 0) {
                animation.clearFlag(4);
            }
        }
        // When the loops are done, GameData.pendingCount drops and the actor either plays
        // nextAnimId or holds the last frame of the current animation.
        if (loopCount == 0) {
            isAnimating = false;
            GameData.pendingCount--;
            if (resetAnimAfter) {
                playAnim(nextAnimId);
            } else {
                int lastIndex = animation.frameCount(animId) - 1;
                animation.setAnimRange(animId, lastIndex, 1);
            }
        }
        if (CameraController.cameraTarget != null) {
            CameraController.cameraTarget.updateCamera();
        } else {
            GameManager.hero.updateCamera();
        }
    }

    /**
     * Returns 1 when spareCounter is 1, when it is 2 for classes other than 0, when it is 0 for
     * class 0, or while effects are paused; otherwise 3.
     */
    public final int getMoveLimit() {
        if (ScreenEffects.spareCounter == 1) {
            return 1;
        } else if (ScreenEffects.spareCounter == 2) {
            if (classId != 0) {
                return 1;
            }
        } else if ((ScreenEffects.spareCounter == 0) && (classId == 0)) {
            return 1;
        }
        if (ScreenEffects.paused) {
            return 1;
        }
        return 3;
    }

    // creates a new actor copying class and animation of the actor linked to the given data index
    public final static Actor spawnActor(int linkedIndex, int x, int y, boolean faceLeft) {
        // x and y are 24.8 fixed point; the new actor has no record of its own (index -1).
        GameManager.resolveActorClass(linkedIndex);
        Actor spawned;
        if ((spawned = GameManager.createActor(-1, true)) == null) {
            System.out.println("**** \u0110\u1ed1i t\u01b0\u1ee3ng k\u00edch ho\u1ea1t l\u00e0 null******");
            return null;
        }

        Actor linked = null;

        // The linked actor must be active, because its class and animation are copied; otherwise
        // the new actor is despawned and null returned.
        if (GameManager.actorSlot[linkedIndex] != -1) {
            linked = GameManager.actors[GameManager.actorSlot[linkedIndex]];
        } else {
            System.out.println("****** Li\u00ean h\u1ec7 \u0111\u1ed1i t\u01b0\u1ee3ng LinkID l\u00e0 null ho\u1eb7c l\u00e0 kh\u00f4ng \u0111\u01b0\u1ee3c k\u00edch ho\u1ea1t *******");
            spawned.despawn(false);
            return null;
        }
        spawned.posX = x;
        spawned.posY = y;
        spawned.classId = linked.classId;
        spawned.animId = linked.animId;
        // typeIndex -1 makes tryEngage skip spawned actors.
        spawned.typeIndex = -1;
        spawned.animIndex = (spawned.classId < 0) ? -1 : GameTables.classAnimIndex[spawned.classId];
        // Facing is set before initialize so the first playAnim loads mirrored motion.
        spawned.setFacing(faceLeft ? -1 : 1);

        spawned.initialize();
        // initialize resets ownerIndex to -1, so it must be set afterwards for field reads to
        // reach the linked record.
        spawned.ownerIndex = linkedIndex;
        if (spawned.animId != -1) {
            spawned.playAnim(spawned.animId);
        }
        spawned.addFlag(0x80000008);
        spawned.addFlag(0x80000004);
        return spawned;

    }

    public boolean attack(int damage) {
        // Refused while this actor is stunned or while the hero's action is 4; dead targets refuse
        // too.
        if (stunTimer > 0 || GameManager.hero.actionId == 4) {
            return false;
        }
        if (this == GameManager.hero) {
            if (GameManager.hero.currentStats[0] <= 0) {
                GameManager.hero.addFlag(0x40100000);
                return false;
            }
        } else if (stats[0] <= 0) {
            return false;
        }
        takeDamage(-damage, false);

        // Repeats the hero's defence scaling to judge the hit: if the hero loses at most 5% of max
        // hp, inCombat is set and the method returns early.
        int scaledDamage = (-damage * 230) / 100 * 15;
        scaledDamage /= GameManager.hero.currentStats[5];
        if (scaledDamage >= 0) {
            scaledDamage = -1;
        }
        if (this == GameManager.hero && -scaledDamage <= (GameManager.hero.currentStats[1]) * 5 / 100) {
            inCombat = true;
            addFlag(0x40100000);
            return true;
        }
        // Hits on non-hero actors fill the energy gauge (3 per hit with tripleEnergy) up to the
        // cap in the hero's field 18. At the cap the star level rises: cap 10, energy 9, one hit
        // gives 10, star +1 and energy back to 0; at star 5 energy stays one below the cap.
        if (this != GameManager.hero) {
            if (SkillManager.tripleEnergy) {
                GameManager.energyLevel += 3;
            } else {
                GameManager.energyLevel++;
            }
            if (GameManager.energyLevel >= GameManager.hero.getActorField(16402)) {
                GameManager.energyLevel = GameManager.hero.getActorField(16402);
            }
            if (GameManager.energyLevel == GameManager.hero.getActorField(16402)) {
                if (GameManager.starLevel == 5) {
                    GameManager.energyLevel = GameManager.hero.getActorField(16402) - 1;

                } else {
                    GameManager.energyLevel = 0;
                }
                GameManager.starLevel++;
                System.out.println("K\u1ef9 n\u0103ng t\u00edch l\u1ef1c m\u1ed9t ch\u00fat:" + GameManager.starLevel);
                if (GameManager.starLevel > 5) {
                    GameManager.starLevel = 5;
                }
            }
            addFlag(0x40100000);
            System.out.println("S\u1ed1 l\u1ea7n \u0111\u1ecbch nh\u00e2n b\u1ecb c\u00f4ng k\u00edch:" + GameManager.energyLevel);
        } else {
            addFlag(0x40100000);
        }
        return true;
    }

    // negative amounts are damage (scaled by defense), positive amounts heal
    public final boolean takeDamage(int amount, boolean ignoreDefense) {
        if (amount < 0) {
            if (this == GameManager.hero) {
                if (GameManager.hero.currentStats[0] <= 0 || stunTimer > 0) {
                    return false;
                }

            } else {
                if (stats[0] <= 0 || stunTimer > 0) {
                    return false;
                }
            }
            // Defence scaling: amount*230/100*15/defence. Damage 20 against defence 30 gives -46,
            // then -690, then -23. Any result of 0 or more becomes -1, so a hit always takes at
            // least 1.
            if (stats[5] >= 0) {
                if (this == GameManager.hero) {
                    amount = (amount * 230) / 100;
                    amount *= 15;
                    amount /= GameManager.hero.currentStats[5];
                } else if (!burnHit) {
                    amount = (amount * 230) / 100;
                    amount *= 15;
                    amount /= Math.max(stats[5], 1);
                }
                if (amount >= 0) {
                    amount = -1;
                }
            }
            // With instantKill, non-hero actors without hasCommand drop straight to 0.
            if (SkillManager.instantKill && (this != GameManager.hero) && !hasCommand) {
                stats[0] = 0;
            } else {
                if (this != GameManager.hero && (statBonus[6] == 0) && !hasCommand && !ignoreDefense) {
                    amount = amount * statBonus[9] / 100;
                }
                if (this == GameManager.hero) {
                    GameManager.hero.currentStats[0] += amount;
                } else {
                    stats[0] += amount;
                    // The hero regains currentStats[8] percent of damage dealt to others in both
                    // stat pairs, at least 1 when the percentage is above 0: 23 damage at 10%
                    // gives 2.
                    int reflect = GameManager.hero.currentStats[8];
                    int reflectDamage = -amount * reflect / 100;
                    if (reflect > 0 && reflectDamage == 0) {
                        reflectDamage = 1;
                    }
                    if (reflectDamage > 0) {
                        GameManager.hero.stats[0] += reflectDamage;
                        GameManager.hero.currentStats[0] += reflectDamage;
                        GameManager.hero.stats[2] += reflectDamage;
                        GameManager.hero.currentStats[2] += reflectDamage;
                        GameManager.hero.clampStats();
                    }
                }
            }
            // Message kind follows critical, hasCommand, statBonus[6] and burn state; critical is
            // then reset for the next hit.
            if (hasCommand) {
                if (critical) {
                    addMessage(amount, null, (byte) 1);
                } else {
                    addMessage(amount, null, (byte) 0);
                }
            } else if (!SkillManager.instantKill) {
                if (critical && statBonus[6] == 1) {
                    addMessage(amount, null, (byte) 1);
                } else if (statBonus[6] != 1 && this != GameManager.hero && !burnHit) {
                    addMessage(amount, null, (byte) 2);
                } else {
                    addMessage(amount, null, (byte) 0);
                }
            }
            critical = false;
            // At 0 the status bit and all locks are released and bit 0x100000 is set.
            if (stats[0] <= 0) {
                removeFlag(0x41000000);
                releaseAllLocks();
                addFlag(0x40100000);
            }
            clampHp();
            return true;
        }
        // Positive amounts heal stats[0], and for the hero currentStats[0] too, with a text
        // message; an amount of 0 changes nothing but still returns true.
        if (amount > 0) {
            addMessage(amount, "Sinh m\u1ea1ng +" + amount, (byte) 1);
            stats[0] += amount;
            if (this == GameManager.hero) {
                GameManager.hero.currentStats[0] += amount;
            }
            clampHp();
            return true;
        }
        return true;
    }

    /**
     * Clamps stats[0] to 0..stats[1] and the hero's currentStats[0] to 0..currentStats[1].
     */
    public final void clampHp() {
        if (stats[0] < 0) {
            stats[0] = 0;
        } else if (stats[0] > stats[1]) {
            stats[0] = stats[1];
        }
        if (this == GameManager.hero) {
            if (GameManager.hero.currentStats[0] <= 0) {
                GameManager.hero.currentStats[0] = 0;
            } else if (GameManager.hero.currentStats[0] > GameManager.hero.currentStats[1]) {
                GameManager.hero.currentStats[0] = GameManager.hero.currentStats[1];
            }
        }
    }

    /**
     * No gain once this actor's level reaches 99; the gain carries the equipment percentage (50
     * with 20% gives 60) and always goes to the hero's two stat arrays.
     */
    public final void gainExp(int amount) {
        if (stats[19] >= 99) {
            return;
        }
        int gain = (amount * (BattleData.equipStats[11] + 100)) / 100;
        GameManager.hero.currentStats[35] += gain;
        GameManager.hero.stats[35] += gain;
    }

    /**
     * True when the hero's experience is positive and at least the threshold in currentStats[11],
     * below level 99.
     */
    public final boolean canLevelUp() {
        if (GameManager.hero.currentStats[19] >= 99) {
            return false;
        }
        if ((GameManager.hero.currentStats[35] >= GameManager.hero.currentStats[11]) && (GameManager.hero.currentStats[35] > 0)) {
            return true;
        }
        return false;
    }

    public final void levelUp(int newLevel) {
        // Only the difference between the curve values of the two levels is added, so bonuses
        // already in the stats are kept; stats[0] and stats[2] refill to their new maximums.
        short[] newStats = computeStats(newLevel);
        short[] oldStats = computeStats(stats[19]);
        stats[0] = stats[1] += newStats[0] - oldStats[0];
        stats[2] = stats[3] += newStats[2] - oldStats[2];
        stats[4] += newStats[4] - oldStats[4];
        stats[5] += newStats[5] - oldStats[5];
        // The threshold uses the level before the update: old level 4 gives 6*6*3 = 108.
        stats[11] = (short) (((stats[19] + 2) * (stats[19] + 2) * 3));
        stats[35] = 0;
        stats[19] = (short) newLevel;
        if (this == GameManager.hero) {
            if (stats[19] >= 99) {
                stats[19] = 99;
                addMessage(0, "\u0110\u00e3 th\u0103ng t\u1edbi \u0111\u1eb3ng c\u1ea5p cao nh\u1ea5t", (byte) 0);
            } else {
                addMessage(0, "Th\u0103ng c\u1ea5p", (byte) 0);
            }
        }
        levelUpPending = true;
        new StringBuffer().append(stats[19]).append("").toString();

    }

    // stat values for a level from the role's polynomial coefficients
    public final short[] computeStats(int level) {
        short[] result = new short[12];
        // level is decremented first, so level 1 uses index 0; level 0 or below, or a negative
        // curve row in stats[37], returns all zeros.
        if (--level < 0 || stats[37] < 0) {
            return result;
        }
        for (int i = 0; i < result.length; i++) {
            short cubic = HeroTables.statCurves[stats[37]][i][0];
            short quadratic = HeroTables.statCurves[stats[37]][i][1];
            short linear = HeroTables.statCurves[stats[37]][i][2];
            short constant = HeroTables.statCurves[stats[37]][i][3];
            int value;
            // Each term is divided by 100 on its own. Level 11 with {1, 20, 300, 500} gives 10 +
            // 20 + 30 + 5 = 65; values above 32767 are reported and wrap in the short cast.
            if ((value = ((cubic * level * level * level) / 100) + ((quadratic * level * level) / 100) + ((linear * level) / 100) + (constant / 100)) > 32767) {
                System.out.println("Gi\u00e1 tr\u1ecb thu\u1ed9c t\u00ednh l\u1edbn h\u01a1n short h\u00ecnh ph\u1ea1m vi, roleId ="
                        + stats[37] + " ,propertyId = " + i + " , level = " + level);
            }
            result[i] = (short) value;
        }
        return result;
    }

    /**
     * The view rectangle is widened by the margins and its edges count as inside.
     */
    public final boolean isOutsideView(int marginX, int marginY) {
        int pixelX = posX >> 8;
        int pixelY = posY >> 8;
        if (((pixelX >= CameraController.viewBounds[0] - marginX) && (pixelX <= CameraController.viewBounds[2] + marginX) && (pixelY >= CameraController.viewBounds[1] - marginY) && (pixelY <= CameraController.viewBounds[3] + marginY))) {
            return false;
        }
        return true;
    }

    public final boolean showEffect(int kind, int extra) {
        if ((stats[0] <= 0 || stunTimer > 0)) {
            return false;
        }
        int effectAnimId;
        // Kind 2 shows effect animation 11 and kind 1 animation 12, both from shared animation 3;
        // dead or stunned actors and other kinds return false.
        if (kind == 2) {
            effectAnimId = 11;
        } else if (kind == 1) {
            effectAnimId = 12;
        } else {
            return false;
        }
        if ((effectSprite == null) || (effectSprite.frameSet == null)) {
            effectSprite = new PositionedSprite(GameTables.animData[GameTables.publicAnim3], posX >> 8, posY >> 8);
        }
        effectSprite.setAnimation(effectAnimId);
        return true;
    }

    // counts down stun and burn; burning deals 5% of max hp every 20 ticks
    public final void updateStatusTimers() {
        if (stats[0] <= 0) {
            return;
        }
        // Stun counts down one per call; at 0 the action resets and the status bit and effect
        // clear.
        if (stunFrames > 0) {
            stunFrames--;
            if (stunFrames == 0) {
                setAction(0);
                removeFlag(0x41000000);
                effectSprite = null;
            }
        }
        // Burn consumes one unit every 20 calls and deals 5% of stats[1] without defence: 200
        // gives 10 per tick. burnHit is true only on damage ticks so takeDamage skips scaling
        // then.
        if (burnFrames > 0) {
            timerTick++;
            if (timerTick >= 20) {
                timerTick = 0;
                burnFrames--;
                burnHit = true;
                takeDamage(-stats[1] * 5 / 100, true);
            } else {
                burnHit = false;
            }
            if (burnFrames <= 0) {
                effectSprite = null;
                removeFlag(0x41000000);
                burnHit = false;
            }
        }
    }

    public final void paintEffects(Graphics g) {
        if (effectSprite == null) {
            return;
        }
        // Index 1 is drawn first at the body's middle and index 0 last at its top, each 10 px
        // higher.
        for (byte i = 1; i >= 0; i--) {
            if (SkillManager.activeFlags[i]) {
                effectSprite.posX = posX >> 8;
                getBoxInto(1, boxA);
                if (i == 1) {
                    effectSprite.posY = ((boxA[1] + boxA[3]) >> 1) - 10;
                } else {
                    effectSprite.posY = boxA[1] - 10;
                }
                effectSprite.drawClipped(g, null);
            }
        }
    }

    /**
     * Does nothing for a lock that is not held; lock 0 also clears its status bit, the extra
     * velocity and resets the action.
     */
    public final void releaseLock(int index) {
        if (!lockFlags[index]) {
            return;
        }
        switch (index) {
            case 0: {
                removeFlag(0x42000000);
                extraVelY = 0;
                extraVelX = 0;
                setAction(0);
                break;
            }
        }
        lockFlags[index] = false;
        lockTimers[index] = 0;
        lockCounters[index] = 0;
    }

    public final void releaseAllLocks() {
        for (int i = 0; i < 2; i++) {
            if (lockFlags[i]) {
                releaseLock(i);
            }
        }
    }
}
