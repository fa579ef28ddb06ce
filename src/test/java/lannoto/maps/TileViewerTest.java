/*
 * Runs the same tests against two tile-viewer apps, each with its own record store, which @Before
 * deletes before launching so that every run starts from the default view. Tiles are recognised by
 * colour: tile(x, y) puts the tile's column into red and its row into green, and BACKGROUND is
 * where no tile is drawn. showMap leaves the opening menu with FIRE and waits until tile 0,0 shows
 * at the top left; select moves down the menu and fires. Pixel checks poll with waitFor because a
 * tile can appear after its key has been handled.
 */
package lannoto.maps;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/** Both tile viewers, Maps (MapCanvas over MenuCanvas) and MapMidlet (MapCanvas2 over ListCanvas). */
@RunWith(Parameterized.class)
public class TileViewerTest {
  /**
   * The colour painted where no tile covers the screen.
   */
  static final int BACKGROUND = 0xDEE6EF;

  @Parameters(name = "{0}")
  public static Collection<Object[]> apps() {
    // Each row is the app's name on the MultiME List and the record store it saves its view in.
    return Arrays.asList(new Object[][] { { "Maps", "MapsAcme" }, { "MapMidlet", "MapsJTN" } });
  }

  final String app;
  final String store;

  public TileViewerTest(String app, String store) {
    this.app = app;
    this.store = store;
  }

  static int tile(int x, int y) {
    // Red 40 + 60x, green 40 + 60y, blue 200: tile(1, 0) is 0x6428C8.
    return (40 + x * 60) << 16 | (40 + y * 60) << 8 | 200;
  }

  @Before
  public void start() throws Exception {
    boot();
    try {
      RecordStore.deleteRecordStore(store);
    } catch (Exception noneYet) {
    }
    launch(app);
  }

  void showMap() {
    gameKey(Canvas.FIRE);
    // Each poll paints afresh until the pixel matches.
    waitFor("tile 0,0 at the top left", () -> pixel(paint(), 10, 10) == tile(0, 0));
  }

  void select(int row) {
    for (int i = 0; i < row; i++) {
      gameKey(Canvas.DOWN);
    }
    gameKey(Canvas.FIRE);
  }

  @Test
  public void menuWrapsAndFirePicks() {
    // UP from the first row wraps to the last and DOWN wraps back, so FIRE still picks the map;
    // later, UP from the menu's first row reaches Exit.
    gameKey(Canvas.UP);
    gameKey(Canvas.DOWN);
    showMap();
    waitFor("tile 1,0 beside it", () -> pixel(paint(), 140, 10) == tile(1, 0));
    waitFor("tile 0,1 below it", () -> pixel(paint(), 10, 140) == tile(0, 1));
    gameKey(Canvas.FIRE);
    gameKey(Canvas.UP);
    gameKey(Canvas.FIRE);
    waitFor("the List after Exit", () -> current() instanceof List);
  }

  @Test
  public void arrowsPanAThirdOfTheScreen() {
    showMap();
    // The pan step is a third of the shorter side; after RIGHT, tile 1,0 begins at x 128 - step,
    // so 2 pixels past that lies inside it, e.g. x 50 when the step is 80.
    int step = Math.min(current().getWidth(), current().getHeight()) / 3;
    gameKey(Canvas.RIGHT);
    waitFor("panned", () -> pixel(paint(), 128 - step + 2, 10) == tile(1, 0));
    gameKey(Canvas.DOWN);
    waitFor("panned", () -> pixel(paint(), 128 - step + 2, 128 - step + 2) == tile(1, 1));
  }

  @Test
  public void zoomKeysAndMenuItemsHalveAndDoubleTheTiles() {
    showMap();
    key(Canvas.KEY_NUM1);
    int half = current().getWidth() / 2;
    waitFor("zoomed out", () -> pixel(paint(), half / 2 + 64 + 5, current().getHeight() / 4 + 5) == tile(1, 0));
    // After key 1 halves the tiles, the corner pixel shows BACKGROUND; key 3 puts tile 0,0 back
    // there.
    assertEquals(BACKGROUND, pixel(paint(), 2, 2));
    key(Canvas.KEY_NUM3);
    waitFor("zoomed in", () -> pixel(paint(), 10, 10) == tile(0, 0));
    gameKey(Canvas.FIRE);
    // Menu rows 2 and 1 zoom out and in, as keys 1 and 3 do.
    select(2);
    waitFor("zoomed out", () -> pixel(paint(), 2, 2) == BACKGROUND);
    gameKey(Canvas.FIRE);
    select(1);
    waitFor("zoomed in", () -> pixel(paint(), 10, 10) == tile(0, 0));
  }

  @Test
  public void resetPutsTileZeroTopLeft() {
    showMap();
    gameKey(Canvas.RIGHT);
    key(Canvas.KEY_NUM1);
    gameKey(Canvas.FIRE);
    // Row 3 undoes both the pan and the zoom.
    select(3);
    waitFor("reset", () -> pixel(paint(), 10, 10) == tile(0, 0));
  }

  @Test
  public void exitSavesTheViewAndTheNextStartRestoresIt() throws Exception {
    showMap();
    gameKey(Canvas.RIGHT);
    gameKey(Canvas.DOWN);
    gameKey(Canvas.FIRE);
    gameKey(Canvas.UP);
    gameKey(Canvas.FIRE);
    waitFor("the List", () -> current() instanceof List);
    RecordStore saved = RecordStore.openRecordStore(store, false);
    // Exit saves the view as a 12-byte first record, which the relaunch reads back to show tile
    // 1,1 at the panned spot.
    assertEquals(12, saved.getRecord(1).length);
    saved.closeRecordStore();

    launch(app);
    gameKey(Canvas.FIRE);
    int step = Math.min(current().getWidth(), current().getHeight()) / 3;
    waitFor("the saved view", () -> pixel(paint(), 128 - step + 2, 128 - step + 2) == tile(1, 1));
  }

  @Test
  public void tilesAreJpgWhenThePngProbeFails() {
    File probe = new File("target/classes/10001000.png");
    File aside = new File("target/classes/10001000.png.aside");
    // Moving the probe tile aside makes the png probe fail, so the suffix becomes .jpg; finally
    // puts it back for the other tests.
    assertTrue(probe.renameTo(aside));
    try {
      gameKey(Canvas.FIRE);
      String suffix = app.equals("Maps") ? MapCanvas.imageSuffix : MapCanvas2.imageSuffix;
      assertEquals(".jpg", suffix);
      sleep(300);
      // 300 ms after FIRE, the spot of tile 1,0 still shows BACKGROUND.
      assertEquals(BACKGROUND, pixel(paint(), 140, 10));
    } finally {
      aside.renameTo(probe);
    }
  }
}
