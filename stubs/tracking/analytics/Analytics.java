/*
 * Stand-in for the second analytics client: the service is not here. It logs like the stand-in
 * Tracker, under the same tag, and adds outbound links.
 */
package tracking.analytics;

import android.content.Context;

import analytics.tracking.Tracker;
import tracking.analytics.model.LinkSource;

public final class Analytics extends Tracker {
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance(Context context) {
        return INSTANCE;
    }

    public void trackLink(String url, LinkSource source) {
        log("link " + source + " " + url);
    }
}
