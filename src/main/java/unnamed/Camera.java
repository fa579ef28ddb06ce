/*
 * Converts map coordinates to screen pixels and back using Matrix3 values in fixed point, where
 * 16384 stands for 1.0. The forward transform is the product offset × scale × center × view. It is
 * rebuilt, together with its inverse, after each change to zoom, view point or pan; transformX/Y
 * apply it and transformRect applies the inverse. With mirrored set, a point (x, y) is turned into
 * (y, −x) before the matrix, and the inverse undoes that turn.
 */
package unnamed;

import multime.MultiME;

public final class Camera {
    public Matrix3 offset = new Matrix3();
    public Matrix3 scale = new Matrix3();
    public Matrix3 center = new Matrix3();
    public Matrix3 view = new Matrix3();
    /**
     * Pan is kept in fixed-point map units: pan(dx, dy) adds (dx << 28) / zoom, which the scale
     * matrix turns back into exactly dx screen pixels at any zoom.
     */
    public long panX = 0;
    public long panY = 0;
    public long viewX = 0;
    public long viewY = 0;
    /**
     * 16384 is a scale of 1.0; zoomBy never lets it fall below 4.
     */
    public long zoom = 16384;
    public Matrix3 transform = new Matrix3();
    public Matrix3 inverse = new Matrix3();

    public boolean mirrored = false;

    public Camera() {
        this.view.setIdentity();
        this.transform.setIdentity();
        this.inverse.setIdentity();
        this.scale.setIdentity();
        this.offset.setIdentity();
        this.center.setIdentity();
        rebuildTransform();
    }

    /**
     * Every change to offset, scale, center or view must be followed by this call, or transformX/Y
     * and transformRect keep using stale matrices.
     */
    private void rebuildTransform() {
        this.transform = this.offset.multiply(this.scale).multiply(this.center).multiply(this.view);
        this.transform.invert(this.inverse);
    }

    private void setZoom(long zoom) {
        this.zoom = zoom;
        this.scale.setScale(this.zoom);
        updateMatrices();
        rebuildTransform();
    }

    /**
     * Center is divided by zoom so that, once scaled, it cancels the offset at the view point, and
     * scaling acts about that point. For example, view x 10 (163840) at zoom 32768 gives a center
     * shift of 81920, which is 5 pixels.
     */
    private final void updateMatrices() {
        this.offset.translate(-this.viewX, -this.viewY);
        this.center.translate((this.viewX << 14) / this.zoom, (this.viewY << 14) / this.zoom);
    }

    /**
     * Undoes the mirrored turn: the inverse yields (y, −x), so x is minus its second output.
     */
    private int inverseX(int x, int y) {
        if (this.mirrored) {
            return -this.inverse.transformY(x, y);
        }
        return this.inverse.transformX(x, y);
    }

    private int inverseY(int x, int y) {
        if (this.mirrored) {
            return this.inverse.transformX(x, y);
        }
        return this.inverse.transformY(x, y);
    }

    /**
     * Only two corners are mapped; normalize restores min/max order, which mirroring can swap.
     */
    public final void transformRect(Rectangle src, Rectangle dst) {
        dst.xMin = inverseX(src.xMin, src.yMin);
        dst.yMin = inverseY(src.xMin, src.yMin);
        dst.xMax = inverseX(src.xMax, src.yMax);
        dst.yMax = inverseY(src.xMax, src.yMax);
        dst.normalize();
    }

    public final int transformX(int x, int y) {
        if (this.mirrored) {
            return this.transform.transformX(y, -x);
        }
        return this.transform.transformX(x, y);
    }

    public final int transformY(int x, int y) {
        if (this.mirrored) {
            return this.transform.transformY(y, -x);
        }
        return this.transform.transformY(x, y);
    }

    public final void zoomBy(long factor) {
        // factor is fixed point; 32768 doubles the zoom. The zoom stays at least 4, the smallest
        // that a zoom-in by 1.25 still raises (to 5), so it never truncates to zero.
        setZoom(Math.max(4, this.zoom * factor >> 14));
    }

    /**
     * Bounds need nonzero width and height. The smaller axis ratio makes the whole box fit:
     * 200×100 bounds in a 100×100 view give min(16384, 8192) = 8192, half scale.
     */
    public final void fitBounds(Rectangle bounds, int viewWidth, int viewHeight) {
        if (this.mirrored) {
            setZoom(Math.min((viewWidth << 14) / Math.abs(bounds.yMax - bounds.yMin), (viewHeight << 14) / Math.abs(bounds.xMax - bounds.xMin)));
            this.panX = -(bounds.xMin + bounds.xMax + viewHeight) * 16384 / 2;
            this.panY = ((bounds.yMin + bounds.yMax) / 2 - (viewHeight * this.zoom >> 15)) << 14;
        } else {
            setZoom(Math.min((viewHeight << 14) / Math.abs(bounds.yMax - bounds.yMin), (viewWidth << 14) / Math.abs(bounds.xMax - bounds.xMin)));
            // Pan is cleared first so the centre of the bounds is measured without any earlier
            // pan.
            this.view.translate(0L, 0L);
            rebuildTransform();
            this.panX = (viewWidth / 2 - transformX((bounds.xMax + bounds.xMin) / 2, (bounds.yMax + bounds.yMin) / 2) << 14) / this.zoom << 14;
            this.panY = (viewHeight / 2 - transformY((bounds.xMax + bounds.xMin) / 2, (bounds.yMax + bounds.yMin) / 2) << 14) / this.zoom << 14;
        }
        this.view.translate(this.panX, this.panY);
        rebuildTransform();
    }

    public final void pan(long dx, long dy) {
        this.panX += (dx << 28) / this.zoom;
        this.panY += (dy << 28) / this.zoom;
        this.view.translate(this.panX, this.panY);
        rebuildTransform();
    }

    public final void setView(int x, int y) {
        this.viewX = x << 14;
        this.viewY = y << 14;
        updateMatrices();
        rebuildTransform();
    }

    public final long getViewX() {
        return this.viewX >> 14;
    }

    public final long getViewY() {
        return this.viewY >> 14;
    }

    static {
        MultiME.classLoaded("am");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("am");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
