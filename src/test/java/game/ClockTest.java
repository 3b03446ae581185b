/*
 * Runs one campaign level through its clocks: nearly expired shot and round timers are waited out,
 * then full time starts a shoot-out whose third goal, on the fifth kick, opens the next level.
 */
package game;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClockTest {
	@Test
	public void theShotClockFiresTheCrowdComesDownAndFullTimeBringsPenaltiesWonWithThreeGoals() {
		final Phone phone = Phone.fresh();
		phone.play();
		final GameScreen screen = phone.screen;
		// Set to one so the shot fires within a tick; the wait below expects the timer back at 20
		// with aiming on again.
		screen.shotTimer = 1;
		phone.waitFor("the shot clock to fire the ball and start again", new Phone.Condition() {
			public boolean holds() {
				return screen.aiming && screen.shotTimer == 20;
			}
		});
		phone.round();

		screen.roundSeconds = 1;
		phone.waitFor("the crowd row to come down", new Phone.Condition() {
			public boolean holds() {
				return screen.scrollRows == 1 && screen.roundSeconds > 40;
			}
		});

		phone.fullTime();
		phone.penalty(true);
		phone.penalty(false);
		phone.penalty(true);
		phone.penalty(false);
		// Two goals after four kicks, so the fifth kick decides the shoot-out.
		assertEquals(2, screen.goalCount);
		phone.penalty(true);
		phone.waitFor("the next level", new Phone.Condition() {
			public boolean holds() {
				return screen.campaignLevel == 1 && screen.gameMode == 0 && screen.gameState == 2;
			}
		});
		assertEquals(3, screen.lives);
		phone.exit();
	}
}
