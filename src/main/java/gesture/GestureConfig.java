/*
 * Converts the dp span to pixels once, at construction, so a later density change is not seen.
 * ZoomTouchListener compares each pinch span against minSpan.
 */
package gesture;

import android.content.Context;

/**
 * Pinch settings: the context the detector runs in and the smallest finger span, given in dp, that
 * counts as a pinch. Example: 21 dp on a density of 2.75 is 57.75 px.
 */
public final class GestureConfig {
    public final Context context;
    public final float minSpan;

    public GestureConfig(int minSpanDp, Context context) {
        this.context = context;
        this.minSpan = minSpanDp * context.getResources().getDisplayMetrics().density;
    }
}
