/*
 * Handles taps on the feed list by opening a URL through the activity's CustomTabsLauncher. Header
 * rows open the publication's own link; other rows open their item's link.
 */
package com.brirolia.news;

import android.view.View;
import android.widget.AdapterView;

import com.brirolia.rss.RssItem;

class RssItemClickListener implements AdapterView.OnItemClickListener {
	final RSSViewerActivity activity;

	RssItemClickListener(RSSViewerActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String articleUrl;
		if (position < activity.listView.getHeaderViewsCount())
			articleUrl = activity.publication.getLink();
		else {
			// Adapter indexes exclude headers. With 1 header, tapped position 3 maps to adapter
			// item 2.
			final RssItem item = activity.adapter.getItem(position - activity.listView.getHeaderViewsCount());
			articleUrl = item.getLink();
		}

		activity.helper.openUrl(activity, activity.publication, articleUrl);
	}
}
