/*
 * Draws byte strings as vector stroke glyphs along a direction vector, through a Painter's
 * drawLine. drawString finds the length of the (sx, sy) vector with reciprocalScale and walks the
 * bytes, handing each printable glyph to drawGlyph. drawGlyph decodes the glyph's move, line,
 * horizontal, vertical and close commands into pen positions kept in static fields. drawSegment
 * maps each pen step to a rotated screen line. staticClinitSuperClone fills the square-root table
 * with steps at class load, and a construction must turn those steps into sums before drawString
 * measures correctly. The pen fields and both tables are static, so every instance shares them.
 */
package unnamed;

import multime.MultiME;

/**
 * Instances carry no fields of their own; constructing one only finishes the shared square-root
 * table, and drawString must be called on an instance.
 */
public final class StrokeFont {

	/**
	 * Pen state shared by drawGlyph and drawSegment. cur is the start of the next segment, prev
	 * its end, and start the point of the last M, which Z returns to.
	 */
	public static int startX, startY, prevX, prevY, curX, curY;
	/**
	 * Holds single steps after staticClinitSuperClone and running sums after the first construction;
	 * reciprocalScale needs the sums, where advances[i] is about 16·√i and exact at perfect
	 * squares, e.g. advances[100] = 160.
	 */
	public static int[] advances;
	/** Whether advances holds the running sums. */
	private static boolean summed;
	/**
	 * One entry per byte from '!' to '~', indexed by byte minus '!'. Byte 0 is the advance width
	 * in glyph units, and the stroke commands follow. An entry holding only a width draws nothing
	 * and just advances the pen.
	 */
	public static byte[][] glyphs;

	static {
		// Builds both tables when the class loads; the step table stays unsummed until the first
		// construction.
		staticClinitSuperClone();
	}

    /**
     * Sums are built in place on the static array by the first construction following the last
     * staticClinitSuperClone; reciprocalScale is valid from then on.
     */
    public StrokeFont() {
        // turns the step table into running sums used by reciprocalScale, once per table
        if (!summed) {
            // Starting at 1 leaves advances[0] at 0, so a square of 0 maps to 0. Worked example:
            // the first sixteen steps 16,6,5,5,3,4,3,3,3,2,3,2,2,2,2,3 add up to advances[16] =
            // 64, and reciprocalScale(16) = 64 >> 4 = 4.
            for (int i = 1; i < advances.length; i++)
                advances[i] += advances[i - 1];
            // Without this flag a second construction would add the sums onto themselves and
            // double every entry's growth.
            summed = true;
        }
    }

    /**
     * Draws txt with its pen origin at (px, py), running along the direction of (sx, sy). Only the
     * direction matters: every offset is divided by the vector's length, so one glyph unit comes
     * out as about one pixel, whatever the magnitude. For example, (10, 0) and (3, 4) both give
     * unit-scale text, the first horizontal and the second tilted.
     */
    public final void drawString(final byte[] txt, final Painter g, final int px, final int py, int sx,
            final int sy) {
        // caution : sx,sy=0 is possible/legal
        if ((sx == 0) && (sy == 0)) {
            // A zero vector would make sm 0 and sma 0 (advances[0] >> 4), and every later division
            // would throw ArithmeticException. Falling back to (10, 0) gives plain horizontal text
            // with sma = 10.
            sx = 10;
        }
        final int sm = (sx * sx) + (sy * sy);
		// sma is about the vector's length and is the divisor for every later offset. For sx = 3,
		// sy = 4: sm = 25, the summed advances[25] is 80, and 80 >> 4 gives sma = 5.
		final int sma = reciprocalScale(sm);

        // The first pen position is glyph point (2, -2) passed through the same rotation
        // drawSegment uses. For sx = 10, sy = 0 this gives (px + 2, py - 2); for sx = 3, sy = 4 it
        // gives (px + 14/5, py + 2/5), which is (px + 2, py).
        int dx = px + ((2 * (sy + sx)) / sma);
        int dy = py + ((2 * (sy - sx)) / sma);
        // The pen position dx, dy carries from glyph to glyph. Each step truncates toward zero on
        // its own, so rounding error can build up along a long string.
        for (int i = 0; i < txt.length; i++) {

            // A zero byte ends the string early, so a buffer only partly filled with text can be
            // passed whole.
            if (txt[i] == 0) {
				return;
			}

            // A space draws nothing and moves the pen 8 units along the direction. For sx = 3, sy
            // = 4 that is dx += 24/5 = 4 and dy += 32/5 = 6.
            if (txt[i] == ' ') {
                dx += (8 * sx) / sma;
                dy += (8 * sy) / sma;
                continue;
            }

            // Java bytes are signed, so values 0x80 to 0xFF are negative and fail the '!' test.
            // These, DEL and control bytes other than 0 are skipped without moving the pen.
            if ((txt[i] > '~') || (txt[i] < '!')) {
				continue;
			}

            // '!' maps to entry 0 and '~' to the last entry, so ch always falls inside the glyph
            // table.
            final int ch = txt[i] - '!';
            final byte[] gl = glyphs[ch];

            drawGlyph(gl, dx, dy, g, sx, sy, sma);

            // Moves the pen by the glyph's width plus a 4-unit gap. For a width-1 glyph with sx =
            // 10, sy = 0, that is (1 + 4) * 10 / 10 = 5 pixels right.
            dx += ((gl[0] + 4) * sx) / sma;
            dy += ((gl[0] + 4) * sy) / sma;
        }
    }

