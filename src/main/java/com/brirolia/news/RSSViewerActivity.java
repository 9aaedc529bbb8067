/*
 * Shows one publication's RSS headlines in a list whose header holds either the feed image or the
 * publication title, plus the feed date. onCreate takes the publication from the intent, reuses a
 * feed saved through BundleHolder when the names match, and otherwise starts FeedLoadTask. That
 * task parses the feed in the background, refreshes the list once parsing ends, then picks a
 * header image from the feed or the logo. onFeedLoaded hides the spinner and fills the adapter, or
 * passes an empty feed's publication to BrowserActivity and finishes. Pause and destroy cancel the
 * task, and resume may restart it.
 */
package com.brirolia.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.BannerAd;
import app.image.BundleHolder;
import app.image.ImageLoader;
import com.brirolia.premsa.app.WLS.R;
import com.brirolia.rss.FeedParser;
import com.brirolia.rss.RssFeed;
import com.brirolia.rss.RssItem;

import tracking.analytics.Analytics;
import tracking.analytics.model.LinkSource;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.regex.Pattern;

public class RSSViewerActivity extends BaseActivity {
	private BannerAd adView;
	private FeedLoadTask feedTask;
	Publication publication;
	private RssFeed feed;
	HeadlineAdapter adapter;
	ListView listView;
	View headerView;
	ImageView headerImage;
	View headerTitle;
	/**
	 * Matches a whole <img ...> tag up to its first '>', so such tags can be dropped from item
	 * descriptions.
	 */
	private static final Pattern IMG_TAG_PATTERN = Pattern.compile("<img[^>]+>");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays true unless saved state is reused; it decides only whether the analytics block
		// below runs.
		boolean loadFeed = true;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rssviewer);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Reads the bundle that onSaveInstanceState placed in BundleHolder, holding the keys
			// FEED and PUBLICATION.
			Bundle fromHolder = BundleHolder.getInstance().consumeBundle();
			RssFeed fromHolderFeed = null;
			Publication fromHolderPublication = null;
			if (fromHolder != null) {
				fromHolderFeed = (RssFeed) fromHolder.get("FEED");
				fromHolderPublication = (Publication) fromHolder.get("PUBLICATION");
			}
			publication = (Publication) bundle.getParcelable(Publication.class
					.getName());
			// Saved state is reused only when it has both a feed and a publication whose name
			// equals the intent's publication name; in every other case a new load starts.
			if (fromHolderFeed != null && fromHolderPublication != null
					&& fromHolderPublication.getName().equals(publication.getName())) {
				loadFeed = false;
				feed = fromHolderFeed;
				publication = fromHolderPublication;
			} else {
				publication = (Publication) bundle.getParcelable(Publication.class.getName());
				loadFeed();
			}
		}

		setBarTitles(publication.getTitle(), publication.getSortName());

		// feed is not null here: it is either the reused feed or the empty RssFeed that loadFeed
		// just created, and its current items fill the list.
		adapter = new HeadlineAdapter(feed);

		listView = (ListView) findViewById(R.id.lstHeadlines);
		listView.setOnItemClickListener(new RssItemClickListener(this));
		// Add the header to the list
		headerView = getLayoutInflater().inflate(R.layout.listitem_headline_head,
				listView, false);
		headerImage = (ImageView) headerView.findViewById(R.id.rssImg);
		headerTitle = headerView.findViewById(R.id.rssTitle);
		// Added before setAdapter, which older Android versions require for header views; the
		// header takes ListView position 0, shifting item positions by one.
		listView.addHeaderView(headerView);
		listView.setOnScrollListener(new ScrollParallaxListener(this));
		listView.setAdapter(adapter);

		// Skipped when saved state was reused, so a restore sends no screen event.
		if (loadFeed) {
			int screenSize = getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			float screenDensity = getResources().getDisplayMetrics().density;

			String screenSizeAndDensity = "" + screenSize + "@" + screenDensity;
			Analytics.getInstance(this).setCustomVariable(
					4,
					"screenSizeAndDensity",
					screenSizeAndDensity);
			Analytics.getInstance(this).setScreenResolution(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
			Analytics.getInstance(this).track("RSSViewer");
		}
		// Runs once headerView exists; for a reused feed it shows the saved image and date right
		// away.
		updateHeader();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		// cancel only raises a flag and drops the activity reference, so the background work may
		// still finish but its callbacks find no activity; setting feedTask to null lets onResume
		// start a new load.
		if (feedTask != null) {
			feedTask.cancel();
			feedTask = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (adView != null) {
			adView.resume();
		}
		// Restarts a load when no task is running and the feed is still empty or not yet shown, such
		// as after a pause cancelled one.
		if (feed != null && feedTask == null && (feed.hasNoItems()
				|| findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE)) {
			// Right after onCreate, feedTask is already set, so this does not start a second load.
			// loadFeed replaces feed with a new empty RssFeed, and the adapter keeps the old rows
			// until the task reports progress.
			loadFeed();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (feedTask != null) {
			feedTask.cancel();
			feedTask = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The publication and feed are kept in BundleHolder, not in outState, and onCreate reads
		// them back on recreation only when the intent's publication name matches.
		Bundle bundle = new Bundle();
		bundle.putParcelable("PUBLICATION", publication);
		bundle.putParcelable("FEED", feed);
		BundleHolder.getInstance().addBundle(bundle);
	}

	public void goBrowser(View view) {
		// Does nothing when there is no publication or no link.
		if (publication == null || publication.getLink() == null)
			return;

		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(publication.getLink()));
		startActivity(browserIntent);
		Analytics.getInstance(this).track(
				"event/clickBrowser#rss");
		Analytics.getInstance(this).trackLink(publication.getLink(),
				LinkSource.link);
	}

	public void onClickHome(View view) {
		finish();
	}

	public void onClickRefresh(View view) {
		showProgress();

		// Any running task is cancelled first; the new task then loads into the existing feed
		// object rather than into a fresh RssFeed.
		if (feedTask != null) {
			feedTask.cancel();
		}
		feedTask = new FeedLoadTask(RSSViewerActivity.this);
		// executeOnExecutor with the thread pool lets this load run alongside other AsyncTasks,
		// while plain execute runs them one at a time from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feed);
		} else {
			feedTask.execute(feed);
		}
	}

	private void showProgress() {
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.imageViewRefresh).setVisibility(View.GONE);
	}

	/**
	 * Background loader for a single feed. It keeps the activity only through a weak reference and
	 * copies the activity's publication when attached, so it can outlive the activity. cancel()
	 * raises a flag that is checked only once, before parsing starts.
	 */
	static class FeedLoadTask extends AsyncTask<RssFeed, Void, Void> {
		private WeakReference<RSSViewerActivity> activityRef;
		private boolean cancelled = false;
		private Publication publication;

		FeedLoadTask(RSSViewerActivity activity) {
			attachActivity(activity);
		}

		@Override
		protected Void doInBackground(RssFeed... feeds) {
			RssFeed feed = feeds[0];
			// publication is the one captured in attachActivity; cancel leaves it in place,
			// because attachActivity(null) does not replace it.
			feed.setSkipItemImageScan(publication.isSkipItemImageScan());
			feed.setDateFormat(publication.getDateFormat());
			feed.setLinkReplacement(publication.getLinkReplacement());
			feed.setCookie(publication.getCookie());

			// The flag is checked only at this point, so a cancel during parsing or image loading
			// does not stop that work.
			if (cancelled) {
				System.out.println("**ABORT**");
				return null;
			}

			try {
				FeedParser.loadFeed(feed, publication.getFeedUrl());
				// publishProgress with no values makes onProgressUpdate refresh the list on the UI
				// thread as soon as items are parsed, before any image is downloaded.
				publishProgress();
				// An empty feed returns here and skips all image work, including the no-logo check
				// below; onFeedLoaded then switches to BrowserActivity.
				if (feed.hasNoItems()) {
					return null;
				}
				// The feed's own image is tried first unless the logo is forced with a leading
				// '!'.
				if (!publication.isLogoForced() && feed.getImageUrl() != null) {
					feed.setImage(ImageLoader.getBitmap(feed.getImageUrl(), true));
				}
				if (feed.getImage() == null && publication.getLogo() != null) {
					try {
						// Display the image with no borders
						if (publication.getLogoBackground() == 0) {
							feed.setImage(ImageLoader.getBitmap(
									publication.getLogo(), true));
						} else {
							// Display the image with a colored border
							Bitmap img = ImageLoader.getBitmap(
									publication.getLogo(), true);
							if (img != null) {
								Bitmap.Config conf = img.getConfig();
								// getConfig can return null for some bitmaps, and ARGB_8888 is
								// then used for the padded copy.
								if (conf == null)
									conf = Bitmap.Config.ARGB_8888;
								// Adds 10 px on each side: a 100x40 logo becomes a 120x60 bitmap
								// filled with the background color, with the logo drawn at
								// (10,10).
								Bitmap bmp = Bitmap.createBitmap(
										img.getWidth() + 20,
										img.getHeight() + 20, conf);
								Canvas canvas = new Canvas(bmp);

								canvas.drawColor(publication.getLogoBackground());
								canvas.drawBitmap(img, 10, 10, null);

								feed.setImage(bmp);
							}
						}
					} finally {
						// Runs even when loading throws. It clears the logo on the shared
						// publication and sends an RSSLogo warning; the check after the try then
						// fires too, so both warnings are sent.
						if (feed.getImage() == null) {
							publication.setLogo(null);
							final RSSViewerActivity activity = activityRef == null ? null
									: activityRef.get();
							if (activity != null) {
								Analytics.getInstance(activity).track(
										"warning/RSSLogo/"
												+ publication.getName());
							}
						}
					}
				}
			} catch (Exception e) {
			}

			// Also reached after any exception, because the catch above is empty; the warning is
			// sent only while an activity is still attached.
			if (feed.getImage() == null) {
				publication.setLogo(null);
				final RSSViewerActivity activity = activityRef == null ? null
						: activityRef.get();
				if (activity != null) {
					Analytics.getInstance(activity).track(
							"warning/RssNoLogo/" + publication.getName());
				}
			}

			return null;
		}

		/**
		 * After cancel, onPreExecute, onProgressUpdate and onPostExecute all find no activity and
		 * do nothing.
		 */
		public void cancel() {
			cancelled = true;
			attachActivity(null);
		}

		/**
		 * publication is replaced only for a non-null activity, so a cancelled task keeps the last
		 * one for doInBackground.
		 */
		public void attachActivity(RSSViewerActivity activity) {
			activityRef = new WeakReference<RSSViewerActivity>(activity);
			if (activity != null) {
				this.publication = activity.publication;
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			final RSSViewerActivity activity = activityRef == null ? null
					: activityRef.get();
			// A finishing activity is not updated; otherwise onFeedLoaded runs, which also clears
			// the activity's feedTask.
			if (activity != null && !activity.isFinishing()) {
				activity.onFeedLoaded();
			}
			activityRef = null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			final RSSViewerActivity activity = activityRef == null ? null
					: activityRef.get();
			if (activity != null) {
				activity.refreshList();
			}
		}

		@Override
		protected void onPreExecute() {
			final RSSViewerActivity activity = activityRef == null ? null
					: activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.showProgress();
			}
		}
	}

	/**
	 * Clearing feedTask lets onResume or a refresh create a new task, because an AsyncTask
	 * instance can be executed only once.
	 */
	private void onFeedLoaded() {
		feedTask = null;
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.imageViewRefresh).setVisibility(View.VISIBLE);
		adapter.setFeed(feed);
		// With no items, the same publication opens in BrowserActivity instead and this activity
		// finishes.
		if (feed.hasNoItems()) {
			Intent newIntent = new Intent(this, BrowserActivity.class);
			newIntent.putExtra(Publication.class.getName(), publication);
			Analytics.getInstance(this).track(
					"warning/EmptyRSS/" + publication.getName());
			startActivity(newIntent);
			finish();
		}
	}

	/**
	 * Called from onProgressUpdate; setFeed also redraws the header, so the title shows before any
	 * image arrives.
	 */
	private void refreshList() {
		adapter.setFeed(feed);
	}

	private void loadFeed() {
		try {
			feed = new RssFeed();
			// Reuses feedTask when it is set; the callers in onCreate and onResume reach this only
			// with feedTask null, because a started AsyncTask cannot be executed again.
			if (feedTask == null) {
				feedTask = new FeedLoadTask(RSSViewerActivity.this);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				feedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feed);
			} else {
				feedTask.execute(feed);
			}
		} catch (Exception e) {
			// Any failure to start the task is rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Adapter over the current feed's items. It keeps the feed so getView can read feed-level
	 * flags and so setFeed can refresh the header together with the rows.
	 */
	class HeadlineAdapter extends ArrayAdapter<RssItem> {
		RssFeed feed;
		/**
		 * These formats follow the device's locale and its 12/24-hour setting; updateHeader uses
		 * them too.
		 */
		final java.text.DateFormat dateFormat = DateFormat
				.getDateFormat(RSSViewerActivity.this);
		final java.text.DateFormat timeFormat = DateFormat
				.getTimeFormat(RSSViewerActivity.this);
		private final Html.ImageGetter imageGetter = new TransparentImageGetter(this);

		HeadlineAdapter(RssFeed feed) {
			super(RSSViewerActivity.this, R.layout.listitem_headline);
			this.feed = feed;
			// Fills the rows directly instead of calling setFeed, so the header is not touched
			// before headerView exists.
			addAll(feed.getItems());
		}

		public void setFeed(RssFeed feed) {
			this.feed = feed;
			updateHeader();

			clear();
			addAll(feed.getItems());

			notifyDataSetChanged();
		}

		@SuppressLint("NewApi")
        @Override
		public void addAll(Collection<? extends RssItem> items) {
			// ArrayAdapter.addAll exists only from Honeycomb on, so older versions add the items
			// one at a time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				super.addAll(items);
			else {
				for (RssItem item : items) {
					super.add(item);
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			// Every row uses the same layout, so a single view type is enough for recycling.
			return 1;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HeadlineViewHolder holder;
			// A new row gets a holder caching its child views in the tag, and a recycled row
			// reuses that holder instead of calling findViewById again.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.listitem_headline,
						parent, false);

				holder = new HeadlineViewHolder();
				holder.imageView = (ImageView) v.findViewById(R.id.rssImg);
				holder.titleView = (TextView) v.findViewById(R.id.rssTitle);
				holder.descriptionView = (TextView) v.findViewById(R.id.rssDescription);
				holder.dateView = (TextView) v.findViewById(R.id.rssPubDate);
				holder.authorView = (TextView) v.findViewById(R.id.rssAuthor);
				v.setTag(holder);
			} else {
				holder = (HeadlineViewHolder) v.getTag();
			}
			final RssItem item = getItem(position);

			// The image shows only when the feed has item images and the URL is non-empty and
			// differs from the filter text; any other row hides its ImageView so a recycled row
			// does not keep an old picture.
			if (feed.hasItemImages() && item.getImageUrl() != null && !item.getImageUrl().isEmpty() && !item.getImageUrl().equals(publication.getFilterText())) {
				holder.imageView.setVisibility(View.VISIBLE);
				ImageLoader.setImage(holder.imageView, item.getImageUrl());
			} else {
				holder.imageView.setVisibility(View.GONE);
			}

			String title = item.getTitle();
			if (title == null)
				title = "";
			holder.titleView.setText(Html.fromHtml(title));

			String description = item.getDescription();
			if (description == null)
				description = "";
			String cleanDescription = IMG_TAG_PATTERN.matcher(description).replaceAll("");
			if (publication.getFilterText() != null) {
				// filterText is treated as a regular expression, so a filter of "ad." removes
				// "ads" and "adx", not only the literal text.
				cleanDescription = cleanDescription.replaceAll(publication.getFilterText(), "");
			}
			// Use imageGetter for images embedded in the text
			holder.descriptionView.setText(Html.fromHtml(cleanDescription, imageGetter, null));
			String date = "";
			// Separator feeds show the item date text in the date line instead of a date.
			if (feed.isSeparator()) {
				if (item.getDateText() != null) {
					date = item.getDateText();
				}
			} else {
				if (item.getPubDate() != null) {
					// Date and time are joined by a single space.
					date = dateFormat.format(item.getPubDate()) + " "
							+ timeFormat.format(item.getPubDate());
				}
			}
			holder.dateView.setText(date);

			if (item.getAuthor() == null) {
				holder.authorView.setText("");
			} else {
				holder.authorView.setText(item.getAuthor());
			}
			// Descriptions are capped at ten lines for every row, new or recycled.
			holder.descriptionView.setMaxLines(10);

			return v;
		}
	}

	/**
	 * Holds one row's child views so getView can skip the lookups when a row is reused.
	 */
	private static class HeadlineViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView descriptionView;
		TextView dateView;
		TextView authorView;
	}

	/**
	 * Needs both headerView and adapter, since the date uses the adapter's formats; onCreate calls
	 * this last, and setFeed calls it on each refresh.
	 */
	private void updateHeader() {
		ImageView image = (ImageView) headerView.findViewById(R.id.rssImg);
		TextView title = (TextView) headerView.findViewById(R.id.rssTitle);
		TextView date = (TextView) headerView.findViewById(R.id.rssPubDate);
		// The header shows either the feed image or the publication title, never both.
		if (feed.getImage() != null) {
			image.setImageBitmap(feed.getImage());
			image.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		} else {
			title.setText(publication.getTitle());
			title.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
		}
		// With no feed date, the date line is left empty.
		String pubDate = feed.getDate() == null ? "" : adapter.dateFormat
				.format(feed.getDate())
				+ " " + adapter.timeFormat.format(feed.getDate());
		date.setText(pubDate);
	}
}
