package game;

import java.io.File;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

// Runs the real MIDlet on MicroEmulator without a window, and presses its keys.
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	GameMidlet midlet;
	GameScreen screen;

	// a new phone with no saved record
	static Phone fresh() {
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		return start();
	}

	// starts the MIDlet again; the record store is kept in files between starts
	static Phone start() {
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "game.GameMidlet"});
			}
		});
		thread.setDaemon(true);
		thread.start();
		final Phone phone = new Phone();
		waitFor("the MIDlet shows its screen", 20, new Condition() {
			public String toString() {
				return "current: " + MIDletBridge.getCurrentMIDlet();
			}

			public boolean holds() {
				MIDlet current = MIDletBridge.getCurrentMIDlet();
				if (current == before || !(current instanceof GameMidlet)) {
					return false;
				}
				phone.midlet = (GameMidlet) current;
				phone.screen = phone.midlet.screen;
				return phone.screen != null;
			}
		});
		return phone;
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteTree(children[i]);
			}
		}
		file.delete();
	}

	static void waitFor(String what, int seconds, Condition condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("waited " + seconds + " s for: " + what + " " + condition);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitFor(String what, Condition condition) {
		waitFor(what + " (screenState " + screen.screenState + ", menuPage " + screen.menuPage + ", gameState " + screen.gameState + ")", 30, condition);
	}

	// one press, held for a few frames so that the game's key poll sees it
	void press(final int code) {
		final int frame = this.screen.frameCounter;
		this.screen.keyPressed(code);
		waitFor("key " + code + " seen", new Condition() {
			public boolean holds() {
				return screen.frameCounter > frame + 2;
			}
		});
		this.screen.keyReleased(code);
		final int released = this.screen.frameCounter;
		waitFor("key " + code + " released", new Condition() {
			public boolean holds() {
				return screen.frameCounter > released + 3;
			}
		});
	}

	void menu() {
		waitFor("the main menu", new Condition() {
			public boolean holds() {
				return screen.screenState == 4 && screen.menuPage == 0 && screen.menuBarX[6] <= 0;
			}
		});
	}

	// moves the focus down, presses OK, and waits for the menu page that follows
	void choose(int downs, final int page) {
		for (int i = 0; i < downs; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitFor("menu page " + page, new Condition() {
			public boolean holds() {
				return screen.menuPage == page;
			}
		});
	}

	void exit() {
		this.screen.screenState = 6;
		waitFor("the MIDlet ends", 20, new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}
}