    /**
     * Interprets one glyph's commands relative to the pen origin (dx, dy). It sets cur, prev and
     * start, and calls drawSegment once for each Z, H, V and L command.
     */
    private final void drawGlyph(final byte[] spline, final int dx, final int dy, final Painter g, final int sx,
            final int sy, final int sma) {
        // Clears the pen so no point is left over from the previous glyph or call before the
        // glyph's first M.
        curX = curY = startX = startY = prevX = prevY = 0;

        // Starts at 1 to skip the width byte. Each case reads its operands with ++i, so the loop's
        // own i++ lands on the next command byte and operand values are never matched as commands.
        for (int i = 1; i < spline.length; i++) {
            switch (spline[i]) {
                case 'M':
                    // M only moves the pen, without drawing. It also records the point that a
                    // later Z returns to.
                    startX = prevX = spline[++i];
                    // Table y values are negated. With sy = 0 and sx > 0, a larger table y
                    // therefore gives a smaller y passed to drawLine.
                    startY = prevY = -spline[++i];
                    break;

                // Z draws from the current point back to the last M point, closing the outline.
                case 'Z':
                    prevX = startX;
                    prevY = startY;
                    drawSegment(dx, dy, g, sx, sy, sma);
                    break;

                // H changes only x. prevY still equals curY from the previous command, so the
                // segment is horizontal in glyph space; V below works the same way for y.
                case 'H':
                    prevX = spline[++i];
                    drawSegment(dx, dy, g, sx, sy, sma);
                    break;

                case 'V':
                    prevY = -spline[++i];
                    drawSegment(dx, dy, g, sx, sy, sma);
                    break;

                case 'L':
                    prevX = spline[++i];
                    prevY = -spline[++i];
                    drawSegment(dx, dy, g, sx, sy, sma);
            }

            // After every command, M included, the end point becomes the start of the next
            // segment. This is what lets H, V and L chain into one connected stroke.
            curX = prevX;
            curY = prevY;
        }
    }

    /**
     * Maps both pen points with x' = (x*sx - y*sy)/sma and y' = (x*sy + y*sx)/sma, a rotation by
     * the direction vector at about unit scale. For sx = 3, sy = 4, sma = 5, point (5, 0) maps to
     * (dx + 3, dy + 4) and point (0, -5) maps to (dx + 4, dy - 3).
     */
    private static void drawSegment(final int dx, final int dy, final Painter g, final int sx, final int sy,
            final int sma) {
        final int x1 = dx + (((curX * sx) - (curY * sy)) / (sma));
        final int y1 = dy + (((curX * sy) + (curY * sx)) / (sma));
        final int x2 = dx + (((prevX * sx) - (prevY * sy)) / (sma));
        final int y2 = dy + (((prevX * sy) + (prevY * sx)) / (sma));

        // Draws exactly one line per segment. Each endpoint is truncated on its own, so adjoining
        // segments share pixel endpoints because cur is taken from the previous prev.
        g.drawLine(x1, y1, x2, y2);
    }

