/*
 * An axis-aligned integer box used both for world bounds and for screen clipping. The overlap
 * tests treat edges as inclusive. Only the four-argument constructor reorders corners; the copy
 * constructor, read and intersect keep values as they come.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import multime.MultiME;

public class Rectangle {

    public int xMin;
    public int yMin;
    public int xMax;
    public int yMax;

    static {
        MultiME.classLoaded("bb");
    }

    public Rectangle(int xMin, int yMin, int xMax, int yMax) {
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
        // Normalizing lets callers pass corners in any order. For example, (5,1,2,4) becomes xMin
        // 2, yMin 1, xMax 5 and yMax 4.
        normalize();
    }

    public Rectangle() {
        xMax = 0;
        yMax = 0;
        xMin = 0;
        yMin = 0;
    }

    public Rectangle(Rectangle rectangle) {
        xMin = rectangle.xMin;
        yMin = rectangle.yMin;
        xMax = rectangle.xMax;
        yMax = rectangle.yMax;
    }

    public final void normalize() {
        if (xMin > xMax) {
            int temp = xMin;
            xMin = xMax;
            xMax = temp;
        }
        if (yMin > yMax) {
            int temp = yMin;
            yMin = yMax;
            yMax = temp;
        }
    }

    @Override
    public String toString() {
        return (new StringBuffer())
                .append("Rectangle: xi=")
                .append(xMin)
                .append(" yi=")
                .append(yMin)
                .append(" xf=")
                .append(xMax)
                .append(" yf=")
                .append(yMax).toString();
    }

    public final void read(DataInputStream stream) throws IOException {
        // Reads four big-endian ints in the order xMin, yMin, xMax, yMax, the layout StreamedLayer
        // reads for each record.
        xMin = stream.readInt();
        yMin = stream.readInt();
        xMax = stream.readInt();
        yMax = stream.readInt();
    }

    /**
     * Grows this box to the union of both boxes.
     */
    public final void include(Rectangle other) {
        if (xMin > other.xMin) {
            xMin = other.xMin;
        }
        if (yMin > other.yMin) {
            yMin = other.yMin;
        }
        if (xMax < other.xMax) {
            xMax = other.xMax;
        }
        if (yMax < other.yMax) {
            yMax = other.yMax;
        }
    }

    /**
     * Shrinks this box to the overlap of both boxes. Disjoint boxes leave a minimum above its
     * maximum.
     */
    public final void intersect(Rectangle other) {
        if (other.xMin > xMin) {
            xMin = other.xMin;
        }
        if (other.yMin > yMin) {
            yMin = other.yMin;
        }
        if (other.xMax < xMax) {
            xMax = other.xMax;
        }
        if (other.yMax < yMax) {
            yMax = other.yMax;
        }
    }

    public final boolean overlapsSegment(int x1, int y1, int x2, int y2) {
        // Rejects only when both endpoints lie beyond the same edge, so this tests the segment's
        // bounding box. A diagonal segment passing outside a corner still returns true.
        if ((x1 > xMax && x2 > xMax) || (xMin > x1 && xMin > x2)) {
            return false;
        }
        if ((y1 > yMax && y2 > yMax) || (yMin > y1 && yMin > y2)) {
            return false;
        }
        return true;
    }

    public final boolean overlaps(Rectangle other) {
        // Touching edges count as overlapping, since only strict comparisons reject.
        if (xMin > other.xMax || other.xMin > xMax || yMin > other.yMax || other.yMin > yMax) {
            return false;
        }
        return true;
    }

    public final int getCenterX() {
        // Halving the width before adding xMin rounds toward xMin. For example, xMin 3 and xMax 8
        // give 5/2 + 3 = 5.
        return (xMax - xMin) / 2 + xMin;
    }

    public final int getCenterY() {
        return (yMax - yMin) / 2 + yMin;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bb");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
