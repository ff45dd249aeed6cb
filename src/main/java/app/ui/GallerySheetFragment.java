/*
 * A bottom sheet that lists gallery collections. onCreateView binds the recycler and title to an
 * adapter over the shared items list. onStart creates one request with a GalleryLoadCallback and
 * fires it only while the list is empty, and onDismiss cancels it. The callback writes into items,
 * titleView and adapter, so onCreateView must run before any result arrives.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.GalleryKeyAdapter;

import com.evtarix.R;
import com.evtarix.api.MyAsyncTask;
import com.evtarix.models.GalleryModel;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class GallerySheetFragment extends BottomSheetDialogFragment {

    /**
     * The adapter and the callback share this one list, which is filled in place and never
     * replaced.
     */
    public final ArrayList<GalleryModel> items = new ArrayList<>();
    public GalleryKeyAdapter adapter;
    public TextView titleView;
    public RecyclerView recyclerView;

    public MyAsyncTask asyncTask;

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View gallerySheet = inflater.inflate(R.layout.gallery_sheet, container, false);
        this.recyclerView = gallerySheet.findViewById(R.id.gallery_recycler);
        this.titleView = gallerySheet.findViewById(R.id.gallery_title);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.adapter = new GalleryKeyAdapter(this.items, this, 0);
        this.recyclerView.setAdapter(this.adapter);
        return gallerySheet;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The request and its callback are built once per fragment instance and reused on later
        // starts.
        if (this.asyncTask == null) {
            this.asyncTask = new MyAsyncTask("https://api.example/api/collection");
            this.asyncTask.setEventListener(new GalleryLoadCallback(this));
        }
        // Reopening after a successful load shows the kept items without sending a new request.
        if (this.items.isEmpty()) {
            this.asyncTask.connect();
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A sheet closed before the collections arrive is detached; the result must not reach it.
        if (this.asyncTask != null) {
            this.asyncTask.cancel();
        }
    }
}
