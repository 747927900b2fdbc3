/*
 * Runs a checkout screen that shows the amount owed for the order serial numbers passed in the
 * launching intent and then pays for them with Alipay or WeChat Pay. On start it posts the session
 * id and serial numbers to the server, and the reply comes back to the main thread through
 * `handler` with what 1. Submit posts the chosen payment plugin, and that reply arrives as what 2
 * with parameters for the Alipay SDK or for a WeChat `PayReq`. The Alipay result returns through
 * `mHandler`, and the WeChat result returns as a `RECEIVER_WX` broadcast. Each final outcome shows
 * a toast, opens a success or order screen and finishes the activity.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.aplipay.PayResult;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
	/**
	 * Read again in `handler` case 2 to decide which `parameterMap` fields to extract, so
	 * `onClick` must set it before `PayTiJiao` sends the request.
	 */
	private String payType = "alipayDirectPlugin";
	private static String TAG = "PaymentActivity";
	private RelativeLayout relativeLayoutHui;
	private RelativeLayout  relativeLayoutAliPay;
	private RelativeLayout  relativeLayoutWxPay;
	private CheckBox checkBoxWxPay;
	private CheckBox checkBoxAliPay;
	private Button btn_Submit;
	/**
	 * Sent as the `sns` parameter in both the amount request and the payment request.
	 */
	private String sn;
	/**
	 * Controls back navigation: `"Hui"` only finishes this screen, while any other value,
	 * including the empty string, opens `DingdanActivity` first.
	 */
	String dingdan;
	private TextView textViewMoney;
    private String money;
    private String sessionId;
    private String Aplitijiao;
    private String WXtijiao;
    /**
     * Alipay order string taken from `parameterMap` key `pay` and handed to `payV2`.
     */
    private String pay;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
        // Falls back to an empty string when no session has been stored, and is sent unchanged.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        sn=getIntent().getStringExtra("sn");
        dingdan=getIntent().getStringExtra("dingdan");
        // Views must be bound before `Money` starts, because its reply writes into
        // `textViewMoney`.
        initialUI();
		Money();
    }

	private void initialUI() {
		relativeLayoutHui=(RelativeLayout) findViewById(R.id.payment_hui);
		relativeLayoutAliPay=(RelativeLayout) findViewById(R.id.payment_zhifubao);
		relativeLayoutWxPay=(RelativeLayout) findViewById(R.id.payment_weixin);
		
		checkBoxAliPay=(CheckBox) findViewById(R.id.payment_zhifubao_checkbox);
		checkBoxWxPay=(CheckBox) findViewById(R.id.payment_weixin_checkbox);
		btn_Submit=(Button) findViewById(R.id.payment_button);
		textViewMoney=(TextView) findViewById(R.id.payment_jine);
		
		// One listener class handles every clickable view by switching on the view id, and it
		// keeps no state of its own.
		relativeLayoutHui.setOnClickListener(new listener());
		relativeLayoutAliPay.setOnClickListener(new listener());
		relativeLayoutWxPay.setOnClickListener(new listener());
		
		checkBoxAliPay.setOnClickListener(new listener());
		checkBoxWxPay.setOnClickListener(new listener());
		btn_Submit.setOnClickListener(new listener());
		
		
	}

	
