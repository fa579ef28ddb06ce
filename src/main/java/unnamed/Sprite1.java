/*
 * MapPoint whose instances share one ImageTileSheet built with argument 1 on first construction;
 * both static reset routines clear it, so the next constructor builds it again.
 */
package unnamed;

import multime.MultiME;

public final class Sprite1 extends MapPoint {
    private static TileSheet sharedTable = null;

    public Sprite1() {
        if (sharedTable == null) {
            sharedTable = new ImageTileSheet(1);
        }
        super.setSprite(sharedTable);
    }

    static {
        MultiME.classLoaded("ap");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ap");
        sharedTable = null;
    }

    public static void staticSuperCleaningRoutine() {
        sharedTable = null;
    }
}
