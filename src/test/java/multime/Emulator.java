package multime;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import standin.StandInServer;

/**
 * Test driver: MultiME in MicroEmulator's headless device, started once per JVM, and the ways a
 * user works it (List rows, commands, keys) plus a look at what it shows.
 */
public class Emulator {
  private static boolean booted;

  public static synchronized void boot() {
    if (!booted) {
      booted = true;
      try {
        StandInServer.start(0);
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }
      Headless.main(new String[] { "--usesystemclassloader", "multime.MultiME" });
      waitFor("the MultiME List", () -> current() == MultiME.appList);
    }
    if (MultiME.current != null) {
      ui(MultiME::leave);
    }
    waitFor("the MultiME List", () -> current() == MultiME.appList);
  }

  /** The running app, as MultiME started it. */
  public static FakeMIDlet app() {
    return MultiME.current;
  }

  public static DisplayAccess access() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  public static Displayable current() {
    DisplayAccess access = access();
    return access == null ? null : access.getCurrent();
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what + "; showing " + current() + ": " + text());
      }
      sleep(20);
    }
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Picks the row of the MultiME List that names the app. */
  public static void launch(String app) {
    boot();
    selectRow(app);
  }

  /** Picks the row of the current List that starts with the text. */
  public static void selectRow(String text) {
    List list = (List) current();
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).startsWith(text)) {
        selectRow(i);
        return;
      }
    }
    fail("no row " + text);
  }

  /** Picks that row of the current List, as its select key does. */
  public static void selectRow(int row) {
    List list = (List) current();
    CommandListener listener = listener(list);
    ui(() -> {
      list.setSelectedIndex(row, true);
      listener.commandAction(List.SELECT_COMMAND, list);
    });
  }

  /** The text a Form, Alert, TextBox or List shows. */
  public static String text() {
    Displayable d = current();
    StringBuilder text = new StringBuilder(d.getTitle() == null ? "" : d.getTitle());
    if (d instanceof Form) {
      Form form = (Form) d;
      for (int i = 0; i < form.size(); i++) {
        Item item = form.get(i);
        text.append('\n').append(item.getLabel() == null ? "" : item.getLabel());
        if (item instanceof StringItem) {
          text.append(((StringItem) item).getText());
        } else if (item instanceof TextField) {
          text.append(((TextField) item).getString());
        }
      }
    } else if (d instanceof Alert) {
      text.append('\n').append(((Alert) d).getString());
    } else if (d instanceof TextBox) {
      text.append('\n').append(((TextBox) d).getString());
    } else if (d instanceof List) {
      for (int i = 0; i < ((List) d).size(); i++) {
        text.append('\n').append(((List) d).getString(i));
      }
    }
    return text.toString();
  }

  static CommandListener listener(Displayable d) {
    try {
      Method m = Displayable.class.getDeclaredMethod("getCommandListener");
      m.setAccessible(true);
      return (CommandListener) m.invoke(d);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static Vector commands(Displayable d) {
    try {
      Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      return (Vector) m.invoke(d);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static boolean hasCommand(String label) {
    return find(label) != null;
  }

  private static Command find(String label) {
    Vector commands = commands(current());
    for (int i = 0; i < commands.size(); i++) {
      Command c = (Command) commands.elementAt(i);
      if (c.getLabel().equals(label)) {
        return c;
      }
    }
    return null;
  }

  /** Chooses the command of that label on the current screen, as its soft key does. */
  public static void command(String label) {
    command(label, () -> { });
  }

  /**
   * Chooses the command, then runs the check on the event thread before the screen repaints
   * (for state that the next paint clears).
   */
  public static void command(String label, Runnable check) {
    Command c = find(label);
    assertTrue("no command " + label + " on " + current(), c != null);
    Displayable d = current();
    CommandListener listener = listener(d);
    ui(() -> {
      listener.commandAction(c, d);
      check.run();
    });
  }

  /**
   * Clicks the phone's soft button (SOFT1 left, SOFT2 right) as the window does: the host runs
   * the command it put there, or hands the key to a full-screen canvas.
   */
  public static void softKey(String name) {
    Device device = DeviceFactory.getDevice();
    J2SEInputMethod input = (J2SEInputMethod) device.getInputMethod();
    for (Object button : device.getSoftButtons()) {
      if (((SoftButton) button).getName().equals(name)) {
        ui(() -> {
          input.buttonPressed((J2SEButton) button, '\0');
          input.buttonReleased((J2SEButton) button, '\0');
        });
        return;
      }
    }
    fail("no soft button " + name);
  }

  /** Chooses the command from the host's menu, which the left soft key opens. */
  public static void menu(String label) {
    softKey("SOFT1");
    waitFor("the host's menu", () -> "Menu".equals(current().getTitle()));
    selectRow(label);
  }

  /** Presses and releases a key on the current canvas. */
  public static void key(int keyCode) {
    key(keyCode, () -> { });
  }

  /** Presses and releases the key, then runs the check before the screen repaints. */
  public static void key(int keyCode, Runnable check) {
    ui(() -> {
      access().keyPressed(keyCode);
      access().keyReleased(keyCode);
      check.run();
    });
  }

  /**
   * Runs the action on the event thread, as the device runs a user's command or key, and waits
   * until it and the screen changes it queued are done.
   */
  public static void ui(Runnable action) {
    Throwable[] failure = new Throwable[1];
    runSerially(() -> {
      try {
        action.run();
      } catch (Throwable e) {
        failure[0] = e;
      }
    });
    // a key event queues its handler, which may queue a screen change in turn
    runSerially(() -> { });
    runSerially(() -> { });
    if (failure[0] instanceof Error) {
      throw (Error) failure[0];
    } else if (failure[0] != null) {
      throw new RuntimeException(failure[0]);
    }
  }

  private static void runSerially(Runnable action) {
    CountDownLatch done = new CountDownLatch(1);
    access().getDisplay().callSerially(() -> {
      try {
        action.run();
      } finally {
        done.countDown();
      }
    });
    try {
      assertTrue("the event thread is stuck", done.await(20, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  public static void gameKey(int gameAction) {
    key(((Canvas) current()).getKeyCode(gameAction));
  }

  /**
   * The current screen painted into an image of its size, on the event thread as the device
   * paints (some canvases keep their drawing state in statics).
   */
  public static Image paint() {
    Displayable d = current();
    Image image = Image.createImage(d.getWidth(), d.getHeight());
    ui(() -> paint(d, image.getGraphics()));
    return image;
  }

  private static void paint(Displayable d, Graphics g) {
    for (Class c = d.getClass(); c != Displayable.class; c = c.getSuperclass()) {
      try {
        Method m = c.getDeclaredMethod("paint", Graphics.class);
        m.setAccessible(true);
        m.invoke(d, g);
        return;
      } catch (NoSuchMethodException e) {
        // painted by a superclass
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    throw new IllegalStateException("nothing paints " + d);
  }

  public static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }
}
