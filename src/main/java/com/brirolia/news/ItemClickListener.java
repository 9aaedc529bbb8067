/*
 * Handles a tap on a publication in the main list. It counts the click, saves it, re-sorts by
 * usage when sortMode is 0 and logs an analytics event. It then opens the publication through the
 * owner's helper when there is no feed URL, or otherwise in RSSViewerActivity with the publication
 * passed as an extra.
 */
package com.brirolia.news;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tracking.analytics.Analytics;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final MainListView owner;

    ItemClickListener(MainListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final MainListView.PublicationAdapter adapter = (MainListView.PublicationAdapter) parent.getAdapter();
        Publication publication = adapter.getItem(position);
        // The count goes up before it is saved, so the stored value and the usage sort both see
        // the new total.
        publication.setClicks(publication.getClicks() + 1);
        PublicationPrefs.saveClicks(owner, publication);

        if (owner.sortMode == 0) {
            owner.sortByUsage();
        }
        adapter.notifyDataSetChanged();
        Analytics.getInstance(owner).track(
                "Papper/"
                        + publication.getName());
        if (publication.getFeedUrl() == null) {
            owner.helper.openPublication(owner, publication);
        } else {
            Intent i = new Intent(owner, RSSViewerActivity.class);
            // The key is the Publication class name, which is the key RSSViewerActivity.onCreate
            // reads back.
            i.putExtra(Publication.class.getName(),
                    publication);

            owner.startActivityWithSlide(i);
        }
    }
}
