package com.brirolia.news;

import app.ads.admob.AdMobBanner;

/**
 * Default class used as the banner provider.
 */
public final class ProviderRefs {
    /**
     * Names the banner class to be used when no other provider is chosen.
     */
    public static final Class providerClass = AdMobBanner.class;
}
