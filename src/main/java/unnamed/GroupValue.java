package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Flags the covers share (is_playing, is_mute, is_locked, is_landscape...): each put is told to
 * every cover of the manager.
 */
public class GroupValue {

    private final Map<String, Boolean> values = new HashMap<>();
    private final CoverManager manager;

    GroupValue(CoverManager manager) {
        this.manager = manager;
    }

    public void putBoolean(String key, boolean value) {
        // Every put is told to the covers, even when the value has not changed.
        values.put(key, value);
        // The loop runs over a copy, so covers added or removed inside a callback do not disturb
        // it.
        for (BaseCover cover : new ArrayList<>(manager.getCovers())) {
            cover.onGroupValueChanged(key, value);
        }
    }

    public boolean getBoolean(String key) {
        Boolean value = values.get(key);
        // A key never put reads as false.
        return value != null && value;
    }

    /** Tells a newly added cover every value put so far. */
    void replayTo(BaseCover cover) {
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            cover.onGroupValueChanged(entry.getKey(), entry.getValue());
        }
    }
}
