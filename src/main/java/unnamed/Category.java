/*
 * Holds one group of places with a title, sort order and icon; the icon is loaded in the
 * constructor and replaced by a drawn placeholder when loading fails.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class Category {
    static {
        MultiME.classLoaded("dh");
    }

    String title;
    Image icon;
    String iconName;
    int order;
    Place[] items;

    Category(String title, String iconResource, int code, int order, Place[] items) {
        this.title = title;
        try {
            // The resource path is built from the name, so "park" is loaded from "/park.png".
            icon = MultiME.createImage("/" + iconResource + ".png", "dh");
        } catch (IOException e) {
            // replace with default image
            Image defaultImage = Image.createImage(9, 9);
            Graphics g = defaultImage.getGraphics();
            g.setColor(0x00FF00);
            g.fillArc(0, 0, 9, 9, 0, 360);
            icon = Image.createImage(defaultImage);
        }
        this.items = items;
        this.iconName = iconResource;
        this.order = order;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dh");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
