/*
 * Keeps a map of nodes, edges and named routes in static arrays, draws a zoomable view of it and
 * moves a current point along its edges. paint fits the visible world rectangle to the screen
 * through fitView, converts coordinates with toScreenX and toScreenY, then draws edges, points,
 * labels and icons, and highlights the routes that hold the current target edges. moveToNearest,
 * moveAlongPath and searchNodes each move the current point. They then refill four direction slots
 * through assignEdgeQuadrants and assignQuadrant, copy the slots into the target fields, and call
 * assignLabels to find the routes named in the label boxes along the top and bottom of the screen.
 * The map data, current point and targets live in static fields, while instance fields pass
 * scratch values between helper calls, so those calls must run in the order the callers use.
 */
package demo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import multime.MultiME;

/**
 * Node references carry flags. In edgeStart a negative value n stands for node -n-1, and after
 * that a value above 4999 stands for value-5000. For example -5013 decodes to 5012 and then to
 * node 12, an edge that is hidden at zoom 1 and drawn in blue. labelNodeCodes decodes only the
 * negative step, and pointNodeCode applies the second step only to negative values. edgeEnd is
 * used as a plain node index everywhere.
 */
class RouteMap {

    static {
        // Runs once when the class loads; staticClinitSuperClone repeats the same call when it
        // resets the static fields.
        MultiME.classLoaded("demo.a");
    }

    /**
     * Holds mergeMark while a merged label box is drawn and is empty otherwise; drawLabelBox
     * resets it on every call that draws.
     */
    String suffixText = "";
    /**
     * Shown in a label box in place of a route name that starts with '$'.
     */
    String noNameLabel = "No name";
    /**
     * Prefixes for label box text: leftMark for the top-left box, rightMark for the top-right box,
     * upMark for the bottom-left box and downMark for the bottom-right box, matching the direction
     * each box's target edge leads.
     */
    String leftMark = "< ";
    String rightMark = "> ";
    String upMark = "^ ";
    String downMark = "v ";
    /**
     * Screen size in pixels, fixed by the constructor; scaling, centring and right-aligned boxes
     * all measure against it.
     */
    int width;
    int height;
    Font font;
    /**
     * Height of every label and overlay box: the font height plus boxOffsetY.
     */
    int textHeight;
    /**
     * boxOffsetY is the padding between a box edge and its text; distanceLabelOffsetX is added to
     * measured text widths and also places the intro and hover boxes that many pixels below the
     * top label row.
     */
    int boxOffsetY = 2;
    int distanceLabelOffsetX = 4;

    /**
     * Last icon loaded by paint or appendCategory; paint reloads it for each icon label on every
     * frame.
     */
    static Image iconImage = null;

    /**
     * When true, the next paint draws the selected region's name in a box once and clears the
     * flag.
     */
    public static boolean showIntro = true;
    /**
     * World extent of the map. At zoom 1 the whole extent is fitted to the screen; at higher zoom
     * the view window is shifted back inside it.
     */
    public static int boundMinX = 0;
    public static int boundMinY = 0;
    public static int boundMaxX = 5050;
    public static int boundMaxY = 3360;
    /**
     * World rectangle drawn by the last paint. isOffscreen and isSegmentOutside cull against it,
     * and fitView may enlarge viewMaxX or viewMaxY so it matches the screen's aspect.
     */
    private static int viewMinX;
    private static int viewMinY;
    private static int viewMaxX;
    private static int viewMaxY;
    /**
     * Fixed-point ratios for the walk: unitScale 1000 stands for 1.0, so maxRatio is 1.015,
     * endRatio 0.985 and epsilonRatio is 1000*3/200 = 15, or 0.015.
     */
    int unitScale = 1000;
    int maxRatio = 1015;
    int endRatio = 985;
    int epsilonRatio = unitScale * 3 / 200;
    /**
     * Pixels per world unit times 1024 on each axis, set by fitView; scale is their mean, and
     * translateX and translateY are the pixel offsets that put the view's minimum corner at pixel
     * 0.
     */
    int scaleX;
    int scaleY;
    int scale;
    int translateX;
    int translateY;
    /**
     * 1 shows the whole map and hides flagged edges and labels. Above 1 the view spans
     * 1/(2*zoomLevel) of the map on each axis, centred on the current point where the bounds
     * allow.
     */
    public static int zoomLevel = 4;
    /**
     * Sum of the straight-line step lengths in world units since the last saveStart; paint shows
     * ten times this value when solved is 1.
     */
    public static int distance = 0;
    /**
     * When 1, the next paint draws the current point as a small green dot, skips the route
     * highlights, shows the distance box instead of the label rows, and resets solved to 0.
     */
    public static int solved = 0;
    /**
     * Raised by jumpToName and cleared by clearLabels.
     */
    public static int jumpPending = 0;
    /**
     * Start marker, drawn as a green dot on every paint; saveStart copies the current point here.
     */
    public static int savedX = 1636;
    public static int savedY = 1312;
    /**
     * Current point in world units. Every move method updates it, and paint centres the zoomed
     * view and the marker on it.
     */
    public static int curX = 1636;
    public static int curY = 1312;
    private static int prevX = 0;
    private static int prevY = 0;
    public static int lastSelected = -1;
    /**
     * Node the current walk heads for, decoded from the raw endpoint code by pickTarget.
     */
    public static int selectedIndex = -1;
    /**
     * Decoded edge chosen by the last pickTarget, or -30000 when none; applyTarget stores its
     * negation in a slot.
     */
    public static int pendingSlot = -30000;
    public static int markerA = -1;
    public static int markerB = -1;
    /**
     * Route index named in each label box, or -1 when no route lists that target edge;
     * assignLabels recomputes all four.
     */
    public static int topLeftLabel = 349;
    public static int topRightLabel = 349;
    public static int bottomLeftLabel = 300;
    public static int bottomRightLabel = 300;
    /**
     * Edge index available in each direction from the current point, or -30000 for none. topLeft
     * leads toward smaller x, topRight toward larger x, bottomLeft toward larger y (up on screen)
     * and bottomRight toward smaller y. They are copied from quadNW, quadNE, quadSE and quadSW.
     */
    public static int topLeftTarget = 594;
    public static int topRightTarget = 594;
    public static int bottomLeftTarget = 511;
    public static int bottomRightTarget = 511;
    /**
     * World coordinates of each node, indexed by decoded node number.
     */
    public static int[] nodeX = new int[6000];
    public static int[] nodeY = new int[6000];
    // A negative start node marks an edge hidden at zoom 1; one above 4999 an edge drawn in blue
    public static int[] edgeStart = new int[4900];
    public static int[] edgeEnd = new int[4900];
    /**
     * Node code of each map label, parallel to labelText; a negative code hides the label at zoom
     * 1.
     */
    public static int[] labelNodeCodes = new int[350];
    /**
     * Node code of each drawn point. A plain code is drawn yellow, a negative one magenta, and a
     * negative one that is still above 4999 after the first decoding step cyan.
     */
    public static int[] pointNodeCode = new int[350];
    /**
     * Parallel arrays indexed by route. Each entry holds the route's display name and its route
     * text, a list of edge indices separated by any non-digit character, such as 12,40,7.
     */
    public static String[] nodeNames = new String[1700];
    public static String[] nodeRouteText = new String[1700];
    /**
     * Text of each map label. A leading '~' makes it an icon, named by the whole text when shorter
     * than 5 characters and by its first two characters otherwise. Text longer than 5 characters
     * also carries a display name from index 2.
     */
    public static String[] labelText = new String[350];
    public static String[] unusedLabels = new String[350];
    /**
     * Number of entries in use in each array; every loop stops at these counts rather than at the
     * array lengths.
     */
    public static int coordinateCount = 888;
    public static int nodeCount = 500;
    public static int edgeCount = 595;
    public static int labelCount = 70;
    public static int pointCount = 70;
    /**
     * Smallest hitT accepted so far in moveAlongPath; 300000 means no crossing has been accepted
     * yet.
     */
    int bestDist = 300000;
    /**
     * Results of computeIntersection: hitT along the walk and hitS along the crossed edge, both in
     * thousandths, with (hitX, hitY) the crossing point in world units.
     */
    int hitT;
    int hitS;
    int pathCount;
    /**
     * Edge indices of one route, filled by parsePathNodes; the first pathCount entries are valid,
     * at most 30.
     */
    int[] pathNodes;
    int nodeCode;
    int edgeCode;
    /**
     * Direction slots being built. Each holds an edge index, -30000 when free, or a negated edge
     * stored by pickTarget or applyTarget. assignQuadrant fills only free slots, so a negated
     * entry blocks its slot until it is copied into a target with its sign removed.
     */
    int quadNW;
    int quadNE;
    int quadSE;
    int quadSW;
    int hitX;
    int hitY;
    int reserved;
    /**
     * Screen position of the current point in the last paint, used to find the icon nearest to it.
     */
    int curScreenX;
    int curScreenY;
    /**
     * Shared coordinate scratch. In moveAlongPath, scratchX/scratchY and scratchX2/scratchY2 hold
     * the two ends of the edge under test, and both isSegmentOutsideRange and computeIntersection
     * read them, so they must be loaded first.
     */
    int scratchX;
    int scratchY;
    int scratchX2;
    int scratchY2;
    /**
     * Pixel shift applied only at zoom 1, to centre the map horizontally and raise it; paint
     * removes it again before drawing overlays.
     */
    int offsetX;
    int offsetY;
    /**
     * Bounding box of the walk from the current point to selectedIndex, widened by 10 on an axis
     * where both ends agree.
     */
    int segMinX;
    int segMaxX;
    int segMinY;
    int segMaxY;
    /**
     * Width of the box just drawn in a label row, so the right-aligned box of the same row can
     * avoid overlapping it.
     */
    int rowOffset;
    int spareIndex;
    /**
     * dollarFlag is set while a box shows noNameLabel. suffixUsed is set when the left box of a
     * row already shows the right box's route, so the right box is skipped.
     */
    int dollarFlag;
    int noNameWidth;
    int suffixUsed;
    /**
     * Squared screen distance to the nearest named icon, with that icon's label index and screen
     * position; 0x7530, which is 30000, marks none found.
     */
    int minLabelDist;
    int hoveredLabel;
    int hoveredX;
    int hoveredY;

