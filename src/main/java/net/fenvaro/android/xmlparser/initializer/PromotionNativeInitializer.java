package net.fenvaro.android.xmlparser.initializer;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

/**
 * The start-up step MobileAdsInitializer waits for; it has no step before it.
 */
public class PromotionNativeInitializer implements Initializer<Boolean> {

    @Override
    public Boolean create(Context context) {
        // Does no work; the value only marks the step as done.
        return true;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // With no dependencies, it can run ahead of every other step.
        return Collections.emptyList();
    }
}
