/*
 * Int constants copied from R.id fields, so other code can use these names for them.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class Ids {
    public static final int toolbar = R.id.toolbar;
    public static final int contentFrame = R.id.contentFrame;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int fragmentContainer = R.id.fragmentContainer;
}
