/*
 * Builds one TapTarget with the app's shared colors, font and sizes and shows it over the given
 * activity. The listener receives the library's click and dismiss callbacks. The class keeps no
 * state and cannot be instantiated.
 */
package showcase;

import android.app.Activity;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.evtarix.R;

/** Shows a showcase around a view, with the same look as the
 * other showcases of the app..
 * */
public final class ShowcaseHelper {

    /**
     * Private, so the helper is used only through its static method.
     */
    private ShowcaseHelper() {
    }

    /**
     * Loads the font from resources on every call. ResourcesCompat.getFont throws when the font
     * resource cannot be found. Title and desc are shown exactly as passed.
     */
    public static void show(Activity activity, View target, String title, String desc, TapTargetView.Listener listener) {
        // The target view stays visible inside the highlight; the user dismisses it.
        TapTarget tapTarget = TapTarget.forView(target, title, desc)
                .outerCircleColor(R.color.purple)
                .outerCircleAlpha(0.8F)
                .titleTextSize(20)
                .descriptionTextSize(15)
                .textTypeface(ResourcesCompat.getFont(activity, R.font.mona_sans_regular))
                .textColor(R.color.white)
                .dimColor(R.color.black)
                .tintTarget(false)
                .descriptionTextAlpha(0.9F)
                .drawShadow(false)
                .cancelable(true)
                .transparentTarget(true)
                .targetRadius(60);

        TapTargetView.showFor(activity, tapTarget, listener);
    }
}
