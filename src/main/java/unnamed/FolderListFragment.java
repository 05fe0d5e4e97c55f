/*
 * Lists the library's folders from the shared VideoViewModel through a RowAdapter, and a tap opens
 * FolderDetailsActivity for that folder. The showCount flag is kept in the fragment's arguments so
 * it survives recreation, and it decides whether each subtitle shows the video count or the path.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvaro.video.ui.activity.FolderDetailsActivity;
import com.nimblesoft.equalizervideo.R;

/**
 * The folder list; a tap opens the folder's videos.
 */
public class FolderListFragment extends LibraryListFragment {

    private static final String ARG_SHOW_COUNT = "show_count";

    private RowAdapter<FolderItem> adapter;

    /** showCount: whether each row shows its folder's number of videos. */
    public static FolderListFragment newInstance(boolean showCount) {
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_COUNT, showCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        boolean showCount = requireArguments().getBoolean(ARG_SHOW_COUNT);
        // Binds each row's title to the folder name and its subtitle to the count or the path;
        // taps go to openFolder.
        adapter = new RowAdapter<>((folder, title, subtitle) -> {
            title.setText(folder.name);
            subtitle.setText(showCount ? getString(R.string.folder_video_count, folder.videoCount) : folder.path);
        }, this::openFolder, null);
        adapter.attachTo(view);
        VideoViewModel viewModel = VideoViewModel.of(requireActivity());
        if (viewModel.getFolderList().getValue() == null) {
            // A page that did not load the library, such as a folder's, reads the saved folders.
            viewModel.refreshFolders();
        }
        // Observing with the view lifecycle owner ends the subscription when the view is
        // destroyed; each new list replaces the adapter's items.
        viewModel.getFolderList().observe(getViewLifecycleOwner(), adapter::setItems);
    }

    private void openFolder(int position) {
        // The position indexes the adapter's current items, that is, the list the observer set
        // last.
        FolderItem folder = adapter.getItems().get(position);
        startActivity(new Intent(requireContext(), FolderDetailsActivity.class)
                .putExtra("folder_id", folder.id)
                .putExtra("folder_name", folder.name));
    }
}
