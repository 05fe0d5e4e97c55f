/*
 * Aliases the layout resource id of the ad presentation screen.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class AdLayouts {
    public static final int adPresentation = R.layout.activity_ad_presentation;
}
