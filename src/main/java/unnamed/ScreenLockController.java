package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * Rotates the player page with the device while enabled (and while the system's auto-rotate is
 * on), and keeps whether the page is in portrait for the page's own rotate button.
 */
public class ScreenLockController {

    private final Activity activity;
    private final OrientationEventListener listener;
    private boolean portrait = true;
    /**
     * The last orientation asked of the activity. A reading in the same zone asks nothing again.
     * Starting at UNSPECIFIED makes the first reading in any zone request.
     */
    private int requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public ScreenLockController(Activity activity) {
        this.activity = activity;
        this.listener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int degrees) {
                onDeviceRotated(degrees);
            }
        };
    }

    /** Starts following the sensor. */
    public void enable() {
        listener.enable();
    }

    /** Stops following the sensor; the page keeps its current orientation. */
    public void disable() {
        listener.disable();
    }

    public boolean isPortrait() {
        return portrait;
    }

    /** Records the orientation the page is in; the caller requests it from the activity itself. */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /** Switches the page between portrait and landscape. */
    public void toggleOrientation() {
        // Goes through request() so requested matches the page. With the sensor enabled and
        // auto-rotate on, a later reading in a different zone still requests that zone.
        portrait = !portrait;
        request(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Maps the device angle to an orientation, with 30 degree dead zones between them. */
    void onDeviceRotated(int degrees) {
        // A flat device reports ORIENTATION_UNKNOWN. That, or system auto-rotate being off, leaves
        // the page as it is.
        if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN || !isAutoRotateOn()) {
            return;
        }
        int orientation;
        // Readings in the gaps, e.g. 45 or 135, hit the final else and keep the previous
        // orientation, so small tilts near a boundary do not flip the page.
        if (degrees <= 30 || degrees >= 330) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (degrees >= 60 && degrees <= 120) {
            // So a reading of 90 asks for reverse landscape and 270 asks for landscape.
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (degrees >= 150 && degrees <= 210) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (degrees >= 240 && degrees <= 300) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        // Only a change of zone requests. Both portrait zones count as portrait for isPortrait().
        if (orientation != requested) {
            portrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            request(orientation);
        }
    }

    private void request(int orientation) {
        requested = orientation;
        activity.setRequestedOrientation(orientation);
    }

    private boolean isAutoRotateOn() {
        // A missing setting reads as 0, which counts as off.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
