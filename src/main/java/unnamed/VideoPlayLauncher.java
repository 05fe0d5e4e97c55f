package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.fenvaro.video.ui.activity.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list from the library: ends any earlier playback, hands the list and index to the
 * player and opens the player page.
 */
public final class VideoPlayLauncher {

    private VideoPlayLauncher() {
    }

    public static void play(Activity activity, List<VideoItem> videos, int index) {
        PlaybackController controller = PlaybackController.getInstance(activity.getApplicationContext());
        // Saves the earlier video's progress before release.
        controller.saveProgress(activity.getApplicationContext(), false);
        controller.release();
        // Copies the list so later changes to the caller's list do not reach the player.
        controller.setVideoList(new ArrayList<>(videos));
        // index must be a position in videos.
        controller.setCurrentIndex(index);
        activity.startActivity(new Intent(activity, VideoPlayActivity.class));
    }
}
