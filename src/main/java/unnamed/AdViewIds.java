/*
 * Aliases the view id of the container that holds the ad.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class AdViewIds {
    public static final int adContainer = R.id.adContainer;
}
