package com.brirolia.rss;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Feed header plus its items; the parcel layout is fixed by writeToParcel and readFromParcel,
 * which must list fields in the same order.
 */
public class RssFeed implements Parcelable {
    /**
     * The "description" field is parcelled but has no accessor; getDescription and setDescription
     * use description2.
     */
    private String title, link, description, copyright, subtitle, category;
    private Bitmap image;
    private Date date;
    private String description2;
    private List<RssItem> items = new ArrayList<>();
    private String author;

    private boolean visible;
    private boolean loaded;

    public RssFeed() {

    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void addItem(RssItem item) {
        items.add(item);
    }

    public boolean isSeparator() {
        // A category of "-" marks a separator entry.
        return "-".equals(category);        // a category of "-" marks a separator entry
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }


    /**
     * Returns the live list, so callers' changes alter this feed.
     */
    public List<RssItem> getItems() {
        return items;
    }

    public void clearItems() {
        this.items.clear();
    }


    public String getDescription() {
        return description2;
    }

    public void setDescription(String description) {
        this.description2 = description;

    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    //// PARCELABLE INFLATION

    public static final Creator<RssFeed> CREATOR = new RssFeedCreator();

    public RssFeed(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(link);
        parcel.writeString(description);
        // A missing date is written as 0, and 0 reads back as null, so a date at exactly the epoch
        // also comes back null.
        parcel.writeLong(date == null ? 0 : date.getTime());
        parcel.writeString(author);
        parcel.writeValue(image);
        // writeValue carries the list's element type, so items must stay Parcelable; readValue
        // uses RssItem's class loader to rebuild them.
        parcel.writeValue(items);
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeByte((byte) (loaded ? 1 : 0));
        parcel.writeString(subtitle);
        parcel.writeString(category);
        parcel.writeString(description2);
        parcel.writeString(copyright);
    }

    @SuppressWarnings("unchecked")
    private void readFromParcel(Parcel parcel) {
        title = parcel.readString();
        link = parcel.readString();
        description = parcel.readString();
        long date = parcel.readLong();
        this.date = (date == 0 ? null : new Date(date));
        author = parcel.readString();
        image = (Bitmap)parcel.readValue(Bitmap.class.getClassLoader());
        // Replaces the list created by the field initializer.
        items = (List<RssItem>)parcel.readValue(RssItem.class.getClassLoader());
        visible = parcel.readByte() != 0;
        loaded = parcel.readByte() != 0;
        subtitle = parcel.readString();
        category = parcel.readString();
        description2 = parcel.readString();
        copyright = parcel.readString();
    }
}
