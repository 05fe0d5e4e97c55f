/*
 * Application class that sets up multidex support before startup and, on creation, configures
 * ProcessExitHelper with the video activity's class name, debug output off and the app's primary
 * color. It also answers its base class's two queries with fixed values.
 */
package equalizer.video.player;

import android.content.Context;

import com.nimblesoft.equalizervideo.R;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import androidx.multidex.MultiDex;
import unnamed.ProcessExitHelper;
import com.fenvaro.video.ui.activity.VideoActivity;
import androidx.core.content.ContextCompat;

public class MyApplication extends AbstractApplication {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This has to run in attachBaseContext, after the super call, so secondary dex files are
        // loaded before onCreate uses classes from them.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ProcessExitHelper.init(getApplicationContext(),
                VideoActivity.class.getName(), true);

        ProcessExitHelper.setDebug(false);
        // ContextCompat reads the color resource the same way on every API level.
        ProcessExitHelper.setThemeColor(ContextCompat.getColor(
                this, R.color.colorPrimary));
    }

    @Override
    public int getAppCode() {
        return 0;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }
}
