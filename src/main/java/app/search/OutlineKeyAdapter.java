/*
 * Lists recognitions as labelled rows, each with a purple remove icon. Tapping the icon goes to
 * RemoveRecordClickListener, which removes the item from records in place and notifies this
 * adapter of the removal.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;

import java.util.List;

import colors.ColorResolver;
import holders.OutlineKeyViewHolder;
import detection.Recognition;
import android.view.ViewGroup;
import sync.SharedLock;

public final class OutlineKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<Recognition> records;

    /**
     * The context is kept as a plain Context, but RemoveRecordClickListener casts it to
     * MainActivity, so the activity passed here must be that class.
     */
    public OutlineKeyAdapter(List<Recognition> list, FragmentActivity context) {
        this.records = list;
        this.context = context;
    }

    @Override // recycler.ListAdapter
    public int getItemCount() {
        return this.records.size();
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        OutlineKeyViewHolder keyHolder = (OutlineKeyViewHolder) holder;
        Recognition recognition = this.records.get(i);
        keyHolder.label.setText(recognition.title);
        Object lock = SharedLock.lock;
        // The color is resolved again on every bind, and each icon receives the same tint.
        int purpleColor = ColorResolver.getColor(this.context, R.color.purple);
        keyHolder.removeIcon.setColorFilter(purpleColor);
        // The listener keeps the holder rather than the index, so the row's position is looked up
        // when the icon is clicked.
        keyHolder.removeIcon.setOnClickListener(new RemoveRecordClickListener(this, recognition, keyHolder));
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return new OutlineKeyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.outline_key_item, recyclerView, false));
    }
}
