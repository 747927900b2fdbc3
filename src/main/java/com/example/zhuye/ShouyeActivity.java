/*
 * Runs a community app's home-screen fragment. onCreateView reads session, user and house values
 * from shared preferences, binds the views, starts a location fix that leads to a weather query,
 * and sends nine HTTP requests. Each request callback puts the response body, or a fixed
 * network-error string, in a Message whose what code selects one branch of the shared Handler.
 * That branch parses the JSON, appends to section lists and shows or hides sections.
 * Pull-to-refresh clears those lists before requesting again, and taps route through
 * YeMianTiaoZhuan or BannerTiaoZhuan.
 */
package com.example.zhuye;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.example.adapter.ShouYeLinLiAdapter;
import com.example.adapter.ShouYeSheQuHuoDongWuAdapter;
import com.example.adapter.ShouYeSheQuTeGongAdapter;
import com.example.adapter.ShouYeShengHuoFuWuAdapter;
import com.example.adapter.ShouYeWuYeFuWuAdapter;
import com.example.app.MyApp;
import com.example.bean.BannerBean;
import com.example.view.MyGridView;
import com.example.view.Mylistview;
import com.example.view.SpaceItemDecoration;
import com.example.view.UPMarqueeView;
import com.example.zilayout.AddMembersActivity;
import com.example.zilayout.AppDownloadActivity;
import com.example.zilayout.BaoxiuActivity;
import com.example.zilayout.DiwenActivity;
import com.example.zilayout.FamilyActivity;
import com.example.zilayout.GongGaoXiangQingActivity;
import com.example.zilayout.GonggaoActivity;
import com.example.zilayout.HuodongActivity;
import com.example.zilayout.JianyiTousuActivity;
import com.example.zilayout.JiaofeiActivity;
import com.example.zilayout.NeighboursXiangQiangActivity;
import com.example.zilayout.NoticeActivity;
import com.example.zilayout.ReDianActivity;
import com.example.zilayout.ReDianXiangQingActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zxing.activity.CaptureActivity;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView2;
import com.cyrofen.ulifeshop.LoginActivity;
import com.cyrofen.ulifeshop.MainActivity;
import com.cyrofen.ulifeshop.R;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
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

public class ShouyeActivity extends BaseFragment implements DialogManager.ContactInterface {

    private String TAG = "ShouyeActivity";

