import java.io.IOException;
import javax.microedition.lcdui.Image;

/** The play screen: a 3x3 sliding puzzle with one blank cell. It also loads the images. */
public final class Scene implements Screen
	{
	public GameMidlet host;
	public final byte[] cells = new byte[9];/* The piece in each cell, 1 to 8, 0 the blank*/
	public int blank;
	public boolean freeMode;

	public Scene(GameMidlet midlet)
		{
		host = midlet;
		}

	public void loadPart(int id)
		{
		try
			{
			Painter.images[id] = Image.createImage("/" + id + ".png");
			Sprites.widths[id] = Painter.images[id].getWidth();
			Sprites.heights[id] = Painter.images[id].getHeight();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}
		}

	/** A new game, in the mode that gameMode asks for. */
	public void reset()
		{
		freeMode = host.gameMode == 4;
		shuffle();
		}

	private void shuffle()
		{
		for (int cell = 0; cell < 9; cell++)
			cells[cell] = (byte) ((cell + 1) % 9);
		blank = 8;
		// Random blank moves keep the board solvable; at least 200 of them, and it never stops on
		// a solved board.
		for (int count = 0; count < 200 || placed() == 8; count++)
			slide(-1 - GameCore.random(4));
		}

	/** Pieces that stand in their right place. */
	public int placed()
		{
		int count = 0;
		// Cell 8 is the blank's home and is not counted, so 8 means solved.
		for (int cell = 0; cell < 8; cell++)
			if (cells[cell] == cell + 1)
				count++;
		return count;
		}

	/** Slides the piece that the key moves into the blank, if there is one. */
	private void slide(int keyCode)
		{
		int from = blank;
		// Each key names the way the piece moves; arrows -1 to -4 and digit keys '2', '8', '4',
		// '6' act alike.
		switch (keyCode)
			{
			case -1: // up: the piece below the blank
			case 50:
				if (blank < 6)
					from = blank + 3;
				break;

			case -2: // down
			case 56:
				if (blank > 2)
					from = blank - 3;
				break;

			case -3: // left
			case 52:
				if (blank % 3 < 2)
					from = blank + 1;
				break;

			case -4: // right
			case 54:
				if (blank % 3 > 0)
					from = blank - 1;
				break;
			}
		// With no piece to move, from equals blank and the board stays as it was.
		cells[blank] = cells[from];
		cells[from] = 0;
		blank = from;
		}

	public void keyPressed(int keyCode)
		{
		if (keyCode == -6)
			{
			// -6 leaves for the main menu with the game kept to resume; -7 opens the pause menu.
			host.gameMode = 1;
			host.setState((byte) 3);
			}
		else if (keyCode == -7)
			host.setState((byte) 6);
		else
			slide(keyCode);
		}

	/** A solved puzzle wins the stage in Dress Up Mode, an accessory in Free Mode. */
	public void update()
		{
		if (placed() < 8)
			return;
		// Shuffled first so the next tick does not count the same win again.
		shuffle();
		if (freeMode)
			{
			// One of the seven kinds, picked at random, gains one.
			GameCore.itemCounts[GameCore.random(7)]++;
			GameCore.saveState();
			}
		else
			{
			GameFlags.stageUp = true;
			host.gameMode = 5;
			host.setState((byte) 7);
			}
		}

	public void clearKey(int keyCode)
		{
		// Moves act on the press alone
		}

	public void paint(Painter g)
		{
		BitmapFont font = host.font;
		g.drawImage(7, 0, 0);
		for (int cell = 0; cell < 9; cell++)
			if (cells[cell] != 0)
				{
				// Cells step 60 pixels from (30, 30): cell 4 sits at (90, 90).
				int x = 30 + cell % 3 * 60;
				int y = 30 + cell / 3 * 60;
				MenuCanvas.paintPanel(g, x, y, 58, 58);
				font.drawStringAligned(g, x + 29, y + 29 - font.height / 2, cells[cell] + "", (byte) 1);
				}
		font.drawStringAligned(g, 236, 4, placed() + "/8", (byte) 2);
		MenuCanvas.paintSoftKeys(g, 3, 1);
		}
	}
