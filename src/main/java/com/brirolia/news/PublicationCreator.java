/*
 * Rebuilds Publication objects from a Parcel for the Parcelable machinery, and makes typed arrays
 * of the requested size.
 */
package com.brirolia.news;

import android.os.Parcel;
import android.os.Parcelable;

final class PublicationCreator implements Parcelable.Creator<Publication> {
    @Override
    public Publication createFromParcel(Parcel in) {
        return new Publication(in);
    }

    @Override
    public Publication[] newArray(int size) {
        return new Publication[size];
    }
}
