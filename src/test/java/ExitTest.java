/*
 * Selects main menu item 6 and waits until the emulator's current MIDlet is no longer the game.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 4: Exit ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() {
		Hyperfactory game = Phone.startToMenu(Phone.POUND);
		Phone.moveTo(6);
		Phone.press(Phone.SELECT);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
