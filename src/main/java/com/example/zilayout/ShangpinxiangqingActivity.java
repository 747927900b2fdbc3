/*
 * Shows one product's detail page and lets the user buy it directly. onCreate reads the session id
 * and product id, then calls Time() and kuangao() before initialUI(), because the period button
 * labels need year/month/day and the banner height needs the screen width. XiangQing() sends a GET
 * request, and the direct-buy step JiaoFei() sends a POST. Both callbacks only wrap the response
 * body, or a fixed network-error text, in a Message (what=1 for detail, what=2 for buy) for
 * handler, which does all view updates. The period toggles and the plus/minus quantity field each
 * call YueFen(), which recomputes the total (jiaqian) and the period string (dwDate) that
 * JiaoFei() posts.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.BannerM;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.bean.BannerBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangpinxiangqingActivity extends Activity implements DialogManager.ContactInterface {

    private String TAG = "ShangpinxiangqingActivity";
    private RelativeLayout relativeLayout;
    private BannerM bannerM;
    private RelativeLayout relativeLayoutHui;
    private RelativeLayout relativeLayoutLiJi;
    private TextView text_title;
    private TextView text_mingcheng;
    private TextView text_jiaqian;
    private TextView text_shangpinjieshao;

    private LinearLayout linear_Nei1;
    private LinearLayout linear_Nei2;
    private LinearLayout linear_Wai;
    private Button linear_Nei1_button1;
    private Button linear_Nei1_button2;
    private Button linear_Nei2_button1;
    private Button linear_Nei2_button2;
    private EditText baoXian_Edit;
    private Button baoXian_Jian;
    private Button baoXian_Jia;
    private TextView text_Zhushi;
    private TextView textViewHeJi;


    private PullToRefreshScrollView pullToRefreshScrollView;

    /**
     * Starts as the "productid" intent extra and is later replaced by the "id" returned in the
     * detail response. It is compared with "1017" and "1012" to choose the period UI and pricing
     * branch, and it is sent as "ids" when buying.
     */
    private String productId;
    private String introduction;
    /**
     * Text for the dialog that DialogManager.showXieYiDialog shows after each successful detail
     * load.
     */
    private String alertContent;
    /**
     * Read from shared preferences with an empty default and sent with both the detail and buy
     * requests.
     */
    private String sessionId;
    private String title;
    /**
     * Current payable total as a decimal string. It is first set to the server price, then
     * rewritten by every YueFen() call, and posted as "amounts". It is null until the first detail
     * response arrives.
     */
    private String jiaqian;
    /**
     * Per-unit price of the add-on counted in baoXian_Edit. Every YueFen branch resets an empty
     * value to "0" before handing it to BigDecimal.
     */
    private String servicePrice = "0";

    /**
     * Selection flags for the four period buttons: true means unselected. Each click flips the
     * flag and adds or removes the matching key in map.
     */
    boolean but1 = true;
    boolean but2 = true;
    boolean but3 = true;
    boolean but4 = true;
    /**
     * Screen width in pixels from kuangao(). The banner container uses it as its height, which
     * makes the carousel square.
     */
    private int width;
    private int height;
    //存放banner的集合
    private List<BannerBean> bannerList = new ArrayList<>();
    /**
     * Both flags are false when the carousel has exactly one entry and true otherwise. They are
     * passed to setTimeStar and setNoScroll.
     */
    private boolean isStar;
    private boolean isScroll;
    /**
     * Image URLs kept in the same order as bannerList, so a carousel index can be passed straight
     * to ImagePagerActivity.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Becomes true on the first pull-down and is never reset. From then on, every detail result
     * also calls onRefreshComplete.
     */
    private boolean isPull = false;
    /**
     * Holds the comma-joined selected period labels for product 1017, a fixed season range for
     * 1012, and is empty otherwise. It is posted as "dwDate", cleared in onPause, and rebuilt by
     * YueFen().
     */
    String dwDate = "";
    /**
     * Filled by Time(), with month in 1–12. Shezhi() and the 1012 branch of YueFen() read them.
     */
    int year;
    int month;
    int day;
    /**
     * One map is reused for every buy request; JiaoFei() overwrites all nine keys each time.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Base price string from the detail response. It stays empty until the first load, and
     * onResume checks that before recalculating.
     */
    String price = "";
    String bao = "";
    String button1;
    String button2;
    String button3;
    String button4;
    /**
     * Maps "button1".."button4" to the labels of the currently selected period buttons. Its size
     * is the number of periods charged in YueFen().
     */
    Map<String, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangpinxiangqing);

        // An empty session id is still sent as-is in both requests.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        title = getIntent().getStringExtra("title");
        productId = getIntent().getStringExtra("productid");

        //获取系统时间
        Time();
        //宽高
        kuangao();

        // The views must exist before XiangQing(), because its result is applied to them through
        // handler.
        initialUI();
        XiangQing();

    }

    //初始化控件
    private void initialUI() {
        relativeLayout = (RelativeLayout) findViewById(R.id.shangpinxiangqing_lunbo);
        bannerM = (BannerM) findViewById(R.id.shangpinxiangqing_banneer);
        //设置RelativeLayout的高度
        relativeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                layoutParams.height = width;
                relativeLayout.setLayoutParams(layoutParams);
                return true;
            }
        });


        relativeLayoutHui = (RelativeLayout) findViewById(R.id.shangpinxiangqing_hui);
        relativeLayoutLiJi = (RelativeLayout) findViewById(R.id.shangpinxiangqing_relative_jiesuan_relative);
        text_title = (TextView) findViewById(R.id.shangpinxiangqing_title);
        text_mingcheng = (TextView) findViewById(R.id.shangpinxiangqing_mingcheng);
        text_jiaqian = (TextView) findViewById(R.id.shangpinxiangqing_money);
        text_shangpinjieshao = (TextView) findViewById(R.id.shangpinxiangqing_jieshaoneirong);
        text_title.setText(title);

        linear_Nei1_button1 = (Button) findViewById(R.id.shangpinxiangqing_linear_rela1_button1);
        linear_Nei1_button2 = (Button) findViewById(R.id.shangpinxiangqing_linear_rela1_button2);
        linear_Nei2_button1 = (Button) findViewById(R.id.shangpinxiangqing_linear_rela2_button1);
        linear_Nei2_button2 = (Button) findViewById(R.id.shangpinxiangqing_linear_rela2_button2);
        linear_Wai = (LinearLayout) findViewById(R.id.shangpinxiangqing_linear);
        linear_Nei1 = (LinearLayout) findViewById(R.id.shangpinxiangqing_linear_rela1);
        linear_Nei2 = (LinearLayout) findViewById(R.id.shangpinxiangqing_linear_rela2);
        baoXian_Edit = (EditText) findViewById(R.id.shangpinxiangqing_relat_baoxian_edit);
        baoXian_Jian = (Button) findViewById(R.id.shangpinxiangqing_relat_baoxian_jian);
        baoXian_Jia = (Button) findViewById(R.id.shangpinxiangqing_relat_baoxian_jia);
        text_Zhushi = (TextView) findViewById(R.id.shangpinxiangqing_relat_baoxian_zhushi);
        textViewHeJi = (TextView) findViewById(R.id.shangpinxiangqingrelative_jiesuan_money);
        //下拉刷新
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.shangpinxiangqing_scrollview);
        // Only pull-down refresh is enabled, so the empty onPullUpToRefresh is never reached.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                bannerList.clear();
                images.clear();
                bannerM.setClearBeanList();
                XiangQing();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });


        // Each view gets its own listener instance, but they all share one onClick that dispatches
        // on the view id.
        relativeLayoutHui.setOnClickListener(new listener());

        linear_Nei1_button1.setOnClickListener(new listener());
        linear_Nei1_button2.setOnClickListener(new listener());
        linear_Nei2_button1.setOnClickListener(new listener());
        linear_Nei2_button2.setOnClickListener(new listener());

        baoXian_Jian.setOnClickListener(new listener());
        baoXian_Jia.setOnClickListener(new listener());
        relativeLayoutLiJi.setOnClickListener(new listener());

    }

    //商品详情
    private void XiangQing() {
        Log.d(TAG, "XiangQing: https://app.shop.example/life_service/content.jhtml?productId=" + productId);

        // The callbacks touch no views. They forward the full body, or the network-error text, to
        // handler with what=1. A body returned with an error status is forwarded too and then
        // parsed as JSON.
        OkHttpJson.doGet("https://app.shop.example/life_service/content.jhtml?sessionId=" + sessionId + "&productId=" + productId, new okhttp3.Callback() {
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
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    //缴费
    public void JiaoFei() {
        // Builds the direct-buy form: quantity is always "1", amounts is the total computed by
        // YueFen(), and dwDate carries the chosen periods. payfeesIds, repairId and deliveryTime
        // are sent empty, and cycleTypeFlag is sent as "false".
        params.put("sessionId", sessionId);
        params.put("ids", productId);
        params.put("quantity", "1");
        params.put("amounts", jiaqian);
        params.put("payfeesIds", "");
        params.put("dwDate", dwDate);
        params.put("repairId", "");
        params.put("deliveryTime", "");
        params.put("cycleTypeFlag", "false");

        Log.d(TAG, "ShuJu: https://app.shop.example/cart/directBuy.jhtml?");
        // The result comes back through handler with what=2, as either the response body or the
        // same network-error text used for the detail request.
        OkHttpJson.doPost("https://app.shop.example/cart/directBuy.jhtml?", params, new okhttp3.Callback() {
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

    //点击事件
    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Dispatches on the clicked view's id. The four period-button cases share one pattern:
            // the first click highlights the button and stores its label in map, and the next
            // click restores it and removes the key. Each then calls YueFen(), so selecting two
            // buttons makes map size 2 and charges the price twice.
            switch (v.getId()) {
                case R.id.shangpinxiangqing_hui:
                    //返回
                    finish();
                    break;
                case R.id.shangpinxiangqing_linear_rela1_button1:
                    // The label is read at click time, so it matches the text Shezhi() put on the
                    // button.
                    button1 = linear_Nei1_button1.getText().toString();
                    if (but1) {
                        linear_Nei1_button1.setBackgroundResource(R.drawable.yuanjiao_time_hong);
                        linear_Nei1_button1.setTextColor(getResources().getColor(R.color.white));
                        but1 = false;
                        map.put("button1", button1);
                    } else {
                        linear_Nei1_button1.setBackgroundResource(R.drawable.yuanjiao_time_hui);
                        linear_Nei1_button1.setTextColor(getResources().getColor(R.color.textblack));
                        but1 = true;
                        map.remove("button1");
                    }
                    YueFen();
                    break;
                case R.id.shangpinxiangqing_linear_rela1_button2:
                    button2 = linear_Nei1_button2.getText().toString();

                    if (but2) {
                        linear_Nei1_button2.setBackgroundResource(R.drawable.yuanjiao_time_hong);
                        linear_Nei1_button2.setTextColor(getResources().getColor(R.color.white));
                        but2 = false;
                        map.put("button2", button2);
                    } else {
                        linear_Nei1_button2.setBackgroundResource(R.drawable.yuanjiao_time_hui);
                        linear_Nei1_button2.setTextColor(getResources().getColor(R.color.textblack));
                        but2 = true;
                        map.remove("button2");
                    }
                    YueFen();
                    break;
                case R.id.shangpinxiangqing_linear_rela2_button1:
                    button3 = linear_Nei2_button1.getText().toString();

                    if (but3) {
                        linear_Nei2_button1.setBackgroundResource(R.drawable.yuanjiao_time_hong);
                        linear_Nei2_button1.setTextColor(getResources().getColor(R.color.white));
                        but3 = false;
                        map.put("button3", button3);
                    } else {
                        linear_Nei2_button1.setBackgroundResource(R.drawable.yuanjiao_time_hui);
                        linear_Nei2_button1.setTextColor(getResources().getColor(R.color.textblack));
                        but3 = true;
                        map.remove("button3");
                    }
                    YueFen();
                    break;
                case R.id.shangpinxiangqing_linear_rela2_button2:
                    button4 = linear_Nei2_button2.getText().toString();

                    if (but4) {
                        linear_Nei2_button2.setBackgroundResource(R.drawable.yuanjiao_time_hong);
                        linear_Nei2_button2.setTextColor(getResources().getColor(R.color.white));
                        but4 = false;
                        map.put("button4", button4);
                    } else {
                        linear_Nei2_button2.setBackgroundResource(R.drawable.yuanjiao_time_hui);
                        linear_Nei2_button2.setTextColor(getResources().getColor(R.color.textblack));
                        but4 = true;
                        map.remove("button4");
                    }
                    YueFen();
                    break;
                case R.id.shangpinxiangqing_relat_baoxian_jia:
                    // An empty field counts as 0. When the count rises from 0, the minus button's
                    // text colour is switched back, and the new count is written before YueFen()
                    // reprices.
                    int shuzhi_jia = baoXian_Edit.getText().toString().equals("") ? 0 : Integer.parseInt(baoXian_Edit.getText().toString());
                    if (shuzhi_jia == 0) {
                        baoXian_Jian.setTextColor(getResources().getColor(R.color.textblack));
                    }
                    shuzhi_jia++;
                    baoXian_Edit.setText(shuzhi_jia + "");
                    YueFen();

                    break;
                case R.id.shangpinxiangqing_relat_baoxian_jian:
                    // The count never goes below 0: at 0 it stays 0. The minus button's text is
                    // recoloured on every press, whatever the count was.
                    int shuzhi = baoXian_Edit.getText().toString().equals("") ? 0 : Integer.parseInt(baoXian_Edit.getText().toString());
                    baoXian_Jian.setTextColor(getResources().getColor(R.color.yanzhengno));
                    if (shuzhi != 0) {
                        shuzhi--;
                    }
                    baoXian_Edit.setText(shuzhi + "");
                    YueFen();

                    break;
                case R.id.shangpinxiangqing_relative_jiesuan_relative:
                    // For product 1017 at least one period must be selected before buying, checked
                    // through map's size. Any other product goes straight to JiaoFei().
                    if (productId.equals("1017")) {
                        List list = new ArrayList();
                        list.addAll(map.values());
                        if (list.size() == 0) {
                            MyToast.showToast(ShangpinxiangqingActivity.this, "请选择规格", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        } else {
                            JiaoFei();
                        }
                    } else {
                        JiaoFei();
                    }
                    break;
            }
        }
    }

    /**
     * The handler is created while the activity is being constructed, so it binds to the main
     * thread's looper. All view updates from both network calls therefore run here.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Recognises the fixed network-error text by equality, shows a toast, and ends
                    // a pull refresh if one is in progress.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(ShangpinxiangqingActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        //停止刷新
                        if (isPull) {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    } else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "XiangQing:onResponse: " + obj);
                            JSONObject jsonObject = new JSONObject(obj);

                            // An empty "productImages" array yields one fixed image entry.
                            // Otherwise each element's "source" becomes both a banner entry and an
                            // entry in images, so the two lists stay aligned.
                            JSONArray productImages = jsonObject.getJSONArray("productImages");
                            if (productImages.length() == 0) {
                                BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                bannerList.add(bannerBean);
                                images.add("http//产品非让没有轮播图还要展示一张默认图.com");
                            } else {
                                for (int i = 0; i < productImages.length(); i++) {
                                    JSONObject imag = productImages.getJSONObject(i);

                                    BannerBean bannerBean = new BannerBean("", imag.getString("source"), "", "", "", "", "");
                                    bannerList.add(bannerBean);
                                    images.add(imag.getString("source"));

                                }
                            }
                            //设置是否停止轮播
                            if (bannerList.size() == 1) {
                                isStar = false;
                                isScroll = false;
                            } else {
                                isStar = true;
                                isScroll = true;
                            }
                            // banner轮播图数据
                            bannerM.setBannerBeanList(bannerList)        // 设置轮播图数据，list<BannerBean>
                                    .setDefaultImageResId(R.drawable.zhanweitu_banner)      // 设置默认图
                                    .setIndexPosition(257)     // 设置坐标点的位置
                                    .setIndexColor(getResources().getColor(R.color.appzhuyanse))       // 正常状态的坐标点颜色
                                    .setIntervalTime(4)            // 设置轮播的间隔时间
                                    .setTimeStar(isStar)
                                    .setNoScroll(isScroll)
                                    .setOnItemClickListener(new BannerM.OnItemClickListener() { // 设置点击事件
                                        @Override
                                        public void onItemClick(int Index) {
                                            Intent intent = new Intent(ShangpinxiangqingActivity.this, ImagePagerActivity.class);
                                            intent.putExtra("image_urls", images);
                                            intent.putExtra("image_index", Index);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();

                            //介绍商品
                            JSONObject productCommunity = jsonObject.getJSONObject("productCommunity");
                            price = productCommunity.getString("price");
                            jiaqian = price;
                            text_jiaqian.setText("¥" + price);
                            textViewHeJi.setText("¥" + price);
                            JSONObject product = productCommunity.getJSONObject("product");
                            // Overwrites productId with the server's product id. The 1017/1012
                            // checks, YueFen() and the buy request all use this new value.
                            productId = product.getString("id");
                            System.out.println("///////////" + productId);
                            text_mingcheng.setText(product.getString("name"));

                            introduction = jsonObject.getString("introduction");
                            // An empty introduction shows placeholder text. Otherwise Windows line
                            // breaks are turned into plain newlines before the text is shown.
                            if (introduction.equals("")) {
                                text_shangpinjieshao.setText("暂无商品介绍信息");
                            } else {
                                //统一换行符
                                introduction = introduction.replaceAll("\r\n", "\n");
                                text_shangpinjieshao.setText(introduction);
                            }
                            //有月份的商品
                            if (productId.equals("1017")) {
                                Shezhi();
                                linear_Wai.setVisibility(View.VISIBLE);
                                linear_Nei1.setVisibility(View.VISIBLE);
                                linear_Nei2.setVisibility(View.VISIBLE);
                            }
                            // The quantity is reset to "0" so the first YueFen() call charges only
                            // the base price. For example, price 100 with servicePrice 5 gives a
                            // total of 100.
                            servicePrice = jsonObject.getString("servicePrice");
                            baoXian_Edit.setText("0");
                            YueFen();
                            text_Zhushi.setText("注释:" + servicePrice + "元/份 根据自身情况 可叠加购买 ");
                            alertContent = jsonObject.getString("alertContent");
                            // The dialog gets this activity as its ContactInterface, so a
                            // doBackByTel(1) callback from it closes the page.
                            DialogManager.showXieYiDialog(ShangpinxiangqingActivity.this, alertContent, ShangpinxiangqingActivity.this);

                            //停止刷新
                            if (isPull) {
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                        } catch (JSONException e) {
                            //停止刷新
                            if (isPull) {
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                            bannerList.add(bannerBean);
                            images.add("http//产品非让没有轮播图还要展示一张默认图.com");
                            //设置是否停止轮播
                            if (bannerList.size() == 1) {
                                isStar = false;
                                isScroll = false;
                            } else {
                                isStar = true;
                                isScroll = true;
                            }
                            // banner轮播图数据
                            bannerM.setBannerBeanList(bannerList)        // 设置轮播图数据，list<BannerBean>
                                    .setDefaultImageResId(R.drawable.zhanweitu_banner)      // 设置默认图
                                    .setIndexPosition(257)     // 设置坐标点的位置
                                    .setIndexColor(getResources().getColor(R.color.appzhuyanse))       // 正常状态的坐标点颜色
                                    .setIntervalTime(4)            // 设置轮播的间隔时间
                                    .setTimeStar(isStar)
                                    .setNoScroll(isScroll)
                                    .setOnItemClickListener(new BannerM.OnItemClickListener() { // 设置点击事件
                                        @Override
                                        public void onItemClick(int Index) {
                                            Intent intent = new Intent(ShangpinxiangqingActivity.this, ImagePagerActivity.class);
                                            intent.putExtra("image_urls", images);
                                            intent.putExtra("image_index", Index);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                            MyToast.showToast(ShangpinxiangqingActivity.this, "详情获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }

                    break;
                case 2:
                    // A "success" type opens ConfirmOrderActivity with the returned receiverId and
                    // the current productId, then closes this page. Any other type shows the
                    // server's "content" message. A JSON error is only printed.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(ShangpinxiangqingActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "JiaoFei:onResponse: " + obj);
                            JSONObject jsonObject = new JSONObject(obj);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                String receiverId = jsonObject.getString("receiverId");

                                Intent intent = new Intent(ShangpinxiangqingActivity.this, ConfirmOrderActivity.class);
                                intent.putExtra("receiverId", receiverId);
                                intent.putExtra("ids", productId);
                                startActivity(intent);
                                finish();
                            } else {
                                MyToast.showToast(ShangpinxiangqingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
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

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the period string when the page is paused. onResume rebuilds it through YueFen()
        // once a price has loaded.
        dwDate = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recalculates only when the detail has loaded and the quantity field is non-empty,
        // because YueFen() passes both values to BigDecimal.
        if (!price.equals("") && !baoXian_Edit.getText().toString().equals("")) {
            YueFen();
        }
    }

    //月份操作
    private void YueFen() {
        // Three pricing branches keyed on productId. All of them charge quantity × servicePrice
        // for the add-on. Only 1017 multiplies the base price by the number of selected periods,
        // and each branch also sets dwDate.
        if (productId.equals("1017")) {
            List list = new ArrayList();
            list.addAll(map.values());
            System.out.println("list集合中的value值为：" + list);

            System.out.println("list集合中的value值为：" + list.size());
            dwDate = "";
            int size = list.size();

            // With no period selected, the total is price + quantity × servicePrice. For example,
            // price 100, quantity 2 and servicePrice 5 give 110. dwDate stays empty.
            if (size == 0) {
                if (servicePrice.equals("")) {
                    servicePrice = "0";
                }
                bao = baoXian_Edit.getText().toString();
                // BigDecimal needs numeric text here, so both the field and servicePrice must hold
                // a number such as "0".
                BigDecimal bigDecimal1 = new BigDecimal(bao);
                BigDecimal bigDecimal2 = new BigDecimal(servicePrice);
                BigDecimal result = bigDecimal1.multiply(bigDecimal2);

                BigDecimal num1 = new BigDecimal(price);
                jiaqian = result.add(num1).toString();
                textViewHeJi.setText("¥" + jiaqian);
            } else {
                // Joins the selected labels with commas in HashMap iteration order, which is not
                // necessarily the order they were clicked. A label is skipped if the joined string
                // already contains it as a substring.
                for (int i = 0; i < list.size(); i++) {
                    String o = (String) list.get(i);
                    if (dwDate.equals("")) {
                        dwDate = o;
                    } else {
                        if (dwDate.contains(o)) {
                            System.out.println("dwDate值为：" + dwDate);
                        } else {
                            dwDate = dwDate + "," + o;
                        }
                    }
                    System.out.println("dwDate值为：" + dwDate);
                }

                if (servicePrice.equals("")) {
                    servicePrice = "0";
                }
                bao = baoXian_Edit.getText().toString();
                BigDecimal bigDecimal1 = new BigDecimal(bao);
                BigDecimal bigDecimal2 = new BigDecimal(servicePrice);
                BigDecimal result1 = bigDecimal1.multiply(bigDecimal2);

                BigDecimal num1 = new BigDecimal(price);
                BigDecimal num2 = new BigDecimal(size);
                BigDecimal num3 = new BigDecimal(servicePrice);
                // Total is price × selected count + quantity × servicePrice. For example, price
                // 100 with two periods, quantity 1 and servicePrice 5 gives 205. num3 appears only
                // in the log line.
                BigDecimal result = num1.multiply(num2).add(result1);
                jiaqian = result.toString();
                System.out.println("bao1值为：" + bigDecimal1 + "--bao2值为：" + bigDecimal2 + "--result值为：" + result1 + "--num1值为：" + num1 + "--num2值为：" + num2 + "--num3值为：" + num3 + "--result1值为：" + result + "--jiaqian值为：" + jiaqian);
                textViewHeJi.setText("¥" + jiaqian);
            }
        } else if (productId.equals("1012")) {
            if (servicePrice.equals("")) {
                servicePrice = "0";
            }
            bao = baoXian_Edit.getText().toString();
            BigDecimal bigDecimal1 = new BigDecimal(bao);
            BigDecimal bigDecimal2 = new BigDecimal(servicePrice);
            BigDecimal result = bigDecimal1.multiply(bigDecimal2);

            BigDecimal num1 = new BigDecimal(price);
            jiaqian = num1.add(result).toString();
            // Priced like the default branch, but dwDate is a fixed range from November 15 of the
            // current year to March 15 of the next, written as Y/11/15~(Y+1)/03/15.
            dwDate = year + "/11/15~" + (year + 1) + "/03/15";
            textViewHeJi.setText("¥" + jiaqian);
        } else {
            if (servicePrice.equals("")) {
                servicePrice = "0";
            }
            bao = baoXian_Edit.getText().toString();
            BigDecimal bigDecimal1 = new BigDecimal(bao);
            BigDecimal bigDecimal2 = new BigDecimal(servicePrice);
            BigDecimal result = bigDecimal1.multiply(bigDecimal2);

            BigDecimal num1 = new BigDecimal(price);
            jiaqian = num1.add(result).toString();
            // Any other product has no period, so dwDate is cleared and the total is price +
            // quantity × servicePrice.
            dwDate = "";
            textViewHeJi.setText("¥" + jiaqian);
        }
    }

    @Override
    public void doBackByTel(int id) {
        // Only id 1 closes the page; any other id is ignored.
        switch (id) {
            case 1:
                finish();
                break;
        }
    }

    @Override
    public void callBackByTel() {
    }

    //月份设置
    private void Shezhi() {

        // Picks which half-month-to-half-month ranges are still offered, based on today's month
        // and day. Months 4–11, and December up to the 15th, show all four ranges from Nov 15 of
        // this year to Mar 15 of the next. Later dates show fewer, down to a single Feb 16–Mar 15
        // range, and after March 15 the full next season returns. INVISIBLE keeps a button's
        // space, while GONE removes it from the layout.
        if (month <= 11 && month > 3) {
            linear_Nei1_button1.setText(year + "/11/15~" + year + "/12/15");
            linear_Nei1_button2.setText(year + "/12/16~" + (year + 1) + "/01/15");
            linear_Nei2_button1.setText((year + 1) + "/01/16~" + (year + 1) + "/02/15");
            linear_Nei2_button2.setText((year + 1) + "/02/16~" + (year + 1) + "/03/15");

            System.out.println("这是几啊???" + month + "//111");
        } else {
            // From December 16 the first range has passed, so three ranges remain and the fourth
            // button is hidden but keeps its space.
            if (month == 12) {
                if (day <= 15) {
                    linear_Nei1_button1.setText(year + "/11/15~" + year + "/12/15");
                    linear_Nei1_button2.setText(year + "/12/16~" + (year + 1) + "/01/15");
                    linear_Nei2_button1.setText((year + 1) + "/01/16~" + (year + 1) + "/02/15");
                    linear_Nei2_button2.setText((year + 1) + "/02/16~" + (year + 1) + "/03/15");
                    System.out.println("这是几啊???" + month + "//222");
                } else {
                    linear_Nei1_button1.setText(year + "/12/16~" + (year + 1) + "/01/15");
                    linear_Nei1_button2.setText((year + 1) + "/01/16~" + (year + 1) + "/02/15");
                    linear_Nei2_button1.setText((year + 1) + "/02/16~" + (year + 1) + "/03/15");
                    linear_Nei2_button2.setVisibility(View.INVISIBLE);
                    System.out.println("这是几啊???" + month + "//333");
                }
            } else if (month == 1) {
                // In January the year has already rolled over, so the first range starts on
                // December 16 of the previous year (year - 1).
                if (day <= 15) {
                    linear_Nei1_button1.setText((year - 1) + "/12/16~" + year + "/01/15");
                    linear_Nei1_button2.setText(year + "/01/16~" + year + "/02/15");
                    linear_Nei2_button1.setText(year + "/02/16~" + year + "/03/15");
                    linear_Nei2_button2.setVisibility(View.INVISIBLE);
                    System.out.println("这是几啊???" + month + "//444");
                } else {
                    linear_Nei1_button1.setText(year + "/01/16~" + (year) + "/02/15");
                    linear_Nei1_button2.setText(year + "/02/16" + "~" + year + "/03/15");
                    linear_Nei2_button2.setVisibility(View.GONE);
                    linear_Nei2_button1.setVisibility(View.GONE);
                    System.out.println("这是几啊???" + month + "//555");
                }
            } else if (month == 2) {
                if (day <= 15) {
                    linear_Nei1_button1.setText(year + "/01/16~" + (year) + "/02/15");
                    linear_Nei1_button2.setText(year + "/02/16" + "~" + year + "/03/15");
                    linear_Nei2_button2.setVisibility(View.GONE);
                    linear_Nei2_button1.setVisibility(View.GONE);

                    System.out.println("这是几啊???" + month + "//666");
                } else {

                    // From February 16 only the last range remains. The second first-row button is
                    // hidden and the whole second row is collapsed.
                    linear_Nei1_button1.setText(year + "/02/16" + "~" + year + "/03/15");
                    linear_Nei1_button2.setVisibility(View.INVISIBLE);
                    linear_Nei2_button2.setVisibility(View.GONE);
                    linear_Nei2_button1.setVisibility(View.GONE);
                    System.out.println("这是几啊???" + month + "//777");
                }
            } else if (month == 3) {
                if (day <= 15) {
                    linear_Nei1_button1.setText(year + "/02/16" + "~" + year + "/03/15");
                    linear_Nei1_button2.setVisibility(View.INVISIBLE);
                    linear_Nei2_button2.setVisibility(View.GONE);
                    linear_Nei2_button1.setVisibility(View.GONE);
                    System.out.println("这是几啊???" + month + "//888");
                } else {
                    // After March 15 the season has ended, so the buttons show the next season
                    // starting November 15 of the current year.
                    linear_Nei1_button1.setText(year + "/11/15~" + year + "/12/15");
                    linear_Nei1_button2.setText(year + "/12/16~" + (year + 1) + "/01/15");
                    linear_Nei2_button1.setText((year + 1) + "/01/16~" + (year + 1) + "/02/15");
                    linear_Nei2_button2.setText((year + 1) + "/02/16~" + (year + 1) + "/03/15");

                    System.out.println("这是几啊???" + month + "//999");
                }
            }
        }


    }

    //获取时间
    private void Time() {
        // Formats today's date as yyyy-MM-dd in the default time zone and parses it back, which
        // gives a Calendar set to midnight today. Calendar.MONTH is zero-based, so 1 is added to
        // get 1–12.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date());
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat1.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            System.out.println("年年年:" + year + "月月月:" + month + "天天天天天:" + day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    //获取宽高
    private void kuangao() {
        // Reads the default display size in pixels. Only width is used later, as the banner
        // height.
        WindowManager windowManager = this.getWindowManager();
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
    }
}
