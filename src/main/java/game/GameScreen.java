/*
 * Runs a bubble-shooter football game on a 176×208 FullCanvas: a thread started by the constructor
 * loops repaint and serviceRepaints until screenState becomes SCREEN_EXIT, and paint dispatches on
 * screenState to the splash, loading, level card, menu and game screens. Key callbacks only write
 * per-key counters into keyStates, which updateKeys ages once per menu or game frame, so all input
 * is read inside paint. During play, updateGame steps gameState through loading, playing, pause,
 * retry and end screens, and alternates board rounds (normal or flipped layout) with a five-shot
 * penalty phase that starts when the round clock runs out. Images are loaded into and dropped from
 * numbered slots per screen to keep memory low. Progress is kept in a single 12-byte record store
 * entry.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Holds all game state as fields shared between the paint-driven logic and the key callbacks.
 * Board cells use 0 for empty, 1 to 6 for ball colours, 7, 8 and 9 for the three bonus kinds, and
 * 11 for the filler in column 7 of odd rows, which hold only seven cells.
 */
class GameScreen extends FullCanvas implements Runnable {
	/**
	 * Board geometry: rows alternate between eight cells at x = 24 + 16 * col and seven cells
	 * shifted 8 px right. These constants match the 11 by 8 arrays the code allocates with
	 * literals.
	 */
	static final byte ROW_COUNT = 11;
	public static final byte CELL_SIZE = 16;
	public static final int MENU_BAR_START = 100;
	static final byte COLUMN_COUNT = 8;
	static final byte BONUS_B_FIRST_FRAME = 18;
	static final byte CAMPAIGN_LEVELS = 19;
	/**
	 * Cap for the held-key counter in updateKeys: a key held for many frames stops at 20, so
	 * keyStates values stay in -2..20.
	 */
	static final byte KEY_HOLD_LIMIT = 20;
	public static final byte PAGE_HELP = 5;
	public static final byte PAGE_MODE = 7;
	public static final byte PAGE_LEVEL = 8;
	public static final byte PAGE_RESET = 9;
	static final byte PAGE_HOW_TO_PLAY = 10;
	public static final byte PAGE_MAIN = 0;
	// aiming dots, mirrored around the screen centre for the right half
	public static final int[][] trajectory = { {66, 169},
		{67, 168}, {68, 167}, {69, 166}, {70, 165}, {71, 164}, {72, 163},
		{73, 162}, {74, 161}, {75, 161}, {76, 160}, {77, 160}, {78, 159},
		{79, 159}, {80, 159}, {81, 159}, {82, 158}, {83, 158}, {84, 158},
		{85, 158}, {86, 158}
	};
	static final byte CUP_IMAGE = 28;
	static final byte PAGE_RULES = 2;
	public static final byte PAGE_ABOUT = 1;
	static final byte BONUS_A_LAST_FRAME = 17;
	public static final int BALL_SIZE = 16;
	public static final int BALL_HALF = 8;
	public static final byte BALL_RADIUS = 8;
	static final byte PAGE_SETTINGS = 4;
	static final byte PAGE_GALLERY = 3;
	static final byte FENCE_IMAGE = 14;
	static final byte CROWD_A_IMAGE = 12;
	static final byte CROWD_B_IMAGE = 13;
	/**
	 * Pixels the board moves down per scrollRows step. The painters multiply scrollRows by the
	 * literal 30, which is close to the two 16 px rows that the loss check moves up per step.
	 */
	public static final int ROW_SCROLL = 30;
	static final byte PLAYER_HEADER_FRAME = 29;
	static final byte PENALTY_KEEPER_IMAGE = 22;
	public static final int IMAGE_COUNT = 31;
	public static final int BONUS_LEVELS = 30;
	static final byte TRANSITION_FRAMES = 25;
	/**
	 * Keeper start position, used by resetRound as the literals 73 and 24. With the 30 px keeper
	 * width from updateKickerBall, the keeper starts spanning x 73 to 103, inside the 40 to 136
	 * goal range.
	 */
	public static final int KICKER_START_X = 73;
	static final byte GRASS_IMAGE = 21;
	public static final int GRASS_STEP = 40;
	static final byte STATE_LOAD_LEVEL = 1;
	static final byte STATE_INIT = 0;
	static final byte STATE_GAME_OVER = 4;
	static final byte STATE_NEXT_PHASE = 7;
	static final byte STATE_PAUSED = 3;
	static final byte STATE_PLAYING = 2;
	static final byte STATE_RETRY = 6;
	static final byte STATE_VICTORY = 5;
	public static final int HUD_HEIGHT = 26;
	static final byte CELL_BONUS_C = 9;
	static final byte SOUND_VICTORY = 1;
	static final byte SOUND_SHOOT = 3;
	static final byte SOUND_POP = 4;
	static final byte KEY_NUM0 = 6;
	static final byte KEY_NUM1 = 7;
	static final byte KEY_NUM2 = 8;
	static final byte KEY_NUM3 = 9;
	static final byte KEY_NUM4 = 10;
	static final byte KEY_NUM5 = 11;
	static final byte KEY_NUM6 = 12;
	static final byte KEY_NUM7 = 13;
	static final byte KEY_NUM8 = 14;
	static final byte KEY_NUM9 = 15;
	static final byte KEY_FIRE = 18;
	static final byte KEY_POUND = 17;
	static final byte KEY_RIGHT = 5;
	static final byte KEY_SOFT_LEFT = 0;
	static final byte KEY_SOFT_RIGHT = 1;
	static final byte KEY_STAR = 16;
	static final byte KEY_UP = 2;
	static final byte MENU_ITEM_HEIGHT = 15;
	public static final int LIFE_SPACING = 23;
	public static final int LEVEL_INTRO_FRAMES = 25;
	static final byte MAX_BONUS_LEVEL = 30;
	public static final byte LAYOUT_NORMAL = 0;
	/**
	 * aimIndex runs over a mirrored arc. Below trajectory.length (21) it reads
	 * trajectory[aimIndex] directly; above that it reads trajectory[41 - aimIndex] and mirrors x
	 * as 172 - x. For example, aimIndex 39 gives trajectory[2] = (68, 167), drawn at x 104. Input
	 * keeps aimIndex in 2..39.
	 */
	public static final byte AIM_MIRROR_BASE = 41;
	public static final byte START_LIVES = 3;
	static final byte SCREEN_SPLASH = 0;
	static final byte CELL_BONUS_A = 7;
	static final byte HUD_TOP = 26;
	static final byte EMPTY_CELL = 0;
	static final byte SCREEN_LOADING = 1;
	static final byte WALL_CELL = 11;
	static final byte LAYOUT_FLIPPED = 1;
	static final byte LABEL_NEXT = 12;
	static final byte SCREEN_GAME = 5;
	static final byte SCREEN_MENU_RETURN = 3;
	static final byte SCREEN_LEVEL_INTRO = 2;
	static final byte LABEL_BACK = 9;
	static final byte SCREEN_EXIT = 6;
	static final byte CELL_BONUS_B = 8;
	static final byte SOUND_TITLE = 0;
	static final byte SOUND_WHISTLE = 7;
	static final byte SCREEN_MENU = 4;
	static final byte EXPLODE_FRAMES = 10;
	public static final byte BALL_COLORS = 6;
	/**
	 * A placed ball pops its connected same-colour group only when floodFillSameColor counts three
	 * or more cells.
	 */
	public static final byte MATCH_MIN = 3;
	public static final byte GRID_COLUMNS = 8;
	public static final byte BOTTOM_ROW = 10;
	public static final byte GRID_ROWS = 11;
	public static final byte ROW_FILLER = 11;
	public static final byte SHAKE_PERIOD = 6;
	static final byte IMAGE_SLOTS = 31;
	static final byte KEY_COUNT = 19;
	/**
	 * Bonus level n loads /level/(19 + n).txt, right after the campaign files 0 to 18. For
	 * example, bonus level 3 reads /level/22.txt.
	 */
	public static final byte BONUS_LEVEL_FILE_OFFSET = 19;
	public static final byte PENALTY_WIDTH = 30;
	public static final byte LEVEL_FILE_ROWS = 11;
	/**
	 * A penalty phase ends after five shots: at least three goals win it, and fewer cost a life.
	 */
	public static final byte PENALTY_SHOTS = 5;
	public static final byte BONUS_C_SCORE = 5;
	static final byte WALL_LEFT = 24;
	public static final int GOAL_LINE = 48;
	public static final int LABEL_RESUME = 97;
	static final byte PAGE_LANGUAGE = 6;
	public static final byte LAYOUT_PENALTY = 2;
	static final byte LABEL_MENU_FIRST = 16;
	static final byte GALLERY_ITEMS = 5;
	static final byte REFEREE_IMAGE = 27;
	public static final int REFEREE_START = 85;
	public static final byte SOUND_ON = 1;
	/**
	 * Screen size. Almost every clip and full-screen fill in the class uses the literals 176 and
	 * 208 instead of these constants.
	 */
	private static final int SCREEN_HEIGHT = 208;
	private static final int SCREEN_WIDTH = 176;
	static final byte PENALTY_SHADOW_IMAGE = 23;
	public static final byte PAUSE_ITEMS = 3;
	public static final byte KICKER_START_Y = 24;
	static final byte SOUND_CROWD_B = 6;
	static final byte SOUND_CROWD_A = 5;
	static final byte MAIN_PLAY = 0;
	static final byte MAIN_MODE = 1;
	static final byte MAIN_RULES = 2;
	static final byte MAIN_GALLERY = 3;
	static final byte MAIN_SETTINGS = 4;
	/**
	 * Round clock: roundSeconds counts down from 45 and timeLeft from 180, together. Each time
	 * roundSeconds hits zero, the next frame scrolls the board one step. At 180 s both reach zero
	 * in the same frame and gameOver is set at once, so the board scrolls at most three times
	 * before the penalty phase begins.
	 */
	public static final byte ROUND_SECONDS = 45;
	public static final int TOTAL_TIME = 180;
	/**
	 * Seconds allowed per shot. At five or less the countdown is drawn and the board shakes; at
	 * zero the ball is fired automatically along the current aim.
	 */
	public static final byte SHOT_TIME = 20;
	/**
	 * campaignMode values: campaign plays 19 fixed levels, and bonus mode plays 30 levels that
	 * alternate between the normal and flipped layouts.
	 */
	public static final byte MODE_CAMPAIGN = 0;
	public static final byte MODE_BONUS = 1;

	/**
	 * True while the pop animation runs. popMarked keeps the popped cells until explodeFrame
	 * passes 9, and then both are cleared.
	 */
	boolean explodingBalls;
	/**
	 * selectionLocked stops further focus moves and re-confirms once an item is chosen.
	 * selectionChosen switches the bar drawing into the slide-out phase that ends in the item's
	 * action.
	 */
	boolean selectionLocked;
	/**
	 * backRequested and menuConfirmed are set from the soft keys at the end of one menu frame. The
	 * page logic reads them on the next frame, and they are cleared again at the end of that
	 * frame.
	 */
	boolean backRequested;
	/**
	 * targetRow and targetCol are where findNearestBall decides to stick the flying ball;
	 * placedRow and placedCol keep the last stuck cell.
	 */
	int targetCol;
	int placedCol;
	int targetRow;
	int placedRow;
	int ballVelX; // fixed point, 8 fractional bits
	int ballX; // fixed point, 8 fractional bits
	/**
	 * Uses the same 8-bit fixed point as ballX; for example, the resting ballY of 41984 is 164 px.
	 * Velocities are added once per frame.
	 */
	int ballVelY;
	int ballY;
	/**
	 * x of each sliding menu bar: 100 is fully out to the right, bars move 10 px per frame, and a
	 * bar is settled at 0 or below.
	 */
	int[] menuBarX;
	long spareLong;
	byte grassBall;
	int bonusX;
	int bonusY;
	int grassShift;
	int playerX;
	int fenceShift;
	int grassCol;
	int grassRow;
	int playerFrame;
	int idleCounter;
	int shadowFrame;
	/**
	 * Bonus animation phase. checkBallHit sets it to -3, and updateGame counts it up once per
	 * frame before the run starts; values 0 and above select the run, kick and return stages.
	 */
	int grassState;
	int helpPage;
	int arrowFrame;
	int explodeFrame;
	int flagIndex;
	int bonusHelpPage;
	int reservedValue;
	/**
	 * Frames for which the level or phase card has been shown; both cards stay up while it is
	 * under 25.
	 */
	int transitionTimer;
	/**
	 * Sub-step within a screenState, so multi-frame screens such as loading, level intro and menu
	 * return split their work across consecutive paints.
	 */
	int screenStep;
	int reservedCounter;
	int frameCounter;
	byte currentBall;
	byte ballCol;
	byte ballRow;
	byte menuFocus;
	/**
	 * Number of 30 px steps the board has moved down. It offsets every cell's y, the ceiling line
	 * and the row checked for a lost ball.
	 */
	int scrollRows;
	byte gameMode; // 0 = normal board, 1 = flipped board, 2 = penalty
	/**
	 * Index of the aim dot: starts at 20 (straight up), and the left and right keys keep it in
	 * 2..39.
	 */
	int aimIndex;
	int aimTargetX;
	int aimTargetY;
	byte campaignMode; // 0 = campaign, 1 = bonus
	/**
	 * Sub-state of SCREEN_GAME, one of the STATE_ constants, read by updateGame each frame.
	 */
	int gameState;
	/**
	 * Signed keeper speed in px per frame. It changes at random every fifth frame and is reversed
	 * when the keeper leaves the 40..136 span.
	 */
	int kickerSpeed;
	int kickerX;
	int kickerY;
	boolean menuReturn;
	/**
	 * 31 image slots indexed by literals. Each screen loads the slots it needs only when they are
	 * null, and frees others by setting them to null before System.gc.
	 */
	Image2[] images;
	/**
	 * Splash phase: 0 while the splash logo slides in from the left, after which the intro screen
	 * slides in. introX is the moving x in both phases.
	 */
	byte introStep;
	int introX;
	boolean ballMoving;
	boolean grassAnimLeft;
	boolean grassAnimRight;
	boolean initialBall;
	boolean ballLost;
	boolean roundWon;
	boolean languageChanged;
	/**
	 * cycleNext makes the preview ball change colour every frame. When that ball becomes current,
	 * cyclingCurrent carries the cycling over to the ball in play until it sticks.
	 */
	boolean cycleNext;
	boolean cyclingCurrent;
	boolean selectionChosen;
	/**
	 * 1 when sound is on; toggled with 1 - soundOn, and every play call checks it.
	 */
	byte soundOn;
	/**
	 * True while a sound started by this class counts as playing, so each sound is started once
	 * rather than every frame.
	 */
	boolean soundPlaying;
	boolean kicked;
	boolean goal;
	boolean missed;
	boolean gameOver;
	boolean aiming;
	byte pressedKey;
	/**
	 * Per-key state indexed by the KEY_ constants, with slot 3 for down and slot 4 for left.
	 * Positive values count frames held, -1 and -2 mark a recent release, and 0 is idle.
	 */
	byte[] keyStates;
	byte prevFocus;
	/**
	 * Set by run before each repaint; paint sleeps so that each frame lasts at least 10 ms from
	 * this time.
	 */
	long frameStartTime;
	byte campaignLevel;
	byte bonusLevel;
	/**
	 * Lives left. A loss with 0 lives drops it to -1, which leads to the game-over screen, so
	 * starting from 3 the fourth loss ends the game.
	 */
	byte lives;
	/**
	 * Colour counter shared by both cycling balls; it steps through 1..6 and wraps from 6 back to
	 * 1.
	 */
	byte ballCycle;
	int screenState;
	byte bestCampaignLevel;
	/**
	 * Highest levels reached. A bestBonusLevel of -1 means bonus mode is still locked; the mode
	 * page checks this before letting the focus reach the bonus item.
	 */
	byte bestBonusLevel;
	Image2 splashImage;
	int menuPage;
	SoundManager soundManager;
	/**
	 * Count of occupied cells other than fillers, bonus cells included. Reaching 0 with no pop or
	 * fall in progress wins the board round.
	 */
	byte ballsRemaining;
	/**
	 * Size of the group found by the last flood fill; it is 0 when the placed ball touched no ball
	 * of its colour.
	 */
	byte matchCount;
	/**
	 * Number of balls currently animating off the board in fallingBall.
	 */
	byte fallingCount;
	byte reservedFlag;
	int goalCount;
	int shotCount;
	byte nextBall;
	boolean menuConfirmed;
	/**
	 * Seconds left for the whole board. When it reaches 0, gameOver is set and the penalty phase
	 * follows.
	 */
	int timeLeft;
	/**
	 * One byte per gallery item, set to 1 once bought; saved in bytes 7 to 11 of the record.
	 */
	byte[] unlockedFlags;
	int score;
	/**
	 * Live count of board cells per colour 1..6, at index colour - 1. Random colour picks only
	 * accept colours whose count is nonzero.
	 */
	int[] ballCounts;
	/**
	 * Price in score of each gallery item, indexed by menuFocus 0..4.
	 */
	int[] levelScores;
	Random random;
	int refereeX;
	long lastRoundTick;
	long lastShotTick;
	/**
	 * Horizontal board offset. It alternates between -3 and 3 every three frames while the shot
	 * clock is at 5 or less, and returns to 0 after a shot.
	 */
	int shakeOffset;
	int shotTimer;
	/**
	 * Board cells [row][col] in grid space. Row 0 is the ceiling row in both layouts, and rows are
	 * 16 px apart before scrolling.
	 */
	int[][] board;
	/**
	 * Cells found by the flood fill or cleared by a bonus. They are drawn as explosions and are
	 * skipped by the floating check.
	 */
	boolean[][] popMarked;
	/**
	 * Falling-ball animation, indexed by origin cell. fallingBall holds the cell value, fallX and
	 * fallY the current grid-space position, and fallOriginX the start x that shapes the arc.
	 */
	int[][] fallingBall;
	int[][] fallOriginX;
	int[][] fallX;
	int[][] fallY;
	/**
	 * x of the sliding banner text. Board banners move left from 176; penalty end banners move
	 * right from a negative start.
	 */
	int slideX;
	long lastBounceTime;
	byte[] spareBuffer;
	/**
	 * Seconds left before the next board scroll, counting down from 45.
	 */
	int roundSeconds;
	String languageCode;
	GameMidlet midlet;
	MultiOutPut menuFont = null;
	MultiOutPut labelFont = null;
	MultiOutPut textFont = null;

	/**
	 * Allocates the board arrays and defaults before initGame, which needs them. The frame thread
	 * is started last, so the first paint never sees unallocated keyStates or images.
	 */
	public GameScreen(GameMidlet midlet) {
		this.frameStartTime = 0L;
		this.random = null;
		this.languageCode = "no";
		this.menuBarX = new int[7];
		this.unlockedFlags = new byte[5];
		// Gallery prices: item i costs 100 + 25 * i.
		this.levelScores = new int[] {100, 125, 150, 175, 200};
		this.soundOn = SOUND_ON;
		this.board = new int[11][8];
		this.popMarked = new boolean[11][8];
		this.fallingBall = new int[11][8];
		this.fallX = new int[11][8];
		this.fallY = new int[11][8];
		this.fallOriginX = new int[11][8];
		this.ballCounts = new int[6];
		this.screenState = SCREEN_SPLASH;
		this.midlet = midlet;
		initGame();
		new Thread(this).start();
	}

	/**
	 * Negates negative values. For Integer.MIN_VALUE the negation overflows and returns the same
	 * negative number. Callers that apply % 6 first always get 0..5. In pickNextBall, % 20 is
	 * applied after abs, so a MIN_VALUE draw gives -8 and simply counts as not zero.
	 */
	int abs(int i) {
		return i < 0 ? 0 - i : i;
	}

	/**
	 * Makes the preview ball current and draws a new preview; the first call of a round
	 * (initialBall) draws the current ball directly instead. Each draw repeats until it lands on a
	 * colour with a nonzero ballCounts entry, so at least one colour must remain on the board.
	 * When every count is 0, the preview is left as it was.
	 */
	void pickNextBall() {
		if (this.initialBall) {
			// abs(nextInt() % 6) + 1 gives 1..6. For example, -13 % 6 is -1, abs gives 1, and the
			// colour is 2.
			this.currentBall = (byte) (abs(this.random.nextInt() % 6) + 1);
			while (this.ballCounts[this.currentBall - 1] == 0) {
				this.currentBall = (byte) (abs(this.random.nextInt() % 6) + 1);
			}
			this.initialBall = false;
		} else {
			// A cycling preview that becomes current hands its cycling over to the ball in play.
			if (this.cycleNext) {
				this.cyclingCurrent = true;
				this.cycleNext = false;
			}
			this.currentBall = this.nextBall;
		}
		// Launch position of 79 px, 164 px in fixed point (20224 = 79 << 8, 41984 = 164 << 8). The
		// ball centre at x 87 sits beside the x 86 that is used as the aim origin.
		this.ballX = 20224;
		this.ballY = 41984;
		int colours = 0;
		for (int i = 0; i < 6; i++) {
			colours += this.ballCounts[i];
		}
		if (colours > 0) {
			// One draw in 20 marks the new preview as a cycling ball.
			switch (abs(this.random.nextInt()) % 20) {
			case 0:
				this.cycleNext = true;
				break;
			default:
				this.cycleNext = false;
				break;
			}
			this.nextBall = (byte) (abs(this.random.nextInt() % 6) + 1);
			while (this.ballCounts[this.nextBall - 1] == 0) {
				this.nextBall = (byte) (abs(this.random.nextInt() % 6) + 1);
			}
			return;
		}
	}

