/*
 * Shows order confirmation for the items in ids, where the user can turn on a points deduction and
 * choose an invoice before submitting. onCreate reads the session, payment-mode and address values
 * from MyApp.sharepreferences and the intent, builds the views, then calls Settlement to price the
 * order. Settlement and Establish post form parameters through OkHttpJson and pass either the
 * response body or a fixed network-error string to handler, as what 1 or what 2. The handler
 * parses that JSON on the main thread: case 1 fills the screen from the settlement result, and
 * case 2 opens a payment or order screen. onActivityResult stores the invoice choice, and
 * Establish sends it.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ConfirmOrderAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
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
 * 确认订单界面
 */

public class ConfirmOrderActivity extends Activity {
	private static String TAG = "ConfirmOrderActivity";

	private RelativeLayout relativeLayoutHui, relativeLayoutFaPiao,
			relativeLayoutTiJiao, relativeLayoutJiFen;// 返回键,发票,开始结算,积分
	private TextView textViewHeJi, textViewPiaoType, textViewYingFu,
			textViewAddress, textViewJiFen;// 合计金额，发票类型，应付金额，地址，积分提示
	private ToggleButton btn_integral;// 积分开关
	private Mylistview mylistview;
	private ConfirmOrderAdapter adapter;

	private String sessionId;// 访问凭证
	private String ids;// 订单中商品的ID
	private String cartToken;
	private String comname, buildingNo, unitNo, roomNo;

	/**
	 * Request code for the invoice screen; onActivityResult reads invoice data only when
	 * requestCode is 1, so this must stay 1.
	 */
	private int code = 1;
	/**
	 * Points to apply to the order. Settlement responses set it, the unchecked toggle sets it to
	 * 0, and Settlement and Establish send it as "integral".
	 */
	private int orderMaxIntegral = 0;
	private int usableIntegral = 0;
	/**
	 * Multiplier in the 100-point threshold check; it is set to 1 when the server allows points,
	 * so usableIntegral is compared with 100 directly.
	 */
	private int doubleIntegral = 0;
	/**
	 * amountPayable is the server's string from the latest successful settlement; the invoice
	 * click and the order-created branch both read it.
	 */
	private String receiverId, amountPayable;// 收货人ID，应付金额
	private double deductible = 0;// 可抵扣金额
	private double checkedPrice;// 合计金额
	private String isNativePay;

	/**
	 * Rows for ConfirmOrderAdapter, one map per cart item, filled only on the first settlement
	 * pass.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Stays false until the points toggle is clicked; after that, settlement responses refresh
	 * only the payable amount and orderMaxIntegral, so the item list and totals are not added
	 * again.
	 */
	private boolean isChoice = false;
	private String establish;