class listener implements View.OnClickListener{

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		 case R.id.payment_hui:
			 // The first and last branches do the same thing, so only `"Hui"` skips opening the
			 // order list.
			 if (dingdan.equals("")) {
					Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
					startActivity(intent);
					PaymentActivity.this.finish();
				}else if (dingdan.equals("Hui")) {
					PaymentActivity.this.finish();
				}else {
					Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
					startActivity(intent);
					PaymentActivity.this.finish();
				}		
			  break;
		 // The row and its checkbox both force an exclusive selection. A checkbox toggles itself
		 // before this listener runs, so `setChecked(true)` keeps an already ticked box ticked.
		 case R.id.payment_zhifubao:
			 checkBoxAliPay.setChecked(true);
			 checkBoxWxPay.setChecked(false);
			  break;
		 case R.id.payment_zhifubao_checkbox:
			 checkBoxAliPay.setChecked(true);
			 checkBoxWxPay.setChecked(false);
			  break;
		 case R.id.payment_weixin:
			 checkBoxAliPay.setChecked(false);
			 checkBoxWxPay.setChecked(true);
			  break;
		 case R.id.payment_weixin_checkbox:
			 checkBoxAliPay.setChecked(false);
			 checkBoxWxPay.setChecked(true);
			  break;
		 case R.id.payment_button:
			 // Blocks repeat submissions. The network-failure, server-refusal and payment-result
			 // paths turn the button back on.
			 btn_Submit.setClickable(false);
			 // Because selection is exclusive, at most one box is checked. With neither checked,
			 // the user gets a toast and the button is re-enabled.
			 if (checkBoxWxPay.isChecked()) {
				 payType="wechatPayPlugin";
				 PayTiJiao(payType); 
			} else if (checkBoxAliPay.isChecked()){
				payType="alipayDirectPlugin";
				PayTiJiao(payType);
			}else {
				btn_Submit.setClickable(true); 
				MyToast.showToast(PaymentActivity.this, "请选择支付方式", 0, 1, R.drawable.tanhao);
			}
		       break;
		default:
			break;
		}
	}
	
}
	
/**
 * Shared map filled by `Money` with the session id and order serial numbers.
 */
Map<String,String> params=new HashMap<String,String>();		
/**
 * OkHttp runs these callbacks off the main thread, so both forward their result as a what 1
 * message to `handler`. A failure sends a fixed error text, and `handler` compares against that
 * text to tell it apart from a response body.
 */
public void Money() {
	params.put("sessionId", sessionId);
	params.put("sns", sn);
	Log.d(TAG, "Settlement: https://app.shop.example/shopping/order/amountPayable.jhtml"+sn);
	
	OkHttpJson.doPost("https://app.shop.example/shopping/order/amountPayable.jhtml", params,new Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			Log.d(TAG, "onFailure: ");
			Message msg=new Message();
			msg.obj="网络异常，请重试";
            msg.what=1;
            handler.sendMessage(msg);
		}
		@Override
		public void onResponse(Call call, Response response) throws IOException {
			Log.d(TAG, "onResponse: ");
			Message msg=new Message();
			// The whole body is read into a string here, so `handler` only parses text.
			msg.obj=response.body().string();
            msg.what=1;
            handler.sendMessage(msg);
		}
	});
}

Map<String,String> payParams=new HashMap<String,String>();
/**
 * Posts the selected plugin id for the same serial numbers, with `paymentMethodId` fixed at `"1"`.
 * Results go to `handler` as what 2, in the same way as in `Money`.
 */
public void PayTiJiao(final String payType1) {
	payParams.put("sessionId", sessionId);
	payParams.put("type", "payment");
	payParams.put("paymentMethodId", "1");
	payParams.put("paymentPluginId", payType1);  
	payParams.put("sns", sn);
	Log.d(TAG, "Settlement: https://app.shop.example/payment/payment.jhtml?"+payType1);
	
	OkHttpJson.doPost("https://app.shop.example/payment/payment.jhtml?", payParams, new Callback() {
		
		@Override
		public void onFailure(Call call, IOException e) {
			Log.d(TAG, "onFailure: ");
			Message msg=new Message();
			msg.obj="网络异常，请重试";
            msg.what=2;
            handler.sendMessage(msg);
		}
		
		@Override
		public void onResponse(Call call, Response response) throws IOException {
			Log.d(TAG, "onResponse: ");
			Message msg=new Message();
			msg.obj=response.body().string();
            msg.what=2;
            handler.sendMessage(msg);
		}
	});
}

