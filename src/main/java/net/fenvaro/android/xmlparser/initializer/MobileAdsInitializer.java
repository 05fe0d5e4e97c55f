/*
 * androidx.startup initializer that starts the ads SDK and mutes ad audio. It declares
 * PromotionNativeInitializer as a dependency, so that initializer runs first; the returned true
 * only marks completion.
 */
package net.fenvaro.android.xmlparser.initializer;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import unnamed.AdsSdk;
import androidx.startup.Initializer;

public class MobileAdsInitializer implements Initializer<Boolean> {

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(PromotionNativeInitializer.class);
    }

    @Override
    public Boolean create(Context context) {
        AdsSdk.initialize(context);
        AdsSdk.setAppMuted(true);
        return true;
    }
}
