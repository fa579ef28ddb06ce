/*
 * Holds a named place with an index, width and height; its display name is the name cut before any
 * '['.
 */
package unnamed;

import multime.MultiME;

public final class Place {
    static {
        MultiME.classLoaded("dg");
    }

    final String getBaseName() {
        // With no '[' the full name is returned; "Lake[north]" gives "Lake".
        int brace = name.indexOf('[');
        if (brace < 0) {
            return name;
        } else {
            return name.substring(0, brace);
        }
    }

    String name;
    int index;
    int width, height;

    Place(String name, int index, int width, int height) {
        this.name = name;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dg");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
