/*
 * Makes the clicked pose the only selected pose in its list, refreshes the old and new rows,
 * closes the sheet that holds the list and asks MainActivity to show the pose, then dismisses the
 * dialog. Kind 0 works on a BigPoseAdapter inside the gallery sheet, and any other kind works on a
 * PoseAdapter inside the suggestion sheet.
 */
package app.search;

import android.view.View;

import com.evtarix.MainActivity;
import com.evtarix.SheetItemListener;
import com.evtarix.models.PoseModel;

import androidx.appcompat.app.AlertDialog;
import app.ui.GallerySheetFragment;
import androidx.recyclerview.widget.RecyclerView;

public final class PoseSelectClickListener implements View.OnClickListener {
    public final RecyclerView.Adapter adapter;
    public final AlertDialog dialog;
    public final PoseModel pose;
    public final int position;
    public final int kind;

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // This stays 0 when no pose was selected, so row 0 is refreshed as well in that case.
        int oldSelectedPos = 0;
        switch (this.kind) {
            case 0:
                BigPoseAdapter adapter = (BigPoseAdapter) this.adapter;
                int i = 0;
                // The scan stops at the first selected pose, so it relies on at most one pose
                // being selected at a time.
                while (true) {
                    if (i >= adapter.poses.size()) {
                        break;
                    } else if (((PoseModel) adapter.poses.get(i)).isSelected()) {
                        ((PoseModel) adapter.poses.get(i)).setSelected(false);
                        oldSelectedPos = i;
                        break;
                    } else {
                        i++;
                    }
                }
                this.pose.setSelected(true);
                // When the clicked row was already the selected one, both calls refresh the same
                // position.
                adapter.notifyItemChanged(this.position);
                adapter.notifyItemChanged(oldSelectedPos);
                if (adapter.selectionListener != null) {
                    // The listener's target must be a GalleryKeyAdapter whose host is the gallery
                    // sheet, otherwise these casts throw.
                    GallerySheetFragment fragment = (GallerySheetFragment) ((GalleryKeyAdapter) adapter.selectionListener.target).host;
                    fragment.dismiss();
                    ((MainActivity) fragment.getActivity()).showPose(this.pose);
                }
                this.dialog.dismiss();
                return;
            default:
                PoseAdapter poseAdapter = (PoseAdapter) this.adapter;
                int i2 = 0;
                while (true) {
                    if (i2 >= poseAdapter.poses.size()) {
                        break;
                    } else if (((PoseModel) poseAdapter.poses.get(i2)).isSelected()) {
                        ((PoseModel) poseAdapter.poses.get(i2)).setSelected(false);
                        oldSelectedPos = i2;
                        break;
                    } else {
                        i2++;
                    }
                }
                this.pose.setSelected(true);
                poseAdapter.notifyItemChanged(this.position);
                poseAdapter.notifyItemChanged(oldSelectedPos);
                if (poseAdapter.itemListener != null) {
                    MainActivity.SuggestionSheet bottomSuggestionSheet = ((SheetItemListener) poseAdapter.itemListener).sheet;
                    // The flag is set before dismiss is called on the sheet.
                    bottomSuggestionSheet.resetAdapter = true;
                    bottomSuggestionSheet.dismiss();
                    ((MainActivity) bottomSuggestionSheet.getActivity()).showPose(this.pose);
                }
                this.dialog.dismiss();
                return;
        }
    }

    /**
     * The adapter must match kind: a BigPoseAdapter for kind 0 and a PoseAdapter otherwise.
     */
    public PoseSelectClickListener(RecyclerView.Adapter listAdapter, PoseModel poseModel, int i, AlertDialog appDialog, int i2) {
        this.kind = i2;
        this.adapter = listAdapter;
        this.pose = poseModel;
        this.position = i;
        this.dialog = appDialog;
    }
}
