/*
 * Each test finishes the fourth level, presses Submit and fills the form's text fields by
 * reflection. OK with both fields set saves and shows the level list. OK with an empty phone field
 * keeps the form and the record. Cancel returns to the main menu with the map's tiles released.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Submit on the score screen opens the form; OK files the score under the name, Cancel goes to the menu. */
public class SubmitScoreTest {
	@Test
	public void okFilesTheScoreAndTopScoreShowsIt() {
		Hyperfactory game = openForm();
		int score = game.mapScreen.score;
		fill(game, "Ann", "555");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the level list", () -> game.display.getCurrent() == game.canvas
				&& game.canvas.screenState == GameCanvas.ACT_LEVELS && Phone.shows("Feline Trap", 33, 36));
		assertNotNull(Phone.get(game.canvas, "titleImage"));
		assertNull(Phone.get(game.mapScreen, "tileIds"));
		// A fresh ScoreStore reads from the RecordStore, so these checks show that the save
		// reached storage. The record joins name and phone as name::phone::.
		ScoreStore reloaded = new ScoreStore();
		assertEquals("Ann::555::", reloaded.record);
		assertEquals("Ann", reloaded.names[0]);
		assertEquals(score, reloaded.topScores[0]);

		Phone.press(Phone.POUND);
		Phone.waitFor("the menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
		Phone.moveTo(3);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the name and score on Top Score",
				() -> Phone.shows("Ann", 27, 46) && Phone.shows(String.valueOf(score), 70, 46));
		Phone.press(Phone.SELECT);
		Phone.waitFor("the menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
	}

	@Test
	public void okWithAnEmptyFieldKeepsTheForm() {
		Hyperfactory game = openForm();
		// The record is taken before filling the form, so the test can show that an empty phone
		// field leaves it untouched.
		String record = game.scores.record;
		fill(game, "Ann", "");
		Phone.press(Phone.RIGHT_SOFT);
		Phone.pause(500);
		assertEquals(game.scoreForm, game.display.getCurrent());
		assertEquals(record, game.scores.record);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
	}

	@Test
	public void cancelGoesBackToTheMainMenuDrawnInFull() {
		Hyperfactory game = openForm();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the main menu", () -> game.display.getCurrent() == game.canvas
				&& game.canvas.screenState == GameCanvas.ACT_MENU_PAGE && Phone.shows("Start Game", 20, 35));
		assertNotNull(Phone.get(game.canvas, "titleImage"));
		assertNull(Phone.get(game.mapScreen, "tileIds"));
	}

	/** Finishes a level, then Submit: the form shows over the finished run, which is still held. */
	private static Hyperfactory openForm() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		Phone.finishLevel();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the form", () -> game.display.getCurrent() == game.scoreForm);
		// A non-null tileIds shows the finished level is still held while the form is open; OK and
		// Cancel are both expected to clear it.
		assertNotNull(Phone.get(game.mapScreen, "tileIds"));
		return game;
	}

	/** What the player types into the form. */
	private static void fill(Hyperfactory game, String name, String phone) {
		((TextField) Phone.get(game.scoreForm, "nameField")).setString(name);
		((TextField) Phone.get(game.scoreForm, "phoneField")).setString(phone);
	}
}
