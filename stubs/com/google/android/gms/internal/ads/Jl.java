/*
 * Stand-in for a part of the Google Play services ads library, which is not served here: the receiver that Il registers; it hands each broadcast to Il.
 */
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class Jl extends BroadcastReceiver {
    private final Il a;

    Jl(Il il) {
        this.a = il;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Il.access$000(this.a, context, intent);
    }
}
