package unnamed;

import java.util.List;

/** The folder table. */
public interface FolderDao {

    /** The folder_id of the folder at this path, adding the folder when it is new. */
    long getOrCreate(String folderPath, String folderName, long dateModified);

    /**
     * orderBy is the text placed after ORDER BY, such as a column and a direction.
     */
    List<FolderItem> getFolders(String orderBy);
}
