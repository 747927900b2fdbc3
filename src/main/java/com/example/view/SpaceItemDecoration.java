/*
 * Gives every RecyclerView item the same offsets, so the gap between neighbours equals the two
 * constructor values.
 */
package com.example.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 条目间距：左右间距与上下间距（像素）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int leftRight; // 左右间距
    private int topBottom; // 上下间距

    public SpaceItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 每个条目左右各留一半，相邻两条之间合计 leftRight；上下同理
        outRect.left = leftRight / 2;
        // Subtracting keeps odd values exact: leftRight 5 gives 2 on the left and 3 on the right,
        // so neighbours end up 5 apart.
        outRect.right = leftRight - leftRight / 2;
        outRect.top = topBottom / 2;
        outRect.bottom = topBottom - topBottom / 2;
    }
}
