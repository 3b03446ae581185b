/*
 * Tests the Game mode pages, which need saved progress: the campaign level chooser, bonus levels
 * that switch between upside down and the right way up, and a restart where Bonus is picked before
 * any bonus level is won, followed by a new game that returns to campaign mode. Progress is set on
 * the screen's fields directly, or carried in the record store across Phone.start.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ModeTest {
	@Test
	public void withProgressTheLevelPageStartsAnyLevelReachedAndBonusLevelsAlternateTheBoard() {
		final Phone phone = Phone.fresh();
		phone.menu();
		// Three campaign levels reached, so the chooser offers levels 0 to 3.
		phone.screen.bestCampaignLevel = 3;
		phone.choose(1, 7); // Game mode
		// Below the last level, 18, DOWN leaves the focus on Campaign.
		phone.press(Phone.DOWN); // Bonus is closed before the campaign is won
		assertEquals(0, phone.screen.menuFocus);
		phone.choose(0, 8); // Campaign
		for (int i = 0; i < 4; i++) {
			phone.press(Phone.RIGHT); // 1, 2, 3, then round to 0
		}
		assertEquals(0, phone.screen.menuFocus);
		// One LEFT from 0 wraps to 3, the highest level reached.
		phone.press(Phone.LEFT);
		phone.press(Phone.FIRE);
		phone.round();
		assertEquals(3, phone.screen.campaignLevel);
		phone.exit();

		final Phone bonus = Phone.fresh();
		bonus.menu();
		bonus.screen.bestCampaignLevel = 18;
		bonus.screen.bestBonusLevel = 1;
		bonus.choose(1, 7);
		bonus.choose(1, 8); // Bonus
		bonus.press(Phone.RIGHT);
		bonus.press(Phone.FIRE);
		bonus.round();
		assertEquals(1, bonus.screen.bonusLevel);
		// gameMode 1 is the upside-down board; 0 is the right way up and 2 the shoot-out.
		assertEquals(1, bonus.screen.gameMode); // upside down
		bonus.screen.board[10][0] = 2; // a ball row at the bottom: a life lost, and the level again upside down
		bonus.waitFor("the level again", new Phone.Condition() {
			public boolean holds() {
				return bonus.screen.lives == 2 && bonus.screen.gameState == 2 && bonus.screen.board[10][0] == 0;
			}
		});
		assertEquals(1, bonus.screen.gameMode);
		// Shooting colour 1 at this pair clears the board.
		bonus.board((byte) 1, new String[] {"00011000"});
		bonus.shoot();
		bonus.waitFor("the next bonus level, the right way up", new Phone.Condition() {
			public boolean holds() {
				return bonus.screen.bonusLevel == 2 && bonus.screen.gameMode == 0 && bonus.screen.gameState == 2;
			}
		});
		assertEquals(2, bonus.screen.bestBonusLevel);
		bonus.exit();
	}

	@Test
	public void bonusPickedAfterARestartStartsTheFirstBonusLevelAndANewGameGoesBackToTheCampaign() {
		Phone before = Phone.fresh();
		before.menu();
		before.screen.bestCampaignLevel = 18;
		before.screen.bestBonusLevel = 0;
		before.exit();

		// Started without fresh, so the saved 18 and 0 are read back.
		final Phone phone = Phone.start();
		phone.menu();
		phone.choose(1, 7);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.round();
		assertEquals(1, phone.screen.campaignMode);
		assertEquals(0, phone.screen.bonusLevel);
		// images[8] is checked so the pitch is known to be loaded on this path, as on the campaign
		// path below.
		assertNotNull("the pitch", phone.screen.images[8]);

		phone.fullTime(); // penalties won: the next bonus level, upside down
		for (int i = 0; i < 5; i++) {
			phone.penalty(true);
		}
		phone.waitFor("bonus level 1", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.bonusLevel == 1 && phone.screen.gameMode != 2 && phone.screen.gameState == 2;
			}
		});
		assertEquals(1, phone.screen.gameMode);

		phone.press(Phone.RIGHT_SOFT); // pause, back to the menu, then a new game from its first campaign level
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.menu();
		phone.choose(0, 9);
		phone.press(Phone.LEFT_SOFT);
		phone.round();
		assertEquals(0, phone.screen.campaignMode);
		assertEquals(0, phone.screen.campaignLevel);
		assertEquals(0, phone.screen.gameMode);
		assertNotNull("the pitch", phone.screen.images[8]);
		phone.exit();
	}
}
