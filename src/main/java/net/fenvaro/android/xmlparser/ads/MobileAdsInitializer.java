/*
 * Sets up the ads SDK through androidx.startup, starting it and then muting ad audio, and always
 * returns true.
 */
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import unnamed.AdsSdk;
import androidx.startup.Initializer;

public class MobileAdsInitializer implements Initializer<Boolean> {

    @Override
    public Boolean create(Context context) {
        // Initialize the mobile ads SDK
        AdsSdk.initialize(context);
        AdsSdk.setAppMuted(true);

        return true;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // With no dependencies, androidx.startup need not run any other initializer before this
        // one.
        return Collections.emptyList();
    }
}
