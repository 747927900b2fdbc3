/*
 * Shows the details of one repair request, found by the "SN" extra, and lets the user pay for it
 * or evaluate it. ShuJu sends a GET through OkHttpJson, and its background callback posts either
 * the response body or a fixed error text as a what-1 Message. The main-thread handler parses that
 * JSON, fills the text views, and picks which panels, buttons and photo grids to show from
 * repairStatus and payStatus. The pay button runs TiJiao, whose POST comes back as a what-2
 * Message and, on success, opens the order confirmation screen. Three URL lists feed the three
 * photo grids and the image pager; pull-to-refresh clears them and reloads. Leaving the screen
 * returns result 0 on back or 1 after the evaluation screen.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.BaoXiuPJImageAdapter;
import com.example.adapter.BaoXiuXQImageAdapter;
import com.example.adapter.BaoXiuXQZTImageAdapter;
import com.example.app.MyApp;
import com.example.view.SpaceItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoxiuxiangqingActivity extends Activity implements DialogManager.ContactInterface{
    private static String TAG = "BaoxiuxiangqingActivity";
    private TextView textViewPingJia;
    private Button button;
    private Button buttonPingJia;
    private RelativeLayout relativeLayoutPingJiaRelative;
    private TextView textViewLxName;
    private TextView textViewLxPhone;
    private TextView textViewWxName;
    private TextView textViewWxPhone;
    private TextView textViewWxTime;
    private TextView textViewWxZhangTaiTime;
    private TextView textViewWxTitle;
    private TextView textViewWxMoney;
    private TextView textViewWxConten;
    private TextView textViewWgTime;
    private TextView textViewBxTime;
    private TextView textViewBxAddress;
    private TextView textViewBxZhuangTai;
    private TextView textViewXiangQing;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RecyclerView recyclerViewXiangQing;
    private RecyclerView recyclerViewZhuangTai;
    private RecyclerView recyclerViewPingJia;
    private  BaoXiuXQImageAdapter adapter;
    private BaoXiuXQZTImageAdapter zTAdapter;
    private BaoXiuPJImageAdapter pJAdapter;
    private RelativeLayout relativeLayoutRelative;
    private RelativeLayout relativeLayoutWanGongRelative;
    private RelativeLayout relativeLayoutHui;
    protected static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * URLs of the photos attached to the request itself. handleMessage appends to this list, the
     * detail grid's adapter shows it, and ItemListener hands it to the image pager.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * URLs of the completion photos, filled only for the completed, uncompleted and visit statuses
     * and shown by the status grid.
     */
    private ArrayList<String> mList = new ArrayList<>();
    /**
     * URLs of the evaluation photos, filled only for the visit status from a comma-separated
     * string.
     */
    private ArrayList<String> pList = new ArrayList<>();
    /**
     * Read from shared preferences in onCreate; it is an empty string if nothing is stored, and it
     * is sent as the sessionId field of the order POST.
     */
    private String sessionId;
    /**
     * Taken from the details response. It is null until the first successful load, is passed as
     * "ID" to the evaluation screen, and is sent as repairId in the order POST.
     */
    private String repairId ;
    private String sN ;
    /**
     * Parsed from the details response. It decides between the "in repair" and "awaiting payment"
     * layouts, is shown on the pay button and in the fee line, and is sent as the amounts field.
     */
    private double amountPayable ;
    /**
     * Taken from the details response and sent as "ids" both in the order POST and to the
     * confirmation screen.
     */
    private String productId;
    /**
     * Set to true by the first pull-to-refresh and never reset in this class. From then on, every
     * later load result also ends the refresh indicator.
     */
    private boolean isPull = false;
    /**
     * One map shared by every TiJiao call. It is never cleared, but each call overwrites the same
     * nine keys.
     */
    Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialUI, because every findViewById there searches this
        // layout.
        setContentView(R.layout.activity_baoxuxiangqing);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        Intent intent = getIntent();
        // If the extra is absent, sN is null and string concatenation puts the text "null" into
        // the request URL.
        sN = intent.getStringExtra("SN");
        // Views and adapters must exist before ShuJu, because the handler that processes its
        // result writes to them.
        initialUI();

        ShuJu();
    }

    /**
     * Finds every view, gives each of the three photo grids its own adapter and tap listener, sets
     * up pull-to-refresh, and attaches the click handler to the back area and both buttons.
     */
    private void initialUI() {
       //报修详情图片选择
        recyclerViewXiangQing = (RecyclerView) findViewById(R.id.baoxiuxiangqing_xiangqingrecycler);
        // Each photo grid lays its images out four per row.
        recyclerViewXiangQing.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new BaoXiuXQImageAdapter(this);
        recyclerViewXiangQing.setAdapter(adapter);
        recyclerViewXiangQing.addItemDecoration(new SpaceItemDecoration(8, 0));
        // A tap on a detail photo opens the pager over list, starting at the tapped position.
        adapter.setOnItemClickListener(new ItemListener());
        //完工状态图片选择
        recyclerViewZhuangTai = (RecyclerView) findViewById(R.id.baoxiuxiangqing_wangongrecycler);
        recyclerViewZhuangTai.setLayoutManager(new GridLayoutManager(this, 4));
        zTAdapter = new BaoXiuXQZTImageAdapter(this);
        recyclerViewZhuangTai.setAdapter(zTAdapter);
        recyclerViewZhuangTai.addItemDecoration(new SpaceItemDecoration(8, 0));
        zTAdapter.setOnItemClickListener(new ItemZtListener());
        //评价图片选择
        recyclerViewPingJia = (RecyclerView) findViewById(R.id.baoxiuxiangqing_pingjiarecycler);
        recyclerViewPingJia.setLayoutManager(new GridLayoutManager(this, 4));
        pJAdapter = new BaoXiuPJImageAdapter(this);
        recyclerViewPingJia.setAdapter(pJAdapter);
        recyclerViewPingJia.addItemDecoration(new SpaceItemDecoration(8, 0));
        pJAdapter.setOnItemClickListener(new ItemPingJiaListener());
        button = (Button) findViewById(R.id.baoxiuxiangqing_zhifu);
        buttonPingJia = (Button) findViewById(R.id.baoxiuxiangqing_pingjia);
        relativeLayoutPingJiaRelative = (RelativeLayout) findViewById(R.id.baoxiuxiangqing_pingjia_relative);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.baoxiuxaingqing_hui);
        relativeLayoutRelative = (RelativeLayout) findViewById(R.id.baoxiuxiangqing_relative_relative);
        relativeLayoutWanGongRelative = (RelativeLayout) findViewById(R.id.baoxiuxiangqing_relative_wangong);

        textViewPingJia = (TextView) findViewById(R.id.baoxiuxiangqing_pingjia_text);
        textViewBxTime = (TextView) findViewById(R.id.baoxiuxiangqing_baoxiutime);
        textViewLxName = (TextView) findViewById(R.id.baoxiuxiangqing_lianxiren);
        textViewLxPhone = (TextView) findViewById(R.id.baoxiuxiangqing_lianxifangshi);
        textViewBxAddress = (TextView) findViewById(R.id.baoxiuxiangqing_baoxiudizhi);
        textViewWxTime = (TextView) findViewById(R.id.baoxiuxiangqing_weixiushijian);
        textViewXiangQing = (TextView) findViewById(R.id.baoxiuxiangqing_xiangqingneirong);
        textViewBxZhuangTai = (TextView) findViewById(R.id.baoxiuxiangqing_zhuangtai);
        textViewWxName = (TextView) findViewById(R.id.baoxiuxiangqing_weixiurenyuan);
        textViewWxPhone = (TextView) findViewById(R.id.baoxiuxiangqing_weixiulianxi);
        textViewWxZhangTaiTime = (TextView) findViewById(R.id.baoxiuxiangqing_weixiushangmentime);
        textViewWxTitle = (TextView) findViewById(R.id.baoxiuxiangqing_weixiuneirong);
        textViewWgTime = (TextView) findViewById(R.id.baoxiuxiangqing_weixiuwangongtime);
        textViewWxMoney = (TextView) findViewById(R.id.baoxiuxiangqing_weixiufeiyong);
        textViewWxConten = (TextView) findViewById(R.id.baoxiuxiangqing_weixiuneirong_text);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.baoxiuxiangqing_pullto);
        //刷新
        // 设置拉动模式
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The user can still scroll the content while a refresh is running.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        // These three calls set the hint texts shown while pulling, when release will refresh, and
        // during the refresh.
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
// 松开即可刷新
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        // 正在刷新
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Marks that a refresh is running, so the handler knows to call onRefreshComplete
                // when the response or failure arrives.
                isPull = true;
                // The handler only appends to these lists, so they must be emptied first. Without
                // this, each refresh would duplicate every photo.
                list.clear();
                mList.clear();
                pList.clear();
                // Telling the adapters now makes the grids drop the old photos before the new
                // response arrives.
                adapter.notifyDataSetChanged();
                zTAdapter.notifyDataSetChanged();
                pJAdapter.notifyDataSetChanged();
                ShuJu();
            }
        });
        // Each view gets its own listener instance, but all share one class that dispatches on the
        // clicked view's id.
        relativeLayoutHui.setOnClickListener(new listener());
        button.setOnClickListener(new listener());
        buttonPingJia.setOnClickListener(new listener());
    }

    /**
     * Handles the back area, the pay button and the evaluate button by view id; clicks from any
     * other id do nothing.
     */
    class listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.baoxiuxiangqing_zhifu:
                    // TiJiao uses productId, repairId and amountPayable from the most recent
                    // successful load.
                    TiJiao();
                    break;
                case R.id.baoxiuxiangqing_pingjia:
                    //评价
                    intent = new Intent(BaoxiuxiangqingActivity.this, PingJiaActivity.class);
                    intent.putExtra("ID", repairId);
                    // Request code 1 is the only code onActivityResult reacts to.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.baoxiuxaingqing_hui:
                    // Result 0 tells the caller that the user simply left, as the hardware back
                    // key also does.
                    setResult(0);
                    finish();
                    break;
            }
        }
    }
    /**
     * Opens the full-screen image pager on all request photos at the tapped index; tapping the
     * third thumbnail, for example, passes index 2.
     */
    class ItemListener implements BaoXiuXQImageAdapter.OnItemClickListener  {

        @Override
        public void OnItemClick(int position) {
            // The log text means "is it a camera photo", but only the tapped position is logged.
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            Intent intent = new Intent(BaoxiuxiangqingActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", list);
            intent.putExtra("image_index", position);
            BaoxiuxiangqingActivity.this.startActivity(intent);

        }
    }
    /**
     * Works like ItemListener, but for the completion photos in mList.
     */
    class ItemZtListener implements BaoXiuXQZTImageAdapter.OnItemClickListener  {

        @Override
        public void OnItemZtClick(int position) {
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            Intent intent = new Intent(BaoxiuxiangqingActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", mList);
            intent.putExtra("image_index", position);
            BaoxiuxiangqingActivity.this.startActivity(intent);

        }
    }
    /**
     * Works like ItemListener, but for the evaluation photos in pList.
     */
    class ItemPingJiaListener implements BaoXiuPJImageAdapter.OnItemClickListener  {

        @Override
        public void OnItemPJClick(int position) {
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            Intent intent = new Intent(BaoxiuxiangqingActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", pList);
            intent.putExtra("image_index", position);
            BaoxiuxiangqingActivity.this.startActivity(intent);

        }
    }
    /**
     * Any return from the evaluation screen, whatever its result code or data, even a cancel,
     * closes this screen with result 1. Returns for other request codes are ignored.
     */
    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        switch (req) {
            case 1:
                setResult(1);
                finish();
                break;
        }

    }

    /**
     * Back sets result 0 and finishes before passing the event on to the superclass; other keys go
     * only to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the details for sN. The OkHttp callbacks run off the main thread, so they only build a
     * Message. Both paths use what 1, and the handler tells a failure apart from a body by
     * comparing obj with the fixed error text.
     */
    private void ShuJu() {
        Log.d(TAG, "ShuJu: "+"https://repair.example/repair/repairDetails.jhtml?sn="+sN);
       OkHttpJson.doGet("https://repair.example/repair/repairDetails.jhtml?sn="+sN, new Callback() {

           @Override
           public void onFailure(Call call, IOException e) {
               Log.d(TAG, "onFailure: ");
               Message message = new Message();
               // This exact text is what handleMessage compares against to detect a network
               // failure; the text means "network error, please retry".
               message.obj = "网络异常，请重试";
               message.what = 1;
               handler.sendMessage(message);
           }

           @Override
           public void onResponse(Call call, Response response) throws IOException {
               Log.d(TAG, "onResponse: ");
               Message message = new Message();
               // Reading the body is blocking I/O, so it is done here on the callback thread
               // rather than in the handler.
               message.obj = response.body().string();
               message.what = 1;
               handler.sendMessage(message);
           }
    });}
    /**
     * A Handler created without a Looper binds to the thread that constructs the activity, which
     * is the main thread. That is why handleMessage may touch views. what 1 carries the details
     * response and what 2 carries the order response.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On failure, the refresh indicator is ended if a refresh is active, and a
                    // toast with the error text is shown.
                    if (msg.obj.equals("网络异常，请重试")){
                        if (isPull){
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                        MyToast.showToast(BaoxiuxiangqingActivity.this, "网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                            try {
                                String ShuJu = (String) msg.obj;
                                Log.d(TAG, "ShuJu: " + ShuJu);
                                JSONObject jsonObject = new JSONObject(ShuJu);
                                // result is read with getString, which turns a JSON boolean true
                                // into the string "true" before the comparison.
                                String type = jsonObject.getString("result");
                                // content is read before the success check, so a response without
                                // it fails the parse and takes the catch branch even when result
                                // is true.
                                String name = jsonObject.getString("content");
                                if (type.equals("true")) {
                                    String address=jsonObject.getString("address");
                                    textViewBxAddress.setText("报修地址： "+address);
                                    textViewLxName.setText("联系人员： "+jsonObject.getString("name"));
                                    textViewLxPhone.setText("联系方式： "+jsonObject.getString("phone"));
                                    textViewXiangQing.setText(" "+jsonObject.getString("repairContent"));
                                    textViewBxTime.setText("报修时间： "+jsonObject.getString("repairDate"));
                                    // repairId and productId are kept for the evaluate and pay
                                    // actions.
                                    repairId = jsonObject.getString("repairId");
                                    productId = jsonObject.getString("productId");
                                    //维修时间
                                    String reservation=jsonObject.getString("reservation");
                                    // An empty reservation is shown as "visit immediately" rather
                                    // than as a blank time.
                                    if (reservation.equals("")){
                                        textViewWxTime.setText("维修时间： "+"立即上门");
                                    }else {
                                        textViewWxTime.setText("维修时间： "+reservation);
                                    }
                                    //添加报修详情图片
                                    JSONArray jsonArray = jsonObject.getJSONArray("photoUrl");
                                    // The photos are appended, so list must be empty at this
                                    // point; it is empty on the first load and after a refresh
                                    // clears it. An empty array hides the grid.
                                    if (jsonArray.length() != 0) {
                                        recyclerViewXiangQing.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add(jsonArray.getString(i));
                                        }
                                        adapter.refresh(list);
                                    }else {
                                        recyclerViewXiangQing.setVisibility(View.GONE);
                                    }
                                    String repairStatus = jsonObject.getString("repairStatus");
                                   String payStatus = jsonObject.getString("payStatus");
                                    // getDouble accepts a number or a numeric string. A missing or
                                    // non-numeric value throws and lands in the catch branch,
                                    // leaving the views that were already set above filled.
                                    amountPayable = jsonObject.getDouble("amountPayable");
                                    // Dispatched: the worker panel shows the assigned worker,
                                    // phone and dispatch time, while the pay button and the
                                    // completion panel are hidden.
                                    if(repairStatus.equals("dispatched")) {
                                        relativeLayoutRelative.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                        textViewBxZhuangTai.setText("状态： "+"已派单");
                                        textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.appzhuyanse));
                                        //派单
                                        String workerName = jsonObject.getString("workerName");
                                        String workerPhone  = jsonObject.getString("workerPhone");
                                        String shangmenDate = jsonObject.getString("shangmenDate");
                                        textViewWxName.setText("派工人员："+workerName);
                                        textViewWxPhone.setText("联系方式： "+workerPhone);
                                        textViewWxZhangTaiTime.setText("派单时间："+shangmenDate);


                                    }else if(repairStatus.equals("receipt")) {
                                        relativeLayoutRelative.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                        textViewBxZhuangTai.setText("状态： "+"已接单");
                                        textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.appzhuyanse));
                                        //接单
                                        String workerName = jsonObject.getString("workerName");
                                        String workerPhone  = jsonObject.getString("workerPhone");
                                        String shangmenDate = jsonObject.getString("shangmenDate");
                                        textViewWxName.setText("接单人员："+workerName);
                                        textViewWxPhone.setText("联系方式： "+workerPhone);
                                        textViewWxZhangTaiTime.setText("派单时间："+shangmenDate);

                                    } else if(repairStatus.equals("maintenance")) {
                                        if(payStatus.equals("wait")) {
                                            // Nothing to pay, so the status reads "in repair" and
                                            // the pay button stays hidden.
                                            if(amountPayable<=0) {
                                                relativeLayoutRelative.setVisibility(View.VISIBLE);
                                                button.setVisibility(View.GONE);
                                                relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                                textViewBxZhuangTai.setText("状态： " + "维修中");
                                                textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.appzhuyanse));
                                                //上门
                                                String workerName = jsonObject.getString("workerName");
                                                String workerPhone = jsonObject.getString("workerPhone");
                                                String shangmenDate = jsonObject.getString("shangmenDate");
                                                textViewWxName.setText("维修人员：" + workerName);
                                                Log.d(TAG, "ShuJu: " + workerPhone);
                                                textViewWxPhone.setText("联系方式： " + workerPhone);
                                                textViewWxZhangTaiTime.setText("上门时间：" + shangmenDate);
                                            }else if(amountPayable>0){
                                                relativeLayoutRelative.setVisibility(View.VISIBLE);
                                                button.setVisibility(View.VISIBLE);
                                                relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                                textViewBxZhuangTai.setText("状态： "+"待支付");
                                                textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.red));
                                                //上门
                                                String workerName = jsonObject.getString("workerName");
                                                String workerPhone  = jsonObject.getString("workerPhone");
                                                String shangmenDate = jsonObject.getString("shangmenDate");
                                                textViewWxName.setText("维修人员："+workerName);
                                                textViewWxPhone.setText("联系方式： "+workerPhone);
                                                textViewWxZhangTaiTime.setText("上门时间："+shangmenDate);
                                                button.setText("待支付 "+amountPayable+"元");
                                            }
                                        }else if(payStatus.equals("success")) {
                                            relativeLayoutRelative.setVisibility(View.VISIBLE);
                                            button.setVisibility(View.GONE);
                                            relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                            textViewBxZhuangTai.setText("状态： "+"已支付");
                                            textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.red));

                                            String workerName = jsonObject.getString("workerName");
                                            String workerPhone  = jsonObject.getString("workerPhone");
                                            String shangmenDate = jsonObject.getString("shangmenDate");
                                            textViewWxName.setText("维修人员："+workerName);
                                            textViewWxPhone.setText("联系方式： "+workerPhone);
                                            textViewWxZhangTaiTime.setText("上门时间："+shangmenDate);
                                        }
                                    }else if(repairStatus.equals("completed")) {
                                        String wangongDate = jsonObject.getString("wangongDate");
                                        String weixiuContent = jsonObject.getString("weixiuContent");
                                        relativeLayoutRelative.setVisibility(View.VISIBLE);
                                        buttonPingJia.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.VISIBLE);
                                        textViewBxZhuangTai.setText("状态： "+"已完工");
                                        textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.green));
                                        //上门
                                        String workerName = jsonObject.getString("workerName");
                                        String workerPhone  = jsonObject.getString("workerPhone");
                                        String shangmenDate = jsonObject.getString("shangmenDate");
                                        textViewWxName.setText("维修人员："+workerName);
                                        textViewWxPhone.setText("联系方式： "+workerPhone);
                                        textViewWxZhangTaiTime.setText("上门时间： "+shangmenDate);
                                        textViewWgTime.setText("完工时间："+wangongDate);
                                        textViewWxMoney.setText("维修费用："+amountPayable+"元");
                                        textViewWxConten.setText(weixiuContent);
                                        //完工图片
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("wangongPhoto");
                                        if (jsonArray1.length() != 0) {
                                            recyclerViewZhuangTai.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < jsonArray1.length(); i++) {
                                                mList.add(jsonArray1.getString(i));
                                            }
                                            zTAdapter.refresh(mList);
                                        }else {
                                            recyclerViewZhuangTai.setVisibility(View.GONE);
                                        }
                                    }else if(repairStatus.equals("uncompleted")) {
                                        String wangongDate = jsonObject.getString("wangongDate");
                                        String weixiuContent = jsonObject.getString("weixiuContent");
                                        relativeLayoutRelative.setVisibility(View.VISIBLE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.VISIBLE);
                                        textViewBxZhuangTai.setText("状态： "+"未完成完工");
                                        textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.green));
                                        //上门
                                        String workerName = jsonObject.getString("workerName");
                                        String workerPhone  = jsonObject.getString("workerPhone");
                                        String shangmenDate = jsonObject.getString("shangmenDate");
                                        textViewWxName.setText("维修人员："+workerName);
                                        textViewWxPhone.setText("联系方式： "+workerPhone);
                                        textViewWxZhangTaiTime.setText("上门时间： "+shangmenDate);
                                        textViewWgTime.setText("未完成完工时间："+wangongDate);
                                        textViewWxMoney.setVisibility(View.GONE);
                                        textViewWxTitle.setText("未完成完工理由：");
                                        textViewWxConten.setText(weixiuContent);
                                        //完工图片
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("wangongPhoto");
                                        if (jsonArray1.length() != 0) {
                                            recyclerViewZhuangTai.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < jsonArray1.length(); i++) {
                                                mList.add(jsonArray1.getString(i));
                                            }
                                            zTAdapter.refresh(mList);
                                        }else {
                                            recyclerViewZhuangTai.setVisibility(View.GONE);
                                        }
                                    }else if(repairStatus.equals("visit")) {
                                        String wangongDate = jsonObject.getString("wangongDate");
                                        String weixiuContent = jsonObject.getString("weixiuContent");
                                        relativeLayoutRelative.setVisibility(View.VISIBLE);
                                        buttonPingJia.setVisibility(View.GONE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.VISIBLE);
                                        relativeLayoutPingJiaRelative.setVisibility(View.VISIBLE);
                                        textViewBxZhuangTai.setText("状态： "+"已评价");
                                        textViewBxZhuangTai.setTextColor(getResources().getColor(R.color.appzhuyanse));
                                        //维修人员
                                        String workerName = jsonObject.getString("workerName");
                                        String workerPhone  = jsonObject.getString("workerPhone");
                                        String shangmenDate = jsonObject.getString("shangmenDate");
                                        textViewWxName.setText("维修人员："+workerName);
                                        textViewWxPhone.setText("联系方式： "+workerPhone);
                                        textViewWxZhangTaiTime.setText("上门时间： "+shangmenDate);
                                        textViewWgTime.setText("完工时间："+wangongDate);
                                        textViewWxMoney.setText("维修费用："+amountPayable+"元");
                                        textViewWxConten.setText(weixiuContent);
                                        //完工图片
                                        JSONArray jsonArray1 = jsonObject.getJSONArray("wangongPhoto");
                                        if (jsonArray1.length() != 0) {
                                            recyclerViewZhuangTai.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < jsonArray1.length(); i++) {
                                                mList.add(jsonArray1.getString(i));
                                            }
                                            zTAdapter.refresh(mList);
                                        }else {
                                            recyclerViewZhuangTai.setVisibility(View.GONE);
                                        }
                                        //评价
                                        String title=jsonObject.getString("title");
                                        // A non-empty title is shown on its own. Otherwise the
                                        // content is shown, with the warning in front of it in a
                                        // different colour when the warning is not empty. Each
                                        // value is HTML-encoded, so its own characters are not
                                        // read as markup by Html.fromHtml.
                                        if (title.equals("")){
                                            String warning=jsonObject.getString("warning");
                                            if (warning.equals("")){
                                                String evaluationContent=jsonObject.getString("evaluationContent");
                                                textViewPingJia.setText(Html.fromHtml("<font color='#333333'>"+TextUtils.htmlEncode(evaluationContent)+"</font>"));
                                            }else {
                                                String evaluationContent=jsonObject.getString("evaluationContent");
                                                textViewPingJia.setText(Html.fromHtml("<font color='#ff0000'>"+TextUtils.htmlEncode(warning)+"</font><font color='#333333'>"+TextUtils.htmlEncode(evaluationContent)+"</font>"));
                                            }
                                        }else {
                                            textViewPingJia.setText(Html.fromHtml("</font><font color='#ff9845'>"+TextUtils.htmlEncode(title)+"</font>"));
                                        }
                                        //评价图片
                                        String evaluationPhotoUrl=jsonObject.getString("evaluationPhotoUrl");
                                        // The evaluation photos arrive as one comma-separated
                                        // string, not an array. An empty string hides the grid.
                                        if (evaluationPhotoUrl.equals("")){
                                            recyclerViewPingJia.setVisibility(View.GONE);
                                        }else {
                                            recyclerViewPingJia.setVisibility(View.VISIBLE);
                                            // The pattern matches a single comma, so "a.jpg,b.jpg"
                                            // gives two URLs. String.split drops trailing empty
                                            // pieces, so "a.jpg," gives only one.
                                            String ImageUrl[]=evaluationPhotoUrl.split("[,]");
                                            for (int i = 0; i <ImageUrl.length; i++) {
                                                pList.add(ImageUrl[i]);
                                                Log.d(TAG, "ShuJu: "+ImageUrl[i]);
                                            }
                                            pJAdapter.refresh(pList);
                                        }
                                    }else {
                                        relativeLayoutRelative.setVisibility(View.GONE);
                                        button.setVisibility(View.GONE);
                                        relativeLayoutWanGongRelative.setVisibility(View.GONE);
                                    }
                                    // After a successful parse, a running refresh is ended here.
                                    if (isPull){
                                        pullToRefreshScrollView.onRefreshComplete();
                                    }

                                } else {
                                    // The server reported failure, so its content text is shown as
                                    // the toast.
                                    if (isPull){
                                        pullToRefreshScrollView.onRefreshComplete();
                                    }
                                    MyToast.showToast(BaoxiuxiangqingActivity.this, name,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends up here, showing "data
                                // fetch failed, please retry".
                                if (isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                MyToast.showToast(BaoxiuxiangqingActivity.this, "数据获取失败，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                e.printStackTrace();
                            }
                        }
                    break;
                // The order response uses a type field with the value "success", unlike the
                // details response, which uses result with "true".
                case 2:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(BaoxiuxiangqingActivity.this, "网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "TouTiao:onResponse: " + ShuJu);
                            JSONObject jsonObject = new JSONObject(ShuJu);
                            String type = jsonObject.getString("type");
                            String name = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // receiverId from the response and the stored productId go to the
                                // confirmation screen. This screen then finishes, so back does not
                                // return to it.
                                String id = jsonObject.getString("receiverId");
                                Intent intent = new Intent(BaoxiuxiangqingActivity.this, ConfirmOrderActivity.class);
                                intent.putExtra("receiverId", id);
                                intent.putExtra("ids", productId);
                                startActivity(intent);
                                finish();
                            } else {
                                MyToast.showToast(BaoxiuxiangqingActivity.this, name,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // A parse failure of the order response shows "failed to create order,
                            // please contact support".
                            MyToast.showToast(BaoxiuxiangqingActivity.this, "生成订单失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts a direct-buy order for the current request, with quantity fixed at "1". amounts is the
     * due amount as text, so 35.5 is sent as "35.5". The response is handled as what 2.
     */
    private void TiJiao() {
        params.put("sessionId", sessionId);
        params.put("ids", productId);
        params.put("quantity", "1");
        params.put("amounts",amountPayable+"");
        params.put("payfeesIds","");
        params.put("dwDate","");
        params.put("repairId",repairId);
        params.put("deliveryTime", "");
        params.put("cycleTypeFlag", "false");
        Log.d(TAG, "TiJiao: "+"https://shop.example/cart/directBuy.jhtml"+"?");
        OkHttpJson.doPost("https://shop.example/cart/directBuy.jhtml"+"?",params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // On this failure path, the shared DialogManager dialog is dismissed before the
                // error is posted; the response path does not touch it.
                DialogManager.dialog.dismiss();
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

    /**
     * Required by DialogManager.ContactInterface; nothing is done here.
     */
    @Override
    public void callBackByTel() {

    }

    /**
     * Required by DialogManager.ContactInterface; the result code is ignored.
     */
    @Override
    public void doBackByTel(int resultcode) {

    }
}
