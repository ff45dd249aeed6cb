package app.ui;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import androidx.core.content.res.ResourcesCompat;
import com.evtarix.MainActivity;
import com.evtarix.R;

import showcase.ShowcaseHelper;

/** Check if there is some showcase have been shown or not.
 * Then if not, we will show the correct showcase..
 * */
public final class ShowcaseCheckTask extends AsyncTask<Void, Void, Integer> {
    public final MainActivity activity;

    @Override
    public final Integer doInBackground(Void[] voids) {
        // Order matters: the tags showcase must be seen before the exposure one is offered. 1 =
        // tags unseen; 2 = tags seen, exposure unseen; 0 = both seen.
        if (!((SharedPreferences) activity.preferencesHelper.preferences).getBoolean("TAG_SHOWCASE", false))
            return 1;
        else if (!((SharedPreferences) activity.preferencesHelper.preferences).getBoolean("EXPOSURE_SHOWCASE", false))
            return 2;

        return 0;
    }

    @Override
    public final void onPostExecute(Integer result) {
        Integer showcaseStatus = result;
        super.onPostExecute(showcaseStatus);

        //If both showcases have already been shown (0),
        //then don't show the showcase again..
        if (showcaseStatus != 0) {
            //According to result value, we will decide which showcase to show...

            //If its 1, then show the Generate Tags Showcase..
            if (result == 1) {
                //Show showcase for the (scan Animation)...
                ShowcaseHelper.show(activity,
                        activity.lottie,
                        activity.getString(R.string.showcase_tags_title),
                        activity.getString(R.string.showcase_tags_desc),
                        new TagsShowcaseListener(this));

            //If its 2, then show the exposure showcase..
            } else if (result == 2) {
                //Otherwise show exposure showcase..
                Rect rect= new Rect();
                // Fills rect with the visible part of the camera view in root-view coordinates.
                // Before layout the rect can be empty.
                activity.camera.getGlobalVisibleRect(rect);
                // The target is a rectangle, not a view. transparentTarget(true) keeps the camera
                // preview visible inside the highlight. Only a user dismissal can close it,
                // because cancelable(true) is set.
                TapTarget tapTarget = TapTarget.forBounds(
                        rect,
                        activity.getString(R.string.showcase_exposure_title),
                        activity.getString(R.string.showcase_exposure_desc))
                        .outerCircleColor(R.color.purple)
                        .outerCircleAlpha(0.8F)
                        .titleTextSize(20)
                        .descriptionTextSize(15)
                        .textTypeface(ResourcesCompat.getFont(activity, R.font.mona_sans_regular))
                        .textColor(R.color.white)
                        .dimColor(R.color.black)
                        .icon(activity.getDrawable(R.drawable.scroll_vert))
                        .tintTarget(false)
                        .descriptionTextAlpha(0.9F)
                        .drawShadow(false)
                        .cancelable(true)
                        .transparentTarget(true)
                        .targetRadius(100);

                // Shown directly with TapTargetView. Dismissing it saves EXPOSURE_SHOWCASE through
                // ExposureShowcaseListener.
                TapTargetView.showFor(activity, tapTarget, new ExposureShowcaseListener(this));
            }
        }
    }

    public ShowcaseCheckTask(MainActivity activity) {
        this.activity = activity;
    }
}
