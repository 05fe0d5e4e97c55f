package unnamed;

import java.util.List;

/** The private table: videos moved out of the library behind the PIN. */
public interface PrivateDao {

    List<VideoItem> getVideos(String orderBy);

    /** Moves a row from video into private, or back when toPrivate is false. */
    void move(VideoItem video, boolean toPrivate);

    /**
     * True when a row with exactly this path is in private.
     */
    boolean containsPath(String path);
}
