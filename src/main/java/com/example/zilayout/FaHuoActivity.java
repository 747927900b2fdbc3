/*
 * Shows a paged order list backed by a remote order service, and lets the user cancel or delete
 * orders. The first load happens when the fragment first becomes visible. Pull-down reloads the
 * list from the start, and pull-up fetches the page after the last order already shown. Every
 * network callback puts its response body, or a fixed error text, into a Message with what 1
 * (list), 2 (cancel) or 3 (delete). `handler` then parses that text and updates mList, the adapter
 * and the views. mList, lastId and isPull are shared by the gesture listeners, the requests and
 * the handler.
 */
package com.example.zilayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.example.Util.BaseFragment;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.DingdanAddpter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaHuoActivity extends BaseFragment implements DialogManager.ContactInterface {
	
	/**
	 * Each entry is one order: string fields copied from the JSON, plus "orderItem", a List of
	 * maps with one map per product line. The adapter and both click listeners read this list by
	 * position.
	 */
	private List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	
	private ImageView imageZanWu;//没有订单显示
	private Mylistview listview;
	private PullToRefreshScrollView  scrollView;//用于刷新和加载
	private String sessionId;
	private DingdanAddpter adapter;
	/**
	 * Set by both pull gestures and not cleared here, so once it is true every later list response
	 * stops the refresh indicator.
	 */
	private boolean isPull=false;//是否刷新
	/**
	 * Paging cursor sent as lastId. "0" means the first page, and the handler moves it to the id
	 * of the last order parsed.
	 */
	private String lastId="0";
	/**
	 * Guards the first load so that it runs on the first visible hint only.
	 */
	private boolean isCreate=true;
	
	private static String TAG="ShouHuoActivity";
	private String type="";
	private String sns;
	/**
	 * Index that a successful delete removes from mList.
	 */
	private int positionType;
	
	private int code=1;//打开订单详情的请求码
	
	float density;
	
	/**
	 * These maps are reused across calls, and put overwrites the same keys each time.
	 */
	Map<String, String>CancelParams=new HashMap<String, String>();
	Map<String, String>DeleteParams=new HashMap<String, String>();
	
	// 第一次对用户可见时加载订单列表
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			
			if (isVisibleToUser && isCreate) {
				isCreate = false;
				// sessionId is read here, just before the first request, and every later request
				// reuses this value.
				sessionId=MyApp.sharepreferences.getString("sessionId", "");
				ShuJu();
			}
		}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView must be inflated before initial(), because initial() looks up every view
		// inside it.
		contentView = inflater.inflate(R.layout.activity_fahuo,container,false);
		initial();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Screen density is kept so the adapter built in the handler can scale its layout.
		density = dm.density;
		return contentView;
	}
	
	
	private void initial(){
		
		imageZanWu=(ImageView) contentView.findViewById(R.id.fahuo_zanwu);
		
		listview=(Mylistview) contentView.findViewById(R.id.fahuo_listview);
		
		//点击整个item进入订单详情
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The first product line's productType picks the detail screen. "ordinary" opens
				// the screen started for result with request code 1; any other value opens the
				// other detail screen without a result. Both screens get the order's sn.
				if (((String)((List<Map<String, Object>>)mList.get(position).get("orderItem")).get(0).get("productType")).equals("ordinary")) {
					//普通订单详情
					Intent intent=new Intent(getActivity(),NewDingDanXiangQingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivityForResult(intent, code);
				}else {
					//理财订单详情
					Intent intent=new Intent(getActivity(),DingdanxiangqingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivity(intent);
				}
				
			}
		});
		
		//上移下切刷新加载
		scrollView=(PullToRefreshScrollView) contentView.findViewById(R.id.fahuo_scrollview);
		// BOTH enables pull-down and pull-up, and the listener below handles each gesture
		// differently.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// 刷新时允许滑动
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");// 下来达到一定距离时，显示的提示
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");// 刷新时
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			/**
			 * 下拉刷新
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isPull=true;
				// Resetting the cursor and clearing the rows makes the next response rebuild the
				// list from its first page instead of appending to old rows.
				lastId="0";
				mList.clear();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				ShuJu();

			}

			/**
			 * 上拉加载
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isPull=true;
				// lastId is not reset, so the request continues after the last order already
				// shown. If that order's id was "57", the request sends lastId=57.
				ShuJu();
				
			}

		});
	}
	
	/**
	 * 取消订单
	 */
	private void Cancel(){
		CancelParams.put("sessionId", sessionId);
		CancelParams.put("sns", sns);
		
		Log.d(TAG, "PanDuan: https://app.shop.example/shopping/order/cancel.jhtml?sns="+sns);
		// The URL ends in "?" and the fields travel in CancelParams. The log line prints sns in
		// the query string only for reading.
		OkHttpJson.doPost("https://app.shop.example/shopping/order/cancel.jhtml?", CancelParams, new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				String status = response.body().string();
				message.obj = status;
				// what 2 routes the body or the error text to the cancel branch of the handler.
				message.what = 2;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		
	}
	
	/**
	 * 删除订单
	 */
	private void Delete(){
		DeleteParams.put("sessionId", sessionId);
		DeleteParams.put("sn", sns);
		
		Log.d(TAG, "PanDuan: https://app.shop.example/shopping/order/delete.jhtml?sn="+sns);
		// The delete endpoint takes the order number under the key "sn", while cancel uses "sns",
		// although both read the same field.
		OkHttpJson.doPost("https://app.shop.example/shopping/order/delete.jhtml?", DeleteParams, new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				String status = response.body().string();
				message.obj = status;
				message.what = 3;
				handler.sendMessage(message);
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 3;
				handler.sendMessage(message);
			}
		});
		
	}
	
	private void ShuJu(){
		Log.d(TAG, "ShuJu: https://app.shop.example/shopping/order/myOrder.jhtml?lastId="+lastId+"&status=2");
		// Unlike the POST calls, sessionId goes in the query string here, together with the cursor
		// and the fixed status=2 filter.
		OkHttpJson.doGet("https://app.shop.example/shopping/order/myOrder.jhtml?sessionId="+sessionId+"&lastId="+lastId+"&status=2",
				new okhttp3.Callback() {

					@Override
					public void onResponse(Call arg0, Response response)
							throws IOException {
						Log.d(TAG, "onResponse: ");
						Message message=new Message();
						String status=response.body().string();
						message.obj=status;
						message.what=1;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Call arg0, IOException arg1) {
						Log.d(TAG, "onFailure: ");
						Message message=new Message();
						// A failure is reported as this exact text, and the handler compares
						// msg.obj with it to tell failures from response bodies.
						message.obj="网络异常，请重试";
						message.what=1;
						handler.sendMessage(message);
					}
				});
	}
	
	
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A response that arrives after the fragment has left its activity is dropped, because
			// the toasts and adapters below need a Context.
			if (getActivity()==null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// 订单列表

				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					break;
				}

				String shuju = (String) msg.obj;
				Log.d(TAG, "ShuJu: " + shuju);
				try {
					JSONObject jsonObject = new JSONObject(shuju);
					String type = jsonObject.getString("type");
					if (type.equals("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("orders");
						// An empty page on the first request (lastId still "0") shows the empty
						// image. An empty page on a later request only shows a "no more orders"
						// toast.
						if (jsonArray.length()==0) {
							if (lastId.equals("0")) {
								imageZanWu.setVisibility(View.VISIBLE);
							}else{
								MyToast.showToast(getActivity(), "没有更多订单了", 0, 2,
										0);
							}
							
						}else{
							imageZanWu.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectNext=jsonArray.getJSONObject(i);
								Map<String, Object> map=new HashMap<String, Object>();
								List<Map<String, Object>> liMap=new ArrayList<Map<String,Object>>();
								
								map.put("quantitys", jsonObjectNext.getString("quantitys"));
								map.put("id", jsonObjectNext.getString("id"));
								// The cursor takes each order's id in turn, so after the loop it
								// holds the id of the last order in this page.
								lastId=jsonObjectNext.getString("id");
								map.put("isExpired", jsonObjectNext.getString("isExpired"));
								map.put("sn", jsonObjectNext.getString("sn"));
								map.put("isInvoice", jsonObjectNext.getString("isInvoice"));
								map.put("amountPaid", jsonObjectNext.getString("amountPaid"));
								map.put("integral", jsonObjectNext.getString("integral"));
								map.put("point", jsonObjectNext.getString("point"));
								
								// Every order and product field is read with getString, so any
								// missing key throws JSONException and reaches the catch below,
								// which shows the failure toast. Orders parsed before the bad one
								// stay in mList.
								JSONArray orderItemlist=jsonObjectNext.getJSONArray("orderItem");
								for (int j = 0; j < orderItemlist.length(); j++) {
									JSONObject orderItem = orderItemlist.getJSONObject(j);
									Map<String, Object> map2=new HashMap<String, Object>();
									map2.put("price", orderItem.getString("price"));
									map2.put("thumbnail", orderItem.getString("thumbnail"));
									map2.put("name", orderItem.getString("name"));
									map2.put("quantity", orderItem.getString("quantity"));
									map2.put("productType", orderItem.getString("productType"));
									liMap.add(map2);
								}
								map.put("orderItem", liMap);
								map.put("paymentStatus", jsonObjectNext.getString("paymentStatus"));
								map.put("createDate", jsonObjectNext.getString("createDate"));
								map.put("invoiceTitle", jsonObjectNext.getString("invoiceTitle"));
								map.put("shippingStatus", jsonObjectNext.getString("shippingStatus"));
								map.put("orderStatus", jsonObjectNext.getString("orderStatus"));
								map.put("invoiceContent", jsonObjectNext.getString("invoiceContent"));
								map.put("supplierId", jsonObjectNext.getString("supplierId"));
								map.put("supplierName", jsonObjectNext.getString("supplierName"));
								map.put("productType", jsonObjectNext.getString("productType"));
								
								mList.add(map);
							}

							// A new adapter is built over the whole of mList after each non-empty
							// page, so appended pages show together with the earlier rows. The
							// adapter's detail buttons report clicks to liste.
							adapter=new DingdanAddpter(getActivity(), mList, density);
							adapter.setDoXiangQIng(liste);
							listview.setAdapter(adapter);
						}
						
						// The refresh indicator is stopped on success, on an error "type", on a
						// parse failure and on a network failure, so no pull is left spinning.
						if (isPull) {
							scrollView.onRefreshComplete();
						}
					} else {
						if (isPull) {
							scrollView.onRefreshComplete();
						}

						// On a non-success "type", the server's "content" text is shown to the
						// user as it is.
						String devStatus = jsonObject.getString("content");

						MyToast.showToast(getActivity(), devStatus, 0, 1,
								R.drawable.tanhao);
					}
				} catch (JSONException e) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "列表获取失败，请联系客服", 0, 1,
								R.drawable.tanhao);
					e.printStackTrace();
				}

				break;

				//取消订单
			case 2:

				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					break;
				}

				String shuju2 = (String) msg.obj;
				Log.d(TAG, "ShuJu: " + shuju2);
				try {
					JSONObject jsonObject = new JSONObject(shuju2);
					String type = jsonObject.getString("type");
					if (type.equals("success")) {
						MyToast.showToast(getActivity(), "取消订单成功", 0, 2, 0);
						// After a successful cancel, the list is emptied and ShuJu() runs again.
						// Because lastId is left as it was, that request continues from the stored
						// cursor instead of the first page.
						mList.clear();
						if (adapter!=null) {
							adapter.notifyDataSetChanged();
						}
						ShuJu();
					} else {

						String devStatus = jsonObject.getString("content");

						MyToast.showToast(getActivity(), devStatus, 0, 1,
								R.drawable.tanhao);
					}
				} catch (JSONException e) {
					MyToast.showToast(getActivity(), "取消订单失败，请联系客服", 0, 1,
								R.drawable.tanhao);
					e.printStackTrace();
				}

				break;
				
				//删除订单
			case 3:

				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					break;
				}

				String shuju3 = (String) msg.obj;
				Log.d(TAG, "ShuJu: " + shuju3);
				try {
					JSONObject jsonObject = new JSONObject(shuju3);
					String type = jsonObject.getString("type");
					if (type.equals("success")) {
						MyToast.showToast(getActivity(), "删除订单成功", 0, 2, 0);
						// Deleting removes only the row at positionType and refreshes the current
						// adapter, with no new request to the server.
						mList.remove(positionType);
						adapter.notifyDataSetChanged();
					} else {

						String devStatus = jsonObject.getString("content");

						MyToast.showToast(getActivity(), devStatus, 0, 1,
								R.drawable.tanhao);
					}
				} catch (JSONException e) {
					MyToast.showToast(getActivity(), "删除订单失败，请联系客服", 0, 1,
								R.drawable.tanhao);
					e.printStackTrace();
				}

				break;
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 查看详情
	 */
	protected View.OnClickListener liste = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Object object = arg0.getTag();
			switch (arg0.getId()) {
			//查看详情
			case R.id.dingdan_item_relative4_xiangqing:
				// The adapter is expected to tag the detail button with its row position as an
				// Integer; any other tag is ignored.
				if (object != null && object instanceof Integer) {
					
					int position = ((Integer) object).intValue();
					
					Intent intent=new Intent(getActivity(),NewDingDanXiangQingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivity(intent);
				}
				break;
			}

		}
	};

	/**
	 * 弹框回调函数
	 */
	@Override
	public void callBackByTel() {
		// Runs when the dialog is confirmed. A type of "取消" sends a cancel request, and any other
		// value sends a delete request.
		if (type.equals("取消")) {
			Cancel();
		}else{
			Delete();
		}

	}

	@Override
	public void doBackByTel(int postion) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"/////"+resultCode);
		
	}

}
