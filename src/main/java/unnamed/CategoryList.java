/*
 * Shows the places of one category, chosen by its index into Catalog.instance.groups, as an
 * implicit list and makes it current at construction. Commands open a prefix search over this
 * list, return to the map screen, or pass the chosen Place to the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

public final class CategoryList
        extends List
        implements CommandListener {

    static {
        MultiME.classLoaded("dm");
    }

    private int index;

    public CategoryList(int index) {
        // The index must be valid for Catalog.instance.groups, otherwise the array access throws.
        super(Catalog.instance.groups[index].title, List.IMPLICIT);
        this.index = index;
        Category category = Catalog.instance.groups[index];
        for (int i = 0; i < category.items.length; i++) {
            // Rows follow the order of the items array, so a row's position is also the item index
            // used in commandAction.
            append(category.items[i].getBaseName(), null);
        }
        setCommandListener(this);
        addCommand(GeoNavigator.cmdBack);
        addCommand(GeoNavigator.cmdSearch);
        addCommand(GeoNavigator.cmdSelect);
        FakeDisplay.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }

        // Any command other than search and back, cmdSelect included, is treated as a selection.
        GeoNavigator navigator = GeoNavigator.getInstance();
        if (command == GeoNavigator.cmdSearch) {
            new PrefixSearchBox(this);
        } else if (command == GeoNavigator.cmdBack) {
            FakeDisplay.getDisplay(navigator).setCurrent(navigator.mapScreen);
        } else if (getSelectedIndex() >= 0) {
            // An empty list has no selection (-1), so nothing is chosen.
            navigator.selectPoint(Catalog.instance.groups[index].items[getSelectedIndex()]);
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dm");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
