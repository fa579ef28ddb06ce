package unnamed;

import multime.MultiME;

/**
 * A walking link between two named places: duration in minutes and distance in metres, -1 when
 * unknown.
 */
final class Link2 {
    static {
        MultiME.classLoaded("dx");
    }

    String fromName;
    String toName;
    int duration;
    int distance;

    Link2(String fromName, String toName, int duration, int distance) {
        this.fromName = fromName;
        this.toName = toName;
        this.duration = duration;
        this.distance = distance;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dx");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
