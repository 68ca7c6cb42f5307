import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the real MIDlet in MicroEmulator's headless phone, presses its keys the way its keypad
 * does, and reads what the game holds and shows. One phone a JVM: each test class gets its own.
 */
final class Phone {
	/**
	 * STAR and POUND are the character codes of '*' and '#'; the others are the device's negative
	 * key codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7,
			STAR = 42, POUND = 35;

	static Hyperfactory start() {
		// The system class loader makes Hyperfactory.instance the same static that the tests read.
		Headless.main(new String[] { "--usesystemclassloader", "Hyperfactory" });
		waitFor("the MIDlet to start", () -> Hyperfactory.instance != null
				&& Hyperfactory.instance.display.getCurrent() == Hyperfactory.instance.canvas);
		return Hyperfactory.instance;
	}

	/**
	 * Starts the game, answers the sound question with the given key and passes the intro; where
	 * an earlier test of the class started it, that test left it on the main menu.
	 */
	static Hyperfactory startToMenu(int soundAnswer) {
		// soundAnswer is ignored once the game is running. The earlier test must end on the main
		// menu.
		if (Hyperfactory.instance != null) {
			return Hyperfactory.instance;
		}
		Hyperfactory game = start();
		waitFor("the sound question", () -> game.canvas.screenState == GameCanvas.ACT_SOUND_MENU);
		press(soundAnswer);
		waitFor("the intro", () -> game.canvas.screenState == GameCanvas.ACT_INTRO_IMG);
		press(SELECT);
		waitFor("the main menu", () -> game.canvas.screenState == GameCanvas.ACT_MENU_PAGE);
		return game;
	}

	/** From the main menu: Start Game, the fourth level, then down until the level's goal. */
	static Hyperfactory finishLevel() {
		Hyperfactory game = Hyperfactory.instance;
		moveTo(0);
		press(SELECT);
		waitFor("the level list", () -> game.canvas.screenState == GameCanvas.ACT_LEVELS);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(SELECT);
		waitFor("the map", () -> game.display.getCurrent() == game.mapScreen);
		hold(DOWN);
		waitFor(60000, "the goal", () -> (Boolean) get(game.mapScreen, "reachedGoal"));
		release(DOWN);
		press(SELECT);
		waitFor("the score screen", () -> !(Boolean) get(game.mapScreen, "reachedGoal"));
		return game;
	}

	/** Moves the main menu's cursor down to the item. */
	static void moveTo(int item) {
		Hyperfactory game = Hyperfactory.instance;
		while (game.canvas.selectedItem != item) {
			int before = game.canvas.selectedItem;
			press(DOWN);
			// The wait after each press keeps presses from being lost while the game is busy.
			waitFor("the cursor", () -> game.canvas.selectedItem != before);
		}
	}

	static void press(int keyCode) {
		hold(keyCode);
		release(keyCode);
	}

	static void hold(int keyCode) {
		inputMethod().buttonPressed(button(keyCode), '\0');
		// Each key event is followed by 150 ms, so a press lasts about 300 ms.
		pause(150);
	}

	static void release(int keyCode) {
		inputMethod().buttonReleased(button(keyCode), '\0');
		pause(150);
	}

	private static J2SEInputMethod inputMethod() {
		return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
	}

	private static J2SEButton button(int keyCode) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getKeyCode() == keyCode) {
				return button;
			}
		}
		throw new IllegalArgumentException("no key " + keyCode);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(10000, what, condition);
	}

	static void waitFor(long millis, String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// The condition is always checked at least once before the timeout is.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** A private field of the game, read as the screen's own code reads it. */
	static Object get(Object owner, String name) {
		try {
			// Only fields declared by the owner's own class are found, not inherited ones.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Whether the phone's screen shows the text as the game's font draws it at x, y with the MIDP
	 * anchor: within the box of the text's pixels, the same pixels are dark.
	 */
	static boolean shows(String text, int x, int y, int anchor) {
		// The reference image is 128 by 128, the size of the phone's screen that is compared.
		Image expected = Image.createImage(128, 128);
		Graphics g = expected.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 128, 128);
		// This leaves the game's normalFont set to black.
		Hyperfactory.instance.normalFont.setColor(0x000000);
		Hyperfactory.instance.normalFont.draw(g, text, x, y, anchor);
		int[] drawn = new int[128 * 128];
		expected.getRGB(drawn, 0, 128, 0, 0, 128, 128);
		int[] screen = new int[128 * 128];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
				.getRGB(screen, 0, 128, 0, 0, 128, 128);
		// Only the box around the text's dark pixels is compared, so anything else on the screen
		// does not count.
		int left = 128, right = -1, top = 128, bottom = -1;
		for (int i = 0; i < drawn.length; i++) {
			if (dark(drawn[i])) {
				left = Math.min(left, i % 128);
				right = Math.max(right, i % 128);
				top = Math.min(top, i / 128);
				bottom = Math.max(bottom, i / 128);
			}
		}
		for (int row = top; row <= bottom; row++) {
			for (int col = left; col <= right; col++) {
				if (dark(drawn[row * 128 + col]) != dark(screen[row * 128 + col])) {
					return false;
				}
			}
		}
		// Text that draws no dark pixel never counts as shown.
		return right >= 0;
	}

	static boolean shows(String text, int x, int y) {
		return shows(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private static boolean dark(int rgb) {
		// A pixel is dark when its three channels average below 0x80.
		return (rgb & 0xFF) + (rgb >> 8 & 0xFF) + (rgb >> 16 & 0xFF) < 3 * 0x80;
	}
}
