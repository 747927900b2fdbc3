/*
 * Shows the user's orders fetched with status=3 as a paged list, and lets the user confirm
 * receipt, look up delivery records or open an order's pickup code. The first load runs the first
 * time the fragment becomes visible. Pull-down reloads from the start and pull-up fetches the page
 * after the id kept in lastId. Every network call is answered on an OkHttp thread by posting a
 * Message (what 1 = list, 2 = confirm receipt, 3 = delivery) to handler, which parses the JSON and
 * updates views. Row buttons share one listener that records the tapped row in positionType and
 * its order number in sns before the request that needs them runs.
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

/**
 * Implements DialogManager.ContactInterface so that the confirm dialog opened from a row button
 * can call back into callBackByTel.
 */
public class ShouHuoActivity extends BaseFragment implements DialogManager.ContactInterface{
// 等待收货
	private static String TAG = "ShouHuoActivity";
	private PullToRefreshScrollView scrollView;
	private Mylistview listview;
	/**
	 * Each map is one order: scalar fields are stored as Strings, and "orderItem" holds a
	 * List<Map<String, String>> of its products.
	 */
	private List<Map<String, Object>> mList=new ArrayList<>(); // 订单列表
	private List<Map<String, String>> grList;
	private DingdanAddpter adapter;
	private ImageView imageZanWu; // 暂无数据图片
	/**
	 * Set to true by either pull gesture; while true, the handler ends the pull-to-refresh
	 * animation after each list response.
	 */
	private boolean isPull=false;
	private String sessionId;
	/**
	 * Paging cursor sent to the server: "0" asks for the first page, and after each non-empty page
	 * it holds the id of the last order parsed.
	 */
	private String lastId="0";  // 当前订单最后一个订单id 
	/**
	 * Ensures the automatic first load in setUserVisibleHint runs only once.
	 */
	private boolean isCreate=true; // 判断是否第一次刷新
	/**
	 * Order number of the row whose confirm or delivery button was tapped; it is read later by
	 * ShouHuo and WuLiu.
	 */
	private String sns; // 确认收货  订单号
	private String type=""; 
	private int code=1;
	/**
	 * Index into mList of the tapped row; the confirm-receipt response removes this index from the
	 * list.
	 */
	private int positionType;
	/**
	 * Screen density from onCreateView, handed to each new DingdanAddpter.
	 */
	float density;
	
	private List<Map<String, Object>> wuLiuList=new ArrayList<>();;

