package game;

import java.io.File;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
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
		// MicroEmulator keeps the file record store under this folder, so removing it gives a
		// first start.
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		return start();
	}

	// starts the MIDlet again; the record store is kept in files between starts
	static Phone start() {
		// This is kept so that a MIDlet from an earlier start that is still registered is not
		// taken for the new one.
		final MIDlet before = MIDletBridge.getCurrentMIDlet();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// "--rms file" keeps the record store on disk across starts.
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "game.GameMidlet"});
			}
		});
		// A daemon thread, so the emulator never keeps the test JVM alive.
		thread.setDaemon(true);
		thread.start();
		final Phone phone = new Phone();
		waitFor("the MIDlet shows its screen", 20, new Condition() {
			// waitFor() adds this text to its failure message.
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
		// This is null for a plain file or a missing path, which are then only deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				deleteTree(children[i]);
			}
		}
		file.delete();
	}

	static void waitFor(String what, int seconds, Condition condition) {
		// 1000L keeps the product in long.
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
		// The state in the message is read when the wait starts, not when it fails.
		waitFor(what + " (screenState " + screen.screenState + ", menuPage " + screen.menuPage + ", gameState " + screen.gameState + ")", 30, condition);
	}

	// one press, held for a few frames so that the game's key poll sees it
	void press(final int code) {
		// The counter is read before the press so the wait counts frames from here.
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
				// The release is also held for frames so that the next press is polled as a new
				// one.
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

	// Play from the main menu, through the level's intro, to the running round
	void play() {
		menu();
		press(FIRE);
		waitFor("the level's intro", new Condition() {
			public boolean holds() {
				return screen.screenState == 5 && screen.gameState == 1;
			}
		});
		round();
	}

	void round() {
		waitFor("the round", new Condition() {
			public boolean holds() {
				return screen.screenState == 5 && screen.gameState == 2 && !screen.ballMoving;
			}
		});
	}

	// lays out the board as a level file would (rows from the top, '0' empty) and loads the ball to shoot
	void board(byte ball, String[] rows) {
		// For {"00011000", "0000300"}: counts[0] = 2, counts[2] = 1 and balls = 3. Only colours 1
		// to 6 are counted per colour, but every ball counts towards balls.
		int[] counts = new int[6];
		int balls = 0;
		for (int row = 0; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				// Odd rows hold 7 balls, and column 7 is the wall unless the row's string covers
				// it.
				int cell = row % 2 == 1 && col == 7 ? 11 : 0;
				if (row < rows.length && col < rows[row].length()) {
					// One digit per cell, so 11 cannot be written here.
					cell = rows[row].charAt(col) - '0';
					if (cell > 0) {
						balls++;
					}
					if (cell > 0 && cell <= 6) {
						counts[cell - 1]++;
					}
				}
				this.screen.board[row][col] = cell;
			}
		}
		this.screen.ballCounts = counts;
		this.screen.cyclingCurrent = false;
		this.screen.cycleNext = false;
		this.screen.currentBall = ball;
		this.screen.ballsRemaining = (byte) balls;
	}

	// the cells of a board row, 11 standing for the wall at the end of an odd row
	String row(int row) {
		String cells = "";
		for (int col = 0; col < 8; col++) {
			cells += this.screen.board[row][col];
		}
		return cells;
	}

	// fires straight up and waits until the ball has landed and the board has settled
	void shoot() {
		shoot(GameScreen.trajectory.length - 1);
	}

	// fires along an aim (2 to 39 as the keys move it, straight up at 20) and waits as above
	void shoot(int aim) {
		this.screen.aimIndex = aim;
		press(FIRE);
		waitFor("the board to settle", new Condition() {
			public boolean holds() {
				// Every animation and falling ball must have ended before the next shot or assert.
				return !screen.aiming && !screen.ballMoving && !screen.grassAnimLeft && !screen.grassAnimRight && !screen.explodingBalls && screen.fallingCount == 0;
			}
		});
	}

	// full time: the referee whistles and the penalty shoot-out starts
	void fullTime() {
		this.screen.timeLeft = 1;
		waitFor("the penalty shoot-out", new Condition() {
			public boolean holds() {
				return screen.gameMode == 2 && screen.gameState == 2;
			}
		});
	}

	// one penalty, with the keeper held beside the ball's path (a goal) or in it (a miss)
	void penalty(boolean goal) {
		final int keeper = goal ? 110 : 72;
		this.screen.keyPressed(FIRE);
		long end = System.currentTimeMillis() + 20000;
		while (!this.screen.goal && !this.screen.missed && System.currentTimeMillis() < end) {
			// This is set again on every pass, with no speed, so the game's own movement cannot
			// shift the keeper before the kick ends.
			this.screen.kickerX = keeper;
			this.screen.kickerSpeed = 0;
			Thread.yield();
		}
		this.screen.keyReleased(FIRE);
		// Both flags cleared means the kick has been shown and the next one can start.
		waitFor("the penalty's end", new Condition() {
			public boolean holds() {
				return !screen.goal && !screen.missed;
			}
		});
	}

	// OK on the defeat or cup screen once its tune, which plays once, has played a second (longer than one beat), to the menu
	void okToTheMenuAfterASecondOfTheTune() {
		// The tune only plays with the sound on.
		assertEquals(1, this.screen.soundOn);
		waitFor("the screen's tune", new Condition() {
			public boolean holds() {
				return screen.soundPlaying;
			}
		});
		try {
			Thread.sleep(1000); // the time the tune plays is what this waits for, not a state
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		press(FIRE);
		waitFor("the menu", new Condition() {
			public boolean holds() {
				return screen.screenState == 4;
			}
		});
	}

	// the saved record, as the record store holds it
	byte[] record() throws Exception {
		// false: the store is not created, so this needs a saved record.
		RecordStore store = RecordStore.openRecordStore("OMKickOffRecord", false);
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	void exit() {
		// State 6 makes the game end, as the Exit item does.
		this.screen.screenState = 6;
		ended();
	}

	void ended() {
		waitFor("the MIDlet ends", 20, new Condition() {
			public boolean holds() {
				// This compares with this phone's MIDlet, which a later start replaces.
				return MIDletBridge.getCurrentMIDlet() != midlet;
			}
		});
	}
}
