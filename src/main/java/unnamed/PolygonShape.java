/*
 * Draws a closed shape from Polyline's points. render fills it when getColor2 is not -16777216 and
 * outlines it when getColor is not, so that value means skip. The fill starts its vertex list at
 * the origin's screen point and adds zoom-scaled running sums of the stored deltas, using static
 * arrays shared by all instances. The outline adds the closing edge to the origin.
 * renderWithOptions draws only the label bytes at the origin.
 */
package unnamed;

import multime.MultiME;

public class PolygonShape extends Polyline {
    /**
     * These are reused across instances and calls, and staticSuperCleaningRoutine drops them.
     */
    public static int[] xPoints;
    public static int[] yPoints;

    public PolygonShape(ChunkBuffer options) {
        super(options);
    }

    public PolygonShape() {
    }

    public final void render(Painter painter, Rectangle viewRect, Camera camera) {
        if (getColor2() != -16777216) {
            fillPolygon(painter, camera);
        }
        if (getColor() != -16777216) {
            drawPoints(painter, viewRect, camera);
        }
    }

    public final void drawPoints(Painter painter, Rectangle viewRect, Camera camera) {
        super.render(painter, viewRect, camera);
        if (viewRect.overlapsSegment(prevScreenX, prevScreenY, originScreenX, originScreenY)) {
            painter.drawLine(prevScreenX, prevScreenY, originScreenX, originScreenY);
        }
    }

    private void fillPolygon(Painter painter, Camera camera) {
        painter.setColor(getColor2());

        if (xPoints == null || xPoints.length < pointCount + 1) {
            xPoints = new int[pointCount + 1];
            yPoints = new int[pointCount + 1];
        }

        // Center point at index 0
        xPoints[0] = camera.transformX(originX, originY);
        yPoints[0] = camera.transformY(originX, originY);

        // Accumulate deltas and transform each point
        long scale = camera.zoom;
        int dx = 0;
        int dy = 0;
        // X deltas sit at pointStart onward and y deltas pointCount entries later. Deltas 10 then
        // 5 at zoom 32768 put the vertices 20 and then 30 pixels from the origin.
        for (int i = 0; i < pointCount; i++) {
            dx += data.buffer[pointStart + i];
            dy += data.buffer[pointStart + i + pointCount];
            xPoints[i + 1] = xPoints[0] + (int)(scale * dx >> 14);
            yPoints[i + 1] = yPoints[0] + (int)(scale * dy >> 14);
        }

        painter.fillPolygon(xPoints, yPoints, pointCount + 1);
    }

    public int getColor2() {
        return -16777216;
    }

    public final void renderWithOptions(Painter painter, Rectangle viewRect, Camera camera, boolean selected, int frame) {
        painter.drawText(getBytes(), camera.transformX(originX, originY), camera.transformY(originX, originY), 1, 0);
    }

    static {
        MultiME.classLoaded("ae");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ae");
    }

    public static void staticSuperCleaningRoutine() {
        xPoints = null;
        yPoints = null;
    }
}
