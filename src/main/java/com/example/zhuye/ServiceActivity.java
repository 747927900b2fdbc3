/*
 * Implements the service tab as a fragment: a pull-to-refresh page with an ad banner carousel
 * above a grouped list of service channels. Taps on banners or channels open native screens, web
 * views, house binding, member invitation, customer-service phone numbers or door-access sharing.
 * Most requests run through OkHttpJson and send their reply body, or a fixed network-error string,
 * to the single handler as a Message. The Message's what code, 1 to 10, picks the branch that
 * parses the reply and updates the screen. Sharing a QR visitor code chains codes 6 → 7 → 9,
 * bluetooth password sharing goes through code 8, and a channel tap first reports its use and then
 * reloads the list through code 1. Session, user and house values are copied from shared
 * preferences once in onCreateView and reused by the requests.
 */
package com.example.zhuye;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.example.Util.BannerM;
import com.example.Util.BaoCunTuPian;
import com.example.Util.BaseFragment;
import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.ShareUiListener;
import com.example.Util.Util;
import com.example.adapter.ServiceListviewAdapter;
import com.example.app.MyApp;
import com.example.bean.BannerBean;
import com.example.view.Mylistview;
import com.example.zilayout.AddMembersActivity;
import com.example.zilayout.AppDownloadActivity;
import com.example.zilayout.BaoxiuActivity;
import com.example.zilayout.DiwenActivity;
import com.example.zilayout.GonggaoActivity;
import com.example.zilayout.HuodongActivity;
import com.example.zilayout.JianyiTousuActivity;
import com.example.zilayout.JiaofeiActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.MainActivity;
import com.cyrofen.ulifeshop.R;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.ContactInterface so that DialogManager dialogs given this fragment can
 * reach callBackByTel and doBackByTel; showShareDialog, showDianHuaDialog, showPopupDialog and
 * showJiaZaiDialog all receive this instance below.
 */
