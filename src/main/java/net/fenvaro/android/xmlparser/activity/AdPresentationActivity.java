/*
 * Activity that shows a preloaded app-open ad in a container and then asks the shared ad manager
 * to load the next one. onCreate inflates the layout, builds an AppOpenAdView and calls
 * showAppOpenAd. The ad is attached only when one is available and the user is neither ad-free nor
 * has ads hidden. The shared AbstractApplication.isShowingAd flag is cleared when the presentation
 * finishes, on back press and on destroy. Showing and loading both do nothing when
 * AbstractApplication.get(4330) returns an empty value.
 */
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentInformation;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import unnamed.AdLayouts;
import unnamed.AdViewIds;
import unnamed.AppOpenAdPresentationCallback;
import unnamed.AppOpenAdView;
import unnamed.PromotionChecks;

public class AdPresentationActivity extends Activity {

    public FrameLayout adContainer;
    public AppOpenAdView appOpenAdView;

    public AppOpenAdPresentationCallback presentationCallback;

    public final void loadNextAd() {
        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        // Passes the consent SDK's answer on whether the user is in the EEA or the location is
        // unknown along with the load request.
        AbstractApplication.getAppOpenAdManager().loadAd(getApplicationContext(), consentInformation.isRequestLocationInEeaOrUnknown());
    }

    public final void showAppOpenAd() {
        if (TextUtils.isEmpty(AbstractApplication.get(4330))) {
            return;
        }
        if (AbstractApplication.getAppOpenAdManager().isAdAvailable() && !PromotionChecks.isAdFree(this)
                && !PromotionChecks.isAdHidden(this)) {
            presentationCallback = new AppOpenAdPresentationCallback() {
                @Override
                public void onPresentationFinished() {
                    // If the activity is already finishing, for example after a back press that
                    // already reset the flag and started a load, the reset, reload and finish are
                    // skipped.
                    if (!isFinishing()) {
                        AbstractApplication.isShowingAd = false;
                        reloadAd(AdPresentationActivity.this);
                        finish();
                    }
                }
            };
            appOpenAdView.setAppOpenAd(AbstractApplication.getAppOpenAdManager().getAppOpenAd());
            appOpenAdView.setAppOpenAdPresentationCallback(presentationCallback);
            // The container is cleared first, so a repeated call never stacks two ad views.
            adContainer.removeAllViews();
            adContainer.addView(appOpenAdView);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AbstractApplication.isShowingAd = false;
        loadNextAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdLayouts.adPresentation);

        adContainer = findViewById(AdViewIds.adContainer);

        appOpenAdView = new AppOpenAdView(this);

        showAppOpenAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is reset here as well, so it does not stay set when the activity is destroyed
        // without the callback or back press running.
        AbstractApplication.isShowingAd = false;
        adContainer = null;
        appOpenAdView = null;
        presentationCallback = null;
    }

    /**
     * Static entry point that the anonymous callback uses to start loading the next ad on this
     * activity.
     */
    public static void reloadAd(AdPresentationActivity activity) {
        activity.loadNextAd();
    }
}
