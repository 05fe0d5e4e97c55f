/*
 * Re-exports the app's root_layout view id as a constant in this package.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class ViewIds {
    public static final int root_layout = R.id.root_layout;
}
