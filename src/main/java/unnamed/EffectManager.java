/*
 * Draws text with an optional one-pixel outline made from four offset copies under the main text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {

    // draw every text with an outline
    public static boolean outlined = false;

    public static final void drawOutlined(Graphics g, String text, int x, int y, int anchor, int color, int outline, byte style) {
        // A negative outline color skips the copies; 0 still draws a black outline.
        if (outline >= 0) {
            g.setColor(outline);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
