package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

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
        return false;
    }

    /** A saved flag, false unless it was set. */
    public static boolean isAdHidden(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_ad_hidden", false);
    }
}
