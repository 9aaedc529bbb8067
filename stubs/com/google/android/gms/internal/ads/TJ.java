/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: a callback that takes one object.
 */
package com.google.android.gms.internal.ads;

public interface TJ {
    void a(Object obj);
}
