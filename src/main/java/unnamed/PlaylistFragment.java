/*
 * Keeps its own row list, taken from the arguments in onCreate, and a selection index that
 * newInstance sets directly and onSaveInstanceState carries across recreation. The Adapter reads
 * both to bind titles and to colour the selected row. setSelection and onRemove change them and
 * notify the adapter only while a view exists. A row tap first moves the highlight and then
 * reports to the activity; a removal updates the list and the selection before the activity hears
 * of it.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nimblesoft.equalizervideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player page's playlist sheet: the titles, the playing one highlighted. A tap and a row's
 * remove button go to the hosting activity's Listener; a removed row also leaves this sheet.
 */
public class PlaylistFragment extends PlayerSheet {
    public static final String TAG = "PlaylistFragment";

    /** Implemented by the activity that shows the sheet. */
    public interface Listener {
        void onItemClick(int position);

        void onItemRemove(int position);
    }

    /**
     * Replaced in onCreate by the list from the arguments; rows removed in onRemove come out of
     * this list.
     */
    private List<VideoItem> items = new ArrayList<>();
    /**
     * Index of the highlighted row; when it is outside the list, no row is highlighted and nothing
     * is scrolled.
     */
    private int selection;
    /**
     * Null whenever there is no view, between onDestroyView and the next onCreateView.
     */
    private RecyclerView.Adapter<Holder> adapter;

    /** A sheet over a copy of the list, so removing rows here leaves the caller's list alone. */
    public static PlaylistFragment newInstance(List<VideoItem> list, int index, boolean landscape) {
        Bundle args = landscapeArgs(landscape);
        // A null list gives an empty sheet.
        args.putParcelableArrayList("list", list == null ? new ArrayList<>() : new ArrayList<>(list));
        PlaylistFragment fragment = new PlaylistFragment();
        fragment.setArguments(args);
        // The selection is a field, not an argument, so after recreation it comes back from the
        // "index" saved state instead.
        fragment.selection = index;
        return fragment;
    }

    /** Highlights the playing row; safe before the sheet is shown or after it closed. */
    public void setSelection(int position) {
        int old = selection;
        selection = position;
        if (adapter != null) {
            // Both the old and the new row are rebound so the highlight moves; an index outside
            // the list, such as -1, is skipped.
            for (int row : new int[]{old, position}) {
                if (row >= 0 && row < items.size()) {
                    adapter.notifyItemChanged(row);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<VideoItem> list = requireArguments().getParcelableArrayList("list");
        items = list != null ? list : new ArrayList<>();
        // On a fresh create the field already holds the value newInstance set.
        if (savedInstanceState != null) {
            selection = savedInstanceState.getInt("index");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", selection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_playlist, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.playlist_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
        if (selection >= 0 && selection < items.size()) {
            recyclerView.scrollToPosition(selection);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter lets later setSelection and onRemove calls update the state without
        // notifying a recycler that is gone.
        adapter = null;
    }

    private Listener listener() {
        // Null when the fragment is detached, so that getActivity is null, or when the activity
        // does not implement Listener.
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    private void onRemove(int position) {
        items.remove(position);
        // Keeps the highlight on the same video: with 5 rows and selection 2, removing row 0 gives
        // 1; removing row 2 itself leaves 2, now the next video; removing the selected last row 4
        // gives 3; removing the only row gives -1.
        if (position < selection || selection >= items.size()) {
            selection--;
        }
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
            // Rebinds every remaining row because the selected index may have shifted, and its
            // colour must follow it.
            adapter.notifyItemRangeChanged(0, items.size());
        }
        Listener listener = listener();
        if (listener != null) {
            // The activity gets the index the removed row had before it was removed.
            listener.onItemRemove(position);
        }
    }

    /**
     * Falls back from the title to the file name of the path, then to the last segment of the URI.
     */
    static String titleOf(VideoItem item) {
        if (item.getTitle() != null) {
            return item.getTitle();
        }
        return item.getPath() != null ? new File(item.getPath()).getName()
                : String.valueOf(Uri.parse(String.valueOf(item.getUri())).getLastPathSegment());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View remove;
        /**
         * The title colour from the layout, kept so that a recycled row which was highlighted can
         * be reset.
         */
        final ColorStateList defaultColor;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.playlist_title);
            remove = view.findViewById(R.id.playlist_remove);
            defaultColor = title.getTextColors();
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder = new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_playlist, parent, false));
            holder.itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while the row is being removed or the data is changing;
                // such taps are dropped.
                int position = holder.getAdapterPosition();
                Listener listener = listener();
                // Without a Listener the tap does nothing, not even highlighting.
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    setSelection(position);
                    listener.onItemClick(position);
                }
            });
            holder.remove.setOnClickListener(v -> {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // Removal needs no Listener; the row still leaves this sheet.
                    onRemove(position);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.title.setText(titleOf(items.get(position)));
            if (position == selection) {
                holder.title.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.playlist_selected));
            } else {
                holder.title.setTextColor(holder.defaultColor);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
