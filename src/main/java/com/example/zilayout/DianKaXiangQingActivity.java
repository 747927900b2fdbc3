/*
 * Shows the details of one electricity card payment record. onCreate reads the stored customer id
 * and the record id passed in the Intent, binds the views, then sends a GET request through
 * OkHttpJson. The OkHttp callback runs off the main thread, so both success and failure post a
 * message with what == 1 to the handler. The handler parses the JSON on the UI thread and fills
 * the views. Tapping the back layout finishes the activity.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 电卡详情的页面
 */
public class DianKaXiangQingActivity extends Activity{
	/**
	 * custId comes from the "synCustid" preference and iD from the "id" extra. Both are appended
	 * as-is to the request query string in Dianka.
	 */
	private String custId, iD;
	private static String TAG = "DianKaXiangQingActivity";
	private RelativeLayout relativeLayoutHui, relativeLayoutShengYu;
	private TextView textViewMoney, textViewStatus, textViewName, textViewBiaoHao, textViewTime,
			textViewShengYu, textViewSn, textViewType, textViewJiFen, textViewTiShi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diankaxiangqing);
		
		// A missing preference yields an empty string, so the request is still sent with an empty
		// custId.
		custId = MyApp.sharepreferences.getString("synCustid", "");
		Intent i = getIntent();
		iD = i.getStringExtra("id");
		
		// initial must run before Dianka so the view fields the handler writes to are already
		// bound when the response arrives.
		initial();
		
		Dianka();
	}

	private void initial() {
		textViewMoney = (TextView) findViewById(R.id.diankaxiangqing_jine);
		textViewStatus = (TextView) findViewById(R.id.diankaxiangqing_zhuangtai);
		textViewName = (TextView) findViewById(R.id.diankaxiangqing_huming);
		textViewBiaoHao = (TextView) findViewById(R.id.diankaxiangqing_biaohao);
		textViewTime = (TextView) findViewById(R.id.diankaxiangqing_time);
		textViewShengYu = (TextView) findViewById(R.id.diankaxiangqing_shengyu);
		textViewSn = (TextView) findViewById(R.id.diankaxiangqing_dingdan);
		textViewType = (TextView) findViewById(R.id.diankaxiangqing_fangshi);
		textViewJiFen = (TextView) findViewById(R.id.diankaxiangqing_jifen);
		textViewTiShi  = (TextView) findViewById(R.id.diankaxiangqing_tishi);
		// This row is made visible only by the handler, when payStatus is "success".
		relativeLayoutShengYu = (RelativeLayout) findViewById(R.id.diankaxiangqing_relative4);
		
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.diankaxiangqing_hui);
		relativeLayoutHui.setOnClickListener(new listent());

	}

	/**
	 * Registered only on the back layout; the id check makes it finish only for that view.
	 */
	class listent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.diankaxiangqing_hui){
				finish();
			}

		}

	}
	
	private void Dianka(){
		Log.d(TAG, "Dianka: " + "https://uhome.example/electricRecord/electricDetail.jhtml" + "?custId=" + custId + "&id=" + iD);
		OkHttpJson.doGet("https://uhome.example/electricRecord/electricDetail.jhtml" + "?custId=" + custId + "&id=" + iD, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message mMessage = new Message();
				// The whole body is read here on the callback thread, and the handler receives
				// only the resulting text.
				mMessage.obj = response.body().string();
				mMessage.what = 1;
				handler.sendMessage(mMessage);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message mMessage = new Message();
				// The failure path sends the exact text that the handler compares against, so the
				// handler tells a failure from a response body by its content alone.
				mMessage.obj = "网络异常，请重试";
				mMessage.what = 1;
				handler.sendMessage(mMessage);
			}
		});
	}
	
	/**
	 * A Handler built with no arguments binds to the looper of the constructing thread. Field
	 * initialisers run while the activity is constructed, so handleMessage runs on the main thread
	 * and may touch the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(DianKaXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					String json;
					try {
						json = (String) msg.obj;
						Log.d(TAG, "Dianka: " + json);
						JSONObject mObject = new JSONObject(json);
						String type = mObject.getString("type");
						// Any type other than "success" shows the server's "content" text instead
						// of filling the fields.
						if(type.equals("success")){
							String money = mObject.getString("amount");
							textViewMoney.setText("¥ " + money);
							String moneyStatus = mObject.getString("payStatus");
							// Other payStatus values leave the status text and colour as the
							// layout sets them.
							if(moneyStatus.equals("success")){
								textViewStatus.setText("缴费成功");
								textViewStatus.setTextColor(getResources().getColor(R.color.green));
								relativeLayoutShengYu.setVisibility(View.VISIBLE);
								textViewShengYu.setText(mObject.getString("surplusElectric") + "度");
								textViewTiShi.setVisibility(View.VISIBLE);
							}else if(moneyStatus.equals("wait")){
								textViewStatus.setText("等待缴费");
								textViewStatus.setTextColor(getResources().getColor(R.color.red));
							}
							String name = mObject.getString("name");
							textViewName.setText(name);
							String biaoHao = mObject.getString("meterNo");
							textViewBiaoHao.setText(biaoHao);
							// Keeps the first 10 characters, so a value shaped like "yyyy-MM-dd
							// HH:mm:ss" shows as "yyyy-MM-dd".
							String chuanXiangTime = mObject.getString("payDate").substring(0, 10);
							textViewTime.setText(chuanXiangTime);
							String dingDan = mObject.getString("sn");
							textViewSn.setText(dingDan);
							String jiao = mObject.getString("paymentMethod");
							textViewType.setText(jiao);//缴费方式
							String jiFen = mObject.getString("point");
							textViewJiFen.setText(jiFen + " 积分");
						}else {
							String content = mObject.getString("content");
							MyToast.showToast(DianKaXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(DianKaXiangQingActivity.this, "电卡详情获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
			}
			
			super.handleMessage(msg);
		};
	};
}
