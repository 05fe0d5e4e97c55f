/*
 * Base for the library's list fragments: it inflates the shared list layout, and subclasses such
 * as FolderListFragment fill it in onViewCreated.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nimblesoft.equalizervideo.R;

/**
 * A list screen of the library: its view is fragment_list.
 */
public abstract class LibraryListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }
}
