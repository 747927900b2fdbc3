/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is not installed here,
 * so the handle it makes registers nothing and sends nothing: registerApp and sendReq answer
 * false, and no answer (no WXEntryActivity / WXPayEntryActivity call) ever comes back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi();
    }

    private static class NotInstalledApi implements IWXAPI {
        private static final String TAG = "WXAPI";

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp(" + appId + "): WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.d(TAG, "sendReq(" + req.getClass().getSimpleName() + "): WeChat is not installed, not sent");
            return false;
        }
    }
}
