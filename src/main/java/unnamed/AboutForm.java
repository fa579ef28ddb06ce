/*
 * Builds and immediately shows a form holding the given text and, when the logo resource loads,
 * the logo below it; its only command puts the navigator's map screen back on the display.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;

public final class AboutForm extends Form implements CommandListener {
    static {
        MultiME.classLoaded("dl");
    }

    GeoNavigator navigator = GeoNavigator.getInstance();

    AboutForm(String title, String text, GeoNavigator navigator) {
        super(title);
        append(text);
        try {
            // A missing or unreadable logo is ignored, so the form then holds only the text.
            Image logo = MultiME.createImage("/logo.png", "dl");
            append(logo);
        } catch (IOException ex) {
            //ignore;
        }
        setCommandListener(this);
        addCommand(GeoNavigator.cmdBack);
        FakeDisplay.getDisplay(navigator).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
        // Uses the navigator field taken from GeoNavigator.getInstance(), not the constructor
        // argument, to find the display and the map screen.
        if (command == GeoNavigator.cmdBack) {
            FakeDisplay.getDisplay(navigator).setCurrent(navigator.mapScreen);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dl");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
