/*
 * Runs a UI helper ahead of creation and serves the shared options menu. The switch item flips the
 * stored is_video preference and swaps the fragment in fragmentContainer for a video or folder
 * list. It then tells subclasses through onVideoModeChanged and rebuilds the menu so the item's
 * title follows. The sort item opens a single-choice dialog whose pick is saved under video_sort
 * and posted on the bus. The home button finishes the page.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.nimblesoft.equalizervideo.R;

import java.util.Arrays;

/**
 * Base of the library screens: the main menu's Videos/Folders switch and Sort, and the hooks the
 * screens override.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so whatever it sets on the activity is in place when the
        // superclass builds the window.
        UiHelper.readTheme(this);
        super.onCreate(savedInstanceState);
    }

    /** Called when a list enters (true) or leaves (false) selection mode. */
    public void onSelectionModeChanged(boolean isShow) {
    }

    /** Called after the menu switched between the video list (true) and the folder list. */
    public void onVideoModeChanged(boolean isVideo) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem switchItem = menu.findItem(R.id.action_switch);
        if (switchItem != null) {
            // The title names the mode the item switches to, not the current one.
            switchItem.setTitle(isVideoMode() ? R.string.menu_switch_to_folders : R.string.menu_switch_to_videos);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_switch) {
            // The stored mode defaults to true, so a first tap with nothing stored switches to the
            // folder list.
            boolean isVideo = !isVideoMode();
            PreferenceHelper.getInstance(this).edit().putBoolean("is_video", isVideo).apply();
            Fragment fragment = isVideo ? VideoListFragment.newInstance() : FolderListFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment,
                            getString(isVideo ? R.string.video_fragment_tag : R.string.folder_title))
                    .commit();
            // Subclasses hear the new mode only after the replace commit is queued.
            // invalidateOptionsMenu then reruns onPrepareOptionsMenu to retitle the switch item.
            onVideoModeChanged(isVideo);
            invalidateOptionsMenu();
            return true;
        } else if (id == R.id.action_sort) {
            showSortDialog();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isVideoMode() {
        return PreferenceHelper.getInstance(this).getBoolean("is_video", true);
    }

    /** Lets the user pick an order; it is saved as video_sort and posted on the bus. */
    private void showSortDialog() {
        final String[] orders = getResources().getStringArray(R.array.sort_orders);
        final SharedPreferences preferences = PreferenceHelper.getInstance(this);
        // The stored order's index in sort_orders marks the checked row. With nothing stored it
        // falls back to the first row, and a stored value missing from the array gives -1, which
        // checks no row.
        int checked = Arrays.asList(orders).indexOf(preferences.getString("video_sort", orders[0]));
        new AlertDialog.Builder(this)
                .setTitle(R.string.sort_title)
                .setSingleChoiceItems(R.array.sort_names, checked, (dialog, which) -> {
                    // which indexes sort_orders, so sort_names must list the same orders in the
                    // same sequence.
                    preferences.edit().putString("video_sort", orders[which]).apply();
                    LiveDataBus.get().with("video_sort_changed", String.class).setValue(orders[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
