/*
 * Switches the menu language to German and back to English through Settings, checking the midlet's
 * language code and the first label line after each choice.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LanguageTest {
	@Test
	public void aFlagSwitchesTheMenuTextsAndEnglishBringsThemBack() {
		final Phone phone = Phone.fresh();
		phone.menu();
		phone.choose(3, 4); // Settings (Game mode is skipped without progress)
		phone.choose(1, 6); // Language
		phone.press(Phone.DOWN); // German
		phone.choose(0, 4);
		assertEquals("de", GameMidlet.language);
		assertEquals("Spielen", phone.screen.labelFont.lines[0]);
		phone.choose(1, 6);
		phone.press(Phone.DOWN); // English
		// Two presses here, against one for German, to reach English.
		phone.press(Phone.DOWN);
		phone.choose(0, 4);
		assertEquals("en", GameMidlet.language);
		assertEquals("Play", phone.screen.labelFont.lines[0]);
		phone.exit();
	}
}
