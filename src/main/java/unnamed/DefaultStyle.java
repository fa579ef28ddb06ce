/*
 * A PolygonShape that returns one fixed colour constant from both colour getters; its constructors
 * only pass through to PolygonShape.
 */
package unnamed;

import multime.MultiME;

public final class DefaultStyle extends PolygonShape {
	public DefaultStyle() {
	}

	public DefaultStyle(final ChunkBuffer owner) {
		super(owner);
	}

	public final int getColor2() {
		return 13750477;
	}

	public final int getColor() {
		return 13750477;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("e");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("e");
	}
}
