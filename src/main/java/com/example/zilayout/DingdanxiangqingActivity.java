/*
 * Shows the details of one order, identified by the "dingdanhao" extra, and lets the user request
 * an invoice for it. onCreate reads the session id, binds the views in initial, then ShuJu sends
 * the GET request. The OkHttp callback passes either the response body or a fixed network-error
 * text to handler with what = 1. handler parses the JSON, calls shezhi to fill the header and
 * invoice rows, and turns the order items into mList for OrderDetailsAdapter. The invoice button
 * opens InvoiceActivity with request code 1, and an empty "type_title" coming back clears mList
 * and reloads the order.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.OrderDetailsAdapter;
import com.example.app.MyApp;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanxiangqingActivity extends Activity {
    /**
     * Tag used for every Log.d call in this activity.
     */
    private static String TAG = "DingdanxiangqingActivity";
    String email;
    RelativeLayout image_tupian;
    TextView text_mingcheng, text_danjian, text_shuliang, text_jine, text_dingdanhao,
            text_riqi, text_zhuangtai, text_dianhua, text_wuliu, text_name, text_fapiaobiaoti,
            text_fapiaoshuihao, text_fapiaocontent, text_fapiaoemail;
    /**
     * Only dingdanhao and zhuangtai are assigned in the code shown; zhuangtai holds the raw
     * "isExpired" text from the response.
     */
    String dingdanhao, mingcheng, danjian, shuliang, jine, riqi, zhuangtai, dianhua, name, tupian;
    String sessionId;
    WebView webview;
    RelativeLayout relativeLayoutHui, relative_fapiao, relative_fapiaotitle,
            relative_fapiaoshuihao, relative_fapiaocontent, relative_fapiaoemail;
    Mylistview listview;
    Button button;
    OrderDetailsAdapter adapter;
    /**
     * One map per order item, with keys price, thumbnail, name, quantity and productType. handler
     * only ever appends, so the list must be cleared before a reload or items would show twice.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    String ty_title;
    /**
     * Request code for the invoice screen. onActivityResult checks for the literal 1, so the two
     * must stay equal.
     */
    private int code = 1;
    /**
     * title, content, taxNo and type hold the invoice fields of the latest response and are read
     * only inside shezhi.
     */
    String title;
    String content;
    String taxNo;
    String type;
    /**
     * The "amountPaid" text exactly as received. shezhi sets it and the invoice button listener
     * parses it, so it has no value until a successful response has been handled.
     */
    String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingdanxiangqing);
        // Falls back to an empty string when no session id is stored, and is then sent as an empty
        // query value.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        // The order number is used twice: as the "sn" query value in ShuJu and as the "sn" extra
        // passed to InvoiceActivity.
        dingdanhao = getIntent().getStringExtra("dingdanhao");
        // Views are bound before the request starts so that handler and shezhi find their fields
        // set when the response arrives.
        initial();
        ShuJu();
    }

    /**
     * Binds the header text views, the invoice rows and the invoice button, and sets the two click
     * listeners. Only shezhi changes the visibility of the button and the invoice rows.
     */
    private void initial() {
        text_name = (TextView) findViewById(R.id.dingdanxaingqing_goumairen2);
        text_dianhua = (TextView) findViewById(R.id.dingdanxaingqing_dianhua2);
        text_jine = (TextView) findViewById(R.id.dingdanxaingqing_dingdanjine2);
        text_dingdanhao = (TextView) findViewById(R.id.dingdanxaingqing_dingdanhao2);
        text_riqi = (TextView) findViewById(R.id.dingdanxaingqing_riqi2);
        text_zhuangtai = (TextView) findViewById(R.id.dingdanxaingqing_zhunagtai2);
        text_fapiaobiaoti = (TextView) findViewById(R.id.dingdanxaingqing_biaoti2);
        text_fapiaoshuihao = (TextView) findViewById(R.id.dingdanxaingqing_shuihao2);
        text_fapiaocontent = (TextView) findViewById(R.id.dingdanxaingqing_content2);
        text_fapiaoemail = (TextView) findViewById(R.id.dingdanxaingqing_email2);
        relative_fapiao = (RelativeLayout) findViewById(R.id.dingdanxaingqing_fapiao);
        relative_fapiaotitle = (RelativeLayout) findViewById(R.id.dingdanxaingqing_fapiaotitle);
        relative_fapiaoshuihao = (RelativeLayout) findViewById(R.id.dingdanxaingqing_fapiaoshuihao);
        relative_fapiaocontent = (RelativeLayout) findViewById(R.id.dingdanxaingqing_fapiaocontent);
        relative_fapiaoemail = (RelativeLayout) findViewById(R.id.dingdanxaingqing_fapiaoemail);
        button = (Button) findViewById(R.id.dingdanxaingqing_shenqing);

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.dingdanxiangqing_hui);
        listview = (Mylistview) findViewById(R.id.dingdanxiangqing_listview);

        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the stored amount, so "12.50" becomes 12.5 and opens the invoice screen,
                // while "0.00" becomes 0.0 and shows the zero-payment toast instead.
                if (Double.valueOf(price) > 0) {
                    Intent intent = new Intent(DingdanxiangqingActivity.this, InvoiceActivity.class);
                    intent.putExtra("sn", dingdanhao);
                    // Started for a result so that onActivityResult can reload the order after an
                    // invoice is requested.
                    startActivityForResult(intent, code);
                } else {
                    MyToast.showToast(DingdanxiangqingActivity.this, "实付款为0不可开具发票", 0, 1, R.drawable.tanhao);
                }

            }
        });

    }

    private void ShuJu() {
        // The logged URL leaves out sessionId, while the URL actually requested below includes it.
        Log.d(TAG, "ShuJu: " + "https://app.shop.example/member/order/orderDetail.jhtml?sn=" + dingdanhao);
        // Neither callback touches a view. Both hand a String to handler with what = 1, so all
        // parsing and UI work runs on the thread that owns handler.
        OkHttpJson.doGet("https://app.shop.example/member/order/orderDetail.jhtml?sessionId=" + sessionId + "&sn=" + dingdanhao,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        // This fixed text also acts as the failure marker that handleMessage
                        // compares against.
                        message.obj = "网络异常，请重试";
                        message.what = 1;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        // Reads the whole body as a String. The HTTP status code is not checked,
                        // so any body goes on to JSON parsing.
                        message.obj = response.body().string();
                        message.what = 1;
                        handler.sendMessage(message);


                    }
                }

        );
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates it. This field
     * is set while the activity is constructed on the main thread, so handleMessage can update
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Matches the marker text from onFailure and only shows a toast; the current views
                // and list stay as they are.
                if (msg.obj.equals("网络异常，请重试")) {
                    MyToast.showToast(DingdanxiangqingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                } else {
                    try {
                        String jieguo = (String) msg.obj;
                        Log.d(TAG, "ShuJu: " + jieguo);
                        JSONObject jsonObject = new JSONObject(jieguo);
                        // getString throws JSONException when "type" is missing, which leads to
                        // the catch block and the "contact support" toast.
                        String type = jsonObject.getString("type");
                        if (type.equals("success")) {
                            // "orderDetail" holds the order fields, and its nested "orderLogs"
                            // supplies the creation date. shezhi runs before the item loop and
                            // catches its own errors, so the header is filled even if the items
                            // then fail to parse.
                            JSONObject jsonObject3 = jsonObject.getJSONObject("orderDetail");
                            JSONObject jsonObject1 = jsonObject3.getJSONObject("orderLogs");
                            shezhi(jsonObject3, jsonObject1);
                            JSONArray jsonArray = jsonObject3.getJSONArray("orderItem");
                            // Each element of "orderItem" adds one map. For example, a two-item
                            // order appends two maps, and a missing key in any element stops the
                            // loop at that element.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject_object = jsonArray.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("price", jsonObject_object.getString("price"));
                                map.put("thumbnail", jsonObject_object.getString("thumbnail"));
                                map.put("name", jsonObject_object.getString("name"));
                                map.put("quantity", jsonObject_object.getString("quantity"));
                                map.put("productType", jsonObject_object.getString("productType"));
                                mList.add(map);
                            }
                            // A new adapter is built on every success, wrapping the same mList
                            // instance.
                            adapter = new OrderDetailsAdapter(DingdanxiangqingActivity.this, mList);
                            listview.setAdapter(adapter);

                        } else {
                            // For a non-success reply, the server's "content" text is shown as the
                            // toast message.
                            String content = jsonObject.getString("content");
                            MyToast.showToast(DingdanxiangqingActivity.this, content, 0, 1, R.drawable.tanhao);
                        }
                    } catch (JSONException e) {
                        MyToast.showToast(DingdanxiangqingActivity.this, "订单详情获取失败，请联系客服", 0, 1, R.drawable.tanhao);

                        e.printStackTrace();
                    }

                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data Intent means the invoice screen returned no result, so nothing is reloaded.
        if (data == null) {
            return;
        }
        ty_title = data.getStringExtra("type_title");
        if (requestCode == 1) {
            System.out.println("///////////" + ty_title);
            // Only an empty "type_title" triggers a reload. Clearing mList first keeps the
            // appending handler from duplicating the items.
            if (ty_title.equals("")) {
                mList.clear();
                ShuJu();
            }

        }
    }

    /**
     * jsonObject is "orderDetail" and jsonObject1 is "orderLogs". Any "isExpired" value other than
     * "false" shows the expired label. Otherwise orderStatus chooses the label, and only
     * "confirmed" or "completed" can show invoice UI. That happens when "isProvideInvoices" is
     * "true", the paid amount is above 0 and "paymentStatus" is "paid". If "isInvoice" is then
     * "false" the request button is shown; otherwise the existing invoice is shown read-only.
     */
    public void shezhi(JSONObject jsonObject, JSONObject jsonObject1) {
        try {
            text_dianhua.setText(jsonObject.getString("mobile"));
            text_dingdanhao.setText(jsonObject.getString("sn"));
            // Stored in the field before display so the invoice button listener can check it
            // later. The amount is shown with the "元" suffix.
            price = jsonObject.getString("amountPaid");
            text_jine.setText(price + "元");
            text_name.setText(jsonObject.getString("purchaser"));
            text_riqi.setText(jsonObject1.getString("create"));
            zhuangtai = jsonObject.getString("isExpired");
            // The comparison is on text; org.json getString turns a boolean false into "false".
            if (zhuangtai.equals("false")) {
                String orderStatus = jsonObject.getString("orderStatus");
                // An unconfirmed order only gets the unpaid label and no invoice UI.
                if (orderStatus.equals("unconfirmed")) {
                    text_zhuangtai.setText("订单未支付");
                } else if (orderStatus.equals("confirmed")) {
                    text_zhuangtai.setText("订单已确认");
                    String paymentStatus = jsonObject.getString("paymentStatus");
                    String amountPaid = jsonObject.getString("amountPaid");
                    String isProvideInvoices = jsonObject.getString("isProvideInvoices");
                    // This local price hides the field of the same name. For example, amountPaid
                    // "0" gives 0.0, which fails the check below, so neither the button nor the
                    // invoice rows appear.
                    double price = Double.valueOf(amountPaid);
                    if (isProvideInvoices.equals("true") && price > 0 && paymentStatus.equals("paid")) {
                        // No invoice issued yet, so the request button is shown and the invoice
                        // section stays in its layout state.
                        if (jsonObject.getString("isInvoice").equals("false")) {
                            button.setVisibility(View.VISIBLE);
                        } else {
                            title = jsonObject.getString("invoiceTitle");
                            content = jsonObject.getString("invoiceContent");
                            taxNo = jsonObject.getString("taxNo");
                            type = jsonObject.getString("invoiceType");
                            relative_fapiao.setVisibility(View.VISIBLE);
                            button.setVisibility(View.GONE);
                            // A title of "个人" shows only the title and content rows. Any other
                            // title is treated as an organisation: its name is shown after the
                            // type prefix and the tax number row is also shown.
                            if (title.equals("个人")) {
                                // Only "paper" counts as a paper invoice. Any other type is
                                // treated as electronic, which reads "mail" and shows the email
                                // row.
                                if (type.equals("paper")) {
                                    text_fapiaobiaoti.setText("普通-个人");
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                } else {
                                    email = jsonObject.getString("mail");
                                    text_fapiaobiaoti.setText("电子-个人");
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                    relative_fapiaoemail.setVisibility(View.VISIBLE);
                                    text_fapiaoemail.setText(email);
                                }
                                relative_fapiaocontent.setVisibility(View.VISIBLE);
                                // "category" selects the category label, and any other value falls
                                // back to the item-detail label.
                                if (content.equals("category")) {
                                    text_fapiaocontent.setText("商品类别");
                                } else {
                                    text_fapiaocontent.setText("商品明细");
                                }
                            } else {
                                // For example, title "X" with type "paper" shows "普通-X", and with
                                // any other type shows "电子-X" plus the email row.
                                if (type.equals("paper")) {
                                    text_fapiaobiaoti.setText("普通-"+title);
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                } else {
                                    email = jsonObject.getString("mail");
                                    text_fapiaobiaoti.setText("电子-"+title);
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                    relative_fapiaoemail.setVisibility(View.VISIBLE);
                                    text_fapiaoemail.setText(email);
                                }
                                relative_fapiaoshuihao.setVisibility(View.VISIBLE);
                                relative_fapiaocontent.setVisibility(View.VISIBLE);
                                // The tax number row is shown only on the non-personal branch.
                                text_fapiaoshuihao.setText(taxNo);
                                if (content.equals("category")) {
                                    text_fapiaocontent.setText("商品类别");
                                } else {
                                    text_fapiaocontent.setText("商品明细");
                                }
                            }
                        }
                    }
                } else if (orderStatus.equals("completed")) {
                    text_zhuangtai.setText("订单已完成");
                    String paymentStatus = jsonObject.getString("paymentStatus");
                    String amountPaid = jsonObject.getString("amountPaid");
                    String isProvideInvoices = jsonObject.getString("isProvideInvoices");
                    double price = Double.valueOf(amountPaid);
                    if (isProvideInvoices.equals("true") && price > 0 && paymentStatus.equals("paid")) {
                        if (jsonObject.getString("isInvoice").equals("false")) {
                            button.setVisibility(View.VISIBLE);
                        } else {
                            title = jsonObject.getString("invoiceTitle");
                            content = jsonObject.getString("invoiceContent");
                            taxNo = jsonObject.getString("taxNo");
                            type = jsonObject.getString("invoiceType");
                            relative_fapiao.setVisibility(View.VISIBLE);
                            button.setVisibility(View.GONE);
                            if (title.equals("个人")) {
                                if (type.equals("paper")) {
                                    text_fapiaobiaoti.setText("普通-个人");
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                } else {
                                    email = jsonObject.getString("mail");
                                    text_fapiaobiaoti.setText("电子-个人");
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                    relative_fapiaoemail.setVisibility(View.VISIBLE);
                                    text_fapiaoemail.setText(email);
                                }
                                relative_fapiaocontent.setVisibility(View.VISIBLE);
                                if (content.equals("category")) {
                                    text_fapiaocontent.setText("商品类别");
                                } else {
                                    text_fapiaocontent.setText("商品明细");
                                }
                            } else {
                                if (type.equals("paper")) {
                                    text_fapiaobiaoti.setText("普通-"+title);
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                } else {
                                    email = jsonObject.getString("mail");
                                    text_fapiaobiaoti.setText("电子-"+title);
                                    relative_fapiaotitle.setVisibility(View.VISIBLE);
                                    relative_fapiaoemail.setVisibility(View.VISIBLE);
                                    text_fapiaoemail.setText(email);
                                }
                                relative_fapiaoshuihao.setVisibility(View.VISIBLE);
                                relative_fapiaocontent.setVisibility(View.VISIBLE);
                                text_fapiaoshuihao.setText(taxNo);
                                if (content.equals("category")) {
                                    text_fapiaocontent.setText("商品类别");
                                } else {
                                    text_fapiaocontent.setText("商品明细");
                                }
                            }
                        }
                    }
                } else if (orderStatus.equals("cancelled")) {
                    text_zhuangtai.setText("订单已取消");
                }
            } else {
                text_zhuangtai.setText("订单已过期");
            }
        } catch (JSONException e) {
            MyToast.showToast(DingdanxiangqingActivity.this, "订单详情解析失败，请联系客服", 0, 1, R.drawable.tanhao);
            e.printStackTrace();
        }
    }

}
