/*
 * Downloads a picture for an ImageCanvas on a background thread. It opens the sized URL through an
 * HttpLoader, decodes the stream with Image.createImage, stores the result in the canvas and
 * requests a repaint. Any IOException on the first try moves on to the fallback URL; if that fails
 * too, the canvas's host is sent back.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ImageLoadTask implements Runnable {
    public final ImageCanvas canvas;
    private final String sizedUrl;
    private final String fallbackUrl;

    public ImageLoadTask(ImageCanvas canvas, String url, String fallbackUrl) {
        this.canvas = canvas;
        this.sizedUrl = url;
        this.fallbackUrl = fallbackUrl;
    }

    public final void run() {
        StreamProvider loader = new HttpLoader();

        // Try to load the scaled JPEG first
        try {
            InputStream in = loader.open(sizedUrl);
            // image is written here and read by paint on the UI thread; repaint only queues a
            // later paint.
            canvas.image = Image.createImage(in);
            in.close();
            canvas.repaint();
        } catch (IOException e) {
            // Fall back to 128x128 version
            try {
                InputStream in2 = loader.open(fallbackUrl);
                canvas.image = Image.createImage(in2);
                in2.close();
                canvas.repaint();
            } catch (IOException e2) {
                // Both failed, go back
                canvas.host.goBack();
            }
        }
    }

    static {
        MultiME.classLoaded("v");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("v");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