    public RouteMap(int width, int height) {
        // All four direction slots start free.
        quadNW = -30000;
        quadNE = -30000;
        quadSE = -30000;
        quadSW = -30000;
        reserved = 0;
        offsetX = 0;
        offsetY = 0;
        segMinX = 0;
        segMaxX = 0;
        segMinY = 0;
        segMaxY = 0;
        rowOffset = 0;
        spareIndex = 0;
        dollarFlag = 0;
        noNameWidth = 0;
        suffixUsed = 0;
        minLabelDist = 0x7530;
        hoveredLabel = 0x7530;
        hoveredX = 0;
        hoveredY = 0;
        // Room for one route's edge list; parsePathNodes throws ArrayIndexOutOfBoundsException on
        // a route with more than 30 numbers.
        pathNodes = new int[30];
        this.width = width;
        this.height = height;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        textHeight = font.getHeight() + boxOffsetY;
        // clearLabels nulls the route and label text up to the current counts, so text stored in
        // those static arrays before construction is wiped. paint dereferences labelText, so it
        // must be filled again before the first paint.
        clearLabels();
    }

    /**
     * Only entries below nodeCount and labelCount are cleared; the rest of each array keeps its
     * contents.
     */
    public void clearLabels() {
        int i = 0;
        for (i = 0; i < nodeCount; i++) {
            nodeNames[i] = null;
            nodeRouteText[i] = null;
        }

        for (i = 0; i < labelCount; i++) {
            labelText[i] = null;
        }

        prevX = 0;
        prevY = 0;
        jumpPending = 0;
    }

