/*
 * Boots the emulator, launches CityMap from the List (through an Alert to a map Canvas), pans it,
 * leaves with the MultiME command back to that same List, then relaunches it.
 */
package multime;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MultiMETest {
  @Test
  public void listStartsAnAppAndItsOwnCommandLeavesIt() {
    boot();
    List list = (List) current();
    assertEquals("CityMap", list.getString(list.size() - 1));

    launch("CityMap");
    assertTrue(current() instanceof Alert);
    waitFor("the map", () -> current() instanceof Canvas);
    Image first = paint();
    gameKey(Canvas.RIGHT);
    // A RIGHT key must change the pixel at (20, 20), so the key reaches the map and it repaints
    // shifted.
    assertNotEquals(pixel(first, 20, 20), pixel(paint(), 20, 20));

    command("MultiME");
    waitFor("the List", () -> current() == list);

    launch("CityMap");
    waitFor("the map", () -> current() instanceof Canvas);
    Image again = paint();
    // The relaunched map must match the first frame along the top 60 pixels of row 0, so the
    // relaunch does not keep the earlier pan.
    for (int x = 0; x < 60; x++) {
      assertEquals(pixel(first, x, 0), pixel(again, x, 0));
    }
  }
}
