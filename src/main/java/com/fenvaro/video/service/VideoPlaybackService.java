/*
 * Runs a bound service that mirrors the shared PlaybackController's current video into a media
 * session and a media-style notification, and turns notification taps into controller calls.
 * onCreate builds the action strings from the package name, creates the session, registers a
 * controller callback that redraws the notification when metadata or playback state changes, and
 * registers one receiver for all ten actions. The public prepareSession starts the sleep timer,
 * publishes metadata, then posts the state update. Each teardown path deactivates the session,
 * cancels the notification, leaves the foreground and stops the service, and only some of them
 * also release the controller.
 */
package com.fenvaro.video.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvaro.video.ui.activity.VideoPlayActivity;

import java.io.File;

import unnamed.ColorIds;
import unnamed.DrawableIds;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.media.session.MediaButtonReceiver;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.core.app.NotificationCompat;
import unnamed.PlaybackController;
import androidx.core.content.ContextCompat;
import unnamed.StringIds;
import unnamed.VideoItem;

public class VideoPlaybackService extends Service {
    /**
     * Used as the foreground notification id and, turned into a string, as the channel id, so
     * every showNotification call replaces the same notification in the same channel.
     */
    private static final int NOTIFICATION_ID = -16772352;

    private final String tag = VideoPlaybackService.class.getSimpleName();
    /**
     * The action strings are static but stay null until onCreate fills them from the package name,
     * so intents built from them before a service instance exists carry a null action.
     */
    public static String playAction;
    public static String pauseAction;
    public static String nextAction;
    public static String prevAction;
    public static String exitAction;
    public static String stopAction;
    public static String cancelAction;
    public static String notificationClickAction;
    public static String updateMetadataAction;
    public static String updateStatusAction;

