/*
 * Stand-in: hands out the one shared stand-in Tracker.
 */
package analytics.tracking;

import android.content.Context;

public final class Trackers {
    private static final Tracker TRACKER = new Tracker();

    private Trackers() {
    }

    public static Tracker getTracker(Context context) {
        return TRACKER;
    }
}