	/**
	 * Reused by every Settlement call; each call overwrites the same keys.
	 */
	Map<String, String> params = new HashMap<String, String>();
	Map<String, String> jiSuanParams = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);

		// 获取访问凭证
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		isNativePay = MyApp.sharepreferences.getString("isNativePay", "");

		comname = MyApp.sharepreferences.getString("comname", "");
		buildingNo = MyApp.sharepreferences.getString("buildingNo", "");
		unitNo = MyApp.sharepreferences.getString("unitNo", "");
		roomNo = MyApp.sharepreferences.getString("roomNo", "");

		receiverId = getIntent().getStringExtra("receiverId");
		ids = getIntent().getStringExtra("ids");

		initialUI();

		// First pricing request; orderMaxIntegral is still 0 here, so no points are applied.
		Settlement(orderMaxIntegral);
	}

	/**
	 * 实例化控件、
	 */
	private void initialUI() {
		// RelativeLayout
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.querendingdan_hui);
		relativeLayoutFaPiao = (RelativeLayout) findViewById(R.id.querendingdan_relative_relative_fapiao);
		relativeLayoutTiJiao = (RelativeLayout) findViewById(R.id.querendingdan_relative_jiesuan_relative);
		relativeLayoutJiFen = (RelativeLayout) findViewById(R.id.querendingdan_jifen);
		// TextView
		textViewPiaoType = (TextView) findViewById(R.id.querendingdan_relative_relative_fapiao_type);
		textViewYingFu = (TextView) findViewById(R.id.querendingdan_relative_jiesuan_money);
		textViewHeJi = (TextView) findViewById(R.id.querendingdan_relative_relative_hejijine_text);
		textViewJiFen = (TextView) findViewById(R.id.querendingdan_relative_relative_jifen_tishi);
		textViewAddress = (TextView) findViewById(R.id.querendingdan_address_text);
		// For building 3, unit 2, room 501 this shows comname followed by "3号楼2单元501".
		textViewAddress.setText(comname + buildingNo + "号楼" + unitNo + "单元"
				+ roomNo);
		// ToggleButton
		btn_integral = (ToggleButton) findViewById(R.id.confirmorder_relative_jifen_btn);
		mylistview = (Mylistview) findViewById(R.id.querendingdan_relative_relative_listview);

		// Each view gets its own listener instance; onClick dispatches on the view id.
		relativeLayoutHui.setOnClickListener(new listener());
		relativeLayoutFaPiao.setOnClickListener(new listener());
		btn_integral.setOnClickListener(new listener());
		relativeLayoutTiJiao.setOnClickListener(new listener());
	}

	/**
	 * 结算
	 */
	public void Settlement(final int integral) {

		// Payment and shipping method ids are fixed at "1" and isDirectBuy at "true"; only
		// integral changes between calls.
		params.put("sessionId", sessionId);
		params.put("ids", ids);
		params.put("integral", "" + integral);
		params.put("paymentMethodId", "1");
		params.put("shippingMethodId", "1");
		params.put("isDirectBuy", "true");

		Log.d(TAG, "Settlement: https://shop.example/member/order/calculateProduct.jhtml"
				+ params);
		OkHttpJson.doPost("https://shop.example/member/order/calculateProduct.jhtml",
				params, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				// The failure path sends the fixed text as obj; handleMessage compares obj with
				// the same text to tell a failure from a response body.
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				// The body is read on the OkHttp callback thread and handed to handler, because
				// views are touched only in handleMessage.
				msg.obj = response.body().string();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 创建订单
	 */
	public void Establish(final int integral) {

		jiSuanParams.put("sessionId", sessionId);
		jiSuanParams.put("ids", ids);
		// cartToken comes from the first successful settlement response, so Establish depends on
		// Settlement having succeeded first.
		jiSuanParams.put("cartToken", cartToken);
		jiSuanParams.put("receiverId", receiverId);
		jiSuanParams.put("integral", "" + integral);
		jiSuanParams.put("paymentMethodId", "1");
		jiSuanParams.put("shippingMethodId", "1");
		jiSuanParams.put("isDirectBuy", "true");
		// The invoice values come from onActivityResult, or from the no-invoice defaults when no
		// invoice was chosen or the payable amount is zero.
		jiSuanParams.put("isInvoice", isInvoice);
		jiSuanParams.put("invoiceType", invoiceType);
		jiSuanParams.put("invoiceTitle", invoiceTitle);
		jiSuanParams.put("taxNo", shuiHao);
		jiSuanParams.put("mail", eMail);
		jiSuanParams.put("invoiceContent", invoiceContent);

		Log.d(TAG, "Establish: https://shop.example/member/order/createOrder.jhtml"
				+ jiSuanParams);
		OkHttpJson.doPost("https://shop.example/member/order/createOrder.jhtml",
				jiSuanParams, new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message msg = new Message();
						msg.obj = "网络异常，请重试";
						msg.what = 2;
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						Log.d(TAG, "onResponse: ");
						Message msg = new Message();
						msg.obj = response.body().string();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; what 1
	 * carries the settlement result and what 2 the order-creation result.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(ConfirmOrderActivity.this, "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					break;
				}

				try {
					String result = (String) msg.obj;
					Log.d(TAG, "Settlement:onResponse: " + result);
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					String content = json.getString("content");

					// Any type other than "success" shows the server's "content" text as a toast.
					if (type.equals("success")) {
						amountPayable = json.getString("amountPayable");
						BigDecimal bigDecimal = new BigDecimal(amountPayable);// 精确计算

						if (!isChoice) {

							cartToken = json.getString("cartToken");
							checkedPrice = json.getDouble("price");
							textViewHeJi.setText("¥" + checkedPrice);
							// Comparing with compareTo instead of equals makes "0.00" count as
							// zero, so the label reads ¥0 instead of ¥0.00; other amounts are
							// shown as sent.
							textViewYingFu
									.setText("¥"
											+ (bigDecimal
													.compareTo(BigDecimal.ZERO) == 0 ? 0
													: bigDecimal));

							if (json.getString("isUseIntegral").equals("true")) {

								orderMaxIntegral = json
										.getInt("orderMaxIntegral");
								usableIntegral = json.getInt("usableIntegral");
								doubleIntegral = 1;
								deductible = json.getDouble("deductible");

								// Example: 80 usable points shows "共80积分,满100积分可用" and leaves the
								// toggle's visibility unchanged; 150 points shows the toggle and
								// the deductible breakdown.
								if (usableIntegral * doubleIntegral < 100) {
									textViewJiFen.setText("共" + usableIntegral
											+ "积分,满100积分可用");
									textViewJiFen.setVisibility(View.VISIBLE);
								} else {
									textViewJiFen
											.setVisibility(View.VISIBLE);
									btn_integral
											.setVisibility(View.VISIBLE);

									textViewJiFen
											.setText(Html
													.fromHtml("<font color='#666666'>可用积分共"
															+ usableIntegral
															+ ",本单可用"
															+ orderMaxIntegral
															+ "积分,可抵扣</font><font color='#ff9845'>¥"
															+ deductible
															+ "</font>"));

								}
							} else {
								// The whole points row is hidden when the server does not allow
								// points for this order.
								relativeLayoutJiFen.setVisibility(View.GONE);
							}

							if (json.getString("isProvideInvoices").equals(
									"true")) {
								relativeLayoutFaPiao.setVisibility(View.VISIBLE);
							} else {
								relativeLayoutFaPiao.setVisibility(View.GONE);
							}

							// 商品
							JSONArray jsonArray = json
									.getJSONArray("cartItems");
							// Copies seven string fields of each cart item into a map; a missing
							// key throws JSONException and ends in the catch below.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json2 = jsonArray.getJSONObject(i);

								Map<String, String> map = new HashMap<String, String>();

								map.put("id", json2.getString("id"));
								map.put("price", json2.getString("price"));
								map.put("image", json2.getString("image"));
								map.put("quantity", json2.getString("quantity"));
								map.put("fullName", json2.getString("fullName"));
								map.put("productId",
										json2.getString("productId"));
								map.put("payamount",
										json2.getString("payamount"));
								mList.add(map);
							}
							adapter = new ConfirmOrderAdapter(
									ConfirmOrderActivity.this, mList);
							mylistview.setAdapter(adapter);
						} else {
							// On later passes, orderMaxIntegral takes the server's value for the
							// points just requested.
							orderMaxIntegral = json.getInt("orderMaxIntegral");
							textViewYingFu
									.setText("¥"
											+ (bigDecimal
													.compareTo(BigDecimal.ZERO) == 0 ? 0
													: bigDecimal));
							// When the payable string is "0", "0.0" or "0.00", any chosen invoice
							// is dropped and the label shows 不开发票, so Establish sends isInvoice
							// "false".
							if (amountPayable.equals("0")
									|| amountPayable.equals("0.0")
									|| amountPayable.equals("0.00")) {
								invoiceTitle = "";
								shuiHao = "";
								eMail = "";
								invoiceContent = "";
								isInvoice = "false";
								invoiceType = "";
								textViewPiaoType.setText("不开发票");
							}
						}
					} else {
						MyToast.showToast(ConfirmOrderActivity.this, content,
								0, 1, R.drawable.tanhao);
					}
				} catch (JSONException e) {
					// Invalid JSON or a missing key shows this toast instead of filling the
					// screen.
					MyToast.showToast(ConfirmOrderActivity.this, "获取订单商品失败", 0,
							1, R.drawable.tanhao);
					e.printStackTrace();
				}
				break;
			case 2:
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(ConfirmOrderActivity.this, "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					break;
				}
				try {
					String result = (String) msg.obj;
					Log.d(TAG, "Settlement:onResponse: " + result);
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					String content = json.getString("content");

					if (type.equals("success")) {
						// The next screen depends on the latest settlement amount: zero opens
						// DingdanActivity, otherwise isNativePay "true" opens PaymentActivity and
						// any other value opens GuangDaPayActivity.
						BigDecimal bigDecimal = new BigDecimal(amountPayable);
						if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
							Intent intent = new Intent(
									ConfirmOrderActivity.this,
									DingdanActivity.class);
							startActivity(intent);
							finish();
						} else {
							if (isNativePay.equals("true")) {
								Intent intent = new Intent(
										ConfirmOrderActivity.this,
										PaymentActivity.class);
								// On success, content holds the order sn that the payment screen
								// receives.
								intent.putExtra("sn", content);
								intent.putExtra("dingdan", "");
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(
										ConfirmOrderActivity.this,
										GuangDaPayActivity.class);
								intent.putExtra("leixing", "在线支付");
								intent.putExtra("sn", content);
								// This branch does not call finish, so this activity stays on the
								// back stack under GuangDaPayActivity.
								startActivity(intent);
							}
						}

					} else {
						MyToast.showToast(ConfirmOrderActivity.this, content,
								0, 1, R.drawable.tanhao);
					}
				} catch (JSONException e) {
					MyToast.showToast(ConfirmOrderActivity.this, "创建订单失败，请重试",
							0, 1, R.drawable.tanhao);
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Invoice values start as "no invoice" and are sent by Establish as they are.
	 */
	String invoiceTitle = "";
	String shuiHao = "";
	String eMail = "";
	String invoiceContent = "";
	String isInvoice = "false";
	String invoiceType = "";
	String type = "";
	String type_title = "";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result leaves the previous invoice choice unchanged.
		if (data == null) {
			return;
		}
		// Every non-null result first resets to no invoice, so a result with another requestCode
		// clears the earlier choice.
		invoiceTitle = "";
		shuiHao = "";
		eMail = "";
		invoiceContent = "";
		isInvoice = "false";
		invoiceType = "";
		type = data.getStringExtra("type");
		type_title = data.getStringExtra("type_title");
		if (requestCode == 1) {
			System.out.println("++++++++++" + requestCode);
			invoiceTitle = data.getStringExtra("danWei");
			shuiHao = data.getStringExtra("shuiHao");
			eMail = data.getStringExtra("email");
			invoiceContent = data.getStringExtra("content");
			// An empty type means no invoice and the label shows only type_title; "普通" maps to
			// paper and "电子" to electron.
			if (type.equals("")) {
				isInvoice = "false";
				textViewPiaoType.setText(type_title);
			} else {
				textViewPiaoType.setText(type + "(" + type_title + ")");
				isInvoice = "true";
				if (type.equals("普通")) {
					invoiceType = "paper";
				} else if (type.equals("电子")) {
					invoiceType = "electron";
				}
			}
		}
	}

	class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.querendingdan_hui:
				ConfirmOrderActivity.this.finish();
				break;

			// 提交订单
			case R.id.querendingdan_relative_jiesuan_relative:
				// Submitting with the toggle on sends the orderMaxIntegral from the last
				// settlement; with it off, sends 0.
				if (btn_integral.isChecked()) {
					Establish(orderMaxIntegral);
				} else {
					orderMaxIntegral = 0;
					Establish(orderMaxIntegral);
				}
				break;

			// 发票
			case R.id.querendingdan_relative_relative_fapiao:
				// The invoice screen opens only when the payable string is not one of the three
				// zero spellings.
				if (amountPayable.equals("0")
						|| amountPayable.equals("0.0")
						|| amountPayable.equals("0.00")) {
					MyToast.showToast(ConfirmOrderActivity.this,
							"实付款为0不可开具发票", 0, 1, R.drawable.tanhao);
				}else {
					Intent intent = new Intent(ConfirmOrderActivity.this,
							InvoiceActivity.class);
					intent.putExtra("sn", "");
					startActivityForResult(intent, code);
				}
				
				break;

			// 积分
			case R.id.confirmorder_relative_jifen_btn:
				// Marks later settlement responses as refresh-only, then re-prices with the
				// current orderMaxIntegral, or with 0 when the toggle is unchecked.
				isChoice = true;
				if (btn_integral.isChecked()) {
					Settlement(orderMaxIntegral);
				} else {
					orderMaxIntegral = 0;
					Settlement(orderMaxIntegral);
				}
				break;
			default:
				break;
			}

		}
	}
}
