/*
 * Callback that receives an item's info object when it is dismissed.
 */
package com.example.view;

/**
 * 关闭事件接口
 **/
public interface OnDismissListener {
    void onDismiss(Object itemInfo);
}
