/*
 * Drives the Gis map through MultiME. @Before launches it, waits for its GameCanvas and takes the
 * private camera by reflection; at() then turns map points into screen pixels of a painted image.
 * Held keys go through hold, which presses, waits while the canvas keeps moving the view, and only
 * then releases; after such moves requestRedraw comes before paint so the image shows the new
 * view. The tests cover drawing, scrolling, the zoom limits, the picture view and the search form
 * with its Locate command.
 */
package main;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.Camera;
import unnamed.GameCanvas;
import unnamed.ImageCanvas;
import unnamed.SearchForm;

public class GisTest {
  static final int SQUARE = 0x7800A0; // sprite 4 of images.png
  /**
   * Set anew by start before each test.
   */
  Gis gis;
  GameCanvas map;
  Camera camera;

  @Before
  public void start() throws Exception {
    launch("Gis");
    gis = (Gis) app();
    waitFor("the map", () -> current() instanceof GameCanvas);
    map = (GameCanvas) current();
    // camera is private in Gis; reflection gets the instance the canvas draws with.
    Field field = Gis.class.getDeclaredField("camera");
    field.setAccessible(true);
    camera = (Camera) field.get(gis);
  }

  /** The screen pixel of a map point, in the image the canvas paints. */
  int at(Image image, int x, int y) {
    // The camera converts the map point to screen x and y, which are then read from the image
    // paint() returned.
    return pixel(image, camera.transformX(x, y), camera.transformY(x, y));
  }

  void search(String word) {
    ((SearchForm) current()).filterField.setString(word);
    command("Filter");
  }

  @Test
  public void startDrawsAreasLinesAndPointSprites() {
    Image image = paint();
    // The starting zoom is 16384; the sprite at 146,56 shows, the line at 50,100 is black, and the
    // area at 30,30 is filled.
    assertEquals(16384, camera.zoom);
    assertEquals(SQUARE, at(image, 146, 56));
    assertEquals(0, at(image, 50, 100) & 0xFFFFFF);
    assertNotEquals(0xFFFFFF, at(image, 30, 30));
  }

  @Test
  public void theSoftKeyOfMultiMEsOwnCommandLeavesTheMapThatHasNoListener() {
    // SOFT2 carries MultiME's own command; since the map has no listener for it, the press ends
    // the app and app() becomes null.
    softKey("SOFT2");
    waitFor("the List", () -> app() == null);
  }

  /** Holds the key while the canvas thread repaints, until the condition holds. */
  void hold(int gameAction, java.util.function.BooleanSupplier until) {
    // The release comes only once the condition holds, so how far the view moved depends on how
    // many repaints ran while the key was held.
    int key = map.getKeyCode(gameAction);
    ui(() -> access().keyPressed(key));
    waitFor("the map to move", until);
    ui(() -> access().keyReleased(key));
  }

  @Test
  public void heldArrowsScrollTheMapTenPixelsAStep() {
    paint();
    int x = camera.transformX(150, 60);
    hold(Canvas.RIGHT, () -> camera.transformX(150, 60) < x);
    int moved = x - camera.transformX(150, 60);
    // Whole steps only: e.g. two steps move the point 20 pixels.
    assertEquals(0, moved % 10);
    assertEquals(SQUARE, at(paint(), 146, 56));
  }

  @Test
  public void zoomKeysScaleTheMapAndSwitchTheDetailLayer() {
    // The detail at 60,130 is coloured at low zoom and black once zoom reaches 20000, and becomes
    // coloured again below it.
    assertNotEquals(0, at(paint(), 60, 130) & 0xFFFFFF);
    hold(Canvas.GAME_A, () -> camera.zoom >= 20000);
    GameCanvas.requestRedraw();
    assertEquals(0, at(paint(), 60, 130) & 0xFFFFFF);
    hold(Canvas.GAME_B, () -> camera.zoom < 20000);
    GameCanvas.requestRedraw();
    assertNotEquals(0, at(paint(), 60, 130) & 0xFFFFFF);
    // zooming out as far as it goes keeps the map drawable, and it zooms in again from there
    hold(Canvas.GAME_B, () -> camera.zoom <= 4);
    // Holding zoom-out another 300 ms after zoom reaches 4 must leave it at 4, and zooming in must
    // still work from there.
    hold(Canvas.GAME_B, () -> { sleep(300); return true; });
    assertEquals(4, camera.zoom);
    hold(Canvas.GAME_A, () -> camera.zoom > 4);
    GameCanvas.requestRedraw();
    paint();
  }

