package unnamed;

import android.os.Bundle;

/**
 * Hears what the user asks for on a cover: 1001 close, 1003 playlist, 1004 more, 1005 snapshot,
 * 1006 mute, 1007 floating, 1008 lock, 1009 equalizer, 1011 previous, 1012 next, 1013 rotate,
 * 1014 fullscreen, 1015 resize, 1016 resize end, 1017 back to the page.
 */
public interface ControlActionListener {

    /**
     * ControllerCover sends its plain buttons' actions with a null bundle, so handle bundle ==
     * null.
     */
    void onControlAction(int type, Bundle bundle);
}
