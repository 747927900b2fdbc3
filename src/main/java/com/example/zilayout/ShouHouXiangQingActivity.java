/*
 * Shows the details of one after-sales request, chosen by the "ID" intent extra, and lets the user
 * revoke it, submit return shipping details, call the seller or customer service, or open the edit
 * or re-apply screen. Every visit to the foreground calls ShuJu, which sends the detail request.
 * Each OkHttp callback wraps the response body, or a fixed network-error text, in a Message with a
 * code from 1 to 4 and posts it to handler. The handler parses the JSON on the main thread, stores
 * the values in fields, and calls ZhanShi to choose which status panel to show. When a return is
 * agreed but has no tracking data yet, ZhanShi also loads the courier list that the shipping
 * dialog shows.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.zxing.activity.CaptureActivity;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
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

//售后详情页面
public class ShouHouXiangQingActivity extends Activity implements DialogManager.ContactInterface {
    /**
     * Tag used by every Log.d call in this class.
     */
    private static String TAG = "ShouHouXiangQingActivity";
    /**
     * Read once in onCreate from shared preferences, with "" when the key is absent, and sent with
     * every request this screen makes.
     */
    private String sessionId;
    /**
     * The after-sales request id. It is used by the detail and revoke calls and is passed to the
     * edit screen.
     */
    private String id;
    /**
     * Filled from each successful detail response. ZhanShi branches on pending, agree, complete,
     * refuse and revoke.
     */
    private String handleStatus;
    private String subtotal;
    private String returns;
    /**
     * These three start as "" and are overwritten only when the response's returns is "true". The
     * empty defaults make ZhanShi show the fill-in panel instead of the tracking panel.
     */
    private String returnsId = "";
    private String deliveryCorp = "";
    private String trackingNo = "";
    private String refuse;
    private String orderItemId;
    private String isReceived;
    private String description;
    private String image;
    private String reason;
    /**
     * Set only for refund and returnGoods, then sent as the "type" extra when the user opens the
     * edit screen.
     */
    private String typeTitle;
    /**
     * Back control. In the six layouts below, each ZhanShi branch that changes them leaves exactly
     * one visible.
     */
    private RelativeLayout relativeLayoutHui;
    private RelativeLayout relativeLayoutCheXiaoXiuGai;
    private RelativeLayout relativeLayoutWuLiuXinXi;
    private RelativeLayout relativeLayoutTianXieWuLiu;
    private RelativeLayout relativeLayoutJuJue;
    private RelativeLayout relativeLayoutChengGongTongYi;
    private RelativeLayout relativeLayoutGuanBi;
    private RelativeLayout relativeLayoutMaiJia;
    private RelativeLayout relativeLayoutKeFu;
    private TextView textViewTitle;
    private TextView textViewZhuangTai;
    private TextView textViewTuiKuanTuanYin;
    private TextView textViewShenQingShiJian;
    private TextView textViewTuiKuanBianHao;
    private TextView textViewShangPin;
    private TextView textViewWuLiName;
    private TextView textViewSn;
    private TextView textViewJuJue;
    private TextView textViewMoney;
    private ImageView imageViewZhuangTai;
    private ImageView imageViewShangPin;
    private Button buttonCheXiao;
    private Button buttonWuLiuCheXiao;
    private Button buttonXiuGaiShenQing;
    private Button buttonZaiCiShenQing;
    private Button buttonTianXie;
    /**
     * Stays null until the first successful detail load, so the seller click checks for null as
     * well as for empty.
     */
    private String supplierPhone;//商家电话
    /**
     * Starts as "" so the customer-service click can use equals without a null check.
     */
    private String KeFuPhone = "";//客服电话
    /**
     * Tracking number. It is typed in the shipping dialog or filled in from the scanner result in
     * onActivityResult.
     */
    private String yunDanHao = "";//物流运单号
    /**
     * Courier id handed back by the shipping dialog's callback.
     */
    private String gongSiId = "";//物流公司ID
    /**
     * When this is "completed", the refuse state hides the re-apply button.
     */
    private String orderStatus = "";
    /**
     * Request code for the scanner activity, matched again in onActivityResult.
     */
    private static final int REQUESTCODE = 9;

    /**
     * Courier rows keyed by id, name, url and code. Code 3 clears and refills this list. The same
     * list object goes to the shipping dialog, so the list is empty until the courier response
     * arrives.
     */
    private List<Map<String, String>> listGongSi = new ArrayList<>();
    /**
     * Reused by every revoke call. Its keys are overwritten each time, not added again.
     */
    Map<String, String> CancelParams = new HashMap<>();
    /**
     * Reused by every shipping submit. The four keys are overwritten on each call.
     */
    Map<String, String> TianXieParams = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initial runs, because findViewById searches this layout.
        setContentView(R.layout.activity_shouhouxiangqing);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        id = getIntent().getStringExtra("ID");
        // Only binds views and listeners here. Data loads in onResume, which also runs right after
        // onCreate.
        initial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to this screen, for example from the edit
        // screen, a phone call or the scanner, so the details are reloaded each time.
        ShuJu();
    }

    //初始化
    private void initial() {
        // Looks up every view once. The fields are used later by the handler and by ZhanShi.
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.shouhouxiangqing_hui);
        relativeLayoutCheXiaoXiuGai = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_xiugai);
        relativeLayoutWuLiuXinXi = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_kuaidixinxi);
        relativeLayoutTianXieWuLiu = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_tianxiekuaidi);
        relativeLayoutJuJue = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_jujue);
        relativeLayoutChengGongTongYi = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_chenggong);
        relativeLayoutGuanBi = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_caozuo_guanbi);
        relativeLayoutMaiJia = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_maijia);
        relativeLayoutKeFu = (RelativeLayout) findViewById(R.id.shouhouxiangqing_relative_kefu);

        textViewTitle = (TextView) findViewById(R.id.shouhouxiangqing_title);
        textViewZhuangTai = (TextView) findViewById(R.id.zhuangtaixinxi_relative_text);
        textViewTuiKuanTuanYin = (TextView) findViewById(R.id.shouhouxiangqing_tuikuanyuanyin);
        textViewShenQingShiJian = (TextView) findViewById(R.id.shouhouxiangqing_shenqingshijian);
        textViewTuiKuanBianHao = (TextView) findViewById(R.id.shouhouxiangqing_tuikuanbianhao);
        textViewShangPin = (TextView) findViewById(R.id.shouhouxiangqing_shangpin_text);
        textViewWuLiName = (TextView) findViewById(R.id.shouhouxiangqing_relative_wuliu);
        textViewSn = (TextView) findViewById(R.id.shouhouxiangqing_relative_wuliubianhao);
        textViewJuJue = (TextView) findViewById(R.id.shouhouxiangqing_jujueliyou);
        textViewMoney = (TextView) findViewById(R.id.shouhouxiangqing_relative_chenggong_money);

        imageViewZhuangTai = (ImageView) findViewById(R.id.zhuangtaixinxi_relative_image);
        imageViewShangPin = (ImageView) findViewById(R.id.shouhouxiangqing_shangpin_image);

        buttonCheXiao = (Button) findViewById(R.id.shouhouxiangqing_chexiaoshenqing);
        buttonWuLiuCheXiao = (Button) findViewById(R.id.shouhouxiangqing_tianxiekuaidi_chexiaoshenqing);
        buttonXiuGaiShenQing = (Button) findViewById(R.id.shouhouxiangqing_xiugaishenqing);
        buttonZaiCiShenQing = (Button) findViewById(R.id.shouhouxiangqing_zaicishenqing);
        buttonTianXie = (Button) findViewById(R.id.shouhouxiangqing_tianxiewuliu);

        // Each view gets its own listener instance. The listener holds no state and switches on
        // the clicked view's id.
        relativeLayoutHui.setOnClickListener(new listener());
        relativeLayoutMaiJia.setOnClickListener(new listener());
        relativeLayoutKeFu.setOnClickListener(new listener());
        buttonCheXiao.setOnClickListener(new listener());
        buttonWuLiuCheXiao.setOnClickListener(new listener());
        buttonXiuGaiShenQing.setOnClickListener(new listener());
        buttonZaiCiShenQing.setOnClickListener(new listener());
        buttonTianXie.setOnClickListener(new listener());
    }

    //确认撤销申请的回调
    @Override
    public void callBackByTel() {
        // The activity passes itself as the callback only for the revoke confirmation dialog, so
        // confirming that dialog starts the revoke request. The phone dialogs use their own
        // anonymous callbacks.
        Revoke();
    }
    /**
     * Nothing happens for this callback on this screen.
     */
    @Override
    public void doBackByTel(int result) {
    }

    //售后单数据获取
    private void ShuJu() {
        // Logs the URL without the session id.
        Log.d(TAG, "ShuJu: https://app.shop.example/member/customer/detail.jhtml?id=" + id);
        // Sends the session id and request id as query parameters. Both callbacks only post a
        // Message, so views are touched only in handler on the main thread.
        OkHttpJson.doGet("https://app.shop.example/member/customer/detail.jhtml?sessionId=" + sessionId+"&id="+id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // On failure, the fixed error text becomes msg.obj. The handler tells a failure
                // from a real body by comparing msg.obj to that text.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // Reads the whole body into a String here, on the callback thread, so the handler
                // receives only plain text.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    //撤销申请
    private void Revoke() {
        // Posts the session id and request id as form fields. The result comes back as code 2.
        CancelParams.put("sessionId",sessionId);
        CancelParams.put("id",id);
        Log.d(TAG, "Revoke: https://app.shop.example/member/customer/revoke.jhtml id=" + id);
        OkHttpJson.doPost("https://app.shop.example/member/customer/revoke.jhtml", CancelParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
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

    //物流公司列表
    private void WuLiuGongSi() {
        // Called only from ZhanShi, when a returnGoods request is agreed but has no tracking data
        // yet. The result comes back as code 3.
        Log.d(TAG, "WuLiuGongSi: https://app.shop.example/member/customer/deliveryCorp.jhtml");
        OkHttpJson.doGet("https://app.shop.example/member/customer/deliveryCorp.jhtml?sessionId=" + sessionId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 3;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }

    //填写物流
    private void WuLiuTianXie() {
        // Posts returnsId from the detail response, not the request id, along with the chosen
        // courier id and tracking number. It runs from the dialog callback after both values are
        // set.
        TianXieParams.put("sessionId",sessionId);
        TianXieParams.put("id",returnsId);
        TianXieParams.put("deliveryCorpId",gongSiId);
        TianXieParams.put("trackingNo",yunDanHao);
        Log.d(TAG, "WuLiuTianXie: https://app.shop.example/member/customer/returns.jhtml id=" + returnsId
                + " deliveryCorpId=" + gongSiId + " trackingNo=" + yunDanHao);
        OkHttpJson.doPost("https://app.shop.example/member/customer/returns.jhtml", TianXieParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 4;
                handler.sendMessage(message);
            }
        });
    }

    //处理请求信息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else{
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: "+ShuJu);
                            JSONObject jsonObject = new JSONObject(ShuJu);
                            // A missing key makes getString throw JSONException, which the catch
                            // below turns into a generic toast. Fields read before the missing key
                            // keep their new values.
                            String type = jsonObject.getString("type");
                            if (type.equals("success")){
                                String serviceType = jsonObject.getString("serviceType");
                                handleStatus = jsonObject.getString("handleStatus");
                                // Compared as a string. Android's getString converts a JSON
                                // boolean to "true" or "false".
                                returns = jsonObject.getString("returns");
                                if(returns.equals("true")) {
                                    returnsId = jsonObject.getString("returnsId");
                                    deliveryCorp = jsonObject.getString("deliveryCorp");
                                    trackingNo = jsonObject.getString("trackingNo");
                                }
                                refuse = jsonObject.getString("refuse");
                                subtotal = jsonObject.getString("subtotal");
                                orderStatus = jsonObject.getString("orderStatus");

                                // The service type picks the heading. barter sets only the heading
                                // and leaves typeTitle as it was.
                                if (serviceType.equals("refund")) {
                                    textViewTitle.setText("退款详情");
                                    typeTitle = "申请退款";
                                    // ZhanShi reads handleStatus, returns, deliveryCorp,
                                    // trackingNo, refuse, subtotal and orderStatus, so they must
                                    // all be parsed above first. The product and phone fields
                                    // below come after it, so a missing key there leaves the
                                    // panels already updated.
                                    ZhanShi(serviceType);
                                }else if (serviceType.equals("returnGoods")){
                                    typeTitle = "申请售后";
                                    textViewTitle.setText("退货退款详情");
                                    ZhanShi(serviceType);
                                }else if (serviceType.equals("barter")){
                                    textViewTitle.setText("换货详情");
                                    ZhanShi(serviceType);
                                }



                                // These two numbers feed the seller and customer-service call
                                // rows.
                                supplierPhone = jsonObject.getString("supplierPhone");
                                KeFuPhone = jsonObject.getString("servicePhone");
                                String productFullName = jsonObject.getString("productFullName");
                                textViewShangPin.setText(productFullName);
                                String productImage = jsonObject.getString("productImage");
                                ImageTool.getNewPicassoPicture(ShouHouXiangQingActivity.this, productImage, imageViewShangPin, R.drawable.zhanwei);
                                String createDate = jsonObject.getString("createDate");
                                textViewShenQingShiJian.setText(createDate);
                                String sn = jsonObject.getString("sn");
                                textViewTuiKuanBianHao.setText(sn);
                                reason = jsonObject.getString("reason");
                                textViewTuiKuanTuanYin.setText(reason);
                                // Passed as "orderItemIds" when the user opens the re-apply
                                // screen.
                                orderItemId = jsonObject.getString("orderItemId");
                                isReceived = jsonObject.getString("isReceived");
                                image = jsonObject.getString("image");
                                description = jsonObject.getString("description");
                            }else{
                                // On a non-success type, the server's content message is shown
                                // instead.
                                String content = jsonObject.getString("content");
                                MyToast.showToast(ShouHouXiangQingActivity.this,content,0,1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // Shown when the body is not valid JSON or a key is missing.
                            MyToast.showToast(ShouHouXiangQingActivity.this,"售后单详情获取失败，请联系客服",0,1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "Revoke: " + ShuJu);
                            JSONObject jsonObject = new JSONObject(ShuJu);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // After a successful revoke, the detail is reloaded so ZhanShi can
                            // switch to the closed panel.
                            if (type.equals("success")) {
                                MyToast.showToast(ShouHouXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
                                ShuJu();
                            } else {
                                MyToast.showToast(ShouHouXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(ShouHouXiangQingActivity.this,"撤销申请失败，请联系客服",0,1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String ShuJu = (String) msg.obj;
                            // Parses the courier list response.
                            Log.d(TAG, "Revoke: " + ShuJu);
                            JSONObject jsonObject = new JSONObject(ShuJu);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("deliveryCorps");
                                // Cleared before refilling, so a repeated load does not duplicate
                                // rows. For example, two couriers in deliveryCorps give exactly
                                // two maps.
                                listGongSi.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    Map<String, String> mapGongSi = new HashMap<>();
                                    String id1 = jsonObject1.getString("id");
                                    mapGongSi.put("id", id1);
                                    String name = jsonObject1.getString("name");
                                    mapGongSi.put("name", name);
                                    String url = jsonObject1.getString("url");
                                    mapGongSi.put("url", url);
                                    String code = jsonObject1.getString("code");
                                    mapGongSi.put("code", code);
                                    listGongSi.add(mapGongSi);
                                }
                            } else {
                                MyToast.showToast(ShouHouXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(ShouHouXiangQingActivity.this,"获取物流公司失败，请联系客服",0,1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "WuLiuTianXie: " + ShuJu);
                            JSONObject jsonObject = new JSONObject(ShuJu);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // On success, a fixed text is shown and the detail is reloaded. If
                                // the new response has courier and tracking data, ZhanShi shows
                                // the tracking panel instead of the fill-in panel.
                                MyToast.showToast(ShouHouXiangQingActivity.this, "添加成功", 0, 1, R.drawable.tanhao);
                                ShuJu();
                            } else {
                                MyToast.showToast(ShouHouXiangQingActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(ShouHouXiangQingActivity.this,"填写物流失败，请联系客服",0,1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    //按钮事件
    class listener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.shouhouxiangqing_hui:
                    // Closes this screen.
                    finish();
                    break;
                // Both revoke buttons, on the pending panel and on the fill-in panel, open the
                // same confirmation. Confirming it calls back callBackByTel, which calls Revoke.
                case R.id.shouhouxiangqing_chexiaoshenqing:
                case R.id.shouhouxiangqing_tianxiekuaidi_chexiaoshenqing:
                    DialogManager.showPopupDialog(ShouHouXiangQingActivity.this, "确认要撤销本次申请吗", ShouHouXiangQingActivity.this);
                    break;
                case R.id.shouhouxiangqing_relative_kefu:
                    // KeFuPhone is "" before the first load or when the server sends an empty
                    // value.
                    if (KeFuPhone.equals("")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"暂无联系电话",0,1, R.drawable.tanhao);
                    }else{
                        DialogManager.showPopupDialog(ShouHouXiangQingActivity.this, KeFuPhone, new DialogManager.ContactInterface() {
                            @Override
                            public void callBackByTel() {
                                try {
                                    // ACTION_CALL dials at once and needs the call permission.
                                    // Without it, startActivity throws SecurityException, which is
                                    // caught here and turned into a toast asking for the
                                    // permission.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri.parse("tel:"
                                            + KeFuPhone));
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    MyToast.showToast(ShouHouXiangQingActivity.this,"请打开拨打电话权限",0,1, R.drawable.tanhao);
                                }

                            }

                            @Override
                            public void doBackByTel(int result) {
                            }
                        });
                    }
                    break;
                case R.id.shouhouxiangqing_relative_maijia:
                    // supplierPhone is null until a detail response has been parsed.
                    if (supplierPhone == null || supplierPhone.equals("")){
                        MyToast.showToast(ShouHouXiangQingActivity.this,"暂无联系电话",0,1, R.drawable.tanhao);
                    }else {
                        DialogManager.showPopupDialog(ShouHouXiangQingActivity.this, supplierPhone, new DialogManager.ContactInterface() {
                            @Override
                            public void callBackByTel() {
                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri.parse("tel:"
                                            + supplierPhone));
                                    startActivity(intent);
                                } catch (SecurityException e) {
                                    MyToast.showToast(ShouHouXiangQingActivity.this,"请打开拨打电话权限",0,1, R.drawable.tanhao);
                                }

                            }

                            @Override
                            public void doBackByTel(int result) {
                            }
                        });
                    }
                    break;
                case R.id.shouhouxiangqing_tianxiewuliu:
                    // The dialog receives the current courier list. wuLiuCallBack returns the
                    // chosen courier id, and the tracking number is read from DialogManager's
                    // editTextDanHao field.
                    DialogManager.showWuLiuDialog(ShouHouXiangQingActivity.this, listGongSi, new DialogManager.WuLiuInterface() {
                        @Override
                        public void wuLiuCallBack(String zhi) {
                            gongSiId = zhi;
                            // The number is read at submit time, so text typed by hand or filled
                            // in from a scan is included.
                            yunDanHao = DialogManager.editTextDanHao.getText().toString();
                            WuLiuTianXie();
                        }

                        @Override
                        public void saoMaCallBack() {
                            // The scan result arrives in onActivityResult, which writes it into
                            // the same dialog field.
                            Intent intent = new Intent(ShouHouXiangQingActivity.this,CaptureActivity.class);
                            startActivityForResult(intent,REQUESTCODE);
                        }
                    });
                    break;
                case R.id.shouhouxiangqing_xiugaishenqing:
                    // Opens the edit screen for this request: "old" with the current id and the
                    // saved typeTitle.
                    Intent intent1 = new Intent(ShouHouXiangQingActivity.this, TuiKuanShouHouActivity.class);
                    intent1.putExtra("type", typeTitle);
                    intent1.putExtra("yeMian", "old");
                    intent1.putExtra("orderItemIds","");
                    intent1.putExtra("ID",id);
                    startActivity(intent1);
                    break;
                case R.id.shouhouxiangqing_zaicishenqing:
                    // Opens a new application for the same order item, with an empty ID.
                    Intent intent = new Intent(ShouHouXiangQingActivity.this, TuiKuanShouHouActivity.class);
                    intent.putExtra("type", "申请售后");
                    intent.putExtra("yeMian", "new");
                    intent.putExtra("orderItemIds",orderItemId);
                    intent.putExtra("ID","");
                    intent.putExtra("xianShi", "false");
                    startActivity(intent);
                    break;

            }
        }
    }

    //根据申请状态展示不同UI
    private void ZhanShi(String serviceType) {
        // Called only from handler code 1, after handleStatus has been set.
        if (handleStatus.equals("pending")) {
            relativeLayoutCheXiaoXiuGai.setVisibility(View.VISIBLE);
            relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
            relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
            relativeLayoutJuJue.setVisibility(View.GONE);
            relativeLayoutChengGongTongYi.setVisibility(View.GONE);
            relativeLayoutGuanBi.setVisibility(View.GONE);
            textViewZhuangTai.setText("请等待商家处理");
            imageViewZhuangTai.setBackgroundResource(R.drawable.dengdaishangjiachuli);
        } else if (handleStatus.equals("agree")) {
            // refund and returnGoods each have a branch here. barter changes no panel in the agree
            // state.
            if (serviceType.equals("refund")) {
                relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
                relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
                relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
                relativeLayoutJuJue.setVisibility(View.GONE);
                relativeLayoutChengGongTongYi.setVisibility(View.VISIBLE);
                relativeLayoutGuanBi.setVisibility(View.GONE);
                // The subtotal string is shown as it is, with no formatting.
                textViewMoney.setText(subtotal);
                textViewZhuangTai.setText("商家同意了申请");
                imageViewZhuangTai.setBackgroundResource(R.drawable.tuikuanchenggong);
            }else if(serviceType.equals("returnGoods")) {
                // All three must hold: the returns flag, a non-empty courier and a non-empty
                // tracking number.
                if (returns.equals("true")&&!deliveryCorp.equals("")&&!trackingNo.equals("")) {
                    relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
                    relativeLayoutWuLiuXinXi.setVisibility(View.VISIBLE);
                    relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
                    relativeLayoutJuJue.setVisibility(View.GONE);
                    relativeLayoutChengGongTongYi.setVisibility(View.GONE);
                    relativeLayoutGuanBi.setVisibility(View.GONE);
                    textViewWuLiName.setText(deliveryCorp);
                    textViewSn.setText(trackingNo);
                    textViewZhuangTai.setText("请等待商家收货并退款");
                    imageViewZhuangTai.setBackgroundResource(R.drawable.dengdaishangjiachuli);
                }else {
                    relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
                    relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
                    relativeLayoutTianXieWuLiu.setVisibility(View.VISIBLE);
                    relativeLayoutJuJue.setVisibility(View.GONE);
                    relativeLayoutChengGongTongYi.setVisibility(View.GONE);
                    relativeLayoutGuanBi.setVisibility(View.GONE);
                    textViewZhuangTai.setText("请退货并填写物流信息");
                    imageViewZhuangTai.setBackgroundResource(R.drawable.dengdaishangjiachuli);
                    // The courier list loads only after this panel is shown. A dialog opened
                    // before the response gets the list as it is at that moment.
                    WuLiuGongSi();
                }
            }

        } else if (handleStatus.equals("complete")) {
            // complete uses the same success panel as an agreed refund and shows the subtotal.
            relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
            relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
            relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
            relativeLayoutJuJue.setVisibility(View.GONE);
            relativeLayoutChengGongTongYi.setVisibility(View.VISIBLE);
            relativeLayoutGuanBi.setVisibility(View.GONE);
            textViewMoney.setText(subtotal);
            if (serviceType.equals("refund")) {
                textViewZhuangTai.setText("退款成功");
            } else if (serviceType.equals("returnGoods")) {
                textViewZhuangTai.setText("退货退款成功");
            }
            imageViewZhuangTai.setBackgroundResource(R.drawable.tuikuanchenggong);
        } else if (handleStatus.equals("refuse")) {
            relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
            relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
            relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
            relativeLayoutJuJue.setVisibility(View.VISIBLE);
            relativeLayoutChengGongTongYi.setVisibility(View.GONE);
            relativeLayoutGuanBi.setVisibility(View.GONE);
            // Nothing in this class makes the re-apply button visible again, so once hidden it
            // stays hidden.
            if (orderStatus.equals("completed")){
                buttonZaiCiShenQing.setVisibility(View.GONE);
            }
            // Shows the refusal reason from the last detail response.
            textViewJuJue.setText("拒绝理由： " + refuse);
            if (serviceType.equals("refund")) {
                textViewZhuangTai.setText("商家已拒绝退款");
            } else if (serviceType.equals("returnGoods")) {
                textViewZhuangTai.setText("商家已拒绝退货退款");
            }
            imageViewZhuangTai.setBackgroundResource(R.drawable.jujuetuikuan);
        } else if (handleStatus.equals("revoke")) {
            // revoke shows only the closed panel.
            relativeLayoutCheXiaoXiuGai.setVisibility(View.GONE);
            relativeLayoutWuLiuXinXi.setVisibility(View.GONE);
            relativeLayoutTianXieWuLiu.setVisibility(View.GONE);
            relativeLayoutJuJue.setVisibility(View.GONE);
            relativeLayoutChengGongTongYi.setVisibility(View.GONE);
            relativeLayoutGuanBi.setVisibility(View.VISIBLE);
            if (serviceType.equals("refund")) {
                textViewZhuangTai.setText("退款关闭");
            } else if (serviceType.equals("returnGoods")) {
                textViewZhuangTai.setText("退货退款关闭");
            }
            imageViewZhuangTai.setBackgroundResource(R.drawable.jiaoyiguanbi);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. Only this request code with non-null data is handled.
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == REQUESTCODE && data != null) {
            String result = data.getStringExtra("result");
            // A null or empty scan is ignored, and the tracking number keeps its previous value.
            if (result != null && !result.equals("")) {
                System.out.println("********"+result);
                yunDanHao = result;
                // Writes the scanned number into the dialog's edit text, which wuLiuCallBack reads
                // again on submit.
                DialogManager.editTextDanHao.setText(yunDanHao);
            }
        }
    }


}
