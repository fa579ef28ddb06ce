package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.Gis;

import multime.MultiME;
import multime.misc.PublicKeys;

///////////////////////////////////////////////////////////////////////////////
//
//  GameCanvas  --  Display a map with threaded view scrolling
//   for responsiveness.
//
///////////////////////////////////////////////////////////////////////////////

public final class GameCanvas extends Canvas implements Runnable, PublicKeys
{
    /**
     * These fields are static, so every GameCanvas shares one key state, panel and set of thread
     * flags.
     */
    private static LayerRenderer layerRenderer = null;

    private static boolean repaintLocked = false;  // Is repaint locked out
    private static boolean repaintNeeded = false;  // Is the image dirty (used for new layers, etc.)
    private static Thread thread = null;
    private static Camera viewport = null;  // For converting points
    private static boolean scrolling = false;
    private static MapPanel map = null;
    private static int keyState = 0;
    private static Rectangle screenRect = null;

    public Gis game;

    /**
     * Create a new game canvas with a given layer set.
     *
     * param layerRenderer  The layer set to draw.
     * param viewport  The camera for view scrolling.
     */

    public GameCanvas(LayerRenderer layerRenderer, Camera viewport)
    {
        super.setFullScreenMode(true);

        this.layerRenderer = layerRenderer;
        this.viewport = viewport;
        // The camera's view point is set to the screen centre before the panel is built with it.
        this.viewport.setView(this.getWidth() / 2, this.getHeight() / 2);

        map = new MapPanel(getWidth(), getHeight(), this.viewport, this.layerRenderer);
        screenRect = new Rectangle(0, 0, RasterCanvas.getWidth(), RasterCanvas.getHeight());
    }

    /**
     * Set the key-state bit for the pressed game action.
     */

    public void __keyPressed(int key)
    {
        // keyState keeps one bit per held action: UP 0x2, LEFT 0x4, RIGHT 0x20, DOWN 0x40, and
        // GAME_A to GAME_D 0x200 to 0x1000. FIRE sets no bit and acts once per press.
        switch (getGameAction(key))
        {
            case UP:
            {
                keyState |= 0x2;

                break;
            }

            case LEFT:
            {
                keyState |= 0x4;

                break;
            }

            case RIGHT:
            {
                keyState |= 0x20;

                break;
            }

            case DOWN:
            {
                keyState |= 0x40;

                break;
            }

            case FIRE:
            {
                fireGameAction(); break;
            }

            case GAME_A:
            {
                keyState |= 0x200; break;
            }

            case GAME_B:
            {
                keyState |= 0x400; break;
            }

            case GAME_C:
            {
                keyState |= 0x800; break;
            }

            case GAME_D:
            {
                keyState |= 0x1000; break;
            }
        }
    }

    private final void fireGameAction()
    {
        game.onFire();
    }

    public void __keyRepeated(int key)
    {
    }

    /**
     * Clear the key-state bit for the released game action.
     */

    public void __keyReleased(int key)
    {
        switch (getGameAction(key))
        {
            case UP:    { keyState &= ~0x2; break; }
            case LEFT:  { keyState &= ~0x4; break; }
            case RIGHT: { keyState &= ~0x20; break; }
            case DOWN:  { keyState &= ~0x40; break; }
            case GAME_A: { keyState &= ~0x200; break; }
            case GAME_B: { keyState &= ~0x400; break; }
            case GAME_C: { keyState &= ~0x800; break; }
            case GAME_D: { keyState &= ~0x1000;
                           break; }
        }
    }

    /**
     * Update a Map Panel for the current key state.  Return true if any
     *  keys are pressed.
     *
     * @param map  The map panel.
     */

