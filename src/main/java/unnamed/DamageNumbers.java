/*
 * Floating hit numbers, queued by show, then aged, drawn and dropped by draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// numbers that float up from a hit: kind 0 normal, 1 critical, 2 weakened
public final class DamageNumbers {

    public static final int[] colors = {0xffffff, 0xff3030, 0x9090ff};
    public static Vector numbers = new Vector();

    public static final void show(int type, int value, int x, int y, int kind, int delay) {
        // Entry is {value, x, y, kind, age}; age starts at -delay and rises by one per draw.
        numbers.addElement(new int[]{value, x, y, kind, -delay});
    }

    public static final void draw(Graphics g) {
        g.setClip(0, 0, 240, 320);
        // Walks backward so removing an entry does not skip the next. Shown at ages 0 to 20,
        // rising 2 pixels a frame to 40 above y.
        for (int i = numbers.size() - 1; i >= 0; i--) {
            int[] entry = (int[]) numbers.elementAt(i);
            if (++entry[4] > 20) {
                numbers.removeElementAt(i);
            } else if (entry[4] >= 0) {
                String text = (entry[3] == 1 ? "!" : "") + entry[0];
                EffectManager.drawOutlined(g, text, entry[1], entry[2] - entry[4] * 2, Graphics.BOTTOM | Graphics.HCENTER, colors[entry[3]], 0, (byte) 0);
            }
        }
    }
}
