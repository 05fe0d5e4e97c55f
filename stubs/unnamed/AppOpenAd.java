// Stand-in for the ads SDK's app-open ad: no ad service exists here, so a load never serves an ad.
package unnamed;

import android.content.Context;

public class AppOpenAd {

    public interface LoadCallback {
        void onAdLoaded(AppOpenAd ad);

        void onAdFailedToLoad();
    }

    public static void load(Context context, String adUnitId, boolean nonPersonalized, LoadCallback callback) {
        // Fails at once, unlike the real load.
        callback.onAdFailedToLoad();
    }
}
