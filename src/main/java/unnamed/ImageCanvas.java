/*
 * Canvas that shows one picture for an EmptyComponent place. The constructor builds a sized URL
 * and a 128x128 URL from the place's image data and starts an ImageLoadTask thread, which sets
 * image and repaints once a download succeeds. paint draws nothing until then. __keyPressed sends
 * the host back.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Gis;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class ImageCanvas extends Canvas implements PublicKeys {
    public Image image = null;

    public Gis host;

    public ImageCanvas(EmptyComponent place, Gis host, int width, int height) {
        super();
        this.host = host;
        // Build the image path from the item's name,
        // replacing spaces with underscores
        String url = new String(place.imageData);
        // replace swaps every space in one pass, so this loop body runs at most once.
        while (url.indexOf(' ') > 0) {
            url = url.replace(' ', '_');
        }
        // Try scaled image first, fall back to 128x128
        String scaledUrl = new StringBuffer().append(url).append("/").append(width).append("x").append(height).append(".JPG").toString();
        String fallbackUrl = new StringBuffer().append(url).append("/128x128.JPG").toString();
        new Thread(new ImageLoadTask(this, scaledUrl, fallbackUrl)).start();
    }

    public final void paint(Graphics g) {
        if (image != null) {
            // An anchor of 0 is taken as TOP|LEFT, so the picture sits in the top-left corner.
            g.drawImage(image, 0, 0, 0);
        }
    }
    public void __keyPressed(int keyCode) {
        host.goBack();
    }

    public void __keyReleased(int keyCode) {
    }

    public void __keyRepeated(int keyCode) {
    }

    static {
        MultiME.classLoaded("ad");
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ad");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
