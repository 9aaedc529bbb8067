/*
 * Turns raw feed text into usable values: it resolves URLs against a base URL, strips HTML to
 * plain text and parses dates. parseDate first tries the caller-set customDateFormat. It then
 * picks one of two fixed format lists by the shape of the string and returns the first successful
 * parse, or null.
 */
package com.brirolia.rss;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class FeedValueParser {

    /**
     * Tried in order with English day and month names. DateFormat.parse may stop before the end of
     * the text, so a longer pattern must come before any shorter pattern it starts with.
     */
    private static final SimpleDateFormat[] DATE_FORMATS = {
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH),
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH),
            new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.ENGLISH),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss zzz",Locale.ENGLISH),
            new SimpleDateFormat("EEE, dd  MMM yyyy HH:mm:ss zzz", Locale.ENGLISH),
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss.000 zzz", Locale.ENGLISH)
    };

    /**
     * Used for year-first strings whose fifth char is '-' or '/', such as the ISO-style first
     * pattern.
     */
    private static final SimpleDateFormat[] ALT_DATE_FORMATS = {
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH),
            new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH)
    };

    /**
     * Public and nullable. When it is set it is tried first, and a failed parse falls back to the
     * built-in lists.
     */
    public SimpleDateFormat customDateFormat;

    /**
     * Percent-encodes only the chars that need it, as UTF-8, and leaves all others as they are.
     */
    @SuppressWarnings("deprecation")
    private String encodeSpaces(String s) {
        boolean needsEncoding = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any control char, space or char above '~' triggers percent-encoding of that char
            // alone; "a b" becomes "a%20b", since URLEncoder's '+' for a space is replaced.
            if ((c <= ' ') || (c > '~'))  {
                needsEncoding = true;
                break;
            }
        }
        // Fast path: the same string comes back with no copy built.
        if (!needsEncoding) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c <= ' ') || (c > '~')) {
                try {
                    // For example, 'é' becomes "%C3%A9".
                    sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException ignored) { }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public String stripHtml(String html) {
        // Html.fromHtml interprets tags and entities; only the resulting plain text is kept.
        return Html.fromHtml(html).toString();
    }

    String resolveUrl(String url, String baseUrl) {
        if (url == null) {
            return null;
        }
        url = encodeSpaces(url.trim());
        // This check must come before the single-slash case, or a protocol-relative URL would be
        // joined to the base URL.
        if (url.startsWith("//")) {
            url = "http:" + url;
        }
        if (url.startsWith("/")) {
            url = baseUrl + url;
        }
        // Escaped ampersands left by the feed markup become plain '&'.
        return url.replace("&amp;", "&");
    }

    Date parseDate(String dateAsString) {
        if (dateAsString == null) {
            return null;
        }
        dateAsString = dateAsString.trim();

        if (this.customDateFormat != null) {
            try {
                return this.customDateFormat.parse(dateAsString);
            }
            catch (ParseException ignored) { }
        }

        SimpleDateFormat[] dateFormats;
        // The length check guards charAt(4); a '-' or '/' at index 4 marks a year-first string.
        if (dateAsString.length() > 5 && (dateAsString.charAt(4) == '-' || dateAsString.charAt(4) == '/'))
            dateFormats = ALT_DATE_FORMATS;
        else
            dateFormats = DATE_FORMATS;

        // The first pattern that parses wins; if none does, the method returns null.
        for (SimpleDateFormat dateFormat : dateFormats) {
            try {
                return dateFormat.parse(dateAsString);
            }
            catch (ParseException ignored) {
            }
        }

        // non parsable dates
        return null;
    }


}
