/*
 * Lists the private table's videos through VideoViewModel, passes the shown list and the tapped
 * position to VideoPlayLauncher, and stacks a PinCodeFragment over the list on first creation.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nimblesoft.equalizervideo.R;

/**
 * The private videos, shown once the PIN screen on top of them reports success.
 */
public class PrivateVideosFragment extends LibraryListFragment {

    public static final String TAG = "PrivateVideosFragment";

    private RowAdapter<VideoItem> adapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        adapter = RowAdapter.forVideos(this::onVideoClick, null);
        adapter.attachTo(view);
        VideoViewModel viewModel = VideoViewModel.of(requireActivity());
        viewModel.getPrivateList().observe(getViewLifecycleOwner(), adapter::setItems);
        // A true on the "pin_setup" bus reloads the list; null and false are ignored.
        LiveDataBus.get().with("pin_setup", Boolean.class).observe(getViewLifecycleOwner(), unlocked -> {
            if (unlocked != null && unlocked) {
                viewModel.refreshPrivate();
            }
        });
        // After recreation the fragment manager restores the PIN fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getParentFragmentManager().beginTransaction()
                    .add(R.id.pinContainer, new PinCodeFragment(), PinCodeFragment.TAG)
                    .commit();
        }
    }

    private void onVideoClick(int position) {
        VideoPlayLauncher.play(requireActivity(), adapter.getItems(), position);
    }
}
