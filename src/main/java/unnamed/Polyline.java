/*
 * Stores a line as an origin plus signed byte deltas in a ChunkBuffer, and draws it through a
 * Camera into a Painter. The pointCount x deltas start at pointStart, and the matching y deltas
 * follow directly after them. computeBounds sums the same deltas in world units to fill the
 * inherited Rectangle bounds. Drawing uses static fields as scratch, so every Polyline shares
 * them, and staticSuperCleaningRoutine resets them.
 */
package unnamed;

import multime.MultiME;

public class Polyline extends Rectangle
        implements Renderable {

    public int originX;
    public int originY;
    /**
     * pointStart, pointCount and dataId index into this buffer. The no-argument constructor gives
     * each line its own new ChunkBuffer.
     */
    public ChunkBuffer data = null;
    public int dataId = 0;
    public int pointStart = 0;
    public int pointCount = 0;
    public static int originScreenX;
    public static int originScreenY;
    public static int prevScreenX;
    public static int prevScreenY;
    public static int screenX;
    public static int screenY;
    public static int accumDx;
    public static int accumDy;
    public static byte[] coordBuf;

    static {
        MultiME.classLoaded("aw");
    }

    /**
     * Opaque black in ARGB. render reads the colour through this method, so a subclass can
     * override it.
     */
    public int getColor() {
        return 0xff000000;
    }

    public Polyline(ChunkBuffer buffer) {
        data = buffer;
    }

    public Polyline() {
        data = new ChunkBuffer();
    }

    /**
     * Two lines are equal when they share class, origin and point count; the deltas themselves are
     * not compared.
     */
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        Polyline other = (Polyline) obj;
        if (this.originX == other.originX && this.originY == other.originY && this.pointCount == other.pointCount) {
            return true;
        }
        return false;
    }

    public void render(Painter painter, Rectangle clipRect, Camera camera) {
        painter.setColor(this.getColor());
        this.drawPoints(painter, clipRect, camera);
    }

    // Points are stored as deltas: x deltas first, then the y deltas.
    private void drawPoints(Painter painter, Rectangle clipRect, Camera camera) {
        originScreenX = prevScreenX = camera.transformX(this.originX, this.originY);
        originScreenY = prevScreenY = camera.transformY(this.originX, this.originY);
        long zoom = camera.zoom;
        accumDx = 0;
        accumDy = 0;
        coordBuf = this.data.buffer;
        int i = this.pointStart;
        while (i < this.pointStart + this.pointCount) {
            // Deltas are signed bytes, so one step moves between -128 and 127 units on each axis.
            // The y delta sits pointCount bytes after its x delta.
            accumDx += coordBuf[i];
            accumDy += coordBuf[i + this.pointCount];
            // zoom is fixed point with 14 fraction bits. Zoom 16384 maps a running sum of 10 to 10
            // pixels, and zoom 8192 maps it to 5.
            screenX = originScreenX + (int) (zoom * (long) accumDx >> 14);
            screenY = originScreenY + (int) (zoom * (long) accumDy >> 14);
            // A segment whose bounding box misses the clip rectangle is skipped, but the previous
            // point still advances, so the next segment starts at the right place.
            if (clipRect.overlapsSegment(prevScreenX, prevScreenY, screenX, screenY)) {
                painter.drawLine(prevScreenX, prevScreenY, screenX, screenY);
            }
            prevScreenX = screenX;
            prevScreenY = screenY;
            i++;
        }
    }

    public final void computeBounds() {
        // Starting at the origin gives a line with zero points an empty box at that point. Unlike
        // drawPoints, this sums in world units without the camera, and it also overwrites the
        // shared screenX and screenY.
        xMax = xMin = screenX = this.originX;
        yMax = yMin = screenY = this.originY;

        int i = 0;
        while (i < this.pointCount) {
            screenX += data.buffer[this.pointStart + i];
            screenY += data.buffer[this.pointStart + i + this.pointCount];
            if (xMin > screenX) {
                xMin = screenX;
            }
            if (xMax < screenX) {
                xMax = screenX;
            }
            if (yMin > screenY) {
                yMin = screenY;
            }
            if (yMax < screenY) {
                yMax = screenY;
            }
            ++i;
        }
    }

    /**
     * The line's own bounds serve as its filter rectangle; they are valid only after computeBounds
     * has run.
     */
    public final Rectangle getFilter() {
        return this;
    }

    public final byte[] getBytes() {
        return data.slice(this.dataId);
    }

    public void renderWithOptions(Painter painter, Rectangle clipRect, Camera camera, boolean selected, int frame) {
        // Outlined in the highlight color only when selected and the frame count is even; otherwise
        // no outline is drawn.
        if (selected && (frame % 2) == 0) {
            painter.setColor(0xfd7d32);
            this.drawPoints(painter, clipRect, camera);
        } else {
            painter.setColor(0x000000);
        }
        // The label bytes come from the buffer slice for dataId and are drawn at the transformed
        // origin.
        byte[] text = this.getBytes();
        int cx = camera.transformX(this.originX, this.originY);
        int cy = camera.transformY(this.originX, this.originY);
        // The first x and y deltas give the direction of the text.
        int dirX = this.data.buffer[this.pointStart];
        int dirY = this.data.buffer[this.pointStart + this.pointCount];
        painter.drawText(text, cx, cy, dirX, dirY);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("aw");
    }

    /**
     * Clears the shared scratch and drops the buffer reference it holds.
     */
    public static void staticSuperCleaningRoutine() {
        originScreenX = 0;
        originScreenY = 0;
        prevScreenX = 0;
        prevScreenY = 0;
        screenX = 0;
        screenY = 0;
        accumDx = 0;
        accumDy = 0;
        coordBuf = null;
    }
}
