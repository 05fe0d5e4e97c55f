package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one player of the app: an android.media.MediaPlayer drawing into a TextureView that, with
 * the covers, moves into whatever layout attachTo gets (a page, a floating window, none while
 * playing in the background). It holds the video list and the aligned media list.
 */
public class PlaybackController {
    /**
     * Codes passed by fire() to every cover and then to the page listener.
     */
    public static final int EVENT_STATE_CHANGED = -16;
    public static final int EVENT_PLAYING_CHANGED = -32;
    public static final int EVENT_COMPLETED = -512;
    /** A player error; extras carry "what" and "extra". */
    public static final int EVENT_ERROR = -1024;
    public static final int EVENT_PREPARED = -1048576;

    /**
     * playerState starts and resets to STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;

    /**
     * The single instance holds the application context, so it outlives pages without keeping an
     * activity.
     */
    private static PlaybackController instance;

    private final Context context;
    /**
     * The ticker, and the cover callbacks it makes, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs progress writes in the order they were asked for.
     */
    private final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();
    private final List<VideoItem> videoList = new ArrayList<>();
    private final List<MediaSource> mediaList = new ArrayList<>();
    private MediaPlayer player;
    private Equalizer equalizer;
    private TextureView textureView;
    private SurfaceTexture texture;
    private Surface surface;
    private ViewGroup container;
    private CoverManager coverManager;
    private PlaybackEventListener eventListener;
    private ControlActionListener actionListener;
    private FloatingWindow floatingWindow;
    private int currentIndex;
    private int playMode;
    private int displayMode;
    private int playerState;
    private float speed = 1f;
    private long sleepTimeRemaining;
    private boolean prepared;
    private boolean playing;
    private boolean playWhenReady = true;
    private boolean initialized;
    private boolean backgroundPlaying;
    private boolean floatingMode;
    private boolean floatingEnabled;
    private boolean externalSource;

    /** Sends the covers the playing clock once a second while playing. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (coverManager != null && coverManager.getGroupValue().getBoolean("is_enable_timer_update")) {
                for (BaseCover cover : coverManager.getCovers()) {
                    cover.onTimerUpdate(getCurrentPosition(), getDuration());
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    private PlaybackController(Context context) {
        this.context = context;
    }

    public static synchronized PlaybackController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that no activity is kept alive by the singleton.
            instance = new PlaybackController(context.getApplicationContext());
        }
        return instance;
    }

    /** Takes the list to play and builds the aligned media list; the index is left as it is. */
    public void setVideoList(List<VideoItem> videos) {
        // Both lists are rebuilt together, so index i of each is the same video. currentIndex is
        // kept and may now point past the end; getCurrentSource then returns null and playAt
        // ignores it.
        videoList.clear();
        mediaList.clear();
        for (VideoItem video : videos) {
            videoList.add(video);
            mediaList.add(new MediaSource(video.getPlayUri()));
        }
    }

    public List<VideoItem> getVideoList() {
        return videoList;
    }

    public List<MediaSource> getMediaList() {
        return mediaList;
    }

