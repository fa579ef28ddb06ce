package multime;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * An app's Display: shows its screens on the one real Display, each with MultiME's own command
 * that leaves the app.
 */
public class FakeDisplay {
  private static Hashtable displays = new Hashtable();

  /** The real Display, for the calls that need one (AlertType.playSound). */
  public final Display realDisplay;

  /** The screen the app last showed (for an Alert, the screen the Alert returns to). */
  private Displayable current;

  private FakeDisplay(Display realDisplay) {
    this.realDisplay = realDisplay;
  }

  public static FakeDisplay getDisplay(FakeMIDlet midlet) {
    FakeDisplay display = (FakeDisplay) displays.get(midlet);
    if (display == null) {
      display = new FakeDisplay(MultiME.display);
      displays.put(midlet, display);
    }
    return display;
  }

  static void forget(FakeMIDlet midlet) {
    displays.remove(midlet);
  }

  public void setCurrent(Displayable displayable) {
    if (displayable != null && !(displayable instanceof Alert)) {
      displayable.addCommand(MultiME.leaveCommand);
      current = displayable;
    }
    realDisplay.setCurrent(displayable);
  }

  public void setCurrent(Alert alert, Displayable next) {
    next.addCommand(MultiME.leaveCommand);
    current = next;
    realDisplay.setCurrent(alert, next);
  }

  /** The app's own current screen, never the host's menu of commands that is shown over it. */
  public Displayable getCurrent() {
    return current;
  }

  public void callSerially(Runnable runnable) {
    realDisplay.callSerially(runnable);
  }
}
