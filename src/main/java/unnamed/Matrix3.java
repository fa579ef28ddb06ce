/*
 * 3x3 matrix of longs in fixed point with 14 fractional bits, so 16384 stands for 1.0. multiply
 * returns a new product and shifts each sum right 14 bits to keep that scale. setScale,
 * setIdentity and translate overwrite every entry, and transformX/Y apply only the top two rows.
 * invert treats the diagonal and off-diagonal entries separately, which inverts, up to rounding, a
 * matrix whose only off-diagonal entries are m02 and m12.
 */
package unnamed;

import multime.MultiME;

public final class Matrix3 {
    private long m00 = 0;
    private long m01 = 0;
    private long m02 = 0;
    private long m10 = 0;
    private long m11 = 0;
    private long m12 = 0;
    private long m20 = 0;
    private long m21 = 0;
    private long m22 = 0;

    /**
     * Identity times identity stays identity: 16384 × 16384 >> 14 = 16384. Each sum of products
     * must fit in a long.
     */
    public final Matrix3 multiply(Matrix3 m) {
        Matrix3 result = new Matrix3();
        result.m00 = (this.m00 * m.m00 + this.m01 * m.m10 + this.m02 * m.m20) >> 14;
        result.m01 = (this.m00 * m.m01 + this.m01 * m.m11 + this.m02 * m.m21) >> 14;
        result.m02 = (this.m00 * m.m02 + this.m01 * m.m12 + this.m02 * m.m22) >> 14;
        result.m10 = (this.m10 * m.m00 + this.m11 * m.m10 + this.m12 * m.m20) >> 14;
        result.m11 = (this.m10 * m.m01 + this.m11 * m.m11 + this.m12 * m.m21) >> 14;
        result.m12 = (this.m10 * m.m02 + this.m11 * m.m12 + this.m12 * m.m22) >> 14;
        result.m20 = (this.m20 * m.m00 + this.m21 * m.m10 + this.m22 * m.m20) >> 14;
        result.m21 = (this.m20 * m.m01 + this.m21 * m.m11 + this.m22 * m.m21) >> 14;
        result.m22 = (this.m20 * m.m02 + this.m21 * m.m12 + this.m22 * m.m22) >> 14;
        return result;
    }

    public final void setIdentity() {
        setScale(16384);
    }

    /**
     * Replaces the whole matrix rather than composing; translate(16384, 0) moves x by one unit,
     * since transformX shifts right 14 bits.
     */
    public final void translate(long dx, long dy) {
        setIdentity();
        this.m02 = dx;
        this.m12 = dy;
    }

    public final void setScale(long s) {
        this.m00 = s;
        this.m01 = 0;
        this.m02 = 0;
        this.m10 = 0;
        this.m11 = s;
        this.m12 = 0;
        this.m20 = 0;
        this.m21 = 0;
        this.m22 = s;
    }

    public final void invert(Matrix3 target) {
        invertInto(this, target);
    }

    /**
     * The diagonal becomes 2^28 / entry, so 32768 (2.0) becomes 8192 (0.5). A zero diagonal entry
     * throws ArithmeticException.
     */
    private static void invertInto(Matrix3 src, Matrix3 dst) {
        dst.setIdentity();

        // Invert the diagonal entries
        dst.m00 <<= 14;
        dst.m00 = dst.m00 / src.m00;

        dst.m11 <<= 14;
        dst.m11 = dst.m11 / src.m11;

        dst.m22 <<= 14;
        dst.m22 = dst.m22 / src.m22;

        // Compute off-diagonal entries
        dst.m01 = ((-(src.m01 * dst.m00))) >> 14;
        dst.m02 = ((-(src.m02 * dst.m00))) >> 14;
        dst.m10 = ((-(src.m10 * dst.m11))) >> 14;
        dst.m12 = ((-(src.m12 * dst.m11))) >> 14;
        dst.m21 = ((-(src.m21 * dst.m22))) >> 14;
        dst.m20 = ((-(src.m20 * dst.m22))) >> 14;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[\n");
        sb.append(new StringBuffer().append("[").append(m00).append(",").append(m01).append(",").append(m02).append("]\n").toString());
        sb.append(new StringBuffer().append("[").append(m10).append(",").append(m11).append(",").append(m12).append("]\n").toString());
        sb.append(new StringBuffer().append("[").append(m20).append(",").append(m21).append(",").append(m22).append("]\n").toString());
        sb.append("]\n");
        return new String(sb);
    }

    /**
     * The shift covers the whole sum. For example, m00 = 32768 and m02 = 16384 with x = 5 give
     * (163840 + 16384) >> 14 = 11.
     */
    public final int transformX(int x, int y) {
        return (int)(this.m00 * x + this.m01 * y + this.m02 >> 14);
    }

    public final int transformY(int x, int y) {
        return (int)(this.m10 * x + this.m11 * y + this.m12 >> 14);
    }

    static {
        MultiME.classLoaded("al");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("al");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
