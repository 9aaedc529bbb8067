/*
 * Base for the app's activities: it creates a CustomTabsLauncher that subclasses share, fills a
 * title bar with one or two lines, and pairs slide animations. startActivityWithSlide plays the
 * leftward slide and sets a flag. The next onStart uses that flag to play the rightward slide
 * once, so coming back to this activity slides the other way.
 */
package com.brirolia.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.browser.CustomTabsLauncher;
import com.brirolia.premsa.app.WLS.R;

public abstract class BaseActivity extends Activity {
    /**
     * Set only by startActivityWithSlide and cleared in onStart right after its animation is
     * applied.
     */
    boolean pendingSlideIn = false;
    CustomTabsLauncher helper;

    public void startActivityWithSlide(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        pendingSlideIn = true;
    }

    /**
     * The layout must hold bar_title1 and bar_title2. With a second line the first shrinks to 16sp
     * so both fit; without one it is 20sp and the second view is GONE, taking no space.
     */
    void setBarTitles(String title1, String title2) {
        final TextView titleText1 = (TextView) findViewById(R.id.bar_title1);
        final TextView titleText2 = (TextView) findViewById(R.id.bar_title2);

        titleText1.setText(title1);
        if (title2 != null) {
            titleText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

            titleText2.setVisibility(View.VISIBLE);
            titleText2.setText(title2);
        } else {
            titleText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);

            titleText2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so subclasses can use helper only after calling super.onCreate.
        helper = new CustomTabsLauncher(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pendingSlideIn) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            pendingSlideIn = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
