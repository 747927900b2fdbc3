/*
 * Loads one electricity card's account for the product id passed in the intent, shows the holder
 * name, meter number and unit price, and lets the user enter an amount to place a direct-buy
 * order. Both network calls run through OkHttp callbacks on a background thread, which never touch
 * views. Instead they post a Message to the activity's handler, with what=1 for the account lookup
 * and what=2 for the order. The account response fills the ids field, which the order request and
 * the confirmation screen then reuse. A successful order opens ConfirmOrderActivity with
 * receiverId and ids and closes this screen.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianKaActivity extends Activity {

    private static String TAG = "DianKaActivity";
    private RelativeLayout relativeLayoutHui, relativeLayoutJiLu;
    private Button button;
    private EditText editText;
    private TextView textViewHuiMing, textViewBiaohao, textViewDanJia, textViewDianHua, textViewTitle;
    private String Name = "";
    /**
     * Holds the id of the first entry in the account response's products array; it stays an empty
     * string until that response has been handled, and it is sent as both the order parameter and
     * the intent extra.
     */
    private String ids = "";
    /**
     * sessionId and isNativePay come from shared preferences with an empty-string default;
     * ProductId is the intent extra, null when the caller did not supply it.
     */
    String sessionId, isNativePay, ProductId;
    /**
     * One map is reused for every order request; each JiaoFei call overwrites the same four keys,
     * so values from the previous request never linger.
     */
    Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dianka);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        isNativePay = MyApp.sharepreferences.getString("isNativePay", "");
        Intent intent = getIntent();
        ProductId = intent.getStringExtra("ProductId");
        // Views are looked up before the request starts so the handler has targets when the result
        // arrives.
        initial();
        ShuJu();
    }

    private void initial() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.dianka_hui);
        relativeLayoutJiLu = (RelativeLayout) findViewById(R.id.dianka_jilu);
        button = (Button) findViewById(R.id.dianka_button);
        editText = (EditText) findViewById(R.id.dianka_edittext);
        textViewHuiMing = (TextView) findViewById(R.id.dainka_name);
        textViewBiaohao = (TextView) findViewById(R.id.dainka_biaohao);
        textViewDanJia = (TextView) findViewById(R.id.dainka_danjia);
        textViewDianHua = (TextView) findViewById(R.id.dianka_kefu);
        textViewTitle = (TextView) findViewById(R.id.dianka_title);
        // Built as HTML so that the label and the number can show in two colours within one
        // TextView.
        String strtext = "<font color='#48586c'>客服热线： </font>" +
                "<font color='#0a7abf'>010-12345678</font>";
        textViewDianHua.setText(Html.fromHtml(strtext));
        // A separate listent instance is attached to each view; the instances keep no state and
        // choose their action by the clicked view's id.
        relativeLayoutHui.setOnClickListener(new listent());
        relativeLayoutJiLu.setOnClickListener(new listent());
        button.setOnClickListener(new listent());
        textViewDianHua.setOnClickListener(new listent());
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so every case below can update views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The failure callbacks put this exact text into obj, so the string works as
                    // the failure marker; any other value is treated as a response body.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(DianKaActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + result);
                            JSONObject object = new JSONObject(result);
                            String type = object.getString("type");
                            if (type.equals("success")) {
                                textViewHuiMing.setText(object.getString("name"));
                                textViewBiaohao.setText(object.getString("meter"));
                                JSONArray array = object.getJSONArray("products");
                                // Only the first product is used; an empty products array throws
                                // JSONException and falls into the catch, which shows the
                                // account-error toast.
                                JSONObject object1 = array.getJSONObject(0);
                                textViewDanJia.setText(object1.getString("price") + "元/度");
                                ids = object1.getString("id");
                            } else {
                                String content = object.getString("content");
                                MyToast.showToast(DianKaActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(DianKaActivity.this, "获取电卡信息错误，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(DianKaActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + result);
                            JSONObject object = new JSONObject(result);
                            String type = object.getString("type");
                            // content is read before the type check, so a response without content
                            // goes to the catch even when its type is success.
                            String content = object.getString("content");
                            if (type.equals("success")) {
                                String id = object.getString("receiverId");
                                Intent intent = new Intent(DianKaActivity.this, ConfirmOrderActivity.class);
                                intent.putExtra("receiverId", id);
                                intent.putExtra("ids", ids);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so going back
                                // from the confirmation screen skips it.
                                finish();
                            } else {
                                MyToast.showToast(DianKaActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(DianKaActivity.this, "创建电卡订单错误，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    private void ShuJu() {
        Log.d(TAG, "ShuJu: https://app.service.example/paymentProject/electricPay.jhtml?id=" + ProductId);
        // The query string is built by plain concatenation, and both callbacks post what=1, so
        // success and failure meet in one handler branch.
        OkHttpJson.doGet("https://app.service.example/paymentProject/electricPay.jhtml?sessionId=" +
                sessionId + "&id=" + ProductId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The whole body is read here on the OkHttp thread; the HTTP status is not
                // checked, so only the JSON content decides between success and error.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    private void JiaoFei(String money) {
        params.put("sessionId", sessionId);
        params.put("ids", ids);
        // Quantity is fixed at 1; the amount the user typed travels in amounts.
        params.put("quantity", "1");
        params.put("amounts", money);
        Log.d(TAG, "JiaoFei: https://app.service.example/cart/directBuy.jhtml?");
        Log.d(TAG, "JiaoFei: ids=" + ids + ", amounts=" + money);
        OkHttpJson.doPost("https://app.service.example/cart/directBuy.jhtml?", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
                Message message = new Message();
                message.obj = "网络异常，请重试";
                // Tagged 2 so that the handler takes the order branch rather than the account
                // branch.
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    class listent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dianka_hui:
                    finish();
                    break;
                case R.id.dianka_jilu:
                    Intent intent = new Intent(DianKaActivity.this, DianKaJiLuActivity.class);
                    startActivity(intent);
                    break;
                case R.id.dianka_button:
                    String money = editText.getText().toString();
                    // The amount is rejected when it is empty or below 100; for example, "80"
                    // shows the minimum toast, while "100" goes on to JiaoFei.
                    if (money.equals("")) {
                        MyToast.showToast(DianKaActivity.this, "请输入购电金额", 0, 1, R.drawable.tanhao);
                    } else if (Integer.parseInt(money) < 100) {
                        MyToast.showToast(DianKaActivity.this, "输入金额不能小于100", 0, 1, R.drawable.tanhao);
                    } else {
                        JiaoFei(money);
                    }
                    break;
                case R.id.dianka_kefu:
                    // A confirmation dialog appears first; only its callBackByTel callback starts
                    // ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
                    // doBackByTel does nothing.
                    DialogManager.showPopupDialog(DianKaActivity.this, "确定拨打: 01012345678",
                            new DialogManager.ContactInterface() {
                                @Override
                                public void callBackByTel() {
                                    Intent intent = new Intent(Intent.ACTION_CALL,
                                            Uri.parse("tel:01012345678"));
                                    startActivity(intent);
                                }

                                @Override
                                public void doBackByTel(int flag) {
                                }
                            });
                    break;
                default:
            }
        }
    }
}
