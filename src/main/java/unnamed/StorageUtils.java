package unnamed;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** Free bytes of the internal data partition. */
    public static long getAvailableBytes() {
        // Counts only bytes available to apps, so it excludes blocks reserved for the system.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
