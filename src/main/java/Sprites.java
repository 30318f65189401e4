/** Image sizes, and the animations: two frames each, of consecutive images. */
public final class Sprites
	{
	public static final int[] widths = new int[176];
	public static final int[] heights = new int[176];
	public static final int[] animWidths = new int[27];
	/* First frame of each animation: 3 stage-up, 4 to 6 and 17 headers, 18 + stage Santa*/
	private static final short[] animFirst = { 0, 0, 0, 144, 8, 10, 12, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 14, 102, 104, 106, 108, 110, 112, 114, 116, 118 };
	private static final int frameTicks = 8;
	private static final int[] ticks = new int[27];

	public static void startAnim(int a)
		{
		ticks[a] = 0;
		// Width taken from the first frame.
		animWidths[a] = widths[animFirst[a]];
		}

	/** A looping animation starts again after its last frame, any other one stops on it. */
	public static void stepAnim(int a, boolean loop)
		{
		// Two frames of 8 ticks make 16; a non-looping animation holds at 16.
		if (++ticks[a] >= 2 * frameTicks)
			ticks[a] = loop ? 0 : 2 * frameTicks;
		}

	public static boolean animDone(int a)
		{
		return ticks[a] >= 2 * frameTicks;
		}

	/** Santa and the stage-up stand on the point; the headers hang from it. */
	public static void drawAnim(Painter g, int a, int x, int y, int transform)
		{
		// Ticks 0 to 7 show the first frame, 8 and later the second.
		int id = animFirst[a] + Math.min(ticks[a] / frameTicks, 1);
		// These are drawn with their bottom edge at y.
		if (a == 3 || a >= 18)
			y -= heights[id];
		g.drawImageTransformed(id, x, y, transform);
		}
	}
