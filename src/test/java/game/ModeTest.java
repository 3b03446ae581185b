package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ModeTest {
	@Test
	public void withProgressTheLevelPageStartsAnyLevelReachedAndBonusLevelsAlternateTheBoard() {
		final Phone phone = Phone.fresh();
		phone.menu();
		phone.screen.bestCampaignLevel = 3;
		phone.choose(1, 7); // Game mode
		phone.press(Phone.DOWN); // Bonus is closed before the campaign is won
		assertEquals(0, phone.screen.menuFocus);
		phone.choose(0, 8); // Campaign
		for (int i = 0; i < 4; i++) {
			phone.press(Phone.RIGHT); // 1, 2, 3, then round to 0
		}
		assertEquals(0, phone.screen.menuFocus);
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
		assertEquals(1, bonus.screen.gameMode); // upside down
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
	public void bonusPickedAfterARestartWithTheCampaignWonStartsTheFirstBonusLevel() {
		Phone before = Phone.fresh();
		before.menu();
		before.screen.bestCampaignLevel = 18;
		before.screen.bestBonusLevel = 0;
		before.exit();

		Phone phone = Phone.start();
		phone.menu();
		phone.choose(1, 7);
		phone.press(Phone.DOWN);
		phone.press(Phone.FIRE);
		phone.round();
		assertEquals(1, phone.screen.campaignMode);
		assertEquals(0, phone.screen.bonusLevel);
		assertNotNull("the pitch", phone.screen.images[8]);
		phone.exit();
	}
}
