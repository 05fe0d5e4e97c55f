/*
 * Moves videos between the video and private tables by copying one row, found by video_path, with
 * the shared COLUMNS list and then deleting the source, inside one Room transaction; reading
 * private rows and checking a path are single queries.
 */
package unnamed;

import android.database.Cursor;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;
import java.util.List;

public class PrivateDaoImpl implements PrivateDao {

    /**
     * Both tables must have these columns; the same list names the target and the source, so each
     * value lands in its own column.
     */
    private static final String COLUMNS = "folder_id, video_size, date_modified, video_duration,"
            + " video_last_watch_time, video_last_watch_progress, video_width, video_height,"
            + " audio_track, video_audio_track_index, thumbnail_error_count, video_play_count,"
            + " video_title, video_ext, video_thumbnail, video_path, folder_path,"
            + " video_private_path, video_is_private, recycle_bin_path";

    private final MediaDatabase database;

    public PrivateDaoImpl(MediaDatabase database) {
        this.database = database;
    }

    @Override
    public List<VideoItem> getVideos(String orderBy) {
        return VideoDaoImpl.readVideos(database.query("SELECT * FROM private ORDER BY " + orderBy, null));
    }

    @Override
    public void move(VideoItem video, boolean toPrivate) {
        // The copy and the delete commit together, so a failure leaves the row in its original
        // table.
        database.runInTransaction(() -> {
            SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            Object[] pathArgs = {video.getPath()};
            if (toPrivate) {
                db.execSQL("INSERT INTO private (" + COLUMNS + ") SELECT " + COLUMNS
                        + " FROM video WHERE video_path = ?", pathArgs);
                db.execSQL("DELETE FROM video WHERE video_path = ?", pathArgs);
            } else {
                // The folder may have gone with its last video; it comes back first.
                File folder = new File(video.getFolderPath());
                long folderId = database.getFolderDao().getOrCreate(folder.getPath(), folder.getName(),
                        video.getDateModified());
                // Replacing folder_id with ? makes the first selected value the restored folder's
                // id, so the arguments bind folderId first and the path second; OR IGNORE skips a
                // row that would conflict in video.
                db.execSQL("INSERT OR IGNORE INTO video (" + COLUMNS + ") SELECT "
                        + COLUMNS.replace("folder_id,", "?,") + " FROM private WHERE video_path = ?",
                        new Object[]{folderId, video.getPath()});
                db.execSQL("DELETE FROM private WHERE video_path = ?", pathArgs);
            }
        });
    }

    @Override
    public boolean containsPath(String path) {
        // moveToFirst is true when any row matches; the cursor closes on return.
        try (Cursor cursor = database.query("SELECT 1 FROM private WHERE video_path = ?",
                new Object[]{path})) {
            return cursor.moveToFirst();
        }
    }
}
