/*
 * Plays the first level through pause and the in-game menu. # toggles the map's paused flag, and *
 * opens a menu where the number of DOWN presses before SELECT picks Continue, New Game, Main Menu
 * or Quit Game. After the level is started again, the later checks still read the first map
 * object, so the test relies on game.mapScreen being the same object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: in a level, # pauses and resumes; * opens Continue, New Game, Main Menu and Quit Game. */
public class InGameMenuTest {
	@Test
	public void pauseThenEachInGameMenuItem() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		GameScreen map = startFirstLevel(game);

		Phone.press(Phone.POUND);
		Phone.waitFor("the pause", () -> (Boolean) Phone.get(map, "paused"));
		int time = (Integer) Phone.get(map, "elapsedTime");
		// While paused, holding RIGHT for 1.5 s must move neither the clock nor worldX; 462 is the
		// first level's starting worldX.
		Phone.hold(Phone.RIGHT);
		Phone.pause(1500);
		Phone.release(Phone.RIGHT);
		assertEquals(time, Phone.get(map, "elapsedTime"));
		assertEquals(462, Phone.get(map, "worldX"));
		Phone.press(Phone.POUND);
		Phone.waitFor("the game to go on", () -> !(Boolean) Phone.get(map, "paused"));

		Phone.press(Phone.STAR);
		Phone.waitFor("the in-game menu", () -> (Boolean) Phone.get(map, "menuOpen"));
		Phone.press(Phone.SELECT);
		Phone.waitFor("Continue", () -> !(Boolean) Phone.get(map, "menuOpen"));

		Phone.hold(Phone.RIGHT);
		Phone.waitFor("a step right", () -> (Integer) Phone.get(map, "worldX") > 462);
		Phone.release(Phone.RIGHT);
		Phone.press(Phone.STAR);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		// New Game is recognised by worldX returning to 462 after the step right moved it past
		// that value.
		Phone.waitFor("New Game", () -> (Integer) Phone.get(map, "worldX") == 462);
		assertFalse((Boolean) Phone.get(map, "menuOpen"));

		Phone.press(Phone.STAR);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("Main Menu", () -> game.display.getCurrent() == game.canvas
				&& game.canvas.screenState == GameCanvas.ACT_MENU_PAGE && Phone.shows("Start Game", 20, 35));

		startFirstLevel(game);
		Phone.press(Phone.STAR);
		// Four DOWN presses from Continue must end on 3, so the cursor stops at the last item
		// instead of wrapping to 0.
		for (int i = 0; i < 4; i++) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(3, Phone.get(map, "menuSel"));
		Phone.press(Phone.SELECT);
		Phone.waitFor("Quit Game to end the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != game);
	}

	private static GameScreen startFirstLevel(Hyperfactory game) {
		Phone.moveTo(0);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the level list", () -> game.canvas.screenState == GameCanvas.ACT_LEVELS);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the map", () -> game.display.getCurrent() == game.mapScreen);
		return game.mapScreen;
	}
}
