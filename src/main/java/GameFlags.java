/**
 * Static, so the flag lasts across screen switches within one run.
 */
public final class GameFlags
	{
	/* Set when a Dress Up stage is won, until the store has played the stage-up*/
	public static boolean stageUp = false;
	}
