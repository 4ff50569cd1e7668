/*
 * Plays the animations of a shared AnimLoader. setAnimation and setFrame choose a frame and load
 * its ten box values, and advanceFrame, called once per tick, counts ticks against the frame's
 * duration and moves on, looping or holding at the end. State passes between them through flags:
 * bit 1 lasts from a frame change until the next advanceFrame, bit 2 pauses, bit 4 marks the end
 * and bit 8 holds. The other getters read further fields of the current frame's info row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// plays the animations of an AnimLoader: frame timing, trigger flags and the current boxes
public class SpriteBase {

    /**
     * When set, every frame's duration is counted three times over, here and in getActionLength.
     */
    public static boolean slowMotion;

    public AnimLoader frameSet;
    public int actionIndex;
    public int frameIndex;
    public int frameTick;
    public int elapsed;
    /**
     * -1 mirrors the loaded boxes in loadBoxes.
     */
    public int direction = 1;
    /**
     * One-shot choice of the next frame; advanceFrame uses it once and sets it back to -1.
     */
    public int jumpFrame = -1;
    // 1 new frame, 2 paused, 4 end of the animation reached, 8 hold the last frame
    public int flags;
    public short[] boxData = new short[10];

    public SpriteBase(AnimLoader animLoader) {
        frameSet = animLoader;
    }

    public static final int slowFactor() {
        return slowMotion ? 3 : 1;
    }

    public final void setAnimation(int anim) {
        actionIndex = anim;
        elapsed = 0;
        // Mask 5 clears the new-frame and end bits; the pause and hold bits stay.
        flags &= ~5;
        setFrame(0);
    }

    public final void setAnimRange(int anim, int frame, int hold) {
        setAnimation(anim);
        setFrame(frame);
        if (hold == 1) {
            flags |= 8;
        }
    }

    public final void setFrame(int frame) {
        frameIndex = frame;
        frameTick = 0;
        flags |= 1;
        loadBoxes();
    }

    private void loadBoxes() {
        for (int i = 0; i < 10; i++) {
            boxData[i] = (short) frameSet.info(actionIndex, frameIndex, 1 + i);
        }
        // Mirrored boxes swap and negate their edges so left stays at or below right: -10..20
        // becomes -20..10; values 8 and 9 are only negated.
        if (direction == -1) {
            short left = boxData[0];
            boxData[0] = (short) -boxData[2];
            boxData[2] = (short) -left;
            left = boxData[4];
            boxData[4] = (short) -boxData[6];
            boxData[6] = (short) -left;
            boxData[8] = (short) -boxData[8];
            boxData[9] = (short) -boxData[9];
        }
    }

    public final void advanceFrame() {
        // The new-frame bit lasts a single tick.
        flags &= ~1;
        if (frameSet == null || (flags & 2) != 0) {
            return;
        }
        elapsed++;
        // Field 0 is the frame's duration in ticks: 4 lasts 4 ticks, or 12 in slow motion.
        if (++frameTick < frameSet.info(actionIndex, frameIndex, 0) * slowFactor()) {
            return;
        }
        int next = frameIndex + 1;
        if (jumpFrame >= 0) {
            next = jumpFrame;
            jumpFrame = -1;
        } else if (next >= frameSet.frameCount(actionIndex)) {
            // The end bit is set. With hold, the last frame stays and its counter restarts, so
            // this check runs again on each later tick.
            flags |= 4;
            if ((flags & 8) != 0) {
                frameTick = 0;
                return;
            }
            next = 0;
            elapsed = 0;
        }
        setFrame(next);
    }

    public final boolean isTriggered(int mask) {
        return (flags & mask) != 0;
    }

    public final void clearFlag(int mask) {
        flags &= ~mask;
    }

    public final void setFlag(int mask) {
        flags |= mask;
    }

    public final void setBoxValue(int index, int value) {
        boxData[index] = (short) value;
    }

    public final int frameCount(int anim) {
        return frameSet.frameCount(anim);
    }

    /**
     * Sum of all frame durations: three frames of 2 give 6, or 18 in slow motion.
     */
    public final int getActionLength(int anim) {
        int length = 0;
        for (int f = 0; f < frameSet.frameCount(anim); f++) {
            length += frameSet.info(anim, f, 0) * slowFactor();
        }
        return length;
    }

    public final byte[] frameBytes() {
        byte[] motion = new byte[4];
        for (int i = 0; i < 4; i++) {
            motion[i] = (byte) frameSet.info(actionIndex, frameIndex, 11 + i);
        }
        return motion;
    }

    public final int hitAnim(int anim, int frame) {
        return frameSet.info(anim, frame, 15);
    }

    public final int linkFrame(int anim, int frame) {
        return frameSet.info(anim, frame, 16);
    }

    public final int moveStep(int anim, int frame) {
        return frameSet.info(anim, frame, 17);
    }

    public final int moveKind(int anim, int frame) {
        return frameSet.info(anim, frame, 18);
    }

    public final boolean isKeyFrame(int anim, int frame) {
        return frameSet.info(anim, frame, 19) != 0;
    }

    public final int frameEvent(int anim, int frame) {
        return frameSet.info(anim, frame, 20);
    }

    public final void dispose() {
        frameSet = null;
    }

    public final void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flipped, short[] clip) {
        if (frameSet == null) {
            return;
        }
        frameSet.draw(g, anim, frame, x, y, flipped, clip);
    }
}