    /**
     * Hands this same instance to in-process clients; see LocalBinder.
     */
    private final VideoPlaybackService.LocalBinder binder = new VideoPlaybackService.LocalBinder();
    /**
     * Created in onCreate; its active flag gates showNotification, and the controller callback on
     * it drives notification redraws.
     */
    private MediaSessionCompat mediaSession;
    private NotificationManager notificationManager;
    /**
     * Single receiver for all action strings, registered at the end of onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Stays null until startSleepTimer finds remaining sleep time; every teardown path cancels it
     * so a stopped service does not keep counting down.
     */
    private CountDownTimer sleepTimer;
    // Created with the service on the main thread; onDestroy drops the state update it holds.
    private final Handler mainHandler = new Handler();
    // Set when the user left through the notification click or the stop action.
    private boolean stoppedByUser;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same binder object.
        return binder;
    }

    /**
     * Return a PendingIntent that broadcasts the notification click action.
     */
    private PendingIntent createNotificationClickIntent() {
        Intent notificationClickIntent = new Intent(notificationClickAction);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent across redraws instead
        // of creating a new one each time.
        return PendingIntent.getBroadcast(this, 1, notificationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(boolean isPlaying) {

        // The metadata is read back from the session, so the notification only shows what
        // updateMetadata last published.
        MediaControllerCompat controller = mediaSession.getController();
        MediaMetadataCompat metadata = controller.getMetadata();

        // Metadata is null until updateMetadata has published at least once, and the session is
        // inactive after any teardown, so late redraws post nothing.
        if (metadata == null || !mediaSession.isActive()) {
            return; // Do nothing if media session is inactive or no metadata exist
        }

        MediaDescriptionCompat mediaDescription = metadata.getDescription();

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this on every redraw is harmless; low importance keeps the notification
            // silent.
            NotificationChannel channel = new NotificationChannel(String.valueOf(
                    NOTIFICATION_ID), VideoPlaybackService.class.getName(),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Only API 21 and 22 devices from that one manufacturer take the plain style below.
        boolean isHuaweiLollipop = (apiVersion == Build.VERSION_CODES.LOLLIPOP_MR1
                || apiVersion == Build.VERSION_CODES.LOLLIPOP)
                && Build.MANUFACTURER.equalsIgnoreCase("HUAWEI");

        // The channel id must match the string built for the channel above, or the notification
        // would not be shown on API 26 and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, String.valueOf(
                NOTIFICATION_ID));

        // Set the info for the views that show in the notification panel.
        builder.setContentTitle(mediaDescription.getTitle()) // content title
                .setContentText(mediaDescription.getSubtitle()) // content text
                .setContentIntent(createNotificationClickIntent()) // the pending intent when user click notification
                .setDeleteIntent(PendingIntent.getBroadcast(this, 0,
                        new Intent(cancelAction), 0)) // the intent to call when user cancel the notification
                .setLargeIcon(mediaDescription.getIconBitmap()) // the large icon for the notification
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(DrawableIds.notificationIcon)
                // Set the accent color.
                .setColor(ContextCompat.getColor(this, ColorIds.notificationColor));

        // The media style is not applied on Huawei devices running Android 5.0 / 5.1.
        if (!isHuaweiLollipop) {
            MediaStyle style = new MediaStyle();
            style.setMediaSession(mediaSession.getSessionToken());
            // Indices 0, 1 and 2 refer to the addAction calls below in order: previous, play or
            // pause, next, so all three buttons show in the collapsed view.
            style.setShowActionsInCompactView(0, 1, 2);
            style.setShowCancelButton(true);
            style.setCancelButtonIntent(PendingIntent.getBroadcast(this, 0, new Intent(cancelAction), 0));
            builder.setStyle(style);
        }

        PendingIntent playPauseAction;

        // Add the previous action
        PendingIntent previousAction = PendingIntent.getBroadcast(this, 0,
                new Intent(prevAction),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 is shared by several broadcasts here, but their intents differ in action,
        // so each pending intent stays separate.
        builder.addAction(new NotificationCompat.Action(DrawableIds.previousIcon,
                getString(StringIds.previous), previousAction));

        // Only one of play or pause is added, so the middle slot always toggles against the state
        // passed in.
        if (isPlaying) {
            // Add the pause button
            playPauseAction = PendingIntent.getBroadcast(this, 0,
                    new Intent(VideoPlaybackService.pauseAction),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(new NotificationCompat.Action(DrawableIds.pauseIcon,
                    getString(StringIds.pause), playPauseAction));
        } else {
            // Add the play button
            playPauseAction = PendingIntent.getBroadcast(this, 0,
                    new Intent(playAction),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(new NotificationCompat.Action(DrawableIds.playIcon,
                    getString(StringIds.play), playPauseAction));
        }

        // Add the next action
        PendingIntent nextAction = PendingIntent.getBroadcast(this, 0,
                new Intent(VideoPlaybackService.nextAction),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(new NotificationCompat.Action(DrawableIds.nextIcon,
                getString(StringIds.next), nextAction));

        Notification notification = builder.build();
        // Each call posts or replaces the notification and puts the service in the foreground,
        // including when paused.
        startForeground(NOTIFICATION_ID, notification);
        if (!isPlaying) {
            // When paused, leave the foreground state but keep the notification.
            stopForeground(false);
        }
    }

    /**
     * Entry point for bound clients: starts or restarts the sleep timer, publishes the current
     * video, then posts the state update whose pending run onDestroy removes with
     * removeCallbacksAndMessages.
     */
    public void prepareSession() {
        startSleepTimer();
        updateMetadata();

        // The playback state is published after a short delay.
        // The state update runs 200 ms after the metadata update.
        mainHandler.postDelayed(this::updatePlaybackState, 200);
    }

    /**
     * Update the media session metadata from the current video.
     */
    private void updateMetadata() {
        // A null or empty list is treated as nothing to play: the service tears itself down and
        // releases the controller, and the session is left for onDestroy to release.
        if (PlaybackController.getInstance(getApplicationContext())
                .getVideoList() == null
                || PlaybackController.getInstance(
                        getApplicationContext())
                .getVideoList().isEmpty()) {
            // Stop the service when the play list is empty
            if (sleepTimer != null) {
                sleepTimer.cancel();
            }
            mediaSession.setActive(false);
            notificationManager.cancel(NOTIFICATION_ID);
            stopForeground(true);
            stopSelf();

            PlaybackController.getInstance(getApplicationContext()).release();
            return;
        }

        // current index must be less than the size of the current play list
        if (PlaybackController.getInstance(getApplicationContext()).getCurrentIndex()
                >= PlaybackController.getInstance(getApplicationContext()).getVideoList()
                .size()) {
            // An index past the end, for example 3 with a 3-item list, leaves the previously
            // published metadata in place and publishes nothing.
            return;
        }

        // Each getInstance call here reads the same shared controller, so list and index come from
        // one source.
        final VideoItem videoItem = PlaybackController.getInstance(
                getApplicationContext()).getVideoList().get(
                PlaybackController.getInstance(getApplicationContext()).getCurrentIndex());

        // Update media session info
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        // The id is stored as its string form because the media id key holds a string.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, String.valueOf(videoItem.getId()));
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, videoItem.getTitle());
        // With thumbnails disabled the album key is not set and the placeholder is used as art.
        if (!PlaybackController.getInstance(getApplicationContext()).isThumbnailDisabled()) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, new
                    File(videoItem.getPath()).getName());
            // A missing path or a path to a file that does not exist publishes the placeholder at
            // once without loading anything.
            if (TextUtils.isEmpty(videoItem.getThumbnailPath()) || !new File(videoItem.getThumbnailPath()).exists()) {
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), DrawableIds.playIcon));
                mediaSession.setMetadata(builder.build());
            } else {
                // The placeholder is put into the builder but not published yet; the session keeps
                // the previous metadata until the load below answers.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.playIcon);
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);

                RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
                // The thumbnail is loaded from the file path given by the video item.
                request.load(videoItem.getThumbnailPath());
                request.listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure the same placeholder as above is published, so either
                        // listener branch ends with exactly one setMetadata call.
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), DrawableIds.playIcon));
                        mediaSession.setMetadata(builder.build());
                        // Returning false lets Glide go on to its own failure handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, resource);
                        // Publishing triggers onMetadataChanged, which redraws the notification
                        // when background playback is on.
                        mediaSession.setMetadata(builder.build());
                        return false;
                    }
                });
                // The future returned by submit is not kept, so the result reaches the session
                // only through the listener above.
                request.submit();
            }
        } else {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), DrawableIds.playIcon));
            mediaSession.setMetadata(builder.build());
        }
    }

    /**
     * set the status of current video (Stop, pause, play)
     */
    private void updatePlaybackState() {
        // The session state is derived from the controller's state code, with READY split by
        // isPlaying: READY and playing gives STATE_PLAYING, READY and not playing gives
        // STATE_PAUSED.
        int state;
        // The ready state splits on isPlaying. Any unlisted value publishes STATE_NONE.
        switch (PlaybackController.getInstance(getApplicationContext()).getPlayerState()) {
            case PlaybackController.STATE_IDLE:
                state = PlaybackStateCompat.STATE_NONE;
                break;
            case PlaybackController.STATE_PREPARING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;
            case PlaybackController.STATE_READY:
                if (PlaybackController.getInstance(getApplicationContext()).isPlaying()) {
                    state = PlaybackStateCompat.STATE_PLAYING;
                } else {
                    state = PlaybackStateCompat.STATE_PAUSED;
                }
                break;
            case PlaybackController.STATE_PAUSED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            case PlaybackController.STATE_STOPPED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        // The action mask is the same in every state, so the session always advertises play,
        // pause, stop and skipping.
        stateBuilder.setActions(
                PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);

        // Position and speed come from the controller at the moment of the call, so the session
        // extrapolates progress from this snapshot.
        stateBuilder.setState(state, PlaybackController.getInstance(getApplicationContext()).getCurrentPosition(), PlaybackController.getInstance(getApplicationContext()).getSpeed());

        // Marks the session active before publishing, so the showNotification check passes when
        // the state callback fires.
        mediaSession.setActive(true);
        // Publishing triggers onPlaybackStateChanged, which redraws the notification with the
        // controller's isPlaying value.
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * Moves the controller to the previous or next item; the broadcast callers then call
     * updateMetadata so the notification shows the new item.
     */
    private void skipTrack(boolean isForward) {

        // The list is read with size() without a null check, so the controller must hold a list
        // when this runs.
        int index = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();

        // Get playing queue info
        int queueSize = PlaybackController.getInstance(getApplicationContext()).getVideoList().size();

        // Playback is paused before the index changes, so when the edge toast returns early the
        // player stays paused.
        PlaybackController.getInstance(getApplicationContext()).setPlayWhenReady(getApplicationContext(), false);

        // Play mode 1 wraps around: with 5 items, next from index 4 goes to 0 and previous from
        // index 0 goes to 4.
        if (PlaybackController.getInstance(getApplicationContext()).getPlayMode() == 1) {
            if (!isForward && index == 0) {
                index = queueSize - 1;
            } else if (isForward && index >= queueSize - 1) {
                index = 0;
            } else {
                index = isForward ? index + 1 : index - 1;
            }
        } else {
            if (!isForward && index == 0) {
                // In any other play mode the ends do not wrap; a toast explains why nothing
                // happened and the index is left unchanged.
                Toast.makeText(VideoPlaybackService.this, StringIds.noPreviousVideo, Toast.LENGTH_SHORT).show();
                return;
            } else if (isForward && index >= queueSize - 1) {
                Toast.makeText(VideoPlaybackService.this, StringIds.noNextVideo, Toast.LENGTH_SHORT).show();
                return;
            } else {
                index = isForward ? index + 1 : index - 1;
            }
        }

        // playAt receives the new index; in wrap mode a 1-item list gives index 0 again in both
        // directions.
        PlaybackController.getInstance(getApplicationContext()).playAt(index);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The strings are prefixed with the package name, and the receiver below filters on
        // exactly these values, so senders must build the same strings.
        playAction = getPackageName() + ".VIDEO_PLAY";
        pauseAction = getPackageName() + ".VIDEO_PAUSE";
        nextAction = getPackageName() + ".VIDEO_NEXT";
        prevAction = getPackageName() + ".VIDEO_PREV";
        exitAction = getPackageName() + ".VIDEO_EXIT";
        stopAction = getPackageName() + ".VIDEO_STOP";
        cancelAction = getPackageName() + ".VIDEO_CANCEL";
        notificationClickAction = getPackageName() + ".VIDEO_NOTIFICATION_CLICK";
        updateMetadataAction = getPackageName() + ".VIDEO_UPDATE_METADATA";
        updateStatusAction = getPackageName() + ".VIDEO_UPDATE_STATUS";

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The component lets the session route hardware media buttons to MediaButtonReceiver.
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(),
                MediaButtonReceiver.class.getName());
        // A null PendingIntent means no separate media button intent is supplied beyond the
        // component.
        mediaSession = new MediaSessionCompat(getApplicationContext(),
                tag, mediaButtonReceiver, null);
        // The session starts active, but showNotification still returns until metadata is
        // published.
        mediaSession.setActive(true);


        // Refresh the notification when the metadata or the playback state changes
        mediaSession.getController().registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                super.onMetadataChanged(metadata);
                // Only background playback shows the notification; metadata changes always draw it
                // in the playing form.
                if (PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
                    showNotification(true);
                }
            }

            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                super.onPlaybackStateChanged(state);
                if (PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
                    // State changes draw play or pause according to the controller's current
                    // isPlaying value.
                    showNotification(PlaybackController.getInstance(getApplicationContext()).isPlaying());
                }
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, notificationClickAction)) {
                    // Open the player activity
                    stoppedByUser = true;
                    PlaybackController.getInstance(getApplicationContext())
                            .setBackgroundPlaying(false);

                    Intent startIntent = new Intent(VideoPlaybackService.this, VideoPlayActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent viewIntent = new Intent();
                    viewIntent.setAction(getPackageName() + ".video.VIEW");
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent backIntent = new Intent();
                    backIntent.setAction(getPackageName() + ".video.MAIN");
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // startActivities stacks the intents in array order, so the player activity
                    // ends on top with the view and main screens beneath it for back navigation.
                    Intent[] intents = new Intent[]{backIntent, viewIntent, startIntent};
                    startActivities(intents);

                    // Cancel timer
                    if (sleepTimer != null) {
                        sleepTimer
                                .cancel();
                    }
                    // Release the session and notification
                    mediaSession.setActive(false);
                    // The session is released here as well as deactivated, because the service
                    // stops right after.
                    mediaSession.release();
                    notificationManager.cancel(
                            NOTIFICATION_ID);
                    stopForeground(true);
                    stopSelf();
                } else if (TextUtils.equals(action, updateMetadataAction)) {
                    // Lets other components ask for a metadata refresh after changing the list or
                    // index.
                    updateMetadata();
                } else if (TextUtils.equals(action, updateStatusAction)) {
                    updatePlaybackState();
                    // A state refresh also redraws the notification directly, even when background
                    // playback is off.
                    showNotification(PlaybackController.getInstance(
                            getApplicationContext()).isPlaying());
                } else if (TextUtils.equals(action, playAction)) {
                    PlaybackController.getInstance(getApplicationContext()).play();
                    // The notification is redrawn with the expected state at once, without waiting
                    // for the next state update.
                    showNotification(true);
                } else if (TextUtils.equals(action, pauseAction)) {
                    PlaybackController.getInstance(getApplicationContext()).pause();
                    showNotification(false);
                } else if (TextUtils.equals(action, prevAction)) {
                    skipTrack(false);
                    // Metadata is republished even when skipTrack returned early, which
                    // republishes the current item unchanged.
                    updateMetadata();
                } else if (TextUtils.equals(action, nextAction)) {
                    skipTrack(true);
                    updateMetadata();
                } else if (TextUtils.equals(action, cancelAction)) {
                    // Sent when the notification is swiped away or its cancel button is used; it
                    // pauses, leaves background mode and releases the controller.
                    if (sleepTimer != null) {
                        sleepTimer
                                .cancel();
                    }
                    PlaybackController.getInstance(getApplicationContext())
                            .setPlayWhenReady(getApplicationContext(), false);
                    PlaybackController.getInstance(getApplicationContext())
                            .setBackgroundPlaying(false);
                    mediaSession.setActive(false);
                    notificationManager.cancel(
                            NOTIFICATION_ID);

                    stopForeground(true);
                    stopSelf();

                    PlaybackController.getInstance(getApplicationContext()).release();
                } else if (TextUtils.equals(action, stopAction)) {
                    // Stop keeps the controller alive: stopService(false) skips the release and
                    // the flag keeps onDestroy from releasing it too.
                    stoppedByUser = true;
                    stopService(false);
                } else if (TextUtils.equals(action, exitAction)) {
                    // Exit releases the controller through stopService(true) and leaves
                    // stoppedByUser as it was.
                    stopService(true);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(playAction);
        filter.addAction(pauseAction);
        filter.addAction(nextAction);
        filter.addAction(prevAction);
        filter.addAction(exitAction);
        filter.addAction(stopAction);
        filter.addAction(cancelAction);
        filter.addAction(notificationClickAction);
        filter.addAction(updateMetadataAction);
        filter.addAction(updateStatusAction);
        // On API 33 and later the receiver takes only broadcasts from this app; older levels
        // register without that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        // Removes the state update posted by prepareSession, so it cannot run after the session is
        // released.
        mainHandler.removeCallbacksAndMessages(null);
        // When the service ends without a user stop, for example by exit or by the system, while
        // still in background mode, the controller leaves that mode and is released.
        if (!stoppedByUser && PlaybackController.getInstance(
                getApplicationContext()).isBackgroundPlaying()) {
            // Leave background playback and release the player.
            PlaybackController.getInstance(getApplicationContext())
                    .setBackgroundPlaying(false);
            PlaybackController.getInstance(getApplicationContext()).release();
        }
        mediaSession.release();
        // The receiver registered in onCreate must be unregistered here or the context leaks it.
        unregisterReceiver(receiver);
    }

    private void startSleepTimer() {
        // A timer is started only for a positive remaining time; zero or a negative value leaves
        // any running timer untouched.
        if (PlaybackController.getInstance(getApplicationContext()).getSleepTimeRemaining() > 0) {
            if (sleepTimer != null) {
                // The old timer is cancelled first, so calling prepareSession again never leaves
                // two timers running.
                sleepTimer.cancel();
            }
            // start timer
            sleepTimer = new CountDownTimer(
                    PlaybackController.getInstance(getApplicationContext())
                            .getSleepTimeRemaining(), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining time is written back every second, so a later startSleepTimer
                    // resumes from it: with 90000 ms left, the next timer after about 30 s starts
                    // near 60000.
                    PlaybackController.getInstance(getApplicationContext())
                            .setSleepTimeRemaining(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // On expiry playback pauses and the service tears down like cancelAction,
                    // except the background flag is left unchanged.
                    if (sleepTimer != null) {
                        sleepTimer.cancel();
                    }
                    PlaybackController.getInstance(getApplicationContext())
                            .setPlayWhenReady(getApplicationContext(), false);
                    mediaSession.setActive(false);
                    notificationManager.cancel(
                            NOTIFICATION_ID);

                    stopForeground(true);
                    stopSelf();

                    PlaybackController.getInstance(getApplicationContext()).release();
                }
            }.start();
        }
    }

    /**
     * Shared teardown for the stop and exit actions; the argument decides whether the controller
     * is released as well.
     */
    private void stopService(boolean isStoppedByApp) {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        PlaybackController.getInstance(getApplicationContext())
                .setPlayWhenReady(getApplicationContext(), false);
        mediaSession.setActive(false);
        notificationManager.cancel(NOTIFICATION_ID);
        stopForeground(true);
        stopSelf();

        if (isStoppedByApp) {
            PlaybackController.getInstance(getApplicationContext()).release();
        }
    }

    /**
     * Lets bound clients get the running service and call prepareSession on it directly.
     */
    public class LocalBinder extends Binder {
        public VideoPlaybackService getService() {
            return VideoPlaybackService.this;
        }
    }
}
