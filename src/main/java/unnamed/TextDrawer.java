/*
 * Draws strings as plain colored text, or through EffectManager.drawOutlined with fixed extra
 * arguments -1 and 0 when EffectManager.outlined is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextDrawer {

	public static final void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		if (EffectManager.outlined) {
			drawTextDefault(g, text, x, y, anchor, color);
			return;
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static final void drawTextDefault(Graphics g, String text, int x, int y, int anchor, int color) {
		EffectManager.drawOutlined(g, text, x, y, anchor, color, -1, (byte)0);
	}
}
