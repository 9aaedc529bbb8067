/*
 * Handles the favorites-only filter checkbox. Turning it on needs at least one publication marked
 * as favorite; otherwise a toast appears and the box is unchecked again. Once accepted, the flag
 * is stored on the activity and in preferences, and then the list is rebuilt and the adapter
 * notified.
 */
package com.brirolia.news;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.brirolia.premsa.app.WLS.R;

class FavoritesCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MainListView activity;
    final CheckBox checkBox;

    FavoritesCheckListener(MainListView activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        if (isChecked && !PublicationPrefs.hasFavorite(activity.publications)) {
            Toast.makeText(activity,
                            activity.getString(R.string.nofavorites),
                            Toast.LENGTH_SHORT)
                    .show();
            // If this listener is attached to checkBox, setChecked(false) calls it again with
            // false, which passes the guard and stores favoritesOnly as false.
            checkBox.setChecked(false);
            return;
        }
        activity.favoritesOnly = isChecked;
        PublicationPrefs.saveFavoritesActive(activity,
                isChecked);
        activity.refreshList();
        activity.adapter
                .notifyDataSetChanged();
    }
}
