/*
 * Plain holder for a latitude and a longitude integer, with no behaviour of its own.
 */
package unnamed;

import multime.MultiME;

public final class Point {
	int latitude;
	int longitude;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dr");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dr");
	}
}
