/*
 * Aliases dimension resource ids for a window's minimum width and height.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class DimensionIds {
    public static final int min_window_width = R.dimen.min_window_width;
    public static final int min_window_height = R.dimen.min_window_height;
}
