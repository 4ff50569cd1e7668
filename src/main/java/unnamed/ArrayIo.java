/*
 * Static helpers shared by the game: random ranges, tests and shifts on {left, top, right, bottom}
 * boxes, big-endian shorts and length-prefixed short arrays, angles on a 256-step turn, distances,
 * image loading and color fills. Box helpers edit the given array in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrayIo {

    public static Random random = new Random();

    // a whole number from min to max, both included
    public static final int randomRange(int min, int max) {
        if (max <= min) {
            return min;
        }
        // The >>> 1 clears the sign bit so the remainder is never negative; min 3, max 5 gives 3
        // plus 0 to 2.
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }

    // boxes are {left, top, right, bottom}
    public static final boolean boxesOverlap(short[] a, short[] b) {
        // Edges are inclusive, so boxes that only touch count as overlapping.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static final boolean inRect(int x, int y, short[] box) {
        return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    public static final void shiftBox(short[] box, int x, int y) {
        box[0] += x;
        box[1] += y;
        box[2] += x;
        box[3] += y;
    }

    // moves box by the top left corner of origin
    public static final void relativeBox(short[] box, short[] origin) {
        shiftBox(box, origin[0], origin[1]);
    }

    public static final short readShort(byte high, byte low) {
        // Masks keep the low byte from sign-extending: 0x12 and 0xFF give 0x12FF, not -1.
        return (short) ((high & 0xff) << 8 | (low & 0xff));
    }

    public static final short[] readShortArray(DataInputStream in) throws IOException {
        int count = in.readShort();
        // A negative count is the null marker that writeShortArray writes for a null array.
        if (count < 0) {
            return null;
        }
        short[] values = new short[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public static final void writeShortArray(short[] values, DataOutputStream out) throws IOException {
        if (values == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    // angles run from 0 to 255 for a whole turn; CLDC has no atan, so the first octant's
    // arc tangent of z = min / max is the polynomial 32z + z(1 - z)(9.97 + 2.7z), and the octant mirrors it
    public static final int angleOf(int dx, int dy) {
        double ax = Math.abs(dx), ay = Math.abs(dy);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // Worked: dx 1, dy 1 gives z 1 and angle 32, an eighth turn; dx -1, dy 0 gives 128; dx 0,
        // dy -1 gives 64, negated and masked to 192.
        double z = Math.min(ax, ay) / Math.max(ax, ay);
        double angle = 32 * z + z * (1 - z) * (9.97 + 2.7 * z);
        if (ay > ax) {
            angle = 64 - angle;
        }
        if (dx < 0) {
            angle = 128 - angle;
        }
        return (int) (dy < 0 ? -angle : angle) & 0xff;
    }

    /**
     * Uses the same 256-step turn as angleOf: sinScaled(100, 64) is 100.
     */
    public static final int sinScaled(int scale, int angle) {
        return (int) (scale * Math.sin(angle * Math.PI / 128));
    }

    public static final int cosScaled(int scale, int angle) {
        return (int) (scale * Math.cos(angle * Math.PI / 128));
    }

    public static final int distance(int dx, int dy) {
        // Squares are taken in double, so large deltas do not overflow int.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    // the larger side plus half the smaller one
    public static final int fastDistance(int dx, int dy) {
        dx = Math.abs(dx);
        dy = Math.abs(dy);
        // Approximate: 3 and 4 give 5 (exact 5); 10 and 10 give 15 (exact about 14.1).
        return dx > dy ? dx + dy / 2 : dy + dx / 2;
    }

    public static final Image loadImage(String name) {
        try {
            // Only an IOException is caught and turns into null; the path is /img/ plus the name
            // plus .png.
            return Image.createImage("/img/" + name + ".png");
        } catch (IOException e) {
            System.out.println("image not found: " + name);
            return null;
        }
    }

    public static final void fillTranslucent(Graphics g, int x, int y, int width, int height, int argb) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // One row of width pixels is reused for every line, so memory stays at width ints whatever
        // the height.
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int j = 0; j < height; j++) {
            // processAlpha true blends the row's alpha over what is already drawn.
            g.drawRGB(row, 0, width, x, y + j, width, 1, true);
        }
    }

    public static final void fillRect(Graphics g, int x, int y, int width, int height, int argb) {
        int alpha = argb >>> 24;
        // Alpha 0 counts as opaque, so plain 0xRRGGBB colors fill solidly; only partial alpha
        // takes the per-row blend.
        if (alpha != 0 && alpha != 0xff) {
            fillTranslucent(g, x, y, width, height, argb);
            return;
        }
        g.setColor(argb & 0xffffff);
        g.fillRect(x, y, width, height);
    }

    public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        EffectManager.drawOutlined(g, text, x, y, anchor, color, outline, (byte) 0);
    }

    public static final void drawOutlinedString(Graphics g, String text, int x, int y, int anchor, int color, int outline) {
        EffectManager.drawOutlined(g, text, x, y, anchor, color, outline, (byte) 1);
    }

    // covers the screen from the top left corner down to the given height
    public static final void drawScreen(Graphics g, int x, int y, int height) {
        // Clip is reset first so an earlier clip cannot cut the fill; the width runs to the right
        // edge of the 240-pixel screen.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(x, y, 240 - x, height - y);
    }
}
