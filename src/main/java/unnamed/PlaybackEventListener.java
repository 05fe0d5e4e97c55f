package unnamed;

import android.os.Bundle;

/**
 * Hears the player's events (codes in PlaybackController: EVENT_*); extras may be null.
 */
public interface PlaybackEventListener {

    /**
     * Implementations must check extras for null before reading any key from it.
     */
    void onPlayerEvent(int code, Bundle extras);
}
