/*
 * Drawing helpers for a MIDP Graphics: saving and restoring one color and clip, wrapping text into
 * a box, anchoring a point in a rectangle, panels with corner decorations, and a line that scrolls
 * a little on each call. Outlined text draws the string through TextDrawer four times in the
 * stroke color, shifted one pixel left, right, up and down, then once in the fill color on top.
 * The saved color and clip live in single static fields rather than a stack, so each helper that
 * saves them overwrites whatever a caller saved before calling it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    private static int savedColor;
    private static int clipX, clipY, clipWidth, clipHeight;
    /**
     * Scrolling state kept between drawScrollingText calls; it restarts whenever the text differs
     * from lastScrollText.
     */
    private static short scrollOffset = 0;
    private static String lastScrollText = "";

    public static final void saveState(Graphics graphics) {
        saveColor(graphics);
        saveClip(graphics);
    }

    public static final void restoreState(Graphics graphics) {
        restoreColor(graphics);
        restoreClip(graphics);
    }

    public static final void saveColor(Graphics graphics) {
        savedColor = graphics.getColor();
    }

    public static final void restoreColor(Graphics graphics) {
        graphics.setColor(savedColor);
    }

    public static final void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

	/**
	 * Draws text wrapped inside bounds (x, y, width, height), clipped to that box, and returns the
	 * height used. Each line adds the font height plus one, so three lines in a 12-pixel font
	 * return 39. A negative stroke color skips the outline.
	 */
	public static final int drawWrappedText(Graphics g, String text, int offsetY, short[] bounds, int anchor, int fillColor, int strokeColor) {
		int lineWidth = 0;
		int txtY = bounds[1];
		short maxWidth = (short)(bounds[2] - 10);
		int txtX = 0;
		String strLine = null;
		int lineStart = 0;
		saveClip(g);
		g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
		int l = text.length();
		// Once a line is within this sample string's width of the limit, a space ends it, so
		// breaks tend to fall at spaces near the edge. Example: width 110 gives a limit of 100; if
		// the sample measures 30, a space reached at width 72 ends the line.
		int spaceBreakWidth = maxWidth - g.getFont().stringWidth("nhung1");
		for (int i = 0; i < l; ++i) {
			char ch = text.charAt(i);
			lineWidth += g.getFont().charWidth(ch);
			switch(ch){
				// '&' and '|' force a line break and are left out of the drawn text.
				case '&': 
				case '|': {
					strLine = text.substring(lineStart, i);
					lineStart = i + 1;
					lineWidth = 0;
					break;
				}
				default: {
					if (lineWidth > maxWidth || ((ch == ' ') && (lineWidth > spaceBreakWidth))) {
						// The character that crossed the limit stays at the end of this line.
						strLine = text.substring(lineStart, i + 1);
						lineStart = i + 1;
						lineWidth = 0;
					}
					else if (i == l - 1) {
						strLine = text.substring(lineStart, i + 1);
						lineStart = i + 1;
						lineWidth = 0;
					}
				}
				
			}
			if (strLine != null) {
				lineStart = i + 1;
				// Every line uses the same anchored x; only y moves down.
				txtX = getAnchoredPosition(bounds, anchor, false)[0];
				if (strokeColor >= 0) {
					TextDrawer.drawText(g, strLine, txtX + 1, txtY + offsetY, anchor, strokeColor);
					TextDrawer.drawText(g, strLine, txtX - 1, txtY + offsetY, anchor, strokeColor);
					TextDrawer.drawText(g, strLine, txtX, txtY + 1 + offsetY, anchor, strokeColor);
					TextDrawer.drawText(g, strLine, txtX, txtY - 1 + offsetY, anchor, strokeColor);
				}
				TextDrawer.drawText(g, strLine, txtX, txtY + offsetY, anchor, fillColor);
				txtY += g.getFont().getHeight() + 1;
				strLine = null;
			}
		}
		restoreClip(g);
		return txtY - bounds[1];
	}

    /**
     * Returns the point that a MIDP anchor names inside the rectangle props (x, y, width, height).
     * 0x20 (BOTTOM) adds the height to y; 0x1 (HCENTER) adds half the width to x, else 0x8 (RIGHT)
     * adds the full width. relativeToCamera subtracts Hud's camera position. Example: {10, 20,
     * 100, 40} with HCENTER|BOTTOM gives {60, 60}.
     */
    public static final short[] getAnchoredPosition(short[] props, int anchor, boolean relativeToCamera) {
		short[] result = new short[2];
		result[0] = props[0];
		result[1] = props[1];
		if ((anchor & 0x20) != 0) {
			result[1] += props[3];
		}
		if ((anchor & 0x1) != 0) {
			result[0] += props[2] >> 1;
		} else if ((anchor & 0x8) != 0) {
			result[0] += props[2];
		}
		if (relativeToCamera) {
			result[0] -= Hud.cameraX;
			result[1] -= Hud.cameraY;
		}
		return result;
	}

    /**
     * Wraps like drawWrappedText inside x, y, width and height, but only '&' forces a break, and
     * the limit is the full width. Lines are drawn only for TOP|LEFT, at x, and TOP|HCENTER, at
     * the middle of the box. Other alignments just advance y. Returns the height used.
     */
    public static final int drawMultilineText(Graphics gfx, String text, int offsetY, int x, int y, int width, int height, int align, int fillColor, int strokeColor) {
		int ch;
		int lineWidth = 0;
		int targetX = x;
		int targetY = y;
		int maxWidth = width;
		int lineStart = 0;
		String strLine = null;
		int l = text.length();
		int spaceBreakWidth = maxWidth - gfx.getFont().stringWidth("nhung1");
		for (int i = 0; i < l; ++i) {
			ch = text.charAt(i);
			lineWidth += gfx.getFont().charWidth((char)ch);
			if (ch == '&') {
				strLine = text.substring(lineStart, i);
				lineStart = i + 1;
				lineWidth = 0;
			} else if (lineWidth > maxWidth || ((ch == ' ') && (lineWidth > spaceBreakWidth))) {
				strLine = text.substring(lineStart, i + 1);
				lineStart = i + 1;
				lineWidth = 0;
			}
			else if (i == l - 1) {
				strLine = text.substring(lineStart, i + 1);
				lineStart = i + 1;
				lineWidth = 0;
			}
			if (strLine != null) {
				lineStart = i + 1;
				// The clip is saved and restored around each line.
				saveClip(gfx);
				gfx.setClip(x, y, width, height);
				switch(align){
					
				case Graphics.TOP | Graphics.LEFT : {
					if (strokeColor >= 0) {
						TextDrawer.drawText(gfx, strLine, targetX + 1, targetY + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX - 1, targetY + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX, targetY + 1 + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX, targetY - 1 + offsetY, align, strokeColor);
					}
					TextDrawer.drawText(gfx, strLine, targetX, targetY + offsetY, align, fillColor);
					break;
				}
				case Graphics.TOP | Graphics.HCENTER :{
					targetX = x + (width >> 1);
					if (strokeColor >= 0) {
						TextDrawer.drawText(gfx, strLine, targetX + 1, targetY + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX - 1, targetY + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX, targetY + 1 + offsetY, align, strokeColor);
						TextDrawer.drawText(gfx, strLine, targetX, targetY - 1 + offsetY, align, strokeColor);
					}
					TextDrawer.drawText(gfx, strLine, targetX, targetY + offsetY, align, fillColor);
				}
					
					
				}
				targetY += gfx.getFont().getHeight() + 1;
				strLine = null;
				restoreClip(gfx);
			}
		}
		return targetY - y;
	}

    /**
     * A value of -1 for either color skips the fill or the border.
     */
    public static final void drawPanel(Graphics graphics, short[] bounds, int fillColor, int borderColor) {
        if (fillColor != -1) {
            ArrayIo.fillRect(graphics, bounds[0], bounds[1], bounds[2], bounds[3], fillColor);
        }
        if (borderColor != -1) {
            drawBorder(graphics, bounds, borderColor);
        }
    }
    
    /**
     * Draws a one-pixel rectangle, then, if the border_mes image loads, a copy centred on each
     * corner, anchored TOP|LEFT. The copies use Sprite transforms 0, 6, 5 and 7: none, rotate 270,
     * rotate 90 and mirror-rotate 90. The image is loaded once and cached in
     * LevelManager.background.
     */
    public static final void drawBorder(Graphics graphics, short[] bounds ,int color) {
        graphics.setColor(color);
        graphics.drawRect(bounds[0], bounds[1], bounds[2], bounds[3]);
        if (LevelManager.background == null) {
            LevelManager.background = ArrayIo.loadImage("border_mes");
        }
        final short left = bounds[0];
        final short top = bounds[1];
        if (LevelManager.background != null) {
            final int width = LevelManager.background.getWidth();
            final int height = LevelManager.background.getHeight();
            if (LevelManager.background == null) {
                System.out.println("N\u01a1i n\u00e0y xu\u1ea5t l\u1ed7i MessageQQ.border_Image");
            }
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 0, left - width / 2 + 1, top - height / 2 + 1, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 6, left - width / 2 + 2, top + bounds[3] - height / 2 - 1, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 5, left + bounds[2] - width / 2, top - height / 2, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 7, left + bounds[2] - width / 2, top + bounds[3] - height / 2 - 1, 20);
        }
    }

    /**
     * Anchor 65 is BASELINE|HCENTER, for which y is shifted by GameFont.baselineOffset. The color
     * and clip are restored afterwards.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int fillColor, int strokeColor, int anchor) {
        saveState(g);
        if (anchor == 65) {
            y += GameFont.baselineOffset;
        }
        TextDrawer.drawText(g, text, x - 1, y, anchor, strokeColor);
        TextDrawer.drawText(g, text, x + 1, y, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y - 1, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y + 1, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y, anchor, fillColor);
        restoreState(g);
    }

    /**
     * Draws one line of text inside rect that moves 2 pixels left per call, clipped 3 pixels short
     * of the right edge. New text starts with scrollOffset at minus the width, so it begins at the
     * right edge. Once the offset passes the text's width, the text has left on the left side and
     * starts again. Example: width 80 draws first at x + 80 and reaches x after 40 calls.
     */
    public static final void drawScrollingText(Graphics graphics, String text, Rect rect, int fillColor, int strokeColor) {
        if (text == null || text == "") {
            return;
        }
        if (!lastScrollText.equals(text)) {
            scrollOffset = (short) (-rect.width);
            lastScrollText = text;
        }
        saveClip(graphics);
        graphics.setClip(rect.x, rect.y, rect.width - 3, rect.height);
        if (strokeColor >= 0) {
            TextDrawer.drawText(graphics, text, rect.x - scrollOffset + 1, rect.y, 20, strokeColor);
            TextDrawer.drawText(graphics, text, rect.x - scrollOffset - 1, rect.y, 20, strokeColor);
            TextDrawer.drawText(graphics, text, rect.x - scrollOffset, rect.y + 1, 20, strokeColor);
            TextDrawer.drawText(graphics, text, rect.x - scrollOffset, rect.y - 1, 20, strokeColor);
        }
        TextDrawer.drawText(graphics, text, rect.x - scrollOffset, rect.y, 20, fillColor);
        scrollOffset += 2;
        if (scrollOffset > graphics.getFont().stringWidth(text)) {
            scrollOffset = (short) (-rect.width);
        }
        restoreClip(graphics);
    }
}
