/*
 * Parcelable.Creator behind RssFeed.CREATOR: it rebuilds a feed through RssFeed(Parcel) and
 * allocates typed arrays.
 */
package com.brirolia.rss;

import android.os.Parcel;
import android.os.Parcelable;

final class RssFeedCreator implements Parcelable.Creator<RssFeed> {
    @Override
    public RssFeed createFromParcel(Parcel x) {
        return new RssFeed(x);
    }

    @Override
    public RssFeed[] newArray(int size) {
        return new RssFeed[size];
    }
}
