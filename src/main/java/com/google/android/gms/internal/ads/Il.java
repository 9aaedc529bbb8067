/*
 * Registers one shared receiver for screen on, screen off and user present broadcasts. A flag read
 * once from a Boolean setting decides whether later register and unregister calls go straight to a
 * Context or only update a weak map of receivers and filters. The private dispatch method forwards
 * an intent to each mapped receiver whose filter lists its action, and a static bridge lets other
 * classes in the package reach it. Before a(Context) has run, the flag is false, so calls go to
 * the Context.
 */
package com.google.android.gms.internal.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.WeakHashMap;

@Eh
public final class Il {
    /**
     * Application context when one is available, otherwise the context that was passed in.
     */
    private Context e;
    /**
     * Set after the shared receiver is registered, so a(Context) registers only once.
     */
    private boolean c = false;
    /**
     * Weak keys let a receiver drop out of dispatch once nothing else holds it.
     */
    private final Map<BroadcastReceiver, IntentFilter> b = new WeakHashMap();
    private final BroadcastReceiver a = new Jl(this);
    /**
     * Read once in a(Context); it selects between map-based and Context-based registration.
     */
    private boolean d;

    private final void a(Context context, Intent intent) {
        synchronized (this) {
            // Matching looks only at the action; the categories and data in the filter are not
            // checked.
            for (Map.Entry<BroadcastReceiver, IntentFilter> entry : this.b.entrySet()) {
                if (entry.getValue().hasAction(intent.getAction())) {
                    entry.getKey().onReceive(context, intent);
                }
            }
        }
    }

    static void access$000(Il il, Context context, Intent intent) {
        il.a(context, intent);
    }

    public final synchronized void a(Context context) {
        if (!this.c) {
            this.e = context.getApplicationContext();
            if (this.e == null) {
                this.e = context;
            }
            va.a(this.e);
            ka setting = va.Oc;
            this.d = ((Boolean) Aea.e().a(setting)).booleanValue();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            this.e.registerReceiver(this.a, filter);
            this.c = true;
        }
    }

    public final synchronized void a(Context context, BroadcastReceiver broadcastReceiver) {
        if (this.d) {
            this.b.remove(broadcastReceiver);
        } else {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * In map mode the receiver is only stored, and it gets intents only through the dispatch
     * method.
     */
    public final synchronized void a(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (this.d) {
            this.b.put(broadcastReceiver, intentFilter);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }
}
