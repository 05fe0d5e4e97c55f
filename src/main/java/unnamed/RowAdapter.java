/*
 * A generic list adapter whose Binder fills each row's two TextViews, so one class serves any item
 * type; forVideos supplies a binder for VideoItem. setItems swaps the list and redraws all rows,
 * and click callbacks receive the row's adapter position at the moment of the click.
 */
package unnamed;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nimblesoft.equalizervideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title-and-subtitle rows of the library lists.
 */
public class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {

    public interface Binder<T> {
        void bind(T item, TextView title, TextView subtitle);
    }

    public interface OnRowClick {
        void onRowClick(int position);
    }

    private final Binder<T> binder;
    private final OnRowClick onClick;
    private final OnRowClick onLongClick;
    private List<T> items = new ArrayList<>();

    public RowAdapter(Binder<T> binder, OnRowClick onClick, OnRowClick onLongClick) {
        this.binder = binder;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
    }

    /** Rows of videos: the title over the file size. */
    public static RowAdapter<VideoItem> forVideos(OnRowClick onClick, OnRowClick onLongClick) {
        // The size is shown as a short human-readable file size, such as 1.2 MB, in the context's
        // locale.
        return new RowAdapter<>((video, title, subtitle) -> {
            title.setText(video.getTitle());
            subtitle.setText(Formatter.formatShortFileSize(title.getContext(), video.getSize()));
        }, onClick, onLongClick);
    }

    /** Shows the rows in the list of a fragment_list view. */
    public void attachTo(View listView) {
        // The given view must contain a RecyclerView with the id recyclerView.
        RecyclerView recyclerView = listView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        recyclerView.setAdapter(this);
    }

    public void setItems(List<T> items) {
        // The list is kept as given, and getItems returns that same list, so a caller indexing it
        // by position sees the rows on screen.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        binder.bind(items.get(position), holder.title, holder.subtitle);
        // Listeners are reset on every bind so that a recycled row reports its new position, read
        // at click time.
        holder.itemView.setOnClickListener(v -> onClick.onRowClick(holder.getAdapterPosition()));
        // Null removes any earlier long-click listener; returning true consumes the press so that
        // the click does not fire too.
        holder.itemView.setOnLongClickListener(onLongClick == null ? null : v -> {
            onLongClick.onRowClick(holder.getAdapterPosition());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
        }
    }
}
