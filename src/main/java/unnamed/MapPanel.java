package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

///////////////////////////////////////////////////////////////////////////////
//
//  MapPanel  --  Manage a rastered map display.  Manages redrawing,
//   scrolling, zooming, and the like.
//
//  A rasterised image of the map is kept for the screen.  Scrolling
//   shifts the raster and only redraws the uncovered strip.
//
//  A MapPanel holds the camera with which points on a map are projected
//   onto the screen, and the layer renderer that draws the layers into
//   the raster.
//
///////////////////////////////////////////////////////////////////////////////

public final class MapPanel extends RasterCanvas
{
    /**
     * Every field except renderer is static, so all MapPanels share one camera, layer renderer,
     * dirty region and set of strips, and the last panel constructed sets them.
     */
    private static Camera viewport = null;
    private static LayerRenderer layerRenderer = null;

    public GraphicsPainter renderer = new GraphicsPainter();

    private static Rectangle dirtyRect = null;  // The region changed since the last flush
    /**
     * Counts paint calls since the last flush and is passed to drawSelected.
     */
    private static int drawCount = 0;

    private static Rectangle fullRect = null;
    private static Rectangle leftStrip = null;
    private static Rectangle rightStrip = null;
    private static Rectangle topStrip = null;
    private static Rectangle bottomStrip = null;

    /**
     * Create a new MapPanel with given width, height, and with a given layer set.
     *
     * @param width  The width of the panel.
     * @param height  The height of the panel.
     * @param viewport  The camera for projecting objects in the panel.
     * @param layerRenderer  The layer set to draw.
     */

    public MapPanel(int width, int height, Camera viewport, LayerRenderer layerRenderer)
    {
        super(width, height);

        this.viewport = viewport;
        this.layerRenderer = layerRenderer;

        fullRect = new Rectangle(0, 0, RasterCanvas.width, RasterCanvas.height);
        // The strips are 10 pixels wide, the same as the camera pan and the pixel shift in the
        // scroll methods. All three must change together.
        leftStrip = new Rectangle(0, 0, 10, RasterCanvas.height);
        rightStrip = new Rectangle(RasterCanvas.width - 10, 0, RasterCanvas.width, RasterCanvas.height);
        topStrip = new Rectangle(0, 0, RasterCanvas.width, 10);
        bottomStrip = new Rectangle(0, RasterCanvas.height - 10, RasterCanvas.width, RasterCanvas.height);
    }

    /**
     * Scroll the display towards the left by a fixed step.
     */

    public final void scrollLeft()
    {
        // The camera pans before the strip is redrawn, so the uncovered strip is drawn at the new
        // position.
        viewport.pan(10, 0);

        // Each row shifts right by 10 pixels. arraycopy handles overlapping ranges as if through a
        // temporary copy, so shifting in place is correct. With a width of 176, 166 pixels move
        // per row.
        for (int j = 0; j < height; j++)
        {
            System.arraycopy(pixels, (j) * width,
                             pixels, (j) * width + 10,
                             width - 10);
        }

        repaintRegion(leftStrip);

        if (dirtyRect == null)
        {
            dirtyRect = new Rectangle(leftStrip);
        }
        else
        {
            // The old dirty area moved 10 pixels right with the raster, so it grows by 10 on that
            // side, takes in the new strip and is clipped to the screen.
            dirtyRect.xMax += 10;
            dirtyRect.include(leftStrip);
            dirtyRect.intersect(fullRect);
        }
    }

	/**
	 * Scroll the display towards the right.
	 */

    public final void scrollRight()
    {
        viewport.pan(-10, 0);

        for (int j = 0; j < height; j++)
        {
            // Each row shifts left by 10 pixels, which leaves the right strip to redraw.
            System.arraycopy(pixels, 10 + j * width,
                             pixels, j * width,
                             width - 10);
        }

        repaintRegion(rightStrip);

        if (dirtyRect == null)
        {
            dirtyRect = new Rectangle(rightStrip);
        }
        else
        {
            dirtyRect.xMin -= 10;
            dirtyRect.include(rightStrip);
            dirtyRect.intersect(fullRect);
        }
    }

