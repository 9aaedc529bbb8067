/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: the settings registry; e().a(setting) gives a setting's value.
 */
package com.google.android.gms.internal.ads;

public final class Aea {
    private static final Aea INSTANCE = new Aea();

    public static Aea e() {
        return INSTANCE;
    }

    public final Object a(ka setting) {
        return setting.a;
    }
}
