/*
 * Drives BrowserActivity under Robolectric to check how it reads its Publication and URL extras,
 * sets up its WebView, and wires its buttons, web clients, full-screen handling, error tracking
 * and saved state. Each test opens the activity through the open helpers, which attach the extras
 * and run it to the visible state. The WebView is then reached through its Robolectric shadow to
 * read the loaded URLs and to call the installed clients directly. Button handlers are called with
 * null views, which they accept.
 */
package com.brirolia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.brirolia.premsa.app.WLS.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Extra key for an explicit URL; it must equal the key CustomTabsLauncher builds from
     * BrowserActivity's class name plus ".url".
     */
    private static final String URL = "com.brirolia.news.BrowserActivity.url";

    /**
     * The desktop flag selects the desktop user agent, which the first test detects by the "X11;
     * Linux" marker in the user-agent string.
     */
    private static Publication publication(boolean desktop) {
        Publication publication = new Publication("local", "Local news", "https://news.example/");
        publication.setSortName("Today");
        publication.setDesktopUserAgent(desktop);
        return publication;
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so the WebView has loaded its
     * first URL by the time the controller returns.
     */
    private static ActivityController<BrowserActivity> open(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    /**
     * A null url still adds the key with a null value; the first test shows the activity then
     * falls back to the publication link.
     */
    private static ActivityController<BrowserActivity> open(Publication publication, String url) {
        return open(new Intent().putExtra(Publication.class.getName(), publication).putExtra(URL, url));
    }

    private static WebView webView(BrowserActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Recursively checks that every visible leaf view has a nonzero width and lies horizontally
     * within the given width; groups are not measured themselves, only their children. For example
     * a leaf at x=300 with width 80 fails against a width of 360, because 380 exceeds 360.
     */
    private static void assertInside(View view, int screenWidth) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertInside(((ViewGroup) view).getChildAt(i), screenWidth);
            }
        } else if (view.getVisibility() == View.VISIBLE) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            assertTrue(view + " at " + at[0], at[0] >= 0 && view.getWidth() > 0 && at[0] + view.getWidth() <= screenWidth);
        }
    }

    /**
     * The 360x640 dp screen and native graphics give real layout sizes, so the later checks on
     * line counts, ellipsis and positions measure actual text.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsTheUrlWithThePublicationSettingsAndShowsProgressUntilDone() {
        BrowserActivity activity = open(publication(true), "https://news.example/a").get();
        WebView view = webView(activity);
        assertEquals("https://news.example/a", shadowOf(view).getLastLoadedUrl());
        assertEquals("Local news", ((TextView) activity.findViewById(R.id.bar_title1)).getText().toString());
        assertEquals("Today", ((TextView) activity.findViewById(R.id.bar_title2)).getText().toString());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getDomStorageEnabled());
        assertTrue(view.getSettings().supportZoom());
        // The desktop publication must replace the default user agent with one carrying the
        // desktop marker.
        assertTrue(view.getSettings().getUserAgentString().contains("X11; Linux"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

        // Reporting 100 percent progress through the installed chrome client must hide the
        // progress bar and show the refresh button.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewRefresh).getVisibility());
        // Idling the main looper lets pending layout passes run before positions and line counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView's parent must hold the bar views as its first two children: both fit inside
        // its width, each title fits on one line without ellipsis, and the second child ends
        // within the top quarter of the height.
        ViewGroup root = (ViewGroup) view.getParent();
        assertInside(root.getChildAt(0), root.getWidth());
        assertInside(root.getChildAt(1), root.getWidth());
        for (int id : new int[] {R.id.bar_title1, R.id.bar_title2}) {
            assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
            assertEquals(0, ((TextView) activity.findViewById(id)).getLayout().getEllipsisCount(0));
        }
        assertTrue(root.getChildAt(1).getBottom() < root.getHeight() / 4);

        // A mobile publication with a null URL loads the publication link and keeps a user agent
        // without the desktop marker; String.valueOf keeps a null user agent from throwing.
        WebView mobile = webView(open(publication(false), null).get());
        assertEquals("https://news.example/", shadowOf(mobile).getLastLoadedUrl());
        assertFalse(String.valueOf(mobile.getSettings().getUserAgentString()).contains("X11; Linux"));

        // Without a Publication extra the activity loads nothing, even with a URL extra present.
        assertNull(shadowOf(webView(open(new Intent().putExtra(URL, "https://x/")).get())).getLastLoadedUrl());
    }

    @Test
    public void buttonsNavigateReloadShareOpenOutsideAndClose() {
        BrowserActivity activity = open(publication(false), null).get();
        WebView view = webView(activity);
        ShadowWebView web = shadowOf(view);
        // With no history, goBack and goForward must not touch the WebView; after
        // setCanGoBack(true) each back request goes back once, so the count rises to 1 and then 2.
        activity.goBack(null);
        activity.goForward(null);
        assertEquals(0, web.getGoBackInvocations());
        web.setCanGoBack(true);
        activity.goBack(null);
        assertEquals(1, web.getGoBackInvocations());
        // onKeyDown returning true shows the back key is consumed by the page history while the
        // page can go back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
        // Reload must bring the progress bar back as well as reloading the page.
        activity.onClickRefresh(null);
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());

        // With no app registered for plain-text ACTION_SEND, sharing starts a store details URI
        // instead; once a resolver is registered, sharing goes through a chooser whose wrapped
        // intent carries the publication link as EXTRA_TEXT.
        activity.goShare(null);
        assertEquals("market://details?id=com.google.android.gm",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // The ResolveInfo needs an ActivityInfo with package and class names to describe the
        // matching activity to the package manager shadow.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Send";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, mail);
        activity.goShare(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://news.example/", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Opening outside sends ACTION_VIEW on the publication link; an activity opened without a
        // Publication has no link, so nothing is started.
        activity.goBrowser(null);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://news.example/", outside.getDataString());
        BrowserActivity bare = open(new Intent()).get();
        bare.goBrowser(null);
        assertNull(shadowOf(bare).getNextStartedActivity());

        // The home button finishes the activity.
        activity.onClickHome(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSchemesGoToOtherAppsAndPopupsLoadInTheMainView() {
        BrowserActivity activity = open(publication(false), null).get();
        WebView view = webView(activity);
        // The https link returns false, so it stays in the WebView and no activity starts; other
        // schemes return true and are handed to another app through an intent carrying the URI.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example/b"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:desk@news.example"));
        assertEquals("mailto:desk@news.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an activity with no matching component throw; the
        // tel: URI must still be reported as handled, so a missing handler must not escape as an
        // exception.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:123"));

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A dialog window request without a user gesture is refused, while a user-gesture request
        // returns true and places a new WebView in the transport inside the message.
        assertFalse(chrome.onCreateWindow(view, true, false, null));
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = view.new WebViewTransport();
        message.obj = transport;
        assertTrue(chrome.onCreateWindow(view, false, true, message));
        WebView popup = transport.getWebView();
        // The popup WebView is added as a child of the main view; its first navigation is loaded
        // in the main view instead, and the popup is removed, leaving no children.
        assertEquals(popup, view.getChildAt(0));
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://news.example/pop"));
        assertEquals("https://news.example/pop", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void fullScreenViewsScriptDialogsAndLoadErrors() {
        ActivityController<BrowserActivity> controller = open(publication(false), null);
        BrowserActivity activity = controller.get();
        WebView view = webView(activity);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        List<String> calls = new ArrayList<>();
        // Showing a custom view attaches it to the window's decor view and locks orientation to
        // landscape (0 is SCREEN_ORIENTATION_LANDSCAPE).
        chrome.onShowCustomView(video, () -> calls.add("hidden"));
        assertEquals(decor, video.getParent());
        assertEquals(0, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The landscape change must be absorbed by the same activity instance, which keeps the
        // full-screen view attached.
        assertEquals(activity, controller.configurationChange(landscape).get());
        assertEquals(decor, video.getParent());
        // Hiding detaches the view, restores the unspecified orientation (-1) and runs the
        // custom-view callback exactly once.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(-1, activity.getRequestedOrientation());
        assertEquals(List.of("hidden"), calls);

        // Clearing the log first means only entries from this load error are compared: a custom
        // variable with the failing URL, then a warning event naming the description and the
        // publication name.
        ShadowLog.clear();
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net-error", "https://news.example/x");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracking")) {
            logs.add(item.msg);
        }
        assertEquals(List.of("variable 1 failing_url=https://news.example/x", "track warning/net-error/local"), logs);

        // A JsResult with a no-op receiver lets the dialog callbacks be called directly.
        JsResult result = new JsResult(r -> { });
        // While the activity is live the alert returns false and the cache is untouched; after
        // finish() the confirm callback reports the dialog handled and the WebView cache is
        // cleared.
        assertFalse(chrome.onJsAlert(view, "u", "m", result));
        assertFalse(shadowOf(view).wasClearCacheCalled());
        activity.finish();
        assertTrue(chrome.onJsConfirm(view, "u", "m", result));
        assertTrue(shadowOf(view).wasClearCacheCalled());
    }

    @Test
    public void recreatedBrowserRestoresItsHistoryAndDestroyEmptiesTheView() {
        ActivityController<BrowserActivity> controller = open(publication(false), "https://news.example/a");
        WebView old = webView(controller.get());
        shadowOf(old).pushEntryToHistory("https://news.example/a");
        shadowOf(old).pushEntryToHistory("https://news.example/b");
        // The saved state is written to a Parcel and rewound, so the restore reads a serialized
        // Bundle rather than the same in-memory object.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Destroying must load about:blank, clear the history and detach the WebView from its
        // parent.
        controller.pause().stop().destroy();
        assertEquals("about:blank", shadowOf(old).getLastLoadedUrl());
        assertTrue(shadowOf(old).wasClearHistoryCalled());
        assertNull(old.getParent());

        // Restoring from the parceled bundle with the same intent must reopen the last history
        // entry and keep the earlier one reachable with back.
        WebView restored = webView(Robolectric.buildActivity(BrowserActivity.class, controller.getIntent())
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get());
        assertEquals("https://news.example/b", shadowOf(restored).getLastLoadedUrl());
        assertTrue(restored.canGoBack());
    }
}
