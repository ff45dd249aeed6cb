/*
 * Handles the back, delete and share buttons of the photo screen: action 0 closes the activity, 1
 * builds and shows the delete confirmation dialog, and any other value shares the selected photo.
 * The dialog's cancel and delete buttons get DeleteConfirmListener instances with actions 0 and 1,
 * and those do the actual dismissal and deletion. Sharing builds a content URI for the original
 * file by matching its canonical path against the ProviderPaths roots. The URI uses the authority
 * formed from the package name plus .provider, and it is sent through a chooser with read
 * permission granted.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.evtarix.PhotosActivity;
import com.evtarix.R;
import com.evtarix.models.Record;

import util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** This class is for the back button, delete button and share button,
 * and also their basic operations..
 * */
public final class PhotoActionListener implements View.OnClickListener {
    public final PhotosActivity activity;

    public final int action;
    /* Actions
     0 = back button
     1 = delete button
     2 = share button
    * */

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0: this.activity.finish();
                return;

            case 1: { //Inflate delete alert dialog, and show it at the bottom with a rounded background..
                PhotosActivity activity = this.activity;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.delete_alertdialog, null);
                builder.setView(view);

                //Basic views
                TextView titleView = (TextView)view.findViewById(R.id.delete_dialog_title);
                TextView descriptionView = (TextView)view.findViewById(R.id.delete_dialog_desc);
                TextView cancelButton = (TextView)view.findViewById(R.id.delete_dialog_cancel);
                TextView deleteButton = (TextView)view.findViewById(R.id.delete_dialog_btn);

                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before the dialog
                // is shown.
                dialog.requestWindowFeature(1);
                dialog.getWindow().getAttributes()
                        .gravity = Gravity.BOTTOM;
                // With bottom gravity, a vertical margin of 0.1 keeps the dialog a tenth of the
                // screen height above the bottom edge.
                dialog.getWindow().getAttributes()
                        .verticalMargin = 0.1f;
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_purple);

                //Cancel button listener
                cancelButton.setOnClickListener(new DeleteConfirmListener(this.activity, dialog, 0));
                //Delete button listener
                deleteButton.setOnClickListener(new DeleteConfirmListener(this.activity, dialog, 1));
                dialog.show();
                return;
            }

            default:
                Object obj = activity.records.get(activity.selectedIndex);
                Record record = (Record) obj;

                if (record != null) {
                    // Only the original file is shared, not the edited one.
                    File file = new File(record.getOgFilePath());

                    if (!file.exists()) {
                        ToastHelper.show(this.activity,
                                this.activity.getString(R.string.photo_not_founded),
                                Toast.LENGTH_LONG);
                    } else {
                        //Share the selected photo to any external application.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // roots maps a name to a directory: the directory decides which files the
                        // root covers, and the name becomes the first URI path segment.
                        ProviderPaths paramsConfig = new ProviderPaths(activity, activity.getPackageName()+".provider");
                        Uri.Builder results;

                        String uriPath = "";
                        Map.Entry invRoot = null;
                        String path;
                        try {
                            // The canonical path resolves symlinks and .. parts, so the prefix
                            // test compares real locations.
                            path = file.getCanonicalPath();

                            for(Object fileEntry : paramsConfig.roots.entrySet()) {
                                String entryPath = ((File)((Map.Entry)fileEntry).getValue()).getPath();
                                // Only whole folders match: root "/a/EvtaRix" does not hold "/a/EvtaRix2/x.jpg".
                                if (!entryPath.endsWith("/")) entryPath += "/";

                                // When several roots contain the file, the root with the longest
                                // path wins, so a nested root beats its parent.
                                if (path.startsWith(entryPath) && (invRoot == null || entryPath.length() > ((File)invRoot.getValue()).getPath().length())) {
                                    invRoot = (Map.Entry)fileEntry;
                                }
                            }
                        } catch (IOException e) {
                            // A path that cannot be resolved, or a file outside every root, ends
                            // the share with an IllegalArgumentException rather than a toast.
                            throw new IllegalArgumentException("Failed to resolve canonical path for "+file);
                        }

                        if (invRoot == null) {
                            throw new IllegalArgumentException("Failed to find configured root that contains "+path);
                        } else {
                            String rootPath = ((File)invRoot.getValue()).getPath();
                            // The substring drops the root and its separator. For example, a root
                            // named pics mapped to /a/EvtaRix and the file /a/EvtaRix/x.jpg give
                            // uriPath x.jpg and encodedPath pics/x.jpg, a content URI under the
                            // provider authority.
                            if (rootPath.endsWith("/")) {
                                uriPath = path.substring(rootPath.length());
                            } else {
                                uriPath = path.substring(rootPath.length() + 1);
                            }

                            // The root name is fully encoded, while the relative path keeps its
                            // slashes, so subfolders stay separate path segments.
                            String encodedPath = Uri.encode((String)invRoot.getKey())+'/'+Uri.encode(uriPath, "/");
                            results = (new Uri.Builder()).scheme("content").authority(paramsConfig.authority).encodedPath(encodedPath);

                        }

                        //attach the file to the intent, and start the activity..
                        shareIntent.putExtra(Intent.EXTRA_STREAM, results.build());
                        // The read grant lets the receiving app open the content URI without
                        // having its own storage access.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }

                }
        }
    }

    //Constructor...
    public PhotoActionListener(PhotosActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
