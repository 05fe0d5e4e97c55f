/*
 * Robolectric tests of the video player page and how it drives the shared player. They open the
 * page from the library list and from another app's VIEW intent, and walk play-mode completion and
 * skipping. They also cover the on-page buttons, the playlist, options and equalizer sheets,
 * deletion, hand-off to background playback, snapshots and the floating window. Each test starts
 * from a fresh media database with 100 MB of reported free space. The service and player are torn
 * down afterwards so no playback carries over into the next test.
 */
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
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import unnamed.FloatingWindow;
import unnamed.PreferenceHelper;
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
        // The service is destroyed before the player is released, and the release clears the
        // shared player's state for the next test.
        player().release();
    }

    @Test
    public void libraryTapPlaysTheListFromTheTappedVideoWithCovers() {
        // Storage is granted before the library opens so it can list the inserted videos.
        grantStorage();
        LibraryTestSupport.insertVideo("Movies", "first.mp4", 10, 200);
        LibraryTestSupport.insertVideo("Movies", "second.mp4", 10, 100);
        VideoActivity library = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list makes the RecyclerView create child views that can be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (VideoItem video : ((RowAdapter<VideoItem>) list.getAdapter()).getItems()) {
            // Each item's play URI is registered as 5000 ms of media so the player can prepare it.
            PlayerTestSupport.registerMedia(video.getPlayUri(), 5000);
        }
        // Tapping the second row sets the player to index 1 before the page starts, since the
        // intent is only recorded, not launched.
        list.getChildAt(1).performClick();

        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, player().getCurrentIndex());
        VideoPlayActivity page = PlayerTestSupport.startPage(opened).get();
        assertTrue(player().isPlaying());
        assertEquals("second", player().getVideoList().get(player().getCurrentIndex()).getTitle());
        // The video surface is the first child of the page's root layout.
        assertTrue(page.rootLayout.getChildAt(0) instanceof TextureView);
        assertTrue(find(page, R.id.btn_play).getParent() != null);
    }

    /**
     * Resolves a string resource through the app, for comparing against toasts.
     */
    private static String text(int id) {
        return app().getString(id);
    }

    @Test
    public void viewIntentFromAnotherAppAsksForStorageThenPlaysOrCloses() {
        Uri inserted = LibraryTestSupport.insertVideo("Movies", "shared.mp4", 10, 1);
        PlayerTestSupport.registerMedia(inserted, 5000);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, inserted).setClass(app(), VideoPlayActivity.class);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Without storage the page asks with request code 1; a denial toasts and finishes the
        // page.
        VideoPlayActivity refused = PlayerTestSupport.startPage(viewIntent).get();
        assertEquals(1, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(1, storage, denied);
        assertEquals(text(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        VideoPlayActivity asked = PlayerTestSupport.startPage(viewIntent).get();
        grantStorage();
        // After a grant, the page loads the shared URI as an external source and plays it within
        // 200 ms.
        asked.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(200);
        assertTrue(player().isExternalSource());
        assertTrue(player().isPlaying());
        assertEquals("shared.mp4", player().getVideoList().get(0).getTitle());

        // The player is released so the next opening loads a new source.
        player().release();
        String path;
        // Reads the file path MediaStore stores for the inserted row, to open the same video by
        // file URI.
        try (Cursor cursor = app().getContentResolver().query(inserted,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        PlayerTestSupport.startPage(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path)))
                .setClass(app(), VideoPlayActivity.class));
        // Opening by file URI resolves back to the media store's content URI.
        assertEquals(inserted.toString(), player().getCurrentSource().getUri().toString());
        assertTrue(player().isPlaying());
    }

    @Test
    public void completionAndSkipFollowThePlayMode() {
        VideoPlayActivity page = openPage(storeVideos(2), 0).get();
        // In play mode 0, after 10.5 s playback has moved to the second video, and Next at the
        // last index only toasts.
        idleFor(10500);
        assertEquals(1, player().getCurrentIndex());
        find(page, R.id.btn_next).performClick();
        assertEquals(text(R.string.already_last), ShadowToast.getTextOfLatestToast());

        // Mode 1 wraps: 21 s later the index is back at 0, and Previous from 0 goes to the last
        // index, 1.
        player().setPlayMode(1);
        idleFor(21000);
        assertEquals(0, player().getCurrentIndex());
        find(page, R.id.btn_previous).performClick();
        assertEquals(1, player().getCurrentIndex());

        // In mode 2 the index stays at 1 for 25 s and playback continues, so the same video
        // repeats.
        player().setPlayMode(2);
        idleFor(25000);
        assertEquals(1, player().getCurrentIndex());
        assertTrue(player().isPlaying());

        // Back in mode 0, Previous from 1 reaches 0 and a second Previous only toasts.
        player().setPlayMode(0);
        find(page, R.id.btn_previous).performClick();
        assertEquals(0, player().getCurrentIndex());
        find(page, R.id.btn_previous).performClick();
        assertEquals(text(R.string.already_first), ShadowToast.getTextOfLatestToast());
        // When the last video ends in mode 0 with nothing after it, the page finishes.
        player().playAt(1);
        idleFor(20200);
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockRotateMuteFullscreenAndLeavingThePage() {
        AudioManager audio = (AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE);
        // The volume is set to 7 so unmuting can be checked to restore that exact level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ActivityController<VideoPlayActivity> controller = openPage(storeVideos(1), 0);
        VideoPlayActivity page = controller.get();

        find(page, R.id.btn_lock).performClick();
        // While locked, Back toasts instead of closing the page.
        page.onBackPressed();
        assertEquals(text(R.string.screen_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        find(page, R.id.btn_lock).performClick();

        int before = page.getRequestedOrientation();
        find(page, R.id.btn_rotate).performClick();
        assertTrue(page.getRequestedOrientation() != before);

        // Mute sets the music stream to 0; a second tap restores the earlier 7.
        find(page, R.id.btn_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        find(page, R.id.btn_mute).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        find(page, R.id.btn_fullscreen).performClick();
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility()
                & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Pausing the activity pauses playback and resuming restarts it.
        controller.pause();
        assertFalse(player().isPlaying());
        controller.resume();
        assertTrue(player().isPlaying());
    }

    /**
     * Clicks the child at that index inside a group, as an option in a sheet is picked.
     */
    private static void click(Dialog dialog, int groupId, int child) {
        ((ViewGroup) dialog.findViewById(groupId)).getChildAt(child).performClick();
    }

    @Test
    public void playlistAndTrackSheetsDriveThePlayer() {
        VideoPlayActivity page = openPage(storeVideos(3), 0).get();
        find(page, R.id.btn_playlist).performClick();
        idleFor(10);
        RecyclerView rows = page.playlistFragment.getDialog().findViewById(R.id.playlist_recycler);
        // Laying out the sheet's list creates its rows so they can be tapped.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(2).performClick();
        assertEquals(2, player().getCurrentIndex());
        // Removing the row before the current video shifts the current index from 2 to 1 and
        // leaves two items.
        rows.getChildAt(0).findViewById(R.id.playlist_remove).performClick();
        assertEquals(1, player().getCurrentIndex());
        assertEquals(2, player().getMediaList().size());

        find(page, R.id.btn_more).performClick();
        idleFor(10);
        Dialog sheet = page.trackFragment.getDialog();
        // Third speed option gives 1.5x; the second display-mode and play-mode options set both to
        // 1.
        click(sheet, R.id.speed_group, 2);
        click(sheet, R.id.display_mode_group, 1);
        click(sheet, R.id.play_mode_group, 1);
        assertEquals(1.5f, player().getSpeed(), 0f);
        assertEquals(1, player().getDisplayMode());
        assertEquals(1, player().getPlayMode());
        sheet.findViewById(R.id.audio_track_row).performClick();
        // With no audio tracks in the stored media, the audio-track row only toasts.
        assertEquals("No audio track", ShadowToast.getTextOfLatestToast());
        // "End of this video": the 30 s left in v3 count as one minute.
        click(sheet, R.id.sleep_timer_group, 4);
        assertEquals(app().getString(R.string.sleep_timer_set, 1), ShadowToast.getTextOfLatestToast());
        idleFor(61 * 1000);
        assertTrue(page.isFinishing());
    }

    @Test
    public void deleteFromTrackSheetRemovesTheFileAndMovesOn() {
        grantStorage();
        List<VideoItem> videos = storeVideos(2);
        VideoPlayActivity page = openPage(videos, 0).get();
        // Each round deletes the current video through the confirm dialog; after the first round
        // the page has moved to the other video.
        for (int round = 0; round < 2; round++) {
            find(page, R.id.btn_more).performClick();
            idleFor(10);
            page.trackFragment.getDialog().findViewById(R.id.delete_row).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
            // The toast is cleared so the next round's wait cannot pass on the previous success
            // toast.
            ShadowToast.reset();
            idleFor(200);
        }
        assertFalse(new File(videos.get(0).getPath()).exists());
        assertFalse(new File(videos.get(1).getPath()).exists());
        // With both files deleted and nothing left to play, the page finishes.
        assertTrue(page.isFinishing());
    }

    @Test
    public void backgroundPlayHandsThePlayerToTheServiceAndEqualizerApplies() {
        // Overlay permission is granted before the page opens.
        ShadowSettings.setCanDrawOverlays(true);
        VideoPlayActivity page = openPage(storeVideos(2), 0).get();
        find(page, R.id.btn_equalizer).performClick();
        idleFor(10);
        ((CompoundButton) page.equalizerFragment.getDialog().findViewById(R.id.eq_switch)).setChecked(true);
        assertTrue(PreferenceHelper.getInstance(app()).getBoolean("is_eq_enable", false));
        assertTrue(player().getEqualizer().getEnabled());

        find(page, R.id.btn_more).performClick();
        idleFor(10);
        page.trackFragment.getDialog().findViewById(R.id.play_in_background_row).performClick();
        idleFor(300);
        // Handing off to background playback finishes the page while playback continues, and the
        // video surface is removed from the root layout.
        assertTrue(page.isFinishing());
        assertTrue(player().isBackgroundPlaying());
        assertTrue(player().isPlaying());
        assertEquals(0, page.rootLayout.getChildCount());
    }

    @Test
    public void snapshotSavesAPngOrToastsTheFailure() {
        VideoPlayActivity page = openPage(storeVideos(1), 0).get();
        find(page, R.id.btn_snapshot).performClick();
        // A snapshot from the button fails here and toasts the failure.
        waitFor(() -> text(R.string.snapshot_save_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Saving a 16 x 9 bitmap directly writes a PNG whose path follows the toast's "Snapshot
        // saved to " prefix.
        page.mediaViewModel.saveSnapshot(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Snapshot saved to "));
        String path = ShadowToast.getTextOfLatestToast().substring("Snapshot saved to ".length());
        assertTrue(new File(path).length() > 0);
        // The saved file is also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void floatingWindowOpensResizesReturnsAndCloses() {
        ShadowSettings.setCanDrawOverlays(true);
        List<VideoItem> videos = storeVideos(1);
        VideoPlayActivity page = openPage(videos, 0).get();
        find(page, R.id.btn_floating).performClick();
        FloatingWindow window = page.floatingWindow;
        assertTrue(window.isShowing());
        // Opening the floating window finishes the page while the window keeps showing.
        assertTrue(page.isFinishing());
        // The window starts at 80% of the screen width, e.g. 864 px on a 1080 px display.
        int width = (int) (page.getResources().getDisplayMetrics().widthPixels * 0.8f);
        assertEquals(width, window.getWindowWidth());

        Bundle shrink = new Bundle();
        shrink.putInt("resize_x", -100000);
        // Action 1015 with a resize_x far below any width shrinks the window, and its width stops
        // at the page's minWidth.
        page.controlActionListener.onControlAction(1015, shrink);
        assertEquals(page.minWidth, window.getWindowWidth());
        page.controlActionListener.onControlAction(1016, null);

        // Action 1017 closes the window, leaves floating mode and starts the player page again.
        page.controlActionListener.onControlAction(1017, null);
        assertFalse(window.isShowing());
        assertFalse(player().isFloatingMode());
        assertEquals(VideoPlayActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        VideoPlayActivity again = openPage(videos, 0).get();
        find(again, R.id.btn_floating).performClick();
        // The close broadcast shuts the floating window and leaves the player uninitialized.
        app().sendBroadcast(new Intent(VideoPlayActivity.floatingCloseAction));
        idleFor(10);
        assertFalse(again.floatingWindow != null && again.floatingWindow.isShowing());
        assertFalse(player().isInitialized());

        // The sleep timer ends the floating session and lets go of its close receiver.
        VideoPlayActivity timed = openPage(videos, 0).get();
        // Play mode 2 repeats the video, so only the timer can end this session.
        player().setPlayMode(2);
        find(timed, R.id.btn_more).performClick();
        idleFor(10);
        click(timed.trackFragment.getDialog(), R.id.sleep_timer_group, 4);
        find(timed, R.id.btn_floating).performClick();
        idleFor(61 * 1000);
        assertFalse(timed.floatingWindow.isShowing());
        // After the timer, no receiver remains registered for the close action.
        assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(VideoPlayActivity.floatingCloseAction)).isEmpty());
    }
}
