/*
 * Runs an order-confirmation screen that loads the user's receiver address and prices the order.
 * It lets the user pick a shipping method or pickup point per supplier group, toggle points
 * deduction and choose an invoice, then creates the order and opens a payment screen. Each network
 * call hands its response body, or a fixed error string, to the main-thread handler with a
 * distinct what code from 1 to 7, and the handler parses the JSON and updates the views. The usual
 * order is Defaults, then case 1 calling Settlement, then case 2 building mList. Row clicks go
 * through PeiSong, case 5, a dialog callback, SettlementYunFei and case 6. Submit fills the
 * per-row arrays and calls Establish, whose result lands in case 3.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.OrderAdapter;
import com.example.adapter.QuRenDingDanListAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.google.gson.Gson;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.math.BigDecimal;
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

/**
 * The activity passes itself to DialogManager dialogs, and the chosen shipping method, pickup
 * point or list position come back through the overridden callback methods further down.
 */
public class QueRenDingDanActivity extends Activity implements DialogManager.ContactInterface,
		DialogManager.PeiSongFangShiInterface, DialogManager.NewZiTinterface {

	OrderAdapter adapter;

	private String TAG = "QueRenDingDanActivity";

	/**
	 * Payable amount parsed from the case 2 or case 6 settlement response. A value of zero or less
	 * makes the invoice row show a toast instead of opening the invoice screen.
	 */
	double AmountPay;
	RelativeLayout relativeLayoutHui, relativeLayoutJiFen;
	ToggleButton btn_integral;
	EditText edit_integral;
	RelativeLayout relative_tijiao, btn_address, relative_morendizhi, relative_shop_fapiao;
	Mylistview listView;
	QuRenDingDanListAdapter quRenDingDanListAdapter;
	TextView text_name, text_phone, text_address, textViewZiTiDian, text_actual, text_fapiao_type, textViewJiFen,
			text_freight, text_jifenbeilv, text_price;
	/**
	 * id is the receiver id taken from the address responses and sent as receiverId. ids, pid and
	 * supplierId arrive in the launching intent as comma-separated integer lists.
	 */
	private String id, supplierId, ids, pid, sessionId, isNativePay, checkedPrice;
	/**
	 * cartToken comes from the case 2 response and is sent back when the order is created.
	 * amountPayable is kept as a string so case 3 can test it exactly with BigDecimal.
	 */
	private String cartToken, amountPayable, integral, deductible, jifen;
	private String editString;
	String content, danWei, email, shuiHao;
	private int ijfen_integral = 0;
	/**
	 * freight is the sum of every group's freight in the last case 2 or case 6 response. For
	 * example, groups charging 5 and 8 give 13.0.
	 */
	private double cPrice, ft, freight = 0.00;
	double checkedPoint2;
	private int itg, num;
	/**
	 * strM is the supplier count fixed in onCreate and used by case 4 to reset strMeths. The two
	 * positions record which list row opened a dialog, so the dialog callbacks know which row of
	 * mList to update.
	 */
	int strM, ziTiDianPosition, peiSongPosition;
	/**
	 * Integral value actually sent to the server. It stays "0" until the points toggle is switched
	 * on, and then it copies MaxIntegral from the last settlement response.
	 */
	private String orderMaxIntegral = "0";
	private String MaxIntegral = "0";
	private String deliveryId = "", memo = "";
	private int quanTity = 0;
	private int doubleIntegral;
	private int usableIntegral;
	private List<String> list = new ArrayList<String>();
	private List<Map<String, String>> ziTiList = new ArrayList<>();
	private boolean isOne = true;
	/**
	 * Request codes for startActivityForResult. The values 1, 2 and 3 are matched by the cases in
	 * onActivityResult.
	 */
	private int code = 1;
	private int code2 = 2;
	private int code3 = 3;
	/**
	 * One map per supplier order group from the settlement response. Besides the server fields, it
	 * holds the row's UI state: "peisongfangshi" is "0" until a method is chosen, and "1" means
	 * pickup, which also requires "zitidianID".
	 */
	private List<Map<String, Object>> mList = new ArrayList<>();
	/**
	 * Pickup points for the row being edited. It is rebuilt from each case 5 response, with every
	 * entry starting unchecked.
	 */
	private List<Map<String, Object>> newZiTiList = new ArrayList<>();

	/**
	 * Reused by all three settlement calls. Each call overwrites the same keys, so the request
	 * always reflects the current arrays and integral value.
	 */
	Map<String, Object> SettlementParams = new HashMap<String, Object>();
	/**
	 * Cleared at the start of Establish, so invoice keys from an earlier attempt are not sent
	 * again.
	 */
	Map<String, Object> EstablishParams = new HashMap<String, Object>();

	/**
	 * strMeths, deliveryIds and strMemos run parallel to mList by index: shipping method, pickup
	 * point and memo per group. The submit click rebuilds them just before Establish.
	 */
	int[] strSups, strIds, strPids, strMeths, strMeths2, deliveryIds, receiverId;
	String[] strMemos;

	DynamicReceiver receiver;

	/**
	 * The handler is created on the thread that constructs the activity, the main thread, so the
	 * OkHttp callbacks can post results here and the views are touched safely. Every case first
	 * checks for the failure string that the matching onFailure puts in obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Each onFailure puts exactly this text in obj. Comparing against it is how a
					// failed call is told apart from a response body.
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Defaults:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							// A default address exists. Its id must be stored before Settlement
							// runs, because Settlement sends it as receiverId.
							if (jsonObject.getString("type").equals("success")) {
								relative_morendizhi.setVisibility(View.VISIBLE);
								btn_address.setVisibility(View.GONE);
								id = jsonObject.getString("id");
								text_name.setText(jsonObject.getString("consignee"));
								String phone = (String) jsonObject.getString("phone");
								text_phone.setText(phone);
								text_address.setText(jsonObject.getString("areaFullName"));
								Settlement();
							} else {
								// With no default address, no settlement request is made. The list
								// stays empty until the user adds an address, which returns with
								// code 3 and calls Defaults again.
								relative_morendizhi.setVisibility(View.GONE);
								btn_address.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "默认地址获取失败，请联系客服", 0, 1,
									R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				case 2:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Settlement:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getString("type").equals("success")) {
								// freight is reset before summing so a repeated response does not
								// add onto the old total.
								freight = 0;
								JSONArray jsonArray = jsonObject.getJSONArray("orderList");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("supplierName", jsonObject2.getString("supplierName"));
									map.put("deliveryId", jsonObject2.getString("deliveryId"));
									map.put("supplierId", jsonObject2.getString("supplierId"));
									map.put("freight", jsonObject2.getString("freight"));
									map.put("shippingMethodId", jsonObject2.getString("shippingMethodId"));
									map.put("deliveryName", jsonObject2.getString("deliveryName"));

									JSONArray jsonArray2 = jsonObject2.getJSONArray("orderItemList");

									List<Map<String, Object>> maponlyList = new ArrayList<Map<String, Object>>();
									for (int j = 0; j < jsonArray2.length(); j++) {
										JSONObject jsonObject3 = jsonArray2.getJSONObject(j);
										Map<String, Object> mapa = new HashMap<String, Object>();
										mapa.put("image", jsonObject3.getString("image"));
										mapa.put("quantity", jsonObject3.getString("quantity"));
										mapa.put("productId", jsonObject3.getString("productId"));
										mapa.put("price", jsonObject3.getString("price"));
										mapa.put("fullName", jsonObject3.getString("fullName"));
										maponlyList.add(mapa);
									}
									map.put("orderItemList", maponlyList);
									// Initial selection state for each row. The submit validation
									// rejects "0" values, and the memo starts empty until the
									// row's EditText broadcasts a change.
									map.put("peisongfangshi", "0");
									map.put("zitidian", "0");
									map.put("zitidianID", "0");
									map.put("editText", "");
									// Rows are appended, so callers that re-settle, such as case
									// 4, clear mList first to avoid duplicate groups.
									mList.add(map);
									freight += jsonObject2.getDouble("freight");
								}

								// A new adapter is built for each response. The row buttons it
								// tags with their position are wired to liste for shipping and
								// pickup selection.
								quRenDingDanListAdapter = new QuRenDingDanListAdapter(mList, QueRenDingDanActivity.this);
								listView.setAdapter(quRenDingDanListAdapter);
								quRenDingDanListAdapter.setOnPeiSong(liste);
								quRenDingDanListAdapter.setOnZiTi(liste);

								if (jsonObject.getString("isProvideInvoices").equals("true")) {
									relative_shop_fapiao.setVisibility(View.VISIBLE);
								} else {
									relative_shop_fapiao.setVisibility(View.GONE);
								}
								cartToken = jsonObject.getString("cartToken");
								checkedPrice = jsonObject.getString("price");
								cPrice = Double.valueOf(checkedPrice);
								amountPayable = jsonObject.getString("amountPayable");
								AmountPay = Double.valueOf(amountPayable);

								// doubleIntegral is fixed at 1, so the threshold below is simply
								// usableIntegral below 100. For example, 80 points only shows the
								// hint, and the toggle is made visible only when there are 100 or
								// more.
								if (jsonObject.getString("isUseIntegral").equals("true")) {
									MaxIntegral = jsonObject.getString("orderMaxIntegral");
									usableIntegral = jsonObject.getInt("usableIntegral");
									doubleIntegral = 1; // 积分倍率，不能为0

									deductible = jsonObject.getString("deductible");
									ft = Double.valueOf(deductible);
									if ((usableIntegral * doubleIntegral) < 100) {
										textViewJiFen.setText("共" + usableIntegral + "积分,满100积分可用");
										textViewJiFen.setVisibility(View.VISIBLE);
									} else {
										textViewJiFen.setVisibility(View.VISIBLE);
										btn_integral.setVisibility(View.VISIBLE);
										textViewJiFen.setText(Html.fromHtml("<font color='#666666'>可用积分共"
												+ usableIntegral + ",本单可用" + MaxIntegral
												+ "积分,可抵扣</font>" + "<font color='#ff9845'>¥" + deductible + "</font>"));
									}
								} else {
									relativeLayoutJiFen.setVisibility(View.GONE);
								}

								text_price.setText("¥" + cPrice);
								text_freight.setText("¥" + freight);
								text_actual.setText(" ¥" + AmountPay);
								// The invoice label is refreshed from the stored invoice choice.
								// When points are switched on and the payable amount is 0 or less,
								// the label shows no invoice, whatever was selected.
								if (btn_integral.isChecked()) {
									if (AmountPay<=0.0) {
										text_fapiao_type.setText("不开具发票");
									}else {
										if (faPiaoType.equals("")) {
											text_fapiao_type.setText("不开具发票");
										} else {
											text_fapiao_type.setText(faPiaoType + "(" + type_title + ")");
										}
									}
								} else {
									if (faPiaoType.equals("")) {
										text_fapiao_type.setText("不开具发票");
									} else {
										text_fapiao_type.setText(faPiaoType + "(" + type_title + ")");
									}
								}
								if (isOne) {
								}
							} else {
								// When type is not success, the server's content message is shown
								// as the toast text.
								String string2 = jsonObject.getString("content");
								MyToast.showToast(QueRenDingDanActivity.this, string2, 0, 1, R.drawable.tanhao);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "订单生成失败，请联系客服", 0, 1,
									R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Order-creation result. On success, content carries the order number that the
				// payment screens receive as "sn".
				case 3:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Establishfffff:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							String type = jsonObject.getString("type");
							String content = jsonObject.getString("content");
							if (type.equals("success")) {
								// Sends an app-wide broadcast with action "shoppingcart" once the
								// order exists, before leaving this screen.
								Intent broadcastIntent=new Intent();
								broadcastIntent.setAction("shoppingcart");
								getApplicationContext().sendBroadcast(broadcastIntent);

								// BigDecimal compareTo ignores scale, so "0.00" counts as zero
								// here; equals would treat it as different from ZERO.
								BigDecimal bigDecimal = new BigDecimal(amountPayable);
								if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
									Intent intent = new Intent(QueRenDingDanActivity.this, DingdanActivity.class);
									startActivity(intent);
									finish();
								} else {
									// isNativePay comes from shared preferences. Only the "true"
									// path finishes this activity; the other payment screen is
									// opened on top of it.
									if (isNativePay.equals("true")) {
										Intent intent = new Intent(QueRenDingDanActivity.this, PaymentActivity.class);
										intent.putExtra("sn", content);
										intent.putExtra("dingdan", "");
										startActivity(intent);
										finish();
									} else {
										Intent intent = new Intent(QueRenDingDanActivity.this, GuangDaPayActivity.class);
										intent.putExtra("leixing", "在线支付");
										intent.putExtra("sn", content);
										startActivity(intent);
									}
								}
							} else {
								MyToast.showToast(QueRenDingDanActivity.this, content, 0, 1, R.drawable.tanhao);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "创建订单失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Result of loading the address picked in AddressActivity. The groups and pickup
				// lists are discarded, and strMeths is reset to strM zeros, so earlier shipping
				// choices are dropped before prices are fetched again for the new address.
				case 4:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Establish:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getString("type").equals("success")) {
								id = jsonObject.getString("id");
								text_name.setText(jsonObject.getString("consignee"));
								String phone = (String) jsonObject.getString("phone");
								text_phone.setText(phone);
								text_address.setText(
										jsonObject.getString("areaName") + " " + jsonObject.getString("address"));

								mList.clear();
								newZiTiList.clear();
								strMeths = new int[strM];
								Settlement();
							} else {
								relative_morendizhi.setVisibility(View.GONE);
								btn_address.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "地址获取失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Response to a row's shipping or pickup button. isPeiSong, set in liste just
				// before the request, decides which dialog is shown.
				case 5:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Establish:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getString("type").equals("success")) {
								if (isPeiSong) {
									// The three flags tell the dialog which kinds of delivery this
									// supplier offers. The user's choice comes back in
									// peiSongFangShiCallBack.
									DialogManager.showPeiSongFangShiDialog(QueRenDingDanActivity.this, jsonObject.getString("isSelfTake"), jsonObject.getString("isSupplierShipping")
											, jsonObject.getString("isExpress"), QueRenDingDanActivity.this);
								} else {
									newZiTiList.clear();
									JSONArray jsonArray = jsonObject.getJSONArray("deliverys");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = jsonArray.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("deliveryId", jsonObject2.getString("deliveryId"));
										map.put("deliveryAddress", jsonObject2.getString("deliveryAddress"));
										map.put("storeId", jsonObject2.getString("storeId"));
										map.put("deliveryName", jsonObject2.getString("deliveryName"));
										map.put("isCheck", false);
										newZiTiList.add(map);
									}

									// The chosen pickup point comes back in ziTiCallBack.
									DialogManager.showNewZiTiDianDialog(QueRenDingDanActivity.this, newZiTiList, QueRenDingDanActivity.this);
								}
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "地址获取失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Re-pricing after a shipping method changed. orderList is expected to line up
				// with mList index by index, so only the freight of each existing row is replaced
				// and the adapter is refreshed.
				case 6:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Settlement666:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getString("type").equals("success")) {
								freight = 0;
								JSONArray jsonArray = jsonObject.getJSONArray("orderList");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									mList.get(i).put("freight", jsonObject2.getString("freight"));
									freight += jsonObject2.getDouble("freight");
								}

								quRenDingDanListAdapter.notifyDataSetChanged();
								text_freight.setText("¥" + freight);

								amountPayable = jsonObject.getString("amountPayable");
								String checkedPoint = jsonObject.getString("checkedPoint");
								AmountPay = Double.valueOf(amountPayable);// 商品实付金额
								checkedPoint2 = Double.valueOf(checkedPoint);// 可抵扣积分
								text_actual.setText("¥" + AmountPay);
							} else {
								// Any non-success response here is reported as the address not
								// supporting the chosen delivery.
								MyToast.showToast(QueRenDingDanActivity.this, "该地址不支持配送，请更换配送方式", 0, 1,
										R.drawable.tanhao);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "订单生成失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Re-pricing after the points toggle changed. Only amountPayable and the bottom
				// total label are refreshed.
				case 7:
					if (msg.obj.equals("网络异常，请重试")) {
						MyToast.showToast(QueRenDingDanActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					} else {
						try {
							String string = (String) msg.obj;
							Log.d(TAG, "Settlement7777:onResponse: " + string);
							JSONObject jsonObject = new JSONObject(string);
							if (jsonObject.getString("type").equals("success")) {
								amountPayable = jsonObject.getString("amountPayable");
								String checkedPoint = jsonObject.getString("amountPayable");
								text_actual.setText("¥" + checkedPoint);
							}
						} catch (JSONException e) {
							MyToast.showToast(QueRenDingDanActivity.this, "订单生成失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared between liste and handler case 5. It records whether the pending request was for a
	 * shipping method (true) or a pickup point (false).
	 */
	boolean isPeiSong = true;
	/**
	 * Row click listener handed to the list adapter. The view tag must be the Integer row
	 * position, and both buttons fetch the same supplier's shipping options, differing only in the
	 * flag set.
	 */
	protected View.OnClickListener liste = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			switch (v.getId()) {
				case R.id.querendingdan_peisong:
					if (tag != null && tag instanceof Integer) {
						peiSongPosition = (int) tag;
						System.out.println("选择配送方式" + peiSongPosition);
						isPeiSong = true;
						PeiSong((String) mList.get(peiSongPosition).get("supplierId"));
					}
					break;
				case R.id.querendingdan_zitidian:
					// 同上，但选择自提点
					if (tag != null && tag instanceof Integer) {
						ziTiDianPosition = (int) tag;
						System.out.println("选择自提点" + ziTiDianPosition);
						isPeiSong = false;
						PeiSong((String) mList.get(ziTiDianPosition).get("supplierId"));

					}
					break;
			}
		}
	};

	/**
	 * Reads the session and payment mode from shared preferences and parses the intent's id lists
	 * into arrays. An empty list becomes {0}.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_querendingdan);
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		isNativePay = MyApp.sharepreferences.getString("isNativePay", "");

		ids = getIntent().getStringExtra("ids");
		pid = getIntent().getStringExtra("pid");
		supplierId = getIntent().getStringExtra("supplierId");

		System.out.println("ididid+" + ids);
		System.out.println("pidpid+" + pid);

		if (supplierId.equals("")) {
			strSups = new int[] { 0 };
		} else {
			strSups = StringtoInt(supplierId);
		}

		if (ids.equals("")) {
			strIds = new int[] { 0 };
		} else {
			strIds = StringtoInt(ids);
		}

		if (pid.equals("")) {
			strPids = new int[] { 0 };
		} else {
			strPids = StringtoInt(pid);
		}

		// strMeths starts as all zeros, one per supplier, so the first settlement requests no
		// shipping method.
		strMeths = new int[strSups.length];
		strM = strSups.length;
		strMemos = new String[strSups.length];

		// Views must be bound before Defaults, because its handler case writes to them.
		initialUI();
		Defaults();
		// 动态注册广播接收者
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("editText");
		receiver = new DynamicReceiver();
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and the row EditTexts send
		// the "editText" action it listens for.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Splits a comma list into ints. "3,5,7" gives {3,5,7} and "4" gives {4}; split drops trailing
	 * empty parts, so "3,5," gives {3,5}. A string of only commas yields null, and a non-numeric
	 * part throws NumberFormatException.
	 */
	public int[] StringtoInt(String str) {
		if (str.contains(",")) {
			String[] strings = str.split(",");
			int[] Ids = null;
			if (!(strings.length == 0)) {
				Ids = new int[strings.length];
				for (int i = 0; i < strings.length; i++) {
					Ids[i] = Integer.valueOf(strings[i]);
				}
			}
			return Ids;
		} else {
			return new int[] { Integer.valueOf(str) };
		}
	}

	/**
	 * Each clickable view gets its own listener instance. The listener switches on the view id, so
	 * which instance is used does not matter.
	 */
	private void initialUI() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.querendingdan_hui);
		relative_tijiao = (RelativeLayout) findViewById(R.id.querendingdan_relative_tijiao);
		relative_morendizhi = (RelativeLayout) findViewById(R.id.querendingdan_relative_dizhi_moren);
		btn_address = (RelativeLayout) findViewById(R.id.querendingdan_relative_dizhi_add);
		text_name = (TextView) findViewById(R.id.querendingdan_relative_dizhi_linear_name);
		text_phone = (TextView) findViewById(R.id.querendingdan_relative_dizhi_linear_phone);
		text_address = (TextView) findViewById(R.id.querendingdan_relative_dizhi_linear_address);

		textViewZiTiDian = (TextView) findViewById(R.id.querendingdan_linear_zitidian_text);

		relative_shop_fapiao = (RelativeLayout) findViewById(R.id.querendingdan_linear_fapiao);
		text_fapiao_type = (TextView) findViewById(R.id.querendingdan_linear_fapiao_type);

		listView = (Mylistview) findViewById(R.id.qurendingdan_listview);

		text_price = (TextView) findViewById(R.id.querendingdan_relative_feiyong_jine_text);
		text_freight = (TextView) findViewById(R.id.querendingdan_relative_feiyong_yunfei_price);

		textViewJiFen = (TextView) findViewById(R.id.querendingdan_relative_relative_jifen_tishi);
		btn_integral = (ToggleButton) findViewById(R.id.confirmorder_relative_jifen_btn);
		relativeLayoutJiFen = (RelativeLayout) findViewById(R.id.querendingdan_jifen);
		text_actual = (TextView) findViewById(R.id.querendingdan_relative_tijiao_jine);

		relativeLayoutHui.setOnClickListener(new listener());
		relative_tijiao.setOnClickListener(new listener());
		btn_address.setOnClickListener(new listener());
		relative_morendizhi.setOnClickListener(new listener());
		relative_shop_fapiao.setOnClickListener(new listener());
		btn_integral.setOnClickListener(new listener());
	}

	/**
	 * Fetches the session's default receiver address. OkHttp callbacks run off the main thread, so
	 * both outcomes are posted to the handler as what 1.
	 */
	private void Defaults() {
		Log.d(TAG, "Defaults: https://app.shop.example/shopping/receiver/receiver.jhtml");
		OkHttpJson.doGet("https://app.shop.example/shopping/receiver/receiver.jhtml?sessionId=" + sessionId, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: TianQi");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				// The body is read to a String here, on the callback thread, because the handler
				// only receives the text.
				msg.obj = response.body().string();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Fetches the shipping options for one supplier. The result goes to handler case 5, which
	 * shows either the method dialog or the pickup-point dialog.
	 */
	private void PeiSong(String supplierId) {
		Log.d(TAG, "PeiSong: https://app.shop.example/shopping/order/shippingMethods.jhtml?supplierId=" + supplierId);
		OkHttpJson.doGet("https://app.shop.example/shopping/order/shippingMethods.jhtml?sessionId=" + sessionId + "&supplierId=" + supplierId, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: PeiSong");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 5;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Requests order pricing, with the result handled in case 2, which builds the list of groups.
	 * The two branches differ only in isDirectBuy: an empty cart-id string means a direct
	 * purchase. strPids is sent as "ids" either way, and Gson writes the int arrays as JSON
	 * arrays.
	 */
	private void Settlement() {

		if (ids.equals("")) {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "true");
		} else {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "false");
		}
		Log.d(TAG, "Settlement: https://app.shop.example/shopping/order/calculateProduct.jhtml" + new Gson().toJson(SettlementParams));
		String toJson = new Gson().toJson(SettlementParams);
		OkHttpJson.doPost2("https://app.shop.example/shopping/order/calculateProduct.jhtml?sessionId=" + sessionId, toJson, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sends the same pricing request as Settlement, but routes it to case 6, which updates freight
	 * and totals in the existing rows instead of rebuilding the list.
	 */
	private void SettlementYunFei() {

		if (ids.equals("")) {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "true");
		} else {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "false");
		}
		Log.d(TAG, "Settlement: https://app.shop.example/shopping/order/calculateProduct.jhtml" + new Gson().toJson(SettlementParams));
		String toJson = new Gson().toJson(SettlementParams);
		OkHttpJson.doPost2("https://app.shop.example/shopping/order/calculateProduct.jhtml?sessionId=" + sessionId, toJson, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 6;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 6;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Sends the same pricing request again, routed to case 7. The points toggle sets
	 * orderMaxIntegral just before calling this, so the new integral value is included.
	 */
	private void SettlementJiFen() {

		if (ids.equals("")) {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "true");
		} else {
			SettlementParams.put("ids", strPids);
			SettlementParams.put("integral", orderMaxIntegral);
			SettlementParams.put("supplierIds", strSups);
			SettlementParams.put("paymentMethodId", 1);
			SettlementParams.put("shippingMethodIds", strMeths);
			SettlementParams.put("memos", strMemos);
			SettlementParams.put("receiverId", id);
			SettlementParams.put("isDirectBuy", "false");
		}
		Log.d(TAG, "Settlement: https://app.shop.example/shopping/order/calculateProduct.jhtml" + new Gson().toJson(SettlementParams));
		String toJson = new Gson().toJson(SettlementParams);
		OkHttpJson.doPost2("https://app.shop.example/shopping/order/calculateProduct.jhtml?sessionId=" + sessionId, toJson, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 7;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds and posts the create-order request. It relies on the submit click having filled
	 * strMeths, deliveryIds and strMemos, and on case 2 having set cartToken. Invoice keys are
	 * added only when the label is not the no-invoice text: paper or electron type, plus an email
	 * for electron, and title and tax number when the invoice title is not personal.
	 */
	private void Establish() {
		EstablishParams.clear();

		// For a direct purchase, isDirectBuy "true" is added on every path. The cart branch below
		// never adds the key.
		if (ids.equals("")) {
			if (text_fapiao_type.getText().toString().equals("不开具发票")) {
				EstablishParams.put("isDirectBuy", "true");
			} else {
				if (faPiaoType.equals("")) {
					EstablishParams.put("isDirectBuy", "true");
				} else {
					if (faPiaoType.equals("普通")) {
						if (type_title.equals("个人")) {
							EstablishParams.put("isDirectBuy", "true");
							EstablishParams.put("isInvoice", "true");
							EstablishParams.put("invoiceType", "paper");
							EstablishParams.put("invoiceContent", content);
						} else {
							EstablishParams.put("isDirectBuy", "true");
							EstablishParams.put("isInvoice", "true");
							EstablishParams.put("invoiceType", "paper");
							EstablishParams.put("invoiceContent", content);
							EstablishParams.put("invoiceTitle", danWei);
							EstablishParams.put("taxNo", shuiHao);
						}
					} else if (faPiaoType.equals("电子")) {
						if (type_title.equals("个人")) {
							EstablishParams.put("isDirectBuy", "true");
							EstablishParams.put("isInvoice", "true");
							EstablishParams.put("invoiceType", "electron");
							EstablishParams.put("invoiceContent", content);
							EstablishParams.put("mail", email);
						} else {
							EstablishParams.put("isDirectBuy", "true");
							EstablishParams.put("isInvoice", "true");
							EstablishParams.put("invoiceType", "electron");
							EstablishParams.put("invoiceContent", content);
							EstablishParams.put("mail", email);
							EstablishParams.put("invoiceTitle", danWei);
							EstablishParams.put("taxNo", shuiHao);
						}
					}
				}
			}
		} else {
			if (text_fapiao_type.getText().toString().equals("不开具发票")) {
			} else {
				if (faPiaoType.equals("普通")) {
					if (type_title.equals("个人")) {
						EstablishParams.put("isInvoice", "true");
						EstablishParams.put("invoiceType", "paper");
						EstablishParams.put("invoiceContent", content);
					} else {
						EstablishParams.put("isInvoice", "true");
						EstablishParams.put("invoiceType", "paper");
						EstablishParams.put("invoiceContent", content);
						EstablishParams.put("invoiceTitle", danWei);
						EstablishParams.put("taxNo", shuiHao);
					}
				} else if (faPiaoType.equals("电子")) {
					if (type_title.equals("个人")) {
						EstablishParams.put("isInvoice", "true");
						EstablishParams.put("invoiceType", "electron");
						EstablishParams.put("invoiceContent", content);
						EstablishParams.put("mail", email);
					} else {
						EstablishParams.put("isInvoice", "true");
						EstablishParams.put("invoiceType", "electron");
						EstablishParams.put("invoiceContent", content);
						EstablishParams.put("mail", email);
						EstablishParams.put("invoiceTitle", danWei);
						EstablishParams.put("taxNo", shuiHao);
					}
				}
			}
		}

		// These keys are added whatever the invoice choice. The integral is "0" unless the points
		// toggle was on.
		EstablishParams.put("ids", strPids);
		EstablishParams.put("receiverId", id);
		EstablishParams.put("cartToken", cartToken);
		EstablishParams.put("integral", orderMaxIntegral);
		EstablishParams.put("supplierIds", strSups);
		EstablishParams.put("paymentMethodId", 1);
		EstablishParams.put("shippingMethodIds", strMeths);
		EstablishParams.put("memos", strMemos);
		EstablishParams.put("deliveryIds", deliveryIds);
		Log.d(TAG, "Establish: https://app.shop.example/shopping/order/createOrder.jhtml" + new Gson().toJson(EstablishParams));
		String toJson = new Gson().toJson(EstablishParams);
		OkHttpJson.doPost2("https://app.shop.example/shopping/order/createOrder.jhtml?sessionId=" + sessionId, toJson, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 3;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Loads one receiver address by id after the user picks it in AddressActivity. The result goes
	 * to handler case 4, which resets the groups and prices the order again.
	 */
	private void Shouhuo(final String str) {
		Log.d(TAG, "Shouhuo: https://app.shop.example/shopping/receiver/edit.jhtml?id=" + str);
		OkHttpJson.doGet("https://app.shop.example/shopping/receiver/edit.jhtml?sessionId=" + sessionId + "&id=" + str, new Callback() {
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: TianQi");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 4;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Rounds down to a whole hundred and also stores the results in num and itg. For example, 257
	 * sets num to 2 and returns 200.
	 */
	public int Rounding(int integral) {
		num = integral / 100;
		itg = num * 100;

		return itg;
	}

	/**
	 * Uses num from the last Rounding call. For example, price 10, deducti 3 and num 2 give
	 * "11.00", formatted to two decimals.
	 */
	public String Actual(double price, double deducti) {
		double prc;
		prc = price + deducti - Double.valueOf(num);
		System.err.println("Actual=" + price + "=Actual=" + deducti + "=Actual=" + num + "=Actual=" + prc);
		return String.format("%.2f", prc);
	}

	/**
	 * Invoice choice returned by InvoiceActivity. An empty faPiaoType means no invoice; the
	 * handler and Establish both read these values.
	 */
	String faPiaoType = "", type_title = "";

	/**
	 * The cases match the request codes: 1 is the invoice screen, 2 is picking an existing
	 * address, and 3 is adding a new address. A null data for code 1 or 2 leaves everything
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (data == null) {
					break;
				}
				faPiaoType = data.getStringExtra("type");
				type_title = data.getStringExtra("type_title");
				System.out.println("++++++++++" + requestCode);
				danWei = data.getStringExtra("danWei");
				shuiHao = data.getStringExtra("shuiHao");
				email = data.getStringExtra("email");
				content = data.getStringExtra("content");
				// With no invoice type, only the returned title text is shown.
				if (faPiaoType.equals("")) {
					text_fapiao_type.setText(type_title);
				} else {
					text_fapiao_type.setText(faPiaoType + "(" + type_title + ")");
				}
				break;
			case 2:
				if (data == null) {
					break;
				}
				String string = data.getStringExtra("id");
				// An empty id means nothing was picked, so no address is loaded.
				if (!string.equals("")) {
					Shouhuo(string);
				}
				break;
			case 3:
				// Runs without checking data, so the default address is reloaded even when the
				// new-address screen returns nothing.
				Defaults();
				break;

			default:
				break;
		}
	}

	/**
	 * Copies the name and id of the entry at positions in ziTiList into the pickup label and
	 * deliveryId.
	 */
	@Override
	public void doBackByTel(int positions) {
		textViewZiTiDian.setText(ziTiList.get(positions).get("deliveryName"));
		deliveryId = ziTiList.get(positions).get("deliveryId");
	}

	@Override
	public void callBackByTel() {
	}

	/**
	 * Receives memo text that rows broadcast under the "editText" action. The position defaults to
	 * 0 when the extra is missing, and out-of-range positions are ignored so a stale broadcast
	 * cannot touch a missing row.
	 */
	class DynamicReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("editText")) {
				String content = intent.getStringExtra("string");
				int position = intent.getIntExtra("position", 0);

				Log.e("string", "" + content);
				Log.e("position", "" + position);
				if (position >= 0 && position < mList.size()) {
					mList.get(position).put("editText", content);
				}

			}
		}
	}

	/**
	 * The chosen method string must parse as an int, because it is copied into strMeths at the
	 * same row. The row is then redrawn and freight is re-priced through SettlementYunFei.
	 */
	@Override
	public void peiSongFangShiCallBack(String isKuaiDi) {
		Log.e("peiSongFangShiCallBack", isKuaiDi);
		mList.get(peiSongPosition).put("peisongfangshi", isKuaiDi);

		strMeths[peiSongPosition] = Integer.valueOf((String) mList.get(peiSongPosition).get("peisongfangshi"));
		quRenDingDanListAdapter.notifyDataSetChanged();
		SettlementYunFei();

	}

	/**
	 * Only the row's pickup name and id are recorded; no new pricing request is made. Submit later
	 * copies zitidianID into deliveryIds.
	 */
	@Override
	public void ziTiCallBack(String deliveryName, String deliveryIds) {
		mList.get(ziTiDianPosition).put("zitidian", deliveryName);
		mList.get(ziTiDianPosition).put("zitidianID", deliveryIds);

		quRenDingDanListAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles the static buttons on the screen by switching on the view id.
	 */
	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.confirmorder_relative_jifen_btn:
					// A ToggleButton flips its checked state before onClick runs, so this reads
					// the new state.
					if (btn_integral.isChecked()) {
						orderMaxIntegral = MaxIntegral;
					} else {
						orderMaxIntegral = "0";
					}
					isOne = false;
					SettlementJiFen();
					break;
				case R.id.querendingdan_hui:
					finish();
					break;
				case R.id.querendingdan_relative_tijiao:
					// The arrays are resized to mList, which can differ from the supplier count
					// used in onCreate. For example, rows with methods "2" and "1" and pickup "15"
					// give strMeths {2,1} and deliveryIds {0,15}.
					strMeths = null;
					deliveryIds = null;
					strMemos = null;
					strMeths = new int[mList.size()];
					deliveryIds = new int[mList.size()];
					strMemos = new String[mList.size()];
					for (int i = 0; i < mList.size(); i++) {
						// A row still at "0" stops the submission with a toast, and Establish is
						// not called.
						if (mList.get(i).get("peisongfangshi").equals("0")) {
							MyToast.showToast(getApplicationContext(), "请选择配送方式", 0, 1, 0);
							return;
						} else {
							// Any method other than "1" needs no pickup point and sends deliveryId
							// 0. Method "1" must have a pickup id chosen.
							if (!mList.get(i).get("peisongfangshi").equals("1"))
							{
								strMeths[i] = Integer.valueOf((String) mList.get(i).get("peisongfangshi"));
								deliveryIds[i] = 0;
							} else {
								if (mList.get(i).get("zitidianID").equals("0")) {
									MyToast.showToast(getApplicationContext(), "请选择自提点", 1, 1, R.drawable.tanhao);
									return;
								}
								strMeths[i] = Integer.valueOf((String) mList.get(i).get("peisongfangshi"));
								deliveryIds[i] = Integer.valueOf((String) mList.get(i).get("zitidianID"));
							}
						}
						// The memo is whatever the row last broadcast, and an empty string if
						// nothing was typed.
						strMemos[i] = (String) mList.get(i).get("editText");
					}
					Establish();
					break;
				case R.id.querendingdan_relative_dizhi_add:
					Intent intent2 = new Intent(QueRenDingDanActivity.this, NewAddressActivity.class);
					intent2.putExtra("id", "");
					// Returns with code 3, which reloads the default address.
					startActivityForResult(intent2, code3);
					break;
				case R.id.querendingdan_relative_dizhi_moren:
					Intent intent = new Intent(QueRenDingDanActivity.this, AddressActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("str", "str");
					// Passes the current receiver id. Returns with code 2, which loads the picked
					// address through Shouhuo.
					startActivityForResult(intent, code2);
					break;
				case R.id.querendingdan_linear_fapiao:
					// Uses AmountPay from the last case 2 or case 6 response, so the invoice
					// screen opens only when something is left to pay.
					if (AmountPay<=0.0) {
						MyToast.showToast(QueRenDingDanActivity.this, "实付款为0不可开具发票", 0, 1,R.drawable.tanhao);
					}else {
						Intent intent3 = new Intent(QueRenDingDanActivity.this, InvoiceActivity.class);
						intent3.putExtra("sn", "");
						startActivityForResult(intent3, code);
					}
					break;
			}
		}
	}
}
