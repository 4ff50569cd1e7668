/*
 * Loads a UI layout table and a UI sprite set, then draws cursors and text placed by that table.
 * frames[group][id] is an 18-short record per element: index 2 holds a value, 3 an animation id, 9
 * to 12 a rectangle, 14 a type and 16 an image id. Screen coordinates are layout coordinates minus
 * cameraX and cameraY. The constructor must run before any accessor or draw call, and selectItem
 * must run before drawCursor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Hud {

    /**
     * A camera of (-32, -56) shifts every element 32 px right and 56 px down, so a rect at x 0
     * draws at x 32.
     */
    public Hud() {
        Hud.loadLayout("/bin/uiform.bin");
        Hud.loadSprites();

        Hud.cameraX = -32;
        Hud.cameraY = -56;
    }
    public static int cameraX;
    public static int cameraY;
    public static short[][][] frames;
    public static String[] labels;
    public static short[][] groups;

    public static final void loadLayout(String path) {
        DataInputStream dis = null;
        try {
            // Read errors are printed and not rethrown, so a bad resource leaves the tables unset
            // or only partly filled.
            dis = new DataInputStream("".getClass().getResourceAsStream(path));
        
            // Labels precede frames in the stream, so this call order must match the file.
            Hud.readLabels(dis);
            Hud.readFrames(dis);

            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readLabels(DataInputStream dis) throws IOException {
        short count;
        // Format: a short count, then for each label a short length, that many shorts into groups,
        // and a UTF string.
        Hud.labels = new String[count = dis.readShort()];
        Hud.groups = new short[count][];

        for (int i = 0; i < count; i++) {
            Hud.groups[i] = new short[dis.readShort()];

            for (int j = 0; j < Hud.groups[i].length; j++) {
                Hud.groups[i][j] = dis.readShort();
            }
            Hud.labels[i] = dis.readUTF();
        }
    }

    private static void readFrames(DataInputStream dis) throws IOException {
        // Format: a short group count, then for each group a short element count followed by 18
        // shorts per element.
        Hud.frames = new short[dis.readShort()][][];

        for (int i = 0; i < Hud.frames.length; i++) {
            Hud.frames[i] = new short[dis.readShort()][];

            for (int j = 0; j < Hud.frames[i].length; j++) {
                Hud.frames[i][j] = new short[18];

                for (int k = 0; k < 18; k++) {
                    Hud.frames[i][j][k] = dis.readShort();
                }
            }
        }
    }
    public static AnimLoader[] sprites = new AnimLoader[20];
    public static Layer[] animations = new Layer[20];

    public static final void loadSprites() {
        // Runs only once, and the cursor and selector both draw from sprites[0].
        if (Hud.sprites[0] == null) {
            Hud.loader = new AnimLoader();
            int[] ids = {0};

            AnimLoader.load("/bin/uires.bin", ids, Hud.sprites, Hud.animations);

            Hud.cursor = new PositionedSprite(Hud.sprites[0], 0, 0, 0);
            Hud.selector = new PositionedSprite(Hud.sprites[0], 0, 0, 0);
        }
    }

    /**
     * Accessors have no bounds checks, so an unknown group or id throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final short getValue(int group, int id) {
        return Hud.frames[group][id][2];
    }

    public static final short getAnimationId(int group, int id) {
        return Hud.frames[group][id][3];
    }

    public static final void setValue(int group, int id, short value) {
        Hud.frames[group][id][2] = value;
    }

    public static final void setAnimationId(int group, int id, short value) {
        Hud.frames[group][id][3] = value;
    }

    // Returns x, y, width, height of the element
    public static final short[] getRect(int group, int id) {
        short[] rc = new short[4];
		System.arraycopy(Hud.frames[group][id], 9, rc, 0, 4);
        return rc;
    }

    public static final int getType(int group, int id) {
        return Hud.frames[group][id][14];
    }

    public static final short getOption(int group, int id) {
        return Hud.frames[group][id][15];
    }

    public static final short getImageId(int group, int id) {
        return Hud.frames[group][id][16];
    }
    public static PositionedSprite selector;

    public static final void drawSelected(Graphics g, int group, int id) {
        if (id == -1) {
            System.out.println("ui số liệu đã bị xóa");
            return;
        }
        // A negative value at index 2 hides the cursor for this element.
        if (Hud.getValue(group, id) >= 0) {
            Hud.selectItem(group, id);
            Hud.drawCursor(g);
        }
    }
    public static short currentId;

    public static final void drawSelector(Graphics g, int group, int id, short[] color) {
        // The frame comes from the image id, and a negative image id draws nothing.
        Hud.currentId = Hud.getImageId(group, id);

        if (Hud.currentId < 0) {
            return;
        }

        short[] rc = Hud.getRect(group, id);
        // Centres the sprite in the rect: x 100, width 40 and cameraX -32 give dx 152.
        int dx = rc[0] + rc[2] / 2 - Hud.cameraX;
        int dy = rc[1] + rc[3] / 2 - Hud.cameraY;
        // Group 16 moves 27 px right and shifts y by shop row (row 0 up 17, row 1 down 8, row 2
        // down 33), while other rows keep the centre.
        if (group == 16) {
            dx += 27;

            if (ShopMenu.selectedRow == 0) {
                dy -= 17;
            } else if (ShopMenu.selectedRow == 1) {
                dy += 8;
            } else if (ShopMenu.selectedRow == 2) {
                dy += 33;
            }
        }

        Hud.selector.posX = dx;
        Hud.selector.posY = dy;
        if (Hud.selector.frameIndex != Hud.currentId) {
			Hud.selector.setFrame(Hud.currentId);
        }

        // The animation table is bound before the sprite advances and draws.
        AnimLoader.bind(Hud.animations);
        Hud.selector.advanceFrame();
        Hud.selector.drawSprite(g);
    }
    private static int selectedIndex;

    public static final void selectItem(int group, int id) {
        // selectedIndex keeps the original id for the rectangle, while id may be shifted below for
        // the animation lookup.
        Hud.selectedIndex = id;

        // The animation id follows the menu cursor and wraps within its range,
        // while the position stays that of the selected element
        if (group == 0 && Hud.selectedIndex >= 9 && Hud.selectedIndex <= 15) {
            // Only one wrap step is applied, which keeps the id in 9..15 for a cursor within
            // -7..7. For example, 14 plus 3 gives 17, which wraps to 10.
            id += ShopMenu.menuCursor;

            if (id < 9) {
                id += 7;
            } else if (id > 15) {
                id -= 7;
            }
        } else if (group == 0 && Hud.selectedIndex == 5) {
            // The same wrap applies over 2..8: id 5 with cursor -4 gives 1, which wraps to 8.
            id += ShopMenu.menuCursor;
            if (id < 2) {
                id += 7;
            } else if (id > 8) {
                id -= 7;
            }
        }
        if (group == 7 && id >= 16 && id <= 18 && ShopMenu.listOffset > 0) {
            id += ShopMenu.listOffset;
        }

        Hud.currentId = Hud.getAnimationId(group, id);

        // A negative animation id leaves the cursor at its previous position and frame.
        if (Hud.currentId < 0) {
            System.out.println("ID hoạt họa (animation) không tồn tại");
            return;
        }

        short[] rc = Hud.getRect(group, Hud.selectedIndex);
        int dx = rc[0] + rc[2] / 2 - Hud.cameraX;
        int dy = rc[1] + rc[3] / 2 - Hud.cameraY;
        if (group == 16) {
            dx += 27;

            if (ShopMenu.selectedRow == 0) {
                dy -= 17;
            } else if (ShopMenu.selectedRow == 1) {
                dy += 8;
            } else if (ShopMenu.selectedRow == 2) {
                dy += 33;
            }
        }

        Hud.cursor.posX = dx;
        Hud.cursor.posY = dy;
        if (Hud.cursor.frameIndex != Hud.currentId) {
			Hud.cursor.setFrame(Hud.currentId);
        }

        AnimLoader.bind(Hud.animations);
    }

    public static final void drawCursor(Graphics g) {
        // Uses the position and frame set by the last selectItem call.
        Hud.cursor.advanceFrame();
        Hud.cursor.drawSprite(g);
    }

	public static final void drawLabel(Graphics g, String text, int group, int id, int anchor, int colorID, int shadowColorID) {
		short[] rc = Hud.getRect(group, id);

		Hud.drawScrollingText(g, text, rc, anchor, colorID, shadowColorID);
	}
    /**
     * Vertical scroll state for type 1 text; scrollKey records which text the offset belongs to.
     */
    public static int scrollOffset = 0;
	public static int scrollKey = 0;
    public static int scrollDelay = 1500;
	public static long scrollStartTime;

    public static final void drawTypedText(Graphics g, String text, int group, int id, int anchor, int colorId, int shadowColorId, int offsetKey) {
        // Any text beginning with this prefix is shortened to the prefix alone.
        if (text.startsWith("Ác Ma Cầm")) {
            text = "Ác Ma Cầm";
        }
        if (text.length() == 0) {
            return;
        }

        short[] rc = Hud.getRect(group, id);

        // Type 0 uses GraphicsUtil scrolling in the camera-shifted rect, type 1 scrolls
        // vertically, and any other type falls back to drawLabel.
        switch (Hud.getType(group, id)) {
            case 0: {
                GraphicsUtil.drawScrollingText(g, text, new Rect(rc[0] - Hud.cameraX, rc[1] - Hud.cameraY, rc[2], rc[3]), colorId, shadowColorId);
                break;
            }
            case 1: {
                // Restart the vertical scroll when another text is shown
                if (offsetKey != Hud.scrollKey) {
                    Hud.scrollOffset = 0;
                    Hud.scrollKey = offsetKey;
					Hud.scrollStartTime = System.currentTimeMillis();
                }
				int textHeight = GraphicsUtil.drawMultilineText(g, text, Hud.scrollOffset, rc[0] - Hud.cameraX, rc[1] - Hud.cameraY, rc[2], rc[3], anchor, colorId, shadowColorId);

				// Once scrollDelay has passed, text taller than its box lowers the offset by 1 per
				// call.
				if (System.currentTimeMillis() - Hud.scrollStartTime >= Hud.scrollDelay && textHeight > rc[3]) {
					Hud.scrollOffset--;
				}
				// Box height 40 and text height 100 turn offset -101 into 40. The start time is
				// not reset, so scrolling continues without a new delay.
				if (-Hud.scrollOffset > textHeight) {
                    Hud.scrollOffset = rc[3];
                }
                break;
            }
            default: {
                Hud.drawLabel(g, text, group, id, anchor, colorId, shadowColorId);
            }
        }
    }

	public static int marqueeId;
	public static int marqueeOffset;
	public static long marqueeStartTime;
    public static long marqueeDelay = 1500L;

	public static final void drawMarqueeText(Graphics g, String text, Rect rc, int textColor, int shadowColor, int textID) {
		if (text == null || text == "") {
            return;
        }

		// Width is estimated as length times the width of "m": 10 characters at 8 px give 80, so a
		// 70 px rect scrolls.
		boolean isMarqueeActive = (textID == Hud.marqueeId && System.currentTimeMillis() - Hud.marqueeStartTime >= Hud.marqueeDelay && text.length() * g.getFont().stringWidth("m") > rc.width);

		int offset = isMarqueeActive ? Hud.marqueeOffset : 0;

		GraphicsUtil.saveClip(g);
		// The clip is 3 px narrower than the rect and is restored at the end.
		g.setClip(rc.x, rc.y, rc.width - 3, rc.height);

		// A non-negative shadow colour draws a one-pixel outline in four directions, and anchor 20
		// is TOP|LEFT.
		if (shadowColor >= 0) {
			TextDrawer.drawText(g, text, rc.x - offset + 1, rc.y, 20, shadowColor);
			TextDrawer.drawText(g, text, rc.x - offset - 1, rc.y, 20, shadowColor);
			TextDrawer.drawText(g, text, rc.x - offset, rc.y + 1, 20, shadowColor);
			TextDrawer.drawText(g, text, rc.x - offset, rc.y - 1, 20, shadowColor);
		}

		TextDrawer.drawText(g, text, rc.x - offset, rc.y, 20, textColor);

		if (isMarqueeActive) {
			// Moves 3 px per call. After the full string width has passed, the offset becomes
			// minus the rect width, so the text re-enters from the right.
			Hud.marqueeOffset += 3;
			if (Hud.marqueeOffset > g.getFont().stringWidth(text)) {
				Hud.marqueeOffset = (short) -rc.width;
			}
		}
		GraphicsUtil.restoreClip(g);
	}

	public static final void setMarqueeId(int textID) {
		// Resets only on a new id, so calling this every frame with the same id keeps the marquee
		// running.
		if (Hud.marqueeId != textID) {
			Hud.marqueeId = textID;
			Hud.marqueeOffset = 0;
			Hud.marqueeStartTime = System.currentTimeMillis();
		}
	}

    /**
     * Anchor 17 (HCENTER|TOP) centres the text on the top edge, and 24 (RIGHT|TOP) aligns it to
     * the right edge. Any other anchor starts 2 px in from the top-left corner.
     */
    public static final void drawScrollingText(Graphics g, String text, short[] rect, int align, int textColor, int edgeColor) {
        int x = 0;
        int y = 0;

        if (align == 17) {
            x = rect[0] + rect[2] / 2 - Hud.cameraX;
            y = rect[1] - Hud.cameraY;
        } else if (align == 24) {
            x = rect[0] + rect[2] - Hud.cameraX;
            y = rect[1] - Hud.cameraY;
        } else {
            x = rect[0] + 2 - Hud.cameraX;
            y = rect[1] + 2 - Hud.cameraY;
        }

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        int textWidth = g.getFont().stringWidth(text);

        // Text wider than its box swings back and forth over time
        if (textWidth > rect[2] + 3) {
            int maxDistance = (textWidth - rect[2]) + 30;
            int timeFactor = (int)Math.abs((System.currentTimeMillis() / 30) % (maxDistance << 1) - maxDistance);

            if ((align & 1) != 0) {
                // In the example above, centred text moves between -35 and +35 px.
                x += timeFactor - maxDistance / 2;
            } else if ((align & 8) != 0) {
                x += timeFactor - 15;
            } else {
                x -= timeFactor - 15;
            }
            g.setClip(rect[0] - Hud.cameraX, rect[1] - Hud.cameraY, rect[2], rect[3] + 4);
        }

        if (edgeColor >= 0) {
            TextDrawer.drawText(g, text, x + 1, y, align, edgeColor);
            TextDrawer.drawText(g, text, x - 1, y, align, edgeColor);
            TextDrawer.drawText(g, text, x, y + 1, align, edgeColor);
            TextDrawer.drawText(g, text, x, y - 1, align, edgeColor);
        }
        TextDrawer.drawText(g, text, x, y, align, textColor);
        // The clip is restored only when it was narrowed above.
        if (textWidth > rect[2] + 3) {
            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        }
    }
    private static AnimLoader loader;
    private static PositionedSprite cursor;
}
