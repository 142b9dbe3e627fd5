/*
 * Adds the same spacing on all four sides of every RecyclerView item, so neighbouring items sit
 * two spacings apart and edge items one spacing from the border.
 */
package com.obvivik.jarvisphotobooth.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration  extends RecyclerView.ItemDecoration {
    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        outRect.top = spacing;
    }
}
