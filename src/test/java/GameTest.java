/*
 * Plays the game end to end: start launches it once and waits out loading. Each test then jumps to
 * a state with go, sends key codes with press and checks the screen, menu items, statics or the
 * store. The MIDlet and statics outlive each test, so each test sets what it depends on first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Plays the real GameMidlet in MicroEmulator's Headless runner, pressing keys on its display. */
public class GameTest
	{
	/**
	 * Shared by all tests. After a test exits the MIDlet its canvas is null, so the next start
	 * launches a fresh one.
	 */
	static GameMidlet game;
	static int loadingTicksSeen;

	@Before
	public void start() throws Exception
		{
		if (game != null && game.canvas != null)
			return;
		// A JAD whose only property is MIDlet-Version; the About test expects to see it as
		// "V.1.2.3".
		File jad = File.createTempFile("game", ".jad");
		FileWriter writer = new FileWriter(jad);
		writer.write("MIDlet-Version: 1.2.3\n");
		writer.close();
		new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
				jad.getPath(), "GameMidlet"})).start();
		// The second check waits for a new instance rather than the one an earlier exit left
		// behind.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet
				&& MIDletBridge.getCurrentMIDlet() != game);
		game = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		waitFor(() -> game.current != null);
		loadingTicksSeen = 0;
		// Polls every 20 ms while screen 13 lasts, counting how often the menu timer rose.
		for (int last = -1, i = 0; game.screen == 13 && i < 1500; i++, Thread.sleep(20))
			if (game.menu.timer > last)
				{
				last = game.menu.timer;
				loadingTicksSeen++;
				}
		assertEquals(0, game.screen);
		}

	static void waitFor(BooleanSupplier condition) throws Exception
		{
		// At most 250 polls of 20 ms, about five seconds; after that the final assert fails the
		// test.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
		}

	/** Holds the key over two ticks, as a finger does. */
	static void press(int key) throws Exception
		{
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		Thread.sleep(200);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		Thread.sleep(60);
		}

	static void go(int state)
		{
		// Painter.run holds this same lock while it updates, so setState never interleaves with a
		// tick.
		synchronized (game.canvas)
			{
			game.setState((byte) state);
			}
		}

	static String[] items()
		{
		return game.menu.menuItems;
		}

	/** Changes the saved values in memory, then reads them back as the start does. */
	static void reload()
		{
		// These values differ from anything saved, so a loadState that read nothing would show in
		// the asserts.
		GameCore.stage = -1;
		GameCore.itemCounts = new int[7];
		Prefs.vibrationOn = !Prefs.vibrationOn;
		GameCore.loadState();
		}

	@Test
	public void loadingFillsTheBarThenAsksForSound()
		{
		assertTrue(loadingTicksSeen > 20);
		for (int id = 0; id < 176; id++)
			assertTrue(Painter.images[id] != null && Sprites.widths[id] > 0 && Sprites.heights[id] > 0);
		}

	@Test
	public void soundPromptTakesOnlySoftKeysThenSplashAndPressAnyKey() throws Exception
		{
		go(0);
		// Digit key 49 is ignored here; only the soft keys answer, -7 with sound off and -6 with
		// sound on.
		press(49);
		assertEquals(0, game.screen);
		press(-7);
		assertFalse(Prefs.isSoundOn());
		assertEquals(1, game.screen);
		waitFor(() -> game.screen == 2);
		press(49);
		assertEquals(3, game.screen);
		go(0);
		press(-6);
		assertTrue(Prefs.isSoundOn());
		}

	@Test
	public void mainMenuListsCyclesOpensAndExits() throws Exception
		{
		GameCore.stage = 0;
		game.gameMode = 0;
		go(3);
		assertEquals(Arrays.asList("Dress Up Mode", "Gift Store", "Settings", "Instructions", "About"),
				Arrays.asList(items()));
		// Selection stops at the ends rather than wrapping. Afterwards, item 3 opens the
		// instructions, screen 8.
		press(-3);
		assertEquals(0, game.menu.selected);
		for (int i = 0; i < 6; i++)
			press(-4);
		assertEquals(4, game.menu.selected);
		press(-3);
		press(-5);
		assertEquals(8, game.screen);
		GameCore.stage = 5;
		game.gameMode = 1;
		go(3);
		assertEquals("Resume Game", items()[0]);
		assertEquals("Free Mode", items()[2]);
		go(4);
		press(-6);
		go(3);
		// Exiting nulls the canvas, which ends the tick loop; reload then finds stage 5 in the
		// store.
		press(-7);
		assertNull(game.canvas);
		reload();
		assertEquals(5, GameCore.stage);
		}

	@Test
	public void settingsToggleApplySaveAndReturn() throws Exception
		{
		Prefs.soundOn = false;
		Prefs.vibrationOn = false;
		go(4);
		assertEquals(Arrays.asList("Sound Off", "Vibration Off", "Clear Records"), Arrays.asList(items()));
		// The labels flip at once, but the sound setting takes effect only when -7 leaves.
		press(-5);
		press(-2);
		press(53);
		assertEquals(Arrays.asList("Sound On", "Vibration On", "Clear Records"), Arrays.asList(items()));
		assertFalse(Prefs.isSoundOn());
		press(-7);
		assertEquals(3, game.screen);
		assertTrue(Prefs.isSoundOn() && Prefs.isVibrationOn());
		reload();
		assertTrue(Prefs.isVibrationOn());
		go(5);
		assertEquals(2, items().length);
		press(-2);
		press(-1);
		press(-6);
		press(-7);
		assertFalse(Prefs.isSoundOn());
		assertEquals(6, game.screen);
		}

	@Test
	public void clearRecordsAsksThenErases() throws Exception
		{
		GameCore.stage = 6;
		GameCore.itemCounts[3] = 12;
		game.gameMode = 1;
		go(4);
		// Two moves down reach Clear Records. -7 at the prompt keeps the stage; -6 erases it.
		press(-2);
		press(-2);
		press(-6);
		assertEquals(12, game.screen);
		assertEquals("This will erase the saved record.", items()[0]);
		press(-7);
		assertEquals(4, game.screen);
		assertEquals(6, GameCore.stage);
		go(12);
		press(-6);
		assertEquals(3, game.screen);
		assertFalse(Arrays.asList(items()).contains("Resume Game"));
		reload();
		assertEquals(0, GameCore.stage);
		assertEquals(0, GameCore.itemCounts[3]);
		}

	@Test
	public void giftStoreHangsOrnamentsPlaysItsMusicAndOpensRecords() throws Exception
		{
		Prefs.soundOn = true;
		GameCore.stage = 5;
		GameCore.itemCounts[GameCore.scatterItem] = 25;
		GameCore.itemCounts[GameCore.variantScatterItem] = 19;
		game.gameMode = 0;
		go(7);
		int ornaments = 0;
		for (int slot = 0; slot < 30; slot++)
			if (MenuCanvas.slotUsed[slot])
				ornaments++;
		// With these counts at stage 5, three of the 30 slots are used, and at stage 4 none.
		assertEquals(3, ornaments);
		assertEquals(5, Prefs.currentSound());
		press(-6);
		assertEquals(11, game.screen);
		press(-7);
		assertEquals(7, game.screen);
		press(-7);
		assertEquals(3, game.screen);
		assertEquals(0, Prefs.currentSound());
		GameCore.stage = 4;
		go(7);
		assertFalse(Arrays.toString(MenuCanvas.slotUsed).contains("true"));
		}

	@Test
	public void instructionsAndAboutScrollAndClose() throws Exception
		{
		go(8);
		MenuCanvas menu = game.menu;
		assertTrue(items().length > menu.visibleRows);
		press(-2);
		assertEquals(1, menu.selected);
		menu.selected = items().length - menu.visibleRows;
		press(-2);
		assertEquals(items().length - menu.visibleRows, menu.selected);
		press(-7);
		assertEquals(3, game.screen);
		go(9);
		assertEquals("V.1.2.3", items()[2]);
		press(-1);
		assertEquals(0, menu.selected);
		press(-7);
		assertEquals(3, game.screen);
		}

	@Test
	public void pauseMenuBackToTitleOffersResume() throws Exception
		{
		// Mode 3 makes the play state deal a fresh board; Back to Title then leaves a game to
		// resume.
		game.gameMode = 3;
		go(10);
		press(-7);
		assertEquals(6, game.screen);
		assertEquals(Arrays.asList("Resume Game", "Settings", "Back to Title"), Arrays.asList(items()));
		press(-2);
		press(-2);
		press(-5);
		assertEquals(3, game.screen);
		assertEquals("Resume Game", items()[0]);
		}

	@Test
	public void musicFollowsTheSoundSettingAndComesBackAfterPause() throws Exception
		{
		Prefs.setSoundOn(true);
		go(3);
		assertEquals(0, Prefs.currentSound());
		Prefs.setSoundOn(false);
		go(7);
		assertEquals(-1, Prefs.currentSound());
		go(3);
		Prefs.vibrationOn = true;
		// reload finds the vibration set just before the pause, so pauseApp saved it. startApp
		// afterwards brings sound 0 back.
		MIDletBridge.getMIDletAccess().pauseApp();
		reload();
		assertTrue(Prefs.isVibrationOn());
		Prefs.soundOn = true;
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(0, Prefs.currentSound());
		}

	@Test
	public void stageAndItemCountsAreSavedAndReadBack()
		{
		GameCore.stage = 3;
		GameCore.itemCounts[6] = 41;
		GameCore.saveState();
		reload();
		assertEquals(3, GameCore.stage);
		assertEquals(41, GameCore.itemCounts[6]);
		}

	/** Lays the board one move from solved: the 8 left of its place. */
	static void nearlySolved()
		{
		synchronized (game.canvas)
			{
			// The 8 lies right of the blank, so -3 slides it left and solves the board.
			System.arraycopy(new byte[] {1, 2, 3, 4, 5, 6, 7, 0, 8}, 0, game.scene.cells, 0, 9);
			game.scene.blank = 7;
			}
		}

	@Test
	public void dressUpShufflesAndAWinRaisesTheStageInTheStore() throws Exception
		{
		GameCore.stage = 2;
		game.gameMode = 3;
		go(10);
		byte[] sorted = game.scene.cells.clone();
		Arrays.sort(sorted);
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8}, sorted);
		assertTrue(game.scene.placed() < 8);
		nearlySolved();
		press(-3);
		// A Dress Up win opens the store in mode 5. The store ignores -7 until the stage-up ends;
		// then stage 3 is saved and -7 returns to a new board.
		assertEquals(7, game.screen);
		assertEquals(5, game.gameMode);
		press(-7);
		assertEquals(7, game.screen);
		waitFor(() -> !GameFlags.stageUp);
		reload();
		assertEquals(3, GameCore.stage);
		press(-7);
		assertEquals(10, game.screen);
		assertTrue(game.scene.placed() < 8);
		GameCore.stage = 8;
		nearlySolved();
		press(-3);
		waitFor(() -> !GameFlags.stageUp);
		assertEquals(8, GameCore.stage);
		}

	@Test
	public void freeModeWinCollectsOneAccessoryAndDealsANewPuzzle() throws Exception
		{
		GameCore.itemCounts = new int[7];
		game.gameMode = 4;
		go(10);
		nearlySolved();
		// Digit 52 moves like -3. A Free Mode win stays in play and saves exactly one accessory.
		press(52);
		assertEquals(10, game.screen);
		assertTrue(game.scene.placed() < 8);
		reload();
		assertEquals(1, Arrays.stream(GameCore.itemCounts).sum());
		}

	@Test
	public void leavingPlayAndResumingKeepsTheBoard() throws Exception
		{
		game.gameMode = 3;
		go(10);
		byte[] board = game.scene.cells.clone();
		press(-6);
		assertEquals(3, game.screen);
		assertEquals("Resume Game", items()[0]);
		// Resuming keeps the board, because setState refreshes the scene only for modes above 2.
		press(-5);
		assertEquals(10, game.screen);
		assertArrayEquals(board, game.scene.cells);
		press(-7);
		press(53);
		assertEquals(10, game.screen);
		assertArrayEquals(board, game.scene.cells);
		}

	@Test
	public void aMoveWithNoPieceToSlideChangesNothing() throws Exception
		{
		game.gameMode = 3;
		go(10);
		synchronized (game.canvas)
			{
			System.arraycopy(new byte[] {0, 2, 3, 1, 5, 6, 4, 7, 8}, 0, game.scene.cells, 0, 9);
			game.scene.blank = 0;
			}
		// With the blank in the top-left corner, -2 and 54 find no piece to move, while 50 lifts
		// the 1 from below.
		press(-2);
		press(54);
		assertArrayEquals(new byte[] {0, 2, 3, 1, 5, 6, 4, 7, 8}, game.scene.cells);
		press(50);
		assertArrayEquals(new byte[] {1, 2, 3, 0, 5, 6, 4, 7, 8}, game.scene.cells);
		}
	}
