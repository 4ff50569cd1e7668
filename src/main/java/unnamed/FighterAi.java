/*
 * Runs the per-tick behaviour of several enemy and boss kinds, choosing one routine per actor from
 * GameTables.classAiId of its class. update() lets the Actor base update run first and then hands
 * off to that routine. Each routine has the same shape: a setup block guarded by flag 1074266112
 * that copies per-class values from getActorField into stats, statBonus or bossParams and then
 * clears the flag; a block guarded by 1074790400 that reacts to health in stats[0]; and a switch
 * on actionId whose steps mostly advance when animation.isTriggered(4) reports. The static combo,
 * bossPhase and defeated are shared by every instance, so hand actors feed the hand boss and the
 * phase boss's death removes pillars. Boss routines set Monster.frozen and
 * ScreenEffects.effectActive[14] at setup and clear them when they die.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positions and velocities use a scale where a box coordinate shifted left by 8 gives a position
 * value, as the code converts both ways. So 12288 is 48 box units and 7680 is 30.
 */
public final class FighterAi extends Actor {

    // === Static ===
    public static boolean enabled = true;
    /**
     * When true, update() returns false right after the base update, so no routine below runs that
     * tick.
     */
    public static boolean paused;
    /**
     * Shared by all instances. Every hand hit adds one, and the hand boss moves to its state 4 and
     * resets it to 0 once it reaches 5.
     */
    private static int combo = 0;
    /**
     * Shared phase value of the phase boss. It is 2 at setup, 3 after health falls to three
     * quarters and 5 at half. It is both the number of minions in each wave and the input to the
     * state-0 attack choice.
     */
    private static int bossPhase = 0;
    /**
     * Set when the phase boss's health reaches zero and reset at its setup. While it is true no
     * waves spawn, and every pillar despawns on its next update.
     */
    private static boolean defeated = false;

    // === Instance ===
    private int phaseFlag = 1;
    /**
     * Counts ticks of the barrage's firing animation 10. A projectile spawns when the count is a
     * multiple of 10, or of 5 in variant 2.
     */
    private int fireTimer = 0;
    /**
     * Barrage stage: 1 from setup, 2 once health drops below a third. Stage 2 doubles stats[4],
     * skips the wind-up and charges at 2048 instead of 1280.
     */
    private int variant = 1;
    /**
     * Amplitude given to sinScaled for the dash charger's vertical bob (80*64 = 5120).
     */
    private int sweepRange = 80*64;
    /**
     * Step length per tick in updateWalkToWaypoint. The direction vector is scaled by
     * walkSpeed/dist, so the actor moves about 768 (3 box units) each tick.
     */
    private int walkSpeed = 768;
    /**
     * The walker's state 495 uses it as a respawn delay. The dash charger uses it both as the sine
     * phase in state 1 (0..255 in steps of 10) and as the respawn delay in state 3, so each use
     * starts from whatever the other left.
     */
    private int idleTicks = 0;
    /**
     * 0 for class 27 and 1 otherwise. It picks which waypoint the actor walks to and which pair of
     * hero stats it drains.
     */
    private int side;
    /**
     * Set when health reaches zero in the waypoint and dash routines. The dash routine reads it to
     * decide whether its end-of-run step spawns an orb and an effect.
     */
    private boolean killed = false;
    /**
     * Filled with four consecutive class fields at setup by the barrage, dive-attack and hand-boss
     * routines.
     */
    private int[] bossParams = new int[4];
    /**
     * Completed barrage charges. The third sends the actor into the state 5 firing sequence, which
     * sets it back to 0.
     */
    private int chargeCount = 0;
    /**
     * Set to 1 by the hand boss on hands it spawns. Such hands face the hero before striking,
     * recoil with animation 3 and despawn afterwards. Hands left at 0 recoil with animation 7 and
     * return to resting state 4.
     */
    public int subType = 0;
    /**
     * True when class field 16406 is 1. The actor then starts in state 9 with animation 25 instead
     * of state 0 with animation 4.
     */
    private boolean flagBoss;
    /**
     * Spawn position recorded at setup. The walker's patrol limits are measured from it, and the
     * walker and dash charger are put back there when they respawn.
     */
    private int homeX = 0;
    private int homeY = 0;
    /**
     * Tick counter. The phase boss wraps it through 0..54 and spawns a wave when it wraps. The
     * hand boss counts it within states 1, 2 and 3.
     */
    private int cycle = 0;
    /**
     * Counts triggered ticks in the hand boss's state 4. The boss leaves that state once the count
     * passes 40.
     */
    private int pauseCount = 0;
    /**
     * Class id of the hands the hand boss spawns in state 3, copied from statBonus[6] at setup.
     */
    private int spawnTarget;
    /**
     * Recomputed every tick from CameraController.viewBounds, so the waypoint follows the view
     * rather than the map.
     */
    private int waypointX;
    private int waypointY;
    /**
     * Point picked in dive state 0. The actor is given a velocity that reaches it in flightSteps
     * ticks.
     */
    private int flightTargetX;
    private int flightTargetY;
    /**
     * Tick count of the current dive flight, randomly chosen between 20 and 40.
     */
    private int flightSteps = 0;
    /**
     * Ticks flown so far. The flight ends when this reaches flightSteps.
     */
    private int elapsed = 0;
    /**
     * Ticks spent waiting in dive state 0. The actor takes off on the tick the count exceeds 15,
     * the 16th.
     */
    private int waitTicks = 0;
    /**
     * Class id of the phase boss's minions, read from class field 16402 at setup.
     */
    private int minionClassId = 0;

    /**
     * Actors whose class has flag 0x8 get their collision flags and contacts reset and
     * physicsFlags bits ORed in. Every stats entry is then zeroed before the base initialize runs,
     * so setup blocks start from zero.
     */
    public final void initialize() {
        int i;
        if (this.hasClassFlag(0x8)) {
            this.resetCollisionFlags();
            this.clearContacts();
            this.physicsFlags |= 0x1000001;
        }
        for (i = 0; i < this.stats.length; ++i) {
            this.stats[i] = 0;
        }
        super.initialize();
    }

    /**
     * Wraps setAction and returns false, while the two-argument overload returns true. No caller
     * here uses the result.
     */
    public final boolean setState(int action) {
        super.setAction(action);
        return false;
    }

    /**
     * Returns false, running no routine, when the base update returns false or when paused is set.
     * Ids 301 and 100 share the walker routine. An id with no case runs nothing but still clears
     * initialized and returns true.
     */
    public final boolean update() {
        if (!super.update()) {
            return false;
        }
        if (paused) {
            return false;
        }
        switch (GameTables.classAiId[this.classId]) {
            case 55: {
                this.updateTrap();
                break;
            }
            case 4: {
                this.updateTransient();
                break;
            }
            case 120: {
                this.updateBarrage();
                break;
            }
            case 301: {
                this.updateWalker();
                break;
            }
            case 100: {
                this.updateWalker();
                break;
            }
            case 125: {
                this.updateDiveAttack();
                break;
            }
            case 106: {
                this.updateHand();
                break;
            }
            case 105: {
                this.updateHandBoss();
                break;
            }
            case 101: {
                this.updateDashCharge();
                break;
            }
            case 102: {
                this.updateWalkToWaypoint();
                break;
            }
            case 507: {
                this.updateBomb();
                break;
            }
            case 506: {
                this.updateHoverAttacker();
                break;
            }
            case 402: {
                this.updatePillar();
                break;
            }
            case 401: {
                this.updateBossPhases();
            }
        }
        this.initialized = false;
        return true;
    }

