/*
 * Click callback that receives the FlowTagLayout, the clicked view and that view's position.
 */
package com.example.view;

import android.view.View;

/**
 * 流式布局点击监听器
 */
public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
