/*
 * Starts MainListView under Robolectric with default shared preferences seeded per test, and
 * checks the publication list it builds: ordering by stored clicks or alphabetically, the
 * favourites filter, the cookie consent dialog with its banner, and what a tap opens. The start
 * helper runs the activity to the visible state and idles the main looper so posted work finishes
 * before rows are read. Row titles come from the adapter, and taps go through the list view so the
 * activity's own item click handling runs.
 */
package com.brirolia.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirolia.premsa.app.WLS.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainListViewTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Preferences written here are the ones the activity reads at start; Robolectric resets
        // them between tests, so each test begins with none stored.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MainListView> start() {
        ActivityController<MainListView> controller =
                Robolectric.buildActivity(MainListView.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static List<String> rows(MainListView activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            titles.add(activity.adapter.getItem(i).getTitle());
        }
        return titles;
    }

    private static int row(MainListView activity, String title) {
        return rows(activity).indexOf(title);
    }

    /**
     * Clicks the row with that title, passing its adapter position as both position and id; child
     * index matches position only while all rows fit on screen, as the five rows here do.
     */
    private static void tap(MainListView activity, String title) {
        int position = row(activity, title);
        activity.listView.performItemClick(activity.listView.getChildAt(position), position, position);
    }

    private void acceptCookies() {
        prefs.edit().putBoolean("cookiesAccepted", true).commit();
    }

    @Test
    public void listShowsLinksInUsageOrderWithRetiredIdsFoldedIn() {
        // Counts are stored under retired ids as well as current ones; the list must fold the
        // retired counts into the current publication, 3 + 2 + 4 = 9, carry the retired favourite
        // over, and remove the retired keys.
        prefs.edit().putInt("clicks_link_ara", 3).putInt("clicks_link_diariara", 2)
                .putInt("clicks_link_aracat", 4).putInt("fav_link_aracat", 1)
                .putInt("clicks_link_vilaweb", 1).commit();
        MainListView activity = start().get();

        // Order is by clicks, 9 first and then 1, followed by the publications without clicks in
        // alphabetical order.
        assertEquals(List.of("ARA", "VILAWEB", "BETEVÉ", "EL PERIÓDICO", "NACIÓ DIGITAL"), rows(activity));
        Publication ara = activity.adapter.getItem(0);
        assertEquals(9, ara.getClicks());
        assertTrue(ara.isFavorite());
        assertEquals(9, prefs.getInt("clicks_link_ara", 0));
        assertEquals(1, prefs.getInt("fav_link_ara", 0));
        assertFalse(prefs.contains("clicks_link_aracat"));
        assertFalse(prefs.contains("fav_link_aracat"));
        assertFalse(prefs.contains("clicks_link_diariara"));
        // The second row's publication carries its own logo background colour.
        assertEquals(0xFF1E5AC8, activity.adapter.getItem(1).getLogoBackground());

        // The first row shows a subtitle and a ticked favourite box; the second row has no
        // subtitle, so that text view is hidden.
        android.view.View first = activity.listView.getChildAt(0);
        assertEquals("Diari", ((android.widget.TextView) first.findViewById(android.R.id.text2)).getText().toString());
        assertTrue(((CheckBox) first.findViewById(R.id.btn_item_favorite)).isChecked());
        android.view.View second = activity.listView.getChildAt(1);
        assertEquals(android.view.View.GONE, second.findViewById(android.R.id.text2).getVisibility());
    }

    @Test
    public void sortButtonSwitchesOrderIconAndToastAndTheModeSurvivesARestart() {
        // Five clicks put that publication first in usage order, and the sort button's icon then
        // offers the alphabetical mode.
        prefs.edit().putInt("clicks_link_vilaweb", 5).commit();
        MainListView activity = start().get();
        assertEquals("VILAWEB", rows(activity).get(0));
        ImageView sort = activity.findViewById(R.id.btn_sort);
        assertEquals(R.drawable.ic_menu_sort_alphabetically, shadowOf(sort.getDrawable()).getCreatedFromResId());

        // Switching to alphabetical order swaps the icon to the usage-order one and shows a toast
        // naming the new mode.
        sort.performClick();
        assertEquals(List.of("ARA", "BETEVÉ", "EL PERIÓDICO", "NACIÓ DIGITAL", "VILAWEB"), rows(activity));
        assertEquals(R.drawable.ic_menu_sort_by_size, shadowOf(sort.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.sortAlfabetically), ShadowToast.getTextOfLatestToast());

        // A fresh activity reads the saved mode and starts alphabetically; switching back restores
        // usage order and its toast.
        MainListView restarted = start().get();
        assertEquals("ARA", rows(restarted).get(0));
        ImageView restartedSort = restarted.findViewById(R.id.btn_sort);
        assertEquals(R.drawable.ic_menu_sort_by_size, shadowOf(restartedSort.getDrawable()).getCreatedFromResId());

        restartedSort.performClick();
        assertEquals("VILAWEB", rows(restarted).get(0));
        assertEquals(activity.getString(R.string.sortUse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesFilterIsRefusedWithoutFavouritesThenShowsOnlyThemAcrossARestart() {
        MainListView activity = start().get();
        CheckBox head = activity.findViewById(R.id.btn_head_favorites);
        // With no favourites the header filter box unticks itself, shows a toast, keeps all five
        // rows and stores 0 under the filter key.
        head.performClick();
        assertFalse(head.isChecked());
        assertEquals(activity.getString(R.string.nofavorites), ShadowToast.getTextOfLatestToast());
        assertEquals(5, activity.adapter.getCount());
        assertEquals(0, prefs.getInt("favoritosActivo", 0));

        // Ticking a row's favourite box stores 1 under that publication's favourite key, after
        // which the filter can be turned on and shows only that row.
        int nacio = row(activity, "NACIÓ DIGITAL");
        ((CheckBox) activity.listView.getChildAt(nacio).findViewById(R.id.btn_item_favorite)).performClick();
        assertEquals(1, prefs.getInt("fav_link_naciodigital", 0));

        head.performClick();
        assertTrue(head.isChecked());
        assertEquals(List.of("NACIÓ DIGITAL"), rows(activity));

        // Both the filter setting and the favourite must survive a restart.
        MainListView restarted = start().get();
        assertTrue(((CheckBox) restarted.findViewById(R.id.btn_head_favorites)).isChecked());
        assertEquals(List.of("NACIÓ DIGITAL"), rows(restarted));
    }

    @Test
    public void cookieDialogShowsUntilAcceptedThenTheBannerFollowsTheActivity() {
        // The consent dialog shows at start while consent is unstored; its neutral button opens
        // the details page without recording consent.
        MainListView activity = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cookies_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, details.getAction());
        assertEquals(activity.getString(R.string.cookies_url), details.getDataString());
        assertFalse(prefs.getBoolean("cookiesAccepted", false));

        // reset clears the recorded dialogs, so getLatestAlertDialog refers only to the next
        // start.
        ShadowAlertDialog.reset();
        activity = start().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Before consent the main layout has two children; the positive button then stores
        // consent.
        LinearLayout main = activity.findViewById(R.id.main);
        assertEquals(2, main.getChildCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("cookiesAccepted", false));

        ShadowAlertDialog.reset();
        ShadowLog.clear();
        // Once consent is stored no dialog appears and the banner is added as a third child of the
        // main layout. Each lifecycle call except stop is relayed to the banner, as the logged
        // messages show in order, and destroy removes it, back to two children.
        ActivityController<MainListView> accepted = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        main = accepted.get().findViewById(R.id.main);
        assertEquals(3, main.getChildCount());
        accepted.pause().resume().pause().stop().destroy();
        assertEquals(List.of("create", "resume", "pause", "resume", "pause", "destroy"), logs("AdMobBanner"));
        assertEquals(2, main.getChildCount());
    }

    /**
     * Collects the messages logged under one tag, in order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void tapCountsAClickAndOpensTheFeedViewerOrTheBrowser() {
        // Consent is stored first so no dialog is shown over the list.
        acceptCookies();
        ShadowLog.clear();
        MainListView activity = start().get();
        // A tap adds one click, which moves the row to the top, logs a tracking event with the
        // publication name, and opens the feed viewer with the publication and a slide-in
        // animation.
        tap(activity, "VILAWEB");
        assertEquals(1, prefs.getInt("clicks_link_vilaweb", 0));
        assertEquals("VILAWEB", rows(activity).get(0));
        assertTrue(logs("Tracking").contains("track Papper/vilaweb"));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSViewerActivity.class.getName(), viewer.getComponent().getClassName());
        Publication opened = viewer.getParcelableExtra(Publication.class.getName());
        assertEquals("vilaweb", opened.getName());
        assertEquals(R.anim.anim_slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // This publication opens straight in the browser with its link and no URL extra, the shape
        // CustomTabsLauncher.openPublication produces.
        tap(activity, "BETEVÉ");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://beteve.cat/",
                ((Publication) browser.getParcelableExtra(Publication.class.getName())).getLink());
        assertFalse(browser.hasExtra("com.brirolia.news.BrowserActivity.url"));
    }
}
