/*
 * Adds a parallax effect to the feed header. On each scroll callback it measures how far the
 * header image, or the title when the image is GONE, has been clipped out of view, and moves that
 * view down by two-thirds of the distance.
 */
package com.brirolia.news;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

class ScrollParallaxListener implements AbsListView.OnScrollListener {
	final RSSViewerActivity activity;
    int lastScrollTop;

	ScrollParallaxListener(RSSViewerActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		final View pinnedView;
		if (activity.headerImage.getVisibility() != View.GONE)
			pinnedView = activity.headerImage;
		else
			pinnedView = activity.headerTitle;

		final Rect bounds = new Rect();
		pinnedView.getLocalVisibleRect(bounds);
		// The visible rect's top is the clipped-off amount; its sign is flipped here so the offset
		// is non-negative.
		if(bounds.top < 0){
			bounds.top = -bounds.top;
		}

		// setY is called only when the offset changed, which skips repeated calls on unchanged
		// frames.
		if (lastScrollTop != bounds.top) {
			lastScrollTop = bounds.top;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // For example, 30 px clipped gives setY(20). setY exists from Honeycomb on, so
                // older devices get no parallax.
                pinnedView.setY((float)( lastScrollTop /1.5));
			}
		}
	}
}
