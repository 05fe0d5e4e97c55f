/*
 * Builds the floating window's control overlay from a layout and turns its clicks and resize drags
 * into actions sent through the cover's sendAction. The play button acts on the player directly.
 * Its label changes only when the shared group value is_playing changes, so the label follows the
 * player's reported state rather than the click.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.nimblesoft.equalizervideo.R;

/**
 * The floating window's controls: close (1001), back to the page (1017), play/pause, and a resize
 * handle whose drag sends 1015 with the x step in resize_x and 1016 when it ends.
 */
public class WindowControllerCover extends BaseCover {

    private Button playButton;
    /**
     * Raw x of the previous touch event on the resize handle; each move reports only the step
     * since then.
     */
    private float lastX;

    public WindowControllerCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_window_controller, null);
        view.findViewById(R.id.btn_window_close).setOnClickListener(v -> sendAction(1001, null));
        view.findViewById(R.id.btn_window_back).setOnClickListener(v -> sendAction(1017, null));
        playButton = view.findViewById(R.id.btn_window_play);
        playButton.setOnClickListener(v -> {
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            } else {
                getPlayer().play();
            }
        });
        view.findViewById(R.id.window_resize).setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Bundle bundle = new Bundle();
                    // The step is measured from the last event, not from the press: a press at 100
                    // followed by moves to 130 and then 125 sends 30 and then -5. The cast
                    // truncates fractions toward zero.
                    bundle.putInt("resize_x", (int) (event.getRawX() - lastX));
                    lastX = event.getRawX();
                    sendAction(1015, bundle);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    sendAction(1016, null);
                    break;
            }
            // Consuming every event, including the down, keeps the handle receiving the rest of
            // the gesture.
            return true;
        });
        return view;
    }

    @Override
    protected void onGroupValueChanged(String key, boolean value) {
        if (key.equals("is_playing")) {
            // playButton is only assigned inside onCreateView, so getView() is called before the
            // label is set.
            getView();
            playButton.setText(value ? R.string.engine_pause : R.string.engine_play);
        }
    }
}
