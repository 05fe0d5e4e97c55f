// Stand-in for the consent SDK's ConsentInformation: no location is ever requested here, so the user counts as possibly in the EEA.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Fixed true, unlike the real SDK's answer.
        return true;
    }
}
