/*
 * MapPoint subclass that adds no members; it only reports its class load to MultiME.
 */
package unnamed;

import multime.MultiME;

public final class EmptyComponent extends MapPoint {
    static {
        MultiME.classLoaded("ar");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ar");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
