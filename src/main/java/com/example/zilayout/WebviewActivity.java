/*
 * Hosts a web page in a WebView and bridges it to native features. The page calls methods on an
 * object exposed as jsObj, and the activity answers by loading javascript: URLs that call page
 * functions such as locationBack, scanBle, uploadImgsBack, payResult and receiveFromHtml. Network
 * and SDK calls run on worker threads or OkHttp callbacks and post Messages to the main-thread
 * handler (codes 1 to 5), or to mHandler for the Alipay result. Shared fields carry state between
 * steps: bm holds a downloaded image, isWhich picks share or save, images holds upload paths, and
 * bleMac with runnable drives one BLE scan.
 */
package com.example.zilayout;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.Util.Util;
import com.example.aplipay.PayResult;
import com.example.app.MyApp;
import com.example.zxing.activity.CaptureActivity;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ContactInterface so the activity itself can be the listener for alert popups and the
 * loading dialog; both callbacks are empty, so confirming those dialogs triggers nothing further
 * here.
 */
public class WebviewActivity extends Activity implements DialogManager.ContactInterface {
    private static final int REQ_CAMERA = 2, REQ_CHOOSE = 3, RESULT_REQUEST_CODE = 4;
    public final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Action of the broadcast that carries a WeChat payment result; the sender must use this exact
     * action and put the result in an int extra named errCode, which WXBroadcastReceiver reads.
     */
    public static String RECEIVER_WX="RECEIVER_WX";
    private RelativeLayout relativeLayoutHui,relativeLayoutGuanBi,relativeLayoutSouSu;
    private WebView web;
    /**
     * Login values are read from shared preferences in onCreate and default to empty strings;
     * tijiao holds the raw response body of Tijiao, which handler case 3 parses again.
     */
    String sessionId,username,uhomePassword,houseId,sn,tijiao,leixing,link,custId,path;
    private TextView text;
    private Object myHtmlObject;
    private static String TAG = "WebviewActivity";
    private static final int REQUESTCODE = 9;
    /**
     * Set to "share" or "Local" by the JS bridge before an image download, and read by handler
     * case 2 to decide where the bitmap goes.
     */
    String isWhich;
    /**
     * Request code for the image selector; REQUESTCODE (9) is used for the QR scanner, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int REQUEST_CODE = 17;
    /**
     * Paths of the selected images after rotation correction; cleared at the start of each
     * selection and handed to OkHttpJson.doPhotoPost by UpLoad.
     */
    private ArrayList<String> images = new ArrayList<>();
    private List<String> list;
    private DynamicReceiver receiver;
    /**
     * isNativePay is compared to "true" in PaymentWithSn; latitude and longitude are kept as the
     * strings stored in preferences and passed to the page unchanged.
     */
    String isNativePay,latitude,longitude,clientId,clientSecret;
    ImageTool image;
    /**
     * Main-thread handler for the BLE timing: a 2-second delay before scanning when Bluetooth had
     * to be enabled, and a 5-second timeout after BleScan is called.
     */
    Handler yanShiHandler=new Handler();
    /**
     * Null on a device without Bluetooth; BleScan checks for null before any scan call.
     */
    final BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Timeout task created by BleScan; the scan callback removes it on a match so the page does
     * not receive "false" after it already got "true".
     */
    Runnable runnable;
    /**
     * Last downloaded image, written by the worker thread in tupian before it posts message 2;
     * handler case 2 treats null as a failed download and both weixin and saveFile read it.
     */
    Bitmap bm=null;
    int blue=0;
    /**
     * Compares each scanned device address with bleMac; on the first match it reports "true" to
     * the page, stops the scan and cancels the pending timeout.
     */
    private BluetoothAdapter.LeScanCallback callback=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String mac = device.getAddress();
            Log.d("BLE","getAddress：" +mac);
            // String.equals is case-sensitive, so the page must pass the address in the same form
            // getAddress reports it, or no match ever happens and only the timeout answers.
            if(bleMac.equals(mac)){
                scanBle("true");
                blueadapter.stopLeScan(callback);
                yanShiHandler.removeCallbacks(runnable);
            }
        }
    };
    String bleMac;
    /**
     * URL of the most recently uploaded image as returned by the upload server.
     */
    String tuPianMing="";

    /**
     * Runs on the main thread and receives every result posted by the worker threads and OkHttp
     * callbacks below, except the Alipay result, which goes to mHandler.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The failure callbacks post this exact text as msg.obj; any other string is
                    // treated as a response body and parsed as JSON.
                    if(msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(WebviewActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + json);
                            JSONObject jobject = new JSONObject(json);
                            // The reply must contain a wechatPay key; its value is used by zhuce
                            // as the app id for sharing, and a reply without it throws and is only
                            // logged.
                            String wechatPay=jobject.getString("wechatPay");
                            zhuce(wechatPay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // Reads the field rather than msg.obj; both refer to the same bitmap because
                    // tupian assigns bm before sending.
                    if(bm==null){
                        MyToast.showToast(WebviewActivity.this, "二维码获取失败,请重试", 0, 1, R.drawable.tanhao);
					}else{
						// share asks the server for an app id (answered in case 1, which calls
						// zhuce and then weixin); Local writes the PNG with saveFile; any other
						// value does nothing.
						if(isWhich.equals("share")){
                            HuoQuAppId();
						}else if(isWhich.equals("Local")){
							saveFile();

                        }
					}
                    break;
                case 3:
                    try {
                        // Reparses the tijiao field saved by Tijiao; on result "true" the WebView
                        // is sent to a bank login page built from the returned sn and the stored
                        // credentials, otherwise the server's content text is shown.
                        JSONObject jo = new JSONObject(tijiao.toString());
                        String result = jo.getString("result");
                        if (result.equals("true")) {
                            String sn1 = jo.getString("sn");
                            String phone = username;
                            String password = uhomePassword;
                            // Uri.encode escapes characters such as & and = in the password and
                            // secret, so they cannot split the query string; the other values are
                            // inserted as they are.
                            String path = "https://portal.example/bankPay/bankLogin.jhtml?sn="+sn1+"&phone="+phone+"&password="+Uri.encode(password)+"&clientId="+clientId+"&clientSecret="+Uri.encode(clientSecret);
                            web.loadUrl(path);
                        }  else {
                            String content = jo.getString("content");
                            MyToast.showToast(WebviewActivity.this, content, 0, 1, R.drawable.tanhao);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Upload result: every branch, including the JSON error branch, dismisses the
                    // loading dialog opened in onActivityResult; on result "true" the returned url
                    // is passed to the page through uploadImgsBack.
                    if(msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(WebviewActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + json);
                            JSONObject jobject = new JSONObject(json);
                            String type = jobject.getString("result");
                            if(type.equals("true")){
                                tuPianMing=jobject.getString("url");
                                uploadImgsBack(tuPianMing);
                                DialogManager.dialog.dismiss();
                                Log.d(TAG, "几遍: "+images.size());
                            }else{
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(WebviewActivity.this, "图片上传失败！", 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5:
                    // Search URL result: type "success" loads shopUrl in this same WebView, any
                    // other type shows content as a toast; content is read before the type check,
                    // so a reply without it throws and is only logged.
                    if(msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(WebviewActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "SouSuoWeb: " + json);
                            JSONObject jobject = new JSONObject(json);
                            String type = jobject.getString("type");
                            String content = jobject.getString("content");
                            if(type.equals("success")){
                                String shopUrl = jobject.getString("shopUrl");
                                web.loadUrl(shopUrl);
                            }else{
                                MyToast.showToast(WebviewActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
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
    /**
     * Recreated by both ZhuCeWeixin (payment) and zhuce (sharing), so it always holds the app id
     * of the latest of those calls.
     */
    private IWXAPI api;
    /**
     * Filled by CallPay from the page's parameterMap and read by DiaoWeiXin to build the WeChat
     * PayReq; packag holds the value of the package key.
     */
    private String appId,sign,timestamp,noncestr,partnerid,prepayid,packag;
    /**
     * True once wxReceiver has been registered; it guards the unregister calls in ZhuCeWeixin and
     * onDestroy, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    boolean flag=false;
    /**
     * Sent only to mHandler, so it does not clash with case 1 of handler even though the numbers
     * are equal.
     */
    private final static int SDK_PAY_FLAG = 1;
    /**
     * Order string for the Alipay SDK, set by CallPay and read by the ZhiFuBao worker thread.
     */
    private String pay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        username = MyApp.sharepreferences.getString("mobile", "");
        uhomePassword = MyApp.sharepreferences.getString("uhomePassword", "");
        isNativePay = MyApp.sharepreferences.getString("isNativePay", "");
        latitude = MyApp.sharepreferences.getString("latitude", "");
        longitude = MyApp.sharepreferences.getString("longitude", "");
        // The name extra is required: initial calls leixing.equals, so a null extra throws
        // NullPointerException there.
        leixing = getIntent().getStringExtra("name");
        link=getIntent().getStringExtra("link");
        initial();
        IntentFilter filter=new IntentFilter();
        filter.addAction("webClose");
        receiver=new DynamicReceiver();
        registerReceiver(receiver, filter);
    }
    @SuppressLint("JavascriptInterface")
    private void initial() {
        text=(TextView) findViewById(R.id.webview_text);
        text.setText(leixing);
        relativeLayoutHui=(RelativeLayout) findViewById(R.id.webview_hui);
        relativeLayoutGuanBi=(RelativeLayout) findViewById(R.id.webview_guanbi);
        relativeLayoutSouSu=(RelativeLayout) findViewById(R.id.webview_suosu);
        // Back button: steps back through WebView history while there is any, otherwise closes the
        // activity.
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(web.canGoBack()){
                    web.goBack();
                    Log.d("main", "onJsAlert:goBack");
                }else{
                    Log.d("main", "onJsAlert:finish");
                    finish();
                }
            }
        });
        relativeLayoutGuanBi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The search button is visible only for these two titles; its click listener is attached
        // in every case but cannot be pressed while the view is gone.
        if(leixing.equals("限时团购")||leixing.equals("优家鲜生")){
            relativeLayoutSouSu.setVisibility(View.VISIBLE);
        }else {
            relativeLayoutSouSu.setVisibility(View.GONE);
        }
        relativeLayoutSouSu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SouSuoWeb();
            }
        });

        web=(WebView) findViewById(R.id.webview_webview);
        WebSettings settings = web.getSettings();
        // JavaScript must be on for the jsObj bridge and for the javascript: URLs this activity
        // loads.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        // With no cache and cleared history, each opening fetches the page again and the back
        // button starts with an empty history.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.clearCache(true);
        web.clearHistory();
        settings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http content inside https pages on Lollipop and later; older versions keep
            // the WebView default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDomStorageEnabled(true);

        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);

        // 对HTML的alert警告框响应
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                Log.d("main", "onJsAlert:" + message);
                // 显示消息
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogManager.showPopupDialog(WebviewActivity.this, message, WebviewActivity.this);

                    }
                });
                // 点击确定后继续等js执行
                result.confirm();
                return true;
            }
        });
        // Hardware back steps back in page history on key down and consumes the event; when there
        // is no history, false lets the activity handle back and close.
        web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) { //表示按返回键 时的操作
                        web.goBack();   //后退
                        return true;    //已处理
                    }
                }
                return false;
            }
        });
        myHtmlObject = getHtmlObject();
        // The page reaches the bridge as window.jsObj; on API 17 and later only methods marked
        // with @JavascriptInterface are visible to JavaScript.
        web.addJavascriptInterface(myHtmlObject, "jsObj");
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WeChat H5 pay links are handed to the system as ACTION_VIEW so the WeChat app
                // opens; returning true stops the WebView from trying to load the scheme itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(WebviewActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                }
                // Every other URL keeps loading inside this WebView rather than in a browser.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });// 使网页不调用系统浏览器
        System.out.println("linklink"+link);
        web.loadUrl(link);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if(flag){
            unregisterReceiver(wxReceiver);
        }
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * Downloads the image on a new thread because network calls are not allowed on the main
     * thread, stores it in bm, then posts message 2 so the routing by isWhich runs on the main
     * thread.
     */
    private void tupian(final String tupian) {
        new Thread(new Runnable() {
            public void run() {
                bm = image.getInternetPicture(tupian);
                Message msg = new Message();
                msg.obj = bm;
                msg.what = 2;
				handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Posts a form with the session, order numbers and payment plugin id; only an HTTP 200 reply
     * sends message 3, so any other status or an exception leaves the page without an answer.
     */
    private void Tijiao() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    // This local variable only holds the URL and hides the field of the same name,
                    // which is why the body is stored through WebviewActivity.this.tijiao.
                    String tijiao = "https://api.example/payment/payment.jhtml?";
                    HttpPost httpRequest = new HttpPost(tijiao);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("sessionId", sessionId));
                    params.add(new BasicNameValuePair("type","payment"));
                    params.add(new BasicNameValuePair("paymentPluginId", "guangdaPayPlugin"));
                    params.add(new BasicNameValuePair("paymentMethodId","1"));
                    params.add(new BasicNameValuePair("sns",sn));
                    httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpResponse httpResponse = httpClient.execute(httpRequest);
                    System.err.println("----****" + httpResponse.getStatusLine().getStatusCode());
                    if (httpResponse.getStatusLine().getStatusCode() == 200) { // 连接成功
                        HttpEntity httpEntity = httpResponse.getEntity(); // 获取返回结果
                        WebviewActivity.this.tijiao = EntityUtils.toString(httpEntity, HTTP.UTF_8);
                        Message msg=new Message();
                        msg.obj=WebviewActivity.this.tijiao;
                        msg.what=3;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    private Object getHtmlObject() {
        Object insertObj = new Object() {

            @JavascriptInterface
            public void CallPhone(final String phone){
                System.out.println("CallPhone"+phone);
                DialogManager.showPopupDialog(WebviewActivity.this, "确定拨打: " + phone, new DialogManager.ContactInterface() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void callBackByTel() {
                        System.out.println("CallPhone"+phone);
                        try {
                            Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                            startActivity(intent1);
                        } catch (SecurityException e) {
                            ActivityCompat.requestPermissions(WebviewActivity.this,new String[]{Manifest.permission.CALL_PHONE},1);
                            return;
                        }

                    }
                    @Override
                    public void doBackByTel(int integer) {
                    }
                });
            }


            @JavascriptInterface
            public void Scan(String string) {
                Intent intent = new Intent(WebviewActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUESTCODE);
                System.out.println("asdasdasd");
            }
            @JavascriptInterface
            public void GoShoppingCart(String string){
                Intent intent = new Intent(WebviewActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
            @JavascriptInterface
            public void CallPay(String string) {
                System.out.println("///////"+string);
                try {
                    JSONObject jsonObject=new JSONObject(string);
                    String result=jsonObject.getString("result");
                    if(result.equals("true")){
                        String paymentPluginId = jsonObject.getString("paymentPluginId");
                        JSONObject parameterMap = jsonObject.getJSONObject("parameterMap");
                        if(paymentPluginId.equals("alipayDirectPlugin")){
                            pay=parameterMap.getString("pay");
                            ZhiFuBao();
                        }else if(paymentPluginId.equals("wechatPayPlugin")){
                            sign=parameterMap.getString("sign");
                            timestamp=parameterMap.getString("timestamp");
                            noncestr=parameterMap.getString("noncestr");
                            partnerid=parameterMap.getString("partnerid");
                            prepayid=parameterMap.getString("prepayid");
                            // The server key is package; it is stored in packag and copied into
                            // PayReq.packageValue by DiaoWeiXin.
                            packag=parameterMap.getString("package");
                            appId=parameterMap.getString("appid");
                            ZhuCeWeixin();
                        }

                    }else{
                        MyToast.showToast(WebviewActivity.this, "支付失败，无法跳转", 0, 1, R.drawable.tanhao);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @JavascriptInterface
            public void Location(String string){
                runOnUiThread(new Runnable() {
                    public void run() {
                if(latitude.equals("4.9E-324")){
                    web.loadUrl("javascript:locationBack(0,0)");
				}else{
                    web.loadUrl("javascript:locationBack('"+latitude+"','"+longitude+"')");
				}
                    }
                });
            }
            @JavascriptInterface
            public void newTitle(final String string){
                runOnUiThread(new Runnable() {
                    public void run() {
                        text.setText(string);
                    }
                });
            }
            @JavascriptInterface
            public void ProductDetail(String string){
                Intent intent = new Intent(WebviewActivity.this, ReDianXiangQingActivity.class);
                intent.putExtra("id", string);
                startActivity(intent);
            }
            @JavascriptInterface
            public void ShareByWX(String string){
				isWhich="share";
                tupian(string);
                System.out.println("00000000000");
            }
            @JavascriptInterface
            public void SaveImageToNative(String string){
                isWhich="Local";
                tupian(string);
            }
            @JavascriptInterface
            public void PaymentWithSn(String string){
                if(isNativePay.equals("true")) {
                    Intent intent = new Intent(WebviewActivity.this, PaymentActivity.class);
                    intent.putExtra("sn", string);
                    intent.putExtra("dingdan", "dingdan");
                    startActivity(intent);
                    System.out.println("WebviewActivity::"+string);
                }else{
                    Intent intent = new Intent(WebviewActivity.this, GuangDaPayActivity.class);
                    intent.putExtra("leixing", "在线支付");
                    intent.putExtra("sn", string);
                    startActivity(intent);
                }
            }
            @JavascriptInterface
            public void BleScan(String string){
                System.out.println("蓝牙扫描"+string);
                bleMac=string;
                if (blueadapter == null) {
                    // 该设备不支持蓝牙
                    MyToast.showToast(WebviewActivity.this, "不支持蓝牙功能", 0, 1, R.drawable.tanhao);
                }else {
                    if(!blueadapter.isEnabled()){
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivity(intent);
                        yanShiHandler.postDelayed(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                            @Override
                            public void run() {
                                blueadapter.startLeScan(callback);
                            }
                        },2000);
                    }else{
                        blueadapter.startLeScan(callback);
                    }
                    runnable=new Runnable() {
                        public void run() {
                            scanBle("false");
                            blueadapter.stopLeScan(callback);
                        }
                    };
                    yanShiHandler.postDelayed(runnable, 5000);
                }
            }
            @JavascriptInterface
            public void UploadImgs(int cc){
                System.out.println("图片上传");
                ImageSelector.builder()
                        .useCamera(true)
                        .setSingle(false)
                        .setViewImage(true)
                        .setMaxSelectCount(1)
                        .start(WebviewActivity.this, REQUEST_CODE);
            }


        };
        return insertObj;
    }
    @JavascriptInterface
    private void scanBle(final String string){
        runOnUiThread(new Runnable() {
            public void run() {
        web.loadUrl("javascript:scanBle('"+string+"')");
            }
        });
    }
    @JavascriptInterface
    private void uploadImgsBack(String string){
        web.loadUrl("javascript:uploadImgsBack('"+string+"')");
    }
    @JavascriptInterface
    private void payResult(String cc){
        web.loadUrl("javascript:payResult('"+cc+"')");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            if (requestCode == REQUESTCODE) {
                String result = data.getStringExtra("result");
                if(!result.equals("")){
                    // 扫码内容作为 JS 字符串字面量传入，避免注入
                    web.loadUrl("javascript:receiveFromHtml("+JSONObject.quote(result)+")");
                }
            }
        }
        if (requestCode == REQUEST_CODE && data != null) {
            // Clears paths from an earlier selection so only the new images are uploaded; the
            // loading dialog shown next is closed by handler case 4.
            images.clear();
            ArrayList<String> list = data.getStringArrayListExtra("select_result");
            DialogManager.showJiaZaiDialog(this, this);
            for(int i=0;i<list.size();i++){
                // Each selected path is replaced by the path returned by amendRotatePhoto, so the
                // upload uses the rotation-corrected file.
                String newpath = PhotoBitmapUtils.amendRotatePhoto(list.get(i), this);
                images.add(newpath);
            }
            // The 0 is passed on unchanged to OkHttpJson.doPhotoPost along with the collected
            // paths.
            UpLoad(0);
            boolean aBoolean = data.getBooleanExtra("is_camera_image", false);
        }
    }
    /**
     * Both OkHttp callbacks run off the main thread and post message 4; failure posts the fixed
     * network-error text that case 4 recognises.
     */
    private void UpLoad(int aa) {
        Log.d(TAG, "UpLoad: "+ "https://portal.example/UploadServlet");
        OkHttpJson.doPhotoPost("https://portal.example/UploadServlet", images,aa,new okhttp3.Callback() {

            @Override
            public void onFailure(Call arg0, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 4;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call arg0, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                // body().string() reads the whole response once; the body cannot be read a second
                // time after this.
                msg.obj = response.body().string();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * 获取AppId
     */
    private void HuoQuAppId() {
        // Fetches the sharing app id for the current session; success and failure both go to
        // handler case 1, which passes wechatPay to zhuce.
        Log.d(TAG, "UpLoad: "+ "https://portal.example/UploadServlet");
        String URL="https://api.example/payment/appid.jhtml?sessionId="+sessionId;
        OkHttpJson.doGet(URL,new okhttp3.Callback() {
            @Override
            public void onFailure(Call arg0, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 1;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call arg0, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * 获取搜索页网址
     */
    private void SouSuoWeb() {
        // Fetches the search page address for the current session; handler case 5 loads it or
        // shows the server's message.
        Log.d(TAG, "SouSuWeb: "+ "https://api.example/product/shopUrl.jhtml");
        String URL="https://api.example/product/shopUrl.jhtml?sessionId="+sessionId;
        OkHttpJson.doGet(URL,new okhttp3.Callback() {
            @Override
            public void onFailure(Call arg0, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 5;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call arg0, okhttp3.Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }
    /**
     * Replaces any receiver from an earlier payment before registering a new one, so at most one
     * is registered, and registers it before DiaoWeiXin sends the request so the result broadcast
     * has a listener.
     */
    private void ZhuCeWeixin() {
        api= WXAPIFactory.createWXAPI(this,appId,true);
        api.registerApp(appId);
        if(flag){
            unregisterReceiver(wxReceiver);
        }
        wxReceiver = new WXBroadcastReceiver();
        flag=true;
        IntentFilter intentFilterwx = new IntentFilter();
        intentFilterwx.addAction(RECEIVER_WX);
        registerReceiver(wxReceiver, intentFilterwx);
        DiaoWeiXin();
    }

    /**
     * Copies the fields saved by CallPay into a PayReq and sends it; the payment outcome returns
     * later as a RECEIVER_WX broadcast handled by WXBroadcastReceiver.
     */
    private void DiaoWeiXin() {
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr =noncestr ;
        req.timeStamp = timestamp;
        req.packageValue = packag;
        req.sign =sign ;
        req.extData	= "app data"; // optional
        System.out.println("微信微信微信微信微信"+req.appId+"-partnerId-"+req.partnerId+"-prepayId-"+req.prepayId+"-nonceStr-"+req.nonceStr);
        System.out.println("微信微信微信微信微信"+req.timeStamp+"-partnerId-"+req.packageValue+"-prepayId-"+req.sign+"-nonceStr-"+req.extData);
        api.registerApp(appId);;
        api.sendReq(req);
    }
    /**
     * Closes this screen when any component sends a webClose broadcast.
     */
    class DynamicReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("webClose")){
                finish();
            }
        }
    }
    /**
     * 支付宝支付
     */
    private void ZhiFuBao() {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result map is
        // posted to mHandler for main-thread handling.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WebviewActivity.this);
                Map<String, String> result = alipay.payV2(pay, true);
                System.out.println("dasasd"+result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Maps the Alipay status to the page code: "9000" gives "0", "8000" gives "1", and any
            // other status gives "2".
            PayResult payResult = new PayResult((Map<String,String>)msg.obj);
            /**
             对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (resultInfo.equals("9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                payResult("0");
            } else if(resultInfo.equals("8000")){
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                payResult("1");
            }else{
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                payResult("2");
            }
        };
    };

    /**
     * errCode defaults to -1 when absent, which maps to "2"; 0 maps to "0" and -2 to "3", and any
     * other code sends nothing to the page.
     */
    class  WXBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(RECEIVER_WX)) {
                int result = intent.getIntExtra("errCode", -1);
                switch (result) {
                    case 0:
                        payResult("0");
                        break;
                    case -2:
                        payResult("3");
                        break;
                    case -1:
                        payResult("2");
                        break;
                }
            }
        }
    }
    /**
     * Stores the shared app id in the static appid, creates and registers the API with it, then
     * shares bm; called only from handler case 1 after a successful app id reply.
     */
    private void zhuce(String AppId) {
        appid=AppId;
        api = WXAPIFactory.createWXAPI(this, appid, true);
        api.registerApp(appid);
        System.out.println("1111111");
        weixin();
    }
    /**
     * Sends bm as an image message to a WeChat chat (WXSceneSession), with a thumbnail; bm is
     * non-null here because case 2 checks it first.
     */
    private void weixin() {
        System.out.println("2222222");
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject(bm);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is img followed by the current time in milliseconds, which keeps it
        // different from the previous request.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Static and public so it can be read without this instance; it is separate from the instance
     * appId used for payment.
     */
    public static String appid;
    private WXBroadcastReceiver wxReceiver;
    /**
     * Encodes bm as PNG, writes it under a folder at the root of external storage, then asks the
     * media scanner to index the file so it shows in the gallery; an exception is only logged and
     * no toast is shown.
     */
    public void saveFile() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] buffer = baos.toByteArray();
        // mkdir creates only this one folder level, which is enough because the external storage
        // root already exists.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/YoujiaYezhu");
        if(!dir.exists()){
            dir.mkdir();
        }
        Calendar calendar = new GregorianCalendar();
        // The name has 14 digits down to the second, so two saves in the same second produce the
        // same name and the second overwrites the first.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String fileName= sdf.format(calendar.getTime());
        File file = new File(dir, fileName+".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(buffer, 0, buffer.length);
            fos.flush();
            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            MyToast.showToast(this, "图片保存成功", 0, 1, R.drawable.tanhao);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A null type gives only the millisecond count; otherwise the type text is prefixed to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void callBackByTel() {

    }

    @Override
    public void doBackByTel(int btn) {

    }
}
