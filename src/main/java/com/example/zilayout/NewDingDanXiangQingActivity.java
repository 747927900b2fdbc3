/*
 * Shows one order's detail screen and lets the user pay, cancel, delete, confirm receipt, ask for
 * refunds or after-sale service, call the seller or customer service, and view pickup and
 * logistics data. onCreate reads the session id and order number, initial binds the views and
 * listeners, and ShuJu loads the detail. Every network reply, success or failure, is posted to the
 * handler hand as a Message whose what code picks the parser: 1 detail, 2 cancel, 3 delete, 4
 * receipt, 5 logistics, 6 batch refund. Loading the detail can start a one-second countdown
 * (update_thread on handler) that reloads the order when it reaches zero, and setResult(1) tells
 * the caller the order changed.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NewOrderDetailsAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
 * Implements DialogManager.ContactInterface so that the confirm dialogs for cancel, delete and
 * receipt call back into callBackByTel here; the phone dialogs use their own anonymous
 * ContactInterface instead.
 */
public class NewDingDanXiangQingActivity extends Activity implements DialogManager.ContactInterface {
	private static String TAG = "NewDingDanXiangQingActivity";
	private String sessionId;
	/**
	 * Order number taken from the launching Intent; it is the key for the detail, cancel, delete
	 * and receipt requests, while sn below is the number read back from the detail reply.
	 */
	private String dingDanHao;
	private RelativeLayout relativeLayoutHui;
	private RelativeLayout relativeLayoutZiTi;
	private RelativeLayout relativeLayoutFuKuan;
	private RelativeLayout relativeLayoutGuanBi;
	private RelativeLayout relativeLayoutYiFuKuan;
	private RelativeLayout relativeLayoutBuFenFaHuo;
	private RelativeLayout relativeLayoutYiFaHuo;
	private RelativeLayout relativeLayoutJiaoYiChengGong;
	private RelativeLayout relativeLayoutWuLiu;
	private RelativeLayout relativeLayoutDown;
	private RelativeLayout relativeLayoutMaiJia;
	private RelativeLayout relativeLayoutKeFu;
	private RelativeLayout relativeLayoutFuKuanTime;
	private RelativeLayout relativeLayoutFaHuoTime;
	private RelativeLayout relativeLayoutChengJiaoTime;
	private RelativeLayout relativeLayoutZengSongJiFen;
	private RelativeLayout relativeLayoutFaPiao;//发票
	private RelativeLayout relativeLayout_FuKuan;
	private RelativeLayout relativeLayout_TuiKuan;
	private RelativeLayout relativeLayout_ShouHuo;
	private RelativeLayout relativeLayout_ShanChu;
	private TextView textView;
	private TextView textViewZiTi;
	private TextView textViewQuHuoMa;
	private TextView textViewFuKuanTime;
	private TextView textViewFaHuoTime;
	private TextView textViewWuLiu;
	private TextView textViewWuLiuTime;
	private TextView textViewName;
	private TextView textViewPhone;
	private TextView textViewAddress;
	private TextView textViewBeiZhu;
	private TextView textViewPeiSongFangShi;//配送方式
	private NewOrderDetailsAdapter adapter;
	private TextView textViewShangPinZongJia;
	private TextView textViewYunFei;
	private TextView textViewDiKou;
	private TextView textViewYouHuiQuan;
	private TextView textViewDingDanZongJia;
	private TextView textViewFuKuanName;
	private TextView textViewShiFuKuan;
	private TextView textViewZengSong;
	private TextView textViewDingDan; //成交信息
	private TextView textViewFaPiaoName;//发票抬头等信息
	private TextView textViewFaPiaoNum;//发票号码
	private TextView textView_ChuangJianTime;
	private TextView textView_FuKuanTime;
	private TextView textView_FaHuoTime;
	private TextView textView_ChengJiaoTime;
	/**
	 * The three status strings are only assigned when the reply reports isExpired as "false";
	 * update_thread reads them, and it is only posted from inside that same branch, so they are
	 * set before the countdown ticks.
	 */
	private String orderStatus;
	private String paymentStatus;
	private String shippingStatus;
	private String isShippedComplete;//是否已发货完成
	private String isHandleRefundsAppl;//是否已经审核退款请求
	private String isExpired;

	/**
	 * Starts as "" and stays "" until a shipped or completed order is loaded; the pickup-code
	 * buttons treat "" as "no code".
	 */
	private String pickCode = "";//取货码
	private String supplierPhone = "";//供应商电话
	private String KeFuPhone = "";//客服电话
	/**
	 * Null until the first successful detail reply; payment, batch refund and the logistics
	 * chooser all pass this value, so they depend on the detail having loaded.
	 */
	private String sn;
	/**
	 * One map per order item, in display order; NewOrderDetailsAdapter, the item click listener
	 * and liste all index into it by list position. handleMessage case 1 only appends, so every
	 * caller of ShuJu clears it first to avoid duplicate rows.
	 */
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	/**
	 * Shipment entries built by WuLiuDanHao, each holding deliveryCorp, deliveryCorpCode,
	 * deliveryCorpUrl, trackingNo and a shippingItems list; the logistics click and WuLiu read
	 * entry 0.
	 */
	private List<Map<String, Object>> wuLiuList = new ArrayList<Map<String, Object>>();
	private ArrayList<String> list = new ArrayList<String>();
	private Mylistview mylistview;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private Button buttonPay; //付款
	private Button buttonQuXiao; //取消
	private Button buttonTuiKuan; //退款
	private Button buttonQueRen; //收货
	private Button buttonShanChu; //删除
	private Button buttonQuHuoMa; //取货密码
	private Button buttonQuHuo; //取货密码

