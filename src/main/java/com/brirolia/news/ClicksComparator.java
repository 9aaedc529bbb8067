/*
 * Orders publications by click count, highest first; equal counts compare as 0.
 */
package com.brirolia.news;

import java.util.Comparator;

class ClicksComparator implements Comparator<Publication> {
    final MainListView owner;

    ClicksComparator(MainListView owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Publication lhs, Publication rhs) {
        int a = lhs.getClicks();
        int b = rhs.getClicks();
        // Reversed order: lhs 5 and rhs 2 give -1, so the publication with 5 clicks sorts first.
        return b<a ? -1 : b==a ? 0 : 1;
    }
}
