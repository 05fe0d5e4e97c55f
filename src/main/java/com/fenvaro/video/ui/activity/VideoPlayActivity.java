package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvaro.video.service.VideoPlaybackService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.appcompat.app.AppCompatDelegate;
import unnamed.FloatingWindowParams;
import unnamed.PlaylistFragment;
import unnamed.PlaybackEventListener;
import unnamed.ViewIds;
import unnamed.ControlActionListener;
import unnamed.LayoutIds;
import unnamed.DialogHelper;
import unnamed.ScreenLockController;
import androidx.lifecycle.ViewModelProvider;
import unnamed.StringIds;
import unnamed.PermissionUtils;
import unnamed.ThemeIds;
import unnamed.FileUriHelper;
import unnamed.PreferenceHelper;
import unnamed.ProcessExitHelper;
import unnamed.MediaViewModel;
import androidx.core.app.ActivityCompat;
import unnamed.IntentHelper;
import unnamed.PlaybackController;
import unnamed.ControllerCover;
import unnamed.FloatingPermissionHelper;
import unnamed.ErrorCover;
import unnamed.GestureCover;
import unnamed.LoadingCover;
import unnamed.CoverManager;
import unnamed.WindowControllerCover;
import unnamed.DefaultCoverManager;
import unnamed.MediaSource;
import unnamed.VideoItem;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import unnamed.DisplayHelper;
import unnamed.BaseActivity;
import unnamed.EqualizerFragment;
import unnamed.FloatingWindow;
import unnamed.DimensionIds;
import unnamed.TrackFragment;

/**
 * 视频播放页
 */