    /**
     * Setup gives the pillar 30000 health, and each hit sets it back to 30000, so hits never bring
     * it to zero. While the boxes overlap, the pillar deals contact damage every tick. State 1
     * leads to state 3 with animation 1, and state 3 strikes on its key frame and despawns when
     * its animation triggers.
     */
    private void updatePillar() {
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            this.stats[1] = 30000;
            this.stats[0] = 30000;
            this.stats[5] = 20;
            this.setState(0);
            this.playAnim(2);
            this.removeFlag(1074266112);
            return;
        }
        // Contact damage is re-read from class field 16399 on every tick, not only at setup.
        this.stats[4] = this.getActorField(16399);
        this.getBoxInto(1, Actor.boxA);
        GameManager.hero.getBoxInto(1, Actor.boxB);
        if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
            GameManager.hero.attack(this.stats[4]);
        }
        // The defeated check comes after the contact hit, so the pillar can still damage the hero
        // on the tick it is removed.
        if (defeated) {
            this.despawn(false);
            return;
        }
        if (this.hasFlag(1074790400)) {
            this.stats[1] = 30000;
            this.stats[0] = 30000;
            this.removeFlag(1074790400);
        }
        // State 0 has no step of its own. The pillar stays in it until its action is set from
        // outside this switch.
        switch (this.actionId) {
            case 0: {
                break;
            }
            case 1: {
                if (this.animation.isTriggered(4)) {
                    this.setState(3);
                    this.playAnim(1);
                    break;
                }
                break;
            }
            case 3: {
                this.hitHeroOnKeyFrame();
                if (this.animation.isTriggered(4)) {
                    this.despawn(false);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Setup copies health, damage, stats[5] and the minion class from class fields, shows the boss
     * bar, freezes monsters and starts at bossPhase 2. Setup returns at once, so waves and attacks
     * begin on the next tick.
     */
    private void updateBossPhases() {
        int i;
        Actor linked;
        FighterAi minion;
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            this.stats[0] = this.getActorField(16399);
            this.stats[1] = this.stats[0];
            this.stats[4] = this.getActorField(16400);
            this.stats[5] = this.getActorField(16401);
            this.minionClassId = this.getActorField(16402);
            this.statBonus[0] = this.getActorField(16402);
            this.statBonus[1] = this.getActorField(16408);
            this.setState(0);
            this.playAnim(0);
            ScreenEffects.effectActive[14] = 1;
            ScreenEffects.setBarMax(this.stats[1]);
            Monster.frozen = true;
            bossPhase = 2;
            this.cycle = 0;
            defeated = false;
            this.removeFlag(1074266112);
            return;
        }
        // The bar follows stats[0] every tick, including ticks where a hit is being handled.
        ScreenEffects.setBarValue(this.stats[0]);
        if (this.hasFlag(1074790400)) {
            this.removeFlag(1074790400);
            // During the phase-change state 5, a hit counts only if it kills; it never changes the
            // phase.
            if (this.actionId == 5) {
                if (this.stats[0] <= 0) {
                    defeated = true;
                    this.setState(4);
                    this.playAnim(7);
                }
                return;
            }
            // while in state 7, only death or crossing the next health threshold interrupts
            if (this.actionId == 7 && this.stats[0] > 0 && (bossPhase != 3 || this.stats[0] > this.stats[1] / 2) && (bossPhase != 2 || this.stats[0] > this.stats[1] * 3 / 4)) {
                return;
            }
            // With stats[1] = 1000, a hit that leaves 740 meets 740 <= 750 and selects phase 3
            // with animation 1, and one that leaves 490 meets 490 <= 500 and selects phase 5 with
            // animation 4. Outside states 5 and 7 these tests run on every hit, so a hit in state
            // 0 below three quarters restarts the phase-change animation even when the phase is
            // unchanged.
            if (this.stats[0] <= 0) {
                defeated = true;
                this.setState(4);
                this.playAnim(7);
            } else if (this.stats[0] <= this.stats[1] / 2) {
                bossPhase = 5;
                this.setState(5);
                this.playAnim(4);
            } else if (this.stats[0] <= this.stats[1] * 3 / 4) {
                bossPhase = 3;
                this.setState(5);
                this.playAnim(1);
            }
        }
        // Wrapping at 55 makes the following modulo test true only on the wrap tick. After setup
        // sets the counter to 0, the first wave comes 55 ticks later.
        ++this.cycle;
        if (this.cycle >= 55) {
            this.cycle = 0;
        }
        if (this.cycle % 55 == 0 && !defeated) {
            i = 0;
            // Spawns bossPhase minions: 2, 3 or 5. Offsets from the hero's X are 0, +48, -48, +96
            // and -96 box units for i = 0 to 4, so only phase 5 uses all five. The loop stops at
            // the first spawn that returns null.
            while (i < bossPhase) {
                minion = (FighterAi)Actor.spawnActor(this.minionClassId, 0, 0, false);
                linked = this.linkedActor(this.minionClassId);
                if (minion == null) break;
                minion.posX = GameManager.hero.posX;
                if (i == 1) {
                    minion.posX += 12288;
                } else if (i == 2) {
                    minion.posX -= 12288;
                } else if (i == 3) {
                    minion.posX += 24576;
                } else if (i == 4) {
                    minion.posX -= 24576;
                }
                // Height comes from the actor that linkedActor returns for the minion class, not
                // from the hero.
                minion.posY = linked.posY;
                minion.setState(1);
                minion.playAnim(0);
                ++i;
            }
        }
        switch (this.actionId) {
            case 0: {
                // Phase 3 starts attack animation 3 when randomRange(1, 10) rolls above 7, and
                // phase 5 starts attack 6 when it rolls above 3. Phase 2 never leaves state 0 this
                // way. The roll is made on every tick spent in state 0.
                if (bossPhase == 3) {
                    if (ArrayIo.randomRange(1, 10) > 7) {
                        this.setState(7);
                        this.playAnim(3);
                    }
                } else {
                    if (bossPhase != 5 || ArrayIo.randomRange(1, 10) <= 3) break;
                    this.setState(7);
                    this.playAnim(6);
                }
                break;
            }
            // Each attack is followed by its own recovery animation, 2 after attack 3 and 5 after
            // attack 6. The hero is hit on key frames for as long as state 7 lasts.
            case 7: {
                if (this.animation.isTriggered(4) && this.animId == 3) {
                    this.setState(0);
                    this.playAnim(2);
                } else if (this.animation.isTriggered(4) && this.animId == 6) {
                    this.setState(0);
                    this.playAnim(5);
                }
                this.hitHeroOnKeyFrame();
                break;
            }
            // After phase-change animation 1 the boss idles with 2, and after 4 it idles with 5,
            // matching the idle animations the attacks return to.
            case 5: {
                if (this.animation.isTriggered(4) && this.animId == 1) {
                    this.setState(0);
                    this.playAnim(2);
                    break;
                }
                if (!this.animation.isTriggered(4) || this.animId != 4) break;
                this.setState(0);
                this.playAnim(5);
                break;
            }
            // On the death animation's trigger it drops the volley from fields 16403 to 16407,
            // hides the bar and unfreezes monsters. State 99 then despawns the boss on the
            // following tick.
            case 4: {
                if (!this.animation.isTriggered(4)) break;
                this.spawnVolley(this.getActorField(16403), this.getActorField(16405), this.getActorField(16404), this.getActorField(16406), this.getActorField(16407));
                ScreenEffects.effectActive[14] = 0;
                this.addFlag(1075838976);
                Monster.frozen = false;
                this.setState(99);
                break;
            }
            case 99: {
                this.despawn(false);
            }
        }
    }

    /**
     * A small flier with 5 health that hovers at a randomized point beside and above the hero,
     * dives in to attack and then picks a new point. Contact damage and hit handling run every
     * tick. The state machine and movement run only while the actor is inside the view margins.
     */
    public final void updateHoverAttacker() {
        if (this.hasFlag(1074266112)) {
            this.stats[4] = this.getActorField(16399);
            this.statBonus[0] = this.getActorField(16400);
            this.stats[0] = 5;
            this.stats[1] = 5;
            this.stats[5] = 10;
            this.removeFlag(1074266112);
            this.setState(0);
            this.faceToward(GameManager.hero);
            this.hasCommand = true;
            this.randomizeOffset();
            return;
        }
        // The hero's box is loaded into boxA here, and the hover goal below is computed from it,
        // so boxA must not be reloaded before that computation.
        GameManager.hero.getBoxInto(1, Actor.boxA);
        this.getBoxInto(1, Actor.boxB);
        if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
            GameManager.hero.attack(this.stats[4]);
        }
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.setState(4);
                this.playAnim(2);
                Effects.spawn(this.posX, this.posY, this.statBonus[0], GameManager.hero.facingSign(), 0);
            }
            this.removeFlag(1074790400);
        }
        // hover point beside and above the hero's box
        int centerX = (Actor.boxA[0] + Actor.boxA[2]) / 2 << 8;
        int bottomY = Actor.boxA[3] << 8;
        // Goal X is statBonus[2] units to whichever side of the hero's centre the actor is on now,
        // and goal Y is statBonus[3] units above the bottom of the hero's box. For a hero box
        // spanning 100..120 with an offset of 110 and the actor on the left, the centre is 110 and
        // the goal X is (110 - 110) << 8 = 0.
        int goalX = centerX + ((this.posX <= centerX ? -this.statBonus[2] : this.statBonus[2]) << 8);
        int goalY = bottomY - (this.statBonus[3] << 8);
        ++this.moveTimer;
        // Outside these margins the actor holds still, though the contact and hit checks above
        // still ran this tick.
        if (!this.isOutsideView(80, 80)) {
            switch (this.actionId) {
                // When the attack ends, the actor flies to a wider side offset of 100 to 120 and
                // faces against the hero's facing. On frame ends it spawns the frame's effect at
                // the top-left of box 2, but only when that box has nonzero width and height.
                case 3: {
                    if (this.animation.isTriggered(4)) {
                        this.setState(8);
                        this.playAnim(0);
                        this.statBonus[2] = ArrayIo.randomRange(100, 120);
                        this.statBonus[3] = 110 + ArrayIo.randomRange(-20, 20);
                        if (GameManager.hero.facingSign() > 0) {
                            this.setFacing(-1);
                            System.out.print(this.facingSign());
                        } else {
                            this.setFacing(1);
                            System.out.print(this.facingSign());
                        }
                    }
                    this.getBoxInto(2, Actor.boxA);
                    if (Actor.boxA[0] != Actor.boxA[2] && Actor.boxA[1] != Actor.boxA[3] && this.isFrameEnd()) {
                        Effects.spawn(Actor.boxA[0] << 8, Actor.boxA[1] << 8, this.frameEvent(), this.facingSign(), this.stats[4]);
                    }
                    break;
                }
                // Death takes two ticks after the trigger: the trigger sets flag 1075838976, and
                // the next tick despawns. Leaving the tighter 10-unit margin despawns the actor at
                // once.
                case 4: {
                    if (this.hasFlag(1075838976)) {
                        this.despawn(false);
                        return;
                    }
                    if (this.animation.isTriggered(4)) {
                        this.addFlag(1075838976);
                        return;
                    }
                    if (this.isOutsideView(10, 10)) {
                        this.despawn(false);
                        return;
                    }
                    break;
                }
                // The actor arrives once the remaining distance is within its current speed plus
                // 256, so the last step cannot carry it far past the goal. It then returns to
                // state 0 with a new small offset.
                case 8: {
                    int dist = ArrayIo.fastDistance(goalX - this.posX, goalY - this.posY);
                    if (dist > ArrayIo.fastDistance(this.velX, this.velY) + 256) {
                        // While the hero's Y is greater than this actor's and the hero's vertical
                        // velocity is negative, the actor stops completely instead of steering.
                        if (GameManager.hero.posY > this.posY && GameManager.hero.velY < 0) {
                            this.accX = 0;
                            this.velX = 0;
                            this.accY = 0;
                            this.velY = 0;
                            break;
                        }
                        int angle = ArrayIo.angleOf(goalX - this.posX, goalY - this.posY);
                        // Heads toward the goal at a fixed speed: sinScaled and cosScaled with
                        // scale 4, shifted into position units.
                        this.velX = ArrayIo.cosScaled(4, angle) << 8;
                        this.velY = ArrayIo.sinScaled(4, angle) << 8;
                        break;
                    }
                    this.setState(0);
                    this.playAnim(0);
                    this.faceToward(GameManager.hero);
                    this.randomizeOffset();
                    break;
                }
                // Wind-up: moveTimer was set to 0 on entry, so the attack starts on the fifth
                // counted tick.
                case 9: {
                    if (this.moveTimer < 5) break;
                    this.setState(3);
                    this.playAnim(1);
                    break;
                }
                // Same steering as state 8, but X speed is doubled, and the actor settles once it
                // is within 16 units of the goal. It attacks only when the hero has health left
                // and at least 20 ticks have passed since the last attack.
                case 0: {
                    int dist = ArrayIo.fastDistance(goalX - this.posX, goalY - this.posY);
                    if (dist > ArrayIo.fastDistance(this.velX, this.velY) + 256 && dist >> 8 > 16) {
                        if (GameManager.hero.posY > this.posY && GameManager.hero.velY < 0) {
                            this.accX = 0;
                            this.velX = 0;
                            this.accY = 0;
                            this.velY = 0;
                            break;
                        }
                        int angle = ArrayIo.angleOf(goalX - this.posX, goalY - this.posY);
                        this.velX = 2 * (ArrayIo.cosScaled(4, angle) << 8);
                        this.velY = ArrayIo.sinScaled(4, angle) << 8;
                        break;
                    }
                    if (GameManager.hero.stats[0] <= 0 || this.moveTimer < 20) break;
                    this.moveTimer = 0;
                    this.setState(9);
                    this.velX = 0;
                    this.velY = 0;
                    this.accX = 0;
                    this.accY = 0;
                    break;
                }
            }
            // Acceleration goes into velocity before velocity goes into position, so a value set
            // this tick moves the actor this tick.
            this.velX += this.accX;
            this.velY += this.accY;
            this.posX += this.velX;
            this.posY += this.velY;
        }
    }

    /**
     * The side offset is 10 plus or minus 20 and can come out negative, which moves the goal to
     * the far side of the hero. The height is 110 plus or minus 20.
     */
    public final void randomizeOffset() {
        this.statBonus[2] = 10 + ArrayIo.randomRange(-20, 20);
        this.statBonus[3] = 110 + ArrayIo.randomRange(-20, 20);
    }

    /**
     * Reads the same configuration as the walker but without the stat curves, with 1 health, and
     * shares updateWalkerAction for its states. statBonus[22] latches, so only the first hit
     * starts explosion animation 21; after that the hit flag is no longer cleared here.
     */
    private void updateBomb() {
        int i;
        if (this.hasFlag(1074266112)) {
            this.statBonus[22] = 0;
            this.hasCommand = true;
            this.stats[0] = 1;
            this.stats[5] = 1;
            this.statBonus[0] = this.getActorField(16399);
            this.statBonus[1] = this.getActorField(16400);
            this.statBonus[2] = this.getActorField(16401);
            this.statBonus[3] = this.getActorField(16402);
            this.statBonus[4] = this.getActorField(16403);
            this.statBonus[5] = this.getActorField(16404);
            this.flagBoss = this.getActorField(16406) == 1;
            i = 0;
            while (i < 6) {
                // Copies fields 16407 to 16412 into statBonus[7] to statBonus[12]. statBonus[7]
                // later becomes the explosion damage in updateExplosion.
                this.statBonus[7 + i] = this.getActorField(16399 + 8 + i);
                ++i;
            }
            this.removeFlag(1074266112);
            if (this.flagBoss) {
                this.setState(9);
                this.playAnim(25);
            } else {
                this.setState(0);
                this.playAnim(4);
            }
            this.homeX = this.posX;
            this.homeY = this.posY;
            return;
        }
        this.applyMotion();
        if (this.hasFlag(1074790400) && this.statBonus[22] == 0) {
            this.statBonus[22] = 1;
            this.removeFlag(1074790400);
            this.setState(4);
            this.playAnim(21);
        } else if (this.shouldTurn(this.statBonus[0])) {
            this.mirrorX();
            this.setState(0);
            this.playAnim(4);
        }
        // For ai id 507, the shared state 4 runs the explosion instead of the normal death drop.
        this.updateWalkerAction();
    }

    /**
     * Returns false at once for a limit of zero or less. It returns true when X moved more than
     * maxDistance units from prevX in the facing direction, or, for classes with flag 0x8, when
     * touchedEdge is set or the tile under the leading edge is not ground.
     */
    public final boolean shouldTurn(int maxDistance) {
        if (maxDistance <= 0) {
            return false;
        }
        int currentX = this.posX >> 8;
        int previousX = this.prevX >> 8;
        this.getBoxInto(1, Actor.boxA);
        // Uses tiles 16 units wide, one row below the bottom of box 1, under the leading edge.
        // Facing +1 with a right edge of 47 and a bottom of 31 gives tile (2, 2).
        int tileY = Actor.boxA[3] / 16 + 1;
        int tileX = (this.facingSign() == -1 ? Actor.boxA[0] : Actor.boxA[2]) / 16;
        int tile = MapRenderer.tileMap.getTile(tileX, tileY);
        // Tiles below 10, except tile 2, count as having no ground.
        int groundAhead = tile < 10 && tile != 2 ? 0 : 1;
        // && binds tighter than ||, so the class-flag test applies only to the edge and ground
        // checks, not to the movement check.
        if (Math.abs(currentX - previousX) > maxDistance && (previousX - currentX) * this.facingSign() < 0 || this.hasClassFlag(0x8) && (this.touchedEdge || groundAhead == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Same as the one-argument form, but returns true. The boolean argument is ignored.
     */
    public final boolean setState(int action, boolean bl) {
        super.setAction(action);
        return true;
    }

    /**
     * Throws coins worth coinTotal in total, split into one denomination, then spawns a single
     * drop item. The drop's dropCount indexes ItemData.gemProps, so it must be a valid row of that
     * table.
     */
    private void spawnVolley(int coinId, int coinTotal, int dropId, int dropType, int dropCount) {
        int i;
        Monster coin;
        Monster drop;
        // Totals of 1000 or more use 500-coins, 400 or more use 200, 100 or more use 50, and
        // anything lower uses 1-coins. A total of zero or less gets value 1 and spawns no coins.
        int coinValue = coinTotal > 0 ? coinTotal : 1;
        if (coinTotal >= 1000) {
            coinValue = 500;
        } else if (coinTotal >= 400) {
            coinValue = 200;
        } else if (coinTotal >= 100) {
            coinValue = 50;
        }
        i = 0;
        // The count is truncated: a total of 1250 gives two 500-coins and the remaining 250 is not
        // spawned.
        while (i < coinTotal / coinValue) {
            if ((coin = (Monster)Actor.spawnActor(coinId, this.posX, this.posY, this.facingSign() == -1)) != null) {
                coin.coinValue = coinValue;
                coin.velX = ArrayIo.randomRange(-5, 5) << 8;
                // Each coin starts moving upward at 9 to 16 units per tick with a random sideways
                // speed, and accY = 512 pulls it back down.
                coin.velY = ArrayIo.randomRange(-16, -9) << 8;
                coin.accY = 512;
                coin.playAnim(2);
            }
            ++i;
        }
        drop = (Monster)Actor.spawnActor(dropId, this.posX, this.posY, this.facingSign() == -1);
        if (drop != null) {
            drop.dropType = dropType;
            drop.dropCount = dropCount;
            EquipItem.create(drop.dropType, drop.dropCount).baseStat = ItemData.gemProps[drop.dropCount][0];
        }
    }

    /**
     * A charging boss whose health, damage and stats[5] grow with GameManager.tick. At tick 1
     * these are 11500, 130 and 95. Its setup block does not return, so the rest of the routine
     * also runs on the setup tick.
     */
    private void updateBarrage() {
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            this.stats[0] = this.stats[1] = (short) (7500 + GameManager.tick * 4000);
            this.stats[4] = (short) (100 + GameManager.tick * 30);
            this.stats[5] = (short) (45 + GameManager.tick * 50);
            this.statBonus[0] = this.getActorField(16399);
            this.variant = 1;
            this.setState(0);
            this.playAnim(4);
            Monster.frozen = true;
            this.bossParams[0] = this.getActorField(16408);
            this.bossParams[1] = this.getActorField(16409);
            this.bossParams[2] = this.getActorField(16410);
            this.bossParams[3] = this.getActorField(16411);
            ScreenEffects.effectActive[14] = 1;
            ScreenEffects.setBarMax(this.stats[1]);
            this.removeFlag(1074266112);
        }
        // Bar value and visibility are reasserted every tick, so other code clearing effect 14
        // does not hide the bar while this boss lives.
        ScreenEffects.setBarValue(this.stats[0]);
        ScreenEffects.effectActive[14] = 1;
        this.getBoxInto(1, Actor.boxA);
        GameManager.hero.getBoxInto(1, Actor.boxB);
        if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
            GameManager.hero.attack(this.stats[4]);
        }
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.setState(7);
                this.playAnim(21);
            }
            this.removeFlag(1074790400);
        }
        // Only X moves by velocity. Vertical changes are instant jumps of 36864 (144 units) in
        // states 4 and 5, which cancel each other.
        this.posX += this.velX;
        switch (this.actionId) {
            case 3: {
                return;
            }
            // Variant 1 wind-up: when animation 6 ends, the boss charges at 1280 in its facing
            // direction.
            case 1: {
                if (this.animation.isTriggered(4)) {
                    this.setState(2);
                    this.playAnim(8);
                    this.velX = this.facingSign() * 1280;
                }
                break;
            }
            // Charge animation 8 ends with the boss turning around and playing stop animation 9.
            // The end of 9 counts one charge; the third leads to the firing sequence, and earlier
            // ones return to state 0.
            case 2: {
                this.hitHeroOnKeyFrame();
                if (this.animId == 8 && this.animation.isTriggered(4)) {
                    this.mirrorX();
                    this.playAnim(9);
                    this.velX = 0;
                    break;
                }
                if (this.animId != 9 || !this.animation.isTriggered(4)) break;
                ++this.chargeCount;
                if (this.chargeCount == 3) {
                    this.setState(5);
                    this.playAnim(25);
                } else {
                    this.setState(0);
                    this.playAnim(4);
                }
                this.velX = 0;
                break;
            }
            // Returns from the firing position: after animation 25 it drops back down 144 units,
            // and after 24 it resumes state 0.
            case 4: {
                if (this.animId == 25 && this.animation.isTriggered(4)) {
                    this.posY += 36864;
                    this.playAnim(24);
                    break;
                }
                if (this.animId != 24 || !this.animation.isTriggered(4)) break;
                this.setState(0);
                this.playAnim(4);
                break;
            }
            // Rises 144 units, plays 24, then fires during animation 10. Because fireTimer is
            // reset to 0 and tested before it increments, the first tick of animation 10 fires.
            // Projectiles appear within 150 units either side and 80 units above (20480), and they
            // copy this boss's damage.
            case 5: {
                this.chargeCount = 0;
                if (this.animId == 25 && this.animation.isTriggered(4)) {
                    this.posY -= 36864;
                    this.playAnim(24);
                    break;
                }
                if (this.animId == 24 && this.animation.isTriggered(4)) {
                    this.playAnim(10);
                    this.fireTimer = 0;
                    break;
                }
                if (this.animId != 10) break;
                if (this.animation.isTriggered(4)) {
                    this.setState(4);
                    this.playAnim(25);
                } else {
                    if (this.fireTimer++ % (this.variant == 2 ? 5 : 10) != 0) break;
                    ((Monster)Actor.spawnActor(this.statBonus[0], this.posX + (ArrayIo.randomRange(0, 300) - 150 << 8), this.posY - 20480, this.facingSign() == 1)).stats[4] = this.stats[4];
                }
                break;
            }
            // Death completes in one tick after the trigger: drops, effect 16, bar hidden,
            // needRedraw cleared, monsters unfrozen and despawn.
            case 7: {
                if (!this.animation.isTriggered(4)) break;
                this.spawnVolley(this.getActorField(16405), this.getActorField(16401), this.getActorField(16400), this.getActorField(16402), this.getActorField(16403));
                Effects.spawn(this.posX, this.posY, 16, 0, 0);
                ScreenEffects.effectActive[14] = 0;
                GameManager.needRedraw = false;
                Monster.frozen = false;
                this.despawn(false);
                break;
            }
            // The variant check makes this happen once. With max health 11500 it happens below
            // 3833, and it doubles contact damage.
            case 0: {
                if (this.variant == 1 && this.stats[0] < this.stats[1] / 3) {
                    this.variant = 2;
                    this.stats[4] *= 2;
                }
                // Variant 1 goes through wind-up state 1. Variant 2 starts charge state 2 directly
                // at the faster speed.
                if (this.animation.isTriggered(4)) {
                    if (this.variant == 1) {
                        this.setState(1);
                        this.playAnim(6);
                        this.velX = this.facingSign() * 1280;
                    } else if (this.variant == 2) {
                        this.setState(2);
                        this.playAnim(8);
                        this.velX = this.facingSign() * 2048;
                    }
                }
            }
        }
    }

    /**
     * A boss that waits, flies to a random point above the hero, then leaps at the hero or strikes
     * in place, and repeats. Position is advanced with the old velocity before acceleration is
     * added. A velocity set in one tick therefore moves the actor first on the next tick, and the
     * first tick of a leap moves by the full starting speed.
     */
    private void updateDiveAttack() {
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            this.stats[0] = this.stats[1] = this.getActorField(16412);
            this.stats[4] = this.getActorField(16413);
            this.stats[5] = this.getActorField(16414);
            this.statBonus[0] = this.getActorField(16405);
            this.removeFlag(1074266112);
            this.setState(0);
            this.playAnim(4);
            Monster.frozen = true;
            this.bossParams[0] = this.getActorField(16408);
            this.bossParams[1] = this.getActorField(16409);
            this.bossParams[2] = this.getActorField(16410);
            this.bossParams[3] = this.getActorField(16411);
            ScreenEffects.effectActive[14] = 1;
            ScreenEffects.setBarMax(this.stats[1]);
            return;
        }
        ScreenEffects.setBarValue(this.stats[0]);
        ScreenEffects.effectActive[14] = 1;
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.setState(13);
                this.playAnim(21);
                ScreenEffects.effectActive[14] = 0;
            }
            this.removeFlag(1074790400);
        }
        this.posX += this.velX;
        this.velX += this.accX;
        this.posY += this.velY;
        this.velY += this.accY;
        switch (this.actionId) {
            case 0: {
                this.getBoxInto(1, Actor.boxA);
                GameManager.hero.getBoxInto(1, Actor.boxB);
                if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
                    GameManager.hero.attack(this.stats[4]);
                }
                // Contact damage is checked only while waiting and flying. The attack states deal
                // damage through hitHeroOnKeyFrame instead.
                ++this.waitTicks;
                if (this.waitTicks > 15) {
                    // fly to a random point above the hero
                    this.faceToward(GameManager.hero);
                    // Target is 3 to 5 rows of 16 units above the hero and up to 7 columns either
                    // side.
                    this.flightTargetY = GameManager.hero.posY - (ArrayIo.randomRange(3, 5) * 16 << 8);
                    this.flightTargetX = GameManager.hero.posX + ((ArrayIo.randomRange(0, 14) - 7) * 16 << 8);
                    this.flightSteps = ArrayIo.randomRange(20, 40);
                    // Dividing the offset by flightSteps reaches the target in that many ticks,
                    // less any remainder lost to integer division. An offset of 40960 (160 units)
                    // over 20 steps gives velX 2048.
                    this.velX = (this.flightTargetX - this.posX) / this.flightSteps;
                    this.velY = (this.flightTargetY - this.posY) / this.flightSteps;
                    this.elapsed = 0;
                    this.waitTicks = 0;
                    this.setState(1);
                    return;
                }
                break;
            }
            case 1: {
                this.getBoxInto(1, Actor.boxA);
                GameManager.hero.getBoxInto(1, Actor.boxB);
                if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
                    GameManager.hero.attack(this.stats[4]);
                }
                ++this.elapsed;
                // On arrival it stops and rolls 0 to 9. An even roll starts leap state 10 and an
                // odd roll starts strike state 11 in place.
                if (this.elapsed >= this.flightSteps) {
                    this.faceToward(GameManager.hero);
                    this.velY = 0;
                    this.velX = 0;
                    int roll = ArrayIo.randomRange(0, 9);
                    int parity = roll % 2;
                    if (parity == 0) {
                        this.setState(10);
                        this.playAnim(8);
                        // X covers the distance to the hero in 8 ticks. Vertical motion is set so
                        // velY reaches zero after 8 ticks: velY starts at 8*root << 8 and accY is
                        // -(root << 8).
                        this.velX = (GameManager.hero.posX - this.posX) / 8;
                        this.accY = (GameManager.hero.posY - this.posY) * 2 / 8;
                        int root;
                        // Finds the smallest root of at least 1 whose square reaches accY >> 8. A
                        // hero 64 units lower gives dy 16384, accY 4096, then 16 and root 4, so
                        // accY becomes -1024 and velY 8192. When the hero is higher, root stays 1.
                        for (root = 1; root * root < this.accY >> 8; root++) {}
                        this.accY = -(root << 8);
                        this.velY = -(this.accY * 8);
                        return;
                    }
                    if (parity == 1) {
                        this.setState(11);
                        this.playAnim(9);
                    }
                    return;
                }
                break;
            }
            // Either attack ends when its animation triggers, clearing all motion and restarting
            // the 16-tick wait.
            case 10: {
                this.hitHeroOnKeyFrame();
                if (this.animation.isTriggered(4)) {
                    this.setState(0);
                    this.playAnim(4);
                    this.accY = 0;
                    this.accX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    return;
                }
                break;
            }
            case 11: {
                this.hitHeroOnKeyFrame();
                if (this.animation.isTriggered(4)) {
                    this.setState(0);
                    this.playAnim(4);
                    this.accY = 0;
                    this.accX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    return;
                }
                break;
            }
            // On the death animation's trigger it drops the volley, sets enabled to false and
            // moves to 99, which despawns it on the next tick.
            case 13: {
                if (this.animation.isTriggered(4)) {
                    this.spawnVolley(this.getActorField(16399), this.getActorField(16401), this.getActorField(16400), this.getActorField(16402), this.getActorField(16403));
                    ScreenEffects.effectActive[14] = 0;
                    FighterAi.enabled = false;
                    this.addFlag(1075838976);
                    this.setState(99);
                    Monster.frozen = false;
                    return;
                }
                break;
            }
            case 99: {
                ScreenEffects.effectActive[14] = 0;
                this.despawn(false);
                break;
            }
        }
    }

    /**
     * A hand that cannot be worn down: setup and every hit set health back to 30000. Its states
     * run 0 or 1, then attack 2, then recoil 3, then resting 4. It leaves 4 only when the hand
     * boss sets its action to 0 with animation 4. Animation ids step up from the one it entered
     * with: 4 leads to 6 and then 7 for a woken hand, and 0 leads to 2 and then 3 for a spawned
     * one.
     */
    public final void updateHand() {
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            System.out.println("::::::::::::->" + String.valueOf(this.animId));
            this.setState(4);
            this.playAnim(8);
            this.removeFlag(1074266112);
            this.stats[1] = 30000;
            this.stats[0] = 30000;
            this.stats[5] = 20;
            this.stats[4] = (short) (85 + GameManager.tick * 30);
            return;
        }
        this.getBoxInto(1, Actor.boxA);
        GameManager.hero.getBoxInto(1, Actor.boxB);
        if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
            GameManager.hero.attack(this.stats[4]);
        }
        // Every hit adds to the shared combo that the hand boss reads. It starts the recoil only
        // if the hand is not already recoiling.
        if (this.hasFlag(1074790400)) {
            this.stats[1] = 30000;
            this.stats[0] = 30000;
            this.removeFlag(1074790400);
            ++combo;
            if (this.actionId != 3) {
                this.setState(3);
                this.playAnim(this.subType == 0 ? 7 : 3);
            }
            System.out.println(">>>>>>>>>>>>>->>>>> b\u1ecb c\u00f4ng k\u00edch ch\u1ea1m tay");
        }
        switch (this.actionId) {
            // Spawned hands (subType 1) face the hero before their attack.
            case 0: {
                if (this.animation.isTriggered(4)) {
                    if (this.subType == 1) {
                        this.faceToward(GameManager.hero);
                    }
                    this.setState(2);
                    this.playAnim(this.animId + 2);
                    break;
                }
                break;
            }
            // Unlike state 0, this path steps the animation id by one instead of two.
            case 1: {
                if (!this.animation.isTriggered(4)) break;
                this.setState(2);
                this.playAnim(this.animId + 1);
                break;
            }
            // Spawned hands despawn after recoiling, and the boss's own hands go back to resting
            // in state 4 with animation 8.
            case 3: {
                if (!this.animation.isTriggered(4)) break;
                if (this.subType == 1) {
                    this.despawn(false);
                    break;
                }
                this.setState(4);
                this.playAnim(8);
                break;
            }
            // Strikes the hero on key frames for as long as the attack animation runs.
            case 2: {
                this.hitHeroOnKeyFrame();
                if (!this.animation.isTriggered(4)) break;
                this.setState(3);
                this.playAnim(this.animId + 1);
                break;
            }
        }
    }

    /**
     * Boss that commands hand actors. statBonus[0..6] come from fields 16399 to 16405 ((15 +
     * index) | 0x4000): two groups of three hand class ids, then the class to spawn. Setup does
     * not return, so the state machine starts on the same tick.
     */
    public final void updateHandBoss() {
        int index;
        int roll;
        if (this.hasFlag(1074266112)) {
            this.hasCommand = true;
            this.stats[0] = this.stats[1] = this.getActorField(16418);
            this.stats[5] = this.getActorField(16420);
            index = 0;
            while (index < 7) {
                this.statBonus[index] = this.getActorField(15 + index | 0x4000);
                ++index;
            }
            this.spawnTarget = this.statBonus[6];
            this.setState(0);
            this.cycle = 0;
            this.bossParams[0] = this.getActorField(16414);
            this.bossParams[1] = this.getActorField(16415);
            this.bossParams[2] = this.getActorField(16416);
            this.bossParams[3] = this.getActorField(16417);
            ScreenEffects.effectActive[14] = 1;
            ScreenEffects.setBarMax(this.stats[1]);
            this.removeFlag(1074266112);
            Monster.frozen = true;
        }
        ScreenEffects.setBarValue(this.stats[0]);
        ScreenEffects.effectActive[14] = 1;
        // A killing hit moves the boss to state 5. The hit flag is not removed here, so this test
        // repeats on later ticks.
        if (this.hasFlag(1074790400) && this.stats[0] <= 0) {
            this.setState(5);
            Monster.frozen = false;
        }
        // Five hits on hands stun the boss in state 4, and combo starts over.
        if (combo >= 5 && this.actionId != 4) {
            this.setState(4);
            this.playAnim(4);
            combo = 0;
            this.animation.clearFlag(8);
        }
        switch (this.actionId) {
            // Rolls every tick in state 0: up to 30 wakes a hand from the first group, up to 60
            // from the second, up to 90 spawns hands at the hero, and higher rolls keep the boss
            // in state 0 for another roll next tick.
            case 0: {
                roll = ArrayIo.randomRange(0, 100);
                if (roll <= 30) {
                    this.setState(1);
                    this.playAnim(3);
                    this.animation.setFlag(8);
                    break;
                }
                if (roll <= 60) {
                    this.setState(2);
                    this.playAnim(2);
                    this.animation.setFlag(8);
                    break;
                }
                if (roll <= 90) {
                    this.setState(3);
                    this.playAnim(1);
                    break;
                }
                break;
            }
            // The rest runs only on ticks where the trigger is reported, so cycle counts those
            // ticks rather than every tick.
            case 1: {
                if (!this.animation.isTriggered(4)) {
                    return;
                }
                if (this.animId != 0) {
                    this.playAnim(0);
                    this.animation.clearFlag(8);
                }
                // On the 20th counted tick, a random hand of the group is woken, but only if it is
                // resting in animation 8.
                if (this.cycle == 20) {
                    index = ArrayIo.randomRange(0, 2);
                    Actor hand = this.linkedActor(this.statBonus[index]);
                    if (hand.animId == 8) {
                        hand.setAction(0);
                        hand.playAnim(4);
                    }
                }
                // Reset comes before the increment, so cycle is left at 1. Later visits to states
                // 1, 2 and 3 therefore start counting from 1, not 0.
                if (this.cycle >= 50) {
                    this.setState(0);
                    this.playAnim(0);
                    this.cycle = 0;
                }
                ++this.cycle;
                break;
            }
            case 2: {
                if (!this.animation.isTriggered(4)) {
                    return;
                }
                if (this.animId != 0) {
                    this.playAnim(0);
                    this.animation.clearFlag(8);
                }
                if (this.cycle == 20) {
                    index = ArrayIo.randomRange(3, 5);
                    Actor hand = this.linkedActor(this.statBonus[index]);
                    if (hand.animId == 8) {
                        hand.setAction(0);
                        hand.playAnim(4);
                    }
                }
                if (this.cycle >= 50) {
                    this.setState(0);
                    this.playAnim(0);
                    this.cycle = 0;
                }
                ++this.cycle;
                break;
            }
            case 3: {
                if (!this.animation.isTriggered(4)) {
                    return;
                }
                if (this.animId != 0) {
                    this.playAnim(0);
                    this.animation.clearFlag(8);
                }
                // Spawns a subType-1 hand at the hero's X when cycle is a multiple of 40. The
                // first visit after setup starts at 0 and spawns at 0, 40, 80 and 120; later
                // visits start at 1 and spawn three.
                if (this.cycle % 40 == 0) {
                    FighterAi minion = (FighterAi)Actor.spawnActor(this.spawnTarget, 0, 0, false);
                    Actor linked = this.linkedActor(this.spawnTarget);
                    minion.subType = 1;
                    minion.posX = GameManager.hero.posX;
                    minion.posY = linked.posY;
                    minion.setState(0);
                    minion.playAnim(0);
                }
                if (this.cycle >= 120) {
                    this.setState(0);
                    this.playAnim(0);
                    this.cycle = 0;
                }
                ++this.cycle;
                break;
            }
            // Leaves the stun once pauseCount has passed 40. The test comes before the increment,
            // so this takes 42 triggered ticks.
            case 4: {
                if (this.animation.isTriggered(4)) {
                    if (this.pauseCount > 40) {
                        this.setState(0);
                        this.playAnim(0);
                        this.pauseCount = 0;
                    }
                    ++this.pauseCount;
                    break;
                }
                break;
            }
            // First tick: drops the volley, plays effect 16 and sets flag 1075838976. The tick
            // after, the boss despawns.
            case 5: {
                ScreenEffects.effectActive[14] = 0;
                if (!this.hasFlag(1075838976)) {
                this.spawnVolley(this.getActorField(16406), this.getActorField(16408), this.getActorField(16407), this.getActorField(16409), this.getActorField(16410));
                Effects.spawn(this.posX, this.posY, 16, 0, 0);
                    this.addFlag(1075838976);
                    break;
                }
                this.despawn(false);
            }
        }
    }

    /**
     * Ground enemy whose stats follow per-class cubic curves. After setup, each tick runs hit
     * handling, then a tile scan that turns it around on an edge, then the shared walker state
     * machine.
     */
    public final void updateWalker() {
        int i;
        if (this.hasFlag(1074266112)) {
            this.statBonus[0] = this.getActorField(16399);
            this.statBonus[1] = this.getActorField(16400);
            this.statBonus[2] = this.getActorField(16401);
            this.statBonus[3] = this.getActorField(16402);
            this.statBonus[4] = this.getActorField(16403);
            this.statBonus[5] = this.getActorField(16404);
            this.flagBoss = this.getActorField(16406) == 1;
            i = 0;
            while (i < 6) {
                this.statBonus[7 + i] = this.getActorField(16399 + 8 + i);
                ++i;
            }
            short curve = this.getActorField(16413);
            int baseLevel = this.statBonus[7];
            // Effective level is statBonus[7] plus 40 per GameManager.tick. Each curve term is
            // divided by 100 separately: coefficients (0, 0, 200, 500) at level 10 give 2000/100 +
            // 500/100 = 25.
            int level = baseLevel + GameManager.tick * 40;
            // cubic stat curves evaluated at the effective level
            this.stats[0] = this.stats[1] = (short) (HeroTables.statCurves[curve][0][0] * level * level * level / 100 + HeroTables.statCurves[curve][0][1] * level * level / 100 + HeroTables.statCurves[curve][0][2] * level / 100 + HeroTables.statCurves[curve][0][3] / 100);
            this.stats[4] = (short) (HeroTables.statCurves[curve][4][0] * level * level * level / 100 + HeroTables.statCurves[curve][4][1] * level * level / 100 + HeroTables.statCurves[curve][4][2] * level / 100 + HeroTables.statCurves[curve][4][3] / 100);
            this.stats[5] = (short) (HeroTables.statCurves[curve][5][0] * level * level * level / 100 + HeroTables.statCurves[curve][5][1] * level * level / 100 + HeroTables.statCurves[curve][5][2] * level / 100 + HeroTables.statCurves[curve][5][3] / 100);
            this.removeFlag(1074266112);
            // Applied once at setup, before the start state is chosen.
            this.applyGravityStep();
            if (this.flagBoss) {
                this.setState(9);
                this.playAnim(25);
            } else {
                this.setState(0);
                this.playAnim(4);
            }
            this.homeX = this.posX;
            this.homeY = this.posY;
            return;
        }
        this.updateHit();
        // touchedEdge, read next, reflects this scan, so the turn uses this tick's tiles.
        this.scanTiles(Actor.boxA, this.facingSign(), 0);
        if (this.touchedEdge) {
            this.mirrorX();
            this.setState(0);
            this.playAnim(4);
        }
        this.updateWalkerAction();
    }

    /**
     * Shared by the walker and the bomb. States 2, 5, 7 and 8, and any id not listed, do nothing
     * here.
     */
    private void updateWalkerAction() {
        switch (this.actionId) {
            case 3: {
                this.updateAttack();
                break;
            }
            case 1: {
                this.updateWait();
                break;
            }
            case 0: {
                this.updateApproach();
                break;
            }
            // After 200 ticks the actor returns home and sets the setup flag again, so its next
            // update reruns setup.
            case 495: {
                ++this.idleTicks;
                if (this.idleTicks >= 200) {
                    this.setState(9);
                    this.playAnim(25);
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                    this.addFlag(1074266112);
                    break;
                }
                break;
            }
            // Ai id 507 (the bomb) explodes in state 4; every other class uses the normal death
            // and drop step.
            case 4: {
                if (GameTables.classAiId[this.classId] == 507) {
                    this.updateExplosion();
                    break;
                }
                this.updateDying();
                break;
            }
            case 9: {
                this.updateRecover();
                break;
            }
            case 10: {
                this.updateChase();
                break;
            }
            case 2:
            case 5:
            case 7:
            case 8: {
                break;
            }
        }
    }

    /**
     * Damages an overlapping hero by statBonus[7] on frame ends. It despawns one tick after the
     * animation triggers.
     */
    private void updateExplosion() {
        if (this.isFrameEnd() && this.overlapsBox(GameManager.hero)) {
            GameManager.hero.attack(this.statBonus[7]);
        }
        if (this.hasFlag(1075838976)) {
            this.despawn(true);
        } else if (this.animation.isTriggered(4)) {
            this.addFlag(1075838976);
        }
    }

    /**
     * State 9, the flagged start, waits for its animation and then starts approaching.
     */
    private void updateRecover() {
        if (this.animation.isTriggered(4)) {
            this.setState(0);
            this.playAnim(4);
        }
    }

    /**
     * Starts chasing within 60 << 10 (240 units) horizontally and 80 << 10 (320 units) vertically.
     * This test uses a shift of 10, not the shift of 8 used elsewhere.
     */
    private void updateApproach() {
        if (Math.abs(this.posX - GameManager.hero.posX) <= 60 << 10 && Math.abs(this.posY - GameManager.hero.posY) <= 80 << 10) {
            this.setState(10);
            this.playAnim(6);
        }
    }

    /**
     * For the bomb, touching the hero goes straight to the explosion.
     */
    private void updateChase() {
        if (GameTables.classAiId[this.classId] == 507) {
            this.getBoxInto(1, Actor.boxA);
            GameManager.hero.getBoxInto(1, Actor.boxB);
            if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
                this.playAnim(21);
                this.setState(4);
            }
        }
        // Within statBonus[1] units horizontally and 20 vertically, it attacks if already facing
        // the hero (the bomb never does); otherwise it turns to face the hero.
        if (Math.abs(this.posX - GameManager.hero.posX) <= this.statBonus[1] << 8 && Math.abs(this.posY - GameManager.hero.posY) <= 20 << 8) {
            if (this.isFacing(GameManager.hero)) {
                if (GameTables.classAiId[this.classId] != 507) {
                    this.setState(3);
                    this.playAnim(8);
                    return;
                }
            } else {
                this.mirrorX();
            }
        }
        // Patrol limit: the actor turns when it is statBonus[0] units or more from homeX and still
        // facing outward.
        if (this.posX - this.homeX >= this.statBonus[0] << 8 && this.facingSign() == 1 || this.posX - this.homeX <= -(this.statBonus[0] << 8) && this.facingSign() == -1) {
            this.mirrorX();
        }
    }

    /**
     * State 1 ends only when animation 2 triggers; any other animation keeps it waiting.
     */
    private void updateWait() {
        if (this.animId == 2 && this.animation.isTriggered(4)) {
            this.setState(0);
            this.playAnim(4);
        }
    }

    private void updateAttack() {
        if (this.animation.isTriggered(4)) {
            // If the hero is still within 10 units, the actor faces the hero and repeats the
            // attack without leaving state 3. Otherwise it goes back to chasing.
            if (Math.abs(GameManager.hero.posX - this.posX) <= 10 << 8) {
                this.faceToward(GameManager.hero);
                this.playAnim(8);
            } else {
                this.setState(10);
                this.playAnim(6);
            }
        }
        // A frame with a nonzero event spawns a projectile effect from box 2. Other frames use the
        // melee key-frame hit.
        if (this.isFrameEnd() && this.frameEvent() != 0) {
            this.getBoxInto(2, Actor.boxA);
            Effects.spawn(Actor.boxA[0] << 8, Actor.boxA[1] << 8, this.frameEvent(), this.facingSign(), this.stats[4]);
        } else {
            this.hitHeroOnKeyFrame();
        }
    }

    /**
     * Drops appear on the tick the death animation triggers, and the actor despawns on the
     * following tick.
     */
    private void updateDying() {
        if (this.hasFlag(1075838976)) {
            this.despawn(true);
        } else if (this.animation.isTriggered(4)) {
            // Map 0 gets no item or orb drops. Elsewhere the two drops use class ids from hero
            // fields 16404 and 16400 and fly out left and right from 30 units above.
            if (GameManager.currentMapId != 0) {
                short leftDropClassId = GameManager.hero.getActorField(16404);
                short expOrbClassId = GameManager.hero.getActorField(16400);
                Actor leftDrop = Actor.spawnActor(leftDropClassId, this.posX, this.posY - 7680, this.facingSign() == -1);
                if (leftDrop != null) {
                    leftDrop.velX = -768;
                    leftDrop.velY = -2560;
                    leftDrop.accY = 512;
                }
                Actor expOrb = (Monster)Actor.spawnActor(expOrbClassId, this.posX, this.posY - 7680, this.facingSign() == -1);
                if (expOrb != null) {
                    expOrb.velX = 768;
                    expOrb.velY = -2560;
                    expOrb.accY = 512;
                }
                // Orb value is statBonus[7] / 10 + 1, or 1 below 10: 45 gives 5.
                if (this.statBonus[7] < 10) {
                    Monster.expOrbValue = 1;
                } else {
                    Monster.expOrbValue = this.statBonus[7] / 10 + 1;
                }
            }
            Monster coin;
            // Coins drop only when statBonus[4] is positive, using class statBonus[5].
            if (this.statBonus[4] > 0 && ArrayIo.randomRange(0, 100) <= 100 && (coin = (Monster)Actor.spawnActor(this.statBonus[5], this.posX, this.posY, true)) != null) {
                int roll;
                // Rolls up to 70 give a 1-coin, up to 95 a 10-coin, and higher rolls a 20-coin.
                // The coin's animation matches its value.
                if ((roll = ArrayIo.randomRange(0, 99)) <= 70) {
                    coin.coinValue = 1;
                } else if (roll <= 95) {
                    coin.coinValue = 10;
                } else {
                    coin.coinValue = 20;
                }
                if (coin.coinValue >= 20) {
                    coin.playAnim(2);
                } else if (coin.coinValue >= 10) {
                    coin.playAnim(1);
                } else if (coin.coinValue == 1) {
                    coin.playAnim(0);
                }
            }
            this.addFlag(1075838976);
        }
    }

    private void updateHit() {
        // Hit reactions on animations 0 and 1 return to approach once they finish.
        if ((this.animId == 1 || this.animId == 0) && this.animation.isTriggered(4)) {
            this.setState(0);
            this.playAnim(4);
        }
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.playAnim(21);
                this.setState(4, true);
                // Death effect statBonus[12] is skipped when it is -1.
                if (this.statBonus[12] != -1) {
                    Effects.spawn(this.posX, this.posY, this.statBonus[12], GameManager.hero.facingSign(), 0);
                }
            } else if (!this.isFacing(GameManager.hero)) {
                this.faceToward(GameManager.hero);
                this.setState(3);
                this.playAnim(8);
            }
            this.removeFlag(1074790400);
            this.animation.clearFlag(4);
        }
        this.getBoxInto(1, Actor.boxA);
        GameManager.hero.getBoxInto(1, Actor.boxB);
        if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
            GameManager.hero.attack(this.stats[4]);
        }
        this.applyMotion();
    }

    /**
     * Despawns as soon as it leaves the view by more than 10 horizontally or 20 vertically.
     */
    public final void updateTransient() {
        if (this.isOutsideView(10, 20)) {
            this.despawn(false);
        }
    }

    /**
     * Alternates animations 0 and 1 each time the animation triggers. Only during animation 1 can
     * it hurt the hero, by class field 16399; when that attack succeeds it also sets flag
     * 1074790400 on the hero.
     */
    public final void updateTrap() {
        if (this.animId == 0) {
            if (this.animation.isTriggered(4)) {
                this.playAnim(1);
            }
        } else if (this.animId == 1) {
            if (this.overlapsBox(GameManager.hero) && GameManager.hero.attack(this.getActorField(16399))) {
                GameManager.hero.addFlag(1074790400);
            }
            if (this.animation.isTriggered(4)) {
                this.playAnim(0);
            }
        }
    }

    /**
     * Walks to a fixed point of the view, then drains hero stats on each frame end until its
     * animation finishes. Setup does not return, so the waypoint and state machine run on the
     * setup tick.
     */
    public final void updateWalkToWaypoint() {
        if (this.hasFlag(1074266112)) {
            this.homeX = this.posX;
            this.homeY = this.posY;
            this.side = this.classId == 27 ? 0 : 1;
            this.setState(0);
            this.playAnim(25);
            this.stats[1] = 1;
            this.stats[0] = 1;
            this.stats[5] = 20;
            this.removeFlag(1074266112);
        }
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.setState(3);
                this.playAnim(21);
                this.killed = true;
            }
            this.removeFlag(1074790400);
        }
        // Offsets from the view's top-left are 31 units (7936) for side 0 and 209 units (53504)
        // for side 1 horizontally, and 55 units (14080) vertically for both.
        if (this.side == 0) {
            this.waypointX = (CameraController.viewBounds[0] << 8) + 7936;
            this.waypointY = (CameraController.viewBounds[1] << 8) + 14080;
        } else {
            this.waypointX = (CameraController.viewBounds[0] << 8) + 53504;
            this.waypointY = (CameraController.viewBounds[1] << 8) + 14080;
        }
        int dist = ArrayIo.distance(this.waypointX - this.posX, this.waypointY - this.posY);
        switch (this.actionId) {
            case 0: {
                if (!this.animation.isTriggered(4)) break;
                this.setState(1);
                this.playAnim(4);
                break;
            }
            case 1: {
                // The snap test runs first, so the step below divides by dist only when the actor
                // is more than 5 units off the waypoint on some axis.
                if (Math.abs(this.posX - this.waypointX) <= 5 << 8 && Math.abs(this.posY - this.waypointY) <= 5 << 8) {
                    this.posX = this.waypointX;
                    this.posY = this.waypointY;
                    this.setState(2);
                    this.playAnim(8);
                    break;
                }
                // Moves walkSpeed along the direction to the waypoint: with dx 7680, dy 0 and dist
                // 7680, the step is 768.
                this.posX += (this.waypointX - this.posX) * this.walkSpeed / dist;
                this.posY += (this.waypointY - this.posY) * this.walkSpeed / dist;
                break;
            }
            // Held on the waypoint. Each frame end drains one fortieth of a hero value: a
            // currentStats[1] of 400 removes 10.
            case 2: {
                this.posX = this.waypointX;
                this.posY = this.waypointY;
                if (this.isFrameEnd()) {
                    int drain;
                    // Side 0 takes from its own stats[0] and the hero's currentStats[0], and sets
                    // the flag on the hero at zero. Side 1 takes from stats[2] and
                    // currentStats[2], then clamps the hero's stats.
                    if (this.side == 0) {
                        drain = GameManager.hero.currentStats[1] / 40;
                        this.stats[0] -= drain;
                        GameManager.hero.currentStats[0] -= drain;
                        if (GameManager.hero.currentStats[0] <= 0) {
                            GameManager.hero.addFlag(1074790400);
                        }
                    } else {
                        drain = GameManager.hero.currentStats[3] / 40;
                        this.stats[2] -= drain;
                        GameManager.hero.currentStats[2] -= drain;
                        GameManager.hero.clampStats();
                    }
                }
                if (!this.animation.isTriggered(4)) break;
                this.setState(3);
                this.playAnim(21);
                this.posX = this.waypointX;
                this.posY = this.waypointY;
                break;
            }
            // Reached both after draining and after a kill. The actor despawns when animation 21
            // triggers.
            case 3: {
                if (!this.animation.isTriggered(4)) break;
                this.despawn(true);
            }
        }
    }

    /**
     * Flier that dashes away from home in its facing direction while bobbing vertically. It then
     * hides off-screen for 200 ticks and respawns at home. Setup does not return, so the state
     * machine also runs on the setup tick.
     */
    public final void updateDashCharge() {
        if (this.hasFlag(1074266112)) {
            this.homeX = this.posX;
            this.homeY = this.posY;
            this.statBonus[0] = this.getActorField(16399);
            this.stats[0] = 5;
            this.stats[1] = 5;
            this.stats[4] = this.getActorField(16407);
            this.stats[5] = 20;
            this.setState(0);
            this.playAnim(24);
            this.idleTicks = 0;
            this.hasCommand = true;
            this.removeFlag(1074266112);
        }
        if (this.hasFlag(1074790400)) {
            if (this.stats[0] <= 0) {
                this.setState(2);
                this.playAnim(21);
                this.killed = true;
            }
            this.removeFlag(1074790400);
        }
        switch (this.actionId) {
            // Starts the dash at 1280 once the start animation triggers.
            case 0: {
                if (!this.animation.isTriggered(4)) break;
                this.setState(1);
                this.playAnim(6);
                this.velX = 1280;
                break;
            }
            // After 200 ticks hidden it returns home and sets the setup flag again, so the next
            // tick reruns setup with full health.
            case 3: {
                ++this.idleTicks;
                if (this.idleTicks >= 200) {
                    this.idleTicks = 0;
                    this.posX = this.homeX;
                    this.posY = this.homeY;
                    this.addFlag(1074266112);
                    this.setState(0);
                    break;
                }
                break;
            }
            // Reached both when the dash ends and when the actor is killed. Only a kill spawns the
            // orb from hero field 16400 and effect field 16412.
            case 2: {
                if (!this.animation.isTriggered(4)) break;
                if (this.killed) {
                    Actor drop = (Monster)Actor.spawnActor(GameManager.hero.getActorField(16400), this.posX, this.posY - 7680, this.facingSign() == -1);
                    if (drop != null) {
                        drop.velX = 768;
                        drop.velY = -2560;
                        drop.accY = 512;
                    }
                    Monster.expOrbValue = 1;
                }
                if (this.killed) {
                    Effects.spawn(this.posX, this.posY, this.getActorField(16412), 1, 0);
                }
                this.killed = false;
                this.playAnim(24);
                this.animation.clearFlag(2);
                this.animation.clearFlag(8);
                // Parked at (-50, -50) with animation flags 2 and 8 cleared while it waits to
                // respawn.
                this.posX = -50;
                this.posY = -50;
                this.setState(3);
                break;
            }
            case 1: {
                this.getBoxInto(1, Actor.boxA);
                GameManager.hero.getBoxInto(1, Actor.boxB);
                if (ArrayIo.boxesOverlap(Actor.boxA, Actor.boxB)) {
                    // Contact damage grows by 20 per GameManager.tick on top of field 16407.
                    GameManager.hero.attack(this.stats[4] + GameManager.tick * 20);
                }
                this.posX += this.velX * this.facingSign();
                // Y is homeY plus a sine of idleTicks scaled by sweepRange. The phase advances 10
                // per tick and wraps at 256.
                this.posY = this.homeY + ArrayIo.sinScaled(this.sweepRange, this.idleTicks);
                this.idleTicks = (this.idleTicks + 10) % 256;
                // The dash ends once the actor is statBonus[0] units or more from homeX; it enters
                // state 2 with animation flags 2 and 8 set.
                if (Math.abs(this.posX - this.homeX) < this.statBonus[0] << 8) break;
                this.setState(2);
                this.animation.setFlag(2);
                this.animation.setFlag(8);
                this.playAnim(24);
                break;
            }
        }
    }

    /**
     * Walks the active actor list from GameManager.activeHead through actorNext until -1.
     */
    public final void checkCollisions() {
        Actor actor;
        int slot = GameManager.activeHead;
        while (slot != -1) {
            actor = GameManager.actors[slot];
            if (actor != this && actor.hasClassFlag(0x20)) {
                // extraVelX is added once for each other actor whose class has flag 0x20, then
                // updateRiding runs because canHit returns true. With two such actors, velX gains
                // twice extraVelX.
                if (this.extraVelX != 0) {
                    this.velX += this.extraVelX;
                }
                if (actor != this && this.canHit(actor)) {
                    this.updateRiding();
                } else if (this.extraVelX != 0) {
                    this.velX -= this.extraVelX;
                }
            }
            slot = GameManager.actorNext[slot];
        }
    }

    /**
     * Accepts any actor.
     */
    public final boolean canHit(Actor other) {
        return true;
    }

    /**
     * Drawing is left entirely to Actor.paint.
     */
    public final void draw(Graphics graphics) {
        super.paint(graphics);
    }
}
