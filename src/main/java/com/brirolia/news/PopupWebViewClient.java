/*
 * Sends any navigation that starts in a popup WebView to the main WebView, then stops the popup
 * and removes it from the main view.
 */
package com.brirolia.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopupWebViewClient extends WebViewClient {
    final BrowserActivity.BrowserChromeClient owner;
    final WebView webView;
    final WebView popupView;

    PopupWebViewClient(BrowserActivity.BrowserChromeClient owner,
                       WebView webView, WebView popupView) {
        this.owner = owner;
        this.webView = webView;
        this.popupView = popupView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String nurl) {
        webView.loadUrl(nurl);
        wv.stopLoading();
        webView.removeView(popupView);
        // Returning true tells the WebView the URL was handled here, so the popup does not load it
        // itself.
        return true;
    }
}
