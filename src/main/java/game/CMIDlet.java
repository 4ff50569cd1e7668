/*
 * Runs the game as a MIDlet. startApp shows one shared GameManager, pauseApp moves screen 4 to
 * screen 7, and destroyApp ends the app and clears both static references.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameManager;

public class CMIDlet extends MIDlet {

    public static CMIDlet instance;
    public static GameManager screen;
    
    public CMIDlet() {
        instance = this;
    }

    @Override
    public final void startApp() {
        // Reusing the existing manager keeps game state across a pause and resume.
        if (CMIDlet.screen == null) {
            CMIDlet.screen = new GameManager();
        }
		Display display = Display.getDisplay(CMIDlet.instance);
		display.setCurrent(CMIDlet.screen);
    }

    @Override
    public final void pauseApp() {
        if (GameManager.screen == 4) {
            GameManager.switchScreen(7);
        }
    }

	@Override
    public final void destroyApp(boolean unconditional) {
        CMIDlet.instance.notifyDestroyed();
        CMIDlet.instance = null;
        CMIDlet.screen = null;
    }
}
