/*
 * Shows a scrollable, zoomable map built from 128-pixel tile images on a canvas that also serves
 * as a menu list. Key presses and menu choices move the view center or change the zoom level, and
 * then startLoader stops any running background loader and starts a new one. The loader works out
 * which tiles cover the screen, loads each missing tile and shrinks it when zoomed out, and links
 * it into a list headed by a dummy node, which paint walks. Most state is static and shared
 * between the UI thread and the loader thread, and the cancelled flag coordinates them. saveState
 * and loadState keep the center and zoom in record 1 of a record store.
 */
package lannoto.maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
        A J2ME canvas for viewing map tile images at different zoom levels.

*/

public class MapCanvas2 extends ListCanvas
{
    /**
     * Reports the class as loaded through MultiME when it initializes; staticClinitSuperClone
     * repeats the same call.
     */
    static
    {
        MultiME.classLoaded ("lannoto.maps.f");
    }

    /**
            Possible extensions for tile images.

    */

    static String [] imageExtensions = new String [] {
            ".png",
            ".jpg"
    };

    /**
            Suffix for tile images.

    */

    static String imageSuffix;

    /**
            Head of the linked list of tile images.

    */

    Tile tileHead = new Tile ();

    /**
            Creates MapCanvas2.

            @param  midlet                  parent MIDlet
    */

    public MapCanvas2 (MapMidlet midlet)
    {
        this.midlet = midlet;

        // If the store cannot be opened, the error is only printed, and later saveState and
        // loadState calls end in their own catch blocks.
        try
        {
            recordStore =
                    MultiME.openRecordStore ("MapsJTN", true, "lannoto.maps.f");
        }
            catch (Exception ex)
            {
                MultiME.out.println ("Error: " + ex);
            }

        // onSelect matches these by index (0 map, 1 zoom in, 2 zoom out, 3 reset, 4 exit), so
        // reordering them means changing onSelect too.
        menuItems = new String [5];
        menuItems [0] = "Map";
        menuItems [1] = "Zoom in (3)";
        menuItems [2] = "Zoom out (1)";
        menuItems [3] = "Reset";
        menuItems [4] = "Exit";

        headerLines = new String [5];
        headerLines [0] = "Maps";
        headerLines [1] = "Created by Mapleton Labs";
        headerLines [2] = "Copyright(c) 2005";
        headerLines [3] = "All Rights Reserved.";
        headerLines [4] = "Free Software to You!";

        // A step in screen pixels, a third of the shorter side; keyPressed multiplies it by
        // zoomLevel because the center is kept in full-resolution pixels. A 176x208 screen gives
        // 58, so at zoom 4 each press moves the center 232.
        moveStep = Math.min (getWidth (), getHeight ()) / 3;

        // With zoom 1, this center puts tile (0,0) at the screen origin: marginX = 88 - 176/2 = 0
        // on a 176-wide screen.
        centerX = getWidth () / 2;
        centerY = getHeight () / 2;

        // The runnable is only built here; loading starts once resetTiles or a key press calls
        // startLoader.
        createLoader ();
    }

    /**
            Detects tile image format, drops all loaded tiles and reloads them.

    */

    void resetTiles ()
    {
        // Probes for tile (0,0) as a PNG; any failure switches every later tile load to the JPG
        // suffix.
        int formatIndex = 0;
        try
        {
            MultiME.createImage ("/10001000.png", "lannoto.maps.f");
        }
            catch (Exception ex)
            {
                formatIndex = 1;
            }
        imageSuffix = imageExtensions [formatIndex];

        // Emptying the list makes the next loader reload every visible tile with the chosen
        // suffix.
        tileHead.next = null;

        startLoader ();
        repaint ();
    }

    /**
            Called on menu item select.

            @param  index                   menu item index
    */

    void onSelect (int index)
    {

        // Exit saves center and zoom before quitting.
        if (index == 4)
        {
            saveState ();
            midlet.quit ();
        }

        if (index == 0)
        {
            // Restores the saved center and zoom, then reloads tiles from scratch.
            loadState ();
            resetTiles ();
        }

        // Zoom in calls changeZoom(false) because zoomLevel is a shrink factor: a smaller value
        // shows more detail.
        if (index == 1)
        {
            changeZoom (false);
            startLoader ();
            repaint ();
        }

        if (index == 2)
        {
            changeZoom (true);
            startLoader ();
            repaint ();
        }

        if (index == 3)
        {
            // Back to zoom 1 and the starting center, which puts tile (0,0) at the top left.
            zoomLevel = 1;

            centerX = getWidth () / 2;
            centerY = getHeight () / 2;

            tileSize = TILE_PIXELS / zoomLevel;

            resetTiles ();
        }
    }

