/*
 * A map point drawn with one image sheet shared by every instance. The first constructor creates
 * the sheet lazily, and staticSuperCleaningRoutine drops it so the next instance builds a fresh
 * one.
 */
package unnamed;

import multime.MultiME;

public final class ImageOverlay extends MapPoint {

    private static TileSheet sharedImage;

    static {
        MultiME.classLoaded("b");
        sharedImage = null;
    }

    public ImageOverlay() {
        if (sharedImage == null) {
            sharedImage = new ImageTileSheet(0);
        }
        super.setSprite(ImageOverlay.sharedImage);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("b");
        sharedImage = null;
    }

    public static void staticSuperCleaningRoutine() {
        sharedImage = null;
    }
}
