/*
 * Lets HTML become styled text without fetching any image. Every img tag gets the one
 * ColorDrawable built in the constructor.
 */
package com.brirolia.news;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

// Supplies the same transparent drawable for every image source
class TransparentImageGetter implements Html.ImageGetter {
	final RSSViewerActivity.HeadlineAdapter adapter;
	private final Drawable placeholder;

	TransparentImageGetter(RSSViewerActivity.HeadlineAdapter adapter) {
		this.adapter = adapter;
		this.placeholder = new ColorDrawable(Color.TRANSPARENT);
	}

	@Override
	public Drawable getDrawable(String source) {
		return placeholder;
	}
}
