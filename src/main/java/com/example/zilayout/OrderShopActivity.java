/*
 * Shows the cart items passed in the "cartItem" intent extra as a list with an item count.
 * onCreate reads the session id, wraps the extra's JSON array in an object, binds the views, then
 * parses each item into a map for OrderShopAdapter. A parse failure shows an error toast. Tapping
 * the back area finishes the activity.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.adapter.OrderShopAdapter;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderShopActivity extends Activity {

	private String TAG = "OrderShopActivity";
	private RelativeLayout relativeLayoutHui;
	private String id,pid,ids,sessionId,supplierId,quanTity;
	private ListView listview;
	private TextView text_all;

	int[] strIds;
	int[] strSups;
	int strM;
	int[] strPids;
	int[] strMeths;
	int[] strMeths2;
	int[] deliveryIds;
	int[] receiverId;
	String[] strMemos;
	
	/**
	 * One map per cart item. ShopList only appends to it, so a second call would duplicate rows.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private OrderShopAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordershop);
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		// If the extra is missing, ids becomes the string "{"data":null}", and getJSONArray then
		// throws, which leads to the toast.
		ids = getIntent().getStringExtra("cartItem");
		// 将购物车条目数组包装成 {"data": [...]} 以便解析
		ids = "{\"data\":"+ids+"}";
		Log.e("ididid", "ids=="+ids);
		System.out.println("pidpid+"+pid);
		// Must run before ShopList, which writes to text_all and listview.
		initialUI();
		ShopList(ids);
	}
	
	private void initialUI() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.ordershop_hui);
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		text_all = (TextView)findViewById(R.id.ordershop_all);
		listview = (ListView)findViewById(R.id.ordershop_list);
	}
	/**
	 * Any missing key throws JSONException. The count text is already set by then, but the adapter
	 * is never attached, so the list stays empty.
	 */
	private void ShopList(String str) {
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// Counts entries, not quantities: two items with quantity 3 and 1 show 共2件.
			text_all.setText("共"+jsonArray.length()+"件");
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();

				// getString also converts numeric JSON values, so every stored value is a String.
				map.put("image", jsonObject2.getString("image"));
				map.put("quantity", jsonObject2.getString("quantity"));
				map.put("productId", jsonObject2.getString("productId"));
				map.put("price", jsonObject2.getString("price"));
				map.put("fullName", jsonObject2.getString("fullName"));
				mList.add(map);
			}
			adapter = new OrderShopAdapter(OrderShopActivity.this, mList);
			listview.setAdapter(adapter);
		} catch (JSONException e) {
			MyToast.showToast(OrderShopActivity.this, "订单生成失败，请联系客服", 0, 1,R.drawable.tanhao);
			e.printStackTrace();
		}
		
	}
}
