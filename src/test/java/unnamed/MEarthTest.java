/*
 * Tests the mEarth client. start boots the emulator, deletes the accountID record store or fills
 * it with a given id, launches the app and keeps the MIDlet and its MapCanvas. Login and each
 * later fetch replace map.mapImage, and each wait ends only when a different image object is
 * present and the canvas is current. Map checks read canvas fields and a longitude worked out with
 * MathFP, and the last test feeds a short XML string to QDParser and records the handler events in
 * order.
 */
package unnamed;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import net.jscience.math.MathFP;

import org.junit.Test;

public class MEarthTest {
  mEarth earth;
  MapCanvas map;

  /**
   * Deleting first makes each start independent of earlier tests; when no store exists the
   * exception is ignored, and an id is stored only when one is given.
   */
  void start(String accountId) throws Exception {
    boot();
    try {
      RecordStore.deleteRecordStore("accountID");
    } catch (Exception noneYet) {
    }
    if (accountId != null) {
      RecordStore store = RecordStore.openRecordStore("accountID", true);
      store.addRecord(accountId.getBytes(), 0, accountId.length());
      store.closeRecordStore();
    }
    launch("mEarth");
    earth = (mEarth) app();
    map = earth.mapcanvas;
  }

  /**
   * Login runs with no stored id; it returns only once the canvas is current and holds an image.
   */
  void login() throws Exception {
    start(null);
    command("Login");
    waitFor("the map", () -> current() == map && map.mapImage != null);
  }

  /** Runs the command and waits for the map it fetches. */
  void fetch(String command) {
    // Compares by reference, so any new image object counts, even one with the same pixels.
    Object old = map.mapImage;
    command(command);
    waitFor("the new map", () -> map.mapImage != old && current() == map);
  }

  /** The longitude of the view centre, in degrees, as the bottom bar shows it. */
  double centreLongitude() {
    // The view centre in map pixels (clipx + width / 2 + cornerX) is multiplied by 1 << zoomLevel
    // (4096 at level 12) and passed to xToLon. The result is multiplied by 1000, made a long and
    // divided by 1000.0, so it keeps three decimals.
    return MathFP.toLong(MathFP.mul(map.xToLon(MathFP.toFP((map.clipx + map.width / 2 + map.cornerX) * (1 << map.zoomLevel))), MathFP.toFP(1000))) / 1000.0;
  }

  @Test
  public void startShowsTheAccountIdKeptInTheRecordStore() throws Exception {
    start(null);
    String id = earth.imei;
    // The id is four groups of four digits and then a run of digits, joined by hyphens; the second
    // launch must read that same id back from the record store.
    assertTrue(id, id.matches("\\d{4}(-\\d{4}){3}-\\d+"));
    assertTrue(text().contains(id));
    launch("mEarth");
    assertEquals(id, ((mEarth) app()).imei);
  }

  @Test
  public void loginShowsTheStartMapOrSaysNotRegistered() throws Exception {
    login();
    assertEquals(12, map.zoomLevel);
    // The start view puts x 4149 at the centre of the image, at about longitude 2.33, so cornerX
    // is half an image width left of it.
    assertEquals(4149 - map.mapWidth / 2, map.cornerX);
    assertEquals(2.33, centreLongitude(), 0.01);
    paint();

    // An id the server does not know brings the not-registred message and an Exit command.
    start("12-34");
    command("Login");
    waitFor("the answer", () -> text().contains("is not registred!"));
    assertTrue(hasCommand("Exit"));
  }

  @Test
  public void heldArrowsPanAndFireRefetchesAtTheView() throws Exception {
    login();
    // Holding RIGHT for 300 ms must move clipx by more than two pixels, so the pan repeats while
    // the key is held.
    int x = map.clipx;
    int right = map.getKeyCode(Canvas.RIGHT);
    ui(() -> access().keyPressed(right));
    sleep(300);
    ui(() -> access().keyReleased(right));
    int moved = map.clipx - x;
    assertTrue(moved > 2);
    // FIRE fetches a new map around the view centre, so the new cornerX is the old centre minus
    // half the image width.
    int centre = map.cornerX + map.clipx + map.width / 2;
    Object old = map.mapImage;
    gameKey(Canvas.FIRE);
    waitFor("the new map", () -> map.mapImage != old && current() == map);
    assertEquals(centre - map.mapWidth / 2, map.cornerX);
  }

