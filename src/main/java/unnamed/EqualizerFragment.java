/*
 * A player sheet that turns the player's equalizer on and off and edits its bands. The switch
 * writes is_eq_enable, asks the playback controller to enable or disable the effect, then rebuilds
 * the band list. That list comes from whatever equalizer the controller holds at that moment. Each
 * band gets a label with its center frequency and a slider mapped onto the band level range.
 */
package unnamed;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.R;

/**
 * The equalizer sheet: a switch on pref is_eq_enable and one slider a band of the player's
 * equalizer (none until the equalizer was first turned on). Landscape opens it fully expanded.
 */
public class EqualizerFragment extends PlayerSheet {
    public static final String TAG = "EqualizerFragment";

    private LinearLayout bandsLayout;

    public static EqualizerFragment newInstance(boolean landscape) {
        EqualizerFragment fragment = new EqualizerFragment();
        // The landscape flag travels in the fragment arguments, which the platform restores when
        // the fragment is recreated.
        fragment.setArguments(landscapeArgs(landscape));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        // The application context is the one the switch listener captures, so the listener holds
        // no reference to the activity.
        Context context = inflater.getContext().getApplicationContext();
        bandsLayout = view.findViewById(R.id.eq_bands);
        CompoundButton enableSwitch = view.findViewById(R.id.eq_switch);
        enableSwitch.setChecked(PreferenceHelper.getInstance(context).getBoolean("is_eq_enable", false));
        enableSwitch.setOnCheckedChangeListener((button, checked) -> {
            PreferenceHelper.getInstance(context).edit().putBoolean("is_eq_enable", checked).apply();
            // The preference is written before the controller call, and the bands are rebuilt
            // after it, since the equalizer showBands reads is fetched from the controller only
            // then.
            PlaybackController.getInstance(context).setEqualizerEnabled(context, checked);
            showBands(context);
        });
        showBands(context);
        return view;
    }

    /**
     * One label and slider a band; a slider sets its band's level in millibels. An equalizer that
     * cannot be queried (a failed effect, or Robolectric's, which knows only the band count) shows
     * none.
     */
    private void showBands(Context context) {
        bandsLayout.removeAllViews();
        Equalizer equalizer = PlaybackController.getInstance(context).getEqualizer();
        if (equalizer == null) {
            return;
        }
        try {
            // Any runtime exception, even after some rows were added, clears the list so no
            // half-built set of bands stays on screen.
            addSliders(equalizer);
        } catch (RuntimeException e) {
            bandsLayout.removeAllViews();
        }
    }

    private void addSliders(Equalizer equalizer) {
        // Levels are in millibels. The slider runs from 0 to max - min and adds min back: a range
        // of -1500..1500 gives a 0..3000 slider, where progress 1500 sets level 0.
        short min = equalizer.getBandLevelRange()[0];
        short max = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(getContext());
            // getCenterFreq returns milliHertz, so dividing by 1000 shows whole Hz, with the
            // fraction dropped by integer division.
            label.setText(getString(R.string.engine_band, equalizer.getCenterFreq(band) / 1000));
            SeekBar slider = new SeekBar(getContext());
            slider.setMax(max - min);
            slider.setProgress(equalizer.getBandLevel(band) - min);
            // band is copied to an effectively final local so each listener sets its own band.
            short current = band;
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only user drags change the level; the setProgress call above also fires this
                    // callback, with fromUser false.
                    if (fromUser) {
                        equalizer.setBandLevel(current, (short) (progress + min));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            bandsLayout.addView(label);
            bandsLayout.addView(slider);
        }
    }
}
