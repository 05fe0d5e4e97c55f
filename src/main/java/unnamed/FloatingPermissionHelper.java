package unnamed;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The "draw over other apps" permission the floating window and background playback need. Before
 * Android M it is granted at install, so every check answers true there.
 */
public final class FloatingPermissionHelper {

    private FloatingPermissionHelper() {
    }

    public static boolean canDrawOverlays(Context context) {
        // Short-circuits before M, where Settings.canDrawOverlays does not exist.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The same permission as its app-op, which some devices set without Settings knowing. */
    public static boolean hasOverlayOpsPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            // A missing app-ops service counts as not granted.
            return false;
        }
        String pkg = context.getPackageName();
        // From Q the check uses unsafeCheckOpNoThrow, which replaces the deprecated
        // checkOpNoThrow.
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), pkg)
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), pkg);
        // MODE_DEFAULT and MODE_IGNORED both count as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system page where the user grants the permission to this app. */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The package: URI opens this app's entry instead of the list of all apps.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
        } catch (ActivityNotFoundException e) {
            // Devices without the overlay page get this app's details page instead.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
        }
    }
}
