/*
 * Exercises RSSViewerActivity against a local FeedServer serving an RSS feed, an Atom feed, an
 * empty feed and PNG images of distinct sizes, so each image size asserted traces back to one
 * served file. Publications point at these paths, and the open helper runs the activity to the
 * visible state, then polls the main looper until loading ends, either by showing the refresh
 * button or by finishing. Tests cover merging and ordering of items, header logos, the fallback to
 * the browser, and the actions and state restoration after loading.
 */
package com.brirolia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirolia.premsa.app.WLS.R;
import com.brirolia.rss.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedViewerTest {
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer();
        // The RSS description is escaped HTML holding a relative img src and a trailing " Read
        // more" that the filter text removes; the channel image and item link are relative paths
        // as well.
        server.serve("/rss.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel>"
                + "<title>Local</title><lastBuildDate>Tue, 02 Jan 2024 12:00:00 GMT</lastBuildDate>"
                + "<image><url>/logo.png</url></image>"
                + "<item><title>Rss story</title><link>/rss-story</link><guid>rss-1</guid>"
                + "<description>&lt;p&gt;&lt;img src=\"/photo.png\"&gt;Rss text. Read more&lt;/p&gt;</description>"
                + "<pubDate>Mon, 01 Jan 2024 09:30:00 GMT</pubDate><dc:creator>Anna</dc:creator></item>"
                + "</channel></rss>");
        // The Atom link is an absolute server URL and the entry has no image; its updated time is
        // later than the RSS item's pubDate, which puts it first in the merged list.
        server.serve("/atom.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title>"
                + "<entry><title>Atom story</title><link href=\"" + server.url("/atom-story") + "\"/>"
                + "<id>atom-1</id><updated>2024-01-03T11:00:00</updated>"
                + "<author><name>Bernat</name></author><summary>Atom text</summary></entry></feed>");
        // A channel with a title but no items, used for the fallback test and as the item-less
        // first feed of a feed list.
        server.serve("/empty.xml", "<rss><channel><title>Nothing</title></channel></rss>");
        // Widths 30, 50 and 100 let assertions tell the article image, the feed logo and the
        // publication logo apart.
        server.serve("/photo.png", FeedServer.png(30, 20));
        server.serve("/logo.png", FeedServer.png(50, 50));
        server.serve("/brand.png", FeedServer.png(100, 40));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Joins the server URL of each semicolon-separated path into one semicolon-separated feed URL,
     * so "/rss.xml;/atom.xml" becomes two full server URLs joined by a semicolon; the empty check
     * avoids a leading separator.
     */
    private Publication publication(String feedPaths) {
        Publication publication = new Publication("local", "Local news", server.url("/site"));
        publication.setSortName("Today");
        String feedUrl = "";
        for (String path : feedPaths.split(";")) {
            feedUrl += (feedUrl.isEmpty() ? "" : ";") + server.url(path);
        }
        publication.setFeedUrl(feedUrl);
        return publication;
    }

    /**
     * Before start the activity must show the progress bar and hide refresh; after the remaining
     * lifecycle calls, waitFor returns once loading has either finished the activity or shown the
     * refresh button.
     */
    private static ActivityController<RSSViewerActivity> open(Publication publication) {
        Intent intent = new Intent().putExtra(Publication.class.getName(), publication);
        ActivityController<RSSViewerActivity> controller =
                Robolectric.buildActivity(RSSViewerActivity.class, intent).create();
        RSSViewerActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewRefresh).getVisibility());
        controller.start().postCreate(null).resume().visible();
        waitFor(() -> activity.isFinishing()
                || activity.findViewById(R.id.imageViewRefresh).getVisibility() == View.VISIBLE);
        return controller;
    }

    /**
     * Polls for up to ten seconds, idling the main looper each round so results posted from
     * background loading are delivered, and sleeping 10 ms between checks so background threads
     * can run.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /**
     * Joins the activity's locale date format and time format with a space, the form the header
     * and rows are expected to show.
     */
    private static String dateTime(RSSViewerActivity activity, Date date) {
        return android.text.format.DateFormat.getDateFormat(activity).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(activity).format(date);
    }

    /**
     * Fails unless the header logo is visible, then returns the bitmap behind it.
     */
    private static Bitmap headerLogo(RSSViewerActivity activity) {
        ImageView logo = activity.headerView.findViewById(R.id.rssImg);
        assertEquals(View.VISIBLE, logo.getVisibility());
        return ((BitmapDrawable) logo.getDrawable()).getBitmap();
    }

    @Test
    public void viewerShowsTheMergedRssAndAtomItemsNewestFirst() throws Exception {
        Publication publication = publication("/rss.xml;/atom.xml");
        publication.setLogo("!");
        // The filter text is cut from descriptions, so "Rss text. Read more" is expected as "Rss
        // text." once the tags are stripped and the text trimmed.
        publication.setFilterText(" Read more");
        RSSViewerActivity activity = open(publication).get();

        assertEquals("Local news", text(activity.headerView, R.id.rssTitle));
        Date built = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
                .parse("Tue, 02 Jan 2024 12:00:00 GMT");
        // The header date comes from the channel's lastBuildDate, parsed as GMT and shown in the
        // local formats.
        assertEquals(dateTime(activity, built), text(activity.headerView, R.id.rssPubDate));
        // The two feeds merge into two items, newest first: the Atom entry at position 0 and the
        // RSS item at 1.
        assertEquals(2, activity.adapter.getCount());

        View atom = activity.adapter.getView(0, null, activity.listView);
        assertEquals("Atom story", text(atom, R.id.rssTitle));
        assertEquals("Atom text", text(atom, R.id.rssDescription));
        assertEquals("Bernat", text(atom, R.id.rssAuthor));
        // The Atom entry has no image, so its image view is hidden.
        assertEquals(View.GONE, atom.findViewById(R.id.rssImg).getVisibility());

        View rss = activity.adapter.getView(1, null, activity.listView);
        assertEquals("Rss story", text(rss, R.id.rssTitle));
        assertEquals("Rss text.", text(rss, R.id.rssDescription));
        Date published = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
                .parse("Mon, 01 Jan 2024 09:30:00 GMT");
        assertEquals(dateTime(activity, published), text(rss, R.id.rssPubDate));
        assertEquals("Anna", text(rss, R.id.rssAuthor));
        ImageView image = rss.findViewById(R.id.rssImg);
        // The RSS image arrives in the background from its relative src, so the test waits for a
        // bitmap before checking its 30-pixel width.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void headerLogoIsTheFeedImageUnlessNegatedThenTheBorderedPublicationLogo() {
        // Without a logo setting the header shows the channel image, the 50-wide logo.png.
        Publication own = publication("/rss.xml");
        Bitmap feedLogo = headerLogo(open(own).get());
        assertEquals(50, feedLogo.getWidth());

        // A logo prefixed with '!' plus a background colour turns the 100x40 brand image into a
        // 120x60 bitmap, 10 pixels more on each side, and hides the header title.
        Publication negated = publication("/rss.xml");
        negated.setLogo("!" + server.url("/brand.png"));
        negated.setLogoBackground(0xFF336699);
        RSSViewerActivity activity = open(negated).get();
        Bitmap bordered = headerLogo(activity);
        assertEquals(120, bordered.getWidth());
        assertEquals(60, bordered.getHeight());
        assertEquals(View.GONE, activity.headerView.findViewById(R.id.rssTitle).getVisibility());

        // Without a background colour the prefixed logo shows at its own 100-pixel width; here the
        // first feed is empty and the second is the RSS feed. logo.png must have been requested
        // only once across all three activities.
        Publication plain = publication("/empty.xml;/rss.xml");
        plain.setLogo("!" + server.url("/brand.png"));
        assertEquals(100, headerLogo(open(plain).get()).getWidth());
        assertEquals(1, server.hits("/logo.png"));
    }

    @Test
    public void feedWithoutItemsOrServerOpensTheBrowserOnTheLinkAndCloses() {
        // Both an item-less feed and an address where nothing answers must end with the activity
        // finishing and the browser opened on the publication's site link.
        for (String url : new String[] {server.url("/empty.xml"), "http://127.0.0.1:1/feed"}) {
            Publication publication = publication("/empty.xml");
            publication.setFeedUrl(url);
            RSSViewerActivity activity = open(publication).get();
            assertTrue(activity.isFinishing());
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(server.url("/site"),
                    ((Publication) browser.getParcelableExtra(Publication.class.getName())).getLink());
        }
    }

    @Test
    public void resumeAfterAPausedLoadThenRowHeaderRefreshBrowserHomeAndRestoreActions() {
        Intent intent = new Intent().putExtra(Publication.class.getName(), publication("/rss.xml"));
        ActivityController<RSSViewerActivity> controller =
                Robolectric.buildActivity(RSSViewerActivity.class, intent).create().start().resume();
        RSSViewerActivity activity = controller.get();
        long end = System.currentTimeMillis() + 10000;
        // Spins until the feed request reaches the server, then pauses mid-load; the header logo
        // is fetched while paused, and resuming must still complete the load and show the list.
        while (server.hits("/rss.xml") == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        controller.pause();
        waitFor(() -> server.hits("/logo.png") == 1);
        controller.resume().visible();
        waitFor(() -> activity.findViewById(R.id.imageViewRefresh).getVisibility() == View.VISIBLE);
        // One item plus the header gives adapter count 1 with the header as list child 0, so the
        // item row is child 1 at position 1.
        assertEquals(1, activity.adapter.getCount());

        // Tapping the item opens the browser on its relative link resolved to a full server URL.
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 0);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(server.url("/rss-story"), article.getStringExtra("com.brirolia.news.BrowserActivity.url"));

        // Tapping the header opens the publication site in the browser.
        activity.listView.performItemClick(activity.headerView, 0, 0);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.url("/site"), site.getStringExtra("com.brirolia.news.BrowserActivity.url"));

        // Refresh shows the progress bar again and refetches the feed, three requests in all by
        // now, while the item count stays 1 rather than doubling.
        activity.findViewById(R.id.imageViewRefresh).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
        waitFor(() -> activity.findViewById(R.id.imageViewRefresh).getVisibility() == View.VISIBLE);
        assertEquals(3, server.hits("/rss.xml"));
        assertEquals(1, activity.adapter.getCount());

        // goBrowser sends the site link to an outside viewer with ACTION_VIEW.
        activity.goBrowser(null);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(server.url("/site"), outside.getDataString());

        // Recreation must restore the items, the loaded state and the header logo without fetching
        // the feed again, since the hit count stays at 3.
        controller.recreate();
        RSSViewerActivity recreated = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recreated.adapter.getCount());
        assertEquals(View.GONE, recreated.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.imageViewRefresh).getVisibility());
        assertNotNull(headerLogo(recreated));
        assertEquals(3, server.hits("/rss.xml"));

        // The home button finishes the recreated activity.
        assertFalse(recreated.isFinishing());
        recreated.onClickHome(null);
        assertTrue(recreated.isFinishing());
    }
}
