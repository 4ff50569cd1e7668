/*
 * Small plain system font and its metrics, read once at class load.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameFont {

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int lineHeight = font.getHeight();
    public static int charWidth = font.charWidth('m');
    /**
     * Baseline position minus line height, so zero or below.
     */
    public static int baselineOffset = font.getBaselinePosition() - lineHeight;
}