    public MediaSource getCurrentSource() {
        return currentIndex >= 0 && currentIndex < mediaList.size() ? mediaList.get(currentIndex) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public CoverManager getCoverManager() {
        return coverManager;
    }

    /** Hands the covers to the player; they join the layout it is attached to. */
    public void setCoverManager(CoverManager manager) {
        // The old manager leaves the layout before it is replaced. Passing the same manager again
        // keeps it and attaches it once more.
        if (coverManager != null && coverManager != manager) {
            coverManager.attachTo(null);
        }
        coverManager = manager;
        if (manager != null && container != null) {
            manager.attachTo(container);
        }
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        eventListener = listener;
    }

    public void setControlActionListener(ControlActionListener listener) {
        actionListener = listener;
    }

    /**
     * Moves the picture (under everything) and the covers into the group; null takes them out
     * while playback goes on.
     */
    public void attachTo(ViewGroup group) {
        // Kept even when null, so setCoverManager knows there is no layout to join.
        container = group;
        if (textureView == null && group != null) {
            // Made on the first non-null group and reused until release().
            textureView = createRenderView();
        }
        if (textureView != null) {
            // A view can have only one parent; addView throws if it still has one, so it leaves
            // the old layout first.
            DefaultCoverManager.detach(textureView);
            if (group != null) {
                // Index 0 puts the picture under the covers.
                group.addView(textureView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        if (coverManager != null) {
            coverManager.attachTo(group);
        }
    }

    /** Starts the list at the current index; from now on the player counts as initialized. */
    public void start() {
        // Counts as initialized even when the index is off the list and nothing starts.
        initialized = true;
        playAt(currentIndex);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Opens the item at the index and plays it once prepared; an index off the list is ignored. */
    public void playAt(int index) {
        if (index < 0 || index >= mediaList.size()) {
            return;
        }
        currentIndex = index;
        // Listeners are set once, on the first player; a reused player is reset to the idle state,
        // which setDataSource requires.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> onPrepared());
            player.setOnCompletionListener(mp -> {
                setPlaying(false);
                // Only playing turns false; the state stays as it was, and the next item is left
                // to the listeners.
                fire(EVENT_COMPLETED, null);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                onError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            // The display scale depends on the video size, so it is applied again.
            player.setOnVideoSizeChangedListener((mp, width, height) -> applyDisplayMode());
        } else {
            player.reset();
        }
        prepared = false;
        // A new item always plays once prepared, even if the last one was paused.
        playWhenReady = true;
        setPlaying(false);
        try {
            player.setDataSource(context, mediaList.get(index).getUri());
            // Repeat-one mode is left to MediaPlayer's own looping.
            player.setLooping(playMode == 2);
            // Before the render view has a surface there is none to set; onSurfaceTextureAvailable
            // sets it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            // PREPARING is set before prepareAsync, so its state event always comes before
            // EVENT_PREPARED.
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Data source and state failures are reported as EVENT_ERROR, the same as player
            // errors.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPrepared() {
        prepared = true;
        // A pause() during preparation leaves playWhenReady false, so the item stays paused once
        // prepared.
        setState(playWhenReady ? STATE_READY : STATE_PAUSED);
        applyDisplayMode();
        fire(EVENT_PREPARED, null);
        if (playWhenReady && player != null) {
            startPlayer();
        }
    }

    private void onError(int what, int extra) {
        prepared = false;
        setPlaying(false);
        setState(STATE_IDLE);
        Bundle bundle = new Bundle();
        bundle.putInt("what", what);
        bundle.putInt("extra", extra);
        fire(EVENT_ERROR, bundle);
    }

    private void startPlayer() {
        player.start();
        // Speed is back to 1x after reset, so only other speeds need setting after start.
        if (speed != 1f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        setState(STATE_READY);
        setPlaying(true);
    }

    /** Plays: goes on when prepared, opens the current item again after stop(). */
    public void play() {
        playWhenReady = true;
        // While preparing, only playWhenReady changes; onPrepared starts playback.
        if (prepared) {
            startPlayer();
        } else if (playerState == STATE_STOPPED) {
            // stop() reset the player, so the current item has to be opened again.
            playAt(currentIndex);
        }
    }

    /** Goes on only after pause(). */
    public void resume() {
        // Does nothing in other states, such as after stop() or an error.
        if (playerState == STATE_PAUSED) {
            play();
        }
    }

    public void pause() {
        // Recorded even when not prepared, so a pause during preparation still holds once
        // preparation ends.
        playWhenReady = false;
        if (prepared) {
            // MediaPlayer.pause() is called only on a started player.
            if (playing) {
                player.pause();
            }
            setState(STATE_PAUSED);
            setPlaying(false);
        }
    }

    public void stop() {
        if (player != null) {
            // After reset the player is idle and must be opened again through playAt.
            player.reset();
        }
        prepared = false;
        setPlaying(false);
        setState(STATE_STOPPED);
    }

    /** Plays, or pauses and saves the progress. */
    public void setPlayWhenReady(Context ctx, boolean playWhenReady) {
        if (playWhenReady) {
            play();
        } else {
            // Progress is saved on every pause made through here.
            saveProgress(ctx, false);
            pause();
        }
    }

    /** Ends playback and forgets the list, covers, listeners and flags; safe to call twice. */
    public void release() {
        eventListener = null;
        actionListener = null;
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        // Takes the picture and covers out of the layout; with textureView then null, the next
        // attachTo makes a new render view.
        attachTo(null);
        textureView = null;
        // Surface and texture are cleared so the next render view takes a fresh SurfaceTexture.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
        coverManager = null;
        floatingWindow = null;
        videoList.clear();
        mediaList.clear();
        // Everything returns to its field default, including playWhenReady true and speed 1.
        currentIndex = playMode = displayMode = playerState = 0;
        speed = 1f;
        sleepTimeRemaining = 0;
        prepared = playing = initialized = false;
        backgroundPlaying = floatingMode = floatingEnabled = externalSource = false;
        playWhenReady = true;
    }

    public void seekTo(int position) {
        // Seeks before preparation are dropped, not remembered.
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        // 0 while not prepared, which the ticker and the seek gesture both see.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getPlayerState() {
        return playerState;
    }

    /** 0 in order, 1 list loop, 2 repeat one (the player loops by itself). */
    public void setPlayMode(int mode) {
        playMode = mode;
        if (player != null) {
            // Applied to the current item at once.
            player.setLooping(mode == 2);
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    /** 0 fits the picture in the view, 1 stretches it over the view, 2 fills the view and crops. */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        applyDisplayMode();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /** Sets the speed, applied at once while playing, else from the next start. */
    public void setSpeed(float speed) {
        this.speed = speed;
        // While not playing, startPlayer applies the speed at the next start.
        if (playing) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public float getSpeed() {
        return speed;
    }

    /** The current item's tracks, null while nothing is prepared or the player has none. */
    public MediaPlayer.TrackInfo[] getTrackInfo() {
        try {
            // getTrackInfo can throw in a bad player state; that reads as null.
            return prepared ? player.getTrackInfo() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void selectTrack(int index) {
        if (prepared) {
            player.selectTrack(index);
        }
    }

    /** The index of the selected track of that type, -1 for none. */
    public int getSelectedTrack(int trackType) {
        try {
            return prepared ? player.getSelectedTrack(trackType) : -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The picture on screen, null when there is none. */
    public Bitmap getSnapshot() {
        // getBitmap also returns null while the view has no surface.
        return textureView != null ? textureView.getBitmap() : null;
    }

    /** Turns the equalizer on the player's audio session on or off; it is made when first on. */
    public void setEqualizerEnabled(Context ctx, boolean enabled) {
        // With no player yet the request is dropped, not remembered.
        if (player == null) {
            return;
        }
        if (equalizer == null && enabled) {
            // Priority 0, bound to the current player's audio session.
            equalizer = new Equalizer(0, player.getAudioSessionId());
        }
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    /** The equalizer on the player's session, null until first turned on. */
    public Equalizer getEqualizer() {
        return equalizer;
    }

    /**
     * Writes the current item's watch position (0 when completed) and the time to its video row,
     * on a background thread. Items from other apps, and items not yet prepared, are left alone.
     */
    public void saveProgress(Context ctx, boolean completed) {
        VideoItem video = currentIndex >= 0 && currentIndex < videoList.size() ? videoList.get(currentIndex) : null;
        // id <= 0 means there is no video row to update. Completion saves even when not prepared;
        // a plain save needs a prepared player for its position.
        if (video == null || externalSource || video.getId() <= 0 || (!prepared && !completed)) {
            return;
        }
        // The position is read here, on the caller's thread, because the executor thread must not
        // touch the player.
        long progress = completed ? 0 : getCurrentPosition();
        long now = System.currentTimeMillis();
        Context app = ctx.getApplicationContext();
        // video is captured, so later list changes do not redirect the write.
        dbExecutor.execute(() -> MediaDatabase.getInstance(app).getVideoDao().updateProgress(video.getId(), progress, now));
    }

    /** Whether the notification and the library leave out video thumbnails (pref is_thumbnail_disabled). */
    public boolean isThumbnailDisabled() {
        return PreferenceHelper.getInstance(context).getBoolean("is_thumbnail_disabled", false);
    }

    public boolean isBackgroundPlaying() {
        return backgroundPlaying;
    }

    public void setBackgroundPlaying(boolean backgroundPlaying) {
        this.backgroundPlaying = backgroundPlaying;
    }

    public boolean isFloatingMode() {
        return floatingMode;
    }

    public void setFloatingMode(boolean floatingMode) {
        this.floatingMode = floatingMode;
    }

    /** Set while the page's floating-window receiver is registered. */
    public boolean isFloatingEnabled() {
        return floatingEnabled;
    }

    public void setFloatingEnabled(boolean floatingEnabled) {
        this.floatingEnabled = floatingEnabled;
    }

    public boolean isExternalSource() {
        return externalSource;
    }

    public void setExternalSource(boolean externalSource) {
        this.externalSource = externalSource;
    }

    /** Keeps the floating window that shows the player, so it outlives the page. */
    public void setFloatingWindow(FloatingWindow window) {
        floatingWindow = window;
    }

    public long getSleepTimeRemaining() {
        return sleepTimeRemaining;
    }

    public void setSleepTimeRemaining(long millis) {
        sleepTimeRemaining = millis;
    }

    /** Passes a cover's action to the page. */
    void dispatchControlAction(int code, Bundle bundle) {
        if (actionListener != null) {
            actionListener.onControlAction(code, bundle);
        }
    }

    private void setState(int state) {
        // Events fire only on an actual change.
        if (state != playerState) {
            playerState = state;
            fire(EVENT_STATE_CHANGED, null);
        }
    }

    private void setPlaying(boolean playing) {
        if (playing == this.playing) {
            return;
        }
        this.playing = playing;
        // Removing before posting keeps at most one ticker chain running.
        handler.removeCallbacks(ticker);
        if (playing) {
            handler.post(ticker);
        }
        if (coverManager != null) {
            // Covers get is_playing before the EVENT_PLAYING_CHANGED event.
            coverManager.getGroupValue().putBoolean("is_playing", playing);
        }
        fire(EVENT_PLAYING_CHANGED, null);
    }

    /** Tells the covers, then the page. */
    private void fire(int code, Bundle extras) {
        if (coverManager != null) {
            for (BaseCover cover : coverManager.getCovers()) {
                cover.onPlayerEvent(code, extras);
            }
        }
        if (eventListener != null) {
            eventListener.onPlayerEvent(code, extras);
        }
    }

    /**
     * The render view keeps its SurfaceTexture when it leaves a window, and gets it back in the
     * next, so the picture follows the player from layout to layout.
     */
    private TextureView createRenderView() {
        TextureView view = new TextureView(context);
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                // A texture is already held from an earlier layout: the view gets it back, and the
                // player's surface stays as it is.
                if (texture != null) {
                    view.setSurfaceTexture(texture);
                    return;
                }
                texture = st;
                surface = new Surface(st);
                if (player != null) {
                    player.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
                applyDisplayMode();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                // Returning false keeps the view from releasing the held texture when it leaves a
                // window; release() frees it instead.
                return texture == null;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        // Any change in the view's size rescales the picture.
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> applyDisplayMode());
        return view;
    }

    /** The TextureView stretches the picture over itself; scale it back as the display mode says. */
    private void applyDisplayMode() {
        // The video size is read from the player, so this needs a prepared item.
        if (textureView == null || !prepared) {
            return;
        }
        float width = textureView.getWidth();
        float height = textureView.getHeight();
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // Example: view 1000x500, video 1920x1080. Fit uses min(0.521, 0.463) = 0.463, giving
        // scale 0.889 x 1.0 with bars at the sides. Crop uses 0.521, giving 1.0 x 1.125 with the
        // top and bottom cut off.
        float fit = displayMode == 0 ? Math.min(width / videoWidth, height / videoHeight)
                : Math.max(width / videoWidth, height / videoHeight);
        Matrix matrix = new Matrix();
        if (displayMode != 1) {
            // Mode 1 keeps the identity matrix, so the view's own stretch stays. Scaling about the
            // centre keeps the picture centred.
            matrix.setScale(videoWidth * fit / width, videoHeight * fit / height, width / 2, height / 2);
        }
        textureView.setTransform(matrix);
    }
}
