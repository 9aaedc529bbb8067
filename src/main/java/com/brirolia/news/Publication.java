/*
 * Parcelable model of one publication: its name, title and sort name, its site link and feed URL,
 * feed parsing options, logo data and per-user state such as clicks and the favorite flag. An
 * object is built either from name, title and link, with the remaining fields set through setters,
 * or from a Parcel through the Parcel constructor, and CREATOR is what Android uses to unparcel
 * it. writeToParcel and readFromParcel must keep the same field order and types, because a Parcel
 * holds values without field names.
 */
package com.brirolia.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Modelo de una publicación.
 */
public class Publication implements Parcelable {

    /**
     * Used in the preference keys for clicks and favorites; it falls back to title when the
     * constructor receives null.
     */
    private String name;
    private String title;
    private String sortName;
    private String link;
    private String feedUrl;
    private String dateFormat;
    private String linkReplacement;
    private String cookie;
    private String filterText;
    private String logo;
    /**
     * A value of 0 means the logo is drawn without a border; any other value is used by
     * RSSViewerActivity as the border color.
     */
    private int logoBackground;
    /**
     * Held in memory only; PublicationPrefs.saveClicks stores it separately.
     */
    private int clicks;
    private boolean favorite;
    private boolean skipItemImageScan;
    private boolean desktopUserAgent;

    public Publication(Parcel in) {
        readFromParcel(in);
    }

    public Publication(String name, String title, String link) {
        // Publication(null, "X", link) gets the name "X"; if name and title are both null, name
        // stays null.
        this.name = name != null ? name : title;
        this.title = title;
        this.link = link;
    }

    /**
     * The read order must match writeToParcel exactly: ten strings, two ints, then three bytes for
     * the booleans.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        title = in.readString();
        sortName = in.readString();
        link = in.readString();
        feedUrl = in.readString();
        dateFormat = in.readString();
        linkReplacement = in.readString();
        cookie = in.readString();
        filterText = in.readString();
        logo = in.readString();
        logoBackground = in.readInt();
        clicks = in.readInt();
        // Booleans are carried as bytes, and any nonzero byte reads as true.
        favorite = in.readByte() != 0;
        skipItemImageScan = in.readByte() != 0;
        desktopUserAgent = in.readByte() != 0;
    }

    // Getters y Setters
    public int getClicks() { return clicks; }
    public void setClicks(int clicks) { this.clicks = clicks; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public String getName() { return name; }
    public void setLogoBackground(int logoBackground) { this.logoBackground = logoBackground; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public void setSkipItemImageScan(boolean skipItemImageScan) { this.skipItemImageScan = skipItemImageScan; }
    public String getFeedUrl() { return feedUrl; }
    public void setDateFormat(String dateFormat) { this.dateFormat = dateFormat; }
    public void setDesktopUserAgent(boolean desktopUserAgent) { this.desktopUserAgent = desktopUserAgent; }
    public String getCookie() { return cookie; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getDateFormat() { return dateFormat; }
    public void setFilterText(String text) { this.filterText = text; }
    public int getLogoBackground() { return logoBackground; }
    public void setLinkReplacement(String linkReplacement) { this.linkReplacement = linkReplacement; }
    public void setSortName(String sortName) { this.sortName = sortName; }

    /**
     * Determina si el logo empieza por '!'.
     */
    public boolean isLogoForced() {
        // A leading '!' marks the logo as forced, and RSSViewerActivity then skips the feed's own
        // image and goes straight to this logo.
        return logo != null && logo.startsWith("!");
    }

    /** Devuelve el logo sin el signo '!' si está forzado. */
    public String getLogo() {
        // "!abc.png" returns "abc.png"; a value without '!' and a null value are returned
        // unchanged.
        if (logo != null && logo.startsWith("!")) {
            return logo.substring(1);
        }
        return logo;
    }

    public String getFilterText() { return filterText; }
    public String getLinkReplacement() { return linkReplacement; }
    public String getSortName() { return sortName; }
    public String getTitle() { return title; }
    public String getLink() { return link; }
    public boolean isFavorite() { return favorite; }
    public boolean isSkipItemImageScan() { return skipItemImageScan; }
    public boolean isDesktopUserAgent() { return desktopUserAgent; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(sortName);
        dest.writeString(link);
        dest.writeString(feedUrl);
        dest.writeString(dateFormat);
        dest.writeString(linkReplacement);
        dest.writeString(cookie);
        dest.writeString(filterText);
        dest.writeString(logo);
        dest.writeInt(logoBackground);
        dest.writeInt(clicks);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeByte((byte) (skipItemImageScan ? 1 : 0));
        dest.writeByte((byte) (desktopUserAgent ? 1 : 0));
    }

    public static final Parcelable.Creator<Publication> CREATOR = new PublicationCreator();
}
