package app.browser;

import android.content.Intent;

import com.brirolia.news.BaseActivity;
import com.brirolia.news.BrowserActivity;
import com.brirolia.news.Publication;

/**
 * Opens publications and articles in the in-app browser, BrowserActivity, with the slide of the
 * activity that asks.
 */
public class CustomTabsLauncher {
    /**
     * The key is the browser's class name plus ".url". It is package-private, so tests in
     * com.brirolia.news spell the resulting string out, and renaming BrowserActivity changes it.
     */
    static final String EXTRA_URL = BrowserActivity.class.getName() + ".url";

    /** One is made for each activity; the activity that each call names starts the browser. */
    public CustomTabsLauncher(BaseActivity activity) {
    }

    /** Opens the publication's own link. */
    public void openPublication(BaseActivity activity, Publication publication) {
        openUrl(activity, publication, null);
    }

    /** Opens the given URL, or the publication's link when it is null. */
    public void openUrl(BaseActivity activity, Publication publication, String url) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra(Publication.class.getName(), publication);
        // With no url extra, the browser loads the publication's link.
        if (url != null) {
            intent.putExtra(EXTRA_URL, url);
        }
        activity.startActivityWithSlide(intent);
    }
}
