/*
 * Builds a form with a heading label, a message item and Yes/No commands, and listens to its own
 * commands. The caller sets app, then the heading and message text, before showing the form.
 * MultiME gets the first look at every command.
 */
package unnamed;

import com.daltalio.daltalio.DaltaLio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

import multime.MultiME;

/**
 * Yes/No confirmation form. Yes notifies the app before going back; No returns to the previous
 * screen directly.
 */
public final class ConfirmDialog extends TimedFormScreen
        implements CommandListener {

    private final StringItem labelItem = new StringItem("", "");
    private final StringItem textItem = new StringItem("", "");
    /**
     * In MIDP, command type 4 is Command.OK and type 3 is Command.CANCEL. The priorities 101 and
     * 102 put Yes ahead of No where the device orders commands.
     */
    private final Command yesCommand = new Command("Yes", 4, 101);
    private final Command noCommand = new Command("No", 3, 102);
    /**
     * Must be set before Yes is chosen, because commandAction calls onConfirmDialog on it.
     */
    public DaltaLio app = null;

    static {
        MultiME.classLoaded("bd");
    }

    public ConfirmDialog() {
        super("Confirm");
        super.form.append(labelItem);
        super.form.append(textItem);
        super.form.addCommand(yesCommand);
        super.form.addCommand(noCommand);
        super.form.setCommandListener(this);
    }

    public final void setHeading(String s) {
        labelItem.setLabel((new StringBuffer()).append(s).append("\n").toString());
    }

    public final void setMessage(String s) {
        // The two leading newlines put blank space between the heading label and the message text.
        textItem.setText((new StringBuffer()).append("\n\n").append(s).toString());
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // A true result means MultiME already handled the command, so the dialog does nothing
        // more.
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
        if (command == noCommand) {
            super.display.setCurrent(super.previousScreen);
            return;
        } else {
            // Every command other than No lands here. The callback runs before goBack, so app is
            // notified while this dialog is still the current screen.
            app.onConfirmDialog(this);
            goBack();
            return;
        }
    }

    public static void staticSuperCleaningRoutine() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bd");
    }
}
