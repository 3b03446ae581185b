/*
 * Waits for the main menu after a fresh start and checks that the English texts, 120 lines, are
 * loaded in both fonts.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {
	@Test
	public void splashAndTitleLeadToTheMainMenuInEnglish() {
		Phone phone = Phone.fresh();
		phone.menu();
		assertEquals("Play", phone.screen.textFont.lines[0]);
		assertEquals(120, phone.screen.textFont.lineCount);
		assertEquals("Second leg", phone.screen.labelFont.lines[119]);
		phone.exit();
	}
}
