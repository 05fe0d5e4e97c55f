/*
 * Turns touches on a plain full-size view into player actions. The down records the finger's x and
 * the playing position, moves decide whether the gesture is a drag, and the up either seeks by the
 * distance dragged or flips the shared is_controller_show flag.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch over the whole picture, under the other covers: a tap shows or hides the controller, a
 * horizontal drag seeks (the view's width is two minutes) unless the screen is locked.
 */
public class GestureCover extends BaseCover {

    private static final int WIDTH_MILLIS = 120000;

    private float downX;
    private int downPosition;
    private boolean dragging;

    public GestureCover(Context context) {
        super(context);
    }

    @Override
    protected int getLevel() {
        return 0;
    }

    @Override
    protected View onCreateView(Context context) {
        View view = new View(context);
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener((v, event) -> {
            // Measured from the last down; the value computed during the down itself is not used.
            float dx = event.getX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downPosition = getPlayer().getCurrentPosition();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Once set, dragging stays true for the rest of the gesture, even if the lock
                    // turns on later; while the lock is on, moves leave the gesture a tap.
                    dragging |= Math.abs(dx) > slop && !getGroupValue().getBoolean("is_locked");
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        // Example: on a 1080-pixel-wide view, a 540-pixel drag right adds 540 *
                        // 120000 / 1080 = 60000 ms. The float product avoids int overflow, and
                        // max(1, width) avoids dividing by zero before layout.
                        int target = downPosition + (int) (dx * WIDTH_MILLIS / Math.max(1, v.getWidth()));
                        // Clamped to the range 0 through the duration, so a drag past either end
                        // seeks to the start or the end.
                        getPlayer().seekTo(Math.max(0, Math.min(target, getPlayer().getDuration())));
                    } else {
                        getGroupValue().putBoolean("is_controller_show", !getGroupValue().getBoolean("is_controller_show"));
                    }
                    return true;
                default:
                    return true;
            }
        });
        return view;
    }
}
