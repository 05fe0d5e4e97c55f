/*
 * Defines the Room database for videos, folders, private videos and the recycle bin, and hands out
 * one shared instance. getInstance builds the database lazily through buildDatabase, which
 * registers SQL triggers that keep each folder's video count and cover in step with the video
 * table, and registers the schema migrations up to version 4. The migrations add private,
 * recycle-bin and extension columns to video, and create the private and recycle_bin tables with
 * the same column layout as video. Callers reach the tables through the four abstract DAO getters.
 */
package com.fenvaro.video.mediadiscoverer.data.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import unnamed.FolderDao;
import unnamed.PrivateDao;
import unnamed.RecycleBinDao;
import unnamed.VideoDao;

/**
 * Room supplies the concrete subclass and the DAO implementations when the database is built.
 */
public abstract class MediaDatabase extends RoomDatabase {
    /**
     * Written only inside getInstance's synchronized block; volatile lets the unsynchronized first
     * null check see a fully published reference.
     */
    public static volatile MediaDatabase instance;

    public abstract PrivateDao getPrivateDao();

    public abstract VideoDao getVideoDao();

    public abstract FolderDao getFolderDao();

    public abstract RecycleBinDao getRecycleBinDao();

    /**
     * Each call creates a new database object for the "co_media" file, so getInstance is the path
     * that keeps a single shared one.
     */
    public static MediaDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context,
                        MediaDatabase.class, "co_media")
                .addCallback(new RoomDatabase.Callback() {
                    // Room calls onCreate only when the database file is first created, not when
                    // it is upgraded, so the migrations below do not install these triggers.
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // Insert trigger example: folder 7 has video_count 4, and inserting a
                        // video with folder_id 7 sets it to 5; if no folder row has that id, the
                        // UPDATE matches nothing. The delete trigger recounts rows instead of
                        // subtracting, and sets folder_cover to the thumbnail of the folder's
                        // video with the latest date_modified, or NULL when none remain. Its final
                        // DELETE then removes every folder row with no videos, not only the old
                        // one.
                        super.onCreate(db);
                        //增加视频时增加文件夹视频个数
                        db.execSQL("CREATE TRIGGER IF NOT EXISTS add_folder_video_count AFTER INSERT ON video" +
                                " BEGIN " +
                                "UPDATE folder " +
                                "SET video_count = (SELECT video_count FROM folder WHERE "
                                + "folder.folder_id = new.folder_id) + 1 " +
                                "WHERE folder.folder_id = new.folder_id; " +
                                "END");
                        //移除视频时减少文件夹视频个数
                        db.execSQL("CREATE TRIGGER IF NOT EXISTS reduce_folder_video_count AFTER DELETE ON video" +
                                " BEGIN " +
                                        "UPDATE folder " +
                                        "SET video_count = " +
                                        "(SELECT count(*) FROM video" +
                                        " WHERE video.folder_id = folder.folder_id), " +
                                        "folder_cover = (SELECT video_thumbnail FROM video" +
                                        " WHERE video.folder_id = folder.folder_id AND video.date_modified = (SELECT max(video.date_modified) FROM video WHERE video.folder_id = folder.folder_id)) " +
                                        "WHERE folder.folder_id = old.folder_id; " +
                                        "DELETE FROM folder WHERE (SELECT count(*) FROM video" +
                                        " WHERE video.folder_id = folder.folder_id) < 1; " +
                                "END");
                    }
                }).addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .addMigrations(new ContextMigration(context, 3, 4) {
                    // Runs for the 3 to 4 upgrade and reads default shared preferences through the
                    // context captured from buildDatabase.
                    @Override
                    public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                        supportSQLiteDatabase.beginTransaction();
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                        try {
                            // Raised before the ALTER statements run; if any of them throws, the
                            // catch block lowers it again, so the flag ends true only when all
                            // three columns were added.
                            sharedPreferences.edit().putBoolean("is_private_need_move", true).apply();
                            supportSQLiteDatabase.execSQL("ALTER TABLE video ADD COLUMN video_ext TEXT");
                            supportSQLiteDatabase.execSQL("ALTER TABLE private ADD COLUMN video_ext TEXT");
                            supportSQLiteDatabase.execSQL("ALTER TABLE recycle_bin ADD COLUMN video_ext TEXT");
                            // Without this call endTransaction rolls back, undoing any columns
                            // already added in this block.
                            supportSQLiteDatabase.setTransactionSuccessful();
                        } catch (Exception e) {
                            // The exception is logged and swallowed, so migrate returns normally
                            // even when the columns were not added.
                            sharedPreferences.edit().putBoolean("is_private_need_move", false).apply();
                            e.printStackTrace();
                        } finally {
                            // Runs on both paths to close the transaction begun above; it commits
                            // only if setTransactionSuccessful was reached.
                            supportSQLiteDatabase.endTransaction();
                        }
                    }
                })
                .build();
    }

    /**
     * Adds the private-path and is-private columns to video, with is-private defaulting to 0 so
     * existing rows satisfy NOT NULL, and creates the private table with video's column set as of
     * version 2.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE video ADD COLUMN video_private_path TEXT");
                database.execSQL("ALTER TABLE video ADD COLUMN video_is_private INTEGER NOT NULL DEFAULT 0");
                database.execSQL("CREATE TABLE IF NOT EXISTS `private` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `" +
                        "folder_id` INTEGER NOT NULL, `" +
                        "video_size` INTEGER NOT NULL, `" +
                        "date_modified` INTEGER NOT NULL, `" +
                        "video_duration` INTEGER NOT NULL, `" +
                        "video_last_watch_time` INTEGER NOT NULL, `" +
                        "video_last_watch_progress` INTEGER NOT NULL, `" +
                        "video_width` INTEGER NOT NULL, `" +
                        "video_height` INTEGER NOT NULL, `" +
                        "audio_track` INTEGER NOT NULL, `" +
                        "video_audio_track_index` INTEGER NOT NULL, `" +
                        "thumbnail_error_count` INTEGER NOT NULL, `" +
                        "video_play_count` INTEGER NOT NULL, `" +
                        "video_title` TEXT, `" +
                        "video_thumbnail` TEXT, `" +
                        "video_path` TEXT, `" +
                        "folder_path` TEXT, `" +
                        "video_private_path` TEXT, `" +
                        "video_is_private` INTEGER NOT NULL )");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure is only printed; the transaction is not marked successful, so
                // endTransaction rolls back every statement in this block.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    };

    /**
     * Adds recycle_bin_path to video and private, then creates recycle_bin with the same column
     * set, including the new path column.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                database.execSQL("ALTER TABLE video ADD COLUMN recycle_bin_path TEXT");
                database.execSQL("ALTER TABLE private ADD COLUMN recycle_bin_path TEXT");

                database.execSQL("CREATE TABLE IF NOT EXISTS `recycle_bin` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `" +
                        "folder_id` INTEGER NOT NULL, `" +
                        "video_size` INTEGER NOT NULL, `" +
                        "date_modified` INTEGER NOT NULL, `" +
                        "video_duration` INTEGER NOT NULL, `" +
                        "video_last_watch_time` INTEGER NOT NULL, `" +
                        "video_last_watch_progress` INTEGER NOT NULL, `" +
                        "video_width` INTEGER NOT NULL, `" +
                        "video_height` INTEGER NOT NULL, `" +
                        "audio_track` INTEGER NOT NULL, `" +
                        "video_audio_track_index` INTEGER NOT NULL, `" +
                        "thumbnail_error_count` INTEGER NOT NULL, `" +
                        "video_play_count` INTEGER NOT NULL, `" +
                        "video_title` TEXT, `" +
                        "video_thumbnail` TEXT, `" +
                        "video_path` TEXT, `" +
                        "folder_path` TEXT, `" +
                        "video_private_path` TEXT, `" +
                        "video_is_private` INTEGER NOT NULL, `" +
                        "recycle_bin_path` TEXT )");
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // As in the earlier steps, the exception is logged rather than rethrown, so the
                // upgrade continues to the next migration.
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    };

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building it twice. The application
     * context is passed so the singleton does not hold on to an Activity.
     */
    public static MediaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaDatabase.class) {
                if (instance == null)
                    instance = buildDatabase(context.getApplicationContext());
            }
        }
        return instance;
    }


    /**
     * Migration base that takes a Context alongside the versions; the 3 to 4 migration reads
     * preferences through the context variable captured from buildDatabase.
     */
    public static abstract class ContextMigration extends Migration {

        public ContextMigration(Context context, int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }
    }
}
