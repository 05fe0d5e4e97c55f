package net.fenvaro.android.xmlparser.application;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.ads.consent.ConsentInformation;

import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;

/**
 * Base of the app: shows the app-open ad when the app comes to the foreground.
 */
public abstract class AbstractApplication extends Application {

    public static boolean isShowingAd;

    private static AppOpenAdManager appOpenAdManager;

    public abstract int getAppCode();

    public abstract boolean isFeatureEnabled();

    /**
     * The app's hidden config strings are not decoded in this build, so every key reads "".
     */
    public static String get(int key) {
        return "";
    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized AppOpenAdManager getAppOpenAdManager() {
        if (appOpenAdManager == null) {
            appOpenAdManager = new AppOpenAdManager();
        }
        return appOpenAdManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer watches the lifecycle of the whole process, not of one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AdPresentationLifecycleObserver(this));
    }

    /**
     * Shows a loaded ad unless one is showing, else loads one; neither runs without an ad unit.
     */
    public void onAppForeground() {
        if (TextUtils.isEmpty(get(4330))) {
            return;
        }
        if (getAppOpenAdManager().isAdAvailable() && !isShowingAd) {
            // Set before the activity starts, so a repeat call in the meantime goes to loadAd
            // instead of opening a second ad screen.
            isShowingAd = true;
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            startActivity(new Intent(this, AdPresentationActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            getAppOpenAdManager().loadAd(this,
                    ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown());
        }
    }
}
