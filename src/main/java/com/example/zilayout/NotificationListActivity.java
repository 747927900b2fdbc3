/*
 * Lists the notifications of one category and lets the user open one in WebviewActivity or delete
 * it. The category's title and id arrive as the "name" and "id" extras. NoticeList and
 * DeleteNotice send GET requests. Their callbacks post either the body or a fixed network-error
 * string to handler, with what 1 for a load or 2 for a delete, and handler parses the JSON and
 * updates mList and the views. A long press saves the row's id and position for callBackByTel.
 * Closing through the back button or key returns the delete flag as the "Refresh" extra with
 * result code 1.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NotificationListAdapter;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends Activity implements DialogManager.ContactInterface {

	private String TAG = "NotificationListActivity";
	private RelativeLayout relativeLayoutHui;
	/**
	 * id is the category id from the starting intent; noticeId is the single notification picked
	 * by the last long press.
	 */
	private String custId,id,name,noticeId;
	private int position;
	private ListView listview;
	private TextView textTitle;
	private ImageView imageZanWu;

	// 全局变量
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Becomes true only when a delete leaves the list empty; it is returned as the text "true" or
	 * "false" in the Refresh extra.
	 */
	private boolean delete = false;
	/**
	 * Result code passed to setResult when this screen closes; NoticeActivity's onActivityResult
	 * tests the request code, not this value.
	 */
	private int code = 1;
	private NotificationListAdapter adapter;
	
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			String error;
			switch (message.what) {
			case 1:
				if (message.obj.equals("网络异常，请重试")) {
					MyToast.showToast(NotificationListActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
				}else {
					try {
						error = (String)message.obj;
						// Every reply handled here comes from NoticeList, whatever the log label
						// says.
						Log.d(TAG, "NoticeClass:onResponse: "+error);
						JSONObject jsonObject1 = new JSONObject(error);					
						String result = jsonObject1.getString("result");
						if (result.equals("true")) {
							JSONArray jsonArray = jsonObject1.getJSONArray("list");
							// Rows are appended without clearing mList first, and an empty array
							// changes nothing on screen.
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("date", jsonObject2.getString("date"));
									map.put("photoUrl", jsonObject2.getString("photoUrl"));
									map.put("title", jsonObject2.getString("title"));
									map.put("content", jsonObject2.getString("content"));
									map.put("id", jsonObject2.getString("id"));
									// url is what a tap later passes to WebviewActivity as the
									// "link" extra.
									map.put("url", jsonObject2.getString("url"));
									mList.add(map);
								}
								adapter =new NotificationListAdapter(NotificationListActivity.this, mList);
								listview.setAdapter(adapter);
							}
						}else {
							String result3 = jsonObject1.getString("content");
							MyToast.showToast(NotificationListActivity.this, result3, 0, 1,R.drawable.tanhao);
						}						
					} catch (Exception e) {
						MyToast.showToast(NotificationListActivity.this, "通知列表获取失败，请联系客服", 0, 1,R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if (message.obj.equals("网络异常，请重试")) {
					MyToast.showToast(NotificationListActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
				}else {
					try {
						error = (String)message.obj;
						Log.d(TAG, "DeleteNotice:onResponse: "+error);
						JSONObject jsonObject1 = new JSONObject(error);					
						String result = jsonObject1.getString("result");
						// content is read before the result test, so a reply without it goes to
						// the catch even when result is true.
						String content = jsonObject1.getString("content");
						if (result.equals("true")) {
							// position comes from the long-press listener, so it must still point
							// at the same row when this reply arrives.
							mList.remove(position);
							adapter.notifyDataSetChanged();
							MyToast.showToast(NotificationListActivity.this, content, 0, 1,R.drawable.tanhao);
							if (mList.size() == 0) {
								// Only emptying the list sets the flag, which makes NoticeActivity
								// remove this whole category on return.
								delete = true;
								imageZanWu.setVisibility(View.VISIBLE);
							}
						}else {
							MyToast.showToast(NotificationListActivity.this, content, 0, 1,R.drawable.tanhao);
						}					
					} catch (Exception e) {
						MyToast.showToast(NotificationListActivity.this, "删除失败，请联系客服", 0, 1,R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(message);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificationlist);

		custId = MyApp.sharepreferences.getString("synCustid", "");
		// name and id must be read before initial, which puts name on the title, and before
		// NoticeList, which sends id.
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		initial();
		NoticeList();
	}
	
	private void initial() {
		relativeLayoutHui = (RelativeLayout)findViewById(R.id.notificationlist_fanhui);
		imageZanWu = (ImageView)findViewById(R.id.notificationlist_zanwu);
		textTitle = (TextView)findViewById(R.id.notificationlist_title);
		textTitle.setText(name);
		relativeLayoutHui.setOnClickListener(new listener());
		
		listview = (ListView)findViewById(R.id.notificationlist_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				Intent intent = new Intent(NotificationListActivity.this,WebviewActivity.class);
				intent.putExtra("name", "通知详情");
				// Opens the row's url in WebviewActivity with a fixed title; no result is expected
				// back.
				intent.putExtra("link", mList.get(position).get("url"));
				startActivity(intent);
			}
		});	
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// noticeId and position go into fields because the delete runs later, once the
				// confirm dialog calls callBackByTel.
				NotificationListActivity.this.noticeId = mList.get(position).get("id");
				NotificationListActivity.this.position = position;
				DialogManager.showPopupDialog(NotificationListActivity.this, "确定删除这条通知？", NotificationListActivity.this);
				// Returning true consumes the long press so the item click does not fire as well.
				return true;
			}
		});

	}
	//网络请求，获取通知列表
	private void NoticeList() {

		Log.d(TAG, "NoticeList: https://shop.example/news/messageList.jhtml?custId="
				+custId+"&id="+id);
		OkHttpJson.doGet("https://shop.example/news/messageList.jhtml?custId="
				+custId+"&id="+id
				,new okhttp3.Callback() {	
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				// The body is read here as text and handed to the handler, which does all parsing
				// and view changes.
				message.obj = response.body().string();
				message.what =1;
				handler.sendMessage(message);
			}		
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what =1;
				handler.sendMessage(message);
			}
		});
	}
	//网络请求，删除通知
	private void DeleteNotice() {

		Log.d(TAG, "DeleteNotice: https://shop.example/news/delete.jhtml?custId="
				+custId+"&id="+noticeId);
		// Sends noticeId, the single notification, not the category id used by NoticeList.
		OkHttpJson.doGet("https://shop.example/news/delete.jhtml?custId="
				+custId+"&id="+noticeId
				,new okhttp3.Callback() {	
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what =2;
				handler.sendMessage(message);
			}		
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what =2;
				handler.sendMessage(message);
			}
		});
	}
	@Override
	public void doBackByTel(int len) {
		
	}

	@Override
	public void callBackByTel() {
		// Deletes the notification whose id and position the long press saved.
		DeleteNotice();
	}
	class listener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.notificationlist_fanhui) {
				Intent intent = new Intent();
				// delete+"" yields "true" or "false", which NoticeActivity compares with "true".
				intent.putExtra("Refresh", delete+"");
				setResult(code, intent);
				finish();
			}	
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key returns the same Refresh extra as the back button, so both ways out report
		// deletions.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("Refresh", delete+"");
			setResult(code, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
}
