package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nimblesoft.equalizervideo.R;

/**
 * The player page's "more" sheet: speed, display mode, play mode, sleep timer, and the audio
 * track, delete and play-in-background rows. Choices go to the hosting activity's Listener; the
 * setters show the current values (call them before or after showing).
 */
public class TrackFragment extends PlayerSheet {
    public static final String TAG = "TrackFragment";

    /** The speeds offered, in the order of the sheet's buttons. */
    static final float[] SPEEDS = {0.5f, 1.0f, 1.5f, 2.0f};
    /** Sleep timer choices in minutes: off, 15, 30, 60 (the last button is "end of this video"). */
    static final int[] SLEEP_MINUTES = {0, 15, 30, 60};

    /** Implemented by the activity that shows the sheet. */
    public interface Listener {
        void onSpeedChanged(float speed);

        /** 0 fit, 1 stretch, 2 fill (crop). */
        void onDisplayModeChanged(int mode);

        /** 0 in order, 1 list loop, 2 repeat one. */
        void onPlayModeChanged(int mode);

        /** 0 minutes turns the timer off. */
        void onSleepTimerSelected(int minutes, boolean isPlayCompletionPoint);

        void onAudioTrackClick();

        void onDeleteClick();

        void onPlayInBackgroundClick();
    }

    /**
     * Until a setter or a tap changes them, the defaults are speed 1.0, mode 0 for display and
     * play, and 0 for no sleep timer.
     */
    private float speed = 1.0f;
    private int displayMode;
    private int playMode;
    private int sleepTimerOption;
    /**
     * Null before onCreateView and after onDestroyView. refresh() does nothing then, so setters
     * called before showing only store the value, and onCreateView checks it.
     */
    private View content;

    public static TrackFragment newInstance(boolean landscape) {
        TrackFragment fragment = new TrackFragment();
        fragment.setArguments(landscapeArgs(landscape));
        return fragment;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        refresh();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        refresh();
    }

    /** 0 no timer, minutes for a running one, -1 for the "end of this video" choice. */
    public void setSleepTimerOption(int sleepTimerOption) {
        this.sleepTimerOption = sleepTimerOption;
        refresh();
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.sheet_track, container, false);
        // The tapped button's index is the value sent. Speed goes through SPEEDS, and the display
        // and play modes are sent as the index itself. The buttons' order in each group must match
        // those numbers.
        onChoice(R.id.speed_group, i -> {
            speed = SPEEDS[i];
            listener().onSpeedChanged(speed);
        });
        onChoice(R.id.display_mode_group, i -> {
            displayMode = i;
            listener().onDisplayModeChanged(i);
        });
        onChoice(R.id.play_mode_group, i -> {
            playMode = i;
            listener().onPlayModeChanged(i);
        });
        onChoice(R.id.sleep_timer_group, i -> {
            // The button after the last SLEEP_MINUTES entry (index 4) is "end of this video". It
            // stores -1 and sends the minutes left instead of a fixed count.
            boolean completion = i == SLEEP_MINUTES.length;
            int minutes = completion ? minutesLeftInVideo() : SLEEP_MINUTES[i];
            sleepTimerOption = completion ? -1 : minutes;
            listener().onSleepTimerSelected(minutes, completion);
        });
        content.findViewById(R.id.audio_track_row).setOnClickListener(v -> listener().onAudioTrackClick());
        content.findViewById(R.id.delete_row).setOnClickListener(v -> listener().onDeleteClick());
        content.findViewById(R.id.play_in_background_row).setOnClickListener(v -> listener().onPlayInBackgroundClick());
        refresh();
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view so later setters do not touch a destroyed view.
        content = null;
    }

    /** "End of this video": the time left in the current video, in whole minutes rounded up. */
    private int minutesLeftInVideo() {
        PlaybackController player = PlaybackController.getInstance(requireContext().getApplicationContext());
        // With millisecond times, 150000 left gives ceil(2.5) = 3 minutes, and 1 ms left still
        // gives 1.
        return (int) Math.ceil((player.getDuration() - player.getCurrentPosition()) / 60000.0);
    }

    private Listener listener() {
        // The host activity must implement Listener, or the cast throws ClassCastException.
        // requireActivity throws if the fragment is detached.
        return (Listener) requireActivity();
    }

    /** Sends a tap on the group's i-th button to the action. */
    private void onChoice(int groupId, IntAction action) {
        RadioGroup group = content.findViewById(groupId);
        for (int i = 0; i < group.getChildCount(); i++) {
            int index = i;
            // index is a per-iteration copy for the lambda. Listeners sit on each button, not on
            // the group, so tapping the already-checked button still reports.
            group.getChildAt(i).setOnClickListener(v -> action.run(index));
        }
    }

    /** Checks the buttons of the current values. */
    private void refresh() {
        if (content == null) {
            return;
        }
        int speedIndex = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            // Matches within a tolerance because speed is a float. A speed that is not offered
            // leaves -1, which clears the group.
            if (Math.abs(SPEEDS[i] - speed) < 0.01f) {
                speedIndex = i;
            }
        }
        // -1 ("end of this video") checks the extra last button. A minute count not in
        // SLEEP_MINUTES leaves -1 and clears the group.
        int sleepIndex = sleepTimerOption < 0 ? SLEEP_MINUTES.length : -1;
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            if (SLEEP_MINUTES[i] == sleepTimerOption) {
                sleepIndex = i;
            }
        }
        check(R.id.speed_group, speedIndex);
        check(R.id.display_mode_group, displayMode);
        check(R.id.play_mode_group, playMode);
        check(R.id.sleep_timer_group, sleepIndex);
    }

    private void check(int groupId, int index) {
        RadioGroup group = content.findViewById(groupId);
        // An out-of-range index, e.g. -1, clears the check instead of throwing.
        if (index >= 0 && index < group.getChildCount()) {
            ((RadioButton) group.getChildAt(index)).setChecked(true);
        } else {
            group.clearCheck();
        }
    }

    private interface IntAction {
        void run(int index);
    }
}
