/*
 * MapPoint whose instances share one ImageTileSheet built with argument 3 on first construction;
 * both static reset routines clear it, so the next constructor builds it again.
 */
package unnamed;

import multime.MultiME;

public final class Sprite3 extends MapPoint {
    private static TileSheet sharedTable = null;

    public Sprite3() {
        if (sharedTable == null) {
            sharedTable = new ImageTileSheet(3);
        }
        super.setSprite(sharedTable);
    }

    static {
        MultiME.classLoaded("ak");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ak");
        sharedTable = null;
    }

    public static void staticSuperCleaningRoutine() {
        sharedTable = null;
    }
}
