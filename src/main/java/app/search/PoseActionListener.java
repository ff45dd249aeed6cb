/*
 * Handles clicks for pose lists and their detail dialogs, choosing its behaviour from the action
 * code fixed at construction. Codes 0 and 2 build a pose detail dialog, for a PoseAdapter or a
 * BigPoseAdapter, wire its close, body, try, bookmark and report views to further listeners, and
 * show it. Codes 1 and 3 are the bookmark toggles those dialogs install on their own bookmark
 * icon, so each dialog creates a second PoseActionListener. Any other code removes a Recognition
 * from a GalleryKeyAdapter and restarts loading when the list empties. Each branch casts adapter,
 * target and data, so the constructor arguments must match the code or the click fails with
 * ClassCastException.
 */
package app.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.GallerySheetFragment;
import app.ui.ItemClickListener;

import com.evtarix.MainActivity;
import com.evtarix.R;
import com.evtarix.models.BookmarkModel;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.MemoryPolicy;

import enums.Orientation;

import holders.HistoryViewHolder;
import holders.PoseViewHolder;

import com.squareup.picasso.Picasso;

import detection.Recognition;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public final class PoseActionListener implements View.OnClickListener {

  /**
   * Selects the onClick branch: 0 and 2 open detail dialogs, 1 and 3 toggle bookmarks, and any
   * other value removes a history entry.
   */
  public final int action;
  public final RecyclerView.Adapter adapter;
  /**
   * Either the bookmark ImageView (codes 1 and 3) or the view holder whose adapter position is
   * read (codes 0, 2 and the default).
   */
  public final Object target;
  /**
   * A PoseModel for codes 0 to 3, and a Recognition for the default removal.
   */
  public final Object data;

  /**
   * Constructor for a bookmark button
   */
  public PoseActionListener(RecyclerView.Adapter adapter, ImageView target, PoseModel data, int action) {
    this.action = action;
    this.adapter = adapter;
    this.target = target;
    this.data = data;
  }

  /**
   * Constructor for a list item
   */
  public PoseActionListener(RecyclerView.Adapter adapter, Object data, RecyclerView.ViewHolder viewHolder, int action) {
    this.action = action;
    this.adapter = adapter;
    this.data = data;
    this.target = viewHolder;
  }

  @Override
  public final void onClick(View view) {
    switch (action) {
      // Pose detail dialog from PoseAdapter
      case 0: {
        PoseAdapter pose_adapter = (PoseAdapter) adapter;
        PoseModel pose_item = (PoseModel) data;
        // The row position is captured when the dialog opens and handed to the try button's
        // listener, so that listener works with the index the row had at this moment.
        int pose_position = ((PoseViewHolder) target).getAdapterPosition();

        // The activity held by the adapter supplies the dialog context, the inflater, the
        // resources and, cast to MainActivity, the bookmark storage.
        AppCompatActivity pose_activity = pose_adapter.activity;
        AlertDialog.Builder pose_builder = new AlertDialog.Builder(pose_activity);
        LayoutInflater pose_inflater = (LayoutInflater) pose_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pose_view = pose_inflater.inflate(R.layout.pose_detail_dialog, null);
        pose_builder.setView(pose_view);

        ImageView pose_image = pose_view.findViewById(R.id.detail_dialog_image);
        TextView pose_report = pose_view.findViewById(R.id.detail_dialog_report);
        TextView pose_credit = pose_view.findViewById(R.id.detail_dialog_credit);
        RelativeLayout pose_image_layout = pose_view.findViewById(R.id.detail_dialog_image_layout);
        Button pose_try_button = pose_view.findViewById(R.id.detail_dialog_try);
        ImageView pose_close_button = pose_view.findViewById(R.id.detail_dialog_close);
        ImageView pose_bookmark_button = pose_view.findViewById(R.id.detail_dialog_bookmark);
        RelativeLayout pose_body_layout = pose_view.findViewById(R.id.detail_dialog_layout);

        int pose_offset = pose_activity.getResources().getDimensionPixelSize(R.dimen.recycler_space);

        // The image fills screenWidth, which PoseAdapter stored when it created its holders.
        // Landscape poses get a 4:3 box, and portrait poses a 3:4 box after subtracting the
        // spacing: with screenWidth 1080 and offset 24, landscape is 1080x810 and portrait is
        // (1056*4)/3 = 1408 tall.
        pose_image.setLayoutParams(
            (pose_item.getOrientation() == Orientation.LAND_SCAPE) ?
                new RelativeLayout.LayoutParams(pose_adapter.screenWidth, (pose_adapter.screenWidth * 3) / 4) :
                new RelativeLayout.LayoutParams(pose_adapter.screenWidth, ((pose_adapter.screenWidth - pose_offset) * 4) / 3)
        );
        // Besides the close button and the body view, this lets the back key cancel the dialog.
        pose_builder.setCancelable(true);
        // The dialog is created before the listeners are attached because the close, body and try
        // listeners each need a reference to it.
        AlertDialog pose_dialog = pose_builder.create();
        pose_bookmark_button.setColorFilter(Color.WHITE);

        // Pose image
        Picasso.get()
            .load(pose_item.getImage())
            .error(R.drawable.error_img)
            .placeholder(R.color.placeholder_pose_color)
            .memoryPolicy(MemoryPolicy.NO_STORE)
            .into(pose_image);

        // Pose credit
        pose_credit.setText((pose_item.getCredit() != null) ? pose_item.getCredit() : pose_activity.getString(R.string.no_credit));

        // Pose dialog close button
        pose_close_button.setOnClickListener(new DialogDismissListener(pose_dialog, 0));

        // Click anywhere to dismiss the dialog
        pose_body_layout.setOnClickListener(new DialogDismissListener(pose_dialog, 1));

        // Pose dialog try button
        pose_try_button.setOnClickListener(new PoseSelectClickListener(pose_adapter, pose_item, pose_position, pose_dialog, 1));

        // The tag records whether the pose is currently stored as a bookmark; the case 1 toggle
        // reads it back to decide between removing and adding, so the tag must stay in step with
        // the icon.
        if (((MainActivity) pose_activity).poseStorage.isBookmarked(pose_item.getId())) {
          pose_bookmark_button.setTag("on");
          pose_bookmark_button.setImageResource(R.drawable.bookmark);
        } else {
          pose_bookmark_button.setTag("off");
          pose_bookmark_button.setImageResource(R.drawable.bookmark_border);
        }

        // Bookmark pose
        pose_bookmark_button.setOnClickListener(new PoseActionListener(pose_adapter, pose_bookmark_button, pose_item, 1));

        // Report pose from dialog
        pose_report.setOnClickListener(new ItemClickListener(3, pose_adapter, pose_item));

        // Transparent background
        pose_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The try listener is given mode 1 here, and the report listener code 3; the fragment
        // variant below uses 0 and 4.
        pose_dialog.show();
        break;
      }

      // Bookmark toggle in the PoseAdapter dialog
      case 1: {
        // Flips the tag and the icon before touching storage. A tag of "on" means the pose was
        // bookmarked, so it is removed by id; otherwise a BookmarkModel is generated from the pose
        // and added to the MainActivity's poseStorage.
        ImageView pose_bookmark = (ImageView) target;
        if (pose_bookmark.getTag() == "on") {
          pose_bookmark.setTag("off");
          pose_bookmark.setImageResource(R.drawable.bookmark_border);
          ((MainActivity) ((PoseAdapter) adapter).activity).poseStorage.removeBookmark(((PoseModel) data).getId());
        } else {
          pose_bookmark.setTag("on");
          pose_bookmark.setImageResource(R.drawable.bookmark);
          ((MainActivity) ((PoseAdapter) adapter).activity).poseStorage.addBookmark(BookmarkModel.generateBy((PoseModel) data));
        }
        break;
      }

      // Pose detail dialog from FragmentPoseAdapter
      case 2: {
        // Builds the same dialog as case 0, but for a BigPoseAdapter: the context, inflater,
        // resources and MainActivity all come from the adapter's host fragment. The close and body
        // views use DismissClickListener, and the bookmark icon is wired to code 3.
        BigPoseAdapter fragment_adapter = (BigPoseAdapter) adapter;
        PoseModel fragment_item = (PoseModel) data;
        int fragment_position = ((PoseViewHolder) target).getAdapterPosition();

        GallerySheetFragment fragment_host = fragment_adapter.host;
        // requireContext throws if the host fragment is not attached, so this branch needs the
        // fragment to be live when a row is tapped.
        AlertDialog.Builder fragment_builder = new AlertDialog.Builder(fragment_host.requireContext());
        LayoutInflater fragment_inflater = (LayoutInflater) fragment_host.getActivity()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View fragment_view = fragment_inflater.inflate(R.layout.pose_detail_dialog, null);
        fragment_builder.setView(fragment_view);

        ImageView fragment_image = fragment_view.findViewById(R.id.detail_dialog_image);
        TextView fragment_report = fragment_view.findViewById(R.id.detail_dialog_report);
        TextView fragment_credit = fragment_view.findViewById(R.id.detail_dialog_credit);
        RelativeLayout fragment_image_layout = fragment_view.findViewById(R.id.detail_dialog_image_layout);
        Button fragment_try_button = fragment_view.findViewById(R.id.detail_dialog_try);
        ImageView fragment_close_button = fragment_view.findViewById(R.id.detail_dialog_close);
        ImageView fragment_bookmark_button = fragment_view.findViewById(R.id.detail_dialog_bookmark);
        RelativeLayout fragment_body_layout = fragment_view.findViewById(R.id.detail_dialog_layout);

        int fragment_offset = fragment_host.getResources().getDimensionPixelSize(R.dimen.recycler_space);
        // Sizing follows the same 4:3 landscape and spacing-adjusted 3:4 portrait rule as case 0,
        // using the screenWidth stored on the BigPoseAdapter.
        fragment_image.setLayoutParams(
            (fragment_item.getOrientation() == Orientation.LAND_SCAPE) ?
                new RelativeLayout.LayoutParams(fragment_adapter.screenWidth, (fragment_adapter.screenWidth * 3) / 4) :
                new RelativeLayout.LayoutParams(fragment_adapter.screenWidth, ((fragment_adapter.screenWidth - fragment_offset) * 4) / 3)
        );
        fragment_builder.setCancelable(true);
        // Created before its listeners are attached, for the same reason as in case 0.
        AlertDialog fragment_dialog = fragment_builder.create();
        fragment_bookmark_button.setColorFilter(Color.WHITE);

        // Pose image
        Picasso.get()
            .load(fragment_item.getImage())
            .error(R.drawable.error_img)
            .placeholder(R.color.placeholder_pose_color)
            .memoryPolicy(MemoryPolicy.NO_STORE)
            .into(fragment_image);

        // Pose credit
        fragment_credit.setText((fragment_item.getCredit() != null) ? fragment_item.getCredit() : fragment_host.getString(R.string.no_credit));

        // Pose dialog close button
        fragment_close_button.setOnClickListener(new DismissClickListener(fragment_dialog, 0));

        // Click anywhere to dismiss the dialog
        fragment_body_layout.setOnClickListener(new DismissClickListener(fragment_dialog, 1));

        // Pose dialog try button
        fragment_try_button.setOnClickListener(new PoseSelectClickListener(fragment_adapter, fragment_item, fragment_position, fragment_dialog, 0));

        // Reads the initial bookmark state from the host fragment's activity, which must be a
        // MainActivity.
        if (((MainActivity) fragment_host.getActivity()).poseStorage.isBookmarked(fragment_item.getId())) {
          fragment_bookmark_button.setTag("on");
          fragment_bookmark_button.setImageResource(R.drawable.bookmark);
        } else {
          fragment_bookmark_button.setTag("off");
          fragment_bookmark_button.setImageResource(R.drawable.bookmark_border);
        }

        // Bookmark pose
        fragment_bookmark_button.setOnClickListener(new PoseActionListener(fragment_adapter, fragment_bookmark_button, fragment_item, 3));

        // Report pose from dialog
        fragment_report.setOnClickListener(new ItemClickListener(4, fragment_adapter, fragment_item));

        // Transparent background
        fragment_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        fragment_dialog.show();
        break;
      }

      // Bookmark toggle in the FragmentPoseAdapter dialog
      case 3: {
        // Same toggle as case 1, but the storage is reached through the BigPoseAdapter's host
        // fragment activity instead of an adapter-held activity.
        ImageView fragment_bookmark = (ImageView) target;
        if (fragment_bookmark.getTag() == "on") {
          fragment_bookmark.setTag("off");
          fragment_bookmark.setImageResource(R.drawable.bookmark_border);
          ((MainActivity) ((BigPoseAdapter) adapter).host.getActivity()).poseStorage.removeBookmark(((PoseModel) data).getId());
        } else {
          fragment_bookmark.setTag("on");
          fragment_bookmark.setImageResource(R.drawable.bookmark);
          ((MainActivity) ((BigPoseAdapter) adapter).host.getActivity()).poseStorage.addBookmark(BookmarkModel.generateBy((PoseModel) data));
        }
        break;
      }

      // Remove an entry from HistoryAdapter
      default: {
        // Removes the entry by equality from the adapter's own list before notifying the
        // RecyclerView.
        GalleryKeyAdapter history_adapter = (GalleryKeyAdapter) adapter;
        history_adapter.items.remove((Recognition) data);
        // The position is read after the list change but before notifyItemRemoved, so it is still
        // the row index the RecyclerView knows.
        int history_position = ((HistoryViewHolder) target).getAdapterPosition();
        history_adapter.notifyItemRemoved(history_position);

        // When the last entry goes, the host MainActivity is reset to page 0 with allPosesLoaded
        // cleared, and then fetches the list from the server again.
        if (history_adapter.items.isEmpty()) {
          MainActivity activity = (MainActivity) history_adapter.host;
          activity.currentPage = 0;
          activity.allPosesLoaded = false;
          activity.fetchListFromServer();
        }
        break;
      }
    }
  }
}
