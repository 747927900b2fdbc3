/*
 * Loads the list of payment projects from the server and shows it in a three-column grid, where
 * tapping a cell opens a follow-up screen. The request runs through OkHttp with the cached
 * sessionId, and both failure and success post a message to the handler. The handler parses the
 * JSON on the thread that built the activity, fills the shared List, pads the last row and
 * attaches the adapter. The click listener then reads ids from that same List by grid position.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.JiaofeiAdapter;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaofeiActivity extends Activity {
	private static String TAG="JiaofeiActivity";
	/**
	 * Each map is one grid cell, padding cells included, so a grid position indexes straight into
	 * this list.
	 */
	private  List<Map<String, String>>  List = new ArrayList<Map<String,String>>();
	private RelativeLayout relativeLayoutHui;
	private GridView gridView;
	private JiaofeiAdapter adapter;

	/**
	 * Falls back to an empty string when nothing is cached, and is then sent as an empty query
	 * value.
	 */
	String sessionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiaofei);

		//获取缓存的seesionId
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		// Views are bound before the request starts, so gridView is ready when the handler sets
		// the adapter.
		initial();
		ShuJu();
	}
	private void initial(){
		relativeLayoutHui=(RelativeLayout)findViewById(R.id.jiaofei_hui);
		relativeLayoutHui.setOnClickListener(new listener());
		
		gridView=(GridView)findViewById(R.id.jiaofei_gridview);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				//跳转到对应的页面
				String productId=List.get(position).get("id");
				System.out.println("ProductId: " + productId);
				// Only ids "1" and "4" open a screen. Padding cells carry an empty id, so tapping
				// them does nothing.
				if (productId.equals("1")) {
					Intent intent=new Intent(JiaofeiActivity.this, JiaofeileixingActivity.class);
					intent.putExtra("ProductId", productId);
					startActivity(intent);
				}else {
					if (productId.equals("4")) {
						Intent intent=new Intent(JiaofeiActivity.this, DianKaActivity.class);
						intent.putExtra("ProductId", productId);
						startActivity(intent);
					}
				}

			}
		});	
	}
	private void ShuJu() {
		//缴费项目列表
		Log.d(TAG, "ShuJu: https://api.shop.example/paymentProject/list.jhtml");
		OkHttpJson.doGet("https://api.shop.example/paymentProject/list.jhtml?sessionId="+sessionId, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				// Failure and success both use what 1. The handler tells them apart only by
				// comparing obj with this exact text.
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				// The body is read here in the callback, and only the resulting string is handed
				// to the handler.
				message.obj = response.body().string();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(JiaofeiActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else {
					try {
						String ShuJu=(String)msg.obj;
						Log.d(TAG, "ShuJu:onResponse: "+ShuJu);

						JSONObject jsonObject=new JSONObject(ShuJu);
						String type=jsonObject.getString("type");
						String content=jsonObject.getString("content");
                        if (type.equals("success")) {
                        	JSONArray jsonArray=jsonObject.getJSONArray("paymentProjects");
                        	// An empty array leaves the grid without an adapter and shows no
                        	// message.
                        	if (jsonArray.length() != 0) {

                            	for (int i = 0; i < jsonArray.length(); i++) {
                            		JSONObject obj=jsonArray.getJSONObject(i);
									Map<String, String> map=new HashMap<String, String>();
									map.put("id", obj.getString("id"));//缴费项目的Id
									map.put("icon", obj.getString("icon"));//缴费项目的图标
									map.put("paymentType", obj.getString("paymentType"));//缴费项目的类型
									map.put("link", obj.getString("link"));//缴费项目的链接
									map.put("name", obj.getString("name"));//缴费项目的名称
									List.add(map);
								}
                                // 用空项补齐网格的最后一行
                                int i=jsonArray.length()%3;
                                // Example: 7 projects gives i=1 and b=2, which makes 9 cells, or
                                // three full rows.
                                int b=3-i;
                            	Log.d(TAG, "ShuJu:onResponse: "+b+"ShuJu:onResponse: "+jsonArray.length());

                            	for (int j = 0; j < b; j++) {
                           		 Map<String, String> map=new HashMap<String, String>();
										map.put("id", "");
										map.put("icon", "");
										map.put("paymentType", "");
										map.put("link", "");
										map.put("name", "");
                            	 	List.add(map);
								}

                            	// The adapter receives the same List instance that the click
                            	// listener reads.
                            	adapter=new JiaofeiAdapter(JiaofeiActivity.this, List);
                            	gridView.setAdapter(adapter);
							}
						}else {
							MyToast.showToast(JiaofeiActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						// Reached when the body is not JSON or any expected key is missing.
						MyToast.showToast(JiaofeiActivity.this, "缴费项目获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
		
	};
	class listener implements OnClickListener {

		@Override
		public void onClick(View view) {
			//点击返回
			if (view.getId() == R.id.jiaofei_hui) {
				// Closes this screen and returns to whatever screen started it.
				finish();

				
			}

			
		}
	}
}
