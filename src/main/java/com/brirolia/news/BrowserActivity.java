/*
 * Shows a publication's web page in an embedded WebView, with controls for back, forward, refresh,
 * share and opening the page in an external browser. onCreate reads the Publication and an
 * optional URL from the intent extras, configures the WebView, attaches BrowserClient and a chrome
 * client, then either loads the URL or restores saved history. Each navigation started here calls
 * showProgressBar, and BrowserChromeClient.onProgressChanged switches back to the refresh icon at
 * 100. The lifecycle methods pass pause and resume on to the WebView, and onDestroy tears it down
 * and clears the webView field, so the handlers expect to run between onCreate and onDestroy.
 */
package com.brirolia.news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import analytics.tracking.Tracker;
import analytics.tracking.Trackers;

import app.image.ReflectionUtil;

import com.brirolia.premsa.app.WLS.R;

import java.lang.reflect.Field;
import java.util.List;

public class BrowserActivity extends BaseActivity {
	
	/**
	 * Read from the intent extras under its class name; it supplies the bar titles, the fallback
	 * link and the name used in error tracking. When it is missing, onCreate returns before the
	 * WebView is configured.
	 */
	private Publication publication;
	/**
	 * Found in the layout by onCreate and set to null at the end of onDestroy.
	 */
	private WebView webView;

	/**
	 * Runs when onProgressChanged reports 100, swapping the spinner for the refresh icon.
	 */
	private void showRefreshButton() {
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
		findViewById(R.id.imageViewRefresh).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called before every load started from this class, so the spinner stays up until progress
	 * reaches 100.
	 */
	private void showProgressBar() {
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
		findViewById(R.id.imageViewRefresh).setVisibility(View.GONE);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * With no back history nothing happens, and the progress bar keeps its current state.
	 */
	public void goBack(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
			showProgressBar();
		}
	}

	public void goBrowser(View view) {
		// Prefers the page currently shown and falls back to the publication link, because getUrl
		// returns null before any page has been loaded; with neither one there is nothing to open.
		String url = webView != null && webView.getUrl() != null ? webView.getUrl() :
		    publication != null ? publication.getLink() : null;
		if (url == null)
			return;

		startActivityWithSlide(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

		// Two events go to the tracker: a fixed click event and a link event that carries the URL.
		Trackers.getTracker(this).track("event/clickBrowser");
		Trackers.getTracker(this).trackEvent(url, Tracker.EventType.link);
	}

	public void goForward(View view) {
		if (webView.canGoForward()) {
			webView.goForward();
			showProgressBar();
		}
	}

	public void goShare(View view) {
		// Shares only a page that has actually loaded; its title becomes the subject and its URL
		// the text.
		if (webView == null || webView.getUrl() == null)
			return;
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
		sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
		sendIntent.setType("text/plain");
		// When no app can take a plain-text send, a store listing page is opened instead and
		// tracked as a separate event.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
			Trackers.getTracker(this).track("event/clickShare");
		} else {
			Uri uri = Uri.parse("market://details?id=com.google.android.gm");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
			Trackers.getTracker(this).track("event/clickShare#noitems");
		}
	}

	public void onClickHome(View view) {
		finish();
	}

	public void onClickRefresh(View view) {
		// The spinner is shown before reload so it is already visible when progress callbacks
		// begin.
		showProgressBar();
		webView.reload();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		webView = (WebView) findViewById(R.id.webView);		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			publication = extras.getParcelable(Publication.class.getName());
			if (publication == null) {
				return;
			}
			// An explicit URL extra takes precedence over the publication link, so a caller can
			// open a specific article of a publication.
			String url = extras.getString("com.brirolia.news.BrowserActivity.url");
			if (url == null)
				url = publication.getLink();

			setBarTitles(publication.getTitle(), publication.getSortName());

			// When there is neither a URL extra nor a publication link, the WebView keeps its
			// defaults and nothing is loaded.
			if (url != null) {
				int currentapiVersion = android.os.Build.VERSION.SDK_INT;

				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDomStorageEnabled(true);

				webView.setWebViewClient(new BrowserClient());


				// Below Honeycomb, VideoChromeClient is used; it extends BrowserChromeClient but
				// hands full-screen video to an external player.
				webView.setWebChromeClient(currentapiVersion < Build.VERSION_CODES.HONEYCOMB ? new VideoChromeClient() : new BrowserChromeClient());

				if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB)
					webSettings.setLightTouchEnabled(true);
				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
					webSettings.setDisplayZoomControls(false);          
					webSettings.setAllowContentAccess(true);
				}
				// Cache and database files go under the app's private files directory, e.g.
				// <filesDir>/cache.
				if (getFilesDir() != null) {
					webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "/cache");
					webSettings.setDatabasePath(getFilesDir().getAbsolutePath() + "/databases");
				}