    // table-based integer square root; -1 for negative input
    private static int reciprocalScale(final int square) {
        // Each branch shifts the input right by an even count 2k, so the index mostly lands in
        // [64, 256), where the table is most precise. It then scales the table value by 2^(k-4),
        // since the summed table holds about 16 times the root. Worked example: 25600 >> 8 = 100,
        // advances[100] = 160, and 160 is the root of 25600. Likewise 1600 >> 4 = 100 gives 160 >>
        // 2 = 40, and 400 >> 2 = 100 gives 160 >> 3 = 20. Bits shifted out are lost, so the root
        // is approximate.
        if (square >= (1 << 16)) {
            if (square >= (1 << 24)) {
                if (square >= (1 << 28)) {
                    if (square >= (1 << 30)) {
						// Any int at or above 2^30 shifted by 24 is below 128, so this branch
						// indexes [64, 128).
						return (advances[square >> 24] << 8);
					}
					return (advances[square >> 22] << 7);
                }
                if (square >= (1 << 26)) {
					return (advances[square >> 20] << 6);
				}
				return (advances[square >> 18] << 5);
            }
            if (square >= (1 << 20)) {
                if (square >= (1 << 22)) {
					return (advances[square >> 16] << 4);
				}
				return (advances[square >> 14] << 3);
            }
            if (square >= (1 << 18)) {
				return (advances[square >> 12] << 2);
			}
			// Inputs from 2^16 to 2^18 shift by 10 to an index in [64, 256), and the table value
			// is doubled.
			return (advances[square >> 10] << 1);
        }
        if (square >= (1 << 8)) {
            if (square >= (1 << 12)) {
                if (square >= (1 << 14)) {
					// Here the shift of 8 and the table's factor of 16 cancel exactly, so no
					// scaling is needed.
					return advances[square >> 8];
				}
				return (advances[square >> 6] >> 1);
            }
            if (square >= (1 << 10)) {
				return (advances[square >> 4] >> 2);
			}
			// Inputs from 256 to 1023 shift by 2 to an index in [64, 256), and the result is
			// divided by 8.
			return (advances[square >> 2] >> 3);
        }
        if (square >= 0) {
			// Small squares index the table directly, and the factor of 16 is removed; a square of
			// 1 gives 16 >> 4 = 1.
			return (advances[square] >> 4);
		}
		// Only a negative input reaches this line, since every non-negative int is caught by a
		// branch above.
		return -1;
    }

