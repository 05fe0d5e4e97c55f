/*
 * Builds the player's control bar as a cover. Most buttons only send their control code to the
 * page. The mute, lock and fullscreen buttons flip a shared group value and send the new value
 * along, while play/pause drives the player directly. Group value changes retitle buttons and show
 * or hide parts of the view. A prepared event makes the controller visible, and timer updates move
 * the seek bar and time text unless the user is dragging it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.R;

import java.util.Locale;

/**
 * The page's controls: a button a control action, play/pause (shows is_playing) and a seek bar.
 * Shown while the group value is_controller_show is set; locked, only the lock button stays.
 */
public class ControllerCover extends BaseCover {

    private Button playButton;
    private Button muteButton;
    private Button lockButton;
    private Button fullscreenButton;
    private SeekBar seekBar;
    private TextView timeText;
    /**
     * True while the user drags the seek bar, so timer updates do not pull the thumb back under
     * the finger.
     */
    private boolean seeking;

    public ControllerCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.cover_controller, null);
        // ids and codes are parallel arrays: the button at each index sends the code at the same
        // index, so both must keep the same length and order.
        int[] ids = {R.id.btn_close, R.id.btn_playlist, R.id.btn_more, R.id.btn_snapshot, R.id.btn_floating,
                R.id.btn_equalizer, R.id.btn_previous, R.id.btn_next, R.id.btn_rotate};
        int[] codes = {1001, 1003, 1004, 1005, 1007, 1009, 1011, 1012, 1013};
        for (int i = 0; i < ids.length; i++) {
            int code = codes[i];
            // code is copied inside the loop because the lambda needs an effectively final value;
            // each click sends a null bundle.
            view.findViewById(ids[i]).setOnClickListener(v -> sendAction(code, null));
        }
        muteButton = view.findViewById(R.id.btn_mute);
        muteButton.setOnClickListener(v -> toggle("is_mute", 1006, "is_mute"));
        lockButton = view.findViewById(R.id.btn_lock);
        lockButton.setOnClickListener(v -> toggle("is_locked", 1008, "is_locked"));
        fullscreenButton = view.findViewById(R.id.btn_fullscreen);
        // Fullscreen keeps its value as is_full_screen but sends it under key_boolean rather than
        // under the group value's own key.
        fullscreenButton.setOnClickListener(v -> toggle("is_full_screen", 1014, "key_boolean"));
        playButton = view.findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> {
            // Decides from the player's own state, not from the is_playing group value; the button
            // text changes only when that group value does.
            if (getPlayer().isPlaying()) {
                getPlayer().pause();
            } else {
                getPlayer().play();
            }
        });
        timeText = view.findViewById(R.id.time_text);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                // Seeks once on release. The bar's progress is in the same milliseconds that
                // onTimerUpdate sets as max and progress.
                getPlayer().seekTo(bar.getProgress());
            }
        });
        return view;
    }

    /** Flips a group value and sends the new value with the action. */
    private void toggle(String valueKey, int code, String extraKey) {
        // Needs a group value to be attached; the manager sets it when the cover is added.
        boolean value = !getGroupValue().getBoolean(valueKey);
        getGroupValue().putBoolean(valueKey, value);
        sendAction(code, extraKey, value);
    }

    @Override
    protected void onPlayerEvent(int code, Bundle extras) {
        // Skipped while no group value is attached, that is before the cover joins a manager.
        if (code == PlaybackController.EVENT_PREPARED && getGroupValue() != null) {
            getGroupValue().putBoolean("is_controller_show", true);
        }
    }

    @Override
    protected void onGroupValueChanged(String key, boolean value) {
        // getView inflates on first use, which also assigns the button fields the cases below rely
        // on.
        View view = getView();
        switch (key) {
            case "is_playing":
                playButton.setText(value ? R.string.engine_pause : R.string.engine_play);
                break;
            case "is_mute":
                muteButton.setText(value ? R.string.engine_unmute : R.string.engine_mute);
                break;
            case "is_full_screen":
                fullscreenButton.setText(value ? R.string.engine_exit_fullscreen : R.string.engine_fullscreen);
                break;
            case "is_locked":
                lockButton.setText(value ? R.string.engine_unlock : R.string.engine_lock);
                // Locking hides the top and bottom bars, and unlocking shows both again.
                view.findViewById(R.id.controller_top).setVisibility(value ? View.GONE : View.VISIBLE);
                view.findViewById(R.id.controller_bottom).setVisibility(value ? View.GONE : View.VISIBLE);
                break;
            case "is_controller_show":
                view.setVisibility(value ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void onTimerUpdate(int position, int duration) {
        if (seeking) {
            return;
        }
        // Max is set before progress, because setProgress clamps to the current max and would
        // otherwise cut the position to an older, shorter duration.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeText.setText(format(position) + " / " + format(duration));
    }

    private static String format(int millis) {
        // Leftover milliseconds are dropped and minutes are not wrapped into hours: 3,725,400 ms
        // is 3725 s, shown as 62:05.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
