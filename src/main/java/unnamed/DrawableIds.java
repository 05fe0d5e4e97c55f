/*
 * Aliases drawable resource ids of the notification icon and the previous, pause, play and next
 * icons.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class DrawableIds {
    public static final int notificationIcon = R.drawable.ic_notification;
    public static final int previousIcon = R.drawable.ic_previous;
    public static final int pauseIcon = R.drawable.ic_pause;
    public static final int playIcon = R.drawable.ic_play;
    public static final int nextIcon = R.drawable.ic_next;
}
