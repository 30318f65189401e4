/*
 * Keeps the game's progress and settings in shared statics and persists them as one record.
 * saveState writes sound, vibration, stage and then seven item counts in that fixed order, and
 * loadState reads them back in the same order, so the two must change together. clearRecords
 * zeroes the progress but keeps the settings, then saves. Subclasses supply state switching and
 * exit.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** The MIDlet's shared part: the saved stage, item counts and settings. */
public abstract class GameCore extends MIDlet
	{
	public BitmapFont font;
	/* 0 nothing to resume, 1 a game to resume, 2 resume, 3 new Dress Up, 4 new Free Mode, 5 stage won*/
	public int gameMode;

	public static int stage = 0;
	public static final int freeModeStage = 5;
	public static final int itemsPerTrophy = 10;
	/* Accessory kinds, indexes of itemCounts*/
	public static final byte scatterItem = 0;
	public static final byte variantScatterItem = 1;
	public static final byte treeTopItem = 2;
	public static final byte cornerItem = 3;
	public static final byte floorItem = 4;
	public static final byte leftItem = 5;
	public static final byte sideItem = 6;
	/**
	 * The counts are indexed by the kind constants 0 to 6. The save and load loops cover exactly
	 * seven entries, so a new kind means changing both loops and this size.
	 */
	public static int[] itemCounts = new int[7];

	private static final Random rand = new Random();

	public abstract void setState(byte state);

	public abstract void exit();

	/** 0 to n - 1. */
	public static int random(int n)
		{
		// The argument must be positive, or nextInt throws; random(4) gives 0 to 3.
		return rand.nextInt(n);
		}

	public String appProperty(String key)
		{
		return getAppProperty(key);
		}

	public void clearRecords()
		{
		stage = 0;
		itemCounts = new int[7];
		saveState();
		}

	/** Writes the settings, stage and item counts in one record. */
	public static void saveState()
		{
		try
			{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The record is two one-byte booleans and eight ints: 2 + 8 * 4 = 34 bytes.
			out.writeBoolean(Prefs.soundOn);
			out.writeBoolean(Prefs.vibrationOn);
			out.writeInt(stage);
			for (int kind = 0; kind < 7; kind++)
				out.writeInt(itemCounts[kind]);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save", true);
			// MIDP numbers the first record added as 1, so the first save adds it and every later
			// save overwrites record 1.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	static void loadState()
		{
		try
			{
			RecordStore store = RecordStore.openRecordStore("save", true);
			// On a first run the store is empty and the defaults stay: settings off, stage 0, all
			// counts zero.
			if (store.getNumRecords() > 0)
				{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				Prefs.soundOn = in.readBoolean();
				Prefs.vibrationOn = in.readBoolean();
				stage = in.readInt();
				for (int kind = 0; kind < 7; kind++)
					itemCounts[kind] = in.readInt();
				}
			store.closeRecordStore();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	}
