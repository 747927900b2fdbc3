/*
 * Selection callback that receives the FlowTagLayout and its current list of selected integers.
 */
package com.example.view;

import java.util.List;

/**
 * 流式布局选择监听器
 */

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
