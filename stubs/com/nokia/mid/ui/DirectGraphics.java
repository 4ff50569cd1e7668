/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no package registry serves:
 * only the member the game calls, an ARGB polygon fill.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
