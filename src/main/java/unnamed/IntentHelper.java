package unnamed;

import android.content.Context;

/**
 * Action strings of the app's own broadcasts, built from the package name.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /** Sent when the player page opens and when the floating window's play state changes. */
    public static String getRefreshAction(Context context) {
        // The package-name prefix keeps the action specific to this app. Sender and receiver must
        // build it with this same method.
        return context.getPackageName() + ".action.REFRESH";
    }

    /** Sent when the player page hands playback to the background service. */
    public static String getBackgroundPlayAction(Context context) {
        // Built the same way as getRefreshAction; only the suffix differs.
        return context.getPackageName() + ".action.PLAY_IN_BACKGROUND";
    }
}
