/*
 * Mutable pair of x and y offsets, both package-visible, so callers read and write them directly.
 */
package unnamed;

import multime.MultiME;

public final class IntPair {
	int offsetY;
	int offsetX;

	/**
	 * Takes offsetX first, then offsetY.
	 */
	IntPair(final int offsetX, final int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ea");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("ea");
	}
}
