package unnamed;

import javax.microedition.lcdui.Image;

public final class LevelManager {

    // the panel corner image of GraphicsUtil.drawBorder
    public static Image background;
    // the saved "Tay thần" item; no purchase sets it
    public static boolean dirty;
    public static boolean channelDone;
}
