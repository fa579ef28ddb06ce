/*
 * A named landmark holding north, east and direction values; getBaseName gives the name without
 * its bracketed suffix.
 */
package unnamed;

import multime.MultiME;

public final class Place2 {
	String name;
	int east;
	int direction;
	int north;

	final String getBaseName() {
		// Character 91 is '[', so "Abc[x]" becomes "Abc", and a name without '[' is returned
		// unchanged.
		final int index = this.name.indexOf(91);
		if (index < 0) {
			return this.name;
		}
		return this.name.substring(0, index);
	}

	/**
	 * Arguments come as name, north, east, direction.
	 */
	Place2(final String name, final int north, final int east, final int direction) {
		this.name = name;
		this.north = north;
		this.east = east;
		this.direction = direction;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dv");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dv");
	}
}
