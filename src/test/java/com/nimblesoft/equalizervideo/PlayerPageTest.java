package com.nimblesoft.equalizervideo;

import static com.nimblesoft.equalizervideo.LibraryTestSupport.app;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.grantStorage;
import static com.nimblesoft.equalizervideo.LibraryTestSupport.waitFor;
import static com.nimblesoft.equalizervideo.PlayerTestSupport.find;
import static com.nimblesoft.equalizervideo.PlayerTestSupport.idleFor;
import static com.nimblesoft.equalizervideo.PlayerTestSupport.openPage;
import static com.nimblesoft.equalizervideo.PlayerTestSupport.player;
import static com.nimblesoft.equalizervideo.PlayerTestSupport.storeVideos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.ui.activity.VideoActivity;
import com.fenvaro.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import unnamed.RowAdapter;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {

    @Before
    public void setUp() {
        LibraryTestSupport.freshDatabase();
        LibraryTestSupport.setFreeMegabytes(100);
    }

    @After
    public void tearDown() {
        PlayerTestSupport.destroyService();
        player().release();
    }

    @Test
    public void libraryTapPlaysTheListFromTheTappedVideoWithCovers() {
        grantStorage();
        LibraryTestSupport.insertVideo("Movies", "first.mp4", 10, 200);
        LibraryTestSupport.insertVideo("Movies", "second.mp4", 10, 100);
        VideoActivity library = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (VideoItem video : ((RowAdapter<VideoItem>) list.getAdapter()).getItems()) {
            PlayerTestSupport.registerMedia(video.getPlayUri(), 5000);
        }
        list.getChildAt(1).performClick();

        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, player().getCurrentIndex());
        VideoPlayActivity page = PlayerTestSupport.startPage(opened).get();
        assertTrue(player().isPlaying());
        assertEquals("second", player().getVideoList().get(player().getCurrentIndex()).getTitle());
        assertTrue(page.rootLayout.getChildAt(0) instanceof TextureView);
        assertTrue(find(page, R.id.btn_play).getParent() != null);
    }

    private static String text(int id) {
        return app().getString(id);
    }

    @Test
    public void viewIntentFromAnotherAppAsksForStorageThenPlaysOrCloses() {
        Uri inserted = LibraryTestSupport.insertVideo("Movies", "shared.mp4", 10, 1);
        PlayerTestSupport.registerMedia(inserted, 5000);
        Intent view = new Intent(Intent.ACTION_VIEW, inserted).setClass(app(), VideoPlayActivity.class);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        VideoPlayActivity refused = PlayerTestSupport.startPage(view).get();
        assertEquals(1, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(1, storage, denied);
        assertEquals(text(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        VideoPlayActivity asked = PlayerTestSupport.startPage(view).get();
        grantStorage();
        asked.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        idleFor(200);
        assertTrue(player().isExternalSource());
        assertTrue(player().isPlaying());
        assertEquals("shared.mp4", player().getVideoList().get(0).getTitle());

        player().release();
        String path;
        try (Cursor cursor = app().getContentResolver().query(inserted,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        PlayerTestSupport.startPage(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))
                .setClass(app(), VideoPlayActivity.class));
        assertEquals(inserted.toString(), player().getCurrentSource().getUri().toString());
        assertTrue(player().isPlaying());
    }

    @Test
    public void completionAndSkipFollowThePlayMode() {
        VideoPlayActivity page = openPage(storeVideos(2), 0).get();
        idleFor(10500);
        assertEquals(1, player().getCurrentIndex());
        find(page, R.id.btn_next).performClick();
        assertEquals(text(R.string.already_last), ShadowToast.getTextOfLatestToast());

        player().setPlayMode(1);
        idleFor(21000);
        assertEquals(0, player().getCurrentIndex());
        find(page, R.id.btn_previous).performClick();
        assertEquals(1, player().getCurrentIndex());

        player().setPlayMode(2);
        idleFor(25000);
        assertEquals(1, player().getCurrentIndex());
        assertTrue(player().isPlaying());

        player().setPlayMode(0);
        find(page, R.id.btn_previous).performClick();
        assertEquals(0, player().getCurrentIndex());
        find(page, R.id.btn_previous).performClick();
        assertEquals(text(R.string.already_first), ShadowToast.getTextOfLatestToast());
        player().playAt(1);
        idleFor(20200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockRotateMuteFullscreenAndLeavingThePage() {
        AudioManager audio = (AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<VideoPlayActivity> controller = openPage(storeVideos(1), 0);
        VideoPlayActivity page = controller.get();

        find(page, R.id.btn_lock).performClick();
        page.onBackPressed();
        assertEquals(text(R.string.screen_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        find(page, R.id.btn_lock).performClick();

        int before = page.getRequestedOrientation();
        find(page, R.id.btn_rotate).performClick();
        assertTrue(page.getRequestedOrientation() != before);

        find(page, R.id.btn_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        find(page, R.id.btn_mute).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        find(page, R.id.btn_fullscreen).performClick();
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility()
                & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }
}
