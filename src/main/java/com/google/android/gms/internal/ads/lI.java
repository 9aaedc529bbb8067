/*
 * Writes the list it was built with into a Bundle under the key "ad_types".
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;

import java.util.ArrayList;

final class lI implements TJ {
    private final ArrayList<String> a;

    lI(ArrayList<String> arrayList) {
        this.a = arrayList;
    }

    public final void a(Object obj) {
        ((Bundle) obj).putStringArrayList("ad_types", this.a);
    }
}
