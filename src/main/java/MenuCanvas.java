/**
 * Draws and drives the game's menu-style screens: sound prompt, splash, title, main and pause
 * menus, settings, gift store, records, instructions, about, clear-records confirmation and
 * loading. The host's screen number picks the branch in buildMenu, update, paint and keyPressed.
 * Painting and key handling read menuItems, the panel fields and visibleRows, which buildMenu sets
 * for the current screen. keyPressed stores pendingKey; the gift store, records and confirmation
 * screens act on it inside update until clearKey resets it, and selected holds either the
 * highlighted item or the first visible text row.
 */
public final class MenuCanvas implements Screen
	{
	/**
	 * Set by a scroll key on the text screens and cleared at the start of every update, so while
	 * it is set paint draws nothing for the instructions screen.
	 */
	public static boolean scrolling = false;
	/**
	 * Per-screen tick counter: the splash counts past 20 before moving on, the press-any-key
	 * prompt cycles 0 to 9, and loading uses it as the step number from 0 to 182.
	 */
	public int timer;
	public GameCore host;
	/**
	 * On menus this is the highlighted item index; on scrollable text screens it is the index of
	 * the first visible row.
	 */
	public int selected;
	public int pendingKey;/* Last key pressed, -9999 when released*/
	public int repeatCount;/* Ticks until the held key repeats*/

	/**
	 * Flipped between 0 and 1 on every main-menu paint to shift the arrows by 2 pixels, which
	 * makes them wobble.
	 */
	public int arrowPhase;

	/**
	 * Panel geometry is fixed in buildMenu and reused by the settings, pause, confirmation and
	 * text painters.
	 */
	public int panelWidth;
	public int panelHeight;
	public int panelX;
	public int panelY;

	public static BitmapFont font;
	public String[] menuItems;
	/**
	 * Number of text rows that fit in the panel, derived in buildMenu from the font height.
	 */
	public int visibleRows;

	/** Ornament positions on the Christmas tree, relative to its top-left corner. */
	public static final byte itemOffsetX[] =
		{ 76, 73, 68, 62, 55, 48, 42, 36, 29, 23, 18, 76, 18, 22, 26, 31, 36, 41,
				47, 52, 58, 62, 67, 26, 63, 57, 49, 43, 37, 31 };
	/**
	 * Paired by index with itemOffsetX, so both tables must keep the same length as the 30 slots.
	 */
	public static final byte itemOffsetY[] = { 108, 108, 109, 107, 106, 105,
			105, 104, 102, 100, 99, 77, 80, 70, 70, 68, 67, 67, 65, 63, 61, 58,
			57, 40, 31, 32, 33, 32, 28, 25 };
	/**
	 * Which item kind each tree slot shows; the value indexes itemIds and is only read where
	 * slotUsed is true.
	 */
	public static final byte slotItem[] = new byte[30];
	/**
	 * Static so the tree layout survives between paints; it is cleared and re-randomised each time
	 * the gift store is built.
	 */
	public static final boolean slotUsed[] = new boolean[30];
	/**
	 * Image id per item kind, indexed by the values stored in slotItem.
	 */
	public static final short itemIds[] =
		{ 133, 135, 137, 138, 139, 140, 141 };

	/**
	 * Only stores the host and zeroes the counters; menu content and panel geometry wait for
	 * buildMenu.
	 */
	public MenuCanvas(GameCore midlet)
		{
		arrowPhase = 0;
		selected = 0;
		panelWidth = 0;
		panelHeight = 0;
		panelX = 0;
		panelY = 0;
		timer = 0;
		host = midlet;
		}

	/**
	 * Prepares the current screen: fixes the panel, starts its animations and sound, and fills
	 * menuItems with either choices or wrapped text lines.
	 */
	public final void buildMenu()
		{
		String items[] = null;
		font = host.font;
		panelWidth = 200;
		panelHeight = 150;
		panelX = 20;
		panelY = 55;
		// Each row takes the font height plus 9 pixels of the 8-pixel-trimmed panel; with a
		// 12-pixel font this gives 142 / 21 = 6 rows.
		visibleRows = (panelHeight - 8) / (font.height + 9);

		switch (((GameMidlet) host).screen)
			{
			case 2: // press any key
				Prefs.playSound(0, false);
				// Returns before the menuItems assignment at the end, so the previous list is
				// kept; the same holds for the gift store, loading and default branches.
				return;

			case 3: // main menu
				if (Prefs.currentSound() != 0)
					Prefs.playSound(0, false);
				// Game mode 1 means a game can be resumed, so "Resume Game" leads the list;
				// reaching freeModeStage adds "Free Mode". The labels must match the strings that
				// handleMainMenuKey compares.
				if (host.gameMode == 1)
					{
					if (GameCore.stage >= GameCore.freeModeStage)
						items = new String[]
							{
							"Resume Game", "Dress Up Mode", "Free Mode",
									"Gift Store", "Settings", "Instructions",
									"About"};
					else
						items = new String[]
							{
							"Resume Game", "Dress Up Mode", "Gift Store",
									"Settings", "Instructions", "About"};
					}
				else if (GameCore.stage >= GameCore.freeModeStage)
					items = new String[]
						{
						"Dress Up Mode", "Free Mode", "Gift Store", "Settings",
								"Instructions", "About"};
				else
					items = new String[]
						{
						"Dress Up Mode", "Gift Store", "Settings",
								"Instructions", "About"};
				break;

			case 6: // pause menu
				items = new String[]
					{ "Resume Game", "Settings", "Back to Title"};
				break;

			case 4: // settings
				Sprites.startAnim(4);
				// The labels carry the current On/Off state; handleSettingsKey toggles only the
				// labels and writes them back to Prefs on exit.
				items = new String[3];
				items[0] = "Sound";
				if (Prefs.isSoundOn())
					items[0] += " On";
				else
					items[0] += " Off";
				items[1] = "Vibration";
				if (Prefs.isVibrationOn())
					items[1] += " On";
				else
					items[1] += " Off";
				items[2] = "Clear Records";
				break;

			// Same as the settings screen but without "Clear Records", so from the pause menu
			// selected can never reach the confirmation branch.
			case 5: // settings from the pause menu
				Sprites.startAnim(4);
				items = new String[2];
				items[0] = "Sound";
				if (Prefs.isSoundOn())
					items[0] += " On";
				else
					items[0] += " Off";
				items[1] = "Vibration";
				if (Prefs.isVibrationOn())
					items[1] += " On";
				else
					items[1] += " Off";
				break;

			case 7: // gift store
				Sprites.startAnim(3);
				if (Prefs.currentSound() != 5)
					Prefs.playSound(5, false);
				Sprites.startAnim(17);
				// Every slot is freed first so the decoration is redrawn from scratch on each
				// visit.
				for (int i = 0; i < slotUsed.length; i++)
					slotUsed[i] = false;
				if (GameCore.stage >= GameCore.freeModeStage)
					{
					// One ornament per full trophy's worth of items, capped at 15 per kind; two
					// kinds of at most 15 fill at most all 30 slots, which keeps the probing loops
					// below from spinning forever.
					int scatterCount =
							Math.min(15, GameCore.itemCounts[GameCore.scatterItem]
									/ GameCore.itemsPerTrophy);
					int variantCount =
							Math.min(15, GameCore.itemCounts[GameCore.variantScatterItem]
									/ GameCore.itemsPerTrophy);
					// Place the ornaments on random free slots of the tree
					for (; scatterCount > 0; scatterCount--)
						{
						int slot = GameCore.random(30);
						// Linear probing with wraparound: if slot 29 is taken the search continues
						// at 0.
						while (slotUsed[slot])
							slot = (slot + 1) % 30;
						slotItem[slot] = GameCore.scatterItem;
						slotUsed[slot] = true;
						}
					for (; variantCount > 0; variantCount--)
						{
						int slot = GameCore.random(30);
						while (slotUsed[slot])
							slot = (slot + 1) % 30;
						slotItem[slot] = GameCore.variantScatterItem;
						slotUsed[slot] = true;
						}
					}
				Sprites.startAnim(18 + GameCore.stage);
				return;

			case 8: // instructions
				Sprites.startAnim(5);
				// The text is split into lines that fit 15 pixels inside the panel, and each line
				// becomes one scrollable row.
				items = font.wrap(("Your objective is to find out Santa Claus' outfit"
						+ " by solving the puzzles properly.  Start the game at Dress Up "
						+ "Mode and move the piece of puzzle towards its right position "
						+ "to get the proper outfit done. To complete the stage, "
						+ "collect the required number of items shown at the top "
						+ "right corner."
						+ "\n\nTo unlock Free Mode, complete Stage 5 of Dress Up Mode. "
						+ "At Free Mode, you can collect accessories to decorate "
						+ "the Christmas Tree."
						+ "\n\nThe collected outfit at Dress Up Mode "
						+ " and accessories at Free Mode upon stage completion "
						+ "will be stored at Gift Store.  Visit Gift Store to check the "
						+ "current status and the trophy of collected outfit and " + "accessories. Santa will be "
						+ "dressed up with the currently collected outfit. If you can collect ten accessories of a kind, it"
						+ " will be decorated on the Christmas tree."
						+ "\n\nGood luck!"
						+ "\n\n\nThere is a blank in each puzzle."
						+ "\n\n2/Up: Move Upwards"
						+ "\n8/Down: Move Downwards"
						+ "\n4/Left : Move Left"
						+ "\n6/Right: Move Right" + "\n\nLeft Soft Key: Main Menu" + "\nRight Soft Key: Paused").toCharArray()
				, panelWidth - 15);
				break;

			case 9: // about
				Sprites.startAnim(6);
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("Snowpeak Studio\nSanta Dress Up Puzzle\n");
				strBuff.append(getVersionText() + "\n");
				strBuff.append("\nProgram by Snowpeak Studio.\n(c) Snowpeak Studio 2006."
						+ "\nAll Rights Reserved."
						+ "\nhttp://corp.snowpeak.example");
				items =
						font.wrap(strBuff.toString().toCharArray(),
								panelWidth - 15);
				break;

			case 12: // confirm clearing the records
				items =
						font.wrap("This will erase the saved record.\nAre you sure?"
								.toCharArray()
								, panelWidth - 8);
				break;

			case 13: // loading
				// Loading restarts its step counter here; advanceLoading then walks timer up to
				// 182.
				selected = 0;
				timer = 0;
				return;

			default:
				return;
			}
		menuItems = items;
		}

	public final void refreshScene()
		{
		((GameMidlet) host).scene.reset();
		}

	public final void saveRecords()
		{
		Prefs.save();
		}

	/**
	 * Restarts the title music on screens that do not keep their own.
	 */
	public final void handleBack()
		{
		switch (((GameMidlet) host).screen)
			{
			case 0:
			case 1:
			case 5:
			case 6:
			case 13:
				break;

			default:
				Prefs.playSound(0, false);
				break;
			}
		}

	public final void update()
		{
		// Cleared every tick so a scroll key suppresses painting of the instructions screen only
		// until the next update.
		scrolling = false;
		switch (((GameMidlet) host).screen)
			{
			case 1: // splash
				timer++;
				// The splash stays for 21 ticks, then moves to the press-any-key screen.
				if (timer > 20)
					host.setState((byte) 2);
				return;

			case 2: // press any key
				timer++;
				// Keeps timer in 0 to 9; paintPressAnyKey shows the prompt for values up to 6, so
				// it is visible 7 ticks out of 10.
				timer %= 10;
				return;

			case 4:
			case 5: // settings
				Sprites.stepAnim(4, false);
				return;

			case 7: // gift store
				Sprites.stepAnim(17, false);
				// While the stage-up effect plays, the stage is raised only when animation 3
				// finishes, capped at 8, then saved and the flag cleared so this runs once.
				if (GameFlags.stageUp)
					{
					Sprites.stepAnim(3, false);
					if (Sprites.animDone(3))
						{
						if (GameCore.stage < 8)
							GameCore.stage++;
						GameCore.saveState();
						GameFlags.stageUp = false;
						}
					}
				Sprites.stepAnim(18 + GameCore.stage, false);
				// falls through

			case 11: // records
				// Keys for the gift store and records screens are handled here each tick, because
				// keyPressed ignores those screens.
				switch (pendingKey)
					{
					case -7:
						if (((GameMidlet) host).screen == 7)
							if (host.gameMode == 5)
								{
								// In game mode 5 the right key waits until the stage-up animation
								// is over, then resumes play in mode 2; until then update returns
								// without leaving.
								if (Sprites.animDone(3))
									{
									host.gameMode = 2;
									host.setState((byte) 10);
									}
								else
									return;
								}
							else
								host.setState((byte) 3);
						else
							host.setState((byte) 7);
						break;

					case -6:
						// The left key opens the records screen from the gift store, except in
						// mode 5 where the left soft key label is hidden.
						if (((GameMidlet) host).screen == 7
								&& host.gameMode != 5)
							host.setState((byte) 11);
						break;
					}
				return;

			case 8:
			case 9: // instructions, about
				if (((GameMidlet) host).screen == 8)
					Sprites.stepAnim(5, false);
				else if (((GameMidlet) host).screen == 9)
					Sprites.stepAnim(6, false);

				// keyPressed sets repeatCount to 5; counting it down and calling keyPressed again
				// at 0 resets it, so a held key repeats every 5 ticks until clearKey sets
				// pendingKey to -9999.
				if (pendingKey != -9999 && repeatCount > 0)
					{
					repeatCount--;
					if (repeatCount == 0)
						keyPressed(pendingKey);
					}
				return;

			case 3: // main menu
				if (pendingKey != -9999)
					{
					repeatCount++;
					if (repeatCount == 2)
						repeatCount = 0;
					}
				return;

			case 12: // confirm clearing the records
				// The confirmation screen also acts on pendingKey here: right key returns to
				// settings, left key clears the records, sets game mode 0 and opens the main menu.
				switch (pendingKey)
					{
					case -7:
						host.setState((byte) 4);
						break;

					case -6:
						host.clearRecords();
						host.gameMode = 0;
						host.setState((byte) 3);
						break;
					}
				return;

			case 13: // loading
				advanceLoading();
				return;

			default:
				return;
			}
		}

	public final void paint(Painter g)
		{
		switch (((GameMidlet) host).screen)
			{
			case 0:
				paintSoundPrompt(g);
				return;

			case 1:
				paintSplash(g);
				return;

			case 2:
				paintPressAnyKey(g);
				return;

			case 3:
				paintMainMenu(g);
				return;

			case 4:
			case 5:
				paintSettings(g);
				return;

			case 6:
				paintPauseMenu(g);
				return;

			case 7:
				paintStore(g);
				return;

			case 8:
				// When scrolling is set nothing is drawn for screen 8 on that frame.
				if (!scrolling)
					{
					paintInfoText(g);
					return;
					}
				break;

			case 9:
				paintAbout(g);
				return;

			case 11:
				paintStats(g);
				return;

			case 12:
				paintConfirm(g);
				break;

			case 13:
				paintLoading(g);
				return;

			default:
				break;
			}
		}

	private static void paintSoundPrompt(Painter g)
		{
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 240);

		// Centred horizontally at x 120 and vertically by halving the space left after the font
		// height.
		font.drawStringAligned(g, 120, (240 - font.height) >> 1, "Enable Sound?", (byte) 1);
		paintSoftKeys(g, 6, 7);
		}

	private static void paintSplash(Painter g)
		{
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 240);
		g.drawImage(2, (240 - Sprites.widths[2]) >> 1,
				(240 - Sprites.heights[2]) >> 1);
		}

	private void paintPressAnyKey(Painter g)
		{
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 240);
		g.drawImage(0, 0, 0);

		// Blinking prompt
		if (timer <= 6)
			{
			font.drawStringAligned(g, 120, 240 * 3 / 4, "Press Any Key", (byte) 1);
			}
		}

	private void paintMainMenu(Painter g)
		{
		g.drawImage(6, 0, 0);
		g.drawImage(1, (240 - Sprites.widths[1]) >> 1, 10);

		// Panel behind the selected item
		g.drawImage(5, 120 - g.imageWidth(5) / 2,
				240 * 3 / 4 - (g.imageHeight(5) / 3));

		font.drawStringAligned(g, 120, 240 * 3 / 4, menuItems[selected], (byte) 1);

		arrowPhase = 1 - arrowPhase;
		// The left arrow appears only when there is a previous item, the right one only when there
		// is a next one, and both move with arrowPhase.
		if (selected != 0)
			g.drawImage(50, 120 - g.imageWidth(5) / 2
					+ 7
					+ arrowPhase * 2, 240 * 3 / 4 - 1);
		if (selected != menuItems.length - 1)
			{
			g.drawImageTransformed(50, 120 + g.imageWidth(5) / 2
					- 14
					- arrowPhase * 2, 240 * 3 / 4 - 1, 1);
			}
		paintSoftKeys(g, 0, 4);
		}

	private void paintSettings(Painter g)
		{
		int x;
		int y;
		/* background of popup menu*/
		g.drawImage(6, 0, 0);
		// The panel's outer box grows by one corner sprite on each side, so paintPanel's inner
		// area matches the stored panel rectangle.
		paintPanel(g, panelX - Sprites.widths[18],
				panelY - Sprites.heights[18], panelWidth
						+ Sprites.widths[18]
						* 2, panelHeight + (Sprites.heights[18] * 2));
		x = panelX + 60;
		// Vertically centres the rows with 16-pixel gaps, then lifts them 10 pixels; with three
		// rows and a 12-pixel font this is 55 + (150 - 36 - 32) / 2 - 10 = 86.
		y =
				((panelY + ((panelHeight - (menuItems.length * font.height) - ((menuItems.length - 1) * 16)) >> 1))) - 10;
		/*strings*/
		for (int i = 0; i < menuItems.length; i++)
			{
			// Rows advance by font height plus 26, which is 10 more than the centring assumed, so
			// three 12-pixel rows sit at 86, 124 and 162.
			font.drawString(g, x, y + (i * (font.height + 16 + 10)), menuItems[i]);
			}
		/* Arrow indicator*/
		font.drawString(g, (x - font.charWidth('*')) - 3, y + (selected * (font.height + 16 + 10)),
				"*");

		paintSoftKeys(g, 0, 1);
		g.drawImage(26, panelX - Sprites.widths[18] - 10,
				panelY - Sprites.heights[18] - 8);
		// Animated header
		Sprites.drawAnim(g, 4, (240 - Sprites.animWidths[4]) >> 1, 0, 0);
		}

	private void paintConfirm(Painter g)
		{
		/* background of popup menu*/
		g.drawImage(6, 0, 0);
		// A smaller panel inset by 15 and 40 pixels, sized to the short confirmation message.
		paintPanel(g, panelX - Sprites.widths[18] + 15,
				panelY - Sprites.heights[18] + 40, panelWidth
						+ Sprites.widths[18]
						* 2 - 30, panelHeight + (Sprites.heights[18] * 2) - 60);
		paintScrollableList(g, panelX + 15 + 8, panelY + 40 + 12, panelWidth,
				panelHeight - 90);
		paintSoftKeys(g, 6, 7);
		Sprites.drawAnim(g, 4, (240 - Sprites.animWidths[4]) >> 1, 0, 0);
		}

	private void paintPauseMenu(Painter g)
		{
		int x;
		int y;
		/* background of popup menu*/
		g.drawImage(6, 0, 0);
		paintPanel(g, panelX - Sprites.widths[18],
				panelY - Sprites.heights[18], panelWidth
						+ Sprites.widths[18]
						* 2, panelHeight + (Sprites.heights[18] * 2));
		x = panelX + 60;
		// Same centring as the settings screen, but without the 10-pixel lift and with a row step
		// of font height plus 16.
		y =
				panelY
						+ ((panelHeight - (menuItems.length * font.height) - ((menuItems.length - 1) * 16)) >> 1);
		/*strings*/
		for (int i = 0; i < menuItems.length; i++)
			{
			font.drawString(g, x, y + (i * (font.height + 16)), menuItems[i]);
			}
		/* Arrow indicator*/
		font.drawString(g, (x - font.charWidth('*')) - 3, y + (selected * (font.height + 16)), "*");

		paintSoftKeys(g, 0, -1);
		g.drawImage(26, panelX - Sprites.widths[18] - 10,
				panelY - Sprites.heights[18] - 8);
		g.drawImage(90, 240 - Sprites.widths[90] >> 1, 8);
		}

	private void paintStore(Painter g)
		{
		g.drawImage(7, 0, 0);
		int effectX = 0;
		int effectY = 0;
		/* position of the stage-up effect*/
		if (GameCore.stage == 4)
			{
			effectX = 60;
			effectY = 168;
			}
		else if (GameCore.stage == 7)
			{
			effectX = 115;
			effectY = 180;
			}
		else
			{
			effectX = 168;
			effectY = 190;
			}

		// The tree and its ornaments appear only once free mode is unlocked; each extra decoration
		// needs at least one full trophy's worth of its item.
		if (GameCore.stage >= GameCore.freeModeStage)
			{
			if (GameCore.itemCounts[GameCore.leftItem]
					/ GameCore.itemsPerTrophy >= 1)
				{
				g.drawImage(140, 4, 53 - g.imageHeight(140) / 6);
				}
			if (GameCore.itemCounts[GameCore.sideItem]
					/ GameCore.itemsPerTrophy >= 1)
				{
				g.drawImage(141, 10 + g.imageWidth(141) + 5,
						53);
				}
			/* the tree*/
			g.drawImage(122, 10, 53);
			if (GameCore.itemCounts[GameCore.treeTopItem]
					/ GameCore.itemsPerTrophy >= 1)
				{
				g.drawImage(137, 10 + g.imageWidth(137)
						- (g.imageWidth(137) / 8) + 1, 53 - g.imageHeight(137)
						+ (g.imageHeight(137) / 8) + 1);
				}

			for (int slot = 0; slot < 30; slot++)
				{
				if (slotUsed[slot])
					{
					int additionalImageId = 0;
					// The variant item's image id is shifted by GameCore.random(3) - 1, re-chosen
					// on every paint, so its image changes from frame to frame.
					if (slotItem[slot] == GameCore.variantScatterItem)
						{
						additionalImageId =
								GameCore.random(3) - 1;
						}
					// Ornaments are drawn relative to the tree's corner at (10, 53), using the
					// per-slot offset tables.
					g.drawImage(itemIds[slotItem[slot]] + additionalImageId, 10
							+ itemOffsetX[slot] + 1, 53 + itemOffsetY[slot]);
					}
				}
			}
		if (GameCore.itemCounts[GameCore.cornerItem] / GameCore.itemsPerTrophy >= 1)
			{
			g.drawImage(138, 160, 55);
			}
		if (GameCore.itemCounts[GameCore.floorItem]
				/ GameCore.itemsPerTrophy >= 1)
			{
			g.drawImage(139, 5, 180);
			}
		if (GameCore.stage >= 7)
			{
			g.drawImage(142, 168
					- g.imageWidth(142) / 8, 230
					- g.imageHeight(142));
			}
		if (GameCore.stage >= 8)
			{
			g.drawImage(143, 83, 230
					- g.imageHeight(143));
			}
		Sprites.drawAnim(g, 18 + GameCore.stage, 168, 230, 0);
		// Resets the clip to the full 240 by 240 screen before the soft keys and header are drawn.
		g.setClip(0, 0, 240, 240);

		paintSoftKeys(g,
				host.gameMode == 5 ? -1
						: 5,
				2);

		Sprites.drawAnim(g, 17, (240 - Sprites.animWidths[17]) >> 1, 0, 0);
		if (GameFlags.stageUp)
			{
			Sprites.drawAnim(g, 3, effectX, effectY, 0);
			}
		}

	private void paintStats(Painter g)
		{
		g.drawImage(6, 0, 0);
		paintPanel(g, 25, 30, 190, 180);

		g.drawImage(130, 41, 44);
		g.drawImage(101, 77, 56);
		// Each counter shows the count modulo itemsPerTrophy, the progress toward the next trophy;
		// with 10 items per trophy a count of 23 shows 3.
		paintDigits(g, 91, 56, 0, (GameCore.itemCounts[GameCore.floorItem]
				% GameCore.itemsPerTrophy) + "");
		g.drawImage(127, 128, 47);
		g.drawImage(101, 160, 56);
		paintDigits(g, 174, 56, 0, (GameCore.itemCounts[GameCore.variantScatterItem]
				% GameCore.itemsPerTrophy) + "");

		g.drawImage(128, 41, 82);
		g.drawImage(101, 77, 90);
		paintDigits(g, 91, 90, 0, (GameCore.itemCounts[GameCore.treeTopItem]
				% GameCore.itemsPerTrophy) + "");
		g.drawImage(126, 128, 79);
		g.drawImage(101, 160, 89);
		paintDigits(g, 174, 89, 0, (GameCore.itemCounts[GameCore.scatterItem]
				% GameCore.itemsPerTrophy) + "");

		g.drawImage(132, 39, 119);
		g.drawImage(101, 77, 129);
		paintDigits(g, 91, 129, 0, (GameCore.itemCounts[GameCore.sideItem]
				% GameCore.itemsPerTrophy)
				+ "");
		g.drawImage(131, 126, 118);
		g.drawImage(101, 160, 129);
		paintDigits(g, 174, 129, 0, (GameCore.itemCounts[GameCore.leftItem]
				% GameCore.itemsPerTrophy)
				+ "");

		g.drawImage(129, 39, 161);
		g.drawImage(101, 77, 170);
		paintDigits(g, 91, 170, 0, (GameCore.itemCounts[GameCore.cornerItem]
				% GameCore.itemsPerTrophy)
				+ "");
		paintSoftKeys(g, -1, 2);

		g.drawImage(88, 240 - Sprites.widths[88] >> 1, 5);
		}

	private void paintInfoText(Painter g)
		{
		/* background of popup menu*/
		g.drawImage(6, 0, 0);
		paintPanel(g, panelX - Sprites.widths[18], panelY - Sprites.heights[18],
				panelWidth + Sprites.widths[18]
						* 2, panelHeight + (Sprites.heights[18] * 2));
		// The text starts 15 pixels below the panel top; the visible window height shrinks by the
		// same amount.
		paintScrollableList(g, panelX, panelY + 15, panelWidth, panelHeight - 15);
		paintSoftKeys(g, -1, 2);
		g.drawImage(26, panelX - Sprites.widths[18] - 10,
				panelY - Sprites.heights[18] - 8);

		if (((GameMidlet) host).screen == 8)
			{
			Sprites.drawAnim(g, 5, (240 - Sprites.animWidths[5]) >> 1, 0, 0);
			}
		else if (((GameMidlet) host).screen == 9)
			{
			Sprites.drawAnim(g, 6, (240 - Sprites.animWidths[6]) >> 1, 0,
					0);
			}
		}

	private void paintAbout(Painter g)
		{
		// The about screen reuses the instructions layout; paintInfoText picks the header
		// animation by screen number.
		paintInfoText(g);
		}

	/**
	 * Draws visibleRows lines starting at selected, each font height plus 9 apart, so changing
	 * selected scrolls the text.
	 */
	private void paintScrollableList(Painter g, int x, int y, int w, int h)
		{
		/* Text items*/
		for (int i = selected; i < selected + visibleRows
				&& i < menuItems.length; i++)
			{
			font.drawString(g, x + 4, y + 4
					+ ((i - selected) * (font.height + 9)), menuItems[i]);
			}
		/* Up/Down indicators*/
		if (menuItems.length > visibleRows)
			{
			if (selected != 0)
				{
				g.drawImage(49, x + w - Sprites.widths[49], y + 2);
				}
			if (selected != menuItems.length - visibleRows)
				{
				g.drawImage(48, x + w - Sprites.widths[48], y + h - 2
						- Sprites.heights[48]);
				}
			}
		}

	/**
	 * A label of -1 hides that side; otherwise the label image is 40 plus the label number, placed
	 * beside image 48 in the bottom corner.
	 */
	public static void paintSoftKeys(Painter g, int leftLabel, int rightLabel)
		{
		/* Left soft key label*/
		if (leftLabel != -1)
			{
			g.drawImage(48, 0, 240 - Sprites.heights[48]
					- 1);
			g.drawImage(40 + leftLabel,
					Sprites.widths[48]
							+ 1, 240 - Sprites.heights[40
							+ leftLabel]);
			}
		/* Right soft key label*/
		if (rightLabel != -1)
			{
			g.drawImage(48, 240 - Sprites.widths[48],
					240 - Sprites.heights[48] - 1);
			g.drawImage(40 + rightLabel, 240
					- Sprites.widths[48]
					- Sprites.widths[40
							+ rightLabel] - 1, 240 - Sprites.heights[40
							+ rightLabel]);
			}
		}

	/**
	 * Marks the key as released, which stops repeats on the text screens and stops the per-tick
	 * key handling in update.
	 */
	public final void clearKey(int keyCode)
		{
		pendingKey = -9999;
		}

	/**
	 * Records the key and resets the repeat countdown before dispatching, so update's repeat and
	 * pendingKey handling see the latest press.
	 */
	public final void keyPressed(int keyCode)
		{
		pendingKey = keyCode;
		repeatCount = 5;
		switch (((GameMidlet) host).screen)
			{
			case 0:
				handleSoundToggle(keyCode);
				return;

			case 1:
				return;

			case 2:
				host.setState((byte) 3);
				return;

			case 3:
				handleMainMenuKey(keyCode);
				return;

			case 4:
			case 5:
				handleSettingsKey(keyCode);
				return;

			case 6:
				handlePauseKey(keyCode);
				return;

			case 7:
			case 11:
				// The gift store and records screens handle keys in update, from pendingKey.
				return;

			case 8:
			case 9:
				handleScrollKey(keyCode);
				break;

			default:
				break;
			}
		}

	private void handleSoundToggle(int keyCode)
		{
		// Only the left key (sound on) or the right key (sound off) answers the prompt; any other
		// key returns without leaving the screen.
		boolean soundOn = true;
		switch (keyCode)
			{
			case -6:
				soundOn = true;
				break;

			case -7:
				soundOn = false;
				break;

			default:
				return;
			}
		Prefs.setSoundOn(soundOn);
		host.setState((byte) 1);
		}

	private void handleMainMenuKey(int keyCode)
		{
		switch (keyCode)
			{
			case -4: // right
			// Besides the arrow key codes, the numeric key codes 54, 52 and 53 act as right, left
			// and select.
			case 54:
				if (selected < menuItems.length - 1)
					selected++;
				return;

			case -3: // left
			case 52:
				if (selected > 0)
					selected--;
				return;

			case -7:
				// Preferences are saved before the host exits.
				Prefs.save();
				host.exit();
				return;

			case -6:
			case -5: // fire
			case 53:
				// The action is chosen by comparing label text, so any label change in buildMenu
				// must be mirrored here.
				String item = menuItems[selected];
				if (item.equals("Resume Game"))
					{
					host.gameMode = 2;
					host.setState((byte) 10);
					}
				else if (item.equals("Dress Up Mode"))
					{
					Prefs.save();
					host.gameMode = 3;
					host.setState((byte) 10);
					}
				else if (item.equals("Free Mode"))
					{
					Prefs.save();
					host.gameMode = 4;
					host.setState((byte) 10);
					}
				else if (item.equals("Gift Store"))
					host.setState((byte) 7);
				else if (item.equals("Settings"))
					host.setState((byte) 4);
				else if (item.equals("Instructions"))
					host.setState((byte) 8);
				else if (item.equals("About"))
					host.setState((byte) 9);
				return;
			}
		}

	private void handleSettingsKey(int keyCode)
		{
		switch (keyCode)
			{
			case -2: // down
			case 56:
				if (selected < menuItems.length - 1)
					selected++;
				return;

			case -1: // up
			case 50:
				if (selected > 0)
					selected--;
				return;

			case -7:
				// Apply the toggled settings when leaving
				boolean soundOn = Prefs.isSoundOn();
				boolean vibrationOn = Prefs.isVibrationOn();
				if (!soundOn && menuItems[0].endsWith(" On"))
					Prefs.setSoundOn(true);
				else if (soundOn && menuItems[0].endsWith(" Off"))
					Prefs.setSoundOn(false);
				if (!vibrationOn && menuItems[1].endsWith(" On"))
					Prefs.setVibrationOn(true);
				else if (vibrationOn && menuItems[1].endsWith(" Off"))
					Prefs.setVibrationOn(false);
				// Settings opened from the main menu return there; settings opened from the pause
				// menu return to the pause menu.
				if (((GameMidlet) host).screen == 4)
					host.setState((byte) 3);
				else
					host.setState((byte) 6);
				return;

			case -6:
			case -5: // fire
			case 53:
				if (selected == 0)
					{
					if (menuItems[0].endsWith(" Off"))
						menuItems[0] = "Sound On";
					else
						menuItems[0] = "Sound Off";
					}
				else if (selected == 1)
					{
					if (menuItems[1].endsWith(" Off"))
						{
						menuItems[1] = "Vibration On";
						// Turning vibration on vibrates once at once, before the change is saved
						// on exit.
						Prefs.vibrate();
						}
					else
						menuItems[1] = "Vibration Off";
					}
				else if (selected == 2)
					{
					host.setState((byte) 12);
					}
				return;
			}
		}

	private void handlePauseKey(int keyCode)
		{
		switch (keyCode)
			{
				case -2: // down
				case 56:
					if (selected < menuItems.length - 1)
						{
						selected++;
						}
					return;

				case -1: // up
				case 50:
					if (selected > 0)
						{
						selected--;
						}
					return;

				case -6: // Select
				case -5:
				case 53:
					String item = menuItems[selected];
					if (item.equals("Resume Game"))
						{
						host.gameMode = 2;
						host.setState((byte) 10);
						}
					else if (item.equals("Settings"))
						{
						host.setState((byte) 5);
						}
					else if (item.equals("Back to Title"))
						{
						// Game mode 1 makes the main menu offer "Resume Game" again.
						host.gameMode = 1;
						host.setState((byte) 3);
						}
					return;
			}
		}

	private void handleScrollKey(int keyCode)
		{
		switch (keyCode)
			{
				case -2: // Down
				case 56:
					scrolling = true;
					// The top row stops at length minus visibleRows so the last page stays full;
					// when the text fits in the window this bound is zero or negative and down
					// does nothing.
					if (selected < menuItems.length - visibleRows)
						{
						selected++;
						}
					break;

				case -1: // Up
				case 50:
					scrolling = true;
					if (selected > 0)
						{
						selected--;
						}
					break;

				case -7: // Close
					host.setState((byte) 3);
					break;
			}
		}

	private String getVersionText()
		{
		// The version is shown only when its second character is a dot: "1.0.2" becomes "V.1.0.2",
		// while "10.1", null or blank give an empty string.
		String str = host.appProperty("MIDlet-Version");
		if (str != null && !str.trim().equals(""))
			{
			if (str.length() >= 2 && str.charAt(1) == '.')
				str = "V." + str;
			else
				str = "";
			}
		else
			{
			str = "";
			}
		return str;
		}

	public static void paintPanel(Painter g, int x, int y, int w, int h)
		{
		/* Fill background*/
		int innerX = x + Sprites.widths[18];
		int innerY = y + Sprites.heights[18];
		int innerW = w - (Sprites.widths[18] << 1);
		int innerH = h - (Sprites.heights[18] << 1);
		g.reset();
		// The value also sets the top byte above the 24-bit colour.
		g.setColor(0xff960101);
		g.fillRect(innerX, innerY,
				innerW, innerH);

		/* Draw corners*/
		g.drawImage(18, x, y);
		g.drawImage(20, x, innerY + innerH);
		g.drawImage(19, innerX + innerW, y);
		g.drawImage(21, innerX + innerW, (innerY + innerH));
		/* Draw edges*/
		if (innerW > 0)
			{
			// TOP
			for (int pos = innerX; pos < innerX + innerW
					- Sprites.widths[22]; pos += Sprites.widths[22])
				{
				g.drawImage(22, pos, y);
				}
			g.drawImage(22, innerX + innerW
					- Sprites.widths[22], y);
			// BOTTOM
			for (int pos = innerX; pos < innerX + innerW
					- Sprites.widths[25]; pos += Sprites.widths[22])
				{
				g.drawImage(25, pos, (innerY + innerH));
				}
			g.drawImage(25, (innerX + innerW)
					- Sprites.widths[25],
					(innerY + innerH));
			// LEFT
			for (int pos = innerY; pos < innerY + innerH
					- Sprites.heights[23]; pos += Sprites.heights[23])
				{
				g.drawImage(23, x, pos);
				}
			g.drawImage(23, x, innerY + innerH
					- Sprites.heights[23]);
			// RIGHT
			for (int pos = innerY; pos < innerY + innerH
					- Sprites.heights[24]; pos += Sprites.heights[24])
				{
				g.drawImage(24, (innerX + innerW)
						, pos);
				}
			g.drawImage(24, (innerX + innerW)
					, (innerY + innerH)
							- Sprites.heights[24]);
			}
		}

	private void paintLoading(Painter g)
		{
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 240);
		// Loading percent
		final int loadPercent = (timer * 100) / 182;

		// Draw the loading bar in growing shades of grey
		for (int column = 0; column < loadPercent; column++)
			{
			// The shade rises from 51 at column 0 to 252 at column 99, and the same value in all
			// three channels makes it grey.
			final int color = 51 + (column * 204) / 100;
			g.setColor(color
					| (color << 8)
					| (color << 16));
			g.drawRect(70
					+ column, 112, 1, 15);
			}

		g.setColor(0xffffff);
		g.drawRect(70, 112, 100, 15);

		/* Text positioning*/
		font.drawString(g, 70 + ((100 - font.stringWidth("Loading ....")) / 2),
				115, "Loading");

		// Draws dots at i / 4 dot widths after "Loading", giving one to four dots as the percent
		// runs through 16-step cycles; at 37 percent, 37 % 16 = 5, so i goes 0 to 5 and two dot
		// positions appear.
		for (int i = 0; i <= (loadPercent % 16); i++)
			{
			/* Advance loading text*/
			font.drawString(g, (70 + ((100 - font.stringWidth("Loading ....")) / 2))
					+ font.stringWidth("Loading ")
					+ font.stringWidth(".")
							* (i / 4), 115, ".");
			}
		/* Draw % text above progress bar*/
		font.drawString(g, 70 + loadPercent, (112 - font.height)
				- 3, loadPercent + "%");
		}

	private void advanceLoading()
		{
		// The first steps load the sounds, the rest the scene
		if (timer < 6)
			{
			Prefs.loadSound((byte) timer);
			}
		else if (timer < 182)
			{
			((GameMidlet) host).scene.loadPart(timer - 6);
			}
		timer++;
		if (timer >= 182)
			{
			host.setState((byte) 0);
			}
		}

	private static void paintDigits(Painter g, int x, int y, int letterGap,
			String str)
		{
		g.reset();
		/* Get text address*/
		char[] text = str.toCharArray();
		for (int i = 0; i < text.length; i++)
			{
			/* Get text identifier*/
			int imgId =
					text[i] - '0'
							+ 91;
			g.drawImage(imgId, x, y);
			x += Sprites.widths[imgId] + letterGap;
			}
		}
	}
