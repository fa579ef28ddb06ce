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
    public final void drawLine(int i,
	    int j,
	    int k,
	    int l) {
	this.graphics.drawLine(i,
		j,
		k,
		l);
    }

    /** Polygons are not drawn by this painter */
    public final void fillPolygon(int xs[],
	    int ys[],
	    int count) {
    }

    /** Images are not drawn by this painter */
    public final void drawImage(TileSheet p,
	    int i,
	    int j) {
    }

    /** Sets the drawing color */
    public final void setColor(int i) {
	this.graphics.setColor(i);
    }

    /** Draws the data through the shared renderer */
    public final void drawPixels(byte data[],
	    int i,
	    int j,
	    int k,
	    int l) {
	// Passes this painter to the shared renderer; graphics must be assigned first, since it starts
	// null.
	renderer.drawString(data,
		this,
		i,
		j,
		k,
		l);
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
