/*
 * Stand-in for an AdMob banner: the ads SDK is not served here. It shows a plain placeholder view
 * in the banner slot and writes each lifecycle call to the log under the tag "AdMobBanner".
 */
package app.ads.admob;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.BannerAd;

public class AdMobBanner implements BannerAd {
    static final String TAG = "AdMobBanner";

    private TextView placeholder;

    @Override
    public void createAdView(Activity activity, LinearLayout layout) {
        placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        layout.addView(placeholder, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.i(TAG, "create");
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause");
    }

    @Override
    public void resume() {
        Log.i(TAG, "resume");
    }

    @Override
    public void destroy() {
        if (placeholder != null && placeholder.getParent() != null) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        Log.i(TAG, "destroy");
    }
}
