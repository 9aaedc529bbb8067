/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: the value that ll builds, holding copies of its three lists.
 */
package com.google.android.gms.internal.ads;

import java.util.ArrayList;
import java.util.List;

public final class il {
    public final List<String> a;
    public final List<Double> b;
    public final List<Double> c;

    il(ll builder) {
        this.a = new ArrayList<>(builder.a);
        this.b = new ArrayList<>(builder.b);
        this.c = new ArrayList<>(builder.c);
    }
}
