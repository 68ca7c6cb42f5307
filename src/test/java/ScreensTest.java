/*
 * Opens menu items 1, 3, 4 and 5 in turn and expects state ACT_TO_LEVELS plus the item number and
 * that screen's title text. Each screen is left with SELECT. A name and score are first written
 * into the live store, so Top Score can be checked for them.
 */
import org.junit.Test;

/** Job 3: Instructions, Top Score, Global Scorecard and About, each back to the menu. */
public class ScreensTest {
	@Test
	public void eachScreenOpensFromTheMenuAndGoesBack() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		game.scores.names[0] = "Ann";
		game.scores.topScores[0] = 1906;

		int[] items = { 1, 3, 4, 5 };
		String[] titles = { "Use the arrow key or ", "Top Score", "Global Scorecard", "About Kestrel Games" };
		// Anchors 20, 17 and 3 are TOP|LEFT, TOP|HCENTER and VCENTER|HCENTER.
		int[] titleX = { 5, 64, 64, 64 }, titleY = { 55, 31, 33, 33 }, anchors = { 20, 17, 17, 3 };
		for (int i = 0; i < items.length; i++) {
			int screen = GameCanvas.ACT_TO_LEVELS + items[i];
			int title = i;
			Phone.moveTo(items[i]);
			Phone.press(Phone.SELECT);
			Phone.waitFor(titles[i], () -> game.canvas.screenState == screen
					&& Phone.shows(titles[title], titleX[title], titleY[title], anchors[title]));
			Phone.press(Phone.SELECT);
			Phone.waitFor("the menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
		}

		Phone.moveTo(3);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the stored score with its name, then --- for none", () -> Phone.shows("Ann", 27, 46)
				&& Phone.shows("1906", 70, 46) && Phone.shows("---", 70, 60) && Phone.shows("---", 70, 102));
	}
}
