/*
 * Re-exports string resource ids under constant names so code in this package can refer to them
 * through one class. Each field holds an id rather than text, and the text comes from resolving
 * that id against the app's resources. Most fields keep their resource's name exactly, so a
 * maintainer can search for either form.
 */
package unnamed;

import com.nimblesoft.equalizervideo.R;

public final class StringIds {
    public static final int already_first = R.string.already_first;
    public static final int already_last = R.string.already_last;
    public static final int audio_track = R.string.audio_track;
    public static final int cancel = R.string.cancel;
    public static final int delete_dialog_title = R.string.delete_dialog_title;
    public static final int delete_failed = R.string.delete_failed;
    public static final int delete_success = R.string.delete_success;
    public static final int dialog_title = R.string.dialog_title;
    public static final int next = R.string.next;
    public static final int ok = R.string.ok;
    public static final int pause = R.string.pause;
    public static final int permission_denied = R.string.permission_denied;
    public static final int play = R.string.play;
    public static final int previous = R.string.previous;
    public static final int request_folder_access = R.string.request_folder_access;
    public static final int saving_snapshot = R.string.saving_snapshot;
    public static final int screen_locked = R.string.screen_locked;
    public static final int sleep_timer_set = R.string.sleep_timer_set;
    public static final int snapshot_save_failed = R.string.snapshot_save_failed;
    public static final int snapshot_saved_to = R.string.snapshot_saved_to;
    public static final int wrong_folder_selected = R.string.wrong_folder_selected;
    /**
     * Unlike the fields above, these two use camel case for the no_previous_video and
     * no_next_video resources.
     */
    public static final int noPreviousVideo = R.string.no_previous_video;
    public static final int noNextVideo = R.string.no_next_video;
}
