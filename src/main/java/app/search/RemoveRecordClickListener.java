/*
 * Removes one recognition from an OutlineKeyAdapter and notifies the adapter of the removal at the
 * row's current position. First it sets fromList on the MainActivity sheet.
 */
package app.search;

import android.view.View;

import com.evtarix.MainActivity;

import holders.OutlineKeyViewHolder;
import detection.Recognition;

public final class RemoveRecordClickListener implements View.OnClickListener {
    public final OutlineKeyAdapter adapter;
    public final OutlineKeyViewHolder holder;
    public final Recognition record;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ((MainActivity) this.adapter.context).sheet.fromList = true;
        this.adapter.records.remove(this.record);
        // The position is read at click time because earlier removals shift rows. It is -1
        // (NO_POSITION) if the holder is no longer bound.
        int position = this.holder.getAdapterPosition();
        this.adapter.notifyItemRemoved(position);
    }

    public RemoveRecordClickListener(OutlineKeyAdapter outlineKeyAdapter, Recognition recognition, OutlineKeyViewHolder outlineKeyViewHolder) {
        this.adapter = outlineKeyAdapter;
        this.record = recognition;
        this.holder = outlineKeyViewHolder;
    }
}
