/*
 * Exercises the PlaybackController singleton on Robolectric with two test videos from
 * PlayerTestSupport, four covers, and listeners that record event codes and control actions. The
 * tests cover starting and the view layout it builds, then completion, playAt, seek, pause,
 * resume, speed, stop and release. They also cover saving progress into the video row, the codes
 * sent by the controller and window covers, and moving the picture and covers to another parent.
 * Time passes only as the main looper clock is advanced with idle. tearDown releases the
 * controller and closes the database because both outlive a test.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;


import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ControllerCover;
import unnamed.CoverManager;
import unnamed.DefaultCoverManager;
import unnamed.ErrorCover;
import unnamed.GestureCover;
import unnamed.LoadingCover;
import unnamed.PlaybackController;
import unnamed.VideoItem;
import unnamed.WindowControllerCover;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();
    /**
     * Each action is recorded as its type, followed by a space and the bundle's first key=value
     * when a bundle is sent, for example 1006 is_mute=true.
     */
    private final List<String> actions = new ArrayList<>();
    private PlaybackController controller;
    private CoverManager covers;
    private FrameLayout page;

    @Before
    public void setUp() {
        // Starts with no database instance; the one the controller opens is closed in tearDown.
        MediaDatabase.instance = null;
        controller = PlaybackController.getInstance(app);
        covers = new DefaultCoverManager();
        // Insertion order matters: find reads the third cover, controller_cover, and the start
        // test expects the gesture cover's view directly above the picture.
        covers.addCover("error_cover", new ErrorCover(app));
        covers.addCover("loading_cover", new LoadingCover(app));
        covers.addCover("controller_cover", new ControllerCover(app));
        covers.addCover("gesture_cover", new GestureCover(app));
        covers.getGroupValue().putBoolean("is_enable_timer_update", true);
        controller.setCoverManager(covers);
        controller.setPlaybackEventListener((code, extras) -> events.add(code));
        controller.setControlActionListener((type, bundle) -> actions.add(type + describe(bundle)));
        page = new FrameLayout(app);
    }

    @After
    public void tearDown() {
        controller.release();
        if (MediaDatabase.instance != null) {
            MediaDatabase.instance.close();
        }
        MediaDatabase.instance = null;
    }

    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        // Only the first key is used; each bundle these tests receive carries one.
        String key = bundle.keySet().iterator().next();
        return " " + key + "=" + bundle.get(key);
    }

    private void startTwoVideos() {
        controller.setVideoList(PlayerTestSupport.storeVideos(2));
        controller.setCurrentIndex(0);
        controller.attachTo(page);
        controller.start();
        // 200 ms of looper time is enough for the first video to become ready and play.
        idle(200);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View find(int id) {
        return covers.getCovers().get(2).getView().findViewById(id);
    }

    @Test
    public void startPlaysTheFirstVideoInTheLayoutWithItsCovers() {
        startTwoVideos();

        assertTrue(controller.isInitialized());
        assertTrue(controller.isPlaying());
        assertEquals(0, controller.getCurrentIndex());
        assertEquals(Uri.fromFile(new java.io.File(controller.getVideoList().get(0).getPath())), controller.getCurrentSource().getUri());
        // Two state changes, then prepared, then playing changed, with no other events.
        assertEquals(Arrays.asList(PlaybackController.EVENT_STATE_CHANGED, PlaybackController.EVENT_STATE_CHANGED,
                PlaybackController.EVENT_PREPARED, PlaybackController.EVENT_PLAYING_CHANGED), events);
        assertTrue(page.getChildAt(0) instanceof TextureView);
        // The picture's TextureView plus one view per cover.
        assertEquals(5, page.getChildCount());
        assertSame(covers.getCovers().get(3).getView(), page.getChildAt(1));
        assertEquals(View.VISIBLE, covers.getCovers().get(2).getView().getVisibility());
    }

    @Test
    public void completionThenPlayAtSeekPauseResumeAndSpeed() {
        startTwoVideos();
        // Ten seconds of looper time take the first video to its end.
        idle(10000);
        assertEquals(PlaybackController.EVENT_COMPLETED, (int) events.get(events.size() - 1));
        assertFalse(controller.isPlaying());

        controller.playAt(1);
        assertEquals(PlaybackController.STATE_PREPARING, controller.getPlayerState());
        idle(200);
        assertTrue(controller.isPlaying());
        assertEquals(PlaybackController.STATE_READY, controller.getPlayerState());
        // The second video lasts 20000 ms, so the seek to 15000 stays inside it.
        assertEquals(20000, controller.getDuration());
        controller.seekTo(15000);
        // idle(0) runs the work already posted without advancing time, so the seek is applied.
        idle(0);
        assertEquals(15000, controller.getCurrentPosition());

        controller.pause();
        assertEquals(PlaybackController.STATE_PAUSED, controller.getPlayerState());
        assertFalse(controller.isPlaying());
        // The position stays at 15000 while paused, even as a second passes.
        idle(1000);
        assertEquals(15000, controller.getCurrentPosition());
        controller.resume();
        assertEquals(PlaybackController.STATE_READY, controller.getPlayerState());
        assertTrue(controller.isPlaying());
        controller.setSpeed(1.5f);
        assertEquals(1.5f, controller.getSpeed(), 0f);

        controller.stop();
        assertEquals(PlaybackController.STATE_STOPPED, controller.getPlayerState());
        controller.release();
        // A second release is allowed; afterwards the controller is uninitialised and its cover
        // manager and lists are cleared.
        controller.release();
        assertFalse(controller.isInitialized());
        assertNull(controller.getCoverManager());
        assertEquals(0, controller.getVideoList().size());
        assertEquals(0, controller.getMediaList().size());
    }

    @Test
    public void saveProgressWritesThePositionIntoTheVideoRow() throws Exception {
        startTwoVideos();
        idle(3000);
        long position = controller.getCurrentPosition();
        controller.saveProgress(app, false);

        long saved = -1;
        long time = 0;
        // The save finishes off the main thread, so the row is polled up to 100 times, 20 ms
        // apart, until it holds the position.
        for (int i = 0; i < 100 && saved != position; i++) {
            Thread.sleep(20);
            try (Cursor cursor = MediaDatabase.getInstance(app).getOpenHelper().getReadableDatabase().query(
                    "SELECT video_last_watch_progress, video_last_watch_time FROM video WHERE video_id = ?",
                    new Object[]{controller.getVideoList().get(0).getId()})) {
                cursor.moveToFirst();
                saved = cursor.getLong(0);
                time = cursor.getLong(1);
            }
        }
        assertTrue(position >= 3000);
        // Both the position and a watch time above zero are written into the first video's row.
        assertEquals(position, saved);
        assertTrue(time > 0);
    }

    @Test
    public void controllerButtonsSendTheirCodesAndWindowControllerResizes() {
        startTwoVideos();
        // btn_lock is clicked twice, so is_locked goes true, then false.
        int[] ids = {R.id.btn_close, R.id.btn_playlist, R.id.btn_more, R.id.btn_snapshot, R.id.btn_mute,
                R.id.btn_floating, R.id.btn_lock, R.id.btn_equalizer, R.id.btn_previous, R.id.btn_next,
                R.id.btn_rotate, R.id.btn_fullscreen, R.id.btn_lock};
        for (int id : ids) {
            find(id).performClick();
        }
        // One action per click, in click order; mute, lock and fullscreen carry a boolean in their
        // bundle.
        assertEquals(Arrays.asList("1001", "1003", "1004", "1005", "1006 is_mute=true", "1007",
                "1008 is_locked=true", "1009", "1011", "1012", "1013", "1014 key_boolean=true",
                "1008 is_locked=false"), actions);

        Button play = (Button) find(R.id.btn_play);
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertFalse(controller.isPlaying());
        assertEquals("Play", play.getText().toString());
        // The label follows the is_playing group value, not the click itself.
        covers.getGroupValue().putBoolean("is_playing", true);
        assertEquals("Pause", play.getText().toString());

        actions.clear();
        // A window cover added mid-test must also send its actions through the controller's action
        // listener.
        WindowControllerCover window = new WindowControllerCover(app);
        covers.addCover("window_controller_cover", window);
        window.getView().findViewById(R.id.btn_window_close).performClick();
        window.getView().findViewById(R.id.btn_window_back).performClick();
        View handle = window.getView().findViewById(R.id.window_resize);
        long t = SystemClock.uptimeMillis();
        // A press at x 100, a move to 130 and a release send 1015 with resize_x 30, then 1016.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 50, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 130, 50, 0));
        assertEquals(Arrays.asList("1001", "1017", "1015 resize_x=30", "1016"), actions);
    }

    @Test
    public void attachToMovesPictureAndCoversWithoutRestarting() {
        startTwoVideos();
        idle(2000);
        View picture = page.getChildAt(0);
        events.clear();

        FrameLayout window = new FrameLayout(app);
        // Swapping the gesture cover for a window cover keeps four covers, so the window gets five
        // children.
        covers.removeCover("gesture_cover");
        covers.addCover("window_controller_cover", new WindowControllerCover(app));
        controller.attachTo(window);
        assertEquals(0, page.getChildCount());
        assertSame(picture, window.getChildAt(0));
        assertEquals(5, window.getChildCount());
        // No events follow the move: the same TextureView is reused and playback is not restarted.
        assertTrue(events.isEmpty());
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() >= 2000);

        // Detaching from every parent leaves playback running, and the position keeps advancing.
        controller.attachTo(null);
        assertEquals(0, window.getChildCount());
        idle(1000);
        assertTrue(controller.isPlaying());
        assertTrue(controller.getCurrentPosition() >= 3000);
    }
}
