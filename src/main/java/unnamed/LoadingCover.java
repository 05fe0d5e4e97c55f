/*
 * Shows the loading bar only while the player is preparing; it checks the state on each
 * state-change event and hides the bar in every other state.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.nimblesoft.equalizervideo.R;

/**
 * A spinner while the player prepares.
 */
public class LoadingCover extends BaseCover {

    public LoadingCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_loading, null);
    }

    @Override
    protected void onPlayerEvent(int code, Bundle extras) {
        if (code == PlaybackController.EVENT_STATE_CHANGED) {
            boolean preparing = getPlayer().getPlayerState() == PlaybackController.STATE_PREPARING;
            getView().findViewById(R.id.loading_bar).setVisibility(preparing ? View.VISIBLE : View.GONE);
        }
    }
}
