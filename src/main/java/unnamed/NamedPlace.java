/*
 * A plain holder for a place's name, kind, address and notes, with no behaviour beyond the MultiME
 * load hooks.
 */
package unnamed;

import multime.MultiME;

public final class NamedPlace {

    public String name;
    public int kind;
    public String address;
    public String notes;

    static {
        MultiME.classLoaded("be");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("be");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
