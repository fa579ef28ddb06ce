/*
 * Bundles a count with an array of Polyline2 segments; nothing here ties count to the array
 * length.
 */
package unnamed;

import multime.MultiME;

public final class RouteGroup {
	int count;
	Polyline2[] segments;

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dp");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dp");
	}
}