    public void paint(Graphics paramGraphics) {
        paramGraphics.setFont(font);
        // Clears the whole screen to white before anything is drawn.
        paramGraphics.setGrayScale(255);
        paramGraphics.fillRect(0, 0, width, height);
        viewMinX = boundMinX;
        viewMinY = boundMinY;
        viewMaxX = boundMaxX;
        viewMaxY = boundMaxY;
        if (zoomLevel > 1) // narrows the view around the current point, inside the map bounds
        {
            // The half-extent of the view is the map extent divided by 4*zoomLevel. At zoom 4 with
            // bounds 5050 by 3360 that is 315 and 210, so around (1636, 1312) the view is x
            // 1321..1951 and y 1102..1522.
            int k = 4 * zoomLevel;
            int j = (viewMaxX - viewMinX) / k;
            int i = (viewMaxY - viewMinY) / k;
            viewMinX = curX - j;
            viewMaxX = curX + j;
            viewMinY = curY - i;
            viewMaxY = curY + i;
            // Each clamp slides the window back inside the bounds without changing its size.
            if (boundMinX > viewMinX) {
                viewMaxX = viewMaxX + (boundMinX - viewMinX);
                viewMinX = boundMinX;
            }
            if (boundMinY > viewMinY) {
                viewMaxY = viewMaxY + (boundMinY - viewMinY);
                viewMinY = boundMinY;
            }
            if (boundMaxX < viewMaxX) {
                viewMinX = viewMinX - (viewMaxX - boundMaxX);
                viewMaxX = boundMaxX;
            }
            if (boundMaxY < viewMaxY) {
                viewMinY = viewMinY - (viewMaxY - boundMaxY);
                viewMaxY = boundMaxY;
            }
        }
        // Computes the scale and translation for this view; everything drawn below goes through
        // toScreenX and toScreenY with them.
        fitView(viewMinX, viewMinY, viewMaxX, viewMaxY);
        offsetX = 0;
        offsetY = 0;
        // At zoom 1 the map is centred when it is narrower than the screen. When the map's top
        // edge, toScreenY(boundMaxY), lies lower than textHeight+boxOffsetY, the whole map is also
        // drawn that many pixels higher.
        if (zoomLevel == 1) {
            scratchX2 = toScreenX(boundMaxX);
            scratchY2 = toScreenY(boundMaxY);
            if (width > scratchX2)
                offsetX = (width - scratchX2) / 2;
            if (scratchY2 > textHeight + boxOffsetY)
                offsetY = textHeight + boxOffsetY;
            paramGraphics.translate(offsetX, -offsetY);
        }
        paramGraphics.setColor(255, 255, 0);
        curScreenX = toScreenX(curX);
        curScreenY = toScreenY(curY);
        // solved picks the marker: a large yellow disk with a red ring and crosshair while
        // browsing, or a small green dot when the distance is about to be shown.
        if (solved == 0) {
            paramGraphics.fillArc(curScreenX - 10, curScreenY - 10, 20, 20, 0, 360);
            paramGraphics.setColor(255, 0, 0);
            paramGraphics.drawArc(curScreenX - 10, curScreenY - 10, 20, 20, 0, 360);
            paramGraphics.drawLine(curScreenX - 12, curScreenY, curScreenX + 12, curScreenY);
            paramGraphics.drawLine(curScreenX, curScreenY - 12, curScreenX, curScreenY + 12);
        } else {
            paramGraphics.setColor(0, 255, 0);
            paramGraphics.fillArc(curScreenX - 5, curScreenY - 5, 10, 10, 0, 360);
            paramGraphics.setColor(0, 0, 0);
            paramGraphics.drawArc(curScreenX - 5, curScreenY - 5, 10, 10, 0, 360);
        }
        scratchX = toScreenX(savedX);
        scratchY = toScreenY(savedY);
        paramGraphics.setColor(0, 255, 0);
        paramGraphics.fillArc(scratchX - 5, scratchY - 5, 10, 10, 0, 360);
        paramGraphics.setColor(0, 0, 0);
        paramGraphics.drawArc(scratchX - 5, scratchY - 5, 10, 10, 0, 360);
        prevX = curX;
        prevY = curY;
        int i = 0;
        // Edges: flagged ones are skipped at zoom 1, drawn blue when the start code exceeds 4999
        // after decoding, and otherwise drawn black.
        for (i = 0; i < edgeCount; i++) {
            edgeCode = edgeStart[i];
            if (edgeCode < 0 && zoomLevel == 1)
                continue;
            if (edgeCode < 0)
                edgeCode = -edgeCode - 1;
            paramGraphics.setColor(0, 0, 0);
            if (edgeCode > 4999) {
                edgeCode = edgeCode - 5000;
                paramGraphics.setColor(0, 0, 255);
            }
            // An edge is culled only when both of its ends lie beyond the same side of the view,
            // so an edge that passes near a corner is still drawn.
            if (zoomLevel > 1 && isSegmentOutside(nodeX[edgeCode], nodeY[edgeCode], nodeX[edgeEnd[i]], nodeY[edgeEnd[i]])) {
                continue;
            }
            scratchX = toScreenX(nodeX[edgeCode]);
            scratchY = toScreenY(nodeY[edgeCode]);
            scratchX2 = toScreenX(nodeX[edgeEnd[i]]);
            scratchY2 = toScreenY(nodeY[edgeEnd[i]]);
            paramGraphics.drawLine(scratchX, scratchY, scratchX2, scratchY2);
        }
        // Highlights the routes named in the label boxes in the colours of their boxes. A bottom
        // route that equals a top one is not drawn again; only the bottom target edge is drawn
        // over it, so the top highlight stays on the rest of the shared route.
        if (solved == 0) {
            if (topLeftLabel != -1) {
                paramGraphics.setColor(255, 0, 0);
                drawLabelNodes(paramGraphics, topLeftLabel);
            }
            if (topRightLabel != -1) {
                paramGraphics.setColor(0, 128, 64);
                // Dark red is also the fill of the top-right box when both top slots name the same
                // route.
                if (topRightLabel == topLeftLabel)
                    paramGraphics.setColor(128, 0, 0);
                drawLabelNodes(paramGraphics, topRightLabel);
            }
            if (bottomLeftLabel != -1) {
                paramGraphics.setColor(0, 0, 255);
                if (bottomLeftLabel == topLeftLabel || bottomLeftLabel == topRightLabel) {
                    drawEdge(paramGraphics, bottomLeftTarget);
                } else {
                    drawLabelNodes(paramGraphics, bottomLeftLabel);
                }
            }
            if (bottomRightLabel != -1) {
                paramGraphics.setColor(128, 0, 128);
                if (bottomRightLabel == bottomLeftLabel)
                    paramGraphics.setColor(0, 0, 255);
                if (bottomRightLabel == topLeftLabel || bottomRightLabel == topRightLabel) {
                    drawEdge(paramGraphics, bottomRightTarget);
                } else {
                    drawLabelNodes(paramGraphics, bottomRightLabel);
                }
            }
        }
        // Points are 6-pixel dots coloured by the flags described at pointNodeCode; when zoomed,
        // ones outside the view are skipped.
        for (i = 0; i < pointCount; i++) {
            edgeCode = pointNodeCode[i];
            paramGraphics.setColor(255, 255, 0);
            if (edgeCode < 0) {
                edgeCode = -edgeCode - 1;
                paramGraphics.setColor(255, 0, 255);
                if (edgeCode > 4999) {
                    edgeCode = edgeCode - 5000;
                    paramGraphics.setColor(0, 255, 255);
                }
            }
            if (zoomLevel > 1 && isOffscreen(nodeX[edgeCode], nodeY[edgeCode]))
                continue;
            scratchX = toScreenX(nodeX[edgeCode]);
            scratchY = toScreenY(nodeY[edgeCode]);
            paramGraphics.fillArc(scratchX - 3, scratchY - 3, 6, 6, 0, 360);
            paramGraphics.setColor(0, 0, 0);
            paramGraphics.drawArc(scratchX - 3, scratchY - 3, 6, 6, 0, 360);
        }
        // Reset on every frame, so only an icon drawn in this frame can become the hovered one.
        hoveredLabel = 0x7530;
        minLabelDist = 0x7530;
        paramGraphics.setColor(0, 0, 0);
        for (i = 0; i < labelCount; i++) {
            nodeCode = labelNodeCodes[i];
            if (nodeCode < 0 && zoomLevel == 1)
                continue;
            if (nodeCode < 0)
                nodeCode = -nodeCode - 1;
            if (zoomLevel > 1 && isOffscreen(nodeX[nodeCode], nodeY[nodeCode]))
                continue;
            scratchX = toScreenX(nodeX[nodeCode]);
            scratchY = toScreenY(nodeY[nodeCode]);
            // A label starting with '~' is an icon image loaded on each frame and hung below its
            // node; if loading throws, the icon is skipped. Any other label is drawn as text with
            // the node at its top-left corner.
            if (labelText[i].charAt(0) == '~') {
                try {
                    if (labelText[i].length() < 5) {
                        iconImage = MultiME.createImage("/icons/" + labelText[i] + ".png", "demo.a");
                    } else {
                        iconImage = MultiME.createImage("/icons/" + labelText[i].substring(0, 2) + ".png", "demo.a");
                    }
                } catch (Exception exception) {
                    iconImage = null;
                }
                if (iconImage != null) {
                    // The icon hangs centered below the node.
                    paramGraphics.drawImage(iconImage, scratchX, scratchY, Graphics.HCENTER | Graphics.TOP);
                    if (labelText[i].length() > 5) {
                        // Squared pixel distance from the current point's marker to this icon; the
                        // nearest named icon wins. Both positions are in the same coordinates,
                        // before the zoom-1 shift is removed.
                        int l = (curScreenX - scratchX) * (curScreenX - scratchX) + (curScreenY - scratchY) * (curScreenY - scratchY);
                        if (minLabelDist > l) {
                            minLabelDist = l;
                            hoveredLabel = i;
                            hoveredX = scratchX;
                            hoveredY = scratchY;
                        }
                    }
                }
            } else {
                paramGraphics.drawString(labelText[i], scratchX, scratchY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Removes the zoom-1 shift so the overlays below use plain screen coordinates.
        paramGraphics.translate(-offsetX, offsetY);
        // The region-name box appears on the first paint only. On later paints, the same place
        // shows the nearest named icon's name, with two lines drawn down to the icon.
        if (showIntro) {
            showIntro = false;
            // Box width is the text width plus distanceLabelOffsetX. The box is centred when it
            // fits, and otherwise starts at the left screen edge.
            int j = distanceLabelOffsetX + font.stringWidth(DemoMidLet.regionNames[DemoMidLet.selectedRegion]);
            scratchY = distanceLabelOffsetX + textHeight;
            scratchX = boxOffsetY;
            if (width > j)
                scratchX = (width - j) / 2;
            paramGraphics.setColor(255, 255, 0);
            paramGraphics.fillRect(scratchX - boxOffsetY, scratchY - boxOffsetY, j, textHeight);
            paramGraphics.setGrayScale(0);
            paramGraphics.drawRect(scratchX - boxOffsetY, scratchY - boxOffsetY, j, textHeight);
            paramGraphics.drawString(DemoMidLet.regionNames[DemoMidLet.selectedRegion], scratchX, scratchY, Graphics.TOP | Graphics.LEFT);
        } else if (hoveredLabel < 0x7530) {
            int j = distanceLabelOffsetX + font.stringWidth(labelText[hoveredLabel].substring(2));
            scratchY = distanceLabelOffsetX + textHeight;
            scratchX = boxOffsetY;
            if (width > j) {
                scratchX = (width - j) / 2;
            }
            paramGraphics.setColor(255, 255, 0);
            paramGraphics.fillRect(scratchX - boxOffsetY, scratchY - boxOffsetY, j, textHeight);
            paramGraphics.setColor(0, 128, 128);
            // hoveredX and hoveredY were recorded while the zoom-1 shift was active, so the shift
            // is added back here to reach the icon.
            paramGraphics.drawLine(scratchX - boxOffsetY, scratchY - boxOffsetY + textHeight, hoveredX + offsetX, hoveredY - offsetY);
            paramGraphics.drawLine(scratchX - boxOffsetY + j, scratchY - boxOffsetY + textHeight, hoveredX + offsetX, hoveredY - offsetY);
            paramGraphics.drawRect(scratchX - boxOffsetY, scratchY - boxOffsetY, j, textHeight);
            paramGraphics.setGrayScale(0);
            paramGraphics.drawString(labelText[hoveredLabel].substring(2), scratchX, scratchY, Graphics.TOP | Graphics.LEFT);
        }
        // The distance box replaces both label rows for this one frame.
        if (solved == 1) {
            solved = 0;
            String str = "DISTANCE: " + 10 * distance + " ft";
            int j = 2 * boxOffsetY + font.stringWidth(str);
            paramGraphics.setColor(128, 0, 0);
            paramGraphics.fillRect(0, 0, j, textHeight);
            paramGraphics.setGrayScale(0);
            paramGraphics.drawRect(0, 0, j, textHeight);
            paramGraphics.setColor(255, 255, 255);
            paramGraphics.drawString(str, boxOffsetY, boxOffsetY, Graphics.TOP | Graphics.LEFT);
        }
            else{
            // Top row: the left box shows topLeftLabel and may merge with topRightLabel. rowOffset
            // and suffixUsed are reset for each row, so each row merges and avoids overlap on its
            // own.
            rowOffset = 0;
            suffixUsed = 0;
            paramGraphics.setColor(255, 0, 0);
            drawLabelBox(paramGraphics, topLeftLabel, topRightLabel, 0, 0, 128, 0, 0, leftMark, rightMark);
            paramGraphics.setColor(0, 128, 64);
            if (topRightLabel == topLeftLabel) {
                paramGraphics.setColor(128, 0, 0);
                // When both top slots name the same route and the left box did not merge, the
                // right box repeats that route in dark red.
                drawLabelBox(paramGraphics, topRightLabel, -1, width, 0, 128, 0, 0, rightMark, rightMark);
            } else {
                drawLabelBox(paramGraphics, topRightLabel, -1, width, 0, 0, 128, 64, rightMark, rightMark);
            }
            suffixUsed = 0;
            rowOffset = 0;
            paramGraphics.setColor(0, 0, 128);
            // Bottom row along the lower screen edge follows the same rules, using upMark and
            // downMark.
            drawLabelBox(paramGraphics, bottomLeftLabel, bottomRightLabel, 0, height - textHeight, 0, 0, 128, upMark, downMark);
            paramGraphics.setColor(128, 0, 128);
            if (bottomRightLabel == bottomLeftLabel) {
                paramGraphics.setColor(0, 0, 128);
                drawLabelBox(paramGraphics, bottomRightLabel, -1, width, height - textHeight, 0, 0, 128, downMark, downMark);
            } else {
                drawLabelBox(paramGraphics, bottomRightLabel, -1, width, height - textHeight, 128, 0, 128, downMark, downMark);
            }
        }

    }

    public void fitView(int minX, int minY, int maxX, int maxY) {
        // An empty or inverted range leaves the previous scale and translation in place.
        if (minX >= maxX)
            return;
        if (minY >= maxY)
            return;
        int k = maxX - minX;
        int j = maxY - minY;
        int m = width - 5;
        int i = height - 5;
        // Both axes are measured in 30-pixel cells, and the axis with more world units per cell
        // limits the scale. The screen must be at least 35 pixels in each direction, otherwise
        // cellsX or cellsY is zero and the division throws.
        int cellsX = m / 30;
        int cellsY = i / 30;
        // Example: a 176x208 screen gives m 171, i 203, cellsX 5 and cellsY 6. For the full map,
        // 5050/5 = 1010 exceeds 3360/6 = 560, so width limits: scaleX = 1024*171/5050 = 34 and
        // scaleY = 1024*203*5/5050/6 = 34.
        int widthLimits = (k / cellsX > j / cellsY) ? 1 : 0;
        if (widthLimits != 0) {
            scaleX = 1024 * m / k;
            // scaleY keeps one cell the same number of world units on both axes. viewMaxY then
            // grows so the culling rectangle has the screen's height-to-width ratio; the else
            // branch does the same for viewMaxX.
            scaleY = 1024 * i * cellsX / k / cellsY;
            viewMaxY = viewMinY + height * (viewMaxX - viewMinX) / width;
        } else {
            scaleY = 1024 * i / j;
            scaleX = 1024 * m * cellsY / j / cellsX;
            viewMaxX = viewMinX + width * (viewMaxY - viewMinY) / height;
        }
        // The translation puts (minX, minY) at pixel 0 before toScreenY flips the y axis.
        scale = (scaleX + scaleY) / 2;
        translateX = -(minX * scaleX) / 1024;
        translateY = -(minY * scaleY) / 1024;
    }

    private boolean isOffscreen(int x, int y) {
        // Points on the view boundary count as visible.
        if (x < viewMinX || x > viewMaxX)
            return true;
        if (y < viewMinY || y > viewMaxY) {
            return true;
        }
        return false;
    }

    private boolean isSegmentOutside(int x1, int y1, int x2, int y2) {
        // True only when both ends are past the same side; a segment that passes outside a corner
        // diagonally still counts as inside.
        boolean bool = false;
        if (x1 < viewMinX && x2 < viewMinX)
            bool = true;
        if (x1 > viewMaxX && x2 > viewMaxX)
            bool = true;
        if (y1 < viewMinY && y2 < viewMinY)
            bool = true;
        if (y1 > viewMaxY && y2 > viewMaxY)
            bool = true;
        return bool;
    }

    public int toScreenX(int x) {
        // Fixed point: x=1636 with scaleX 34 gives 55624 >> 10 = 54, plus translateX.
        return (scaleX * x >> 10) + translateX;
    }

    public int toScreenY(int y) {
        // World y grows upward on screen: the scaled value is subtracted from height, so a larger
        // y is drawn higher.
        return height - ((scaleY * y >> 10) + translateY);
    }

    public void saveStart() {
        // Starts a new measurement: marks the current point as the start and zeroes distance.
        savedX = curX;
        savedY = curY;
        distance = 0;
    }

    public void drawEdge(Graphics paramGraphics, int edge) {

        // -1 means no edge. Callers pass only edges that some route lists, so the index is never
        // the -30000 empty value.
        if (edge == -1) {
            return;
        }
        // Only the start code carries flags. Hidden edges are skipped at zoom 1, and the caller's
        // colour is kept, even for an edge drawn blue elsewhere.
        int i = edgeStart[edge];
        if (i < 0 && zoomLevel == 1)
        {
            return;
        }
        if (i < 0) {
            i = -i - 1;
        }
        if (i > 4999) {
            i = i - 5000;
        }
        scratchX = toScreenX(nodeX[i]);
        scratchY = toScreenY(nodeY[i]);
        scratchX2 = toScreenX(nodeX[edgeEnd[edge]]);
        scratchY2 = toScreenY(nodeY[edgeEnd[edge]]);
        // The line is drawn three times, shifted one pixel right and one pixel up, so the
        // highlight is thicker than plain edges.
        paramGraphics.drawLine(scratchX, scratchY, scratchX2, scratchY2);
        paramGraphics.drawLine(scratchX + 1, scratchY, scratchX2 + 1, scratchY2);
        paramGraphics.drawLine(scratchX, scratchY - 1, scratchX2, scratchY2 - 1);
    }

    public void drawLabelNodes(Graphics paramGraphics, int node) {
        if (node == -1) {
            return;
        }
        int i = 0;
        // Each number in the route text is an edge index drawn with drawEdge, so 12,40,7 draws
        // edges 12, 40 and 7. A trailing separator or two separators in a row hand parseInt an
        // empty string, which throws NumberFormatException.
        char[] arrayOfChar = nodeRouteText[node].toCharArray();
        if (arrayOfChar.length == 0) {
            return;
        }
        int k;
        for (k = 0; k < arrayOfChar.length; k++) {
            if (!Character.isDigit(arrayOfChar[k])) {
                int m = Integer.parseInt(nodeRouteText[node].substring(i, k));
                drawEdge(paramGraphics, m);
                i = k + 1;
            }
        }
        // k always equals the length after the loop, so the last number is always drawn.
        if (k == arrayOfChar.length) {
            int m = Integer.parseInt(nodeRouteText[node].substring(i, k));
            drawEdge(paramGraphics, m);
        }
    }

    /**
     * Draws one label box. node is the node whose name is shown and mergeNode a node it may
     * merge with. (anchorX, anchorY) is the anchor, followed by the fill color and two marks.
     * anchorX of 0 anchors the box on the left; any other value right-aligns it to that x.
     */
    private void drawLabelBox(Graphics paramGraphics, int node, int mergeNode, int anchorX, int anchorY, int red, int green, int blue, String mark, String mergeMark) {
        // suffixUsed stops the right box of a row once the left box has taken over its route.
        if (node == -1 || suffixUsed == 1) {
            return;
        }
        String str = nodeNames[node];
        dollarFlag = 0;
        // Both widths are measured; a name starting with '$' is measured and drawn as noNameLabel
        // instead.
        noNameWidth = distanceLabelOffsetX + font.stringWidth(mark + noNameLabel);
        int j = distanceLabelOffsetX + font.stringWidth(mark + str);
        int i = j;
        if (str.charAt(0) == '$') {
            i = noNameWidth;
            dollarFlag = 1;
        }
        suffixText = "";
        // Merges only when the left and right slots name one route and two boxes of this width
        // would not fit side by side. The merge mark is appended and the right box is then
        // skipped.
        if (node == mergeNode && i + i > width) {
            suffixText = mergeMark;
            i += font.stringWidth(suffixText);
            suffixUsed = 1;
        }
        int m = 0;
        // A right-aligned box that would overlap the previous box is shrunk to end boxOffsetY
        // short of it. With width 176, rowOffset 100 and i 90, i becomes 74 and the box spans x
        // 102..176.
        if (anchorX != 0) {
            if (rowOffset + i > width) {
                i = width - rowOffset - boxOffsetY;
            }
            m = anchorX - i;
        }
        int k = anchorY;
        // Drawing happens in box-local coordinates, and the translation is undone before
        // returning.
        paramGraphics.translate(m, k);
        paramGraphics.setColor(red, green, blue);
        paramGraphics.fillRect(0, 0, i, textHeight);
        paramGraphics.setGrayScale(0);
        paramGraphics.drawRect(0, 0, i, textHeight);
        paramGraphics.setColor(255, 255, 255);
        if (dollarFlag == 0) {
            paramGraphics.drawString(mark + str + suffixText, boxOffsetY, boxOffsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            paramGraphics.drawString(mark + noNameLabel + suffixText, boxOffsetY, boxOffsetY, Graphics.TOP | Graphics.LEFT);
        }
        paramGraphics.translate(-m, -k);
        // Recorded so the right box in the same row can avoid this one.
        rowOffset = i;
    }

    /**
     * Jumps to the nearest edge endpoint in the given quadrant: 1 up-left, 3 up-right, 2 down-left,
     * 4 down-right on screen. Distance is |dx| + |dy|. If nothing qualifies, the point and targets
     * are left unchanged.
     */
    public int moveToNearest(int quadrant)
    {
        // minDist 60000 marks that no candidate has been found; a candidate must lie closer than
        // that. bestNode and bestEdge are read only after minDist has dropped.
        int minDist = 60000;
        int bestX = curX;
        int bestY = curY;
        int bestNode = 30000;
        int bestEdge = 30000;
        int bestRoute = 30000;
        // Candidates are the endpoints of edges listed in route text, so an edge listed by several
        // routes is tested once per route.
        for (int node = 0; node < nodeCount; node++) {
            if (parsePathNodes(node)) {
                for (int step = 0; step < pathCount; step++) {
                    // A route is scanned only up to its first edge that is already a target;
                    // setting step to pathCount ends the inner loop.
                    if (pathNodes[step] == topLeftTarget || pathNodes[step] == topRightTarget || pathNodes[step] == bottomLeftTarget || pathNodes[step] == bottomRightTarget) {
                        step = pathCount;
                    } else {
                        int endpoint = edgeStart[pathNodes[step]];
                        // At zoom 1 hidden edges are skipped; continue moves on to the next step.
                        if (endpoint < 0 && zoomLevel == 1) {
                            continue;
                        }
                        if (endpoint < 0) {
                            endpoint = -endpoint - 1;
                        }
                        if (endpoint > 4999) {
                            endpoint = endpoint - 5000;
                        }
                        scratchX = nodeX[endpoint];
                        scratchY = nodeY[endpoint];
                        // Pass 0 tests the start node and pass 1 the end node, each against the
                        // current point.
                        for (int pass = 0; pass < 2; pass++) {
                            // A candidate at exactly the current point never qualifies. The
                            // quadrant tests are strict, so points in the same row or column as
                            // the current point are excluded too.
                            boolean inQuadrant = scratchX != curX || scratchY != curY;
                            switch (quadrant) {
                                // Smaller x and larger y: left and higher on screen.
                                case 1
                                        :
                                    if (scratchX >= curX) {
                                        inQuadrant = false;
                                    } else {
                                        if (scratchY <= curY)
                                            inQuadrant = false;
                                    }
                                    break;
                                // Larger x and larger y: right and higher.
                                case 3
                                        :
                                    if (scratchX <= curX) {
                                        inQuadrant = false;
                                    } else {
                                        if (scratchY <= curY)
                                            inQuadrant = false;
                                    }
                                    break;
                                // Smaller x and smaller y: left and lower.
                                case 2
                                        :
                                    if (scratchX >= curX) {
                                        inQuadrant = false;
                                    } else {
                                        if (scratchY >= curY)
                                            inQuadrant = false;
                                    }
                                    break;
                                // Larger x and smaller y: right and lower.
                                case 4
                                        :
                                    if (scratchX <= curX) {
                                        inQuadrant = false;
                                    } else {
                                        if (scratchY >= curY)
                                            inQuadrant = false;
                                    }
                                    break;
                                default
                                        :
                                    inQuadrant = false;
                                    break;
                            }
                            if (inQuadrant) {
                                scratchX2 = curX - scratchX;
                                if (scratchX2 < 0)
                                    scratchX2 = scratchX - curX;
                                scratchY2 = curY - scratchY;
                                if (scratchY2 < 0)
                                    scratchY2 = scratchY - curY;
                                // Manhattan distance, with the first candidate kept on ties. From
                                // (100,100) in quadrant 1, (90,130) scores 40 and beats (60,105),
                                // which scores 45.
                                int dist = scratchX2 + scratchY2;
                                if (dist < minDist) {
                                    bestX = scratchX;
                                    bestY = scratchY;
                                    minDist = dist;
                                    bestNode = endpoint;
                                    bestEdge = pathNodes[step];
                                    bestRoute = node;
                                }
                            }
                            if (pass > 0)
                                break;
                            endpoint = edgeEnd[pathNodes[step]];
                            scratchX = nodeX[endpoint];
                            scratchY = nodeY[endpoint];
                        }
                    }
                }
            }
        }
        // With no candidate, these keep the old point.
        curX = bestX;
        curY = bestY;
        // Rebuilds every slot from the new point: the chosen edge first, then every other edge at
        // its node. The slots are then copied to the targets with negated entries turned positive.
        if (minDist != 60000) {
            quadNW = -30000;
            quadNE = -30000;
            quadSE = -30000;
            quadSW = -30000;
            assignEdgeQuadrants(bestEdge, curX, curY);
            updateAroundNode(bestNode, bestEdge);
            topLeftTarget = quadNW;
            if (topLeftTarget < 0 && topLeftTarget != -30000)
                topLeftTarget = -topLeftTarget;
            topRightTarget = quadNE;
            if (topRightTarget < 0 && topRightTarget != -30000)
                topRightTarget = -topRightTarget;
            bottomLeftTarget = quadSE;
            if (bottomLeftTarget < 0 && bottomLeftTarget != -30000)
                bottomLeftTarget = -bottomLeftTarget;
            bottomRightTarget = quadSW;
            if (bottomRightTarget < 0 && bottomRightTarget != -30000)
                bottomRightTarget = -bottomRightTarget;
            assignLabels();
        }
        // Always returns 0.
        return 0;
    }

    /**
     * Moves from the current point along the target edge for the given direction. It stops at the
     * nearest crossing with another edge, or at the far end of the target if nothing crosses.
     * Returns 1 and changes nothing when that direction has no target.
     */
    public int moveAlongPath(int direction)
    {
        int snappedNode = -1;
        bestDist = 300000;
        quadNW = -30000;
        quadNE = -30000;
        quadSE = -30000;
        quadSW = -30000;
        // pickTarget sets selectedIndex and stores the walked edge, negated, in the opposite slot.
        // With no target in that direction, nothing else changes.
        if (pickTarget(direction) == 1) {
            return 1;
        }
        // The stop starts at the target end, and each accepted crossing pulls it closer to the
        // current point.
        int stopX = nodeX[selectedIndex];
        int stopY = nodeY[selectedIndex];
        // Edges lying wholly outside the box from the current point to the target are rejected
        // before the exact intersection test.
        computeSegmentBounds();
        for (int edge = 0; edge < edgeCount; edge++) {
            // The current target edges are never treated as crossings.
            if (edge == topLeftTarget) {
                continue;
            }
            if (edge == topRightTarget) {
                continue;
            }
            if (edge == bottomLeftTarget) {
                continue;
            }
            if (edge == bottomRightTarget) {
                continue;
            }

            int startNode = edgeStart[edge];
            if (startNode < 0 && zoomLevel == 1) {
                continue;
            }
            if (startNode < 0) {
                startNode = -startNode - 1;
            }
            if (startNode > 4999) {
                startNode = startNode - 5000;
            }
            scratchX = nodeX[startNode];
            scratchY = nodeY[startNode]; // (x1, y1)
            scratchX2 = nodeX[edgeEnd[edge]];
            scratchY2 = nodeY[edgeEnd[edge]]; // (x2, y2)
            if (isSegmentOutsideRange() == 1) {
                continue;
            }
            // snappedNode is the node the best stop has snapped to, if any. Edges that start or end
            // at that node tie with bestDist, so they are added to the direction slots without
            // moving the stop.
            if (startNode == snappedNode) {
                hitT = bestDist;
                hitS = 0;
                hitX = stopX;
                hitY = stopY; // (px, py)
            } else if (edgeEnd[edge] == snappedNode) {
                hitT = bestDist;
                hitS = unitScale;
                hitX = stopX;
                hitY = stopY; // (px, py)
            } else if ((computeIntersection() != true) || (hitT > bestDist)) {
                continue;
            }
            // A strictly closer stop clears every slot except negated ones. If it lies before the
            // target end (hitT below 1000, such as 400 for 40% of the way), the walked edge is
            // also stored in the walking direction's slot, so it stays available from the stop.
            if (hitT < bestDist) {
                if (hitT < unitScale) {
                    applyTarget(direction);
                }
                if (quadNW >= 0) {
                    quadNW = -30000;
                }
                if (quadNE >= 0) {
                    quadNE = -30000;
                }
                if (quadSE >= 0) {
                    quadSE = -30000;
                }
                if (quadSW >= 0) {
                    quadSW = -30000;
                }
            }
            // On a tie these values stay the same and only the edge's slots are added.
            bestDist = hitT;
            snappedNode = -1;
            stopX = hitX;
            stopY = hitY; // (px, py)
            // A hit within 15 thousandths of an edge end moves the stop onto that node and records
            // the node in snappedNode.
            if (hitS < epsilonRatio) {
                snappedNode = startNode;
                stopX = scratchX;
                stopY = scratchY; // (x1, y1)
            } else if (hitS > endRatio) {
                snappedNode = edgeEnd[edge];
                stopX = scratchX2;
                stopY = scratchY2; // (x2, y2)
            }
            // The crossed edge's directions are added as seen from the hit point: a hit at an edge
            // end adds one direction, and a hit inside the edge adds both.
            assignEdgeQuadrants(edge, hitX, hitY);
        }

        // Straight-line length of the move in world units, rounded down by isqrt.
        distance += isqrt((curX - stopX) * (curX - stopX) + (curY - stopY) * (curY - stopY));
        curX = stopX;
        curY = stopY;
        // Targets are copied only when a crossing was accepted. A walk that reaches the far end
        // with no crossing moves the point but keeps the old targets.
        if (bestDist != 300000) {
            topLeftTarget = quadNW;
            if (topLeftTarget < 0 && topLeftTarget != -30000) {
                topLeftTarget = -topLeftTarget;
            }
            topRightTarget = quadNE;
            if (topRightTarget < 0 && topRightTarget != -30000) {
                topRightTarget = -topRightTarget;
            }
            bottomLeftTarget = quadSE;
            if (bottomLeftTarget < 0 && bottomLeftTarget != -30000) {
                bottomLeftTarget = -bottomLeftTarget;
            }
            bottomRightTarget = quadSW;
            if (bottomRightTarget < 0 && bottomRightTarget != -30000) {
                bottomRightTarget = -bottomRightTarget;
            }
            assignLabels();
        }
        return 0;
    }

    int assignLabels() {
        // For each target edge, finds a route whose text lists it. The scan stops once every
        // non-empty target has a route; until then, a later route listing the same edge replaces
        // an earlier one.
        topLeftLabel = -1;
        topRightLabel = -1;
        bottomLeftLabel = -1;
        bottomRightLabel = -1;
        for (int i = 0; i < nodeCount; i++) {
            assignLabelNode(i, nodeRouteText[i]);
            if (topLeftLabel != -1 || topLeftTarget == -30000) {
                if (topRightLabel != -1 || topRightTarget == -30000) {
                    if (bottomLeftLabel != -1 || bottomLeftTarget == -30000) {
                        if (bottomRightLabel != -1 || bottomRightTarget == -30000) {
                            break;
                        }
                    }
                }
            }
        }

        return 0;
    }

    private boolean assignLabelNode(int node, String routeText) {
        // Uses the same parsing as drawLabelNodes. One number can set several labels when it is
        // the target of several slots. Returns false for empty text and true otherwise.
        int i = 0;
        char[] arrayOfChar = routeText.toCharArray();
        if (arrayOfChar.length == 0) {
            return false;
        }
        int j;
        for (j = 0; j < arrayOfChar.length; j++) {
            if (!Character.isDigit(arrayOfChar[j])) {
                int m = Integer.parseInt(routeText.substring(i, j));
                if (m == topLeftTarget)
                    topLeftLabel = node;
                if (m == topRightTarget)
                    topRightLabel = node;
                if (m == bottomLeftTarget)
                    bottomLeftLabel = node;
                if (m == bottomRightTarget) {
                    bottomRightLabel = node;
                }
                i = j + 1;
            }
        }
        // Always true after the loop; handles the last number.
        if (j == arrayOfChar.length) {
            int m = Integer.parseInt(routeText.substring(i, j));
            if (m == topLeftTarget)
                topLeftLabel = node;
            if (m == topRightTarget)
                topRightLabel = node;
            if (m == bottomLeftTarget)
                bottomLeftLabel = node;
            if (m == bottomRightTarget) {
                bottomRightLabel = node;
            }
        }
        return true;
    }

    /**
     * Chooses the edge in the slot for the given direction and the endpoint to walk toward. It
     * stores the endpoint in selectedIndex and the edge in pendingSlot. Returns 1 when the slot is
     * -30000 or direction is not 1 to 4.
     */
    public int pickTarget(int direction) {
        // i keeps the raw edgeStart or edgeEnd code; it is decoded after the switch.
        int i = -30000;
        int k = -1;
        pendingSlot = -30000;
        int j = 0;
        switch (direction) {
            // Case 4 walks the bottom-left (upward) slot toward its end with larger y, keeping the
            // start on a tie. It stores the edge in quadSW, the downward slot, since from the far
            // end the same edge leads back down.
            case 4 : {
                j = bottomLeftTarget;
                if (j == -30000) {
                    return 1;
                }
                if (j < 0) {
                    j = -j - 1;
                }
                if (j > 4999) {
                    j = j - 5000;
                }
                int m = edgeStart[j];
                if (m < 0) {
                    m = -m - 1;
                }
                if (m > 4999) {
                    m = m - 5000;
                }
                int n = edgeEnd[j];
                i = edgeStart[j];
                if (nodeY[n] > nodeY[m]) {
                    i = edgeEnd[j];
                }
                quadSW = -j;
                break;
            }
            // Case 1 walks the leftward slot toward the end with smaller x and stores the edge in
            // quadNE, the rightward slot.
            case 1 : {
                j = topLeftTarget;
                if (j == -30000) {
                    return 1;
                }
                if (j < 0) {
                    j = -j - 1;
                }
                if (j > 4999) {
                    j = j - 5000;
                }
                int m = edgeStart[j];
                if (m < 0) {
                    m = -m - 1;
                }
                if (m > 4999) {
                    m = m - 5000;
                }
                int n = edgeEnd[j];
                i = edgeStart[j];
                if (nodeX[n] < nodeX[m]) {
                    i = edgeEnd[j];
                }
                quadNE = -j;
                break;
            }
            // Case 2 walks the downward slot toward the end with smaller y and stores the edge in
            // quadSE, the upward slot.
            case 2 : {
                j = bottomRightTarget;
                if (j == -30000) {
                    return 1;
                }
                if (j < 0) {
                    j = -j - 1;
                }
                if (j > 4999) {
                    j = j - 5000;
                }
                int m = edgeStart[j];
                if (m < 0) {
                    m = -m - 1;
                }
                if (m > 4999) {
                    m = m - 5000;
                }
                int n = edgeEnd[j];
                i = edgeStart[j];
                if (nodeY[n] < nodeY[m]) {
                    i = edgeEnd[j];
                }
                quadSE = -j;
                break;
            }
            // Case 3 walks the rightward slot toward the end with larger x and stores the edge in
            // quadNW, the leftward slot.
            case 3 : {
                j = topRightTarget;
                if (j == -30000) {
                    return 1;
                }
                if (j < 0) {
                    j = -j - 1;
                }
                if (j > 4999) {
                    j = j - 5000;
                }
                int m = edgeStart[j];
                if (m < 0) {
                    m = -m - 1;
                }
                if (m > 4999) {
                    m = m - 5000;
                }
                int n = edgeEnd[j];
                i = edgeStart[j];
                if (nodeX[n] > nodeX[m]) {
                    i = edgeEnd[j];
                }
                quadNW = -j;
                break;
            }
            default : {
                return 1;
            }
        }
        // pendingSlot holds the decoded edge for applyTarget, and selectedIndex the decoded end
        // node for the walk.
        pendingSlot = j;
        selectedIndex = i;
        if (selectedIndex < 0) {
            selectedIndex = -selectedIndex - 1;
        }
        if (selectedIndex > 4999) {
            selectedIndex = selectedIndex - 5000;
        }
        return 0;
    }

    /**
     * Puts the reserved edge into the slot for the given direction when the walk stops short of its
     * target. Returns 1 for an unknown direction.
     */
    public int applyTarget(int direction) {
        // Each direction writes into the slot its target was copied from: 4 into quadSE for
        // bottomLeftTarget, 3 into quadNE, 1 into quadNW and 2 into quadSW.
        switch (direction) {
            case 4 :
                quadSE = -pendingSlot;
                break;
            case 3 :
                quadNE = -pendingSlot;
                break;
            case 1 :
                quadNW = -pendingSlot;
                break;
            case 2 :
                quadSW = -pendingSlot;
                break;
            default :
                return 1;
        }
        return 0;
    }

    public int computeSegmentBounds() {
        // Orders the coordinates of the current point and selectedIndex into a box. An axis where
        // both agree is widened by 10 each way, so a walk from (0,5) to (80,5) gets y -5..15.
        segMinX = curX;
        segMaxX = nodeX[selectedIndex];
        if (nodeX[selectedIndex] < curX) {
            segMinX = nodeX[selectedIndex];
            segMaxX = curX;
        }
        segMinY = curY;
        segMaxY = nodeY[selectedIndex];
        if (nodeY[selectedIndex] < curY) {
            segMinY = nodeY[selectedIndex];
            segMaxY = curY;
        }
        if (segMinX == segMaxX) {
            segMinX = segMinX - 10;
            segMaxX = segMaxX + 10;
        }
        if (segMinY == segMaxY) {
            segMinY = segMinY - 10;
            segMaxY = segMaxY + 10;
        }
        return 0;
    }

    public int isSegmentOutsideRange() {
        // Returns 1 when the edge in the scratch fields lies wholly beyond one side of the box;
        // this cheap test runs before computeIntersection.
        if (scratchX > segMaxX && scratchX2 > segMaxX) {
            return 1;
        }
        if (scratchX < segMinX && scratchX2 < segMinX) {
            return 1;
        }
        if (scratchY > segMaxY && scratchY2 > segMaxY) {
            return 1;
        }
        if (scratchY < segMinY && scratchY2 < segMinY) {
            return 1;
        }
        return 0;
    }

    private int cross(int ax, int ay, int bx, int by) {
        // The z part of the 2D cross product of (ax, ay) and (bx, by).
        return ax * by - ay * bx;
    }

    private boolean computeIntersection() {
        // Intersects the walk from the current point to selectedIndex with the edge held in the
        // scratch fields.
        int moveX = nodeX[selectedIndex] - curX;
        int moveY = nodeY[selectedIndex] - curY;
        int edgeX = scratchX2 - scratchX;
        int edgeY = scratchY2 - scratchY;
        int startDX = scratchX - curX;
        int startDY = scratchY - curY;
        // tCross is edge × (edge start - cur) and denominator is edge × move, so hitT = 1000 *
        // tCross / denominator. sCross below gives hitS over the same denominator.
        int tCross = cross(edgeX, edgeY, startDX, startDY);
        int denominator = cross(moveY, edgeY, moveX, edgeX);
        boolean scaled = false;
        // Products beyond +-2,000,000 are first divided by 1000, so 1000 * tCross stays within int
        // (2,000,000 * 1000 = 2,000,000,000). sCross is divided by the same factor later, so both
        // ratios keep one denominator.
        if (Math.abs(denominator) > 2000000 || Math.abs(tCross) > 2000000) {
            denominator /= unitScale;
            tCross /= unitScale;
            scaled = true;
        }
        // Parallel lines, or a denominator that the division above reduced to 0, count as no
        // crossing.
        if (denominator == 0) {
            return false;
        }
        // Example: walking (0,0) to (100,0) across the edge (50,-50) to (50,50) gives tCross -5000
        // and denominator -10000, so hitT 500. sCross is -5000, so hitS is also 500, and the hit
        // is (50,0).
        hitT = unitScale * tCross / denominator;
        // A crossing within 15 thousandths of the current point is ignored, so edges through the
        // point itself do not stop the walk. Values up to 1015 still count as reaching the target.
        if (hitT < epsilonRatio || hitT > maxRatio) {
            return false;
        }
        int sCross = cross(moveX, moveY, startDX, startDY);
        if (scaled == true) {
            sCross /= unitScale;
        }
        hitS = unitScale * sCross / denominator;
        // The crossed edge gets 15 thousandths of slack beyond either end.
        if (hitS < -epsilonRatio || hitS > maxRatio) {
            return false;
        }
        // Near-end results snap. Close to the target end the hit becomes the target itself, and
        // close to either edge end it becomes that edge end. Otherwise the point is interpolated
        // along the walk.
        if (hitT > endRatio) {
            hitT = 1000;
            hitX = curX + moveX;
            hitY = curY + moveY;
        } else if (hitS > endRatio) {
            hitS = 1000;
            hitX = scratchX2;
            hitY = scratchY2;
        } else if (hitS < epsilonRatio) {
            hitS = 0;
            hitX = scratchX;
            hitY = scratchY;
        } else {
            hitX = curX + hitT * moveX / unitScale;
            hitY = curY + hitT * moveY / unitScale;
        }
        return true;
    }

    private void assignEdgeQuadrants(int edge, int x, int y) {
        // The flags on the start code are decoded, but hidden edges are not skipped here. From an
        // edge end one direction is added; from an inner point, the directions toward both ends
        // are added.
        int startNode = edgeStart[edge];
        if (startNode < 0) {
            startNode = -startNode - 1;
        }
        if (startNode > 4999) {
            startNode = startNode - 5000;
        }
        int startX = nodeX[startNode];
        int startY = nodeY[startNode];
        int endX = nodeX[edgeEnd[edge]];
        int endY = nodeY[edgeEnd[edge]];
        if (x == startX && y == startY) {
            assignQuadrant(edge, startX, startY, endX, endY);
        } else if (x == endX && y == endY) {
            assignQuadrant(edge, endX, endY, startX, startY);
        } else {
            assignQuadrant(edge, x, y, startX, startY);
            assignQuadrant(edge, x, y, endX, endY);
        }
    }

    /**
     * Puts the edge into a free direction slot, chosen by the direction the edge points.
     */
    private void assignQuadrant(int edge, int fromX, int fromY, int toX, int toY) {
        int i;
        // Each branch covers a quarter of directions. The axis with the larger change picks the
        // first choice and the other slot is the fallback. A tie, including a zero-length edge,
        // prefers the y slot. From (0,0) to (10,4) the edge goes to quadNE, or to quadSE if quadNE
        // is taken.
        if ((toX >= fromX) && (toY >= fromY)) {
            i = (toX - fromX > toY - fromY) ? 1 : 0;
            if (i != 0) {
                if (quadNE == -30000) {
                    quadNE = edge;
                } else if (quadSE == -30000) {
                    quadSE = edge;
                }
            } else if (quadSE == -30000) {
                quadSE = edge;
            } else if (quadNE == -30000) {
                quadNE = edge;
            }
        } else if ((toX <= fromX) && (toY >= fromY)) {
            i = (fromX - toX > toY - fromY) ? 1 : 0;
            if (i != 0) {
                if (quadNW == -30000) {
                    quadNW = edge;
                } else if (quadSE == -30000) {
                    quadSE = edge;
                }
            } else if (quadSE == -30000) {
                quadSE = edge;
            } else if (quadNW == -30000) {
                quadNW = edge;
            }
        } else if ((toX <= fromX) && (toY <= fromY)) {
            i = (fromX - toX > fromY - toY) ? 1 : 0;
            if (i != 0) {
                if (quadNW == -30000) {
                    quadNW = edge;
                } else if (quadSW == -30000) {
                    quadSW = edge;
                }
            } else if (quadSW == -30000) {
                quadSW = edge;
            } else if (quadNW == -30000) {
                quadNW = edge;
            }
        } else {
            i = (toX - fromX > fromY - toY) ? 1 : 0;
            if (i != 0) {
                if (quadNE == -30000) {
                    quadNE = edge;
                } else if (quadSW == -30000) {
                    quadSW = edge;
                }
            } else if (quadSW == -30000) {
                quadSW = edge;
            } else if (quadNE == -30000) {
                quadNE = edge;
            }
        }
    }

    int searchNodes(String query, List list) {
        int i = 0;
        int m = 0;

        // Names are compared case-sensitively against the upper-cased query, so a name matches
        // only where its matching text is upper case. An empty query returns 0 at once.
        query = query.toUpperCase();
        int k = query.length();
        if (k < 1) {
            return 0;
        }

        for (int node = 0; node < nodeCount; node++) {
            if (list == null) {
                // Without a list only an exact name match counts, and the first one ends the
                // search.
                if (nodeNames[node].compareTo(query) == 0) {
                    m = node;
                    i = 1;
                    break;
                }
            } else {
                int j = nodeNames[node].indexOf(query);
                // With a list, a query under 3 characters must match at the start of the name,
                // while a longer one may match anywhere. NO matches NORTH but not SNOW.
                if (j == -1 || j != 0 && k < 3) {
                    continue;
                }
                m = node;
                i++;
                list.append(nodeNames[node], null);
                // At most 100 names are appended.
                if (i > 99) {
                    break;
                }
            }
        }
        // Exactly one match moves the point to the start of that route's first edge and rebuilds
        // the targets the same way moveToNearest does. If that edge is hidden, zoomLevel is set to
        // 2, where flagged edges are drawn.
        if (i == 1 && parsePathNodes(m) == true) {
            int n = edgeStart[pathNodes[0]];
            if (n < 0) {
                zoomLevel = 2;
                n = -n - 1;
            }
            if (n > 4999) {
                n = n - 5000;
            }
            curX = nodeX[n];
            curY = nodeY[n];
            // Also zeroes distance, so measuring starts from the found route.
            saveStart();
            int startNode = n;
            int firstEdge = pathNodes[0];
            quadNW = -30000;
            quadNE = -30000;
            quadSE = -30000;
            quadSW = -30000;
            assignEdgeQuadrants(firstEdge, curX, curY);
            updateAroundNode(startNode, firstEdge);
            topLeftTarget = quadNW;
            if (topLeftTarget < 0 && topLeftTarget != -30000) topLeftTarget = -topLeftTarget;
            topRightTarget = quadNE;
            if (topRightTarget < 0 && topRightTarget != -30000) topRightTarget = -topRightTarget;
            bottomLeftTarget = quadSE;
            if (bottomLeftTarget < 0 && bottomLeftTarget != -30000) bottomLeftTarget = -bottomLeftTarget;
            bottomRightTarget = quadSW;
            if (bottomRightTarget < 0 && bottomRightTarget != -30000) bottomRightTarget = -bottomRightTarget;
            assignLabels();
        }
        // Returns the number of matches; in list mode that is the number of names appended.
        return i;
    }

    int appendCategory(List list, int category) {
        int j = 0;
        for (int k = 0; k < labelCount; k++) {
            // Only named icon labels, starting with '~' and longer than 5 characters, are listed.
            // The character at index 1 picks the category; case 6 takes the rest, and any other
            // category number takes all.
            if (labelText[k].charAt(0) != '~' || labelText[k].length() <= 5)
                continue;
            try {
                char c1 = labelText[k].charAt(1);
                switch (category) {
                    case 0 :
                        if (c1 != 'a' && c1 != 'z') {
                            continue;
                        }
                        break;
                    case 1 :
                        if (c1 != 's' && c1 != 'v') {
                            continue;
                        }
                        break;
                    case 2 :
                        if (c1 != 'g') {
                            continue;
                        }
                        break;
                    case 3 :
                        if (c1 != 'b') {
                            continue;
                        }
                        break;
                    case 4 :
                        if (c1 != 'u') {
                            continue;
                        }
                        break;
                    case 5 :
                        if (c1 != 'c' && c1 != 'n') {
                            continue;
                        }
                        break;
                    case 6 :
                        // keeps only the entries that belong to none of the categories above
                        if (c1 == 'a' || c1 == 'z' || c1 == 's' || c1 == 'v' || c1 == 'g' || c1 == 'b' || c1 == 'u' || c1 == 'c' || c1 == 'n') {
                            continue;
                        }
                        break;
                    default :
                        break;
                }
                iconImage = null;
                // If loading throws, the name is appended without an icon; with an icon, a leading
                // space is added before the name.
                iconImage = MultiME.createImage("/icons/" + labelText[k].substring(0, 2) + ".png", "demo.a");
            } catch (Exception exception) {
                iconImage = null;
            }
            if (iconImage != null) {
                list.append(" " + labelText[k].substring(2), iconImage);
            } else {
                list.append(labelText[k].substring(2), null);
            }
            j++;
        }
        // Returns the number of entries appended.
        return j;
    }

    /**
     * Moves to the node of the first named icon label whose name equals name, clears the
     * four labels and raises jumpPending. Target edges are not recomputed here. Nothing changes
     * when no name matches.
     */
    int jumpToName(String name) {
        for (int label = 0; label < labelCount; label++) {
            // Compares the display name from index 2 exactly, with case.
            if (labelText[label].charAt(0) != '~' || labelText[label].length() <= 5 || labelText[label].substring(2).compareTo(name) != 0) {
                continue;
            }
            int node = labelNodeCodes[label];
            // Only the hidden flag is decoded for label codes.
            if (node < 0) {
                node = -node - 1;
            }
            curX = nodeX[node];
            curY = nodeY[node];
            topLeftLabel = -1;
            topRightLabel = -1;
            bottomLeftLabel = -1;
            bottomRightLabel = -1;
            jumpPending = 1;
            // Stops the scan after the first match.
            label = labelCount;
        }
        return 0;
    }

    private boolean parsePathNodes(int node) {
        // Splits the route text on non-digit characters into pathNodes; 12,40,7 gives 12, 40 and 7
        // with pathCount 3. Empty text returns false and leaves pathNodes and pathCount unchanged,
        // so callers must check the result.
        int i = 0;
        int m = 0;
        if (nodeRouteText[node].length() == 0) {
            return false;
        }
        int k = 0;
        for (k = 0; k < nodeRouteText[node].length(); k++) {
            if (!Character.isDigit(nodeRouteText[node].charAt(k))) {
                int j = Integer.parseInt(nodeRouteText[node].substring(i, k));
                pathNodes[m++] = j;
                i = k + 1;
            }
        }
        // Always true after the loop; stores the last number.
        if (k == nodeRouteText[node].length()) {
            int j = Integer.parseInt(nodeRouteText[node].substring(i, k));
            pathNodes[m++] = j;
        }
        pathCount = m;
        return true;
    }

    /**
     * Fills direction slots with every other edge touching the given node, as seen from the
     * current point. Edge skippedEdge is left out because the caller assigns it. Edges hidden at
     * zoom 1 are skipped.
     */
    private void updateAroundNode(int node, int skippedEdge) {
        // Callers set the current point to the node first, so each touching edge gets the
        // direction leading away from it.
        for (int i = 0; i < edgeCount; i++) {
            if (i == skippedEdge) {
                continue;
            }
            int j = edgeStart[i];
            if (j < 0 && zoomLevel == 1) {
                continue;
            }
            if (j < 0) {
                j = -j - 1;
            }
            if (j > 4999) {
                j = j - 5000;
            }
            // A node at either end of the edge counts as touching.
            if (j == node || edgeEnd[i] == node) {
                assignEdgeQuadrants(i, curX, curY);
            }
        }
    }

    private static int square(int i) {
        return i * i;
    }

    // integer square root, found two decimal digits at a time
    public static int isqrt(int value) {
        // place becomes the largest power of 100 not above value, e.g. 100 for value = 2500. For a
        // value of 0 or less place stays 0 and the result is 0.
        int place = 0;
        // The loop stops when value / nextPlace reaches 0, leaving place one power of 100 below
        // nextPlace.
        int nextPlace = 1;
        for (int rest = value; rest > 0; rest = value / nextPlace) {
            place = nextPlace;
            nextPlace *= 100;
        }

        int root = 0;

        // Each pass finds one decimal digit. For 2500, the pass with place = 100 finds 5 (5*5 <=
        // 25), and the pass with place = 1 finds 50 (50*50 <= 2500 < 51*51). The result is the
        // floor of the square root.
        for (; place > 0; place /= 100) {
            int prefix = value / place;
            int base = 10 * root;
            for (int candidate = base; candidate < base + 10; candidate++) {
                if (square(candidate) > prefix) break;
                root = candidate;
            }
        }
        return root;
    }

    public static void staticClinitSuperClone() {
        // Restores each static field that has an initializer to its starting value, allocates
        // fresh empty arrays, and repeats the class-load call; the view fields keep their values.
        MultiME.classLoaded("demo.a");
        RouteMap.iconImage = null;
        showIntro = true;
        boundMinX = 0;
        boundMinY = 0;
        boundMaxX = 5050;
        boundMaxY = 3360;
        zoomLevel = 4;
        distance = 0;
        solved = 0;
        jumpPending = 0;
        savedX = 1636;
        savedY = 1312;
        curX = 1636;
        curY = 1312;
        prevX = 0;
        prevY = 0;
        lastSelected = -1;
        selectedIndex = -1;
        pendingSlot = -30000;
        markerA = -1;
        markerB = -1;
        topLeftLabel = 349;
        topRightLabel = 349;
        bottomLeftLabel = 300;
        bottomRightLabel = 300;
        topLeftTarget = 594;
        topRightTarget = 594;
        bottomLeftTarget = 511;
        bottomRightTarget = 511;
        nodeX = new int[6000];
        nodeY = new int[6000];
        edgeStart = new int[4900];
        edgeEnd = new int[4900];
        labelNodeCodes = new int[350];
        pointNodeCode = new int[350];
        nodeNames = new String[1700];
        nodeRouteText = new String[1700];
        labelText = new String[350];
        unusedLabels = new String[350];
        coordinateCount = 888;
        edgeCount = 595;
        nodeCount = 500;
        labelCount = 70;
        pointCount = 70;
    }

    public static void staticSuperCleaningRoutine() {
        // Zeroes and nulls the static state. With the arrays null, paint, the move methods and the
        // search methods throw until staticClinitSuperClone allocates them again.
        RouteMap.iconImage = null;
        RouteMap.showIntro = false;
        boundMinX = 0;
        boundMinY = 0;
        boundMaxX = 0;
        boundMaxY = 0;
        viewMinX = 0;
        viewMinY = 0;
        viewMaxX = 0;
        viewMaxY = 0;
        zoomLevel = 0;
        distance = 0;
        solved = 0;
        jumpPending = 0;
        savedX = 0;
        savedY = 0;
        curX = 0;
        curY = 0;
        prevX = 0;
        prevY = 0;
        lastSelected = 0;
        selectedIndex = 0;
        pendingSlot = 0;
        markerA = 0;
        markerB = 0;
        topLeftLabel = 0;
        topRightLabel = 0;
        bottomLeftLabel = 0;
        bottomRightLabel = 0;
        topLeftTarget = 0;
        topRightTarget = 0;
        bottomLeftTarget = 0;
        bottomRightTarget = 0;
        nodeX = null;
        nodeY = null;
        edgeStart = null;
        edgeEnd = null;
        labelNodeCodes = null;
        pointNodeCode = null;
        nodeNames = null;
        nodeRouteText = null;
        labelText = null;
        unusedLabels = null;
        coordinateCount = 0;
        edgeCount = 0;
        nodeCount = 0;
        labelCount = 0;
        pointCount = 0;
    }

}
