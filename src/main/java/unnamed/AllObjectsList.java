/*
 * Builds one alphabetically sorted list of every place in all catalog groups, shows each with its
 * group's icon, and makes itself the current screen as soon as it is constructed. The constructor
 * flattens the groups into three parallel arrays (places, labels, icons), sorts them together and
 * appends them. This lets a row index map straight back to a place. Commands then open a prefix
 * search over the list, return to the map screen, or hand the chosen place to the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

public final class AllObjectsList extends List implements CommandListener {
	/**
	 * Places in the same order as the list rows; commandAction indexes this with the selected row,
	 * so it must stay in step with the appended entries.
	 */
	private Place[] items;

	public AllObjectsList() {
		super("\u0412\u0441\u0438\u0447\u043a\u0438 \u043e\u0431\u0435\u043a\u0442\u0438", 3);
		final Category[] groups = Catalog.instance.groups;
		// The first pass only counts, so the arrays below can be allocated at their exact size.
		int itemCount = 0;
		for (int i = 0; i < groups.length; ++i) {
			itemCount += groups[i].items.length;
		}
		final String[] labels = new String[itemCount];
		final Image[] icons = new Image[itemCount];
		this.items = new Place[itemCount];
		int index = 0;
		for (int i = 0; i < groups.length; ++i) {
			for (int j = 0; j < groups[i].items.length; ++j) {
				this.items[index] = groups[i].items[j];
				labels[index] = this.items[index].getBaseName();
				icons[index] = groups[i].icon;
				++index;
			}
		}
		// Sorting happens before appending, and items is sorted along with labels, so row i still
		// points at items[i].
		sortItems(this.items, labels, icons);
		for (int i = 0; i < itemCount; ++i) {
			this.append(labels[i], icons[i]);
		}
		this.setCommandListener(this);
		this.addCommand(GeoNavigator.cmdBack);
		this.addCommand(GeoNavigator.cmdSearch);
		this.addCommand(GeoNavigator.cmdSelect);
		FakeDisplay.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		// Commands are handled here only when MultiME's preview does not claim them.
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			final GeoNavigator navigator = GeoNavigator.getInstance();
			if (command == GeoNavigator.cmdSearch) {
				new PrefixSearchBox(this);
			} else if (command == GeoNavigator.cmdBack) {
				FakeDisplay.getDisplay(navigator).setCurrent(navigator.mapScreen);
			} else {
				// Any other command, including the select of this implicit list, passes the place
				// behind the highlighted row to the navigator.
				navigator.selectPoint(this.items[this.getSelectedIndex()]);
			}
		}
	}

	// Moves the smallest label to the front as a sentinel, then insertion-sorts the rest,
	// keeping the three arrays in step.
	private static void sortItems(final Place[] points, final String[] labels, final Image[] icons) {
		// Scans indices 1 to the last for the smallest label; index 0 is compared with that result
		// afterwards.
		int minIndex = 1;
		int k = 1;
		final int lastIndex = points.length - 1;
		while (k != lastIndex) {
			k++;
			if (labels[minIndex].compareTo(labels[k]) > 0) {
				minIndex = k;
			}
		}
		if (labels[0].compareTo(labels[minIndex]) > 0) {
			final Place tmpPoint = points[0];
			points[0] = points[minIndex];
			points[minIndex] = tmpPoint;
			final String tmpLabel = labels[0];
			labels[0] = labels[minIndex];
			labels[minIndex] = tmpLabel;
			final Image tmpIcon = icons[0];
			icons[0] = icons[minIndex];
			icons[minIndex] = tmpIcon;
		}
		int cmp = 1;
		// Example with labels C, A, B: the scan finds A at 1 and swaps it to the front, giving A,
		// C, B; then C > B, so B is lifted out and C shifts right; A is not greater than B, so B
		// lands at index 1, giving A, B, C.
		while (cmp != lastIndex) {
			int prev = cmp++;
			if (labels[prev].compareTo(labels[cmp]) > 0) {
				int pos = cmp;
				final Place tmpPoint = points[pos];
				final String tmpLabel = labels[pos];
				final Image tmpIcon = icons[pos];
				do {
					points[pos] = points[prev];
					labels[pos] = labels[prev];
					icons[pos] = icons[prev];
					pos--;
					prev--;
				} while (labels[prev].compareTo(tmpLabel) > 0);
				points[pos] = tmpPoint;
				labels[pos] = tmpLabel;
				icons[pos] = tmpIcon;
			}
		}
	}

	/**
	 * Repeats the static initializer's call.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("du");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("du");
	}
}
