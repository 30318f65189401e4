import javax.microedition.lcdui.Display;

/** The MIDlet: starts the screens, the canvas and its tick loop, and switches the states. */
public final class GameMidlet extends GameCore
	{
	public int screen;/* The state, see setState*/
	public Scene scene;
	public MenuCanvas menu;
	public Screen current;
	public Painter canvas;

	protected void startApp()
		{
		// startApp runs again after each pause; a set canvas means the screens already exist.
		if (canvas != null)
			{
			// Back from a pause
			menu.handleBack();
			return;
			}
		loadState();
		Prefs.display = Display.getDisplay(this);
		font = new BitmapFont();
		menu = new MenuCanvas(this);
		scene = new Scene(this);
		canvas = new Painter(this);
		// Sets current before the tick thread starts, since run and paint use current with no null
		// check.
		setState((byte) 13);
		Prefs.display.setCurrent(canvas);
		new Thread(canvas).start();
		}

	protected void pauseApp()
		{
		menu.saveRecords();
		}

	protected void destroyApp(boolean unconditional)
		{
		// Ends the tick loop
		canvas = null;
		}

	public void exit()
		{
		destroyApp(true);
		notifyDestroyed();
		}

	/**
	 * 13 loading, 0 sound prompt, 1 splash, 2 press any key, 3 main menu, 4 settings, 5 settings
	 * from pause, 6 pause menu, 7 gift store, 8 instructions, 9 about, 10 play, 11 records, 12
	 * confirm clearing the records.
	 */
	public void setState(byte state)
		{
		screen = state;
		if (state == 10)
			{
			// Only modes above 2 refresh the board; mode 2 resumes it as it was.
			if (gameMode > 2)
				menu.refreshScene();
			current = scene;
			return;
			}
		// Every menu state opens on its first row with no pending key.
		menu.selected = 0;
		menu.timer = 0;
		menu.pendingKey = -9999;
		menu.buildMenu();
		current = menu;
		}
	}
