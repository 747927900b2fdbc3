/*
 * Shows the customer's notice categories, loaded from the server, in a list, and lets the user
 * open or delete one. NoticeClass and DeleteNotice send GET requests. Their callbacks post either
 * the response body or a fixed network-error string to handler, with what 1 for a load or 2 for a
 * delete. handler then parses the JSON and updates mList, the adapter and the empty-state image. A
 * long press saves the row's id and position, and DeleteNotice reads them after the dialog is
 * confirmed. A tap opens NotificationListActivity for a result, and a "notice" broadcast clears
 * and reloads the list.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NoticeAdapter;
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

public class NoticeActivity extends Activity implements DialogManager.ContactInterface {

	private String TAG = "NoticeActivity";
	private RelativeLayout relativeLayoutHui;
	/**
	 * custId goes into every request URL; id is the category id saved by the last long press and
	 * is the one DeleteNotice sends.
	 */
	private String sessionId,custId,id;
	/**
	 * position is the row of the last long press, removed when a delete succeeds; positionClass is
	 * the row last tapped, removed when the detail screen reports Refresh as "true".
	 */
	private int position,positionClass;
	private ListView listview;
	private ImageView imageZanWu;
	private DynamicReceiver receiver;

	// 全局变量
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * code is the request code for the detail screen and is matched as 1 in onActivityResult;
	 * code2 is the result code set whenever this screen closes.
	 */
	private int code = 1,code2 = 2;
	private NoticeAdapter adapter;
	
	/**
	 * Runs on the thread that created the activity, so mList and the views are only changed here;
	 * message.obj is either the response body or the error string posted by onFailure.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			String error;
			switch (message.what) {
			case 1:
				// The failure callbacks post exactly this string, so equality with it separates a
				// network failure from a server reply.
				if (message.obj.equals("网络异常，请重试")) {
					MyToast.showToast(NoticeActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
				}else {
					try {
						error = (String)message.obj;
						Log.d(TAG, "NoticeClass:onResponse: "+error);
						JSONObject jsonObject1 = new JSONObject(error);					
						String result = jsonObject1.getString("result");
						// getString turns a JSON boolean into its text, so both true and "true"
						// pass this test.
						if (result.equals("true")) {
							JSONArray jsonArray = jsonObject1.getJSONArray("list");
							// The old rows are dropped before new ones are added, so a reload
							// replaces the list rather than appending to it.
							mList.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// With an empty array mList stays empty and the placeholder image is
							// shown instead.
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// getString throws on a missing key, which lands in the catch
									// below; rows added before that stay in mList but no new
									// adapter is set.
									map.put("date", jsonObject2.getString("date"));
									map.put("photoUrl", jsonObject2.getString("photoUrl"));
									map.put("name", jsonObject2.getString("name"));
									map.put("count", jsonObject2.getString("count"));
									map.put("id", jsonObject2.getString("id"));
									map.put("content", jsonObject2.getString("content"));
									mList.add(map);
								}
								// A new adapter is built and set on every successful load with at
								// least one row.
								adapter =new NoticeAdapter(NoticeActivity.this, mList);
								listview.setAdapter(adapter);									
								if(imageZanWu.getVisibility() == View.VISIBLE){
									imageZanWu.setVisibility(View.GONE);
								}
							}else {
								imageZanWu.setVisibility(View.VISIBLE);
							}
						}else {
							// A false result shows the empty image and toasts the server's content
							// text.
							imageZanWu.setVisibility(View.VISIBLE);
							String result3 = jsonObject1.getString("content");
							MyToast.showToast(NoticeActivity.this, result3, 0, 1,R.drawable.tanhao);
						}						
					} catch (Exception e) {
						MyToast.showToast(NoticeActivity.this, "通知列表获取失败，请联系客服", 0, 1,R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if (message.obj.equals("网络异常，请重试")) {
					MyToast.showToast(NoticeActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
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
							MyToast.showToast(NoticeActivity.this, content, 0, 2, 0);
							if (mList.size() == 0) {
								imageZanWu.setVisibility(View.VISIBLE);
							}
						}else {
							MyToast.showToast(NoticeActivity.this, content, 0, 1,R.drawable.tanhao);
						}					
					} catch (Exception e) {
						MyToast.showToast(NoticeActivity.this, "删除失败，请联系客服", 0, 1,R.drawable.tanhao);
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
		setContentView(R.layout.activity_notice);

		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		custId = MyApp.sharepreferences.getString("synCustid", "");
		// initial must run before NoticeClass so that listview and imageZanWu are set when the
		// handler processes the reply.
		initial();
		NoticeClass();
		//动态注册广播用于更新数据
		IntentFilter filter = new IntentFilter();
        filter.addAction("notice");
        receiver = new DynamicReceiver();
        // The receiver is registered here and unregistered in onDestroy, so it only lives as long
        // as this activity.
        registerReceiver(receiver, filter); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initial() {
		relativeLayoutHui = (RelativeLayout)findViewById(R.id.notice_fanhui);
		imageZanWu = (ImageView)findViewById(R.id.notice_zanwu);
		relativeLayoutHui.setOnClickListener(new listener());
		
		listview = (ListView)findViewById(R.id.notice_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
				// The row's unread count is set to 0 before opening it, so the
				// notifyDataSetChanged in onActivityResult redraws it as read.
				mList.get(position).put("count", "0");
				positionClass = position;
				Intent intent = new Intent(new Intent(NoticeActivity.this,NotificationListActivity.class));
				intent.putExtra("name", mList.get(position).get("name"));
				intent.putExtra("id", mList.get(position).get("id"));
				// code is 1, the request code onActivityResult checks for.
				startActivityForResult(intent, code);
			}
		});	
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// id and position go into fields because the delete runs later, from
				// callBackByTel, once the dialog is confirmed.
				NoticeActivity.this.id = mList.get(position).get("id");
				NoticeActivity.this.position = position;
				DialogManager.showPopupDialog(NoticeActivity.this, "确定删除这条通知列表？", NoticeActivity.this);
				// Returning true consumes the long press so the item click does not fire as well.
				return true;
			}
		});

	}
	//网络请求，获取通知列表
	private void NoticeClass() {

		Log.d(TAG, "NoticeClass: https://shop.example/news/messageTypeList.jhtml?custId="+custId);
		OkHttpJson.doGet("https://shop.example/news/messageTypeList.jhtml?custId="
				+custId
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
	//网络请求，删除通知列表
	private void DeleteNotice() {

		Log.d(TAG, "DeleteNotice: https://shop.example/news/deleteAll.jhtml?custId="
				+custId+"&id="+id);
		// Sends the category id saved by the last long press.
		OkHttpJson.doGet("https://shop.example/news/deleteAll.jhtml?custId="
				+custId+"&id="+id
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
		// Deletes the category whose id and position the long press saved.
		DeleteNotice();		
	}
	class listener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.notice_fanhui) {
				setResult(code2);
				finish();
			}	
		}
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(code2);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}	
	//从通知列表返回刷新
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the detail screen, is handled: its Refresh extra is "true" after
		// its last notification was deleted, so the tapped row is removed; otherwise the list is
		// redrawn to show the zeroed count.
		if (requestCode == 1) {
			if (data.getStringExtra("Refresh").equals("true")) {
				mList.remove(positionClass);
				adapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					imageZanWu.setVisibility(View.VISIBLE);
				}
			}else {
				adapter.notifyDataSetChanged();
			}
				
		}
	}

	class DynamicReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The rows are cleared at once and NoticeClass reloads them; the handler fills the
			// list again when the reply arrives.
			if (intent.getAction().equals("notice")) {	
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				NoticeClass();
			}
		}
		
	}
	
}
