package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A view layered over the picture: it hears player events, group values and the playing clock,
 * and sends control actions to the page through the controller.
 */
public abstract class BaseCover {

    protected final Context context;
    /**
     * Set by the cover manager when the cover is added; null before that.
     */
    GroupValue groupValue;
    private View view;

    public BaseCover(Context context) {
        this.context = context;
    }

    protected abstract View onCreateView(Context context);

    public final View getView() {
        // Created on first use and kept, so onCreateView runs once for each cover.
        if (view == null) {
            view = onCreateView(context);
        }
        return view;
    }

    /** 0 lies under every other cover, 1 (the default) above. */
    protected int getLevel() {
        // DefaultCoverManager places only levels 0 and 1.
        return 1;
    }

    protected void onPlayerEvent(int code, Bundle extras) {
    }

    protected void onGroupValueChanged(String key, boolean value) {
    }

    /** About once a second while playing, when the group value is_enable_timer_update is set. */
    protected void onTimerUpdate(int position, int duration) {
    }

    protected final PlaybackController getPlayer() {
        return PlaybackController.getInstance(context);
    }

    protected final GroupValue getGroupValue() {
        return groupValue;
    }

    protected final void sendAction(int code, Bundle bundle) {
        getPlayer().dispatchControlAction(code, bundle);
    }

    /** Sends an action whose bundle carries one boolean. */
    protected final void sendAction(int code, String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, value);
        sendAction(code, bundle);
    }
}
