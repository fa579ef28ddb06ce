/*
 * Draws a scrolling map of routes and categorised places at one of ten zoom levels, plus a
 * sun-based compass dial, and turns keypad input into panning, zooming, rotating and cursor moves.
 * Positions are stored in map units and turned into pixels by scaleToZoom (zoom times value over
 * 2). offsetX and offsetY hold the pixel position of the screen's top-left corner in that scaled
 * space, and clampViewport keeps it inside the scaled 1000 by 1200 extent. The static mode field
 * picks the behaviour of paint and handleAction (0 map, 1 sun dial, 2 position cursor, 4 dial over
 * map), and each enter...Mode method swaps the visible commands and sets mode. Most state is
 * static, so it outlives one instance and is reset by the two static routines at the end.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.FakeDisplay;
import multime.MultiME;
import multime.misc.PublicKeys;

public final class MapScreen extends Canvas implements CommandListener, PublicKeys {

    /**
     * Owner used to quit, to show the about screen, to record the last command, and as the parent
     * of each ResultForm opened here.
     */
    GeoNavigator navigator;

    /**
     * Pixel coordinates, in the zoom-scaled map, of the screen's top-left corner; every drawing
     * call subtracts them to get screen coordinates.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Scaled pixel position of the current or selected place, set by refreshView and drawn as the
     * blinking marker in mode 0.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Scratch values shared by paint and its helpers; in the route loop they hold the previous
     * point of a segment.
     */
    private int tempX;
    private int tempY;
    private int screenX;
    private int screenY;
    /**
     * Position-mode cursor in scaled pixels; -1 means not yet set, and refreshView then starts it
     * at the cursor.
     */
    static int viewX = -1;
    static int viewY = -1;
    /**
     * Selected point in map units, -1 when none; while set it overrides the current place in
     * refreshView.
     */
    static int selectedX = -1;
    static int selectedY = -1;
    /**
     * Two marks in map units, drawn as flags labelled A and B; -1 hides a mark.
     */
    static int markAX = -1;
    static int markAY = -1;
    static int markBX = -1;
    static int markBY = -1;
    static int altitudeA = -1;
    static int altitudeB = -1;
    static String nameA = "";
    static String nameB = "";
    private int width;
    private int height;
    private int centerX;
    private int centerY;
    /**
     * Repaints once a second after showPoint, which drives the blinking markers and the
     * clock-based dial; cancelled on exit.
     */
    private Timer refreshTimer;

    /**
     * Incremented by paint; its low bits pick the blink colour of the markers.
     */
    private int frameCounter;
	/**
	 * One timer reused for key repeat; keyTask is the repeat currently scheduled, or null when no
	 * key is held.
	 */
	private Timer keyTimer = new Timer();
	private TimerTask keyTask;

    static Place currentPoint;
    /**
     * Zoom from 1 to 10, used directly as the scale factor; paint pulls values outside that range
     * back into it.
     */
    static int zoomLevel;
    /**
     * Step in pixels for the position cursor, cycled from 1 to 10 by key 5 in mode 2.
     */
    static int moveStep = 1;
    /**
     * Toggled by the relief command; when 1 and zoom is 1, paint draws the image tiles.
     */
    static int gridVisible = 0;
    /**
     * Last azimuth shown on the sun dial, stored by drawCompassRing and passed to the forms opened
     * in mode 1.
     */
    static int headingValue = 0;
    /**
     * Angles in degrees drawn as flags on the sun dial; -1 hides them.
     */
    static int bearingA = -1;
    static int bearingB = -1;
    /**
     * User rotation of the sun dial in degrees, changed by keys in mode 1 and normalised after
     * each change.
     */
    static int angleOffset;
    static int mode = 0;
    private final Font font;
    private final int fontHeight;
    /**
     * Width of "WW"; with fontHeight it reserves room for the dial's letters in drawSunPosition.
     */
    private final int charWidth;
    private Calendar calendar;
    private TrigTable trig;
    /**
     * When 1, paint draws the dotted grid; toggled by the grid command.
     */
    private int compassVisible;

    /**
     * Puts the cursor on the selected point, else on the given place, else on map unit (500, 600),
     * then centres the viewport on it. Example at zoom 2 on a 240 by 320 screen: a place at 300,
     * 400 gives cursor 300, 400 and offset 180, 240 before clamping. The place's index field is
     * used as x and its width field as y.
     */
    private void refreshView(Place point) {
        if(point != null) {
            cursorX = scaleToZoom(point.index);
            cursorY = scaleToZoom(point.width);
        } else {
            cursorX = scaleToZoom(500);
            cursorY = scaleToZoom(600);
        }
        if(selectedX > -1) {
            cursorX = scaleToZoom(selectedX);
            cursorY = scaleToZoom(selectedY);
        }
        // viewX is only seeded while still -1, so a cursor the user has moved keeps its position.
        if(viewX < 0) {
            viewX = cursorX;
            viewY = cursorY;
        }
        offsetX = cursorX - centerX;
        offsetY = cursorY - centerY;
        clampViewport();
        // Hides the zoom-out command at the lowest zoom and the zoom-in command at the highest, so
        // each menu offers only a step that stays in range.
        if(zoomLevel == 1) {
            removeCommand(GeoNavigator.cmdDistant);
        } else {
            addCommand(GeoNavigator.cmdDistant);
        }
        if(zoomLevel == 10) {
            removeCommand(GeoNavigator.cmdApproach);
        } else {
            addCommand(GeoNavigator.cmdApproach);
        }
    }

    /**
     * centerX and centerY need width and height, so those are read first; the final font metrics
     * must be set before the constructor ends.
     */
    MapScreen(GeoNavigator navigator) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        calendar = Calendar.getInstance();
        trig = TrigTable.create();
        compassVisible = 1;
        this.navigator = navigator;
        width = getWidth();
        height = getHeight();
        centerX = width >> 1;
        centerY = height >> 1;
        setCommandListener(this);
        enterMapMode();
        // Starts the view in the middle of the 1000 by 1200 extent, rounded down to a multiple of
        // 100; with width 240, (1000 - 240) >> 1 is 380, giving offset 300. The shift binds looser
        // than the minus, so the whole difference is halved.
        offsetX = width < 1000 ? (1000 - width >> 1) / 100 * 100 : 0;
        offsetY = height < 1200 ? (1200 - height >> 1) / 100 * 100 : 0;
        FakeDisplay.getDisplay(navigator).setCurrent(this);
        fontHeight = font.getHeight();
        charWidth = font.stringWidth("WW");
    }

    /**
     * Makes the place current and centres on it; clearing the selection first stops refreshView
     * from preferring an older selected point. Each call starts a new repaint timer.
     */
    final void showPoint(Place point) {
        currentPoint = point;
        viewX = scaleToZoom(point.index);
        viewY = scaleToZoom(point.width);
        selectedX = -1;
        selectedY = -1;
        refreshView(point);
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
                repaint();
            }
        }, 1000L, 1000L);
        repaint();
    }

    /**
     * Builds the resource path "/<zoom>_<index>.png" and returns null on any failure, so
     * drawMapTiles can fill the gap instead.
     */
    private static Image loadTile(int index) {
        try {
            return MultiME.createImage((new StringBuffer()).append("/").append(zoomLevel).append("_").append(index).append(".png").toString(), "dk");
        } catch(Exception e) {
            return null;
        }
    }

    protected final void paint(Graphics g) {
        // The sun dial replaces the whole map, so nothing else is drawn in mode 1.
        if(mode == 1) {
            drawSunPosition(g);
            return;
        }
        // zoomLevel can be 0 before any zoom is chosen or after the static cleaning routine; it is
        // clamped here before any scaling.
        if(zoomLevel < 1) {
            zoomLevel = 1;
            viewX = offsetX + 500;
        }
        if(zoomLevel > 10) {
            zoomLevel = 10;
            viewY = offsetY + 600;
        }
        // Clamping again is needed because the zoom may just have changed the scaled extent.
        clampViewport();
        g.setColor(0xffffff);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        if(gridVisible == 1 && zoomLevel == 1) {
            drawMapTiles(g);
        }
        if(compassVisible == 1) {
            drawGrid(g);
        }
        // Routes are drawn before places so the place icons sit on top; the first route uses the
        // dotted stroke and the rest solid, and each route's count field serves as its RGB colour.
        RouteGroup routes[] = Catalog.instance.routes;
        for(int r = 0; r < routes.length; r++) {
            g.setStrokeStyle(r == 0 ? 1 : 0);
            g.setColor(routes[r].count);
            Polyline2 segments[] = routes[r].segments;
            for(int s = 0; s < segments.length; s++) {
                Point points[] = segments[s].points;
                // Resetting the previous point, together with the p > 0 check, keeps a segment
                // from joining the last point of the one before it.
                tempX = tempY = -1;
                for(int p = 0; p < points.length; p++) {
                    // Longitude runs east along x and latitude north along y, as for the places.
                    screenX = scaleToZoom(points[p].longitude);
                    screenY = scaleToZoom(points[p].latitude);
                    // A line is drawn only when both ends lie within a small margin of the screen,
                    // so a long line crossing the screen with both ends outside is skipped.
                    if(p > 0 && tempX >= offsetX - 40 && tempY >= offsetY - 20 && tempX < offsetX + width + 20 && tempY < offsetY + height + 20 && screenX >= offsetX - 20 && screenY >= offsetY - 20 && screenX < offsetX + width + 20 && screenY < offsetY + height + 20) {
                        g.drawLine(screenX - offsetX, screenY - offsetY, tempX - offsetX, tempY - offsetY);
                    }
                    tempX = screenX;
                    tempY = screenY;
                }

            }

        }

        g.setStrokeStyle(0);
        Category categories[] = Catalog.instance.groups;
        int markerSize = 0;
        int markerColor = 0;
        for(int c = 0; c < categories.length; c++) {
            int count = categories[c].items.length;
            // iconName is compared with string literals by ==, so it must hold the same interned
            // literal; text built at run time with equal content falls through to the grey square.
            String type = categories[c].iconName;
            // A category's order field is the lowest zoom at which its items are drawn.
            int minZoom = categories[c].order;
            if(zoomLevel >= minZoom) {
                for(int n = 0; n < count; n++) {
                    tempX = scaleToZoom(categories[c].items[n].index);
                    tempY = scaleToZoom(categories[c].items[n].width);
                    int x = tempX - offsetX;
                    int y = tempY - offsetY;
                    if(minZoom <= zoomLevel && tempX > -1 && tempY > -1 && tempX >= offsetX - 20 && tempY >= offsetY - 20 && tempX < offsetX + width + 20 && tempY < offsetY + height + 20) {
                        // type names are compared by reference
                        if(type != "town" && type != "city" && type != "vill" && type != "lake") {
                            if(type != "hut") {
                                if(type != "peak") {
                                    if(type != "place") {
                                        if(type != "water") {
                                            if(type != "transport") {
                                                if(type != "church") {
                                                    // Any type not matched above gets a plain grey
                                                    // square.
                                                    g.setColor(0x7f7f7f);
                                                    g.drawRect(x - 1, y - 1, 3, 3);
                                                } else {
                                                    g.setColor(0);
                                                    g.drawLine(x - 1, y - 1, x + 1, y - 1);
                                                    g.drawLine(x, y - 2, x, y + 1);
                                                    g.drawRect(x - 2, y + 1, 5, 2);
                                                }
                                                // Each icon branch also sets the font that the name
                                                // label below will use.
                                                setSmallFont(g);
                                            } else {
                                                drawCircle(g, x, y, 2, 0xff0000);
                                                g.setColor(0x7f0000);
                                                g.drawLine(x - 2, y, x + 2, y);
                                                g.drawLine(x, y - 2, x, y + 2);
                                                setLargeFont(g);
                                            }
                                        } else {
                                            g.setColor(0x7f7fff);
                                            g.fillRect(x - 1, y - 1, 3, 3);
                                            g.setColor(127);
                                            g.drawLine(x - 2, y - 2, x - 1, y + 2);
                                            g.drawLine(x + 2, y - 2, x + 1, y + 2);
                                            g.drawLine(x - 1, y + 2, x + 1, y + 2);
                                            setLargeFont(g);
                                        }
                                    } else {
                                        g.setColor(0x7f7f00);
                                        g.drawLine(x - 2, y - 2, x + 2, y + 2);
                                        g.drawLine(x - 2, y + 2, x + 2, y - 2);
                                        setLargeFont(g);
                                    }
                                } else {
                                    g.setColor(0x7f0000);
                                    g.drawLine(x - 2, y + 2, x, y - 2);
                                    g.drawLine(x, y - 2, x + 2, y + 2);
                                    g.drawLine(x - 2, y + 2, x + 2, y + 2);
                                    setSmallFont(g);
                                }
                            } else {
                                g.setColor(0x7f00);
                                g.drawRect(x - 1, y, 2, 2);
                                g.drawLine(x - 2, y, x, y - 2);
                                g.drawLine(x, y - 2, x + 2, y);
                                setSmallFont(g);
                            }
                        } else {
                            // Settlements and lakes are filled circles whose size and colour
                            // depend on the type; drawPointMarker takes scaled map coordinates,
                            // not screen ones.
                            if(type == "city") {
                                markerSize = 7;
                                markerColor = 0xff7f7f;
                            } else if(type == "town") {
                                markerSize = 5;
                                markerColor = 0xffff00;
                            } else if(type == "vill") {
                                markerSize = 3;
                                markerColor = 0xffff80;
                            } else if(type == "lake") {
                                markerSize = 5;
                                markerColor = 0x8080ff;
                            }
                            drawPointMarker(g, markerColor, 0, tempX, tempY, markerSize);
                        }
                        // Names appear one zoom step above the category's minimum and heights
                        // three steps above, except peaks, whose height shows whenever known.
                        // Example with minimum 3: name from zoom 4, height from zoom 6. The
                        // anchors 1, 4 and 8 with 0x40 are HCENTER, LEFT and RIGHT on the text
                        // baseline.
                        if(zoomLevel >= minZoom + 1) {
                            g.drawString(categories[c].items[n].name, x + 3, y + 5, 4 | 0x40);
                        }
                        if((zoomLevel > minZoom + 2 || type == "peak") && categories[c].items[n].height > -1) {
                            setSmallFont(g);
                            g.drawString((new StringBuffer()).append("").append(categories[c].items[n].height).toString(), x, y - 4, 1 | 0x40);
                        }
                    }
                }

            }
        }

        // The marker is drawn only in mode 0, only while fully on screen, and only after a place
        // has been shown.
        if(cursorX > -1 && cursorY > -1 && mode == 0 && cursorX >= offsetX + 1 && cursorY >= offsetY + 1 && cursorX < offsetX + width && cursorY < offsetY + height && currentPoint != null) {
            // blinking position marker
            int blinkColor = (++frameCounter & 2) != 0 ? 0 : 0xffffff;
            drawPlaceMarker(g, 0, cursorX, cursorY, blinkColor);
            // Latitude and longitude text is shown only at the top zoom, where there is room under
            // the marker.
            if(zoomLevel > 9 && currentPoint != null) {
                g.setColor(0x7f007f);
                setSmallFont(g);
                g.drawString((new StringBuffer()).append("N:").append(Formatter.formatLatitude(currentPoint.width)).toString(), cursorX - offsetX, (cursorY - offsetY) + 12, 1 | 0x40);
                g.drawString((new StringBuffer()).append("E:").append(Formatter.formatLongitude(currentPoint.index)).toString(), cursorX - offsetX, (cursorY - offsetY) + 20, 1 | 0x40);
            }
        }
        // The selection and marks are kept in map units, so they are rescaled here and stay in
        // place across zoom changes.
        if(selectedX > -1 && selectedY > -1) {
            drawLabel(g, scaleToZoom(selectedX), scaleToZoom(selectedY), 0xff00ff);
        }
        if(markAX > -1 && markAY > -1) {
            tempX = scaleToZoom(markAX);
            tempY = scaleToZoom(markAY);
            drawLabel(g, tempX, tempY, 0xff0000);
            g.drawString("A", tempX - offsetX, tempY - offsetY - 6, 1 | 0x40);
        }
        if(markBX > -1 && markBY > -1) {
            tempX = scaleToZoom(markBX);
            tempY = scaleToZoom(markBY);
            drawLabel(g, tempX, tempY, 0xffff);
            g.drawString("B", tempX - offsetX, tempY - offsetY - 6, 1 | 0x40);
        }
        // In mode 4 the dial is drawn over the finished map, not in its place.
        if(mode == 4) {
            drawSunPosition(g);
        }
        if(mode != 2) {
            return;
        }
        // The crosshair is black on three paints out of four and white on the fourth.
        g.setColor((++frameCounter & 3) != 0 ? 0 : 0xffffff);
        drawPlaceMarker(g, 1, viewX, viewY, 0);
    }

    /**
     * Keeps the viewport inside the scaled extent; at zoom 1 that is 500 by 600 pixels, so on a
     * 240-pixel-wide screen offsetX stays within 0 to 260.
     */
    private void clampViewport() {
        if(offsetX < 0) {
            offsetX = 0;
        } else if(offsetX + width > scaleToZoom(1000)) {
            offsetX = scaleToZoom(1000) - width;
        }
        if(offsetY < 0) {
            offsetY = 0;
        } else if(offsetY + height > scaleToZoom(1200)) {
            offsetY = scaleToZoom(1200) - height;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        // MultiME may consume the command first, in which case nothing here runs.
        if(MultiME.previewCommandAction(this, command, displayable)) {
            return;
        }
        if(command == GeoNavigator.cmdExit) {
            // The repaint timer exists only after showPoint, hence the null check before quitting.
            if(refreshTimer != null) {
                refreshTimer.cancel();
            }
            navigator.quit();
        } else if(command == GeoNavigator.cmdOrient) {
            new CategoryList2();
        } else if(command == GeoNavigator.cmdCompass) {
            enterMenuMode();
        } else if(command == GeoNavigator.cmdMap) {
            enterMapMode();
        } else if(command == GeoNavigator.cmdGrid) {
            toggleCompass();
            navigator.mode = command;
        } else if(command == GeoNavigator.cmdRelief) {
            gridVisible = 1 - gridVisible;
            repaint();
        } else if(command == GeoNavigator.cmdBack) {
            enterMapMode();
        } else if(command == GeoNavigator.cmdPosition) {
            enterPositionMode();
        } else if(command == GeoNavigator.cmdData) {
            // In mode 1 the form gets the dial heading; otherwise it gets the position cursor
            // turned back into map units, y first and then x.
            if(mode == 1) {
                new ResultForm("Азимут", "", -1, headingValue, -1, -1, "", navigator, this);
            } else {
                new ResultForm("Курсор", "", -1, -1, unscaleFromZoom(viewY), unscaleFromZoom(viewX), "", navigator, this);
            }
            repaint();
        } else if(command == GeoNavigator.cmdApproach) {
            nextZoom();
        } else if(command == GeoNavigator.cmdDistant) {
            previousZoom();
        } else if(command == GeoNavigator.cmdAzimuth) {
            enterDataMode();
        } else if(command == GeoNavigator.cmdCoords) {
            // The cursor becomes the selected point, which refreshView will then prefer over the
            // current place.
            selectedX = unscaleFromZoom(viewX);
            selectedY = unscaleFromZoom(viewY);
            new ResultForm("Координати", "курсор:", -1, -1, selectedY, selectedX, "", navigator, this);
        } else if(command == GeoNavigator.cmdInfo) {
            navigator.showAbout();
        }
        // The last command is recorded for every command, including ones no branch above matched.
        navigator.mode = command;
    }

	public final void pointerPressed(int x, int y) {}

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * Digit keys 48 to 57 become actions 0 to 9, '*' becomes -1 and '#' becomes -2; other keys go
     * through game actions, arrows and fire mapping to the keypad directions 2, 8, 4, 6 and 5.
     * Keys with no mapping return before the clamp and repaint.
     */
    public final void handleKey(int key) {
        switch(key) {
        case 48: // '0'
            handleAction(0);
            break;

        case 49: // '1'
            handleAction(1);
            break;

        case 50: // '2'
            handleAction(2);
            break;

        case 51: // '3'
            handleAction(3);
            break;

        case 52: // '4'
            handleAction(4);
            break;

        case 53: // '5'
            handleAction(5);
            break;

        case 54: // '6'
            handleAction(6);
            break;

        case 55: // '7'
            handleAction(7);
            break;

        case 56: // '8'
            handleAction(8);
            break;

        case 57: // '9'
            handleAction(9);
            break;

        case 42: // '*'
            handleAction(-1);
            break;

        case 35: // '#'
            handleAction(-2);
            break;
		default:
			int act = getGameAction(key);
			switch(act)
			{
			case Canvas.UP:
				handleAction(2);
				break;

			case Canvas.DOWN:
				handleAction(8);
				break;

			case Canvas.LEFT:
				handleAction(4);
				break;

			case Canvas.RIGHT:
				handleAction(6);
				break;

			case Canvas.FIRE:
				handleAction(5);
				break;

			default:
				return;
			}
        }
        clampViewport();
        repaint();
    }

    /**
     * Draws five lines from the point to the screen centre and its four diagonal neighbours,
     * giving a thin needle that points out from the centre.
     */
    private void drawMarker(int color, Graphics g, int x, int y) {
        g.setColor(color);
        g.drawLine(x, y, centerX, centerY);
        g.drawLine(x, y, centerX - 2, centerY - 2);
        g.drawLine(x, y, centerX - 2, centerY + 2);
        g.drawLine(x, y, centerX + 2, centerY - 2);
        g.drawLine(x, y, centerX + 2, centerY + 2);
    }

    /**
     * Sun symbol: four crossing rays of radius 6 around a yellow disc with a red rim.
     */
    private void drawCrosshair(Graphics g, int x, int y) {
        g.setColor(0xff0000);
        g.drawLine(x - 6, y, x + 6, y);
        g.drawLine(x, y - 6, x, y + 6);
        g.drawLine(x - 5, y - 5, x + 5, y + 5);
        g.drawLine(x + 5, y - 5, x - 5, y + 5);
        fillCircle(g, x, y, 3, 0xffff00);
        drawCircle(g, x, y, 3, 0xff0000);
    }

    /**
     * Draws the dial's ticks and labels every 30 degrees, rotated by angle; y is subtracted
     * because screen y grows downward. In mode 1 it also paints the background and white face, and
     * shows and stores the azimuth as angle minus 90, normalised.
     */
    private void drawCompassRing(Graphics g, int angle, int diameter) {
        if(mode == 1) {
            g.setColor(0xcfffcf);
            g.fillRect(0, 0, width, height);
            g.setColor(0xffffff);
            fillCircle(g, centerX, centerY, diameter / 2, 0xffffff);
            g.setColor(0);
            int azimuth = Formatter.normalizeAngle(angle - 90);
            setMediumFont(g);
            g.drawString((new StringBuffer()).append("азимут:").append(azimuth).toString(), width, 10, 8 | 0x40);
            headingValue = azimuth;
            g.setStrokeStyle(1);
            drawCircle(g, centerX, centerY, diameter / 2, 0);
        }
        setSmallFont(g);
        g.setStrokeStyle(0);
        g.setColor(0x8000);
        if(mode == 4) {
            g.drawLine(0, centerY, width, centerY);
        }
        g.drawLine(centerX, 0, centerX, height);
        // tick marks and labels every 30 degrees
        for(int degrees = 0; degrees < 360; degrees += 30) {
            int tickAngle = angle - degrees;
            // Inner and outer tick ends lie 5 units inside and outside the given diameter, and
            // labels 10 units outside it.
            int innerY = (trig.getY(tickAngle) * (diameter - 5)) / 2000;
            int innerX = (trig.getX(tickAngle) * (diameter - 5)) / 2000;
            int outerY = (trig.getY(tickAngle) * (diameter + 5)) / 2000;
            int outerX = (trig.getX(tickAngle) * (diameter + 5)) / 2000;
            g.drawLine(centerX + innerX, centerY - innerY, centerX + outerX, centerY - outerY);
            int labelY = (trig.getY(tickAngle) * (diameter + 10)) / 2000;
            int labelX = (trig.getX(tickAngle) * (diameter + 10)) / 2000;
            g.drawString((new StringBuffer()).append("").append(degrees).toString(), centerX + labelX, (centerY - labelY) + 2, 1 | 0x40);
        }

    }

    private void drawSunPosition(Graphics g) {
        // The dial fits the smaller screen side less room for one letter; for example, on a 240 by
        // 320 screen with fontHeight 12 and "WW" 16 pixels wide, size is 240 - 16 - 2 = 222.
        int size = (Math.min(width, height) - Math.max(fontHeight, charWidth)) - 2;
        int half = size / 2;
        int markRadius = size - 15;
        int handRadius = size - 10;
        if(mode == 1) {
            // calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE.
            calendar.setTime(new Date(System.currentTimeMillis()));
            // the sun moves 0.25 degrees per minute
            int hourAngle = 90 + ((calendar.get(11) * 60 + calendar.get(12)) * 25) / 100;
            int northAngle = Formatter.normalizeAngle(hourAngle + angleOffset);
            drawCompassRing(g, northAngle, size - 5);
            int northY = toScreenY(northAngle, handRadius);
            int northX = toScreenX(northAngle, handRadius);
            drawMarker(255, g, northX, northY);
            g.setFont(font);
            g.setColor(0);
            g.drawString("N", northX, northY + 4, 1 | 0x40);
            // South is opposite north, and both turn with the time of day plus the user's offset,
            // while the sun stays at the fixed angle 90 + offset.
            int southAngle = Formatter.normalizeAngle(hourAngle + 180 + angleOffset);
            int southY = toScreenY(southAngle, handRadius);
            int southX = toScreenX(southAngle, handRadius);
            drawMarker(0xff0000, g, southX, southY);
            g.setColor(0);
            g.drawString("S", southX, southY + 4, 1 | 0x40);
            int sunY = toScreenY(90 + angleOffset, size + 5);
            int sunX = toScreenX(90 + angleOffset, size + 5);
            g.setColor(65280);
            g.drawLine(centerX, centerY, sunX, sunY);
            drawCrosshair(g, sunX, sunY);
            fillCircle(g, centerX, centerY, 3, 8421504);
            // Before normalising this equals the north angle, so bearings are measured from north
            // on the turned dial.
            int baseAngle = southAngle - 180;
            if(bearingA > -1) {
                int markY = toScreenY(baseAngle - bearingA, markRadius);
                int markX = toScreenX(baseAngle - bearingA, markRadius);
                // drawLabel subtracts the viewport offset, so it is added here to leave the dial's
                // screen coordinates unchanged.
                drawLabel(g, offsetX + markX, offsetY + markY, 0xff0000);
            }
            if(bearingB > -1) {
                int markY = toScreenY(baseAngle - bearingB, markRadius);
                int markX = toScreenX(baseAngle - bearingB, markRadius);
                drawLabel(g, offsetX + markX, offsetY + markY, 0xffff);
            }
        } else
        if(mode == 4) {
            // In mode 4 the dial is not turned; the compass letters are fixed and only the sun
            // moves with the clock.
            drawCompassRing(g, 90, size - 5);
            g.setFont(font);
            g.setColor(0);
            g.drawString("N", centerX, (centerY - half) - 2, 1 | 0x40);
            g.drawString("S", centerX, centerY + half + fontHeight + 2, 1 | 0x40);
            g.drawString("E", centerX + half + 2, centerY + fontHeight / 2, 4 | 0x40);
            g.drawString("W", (centerX - half) - 2, centerY + fontHeight / 2, 8 | 0x40);
            calendar.setTime(new Date(System.currentTimeMillis()));
            // Here the sun moves the other way; at 06:00 the angle is 90 - 90 = 0.
            int hourAngle = 90 - ((calendar.get(11) * 60 + calendar.get(12)) * 25) / 100;
            int sunY = toScreenY(hourAngle, size + 4);
            int sunX = toScreenX(hourAngle, size + 4);
            drawCrosshair(g, sunX, sunY);
        }
    }

    /**
     * Draws a filled circle of diameter about size at a scaled map position, then picks the label
     * font: plain for large markers (over 6, or over 4 at zoom 1), italic for border colour 127,
     * bold otherwise. Example: a town of size 5 gets plain at zoom 1 and bold at zoom 2.
     */
    private void drawPointMarker(Graphics g, int fillColor, int borderColor, int x, int y, int size) {
        fillCircle(g, x - offsetX, y - offsetY, size / 2, fillColor);
        drawCircle(g, x - offsetX, y - offsetY, size / 2, borderColor);
        if(zoomLevel < 2 && size > 4 || size > 6) {
            setSmallFont(g);
        } else if(borderColor == 127) {
            setLargeFont(g);
        } else {
            setMediumFont(g);
        }
    }

    /**
     * Skips points more than 10 pixels off screen; style 0 draws a circle in the given colour, any
     * other style draws a cross in the colour already set on g.
     */
    private void drawPlaceMarker(Graphics g, int style, int x, int y, int color) {
        if(x < offsetX - 10 || y < offsetY - 10 || x >= offsetX + width + 10 || y >= offsetY + height + 10) {
            return;
        }
        if(style == 0) {
            drawCircle(g, x - offsetX, y - offsetY, 3, color);
        } else {
            g.drawLine(x - offsetX - 5, y - offsetY, x - offsetX + 5, y - offsetY);
            g.drawLine(x - offsetX, y - offsetY - 5, x - offsetX, y - offsetY + 5);
        }
    }

    /**
     * Draws a flag: a 6-pixel pole rising from the point with a 4 by 3 coloured flag at its top.
     */
    private void drawLabel(Graphics g, int x, int y, int color) {
        if(x < offsetX - 10 || y < offsetY - 10 || x >= offsetX + width + 10 || y >= offsetY + height + 10) {
            return;
        }
        g.setColor(color);
        g.fillRect(x - offsetX, (y - offsetY) - 6, 4, 3);
        g.setColor(0);
        g.drawLine(x - offsetX, y - offsetY, x - offsetX, (y - offsetY) - 6);
        g.drawRect(x - offsetX, (y - offsetY) - 6, 4, 3);
    }

    private void toggleCompass() {
        compassVisible = 1 - compassVisible;
        repaint();
    }

    private void enableNavCommands() {
        addCommand(GeoNavigator.cmdApproach);
        addCommand(GeoNavigator.cmdDistant);
    }

    private void disableNavCommands() {
        removeCommand(GeoNavigator.cmdApproach);
        removeCommand(GeoNavigator.cmdDistant);
    }

    /**
     * Replaces the exit command with back, so the modes other than the map lead back to the map
     * instead of quitting.
     */
    private void hideTrackCommand() {
        removeCommand(GeoNavigator.cmdExit);
        addCommand(GeoNavigator.cmdBack);
    }

    /**
     * Mode 4: the map with the fixed compass dial drawn over it; zoom commands stay available and
     * the dial rotation is reset.
     */
    private void enterMenuMode() {
        addCommand(GeoNavigator.cmdOrient);
        addCommand(GeoNavigator.cmdMap);
        addCommand(GeoNavigator.cmdPosition);
        addCommand(GeoNavigator.cmdData);
        removeCommand(GeoNavigator.cmdCompass);
        removeCommand(GeoNavigator.cmdRelief);
        addCommand(GeoNavigator.cmdAzimuth);
        addCommand(GeoNavigator.cmdGrid);
        hideTrackCommand();
        enableNavCommands();
        mode = 4;
        angleOffset = 0;
        repaint();
    }

    /**
     * Mode 0, the plain map, is the only mode that restores exit and offers the relief and info
     * commands.
     */
    private void enterMapMode() {
        addCommand(GeoNavigator.cmdOrient);
        removeCommand(GeoNavigator.cmdMap);
        removeCommand(GeoNavigator.cmdCoords);
        addCommand(GeoNavigator.cmdData);
        addCommand(GeoNavigator.cmdPosition);
        addCommand(GeoNavigator.cmdCompass);
        addCommand(GeoNavigator.cmdAzimuth);
        addCommand(GeoNavigator.cmdGrid);
        addCommand(GeoNavigator.cmdRelief);
        addCommand(GeoNavigator.cmdInfo);
        addCommand(GeoNavigator.cmdExit);
        removeCommand(GeoNavigator.cmdBack);
        enableNavCommands();
        mode = 0;
        repaint();
    }

    /**
     * Mode 2: keys move the position cursor instead of the map, and the zoom commands are removed.
     */
    private void enterPositionMode() {
        addCommand(GeoNavigator.cmdOrient);
        addCommand(GeoNavigator.cmdMap);
        addCommand(GeoNavigator.cmdData);
        removeCommand(GeoNavigator.cmdPosition);
        addCommand(GeoNavigator.cmdCompass);
        addCommand(GeoNavigator.cmdAzimuth);
        addCommand(GeoNavigator.cmdGrid);
        addCommand(GeoNavigator.cmdCoords);
        removeCommand(GeoNavigator.cmdRelief);
        hideTrackCommand();
        disableNavCommands();
        mode = 2;
        repaint();
    }

    /**
     * Mode 1: the sun dial, with a reduced menu and the rotation reset to 0.
     */
    private void enterDataMode() {
        addCommand(GeoNavigator.cmdMap);
        addCommand(GeoNavigator.cmdData);
        removeCommand(GeoNavigator.cmdCompass);
        removeCommand(GeoNavigator.cmdPosition);
        removeCommand(GeoNavigator.cmdAzimuth);
        removeCommand(GeoNavigator.cmdOrient);
        removeCommand(GeoNavigator.cmdGrid);
        removeCommand(GeoNavigator.cmdCoords);
        removeCommand(GeoNavigator.cmdRelief);
        hideTrackCommand();
        disableNavCommands();
        mode = 1;
        angleOffset = 0;
        repaint();
    }

    /**
     * Zooming wraps from 10 back to 1; the cursor is moved before refreshView centres the view on
     * the place or selection at the new scale.
     */
    private void nextZoom() {
        zoomLevel++;
        if(zoomLevel > 10) {
            zoomLevel = 1;
        }
        viewX = offsetX + 500;
        viewY = offsetY + 600;
        refreshView(currentPoint);
    }

    /**
     * Zooming out wraps from 1 round to 10.
     */
    private void previousZoom() {
        zoomLevel--;
        if(zoomLevel < 1) {
            zoomLevel = 10;
        }
        viewX = offsetX + 500;
        viewY = offsetY + 600;
        refreshView(currentPoint);
    }

    /**
     * Keys mean different things in each mode; actions 1 to 9 follow the keypad layout as
     * directions, with 5 in the middle.
     */
    private void handleAction(int action) {
        if(mode == 0 || mode == 4) {
            switch(action) {
            default:
                break;

            // In modes 0 and 4 a direction pans the map by 30 pixels; handleKey clamps the result
            // afterwards.
            case 1: // '\001'
                offsetX -= 30;
                offsetY -= 30;
                break;

            case 2: // '\002'
                offsetY -= 30;
                break;

            case 3: // '\003'
                offsetX += 30;
                offsetY -= 30;
                break;

            case 4: // '\004'
                offsetX -= 30;
                break;

            case 5: // '\005'
                // Zooming with key 5 works only on the plain map, not in the compass overlay.
                if(mode == 0) {
                    nextZoom();
                }
                break;

            case 6: // '\006'
                offsetX += 30;
                break;

            case 7: // '\007'
                offsetX -= 30;
                offsetY += 30;
                break;

            case 8: // '\b'
                offsetY += 30;
                break;

            case 9: // '\t'
                offsetX += 30;
                offsetY += 30;
                break;

            case -2: 
                // Opens a form with the cursor converted back to map units, y first and then x.
                new ResultForm("Ориентир", "", -1, -1, unscaleFromZoom(cursorY), unscaleFromZoom(cursorX), "", navigator, this);
                break;

            case 0: // '\0'
                enterPositionMode();
                break;

            case -1: 
                enterDataMode();
                break;
            }
        } else
        if(mode == 1) {
            // Turns the sun dial: keys 1 and 3 by 1 degree, 4 and 6 by 5, 7 and 9 by 15, and 2 and
            // 8 flip it by 180.
            switch(action) {
            case 1: // '\001'
                angleOffset++;
                break;

            case 2: // '\002'
                angleOffset += 180;
                break;

            case 3: // '\003'
                angleOffset--;
                break;

            case 4: // '\004'
                angleOffset += 5;
                break;

            case 6: // '\006'
                angleOffset -= 5;
                break;

            case 7: // '\007'
                angleOffset += 15;
                break;

            case 8: // '\b'
                angleOffset += 180;
                break;

            case 9: // '\t'
                angleOffset -= 15;
                break;

            case -2: 
                new ResultForm("Данни", "", -1, headingValue, -1, -1, "", navigator, this);
                break;

            case -1: 
                enterMapMode();
                break;
            }
            angleOffset = Formatter.normalizeAngle(angleOffset);
        } else
        if(mode == 2) {
            // If the cursor is off screen, for example after panning, it is first brought back to
            // the screen centre so the move starts from a visible point.
            if(viewX < offsetX || viewY < offsetY || viewX > offsetX + width || viewY > offsetY + height) {
                viewX = offsetX + (width >> 1);
                viewY = offsetY + (height >> 1);
            }
            switch(action) {
            case 1: // '\001'
                viewX -= moveStep;
                viewY -= moveStep;
                break;

            case 2: // '\002'
                viewY -= moveStep;
                break;

            case 3: // '\003'
                viewX += moveStep;
                viewY -= moveStep;
                break;

            case 4: // '\004'
                viewX -= moveStep;
                break;

            case 5: // '\005'
                // Cycles the step as 1, 2, ... 10, then back to 1.
                moveStep++;
                if(moveStep == 11) {
                    moveStep = 1;
                }
                break;

            case 6: // '\006'
                viewX += moveStep;
                break;

            case 7: // '\007'
                viewX -= moveStep;
                viewY += moveStep;
                break;

            case 8: // '\b'
                viewY += moveStep;
                break;

            case 9: // '\t'
                viewX += moveStep;
                viewY += moveStep;
                break;

            case 0: // '\0'
                enterMapMode();
                break;

            case -1: 
                enterDataMode();
                break;

            case -2: 
                new ResultForm("Позиция", "", -1, -1, unscaleFromZoom(viewY), unscaleFromZoom(viewX), "", navigator, this);
                break;
            }
            // When the cursor leaves the screen the view follows by 30 pixels; handleKey clamps it
            // afterwards.
            if(viewX < offsetX) {
                offsetX -= 30;
            }
            if(viewX > offsetX + width) {
                offsetX += 30;
            }
            if(viewY < offsetY) {
                offsetY -= 30;
            }
            if(viewY > offsetY + height) {
                offsetY += 30;
            }
        }
    }

    /**
     * Tiles are 100 pixels square and drawn only at zoom 1, where the extent is 500 by 600, i.e. 5
     * columns by 6 rows, so the index is row times 5 plus column. Example: offset 230, 120 gives
     * row 1 and, at tile x 100, column 1, so index 6. A missing tile is filled with the white
     * colour paint set before calling this.
     */
    private void drawMapTiles(Graphics g) {
        int tileY = (offsetY / 100) * 100;
        for(int row = offsetY / 100; tileY < offsetY + height && tileY < 600; tileY += 100) {
            int tileX = (offsetX / 100 - 1) * 100;
            int column = offsetX / 100 - 1;
            for(; tileX < offsetX + width && tileX < 500; tileX += 100) {
                Image image;
                if((image = loadTile((row * 500) / 100 + column)) != null) {
                    g.drawImage(image, tileX - offsetX, tileY - offsetY, 4 | 0x10);
                } else {
                    g.fillRect(tileX - offsetX, tileY - offsetY, 100, 100);
                }
                column++;
            }

            row++;
        }

    }

    /**
     * Lines are 30 * zoom pixels apart, which is always 60 map units, because scaleToZoom(60) is
     * 60 * zoom / 2. Vertical lines start at the left edge and horizontal ones at the bottom of
     * the extent, so the rows line up with its bottom edge.
     */
    private void drawGrid(Graphics g) {
        g.setColor(0x7fff7f);
        g.setStrokeStyle(1);
        int step = 30 * zoomLevel;
        int lineX = 0;
        do {
            if(lineX >= scaleToZoom(1000)) {
                break;
            }
            if(lineX >= offsetX && lineX < offsetX + width) {
                g.drawLine(lineX - offsetX, 0, lineX - offsetX, height);
            }
            lineX += step;
        } while(true);
        int lineY = scaleToZoom(1200);
        do {
            if(lineY < 0) {
                break;
            }
            if(lineY >= offsetY && lineY < offsetY + height) {
                g.drawLine(0, lineY - offsetY, width, lineY - offsetY);
            }
            lineY -= step;
        } while(true);
    }

    /**
     * The three label fonts are all small proportional and differ only in style: plain, bold or
     * italic.
     */
    private static void setSmallFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    private static void setMediumFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }

    private static void setLargeFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
    }

    /**
     * A width of 2r + 1 keeps the circle centred on the pixel at (x, y).
     */
    private static void drawCircle(Graphics g, int x, int y, int radius, int color) {
        int diameter = radius * 2 + 1;
        g.setColor(color);
        g.drawArc(x - radius, y - radius, diameter, diameter, 0, 360);
    }

    private static void fillCircle(Graphics g, int x, int y, int radius, int color) {
        int diameter = radius * 2 + 1;
        g.setColor(color);
        g.fillArc(x - radius, y - radius, diameter, diameter, 0, 360);
    }

    /**
     * The trig value times the length is divided by 2000, the same scaling drawCompassRing uses,
     * so lengths given here and there match.
     */
    private int toScreenX(int angle, int radius) {
        return centerX + (trig.getX(angle) * radius) / 2000;
    }

    /**
     * Subtracted because screen y grows downward while the dial's angles count upward.
     */
    private int toScreenY(int angle, int radius) {
        return centerY - (trig.getY(angle) * radius) / 2000;
    }

    // map units to screen pixels at the current zoom
    private static int scaleToZoom(int value) {
        // Integer division truncates; at zoom 3, 101 map units become 151 pixels.
        return (zoomLevel * value) / 2;
    }
    
    /**
     * Cancels any pending repeat and runs handleKey after 200 ms and then every 100 ms on the
     * timer thread while the key is held; the initializer copies the key code into the task.
     */
    public void __keyPressed(final int keyCode)
    {
    	if(keyTask != null)
    		keyTask.cancel();
    	keyTask = new TimerTask()
    	{
    		int key;
    		
    		{
    			key = keyCode;
    		}
    		
    		public final void run() {
                 handleKey(key);
             }
    	};
    	
    	keyTimer.schedule(keyTask, 200, 100);
    }
    
    public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
    }
    
    /**
     * Empty because repeats come from the key timer.
     */
    public void __keyRepeated(int keyCode)
    {
    }
    
    /**
     * The release runs the key once more, so a tap released within 200 ms still acts once, then
     * stops the repeat.
     */
    public void __keyReleased(int keyCode)
    {
         handleKey(keyCode);
         if(keyTask != null)
       {
               keyTask.cancel();
               keyTask = null;
         }
    }

    /**
     * Inverse of scaleToZoom, truncating too; 151 at zoom 3 gives 100, not 101.
     */
    private static int unscaleFromZoom(int value) {
        return (value * 2) / zoomLevel;
    }
    
    
    /**
     * Registers with MultiME again and restores the statics to their -1 and empty sentinels;
     * zoomLevel, currentPoint and angleOffset keep their values.
     */
    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("dk");
    	viewX = -1;
        viewY = -1;
        selectedX = -1;
        selectedY = -1;
        markAX = -1;
        markAY = -1;
        markBX = -1;
        markBY = -1;
        altitudeA = -1;
        altitudeB = -1;
        nameA = "";
        nameB = "";
        moveStep = 1;
        gridVisible = 0;
        headingValue = 0;
        bearingA = -1;
        bearingB = -1;
        mode = 0;
    }
    
       
    /**
     * Sets the statics to zero or null rather than to the -1 sentinels, so at the next paint zoom
     * 0 is clamped to 1.
     */
    public static void staticSuperCleaningRoutine()
    {
        viewX = 0;
        viewY = 0;
        selectedX = 0;
        selectedY = 0;
        markAX = 0;
        markAY = 0;
        markBX = 0;
        markBY = 0;
        altitudeA = 0;
        altitudeB = 0;
        nameA = null;
        nameB = null;
        currentPoint = null;
        zoomLevel = 0;
        moveStep = 0;
        gridVisible = 0;
        headingValue = 0;
        bearingA = 0;
        bearingB = 0;
        angleOffset = 0;
        mode = 0;
    }

    static 
    {
    	// Registers the class with MultiME under the same key that loadTile passes when creating
    	// images.
    	MultiME.classLoaded("dk");
    }
}
