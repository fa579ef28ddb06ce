/*
 * Draws a scrollable, zoomable map of trail polylines and point landmarks from MapData.instance,
 * along with a compass dial whose needle angle comes from the clock, and switches among four
 * display modes that each install their own command menu. World coordinates from the data are
 * turned into pixels by scaleByZoom (zoomLevel/2 times the value). viewX/viewY is the top-left
 * corner of the visible pixel window, and clampView keeps it inside the scaled 1000x1200 extent.
 * open() centres on a Place2 and starts a timer that repaints every second, which drives the
 * blinking markers and the moving needle. Key codes arrive in __keyPressed/__keyReleased, where a
 * repeating TimerTask feeds handleKey and then moveCursor; menu commands go through commandAction.
 * Most state is static, so every instance shares it, and staticClinitSuperClone and
 * staticSuperCleaningRoutine reset it.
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

public final class MapScreen2 extends Canvas implements CommandListener, PublicKeys {
    NavMidlet app;

    /**
     * Top-left corner of the visible window, in scaled pixel coordinates. Every draw call turns a
     * scaled position into a screen position by subtracting these.
     */
    private int viewX;
    private int viewY;
    /**
     * Scaled position of the landmark cursor. centerOn sets it, and paint draws it blinking only
     * in MODE_SKY.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Scratch coordinates that paint reuses for polyline segments and landmark positions. Their
     * values mean nothing between frames.
     */
    private int prevX;
    private int prevY;
    private int pointX;
    private int pointY;

    /**
     * Position-mode crosshair in scaled pixels. A negative savedX makes centerOn seed it from the
     * cursor.
     */
    static int savedX;
    static int savedY;
    /**
     * Unscaled world point stored by the coordinates command, with -1 meaning none. While set,
     * centerOn centres on it instead of the given place, and paint draws a flag there.
     */
    static int markX;
    static int markY;

    /**
     * Unscaled points drawn as flags labelled "A" and "B" when both of their coordinates exceed
     * -1. Apart from the two reset routines, this class only reads them.
     */
    static int markAX;
    static int markAY;
    static int markBX;
    static int markBY;

    static int altitudeA;
    static int altitudeB;
    static String nameA;
    static String nameB;

    private int width;
    private int height;
    private int centerX;
    private int centerY;

    /**
     * Repaint timer created by open. The exit command cancels it before the app exits.
     */
    private Timer refreshTimer;
    /**
     * Counts paints in MODE_SKY and MODE_POSITION. Its low bits pick the blink colour.
     */
    private int blinkCounter;
    /**
     * keyTimer lasts as long as the canvas. keyRepeatTask is the repeat task currently scheduled
     * on it, or null.
     */
    private Timer keyTimer;
    private TimerTask keyRepeatTask;

    /**
     * Last place passed to open. paint needs it non-null to draw the cursor, and the zoom steps
     * recentre on it.
     */
    static Place2 currentPoint;
    /**
     * Not set in the static initializer, so it starts at 0. paint raises it to 1 and caps it at
     * 10, and nextZoom/previousZoom wrap within 1..10.
     */
    static int zoomLevel;
    /**
     * Pixels the position crosshair moves per key press. Key 5 cycles it through 1..10.
     */
    static int stepSize;
    /**
     * 0 or 1, flipped by the relief command. Tiles are drawn only when it is 1 and zoomLevel is 1.
     */
    static int showTiles;

    /**
     * Azimuth last shown by drawSky in MODE_COMPASS. The data forms display it.
     */
    static int azimuthValue;
    /**
     * Bearings in degrees. When above -1, MODE_COMPASS draws a flag for each, measured from the
     * north needle.
     */
    static int bearingA;
    static int bearingB;
    /**
     * Degrees added to the clock-derived angle in MODE_COMPASS. moveCursor adjusts and normalizes
     * it, and entering MODE_MAP or MODE_COMPASS resets it to 0.
     */
    static int timeOffset;

    private final Font font;
    private final int fontHeight;
    private final int doubleCharWidth;
    private Calendar calendar;
    private SinCosTable trig;

    /**
     * Static, so the active mode is shared. MODE_SKY is the map-browsing default; MODE_MAP adds a
     * fixed compass overlay to the map; MODE_COMPASS draws only the clock-driven dial;
     * MODE_POSITION shows a movable crosshair. The value 3 is never used.
     */
    static int mode;
    private int showGrid;
    private static final int MODE_SKY = 0;
    private static final int MODE_COMPASS = 1;
    private static final int MODE_POSITION = 2;
    private static final int MODE_MAP = 4;

    static {
        // The -1 values mean "unset" for the > -1 and < 0 tests in paint and centerOn.
        // staticClinitSuperClone repeats exactly these assignments.
        MultiME.classLoaded("eg");
        savedX = -1;
        savedY = -1;
        markX = -1;
        markY = -1;
        markAX = -1;
        markAY = -1;
        markBX = -1;
        markBY = -1;
        altitudeA = -1;
        altitudeB = -1;
        nameA = "";
        nameB = "";
        stepSize = 1;
        showTiles = 0;
        azimuthValue = 0;
        bearingA = -1;
        bearingB = -1;
        mode = MODE_SKY;
    }

    /**
     * Sets up fonts, the trig table and screen geometry, installs the sky-mode menu, picks an
     * initial view and makes the canvas current.
     */
    MapScreen2(NavMidlet app) {
        this.keyTimer = new Timer();
        this.showGrid = 1;
        // Its height and the width of "WW" decide how much
        // room drawCompass leaves for the compass labels.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        this.doubleCharWidth = this.font.stringWidth("WW");
        this.calendar = Calendar.getInstance();
        this.trig = SinCosTable.create();
        this.app = app;
        this.viewX = 0;
        this.viewY = 0;
        // Width and height are read once, so centerX/centerY and every margin test assume the size
        // at construction.
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.centerX = this.width / 2;
        this.centerY = this.height / 2;
        this.setCommandListener(this);
        // Runs before the view offsets below, but only commands and mode depend on it, so the
        // order does not matter for the view.
        this.enterSkyMode();
        if (this.width < 1000) {
            // Rounds the half-overflow down to a whole 100. For example, width 240 gives
            // (1000-240)/2 = 380, and the view starts at x 300.
            this.viewX = (1000 - this.width) / 2 / 100 * 100;
        }

        if (this.height < 1200) {
            this.viewY = (1200 - this.height) / 2 / 100 * 100;
        }

        // The canvas is shown through FakeDisplay rather than Display.
        FakeDisplay.getDisplay(app).setCurrent(this);
    }

    /**
     * Places the cursor on the given point, or on the saved mark if there is one, then centres and
     * clamps the view on it. It also enables or disables the zoom commands at the ends of the
     * range.
     */
    private void centerOn(Place2 point) {
        if (point != null) {
            // The point's north field becomes x and its east field becomes y.
            this.cursorX = scaleByZoom(point.north);
            this.cursorY = scaleByZoom(point.east);
        } else {
            // Without a point, the cursor goes to the middle of the 1000x1200 world extent.
            this.cursorX = scaleByZoom(500);
            this.cursorY = scaleByZoom(600);
        }

        if (markX > -1) {
            this.cursorX = scaleByZoom(markX);
            this.cursorY = scaleByZoom(markY);
        }

        // savedX/savedY are seeded only while unset, so an existing crosshair keeps its place
        // across recentring.
        if (savedX < 0) {
            savedX = this.cursorX;
            savedY = this.cursorY;
        }

        // Example: zoom 2, cursorX 400, width 240 gives centerX 120 and viewX 280, before
        // clampView.
        this.viewX = this.cursorX - this.centerX;
        this.viewY = this.cursorY - this.centerY;
        this.clampView();
        // At zoom 1 the zoom-out command is hidden, and at zoom 10 the zoom-in command is hidden.
        // Key 5 still calls nextZoom, which wraps 10 back to 1.
        if (zoomLevel == 1) {
            this.removeCommand(NavMidlet.distanceCommand);
        } else {
            this.addCommand(NavMidlet.distanceCommand);
        }

        if (zoomLevel == 10) {
            this.removeCommand(NavMidlet.approachCommand);
        } else {
            this.addCommand(NavMidlet.approachCommand);
        }

    }

    /**
     * Must be called with a non-null point, since its fields are read before any null check. It
     * clears markX/markY so centerOn uses this point.
     */
    final void open(Place2 point) {
        currentPoint = point;
        savedX = scaleByZoom(point.north);
        savedY = scaleByZoom(point.east);
        markX = -1;
        markY = -1;
        this.centerOn(point);
        // Each call creates and starts a new timer that repaints once a second after a one-second
        // delay.
        this.refreshTimer = new Timer();
        this.refreshTimer.scheduleAtFixedRate(new TimerTask() {
            private final MapScreen2 canvas;

            static {
                MultiME.classLoaded("ee");
            }

            {
                this.canvas = MapScreen2.this;
            }

            public final void run() {
                // repaint only queues a paint request, so the timer thread never draws.
                this.canvas.repaint();
            }

            public static void staticClinitSuperClone() {
                MultiME.classLoaded("ee");
            }

            public static void staticSuperCleaningRoutine() {
            }
        }, 1000L, 1000L);
        this.repaint();
    }

    /**
     * Builds a resource name from the zoom and tile index: zoom 1, index 7 gives "/1_7.png". Any
     * exception yields null, and drawTiles then fills the square instead.
     */
    private static Image loadTile(int scaledX) {
        try {
            return MultiME.createImage(new StringBuffer().append("/").append(zoomLevel).append("_").append(scaledX).append(".png").toString(), "eg");
        } catch (Exception ignored) {
            return null;
        }
    }

    protected final void paint(Graphics g) {
        // In MODE_COMPASS only the dial is drawn, with no map underneath.
        if (mode == MODE_COMPASS) {
            this.drawCompass(g);
        } else {
            // Forces zoomLevel into 1..10 on each paint. This also lifts the initial 0 to 1 and
            // moves the crosshair when it clamps.
            if (zoomLevel < 1) {
                zoomLevel = 1;
                savedX = viewX + 500;
            }

            if (zoomLevel > 10) {
                zoomLevel = 10;
                savedY = viewY + 600;
            }

            // Re-clamped here because the zoom may have just changed the extent.
            this.clampView();
            g.setColor(16777215);
            // Clears only the clip area to white before drawing the layers.
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            if (showTiles == 1 && zoomLevel == 1) {
                this.drawTiles(g);
            }

            if (this.showGrid == 1) {
                this.drawGrid(g);
            }

            Layer[] placeTypes = MapData.instance.trails;

            int totalPoints;
            int i;
            // Draws each trail layer in its priority colour. Layer 0 uses stroke style 1, which is
            // DOTTED in MIDP, and the rest are solid.
            for (totalPoints = 0; totalPoints < placeTypes.length; ++totalPoints) {
                g.setStrokeStyle(totalPoints != 0 ? 0 : 1);
                g.setColor(placeTypes[totalPoints].priority);
                Sheet[] categories = placeTypes[totalPoints].sheets;

                for (i = 0; i < categories.length; ++i) {
                    IntPair[] places = categories[i].items;
                    // Reset per sheet so the last point of one polyline is never joined to the
                    // first point of the next.
                    this.prevX = -1;
                    this.prevY = -1;

                    for (int jr = 0; jr < places.length; ++jr) {
                        this.pointX = scaleByZoom(places[jr].offsetX);
                        this.pointY = scaleByZoom(places[jr].offsetY);
                        // A segment is drawn only when both endpoints lie within a margin of the
                        // view: 40 px on the previous point's left side and 20 px elsewhere. A
                        // long segment with one end far off-screen is skipped even if it crosses
                        // the view.
                        if (jr > 0 && this.prevX >= this.viewX - 40 && this.prevY >= this.viewY - 20 && this.prevX < this.viewX + this.width + 20 && this.prevY < this.viewY + this.height + 20 && this.pointX >= this.viewX - 20 && this.pointY >= this.viewY - 20 && this.pointX < this.viewX + this.width + 20 && this.pointY < this.viewY + this.height + 20) {
                            g.drawLine(this.pointX - this.viewX, this.pointY - this.viewY, this.prevX - this.viewX, this.prevY - this.viewY);
                        }

                        this.prevX = this.pointX;
                        this.prevY = this.pointY;
                    }
                }
            }

            g.setStrokeStyle(0);
            // Landmark categories. A category's id is the lowest zoom at which it appears, and its
            // fileName selects the glyph.
            ObjectCategory[] objectCategories = MapData.instance.regions;

            int paletteKey;
            int categoryIndex2;
            for (paletteKey = 0; paletteKey < objectCategories.length; ++paletteKey) {
                totalPoints = objectCategories[paletteKey].landmarks.length;
                String type = objectCategories[paletteKey].fileName;
                categoryIndex2 = objectCategories[paletteKey].id;
                if (zoomLevel >= categoryIndex2) {
                    for (i = 0; i < totalPoints; ++i) {
                        this.prevX = scaleByZoom(objectCategories[paletteKey].landmarks[i].north);
                        this.prevY = scaleByZoom(objectCategories[paletteKey].landmarks[i].east);
                        int screenX = this.prevX - this.viewX;
                        int screenY = this.prevY - this.viewY;
                        // Landmarks with negative coordinates, or lying more than 20 px outside
                        // the view, are skipped.
                        if (categoryIndex2 <= zoomLevel && this.prevX > -1 && this.prevY > -1 && this.prevX >= this.viewX - 20 && this.prevY >= this.viewY - 20 && this.prevX < this.viewX + this.width + 20 && this.prevY < this.viewY + this.height + 20) {
                            // city, town, vill and lake become filled circles through drawObject.
                            // Every other type gets a small hand-drawn glyph, with a grey square
                            // as the fallback.
                            if (type != "town" && type != "city" && type != "vill" && type != "lake") {
                                if (type == "hut") {
                                    g.setColor(32512);
                                    g.drawRect(screenX - 1, screenY, 2, 2);
                                    g.drawLine(screenX - 2, screenY, screenX, screenY - 2);
                                    g.drawLine(screenX, screenY - 2, screenX + 2, screenY);
                                    // Each glyph branch also picks the font that the name label
                                    // below will use.
                                    setSmallFont(g);
                                } else if (type == "peak") {
                                    g.setColor(8323072);
                                    g.drawLine(screenX - 2, screenY + 2, screenX, screenY - 2);
                                    g.drawLine(screenX, screenY - 2, screenX + 2, screenY + 2);
                                    g.drawLine(screenX - 2, screenY + 2, screenX + 2, screenY + 2);
                                    setSmallFont(g);
                                } else if (type == "place") {
                                    g.setColor(8355584);
                                    g.drawLine(screenX - 2, screenY - 2, screenX + 2, screenY + 2);
                                    g.drawLine(screenX - 2, screenY + 2, screenX + 2, screenY - 2);
                                    setItalicFont(g);
                                } else if (type == "water") {
                                    g.setColor(8355839);
                                    g.fillRect(screenX - 1, screenY - 1, 3, 3);
                                    g.setColor(127);
                                    g.drawLine(screenX - 2, screenY - 2, screenX - 1, screenY + 2);
                                    g.drawLine(screenX + 2, screenY - 2, screenX + 1, screenY + 2);
                                    g.drawLine(screenX - 1, screenY + 2, screenX + 1, screenY + 2);
                                    setItalicFont(g);
                                } else if (type == "transport") {
                                    drawCircle(g, screenX, screenY, 2, 16711680);
                                    g.setColor(8323072);
                                    g.drawLine(screenX - 2, screenY, screenX + 2, screenY);
                                    g.drawLine(screenX, screenY - 2, screenX, screenY + 2);
                                    setItalicFont(g);
                                } else if (type == "church") {
                                    g.setColor(0);
                                    g.drawLine(screenX - 1, screenY - 1, screenX + 1, screenY - 1);
                                    g.drawLine(screenX, screenY - 2, screenX, screenY + 1);
                                    g.drawRect(screenX - 2, screenY + 1, 5, 2);
                                    setSmallFont(g);
                                } else {
                                    g.setColor(8355711);
                                    g.drawRect(screenX - 1, screenY - 1, 3, 3);
                                    setSmallFont(g);
                                }
                            } else {
                                int radius;
                                int fillColor;
                                if (type == "city") {
                                    radius = 7;
                                    fillColor = 16744319;
                                } else if (type == "town") {
                                    radius = 5;
                                    fillColor = 16776960;
                                } else if (type == "vill") {
                                    radius = 3;
                                    fillColor = 16777088;
                                } else if (type == "lake") {
                                    radius = 5;
                                    fillColor = 8421631;
                                } else {
                                    radius = 0;
                                    fillColor = 0;
                                }

                                // Receives scaled coordinates rather than screen ones, because
                                // drawObject subtracts the view itself. It also sets the label
                                // font from the radius.
                                drawObject(g, fillColor, 0, this.prevX, this.prevY, radius);
                            }

                            // The name appears one zoom step after the marker. For example, id 3
                            // shows the marker at zoom 3 and the name from zoom 4. Anchor 68 is
                            // BASELINE|LEFT.
                            if (zoomLevel >= categoryIndex2 + 1) {
                                g.drawString(objectCategories[paletteKey].landmarks[i].name, screenX + 3, screenY + 5, 68);
                            }

                            // The direction number is shown from zoom id+3 upward, or at any zoom
                            // for peaks, provided it is above -1. It is centred 4 px above the
                            // point (65 = BASELINE|HCENTER).
                            if ((zoomLevel > categoryIndex2 + 2 || type == "peak") && objectCategories[paletteKey].landmarks[i].direction > -1) {
                                setSmallFont(g);
                                g.drawString(new StringBuffer().append("").append(objectCategories[paletteKey].landmarks[i].direction).toString(), screenX, screenY - 4, 65);
                            }
                        }
                    }
                }
            }

            // The cursor is drawn only in MODE_SKY with a current point and while inside the view.
            // Bit 1 of the counter alternates the colour every two paints: counts 2 and 3 give
            // black, 4 and 5 give white.
            if (cursorX > -1 && cursorY > -1 && mode == MODE_SKY && cursorX >= viewX + 1 && cursorY >= viewY + 1 && cursorX < viewX + width && cursorY < viewY + height && currentPoint != null) {
                ++blinkCounter;
                paletteKey = (blinkCounter & 2) != 0 ? 0 : 16777215;
                drawMarker(g, 0, cursorX, cursorY, paletteKey);
                // Only at zoom 10, the coordinates are printed under the cursor. The "N:" line
                // formats currentPoint.east with formatLatitude, and the "E:" line formats
                // currentPoint.north with formatLongitude.
                if (zoomLevel > 9 && currentPoint != null) {
                    g.setColor(8323199);
                    setSmallFont(g);
                    g.drawString(new StringBuffer().append("N:").append(GeoFormat2.formatLatitude(currentPoint.east)).toString(), cursorX - viewX, cursorY - viewY + 12, 65);
                    g.drawString(new StringBuffer().append("E:").append(GeoFormat2.formatLongitude(currentPoint.north)).toString(), cursorX - viewX, cursorY - viewY + 20, 65);
                }
            }

            if (markX > -1 && markY > -1) {
                // markX/markY are stored unscaled, so they are scaled here at the current zoom.
                drawFlag(g, scaleByZoom(markX), scaleByZoom(markY), 16711935);
            }

            if (markAX > -1 && markAY > -1) {
                this.prevX = scaleByZoom(markAX);
                this.prevY = scaleByZoom(markAY);
                drawFlag(g, this.prevX, this.prevY, 16711680);
                g.drawString("A", this.prevX - viewX, this.prevY - viewY - 6, 65);
            }

            if (markBX > -1 && markBY > -1) {
                this.prevX = scaleByZoom(markBX);
                this.prevY = scaleByZoom(markBY);
                drawFlag(g, this.prevX, this.prevY, 65535);
                g.drawString("B", this.prevX - viewX, this.prevY - viewY - 6, 65);
            }

            // MODE_MAP draws the compass on top of the finished map.
            if (mode == MODE_MAP) {
                this.drawCompass(g);
            }

            if (mode == MODE_POSITION) {
                ++blinkCounter;
                Graphics target;
                // The crosshair is black on three of every four paints and white on the fourth.
                // drawMarker type 1 draws with the colour set here and ignores its own colour
                // argument.
                if ((blinkCounter & 3) != 0) {
                    target = g;
                    paletteKey = 0;
                } else {
                    target = g;
                    paletteKey = 16777215;
                }

                target.setColor(paletteKey);
                drawMarker(g, 1, savedX, savedY, 0);
            }
        }
    }

    /**
     * Keeps the view inside the scaled extent. Example at zoom 1: the width extent is 500, so with
     * width 240 and viewX 300 the right edge 540 overshoots, and viewX becomes 260.
     */
    private void clampView() {
        if (viewX < 0) {
            this.viewX = 0;
        } else if (viewX + width > scaleByZoom(1000)) {
            this.viewX = scaleByZoom(1000) - width;
        }

        if (viewY < 0) {
            this.viewY = 0;
        } else if (viewY + height > scaleByZoom(1200)) {
            this.viewY = scaleByZoom(1200) - height;
        }
    }

    /**
     * Does nothing when MultiME.previewCommandAction reports the command as handled. Otherwise it
     * dispatches on identity against NavMidlet's shared command objects.
     */
    public final void commandAction(Command command, Displayable display) {
        if (!MultiME.previewCommandAction(this, command, display)) {
            if (command == NavMidlet.exitCommand) {
                // The repaint timer is stopped before exit so it no longer fires repaints.
                if (this.refreshTimer != null) {
                    this.refreshTimer.cancel();
                }

                this.app.exitApp();
            } else if (command == NavMidlet.orientCommand) {
                new CategoryList3();
            } else if (command == NavMidlet.compassCommand) {
                this.enterMapMode();
            } else if (command == NavMidlet.mapCommand) {
                this.enterSkyMode();
            } else if (command == NavMidlet.gridCommand) {
                this.toggleGrid();
                this.app.selectedCommand = command;
            } else if (command == NavMidlet.reliefCommand) {
                showTiles = 1 - showTiles;
                this.repaint();
            } else if (command == NavMidlet.backCommand) {
                this.enterSkyMode();
            } else if (command == NavMidlet.positionCommand) {
                this.enterPositionMode();
            } else if (command == NavMidlet.dataCommand) {
                // In MODE_COMPASS the form shows the current azimuth. In other modes it shows the
                // crosshair unscaled, with y passed before x.
                if (mode == MODE_COMPASS) {
                    new ResultForm2("Азимут", "", -1, azimuthValue, -1, -1, "", this.app, this);
                } else {
                    new ResultForm2("Курсор", "", -1, -1, unscaleByZoom(savedY), unscaleByZoom(savedX), "", this.app, this);
                }

                this.repaint();
            } else if (command == NavMidlet.approachCommand) {
                this.nextZoom();
            } else if (command == NavMidlet.distanceCommand) {
                this.previousZoom();
            } else if (command == NavMidlet.azimuthCommand) {
                this.enterAzimuthMode();
            } else if (command == NavMidlet.coordinatesCommand) {
                // Stores the crosshair as an unscaled mark. From then on centerOn centres on it
                // and paint flags it, whatever the zoom.
                markX = unscaleByZoom(savedX);
                markY = unscaleByZoom(savedY);
                new ResultForm2("Координати", "курсор:", -1, -1, markY, markX, "", this.app, this);
            } else if (command == NavMidlet.infoCommand) {
                this.app.showAbout();
            }

            // Recorded for every command the preview did not consume, including commands that
            // match no branch.
            this.app.selectedCommand = command;
        }
    }

    /**
     * Touch input is ignored; only keys and commands drive the screen.
     */
    public final void pointerPressed(int x, int y) {
    }

    /**
     * Forwards to MultiME's global handler instead of acting directly.
     */
    public void keyPressed(int code) {
        MultiME.globalKeyPressed(this, code);
    }

    public void keyReleased(int code) {
        MultiME.globalKeyReleased(this, code);
    }

    /**
     * Maps keypad characters to moveCursor codes: digits map to themselves, '#' to -2 and '*' to
     * -1. Other keys go through game actions laid out like the keypad, so UP gives 2, LEFT 4,
     * RIGHT 6, DOWN 8 and FIRE 5. Unmapped keys return without repainting.
     */
    public final void handleKey(int code) {
        switch (code) {
            case '#':
                this.moveCursor(-2);
                break;
            case '*':
                this.moveCursor(-1);
                break;
            case '0':
                this.moveCursor(0);
                break;
            case '1':
                this.moveCursor(1);
                break;
            case '2':
                this.moveCursor(2);
                break;
            case '3':
                this.moveCursor(3);
                break;
            case '4':
                this.moveCursor(4);
                break;
            case '5':
                this.moveCursor(5);
                break;
            case '6':
                this.moveCursor(6);
                break;
            case '7':
                this.moveCursor(7);
                break;
            case '8':
                this.moveCursor(8);
                break;
            case '9':
                this.moveCursor(9);
                break;
            default:
                switch (this.getGameAction(code)) {
                    case 1:
                        this.moveCursor(2);
                        break;
                    case 2:
                        this.moveCursor(4);
                        break;
                    case 5:
                        this.moveCursor(6);
                        break;
                    case 6:
                        this.moveCursor(8);
                        break;
                    case 8:
                        this.moveCursor(5);
                        break;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        return;
                }
        }

        // Every handled key ends with a clamp and repaint, so moveCursor may push the view past
        // the extent.
        this.clampView();
        this.repaint();
    }

    /**
     * Draws five lines from the tip to the centre and to four points diagonally around it, forming
     * a thin needle.
     */
    private void drawPointer(int color, Graphics g, int x, int y) {
        g.setColor(color);
        g.drawLine(x, y, centerX, centerY);
        g.drawLine(x, y, centerX - 2, centerY - 2);
        g.drawLine(x, y, centerX - 2, centerY + 2);
        g.drawLine(x, y, centerX + 2, centerY - 2);
        g.drawLine(x, y, centerX + 2, centerY + 2);
    }

    /**
     * A red eight-pointed star with a yellow disc at its centre and a red ring around the disc.
     */
    private void drawCross(Graphics g, int x, int y) {
        g.setColor(16711680);
        g.drawLine(x - 6, y, x + 6, y);
        g.drawLine(x, y - 6, x, y + 6);
        g.drawLine(x - 5, y - 5, x + 5, y + 5);
        g.drawLine(x + 5, y - 5, x - 5, y + 5);
        fillCircle(g, x, y, 3, 16776960);
        drawCircle(g, x, y, 3, 16711680);
    }

    /**
     * Draws the dial's 30-degree ticks and their labels, rotated by azimuth. radius here is the
     * dial's full width, which is why the disc uses radius/2. In MODE_COMPASS it also paints the
     * background and disc and publishes the azimuth.
     */
    private void drawSky(Graphics g, int azimuth, int radius) {
        if (mode == MODE_COMPASS) {
            g.setColor(13631439);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(16777215);
            fillCircle(g, centerX, centerY, radius / 2, 16777215);
            g.setColor(0);
            // The displayed azimuth is the dial angle less 90, normalized. It is written
            // right-aligned at the top (72 = BASELINE|RIGHT) and kept in azimuthValue for the data
            // forms.
            int shownAzimuth = GeoFormat2.normalizeAngle(azimuth - 90);
            setBoldFont(g);
            g.drawString(new StringBuffer().append("азимут:").append(shownAzimuth).toString(), this.width, 10, 72);
            azimuthValue = shownAzimuth;
            g.setStrokeStyle(1);
            drawCircle(g, centerX, centerY, radius / 2, 0);
        }

        setSmallFont(g);
        g.setStrokeStyle(0);
        g.setColor(32768);
        // The horizontal axis appears only in MODE_MAP. The vertical axis is always drawn.
        if (mode == MODE_MAP) {
            g.drawLine(0, centerY, this.width, centerY);
        }

        g.drawLine(centerX, 0, centerX, this.height);

        int y1;
        int x1;
        int y2;
        int x2;
        int y3;
        int x3;
        // Tick marks and labels every 30 degrees
        for (y1 = 0; y1 < 360; y1 += 30) {
            // Each tick runs from radius-5 to radius+10 in table units, with its label farther out
            // at radius+10. Subtracting y1 turns the labels against the dial's rotation.
            x1 = azimuth - y1;
            y2 = this.trig.getSin(x1) * (radius - 5) / 2000;
            x2 = this.trig.getCos(x1) * (radius - 5) / 2000;
            y3 = this.trig.getSin(x1) * (radius + 5) / 2000;
            x3 = this.trig.getCos(x1) * (radius + 5) / 2000;
            g.drawLine(centerX + x2, centerY - y2, centerX + x3, centerY - y3);
            int r3 = this.trig.getSin(x1) * (radius + 10) / 2000;
            int x4 = this.trig.getCos(x1) * (radius + 10) / 2000;
            g.drawString(new StringBuffer().append("").append(y1).toString(), centerX + x4, centerY - r3 + 2, 65);
        }
    }

    /**
     * Sizes the dial to the shorter screen side less room for one label. Example: a 240x320
     * screen, font height 14 and "WW" 20 px wide gives radius 218 and halfRadius 109. The drawing
     * depends on the mode.
     */
    private void drawCompass(Graphics g) {
        int minDimension = Math.min(this.width, this.height);
        int fontHeightH = Math.max(this.fontHeight, this.doubleCharWidth) + 2;
        int radius = minDimension - fontHeightH;
        int halfRadius = radius / 2;
        int rel15 = radius - 15;
        int rel10 = radius - 10;
        int azimuth;
        int minutes;
        int ang2;
        int y1;
        int x1;
        int y2;
        int x2;
        if (mode == MODE_COMPASS) {
            this.calendar.setTime(new Date(System.currentTimeMillis()));
            // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE. A quarter degree per minute
            // turns the day into 360 degrees: at 12:00, 720 minutes give ang2 = 90 + 180 = 270.
            azimuth = this.calendar.get(11) * 60 + this.calendar.get(12);
            ang2 = 90 + azimuth * 25 / 100;
            azimuth = GeoFormat2.normalizeAngle(ang2 + timeOffset);
            this.drawSky(g, azimuth, radius - 5);
            y1 = this.projectY(azimuth, rel10);
            x1 = this.projectX(azimuth, rel10);
            this.drawPointer(255, g, x1, y1);
            g.setFont(this.font);
            g.setColor(0);
            g.drawString("N", x1, y1 + 4, 65);
            // The south needle sits exactly 180 degrees from north, with the same offset applied.
            y1 = GeoFormat2.normalizeAngle(ang2 + 180 + timeOffset);
            y2 = this.projectY(y1, rel10);
            x2 = this.projectX(y1, rel10);
            this.drawPointer(16711680, g, x2, y2);
            g.setColor(0);
            g.drawString("S", x2, y2 + 4, 65);
            // The green heading line marks 90 + timeOffset, so a zero offset points straight up.
            int headingY = this.projectY(90 + timeOffset, radius + 5);
            int headingX = this.projectX(90 + timeOffset, radius + 5);
            g.setColor(65280);
            g.drawLine(centerX, centerY, headingX, headingY);
            this.drawCross(g, headingX, headingY);
            fillCircle(g, centerX, centerY, 3, 8421504);
            // Recovers the north angle, possibly shifted by 360, to measure the A and B bearings
            // from.
            azimuth = y1 - 180;
            int sunY;
            int sunX;
            if (bearingA > -1) {
                sunY = this.projectY(azimuth - bearingA, rel15);
                sunX = this.projectX(azimuth - bearingA, rel15);
                // drawFlag subtracts the view, so adding viewX/viewY here leaves the flag at the
                // dial position.
                drawFlag(g, this.viewX + sunX, this.viewY + sunY, 16711680);
            }

            if (bearingB > -1) {
                sunY = this.projectY(azimuth - bearingB, rel15);
                sunX = this.projectX(azimuth - bearingB, rel15);
                drawFlag(g, this.viewX + sunX, this.viewY + sunY, 65535);
            }
        } else if (mode == MODE_MAP) {
            // MODE_MAP keeps the dial fixed at 90, prints fixed N/S/E/W labels, and moves only the
            // star with the clock.
            this.drawSky(g, 90, radius - 5);
            g.setFont(this.font);
            g.setColor(0);
            g.drawString("N", this.centerX, this.centerY - halfRadius - 2, 65);
            g.drawString("S", this.centerX, this.centerY + halfRadius + this.fontHeight + 2, 65);
            g.drawString("E", this.centerX + halfRadius + 2, this.centerY + this.fontHeight / 2, 68);
            g.drawString("W", this.centerX - halfRadius - 2, this.centerY + this.fontHeight / 2, 72);
            this.calendar.setTime(new Date(System.currentTimeMillis()));
            minutes = this.calendar.get(11) * 60 + this.calendar.get(12);
            // The star turns opposite to the compass needle. At 06:00, 360 minutes give 90 - 90 =
            // 0.
            ang2 = 90 - minutes * 25 / 100;
            y1 = this.projectY(ang2, radius + 4);
            x1 = this.projectX(ang2, radius + 4);
            this.drawCross(g, x1, y1);
        }

    }

    /**
     * Takes scaled coordinates and draws a disc with an outline of diameter about radius. It then
     * picks the label font: radii of 4 or less are bold, radii 5 and 6 are bold from zoom 2, and
     * larger radii are small. Example: a town (5) is small at zoom 1 and bold at zoom 2.
     */
    private void drawObject(Graphics g, int color1, int color2, int x, int y, int radius) {
        fillCircle(g, x - this.viewX, y - this.viewY, radius / 2, color1);
        drawCircle(g, x - this.viewX, y - this.viewY, radius / 2, color2);
        if ((zoomLevel >= 2 || radius <= 4) && radius <= 6) {
            if (color2 == 127) {
                setItalicFont(g);
            } else {
                setBoldFont(g);
            }

        } else {
            setSmallFont(g);
        }
    }

    private void drawMarker(Graphics g, int type, int x, int y, int color) {
        // Marks more than 10 px outside the view are skipped. Type 0 draws a circle in color, and
        // any other type draws a plus sign in the current colour.
        if (x >= this.viewX - 10 && y >= this.viewY - 10 && x < this.viewX + this.width + 10 && y < this.viewY + this.height + 10) {
            if (type == 0) {
                drawCircle(g, x - this.viewX, y - this.viewY, 3, color);
            } else {
                g.drawLine(x - this.viewX - 5, y - this.viewY, x - this.viewX + 5, y - this.viewY);
                g.drawLine(x - this.viewX, y - this.viewY - 5, x - this.viewX, y - this.viewY + 5);
            }

        }
    }

    private void drawFlag(Graphics g, int x, int y, int color) {
        // A 6 px pole rising from the point, with a 4x3 pennant at its top.
        if (x >= this.viewX - 10 && y >= this.viewY - 10 && x < this.viewX + this.width + 10 && y < this.viewY + this.height + 10) {
            g.setColor(color);
            g.fillRect(x - this.viewX, y - this.viewY - 6, 4, 3);
            g.setColor(0);
            g.drawLine(x - this.viewX, y - this.viewY, x - this.viewX, y - this.viewY - 6);
            g.drawRect(x - this.viewX, y - this.viewY - 6, 4, 3);
        }
    }

    private void toggleGrid() {
        // The grid flag flips between 1 and 0.
        this.showGrid = 1 - this.showGrid;
        this.repaint();
    }

    private void showNavCommands() {
        this.addCommand(NavMidlet.approachCommand);
        this.addCommand(NavMidlet.distanceCommand);
    }

    private void hideNavCommands() {
        this.removeCommand(NavMidlet.approachCommand);
        this.removeCommand(NavMidlet.distanceCommand);
    }

    private void switchToBackCommand() {
        this.removeCommand(NavMidlet.exitCommand);
        this.addCommand(NavMidlet.backCommand);
    }

    // Режим MODE_MAP
    private void enterMapMode() {
        // addCommand has no effect for a command already on the screen, so each enter method only
        // needs to list what it adds and removes.
        this.addCommand(NavMidlet.orientCommand);
        this.addCommand(NavMidlet.mapCommand);
        this.addCommand(NavMidlet.positionCommand);
        this.addCommand(NavMidlet.dataCommand);
        this.removeCommand(NavMidlet.compassCommand);
        this.removeCommand(NavMidlet.reliefCommand);
        this.addCommand(NavMidlet.azimuthCommand);
        this.addCommand(NavMidlet.gridCommand);
        // Replaces exit with back. Only enterSkyMode restores exit.
        this.switchToBackCommand();
        this.showNavCommands();
        mode = MODE_MAP;
        timeOffset = 0;
        this.repaint();
    }

    // Режим MODE_SKY
    private void enterSkyMode() {
        this.addCommand(NavMidlet.orientCommand);
        this.removeCommand(NavMidlet.mapCommand);
        this.removeCommand(NavMidlet.coordinatesCommand);
        this.addCommand(NavMidlet.dataCommand);
        this.addCommand(NavMidlet.positionCommand);
        this.addCommand(NavMidlet.compassCommand);
        this.addCommand(NavMidlet.azimuthCommand);
        this.addCommand(NavMidlet.gridCommand);
        this.addCommand(NavMidlet.reliefCommand);
        this.addCommand(NavMidlet.infoCommand);
        this.addCommand(NavMidlet.exitCommand);
        this.removeCommand(NavMidlet.backCommand);
        this.showNavCommands();
        mode = MODE_SKY;
        this.repaint();
    }

    // Режим MODE_POSITION
    private void enterPositionMode() {
        this.addCommand(NavMidlet.orientCommand);
        this.addCommand(NavMidlet.mapCommand);
        this.addCommand(NavMidlet.dataCommand);
        this.removeCommand(NavMidlet.positionCommand);
        this.addCommand(NavMidlet.compassCommand);
        this.addCommand(NavMidlet.azimuthCommand);
        this.addCommand(NavMidlet.gridCommand);
        this.addCommand(NavMidlet.coordinatesCommand);
        this.removeCommand(NavMidlet.reliefCommand);
        this.switchToBackCommand();
        // The zoom commands are hidden because the keys move the crosshair in this mode.
        this.hideNavCommands();
        mode = MODE_POSITION;
        this.repaint();
    }

    // Режим MODE_COMPASS
    private void enterAzimuthMode() {
        // Leaves only the map, data and back commands.
        this.addCommand(NavMidlet.mapCommand);
        this.addCommand(NavMidlet.dataCommand);
        this.removeCommand(NavMidlet.compassCommand);
        this.removeCommand(NavMidlet.positionCommand);
        this.removeCommand(NavMidlet.azimuthCommand);
        this.removeCommand(NavMidlet.orientCommand);
        this.removeCommand(NavMidlet.gridCommand);
        this.removeCommand(NavMidlet.coordinatesCommand);
        this.removeCommand(NavMidlet.reliefCommand);
        this.switchToBackCommand();
        this.hideNavCommands();
        mode = MODE_COMPASS;
        timeOffset = 0;
        this.repaint();
    }

    /**
     * Wraps from 10 to 1. The crosshair is set to view-relative offsets of 500 and 600; for
     * example viewX 260 gives savedX 760. Since that is not negative, centerOn keeps it.
     */
    private void nextZoom() {
        ++zoomLevel;
        if (zoomLevel > 10) {
            zoomLevel = 1;
        }

        savedX = viewX + 500;
        savedY = viewY + 600;
        this.centerOn(currentPoint);
    }

    /**
     * Mirror of nextZoom, wrapping from 1 to 10.
     */
    private void previousZoom() {
        --zoomLevel;
        if (zoomLevel < 1) {
            zoomLevel = 10;
        }

        savedX = viewX + 500;
        savedY = viewY + 600;
        this.centerOn(currentPoint);
    }

    /**
     * Interprets a keypad code for the current mode: it rotates the dial, moves the crosshair, or
     * pans and zooms the map. The * and # codes switch modes or open a data form.
     */
    private void moveCursor(int event) {
        if (mode != MODE_SKY && mode != MODE_MAP) {
            if (mode == MODE_COMPASS) {
                // Keys 1/3 add or subtract 1 degree, 4/6 add or subtract 5, 7/9 add or subtract
                // 15, and 2 and 8 both flip by 180. Keys 0 and 5 do nothing.
                switch (event) {
                    case 1:
                        timeOffset++;
                        break;
                    case 2:
                        timeOffset += 180;
                        break;
                    case 3:
                        --timeOffset;
                        break;
                    case 4:
                        timeOffset += 5;
                        break;
                    case 6:
                        timeOffset -= 5;
                        break;
                    case 7:
                        timeOffset += 15;
                        break;
                    case 8:
                        timeOffset += 180;
                        break;
                    case 9:
                        timeOffset -= 15;
                        break;
                    case -2:
                        new ResultForm2("Данни", "", -1, azimuthValue, -1, -1, "", this.app, this);
                        break;
                    case -1:
                        this.enterSkyMode();
                }

                // Keeps the offset a normalized angle after any change.
                timeOffset = GeoFormat2.normalizeAngle(timeOffset);
            } else if (mode == MODE_POSITION) {
                // A crosshair outside the view is first pulled to the view centre, so the keys
                // always move a visible mark.
                if (savedX < this.viewX || savedY < this.viewY || savedX > this.viewX + this.width || savedY > this.viewY + this.height) {
                    savedX = this.viewX + this.width / 2;
                    savedY = this.viewY + this.height / 2;
                }

                switch (event) {
                    case -2:
                        new ResultForm2("Позиция", "", -1, -1, unscaleByZoom(savedY), unscaleByZoom(savedX), "", this.app, this);
                        break;
                    case -1:
                        this.enterAzimuthMode();
                        break;
                    case 0:
                        this.enterSkyMode();
                        break;
                    case 1:
                        savedX -= stepSize;
                        savedY -= stepSize;
                        break;
                    case 2:
                        savedY -= stepSize;
                        break;
                    case 3:
                        savedX += stepSize;
                        savedY -= stepSize;
                        break;
                    case 4:
                        savedX -= stepSize;
                        break;
                    case 5:
                        // Cycles the step: 10 goes up to 11 and wraps to 1.
                        ++stepSize;
                        if (stepSize == 11) {
                            stepSize = 1;
                        }
                        break;
                    case 6:
                        savedX += stepSize;
                        break;
                    case 7:
                        savedX -= stepSize;
                        savedY += stepSize;
                        break;
                    case 8:
                        savedY += stepSize;
                        break;
                    case 9:
                        savedX += stepSize;
                        savedY += stepSize;
                        break;
                }

                // When the crosshair crosses an edge, the view pans 30 px one step per key press;
                // handleKey then clamps it.
                if (savedX < this.viewX) {
                    this.viewX -= 30;
                }

                if (savedX > this.viewX + this.width) {
                    this.viewX += 30;
                }

                if (savedY < this.viewY) {
                    this.viewY -= 30;
                }

                if (savedY > this.viewY + this.height) {
                    this.viewY += 30;
                }
            }
        } else {
            switch (event) {
                case -2:
                    // Shows the cursor landmark unscaled, with y passed before x as in the other
                    // forms.
                    new ResultForm2("Ориентир", "", -1, -1, unscaleByZoom(this.cursorY), unscaleByZoom(this.cursorX), "", this.app, this);
                    break;
                case -1:
                    this.enterAzimuthMode();
                    break;
                case 0:
                    this.enterPositionMode();
                    break;
                case 1:
                    this.viewX -= 30;
                    this.viewY -= 30;
                    break;
                case 2:
                    this.viewY -= 30;
                    break;
                case 3:
                    this.viewX += 30;
                    this.viewY -= 30;
                    break;
                case 4:
                    this.viewX -= 30;
                    break;
                case 5:
                    // Key 5 zooms in only in MODE_SKY. In MODE_MAP it does nothing.
                    if (mode == MODE_SKY) {
                        this.nextZoom();
                    }
                    break;
                case 6:
                    this.viewX += 30;
                    break;
                case 7:
                    this.viewX -= 30;
                    this.viewY += 30;
                    break;
                case 8:
                    this.viewY += 30;
                    break;
                case 9:
                    this.viewX += 30;
                    this.viewY += 30;
            }
        }

    }

    /**
     * Draws 100 px tiles over a 5x6 grid that covers the 500x600 extent at zoom 1, where tile
     * index = row*5 + column. Example: viewX 260, viewY 300 on 240x320 gives rows 3..5 and columns
     * 1..4, the first tile being 16.
     */
    private void drawTiles(Graphics g) {
        for (int i = (this.viewY / 100); i * 100 < this.viewY + this.height && i * 100 < 600; ++i) {
            // Columns start one tile left of the view's first column.
            for (int j = (this.viewX / 100 - 1); j * 100 < this.viewX + this.width && j * 100 < 500; ++j) {
                Image tile = loadTile(i * 500 / 100 + j);
                if (tile != null) {
                    g.drawImage(tile, j * 100 - this.viewX, i * 100 - this.viewY, Graphics.TOP | Graphics.LEFT);
                } else {
                    // A missing tile is filled in the current colour, which paint has just set to
                    // white.
                    g.fillRect(j * 100 - this.viewX, i * 100 - this.viewY, 100, 100);
                }
            }
        }

    }

    /**
     * Draws dotted grid lines every zoomLevel*30 px, which is 60 world units at any zoom. Vertical
     * lines count up from 0 and horizontal lines count down from the bottom of the extent.
     */
    private void drawGrid(Graphics g) {
        g.setColor(8388479);
        g.setStrokeStyle(1);
        int step = zoomLevel * 30;

        int pos;
        for (pos = 0; pos < scaleByZoom(1000); pos += step) {
            if (pos >= this.viewX && pos < this.viewX + this.width) {
                g.drawLine(pos - this.viewX, 0, pos - this.viewX, this.height);
            }
        }

        for (pos = scaleByZoom(1200); pos >= 0; pos -= step) {
            if (pos >= this.viewY && pos < this.viewY + this.height) {
                g.drawLine(0, pos - this.viewY, this.width, pos - this.viewY);
            }
        }

    }

    /**
     * Each call fetches the small proportional font, varying only the style.
     */
    private static void setSmallFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    private static void setBoldFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
    }

    private static void setItalicFont(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
    }

    /**
     * The bounding box is 2r+1 wide and centred on (x, y): r 3 gives a 7x7 box starting at x-3.
     */
    private static void drawCircle(Graphics g, int x, int y, int radius, int color) {
        int size = radius * 2 + 1;
        g.setColor(color);
        g.drawArc(x - radius, y - radius, size, size, 0, 360);
    }

    private static void fillCircle(Graphics g, int x, int y, int radius, int color) {
        int size = radius * 2 + 1;
        g.setColor(color);
        g.fillArc(x - radius, y - radius, size, size, 0, 360);
    }

    /**
     * Screen x from an angle in degrees and a radius, scaled by the table value divided by 2000.
     */
    private int projectX(int val, int radius) {
        return this.centerX + this.trig.getCos(val) * radius / 2000;
    }

    /**
     * Subtracted because screen y grows downward, so a positive table sine moves the point up.
     */
    private int projectY(int val, int radius) {
        return this.centerY - this.trig.getSin(val) * radius / 2000;
    }

    /**
     * Integer scaling by zoomLevel/2: zoom 3 turns 500 into 750, and zoom 1 turns 7 into 3.
     */
    private static int scaleByZoom(int value) {
        return zoomLevel * value / 2;
    }

    /**
     * Inverse of scaleByZoom up to truncation: zoom 3 turns 750 back into 500, but zoom 1 turns 3
     * into 6.
     */
    private static int unscaleByZoom(int scaled) {
        return scaled * 2 / zoomLevel;
    }

    /**
     * Repeats the static initializer's values. zoomLevel, currentPoint and timeOffset are left
     * untouched.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("eg");
        savedX = -1;
        savedY = -1;
        markX = -1;
        markY = -1;
        markAX = -1;
        markAY = -1;
        markBX = -1;
        markBY = -1;
        altitudeA = -1;
        altitudeB = -1;
        nameA = "";
        nameB = "";
        stepSize = 1;
        showTiles = 0;
        azimuthValue = 0;
        bearingA = -1;
        bearingB = -1;
        mode = MODE_SKY;
    }

    /**
     * Replaces any pending repeat with a task that calls handleKey on keyTimer's thread, 200 ms
     * after the press and then every 100 ms.
     */
    public void __keyPressed(int code) {
        if (this.keyRepeatTask != null) {
            this.keyRepeatTask.cancel();
        }

        this.keyRepeatTask = new TimerTask() {
            int key;
            private final MapScreen2 canvas;

            static {
                MultiME.classLoaded("ef");
            }

            {
                this.canvas = MapScreen2.this;
                this.key = code;
            }

            public final void run() {
                this.canvas.handleKey(this.key);
            }

            public static void staticClinitSuperClone() {
                MultiME.classLoaded("ef");
            }

            public static void staticSuperCleaningRoutine() {
            }

        };
        this.keyTimer.schedule(this.keyRepeatTask, 200L, 100L);
    }

    public void keyRepeated(int code) {
        MultiME.globalKeyRepeated(this, code);
    }

    /**
     * Empty because repeats come from keyRepeatTask, not from the platform.
     */
    public void __keyRepeated(int code) {
    }

    /**
     * The key is handled once more on release, so a tap shorter than 200 ms still moves once. The
     * repeat is then cancelled and cleared.
     */
    public void __keyReleased(int code) {
        this.handleKey(code);
        if (this.keyRepeatTask != null) {
            this.keyRepeatTask.cancel();
            this.keyRepeatTask = null;
        }

    }

    /**
     * Zeroes the state instead of restoring the -1 defaults. Afterwards savedX is 0, so centerOn
     * no longer reseeds it, and zoomLevel stays 0 until paint raises it.
     */
    public static void staticSuperCleaningRoutine() {
        savedX = 0;
        savedY = 0;
        markX = 0;
        markY = 0;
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
        stepSize = 0;
        showTiles = 0;
        azimuthValue = 0;
        bearingA = 0;
        bearingB = 0;
        timeOffset = 0;
        mode = MODE_SKY;
    }
}
