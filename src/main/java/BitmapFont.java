import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Pixel font read from a text resource. Its first line is the glyph height; then each glyph is a
 * line holding its character, followed by that many rows where '#' is a set pixel and any other
 * character a clear one. All rows of a glyph are as wide as the glyph, and one clear column
 * follows each glyph when a string is drawn.
 */
public final class BitmapFont {
	private int height;

	private String[][] glyphs = new String[128][];

	/** pairs of text and outline colours, chosen by setStyle */
	private int[][] colors;

	private int color;

	static BitmapFont load(String path, int[][] colors) throws IOException {
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		int c;
		while ((c = reader.read()) != -1) {
			// Only lines ended by '\n' are kept; '\r' is dropped anywhere, so CRLF files read the
			// same as LF files.
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else if (c != '\r') {
				line.append((char) c);
			}
		}
		reader.close();

		BitmapFont font = new BitmapFont();
		font.colors = colors;
		// The first line must be a plain integer, or parseInt throws NumberFormatException.
		font.height = Integer.parseInt((String) lines.elementAt(0));
		for (int i = 1; i + font.height < lines.size(); i += font.height + 1) {
			String[] rows = new String[font.height];
			for (int r = 0; r < rows.length; r++) {
				rows[r] = (String) lines.elementAt(i + 1 + r);
			}
			// Only the first character of the line is used, and it must be below 128 to index the
			// table.
			font.glyphs[((String) lines.elementAt(i)).charAt(0)] = rows;
		}
		return font;
	}

	final void setColor(int rgb) {
		color = rgb;
	}

	final void setStyle(int style) {
		// The first colour of the pair becomes the drawing colour, until setColor or setStyle is
		// called again.
		color = colors[style][0];
	}

	/** A character that the font lacks is drawn as a space. */
	private String[] glyph(char ch) {
		String[] rows = ch < 128 ? glyphs[ch] : null;
		// The font needs a ' ' glyph, or a missing character gives null here.
		return rows != null ? rows : glyphs[' '];
	}

	private int stringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			// Width comes from the first row, plus the clear column after every glyph, the last
			// one included. A 3-wide "-" measures 4.
			width += glyph(s.charAt(i))[0].length() + 1;
		}
		return width;
	}

	/**
	 * Draws s in the current colour, placed by a MIDP anchor (LEFT, HCENTER or RIGHT with TOP,
	 * VCENTER or BOTTOM); the colour of g is left as it was.
	 */
	final void draw(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			// Integer halving: a width of 4 at x 10 starts the text at 8.
			x -= stringWidth(s) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			// With height 8, VCENTER at y 20 puts the top row at 16.
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}

		// The colour of g is put back after drawing, so callers keep their own colour.
		int oldColor = g.getColor();
		g.setColor(color);
		for (int i = 0; i < s.length(); i++) {
			String[] rows = glyph(s.charAt(i));
			for (int r = 0; r < rows.length; r++) {
				for (int col = 0; col < rows[r].length(); col++) {
					if (rows[r].charAt(col) == '#') {
						g.fillRect(x + col, y + r, 1, 1);
					}
				}
			}
			x += rows[0].length() + 1;
		}
		g.setColor(oldColor);
	}

	final void drawString(Graphics g, String s, int x, int y, int anchor) {
		draw(g, s, x, y, anchor);
	}
}
