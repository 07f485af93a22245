/*
 * Item decoration that pushes only the first adapter item of a RecyclerView down by a fixed
 * spacing, leaving other items' offsets as the superclass sets them.
 */
package com.jm.ec.ui.car;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final float topSpacing;

    public TopSpacingItemDecoration(float topSpacing) {
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 只为第一个 item 添加顶部间隔
        if (parent.getChildAdapterPosition(view) == 0) {
            // The float is truncated, so 12.7 becomes 12 pixels.
            outRect.top = (int) topSpacing;
        }
    }
}
