/*
 * Shows one product's detail page: onCreate reads the session id from shared preferences and the
 * product id from the launching intent, measures the screen, binds the views and requests the
 * product detail. XiangQing fetches the detail, Shuliang the cart count and TianJia adds to the
 * cart or starts a purchase; each posts its response body, or a fixed failure text, to the handler
 * hand under codes 1, 2 and 3, and hand parses the JSON and updates the views. The detail response
 * fills the shared lists contentList, dataSource, parametersList, bannerList and images, which the
 * DialogManager dialogs and the banner read, so every reload clears them first. Choices from the
 * cart dialog come back through callBack into TianJia, and a cart success reloads the page for the
 * chosen specification. A one-second runnable counts down a limited promotion, and scrolling fades
 * the title bar in over the banner.
 */
package com.example.zilayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.BannerM;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.bean.BannerBean;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView2;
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

public class ReDianXiangQingActivity extends Activity implements DialogManager.CallbackInterface, DialogManager.ContactInterface{
    /**
     * Read once in onCreate from MyApp.sharepreferences, with an empty string as the default, and
     * sent as a parameter on every request this activity makes.
     */
    private String sessionId;
    private TextView textViewTitle,textViewPrice, textViewCanShu, textViewGuiGe, waresName, waresPrice, waresBuy, waresCart, waresCartNumber;
    private RelativeLayout relativeLayoutLunBo, relativeLayoutCanshu, relativeLayoutChoice, relativeLayoutHui, relativeLayoutCar, relativeLayoutYuan;
    private PullToRefreshScrollView2 pullToRefreshScrollView;
    private WebView webview;
    private RelativeLayout relativeLayout, relativeLayoutXiaJia_Hui,relativeLayoutDaoJiShi,relativeLayoutDianPu,relativeLayoutYouHui,
            relativeLayoutXiaJia,relativeLayoutContent, relativeLayoutTitle;
    private View view;
    private String TAG = "ReDianXiangQingActivity";
    private BannerM bannerM;
    /**
     * Filled by the detail response for the banner; its size decides whether auto-play is enabled,
     * and before a reload the banner executor is shut down only when the size is not 1.
     */
    private List<BannerBean> bannerList = new ArrayList<>();
    /**
     * The same image sources as bannerList, in the same order, passed whole to ImagePagerActivity
     * so a tapped banner position indexes straight into it.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * One map per entry of the productDetail array, in response order; promotion keys exist only
     * in maps whose isLimitedPromotion is the text true, and availableStock, endSale and the
     * promotion dates and quantities are stored as Integer or Long rather than String.
     */
    private List<Map<String, Object>> contentList = new ArrayList<>();
    /**
     * One name/value map per entry of the parameters array, handed to the parameter dialog;
     * textViewCanShu shows only the first one or two names.
     */
    private List<Map<String, String>> parametersList = new ArrayList<>();
    /**
     * Holds each entry's specificationValue in the same order as contentList, so index i in one
     * list matches index i in the other for the cart dialog.
     */
    private List<String> dataSource = new ArrayList<>();
    /**
     * Starts as the intent's id extra and is replaced by the specification id chosen in the cart
     * dialog; the detail handler only renders the contentList entry whose id equals this value.
     */
    private String productId;
    /**
     * Scratch value for the remaining promotion stock: the handler adds the computed remainder to
     * it, shows it, then sets it back to 0 so the next load starts from zero.
     */
    private int availableStock = 0;
    int height;
    private TextView textViewDaoJiShi,textViewYouHui1,textViewYouHui2,textViewYouhui1_Con,
            textViewYouhui2_Con,textViewShengYu, textViewHour, textViewMinute, textViewSecond;
    /**
     * Seconds until the promotion ends, set by the detail handler and decremented once per tick by
     * update_thread.
     */
    private long leftTime;
    private String strIsLimitedPromotion, isUseIntegral;
    private String introduction = "";
    /**
     * Checked before the buy and cart buttons open the dialog and when the countdown reaches zero;
     * the detail handler sets it to false on each load.
     */
    private boolean isOff = false;
    /**
     * Set by the first pull-down and never reset, so from then on every detail response, success
     * or failure, also calls onRefreshComplete.
     */
    private boolean isPull = false;
    int width;
    String path;
    /**
     * Request body for TianJia; the same map is reused, so each call overwrites the keys from the
     * previous one.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Both flags are derived from the banner size just before each banner setup: false for exactly
     * one image, true otherwise.
     */
    private boolean isStar;
    private boolean isScroll;
    String supplierName,supplierId;
    /**
     * Specification id from the last callBack, sent as pid to the order confirmation screen when
     * the dialog action was not a cart action.
     */
    String Id;


