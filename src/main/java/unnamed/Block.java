/*
 * Holds up to 32 renderables in one link of a chain; its inherited rectangle holds the bounds of
 * its items.
 */
package unnamed;

import multime.MultiME;

public final class Block extends Rectangle {
    public Renderable[] items = new Renderable[32];
    public Block next = null;

    static {
        MultiME.classLoaded("an");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("an");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
