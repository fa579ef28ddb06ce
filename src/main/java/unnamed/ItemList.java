/*
 * Lists the landmarks of one MapData region by their base names and makes itself the current
 * screen. Rows are appended in the order of the landmarks array. The stored region index therefore
 * lets commandAction map the selected row back to a landmark, which is passed to orientTo on the
 * midlet. Search opens PrefixSearchBox2 over this list, and back returns to the main screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

public final class ItemList extends List implements CommandListener {
	/**
	 * Index into MapData.instance.regions, read again on each selection, so it must stay valid
	 * while the list is shown.
	 */
	private int categoryIndex;

	public ItemList(final int index) {
		super(MapData.instance.regions[index].name, 3);
		this.categoryIndex = index;
		final ObjectCategory category = MapData.instance.regions[index];
		for (int i = 0; i < category.landmarks.length; ++i) {
			// Rows get no icon.
			this.append(category.landmarks[i].getBaseName(), null);
		}
		this.setCommandListener(this);
		this.addCommand(NavMidlet.backCommand);
		this.addCommand(NavMidlet.searchCommand);
		this.addCommand(NavMidlet.selectCommand);
		FakeDisplay.getDisplay(NavMidlet.getInstance()).setCurrent(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			final NavMidlet midlet = NavMidlet.getInstance();
			if (command == NavMidlet.searchCommand) {
				new PrefixSearchBox2(this);
			} else if (command == NavMidlet.backCommand) {
				FakeDisplay.getDisplay(midlet).setCurrent(midlet.mainScreen);
			} else {
				midlet.orientTo(MapData.instance.regions[this.categoryIndex].landmarks[this.getSelectedIndex()]);
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dz");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dz");
	}
}