    private static boolean applyKeys(MapPanel map)
    {
        // UP (0x2) calls scrollDown, which moves the raster down and redraws the top strip. DOWN
        // likewise calls scrollUp. Several held keys all apply in one pass.
        if ((keyState & 0x2) != 0)
        {
            map.scrollDown();
        }

        if ((keyState & 0x40) != 0)
        {
            map.scrollUp();
        }

        if ((keyState & 0x4) != 0)
        {
            map.scrollLeft();
        }

        if ((keyState & 0x20) != 0)
        {
            map.scrollRight();
        }

        if ((keyState & 0x200) != 0)
        {
            // 5 << 12 is 20480 and 3 << 12 is 12288. Both are passed to the camera unchanged.
            map.zoom(5 << 12);
        }

        if ((keyState & 0x400) != 0)
        {
            map.zoom(3 << 12);
        }

        // GAME_C and GAME_D bits move nothing here but still count as a held key.
        if (keyState != 0)
        {
            return true;
        }

        return false;
    }

	/**
	 * Paint the map.
	 *
	 * @param g  The graphic context to paint.
	 */

    public final void paint(Graphics g)
    {
        // Locking at the start and unlocking at the end keeps the thread from asking for a repaint
        // while this one runs.
        lockRepaint();

        // There are four cases. A requested full redraw rebuilds everything. Held keys scroll
        // without flushing, so the dirty region builds up. The first paint after keys are released
        // flushes once. Idle paints show the raster and the selected objects.
        if (repaintNeeded)
        {
            map.repaintRegion(screenRect);
            map.flush();
            map.paint(g);
            map.paint(g, screenRect); repaintNeeded = false;
        }
        else if (applyKeys(map))
        {
            // Selected objects are not drawn while scrolling.
            map.paint(g); scrolling = true;
        }
        else if (scrolling)
        {
            map.flush();
            map.paint(g);
            map.paint(g, screenRect); scrolling = false;
        }
        else
        {
            map.paint(g);
            map.paint(g, screenRect);
        }

        unlockRepaint();
    }

	/**
	 * Request a full redraw on the next paint.
	 */

    public static void requestRedraw()
    {
        repaintNeeded = true;
    }

	/**
	 * Lock out early repaints from the thread.
	 */

    public static void lockRepaint()
    {
        repaintLocked = true;
    }

	/**
	 * Unlock (enable) the ability for the thread to repaint the screen.
	 */

    public static void unlockRepaint()
    {
        repaintLocked = false;
    }

	/**
	 * Start the repaint thread and request a full redraw.
	 */

    public final void startThread()
    {
        thread = new Thread(this);
        thread.start();
        // The first paint after start does a full redraw.
        repaintNeeded = true;
    }

    public final void run()
    {
        try
        {
            long lastRepaint = 0;

            for (;;)
            {
                // By Java precedence the 30 ms test stands apart from the lock. Activity triggers
                // a repaint only when unlocked, but once more than 30 ms have passed since the
                // last request a repaint is asked for even while locked. A request at 1000 ms
                // gives another at 1031 ms.
                if ((!repaintLocked) &&
                    ((keyState != 0) || scrolling || repaintNeeded) ||
                    ((System.currentTimeMillis() - lastRepaint) > 30L))
                {
                    repaint();
                    lastRepaint = System.currentTimeMillis();
                    // Locking right after the request keeps the 1 ms loop from asking again until
                    // paint unlocks.
                    lockRepaint();  // No early repaint until paint unlocks
                }

                Thread.sleep(1L);
            }
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }

    public void keyPressed(int key)
    {
		MultiME.globalKeyPressed(this, key);
    }

    public void keyReleased(int key)
    {
		MultiME.globalKeyReleased(this, key);
    }

    public void keyRepeated(int key)
    {
		MultiME.globalKeyRepeated(this, key);
    }

    /**
     * Resets only some statics. map, keyState, screenRect, thread and repaintNeeded keep their
     * values.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("u");
        layerRenderer = null;
        repaintLocked = false;
        viewport = null;
        scrolling = false;
    }

    public static void staticSuperCleaningRoutine()
    {
        layerRenderer = null;
        repaintLocked = false;
        repaintNeeded = false;
        thread = null;
        viewport = null;
        scrolling = false;
        map = null;
        keyState = 0;
        screenRect = null;
    }

    static { MultiME.classLoaded("u"); }
}
