/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: the settings Il reads; a(Context) would load their stored values, and the stand-in keeps the defaults.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class va {
    /** Whether Il keeps the receivers and dispatches to them itself. */
    public static final ka Oc = new ka(Boolean.TRUE);

    private va() {
    }

    public static void a(Context context) {
    }
}
