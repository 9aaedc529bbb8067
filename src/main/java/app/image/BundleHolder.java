package app.image;

import android.os.Bundle;

/**
 * Keeps one Bundle in memory from a screen's onSaveInstanceState to the next onCreate, for data
 * such as bitmaps that is too large to travel in the saved state.
 */
public final class BundleHolder {
    /**
     * A single process-wide holder, so anything held is lost when the process dies.
     */
    private static final BundleHolder INSTANCE = new BundleHolder();

    private Bundle bundle;

    public static BundleHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any bundle that has not yet been consumed.
     */
    public synchronized void addBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /** Returns the held bundle once, then null until another is added. */
    public synchronized Bundle consumeBundle() {
        Bundle held = bundle;
        bundle = null;
        return held;
    }
}
