package unnamed;

import javax.microedition.lcdui.List;

import multime.MultiME;

/**
 * The tile viewer's named locations. Entry 0 is the startup place; the Location list shows
 * "New Location" and "Current" first, so list row = entry + 2.
 */
public final class LocationStore {
    static {
        MultiME.classLoaded("LocationStore");
    }

    public int count = 1;
    public String[] names = { "Startup" };
    /** Longitude and latitude in millionths of a degree, zoom and layer. */
    public Tile[] entries = { new Tile(13405000, 52520000, 8, 0) };

    /** Moves the map to the place of that list row. */
    public final void applyLocation(MapView view, int row) {
        Tile place = entries[row - 2];
        view.setLayer(place.layer);
        view.setZoom(place.zoom);
        view.setCenter(place.x, place.y);
        view.reload();
    }

    /** Copies the place of that list row (the map centre for "Current") into entry 0. */
    public final void setStartupLocation(MapView view, int row) {
        entries[0] = row > 2 ? entries[row - 2] : view.getCenterTile();
    }

    /** Inserts the place in name order after entry 0, and its row into the list. */
    public final void saveLocation(String name, Tile place, List list) {
        String[] oldNames = names;
        Tile[] oldEntries = entries;
        names = new String[count + 1];
        entries = new Tile[count + 1];
        int at = 1;
        while (at < count && oldNames[at].compareTo(name) <= 0) {
            at++;
        }
        for (int i = 0, j = 0; i <= count; i++) {
            if (i == at) {
                names[i] = name;
                entries[i] = place;
            } else {
                names[i] = oldNames[j];
                entries[i] = oldEntries[j++];
            }
        }
        count++;
        list.insert(at + 2, name, null);
    }

    /** Removes entry index and its row. */
    public final void deleteLocation(int index, List list) {
        String[] oldNames = names;
        Tile[] oldEntries = entries;
        count--;
        names = new String[count];
        entries = new Tile[count];
        for (int i = 0, j = 0; j <= count; j++) {
            if (j != index) {
                names[i] = oldNames[j];
                entries[i++] = oldEntries[j];
            }
        }
        list.delete(index + 2);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("LocationStore");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
