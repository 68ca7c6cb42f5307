/*
 * Starts the phone fresh and follows start-up. loadProgress must pass 10 while the state is
 * ACT_LOADING and stand at 78 when the sound question appears. * must start the music, and SELECT
 * must leave the intro for the main menu, whose first and seventh rows are checked at y 35 and
 * 113.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the loading bar fills, the sound question, the intro picture, then the main menu. */
public class StartTest {
	@Test
	public void loadingThenSoundQuestionThenIntroThenMenu() {
		Hyperfactory game = Phone.start();
		Phone.waitFor("the loading bar", () -> (Integer) Phone.get(game.canvas, "loadProgress") > 10);
		assertEquals(GameCanvas.ACT_LOADING, game.canvas.screenState);
		Phone.waitFor("the sound question", () -> game.canvas.screenState == GameCanvas.ACT_SOUND_MENU);
		assertEquals(78, Phone.get(game.canvas, "loadProgress"));
		Phone.waitFor("Yes(*) on the screen", () -> Phone.shows("Yes(*)", 0, 120));

		Phone.press(Phone.STAR);
		Phone.waitFor("the intro", () -> game.canvas.screenState == GameCanvas.ACT_INTRO_IMG);
		assertEquals(Player.STARTED, ((Player) Phone.get(game.canvas, "midiPlayer")).getState());

		Phone.press(Phone.SELECT);
		Phone.waitFor("the main menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
		Phone.waitFor("the menu on the screen", () -> Phone.shows("Start Game", 20, 35)
				&& Phone.shows("Exit", 20, 35 + 13 * 6));
	}
}
