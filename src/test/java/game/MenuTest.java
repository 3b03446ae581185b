/*
 * Covers menu pages outside a round: the pause menu, the new-game question, gallery purchases, the
 * settings sound switch, the rules and help pages, and exit with a restart that reads the record
 * back.
 */
package game;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {
	@Test
	public void thePauseMenuResumesSwitchesTheSoundAndGoesBackToTheMenu() {
		final Phone phone = Phone.fresh();
		phone.play();
		phone.press(Phone.RIGHT_SOFT);
		// 3 is the paused state; resuming has to get back to the state Phone.round waits for.
		assertEquals(3, phone.screen.gameState);
		phone.press(Phone.FIRE); // resume
		phone.round();
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.UP); // sound, the last item
		phone.press(Phone.FIRE);
		// The wait also needs selectionLocked false before the second FIRE is pressed.
		phone.waitFor("the sound off", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.soundOn == 0 && !phone.screen.selectionLocked;
			}
		});
		phone.press(Phone.FIRE);
		phone.waitFor("the sound on", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.soundOn == 1 && !phone.screen.selectionLocked;
			}
		});
		phone.press(Phone.UP); // back to the menu
		phone.press(Phone.FIRE);
		phone.menu();
		phone.exit();
	}

	@Test
	public void theNewGameQuestionWipesTheProgressOnYesAndKeepsItOnNo() throws Exception {
		final Phone phone = Phone.fresh();
		phone.menu();
		// With progress set, Play opens page 9, the new-game question, instead of starting a
		// round.
		phone.screen.bestCampaignLevel = 4;
		phone.screen.campaignLevel = 4;
		phone.choose(0, 9);
		phone.press(Phone.RIGHT_SOFT); // no
		phone.menu();
		assertEquals(4, phone.screen.bestCampaignLevel);
		phone.choose(0, 9);
		phone.press(Phone.LEFT_SOFT); // yes
		phone.round();
		assertEquals(0, phone.screen.campaignLevel);
		assertEquals(0, phone.screen.bestCampaignLevel);
		// Byte 5 of the record holds the best campaign level.
		assertEquals(0, phone.record()[5]);
		phone.exit();
	}

	@Test
	public void theGalleryBrowsesFiveLogosAndSellsOneForItsPrice() throws Exception {
		final Phone phone = Phone.fresh();
		phone.menu();
		// 110 points: enough for the 100-point logo, not the 125-point one.
		phone.screen.score = 110;
		phone.choose(2, 3); // Gallery
		phone.press(Phone.RIGHT); // 125 points: too dear
		phone.press(Phone.FIRE);
		assertEquals(0, phone.screen.unlockedFlags[1]);
		assertEquals(110, phone.screen.score);
		phone.press(Phone.LEFT);
		phone.press(Phone.LEFT);
		// From the second logo, two lefts wrap past the first to index 4, the fifth.
		assertEquals(4, phone.screen.menuFocus);
		phone.press(Phone.RIGHT); // 100 points
		phone.press(Phone.FIRE);
		assertEquals(1, phone.screen.unlockedFlags[0]);
		assertEquals(10, phone.screen.score);
		byte[] record = phone.record();
		// The saved score is read as record[2] * 10 + record[3]; byte 7 holds the first logo's
		// flag.
		assertEquals(10, record[2] * 10 + record[3]);
		assertEquals(1, record[7]);
		phone.press(Phone.RIGHT_SOFT);
		phone.menu();
		phone.exit();
	}

	@Test
	public void theSettingsSwitchTheSoundAndTheTitleMusicWithIt() {
		final Phone phone = Phone.fresh();
		phone.menu();
		phone.choose(3, 4); // Settings
		// Taken before the switches so both waits poll the same Player.
		final Player music = phone.screen.soundManager.players[0];
		phone.press(Phone.FIRE);
		phone.waitFor("the sound off", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.soundOn == 0 && music.getState() != Player.STARTED;
			}
		});
		phone.press(Phone.FIRE);
		phone.waitFor("the sound on", new Phone.Condition() {
			public boolean holds() {
				return phone.screen.soundOn == 1 && music.getState() == Player.STARTED;
			}
		});
		phone.exit();
	}

	@Test
	public void rulesAndHelpPagesOpenTurnWithOkAndGoBack() {
		final Phone phone = Phone.fresh();
		phone.menu();
		// RIGHT_SOFT leaves a rules sub-page (10, 11 or 12) for the rules page, 2.
		phone.choose(1, 2); // Rules
		phone.choose(0, 10); // how to play
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.screen.menuPage);
		phone.choose(1, 11); // bonus balls, three pages
		phone.press(Phone.FIRE);
		assertEquals(1, phone.screen.bonusHelpPage);
		phone.press(Phone.FIRE);
		assertEquals(2, phone.screen.bonusHelpPage);
		phone.choose(0, 2);
		phone.choose(2, 12); // penalties
		phone.choose(0, 2);
		phone.press(Phone.RIGHT_SOFT);
		phone.menu();
		// FIRE turns Help's two pages; the second FIRE returns to the main menu.
		phone.choose(4, 5); // Help, two pages
		phone.press(Phone.FIRE);
		assertEquals(1, phone.screen.helpPage);
		phone.press(Phone.FIRE);
		phone.menu();
		phone.choose(4, 5);
		phone.press(Phone.RIGHT_SOFT);
		phone.menu();
		phone.exit();
	}

	@Test
	public void exitEndsTheMidletAndANewStartReadsTheRecordBack() {
		final Phone phone = Phone.fresh();
		phone.menu();
		// Values unlike a fresh start's, so the restart can show they were saved.
		phone.screen.score = 1234;
		phone.screen.soundOn = 0;
		phone.screen.bestCampaignLevel = 5;
		phone.screen.bestBonusLevel = 3;
		phone.screen.unlockedFlags[2] = 1;
		phone.press(Phone.UP); // Exit, the last item
		phone.press(Phone.FIRE);
		phone.ended();

		// start, unlike fresh, keeps the record files.
		Phone next = Phone.start();
		GameScreen again = next.screen;
		assertEquals(1234, again.score);
		assertEquals(0, again.soundOn);
		assertEquals(5, again.bestCampaignLevel);
		assertEquals(3, again.bestBonusLevel);
		assertEquals(1, again.unlockedFlags[2]);
		assertEquals(0, again.unlockedFlags[0]);
		next.exit();
	}
}
