/*
 * Keeps the library's lists as LiveData and fills them from MediaDatabase on one shared
 * single-thread executor, so imports, queries and moves run one after another in the order they
 * were queued. loadMedia imports MediaStore's video rows in a transaction, drops rows MediaStore
 * no longer lists, then queries videos and folders and posts whether the import succeeded. Sort
 * orders and the filter are volatile fields that queued work reads when it runs, so each setter
 * changes them and then queues a refresh. Results go out with postValue, so observers receive them
 * on the main thread.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The media library: loads MediaStore's videos into MediaDatabase and serves the sorted lists.
 * All database work runs in order on one background thread.
 */
public class VideoViewModel extends AndroidViewModel {

    /**
     * The executor is static, so every instance of this view model shares one worker thread and
     * one queue.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Sorts newest first by the date_modified column, and is used when no sort has been saved.
     */
    private static final String DEFAULT_ORDER = "date_modified desc";

    private final MutableLiveData<Boolean> loadResult = new MutableLiveData<>();
    private final MutableLiveData<List<VideoItem>> videoList = new MutableLiveData<>();
    private final MutableLiveData<List<FolderItem>> folderList = new MutableLiveData<>();
    private final MutableLiveData<List<VideoItem>> privateList = new MutableLiveData<>();
    /**
     * These are volatile because the main thread writes them and the executor thread reads them. A
     * queued query reads the values current when it runs, not when it was queued.
     */
    private volatile String videoOrder;
    private volatile String folderOrder;
    private volatile String where;
    private volatile Object[] whereArgs;

    public VideoViewModel(@NonNull Application application) {
        super(application);
        // Both orders are raw ORDER BY text that is later placed into the queries.
        videoOrder = PreferenceHelper.getInstance(application).getString("video_sort", DEFAULT_ORDER);
        folderOrder = PreferenceHelper.getInstance(application).getString("folder_sort", DEFAULT_ORDER);
    }

    /** The view model the activity's screens share. */
    public static VideoViewModel of(FragmentActivity activity) {
        // The factory builds the model only on the first request for an activity, and later calls
        // return the same instance.
        return new ViewModelProvider(activity, new Factory(activity.getApplication())).get(VideoViewModel.class);
    }

    private MediaDatabase database() {
        return MediaDatabase.getInstance(getApplication());
    }

    public LiveData<Boolean> getLoadResult() {
        return loadResult;
    }

    public LiveData<List<VideoItem>> getVideoList() {
        return videoList;
    }

    public LiveData<List<FolderItem>> getFolderList() {
        return folderList;
    }

    public LiveData<List<VideoItem>> getPrivateList() {
        return privateList;
    }

    /** Reads MediaStore's videos into the database, then posts the lists and true (false on failure). */
    public void loadMedia() {
        // The queries and the posts run even after a failed import, so the lists still show what
        // the database already holds.
        EXECUTOR.execute(() -> {
            boolean loaded;
            try {
                // Running in a transaction means an exception part way through undoes this run's
                // inserts and deletes.
                database().runInTransaction(this::importMediaStore);
                loaded = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                loaded = false;
            }
            queryVideos();
            queryFolders();
            loadResult.postValue(loaded);
        });
    }

    private void importMediaStore() {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Set<String> found = new HashSet<>();
        try (Cursor cursor = getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path and videos already in the private table are skipped, so a
                // private video is not imported back into the library.
                if (path == null || database().getPrivateDao().containsPath(path)) {
                    continue;
                }
                found.add(path);
                File file = new File(path);
                // Falls back to the file name when MediaStore has no display name. The dot is the
                // last one in the name, so a.b.mp4 gives title a.b and ext mp4. A name like
                // .hidden has its dot at index 0, so it keeps the whole name as the title and gets
                // no ext.
                String name = cursor.getString(1) != null ? cursor.getString(1) : file.getName();
                int dot = name.lastIndexOf('.');
                // Uses MediaStore's bucket name when there is one, otherwise the parent
                // directory's own name.
                String folderName = cursor.getString(7) != null ? cursor.getString(7)
                        : file.getParentFile().getName();
                // Looks up or creates the folder row for the parent path, passing along the
                // video's date_modified.
                long folderId = database().getFolderDao().getOrCreate(file.getParent(), folderName,
                        cursor.getLong(3));
                ContentValues values = new ContentValues();
                values.put("folder_id", folderId);
                values.put("video_size", cursor.getLong(2));
                values.put("date_modified", cursor.getLong(3));
                values.put("video_duration", cursor.getLong(4));
                // New rows start unwatched. insertIfAbsent leaves existing rows alone, so these
                // zeros do not reset a video the library already has.
                values.put("video_last_watch_time", 0);
                values.put("video_last_watch_progress", 0);
                values.put("video_width", cursor.getInt(5));
                values.put("video_height", cursor.getInt(6));
                values.put("audio_track", 0);
                values.put("video_audio_track_index", 0);
                values.put("thumbnail_error_count", 0);
                values.put("video_play_count", 0);
                values.put("video_title", dot > 0 ? name.substring(0, dot) : name);
                values.put("video_ext", dot > 0 ? name.substring(dot + 1) : null);
                values.put("video_path", path);
                values.put("folder_path", file.getParent());
                values.put("video_is_private", 0);
                database().getVideoDao().insertIfAbsent(values);
            }
        }
        // Videos no longer in MediaStore leave the library.
        for (String path : database().getVideoDao().getPaths()) {
            // found holds only the paths this scan accepted, so a row is deleted when this scan
            // skipped or did not see its path.
            if (!found.contains(path)) {
                database().getVideoDao().deleteByPath(path);
            }
        }
    }

    private void queryVideos() {
        // Reads where, whereArgs and videoOrder as they stand when this runs on the executor.
        videoList.postValue(database().getVideoDao().getVideos(where, whereArgs, videoOrder));
    }

    private void queryFolders() {
        folderList.postValue(database().getFolderDao().getFolders(folderOrder));
    }

    public void setVideoSort(String orderBy) {
        videoOrder = orderBy;
        refreshVideos();
    }

    /**
     * Changes both orders together. The folder refresh is queued first, so the folder list is
     * posted before the video list.
     */
    public void setFolderSort(String folderOrderBy, String videoOrderBy) {
        folderOrder = folderOrderBy;
        videoOrder = videoOrderBy;
        refreshFolders();
        refreshVideos();
    }

    /** Limits the video list to a WHERE clause with its bound arguments (null for all videos). */
    public void setFilter(String whereClause, Object[] args) {
        where = whereClause;
        whereArgs = args;
        // The refresh waits behind any work already queued, such as an import in progress.
        refreshVideos();
    }

    public void refreshVideos() {
        EXECUTOR.execute(this::queryVideos);
    }

    public void refreshFolders() {
        EXECUTOR.execute(this::queryFolders);
    }

    public void refreshPrivate() {
        // Sorts the private list by videoOrder, the same order the video list uses.
        EXECUTOR.execute(() -> privateList.postValue(database().getPrivateDao().getVideos(videoOrder)));
    }

    /** Moves the video into the private table (true) or back into the library (false). */
    public void setPrivate(VideoItem video, boolean isPrivate) {
        // The move is queued before both refreshes, so the single thread runs it first and the
        // lists posted afterwards already reflect it.
        EXECUTOR.execute(() -> database().getPrivateDao().move(video, isPrivate));
        refreshVideos();
        refreshPrivate();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a VideoViewModel, so this factory serves only
            // this class.
            return (T) new VideoViewModel(application);
        }
    }
}
