/*
 * Checks the main menu after the sound question was answered with #. The cursor must wrap both
 * ways between items 0 and 6. Selecting item 2 must switch the music player between STARTED and
 * PREFETCHED, and LEFT and RIGHT must change volumeLevel by one step.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 2: the main menu's cursor wraps, Sound On / Off starts and stops the music, left/right set the volume. */
public class MenuTest {
	@Test
	public void cursorWrapsSoundTogglesAndVolumeMoves() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		// Menu rows sit 13 pixels apart from y 35, so item 2 is drawn at y 61.
		Phone.waitFor("Sound Off on the menu", () -> Phone.shows("Sound Off", 20, 35 + 13 * 2));
		Phone.press(Phone.UP);
		Phone.waitFor("the cursor to wrap to Exit", () -> game.canvas.selectedItem == 6);
		Phone.press(Phone.DOWN);
		Phone.waitFor("the cursor to wrap to Start Game", () -> game.canvas.selectedItem == 0);

		Phone.moveTo(2);
		Player music = (Player) Phone.get(game.canvas, "midiPlayer");
		Phone.press(Phone.SELECT);
		Phone.waitFor("Sound On on the menu", () -> Phone.shows("Sound On", 20, 35 + 13 * 2));
		assertEquals(Player.STARTED, music.getState());

		Phone.press(Phone.LEFT);
		Phone.waitFor("a lower volume", () -> (Integer) Phone.get(game.canvas, "volumeLevel") == 4);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		// The volume starts at 5, so two RIGHT presses from 4 must stop at 5. The 300 ms pause
		// confirms that 5 is the ceiling.
		Phone.waitFor("the volume back up", () -> (Integer) Phone.get(game.canvas, "volumeLevel") == 5);
		Phone.pause(300);
		assertEquals(5, Phone.get(game.canvas, "volumeLevel"));

		Phone.press(Phone.SELECT);
		Phone.waitFor("Sound Off on the menu", () -> Phone.shows("Sound Off", 20, 35 + 13 * 2));
		assertEquals(Player.PREFETCHED, music.getState());
	}
}
