import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The font loads from its resource and draws in its colour where the anchor puts it. */
public class BitmapFontTest {
	/**
	 * Style 1 draws in 0x0000FF, which is the colour the first assertion expects.
	 */
	private static final int[][] COLORS = { { 0x000000, 0xFFFFFF }, { 0x0000FF, 0x000000 } };

	@BeforeClass
	public static void startPhone() {
		Phone.start();
	}

	@Test
	public void aMissingResourceThrows() {
		try {
			BitmapFont.load("/no_such.fnt", COLORS);
			fail();
		} catch (IOException expected) {
		}
	}

	/** '-' is three pixels wide, on the third of eight rows: its left end shows where it went. */
	@Test
	public void anchorsPlaceTheStringAndColoursComeFromTheStyle() throws IOException {
		BitmapFont font = BitmapFont.load("/text_N60.fnt", COLORS);
		font.setStyle(1);
		// With TOP and LEFT, the dash starts at x 10, on row 2 below y 20.
		assertEquals(0x0000FF, firstPixel(font, "-", 10, 20, Graphics.TOP | Graphics.LEFT, 10, 22));
		font.setColor(0xFF0000);
		// The width is 4, so HCENTER gives 10 - 2 = 8.
		assertEquals(0xFF0000, firstPixel(font, "-", 10, 20, Graphics.TOP | Graphics.HCENTER, 8, 22));
		// x is 10 - 4 = 6. y is 20 - 8 + 2 = 14.
		assertEquals(0xFF0000, firstPixel(font, "-", 10, 20, Graphics.BOTTOM | Graphics.RIGHT, 6, 14));
		// x is 8, as for HCENTER. y is 20 - 4 + 2 = 18.
		assertEquals(0xFF0000, firstPixel(font, "-", 10, 20, Graphics.HCENTER | Graphics.VCENTER, 8, 18));
		// A character that the font lacks takes a space's width: "~-" is "-" moved on by three.
		assertEquals(0xFF0000, firstPixel(font, "~-", 10, 20, Graphics.TOP | Graphics.LEFT, 13, 22));
	}

	/** Draws on white and returns the colour of the first pixel that is not white, checking where it is. */
	private static int firstPixel(BitmapFont font, String s, int x, int y, int anchor, int expectedX, int expectedY) {
		Image image = Image.createImage(40, 40);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 40, 40);
		// Green shows whether draw restored the colour of g.
		g.setColor(0x00FF00);
		font.draw(g, s, x, y, anchor);
		assertEquals("the colour of g is kept", 0x00FF00, g.getColor());
		int[] rgb = new int[40 * 40];
		image.getRGB(rgb, 0, 40, 0, 0, 40, 40);
		for (int i = 0; i < rgb.length; i++) {
			// Pixels are scanned row by row, so the first hit is the top-left pixel of what was
			// drawn.
			if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
				assertEquals("x", expectedX, i % 40);
				assertEquals("y", expectedY, i / 40);
				return rgb[i] & 0xFFFFFF;
			}
		}
		throw new AssertionError("nothing drawn");
	}
}
