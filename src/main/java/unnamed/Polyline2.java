/*
 * Holds an array of Point values that make up one polyline.
 */
package unnamed;

import multime.MultiME;

public final class Polyline2 {
	Point[] points;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dq");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dq");
	}
}
