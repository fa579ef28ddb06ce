/*
 * Shows the catalog categories as an implicit list with one extra first row, titled with the same
 * text that AllObjectsList uses. Choosing a row opens the matching screen. buildLabels and
 * buildIcons move each category one position down to make room for that row. The first row uses
 * the shared icon loaded from /ico.png during static setup.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

public final class CategoryList2 extends List implements CommandListener {
	/**
	 * Icon for row 0; it stays null if /ico.png cannot be read, because the IOException is
	 * ignored.
	 */
	static Image icon;

	private static String[] buildLabels(final Category[] categories) {
		// One extra slot: index 0 holds the fixed first label, and category i goes to i+1.
		final String[] labels = new String[categories.length + 1];
		labels[0] = "\u0412\u0441\u0438\u0447\u043a\u0438 \u043e\u0431\u0435\u043a\u0442\u0438";
		for (int i = 0; i < categories.length; ++i) {
			labels[i + 1] = categories[i].title;
		}
		return labels;
	}

	private static Image[] buildIcons(final Category[] categories) {
		final Image[] icons = new Image[categories.length + 1];
		icons[0] = CategoryList2.icon;
		for (int i = 0; i < categories.length; ++i) {
			icons[i + 1] = categories[i].icon;
		}
		return icons;
	}

	public CategoryList2() {
		// Both helpers read Catalog.instance.groups, so the labels and icons line up row by row.
		super("\u041a\u0430\u0442\u0435\u0433\u043e\u0440\u0438\u0438", 3, buildLabels(Catalog.instance.groups), buildIcons(Catalog.instance.groups));
		this.setCommandListener(this);
		this.addCommand(GeoNavigator.cmdBack);
		FakeDisplay.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
	}

	public final void commandAction(final Command command, final Displayable displayable) {
		if (!MultiME.previewCommandAction(this, command, displayable)) {
			final GeoNavigator navigator = GeoNavigator.getInstance();
			if (command == GeoNavigator.cmdBack) {
				FakeDisplay.getDisplay(navigator).setCurrent(navigator.mapScreen);
			} else {
				// -1 (nothing selected) does nothing, row 0 opens AllObjectsList, and row n opens
				// CategoryList for category n-1, which undoes the shift made in buildLabels.
				final int itme = this.getSelectedIndex();
				switch (itme) {
					case -1: {
						break;
					}
					case 0: {
						new AllObjectsList();
						break;
					}
					default: {
						new CategoryList(itme - 1);
						break;
					}
				}
			}
		}
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dt");
		try {
			CategoryList2.icon = MultiME.createImage("/ico.png", "dt");
		} catch (IOException e) {
		}
	}

	public static void staticSuperCleaningRoutine() {
		// Drops the image reference; staticClinitSuperClone loads it again.
		CategoryList2.icon = null;
	}

	static {
		MultiME.classLoaded("dt");
		try {
			CategoryList2.icon = MultiME.createImage("/ico.png", "dt");
		} catch (IOException e) {
		}
	}
}
