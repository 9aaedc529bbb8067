/*
 * Pulls image addresses out of HTML text with one case-insensitive regular expression that accepts
 * double-quoted, single-quoted or bare src values, and returns the non-blank ones trimmed, in
 * document order, stopping once max have been collected.
 */
package app.image;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImageUrlExtractor {
    private static final Pattern IMG_SRC = Pattern.compile(
            "<img\\b[^>]*?\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);

    private ImageUrlExtractor() {
    }

    /** The src of the html's first img tags, in document order, at most max of them. */
    public static List<String> extractImageUrls(String html, int max) {
        List<String> urls = new ArrayList<>();
        if (html == null) {
            return urls;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        // Checking the count before find() means a max of zero or less returns an empty list
        // without scanning.
        while (urls.size() < max && matcher.find()) {
            String url = matcher.group(1) != null ? matcher.group(1)
                    : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            if (!url.trim().isEmpty()) {
                urls.add(url.trim());
            }
        }
        return urls;
    }
}
