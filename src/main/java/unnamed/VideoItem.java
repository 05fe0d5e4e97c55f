package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the video (or private) table; a video opened from another app carries only its uri
 * and title.
 */
public class VideoItem implements Parcelable {

    private long id;
    private long folderId;
    private long size;
    private long dateModified;
    private long duration;
    private long lastWatchTime;
    private long lastWatchProgress;
    private int width;
    private int height;
    private String title;
    private String thumbnailPath;
    private String path;
    private String folderPath;
    private String uri;

    public VideoItem() {
    }

    /** Reads the current row of a cursor over the video or private table. */
    public static VideoItem fromCursor(Cursor cursor) {
        VideoItem item = new VideoItem();
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("video_id"));
        item.folderId = cursor.getLong(cursor.getColumnIndexOrThrow("folder_id"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("video_size"));
        item.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        item.duration = cursor.getLong(cursor.getColumnIndexOrThrow("video_duration"));
        item.lastWatchTime = cursor.getLong(cursor.getColumnIndexOrThrow("video_last_watch_time"));
        item.lastWatchProgress = cursor.getLong(cursor.getColumnIndexOrThrow("video_last_watch_progress"));
        item.width = cursor.getInt(cursor.getColumnIndexOrThrow("video_width"));
        item.height = cursor.getInt(cursor.getColumnIndexOrThrow("video_height"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("video_title"));
        item.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("video_thumbnail"));
        item.path = cursor.getString(cursor.getColumnIndexOrThrow("video_path"));
        item.folderPath = cursor.getString(cursor.getColumnIndexOrThrow("folder_path"));
        return item;
    }

    public long getId() {
        return id;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastWatchProgress() {
        return lastWatchProgress;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getPath() {
        return path;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /** Where the player reads it: its own uri when it has one, else its file. */
    public Uri getPlayUri() {
        return uri != null ? Uri.parse(uri) : Uri.fromFile(new java.io.File(path));
    }

    /** True for an item that MediaStore holds under its own content uri. */
    public boolean isMediaStoreItem() {
        return uri != null && uri.startsWith("content://media/");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(folderId);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeLong(duration);
        dest.writeLong(lastWatchTime);
        dest.writeLong(lastWatchProgress);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(title);
        dest.writeString(thumbnailPath);
        dest.writeString(path);
        dest.writeString(folderPath);
        dest.writeString(uri);
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            VideoItem item = new VideoItem();
            item.id = in.readLong();
            item.folderId = in.readLong();
            item.size = in.readLong();
            item.dateModified = in.readLong();
            item.duration = in.readLong();
            item.lastWatchTime = in.readLong();
            item.lastWatchProgress = in.readLong();
            item.width = in.readInt();
            item.height = in.readInt();
            item.title = in.readString();
            item.thumbnailPath = in.readString();
            item.path = in.readString();
            item.folderPath = in.readString();
            item.uri = in.readString();
            return item;
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
