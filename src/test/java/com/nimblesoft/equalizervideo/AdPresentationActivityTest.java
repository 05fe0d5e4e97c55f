/*
 * Starts the ad screen with no ad unit configured. It checks that the ad container stays empty and
 * no app-open ad becomes available. It then checks that a back press clears the application-wide
 * isShowingAd flag and finishes the activity.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.fenvaro.android.xmlparser.activity.AdPresentationActivity;
import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdPresentationActivityTest {

    @Test
    public void withoutAdUnitNoAdIsLoadedOrShownAndBackClearsFlag() {
        AdPresentationActivity activity = Robolectric.buildActivity(AdPresentationActivity.class).setup().get();
        assertEquals(0, activity.adContainer.getChildCount());
        assertFalse(AbstractApplication.getAppOpenAdManager().isAdAvailable());
        // The flag is static and shared, so it is set here to show that the back press is what
        // clears it.
        AbstractApplication.isShowingAd = true;
        activity.onBackPressed();
        assertFalse(AbstractApplication.isShowingAd);
        assertFalse(AbstractApplication.getAppOpenAdManager().isAdAvailable());
        assertTrue(activity.isFinishing());
    }
}
