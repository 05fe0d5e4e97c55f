package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.nimblesoft.equalizervideo.R;

/**
 * Message dialogs shown as fragments, so they survive the page's configuration changes.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows title and message with an OK button, and a Cancel button when showCancel is set.
     * The callback (may be null) gets Activity.RESULT_OK for OK and Activity.RESULT_CANCELED for
     * Cancel or the back key. Nothing is shown once the fragment manager has saved its state.
     */
    public static void showMessageDialog(FragmentManager fm, String title, String message,
                                         boolean showCancel, Consumer<Integer> callback) {
        // Committing the fragment after the state is saved would throw, so the dialog is dropped
        // and the callback never runs.
        if (fm.isStateSaved()) {
            return;
        }
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        // The text goes in the arguments, which survive recreation; the callback field does not.
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("show_cancel", showCancel);
        fragment.setArguments(args);
        fragment.callback = callback;
        // The tag is fixed, and a second call adds a second dialog under the same tag.
        fragment.show(fm, MessageDialogFragment.TAG);
    }

    /** The dialog behind showMessageDialog; its callback is not kept across recreation. */
    public static class MessageDialogFragment extends DialogFragment {
        public static final String TAG = "MessageDialogFragment";
        Consumer<Integer> callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.PlayerDialogTheme)
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"))
                    .setPositiveButton(R.string.ok, (dialog, which) -> deliver(Activity.RESULT_OK));
            if (args.getBoolean("show_cancel")) {
                // Button clicks dismiss without cancelling, so each outcome reaches deliver once.
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> deliver(Activity.RESULT_CANCELED));
            }
            return builder.create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // The back key or a touch outside counts as Cancel, even when no Cancel button is
            // shown.
            deliver(Activity.RESULT_CANCELED);
        }

        private void deliver(int result) {
            // The callback is null after recreation and when the caller passed none.
            if (callback != null) {
                callback.accept(result);
            }
        }
    }
}
