/*
 * Displays a door-access QR code fetched with the session id and the JPush registration id, plus
 * an optional advertisement banner fetched for the stored house. Both GET callbacks pass their
 * body, or a fixed network-error string, to handler on the main thread, tagged what 1 for the QR
 * code and what 2 for the banner. The QR code is requested again when the "erweima" broadcast
 * arrives or when the code image is tapped twice within 500 ms. onCreate calls kuangao before
 * initial, because the pre-draw listeners size the square area from the screen width. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErweimaActivity extends Activity implements DialogManager.ContactInterface {
	DynamicReceiver receiver;
	private ImageView imageViewErCode, imageViewGuangGao, imageViewClose;
	private RelativeLayout relativeLayoutHui, relativeLayoutGuangGao,
			relativeLayoutZhong;
	/**
	 * Account values are read from preferences in onCreate; link, name, nature, clientId and
	 * clientSecret are filled by handler from the first advertisement and read when the banner is
	 * clicked.
	 */
	private String sessionId, houseId, custId, RegistrationID, nature, link,
			name, clientId, clientSecret, uhomePassword, mobile;
	private String TAG = "ErweimaActivity";
	/**
	 * Filled by kuangao; width sets both the square container's height and the QR image size.
	 */
	private int height, width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erweima);
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		houseId = MyApp.sharepreferences.getString("houseId", "");
		custId = MyApp.sharepreferences.getString("synCustid", "");
		mobile = MyApp.sharepreferences.getString("mobile", "");
		uhomePassword = MyApp.sharepreferences.getString("uhomePassword", "");
		// Sent as a query parameter with every QR request.
		RegistrationID = JPushInterface.getRegistrationID(ErweimaActivity.this);
		kuangao();
		initial();
		ErWeiMa();
		GuangGao();
		LiangDu();

		// 注册广播
		IntentFilter dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("erweima");
		dynamic_filter.addAction("fenxiang");// 添加动态广播的Action
		receiver = new DynamicReceiver();
		// Registered here and unregistered in onDestroy, so refresh broadcasts are handled only
		// while this activity exists.
		registerReceiver(receiver, dynamic_filter); // 注册自定义动态广播消息
	}

	// 界面初始化
	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.erweima_hui);
		relativeLayoutGuangGao = (RelativeLayout) findViewById(R.id.erweima_relative_guanggao);
		imageViewGuangGao = (ImageView) findViewById(R.id.erewima_guangao);
		imageViewClose = (ImageView) findViewById(R.id.erweima_close);
		imageViewErCode = (ImageView) findViewById(R.id.erweima_erweima);
		relativeLayoutZhong = (RelativeLayout) findViewById(R.id.erweima_relative_zhong);

		// 中间布局的高度设为屏幕宽度，成为正方形
		relativeLayoutZhong.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes the resize happen once; otherwise
						// setLayoutParams would cause another layout pass and call this listener
						// again.
						relativeLayoutZhong.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						ViewGroup.LayoutParams params = relativeLayoutZhong
								.getLayoutParams();
						// A height equal to the screen width makes the container square; a width
						// of 1080 gives a 1080 by 1080 area.
						params.height = width;
						relativeLayoutZhong.setLayoutParams(params);
						return true;
					}
				});

		// 设置二维码的高和宽为正方形的50%
		imageViewErCode.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						imageViewErCode.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						ViewGroup.LayoutParams params = imageViewErCode
								.getLayoutParams();
						// Half the screen width on each side; a width of 1080 gives a 540 by 540
						// code image.
						params.height = width * 50 / 100;
						params.width = width * 50 / 100;
						imageViewErCode.setLayoutParams(params);
						return true;
					}
				});

		relativeLayoutHui.setOnClickListener(new listener());
		imageViewErCode.setOnClickListener(new listener());
		imageViewClose.setOnClickListener(new listener());
		imageViewGuangGao.setOnClickListener(new listener());

	}

	// 获取二维码
	private void ErWeiMa() {
		
		// The loading dialog opened here is dismissed in every branch of handler case 1, including
		// the network-failure and parse-error paths.
		DialogManager.showJiaZaiDialog(ErweimaActivity.this,ErweimaActivity.this);
		 Log.d(TAG, "ErWeiMa: "+"https://app.shop.example"
		 + "/QRCode/QRCode.jhtml?registrationId=" + RegistrationID);
		OkHttpJson.doGet("https://app.shop.example"
				+ "/QRCode/QRCode.jhtml?sessionId=" + sessionId
				+ "&registrationId=" + RegistrationID, new okhttp3.Callback() {

			// 接口请求失败，handler提示用户连接网络
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, okhttp3.Response response)
					throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 1;
				handler.sendMessage(message);

			}
		});
	}

	// 获取广告
	private void GuangGao() {

		Log.d(TAG, "GuangGao: "
				 + "https://home.shop.example" + "/advertising/menJin.jhtml?houseId="
		 + houseId);
		OkHttpJson.doGet("https://home.shop.example"
				+ "/advertising/menJin.jhtml?houseId=" + houseId,
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message message = new Message();
						message.obj = "网络异常，请重试";
						// what 2 sends banner replies to their own handler case, so a banner
						// result never dismisses the QR loading dialog.
						message.what = 2;
						handler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call,
							okhttp3.Response response) throws IOException {
						Log.d(TAG, "onResponse: ");
						Message message = new Message();
						message.obj = response.body().string();
						message.what = 2;
						handler.sendMessage(message);

					}
				});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// onFailure sends exactly this string, so it marks a failed request rather than a
				// server body.
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(ErweimaActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					DialogManager.dialog.dismiss();
				} else {
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ErWeiMa: " + shuju);
						JSONObject object = new JSONObject(shuju);
						String type = object.getString("type");
						// Read for both outcomes, so a reply without content goes to the catch
						// block.
						String content = object.getString("content");
						if (type.equals("success")) {
							DialogManager.dialog.dismiss();
							// 获取二维码URL并加载显示图片
							String QRCode = object.getString("QRCode");
							ImageTool.getPicassoPicture(
									ErweimaActivity.this, QRCode,
									imageViewErCode, R.drawable.erweima_no);
							imageViewErCode.setVisibility(View.VISIBLE);
						} else {
							DialogManager.dialog.dismiss();
							// When the server refuses, the image view is still shown with the
							// placeholder background, and the server's message is shown as a
							// toast.
							imageViewErCode.setVisibility(View.VISIBLE);
							imageViewErCode
									.setBackgroundResource(R.drawable.erweima_no);
							MyToast.showToast(ErweimaActivity.this, content, 0,
									1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						DialogManager.dialog.dismiss();
						imageViewErCode.setVisibility(View.VISIBLE);
						imageViewErCode.setBackgroundResource(R.drawable.erweima_no);
						MyToast.showToast(ErweimaActivity.this,
								"二维码生成出错，请联系客服", 0, 1, R.drawable.tanhao);
					}
				}
				break;
			case 2:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(ErweimaActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "GuangGao: " + shuju);
						JSONObject object = new JSONObject(shuju);
						String type = object.getString("type");
						String content = object.getString("content");
						if (type.equals("success")) {
							JSONArray menJinList = object.getJSONArray("menJinList");
							// An empty list leaves the banner as it is and the click fields
							// unchanged.
							if(menJinList.length()!=0){
							// Only the first advertisement is shown; its fields are stored for the
							// banner click handler.
							JSONObject ob = menJinList.getJSONObject(0);
							String photo = ob.getString("photo");
							ImageTool.getPicassoPicture(ErweimaActivity.this, photo, imageViewGuangGao, R.drawable.erweima_no);
							relativeLayoutGuangGao.setVisibility(View.VISIBLE);
							link = ob.getString("link");
							name = ob.getString("name");
							nature = ob.getString("nature");
							clientId = ob.getString("clientId");
							clientSecret = ob.getString("clientSecret");
							}
						} else {
							relativeLayoutGuangGao.setVisibility(View.GONE);
							MyToast.showToast(ErweimaActivity.this, content, 0,
									1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						relativeLayoutGuangGao.setVisibility(View.GONE);
						MyToast.showToast(ErweimaActivity.this,
								"广告获取失败，请重试", 0, 1, R.drawable.tanhao);
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Double-tap flag, true for 500 ms after a first tap on the QR code.
	 */
	Boolean er=false;
	Handler shuahandler = new Handler(){
		public void handleMessage(Message msg) {
			// The delayed message from the first tap lands here and closes the double-tap window.
			er=false;
		};
		
		
	};
	/**
	 * Required by DialogManager.ContactInterface; both callbacks do nothing in this activity.
	 */
	@Override
	public void callBackByTel() {
	}

	@Override
	public void doBackByTel(int position) {
	}
	
	class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.erweima_hui:
				finish();
				break;
			case R.id.erewima_guangao://点击广告
				// An empty nature or "app" opens nothing. The authorize and uhome natures append
				// account query parameters to the link, and any other nature opens the link as it
				// is, each only when link is not empty.
				if((!nature.equals(""))&&(!nature.equals("app"))){
					if(nature.equals("authorize")){//授权类型
						if(!link.equals("")){
							Intent intent = new Intent(ErweimaActivity.this,WebviewActivity.class);
							intent.putExtra("name", name);
							intent.putExtra("link", link+"?phone="+mobile+"&password="+Uri.encode(uhomePassword)+"&clientId="+clientId+"&clientSecret="+Uri.encode(clientSecret));
							startActivity(intent);
						}
					}else if(nature.equals("uhome")){//U掌管家类型
						if(!link.equals("")){
							Intent intent = new Intent(ErweimaActivity.this,WebviewActivity.class);
							intent.putExtra("name", name);
							intent.putExtra("link", link+"?phone="+mobile+"&password="+Uri.encode(uhomePassword)+"&custId="+custId+"&houseId="+houseId);
							startActivity(intent);
						}
					}else{
						if(!link.equals("")){
							Intent intent = new Intent(ErweimaActivity.this,WebviewActivity.class);
							intent.putExtra("name", name);
							intent.putExtra("link", link);
							startActivity(intent);
						}
					}
				}
				
				break;
			case R.id.erweima_close://广告关闭按钮
				relativeLayoutGuangGao.setVisibility(View.GONE);
				break;
			case R.id.erweima_erweima://500毫秒内双击二维码刷新
				// The first tap sets the flag and schedules its reset; a tap while the flag is set
				// requests the code again. The flag stays set until the delayed reset, so a third
				// quick tap also refreshes.
				if(!er){
					er=true;
					shuahandler.sendEmptyMessageDelayed(0, 500);
				}else{
					ErWeiMa();
				}
				
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver); // 取消注册自定义动态广播消息
	}

	// 调整亮度
	private void LiangDu() {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Evaluates to about 1.0f, the top of the 0 to 1 window brightness range, so the code is
		// displayed at full brightness while this window is shown.
		float brightness = 255 * (1.0f / 255);
		params.screenBrightness = brightness;
		window.setAttributes(params);
	}

	// 获取屏幕宽高
	private void kuangao() {
		WindowManager manager = getWindowManager();
		// Pixel width of the default display, stored before any pre-draw listener reads it.
		width = manager.getDefaultDisplay().getWidth();
		height = manager.getDefaultDisplay().getHeight();
	}

	// 广播用于再次调二维码的接口
	class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// erweima 广播的处理
			if (intent.getAction().equals("erweima")) {
				String msg = intent.getStringExtra("msg");
				if (msg.equals("1")) {
					MyToast.showToast(ErweimaActivity.this, "开门成功", 0, 3, 0);
					ErWeiMa();
				} else if (msg.equals("0")) {
					MyToast.showToast(ErweimaActivity.this, "开门失败", 0, 3, 0);
					ErWeiMa();
				} else {
					MyToast.showToast(ErweimaActivity.this, "二维码过期", 0, 3, 0);
					ErWeiMa();
				}
			}
		}
	}
}
