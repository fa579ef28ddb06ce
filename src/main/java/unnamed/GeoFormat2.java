/*
 * Stateless text helpers that turn integer offsets into degree-minute-second strings, minutes into
 * hours and minutes, and metres into kilometres and metres, plus a one-step angle wrap.
 */
package unnamed;

import multime.MultiME;

public final class GeoFormat2 {
	public static String formatLatitude(final int latitude) {
		// Latitude counts down from 1199 seconds: latitude 0 gives 1199 s, which is 19 minutes 59
		// seconds; added to the base 20 minutes that makes 39, printed as 42°39'59".
		final String formatted = formatDms(42, 20, (1200 - latitude - 1) * 1);
		return formatted;
	}

	public static String formatLongitude(final int longitude) {
		final String formatted = formatDms(23, 8, longitude * 1);
		return formatted;
	}

	/**
	 * Example for longitude 100: 1 minute, 40 seconds, 9 total minutes and no carried degree, so
	 * the output is 23°9'40".
	 */
	private static String formatDms(final int baseDegrees, final int baseMinutes, final int offsetSeconds) {
		int carry = 0;
		final int minutes = offsetSeconds / 60;
		final int seconds = offsetSeconds - minutes * 60;
		final int totalMinutes = baseMinutes + minutes;
		final int degrees = totalMinutes / 60;
		final String result = "" + (baseDegrees + degrees) + "\u00b0" + (totalMinutes - degrees * 60) + "'" + seconds + "\"";
		return result;
	}

	/**
	 * Zero parts are left out, so 125 gives "2 h 5 min", 120 gives "2 h " and 0 gives an empty
	 * string.
	 */
	public static String formatDuration(final int minutes) {
		final int hours = minutes / 60;
		final int remainder = minutes - hours * 60;
		String text = "";
		if (hours > 0) {
			text = text + hours + " h ";
		}
		if (remainder > 0) {
			text = text + remainder + " min";
		}
		return text;
	}

	/**
	 * Same scheme as formatDuration: 1500 gives "1 km 500 m" and 0 gives an empty string.
	 */
	public static String formatDistance(final int meters) {
		final int kilometers = meters / 1000;
		final int leftover = meters - kilometers * 1000;
		String text = "";
		if (kilometers > 0) {
			text = text + kilometers + " km ";
		}
		if (leftover > 0) {
			text = text + leftover + " m";
		}
		return text;
	}

	/**
	 * Adds or subtracts 360 at most once: 370 gives 10, -10 gives 350, and 360 stays 360.
	 */
	public static int normalizeAngle(int degrees) {
		if (degrees > 360) {
			degrees -= 360;
		}
		if (degrees < 0) {
			degrees += 360;
		}
		return degrees;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("dy");
	}

	public static void staticSuperCleaningRoutine() {
	}

	static {
		MultiME.classLoaded("dy");
	}
}
