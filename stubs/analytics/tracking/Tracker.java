/*
 * Stand-in for the analytics service's tracker: the service is not here. Each call is written to
 * the Android log under the tag "Tracking", so that a run shows what the app tracks.
 */
package analytics.tracking;

import android.util.Log;

public class Tracker {
    public static final String TAG = "Tracking";

    public enum EventType {
        link
    }

    protected Tracker() {
    }

    protected void log(String line) {
        Log.i(TAG, line);
    }

    public void track(String path) {
        log("track " + path);
    }

    public void trackEvent(String value, EventType type) {
        log("event " + type + " " + value);
    }

    public void setCustomVariable(int index, String name, String value) {
        log("variable " + index + " " + name + "=" + value);
    }

    public void setScreenResolution(int width, int height) {
        log("resolution " + width + "x" + height);
    }
}