public class VideoPlayActivity extends BaseActivity implements
        PlaylistFragment.Listener,
        TrackFragment.Listener {
    static {
        // Runs once when the class is loaded, before any instance exists, so AppCompat can inflate
        // vector drawables from resources for every later screen on platform versions without
        // native vector support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set by serviceConnection once the bind completes and cleared on disconnect. It is null until
     * onServiceConnected runs. While it is null, onPlayInBackgroundClick does nothing and the
     * playing-changed event skips the service broadcast.
     */
    public VideoPlaybackService playbackService;
    public ServiceConnection serviceConnection;

    public ScreenLockController screenLockController;
    public AudioManager audioManager;
    public RelativeLayout rootLayout;
    /**
     * Replaced by onSleepTimerSelected and cancelled by the close paths. onDestroy keeps it
     * running while the controller is in floating mode, so the countdown can still end the overlay
     * after this screen is gone.
     */
    public CountDownTimer sleepTimer;
    /**
     * Static, so every instance shares it. The receiver code rebuilds it from the package name
     * whenever it is null before use.
     */
    public static String floatingCloseAction;
    /**
     * Last player state, copied from the controller on each state-change event.
     */
    public int playerState;
    public MediaViewModel mediaViewModel;
    public FloatingWindow floatingWindow;
    public EqualizerFragment equalizerFragment;
    public PlaylistFragment playlistFragment;
    public TrackFragment trackFragment;
    public CoverManager coverManager;
    /**
     * True when the launching intent carries the package-scoped VIDEO action. Completion then
     * finishes the screen instead of moving through the list.
     */
    public boolean fromVideoIntent;
    /**
     * Recorded in onPause only when this screen owns playback, so onResume resumes only a video
     * that was playing when the screen left the foreground.
     */
    public boolean wasPlayingOnPause;
    /**
     * Music-stream volume saved before muting. Case 1006 restores it on unmute, and the volume
     * keys refresh it.
     */
    public int currentVolume;
    /**
     * 0 means no timer, a positive value is the chosen number of minutes, and -1 marks the
     * play-completion option. The value is passed back to the track dialog and decides whether
     * background playback inherits remainingTime.
     */
    public int sleepTimerOption = 0;
    /**
     * This field and the three after it are filled by createFloatingWindow and read by the resize
     * action, which clamps the floating window between the minimum dimensions and the screen.
     */
    public int screenWidth;
    public int screenHeight;
    public int minWidth;
    public int minHeight;
    /**
     * Registered on the application context, so it outlives this activity after the floating
     * window opens. The controller's floating-enabled flag records that it is registered. The
     * close paths check that flag before unregistering and clear it afterwards, so the receiver is
     * not unregistered twice.
     */
    public BroadcastReceiver floatingCloseReceiver;
    /**
     * Lock state reported by the controller cover. While true, back is refused and orientation
     * following stays off.
     */
    public boolean locked;
    /**
     * Milliseconds left on sleepTimer. Each tick updates it, and it is handed to the controller
     * when playback moves to the background.
     */
    public long remainingTime;
    /**
     * File chosen for deletion while folder access is being requested. onActivityResult reads it
     * back once the tree grant returns.
     */
    public VideoItem pendingVideo;

    /**
     * Receives player events from the controller. initCoverManager registers it, so the newest
     * activity instance is the one that gets the events.
     */
    public final PlaybackEventListener playbackEventListener = new PlaybackEventListener() {

        @Override
        public void onPlayerEvent(int code, Bundle extras) {
            switch (code) {
                case PlaybackController.EVENT_STATE_CHANGED:
                    playerState = PlaybackController.getInstance(getApplicationContext()).getPlayerState();
                    break;

                case PlaybackController.EVENT_PLAYING_CHANGED:
                    // 通知服务更新播放状态
                    if (PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying() && playbackService != null) {
                        Intent intent = new Intent(VideoPlaybackService.updateStatusAction);
                        sendBroadcast(intent);
                    }
                    if (PlaybackController.getInstance(getApplicationContext()).isFloatingMode()) {
                        // 如果悬浮窗处于显示状态，则更新悬浮窗
                        if (floatingWindow != null && floatingWindow.isShowing()) {
                            Intent intent = new Intent(IntentHelper.getRefreshAction(VideoPlayActivity.this));
                            sendBroadcast(intent);
                        }
                    }
                    break;

                // 播放完成
                case PlaybackController.EVENT_COMPLETED:
                    // Index and size are read once, before any branch, so every branch compares
                    // against the list as it was when the item finished.
                    int currentPosition = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
                    int playListSize = PlaybackController.getInstance(getApplicationContext()).getMediaList().size();
                    // A screen opened by the VIDEO action plays one item only and closes on
                    // completion whatever the play mode.
                    if (fromVideoIntent) {
                        finish();
                    } else {
                        int playbackMode = PlaybackController.getInstance(getApplicationContext()).getPlayMode();
                        // Mode 0 stops after the last item. At the end, the teardown depends on
                        // where the video is showing: the floating window, the background service,
                        // or this screen.
                        if (playbackMode == 0) {
                            // 顺序播放，播放到最后一项时结束
                            if (currentPosition >= (playListSize - 1)) {
                                // With the floating window at the end, the close receiver is
                                // dropped first, then the window is dismissed and progress is
                                // saved before the player is released.
                                if (floatingWindow != null && floatingWindow.isShowing()) {
                                    if (isFloatingEnabled() && floatingCloseReceiver != null) {
                                        PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                                        getApplicationContext().unregisterReceiver(floatingCloseReceiver);
                                    }

                                    floatingWindow.dismiss();
                                    PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), true);
                                    PlaybackController.getInstance(getApplicationContext()).release();
                                } else {
                                    // In background playback the service is told to exit through
                                    // exitAction. Progress is saved before release, while the
                                    // position can still be read.
                                    if (PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
                                        PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), true);
                                        Intent intent = new Intent(VideoPlaybackService.exitAction);
                                        sendBroadcast(intent);
                                        PlaybackController.getInstance(getApplicationContext()).release();
                                    } else {
                                        PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), true);
                                        finish();
                                    }
                                }
                            } else {
                                // Not at the end: the finished item's progress is saved, then
                                // index + 1 plays, and the playlist dialog (if open) and the
                                // service metadata are updated to match. Example: with 5 items,
                                // index 2 completing plays index 3.
                                PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), true);
                                PlaybackController.getInstance(getApplicationContext()).playAt(currentPosition + 1);
                                if (playlistFragment != null) {
                                    playlistFragment.setSelection(currentPosition + 1);
                                }
                                Intent intent = new Intent(VideoPlaybackService.updateMetadataAction);
                                sendBroadcast(intent);
                            }
                        } else if (playbackMode == 1) {
                            // Mode 1 wraps around. With 4 items, index 3 completing plays index 0,
                            // and any lower index plays the next one. The service then gets a
                            // metadata update for the new item.
                            if (currentPosition < (playListSize - 1)) {
                                PlaybackController.getInstance(getApplicationContext()).playAt(currentPosition + 1);
                                if (playlistFragment != null) {
                                    playlistFragment.setSelection(currentPosition + 1);
                                }
                            } else {
                                PlaybackController.getInstance(getApplicationContext()).playAt(0);
                                if (playlistFragment != null) {
                                    playlistFragment.setSelection(0);
                                }
                            }
                            Intent intent = new Intent(VideoPlaybackService.updateMetadataAction);
                            sendBroadcast(intent);
                        } else if (playbackMode == 2) {
                            // Mode 2 repeats the current item by seeking to the start, then
                            // refreshes the display mode shown in the track dialog.
                            PlaybackController.getInstance(getApplicationContext()).seekTo(0);
                            if (trackFragment != null) {
                                trackFragment.setDisplayMode(PlaybackController.getInstance(getApplicationContext()).getDisplayMode());
                            }
                        }
                    }

                    break;

                case PlaybackController.EVENT_PREPARED:
                    // 应用设置的音效
                    boolean isEQEnabled = PreferenceHelper.getInstance(
                                    VideoPlayActivity.this.getApplicationContext())
                            .getBoolean("is_eq_enable", false);
                    PlaybackController.getInstance(getApplicationContext()).setEqualizerEnabled(getApplicationContext(), isEQEnabled);
                    break;
            }
        }
    };

    /**
     * Receives numeric actions from the covers, each with an optional bundle of arguments.
     * initCoverManager registers it with the controller.
     */
    public final ControlActionListener controlActionListener = new ControlActionListener() {

        @Override
        public void onControlAction(int type, Bundle bundle) {
            switch (type) {
                case 1001:
                    // Case 1001 with the floating window visible drops the receiver and timer,
                    // dismisses the window, saves, releases and finishes. Otherwise it saves
                    // progress, finishes and then calls ProcessExitHelper.exit.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        if (isFloatingEnabled() && floatingCloseReceiver != null) {
                            PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                            getApplicationContext().unregisterReceiver(floatingCloseReceiver);
                        }

                        if (sleepTimer != null) {
                            sleepTimer.cancel();
                        }

                        floatingWindow.dismiss();
                        floatingWindow = null;
                        PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), false);
                        PlaybackController.getInstance(getApplicationContext()).release();
                        finish();
                    } else {
                        PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), false);
                        finish();
                        ProcessExitHelper.exit();
                    }
                    break;

                case 1017: {
                    // Case 1017 leaves floating mode. It drops the close receiver and the sleep
                    // timer and clears the controller's floating mode before reopening the player
                    // screen.
                    if (isFloatingEnabled() && floatingCloseReceiver != null) {
                        PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                        getApplicationContext().unregisterReceiver(floatingCloseReceiver);
                    }
                    PlaybackController.getInstance(getApplicationContext()).setFloatingMode(false);
                    if (sleepTimer != null) {
                        sleepTimer.cancel();
                    }

                    // 从悬浮窗返回播放页面
                    Intent sourceIntent = new Intent(getApplicationContext(), VideoPlayActivity.class);
                    sourceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".video.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent homeIntent = new Intent();
                    homeIntent.setAction(getPackageName() + ".video.MAIN");
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The three intents form a task stack: the MAIN-action screen at the bottom,
                    // the VIEW-action screen above it, and this activity on top. Back from the
                    // reopened player therefore goes to the VIEW-action screen and then to the
                    // MAIN-action screen.
                    Intent[] intents = new Intent[3];
                    intents[0] = homeIntent;
                    intents[1] = intent;
                    intents[2] = sourceIntent;
                    // Sending through a PendingIntent starts the stack from the application
                    // context. If the PendingIntent has been cancelled, startActivities starts the
                    // same stack directly.
                    PendingIntent pendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                        startActivities(intents);
                    }

                    // The overlay is dismissed only after the new stack is started. The field is
                    // then cleared so later events treat the window as gone.
                    if (floatingWindow != null) {
                        floatingWindow.dismiss();
                        floatingWindow = null;
                    }
                    break;
                }

                case 1008:
                    // Case 1008 takes the lock state from the bundle when one is given and
                    // otherwise keeps the last value. A locked screen disables the orientation
                    // controller.
                    if (bundle != null) {
                        locked = bundle.getBoolean("is_locked");
                    }
                    if (locked) {
                        screenLockController.disable();
                    } else {
                        screenLockController.enable();
                    }
                    break;

                case 1004:
                    // Cases 1004, 1009 and 1003 each build a fresh dialog fragment with the
                    // current landscape flag and the controller's current settings, replacing the
                    // field's earlier instance.
                    trackFragment = TrackFragment.newInstance(!screenLockController.isPortrait());
                    trackFragment.setSpeed(PlaybackController.getInstance(getApplicationContext()).getSpeed());
                    trackFragment.setDisplayMode(PlaybackController.getInstance(getApplicationContext()).getDisplayMode());
                    trackFragment.setSleepTimerOption(sleepTimerOption);
                    trackFragment.setPlayMode(
                            PlaybackController.getInstance(getApplicationContext()).getPlayMode());
                    trackFragment.show(getSupportFragmentManager(), TrackFragment.TAG);
                    break;

                case 1009:
                    equalizerFragment = EqualizerFragment.newInstance(!screenLockController.isPortrait());
                    equalizerFragment.setCancelable(true);
                    equalizerFragment.show(getSupportFragmentManager(), EqualizerFragment.TAG);
                    break;

                case 1003:
                    playlistFragment = PlaylistFragment.newInstance(
                            PlaybackController.getInstance(getApplicationContext()).getVideoList(),
                            PlaybackController.getInstance(getApplicationContext()).getCurrentIndex(),
                            !screenLockController.isPortrait());
                    playlistFragment.show(getSupportFragmentManager(), PlaylistFragment.TAG);
                    break;

                case 1012:
                    // Case 1012 skips forward and case 1011 skips back, following the play-mode
                    // rules in skipTrack.
                    skipTrack(true);
                    break;

                case 1011:
                    skipTrack(false);
                    break;

                case 1013:
                    // Case 1013 flips the orientation and then disables the controller so the
                    // manual choice is not overridden.
                    screenLockController.toggleOrientation();
                    screenLockController.disable();
                    break;

                case 1006:
                    // Case 1006: for volume 7, muting stores 7 and sets the stream to 0, and
                    // unmuting sets it back to 7. Flag 0 changes the volume without showing the
                    // system volume UI.
                    if (bundle != null) {
                        boolean isMute = bundle.getBoolean("is_mute");
                        if (audioManager != null) {
                            if (isMute) {
                                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            }
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isMute ? 0 : currentVolume, 0);
                        }
                    }
                    break;

                case 1007:
                    // Case 1007 asks for overlay permission when it is missing. With permission,
                    // it registers the close receiver only if none is flagged, builds the window
                    // and finishes, leaving playback in the overlay.
                    if (!FloatingPermissionHelper.canDrawOverlays(VideoPlayActivity.this)) {
                        FloatingPermissionHelper.requestPermission(VideoPlayActivity.this);
                    } else {
                        if (!isFloatingEnabled()) {
                            registerFloatingCloseReceiver();
                        }
                        createFloatingWindow();
                        finish();
                    }
                    break;

                case 1005:
                    // Case 1005 saves a snapshot through the view model. The saved path arrives
                    // later through the observer set in initMediaViewModel.
                    Toast.makeText(getApplicationContext(), StringIds.saving_snapshot, Toast.LENGTH_SHORT).show();
                    mediaViewModel.saveSnapshot(PlaybackController.getInstance(getApplicationContext()).getSnapshot());
                    break;

                case 1014:
                    // Case 1014 is ignored while the floating window shows. Otherwise full screen
                    // follows the bundle flag, so this case needs a bundle.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        return;
                    }
                    boolean isLandscape = bundle.getBoolean("key_boolean");
                    DisplayHelper.setFullScreen(VideoPlayActivity.this, isLandscape);
                    break;

                case 1015:
                    // Case 1015 resizes the overlay with dragging paused. Width grows by resize_x
                    // and height follows 16:9; each is capped by the screen and then raised to its
                    // minimum. Example: width 800, resize_x 100 and a 1080 by 1920 screen give 900
                    // by 506.
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        floatingWindow.setDragEnable(false);
                        if (bundle != null) {
                            int resizeX = bundle.getInt("resize_x");
                            int resizedWindowWidth = floatingWindow.getWindowWidth() + resizeX;
                            int stdWindowWidth = Math.min(resizedWindowWidth, screenWidth);
                            int stdWindowHeight = Math.min(stdWindowWidth * 9 / 16, screenHeight);

                            if (stdWindowWidth < minWidth) {
                                stdWindowWidth = minWidth;
                            }
                            if (stdWindowHeight < minHeight) {
                                stdWindowHeight = minHeight;
                            }
                            floatingWindow.updateWindowSize(stdWindowWidth, stdWindowHeight);
                        }
                    }
                    break;

                case 1016:
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        // Case 1016 ends a resize by turning dragging back on.
                        floatingWindow.setDragEnable(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts out of full screen; the full-screen action and the orientation code change this
        // later.
        DisplayHelper.setFullScreen(VideoPlayActivity.this, false);
        // From Lollipop on the system bars get a translucent colour, and from P on the layout also
        // extends into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(0x64000000);
            window.setNavigationBarColor(0x64000000);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        }

        setContentView(LayoutIds.activity_video_play);
        // Two broadcasts go out before the service is bound: the refresh action and then the
        // service's stopAction.
        sendBroadcast(new Intent(IntentHelper.getRefreshAction(this)));
        floatingCloseAction = getPackageName() + ".FLOATING_WINDOW_CLOSE";
        fromVideoIntent = TextUtils.equals(getIntent().getAction(), getPackageName() + ".intent.action.VIDEO");
        sendBroadcast(new Intent(VideoPlaybackService.stopAction));
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                VideoPlaybackService.LocalBinder binder = (VideoPlaybackService.LocalBinder) service;
                playbackService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                playbackService = null;
            }
        };

        Intent intent = new Intent(this, VideoPlaybackService.class);
        // BIND_AUTO_CREATE creates the service if needed. playbackService is filled asynchronously
        // in onServiceConnected, not by this call.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        rootLayout = findViewById(ViewIds.root_layout);
        screenLockController = new ScreenLockController(this);
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            // The volume is read before initCoverManager, which seeds the covers' mute flag from
            // it.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        // initCoverManager must run before applyScreenOrientation and loadVideoFromIntent, since
        // both write into coverManager's group values and attachPlayer reads coverManager.
        initCoverManager();
        applyScreenOrientation();
        // 加载来自其它应用的视频播放
        loadVideoFromIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onCreate always binds, so the connection is unbound here whether or not it is connected.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        // The player is released only if neither the overlay nor the background service is still
        // playing it.
        if ((floatingWindow == null || !floatingWindow.isShowing()) && !PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
            PlaybackController.getInstance(getApplicationContext()).release();
        }

        // The dialog fragments are dismissed only when they are added and visible, so dismiss is
        // never called on a fragment that was never shown.
        screenLockController.disable();
        if (playlistFragment != null && playlistFragment.isAdded() && playlistFragment.isVisible()) {
            playlistFragment.dismiss();
        }

        if (trackFragment != null && trackFragment.isAdded() && trackFragment.isVisible()) {
            trackFragment.dismiss();
        }

        if (equalizerFragment != null && equalizerFragment.isAdded() && equalizerFragment.isVisible()) {
            equalizerFragment.dismiss();
        }

        if (sleepTimer != null) {
            // The timer is left running while floating mode is on, so it can still stop the
            // overlay after this screen is gone.
            if (!PlaybackController.getInstance(getApplicationContext()).isFloatingMode()) {
                sleepTimer.cancel();
                sleepTimer = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is paused only when this screen owns it; an overlay or the background service
        // keeps playing.
        if ((floatingWindow == null || !floatingWindow.isShowing()) && !PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
            wasPlayingOnPause = PlaybackController.getInstance(getApplicationContext()).isPlaying();
            PlaybackController.getInstance(getApplicationContext()).pause();
        }

        screenLockController.disable();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (wasPlayingOnPause) {
            PlaybackController.getInstance(getApplicationContext()).resume();
        }

        // Orientation following comes back only for the "0" preference and only when not locked,
        // matching applyScreenOrientation.
        if (!locked && PreferenceHelper.getInstance(getApplicationContext()).getString("screen_orientation", "0").equals("0")) {
            screenLockController.enable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one loadVideoFromIntent uses. On grant, loading restarts; on
        // denial, the screen closes.
        if (requestCode == 1) {
            if (PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadVideoFromIntent();
            } else {
                Toast.makeText(this, StringIds.permission_denied, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (intent == null) {
                return;
            }

            // Tree grants only matter under scoped storage from Q on. Legacy storage never reaches
            // this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                Uri treeUri = intent.getData();
                if (treeUri == null) {
                    return;
                }

                // Only the one fixed tree URI is accepted. Any other folder choice shows a message
                // and grants nothing.
                if (!TextUtils.equals(treeUri.toString(), "content://com.android.externalstorage.documents/tree/primary%3A")) {
                    DialogHelper.showMessageDialog(getSupportFragmentManager(), getString(StringIds.dialog_title), getString(StringIds.wrong_folder_selected), false, null);
                } else {
                    // 65285 matches the code onFileUriPermissionResult passes to
                    // requestDocumentAccess. The grant is made persistable and the delete dialog
                    // opens for pendingVideo.
                    if (requestCode == 65285) {
                        // 保持URI权限授予，这样就没有必要再次询问
                        getApplication().getContentResolver().takePersistableUriPermission(FileUriHelper.getDocumentUri(this, new File(pendingVideo.getPath())),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        showDeleteDialog(pendingVideo);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, back only shows a toast. Otherwise normal back handling runs, the close
        // receiver is dropped if flagged, progress is saved and the process exits.
        if (locked) {
            Toast.makeText(this, StringIds.screen_locked, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();

            if (isFloatingEnabled() && floatingCloseReceiver != null) {
                PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                getApplicationContext().unregisterReceiver(floatingCloseReceiver);
            }
            PlaybackController.getInstance(getApplicationContext()).saveProgress(this, false);
            ProcessExitHelper.exit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Covers read is_landscape from the shared group values, so a rotation is passed to them
        // here.
        coverManager.getGroupValue().putBoolean("is_landscape",
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Each dialog fragment was created with a landscape flag when it opened. They are
        // dismissed on rotation and rebuilt with the new flag when next opened.
        if (equalizerFragment != null && equalizerFragment.isAdded() && equalizerFragment.isVisible()) {
            equalizerFragment.dismiss();
        }

        if (playlistFragment != null && playlistFragment.isAdded() && playlistFragment.isVisible()) {
            playlistFragment.dismiss();
        }

        if (trackFragment != null && trackFragment.isAdded() && trackFragment.isVisible()) {
            trackFragment.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The volume is read before super handles the key, so it is the value before the
            // change. Stream volumes are not negative, so pressing up clears the mute flag.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (audioManager != null) {
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (coverManager != null) {
                    coverManager.getGroupValue().putBoolean("is_mute", currentVolume < 0);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager != null) {
                    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                if (coverManager != null) {
                    // Pressing down sets the mute flag when the volume before the press is 1 or 0,
                    // since one step down reaches 0.
                    coverManager.getGroupValue().putBoolean("is_mute", currentVolume <= 1);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAudioTrackClick() {
        // Player track indices are kept as SparseArray keys, so a dialog row can be mapped back to
        // the player's track index.
        MediaPlayer.TrackInfo[] trackInfos = PlaybackController.getInstance(getApplicationContext()).
                getTrackInfo();
        SparseArray<String> audioTracks = new SparseArray<>();
        if (trackInfos != null) {
            int count = 0;
            for (int i = 0; i < trackInfos.length; i++) {
                // Example: tracks [video, audio "en", audio "ja"] give keys 1 and 2, with labels
                // numbered #1 and #2 by audio count rather than by track index.
                if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    count++;
                    Locale locale = new Locale(trackInfos[i].getLanguage());
                    String language = locale.getDisplayLanguage(Locale.US);
                    audioTracks.put(i, getString(StringIds.audio_track) + "#" + count + "-[" + language + "]");
                }
            }

            // Keys are inserted in rising order, so valueAt order matches the labels' numbering.
            int length = audioTracks.size();
            String[] tracks = new String[length];
            for (int i = 0; i < audioTracks.size(); i++) {
                tracks[i] = audioTracks.valueAt(i);
            }

            if (length != 0) {
                int selectedTrackId = PlaybackController.getInstance(getApplicationContext()).getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
                // indexOfKey turns the selected player track into a dialog row. When the selected
                // track is not an audio key it returns -1, which leaves no row checked.
                int selectedIndex = audioTracks.indexOfKey(selectedTrackId);
                AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeIds.dialog);
                builder.setTitle(StringIds.audio_track);
                builder.setSingleChoiceItems(tracks, selectedIndex, (dialogInterface, i) -> selectAudioTrack(audioTracks, dialogInterface, i));
                builder.setCancelable(true);
                builder.show();
            } else {
                Toast.makeText(this, "No audio track", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No tracks", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPlayModeChanged(int mode) {
        PlaybackController.getInstance(getApplicationContext()).setPlayMode(mode);
    }

    @Override
    public void onDisplayModeChanged(int mode) {
        PlaybackController.getInstance(getApplicationContext()).setDisplayMode(mode);
    }

    @Override
    public void onSleepTimerSelected(int minutes, boolean isPlayCompletionPoint) {
        // Any running timer is cancelled first, so choosing 0 just turns the timer off.
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }

        if (minutes == 0) {
            sleepTimerOption = 0;
            return;
        }

        // The play-completion option still counts down the given minutes; only sleepTimerOption
        // differs.
        if (!isPlayCompletionPoint) {
            sleepTimerOption = minutes;
        } else {
            sleepTimerOption = -1;
        }

        String content = getString(StringIds.sleep_timer_set, minutes);
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        // Example: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms, with a tick each second.
        remainingTime = minutes * 60 * 1000;
        sleepTimer = new CountDownTimer(remainingTime, 1000) {

            @Override
            public void onTick(long l) {
                remainingTime = l;
            }

            @Override
            public void onFinish() {
                // On expiry, progress is saved. In floating mode with a window, the receiver,
                // player and overlay are torn down; otherwise this screen finishes.
                PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), false);
                if (PlaybackController.getInstance(getApplicationContext()).isFloatingMode() && floatingWindow != null) {
                    if (isFloatingEnabled() && floatingCloseReceiver != null) {
                        PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                        getApplicationContext().unregisterReceiver(floatingCloseReceiver);
                    }
                    PlaybackController.getInstance(getApplicationContext()).release();
                    floatingWindow.dismiss();
                    sleepTimer.cancel();
                }
                else {
                    finish();
                }
            }
        };
        sleepTimer.start();
    }

    @Override
    public void onItemClick(int position) {
        // Tapping the playing item does nothing. Otherwise its progress is saved before switching.
        if (position == PlaybackController.getInstance(getApplicationContext()).getCurrentIndex()) {
            return;
        }

        PlaybackController.getInstance(getApplicationContext()).saveProgress(this, false);
        PlaybackController.getInstance(getApplicationContext()).playAt(position);
    }

    @Override
    public void onItemRemove(int position) {
        // Negative positions are ignored. With one item or none left, removal closes the list
        // dialog and the screen instead of emptying the list.
        if (position < 0) {
            return;
        }

        if (PlaybackController.getInstance(getApplicationContext()).getMediaList().size() <= 1) {
            playlistFragment.dismiss();
            PlaybackController.getInstance(getApplicationContext()).saveProgress(this, false);
            finish();
        } else {
            int curPos = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
            // Both parallel lists drop the same index. Removing the playing item replays the same
            // index, which now holds the next item, or the new last item when the end was removed.
            // Example: 3 items playing index 2, removing 2 leaves size 2, so index 1 plays.
            if (position == curPos) {
                PlaybackController.getInstance(getApplicationContext()).saveProgress(this, false);
                PlaybackController.getInstance(getApplicationContext()).getVideoList().remove(position);
                PlaybackController.getInstance(getApplicationContext()).getMediaList().remove(position);
                if (curPos == PlaybackController.getInstance(getApplicationContext()).getMediaList().size()) {
                    curPos = curPos - 1;
                }
                PlaybackController.getInstance(getApplicationContext()).playAt(curPos);
            } else if (position < curPos) {
                PlaybackController.getInstance(getApplicationContext()).getVideoList().remove(position);
                PlaybackController.getInstance(getApplicationContext()).getMediaList().remove(position);
                PlaybackController.getInstance(getApplicationContext()).setCurrentIndex(curPos - 1);
            } else {
                PlaybackController.getInstance(getApplicationContext()).getVideoList().remove(position);
                PlaybackController.getInstance(getApplicationContext()).getMediaList().remove(position);
            }
        }
    }

    @Override
    public void onSpeedChanged(float speed) {
        PlaybackController.getInstance(getApplicationContext()).setSpeed(speed);
    }

    @Override
    public void onDeleteClick() {
        // Deletion needs both storage permissions, is refused for externally opened sources, and
        // requires the current index to lie inside the list.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        if (PlaybackController.getInstance(getApplicationContext()).isExternalSource()) {
            return;
        }

        List<?> playList = PlaybackController.getInstance(getApplicationContext()).getVideoList();
        int curPostion = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
        if (playList == null || playList.isEmpty() || curPostion < 0 || curPostion >= playList.size()) {
            return;
        }

        VideoItem videoItem = PlaybackController.getInstance(getApplicationContext()).getVideoList().get(PlaybackController.getInstance(getApplicationContext()).getCurrentIndex());
        // Under scoped storage a persisted tree grant is needed first.
        // takePersistableUriPermission throws SecurityException when none was granted, which leads
        // to the access dialog and, on OK, to the document picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            try {
                getApplication().getContentResolver().takePersistableUriPermission(FileUriHelper.getDocumentUri(this, new File(videoItem.getPath())),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                showDeleteDialog(videoItem);
            } catch (SecurityException securityException) {
                DialogHelper.showMessageDialog(getSupportFragmentManager(), getString(StringIds.dialog_title), getString(StringIds.request_folder_access), true, (result) -> onFileUriPermissionResult(videoItem, result));
            }
        } else {
            showDeleteDialog(videoItem);
        }
    }

    @Override
    public void onPlayInBackgroundClick() {
        // Background play needs overlay permission by either check and a bound service. The touch
        // covers are removed, the service is started in the foreground and prepares its session,
        // and the player is detached from any view before the screen finishes.
        if (!FloatingPermissionHelper.canDrawOverlays(this) && !FloatingPermissionHelper.hasOverlayOpsPermission(this)) {
            FloatingPermissionHelper.requestPermission(this);
        } else {
            if (playbackService != null) {
                sendBroadcast(new Intent(IntentHelper.getBackgroundPlayAction(this)));
                PlaybackController.getInstance(getApplicationContext()).setBackgroundPlaying(true);
                // The service's countdown goes on from the time left on this page's timer.
                PlaybackController.getInstance(getApplicationContext()).setSleepTimeRemaining(sleepTimerOption != 0 ? remainingTime : 0);
                coverManager.removeCover("gesture_cover");
                coverManager.removeCover("controller_cover");
                Intent intent = new Intent(this, VideoPlaybackService.class);
                ContextCompat.startForegroundService(this, intent);
                playbackService.prepareSession();
                PlaybackController.getInstance(getApplicationContext()).attachTo(null);
                trackFragment.dismiss();
                finish();
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyScreenOrientation() {
        // "0" leaves orientation to the controller. "1" fixes portrait. "2" fixes landscape and
        // requests it from the system. Both fixed modes tell the covers which orientation applies.
        String orientation = PreferenceHelper.getInstance(getApplicationContext()).getString("screen_orientation", "0");
        if (orientation.equals("0")) {
            screenLockController.setPortrait(true);
            screenLockController.enable();
        } else if (orientation.equals("1")) {
            screenLockController.setPortrait(true);
            screenLockController.disable();
            coverManager.getGroupValue().putBoolean("is_landscape", false);
        } else if (orientation.equals("2")) {
            screenLockController.setPortrait(false);
            screenLockController.disable();
            coverManager.getGroupValue().putBoolean("is_landscape", true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public final void initCoverManager() {
        // 在控制器中注册Cover
        CoverManager coverManager = PlaybackController.getInstance(getApplicationContext()).getCoverManager();
        if (coverManager == null) {
            this.coverManager = new DefaultCoverManager();
            this.coverManager.addCover("error_cover", new ErrorCover(this));
            this.coverManager.addCover("loading_cover", new LoadingCover(this));
            this.coverManager.addCover("controller_cover", new ControllerCover(this));
            this.coverManager.addCover("gesture_cover", new GestureCover(this));
            this.coverManager.getGroupValue().putBoolean("is_enable_timer_update", true);
            this.coverManager.getGroupValue().putBoolean("is_mute", currentVolume <= 0);
            this.coverManager.getGroupValue().putBoolean("is_playing", PlaybackController.getInstance(getApplicationContext()).isPlaying());
        } else {
            this.coverManager = PlaybackController.getInstance(getApplicationContext()).getCoverManager();
            this.coverManager.removeCover("window_controller_cover");
            this.coverManager.addCover("controller_cover", new ControllerCover(this));
            this.coverManager.addCover("gesture_cover", new GestureCover(this));
            this.coverManager.getGroupValue().putBoolean("is_enable_timer_update", true);
            this.coverManager.getGroupValue().putBoolean("is_playing", PlaybackController.getInstance(getApplicationContext()).isPlaying());
        }

        // The listeners are set on every call, so the controller reports to this instance rather
        // than to a finished one.
        PlaybackController.getInstance(getApplicationContext()).setControlActionListener(controlActionListener);
        PlaybackController.getInstance(getApplicationContext()).setPlaybackEventListener(playbackEventListener);
    }

    /**
     * 上一首、下一首.
     */
    public final void skipTrack(boolean skipToNext) {
        int currentPostion = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
        int playListSize = PlaybackController.getInstance(getApplicationContext()).getMediaList().size();
        // Progress is saved before the index changes. Mode 1 wraps: with 5 items, next from 4 goes
        // to 0 and back from 0 goes to 4. Other modes stop at the ends with a toast and play
        // nothing.
        PlaybackController.getInstance(getApplicationContext()).saveProgress(this, false);
        int playbackMode = PlaybackController.getInstance(getApplicationContext()).getPlayMode();
        int position = 0;
        if (playbackMode == 1) {
            // 列表循环，首尾相接
            if (skipToNext) {
                position = currentPostion < (playListSize - 1) ? currentPostion + 1 :
                        0;
            } else {
                position = currentPostion == 0 ? playListSize - 1 : currentPostion - 1;
            }
        } else {
            if (!skipToNext && currentPostion == 0) {
                Toast.makeText(this, StringIds.already_first, Toast.LENGTH_SHORT).show();
                return;
            }
            if (skipToNext && currentPostion >= (playListSize - 1)) {
                Toast.makeText(this, StringIds.already_last, Toast.LENGTH_SHORT).show();
                return;
            }
            position = skipToNext ? currentPostion + 1 : currentPostion - 1;
        }
        PlaybackController.getInstance(getApplicationContext()).playAt(position);
    }

    public final void registerFloatingCloseReceiver() {
        floatingCloseReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (floatingCloseAction == null) {
                    floatingCloseAction = getPackageName() + ".FLOATING_WINDOW_CLOSE";
                }
                String action = intent.getAction();
                if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    PlaybackController.getInstance(getApplicationContext()).pause();
                } else if (TextUtils.equals(action, floatingCloseAction)) {
                    if (floatingWindow != null && floatingWindow.isShowing()) {
                        if (floatingCloseReceiver != null) {
                            getApplicationContext().unregisterReceiver(floatingCloseReceiver);
                        }
                        floatingWindow.dismiss();
                        floatingWindow = null;
                        PlaybackController.getInstance(getApplicationContext()).saveProgress(getApplicationContext(), false);
                        PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(false);
                        PlaybackController.getInstance(getApplicationContext()).release();
                        finish();
                    }
                }
            }
        };

        if (floatingCloseAction == null) {
            floatingCloseAction = getPackageName() + ".FLOATING_WINDOW_CLOSE";
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(floatingCloseAction);
        getApplicationContext().registerReceiver(floatingCloseReceiver, intentFilter);
        // After registration the controller's floating-enabled flag is set, and the other close
        // paths check it before unregistering.
        PlaybackController.getInstance(getApplicationContext()).setFloatingEnabled(true);
    }

    public final void createFloatingWindow() {
        FrameLayout rootView = new FrameLayout(this);
        rootView.setKeepScreenOn(true);
        int windowType = 0;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from O on; earlier versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        screenWidth = DisplayHelper.getScreenWidth(this);
        screenHeight = DisplayHelper.getScreenHeight(this, false);
        minWidth = getResources().getDimensionPixelOffset(DimensionIds.min_window_width);
        minHeight = getResources().getDimensionPixelOffset(DimensionIds.min_window_height);
        // The local width uses widthPixels while the controller is portrait and heightPixels
        // otherwise. The window takes 80% of it at 16:9, and centring uses the screen fields.
        // Example: 1080 wide in portrait gives 864 by 486, placed at x = (1080 - 864) >> 1 = 108.
        int screenWidth = screenLockController.isPortrait() ? getResources().getDisplayMetrics().widthPixels : getResources().getDisplayMetrics().heightPixels;
        int windowWidth = (int) (screenWidth * 0.8f);
        int windowHeight = Math.min(windowWidth * 9 / 16, screenHeight);

        int windowX = (this.screenWidth - windowWidth) >> 1;
        int windowY = (this.screenHeight - windowHeight) >> 1;
        // The window is built on the application context so it stays after this activity finishes.
        Context floatingContext = getApplicationContext();
        FloatingWindowParams.Builder paramsBuilder = new FloatingWindowParams.Builder();
        paramsBuilder.setType(windowType);
        paramsBuilder.setX(windowX);
        paramsBuilder.setY(windowY);
        paramsBuilder.setWidth(windowWidth);
        paramsBuilder.setHeight(windowHeight);
        FloatingWindowParams windowParams = paramsBuilder.build();
        floatingWindow = new FloatingWindow(floatingContext, rootView, windowParams);
        // The full-screen touch covers are replaced by the window controller cover before showing.
        // The controller then enters floating mode and moves the player into the window's root
        // view.
        coverManager.removeCover("gesture_cover");
        coverManager.removeCover("controller_cover");
        coverManager.addCover("window_controller_cover", new WindowControllerCover(this));
        coverManager.getGroupValue().putBoolean("is_playing", PlaybackController.getInstance(getApplicationContext()).isPlaying());
        floatingWindow.show();
        PlaybackController.getInstance(getApplicationContext()).setFloatingWindow(floatingWindow);
        PlaybackController.getInstance(getApplicationContext()).setFloatingMode(true);
        PlaybackController.getInstance(getApplicationContext()).attachTo(rootView);
    }

    public final boolean isFloatingEnabled() {
        return PlaybackController.getInstance(getApplicationContext()).isFloatingEnabled();
    }

    public final void initMediaViewModel() {
        // The view model is scoped to this activity, and its saved-path data feeds showScanResult
        // after a snapshot. It must exist before the snapshot and delete actions run, which is why
        // both exits of loadVideoFromIntent call this method, including the run after a permission
        // grant.
        MediaViewModel.Factory factory = new MediaViewModel.Factory(this.getApplication());
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, factory);
        mediaViewModel = viewModelProvider.get(MediaViewModel.class);
        mediaViewModel.getSavedPath().observe(this, this::showScanResult);
    }

    /**
     * 加载来自其它应用的视频.
     */
    public final void loadVideoFromIntent() {
        // Without data or without the VIEW action, the controller's existing list is shown as it
        // is.
        if (getIntent().getData() == null || !TextUtils.equals(getIntent().getAction(), Intent.ACTION_VIEW)) {
            initMediaViewModel();
            // 附加到PlayerView
            attachPlayer();
            return;
        }

        // Missing storage permission triggers a request with code 1 and stops here;
        // onRequestPermissionsResult calls this method again after a grant.
        if (!PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String[] permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, 1);
            return;
        }

        // 从其它应用启动视频播放时，停止当前的媒体播放
        if (PlaybackController.getInstance(getApplicationContext()).isFloatingMode() ||
                PlaybackController.getInstance(getApplicationContext()).isBackgroundPlaying()) {
            // Any overlay or background playback is stopped and both modes are cleared before the
            // new item replaces the list.
            PlaybackController.getInstance(getApplicationContext()).stop();
            if (floatingWindow != null && floatingWindow.isShowing()) {
                floatingWindow.dismiss();
            }
            PlaybackController.getInstance(getApplicationContext()).setBackgroundPlaying(false);
            PlaybackController.getInstance(getApplicationContext()).setFloatingMode(false);
        }

        try {
            // Under scoped storage the URI is resolved to a MediaStore item when possible: content
            // URIs are queried directly and file URIs are looked up by path. Any other scheme
            // leaves the controller's list unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                Uri mediaUri = getIntent().getData();
                String scheme = mediaUri.getScheme();
                if (TextUtils.equals(scheme, ContentResolver.SCHEME_CONTENT)) {
                    List<VideoItem> videoList = new ArrayList<>(1);
                    VideoItem videoItem = new VideoItem();
                    ContentResolver resolver = getContentResolver();
                    Cursor cursor = resolver.query(mediaUri, new String[] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME
                    }, null, null, null);
                    // When the query returns no row, the list is left as it was.
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        // A provider without an _ID column keeps the original URI and sets no
                        // title. An ID of 0 or less also falls back to the original URI.
                        if (cursor.getColumnIndex(MediaStore.Video.Media._ID) >= 0) {
                            long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                            cursor.close();
                            videoItem.setUri(videoId > 0 ? uri.toString() : mediaUri.toString());
                            videoItem.setTitle(videoName);
                        } else {
                            videoItem.setUri(mediaUri.toString());
                        }

                        videoList.add(videoItem);
                        PlaybackController.getInstance(getApplicationContext()).setExternalSource(true);
                        PlaybackController.getInstance(getApplicationContext()).setVideoList(videoList);
                        PlaybackController.getInstance(getApplicationContext()).setCurrentIndex(0);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else if (TextUtils.equals(scheme, ContentResolver.SCHEME_FILE)) {
                    ContentResolver resolver = getContentResolver();
                    // The file path is matched against the DATA column. No matching row leaves the
                    // list unchanged.
                    Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DISPLAY_NAME
                    }, MediaStore.Video.Media.DATA + " = ?", new String[] { mediaUri.getPath() }, null);
                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                        long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        cursor.close();
                        List<VideoItem> videoList = new ArrayList<>(1);
                        VideoItem videoItem = new VideoItem();
                        videoItem.setUri(videoId > 0 ? uri.toString() : mediaUri.toString());
                        videoItem.setTitle(videoName);
                        videoList.add(videoItem);
                        PlaybackController.getInstance(getApplicationContext()).setExternalSource(true);
                        PlaybackController.getInstance(getApplicationContext()).setVideoList(videoList);
                        PlaybackController.getInstance(getApplicationContext()).setCurrentIndex(0);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                // Legacy storage plays the incoming URI as given, without a title.
                Uri mediaUri = getIntent().getData();
                List<VideoItem> videoList = new ArrayList<>(1);
                VideoItem videoItem = new VideoItem();
                videoItem.setUri(mediaUri.toString());
                videoList.add(videoItem);
                PlaybackController.getInstance(getApplicationContext()).setExternalSource(true);
                PlaybackController.getInstance(getApplicationContext()).setVideoList(videoList);
                PlaybackController.getInstance(getApplicationContext()).setCurrentIndex(0);
            }
        } catch (Exception e) {
            // Any failure while resolving is printed, and loading goes on with whatever list the
            // controller already has.
            e.printStackTrace();
        }

        initMediaViewModel();
        attachPlayer();
    }

    /**
     * 附加到PlayerView.
     */
    public final void attachPlayer() {
        MediaSource mediaSource = PlaybackController.getInstance(getApplicationContext()).getCurrentSource();
        // The network flag is true only for an externally opened source whose URI starts with
        // "http".
        boolean isNetworkSource = (mediaSource != null && mediaSource.getUri() != null && mediaSource.getUri().toString().startsWith("http"));
        coverManager.getGroupValue().putBoolean("is_network_resource", isNetworkSource && PlaybackController.getInstance(getApplicationContext()).isExternalSource());

        // The first attach hands the cover manager to the controller and starts playback. Later
        // attaches, such as when returning from the overlay, only move the player into this
        // layout.
        if (!PlaybackController.getInstance(getApplicationContext()).isInitialized()) {
            PlaybackController.getInstance(getApplicationContext()).setCoverManager(coverManager);
            PlaybackController.getInstance(getApplicationContext()).attachTo(rootLayout);
            PlaybackController.getInstance(getApplicationContext()).start();
        } else {
            PlaybackController.getInstance(getApplicationContext()).attachTo(rootLayout);
        }
    }

    /**
     * 显示删除提示对话框.
     */
    public final void showDeleteDialog(final VideoItem videoItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.delete_dialog_title);
        // Confirming runs confirmDelete; cancelling only closes the dialog.
        builder.setPositiveButton(StringIds.ok, (dialogInterface, i) -> confirmDelete(videoItem, dialogInterface, i));
        builder.setNegativeButton(StringIds.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    private void confirmDelete(VideoItem videoItem, DialogInterface dialogInterface, int i) {
        // Files outside MediaStore are deleted by path for the item at the current index, with the
        // result reported as an exception that is null on success. MediaStore items go through
        // deleteMedia with a Boolean result. Both dialogs close at once, while the result arrives
        // later.
        if (!videoItem.isMediaStoreItem()) {
            // 删除当前项
            mediaViewModel.deleteFile(
                            PlaybackController.getInstance(getApplicationContext()).
                                    getVideoList().get(PlaybackController.getInstance(getApplicationContext()).getCurrentIndex()))
                    .observe(this, this::handleDeleteError);
        } else {
            mediaViewModel.deleteMedia(videoItem).observe(this, this::handleDeleteResult);
        }
        dialogInterface.dismiss();
        trackFragment.dismiss();
    }

    private void handleDeleteError(Exception exception) {
        // Success updates the list the same way as removing the playing item in onItemRemove: 3
        // items at index 2 delete down to index 1. With one item left, the screen closes.
        if (exception != null) {
            Toast.makeText(this, StringIds.delete_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, StringIds.delete_success, Toast.LENGTH_SHORT).show();
            int size = PlaybackController.getInstance(getApplicationContext()).getMediaList().size();
            if (size <= 1) {
                finish();
            } else {
                int currentIndex = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
                PlaybackController.getInstance(getApplicationContext()).getVideoList().remove(currentIndex);
                PlaybackController.getInstance(getApplicationContext()).getMediaList().remove(currentIndex);
                if (currentIndex == size - 1) {
                    currentIndex = currentIndex - 1;
                }

                PlaybackController.getInstance(getApplicationContext()).playAt(currentIndex);
            }
        }
    }

    private void handleDeleteResult(Boolean result) {
        // Same list update as handleDeleteError, with a null or false result counting as failure.
        if (result == null || !result) {
            Toast.makeText(this, StringIds.delete_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, StringIds.delete_success, Toast.LENGTH_SHORT).show();
            int size = PlaybackController.getInstance(getApplicationContext()).getMediaList().size();
            if (size <= 1) {
                finish();
            } else {
                int currentIndex = PlaybackController.getInstance(getApplicationContext()).getCurrentIndex();
                PlaybackController.getInstance(getApplicationContext()).getVideoList().remove(currentIndex);
                PlaybackController.getInstance(getApplicationContext()).getMediaList().remove(currentIndex);
                if (currentIndex == size - 1) {
                    currentIndex = currentIndex - 1;
                }

                PlaybackController.getInstance(getApplicationContext()).playAt(currentIndex);
            }
        }
    }

    private void selectAudioTrack(SparseArray<String> audioTracks, DialogInterface dialogInterface, int i) {
        // Row i maps back to the player's track index through keyAt.
        PlaybackController.getInstance(getApplicationContext()).selectTrack(audioTracks.keyAt(i));
        dialogInterface.dismiss();
    }

    private void onFileUriPermissionResult(VideoItem videoItem, Integer result) {
        // Only OK in the access dialog proceeds. The file is kept in pendingVideo and the document
        // picker opens with the request code that onActivityResult checks.
        if (result != RESULT_OK) {
            return;
        }

        pendingVideo = videoItem;
        FileUriHelper.requestDocumentAccess(this, new File(videoItem.getPath()), 65285);
    }

    private void showScanResult(String result) {
        // The saved snapshot is passed to the media scanner so it shows up in the media index. An
        // empty or null path means saving failed.
        if (!TextUtils.isEmpty(result)) {
            MediaScannerConnection.scanFile(this, new String[]{ result }, null, null);
            Toast.makeText(this, String.format(getString(StringIds.snapshot_saved_to), result), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(StringIds.snapshot_save_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
