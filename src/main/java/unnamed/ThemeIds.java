/*
 * Names the PlayerDialogTheme style's resource id as ThemeIds.dialog.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class ThemeIds {
    public static final int dialog = R.style.PlayerDialogTheme;
}
