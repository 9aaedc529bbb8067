/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: a setting and its default value.
 */
package com.google.android.gms.internal.ads;

public final class ka {
    final Object a;

    ka(Object defaultValue) {
        this.a = defaultValue;
    }
}