  @Test
  public void fireOnAPictureShowsItAndAnyKeyReturns() {
    paint();
    // FIRE near a picture opens ImageCanvas; its image arrives after the switch, so it is awaited,
    // and it must be as wide as the map.
    gameKey(Canvas.FIRE);
    waitFor("the picture canvas", () -> current() instanceof ImageCanvas);
    ImageCanvas picture = (ImageCanvas) current();
    waitFor("the picture", () -> picture.image != null);
    assertEquals(map.getWidth(), picture.image.getWidth());
    int colour = pixel(paint(), 40, 60);
    // Checked per channel with a tolerance of 12: red near 90, blue near 200.
    assertEquals(90, colour >> 16, 12);
    assertEquals(200, colour & 0xFF, 12);
    key(Canvas.KEY_NUM1);
    assertSame(map, current());
  }

  @Test
  public void fireAwayFromPicturesSearchesAndLocateCentresTheMapOnAHit() {
    paint();
    // scroll until the pictures are far from the centre and Market Hall is nearest
    hold(Canvas.LEFT, () -> camera.transformX(88, 110) >= 150);
    GameCanvas.requestRedraw();
    paint();
    gameKey(Canvas.FIRE);
    waitFor("the search form", () -> current() instanceof SearchForm);
    SearchForm form = (SearchForm) current();

    search("nowhere");
    // An unknown word leaves the list empty, and the status line counts the hits.
    assertEquals(0, form.resultList.size());
    assertEquals("Found so far: 0", form.statusItem.getText());
    // The misspelt word still finds 2 entries, the second being Station Square.
    search("Stattion");
    assertEquals(2, form.resultList.size());
    assertEquals("Found so far: 2", form.statusItem.getText());
    assertEquals("Station Square", form.resultList.getString(1));
    form.resultList.setSelectedIndex(1, true);
    command("Locate");
    assertSame(map, current());
    // After Locate the point's screen position matches the camera's view position to within 1
    // pixel.
    assertEquals(camera.getViewX(), camera.transformX(150, 60), 1);
    assertEquals(camera.getViewY(), camera.transformY(150, 60), 1);

    GameCanvas.requestRedraw();
    // the located point's name is written beside it where the moved map shows it, not at its
    // map coordinates taken as screen pixels
    Image image = paint();
    // beside counts label-coloured pixels in a 16-by-8 box above and to the right of the point's
    // screen position; unmoved counts the same box at the raw map coordinates and must stay 0.
    int beside = 0, unmoved = 0;
    for (int dx = 10; dx < 26; dx++) {
      for (int dy = -12; dy < -4; dy++) {
        beside += pixel(image, camera.transformX(150, 60) + dx, camera.transformY(150, 60) + dy) == 0xFD7D32 ? 1 : 0;
        unmoved += pixel(image, 150 + dx, 60 + dy) == 0xFD7D32 ? 1 : 0;
      }
    }
    assertTrue(beside > 5);
    assertEquals(0, unmoved);
    gameKey(Canvas.FIRE);
    waitFor("the search form", () -> current() instanceof SearchForm);
    // Return to map and Quit are commands of the search form; Quit ends the app and MultiME's List
    // shows.
    command("Return to map");
    assertSame(map, current());
    gameKey(Canvas.FIRE);
    waitFor("the search form", () -> current() instanceof SearchForm);
    command("Quit");
    assertTrue(current() instanceof List);
  }
}
