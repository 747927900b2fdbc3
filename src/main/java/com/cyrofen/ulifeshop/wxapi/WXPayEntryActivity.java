/*
 * Receives the WeChat SDK's callback for this app and passes payment results on to the payment
 * screen. onCreate and onNewIntent both hand the incoming intent to IWXAPI.handleIntent, which
 * calls back onReq or onResp. onResp broadcasts the errCode of pay responses under
 * PaymentActivity.RECEIVER_WX and then finishes, so the activity does not stay on screen.
 */
package com.cyrofen.ulifeshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.zilayout.PaymentActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把支付结果 errCode 以广播 RECEIVER_WX 交给支付界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No app id is passed here; the instance only decodes intents that the SDK delivers to
		// this activity.
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity is reused, this keeps getIntent() pointing at the newest intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of other types are not broadcast, but they still reach finish() below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(PaymentActivity.RECEIVER_WX);
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
