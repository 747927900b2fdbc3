/*
 * Detects the soft keyboard opening and closing by watching how tall the window's visible area is
 * on each global layout pass. The constructor registers the instance on the activity's decor view.
 * Each layout compares the visible height with the largest height seen so far and calls the
 * listener only when the shown state or the keyboard height changes.
 */
package com.example.Util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出、收起：比较窗口可见区域的高度
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mDecorView;
    //没有键盘时的可见高度（见过的最大值）
    private int mFullHeight;
    private boolean mShowing;
    private int mLastKeyboardHeight;
    private KeyBoardListener mKeyBoardListener;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        // Skips layout passes that happen before the window has a size.
        if (visibleHeight <= 0) {
            return;
        }
        if (visibleHeight > mFullHeight) {
            mFullHeight = visibleHeight;
        }
        int keyboardHeight = mFullHeight - visibleHeight;
        //可见区域少了四分之一以上才算键盘弹出
        boolean isShow = keyboardHeight > mFullHeight / 4;
        if (!isShow) {
            // Small gaps such as a status bar change are reported as height 0 so they do not count
            // as a change.
            keyboardHeight = 0;
        }
        // Repeated layouts with the same result are dropped, so the listener hears only real
        // changes.
        if (isShow == mShowing && keyboardHeight == mLastKeyboardHeight) {
            return;
        }
        mShowing = isShow;
        mLastKeyboardHeight = keyboardHeight;
        if (mKeyBoardListener != null) {
            mKeyBoardListener.onKeyboardChange(isShow, keyboardHeight);
        }
    }
}
