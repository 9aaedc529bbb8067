/*
 * Orders feed items newest first by publication date. An item with no date counts as time 0, so it
 * sorts after every item dated after the epoch.
 */
package com.brirolia.rss;

import java.util.Comparator;

final class PubDateComparator implements Comparator<RssItem> {
    @Override
    public int compare(RssItem x, RssItem y) {
        long xTime = x.getPubDate() == null ? 0 : x.getPubDate().getTime();
        long yTime = y.getPubDate() == null ? 0 : y.getPubDate().getTime();
        // The two values are compared directly instead of subtracted, which avoids long overflow
        // and an int cast.
        return yTime < xTime ? -1 : (yTime == xTime ? 0 : 1);
    }
}
