/*
 * Drives one of two lists: gallery sections, each holding its own nested horizontal
 * BigPoseAdapter, or keyword bubbles that slide in the first time each position appears. The kind
 * fixed at construction selects the holder type and host cast in every callback, so create, bind
 * and recycle must agree on it.
 */
package app.search;

import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.R;
import com.evtarix.models.GalleryModel;

import java.util.List;

import android.content.Context;
import app.ui.GallerySheetFragment;
import holders.GalleryViewHolder;
import holders.HistoryViewHolder;
import detection.Recognition;
import listeners.SelectionListener;
import android.view.ViewGroup;

/**
 * Serves two item layouts chosen by kind. With kind 0, host must be the gallery sheet and items
 * GalleryModel; with any other kind, host must be the activity and items Recognition. Any other
 * pairing fails on the casts.
 */
public final class GalleryKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starting at -1 lets position 0 animate on its first bind. The value only grows, so scrolling
     * back to earlier rows never replays their animation.
     */
    public int lastAnimatedPosition = -1;
    /**
     * This is a raw list, and each element is cast to the model type that matches kind at bind
     * time.
     */
    public final List items;
    // 0: gallery sections hosted by the gallery sheet; otherwise keyword bubbles hosted by the activity
    public final int kind;
    public final Object host;

    @Override // recycler.ListAdapter
    public int getItemCount() {
        switch (this.kind) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        CharSequence text;
        switch (this.kind) {
            case 0:
                GalleryViewHolder viewHolder = (GalleryViewHolder) holder;
                GalleryModel gallery = (GalleryModel) this.items.get(i);
                // Text is taken from the title first, then the keyword, and falls back to the
                // suggested string resource only when both are null.
                if (gallery.getTitle() != null) {
                    text = gallery.getTitle();
                } else {
                    text = gallery.getKeyword() != null ? gallery.getKeyword() : ((GallerySheetFragment) this.host).getText(R.string.suggested);
                }
                viewHolder.title.setText(text);
                final GallerySheetFragment fragment = (GallerySheetFragment) this.host;
                Context context = fragment.requireContext();
                // A new layout manager and a new BigPoseAdapter are created on every bind, so a
                // rebound section's nested list starts from its first item.
                viewHolder.recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                BigPoseAdapter adapter = new BigPoseAdapter(gallery.getPoses(), fragment);
                // PoseSelectClickListener casts this listener's target to GalleryKeyAdapter and
                // its host to the gallery sheet, so only kind 0 reaches here.
                adapter.selectionListener = new SelectionListener(3, this);
                viewHolder.recycler.setAdapter(adapter);
                return;
            default:
                HistoryViewHolder keyHolder = (HistoryViewHolder) holder;
                Recognition key = (Recognition) this.items.get(i);
                keyHolder.label.setText(key.title);
                PoseActionListener poseListener = new PoseActionListener(this, key, keyHolder, 4);
                keyHolder.button.setOnClickListener(poseListener);
                // The bubble background depends only on whether the recognition has any matches.
                keyHolder.bubble.setBackgroundResource(key.getMatches().isEmpty() ? R.drawable.white_bouble : R.drawable.yellow_boubble);
                // For example, binds at positions 0, 1 and 2 each animate and leave the value at
                // 2, so a later rebind of position 1 shows no slide-in.
                if (i > this.lastAnimatedPosition) {
                    // In this branch the host is cast to Context, which is why it must be the
                    // activity.
                    Animation animation = AnimationUtils.loadAnimation((Context) this.host, android.R.anim.slide_in_left);
                    keyHolder.itemView.startAnimation(animation);
                    this.lastAnimatedPosition = i;
                }
                return;
        }
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        switch (this.kind) {
            case 0:
                return new GalleryViewHolder(LayoutInflater.from(((GallerySheetFragment) this.host).requireContext()).inflate(R.layout.gallery_item, recyclerView, false));
            default:
                return new HistoryViewHolder(LayoutInflater.from((Context) this.host).inflate(R.layout.key_item, recyclerView, false));
        }
    }

    @Override // recycler.ListAdapter
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Stopping a running slide-in here keeps it from carrying over into the holder's next
        // bind.
        switch (this.kind) {
            case 0:
                ((GalleryViewHolder) holder).recycler.clearAnimation();
                return;
            default:
                ((HistoryViewHolder) holder).itemView.clearAnimation();
                return;
        }
    }

    public GalleryKeyAdapter(List items, Object obj, int i) {
        this.kind = i;
        this.items = items;
        this.host = obj;
    }
}
