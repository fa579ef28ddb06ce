/*
 * Turns integer values into display strings for coordinates, durations and distances, and folds an
 * angle back toward the 0 to 360 range.
 */
package unnamed;

import multime.MultiME;

public final class Formatter {

    static {
        MultiME.classLoaded("de");
    }

    public static String formatLatitude(int latitudeValue) {
        return formatCoordinate(42, 20, (1200 - latitudeValue - 1) * 1);
    }

    public static String formatLongitude(int longitudeValue) {
        return formatCoordinate(23, 20, (longitudeValue) * 1);
    }

    /**
     * Splits value into whole units of 60 and a remainder, adds the units to brokenPart and splits
     * again; e.g. formatLongitude(130) gives deg 2, dec 10, min 22, degrees 0, so "23°22'10\"".
     */
    private static String formatCoordinate(int base, int brokenPart, int value) {
        int deg = value / 60;
        int dec = value - deg * 60;

        int min = brokenPart + deg;
        int degrees = min / 60;
        int decimals = min - degrees * 60;

        return "" + (base + degrees) + "\u00B0" + (decimals) + "'" + dec + "\"";
    }

    /**
     * Zero parts are left out: 125 gives "2 h 5 min", 120 gives "2 h " and 0 an empty string.
     */
    public static String formatDuration(int minutes) {
        int hours = minutes / 60;
        int min = minutes - hours * 60;
        String h = "";
        if (hours > 0) {
            h += (hours + " h ");
        }
        if (min > 0) {
            h += (min + " min");
        }
        return h;
    }

    public static String formatDistance(int distance) {
        int kilometers = distance / 1000;
        int meters = distance - kilometers * 1000;
        String h = "";
        if (kilometers > 0) {
            h += (kilometers + " km ");
        }
        if (meters > 0) {
            h += (meters + " m");
        }
        return h;
    }

    /**
     * Only one correction is made, so 370 becomes 10 and -10 becomes 350, while 360 stays 360.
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
        MultiME.classLoaded("de");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
