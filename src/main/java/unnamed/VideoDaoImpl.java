/*
 * Implements VideoDao over the video table of a MediaDatabase. Reads go through the database's
 * query method and become VideoItem lists through readVideos. Writes use the open helper's
 * writable SQLite database directly. Each write touches one table and is keyed by video_path or
 * video_id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

public class VideoDaoImpl implements VideoDao {

    private final MediaDatabase database;

    public VideoDaoImpl(MediaDatabase database) {
        this.database = database;
    }

    /**
     * Reads every remaining row into a VideoItem and closes the cursor even when a row fails to
     * read, so the cursor cannot be used afterwards.
     */
    static List<VideoItem> readVideos(Cursor cursor) {
        List<VideoItem> videos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                videos.add(VideoItem.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    @Override
    public List<VideoItem> getVideos(String where, Object[] args, String orderBy) {
        // The where text goes into the SQL as written, and only args are bound. For example, where
        // "folder_id = ?" with args {5} and orderBy "date_modified desc" gives SELECT * FROM video
        // WHERE folder_id = ? ORDER BY date_modified desc.
        String sql = "SELECT * FROM video" + (where == null ? "" : " WHERE " + where)
                + " ORDER BY " + orderBy;
        return readVideos(database.query(sql, args));
    }

    @Override
    public void insertIfAbsent(ContentValues values) {
        // CONFLICT_IGNORE drops a row that breaks a table constraint instead of replacing the
        // existing row, so a row already present keeps its watch progress.
        database.getOpenHelper().getWritableDatabase()
                .insert("video", SQLiteDatabase.CONFLICT_IGNORE, values);
    }

    @Override
    public List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        // There is no ORDER BY, so the order of the returned paths is unspecified.
        // Try-with-resources closes the cursor.
        try (Cursor cursor = database.query("SELECT video_path FROM video", null)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    @Override
    public void deleteByPath(String path) {
        database.getOpenHelper().getWritableDatabase()
                .delete("video", "video_path = ?", new Object[]{path});
    }

    @Override
    public void updateProgress(long videoId, long progress, long watchTime) {
        ContentValues values = new ContentValues();
        values.put("video_last_watch_progress", progress);
        values.put("video_last_watch_time", watchTime);
        // Only the two watch columns change, and an id with no row updates nothing.
        database.getOpenHelper().getWritableDatabase().update("video",
                SQLiteDatabase.CONFLICT_NONE, values, "video_id = ?", new Object[]{videoId});
    }
}
