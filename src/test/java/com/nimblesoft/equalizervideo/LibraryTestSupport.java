package com.nimblesoft.equalizervideo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** What the library tests share: the host's storage, permissions and MediaStore rows. */
final class LibraryTestSupport {

    private LibraryTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh database for this test, since statics outlive a test in Robolectric. */
    static void freshDatabase() {
        // The shared instance is closed and dropped, so the next getInstance opens a new file
        // instead of the one deleted below.
        if (MediaDatabase.instance != null) {
            MediaDatabase.instance.close();
        }
        MediaDatabase.instance = null;
        app().deleteDatabase("co_media");
    }

    static void setFreeMegabytes(int megabytes) {
        // Free and available are both set to the megabyte count in blocks, with 1 << 16 blocks in
        // total. The byte count is an int, so megabytes must stay under 2048.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 16,
                megabytes * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE, megabytes * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** folder: a top directory MediaStore allows for video, such as Movies or DCIM. */
    static Uri insertVideo(String folder, String name, long size, long modified) {
        ContentValues values = new ContentValues();
        // The folder becomes the relative path, such as Movies/. The library shows that as the
        // folder's name.
        values.put(MediaStore.Video.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.SIZE, size);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, modified);
        // Every row gets a fixed 60 s duration and a size of 1280x720.
        values.put(MediaStore.Video.Media.DURATION, 60000);
        values.put(MediaStore.Video.Media.WIDTH, 1280);
        values.put(MediaStore.Video.Media.HEIGHT, 720);
        return app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper until the condition holds; the database works on its own thread. */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s. Between checks it idles the main looper and sleeps 10 ms, so
        // results from the database thread can be posted.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
