/*
 * Aliases the color resource id used for notifications.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class ColorIds {
    public static final int notificationColor = R.color.notification_color;
}