    /**
            Paints map canvas.

            @param  graphics                graphics context
    */

    public void paint (Graphics graphics)
    {
        // menuMode comes from ListCanvas; while it is set, the menu list is drawn instead of the
        // map.
        if (menuMode)
            super.paint (graphics);
        
        else
        {
            // The background fill shows through wherever a tile is missing, failed to load or was
            // cancelled.
            graphics.setColor (0xde, 0xe6, 0xef);
            graphics.fillRect (0, 0, getWidth (), getHeight ());

            // Starts after the dummy head, and skips tiles that have no image.
            for (Tile tile = tileHead.next; tile != null; tile = tile.next)
            {
                if (tile.image != null)
                {
                    graphics.drawImage
                            (tile.image, tile.screenX, tile.screenY, Graphics.TOP | Graphics.LEFT);
                }
            }


            // Outlines the middle half of the screen.
            graphics.setColor (0, 255, 0);
            graphics.drawRect (getWidth () / 4, getHeight () / 4, getWidth () / 2, getHeight () / 2);
        }
    }

    /**
            Called when key is held down.

            @param  keyCode                 key code
    */

    public void keyRepeated (int keyCode)
    {
        // Holding a key repeats the same move or zoom.
        keyPressed (keyCode);
    }

    /**
            Called when key is clicked.

            @param  keyCode                 key code
    */

    public void keyPressed (int keyCode)
    {
        if (menuMode)
            super.keyPressed (keyCode);

        else
        {
            if (keyCode == keyFire)
                menuMode = true;

            else
            {
                // Moves in full-resolution units, so the on-screen shift stays moveStep pixels at
                // every zoom level.
                if (keyCode == keyLeft)
                    centerX -= moveStep * zoomLevel;
    
                else if (keyCode == keyRight)
                    centerX += moveStep * zoomLevel;
    
                else if (keyCode == keyUp)
                    centerY -= moveStep * zoomLevel;
    
                else if (keyCode == keyDown)
                    centerY += moveStep * zoomLevel;
    
                else if (keyCode == '1')
                    changeZoom (true);
    
                else if (keyCode == '3')
                    changeZoom (false);
            }

            // This runs for every key in map mode, fire and unmapped keys included, so the loader
            // always restarts.
            startLoader ();
            repaint ();
        }
    }

    /**
            Save view center to record store.

    */

    void saveState ()
    {
        // Three 4-byte ints: centerX, centerY, zoomLevel.
        int recordSize = 12;

        ByteArrayOutputStream outputStream =
                new ByteArrayOutputStream (recordSize);

        DataOutputStream data = new DataOutputStream (outputStream);

        try
        {
            data.writeInt (getWidth () / 2);
            data.writeInt (getHeight () / 2);
            data.writeInt (1);
            data.flush ();

            byte [] record = outputStream.toByteArray ();

            // A default record (screen center, zoom 1) is added only while the store is empty, so
            // record 1 exists before setRecord overwrites it; record IDs start at 1.
            if (recordStore.getNumRecords () < 1)
                recordStore.addRecord (record, 0, recordSize);

            data.close ();

            outputStream =
                    new ByteArrayOutputStream (recordSize);

            data = new DataOutputStream (outputStream);

            // The live state replaces record 1 in the same field order loadState reads.
            data.writeInt (centerX);
            data.writeInt (centerY);
            data.writeInt (zoomLevel);
            data.flush ();

            record = outputStream.toByteArray ();

            recordStore.setRecord (1, record, 0, recordSize);

            data.close ();
        }
            catch (Exception ex)
            {
                MultiME.out.println ("Error: " + ex);
            }
    }

    /**
            Load view center from record store.

    */

