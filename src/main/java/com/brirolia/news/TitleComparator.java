/*
 * Orders publications by title using the given Collator, and falls back to sort name when the
 * titles compare equal.
 */
package com.brirolia.news;

import java.text.Collator;
import java.util.Comparator;

class TitleComparator implements Comparator<Publication> {
    final MainListView owner;
    final Collator collator;

    TitleComparator(MainListView owner, Collator collator) {
        this.owner = owner;
        this.collator = collator;
    }

    @SuppressWarnings("null")
    @Override
    public int compare(Publication lhs, Publication rhs) {
        int result = collator.compare(lhs.getTitle(), rhs.getTitle());
        if (result != 0) return result;
        // Collator.compare throws on null, so titles must be non-null, and so must sort names
        // whenever the titles tie.
        return collator.compare(lhs.getSortName(), rhs.getSortName());
    }
}
