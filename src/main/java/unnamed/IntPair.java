package unnamed;

import multime.MultiME;

public final class IntPair {
	int offsetY;
	int offsetX;

	/**
	 * Takes offsetY first, then offsetX.
	 */
	IntPair(final int offsetY, final int offsetX) {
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
