/*
 * Robolectric tests of the background playback service. Each test loads a playlist into the shared
 * player singleton, turns on background playing, creates the service and prepares its media
 * session. It then drives the service with broadcasts and checks the session's playback state and
 * metadata, the posted notification, and whether the service stopped itself. Two shadows copy a
 * session's metadata to the controllers made for it, which is how metadata() sees updates. Tests
 * rely on tearDown to reset the player singleton, the recorded controllers and the service's
 * public String fields before the next test.
 */
package com.nimblesoft.equalizervideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.ViewGroup;

import com.fenvaro.video.service.VideoPlaybackService;
import com.fenvaro.video.ui.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.PlaybackController;
import unnamed.PreferenceHelper;
import unnamed.VideoItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlaybackServiceTest.LinkedSession.class, PlaybackServiceTest.LinkedController.class})
public class PlaybackServiceTest {

    // Controllers filled by LinkedController's constructor and read by LinkedSession.setMetadata.
    // It is static because shadows are separate objects, so tearDown must clear it or later tests
    // would reach controllers of finished sessions.
    private static final List<MediaController> CONTROLLERS = new ArrayList<>();

    /** The host keeps sessions and controllers apart: hand a session's metadata to its controllers. */
    @Implements(MediaSession.class)
    public static class LinkedSession extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            for (MediaController controller : CONTROLLERS) {
                // Matching on the session token means a metadata update only reaches controllers
                // built for this session, not those of another session still in the list.
                if (controller.getSessionToken().equals(session.getSessionToken())) {
                    ((ShadowMediaController) Shadow.extract(controller)).executeOnMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class LinkedController extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The parent constructor runs first so the controller is fully set up before it
            // becomes reachable through CONTROLLERS.
            super.__constructor__(context, token);
            CONTROLLERS.add(controller);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // JUnit builds a new instance per test, so this field initializer runs fresh() once for each
    // test, before the test's own code.
    private final PlaybackController controller = fresh();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private ServiceController<VideoPlaybackService> service;

    /** A player made for this test's app: an older one reads an older app's prefs. */
    private PlaybackController fresh() {
        // Clearing the static instance field makes getInstance build a new player for the current
        // app instead of returning the previous test's one.
        ReflectionHelpers.setStaticField(PlaybackController.class, "instance", null);
        return PlaybackController.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // Tests that see the service stop itself destroy it themselves, so only a service still
        // running is destroyed here.
        if (service != null && !shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
        // The player is released and the singleton cleared after the service is gone, so the
        // service never sees a released player.
        controller.release();
        ReflectionHelpers.setStaticField(PlaybackController.class, "instance", null);
        CONTROLLERS.clear();
        // Every public String field of the service is reset to null so the next test starts with
        // them unset; passing a null target treats them as static fields.
        for (Field field : VideoPlaybackService.class.getFields()) {
            if (field.getType() == String.class) {
                field.set(null, null);
            }
        }
    }

    // Advances the main looper's clock by millis and runs every task that falls due in that span,
    // including delayed posts.
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** count playing videos (v1 with the thumbnail) in background, then prepareSession and 199 ms. */
    private void start(int count, String thumbnail) {
        // Each path is registered with ShadowMediaPlayer as 60000 ms long with a 100 ms
        // preparation delay, so playback can start once the looper idles past that delay.
        List<VideoItem> videos = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String path = "/sdcard/Movies/v" + i + ".mp4";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
            // Three longs, then five strings: title "v"+i, the thumbnail (only for v1), path,
            // folder and null. This is the order VideoItem.CREATOR reads them back; with count 2
            // it yields v1 and v2 in /sdcard/Movies.
            Parcel parcel = Parcel.obtain();
            for (int j = 0; j < 3; j++) {
                parcel.writeLong(0);
            }
            for (String text : new String[]{"v" + i, i == 1 ? thumbnail : null, path, "/sdcard/Movies", null}) {
                parcel.writeString(text);
            }
            // The parcel is rewound to position 0 so createFromParcel reads from the first written
            // value.
            parcel.setDataPosition(0);
            videos.add(VideoItem.CREATOR.createFromParcel(parcel));
            parcel.recycle();
        }
        controller.setVideoList(videos);
        controller.start();
        // 200 ms lets the 100 ms preparation finish so the player is actually playing before the
        // service starts.
        idle(200);
        controller.setBackgroundPlaying(true);
        service = Robolectric.buildService(VideoPlaybackService.class).create();
        service.get().prepareSession();
        // 199 ms is one short of the point at which the session state appears, as the first test
        // checks with idle(1).
        idle(199);
    }

    private MediaControllerCompat sessionController() {
        // The service's private mediaSession field is read by reflection; its compat controller
        // exposes what the session publishes.
        return ReflectionHelpers.<MediaSessionCompat>getField(service.get(), "mediaSession").getController();
    }

    private MediaMetadataCompat metadata() {
        return sessionController().getMetadata();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // 300 ms of idling lets the service's receiver and any delayed work it posts run before
        // the caller asserts.
        idle(300);
    }

    private Notification notification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Returns the first posted notification, or null when none is showing.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The notification's title and buttons. */
    private String shown() {
        // Builds the title, then each action title after a space, e.g. "v1 Previous Pause Next"
        // while v1 plays.
        StringBuilder text = new StringBuilder(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        for (Notification.Action action : notification().actions) {
            text.append(' ').append(action.title);
        }
        return text.toString();
    }

    @Test
    public void prepareSessionPublishesMetadataThenStateAndNotification() throws Exception {
        // A 20 x 10 PNG is written so the album art width (20) proves the thumbnail, not the 48 px
        // play icon, became the art.
        File thumb = new File(app.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(2, thumb.getPath());
        // 199 ms after prepareSession no state is published yet; one more millisecond makes it
        // STATE_PLAYING.
        assertNull(sessionController().getPlaybackState());
        idle(1);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionController().getPlaybackState().getState());
        // Glide loads the thumbnail and calls back off the main thread; the session gets it there,
        // and the notification follows on the same thread.
        LibraryTestSupport.waitFor(() -> metadata() != null && notification() != null);
        assertEquals(20, metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).getWidth());
        assertEquals("v1", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // The album is the file name taken from the path /sdcard/Movies/v1.mp4.
        assertEquals("v1.mp4", metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals("v1 Previous Pause Next", shown());
        // The service stays in the foreground while the player plays.
        assertFalse(shadowOf(service.get()).isForegroundStopped());

        // Thumbnails off: no album, the play icon (48 px) as art.
        PreferenceHelper.getInstance(app).edit().putBoolean("is_thumbnail_disabled", true).apply();
        send(VideoPlaybackService.updateMetadataAction);
        assertNull(metadata().getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals(48, metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).getWidth());
    }

    @Test
    public void broadcastsPlayPauseSkipAndRefresh() {
        start(3, null);
        // Pausing swaps the middle button to Play and takes the service out of the foreground.
        send(VideoPlaybackService.pauseAction);
        assertFalse(controller.isPlaying());
        assertEquals("v1 Previous Play Next", shown());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        send(VideoPlaybackService.playAction);
        assertTrue(controller.isPlaying());
        assertEquals("v1 Previous Pause Next", shown());

        // At index 0, Previous toasts instead of moving; two Nexts then reach index 2 of three.
        send(VideoPlaybackService.prevAction);
        assertEquals("No previous video", ShadowToast.getTextOfLatestToast());
        send(VideoPlaybackService.nextAction);
        send(VideoPlaybackService.nextAction);
        assertEquals(2, controller.getCurrentIndex());
        assertEquals("v3 Previous Pause Next", shown());
        // No thumbnail file: the play icon as art.
        assertEquals(48, metadata().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART).getWidth());
        // At the last index, Next only toasts and the index stays 2.
        send(VideoPlaybackService.nextAction);
        assertEquals("No next video", ShadowToast.getTextOfLatestToast());
        assertEquals(2, controller.getCurrentIndex());

        // In play mode 1 the list wraps: Next from 2 goes to 0 and Previous from 0 goes back to 2.
        controller.setPlayMode(1);
        send(VideoPlaybackService.nextAction);
        assertEquals(0, controller.getCurrentIndex());
        send(VideoPlaybackService.prevAction);
        assertEquals(2, controller.getCurrentIndex());
        assertTrue(controller.isPlaying());

        // The pause bypasses the service, so updateStatusAction is what makes the session and
        // notification show paused.
        controller.pause();
        send(VideoPlaybackService.updateStatusAction);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionController().getPlaybackState().getState());
        assertEquals("v3 Previous Play Next", shown());
        // Renaming the item in place shows up only after updateMetadataAction republishes the
        // metadata.
        controller.getVideoList().get(2).setTitle("renamed");
        send(VideoPlaybackService.updateMetadataAction);
        assertEquals("renamed", metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    @Test
    public void cancelAndExitReleaseThePlayerStopKeepsIt() throws Exception {
        // One loop covers three actions; each round calls start() again, which sets a fresh list
        // and builds a new service.
        for (String action : new String[]{"cancel", "exit", "stop"}) {
            start(2, null);
            idle(1);
            // The broadcast action is read from the service's public static field named action
            // plus "Action", e.g. cancelAction.
            send((String) VideoPlaybackService.class.getField(action + "Action").get(null));
            assertTrue(action, shadowOf(service.get()).isStoppedBySelf());
            assertNull(action, notification());
            assertFalse(action, controller.isPlaying());
            service.destroy();
            // cancel and exit leave the player's list empty (size 0), while stop keeps both videos
            // (size 2).
            assertEquals(action, action.equals("stop") ? 2 : 0, controller.getVideoList().size());
        }
    }

    @Test
    public void notificationClickOpensMainViewAndPlayerAndKeepsThePlayer() throws Exception {
        start(2, null);
        // Sends the notification's content intent as a tap would, then idles so the started pages
        // are recorded.
        notification().contentIntent.send();
        idle(300);
        // The host hands started pages back newest first: player on top of view on top of main.
        assertEquals(VideoPlayActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getPackageName() + ".video.VIEW", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getPackageName() + ".video.MAIN", shadowOf(app).getNextStartedActivity().getAction());
        // After the tap the service stops itself and removes the notification, but the player
        // keeps playing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification());
        service.destroy();
        assertTrue(controller.isPlaying());
    }

    @Test
    public void sleepTimerSetOnThePageRunsOnInTheServiceThenStopsPlayerAndService() {
        LibraryTestSupport.freshDatabase();
        ShadowSettings.setCanDrawOverlays(true);
        // One stored video registered as 3600000 ms, so it cannot end before the timer does.
        List<VideoItem> videos = PlayerTestSupport.storeVideos(1);
        PlayerTestSupport.registerMedia(Uri.fromFile(new File(videos.get(0).getPath())), 3600000);
        ActivityController<VideoPlayActivity> page = PlayerTestSupport.openPage(videos, 0);
        PlayerTestSupport.find(page.get(), R.id.btn_more).performClick();
        idle(10);
        Dialog sheet = page.get().trackFragment.getDialog();
        ((ViewGroup) sheet.findViewById(R.id.sleep_timer_group)).getChildAt(1).performClick();
        idle(60000);
        sheet.findViewById(R.id.play_in_background_row).performClick();
        // The service was started by the page, so the test takes the controller PlayerTestSupport
        // recorded.
        service = PlayerTestSupport.service;
        page.pause().stop().destroy();
        // With the page destroyed, the player still plays 14 minutes after the timer was set and
        // has stopped by 16 minutes, so the timer carried over into the service.
        idle(13 * 60000);
        assertTrue(controller.isPlaying());
        idle(2 * 60000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification());
        assertFalse(controller.isPlaying());
        assertEquals(0, controller.getVideoList().size());
        PlayerTestSupport.destroyService();
    }

    @Test
    public void emptyPlayListTearsTheServiceDown() {
        // With no videos, preparing the session makes the service stop itself within the 199 ms
        // start() idles.
        start(0, null);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        idle(300);
        assertNull(notification());
    }
}