	/**
	 * Used by the penalty phase. It picks any of the six colours with no ballCounts check, since
	 * there is no board, and places the ball at the same launch point as pickNextBall.
	 */
	void resetBallPosition() {
		this.currentBall = (byte) (abs(this.random.nextInt() % 6) + 1);
		this.ballX = 20224;
		this.ballY = 41984;
	}

	/**
	 * Squared distance, so callers compare against squared radii and need no square roots; for
	 * example, (0, 0) to (3, 4) gives 25.
	 */
	int squaredDistance(int x1, int y1, int x2, int y2) {
		return square(x2 - x1) + square(y2 - y1);
	}

	/**
	 * Picks the painter for the current layout. The board case of updateGame calls this only for
	 * the normal layout and calls paintPlayFlipped directly for the flipped one.
	 */
	void paintPlay(Graphics g) {
		switch (this.gameMode) {
		case LAYOUT_NORMAL:
			paintRoundScreen(g);
			break;
		case LAYOUT_FLIPPED:
			paintPlayFlipped(g);
			break;
		case LAYOUT_PENALTY:
			paintPenaltyScreen(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a black outlined box at (x, y, w, h) and fills its leftmost hitWidth pixels inside the
	 * border in red.
	 */
	void paintCeiling(Graphics g, int x, int y, int w, int h, int hitWidth) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0);
		g.drawRect(x, y, w, h);
		g.setColor(200, 0, 0);
		g.fillRect(x + 1, y + 1, hitWidth, h - 1);
	}

	/**
	 * Draws the normal layout back to front: pitch, crowds, top HUD, fence bands for scrolled
	 * steps, lives, then the clipped board, pop and fall animations, aim dot, balls, countdown and
	 * banners. When active, the bonus overlays paint over everything on a black field.
	 */
	void paintRoundScreen(Graphics g) {
		g.setClip(0, 0, 176, 208);
		// Anchors are the Graphics bit flags TOP 16, BOTTOM 32, LEFT 4, RIGHT 8, HCENTER 1 and
		// VCENTER 2, so 16 + 4 means top-left.
		this.images[8].drawAligned(g, 0, 0, 16 + 4);
		this.images[12].drawAligned(g, this.shakeOffset, 0, 16 + 4);
		this.images[13].drawAligned(g, this.shakeOffset, 0, 16 + 8);
		this.images[9].drawAligned(g, 0, 0, 32 + 4);
		this.menuFont.drawLineAligned(g, 4, -7, 12, 4 + 32);
		this.textFont.drawNumber(g, -76, -6, this.score, 32 + 8);
		// One fence band per scroll step, stacked 30 px apart: the lowest band at (scrollRows - 1)
		// * 30 uses frame 1 and the bands above use frame 0. For example, scrollRows 3 draws frame
		// 0 at y 0 and 30 and frame 1 at y 60.
		if (this.scrollRows > 0) {
			this.images[14].drawFrameAligned(g, this.shakeOffset, (this.scrollRows - 1) * 30, 1, 16 + 4);
		}
		if (this.scrollRows > 1) {
			for (int i = 0; i < this.scrollRows - 1; i++) {
				this.images[14].drawFrameAligned(g, this.shakeOffset, i * 30, 0, 16 + 4);
			}
		}
		g.setClip(0, 0, 176, 208);
		// Life icons start at x 104 in 23 px steps along the bottom strip; with 3 lives they sit
		// at 104, 127 and 150.
		for (int i = 0; i < this.lives; i++) {
			this.images[15].drawAligned(g, 104 + i * 23, 184, 16 + 4);
		}
		// Clips the board to the top 182 px so cells do not draw over the bottom strip. Bonus C
		// cells reset the clip to the full screen before they draw.
		g.setClip(0, 0, 176, 182);
		this.images[10].drawAligned(g, -21, -2, 32 + 2);
		this.images[16].drawFrameAligned(g, 30, -26, this.playerFrame, 32 + 2);
		for (int row = 0; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				if (this.board[row][col] != 0 && this.board[row][col] <= 6) {
					// Even rows start at x 24 and odd rows 8 px further right; y is row * 16 plus
					// 30 per scroll step. For example, row 3, col 2 with scrollRows 1 draws at
					// (64, 78).
					if (row % 2 == 0) {
						this.images[11].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.board[row][col] - 1, 16 + 4);
					} else {
						this.images[11].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.board[row][col] - 1, 16 + 4);
					}
				} else if (this.board[row][col] == 7) {
					if (row % 2 == 0) {
						// Bonus A and B cells animate through six frames using frameCounter % 6.
						this.images[18].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.frameCounter % 6, 16 + 4);
					} else {
						this.images[18].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.frameCounter % 6, 16 + 4);
					}
				} else if (this.board[row][col] == 8) {
					if (row % 2 == 0) {
						this.images[19].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.frameCounter % 6, 16 + 4);
					} else {
						this.images[19].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, row * 16 + this.scrollRows * 30, this.frameCounter % 6, 16 + 4);
					}
				} else if (this.board[row][col] == 9) {
					g.setClip(0, 0, 176, 208);
					if (row % 2 == 0) {
						this.images[20].drawAligned(g, 24 + col * 16 + this.shakeOffset, row * 16 + this.scrollRows * 30, 16 + 4);
					} else {
						this.images[20].drawAligned(g, 24 + col * 16 + 8 + this.shakeOffset, row * 16 + this.scrollRows * 30, 16 + 4);
					}
				}
			}
		}
		// Explosion sprites are drawn 8 px up and left of the cell, so on odd rows the -8 cancels
		// the row's +8 shift and x is simply 24 + col * 16.
		if (this.explodingBalls) {
			for (int row = 0; row < 11; row++) {
				for (int col = 0; col < 8; col++) {
					if (this.popMarked[row][col]) {
						if (row % 2 == 0) {
							this.images[17].drawFrameAligned(g, 24 + col * 16 - 8, row * 16 - 8 + this.scrollRows * 30, this.explodeFrame, 16 + 4);
						} else {
							this.images[17].drawFrameAligned(g, 24 + col * 16, row * 16 - 8 + this.scrollRows * 30, this.explodeFrame, 16 + 4);
						}
					}
				}
			}
		}
		// Falling balls already carry their own x; only the scroll offset is added to their
		// grid-space y.
		if (this.fallingCount > 0) {
			for (int row = 0; row < 11; row++) {
				for (int col = 0; col < 8; col++) {
					if (this.fallingBall[row][col] != 0 && this.fallingBall[row][col] <= 6) {
						this.images[11].drawFrameAligned(g, this.fallX[row][col], this.fallY[row][col] + this.scrollRows * 30, this.fallingBall[row][col] - 1, 16 + 4);
					} else if (this.fallingBall[row][col] == 7) {
						this.images[18].drawFrameAligned(g, this.fallX[row][col], this.fallY[row][col] + this.scrollRows * 30, this.frameCounter % 2, 16 + 4);
					} else if (this.fallingBall[row][col] == 8) {
						this.images[19].drawFrameAligned(g, this.fallX[row][col], this.fallY[row][col] + this.scrollRows * 30, this.frameCounter % 2, 16 + 4);
					} else if (this.fallingBall[row][col] == 9) {
						g.setClip(0, 0, 176, 208);
						this.images[20].drawAligned(g, this.fallX[row][col], this.fallY[row][col] + this.scrollRows * 30, 16 + 4);
					}
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(255, 255, 255);
		// Aim dot: right-half indices mirror a left-half point around x 86. For example, aimIndex
		// 22 reads trajectory[19] = (85, 158) and draws at 172 - 85 = 87.
		if (this.aimIndex < trajectory.length) {
			g.fillRect(trajectory[this.aimIndex][0], trajectory[this.aimIndex][1], 2, 2);
		} else {
			g.fillRect(172 - trajectory[41 - this.aimIndex][0], trajectory[41 - this.aimIndex][1], 2, 2);
		}
		if (!this.ballLost && !this.roundWon && this.currentBall <= 6) {
			// ballX and ballY are fixed point, so shifting right by 8 gives pixels.
			this.images[11].drawFrameAligned(g, this.ballX >> 8, this.ballY >> 8, this.currentBall - 1, 4 + 16);
		}
		if (this.nextBall <= 6 && this.ballsRemaining > 0) {
			// The preview ball sits at (26, 187) in the bottom strip.
			this.images[11].drawFrameAligned(g, 26, 187, this.nextBall - 1, 16 + 4);
		}
		// The shot countdown and its sliding label appear only in the last five seconds of the
		// shot clock.
		if (this.shotTimer <= 5 && !this.roundWon && !this.ballLost) {
			this.textFont.drawNumber(g, 0, 8, this.shotTimer, 1 + 2);
			this.textFont.drawLineAligned(g, this.slideX, -8, 14, 1 + 4);
		}
		// Bonus A overlay: the screen is cleared, and a scrolling field of grass tiles 40 px apart
		// and fence strips 176 px apart is drawn, with the player at playerX and the bonus A icon
		// at bonusX.
		if (this.grassAnimLeft && this.grassState >= 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			for (int i = 0; i < 6; i++) {
				this.images[21].drawAligned(g, this.grassShift + i * 40, -41, 4 + 32);
				this.images[21].drawAligned(g, this.grassShift + i * 40, -81, 4 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -121, 8 + 32);
			}
			for (int i = 0; i < 2; i++) {
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 97, 0, 4 + 16);
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 69, 0, 4 + 16);
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 41, 0, 4 + 16);
			}
			this.images[16].drawFrameAligned(g, this.playerX, 16, this.playerFrame, 4 + 1);
			this.images[18].drawFrameAligned(g, this.bonusX, this.bonusY, this.frameCounter % 2, 4 + 1);
		} else if (this.grassAnimRight && this.grassState >= 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			for (int i = 0; i < 6; i++) {
				this.images[21].drawAligned(g, this.grassShift - i * 40, -41, 8 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -81, 8 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -121, 8 + 32);
			}
			for (int i = 0; i < 2; i++) {
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 97, 0, 8 + 16);
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 69, 0, 8 + 16);
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 41, 0, 8 + 16);
			}
			this.images[16].drawFrameAligned(g, this.playerX, 16, this.playerFrame, 8 + 1);
			this.images[11].drawFrameAligned(g, this.bonusX, this.bonusY, this.grassBall - 1, 4 + 1);
		}
		// When time is up, the referee slides in; otherwise a lost or won round shows its banner
		// at slideX.
		if (this.gameOver) {
			g.setClip(0, 0, 176, 208);
			this.images[27].drawAligned(g, this.refereeX, -26, 32 + 4);
			this.textFont.drawLineAligned(g, 0, -10, 54, 1 + 2);
		} else if (this.ballLost) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 72, 1 + 4);
		} else if (this.roundWon) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 73, 1 + 4);
		}
	}

	/**
	 * Draws the penalty phase: black backdrop, pitch 35 px lower, crowds, goal image, ball, HUD,
	 * lives, keeper with shadow, aim dot, and the goal, miss or end banner.
	 */
	void paintPenaltyScreen(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 176, 208);
		this.images[8].drawAligned(g, 0, 35, 16 + 4);
		this.images[12].drawAligned(g, 0, 0, 16 + 4);
		this.images[13].drawAligned(g, 0, 0, 16 + 8);
		this.images[24].drawAligned(g, 0, 2, 16 + 2);
		if (this.currentBall <= 6) {
			this.images[11].drawFrameAligned(g, this.ballX >> 8, this.ballY >> 8, this.currentBall - 1, 4 + 16);
		}
		g.setClip(0, 0, 176, 208);
		this.images[9].drawAligned(g, 0, 0, 32 + 4);
		this.textFont.drawNumber(g, -76, -6, this.score, 32 + 8);
		g.setClip(0, 0, 176, 208);
		for (int i = 0; i < this.lives; i++) {
			this.images[15].drawAligned(g, 104 + i * 23, 184, 16 + 4);
		}
		g.setClip(0, 0, 176, 182);
		this.images[10].drawAligned(g, -21, -2, 32 + 2);
		this.images[16].drawFrameAligned(g, 30, -26, this.playerFrame, 32 + 2);
		// The keeper frame is the level number % 4 in either mode; for example, campaign level 6
		// uses frame 2. The shadow sits 1 px right of and 28 px below the keeper.
		if (this.campaignMode == MODE_CAMPAIGN) {
			g.setClip(0, 0, 176, 208);
			this.images[23].drawAligned(g, this.kickerX + 1, this.kickerY + 28, 16 + 4);
			this.images[22].drawFrameAligned(g, this.kickerX, this.kickerY, this.campaignLevel % 4, 16 + 4);
		} else {
			g.setClip(0, 0, 176, 208);
			this.images[23].drawAligned(g, this.kickerX + 1, this.kickerY + 28, 16 + 4);
			this.images[22].drawFrameAligned(g, this.kickerX, this.kickerY, this.bonusLevel % 4, 16 + 4);
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(255, 255, 255);
		if (this.aimIndex < trajectory.length) {
			g.fillRect(trajectory[this.aimIndex][0], trajectory[this.aimIndex][1], 2, 2);
		} else {
			g.fillRect(172 - trajectory[41 - this.aimIndex][0], trajectory[41 - this.aimIndex][1], 2, 2);
		}
		g.setClip(0, 0, 176, 208);
		// The goal and miss sprites slide with slideX while the shot result is shown.
		if (this.goal) {
			this.images[25].drawAligned(g, this.slideX, 0, 1 + 4);
		} else if (this.missed) {
			this.images[26].drawAligned(g, this.slideX, 0, 1 + 4);
		}
		if (this.ballLost) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 72, 1 + 4);
		} else if (this.roundWon) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 73, 1 + 4);
		}
	}

	/**
	 * Draws the flipped layout as a vertical mirror of paintRoundScreen. The HUD, preview ball and
	 * lives move to the top, cells are drawn bottom-anchored at negative y so that row 0 lies
	 * along the bottom edge, and the fence bands use the other image frame.
	 */
	void paintPlayFlipped(Graphics g) {
		g.setClip(0, 0, 176, 208);
		this.images[8].drawAligned(g, 0, 0, 16 + 4);
		this.images[12].drawAligned(g, this.shakeOffset, 0, 16 + 4);
		this.images[13].drawAligned(g, this.shakeOffset, 0, 16 + 8);
		this.images[9].drawAligned(g, 0, 0, 16 + 4);
		this.menuFont.drawLineAligned(g, 4, 9, 12, 4 + 16);
		this.textFont.drawNumber(g, -76, 8, this.score, 16 + 8);
		if (this.scrollRows > 0) {
			this.images[14].drawFrameAligned(g, this.shakeOffset, -(this.scrollRows - 1) * 30, 0, 32 + 4);
		}
		if (this.scrollRows > 1) {
			for (int i = 0; i < this.scrollRows - 1; i++) {
				this.images[14].drawFrameAligned(g, this.shakeOffset, -i * 30, 1, 32 + 4);
			}
		}
		g.setClip(0, 0, 176, 208);
		for (int i = 0; i < this.lives; i++) {
			this.images[15].drawAligned(g, 104 + i * 23, 1, 16 + 4);
		}
		// The clip starts at y 26, the top HUD height, so the board stays below the HUD.
		g.setClip(0, 26, 176, 182);
		this.images[10].drawAligned(g, -21, 2, 16 + 2);
		this.images[16].drawFrameAligned(g, 30, 26, this.playerFrame, 16 + 2);
		for (int row = 0; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				if (this.board[row][col] != 0 && this.board[row][col] <= 6) {
					if (row % 2 == 0) {
						// x is the same as in the normal layout. y is negated and paired with a
						// bottom anchor, so row 0 lands at the bottom and each scroll step pushes
						// cells 30 px up.
						this.images[11].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.board[row][col] - 1, 32 + 4);
					} else {
						this.images[11].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.board[row][col] - 1, 32 + 4);
					}
				} else if (this.board[row][col] == 7) {
					if (row % 2 == 0) {
						this.images[18].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.frameCounter % 6, 32 + 4);
					} else {
						this.images[18].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.frameCounter % 6, 32 + 4);
					}
				} else if (this.board[row][col] == 8) {
					if (row % 2 == 0) {
						this.images[19].drawFrameAligned(g, 24 + col * 16 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.frameCounter % 6, 32 + 4);
					} else {
						this.images[19].drawFrameAligned(g, 24 + col * 16 + 8 + this.shakeOffset, -row * 16 - this.scrollRows * 30, this.frameCounter % 6, 32 + 4);
					}
				} else if (this.board[row][col] == 9) {
					g.setClip(0, 0, 176, 208);
					if (row % 2 == 0) {
						this.images[20].drawAligned(g, 24 + col * 16 + this.shakeOffset, -row * 16 - this.scrollRows * 30, 32 + 4);
					} else {
						this.images[20].drawAligned(g, 24 + col * 16 + 8 + this.shakeOffset, -row * 16 - this.scrollRows * 30, 32 + 4);
					}
				}
			}
		}
		if (this.explodingBalls) {
			for (int row = 0; row < 11; row++) {
				for (int col = 0; col < 8; col++) {
					if (this.popMarked[row][col]) {
						if (row % 2 == 0) {
							this.images[17].drawFrameAligned(g, 24 + col * 16 - 8, -row * 16 + 8 - this.scrollRows * 30, this.explodeFrame, 32 + 4);
						} else {
							this.images[17].drawFrameAligned(g, 24 + col * 16, -row * 16 + 8 - this.scrollRows * 30, this.explodeFrame, 32 + 4);
						}
					}
				}
			}
		}
		if (this.fallingCount > 0) {
			for (int row = 0; row < 11; row++) {
				for (int col = 0; col < 8; col++) {
					if (this.fallingBall[row][col] != 0 && this.fallingBall[row][col] <= 6) {
						this.images[11].drawFrameAligned(g, this.fallX[row][col], -this.fallY[row][col] - this.scrollRows * 30, this.fallingBall[row][col] - 1, 32 + 4);
					} else if (this.fallingBall[row][col] == 7) {
						this.images[18].drawFrameAligned(g, this.fallX[row][col], -this.fallY[row][col] - this.scrollRows * 30, this.frameCounter % 2, 32 + 4);
					} else if (this.fallingBall[row][col] == 8) {
						this.images[19].drawFrameAligned(g, this.fallX[row][col], -this.fallY[row][col] - this.scrollRows * 30, this.frameCounter % 2, 32 + 4);
					} else if (this.fallingBall[row][col] == 9) {
						g.setClip(0, 0, 176, 208);
						this.images[20].drawAligned(g, this.fallX[row][col], -this.fallY[row][col] - this.scrollRows * 30, 32 + 4);
					}
				}
			}
		}
		g.setClip(0, 0, 176, 208);
		g.setColor(255, 255, 255);
		// Aim dots are mirrored vertically as 205 - y; for example, trajectory[20] = (86, 158)
		// draws at y 47.
		if (this.aimIndex < trajectory.length) {
			g.fillRect(trajectory[this.aimIndex][0], 205 - trajectory[this.aimIndex][1], 2, 2);
		} else {
			g.fillRect(172 - trajectory[41 - this.aimIndex][0], 205 - trajectory[41 - this.aimIndex][1], 2, 2);
		}
		if (!this.ballLost && !this.roundWon) {
			// The ball's fixed-point y is negated in the same way as the cells, so ball physics
			// stays in normal-layout coordinates.
			this.images[11].drawFrameAligned(g, this.ballX >> 8, -(this.ballY >> 8), this.currentBall - 1, 32 + 16);
		}
		if (this.nextBall <= 6 && this.ballsRemaining > 0) {
			this.images[11].drawFrameAligned(g, 26, 5, this.nextBall - 1, 16 + 4);
		}
		if (this.shotTimer <= 5 && !this.roundWon && !this.ballLost) {
			this.textFont.drawNumber(g, 0, 6, this.shotTimer, 1 + 2);
			this.textFont.drawLineAligned(g, this.slideX, -6, 14, 1 + 4);
		}
		if (this.grassAnimLeft && this.grassState >= 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			for (int i = 0; i < 6; i++) {
				this.images[21].drawAligned(g, this.grassShift + i * 40, -41, 4 + 32);
				this.images[21].drawAligned(g, this.grassShift + i * 40, -81, 4 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -121, 8 + 32);
			}
			for (int i = 0; i < 2; i++) {
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 97, 1, 4 + 16);
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 69, 1, 4 + 16);
				this.images[14].drawFrameAligned(g, i * 176 + this.fenceShift, 41, 1, 4 + 16);
			}
			this.images[16].drawFrameAligned(g, this.playerX, 16, this.playerFrame, 4 + 1);
			this.images[18].drawFrameAligned(g, this.bonusX, this.bonusY, this.frameCounter % 2, 4 + 1);
		} else if (this.grassAnimRight && this.grassState >= 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 176, 208);
			for (int i = 0; i < 6; i++) {
				this.images[21].drawAligned(g, this.grassShift - i * 40, -41, 8 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -81, 8 + 32);
				this.images[21].drawAligned(g, this.grassShift - i * 40, -121, 8 + 32);
			}
			for (int i = 0; i < 2; i++) {
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 97, 1, 8 + 16);
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 69, 1, 8 + 16);
				this.images[14].drawFrameAligned(g, -i * 176 + this.fenceShift, 41, 1, 8 + 16);
			}
			this.images[16].drawFrameAligned(g, this.playerX, 16, this.playerFrame, 8 + 1);
			this.images[11].drawFrameAligned(g, this.bonusX, this.bonusY, this.grassBall - 1, 4 + 1);
		}
		if (this.gameOver) {
			g.setClip(0, 0, 176, 208);
			this.images[27].drawAligned(g, this.refereeX, -26, 32 + 4);
			this.textFont.drawLineAligned(g, 0, -10, 54, 1 + 2);
		} else if (this.ballLost) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 72, 1 + 4);
		} else if (this.roundWon) {
			this.textFont.drawLineAligned(g, this.slideX, 0, 73, 1 + 4);
		}
	}

	/**
	 * Drops every image slot, the menu font and all sounds. soundManager is null afterwards, so no
	 * sound call may follow; it is used only on the way to destroyApp.
	 */
	void releaseAllImages() {
		for (byte i = 0; i < 31; i++) {
			if (this.images[i] != null) {
				this.images[i] = null;
			}
		}
		this.menuFont = null;
		this.soundManager.releaseAll();
		this.soundManager = null;
		System.gc();
	}

	/**
	 * Frees board-phase slots 8 to 21 before menu images are loaded for the pause menu or an end
	 * screen; slot 27 stays loaded.
	 */
	void releaseTerrainImages() {
		if (this.images[8] != null) {
			this.images[8] = null;
		}
		if (this.images[9] != null) {
			this.images[9] = null;
		}
		if (this.images[11] != null) {
			this.images[11] = null;
		}
		if (this.images[10] != null) {
			this.images[10] = null;
		}
		if (this.images[12] != null) {
			this.images[12] = null;
		}
		if (this.images[13] != null) {
			this.images[13] = null;
		}
		if (this.images[15] != null) {
			this.images[15] = null;
		}
		if (this.images[16] != null) {
			this.images[16] = null;
		}
		if (this.images[17] != null) {
			this.images[17] = null;
		}
		if (this.images[14] != null) {
			this.images[14] = null;
		}
		if (this.images[18] != null) {
			this.images[18] = null;
		}
		if (this.images[19] != null) {
			this.images[19] = null;
		}
		if (this.images[20] != null) {
			this.images[20] = null;
		}
		if (this.images[21] != null) {
			this.images[21] = null;
		}
		System.gc();
	}

	/**
	 * Frees menu slots 0, 1, 5, 6 and 7 when play resumes; slot 2 is kept.
	 */
	void releaseMenuImages() {
		if (this.images[0] != null) {
			this.images[0] = null;
		}
		if (this.images[1] != null) {
			this.images[1] = null;
		}
		if (this.images[5] != null) {
			this.images[5] = null;
		}
		if (this.images[6] != null) {
			this.images[6] = null;
		}
		if (this.images[7] != null) {
			this.images[7] = null;
		}
		System.gc();
	}

	/**
	 * Frees penalty slots 22 to 26 together with the shared slots 8 to 13, 15 and 16.
	 */
	void releasePenaltyImages() {
		if (this.images[22] != null) {
			this.images[22] = null;
		}
		if (this.images[24] != null) {
			this.images[24] = null;
		}
		if (this.images[23] != null) {
			this.images[23] = null;
		}
		if (this.images[25] != null) {
			this.images[25] = null;
		}
		if (this.images[26] != null) {
			this.images[26] = null;
		}
		if (this.images[8] != null) {
			this.images[8] = null;
		}
		if (this.images[9] != null) {
			this.images[9] = null;
		}
		if (this.images[11] != null) {
			this.images[11] = null;
		}
		if (this.images[10] != null) {
			this.images[10] = null;
		}
		if (this.images[12] != null) {
			this.images[12] = null;
		}
		if (this.images[13] != null) {
			this.images[13] = null;
		}
		if (this.images[15] != null) {
			this.images[15] = null;
		}
		if (this.images[16] != null) {
			this.images[16] = null;
		}
		System.gc();
	}

	/**
	 * Called by the platform when the canvas leaves the screen; the game saves and exits rather
	 * than pausing.
	 */
	protected void hideNotify() {
		saveRecord();
		releaseAllImages();
		System.gc();
		this.midlet.destroyApp(false);
	}

	/**
	 * One-time setup before the frame thread starts: loads sounds, allocates the key and image
	 * arrays, and clears all round state and board arrays. It then reads the saved record, which
	 * overrides the score, sound flag, best levels and gallery flags set here.
	 */
	void initGame() {
		this.soundManager = new SoundManager(this);
		loadSounds();
		this.soundPlaying = false;
		this.random = new Random();
		this.keyStates = new byte[KEY_COUNT];
		this.images = new Image2[31];
		this.spareBuffer = new byte[3];
		this.selectionChosen = false;
		this.selectionLocked = false;
		this.menuReturn = false;
		this.playerFrame = 0;
		this.bonusHelpPage = 0;
		this.helpPage = 0;
		this.flagIndex = 0;
		this.shadowFrame = 0;
		this.explodeFrame = 0;
		this.idleCounter = 0;
		this.grassState = 0;
		this.transitionTimer = 0;
		this.reservedCounter = 0;
		this.gameMode = LAYOUT_NORMAL;
		this.campaignMode = MODE_CAMPAIGN;
		this.lives = 3;
		this.initialBall = true;
		this.shakeOffset = 0;
		this.matchCount = 0;
		this.roundSeconds = 45;
		this.timeLeft = 180;
		this.gameOver = false;
		this.shotTimer = 20;
		this.refereeX = -85;
		this.scrollRows = 0;
		this.lastRoundTick = System.currentTimeMillis();
		this.lastShotTick = System.currentTimeMillis();
		this.targetCol = 0;
		this.targetRow = 0;
		this.placedCol = 0;
		this.placedRow = 0;
		this.ballCycle = 0;
		this.cyclingCurrent = false;
		this.cycleNext = false;
		this.playerX = 0;
		this.grassShift = 0;
		this.fenceShift = 0;
		this.bonusX = 0;
		this.bonusY = 0;
		this.grassRow = 0;
		this.grassCol = 0;
		this.grassBall = 0;
		this.grassAnimLeft = false;
		this.grassAnimRight = false;
		for (int row = 0; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				this.board[row][col] = 0;
				this.popMarked[row][col] = false;
				this.fallingBall[row][col] = 0;
				this.fallX[row][col] = 0;
				this.fallY[row][col] = 0;
				this.fallOriginX[row][col] = 0;
			}
		}
		for (int i = 0; i < 6; i++) {
			this.ballCounts[i] = 0;
		}
		this.slideX = 176;
		this.ballLost = false;
		this.roundWon = false;
		this.aimIndex = trajectory.length - 1;
		this.aimTargetX = 0;
		this.aimTargetY = 0;
		this.ballMoving = false;
		this.aiming = false;
		this.ballX = 0;
		this.ballY = 0;
		this.ballVelX = 0;
		this.ballVelY = 0;
		this.ballCol = 0;
		this.ballRow = 0;
		this.ballsRemaining = 0;
		this.matchCount = 0;
		this.fallingCount = 0;
		this.explodingBalls = false;
		this.bestCampaignLevel = 0;
		// bestBonusLevel stays -1 (bonus locked) unless the record holds another value. bonusLevel
		// stays -1 until bonus mode is chosen or unlocked.
		this.bestBonusLevel = -1;
		this.campaignLevel = 0;
		this.bonusLevel = -1;
		loadRecord();
	}

	/**
	 * Registers the eight sounds in SoundManager slots 0 to 7. The first boolean is true for the
	 * three .mid files and false for the .wav files, and the second is true only for the title
	 * music. Slot 2 has no named constant but is played on the game-over screen.
	 */
	void loadSounds() {
		this.soundManager.loadSound("/sound/titre.mid", true, true, SOUND_TITLE);
		this.soundManager.loadSound("/sound/victoire.mid", true, false, SOUND_VICTORY);
		this.soundManager.loadSound("/sound/defaite.mid", true, false, 2);
		this.soundManager.loadSound("/sound/shoot.wav", false, false, SOUND_SHOOT);
		this.soundManager.loadSound("/sound/creve.wav", false, false, SOUND_POP);
		this.soundManager.loadSound("/sound/foule1.wav", false, false, SOUND_CROWD_A);
		this.soundManager.loadSound("/sound/foule2.wav", false, false, SOUND_CROWD_B);
		this.soundManager.loadSound("/sound/sifflet.wav", false, false, SOUND_WHISTLE);
	}

	// true when the cell is held by a ball in the row above
	boolean hasBallAt(int row, int col) {
		// For an even row, the cells above are (row - 1, col) and (row - 1, col - 1); for an odd
		// row, shifted 8 px right, they are (row - 1, col) and (row - 1, col + 1). Fillers (11) do
		// not count, and row 0 always gives false.
		boolean result = false;
		if (row % 2 == 0) {
			if (row >= 0 && row < 11 && col >= 0 && col < 8 && row > 0) {
				if (this.board[row - 1][col] != 0 && this.board[row - 1][col] != 11) {
					result = true;
				} else if (col > 0) {
					if (this.board[row - 1][col - 1] != 0 && this.board[row - 1][col - 1] != 11) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		} else if (row >= 0 && row < 11 && col >= 0 && col < 8 && row > 0) {
			if (this.board[row - 1][col] != 0 && this.board[row - 1][col] != 11) {
				result = true;
			} else if (col < 7) {
				if (this.board[row - 1][col + 1] != 0 && this.board[row - 1][col + 1] != 11) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * True when the ball centre lies within 10 px of (kickerX + 15, kickerY + 31), i.e. the
	 * squared distance is under 100. With the keeper at (73, 24), that point is (88, 55).
	 */
	boolean isNearTarget() {
		boolean result = false;
		int radius = square(10);
		if (squaredDistance((this.ballX >> 8) + 8, (this.ballY >> 8) + 8, this.kickerX + 15, this.kickerY + 31) < radius) {
			result = true;
		}
		return result;
	}

	/**
	 * Maps FullCanvas codes to keyStates slots: -1 to -4 are the arrows (up; down into slot 3;
	 * left into slot 4; right), -5 is the centre key, and -6 and -7 are the soft keys. 48 to 57
	 * are the digits '0' to '9', and '*' (42) and '#' (35) double as the left and right soft keys.
	 * Writing 1 starts the hold count that updateKeys advances.
	 */
	protected void keyPressed(int code) {
		switch (code) {
		case -7:
			this.keyStates[KEY_SOFT_RIGHT] = 1;
			break;
		case -6:
			this.keyStates[KEY_SOFT_LEFT] = 1;
			break;
		case -5:
			this.keyStates[KEY_FIRE] = 1;
			break;
		case -4:
			this.keyStates[KEY_RIGHT] = 1;
			break;
		case -3:
			this.keyStates[4] = 1;
			break;
		case -2:
			this.keyStates[3] = 1;
			break;
		case -1:
			this.keyStates[KEY_UP] = 1;
			break;
		case 35:
			this.keyStates[KEY_SOFT_RIGHT] = 1;
			break;
		case 42:
			this.keyStates[KEY_SOFT_LEFT] = 1;
			break;
		case 48:
			this.keyStates[KEY_NUM0] = 1;
			break;
		case 49:
			this.keyStates[KEY_NUM1] = 1;
			break;
		case 50:
			this.keyStates[KEY_NUM2] = 1;
			break;
		case 51:
			this.keyStates[KEY_NUM3] = 1;
			break;
		case 52:
			this.keyStates[KEY_NUM4] = 1;
			break;
		case 53:
			this.keyStates[KEY_NUM5] = 1;
			break;
		case 54:
			this.keyStates[KEY_NUM6] = 1;
			break;
		case 55:
			this.keyStates[KEY_NUM7] = 1;
			break;
		case 56:
			this.keyStates[KEY_NUM8] = 1;
			break;
		case 57:
			this.keyStates[KEY_NUM9] = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Writing -1 marks the release; updateKeys turns it into -2 and then 0 over the next two
	 * frames.
	 */
	protected void keyReleased(int code) {
		switch (code) {
		case -7:
			this.keyStates[KEY_SOFT_RIGHT] = -1;
			break;
		case -6:
			this.keyStates[KEY_SOFT_LEFT] = -1;
			break;
		case -5:
			this.keyStates[KEY_FIRE] = -1;
			break;
		case -4:
			this.keyStates[KEY_RIGHT] = -1;
			break;
		case -3:
			this.keyStates[4] = -1;
			break;
		case -2:
			this.keyStates[3] = -1;
			break;
		case -1:
			this.keyStates[KEY_UP] = -1;
			break;
		case 35:
			this.keyStates[KEY_SOFT_RIGHT] = -1;
			break;
		case 42:
			this.keyStates[KEY_SOFT_LEFT] = -1;
			break;
		case 48:
			this.keyStates[KEY_NUM0] = -1;
			break;
		case 49:
			this.keyStates[KEY_NUM1] = -1;
			break;
		case 50:
			this.keyStates[KEY_NUM2] = -1;
			break;
		case 51:
			this.keyStates[KEY_NUM3] = -1;
			break;
		case 52:
			this.keyStates[KEY_NUM4] = -1;
			break;
		case 53:
			this.keyStates[KEY_NUM5] = -1;
			break;
		case 54:
			this.keyStates[KEY_NUM6] = -1;
			break;
		case 55:
			this.keyStates[KEY_NUM7] = -1;
			break;
		case 56:
			this.keyStates[KEY_NUM8] = -1;
			break;
		case 57:
			this.keyStates[KEY_NUM9] = -1;
			break;
		default:
			break;
		}
	}

	// held keys count up, released keys go -1, -2, then 0
	void updateKeys() {
		// A pressed key reads 1, then 2, 3 and so on each frame up to 20. Handlers consume a press
		// by writing -1, so a held key acts once and does not repeat until it is pressed again.
		for (byte i = 0; i < KEY_COUNT; i++) {
			if (this.keyStates[i] > 0 && this.keyStates[i] < KEY_HOLD_LIMIT) {
				this.keyStates[i]++;
			} else if (this.keyStates[i] == -1) {
				this.keyStates[i] = -2;
			} else if (this.keyStates[i] == -2) {
				this.keyStates[i] = 0;
			}
		}
		// Records a digit 1..9 whose hold count is 1 or 2 as pressedKey; for example, KEY_NUM3
		// (slot 9) gives 9 - 6 = 3.
		for (byte i = KEY_NUM1; i <= KEY_NUM9; i++) {
			if (this.keyStates[i] > 0 && this.keyStates[i] < 3) {
				this.pressedKey = (byte) (i - KEY_NUM0);
			}
		}
	}

	/**
	 * Loads any missing slots for the current board or penalty layout. The pitch in slot 8 is
	 * chosen by level % 4; for example, campaign level 6 gets terrain_C. A filled slot is never
	 * replaced, so a caller that needs a different pitch must null the slot first.
	 */
	void loadImages() {
		if (this.campaignMode == MODE_CAMPAIGN) {
			switch (this.campaignLevel % 4) {
			case 0:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_A.png", 1, 1, true);
				}
				break;
			case 1:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_B.png", 1, 1, true);
				}
				break;
			case 2:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_C.png", 1, 1, true);
				}
				break;
			case 3:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_D.png", 1, 1, true);
				}
				break;
			default:
				break;
			}
		} else {
			switch (this.bonusLevel % 4) {
			case 0:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_A.png", 1, 1, true);
				}
				break;
			case 1:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_B.png", 1, 1, true);
				}
				break;
			case 2:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_C.png", 1, 1, true);
				}
				break;
			case 3:
				if (this.images[8] == null) {
					this.images[8] = new Image2("/gfx/terrain_D.png", 1, 1, true);
				}
				break;
			default:
				break;
			}
		}
		if (this.images[9] == null) {
			this.images[9] = new Image2("/gfx/interface.png", 1, 1, true);
		}
		if (this.images[10] == null) {
			this.images[10] = new Image2("/gfx/interface_cercle.png", 6, 1, true);
		}
		if (this.images[11] == null) {
			this.images[11] = new Image2("/gfx/balls.png", 6, 1, true);
		}
		if (this.images[12] == null) {
			this.images[12] = new Image2("/gfx/foule_A.png", 1, 1, true);
		}
		if (this.images[13] == null) {
			this.images[13] = new Image2("/gfx/foule_B.png", 1, 1, true);
		}
		if (this.images[15] == null) {
			this.images[15] = new Image2("/gfx/life.png", 1, 1, true);
		}
		if (this.images[16] == null) {
			this.images[16] = new Image2("/gfx/player.png", 5, 7, true);
		}
		if (this.gameMode != LAYOUT_PENALTY) {
			if (this.images[17] == null) {
				this.images[17] = new Image2("/gfx/explode.png", 10, 1, true);
			}
			if (this.images[14] == null) {
				// Slot 14 is loaded from foule.png for the normal layout and from foule_invert.png
				// otherwise, but only when the slot is empty.
				if (this.gameMode == LAYOUT_NORMAL) {
					this.images[14] = new Image2("/gfx/foule.png", 1, 2, true);
				} else {
					this.images[14] = new Image2("/gfx/foule_invert.png", 1, 2, true);
				}
			}
			if (this.images[18] == null) {
				this.images[18] = new Image2("/gfx/bonus_A.png", 6, 1, true);
			}
			if (this.images[19] == null) {
				this.images[19] = new Image2("/gfx/bonus_B.png", 6, 1, true);
			}
			if (this.images[20] == null) {
				this.images[20] = new Image2("/gfx/bonus_C.png", 1, 1, true);
			}
			if (this.images[21] == null) {
				this.images[21] = new Image2("/gfx/winninggrass.png", 1, 1, true);
			}
			if (this.images[27] == null) {
				this.images[27] = new Image2("/gfx/arbitre_ter.png", 1, 1, true);
			}
		} else {
			if (this.images[22] == null) {
				this.images[22] = new Image2("/gfx/peno_02.png", 4, 1, true);
			}
			if (this.images[24] == null) {
				this.images[24] = new Image2("/gfx/peno_01.png", 1, 1, true);
			}
			if (this.images[23] == null) {
				this.images[23] = new Image2("/gfx/peno_03.png", 1, 1, true);
			}
			if (this.images[25] == null) {
				this.images[25] = new Image2("/gfx/goal.png", 1, 1, true);
			}
			if (this.images[26] == null) {
				this.images[26] = new Image2("/gfx/miss.png", 1, 1, true);
			}
		}
	}

	// level files hold 10 bytes per line; odd rows have 7 cells, so the offset shifts by one per odd row
	void loadLevel(byte level) {
		// Resets ballsRemaining but not ballCounts, so the caller must zero ballCounts first, as
		// resetRound does. Cells are ASCII digits minus 48, so '0' gives 0. Row r, column c reads
		// byte r * 10 + c minus the number of odd rows before r: row 0 uses bytes 0..7, row 1
		// bytes 10..16, row 2 bytes 19..26.
		this.ballsRemaining = 0;
		InputStream inputStream = getClass().getResourceAsStream("/level/" + level + ".txt");
		byte[] bytes = new byte[110];
		try {
			// A single read fills up to 110 bytes. An IOException is ignored, and any unread bytes
			// stay zero.
			inputStream.read(bytes);
			inputStream.close();
		} catch (IOException e) {
		}
		int byteOffset = 0;
		for (int row = 0; row < 11; row++) {
			if (row % 2 == 0) {
				for (int col = 0; col < 8; col++) {
					this.board[row][col] = bytes[row * 10 + col - byteOffset] - 48;
					if (this.board[row][col] != 0 && this.board[row][col] != 11) {
						this.ballsRemaining++;
						if (this.board[row][col] <= 6) {
							this.ballCounts[this.board[row][col] - 1]++;
						}
					}
				}
			} else {
				for (int col = 0; col < 7; col++) {
					this.board[row][col] = bytes[row * 10 + col - byteOffset] - 48;
					if (this.board[row][col] != 0 && this.board[row][col] != 11) {
						this.ballsRemaining++;
						if (this.board[row][col] <= 6) {
							this.ballCounts[this.board[row][col] - 1]++;
						}
					}
				}
				// Column 7 of every odd row is set to the filler 11, which all board scans skip.
				this.board[row][7] = 11;
				byteOffset++;
			}
		}
	}

	/**
	 * Loads the slots the menu pages draw: background 0, the red and orange bar images 5 and 6,
	 * shadow sheet 7 and arrow sheet 2, skipping any that are already loaded.
	 */
	void loadMenuImages() {
		if (this.images[0] == null) {
			this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
		}
		if (this.images[5] == null) {
			this.images[5] = new Image2("/gfx/menuscreen_barr_red.png", 1, 1, true);
		}
		if (this.images[6] == null) {
			this.images[6] = new Image2("/gfx/menuscreen_barr_orange.png", 1, 1, true);
		}
		if (this.images[7] == null) {
			this.images[7] = new Image2("/gfx/introscreen_shadow.png", 11, 1, true);
		}
		if (this.images[2] == null) {
			this.images[2] = new Image2("/gfx/interface_balloon.png", 6, 1, true);
		}
	}

	/**
	 * Reads the 12-byte record 1 of the store, creating the store and a zeroed record on first
	 * run. Bytes 0 to 3 hold the score as decimal digits, 4 the sound flag, 5 and 6 the best
	 * levels, and 7 to 11 the gallery flags. saveRecord depends on this record existing, because
	 * it opens the store without creating it.
	 */
	void loadRecord() {
		try {
			byte[] data = new byte[12];
			RecordStore rs = RecordStore.openRecordStore("OMKickOffRecord", true);
			if (rs.getNumRecords() > 0) {
				rs.getRecord(1, data, 0);
				// Reverses the split done in saveRecord: 12345 is stored as 12, 3, 4, 5 and
				// rebuilt as 12000 + 300 + 40 + 5. Because the thousands byte is signed, the
				// largest score that round-trips is 127999.
				this.score = data[0] * 1000 + data[1] * 100 + data[2] * 10 + data[3];
				this.soundOn = data[4];
				this.bestCampaignLevel = data[5];
				this.bestBonusLevel = data[6];
				this.unlockedFlags[0] = data[7];
				this.unlockedFlags[1] = data[8];
				this.unlockedFlags[2] = data[9];
				this.unlockedFlags[3] = data[10];
				this.unlockedFlags[4] = data[11];
				rs.setRecord(1, data, 0, 12);
			} else {
				// On first run the record is added with all zeros, but in-memory defaults such as
				// soundOn 1 are kept until the next saveRecord writes them.
				rs.addRecord(data, 0, 12);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		System.gc();
	}

	int max(int i, int j) {
		return i > j ? i : j;
	}

	/**
	 * Runs one frame for the current screenState, handling both logic and drawing, then sleeps out
	 * the rest of a 10 ms frame measured from frameStartTime.
	 */
	public void paint(Graphics g) {
		switch (this.screenState) {
		case SCREEN_SPLASH:
			// The splash logo slides in 1 px per frame from fully off the left edge until it is
			// centred; a 100 px wide logo moves introX from -100 to 38.
			if (this.introStep == 0) {
				g.setClip(0, 0, 176, 208);
				// setColor(-1) gives white, because Graphics uses only the low 24 bits as RGB.
				g.setColor(-1);
				g.fillRect(0, 0, 176, 208);
				if (this.splashImage == null) {
					this.splashImage = new Image2("/gfx/mediaplazza.png", 1, 1, true);
					this.introX = -this.splashImage.frameWidth;
				}
				if (this.introX <= (176 - this.splashImage.frameWidth) / 2) {
					this.splashImage.drawAligned(g, this.introX, 0, 16 + 1);
					this.introX++;
					break;
				}
				this.introStep++;
				this.splashImage.drawAligned(g, 0, 0, 2 + 1);
				break;
			}
			// Second splash phase: slot 1 starts at x equal to its own width and moves 1 px left
			// per frame. Once x drops below 0, it is drawn centred and loading begins.
			this.splashImage.drawAligned(g, 0, 0, 2 + 1);
			if (this.images[1] == null) {
				this.images[1] = new Image2("/gfx/introscreen.png", 1, 1, true);
				this.introX = this.images[1].frameWidth;
			}
			if (this.introX >= 0) {
				this.images[1].drawAligned(g, this.introX, 0, 16 + 4);
				this.introX--;
				break;
			}
			this.images[1].drawAligned(g, 0, 0, 1 + 2);
			this.screenState = SCREEN_LOADING;
			this.screenStep = 0;
			this.introStep = 0;
			break;
		case SCREEN_LOADING:
			// Loading takes two frames. The first frees the splash and loads the menu images; the
			// second builds the three fonts from trad.txt and opens the main menu with every bar
			// out at 100.
			if (this.screenStep != 0) {
				this.screenStep = 0;
				this.menuFont = new MultiOutPut(176, 208, 1, -1, "/level/trad.txt");
				this.labelFont = new MultiOutPut(176, 208, 2, -1, "/level/trad.txt");
				this.textFont = new MultiOutPut(176, 208, 3, -2, "/level/trad.txt");
				this.screenState = SCREEN_MENU;
				this.menuPage = PAGE_MAIN;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			} else {
				this.screenStep = 1;
				if (this.splashImage != null) {
					this.splashImage = null;
				}
				System.gc();
				if (this.images[0] == null) {
					this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
				}
				if (this.images[5] == null) {
					this.images[5] = new Image2("/gfx/menuscreen_barr_red.png", 1, 1, true);
				}
				if (this.images[6] == null) {
					this.images[6] = new Image2("/gfx/menuscreen_barr_orange.png", 1, 1, true);
				}
				if (this.images[7] == null) {
					this.images[7] = new Image2("/gfx/introscreen_shadow.png", 11, 1, true);
				}
				if (this.images[2] == null) {
					this.images[2] = new Image2("/gfx/interface_balloon.png", 6, 1, true);
				}
				System.gc();
			}
			g.setClip(0, 0, 176, 208);
			break;
		case SCREEN_LEVEL_INTRO:
			if (this.screenStep == 0) {
				// Bonus levels alternate layouts by parity (even levels normal, odd levels
				// flipped); campaign levels always use the normal layout.
				this.gameMode = (byte) (this.campaignMode == MODE_CAMPAIGN ? LAYOUT_NORMAL : this.bonusLevel % 2);
				// On the first frame this stops the title music and frees the intro and bar
				// images; the next frame enters the game at STATE_INIT.
				if (this.soundPlaying && this.soundOn == SOUND_ON) {
					this.soundPlaying = false;
					this.soundManager.stop(SOUND_TITLE);
				}
				if (this.images[1] != null) {
					this.images[1] = null;
				}
				if (this.images[5] != null) {
					this.images[5] = null;
				}
				if (this.images[6] != null) {
					this.images[6] = null;
				}
				if (this.images[7] != null) {
					this.images[7] = null;
				}
				System.gc();
				this.screenStep = 1;
			} else {
				this.screenState = SCREEN_GAME;
				this.gameState = STATE_INIT;
			}
			g.setClip(0, 0, 176, 208);
			this.images[0].drawAligned(g, 0, 0, 16 + 4);
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawRect(9, 33, 91, 29);
			g.setColor(250, 251, 253);
			g.fillRect(10, 34, 89, 27);
			this.textFont.drawLineAligned(g, -32, 42, 7, 16 + 2);
			if (this.campaignMode == MODE_CAMPAIGN) {
				this.textFont.drawLineAligned(g, 0, -10, 13, 2 + 1);
				this.textFont.drawNumber(g, 0, 6, this.campaignLevel + 1, 2 + 1);
				this.textFont.drawLineAligned(g, 0, 22, 20 + this.campaignLevel, 2 + 1);
				break;
			}
			this.textFont.drawLineAligned(g, 0, 85, 13, 2 + 16);
			this.textFont.drawNumber(g, 0, 101, this.bonusLevel / 2 + 1, 2 + 16);
			this.textFont.drawLineAligned(g, 0, 117, 39 + this.bonusLevel / 2, 2 + 16);
			this.textFont.drawLineAligned(g, 0, 133, 118 + this.bonusLevel % 2, 2 + 16);
			break;
		// Returning to the menu takes three frames: reset the shadow animation, reload the menu
		// images, then show the main page, or PAGE_HELP when a finished game set menuReturn.
		case SCREEN_MENU_RETURN:
			if (this.screenStep == 0) {
				this.shadowFrame = 0;
				this.screenStep++;
				break;
			}
			if (this.screenStep == 1) {
				if (this.images[0] == null) {
					this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
				}
				if (this.images[5] == null) {
					this.images[5] = new Image2("/gfx/menuscreen_barr_red.png", 1, 1, true);
				}
				if (this.images[6] == null) {
					this.images[6] = new Image2("/gfx/menuscreen_barr_orange.png", 1, 1, true);
				}
				if (this.images[7] == null) {
					this.images[7] = new Image2("/gfx/introscreen_shadow.png", 11, 1, true);
				}
				if (this.images[2] == null) {
					this.images[2] = new Image2("/gfx/interface_balloon.png", 6, 1, true);
				}
				this.screenStep++;
				break;
			}
			this.screenState = SCREEN_MENU;
			for (int i = 0; i < 7; i++) {
				this.menuBarX[i] = 100;
			}
			if (!this.menuReturn) {
				this.menuPage = PAGE_MAIN;
			} else {
				this.menuPage = PAGE_HELP;
				this.menuReturn = false;
			}
			resetMenuSelection();
			this.menuFocus = 0;
			break;
		case SCREEN_MENU:
			paintMenuWithSelection(g);
			break;
		case SCREEN_GAME:
			updateGame(g);
			break;
		default:
			break;
		}
		// Frame pacing: if 4 ms have passed since frameStartTime, the thread sleeps 6 ms, so every
		// frame lasts at least 10 ms.
		if (System.currentTimeMillis() - this.frameStartTime < 10L) {
			try {
				Thread.sleep(10L - (System.currentTimeMillis() - this.frameStartTime));
			} catch (Exception e) {
			}
		}
	}

	void onMenuTick(int i) {
	}

	void resetMenuSelection() {
	}

	/**
	 * Resets per-round state for the current gameMode. Board layouts clear the grid, reload the
	 * level file for the current mode and draw the first ball. The penalty layout puts the keeper
	 * back at (73, 24) with speed 2, zeroes the goal and shot counters and places a fresh ball.
	 * Both paths finish by resetting the banner, aim and flight flags.
	 */
	void resetRound() {
		this.pressedKey = 0;
		this.soundPlaying = false;
		this.playerFrame = 0;
		this.bonusHelpPage = 0;
		this.helpPage = 0;
		this.flagIndex = 0;
		this.shadowFrame = 0;
		this.explodeFrame = 0;
		this.idleCounter = 0;
		this.grassState = 0;
		this.transitionTimer = 0;
		this.reservedCounter = 0;
		this.selectionChosen = false;
		this.selectionLocked = false;
		this.menuReturn = false;
		if (this.gameMode != LAYOUT_PENALTY) {
			this.initialBall = true;
			this.shakeOffset = 0;
			this.matchCount = 0;
			this.roundSeconds = 45;
			this.timeLeft = 180;
			this.gameOver = false;
			this.shotTimer = 20;
			this.refereeX = -85;
			this.scrollRows = 0;
			this.lastRoundTick = System.currentTimeMillis();
			this.lastShotTick = System.currentTimeMillis();
			this.targetCol = 0;
			this.targetRow = 0;
			this.placedCol = 0;
			this.placedRow = 0;
			this.ballCycle = 0;
			this.cyclingCurrent = false;
			this.cycleNext = false;
			this.playerX = 0;
			this.grassShift = 0;
			this.fenceShift = 0;
			this.bonusX = 0;
			this.bonusY = 0;
			this.grassRow = 0;
			this.grassCol = 0;
			this.grassBall = 0;
			this.grassAnimLeft = false;
			this.grassAnimRight = false;
			this.ballsRemaining = 0;
			this.matchCount = 0;
			this.fallingCount = 0;
			this.explodingBalls = false;
			this.ballCol = 0;
			this.ballRow = 0;
			this.ballX = 0;
			this.ballY = 0;
			this.ballVelX = 0;
			this.ballVelY = 0;
			for (int row = 0; row < 11; row++) {
				for (int col = 0; col < 8; col++) {
					this.board[row][col] = 0;
					this.popMarked[row][col] = false;
					this.fallingBall[row][col] = 0;
					this.fallX[row][col] = 0;
					this.fallY[row][col] = 0;
					this.fallOriginX[row][col] = 0;
				}
			}
			for (int i = 0; i < 6; i++) {
				this.ballCounts[i] = 0;
			}
			if (this.campaignMode == MODE_CAMPAIGN) {
				loadLevel(this.campaignLevel);
			} else {
				loadLevel((byte) (19 + this.bonusLevel));
			}
			// initialBall was set above, so this call draws the current ball directly and then a
			// preview.
			pickNextBall();
		} else {
			this.kicked = false;
			this.lastBounceTime = System.currentTimeMillis();
			this.kickerX = 73;
			this.kickerY = 24;
			this.kickerSpeed = 2;
			this.ballX = 0;
			this.ballY = 0;
			this.ballVelX = 0;
			this.ballVelY = 0;
			this.goalCount = 0;
			this.shotCount = 0;
			this.kicked = false;
			this.goal = false;
			this.missed = false;
			resetBallPosition();
		}
		this.slideX = 176;
		this.ballLost = false;
		this.roundWon = false;
		this.aimIndex = trajectory.length - 1;
		this.ballMoving = false;
		this.aiming = false;
	}

	/**
	 * Marks the arrow keys and their digit twins 2, 4, 6 and 8 as just released, so a press that
	 * is still held does not count; updateKeys returns them to 0 two frames later.
	 */
	void clearKeys() {
		this.keyStates[KEY_UP] = -1;
		this.keyStates[3] = -1;
		this.keyStates[4] = -1;
		this.keyStates[KEY_RIGHT] = -1;
		this.keyStates[KEY_NUM2] = -1;
		this.keyStates[KEY_NUM8] = -1;
		this.keyStates[KEY_NUM4] = -1;
		this.keyStates[KEY_NUM6] = -1;
	}

	/**
	 * Frame loop: repaint plus serviceRepaints runs paint synchronously on each pass, so
	 * frameCounter counts painted frames. When screenState becomes SCREEN_EXIT the loop ends, and
	 * the game saves, frees everything and destroys the midlet.
	 */
	public void run() {
		while (this.screenState != SCREEN_EXIT) {
			this.frameStartTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			this.frameCounter++;
		}
		saveRecord();
		releaseAllImages();
		System.gc();
		this.midlet.destroyApp(false);
	}

	// writes score, sound flag, progress and gallery unlocks to the record store
	void saveRecord() {
		// Because the store is opened without creating it, this writes only after loadRecord has
		// created record 1; any exception, including a missing store, is swallowed. For example,
		// score 2468 splits into 2, 4, 6, 8.
		byte[] data = new byte[12];
		try {
			RecordStore rs = RecordStore.openRecordStore("OMKickOffRecord", false);
			if (rs.getNumRecords() > 0) {
				byte thousands = (byte) (this.score / 1000);
				byte hundreds = (byte) ((this.score - 1000 * thousands) / 100);
				byte tens = (byte) ((this.score - 1000 * thousands - 100 * hundreds) / 10);
				byte units = (byte) (this.score % 10);
				data[0] = thousands;
				data[1] = hundreds;
				data[2] = tens;
				data[3] = units;
				data[4] = this.soundOn;
				data[5] = this.bestCampaignLevel;
				data[6] = this.bestBonusLevel;
				data[7] = this.unlockedFlags[0];
				data[8] = this.unlockedFlags[1];
				data[9] = this.unlockedFlags[2];
				data[10] = this.unlockedFlags[3];
				data[11] = this.unlockedFlags[4];
				rs.setRecord(1, data, 0, 12);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		System.gc();
	}

	int square(int x) {
		return x * x;
	}

	// sticks the flying ball to the grid once it is close enough to a placed ball
	void findNearestBall() {
		// Computes the cell under the ball centre, then scans every occupied cell. If any cell
		// centre lies within 18 px of the ball centre (squared 324), the ball is stored in its own
		// cell, not in the neighbour's. Example with scrollRows 0: a ball at (72, 92) has centre
		// (80, 100), row 6 and col 3; a ball at row 5, col 3 centres at (88, 88), squared distance
		// 208, so the ball sticks at (6, 3).
		int row = 10;
		int col = 0;
		int minDist = square(18);
		this.targetCol = 0;
		this.targetRow = 0;
		int found = 0;
		this.ballRow = (byte) (((this.ballY >> 8) + 8 - this.scrollRows * 30) / 16);
		if (this.ballRow % 2 == 0) {
			// Both formulas use the ball centre (x + 8): even rows measure from x 24 and odd rows
			// from 32, and the -1 puts a centre lying exactly on a boundary into the left cell.
			this.ballCol = (byte) (((this.ballX >> 8) - 24 + 8 - 1) / 16);
		} else {
			this.ballCol = (byte) (((this.ballX >> 8) - 24 - 1) / 16);
		}
		for (; row >= 0; row--) {
			for (; col < 8; col++) {
				if (this.board[row][col] != 0 && this.board[row][col] != 11) {
					if (row % 2 == 0) {
						int dist = squaredDistance((this.ballX >> 8) + 8, (this.ballY >> 8) + 8, 24 + col * 16 + 8, row * 16 + this.scrollRows * 30 + 8);
						if (dist < minDist) {
							minDist = dist;
							this.targetCol = this.ballCol;
							this.targetRow = this.ballRow;
							found = 1;
						}
					} else {
						int dist = squaredDistance((this.ballX >> 8) + 8, (this.ballY >> 8) + 8, 24 + col * 16 + 16, row * 16 + this.scrollRows * 30 + 8);
						if (dist < minDist) {
							minDist = dist;
							this.targetCol = this.ballCol;
							this.targetRow = this.ballRow;
							found = 1;
						}
					}
				}
			}
			col = 0;
		}
		if (found != 0) {
			this.placedCol = this.targetCol;
			this.placedRow = this.targetRow;
			// The stuck ball keeps whatever colour it has cycled to on this frame, and the cycling
			// stops.
			if (this.cyclingCurrent) {
				this.cyclingCurrent = false;
			}
			this.board[this.targetRow][this.targetCol] = this.currentBall;
			this.ballCounts[this.currentBall - 1]++;
			this.ballsRemaining++;
			// A bonus A or B neighbour starts its animation in place of the colour match; that
			// animation clears cells and calls pickNextBall when it ends.
			checkBallHit(this.ballRow, this.ballCol);
			if (!this.grassAnimLeft && !this.grassAnimRight) {
				// matchCount counts the whole connected group, including the placed ball, which
				// the fill reaches back through its first matching neighbour. A lone ball leaves
				// it at 0, and two touching balls of the same colour give 2.
				floodFillSameColor(this.ballRow, this.ballCol);
				if (this.matchCount >= 3) {
					for (int row2 = 0; row2 < 11; row2++) {
						for (int col2 = 0; col2 < 8; col2++) {
							if (this.popMarked[row2][col2]) {
								if (this.board[row2][col2] != 0 && this.board[row2][col2] <= 6) {
									this.ballCounts[this.board[row2][col2] - 1]--;
								}
								this.board[row2][col2] = 0;
								this.ballsRemaining--;
							}
						}
					}
					// Popped cells are already zero at this point, so dropFloatingBalls sees the
					// gaps they leave.
					dropFloatingBalls();
					this.explodingBalls = true;
				} else {
					// The group is too small, so its marks are cleared and not drawn as an
					// explosion.
					this.matchCount = 0;
					for (int row2 = 0; row2 < 11; row2++) {
						for (int col2 = 0; col2 < 8; col2++) {
							this.popMarked[row2][col2] = false;
						}
					}
				}
				pickNextBall();
			}
			this.ballMoving = false;
		}
	}

	// starts a bonus animation when a neighbouring cell holds bonus A (7) or bonus B (8)
	void checkBallHit(int row, int col) {
		// Clears the previous bonus state and presets the bonus B start values: player at 5, icon
		// at (-140, 31), and a three-frame delay through grassState -3. A bonus A hit overrides
		// the icon start to (308, 34). Neighbours are tried above, below, left and right, bonus A
		// before bonus B at each cell, and the first hit wins.
		this.grassAnimLeft = false;
		this.grassAnimRight = false;
		this.grassRow = 0;
		this.grassCol = 0;
		this.grassBall = 0;
		this.grassShift = 0;
		this.playerX = 5;
		this.fenceShift = 0;
		this.bonusX = -140;
		this.bonusY = 31;
		this.grassState = -3;
		// Diagonal neighbours follow the row offset: even rows use col - 1 above and below, odd
		// rows use col + 1, as in hasBallAt.
		if (row % 2 == 0) {
			if (row >= 0 && row < 11 && col >= 0 && col < 8) {
				if (row > 0) {
					if (this.board[row - 1][col] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row - 1;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row - 1][col] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						// Bonus B remembers the thrown ball's colour in grassBall and the bonus
						// cell's position; both are used when the animation clears that colour and
						// that cell.
						this.grassBall = this.currentBall;
						this.grassRow = row - 1;
						this.grassCol = col;
						return;
					}
					if (col > 0) {
						if (this.board[row - 1][col - 1] == 7) {
							this.grassAnimLeft = true;
							this.playerFrame = 7;
							this.grassRow = row - 1;
							this.bonusX = 308;
							this.bonusY = 34;
							return;
						}
						if (this.board[row - 1][col - 1] == 8) {
							this.grassAnimRight = true;
							this.playerFrame = 18;
							this.grassBall = this.currentBall;
							this.grassRow = row - 1;
							this.grassCol = col - 1;
							return;
						}
					}
				}
				if (row < 10) {
					if (this.board[row + 1][col] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row + 1;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row + 1][col] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						this.grassBall = this.currentBall;
						this.grassRow = row + 1;
						this.grassCol = col;
						return;
					}
					if (col > 0) {
						if (this.board[row + 1][col - 1] == 7) {
							this.grassAnimLeft = true;
							this.playerFrame = 7;
							this.grassRow = row + 1;
							this.bonusX = 308;
							this.bonusY = 34;
							return;
						}
						if (this.board[row + 1][col - 1] == 8) {
							this.grassAnimRight = true;
							this.playerFrame = 18;
							this.grassBall = this.currentBall;
							this.grassRow = row + 1;
							this.grassCol = col - 1;
							return;
						}
					}
				}
				if (col > 0) {
					if (this.board[row][col - 1] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row][col - 1] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						this.grassBall = this.currentBall;
						this.grassRow = row;
						this.grassCol = col - 1;
						return;
					}
				}
				if (col < 7) {
					if (this.board[row][col + 1] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row][col + 1] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						this.grassBall = this.currentBall;
						this.grassRow = row;
						this.grassCol = col + 1;
						return;
					}
				}
			}
		} else if (row >= 0 && row < 11 && col >= 0 && col < 8) {
			if (row > 0) {
				if (this.board[row - 1][col] == 7) {
					this.grassAnimLeft = true;
					this.playerFrame = 7;
					this.grassRow = row - 1;
					this.bonusX = 308;
					this.bonusY = 34;
					return;
				}
				if (this.board[row - 1][col] == 8) {
					this.grassAnimRight = true;
					this.playerFrame = 18;
					this.grassBall = this.currentBall;
					this.grassRow = row - 1;
					this.grassCol = col;
					return;
				}
				if (col < 7) {
					if (this.board[row - 1][col + 1] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row - 1;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row - 1][col + 1] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						this.grassBall = this.currentBall;
						this.grassRow = row - 1;
						this.grassCol = col + 1;
						return;
					}
				}
			}
			if (row < 10) {
				if (this.board[row + 1][col] == 7) {
					this.grassAnimLeft = true;
					this.playerFrame = 7;
					this.grassRow = row + 1;
					this.bonusX = 308;
					this.bonusY = 34;
					return;
				}
				if (this.board[row + 1][col] == 8) {
					this.grassAnimRight = true;
					this.playerFrame = 18;
					this.grassBall = this.currentBall;
					this.grassRow = row + 1;
					this.grassCol = col;
					return;
				}
				if (col < 7) {
					if (this.board[row + 1][col + 1] == 7) {
						this.grassAnimLeft = true;
						this.playerFrame = 7;
						this.grassRow = row + 1;
						this.bonusX = 308;
						this.bonusY = 34;
						return;
					}
					if (this.board[row + 1][col + 1] == 8) {
						this.grassAnimRight = true;
						this.playerFrame = 18;
						this.grassBall = this.currentBall;
						this.grassRow = row + 1;
						this.grassCol = col + 1;
						return;
					}
				}
			}
			if (col > 0) {
				if (this.board[row][col - 1] == 7) {
					this.grassAnimLeft = true;
					this.playerFrame = 7;
					this.grassRow = row;
					this.bonusX = 308;
					this.bonusY = 34;
					return;
				}
				if (this.board[row][col - 1] == 8) {
					this.grassAnimRight = true;
					this.playerFrame = 18;
					this.grassBall = this.currentBall;
					this.grassRow = row;
					this.grassCol = col - 1;
					return;
				}
			}
			if (col < 7) {
				if (this.board[row][col + 1] == 7) {
					this.grassAnimLeft = true;
					this.playerFrame = 7;
					this.grassRow = row;
					this.bonusX = 308;
					this.bonusY = 34;
					return;
				}
				if (this.board[row][col + 1] == 8) {
					this.grassAnimRight = true;
					this.playerFrame = 18;
					this.grassBall = this.currentBall;
					this.grassRow = row;
					this.grassCol = col + 1;
					return;
				}
			}
		}
	}

	// balls no longer connected to the row above start falling
	void dropFloatingBalls() {
		// Rows run top to bottom, so a ball dropped in one row is already gone when the row below
		// is checked, and the drop spreads downward in one pass. A ball with no direct support
		// stays up only if the unbroken run of balls to its left or right contains one that has
		// support. For example, balls at row 4, cols 2 to 5 stay up if only col 5 is held from row
		// 3.
		for (int row = 1; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				if (this.board[row][col] != 0 && this.board[row][col] != 11) {
					int left;
					if (col > 0) {
						// For col 0 the left scan starts at col itself, which hasBallAt has
						// already rejected, so it costs only one extra check.
						left = col - 1;
					} else {
						left = 0;
					}
					int right = col + 1;
					int supported = 0;
					if (!hasBallAt(row, col) && !this.popMarked[row][col]) {
						for (; left >= 0 && (this.board[row][left] != 0 && this.board[row][left] < 10); left--) {
							if (hasBallAt(row, left)) {
								supported = 1;
								break;
							}
						}
						if (supported == 0) {
							for (; right < 8 && (this.board[row][right] != 0 && this.board[row][right] < 10); right++) {
								if (hasBallAt(row, right)) {
									supported = 1;
									break;
								}
							}
						}
						if (supported == 0) {
							this.ballsRemaining--;
							this.fallingCount++;
							this.fallingBall[row][col] = this.board[row][col];
							// Dropping a bonus C cell scores 5, the same as a bonus C cell cleared
							// by bonus A.
							if (this.fallingBall[row][col] == 9) {
								this.score += 5;
							}
							// The fall starts from the cell's grid position without scroll; the
							// painters add the scroll offset.
							this.fallY[row][col] = row * 16;
							if (row % 2 == 0) {
								this.fallX[row][col] = 24 + col * 16;
							} else {
								this.fallX[row][col] = 24 + col * 16 + 8;
							}
							this.fallOriginX[row][col] = this.fallX[row][col];
							if (this.board[row][col] != 0 && this.board[row][col] <= 6) {
								this.ballCounts[this.board[row][col] - 1]--;
							}
							this.board[row][col] = 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Moves each falling ball 3 px per frame away from the screen centre (if x + 8 ≤ 88 it goes
	 * left) along an arc set by its distance from the start. Under 16 px it rises 2 px a frame,
	 * from 16 to 31 it rises 1, from 32 to 47 it sinks 1, and beyond that it sinks 2. So five
	 * frames rise 10 px and five more rise 5 before the fall. A ball is removed once below y 182
	 * or fully off either side. Row 0 is skipped, since dropFloatingBalls never drops it.
	 */
	void updateFallingBalls() {
		for (int row = 1; row < 11; row++) {
			for (int col = 0; col < 8; col++) {
				if (this.fallingBall[row][col] != 0 && this.fallingBall[row][col] != 11) {
					if (this.fallX[row][col] + 8 <= 88) {
						this.fallX[row][col] -= 3;
					} else {
						this.fallX[row][col] += 3;
					}
					if (abs(this.fallOriginX[row][col] - this.fallX[row][col]) < 16) {
						this.fallY[row][col] -= 2;
					} else if (abs(this.fallOriginX[row][col] - this.fallX[row][col]) >= 16 && abs(this.fallOriginX[row][col] - this.fallX[row][col]) < 32) {
						this.fallY[row][col]--;
					} else if (abs(this.fallOriginX[row][col] - this.fallX[row][col]) >= 32 && abs(this.fallOriginX[row][col] - this.fallX[row][col]) < 48) {
						this.fallY[row][col]++;
					} else {
						this.fallY[row][col] += 2;
					}
					if (this.fallY[row][col] > 182 || this.fallX[row][col] + 16 < 0 || this.fallX[row][col] > 176) {
						this.fallingBall[row][col] = 0;
						this.fallingCount--;
						this.fallingBall[row][col] = 0;
						this.fallY[row][col] = 0;
						this.fallX[row][col] = 0;
						this.fallOriginX[row][col] = 0;
					}
				}
			}
		}
	}

	/**
	 * Runs one game frame: ages keys, then advances gameState and draws for it. Several branches
	 * return before drawing, for example when pausing, when a round ends, or during the bonus
	 * delay.
	 */
	void updateGame(Graphics g) {
		updateKeys();
		switch (this.gameState) {
		case STATE_INIT:
			// STATE_INIT frees the menu slots and loads the layout images. Board layouts then go
			// through the level card; the penalty round starts at once.
			if (this.images[0] != null) {
				this.images[0] = null;
			}
			if (this.images[1] != null) {
				this.images[1] = null;
			}
			if (this.images[5] != null) {
				this.images[5] = null;
			}
			if (this.images[6] != null) {
				this.images[6] = null;
			}
			System.gc();
			loadImages();
			if (this.gameMode != LAYOUT_PENALTY) {
				this.gameState = STATE_LOAD_LEVEL;
				break;
			}
			resetRound();
			this.gameState = STATE_PLAYING;
			break;
		case STATE_LOAD_LEVEL:
			// Slot 8 is freed first because loadImages fills only empty slots; this lets the new
			// level's pitch (level % 4) replace the old one.
			if (this.images[8] != null) {
				this.images[8] = null;
			}
			System.gc();
			if (this.images[0] == null) {
				this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
			}
			// The level card stays up for 25 frames before the round starts.
			if (this.transitionTimer < 25) {
				g.setClip(0, 0, 176, 208);
				this.images[0].drawAligned(g, 0, 0, 16 + 4);
				g.setClip(0, 0, 176, 208);
				g.setColor(0, 0, 0);
				g.drawRect(9, 33, 91, 29);
				g.setColor(250, 251, 253);
				g.fillRect(10, 34, 89, 27);
				this.textFont.drawLineAligned(g, -32, 42, 7, 16 + 2);
				if (this.campaignMode == MODE_CAMPAIGN) {
					this.textFont.drawLineAligned(g, 0, -10, 13, 2 + 1);
					this.textFont.drawNumber(g, 0, 6, this.campaignLevel + 1, 2 + 1);
					this.textFont.drawLineAligned(g, 0, 22, 20 + this.campaignLevel, 2 + 1);
				} else {
					this.textFont.drawLineAligned(g, 0, 85, 13, 2 + 16);
					this.textFont.drawNumber(g, 0, 101, this.bonusLevel / 2 + 1, 2 + 16);
					this.textFont.drawLineAligned(g, 0, 117, 39 + this.bonusLevel / 2, 2 + 16);
					this.textFont.drawLineAligned(g, 0, 133, 118 + this.bonusLevel % 2, 2 + 16);
				}
				this.transitionTimer++;
				break;
			}
			if (this.images[0] != null) {
				this.images[0] = null;
			}
			System.gc();
			if (this.campaignMode == MODE_CAMPAIGN) {
				switch (this.campaignLevel % 4) {
				case 0:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_A.png", 1, 1, true);
					}
					break;
				case 1:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_B.png", 1, 1, true);
					}
					break;
				case 2:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_C.png", 1, 1, true);
					}
					break;
				case 3:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_D.png", 1, 1, true);
					}
					break;
				default:
					break;
				}
			} else {
				switch (this.bonusLevel % 4) {
				case 0:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_A.png", 1, 1, true);
					}
					break;
				case 1:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_B.png", 1, 1, true);
					}
					break;
				case 2:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_C.png", 1, 1, true);
					}
					break;
				case 3:
					if (this.images[8] == null) {
						this.images[8] = new Image2("/gfx/terrain_D.png", 1, 1, true);
					}
					break;
				default:
					break;
				}
			}
			resetRound();
			this.gameState = STATE_PLAYING;
			break;
		case STATE_PLAYING:
			switch (this.gameMode) {
			case LAYOUT_NORMAL:
			case LAYOUT_FLIPPED:
				// Live play: input, animations and timers run only while no time-up, loss or win
				// sequence is under way.
				if (!this.gameOver && !this.ballLost && !this.roundWon) {
					// The right soft key pauses. Board images are swapped for menu images to save
					// memory, and resuming loads them back.
					if (this.keyStates[KEY_SOFT_RIGHT] > 0) {
						this.keyStates[KEY_SOFT_RIGHT] = -1;
						this.gameState = STATE_PAUSED;
						this.menuFocus = 0;
						this.selectionChosen = false;
						this.shadowFrame = 0;
						releaseTerrainImages();
						loadMenuImages();
						return;
					}
					// Fire (centre key, left soft key or 5) is ignored while a ball flies or bonus
					// A runs. Otherwise left and right (or 4 and 6) move the aim one step per
					// frame while held, within 2..39.
					if (this.keyStates[KEY_SOFT_LEFT] <= 0 && this.keyStates[KEY_FIRE] <= 0 && this.keyStates[KEY_NUM5] <= 0 || this.ballMoving || this.grassAnimLeft) {
						if (this.keyStates[4] <= 0 && this.keyStates[KEY_NUM4] <= 0 || this.ballMoving || this.grassAnimLeft) {
							if ((this.keyStates[KEY_RIGHT] > 0 || this.keyStates[KEY_NUM6] > 0) && !this.ballMoving && !this.grassAnimLeft && this.aimIndex < 39) {
								this.aimIndex++;
							}
						} else if (this.aimIndex > 2) {
							this.aimIndex--;
						}
					} else {
						this.keyStates[KEY_SOFT_LEFT] = -1;
						this.keyStates[KEY_FIRE] = -1;
						this.keyStates[KEY_NUM5] = -1;
						// Firing: velocity per frame is half the pixel offset from the aim origin,
						// x 86 (the last trajectory point), and from the ball centre. For example,
						// aimIndex 20 aims at (86, 158) with the ball centre at y 172, giving
						// ballVelX 0 and ballVelY -14 << 7 = -1792, which is 7 px up per frame.
						if (this.aimIndex < trajectory.length) {
							this.aimTargetX = trajectory[this.aimIndex][0];
							this.aimTargetY = trajectory[this.aimIndex][1];
						} else {
							this.aimTargetX = 172 - trajectory[41 - this.aimIndex][0];
							this.aimTargetY = trajectory[41 - this.aimIndex][1];
						}
						this.ballVelX = (this.aimTargetX - trajectory[trajectory.length - 1][0]) << 7;
						this.ballVelY = (this.aimTargetY - ((this.ballY >> 8) + 8)) << 7;
						// The kick itself happens later, in the aiming animation below, when
						// playerFrame reaches 5.
						this.aiming = true;
					}
					// Cycling balls step one colour per frame, so the colour at impact depends on
					// the frame on which the ball sticks.
					if (this.cyclingCurrent) {
						this.ballCycle++;
						if (this.ballCycle > 6) {
							this.ballCycle = 1;
						}
						this.currentBall = this.ballCycle;
					} else if (this.cycleNext) {
						this.ballCycle++;
						if (this.ballCycle > 6) {
							this.ballCycle = 1;
						}
						this.nextBall = this.ballCycle;
					}
					// In the last five seconds the board shakes between -3 and +3 every three
					// frames, and the countdown label slides left 5 px per frame, wrapping back to
					// 176 once it is fully off screen.
					if (this.shotTimer <= 5) {
						if (this.frameCounter % 6 < 3) {
							this.shakeOffset = -3;
						} else {
							this.shakeOffset = 3;
						}
						this.slideX -= 5;
						if (this.slideX < -this.textFont.getLineLength(14) * (this.menuFont.charWidth + 1)) {
							this.slideX = 176;
						}
					}
					// Kick animation: playerFrame rises every second frame, and the ball starts
					// flying at frame 5, about ten frames after fire. At frame 7 the player pose
					// resets and the shot clock restarts at 20.
					if (this.aiming) {
						if (this.frameCounter % 2 == 0) {
							this.playerFrame++;
						}
						if (this.playerFrame > 6) {
							this.playerFrame = 0;
							this.aiming = false;
							this.shotTimer = 20;
							this.shakeOffset = 0;
						} else if (this.playerFrame == 5) {
							this.ballMoving = true;
							if (this.soundOn == SOUND_ON) {
								this.soundManager.play(SOUND_SHOOT);
							}
						}
					}
					if (this.ballMoving) {
						updateBallFlight();
					}
					// Bonus A run: the player moves right 2 px a frame from x 5 while the field
					// scrolls, and the pose changes once past x 88. When the player passes 176,
					// after about 86 frames, every ball in grassRow is cleared, the bonus A cell
					// included. Bonus C cells in that row score 5 each, and the usual drop and pop
					// follow.
					if (this.grassAnimLeft && this.grassState >= 0) {
						if (this.soundOn == SOUND_ON && !this.soundPlaying) {
							this.soundManager.play(SOUND_CROWD_A);
							this.soundPlaying = true;
						}
						if (this.playerX < 88) {
							if (this.frameCounter % 2 == 0) {
								this.playerFrame++;
							}
							if (this.playerFrame > 17) {
								this.playerFrame = 7;
							}
							this.bonusX -= 4;
						} else if (this.grassState == 0) {
							this.playerFrame = 29;
							this.grassState++;
							this.bonusX -= 4;
						} else {
							if (this.playerX >= 94) {
								this.bonusX += 4;
							} else {
								this.bonusX -= 4;
							}
							if (this.playerX >= 176) {
								for (int i = 0; i < 8; i++) {
									if (this.board[this.grassRow][i] != 0 && this.board[this.grassRow][i] != 11) {
										if (this.soundOn == SOUND_ON) {
											this.soundManager.stop(SOUND_CROWD_A);
											this.soundPlaying = false;
										}
										if (this.board[this.grassRow][i] == 9) {
											this.score += 5;
										}
										if (this.board[this.grassRow][i] <= 6) {
											this.ballCounts[this.board[this.grassRow][i] - 1]--;
										}
										this.board[this.grassRow][i] = 0;
										this.popMarked[this.grassRow][i] = true;
										this.ballsRemaining--;
									}
								}
								dropFloatingBalls();
								this.explodingBalls = true;
								this.playerFrame = 0;
								this.grassAnimLeft = false;
								pickNextBall();
							}
						}
						// The fence scroll wraps every 176 px and the grass every 40 px, matching
						// the spacing the overlay draws.
						this.playerX += 2;
						if (this.fenceShift > -176) {
							this.fenceShift--;
						} else {
							this.fenceShift = 0;
						}
						if (this.grassShift > -40) {
							this.grassShift -= 4;
						} else {
							this.grassShift = 0;
						}
					} else {
						// During the three-frame delay after checkBallHit, the frame returns
						// before anything is timed or drawn.
						if (this.grassAnimLeft && this.grassState < 0) {
							this.grassState++;
							return;
						}
						// Bonus B runs the other way. The player runs left to -88, stands for a
						// kick (grassState 1, no movement, the ball flying up-left from kick frame
						// 4), then runs on. Below -176, every ball of the grassBall colour and the
						// bonus cell itself are cleared.
						if (this.grassAnimRight && this.grassState >= 0) {
							if (this.soundOn == SOUND_ON && !this.soundPlaying) {
								this.soundManager.play(SOUND_CROWD_B);
								this.soundPlaying = true;
							}
							if (this.playerX > -88) {
								if (this.frameCounter % 2 == 0) {
									this.playerFrame++;
								}
								if (this.playerFrame > 28) {
									this.playerFrame = 18;
								}
								this.bonusX += 4;
							} else if (this.grassState == 0) {
								this.playerFrame = 1;
								this.grassState++;
								this.bonusX += 4;
							} else if (this.grassState == 1) {
								if (this.frameCounter % 2 == 0) {
									this.playerFrame++;
								}
								if (this.playerFrame > 3) {
									this.bonusX -= 6;
									this.bonusY -= 2;
								}
								if (this.playerFrame > 6) {
									this.playerFrame = 18;
									this.grassState++;
								}
							} else {
								this.bonusX -= 6;
								this.bonusY -= 2;
								if (this.frameCounter % 2 == 0) {
									this.playerFrame++;
								}
								if (this.playerFrame > 28) {
									this.playerFrame = 18;
								}
								if (this.playerX < -176) {
									for (int row = 0; row < 11; row++) {
										for (int col = 0; col < 8; col++) {
											if (this.board[row][col] == this.grassBall) {
												if (this.soundOn == SOUND_ON) {
													this.soundManager.stop(SOUND_CROWD_B);
													this.soundPlaying = false;
												}
												if (this.board[row][col] != 0 && this.board[row][col] <= 6) {
													this.ballCounts[this.board[row][col] - 1]--;
												}
												this.board[row][col] = 0;
												this.popMarked[row][col] = true;
												this.ballsRemaining--;
											}
										}
									}
									this.board[this.grassRow][this.grassCol] = 0;
									this.popMarked[this.grassRow][this.grassCol] = true;
									this.ballsRemaining--;
									dropFloatingBalls();
									this.explodingBalls = true;
									this.playerFrame = 0;
									this.grassAnimRight = false;
									pickNextBall();
								}
							}
							// Movement and scrolling pause only during the kick stage.
							if (this.grassState != 1) {
								this.playerX -= 2;
								if (this.fenceShift < 176) {
									this.fenceShift++;
								} else {
									this.fenceShift = 0;
								}
								if (this.grassShift < 40) {
									this.grassShift += 4;
								} else {
									this.grassShift = 0;
								}
							}
						} else if (this.grassAnimRight && this.grassState < 0) {
							this.grassState++;
							return;
						}
					}
					// Pop animation: explodeFrame steps every second frame through 10 frames,
					// about 20 frames in all. Then the marks, matchCount and the sound flag are
					// reset.
					if (this.explodingBalls) {
						if (this.soundOn == SOUND_ON && !this.soundPlaying) {
							this.soundManager.play(SOUND_POP);
							this.soundPlaying = true;
						}
						if (this.frameCounter % 2 == 0) {
							this.explodeFrame++;
						}
						if (this.explodeFrame > 9) {
							this.explodeFrame = 0;
							this.matchCount = 0;
							this.explodingBalls = false;
							for (int row = 0; row < 11; row++) {
								for (int col = 0; col < 8; col++) {
									this.popMarked[row][col] = false;
								}
							}
							this.soundPlaying = false;
						}
					}
					if (this.fallingCount > 0) {
						updateFallingBalls();
					}
					// Both clocks tick once per elapsed second, and only while no ball flies and
					// no bonus runs. When roundSeconds reaches 0, the next frame scrolls the board
					// one step and restarts the count at 45.
					if (System.currentTimeMillis() - this.lastRoundTick >= 1000L && this.roundSeconds > 0 && !this.grassAnimLeft && !this.grassAnimRight && !this.ballMoving) {
						this.roundSeconds--;
						this.timeLeft--;
						this.lastRoundTick = System.currentTimeMillis();
					} else if (this.roundSeconds == 0) {
						this.scrollRows++;
						this.roundSeconds = 45;
					}
					// When the shot clock reaches 0, the ball is fired along the current aim
					// exactly as with the fire key.
					if (System.currentTimeMillis() - this.lastShotTick >= 1000L && this.shotTimer > 0 && !this.ballMoving && !this.grassAnimLeft && !this.grassAnimRight) {
						this.shotTimer--;
						this.lastShotTick = System.currentTimeMillis();
					} else if (this.shotTimer == 0) {
						if (this.aimIndex < trajectory.length) {
							this.aimTargetX = trajectory[this.aimIndex][0];
							this.aimTargetY = trajectory[this.aimIndex][1];
						} else {
							this.aimTargetX = 172 - trajectory[41 - this.aimIndex][0];
							this.aimTargetY = trajectory[41 - this.aimIndex][1];
						}
						this.ballVelX = (this.aimTargetX - trajectory[trajectory.length - 1][0]) << 7;
						this.ballVelY = (this.aimTargetY - ((this.ballY >> 8) + 8)) << 7;
						this.aiming = true;
						this.shotTimer = 20;
						this.shakeOffset = 0;
					}
					// The board is cleared once no cell is left and no pop or fall is still
					// animating.
					if (this.ballsRemaining == 0 && !this.explodingBalls && this.fallingCount == 0) {
						this.roundWon = true;
						this.slideX = 176;
					}
					// The ball is lost if any ball or bonus is in the danger row 10 - 2 *
					// scrollRows; for example, row 6 after two scroll steps. Fillers (11) fail the
					// < 10 test. The time-up check sits in the same loop and sets gameOver when
					// timeLeft is 0.
					int col = 0;
					while (col < 8) {
						if (this.board[10 - this.scrollRows * 2][col] != 0 && this.board[10 - this.scrollRows * 2][col] < 10) {
							this.ballLost = true;
							this.slideX = 176;
						}
						col++;
						if (this.timeLeft == 0) {
							this.gameOver = true;
						}
					}
				} else if (this.gameOver) {
					if (this.soundOn == SOUND_ON && !this.soundPlaying) {
						this.soundManager.play(SOUND_WHISTLE);
						this.soundPlaying = true;
					}
					this.refereeX += 2;
					if (this.refereeX >= 46) {
						if (this.soundOn == SOUND_ON) {
							this.soundManager.stop(SOUND_WHISTLE);
							this.soundPlaying = false;
						}
						this.gameState = STATE_NEXT_PHASE;
						return;
					}
				} else if (this.ballLost) {
					this.slideX -= 5;
					if (this.slideX < -this.textFont.getLineLength(72) * (this.menuFont.charWidth + 1)) {
						this.lives--;
						if (this.lives >= 0) {
							this.gameState = STATE_RETRY;
						} else {
							this.gameState = STATE_GAME_OVER;
							releaseTerrainImages();
						}
						this.ballLost = false;
						return;
					}
				} else if (this.roundWon) {
					this.slideX -= 5;
					if (this.slideX < -this.textFont.getLineLength(73) * (this.menuFont.charWidth + 1)) {
						this.roundWon = false;
						if (this.campaignMode == MODE_CAMPAIGN) {
							this.campaignLevel++;
							// Best levels record only values below 19 and 30, so a finished mode
							// never stores a level past its last.
							if (this.bestCampaignLevel < this.campaignLevel && this.campaignLevel < 19) {
								this.bestCampaignLevel = this.campaignLevel;
							}
							saveRecord();
							if (this.campaignLevel < 19) {
								this.gameState = STATE_LOAD_LEVEL;
								return;
							}
							if (this.bonusLevel < 0) {
								this.bonusLevel = 0;
							}
							if (this.bestBonusLevel < this.bonusLevel && this.bonusLevel < 30) {
								this.bestBonusLevel = this.bonusLevel;
							}
							saveRecord();
							// After the last level, the index is stepped back so it stays on a
							// level that exists.
							this.campaignLevel--;
							this.gameState = STATE_VICTORY;
							releaseTerrainImages();
							return;
						}
						this.bonusLevel++;
						if (this.bestBonusLevel < this.bonusLevel && this.bonusLevel < 30) {
							this.bestBonusLevel = this.bonusLevel;
						}
						saveRecord();
						if (this.bonusLevel < 30) {
							if (this.gameMode == LAYOUT_NORMAL) {
								this.gameMode = LAYOUT_FLIPPED;
							} else {
								this.gameMode = LAYOUT_NORMAL;
							}
							this.gameState = STATE_LOAD_LEVEL;
							return;
						}
						this.bonusLevel--;
						this.gameState = STATE_VICTORY;
						releaseTerrainImages();
						return;
					}
				}
				if (this.gameMode == LAYOUT_NORMAL) {
					paintPlay(g);
					break;
				}
				paintPlayFlipped(g);
				break;
			case LAYOUT_PENALTY:
				// Penalty play: fire, aim and pause work as on the board, but each shot also
				// counts toward the five-shot total.
				if (!this.ballLost && !this.roundWon) {
					if (this.keyStates[KEY_SOFT_RIGHT] > 0) {
						this.keyStates[KEY_SOFT_RIGHT] = -1;
						this.gameState = STATE_PAUSED;
						this.menuFocus = 0;
						this.selectionChosen = false;
						this.shadowFrame = 0;
						releasePenaltyImages();
						loadMenuImages();
						return;
					}
					if ((this.keyStates[KEY_SOFT_LEFT] > 0 || this.keyStates[KEY_FIRE] > 0 || this.keyStates[KEY_NUM5] > 0) && !this.ballMoving && !this.grassAnimLeft) {
						this.keyStates[KEY_SOFT_LEFT] = -1;
						this.keyStates[KEY_FIRE] = -1;
						this.keyStates[KEY_NUM5] = -1;
						if (this.aimIndex < trajectory.length) {
							this.aimTargetX = trajectory[this.aimIndex][0];
							this.aimTargetY = trajectory[this.aimIndex][1];
						} else {
							this.aimTargetX = 172 - trajectory[41 - this.aimIndex][0];
							this.aimTargetY = trajectory[41 - this.aimIndex][1];
						}
						this.ballVelX = (this.aimTargetX - trajectory[trajectory.length - 1][0]) << 7;
						this.ballVelY = (this.aimTargetY - ((this.ballY >> 8) + 8)) << 7;
						this.aiming = true;
						// shotCount rises when the ball is fired, while goalCount rises only when
						// the ball scores.
						this.shotCount++;
					}
					if (this.keyStates[4] <= 0 && this.keyStates[KEY_NUM4] <= 0 || this.ballMoving || this.grassAnimLeft) {
						if ((this.keyStates[KEY_RIGHT] > 0 || this.keyStates[KEY_NUM6] > 0) && !this.ballMoving && !this.grassAnimLeft && this.aimIndex < 39) {
							this.aimIndex++;
						}
					} else if (this.aimIndex > 2) {
						this.aimIndex--;
					}
					// the keeper wanders randomly between the posts
					if (this.kickerX >= 40 && this.kickerX + 30 <= 136) {
						// Every fifth frame, abs(nextInt() % 8) picks an action: 0 stops the
						// keeper, 1 or 3 lower the speed by 2, 2 or 4 raise it by 2, 5 reverses
						// it, and 6 or 7 keep it. Outside 40..136, the speed is reversed and
						// applied at once, turning the keeper back.
						if (this.frameCounter % 5 == 0) {
							switch (abs(this.random.nextInt() % 8)) {
							case 0:
								this.kickerSpeed = 0;
								break;
							case 1:
								this.kickerSpeed -= 2;
								break;
							case 2:
								this.kickerSpeed += 2;
								break;
							case 3:
								this.kickerSpeed -= 2;
								break;
							case 4:
								this.kickerSpeed += 2;
								break;
							case 5:
								this.kickerSpeed = -this.kickerSpeed;
								break;
							default:
								break;
							}
						}
						this.kickerX += this.kickerSpeed;
					} else {
						this.kickerSpeed = -this.kickerSpeed;
						this.kickerX += this.kickerSpeed;
					}
					// After a goal or miss, the sprite slides left 5 px a frame while a crowd
					// sound plays. Once it passes -73, the ball is reset; after the fifth shot,
					// the phase is won with at least three goals and lost otherwise.
					if (this.goal || this.missed) {
						this.slideX -= 5;
						if (this.goal && this.soundOn == SOUND_ON && !this.soundPlaying) {
							this.soundManager.play(SOUND_CROWD_B);
							this.soundPlaying = true;
						} else if (this.missed && this.soundOn == SOUND_ON && !this.soundPlaying) {
							this.soundManager.play(SOUND_CROWD_A);
							this.soundPlaying = true;
						}
						if (this.slideX < -73) {
							this.kicked = false;
							this.goal = false;
							this.missed = false;
							this.ballMoving = false;
							this.slideX = 176;
							resetBallPosition();
							if (this.soundOn == SOUND_ON) {
								this.soundManager.stop(SOUND_CROWD_B);
								this.soundManager.stop(SOUND_CROWD_A);
								this.soundPlaying = false;
							}
							if (this.shotCount == 5) {
								if (this.goalCount < 3) {
									this.ballLost = true;
									// End banners start fully off the left edge, at minus the line
									// width times the character pitch, and slide right until past
									// 176.
									this.slideX = -this.textFont.getLineLength(72) * (this.menuFont.charWidth + 1);
								} else {
									this.roundWon = true;
									this.slideX = -this.textFont.getLineLength(73) * (this.menuFont.charWidth + 1);
								}
							}
						}
					}
					// The penalty kick animation matches the board one but leaves the shot clock
					// alone.
					if (this.aiming) {
						if (this.frameCounter % 2 == 0) {
							this.playerFrame++;
						}
						if (this.playerFrame > 6) {
							this.playerFrame = 0;
							this.aiming = false;
						} else if (this.playerFrame == 5) {
							this.ballMoving = true;
							if (this.soundOn == SOUND_ON) {
								this.soundManager.play(SOUND_SHOOT);
							}
						}
					}
					if (this.ballMoving) {
						updateKickerBall();
					}
				} else if (this.ballLost) {
					this.slideX += 5;
					if (this.slideX > 176) {
						this.ballLost = false;
						this.lives--;
						if (this.lives >= 0) {
							this.gameState = STATE_NEXT_PHASE;
						} else {
							this.gameState = STATE_GAME_OVER;
							releasePenaltyImages();
						}
						return;
					}
				} else if (this.roundWon) {
					this.slideX += 5;
					if (this.slideX > 176) {
						this.roundWon = false;
						if (this.campaignMode == MODE_CAMPAIGN) {
							this.campaignLevel++;
							if (this.bestCampaignLevel < this.campaignLevel && this.campaignLevel < 19) {
								this.bestCampaignLevel = this.campaignLevel;
							}
							saveRecord();
							if (this.campaignLevel < 19) {
								this.gameState = STATE_NEXT_PHASE;
							} else {
								this.campaignLevel--;
								if (this.bonusLevel < 0) {
									this.bonusLevel = 0;
								}
								if (this.bestBonusLevel < this.bonusLevel && this.bonusLevel < 30) {
									this.bestBonusLevel = this.bonusLevel;
								}
								saveRecord();
								this.gameState = STATE_VICTORY;
								releasePenaltyImages();
							}
						} else {
							this.bonusLevel++;
							if (this.bestBonusLevel < this.bonusLevel && this.bonusLevel < 30) {
								this.bestBonusLevel = this.bonusLevel;
							}
							saveRecord();
							if (this.bonusLevel < 30) {
								this.gameState = STATE_NEXT_PHASE;
							} else {
								this.bonusLevel--;
								this.gameState = STATE_VICTORY;
								releasePenaltyImages();
							}
						}
					}
				}
				paintPenaltyScreen(g);
				break;
			default:
				break;
			}
			break;
		// Pause menu with three items: resume, quit to menu and sound toggle. Up and down (or 2
		// and 8) wrap the focus over 0..2, and fire locks the choice.
		case STATE_PAUSED:
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0 || this.selectionLocked) {
				if (this.keyStates[3] <= 0 && this.keyStates[KEY_NUM8] <= 0 || this.selectionLocked) {
					if ((this.keyStates[KEY_NUM5] > 0 || this.keyStates[KEY_FIRE] > 0 || this.keyStates[KEY_SOFT_LEFT] > 0) && !this.selectionLocked) {
						this.keyStates[KEY_NUM5] = -1;
						this.keyStates[KEY_FIRE] = -1;
						this.keyStates[KEY_SOFT_LEFT] = -1;
						this.selectionChosen = true;
						this.selectionLocked = true;
					}
				} else {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.prevFocus = this.menuFocus;
					this.menuFocus++;
					if (this.menuFocus > 2) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.prevFocus = this.menuFocus;
				this.menuFocus--;
				if (this.menuFocus < 0) {
					this.menuFocus = 2;
				}
			}
			g.setClip(0, 0, 176, 208);
			this.images[0].drawAligned(g, 0, 0, 16 + 4);
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawRect(9, 33, 91, 29);
			g.setColor(250, 251, 253);
			g.fillRect(10, 34, 89, 27);
			g.setColor(0, 0, 0);
			g.drawRect(1, 191, 45, 15);
			g.setColor(250, 251, 253);
			g.fillRect(2, 192, 43, 13);
			if (this.menuFocus == 2) {
				this.labelFont.drawLineAligned(g, -65, -4, 97, 2 + 32);
			} else {
				this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			}
			this.textFont.drawLineAligned(g, -32, 42, 15, 16 + 2);
			if (!this.selectionChosen) {
				for (int i = 0; i < 3; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuBarX[i] > 0) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						if (this.soundOn == 0) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						} else if (i == 2) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 17, 2);
						} else {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						}
						// Bars slide in 10 px per frame, and each starts only once the bar above
						// is at 70 or less. For example, bar 1 starts on the third frame, when bar
						// 0 reaches 70.
						if (i == 0) {
							this.menuBarX[i] -= 10;
						} else if (this.menuBarX[i - 1] <= 70) {
							this.menuBarX[i] -= 10;
						}
					} else if (this.menuFocus == i && this.menuBarX[2] <= 0) {
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * this.menuFocus, this.arrowFrame, 16 + 8);
						if (this.soundOn == 0) {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						} else if (i == 2) {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 17, 2);
						} else {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						}
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					} else {
						this.images[5].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						if (this.soundOn == 0) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						} else if (i == 2) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 17, 2);
						} else {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						}
					}
				}
			} else {
				// Exit phase: unfocused bars slide right 10 px per frame. The action runs on the
				// first frame an unfocused bar is back at 100, about ten frames after confirming.
				for (int i = 0; i < 3; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuFocus != i && this.menuBarX[i] < 100) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						if (this.soundOn == 0) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						} else if (i == 2) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 17, 2);
						} else {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						}
						this.menuBarX[i] += 10;
					} else {
						if (this.menuFocus != i) {
							switch (this.menuFocus) {
							case 0:
								releaseMenuImages();
								this.selectionChosen = false;
								this.selectionLocked = false;
								for (int j = 0; j < 7; j++) {
									this.menuBarX[j] = 100;
								}
								loadImages();
								this.gameState = STATE_PLAYING;
								break;
							case 1:
								// Quit frees the layout images, restores 3 lives and returns to
								// the main page through SCREEN_MENU_RETURN.
								if (this.gameMode != LAYOUT_PENALTY) {
									releaseTerrainImages();
								} else {
									releasePenaltyImages();
								}
								this.screenState = SCREEN_MENU_RETURN;
								this.lives = 3;
								this.screenStep = 0;
								break;
							case 2:
								// Toggling sound here only flips the flag, and the game stays in
								// the pause menu.
								this.soundOn = (byte) (1 - this.soundOn);
								break;
							default:
								break;
							}
							this.selectionChosen = false;
							this.selectionLocked = false;
							return;
						}
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * i, this.arrowFrame, 16 + 8);
						if (this.soundOn == 0) {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						} else if (i == 2) {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 17, 2);
						} else {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 16, 2);
						}
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					}
				}
			}
			this.arrowFrame++;
			if (this.arrowFrame > 5) {
				this.arrowFrame = 0;
			}
			break;
		// Game over: plays sound slot 2 once and waits for fire, then returns to the menu with
		// menuReturn set and lives back at 3.
		case STATE_GAME_OVER:
			if (this.soundOn == SOUND_ON && !this.soundPlaying) {
				this.soundManager.play(2);
				this.soundPlaying = true;
			}
			if (this.images[0] == null) {
				this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
			}
			g.setClip(0, 0, 176, 208);
			this.images[0].drawAligned(g, 0, 0, 16 + 4);
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawRect(9, 33, 91, 29);
			g.setColor(250, 251, 253);
			g.fillRect(10, 34, 89, 27);
			g.setColor(0, 0, 0);
			g.drawRect(1, 191, 45, 15);
			g.setColor(250, 251, 253);
			g.fillRect(2, 192, 43, 13);
			this.textFont.drawLineAligned(g, -32, 42, 63, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.textFont.drawLineAligned(g, 0, -10, 61, 2 + 1);
			this.textFont.drawLineAligned(g, 0, 6, 62, 2 + 1);
			if (this.campaignMode == MODE_CAMPAIGN) {
				this.textFont.drawLineAligned(g, 0, 22, 57, 2 + 1);
			} else {
				this.textFont.drawLineAligned(g, 0, 22, 58, 2 + 1);
			}
			if (this.keyStates[KEY_SOFT_LEFT] <= 0 && this.keyStates[KEY_FIRE] <= 0 && this.keyStates[KEY_NUM5] <= 0) {
				break;
			}
			this.keyStates[KEY_SOFT_LEFT] = -1;
			this.keyStates[KEY_FIRE] = -1;
			this.keyStates[KEY_NUM5] = -1;
			if (this.soundOn == SOUND_ON) {
				this.soundManager.stop(2);
				this.soundPlaying = false;
			}
			if (this.images[0] != null) {
				this.images[0] = null;
			}
			System.gc();
			this.menuReturn = true;
			this.lives = 3;
			this.screenState = SCREEN_MENU_RETURN;
			break;
		// Victory: shows the cup from slot 28, waits for fire and returns to the menu in the same
		// way as the game-over screen.
		case STATE_VICTORY:
			if (this.soundOn == SOUND_ON && !this.soundPlaying) {
				this.soundManager.play(SOUND_VICTORY);
				this.soundPlaying = true;
			}
			if (this.images[0] == null) {
				this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
			}
			if (this.images[28] == null) {
				this.images[28] = new Image2("/gfx/cup.png", 1, 1, true);
			}
			g.setClip(0, 0, 176, 208);
			this.images[0].drawAligned(g, 0, 0, 16 + 4);
			this.images[28].drawAligned(g, 0, 5, 2 + 1);
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawRect(9, 33, 91, 29);
			g.setColor(250, 251, 253);
			g.fillRect(10, 34, 89, 27);
			g.setColor(0, 0, 0);
			g.drawRect(1, 191, 45, 15);
			g.setColor(250, 251, 253);
			g.fillRect(2, 192, 43, 13);
			this.textFont.drawLineAligned(g, -32, 42, 63, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			if (this.campaignMode == MODE_CAMPAIGN) {
				this.textFont.drawLineAligned(g, 0, 69, 59, 2 + 16);
				this.textFont.drawLineAligned(g, 0, 85, 60, 2 + 16);
				this.textFont.drawLineAligned(g, 0, 101, 57, 2 + 16);
				this.textFont.drawLineAligned(g, 0, 117, 58, 2 + 16);
				this.textFont.drawLineAligned(g, 0, 133, 116, 2 + 16);
				this.textFont.drawLineAligned(g, 0, 149, 117, 2 + 16);
			} else {
				this.textFont.drawLineAligned(g, 0, -10, 59, 2 + 1);
				this.textFont.drawLineAligned(g, 0, 6, 60, 2 + 1);
				this.textFont.drawLineAligned(g, 0, 22, 58, 2 + 1);
			}
			if (this.keyStates[KEY_SOFT_LEFT] <= 0 && this.keyStates[KEY_FIRE] <= 0 && this.keyStates[KEY_NUM5] <= 0) {
				break;
			}
			this.keyStates[KEY_SOFT_LEFT] = -1;
			this.keyStates[KEY_FIRE] = -1;
			this.keyStates[KEY_NUM5] = -1;
			if (this.soundOn == SOUND_ON) {
				this.soundManager.stop(SOUND_VICTORY);
				this.soundPlaying = false;
			}
			if (this.images[28] != null) {
				this.images[28] = null;
			}
			System.gc();
			this.menuReturn = true;
			this.lives = 3;
			this.screenState = SCREEN_MENU_RETURN;
			break;
		// Retry after a lost board: resets the round and restarts at STATE_INIT, with the layout
		// recomputed from the mode and the level's parity.
		case STATE_RETRY:
			resetRound();
			this.gameState = STATE_INIT;
			this.gameMode = (byte) (this.campaignMode == MODE_CAMPAIGN ? LAYOUT_NORMAL : this.bonusLevel % 2);
			break;
		// Switches between board and penalty. From a board layout, a 25-frame card is shown first
		// and then the penalty round is set up. From the penalty layout, the penalty images are
		// freed and the board layout for the current level is restored at once.
		case STATE_NEXT_PHASE:
			switch (this.gameMode) {
			case LAYOUT_NORMAL:
			case LAYOUT_FLIPPED:
				if (this.transitionTimer < 25) {
					if (this.images[17] != null) {
						this.images[17] = null;
					}
					if (this.images[18] != null) {
						this.images[18] = null;
					}
					if (this.images[19] != null) {
						this.images[19] = null;
					}
					if (this.images[20] != null) {
						this.images[20] = null;
					}
					if (this.images[21] != null) {
						this.images[21] = null;
					}
					if (this.images[27] != null) {
						this.images[27] = null;
					}
					System.gc();
					if (this.images[0] == null) {
						this.images[0] = new Image2("/gfx/menuscreen02.png", 1, 1, true);
					}
					g.setClip(0, 0, 176, 208);
					this.images[0].drawAligned(g, 0, 0, 16 + 4);
					g.setClip(0, 0, 176, 208);
					g.setColor(0, 0, 0);
					g.drawRect(9, 33, 91, 29);
					g.setColor(250, 251, 253);
					g.fillRect(10, 34, 89, 27);
					this.textFont.drawLineAligned(g, -32, 42, 7, 16 + 2);
					this.textFont.drawLineAligned(g, 0, -8, 55, 2 + 1);
					this.textFont.drawLineAligned(g, 0, 8, 56, 2 + 1);
					this.transitionTimer++;
					break;
				}
				if (this.images[0] != null) {
					this.images[0] = null;
				}
				System.gc();
				// resetRound runs here while gameMode is still a board layout; STATE_INIT calls it
				// again once gameMode is LAYOUT_PENALTY.
				resetRound();
				this.gameState = STATE_INIT;
				this.gameMode = LAYOUT_PENALTY;
				break;
			case LAYOUT_PENALTY:
				if (this.images[22] != null) {
					this.images[22] = null;
				}
				if (this.images[24] != null) {
					this.images[24] = null;
				}
				if (this.images[23] != null) {
					this.images[23] = null;
				}
				if (this.images[25] != null) {
					this.images[25] = null;
				}
				if (this.images[26] != null) {
					this.images[26] = null;
				}
				System.gc();
				resetRound();
				this.gameState = STATE_INIT;
				this.gameMode = (byte) (this.campaignMode == MODE_CAMPAIGN ? LAYOUT_NORMAL : this.bonusLevel % 2);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the shot one velocity step per frame, bouncing off the side walls at x 24 and at 152
	 * for the ball's right edge, and tries to stick the ball after each step. Once the ball's top
	 * reaches the ceiling line at scrollRows * 30, it is stuck in row 0 instead.
	 */
	void updateBallFlight() {
		if (this.ballY >> 8 > this.scrollRows * 30) {
			this.ballX += this.ballVelX;
			this.ballY += this.ballVelY;
			// Left wall: X velocity is reversed and x is clamped to 24 px (6144 = 24 << 8), or to
			// one step past 24 px if the ball had gone below 10 px.
			if (this.ballX >> 8 < 24) {
				this.ballY -= this.ballX / this.ballVelX;
				this.ballVelX = -this.ballVelX;
				if (this.ballX >> 8 < 10) {
					this.ballX = 6144 + this.ballVelX;
				} else {
					this.ballX = 6144;
				}
			} else if ((this.ballX >> 8) + 16 > 152) {
				this.ballY += this.ballX / this.ballVelX;
				this.ballVelX = -this.ballVelX;
				if ((this.ballX >> 8) + 16 > 166) {
					this.ballX = 34816 + this.ballVelX;
				} else {
					this.ballX = 34816;
				}
			}
			findNearestBall();
		} else {
			// the ball reached the ceiling: it sticks in the top row
			this.ballY = 0;
			// Steps x back by one frame, then takes the column from the ball centre; for example,
			// x 90 gives (90 - 24 + 7) / 16 = 4.
			this.ballX -= this.ballVelX;
			if (this.cyclingCurrent) {
				this.cyclingCurrent = false;
			}
			this.board[0][((this.ballX >> 8) - 24 + 8 - 1) / 16] = this.currentBall;
			this.ballCounts[this.currentBall - 1]++;
			this.placedCol = (byte) (((this.ballX >> 8) - 24 + 8 - 1) / 16);
			this.placedRow = 0;
			this.ballsRemaining++;
			checkBallHit(this.placedRow, this.placedCol);
			// Runs the same match, pop and drop sequence as findNearestBall, starting from the row
			// 0 cell.
			if (!this.grassAnimLeft && !this.grassAnimRight) {
				floodFillSameColor(this.placedRow, this.placedCol);
				if (this.matchCount >= 3) {
					for (int row = 0; row < 11; row++) {
						for (int col = 0; col < 8; col++) {
							if (this.popMarked[row][col]) {
								if (this.board[row][col] != 0 && this.board[row][col] <= 6) {
									this.ballCounts[this.board[row][col] - 1]--;
								}
								this.board[row][col] = 0;
								this.ballsRemaining--;
							}
						}
					}
					dropFloatingBalls();
					this.explodingBalls = true;
				} else {
					this.matchCount = 0;
					for (int row = 0; row < 11; row++) {
						for (int col = 0; col < 8; col++) {
							this.popMarked[row][col] = false;
						}
					}
				}
				pickNextBall();
			}
			this.ballMoving = false;
		}
	}

	/**
	 * Runs one menu frame: ages keys, starts the title music once, draws the shared background and
	 * soft-key boxes, and handles the page in menuPage. At the end it reads the fire and right
	 * soft keys into menuConfirmed and backRequested for the next frame.
	 */
	void paintMenuWithSelection(Graphics g) {
		updateKeys();
		if (this.soundOn == SOUND_ON && !this.soundPlaying) {
			this.soundPlaying = true;
			this.soundManager.play(SOUND_TITLE);
		}
		g.setClip(0, 0, 176, 208);
		this.images[0].drawAligned(g, 0, 0, 16 + 4);
		g.setClip(0, 0, 176, 208);
		g.setColor(0, 0, 0);
		g.drawRect(9, 33, 91, 29);
		g.setColor(250, 251, 253);
		g.fillRect(10, 34, 89, 27);
		g.setColor(0, 0, 0);
		g.drawRect(1, 191, 45, 15);
		// The right soft-key box is drawn on every page except the main one.
		if (this.menuPage != PAGE_MAIN) {
			g.drawRect(130, 191, 45, 15);
		}
		g.setColor(250, 251, 253);
		g.fillRect(2, 192, 43, 13);
		if (this.menuPage != PAGE_MAIN) {
			g.fillRect(131, 192, 43, 13);
		}
		switch (this.menuPage) {
		case PAGE_MAIN:
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0 || this.selectionLocked) {
				if ((this.keyStates[3] > 0 || this.keyStates[KEY_NUM8] > 0) && !this.selectionLocked) {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.prevFocus = this.menuFocus;
					this.menuFocus++;
					// The mode item (1) is skipped in both directions while no campaign level has
					// been beaten; the focus wraps over 0..6.
					if (this.bestCampaignLevel == 0 && this.menuFocus == 1) {
						this.menuFocus++;
					}
					if (this.menuFocus > 6) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.prevFocus = this.menuFocus;
				this.menuFocus--;
				if (this.bestCampaignLevel == 0 && this.menuFocus == 1) {
					this.menuFocus--;
				}
				if (this.menuFocus < 0) {
					this.menuFocus = 6;
				}
			}
			if (this.menuConfirmed && !this.selectionLocked) {
				this.selectionChosen = true;
				this.selectionLocked = true;
			}
			this.textFont.drawLineAligned(g, -32, 35, 10, 16 + 2);
			this.textFont.drawLineAligned(g, -32, -145, 11, 32 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			if (!this.selectionChosen) {
				for (int i = 0; i < 7; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuBarX[i] > 0) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i, 2);
						if (i == 0) {
							this.menuBarX[i] -= 10;
						} else if (this.menuBarX[i - 1] <= 70) {
							this.menuBarX[i] -= 10;
						}
					} else if (this.menuFocus == i && this.menuBarX[6] <= 0) {
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * this.menuFocus, this.arrowFrame, 16 + 8);
						this.labelFont.drawLineAligned(g, 42, 73 + 15 * i, i, 2);
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					} else {
						this.images[5].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, 42, 73 + 15 * i, i, 2);
					}
				}
				break;
			}
			for (int i = 0; i < 7; i++) {
				g.setClip(0, 0, 176, 208);
				if (this.menuFocus != i && this.menuBarX[i] < 100) {
					this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
					this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i, 2);
					this.menuBarX[i] += 10;
				} else {
					if (this.menuFocus != i) {
						switch (this.menuFocus) {
						// Play goes to the new-game confirmation page when progress exists, and
						// otherwise straight to the level card.
						case MAIN_PLAY:
							if (this.bestCampaignLevel > 0) {
								this.menuPage = PAGE_RESET;
								break;
							}
							this.screenState = SCREEN_LEVEL_INTRO;
							this.screenStep = 0;
							break;
						case MAIN_MODE:
							this.menuPage = PAGE_MODE;
							break;
						case MAIN_RULES:
							this.menuPage = PAGE_RULES;
							break;
						case MAIN_GALLERY:
							// The gallery background is loaded here and freed when the gallery is
							// left.
							if (this.images[29] == null) {
								this.images[29] = new Image2("/gfx/menuscreen.png", 1, 1, true);
							}
							this.menuPage = PAGE_GALLERY;
							break;
						case MAIN_SETTINGS:
							this.menuPage = PAGE_SETTINGS;
							break;
						case 5:
							this.menuPage = PAGE_HELP;
							break;
						case 6:
							// Exit ends the run loop, which then saves and destroys the midlet.
							this.screenState = SCREEN_EXIT;
							break;
						default:
							break;
						}
						this.menuFocus = 0;
						this.selectionChosen = false;
						this.selectionLocked = false;
						for (int j = 0; j < 7; j++) {
							this.menuBarX[j] = 100;
						}
						this.menuConfirmed = false;
						return;
					}
					this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
					this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
					this.images[2].drawFrameAligned(g, -105, 72 + 15 * i, this.arrowFrame, 16 + 8);
					this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i, 2);
					if (this.frameCounter % 2 == 0) {
						this.shadowFrame++;
					}
					if (this.shadowFrame > 10) {
						this.shadowFrame = 0;
					}
				}
			}
			break;
		// This page only waits for the back key.
		case PAGE_ABOUT:
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			break;
		case PAGE_RULES:
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0 || this.selectionLocked) {
				if ((this.keyStates[3] > 0 || this.keyStates[KEY_NUM8] > 0) && !this.selectionLocked) {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.prevFocus = this.menuFocus;
					this.menuFocus++;
					if (this.menuFocus > 2) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.prevFocus = this.menuFocus;
				this.menuFocus--;
				if (this.menuFocus < 0) {
					this.menuFocus = 2;
				}
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			if (this.menuConfirmed && !this.selectionLocked) {
				this.selectionChosen = true;
				this.selectionLocked = true;
			}
			this.textFont.drawLineAligned(g, -32, 42, 2, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			if (!this.selectionChosen) {
				for (int i = 0; i < 3; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuBarX[i] > 0) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 74, 2);
						if (i == 0) {
							this.menuBarX[i] -= 10;
						} else if (this.menuBarX[i - 1] <= 70) {
							this.menuBarX[i] -= 10;
						}
					} else if (this.menuFocus == i && this.menuBarX[2] <= 0) {
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * this.menuFocus, this.arrowFrame, 16 + 8);
						this.labelFont.drawLineAligned(g, 42, 73 + 15 * i, i + 74, 2);
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					} else {
						this.images[5].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, 42, 73 + 15 * i, i + 74, 2);
					}
				}
				break;
			}
			for (int i = 0; i < 3; i++) {
				g.setClip(0, 0, 176, 208);
				if (this.menuFocus != i && this.menuBarX[i] < 100) {
					this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
					this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 74, 2);
					this.menuBarX[i] += 10;
				} else {
					if (this.menuFocus != i) {
						switch (this.menuFocus) {
						case 0:
							this.menuPage = PAGE_HOW_TO_PLAY;
							break;
						case 1:
							if (this.images[18] == null) {
								this.images[18] = new Image2("/gfx/bonus_A.png", 6, 1, true);
							}
							if (this.images[19] == null) {
								this.images[19] = new Image2("/gfx/bonus_B.png", 6, 1, true);
							}
							if (this.images[20] == null) {
								this.images[20] = new Image2("/gfx/bonus_C.png", 1, 1, true);
							}
							this.menuPage = 11;
							break;
						case 2:
							this.menuPage = 12;
							break;
						default:
							break;
						}
						this.selectionChosen = false;
						this.selectionLocked = false;
						this.menuConfirmed = false;
						return;
					}
					this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
					this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
					this.images[2].drawFrameAligned(g, -105, 72 + 15 * i, this.arrowFrame, 16 + 8);
					this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i + 74, 2);
					if (this.frameCounter % 2 == 0) {
						this.shadowFrame++;
					}
					if (this.shadowFrame > 10) {
						this.shadowFrame = 0;
					}
				}
			}
			break;
		case PAGE_GALLERY:
			if (this.images[30] == null) {
				this.images[30] = new Image2("/gfx/gallery_logos.png", 5, 1, true);
			}
			g.setClip(0, 0, 176, 208);
			this.images[29].drawAligned(g, 0, 0, 16 + 4);
			this.images[2].drawFrameAligned(g, 5, -5, this.arrowFrame, 1 + 4);
			this.images[2].drawFrameAligned(g, -5, -5, this.arrowFrame, 1 + 8);
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0, 0);
			g.drawRect(1, 191, 45, 15);
			g.drawRect(130, 191, 45, 15);
			g.setColor(250, 251, 253);
			g.fillRect(2, 192, 43, 13);
			g.fillRect(131, 192, 43, 13);
			this.labelFont.drawLineAligned(g, 1, 5, 108, 4 + 1);
			this.labelFont.drawLineAligned(g, -1, 5, 12, 8 + 1);
			this.labelFont.drawLineAligned(g, -65, -4, 109, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			this.textFont.drawLineAligned(g, 1, 0, 110, 16 + 4);
			this.textFont.drawLineAligned(g, -1, 0, 111, 16 + 8);
			this.textFont.drawNumber(g, 1, 16, this.score, 16 + 4);
			this.textFont.drawNumber(g, -1, 16, this.levelScores[this.menuFocus], 16 + 8);
			if (this.score >= this.levelScores[this.menuFocus] && this.unlockedFlags[this.menuFocus] == 0) {
				for (int i = 0; i < 2; i++) {
					this.textFont.drawLineAligned(g, 0, 90 + 16 * i, 112 + i, 2 + 16);
				}
			} else if (this.score < this.levelScores[this.menuFocus] && this.unlockedFlags[this.menuFocus] == 0) {
				for (int i = 0; i < 2; i++) {
					this.textFont.drawLineAligned(g, 0, 90 + 16 * i, 114 + i, 16 + 2);
				}
			} else {
				this.images[30].drawFrameAligned(g, 0, 0, this.menuFocus, 1 + 2);
			}
			if (this.keyStates[4] <= 0 && this.keyStates[KEY_NUM4] <= 0) {
				if (this.keyStates[KEY_RIGHT] > 0 || this.keyStates[KEY_NUM6] > 0) {
					this.keyStates[KEY_RIGHT] = -1;
					this.keyStates[KEY_NUM6] = -1;
					this.menuFocus++;
					if (this.menuFocus > 4) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[4] = -1;
				this.keyStates[KEY_NUM4] = -1;
				this.menuFocus--;
				if (this.menuFocus < 0) {
					this.menuFocus = 4;
				}
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
				if (this.images[29] != null) {
					this.images[29] = null;
				}
				if (this.images[30] != null) {
					this.images[30] = null;
				}
				System.gc();
			}
			// buying a gallery logo spends score
			if (this.menuConfirmed && this.score >= this.levelScores[this.menuFocus] && this.unlockedFlags[this.menuFocus] == 0) {
				// Buying subtracts the price and saves at once; for example, a score of 130 buys
				// item 1 (125) and leaves 5.
				this.score -= this.levelScores[this.menuFocus];
				this.unlockedFlags[this.menuFocus] = 1;
				saveRecord();
			}
			break;
		// Settings: item 0 toggles sound and starts or stops the title music immediately; item 1
		// loads the flag sheet and opens the language page.
		case PAGE_SETTINGS:
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0 || this.selectionLocked) {
				if ((this.keyStates[3] > 0 || this.keyStates[KEY_NUM8] > 0) && !this.selectionLocked) {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.prevFocus = this.menuFocus;
					this.menuFocus++;
					if (this.menuFocus > 1) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.prevFocus = this.menuFocus;
				this.menuFocus--;
				if (this.menuFocus < 0) {
					this.menuFocus = 1;
				}
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			if (this.menuConfirmed && !this.selectionLocked) {
				this.selectionChosen = true;
				this.selectionLocked = true;
			}
			this.textFont.drawLineAligned(g, -32, 42, 4, 16 + 2);
			if (this.menuFocus == 0) {
				this.labelFont.drawLineAligned(g, -65, -4, 97, 2 + 32);
			} else {
				this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			}
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			if (!this.selectionChosen) {
				for (int i = 0; i < 2; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuBarX[i] > 0) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						if (this.soundOn == 0) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 80 + 18, 2);
						} else {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 79 + 19, 2);
						}
						if (i == 0) {
							this.menuBarX[i] -= 10;
						} else if (this.menuBarX[i - 1] <= 70) {
							this.menuBarX[i] -= 10;
						}
					} else if (this.menuFocus == i && this.menuBarX[1] <= 0) {
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * this.menuFocus, this.arrowFrame, 16 + 8);
						if (this.soundOn == 0) {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 80 + 18, 2);
						} else {
							this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 79 + 19, 2);
						}
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					} else {
						this.images[5].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						if (this.soundOn == 0) {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 80 + 18, 2);
						} else {
							this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 79 + 19, 2);
						}
					}
				}
				break;
			}
			for (int i = 0; i < 2; i++) {
				g.setClip(0, 0, 176, 208);
				if (this.menuFocus != i && this.menuBarX[i] < 100) {
					this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
					if (this.soundOn == 0) {
						this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 80 + 18, 2);
					} else {
						this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 79 + 19, 2);
					}
					this.menuBarX[i] += 10;
				} else {
					if (this.menuFocus != i) {
						switch (this.menuFocus) {
						case 0:
							this.soundOn = (byte) (1 - this.soundOn);
							if (this.soundOn == 0) {
								this.soundManager.stop(SOUND_TITLE);
								this.soundPlaying = false;
								break;
							}
							this.soundManager.play(SOUND_TITLE);
							this.soundPlaying = true;
							break;
						case 1:
							if (this.images[4] == null) {
								this.images[4] = new Image2("/gfx/flags_02.png", 2, 6, true);
							}
							this.languageChanged = false;
							this.menuPage = PAGE_LANGUAGE;
							this.menuFocus = 0;
							break;
						default:
							break;
						}
						this.selectionChosen = false;
						this.selectionLocked = false;
						this.menuConfirmed = false;
						return;
					}
					this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
					this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
					this.images[2].drawFrameAligned(g, -105, 72 + 15 * i, this.arrowFrame, 16 + 8);
					if (this.soundOn == 0) {
						this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 80 + 18, 2);
					} else {
						this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, i * 79 + 19, 2);
					}
					if (this.frameCounter % 2 == 0) {
						this.shadowFrame++;
					}
					if (this.shadowFrame > 10) {
						this.shadowFrame = 0;
					}
				}
			}
			break;
		// Help has two text pages: fire on the first shows the second, and fire on the second
		// returns to the main menu.
		case PAGE_HELP:
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			} else if (this.menuConfirmed) {
				this.helpPage++;
				if (this.helpPage > 1) {
					this.helpPage = 0;
					this.menuFocus = 0;
					this.menuPage = PAGE_MAIN;
					this.selectionChosen = false;
					this.selectionLocked = false;
					this.menuConfirmed = false;
					return;
				}
			}
			this.textFont.drawLineAligned(g, -32, 42, 5, 16 + 2);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			if (this.helpPage == 0) {
				this.labelFont.drawLineAligned(g, -65, -4, 12, 2 + 32);
				for (int i = 0; i < 4; i++) {
					this.textFont.drawLineAligned(g, 0, 85 + 16 * i, 100 + i, 2 + 16);
				}
				break;
			}
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			for (int i = 0; i < 4; i++) {
				this.textFont.drawLineAligned(g, 0, 85 + 16 * i, 104 + i, 2 + 16);
			}
			break;
		// Back returns to settings and drops the flag sheet. It returns early, so the end-of-frame
		// key reading is skipped for this frame.
		case PAGE_LANGUAGE:
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_SETTINGS;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
				if (this.images[4] != null) {
					this.images[4] = null;
				}
				System.gc();
				this.backRequested = false;
				return;
			}
			// Up and down move through 0..5 with wrap. Right and left jump 3 between the two
			// columns and undo any jump that would leave 0..5; for example, focus 4 plus 3 is 7,
			// which goes back to 4.
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0) {
				if (this.keyStates[3] <= 0 && this.keyStates[KEY_NUM8] <= 0) {
					if (this.keyStates[KEY_RIGHT] <= 0 && this.keyStates[KEY_NUM6] <= 0) {
						if (this.keyStates[4] > 0 || this.keyStates[KEY_NUM4] > 0) {
							this.keyStates[4] = -1;
							this.keyStates[KEY_NUM4] = -1;
							this.menuFocus -= 3;
							if (this.menuFocus < 0) {
								this.menuFocus += 3;
							}
						}
					} else {
						this.keyStates[KEY_RIGHT] = -1;
						this.keyStates[KEY_NUM6] = -1;
						this.menuFocus += 3;
						if (this.menuFocus > 5) {
							this.menuFocus -= 3;
						}
					}
				} else {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.menuFocus++;
					if (this.menuFocus > 5) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.menuFocus--;
				if (this.menuFocus < 0) {
					this.menuFocus = 5;
				}
			}
			this.textFont.drawLineAligned(g, -32, 42, 98, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			// two columns of three flags; the selected one uses the lit frame
			this.flagIndex = 0;
			while (this.flagIndex < 6) {
				if (this.flagIndex < 3) {
					if (this.flagIndex != this.menuFocus) {
						// Flag i uses frame 2 * i when focused and 2 * i + 1 otherwise; for
						// example, flag 2 uses frame 4 or 5.
						this.images[4].drawFrame(g, 37, 73 + 32 * this.flagIndex, 1 + this.flagIndex * 2);
					} else {
						this.images[4].drawFrame(g, 37, 73 + 32 * this.flagIndex, this.flagIndex * 2);
					}
				} else if (this.flagIndex != this.menuFocus) {
					this.images[4].drawFrame(g, 119, 73 + 32 * (this.flagIndex - 3), 1 + this.flagIndex * 2);
				} else {
					this.images[4].drawFrame(g, 119, 73 + 32 * (this.flagIndex - 3), this.flagIndex * 2);
				}
				this.flagIndex++;
			}
			if (this.menuFocus < 3) {
				this.images[2].drawFrameAligned(g, 12, 78 + 32 * this.menuFocus, this.arrowFrame, 16 + 4);
			} else {
				this.images[2].drawFrameAligned(g, 94, 78 + 32 * (this.menuFocus - 3), this.arrowFrame, 16 + 4);
			}
			// Focus order 0..5 maps to fr, de, en, es, it, pt. The fonts are rebuilt from trad.txt
			// only when the choice differs from GameMidlet.language.
			if (this.menuConfirmed) {
				this.languageCode = GameMidlet.language;
				switch (this.menuFocus) {
				case 0:
					if (!this.languageCode.equals("fr")) {
						GameMidlet.language = "fr";
						this.languageChanged = true;
					}
					break;
				case 1:
					if (!this.languageCode.equals("de")) {
						GameMidlet.language = "de";
						this.languageChanged = true;
					}
					break;
				case 2:
					if (!this.languageCode.equals("en")) {
						GameMidlet.language = "en";
						this.languageChanged = true;
					}
					break;
				case 3:
					if (!this.languageCode.equals("es")) {
						GameMidlet.language = "es";
						this.languageChanged = true;
					}
					break;
				case 4:
					if (!this.languageCode.equals("it")) {
						GameMidlet.language = "it";
						this.languageChanged = true;
					}
					break;
				case 5:
					if (!this.languageCode.equals("pt")) {
						GameMidlet.language = "pt";
						this.languageChanged = true;
					}
					break;
				default:
					break;
				}
				if (this.languageChanged) {
					this.menuFont = null;
					this.labelFont = null;
					this.textFont = null;
					System.gc();
					this.menuFont = new MultiOutPut(176, 208, 1, -1, "/level/trad.txt");
					this.labelFont = new MultiOutPut(176, 208, 2, -1, "/level/trad.txt");
					this.textFont = new MultiOutPut(176, 208, 3, -2, "/level/trad.txt");
				}
				this.menuFocus = 0;
				this.menuPage = PAGE_SETTINGS;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
				if (this.images[4] != null) {
					this.images[4] = null;
				}
				System.gc();
				this.menuConfirmed = false;
				return;
			}
			break;
		case PAGE_MODE:
			// The bonus item can be reached only once bestBonusLevel is 0 or more; up and down
			// both just toggle the focus between 0 and 1.
			if (this.keyStates[KEY_UP] <= 0 && this.keyStates[KEY_NUM2] <= 0 || this.selectionLocked || this.bestBonusLevel < 0) {
				if ((this.keyStates[3] > 0 || this.keyStates[KEY_NUM8] > 0) && !this.selectionLocked && this.bestBonusLevel >= 0) {
					this.keyStates[3] = -1;
					this.keyStates[KEY_NUM8] = -1;
					this.prevFocus = this.menuFocus;
					this.menuFocus = (byte) (1 - this.menuFocus);
				}
			} else {
				this.keyStates[KEY_UP] = -1;
				this.keyStates[KEY_NUM2] = -1;
				this.prevFocus = this.menuFocus;
				this.menuFocus = (byte) (1 - this.menuFocus);
			}
			if (this.menuConfirmed && !this.selectionLocked) {
				this.selectionChosen = true;
				this.selectionLocked = true;
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			this.textFont.drawLineAligned(g, -32, 42, 64, 16 + 2);
			if (!this.selectionChosen) {
				for (int i = 0; i < 2; i++) {
					g.setClip(0, 0, 176, 208);
					if (this.menuBarX[i] > 0) {
						this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, 57 + i, 2);
						if (i == 0) {
							this.menuBarX[i] -= 10;
						} else if (this.menuBarX[i - 1] <= 70) {
							this.menuBarX[i] -= 10;
						}
					} else if (this.menuFocus == i && this.menuBarX[1] <= 0) {
						this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
						this.images[2].drawFrameAligned(g, -105, 72 + 15 * this.menuFocus, this.arrowFrame, 16 + 8);
						this.labelFont.drawLineAligned(g, 42, 73 + 15 * i, 57 + i, 2);
						if (this.frameCounter % 2 == 0) {
							this.shadowFrame++;
						}
						if (this.shadowFrame > 10) {
							this.shadowFrame = 0;
						}
					} else {
						this.images[5].drawAligned(g, 0, 71 + i * 15, 16 + 8);
						this.menuFont.drawLineAligned(g, 42, 73 + 15 * i, 57 + i, 2);
					}
				}
				break;
			}
			for (int i = 0; i < 2; i++) {
				g.setClip(0, 0, 176, 208);
				if (this.menuFocus != i && this.menuBarX[i] < 100) {
					this.images[5].drawAligned(g, this.menuBarX[i], 71 + i * 15, 16 + 8);
					this.menuFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, 57 + i, 2);
					this.menuBarX[i] += 10;
				} else {
					if (this.menuFocus != i) {
						switch (this.menuFocus) {
						case 0:
							this.campaignMode = MODE_CAMPAIGN;
							break;
						case 1:
							this.campaignMode = MODE_BONUS;
							if (this.bonusLevel < 0) {
								this.bonusLevel = 0;
							}
							break;
						default:
							break;
						}
						this.selectionChosen = false;
						this.selectionLocked = false;
						// If a level has been beaten in the chosen mode, the level-select page
						// opens; otherwise play starts at the current level.
						if (this.bestCampaignLevel > 0 && this.campaignMode == MODE_CAMPAIGN || this.bestBonusLevel > 0 && this.campaignMode == MODE_BONUS) {
							this.menuPage = PAGE_LEVEL;
						} else {
							this.screenState = SCREEN_LEVEL_INTRO;
							this.screenStep = 0;
						}
						this.menuFocus = 0;
						this.selectionChosen = false;
						this.selectionLocked = false;
						for (int j = 0; j < 7; j++) {
							this.menuBarX[j] = 100;
						}
						this.menuConfirmed = false;
						return;
					}
					this.images[6].drawAligned(g, 0, 71 + i * 15, 16 + 8);
					this.images[7].drawFrameAligned(g, 0, 12, this.shadowFrame, 4 + 1);
					this.images[2].drawFrameAligned(g, -105, 72 + 15 * i, this.arrowFrame, 16 + 8);
					this.labelFont.drawLineAligned(g, this.menuBarX[i] + 42, 73 + 15 * i, 57 + i, 2);
					if (this.frameCounter % 2 == 0) {
						this.shadowFrame++;
					}
					if (this.shadowFrame > 10) {
						this.shadowFrame = 0;
					}
				}
			}
			break;
		case PAGE_LEVEL:
			// Left and right cycle the level from 0 to the best reached, wrapping at both ends.
			// Confirm starts that level, with the bonus layout set by parity.
			if (this.keyStates[4] <= 0 && this.keyStates[KEY_NUM4] <= 0) {
				if (this.keyStates[KEY_RIGHT] > 0 || this.keyStates[KEY_NUM6] > 0) {
					this.keyStates[KEY_RIGHT] = -1;
					this.keyStates[KEY_NUM6] = -1;
					this.menuFocus++;
					if (this.campaignMode == MODE_CAMPAIGN) {
						if (this.menuFocus > this.bestCampaignLevel) {
							this.menuFocus = 0;
						}
					} else if (this.menuFocus > this.bestBonusLevel) {
						this.menuFocus = 0;
					}
				}
			} else {
				this.keyStates[4] = -1;
				this.keyStates[KEY_NUM4] = -1;
				this.menuFocus--;
				if (this.campaignMode == MODE_CAMPAIGN) {
					if (this.menuFocus < 0) {
						this.menuFocus = this.bestCampaignLevel;
					}
				} else if (this.menuFocus < 0) {
					this.menuFocus = this.bestBonusLevel;
				}
			}
			if (this.menuConfirmed) {
				if (this.campaignMode == MODE_CAMPAIGN) {
					this.campaignLevel = this.menuFocus;
				} else {
					this.bonusLevel = this.menuFocus;
					if (this.menuFocus % 2 == 0) {
						this.gameMode = LAYOUT_NORMAL;
					} else {
						this.gameMode = LAYOUT_FLIPPED;
					}
				}
				this.screenState = SCREEN_LEVEL_INTRO;
				this.screenStep = 0;
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MODE;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			this.textFont.drawLineAligned(g, -32, 42, 65, 16 + 2);
			this.labelFont.drawLineAligned(g, 0, -10, 65, 1 + 2);
			this.labelFont.drawNumber(g, 0, 6, this.menuFocus + 1, 1 + 2);
			if (this.campaignMode == MODE_CAMPAIGN) {
				this.labelFont.drawLineAligned(g, 0, 22, this.menuFocus + 20, 1 + 2);
			} else {
				this.labelFont.drawLineAligned(g, 0, 22, this.menuFocus / 2 + 39, 1 + 2);
				this.labelFont.drawLineAligned(g, 0, 38, this.menuFocus % 2 + 118, 1 + 2);
			}
			this.images[2].drawFrameAligned(g, -20, 6, this.arrowFrame, 1 + 2);
			this.images[2].drawFrameAligned(g, 20, 6, this.arrowFrame, 1 + 2);
			break;
		case PAGE_RESET:
			// With no progress, the reset prompt is skipped and play starts at once.
			if (this.bestCampaignLevel == 0) {
				this.screenState = SCREEN_LEVEL_INTRO;
				this.screenStep = 0;
				break;
			}
			this.textFont.drawLineAligned(g, -32, 42, 0, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 70, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 71, 2 + 32);
			for (int i = 0; i < 4; i++) {
				this.labelFont.drawLineAligned(g, 0, 80 + i * 16, i + 66, 16 + 2);
			}
			// confirming a new game wipes the saved progress
			if (this.menuConfirmed) {
				// Resets both modes to their start (campaign level 0, bonus locked at -1),
				// restores 3 lives and saves right away; the score and gallery flags are kept.
				this.campaignMode = MODE_CAMPAIGN;
				this.campaignLevel = 0;
				this.bonusLevel = -1;
				this.bestCampaignLevel = 0;
				this.bestBonusLevel = -1;
				this.screenState = SCREEN_LEVEL_INTRO;
				this.screenStep = 0;
				this.selectionChosen = false;
				this.selectionLocked = false;
				this.lives = 3;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
				this.menuFocus = 0;
				saveRecord();
			}
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_MAIN;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			break;
		// Fire and back both return to the rules page.
		case PAGE_HOW_TO_PLAY:
			if (this.backRequested || this.menuConfirmed) {
				this.menuFocus = 0;
				this.menuPage = PAGE_RULES;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			this.textFont.drawLineAligned(g, -32, 42, 74, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			for (int i = 0; i < 4; i++) {
				this.textFont.drawLineAligned(g, 0, 85 + 16 * i, 77 + i, 2 + 16);
			}
			break;
		// Bonus help has three pages, showing bonus C, bonus A and bonus B with their text. Fire
		// past the last page sets backRequested and returns before the end-of-frame reset, so the
		// next frame takes the back path, which frees the preloaded bonus images.
		case 11:
			if (this.backRequested) {
				this.menuFocus = 0;
				this.menuPage = PAGE_RULES;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
				if (this.images[18] != null) {
					this.images[18] = null;
				}
				if (this.images[19] != null) {
					this.images[19] = null;
				}
				if (this.images[20] != null) {
					this.images[20] = null;
				}
				System.gc();
				this.backRequested = false;
				return;
			}
			if (this.menuConfirmed) {
				this.bonusHelpPage++;
				if (this.bonusHelpPage > 2) {
					this.bonusHelpPage = 0;
					this.menuConfirmed = false;
					this.backRequested = true;
					return;
				}
			}
			this.textFont.drawLineAligned(g, 20, 42, 75, 16 + 4);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			if (this.bonusHelpPage == 0) {
				this.labelFont.drawLineAligned(g, -65, -4, 12, 2 + 32);
				g.setClip(0, 0, 176, 208);
				this.images[20].drawAligned(g, 70, 39, 16 + 4);
				for (int i = 0; i < 5; i++) {
					this.textFont.drawLineAligned(g, 0, 77 + 16 * i, 81 + i, 2 + 16);
				}
				break;
			}
			if (this.bonusHelpPage == 1) {
				this.labelFont.drawLineAligned(g, -65, -4, 12, 2 + 32);
				this.images[18].drawFrameAligned(g, 70, 39, this.frameCounter % 6, 16 + 4);
				for (int i = 0; i < 3; i++) {
					this.textFont.drawLineAligned(g, 0, 93 + 16 * i, 86 + i, 2 + 16);
				}
				break;
			}
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.images[19].drawFrameAligned(g, 70, 39, this.frameCounter % 6, 16 + 4);
			for (int i = 0; i < 4; i++) {
				this.textFont.drawLineAligned(g, 0, 85 + 16 * i, 89 + i, 2 + 16);
			}
			break;
		// Page 12 is a single text page closed by fire or back.
		case 12:
			if (this.backRequested || this.menuConfirmed) {
				this.menuFocus = 0;
				this.menuPage = PAGE_RULES;
				this.selectionChosen = false;
				this.selectionLocked = false;
				for (int i = 0; i < 7; i++) {
					this.menuBarX[i] = 100;
				}
			}
			this.textFont.drawLineAligned(g, -32, 42, 76, 16 + 2);
			this.labelFont.drawLineAligned(g, -65, -4, 8, 2 + 32);
			this.labelFont.drawLineAligned(g, 65, -4, 9, 2 + 32);
			for (int i = 0; i < 4; i++) {
				this.textFont.drawLineAligned(g, 0, 85 + 16 * i, 93 + i, 2 + 16);
			}
			break;
		default:
			break;
		}
		// When fire and the right soft key are both held in the same frame, fire wins and back is
		// not read.
		this.menuConfirmed = false;
		this.backRequested = false;
		if (this.keyStates[KEY_SOFT_LEFT] <= 0 && this.keyStates[KEY_NUM5] <= 0 && this.keyStates[KEY_FIRE] <= 0) {
			if (this.keyStates[KEY_SOFT_RIGHT] > 0) {
				this.keyStates[KEY_SOFT_RIGHT] = -1;
				this.backRequested = true;
				resetMenuSelection();
			}
		} else {
			this.keyStates[KEY_SOFT_LEFT] = -1;
			this.keyStates[KEY_NUM5] = -1;
			this.keyStates[KEY_FIRE] = -1;
			this.menuConfirmed = true;
		}
		// arrowFrame cycles through 0..5 once per menu frame for the arrow animation.
		this.arrowFrame++;
		if (this.arrowFrame > 5) {
			this.arrowFrame = 0;
		}
	}

	// marks every connected ball of the current colour
	void floodFillSameColor(int row, int col) {
		// Recursive depth-first fill from (row, col) over the hex neighbours, with diagonals at
		// col - 1 on even rows and col + 1 on odd rows. Each cell is marked before the fill
		// recurses into it, so it is counted once and the recursion ends. The fill matches against
		// currentBall, so it must run before pickNextBall replaces it. The starting cell is marked
		// only when the fill reaches it back from a neighbour.
		if (row % 2 == 0) {
			if (row >= 0 && row < 11 && col >= 0 && col < 8) {
				if (row > 0) {
					if (this.board[row - 1][col] == this.currentBall && !this.popMarked[row - 1][col]) {
						this.popMarked[row - 1][col] = true;
						this.matchCount++;
						floodFillSameColor(row - 1, col);
					}
					if (col > 0 && this.board[row - 1][col - 1] == this.currentBall && !this.popMarked[row - 1][col - 1]) {
						this.popMarked[row - 1][col - 1] = true;
						this.matchCount++;
						floodFillSameColor(row - 1, col - 1);
					}
				}
				if (row < 10) {
					if (this.board[row + 1][col] == this.currentBall && !this.popMarked[row + 1][col]) {
						this.popMarked[row + 1][col] = true;
						this.matchCount++;
						floodFillSameColor(row + 1, col);
					}
					if (col > 0 && this.board[row + 1][col - 1] == this.currentBall && !this.popMarked[row + 1][col - 1]) {
						this.popMarked[row + 1][col - 1] = true;
						this.matchCount++;
						floodFillSameColor(row + 1, col - 1);
					}
				}
				if (col > 0 && this.board[row][col - 1] == this.currentBall && !this.popMarked[row][col - 1]) {
					this.popMarked[row][col - 1] = true;
					this.matchCount++;
					floodFillSameColor(row, col - 1);
				}
				if (col < 7 && this.board[row][col + 1] == this.currentBall && !this.popMarked[row][col + 1]) {
					this.popMarked[row][col + 1] = true;
					this.matchCount++;
					floodFillSameColor(row, col + 1);
				}
			}
		} else if (row >= 0 && row < 11 && col >= 0 && col < 8) {
			if (row > 0) {
				if (this.board[row - 1][col] == this.currentBall && !this.popMarked[row - 1][col]) {
					this.popMarked[row - 1][col] = true;
					this.matchCount++;
					floodFillSameColor(row - 1, col);
				}
				if (col < 7 && this.board[row - 1][col + 1] == this.currentBall && !this.popMarked[row - 1][col + 1]) {
					this.popMarked[row - 1][col + 1] = true;
					this.matchCount++;
					floodFillSameColor(row - 1, col + 1);
				}
			}
			if (row < 10) {
				if (this.board[row + 1][col] == this.currentBall && !this.popMarked[row + 1][col]) {
					this.popMarked[row + 1][col] = true;
					this.matchCount++;
					floodFillSameColor(row + 1, col);
				}
				if (col < 7 && this.board[row + 1][col + 1] == this.currentBall && !this.popMarked[row + 1][col + 1]) {
					this.popMarked[row + 1][col + 1] = true;
					this.matchCount++;
					floodFillSameColor(row + 1, col + 1);
				}
			}
			if (col > 0 && this.board[row][col - 1] == this.currentBall && !this.popMarked[row][col - 1]) {
				this.popMarked[row][col - 1] = true;
				this.matchCount++;
				floodFillSameColor(row, col - 1);
			}
			if (col < 7 && this.board[row][col + 1] == this.currentBall && !this.popMarked[row][col + 1]) {
				this.popMarked[row][col + 1] = true;
				this.matchCount++;
				floodFillSameColor(row, col + 1);
			}
		}
	}

	// penalty shot: a goal when the ball passes beside the keeper, otherwise it bounces back
	void updateKickerBall() {
		// The ball moves only while its top is below y 15; wall bounces work as in
		// updateBallFlight.
		if (this.ballY >> 8 > 15) {
			this.ballX += this.ballVelX;
			this.ballY += this.ballVelY;
		}
		if (this.ballX >> 8 < 24) {
			this.ballY -= this.ballX / this.ballVelX;
			this.ballVelX = -this.ballVelX;
			if (this.ballX >> 8 < 10) {
				this.ballX = 6144 + this.ballVelX;
			} else {
				this.ballX = 6144;
			}
		} else if ((this.ballX >> 8) + 16 > 152) {
			this.ballY += this.ballX / this.ballVelX;
			this.ballVelX = -this.ballVelX;
			if ((this.ballX >> 8) + 16 > 166) {
				this.ballX = 34816 + this.ballVelX;
			} else {
				this.ballX = 34816;
			}
		}
		// Inside the goal span (left edge past 40, right edge before 136) at y 48 or above, it is
		// a goal if the ball lies wholly left of the keeper or wholly right of kickerX + 28. For
		// example, with the keeper at 73, a ball spanning 50 to 66 scores, while one spanning 80
		// to 96 hits the keeper and bounces back.
		if (this.ballX >> 8 > 40 && (this.ballX >> 8) + 16 < 136 && this.ballY >> 8 <= 48 && !this.goal) {
			if (this.ballX >> 8 < this.kickerX && (this.ballX >> 8) + 16 < this.kickerX || this.ballX >> 8 > this.kickerX + 30 - 2 && (this.ballX >> 8) + 16 > this.kickerX + 30 - 2) {
				this.lastBounceTime = System.currentTimeMillis();
				this.kicked = true;
				this.goal = true;
				this.goalCount++;
			} else {
				this.ballVelY = -this.ballVelY;
				this.lastBounceTime = System.currentTimeMillis();
				this.kicked = true;
				this.missed = true;
			}
		} else if (this.ballY >> 8 <= 48 && !this.goal) {
			this.ballVelY = -this.ballVelY;
			this.lastBounceTime = System.currentTimeMillis();
			this.kicked = true;
			this.missed = true;
		}
	}
}
