package com.evtarix;

import android.graphics.Rect;
import android.view.View;

import decoration.OffsetDecoration;

public final class SpaceItemDecoration extends OffsetDecoration {
    public final int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Only top and right get the spacing. Left and bottom keep whatever the rect already held.
     */
    @Override
    public final void getItemOffsets(Rect rect, View view) {
        rect.top = this.spacing;
        rect.right = this.spacing;
    }
}
