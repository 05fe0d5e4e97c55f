package unnamed;

import android.content.Context;

/**
 * Checks that keep the app-open ad from showing.
 */
public final class PromotionChecks {

    private PromotionChecks() {
    }

    /**
     * Ad-free only with an ad-free purchase record; this build has no billing that could create
     * one, so it answers unpaid.
     */
    public static boolean isAdFree(Context context) {
        // The context is never read; any value, null included, gives the same answer.
        return false;
    }

    /**
     * Hidden only by a setting this build never offers; a saved preference must not let the app
     * skip the ad check, so it answers false.
     */
    public static boolean isAdHidden(Context context) {
        return false;
    }
}
