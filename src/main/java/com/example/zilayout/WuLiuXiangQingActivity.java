/*
 * Shows shipment tracking for one parcel. onCreate reads the carrier name, carrier code, query URL
 * and tracking number from the Intent, shows the name and number, then WuLiu sends a GET request.
 * The OkHttp callbacks post the outcome to the handler, which parses the JSON on the main thread
 * and fills the list view through WuLiuXiangQingAdapter.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.WuLiuXiangQingAdapter;
import com.example.view.Mylistview;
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

public class WuLiuXiangQingActivity extends Activity{
	private RelativeLayout relativeLayoutHui;
	private TextView textViewGongSi,textViewDanHao;
	private Mylistview myListview;
	private WuLiuXiangQingAdapter adapter;
	private static String TAG="WuLiuXiangQingActivity";
	/**
	 * Rows for the adapter, each a map with keys "time" and "desc". Rows are only ever added here,
	 * never cleared.
	 */
	private List<Map<String,String>> mList=new ArrayList<Map<String,String>>();
	private String deliveryCorp,deliveryCorpCode,deliveryCorpUrl,trackingNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliuxiangqing);
		// The extras are read before initial() because initial() writes the carrier name and
		// tracking number into the text views.
		deliveryCorp=getIntent().getStringExtra("deliveryCorp");
		deliveryCorpCode=getIntent().getStringExtra("deliveryCorpCode");
		deliveryCorpUrl=getIntent().getStringExtra("deliveryCorpUrl");
		trackingNo=getIntent().getStringExtra("trackingNo");
		initial();
		WuLiu();
	}
	private void initial(){
		relativeLayoutHui=(RelativeLayout)findViewById(R.id.wuliuxiangqing_hui);
		textViewGongSi=(TextView)findViewById(R.id.wuliuxiangqing_wuliugongsi);
		textViewDanHao=(TextView)findViewById(R.id.wuliuxiangqing_wuliudanhao);
		textViewGongSi.setText(deliveryCorp);
		textViewDanHao.setText(trackingNo);
		myListview=(Mylistview)findViewById(R.id.wuliuxiangqing_mylistview);
		relativeLayoutHui.setOnClickListener( new listener());
	}
	class listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the back area's id closes the screen; any other view falls through and does
			// nothing.
			switch (v.getId()) {
			case R.id.wuliuxiangqing_hui:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	private void WuLiu(){
		Log.d(TAG, "WuLiu: "+deliveryCorpUrl+deliveryCorpCode+"&nu="+trackingNo);
		// The URL is plain concatenation with no separator before the code. For example, "U" + "C"
		// + "&nu=" + "123" gives "UC&nu=123".
		OkHttpJson.doHeaderGet(deliveryCorpUrl+deliveryCorpCode+"&nu="+trackingNo, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("WuLiuXuanZeAdapter", "onFailure: ");
				// Both callbacks run off the main thread and post what=1, so the views are touched
				// only inside the handler.
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d("WuLiuXuanZeAdapter", "onResponse: ");
				Message msg = new Message();
				// The body is read here because string() does blocking I/O, which must stay on the
				// network thread.
				msg.obj = response.body().string();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Failure and success share what=1, so they are told apart only by comparing the
				// payload with the failure text.
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(WuLiuXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					try {
						String string = (String) msg.obj;
						Log.d(TAG, "WuLiu: "+string);
						// An empty body becomes one placeholder row whose time is "0".
						if(string.equals("")){
							Map<String, String> map=new HashMap<String, String>();
							map.put("time","0");
							map.put("desc", "暂无物流信息");
							mList.add(map);
							adapter=new WuLiuXiangQingAdapter(WuLiuXiangQingActivity.this, mList);
    						myListview.setAdapter(adapter);
						}else {
							JSONObject json = new JSONObject(string);
							String state = json.getString("status");
							// For status "0", entries come from data.info.context, each needing
							// "time" and "desc". A missing key throws and lands in the catch
							// below.
							if (state.equals("0")) {
								JSONObject datajson = json.getJSONObject("data");
								JSONObject infojson = datajson.getJSONObject("info");
								JSONArray jsonArray=infojson.getJSONArray("context");
								for (int i=0;i<jsonArray.length();i++) {
									JSONObject jo=jsonArray.getJSONObject(i);
									Map<String, String> map=new HashMap<String, String>();
									map.put("time", jo.getString("time"));
									map.put("desc", jo.getString("desc"));
									mList.add(map);
								}
								adapter=new WuLiuXiangQingAdapter(WuLiuXiangQingActivity.this, mList);
	    						myListview.setAdapter(adapter);
							}else if(state.equals("-3")){
								Map<String, String> map=new HashMap<String, String>();
								map.put("time","0");
								map.put("desc", "暂无物流信息");
								mList.add(map);
								adapter=new WuLiuXiangQingAdapter(WuLiuXiangQingActivity.this, mList);
	    						myListview.setAdapter(adapter);
							}else {
								Map<String, String> map=new HashMap<String, String>();
								map.put("time","0");
								map.put("desc", "暂无物流信息");
								mList.add(map);
								adapter=new WuLiuXiangQingAdapter(WuLiuXiangQingActivity.this, mList);
	    						myListview.setAdapter(adapter);
							}
						}
					} catch (Exception e) {
						// Reached on a non-JSON body or missing keys. Rows added before the error
						// stay in mList, but no adapter is set here.
						MyToast.showToast(WuLiuXiangQingActivity.this, "物流状态获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