    void loadState ()
    {
        try
        {
            // If record 1 is missing or the read fails, the error is printed and the current view
            // stays as it was.
            byte [] record = recordStore.getRecord (1);

            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream (record);

            DataInputStream data = new DataInputStream (inputStream);

            centerX = data.readInt ();
            centerY = data.readInt ();
            zoomLevel = data.readInt ();

            // For example, a saved zoom of 4 gives 32-pixel tiles.
            tileSize = TILE_PIXELS / zoomLevel;

            // Tiles of the previous zoom are dropped so none is reused at the wrong size.
            tileHead.next = null;

            data.close ();
        }
            catch (Exception ex)
            {
                MultiME.out.println ("Error: " + ex);
            }
    }

    /**
            Increases or decreases zoom level.

            @param  increase                increase zoom?
    */

    void changeZoom (boolean increase)
    {
        // The running loader stops first, so it links no tile of the old level into the list.
        cancelled = true;

        try
        {
            // join returns quickly, because the loader checks cancelled after each tile and each
            // sampled pixel.
            if (loaderThread != null)
                loaderThread.join ();
        }

        catch (InterruptedException ex)
        {
        }

        // zoomLevel moves through 1, 2, 4 and 8, giving tileSize 128, 64, 32 and 16, so tileSize
        // times zoomLevel is always 128.
        if (increase)
        {
            zoomLevel *= 2;

            if (zoomLevel > 8)
                zoomLevel = 8;

            tileSize = TILE_PIXELS / zoomLevel;

            // Every cached tile was scaled for the old level, so the list is emptied.
            tileHead.next = null;
        }

        else
        {
            zoomLevel /= 2;

            if (zoomLevel < 1)
                zoomLevel = 1;

            tileSize = TILE_PIXELS / zoomLevel;

            tileHead.next = null;
        }
    }

    /**
            Attempts to load and scale tile image.

            @param  tile                    tile image
    */

    void loadTileImage (Tile tile)
    {
        try
        {
            // The name joins 1000+tileX and 1000+tileY, so tile (2,5) is "/10021005" plus the
            // suffix; exceptions are swallowed and leave the image null for paint to skip.
            tile.image = MultiME.createImage
                    ("/" + (1000 + tile.tileX) + (1000 + tile.tileY) + imageSuffix, "lannoto.maps.f");

            // At zoom 1 the 128-pixel image is used as loaded.
            if (zoomLevel > 1 && tile.image != null)
                scaleTile (tile);
        }
            catch (Exception ex)
            {
            }
    }

    /**
            Scale tile image to new zoom level.

            @param  tile                    tile image
    */

    void scaleTile (Tile tile)
    {
        try
        {
            // Copies the full 128x128 ARGB tile into the shared buffer with a scan length of 128;
            // only one loader runs at a time, so the buffers are not shared during use.
            if (! cancelled)
                tile.image.getRGB (pixelBuffer, 0, TILE_PIXELS, 0, 0, TILE_PIXELS, TILE_PIXELS);

            // Each output pixel comes from a zoomLevel x zoomLevel block; since tileSize*zoomLevel
            // is 128, reads stay inside pixelBuffer.
            for (int y = 0; y < tileSize; y ++)
            {
                for (int x = 0; x < tileSize; x ++)
                {
                    tileBuffer [y * tileSize + x] = sampleTile (pixelBuffer, x, y);

                    // Checking after each pixel lets a zoom change or restart stop the loader
                    // without waiting for the whole tile.
                    if (cancelled)
                        break;
                }

                if (cancelled)
                    break;
            }

            if (! cancelled)
                tile.image = Image.createRGBImage (tileBuffer, tileSize, tileSize, false);
        }
            catch (Exception ex)
            {
                MultiME.out.println ("Error: " + ex);

                tile.image = null;
            }

        // A cancelled tile loses its image and gets tile numbers -1, so findTile no longer matches
        // it to its real position and a later loader loads that tile afresh.
        if (cancelled)
        {
            tile.image = null;
            tile.tileX = -1;
            tile.tileY = -1;
        }
    }

    /**
            Returns pixel value after resampling higher-resolution tile.  Takes the minimum of each color channel over the sampled block.

            @param  pixels                  source pixel buffer
            @param  x, y                    location to resample
    */

