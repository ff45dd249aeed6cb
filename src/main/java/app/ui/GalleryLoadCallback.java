/*
 * Reports a gallery request's progress into a GallerySheetFragment. onStart shows a waiting title.
 * onFinish restores the gallery title, parses the JSON body into GalleryModel items, replaces the
 * fragment's list and refreshes its adapter. A failed response, or any exception thrown while
 * handling the result, leaves the error title showing.
 */
package app.ui;

import android.view.View;

import com.google.gson.Gson;
import com.evtarix.R;
import com.evtarix.ReportActivity;
import com.evtarix.models.GalleryModel;
import com.squareup.picasso.Callback;

import http.AsyncEvents;
import http.Response;

import java.util.List;

public final class GalleryLoadCallback implements AsyncEvents,  Callback {
    /**
     * Cast to whatever type each callback expects: onError expects a ReportActivity, and the other
     * callbacks expect a GallerySheetFragment.
     */
    public final Object host;
    @Override
    public final void onSuccess() {}
    @Override
    public final void onFinish(Response res) {
        Object host = this.host;
        GallerySheetFragment fragment = (GallerySheetFragment) host;
        // Set first so that a successful load ends with the gallery title; both failure paths
        // overwrite it.
        fragment.titleView.setText(fragment.requireContext().getString(R.string.gallery_poses));
        try{
            if (res.success) {
                // Parsing runs before the clear, so a body Gson cannot parse reaches the catch
                // with the earlier items still in place.
                List<GalleryModel> list = new Gson().fromJson(res.body, new GalleryListToken().getType());

                ((GallerySheetFragment) host).items.clear();
                ((GallerySheetFragment) host).items.addAll(list);
            } else {
                ((GallerySheetFragment) host).titleView.setText(((GallerySheetFragment) host).requireContext().getString(R.string.unknown_error));
            }
            ((GallerySheetFragment) host).adapter.notifyDataSetChanged();
        } catch (Exception e){
            fragment.titleView.setText(fragment.requireContext().getString(R.string.unknown_error));
            e.printStackTrace();
        }
    }
    @Override
    public final void onStart() {
        ((GallerySheetFragment) host).titleView.setText(((GallerySheetFragment) host).requireContext().getString(R.string.please_waite));
    }
    @Override
    public final void onError(Exception exception) {
        ((ReportActivity) host).loadingIndicator.setVisibility(View.INVISIBLE);
    }
    public GalleryLoadCallback(Object host) {
        this.host = host;
    }
}
