/*
 * Draws the game's full-screen overlays on a 240×320 canvas and keeps all their state in static
 * fields. The effects are weather particles, curtain and letterbox transitions, column wipes,
 * alpha fades, colour flashes, a progress bar, rising fire sprites, camera shake, and up to six
 * animated bordered windows. Each effect has a start or set method that arms its fields and a draw
 * method that advances one step per call, so the draw methods are meant to run once per frame. The
 * wipe, weather, transition, fade and bar are switched on and off by the 19-entry slot array,
 * which setSlot writes and drawActiveEffects reads through its effectActive alias. Windows live in
 * their own table, filled by addWindow and stepped by drawWindows, while applyShake works by
 * moving CameraController's camera instead of drawing.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenEffects {
    // Particle system
    public static int particleCount = 20;
    public static int rainDropCount = 30;
    /**
     * Sized by rainDropCount so both the 20 sparkles and the 30 raindrops fit; drawSparkles and
     * drawRain read and write these same arrays, and each seeds them on its own first call.
     */
    private static int[] particleX = new int[rainDropCount];
    private static int[] particleY = new int[rainDropCount];
    private static int[] particleSpeed = new int[rainDropCount];
    private static int[] particleDrift = new int[rainDropCount];
    /**
     * For sparkles a nonzero kind draws a single point and zero draws a 2×2 square; for rain only
     * zero gives the short drop.
     */
    private static byte[] particleKind = new byte[rainDropCount];
    private static int windDirection;
    private static int windTimer;
    /**
     * While false, the matching draw method only seeds the particle arrays and returns, so the
     * first active frame of each weather effect draws nothing.
     */
    private static boolean sparkleInitialized = false;
    private static boolean rainInitialized = false;
    public static boolean effectsEnabled = true;
    public static int fallSpeedBase = 10;
    public static int fallSpeedVariance = 3;
    public static int windIntervalBase = 20;

    // Transition effect
    public static int transitionStep;
    /**
     * Set by startTransition to a value from 0 to 6 and stepped by drawTransition; 3 means
     * finished and 6 means the screen is redrawn through ArrayIo.drawScreen.
     */
    public static int transitionState;
    /**
     * Curtain heights in pixels at step 0 for states 0, 1 and 2; the values 64 and 32 give the
     * letterbox bars that state 0 holds.
     */
    public static int curtainTopOffset;
    public static int curtainBottomOffset;

    // Shake effect
    private static int shakeStrength;
    /**
     * Remaining shake frames; applyShake counts it down to zero.
     */
    private static int shakeTimer;

    // Wipe effect
    public static int wipeStep = -1;
    private static byte wipeType;

    // Fade effect
    public static byte fadeDirection;
    public static int fadeStep;
    private static int fadeAlpha;
    /**
     * Only the low 24 bits matter; drawFade puts the alpha above them to form an ARGB value.
     */
    private static int fadeColorRgb;
    /**
     * Corners of the whole 240×320 screen, used for the translucent fill in drawFade.
     */
    private static final int[] fadePolygonX = { 0, 240, 240, 0 };
    private static final int[] fadePolygonY = { 0, 0, 320, 320 };

    // Flash effect
    public static boolean flashReset;
    public static boolean flashBlackWhite;
    public static boolean flashWhiteRed;
    public static boolean flashRedOnly;
    /**
     * Frame counter whose parity picks the flash colour; drawFlash wraps it back after it passes
     * 101.
     */
    public static int flashFrame = 0;

    // Effect slots
    private static int[] slotValues = new int[19];
    /**
     * Same array object as slotValues, so values written through setSlot show up here, and
     * drawWipe's direct -1 store shows up in getSlots.
     */
    public static int[] effectActive = slotValues;
    public static boolean paused;
    public static int spareCounter;

    // Window effects
    public static int checksumSeed = -1877079028;
    public static int repeatCount = 1;
    public static int lastRegionX = -1;
    public static int lastRegionY = -1;
    public static int lastRegionZ = -1;
    public static boolean windowsBusy = false;
    /**
     * Six rows, one per window: [0] state (0 means free), [1] to [4] x, y, width and height, [5]
     * frame style, [6] and [7] horizontal and vertical inset counters, [8] pulse phase for state
     * 4, [9] the opening state remembered for closing.
     */
    public static int[][] windows = new int[6][10];
    /**
     * Counts drawWindow calls in state 1 across all windows; any animating window resets it.
     */
    private static int windowFrame;

    // Progress bar
    public static int barTotal;
    public static int barValue;
    public static int barColor = 11474535;

    // Fire particle effect
    public static int[] fireParticles = new int[100];
    public static Image fireImage = null;
    /**
     * Three source rectangles given as x, y, width, height, each 15×13, laid side by side at x 0,
     * 15 and 30.
     */
    public static int[] fireFrameRegions = new int[] { 0, 0, 15, 13, 15, 0, 15, 13, 30, 0, 15, 13 };
    public static boolean fireLoaded = false;

    /**
     * Wraps particles into the window from offset to offset plus size in world coordinates and
     * draws them relative to the offset, so the sparkles stay on screen while the camera moves.
     */
    private static void drawSparkles(Graphics g, int offsetX, int offsetY, int width, int height) {
        Random rand = new Random();

        if (!sparkleInitialized) {
            for (int i = 0; i < particleCount; i++) {
                // nextInt() % 100 lies in -99..99, so a start point can sit almost one width
                // before offsetX; the wrap below brings it into range on the first moving frame.
                particleX[i] = rand.nextInt() % 100 * width / 100 + offsetX;
                particleY[i] = rand.nextInt() % 100 * height / 100 + offsetY;
                // Drift is -1, 0 or 1 pixels per frame.
                particleDrift[i] = rand.nextInt() % 2;
                particleKind[i] = (byte) (rand.nextInt() % 2);
            }

            sparkleInitialized = true;
            return;
        }

        g.setColor(255, 0, 0);
        if (effectsEnabled) {
            // The wind timer counts down one per frame; at 1 or below it is refilled and a new
            // wind direction is picked.
            if (windTimer > 1) {
                windTimer--;
            } else {
                // With the default base of 20 the new interval is 13 to 27 frames, since nextInt()
                // % 8 spans -7..7.
                windTimer = windIntervalBase + rand.nextInt() % 8;
                windDirection = rand.nextInt() % 2;

                // % 2 of a signed int gives -1, 0 or 1; looping until the result is nonzero forces
                // a left or right wind.
                while (windDirection == 0) {
                    windDirection = rand.nextInt() % 2;
                }
            }
        }

        for (int i = 0; i < particleCount; i++) {
            if (effectsEnabled) {
                particleX[i] += particleDrift[i];
                particleY[i]++;
                // Wraps into the window. For example, width 240, offsetX 100 and x 340 give
                // (340-100+240)%240+100 = 100. Adding width first keeps the operand positive for a
                // particle just left of the window, since Java's % keeps the sign of the left
                // side.
                particleX[i] = (particleX[i] - offsetX + width) % width + offsetX;
                particleY[i] = (particleY[i] - offsetY + height) % height + offsetY;

                if (windTimer <= 1) {
                    int roll;
                    // roll spans -9..9, so -9, -8 and -7 (3 of 19 values) give a particle its own
                    // random direction, while the rest follow windDirection.
                    if ((roll = rand.nextInt() % 10) < -6) {
                        particleDrift[i] = rand.nextInt() % 2;

                        while (particleDrift[i] == 0) {
                            particleDrift[i] = rand.nextInt() % 2;
                        }
                    } else {
                        particleDrift[i] = windDirection;
                    }
                }
            }

            // Kind comes from % 2 and may be -1, 0 or 1; both nonzero values draw a single point.
            if (particleKind[i] != 0) {
                g.drawLine(particleX[i] - offsetX, particleY[i] - offsetY, particleX[i] - offsetX,
                        particleY[i] - offsetY);
            } else {
                // drawRect with size 1 outlines a 2×2 pixel square.
                g.drawRect(particleX[i] - offsetX, particleY[i] - offsetY, 1, 1);
            }
        }
    }

    /**
     * Moves each drop diagonally down and left at a fixed speed for its kind, wraps it in the same
     * offset window as drawSparkles, and draws it relative to the offset.
     */
    private static void drawRain(Graphics g, int offsetX, int offsetY, int width, int height) {
        Random rand = new Random();

        if (!rainInitialized) {
            for (int i = 0; i < rainDropCount; i++) {
                // Drops start evenly spaced 8 pixels apart, 0 to 232 for 30 drops, and only their
                // heights are random.
                particleX[i] = i * 8;
                particleY[i] = rand.nextInt() % 100 * height / 100 + offsetY;
                particleSpeed[i] = fallSpeedBase + rand.nextInt() % 6;
                particleDrift[i] = Math.abs(fallSpeedVariance + rand.nextInt() % 5);
                // % 6 gives -5..5, so only about one drop in eleven is kind 0, the short, slower
                // one.
                particleKind[i] = (byte) (rand.nextInt() % 6);
            }

            rainInitialized = true;
            return;
        }

        g.setColor(167, 167, 167);
        if (effectsEnabled && windTimer <= 1) {
            windTimer = windIntervalBase + rand.nextInt() % 80;
            windDirection = Math.abs(rand.nextInt() % 5);
        }

        for (int i = 0; i < rainDropCount; i++) {
            if (effectsEnabled) {
                // Kind 0 moves 3 left and 5 down per frame; other kinds move 5 left and 7 down.
                if (particleKind[i] == 0) {
                    particleY[i] += 5;
                    particleX[i] -= 3;
                } else {
                    particleY[i] += 7;
                    particleX[i] -= 5;
                }

                particleY[i] = (particleY[i] - offsetY + height) % height + offsetY;
                particleX[i] = (particleX[i] - offsetX + width) % width + offsetX;

                int roll;
                // roll spans -9..9: only 9 raises the drift and -9 to 1 lower it, and the checks
                // below keep it between 0 and 5 after each update.
                if ((roll = rand.nextInt() % 10) > 8) {
                    particleDrift[i]++;
                }

                if (roll < 2) {
                    particleDrift[i]--;
                }

                if (particleDrift[i] < 0) {
                    particleDrift[i] = 0;
                }

                if (particleDrift[i] > 5) {
                    particleDrift[i] = 4;
                }
            }

            if (particleKind[i] == 0) {
                g.drawLine(particleX[i] - offsetX, particleY[i] - offsetY, particleX[i] - offsetX - 1,
                        particleY[i] - offsetY + 1);
            } else {
                // The long streak runs 7 left and 13 down from the drop's point, roughly along the
                // direction it moves.
                g.drawLine(particleX[i] - offsetX, particleY[i] - offsetY, particleX[i] - offsetX - 7,
                        particleY[i] - offsetY + 13);
            }
        }
    }

    /**
     * Arms one transition state. Types 0, 1, 2, 4 and 5 switch slot 8 on so drawActiveEffects
     * starts calling drawTransition, type 3 switches it off, and types outside 0 to 6 change
     * nothing.
     */
    public static final void startTransition(int type) {
        // Type 1 opens the curtains: the step falls from 15, and the curtain offsets already set
        // are kept.
        if (type == 1) {
            transitionState = 1;
            transitionStep = 15;
            setSlot(1, 8);
            return;
        }

        // Type 2 closes the curtains from the current offsets, then hands over to type 6.
        if (type == 2) {
            transitionState = 2;
            transitionStep = 0;
            setSlot(1, 8);
            return;
        }

        // Type 4 slides the letterbox bars in over 16 frames, then becomes type 0.
        if (type == 4) {
            curtainTopOffset = 0;
            curtainBottomOffset = 0;
            transitionState = 4;
            transitionStep = 0;
            setSlot(1, 8);
            return;
        }

        // Type 5 slides the letterbox bars out from 64 and 32 pixels, then ends as type 3.
        if (type == 5) {
            curtainTopOffset = 64;
            curtainBottomOffset = 32;
            transitionState = 5;
            transitionStep = 15;
            setSlot(1, 8);
            return;
        }

        // Type 0 holds the letterbox: offsets 64 and 32 with the step pinned at 0.
        if (type == 0) {
            transitionStep = 0;
            curtainTopOffset = 64;
            curtainBottomOffset = 32;
            transitionState = 0;
            setSlot(1, 8);
            return;
        }

        // Type 3 ends the transition with zero curtain heights and slot 8 off.
        if (type == 3) {
            transitionState = 3;
            curtainTopOffset = 0;
            curtainBottomOffset = 0;
            transitionStep = 0;
            setSlot(0, 8);
            return;
        }

        // Type 6 draws the screen through ArrayIo.drawScreen now, and again on every later
        // drawTransition call while slot 8 stays on.
        if (type == 6) {
            ArrayIo.drawScreen(GameManager.gfx, 0, 0, 320);
            transitionState = 6;
            return;
        }
    }

    /**
     * First advances the step for the current state, possibly switching state through
     * startTransition. It then turns the step into top and bottom black bar heights for whatever
     * state is now current.
     */
    public static final void drawTransition(Graphics g) {
        int topHeight;
        int bottomHeight;
        int curtainStep;

        if (transitionState == 1) {
            // From 15, this draws 15 frames at steps 14 down to 0; the next call ends the
            // transition through type 3.
            if (--transitionStep < 0) {
                transitionStep = 0;
                startTransition(3);
            }
        } else if (transitionState == 2) {
            // The step runs 1 to 15; at 16 it clamps and switches to type 6.
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                startTransition(6);
            }
        } else if (transitionState == 4) {
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                startTransition(0);
            }
        } else if (transitionState == 5) {
            transitionStep--;
            if (transitionStep < 0) {
                transitionStep = 0;
                startTransition(3);
            }
        } else if (transitionState == 0) {
            // Holding state: the step stays 0 so the bars stay at the curtain offsets.
            transitionStep = 0;
        }

        if (transitionState == 6) {
            ArrayIo.drawScreen(GameManager.gfx, 0, 0, 320);
        }

        if (transitionState == 2 || transitionState == 1 || transitionState == 0) {
            curtainStep = transitionStep > 15 ? 15 : transitionStep;
            // Height grows from the offset to 161 at step 15, and two bars of 161 overlap on the
            // 320-pixel screen. For example, offsets 0 and step 8 give 8 × 161 / 15 = 85 for both
            // bars; from the letterbox the top is 64 + 8 × 97 / 15 = 115.
            topHeight = curtainTopOffset + curtainStep * (160 - curtainTopOffset + 1) / 15;
            bottomHeight = curtainBottomOffset + curtainStep * (160 - curtainBottomOffset + 1) / 15;
        } else if (transitionState == 4 || transitionState == 5) {
            curtainStep = transitionStep;
            // Letterbox bars scale linearly to 64 at the top and 32 at the bottom; step 8 gives 34
            // and 17.
            topHeight = curtainStep * 64 / 15;
            bottomHeight = curtainStep * 32 / 15;
        } else {
            curtainStep = 0;
            topHeight = 0;
            bottomHeight = 0;
        }

        // Resets the clip so the bars reach the full screen whatever clip earlier drawing left.
        g.setClip(0, 0, 240, 320);

        g.setColor(0);
        g.fillRect(0, 0, 240, topHeight);
        g.fillRect(0, 320 - bottomHeight, 240, bottomHeight);

        // Edges are skipped only when curtainStep is 15, that is, with the curtains fully closed
        // or the letterbox fully in.
        if (curtainStep != 15) {
            g.setColor(4276545);
            g.drawLine(0, topHeight, 240, topHeight);
            g.drawLine(0, 320 - bottomHeight - 1, 240, 320 - bottomHeight - 1);
            g.setColor(6974058);
            g.drawLine(0, topHeight + 1, 240, topHeight + 1);
            g.drawLine(0, 320 - bottomHeight - 2, 240, 320 - bottomHeight - 2);
        }
    }

    /**
     * A zero strength or duration keeps the previous value, so either can be changed alone.
     * Duration becomes frames of 50 ms each, so 500 ms gives 10 frames.
     */
    public static final void startShake(int strength, int durationMs) {
        if (strength != 0) {
            shakeStrength = strength;
        }

        if (durationMs != 0) {
            shakeTimer = durationMs / 50;
        }
    }

    /**
     * Call once per frame before drawing. Even timer values push the camera by +strength on both
     * axes and odd ones pull it back, so an even frame count leaves the camera where it began and
     * an odd one leaves it offset by -strength.
     */
    public static final void applyShake() {
        if (shakeTimer > 0) {
            if ((shakeTimer & 1) == 0) {
                CameraController.cameraX += shakeStrength;
                CameraController.cameraY += shakeStrength;
            } else {
                CameraController.cameraX -= shakeStrength;
                CameraController.cameraY -= shakeStrength;
            }

            shakeTimer--;
        }
    }

    /**
     * Types 0 and 3 uncover the screen and other types cover it; the animation starts on the next
     * drawWipe call through slot 2.
     */
    public static final void startWipe(byte type) {
        wipeType = type;
        wipeStep = -1;
        setSlot(1, 2);
    }

    /**
     * Returns true when one of the 20 animation frames was drawn, and false after that.
     */
    public static final boolean drawWipe(Graphics g) {
        wipeStep++;
        if (wipeStep >= 0 && wipeStep < 20) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            // Types 0 and 3 run the step backward from 20 to 1, shrinking the bars; other types
            // grow it from 0 to 19.
            int step = wipeType != 0 && wipeType != 3 ? wipeStep : 20 - wipeStep;

            for (int i = 0; i < 12; i++) {
                // Twelve bars at 20-pixel spacing, each step × 2 wide; from step 10 on they meet
                // and cover the screen. Step 5 gives 10-pixel bars over half the width.
                g.fillRect(i * 20, 0, step * 2, 320);
            }
            return true;
        } else {
            // Type 2 keeps the screen covered with overlapping 40-pixel bars on every later call
            // and leaves slot 2 on.
            if (wipeType == 2) {
                for (int i = 0; i < 12; i++) {
                    g.fillRect(i * 20, 0, 40, 320);
                }
                return false;
            } else {
                setSlot(0, 2);
                // Stores -1 rather than 0 straight into the shared slot array; drawActiveEffects
                // treats it as off, like 0.
                effectActive[2] = -1;
                wipeStep = -1;
                wipeType = -1;
                return false;
            }
        }
    }

    /**
     * Direction 1 fades the colour in from transparent; any other value fades it out from opaque.
     */
    public static final void startFade(byte direction, int alpha, int speed) {
        if (direction == 1) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }

        fadeDirection = direction;
        // 12750 is 255 × 50, so the fade spans about speed / 50 frames. Speed 1000 gives a step of
        // 12 and about 22 frames; speed 0 throws ArithmeticException.
        fadeStep = 12750 / speed;
        setSlot(1, 10);
    }

    /**
     * Steps alpha and fills the screen. A fade-in stays on and keeps drawing the opaque colour
     * after reaching 255; a fade-out turns slot 10 off once alpha hits 0, still drawing that last,
     * fully transparent frame.
     */
    public static final void drawFade(Graphics g) {
        if (fadeDirection == 1) {
            fadeAlpha += fadeStep;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
            }
        } else {
            fadeAlpha -= fadeStep;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                setSlot(0, 10);
            }
        }

        // ARGB value: alpha in the top byte over the 24-bit colour.
        int color = fadeAlpha << 24 | fadeColorRgb;
        g.setClip(0, 0, 240, 320);
        // Graphics.setColor ignores the top byte, so only the fully opaque case uses plain
        // fillRect; partial alpha passes the ARGB value to directGfx.fillPolygon instead.
        if (fadeAlpha >= 255) {
            g.setColor(color);
            g.fillRect(0, 0, 242, 320);
        } else {
            GameManager.directGfx.fillPolygon(fadePolygonX, 0, fadePolygonY, 0, 4, color);
        }
    }

    /**
     * Turns every flash off and unpauses.
     */
    public static final void clearFlashes() {
        flashReset = false;
        flashBlackWhite = false;
        flashWhiteRed = false;
        flashRedOnly = false;
        setPaused(false);
    }

    /**
     * Each enabled flag clears the whole screen to one of its two colours, chosen by frame parity;
     * if several flags are on, the last one in this order wins.
     */
    public static final void drawFlash(Graphics g) {
        // 102 wraps to 0 and the increment makes it 1, so parity keeps alternating across the wrap
        // (102 even, then 1 odd).
        if (flashFrame > 101) {
            flashFrame = 0;
        }

        flashFrame++;
        int color;

        if (flashBlackWhite) {
            if (flashFrame % 2 == 0) {
                color = 0;
            } else {
                color = 16777215;
            }

            GameManager.clearScreen(g, color);
        }

        if (flashWhiteRed) {
            if (flashFrame % 2 == 0) {
                color = 16777215;
            } else {
                color = 16711680;
            }

            GameManager.clearScreen(g, color);
        }

        if (flashRedOnly) {
            if (flashFrame % 2 == 0) {
                color = 0;
            } else {
                color = 16711680;
            }

            GameManager.clearScreen(g, color);
        }
    }

    /**
     * The value comes first, then the slot; indices outside 0 to 18 are ignored.
     */
    public static final void setSlot(int value, int slot) {
        if (slot >= 0 && slot < 19) {
            slotValues[slot] = value;
            if (value <= 0) {
                return;
            }
        }
    }

    /**
     * Returns the live array, not a copy, so a caller's writes change which effects
     * drawActiveEffects runs.
     */
    public static final int[] getSlots() {
        return slotValues;
    }

    /**
     * Turns every effect off, including the -1 that drawWipe leaves in slot 2.
     */
    public static final void clearSlots() {
        for (int i = 0; i < slotValues.length; i++) {
            slotValues[i] = 0;
        }
    }

    /**
     * Draws each switched-on effect once in a fixed order: wipe, sparkles, rain, transition, fade,
     * then the bar. Later effects paint over earlier ones, and only values above zero count as on.
     */
    public static final void drawActiveEffects(Graphics g) {
        if (effectActive[2] > 0) {
            drawWipe(g);
        }

        if (effectActive[5] > 0) {
            // Weather uses the camera position as the origin of its wrap window, so particles are
            // kept in world space and scroll against the map.
            drawSparkles(g, CameraController.cameraX, CameraController.cameraY, 240, 320);
        }

        if (effectActive[6] > 0) {
            drawRain(g, CameraController.cameraX, CameraController.cameraY, 240, 320);
        }

        if (effectActive[8] > 0) {
            drawTransition(g);
        }

        if (effectActive[10] > 0) {
            drawFade(g);
        }

        // The bar draws only when GameManager.screen is 4, even with slot 14 on.
        if (effectActive[14] > 0 && GameManager.screen == 4) {
            drawBar(g);
        }
    }

    public static final void setPaused(boolean paused) {
        if (ScreenEffects.paused == paused) {
            return;
        }

        ScreenEffects.paused = paused;
    }

    /**
     * Claims the first free row (state 0) and returns its index, or -1 when all six rows are in
     * use. Insets start at their maximum, so opening states begin as a thin strip or point at the
     * centre and grow outward.
     */
    public static final int addWindow(int x, int y, int width, int height, int type, int frameStyle, int phase) {
        int index = -1;

        for (int i = 0; i < 6; i++) {
            if (windows[i][0] == 0) {
                windows[i][0] = type;
                windows[i][1] = x;
                windows[i][2] = y;
                windows[i][3] = width;
                windows[i][4] = height;
                windows[i][5] = frameStyle;
                if (windows[i][0] == 4) {
                    // Type 4 insets are in single pixels; width 80 gives 19.
                    windows[i][6] = width / 4 - 1;
                    windows[i][7] = height / 4 - 1;
                } else if (windows[i][0] == 2) {
                    // Opening insets count 6-pixel steps. Width 180 gives 180 / 2 / 6 - 1 = 14, an
                    // inset of 84 pixels a side, so the first frame is 12 pixels wide.
                    windows[i][6] = width / 2 / 6 - 1;
                    windows[i][7] = height / 2 / 6 - 1;
                } else if (windows[i][0] == 6) {
                    // Type 6 opens only vertically; type 5 below opens only horizontally.
                    windows[i][6] = 0;
                    windows[i][7] = height / 2 / 6 - 1;
                } else if (windows[i][0] == 5) {
                    windows[i][6] = width / 2 / 6 - 1;
                    windows[i][7] = 0;
                }

                windows[i][8] = phase;
                index = i;
                // Setting i to 6 ends the loop after the first free row.
                i = 6;
            }
        }

        return index;
    }

    /**
     * Frees all six rows and clears windowsBusy; the other columns are left as they are.
     */
    public static final void clearWindows() {
        if (windows == null) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            windows[i][0] = 0;
        }

        windowsBusy = false;
    }

    /**
     * Frees one row at once, with no closing animation.
     */
    public static final void removeWindow(int index) {
        if (windows == null || index < 0) {
            return;
        }

        windows[index][0] = 0;
    }

    /**
     * Switches an opened window to the closing state that matches how it opened: 2 to 3, 5 to 7, 6
     * to 8. Any other remembered value leaves it unchanged.
     */
    public static final void startWindowAnimation(int index) {
        if (windows == null) {
            return;
        }

        if (windows[index][9] == 2) {
            windows[index][0] = 3;
        } else if (windows[index][9] == 5) {
            windows[index][0] = 7;
        } else if (windows[index][9] == 6) {
            windows[index][0] = 8;
        }
    }

    /**
     * Steps and draws every row; free rows draw nothing.
     */
    public static final void drawWindows(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (windows == null) {
            return;
        }

        for (int i = 0; i < 6; i++) {
            drawWindow(g, i);
        }
    }

    /**
     * Advances one window's state machine by repeatCount steps and draws only the state after the
     * last step, so repeatCount sets the animation speed.
     */
    public static final void drawWindow(Graphics g, int index) {
        if (index < 0) {
            Debug.assertTrue(false, "windowID không chính xác");
            return;
        }

        int i;
        int offset;

        // States: 1 opened, 2, 5 and 6 opening, 3, 7 and 8 closing, 4 pulsing; 0 and unknown
        // states draw nothing.
        switch (windows[index][0]) {
            case 1:
                drawWindowFrame(g, windows[index][1], windows[index][2], windows[index][3], windows[index][4],
                        windows[index][5], 0);
                // windowsBusy becomes true on the fourth state-1 draw with no animating window
                // drawn in between.
                windowFrame++;
                if (windowFrame > 3) {
                    windowsBusy = true;
                }
                break;
            case 2:
            case 5:
            case 6:
                windowFrame = 0;
                windowsBusy = false;

                // Opening: each step lowers the insets by one 6-pixel unit until both are 0; then
                // the state is stored in [9] and the window becomes state 1.
                for (i = 0; i < repeatCount; i++) {
                    int offsetX;
                    int offsetY;

                    if (windows[index][0] == 2) {
                        offsetX = windows[index][6] * 6;
                        offsetY = windows[index][7] * 6;
                    } else {
                        offsetX = windows[index][6] * 6;
                        offsetY = windows[index][7] * 6;
                    }

                    if (i == repeatCount - 1) {
                        drawWindowFrame(g, windows[index][1] + offsetX, windows[index][2] + offsetY,
                                windows[index][3] - 2 * offsetX, windows[index][4] - 2 * offsetY, windows[index][5], 0);
                    }

                    if (windows[index][0] == 2) {
                        if (windows[index][6] > 0) {
                            windows[index][6]--;
                        }

                        if (windows[index][7] > 0) {
                            windows[index][7]--;
                        }
                    } else if (windows[index][0] == 5) {
                        if (windows[index][6] > 0) {
                            windows[index][6]--;
                        }
                    } else if (windows[index][0] == 6 && windows[index][7] > 0) {
                        windows[index][7]--;
                    }

                    // Type 5 starts with the vertical counter at 0 and type 6 with the horizontal
                    // one, so only the moving axis decides when opening ends.
                    if (windows[index][6] == 0 && windows[index][7] == 0) {
                        windows[index][9] = windows[index][0];
                        windows[index][0] = 1;
                    }
                }
                break;
            case 3:
            case 7:
            case 8:
                windowFrame = 0;
                windowsBusy = false;

                // Closing runs opening backwards: insets climb to width / 12 - 1 and height / 12 -
                // 1, and reaching that limit frees the row.
                for (i = 0; i < repeatCount; i++) {
                    int offsetX;
                    int offsetY;

                    if (windows[index][0] == 2) {
                        offsetX = windows[index][6] * 6;
                        offsetY = windows[index][7] * 6;
                    } else {
                        offsetX = windows[index][6] * 6;
                        offsetY = windows[index][7] * 6;
                    }

                    if (i == repeatCount - 1) {
                        drawWindowFrame(g, windows[index][1] + offsetX, windows[index][2] + offsetY,
                                windows[index][3] - 2 * offsetX, windows[index][4] - 2 * offsetY, windows[index][5], 0);
                    }

                    if (windows[index][0] == 3) {
                        if (windows[index][6] < windows[index][3] / 2 / 6 - 1) {
                            windows[index][6]++;
                        }

                        if (windows[index][7] < windows[index][4] / 2 / 6 - 1) {
                            windows[index][7]++;
                        }
                    } else if (windows[index][0] == 7) {
                        if (windows[index][6] < windows[index][3] / 2 / 6 - 1) {
                            windows[index][6]++;
                        }
                    } else if (windows[index][0] == 8 && windows[index][7] < windows[index][4] / 2 / 6 - 1) {
                        windows[index][7]++;
                    }

                    if (windows[index][0] == 3) {
                        if (windows[index][6] == windows[index][3] / 2 / 6 - 1
                                && windows[index][7] == windows[index][4] / 2 / 6 - 1) {
                            windows[index][0] = 0;
                        }
                    } else if (windows[index][0] == 7) {
                        if (windows[index][6] == windows[index][3] / 2 / 6 - 1) {
                            windows[index][0] = 0;
                        }
                    } else if (windows[index][0] == 8 && windows[index][7] == windows[index][4] / 2 / 6 - 1) {
                        windows[index][0] = 0;
                    }
                }
                break;
            case 4:
                windowFrame = 0;
                // Pulsing sets the shared repeatCount to 3, which also changes the speed of every
                // later opening and closing animation.
                repeatCount = 3;
                // Phase 0 grows the pixel insets toward width / 4 - 1 and height / 4 - 1, then
                // switches to phase 1, which shrinks them back to 0 and switches to phase 0 again.
                // Width 80 moves 19 pixels in about 7 frames at three steps each.
                if (windows[index][8] == 0) {
                    for (i = 0; i < repeatCount; i++) {
                        offset = windows[index][6];
                        int offsetY = windows[index][7];
                        if (i == repeatCount - 1) {
                            // Passing type 4 makes drawWindowFrame skip the dark backing fill.
                            drawWindowFrame(g, windows[index][1] + offset, windows[index][2] + offsetY,
                                    windows[index][3] - 2 * offset, windows[index][4] - 2 * offsetY, windows[index][5],
                                    windows[index][0]);
                        }

                        if (windows[index][6] < windows[index][3] / 4 - 1) {
                            windows[index][6]++;
                        }

                        if (windows[index][7] < windows[index][4] / 4 - 1) {
                            windows[index][7]++;
                        }

                        if (windows[index][6] == windows[index][3] / 4 - 1
                                && windows[index][7] == windows[index][4] / 4 - 1) {
                            windows[index][8] = 1;
                        }
                    }
                } else {
                    for (i = 0; i < repeatCount; i++) {
                        offset = windows[index][6];
                        int offsetY = windows[index][7];
                        if (i == repeatCount - 1) {
                            drawWindowFrame(g, windows[index][1] + offset, windows[index][2] + offsetY,
                                    windows[index][3] - 2 * offset, windows[index][4] - 2 * offsetY, windows[index][5],
                                    windows[index][0]);
                        }

                        if (windows[index][6] > 0) {
                            windows[index][6]--;
                        }

                        if (windows[index][7] > 0) {
                            windows[index][7]--;
                        }

                        if (windows[index][6] == 0 && windows[index][7] == 0) {
                            windows[index][8] = 0;
                        }
                    }
                }
            default:
                break;
        }
    }

    /**
     * Draws a border from GameManager.borderImages around the rectangle: image 4 tiles the left
     * and right sides, 5 the top and bottom, and 0 to 3 the top-left, bottom-left, top-right and
     * bottom-right corners. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    public static final void drawWindowFrame(Graphics g, int x, int y, int width, int height, int style, int windowType) {
        if (windowType != 4) {
            // Saves and restores the caller's colour so the backing fill does not change later
            // drawing.
            int color = g.getColor();
            g.setColor(26, 13, 13);
            g.fillRect(x - 2, y - 3, width + 5, height + 8);
            g.setColor(color);
        }

        int i;
        int bottomRightX;
        int topRightX;
        int topLeftX;
        if (GameManager.borderImages[4] != null) {
            if (GameManager.screen != 15) {
                // Side tiles step by height minus 4, so neighbours overlap by 4 pixels; screen 15
                // draws no sides.
                int sideHeight = GameManager.borderImages[4].getHeight() - 4;
                int sideWidth = GameManager.borderImages[4].getWidth();
                int count = height / sideHeight;

                for (i = 0; i < count; i++) {
                    g.drawImage(GameManager.borderImages[4], x + width - sideWidth + 6,
                            y + sideHeight / 2 + i * sideHeight - 1, 20);
                    g.drawImage(GameManager.borderImages[4], x - sideWidth - 1, y + sideHeight / 2 + i * sideHeight - 1, 20);
                }
            }

            int edgeWidth = GameManager.borderImages[5].getWidth();
            int edgeHalfHeight = GameManager.borderImages[5].getHeight() >> 1;
            // On screen 15 one extra top and bottom tile is drawn.
            int count = width / edgeWidth;
            if (GameManager.screen == 15) {
                count++;
            }

            for (i = 0; i < count; i++) {
                g.drawImage(GameManager.borderImages[5], x + edgeWidth / 2 + i * edgeWidth - 4, y - edgeHalfHeight - 4, 20);
                g.drawImage(GameManager.borderImages[5], x + edgeWidth / 2 + i * edgeWidth - 4, y + height + edgeHalfHeight + 3, 20);
            }
        }

        // Corners are skipped on screen 15. Once either image 2 or 3 exists, both are measured,
        // and their half sizes also place corners 0 and 1.
        if (GameManager.screen != 15 && (GameManager.borderImages[2] != null || GameManager.borderImages[3] != null)) {
            int topHalfWidth = GameManager.borderImages[2].getWidth() >> 1;
            int topHalfHeight = GameManager.borderImages[2].getHeight() >> 1;
            int bottomHalfWidth = GameManager.borderImages[3].getWidth() >> 1;
            int bottomHalfHeight = GameManager.borderImages[3].getHeight() >> 1;
            topLeftX = x - topHalfWidth;
            topRightX = x + width - topHalfWidth;
            bottomRightX = x + width - bottomHalfWidth;
            g.drawImage(GameManager.borderImages[0], topLeftX + 5, y - topHalfHeight + 4, 20);
            g.drawImage(GameManager.borderImages[1], x - bottomHalfWidth, y + height - bottomHalfHeight + 2, 20);
            g.drawImage(GameManager.borderImages[2], topRightX - 3, y - topHalfHeight + 4, 20);
            g.drawImage(GameManager.borderImages[3], bottomRightX - 2 + 3, y + height - bottomHalfHeight + 2, 20);
        }
    }

    /**
     * Also fills the bar, so it starts full until setBarValue lowers it.
     */
    public static final void setBarMax(int max) {
        barValue = max;
        barTotal = max;
    }

    public static final void setBarValue(int value) {
        barValue = value;
    }

    public static final void drawBar(Graphics g) {
        // Scales into 219 pixels inside the 220-wide outline: total 50 and value 20 give 87; a
        // total of 0 throws ArithmeticException.
        int filledWidth = 219 * barValue / barTotal;
        g.setColor(16777215);
        g.drawRect(10, 78, 220, 7);
        g.setColor(barColor);
        g.fillRect(11, 79, filledWidth, 6);
    }

    /**
     * Loads on the first call through initFire. Then each of the 20 particles moves up one pixel
     * per frame and draws a randomly chosen 15×13 frame of fireImage, and particles that leave the
     * top respawn.
     */
    public static final void drawFire(Graphics g) {
        initFire();

        for (int i = 0; i < 20; i++) {
            fireParticles[i * 5 + 4]++;
            // A new frame is picked on every call, which makes the flames flicker.
            int frame = ArrayIo.randomRange(0, 2);
            int posX = fireParticles[i * 5] + fireParticles[i * 5 + 2];
            // layerOffset shifts the fire with the map layer; the single wrap brings any value
            // from -240 to 480 back onto the 240-pixel width.
            posX += MapRenderer.layerOffset;
            if (posX > 240) {
                posX -= 240;
            } else if (posX < 0) {
                posX = 240 + posX;
            }

            // y rises as the counter grows: base y 150 and jitter 2 put the particle at y 148
            // minus the counter.
            int posY = fireParticles[i * 5 + 1] - fireParticles[i * 5 + 4] - fireParticles[i * 5 + 3];
            if (fireImage == null) {
                System.out.println("nơi này xuất lỗi FireImg");
            }

            g.drawRegion(
                    fireImage,
                    fireFrameRegions[frame * 4],
                    fireFrameRegions[frame * 4 + 1],
                    fireFrameRegions[frame * 4 + 2],
                    fireFrameRegions[frame * 4 + 3],
                    0,
                    posX,
                    posY,
                    0);
            // Respawn happens after drawing, so the particle's last frame is partly above the top;
            // its x shift and jitter are kept.
            if (posY < 0) {
                fireParticles[i * 5 + 4] = 0;
                fireParticles[i * 5 + 1] = ArrayIo.randomRange(70, 180);
                fireParticles[i * 5] = ArrayIo.randomRange(0, 240);
            }
        }
    }

    /**
     * The flag is set before loading, so later calls skip both the image load and the particle
     * seeding.
     */
    public static final void initFire() {
        if (fireLoaded) {
            return;
        }

        fireLoaded = true;
        if (fireImage == null) {
            fireImage = ArrayIo.loadImage("midLay01");
        }

        for (int i = 0; i < 20; i++) {
            resetFireParticle(i);
        }
    }

    /**
     * Spreads the 20 particles over four bands of x across the screen, each with its own base
     * height range: indices 0 to 5 at 0 to 60, 6 to 10 at 62 to 120, 11 to 15 at 124 to 180, and
     * 16 to 19 at 184 to 240.
     */
    private static void resetFireParticle(int index) {
        if (index <= 5) {
            fireParticles[index * 5] = ArrayIo.randomRange(0, 60);
            fireParticles[index * 5 + 1] = ArrayIo.randomRange(130, 170);
        } else if (index <= 10) {
            fireParticles[index * 5] = ArrayIo.randomRange(62, 120);
            fireParticles[index * 5 + 1] = ArrayIo.randomRange(100, 150);
        } else if (index <= 15) {
            fireParticles[index * 5] = ArrayIo.randomRange(124, 180);
            fireParticles[index * 5 + 1] = ArrayIo.randomRange(80, 160);
        } else {
            fireParticles[index * 5] = ArrayIo.randomRange(184, 240);
            fireParticles[index * 5 + 1] = ArrayIo.randomRange(140, 160);
        }

        // Negated so every particle's horizontal shift is to the left.
        fireParticles[index * 5 + 2] = -ArrayIo.randomRange(2, 8);
        fireParticles[index * 5 + 3] = ArrayIo.randomRange(0, 4);
        fireParticles[index * 5 + 4] = 0;
    }
}
