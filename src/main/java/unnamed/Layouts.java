/*
 * Int constants copied from three R.layout fields under shorter camel-case names.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class Layouts {
    public static final int activityVideo = R.layout.activity_video;
    public static final int activityFolderDetails = R.layout.activity_folder_details;
    public static final int activityPrivateVideos = R.layout.activity_private_videos;
}
