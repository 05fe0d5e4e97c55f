/*
 * init saves the application context and the handler already installed, then sets onCrash as the
 * default handler for all threads; setDebug and setThemeColor change static state that onCrash
 * reads at crash time. With restarting on and debug off, a crash launches the named activity in a
 * fresh task and kills the process; otherwise the crash goes to the saved handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Restarts the app at a given activity after an uncaught exception, and ends the process.
 */
public final class ProcessExitHelper {

    public static final String EXTRA_THEME_COLOR = "theme_color";

    private static Context appContext;
    private static String restartActivity;
    private static boolean restartOnCrash;
    private static boolean debug;
    private static int themeColor;
    private static Thread.UncaughtExceptionHandler previousHandler;

    private ProcessExitHelper() {
    }

    public static void init(Context context, String activityClassName, boolean restart) {
        appContext = context.getApplicationContext();
        restartActivity = activityClassName;
        restartOnCrash = restart;
        // Saved before being replaced, so debug and non-restart crashes keep the earlier
        // behaviour.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(ProcessExitHelper::onCrash);
    }

    /** In debug mode crashes go to the previous handler instead of restarting. */
    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /** The colour handed to the restarted activity. */
    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static void exit() {
        Process.killProcess(Process.myPid());
    }

    private static void onCrash(Thread thread, Throwable error) {
        if (debug || !restartOnCrash) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, error);
            }
            return;
        }
        Intent intent = new Intent().setClassName(appContext, restartActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(EXTRA_THEME_COLOR, themeColor);
        appContext.startActivity(intent);
        exit();
    }
}
