/*
 * Shows the signed-in customer's house and its members, and lets the user add a house by QR scan
 * or remove a member. The customer, community and room keys are read from MyApp preferences, and
 * HouseList builds a GET query from them. Each of the three requests (list, delete, add) posts its
 * raw body or the fixed network-error text to handler, tagged with what 1, 2 or 3, so all parsing
 * and UI updates run in handleMessage. Deleting needs an order of calls: liste stores weizhi and
 * userId, the confirmation dialog then reaches callBackByTel, and only then does DeleteHouse send
 * the request. A successful add broadcasts "close", which DynamicReceiver turns into finish().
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.HousingManagementAdapter;
import com.example.app.MyApp;
import com.example.zxing.activity.CaptureActivity;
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

/**
 * 房屋管理界面
 */
public class HousingManagementActivity extends Activity implements DialogManager.ContactInterface{

	private ListView listView;
	private HousingManagementAdapter adapter;
	/**
	 * Rows for the adapter: row 0 is the caller's own entry, and any rows after it come from the
	 * "identitys" array.
	 */
	private List<Map<String, String>> mList = new ArrayList<>();

	private DynamicReceiver receiver;
	private ImageView image_add ,image_Zanwu ;
	private RelativeLayout relativeLayout ,relativeLayoutHui;
	private TextView textCommunity, textBuilding , textOther;
	private Button btn_add;
	/**
	 * identity, houseId and name are filled from the list response and passed on to
	 * OtherHousesActivity and AddMembersActivity; userId is set from the row picked for deletion.
	 */
	private String identity ,houseId ,custId ,userId,name,buildingNo,unitNo,roomNo;
	private int communityId;
	private static String TAG="HousingManagementActivity";
	/**
	 * Index of the row chosen for deletion; the delete handler removes this index from mList once
	 * the server reports success.
	 */
	private int weizhi ;
	/**
	 * Request code for the scan; onActivityResult only acts on this code.
	 */
	private static final int REQUESTCODE = 9;
	/**
	 * True while receiver is registered, so onDestroy unregisters it at most once.
	 */
	boolean flag=false;
	/**
	 * Reused by every DeleteHouse call; put overwrites the three keys each time.
	 */
	Map<String, String> params = new HashMap<>();
	Map<String, String> addParams = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_housing_management);
		// communityId falls back to 0 and the string keys fall back to "" when nothing is stored.
		communityId = MyApp.sharepreferences.getInt("communityId", 0);
		custId = MyApp.sharepreferences.getString("synCustid", "");
		buildingNo = MyApp.sharepreferences.getString("buildingNo", "");
		unitNo = MyApp.sharepreferences.getString("unitNo", "");
		roomNo = MyApp.sharepreferences.getString("roomNo", "");
		// Views must be bound before HouseList, because its handler writes to them.
		initial();
		HouseList( );
		IntentFilter filter = new IntentFilter();
		filter.addAction("close");
		receiver = new DynamicReceiver();
		// Registered on the application context, so an add in any instance sends "close" and
		// closes every instance still registered.
		getApplicationContext().registerReceiver(receiver, filter);
		flag=true;
	}
	/**
	 * Binds views; each clickable view gets its own listener instance, all routed through one
	 * switch on view id.
	 */
	private void initial() {
		textCommunity = (TextView) findViewById(R.id.housingmanagement_title);
		textOther = (TextView) findViewById(R.id.housingmanagement_qita);
		textBuilding = (TextView) findViewById(R.id.housingmanagement_house);
		btn_add = (Button) findViewById(R.id.housingmanagement_chengyuan);
		image_add = (ImageView) findViewById(R.id.housingmanagement_relative3_erweima);
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.housingmanagement_fanhui);
		image_Zanwu = (ImageView) findViewById(R.id.housingmanagement_zanwu);
		relativeLayout = (RelativeLayout) findViewById(R.id.housingmanagement_relative2);
		listView = (ListView) findViewById(R.id.housingmanagement_listview);
		textOther.setOnClickListener(new listener());
		btn_add.setOnClickListener(new listener());
		image_add.setOnClickListener(new listener());
		relativeLayoutHui.setOnClickListener(new listener());
	}
	class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			   case R.id.housingmanagement_fanhui:
				   finish();
                   break;
                case R.id.housingmanagement_qita:
                	Intent intent=new Intent(HousingManagementActivity.this, OtherHousesActivity.class);
                	// houseId is null until the list response has filled it.
                	intent.putExtra("houseId",houseId);
                	startActivity(intent);
                	break;
                case R.id.housingmanagement_chengyuan:
                	Intent intent1=new Intent(HousingManagementActivity.this, AddMembersActivity.class);
                	intent1.putExtra("identity",identity);
                	intent1.putExtra("houseId",houseId);
                	intent1.putExtra("custId",custId);
                	intent1.putExtra("name",name);
                	// Passes the displayed label, e.g. "3号楼2单元501", rather than the raw numbers.
                	intent1.putExtra("building",textBuilding.getText().toString());
                	startActivity(intent1);
                	break;
                case R.id.housingmanagement_relative3_erweima:
                    Intent intent2 = new Intent(HousingManagementActivity.this, CaptureActivity.class);
                    // The result comes back through onActivityResult with REQUESTCODE.
                    startActivityForResult(intent2, REQUESTCODE);
                    break;
			default:
				break;
			}
		}
	}

	/**
	 * The query string is built by plain concatenation of the stored keys without URL encoding.
	 */
	private void HouseList() {
		Log.d(TAG, "HouseList: "+"https://uhome.example/house/house.jhtml?custId="+custId+"&communityId="+communityId+"&buildingNo="+buildingNo+"&unitNo="+unitNo+"&roomNo="+roomNo );
		OkHttpJson.doGet("https://uhome.example/house/house.jhtml?custId="+custId+"&communityId="+communityId+"&buildingNo="+buildingNo+"&unitNo="+unitNo+"&roomNo="+roomNo,
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call arg0, IOException arg1) {
						Log.d(TAG, "onFailure: ");
						Message message = new Message();
						message.obj = "网络异常，请重试";
						message.what = 1;
						handler.sendMessage(message);
					}
					@Override
					public void onResponse(Call arg0, Response response)throws IOException {
						Log.d(TAG, "onResponse: ");
						Message message = new Message();
						// The body is read on the OkHttp thread; only the string crosses to the
						// main thread through handler.
						message.obj = response.body().string();
						message.what = 1;
						handler.sendMessage(message);
					}
				});
	}
	/**
	 * Sends custId, the current houseId and the userId taken from the chosen row; the reply is
	 * handled under what 2.
	 */
	private void DeleteHouse() {
		params.put("custId", custId);
		params.put("houseId", houseId);
		params.put("userId", userId);
		Log.d(TAG, "DeleteHouse: "+"https://uhome.example/house/delete.jhtml?");
		Log.d(TAG, "DeleteHouse: "+params);

		OkHttpJson.doPost("https://uhome.example/house/delete.jhtml?", params , new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				DialogManager.dialog.dismiss();
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 2;
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * Sends custId and the scanned code; the reply is handled under what 3.
	 */
	private void AddHouse(String code) {
		addParams.put("custId", custId);
		addParams.put("code", code);
		Log.d(TAG, "DeleteHouse: "+"https://uhome.example/house/addHouse.jhtml?");
		Log.d(TAG, "DeleteHouse: "+addParams);

		OkHttpJson.doPost("https://uhome.example/house/addHouse.jhtml?", addParams , new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				DialogManager.dialog.dismiss();
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 3;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = response.body().string();
				message.what = 3;
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * Reached through the ContactInterface passed to DialogManager.showPopupDialog; it starts the
	 * delete for the userId stored by liste.
	 */
	@Override
	public void callBackByTel() {
		DeleteHouse();
	}
	/**
	 * Does nothing; the row to delete is already held in weizhi.
	 */
	@Override
	public void doBackByTel(int position) {
	}

	/**
	 * 回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理二维码扫描结果
		if (resultCode == 2) {
			// Only resultCode 2 together with REQUESTCODE counts as a scan result.
			if (requestCode == REQUESTCODE) {
				// 用扫描结果添加房屋
				String code = data.getStringExtra("result");
				// An empty scan result skips the add request.
				if(!code.equals("")){
					AddHouse(code);
				}
			}
		}
	}


	/**
	 * Runs on the main thread; what 1 is the house list, 2 the delete, 3 the add, and obj is
	 * either the body or the network-error text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case 1:
					// Failure callbacks put this exact text in obj, so equality with it tells a
					// network failure apart from a server body.
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(HousingManagementActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					} else {
						String data = (String) msg.obj;
						Log.d(TAG, "HouseList: "+data);
						JSONObject jsonObject = new JSONObject(data);
						String type = jsonObject.getString("type");
						String content = jsonObject.getString("content");
						if (type.equals("success")) {
							relativeLayout.setVisibility(View.VISIBLE);
							textOther.setVisibility(View.VISIBLE);
							image_Zanwu.setVisibility(View.GONE);
							String community=jsonObject.getString("communityName");
							textCommunity.setText(community);
							String building =jsonObject.getString("buildingNo");
							String unit =jsonObject.getString("unitNo");
							String room =jsonObject.getString("roomNo");
							// For example, building "3", unit "2" and room "501" show as
							// "3号楼2单元501".
							textBuilding.setText(building+"号楼"+unit+"单元"+room);
							identity =jsonObject.getString("identity");
							houseId =jsonObject.getString("houseId");
							// 如果是业主或者家人
							if (identity.equals("owner")||identity.equals("family")) {
							    btn_add.setVisibility(View.VISIBLE);
							}else{
							    btn_add.setVisibility(View.GONE);
							}
							name = jsonObject.getString("name");
							// The caller's own row has an empty userId.
							Map<String, String> map0 = new HashMap<>();
							map0.put("identity", identity);
							map0.put("userId", "");
							map0.put("name", name);
							map0.put("phone", jsonObject.getString("phone"));
							map0.put("endDate", jsonObject.getString("endDate"));
							mList.add(map0);
							JSONArray jsonArray = jsonObject.getJSONArray("identitys");
							if (jsonArray.length() != 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonobject1 = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<>();
									map.put("identity", jsonobject1.getString("identity"));
									map.put("userId", jsonobject1.getString("userId"));
									map.put("name", jsonobject1.getString("name"));
									map.put("phone", jsonobject1.getString("phone"));
									map.put("endDate", jsonobject1.getString("endDate"));
									mList.add(map);
								}
							}
							// A new adapter is built on each successful list reply, and liste is
							// attached so delete taps reach this activity.
							adapter = new HousingManagementAdapter(HousingManagementActivity.this, mList);
							adapter.setOnDelete(liste);
							listView.setAdapter(adapter);
						} else {
							relativeLayout.setVisibility(View.GONE);
							textOther.setVisibility(View.GONE);
							textCommunity.setText("房屋管理");
							image_Zanwu.setVisibility(View.VISIBLE);
							MyToast.showToast(HousingManagementActivity.this, content, Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
						}
					}
					break;
				case 2:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(HousingManagementActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					} else {
						String data = (String) msg.obj;
						Log.d(TAG, "DeleteHouse: "+data);
						JSONObject jsonObject = new JSONObject(data);
						String type = jsonObject.getString("type");
						String content = jsonObject.getString("content");
						if (type.equals("success")) {
							// For example, tapping the delete control tagged 2 set weizhi to 2, so
							// the third row is removed here.
							mList.remove(weizhi);
							adapter.notifyDataSetChanged();
							MyToast.showToast(HousingManagementActivity.this, content, Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
						} else {
							MyToast.showToast(HousingManagementActivity.this, content, Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
						}
					}
					break;
				case 3:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(HousingManagementActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					} else {
						String data = (String) msg.obj;
						Log.d(TAG, "AddHouse: "+data);
						JSONObject jsonObject = new JSONObject(data);
						String type = jsonObject.getString("type");
						String content = jsonObject.getString("content");
						if (type.equals("success")) {
							MyToast.showToast(HousingManagementActivity.this, content, Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
							Intent intent = new Intent();
							// Also reaches this activity's own receiver, which calls finish as
							// well.
							intent.setAction("close");
							sendBroadcast(intent);
							finish();
						} else {
							MyToast.showToast(HousingManagementActivity.this, content, Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any parse or missing-key error lands here, and a message matching the request
				// that failed is shown.
				switch (msg.what) {
				case 1:
					relativeLayout.setVisibility(View.GONE);
					textOther.setVisibility(View.GONE);
					textCommunity.setText("房屋管理");
					image_Zanwu.setVisibility(View.VISIBLE);
					MyToast.showToast(HousingManagementActivity.this, "房屋列表获取失败，请联系客服", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					e.printStackTrace();
					break;
				case 2:
					MyToast.showToast(HousingManagementActivity.this, "删除失败，请联系客服", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					e.printStackTrace();
					break;
				case 3:
					MyToast.showToast(HousingManagementActivity.this, "房屋Id获取失败，请联系客服", Toast.LENGTH_SHORT, 1,R.drawable.tanhao);
					e.printStackTrace();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Handles taps on a row's delete control, whose tag holds the row index as an Integer.
	 */
	protected android.view.View.OnClickListener liste = new android.view.View.OnClickListener() {

		public void onClick(android.view.View v) {
			Object obj = v.getTag();
			switch (v.getId()) {
			case R.id.housingmanagement_item_shanchu:
				if (obj != null && obj instanceof Integer) {
					int weizhi1 = (Integer) obj;
					System.out.println("**********" + weizhi1);
					weizhi =weizhi1;
					// The stored weizhi and userId are read later by DeleteHouse and the delete
					// handler, after the user confirms.
					userId = mList.get(weizhi1).get("userId");
					DialogManager.showPopupDialog(HousingManagementActivity.this, "确定删除此关系？",
							HousingManagementActivity.this);
					break;
				}
			// A tag that is not an Integer falls through to here and nothing happens.
			default:
				break;
			}
		}
	};
	//动态注册的广播接收者，收到 close 时关闭界面
	class DynamicReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Any "close" broadcast ends this screen.
			if (intent.getAction().equals("close")) {
				finish();
			}
		}
	}
	 @Override
	    protected void onDestroy() {
	       // Unregisters only if onCreate registered, then clears flag so a second call does
	       // nothing.
	       if(flag){
	          flag=false;
	          getApplicationContext().unregisterReceiver(receiver);
	       }
	        super.onDestroy();
	    }
}
