/*
 * Lists the customer's houses and lets the user check one to switch to, bind a new house from a
 * scanned QR code, or set a house as the default. Each request method sends its call through
 * OkHttpJson, and both callbacks post a Message to the shared handler with a fixed what code: 1
 * list, 2 bind, 3 switch, 4 login info, 5 default. The handler parses the JSON, updates views and
 * toasts the result. mList, the adapter and changeHouseId are shared by the list load, the row
 * taps and the buttons. A successful switch is followed by a login-info request, and a successful
 * default change clears and reloads the list.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.OtherHousesAdapter;
import com.example.app.MyApp;
import com.example.constant.DengLuShuJu;
import com.example.zxing.activity.CaptureActivity;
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
import org.json.JSONObject;

public class OtherHousesActivity extends Activity {
	private RelativeLayout relativeLayoutHui;
	private ImageView imageZanWu;
	private RelativeLayout relativeLayout;
	private Button btnSwitch;
	private ImageView imageErWeiMa;
	private ListView listView;
	/**
	 * One map per house row, holding the server fields plus a "check" flag stored as the text
	 * "true" or "false"; the adapter, the item-click listener and liste all read and write these
	 * same map objects.
	 */
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	private OtherHousesAdapter adapter;
	private String custId;
	private String sessionId;
	private String houseId;
	/**
	 * An empty string means no row has been tapped yet, and the switch button refuses to act in
	 * that case. Any tap sets it to that row's houseId, whether the tap checks the row or unchecks
	 * it.
	 */
	private String changeHouseId = "";
	/**
	 * Links the scanner launch in listener to the result check in onActivityResult; both sides
	 * must use the same value.
	 */
	private static final int REQUESTCODE=9;
	private static String TAG = "OtherHousesActivity";
	/**
	 * The three parameter maps are kept as fields and reused, so each request overwrites the same
	 * keys instead of building a new map.
	 */
	Map<String,String> addParams = new HashMap<String, String>();
	Map<String,String> params = new HashMap<String, String>();
	Map<String,String> moRenParams = new HashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherhouses);
		// Both values fall back to an empty string when nothing is stored and are sent as they are
		// in later requests.
		sessionId=MyApp.sharepreferences.getString("sessionId", "");
		custId = MyApp.sharepreferences.getString("synCustid", "");
		Intent intent = getIntent();
		houseId = intent.getStringExtra("houseId");
		// Views must be bound before HouseList runs, because the handler's case 1 reads
		// imageZanWu, btnSwitch, relativeLayout and listView.
		initial();
		HouseList();
	}

	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.otherhouses_fanhui);
		imageZanWu = (ImageView) findViewById(R.id.otherhouses_zanwu);
		imageErWeiMa = (ImageView) findViewById(R.id.otherhouses_erweima);
		relativeLayout = (RelativeLayout) findViewById(R.id.otherhouses_relative2_relative);
		btnSwitch = (Button) findViewById(R.id.otherhouses_qiehuan);
		listView = (ListView) findViewById(R.id.otherhouses_listview);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// Only the tapped row's flag is flipped and the other rows keep theirs, so several
				// rows can show as checked at once. For example, tapping row 0 and then row 2
				// leaves both checked, while changeHouseId holds row 2's id.
				String id = mList.get(position).get("check");
				changeHouseId = mList.get(position).get("houseId");
				    if(id.equals("false")){
				    	mList.get(position).put("check", "true");
						System.out.println("**********"+position);
				    	adapter.notifyDataSetChanged();
				    }else{
				    	mList.get(position).put("check", "false");
						System.out.println("**********"+position);
				    	adapter.notifyDataSetChanged();
				    }
			}
		});
		relativeLayoutHui.setOnClickListener(new listener());
		btnSwitch.setOnClickListener(new listener());
		imageErWeiMa.setOnClickListener(new listener());
	}
    /*
     * 房屋列表
     */
	private void HouseList() {
		// The ids go into the query string as plain concatenation; nothing in this method encodes
		// them.
		String url = "https://house.service.example/house/houses.jhtml?custId="+custId+"&houseId="+houseId;
		Log.d(TAG, "HouseList: "+url);
		OkHttpJson.doGet(url,new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
		        Log.d(TAG, "onResponse: ");
				// The callback does not touch views; it only forwards the body text to the
				// handler, which then does all UI work on the thread the handler was created on.
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 1;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
		        Log.d(TAG, "onFailure: ");
				Message message = new Message();
				// The failure text doubles as a marker: the handler compares obj with equals
				// against this exact string to tell a failed call from a response body.
				message.obj = "网络异常，请重试";
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}
	
	/*
	 * 绑定房屋
	 */
	
	private void AddHouse(String code){
		// Fills the shared addParams map; the code is the text returned by the QR scanner.
		addParams.put("custId", custId);
		addParams.put("code", code);
		String url = "https://house.service.example/house/addHouse.jhtml?";
		Log.d(TAG, "AddHouse: "+url);
		Log.d(TAG, "AddHouse: "+addParams);
		
		OkHttpJson.doPost(url, addParams,new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
		        Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 2;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
		        Log.d(TAG, "onFailure: ");
				// Closes the dialog held by DialogManager before the failure is reported; the
				// success path leaves it alone.
				DialogManager.dialog.dismiss();
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 2;
				handler.sendMessage(message);
				
			}
		});
		
	}

	/*
	 * 切换房屋
	 */
	
	private void ChangeHouse(){
		// Sends changeHouseId, the id of the last tapped row, as the house to switch to.
		params.put("custId", custId);
		params.put("houseId", changeHouseId);
		String url = "https://house.service.example/house/changeHouse.jhtml?";
		Log.d(TAG, "ChangeHouse: "+url);
		Log.d(TAG, "ChangeHouse: "+params);
		
		OkHttpJson.doPost(url, params,new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
		        Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 3;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
		        Log.d(TAG, "onFailure: ");
				DialogManager.dialog.dismiss();
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 3;
				handler.sendMessage(message);
				
			}
		});
		
	}
	
	/*
	 * 登录信息
	 */
	private void LoginShuJu() {
		// Only the base URL is logged, so the session id in the query does not reach the log.
		String url = "https://app.service.example/login/loginInfo.jhtml?sessionId="+sessionId;
		Log.d(TAG, "LoginShuJu: https://app.service.example/login/loginInfo.jhtml");
		OkHttpJson.doGet(url,new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
		        Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 4;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
		        Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 4;
				handler.sendMessage(message);
			}
		});
	}
	/*
	 * 点击默认的时候，调到方法
	 */
	
     private void setMoRen(String houseId){
    	 // The houseId parameter here shadows the field of the same name; the value comes from the
    	 // row whose default button was pressed.
    	 moRenParams.put("custId", custId);
    	 moRenParams.put("houseId", houseId);
    	
 		String url = "https://house.service.example/house/defaultHouse.jhtml?sessionId=";
 		Log.d(TAG, "setMoRen: "+url);
 		Log.d(TAG, "setMoRen: "+moRenParams);

 		OkHttpJson.doPost(url, moRenParams,new Callback() {
 			
 			@Override
 			public void onResponse(Call call, Response response) throws IOException {
 		        Log.d(TAG, "onResponse: ");
 				Message message = new Message();
 				message.obj = response.body().string();
 				message.what = 5;
 				handler.sendMessage(message);
 				
 			}
 			
 			@Override
 			public void onFailure(Call call, IOException e) {
 		        Log.d(TAG, "onFailure: ");
 				Message message = new Message();
 				message.obj = "网络异常，请重试";
 				message.what = 5;
 				handler.sendMessage(message);
 				
 			}
 		});
    	 
     }
     //从二维码界面获取结果
     @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the scanner returns result code 2 for REQUESTCODE 9. An empty "result"
		// extra is ignored, so no bind request is sent.
		if(resultCode==2&&requestCode==REQUESTCODE){
			String result=data.getStringExtra("result");
				if(!result.equals("")){
					AddHouse(result);
				}
		}
	}

	/**
	 * One class serves the back area, the QR icon and the switch button, choosing what to do by
	 * view id; each setOnClickListener call creates a separate instance.
	 */
	class listener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.otherhouses_fanhui:
				finish();
				break;
			case R.id.otherhouses_erweima:
				//二维码扫描的界面
				startActivityForResult(new Intent(OtherHousesActivity.this,CaptureActivity.class),REQUESTCODE);
				
				break;
			case R.id.otherhouses_qiehuan:
				// Guards the switch request: until some row has been tapped, the user only sees a
				// toast.
				if(changeHouseId.equals("")){
					MyToast.showToast(OtherHousesActivity.this, "请选择要切换的房产", 0, 1, R.drawable.tanhao);
				}else{
					ChangeHouse();
				}
				break;
			default:
				break;
			}
		}
	}
    /**
     * Dispatches on msg.what. Each case first checks for the network-failure marker and otherwise
     * parses obj as JSON with "type" and, in most cases, "content" keys. A missing key makes
     * getString throw, which lands in that case's catch block.
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
			case 1:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(OtherHousesActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
					String json = (String) msg.obj;
			        Log.d(TAG, "QRcode: "+json);
			        JSONObject jObject = new JSONObject(json);
			        String type = jObject.getString("type");
			        String content = jObject.getString("content");
			        // Only the type value "success" counts as success. Any other value shows the
			        // empty-state views and the server's content text.
			        if(type.equals("success")){
			        	JSONArray jsonArray = jObject.getJSONArray("houses");
			        	// With no houses, the placeholder image and relativeLayout are shown and
			        	// the switch button is hidden, since there is nothing to select.
			        	if(jsonArray.length()==0){
			        		imageZanWu.setVisibility(View.VISIBLE);
			        		btnSwitch.setVisibility(View.GONE);
			        	    relativeLayout.setVisibility(View.VISIBLE);
			        	}else{
			        		// Rows are appended to mList one by one. If a field is missing,
			        		// getString throws partway through, the rows already added stay in
			        		// mList, and the catch block shows the empty state.
			        		for(int i = 0;i<jsonArray.length();i++){
			        			JSONObject jsonObject = jsonArray.getJSONObject(i);
			        			Map<String, String> map = new HashMap<String, String>();
			        			map.put("communityName", jsonObject.getString("communityName"));
			        			map.put("buildingNo", jsonObject.getString("buildingNo"));
			        			map.put("unitNo", jsonObject.getString("unitNo"));
			        			map.put("roomNo", jsonObject.getString("roomNo"));
			        			map.put("endDate", jsonObject.getString("endDate"));
			        			map.put("identity", jsonObject.getString("identity"));
			        			map.put("houseId", jsonObject.getString("houseId"));
			        			map.put("isDefault", jsonObject.getString("isDefault"));
			        			// Every freshly loaded row starts unchecked, so a reload drops any
			        			// earlier check marks.
			        			map.put("check", "false");
			        			mList.add(map);
			        		}
			        		// A new adapter is built on each successful load. liste is registered
			        		// for both the check and default actions, and liste reads the row
			        		// position from each clicked view's tag.
			        		adapter = new OtherHousesAdapter(OtherHousesActivity.this, mList);
			        		adapter.setOnCheck(liste);
			        		adapter.setOnMoRen(liste);
			        		listView.setAdapter(adapter);
			        		imageZanWu.setVisibility(View.GONE);
			        		btnSwitch.setVisibility(View.VISIBLE);
			        		relativeLayout.setVisibility(View.GONE);
			        	}
			        }else {
			        	imageZanWu.setVisibility(View.VISIBLE);
		        		btnSwitch.setVisibility(View.GONE);
		        	    relativeLayout.setVisibility(View.VISIBLE);
			        	MyToast.showToast(OtherHousesActivity.this, content, 0, 1, R.drawable.tanhao);
			        }
				} catch (Exception e) {
					imageZanWu.setVisibility(View.VISIBLE);
	        		btnSwitch.setVisibility(View.GONE);
	        	    relativeLayout.setVisibility(View.VISIBLE);
					MyToast.showToast(OtherHousesActivity.this, "房屋列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
					e.printStackTrace();
				}
				}
				break;
			case 2:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(OtherHousesActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String json = (String) msg.obj;
				        Log.d(TAG, "AddHouse: "+json);
				        JSONObject jObject = new JSONObject(json);
				        String status = jObject.getString("type");
				        String content = jObject.getString("content");
						// On a successful bind, the "close" broadcast is sent before finish, so
						// any receivers registered for that action hear it while this screen
						// closes.
						if(status.equals("success")){
							MyToast.showToast(OtherHousesActivity.this, content, 0, 2, 0);
							Intent intent = new Intent();
							intent.setAction("close");
							sendBroadcast(intent);
							finish();
						}else{
							MyToast.showToast(OtherHousesActivity.this, content, 0, 1, R.drawable.tanhao);	
						}
					} catch (Exception e) {
						MyToast.showToast(OtherHousesActivity.this, "绑定房屋失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			case 3:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(OtherHousesActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String json = (String) msg.obj;
				        Log.d(TAG, "ChangeHouse: "+json);
				        JSONObject jObject = new JSONObject(json);
				        String status = jObject.getString("type");
				        String content = jObject.getString("content");
						// After a successful switch, the login info is fetched again (case 4), and
						// that step decides whether the screen closes.
						if(status.equals("success")){
							MyToast.showToast(OtherHousesActivity.this, content, 0, 2, 0);
							LoginShuJu();
						}else{
							MyToast.showToast(OtherHousesActivity.this, content, 0, 1, R.drawable.tanhao);	
						}
					} catch (Exception e) {
						MyToast.showToast(OtherHousesActivity.this, "切换房屋失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			case 4:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(OtherHousesActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String json = (String) msg.obj;
						Log.d(TAG, "LoginShuJu: "+json);
						JSONObject jObject = new JSONObject(json);
						String type = jObject.getString("type");
						if(type.equals("success")){
							DengLuShuJu dengLuShuJu = new DengLuShuJu();
							// The code string from ShuJu picks the next step: "1" does nothing,
							// "2" broadcasts "close" and finishes, and "3" shows a toast. Any
							// other value is ignored.
							String str = dengLuShuJu.ShuJu(jObject);
							if(str.equals("1")){
								
							}else if(str.equals("2")){
								Intent intent = new Intent();
								intent.setAction("close");
								sendBroadcast(intent);
								finish();
							}else if(str.equals("3")){
								MyToast.showToast(OtherHousesActivity.this, "登录信息获取错误", 0, 1, R.drawable.tanhao);
							}
							
						}else{
							// Only the failure branch reads "content". A missing key is caught
							// below and just printed, without a toast.
							String centent = jObject.getString("content");
							MyToast.showToast(OtherHousesActivity.this, centent, 0, 1, R.drawable.tanhao);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 5:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(OtherHousesActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String json = (String) msg.obj;
						Log.d(TAG, "setMoRen: "+json);
						JSONObject jObject = new JSONObject(json);
						String type = jObject.getString("type");
						String content = jObject.getString("content");
						if(type.equals("success")){
							// The list must be cleared before HouseList runs, because case 1
							// appends to mList; without this each row would appear twice after a
							// default change.
							mList.clear();
							HouseList();
						}else {
							MyToast.showToast(OtherHousesActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (Exception e) {
						MyToast.showToast(OtherHousesActivity.this, "设置默认房屋失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
            // The Handler base implementation is still called after the switch, for every message
            // code.
            super.handleMessage(msg);
            };
	};
	/**
	 * Handles the two buttons inside each list row. Both require the view's tag to be an Integer
	 * row position and do nothing otherwise.
	 */
	protected OnClickListener liste=new OnClickListener() {
	
		@Override
		public void onClick(View view) {
			Object tag= view.getTag();
			switch(view.getId()){
				case R.id.otherhouses_item_check:
					if(tag!=null&&tag instanceof Integer){
						int position=(Integer) tag;
						// Works the same way as the list item click: it flips this row's flag,
						// records its houseId in changeHouseId and redraws the list.
						String id = mList.get(position).get("check");
						changeHouseId = mList.get(position).get("houseId");
						    if(id.equals("false")){
						    	mList.get(position).put("check", "true");
								System.out.println("**********"+position);
						    	adapter.notifyDataSetChanged();
						    }else{
						    	mList.get(position).put("check", "false");
								System.out.println("**********"+position);
						    	adapter.notifyDataSetChanged();
						    }
						
					}
					break;
				case R.id.otherhouses_item_button:
					if(tag!=null&&tag instanceof Integer){
						int position=(Integer) tag;
						String id = mList.get(position).get("check");
						String moRenHouseId = mList.get(position).get("houseId");
						// Setting a default does not change the check flags or changeHouseId; its
						// result comes back as case 5, which reloads the whole list.
						setMoRen(moRenHouseId);
					}
					break;
			}
		}
};
}
