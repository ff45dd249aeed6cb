/*
 * Moves a view so its top sits topOffset pixels below the recorded layout top and its left returns
 * to the recorded layout left.
 */
package app.behavior;

import android.view.View;

public final class ViewOffsetHelper {
    public final View view;
    public int layoutTop;
    public int layoutLeft;
    public int topOffset;

    public ViewOffsetHelper(View androidView) {
        this.view = androidView;
    }

    public final void applyOffsets() {
        // With layoutTop 50, a current top of 60 and topOffset 20, the shift is 10, which leaves
        // the top at 70.
        int layoutTop = this.topOffset - (this.view.getTop() - this.layoutTop);
        this.view.offsetTopAndBottom(layoutTop);
        this.view.offsetLeftAndRight(0 - (this.view.getLeft() - this.layoutLeft));
    }
}
