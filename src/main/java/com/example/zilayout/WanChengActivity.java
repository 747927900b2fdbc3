/*
 * Shows a paged list of orders that the shop server returns for status 4, with pull-down to
 * reload, pull-up to load more, a tap on a row to open its details, and row buttons for delete and
 * pick-up code. The OkHttp callbacks run off the main thread and only post a Message to handler.
 * The handler parses the JSON into mList, rebuilds the adapter and ends the pull-to-refresh
 * animation. lastId is the paging cursor that every load shares: "0" asks for the first page, and
 * each parsed order moves it forward. A delete passes through a confirm dialog whose callBackByTel
 * sends the request for the row saved in positionType and sns.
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

public class WanChengActivity extends BaseFragment implements DialogManager.ContactInterface{
	private static String TAG="WanChengActivity";
	private Mylistview listview;
	/**
	 * Each entry is one order: string fields plus "orderItem", a list of item maps. The adapter,
	 * the click handlers and handler all share this list, and it is cleared before every reload
	 * from the first page.
	 */
	private List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
	private PullToRefreshScrollView scrollView;
	/**
	 * Either pull gesture sets this to true and nothing resets it, so the first automatic load
	 * leaves it false, while every response after any gesture calls onRefreshComplete.
	 */
	private boolean isPull=false;
	private DingdanAddpter adapter;
	private String sessionId,lastId="0";
	/**
	 * This makes the first fetch happen only once, the first time the fragment becomes visible.
	 */
	private boolean isCreate=true;
	/**
	 * type holds the label that callBackByTel checks, and sns holds the sn of the row waiting to
	 * be deleted.
	 */
	private String type="",sns;
	/**
	 * code is the request code for the ordinary-order detail screen, and positionType is the index
	 * of the row waiting to be deleted.
	 */
	private int code=1,positionType;
	float density;
	private ImageView imageZanWu;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The sessionId is read from shared preferences on the first visible call; if it is
		// missing it is an empty string, and that string is still sent.
		if (isVisibleToUser == true && isCreate) {
			isCreate = false;
			sessionId=MyApp.sharepreferences.getString("sessionId", "");
			ShuJu();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initial() looks up its views inside contentView, so the layout must be inflated before
		// that call.
		contentView=inflater.inflate(R.layout.activity_qianshou, container, false);
		initial();
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		return contentView;
	}

	private void initial() {
		imageZanWu=(ImageView) contentView.findViewById(R.id.pingjia_zanwu);
		listview=(Mylistview) contentView.findViewById(R.id.pingjia_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The productType of the first item picks the screen, so every order needs at
				// least one item. An "ordinary" order opens for a result, so onActivityResult can
				// reload the list; any other order opens without one.
				List<Map<String, Object>> list=(List<Map<String, Object>>) mList.get(position).get("orderItem");
				if (((String) list.get(0).get("productType")).equals("ordinary")) {
					Intent intent=new Intent(getActivity(),NewDingDanXiangQingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivityForResult(intent, code);
				}else {
					Intent intent=new Intent(getActivity(),DingdanxiangqingActivity.class);
					intent.putExtra("dingdanhao", (String)mList.get(position).get("sn"));
					startActivity(intent);
				}
			}
		});
		scrollView=(PullToRefreshScrollView) contentView.findViewById(R.id.pingjia_scrollview);
		// BOTH turns on the pull-down and pull-up gestures, which go to the two callbacks below.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The cursor is reset and the rows are cleared before the fetch, so the response
				// replaces the list instead of adding to it, and the old rows disappear while it
				// loads.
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
				// lastId is kept, so the server returns the orders after the last one shown, and
				// they are appended.
				isPull=true;
				ShuJu();
			}
		});
	}

	/**
	 * The same map is reused for every delete; both keys are overwritten on each call.
	 */
	Map<String, String> DeleteParams=new HashMap<String, String>();
	private void Delete() {
		DeleteParams.put("sessionId", sessionId);
		DeleteParams.put("sn", sns);
		Log.d(TAG, "PanDuan: https://app.shop.example/shopping/order/delete.jhtml?sn="+sns);
		// A success body and the network-error text are both posted with what 3, and the handler
		// tells them apart by the text.
		OkHttpJson.doPost("https://app.shop.example/shopping/order/delete.jhtml?", DeleteParams, new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message=new Message();
				message.obj=response.body().string();
				message.what=3;
				handler.sendMessage(message);
			}
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message=new Message();
				message.obj="网络异常，请重试";
				message.what=3;
				handler.sendMessage(message);
			}
		});
	}
	/**
	 * Requests one page for sessionId and lastId; the body, or on failure the network-error text,
	 * comes back to the main thread as what 1.
	 */
	private void ShuJu() {
		Log.d(TAG, "ShuJu: https://app.shop.example/shopping/order/myOrder.jhtml?lastId="+lastId+"&status=4");
		OkHttpJson.doGet("https://app.shop.example/shopping/order/myOrder.jhtml?sessionId="+sessionId+"&lastId="+lastId+"&status=4", new okhttp3.Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message=new Message();
				message.obj=response.body().string();
				message.what=1;
				handler.sendMessage(message);
			}
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message message=new Message();
				message.obj="网络异常，请重试";
				message.what=1;
				handler.sendMessage(message);
			}
		});
	}
	// what 1: order list response, what 3: delete response
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A response can arrive after the fragment has been detached; it is dropped then,
			// because the toasts and adapters need an Activity.
			if (getActivity()==null) {
				return;
			}
			switch (msg.what) {
			case 1:
				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else {
					try {
						String result=(String) msg.obj;
						Log.d(TAG, "ShuJu: "+result);
						JSONObject object=new JSONObject(result);
						String type=object.getString("type");
						if (type.equals("success")) {
							JSONArray jsonArray=object.getJSONArray("orders");
							// An empty page is shown as the empty-list image when it is the first
							// page (lastId "0"); otherwise a toast says there are no more orders.
							if (jsonArray.length()==0) {
								if (lastId.equals("0")) {
									imageZanWu.setVisibility(View.VISIBLE);
								}else {
									MyToast.showToast(getActivity(), "没有更多订单了", 0, 2, 0);
								}
							}else {
								imageZanWu.setVisibility(View.GONE);
								// lastId becomes the id of the last order in array order; for
								// example, orders with ids 12, 11 and 10 leave lastId "10" for the
								// next pull-up.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject object2=jsonArray.getJSONObject(i);
									Map<String, Object> map=new HashMap<String , Object>();
									List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
									// getString throws JSONException when a key is missing. The
									// catch below then shows a toast, but orders from the same
									// page that were already added stay in mList, and no new
									// adapter is set.
									map.put("quantitys", object2.getString("quantitys"));
									map.put("id", object2.getString("id"));
									lastId=object2.getString("id");
									map.put("isExpired", object2.getString("isExpired"));
									map.put("sn", object2.getString("sn"));
									map.put("isInvoice", object2.getString("isInvoice"));
									map.put("amountPaid", object2.getString("amountPaid"));
									map.put("integral", object2.getString("integral"));
									map.put("point", object2.getString("point"));
									JSONArray array=object2.getJSONArray("orderItem");
									for (int j = 0; j < array.length(); j++) {
										JSONObject object3=array.getJSONObject(j);
										Map<String, Object> map2=new HashMap<String, Object>();
										map2.put("price", object3.getString("price"));
										map2.put("thumbnail", object3.getString("thumbnail"));
										map2.put("name", object3.getString("name"));
										map2.put("quantity", object3.getString("quantity"));
										map2.put("productType", object3.getString("productType"));
										list.add(map2);
									}
									map.put("orderItem", list);
									map.put("paymentStatus", object2.getString("paymentStatus"));
									map.put("createDate", object2.getString("createDate"));
									map.put("invoiceTitle", object2.getString("invoiceTitle"));
									map.put("shippingStatus", object2.getString("shippingStatus"));
									map.put("orderStatus", object2.getString("orderStatus"));
									map.put("invoiceContent", object2.getString("invoiceContent"));
									map.put("pickCode", object2.getString("pickCode"));
									map.put("supplierId", object2.getString("supplierId"));
									map.put("supplierName", object2.getString("supplierName"));
									map.put("productType", object2.getString("productType"));
									mList.add(map);
								}
								// A new adapter is built over the whole mList for each page, and
								// both of its row buttons report to liste.
								adapter = new DingdanAddpter(getActivity(), mList, density);
								adapter.setOnDoDelete(liste);
								adapter.setOnDoQuHuoMa(liste);
								listview.setAdapter(adapter);
							}
							// Ends the refresh animation only when a pull gesture has started one.
							if (isPull) {
								scrollView.onRefreshComplete();
							}
						}else {
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							String content=object.getString("content");
							MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						if (isPull) {
							scrollView.onRefreshComplete();
						}
						MyToast.showToast(getActivity(), "订单列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			case 3:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else {
					try {
						String result=(String) msg.obj;
						Log.d(TAG, "Delete: "+result);
						JSONObject object=new JSONObject(result);
						String type=object.getString("type");
						if (type.equals("success")) {
							MyToast.showToast(getActivity(), "删除订单成功", 0, 2, 0);
							// Removes the index that was captured when the delete button was
							// tapped, and the adapter built by the last page load shows the
							// change.
							mList.remove(positionType);
							adapter.notifyDataSetChanged();
						}else {
							String con=object.getString("content");
							MyToast.showToast(getActivity(), con, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(getActivity(), "删除订单失败，请联系客服", 0, 1, R.drawable.tanhao);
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
	 * Row buttons carry their list position as an Integer tag; a missing tag or one of another
	 * type is ignored.
	 */
	protected View.OnClickListener liste=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dingdan_item_relative4_shanchu:
				Object object=v.getTag();
				if (object!=null) {
					if (object instanceof Integer) {
						int position=(Integer) object;
						// The position and sn are saved now because the deletion runs later, when
						// the dialog calls back through callBackByTel.
						positionType=position;
						type="删除";
						sns=(String) mList.get(positionType).get("sn");
						DialogManager.showPopupDialog(getActivity(), "确定删除该订单", WanChengActivity.this);
					}
				}
				break;
			case R.id.dingdan_item_relative4_shanchu_quhuoma:
				Object obtj=v.getTag();
				if (obtj!=null) {
					if (obtj instanceof Integer) {
						int position=(Integer) obtj;
						// The pick-up code is sent as a string to the screen that shows it.
						String pickCode=(String) mList.get(position).get("pickCode");
						Intent intent=new Intent(getActivity(),QuHuoMaActivity.class);
						intent.putExtra("pickCode", pickCode);
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void doBackByTel(int butposition) {
	}
	@Override
	public void callBackByTel() {
		// type starts empty, and this class only ever sets it to the delete label, so every
		// confirmation from the dialog calls Delete().
		if (!type.equals("取消")) {
			Delete();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode+"/////"+resultCode);
		// A resultCode of 1 from the ordinary detail screen causes a full reload from the first
		// page. The adapter already exists at that point because a row had to be shown in order to
		// be tapped.
		if (resultCode==1) {
			lastId="0";
			mList.clear();
			adapter.notifyDataSetChanged();
			ShuJu();
		}
	}
}
