/*
 * Gives every item the same four px offsets.
 */
package com.welralia.util.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same offsets, in px, around every item of a list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mLeft, mTop, mRight, mBottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring items' offsets add up. With top 8 and bottom 8 in a vertical list, two rows
        // end up 16 px apart.
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
