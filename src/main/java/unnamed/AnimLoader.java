/*
 * Reads animation sets from a packed resource into one flat short array per frame, and draws
 * frames from image layers that every set shares. load fills the caller's layer and set tables in
 * one pass, and bind then prepares each loaded layer. info reads the values stored after a frame's
 * parts; draw places each part at its offset, mirrored when flipped.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

// one animation set: animations of frames; a frame is its parts, duration, boxes, motion and events
public final class AnimLoader {

    public static final int PART = 7;
    public static final int INFO = 21;

    public Layer[] layers;
    // [anim][frame]: partCount, parts (slot, layer, image, dx, dy), then INFO values:
    // duration, box[10], velX, velY, accX, accY, hitAnim, linkFrame, moveStep, moveKind, keyFrame, event
    public short[][][] frames;

    /**
     * Stream: a short layer count and the layers, a short set count, then per set an int byte
     * length and its data. A set whose index is not in ids is skipped by that length, leaving
     * sets[i] untouched, so both tables must hold the file's counts. Any exception is printed and
     * ends reading.
     */
    public static final void load(String path, int[] ids, AnimLoader[] sets, Layer[] layers) {
        try {
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(path));
            int layerCount = dis.readShort();
            for (int i = 0; i < layerCount; i++) {
                layers[i] = Layer.read(dis);
            }
            int setCount = dis.readShort();
            for (int i = 0; i < setCount; i++) {
                int length = dis.readInt();
                boolean wanted = false;
                for (int j = 0; j < ids.length; j++) {
                    wanted |= ids[j] == i;
                }
                if (!wanted) {
                    dis.skip(length);
                    continue;
                }
                AnimLoader set = new AnimLoader();
                set.layers = layers;
                set.frames = new short[dis.readShort()][][];
                for (int a = 0; a < set.frames.length; a++) {
                    set.frames[a] = new short[dis.readShort()][];
                    for (int f = 0; f < set.frames[a].length; f++) {
                        int parts = dis.readByte();
                        // A count short, 5 shorts per part, then INFO values: 2 parts give 1 + 10
                        // + 21 = 32 shorts.
                        short[] frame = new short[1 + parts * 5 + INFO];
                        frame[0] = (short) parts;
                        for (int k = 1; k < frame.length; k++) {
                            frame[k] = dis.readShort();
                        }
                        set.frames[a][f] = frame;
                    }
                }
                sets[i] = set;
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void bind(Layer[] layers) {
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] != null) {
                layers[i].prepare(true);
            }
        }
    }

    // a fresh suit table: per part slot, (variant << 8 | part) or 0 for the frame's own image
    public final short[] load() {
        return new short[8];
    }

    public final int frameCount(int anim) {
        return frames[anim].length;
    }

    public final int info(int anim, int frame, int index) {
        short[] data = frames[anim][frame];
        // Past the count and the parts: with 2 parts, index 0 (duration) sits at 11.
        return data[1 + data[0] * 5 + index];
    }

    public final void draw(Graphics g, int anim, int frame, int x, int y, boolean flipped, short[] suit) {
        short[] data = frames[anim][frame];
        for (int p = 0; p < data[0]; p++) {
            int i = 1 + p * 5;
            int image = data[i + 2];
            // A nonzero suit entry for the part's slot supplies the image number in its high byte.
            if (suit != null && suit[data[i]] != 0) {
                image = suit[data[i]] >> 8;
            }
            Layer layer = layers[data[i + 1]];
            int w = layer.regions[image * 4 + 2];
            // Mirroring moves the part's right edge to where its left edge was: dx 5 with width 10
            // gives -15.
            int dx = flipped ? -data[i + 3] - w : data[i + 3];
            layer.draw(g, image, x + dx, y + data[i + 4], Graphics.TOP | Graphics.LEFT, flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE);
        }
    }
}
