/*
 * More string resource ids under camel-case names: titles for the video, folder, default folder
 * and private videos screens, a fragment tag, and the permission_required and permission_action
 * texts.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class Strings {
    public static final int videoTitle = R.string.video_title;
    public static final int folderTitle = R.string.folder_title;
    public static final int videoFragmentTag = R.string.video_fragment_tag;
    public static final int defaultFolderTitle = R.string.default_folder_title;
    public static final int privateVideosTitle = R.string.private_videos_title;
    public static final int permissionRequired = R.string.permission_required;
    public static final int permissionAction = R.string.permission_action;
}