public class ServiceActivity extends BaseFragment implements DialogManager.ContactInterface {
    private Mylistview listview;                    //ListView
    /**
     * A new adapter is created every time code 1 parses a successful reply, and the channel click
     * listener is attached to that new instance.
     */
    private ServiceListviewAdapter adapter;         //Adapter适配器
    private RelativeLayout relativeLayout;          //轮播图布局
    /**
     * Carousel view whose scheduledExecutorService and currentIndex fields are touched directly by
     * the pull-down listener, and whose bean list and options are set in the code 2 branch of the
     * handler.
     */
    private BannerM bannerM;
    /**
     * Beans shown in the carousel, filled by code 2 and emptied on pull-down; the carousel click
     * listener passes this field to BannerTiaoZhuan, so a clicked position indexes this list as
     * last loaded.
     */
    private List<BannerBean> bannerList = new ArrayList<BannerBean>();
    private List<BannerBean> bannerDuiBiList = new ArrayList<BannerBean>();
    /**
     * One map per service group with keys id, name and channels, where channels is a list of maps,
     * one per entry. Code 1 only appends to it, so every caller of Service() after the first load
     * clears it first, or each group would appear twice.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();//最大栏目
    /**
     * Customer-service entries, each a map with time and tel, appended by code 10; channel 12 only
     * asks the server while this list is empty and otherwise shows the cached entries.
     */
    private List<Map<String, String>> dianHuaList = new ArrayList<Map<String, String>>();
    /**
     * All but RegistrationID are copied from shared preferences in onCreateView with "" as
     * default; RegistrationID comes from JPush. Later code only re-reads userName (code 4) and, in
     * the uhome channel branch, local copies of custId and houseId.
     */
    private String sessionId,custId,houseId,mobile,uhomePassword,buildingNo,unitNo,roomNo,openDoorMode,name,RegistrationID;
    private PullToRefreshScrollView scrollView;//下拉刷新
    /**
     * Filled by kuangao before initialUI registers the pre-draw listener, so width is already
     * known when the banner height is computed from it.
     */
    private int width, height;      //屏幕的宽度,高度
    /**
     * Both are set together by code 2: false when exactly one banner bean is loaded, true for two
     * or more; they are passed to setTimeStar and setNoScroll.
     */
    private boolean isStar, isScroll;  //设置,广告图,是否开启轮播图,是否开启滑动
    /**
     * Set by the pull-down listener; code 2 checks it to end the refresh indicator, while code 1
     * does not touch the indicator at all.
     */
    private boolean isPull = false;     //设置,列表是否进行了下拉刷新
    /**
     * nature, link and name are overwritten on every banner tap by BannerTiaoZhuan; QRCode keeps
     * the image URL from the latest successful code 6 reply.
     */
    private String link, nature,userName,QRCode;              //广告图的,链接路径,图片是否绑链接参数,
    private String TAG = "ServiceActivity";
    /**
     * Record id returned with the QR code in code 6; PanDuan sends it back with the use type, so
     * it must be set before code 7 calls PanDuan.
     */
    private  String id;
    /**
     * QQ SDK entry point, created once in onCreateView with APP_ID and used by both QQ share
     * helpers with shareUi as the result listener.
     */
    private Tencent mTencent;
    /**
     * Request code for the scanner activity; onActivityResult only reads results that carry this
     * code.
     */
    private static final int REQUESTCODE = 9;
    private static final String APP_ID = "YOUR_QQ_APP_ID";// 腾讯APPID
    String shareType= "";
    String savedFilePath = "";
    /**
     * WeChat API object, null until code 5 delivers an app id and zhuce registers it; weixin and
     * Share test it before sending.
     */
    private IWXAPI api;
    private LockCallBack lockCallback;
    /**
     * Lock SDK handle assigned in bluethooth() before DepositShareBake is called, so code 8, which
     * can only follow that request, finds it set when generating the visitor code.
     */
    private BlueLockPub blueLockPub;
    /**
     * Static, so the app id last registered by zhuce in any instance is shared across instances
     * and readable from other classes.
     */
    public static String appid;
    /**
     * QR bitmap written by the download thread in tupian and read by code 7, code 9 and weixin;
     * the same object is also sent as the code 7 message.
     */
    Bitmap bm ;
    BaoCunTuPian baoCun ;
    ImageTool image ;
    ShareUiListener shareUi ;
    /**
     * Read once when the fragment is constructed; getDefaultAdapter returns null on devices
     * without bluetooth, which callBackByTel checks before use.
     */
    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Loads the channel list and the banner the first time the page becomes visible; isCreate then
     * stays false, so later visits keep what is already shown and only pull-down or a channel tap
     * reloads the data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser  && isCreate) {
            isCreate = false;
            Service();
            Banner();
        }
    }
    /**
     * Starts true and is cleared on first visibility, so the initial Service and Banner requests
     * run once per fragment instance.
     */
    private boolean isCreate = true;

    /**
     * Inflates the layout, snapshots user and house values, builds the picture-saving, QQ-share
     * and Tencent helpers, measures the screen before initialUI, and starts fetching the WeChat
     * app id at once so that sharing can work later on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_service, container,false);
        // 获取本地存储
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        custId = MyApp.sharepreferences.getString("synCustid", "");
        houseId = MyApp.sharepreferences.getString("houseId", "");
        mobile = MyApp.sharepreferences.getString("mobile", "");
        uhomePassword = MyApp.sharepreferences.getString("uhomePassword", "");
        buildingNo = MyApp.sharepreferences.getString("buildingNo", "");
        unitNo = MyApp.sharepreferences.getString("unitNo", "");
        roomNo = MyApp.sharepreferences.getString("roomNo", "");
        openDoorMode = MyApp.sharepreferences.getString("openDoorMode", "");
        userName = MyApp.sharepreferences.getString("name", "");
        // The JPush registration id is sent with the QR request in ErWeiMa.
        RegistrationID = JPushInterface.getRegistrationID(getActivity());
        lockCallback = new LockCallBack();
        baoCun = new BaoCunTuPian(getActivity());
        shareUi = new ShareUiListener(getActivity());
        mTencent = Tencent.createInstance(APP_ID, getActivity()
                .getApplicationContext());
        kuangao();
        initialUI();
        HuoQuAppId();
        return contentView;
    }

    /**
     * Binds the list and scroll view, sets up pull-down refresh with its labels and listener, and
     * sizes the banner container once it is about to draw.
     */
    private void initialUI() {
        listview = (Mylistview) contentView.findViewById(R.id.service_listview);
        scrollView = (PullToRefreshScrollView) contentView
                .findViewById(R.id.service_scrollview);
        // Only pull-from-start is enabled, which is why onPullUpToRefresh below is left empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置拉动监听器
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        // Marks a refresh in progress so that code 2 closes the indicator when the
                        // banner reply arrives.
                        isPull = true;
                        // 数据清零
                        List.clear();
                        // With more than one bean the carousel was configured with
                        // setTimeStar(true), so its executor is shut down and the index reset
                        // before reloading; with exactly one, rotation was off and there is
                        // nothing to stop.
                        if (bannerList.size() != 1) {
                            bannerM.scheduledExecutorService.shutdown();
                            bannerM.currentIndex = 0;
                        }
                        // The local bean list and the carousel's own list are both emptied, so
                        // code 2 refills from zero instead of appending to the old beans.
                        bannerList.clear();
                        bannerM.setClearBeanList();
                        // Both requests go out together and their replies, codes 1 and 2, can be
                        // handled in either order.
                        Service();
                        Banner();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        relativeLayout = (RelativeLayout) contentView
                .findViewById(R.id.service_lunbo);
        bannerM = (BannerM) contentView.findViewById(R.id.service_banneer);
        // The listener removes itself on its first call, so the container is sized once and later
        // redraws keep the height that was set.
        relativeLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        relativeLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        ViewGroup.LayoutParams layoutParams = relativeLayout
                                .getLayoutParams();
                        // Integer math, e.g. width 1080 gives 1080 * 35 / 100 = 378 pixels;
                        // returning true lets the current frame draw.
                        layoutParams.height = width * 35 / 100;
                        relativeLayout.setLayoutParams(layoutParams);
                        return true;
                    }
                });
    }

    // 获取服务类别数据
    private void Service() {
        // Sends sessionId as a query parameter; the callbacks run on OkHttp's thread, so they only
        // build a code 1 message and leave parsing and view changes to the handler.
        Log.d(TAG, "Service: https://main.portal.example/channel/channels.jhtml");
        OkHttpJson.doGet("https://main.portal.example/channel/channels.jhtml?sessionId=" + sessionId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        // Failure callbacks send this exact string; each branch compares msg.obj
                        // with it to tell a network error from a reply body.
                        msg.obj = "网络异常，请重试";
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        // string() reads the whole body here on the callback thread, and an OkHttp
                        // body can be read only once, so the handler receives the text rather than
                        // the Response.
                        msg.obj = response.body().string();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    // 广告图示
    private void Banner() {
        // Sends no session parameter; the reply or the error string comes back as code 2.
        Log.d(TAG, "ServiceBanner: https://estate.portal.example/advertising/serve.jhtml");
        OkHttpJson.doGet("https://estate.portal.example/advertising/serve.jhtml", new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: ");
                    Message msg = new Message();
                    msg.obj = "网络异常，请重试";
                    msg.what = 2;
                    handler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "onResponse: ");
                    Message msg = new Message();
                    msg.obj = response.body().string();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        );
    }

    // 添加房屋
    Map<String,String> addParams = new HashMap<>();
    /**
     * Posts the scanned code with custId to bind a house; code 3 handles the result. On failure it
     * also dismisses the dialog held in DialogManager.dialog before posting the error.
     */
    private void AddHouse(String code) {
        addParams.put("custId",custId);
        addParams.put("code",code);
        Log.d(TAG, "AddHouse: https://estate.portal.example/house/addHouse.jhtml?");
        Log.d(TAG, "AddHouse: " + addParams);
        OkHttpJson.doPost("https://estate.portal.example/house/addHouse.jhtml?", addParams, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: ");
                    DialogManager.dialog.dismiss();
                    Message msg = new Message();
                    msg.obj = "网络异常，请重试";
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "onResponse: ");
                    Message msg = new Message();
                    msg.obj = response.body().string();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            });
    }

    // 第三，根据客户Id和房屋Id获取房产身份
    private void ShenFen() {
        // Requests the user's identity in the current house; code 4 opens the invite screen only
        // for owner or family.
        Log.d(TAG, "ShenFen: https://estate.portal.example/house/identity.jhtml?custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://estate.portal.example/house/identity.jhtml?custId=" + custId + "&houseId=" + houseId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    //获取AppId
    private void HuoQuAppId() {
        // The reply, code 5, carries the WeChat app id in wechatPay; weixin and Share call this
        // again when api is still null.
        Log.d(TAG, "HouseList: https://main.portal.example/payment/appid.jhtml");
        OkHttpJson.doGet("https://main.portal.example/payment/appid.jhtml?sessionId=" + sessionId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    //第二，生成二维码
    private void ErWeiMa() {
        // First step of QR visitor sharing, started by doBackByTel in door mode 1 after shareType
        // is set; code 6 receives the image URL and record id.
        Log.d(TAG, "ErWeiMa: https://main.portal.example/QRCode/QRCode.jhtml?registrationId="+RegistrationID);
        OkHttpJson.doGet("https://main.portal.example/QRCode/QRCode.jhtml?sessionId=" + sessionId+"&registrationId="+RegistrationID
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    //转图片
    private void tupian(final String url){
        // Runs getInternetPicture on a new thread and posts the result as code 7; code 7 checks
        // bm, so a null bitmap leads to the generation-failure toast instead of sharing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String qrCodeUrl = url;
                bm = ImageTool.getInternetPicture(qrCodeUrl);
                Message msg = new Message();
                msg.obj = bm;
                msg.what = 7;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /* 蓝牙开门分享码 */
    private void DepositShareBake() {
        // Requests the data needed to compute a bluetooth visitor password; bluethooth() shows a
        // loading dialog just before calling it, and code 8 dismisses that dialog.
        Log.d(TAG, "ErWeiMa: https://main.portal.example/bluetooth/shareBlueToothReturn.jhtml");
        OkHttpJson.doGet("https://main.portal.example/bluetooth/shareBlueToothReturn.jhtml?sessionId=" + sessionId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 8;
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 8;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    //第三，判断二维码分享类型
    Map<String,String> panParams = new HashMap<>();
    /**
     * Third step of QR sharing: reports the use type together with the id from code 6, and code 9
     * performs the actual share once the server answers success.
     */
    private void PanDuan(String useType) {
        panParams.put("sessionId", sessionId);
        panParams.put("id", id);
        panParams.put("useType", useType);
        Log.d(TAG, "PanDuan: https://main.portal.example/QRCode/useType.jhtml?");
        OkHttpJson.doPost("https://main.portal.example/QRCode/useType.jhtml?", panParams, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 9;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 9;
                        handler.sendMessage(msg);
                    }
                }
        );
    }
    //调用微信接口方法
    private void zhuce(String obj){
        appid = obj;
        api = WXAPIFactory.createWXAPI(getActivity(), appid, true);
        api.registerApp(appid);
    }
    
    //调用微信接口
    private void weixin(){
        WXImageObject imgObj = new WXImageObject(bm);


        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbImg = Bitmap.createScaledBitmap(bm, 300, 300, true);
        msg.thumbData = Util.bmpToByteArray(thumbImg, true);


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tag formed as the type followed by the millisecond clock, e.g. "img" and 12345 give
        // "img12345", so each request carries a distinct transaction id.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Without a registered app id, the message is not sent: the id is requested again and the
        // user is asked to retry.
        if (api == null) {
            HuoQuAppId();
            MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
            return;
        }
        api.sendReq(req);
    }

    //调用微信接口txt
    private void Share(String mess){
        WXTextObject textObj = new WXTextObject();
        textObj.text = "开门密码: "+mess+" 请输入密码按“#”键开门，感谢您使用优家助手服务" ;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = mess;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (api == null) {
            HuoQuAppId();
            MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
            return;
        }
        api.sendReq(req);
    }
    //响应 广告轮播图的跳转
    public void BannerTiaoZhuan(List<BannerBean> bannerList,int position) {
        nature = bannerList.get(position).getNature();// 获取，图片是否绑定链接1
        link = bannerList.get(position).getLinkUrl();// 图片，链接路径3
        BannerBean banner = bannerList.get(position);
        name = banner.getText();//获取标题   用于传递给webview，作为标题
        String id = banner.getId();
        if (!nature.equals("")) {
            if (nature.equals("app")) {
                // Banner ids map differently from channel ids: 10 and 7 both open the repair
                // screen, 6 the scanner, 1 notices, and any other id the payment screen.
                if(id.equals("10")){
                    Intent intent = new Intent(getActivity(), BaoxiuActivity.class);
                    startActivity(intent);
                }else if(id.equals("6")){
                    Intent intent1 = new Intent(getActivity(), CaptureActivity.class);
                    // The scan result comes back through onActivityResult with REQUESTCODE and is
                    // submitted by AddHouse.
                    startActivityForResult(intent1, REQUESTCODE);
                }else if(id.equals("7")){
                    Intent intent = new Intent(getActivity(), BaoxiuActivity.class);
                    startActivity(intent);
                }else if(id.equals("1")){
                    Intent intent = new Intent(getActivity(), GonggaoActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), JiaofeiActivity.class);
                    startActivity(intent);
                }
            } else if (nature.equals("authorize")) {//标识调用它方的操作 通用授权码登录
                // Appends phone, the URL-encoded password, clientId and the URL-encoded
                // clientSecret after a '?'; an empty link does nothing and shows no message.
                if (!link.equals("")) {
                    String clientId = bannerList.get(position).getClientId();
                    String clientSecret = bannerList.get(position).getClientSecret();
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?phone=" + mobile
                            + "&password=" + Uri.encode(uhomePassword)
                            + "&clientId=" + clientId
                            + "&clientSecret=" + Uri.encode(clientSecret));
                    startActivity(intent);
                }
            } else if (nature.equals("uhome")) {//标识调用它方的操作 优优好家
                // Uses the custId and houseId fields captured in onCreateView, unlike the channel
                // branch, which reads them again from preferences.
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?phone=" + mobile
                            + "&password=" + Uri.encode(uhomePassword)
                            + "&custId=" + custId
                            + "&houseId=" + houseId);
                    startActivity(intent);
                }
            } else if (nature.equals("h5")) {//标识调用它方的操作 h5
                // Only the sessionId is appended for h5 pages.
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?sessionId=" + sessionId);
                    startActivity(intent);
                }
            } else {
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link);
                    startActivity(intent);
                }
            }
        } else {
            MyToast.showToast(getActivity(), "抱歉，暂无内容", 0, 1,
                    R.drawable.tanhao);
        }
    }

    /**
     * groupPosition selects the group map in List and childPosition the entry inside that group's
     * channels list; a missing nature, link, name or id value would be null here.
     */
    class ItemZiXunListener implements ServiceListviewAdapter.OnItemClickListener {
        @Override
        public void OnItemJiaoFeiClick(int groupPosition,
                                       int childPosition) {
            Log.d("缴费项", "缴费条：" + groupPosition + "缴费项：" + childPosition);
            List<Map<String, Object>> childItemList = (List<Map<String, Object>>) List
                    .get(groupPosition).get("channels");
            String nature = (String) childItemList.get(childPosition).get(
                    "nature");// 获取，图片是否绑定链接1
            String link = (String) childItemList.get(childPosition).get("link");// 图片，链接路径3
            String name = (String) childItemList.get(childPosition).get("name");//获取标题   用于传递给webview，作为标题
            String id = (String) childItemList.get(childPosition).get("id");
            // Reported before dispatching; the reply clears and reloads List, so the channel list
            // is rebuilt after every tap, whatever the tap opens.
            Recent(id, "service");
            if (!nature.equals("")) {
                if (nature.equals("app")) {
                    if(id.equals("15")){
                        Intent intent = new Intent(getActivity(), DiwenActivity.class);
                        intent.putExtra("leixing", name);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }else if(id.equals("14")){
                        Intent intent = new Intent(getActivity(), DiwenActivity.class);
                        intent.putExtra("leixing", name);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }else if(id.equals("12")){
                        // Numbers are fetched once; code 10 shows the dialog after loading, and
                        // later taps show the cached list directly.
                        if(dianHuaList.size() == 0){
                            DianHua();
                        }else {
                            DialogManager.showDianHuaDialog(getActivity(),dianHuaList,ServiceActivity.this);
                        }
                    }else if(id.equals("11")) {
                        // openDoorMode selects the sharing flow: 1 opens the share dialog for a QR
                        // visitor code, 2 starts the bluetooth password flow, 3 does nothing, and
                        // 0 or the text "null" asks the user to bind a house. Any other value
                        // falls through with no action.
                        if (openDoorMode.equals("1")) {
                            DialogManager.showShareDialog(getActivity(), openDoorMode, ServiceActivity.this);
                        }else if(openDoorMode.equals("2")) {
                            bluethooth();
                        }else if(openDoorMode.equals("3")) {

                        }else if(openDoorMode.equals("0") | openDoorMode.equals("null") | openDoorMode.equals(null)) {
                            MyToast.showToast(getActivity(), "暂无绑定房屋  请绑定", 0, 1, R.drawable.tanhao);
                        }
                    }else if(id.equals("10")){
                        Intent intent = new Intent(getActivity(), BaoxiuActivity.class);
                        startActivity(intent);
                    }else if(id.equals("9")){
                        Intent intent = new Intent(getActivity(), JiaofeiActivity.class);
                        startActivity(intent);
                    }else if(id.equals("7")){
                        Intent intent = new Intent(getActivity(), JianyiTousuActivity.class);
                        startActivity(intent);
                    }else if(id.equals("6")){
                        Intent intent1 = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent1, REQUESTCODE);
                    }else if(id.equals("5")){
                        // Channel 5 first checks the user's identity; code 4 decides whether the
                        // invite screen opens.
                        ShenFen();
                    }else if(id.equals("4")){
                        Intent intent = new Intent(getActivity(), AppDownloadActivity.class);
                        startActivity(intent);
                    }else if(id.equals("2")){
                        Intent intent = new Intent(getActivity(), HuodongActivity.class);
                        startActivity(intent);
                    }else if(id.equals("1")){
                        Intent intent = new Intent(getActivity(), GonggaoActivity.class);
                        startActivity(intent);
                    }
                } else if (nature.equals("authorize")) {//标识调用它方的操作 通用授权码登录
                    // Same authorize query as the banner path, with clientId and clientSecret
                    // taken from this channel entry.
                    if (!link.equals("")) {
                        String clientId = (String) childItemList.get(childPosition).get("clientId");
                        String clientSecret = (String) childItemList.get(childPosition).get("clientSecret");
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("link", link + "?phone=" + mobile
                                + "&password=" + Uri.encode(uhomePassword)
                                + "&clientId=" + clientId
                                + "&clientSecret=" + Uri.encode(clientSecret));
                        startActivity(intent);
                    }
                } else if (nature.equals("uhome")) {//标识调用它方的操作 优优好家
                    if (!link.equals("")) {
                        // These locals shadow the fields and are read from preferences on each
                        // tap, so values written there after onCreateView are used.
                        String custId = MyApp.sharepreferences.getString("synCustid", "");//获取客户id 
                        String houseId = MyApp.sharepreferences.getString("houseId", "");//获取房屋id
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("link", link + "?phone=" + mobile
                                + "&password=" + Uri.encode(uhomePassword)
                                + "&custId=" + custId
                                + "&houseId=" + houseId);
                        startActivity(intent);
                    }
                } else if (nature.equals("h5")) {//标识调用它方的操作 h5
                    if (!link.equals("")) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("link", link + "?sessionId=" + sessionId);
                        startActivity(intent);
                    }
                } else {
                    if (!link.equals("")) {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("name", name);
                        intent.putExtra("link", link);
                        startActivity(intent);
                    }
                }
            } else {
                MyToast.showToast(getActivity(), "抱歉，暂无内容", 0, 1,
                                R.drawable.tanhao);
                    }
                }
            }

    /**
     * Part of ContactInterface; bluethooth() passes this fragment to showPopupDialog when bleInit
     * returns -5. If an adapter exists and is off, the system enable request is opened, then
     * bluethooth() runs again after 3000 ms whether or not the user agreed; if bleInit returns -5
     * again, the popup appears again.
     */
    @Override
    public void callBackByTel() {
        if(btAdapter != null) {
            if (!btAdapter.isEnabled()) {
                Intent intent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(intent);
            }
        }
        // A new Handler bound to the calling thread; the fixed delay does not wait for the result
        // of the enable request.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluethooth();
            }
        }, 3000);
    }

    /**
     * Receives the option chosen in the share dialog. In mode 1, options 1 and 2 both request a
     * new QR code and store the channel in shareType for code 9. In mode 2 the password cmCode
     * from code 8 is shared: 1 as WeChat text, 2 as a rendered image shared to QQ, 3 through an
     * SMS draft.
     */
    @Override
    public void doBackByTel(final int option) {
        if(openDoorMode.equals("1")){
            if (option == 1) {
                shareType = "微信";
                ErWeiMa();
            }
            if (option == 2) {
                shareType = "QQ";
                ErWeiMa();
            }
        }else if(openDoorMode.equals("2")){
            if (option == 1) {
                Share(cmCode);
            }
            if (option == 2) {// 如果是QQ分享调用QQ的界面来进行分享
                // textAsBitmap draws the message at size 30, and the value saveFile returns is
                // passed to onClickShare, which joins it to baoCun.URL.
                savedFilePath = baoCun.saveFile(baoCun.textAsBitmap("\t\t门禁密码:" + cmCode +" 请输入密码按“#”键开门，感谢您使用优家助手服务",30,getActivity()));
                onClickShare(savedFilePath);
            }else if (option == 3) {
                // A smsto URI with no number opens a draft with no recipient, so the user picks
                // one; sms_body fills in the text.
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra("sms_body", "门禁密码:" + cmCode +" 请输入密码按“#”键开门，感谢您使用优家助手服务"); // 发送的内容
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }
        }else if(openDoorMode.equals("3")){

        }else if(openDoorMode.equals("0") | openDoorMode.equals("null") | openDoorMode.equals(null)) {
            MyToast.showToast(getActivity(), "暂无绑定房屋  请绑定", 0, 1, R.drawable.tanhao);
        }
    }

    //提交最近使用的栏目，完成后重新加载服务列表
    Map<String,String> params = new HashMap<>();
    /**
     * Posts channelId, usePosition and sessionId; failures are only logged. On success the body is
     * read for the log line, and the reload is posted to the handler so that List.clear and
     * Service run on the handler's thread, not OkHttp's.
     */
    private void Recent(String channelId,String usePosition) {
        params.put("channelId", channelId);
        params.put("usePosition", usePosition);
        params.put("sessionId", sessionId);
        Log.d(TAG, "Recent: https://main.portal.example/channel/use.jhtml?");
        OkHttpJson.doPost("https://main.portal.example/channel/use.jhtml?", params, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "Recent+onResponse: " + response.body().string());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List.clear();
                                Service();
                            }
                        });
                    }
                }
        );
    }
    //当执行完成扫码操作时触发此方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消扫码时没有返回数据
        if (requestCode == REQUESTCODE && data != null) {
            String result = data.getStringExtra("result");//显示扫描到的内容
            if (result != null && !result.equals("")) {
                //递交扫描到的数据
                AddHouse(result);
            }
        }
    }

    // 处理各网络请求的结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached; getActivity() is then null and
            // the message is dropped, since every branch needs a context.
            if (getActivity()==null) {
                return;
            }
            String result = "";
            switch (msg.what) {
                case 1:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "Service:onResponse: " + result);
                            // 创建String转换为JsonObject对象实体;
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");// 取得返回值的类别
                            // A type of success yields the groups array; any other type shows the
                            // server's content as a toast.
                            if (type.equals("success")) {
                                JSONArray services = jsonObject
                                        .getJSONArray("services");// 取出栏目的Json数组
                                for (int i = 0; i < services.length(); i++) {// 遍历每一个栏目
                                    JSONObject services_zi = services
                                            .getJSONObject(i);
                                    HashMap<String, Object> ZiXunLeiBie = new HashMap<String, Object>();
                                    List<Map<String, Object>> channels_list = new ArrayList<Map<String, Object>>();// 存放栏目下的每个条目
                                    ZiXunLeiBie.put("id",
                                            services_zi.getString("id"));
                                    ZiXunLeiBie.put("name",
                                            services_zi.getString("name"));
                                    JSONArray channels = services_zi
                                            .getJSONArray("channels");// 取出条目数组,遍历取出
                                    for (int j = 0; j < channels.length(); j++) {
                                        JSONObject tiaomu = channels
                                                .getJSONObject(j);
                                        HashMap<String, Object> channels_zi_map = new HashMap<String, Object>();
                                        // getString throws when a key is missing, which ends the
                                        // parse and shows the failure toast; groups already
                                        // appended stay in List without an adapter update.
                                        channels_zi_map.put("id",
                                                tiaomu.getString("id"));
                                        channels_zi_map.put("icon",
                                                tiaomu.getString("icon"));
                                        channels_zi_map.put("nature",
                                                tiaomu.getString("nature"));
                                        channels_zi_map.put("iconNavigation",
                                                tiaomu.getString("iconNavigation"));
                                        channels_zi_map.put("iconLife",
                                                tiaomu.getString("iconLife"));
                                        channels_zi_map.put("link",
                                                tiaomu.getString("link"));
                                        channels_zi_map.put("name",
                                                tiaomu.getString("name"));
                                        channels_zi_map.put("clientSecret",
                                                tiaomu.getString("clientSecret"));
                                        channels_zi_map.put("clientId",
                                                tiaomu.getString("clientId"));
                                        // 将每个条目的对象存储到子类list中
                                        channels_list.add(channels_zi_map);
                                    }
                                    // 将条目列表以“channels”为key存入栏目
                                    ZiXunLeiBie.put("channels", channels_list);
                                    List.add(ZiXunLeiBie);
                                }
                                // List must have been cleared before Service() ran, since this
                                // branch only appends and then binds all of List to the new
                                // adapter.
                                adapter = new ServiceListviewAdapter(
                                        getActivity(), List);
                                listview.setAdapter(adapter);
                                adapter.setOnItemClickListener(new ItemZiXunListener());
                            } else {
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1,
                                        R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(),
                                    "服务页数据获取失败，请联系客服", 0, 1,
                                    R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if(msg.obj.equals("网络异常，请重试")){
                        if (isPull) {
                            scrollView.onRefreshComplete();
                        }
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "ServiceBanner:onResponse: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                JSONArray serveList = jsonObject
                                        .getJSONArray("serveList");
                                // An empty serveList still gets one placeholder bean, so the
                                // carousel always has an item; its nature is empty, so tapping it
                                // shows the no-content toast in BannerTiaoZhuan.
                                if (serveList.length() == 0) {
                                    BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                    bannerList.add(bannerBean);
                                } else {
                                    for (int i = 0; i < serveList.length(); i++) {
                                        JSONObject object = serveList
                                                .getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean(
                                                object.getString("name"),
                                                object.getString("photo"),
                                                object.getString("link"),
                                                object.getString("id"),
                                                object.getString("clientId"),
                                                object.getString("clientSecret"),
                                                object.getString("nature")// 获取图片是否绑定链接
                                        );
                                        bannerList.add(bannerBean);
                                    }
                                }
                                // 广告轮播图数据获取完成，下面开始解析广告轮播图
                                if (bannerList.size() == 1) {
                                    // 如果只有一条数据，就让不要轮播
                                    isStar = false;
                                    isScroll = false;
                                } else {
                                    isStar = true;
                                    isScroll = true;
                                }
                                // The carousel gets the bean list, a placeholder image, index
                                // options, an interval of 4 and the two flags, and its click
                                // listener passes the field bannerList, so positions refer to the
                                // list loaded here.
                                bannerM
                                        .setBannerBeanList(bannerList)// 传递一个广告轮播数据的List进去,得到一个显示界面
                                        .setDefaultImageResId(
                                                R.drawable.zhanweitu_banner)
                                        .setIndexPosition(257)
                                        .setIndexColor(
                                                getResources().getColor(
                                                        R.color.appzhuyanse))
                                        .setIntervalTime(4)
                                        .setTimeStar(isStar)
                                        .setNoScroll(isScroll)
                                        .setOnItemClickListener(
                                                new BannerM.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(int position) {
                                                        Log.e("landptf", "position = " + position);
                                                        BannerTiaoZhuan(bannerList,position);
                                                    }
                                                }).show();
                                // Ends the pull-down indicator once the banner is shown; code 1
                                // does not end it, so the indicator waits for this reply.
                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }
                            } else {
                                // A non-success type also ends the indicator before showing the
                                // server's content.
                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }
                                MyToast.showToast(getActivity(), content, 0, 1,
                                        R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // A parse error adds the placeholder to whatever beans were already
                            // parsed; e.g. a failure on the third entry leaves two parsed beans
                            // plus the placeholder, three in all, so rotation is turned on.
                            BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                            bannerList.add(bannerBean);
                            // 广告轮播图数据获取完成，下面开始解析广告轮播图
                            if (bannerList.size() == 1) {
                                // 如果只有一条数据，就让不要轮播
                                isStar = false;
                                isScroll = false;
                            } else {
                                isStar = true;
                                isScroll = true;
                            }
                            bannerM
                                    .setBannerBeanList(bannerList)// 传递一个广告轮播数据的List进去,得到一个显示界面
                                    .setDefaultImageResId(
                                            R.drawable.zhanweitu_banner)
                                    .setIndexPosition(257)
                                    .setIndexColor(
                                            getResources().getColor(
                                                    R.color.appzhuyanse))
                                    .setIntervalTime(4)
                                    .setTimeStar(isStar)
                                    .setNoScroll(isScroll)
                                    .setOnItemClickListener(
                                            new BannerM.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int position) {
                                                    Log.e("landptf", "position = " + position);
                                                    BannerTiaoZhuan(bannerList,position);
                                                }
                                            }).show();
                            if (isPull) {
                                scrollView.onRefreshComplete();
                            }
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            String result1 = (String) msg.obj;
                            Log.d(TAG, "AddHouse: " + result1);
                            JSONObject jsonObject = new JSONObject(result1);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                MyToast.showToast(getActivity(), content, 0,
                                        1, R.drawable.tanhao);
                                // 绑定房屋成功，
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(),MainActivity.class);
                                startActivity(intent);
                            } else {
                                MyToast.showToast(getActivity(), content, 0,
                                        1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(getActivity(),
                                    "绑定房屋失败，请联系客服", 0, 1,
                                    R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "ShenFen: " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");// 取得返回值的类别
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                String identity = jsonObject
                                        .getString("identity");
                                // Only owner or family may invite; any other identity shows the
                                // no-permission toast.
                                if (identity.equals("owner") || identity.equals("family")) {
                                    userName = MyApp.sharepreferences.getString("name", "");
                                    Intent intent = new Intent(getActivity(),
                                            AddMembersActivity.class);
                                    intent.putExtra("identity", identity);
                                    intent.putExtra("houseId", houseId);
                                    intent.putExtra("custId", custId);
                                    intent.putExtra("name", userName);
                                    // Built from the stored numbers, e.g. building 3, unit 2, room
                                    // 301 gives 3号楼2单元301.
                                    intent.putExtra("building",buildingNo + "号楼" + unitNo + "单元" + roomNo);
                                    startActivity(intent);
                                } else {
                                    MyToast.showToast(getActivity(), "您暂无邀请权限",0, 1, R.drawable.tanhao);
                                }
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1,
                                        R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(getActivity(), "房产身份获取失败，请联系",
                                    0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "QRcode: " + result);
                            JSONObject json = new JSONObject(result);
                            // wechatPay holds the WeChat app id; a parse error is only logged and
                            // leaves api as it was.
                            String appid = json.getString("wechatPay");
                            zhuce(appid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "ErWeiMa: " + result);
                            JSONObject obj = new JSONObject(result);
                            String type = obj.getString("type");
                            String content = obj.getString("content");
                            if (type.equals("success")) {
                                // tupian starts the download before id is assigned, yet code 7 is
                                // queued to this same handler and cannot run until this message
                                // returns, so PanDuan sees the new id.
                                QRCode = obj.getString("QRCode");
                                tupian(QRCode);
                                id = obj.getString("id");
                            }else{
                                MyToast.showToast(getActivity(), content, 0,1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "二维码生成失败，请联系客服", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 7:
                    // The literal is on the left because msg.obj here is the bitmap and may be
                    // null; calling equals on a null msg.obj would throw.
                    if("网络异常，请重试".equals(msg.obj)){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        if(bm != null){
                            PanDuan("share");
                        }else {
                            MyToast.showToast(getActivity(), "访客码生成失败,请重试", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 8:
                    // Dismissed before any check, so the loading dialog from bluethooth() closes
                    // on every outcome, including network errors.
                    DialogManager.dialog.dismiss();
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "Bluetooth: " + result);
                            JSONObject obj = new JSONObject(result);
                            String content = obj.getString("result");
                            if (content.equals("true")) {
                                JSONArray bluetooths = obj.getJSONArray("bluetooths");
                                // Uses the first entry whose BuildingCode is not "0": the break
                                // ends this for loop, not the switch, so only one code is
                                // generated. When every entry is "0", the loading dialog closes
                                // and nothing else is shown.
                                for(int i = 0;i <bluetooths.length();i ++){
                                    JSONObject bluetoothObj = bluetooths.getJSONObject(i);
                                    String buildingCode = bluetoothObj.getString("BuildingCode");
                                    if(!buildingCode.equals("0")){
                                        int CommunityCode = bluetoothObj.getInt("CommunityCode");
                                        int BuildingCode = bluetoothObj.getInt("BuildingCode");
                                        int visitIndex = bluetoothObj.getInt("visitIndex");
                                        // The visit code is generated for a start time 3000 ms
                                        // ahead, using the community, building and visitIndex
                                        // numbers from this entry, and stored in cmCode for
                                        // doBackByTel to share.
                                        Date date = new Date(System.currentTimeMillis() + 3000);
                                        cmCode = blueLockPub.generateVisitCodeWithIds("11111111", "22222222", date, CommunityCode, BuildingCode, visitIndex, 0, 6);
                                        System.out.println(date + "//////" + visitIndex);
                                        // DepositShare only logs its reply; the share dialog opens
                                        // at once without waiting for it.
                                        DepositShare();
                                        DialogManager.dialog.dismiss();
                                        DialogManager.showShareDialog(getActivity(),openDoorMode,ServiceActivity.this);
                                        break;
                                    }
                                }
                            } else {
                                MyToast.showToast(getActivity(), "获取分享码失败", 0,1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToast.showToast(getActivity(), "获取分享码失败，请联系客服", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 9:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "Bluetooth: " + result);
                            JSONObject obj = new JSONObject(result);
                            String type = obj.getString("type");
                            if (type.equals("success")) {
                                String content = obj.getString("content");
                                // shareType from doBackByTel chooses the channel: QQ saves bm to a
                                // file and shares that path, anything else goes to WeChat. A
                                // non-success type does nothing and shows no message.
                                if(shareType.equals("QQ")){
                                    savedFilePath = baoCun.saveFile(bm);
                                    onClickShare(savedFilePath);
                                }else{
                                    weixin();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 10:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1,
                                R.drawable.tanhao);
                    }else{
                        try {
                            result = (String) msg.obj;
                            Log.d(TAG, "DianHua: " + result);
                            JSONObject obj = new JSONObject(result);
                            String type = obj.getString("type");
                            if (type.equals("success")) {
                                JSONArray customService = obj.getJSONArray("customService");
                                // Entries are appended to the cached list, which is only requested
                                // again while it is empty; a reply with no entries leaves it
                                // empty, so the next tap fetches again.
                                for(int i = 0;i < customService.length();i++){
                                    JSONObject dian = customService.getJSONObject(i);
                                    Map<String,String> dianHuaMap = new HashMap<String, String>();
                                    dianHuaMap.put("time",dian.getString("time"));
                                    dianHuaMap.put("tel",dian.getString("tel"));
                                    dianHuaList.add(dianHuaMap);
                                }
                                DialogManager.showDianHuaDialog(getActivity(),dianHuaList,ServiceActivity.this);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(getActivity(), "客服电话获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取蓝牙开门分享码
     */
    private void DepositShare() {
        // Reports the share to the server; both callbacks only log, so the user sees neither a
        // failure nor a success from this call.
        Log.d(TAG, "DepositShare: https://main.portal.example/bluetooth/shareBlueTooth.jhtml");
        OkHttpJson.doGet("https://main.portal.example/bluetooth/shareBlueTooth.jhtml?sessionId=" + sessionId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                    }
                }
        );
    }

    /**
     * Visitor password set by code 8 and shared in door mode 2 by doBackByTel; it is null until
     * code 8 succeeds.
     */
    private String cmCode;

    //获取客服电话号码
    private void DianHua() {
        // Sends custId and houseId as query parameters; code 10 parses the time and tel of each
        // entry.
        Log.d(TAG, "DianHua: https://estate.portal.example/property/tel.jhtml?custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://estate.portal.example/property/tel.jhtml?custId=" + custId + "&houseId=" + houseId
                , new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message msg = new Message();
                        msg.obj = "网络异常，请重试";
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message msg = new Message();
                        msg.obj = response.body().string();
                        msg.what = 10;
                        handler.sendMessage(msg);
                    }
                }
        );
    }

    /**
     * 生成微信请求的transaction标识
     */
    private String buildTransaction(final String type) {
        // A null type gives only the millisecond clock as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Creates the lock SDK handle and branches on bleInit: -5 shows a popup with this fragment as
     * its ContactInterface, -4 shows a not-supported toast, and any other value shows the loading
     * dialog and requests the share data handled by code 8.
     */
    private void bluethooth() {
        blueLockPub = BlueLockPub.bleLockInit(getActivity());
        int resultInt = blueLockPub.bleInit(getActivity());
        if(resultInt == -5){
            //手机设备支持蓝牙功能，但是没有开启蓝牙功能
            DialogManager.showPopupDialog(getActivity(),"请打开蓝牙进行快捷开门",this);
        }else if(resultInt == -4){
            //手机设备不支持蓝牙功能
            MyToast.showToast(getActivity(), "不支持蓝牙功能", 0, 1, R.drawable.tanhao);
        }else{
            DialogManager.showJiaZaiDialog(getActivity(),this);
            DepositShareBake();
        }
    }

    /**
     * All four callback bodies are empty, so SDK events delivered to this object cause no action.
     */
    class LockCallBack extends BlueLockPubCallBackBase {
        @Override
        public void disconnectDeviceCallBack(int paramInt1, int paramInt2) {
        }

        @Override
        public void openCloseDeviceCallBack(int arg0, int arg1, String... arg2) {
        }

        @Override
        public void scanDeviceCallBack(LEDevice arg0, int arg1, int arg2) {
        }

        @Override
        public void scanDeviceEndCallBack(int paramInt) {
        }
    }

    // QQ分享开门密码
    private void blueToothShare(String mess) {
        // Shares the password as a QQ message with a title, summary and app name; when neither QQ
        // package is installed, a toast asks the user to install QQ.
        if (isQQClientAvailable(getActivity())) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", "蓝牙开门");
            params.putString("summary",
                    "开门密码: " + mess + " 请输入密码按“#”键开门，感谢您使用优家助手服务");
            params.putString("appName", "优家助手");
            mTencent.shareToQQ(getActivity(), params, shareUi);
        } else {
            Toast.makeText(getActivity(),
                    "您还没有安装QQ客户端，请先安装QQ客户端",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickShare(String path) {
        // The full image path, baoCun.URL plus "/" plus the given path, is stored under baoCunURL
        // before sharing, whether or not QQ turns out to be installed.
        MyApp.editor.putString("baoCunURL",baoCun.URL +"/" +path);
        MyApp.editor.commit();
        if (isQQClientAvailable(getActivity())) {
            final Bundle params = new Bundle();
            // Shares the local image file to QQ through mTencent; shareUi receives the SDK's
            // result.
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", baoCun.URL +"/" +path);
            params.putString("appName", "优家助手");
            mTencent.shareToQQ(getActivity(), params, shareUi);
        } else {
            Toast.makeText(getActivity(),
                    "您还没有安装QQ客户端，请先安装QQ客户端",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测是否安装QQ客户端
     *
     */
    public static boolean isQQClientAvailable(Context context) {
        // Walks every installed package, logging each name, and returns true on the first that
        // matches either QQ package name ignoring case; a null list or no match returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                LogUtils.e("pn = " + pn);
                if (pn.equalsIgnoreCase("com.tencent.qqlite")
                        || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 获取屏幕宽度,高度
    private void kuangao() {
        // Reads the default display size in pixels through the host activity, so it needs an
        // attached activity, which holds when onCreateView calls it.
        WindowManager wm = getActivity().getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }
}
