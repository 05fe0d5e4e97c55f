/*
 * Checks the co_media database as MediaDatabase opens it at version 4. The first test uses a fresh
 * database whose triggers keep each folder's video_count in step with its videos and drop a folder
 * once it has none left. The second uses a version 1 file built by hand, which must migrate, keep
 * its data and open writable. Each test first resets the singleton and deletes the file.
 */
package com.nimblesoft.equalizervideo;

import static com.nimblesoft.equalizervideo.LibraryTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    /**
     * The version 1 video table. It has no video_is_private column, which the version 4 schema has
     * and insertVideo fills.
     */
    private static final String VIDEO_V1 = "CREATE TABLE IF NOT EXISTS `video` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `folder_id` INTEGER NOT NULL, `video_size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `video_duration` INTEGER NOT NULL, `video_last_watch_time` INTEGER NOT NULL, `video_last_watch_progress` INTEGER NOT NULL, `video_width` INTEGER NOT NULL, `video_height` INTEGER NOT NULL, `audio_track` INTEGER NOT NULL, `video_audio_track_index` INTEGER NOT NULL, `thumbnail_error_count` INTEGER NOT NULL, `video_play_count` INTEGER NOT NULL, `video_title` TEXT, `video_thumbnail` TEXT, `video_path` TEXT, `folder_path` TEXT, FOREIGN KEY(`folder_id`) REFERENCES `folder`(`folder_id`) ON UPDATE CASCADE ON DELETE CASCADE )";

    @Before
    public void setUp() {
        LibraryTestSupport.freshDatabase();
    }

    /**
     * Reads the first column of the first row, or returns -1 when the query returns no rows.
     */
    private static long count(SupportSQLiteDatabase db, String sql, Object... args) {
        try (Cursor cursor = db.query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Fills every column the version 1 table declares NOT NULL with fixed values, and sets
     * video_is_private to 0. Only the folder id and the path vary.
     */
    private static void insertVideo(SupportSQLiteDatabase db, long folderId, String path) {
        db.execSQL("INSERT INTO video (folder_id, video_size, date_modified, video_duration, video_last_watch_time,"
                + " video_last_watch_progress, video_width, video_height, audio_track, video_audio_track_index,"
                + " thumbnail_error_count, video_play_count, video_path, video_is_private)"
                + " VALUES (?, 1, 1, 1, 0, 0, 1, 1, 0, 0, 0, 0, ?, 0)", new Object[]{folderId, path});
    }

    @Test
    public void freshDatabaseValidatesAndTriggersKeepFolderCounts() {
        SupportSQLiteDatabase db = MediaDatabase.getInstance(app()).getOpenHelper().getWritableDatabase();
        assertEquals(4, db.getVersion());
        // In an empty table, AUTOINCREMENT gives this first folder id 1, which the inserts below
        // refer to.
        db.execSQL("INSERT INTO folder (date_modified, video_count, folder_name, folder_path) VALUES (1, 0, 'F', '/f')");
        insertVideo(db, 1, "/f/a.mp4");
        insertVideo(db, 1, "/f/b.mp4");
        // No test code updates video_count, so its changes come from triggers in the database: 0,
        // then 2 after two inserts, then 1 after one delete.
        assertEquals(2, count(db, "SELECT video_count FROM folder WHERE folder_id = ?", 1));
        db.execSQL("DELETE FROM video WHERE video_path = ?", new Object[]{"/f/a.mp4"});
        assertEquals(1, count(db, "SELECT video_count FROM folder WHERE folder_id = ?", 1));
        db.execSQL("DELETE FROM video WHERE video_path = ?", new Object[]{"/f/b.mp4"});
        // Deleting the folder's last video removes the folder row itself, leaving no folders.
        assertEquals(0, count(db, "SELECT count(*) FROM folder"));
    }

    @Test
    public void versionOneDatabaseMigratesToFourAndValidates() {
        // Written with the platform SQLite under the same file name, so MediaDatabase finds an
        // existing database instead of creating one.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("co_media"), null);
        v1.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_modified` INTEGER NOT NULL, `video_count` INTEGER NOT NULL, `folder_name` TEXT, `folder_path` TEXT, `folder_cover` TEXT)");
        v1.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_folder_folder_path` ON `folder` (`folder_path`)");
        v1.execSQL(VIDEO_V1);
        v1.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_video_path` ON `video` (`video_path`)");
        v1.execSQL("CREATE INDEX IF NOT EXISTS `index_video_video_title` ON `video` (`video_title`)");
        v1.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_id` ON `video` (`folder_id`)");
        v1.execSQL("CREATE INDEX IF NOT EXISTS `index_video_folder_path` ON `video` (`folder_path`)");
        v1.execSQL("INSERT INTO folder (date_modified, video_count, folder_name, folder_path) VALUES (1, 1, 'F', '/f')");
        // Version 1 makes the open below run the migrations up to 4; the file is closed first so
        // it is not held open twice.
        v1.setVersion(1);
        v1.close();

        SupportSQLiteDatabase db = MediaDatabase.getInstance(app()).getOpenHelper().getWritableDatabase();
        assertEquals(4, db.getVersion());
        assertEquals(1, count(db, "SELECT count(*) FROM folder"));
        // The migration creates recycle_bin empty and sets is_private_need_move in the default
        // preferences.
        assertEquals(0, count(db, "SELECT count(*) FROM recycle_bin"));
        assertTrue(app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("is_private_need_move", false));
        assertFalse(db.isReadOnly());
    }
}
