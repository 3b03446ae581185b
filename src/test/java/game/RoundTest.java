/*
 * Plays campaign rounds end to end: aiming and clearing the board to reach the next level, losing
 * lives to a ball on the bottom row until the defeat screen, and winning the last level to reach
 * the cup screen. Progress is checked both on the screen's fields and in the saved record.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RoundTest {
	@Test
	public void aCampaignRoundIsAimedShotAndWonByClearingTheBoard() throws Exception {
		final Phone phone = Phone.fresh();
		phone.play();
		assertEquals(0, phone.screen.campaignLevel);
		assertEquals(1, phone.screen.board[0][0]); // level file 0
		// aimIndex grows to the right and shrinks to the left of the straight-up starting value.
		int straight = phone.screen.aimIndex;
		phone.press(Phone.LEFT);
		assertTrue(phone.screen.aimIndex < straight);
		phone.press(Phone.RIGHT);
		phone.press(Phone.RIGHT);
		assertTrue(phone.screen.aimIndex > straight);

		// two balls of colour 1, and a ball of colour 3 that hangs from one of them
		phone.board((byte) 1, new String[] {"00011000", "0000300"});
		// The third ball of colour 1 pops the pair, and the 3 hanging from them falls with it,
		// leaving the board empty for the win.
		phone.shoot();
		assertEquals(0, phone.screen.board[0][3]);
		assertEquals(0, phone.screen.board[0][4]);
		assertEquals(0, phone.screen.board[1][4]);
		phone.waitFor("the next level's intro", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.campaignLevel == 1 && phone.screen.gameState == 1;
			}
		});
		assertEquals(1, phone.screen.bestCampaignLevel);
		assertEquals(1, phone.record()[5]);
		phone.round();
		phone.exit();
	}

	@Test
	public void aBallRowAtTheBottomCostsALifeAndWithoutLivesTheDefeatScreenLeadsToTheMenu() {
		final Phone phone = Phone.fresh();
		phone.play();
		phone.screen.lives = 1;
		// Any ball on row 10 ends the round; with one life left, lives drop to 0 and the level
		// restarts.
		phone.screen.board[10][0] = 2;
		phone.waitFor("the round again, one life less", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.lives == 0 && phone.screen.gameState == 2 && phone.screen.board[10][0] == 0;
			}
		});
		assertEquals(0, phone.screen.campaignLevel);
		phone.screen.board[10][0] = 2;
		phone.waitFor("the defeat screen", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.gameState == 4;
			}
		});
		phone.okToTheMenuAfterASecondOfTheTune();
		phone.exit();
	}

	@Test
	public void theLastCampaignLevelWonShowsTheCupThenTheMenuWithTheFirstBonusLevelOpen() throws Exception {
		final Phone phone = Phone.fresh();
		phone.play();
		phone.screen.campaignLevel = 18; // the last level, reached
		phone.screen.bestCampaignLevel = 18;
		phone.board((byte) 1, new String[] {"00011000"});
		phone.shoot();
		phone.waitFor("the cup screen", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.gameState == 5;
			}
		});
		phone.okToTheMenuAfterASecondOfTheTune();
		assertEquals(0, phone.screen.bestBonusLevel);
		// Byte 6 of the record holds the best bonus level.
		assertEquals(0, phone.record()[6]);
		phone.exit();
	}
}
