package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen sizes and the player page's system-bar mode.
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * Lays the page out behind the system bars; full screen (landscape) also hides them until the
     * user swipes them back.
     */
    public static void setFullScreen(Activity activity, boolean landscape) {
        // The layout flags place the content behind the bars and keep it stable as the bars show
        // and hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (landscape) {
            // Sticky immersive mode: a swipe brings the bars back for a moment, and they hide
            // again on their own.
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // Cleared in portrait so the status bar comes back.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // This replaces the whole set, so a portrait call drops the hide flags that a landscape
        // call added.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /** The width of the display in pixels, in its current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of the display in pixels, in its current orientation: with {@code real} the whole
     * display including the system bars, else the area apps get.
     */
    public static int getScreenHeight(Context context, boolean real) {
        if (real) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // Real metrics include the system bars; the resources' metrics leave out the areas the
            // bars take.
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
