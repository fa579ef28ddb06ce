package unnamed;

import java.io.InputStream;

import multime.MultiME;

/**
 * Reads data from the device resource system.
 */
public final class ResourceLoader implements StreamProvider {

	static {
		MultiME.classLoaded("g");
	}

	/**
	 * Opens a resource below /res/.
	 */
	public final InputStream open(String path) {
		return MultiME.getResourceAsStream(getClass(), "/res/" + path, "g");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("g");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
