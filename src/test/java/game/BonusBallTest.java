package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Each shot lands under the ball in the middle of row 0 and touches the bonus ball in row 1.
 */
public class BonusBallTest {
	@Test
	public void bonusASweepsItsRowBonusBClearsTheShotColourBonusCScoresFiveWhenItFalls() {
		Phone phone = Phone.fresh();
		phone.play();
		GameScreen screen = phone.screen;

		phone.board((byte) 1, new String[] {"22222222", "2227222"});
		phone.shoot();
		// Stops at column 6: board() puts the wall (11) at column 7 of odd rows, so a sweep has
		// only 7 balls to clear.
		for (int col = 0; col < 7; col++) {
			assertEquals("row 1, column " + col, 0, screen.board[1][col]);
		}
		for (int col = 0; col < 8; col++) {
			assertEquals("row 0, column " + col, 2, screen.board[0][col]);
		}

		phone.board((byte) 2, new String[] {"22223333", "2228333"});
		phone.shoot();
		assertEquals("00003333", phone.row(0));
		assertEquals("000033311", phone.row(1)); // 11: the wall at the end of an odd row
		// Four 3s are left in row 0 and three in row 1, which makes 7.
		assertEquals(7, screen.ballsRemaining);

		// a bonus ball alone on the board: no colour is left to draw the next ball from, and the game goes on
		phone.board((byte) 1, new String[] {"90011000"});
		phone.shoot();
		assertEquals("90000000", phone.row(0));
		assertEquals(1, screen.ballsRemaining);

		int score = screen.score;
		phone.board((byte) 1, new String[] {"00001100", "0000090"});
		phone.shoot();
		assertEquals(0, screen.board[1][5]);
		// This counts the whole shot, so popping the three 1s must add nothing beyond the 5 of the
		// falling bonus C.
		assertEquals(score + 5, screen.score);
		phone.exit();
	}
}
