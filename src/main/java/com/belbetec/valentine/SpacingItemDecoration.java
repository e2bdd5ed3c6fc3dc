/*
 * Gives every RecyclerView item the same pixel inset on all four sides.
 */
package com.belbetec.valentine;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixels, used as given; neighbours end up twice this apart, e.g. 8 gives 16 between items and
     * 8 at the edges.
     */
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Apply spacing to all sides
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
    }
}
