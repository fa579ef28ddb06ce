/*
 * MapPoint whose instances share one ImageTileSheet built with argument 4 on first construction;
 * both static reset routines clear it, so the next constructor builds it again.
 */
package unnamed;

import multime.MultiME;

public final class Sprite4 extends MapPoint {
    private static TileSheet sharedTable = null;

    public Sprite4() {
        if (sharedTable == null) {
            sharedTable = new ImageTileSheet(4);
        }
        super.setSprite(sharedTable);
    }

    static {
        MultiME.classLoaded("aq");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("aq");
        sharedTable = null;
    }

    public static void staticSuperCleaningRoutine() {
        sharedTable = null;
    }
}
