/*
 * Checks the feed loader end to end against a local HTTP server. Each test serves XML bodies,
 * loads them into an RssFeed through FeedParser.loadFeed, and asserts on the resulting items. A
 * fresh server is started before each test and stopped after it, so paths served in one test are
 * gone in the next. The helpers build RSS documents from item fragments and reduce a feed to its
 * item titles.
 */
package com.brirolia.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Wraps item fragments in an RSS 2.0 channel that declares the media and content namespaces,
     * so items may use media: and content: elements.
     */
    private static String rss(String items) {
        return "<?xml version=\"1.0\"?>\n<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>T</title>"
                + items + "</channel></rss>";
    }

    /**
     * Title and guid are the same string, so titles(feed) shows which guids survived a merge.
     */
    private static String item(String guid, String date) {
        return "<item><title>" + guid + "</title><guid>" + guid + "</guid><pubDate>" + date + "</pubDate></item>";
    }

    /**
     * loadFeed fills the given feed in place. Returning that feed lets a test use the result
     * inline.
     */
    private RssFeed load(RssFeed feed, String url) {
        FeedParser.loadFeed(feed, url);
        return feed;
    }

    private static List<String> titles(RssFeed feed) {
        List<String> titles = new ArrayList<>();
        for (RssItem item : feed.getItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void mergedFeedsLoseDuplicateGuidsAndSortNewestFirstUnlessSeparator() {
        server.serve("/a.xml", rss(item("g1", "Mon, 01 Jan 2024 10:00:00 GMT")
                + item("g2", "Wed, 03 Jan 2024 10:00:00 GMT")));
        // The item with only a guid and the truncated document at /cut.xml add nothing to the
        // expected titles. A malformed item or feed must therefore not break the merge of the
        // others.
        server.serve("/b.xml", rss(item("g2", "Wed, 03 Jan 2024 10:00:00 GMT")
                + item("g3", "Tue, 02 Jan 2024 10:00:00 GMT")
                + "<item><guid>empty</guid></item>"));
        server.serve("/cut.xml", "<rss><channel><item><title>cut</title><description>Lead");
        // Several URLs joined by ";" load into one feed. g2 is served by both sources but must
        // appear once, and the expected order g2, g3, g1 is newest date first across both sources.
        RssFeed merged = load(new RssFeed(), server.url("/a.xml") + ";" + server.url("/b.xml") + ";" + server.url("/cut.xml"));
        assertEquals(List.of("g2", "g3", "g1"), titles(merged));

        RssFeed separator = new RssFeed();
        // With the date format set to "-", items keep document order, get no parsed date, and keep
        // the raw date text instead.
        separator.setDateFormat("-");
        load(separator, server.url("/a.xml"));
        assertEquals(List.of("g1", "g2"), titles(separator));
        assertNull(separator.getItems().get(0).getPubDate());
        assertEquals("Mon, 01 Jan 2024 10:00:00 GMT", separator.getItems().get(0).getDateText());

        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            many.append(item("n" + i, "Mon, 01 Jan 2024 10:00:00 GMT"));
        }
        server.serve("/many.xml", rss(many.toString()));
        // Thirty items are served but only 25 are expected, so the loader caps the item count.
        assertEquals(25, load(new RssFeed(), server.url("/many.xml")).getItems().size());
    }

    @Test
    public void requestsCarryAgentAndCookieThroughRedirectsAndReadBomAndForcedUtf8() throws Exception {
        ByteArrayOutputStream bom = new ByteArrayOutputStream();
        // These three bytes come before the XML. The accented title must still come through intact
        // after them.
        bom.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        bom.write(("<rss><channel><item><title>Caf\u00e9</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
        // /moved answers with a redirect to /bom.xml, so the body is reached only by following it.
        server.serve("/bom.xml", bom.toByteArray()).redirect("/moved", "/bom.xml");
        RssFeed feed = new RssFeed();
        feed.setCookie("session=42");
        // Text after "|" in the URL is sent as the User-Agent. The asserts below check that agent
        // on both the redirect and its target, and check that the feed's cookie reaches the
        // target.
        load(feed, server.url("/moved") + "|Reader/2.0");
        assertEquals(List.of("Caf\u00e9"), titles(feed));
        assertEquals("Reader/2.0", server.request("/moved").getFirst("User-Agent"));
        assertEquals("Reader/2.0", server.request("/bom.xml").getFirst("User-Agent"));
        assertEquals("session=42", server.request("/bom.xml").getFirst("Cookie"));

        server.serve("/latin.xml", ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
                + "<rss><channel><item><title>Caf\u00e9</title></item></channel></rss>").getBytes(StandardCharsets.UTF_8));
        // The bytes are UTF-8 although the declaration says ISO-8859-1. The "|utf8" suffix forces
        // UTF-8 and yields é, while the plain load reads the two bytes as two Latin-1 characters,
        // giving "Ã©".
        assertEquals(List.of("Caf\u00e9"), titles(load(new RssFeed(), server.url("/latin.xml") + "|utf8")));
        assertEquals(List.of("Caf\u00c3\u00a9"), titles(load(new RssFeed(), server.url("/latin.xml"))));
        // With no "|" suffix, the loader sends its own agent string, which starts with
        // "Mozilla/5.0".
        assertEquals(true, server.request("/latin.xml").getFirst("User-Agent").startsWith("Mozilla/5.0"));
    }

    @Test
    public void datesUseTheCustomFormatThenTheBuiltInOnes() throws Exception {
        server.serve("/de.xml", rss(item("d", "3. Januar 2024 10:15")));
        RssFeed feed = new RssFeed();
        // The format text is "locale;pattern", and "de" selects German month names so that
        // "Januar" parses.
        feed.setDateFormat("de;d. MMMM yyyy HH:mm");
        load(feed, server.url("/de.xml"));
        assertEquals(new SimpleDateFormat("d. MMMM yyyy HH:mm", Locale.GERMAN).parse("3. Januar 2024 10:15"),
                feed.getItems().get(0).getPubDate());

        FeedValueParser parser = new FeedValueParser();
        // The custom format is tried first. Input it cannot parse must fall through to the
        // built-in patterns checked below.
        parser.customDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        // Surrounding whitespace is trimmed. The next line shows that a missing weekday is also
        // accepted.
        assertEquals(rfc.parse("Mon, 01 Jan 2024 09:30:00 GMT"), parser.parseDate(" Mon, 01 Jan 2024 09:30:00 GMT "));
        assertEquals(rfc.parse("Mon, 01 Jan 2024 09:30:00 GMT"), parser.parseDate("01 Jan 2024 09:30:00 GMT"));
        // The T/Z form is expected to equal the same wall-clock fields read in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2024-01-03 12:15:00"),
                parser.parseDate("2024-01-03T12:15:00Z"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2024-01-03 12:30:00"),
                parser.parseDate("2024-01-03 12:30:00"));
        // The slashed form is read day first: 03/01 gives day 3 of month 1.
        assertEquals(rfc.parse("Wed, 03 Jan 2024 12:30:00 GMT"), parser.parseDate("03/01/2024 12:30:00 GMT"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("2024-01-03 17:05"),
                parser.parseDate("2024/01/03 17:05"));
        // The custom dd.MM.yyyy pattern catches this, giving day 1 of month 2.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2024-02-01"),
                parser.parseDate("01.02.2024"));
        // Text that no pattern accepts gives null, not an exception.
        assertNull(parser.parseDate("soon"));
    }

    @Test
    public void itemLinksAreRewrittenAndImagesComeFromEnclosuresMediaOrTheFirstImg() {
        // Each item tests one image source: an enclosure, a media thumbnail, img tags inside the
        // description, a bare URL in content:encoded, and markup in both description and content.
        server.serve("/img.xml", rss(
                "<item><title>enclosure</title><link>http://site/a b</link>"
                        + "<enclosure url=\"/e.jpg?x=1&amp;amp;y=2\"/></item>"
                        + "<item><title>media</title><guid>http://site/g</guid><media:thumbnail url=\"//cdn/m.jpg\"/>"
                        + "<media:content url=\"http://cdn/folder/\"/></item>"
                        + "<item><title>scan</title><description>&lt;img src='/first.png'&gt;&lt;IMG SRC=\"/second.png\"&gt;</description></item>"
                        + "<item><title>content</title><content:encoded>http://cdn/c.png</content:encoded></item>"
                        + "<item><title>markup</title><description>Lead <b>bold</b> tail</description>"
                        + "<content:encoded><p>Body</p></content:encoded></item>"));
        RssFeed feed = new RssFeed();
        // "http:,https:" replaces the first text with the second in item links. The space in the
        // first link is also percent-encoded, as the assert below shows.
        feed.setLinkReplacement("http:,https:");
        load(feed, server.url("/img.xml"));
        String base = server.url("");
        List<RssItem> items = feed.getItems();
        assertEquals("https://site/a%20b", items.get(0).getLink());
        // The relative enclosure URL is resolved against the feed's URL, and the doubly escaped
        // ampersand comes back as a plain &.
        assertEquals(base + "/e.jpg?x=1&y=2", items.get(0).getImageUrl());
        // With no link element, the guid is used as the link.
        assertEquals("https://site/g", items.get(1).getLink());
        // The thumbnail wins over media:content, and the protocol-relative URL takes the feed's
        // http scheme.
        assertEquals("http://cdn/m.jpg", items.get(1).getImageUrl());
        // Of the two img tags, lower and upper case, the first one found is used.
        assertEquals(base + "/first.png", items.get(2).getImageUrl());
        assertEquals("http://cdn/c.png", items.get(3).getImageUrl());
        // Description and content are joined with <br>, and their tags are re-emitted with a space
        // before the closing bracket.
        assertEquals("Lead <b >bold</b> tail<br><p >Body</p>", items.get(4).getDescription());

        RssFeed skipping = new RssFeed();
        // Skipping the scan drops only the image found in the description. The enclosure image is
        // still set.
        skipping.setSkipItemImageScan(true);
        List<RssItem> kept = load(skipping, server.url("/img.xml")).getItems();
        assertEquals(base + "/e.jpg?x=1&y=2", kept.get(0).getImageUrl());
        assertNull(kept.get(2).getImageUrl());
    }
}
