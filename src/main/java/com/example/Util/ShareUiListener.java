/*
 * Reports the outcome of a QQ share to the user. Each of the three IUiListener callbacks shows a
 * toast on the stored activity with a success, failure or cancel message, and ignores the response
 * object and error details.
 */
package com.example.Util;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 分享结果回调，用提示框告诉用户结果
 */
public class ShareUiListener implements IUiListener {

    private Activity mActivity;

    public ShareUiListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onComplete(Object response) {
        MyToast.showToast(mActivity, "分享成功", 0, 2, 0);
    }

    @Override
    public void onError(UiError uiError) {
        MyToast.showToast(mActivity, "分享失败", 0, 2, 0);
    }

    @Override
    public void onCancel() {
        MyToast.showToast(mActivity, "分享已取消", 0, 2, 0);
    }
}
