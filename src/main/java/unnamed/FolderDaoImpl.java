/*
 * Reads and writes the folder table through MediaDatabase. getOrCreate inserts a folder row with a
 * zero video_count and then looks up its id by path, and getFolders maps every row, in the given
 * order, to a FolderItem.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

import java.util.ArrayList;
import java.util.List;

public class FolderDaoImpl implements FolderDao {

    private final MediaDatabase database;

    public FolderDaoImpl(MediaDatabase database) {
        this.database = database;
    }

    @Override
    public long getOrCreate(String folderPath, String folderName, long dateModified) {
        ContentValues values = new ContentValues();
        values.put("date_modified", dateModified);
        values.put("video_count", 0);
        values.put("folder_name", folderName);
        values.put("folder_path", folderPath);
        // CONFLICT_IGNORE turns a rejected insert into a no-op instead of an error, so an existing
        // row is left as it is and the select below still finds it by path.
        database.getOpenHelper().getWritableDatabase()
                .insert("folder", SQLiteDatabase.CONFLICT_IGNORE, values);
        try (Cursor cursor = database.query("SELECT folder_id FROM folder WHERE folder_path = ?",
                new Object[]{folderPath})) {
            // -1 when no row has this path after the insert.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    @Override
    public List<FolderItem> getFolders(String orderBy) {
        List<FolderItem> folders = new ArrayList<>();
        try (Cursor cursor = database.query("SELECT folder_id, folder_name, folder_path, video_count"
                + " FROM folder ORDER BY " + orderBy, null)) {
            while (cursor.moveToNext()) {
                folders.add(new FolderItem(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3)));
            }
        }
        return folders;
    }
}