/**
 * Built while the activity is constructed on the main thread, so `handleMessage` runs there and
 * can update views directly.
 */
Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 1:
			// Compares against the fixed failure text set in `onFailure`.
			if (msg.obj.equals("网络异常，请重试")) {
				MyToast.showToast(PaymentActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
			}else {
				try {
					String string=(String) msg.obj;
					Log.d(TAG, "Settlement:onResponse: "+string);
					JSONObject jsonObject=new JSONObject(string);
					String type =jsonObject.getString("type");
					String content =jsonObject.getString("content");
					// `content` is required even on success, because `getString` throws when it is
					// absent. For example, `{"type":"success","content":"","amountPayable":12.5}`
					// shows "¥ 12.5".
					if (type.equals("success")) {
						double amountPayable=jsonObject.getDouble("amountPayable");
						textViewMoney.setText("¥ "+amountPayable);
					}else { 
						MyToast.showToast(PaymentActivity.this, content, 0, 1, R.drawable.tanhao);
					}
						} catch (JSONException e) {
							MyToast.showToast(PaymentActivity.this, "金额计算失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
							}
				}
			break;
		case 2:
			if (msg.obj.equals("网络异常，请重试")) {
				// After a network failure the user can submit again.
				btn_Submit.setClickable(true);
				MyToast.showToast(PaymentActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
			}else {
				try {
				String string=(String) msg.obj;
				Log.d(TAG, "Settlement:onResponse: "+string);
				JSONObject jsonObject=new JSONObject(string);
				String jiao =jsonObject.getString("result");
					// `getString` turns a JSON boolean true into the text `"true"`, so both forms
					// pass this check.
					if (jiao.equals("true")) { 
					JSONObject parameterMap=jsonObject.getJSONObject("parameterMap");
					// The branch follows the `payType` field set in `onClick`, not the parameter
					// passed to `PayTiJiao`.
					if (payType.equals("alipayDirectPlugin")) {
					pay =parameterMap.getString("pay");
					ZhiFuBao();
					}else if (payType.equals("wechatPayPlugin")) {
						// Stored in fields so that `DiaoWeiXin` can read them. The server key
						// `package` is saved in `packag`.
						sign =parameterMap.getString("sign");
						timestamp =parameterMap.getString("timestamp");
						noncestr =parameterMap.getString("noncestr");
						partnerid =parameterMap.getString("partnerid");
						prepayid =parameterMap.getString("prepayid");
						packag =parameterMap.getString("package");
						appid =parameterMap.getString("appid");
						payy =parameterMap.getString("sn");
					  ZhuCeWeixin();
					}
					
		} else {
			btn_Submit.setClickable(true);
			String content =jsonObject.getString("content");
			MyToast.showToast(PaymentActivity.this, content, 0, 1, R.drawable.tanhao);
		}
			} catch (JSONException e) {
		e.printStackTrace();
			}
}  
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
};
//注册微信支付
String timestamp;
String packag;
String noncestr;
String sign;
String prepayid;
String partnerid;
String appid;  
String payy;
String payId;
private IWXAPI api;    
/**
 * Registers the app with the WeChat API using the app id from the server. It also registers the
 * result receiver before sending the request, so the broadcast has a listener when it arrives.
 */
private void ZhuCeWeixin() {
	api =WXAPIFactory.createWXAPI(this, appid, true);
	api.registerApp(appid);         
	lieutenant = new WXBroadcastReceiver();                
	// Tells `onDestroy` that the receiver needs unregistering.
	flag = true;                  
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(RECEIVER_WX);
	registerReceiver(lieutenant, intentFilter);
	DiaoWeiXin();
}
//调起微信支付
private void DiaoWeiXin() {
	payId=pay;
	// Copies the stored server fields into a `PayReq`, and `sendReq` hands it to WeChat. The
	// outcome reaches `WXBroadcastReceiver`, not a return value.
	PayReq req = new PayReq(); 
	req.appId = appid;
	req.partnerId = partnerid;
	req.prepayId = prepayid;
	req.nonceStr = noncestr;
	req.timeStamp = timestamp;
	req.packageValue = packag;
	req.sign = sign;
	req.extData = "app data"; 
	System.out.println("微信微信微信微信微信"+req.appId+"-partnerId-"+req.partnerId+"-prepayId-"+req.prepayId+"-nonceStr-"+req.nonceStr);
	System.out.println("微信微信微信微信微信"+req.timeStamp+"-partnerId-"+req.packageValue+"-prepayId-"+req.sign+"-nonceStr-"+req.extData);
	api.registerApp(appid);
	api.sendReq(req); 
}

/**
 * Message code that `ZhiFuBao` uses when posting the Alipay result to `mHandler`.
 */
private static final int SDK_PAY_FLAG = 1;
private static final int SDK_AUTH_FLAG = 2;

/**
 * `payV2` blocks until the Alipay flow finishes, so it runs on a new thread, and its result map is
 * posted back to `mHandler` on the main thread.
 */
private void ZhiFuBao() {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PaymentActivity.this);
				Map<String, String> result = alipay.payV2(pay, true); 
				System.out.println("dasasd"+result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
}

/**
 * Wraps the Alipay result map in `PayResult`. Status `"9000"` opens the success screen, `"8000"`
 * (result still being confirmed) opens the order list, and anything else counts as failure and
 * opens the order list.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {           
			@SuppressWarnings("unchecked")
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			String resultStatus = payResult.getResultStatus();
			if (resultStatus.equals("9000")) {
				MyToast.showToast(PaymentActivity.this, "支付成功", 0, 2, 0);
				btn_Submit.setClickable(true);
				Intent intent=new Intent(PaymentActivity.this,ZhiFuChengGongActivity.class);
				startActivity(intent);
				PaymentActivity.this.finish();
			} else if (resultStatus.equals("8000")) {
				MyToast.showToast(PaymentActivity.this, "支付结果确认中", 0, 2, 0);
				btn_Submit.setClickable(true);
				Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
				startActivity(intent); 
				PaymentActivity.this.finish();
			} else {    
				MyToast.showToast(PaymentActivity.this, "支付失败", 0, 1, R.drawable.tanhao);
				btn_Submit.setClickable(true);
				Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
				startActivity(intent);
				PaymentActivity.this.finish();
			}
	}

};

/**
 * Action name the result receiver filters on. It is public static so other classes can use the
 * same name.
 */
public static String RECEIVER_WX="RECEIVER_WX";
private WXBroadcastReceiver lieutenant;

/**
 * Reads `errCode` with a default of -1, so a broadcast without the code is handled as a failure. 0
 * means success and -2 means cancelled, and any other code is ignored, leaving the screen open.
 */
class WXBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(RECEIVER_WX)) {
			int tag = intent.getIntExtra("errCode", -1);
			switch (tag) {
			case 0: 
				MyToast.showToast(PaymentActivity.this, "支付成功", 0, 2, 0);
				btn_Submit.setClickable(true);
				Intent intent0 =new Intent(PaymentActivity.this,ZhiFuChengGongActivity.class);
				startActivity(intent0);
				PaymentActivity.this.finish();
				break; 
				case -1:
					MyToast.showToast(PaymentActivity.this, "支付失败", 0, 1, R.drawable.tanhao);
					btn_Submit.setClickable(true);
					Intent intent1 =new Intent(PaymentActivity.this,DingdanActivity.class);
					startActivity(intent1);
					PaymentActivity.this.finish();
				break;
				case -2:
					MyToast.showToast(PaymentActivity.this, "支付取消", 0, 1, R.drawable.tanhao);
					btn_Submit.setClickable(true);
					Intent intent2 =new Intent(PaymentActivity.this,DingdanActivity.class);
					startActivity(intent2);
					PaymentActivity.this.finish();
				break;
				default:
				break;
			}
		} 
		
	}
	
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Uses the same `dingdan` navigation as the back row, and still passes the event on to the
	// superclass afterwards.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	if (dingdan.equals("")) {
		Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
		startActivity(intent);
		PaymentActivity.this.finish();
	}else if (dingdan.equals("Hui")) { 
		PaymentActivity.this.finish();
	}else {
		Intent intent=new Intent(PaymentActivity.this,DingdanActivity.class);
		startActivity(intent);
		PaymentActivity.this.finish();
	}
	}
	return super.onKeyDown(keyCode, event);
}
/**
 * Becomes true only in `ZhuCeWeixin`. Unregistering a receiver that was never registered throws
 * `IllegalArgumentException`, so `onDestroy` checks this flag first.
 */
boolean flag = false;

@Override
protected void onDestroy() {
	super.onDestroy();
	if (flag) {
		unregisterReceiver(lieutenant);
	}
}

}
