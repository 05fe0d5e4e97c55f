package unnamed;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The player page's file work: snapshots and deleting the current video. Each job runs on the
 * disk-IO executor of ArchTaskExecutor and posts its result to LiveData.
 */
@SuppressLint("RestrictedApi")
public class MediaViewModel extends AndroidViewModel {

    /**
     * Shared by every save, so observers see only the latest result. Quick saves posted one after
     * another can reach observers as one value.
     */
    private final MutableLiveData<String> savedPath = new MutableLiveData<>();

    public MediaViewModel(Application application) {
        super(application);
    }

    /** The path of the last saved snapshot, or "" when saving failed. */
    public LiveData<String> getSavedPath() {
        return savedPath;
    }

    /** Saves the frame as a PNG in the app's external pictures folder. */
    public void saveSnapshot(Bitmap bitmap) {
        Context context = getApplication();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir returns null when shared storage is unavailable. A folder that
            // is missing and cannot be made also counts as a failure.
            if (bitmap == null || dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                savedPath.postValue("");
                return;
            }
            // Named by the current millisecond; two saves in the same millisecond write the same
            // file.
            File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                // PNG is lossless and ignores the quality argument.
                savedPath.postValue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : "");
            } catch (IOException e) {
                savedPath.postValue("");
            }
        });
    }

    /**
     * Deletes the video's file (through its document URI when scoped storage refuses a plain
     * delete) and then its row in the video table; posts null on success, else the failure. A file
     * that is already gone only loses its row.
     */
    public LiveData<Exception> deleteFile(VideoItem videoItem) {
        // A new LiveData on each call, so each caller sees only its own result.
        MutableLiveData<Exception> result = new MutableLiveData<>();
        Context context = getApplication();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            try {
                File file = new File(videoItem.getPath());
                // A file that is already missing skips straight to deleting its row.
                if (file.exists() && !file.delete()) {
                    Uri uri = FileUriHelper.getDocumentUri(context, file);
                    // Below Q a refused delete is a failure. From Q on, the document URI gets a
                    // second try; an exception thrown there is posted like any other failure.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            || !DocumentsContract.deleteDocument(context.getContentResolver(), uri)) {
                        throw new IOException("Cannot delete " + file);
                    }
                }
                // The row goes only after the file is gone, so a failed delete keeps the row.
                MediaDatabase.getInstance(context).getVideoDao().deleteByPath(videoItem.getPath());
                result.postValue(null);
            } catch (Exception e) {
                result.postValue(e);
            }
        });
        return result;
    }

    /** Deletes the MediaStore item by its content uri; posts whether a row was deleted. */
    public LiveData<Boolean> deleteMedia(VideoItem videoItem) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        Context context = getApplication();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            try {
                // True only when at least one row was deleted. Any exception, such as a
                // SecurityException, posts false.
                result.postValue(context.getContentResolver().delete(Uri.parse(videoItem.getUri()), null, null) > 0);
            } catch (Exception e) {
                result.postValue(false);
            }
        });
        return result;
    }

    /** Builds MediaViewModel for ViewModelProvider. */
    public static class Factory implements ViewModelProvider.Factory {
        private final Application application;

        public Factory(Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Asking for any other ViewModel class fails the cast with ClassCastException.
            return modelClass.cast(new MediaViewModel(application));
        }
    }
}
