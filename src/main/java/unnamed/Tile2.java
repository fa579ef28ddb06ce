/*
 * One cached map tile: its row-major grid index and zoom level, the world-pixel position of its
 * top-left corner, and a one-element image slot that MapCanvas2 draws.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

final class Tile2
  {
    public int pixelX;
	public int pixelY;
	public int index;
	public int level;
    public Image[] images = new Image[1];

	static {
		MultiME.classLoaded("ce");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ce");
	}

	public static void staticSuperCleaningRoutine() {}
  }
