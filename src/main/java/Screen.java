/** A screen that the tick loop updates and paints, and that takes the key presses. */
public interface Screen
	{
	/**
	 * Called once per tick, under the canvas lock.
	 */
	void update();

	void paint(Painter g);

	void keyPressed(int keyCode);

	/**
	 * Called on key release.
	 */
	void clearKey(int keyCode);
	}
