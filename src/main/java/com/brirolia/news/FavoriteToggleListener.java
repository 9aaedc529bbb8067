/*
 * Reacts to the favorite checkbox in a list row: it finds the row's publication through the
 * owner's list view and adapter, sets its favorite flag in memory and saves the flag under the
 * publication name.
 */
package com.brirolia.news;

import android.widget.CompoundButton;
import android.widget.ListView;

class FavoriteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainListView owner;

    FavoriteToggleListener(MainListView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final int position = owner.listView
                .getPositionForView(buttonView);
        // getPositionForView returns INVALID_POSITION when the button is not inside a list row,
        // and then nothing changes.
        if (position == ListView.INVALID_POSITION) {
            return;
        }
        final Publication publication = owner.adapter.getItem(position);
        publication.setFavorite(isChecked);
        PublicationPrefs.saveFavoriteLink(owner,
                publication.getName(), isChecked);
    }
}
