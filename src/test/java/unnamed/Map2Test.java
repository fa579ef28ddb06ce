/*
 * Tests the map2 tile viewer. Each test launches it and waits until a MapCanvas2 is current with
 * ready set. tileColour gives the flat colour expected for each tile (level, index), so a pixel
 * shows which tile is painted. Tests cover the start tile and crosshair, panning into the next
 * tile, the zoom limits with their alerts, and leaving through the MultiME command.
 */
package unnamed;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class Map2Test {
  MapCanvas2 canvas;

  /**
   * Red rises with the level; green falls and blue rises with the index. Tile (1, 1) is 0x3CFC2B.
   */
  static int tileColour(int level, int index) {
    return (60 * level) << 16 | (255 - 3 * index) << 8 | (40 + 3 * index);
  }

  @Before
  public void start() {
    launch("map2");
    waitForCanvas();
    canvas = (MapCanvas2) current();
  }

  /** Waits for the tile, then for ConnectWaiter (it polls every 100 ms) to show the canvas. */
  void waitForCanvas() {
    waitFor("the map with its tile", () -> current() instanceof MapCanvas2 && ((MapCanvas2) current()).ready);
    // The 250 ms pause is longer than the 100 ms poll, so the second wait sees the canvas after
    // ConnectWaiter has switched to it.
    sleep(250);
    waitFor("the map with its tile", () -> current() instanceof MapCanvas2 && ((MapCanvas2) current()).ready);
  }

  void press(int gameAction) {
    waitFor("the map", () -> current() instanceof MapCanvas2 && ((MapCanvas2) current()).ready);
    gameKey(gameAction);
  }

  @Test
  public void startShowsTileL0I0WithTheCrossHair() {
    assertEquals(tileColour(0, 0), pixel(paint(), 50, 30));
    assertEquals(0, pixel(paint(), 95, 100));
    assertEquals("l: 0,i: 0", canvas.statusText);
  }

  @Test
  public void movingPastTheTileEdgeDownloadsTheNextTile() {
    command("Zoom +");
    waitForCanvas();
    assertEquals("l: 1,i: 0", canvas.statusText);
    // 101 right presses carry the view past x 200, where the second tile begins, so tile index 1
    // is fetched at level 1.
    for (int i = 0; i < 101; i++) {
      press(Canvas.RIGHT);
    }
    waitForCanvas();
    assertEquals(2, canvas.tileCount);
    assertEquals(1, canvas.tiles[1].index);
    assertEquals(200, canvas.tiles[1].pixelX);
    paint();
    assertEquals("l: 1,i: 1", canvas.statusText);
    assertTrue(canvas.offsetX > 0);
    // A tile point is drawn at its map x minus offsetX, so 200 − offsetX + 2 lies two pixels
    // inside tile (1, 1).
    assertEquals(tileColour(1, 1), pixel(paint(), 200 - canvas.offsetX + 2, 30));
  }

  @Test
  public void zoomGoesToChildAndParentTilesAndAlertsAtTheLimits() {
    // Level 0 is the lower limit and 3 the upper. Going past either shows an Alert titled ZoomOut
    // or ZoomIn, then the canvas again, and zooming out from 3 shows tile (2, 0).
    command("Zoom -");
    assertEquals("ZoomOut", ((Alert) current()).getTitle());
    waitForCanvas();
    for (int level = 1; level <= 3; level++) {
      command("Zoom +");
      waitForCanvas();
      assertEquals(level, canvas.level);
    }
    assertEquals(tileColour(3, 0), pixel(paint(), 50, 30));
    command("Zoom +");
    assertEquals("ZoomIn", ((Alert) current()).getTitle());
    waitForCanvas();
    command("Zoom -");
    waitForCanvas();
    assertEquals(2, canvas.level);
    assertEquals(tileColour(2, 0), pixel(paint(), 50, 30));
  }

  @Test
  public void multimeCommandLeavesTheAppAndStopsItsKeyRepeater() {
    // The thread is kept before leaving, so the wait checks that this same repeater stops.
    Thread repeater = canvas.keyRepeater;
    command("MultiME");
    assertTrue(current() instanceof List);
    waitFor("the key repeater to stop", () -> !repeater.isAlive());
  }
}
