package net.fenvaro.android.xmlparser.application;

import android.content.Context;
import android.util.Log;

import unnamed.AppLifecycle;
import unnamed.LifecycleHook;
import unnamed.LifecycleListener;

public class AdPresentationLifecycleObserver implements LifecycleListener {

    public static final String TAG = "AdPresentationLifecycleObserver";
    public final Context context;

    public AdPresentationLifecycleObserver(Context context) {
        this.context = context;
    }

    /**
     * On each app start, forwards to the application. The context must be the AbstractApplication
     * instance, or the cast fails.
     */
    @LifecycleHook(AppLifecycle.Event.ON_START)
    public void onStart() {
        Log.i(TAG, "onStart");
        ((AbstractApplication) context).onAppForeground();
    }
}
