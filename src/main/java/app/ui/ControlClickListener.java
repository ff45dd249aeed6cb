/*
 * One click listener class serves many controls on the main screen, choosing its behaviour from
 * the action code fixed at construction. The codes cover clearing the shown pose, opening the
 * gallery sheet, toggling a bookmark on the current pose, opening the photos screen, resetting
 * exposure, and taking a picture. They also cover returning from bookmarks to suggestions,
 * switching camera facing, toggling scanning, and expanding or collapsing the bottom panel. Any
 * other code builds and shows the pop-up menu. The branches read and write MainActivity fields
 * directly, so those views and objects must be set before a click arrives.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.otaliastudios.cameraview.controls.Facing;
import com.evtarix.MainActivity;
import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.models.BookmarkModel;

import androidx.appcompat.app.AlertDialog;
import util.VibrationUtil;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * This selects the branch in onClick: codes 0 to 11 each have a case, and anything else opens
     * the menu. Codes 5 and 6 behave identically, as do 10 and 11, so two controls can share one
     * behaviour.
     */
    public final int action;
    public final MainActivity activity;

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.pickButton.setVisibility(View.GONE);
                this.activity.clear.setVisibility(View.GONE);
                this.activity.imageSlider.setVisibility(View.INVISIBLE);
                this.activity.overlaySlider.setVisibility(View.INVISIBLE);

                // Clearing the pose also resets the adapter: the ready-to-try and selected indices
                // are consumed and pendingPosition becomes -1, so no item stays highlighted.
                this.activity.showPose(null);
                this.activity.selectedAdapter.notifyItemChanged(this.activity.selectedAdapter.consumeReadyToTryIndex());
                this.activity.selectedAdapter.notifyItemChanged(this.activity.selectedAdapter.consumeSelectedIndex());
                this.activity.selectedAdapter.pendingPosition = -1;

                // On Android 8.0 and later, the duration comes from VibrationUtil. Older versions
                // get a fixed 30 ms pulse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.activity.vibrator.vibrate(VibrationUtil.getDuration());
                } else {
                    this.activity.vibrator.vibrate(30);
                }

                return;
            case 1:
                // The gallery sheet is created on first tap and reused afterwards. It is shown
                // only when it is not already added.
                if (this.activity.gallerySheet == null) this.activity.gallerySheet = new GallerySheetFragment();
                GallerySheetFragment gallerySheet = this.activity.gallerySheet;
                if (!gallerySheet.isAdded()) {
                    gallerySheet.show(this.activity.getSupportFragmentManager(), gallerySheet.getTag());
                }
                return;
            case 2:
                // The button's tag records the bookmark state, "on" or "off", and the image
                // resource is swapped with it so the two stay in step. Both removing (by pose id)
                // and adding (a model built from the pose) read currentPose, so this branch
                // expects a pose to be shown.
                if (this.activity.pickButton.getTag() == "on") {
                    this.activity.pickButton.setTag("off");
                    this.activity.pickButton.setImageResource(R.drawable.bookmark_off);
                    this.activity.poseStorage.removeBookmark(this.activity.currentPose.getId());
                } else {
                    this.activity.pickButton.setTag("on");
                    this.activity.pickButton.setImageResource(R.drawable.bookmark_on);
                    this.activity.poseStorage.addBookmark(BookmarkModel.generateBy(this.activity.currentPose));
                }
                return;
            case 3:
                this.activity.startActivity(new Intent(this.activity, PhotosActivity.class));
                return;
            case 4:
                // Exposure is reset to zero and the label set to "0.0" directly. The DeferredTask
                // posted 2 s later hides the exposure layer only if the text still contains "0.0"
                // then, so an exposure change made in the meantime keeps the layer visible.
                this.activity.camera.setExposureCorrection(0f);
                this.activity.exposureText.setText("0.0");
                this.activity.exposureLayer.postDelayed(new DeferredTask(0, this), 2000);
                return;
            case 5:
                // Capture proceeds only when checkStoragePermission returns true. The picture is
                // then written under external storage by CameraEventListener.onPictureTaken.
                if (this.activity.checkStoragePermission()) this.activity.camera.takePicture();
                return;
            case 6:
                if (this.activity.checkStoragePermission()) this.activity.camera.takePicture();
                return;
            case 7:
                this.activity.cancelBookmark.setVisibility(View.GONE);
                // LoadItemsTask put the "bookmarked" label up; the strip holds suggestions again.
                this.activity.smartText.setText(R.string.suggested);
                // Paging restarts at 0 so loadSuggestions fetches from the first page of
                // suggestions.
                this.activity.currentPage = 0;
                // A short page seen earlier must not stop the see-all sheet's paging now.
                this.activity.allPosesLoaded = false;
                this.activity.loadSuggestions();
                return;
            case 8:
                // Any facing other than FRONT switches to FRONT, so only a front-facing camera
                // switches back to BACK.
                this.activity.camera.setFacing(this.activity.camera.getFacing() != Facing.FRONT ? Facing.FRONT : Facing.BACK);
                return;
            case 9:
                // The activity's scanStopped flag picks the direction, so repeated taps alternate.
                // This button passes true, while CameraEventListener passes false to the same
                // methods.
                if (this.activity.scanStopped) {
                    MainActivity.startScan(this.activity, true);
                } else {
                    this.activity.stopScan(true);
                }
                return;
            case 10:
                // isSuggestionShown picks the direction, so repeated taps alternate between
                // collapsing and expanding the panel.
                if (this.activity.isSuggestionShown) {
                    this.activity.collapseBottomPanel();
                } else {
                    this.activity.expandBottomPanel();
                }
                return;
            case 11:
                if (this.activity.isSuggestionShown) {
                    this.activity.collapseBottomPanel();
                } else {
                    this.activity.expandBottomPanel();
                }
                return;
            default:
                MainActivity mainActivity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                // The menu layout is inflated without a parent because the dialog hosts it. Its
                // four rows each get a MenuItemClickListener: code 0 for bookmarks, 1 for support,
                // 2 for about and 3 for upload.
                View inflate = ((LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_layout, null);
                builder.setView(inflate);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.menu_bookmark_layout);
                LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.menu_support_layout);
                LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.menu_about_layout);
                LinearLayout linearLayout4 = (LinearLayout) inflate.findViewById(R.id.menu_upload_layout);
                builder.setCancelable(true);
                AlertDialog menuDialog = builder.create();
                linearLayout.setOnClickListener(new MenuItemClickListener(mainActivity, menuDialog, 0));
                // The show and dismiss listeners hide the activity's "more" view while the menu is
                // open and restore it afterwards.
                menuDialog.setOnDismissListener(new MenuDismissListener(mainActivity));
                menuDialog.setOnShowListener(new MenuShowListener(mainActivity));
                linearLayout2.setOnClickListener(new MenuItemClickListener(mainActivity, menuDialog, 1));
                linearLayout3.setOnClickListener(new MenuItemClickListener(mainActivity, menuDialog, 2));
                linearLayout4.setOnClickListener(new MenuItemClickListener(mainActivity, menuDialog, 3));
                // A transparent background (color 0) lets the layout's own shapes show. Gravity 48
                // is Gravity.TOP, so the dialog sits at the top of the screen.
                menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                menuDialog.getWindow().setGravity(48);
                menuDialog.show();

                // This runs after show() so the rows are attached. They slide in 100 ms apart, in
                // the order bookmark, upload, support, about.
                mainActivity.slideInLayout(linearLayout, 0L);
                mainActivity.slideInLayout(linearLayout4, 100L);
                mainActivity.slideInLayout(linearLayout2, 200L);
                mainActivity.slideInLayout(linearLayout3, 300L);
                return;
        }
    }

    public ControlClickListener(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }
}
