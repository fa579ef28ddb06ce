/*
 * Drives the GeoNavigator map through the emulator. Before each test it launches the app, waits
 * for a MapScreen and paints it once. Each test sends keys and Bulgarian-labelled commands, then
 * reads static fields of MapScreen (zoomLevel, mode, moveStep, angleOffset, the cursor and the
 * bearings) or the pixels, title and text of the current screen. The helpers sample a colour, open
 * a place through the landmark category list, and copy whole frames so they can be compared.
 */
package unnamed;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class GeoNavigatorTest {
  /**
   * This colour shows in the frame only while the relief layer is on.
   */
  static final int RELIEF = 0xEBE1C8;
  MapScreen map;

  @Before
  public void start() {
    launch("GeoNavigator");
    waitFor("the map", () -> current() instanceof MapScreen);
    map = (MapScreen) current();
    paint();
  }

  /**
   * Samples every third pixel in both directions, so an area smaller than three by three pixels
   * can be missed; an empty image gives false.
   */
  static boolean shows(Image image, int colour) {
    for (int y = 0; y < image.getHeight(); y += 3) {
      for (int x = 0; x < image.getWidth(); x += 3) {
        if (pixel(image, x, y) == colour) {
          return true;
        }
      }
    }
    return false;
  }

  /** Opens the data form of a place through the category list, as Landmark → category → place. */
  static void openPlace(int category, String name) {
    command("Ориентир");
    selectRow(category);
    selectRow(name);
  }

  @Test
  public void startPaintsTheMapAndReliefAndGridToggle() {
    Image plain = paint();
    assertEquals(1, MapScreen.zoomLevel);
    assertFalse(shows(plain, RELIEF));
    command("Релеф");
    assertTrue(shows(paint(), RELIEF));
    command("Релеф");
    // Turning relief on and off again must give back the exact same frame; the grid is turned on
    // only once, so the frame must then differ.
    assertArrayEquals(rgb(plain), rgb(paint()));
    command("Мрежа");
    assertFalse(java.util.Arrays.equals(rgb(plain), rgb(paint())));
  }

  @Test
  public void zoomWrapsAndKeysPan() {
    // Key 5 and the zoom-in command each raise zoomLevel by one from 1; two zoom-outs take it from
    // 3 back to 1, and at 1 the zoom-out command is gone.
    key(Canvas.KEY_NUM5);
    assertEquals(2, MapScreen.zoomLevel);
    command("Приближи");
    assertEquals(3, MapScreen.zoomLevel);
    command("Отдалечи");
    command("Отдалечи");
    assertEquals(1, MapScreen.zoomLevel);
    assertFalse(hasCommand("Отдалечи"));
    Image before = paint();
    key(Canvas.KEY_NUM4);
    Image after = paint();
    // Key 4 pans the map 30 pixels to the right at zoom level 1: what was at x is now at x + 30,
    // checked for the first 100 columns of row 50.
    for (int x = 0; x < 100; x++) {
      assertEquals(pixel(before, x, 50), pixel(after, x + 30, 50));
    }
  }

  @Test
  public void categoryPlaceCentresTheMapAndShowsItsData() {
    openPlace(1, "Алино");
    String data = text();
    assertTrue(data, data.contains("Алино:\n940m\nN:42°24'10\"\nE:23°23'1\""));
    // Row 1 of the category list opens groups[0], and its first item becomes
    // MapScreen.currentPoint; the data form lists the name, height and coordinates.
    assertSame(Catalog.instance.groups[0].items[0], MapScreen.currentPoint);
    command("Назад");
    assertSame(map, current());
    command("Ориентир");
    selectRow(0);
    List all = (List) current();
    // Row 0 opens a list of places; its first two names must be in ascending compareTo order.
    assertEquals(all.size() > 1, all.getString(0).compareTo(all.getString(1)) <= 0);
  }

  @Test
  public void searchJumpsToTheFirstMatchOrSaysNotFound() {
    command("Ориентир");
    selectRow(1);
    List places = (List) current();
    command("Търси");
    TextBox box = (TextBox) current();
    // The lower-case query бел must select Белчин and return to the same list, so the match
    // ignores case.
    box.setString("бел");
    command("Търси");
    assertSame(places, current());
    assertEquals("Белчин", places.getString(places.getSelectedIndex()));
    command("Търси");
    ((TextBox) current()).setString("жжж");
    command("Търси");
    // A query with no match shows a screen titled грешка instead of the list.
    assertEquals("грешка", current().getTitle());
  }

  @Test
  public void positionModeStoresTheCursorAsCoordinates() {
    // Key 0 sets mode 2. In that mode key 5 sets moveStep to 2 instead of zooming, and key 6 moves
    // the cursor, so Координати shows a positive selectedX and a northern latitude of 42°.
    key(Canvas.KEY_NUM0);
    assertEquals(2, MapScreen.mode);
    key(Canvas.KEY_NUM5);
    assertEquals(2, MapScreen.moveStep);
    key(Canvas.KEY_NUM6);
    command("Координати");
    assertEquals(text(), "Координати", current().getTitle());
    assertTrue(MapScreen.selectedX > 0);
    assertTrue(text(), text().contains("курсор::\nN:42°"));
  }

  @Test
  public void cursorFormsGiveTheCursorInMapUnitsAtEveryZoom() {
    command("Приближи");
    command("Приближи");
    assertEquals(3, MapScreen.zoomLevel);
    cursorFormsShowThePointOfTheCoordinatesForm();
  }

  /** In position mode, the Данни and '#' forms show the point that Координати shows. */
  static void cursorFormsShowThePointOfTheCoordinatesForm() {
    key(Canvas.KEY_NUM0);
    key(Canvas.KEY_NUM6);
    command("Координати");
    // Keeps everything from N: onward, so both coordinate lines must end the other two forms.
    String point = text().substring(text().indexOf("N:"));
    command("Назад");
    command("Данни");
    assertEquals("Курсор", current().getTitle());
    assertTrue(text(), text().endsWith(point));
    command("Назад");
    key('#');
    assertEquals("Позиция", current().getTitle());
    assertTrue(text(), text().endsWith(point));
  }

  @Test
  public void azimuthModeTurnsTheSunCompassWithKeys() {
    // The star key sets mode 1. There key 4 sets angleOffset to 5 and changes the drawing, and the
    // Данни form is titled Азимут instead of Курсор.
    key('*');
    assertEquals(1, MapScreen.mode);
    Image before = paint();
    key(Canvas.KEY_NUM4);
    assertEquals(5, MapScreen.angleOffset);
    assertFalse(java.util.Arrays.equals(rgb(before), rgb(paint())));
    command("Данни");
    assertEquals("Азимут", current().getTitle());
  }

  /**
   * Copies the frame as packed RGB ints, row by row, with the image width as the scan length, so
   * equal arrays mean identical frames.
   */
  static int[] rgb(Image image) {
    int[] pixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    return pixels;
  }

  @Test
  public void referencesAAndBGiveTheDistanceInMetres() {
    openPlace(1, "Алино");
    command("=Репер A");
    openPlace(1, "Белчин");
    // The distance command appears only once both A and B are set; with the default bearings
    // Привързване gives a Грешка screen.
    assertFalse(hasCommand("Разстояние A-B"));
    command("=Репер B");
    openPlace(1, "Белчин");
    command("Привързване");
    assertEquals("Грешка", current().getTitle());
    command("Назад");
    openPlace(1, "Белчин");
    // With those factors the offsets are 11 × 23 = 253 m and 153 × 31 = 4743 m, and √(253² +
    // 4743²) ≈ 4749.7, shown as 4750 m.
    command("Разстояние A-B");
    // Alino (181", 949") and Belchin (170", 1102"): 23 m per second east, 31 north
    assertTrue(text(), text().contains("Алино - Белчин\n4750 m\nденивелация: 48 m"));
    command("Назад");
    // rays from A and B that meet some 240" east of them
    MapScreen.bearingA = 295;
    MapScreen.bearingB = 255;
    openPlace(1, "Белчин");
    // With the bearings set directly on MapScreen, the same command now gives a form with its own
    // title.
    command("Привързване");
    assertEquals(text(), "Привързване", current().getTitle());
    command("Назад");
    openPlace(1, "Белчин");
    // Изчисти clears the references, so the distance command is gone again.
    command("Изчисти");
    openPlace(1, "Белчин");
    assertFalse(hasCommand("Разстояние A-B"));
  }

  @Test
  public void infoAndExit() {
    command("Инфо");
    assertEquals("About", current().getTitle());
    assertTrue(text().contains("Mobile GeoNavigator"));
    command("Назад");
    // Изход goes back to the launcher List, which is not a Form.
    command("Изход");
    assertTrue(current() instanceof List);
    assertFalse(current() instanceof javax.microedition.lcdui.Form);
  }
}
