package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {

    private static int savedColor;
    private static int clipX, clipY, clipWidth, clipHeight;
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

	public static final int drawWrappedText(Graphics g, String text, int n2, short[] array, int anchor, int color1, int color2) {
		int y = 0;
		int txtY = array[1];
		short n4 = (short)(array[2] - 10);
		int txtX = 0;
		String strLine = null;
		int n5 = 0;
		saveClip(g);
		g.setClip(array[0], array[1], array[2], array[3]);
		int l = text.length();
		int maxWidth = n4 - g.getFont().stringWidth("nhung1");
		for (int i = 0; i < l; ++i) {
			char ch = text.charAt(i);
			y += g.getFont().charWidth(ch);
			switch(ch){
				case '&': 
				case '|': {
					strLine = text.substring(n5, i);
					n5 = i + 1;
					y = 0;
					break;
				}
				default: {
					if (y > n4 || ((ch == ' ') && (y > maxWidth))) {
						strLine = text.substring(n5, i + 1);
						n5 = i + 1;
						y = 0;
					}
					else if (i == l - 1) {
						strLine = text.substring(n5, i + 1);
						n5 = i + 1;
						y = 0;
					}
				}
				
			}
			if (strLine != null) {
				n5 = i + 1;
				txtX = getAnchoredPosition(array, anchor, false)[0];
				if (color2 >= 0) {
					TextDrawer.drawText(g, strLine, txtX + 1, txtY + n2, anchor, color2);
					TextDrawer.drawText(g, strLine, txtX - 1, txtY + n2, anchor, color2);
					TextDrawer.drawText(g, strLine, txtX, txtY + 1 + n2, anchor, color2);
					TextDrawer.drawText(g, strLine, txtX, txtY - 1 + n2, anchor, color2);
				}
				TextDrawer.drawText(g, strLine, txtX, txtY + n2, anchor, color1);
				txtY += g.getFont().getHeight() + 1;
				strLine = null;
			}
		}
		restoreClip(g);
		return txtY - array[1];
	}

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

    public static final int drawMultilineText(Graphics gfx, String text, int char2, int x, int y, int width, int height, int align, int colour1, int colour2) {
		int charline;
		int charWidth = 0;
		int targetX = x;
		int targetY = y;
		int maxWidth = width;
		int maxWidthLocal = 0;
		String strLine = null;
		int l = text.length();
		int totalWidth = maxWidth - gfx.getFont().stringWidth("nhung1");
		for (int i = 0; i < l; ++i) {
			charline = text.charAt(i);
			charWidth += gfx.getFont().charWidth((char)charline);
			if (charline == '&') {
				strLine = text.substring(maxWidthLocal, i);
				maxWidthLocal = i + 1;
				charWidth = 0;
			} else if (charWidth > maxWidth || ((charline == ' ') && (charWidth > totalWidth))) {
				strLine = text.substring(maxWidthLocal, i + 1);
				maxWidthLocal = i + 1;
				charWidth = 0;
			}
			else if (i == l - 1) {
				strLine = text.substring(maxWidthLocal, i + 1);
				maxWidthLocal = i + 1;
				charWidth = 0;
			}
			if (strLine != null) {
				maxWidthLocal = i + 1;
				saveClip(gfx);
				gfx.setClip(x, y, width, height);
				switch(align){
					
				case Graphics.TOP | Graphics.LEFT : {
					if (colour2 >= 0) {
						TextDrawer.drawText(gfx, strLine, targetX + 1, targetY + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX - 1, targetY + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX, targetY + 1 + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX, targetY - 1 + char2, align, colour2);
					}
					TextDrawer.drawText(gfx, strLine, targetX, targetY + char2, align, colour1);
					break;
				}
				case Graphics.TOP | Graphics.HCENTER :{
					targetX = x + (width >> 1);
					if (colour2 >= 0) {
						TextDrawer.drawText(gfx, strLine, targetX + 1, targetY + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX - 1, targetY + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX, targetY + 1 + char2, align, colour2);
						TextDrawer.drawText(gfx, strLine, targetX, targetY - 1 + char2, align, colour2);
					}
					TextDrawer.drawText(gfx, strLine, targetX, targetY + char2, align, colour1);
				}
					
					
				}
				targetY += gfx.getFont().getHeight() + 1;
				strLine = null;
				restoreClip(gfx);
			}
		}
		return targetY - y;
	}

    public static final void drawPanel(Graphics graphics, short[] images, int n, int n2) {
        if (n != -1) {
            ArrayIo.fillRect(graphics, images[0], images[1], images[2], images[3], n);
        }
        if (n2 != -1) {
            drawBorder(graphics, images, n2);
        }
    }
    
    public static final void drawBorder(Graphics graphics, short[] images ,int n) {
        graphics.setColor(n);
        graphics.drawRect(images[0], images[1], images[2], images[3]);
        if (LevelManager.background == null) {
            LevelManager.background = ArrayIo.loadImage("border_mes");
        }
        final short n3 = images[0];
        final short n4 = images[1];
        if (LevelManager.background != null) {
            final int width = LevelManager.background.getWidth();
            final int height = LevelManager.background.getHeight();
            if (LevelManager.background == null) {
                System.out.println("N\u01a1i n\u00e0y xu\u1ea5t l\u1ed7i MessageQQ.border_Image");
            }
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 0, n3 - width / 2 + 1, n4 - height / 2 + 1, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 6, n3 - width / 2 + 2, n4 + images[3] - height / 2 - 1, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 5, n3 + images[2] - width / 2, n4 - height / 2, 20);
            graphics.drawRegion(LevelManager.background, 0, 0, width, height, 7, n3 + images[2] - width / 2, n4 + images[3] - height / 2 - 1, 20);
        }
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int fillColor, int strokeColor, int anchor) {
        saveState(g);
        if (anchor == 65) {
            y += Font2.baselineOffset;
        }
        TextDrawer.drawText(g, text, x - 1, y, anchor, strokeColor);
        TextDrawer.drawText(g, text, x + 1, y, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y - 1, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y + 1, anchor, strokeColor);
        TextDrawer.drawText(g, text, x, y, anchor, fillColor);
        restoreState(g);
    }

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
