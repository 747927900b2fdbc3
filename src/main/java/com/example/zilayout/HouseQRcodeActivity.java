/*
 * Shows a QR code image downloaded from the URL passed in the launching Intent, and lets the user
 * either send the Intent's "code" text through the IWXAPI client or save the image as a PNG.
 * onCreate reads the stored session id and the extras, initial wires the buttons and starts the
 * image download, and HuoQuAppId fetches an app id over HTTP. Both background jobs report to
 * handler on the main thread: what 1 carries the app-id response, which zhuce uses to register
 * api, and what 2 signals that the bm field is ready. Sharing needs both bm and api; saving needs
 * only bm.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class HouseQRcodeActivity extends Activity {

	private static String TAG = HouseQRcodeActivity.class.getSimpleName();
	private RelativeLayout relativeLayoutHui;
	private ImageView imageErWeiMa;
	private String qrCode;// 二维码地址

	private String code;
	private Button btnWX;
	private Button btnKeep;
	private String huoquappid;
	private String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_qrcode);

		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		qrCode = this.getIntent().getStringExtra("content");
		code = this.getIntent().getStringExtra("code");

		initial();

		HuoQuAppId();

	}

	private void initial() {
		relativeLayoutHui = (RelativeLayout) this
				.findViewById(R.id.houseqrcode_fanhui);
		imageErWeiMa = (ImageView) this
				.findViewById(R.id.houseqrcode_relative2_erweima);
		btnWX = (Button) this.findViewById(R.id.houseqrcode_btnshare);
		btnKeep = (Button) this.findViewById(R.id.houseqrcode_btnbaocun);
		relativeLayoutHui.setOnClickListener(new listener());
		btnWX.setOnClickListener(new listener());
		btnKeep.setOnClickListener(new listener());

		

		tupian(qrCode);

	}

	private void HuoQuAppId() {
		String path = "https://app.shop.example/payment/appid.jhtml";
		String HouseList = path + "?sessionId=" + sessionId;
		Log.d(TAG, "HouseList: " + path);
		OkHttpJson.doGet(HouseList, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				// This text doubles as a marker that handler compares against to tell a network
				// failure from a response body, so a body equal to it would also be shown as a
				// failure.
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				Log.d(TAG, "onResponse: ");

				Message msg = new Message();
				// The body is read here on OkHttp's worker thread; parsing happens later in
				// handler on the main thread.
				msg.obj = response.body().string();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	Bitmap bm;
	ImageTool imageTool;

	private void tupian(final String tupian) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// bm is written on this worker thread and read by handler and the click listener;
				// it stays null if the download fails.
				bm = ImageTool.getInternetPicture(tupian);
				Message msg = new Message();
				msg.obj = bm;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private IWXAPI api;
	/**
	 * Static, so the id registered by zhuce stays readable from other classes after this activity
	 * is gone.
	 */
	public static String appid;

	private void zhuce(String appIdId) {
		appid = appIdId;
		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(this, appid, true);
		api.registerApp(appid);

	}

	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.houseqrcode_fanhui:
				finish();
				break;
			case R.id.houseqrcode_btnshare:// 微信好友
				System.out.println("++++++weixinweixin");
				// api is set only after the app-id response parses, so tapping share before that,
				// or after a failed request, shows the failure toast.
				if (bm == null || api == null) {
					MyToast.showToast(HouseQRcodeActivity.this,
							"分享失败", 0, 1, R.drawable.tanhao);
				} else {
					weixin();
				}
				break;
			case R.id.houseqrcode_btnbaocun:// 保存图片
				if (bm == null) {
					MyToast.showToast(HouseQRcodeActivity.this,
							"保存失败", 0, 1, R.drawable.tanhao);
				} else {
					saveFile();
				}
				break;
			default:
				break;
			}
		}
	}

	private void weixin() {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = code;
		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = code;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = 0;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Produces the type followed by the current epoch milliseconds, or the milliseconds alone
		// for a null type; two calls in the same millisecond give the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void saveFile() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		File filePath = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/YoujiaYezhu");
		if (!filePath.exists()) {
			filePath.mkdir();
		}
		GregorianCalendar date = new GregorianCalendar();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		// Names have one-second resolution, so two saves within the same second target the same
		// file and the second replaces the first.
		String date_str = formatter.format(date.getTime());
		File file = new File(filePath, date_str + ".png");
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			outputStream.write(bytes, 0, bytes.length);
			outputStream.flush();
			outputStream.close();
			// Asks the media scanner to index the new file so it appears in the device gallery.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(file));
			sendBroadcast(intent);
			MyToast.showToast(HouseQRcodeActivity.this, "图片保存成功", 0, 1,
					R.drawable.tanhao);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(HouseQRcodeActivity.this,
							"网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					try {
						String string = (String) msg.obj;
						Log.d(TAG, "QRcode: " + string);
						JSONObject jsonObject = new JSONObject(string);
						// A missing key throws, which the catch below swallows, leaving api null
						// so sharing stays disabled.
						String wechatPay = jsonObject.getString("wechatPay");
						// 将微信appid存起来
						zhuce(wechatPay);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// For what 2 the object is the bitmap or null, so the literal is on the left to
				// tolerate null; the real outcome is decided by bm.
				if ("网络异常，请重试".equals(msg.obj)) {
					MyToast.showToast(HouseQRcodeActivity.this,
							"网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					if (bm == null) {
						MyToast.showToast(HouseQRcodeActivity.this,
								"二维码生成失败,请重试", 0, 1, R.drawable.tanhao);
					} else {
						imageErWeiMa.setImageBitmap(bm);
					}

				}
				break;
			}
			super.handleMessage(msg);
		}
	};

}
