/*
 * Drives the Demo route map through MultiME. start deletes the options record store so no password
 * is asked, launches and waits for MapCanvas; the tests then press keys and commands and check
 * RouteMap's static state (cursor through at(), node names and labels, distance, zoom) and the
 * pixels paint() returns. Where the next repaint clears a value, the check runs inside the same
 * event-thread task as the command. The password test relies on the store the first start leaves
 * behind.
 */
package demo;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import multime.MultiME;

public class DemoTest {
  /** A first start: a fresh options record store, so no password is asked. */
  void start() {
    boot();
    try {
      // A missing store throws; that case is ignored, since an absent store is what start needs.
      RecordStore.deleteRecordStore("Kupen");
    } catch (Exception noneYet) {
    }
    launch("Demo");
    waitFor("the map", () -> current() instanceof MapCanvas);
  }

  static void at(int x, int y) {
    // x and y are compared as one string, so a failure shows both coordinates at once.
    assertEquals(x + "," + y, RouteMap.curX + "," + RouteMap.curY);
  }

  void search(String text) {
    // Opens the street search TextBox, sets its text directly instead of typing keys, and confirms
    // with OK.
    command("Street search");
    ((TextBox) current()).setString(text);
    command("OK");
  }

  @Test
  public void startLoadsRegionZeroAndPaintsTheMapWithItsStreetBoxes() {
    start();
    // Region zero loads 6 nodes with the cursor at 2000,2000; the first paint clears showIntro and
    // fills pixel 3,3 with 0x800000.
    at(2000, 2000);
    assertEquals(6, RouteMap.nodeCount);
    assertEquals("B AVENUE", RouteMap.nodeNames[RouteMap.bottomLeftLabel]);
    assertEquals("2ND STREET", RouteMap.nodeNames[RouteMap.topLeftLabel]);
    Image map = paint();
    assertFalse(RouteMap.showIntro);
    assertEquals(0x800000, pixel(map, 3, 3));
  }

  @Test
  public void arrowsWalkToTheNextCrossingAndAddUpTheDistance() {
    start();
    // Each arrow jumps to the next crossing 1000 units away; the distance adds up the three moves
    // to 3000.
    gameKey(Canvas.RIGHT);
    at(3000, 2000);
    gameKey(Canvas.LEFT);
    at(2000, 2000);
    gameKey(Canvas.UP);
    at(2000, 3000);
    assertEquals(3000, RouteMap.distance);
    assertEquals("3RD STREET", RouteMap.nodeNames[RouteMap.topRightLabel]);
    // the device repaints at once after a key event, and that paint shows and clears the
    // distance, so the key goes straight to the canvas's handler here
    ui(() -> {
      MultiME.globalKeyPressed((Canvas) current(), '*');
      assertEquals(1, RouteMap.solved);
    });
    // Key 0 zeroes the distance and stores the current position in savedX.
    key('0');
    assertEquals(0, RouteMap.distance);
    assertEquals(RouteMap.curX, RouteMap.savedX);
  }

  @Test
  public void fireCyclesTheZoomAndTheCommandsStepIt() {
    start();
    // zoomLevel is forced to 1 so FIRE's cycle 1, 4, 8, 1 starts from a known value; Zoom In then
    // goes from 1 to 4 and Zoom Out from 4 to 2.
    RouteMap.zoomLevel = 1;
    gameKey(Canvas.FIRE);
    assertEquals(4, RouteMap.zoomLevel);
    gameKey(Canvas.FIRE);
    assertEquals(8, RouteMap.zoomLevel);
    gameKey(Canvas.FIRE);
    assertEquals(1, RouteMap.zoomLevel);
    command("Zoom In");
    assertEquals(4, RouteMap.zoomLevel);
    command("Zoom Out");
    assertEquals(2, RouteMap.zoomLevel);
    // solved is checked inside the command's task because the following repaint resets it.
    command("Distance(*)", () -> assertEquals(1, RouteMap.solved));
    command("Zero point(0)");
    assertEquals(0, RouteMap.distance);
  }

  @Test
  public void streetSearchWithNoneOneAndSeveralMatches() {
    start();
    // ZZZ gives a No such street screen whose TextBox takes a new text; B AV then matches one
    // street and jumps to it.
    search("ZZZ");
    assertEquals("No such street", current().getTitle());
    command("OK");
    ((TextBox) current()).setString("B AV");
    command("OK");
    assertTrue(current() instanceof MapCanvas);
    at(2000, 1000);
    // STREET matches three streets, which are listed; Cancel keeps the map and row 2 jumps to
    // 1000,3000.
    search("STREET");
    assertEquals("Found streets", current().getTitle());
    assertEquals(3, ((List) current()).size());
    command("Cancel");
    assertTrue(current() instanceof MapCanvas);
    search("STREET");
    ((List) current()).setSelectedIndex(2, true);
    command("OK");
    at(1000, 3000);
    // C AVENUE's edge is drawn blue: its start node is coded 5000 higher
    search("C AV");
    at(3000, 1000);
  }

  @Test
  public void landmarkJumpThenTheNextDirectionKeyGoesToTheNearestNode() {
    start();
    command("Landmarks");
    assertEquals(" CITY BANK", ((List) current()).getString(0));
    command("OK");
    // The first landmark puts the cursor at 1500,2000.
    at(1500, 2000);
    // the nearest endpoint down-right, on a street that is not a direction target of the start
    gameKey(Canvas.RIGHT);
    at(3000, 1000);
  }

  @Test
  public void regionReloadShowsItsName() {
    start();
    // After a move and a paint, reloading region zero puts the cursor back at 2000,2000; showIntro
    // is checked inside the OK task, before a repaint clears it.
    gameKey(Canvas.RIGHT);
    paint();
    command("Regions");
    assertEquals("MANHATTAN SOUTH", ((List) current()).getString(0));
    command("OK", () -> assertTrue(RouteMap.showIntro));
    at(2000, 2000);
  }

  @Test
  public void helpAboutAndExit() {
    start();
    command("Help");
    assertEquals("NYC HELP", current().getTitle());
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    command("About");
    assertEquals("About", current().getTitle());
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    command("Exit");
    // Exit from the map ends the app and returns to MultiME's List.
    assertTrue(current() instanceof List);
  }

  @Test
  public void passwordFormOnTheNextStartEndsTheAppOnAWrongCode() {
    start();
    // Exit here leaves the options store in place, so the relaunch asks for a password, and the
    // wrong code 1 ends the app.
    command("Exit");
    launch("Demo");
    assertEquals("Enter password", current().getTitle());
    ((javax.microedition.lcdui.TextField) ((Form) current()).get(0)).setString("1");
    command("OK");
    assertTrue(current() instanceof List);
    assertNull(app());
  }
}
