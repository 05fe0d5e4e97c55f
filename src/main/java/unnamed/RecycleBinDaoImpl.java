/*
 * An empty RecycleBinDao; its constructor takes the database without storing it.
 */
package unnamed;

import com.fenvaro.video.mediadiscoverer.data.db.MediaDatabase;

public class RecycleBinDaoImpl implements RecycleBinDao {

    public RecycleBinDaoImpl(MediaDatabase database) {
    }
}
