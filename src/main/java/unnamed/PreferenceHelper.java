/*
 * Hands out the default SharedPreferences for a context, so every caller reads and writes the same
 * settings store.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings: the default SharedPreferences.
 */
public final class PreferenceHelper {

    private PreferenceHelper() {
    }

    public static SharedPreferences getInstance(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
