/*
 * Asked for each position whether a flow layout item starts out selected.
 */
package com.example.view;

/**
 * 流式布局初始化选中监听器
 */
public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int position);
}
