package net.fenvaro.android.xmlparser.application;

import android.content.Context;
import android.text.TextUtils;

import unnamed.AppOpenAd;

/**
 * Loads and holds one app-open ad for AdPresentationActivity.
 */
public class AppOpenAdManager {

    private AppOpenAd appOpenAd;
    private boolean isLoading;

    /**
     * Loads an ad for the unit AbstractApplication.get(4330) names, non-personalized when the
     * user may be in the EEA; nothing is loaded without a unit, while loading or while one is held.
     */
    public void loadAd(Context context, boolean nonPersonalized) {
        String adUnitId = AbstractApplication.get(4330);
        if (TextUtils.isEmpty(adUnitId) || isLoading || isAdAvailable()) {
            return;
        }
        // Set before the call so that a second loadAd returns at once. Both callbacks clear it;
        // otherwise no later load could ever start.
        isLoading = true;
        AppOpenAd.load(context, adUnitId, nonPersonalized, new AppOpenAd.LoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // While this stays non-null, loadAd starts no new load.
                appOpenAd = ad;
                isLoading = false;
            }

            @Override
            public void onAdFailedToLoad() {
                isLoading = false;
            }
        });
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public AppOpenAd getAppOpenAd() {
        return appOpenAd;
    }
}
