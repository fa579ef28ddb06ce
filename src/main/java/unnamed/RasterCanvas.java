/*
 * Rasterizes lines, filled polygons and image tiles into one int pixel array, which paint copies
 * to an LCDUI Graphics. All state is static. The constructor sets the shared width, height and
 * pixel array, setClip sets the rectangle that drawLine and fillPolygon test against, and setColor
 * sets the value later calls write. Every instance therefore draws into the same buffer, and
 * setClip must be called before drawing lines or polygons. The line and polygon algorithms also
 * keep their working values in static fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public class RasterCanvas implements Painter {

    /**
     * Row-major, with index x + y * width; values are written as given, without blending.
     */
    public static int[] pixels;
    public static Rectangle clip;
    public static int width;
    public static int height;
    public static int color;
    public static int swapTmp;

    /**
     * Bresenham state: stepDir is +1 or -1 on the minor axis and errorAcc is the running error.
     * errorStep is added when the minor coordinate holds, and errorDecrement when it steps.
     */
    public static int stepDir;
    public static int errorAcc;
    public static int errorDecrement;
    public static int errorStep;

    /**
     * Sorted edge crossings for the current column. fillPolygon grows it when a polygon has more
     * vertices than it holds, since each edge adds at most one crossing.
     */
    public static int[] crossings;
    public static int minY;
    public static int maxY;
    public static int yValue;
    public static int xEnd;
    public static int xStart;
    public static int edgeIdx;

    public static int midIdx;
    public static int searchHigh;
    public static int prevY;
    public static int curY;
    public static int prevX;
    public static int curX;
    public static int crossX;
    public static int insertPos;
    public static int crossCount;

    static {
        MultiME.classLoaded("as");
        pixels = null;
        clip = null;
        color = 0;
        // Thirty slots cover polygons of up to thirty vertices before the array must grow.
        crossings = new int[30];
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setClip(Rectangle r) {
        clip = r;
    }

    public final void setColor(int c) {
        color = c;
    }

    public RasterCanvas(int x, int y) {
        width = x;
        height = y;
        // Each new instance replaces the shared buffer, so instances created earlier then draw
        // into the new one.
        pixels = new int[width * height];
    }

    public static void fillRect(Rectangle r) {
        // Fills the top row from xMin up to but not including xMax with a fixed colour, then
        // copies that row down through the rows below yMax. Nothing is clipped here, so the
        // rectangle must lie inside the buffer.
        int rowOff = r.yMin * width;
        int x = r.xMin;
        while (x < r.xMax) {
            pixels[x + rowOff] = 15328474;
            x++;
        }
        // replicate the first row into the remaining rows
        int y = r.yMin + 1;
        while (y < r.yMax) {
            System.arraycopy(pixels, r.xMin + r.yMin * width, pixels, r.xMin + y * width, r.xMax - r.xMin);
            y++;
        }
    }

    public static void paint(Graphics g) {
        // Copies the whole buffer at the origin with scan length width. The false argument makes
        // drawRGB treat every pixel as opaque.
        g.drawRGB(pixels, 0, width, 0, 0, width, height, false);
    }

    public final void drawLine(int x, int y, int x2, int y2) {
        int dx = x2 - x;
        int dy = y2 - y;
        int i;
        // Vertical and horizontal lines are drawn pixel by pixel with a clip test on each. The
        // larger end is left out, so a line between y 2 and y 5 sets rows 2, 3 and 4 in either
        // direction.
        if (dx == 0) {
            if (y < y2) {
                i = y;
                while (i < y2) {
                    if (x >= clip.xMin && i >= clip.yMin && x < clip.xMax && i < clip.yMax) {
                        pixels[x + i * width] = color;
                    }
                    i++;
                }
                return;
            }
            i = y2;
            while (i < y) {
                if (x >= clip.xMin && i >= clip.yMin && x < clip.xMax && i < clip.yMax) {
                    pixels[x + i * width] = color;
                }
                i++;
            }
            return;
        } else if (dy == 0) {
            if (x < x2) {
                i = x;
                while (i < x2) {
                    if (i >= clip.xMin && y >= clip.yMin && i < clip.xMax && y < clip.yMax) {
                        pixels[i + y * width] = color;
                    }
                    i++;
                }
                return;
            }
            i = x2;
            while (i < x) {
                if (i >= clip.xMin && y >= clip.yMin && i < clip.xMax && y < clip.yMax) {
                    pixels[i + y * width] = color;
                }
                i++;
            }
            return;
        } else {

            // Bresenham: swap axes for steep lines so the major axis is always x
            boolean steep = false;
            // Comparing squares avoids taking absolute values. For example, dx 2 and dy -5 give 4
            // < 25, so the line is steep.
            if (dy * dy > dx * dx) {
                steep = true;
                swapTmp = x;
                x = y;
                y = swapTmp;
                swapTmp = x2;
                x2 = y2;
                y2 = swapTmp;
            }
            // After this swap the line runs toward an increasing major coordinate, so only the
            // minor axis can step backwards.
            if (x > x2) {
                swapTmp = x;
                x = x2;
                x2 = swapTmp;
                swapTmp = y;
                y = y2;
                y2 = swapTmp;
            }
            dx = x2 - x;
            // Because x is now below x2, a negative product means dy is negative. The error terms
            // then use its magnitude, and stepDir becomes -1.
            if ((dy = y2 - y) * dx < 0) {
                if (dy < 0) {
                    errorStep = -2 * dy;
                    errorDecrement = (errorAcc = errorStep - dx) - dx;
                    i = -1;
                } else {
                    errorDecrement = (errorAcc = (errorStep = 2 * dy) + dx) + dx;
                    i = -1;
                }
            } else {
                // Worked example from (0,0) to (4,2): errorStep 4, errorAcc 0 and errorDecrement
                // -4, so the loop plots (0,0), (1,0), (2,1), (3,1) and (4,2), end point included.
                errorDecrement = (errorAcc = (errorStep = 2 * dy) - dx) - dx;
                i = 1;
            }
            stepDir = i;
            if (steep) {
                // In the steep case the major axis is screen y, so it is clamped to clip.yMax and
                // advanced to clip.yMin, while the minor coordinate is tested against the x clip
                // bounds.
                if (x2 >= clip.yMax) {
                    x2 = clip.yMax - 1;
                }
                // advance the error term up to the clip edge without drawing
                i = x;
                while (i < clip.yMin) {
                    if (errorAcc <= 0) {
                        errorAcc += errorStep;
                    } else {
                        errorAcc += errorDecrement;
                        y += stepDir;
                    }
                    i++;
                }
                while (i <= x2) {
                    if (y >= clip.xMin && y < clip.xMax) {
                        pixels[y + i * width] = color;
                    }
                    if (errorAcc <= 0) {
                        errorAcc += errorStep;
                    } else {
                        errorAcc += errorDecrement;
                        y += stepDir;
                    }
                    i++;
                }
                return;
            }
            // The far end is clamped to the last visible column, so the loop never writes past the
            // clip.
            if (x2 >= clip.xMax) {
                x2 = clip.xMax - 1;
            }
            // advance the error term up to the clip edge without drawing
            i = x;
            while (i < clip.xMin) {
                if (errorAcc <= 0) {
                    errorAcc += errorStep;
                } else {
                    errorAcc += errorDecrement;
                    y += stepDir;
                }
                i++;
            }
            while (i <= x2) {
                if (y >= clip.yMin && y < clip.yMax) {
                    pixels[i + y * width] = color;
                }
                if (errorAcc <= 0) {
                    errorAcc += errorStep;
                } else {
                    errorAcc += errorDecrement;
                    y += stepDir;
                }
                i++;
            }
            return;
        }
    }

    /**
     * Here minY, maxY and yValue hold x values: the loop walks columns from the smallest x vertex
     * up to, but not including, the largest. The range is clamped to the clip's x range and to 0.
     */
    public final void fillPolygon(int[] xs, int[] ys, int count) {
        if (crossings.length < count) {
            crossings = new int[count];
        }
        minY = xs[0];
        maxY = xs[0];
        for (int i = 1; i < count; i++) {
            yValue = xs[i];
            if (minY > yValue) {
                minY = yValue;
            }
            if (maxY < yValue) {
                maxY = yValue;
            }
        }
        if (maxY > clip.xMax) {
            maxY = clip.xMax;
        }
        if (minY < clip.xMin) {
            minY = clip.xMin;
        }
        if (minY < 0) {
            minY = 0;
        }
        // fill column by column between pairs of sorted edge crossings
        for (; minY < maxY; minY++) {
            collectCrossings(minY, xs, ys, count);
            // Crossings are taken in pairs, entering and then leaving the polygon. Each pair fills
            // one vertical run in this column, from the start row up to but not including the end
            // row.
            for (edgeIdx = 0; edgeIdx < crossCount; edgeIdx += 2) {
                xEnd = crossings[edgeIdx + 1];
                xStart = crossings[edgeIdx];
                // Pairs that end above clip.yMin are skipped. Because the crossings are sorted, a
                // pair starting below clip.yMax ends the column.
                if (xEnd >= clip.yMin) {
                    if (xStart > clip.yMax) {
                        break;
                    }
                    // Both ends become pixel indexes, and the loop walks down the column one row
                    // width at a time.
                    xEnd = (xEnd > clip.yMax ? clip.yMax : xEnd) * width + minY;
                    xStart = (xStart < clip.yMin ? clip.yMin : xStart) * width + minY;
                    while (xStart < xEnd) {
                        pixels[xStart] = color;
                        xStart += width;
                    }
                }
            }
        }
    }

    // Collects the crossings of the polygon edges with the given column, kept sorted ascending.
    private static final void collectCrossings(int doty, int[] xs, int[] ys, int ccount) {
        int i;
        crossCount = 0;
        prevX = xs[ccount - 1];
        prevY = ys[ccount - 1];
        i = 0;
        while (i < ccount) {
            curX = xs[i];
            curY = ys[i];
            // An edge counts when the column lies in the half-open x range between its ends. A
            // vertex shared by two edges is therefore counted once, and a vertical edge, whose
            // ends share x, never counts.
            if ((prevX <= doty || curX <= doty) && (prevX > doty || curX > doty)) {
                if (curX != doty) {
                    // Linear interpolation along the edge. For example, from (0,0) to (10,20) at
                    // column 5 gives (5-10)*(0-20)/(0-10)+20 = 10.
                    crossX = ((doty - curX) * (prevY - curY)) / (prevX - curX) + curY;
                } else {
                    crossX = curY;
                }
                insertPos = 0;
                // The first three counts insert by hand. Each case shifts larger entries right
                // before the new value is written at insertPos.
                switch (++crossCount) {
                    case 1:

                        break;
                    case 2:

                        if (crossX > crossings[0]) {
                            insertPos = 1;
                            break;
                        } else {
                            crossings[1] = crossings[0];
                            break;
                        }
                    case 3:

                        if (crossX > crossings[1]) {
                            insertPos = 2;
                            break;
                        } else {
                            crossings[2] = crossings[1];
                            if (crossX > crossings[0]) {
                                insertPos = 1;
                                break;
                            } else {
                                crossings[1] = crossings[0];
                                break;
                            }
                        }
                    default:

                        // binary search for the insertion point
                        searchHigh = crossCount - 2;
                        // Binary search over the crossCount-1 entries already stored; an equal
                        // value stops the search at its index.
                        while (insertPos <= searchHigh) {
                            midIdx = (insertPos + searchHigh) / 2;
                            if (crossX > crossings[midIdx]) {
                                insertPos = midIdx + 1;
                            } else if (crossX >= crossings[midIdx]) {
                                insertPos = midIdx;
                                break;
                            } else {
                                searchHigh = midIdx - 1;
                            }
                        }
                        System.arraycopy(crossings, insertPos, crossings, insertPos + 1, crossCount - 1 - insertPos);
                        break;
                }
                crossings[insertPos] = crossX;
            }
            prevX = curX;
            prevY = curY;
            i++;
        }
    }

    public final void drawImage(TileSheet sheet, int x, int y) {
        // offx is the number of columns cut off on the left when x is negative, and offy the
        // number of rows cut off at the top.
        int offx = x < 0 ? -x : 0;
        if (offx > sheet.tileWidth()) {
            return;
        }
        if (x > width || y > height) {
            return;
        }
        int imageHeight = sheet.tileHeight();
        if (imageHeight > height - y) {
            imageHeight = height - y;
        }
        int offy = y < 0 ? -y : 0;
        int r = offy;
        while (r < imageHeight) {
            // Row r + baseOffset of the sheet's image, shifted by pixelOffset and offx, goes to
            // buffer row r + y starting at column x + offx. The copy length is the smaller of the
            // tile's remaining width and the room left on the buffer row. Only the buffer edges
            // limit this copy, not the clip rectangle.
            System.arraycopy(sheet.pixels(), sheet.pixelOffset() + offx + (r + sheet.baseOffset()) * sheet.imageWidth(), pixels, offx + x + (r + y) * width, Math.min(sheet.tileWidth() - offx, width - offx - x));
            r++;
        }
    }

    /**
     * This painter draws no text; the call has no effect.
     */
    public final void drawText(byte[] text, int x, int y, int dirX, int dirY) {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("as");
        pixels = null;
        clip = null;
        color = 0;
        crossings = new int[30];
    }

    /**
     * Resets all shared state, including dropping the pixel buffer and the crossings array. A
     * constructor and staticClinitSuperClone must both run again before any drawing.
     */
    public static void staticSuperCleaningRoutine() {
        pixels = null;
        clip = null;
        width = 0;
        height = 0;
        color = 0;
        swapTmp = 0;

        stepDir = 0;
        errorAcc = 0;
        errorDecrement = 0;
        errorStep = 0;

        crossings = null;
        minY = 0;
        maxY = 0;
        yValue = 0;
        xEnd = 0;
        xStart = 0;
        edgeIdx = 0;

        midIdx = 0;
        searchHigh = 0;
        prevY = 0;
        curY = 0;
        prevX = 0;
        curX = 0;
        crossX = 0;
        insertPos = 0;
        crossCount = 0;
    }
}
