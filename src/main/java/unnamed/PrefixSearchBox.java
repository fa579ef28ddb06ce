/*
 * Text box that searches the list it was opened from for the first row that starts with the typed
 * prefix. On search it selects that row and shows the list again, or opens an error form when
 * nothing matches. Back returns to the list without changing its selection.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import multime.FakeDisplay;
import multime.MultiME;

public final class PrefixSearchBox extends TextBox implements CommandListener {
	List list;

	PrefixSearchBox(final List list) {
		// Input is capped at 8 characters, and constraint 0 (TextField.ANY) places no limit on
		// content.
		super("Въведете префикс", "", 8, 0);
		this.list = list;
		this.setCommandListener(this);
		this.addCommand(GeoNavigator.cmdSearch);
		this.addCommand(GeoNavigator.cmdBack);
		FakeDisplay.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			final GeoNavigator navigator = GeoNavigator.getInstance();
			if (command == GeoNavigator.cmdSearch) {
				// Both the prefix and the rows are upper-cased, so matching ignores case; an empty
				// prefix matches the first row.
				final String prefix = this.getString().toUpperCase();
				for (int count = this.list.size(), i = 0; i < count; ++i) {
					final String entry = this.list.getString(i).toUpperCase();
					if (entry.startsWith(prefix)) {
						// Returning on the first hit makes the earliest matching row win.
						this.list.setSelectedIndex(i, true);
						FakeDisplay.getDisplay(navigator).setCurrent(this.list);
						return;
					}
				}
				new AboutForm("грешка", "не е открито", navigator);
			} else {
				FakeDisplay.getDisplay(navigator).setCurrent(this.list);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ds");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("ds");
	}
}