  @Test
  public void zoomMapTypeAndScaleRefetch() throws Exception {
    login();
    // The " + " command lowers zoomLevel and " - " raises it. Going 12 → 11 → 12 → 13 must keep
    // the centre longitude within 0.1 degree.
    double longitude = centreLongitude();
    fetch(" + ");
    assertEquals(11, map.zoomLevel);
    fetch(" - ");
    fetch(" - ");
    assertEquals(13, map.zoomLevel);
    assertEquals(longitude, centreLongitude(), 0.1);
    fetch("Sat");
    // Pixel (5, 30) tells the map types apart by colour; after Sat the Map command is offered.
    assertEquals(0x285A28, pixel(map.mapImage, 5, 30));
    assertTrue(hasCommand("Map"));
    fetch("Map");
    assertEquals(0xF0E6C8, pixel(map.mapImage, 5, 30));
    command("Scale");
    // Scale lists 17 levels, and row 5 sets zoomLevel 5 directly, again keeping the centre.
    assertEquals(17, ((List) current()).size());
    Object old = map.mapImage;
    selectRow(5);
    waitFor("the new map", () -> map.mapImage != old && current() == map);
    assertEquals(5, map.zoomLevel);
    assertEquals(longitude, centreLongitude(), 0.1);
  }

  @Test
  public void findListsResultsByCityAndChoosingOneMovesTheMap() throws Exception {
    login();
    command("Find");
    map.tfCity.setString("rome");
    command("Ok");
    waitFor("the results", () -> current() == map.lstFind);
    assertEquals("Rome", map.lstFind.getString(0));
    assertEquals(2, map.lstFind.size());
    // The two results are also written as two records in the ResultSet record store.
    RecordStore results = RecordStore.openRecordStore("ResultSet", false);
    assertEquals(2, results.getNumRecords());
    results.closeRecordStore();
    Object old = map.mapImage;
    selectRow(0);
    waitFor("the new map", () -> map.mapImage != old && current() == map);
    // Choosing Rome centres the map near 12.483 east; toFind goes back to the same results list.
    assertEquals(12.483, centreLongitude(), 0.02);
    command("toFind");
    assertSame(map.lstFind, current());

    command("Back");
    command("Find");
    map.tfCity.setString("nowhere");
    command("Ok");
    // A city with no match still shows the results list, with no rows.
    waitFor("the empty results", () -> current() == map.lstFind && map.lstFind.size() == 0);

    // names with spaces, and a result without a zip code
    command("Back");
    command("Find");
    map.tfCountry.setString("BR");
    map.tfState.setString("Rio de Janeiro");
    map.tfCity.setString("Rio de Janeiro");
    command("Ok");
    waitFor("the results", () -> current() == map.lstFind && map.lstFind.size() == 1);
    Object rome = map.mapImage;
    selectRow(0);
    waitFor("the new map", () -> map.mapImage != rome && current() == map);
    // Country, state and city names with spaces must still find the one result, which centres the
    // map west of Greenwich, near −43.173.
    assertEquals(-43.173, centreLongitude(), 0.05);
  }

  @Test
  public void aFailedLoginSaysSo() throws Exception {
    start(null);
    // Setting the HTTP proxy port to 1 makes the login request fail; the finally block puts the
    // old value back for later tests.
    String port = System.getProperty("http.proxyPort");
    System.setProperty("http.proxyPort", "1"); // nothing listens there
    try {
      command("Login");
      waitFor("the answer", () -> text().contains("Login failed"));
    } finally {
      System.setProperty("http.proxyPort", port);
    }
    assertTrue(hasCommand("Exit"));
  }

  @Test
  public void exitReturnsToTheList() throws Exception {
    start(null);
    command("Exit");
    assertTrue(current() instanceof List);
  }

  @Test
  public void parserReportsNestedElementsAttributesAndEntities() throws Exception {
    ArrayList<String> events = new ArrayList<>();
    DocHandler recorder = new DocHandler() {
      public void startElement(String name, Hashtable attributes) {
        events.add("<" + name + attributes);
      }

      public void endElement(String name) {
        events.add("/" + name);
      }

      public void startDocument() {
        events.add("start");
      }

      public void endDocument() {
        events.add("end");
      }

      public void text(String text) {
        events.add("'" + text);
      }
    };
    // The input holds a declaration, a DOCTYPE and a comment containing '>', all to be skipped. It
    // also has quoted attributes, entities in an attribute and in text, and an empty element <e/>.
    String xml = "<?xml version=\"1.0\"?><!DOCTYPE r><!-- a > b --><r id='1'><c k=\"x &amp; y\">A &lt;b&gt; &quot;c&quot;</c><e/></r>";
    new QDParser().parse(recorder, new ByteArrayInputStream(xml.getBytes("UTF-8")));
    // <e/> must report both a start and an end, and the entities in the attribute and in the text
    // come out decoded.
    assertEquals("[start, <r{id=1}, <c{k=x & y}, 'A <b> \"c\", /c, <e{}, /e, /r, end]", events.toString());
  }
}
