/*
 * Shows a waiting screen: a circle whose filled sector grows 6 degrees per tick while another
 * thread runs run(), with an optional label below it. startAnimation and stopAnimation reach that
 * thread through the object's monitor and notify it out of its timed wait. A digit key cancels the
 * owner's pending request.
 */
package com.synevio.mobimap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public class SpinnerCanvas extends Canvas implements Runnable, PublicKeys {
    private int tick;
    private int elapsedMinutes;
    private final int defaultWaitMillis = 1000;
    private int waitMillis; // How much to wait in each cycle
    boolean running;
    private msrt owner;
    private int canvasWidth, canvasHeight, circleX, circleY, circleDiameter;
    String label;

    static {
        MultiME.classLoaded("com.synevio.mobimap.e");
    }

    public SpinnerCanvas(msrt owner) {
        this.owner = owner;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // The circle's diameter is half the shorter side, and the circle is centred on the canvas.
        circleDiameter = Math.min(canvasWidth, canvasHeight) / 2;
        circleX = (canvasWidth - circleDiameter) / 2;
        circleY = (canvasHeight - circleDiameter) / 2;
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    /**
     * wait releases the monitor, so the synchronized start and stop methods can run and wake the
     * loop. With the default 1000 ms wait, 60 ticks make one elapsedMinutes step.
     */
    public synchronized void run() {
        running = true;
        while (running) {
            if (++tick % 60 == 0) {
                ++elapsedMinutes;
                tick = 0;
            }
            repaint();
            try {
                wait(waitMillis);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public synchronized void startAnimation() {
        waitMillis = defaultWaitMillis;
        elapsedMinutes = 0;
        tick = 0;
        notify(); //Start itself
    }
    
    public synchronized void runUnthrottled() {
        // wait(0) has no timeout, so from then on the loop repaints only when notified.
        waitMillis = 0;
    }

    public synchronized void stopAnimation() {
        running = false;
        notify(); //Self-stop
    }

    public void paint(Graphics g) {
        if (isShown()) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            // Red rises 32 per minute up to 255 and green falls from 240 by 2 per tick. The
            // negative sweep turns clockwise, so 15 ticks fill a quarter of the circle.
            g.setColor(Math.min(255, elapsedMinutes << 5), 240 - (tick << 1), 0);
            g.drawArc(circleX, circleY, circleDiameter, circleDiameter, 0, 360);
            g.fillArc(circleX, circleY, circleDiameter, circleDiameter, 90 - elapsedMinutes * 6, -tick * 6);
            if (label != null) {
                g.setColor(0);
                g.drawString(label, canvasWidth >> 1, circleY + circleDiameter, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("com.synevio.mobimap.e");
    }

    public void __keyPressed(int keyCode) {
        // Only KEY_NUM0 to KEY_NUM9 cancel the request; any other key does nothing.
        if (keyCode >= KEY_NUM0 && keyCode < KEY_NUM0 + 10) {
            owner.cancelRequest();
        }
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void __keyRepeated(int k) {
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public void __keyReleased(int k) {
    }

    public static void staticSuperCleaningRoutine() {
    }
}
