package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Document URIs of files on the primary external storage, reached through the tree of its root
 * folder, which the user grants once through the system folder picker.
 */
public final class FileUriHelper {

    private static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Document ids on the primary volume read like primary:Movies/a.mp4.
     */
    private static final String ROOT_ID = "primary:";
    /** content://com.android.externalstorage.documents/tree/primary%3A */
    private static final Uri TREE_URI = DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT_ID);

    private FileUriHelper() {
    }

    /**
     * The file's document URI under the root tree, for example
     * .../tree/primary%3A/document/primary%3AMovies%2Fa.mp4; a file outside the primary storage
     * is named by its file name alone.
     */
    public static Uri getDocumentUri(Context context, File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        // Matching the root plus a slash keeps a sibling such as /storage/emulated/01 from passing
        // as inside the root. /storage/emulated/0/Movies/a.mp4 gives Movies/a.mp4.
        String relative = path.startsWith(root + "/") ? path.substring(root.length() + 1) : file.getName();
        return DocumentsContract.buildDocumentUriUsingTree(TREE_URI, ROOT_ID + relative);
    }

    /**
     * Asks the user to pick the storage root holding the file; the result comes to the activity's
     * onActivityResult under requestCode.
     */
    public static void requestDocumentAccess(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Persistable and prefix grants let the app keep the tree grant and use it for every
        // document below the root.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // EXTRA_INITIAL_URI exists only from Android O; older pickers open where they choose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, ROOT_ID));
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
