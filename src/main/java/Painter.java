/*
 * Serves as both the painting surface and the game thread. run updates the current Screen,
 * requests a paint and waits for it, then sleeps 50 ms. Updates, paints and key callbacks all lock
 * this object, so a key never lands in the middle of an update. The drawing helpers use the
 * Graphics stored by paint, so they work only during paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The full-screen canvas: runs the tick loop and paints the current screen with numbered images. */
public final class Painter extends Canvas implements Runnable
	{
	public static final Image[] images = new Image[176];
	public Graphics graphics;
	public GameMidlet midlet;

	public Painter(GameMidlet host)
		{
		midlet = host;
		setFullScreenMode(true);
		}

	public void run()
		{
		// The loop ends once the midlet no longer points at this canvas, as destroyApp arranges by
		// setting it to null.
		while (midlet.canvas == this)
			{
			synchronized (this)
				{
				midlet.current.update();
				}
			repaint();
			// Blocks until the paint finishes, so each tick paints once.
			serviceRepaints();
			try
				{
				Thread.sleep(50);
				}
			catch (InterruptedException e)
				{
				return;
				}
			}
		}

	protected synchronized void paint(Graphics g)
		{
		// Holds the Graphics for the helpers below until the next paint replaces it.
		graphics = g;
		reset();
		midlet.current.paint(this);
		}

	protected synchronized void keyPressed(int keyCode)
		{
		midlet.current.keyPressed(keyCode);
		}

	protected synchronized void keyReleased(int keyCode)
		{
		midlet.current.clearKey(keyCode);
		}

	public void setColor(int color)
		{
		graphics.setColor(color);
		}

	public void fillRect(int x, int y, int w, int h)
		{
		graphics.fillRect(x, y, w, h);
		}

	public void drawRect(int x, int y, int w, int h)
		{
		graphics.drawRect(x, y, w, h);
		}

	public void setClip(int x, int y, int w, int h)
		{
		graphics.setClip(x, y, w, h);
		}

	/** Clips to the whole screen. */
	public void reset()
		{
		graphics.setClip(0, 0, 240, 240);
		}

	public void drawImage(int id, int x, int y)
		{
		graphics.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
		}

	/** Transform 1 mirrors the image. */
	public void drawImageTransformed(int id, int x, int y, int transform)
		{
		// Draws the whole image, sized from Sprites; any transform other than 1 draws it
		// unmirrored.
		graphics.drawRegion(images[id], 0, 0, imageWidth(id), imageHeight(id),
				transform == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		}

	public int imageWidth(int id)
		{
		return Sprites.widths[id];
		}

	public int imageHeight(int id)
		{
		return Sprites.heights[id];
		}
	}
