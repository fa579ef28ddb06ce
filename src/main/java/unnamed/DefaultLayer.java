/*
 * A PolygonShape subclass that adds no drawing of its own: its constructors only pass an optional
 * ChunkBuffer through, and its static hooks report the class to MultiME.
 */
package unnamed;

import multime.MultiME;

public final class DefaultLayer extends PolygonShape {

    static {
        MultiME.classLoaded("at");
    }

    public DefaultLayer(ChunkBuffer chunkbuffer) {
        super(chunkbuffer);
    }

    public DefaultLayer() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("at");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