    int sampleTile (int [] pixels, int x, int y)
    {
        int pixel;
        int minBlue, minGreen, minRed;

        // Each minimum starts at its channel mask, the largest value in place, so the first pixel
        // always sets it.
        pixel = 0;
        minBlue = 0xff;
        minGreen = 0xff00;
        minRed = 0xff0000;

        for (int sy = 0; sy < zoomLevel; sy ++)
        {
            for (int sx = 0; sx < zoomLevel; sx ++)
            {
                // Example: at zoom 2, x=3, y=1, sy=1, sx=0 reads (2+1)*128+6 = 390.
                int i = (y * zoomLevel + sy) * TILE_PIXELS + (x * zoomLevel + sx);
                pixel = pixels [i];

                // Channels are compared masked but unshifted; order is kept within a channel, so
                // this needs no shifts.
                if ((pixel & 0xff) < minBlue)
                    minBlue = pixel & 0xff;

                if ((pixel & 0xff00) < minGreen)
                    minGreen = pixel & 0xff00;

                if ((pixel & 0xff0000) < minRed)
                    minRed = pixel & 0xff0000;
            }
        }

        // A dark pixel anywhere in the block darkens the result, channel by channel.
        return minBlue | minGreen | minRed;
    }

    /**
            Return tile at specified coordinates.

            @param  tileX, tileY            tile coordinates
            @return                         tile image

    */

    Tile findTile (int tileX, int tileY)
    {
        // A linear search that returns the first match, or null when no tile has these numbers.
        Tile found = null;

        for (Tile tile = tileHead.next; tile != null; tile = tile.next)
        {
            if (tile.tileX == tileX && tile.tileY == tileY)
            {
                found = tile;
                break;
            }
        }

        return found;
    }

    /**
            Create runnable that loads the visible tile images.

    */

    void createLoader ()
    {
        tileLoader = new Runnable ()
        {
            static
            {
                MultiME.classLoaded ("lannoto.maps.d");
            }

            public void run ()
            {
                // marginX/Y is the screen's top-left corner in scaled pixels. Example: centerX
                // 400, zoom 2, width 176 gives 200-88 = 112; with tileSize 64, tiles 1 to 4 load
                // and tile 1 lands at screenX 64-112 = -48.
                int marginX =
                        centerX / zoomLevel - getWidth () / 2;

                int marginY =
                        centerY / zoomLevel - getHeight () / 2;

                int tileStartX =
                        (centerX / zoomLevel - getWidth () / 2) / tileSize;

                int tileStartY =
                        (centerY / zoomLevel - getHeight () / 2) / tileSize;

                int tileEndX =
                        (centerX / zoomLevel + getWidth () / 2) / tileSize + 1;

                int tileEndY =
                        (centerY / zoomLevel + getHeight () / 2) / tileSize + 1;

                // Every cached tile starts as hidden; tiles inside the range are marked visible
                // again below, and new tiles start visible.
                for (Tile tile = tileHead.next; tile != null; tile = tile.next)
                    tile.visible = false;

                for (int y = tileStartY; y < tileEndY; y ++)
                {
                    for (int x = tileStartX; x < tileEndX; x ++)
                    {
                        Tile found = findTile (x, y);

                        if (found == null)
                        {
                            Tile tile = new Tile ();
                            tile.tileX = x;
                            tile.tileY = y;

                            // The image is loaded and scaled before the tile is linked, so paint
                            // only meets tiles whose loading is over.
                            loadTileImage (tile);

                            tile.screenX = x * tileSize - marginX;
                            tile.screenY = y * tileSize - marginY;

                            // New tiles go right after the dummy head.
                            tile.next = tileHead.next;
                            tileHead.next = tile;

                            // Repainting after each new tile makes tiles appear one by one.
                            repaint ();
                        }

                        else
                        {
                            found.screenX = x * tileSize - marginX;
                            found.screenY = y * tileSize - marginY;
                            found.visible = true;
                        }

                        if (cancelled)
                            break;
                    }

                    if (cancelled)
                        break;
                }

                // Pruning runs only after a full pass; after a cancel, tiles not yet reached would
                // wrongly count as hidden.
                if (! cancelled)
                {
                    Tile tile = tileHead.next;
                    Tile prevTile = tileHead;

                    while (tile != null)
                    {
                        if (! tile.visible)
                        {
                            // Releases the image; prevTile stays put, so consecutive hidden tiles
                            // are all unlinked.
                            tile.image = null;
                            prevTile.next = tile.next;
                        }

                        else
                            prevTile = tile;

                        tile = tile.next;
                    }

                    repaint ();
                }
            }

            // Repeats the call made by the anonymous class's static block.
            public static void staticClinitSuperClone ()
            {
                MultiME.classLoaded ("lannoto.maps.d");
            }

            public static void staticSuperCleaningRoutine ()
            {
            }
        };
    }

