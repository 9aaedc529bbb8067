/*
 * Dialog button handler that opens the address held in the cookies_url string resource with an
 * ACTION_VIEW intent, started from the owner activity.
 */
package com.brirolia.news;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.brirolia.premsa.app.WLS.R;

class CookieSettingsListener implements DialogInterface.OnClickListener {
    final MainListView owner;

    CookieSettingsListener(MainListView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no installed app can handle the parsed URI, startActivity throws
        // ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.getString(R.string.cookies_url)));
        owner.startActivity(browserIntent);
    }
}
