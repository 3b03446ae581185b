/*
 * MIDlet entry point that builds one GameScreen and makes it the current display whenever the
 * application starts.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	static String language = "en";
	GameScreen screen;

	protected void startApp() {
		// startApp also runs on resume after a pause, so the existing screen is reused.
		if (this.screen == null) {
			this.screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(this.screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
