package com.brirolia.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Modelo de una publicación.
 */
public class Publication implements Parcelable {

    private String name;
    private String title;
    private String sortName;
    private String link;
    private String feedUrl;
    private String description;
    private String category;
    private String iconUrl;
    private String filterText;
    private String key;
    private int order;
    private int clicks;
    private boolean favorite;
    private boolean read;
    private boolean hidden;

    public Publication(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Falls back to the title when no name is given; name is later used as a preference key and in
     * tracking paths, so it should not stay null when a title exists.
     */
    public Publication(String name, String title, String link) {
        this.name = name != null ? name : title;
        this.title = title;
        this.link = link;
    }

    /**
     * Field order here must match writeToParcel exactly; reordering or adding a field on only one
     * side shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        title = in.readString();
        sortName = in.readString();
        link = in.readString();
        feedUrl = in.readString();
        description = in.readString();
        category = in.readString();
        iconUrl = in.readString();
        filterText = in.readString();
        key = in.readString();
        order = in.readInt();
        clicks = in.readInt();
        // Booleans travel as one byte each, where any non-zero byte reads back as true.
        favorite = in.readByte() != 0;
        read = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    // Getters y Setters
    public int getClicks() { return clicks; }
    public void setClicks(int clicks) { this.clicks = clicks; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public String getName() { return name; }
    public void setOrder(int order) { this.order = order; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setRead(boolean read) { this.read = read; }
    public String getFeedUrl() { return feedUrl; }
    public void setDescription(String description) { this.description = description; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public String getIconUrl() { return iconUrl; }
    public void setKey(String key) { this.key = key; }
    public String getDescription() { return description; }
    public void setFilterText(String text) { this.filterText = text; }
    public int getOrder() { return order; }
    public void setCategory(String category) { this.category = category; }
    public void setSortName(String sortName) { this.sortName = sortName; }

    /**
     * Determina si la llave empieza por '!'.
     */
    public boolean isNegated() {
        return key != null && key.startsWith("!");
    }

    /** Devuelve la llave sin el signo '!' si está negada. */
    public String getKey() {
        if (key != null && key.startsWith("!")) {
            return key.substring(1);
        }
        return key;
    }

    public String getFilterText() { return filterText; }
    public String getCategory() { return category; }
    public String getSortName() { return sortName; }
    public String getTitle() { return title; }
    public String getLink() { return link; }
    public boolean isFavorite() { return favorite; }
    public boolean isRead() { return read; }
    public boolean isHidden() { return hidden; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(sortName);
        dest.writeString(link);
        dest.writeString(feedUrl);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(iconUrl);
        dest.writeString(filterText);
        dest.writeString(key);
        dest.writeInt(order);
        dest.writeInt(clicks);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public static final Parcelable.Creator<Publication> CREATOR = new PublicationCreator();
}
