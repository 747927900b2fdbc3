/*
 * Settings screen: its rows open the address, password, agreement and about screens, while
 * clear-cache and logout first pass through a confirmation dialog whose callback branches on the
 * `type` marker. The address lookup and the logout request run on OkHttp callback threads and post
 * their results to `handler`, with what=1 for the address and what=2 for logout. The JSON is then
 * parsed on the main thread. A "SetUp" broadcast calls LogOut directly, with no dialog. A
 * successful logout clears stored values, broadcasts "Logout" and finishes the activity.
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends Activity implements DialogManager.ContactInterface {
	private RelativeLayout rlAddress,// 收货地址
			rlPsw,// 修改密码
			rlHuanCun,// 清除缓存
			rlXieYi,// 服务协议
			rlGuanYu;// 关于
	private DynamicReceiver receiver;
	private Button btnLogOut;// 退出
	/**
	 * Read once in onCreate; sent as a query parameter for the address lookup and as a form
	 * parameter for logout.
	 */
	private String sessionId;
	private String TAG = "SetUpActivity";
	/**
	 * Request code passed to startActivityForResult when the address screen is opened.
	 */
	private int code2 = 2;
	private RelativeLayout relativeLayoutHui;// 返回
	// 当前确认弹窗的操作类型
	private String type = "";
	// 退出登录参数
	Map<String, String> LogOutParams = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		// sessionId
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		// 初始化
		initial();
		// 收到 "SetUp" 广播时退出登录
		IntentFilter filter = new IntentFilter();
		filter.addAction("SetUp");
		receiver = new DynamicReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity instance.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initial() {
		rlAddress = (RelativeLayout) findViewById(R.id.setup_address);
		rlPsw = (RelativeLayout) findViewById(R.id.setup_mima);
		rlHuanCun = (RelativeLayout) findViewById(R.id.setup_huancun);
		rlXieYi = (RelativeLayout) findViewById(R.id.setup_xieyi);
		rlGuanYu = (RelativeLayout) findViewById(R.id.setup_guanyu);
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.setup_hui);
		btnLogOut = (Button) findViewById(R.id.setup_denglu);
		// 点击事件
		relativeLayoutHui.setOnClickListener(new listent());
		rlAddress.setOnClickListener(new listent());
		rlPsw.setOnClickListener(new listent());
		rlHuanCun.setOnClickListener(new listent());
		rlXieYi.setOnClickListener(new listent());
		rlGuanYu.setOnClickListener(new listent());
		btnLogOut.setOnClickListener(new listent());
	}

	/**
	 * 点击事件
	 */
	class listent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setup_hui:// 返回
				finish();
				break;
			case R.id.setup_address:// 收货地址
				Defaults();
				break;
			case R.id.setup_mima:// 修改密码
				startActivity(new Intent(SetUpActivity.this,
						XiugaiActivity.class));
				break;
			case R.id.setup_huancun:// 清除缓存
				// Marker that callBackByTel compares against to take the clear-cache path once the
				// user confirms.
				type = "\u6e05\u9664";
				DialogManager.showPopupDialog(SetUpActivity.this, "\u786e\u8ba4\u662f\u5426\u6e05\u9664\u7f13\u5b58\uff1f",
						SetUpActivity.this);
				break;
			case R.id.setup_xieyi:// 服务协议
				Intent intent = new Intent(SetUpActivity.this,
						WebviewActivity.class);
				intent.putExtra("name", "\u670d\u52a1\u534f\u8bae");
				intent.putExtra("link", "https://app.shop.example/protocol.html");
				startActivity(intent);
				break;
			case R.id.setup_guanyu:// 关于
				startActivity(new Intent(SetUpActivity.this,
						GuanyuActivity.class));
				break;

			case R.id.setup_denglu:// 退出
				// Marker that callBackByTel compares against to take the logout path once the user
				// confirms.
				type = "\u9000\u51fa";
				DialogManager.showPopupDialog(SetUpActivity.this, "\u786e\u5b9a\u9000\u51fa\uff1f",
						SetUpActivity.this);
				break;
			}
		}
	}

	@Override
	public void doBackByTel(int i) {

	}

	@Override
	public void callBackByTel() {// 弹窗确认回调
		if (type.equals("\u9000\u51fa")) {
			LogOut();
		} else if (type.equals("\u6e05\u9664")) {
			DialogManager.showJiaZaiDialog(SetUpActivity.this, this);
			// Shows the loading dialog, then after a fixed 2000 ms on the main thread dismisses
			// DialogManager.dialog and shows a success toast.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					DialogManager.dialog.dismiss();
					MyToast.showToast(SetUpActivity.this, "\u6e05\u9664\u7f13\u5b58\u6210\u529f",
							Toast.LENGTH_SHORT, 2, 0);
				}
			}, 2000);
		}
	}

	class DynamicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SetUp")) {
				// Logs out straight away, without the confirmation dialog.
				LogOut();
			}
		}
	}

	/**
	 * 收货地址
	 **/
	private void Defaults() {
		Log.d(TAG, "Defaults: https://app.shop.example/shopping/receiver/receiver.jhtml");
		// The session id is appended to the query string without encoding. The callback runs off
		// the main thread, so results are handed to `handler` rather than touching views here.
		OkHttpJson.doGet("https://app.shop.example/shopping/receiver/receiver.jhtml?sessionId=" + sessionId, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: TianQi");
				// On failure, a fixed failure text goes in obj, and handleMessage tells failure
				// from a body by equality with that same text. A response body that equals it
				// exactly is therefore treated as a failure.
				Message message = new Message();
				message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				// The whole body is read into a String here, on the callback thread, before being
				// passed to the main thread.
				message.obj = response.body().string();
				message.what = 1;
				handler.sendMessage(message);
			}

		});
	}

	/**
	 * 退出登录
	 **/
	private void LogOut() {
		LogOutParams.put("sessionId", sessionId);
		Log.d(TAG, "Settlement: https://app.shop.example/logout/logout.jhtml?");
		OkHttpJson.doPost("https://app.shop.example/logout/logout.jhtml?", LogOutParams, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 2;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there; toasts
	 * and startActivity need that.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")) {
					MyToast.showToast(SetUpActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5",
							Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				} else {
					try {
						String Json = (String) msg.obj;
						Log.d(TAG, "Defaults:onResponse: " + Json);
						JSONObject jo = new JSONObject(Json);
						// Only a "success" type opens the address screen with the returned id; any
						// other type is ignored silently. A missing "type" or "id" key throws
						// JSONException and ends in the error toast.
						if (jo.getString("type").equals("success")) {
							String id = jo
									.getString("id");
							// 跳转到收货地址
							Intent kintent = new Intent(
									SetUpActivity.this,
									AddressActivity.class);
							kintent.putExtra("id", id);
							kintent.putExtra("str", "");
							// Started with code2 and an empty "str" extra.
							startActivityForResult(kintent, code2);
						}
					} catch (JSONException e) {
						MyToast.showToast(SetUpActivity.this, "\u9ed8\u8ba4\u6536\u8d27\u5730\u5740\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d",
								Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						e.printStackTrace();
					}

				}
				break;
			case 2:
				if (msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")) {
					MyToast.showToast(SetUpActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5",
							Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				} else {
					try {
						String Json = (String) msg.obj;
						Log.d(TAG, "Defaults:onResponse: " + Json);
						JSONObject jo = new JSONObject(Json);
						if (jo.getString("type").equals("success")) {
							// On success: the JPush alias is deleted with sequence 1, "thyj" is
							// written, "Mima" is cleared, and commit saves synchronously. "Logout"
							// is broadcast only after that, so receivers see the saved state, and
							// then the screen closes.
							JPushInterface.deleteAlias(SetUpActivity.this, 1);
							MyApp.editor.putString("thyj", "thyj");
							MyApp.editor.putString("Mima", "");
							MyApp.editor.commit();
							// 通知其他页面已退出登录
							Intent intent = new Intent();
							intent.setAction("Logout");
							sendBroadcast(intent);
							finish();

						}
					} catch (JSONException e) {
						MyToast.showToast(SetUpActivity.this, "\u6ce8\u9500\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d",
								Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
