/*
 * Drives the per-tick behaviour of non-hero world objects. update runs Actor.update, then calls
 * one state method chosen by GameTables.classAiId[classId]; the behaviours cover projectiles,
 * moving platforms, switches, pickups, traps, camera zones, a selection menu and breakable pots.
 * Nearly every state method starts with a one-time setup branch, taken while flag 1074266112 is
 * set, that copies actor fields into instance fields or statBonus and then clears the flag. Later
 * ticks step through actionId and animId, usually advancing when animation.isTriggered(4) fires.
 * Objects signal each other with flag 1074790400: stateBounce sets it on the pots, bells and
 * levers it touches, and a lever then puts its partner into action 1. Static fields hold state
 * that every instance shares, such as the bell slots, the active camera lock, the menu cursor and
 * the opened-chest table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final public class Monster extends Actor {
    /**
     * Damage read at barrier setup; it is passed to hero.attack on every tick that the idle
     * barrier overlaps the hero.
     */
    private int contactDamage = 0;
    /**
     * Actor id of the lever's partner. It is resolved through linkedActor only when the lever is
     * hit, so the partner must exist and be a Monster by then.
     */
    private int partnerId = 0;
    private int linkedId = 0;
    /**
     * Sets the length of both slot arrays. Those arrays are sized once when the class loads, so
     * changing this value later does not resize them.
     */
    private static int slotCount = 5;
    /**
     * Per-slot timers shared by all bells. A slot counts as free while its timer is 0; stateBell
     * fills the first free slot with actor field 16403 times 1000.
     */
    public static int[] slotTimers = new int[slotCount];
    /**
     * Cleared on each bell hit. stateBell sets it once a slotted monster with a running timer
     * reaches the trigger point of its anim 2.
     */
    public static boolean anyAlerted = false;
    /**
     * Cleared on each bell hit. stateBell releases finished slots only while this is true.
     */
    public static boolean allSpawned = false;
    /**
     * Monsters placed in the bell slots, parallel to slotTimers; a released slot is set back to
     * null.
     */
    public static Monster[] slotMonsters = new Monster[slotCount];
    /**
     * Elevator hold counter. It counts ticks spent at the end of a leg and returns to 0 when the
     * next leg starts.
     */
    private int pauseTicks = 0;
    // x/y velocity pairs, indexed by moveIndex and spreadDir
    private static int[][] spreadVelocities = {
        {-1280, 2048, 0, 2560, 1280, 2048},
        {-1792, 1792, -662, 2472, 662, 2472, 1792, 1792},
        {-2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280}
    };
    public int moveIndex;
    public int spreadDir;
    /**
     * Per-tick step in 1/256 pixels: a random 10–20 pixels shifted left by 8, so 15 becomes 3840.
     */
    private int diagonalSpeed = 0;
    /**
     * Lifetime counter of a bouncing projectile. Once the projectile has no damage left it
     * despawns at 50 ticks.
     */
    private int waitTicks = 0;
    private int patrolTicks = 0;
    /**
     * Experience granted by a homing orb that is not animIndex 19; it is doubled when
     * LevelManager.channelDone is set.
     */
    public static int expOrbValue = 0;
    /**
     * Latched on the first overlap with the hero so that stateWait starts anim 1 only once and
     * keeps moving afterwards.
     */
    private boolean triggered;
    /**
     * Counts consecutive ticks that the hero rides a spring. The launch fires on the second tick
     * and any tick without a rider resets the count.
     */
    private int rideTicks = 0;
    /**
     * Indexed by a trigger's animId, so animId must be 0–3; an entry equal to 1 makes every
     * trigger with that animId despawn.
     */
    public static int[] stepCounts = new int[4];
    /**
     * Copied from a trigger's statBonus[0] just before the screen switch, so the next screen can
     * read which trigger opened it.
     */
    public static int signTipId = 0;
    public static int signAnimId = 0;
    /**
     * dataIndex of the camera zone applied last. -1 means no zone has been applied yet, so the
     * first camera-lock actor that updates applies its zone unconditionally.
     */
    public static int cameraLockIndex = -1;
    /**
     * While true, stateCameraLock returns before touching the camera.
     */
    public static boolean frozen = false;
    /**
     * Gold granted when this coin is picked up. It is set by statePot on spawned coins and also
     * picks the coin sprite.
     */
    public int coinValue = 0;
    /**
     * Item id handed to BattleData.addItem on pickup; statePot fills it on spawned drops.
     */
    public int dropType = 0;
    /**
     * Quantity for BattleData.addItem. statePot also uses it as the row index into
     * ItemData.gemProps.
     */
    public int dropCount = 1;
    public static int[] frameTable = { 7, 56, 7, 56, 6, 16, 5, 16, 5, 16, 233, 56, 52, 11, 247, 76, 6, 36, 248, 16, 6, 19, 218, 116, 6, 36 };
    /**
     * Number of menu rows. When it is 0 the menu cannot be opened and paint falls back to
     * Actor.paint.
     */
    public static int menuCount = 0;
    /**
     * Selected row, kept in 0..menuCount-1 by stateMenu; paint uses it for the highlight and the
     * scroll position.
     */
    public static int menuCursor = 0;
    /**
     * Set when a confirm key is pressed while the menu is open; this class never clears it.
     */
    public static boolean menuOpened = false;
    /**
     * Ticks since timer setup, incremented every update. Action 1 starts when it equals startTick.
     */
    public int elapsedTicks = 0;
    private int startTick = 0;
    /**
     * Opened state per chest slot, shared by all instances, so a chest that is set up again starts
     * already open. Slot ids from actor field 16399 must be 0–49.
     */
    public static boolean[] chestOpened = new boolean[50];
    private int chestSlot = 0;
    private int breakEffectId = 0;
    /**
     * Set true on every painted frame while the menu is open, and cleared by stateMenu on cancel
     * or confirm.
     */
    public static boolean menuActive = false;

    /**
     * When class flag 8 is set, the collision flags are reset and the physics flags extended
     * before Actor.initialize runs, so that initialization sees the adjusted flags.
     */
    final public void initialize() {
        if (hasClassFlag(8)) {
            resetCollisionFlags();
            physicsFlags = physicsFlags | 16777217;
        }
        super.initialize();
    }

    /**
     * A false result from Actor.update skips all behaviour and is passed on. AI ids not listed
     * below do nothing but still return true.
     */
    final public boolean update() {
        if (!super.update())
            return false;
        switch (GameTables.classAiId[classId]) {
        case 9:
            statePot();
            break;
        case 8:
            stateDrop();
            break;
        case 7:
            stateItemDrop();
            break;
        case 4:
            stateBounce();
            break;
        case 3:
            stateCameraLock();
            break;
        case 213:
            stateLift();
            break;
        case 500:
            stateFerry();
            break;
        case 501:
            stateElevator();
            break;
        case 508:
            stateLever();
            break;
        case 509:
            stateBarrier();
            break;
        case 126:
            stateSpreadShot();
            break;
        case 1000:
            stateExit();
            break;
        case 211:
            stateSeek();
            break;
        case 214:
            stateSwing();
            break;
        case 503:
            stateBell();
            break;
        case 204:
            stateWait();
            break;
        case 504:
            stateBridge();
            break;
        case 505:
            stateSpring();
            break;
        case 121:
            stateDiagonalShot();
            break;
        case 300:
            stateTrigger();
            break;
        case 108:
            stateTimer();
            break;
        case 107:
            stateUnlock();
            break;
        case 202:
            stateRock();
            break;
        case 109:
            stateMenu();
            break;
        }
        return true;
    }

    /**
     * Barrier: in action 0 it hurts the hero on contact and, when the attack lands, sets flag
     * 1074790400 on the hero. Action 1 is entered from outside, for example by a lever partner. It
     * waits for the anim-1 trigger, then plays anim 2 and despawns when that anim triggers.
     */
    private void stateBarrier() {
        if (hasFlag(1074266112)) {
            setAction(0);
            playAnim(0);
            contactDamage = getActorField(16399);
            removeFlag(1074266112);
        } else {
            switch (actionId) {
            case 0:
                // attack is evaluated only when the boxes overlap, thanks to short-circuit &&.
                if (overlapsBox(GameManager.hero) && (GameManager.hero.attack(contactDamage))) {
                    GameManager.hero.addFlag(1074790400);
                }
                break;
            case 1:
                if (animId == 1) {
                    if (animation.isTriggered(4)) {
                        setAction(2);
                        playAnim(2);
                    }
                }
                break;
            case 2:
                if (animation.isTriggered(4)) {
                    despawn(false);
                }
                break;
            }
        }
    }

    /**
     * Lever: when hit (flag 1074790400), it switches itself and its partner into action 1 with
     * anim 1. It then goes from action 1 to action 2 on the next trigger and despawns on the
     * trigger after that.
     */
    private void stateLever() {
        if (hasFlag(1074266112)) {
            setAction(0);
            playAnim(0);
            partnerId = getActorField(16399);
            removeFlag(1074266112);
        } else {
            switch (actionId) {
            case 0:
                if (hasFlag(1074790400)) {
                    Monster partner = (Monster)linkedActor(partnerId);
                    partner.setAction(1);
                    partner.playAnim(1);
                    setAction(1);
                    playAnim(1);
                    // The hit flag is cleared only after the partner has been switched, so a
                    // single hit acts once.
                    removeFlag(1074790400);
                }
                break;
            case 1:
                if (animation.isTriggered(4)) {
                    setAction(2);
                    playAnim(2);
                }
                break;
            case 2:
                if (animation.isTriggered(4)) {
                    despawn(false);
                }
                break;
            }
        }
    }

    /**
     * Bridge: sits idle on anim 0. When another actor starts anim 1, it runs that anim to its
     * trigger and then stays on anim 2.
     */
    private void stateBridge() {
        if (hasFlag(1074266112)) {
            playAnim(0);
            removeFlag(1074266112);
        }
        if (animId == 0) {
            return;
        }
        if (animId == 1) {
            if (animation.isTriggered(4))
                playAnim(2);
        }
    }

    /**
     * Bell: setup zeroes every shared slot timer, which also resets slots held by other bells. A
     * hit fills the first free slot with a timer and the linked monster, then starts anim 1 on the
     * bell and, if the monster is idle on anim 0, on the monster too.
     */
    private void stateBell() {
        if (hasFlag(1074266112)) {
            playAnim(0);
            linkedId = getActorField(16399);
            for (int idx = 0; idx < slotTimers.length; idx++) {
                slotTimers[idx] = 0;
            }
            removeFlag(1074266112);
        } else {
            if (hasFlag(1074790400)) {
                allSpawned = false;
                anyAlerted = false;
                for (int idx = 0; idx < slotTimers.length; idx++) {
                    if (slotTimers[idx] == 0) {
                        // Actor field value 3, for example, stores 3000.
                        slotTimers[idx] = getActorField(16403) * 1000;
                        slotMonsters[idx] = (Monster)linkedActor(linkedId);
                        playAnim(1);
                        if (slotMonsters[idx].animId == 0)
                            slotMonsters[idx].playAnim(1);
                        // The hit flag is cleared only when a free slot was found. With all slots
                        // busy the flag stays set and the hit is retried on the next tick.
                        removeFlag(1074790400);
                        return;
                    }
                }
            } else {
                if (animId == 1) {
                    if (animation.isTriggered(4)) {
                        playAnim(2);
                        return;
                    }
                }
                // While the bell sits on anim 2, every trigger tick scans the slots; finished
                // slots are freed only when allSpawned is true.
                if (animId == 2) {
                    if (animation.isTriggered(4)) {
                        for (int idx = 0; idx < slotMonsters.length; idx++) {
                            if (slotMonsters[idx] != null && slotMonsters[idx].animation != null && slotMonsters[idx].animId == 2 && slotMonsters[idx].animation.isTriggered(4) && slotTimers[idx] > 0) {
                                anyAlerted = true;
                            }
                        }
                        if (allSpawned) {
                            for (int idx = 0; idx < slotMonsters.length; idx++) {
                                if (slotMonsters[idx] != null) {
                                    // A slot whose timer reached 0 sends the bell and its monster
                                    // back to anim 0 and drops the reference, which frees the slot
                                    // for the next hit.
                                    if (slotTimers[idx] == 0) {
                                        playAnim(0);
                                        slotMonsters[idx].playAnim(0);
                                        slotMonsters[idx] = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Elevator: setup reads hold ticks ([0]), travel in 16-pixel units ([1]) and speed in pixels
     * per tick ([2]); [5] is the direction state, 1 meaning "go up next", 0 "go down next" and -1
     * "moving up". Action 0 plans the next leg, and actions 1 and 2 move until the stop point,
     * hold velY at 0 for [0] ticks, then return to action 0.
     */
    private void stateElevator() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            statBonus[0] = getActorField(16399);
            statBonus[1] = getActorField(16400);
            statBonus[2] = getActorField(16401);
            statBonus[5] = 1;
            setAction(0);
        } else {
            GameManager.hero.hitsTarget(this);
            switch (actionId) {
            case 0:
                // [4] records the pixel y of the previous tick; action 2 uses it as its stop line.
                statBonus[4] = prevY >> 8;
                if (statBonus[5] == 1) {
                    statBonus[5] = -1;
                    // The top stop is [1] × 16 pixels above the recorded y: from y 400 with [1] =
                    // 5 it is 320.
                    statBonus[3] = statBonus[4] - statBonus[1] * 16;
                    setAction(1);
                } else if (statBonus[5] == 0) {
                    statBonus[5] = 1;
                    setAction(2);
                }
                // The sign comes from [5], so -1 moves up and 1 moves down. Speed 3 gives a velY
                // of ±768.
                velY = Math.abs(statBonus[2]) * statBonus[5] << 8;
                break;
            case 1:
                if (posY >> 8 <= statBonus[3]) {
                    pauseTicks++;
                    if (pauseTicks > statBonus[0]) {
                        statBonus[5] = 0;
                        pauseTicks = 0;
                        setAction(0);
                    } else {
                        velY = 0;
                    }
                }
                stepPosition();
                if ((GameManager.hero.riding != null) && (GameManager.hero.riding == this)) {
                    // A rider is pinned to the platform by offsetting its y by the box's
                    // boxData[1] each tick, after the platform has moved.
                    GameManager.hero.posY = posY + (animation.boxData[1] << 8);
                    return;
                }
                break;
            case 2:
                if (posY >> 8 > statBonus[4]) {
                    pauseTicks++;
                    if (pauseTicks > statBonus[0]) {
                        pauseTicks = 0;
                        statBonus[5] = 1;
                        setAction(0);
                    } else {
                        velY = 0;
                    }
                }
                stepPosition();
                if ((GameManager.hero.riding != null) && (GameManager.hero.riding == this)) {
                    GameManager.hero.posY = posY + (animation.boxData[1] << 8);
                }
                break;
            }
        }
    }

    /**
     * Spread shot: velocity comes from spreadVelocities each tick, so it is fixed for the whole
     * life of the shot. The shot despawns beyond a 200-pixel margin outside the view, and while on
     * anim 0 it damages the hero by stats[4] on every overlapping tick.
     */
    private void stateSpreadShot() {
        if (hasFlag(1074266112))
            removeFlag(1074266112);
        velX = spreadVelocities[moveIndex][(spreadDir * 2)];
        velY = spreadVelocities[moveIndex][(spreadDir * 2 + 1)];
        posX += velX;
        posY += velY;
        if (isOutsideView(200, 200)) {
            despawn(false);
            return;
        }
        if (animId == 0) {
            getBoxInto(1, boxA);
            GameManager.hero.getBoxInto(1, boxB);
            if (ArrayIo.boxesOverlap(boxA, boxB))
                GameManager.hero.attack(stats[4]);
        }
    }

    /**
     * Diagonal shot: it falls down and to the left when facingSign is 1, otherwise down and to the
     * right, at the same step on both axes. It despawns and damages the hero the same way as the
     * spread shot.
     */
    private void stateDiagonalShot() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            playAnim(0);
            diagonalSpeed = ArrayIo.randomRange(10, 20);
            diagonalSpeed = diagonalSpeed << 8;
        }
        if (facingSign() == 1) {
            posX += -diagonalSpeed;
            posY += diagonalSpeed;
        } else {
            posX += diagonalSpeed;
            posY += diagonalSpeed;
        }
        if (isOutsideView(200, 200)) {
            despawn(false);
            return;
        }
        if (animId == 0) {
            getBoxInto(1, boxA);
            GameManager.hero.getBoxInto(1, boxB);
            if (ArrayIo.boxesOverlap(boxA, boxB))
                GameManager.hero.attack(stats[4]);
        }
    }

    /**
     * Bouncing projectile. Action 1 is the impact state and ends in despawn on the trigger.
     * Otherwise the shot integrates motion (position first, then velocity), scans tiles, and while
     * on anim 0 or 1 tests the active actor list: it flags switchable objects, and it hits the
     * first eligible enemy and stops. When not on anim 0 or 1, it damages the hero instead if it
     * has damage.
     */
    private void stateBounce() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            setAction(0);
            waitTicks = 0;
            return;
        }
        if (actionId == 1) {
            if (animation.isTriggered(4))
                despawn(false);
            return;
        }
        posX += velX;
        posY += velY;
        velX += accX;
        velY += accY;
        updateFrame();
        getBoxInto(1, boxA);
        scanTiles(boxA, facingSign(), 0);
        // With stepCountB equal to 3, landing while falling reverses and quarters velY: 1024
        // becomes -256.
        if (stepCountB == 3 && velY > 0 && touchedGround)
            velY /= -4;
        if (usesSpecialBox && (velY >= 0) && touchedGround) {
            playAnim(stepCountA);
            setAction(1);
        }
        if (animId >= 0 && animId <= 1) {
            getBoxInto(2, boxA);
            // Walks the active list from GameManager.activeHead through actorNext until -1.
            for (int slot = GameManager.activeHead; slot != -1; slot = GameManager.actorNext[slot]) {
                Actor target = GameManager.actors[slot];
                if (((GameTables.classAiId[target.classId] == 9) || (GameTables.classAiId[target.classId] == 503) || (GameTables.classAiId[target.classId] == 508)) && target.animId == 0 && canAttack(target)) {
                    if ((GameTables.classAiId[target.classId] == 503) || (GameTables.classAiId[target.classId] == 508) || (GameTables.classAiId[target.classId] == 9)) {
                        int flashId = GameManager.hero.getActorField(16399);
                        // (x0 + x1) << 7 equals the centre shifted left by 8: a box spanning
                        // 10..30 gives 40 << 7 = 5120 = 20 << 8.
                        Actor.spawnActor(flashId, boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, false).playAnim(0);
                    }
                    target.addFlag(1074790400);
                }
                if ((GameTables.classFlags[target.classId] & 1) != 0 && target.stats[0] > 0 && target.stunTimer <= 0 && target.hasFlag(-2147483640) && canAttack(target)) {
                    int charTier = 0;
                    // The tier comes from the first unlocked equipped slot; with neither slot
                    // unlocked it stays 0.
                    if (BattleData.equipped[0].unlocked) {
                        charTier = BattleData.equipped[0].itemId;
                    } else if (BattleData.equipped[1].unlocked) {
                        charTier = BattleData.equipped[1].itemId;
                    }
                    // This decides statBonus[6]. For [8] == 1 it is 0 when the tier is 3 or lower;
                    // for [8] == 0 it is 0 when the tier is 4–7; any other [8] gives 1. Hero
                    // action 22 then forces 1.
                    if ((target.statBonus[8] != 1 || charTier > 3) && (target.statBonus[8] != 0 || charTier > 7 || charTier < 4)) {
                        target.statBonus[6] = 1;
                    } else {
                        target.statBonus[6] = 0;
                    }
                    if (GameManager.hero.actionId == 22) {
                        target.statBonus[6] = 1;
                    }
                    SkillManager.tryCastSkill();
                    addFlag(1073807360);
                    target.addFlag(1082130432);
                    boolean isCritical = target.rollDamage(this);
                    target.getBoxInto(1, boxA);
                    Actor fx = null;
                    if (GameManager.hero.getActorField(16399) >= 0) {
                        if (isCritical) {
                            // A critical effect is placed at a fixed offset (120, 160) from the
                            // camera origin instead of on the target.
                            fx = Actor.spawnActor(GameManager.hero.getActorField(16399), CameraController.cameraX + 120 << 8, CameraController.cameraY + 160 << 8, false);
                        } else {
                            fx = Actor.spawnActor(GameManager.hero.getActorField(16399), boxA[0] + boxA[2] << 7, boxA[3] + boxA[1] << 7, false);
                        }
                    }
                    if (fx != null) {
                        fx.moveSpeed = 100;
                        if (!isCritical) {
                            if (target.hasCommand) {
                                fx.playAnim(0);
                            } else if (target.statBonus[6] == 1) {
                                fx.playAnim(0);
                            } else {
                                fx.playAnim(1);
                            }
                        } else {
                            // Critical hits show anim 8 or 9 at random; other hits show anim 0
                            // when the target has a command or statBonus[6] is 1, otherwise anim
                            // 1.
                            fx.playAnim(ArrayIo.randomRange(8, 9));
                        }
                    }
                    // The stun and poison lengths come from the SkillManager state left by
                    // tryCastSkill on this hit.
                    if (SkillManager.stunTicks > 0) {
                        target.showEffect(2, SkillManager.stunTicks);
                        target.stunFrames = SkillManager.stunTicks;
                        target.playAnim(24);
                        target.addFlag(1090519040);
                    }
                    if (SkillManager.poisonTicks > 0) {
                        target.showEffect(1, SkillManager.poisonTicks);
                        target.burnFrames = SkillManager.poisonTicks;
                        target.setAction(0);
                        target.addFlag(1107296256);
                    }
                    playAnim(stepCountA);
                    setAction(1);
                    // The return ends the scan, so one projectile hits at most one enemy per tick
                    // and skips the despawn checks below.
                    return;
                }
            }
        } else if (stats[4] > 0) {
            hitHero();
        }
        // Despawn happens when the anim triggers while not ready, when the shot leaves the view
        // plus 100 pixels, or after 50 ticks once it has no damage left.
        if (animation.isTriggered(4) && !ready) {
            despawn(false);
        } else if (isOutsideView(100, 100)) {
            despawn(false);
        } else {
            waitTicks++;
            if (stats[4] <= 0 && waitTicks >= 50)
                despawn(false);
        }
    }

    /**
     * Lift: setup with [3] == 0 records the start y as the lower bound [5] and start y minus [2]
     * pixels as the upper bound [6]; start y 200 with [2] = 48 gives 152. Each tick the lift rises
     * at [1] pixels per tick while ridden and sinks otherwise. Action 1 clamps y to the bound in
     * the current direction before the move.
     */
    private void stateLift() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            statBonus[0] = getActorField(16403);
            statBonus[1] = getActorField(16399);
            statBonus[2] = getActorField(16400);
            statBonus[3] = getActorField(16401);
            statBonus[4] = getActorField(16402);
            if (statBonus[3] == 0) {
                statBonus[7] = -1;
                statBonus[5] = prevY >> 8;
                statBonus[6] = (prevY >> 8) + statBonus[2]
                               * statBonus[7];
            }
            setAction(1);
            return;
        }
        GameManager.hero.hitsTarget(this);
        moveTimer += getMoveLimit();
        switch (actionId) {
        case 1:
            if (statBonus[7] == 1) {
                if ((statBonus[3] == 1 || statBonus[3] == 0) &&
                        posY >= statBonus[5] << 8) {
                    posY = statBonus[5] << 8;
                }
            } else if ((statBonus[3] == 1 || statBonus[3] == 0) &&
                       posY <= statBonus[6] << 8) {
                posY = statBonus[6] << 8;
            }
            break;
        }
        // The direction in [7] is rewritten every tick from the rider check, so the lift reverses
        // as soon as the hero steps on or off.
        if ((GameManager.hero.riding != null) && (GameManager.hero.riding == this)) {
            playAnim(1);
            statBonus[7] = -1;
            velY = Math.abs(statBonus[1]) * statBonus[7] << 8;
            stepPosition();
            GameManager.hero.posY = posY + (animation.boxData[1] << 8);
            if (statBonus[3] == 2 || statBonus[3] == 3) {
                GameManager.hero.extraVelX = velX;
            }
            if (actionId == 0) {
                GameManager.hero.extraVelX = 0;
            }
        } else {
            playAnim(0);
            statBonus[7] = 1;
            velY = Math.abs(statBonus[1]) * statBonus[7] << 8;
            stepPosition();
        }
    }

    /**
     * Ferry: a horizontal shuttle. Setup reads the hold ticks [0], the distance in 16-pixel units
     * [1], the speed [2] and the first direction [3] (0 left, 1 right). Action 0 sets a target
     * from the previous x and starts the leg. At the target the ferry flips [3], holds for [0]
     * ticks and then returns to action 0.
     */
    private void stateFerry() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            statBonus[0] = getActorField(16399);
            statBonus[1] = getActorField(16400);
            statBonus[2] = getActorField(16401);
            statBonus[3] = getActorField(16402);
            setAction(0);
            return;
        }
        switch (actionId) {
        case 0:
            statBonus[7] = prevX >> 8;
            if (statBonus[3] == 0) {
                statBonus[4] = -1;
                // Left target: previous x minus [1] × 16, so 320 with [1] = 4 gives 256.
                statBonus[5] = statBonus[7]
                               + statBonus[1] * 16
                               * statBonus[4];
                setAction(1);
            } else if (statBonus[3] == 1) {
                statBonus[4] = 1;
                statBonus[6] = statBonus[7]
                               + statBonus[1] * 16
                               * statBonus[4];
                setAction(2);
            }
            velX = Math.abs(statBonus[2]) * statBonus[4] << 8;
            break;
        case 1:
            stepPosition();
            if (posX >> 8 <= statBonus[5]) {
                statBonus[3] = 1;
                patrolTicks++;
                if (patrolTicks > statBonus[0]) {
                    statBonus[3] = 1;
                    setAction(0);
                    patrolTicks = 0;
                } else {
                    velX = 0;
                }
            }
            getBoxInto(1, boxA);
            GameManager.hero.getBoxInto(1, boxB);
            // A hero overlapping the ferry box gets the ferry's velX as extra horizontal velocity,
            // so it is carried along.
            if (ArrayIo.boxesOverlap(boxA, boxB))
                GameManager.hero.extraVelX = velX;
            break;
        case 2:
            stepPosition();
            if (posX >> 8 >= statBonus[6]) {
                statBonus[3] = 0;
                patrolTicks++;
                if (patrolTicks > statBonus[0]) {
                    statBonus[3] = 0;
                    setAction(0);
                    patrolTicks = 0;
                } else {
                    velX = 0;
                }
            }
            getBoxInto(1, boxA);
            GameManager.hero.getBoxInto(1, boxB);
            if (ArrayIo.boxesOverlap(boxA, boxB))
                GameManager.hero.extraVelX = velX;
            break;
        }
    }

    /**
     * Swinging platform. [3] picks the axis and start direction: 0 up and 1 down on y, 2 left and
     * 3 right on x. [5] is the high end and [6] the low end, [2] pixels apart. [0] == 1 waits on a
     * timer scaled by [4]; [0] == 0 waits until the platform is ridden or has moved since the
     * previous tick. At each end the platform snaps to the bound, reverses [7] and waits again.
     */
    private void stateSwing() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            statBonus[0] = getActorField(16403);
            statBonus[1] = getActorField(16399);
            statBonus[2] = getActorField(16400);
            statBonus[3] = getActorField(16401);
            statBonus[4] = getActorField(16402);
            if (statBonus[3] == 0) {
                statBonus[7] = -1;
                statBonus[5] = prevY >> 8;
                statBonus[6] = (prevY >> 8)
                               + statBonus[2] * statBonus[7];
            } else if (statBonus[3] == 1) {
                statBonus[7] = 1;
                statBonus[6] = prevY >> 8;
                statBonus[5] = (prevY >> 8) + statBonus[2]
                               * statBonus[7];
            } else if (statBonus[3] == 2) {
                statBonus[7] = -1;
                statBonus[5] = prevX >> 8;
                statBonus[6] = (prevX >> 8) + statBonus[2]
                               * statBonus[7];
            } else if (statBonus[3] == 3) {
                statBonus[7] = 1;
                statBonus[6] = prevX >> 8;
                statBonus[5] = (prevX >> 8) + statBonus[2]
                               * statBonus[7];
            }
            setAction(0);
            return;
        }
        GameManager.hero.hitsTarget(this);
        moveTimer += getMoveLimit();
        switch (actionId) {
        case 0:
            if (statBonus[0] == 1) {
                // The comparison is against [4] multiples of the amount moveTimer grows each tick.
                if (moveTimer > statBonus[4] * getMoveLimit()) {
                    setAction(1);
                    if (statBonus[3] == 1 || statBonus[3] == 0) {
                        velY = Math.abs(statBonus[1]) * statBonus[7] << 8;
                    } else {
                        velX = Math.abs(statBonus[1]) * statBonus[7] << 8;
                    }
                }
            } else if (statBonus[0] == 0) {
                if ((GameManager.hero.riding == this) || (posY != prevY) || (posX != prevX)) {
                    setAction(1);
                    if (statBonus[3] == 1 || statBonus[3] == 0) {
                        velY = Math.abs(statBonus[1]) * statBonus[7] << 8;
                    } else {
                        velX = Math.abs(statBonus[1]) * statBonus[7] << 8;
                    }
                }
            }
            break;
        case 1:
            stepPosition();
            if (statBonus[7] == 1) {
                if (statBonus[3] == 1 || statBonus[3] == 0) {
                    if (posY >= statBonus[5] << 8) {
                        posY = statBonus[5] << 8;
                        statBonus[7] *= -1;
                        setAction(0);
                    }
                } else if (posX >= statBonus[5] << 8) {
                    posX = statBonus[5] << 8;
                    statBonus[7] *= -1;
                    setAction(0);
                }
            } else if (statBonus[3] == 1 || statBonus[3] == 0) {
                if (posY <= statBonus[6] << 8) {
                    posY = statBonus[6] << 8;
                    statBonus[7] *= -1;
                    setAction(0);
                }
            } else if (posX <= statBonus[6] << 8) {
                posX = statBonus[6] << 8;
                statBonus[7] *= -1;
                setAction(0);
            }
            break;
        }
        // A rider follows vertically through its y, and on horizontal axes through extraVelX;
        // extraVelX is zeroed while the platform waits.
        if ((GameManager.hero.riding != null) && (GameManager.hero.riding == this)) {
            GameManager.hero.posY = posY + (animation.boxData[1] << 8);
            if (statBonus[3] == 2 || statBonus[3] == 3) {
                GameManager.hero.extraVelX = velX;
            }
            if (actionId == 0) {
                GameManager.hero.extraVelX = 0;
            }
        }
    }

    /**
     * Experience orb. Action 0 flies ballistically until it starts to fall, then stops, and it
     * waits until the hero is within 100 pixels ((100 << 8)² = 655360000). Action 1 homes to a
     * point 32 pixels above the hero, and on contact grants experience once and moves to action 2,
     * which despawns on the trigger.
     */
    public final void stateSeek() {
        if (hasFlag(1074266112)) {
            setAction(0);
            removeFlag(1074266112);
        } else {
            switch (actionId) {
            case 1:
                int tx = GameManager.hero.posX;
                int ty = GameManager.hero.posY - 32 * 256;
                int dx = tx - posX;
                int dy = ty - posY;
                int stepX;
                // Each step is one fifth of the remaining distance but at least 5 pixels (1280) in
                // magnitude. dx 10000 gives 2000, raised to 1280; dx 20000 gives 4000. A zero
                // difference also yields +1280.
                if (((stepX = dx / 5) < (1 << 8) * 5) && (stepX >= 0))
                    stepX = (1 << 8) * 5;
                if ((stepX > -(1 << 8) * 5) && (stepX < 0))
                    stepX = -(1 << 8) * 5;
                int stepY;
                if (((stepY = dy / 5) < (1 << 8) * 5) && (stepY >= 0))
                    stepY = (1 << 8) * 5;
                if ((stepY > -(1 << 8) * 5) && (stepY < 0))
                    stepY = -(1 << 8) * 5;
                posX += stepX;
                posY += stepY;
                getBoxInto(1, boxA);
                GameManager.hero.getBoxInto(1, boxB);
                if (ArrayIo.boxesOverlap(boxA, boxB)) {
                    setAction(2);
                    playAnim(1);
                    // Orbs on animIndex 19 feed the first unlocked equipped item (1, or 2 with
                    // channelDone); other orbs feed the hero.
                    if (animIndex == 19) {
                        int expGain = 0;
                        if (LevelManager.channelDone) {
                            expGain = 2;
                        } else {
                            expGain = 1;
                        }
                        if (BattleData.equipped[0].unlocked) {
                            BattleData.equipped[0].addExperience(expGain);
                        } else if (BattleData.equipped[1].unlocked) {
                            BattleData.equipped[1].addExperience(expGain);
                        }
                    } else if (LevelManager.channelDone) {
                        GameManager.hero.gainExp(2 * expOrbValue);
                    } else {
                        GameManager.hero.gainExp(expOrbValue);
                    }
                }
                break;
            case 0:
                posX += velX;
                posY += velY;
                velX += accX;
                velY += accY;
                if (velY >= 0) {
                    velY = 0;
                    velX = 0;
                }
                int xDist = posX - GameManager.hero.posX;
                int yDist = posY - GameManager.hero.posY;
                if (((long) xDist * xDist + (long) yDist * yDist) <= 655360000) {
                    setAction(1);
                }
                break;
            case 2:
                if (animation.isTriggered(4)) {
                    despawn(false);
                }
                break;
            }
        }
    }

    /**
     * Trap: it uses the box from level data at dataIndex rather than an animation box. The first
     * overlap with the hero starts anim 1 and motion, and the trap despawns when that anim
     * triggers.
     */
    public final void stateWait() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            triggered = false;
        } else {
            copyBoxOf(dataIndex, boxA);
            GameManager.hero.getBoxInto(1, boxB);
            if (ArrayIo.boxesOverlap(boxA, boxB)) {
                if (!triggered) {
                    playAnim(1);
                    triggered = true;
                }
            }
            if (triggered) {
                posX += velX;
                posY += velY;
                velX += accX;
                velY += accY;
            }
            if ((triggered) && (animation.isTriggered(4))) {
                despawn(false);
            }
        }
    }

    /**
     * Spring: setup reads the horizontal [0] and vertical [1] launch speeds in pixels per tick. A
     * rider present on two consecutive ticks is launched in hero action 6 with velX [0] << 8 and
     * velY -([1] << 8); 4 and 12 give 1024 and -3072.
     */
    public final void stateSpring() {
        if (hasFlag(1074266112)) {
            statBonus[0] = getActorField(16399);
            statBonus[1] = getActorField(16400);
            setAction(0);
            playAnim(0);
            removeFlag(1074266112);
        } else {
            switch (actionId) {
            case 0:
                if (GameManager.hero.riding != null && GameManager.hero.riding == this) {
                    rideTicks++;
                    if (rideTicks <= 1) {
                        break;
                    }
                    setAction(1);
                    playAnim(1);
                    GameManager.hero.startAction(6, -1, true);
                    GameManager.hero.velX = statBonus[0] << 8;
                    GameManager.hero.velY = -(statBonus[1] << 8);
                    // The hero's facing is flipped when it points against the launch direction.
                    if ((GameManager.hero.facingSign() == -1 &&
                            GameManager.hero.velX > 0) ||
                            (GameManager.hero.facingSign() == 1 &&
                             GameManager.hero.velX < 0)) {
                        GameManager.hero.setFacing(-GameManager.hero.facingSign());
                    }
                    rideTicks = 0;
                } else {
                    rideTicks = 0;
                }
                break;
            case 1:
                if (animation.isTriggered(4)) {
                    setAction(0);
                    playAnim(0);
                }
                break;
            }
        }
    }

    /**
     * Interactable sign: if the shared stepCounts entry for its animId is 1, it despawns.
     * Otherwise, pressing key mask 16384 while overlapping the hero stores the tip and anim ids
     * and opens screen 20 with shop screen 19.
     */
    public final void stateTrigger() {
        if (hasFlag(1074266112)) {
            statBonus[0] = getActorField(16399);
            removeFlag(1074266112);
        }
        if (stepCounts[animId] == 1) {
            despawn(false);
            return;
        }
        getBoxInto(1, boxA);
        GameManager.hero.getBoxInto(1, boxB);
        if ((ArrayIo.boxesOverlap(boxA, boxB)) && (Input.justPressed(16384))) {
            signTipId = statBonus[0];
            signAnimId = animId;
            GameManager.switchScreen(20);
            ShopMenu.openScreen(19);
            // Clearing input keeps the same press from being handled again by the new screen.
            Input.clear();
        }
    }

    /**
     * Camera zone: fields give the area origin ([0], [1]) and size ([2], [3]) in 240×320 screen
     * units. [0] = 2 with [2] = 1 spans x 480..719. The zone is tested against the hero's next
     * position (position plus velocity).
     */
    public final void stateCameraLock() {
        if (hasFlag(1074266112)) {
            statBonus[0] = getActorField(16399);
            statBonus[1] = getActorField(16400);
            statBonus[2] = getActorField(16401);
            statBonus[3] = getActorField(16402);
            removeFlag(1074266112);
        }
        int px = GameManager.hero.posX + GameManager.hero.velX >> 8;
        int py = GameManager.hero.posY + GameManager.hero.velY >> 8;
        boolean inX = (px >= statBonus[0] * 240) && (px <= (statBonus[0] + statBonus[2]) * 240 - 1);
        boolean inY = (py >= statBonus[1] * 320) && (py <= (statBonus[1] + statBonus[3]) * 320 - 1);
        if (frozen)
            return;
        // The zone applies when no zone is active yet or the hero is inside it; a zone the hero is
        // outside of leaves the current bounds unchanged.
        if (cameraLockIndex == -1 || inX && inY) {
            CameraController.clampToMap = true;
            CameraController.mapBounds[0] = (short)(statBonus[0] * 240);
            CameraController.mapBounds[1] = (short)(statBonus[1] * 320);
            CameraController.mapBounds[2] = (short)(
                                                CameraController.mapBounds[0] + statBonus[2] * 240);
            CameraController.mapBounds[3] = (short)(
                                                CameraController.mapBounds[1] + statBonus[3] * 320);
            CameraController.updateCamera(false);
            // A short fade is started only when control passes to a different zone, not on every
            // tick inside the same one.
            if (cameraLockIndex != dataIndex) {
                GameManager.fadeOutFrames = 2;
            }
            cameraLockIndex = dataIndex;
        }
    }

    /**
     * Coin pickup: setup picks the sprite from coinValue (above 10 anim 2, 2–10 anim 1, exactly 1
     * anim 0, otherwise unchanged). It falls until it touches the floor and is collected on
     * overlap with the hero.
     */
    public final void stateDrop() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            statBonus[0] = getActorField(16399);
            if (coinValue > 10) {
                playAnim(2);
            } else if (coinValue > 1) {
                playAnim(1);
            } else if (coinValue == 1) {
                playAnim(0);
            }
        } else {
            Actor hero = GameManager.hero;
            applyMotion();
            if (touchedFloor) {
                accY = 0;
                velY = 0;
                accX = 0;
                velX = 0;
            }
            if (overlapsBox(hero)) {
                int goldRate = BattleData.equipStats[10];
                // The gold bonus is a percentage with integer division: 12 coins at rate 25 give
                // 12 × 125 / 100 = 15.
                coinValue = coinValue * (goldRate + 100) / 100;
                GameManager.hero.addMessage(coinValue, "Kim tiền +" + coinValue, (byte)1);
                GameManager.hero.addGold(coinValue);
                despawn(false);
                addFlag(-2147483520);
                return;
            }
            // Only coins without level data (negative dataIndex) expire; they despawn once
            // moveTimer has passed 300, unless flag -2147483520 is set.
            if (dataIndex < 0) {
                if (moveTimer++ > 300 && !hasFlag(-2147483520)) {
                    despawn(false);
                    return;
                }
            }
        }
    }

    /**
     * Falling rock: setup sets damage stats[4]. A hero overlap on anim 0 starts anim 1; its
     * trigger starts the fall (anim 2); touching the floor starts anim 3. A hit while on anim 0 or
     * 1 breaks it into anim 4, turned toward the hero. Anims 3 and 4 despawn on trigger.
     */
    public final void stateRock() {
        if (hasFlag(1074266112)) {
            stats[4] = getActorField(16399);
            removeFlag(1074266112);
            return;
        }
        if (hasFlag(1074790400)) {
            if (animId == 0 || animId == 1) {
                playAnim(4);
                if (isFacing(GameManager.hero))
                    mirrorX();
            }
            removeFlag(1074790400);
        }
        Actor hero = GameManager.hero;
        hitHeroOnKeyFrame();
        switch (animId) {
        case 0:
            if (overlapsBox(hero))
                playAnim(1);
            break;
        case 1:
            if (animation.isTriggered(4))
                playAnim(2);
            break;
        case 2:
            applyMotion();
            if (touchedFloor)
                playAnim(3);
            break;
        case 3:
        case 4:
            if (animation.isTriggered(4))
                despawn(false);
            break;
        }
    }

    /**
     * Item pickup: setup reads item id and quantity. The item falls, stops sliding on the floor,
     * and on overlap with the hero is added to the bag with its description shown. Spawned items
     * expire the same way as coins.
     */
    private void stateItemDrop() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            dropCount = getActorField(16400);
            dropType = getActorField(16399);
        } else {
            applyMotion();
            if (touchedFloor)
                velX = 0;
            // There is no return after the pickup despawn, so the expiry check below still runs on
            // the same tick.
            if (overlapsBox(GameManager.hero)) {
                BattleData.addItem(dropType, dropCount, 1);
                EquipItem item = EquipItem.create(dropType, dropCount);
                GameManager.hero.addMessage(0, item.getDescription(0), (byte)0);
                despawn(false);
            }
            if (dataIndex < 0) {
                if (moveTimer++ > 300 && !hasFlag(-2147483520))
                    despawn(false);
            }
        }
    }

    /**
     * Selection menu: opens (action 1) when the hero stands in the level-data box, presses key
     * mask 16384, and menuCount is positive. While it is open, keys 1 and 2 move the cursor within
     * 0..menuCount-1, 8192 closes it, and 16384 or 4096 set menuOpened without leaving action 1.
     */
    private void stateMenu() {
        if (hasFlag(1074266112)) {
            removeFlag(1074266112);
            setAction(0);
        }
        copyBoxOf(dataIndex, boxA);
        GameManager.hero.getBoxInto(1, boxB);
        if ((ArrayIo.boxesOverlap(boxA, boxB)) && (actionId == 0) &&
                (Input.justPressed(16384)) && menuCount > 0) {
            setAction(1);
            // Clearing input after opening keeps the opening press from also counting as a confirm
            // on the next tick.
            Input.clear();
        } else if (actionId == 1) {
            if (Input.justPressed(1)) {
                menuCursor--;
                if (menuCursor < 0)
                    menuCursor = 0;
                Input.clear();
            } else if (Input.justPressed(2)) {
                menuCursor++;
                if (menuCursor >= menuCount)
                    menuCursor = (menuCount - 1);
                Input.clear();
            } else if (Input.justPressed(8192)) {
                menuActive = false;
                setAction(0);
                Input.clear();
            } else if ((Input.justPressed(16384)) || (Input.isHeld(16384)) || (Input.justPressed(4096))) {
                menuActive = false;
                menuOpened = true;
            }
        }
    }

    /**
     * Delayed emitter: action 1 starts on the update where elapsedTicks equals startTick, which is
     * the 31st update counting the setup tick when startTick is 30. A negative startTick never
     * starts it. In action 1 each frame end spawns the effect id returned by frameEvent.
     */
    private void stateTimer() {
        if (hasFlag(1074266112)) {
            startTick = getActorField(16399);
            elapsedTicks = 0;
            setAction(0);
            removeFlag(1074266112);
        }
        if (elapsedTicks == startTick) {
            setAction(1);
            playAnim(0);
        }
        elapsedTicks++;
        if (actionId == 1 && isFrameEnd()) {
            int effectId = frameEvent();
            Effects.spawn(posX, posY, effectId, facingSign(), 0);
        }
    }

    /**
     * Locked chest: setup shows an already-opened chest straight away. Opening needs the hero
     * within 20 pixels horizontally and 40 vertically, facing the chest, and pressing key mask
     * 16384. The bag is scanned for an item whose description ends with the key name, which is
     * consumed.
     */
    private void stateUnlock() {
        if (hasFlag(1074266112)) {
            chestSlot = getActorField(16399);
            if (chestOpened[chestSlot]) {
                setAction(1);
                playAnim(2);
                animation.setFlag(8);
            } else {
                setAction(0);
            }
            removeFlag(1074266112);
        } else if ((actionId == 0) &&
                (Math.abs((GameManager.hero.posX - posX) >> 8) <= 20)
                && (GameManager.hero.isFacing(this)) &&
                (Input.justPressed(16384))) {
            if (Math.abs((GameManager.hero.posY - posY) >> 8) <= 40) {
                Input.clear();
                EquipItem item = null;
                for (int idx = 0; idx < BattleData.bagItems.size(); idx++) {
                    item = (EquipItem)BattleData.bagItems.elementAt(idx);
                    // With LevelManager.dirty set, the first bag item passes without being
                    // consumed; an empty bag still falls through to the missing-key message.
                    if ((item.getDescription(0).endsWith("Chìa Khóa Ác Ma")) ||
                            (LevelManager.dirty)) {
                        if (!LevelManager.dirty)
                            BattleData.useItem(idx);
                        setAction(1);
                        playAnim(1);
                        animation.setFlag(8);
                        chestOpened[chestSlot] = true;
                        if (LevelManager.dirty)
                            GameManager.hero.addMessage(0, "Sử dụng Tay thần",
                                              (byte)0);
                        else
                            GameManager.hero.addMessage(0,
                                              "Sử dụng Chìa Khóa Ác Ma",
                                              (byte)0);
                        return;
                    }
                }
                GameManager.hero.addMessage(0, "Cần Chìa Khóa Ác Ma", (byte)0);
            }
        }
    }

    /**
     * Breakable pot: a hit (flag 1074790400) sets flags, action 4 and anim 1, and spawns the break
     * effect facing the same way as the hero. When anim 1 triggers the pot despawns and spawns a
     * coin and an item drop, each only when its actor field is positive.
     */
    public final void statePot() {
        if (hasFlag(1074266112)) {
            breakEffectId = getActorField(16408);
            removeFlag(1074266112);
        }
        if (hasFlag(1074790400)) {
            addFlag(1075838976);
            setAction(4);
            playAnim(1);
            addFlag(-2147483392);
            removeFlag(1074790400);
            Effects.spawn(posX, posY, breakEffectId,
                                GameManager.hero.facingSign(), 0);
        } else if (animId == 1 && animation.isTriggered(4)) {
            despawn(false);
            // The loop runs at most once, so one coin carries the whole value of field 16400.
            for (int idx = 0; idx < 1; idx++) {
                if (getActorField(16400) <= 0)
                    break;
                short coinClassId = getActorField(16406);
                Monster coin = (Monster)Actor.spawnActor(coinClassId, posX, posY,
                                                       facingSign() == -1);
                if (coin != null) {
                    coin.coinValue = getActorField(16400);
                    // Coins scatter up to 5 pixels per tick sideways, rise at 9–16 pixels per
                    // tick, and fall with 2 pixels per tick² of gravity.
                    coin.velX = ArrayIo.randomRange(-5, 5) << 8;
                    coin.velY = ArrayIo.randomRange(-16, -9) << 8;
                    coin.accY = (1 << 8) * 2;
                    if (coin.coinValue > 10) {
                        coin.playAnim(2);
                    } else if (coin.coinValue > 1) {
                        coin.playAnim(1);
                    } else if (coin.coinValue == 1) {
                        coin.playAnim(0);
                    }
                }
            }
            if (getActorField(16401) > 0) {
                short dropClassId = getActorField(16407);
                Monster drop = (Monster)Actor.spawnActor(dropClassId, posX, posY,
                                                       facingSign() == -1);
                if (drop != null) {
                    drop.dropType = getActorField(16402);
                    drop.dropCount = getActorField(16403);
                    EquipItem item = EquipItem.create(drop.dropType,
                                                     drop.dropCount);
                    // dropCount is used as a row index into ItemData.gemProps, and the value found
                    // there sets the drop's sprite frame.
                    item.baseStat = ItemData.gemProps[drop.dropCount][0];
                    drop.animation.setFrame(item.baseStat);
                }
            }
        }
    }

    /**
     * Menu actors with entries draw only while open (action 1) and nothing in action 0; all other
     * actors use Actor.paint. Up to 10 rows are drawn directly. Larger menus get a fixed window
     * with a scroll bar, and the cursor is pinned to the last visible row once it passes row 9.
     */
    public final void paint(Graphics g) {
        if (GameTables.classAiId[classId] != 109 || menuCount <= 0) {
            super.paint(g);
            return;
        }
        if (actionId == 1) {
            // menuActive is set on every painted frame while the menu is open; stateMenu clears it
            // on close.
            menuActive = true;
            int rowY = 40;
            if (menuCount <= 10) {
                ScreenEffects.drawWindowFrame(g, 70, 20, 100, 40 + menuCount * 20, -2147483648, 0);
                TextDrawer.drawText(g, "Trở về", 70 + 100, 60 + menuCount * 20, 36 + 4, 65280);
                TextDrawer.drawText(g, "Tiếp tục", 70, 60 + menuCount * 20, 36, 65280);
                if (animId != 13) {
                    playAnim(13);
                }
                animation.setPosition(70 + 50, 40 + 20 * menuCursor);
                animation.drawSprite(g);
                updateFrame();
                // Row images are frames 0..menuCount-1 of the current animation data, drawn 20
                // pixels apart starting at y 40.
                PositionedSprite row = new PositionedSprite(GameTables.animData[animIndex]);
                for (int idx = 0; idx <= menuCount - 1; idx++) {
                    row.setFrame(idx);
                    row.setPosition(120, rowY);
                    row.drawSprite(g);
                    rowY += 20;
                }
            } else {
                ScreenEffects.drawWindowFrame(g, 70, 20, 110, 240, -2147483648, 0);
                TextDrawer.drawText(g, "Trở về", 70 + 110, 260, 36 + 4, 65280);
                TextDrawer.drawText(g, "Tiếp tục", 70, 260, 36, 65280);
                g.setColor(16764023);
                g.drawRect(70 + 105, 30, 3, 199);
                // Scroll thumb: top 30 + cursor × 200 / count, height 200 / count. Twenty rows
                // with the cursor on 5 give top 80 and height 10.
                g.fillRect(70 + 105, 30 + (menuCursor * 20 * 10) / menuCount, 3, (200) / menuCount);
                if (animId != 13) {
                    playAnim(13);
                }
                if (menuCursor < 10) {
                    animation.setPosition(70 + 50, 40 + 20 * menuCursor);
                    animation.drawSprite(g);
                    updateFrame();
                    PositionedSprite row = new PositionedSprite(GameTables.animData[animIndex]);
                    for (int idx = 0; idx <= 10 - 1; idx++) {
                        row.setFrame(idx);
                        row.setPosition(120, rowY);
                        row.drawSprite(g);
                        rowY += 20;
                    }
                } else {
                    animation.setPosition(70 + 50, 180 + 40);
                    animation.drawSprite(g);
                    updateFrame();
                    PositionedSprite row = new PositionedSprite(GameTables.animData[animIndex]);
                    // Past row 9 the ten rows ending at the cursor are drawn, so cursor 14 shows
                    // frames 5..14 with the cursor at y 220.
                    for (int idx = menuCursor - 10 + 1; idx <= menuCursor; idx++) {
                        row.setFrame(idx);
                        row.setPosition(120, rowY);
                        row.drawSprite(g);
                        rowY += 20;
                    }
                }
            }
        }
    }

    /**
     * Despawns on the animation trigger, except for the actor held in SkillManager.effectSprite,
     * which is kept.
     */
    public final void stateExit() {
        if (animation.isTriggered(4))
            if (this != SkillManager.effectSprite)
                despawn(false);
    }
}
