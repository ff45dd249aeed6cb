/*
 * Routes taps from several screens to their actions. The kind picks a branch in onClick, which
 * casts host to the type that branch expects and item to the tapped model, so a mismatched host or
 * item fails with ClassCastException when tapped. Kinds outside 2 to 6 fall through the switch and
 * do nothing. Report taps go through the static report helper, which other code can also call
 * directly.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evtarix.MainActivity;
import com.evtarix.PhotosActivity;
import com.evtarix.ReportActivity;
import com.evtarix.models.PoseModel;
import com.evtarix.models.Record;

import app.search.BigPoseAdapter;
import app.search.PoseAdapter;
import app.search.PoseStripAdapter;
import app.search.ThumbnailPhotoAdapter;

/**
 * Click listener whose job is chosen by the kind given at construction. 2: the main shutter in its
 * "selected" state (host = MainActivity, item = the shown pose), which puts the pose into try mode.
 * 3 and 4: a detail dialog's report link (host = PoseAdapter or BigPoseAdapter, item = the pose).
 * 5: a photo thumbnail (host = ThumbnailPhotoAdapter, item = its Record). 6: a pose in the main
 * strip (host = PoseStripAdapter, item = the pose).
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object host;
    public final Object item;

    public ItemClickListener(int kind, Object host, Object item) {
        this.kind = kind;
        this.host = host;
        this.item = item;
    }

    /**
     * The report screen gets the pose's id and image URL as contentId and link.
     */
    public static void report(Context context, PoseModel pose) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("contentId", pose.getId());
        intent.putExtra("link", pose.getImage());
        // Starts the activity from the given context: kind 3 passes the PoseAdapter's activity and
        // kind 4 the activity of BigPoseAdapter's host.
        context.startActivity(intent);
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                // The pose is already shown, so showPose takes its try-mode branch.
                ((MainActivity) this.host).showPose((PoseModel) this.item);
                return;
            case 3:
                report(((PoseAdapter) this.host).activity, (PoseModel) this.item);
                return;
            case 4:
                report(((BigPoseAdapter) this.host).host.requireActivity(), (PoseModel) this.item);
                return;
            case 5:
                PhotosActivity activity = (PhotosActivity) ((ThumbnailPhotoAdapter) this.host).activity;
                Record record = (Record) this.item;
                // Only the tapped record stays selected; the strip redraws its margins.
                for (Record each : activity.records) {
                    each.setSelected(false);
                }
                record.setSelected(true);
                // indexOf matches by equals, so selectedIndex lands on the tapped record's place
                // in the shared list.
                activity.selectedIndex = activity.records.indexOf(record);
                activity.thumbnailAdapter.notifyDataSetChanged();
                // showPhoto jumps the main list to this record, because the user cannot scroll
                // that list.
                activity.showPhoto(record);
                return;
            case 6:
                ((MainActivity) ((PoseStripAdapter) this.host).activity).showPose((PoseModel) this.item);
                return;
        }
    }
}
