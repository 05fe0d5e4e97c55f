package unnamed;

import android.net.Uri;

/**
 * What the player opens for one item of the video list.
 */
public class MediaSource {

    private final Uri uri;

    /**
     * PlaybackController builds these from VideoItem.getPlayUri().
     */
    public MediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
