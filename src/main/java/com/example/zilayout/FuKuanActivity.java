/*
 * Shows the user's orders fetched from the shop server with status 1, one page at a time, and lets
 * the user open, pay for or cancel an order. The first time the page becomes visible, ShuJu
 * requests a page after the lastId cursor. The OkHttp callbacks post the raw body to handler as
 * message 1, and handler parses it into mList and rebuilds the adapter. A cancel click stores the
 * row and its sn, then shows a confirm dialog; callBackByTel then calls Cancel, whose reply
 * arrives as message 2 and removes that row. mList, lastId and positionType are shared across all
 * of these steps.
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

public class FuKuanActivity extends BaseFragment implements DialogManager.ContactInterface {
	private DingdanAddpter adapter;
	/**
	 * One map per order with fields copied from the JSON; the order's items sit under "orderItem"
	 * as a list of maps, and the adapter and click listeners read the same list.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private Mylistview listview;
	private PullToRefreshScrollView scrollView;
	/**
	 * Set by either pull gesture and never cleared, so every response after the first pull ends
	 * the refresh indicator.
	 */
	private boolean isPull = false;
	private String sessionId;
	/**
	 * Paging cursor: "0" means the first page, and after parsing it holds the id of the last order
	 * received, so the next request continues from there.
	 */
	private String lastId = "0";
	/**
	 * Makes the automatic first load happen only once.
	 */
	private boolean isCreate = true;
	/**
	 * The cancel button sets this to the marker that callBackByTel compares against.
	 */
	private String type = "";
	/**
	 * Request code for the ordinary detail screen; onActivityResult checks only resultCode.
	 */
	private int code = 1;
	private ImageView imageZanWu;
	/**
	 * Reused on every cancel, with both keys overwritten each time.
	 */
	Map<String, String> CancelParams = new HashMap<String, String>();
	private String sns;
	private static String TAG = "FuKuanActivity";
	/**
	 * Row index from the last pay or cancel click; a successful cancel removes this index, so it
	 * must still point at that row when the reply arrives.
	 */
	private int positionType;
	float density;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only on the first visible call and reads the session id at that moment; later
		// loads come from pull gestures or a detail-screen result.
		if (isVisibleToUser && isCreate) {
			isCreate=false;
			sessionId = MyApp.sharepreferences.getString("sessionId", "");
			ShuJu();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.activity_fu_kuan, container,
				false);
		initial();

		// Screen density is stored for the adapter, which is only built later in handler.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		return contentView;
	}

	private void initial() {
		imageZanWu = (ImageView) contentView.findViewById(R.id.fukuan_zanwu);
		listview = (Mylistview) contentView.findViewById(R.id.fukuan_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first item's productType picks the detail screen. Only "ordinary" uses
				// startActivityForResult, so only that screen can trigger a reload through
				// onActivityResult.
				List<Map<String, Object>> list = (List<Map<String, Object>>) mList
						.get(arg2).get("orderItem");
				String productType = (String) list.get(0).get("productType");
				Intent intent;
				if (productType.equals("ordinary")) {
					intent = new Intent(getActivity(),
							NewDingDanXiangQingActivity.class);
					intent.putExtra("dingdanhao", (String) mList.get(arg2)
							.get("sn"));
					startActivityForResult(intent, code);
				} else {
					intent = new Intent(getActivity(),
							DingdanxiangqingActivity.class);
					intent.putExtra("dingdanhao", (String) mList.get(arg2)
							.get("sn"));
					startActivity(intent);
				}

			}
		});

		scrollView = (PullToRefreshScrollView) contentView
				.findViewById(R.id.fukuan_scrollview);
		// BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Resets the cursor and empties the list so the reply replaces the rows;
						// the adapter is notified at once so stale rows disappear.
						isPull = true;
						lastId = "0";
						mList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						ShuJu();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Keeps lastId and mList so the next page is appended.
						isPull = true;
						ShuJu();
					}
				});
	}

	private void Cancel() {
		// sns was stored by the cancel click before the dialog was confirmed.
		CancelParams.put("sessionId", sessionId);
		CancelParams.put("sns", sns);
		// the session id is left out of the log
		Log.d(TAG, "Cancel: https://app.shop.example/shopping/order/cancel.jhtml?sns=" + sns);
		OkHttpJson.doPost("https://app.shop.example/shopping/order/cancel.jhtml?",
				CancelParams, new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				// OkHttp callbacks run off the main thread, so results go through handler; the
				// failure text is also the value handleMessage uses to recognise a failure.
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = arg1.body().string();
				message.what = 2;
				handler.sendMessage(message);
			}
		});
	}

	private void ShuJu() {
		// the session id is left out of the log
		Log.d(TAG, "ShuJu: https://app.shop.example/shopping/order/myOrder.jhtml?lastId="
				+ lastId + "&status=1");
		// Asks for the status 1 orders that come after lastId; the result arrives as message 1.
		OkHttpJson.doGet("https://app.shop.example/shopping/order/myOrder.jhtml?sessionId=" + sessionId
				+ "&lastId=" + lastId + "&status=1", new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				message.obj = arg1.body().string();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Replies can arrive after the fragment is detached; without this check getActivity()
			// calls below would fail.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:

				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
				} else {
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + shuju);
						JSONObject jsonObject = new JSONObject(shuju);
						String type = jsonObject.getString("type");
						if (type.equals("success")) {
							JSONArray array = jsonObject.getJSONArray("orders");
							// An empty page with cursor "0" means there are no orders at all, so
							// the empty image is shown; otherwise there are no more pages.
							if (array.length() == 0) {
								if (lastId.equals("0")) {
									imageZanWu.setVisibility(View.VISIBLE);
								} else {
									MyToast.showToast(getActivity(),
											"没有更多订单了", 0, 2, 0);
								}
							} else {

								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									// getString throws on any missing key, which jumps to the
									// catch; orders already added stay in mList, but the adapter
									// is not rebuilt.
									Map<String, Object> map = new HashMap<String, Object>();
									List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

									map.put("quantitys",
											object.getString("quantitys"));
									map.put("id", object.getString("id"));
									// Updated for each order, so after the loop it is the last
									// one's id; ids 12, 9, 7 leave "7" for the next pull-up.
									lastId = object.getString("id");
									map.put("isExpired",
											object.getString("isExpired"));
									map.put("sn", object.getString("sn"));
									map.put("isInvoice",
											object.getString("isInvoice"));

									map.put("amountPaid",
											object.getString("amountPaid"));
									map.put("integral",
											object.getString("integral"));
									map.put("point", object.getString("point"));

									JSONArray JSonOrderItem = object
											.getJSONArray("orderItem");
									for (int j = 0; j < JSonOrderItem.length(); j++) {
										JSONObject OrderItem = JSonOrderItem
												.getJSONObject(j);
										Map<String, Object> maps = new HashMap<String, Object>();
										maps.put("price",
												OrderItem.getString("price"));
										maps.put("thumbnail",
												OrderItem.getString("thumbnail"));
										maps.put("name",
												OrderItem.getString("name"));
										maps.put("quantity",
												OrderItem.getString("quantity"));
										maps.put("productType",
												OrderItem.getString("productType"));
										list.add(maps);
									}
									map.put("orderItem", list);
									map.put("paymentStatus",
											object.getString("paymentStatus"));
									map.put("createDate",
											object.getString("createDate"));
									map.put("invoiceTitle",
											object.getString("invoiceTitle"));
									map.put("shippingStatus",
											object.getString("shippingStatus"));
									map.put("orderStatus",
											object.getString("orderStatus"));
									map.put("invoiceContent",
											object.getString("invoiceContent"));
									map.put("supplierId",
											object.getString("supplierId"));
									map.put("supplierName",
											object.getString("supplierName"));
									map.put("productType", object.getString("productType"));
									mList.add(map);

								}
								// A fresh adapter over the whole mList replaces the old one on
								// each non-empty page; one listener serves both the pay and cancel
								// buttons.
								adapter = new DingdanAddpter(getActivity(),
										mList, density);
								adapter.setOnDoPay(liste);
								adapter.setOnDoCancel(liste);
								listview.setAdapter(adapter);
							}
							// The first automatic load is not a pull, so there is no indicator to
							// stop.
							if (isPull) {
								scrollView.onRefreshComplete();
							}
						} else {
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							// A non-success reply carries its message in "content", which is
							// shown.
							String content = jsonObject.getString("content");
							MyToast.showToast(getActivity(), content, 0, 1,
									R.drawable.tanhao);
						}
					} catch (JSONException e) {
						if (isPull) {
							scrollView.onRefreshComplete();
						}

						MyToast.showToast(getActivity(), "订单列表获取失败，请联系客服",
								0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}

				}

				break;

			case 2:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
				} else {
					try {
						String Cancel = (String) msg.obj;
						Log.d(TAG, "Cancel: " + Cancel);
						JSONObject object = new JSONObject(Cancel);
						String type = object.getString("type");
						if (type.equals("success")) {
							MyToast.showToast(getActivity(), "取消订单成功", 0, 2, 0);
							// Removes the row chosen at click time and shows the empty image once
							// nothing is left.
							mList.remove(positionType);
							adapter.notifyDataSetChanged();
							if (mList.size() == 0) {
								imageZanWu.setVisibility(View.VISIBLE);
							}
						} else {
							String Con = object.getString("content");
							MyToast.showToast(getActivity(), Con, 0, 1,
									R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(getActivity(), "取消订单失败，请联系客服", 0,
								1, R.drawable.tanhao);
						e.printStackTrace();
					}

				}
				break;
			}

			super.handleMessage(msg);
		};
	};
	protected View.OnClickListener liste = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The buttons carry their row index as an Integer tag; a click without one does
			// nothing.
			Object object = arg0.getTag();
			Intent intent;
			switch (arg0.getId()) {
			case R.id.dingdan_item_relative4_quzhifu:

				if (object != null && object instanceof Integer) {
					int i = (Integer) object;
					positionType = i;
					String sn = (String) mList.get(positionType).get("sn");
					intent = new Intent(getActivity(), PaymentActivity.class);
					intent.putExtra("sn", sn);
					intent.putExtra("dingdan", "dingdan");
					startActivity(intent);
					// Opens the payment screen for this sn and closes the hosting activity.
					getActivity().finish();
					System.out.println("所有" + sn);
				}
				break;
			case R.id.dingdan_item_relative4_quxaiodingdan:

				if (object != null && object instanceof Integer) {
					int i = (Integer) object;
					positionType = i;
					type = "取消";
					// Does not contact the server yet; the confirm dialog calls callBackByTel,
					// which sends the cancel.
					sns = (String) mList.get(positionType).get("sn");
					DialogManager.showPopupDialog(getActivity(), "确定取消该订单",
							FuKuanActivity.this);
					System.out.println("所有取消");
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void callBackByTel() {
		// Runs Cancel only after the cancel button has set type.
		if (type.equals("取消")) {
			Cancel();
		}
	}

	@Override
	public void doBackByTel(int positions) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "/////" + resultCode);
		// resultCode 1 reloads from the first page: clear, notify, reset the cursor, then fetch.
		if (resultCode == 1) {
			mList.clear();
			adapter.notifyDataSetChanged();
			lastId = "0";
			ShuJu();
		}
	}
}
