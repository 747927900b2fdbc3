/*
 * Lets the user pick items from one order for a refund. On create it reads the session id from
 * shared preferences and the order number and mode from the intent, then posts them to the
 * order-items endpoint. The OkHttp callback forwards the body, or a failure text, to the handler
 * as what=1, and the handler parses the JSON into mList and builds the adapter. Row checkbox
 * clicks and the select-all box keep each row's "Check" flag and the select-all state in step.
 * Confirm joins the checked ids with commas, then either opens the refund form or broadcasts them
 * and closes.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.XuanZeLieBiaoAdapter;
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

public class XuanZeLieBiaoActivity extends Activity {
  
	private static String TAG = "XuanZeLieBiaoActivity";
	private RelativeLayout relativeLayoutHui;
	private TextView textViewQueDing;
	private CheckBox checkBox;
	private ListView listView;
	private XuanZeLieBiaoAdapter adapter;
	
	/**
	 * Each row map holds the server fields as strings plus "Check", which is the string "true" or
	 * "false"; every check in this class compares these exact strings.
	 */
	private List <Map<String, String>> mList=new ArrayList<Map<String,String>>();
	/**
	 * orderItemIds starts empty; XunHuanQuZhi appends to it, and the confirm branch treats an
	 * empty value as nothing selected.
	 */
	private String sessionId,orderNumber,orderItemIds="",type;
	
	/**
	 * Request fields, filled in ShuJu before the post.
	 */
	Map<String, String> Params = new HashMap<String, String>();
	
 	/**
 	 * A no-argument Handler binds to the looper of the thread building the activity, so widget
 	 * updates here run there rather than on the OkHttp thread.
 	 */
 	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what==1) 
			{ 
				// Success and failure both use what=1, and only this marker text tells them apart;
				// a response body equal to it would also be shown as a network error.
				if(msg.obj.equals("网络异常，请重试"))
				{
					MyToast.showToast(XuanZeLieBiaoActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao); 
				}
				else
				{
					try 
			    	{
			    		String ShuJu = (String) (msg.obj);
			    		Log.d(TAG, "ShuJu: "+ShuJu);
			    		JSONObject jsonObject= new JSONObject(ShuJu);
			    		// This local type hides the field of the same name; the intent's mode in
			    		// the field is not touched here.
			    		String type=jsonObject.getString("type");
			    		if(type.equals("success"))
			    		{		
			    		  JSONArray jsonArray = jsonObject.getJSONArray("orderItems");
			    		  for (int i = 0; i <jsonArray.length(); i++) 
			    		  {
			    		    // Reusing jsonObject for each element is fine here, because the outer
			    		    // object is no longer needed once the array is read.
			    		    jsonObject=jsonArray.getJSONObject(i);
			    		    
			    			Map<String, String> map = new HashMap<String, String>();
					        map.put("orderItemId", jsonObject.getString("orderItemId"));
					        map.put("image", jsonObject.getString("image"));
					        map.put("productFullName", jsonObject.getString("productFullName"));
					        map.put("quantity", jsonObject.getString("quantity"));
					        map.put("isSelection", jsonObject.getString("isSelection"));
					        // Every row starts unchecked whatever isSelection says.
					        map.put("Check", "false");
					        mList.add(map);
						   }	
			    		  // A new adapter is built over the shared mList, and row clicks go to
			    		  // liste, which expects each checkbox view tagged with its Integer
			    		  // position.
			    		  adapter = new XuanZeLieBiaoAdapter(XuanZeLieBiaoActivity.this, mList);
						  adapter.setOnCheckBox(liste);  
						  listView.setAdapter(adapter);
					   }
					   else {
						 	 String content=jsonObject.getString("content");
							 MyToast.showToast(XuanZeLieBiaoActivity.this,content, 0, 1, R.drawable.tanhao); 
						  }
			    	} catch (JSONException e) {
						MyToast.showToast(XuanZeLieBiaoActivity.this,"获取列表失败，请联系客服", 0, 1, R.drawable.tanhao); 
					    e.printStackTrace();
				  }					
				}

			} 
			super.handleMessage(msg);
		 
		}
	};	
  protected View.OnClickListener liste= new View.OnClickListener()
  {
  	@Override
  	public void onClick(View v) {
  		Object object=v.getTag();
  		                 //位置点击
		if(v.getId()==R.id.zuanzeliebiao_item_check)
		{ 
			// Only an Integer tag is treated as a row position; any other tag is ignored.
			if (object!= null && object instanceof Integer) 
			{
			    int position = (Integer) object;
			    Log.d(TAG, "选中: "+position);		
			    if(mList.get(position).get("Check").equals("true"))
			    {
			    	mList.get(position).put("Check", "false");
			    }
			    else
			    {
			    	mList.get(position).put("Check", "true");
			    }
			    adapter.notifyDataSetChanged();
			    // The select-all box follows whether every row is checked; e.g. with 3 rows and 2
			    // checked, XunHuan returns "false" and the box is cleared.
			    if(XunHuan().equals("false"))
			    {
			    	checkBox.setChecked(false);
			    }
			    else
			    {
			    	checkBox.setChecked(true);
			    }
			}
		}
	}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuanzeliebiao);
		// Falls back to an empty string when no session id is stored.
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		orderNumber = getIntent().getStringExtra("sn");	
		type = getIntent().getStringExtra("type");	
		initial();
		ShuJu();	
	}
	private void initial()
	{
		relativeLayoutHui = (RelativeLayout)findViewById(R.id.xuaneliebiao_hui);
        textViewQueDing = (TextView)findViewById(R.id.xuaneliebiao_settlement);
        checkBox = (CheckBox)findViewById(R.id.xuaneliebiao_ck_all);
		listView=(ListView)findViewById(R.id.xuaneliebiao_listview);
        relativeLayoutHui.setOnClickListener(new listener());	
        textViewQueDing.setOnClickListener(new listener());	 
        checkBox.setOnClickListener(new listener());
	}
	
	private void ShuJu()
	{	 
		Params.put("sessionId", sessionId);
		Params.put("sn", orderNumber);
		
		Log.d(TAG, "ShuJu: "+"https://app.shop.example/member/customer/orderItems.jhtml");
		// Both callbacks run on an OkHttp worker thread, so they only pass data to the handler.
		OkHttpJson.doPost("https://app.shop.example/member/customer/orderItems.jhtml", Params, new Callback() {
					public void onFailure(Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						// 子线程中向主线程传递数据
						Message message = new Message();
						message.obj = "网络异常，请重试";
						message.what = 1;
						handler.sendMessage(message);   
					}
					public void onResponse(Call call, Response response) throws IOException { 
						Log.d(TAG, "onResponse: ");
						Message message = new Message()  ;
						// The body is read into a String here, off the main thread; string()
						// consumes the body.
						message.obj=response.body().string();
					    message.what = 1;
						handler.sendMessage(message);  
					}
				});
		}

	//判断是否选中
	private String XunHuan()
	{
		// Returns "false" at the first unchecked row; an empty list gives "true".
		for(int i=0;i<mList.size();i++)
    	{
    		if(mList.get(i).get("Check").equals("false"))
    		{
    			return "false";
    		}
    	}	
		return "true";
	}
	
	//循环显示对号
	private void XunHuanZhanShi(String Ischeck)
	{
		for(int i=0;i<mList.size();i++)
    	{
			mList.get(i).put("Check", Ischeck);
    	}
		// The adapter is null until the first response arrives, hence the guard.
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}
	
	//获取选中订单id
	private void XunHuanQuZhi()
	{
		// Ids are joined in list order, e.g. checked rows with ids 10 and 12 give "10,12".
		for(int i=0;i<mList.size();i++)
    	{
    		if(mList.get(i).get("Check").equals("true"))
    		{
    		 if(orderItemIds.equals("")) {	
    			orderItemIds=mList.get(i).get("orderItemId");		
    		 }
    		 else
    		 {
    		    orderItemIds=orderItemIds+","+mList.get(i).get("orderItemId");
    		 }
    	  }	
    	}	
	}
	
	class listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xuaneliebiao_hui:
				finish();
				break;
			case R.id.xuaneliebiao_settlement:		
			    XunHuanQuZhi();	
			    if(orderItemIds.equals(""))
			    {
					MyToast.showToast(XuanZeLieBiaoActivity.this,"请选择要退款的商品", 0, 1, R.drawable.tanhao); 
			    }
			    else 
			    {
					// The "批量" mode opens the refund form with the ids; any other mode broadcasts
					// "shuaXin" carrying the ids to a receiver and closes this screen.
					if(type.equals("批量"))
					{
						Intent intent = new Intent(XuanZeLieBiaoActivity.this,TuiKuanShouHouActivity.class);
						intent.putExtra("type", "申请退款");
						intent.putExtra("yeMian", "new");
						intent.putExtra("orderItemIds",orderItemIds);
						intent.putExtra("ID", "");
						intent.putExtra("xianShi", "true");    
						startActivity(intent);
						finish();
			        }
					else
					{
						 Intent intent = new Intent();
				         intent.setAction("shuaXin");
				         intent.putExtra("orderItemIds", orderItemIds);
				         sendBroadcast(intent);
						 finish();
					}
					
			    }	
				break;
			case R.id.xuaneliebiao_ck_all: 
		    	// The click has already toggled the box; setChecked repeats its new state, and
		    	// then every row is set to match it.
		    	if(checkBox.isChecked())
				 {
					checkBox.setChecked(true);
					XunHuanZhanShi("true");					
				 }else
				 {
					checkBox.setChecked(false);
					XunHuanZhanShi("false");
				 } 	
			    break;
			default:
				break;
			}
		}
	}
	}
