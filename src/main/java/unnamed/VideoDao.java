package unnamed;

import android.content.ContentValues;

import java.util.List;

/** The video table. */
public interface VideoDao {

    /** Videos matching a WHERE clause (null for all) with its bound arguments, in the given order. */
    List<VideoItem> getVideos(String where, Object[] args, String orderBy);

    /** Adds a row unless its path is already there; the triggers keep the folder's count. */
    void insertIfAbsent(ContentValues values);

    /**
     * Every video_path in the table. The import compares these with MediaStore's paths to delete
     * rows that are gone.
     */
    List<String> getPaths();

    void deleteByPath(String path);

    /**
     * Changes only the two watch columns of the row with this id.
     */
    void updateProgress(long videoId, long progress, long watchTime);
}
