/*
 * Asks for a PIN before the private videos show, either setting a new one or checking the saved
 * one. Only a Base64 SHA-256 hash of the PIN is kept in shared preferences under private_pin_hash.
 * onPinEntered either compares hashes or runs a two-step set-and-confirm held in firstEntry.
 * unlock removes the fragment before it posts on the bus, and a true onBackPressed event finishes
 * the activity.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nimblesoft.equalizervideo.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN screen over the private videos: the first time a PIN is entered and confirmed, later it
 * must match. Success posts pin_setup true and removes the screen; back closes the page.
 */
public class PinCodeFragment extends Fragment {

    public static final String TAG = "PinCodeFragment";

    private static final String PREF_PIN = "private_pin_hash";

    private SharedPreferences preferences;
    private TextView prompt;
    private EditText input;
    /** The first entry of a new PIN while it waits for confirmation. */
    private String firstEntry;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pin_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        preferences = PreferenceHelper.getInstance(requireContext());
        prompt = view.findViewById(R.id.pinPrompt);
        input = view.findViewById(R.id.pinInput);
        // Whether the key exists, not its value, decides between checking and setting a PIN.
        prompt.setText(preferences.contains(PREF_PIN) ? R.string.pin_enter : R.string.pin_set);
        view.findViewById(R.id.pinOk).setOnClickListener(v -> onPinEntered(input.getText().toString()));
        LiveDataBus.get().with("onBackPressed", Boolean.class).observe(getViewLifecycleOwner(), back -> {
            if (back != null && back) {
                requireActivity().finish();
            }
        });
    }

    private void onPinEntered(String pin) {
        // Cleared on every entry, whatever the outcome.
        input.setText("");
        if (preferences.contains(PREF_PIN)) {
            if (hash(pin).equals(preferences.getString(PREF_PIN, null))) {
                unlock();
            } else {
                Toast.makeText(requireContext(), R.string.pin_wrong, Toast.LENGTH_SHORT).show();
            }
        } else if (firstEntry == null) {
            // An empty first entry is ignored, so a blank PIN can never be set.
            if (!pin.isEmpty()) {
                firstEntry = pin;
                prompt.setText(R.string.pin_confirm);
            }
        } else if (firstEntry.equals(pin)) {
            preferences.edit().putString(PREF_PIN, hash(pin)).apply();
            unlock();
        } else {
            // A mismatch starts setup over from the first entry.
            firstEntry = null;
            prompt.setText(R.string.pin_set);
            Toast.makeText(requireContext(), R.string.pin_mismatch, Toast.LENGTH_SHORT).show();
        }
    }

    private void unlock() {
        // commitNow removes the fragment at once, before the pin_setup event is posted.
        getParentFragmentManager().beginTransaction().remove(this).commitNow();
        LiveDataBus.get().with("pin_setup", Boolean.class).setValue(true);
    }

    private static String hash(String pin) {
        try {
            // The same PIN always gives the same 44-character string (32 digest bytes in Base64
            // without line breaks), so stored and entered hashes are compared by string equality.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
