/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): WeChat is not installed here, so
 * registerApp answers false and a share (or any other request) is not sent. A WeChat Pay request
 * (PayReq) is answered as WeChat answers a payment the user leaves: the app's callback activity
 * <package>.wxapi.WXPayEntryActivity is started with a PayResp of errCode -2 (cancelled), which
 * handleIntent hands to the activity. No payment is ever made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * Both overloads ignore appId (and checkSignature) here, unlike the real SDK, which uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalledApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledApi(context);
    }

    private static class NotInstalledApi implements IWXAPI {
        private static final String TAG = "WXAPI";
        private final Context context;

        NotInstalledApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            Log.d(TAG, "registerApp(" + appId + "): WeChat is not installed");
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                Log.d(TAG, "sendReq(" + req.getClass().getSimpleName() + "): WeChat is not installed, not sent");
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            resp.errStr = "用户取消";
            resp.transaction = req.transaction;
            resp.prepayId = ((PayReq) req).prepayId;
            resp.extData = ((PayReq) req).extData;
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                    .putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only pay answers reach the handler here; the real SDK passes others too.
            if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