	/**
	 * Scroll the display towards the bottom.
	 */

    public final void scrollDown()
    {
        viewport.pan(0, 10);

        // Rows are copied bottom-up so each source row is read before it is overwritten. With a
        // height of 208, the first pass copies row 197 into 207 and the last copies row 0 into 10.
        // Rows 0 to 9 are then redrawn.
        for (int j = height; j > 10; --j)
        {
            System.arraycopy(pixels, (j - 10 - 1) * width,
                             pixels, (j - 1) * width,
                             width);
        }

        repaintRegion(topStrip);

        if (dirtyRect == null)
        {
            dirtyRect = new Rectangle(topStrip);
        }
        else
        {
            dirtyRect.yMax += 10;
            dirtyRect.include(topStrip);
            dirtyRect.intersect(fullRect);
        }
    }

	/**
	 * Scroll the display towards the top.
	 */

    public final void scrollUp()
    {
        viewport.pan(0, -10);

        // Here rows are copied top-down, row j+10 into row j, for the same reason. The last 10
        // rows are then redrawn.
        for (int j = 0; j < height - 10; ++j)
        {
            System.arraycopy(pixels, (j + 10) * width,
                             pixels, j * width,
                             width);
        }

        repaintRegion(bottomStrip);

        if (dirtyRect == null)
        {
            dirtyRect = new Rectangle(bottomStrip);
        }
        else
        {
            dirtyRect.yMin -= 10;
            dirtyRect.include(bottomStrip);
            dirtyRect.intersect(fullRect);
        }
    }

	/**
	 * Change the zoom level by the given factor.
	 *
	 * @param factor  The zoom factor passed to the camera.
	 */

    public final void zoom(long factor)
    {
        viewport.zoomBy(factor);

        // Zooming changes every pixel, so the whole screen is redrawn.
        repaintRegion(fullRect);

        if (dirtyRect == null)
        {
            dirtyRect = new Rectangle(fullRect);
        }
        else
        {
            dirtyRect.include(fullRect);
        }
    }

	/**
	 * Completely redraw the given region to memory pixels.
	 *
	 * @param rect  The region to redraw.
	 */

    public final void repaintRegion(Rectangle rect)
    {
        // The clip bounds drawing to rect, and the fill clears it before the layers are drawn over
        // it.
        setClip(rect);
        fillRect(rect);
        layerRenderer.drawAll(this, rect, viewport);
    }

	/**
	 * Flush the pixels that have changed since the last flush.
	 */

    public final void flush()
    {
        if (dirtyRect == null)
        {
            // With nothing marked dirty, the whole screen is flushed. This uses fullRect itself,
            // not a copy, and the reference is dropped again below.
            dirtyRect = fullRect;
        }

        setClip(dirtyRect);

        layerRenderer.drawAndFindNearest(this, dirtyRect, viewport);

        // The next scroll starts a fresh dirty region, and drawCount restarts from zero.
        dirtyRect = null;
        drawCount = 0;
    }

	/**
	 * Draw the selected objects directly onto the given graphics context.
	 */

    public final void paint(Graphics g, Rectangle area)
    {
        renderer.graphics = g;
        // drawCount grows by one on each paint between flushes.
        layerRenderer.drawSelected(renderer, area, viewport, drawCount++);
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("n");
        viewport = null;
        layerRenderer = null;
        dirtyRect = null;
        drawCount = 0;
    }

    /**
     * The strips are rebuilt only by the constructor.
     */
    public static void staticSuperCleaningRoutine()
    {
        viewport = null;
        layerRenderer = null;
        dirtyRect = null;
        drawCount = 0;
        fullRect = null;
        leftStrip = null;
        rightStrip = null;
        topStrip = null;
        bottomStrip = null;
    }

    static { MultiME.classLoaded("n"); }
}
