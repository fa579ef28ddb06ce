/*
 * Groups landmarks under a name and an icon, and keeps the icon file stem and a numeric id
 * alongside them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ObjectCategory {
	String name;
	Place2[] landmarks;
	Image icon;
	String fileName;
	int id;

	/**
	 * The reserved argument is not stored.
	 */
	ObjectCategory(final String name, final String iconFile, final int reserved, final int id, final Place2[] landmarks) {
		this.name = name;
		try {
			// Loads /<iconFile>.png; if that fails, a filled 9x9 circle is drawn instead, and
			// Image.createImage(base) turns the mutable drawing into an immutable image.
			this.icon = MultiME.createImage("/" + iconFile + ".png", "dw");
		} catch (IOException e) {
			final Image base = Image.createImage(9, 9);
			final Graphics g = base.getGraphics();
			g.setColor(65280);
			g.fillArc(0, 0, 9, 9, 0, 360);
			this.icon = Image.createImage(base);
		}
		this.landmarks = landmarks;
		this.fileName = iconFile;
		this.id = id;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dw");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dw");
	}
}
