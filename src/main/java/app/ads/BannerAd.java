package app.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.brirolia.news.ProviderRefs;

/**
 * A banner placed at the foot of a screen, following its activity's pause, resume and destroy.
 */
public interface BannerAd {
    void createAdView(Activity activity, LinearLayout layout);

    void pause();

    void resume();

    void destroy();

    /**
     * Makes the banner of the provider named in ProviderRefs.
     */
    final class BannerAdFactory {
        private BannerAdFactory() {
        }

        /**
         * Instantiates the class named in ProviderRefs.providerClass through its no-argument
         * constructor. Any reflection failure becomes an IllegalStateException, and a class that
         * is not a BannerAd fails the cast.
         */
        public static BannerAd create() {
            try {
                return (BannerAd) ProviderRefs.providerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
