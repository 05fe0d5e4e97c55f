package unnamed;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nimblesoft.equalizervideo.R;

/**
 * The private videos, shown once the PIN screen on top of them reports success.
 */
public class PrivateVideosFragment extends Fragment {

    public static final String TAG = "PrivateVideosFragment";

    private RowAdapter<VideoItem> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        adapter = new RowAdapter<>((video, title, subtitle) -> {
            title.setText(video.getTitle());
            subtitle.setText(Formatter.formatShortFileSize(requireContext(), video.getSize()));
        }, this::onVideoClick, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        VideoViewModel viewModel = new ViewModelProvider(requireActivity(),
                new VideoViewModel.Factory(requireActivity().getApplication())).get(VideoViewModel.class);
        viewModel.getPrivateList().observe(getViewLifecycleOwner(), adapter::setItems);
        LiveDataBus.get().with("pin_setup", Boolean.class).observe(getViewLifecycleOwner(), unlocked -> {
            if (unlocked != null && unlocked) {
                viewModel.refreshPrivate();
            }
        });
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