				webSettings.setDomStorageEnabled(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setAllowFileAccess(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				// Multiple-window support must be on for BrowserChromeClient.onCreateWindow to be
				// called for pop-ups.
				webSettings.setSupportMultipleWindows(true);

				// setRenderPriority is only applied below API 18; a SecurityException from it is
				// ignored so that setup can continue.
				if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
					try {
						webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
					} catch (SecurityException e) {
					}
				}

				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
				webSettings.setBlockNetworkImage(false);
				webSettings.setLoadsImagesAutomatically(true);

				// Publications marked userAgentDesktop are loaded with a desktop browser user agent.
				if (publication.isDesktopUserAgent())
					webSettings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24");

				// After recreation, the history written by onSaveInstanceState is restored instead
				// of loading the start URL again.
				if (savedInstanceState != null) {
					webView.restoreState(savedInstanceState);
				} else {
					webView.loadUrl(url);
				}
				showProgressBar();
				// The WebView's onResume is called by name through ReflectionUtil, the same way
				// onPause and onResume do it later.
				ReflectionUtil.invokeNoArgMethod(this.webView, "onResume");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// From Lollipop on, a WebView rejects third-party cookies unless they are
					// enabled for that view.
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		webView.loadUrl("about:blank");

		webView.stopLoading();

		ReflectionUtil.invokeNoArgMethod(this.webView, "onPause");

		webView.clearHistory();

		webView.setVisibility(View.GONE);

		webView.removeAllViews();

		webView.destroyDrawingCache();

		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);


		// The view is detached from its parent before it is destroyed and the reference is
		// dropped, so the layout stops holding it.
		if (webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.destroy();

		webView = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				showProgressBar();
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		ReflectionUtil.invokeNoArgMethod(this.webView, "onPause");
		webView.pauseTimers();
	}

