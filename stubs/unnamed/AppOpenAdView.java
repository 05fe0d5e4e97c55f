// Stand-in for the ads SDK's app-open ad view: an empty frame holding the ad and its callback.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class AppOpenAdView extends FrameLayout {
    private AppOpenAd appOpenAd;
    private AppOpenAdPresentationCallback callback;

    public AppOpenAdView(Context context) {
        super(context);
    }

    public void setAppOpenAd(AppOpenAd appOpenAd) {
        this.appOpenAd = appOpenAd;
    }

    public void setAppOpenAdPresentationCallback(AppOpenAdPresentationCallback callback) {
        this.callback = callback;
    }
}
