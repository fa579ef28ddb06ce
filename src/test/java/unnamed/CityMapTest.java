/*
 * Checks the CityMap app by comparing pixels. Before each test it launches the app, checks that an
 * Alert with an image comes first, waits for the Map screen and keeps its first painted frame.
 * Tests then compare later paints against that frame for slice layout, arrow panning and its
 * limits, the About screen with its Ok command, and Exit back to the List.
 */
package unnamed;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;


public class CityMapTest {
  Image first;

  @Before
  public void start() {
    launch("CityMap");
    assertTrue(current() instanceof Alert);
    assertNotNull(((Alert) current()).getImage());
    waitFor("the map", () -> current() instanceof Map);
    first = paint();
  }

  @Test
  public void mapPaintsSlicesRowByRow() {
    // slice 1 at the top left, slice 2 beside it, slice 11 below it
    assertEquals(0x02F8A0, pixel(first, 20, 20));
    // Slices are numbered row by row, ten to a row and 40 pixels apart, so (60, 20) is in slice 2
    // and (20, 60) is in slice 11.
    assertEquals(0x04F6A0, pixel(first, 60, 20));
    assertEquals(0x16E4A0, pixel(first, 20, 60));
  }

  @Test
  public void arrowsMoveTheTopLeftSlice() {
    gameKey(Canvas.DOWN);
    gameKey(Canvas.RIGHT);
    // Down then right moves the view one slice each way, so slice 12, first painted at (60, 60),
    // is now at the top left; LEFT brings slice 11 there.
    assertEquals(pixel(first, 60, 60), pixel(paint(), 20, 20));
    gameKey(Canvas.LEFT);
    assertEquals(pixel(first, 20, 60), pixel(paint(), 20, 20));
  }

  @Test
  public void arrowsStopAtTheLastColumnAndRow() {
    // Twelve presses each way go past the ten columns and ten rows, so the view must stop at the
    // last slice rather than wrap.
    for (int i = 0; i < 12; i++) {
      gameKey(Canvas.RIGHT);
      gameKey(Canvas.DOWN);
    }
    // slice 100, the bottom right one
    assertEquals(0xC832A0, pixel(paint(), 20, 20));
  }

  @Test
  public void aboutShowsItsImageAndOkReturns() {
    Canvas map = (Canvas) current();
    command("About");
    waitFor("About", () -> current() instanceof About);
    Image about = paint();
    // The About screen is checked only at its centre pixel, which its image must cover.
    assertEquals(0xF0F0FF, pixel(about, about.getWidth() / 2, about.getHeight() / 2));
    command("Ok");
    waitFor("the map", () -> current() == map);
  }

  @Test
  public void exitReturnsToTheList() {
    command("Exit");
    // Exit leaves CityMap for the launcher List.
    waitFor("the List", () -> current() instanceof javax.microedition.lcdui.List);
  }
}