    /**
     * Two-column specials grid; ItemListener turns a tapped child view back into an adapter
     * position here before indexing sheQuTeGongList.
     */
    private RecyclerView recyclerView;
    private ShouYeSheQuTeGongAdapter shouYeSheQuTeGongAdapter;
    /**
     * Section containers the Handler hides when a request fails, fails to parse or returns no
     * items; rlLunBo's measured height also sets the length of the header fade in changeAphla.
     */
    private RelativeLayout rlWuYeFuFu, rlLunBo, rlLunBo2, rlShengHuoFuWu, rlSheQuHuoDong, rlSheQuTeGong, rlLinLi, rlSheQuTouTiao;
    private ImageView image_toutiao, image_notice, image_pindao1, image_pindao2;
    private LinearLayout lPinDao;
    private TextView text_city, text_tianqi, text_wendu, text_shequ;
    /**
     * Both grids share one itemlistent type, which tells them apart by the parent view id, so each
     * grid must keep the id its branch checks.
     */
    private MyGridView wuYeFuWuGridview, shengHuoFuWuGridview;
    private Mylistview linLiListview;
    private ShouYeWuYeFuWuAdapter shouYeWuYeFuWuAdapter;
    private ShouYeShengHuoFuWuAdapter shengHuoFuWuAdapter;
    private ShouYeSheQuHuoDongWuAdapter sheQuHuoDongWuAdapter;
    private ShouYeLinLiAdapter shouYeLinLiAdapter;
    private UPMarqueeView upview1;
    private boolean isPull = false;
    /**
     * Marquee item views built by setView from touTiaoList; setView only appends, so every caller
     * that rebuilds the marquee clears this list first, as the marquee click and pull-to-refresh
     * do.
     */
    List<View> views = new ArrayList<>();
    /**
     * Property-service grid items parsed in Handler case 2; itemlistent indexes it by tapped
     * position. Responses append rather than replace, so pull-to-refresh clears it before the next
     * request to avoid duplicated entries.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    /**
     * Holds two channel banners after case 6 succeeds or falls back; listent taps read index 0 and
     * 1 from it.
     */
    private List<BannerBean> pinDaoBanenrList = new ArrayList<>();
    private List<Map<String, String>> linLiList = new ArrayList<>();
    private List<Map<String, String>> touTiaoList = new ArrayList<>();
    private List<Map<String, String>> shengHuoFuWuList = new ArrayList<>();
    private List<Map<String, String>> sheQuHuoDongList = new ArrayList<>();
    private List<Map<String, String>> sheQuTeGongList = new ArrayList<>();
    /**
     * Customer-service numbers from case 17; YeMianTiaoZhuan requests them only while this is
     * empty and otherwise reuses the cached entries, and pull-to-refresh empties it so the next
     * tap loads them again.
     */
    private List<Map<String, String>> dianHuaList = new ArrayList<>();
    protected static AsyncHttpClient client = new AsyncHttpClient();
    private String sessionId;
    private String custId;
    private String comname;
    private PullToRefreshScrollView2 scrollView;
    private Gallery gallery;
    /**
     * Request code for the scanner screen; onActivityResult matches it to bind the scanned house
     * code through AddHouse.
     */
    private static final int REQUESTCODE = 9;
    /**
     * Request code for NoticeActivity; onActivityResult compares against the literal 2, so the two
     * must stay equal for the unread icon to refresh when the notice screen returns.
     */
    private int code2 = 2;
    /**
     * Broadcast action strings sent by listent when the neighbour or life-service section header
     * is tapped, instead of starting a screen from here.
     */
    public final String Linli = "Linli";
    public final String Service = "Service";
    private LocationClient mLocationClient;// 定位service
    private BDLocationListener mBDLocationListener;
    private String city;
    /**
     * Filled by kuangao before initialUI runs; only height is read, to size the top carousel to 30
     * percent of the display.
     */
    private int width;// 屏幕宽度
    private int height;// 屏幕高度
    /**
     * relative is the top bar whose background alpha changeAphla adjusts; relativeLunBo is looked
     * up with the same id as rlLunBo, so both fields point at the same carousel view, which is
     * resized once before its first draw.
     */
    private RelativeLayout relative, relativeLunBo;
    /**
     * QQ share entry point created in onCreateView and used by onClickShare and blueToothShare.
     */
    private Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    private RelativeLayout rl;
    private TextView tvTitle, tvTime;
    private ImageView ivDian;
    private List<BannerBean> bannerList = new ArrayList<>();
    private List<BannerBean> bannerList2 = new ArrayList<>();
    /**
     * Top and lower carousels; case 6 feeds bannerList to bannerM and bannerList2 to bannerM2, and
     * pull-to-refresh clears both the fragment lists and each BannerM's own list.
     */
    private BannerM bannerM, bannerM2;
    /**
     * url holds the activity-page base from case 9; nature, link and name are overwritten by every
     * YeMianTiaoZhuan or BannerTiaoZhuan call, so they reflect only the most recent tap.
     */
    private String url, houseId, uhomePassword, buildingNo, unitNo, roomNo, userName, name, nature, link, openDoorMode;
    /**
     * Autoplay and scroll flags computed in case 6 from the carousel sizes just before each
     * BannerM is configured.
     */
    private boolean isStar, isScroll;
    /**
     * WeChat API, null until case 12 runs zhuce; weixin and Share check it before sending.
     */
    private IWXAPI api;
    /**
     * Set by doBackByTel to "QQ" or "微信"; case 15 sends the visitor QR image to QQ only when this
     * equals "QQ" and to WeChat for any other value.
     */
    private String shareType = "";
    private ImageTool image;
    /**
     * Saves bitmaps to files and renders text to bitmaps for QQ sharing; its URL field is the
     * prefix joined to saved file names in onClickShare.
     */
    private BaoCunTuPian baoCun;
    /**
     * Visitor QR image written by the tupian thread and read by case 14, case 15 and weixin; null
     * when the download produced nothing.
     */
    private Bitmap bitmap;
    /**
     * Read from preferences in onCreateView; panDuan prompts for family photos only when
     * isPublicHouse and isOwner are true and familyPhotos is false.
     */
    private boolean familyPhotos,isPublicHouse,isOwner;
    /**
     * QRCode and id come from case 13; PanDuan sends id back with the use type, so PanDuan relies
     * on case 13 having succeeded.
     */
    private String RegistrationID, QRCode, id,mobile;
    /**
     * File name returned by BaoCunTuPian.saveFile; onClickShare joins it to baoCun.URL with a
     * slash to form the local image path.
     */
    String savedPath = "";
    /**
     * Created in bluethooth and read in case 16 to generate the visit code; case 16 is only
     * requested from bluethooth's default branch, so the instance exists when it runs.
     */
    private BlueLockPub blueLockPub;
    /**
     * Visit code from case 16; doBackByTel in door mode 2 shares it by WeChat text, a QQ image or
     * SMS.
     */
    private String cmCode;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is why callBackByTel
     * checks for null before using it.
     */
    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    private ServiceActivity.LockCallBack lockCallback;
    Handler handler = new Handler() {
        // Second half of every request: each what code belongs to one request method (1 weather, 2
        // property services, 3 life services, 4 notice flag, 5 specials, 6 banners, 7 headlines, 8
        // neighbours, 9 activities, 10 identity, 11 bind house, 12 WeChat id, 13 QR code, 14 QR
        // image, 15 use type, 16 Bluetooth codes, 17 phone numbers). Apart from 14, obj is a
        // String holding either the body or the failure text.
        @Override
        public void handleMessage(Message msg) {
            // Responses can arrive after the fragment has left its activity; getActivity() is then
            // null and the toasts, views and intents below would fail, so the message is dropped.
            if (getActivity()==null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Failure callbacks put exactly this text in obj, so equality is how each
                    // branch tells a network failure from a response body.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "TianQi:onResponse: " + s);
                            // Expected shape: type, then content.results[0].now with text and
                            // temperature; any missing key throws JSONException and ends in the
                            // catch toast.
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("content");
                                JSONArray jsonArray = jsonObject1.getJSONArray("results");
                                // Only the first entry of results is used.
                                JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                                JSONObject jsonObject3 = jsonObject2.getJSONObject("now");
                                final String text = jsonObject3.getString("text");
                                final String temperature = jsonObject3.getString("temperature");
                                // city is the trimmed name set by MyBDLocationListener before it
                                // called TianQi; a temperature of "25" displays as "25℃".
                                text_city.setText(city);
                                text_wendu.setText(temperature + "℃");
                                text_tianqi.setText(text);
                            } else {
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "获取天气信息失败", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "WuYeFuWu:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Each entry must carry all nine keys read below; getString throws
                                // on the first missing one and the catch hides the whole section,
                                // even though earlier entries were already appended to mList.
                                JSONArray navigation = jsonObject.getJSONArray("navigation");
                                // An empty array hides the section instead of showing an empty
                                // grid.
                                if (navigation.length() == 0) {
                                    rlWuYeFuFu.setVisibility(View.GONE);
                                } else {
                                    rlWuYeFuFu.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < navigation.length(); i++) {
                                        JSONObject jsonObject1 = navigation.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("id", jsonObject1.getString("id"));
                                        map.put("icon", jsonObject1.getString("icon"));
                                        map.put("nature", jsonObject1.getString("nature"));
                                        map.put("iconNavigation", jsonObject1.getString("iconNavigation"));
                                        map.put("iconLife", jsonObject1.getString("iconLife"));
                                        map.put("link", jsonObject1.getString("link"));
                                        map.put("name", jsonObject1.getString("name"));
                                        map.put("clientSecret", jsonObject1.getString("clientSecret"));
                                        map.put("clientId", jsonObject1.getString("clientId"));
                                        // Appends rather than replaces, so mList must be cleared
                                        // before a repeat request, as onPullDownToRefresh does.
                                        mList.add(map);
                                    }
                                    // A new adapter is built on every successful load instead of
                                    // refreshing the previous one.
                                    shouYeWuYeFuWuAdapter = new ShouYeWuYeFuWuAdapter(getActivity(), mList);
                                    wuYeFuWuGridview.setAdapter(shouYeWuYeFuWuAdapter);
                                }
                            } else {
                                rlWuYeFuFu.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            rlWuYeFuFu.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "物业服务获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "ShengHuoFuWu:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Same nine-key entry shape as case 2, read from the life array
                                // into shengHuoFuWuList.
                                JSONArray life = jsonObject.getJSONArray("life");
                                if (life.length() == 0) {
                                    rlShengHuoFuWu.setVisibility(View.GONE);
                                } else {
                                    rlShengHuoFuWu.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < life.length(); i++) {
                                        JSONObject jsonObject1 = life.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("id", jsonObject1.getString("id"));
                                        map.put("icon", jsonObject1.getString("icon"));
                                        map.put("nature", jsonObject1.getString("nature"));
                                        map.put("iconNavigation", jsonObject1.getString("iconNavigation"));
                                        map.put("iconLife", jsonObject1.getString("iconLife"));
                                        map.put("link", jsonObject1.getString("link"));
                                        map.put("name", jsonObject1.getString("name"));
                                        map.put("clientSecret", jsonObject1.getString("clientSecret"));
                                        map.put("clientId", jsonObject1.getString("clientId"));
                                        shengHuoFuWuList.add(map);
                                    }
                                    shengHuoFuWuAdapter = new ShouYeShengHuoFuWuAdapter(getActivity(), shengHuoFuWuList);
                                    shengHuoFuWuGridview.setAdapter(shengHuoFuWuAdapter);
                                    // Runs after the adapter is set because it sizes the grid from
                                    // shengHuoFuWuList.size(); an empty list never reaches it
                                    // since the section is hidden instead.
                                    horizontal_layout();
                                }
                            } else {
                                rlShengHuoFuWu.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            rlShengHuoFuWu.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "生活服务获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "Notice:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            // This endpoint signals success with result "true" rather than type
                            // "success"; content is read before that check, so a body without
                            // content goes to the catch, which only prints the trace.
                            String result = jsonObject.getString("result");
                            String content = jsonObject.getString("content");
                            if (result.equals("true")) {
                                String count = jsonObject.getString("count");
                                // count "0" shows the plain icon; any other string, for example
                                // "3", shows the new-message icon.
                                if (count.equals("0")) {
                                    image_notice.setBackgroundResource(R.drawable.msg);
                                } else {
                                    image_notice.setBackgroundResource(R.drawable.msg_new);
                                }
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "ShengHuoTeGong:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Here content is the array of products, not a message text.
                                JSONArray life = jsonObject.getJSONArray("content");
                                // Zero or one product hides the section; only two or more are
                                // listed, for example three products fill the two-column grid set
                                // up in initialUI.
                                if (life.length() == 0) {
                                    rlSheQuTeGong.setVisibility(View.GONE);
                                } else if (life.length() == 1) {
                                    rlSheQuTeGong.setVisibility(View.GONE);
                                } else {
                                    rlSheQuTeGong.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < life.length(); i++) {
                                        JSONObject jsonObject1 = life.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("id", jsonObject1.getString("id"));
                                        map.put("point", jsonObject1.getString("point"));
                                        map.put("marketPrice", jsonObject1.getString("marketPrice"));
                                        map.put("price", jsonObject1.getString("price"));
                                        map.put("thumbnail", jsonObject1.getString("thumbnail"));
                                        map.put("address", jsonObject1.getString("address"));
                                        map.put("name", jsonObject1.getString("name"));
                                        map.put("image", jsonObject1.getString("image"));
                                        map.put("fullName", jsonObject1.getString("fullName"));
                                        map.put("isUseIntegral", jsonObject1.getString("isUseIntegral"));
                                        sheQuTeGongList.add(map);
                                    }
                                    // Uses the adapter created in initialUI rather than a new one,
                                    // so this branch relies on initialUI having run; refresh
                                    // receives the whole accumulated list.
                                    shouYeSheQuTeGongAdapter.refresh(sheQuTeGongList);
                                }
                            } else {
                                rlSheQuTeGong.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            rlSheQuTeGong.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "社区特供获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "Banner:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // upList feeds the top carousel; an empty array yields one
                                // BannerBean built with empty strings where parsed beans pass
                                // name, link, id, clientId, clientSecret and nature, the same
                                // shape used for every fallback below.
                                JSONArray waterfall = jsonObject.getJSONArray("upList");
                                if (waterfall.length() == 0) {
                                    BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                    bannerList.add(bannerBean);
                                } else {
                                    for (int i = 0; i < waterfall.length(); i++) {
                                        JSONObject json = waterfall.getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean(json.getString("name"), json.getString("photo"), json.getString("link"), json.getString("id"), json.getString("clientId"), json.getString("clientSecret"), json.getString("nature"));
                                        bannerList.add(bannerBean);
                                    }
                                }

                                // One bean turns autoplay off and passes false to setNoScroll; two
                                // or more turn both on. Example: an upList of 3 entries gives
                                // isStar and isScroll true.
                                if (bannerList.size() == 1) {
                                    isStar = false;
                                    isScroll = false;
                                } else {
                                    isStar = true;
                                    isScroll = true;
                                }

                                // Chained BannerM setup: bean list, default image, indicator
                                // settings, 4 as interval, then the two flags; clicks resolve
                                // through BannerTiaoZhuan on bannerList.
                                bannerM.setBannerBeanList(bannerList).setDefaultImageResId(R.drawable.zhanweitu_banner).setIndexPosition(257).setIndexColor(getResources().getColor(R.color.appzhuyanse)).setIntervalTime(4).setTimeStar(isStar).setNoScroll(isScroll).setOnItemClickListener(new BannerM.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Log.e("banner", "position = " + position);
                                        BannerTiaoZhuan(bannerList, position);
                                    }
                                }).show();

                                // Both paths add exactly two entries: the loop reads indexes 0 and
                                // 1 whatever the array length, so an array of length 1 throws
                                // JSONException at index 1 and control moves to the catch block.
                                JSONArray middleListArray = jsonObject.getJSONArray("middleList");
                                if (middleListArray.length() == 0) {
                                    for (int i = 0; i < 2; i++) {
                                        BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                        pinDaoBanenrList.add(bannerBean);
                                    }
                                } else {
                                    for (int i = 0; i < 2; i++) {
                                        JSONObject json = middleListArray.getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean(json.getString("name"), json.getString("photo"), json.getString("link"), json.getString("id"), json.getString("clientId"), json.getString("clientSecret"), json.getString("nature"));
                                        pinDaoBanenrList.add(bannerBean);
                                    }
                                }

                                // Indexes 0 and 1 match the two channel image views, whose clicks
                                // in listent also pass 0 and 1.
                                ImageTool.getPicassoPicture(getActivity(), pinDaoBanenrList.get(0).getUrl(), image_pindao1, R.drawable.zhanweitu_banner);
                                ImageTool.getPicassoPicture(getActivity(), pinDaoBanenrList.get(1).getUrl(), image_pindao2, R.drawable.zhanweitu_banner);

                                JSONArray downListArray = jsonObject.getJSONArray("downList");
                                if (downListArray.length() == 0) {
                                    BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                    bannerList2.add(bannerBean);
                                } else {
                                    for (int i = 0; i < downListArray.length(); i++) {
                                        JSONObject json = downListArray.getJSONObject(i);
                                        BannerBean bannerBean = new BannerBean(json.getString("name"), json.getString("photo"), json.getString("link"), json.getString("id"), json.getString("clientId"), json.getString("clientSecret"), json.getString("nature"));
                                        bannerList2.add(bannerBean);
                                    }
                                }

                                // Only isScroll is recomputed for the lower carousel; its autoplay
                                // stays off through setTimeStar(false).
                                if (bannerList2.size() == 1) {
                                    isScroll = false;
                                } else {
                                    isScroll = true;
                                }

                                bannerM2.setBannerBeanList(bannerList2).setDefaultImageResId(R.drawable.zhanweitu_banner).setIndexPosition(257).setIndexColor(getResources().getColor(R.color.appzhuyanse)).setTimeStar(false).setNoScroll(isScroll).setOnItemClickListener(new BannerM.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Log.e("banner", "position = " + position);
                                        BannerTiaoZhuan(bannerList2, position);
                                    }
                                }).show();
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // Fallback for any parse error: default beans are appended, so entries
                            // added before the exception stay in the lists and bannerList.size()
                            // can exceed 1 here, which changes the flags computed next.
                            e.printStackTrace();
                            BannerBean bannerBean = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                            bannerList.add(bannerBean);

                            if (bannerList.size() == 1) {
                                isStar = false;
                                isScroll = false;
                            } else {
                                isStar = true;
                                isScroll = true;
                            }

                            // In this fallback the top carousel's click listener does nothing,
                            // while the lower one still routes through BannerTiaoZhuan.
                            bannerM.setBannerBeanList(bannerList).setDefaultImageResId(R.drawable.zhanweitu_banner).setIndexPosition(257).setIndexColor(getResources().getColor(R.color.appzhuyanse)).setIntervalTime(4).setTimeStar(isStar).setNoScroll(isScroll).setOnItemClickListener(new BannerM.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                }
                            }).show();

                            // Appends two default channel beans; if two real ones were added
                            // before the failure, indexes 0 and 1 still point at those.
                            for (int i = 0; i < 2; i++) {
                                BannerBean bannerBean1 = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                                pinDaoBanenrList.add(bannerBean1);
                            }

                            ImageTool.getPicassoPicture(getActivity(), pinDaoBanenrList.get(0).getUrl(), image_pindao1, R.drawable.zhanweitu_banner);
                            ImageTool.getPicassoPicture(getActivity(), pinDaoBanenrList.get(1).getUrl(), image_pindao2, R.drawable.zhanweitu_banner);

                            BannerBean bannerBean2 = new BannerBean("", "http//产品非让没有轮播图还要展示一张默认图.com", "", "", "", "", "");
                            bannerList2.add(bannerBean2);

                            if (bannerList2.size() == 1) {
                                isScroll = false;
                            } else {
                                isScroll = true;
                            }

                            bannerM2.setBannerBeanList(bannerList2).setDefaultImageResId(R.drawable.zhanweitu_banner).setIndexPosition(257).setIndexColor(getResources().getColor(R.color.appzhuyanse)).setTimeStar(false).setNoScroll(isScroll).setOnItemClickListener(new BannerM.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Log.e("banner", "position = " + position);
                                    BannerTiaoZhuan(bannerList2, position);
                                }
                            }).show();
                        }
                    }
                    break;
                case 7:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "TouTiao:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Each headline needs id, title, date and isRead; isRead is later
                                // compared with "true" to hide the unread dot.
                                JSONArray notices = jsonObject.getJSONArray("notices");
                                if (notices.length() == 0) {
                                    rlSheQuTouTiao.setVisibility(View.GONE);
                                } else {
                                    rlSheQuTouTiao.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < notices.length(); i++) {
                                        JSONObject jsonObject1 = notices.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("id", jsonObject1.getString("id"));
                                        map.put("title", jsonObject1.getString("title"));
                                        map.put("date", jsonObject1.getString("date"));
                                        map.put("isRead", jsonObject1.getString("isRead"));
                                        touTiaoList.add(map);
                                    }
                                    // setView appends to views without clearing; here views is
                                    // empty on first load and after pull-to-refresh has cleared
                                    // it.
                                    setView();
                                }
                            } else {
                                rlSheQuTouTiao.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            rlSheQuTouTiao.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "社区头条获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 8:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "LinLi:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Neighbour posts; postsId is the value itemlistent passes to the
                                // detail screen.
                                JSONArray notices = jsonObject.getJSONArray("list");
                                if (notices.length() == 0) {
                                    rlLinLi.setVisibility(View.GONE);
                                } else {
                                    rlLinLi.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < notices.length(); i++) {
                                        JSONObject jsonObject1 = notices.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("boardId", jsonObject1.getString("boardId"));
                                        map.put("postsContent", jsonObject1.getString("postsContent"));
                                        map.put("postsId", jsonObject1.getString("postsId"));
                                        map.put("boardName", jsonObject1.getString("boardName"));
                                        map.put("userPhoto", jsonObject1.getString("userPhoto"));
                                        linLiList.add(map);
                                    }
                                    shouYeLinLiAdapter = new ShouYeLinLiAdapter(getActivity(), linLiList);
                                    linLiListview.setAdapter(shouYeLinLiAdapter);
                                }
                            } else {
                                rlLinLi.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            rlLinLi.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "首页邻里获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 9:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "SheQuHuoDong:onResponse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            // Like case 4, this endpoint signals success with result "true".
                            String result = jsonObject.getString("result");
                            if (result.equals("true")) {
                                // url is the base of every activity detail link built in
                                // itemlistent and ItemHuoDongListener; it stays null until this
                                // branch succeeds.
                                url = jsonObject.getString("url");
                                JSONArray notices = jsonObject.getJSONArray("list");
                                if (notices.length() == 0) {
                                    rlSheQuHuoDong.setVisibility(View.GONE);
                                } else {
                                    rlSheQuHuoDong.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < notices.length(); i++) {
                                        JSONObject jsonObject1 = notices.getJSONObject(i);
                                        Map<String, String> map = new HashMap();
                                        map.put("cover", jsonObject1.getString("cover"));
                                        map.put("name", jsonObject1.getString("name"));
                                        map.put("count", jsonObject1.getString("count"));
                                        map.put("id", jsonObject1.getString("id"));
                                        sheQuHuoDongList.add(map);
                                    }
                                    sheQuHuoDongWuAdapter = new ShouYeSheQuHuoDongWuAdapter(getActivity(), sheQuHuoDongList);
                                    gallery.setAdapter(sheQuHuoDongWuAdapter);
                                    // Card clicks reach ItemHuoDongListener through the adapter,
                                    // in addition to the Gallery's own itemlistent registration in
                                    // initialUI.
                                    sheQuHuoDongWuAdapter.setOnItemClickListener(new ItemHuoDongListener());
                                }
                            } else {
                                rlSheQuHuoDong.setVisibility(View.GONE);
                                String content = jsonObject.getString("content");
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            rlSheQuHuoDong.setVisibility(View.GONE);
                            MyToast.showToast(getActivity(), "社区活动获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 10:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "ShenFen: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // Only owner or family identities may invite; the building text
                                // concatenates preference values, e.g. buildingNo "3", unitNo "2"
                                // and roomNo "501" become "3号楼2单元501".
                                String identity = jsonObject.getString("identity");
                                if (identity.equals("owner") || identity.equals("family")) {
                                    userName = MyApp.sharepreferences.getString("name", "");
                                    Intent intent = new Intent(getActivity(), AddMembersActivity.class);
                                    intent.putExtra("identity", identity);
                                    intent.putExtra("houseId", houseId);
                                    intent.putExtra("custId", custId);
                                    intent.putExtra("name", userName);
                                    intent.putExtra("building", buildingNo + "号楼" + unitNo + "单元" + roomNo);
                                    startActivity(intent);
                                } else {
                                    MyToast.showToast(getActivity(), "您暂无邀请权限", 0, 1, R.drawable.tanhao);
                                }
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(getActivity(), "房产身份获取失败，请联系", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "AddHouse: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // Storing houseCode lets ZhanTie skip the same clipboard code on
                                // later resumes; houseCode is assigned only in ZhanTie, so a bind
                                // started from the scanner stores whatever value ZhanTie last left
                                // there.
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                                MyApp.editor.putString("HouseCode", houseCode);
                                MyApp.editor.commit();
                                // The host activity is finished and MainActivity started anew so
                                // the whole home screen reloads for the newly bound house.
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(getActivity(), "绑定房屋失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 12:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "QRcode: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            // wechatPay is used as the WeChat app id; until zhuce runs here, api
                            // stays null and both WeChat share paths show an unavailable toast. A
                            // parse error leaves api null silently.
                            String wechatPay = jsonObject.getString("wechatPay");
                            zhuce(wechatPay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 13:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "ErWeiMa: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // tupian starts the download before id is stored; its result
                                // arrives as message 14 on this same Handler and cannot be handled
                                // until this case returns, so case 14's PanDuan sees the new id.
                                QRCode = jsonObject.getString("QRCode");
                                tupian(QRCode);
                                id = jsonObject.getString("id");
                            } else {
                                MyToast.showToast(getActivity(), content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "二维码生成失败，请联系客服", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 14:
                    // obj is the downloaded bitmap here and may be null
                    if ("网络异常，请重试".equals(msg.obj)) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        // Checks the field written by the tupian thread; on success the use type
                        // "share" is reported first, and the actual share happens only when that
                        // report returns as case 15.
                        if (bitmap == null) {
                            MyToast.showToast(getActivity(), "访客码生成失败,请重试", 0, 1, R.drawable.tanhao);
                        } else {
                            PanDuan("share");
                        }
                    }
                    break;
                case 15:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "Bluetooth: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            // Any type other than success ends the chain with no message; only
                            // success proceeds to the share chosen by shareType.
                            if (type.equals("success")) {
                                jsonObject.getString("content");
                                if (shareType.equals("QQ")) {
                                    // QQ receives a file path, so the bitmap is saved first;
                                    // WeChat takes the bitmap directly in weixin.
                                    savedPath = baoCun.saveFile(bitmap);
                                    onClickShare(savedPath);
                                } else {
                                    weixin();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 16:
                    // Dismisses DialogManager.dialog before any branch, so it is closed for
                    // failures, parse errors and successes alike.
                    DialogManager.dialog.dismiss();
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "Bluetooth: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            // result "true" is the success signal here, as in cases 4 and 9.
                            if (result.equals("true")) {
                                JSONArray bluetooths = jsonObject.getJSONArray("bluetooths");
                                for (int i = 0; i < bluetooths.length(); i++) {
                                    JSONObject jsonObject1 = bluetooths.getJSONObject(i);
                                    // Entries whose BuildingCode is "0" are skipped; the first
                                    // other entry supplies the community, building and visit index
                                    // codes, and the break after it leaves the for loop so later
                                    // entries are ignored. If every entry is "0", nothing further
                                    // is shown.
                                    if (jsonObject1.getString("BuildingCode").equals("0")) {
                                    } else {
                                        int cmCode1 = jsonObject1.getInt("CommunityCode");
                                        int bdCode = jsonObject1.getInt("BuildingCode");
                                        int visitIndex = jsonObject1.getInt("visitIndex");
                                        // Time passed to the code generator: the current moment
                                        // plus 3 * 1000 ms, three seconds ahead.
                                        Date date = new Date(System.currentTimeMillis() + 3 * 1000);
                                        // The two fixed strings and the trailing 0 and 6 are
                                        // passed to the SDK unchanged; the returned code replaces
                                        // any earlier cmCode.
                                        cmCode = blueLockPub.generateVisitCodeWithIds("11111111", "22222222", date, cmCode1, bdCode, visitIndex, 0, 6);
                                        System.out.println(date + "//////" + visitIndex);
                                        // DepositShare reports the share without waiting for a
                                        // reply; the dialog then lets the user pick a channel,
                                        // handled in doBackByTel with cmCode.
                                        DepositShare();
                                        DialogManager.dialog.dismiss();
                                        DialogManager.showShareDialog(getActivity(), openDoorMode, ShouyeActivity.this);

                                        break;
                                    }
                                }
                            } else {
                                MyToast.showToast(getActivity(), "获取分享码失败", 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToast.showToast(getActivity(), "获取分享码失败，请联系客服", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case 17:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String s = (String) msg.obj;
                            Log.d(TAG, "DianHua: " + s);
                            JSONObject jsonObject = new JSONObject(s);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Each service entry contributes time and tel; a non-success type
                                // shows nothing at all.
                                JSONArray customService = jsonObject.getJSONArray("customService");
                                for (int i = 0; i < customService.length(); i++) {
                                    JSONObject jsonObject1 = customService.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("time", jsonObject1.getString("time"));
                                    map.put("tel", jsonObject1.getString("tel"));
                                    dianHuaList.add(map);
                                }
                                DialogManager.showDianHuaDialog(getActivity(), dianHuaList, ShouyeActivity.this);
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
     * Last house code pulled from the clipboard by ZhanTie; case 11 saves it under HouseCode after
     * a successful bind.
     */
    private String houseCode = "";
    /**
     * Cleared the first time panDuan shows the family-photo prompt, so the prompt appears at most
     * once per fragment instance.
     */
    private boolean isTan = true;
    /**
     * Selects what the shared callback callBackByTel does: true opens the family screen, false
     * (set by bluethooth when init returns -5) requests Bluetooth and retries the door share.
     */
    private boolean lanYaType = true;

    /**
     * Looks for a house code in the clipboard on each resume. For text "x『AB12』y", indexOf gives 1
     * so starNum is 2, lastIndexOf gives 6, and houseCode becomes "AB12". A code differing from
     * the saved HouseCode is bound through AddHouse; otherwise, or when no marked code exists, the
     * family-photo check in panDuan runs instead.
     */
    private void ZhanTie() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // text is a field, so when the clipboard holds no clip the previous value is examined
            // again.
            text = clip.getItemAt(0).getText();
            System.out.println("text: " + text);
        }

        if (TextUtils.isEmpty(text)) {
            panDuan();
        } else {
            String s2 = text.toString();
            int starNum = s2.indexOf("『") + 1;
            int endNum = s2.lastIndexOf("』");
            System.out.println("starNum" + starNum + "//endNum" + endNum);
            // starNum is 0 when no opening mark exists, which fails this test; "『』" passes and
            // gives an empty code because starNum equals endNum.
            if (starNum > 0 && endNum >= starNum) {
                houseCode = s2.substring(starNum, endNum);
                System.out.println("***" + houseCode);
                String s = MyApp.sharepreferences.getString("HouseCode", "");
                if (!s.equals(houseCode)) {
                    AddHouse(houseCode);
                } else {
                    panDuan();
                }
            } else {
                panDuan();
            }
        }
    }

    /**
     * Shows the family-photo prompt at most once and only for an owner of a public house without
     * family photos; setting lanYaType true makes the dialog's callback open FamilyActivity.
     */
    private void panDuan() {
        if (isTan) {
            if (isPublicHouse) {
                if (isOwner) {
                    if (!familyPhotos) {
                        isTan = false;
                        lanYaType = true;
                        DialogManager.showContactDialogDianhua(getActivity(), "您还没有上传家庭成员照片?", "以后再说", "现在就去", ShouyeActivity.this);
                    }
                }
            }
        }
    }

    CharSequence text = "";

    /**
     * Runs ZhanTie on every resume, including returns from other screens, so a copied code is
     * picked up as soon as the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        ZhanTie();
    }

    /**
     * Undoes the registration made in onCreateView; nulling the field prevents a second
     * unregister, which Android rejects with IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Order matters: preferences are read first because the request URLs embed sessionId, custId
     * or houseId; kuangao runs before initialUI because the carousel sizing uses height; initialUI
     * binds the views the Handler writes before any request is sent; the location listener is
     * registered before getLocation starts the client.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.activity_shouye, container, false);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        // custId comes from the synCustid preference key, not a key named custId.
        custId = MyApp.sharepreferences.getString("synCustid", "");
        comname = MyApp.sharepreferences.getString("comname", "");
        houseId = MyApp.sharepreferences.getString("houseId", "");
        mobile = MyApp.sharepreferences.getString("mobile", "");
        uhomePassword = MyApp.sharepreferences.getString("uhomePassword", "");
        buildingNo = MyApp.sharepreferences.getString("buildingNo", "");
        unitNo = MyApp.sharepreferences.getString("unitNo", "");
        roomNo = MyApp.sharepreferences.getString("roomNo", "");
        userName = MyApp.sharepreferences.getString("name", "");
        openDoorMode = MyApp.sharepreferences.getString("openDoorMode", "");
        familyPhotos=MyApp.sharepreferences.getBoolean("familyPhotos",false);
        isPublicHouse=MyApp.sharepreferences.getBoolean("isPublicHouse",false);
        isOwner=MyApp.sharepreferences.getBoolean("isOwner",false);
        // Push registration id, later sent with the QR code request in ErWeiMa.
        RegistrationID = JPushInterface.getRegistrationID(getActivity());
        baoCun = new BaoCunTuPian(getActivity());
        mLocationClient = new LocationClient(getActivity());// 声明LocationClient
        mBDLocationListener = new MyBDLocationListener();
        mLocationClient.registerLocationListener(mBDLocationListener);// 注册监听
        kuangao();
        initialUI();
        getLocation();
        WuYeFuWu();
        ShengHuoFuWu();
        SheQuHuoDong();
        ShengHuoTeGong();
        Banner();
        TouTiao();
        LinLi();
        Notice();
        HuoQuAppId();
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        mTencent = Tencent.createInstance(APP_ID, getActivity().getApplicationContext());
        // The receiver reacts to "notice", "Logout" and "close"; onDestroyView unregisters it, so
        // each view lifetime holds exactly one registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("notice");
        filter.addAction("Logout");
        filter.addAction("close");
        receiver = new DynamicReceiver();
        getActivity().registerReceiver(receiver, filter);
        return contentView;
    }

    private void initialUI() {
        setTranslucentStatus(getActivity(), true);
        relative = (RelativeLayout) contentView.findViewById(R.id.shouye_relative);
        // mutate() gives this view its own Drawable state so changing alpha leaves other users of
        // the same background untouched; the header starts fully transparent and changeAphla
        // raises it on scroll.
        relative.getBackground().mutate().setAlpha(0);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.shouye_shequtegong_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        shouYeSheQuTeGongAdapter = new ShouYeSheQuTeGongAdapter(getActivity());
        recyclerView.setAdapter(shouYeSheQuTeGongAdapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8, 8));
        shouYeSheQuTeGongAdapter.setOnItemClickListener(new ItemListener());
        rlWuYeFuFu = (RelativeLayout) contentView.findViewById(R.id.shouye_relative_wuyefuwu);
        rlLunBo = (RelativeLayout) contentView.findViewById(R.id.shouye_lunbo);
        rlLunBo2 = (RelativeLayout) contentView.findViewById(R.id.shouye_lunbo2);
        rlLinLi = (RelativeLayout) contentView.findViewById(R.id.shouye_linli);
        rlSheQuTouTiao = (RelativeLayout) contentView.findViewById(R.id.shouye_relative_toutiao);
        rlShengHuoFuWu = (RelativeLayout) contentView.findViewById(R.id.shouye_shenghuofuwu);
        rlSheQuHuoDong = (RelativeLayout) contentView.findViewById(R.id.shouye_shequhuodong);
        rlSheQuTeGong = (RelativeLayout) contentView.findViewById(R.id.shouye_shequtegong);
        lPinDao = (LinearLayout) contentView.findViewById(R.id.shouye_linear_pindao);
        scrollView = (PullToRefreshScrollView2) contentView.findViewById(R.id.shouye_scrollview);
        // Every scroll offset change recomputes the header opacity from the carousel position.
        scrollView.getRefreshableView().setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                changeAphla(oldy, y);
            }

        });
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");//刚下拉时，显示的提示
        scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");//下来达到一定距离时，显示的提示
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");//刷新时
        // Pull-down resets state before re-requesting: all accumulated lists are cleared because
        // each Handler branch appends, and views is cleared so the next setView starts empty.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ObservableScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                Log.i("nima", "onPullDownToRefresh：");
                isPull = true;
                mList.clear();
                dianHuaList.clear();
                shengHuoFuWuList.clear();
                sheQuHuoDongList.clear();
                sheQuTeGongList.clear();
                // With more than one top banner, autoplay was started in case 6, so its scheduled
                // executor is shut down and the index reset; with a single banner autoplay was
                // off.
                if (!(bannerList.size() == 1)) {
                    bannerM.scheduledExecutorService.shutdown();
                    bannerM.currentIndex = 0;
                }
                bannerList.clear();
                pinDaoBanenrList.clear();
                bannerList2.clear();
                touTiaoList.clear();
                views.clear();
                linLiList.clear();
                bannerM.setClearBeanList();
                bannerM2.setClearBeanList();
                // The weather, WeChat id and location requests are not repeated here, and
                // onRefreshComplete is called at once, before any response arrives.
                WuYeFuWu();
                ShengHuoFuWu();
                ShengHuoTeGong();
                SheQuHuoDong();
                Banner();
                TouTiao();
                LinLi();
                Notice();
                scrollView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
                Log.i("nima", "onPullUpToRefresh：");

            }
        });

        image_notice = (ImageView) contentView.findViewById(R.id.shouye_notice);
        text_city = (TextView) contentView.findViewById(R.id.shouye_city);
        text_tianqi = (TextView) contentView.findViewById(R.id.shouye_tianqi);
        text_wendu = (TextView) contentView.findViewById(R.id.shouye_wendu);
        text_shequ = (TextView) contentView.findViewById(R.id.shouye_shequ);
        text_shequ.setText(comname);
        image_pindao1 = (ImageView) contentView.findViewById(R.id.shouye_pindao_image1);
        image_pindao2 = (ImageView) contentView.findViewById(R.id.shouye_pindao_image2);
        image_toutiao = (ImageView) contentView.findViewById(R.id.shouye_shequtoutiao);
        wuYeFuWuGridview = (MyGridView) contentView.findViewById(R.id.shouye_wuyefuwu_gridview);
        linLiListview = (Mylistview) contentView.findViewById(R.id.shouye_linli_listview);
        shengHuoFuWuGridview = (MyGridView) contentView.findViewById(R.id.shouye_shenghuofuwu_gridview);
        gallery = (Gallery) contentView.findViewById(R.id.shouye_gallery);
        relativeLunBo = (RelativeLayout) contentView.findViewById(R.id.shouye_lunbo);
        // Sizes the top carousel once, just before its first draw: 30 percent of the display
        // height, for example 1920 px gives 576 px. The listener removes itself so later draws
        // keep that value.
        relativeLunBo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                relativeLunBo.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = relativeLunBo.getLayoutParams();
                params.height = ((height * 30) / 100);
                relativeLunBo.setLayoutParams(params);
                return true;
            }
        });

        bannerM = (BannerM) contentView.findViewById(R.id.shouye_banneer);
        bannerM2 = (BannerM) contentView.findViewById(R.id.shouye_banneer2);
        upview1 = (UPMarqueeView) contentView.findViewById(R.id.upview);
        // Tapping a headline marks it read in touTiaoList and rebuilds all marquee views so its
        // dot disappears, then opens the detail with that headline's id.
        upview1.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                Log.i("nima", "点击的位置是：" + touTiaoList.get(position).get("title"));
                touTiaoList.get(position).put("isRead", "true");
                views.clear();
                setView();
                Intent intent = new Intent(getActivity(), GongGaoXiangQingActivity.class);
                intent.putExtra("id", touTiaoList.get(position).get("id"));
                System.out.println("是谁-------------");
                startActivity(intent);
            }
        });
        // A separate listent instance per view; one onClick branches on the view id, so new
        // clickable views need a matching case there.
        image_notice.setOnClickListener(new listent());
        rlShengHuoFuWu.setOnClickListener(new listent());
        rlSheQuHuoDong.setOnClickListener(new listent());
        rlSheQuTeGong.setOnClickListener(new listent());
        rlLinLi.setOnClickListener(new listent());
        image_pindao1.setOnClickListener(new listent());
        image_pindao2.setOnClickListener(new listent());
        image_toutiao.setOnClickListener(new listent());
        wuYeFuWuGridview.setOnItemClickListener(new itemlistent());
        shengHuoFuWuGridview.setOnItemClickListener(new itemlistent());
        linLiListview.setOnItemClickListener(new itemlistent());
        gallery.setOnItemClickListener(new itemlistent());
    }

    /**
     * Although a 5000 ms scan span is set, MyBDLocationListener stops the client after the first
     * non-null location, so each start yields one fix and one weather request.
     */
    public void getLocation() {
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(5000); // 设置刷新频率
        option.setIsNeedAddress(true); // 打开地址信息
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option); // 使定位参数生效
        mLocationClient.start(); // 启动定位服务
    }

    /**
     * Reports a tapped channel id and its position (navigation or life) with the session; the
     * response is only logged. It writes into the shared params field, so repeated calls overwrite
     * the same three keys.
     */
    private void Recent(String modleName, String useType) {
        params.put("channelId", modleName);
        params.put("usePosition", useType);
        params.put("sessionId", sessionId);
        Log.d(TAG, "Recent+onResponse: " + "https://api.community.example/channel/use.jhtml?");
        OkHttpJson.doPost("https://api.community.example/channel/use.jhtml?", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: Recent");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.d(TAG, "Recent+onResponse: " + s);
            }
        });
    }

    /**
     * Weather for the located city; the body or the failure text reaches Handler case 1.
     */
    private void TianQi(String city) {
        Log.d(TAG, "TianQi: " + "https://api.community.example/index/weather.jhtml?" + "cityName=" + city);
        OkHttpJson.doGet("https://api.community.example/index/weather.jhtml?" + "sessionId=" + sessionId + "&cityName=" + city, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: TianQi");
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

    /**
     * Property-service entries for Handler case 2, keyed by session.
     */
    private void WuYeFuWu() {
        Log.d(TAG, "WuYeFuWu: " + "https://api.community.example/index/index.jhtml");
        OkHttpJson.doGet("https://api.community.example/index/index.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: WuYeFuWu");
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
     * Life-service entries for Handler case 3.
     */
    private void ShengHuoFuWu() {
        Log.d(TAG, "ShengHuoFuWu: " + "https://api.community.example/index/life.jhtml");
        OkHttpJson.doGet("https://api.community.example/index/life.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ShengHuoFuWu");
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

    /**
     * Specials list for Handler case 5.
     */
    private void ShengHuoTeGong() {
        Log.d(TAG, "ShengHuoTeGong: " + "https://api.community.example/index/products.jhtml");
        OkHttpJson.doGet("https://api.community.example/index/products.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure:ShengHuoTeGong ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 5;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 5;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Banner data for Handler case 6, keyed by houseId rather than sessionId.
     */
    private void Banner() {
        Log.d(TAG, "Banner: " + "https://portal.community.example/advertising/list.jhtml?" + "houseId=" + houseId);
        OkHttpJson.doGet("https://portal.community.example/advertising/list.jhtml?" + "houseId=" + houseId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure:Banner ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 6;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Headlines for Handler case 7 by houseId and custId.
     */
    private void TouTiao() {
        Log.d(TAG, "TouTiao: " + "https://portal.community.example/notice/notices.jhtml?" + "houseId=" + houseId + "&custId=" + custId);
        OkHttpJson.doGet("https://portal.community.example/notice/notices.jhtml?" + "houseId=" + houseId + "&custId=" + custId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: TouTiao");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 7;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 7;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Neighbour posts for Handler case 8.
     */
    private void LinLi() {
        Log.d(TAG, "LinLi: " + "https://portal.community.example/space/firstList.jhtml?" + "houseId=" + houseId + "&custId=" + custId);
        OkHttpJson.doGet("https://portal.community.example/space/firstList.jhtml?" + "houseId=" + houseId + "&custId=" + custId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: LinLi");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 8;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 8;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Activities and their detail base url for Handler case 9.
     */
    private void SheQuHuoDong() {
        Log.d(TAG, "SheQuHuoDong: " + "https://portal.community.example/activity/index.jhtml?" + "houseId=" + houseId);
        OkHttpJson.doGet("https://portal.community.example/activity/index.jhtml?" + "houseId=" + houseId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: SheQuHuoDong");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 9;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 9;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Unread-message flag for Handler case 4; also re-run from onActivityResult after
     * NoticeActivity returns.
     */
    private void Notice() {
        Log.d(TAG, "Notice: " + "https://portal.community.example/news/isHave.jhtml?" + "custId=" + custId);
        OkHttpJson.doGet("https://portal.community.example/news/isHave.jhtml?" + "custId=" + custId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: Notice");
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

    /**
     * House identity lookup for Handler case 10, started by the property-identity grid item with
     * id "5".
     */
    private void ShenFen() {
        Log.d(TAG, "ShenFen: " + "https://portal.community.example/house/identity.jhtml?" + "custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://portal.community.example/house/identity.jhtml?" + "custId=" + custId + "&houseId=" + houseId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 10;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 10;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * params is shared by all Recent calls and addParams by all AddHouse calls; both maps are
     * reused and their keys overwritten each time.
     */
    Map<String, String> params = new HashMap<>();
    Map<String, String> addParams = new HashMap<>();

    /**
     * Binds a house code from the clipboard or the scanner, with the result handled in case 11;
     * the failure callback also dismisses DialogManager.dialog before posting.
     */
    private void AddHouse(String house) {
        addParams.put("custId", custId);
        addParams.put("code", house);
        Log.d(TAG, "AddHouse: " + "https://portal.community.example/house/addHouse.jhtml?");
        Log.d(TAG, "AddHouse: " + addParams);
        OkHttpJson.doPost("https://portal.community.example/house/addHouse.jhtml?", addParams, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 11;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 11;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Fetches the WeChat app id for Handler case 12, which registers the WeChat API.
     */
    private void HuoQuAppId() {
        Log.d(TAG, "HouseList: " + "https://api.community.example/payment/appid.jhtml");
        OkHttpJson.doGet("https://api.community.example/payment/appid.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 12;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 12;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Starts the visitor share chain: QR code and id for case 13, then the image download (14),
     * the use report (15) and the share itself.
     */
    private void ErWeiMa() {
        Log.d(TAG, "ErWeiMa: " + "https://api.community.example/QRCode/QRCode.jhtml?" + "registrationId=" + RegistrationID);
        OkHttpJson.doGet("https://api.community.example/QRCode/QRCode.jhtml?" + "sessionId=" + sessionId + "&registrationId=" + RegistrationID, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 13;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 13;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Receives location results from the client registered in onCreateView.
     */
    public class MyBDLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double latitude = location.getLatitude(); // 获取纬度信息
                double longitude = location.getLongitude(); // 获取经度信息
                String address = location.getAddrStr();
                String country = location.getCountry();
                String province = location.getProvince();
                city = location.getCity();
                String district = location.getDistrict();
                String street = location.getStreet();
                // Coordinates are stored as strings in preferences, for example 39.9 becomes
                // "39.9".
                MyApp.editor.putString("latitude", latitude + "");
                MyApp.editor.putString("longitude", longitude + "");
                MyApp.editor.commit();
                Log.d(TAG, "address:" + address + " latitude:" + latitude + " longitude:" + longitude + "country：" + country
                        + "province:" + province + "city:" + city + "district:" + district + "street:" + street);
                if (city == null) {
                    MyToast.showToast(getActivity(), "获取定位失败", 0, 1, R.drawable.tanhao);
                } else {
                    // Drops the first 市 and everything after it; a name like "Abc市" becomes "Abc",
                    // and a name without it passes unchanged.
                    int end = city.indexOf("市");
                    if (end >= 0) {
                        city = city.substring(0, end);
                    }
                    TianQi(city);
                }

                // Stopping after the first non-null result turns the periodic scan into a single
                // fix; a null location leaves the client running.
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }// 验证是否在定位状态，如果是则停止定位
            }
        }
    }

    /**
     * Stores the raw display size in pixels; only height is read, by the carousel sizing in
     * initialUI.
     */
    private void kuangao() {
        WindowManager manager = getActivity().getWindowManager();
        width = manager.getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
        height = manager.getDefaultDisplay().getHeight(); // 屏幕高度（像素）
    }

    /**
     * Fades the header background in as the top carousel scrolls under it. ys is the carousel's
     * top in window coordinates and y1 the fade distance (carousel height minus header height).
     * Example: carousel 576, header 150 gives y1 426; ys of -213 yields 0.5, alpha 127; ys below
     * -426 yields 255.
     */
    private void changeAphla(int oldy, int y) {
        int measuredHeight = relative.getMeasuredHeight();
        int measuredHeight1 = rlLunBo.getMeasuredHeight();

        int[] location = new int[2];
        rlLunBo.getLocationInWindow(location);//获取控件在窗口中的位置，返回的是左上角的坐标
        int ys = location[1];
        // A non-negative offset first sets the header transparent; the block below can still
        // overwrite it.
        if (ys >= 0) {
            relative.getBackground().mutate().setAlpha(0);
        }
        if (ys < measuredHeight) {
            int y1 = measuredHeight1 - measuredHeight;
            if (ys >= -(y1)) {
                // Math.abs lets a positive ys below the header height give a non-zero alpha too,
                // e.g. ys 100 with y1 426 gives 59.
                double aphla = (Math.abs(ys) * 1.0) / (y1 * 1.0);
                int aph = (int) (aphla * 255);
                // Both directions set the same value; when y equals oldy the alpha is left as it
                // was.
                if (y > oldy) {
                    relative.getBackground().mutate().setAlpha(aph);
                } else if (y < oldy) {
                    relative.getBackground().mutate().setAlpha(aph);
                }
            }
        }
        if (ys < -(measuredHeight1 - measuredHeight)) {
            relative.getBackground().mutate().setAlpha(255);
        }
    }


    /**
     * Shared by the two grids, the neighbour list and the gallery; branches on the parent's id and
     * indexes the list that parent was filled from.
     */
    class itemlistent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (parent.getId() == R.id.shouye_wuyefuwu_gridview) {
                YeMianTiaoZhuan(mList, position, "navigation");
            } else if (parent.getId() == R.id.shouye_shenghuofuwu_gridview) {
                YeMianTiaoZhuan(shengHuoFuWuList, position, "life");
            } else if (parent.getId() == R.id.shouye_linli_listview) {
                String id1 = linLiList.get(position).get("postsId");
                Intent intent = new Intent(getActivity(), NeighboursXiangQiangActivity.class);
                intent.putExtra("postsId", id1);
                startActivity(intent);
            } else if (parent.getId() == R.id.shouye_gallery) {
                String id1 = sheQuHuoDongList.get(position).get("id");
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("name", "活动详情");
                // Detail link is url from case 9 plus the entry id, custId and houseId, e.g. base
                // B with id 7 gives B?id=7&custId=C&houseId=H.
                intent.putExtra("link", url + "?id=" + id1 + "&custId=" + custId + "&houseId=" + houseId);
                startActivity(intent);
                System.out.println("111111" + url + "?id=" + id1 + "&custId=" + custId + "&houseId=" + houseId);
            }
        }

    }

    /**
     * Adapter-level click for activity cards; builds the same detail link as the gallery branch of
     * itemlistent.
     */
    class ItemHuoDongListener implements ShouYeSheQuHuoDongWuAdapter.OnItemClickListener {

        @Override
        public void OnItemHuoDongClick(int position) {
            Log.d("活动", "活动：" + position);
            String id = sheQuHuoDongList.get(position).get("id");
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra("name", "活动详情");
            intent.putExtra("link", url + "?id=" + id + "&custId=" + custId + "&houseId=" + houseId);
            startActivity(intent);
            System.out.println("111111" + url + "?id=" + id + "&custId=" + custId + "&houseId=" + houseId);
        }

    }

    //广播
    DynamicReceiver receiver;

    /**
     * notice marks new messages; Logout finishes the host and opens LoginActivity; close finishes
     * it and restarts MainActivity. Other actions fall through, and the filter in onCreateView
     * admits only these three.
     */
    class DynamicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("notice")) {
                image_notice.setBackgroundResource(R.drawable.msg_new);
            } else if (action.equals("Logout")) {
                getActivity().finish();
                Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent1);
            } else if (action.equals("close")) {
                getActivity().finish();
                Intent intent1 = new Intent(getActivity(), MainActivity.class);
                startActivity(intent1);
            }
        }
    }

    /**
     * Header taps: neighbour and service headers send a broadcast action; the notice icon uses
     * startActivityForResult with code2 so its return refreshes the icon; the two channel images
     * route their pinDaoBanenrList entry through BannerTiaoZhuan.
     */
    class listent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shouye_linli:
                    Intent intent3 = new Intent();
                    intent3.setAction(Linli);
                    getActivity().sendBroadcast(intent3);
                    System.out.println("LinLi");
                    break;
                case R.id.shouye_shenghuofuwu:
                    Intent intent2 = new Intent();
                    intent2.setAction(Service);
                    getActivity().sendBroadcast(intent2);
                    System.out.println("Service");
                    break;
                case R.id.shouye_notice:
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    startActivityForResult(intent, code2);
                    break;
                case R.id.shouye_shequhuodong:
                    Intent intent1 = new Intent(getActivity(), HuodongActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.shouye_shequtegong:
                    Intent intent4 = new Intent(getActivity(), ReDianActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.shouye_pindao_image1:
                    BannerTiaoZhuan(pinDaoBanenrList, 0);
                    break;
                case R.id.shouye_pindao_image2:
                    BannerTiaoZhuan(pinDaoBanenrList, 1);
                    break;
                case R.id.shouye_shequtoutiao:
                    Intent intent5 = new Intent(getActivity(), GonggaoActivity.class);
                    startActivity(intent5);
                    break;
            }
        }

    }

    // 设置所有模块点击事件
    public void YeMianTiaoZhuan(List<Map<String, String>> list, int position, String usePosition) {
        // Routes a tapped grid item by its nature: app picks a native screen by id, authorize,
        // uhome and h5 open WebviewActivity with credentials or the session appended, and any
        // other non-empty nature opens the link as is. An empty nature shows a no-content toast.
        // Recent is called first, so the tap is reported even then.
        nature = list.get(position).get("nature");
        link = list.get(position).get("link");
        name = list.get(position).get("name");
        String id = list.get(position).get("id");

        Recent(id, usePosition);

        if (!nature.equals("")) {
            if (nature.equals("app")) {
                // ids 15 and 14 both open DiwenActivity with the item's name and link.
                if (id.equals("15")) {
                    Intent intent = new Intent(getActivity(), DiwenActivity.class);
                    intent.putExtra("leixing", name);
                    intent.putExtra("link", link);
                    startActivity(intent);
                } else if (id.equals("14")) {
                    Intent intent = new Intent(getActivity(), DiwenActivity.class);
                    intent.putExtra("leixing", name);
                    intent.putExtra("link", link);
                    startActivity(intent);
                } else if (id.equals("12")) {//客服电话
                    // Phone numbers are fetched once and reused until pull-to-refresh clears the
                    // list.
                    if (dianHuaList.size() == 0) {
                        DianHua();
                    } else {
                        DialogManager.showDianHuaDialog(getActivity(), dianHuaList, ShouyeActivity.this);
                    }
                } else if (id.equals("11")) {//邀请开门
                    // openDoorMode from preferences decides the invite flow: 1 opens the share
                    // dialog for a QR code, 2 goes through Bluetooth and case 16 to get a code
                    // first, 3 does nothing, and "0" or the text "null" means no bound house.
                    if (openDoorMode.equals("1")) {
                        DialogManager.showShareDialog(getActivity(), openDoorMode, ShouyeActivity.this);
                    } else if (openDoorMode.equals("2")) {
                        bluethooth();
                    } else if (openDoorMode.equals("3")) {
                        // 模式3不做处理
                    } else if (openDoorMode.equals("0") || openDoorMode.equals("null") || openDoorMode.equals(null)) {
                        MyToast.showToast(getActivity(), "暂无绑定房屋  请绑定", 0, 1, R.drawable.tanhao);
                    }
                } else if (id.equals("10")) {//我要报修
                    startActivity(new Intent(getActivity(), BaoxiuActivity.class));
                } else if (id.equals("9")) {//物业缴费
                    startActivity(new Intent(getActivity(), JiaofeiActivity.class));
                } else if (id.equals("7")) {//建议投诉
                    startActivity(new Intent(getActivity(), JianyiTousuActivity.class));
                } else if (id.equals("6")) {//扫一扫连接
                    // The scanner result comes back in onActivityResult under REQUESTCODE and is
                    // bound through AddHouse.
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), REQUESTCODE);
                } else if (id.equals("5")) {//房产身份
                    ShenFen();
                } else if (id.equals("4")) {//APP下载
                    startActivity(new Intent(getActivity(), AppDownloadActivity.class));
                } else if (id.equals("2")) {//社区活动
                    startActivity(new Intent(getActivity(), HuodongActivity.class));
                } else if (id.equals("1")) {//社区公告
                    startActivity(new Intent(getActivity(), GonggaoActivity.class));
                }
            } else if (nature.equals("authorize")) {//授权登录
                // Link L becomes L?phone=M&password=P&clientId=C&clientSecret=S, with password and
                // clientSecret passed through Uri.encode and the other values inserted unencoded.
                if (!link.equals("")) {
                    String clientId = list.get(position).get("clientId");
                    String clientSecret = list.get(position).get("clientSecret");
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?phone=" + mobile + "&password=" + Uri.encode(uhomePassword) + "&clientId=" + clientId + "&clientSecret=" + Uri.encode(clientSecret));
                    startActivity(intent);
                }
            } else if (nature.equals("uhome")) {
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    // uhome links carry phone, encoded password, custId and houseId instead of
                    // client credentials.
                    intent.putExtra("link", link + "?phone=" + mobile + "&password=" + Uri.encode(uhomePassword) + "&custId=" + custId + "&houseId=" + houseId);
                    startActivity(intent);
                }
            } else if (nature.equals("h5")) {
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    // h5 pages get only the session, e.g. L?sessionId=S.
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
            MyToast.showToast(getActivity(), "抱歉，暂无内容", 0, 1, R.drawable.tanhao);
        }
    }

    // 设置所有模块点击事件
    public void BannerTiaoZhuan(List<BannerBean> list, int position) {
        // Banner counterpart of YeMianTiaoZhuan with the same link building, except that nature
        // app does nothing and no use report is sent.
        nature = list.get(position).getNature();
        link = list.get(position).getLinkUrl();
        name = list.get(position).getText();
        list.get(position).getId();

        if (!nature.equals("")) {
            if (nature.equals("app")) {

            } else if (nature.equals("authorize")) {//授权登录
                if (!link.equals("")) {
                    String clientId = list.get(position).getClientId();
                    String clientSecret = list.get(position).getClientSecret();
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?phone=" + mobile + "&password=" + Uri.encode(uhomePassword) + "&clientId=" + clientId + "&clientSecret=" + Uri.encode(clientSecret));
                    startActivity(intent);
                }
            } else if (nature.equals("uhome")) {
                if (!link.equals("")) {
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("link", link + "?phone=" + mobile + "&password=" + Uri.encode(uhomePassword) + "&custId=" + custId + "&houseId=" + houseId);
                    startActivity(intent);
                }
            } else if (nature.equals("h5")) {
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
            MyToast.showToast(getActivity(), "抱歉，暂无内容", 0, 1, R.drawable.tanhao);
        }
    }

    /**
     * 对话框确认按钮的回调方法
     */
    @Override
    public void callBackByTel() {
        // Both the family-photo prompt (panDuan) and the Bluetooth prompt (bluethooth) pass this
        // fragment as callback; lanYaType, set just before either dialog is shown, picks the
        // action.
        if (lanYaType) {
            Intent intent = new Intent(getActivity(), FamilyActivity.class);
            startActivity(intent);
        } else {
            if (btAdapter != null) {
                // Asks the system to enable Bluetooth when it is off; the retry below runs after
                // 3000 ms whether or not the user agreed, and bluethooth shows its prompt again if
                // bleInit still returns -5.
                if (!btAdapter.isEnabled()) {//蓝牙没有打开
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivity(enableBtIntent);
                }
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    bluethooth();
                }
            }, 3000);
        }
    }

    /**
     * Handles the channel picked in the share dialog; choices 1 and 2 map to WeChat and QQ in both
     * modes, and 3 to SMS in mode 2.
     */
    @Override
    public void doBackByTel(int choice) {
        if (openDoorMode.equals("1")) {
            // Mode 1 shares an image: shareType records the channel and ErWeiMa starts the 13, 14,
            // 15 chain that ends in case 15.
            if (choice == 1) {
                shareType = "微信";
                ErWeiMa();
            }
            if (choice == 2) {
                shareType = "QQ";
                ErWeiMa();
            }
        } else if (openDoorMode.equals("2")) {
            if (choice == 1) {
                // Mode 2 shares cmCode from case 16 directly, with no further request.
                Share(cmCode);
            }
            if (choice == 2) {
                // QQ takes an image path here, so the code text is rendered to a bitmap at size 30
                // and saved before sharing.
                Bitmap bitmap = baoCun.textAsBitmap("\t\t门禁密码:" + cmCode + " 请输入密码按“#”键开门，感谢您使用示例社区服务", 30, getActivity());
                savedPath = baoCun.saveFile(bitmap);
                onClickShare(savedPath);
            } else if (choice == 3) {
                //发送信息
                Uri smsToUri = Uri.parse("smsto:");
                // Opens the SMS composer with no recipient and the code in the body.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, smsToUri);
                intent1.putExtra("sms_body", "门禁密码:" + cmCode + " 请输入密码按“#”键开门，感谢您使用示例社区服务");
                intent1.setType("vnd.android-dir/mms-sms");
                startActivity(intent1);
            }
        } else if (openDoorMode.equals("3")) {

        } else if (openDoorMode.equals("0") || openDoorMode.equals("null") || openDoorMode.equals(null)) {
            MyToast.showToast(getActivity(), "暂无绑定房屋  请绑定", 0, 1, R.drawable.tanhao);
        }
    }

    /**
     * requestCode 2 is the notice screen (code2) and reloads the unread flag; REQUESTCODE is the
     * scanner, whose non-empty result extra is bound as a house code. A null intent, e.g. from a
     * cancelled scan, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2) {
            Notice();
        } else if (requestCode == REQUESTCODE && intent != null) {
            String addHouse = intent.getStringExtra("result");
            if (addHouse != null && !addHouse.equals("")) {
                AddHouse(addHouse);
            }
        }
    }

    /**
     * Initialises the BLE lock SDK and checks its result: -5 sets lanYaType false and asks the
     * user to turn Bluetooth on, -4 reports no support, and any other value opens a loading dialog
     * and requests the share data handled in case 16, which uses the blueLockPub set here.
     */
    private void bluethooth() {
        blueLockPub = BlueLockPub.bleLockInit(getActivity());

        int bleInitResult = blueLockPub.bleInit(getActivity());
        switch (bleInitResult) {
            case -5:
                lanYaType = false;
                DialogManager.showPopupDialog(getActivity(), "请打开蓝牙进行快捷开门", ShouyeActivity.this);
                break;
            case -4:
                MyToast.showToast(getActivity(), "不支持蓝牙功能", 0, 1, R.drawable.tanhao);
                break;
            default:
                DialogManager.showJiaZaiDialog(getActivity(), ShouyeActivity.this);
                DepositShareBake();
                break;
        }
    }


    /**
     * 开始分享
     */
    private void onClickShare(String savedPath) {

        // The full local path is saved in preferences under baoCunURL, then handed to QQ as a
        // local image (req_type 5); without a QQ client only a toast is shown.
        MyApp.editor.putString("baoCunURL", baoCun.URL + "/" + savedPath);

        MyApp.editor.commit();


        if (isQQClientAvailable(getActivity())) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 5);//分享的消息模型：图片
            params.putString("imageLocalUrl", baoCun.URL + "/" + savedPath);//分享的图片, 以本地路径的形式传入
            params.putString("appName", "示例社区");
            mTencent.shareToQQ(getActivity(), params, new ShareUiListener(getActivity()));

        } else {
            Toast.makeText(getActivity(), "您还没有安装QQ客户端，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shares the door code to QQ as a text message (req_type 1) with a title and a summary
     * embedding the code; without a QQ client only a toast is shown.
     */
    private void blueToothShare(String a) {
        if (isQQClientAvailable(getActivity())) {
            final Bundle params = new Bundle();
            //分享类型
            params.putInt("req_type", 1);
            params.putString("title", "蓝牙开门");//标题
            params.putString("summary", "开门密码: " + a + " 请输入密码按“#”键开门，感谢您使用示例社区服务");//摘要
            params.putString("appName", "示例社区");
            mTencent.shareToQQ(getActivity(), params, new ShareUiListener(getActivity()));
        } else {
            Toast.makeText(getActivity(), "您还没有安装QQ客户端，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 当前QQ是否存在
     */
    public static boolean isQQClientAvailable(Context context) {
        // Walks every installed package and returns true on the first whose name equals either QQ
        // package, ignoring case; a null list or no match returns false. Each package name is
        // logged along the way.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> list = packageManager.getInstalledPackages(0);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String pn = list.get(i).packageName;
                LogUtils.e("pn = " + pn);
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * 根据条目数量计算GridView总宽度，使其横向排列
     * */
    public void horizontal_layout() {
        // Example: 4 items at density 3 give 140*4*3 = 1680 px plus 20*(4-1) = 60 px of gaps plus
        // 35, so 1775 px. Gaps stay in raw pixels, matching setHorizontalSpacing(20), while
        // columns scale with density; numColumns equal to size keeps every item on one row.
        int size = shengHuoFuWuList.size();

        DisplayMetrics dm;
        dm = new DisplayMetrics();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int allWidth = (int) (140 * size * density + (20 * (size - 1)));

        allWidth = allWidth + 35;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        shengHuoFuWuGridview.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
        shengHuoFuWuGridview.setColumnWidth((int) (140 * density));
        shengHuoFuWuGridview.setHorizontalSpacing(20); // 设置列表项水平间距
        shengHuoFuWuGridview.setStretchMode(GridView.NO_STRETCH);
        shengHuoFuWuGridview.setNumColumns(size);
    }

    /**
     * Looks up the platform's status_bar_height dimension resource; returns 0 when the identifier
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    // 设置沉浸式状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(Activity activity, boolean on) {
        // On API 21 and up the status bar becomes transparent with content laid out behind it, and
        // on is ignored; on API 19 and 20, on sets or clears FLAG_TRANSLUCENT_STATUS; older
        // versions are left unchanged.
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            window.setAttributes(winParams);
        }
    }

    /**
     * Downloads the QR image on a new thread, since Android rejects network I/O on the main
     * thread, stores it in the bitmap field, and posts what 14 with the same object, which may be
     * null.
     */
    private void tupian(String tupian) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String picUrl = tupian;
                bitmap = ImageTool.getInternetPicture(picUrl);
                Message msg = new Message();
                msg.obj = bitmap;
                msg.what = 14;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Reports how the QR code with the id from case 13 is used; the only caller passes "share",
     * and the reply in case 15 triggers the actual share.
     */
    private void PanDuan(String useType) {
        Map<String, String> paramsSaoSao = new HashMap<>();
        paramsSaoSao.put("sessionId", sessionId);
        paramsSaoSao.put("id", id);
        paramsSaoSao.put("useType", useType);
        Log.d(TAG, "PanDuan: " + "https://api.community.example/QRCode/useType.jhtml?");
        OkHttpJson.doPost("https://api.community.example/QRCode/useType.jhtml?", paramsSaoSao, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 15;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 15;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Fetches the Bluetooth codes for Handler case 16; the failure path also reaches case 16,
     * which closes the dialog first.
     */
    private void DepositShareBake() {
        Log.d(TAG, "ErWeiMa: " + "https://api.community.example/bluetooth/shareBlueToothReturn.jhtml");
        OkHttpJson.doGet("https://api.community.example/bluetooth/shareBlueToothReturn.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 16;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 16;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Customer-service numbers for Handler case 17.
     */
    private void DianHua() {
        Log.d(TAG, "DianHua: " + "https://portal.community.example/property/tel.jhtml?custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://portal.community.example/property/tel.jhtml?custId=" + custId + "&houseId=" + houseId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 17;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 17;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Records a Bluetooth share; both callbacks only log, so the outcome has no effect on the
     * screen.
     */
    private void DepositShare() {
        Log.d(TAG, "DepositShare: " + "https://api.community.example/bluetooth/shareBlueTooth.jhtml");
        OkHttpJson.doGet("https://api.community.example/bluetooth/shareBlueTooth.jhtml?" + "sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
            }
        });
    }

    /**
     * Public static copy of the WeChat app id, set by zhuce.
     */
    public static String appid;

    /**
     * Creates and registers the WeChat API with the id from case 12; the true argument asks the
     * SDK to check the app signature.
     */
    private void zhuce(String appIdx) {
        appid = appIdx;
        api = WXAPIFactory.createWXAPI(getActivity(), appIdx, true);
        api.registerApp(appIdx);
    }

    /**
     * Sends the QR bitmap to a WeChat chat (WXSceneSession) with a 300 x 300 thumbnail; the null
     * check covers case 12 not having succeeded.
     */
    private void weixin() {
        if (api == null) {
            MyToast.showToast(getActivity(), "微信分享暂不可用", 0, 1, R.drawable.tanhao);
            return;
        }
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Sends the door code to a WeChat chat as text; the message description holds the bare code.
     */
    private void Share(String text) {
        if (api == null) {
            MyToast.showToast(getActivity(), "微信分享暂不可用", 0, 1, R.drawable.tanhao);
            return;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = "开门密码: " + text + " 请输入密码按“#”键开门，感谢您使用示例社区服务";
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Tags each WeChat request with its type followed by the current millisecond count, e.g. "img"
     * then the digits; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Maps the clicked child view back to its adapter position and opens the special's detail with
     * that entry's id from sheQuTeGongList.
     */
    class ItemListener implements ShouYeSheQuTeGongAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            Intent intent = new Intent(getActivity(), ReDianXiangQingActivity.class);
            intent.putExtra("id", sheQuTeGongList.get(position).get("id"));
            startActivity(intent);

        }

    }

    /**
     * Builds one marquee view per headline and hands the full list to the marquee. It appends to
     * views, so callers clear it first; the rl, tvTitle, tvTime and ivDian fields end up pointing
     * at the last inflated item.
     */
    private void setView() {
        System.out.println("touTiaoListtouTiaoList" + touTiaoList.size());
        for (int i = 0; i < touTiaoList.size(); i++) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.viewflipper, null);
            rl = (RelativeLayout) inflate.findViewById(R.id.viewflipper_linear);
            tvTitle = (TextView) inflate.findViewById(R.id.flipper_text1);
            tvTime = (TextView) inflate.findViewById(R.id.flipper_time1);
            ivDian = (ImageView) inflate.findViewById(R.id.flipper_dian);
            tvTitle.setText(touTiaoList.get(i).get("title"));
            tvTime.setText(touTiaoList.get(i).get("date"));
            // Unread headlines keep the dot; isRead "true" hides it, which the marquee click
            // relies on after marking an item read.
            if (touTiaoList.get(i).get("isRead").equals("true")) {
                ivDian.setVisibility(View.GONE);
            } else {
                ivDian.setVisibility(View.VISIBLE);
            }
            rl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    event.getAction();
                    // Returning false leaves the touch unconsumed so the event continues to the
                    // view's normal handling.
                    return false;
                }
            });
            views.add(inflate);
        }
        upview1.setViews(views);
    }
}
