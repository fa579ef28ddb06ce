package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/** Paints stuff on the screen */
public final class GraphicsPainter implements Painter {

    /**
     * MultiME class loading hook
     */
    static {
	MultiME.classLoaded("c");
    }
    /** Target graphics */
    public Graphics graphics = null;
    /** Renderer */
    public static StrokeFont renderer = null;

    /** Constructor */
    public GraphicsPainter() {
	// renderer is static, so all painters share one StrokeFont; only the first constructor creates
	// it.
	if (renderer == null) {
	    renderer = new StrokeFont();
	}
    }

    /** Draws a line */
    public final void drawLine(int x1,
	    int y1,
	    int x2,
	    int y2) {
	this.graphics.drawLine(x1,
		y1,
		x2,
		y2);
    }

    /** Polygons are not drawn by this painter */
    public final void fillPolygon(int xs[],
	    int ys[],
	    int count) {
    }

    /** Images are not drawn by this painter */
    public final void drawImage(TileSheet sheet,
	    int x,
	    int y) {
    }

    /** Sets the drawing color */
    public final void setColor(int color) {
	this.graphics.setColor(color);
    }

    /** Draws the text through the shared renderer */
    public final void drawText(byte text[],
	    int x,
	    int y,
	    int dirX,
	    int dirY) {
	// Passes this painter to the shared renderer; graphics must be assigned first, since it starts
	// null.
	renderer.drawString(text,
		this,
		x,
		y,
		dirX,
		dirY);
    }

    /** MultiME hook: repeats the static initialization */
    public static void staticClinitSuperClone() {
	MultiME.classLoaded("c");
	// Clearing renderer makes the next constructor build a new one.
	renderer = null;
    }

    /** MultiME hook: clears static state */
    public static void staticSuperCleaningRoutine() {
	// Same reset as staticClinitSuperClone, so no StrokeFont outlives a cleanup.
	renderer = null;
    }
}