    /**
            Cancel the running loader thread and start a new one.

    */

    void startLoader ()
    {
        // Sets cancelled and polls every 50 ms until the old thread ends; an interrupted sleep
        // stops the wait.
        while (loaderThread != null && loaderThread.isAlive ())
        {
            cancelled = true;

            try
            {
                Thread.sleep (50);
            }
            
            catch (Exception ex)
            {
                break;
            }
        }

        // Cleared before starting, or the new loader would stop at its first check.
        cancelled = false;

        loaderThread = new Thread (tileLoader);
        // Lowest priority keeps key handling and painting ahead of tile loading.
        loaderThread.setPriority (Thread.MIN_PRIORITY);
        loaderThread.start ();
    }

    /**
            Re-runs the static initialization.

    */

    public static void staticClinitSuperClone ()
    {
        MultiME.classLoaded ("lannoto.maps.f");
        imageExtensions = new String [] {
                ".png",
                ".jpg"
        };
        // Restores the declared starting values; imageSuffix, the center and moveStep are set
        // again by resetTiles and the constructor instead.
        tileSize = TILE_PIXELS;
        zoomLevel = 1;
        pixelBuffer = new int [TILE_PIXELS * TILE_PIXELS];
        // tileSize is reset first, so this buffer is 128*128 again.
        tileBuffer = new int [tileSize * tileSize];
        cancelled = false;
    }

    /**
            Clears the static state.

    */

    public static void staticSuperCleaningRoutine ()
    {
        // Afterwards, staticClinitSuperClone and a new canvas are needed before the loader runs,
        // since it divides by zoomLevel and tileSize.
        imageExtensions = null;
        imageSuffix = null;
        moveStep = 0;
        centerX = 0;
        centerY = 0;
        tileSize = 0;
        midlet = null;
        zoomLevel = 0;
        pixelBuffer = null;
        tileBuffer = null;
        recordStore = null;
        cancelled = false;
        tileLoader = null;
        loaderThread = null;
    }

    /**
            Move step.

    */

    static int moveStep;

    /**
            Current center.

    */

    static int centerX, centerY;

    /**
            Width of tile image at zoom level 1.

    */

    static final int TILE_PIXELS = 128;

    /**
            Actual tile size, based on current zoom level.

    */

    static int tileSize = TILE_PIXELS;

    /**
            Parent MIDlet.

    */
    
    static MapMidlet midlet;
    
    /**
            Current zoom level.

    */

    static int zoomLevel = 1;

    /**
            Source pixel buffer for resampling high-resolution image.

    */

    static int [] pixelBuffer = new int [TILE_PIXELS * TILE_PIXELS];

    /**
            Target pixel buffer for resampling high-resolution image.

    */

    static int [] tileBuffer = new int [tileSize * tileSize];

    /**
            RecordStore for saving map states.

    */

    static RecordStore recordStore;

    /**
            Set to make the running tile loader stop.

    */

    static volatile boolean cancelled = false;

    /**
            Runnable to load tile images.

    */

    static Runnable tileLoader;

    /**
            Tile loader thread.

    */

    static Thread loaderThread;

    /**
            Tile image.

    */

    class Tile
    {
        /**
                Image tile number.

        */

        int tileX, tileY;

        /**
                Image screen position.

        */

        int screenX, screenY;

        /**
                Image.

        */

        Image image;

        /**
                Is tile still within the view?

        */

        boolean visible = true;

        /**
                Next tile image.
    
        */

        Tile next;

        /**
         * Reports Tile as loaded through MultiME; staticClinitSuperClone below repeats the call.
         */
        static
        {
            MultiME.classLoaded ("lannoto.maps.e");
        }

        public static void staticClinitSuperClone ()
        {
            MultiME.classLoaded ("lannoto.maps.e");
        }

        public static void staticSuperCleaningRoutine ()
        {
        }
    }

}