	@Override
	public void onResume() {
		super.onResume();
		ReflectionUtil.invokeNoArgMethod(this.webView, "onResume");
		webView.resumeTimers();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	/**
	 * Sends non-web links to other apps and reports load errors to the tracker.
	 */
	private class BrowserClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Tracker mytracker = Trackers.getTracker(BrowserActivity.this);
			// The failing URL goes into custom variable slot 1, and the event path takes the form
			// warning/<description>/<publication name>.
			mytracker.setCustomVariable(1, "failing_url", failingUrl);
			mytracker.track("warning/" + description + "/" + publication.getName());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

		    String protocol = null;
		    int p = url.indexOf(":");
		    if (p != -1)        protocol = url.substring(0, p);
		    if (protocol != null && !"http".equals(protocol)&& !"https".equals(protocol)) {
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        try {
		            startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        }
		        // The link is consumed even when no app can open it, so the WebView never tries to
		        // load that scheme itself.
		        return true;
		    } else {
		    	showProgressBar();
		        return super.shouldOverrideUrlLoading(view, url); // let the WebView try handling it
		    }
		}

	}
	
	/**
	 * Used below Honeycomb: it pulls the video URI out of the full-screen view and plays it in an
	 * external player instead of showing the view.
	 */
	class VideoChromeClient extends BrowserChromeClient {
		
		/**
		 * Callback from the latest onShowCustomView that received a FrameLayout.
		 */
		public CustomViewCallback videoCallback;

		@Override
		public void onHideCustomView() {
			// Leaving full screen reloads the page instead of removing any view.
			if (webView != null) webView.reload();
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The URI is looked up in two ways, first through a focused VideoView's private mUri
			// field and then through the internal full-screen surface view. A successful second
			// lookup overrides the first, and each failure is ignored. When neither finds a URI,
			// nothing is shown and the callback is not called.
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				videoCallback = callback;
				Uri uri = null;
				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();
					try {
						video.setOnCompletionListener(new MediaCompletionListener(this));
						Field field = VideoView.class.getDeclaredField("mUri");
						field.setAccessible(true);
						uri = (Uri) field.get(video);
					} catch (Exception e) {
					}
				}
				// Read the video URI from the internal full screen view to play it in an external player
				try {
					Class<?> cl = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
				    Field field = cl.getDeclaredField("this$0");
				    field.setAccessible(true);
				    Object instance = field.get(frame.getFocusedChild());
				    Field field1 = field.getType().getSuperclass().getDeclaredField("mUri");
				    field1.setAccessible(true);
				    uri = (Uri) field1.get(instance);
				} catch (Exception e) {
				}
				if (uri != null) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/*");
						startActivity(intent);
						// After the external player starts, the custom-view-hidden step is posted
						// to this thread's looper so it runs after the current callback returns.
						new Handler().post(new CustomViewHiddenRunner(this));
					} catch (Exception e) {
						// If the player cannot be started, the WebView is told at once that full
						// screen has ended.
						callback.onCustomViewHidden();
					}
				}
			}
		}
	}
	
	/**
	 * Handles pop-up windows, full-screen custom views, the progress display and JavaScript
	 * dialogs while the activity finishes.
	 */
	class BrowserChromeClient extends WebChromeClient {
		
		/**
		 * The view shown full screen; when it is non-null, a full-screen session is active.
		 */
		private View customView;
		private CustomViewCallback customViewCallback;
		/**
		 * Orientation and system UI flags saved on entering full screen, so that onHideCustomView
		 * can restore them.
		 */
		private int savedOrientation;
		private int savedSystemUiVisibility;
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// A dialog pop-up that was not opened by a user gesture is refused; returning false
			// means no window is created.
			if (!isUserGesture && isDialog) { 
				return false;
			}
			WebView newWebView = new WebView(BrowserActivity.this);
			// The pop-up WebView is added as a child of the opener and passed back to the engine
			// through the transport message; PopupWebViewClient receives both views.
			view.addView(newWebView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			newWebView.setWebViewClient(new PopupWebViewClient(this, view, newWebView));
			return true;
		}

		@Override
		public void onHideCustomView() {
			final Activity activity = BrowserActivity.this;
			// Removes the full-screen view from the decor, restores the saved UI flags and
			// orientation, and calls the stored callback once before clearing it.
			if (activity.getWindow() != null) {
				FrameLayout frame = (FrameLayout)activity.getWindow().getDecorView();
				if (frame != null) {
					frame.removeView(customView);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						frame.setSystemUiVisibility(savedSystemUiVisibility);
				}
			}
			customView = null;
			activity.setRequestedOrientation(savedOrientation);
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			System.err.println("**** FINISHING:" + isFinishing());
			// While the activity is finishing, the dialog is cancelled and the cache is cleared;
			// returning true keeps the WebView from showing its own dialog. The confirm and prompt
			// handlers below do the same.
			if (isFinishing()) {
				result.cancel();
				webView.clearCache(true);
				return true;
			}
			return super.onJsAlert(view, url, message, result);
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			System.err.println("**** FINISHING:" + isFinishing());
			if (isFinishing()) {
				result.cancel();
				webView.clearCache(true);
				return true;
			}
			return super.onJsConfirm(view, url, message, result);
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			System.err.println("**** FINISHING:" + isFinishing());
			if (isFinishing()) {
				result.cancel();
				webView.clearCache(true);
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress runs from 0 to 100, and the bar follows it directly.
			ProgressBar p = ((ProgressBar) findViewById(R.id.progressBar1));
			p.setProgress(newProgress);
			if (newProgress == 100) showRefreshButton();
		}
		
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			final Activity activity = BrowserActivity.this;
			// A second call while a view is already full screen ends the current session instead
			// of showing the new view.
			if (customView != null) {
				onHideCustomView();
				return;
			}
			customView = view;
			// The current UI flags and orientation are saved before anything changes, so that
			// hiding can restore them exactly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
			savedOrientation = activity.getRequestedOrientation();
			customViewCallback = callback;
			FrameLayout frame = (FrameLayout)activity.getWindow().getDecorView();
			frame.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Immersive flags hide the status and navigation bars, and the screen is then locked
			// to landscape until onHideCustomView runs.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
}
