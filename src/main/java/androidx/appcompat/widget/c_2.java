package androidx.appcompat.widget;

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
import app.search.PoseAdapter2;
import app.search.ThumbnailPhotoAdapter;

/**
 * Click listener whose job is chosen by the kind given at construction. 2: the main shutter in its
 * "selected" state (a = MainActivity, b = the shown pose), which puts the pose into try mode.
 * 3 and 4: a detail dialog's report link (a = PoseAdapter or BigPoseAdapter, b = the pose).
 * 5: a photo thumbnail (a = ThumbnailPhotoAdapter, b = its Record). 6: a pose in the main strip
 * (a = PoseAdapter2, b = the pose).
 */
public final class c_2 implements View.OnClickListener {
    public final int kind;
    public final Object a;
    public final Object b;

    public c_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    /**
     * The report screen gets the pose's id and image URL as contentId and link.
     */
    public static void report(Context context, PoseModel pose) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("contentId", pose.getId());
        intent.putExtra("link", pose.getImage());
        context.startActivity(intent);
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
                // The pose is already shown, so showPose takes its try-mode branch.
                ((MainActivity) this.a).showPose((PoseModel) this.b);
                return;
            case 3:
                report(((PoseAdapter) this.a).activity, (PoseModel) this.b);
                return;
            case 4:
                report(((BigPoseAdapter) this.a).host.requireActivity(), (PoseModel) this.b);
                return;
            case 5:
                PhotosActivity activity = (PhotosActivity) ((ThumbnailPhotoAdapter) this.a).activity;
                Record record = (Record) this.b;
                // Only the tapped record stays selected; the strip redraws its margins.
                for (Record each : activity.records) {
                    each.setSelected(false);
                }
                record.setSelected(true);
                activity.selectedIndex = activity.records.indexOf(record);
                activity.thumbnailAdapter.notifyDataSetChanged();
                activity.showPhoto(record);
                return;
            case 6:
                ((MainActivity) ((PoseAdapter2) this.a).activity).showPose((PoseModel) this.b);
                return;
        }
    }
}
