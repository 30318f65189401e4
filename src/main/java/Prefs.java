import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** The sound and vibration settings, the six sounds, and vibration. */
public final class Prefs
	{
	static boolean soundOn = false;
	static boolean vibrationOn = false;
	static Display display;
	private static final Player[] sounds = new Player[6];
	private static int current = -1;/* The sound last started, -1 when stopped*/

	public static boolean isSoundOn()
		{
		return soundOn;
		}

	/** Saves the setting; turning the sound off stops it. */
	public static void setSoundOn(boolean on)
		{
		soundOn = on;
		if (!on)
			stopSound();
		save();
		}

	public static boolean isVibrationOn()
		{
		return vibrationOn;
		}

	public static void setVibrationOn(boolean on)
		{
		vibrationOn = on;
		save();
		}

	public static void save()
		{
		GameCore.saveState();
		}

	public static void vibrate()
		{
		// Vibrates 300 ms without reading vibrationOn.
		display.vibrate(300);
		}

	public static void loadSound(byte id)
		{
		try
			{
			// Reads "/<id>.wav", e.g. "/3.wav" for id 3; a failed load is printed and leaves the
			// slot unset.
			sounds[id] = Manager.createPlayer(Prefs.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
			sounds[id].realize();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	/** Stops the sound that plays and starts this one, when the sound is on. */
	public static void playSound(int id, boolean loop)
		{
		if (!soundOn)
			return;
		stopSound();
		// Set before start, so a sound whose start fails still counts as current until stopSound.
		current = id;
		try
			{
			// A loop count of -1 repeats until stopped.
			sounds[id].setLoopCount(loop ? -1 : 1);
			sounds[id].start();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	private static void stopSound()
		{
		try
			{
			if (current != -1)
				sounds[current].stop();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		// Cleared even when stop throws.
		current = -1;
		}

	public static int currentSound()
		{
		return current;
		}
	}
