/*
 * Shows a strip of small thumbnails loaded from record files, and adds horizontal margins around
 * each selected record. Each click hands the record to an ItemClickListener.
 */
package app.search;

import android.view.LayoutInflater;

import app.ui.ItemClickListener;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.evtarix.models.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import holders.ThumbnailViewHolder;
import com.squareup.picasso.Picasso;
import android.view.ViewGroup;

public final class ThumbnailPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity activity;
    /**
     * Read in onCreateViewHolder, so this stays 0 until the first row is created.
     */
    public int selectedMargin;
    public final List<Record> records;

    public ThumbnailPhotoAdapter(ArrayList<Record> arrayList, AppCompatActivity activityRef) {
        this.records = arrayList;
        this.activity = activityRef;
    }

    @Override // recycler.ListAdapter
    public int getItemCount() {
        return this.records.size();
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int i) {
        ThumbnailViewHolder holder = (ThumbnailViewHolder) itemHolder;
        Record record = this.records.get(i);
        // Both branches write the margins so that a recycled thumbnail drops the margin of a
        // previously selected record.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.thumbnail.getLayoutParams();
        if (record.isSelected()) {
            layoutParams.setMarginStart(this.selectedMargin);
            layoutParams.setMarginEnd(this.selectedMargin);
        } else {
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
        }
        // The decode is center-cropped to 50 by 50 and never enlarged, and it uses no placeholder
        // and no fade.
        Picasso.get().load(new File(record.getOgFilePath())).resize(50, 50).error(R.drawable.error_img).noPlaceholder().onlyScaleDown().centerCrop().noFade().into(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new ItemClickListener(5, this, record));
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        ThumbnailViewHolder thumbnailViewHolder = new ThumbnailViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.thumbnail_photo_item, recyclerView, false));
        this.selectedMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_selected_margin);
        return thumbnailViewHolder;
    }

    @Override // recycler.ListAdapter
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }
}
