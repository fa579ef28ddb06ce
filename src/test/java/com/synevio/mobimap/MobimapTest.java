/*
 * Drives the mobimap app through the MultiME host in the emulator. Each test starts it, most then
 * reach the loaded city map through the main menu's first row, work its menus, name input and
 * result lists, and check the static map state in GameData and RouteFinder against fixed values of
 * the test city. The helpers chain: loadCity waits for app.game after openCity, menu opens
 * menuList only when needed, and type, accept and pick walk a name search from key presses to a
 * chosen result row.
 */
package com.synevio.mobimap;

import static multime.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MobimapTest {
  /**
   * The running app cast from what MultiME reports; start sets it anew, so it always belongs to
   * the current launch.
   */
  msrt app;

  void start() {
    // launch goes through boot, which first leaves any app still running, so every test begins
    // with a fresh instance.
    launch("mobimap");
    app = (msrt) app();
  }

  @Test
  public void withoutALicenceTheKeyRequestIsRefusedAndTheAppStaysAtTheLicenceList() {
    start();
    // Without a licence an alert comes first; dismissing it lands on a List whose row 0 requests a
    // key, and the refusal is shown on infoForm.
    assertTrue(text(), text().contains("no licence"));
    // An alert is dismissed by handing DISMISS_COMMAND to the display access, the way the device
    // closes one.
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    waitFor("the licence list", () -> current() instanceof List);
    List licence = (List) current();
    assertEquals("Request key", licence.getString(0));
    selectRow(0);
    waitFor("the answer", () -> current() == app.infoForm);
    assertTrue(text(), text().contains("Key request refused"));
    command("OK");
    // assertSame rather than equality: OK must return to the existing licence List, not to a new
    // one.
    assertSame(licence, current());
  }

  /** Behind the licence check: the main menu's city entry, as its row would start it. */
  void openCity() {
    start();
    // The app's commandAction is called directly with mainMenu as the source, so the city row is
    // reached even while the licence screens are showing.
    ui(() -> {
      app.mainMenu.setSelectedIndex(0, true);
      app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    });
  }

  void loadCity() {
    openCity();
    // Blocks until app.game is current, that is until the city has loaded; waitFor fails after ten
    // seconds.
    waitFor("the map", () -> current() == app.game);
  }

  void menu(String row) {
    // command() asserts that the label exists on the current screen, so Menu is sent only when
    // menuList is not already showing.
    if (current() != app.menuList) {
      command("Menu");
    }
    selectRow(row);
  }

  /** Types on the name input: each digit key pressed that many times. */
  void type(int... keys) {
    for (int k : keys) {
      // MIDP digit key codes are consecutive from KEY_NUM0, so adding k gives the code of digit k,
      // e.g. 7 gives KEY_NUM7.
      key(Canvas.KEY_NUM0 + k);
    }
  }

  /** '#' on the name input: the hits are listed. */
  void accept() {
    // '#' as a character code is the same value as Canvas.KEY_POUND; waiting for any List covers
    // the switch to the result screen.
    key('#');
    waitFor("the result list", () -> current() instanceof List);
  }

  /** Selects the row of the result list with that command (Route here, About) or its select. */
  void pick(String row, String command) {
    List list = (List) current();
    // Every row equal to the text gets selected, so with duplicate names the last one stays
    // selected for a command, while the null path uses selectRow, which picks the first row
    // starting with the text.
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(row)) {
        list.setSelectedIndex(i, true);
      }
    }
    // A null command means the row's own select, as the list's select key would send it.
    if (command == null) {
      selectRow(row);
    } else {
      command(command);
    }
  }

  @Test
  public void backOnTheWaitFormCancelsTheLoad() throws Exception {
    start();
    // waitForm is private in msrt, so reflection reads which screen Back must come from.
    java.lang.reflect.Field waitForm = msrt.class.getDeclaredField("waitForm");
    waitForm.setAccessible(true);
    ui(() -> {
      app.mainMenu.setSelectedIndex(0, true);
      app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    });
    javax.microedition.lcdui.Displayable form = (javax.microedition.lcdui.Displayable) waitForm.get(app);
    // Back is sent with the wait form as its source, the pair the device would deliver; the worker
    // must then be stopped and the cancel notice shown.
    ui(() -> app.commandAction(app.backCommand, form));
    assertFalse(app.worker.running);
    assertTrue(text(), text().contains("Loading cancelled"));
  }

  @Test
  public void theCityLoadsAndShowsItsMap() {
    loadCity();
    // After loading, the main menu's first row carries the city name.
    assertEquals("Testville >", app.mainMenu.getString(0));
    assertEquals(11, GameData.nodeCount);
    assertEquals("Main Street", MapUtils.partName(GameData.streetNameIds[0]));
    assertEquals(2250, GameData.cursorX);
    int zoom = GameData.zoom;
    int x = GameData.cursorX;
    gameKey(Canvas.LEFT);
    // One LEFT step moves the cursor 8 map units per zoom unit; at zoom 4, 2250 becomes 2218.
    assertEquals(x - 8 * zoom, GameData.cursorX);
    // Key 1 halves the zoom and key 3 doubles it, so the pair ends at the starting zoom.
    key(Canvas.KEY_NUM1);
    assertEquals(zoom / 2, GameData.zoom);
    key(Canvas.KEY_NUM3);
    assertEquals(zoom, GameData.zoom);
    // The map point 1500,2000, converted by GameData into screen coordinates, paints black; pixel
    // drops the alpha byte.
    assertEquals(0, pixel(paint(), GameData.screenX(1500), GameData.screenY(2000)));
  }

  @Test
  public void nameSearchByLettersAndByDigits() {
    loadCity();
    menu("Search");
    // Five presses of 7 narrow to one candidate, previewed in lower case, while the result list
    // shows its stored spelling.
    type(7, 7, 7, 7, 7);
    TextInputCanvas input = (TextInputCanvas) current();
    assertEquals(1, input.candidateCount);
    assertEquals("south road", input.preview);
    accept();
    assertEquals("South Road", ((List) current()).getString(0));
    int y = GameData.cursorY;
    // Cancel on the result list returns to the map without moving the cursor.
    command("Cancel");
    assertSame(app.game, current());
    assertEquals(y, GameData.cursorY);
    menu("Search");
    type(7, 7, 7, 7, 7);
    accept();
    // Selecting South Road's row moves the cursor onto it, to cursorY 1000.
    pick("South Road", null);
    assertSame(app.game, current());
    assertEquals(1000, GameData.cursorY);

    menu("Search");
    type(9, 9, 9);
    // 999 matches nothing: candidateCount stays 0 and '#' gives a Nothing found alert instead of a
    // list.
    assertEquals(0, ((TextInputCanvas) current()).candidateCount);
    key('#');
    waitFor("the alert", () -> text().contains("Nothing found"));
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    command("Back");

    // Choice 1 of the Settings form's item 4 changes how digit keys are read, so three different
    // digits now reach the single candidate main street.
    menu("Settings");
    ((ChoiceGroup) ((Form) current()).get(4)).setSelectedIndex(1, true);
    command("OK");
    menu("Search");
    type(6, 2, 4);
    assertEquals(1, ((TextInputCanvas) current()).candidateCount);
    assertEquals("main street", ((TextInputCanvas) current()).preview);
    // KEY_STAR leaves a length of 2 from the three keys typed.
    key(Canvas.KEY_STAR);
    assertEquals(2, ((TextInputCanvas) current()).length);
  }

  @Test
  public void objectsHereToolsOverviewAndOptions() {
    loadCity();
    menu("Objects here");
    assertEquals(Arrays.asList("Town Hall", "City Museum"), Arrays.asList(text().split("\n")).subList(1, 3));
    // About on City Museum returns to the map with the cursor unmoved but routeX set to 2900.
    pick("City Museum", "About");
    assertSame(app.game, current());
    assertEquals(2250, GameData.cursorX);
    assertEquals(2900, GameData.routeX);

    menu("Tools");
    // Remember, a move right, then Restore must bring cursorX back to 2250.
    selectRow("Remember view");
    gameKey(Canvas.RIGHT);
    menu("Tools");
    selectRow("Restore view");
    assertEquals(2250, GameData.cursorX);
    menu("Tools");
    selectRow("Overview");
    assertSame(app.resultScreen, current());
    // The overview is painted before key 7 lands the cursor on 2900; FIRE then goes back to the
    // map.
    paint();
    key(Canvas.KEY_NUM7);
    assertEquals(2900, GameData.cursorX);
    gameKey(Canvas.FIRE);
    assertSame(app.game, current());
    menu("Tools");
    selectRow("Reset view");
    assertEquals(2250, GameData.cursorX);

    // a map smaller than the screen is shown whole at zoom 1, and the view comes back unchanged
    int maxX = GameData.maxNodeX, maxY = GameData.maxNodeY, zoom = GameData.zoom;
    // Half the view size makes the map fit on screen; finally restores the static bounds, since
    // every later test shares GameData.
    GameData.maxNodeX = GameData.viewWidth / 2;
    GameData.maxNodeY = GameData.viewHeight / 2;
    try {
      menu("Tools");
      selectRow("Overview");
      paint();
    } finally {
      GameData.maxNodeX = maxX;
      GameData.maxNodeY = maxY;
    }
    assertEquals(zoom, GameData.zoom);
    assertEquals(2250, GameData.cursorX);
    gameKey(Canvas.FIRE);

    // Choice 2 of the Options form's first group shows up as optionFlags[2] after OK.
    menu("Options");
    ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(2, true);
    command("OK");
    assertTrue(GameData.optionFlags[2]);
  }

  @Test
  public void theMainMenusAboutRowShowsTheCreditsAndItsHelpRowTheHelp() {
    start();
    ui(() -> {
      // About is the second-to-last row of mainMenu and Help the third-to-last; both are reached
      // by the same direct call as openCity.
      app.mainMenu.setSelectedIndex(app.mainMenu.size() - 2, true);
      app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    });
    assertEquals("About", current().getTitle());
    assertTrue(text(), text().contains("Build: 050518"));
    ui(() -> {
      app.mainMenu.setSelectedIndex(app.mainMenu.size() - 3, true);
      app.commandAction(List.SELECT_COMMAND, app.mainMenu);
    });
    assertEquals("Help", current().getTitle());
    assertTrue(text(), text().contains("Testville city map"));
  }

  @Test
  public void restoreViewBeforeAnyRememberGoesBackToTheLoadedView() {
    loadCity();
    int zoom = GameData.zoom;
    // A move and a zoom-out before Restore, with nothing remembered, must both be undone: cursorX
    // 2250 and the loaded zoom.
    gameKey(Canvas.RIGHT);
    key(Canvas.KEY_NUM1);
    menu("Tools");
    selectRow("Restore view");
    assertEquals(2250, GameData.cursorX);
    assertEquals(zoom, GameData.zoom);
    // The final paint checks that the restored view draws; paint() rethrows any failure as a
    // RuntimeException.
    paint();
  }

  /** Makes the point the start, then routes to the street that the keys find. */
  void routeFrom(String point, int... keys) {
    // Picking the object selects it on the map and Start here fixes it as the start; the search
    // leaves the street hits on the result List for the caller to choose.
    menu("Objects here");
    pick(point, null);
    menu("Route");
    selectRow("Start here");
    menu("Search");
    type(keys);
    accept();
  }

  @Test
  public void routesOnFootAndByCarKeepToOneWayAndPriority() {
    loadCity();
    menu("Route");
    selectRow("Describe route");
    // With no start or target set, Describe route gives a No route alert.
    assertTrue(text(), text().contains("No route"));
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    command("Cancel");

    // Bridge Lane (nodes 2-5-9) is one-way northwards: on foot straight down it, by car round it
    routeFrom("North Gate", 7, 7, 7, 7, 7);
    // Route here on South Road computes the walking route; route() takes a copy of the path for
    // comparison.
    pick("South Road", "Route here");
    java.util.List<Short> onFoot = route();
    assertTrue(onFoot.toString(), onFoot.containsAll(Arrays.asList((short) 5, (short) 2)));
    menu("Route");
    // By car recomputes between the same ends, and node 5 must drop out.
    selectRow("By car");
    assertFalse(route().toString(), route().contains((short) 5));
    menu("Route");
    selectRow("Describe route");
    // The description names the start and target in quotes.
    assertTrue(text(), text().contains("\"North Gate\" - \"South Road\""));
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    command("Cancel");

    // the edge 5-6 has priority: a car takes it, walking the other way round is shorter
    routeFrom("Mill Gate", 7, 7);
    pick("Park Avenue", "Route here");
    // The walking route avoids node 6, while the car route passes through both 5 and 6.
    assertFalse(route().toString(), route().contains((short) 6));
    menu("Route");
    selectRow("By car");
    assertTrue(route().toString(), route().containsAll(Arrays.asList((short) 5, (short) 6)));
  }

  static java.util.List<Short> route() {
    // Copies the first pathLength entries of RouteFinder.path as boxed Shorts, a snapshot that
    // later route changes leave untouched; entries past pathLength are ignored.
    java.util.List<Short> nodes = new java.util.ArrayList<>();
    for (int i = 0; i < RouteFinder.pathLength; i++) {
      nodes.add(RouteFinder.path[i]);
    }
    return nodes;
  }

  @Test
  public void settingsHelpAboutAndExit() {
    loadCity();
    // Choice 1 of the Settings form's item 0 sets scrollStep to 3, after which one LEFT step moves
    // 11 × zoom instead of 8 × zoom.
    menu("Settings");
    ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(1, true);
    command("OK");
    assertEquals(3, GameData.scrollStep);
    int x = GameData.cursorX;
    gameKey(Canvas.LEFT);
    assertEquals(x - 11 * GameData.zoom, GameData.cursorX);
    menu("Help");
    assertTrue(text(), text().contains("Testville city map"));
    ui(() -> access().commandAction(Alert.DISMISS_COMMAND, current()));
    // Dismissing Help must return to menuList before Back is chosen there.
    waitFor("the menu", () -> current() == app.menuList);
    command("Back");
    // Exit from the map's menu returns to mainMenu, whose own Exit row ends the app: MultiME's
    // List shows and app() is null.
    menu("Exit");
    assertSame(app.mainMenu, current());
    selectRow("Exit");
    assertTrue(current() instanceof List);
    assertNull(app());
  }

  @Test
  public void onlineInfoOnTheSelectedPoint() {
    loadCity();
    menu("Objects here");
    // The null command selects Town Hall through the list's select, making it the point the Online
    // request asks about.
    pick("Town Hall", null);
    menu("Online");
    selectRow("Point info");
    // The answer can arrive after the selection has returned, so infoForm is awaited.
    waitFor("the answer", () -> current() == app.infoForm);
    assertTrue(text(), text().contains("Town Hall: open daily"));
  }

  @Test
  public void onlineCheckSendsTheBuildDate() {
    loadCity();
    menu("Online");
    // Check gets its reply from the server that boot starts, shown on infoForm.
    selectRow("Check");
    waitFor("the answer", () -> current() == app.infoForm);
    assertTrue(text(), text().contains("Build 050518 is the newest"));
  }

  @Test
  public void backOnTheSpinnerCancelsTheOnlineRequest() {
    loadCity();
    menu("Objects here");
    pick("Town Hall", null);
    menu("Online");
    // Both calls run in one event-thread task, so Back reaches spinnerCanvas before any reply can
    // be shown.
    ui(() -> {
      app.commandAction(List.SELECT_COMMAND, current());
      app.commandAction(app.backCommand, app.spinnerCanvas);
    });
    assertSame(app.infoForm, current());
    assertTrue(text(), text().contains("Cancelled"));
    // After 300 ms the notice is checked again: a late reply must not replace Cancelled.
    sleep(300);
    assertTrue(text(), text().contains("Cancelled"));
  }

  @Test
  public void theSpinnerPaintsAfterEightMinutesOfWaiting() throws Exception {
    loadCity();
    // elapsedMinutes is private; setting it to 8 stands for eight minutes of waiting without any
    // real wait.
    java.lang.reflect.Field elapsed = SpinnerCanvas.class.getDeclaredField("elapsedMinutes");
    elapsed.setAccessible(true);
    elapsed.setInt(app.spinnerCanvas, 8);
    ui(() -> app.display.setCurrent(app.spinnerCanvas));
    javax.microedition.lcdui.Image spinner = paint();
    // Walks down the middle column from the top past white pixels to the first one painted, the
    // top of the circle.
    int x = spinner.getWidth() / 2, y = 0;
    while (pixel(spinner, x, y) == 0xFFFFFF) {
      y++;
    }
    // the circle's red grows with the waiting time and stays at its top value
    assertEquals(0xFF, pixel(spinner, x, y) >> 16);
  }
}
