package com.nimblesoft.equalizervideo;

import static com.nimblesoft.equalizervideo.LibraryTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;
import com.fenvaro.video.service.VideoPlaybackService;
import com.fenvaro.video.ui.activity.VideoPlayActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackController;
import unnamed.VideoItem;

/** What the player tests share: video rows the host's MediaPlayer knows, and the page. */
final class PlayerTestSupport {

    /**
     * Controller of the playback service the last opened page bound, or null when none is live;
     * startPage ends it before building the next one.
     */
    static ServiceController<VideoPlaybackService> service;

    private PlayerTestSupport() {
    }

    static PlaybackController player() {
        return PlaybackController.getInstance(app());
    }

    /**
     * Runs every main-looper task due within the given time, so posted steps such as a source's
     * 100 ms preparation actually happen.
     */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Tells the host's MediaPlayer about a source: its duration, prepared after 100 ms. */
    static void registerMedia(Uri uri, int durationMillis) {
        // ShadowMediaPlayer plays only sources registered here; the 100 is the preparation delay
        // in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 100));
    }

    /** Rows v1..vn of the video table, vi being i * 10 s long, whose files exist. */
    static List<VideoItem> storeVideos(int count) {
        SupportSQLiteDatabase db = MediaDatabase.getInstance(app()).getOpenHelper().getWritableDatabase();
        File folder = new File(app().getExternalFilesDir(null), "Movies");
        // The folder must exist before createNewFile below, which otherwise throws IOException.
        folder.mkdirs();
        // Every video row below uses folder_id 1, so this row is expected to be the first in the
        // folder table.
        db.execSQL("INSERT INTO folder (date_modified, video_count, folder_name, folder_path) VALUES (1, 0, ?, ?)",
                new Object[]{"Movies", folder.getPath()});
        List<VideoItem> videos = new ArrayList<>();
        // With count 3 this gives v1, v2 and v3, lasting 10 000, 20 000 and 30 000 ms.
        for (int i = 1; i <= count; i++) {
            File file = new File(folder, "v" + i + ".mp4");
            try {
                file.createNewFile();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            db.execSQL("INSERT INTO video (folder_id, video_size, date_modified, video_duration, video_last_watch_time,"
                    + " video_last_watch_progress, video_width, video_height, audio_track, video_audio_track_index,"
                    + " thumbnail_error_count, video_play_count, video_title, video_path, folder_path, video_is_private)"
                    + " VALUES (1, 1, 1, ?, 0, 0, 640, 360, 0, 0, 0, 0, ?, ?, ?, 0)",
                    new Object[]{i * 10000, "v" + i, file.getPath(), folder.getPath()});
            // The player is told the same duration the row holds, so both report the same length.
            registerMedia(Uri.fromFile(file), i * 10000);
            // The row is read back so the VideoItem carries the id the database assigned.
            try (Cursor cursor = db.query("SELECT * FROM video WHERE video_path = ?", new Object[]{file.getPath()})) {
                cursor.moveToFirst();
                videos.add(VideoItem.fromCursor(cursor));
            }
        }
        return videos;
    }


    /** Opens the page on a list from the given index, as a tap in the library does. */
    static ActivityController<VideoPlayActivity> openPage(List<VideoItem> videos, int index) {
        // The controller is shared, so a list left by an earlier page is dropped first.
        player().release();
        player().setVideoList(videos);
        player().setCurrentIndex(index);
        return startPage(new Intent(app(), VideoPlayActivity.class));
    }

    /** Ends the service the last page bound, as the system does once nothing binds it. */
    static void destroyService() {
        // Calling this with no live service does nothing.
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    static ActivityController<VideoPlayActivity> startPage(Intent intent) {
        // The host hands the page the playback service it binds, and creates it once asked.
        destroyService();
        service = Robolectric.buildService(VideoPlaybackService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), VideoPlaybackService.class), service.get().onBind(null));
        ActivityController<VideoPlayActivity> page = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        service.create();
        // 200 ms covers the 100 ms preparation of a registered source.
        idleFor(200);
        return page;
    }

    static View find(VideoPlayActivity page, int id) {
        return page.rootLayout.findViewById(id);
    }
}
