/*
 * Drives the error text from player events. An error event fills in the error's what code and
 * shows the text. A state change into preparing hides it again, and other events leave it as it
 * is.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nimblesoft.equalizervideo.R;

/**
 * The error text: shown on a player error, hidden when the next item starts preparing.
 */
public class ErrorCover extends BaseCover {

    public ErrorCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_error, null);
    }

    @Override
    protected void onPlayerEvent(int code, Bundle extras) {
        // getView inflates the layout on first use, so the text view exists even for the first
        // event.
        TextView errorText = getView().findViewById(R.id.error_text);
        if (code == PlaybackController.EVENT_ERROR) {
            errorText.setText(context.getString(R.string.engine_error, extras.getInt("what")));
            errorText.setVisibility(View.VISIBLE);
        } else if (code == PlaybackController.EVENT_STATE_CHANGED
                && getPlayer().getPlayerState() == PlaybackController.STATE_PREPARING) {
            errorText.setVisibility(View.GONE);
        }
    }
}
