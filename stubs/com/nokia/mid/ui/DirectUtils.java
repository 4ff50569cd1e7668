/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no package registry serves:
 * wraps a MIDP Graphics so that fillPolygon blends an ARGB colour over what is drawn.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
                int top = Integer.MAX_VALUE;
                int bottom = Integer.MIN_VALUE;
                for (int i = 0; i < nPoints; i++) {
                    top = Math.min(top, yPoints[yOffset + i]);
                    bottom = Math.max(bottom, yPoints[yOffset + i]);
                }
                for (int y = top; y < bottom; y++) {
                    int left = Integer.MAX_VALUE;
                    int right = Integer.MIN_VALUE;
                    // crossings of the scan line through the middle of the row with each edge
                    for (int i = 0; i < nPoints; i++) {
                        int x0 = xPoints[xOffset + i];
                        int y0 = yPoints[yOffset + i];
                        int x1 = xPoints[xOffset + (i + 1) % nPoints];
                        int y1 = yPoints[yOffset + (i + 1) % nPoints];
                        if ((y0 <= y && y < y1) || (y1 <= y && y < y0)) {
                            int x = x0 + (x1 - x0) * (2 * (y - y0) + 1) / (2 * (y1 - y0));
                            left = Math.min(left, x);
                            right = Math.max(right, x);
                        }
                    }
                    if (right > left) {
                        int[] row = new int[right - left];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = argbColor;
                        }
                        g.drawRGB(row, 0, row.length, left, y, row.length, 1, true);
                    }
                }
            }
        };
    }
}
