/*
 * Shows full photos loaded from their files, each with a zoom touch listener. When a record has a
 * pose image, a slider reveals that image as an overlay on the photo. The activity must be a
 * PhotosActivity, because each bind reads its photoHeight and nightMode to size the decode and
 * pick slider colors.
 */
package app.search;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;

import app.ui.PoseImageCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.models.Record;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import androidx.appcompat.app.AppCompatActivity;
import gesture.GestureConfig;
import holders.PhotoViewHolder;
import com.squareup.picasso.Picasso;
import android.view.View;
import android.view.ViewGroup;
import touch.TouchState;
import touch.ZoomTouchListener;

public final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppCompatActivity activity;
    public final List<Record> records;

    public PhotoAdapter(ArrayList<Record> arrayList, AppCompatActivity activityRef) {
        this.records = arrayList;
        this.activity = activityRef;
    }

    @Override // recycler.ListAdapter
    public int getItemCount() {
        return this.records.size();
    }

    @Override // recycler.ListAdapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        Record record = this.records.get(i);
        // The slider is reset to 0 on every bind so a recycled row does not keep the reveal
        // position of the photo it showed before.
        photoHolder.slider.setValue(0.0F);
        photoHolder.slider.addOnChangeListener(new SliderClipListener(photoHolder));
        RequestCreator photoCreator = Picasso.get().load(new File(record.getOgFilePath())).error(R.drawable.error_img).placeholder(R.color.gray);
        PhotosActivity photosActivity = (PhotosActivity) this.activity;
        // The height is downsampled only when the activity has a positive photoHeight. For
        // example, 3000 becomes 750, 4500 becomes 1500 and 6000 becomes 3000, while 9000 stays
        // unchanged.
        if (photosActivity.photoHeight > 0) {
            int imageHeight = photosActivity.photoHeight;
            if (imageHeight < 4000) {
                imageHeight /= 4;
            } else if (imageHeight < 5000) {
                imageHeight /= 3;
            } else if (imageHeight < 8000) {
                imageHeight /= 2;
            }
            // A width of 0 makes Picasso scale the width in proportion to the height, and
            // onlyScaleDown stops smaller images from being enlarged.
            photoCreator.resize(0, imageHeight);
            photoCreator.onlyScaleDown();
        }
        photoCreator.into(photoHolder.photo);
        GestureConfig gestureConfig = new GestureConfig(21, this.activity);
        TouchState touchState = new TouchState();
        touchState.active = false;
        // The view is checked before the zoom listener is built, and the exception message names
        // the failure if it is missing.
        if (photoHolder.photo == null) {
            throw new IllegalArgumentException("Target view must not be null");
        }
        ZoomTouchListener zoom = new ZoomTouchListener(gestureConfig, photoHolder.photo, touchState);
        photoHolder.photo.setOnTouchListener(zoom);
        if (record.getPoseImage() != null) {
            // INVISIBLE hides the overlay while it loads but keeps its layout space. The callback
            // receives the adapter and the holder when the load ends.
            photoHolder.poseImage.setVisibility(View.INVISIBLE);
            Picasso.get().load(record.getPoseImage()).error(R.drawable.error_img).placeholder(R.color.placeholder_pose_color).into(photoHolder.poseImage, new PoseImageCallback(this, photoHolder, 11));
        } else {
            // Without a pose image there is nothing to reveal, so the slider and the overlay are
            // both removed from the layout.
            photoHolder.slider.setVisibility(View.GONE);
            photoHolder.poseImage.setVisibility(View.GONE);
        }
        // 32 matches Configuration.UI_MODE_NIGHT_YES, and in that case the inactive track is drawn
        // darker.
        photoHolder.slider.setTrackInactiveTintList(photosActivity.nightMode == 32 ? ColorStateList.valueOf(Color.GRAY) : ColorStateList.valueOf(Color.LTGRAY));
        photoHolder.slider.setTrackActiveTintList(ColorStateList.valueOf(Color.LTGRAY));
        photoHolder.slider.setCustomThumbDrawable(this.activity.getDrawable(R.drawable.slider_handle4));
        photoHolder.slider.setThumbRadius(40);
    }

    @Override // recycler.ListAdapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.photo_item, recyclerView, false));
        RoundedCornersTransformation cornerTransform = new RoundedCornersTransformation(0, 0);
        return photoViewHolder;
    }

    @Override // recycler.ListAdapter
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }
}
