/*
 * A value object for one video. fromCursor fills it from a table row, the parcel methods carry all
 * eight fields between components, and getPlayUri chooses the uri or the file path for playback.
 * An item built with the empty constructor and the setters may hold only a uri and a title,
 * leaving the paths null and the numbers zero.
 */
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
    private long size;
    private long dateModified;
    private String title;
    private String thumbnailPath;
    private String path;
    private String folderPath;
    /**
     * fromCursor never sets this, so items read from the database have a null uri until setUri or
     * a parcel fills it.
     */
    private String uri;

    public VideoItem() {
    }

    /** Reads the current row of a cursor over the video or private table. */
    public static VideoItem fromCursor(Cursor cursor) {
        VideoItem item = new VideoItem();
        // getColumnIndexOrThrow turns a missing column into an IllegalArgumentException, so the
        // cursor must select all seven columns read here.
        item.id = cursor.getLong(cursor.getColumnIndexOrThrow("video_id"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("video_size"));
        item.dateModified = cursor.getLong(cursor.getColumnIndexOrThrow("date_modified"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("video_title"));
        item.thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("video_thumbnail"));
        item.path = cursor.getString(cursor.getColumnIndexOrThrow("video_path"));
        item.folderPath = cursor.getString(cursor.getColumnIndexOrThrow("folder_path"));
        return item;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public long getDateModified() {
        return dateModified;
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
        // The write order must match createFromParcel exactly, so a new field has to be added at
        // the same position in both.
        dest.writeLong(id);
        dest.writeLong(size);
        dest.writeLong(dateModified);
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
            item.size = in.readLong();
            item.dateModified = in.readLong();
            // readString returns null wherever writeString wrote null, so an unset title, paths or
            // uri survive the round trip as null.
            item.title = in.readString();
            item.thumbnailPath = in.readString();
            item.path = in.readString();
            item.folderPath = in.readString();
            item.uri = in.readString();
            return item;
        }

        @Override
        public VideoItem[] newArray(int size) {
            // Parcelable.Creator requires this for arrays, and its entries start as null.
            return new VideoItem[size];
        }
    };
}
