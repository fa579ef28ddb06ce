/*
 * Polygon shape whose fill and outline both return 16775795, which differs from PolygonShape's
 * skip value, so render draws both.
 */
package unnamed;

import multime.MultiME;

public final class HighlightShape extends PolygonShape {
    public HighlightShape(ChunkBuffer options) {
        super(options);
    }

    public HighlightShape() {
    }

    public final int getColor() {
        return 16775795;
    }

    public final int getColor2() {
        return 16775795;
    }

    static {
        MultiME.classLoaded("aj");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("aj");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
