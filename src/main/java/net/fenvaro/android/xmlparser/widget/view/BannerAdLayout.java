/*
 * FrameLayout that holds a banner ad view and forwards app lifecycle events to it. Pause and
 * resume pass straight through, and destroy releases the view, clears the field and removes all
 * children. Each hook does nothing once adView is null.
 */
package net.fenvaro.android.xmlparser.widget.view;

import android.widget.FrameLayout;

import unnamed.AppLifecycle;
import unnamed.BannerAdsCallback;
import unnamed.BannerView;
import unnamed.LifecycleHook;
import unnamed.LifecycleListener;

public class BannerAdLayout extends FrameLayout implements LifecycleListener {
    public BannerView adView;

    /**
     * Errors are printed and swallowed so the destroy event never throws. If adView.destroy()
     * throws, adView stays set and the children stay attached.
     */
    @LifecycleHook(AppLifecycle.Event.ON_DESTROY)
    private void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
                removeAllViews();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @LifecycleHook(AppLifecycle.Event.ON_PAUSE)
    private void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @LifecycleHook(AppLifecycle.Event.ON_RESUME)
    private void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void setOnBannerAdsCallBack(BannerAdsCallback callback) {
    }

    protected BannerAdLayout() {
        super(null);
    }

}
