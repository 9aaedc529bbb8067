/*
 * Dialog button handler that records consent by setting the cookiesAccepted flag to true in the
 * SharedPreferences it was given.
 */
package com.brirolia.news;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class CookieAcceptListener implements DialogInterface.OnClickListener {
    final MainListView owner;
    final SharedPreferences prefs;

    CookieAcceptListener(MainListView owner, SharedPreferences prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // apply() writes to disk asynchronously, so this returns before the value is stored on
        // disk.
        prefs.edit().putBoolean("cookiesAccepted", true)
                .apply();
    }
}
