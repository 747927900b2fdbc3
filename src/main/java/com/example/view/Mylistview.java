/*
 * A ListView that makes itself tall enough for all of its rows by giving ListView a very large
 * AT_MOST height limit. It also records whether a measure pass has run without a layout pass after
 * it.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容高度测量的listview
 **/
public class Mylistview extends ListView {
    //是否处于测量阶段
    boolean isOnMeasure;
    public Mylistview(Context context) {
        super(context);
    }

    public Mylistview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mylistview(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The value is shifted right by two so it fits the size bits of a MeasureSpec. With
        // AT_MOST, ListView adds up the row heights and is not limited by the parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE
                >> 2, MeasureSpec.AT_MOST);
        isOnMeasure = true;
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared here, so isOnMeasure is true only from onMeasure until the next layout.
        isOnMeasure = false;
        super.onLayout(changed, l, t, r, b);
    }

    public boolean isOnMeasure() {
        return isOnMeasure;
    }
}
