package net.fenvaro.android.xmlparser.ads;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import unnamed.j70;
import unnamed.zg;

public class MobileAdsInitializer implements zg<Boolean> {

    @Override
    public Boolean b(Context context) {
        // Initialize the mobile ads SDK
        j70.a(context);
        j70.c(true);

        // Always returns true; nothing above reports failure through this value.
        return true;
    }

    @Override
    public List<Class<? extends zg<?>>> a() {
        // Collections.emptyList() is immutable and shared, so callers cannot add entries to it.
        return Collections.emptyList();
    }
}
