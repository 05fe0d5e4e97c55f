/*
 * Keeps one LiveEvent per string key in a process-wide singleton, made on the first with call for
 * that key.
 */
package unnamed;

import com.fenvaro.video.ui.widget.livedatabus.LiveEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event bus: one non-sticky LiveEvent per key.
 */
public final class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, LiveEvent<Object>> events = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> LiveEvent<T> with(String key, Class<T> type) {
        LiveEvent<Object> event = events.get(key);
        if (event == null) {
            event = new LiveEvent<Object>() {
            };
            events.put(key, event);
        }
        return (LiveEvent<T>) event;
    }
}
