/*
 * Copies R.layout.activity_video_play into a constant of the same name.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class LayoutIds {
    public static final int activity_video_play = R.layout.activity_video_play;
}
