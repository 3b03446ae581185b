/*
 * Checks board rules on hand-laid boards: groups under three stay, a ball stuck at the ceiling
 * pops only what it touches, hanging balls fall with the group that held them, and fewer than
 * three penalty goals cost a life.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RulesTest {
	@Test
	public void aGroupOfTwoStaysOnTheBoard() {
		Phone phone = Phone.fresh();
		phone.play();
		phone.board((byte) 1, new String[] {"00010000"});
		phone.shoot();
		// The shot lands under (0,3), at (1,3), making a pair that is too small to pop.
		assertEquals(1, phone.screen.board[0][3]);
		assertEquals(1, phone.screen.board[1][3]);
		assertEquals(2, phone.screen.ballsRemaining);
		assertFalse(phone.screen.roundWon);
		phone.exit();
	}

	@Test
	public void aBallStuckAtTheCeilingPopsOnlyWhatItTouches() {
		Phone phone = Phone.fresh();
		phone.play();
		// aimed right, the ball bounces off both walls and sticks at the ceiling at (0,4), beside no ball of its colour
		phone.board((byte) 1, new String[] {"00000010", "0000010"});
		phone.shoot(35);
		assertEquals("00001010", phone.row(0));
		assertEquals("000001011", phone.row(1));
		// Nothing popped: the two balls laid plus the one shot.
		assertEquals(3, phone.screen.ballsRemaining);
		phone.exit();
	}

	@Test
	public void ballsHeldFromAboveOrThroughTheirRowStayWhileAHangingBallFalls() {
		Phone phone = Phone.fresh();
		phone.play();
		// (1,0) hangs from (0,0), (1,1) only from (1,0) beside it, (1,4) from the group that pops
		phone.board((byte) 1, new String[] {"20011000", "3300300"});
		phone.shoot();
		assertEquals("20000000", phone.row(0));
		assertEquals("330000011", phone.row(1));
		// Seven balls, less the three popped and the fallen 3 at (1,4), leaves three.
		assertEquals(3, phone.screen.ballsRemaining);
		phone.exit();
	}

	@Test
	public void fewerThanThreePenaltyGoalsCostALifeAndTheLevelIsPlayedAgain() {
		final Phone phone = Phone.fresh();
		phone.play();
		phone.fullTime();
		phone.penalty(true);
		phone.penalty(true);
		phone.penalty(false);
		phone.penalty(false);
		phone.penalty(false);
		phone.waitFor("the round again", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.gameMode == 0 && phone.screen.gameState == 2;
			}
		});
		// One life lost from the three a fresh game starts with, on the same level.
		assertEquals(2, phone.screen.lives);
		assertEquals(0, phone.screen.campaignLevel);
		phone.exit();
	}
}
