/*
 * Adds the same spacing above and to the right of every item in a RecyclerView. The left and
 * bottom offsets are left as given, so in a grid the gaps fall between rows and columns.
 */
package com.evtarix;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        rect.top = this.spacing;
        rect.right = this.spacing;
    }
}
