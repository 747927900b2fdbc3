/*
 * Arranges one view per adapter item in rows, wrapping to a new row when the next view would pass
 * the available width, with an 8 dp gap between views and between rows. setAdapter registers an
 * observer so that any data change rebuilds every child through reloadData. onMeasure and onLayout
 * apply the same wrapping rule, one to size the layout and the other to place the children. A tap
 * on a tag passes its position to the listener from setOnTagClickListener, which is looked up at
 * tap time.
 */
package com.example.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 流式标签布局：把adapter的每个view按行排列，一行放不下时换行
 */
public class FlowTagLayout extends ViewGroup {

    /**
     * 标签点击监听（与顶层的 com.example.view.OnTagClickListener 是同一个回调）
     */
    public interface OnTagClickListener extends com.example.view.OnTagClickListener {
        void onItemClick(FlowTagLayout parent, View view, int position);
    }

    private ListAdapter mAdapter;
    private DataSetObserver mDataSetObserver;
    private OnTagClickListener mOnTagClickListener;
    private int mSpace; // 标签之间的间距（横向与纵向）

    public FlowTagLayout(Context context) {
        super(context);
        init(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 8 dp in pixels, truncated; at density 2.0 this is 16 px.
        mSpace = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /**
     * 设置adapter；adapter调用notifyDataSetChanged时重新生成标签
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && mDataSetObserver != null) {
            // Detaches from the old adapter so that its later changes no longer rebuild this
            // layout.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    reloadData();
                }

                @Override
                public void onInvalidated() {
                    reloadData();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        reloadData();
    }

    private void reloadData() {
        // Every reload discards all children and asks the adapter for fresh views with no
        // convertView, so no view is reused.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View child = mAdapter.getView(i, null, this);
            // 由adapter给出初始选中状态
            if (mAdapter instanceof OnInitSelectedPosition) {
                // Only adapters that implement OnInitSelectedPosition set the initial selected
                // state; other adapters leave it as getView made it.
                child.setSelected(((OnInitSelectedPosition) mAdapter).isSelectedPosition(i));
            }
            addView(child);
            // Set after getView, so it replaces any click listener the adapter put on the view.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onItemClick(FlowTagLayout.this, child, position);
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With no width limit, every view fits on one row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;  // 当前行已用宽度
        int lineHeight = 0; // 当前行高度
        int usedWidth = 0;  // 最宽一行
        int usedHeight = 0; // 已完成各行的总高度
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Example: max width 300, gap 16, three views 100 wide. The line grows to 100, then
            // 216. The third view needs 332, so it wraps and the new row starts at 100.
            int need = lineWidth == 0 ? w : lineWidth + mSpace + w;
            // A view wider than the whole row does not wrap on its own; as the first view of a row
            // it stays there.
            if (lineWidth > 0 && need > maxLineWidth) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth);
                usedHeight += lineHeight + mSpace;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = need;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        // The last row never reaches the wrap branch, so it is added here, without a trailing gap.
        usedWidth = Math.max(usedWidth, lineWidth);
        usedHeight += lineHeight;

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize
                        : (widthMode == MeasureSpec.AT_MOST ? Math.min(width, widthSize) : width),
                heightMode == MeasureSpec.EXACTLY ? heightSize
                        : (heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Mirrors the check in onMeasure: x past the left padding means the row already holds
            // a view, so an over-wide first view is placed rather than wrapped.
            if (x > getPaddingLeft() && x + w > maxRight) {
                // 换行
                x = getPaddingLeft();
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpace;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
