/*
 * Each test begins on the main menu, either fresh or where the other test left it, and must end
 * there again. The first test moves the level list cursor and starts the third level. The second
 * starts the fourth level, holds keys until the map flags its goal, checks the score screen's
 * layout and then checks what Menu clears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Jobs 5 and 6: the level list, then a level played to its goal, the score screen and back to the menu. */
public class LevelTest {
	@Test
	public void levelListMovesGoesBackAndStartsTheChosenLevel() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		Phone.moveTo(0);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the five levels", () -> game.canvas.screenState == GameCanvas.ACT_LEVELS
				&& Phone.shows("Feline Trap", 33, 36) && Phone.shows("Toad Load", 33, 96));
		// Six DOWN presses and then one UP must leave index 3, which proves the list stops at its
		// fifth entry; with wrapping, the cursor would end on 0.
		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.UP);
		Phone.waitFor("the cursor on the fourth level", () -> (Integer) Phone.get(game.canvas, "levelCursor") == 3);
		Phone.press(Phone.POUND);
		Phone.waitFor("the menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);

		// The cursor stays on 3 across # and reopening the list, so one UP starts level index 2,
		// whose starting worldX is expected to be 365.
		Phone.press(Phone.SELECT);
		Phone.waitFor("the level list", () -> game.canvas.screenState == GameCanvas.ACT_LEVELS);
		Phone.press(Phone.UP);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the map", () -> game.display.getCurrent() == game.mapScreen);
		assertEquals(2, game.canvas.selectedLevel);
		assertEquals(365, Phone.get(game.mapScreen, "worldX"));
		Phone.press(Phone.STAR);
		Phone.waitFor("the in-game menu", () -> (Boolean) Phone.get(game.mapScreen, "menuOpen"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the main menu", () -> game.display.getCurrent() == game.canvas);
	}

	@Test
	public void aLevelPlayedToItsGoalShowsTheWinPictureThenTheScore() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		Phone.moveTo(0);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the level list", () -> game.canvas.screenState == GameCanvas.ACT_LEVELS);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the map", () -> game.display.getCurrent() == game.mapScreen);
		assertEquals(3, game.canvas.selectedLevel);
		GameScreen map = game.mapScreen;

		Phone.hold(Phone.RIGHT);
		// 820 is the fourth level's starting worldX; the map has to move past it before DOWN is
		// held to scroll cameraY.
		Phone.waitFor("a step right", () -> (Integer) Phone.get(map, "worldX") > 820);
		Phone.release(Phone.RIGHT);
		int cameraY = (Integer) Phone.get(map, "cameraY");
		Phone.hold(Phone.DOWN);
		Phone.waitFor("the map to scroll", () -> (Integer) Phone.get(map, "cameraY") > cameraY);
		Phone.waitFor("the timer", () -> (Integer) Phone.get(map, "elapsedTime") > 0);
		// The goal gets a 60 s limit instead of waitFor's default of 10 s.
		Phone.waitFor(60000, "the goal", () -> (Boolean) Phone.get(map, "reachedGoal"));
		Phone.release(Phone.DOWN);
		Phone.waitFor("the win picture", () -> Phone.get(map, "winImage") != null);

		Phone.press(Phone.SELECT);
		int score = (Integer) Phone.get(map, "score");
		int time = (Integer) Phone.get(map, "finishTime");
		// Score and time are then looked for at x 80 beside the Score: label, with anchor 17,
		// which is TOP|HCENTER.
		assertTrue(time > 20 && score > 1500);
		Phone.waitFor("the score screen", () -> Phone.shows("Score:", 40, 22, 17)
				&& Phone.shows(String.valueOf(score), 80, 22, 17) && Phone.shows(String.valueOf(time), 80, 35, 17)
				&& Phone.shows("Menu", 20, 120, Graphics.HCENTER | Graphics.VCENTER)
				&& Phone.shows("Submit", 108, 120, Graphics.HCENTER | Graphics.VCENTER));

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor("the main menu", () -> game.display.getCurrent() == game.canvas
				&& game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
		// Leaving by the left soft key must release the map's tiles and leave the menu's title
		// image set.
		assertNull(Phone.get(map, "tileIds"));
		assertNotNull(Phone.get(game.canvas, "titleImage"));
	}
}
