/*
 * Base for bottom sheets that, when built with landscapeArgs(true), skip the collapsed state and
 * open fully expanded; subclasses put their own arguments into the Bundle that landscapeArgs
 * returns.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet of the player page; made for a landscape page (argument "landscape") it opens
 * fully expanded.
 */
public abstract class PlayerSheet extends BottomSheetDialogFragment {

    static Bundle landscapeArgs(boolean landscape) {
        Bundle args = new Bundle();
        args.putBoolean("landscape", landscape);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (getArguments() != null && getArguments().getBoolean("landscape")) {
            // Skipping the collapsed state keeps a drag down from stopping halfway, so the sheet
            // goes from expanded straight to hidden.
            dialog.getBehavior().setSkipCollapsed(true);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        return dialog;
    }
}
