/*
 * Holds one parsed feed: its channel fields, an optional image and image URL, its ordered RssItem
 * list, and per-feed settings (base URL, date format, link replacement, cookie, image-scan flags)
 * used during parsing and display. It is Parcelable so it can pass through an Intent or Bundle.
 * writeToParcel and readFromParcel must keep exactly the same field order and types. A null date
 * is written as 0 and read back as null.
 */
package com.brirolia.rss;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RssFeed implements Parcelable {
    /**
     * The "description" field is parcelled but has no accessor.
     */
    private String title, channelDescription, description, cookie, baseUrl, dateFormat;
    private Bitmap image;
    private Date date;
    private String linkReplacement;
    /**
     * Starts empty rather than null. readFromParcel replaces it with the list read from the
     * parcel.
     */
    private List<RssItem> items = new ArrayList<>();
    private String imageUrl;

    private boolean skipItemImageScan;
    private boolean hasItemImages;

    public RssFeed() {

    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public void addItem(RssItem item) {
        items.add(item);
    }

    public boolean isSeparator() {
        // A date format of "-" marks a separator feed.
        return "-".equals(dateFormat);
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public List<RssItem> getItems() {
        // Returns the live list, so changes callers make to it change the feed itself.
        return items;
    }

    /**
     * Empties the list in place, so a list obtained earlier from getItems is emptied too.
     */
    public void clearItems() {
        this.items.clear();
    }


    public String getLinkReplacement() {
        return linkReplacement;
    }

    public void setLinkReplacement(String linkReplacement) {
        this.linkReplacement = linkReplacement;

    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }


    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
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


    public void setHasItemImages(boolean hasItemImages) {
        this.hasItemImages = hasItemImages;
    }

    public boolean hasItemImages() {
        return hasItemImages;
    }

    public void setSkipItemImageScan(boolean skipItemImageScan) {
        this.skipItemImageScan = skipItemImageScan;
    }

    public boolean isSkipItemImageScan() {
        return skipItemImageScan;
    }

    //// PARCELABLE INFLATION

    public static final Creator<RssFeed> CREATOR = new RssFeedCreator();

    public RssFeed(Parcel in) {
        // this() runs the field initializers, and readFromParcel then overwrites every field.
        this();
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(channelDescription);
        parcel.writeString(description);
        // 0 stands for no date, so a date exactly at the epoch also comes back as null.
        parcel.writeLong(date == null ? 0 : date.getTime());
        parcel.writeString(imageUrl);
        // writeValue writes the Bitmap and each RssItem in the list as Parcelables.
        parcel.writeValue(image);
        parcel.writeValue(items);
        // Booleans are written as bytes 1 and 0; reading treats any nonzero byte as true.
        parcel.writeByte((byte) (skipItemImageScan ? 1 : 0));
        parcel.writeByte((byte) (hasItemImages ? 1 : 0));
        parcel.writeString(baseUrl);
        parcel.writeString(dateFormat);
        parcel.writeString(linkReplacement);
        parcel.writeString(cookie);
    }

    @SuppressWarnings("unchecked")
    private void readFromParcel(Parcel parcel) {
        title = parcel.readString();
        channelDescription = parcel.readString();
        description = parcel.readString();
        long date = parcel.readLong();
        this.date = (date == 0 ? null : new Date(date));
        imageUrl = parcel.readString();
        image = (Bitmap)parcel.readValue(Bitmap.class.getClassLoader());
        // RssItem's class loader lets the parcel find RssItem.CREATOR to rebuild each item.
        items = (List<RssItem>)parcel.readValue(RssItem.class.getClassLoader());
        skipItemImageScan = parcel.readByte() != 0;
        hasItemImages = parcel.readByte() != 0;
        baseUrl = parcel.readString();
        dateFormat = parcel.readString();
        linkReplacement = parcel.readString();
        cookie = parcel.readString();
    }
}
