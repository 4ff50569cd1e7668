/*
 * Holds one image sheet read from a stream: a frame count, four shorts per frame passed to
 * drawRegion as x, y, width and height, then an int length and the encoded image bytes. The Image
 * is decoded lazily by draw or prepare(true). dispose drops it, and the next draw decodes it again
 * from the bytes kept in data.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// an image sheet: the PNG bytes and the rectangles of its frames
public final class Layer {

    public short[] regions;
    public byte[] data;
    public Image image;

    public static final Layer read(DataInputStream dis) throws Exception {
        Layer layer = new Layer();
        layer.regions = new short[dis.readShort() * 4];
        for (int i = 0; i < layer.regions.length; i++) {
            layer.regions[i] = dis.readShort();
        }
        layer.data = new byte[dis.readInt()];
        dis.readFully(layer.data);
        return layer;
    }

    public final void prepare(boolean create) {
        if (create && image == null) {
            image = Image.createImage(data, 0, data.length);
        }
    }

    public final void dispose() {
        image = null;
    }

    public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
        prepare(true);
        // Frame f's rectangle starts at regions[4 * f], so frame 2 uses entries 8..11.
        int i = frame * 4;
        g.drawRegion(image, regions[i], regions[i + 1], regions[i + 2], regions[i + 3], transform, x, y, anchor);
    }
}
