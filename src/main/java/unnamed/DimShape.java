/*
 * Polygon shape whose fill and outline both return 10073036, which is not PolygonShape's skip
 * value, so render draws both.
 */
package unnamed;

import multime.MultiME;

public final class DimShape extends PolygonShape {
    public DimShape(ChunkBuffer options) {
        super(options);
    }

    public DimShape() {
    }

    public final int getColor2() {
        return 10073036;
    }

    public final int getColor() {
        return 10073036;
    }

    static {
        MultiME.classLoaded("ao");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ao");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
