/*
 * Shows the publications in a list that can be limited to favourites and sorted either by usage or
 * alphabetically. refreshList fills filteredPublications from publications, which is either
 * restored from the saved state or loaded by PublicationsParser. The same list object is the
 * adapter's backing list, so later sorts only need notifyDataSetChanged. The sort mode is kept in
 * the activity preferences under "sort" (0 means usage, 1 means alphabetical). A cookie dialog
 * appears on each start until it is accepted, and the banner ad is created only if consent was
 * already given when onCreate ran.
 */
package com.brirolia.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import analytics.tracking.Trackers;

import app.ads.BannerAd;

import com.brirolia.premsa.app.WLS.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainListView extends BaseActivity {
    /**
     * When true, refreshList keeps only publications marked as favourite.
     */
    boolean favoritesOnly;

    /**
     * Cleared and refilled in place, never replaced once created, because the adapter holds this
     * same instance.
     */
    private List<Publication> filteredPublications;


    /**
     * 0 sorts by usage, with alphabetical order breaking ties, and 1 sorts alphabetically only.
     */
    int sortMode = 0;
    PublicationAdapter adapter;
    ArrayList<Publication> publications;
    ListView listView;

    private BannerAd adView;

    private final CompoundButton.OnCheckedChangeListener favoriteCheckListener =
            new FavoriteToggleListener(this);

    private int getIntPreference(String name) {
        // Missing keys read as 0, so the first launch sorts by usage.
        return getPreferences(MODE_PRIVATE).getInt(name, 0);
    }

    private void showCookieDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The dialog cannot be cancelled; it appears on every start until the accept button stores
        // consent.
        if (prefs.getBoolean("cookiesAccepted", false)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.cookies_title)
                .setMessage(R.string.cookies_msg)
                .setNeutralButton(R.string.cookies_seeDetail, new CookieSettingsListener(this))
                .setPositiveButton(R.string.cookies_continue, new CookieAcceptListener(this, prefs))
                .setCancelable(false)
                .show();
    }

    private void saveIntPreference(String name, int value) {
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt(name, value);
        EditorCompat.applyEditor(editor);
    }

    final void refreshList() {
        // The parser runs only when the list was not restored from the saved state.
        if (publications == null) {
            publications = PublicationsParser.loadPublications(this);
        }
        if (filteredPublications == null) {
            filteredPublications = new ArrayList<>();
        } else {
            filteredPublications.clear();
        }
        if (favoritesOnly) {
            for (Publication p : publications)
                if (p.isFavorite()) filteredPublications.add(p);
        } else {
            filteredPublications.addAll(publications);
        }
        // Sorting alphabetically first and then by usage relies on Collections.sort being stable:
        // publications with equal usage stay in alphabetical order.
        sortAlphabetically();

        if (sortMode == 0)
            sortByUsage();
    }

    private void sortAlphabetically() {
        Collator collator = Collator.getInstance();
        // At secondary strength the collator ignores case but not accents, so "apple" and "Apple"
        // compare equal while "e" and "é" do not.
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(filteredPublications, new TitleComparator(this, collator));
    }

    final void sortByUsage() {
        Collections.sort(filteredPublications, new ClicksComparator(this));
    }

    public void onClickSort(View view) {
        // The icon always shows the mode a tap would switch to: in usage mode it shows the
        // alphabetical icon.
        int message = 0;
        ImageView v = (ImageView) view;
        if (sortMode == 0) {
            sortMode = 1;
            v.setImageResource(R.drawable.ic_menu_sort_by_size);
            message = R.string.sortAlfabetically;
        } else {
            sortMode = 0;
            v.setImageResource(R.drawable.ic_menu_sort_alphabetically);
            message = R.string.sortUse;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        saveIntPreference("sort", sortMode);
        // Sorts the already filtered list again, in the same two passes as refreshList, without
        // rebuilding it.
        sortAlphabetically();
        if (sortMode == 0)
            sortByUsage();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must still come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        if (savedInstanceState != null) {
            // A restored list lets refreshList skip parsing.
            this.publications =
                    savedInstanceState.getParcelableArrayList("cacheitems");
        }
        this.favoritesOnly = PublicationPrefs.isFavoritesActive(this);
        CheckBox favoriteButton = (CheckBox) findViewById(R.id.btn_head_favorites);
        favoriteButton.setChecked(this.favoritesOnly);

        favoriteButton.setOnCheckedChangeListener(new FavoritesCheckListener(this, favoriteButton));

        this.sortMode = getIntPreference("sort");

        ImageView imageView = (ImageView) findViewById(R.id.btn_sort);
        imageView.setImageResource(this.sortMode == 0 ? R.drawable.ic_menu_sort_alphabetically :
                R.drawable.ic_menu_sort_by_size);
        // Must run before the adapter is built, because it creates the list that the adapter
        // wraps.
        refreshList();

        adapter = new PublicationAdapter(filteredPublications);
        listView = (ListView) findViewById(R.id.list_items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The ad is only set up when consent already exists at creation; accepting during this run
        // does not create it here.
        if (prefs.getBoolean("cookiesAccepted", false)) {
            adView = BannerAd.BannerAdFactory.create();
            adView.createAdView(this, (LinearLayout) findViewById(R.id.main));
        }

        Trackers.getTracker(this).setScreenResolution(this.getWindowManager().
                getDefaultDisplay().getWidth(),
                this.getWindowManager().getDefaultDisplay().getHeight());
        Trackers.getTracker(this).track("MainList");
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity reuse the parsed publications.
        outState.putParcelableArrayList("cacheitems", this.publications);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showCookieDialog();
    }

    class PublicationAdapter extends ArrayAdapter<Publication> {

        PublicationAdapter(List<Publication> resourceArray) {
            super(MainListView.this, R.layout.listitem_publication, resourceArray);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.listitem_publication, parent, false);
                holder = new ItemViewHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.btn_item_favorite);
                holder.checkBox.setOnCheckedChangeListener(favoriteCheckListener);

                holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            Publication publication = getItem(position);

            holder.titleView.setText(publication.getTitle());
            holder.subtitleView.setText(publication.getSortName());
            // The subtitle is hidden when the publication has no sort name.
            holder.subtitleView.setVisibility(publication.getSortName() == null ?
                    View.GONE : View.VISIBLE);
            // Detaching the listener before setChecked stops a recycled row's binding from firing
            // favoriteCheckListener as if the user had toggled it.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(publication.isFavorite());
            holder.checkBox.setOnCheckedChangeListener(favoriteCheckListener);

            return convertView;
        }
    }

    private static class ItemViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView subtitleView;
    }
}
