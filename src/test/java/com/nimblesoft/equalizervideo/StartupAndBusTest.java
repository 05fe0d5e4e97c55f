/*
 * Checks two behaviours. Installing the androidx startup provider eagerly runs
 * MobileAdsInitializer after its PromotionNativeInitializer dependency, and leaves AdsSdk
 * initialized and muted. LiveDataBus hands out one LiveEvent per key, and that event passes on
 * only values set after an observer attaches. It also refuses an observer already tied to another
 * owner, and drops observers whose owner is destroyed.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import org.robolectric.RuntimeEnvironment;

import com.fenvaro.video.ui.widget.livedatabus.LiveEvent;

import net.fenvaro.android.xmlparser.initializer.MobileAdsInitializer;
import net.fenvaro.android.xmlparser.initializer.PromotionNativeInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdsSdk;
import unnamed.LiveDataBus;

@RunWith(RobolectricTestRunner.class)
public class StartupAndBusTest {

    @Test
    public void startupProviderInitializesMutedAdsAfterPromotionStep() {
        // Robolectric, the host, leaves the manifest's providers to the test: install it as the system would.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.nimblesoft.equalizervideo.androidx-startup");
        // Setting up the provider has already run discovery on this process-wide singleton, so the
        // assertions only read its results.
        AppInitializer initializer = AppInitializer.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(initializer.isEagerlyInitialized(MobileAdsInitializer.class));
        // AppInitializer runs dependencies before the initializer that lists them, so the
        // promotion step finishes before ads start.
        assertEquals(PromotionNativeInitializer.class, new MobileAdsInitializer().dependencies().get(0));
        // AdsSdk only records what it is told, so these read back the calls the initializer made.
        assertTrue(AdsSdk.isInitialized());
        assertTrue(AdsSdk.isAppMuted());
    }

    /**
     * Lifecycle owner whose state the test sets by hand. createUnsafe skips the main-thread
     * checks, and starting in STARTED makes observers active at once.
     */
    private static final class Owner implements LifecycleOwner {
        final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);

        Owner() {
            registry.setCurrentState(Lifecycle.State.STARTED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }

    @Test
    public void busHandsOutOneNonStickyEventPerKey() {
        LiveEvent<String> event = LiveDataBus.get().with("bus_test", String.class);
        assertSame(event, LiveDataBus.get().with("bus_test", String.class));
        // Set while nobody observes: a non-sticky event must not replay it, which is why seen ends
        // up holding only "after".
        event.setValue("before");
        List<String> seen = new ArrayList<>();
        Owner owner = new Owner();
        Observer<String> observer = seen::add;
        event.observe(owner, observer);
        event.setValue("after");
        assertEquals(List.of("after"), seen);

        // Reusing one observer instance under a second owner is expected to throw
        // IllegalArgumentException, and the registration must not be kept.
        try {
            event.observe(new Owner(), observer);
            fail("the same observer under a second owner must throw");
        } catch (IllegalArgumentException expected) {
        }

        // Once the owner reaches DESTROYED, its observer is removed. So "gone" is never delivered,
        // and no observer stays registered, including the rejected second registration.
        owner.registry.setCurrentState(Lifecycle.State.DESTROYED);
        event.setValue("gone");
        assertEquals(List.of("after"), seen);
        assertEquals(0, event.mObservers.size());
    }
}
