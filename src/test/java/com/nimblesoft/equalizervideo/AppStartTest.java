/*
 * One test walks through the app's start on Robolectric. It checks that the application class is
 * MyApplication and that the launcher opens VideoActivity. It then checks that the default
 * uncaught-exception handler restarts at that activity and kills the process. Finally, the process
 * lifecycle reaching the started state must make the ad lifecycle observer log onStart.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fenvaro.video.ui.activity.VideoActivity;

import net.fenvaro.android.xmlparser.application.AdPresentationLifecycleObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import equalizer.video.player.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAtLauncherRestartsOnCrashAndSeesForeground() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(VideoActivity.class.getName(), launch.getComponent().getClassName());

        // The handler is called directly with a made-up exception; Robolectric's process shadow
        // records the kill instead of ending the test JVM.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The host brings the process to the foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // Stopping first makes the following ON_START a real state change, so observers get
        // onStart even if the process was already started.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(ShadowLog.getLogsForTag(AdPresentationLifecycleObserver.TAG).stream()
                .anyMatch(log -> log.msg.equals("onStart")));
    }
}