    /**
     * The order matters: kuangao must set width before initialUI registers the pre-draw listener
     * that sizes the banner, and the views must be bound before XiangQing's response reaches hand.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redianxiangqing);
        // An empty session id is still sent as-is in the request URLs.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        productId = getIntent().getStringExtra("id");
        kuangao();
        initialUI();
        XiangQing(productId);

    }

    /**
     * Binds every view, sets the starting transparent title state, sizes the banner, wires scroll
     * and pull-to-refresh listeners and attaches one click listener instance per clickable view.
     */
    private void initialUI() {
        view = findViewById(R.id.redianxiangqing_youhui_view);
        relativeLayoutContent = (RelativeLayout) findViewById(R.id.rexiaoxiangqing_relative_cont);
        relativeLayoutXiaJia=(RelativeLayout)findViewById(R.id.rexiaoxiangqing_relative_xiajia);
        relativeLayoutXiaJia_Hui=(RelativeLayout)findViewById(R.id.rexiaoxiangqing_relative_hui);
        relativeLayoutDianPu = (RelativeLayout) findViewById(R.id.redianxiangqing_relative_dianpu);
        relativeLayoutYouHui = (RelativeLayout) findViewById(R.id.redianxiangqing_linear_youhui);
        textViewYouHui1 = (TextView) findViewById(R.id.youhui1_title);
        textViewYouhui1_Con = (TextView) findViewById(R.id.youhui1_content);
        textViewYouHui2 = (TextView) findViewById(R.id.youhui2_title);
        textViewYouhui2_Con = (TextView) findViewById(R.id.youhui2_content);
        textViewTitle = (TextView) findViewById(R.id.redianxiangqing_title);
        // The title text starts fully transparent (alpha 0) and only becomes visible as
        // changeAphla raises its alpha while the banner scrolls away.
        textViewTitle.setTextColor(Color.argb(0, 255, 255, 255));
        textViewPrice = (TextView) findViewById(R.id.rexiaoxiangqing_jiaqian2);
        // Draws the original price struck through; it is shown next to the promotion price when a
        // promotion applies.
        textViewPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        textViewShengYu = (TextView) findViewById(R.id.redianxiangqing_daojishi_shengyu);
        textViewDaoJiShi = (TextView) findViewById(R.id.redianxiangqing_daojishi_text);
        textViewHour = (TextView) findViewById(R.id.redianxiangqing_daojishi_shi);
        textViewMinute = (TextView) findViewById(R.id.redianxiangqing_daojishi_fen);
        textViewSecond = (TextView) findViewById(R.id.redianxiangqing_daojishi_miao);
        // Called after the views are bound but does not depend on them; it only changes window
        // flags.
        setTranslucentStatus(ReDianXiangQingActivity.this, true);
        relativeLayout = (RelativeLayout) findViewById(R.id.redianxiangqing_lunbo);
        relativeLayoutDaoJiShi = (RelativeLayout) findViewById(R.id.redianxiangqing_daojishi);
        bannerM = (BannerM) findViewById(R.id.redianxiangqing_banneer);
        // Sets the banner container's height to the screen width so it becomes square, e.g. a
        // 1080-pixel-wide screen gives a 1080-pixel-tall banner; the listener removes itself first
        // so this runs only on the first draw.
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
        pullToRefreshScrollView = (PullToRefreshScrollView2) findViewById(R.id.rexiaoxiangqing_scrollview);
        // Every scroll change is passed to changeAphla, which reads the banner's window position
        // rather than the scroll offset to pick the title alpha.
        pullToRefreshScrollView.getRefreshableView().setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                changeAphla(oldy, y);
            }
        });
        // 以滚动方式来设定当达到最底部或最顶部时，视图的行为方式
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Lets the page keep scrolling while a refresh is running.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        // 设置下拉时显示的字符
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        // 设置释放时显示的字符
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        // 刷新时显示的字符串
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        // Only pulling from the top is enabled by setMode, so only onPullDownToRefresh reloads
        // data.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ObservableScrollView>() {
            //下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                Log.i("nima", "onPullDownToRefresh：");
                // Marks that a refresh indicator is showing, so the response handler knows to call
                // onRefreshComplete.
                isPull = true;
                // With more than one image the banner was started with setTimeStar(true), so its
                // executor is shut down and the index reset before the list is rebuilt.
                if (bannerList.size() != 1) {
                    bannerM.scheduledExecutorService.shutdown();
                    bannerM.currentIndex = 0;
                }
                // The handler only appends to these lists, so without clearing them a reload would
                // duplicate every specification, parameter and image.
                bannerList.clear();
                images.clear();
                contentList.clear();
                parametersList.clear();
                dataSource.clear();
                bannerM.setClearBeanList();
                XiangQing(productId);

            }

            // Never triggered while the mode is PULL_FROM_START; it only logs.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                Log.i("nima", "onPullUpToRefresh：");
            }
        });
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.redianxiangqing_hui);
        webview = (WebView) findViewById(R.id.redianxiangqing_webview);
        textViewCanShu = (TextView) findViewById(R.id.redianxiangqing_canshu);
        textViewGuiGe = (TextView) findViewById(R.id.redianxiangqing_guige);
        waresName = (TextView) findViewById(R.id.redianxiangqing_mingcheng);
        waresPrice = (TextView) findViewById(R.id.rexiaoxiangqing_jiaqian);
        waresBuy = (TextView) findViewById(R.id.redianxiangqing_buy);
        waresCart = (TextView) findViewById(R.id.redianxiangqing_cart);
        waresCartNumber = (TextView) findViewById(R.id.redianxiangqing_cartnumber);
        relativeLayoutCanshu = (RelativeLayout) findViewById(R.id.redianxiangqing_linear_canshu);
        relativeLayoutChoice = (RelativeLayout) findViewById(R.id.redianxiangqing_linear_xuanze);
        relativeLayoutLunBo = (RelativeLayout) findViewById(R.id.rexiaoxiangqing_lunbo);
        relativeLayoutTitle = (RelativeLayout) findViewById(R.id.redianxiangqing_relative);
        relativeLayoutTitle.getBackground().mutate().setAlpha(0);
        relativeLayoutYuan = (RelativeLayout) findViewById(R.id.redianxiangqing_hui_yuan);
        relativeLayoutYuan.getBackground().mutate().setAlpha(155);
        relativeLayoutCar = (RelativeLayout) findViewById(R.id.redianxiangqing_relative_car);
        relativeLayoutHui.setOnClickListener(new listener());
        waresBuy.setOnClickListener(new listener());
        waresCart.setOnClickListener(new listener());
        relativeLayoutCanshu.setOnClickListener(new listener());
        relativeLayoutChoice.setOnClickListener(new listener());
        relativeLayoutCar.setOnClickListener(new listener());
        relativeLayoutDianPu.setOnClickListener(new listener());
        relativeLayoutYouHui.setOnClickListener(new listener());
        relativeLayoutXiaJia_Hui.setOnClickListener(new listener());
    }

    /**
     * One click handler shared by all clickable views; it dispatches on the view id.
     */
    class listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both back views close the activity.
                case R.id.rexiaoxiangqing_relative_hui:
                    ReDianXiangQingActivity.this.finish();
                    break;
                case R.id.redianxiangqing_hui:
                    ReDianXiangQingActivity.this.finish();
                    break;
                case R.id.redianxiangqing_buy:
                        // When isOff is true the dialog is not opened and a toast is shown
                        // instead; otherwise the cart dialog opens in buy mode with this activity
                        // as its callback.
                        if (isOff){
                            MyToast.showToast(ReDianXiangQingActivity.this,"活动未开始",0,1,R.drawable.tanhao);
                        }else {
                            DialogManager.showCartDialog(ReDianXiangQingActivity.this, dataSource, contentList, "buy",isOff,productId,ReDianXiangQingActivity.this);
                        }
                    break;
                case R.id.redianxiangqing_cart:
                    if (isOff){
                        MyToast.showToast(ReDianXiangQingActivity.this,"活动未开始",0,1,R.drawable.tanhao);
                    }else {
                        DialogManager.showCartDialog(ReDianXiangQingActivity.this, dataSource, contentList, "car",isOff,productId,ReDianXiangQingActivity.this);
                    }
                    break;
                case R.id.redianxiangqing_linear_xuanze:
                    // The specification row opens the same cart dialog in guige mode without
                    // checking isOff; a confirmed choice in that mode is treated like a cart add
                    // in callBack and in the add-to-cart response.
                    DialogManager.showCartDialog(ReDianXiangQingActivity.this, dataSource, contentList, "guige",isOff,productId,ReDianXiangQingActivity.this);
                    break;
                case R.id.redianxiangqing_linear_youhui:
                    // Shows the promotion details from contentList for the current productId.
                    DialogManager.showYouHuiDialog(ReDianXiangQingActivity.this, contentList,productId);
                    break;
                case R.id.redianxiangqing_linear_canshu:
                    // The parameter dialog receives the full parametersList, not only the one or
                    // two names shown in textViewCanShu.
                    DialogManager.showCanShuDialog(ReDianXiangQingActivity.this, parametersList,ReDianXiangQingActivity.this);
                    break;
                case R.id.redianxiangqing_relative_car:
                    Intent intent1 = new Intent(ReDianXiangQingActivity.this, ShoppingCartActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.redianxiangqing_relative_dianpu:
                    Intent intent2 = new Intent(ReDianXiangQingActivity.this, WebviewActivity.class);
                    intent2.putExtra("name","店铺列表");
                    // supplierId and supplierName come from the last successful detail response;
                    // before one arrives both are null and string concatenation writes them as the
                    // text null.
                    intent2.putExtra("link","https://shop.mall.example/dist/shop/index?sessionId="+sessionId+"&supplierId="+supplierId+"&supplierName="+supplierName);
                    startActivity(intent2);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it processes the network
     * results there, where the views can be touched; the three message codes are 1 for detail, 2
     * for cart count and 3 for add-to-cart.
     */
    @SuppressLint("HandlerLeak")
    Handler hand = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Failure is detected by comparing the payload with the exact text that every
                    // onFailure callback sends, so a response body equal to that text would be
                    // treated as a failure too.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ReDianXiangQingActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
                        // The refresh indicator is only closed if a pull started it.
                        if (isPull) {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                    }else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "XiangQing:onResponse: " + result);
                            // 解析返回json数据
                            JSONObject jsonObject = new JSONObject(result);
                            // A type other than success switches the page to the
                            // relativeLayoutXiaJia view and hides the content; a missing type
                            // field throws and goes to the catch branch.
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Each array entry is one specification of the product; any
                                // missing field makes getString, getInt or getLong throw, and the
                                // catch branch then shows only the fixed banner image.
                                JSONArray jsonArray = jsonObject.getJSONArray("productDetail");
                                if (jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("specificationValue", jsonObject1.getString("specificationValue"));//规格值
                                        // Added alongside the map, keeping dataSource and
                                        // contentList index-aligned.
                                        dataSource.add(jsonObject1.getString("specificationValue"));
                                        map.put("marketPrice", jsonObject1.getString("marketPrice"));
                                        map.put("sn", jsonObject1.getString("sn"));//标识
                                        map.put("weight", jsonObject1.getString("weight"));//单位重量
                                        map.put("communityPrice", jsonObject1.getString("communityPrice"));
                                        map.put("pmId", jsonObject1.getString("pmId"));
                                        map.put("image", jsonObject1.getString("image"));
                                        map.put("seoDescription", jsonObject1.getString("seoDescription"));//seo描述
                                        map.put("allocatedStock", jsonObject1.getString("allocatedStock"));
                                        map.put("id", jsonObject1.getString("id"));//产品id
                                        map.put("unit", jsonObject1.getString("unit"));//单位
                                        map.put("point", jsonObject1.getString("point"));//积分
                                        map.put("hits", jsonObject1.getString("hits"));//浏览量
                                        // Stored with getInt and endSale with getLong, so later
                                        // code that reads them must cast to Integer or Long, not
                                        // String.
                                        map.put("availableStock", jsonObject1.getInt("availableStock"));
                                        map.put("stock", jsonObject1.getString("stock"));//库存
                                        map.put("thumbnail", jsonObject1.getString("thumbnail"));//缩略图
                                        map.put("address", jsonObject1.getString("address"));
                                        map.put("sales", jsonObject1.getString("sales"));//销量
                                        map.put("name", jsonObject1.getString("name"));//名称
                                        map.put("brand", jsonObject1.getString("brand"));//品牌
                                        map.put("fullName", jsonObject1.getString("fullName"));//全称
                                        map.put("introduction", jsonObject1.getString("introduction"));//介绍
                                        map.put("supplier", jsonObject1.getString("supplier"));//供应商
                                        map.put("startSale", jsonObject1.getString("startSale"));
                                        map.put("endSale", jsonObject1.getLong("endSale"));
                                        map.put("isSpike", jsonObject1.getString("isSpike"));
                                        map.put("spikeDate",jsonObject1.getString("spikeDate"));
                                        isUseIntegral = jsonObject1.getString("isUseIntegral");
                                        map.put("isUseIntegral",isUseIntegral);//积分抵扣
                                        map.put("deductibleAmount",jsonObject1.getString("deductibleAmount"));//可抵扣金额
                                        strIsLimitedPromotion = jsonObject1.getString("isLimitedPromotion");

                                        map.put("isLimitedPromotion", strIsLimitedPromotion);//限时优惠
                                        // Promotion fields are read only when this flag is the
                                        // text true, so a false entry may omit them without
                                        // causing a JSONException.
                                        if (strIsLimitedPromotion.equals("true")){
                                            map.put("limitedPromotionName", jsonObject1.getString("limitedPromotionName"));//优惠名称
                                            map.put("limitedPromotionStartDate", jsonObject1.getLong("limitedPromotionStartDate"));//开始时间
                                            map.put("limitedPromotionEndDate", jsonObject1.getLong("limitedPromotionEndDate"));//结束时间
                                            map.put("limitedPromotionItemSingleQuantity", jsonObject1.getInt("limitedPromotionItemSingleQuantity"));//限定数量
                                            map.put("limitedPromotionItemPrice", jsonObject1.getString("limitedPromotionItemPrice"));
                                            map.put("limitedPromotionItemQuantity", jsonObject1.getInt("limitedPromotionItemQuantity"));//优惠总数量
                                            map.put("limitedPromotionItemCountSales", jsonObject1.getInt("limitedPromotionItemCountSales"));
                                        }
                                        // The map is added only after all of its fields were read,
                                        // so a parse failure midway leaves earlier entries in
                                        // place and drops the current one.
                                        contentList.add(map);
                                    }
                                    Log.d(TAG, "contentList.size(): " + contentList.size());
                                    // Scans for the entry whose id equals productId; only that
                                    // entry sets prices, offers, countdown, banner and
                                    // description, and if none matches those views keep their
                                    // previous contents.
                                    if (contentList.size() != 0) {
                                        for (int i = 0; i < contentList.size(); i++) {
                                            Log.e("productId",productId);
                                            Log.e("contentList",contentList.get(i).get("id")+"");
                                            if (contentList.get(i).get("id").equals(productId)) {
                                                Log.e("isLimitedPromotion",contentList.get(i).get("isLimitedPromotion")+"");
                                                // With a promotion, waresPrice shows the promotion
                                                // price and the struck-through textViewPrice shows
                                                // communityPrice, e.g. 8.8 over a crossed-out 12.0;
                                                // without one only communityPrice is shown and
                                                // textViewPrice is hidden.
                                                if (contentList.get(i).get("isLimitedPromotion").equals("true")) {
                                                    textViewPrice.setVisibility(View.VISIBLE);
                                                    waresPrice.setText("¥" + contentList.get(i).get("limitedPromotionItemPrice") + "");
                                                    textViewPrice.setText("¥" + contentList.get(i).get("communityPrice") + "");
                                                } else {
                                                    waresPrice.setText("¥" + contentList.get(i).get("communityPrice") + "");
                                                    textViewPrice.setVisibility(View.GONE);
                                                }
                                                textViewGuiGe.setText("已选  " + contentList.get(i).get("specificationValue"));
                                                // The offer row is shown if either offer applies,
                                                // and each offer's title and content views are
                                                // toggled separately below.
                                                if (contentList.get(i).get("isUseIntegral").equals("true")||contentList.get(i).get("isLimitedPromotion").equals("true")){
                                                    relativeLayoutYouHui.setVisibility(View.VISIBLE);
                                                }else {
                                                    relativeLayoutYouHui.setVisibility(View.GONE);
                                                }
                                                // The shared divider view is shown with the first
                                                // offer; the branch for no promotion hides it again.
                                                if (contentList.get(i).get("isUseIntegral").equals("true")){
                                                    textViewYouHui1.setVisibility(View.VISIBLE);
                                                    textViewYouhui1_Con.setVisibility(View.VISIBLE);
                                                    view.setVisibility(View.VISIBLE);
                                                    textViewYouhui1_Con.setText("积分可抵扣"+contentList.get(i).get("deductibleAmount")+"元");
                                                }else {
                                                    view.setVisibility(View.GONE);
                                                    textViewYouHui1.setVisibility(View.GONE);
                                                    textViewYouhui1_Con.setVisibility(View.GONE);
                                                }
                                                if (contentList.get(i).get("isLimitedPromotion").equals("true")){
                                                    textViewYouHui2.setVisibility(View.VISIBLE);
                                                    // The single quantity is stored as an Integer, so it
                                                    // is compared through its text form; a limit of 1
                                                    // phrases the text as a single count, and any other
                                                    // limit, e.g. 5, phrases it as the range 1-5 before
                                                    // the regular communityPrice applies.
                                                    textViewYouhui2_Con.setVisibility(View.VISIBLE);
                                                    // the quantity is stored as an Integer, so compare its text form
                                                    if (String.valueOf(contentList.get(i).get("limitedPromotionItemSingleQuantity")).equals("1")){
                                                        textViewYouhui2_Con.setText("活动期间购买商品"+contentList.get(i).get("limitedPromotionItemSingleQuantity")+"件享受单价"+contentList.get(i).get("limitedPromotionItemPrice")
                                                                +"元，超过"+contentList.get(i).get("limitedPromotionItemSingleQuantity")+"件按单价"+contentList.get(i).get("communityPrice") +"元");
                                                    }else {
                                                        textViewYouhui2_Con.setText("活动期间购买商品1-"+contentList.get(i).get("limitedPromotionItemSingleQuantity")+"件享受单价"+contentList.get(i).get("limitedPromotionItemPrice")
                                                                +"元，超过"+contentList.get(i).get("limitedPromotionItemSingleQuantity")+"件按单价"+contentList.get(i).get("communityPrice") +"元");
                                                    }
                                                }else {
                                                    textViewYouHui2.setVisibility(View.GONE);
                                                    view.setVisibility(View.GONE);
                                                    textViewYouhui2_Con.setVisibility(View.GONE);
                                                }
                                                // With a promotion the countdown row is shown and
                                                // the remaining stock shown is quantity minus sales,
                                                // e.g. 50 - 12 = 38.
                                                if (contentList.get(i).get("isLimitedPromotion").equals("true")){
                                                    relativeLayoutDaoJiShi.setVisibility(View.VISIBLE);
                                                    String endTime = (String) contentList.get(i).get("spikeDate");
                                                    long time = System.currentTimeMillis();
                                                    // The casts rely on these keys having been stored
                                                    // with getInt; a String value there would throw
                                                    // ClassCastException, which the JSONException catch
                                                    // does not handle.
                                                    availableStock = (int) contentList.get(i).get("limitedPromotionItemQuantity") - (int) contentList.get(i).get("limitedPromotionItemCountSales") + availableStock;
                                                    textViewShengYu.setText("仅剩" + availableStock + "件");
                                                    textViewDaoJiShi.setText("距结束还剩:");
                                                    // Reset so the next load does not add the old
                                                    // remainder to the new one.
                                                    availableStock = 0;
                                                    long timeString = (long) contentList.get(i).get("limitedPromotionEndDate");
                                                    // The end date is in milliseconds and leftTime in
                                                    // whole seconds; e.g. an end 90,500 ms after now
                                                    // gives 90, and an end in the past gives zero or a
                                                    // negative number, which update_thread treats as
                                                    // finished on its first tick.
                                                    leftTime = (timeString - time) / 1000;
                                                    Log.d(TAG, "endSale: " + timeString);
                                                    Log.d(TAG, "time: " + time);
                                                    Log.d(TAG, "leftTime: " + leftTime);
                                                    // Removing any pending tick first keeps only one
                                                    // countdown chain running when the page reloads, so
                                                    // the displayed seconds do not drop twice per
                                                    // second.
                                                    handler.removeCallbacks(update_thread);
                                                    handler.postDelayed(update_thread, 1000);
                                                    isOff = false;
                                                    waresBuy.setBackgroundColor(getResources().getColor(R.color.appzhuyanse));
                                                    waresCart.setBackgroundColor(getResources().getColor(R.color.orange));
                                                }else {
                                                    isOff = false;
                                                    waresBuy.setBackgroundColor(getResources().getColor(R.color.appzhuyanse));
                                                    waresCart.setBackgroundColor(getResources().getColor(R.color.orange));
                                                    relativeLayoutDaoJiShi.setVisibility(View.GONE);
                                                }
                                                // Reads the raw JSON entry at index i, which matches
                                                // contentList index i because both were built from
                                                // the same array in the same order.
                                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                                JSONArray array = jsonObject2.getJSONArray("productImage");
                                                // With no images the banner still gets one entry,
                                                // the fixed image string, so it never shows an empty
                                                // list.
                                                if (array.length() == 0) {
                                                    BannerBean bean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                                    bannerList.add(bean);
                                                    images.add("http//产品非让没有轮播图还要展示一张默认图.com");
                                                } else {
                                                    for (int j = 0; j < array.length(); j++) {
                                                        JSONObject jsonObject22 = array.getJSONObject(j);
                                                        BannerBean bean = new BannerBean("", jsonObject22.getString("source"), "", "", "", "", "");
                                                        bannerList.add(bean);
                                                        images.add(jsonObject22.getString("source"));
                                                    }
                                                }
                                                // Exactly one image turns off the timer and sets the
                                                // scroll flag to false; the same test guards the
                                                // executor shutdown before each reload.
                                                if (bannerList.size() == 1) {
                                                    isStar = false;
                                                    isScroll = false;
                                                } else {
                                                    isStar = true;
                                                    isScroll = true;
                                                }
                                                // The banner is rebuilt from the full bannerList; a
                                                // tap opens ImagePagerActivity with every image and
                                                // the tapped position.
                                                bannerM.setBannerBeanList(bannerList)
                                                        .setDefaultImageResId(R.drawable.zhanweitu_banner)
                                                        .setIndexPosition(257)
                                                        .setIndexColor(getResources().getColor(R.color.appzhuyanse))
                                                        .setIntervalTime(4)
                                                        .setTimeStar(isStar)
                                                        .setNoScroll(isScroll)
                                                        .setOnItemClickListener(new BannerM.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(int position) {
                                                                Intent intent = new Intent(ReDianXiangQingActivity.this, ImagePagerActivity.class);
                                                                intent.putExtra("image_urls", images);
                                                                intent.putExtra("image_index", position);
                                                                startActivity(intent);
                                                            }
                                                        })
                                                        .show();
                                                // The description HTML is loaded into the WebView
                                                // each time the matching entry is rendered.
                                                waresName.setText(jsonObject2.getString("name"));
                                                introduction = jsonObject2.getString("introduction");
                                                webView();
                                            }
                                        }
                                    }
                                }
                                // Read after the productDetail loop, so a response with an empty
                                // productDetail array still sets the supplier values and the
                                // parameters.
                                supplierId = jsonObject.getString("supplierId");
                                supplierName = jsonObject.getString("supplierName");
                                // An empty parameters array leaves textViewCanShu unchanged.
                                JSONArray array = jsonObject.getJSONArray("parameters");
                                if (array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject1 = array.getJSONObject(i);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("name", jsonObject1.getString("name"));
                                        map.put("value", jsonObject1.getString("value"));
                                        parametersList.add(map);
                                    }
                                    // One parameter shows its name; two or more show the first two
                                    // names and an ellipsis, e.g. names A, B, C give "A  B...".
                                    if (parametersList.size() == 1) {
                                        textViewCanShu.setText(parametersList.get(0).get("name"));
                                    } else {
                                        textViewCanShu.setText(parametersList.get(0).get("name") + "  " + parametersList.get(1).get("name") + "...");
                                    }
                                }
                                if (isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }else {
                                // The relativeLayoutXiaJia view replaces the whole content area,
                                // and its back view (rexiaoxiangqing_relative_hui) closes the
                                // activity.
                                relativeLayoutXiaJia.setVisibility(View.VISIBLE);
                                relativeLayoutContent.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // A parse failure still closes the refresh indicator and sets up the
                            // banner with the fixed image, so the banner area is not left blank.
                            if (isPull){
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            // The failed load may already have added images for the matching
                            // entry, so this image is appended after them and the size test below
                            // decides auto-play from the combined list.
                            BannerBean bean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                            bannerList.add(bean);
                            images.add("http//产品非让没有轮播图还要展示一张默认图.com");
                            if (bannerList.size() == 1) {
                                isStar = false;
                                isScroll = false;
                            } else {
                                isStar = true;
                                isScroll = true;
                            }
                            bannerM.setBannerBeanList(bannerList)
                                    .setDefaultImageResId(R.drawable.zhanweitu_banner)
                                    .setIndexPosition(257)
                                    .setIndexColor(getResources().getColor(R.color.appzhuyanse))
                                    .setIntervalTime(4)
                                    .setTimeStar(isStar)
                                    .setNoScroll(isScroll)
                                    .setOnItemClickListener(new BannerM.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(int position) {
                                            Intent intent = new Intent(ReDianXiangQingActivity.this, ImagePagerActivity.class);
                                            intent.putExtra("image_urls", images);
                                            intent.putExtra("image_index", position);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Cart count result: the failure text only shows a toast and the badge keeps
                    // its last value.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ReDianXiangQingActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
                    }else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "ShuLiang:onResponse: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // Any parse error, including a missing count field, shows a toast and
                            // leaves the badge as it was.
                            String count = jsonObject.getString("count");
                            waresCartNumber.setVisibility(View.VISIBLE);
                            waresCartNumber.setText(count);
                        } catch (Exception e) {
                            MyToast.showToast(ReDianXiangQingActivity.this, "购物车数量获取失败，请联系客服", 0, 1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    // Add-to-cart or buy result; the branch taken depends on liBuy, which callBack
                    // set before TianJia was called.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ReDianXiangQingActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
                    }else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "TianJIan:onResponse: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Cart and guige actions show the count from the content field on
                                // the badge, then reload the page so it reflects the chosen
                                // specification.
                                if (liBuy.equals("car") || liBuy.equals("guige")) {
                                    String content = jsonObject.getString("content");
                                    waresCartNumber.setVisibility(View.VISIBLE);
                                    waresCartNumber.setText(content);
                                    MyToast.showToast(ReDianXiangQingActivity.this, "添加购物车成功", 0, 2, 0);
                                    shuaXin(liBuy);
                                } else {
                                    // Any other action (buy) goes straight to order confirmation
                                    // with the chosen specification id and the supplier from the
                                    // last detail load, and the page is not reloaded.
                                    Intent intent = new Intent(ReDianXiangQingActivity.this, QueRenDingDanActivity.class);
                                    intent.putExtra("ids", "");
                                    intent.putExtra("pid", Id);
                                    intent.putExtra("supplierId", supplierId);
                                    startActivity(intent);
                                }
                            } else {
                                // A response whose type is not success shows a toast and changes
                                // nothing else.
                                MyToast.showToast(ReDianXiangQingActivity.this, "添加购物车失败", 0, 1,R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(ReDianXiangQingActivity.this, "添加购物车失败，请联系客服", 0, 1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Requests the product detail and forwards the result to hand with code 1; the caller must
     * already have cleared the shared lists because the handler appends to them.
     */
    private void XiangQing(String productId) {
        Log.d(TAG, "XiangQing: https://app.mall.example/shopping/product/productDetail.jhtml?productId=" + productId);
        // sessionId and productId are concatenated into the query string unencoded.
        OkHttpJson.doGet("https://app.mall.example/shopping/product/productDetail.jhtml?sessionId=" + sessionId + "&productId=" + productId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // On failure the fixed failure text is sent in place of a body; the handler tells
                // the two apart by comparing against that text.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                hand.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read in full here, before being posted, so hand receives a plain
                // String and does no network I/O itself.
                message.obj = response.body().string();
                message.what = 1;
                hand.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the number of items in the cart and forwards it to hand with code 2; it runs on
     * every onResume.
     */
    private void Shuliang() {
        Log.d(TAG, "Shuliang: https://app.mall.example/shopping/cart/countCart.jhtml");
        OkHttpJson.doGet("https://app.mall.example/shopping/cart/countCart.jhtml?sessionId=" + sessionId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 2;
                hand.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 2;
                hand.sendMessage(message);
            }
        });
    }

    /**
     * Action mode from the last dialog callback: car and guige are cart actions, and any other
     * value is treated as a direct purchase by both TianJia and the code-3 handler.
     */
    String liBuy = "";

    /**
     * Posts the chosen specification and quantity; the result is handled by hand under code 3.
     */
    private void TianJia(final String id, int quantity) {
        // Every key is written on each call, so values from an earlier call never leak into this
        // request.
        params.put("sessionId", sessionId);
        params.put("id", id);
        params.put("quantity", quantity + "");
        params.put("cycleTypeFlag", "false");
        // Cart actions send an empty isDirectBuy and every other action sends true, matching the
        // two branches in the code-3 handler.
        if (liBuy.equals("car") || liBuy.equals("guige")) {
            params.put("isDirectBuy", "");
        } else {
            params.put("isDirectBuy", "true");
        }
        Log.d(TAG, "TianJia: https://app.mall.example/shopping/cart/addCart.jhtml?");
        Log.d(TAG, "TianJia: id=" + id + " quantity=" + quantity + " isDirectBuy=" + params.get("isDirectBuy"));
        // The response is posted with code 3, and the handler reads liBuy at that moment, so a
        // second callBack before this response arrives would change which branch runs.
        OkHttpJson.doPost("https://app.mall.example/shopping/cart/addCart.jhtml?", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 3;
                hand.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 3;
                hand.sendMessage(message);
            }
        });

    }

    /**
     * Runs when DialogManager calls back through CallbackInterface with the chosen specification
     * id, quantity and action mode.
     */
    @Override
    public void callBack(String id, int Quantity, String liBuy) {
        System.out.println("*****"+id);
        // Stored before TianJia because both TianJia and the later response handler read liBuy and
        // Id from the fields.
        this.liBuy = liBuy;
        this.Id = id;
        // Only cart actions move the page to the chosen specification; a purchase keeps productId
        // so the page is unchanged.
        if (this.liBuy.equals("car")||this.liBuy.equals("guige")) {
            this.productId = id;
        }
        TianJia(id, Quantity);
    }

    /**
     * Sets productId to the given id, then reloads only if liBuy is car or guige; the quantity is
     * not used.
     */
    @Override
    public void shuaXin(String id,int quantity,String liBuy) {
        System.out.println("*****"+id);
        productId = id;
        shuaXin(liBuy);
    }
    /**
     * Reloads the detail for the current productId when the action is car or guige and does
     * nothing for any other value.
     */
    private void shuaXin(String liBuy){
        if (liBuy.equals("car")||liBuy.equals("guige")) {
            // Same teardown as the pull-to-refresh path: the banner executor is shut down only
            // when more than one image was shown, and all shared lists are cleared so the reload
            // does not duplicate entries.
            if (bannerList.size() != 1) {
                bannerM.scheduledExecutorService.shutdown();
                bannerM.currentIndex = 0;
            }
            bannerList.clear();
            images.clear();
            contentList.clear();
            parametersList.clear();
            dataSource.clear();
            bannerM.setClearBeanList();
            XiangQing(productId);
        }
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void doBackByTel(int i) {

    }

    /**
     * Sends a broadcast with the webClose action, then closes this activity.
     */
    @Override
    public void callBackByTel() {
        Intent intent2 = new Intent();
        intent2.setAction("webClose");
        sendBroadcast(intent2);
        finish();
    }

    /**
     * Refreshes the cart badge every time the activity comes to the foreground, including on
     * return from the cart or order screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Shuliang();
    }

    /**
     * Loads the product description HTML held in introduction into the WebView.
     */
    private void webView() {
        // A description that is the literal text null is skipped, leaving whatever the WebView
        // showed before.
        if (!introduction.equals("null")) {
            // Adds width="100%" to every img tag, e.g. <img src=...> becomes <img width="100%"
            // src=...>, so images are stretched to the WebView width.
            introduction = introduction.replace("<img", "<img width=\"100%\"");
            System.err.println("+++++++++++" + introduction);
            try {
                // about:blank is used as the base URL, so relative links in the HTML have no host
                // to resolve against.
                webview.loadDataWithBaseURL("about:blank", introduction, "text/html", "utf-8", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the default display's size in pixels; width must be set before the banner's first
     * draw because the pre-draw listener copies it into the banner height.
     */
    private void kuangao() {
        // 得到当前屏幕的高和宽
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    /**
     * On API 21 and above the layout extends under a transparent status bar whatever on is; on API
     * 19 and 20 on sets or clears FLAG_TRANSLUCENT_STATUS; below 19 nothing changes.
     */
    public void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Translucent flags are cleared first because they would override the transparent
            // status bar color set below.
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < 21) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * Maps the banner's window position to the title bar alpha: 0 while the banner top is at or
     * below the window top, rising linearly while it scrolls up through (half the banner width
     * minus the title height), and 255 beyond that.
     */
    private void changeAphla(int oldy, int y) {
        int changeValue = 0;
        int changeValue2 = 0;
        int title = relativeLayoutTitle.getMeasuredHeight();
        // Half the banner width; the banner is made square in initialUI, so this is also half its
        // height.
        int lunbo = relativeLayoutLunBo.getMeasuredWidth() / 2;
        int[] location = new int[2];
        // The position in the window is used instead of the y argument, so the fade follows where
        // the banner really is, also during a pull-down.
        relativeLayoutLunBo.getLocationInWindow(location);
        int locationY = location[1];
        // At or below the top edge the bar is reset to transparent, the round back button to alpha
        // 155 and the title text to invisible.
        if (locationY >= 0) {
            relativeLayoutTitle.getBackground().mutate().setAlpha(0);
            relativeLayoutYuan.getBackground().mutate().setAlpha(155);
            textViewTitle.setTextColor(Color.argb(0, 255, 255, 255));
        }
        // E.g. with a 200-pixel title and a 1080-pixel banner the fade range is 540 - 200 = 340
        // pixels; a banner top at -170 gives 255 x 0.5 = 127 for the bar and 155 - 77 = 78 for the
        // back button.
        if (locationY < title && locationY >= -(lunbo - title)) {
            changeValue = (int) (255.0 * (Math.abs(locationY) * 1.0 / ((lunbo - title) * 1.0)));
            changeValue2 = (int) ((Math.abs(locationY) * 1.0 / ((lunbo - title) * 1.0)) * 155.0);
            Log.e("zpan", "=changeValue=" + changeValue + "=changeValue2=" + changeValue2);
            // Both scroll directions apply the same values; only an event with y equal to oldy
            // leaves the alpha as the earlier reset set it.
            if (y > oldy) {
                relativeLayoutTitle.getBackground().mutate().setAlpha(changeValue);
                relativeLayoutYuan.getBackground().mutate().setAlpha(155 - changeValue2);
                textViewTitle.setTextColor(Color.argb(changeValue, 255, 255, 255));
            } else if (y < oldy) {
                relativeLayoutTitle.getBackground().mutate().setAlpha(changeValue);
                relativeLayoutYuan.getBackground().mutate().setAlpha(155 - changeValue2);
                textViewTitle.setTextColor(Color.argb(changeValue, 255, 255, 255));
            }
        }
        // Past the fade range the bar is fully opaque, the back button background fully
        // transparent and the title text fully visible.
        if (locationY < -(lunbo - title)) {
            relativeLayoutTitle.getBackground().mutate().setAlpha(255);
            relativeLayoutYuan.getBackground().mutate().setAlpha(0);
            textViewTitle.setTextColor(Color.argb(255, 255, 255, 255));
        }
    }
    /**
     * Created on the main thread during construction, so update_thread runs there and may set the
     * countdown text views directly.
     */
    Handler handler = new Handler();
    /**
     * Runs once per second: it decrements leftTime first, so the first display, one second after
     * scheduling, is already one second less, e.g. 90 is shown as 00:01:29.
     */
    Runnable update_thread = new Runnable() {
        public void run() {
            leftTime--;
            Log.d(TAG, "leftTime: " + leftTime);
            // Each positive value is split into hours, minutes and seconds, and each part is
            // padded to two digits, e.g. 7 shows as 07.
            if (leftTime > 0) {
                int log_hour;
                int log_min;
                int log_sec;
                log_hour = formatHourStr(leftTime);
                log_min = formatMinuteStr(leftTime);
                log_sec = formatSecondStr(leftTime);
                if (log_hour < 10) {
                    textViewHour.setText("0" + log_hour);
                } else {
                    textViewHour.setText(log_hour + "");
                }
                if (log_min < 10) {
                    textViewMinute.setText("0" + log_min);
                } else {
                    textViewMinute.setText(log_min + "");
                }
                if (log_sec < 10) {
                    textViewSecond.setText("0" + log_sec);
                } else {
                    textViewSecond.setText(log_sec + "");
                }
                // Reschedules itself only while time remains, so the chain stops on its own once
                // leftTime reaches zero or below.
                handler.postDelayed(this, 1000);
            } else {
                // At zero, if isOff is true the page is torn down and reloaded the same way as a
                // pull-down; otherwise a dialog is shown and handlerStop cancels the countdown.
                if (isOff){
                    if (bannerList.size() != 1) {
                        bannerM.scheduledExecutorService.shutdown();
                        bannerM.currentIndex = 0;
                    }
                    bannerList.clear();
                    images.clear();
                    contentList.clear();
                    parametersList.clear();
                    dataSource.clear();
                    bannerM.setClearBeanList();
                    XiangQing(productId);
                }else {
                    // This activity is passed as the dialog callback, so confirming leads to
                    // callBackByTel, which broadcasts webClose and closes the page.
                    DialogManager.showXianShiDialog(ReDianXiangQingActivity.this,"限时团购活动已结束","我知道了", ReDianXiangQingActivity.this);
                    Message message = new Message();
                    message.what = 1;
                    handlerStop.sendMessage(message);
                }
            }
        }
    };

    /**
     * Receives code 1 from update_thread and stops the countdown by zeroing leftTime and removing
     * any pending tick.
     */
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                leftTime = 0;
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns whole hours of leftTime seconds, e.g. 3725 gives 62 minutes, then 1 hour; intValue
     * truncates the long to an int before dividing.
     */
    public int formatHourStr(Long leftTime) {
        int time = leftTime.intValue();
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Values under 60 leave minute at 0, so the hour result is 0.
        if (time >= 60) {
            minute = time / 60; //取整
            second = time % 60; //取余
        }
        // Only minutes of 60 or more roll over into hours, e.g. 62 minutes becomes 1 hour and 2
        // minutes.
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return hour;
    }

    /**
     * Returns the minute part after hours are removed, e.g. 3725 gives 62 minutes, reduced to 2.
     */
    public int formatMinuteStr(Long leftTime) {
        int time = leftTime.intValue();
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time >= 60) {
            minute = time / 60; //取整
            second = time % 60; //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return minute;
    }

    /**
     * Returns the seconds part, e.g. 3725 gives 5.
     */
    public int formatSecondStr(Long leftTime) {
        int time = leftTime.intValue();
        int hour = 0;
        int minute = 0;
        // Starts as the whole value so inputs under 60, e.g. 45, are returned unchanged when the
        // first branch is skipped.
        int second = time;
        if (time >= 60) {
            minute = time / 60; //取整
            second = time % 60; //取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return second;
    }
    /**
     * Stops the countdown when the activity is destroyed so no tick runs against a finished
     * screen; the network callbacks are not cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        leftTime=0;
        handler.removeCallbacks(update_thread);
    }
}
