import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's text. Its glyph art is missing, so it draws with the phone's font, in white. */
public final class BitmapFont
	{
	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int height = font.getHeight();

	public int charWidth(char c)
		{
		return font.charWidth(c);
		}

	public int stringWidth(String s)
		{
		return font.stringWidth(s);
		}

	public void drawString(Painter g, int x, int y, String s)
		{
		g.graphics.setFont(font);
		g.graphics.setColor(0xffffff);
		g.graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		}

	/** Align 0 puts the text right of x, 1 centres it on x, 2 puts it left of x. */
	public void drawStringAligned(Painter g, int x, int y, String s, byte align)
		{
		// Shifts left by half the width per align step: a 40-wide string at x 100 starts at 100,
		// 80 or 60.
		drawString(g, x - stringWidth(s) * align / 2, y, s);
		}

	/** Splits the text at '\n', blank lines kept, and wraps its words to the width. */
	public String[] wrap(char[] text, int width)
		{
		Vector lines = new Vector();
		int start = 0;
		int space = -1;
		// Runs one past the end so the last line is added without a closing '\n'; an empty text
		// gives one empty line.
		for (int i = 0; i <= text.length; i++)
			{
			if (i == text.length || text[i] == '\n')
				{
				lines.addElement(new String(text, start, i - start));
				start = i + 1;
				}
			else
				{
				if (text[i] == ' ')
					space = i;
				// Breaks only at a space inside the current line, so a word wider than the width
				// stays whole on its line.
				if (font.charsWidth(text, start, i + 1 - start) > width && space > start)
					{
					lines.addElement(new String(text, start, space - start));
					start = space + 1;
					}
				}
			}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
		}
	}