    /**
     * Rebuilds both tables and clears summed. Until the next construction, reciprocalScale reads
     * single steps rather than sums, even for instances made earlier.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("az");
		// A new array replaces any summed one. Indices left unassigned below keep Java's default 0
		// and add no step.
		advances = new int[256];
		summed = false;
		// advances[0] is never set, so it stays 0 both as a step and as a sum.
		advances[1] = 16;
		advances[2] = 6;
        advances[3] = 5;
        advances[4] = 5;
        advances[5] = 3;
        advances[6] = 4;
        advances[7] = 3;
        advances[8] = 3;
        advances[9] = 3;
        advances[0xa] = 2;
        advances[0xb] = 3;
        advances[0xc] = 2;
        advances[0xd] = 2;
        advances[0xe] = 2;
        advances[0xf] = 2;
        advances[0x10] = 3;
        advances[0x11] = 1;
        advances[0x12] = 2;
        advances[0x13] = 2;
        advances[0x14] = 2;
        advances[0x15] = 2;
        advances[0x16] = 2;
        advances[0x17] = 1;
        advances[0x18] = 2;
        advances[0x19] = 2;
        advances[0x1a] = 1;
        advances[0x1b] = 2;
        advances[0x1c] = 1;
        advances[0x1d] = 2;
        advances[0x1e] = 1;
        advances[0x1f] = 2;
        advances[0x20] = 1;
        advances[0x21] = 1;
        advances[0x22] = 2;
        advances[0x23] = 1;
        advances[0x24] = 2;
        advances[0x25] = 1;
        advances[0x26] = 1;
        advances[0x27] = 1;
        advances[0x28] = 2;
        advances[0x29] = 1;
        advances[0x2a] = 1;
        advances[0x2b] = 1;
        advances[0x2c] = 2;
        advances[0x2d] = 1;
        advances[0x2e] = 1;
        advances[0x2f] = 1;
        advances[0x30] = 1;
        advances[0x31] = 2;
        advances[0x32] = 1;
        advances[0x33] = 1;
        advances[0x34] = 1;
        advances[0x35] = 1;
        advances[0x36] = 1;
        advances[0x37] = 1;
        advances[0x38] = 1;
        advances[0x39] = 1;
        advances[0x3a] = 1;
        advances[0x3b] = 1;
        advances[0x3c] = 1;
        advances[0x3d] = 1;
        advances[0x3e] = 1;
        advances[0x3f] = 1;
        advances[0x40] = 2;
        // Index 0x41 is skipped, so its step is 0 and the sum at 0x41 equals the sum at 0x40; the
        // same holds for every other missing index.
        advances[0x42] = 1;
        advances[0x43] = 1;
        advances[0x44] = 1;
        advances[0x45] = 1;
        advances[0x46] = 1;
        advances[0x47] = 1;
        advances[0x48] = 1;
        advances[0x49] = 1;
        advances[0x4a] = 1;
        advances[0x4b] = 1;
        advances[0x4c] = 1;
        advances[0x4d] = 1;
        advances[0x4e] = 1;
        advances[0x4f] = 1;
        advances[0x50] = 1;
        advances[0x51] = 1;
        advances[0x53] = 1;
        advances[0x54] = 1;
        advances[0x55] = 1;
        advances[0x56] = 1;
        advances[0x57] = 1;
        advances[0x58] = 1;
        advances[0x5a] = 1;
        advances[0x5b] = 1;
        advances[0x5c] = 1;
        advances[0x5d] = 1;
        advances[0x5e] = 1;
        advances[0x60] = 1;
        advances[0x61] = 1;
        advances[0x62] = 1;
        advances[0x63] = 1;
        advances[0x64] = 1;
        advances[0x66] = 1;
        advances[0x67] = 1;
        advances[0x68] = 1;
        advances[0x6a] = 1;
        advances[0x6b] = 1;
        advances[0x6c] = 1;
        advances[0x6d] = 1;
        advances[0x6f] = 1;
        advances[0x70] = 1;
        advances[0x71] = 1;
        advances[0x73] = 1;
        advances[0x74] = 1;
        advances[0x75] = 1;
        advances[0x77] = 1;
        advances[0x78] = 1;
        advances[0x79] = 1;
        advances[0x7b] = 1;
        advances[0x7c] = 1;
        advances[0x7e] = 1;
        advances[0x7f] = 1;
        advances[0x80] = 1;
        advances[0x82] = 1;
        advances[0x83] = 1;
        advances[0x85] = 1;
        advances[0x86] = 1;
        advances[0x88] = 1;
        advances[0x89] = 1;
        advances[0x8b] = 1;
        advances[0x8c] = 1;
        advances[0x8e] = 1;
        advances[0x8f] = 1;
        advances[0x90] = 1;
        advances[0x92] = 1;
        advances[0x94] = 1;
        advances[0x95] = 1;
        advances[0x97] = 1;
        advances[0x98] = 1;
        advances[0x9a] = 1;
        advances[0x9b] = 1;
        advances[0x9d] = 1;
        advances[0x9e] = 1;
        advances[0xa0] = 1;
        advances[0xa1] = 1;
        advances[0xa3] = 1;
        advances[0xa5] = 1;
        advances[0xa6] = 1;
        advances[0xa8] = 1;
        advances[0xa9] = 1;
        advances[0xab] = 1;
        advances[0xad] = 1;
        advances[0xae] = 1;
        advances[0xb0] = 1;
        advances[0xb2] = 1;
        advances[0xb3] = 1;
        advances[0xb5] = 1;
        advances[0xb7] = 1;
        advances[0xb8] = 1;
        advances[0xba] = 1;
        advances[0xbc] = 1;
        advances[0xbe] = 1;
        advances[0xbf] = 1;
        advances[0xc1] = 1;
        advances[0xc3] = 1;
        advances[0xc4] = 1;
        advances[0xc6] = 1;
        advances[0xc8] = 1;
        advances[0xca] = 1;
        advances[0xcc] = 1;
        advances[0xcd] = 1;
        advances[0xcf] = 1;
        advances[0xd1] = 1;
        advances[0xd3] = 1;
        advances[0xd5] = 1;
        advances[0xd6] = 1;
        advances[0xd8] = 1;
        advances[0xda] = 1;
        advances[0xdc] = 1;
        advances[0xde] = 1;
        advances[0xe0] = 1;
        advances[0xe1] = 1;
        advances[0xe3] = 1;
        advances[0xe5] = 1;
        advances[0xe7] = 1;
        advances[0xe9] = 1;
        advances[0xeb] = 1;
        advances[0xed] = 1;
        advances[0xef] = 1;
        advances[0xf1] = 1;
        advances[0xf3] = 1;
        advances[0xf5] = 1;
        advances[0xf7] = 1;
        advances[0xf9] = 1;
        advances[0xfb] = 1;
        advances[0xfd] = 1;
        advances[0xff] = 1;

        // per glyph: advance width, then M x y / L x y / H x / V y / Z stroke commands
        glyphs = new byte[][] {
            { 1, 'M', 1, 3, 'V', 9, 'M', 1, 1, 'V', 1 },
            { 1, 'M', 1, 6, 'V', 9, 'M', 2, 6, 'V', 9 },
            { 5, 'M', 1, 1, 'L', 3, 9, 'M', 3, 1, 'L', 6, 9, 'M', 1, 6, 'H', 6, 'M', 1, 4, 'H', 6 },
            { 4, 'M', 1, 2, 'V', 3, 'L', 2, 2, 'H', 4, 'L', 5, 3, 'V', 4, 'L', 4, 5, 'H', 2, 'L', 1, 6, 'V', 7, 'L',
                    2, 8, 'H', 4, 'L', 5, 7, 'V', 8, 'M', 3, 2, 'V', 1, 'M', 3, 8, 'V', 9 },
            { 6, 'M', 1, 2, 'L', 7, 8, 'M', 2, 6, 'L', 1, 7, 'L', 2, 8, 'L', 3, 7, 'L', 2, 6, 'M', 6, 2, 'L', 5, 3,
                    'L', 6, 4, 'L', 7, 3, 'L', 6, 2 },
            { 6, 'M', 7, 1, 'L', 1, 7, 'V', 8, 'L', 2, 9, 'H', 4, 'L', 5, 8, 'V', 7, 'L', 1, 3, 'V', 2, 'L', 2, 1, 'H',
                    5, 'L', 7, 3, 'V', 4 },
            { 5 },
            { 2, 'M', 3, 1, 'L', 2, 2, 'L', 1, 4, 'V', 6, 'L', 2, 8, 'L', 3, 9 },
            { 2, 'M', 1, 1, 'L', 2, 2, 'L', 3, 4, 'V', 6, 'L', 2, 8, 'L', 1, 9 },
            { 4, 'M', 1, 5, 'L', 3, 7, 'L', 5, 5, 'M', 1, 7, 'H', 5, 'M', 3, 7, 'V', 9 },
            { 4, 'M', 1, 5, 'H', 5, 'M', 3, 3, 'V', 7 },
            { 2, 'M', 1, 0, 'L', 3, 2 },
            { 4, 'M', 1, 5, 'H', 5 },
            { 1, 'M', 1, 1, 'V', 2, 'H', 2, 'V', 1, 'Z' },
            { 5, 'M', 1, 1, 'L', 6, 9 },
            { 6, 'M', 1, 3, 'V', 7, 'L', 3, 9, 'H', 5, 'L', 7, 7, 'V', 3, 'L', 5, 1, 'H', 3, 'Z' },
            { 4, 'M', 1, 1, 'H', 5, 'M', 3, 1, 'V', 9, 'L', 1, 7 },
            { 4, 'M', 1, 7, 'V', 8, 'L', 2, 9, 'H', 4, 'L', 5, 8, 'V', 6, 'L', 1, 2, 'V', 1, 'H', 5, 'V', 2 },
            { 4, 'M', 1, 3, 'V', 2, 'L', 2, 1, 'H', 4, 'L', 5, 2, 'V', 4, 'L', 4, 5, 'L', 5, 6, 'V', 8, 'L', 4, 9, 'H',
                    2, 'L', 1, 8, 'V', 7, 'M', 4, 5, 'H', 2 },
            { 4, 'M', 3, 1, 'H', 5, 'M', 4, 1, 'V', 9, 'L', 1, 4, 'H', 5 },
            { 4, 'M', 1, 3, 'V', 2, 'L', 2, 1, 'H', 4, 'L', 5, 2, 'V', 4, 'L', 4, 5, 'H', 1, 'V', 9, 'H', 5 },
            { 4, 'M', 5, 8, 'L', 4, 9, 'H', 2, 'L', 1, 8, 'V', 2, 'L', 2, 1, 'H', 4, 'L', 5, 2, 'V', 4, 'L', 4, 5, 'H',
                    2, 'L', 1, 4 },
            { 4, 'M', 1, 1, 'L', 5, 9, 'H', 1, 'M', 1, 5, 'H', 4 },
            { 4, 'M', 2, 1, 'L', 1, 2, 'V', 4, 'L', 2, 5, 'L', 1, 6, 'V', 8, 'L', 2, 9, 'H', 4, 'L', 5, 8, 'V', 6, 'L',
                    4, 5, 'L', 5, 4, 'V', 2, 'L', 4, 1, 'H', 2, 'M', 2, 5, 'H', 4 },
            { 4, 'M', 1, 2, 'L', 2, 1, 'H', 4, 'L', 5, 2, 'V', 8, 'L', 4, 9, 'H', 2, 'L', 1, 8, 'V', 6, 'L', 2, 5, 'H',
                    4, 'L', 5, 6 },
            { 1, 'M', 1, 1, 'H', 2, 'V', 2, 'H', 1, 'Z', 'M', 1, 4, 'V', 5, 'H', 2, 'V', 4, 'Z' },
            { 1, 'M', 1, 0, 'V', 2, 'H', 2, 'Z', 'M', 1, 4, 'V', 5, 'H', 2, 'V', 4, 'Z' },
            { 4, 'M', 5, 1, 'L', 1, 5, 'L', 5, 9 },
            { 4, 'M', 1, 3, 'H', 5, 'M', 1, 5, 'H', 5 },
            { 4, 'M', 1, 1, 'L', 5, 5, 'L', 1, 9 },
            { 6, 'M', 1, 6, 'V', 7, 'L', 3, 9, 'H', 5, 'L', 7, 7, 'V', 5, 'L', 5, 3, 'H', 3, 'V', 1, 'M', 3, 0,
                    'V', 0 },
            { 8 },
            { 8, 'M', 1, 1, 'L', 5, 9, 'L', 9, 1, 'M', 3, 5, 'H', 7 },
            { 6, 'M', 1, 9, 'H', 4, 'L', 6, 8, 'V', 6, 'L', 4, 5, 'H', 1, 'Z', 'M', 1, 5, 'V', 1, 'H', 5, 'L', 7, 2,
                    'V', 4, 'L', 5, 5, 'H', 4 },
            { 8, 'M', 9, 8, 'L', 7, 9, 'H', 4, 'L', 2, 8, 'L', 1, 6, 'V', 4, 'L', 2, 2, 'L', 4, 1, 'H', 7, 'L', 9,
                    2 },
            { 7, 'M', 1, 9, 'V', 1, 'H', 5, 'L', 7, 2, 'L', 8, 4, 'V', 6, 'L', 7, 8, 'L', 5, 9, 'Z' },
            { 5, 'M', 6, 8, 'V', 9, 'H', 1, 'V', 1, 'H', 6, 'V', 2, 'M', 1, 5, 'H', 4, 'M', 4, 6, 'V', 4 },
            { 6, 'M', 1, 9, 'H', 7, 'V', 8, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 3, 'M', 2, 5, 'H', 5, 'M', 5, 6,
                    'V', 4 },
            { 8, 'M', 3, 5, 'H', 9, 'M', 8, 5, 'L', 9, 4, 'V', 3, 'L', 8, 2, 'L', 6, 1, 'H', 4, 'L', 2, 2, 'L', 1,
                    3, 'V', 6, 'L', 2, 8, 'L', 4, 9, 'H', 7, 'L', 9, 8, 'V', 7 },
            { 8, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 3, 'M', 2, 5, 'H', 8, 'M', 7, 9, 'H', 9, 'M',
                    8, 9, 'V', 1, 'M', 7, 1, 'H', 9 },
            { 6, 'M', 1, 9, 'H', 7, 'M', 4, 9, 'V', 1, 'M', 1, 1, 'H', 7 },
            { 6, 'M', 1, 4, 'V', 3, 'L', 3, 1, 'H', 4, 'L', 6, 3, 'V', 9, 'M', 7, 9, 'H', 3 },
            { 6, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 3, 'M', 2, 4, 'L', 6, 9, 'M', 5, 9, 'H', 7,
                    'M', 3, 5, 'L', 6, 1, 'M', 5, 1, 'H', 7 },
            { 5, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 6, 'V', 2 },
            { 8, 'M', 1, 9, 'H', 3, 'L', 5, 5, 'L', 7, 9, 'H', 9, 'M', 8, 9, 'V', 1, 'M', 7, 1, 'H', 9, 'M', 2, 9,
                    'V', 1, 'M', 1, 1, 'H', 3 },
            { 8, 'M', 1, 9, 'H', 3, 'L', 7, 1, 'H', 9, 'M', 8, 1, 'V', 9, 'M', 7, 9, 'H', 9, 'M', 2, 9, 'V', 1, 'M',
                    1, 1, 'H', 3 },
            { 8, 'M', 1, 4, 'L', 2, 2, 'L', 4, 1, 'H', 6, 'L', 8, 2, 'L', 9, 4, 'V', 6, 'L', 8, 8, 'L', 6, 9, 'H',
                    4, 'L', 2, 8, 'L', 1, 6, 'Z' },
            { 7, 'M', 1, 9, 'H', 6, 'L', 8, 8, 'V', 6, 'L', 6, 5, 'H', 2, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 4 },
            { 8, 'M', 1, 4, 'L', 2, 2, 'L', 4, 1, 'H', 6, 'L', 8, 2, 'L', 9, 4, 'V', 6, 'L', 8, 8, 'L', 6, 9, 'H',
                    4, 'L', 2, 8, 'L', 1, 6, 'Z', 'M', 3, 0, 'L', 4, 1, 'M', 6, 1, 'L', 8, 0, 'L', 9, 1 },
            { 8, 'M', 1, 9, 'H', 6, 'L', 8, 8, 'V', 6, 'L', 6, 5, 'H', 2, 'M', 2, 9, 'V', 1, 'M', 1, 1, 'H', 4, 'M',
                    6, 5, 'L', 8, 1, 'M', 7, 1, 'H', 9 },
            { 6, 'M', 1, 1, 'V', 3, 'M', 1, 2, 'L', 3, 1, 'H', 5, 'L', 7, 2, 'V', 4, 'L', 5, 5, 'H', 3, 'L', 1, 6,
                    'V', 8, 'L', 3, 9, 'H', 5, 'L', 7, 8, 'M', 7, 9, 'V', 7 },
            { 6, 'M', 1, 7, 'V', 9, 'H', 7, 'V', 7, 'M', 4, 9, 'V', 1, 'M', 3, 1, 'H', 5 },
            { 8, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'V', 4, 'L', 3, 2, 'L', 4, 1, 'H', 6, 'L', 7, 2, 'L', 8, 4, 'V', 9,
                    'M', 7, 9, 'H', 9 },
            { 8, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'L', 5, 1, 'L', 8, 9, 'M', 7, 9, 'H', 9 },
            { 8, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'V', 2, 'L', 3, 1, 'H', 4, 'L', 5, 5, 'L', 6, 1, 'H', 7, 'L', 8, 2,
                    'V', 9, 'M', 7, 9, 'H', 9 },
            { 7, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'L', 7, 1, 'M', 6, 1, 'H', 8, 'M', 1, 1, 'H', 3, 'M', 2, 1, 'L', 7,
                    9, 'M', 6, 9, 'H', 8 },
            { 8, 'M', 1, 9, 'H', 3, 'M', 2, 9, 'L', 5, 5, 'L', 8, 9, 'M', 7, 9, 'H', 9, 'M', 5, 5, 'V', 1, 'M', 4,
                    1, 'H', 6 },
            { 6, 'M', 1, 8, 'V', 9, 'H', 7, 'L', 1, 1, 'H', 7, 'V', 2, 'M', 2, 5, 'H', 6 },
            { 1, 'M', 2, 9, 'H', 1, 'V', 1, 'H', 2 },
            { 6, 'M', 1, 9, 'L', 7, 1 },
            { 1, 'M', 1, 9, 'H', 2, 'V', 1, 'H', 1 },
            { 4, 'M', 1, 4, 'L', 3, 6, 'L', 5, 4 },
            { 6, 'M', 1, 1, 'H', 7 },
            { 1, 'M', 1, 6, 'L', 2, 5 },
            { 7, 'M', 1, 6, 'L', 2, 7, 'H', 6, 'L', 7, 6, 'V', 2, 'L', 8, 1, 'M', 7, 4, 'L', 6, 5, 'H', 2, 'L', 1,
                    4, 'V', 2, 'L', 2, 1, 'H', 6, 'L', 7, 2 },
            { 7, 'M', 1, 10, 'H', 2, 'V', 1, 'H', 1, 'M', 2, 6, 'L', 3, 7, 'H', 6, 'L', 8, 5, 'V', 3, 'L', 6, 1, 'H',
                    3, 'L', 2, 2 },
            { 6, 'M', 7, 5, 'V', 6, 'L', 5, 7, 'H', 3, 'L', 1, 5, 'V', 3, 'L', 3, 1, 'H', 5, 'L', 7, 2, 'V', 3 },
            { 7, 'M', 8, 10, 'H', 7, 'V', 1, 'H', 8, 'M', 7, 6, 'L', 6, 7, 'H', 3, 'L', 1, 5, 'V', 3, 'L', 3, 1, 'H',
                    6, 'L', 7, 2 },
            { 7, 'M', 1, 5, 'L', 3, 7, 'H', 6, 'L', 8, 5, 'Z', 'M', 1, 5, 'V', 3, 'L', 3, 1, 'H', 6, 'L', 8, 3 },
            { 4, 'M', 1, 1, 'H', 3, 'M', 2, 1, 'V', 7, 'L', 3, 9, 'H', 4, 'L', 5, 8, 'M', 1, 5, 'H', 4 },
            { 7, 'M', 1, 1, 'L', 2, 0, 'H', 6, 'L', 7, 1, 'V', 7, 'H', 8, 'M', 7, 5, 'L', 5, 7, 'H', 3, 'L', 1, 5,
                    'V', 3, 'L', 3, 1, 'H', 5, 'L', 7, 3 },
            { 5, 'M', 1, 10, 'H', 2, 'V', 1, 'M', 2, 5, 'L', 3, 7, 'H', 5, 'L', 6, 5, 'V', 1 },
            { 3, 'M', 1, 7, 'H', 2, 'V', 1, 'M', 1, 1, 'H', 3, 'M', 2, 8, 'V', 8 },
            { 3, 'M', 1, 2, 'L', 2, 0, 'H', 3, 'L', 4, 2, 'V', 7, 'H', 1, 'M', 3, 8, 'V', 8 },
            { 5, 'M', 1, 7, 'H', 2, 'V', 1, 'M', 2, 3, 'L', 5, 7, 'H', 6, 'M', 3, 4, 'L', 5, 1, 'M', 4, 1, 'H', 6 },
            { 2, 'M', 1, 10, 'H', 2, 'V', 1, 'M', 1, 1, 'H', 3 },
            { 8, 'M', 1, 7, 'H', 2, 'V', 1, 'H', 3, 'M', 2, 6, 'L', 3, 7, 'H', 4, 'L', 5, 6, 'L', 6, 7, 'H', 7, 'L',
                    8, 6, 'V', 1, 'H', 9, 'M', 5, 6, 'V', 1, 'H', 6 },
            { 5, 'M', 1, 7, 'H', 2, 'V', 1, 'H', 3, 'M', 2, 6, 'L', 3, 7, 'H', 4, 'L', 5, 6, 'V', 1, 'H', 6 },
            { 6, 'M', 1, 3, 'V', 5, 'L', 3, 7, 'H', 5, 'L', 7, 5, 'V', 3, 'L', 5, 1, 'H', 3, 'Z' },
            { 7, 'M', 1, 7, 'H', 2, 'V', 0, 'M', 1, 0, 'H', 3, 'M', 2, 2, 'L', 3, 1, 'H', 6, 'L', 8, 3, 'V', 5, 'L',
                    6, 7, 'H', 3, 'L', 2, 6 },
            { 7, 'M', 8, 7, 'H', 7, 'V', 0, 'M', 8, 0, 'H', 6, 'M', 7, 6, 'L', 6, 7, 'H', 3, 'L', 1, 5, 'V', 3, 'L',
                    3, 1, 'H', 6, 'L', 7, 2 },
            { 4, 'M', 1, 7, 'H', 2, 'V', 1, 'H', 3, 'M', 2, 6, 'L', 3, 7, 'H', 4, 'L', 5, 6 },
            { 4, 'M', 1, 1, 'V', 2, 'L', 2, 1, 'H', 4, 'L', 5, 2, 'V', 3, 'L', 4, 4, 'H', 2, 'L', 1, 5, 'V', 6, 'L',
                    2, 7, 'H', 4, 'L', 5, 6, 'V', 7 },
            { 4, 'M', 1, 7, 'H', 5, 'M', 2, 10, 'V', 2, 'L', 3, 1, 'H', 4, 'L', 5, 2 },
            { 6, 'M', 1, 7, 'H', 2, 'V', 2, 'L', 3, 1, 'H', 5, 'L', 6, 2, 'V', 7, 'H', 5, 'M', 6, 2, 'L', 7, 1 },
            { 6, 'M', 1, 7, 'H', 2, 'L', 4, 1, 'L', 6, 7, 'H', 7 },
            { 8, 'M', 1, 7, 'H', 2, 'L', 4, 1, 'L', 5, 3, 'L', 6, 1, 'L', 8, 7, 'H', 9 },
            { 6, 'M', 1, 7, 'H', 2, 'L', 6, 1, 'H', 7, 'M', 1, 1, 'L', 6, 7, 'H', 7 },
            { 6, 'M', 1, 7, 'H', 2, 'L', 4, 3, 'M', 1, 0, 'H', 3, 'L', 6, 7, 'H', 7 },
            { 5, 'M', 1, 6, 'V', 7, 'H', 6, 'L', 1, 1, 'H', 6, 'V', 2 },
            { 2, 'M', 3, 9, 'L', 2, 8, 'V', 6, 'L', 1, 5, 'L', 2, 4, 'V', 2, 'L', 3, 1 },
            { 1, 'M', 1, 9, 'V', 1 },
            { 2, 'M', 1, 9, 'L', 2, 8, 'V', 6, 'L', 3, 5, 'L', 2, 4, 'V', 2, 'L', 1, 1 },
            { 3, 'M', 1, 3, 'L', 2, 4, 'L', 3, 3, 'L', 4, 4 } };
    }

    /**
     * Zeroes only the shared pen fields; both tables and the summed flag are left as they are.
     */
    public static void staticSuperCleaningRoutine() {
        // drawGlyph clears these itself before each glyph, so drawing output does not depend on
        // calling this first.
        curX = curY = startX = startY = prevX = prevY = 0;
    }

}
