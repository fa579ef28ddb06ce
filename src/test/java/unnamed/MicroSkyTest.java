/*
 * Tests the MicroSky MIDlet. Before each test it boots the emulator, deletes MicroSkyDB so
 * RecordDb starts from its defaults, launches the app and waits for the main form with its ticker.
 * logon fills the logon form and waits until busy clears; chart runs an action and waits for a new
 * mapImage on the sky canvas. Tests cover stored settings, logon and logoff, charts asked for from
 * the go lists, canvas keys, settings, a GPS fix, exit, and a pause and resume.
 */
package unnamed;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class MicroSkyTest {
  MicroSkyMidlet sky;

  @Before
  public void start() {
    boot();
    try {
      RecordStore.deleteRecordStore("MicroSkyDB");
    } catch (Exception noneYet) {
    }
    launch("MicroSky");
    sky = (MicroSkyMidlet) app();
    waitFor("the main form", () -> current() == sky.mainForm);
    assertNotNull(current().getTicker());
  }

  void logon(String user, String password) {
    command(">Logon");
    sky.userField.setString(user);
    sky.passwordField.setString(password);
    command("OK");
    // Waiting on busy as well as the form means the call returns only after the logon request has
    // finished.
    waitFor("the answer", () -> !sky.busy && current() == sky.mainForm);
  }

  /** Runs the action and waits for the new chart it asks for (loadData sets the image last). */
  void chart(Runnable action) {
    Image old = sky.skyCanvas.mapImage;
    action.run();
    waitFor("the chart", () -> sky.skyCanvas.mapImage != old && current() == sky.skyCanvas);
  }

  void loggedOnChart() {
    logon("ann", "secret");
    chart(() -> command(">Go Now"));
  }

  @Test
  public void startCreatesTheRecordStoreWithDefaults() {
    // A new store holds the default host and GPS port, and the >Go Now command is absent before a
    // logon.
    assertEquals("www.skyhost.example", RecordDb.getHost());
    assertEquals("COM1", RecordDb.getGpsPort());
    assertFalse(hasCommand(">Go Now"));
  }

  @Test
  public void logonIsAcceptedOrRefusedAndLogoffEndsIt() {
    command(">Logon");
    sky.userField.setString("ann");
    command("OK");
    // A missing password brings an alert; dismissing it with DISMISS_COMMAND must go back to
    // sky.currentForm.
    assertTrue(text(), text().contains("User/Password incomplete"));
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    waitFor("the logon form", () -> current() == sky.currentForm);
    sky.passwordField.setString("secret");
    command("OK");
    waitFor("the answer", () -> !sky.busy && current() == sky.mainForm);
    assertTrue(text(), text().contains("Welcome ann"));
    assertTrue(hasCommand(">Go Now"));
    assertEquals("ann", RecordDb.getUser());
    // Logoff sets the stored user to "-" and removes >Go Now again.
    command(">Logoff");
    command("OK");
    waitFor("logged off", () -> !sky.busy && !hasCommand(">Go Now"));
    assertEquals("-", RecordDb.getUser());
  }

  @Test
  public void mainSettingsAreSaved() {
    command("Main Settings");
    sky.gpsPortField.setString("COM7");
    command("OK");
    assertEquals("COM7", RecordDb.getGpsPort());
    command("About");
    assertTrue(text(), text().contains("www.skyhost.example"));
  }

  @Test
  public void goNowShowsTheChartOfTheRequest() {
    loggedOnChart();
    assertNotNull(sky.skyCanvas.mapImage);
    // The first chart centres on RA 90 and Dec 48; masking with 0x808080 passes any colour whose
    // channels are all below 128.
    assertEquals(90, sky.centerRa);
    assertEquals(48, sky.centerDec);
    assertEquals(0, pixel(paint(), 3, 40) & 0x808080);
  }

  @Test
  public void goListsSendTheirChoice() {
    loggedOnChart();
    // Each go list sends the chosen row. Mars gives RA 120 and adds >Mars, and Virgo is listed
    // only after More Entries and gives RA 200. Zenith keeps Dec 48, catalog number 31 with option
    // 0 gives RA 11, and Vega from the best list gives RA 279.
    command(">Go Solarsystem");
    chart(() -> selectRow("Mars"));
    assertEquals(120, sky.centerRa);
    assertTrue(hasCommand(">Mars"));

    command(">Go Constellation");
    assertFalse(text().contains("Virgo"));
    command("More Entries");
    chart(() -> selectRow("Virgo"));
    assertEquals(200, sky.centerRa);

    command(">Go Local Sky");
    assertEquals(17, ((List) current()).size());
    chart(() -> selectRow("Zenith"));
    assertEquals(48, sky.centerDec);

    command(">Go Catalog");
    sky.objectNumberField.setString("31");
    sky.optionGroup.setSelectedIndex(0, true);
    chart(() -> command("OK"));
    assertEquals(11, sky.centerRa);

    command("Back");
    command(">Go Best Now");
    waitFor("the best list", () -> !sky.busy && current() instanceof List);
    chart(() -> selectRow("Vega"));
    assertEquals(279, sky.centerRa);
  }

  @Test
  public void canvasKeysMoveTheCrossAndSendRequests() {
    loggedOnChart();
    // RIGHT moves the cross one step and '*' moves it back. Ten LEFT steps and then FIRE ask for a
    // chart centred on the cross, at an RA above 90.
    int x = sky.skyCanvas.posX;
    gameKey(Canvas.RIGHT);
    assertEquals(x + 1, sky.skyCanvas.posX);
    key('*');
    assertEquals(x, sky.skyCanvas.posX);
    for (int i = 0; i < 10; i++) {
      gameKey(Canvas.LEFT);
    }
    chart(() -> gameKey(Canvas.FIRE));
    assertTrue(sky.centerRa > 90);
    chart(() -> key('7'));
    // Key 7 sets starMag to 1 and fetches again; >Go Best opens a List.
    assertEquals(1, sky.starMag);
    command(">Go Best");
    assertTrue(current() instanceof List);
  }

  @Test
  public void settingsListChangesAreSent() {
    loggedOnChart();
    command(">Settings");
    selectRow("Zoom");
    selectRow("Maximum zoom");
    // Maximum zoom sets zoom to 999; sending it makes serverInfo report a 2 degree field.
    assertEquals(999, sky.zoom);
    chart(() -> command("OK"));
    assertTrue(sky.serverInfo, sky.serverInfo.contains("Field 2 deg"));
  }

  @Test
  public void gpsFixFillsTheMobileLocation() {
    loggedOnChart();
    command(">Settings");
    selectRow("GPS");
    command("GetGPS");
    // the reader thread writes the latitude first, then the longitude
    waitFor("the fix", () -> "48".equals(sky.latParts[0]) && "07".equals(sky.latParts[1]) && "11".equals(sky.lonParts[0]));
  }

  @Test
  public void exitReturnsToTheList() {
    command("Exit");
    assertTrue(current() instanceof List);
    // Exit also clears the running app, so app() gives null.
    assertSame(null, app());
  }

  @Test
  public void aPauseAndResumeKeepTheAccountAndTheCharts() {
    logon("ann", "secret");
    // pauseApp and startApp run in one call on the UI thread. The main form must stay current, and
    // >Go Now must still work with the stored user.
    ui(() -> {
      sky.pauseApp();
      sky.startApp();
    });
    assertSame(sky.mainForm, current());
    chart(() -> command(">Go Now"));
    assertEquals("ann", RecordDb.getUser());
  }
}