	/**
	 * The session id is read here, just before the first ShuJu call, because the list URL embeds
	 * it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser &&isCreate) {
			isCreate=false;
			sessionId= MyApp.sharepreferences.getString("sessionId", "");
			ShuJu();
		}
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentView is not declared in this class, so it comes from BaseFragment, and initial()
		// looks its views up in it.
		contentView=inflater.inflate(R.layout.activity_shou_huo, container,false);
		initial();
		// The density is read after inflation and stored for the adapter, which is only built once
		// list data arrives.
		DisplayMetrics dm=new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		density=dm.density;
		return contentView;
	}
	private void initial() {
		
		imageZanWu=(ImageView)contentView.findViewById(R.id.shouhuo_zanwu);
		
		listview=(Mylistview)contentView.findViewById(R.id.shouhuo_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 按第一件商品的类型选择订单详情页

				if ((((List<Map<String, String>>) mList.get(position).get("orderItem")).get(0).get("productType")).equals("ordinary")) {
					Intent intent = new Intent(getActivity(), NewDingDanXiangQingActivity.class);
					intent.putExtra("dingdanhao", (String) mList.get(position).get("sn")); // 订单号
					startActivityForResult(intent, code);
				}else{
					Intent intent = new Intent(getActivity(), DingdanxiangqingActivity.class);
					intent.putExtra("dingdanhao", (String) mList.get(position).get("sn")); // 订单号
					startActivity(intent);
				}
			}
		});
		// 下拉刷新
		scrollView=(PullToRefreshScrollView)contentView.findViewById(R.id.shouhuo_scrollview);
		// Pull-down reloads from the first page and pull-up appends the next page; both paths end
		// in ShuJu.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH); // 都可以刷新
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");// 刚下拉时，显示的提示
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");// 可松开时，显示的提示
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");// 刷新中，显示的提示
		
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resetting lastId and clearing mList before the request makes the response
				// replace the list instead of extending it.
				isPull=true;
				lastId="0";
				mList.clear();
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
				ShuJu();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// lastId is left as is, so the server returns the orders after the last one shown.
				isPull=true;
				ShuJu();
			}
		});

	}
	//  确认收货参数
	Map<String, String> ShouHuoParams=new HashMap<>(); 
	private void ShouHuo() {
		ShouHuoParams.put("sessionId", sessionId);
		ShouHuoParams.put("sn", sns);
		Log.d(TAG, "PanDuan: https://app.shop.example/member/order/complete.jhtml sn="+sns);
		// Both callbacks run off the main thread and only post a what=2 Message. A failure posts
		// the fixed text "网络异常，请重试", which the handler compares against to tell failures from
		// response bodies.
		OkHttpJson.doPost("https://app.shop.example/member/order/complete.jhtml", ShouHuoParams, new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg=new Message();
				msg.obj=response.body().string();		
				msg.what=2;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg=new Message();
				msg.obj="网络异常，请重试";		
				msg.what=2;
				handler.sendMessage(msg);
			}
		});
	}
	
	private void ShuJu() {
		Log.d(TAG, "ShuJu: https://app.shop.example/shopping/order/myOrder.jhtml?lastId="+lastId+"&status=3");
		// Requests one page of status=3 orders after lastId; the body goes to the handler as
		// what=1.
		OkHttpJson.doGet("https://app.shop.example/shopping/order/myOrder.jhtml?sessionId="+sessionId+"&lastId="+lastId+"&status=3",new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg=new Message();
				msg.obj=response.body().string();
				msg.what=1;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg=new Message();
				msg.obj="网络异常，请重试";		
				msg.what=1;
				handler.sendMessage(msg);
			}
		});
	}
	/**
	 * Fetches the delivery records of the order in sns, which the delivery button sets just before
	 * calling this; the handler answers it under what=3.
	 */
	private void WuLiu() {
	
		
		Log.d(TAG, "ShuJu: https://app.shop.example/member/order/delivery.jhtml?sn="+sns);
		OkHttpJson.doGet("https://app.shop.example/member/order/delivery.jhtml?sessionId="+sessionId+"&sn="+sns,new okhttp3.Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg=new Message();
				msg.obj=response.body().string();
				msg.what=3;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg=new Message();
				msg.obj="网络异常，请重试";		
				msg.what=3;
				handler.sendMessage(msg);
			}
		});
		
		
		
	}
	/**
	 * Bound to the looper of the thread that creates the fragment. It returns early once the
	 * fragment has no Activity, so late responses do not touch detached views.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (getActivity()==null) {
				return;
			}
			switch (msg.what) {
			case 1: // 订单列表
				// Matches the failure text posted by the callbacks, so a server body equal to that
				// text would also be treated as a failure.
				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String ShuJu=(String)msg.obj;
						Log.d(TAG, "ShuJu: "+ShuJu);
						JSONObject js=new JSONObject(ShuJu);
						if (js.getString("type").equals("success")) {
							JSONArray jsonArray=js.getJSONArray("orders");
							// An empty page with lastId "0" means no orders at all, so the
							// placeholder image is shown; an empty later page only shows a "no
							// more orders" toast.
							if (jsonArray.length()==0) {
								if (lastId.equals("0")) {
									imageZanWu.setVisibility(View.VISIBLE);
								}else{
									MyToast.showToast(getActivity(), "没有更多订单了", 0, 2, 0);
								}
							}else {
								imageZanWu.setVisibility(View.GONE);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsOrder=jsonArray.getJSONObject(i);
									Map<String, Object> map=new HashMap<>();
									Map<String, String> maps;
									List<Map<String, String>> itemList=new ArrayList<>();
									map.put("quantitys", jsOrder.getString("quantitys")); // 数量
									map.put("id", jsOrder.getString("id"));
									// lastId is overwritten for every order, so after the loop it
									// holds the last order's id, for example "57" when the page
									// ends with order 57.
									lastId=jsOrder.getString("id"); // ID
									map.put("isExpired", jsOrder.getString("isExpired"));
									map.put("sn", jsOrder.getString("sn")); // 订单详情用的订单号
									map.put("isInvoice", jsOrder.getString("isInvoice"));
									map.put("amountPaid", jsOrder.getString("amountPaid"));
									map.put("integral", jsOrder.getString("integral")); // 积分
									map.put("point",jsOrder.getString("point"));
									map.put("isUnCompleteRefundsAppl", jsOrder.getString("isUnCompleteRefundsAppl"));
									 
									JSONArray jsonArrayArray=jsOrder.getJSONArray("orderItem");// 商品列表
									for (int j = 0; j < jsonArrayArray.length(); j++) {
										JSONObject jsonOrderItem=jsonArrayArray.getJSONObject(j);
										maps=new HashMap<>();
										maps.put("price", jsonOrderItem.getString("price"));
										maps.put("thumbnail", jsonOrderItem.getString("thumbnail"));
										maps.put("name",jsonOrderItem.getString("name"));
										maps.put("quantity", jsonOrderItem.getString("quantity")); 
										maps.put("productType", jsonOrderItem.getString("productType"));
										itemList.add(maps);
									}
									
									map.put("orderItem", itemList); // 商品列表
									map.put("paymentStatus", jsOrder.getString("paymentStatus"));
									map.put("createDate", jsOrder.getString("createDate"));	
									map.put("invoiceTitle", jsOrder.getString("invoiceTitle"));
									map.put("shippingStatus", jsOrder.getString("shippingStatus"));
									map.put("orderStatus", jsOrder.getString("orderStatus"));
									
									map.put("invoiceContent", jsOrder.getString("invoiceContent"));
									map.put("pickCode", jsOrder.getString("pickCode"));
									map.put("supplierId", jsOrder.getString("supplierId"));
									map.put("supplierName", jsOrder.getString("supplierName"));
									map.put("productType", jsOrder.getString("productType"));
									mList.add(map);
								}
							
									// A new adapter is built over the whole mList after each
									// non-empty page, and all three row buttons are wired to
									// liste.
									adapter=new DingdanAddpter(getActivity(), mList,density);
									adapter.setOnDoQueRen( liste );
									adapter.setOnDoWuLiu(liste);
									adapter.setOnDoQuHuoMa(liste);
									listview.setAdapter(adapter);
							
							}
							// The refresh animation is ended only for pull-triggered loads; the
							// first automatic load never started one.
							if (isPull) {
								scrollView.onRefreshComplete();
							}
						}else {
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							String content=js.getString("content");
							MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
						}
						
					} catch (JSONException e) {
						if (isPull) {
							scrollView.onRefreshComplete();
						}
						MyToast.showToast(getActivity(), "订单列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				} // else end
			
				break;
			case 2: // 确认收货
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String ShuJu=(String)msg.obj;
						Log.d(TAG, "ShuJu: "+ShuJu);
						JSONObject js=new JSONObject(ShuJu);
						if (js.getString("type").equals("success")) {
							MyToast.showToast(getActivity(), "确认收货成功", 0, 2, 0);
							// positionType still points at the row whose confirm button opened the
							// dialog, so that order is the one removed.
							mList.remove(positionType);
							adapter.notifyDataSetChanged();
							if (mList.size()==0) {
								imageZanWu.setVisibility(View.VISIBLE);
							}
						}else {
							String content=js.getString("content");
							MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						
						MyToast.showToast(getActivity(), "确认收货失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				
				break;
			case 3: // 物流 
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{ 
					try {
						String ShuJu=(String)msg.obj;
						Log.d(TAG, "ShuJu: "+ShuJu);
						JSONObject js=new JSONObject(ShuJu);
							if (js.getString("type").equals("success")) {
							JSONArray jsonArray=js.getJSONArray("deliverys");
							
							// With no records a toast is shown. With one record, its carrier and
							// tracking fields open the detail page directly. With two or more,
							// only sn is passed to a page that chooses among them.
							if (jsonArray.length()==0) {
								MyToast.showToast(getActivity(), "暂无物流信息", 0, 1, R.drawable.tanhao);
							}else if (jsonArray.length()==1) {
								JSONObject jsOrder=jsonArray.getJSONObject(0);
							
								String  deliveryCorp=jsOrder.getString("deliveryCorp");
								String  deliveryCorpCode=jsOrder.getString("deliveryCorpCode");
								String  deliveryCorpUrl=jsOrder.getString("deliveryCorpUrl");
								String  trackingNo=jsOrder.getString("trackingNo");
								
								Intent intent = new Intent(getActivity(), WuLiuXiangQingActivity.class);
								intent.putExtra("deliveryCorp", deliveryCorp);
								intent.putExtra("deliveryCorpCode", deliveryCorpCode);
								intent.putExtra("deliveryCorpUrl", deliveryCorpUrl);
								intent.putExtra("trackingNo", trackingNo);
								startActivity(intent);
								
							}else {
								Intent intent = new Intent(getActivity(), WuLiuXuanZeActivity.class);
								intent.putExtra("sn", sns); // 确认收货  订单号
								startActivity(intent);
							}
						}else {
							String content=js.getString("content");
							MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(getActivity(), "获取物流列表失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Each button's tag must be its row position as an Integer; taps without such a tag are
	 * ignored.
	 */
	protected View.OnClickListener liste=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object poSition=v.getTag();
			switch (v.getId()) {
			case R.id.dingdan_item_relative4_queren: // 确认收货
				if (poSition!=null &&poSition instanceof Integer) {
					int type=(Integer)poSition;
					positionType=type;
					// An order whose "isUnCompleteRefundsAppl" is "true" cannot be confirmed; a
					// toast is shown instead of the dialog.
					if ((mList.get(positionType).get("isUnCompleteRefundsAppl")).equals("true")) {
						MyToast.showToast(getActivity(), "当前有未完成的售后单", 0, 1, R.drawable.tanhao);
					}else{
						sns=(String) mList.get(positionType).get("sn");
						// Confirming the dialog reaches callBackByTel, which sends the receipt
						// confirmation for sns.
						DialogManager.showPopupDialog(getActivity(), "确定您已收到货", ShouHuoActivity.this);
						System.out.println("确认收货::"+type);
					}
				}
				break;
			case R.id.dingdan_item_relative4_wuliu: // 查看物流
				if (poSition!=null &&poSition instanceof Integer) {
					int type=(Integer)poSition;
					positionType=type;
					System.out.println("查看物流::"+type);
					sns=(String) mList.get(positionType).get("sn");
					WuLiu();
				}
				break;
			case R.id.dingdan_item_relative4_quhuoma: // 取货码
				if (poSition!=null &&poSition instanceof Integer) {
					int type=(Integer)poSition;
					// Reads the pickup code from the row directly and does not change positionType
					// or sns.
					String pickCode=(String) mList.get(type).get("pickCode");
					Intent intent = new Intent(getActivity(), QuHuoMaActivity.class);
					intent.putExtra("pickCode", pickCode);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Runs when the user confirms the dialog opened for the tapped row.
	 */
	@Override
	public void callBackByTel() { // 确认收货
		ShouHuo();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"/////"+resultCode);
		// Result 1 from the detail page triggers a full reload from the first page, the same way
		// pull-down does.
		if (resultCode==1) { 
			lastId="0";
			mList.clear();
			adapter.notifyDataSetChanged();
			ShuJu();

		}
	}
	
	
	/**
	 * No action is taken for this callback.
	 */
	@Override
	public void doBackByTel(int code) {
	}
}
