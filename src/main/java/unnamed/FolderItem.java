/*
 * Immutable holder for one folder row, built by FolderDaoImpl.getFolders from the folder_id,
 * folder_name, folder_path and video_count columns.
 */
package unnamed;

/** One row of the folder table. */
public class FolderItem {
    public final long id;
    public final String name;
    public final String path;
    public final int videoCount;

    public FolderItem(long id, String name, String path, int videoCount) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.videoCount = videoCount;
    }
}
