package com.brirolia.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for RssItem; newArray lets Parcel build typed arrays.
 */
final class RssItemCreator implements Parcelable.Creator<RssItem> {
    @Override
    public RssItem createFromParcel(Parcel x) {
        // Builds the item by reading fields in writeToParcel order.
        return new RssItem(x);
    }

    @Override
    public RssItem[] newArray(int size) {
        return new RssItem[size];
    }
}
