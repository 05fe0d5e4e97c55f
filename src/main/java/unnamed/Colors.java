/*
 * Aliases color resource ids for the navigation bar and the refresh indicator.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class Colors {
    public static final int navigationBar = R.color.navigation_bar;
    public static final int swipeRefresh = R.color.swipe_refresh;
}
