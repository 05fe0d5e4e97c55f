/*
 * Shows a list of VideoItems from the VideoViewModel that the activity shares, choosing the filter
 * from the fragment's arguments: a folder id, a raw WHERE clause, or neither. A tap hands the
 * whole current list and the tapped index to VideoPlayLauncher. A long press opens a single-item
 * action mode, whose action item opens PrivateVideosActivity with that video and then closes the
 * mode. The list is queried again on every resume.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;

import com.fenvaro.video.ui.activity.PrivateVideosActivity;
import com.nimblesoft.equalizervideo.R;

/**
 * The video list: all videos, one folder's, or those a WHERE clause picks. A long press starts
 * selection mode, whose action moves the video to the private videos.
 */
public class VideoListFragment extends LibraryListFragment {

    public static final String TAG = "VideoListFragment";

    /**
     * These are the argument keys, and when both are present the folder key wins because it is
     * checked first.
     */
    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_QUERY = "query";

    private VideoViewModel viewModel;
    private RowAdapter<VideoItem> adapter;
    private ActionMode actionMode;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    public static VideoListFragment newFolderInstance(long folderId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_FOLDER_ID, folderId);
        fragment.setArguments(args);
        return fragment;
    }

    public static VideoListFragment newQueryInstance(String where) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, where);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        adapter = RowAdapter.forVideos(this::onVideoClick, this::startSelection);
        adapter.attachTo(view);
        View emptyView = view.findViewById(R.id.emptyView);
        // The view model belongs to the activity, so a filter set here also changes the list that
        // other screens of the same activity observe.
        viewModel = VideoViewModel.of(requireActivity());
        Bundle args = getArguments();
        // With no arguments setFilter is not called, so the view model keeps whatever filter it
        // last had, which is not necessarily all videos.
        if (args != null && args.containsKey(ARG_FOLDER_ID)) {
            // The id is bound as a parameter, giving WHERE folder_id = ? with the folder id as its
            // only argument.
            viewModel.setFilter("folder_id = ?", new Object[]{args.getLong(ARG_FOLDER_ID)});
        } else if (args != null && args.containsKey(ARG_QUERY)) {
            // The clause is used as given with null arguments, so it must not contain ?
            // placeholders.
            viewModel.setFilter(args.getString(ARG_QUERY), null);
        }
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        // The empty view shows only while the list has no items.
        viewModel.getVideoList().observe(getViewLifecycleOwner(), videos -> {
            adapter.setItems(videos);
            emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Videos moved to the private list elsewhere leave this one.
        viewModel.refreshVideos();
    }

    private void onVideoClick(int position) {
        // The position indexes the adapter's current items, which is the list the user sees.
        VideoPlayLauncher.play(requireActivity(), adapter.getItems(), position);
    }

    private void startSelection(int position) {
        // Only one selection runs at a time, so a long press while the mode is open is ignored.
        if (actionMode != null) {
            return;
        }
        // The video is captured now, so the action still targets it even if the list is refreshed
        // while the mode is open.
        final VideoItem video = adapter.getItems().get(position);
        final BaseActivity activity = (BaseActivity) requireActivity();
        actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_selection, menu);
                mode.setTitle(video.getTitle());
                activity.onSelectionModeChanged(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu needs no update after it is created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Every action item does the same thing here. The video travels as a Parcelable
                // extra under the key video.
                startActivity(new Intent(activity, PrivateVideosActivity.class).putExtra("video", video));
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field lets the next long press start a new mode, and the activity
                // learns that selection has ended however the mode was closed.
                actionMode = null;
                activity.onSelectionModeChanged(false);
            }
        });
    }
}
