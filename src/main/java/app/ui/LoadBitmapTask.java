package app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.evtarix.MainActivity;

/** Hands the Bitmap to the activity's helper in the background,
 * then shows it in the preview image.
 * */
public final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    public final MainActivity activity;
    public final Bitmap bitmap;

    /**
     * If processing throws, null is returned, so onPostExecute leaves the preview's current image
     * in place.
     */
    @Override
    public final Bitmap doInBackground(Void[] voids) {
        Bitmap finalBitmap = this.bitmap;
        try{
            activity.preferencesHelper.processBitmap(finalBitmap);
        }catch (Exception ex) {
            ex.printStackTrace();
            finalBitmap = null;
        }

        return finalBitmap;
    }

    @Override
    public final void onPostExecute(Bitmap result) {
        Bitmap finalBitmap = result;
        super.onPostExecute(finalBitmap);

        //If there is an image, then show it..
        if (finalBitmap != null) {
            this.activity.preview.setImageBitmap(result);
        }

        // Made visible even when result is null, in which case the view shows whatever image it
        // already held.
        activity.preview.setVisibility(View.VISIBLE);
    }

    //Constructor..
    public LoadBitmapTask(MainActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }
}