	/**
	 * Pending confirm action, set just before a confirm dialog opens and read by callBackByTel
	 * once the user accepts.
	 */
	private String type = "";
	/**
	 * Set to "完成" only while handling a completed order, then passed to the after-sale type screen
	 * from liste.
	 */
	private String wanChengType ="";
	/**
	 * Becomes "取消" after a successful cancel, so the close button and Back both return result 1
	 * instead of 0.
	 */
	private String str = "";
	/**
	 * Set on the first pull-down and never reset, so from then on every detail reply, success or
	 * failure, ends the refresh animation.
	 */
	private boolean isPull = false;
	/**
	 * Request bodies kept as fields and reused; each call puts the same keys again, overwriting
	 * the previous values rather than adding new ones.
	 */
	Map<String, String> CancelParams = new HashMap<String, String>();
	Map<String, String> DeleteParams = new HashMap<String, String>();
	Map<String, String> ShouHuoParams = new HashMap<String, String>();
	Map<String, String> Params = new HashMap<String, String>();
	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on the
	 * main thread; the OkHttp callbacks run on a background thread and hand their result here as
	 * text instead of touching views.
	 */
	Handler hand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every request posts the fixed text "网络异常，请重试" on failure, so each case first
			// compares msg.obj with it to tell a network failure from a response body.
			switch (msg.what) {
			case 1:
				if(msg.obj.equals("网络异常，请重试")){
					if(isPull){
						pullToRefreshScrollView.onRefreshComplete();
					}
					MyToast.showToast(NewDingDanXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else {
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + shuju);
						JSONObject jsonObject = new JSONObject(shuju);
						// The server wraps results in a JSON object whose "type" is "success" or
						// something else with a "content" message to show.
						if(jsonObject.getString("type").equals("success")) {
							JSONObject jsonObjectXiangQing = jsonObject.getJSONObject("orderDetail");
							// orderLogs maps event names (create, payment, shipping, complete,
							// cancel) to the times shown in the time rows below.
							JSONObject jsonObject1 = jsonObjectXiangQing.getJSONObject("orderLogs");
							isExpired = jsonObjectXiangQing.getString("isExpired");
							// getString turns a JSON boolean into the text "true" or "false". Any
							// value other than "false" skips all status panels and only shows the
							// closed panel, though amounts, address, invoice and items are still
							// filled in below.
							if (isExpired.equals("false")) {
								orderStatus = jsonObjectXiangQing.getString("orderStatus");
								paymentStatus = jsonObjectXiangQing.getString("paymentStatus");
								shippingStatus = jsonObjectXiangQing.getString("shippingStatus");
								isShippedComplete = jsonObjectXiangQing.getString("isShippedComplete");
								isHandleRefundsAppl = jsonObjectXiangQing.getString("isHandleRefundsAppl");

								// Unpaid and unconfirmed: show the payment panel and the
								// pay/cancel bar, then count down to the expire time.
								if (paymentStatus.equals("unpaid") && orderStatus.equals("unconfirmed")) {
									relativeLayoutFuKuan.setVisibility(View.VISIBLE);
									relativeLayoutDown.setVisibility(View.VISIBLE);
									relativeLayout_FuKuan.setVisibility(View.VISIBLE);//付款

									long expire = jsonObjectXiangQing.getLong("expire");//失效时间（单位毫秒）
									long time = System.currentTimeMillis();
									// Milliseconds left divided down to whole seconds; for example
									// an expire 90,000 ms after now gives leftTime 90, and since
									// run decrements before displaying, the first text shown a
									// second later is for 89 seconds.
									leftTime = (expire - time) / 1000;//倒计时时间
									Log.d(TAG, "expire: " + expire);
									Log.d(TAG, "time: " + time);
									Log.d(TAG, "leftTime: " + leftTime);
									// Removing any pending tick before posting a new one matters
									// on reloads: two posted copies of update_thread would each
									// decrement leftTime and the countdown would run twice as
									// fast.
									handler.removeCallbacks(update_thread);
									handler.postDelayed(update_thread, 1000);
								} else if (shippingStatus.equals("unshipped") && (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid") || paymentStatus.equals("partialRefunds")) && (orderStatus.equals("unconfirmed") || orderStatus.equals("confirmed"))) {
									// Paid in whole or in part (or partly refunded), not yet
									// shipped, and unconfirmed or confirmed: show the paid panel
									// and the payment time row.
									relativeLayoutYiFuKuan.setVisibility(View.VISIBLE);
									relativeLayoutFuKuanTime.setVisibility(View.VISIBLE);
									double dou = jsonObjectXiangQing.getDouble("amountPaid");
									String str = String.format("%.2f", dou);
									System.out.println("dou" + str);
									// A paid amount that formats to "0.00" has no payment log
									// entry to show, so the creation time is used as the payment
									// time; for example 12.5 formats to "12.50" and the payment
									// log time is shown instead.
									if(str.equals("0.00")){
										textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("create"));
									}else{
										textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("payment"));
									}
								} else if ((shippingStatus.equals("partialShipment") || shippingStatus.equals("shipped") || shippingStatus.equals("partialReturns")) && (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid") || paymentStatus.equals("partialRefunds")) && orderStatus.equals("confirmed")) {
									// Shipped, partly shipped or partly returned with some payment
									// on a confirmed order: show the confirm-receipt bar and the
									// payment and shipping time rows.
									relativeLayoutDown.setVisibility(View.VISIBLE);
									relativeLayout_ShouHuo.setVisibility(View.VISIBLE);//收货

									relativeLayoutFuKuanTime.setVisibility(View.VISIBLE);
									double dou = jsonObjectXiangQing.getDouble("amountPaid");
									String str1 = String.format("%.2f", dou);
									System.out.println("dou" + str1);
									if(str1.equals("0.00")){
										textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("create"));
									}else{
										textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("payment"));
									}

									relativeLayoutFaHuoTime.setVisibility(View.VISIBLE);
									textView_FaHuoTime.setText("发货时间 : " + jsonObject1.getString("shipping"));
									// Fully shipped with isHandleRefundsAppl "false" gets the
									// shipped panel with a countdown to completeTime, which
									// update_thread shows as days, hours and minutes; otherwise
									// only a text line about the shipment is shown.
									if (shippingStatus.equals("shipped")) {
										if (isHandleRefundsAppl.equals("false")) {
											relativeLayoutYiFaHuo.setVisibility(View.VISIBLE);

											long completeTime = jsonObjectXiangQing.getLong("completeTime");//失效时间（单位毫秒）
											long time = System.currentTimeMillis();
											leftTime = (completeTime - time) / 1000;//倒计时时间
											handler.removeCallbacks(update_thread);
											handler.postDelayed(update_thread, 1000);
										} else {
											relativeLayoutBuFenFaHuo.setVisibility(View.VISIBLE);
											textView.setText("卖家已发货");
										}
									} else if (shippingStatus.equals("partialShipment")) {
										relativeLayoutBuFenFaHuo.setVisibility(View.VISIBLE);
										textView.setText("卖家已部分发货");
									} else if (shippingStatus.equals("partialReturns")) {
										relativeLayoutBuFenFaHuo.setVisibility(View.VISIBLE);
										if (isShippedComplete.equals("true")) {
											textView.setText("卖家已发货");
										} else {
											textView.setText("卖家已部分发货");
										}
									}
									pickCode = jsonObjectXiangQing.getString("pickCode");
									// An empty pick code hides the pickup-code line rather than
									// showing an empty label.
									if(pickCode.equals("")){
										textViewQuHuoMa.setVisibility(View.GONE);
									}else{
										textViewQuHuoMa.setVisibility(View.VISIBLE);
										textViewQuHuoMa.setText("取 货 码 ："+pickCode);
									}
									// isHasDelivery decides whether the pickup panel and its
									// deliveryAddress are shown.
									if(jsonObjectXiangQing.getBoolean("isHasDelivery") == true){
										relativeLayoutZiTi.setVisibility(View.VISIBLE);
										String deliveryAddress = jsonObjectXiangQing.getString("deliveryAddress");
										textViewZiTi.setText("自提地址："+deliveryAddress);
									}else{
										relativeLayoutZiTi.setVisibility(View.GONE);
									}
								} else {
									// Completed orders that were shipped and not returned: show
									// the success panel, the delete bar, the pickup data and all
									// three time rows including the completion time.
									if (!shippingStatus.equals("unshipped") && !shippingStatus.equals("returned") && orderStatus.equals("completed")) {
										wanChengType = "完成";
										relativeLayoutJiaoYiChengGong.setVisibility(View.VISIBLE);
										relativeLayoutDown.setVisibility(View.VISIBLE);
										relativeLayout_ShanChu.setVisibility(View.VISIBLE);//删除

										relativeLayoutFuKuanTime.setVisibility(View.VISIBLE);
										double dou = jsonObjectXiangQing.getDouble("amountPaid");
										String str1 = String.format("%.2f", dou);
										System.out.println("dou" + str1);
										if(str1.equals("0.00")){
											textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("create"));
										}else{
											textView_FuKuanTime.setText("付款时间 : " + jsonObject1.getString("payment"));
										}

										relativeLayoutFaHuoTime.setVisibility(View.VISIBLE);
										textView_FaHuoTime.setText("发货时间 : " + jsonObject1.getString("shipping"));

										relativeLayoutChengJiaoTime.setVisibility(View.VISIBLE);
										textView_ChengJiaoTime.setText("成交时间 : " + jsonObject1.getString("complete"));

										pickCode = jsonObjectXiangQing.getString("pickCode");
										if(pickCode.equals("")){
											textViewQuHuoMa.setVisibility(View.GONE);
										}else{
											textViewQuHuoMa.setVisibility(View.VISIBLE);
											textViewQuHuoMa.setText("取 货 码 ："+pickCode);
										}
										if(jsonObjectXiangQing.getBoolean("isHasDelivery") == true){
											relativeLayoutZiTi.setVisibility(View.VISIBLE);
											String deliveryAddress = jsonObjectXiangQing.getString("deliveryAddress");
											textViewZiTi.setText("自提地址："+deliveryAddress);
										}else{
											relativeLayoutZiTi.setVisibility(View.GONE);
										}
									} else {
										// Every other state, such as a cancelled order, shows the
										// closed panel, hides the action bar and puts the cancel
										// log time in the deal-time row.
										relativeLayoutGuanBi.setVisibility(View.VISIBLE);
										relativeLayoutDown.setVisibility(View.GONE);
										textView_ChengJiaoTime.setText("成交时间 : " + jsonObject1.getString("cancel"));
										relativeLayoutChengJiaoTime.setVisibility(View.VISIBLE);
									}
								}
							} else {
								// Branch for an isExpired value other than "false".
								relativeLayoutGuanBi.setVisibility(View.VISIBLE);
							}
							/**
							 * 金额详情
							 */
							textViewShangPinZongJia.setText("¥ " + jsonObjectXiangQing.getString("price"));
							// Amounts are shown as the server text after a currency sign; points
							// and coupon are prefixed with a minus sign, and no arithmetic is done
							// on the client.
							textViewYunFei.setText("¥ " + jsonObjectXiangQing.getString("freight"));
							textViewDiKou.setText("-¥ " + jsonObjectXiangQing.getString("integralAmount"));
							textViewYouHuiQuan.setText("-¥ " + jsonObjectXiangQing.getString("couponDiscount"));
							textViewDingDanZongJia.setText("¥ " + jsonObjectXiangQing.getString("amount"));

							/**
							 * 地址详情
							 */
							textViewName.setText(jsonObjectXiangQing.getString("consignee"));
							// Consignee, phone and area plus address fill the delivery section for
							// every order state, including closed ones.
							textViewPhone.setText(jsonObjectXiangQing.getString("phone"));
							textViewAddress.setText(jsonObjectXiangQing.getString("areaName") + "  " + jsonObjectXiangQing.getString("address"));


							String payStatus = jsonObjectXiangQing.getString("paymentStatus");
							// Unpaid or partly paid orders show the amount still payable; every
							// other payment status shows the amount already paid.
							if(payStatus.equals("unpaid") || payStatus.equals("partialPayment")){

								textViewFuKuanName.setText("需付款");
								textViewShiFuKuan.setText("¥ " + jsonObjectXiangQing.getString("amountPayable"));
							}else {
								textViewFuKuanName.setText("实付款");
								textViewShiFuKuan.setText("¥ " + jsonObjectXiangQing.getString("amountPaid"));
							}
							String point = jsonObjectXiangQing.getString("point");
							textViewZengSong.setText("赠送积分 : 获得" + point + "点积分");

							textView_ChuangJianTime.setText("创建时间 : " + jsonObject1.getString("create"));
							// sn is saved here for the payment, refund and logistics screens,
							// which take it rather than dingDanHao.
							sn = jsonObjectXiangQing.getString("sn");
							textViewDingDan.setText("订  单  号 : " + sn);

							/**
							 * 开发票
							 */
							if(jsonObjectXiangQing.getString("isInvoice").equals("true")){
								// A JSON null comes back from getString as the text "null", which
								// is the case tested here: no tax number hides the number line.
								relativeLayoutFaPiao.setVisibility(View.VISIBLE);
								String taxNo = jsonObjectXiangQing.getString("taxNo");
								if(taxNo.equals("null") || taxNo.equals(null)){
									textViewFaPiaoNum.setVisibility(View.GONE);
								}else{
									textViewFaPiaoNum.setText(taxNo);
								}
								String invoiceTitle = jsonObjectXiangQing.getString("invoiceTitle");
								String invoiceContent = jsonObjectXiangQing.getString("invoiceContent");//商品明细
								// invoiceContent "detailed" shows the title with the item-detail
								// label and any other value with the item-category label; a "null"
								// title is shown as the personal-invoice label.
								if(invoiceContent.equals("detailed")){
									if(invoiceTitle.equals("null") || invoiceTitle.equals(null)){
										textViewFaPiaoName.setText("个人" + "    商品明细");
									}else {
										textViewFaPiaoName.setText(invoiceTitle + "    商品明细");
									}
								}else {
									if(invoiceTitle.equals("null") || invoiceTitle.equals(null)){
										textViewFaPiaoName.setText("个人" + "    商品类别");
									}else {
										textViewFaPiaoName.setText(invoiceTitle + "    商品类别");
									}
								}
							}else {
								relativeLayoutFaPiao.setVisibility(View.GONE);
							}


							/**
							 * 供应商电话
							 *
							 */
							supplierPhone = jsonObjectXiangQing.getString("supplierPhone");
							// supplierPhone and KeFuPhone are kept for the seller and
							// customer-service click handlers, which show a toast instead of a
							// dialog while either is "".
							textViewPeiSongFangShi.setText("配送方式："+jsonObjectXiangQing.getString("shippingMethodName"));

							/**
							 * 客服电话
							 * KeFuPhone
							 */
							KeFuPhone = jsonObjectXiangQing.getString("servicePhone");

							/**
							 * 订单备注
							 */
							String beiZhu = jsonObjectXiangQing.getString("memo");
							// An empty memo is shown as the "none" text rather than as a blank
							// label.
							if(beiZhu.equals("")){
								textViewBeiZhu.setText("订单备注：无");
							}else {
								textViewBeiZhu.setText("订单备注："+ beiZhu);
							}


							// Each order item becomes one row map; getString throws for a missing
							// key, which drops the whole reply into the JSONException branch
							// below.
							JSONArray jsonArray = jsonObjectXiangQing.getJSONArray("orderItem");
							for(int i = 0;i < jsonArray.length();i++){
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								Map<String,String> map = new HashMap<String, String>();
								map.put("price", jsonObject2.getString("price"));
								map.put("thumbnail", jsonObject2.getString("thumbnail"));
								map.put("name", jsonObject2.getString("name"));
								map.put("fullName", jsonObject2.getString("fullName"));
								map.put("quantity", jsonObject2.getString("quantity"));
								map.put("orderItemId", jsonObject2.getString("orderItemId"));
								map.put("productId", jsonObject2.getString("productId"));
								map.put("productType", jsonObject2.getString("productType"));
								String isRefundsAppl = jsonObject2.getString("isRefundsAppl");
								map.put("isRefundsAppl", isRefundsAppl);//是否已申请退款或售后
								// refundsApplId, serviceType and handleStatus are only stored for
								// rows with a refund or after-sale request, so readers of these
								// keys (ShouHouDan, liste) check isRefundsAppl "true" first.
								if(isRefundsAppl.equals("true")){
									map.put("refundsApplId", jsonObject2.getString("refundsApplId"));//售后单id

									map.put("serviceType", jsonObject2.getString("serviceType"));//售后的类型(退货、换货。。。)
									map.put("handleStatus", jsonObject2.getString("handleStatus"));//是否已经完成售后单
								}
								// The order's three statuses are copied into each row map, so
								// NewOrderDetailsAdapter receives them together with the row's own
								// fields.
								map.put("paymentStatus", jsonObjectXiangQing.getString("paymentStatus"));
								map.put("orderStatus", jsonObjectXiangQing.getString("orderStatus"));
								map.put("shippingStatus", jsonObjectXiangQing.getString("shippingStatus"));

								mList.add(map);
							}
							// A new adapter is built over mList on each successful load, and liste
							// is set as both the after-sale and the refund click handler for the
							// row buttons.
							adapter = new NewOrderDetailsAdapter(NewDingDanXiangQingActivity.this, mList);
							adapter.setOnShouHou(liste);
							adapter.setOnTuiKuan(liste);
							mylistview.setAdapter(adapter);

							// The pull-to-refresh animation is ended only after the views are
							// filled, and in the error branches below as well.
							if(isPull){
								pullToRefreshScrollView.onRefreshComplete();
							}
						}
						else{
							String content = jsonObject.getString("content");
							if(isPull){
								pullToRefreshScrollView.onRefreshComplete();
							}
							MyToast.showToast(NewDingDanXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						if(isPull){
							pullToRefreshScrollView.onRefreshComplete();
						}
						MyToast.showToast(NewDingDanXiangQingActivity.this, "订单详情获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			// Cancel reply: on success the list is cleared and the detail reloaded to show the new
			// state, and str records the cancel for the result code.
			case 2:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(NewDingDanXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + shuju);
						JSONObject jsonObject = new JSONObject(shuju);
						if(jsonObject.getString("type").equals("success")){
							MyToast.showToast(NewDingDanXiangQingActivity.this, "取消订单成功", 0, 2, 0);
							mList.clear();
							ShuJu();
							str="取消";
						}else{
							String content = jsonObject.getString("content");
							MyToast.showToast(NewDingDanXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(NewDingDanXiangQingActivity.this, "取消订单失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
				// Delete reply: on success the activity closes with result 1 so the caller knows
				// the order changed.
				case 3:
					if(msg.obj.equals("网络异常，请重试")){
						MyToast.showToast(NewDingDanXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					}else{
						try {
							String shuju = (String) msg.obj;
							Log.d(TAG, "ShuJu: " + shuju);
							JSONObject jsonObject = new JSONObject(shuju);
							if(jsonObject.getString("type").equals("success")){
								MyToast.showToast(NewDingDanXiangQingActivity.this, "删除订单成功", 0, 2, 0);
								setResult(1);
								finish();
							}else{
								String content = jsonObject.getString("content");
								MyToast.showToast(NewDingDanXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
							}
						} catch (JSONException e) {
							MyToast.showToast(NewDingDanXiangQingActivity.this, "删除订单失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Receipt reply: handled the same way as delete, closing with result 1 on success.
				case 4:
				if(msg.obj.equals("网络异常，请重试")){
					MyToast.showToast(NewDingDanXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + shuju);
						JSONObject jsonObject = new JSONObject(shuju);
						if(jsonObject.getString("type").equals("success")){
							MyToast.showToast(NewDingDanXiangQingActivity.this, "确认收货成功", 0, 2, 0);
							setResult(1);
							finish();
						}else{
							String content = jsonObject.getString("content");
							MyToast.showToast(NewDingDanXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						MyToast.showToast(NewDingDanXiangQingActivity.this, "确认收货失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
				// Logistics reply, which uses its own "status" field: "0" means data, "-3" means
				// no logistics data, and any other value shows the failure toast.
				case 5:
					if(msg.obj.equals("网络异常，请重试")){
						textViewWuLiu.setText("暂无物流信息");
					}else{
						try {
							String wuliushuju = (String) msg.obj;
							Log.d(TAG, "WuLiu: " + wuliushuju);
							JSONObject jsonObject = new JSONObject(wuliushuju);
							String status = jsonObject.getString("status");
							if(status.equals("0")){
								JSONObject jsonObjectData = jsonObject.getJSONObject("data");
								JSONObject jsonObjectInfo = jsonObjectData.getJSONObject("info");
								JSONArray jsonArrayWuLiu = jsonObjectInfo.getJSONArray("context");
								// The entry at index 0 of the "context" array is the one shown.
								JSONObject jsonObjectLast = jsonArrayWuLiu.getJSONObject(0);

								textViewWuLiu.setText(jsonObjectLast.getString("desc"));
								long time = jsonObjectLast.getLong("time");
								// The entry time is in seconds and is multiplied by 1000 because
								// Date expects milliseconds; the long cast keeps the
								// multiplication in long arithmetic.
								long a = time * (long)1000;
								Date date = new Date(a);
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String str = simpleDateFormat.format(date);
								System.out.println("str"+str);
								textViewWuLiuTime.setText(str);
							}
							else if(status.equals("-3")){
								textViewWuLiu.setText("暂无物流信息");
							}else {
								MyToast.showToast(NewDingDanXiangQingActivity.this, "物流状态获取失败", 0, 1, R.drawable.tanhao);
							}
						} catch (Exception e) {
							MyToast.showToast(NewDingDanXiangQingActivity.this, "物流状态获取失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
				// Batch refund reply: an empty orderItems array means nothing can be refunded,
				// otherwise the selection screen opens in batch mode with the order's sn.
				case 6:
					if(msg.obj.equals("网络异常，请重试")){
						MyToast.showToast(NewDingDanXiangQingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					}else{
						try {
							String shuju = (String) msg.obj;
							Log.d(TAG, "PiLiangTuiKuan: " + shuju);
							JSONObject jsonObject = new JSONObject(shuju);
							if(jsonObject.getString("type").equals("success")){
								JSONArray jsonArrayWuLiu = jsonObject.getJSONArray("orderItems");
								if(jsonArrayWuLiu.length() == 0){
									MyToast.showToast(NewDingDanXiangQingActivity.this, "暂无可退款商品", 0, 1, R.drawable.tanhao);
								}
								else {
									Intent intent = new Intent(NewDingDanXiangQingActivity.this, XuanZeLieBiaoActivity.class);
									intent.putExtra("sn", sn);
									intent.putExtra("type","批量");
									startActivity(intent);
								}
							}else{
								String content = jsonObject.getString("content");
								MyToast.showToast(NewDingDanXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
							}
						} catch (Exception e) {
							MyToast.showToast(NewDingDanXiangQingActivity.this, "批量退款获取失败，请联系客服", 0, 1, R.drawable.tanhao);
							e.printStackTrace();
						}
					}
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initial must run before ShuJu, because the reply handler writes into the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newdingdanxiangqing);
		// A missing session id becomes "" and is still sent in the request URLs.
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		dingDanHao = getIntent().getStringExtra("dingdanhao");//获取订单号进行网络访问订单详情
		initial();
		ShuJu();
	}
	/**
	 * Looks up every view used by the reply handler, sets the item click, configures
	 * pull-to-refresh and attaches one click handler to each action view.
	 */
	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.xiangqing_relative);
		relativeLayoutZiTi = (RelativeLayout) findViewById(R.id.ziti_relative);
		relativeLayoutFuKuan = (RelativeLayout) findViewById(R.id.time_relative);
		relativeLayoutGuanBi = (RelativeLayout) findViewById(R.id.guanbi_relative);
		relativeLayoutYiFuKuan = (RelativeLayout) findViewById(R.id.yifukuan_relative);
		relativeLayoutBuFenFaHuo = (RelativeLayout) findViewById(R.id.yibufenfahuo_relative);
		relativeLayoutYiFaHuo = (RelativeLayout) findViewById(R.id.yifahuo_relative);
		relativeLayoutJiaoYiChengGong = (RelativeLayout) findViewById(R.id.jiaoyichenggong_relative);
		relativeLayoutWuLiu = (RelativeLayout) findViewById(R.id.wuliu_relative);
		relativeLayoutDown = (RelativeLayout) findViewById(R.id.newdingdan_relative_down);
		relativeLayoutMaiJia = (RelativeLayout) findViewById(R.id.newdingdan_relative_maijia);
		relativeLayoutKeFu = (RelativeLayout) findViewById(R.id.newdingdan_relative_kefu);
		relativeLayoutFaPiao = (RelativeLayout) findViewById(R.id.newdingdan_relative_fapiao);
		relativeLayoutFuKuanTime = (RelativeLayout) findViewById(R.id.newdingdan_relative_fukuantime);
		relativeLayoutFaHuoTime = (RelativeLayout) findViewById(R.id.newdingdan_relative_fahuotime);
		relativeLayoutChengJiaoTime = (RelativeLayout) findViewById(R.id.newdingdan_relative_time);
		relativeLayoutZengSongJiFen = (RelativeLayout) findViewById(R.id.newdingdan_relative_zengsong);
		relativeLayout_FuKuan = (RelativeLayout) findViewById(R.id.newdingdan_relative_daifukuan);
		relativeLayout_TuiKuan = (RelativeLayout) findViewById(R.id.newdingdan_relative_tuikuan);
		relativeLayout_ShouHuo = (RelativeLayout) findViewById(R.id.newdingdan_relative_querenshouhuo);
		relativeLayout_ShanChu = (RelativeLayout) findViewById(R.id.newdingdan_relative_shanchu);
		textView = (TextView) findViewById(R.id.yibufenfahuo_relative_text);
		textViewPeiSongFangShi = (TextView) findViewById(R.id.newdingdan_relative_peisongfangshi_text);
		textViewZiTi = (TextView) findViewById(R.id.ziti_relative_text);
		textViewQuHuoMa = (TextView) findViewById(R.id.ziti_relative_text_num);
		textViewFuKuanTime = (TextView) findViewById(R.id.shengyu_time);
		textViewFaHuoTime = (TextView) findViewById(R.id.yifahuo_time);
		textViewWuLiu = (TextView) findViewById(R.id.wuliu_relative_name);
		textViewWuLiuTime = (TextView) findViewById(R.id.wuliu_relative_time);
		textViewName = (TextView) findViewById(R.id.dizhi_relative_name);
		textViewPhone = (TextView) findViewById(R.id.dizhi_relative_phone);
		textViewAddress = (TextView) findViewById(R.id.dizhi_relative_address);
		textViewBeiZhu = (TextView) findViewById(R.id.newdingdan_relative_beizhu_text);
		textViewShangPinZongJia = (TextView) findViewById(R.id.newdingdan_relative_shangpin_text);
		textViewYunFei = (TextView) findViewById(R.id.newdingdan_relative_yunfei_text);
		textViewDiKou = (TextView) findViewById(R.id.newdingdan_relative_jifen_text);
		textViewYouHuiQuan = (TextView) findViewById(R.id.newdingdan_relative_youhuijuan_text);
		textViewDingDanZongJia = (TextView) findViewById(R.id.newdingdan_relative_zongjia_text);
		textViewFuKuanName = (TextView) findViewById(R.id.newdingdan_relative_fukuan_text);
		textViewShiFuKuan = (TextView) findViewById(R.id.newdingdan_relative_xufukuan_money);
		textViewZengSong = (TextView) findViewById(R.id.newdingdan_relative_zengsong_text);
		textViewDingDan = (TextView) findViewById(R.id.newdingdan_relative_dingdannum_text);
		textView_ChuangJianTime = (TextView) findViewById(R.id.newdingdan_relative_chuangjiantime_text);
		textView_FuKuanTime = (TextView) findViewById(R.id.newdingdan_relative_fukuantime_text);
		textView_FaHuoTime = (TextView) findViewById(R.id.newdingdan_relative_fahuotime_text);
		textView_ChengJiaoTime = (TextView) findViewById(R.id.newdingdan_relative_time_text);
		textViewFaPiaoName = (TextView) findViewById(R.id.newdingdan_relative_fapiao_name);
		textViewFaPiaoNum = (TextView) findViewById(R.id.newdingdan_relative_fapiao_num);
		buttonPay = (Button) findViewById(R.id.newdingdan_relative_daifukuan_quzhifu);
		buttonQuXiao = (Button) findViewById(R.id.newdingdan_relative_daifukuan_quxaiodingdan);
		buttonTuiKuan= (Button) findViewById(R.id.newdingdan_relative_tuikuan_button);
		buttonQueRen = (Button) findViewById(R.id.newdingdan_relative_querenshouhuo_button);
		buttonShanChu = (Button) findViewById(R.id.newdingdan_relative_shanchu_button);
		buttonQuHuoMa = (Button) findViewById(R.id.newdingdan_relative_querenshouhuo_quhuoma);
		buttonQuHuo = (Button) findViewById(R.id.newdingdan_relative_shanchu_quhuoma);
		mylistview = (Mylistview) findViewById(R.id.newdingdan_listview);
		// The clicked position indexes mList directly, opening the product detail screen for that
		// row's productId.
		mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String productId = mList.get(position).get("productId");
				Intent intent = new Intent(NewDingDanXiangQingActivity.this, ReDianXiangQingActivity.class);
				intent.putExtra("id", productId);
				startActivity(intent);
			}
		});
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.newdingdan_scrollview);
		// Only pull-down refresh is enabled, so onPullUpToRefresh below is never triggered.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
		pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
		pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// mList is cleared and the adapter told before the reload, so the list does not
				// show stale rows while the request is in flight and the reply does not append
				// duplicates.
				isPull = true;
				mList.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				ShuJu();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});


		// Each view gets its own listener instance, but all share the one switch on view id in
		// listener.onClick.
		relativeLayoutMaiJia.setOnClickListener(new listener());
		relativeLayoutKeFu.setOnClickListener(new listener());
		relativeLayoutHui.setOnClickListener(new listener());
		relativeLayoutWuLiu.setOnClickListener(new listener());
		buttonPay.setOnClickListener(new listener());
		buttonQuXiao.setOnClickListener(new listener());
		buttonTuiKuan.setOnClickListener(new listener());
		buttonQueRen.setOnClickListener(new listener());
		buttonShanChu.setOnClickListener(new listener());
		buttonQuHuoMa.setOnClickListener(new listener());
		buttonQuHuo.setOnClickListener(new listener());
	}

	/**
	 * Runs when a confirm dialog opened with this activity as callback is accepted; type selects
	 * the request. Any value other than "取消" or "收货", including "删除", sends Delete.
	 */
	@Override
	public void callBackByTel() {
		if(type.equals("取消")){
			Cancel();
		}else if(type.equals("收货")){
			ShouHuo();
		}else {
			Delete();
		}
	}

	@Override
	public void doBackByTel(int type) {

	}
	/**
	 * Routes clicks by view id; actions that change the order go through a confirm dialog first,
	 * while navigation actions start the next screen right away.
	 */
	class listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiangqing_relative:
				// The close area returns result 1 after a cancel done on this screen, else 0,
				// matching the Back key handling in onKeyDown.
				if(str.equals("取消")){
					setResult(1);
					finish();
				}
				else{
					setResult(0);
					finish();
				}
				break;
			case R.id.newdingdan_relative_maijia:
				if (supplierPhone.equals("")){
					MyToast.showToast(NewDingDanXiangQingActivity.this, "暂无联系电话", 0, 1, R.drawable.tanhao);
				}
				else{
					// The dialog shows the number, and accepting it starts ACTION_CALL directly;
					// without the call permission startActivity throws SecurityException, which is
					// turned into a toast asking for that permission.
					DialogManager.showPopupDialog(NewDingDanXiangQingActivity.this, supplierPhone, new DialogManager.ContactInterface() {
						@Override
						public void callBackByTel() {
							try {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+supplierPhone));
								startActivity(intent);
							} catch (SecurityException e) {
								MyToast.showToast(NewDingDanXiangQingActivity.this, "请打开拨打电话权限", 0, 1, R.drawable.tanhao);
							}
						}

						@Override
						public void doBackByTel(int type) {
						}
					});
				}

				break;
			case R.id.newdingdan_relative_kefu:
				if (KeFuPhone.equals("")){
					MyToast.showToast(NewDingDanXiangQingActivity.this, "暂无联系电话", 0, 1, R.drawable.tanhao);
				}
				else{
					DialogManager.showPopupDialog(NewDingDanXiangQingActivity.this, KeFuPhone, new DialogManager.ContactInterface() {
						@Override
						public void callBackByTel() {
							try {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+KeFuPhone));
								startActivity(intent);
							} catch (SecurityException e) {
								MyToast.showToast(NewDingDanXiangQingActivity.this, "请打开拨打电话权限", 0, 1, R.drawable.tanhao);
							}
						}

						@Override
						public void doBackByTel(int type) {
						}
					});
				}


				break;

			case R.id.wuliu_relative:
				// Exactly one shipment opens its tracking screen with that shipment's fields; zero
				// or several shipments open the chooser keyed by sn.
				if(wuLiuList.size() == 1){
					String deliveryCorp = (String) wuLiuList.get(0).get("deliveryCorp");
					String deliveryCorpCode = (String) wuLiuList.get(0).get("deliveryCorpCode");
					String deliveryCorpUrl = (String) wuLiuList.get(0).get("deliveryCorpUrl");
					String trackingNo = (String) wuLiuList.get(0).get("trackingNo");
					Intent intent = new Intent(NewDingDanXiangQingActivity.this, WuLiuXiangQingActivity.class);
					intent.putExtra("deliveryCorp", deliveryCorp);
					intent.putExtra("deliveryCorpCode", deliveryCorpCode);
					intent.putExtra("deliveryCorpUrl",deliveryCorpUrl);
					intent.putExtra("trackingNo",trackingNo);
					startActivity(intent);
				}else {
					Intent intent = new Intent(NewDingDanXiangQingActivity.this, WuLiuXuanZeActivity.class);
					intent.putExtra("sn",sn);
					startActivity(intent);
				}

				break;
			case R.id.newdingdan_relative_daifukuan_quzhifu:
				// Starts payment with the sn from the detail reply and "Hui" as the dingdan extra.
				Intent intent = new Intent(NewDingDanXiangQingActivity.this, PaymentActivity.class);
				intent.putExtra("sn",sn);
				intent.putExtra("dingdan","Hui");
				startActivity(intent);
				break;
			case R.id.newdingdan_relative_daifukuan_quxaiodingdan:
				type = "取消";
				// Only records the action and opens the dialog; the request is sent from
				// callBackByTel after the user accepts.
				DialogManager.showPopupDialog(NewDingDanXiangQingActivity.this, "确定取消该订单", NewDingDanXiangQingActivity.this);
				System.out.println("所有取消");
					break;
			case R.id.newdingdan_relative_shanchu_button:
				type = "删除";
				DialogManager.showPopupDialog(NewDingDanXiangQingActivity.this, "确定删除该订单", NewDingDanXiangQingActivity.this);
				System.out.println("所有取消");
				break;
			case R.id.newdingdan_relative_tuikuan_button:
				PiLiangTuiKuan();
				break;
			case R.id.newdingdan_relative_querenshouhuo_button:
				// Receipt confirmation is refused while any item still has an unfinished
				// after-sale request, as decided by ShouHouDan.
				if(ShouHouDan()){
					type = "收货";
					DialogManager.showPopupDialog(NewDingDanXiangQingActivity.this, "确定您已收到货", NewDingDanXiangQingActivity.this);
				}else {
					MyToast.showToast(NewDingDanXiangQingActivity.this, "当前有未完成的售后单", 0, 1, R.drawable.tanhao);
				}

				break;
			case R.id.newdingdan_relative_querenshouhuo_quhuoma://取货码
			case R.id.newdingdan_relative_shanchu_quhuoma://取货码
				// Both pickup-code buttons share this case and need a non-empty pickCode from the
				// last detail load.
				if(pickCode.equals("")){
					MyToast.showToast(NewDingDanXiangQingActivity.this, "暂无取货码", 0, 1, R.drawable.tanhao);
				}else{
					Intent intent1 = new Intent(NewDingDanXiangQingActivity.this, QuHuoMaActivity.class);
					intent1.putExtra("pickCode",pickCode);
					startActivity(intent1);
				}
				break;
			}
		}
	}
	/**
	 * 商品列表某一项点击事项
	 */
	protected View.OnClickListener liste = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The row buttons carry their list position as an Integer tag, and any other tag value
			// is ignored.
			Object o = view.getTag();//获取position的值
				switch (view.getId()) {
					case R.id.neworderdetails_relative2_shenqingshouhou://订单售后
						if (o != null && o instanceof Integer) {
							int position = (int) o;
							Log.d(TAG, "申请售后: "+position);
							String thumbnail = (String) mList.get(position).get("thumbnail");
							String fullName = mList.get(position).get("fullName");
							String orderItemId = mList.get(position).get("orderItemId");
							String isRefundsAppl = mList.get(position).get("isRefundsAppl");
							// An item that already has a request opens that request by
							// refundsApplId; otherwise a new after-sale flow starts with the
							// item's image, name, id and wanChengType.
							if(isRefundsAppl.equals("true")){
								String refundsApplId = mList.get(position).get("refundsApplId");
								Intent intent = new Intent(NewDingDanXiangQingActivity.this, ShouHouXiangQingActivity.class);
								intent.putExtra("ID", refundsApplId);
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(NewDingDanXiangQingActivity.this, XuanZeLeiXingActivity.class);
								intent.putExtra("thumbnail", thumbnail);
								intent.putExtra("fullName", fullName);
								intent.putExtra("orderItemIds", orderItemId);
								intent.putExtra("wanChengType", wanChengType);
								startActivity(intent);
							}
						}
					break;
					case R.id.neworderdetails_relative2_tuikuan://订单退款
						if(o != null && o instanceof Integer){
							int position = (int) o;
							Log.d(TAG, "退款: "+position);
							String orderItemId = mList.get(position).get("orderItemId");
							String isRefundsAppl =mList.get(position).get("isRefundsAppl");
							// Same split for refunds: an existing request opens its detail,
							// otherwise the refund form opens for this single item with empty ID
							// and xianShi "false".
							if(isRefundsAppl.equals("true")){
								String refundsApplId = mList.get(position).get("refundsApplId");
								Intent intent = new Intent(NewDingDanXiangQingActivity.this, ShouHouXiangQingActivity.class);
								intent.putExtra("ID", refundsApplId);
								startActivity(intent);
							}
							else {
								Intent intent = new Intent(NewDingDanXiangQingActivity.this, TuiKuanShouHouActivity.class);
								intent.putExtra("type", "申请退款");
								intent.putExtra("yeMian", "new");
								intent.putExtra("orderItemIds", orderItemId);
								intent.putExtra("ID", "");
								intent.putExtra("xianShi", "false");
								startActivity(intent);
							}
						}
					break;
				}




		}
	};


	/**
	 * Main-thread handler used only for the countdown ticks; posting update_thread with a
	 * one-second delay each time produces the steady tick.
	 */
	Handler handler = new Handler();
	Runnable update_thread = new Runnable() {

		@Override
		public void run() {
			// Decrements before testing, so the tick that brings leftTime to 0 or below takes the
			// reload branch instead of showing "0 seconds".
			leftTime--;
			Log.d(TAG, "leftTime: " + leftTime);
			if (leftTime > 0) {
				// The text depends on the statuses from the last load: unpaid orders get the
				// hours-and-minutes auto-close text, and shipped or partly shipped, paid or partly
				// paid, confirmed orders get the days text; any other state keeps ticking without
				// changing text.
				if (paymentStatus.equals("unpaid") && orderStatus.equals("unconfirmed")) {
					String str = formatLongToTimeStr(leftTime);
					textViewFuKuanTime.setText(str+"自动关闭");
				} else if ((shippingStatus.equals("partialShipment") || shippingStatus.equals("shipped")) && (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid")) && orderStatus.equals("confirmed")) {
					String str = formatLongToDayStr(leftTime);
					textViewFaHuoTime.setText(str+"自动确认");
				}
				handler.postDelayed(this, 1000);
			}
			else{
				// The reload is asynchronous and its reply is parsed by hand on this same main
				// thread only after run returns, so mList is cleared before the new rows are
				// appended even though the clear comes after the request.
				ShuJu();
				mList.clear();
				Message message = new Message();
				message.what = 1;
				handlerStop.sendMessage(message);
			}
		}
	};
	/**
	 * Zeroes leftTime and removes any pending tick once the countdown has expired.
	 */
	final Handler handlerStop = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				leftTime = 0;
				handler.removeCallbacks(update_thread);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Seconds left in the countdown, set from the detail reply, decremented by update_thread and
	 * zeroed by handlerStop and onDestroy.
	 */
	private long leftTime;//倒计时总时间(秒)
	String strtime = "";  //存放拼接日期
	/**
	 * 未付款的倒计时（xx小时xx分）
	 * @param time
	 * @return
	 */
	public String formatLongToTimeStr(Long time) {
		// Splits seconds into hours, minutes and seconds and keeps only the two largest parts. For
		// example 3725 gives minute 62 and second 5, then hour 1 and minute 2, so the result is
		// "剩余1小时2分"; 45 gives "剩余45秒", and 600 gives "剩余10分".
		int hour = 0;
		int minute = 0;
		int second = time.intValue();
		if (second > 60) {
			minute = second / 60;         //取整
			second = second % 60;         //取余
		}
		if (minute > 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		if (hour == 0) {
			if (minute == 0) {
				strtime = "剩余" + second + "秒";
			}
			else{
				strtime = "剩余" + minute + "分";
			}
		} else {
			strtime = "剩余" + hour + "小时" + minute + "分";
		}
		return strtime;
	}
	/**
	 * 运送的倒计时（xx天xx时xx分）
	 * @param time
	 * @return
	 */
	String strDayTime = "";  //存放拼接日期
	/**
	 * Splits seconds into days, hours, minutes and seconds by subtracting the larger units. For
	 * example 90061 gives d 1, h 25 minus 24 = 1, m 1501 minus 1440 minus 60 = 1 and s 1, so the
	 * text is "剩余1天1小时1分"; seconds are only shown when all larger parts are zero.
	 */
	public String formatLongToDayStr(Long time) {
		long d = 0l;
		long h = 0l;
		long m = 0l;
		long s = time.longValue();
		d = time / (24 * 3600);  // 天
		h = time / (60 * 60) - (24 * d);  //小时
		m = time / 60 - 24 * 60 * d - 60 * h; //分钟
		s = time - 24 * 60 * 60 * d - 60 * 60 * h - 60 * m; //秒
		if (d == 0) {
			if (h == 0) {
				if (m == 0) {
					strDayTime = "剩余" + s + "秒";
				} else {
					strDayTime = "剩余" + m + "分";
				}

			} else {
				strDayTime = "剩余" + h + "小时" + m + "分";
			}
		}
		else{
			strDayTime = "剩余" + d + "天" + h + "小时" + m + "分";
		}
		return strDayTime;
	}

	/**
	 * 售后单完成提示
	 * @return
	 */
	public boolean ShouHouDan(){
		// Returns false at the first row that has a request whose handleStatus is not "complete";
		// rows without a request and an empty list both give true.
		for(int i= 0; i< mList.size();i++){
			String isRefundsAppl = mList.get(i).get("isRefundsAppl");
			if(isRefundsAppl.equals("true")){
                String handleStatus = mList.get(i).get("handleStatus");
                if(!handleStatus.equals("complete")){
                	return false;
                }
			}
		}
		return true;
	}
/**
 * 网络访问详情数据
 */
	private void ShuJu(){
		// Both callbacks run on OkHttp's thread and only build a Message for hand with what 1; the
		// body is passed on whatever its HTTP status, so a non-JSON body ends in the parser's
		// JSONException branch.
		Log.d(TAG, "ShuJu: https://app.mall.example/member/order/orderDetail.jhtml?sn="+dingDanHao);
		OkHttpJson.doGet("https://app.mall.example/member/order/orderDetail.jhtml?sessionId="+ sessionId+"&sn="+dingDanHao, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 1;
				hand.sendMessage(msg);
			}
		});
	}
	/**
	 * 取消订单
	 */
	private void Cancel(){
		// Cancel sends the order number under the key "sns", unlike delete and receipt, which use
		// "sn"; the reply arrives as what 2.
		CancelParams.put("sessionId", sessionId);
		CancelParams.put("sns", dingDanHao);
		Log.d(TAG, "Cancel: https://app.mall.example/shopping/order/cancel.jhtml?sns=" + dingDanHao);
		OkHttpJson.doPost("https://app.mall.example/shopping/order/cancel.jhtml?", CancelParams, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 2;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 2;
				hand.sendMessage(msg);
			}
		});
	}
	/**
	 * 删除订单
	 */
	private void Delete(){
		// Posts the delete with the session id and order number; the reply arrives as what 3.
		DeleteParams.put("sessionId", sessionId);
		DeleteParams.put("sn", dingDanHao);
		Log.d(TAG, "Delete: https://app.mall.example/shopping/order/delete.jhtml?sn=" + dingDanHao);
		OkHttpJson.doPost("https://app.mall.example/shopping/order/delete.jhtml?", DeleteParams, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 3;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 3;
				hand.sendMessage(msg);
			}
		});
	}
	/**
	 * 确认收货
	 */
	private void ShouHuo(){
		// Posts the receipt confirmation; the reply arrives as what 4 and closes the screen on
		// success.
		ShouHuoParams.put("sessionId", sessionId);
		ShouHuoParams.put("sn", dingDanHao);
		Log.d(TAG, "ShouHuo: https://app.mall.example/member/order/complete.jhtml?sn=" + dingDanHao);
		OkHttpJson.doPost("https://app.mall.example/member/order/complete.jhtml", ShouHuoParams, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 4;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 4;
				hand.sendMessage(msg);
			}
		});
	}
	/**
	 * 物流接口
	 */
	private void WuLiu(){
		// Reads the first shipment, so wuLiuList must hold at least one entry. The request URL is
		// the carrier's deliveryCorpUrl followed directly by its code, then "&nu=" and the
		// tracking number; the reply arrives as what 5.
		String deliveryCorp = (String) wuLiuList.get(0).get("deliveryCorpCode");
		String deliveryCorpUrl = (String) wuLiuList.get(0).get("deliveryCorpUrl");
		String nu = (String) wuLiuList.get(0).get("trackingNo");
		Log.d(TAG, "WuLiu: " + deliveryCorpUrl + deliveryCorp + "&nu=" + nu);

		OkHttpJson.doHeaderGet(deliveryCorpUrl + deliveryCorp + "&nu="+nu, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 5;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 5;
				hand.sendMessage(msg);
			}
		});

	}
	/**
	 * Asks for the refundable items of the order by sn, so the detail must have loaded first; the
	 * reply arrives as what 6.
	 */
	private void PiLiangTuiKuan(){
		Params.put("sessionId",sessionId);
		Params.put("sn",sn);
		Log.d(TAG, "ShuJu: https://app.mall.example/member/customer/orderItems.jhtml?sn=" + sn);
		OkHttpJson.doPost("https://app.mall.example/member/customer/orderItems.jhtml", Params, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 6;
				hand.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 6;
				hand.sendMessage(msg);
			}
		});
	}
	/**
	 * Appends one map per shipment with its carrier fields and a list of shipped items (productSn,
	 * productName, quantity). The list is not cleared first, and if a key is missing, shipments
	 * already added stay while the failing one is dropped and a toast is shown.
	 */
	private void WuLiuDanHao(JSONArray jsonArray){
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject wuLiuObject = jsonArray.getJSONObject(i);
				Map<String, Object> wuLiuMap = new HashMap<String, Object>();
				List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				wuLiuMap.put("deliveryCorp", wuLiuObject.getString("deliveryCorp"));
				wuLiuMap.put("deliveryCorpCode", wuLiuObject.getString("deliveryCorpCode"));
				wuLiuMap.put("deliveryCorpUrl", wuLiuObject.getString("deliveryCorpUrl"));
				wuLiuMap.put("trackingNo", wuLiuObject.getString("trackingNo"));
				JSONArray jsonArray1 = wuLiuObject.getJSONArray("shippingItems");
				for (int j = 0; j < jsonArray1.length(); j++) {
					JSONObject shangPinObject = jsonArray1.getJSONObject(j);
					HashMap<String, String> shangpinMap = new HashMap<String, String>();
					shangpinMap.put("productSn", shangPinObject.getString("productSn"));
					shangpinMap.put("productName", shangPinObject.getString("productName"));
					shangpinMap.put("quantity", shangPinObject.getString("quantity"));
					list.add(shangpinMap);
				}
				wuLiuMap.put("shippingItems",list);
				wuLiuList.add(wuLiuMap);
			}
		} catch (JSONException e) {
			MyToast.showToast(NewDingDanXiangQingActivity.this, "物流获取失败，请联系客服", 0, 1, R.drawable.tanhao);
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so that no pending tick runs after the activity is destroyed.
		super.onDestroy();
		leftTime = 0;
		handler.removeCallbacks(update_thread);
	}
	/**
	 * 重写back
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports result 1 after a cancel done here and 0 otherwise, then finishes the screen
		// itself before passing the key event on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(str.equals("取消")){
				setResult(1);
				finish();
			}
			else{
				setResult(0);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
