/*
 * One feed entry: its text fields plus a publication date, with Parcelable support. Two items are
 * equal when they share a non-null guid, so guid-based collections treat repeated entries as one.
 * An item without a guid equals only itself, and its hashCode falls back to identity to stay
 * consistent with equals.
 */
package com.brirolia.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class RssItem implements Parcelable {
    private String description, link, guid, imageUrl, author, dateText, title;
    private Date pubDate;

    public RssItem() {
    }


    public String getAuthor() {
        return author;
    }

    public void setPubDate(Date date) {
        this.pubDate = date;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;

    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // A null guid on this item gives false even if the other item's guid is also null, unless
        // both are the same instance.
        if (this.getGuid() == null || !(other instanceof RssItem)) {
            return false;
        }
        return this.getGuid().equals(((RssItem)other).getGuid());
    }

    @Override
    public int hashCode() {
        // Matches equals: the guid's hash when present, the identity hash otherwise.
        return this.getGuid() != null ? this.getGuid().hashCode() : super.hashCode();
    }

    public Date getPubDate() {
        return pubDate;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getDateText() {
        return dateText;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    //// PARCELABLE INFLATION

    public static final Creator<RssItem> CREATOR = new RssItemCreator();

    public RssItem(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The date text is not parcelled, so it is null after a round trip through a Parcel.
        parcel.writeString(title);
        // The order here must match readFromParcel field for field.
        parcel.writeString(description);
        parcel.writeString(link);
        // 0 stands for no date and is read back as null, so an epoch-exact date is lost.
        parcel.writeLong(pubDate == null ? 0 : pubDate.getTime());
        parcel.writeString(author);
        parcel.writeString(imageUrl);
        parcel.writeString(guid);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; dateText stays null.
     */
    private void readFromParcel(Parcel parcel) {
        title = parcel.readString();
        description = parcel.readString();
        link = parcel.readString();
        long date = parcel.readLong();
        pubDate = (date == 0 ? null : new Date(date));
        author = parcel.readString();
        imageUrl = parcel.readString();
        guid = parcel.readString();
    }
}
