/*
 * Draws the entries a LayerSource returns for the visible area and tracks two of them for
 * highlighting. Each draw method maps the screen rectangle through the camera into a search
 * rectangle and queries the source. A null cursor from the first query means there is nothing to
 * draw. drawAndFindNearest recomputes nearest, which drawSelected then compares against along with
 * selected, so nearest reflects the current view only after drawAndFindNearest has run.
 */
package unnamed;

import multime.MultiME;

public final class LayerRenderer {

    public LayerSource source = null;
    public Renderable selected = null;
    /**
     * Set by drawAndFindNearest to the entry whose center lies closest to the camera's view
     * position. It stays null when the query returns null.
     */
    public Renderable nearest = null;

    static {
        MultiME.classLoaded("bc");
    }

    public LayerRenderer(LayerSource source) {
        this.source = source;
    }

    public final void drawAll(Painter g, Rectangle visible, Camera cam) {
        Rectangle search = new Rectangle();
        cam.transformRect(visible, search);
        EntryCursor it1;
        if ((it1 = source.query(search)) == null) {
            return;
        }
        do {
            if (!it1.hasNext()) {
                break;
            }
            Renderable r;
            if ((r = it1.next()) instanceof PolygonShape) {
                ((PolygonShape) r).drawPoints(g, visible, cam);
            } else {
                r.render(g, visible, cam);
            }
        } while (true);
    }

    // Draws polygons first, then points, remembering the entry closest to the view position.
    public final void drawAndFindNearest(Painter g, Rectangle visible, Camera cam) {
        nearest = null;
        // Starts at Integer.MAX_VALUE so that any smaller measured distance replaces it.
        int closest = 0x7fffffff;
        Rectangle search = new Rectangle();
        cam.transformRect(visible, search);
        EntryCursor it1;
        if ((it1 = source.query(search)) == null) {
            return;
        }
        do {
            if (!it1.hasNext()) {
                break;
            }
            Renderable r;
            if ((r = it1.next()) instanceof PolygonShape) {
                r.render(g, visible, cam);
            }
        } while (true);
        EntryCursor it2;
        // A second query restarts the cursor, so points are drawn over the polygons painted in the
        // first pass.
        it2 = source.query(search);
        do {
            if (!it2.hasNext()) {
                break;
            }
            Renderable r2 = it2.next();
            if (r2 instanceof MapPoint) {
                r2.render(g, visible, cam);
            }

            // Every entry is measured here, not only MapPoint ones, so a polygon can also become
            // the nearest entry.
            int dist = distanceSquared(r2, cam);
            if (dist < closest) {
                closest = dist;
                nearest = r2;
            }
        } while (true);
    }

    private static int distanceSquared(Renderable r, Camera cam) {
        // Both offsets are widened to long before squaring. For example, offsets of 3 and 4 pixels
        // give 25.
        long dx = cam.transformX(r.getCenterX(), r.getCenterY()) - cam.getViewX();
        long dy = cam.transformY(r.getCenterX(), r.getCenterY()) - cam.getViewY();
        return (int) (dx * dx + dy * dy);
    }

    public final void drawSelected(Painter g, Rectangle visible, Camera cam, int colorShift) {
        Rectangle search = new Rectangle();
        cam.transformRect(visible, search);
        source.query(search);
        EntryCursor it = null;
        if ((it = source.query(search))
                == null) {
            return;
        }
        do {
            if (!it.hasNext()) {
                break;
            }
            Renderable r = it.next();
            // With the 1<<14 zoom scale used in Polyline.drawPoints, 8192 is half scale. At that
            // zoom or below, this method draws nothing.
            if (cam.zoom > 8192L) {
                // The highlight flag uses equals, so any entry that equals nearest or selected by
                // its class's rule is highlighted. colorShift is passed through as the frame
                // value.
                r.renderWithOptions(g, visible, cam, r.equals(nearest) || r.equals(selected), colorShift);
            }
        } while (true);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bc");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
