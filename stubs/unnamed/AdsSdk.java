// Stand-in for the mobile ads SDK's initializer (no ads SDK is served here): it keeps the state it is given.
package unnamed;

import android.content.Context;

public final class AdsSdk {
    private static boolean initialized;
    private static boolean appMuted;

    private AdsSdk() {
    }

    /**
     * Context is ignored; only a flag is set.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isAppMuted() {
        return appMuted;
    }
}
