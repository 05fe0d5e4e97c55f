/*
 * Lifecycle observer that, on each ON_START of the lifecycle it is registered with, logs the event
 * and calls onAppForeground on the application. The context passed in must be an
 * AbstractApplication, or the cast in onStart fails.
 */
package net.fenvaro.android.xmlparser.application;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.LifecycleObserver;

public class AdPresentationLifecycleObserver implements LifecycleObserver {

    public static final String TAG = "AdPresentationLifecycleObserver";
    public final Context context;

    public AdPresentationLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.i(TAG, "onStart");
        ((AbstractApplication) context).onAppForeground();
    }
}
