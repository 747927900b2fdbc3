/*
 * Shows the user's points balance and the entry points for coupon exchange, owned coupons, the
 * exchange record and the points rules. onCreate reads the session id, wires the views and
 * requests the exchange-zone settings once. onResume requests the balance each time the screen
 * becomes visible, so the balance is refreshed after returning from a page opened here. Both
 * requests answer on an OkHttp background thread, so each callback only packs the body, or the
 * fixed network-error text, into a Message: what=1 for the balance and what=2 for the settings.
 * handler then parses it on the main thread and fills the fields the click listener reads.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 积分
 */

public class JifenActivity extends Activity {

    private String TAG = "JifenActivity";
    private LinearLayout linearLayoutDuiHuan;
    private LinearLayout linearLayoutWoDe;
    private LinearLayout linearLayoutJiLu;
    private LinearLayout linearLayoutGuiZe;
    private RelativeLayout relativeLayoutHui;
    private TextView textViewJiFen;

    private String sessionId;
    /**
     * Points balance as text, set only by a successful balance reply; it is null until then and is
     * handed as-is to the exchange-record screen.
     */
    private String integral;
    /**
     * These three start as "" and the click listener treats "" as not loaded yet, so they must
     * never be set to null.
     */
    private String exchangeUrl = "";
    private String recordUrl = "";
    private String rule = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        // Falls back to "" when no session is stored; the empty value is still sent as the
        // sessionId query parameter.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        initial();
        // Settings are fetched once per creation, and the balance from onResume, which runs right
        // after, so both requests are in flight on first open and their replies can arrive in
        // either order.
        ZhuanQuJiFen();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one after onCreate.
        JiFen();
    }

    private void initial() {
        textViewJiFen = (TextView) findViewById(R.id.jifen_text2);

        linearLayoutDuiHuan = (LinearLayout) findViewById(R.id.jifen_linear1);
        linearLayoutWoDe = (LinearLayout) findViewById(R.id.jifen_linear2);
        linearLayoutJiLu = (LinearLayout) findViewById(R.id.jifen_linear3);
        linearLayoutGuiZe = (LinearLayout) findViewById(R.id.jifen_linear4);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.jifen_hui);

        // Each view gets its own listener instance; they hold no state and choose the action by
        // view id, so sharing one instance would behave the same.
        relativeLayoutHui.setOnClickListener(new listent());

        linearLayoutDuiHuan.setOnClickListener(new listent());
        linearLayoutWoDe.setOnClickListener(new listent());
        linearLayoutJiLu.setOnClickListener(new listent());
        linearLayoutGuiZe.setOnClickListener(new listent());
    }

    /**
     * Routes clicks by view id. The coupon and rule rows open a web page only when the settings
     * reply has filled their link; otherwise they show a failure toast.
     */
    class listent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.jifen_hui:
                    JifenActivity.this.finish();
                    break;
                case R.id.jifen_linear1:
                    // Still "" when the settings reply has not arrived yet, failed, or could not
                    // be parsed.
                    if (exchangeUrl.equals("")){
                        MyToast.showToast(JifenActivity.this, "兑换优惠券获取失败", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else {
                        Intent intent2 = new Intent(JifenActivity.this, WebviewActivity.class);
                        intent2.putExtra("name", "兑换优惠券");
                        intent2.putExtra("link", exchangeUrl + "?sessionId=" + sessionId);
                        startActivity(intent2);
                    }
                    break;
                case R.id.jifen_linear2:
                    if (recordUrl.equals("")){
                        MyToast.showToast(JifenActivity.this, "我的优惠券获取失败", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else {
                        Intent intent3 = new Intent(JifenActivity.this, WebviewActivity.class);
                        intent3.putExtra("name", "我的优惠券");
                        intent3.putExtra("link", recordUrl + "?sessionId=" + sessionId);
                        startActivity(intent3);
                    }
                    break;
                case R.id.jifen_linear3:
                    // Opens without any loaded check, so integral can still be null if the balance
                    // reply has not arrived.
                    Intent intent4 = new Intent(JifenActivity.this, DuihuanJiluActivity.class);
                    intent4.putExtra("integral",integral);
                    startActivity(intent4);
                    break;
                case R.id.jifen_linear4:
                    if (rule.equals("")){
                        MyToast.showToast(JifenActivity.this, "积分规则获取失败", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else{
                        Intent intent5 = new Intent(JifenActivity.this, WebviewActivity.class);
                        intent5.putExtra("name","积分规则");
                        // The rule link is passed as received, with no session parameter added.
                        intent5.putExtra("link",rule);
                        startActivity(intent5);
                    }
                    break;
            }
        }
    }

    /** 积分
     *
     */
    public void JiFen(){
        Log.d(TAG, "JiFen: https://app.shop.example/integral/integral.jhtml");
        // Tag what=1 lets handler route this reply to the balance branch.
        OkHttpJson.doGet("https://app.shop.example/integral/integral.jhtml?sessionId="+sessionId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: WuYeFuWu");
                Message message = new Message();
                // handler tells a failure from a reply by comparing obj with this exact text, so
                // both strings must stay identical.
                message.obj= "网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // string() reads the whole body here on the background thread; views cannot be
                // touched from this thread, which is why the text goes through handler.
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);

            }

        });
    }


    /** 专区积分
     *
     */
    public void ZhuanQuJiFen(){
        Log.d(TAG, "ZhuanQuJiFen: https://app.shop.example/exchange/rule.jhtml");
        // Tag what=2 routes this reply to the settings branch of handler.
        OkHttpJson.doGet("https://app.shop.example/exchange/rule.jhtml?sessionId="+sessionId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: WuYeFuWu");
                Message message = new Message();
                message.obj= "网络异常，请重试";
                message.what=2;
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj=response.body().string();
                message.what=2;
                handler.sendMessage(message);

            }

        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and can update views and show toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(JifenActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "TianQi:onResponse: " + str);
                            JSONObject jsonObjectTianQi = new JSONObject(str);
                            // A "type" of "success" carries the data; any other value is expected
                            // to carry a "content" message, which is shown as a toast.
                            String type = jsonObjectTianQi.getString("type");
                            if (type.equals("success")) {
                                String lockedPoint = jsonObjectTianQi.getString("lockedPoint");
                                // The balance is kept and shown as text, without any numeric
                                // parsing.
                                integral = jsonObjectTianQi.getString("point");
                                textViewJiFen.setText(integral);
                            } else {
                                String content = jsonObjectTianQi.getString("content");
                                MyToast.showToast(JifenActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            // Reached on malformed JSON or a missing key, including "lockedPoint",
                            // which is read before "point".
                            MyToast.showToast(JifenActivity.this, "积分获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(JifenActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "ZhuanQuJiFen:onResponse: " + str);
                            JSONObject jsonObjectTianQi = new JSONObject(str);
                            String type = jsonObjectTianQi.getString("type");
                            if (type.equals("success")) {
                                // Keys are read in this order; if a later key is missing,
                                // getString throws after the earlier fields have already been
                                // updated.
                                rule = jsonObjectTianQi.getString("rule");
                                exchangeUrl = jsonObjectTianQi.getString("exchangeUrl");
                                recordUrl = jsonObjectTianQi.getString("recordUrl");
                            } else {
                                String content = jsonObjectTianQi.getString("content");
                                MyToast.showToast(JifenActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            // No toast here. The fields stay "", so tapping the affected rows
                            // shows their own failure toasts instead.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
