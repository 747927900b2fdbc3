/*
 * Hosts a web page in a WebView and bridges it to native features. The page calls methods on the
 * object exposed as "jsObj" (phone calls, QR scanning, Alipay or WeChat payment, location, title,
 * sharing or saving an image, BLE device lookup, image upload), and native code answers by loading
 * "javascript:" URLs that call page functions such as locationBack, scanBle, uploadImgsBack,
 * payResult and receiveFromHtml. Worker threads and OkHttp callbacks post Messages to handler
 * (what 1 to 5) or mHandler (Alipay), which run on the main thread and read shared fields such as
 * bm, isWhich, tijiao and the payment fields. Login and location values are read once in onCreate,
 * and a "webClose" broadcast or leaving the first page finishes the activity.
 */
package com.example.zilayout;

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
import android.text.TextUtils;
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
import com.cyrofen.ulifeshop.MainActivity;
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

import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.ContactInterface so the activity can pass itself as the listener for
 * the popup that replaces JavaScript alerts.
 */
public class GuangGaoWebActivity  extends Activity implements DialogManager.ContactInterface{
	/**
	 * Sent URL-encoded as the password parameter of the bank login URL built in handler case 3.
	 */
	String uhomePassword;
	private WebView web;  //广告
	private TextView text;
	private RelativeLayout relativeLayoutHui,relativeLayoutGuanBi,relativeLayoutSouSu;
    /**
     * Registered in onCreate and unregistered in onDestroy; finishes the activity when a
     * "webClose" broadcast arrives.
     */
    private DynamicReceiver receiver;
	/**
	 * leixing comes from the "name" extra and is both the title text and the switch for the search
	 * button; link is the first URL loaded.
	 */
	String leixing,link;
	ImageTool image;
	/**
	 * Holds the last image downloaded by tupian; handler case 2 treats null as a failed download,
	 * and weixin and saveFile read it afterwards.
	 */
	Bitmap bm = null;
	/**
	 * Target device address set by BleScan and compared with every address the LE scan callback
	 * reports.
	 */
	String bleMac ;
	/**
	 * Action that WXBroadcastReceiver listens on for the WeChat payment outcome.
	 */
	public static String RECEIVER_WX = "RECEIVER_WX";
    /**
     * Replaced each time zhuce or ZhuCeWeixin runs, so it always belongs to the most recent app
     * id.
     */
    private IWXAPI api;
	private Object myHtmlObject;  //html调用java方法使用对象
    /**
     * Filled from the page's JSON by CallPay; DiaoWeiXin copies the WeChat values into a PayReq,
     * and pay is the order string handed to PayTask.
     */
    private String timestamp,appId,prepayid,noncestr,sign,partnerid,packag,pay;
	/**
	 * Read from shared preferences once in onCreate, so later changes to the stored values are not
	 * seen by this activity; isNativePay "true" selects PaymentActivity in PaymentWithSn.
	 */
	String sessionId,username,latitude,longitude,isNativePay;
	private List<String> list;
	/**
	 * Set by zhuce to the app id fetched from the server before sharing.
	 */
	public static String appid;
	
	private static String TAG = "GuangGaoWebActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanggaoweb);
		
		sessionId = MyApp.sharepreferences.getString("sessionId", "");  //登陆这个sessionId
		username = MyApp.sharepreferences.getString("mobile", "");
        uhomePassword = MyApp.sharepreferences.getString("uhomePassword", "");
		isNativePay = MyApp.sharepreferences.getString("isNativePay", "");
		
		latitude =  MyApp.sharepreferences.getString("latitude","");
		longitude =  MyApp.sharepreferences.getString("longitude","");
		
		
		// initial() calls equals on leixing and loads link, so the "name" and "link" extras must
		// be present before it runs.
		leixing = getIntent().getStringExtra("name");
		link = getIntent().getStringExtra("link");
		
		// initial() must come after the extras are read because it sets the title and loads the
		// page from them.
		initial();
        IntentFilter m_filter= new IntentFilter();
        m_filter.addAction("webClose");
        receiver = new DynamicReceiver();
        registerReceiver(receiver, m_filter);  
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has focus, its own key listener handles back first and only passes the
		// event on when there is no history; here back either steps back in history or returns to
		// MainActivity. Returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		if(web.canGoBack()){
			Log.d(TAG, "onJsAlert:goBack+onkey");
			web.goBack();
		}else{
			Log.d(TAG, "onJsAlert:finish");
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void initial() {
		text = (TextView) findViewById(R.id.guanggaoweb_text);
		text.setText(leixing);
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.guanggaoweb_hui);
		relativeLayoutGuanBi = (RelativeLayout) findViewById(R.id.guanggaoweb_guanbi);
		relativeLayoutSouSu = (RelativeLayout) findViewById(R.id.guanggaoweb_suosu);
		// Top-left button repeats the hardware back logic: web history first, otherwise
		// MainActivity.
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(web.canGoBack()){
					Log.d(TAG, "onJsAlert:goBack");
					web.goBack();
				}else{
					Log.d(TAG, "onJsAlert:finish");
					Intent intent = new Intent(GuangGaoWebActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				
				
				
			}
		});
		// Close button ignores web history and always returns to MainActivity.
		relativeLayoutGuanBi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GuangGaoWebActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		/**
		 * 判断 限时团购 优家鲜生 搜索商品按钮才显示
		 * **/
		if(!leixing.equals("限时团购") && !leixing.equals("优家鲜生")){
			relativeLayoutSouSu.setVisibility(View.GONE);
		}else{
			relativeLayoutSouSu.setVisibility(View.VISIBLE);
		}
		relativeLayoutSouSu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SouSuoWeb();
			}
		});
		
		web = (WebView) findViewById(R.id.guanggaoweb_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDisplayZoomControls(false);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setAllowFileAccess(true);
		// No-cache mode plus clearing the cache and history makes each visit fetch pages fresh and
		// start with an empty back stack.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web.clearCache(true);
		web.clearHistory();
		web.getSettings().setBlockNetworkImage(false);
		


		// On API 21 and above HTTPS pages may not load HTTP resources; older versions keep the
		// platform default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    web.getSettings().setMixedContentMode(
		            WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);

//      网页中的alert改用原生对话框显示
        web.setWebChromeClient(new WebChromeClient(){

            // The alert is confirmed at once and the native popup is posted to the UI thread, so
            // page JavaScript does not wait for the user; returning true suppresses the WebView's
            // own dialog.
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     final String message, JsResult result) {
                Log.d("main", "onJsAlert:" + message);

                GuangGaoWebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.showPopupDialog(GuangGaoWebActivity.this,message,GuangGaoWebActivity.this);
                    }
                });
                result.confirm();
                return true;
            }

        });
        // Handles back only on ACTION_DOWN; returning false when there is no history lets the
        // event reach onKeyDown, which opens MainActivity.
        web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (web.canGoBack()) {
                            //返回上个页面
                            web.goBack();
                            return true;
                        } else {
                            return false;
                        }
                    }

                }

                return false;
            }
        });
		
		
		// The page reaches the object as window.jsObj; on API 17 and above only its methods
		// annotated with @JavascriptInterface are callable.
		myHtmlObject  = getHtmlObject();
		web.addJavascriptInterface(myHtmlObject, "jsObj");
		// Payment schemes are handed to external apps with ACTION_VIEW and return true so the
		// WebView does not try to load them; other URLs go to the default handling, which lets the
		// WebView load them itself.
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {

				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}

				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						// startActivity throws when no installed app handles the scheme, which
						// leads to the install prompt below.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						/**
						 * 未安装支付宝客户端
						 */
						new AlertDialog.Builder(GuangGaoWebActivity.this).setMessage("未检测到支付宝客户端，请安装后重试。")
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

				return super.shouldOverrideUrlLoading(webView, url);
			}
		});
		
		System.out.println("linklink"+link);
		web.loadUrl(link);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// flag is true only after ZhuCeWeixin registered wxReceiver, so this skips unregistering a
		// receiver that was never registered, which would throw.
		if (flag) {
			unregisterReceiver(wxReceiver);
		}
		/**
		 * 清除会话Cookie
		 */
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // Removes cookies without an expiry, so the next visit to the site starts a new web
        // session.
        CookieManager.getInstance().removeSessionCookie();
	}
	
    String tuPianMing="";
	/**
	 * Downloads on a new thread because network calls are not allowed on the main thread; the
	 * bitmap goes to the shared bm field and message 2 lets the handler act on it according to
	 * isWhich.
	 */
	private void tupian(final String tupian){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				bm = image.getInternetPicture(tupian);   	
				Message msg = new Message();
				msg.obj = bm;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	String houseId,custId;
	String sn;
	/**
	 * Posts the session and order number as a UTF-8 form; only an HTTP 200 reply stores its body
	 * in tijiao and sends message 3, while other statuses and exceptions are only logged.
	 */
	private void Tijiao() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost("https://api.shop.example/payment/payment.jhtml?");
					
					List<BasicNameValuePair> paramsSEC = new ArrayList<BasicNameValuePair>();
					paramsSEC.add(new BasicNameValuePair("sessionId", sessionId));
					paramsSEC.add(new BasicNameValuePair("type", "payment"));
					paramsSEC.add(new BasicNameValuePair("paymentPluginId", "guangdaPayPlugin"));
					paramsSEC.add(new BasicNameValuePair("paymentMethodId", "1"));
					paramsSEC.add(new BasicNameValuePair("sns", sn));
					
					
					
					
					post.setEntity(new UrlEncodedFormEntity(paramsSEC, "utf-8"));
					System.out.println("0000000+"+paramsSEC);
					HttpResponse response = client.execute(post);
					System.err.println("----****"+response.getStatusLine().getStatusCode());
					// 200成功，302 重定向
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						//返回json格式：
						String result = EntityUtils.toString(entity, "utf-8");
						tijiao = result;
						Message msg = new Message();
						msg.obj = tijiao;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		
	}
	String tijiao;
	/**
	 * Created on the main thread, so every case below may touch views. Failed OkHttp calls send
	 * the literal network-error string instead of a body, which is how cases 1, 4 and 5 tell
	 * failure from a reply.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj.equals("网络异常，请重试")){
					DialogManager.dialog.dismiss();
					MyToast.showToast(GuangGaoWebActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String result = (String) msg.obj;
						Log.d(TAG, "UpLoad: " + result);
						JSONObject jsonObject = new JSONObject(result);
						// The "wechatPay" field carries the app id used to register the WeChat API
						// before the shared image is sent.
						String code = jsonObject.getString("wechatPay");
						zhuce(code);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			case 2:
				// A share first fetches the app id (HuoQuAppId, then case 1, zhuce, weixin); a
				// local save writes the file at once.
				if(bm==null){
					MyToast.showToast(GuangGaoWebActivity.this, "二维码获取失败,请重试", 0, 1, R.drawable.tanhao);
				}else{
					if(isWhich.equals("share")){
						HuoQuAppId();
					}else if(isWhich.equals("Local")){
						saveFile();
					}
				}
				
				break;
			case 3:
				try {
					// On "result" "true" the order number and credentials are placed in a bank
					// login URL loaded in the WebView; Uri.encode keeps characters such as & in
					// the password or secret from splitting the query. Otherwise the server's
					// "content" text is shown.
					JSONObject jsonobject = new JSONObject(tijiao.toString());
					String result = jsonobject.getString("result");
					if(result.equals("true")){
						String sn = jsonobject.getString("sn");
						String loadLoginStr = "https://web.shop.example/bankPay/bankLogin.jhtml?sn=" + sn
								+ "&phone=" + username+"&password=" + Uri.encode(uhomePassword)+"&clientId=" + clientId+"&clientSecret=" + Uri.encode(clientSecret);
						System.out.println("***********"+sn);
						web.loadUrl(loadLoginStr);

					}else{
						String str = jsonobject.getString("content");
						MyToast.showToast(GuangGaoWebActivity.this,str, 0, 1, R.drawable.tanhao);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:

				if(msg.obj.equals("网络异常，请重试")){
					DialogManager.dialog.dismiss();
					MyToast.showToast(GuangGaoWebActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String result = (String) msg.obj;
						Log.d(TAG, "UpLoad: " + result);
						JSONObject jsonObject = new JSONObject(result);
						// The loading dialog opened in onActivityResult is dismissed on success,
						// failure and parse error alike; the server's image url is passed back to
						// the page.
						if (jsonObject.getString("result").equals("true")) {
							tuPianMing = jsonObject.getString("url");
							uploadImgsBack(tuPianMing);
							DialogManager.dialog.dismiss();
							Log.d(TAG, "几遍: " + images.size());
						} else {
							DialogManager.dialog.dismiss();
							MyToast.showToast(GuangGaoWebActivity.this,"图片上传失败！", 0, 1, R.drawable.tanhao);
						}

					} catch (JSONException e) {
						DialogManager.dialog.dismiss();
						e.printStackTrace();
					}
				}

				break;
			case 5:
				if(msg.obj.equals("网络异常，请重试")){
					DialogManager.dialog.dismiss();
					MyToast.showToast(GuangGaoWebActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				}else{
					try {
						String result = (String) msg.obj;
						Log.d(TAG, "SouSuoWeb: "+result);
						JSONObject jsonObject = new JSONObject(result);
						String type = jsonObject.getString("type");
						String content = jsonObject.getString("content");
						// A "success" type replaces the current page with the returned shop URL;
						// any other type shows the server's message.
						if(type.equals("success")){
							String shopUrl = jsonObject.getString("shopUrl");
							web.loadUrl(shopUrl);
						}else{
							MyToast.showToast(GuangGaoWebActivity.this,content, 0, 1, R.drawable.tanhao);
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
	 * Null on devices without Bluetooth, which BleScan reports instead of scanning.
	 */
	final BluetoothAdapter blueadapter= BluetoothAdapter.getDefaultAdapter();
	int blue=0;
	/**
	 * Empty because the alert popup needs no action when confirmed or dismissed.
	 */
	@Override
	public void callBackByTel() {

	}

	@Override
	public void doBackByTel(int pos) {

	}

	/**
	 * Lets other screens close this page by broadcasting "webClose".
	 */
	class DynamicReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            if(intent.getAction().equals("webClose")){  
                finish();
            }  
        }  
    }

	/**
	 * Runs the delayed scan start and the scan timeout; runnable keeps the pending timeout so the
	 * scan callback can cancel it.
	 */
	Handler yanShiHandler = new Handler();
	Runnable runnable;
	@JavascriptInterface
	private Object getHtmlObject(){
		Object insertObject = new Object(){
			
	//拨打电话	      
            @JavascriptInterface  
            public void CallPhone(final String phone){
        		System.out.println("CallPhone"+phone);
				// The call starts only after the user confirms; if CALL_PHONE is not granted,
				// ACTION_CALL throws SecurityException and the permission is requested with
				// request code 1 instead.
				DialogManager.showPopupDialog(GuangGaoWebActivity.this,"确定拨打: "+phone,new DialogManager.ContactInterface() {
					@Override
					@SuppressLint("MissingPermission")
					public void callBackByTel() {
						System.out.println("CallPhone"+phone);
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
							startActivity(intent);
						}catch (SecurityException e){
							ActivityCompat.requestPermissions(GuangGaoWebActivity.this,new String[]{"android.permission.CALL_PHONE"},1);
						}
					}
					@Override
					public void doBackByTel(int pos) {
					}
				});
            }            
	//扫一扫
            @JavascriptInterface  
            public void Scan(String data){
                // CaptureActivity's answer arrives in onActivityResult under REQUESTCODE 9 with
                // result code 2.
                startActivityForResult(new Intent(GuangGaoWebActivity.this, CaptureActivity.class), REQUESTCODE);
                System.out.println("asdasdasd");
            }
            
	//支付
            @JavascriptInterface  
            public void CallPay(String json){
            	// Expects {"result":"true","paymentPluginId":...,"parameterMap":{...}};
            	// alipayDirectPlugin uses parameterMap.pay, wechatPayPlugin copies the signed
            	// fields into this activity's fields, and any other plugin id does nothing. A
            	// missing key throws JSONException, which is only logged.
            	System.out.println("///////"+json);
            	try {
					JSONObject jsonObject = new JSONObject(json);
					String result = jsonObject.getString("result");
	            	if(result.equals("true")){
	            		String paymentPluginId = jsonObject.getString("paymentPluginId");
	            		JSONObject parameterMap = jsonObject.getJSONObject("parameterMap");
	            		if(paymentPluginId.equals("alipayDirectPlugin")){  //支付宝支付
							pay = parameterMap.getString("pay");
							ZhiFuBao();
	            		}else if(paymentPluginId.equals("wechatPayPlugin")){
	            			sign = parameterMap.getString("sign");
	            			
	            			timestamp = parameterMap.getString("timestamp");
	            			noncestr = parameterMap.getString("noncestr");
	            			partnerid = parameterMap.getString("partnerid");
	            			prepayid = parameterMap.getString("prepayid");
	            			packag = parameterMap.getString("package");
	            			appId = parameterMap.getString("appid");
	            			ZhuCeWeixin();	
	            		}
	            	}else{
	            		MyToast.showToast(GuangGaoWebActivity.this,"支付失败，无法跳转", 0, 1, R.drawable.tanhao);
	            	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            
           
            
        //页面获取定位：
        	@JavascriptInterface
        	public void Location(String context){
        		GuangGaoWebActivity.this.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        		// Uses the coordinates saved at onCreate; a stored latitude of "4.9E-324" sends
        		// numeric 0,0, otherwise both values are passed as quoted strings.
        		if(latitude.equals("4.9E-324")){
        			web.loadUrl("javascript:locationBack(0,0)");
        		}else{
        			web.loadUrl("javascript:locationBack('"+latitude+"','"+longitude+"')");
        		}
        			}
        		});
        	}
        //设置Title
        	@JavascriptInterface
        	public void newTitle(final String context){
        		GuangGaoWebActivity.this.runOnUiThread(new Runnable() {
        			@Override
        			public void run() {
        				text.setText(context);
        			}
        		});
        	}
        //商品详情	
        	@JavascriptInterface
        	public void ProductDetail(String productId){
        		
        		// Opens the product screen with the page's product id as the "id" extra.
        		Intent intent = new Intent(GuangGaoWebActivity.this, ReDianXiangQingActivity.class);
  		    	intent.putExtra("id", productId);
  		    	startActivity(intent);
        	}
        //分享页面	
        	@JavascriptInterface
        	public void ShareByWX(String imageurl){
        		// isWhich must be set before tupian starts, because handler case 2 reads it once
        		// the download finishes.
        		isWhich = "share";
        		tupian(imageurl);
				System.out.println("00000000000");

        	}
        //保存图片	
        	@JavascriptInterface
        	public void SaveImageToNative(String imageurl){
        		isWhich = "Local";
				tupian(imageurl);
        		
        	}
     
        //按订单号进行支付
        	@JavascriptInterface
        	public void PaymentWithSn(String sn){
				// Only the exact string "true" chooses PaymentActivity; an empty or missing
				// preference goes to GuangDaPayActivity.
				if(isNativePay.equals("true")){
					Intent intent = new Intent(GuangGaoWebActivity.this, PaymentActivity.class);
					intent.putExtra("sn", sn);
					intent.putExtra("dingdan", "dingdan");
					startActivity(intent);
					System.out.println("WebviewActivity::"+sn);
				}else{
					Intent intent = new Intent(GuangGaoWebActivity.this,
							GuangDaPayActivity.class);
					intent.putExtra("leixing", "在线支付");
					intent.putExtra("sn", sn);
					startActivity(intent);
				}

        	}

        	@JavascriptInterface
        	public void BleScan(String bleMac){
				System.out.println("蓝牙扫描"+bleMac);
        		// Stores the address for the scan callback. If Bluetooth is off, the user is asked
        		// to enable it and scanning starts 2 s later whatever they chose. The 5 s timeout
        		// counts from this call, so in that case the scan runs about 3 s; a match at 1.2 s
        		// reports "true" and cancels the timeout, while no match by 5 s reports "false"
        		// and stops the scan.
        		GuangGaoWebActivity.this.bleMac = bleMac;
        		if(blueadapter== null){
					MyToast.showToast(GuangGaoWebActivity.this, "不支持蓝牙功能", 0, 1, R.drawable.tanhao);
				} else {
					if (!blueadapter.isEnabled()) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivity(enableBtIntent);
						yanShiHandler.postDelayed(new Runnable() {
							@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
							@Override
							public void run() {
								blueadapter.startLeScan(callback);
							}
						},2000);
					}  else {
						blueadapter.startLeScan(callback);
					}
					runnable = new Runnable() {
						@Override
						public void run() {
							scanBle("false");
							blueadapter.stopLeScan(callback);
						}
					};
					yanShiHandler.postDelayed(runnable,5000);
				}
        	}
       
            @JavascriptInterface
            public void UploadImgs(int number){

                System.out.println("图片上传");
                // The picker allows the camera and one image per selection; its result returns to
                // onActivityResult under REQUEST_CODE 17.
                ImageSelector.builder()
                        .useCamera(true)	//是否使用相机来照相
                        .setSingle(false)
                        .setViewImage(true)    //点击是否可以放大图片
                        .setMaxSelectCount(1)  //   最多一次选择几张图片
						.start(GuangGaoWebActivity.this, REQUEST_CODE);
            }
       };
       return insertObject;  
    }  
	/**
	 * Kept apart from REQUESTCODE 9 so onActivityResult can tell picker results from scan results.
	 */
	private  static final int REQUEST_CODE = 17;
	@JavascriptInterface
	private void scanBle(final String status){
		// Called from the LE scan callback and the timeout runnable, so the script load is posted
		// to the UI thread.
		GuangGaoWebActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		web.loadUrl("javascript:scanBle('" + status + "')");
			}
		});
	}
	@JavascriptInterface
	private void uploadImgsBack(String url){
		web.loadUrl("javascript:uploadImgsBack('" + url + "')");
	}
	@JavascriptInterface
	private void payResult(String payStatus ){
		web.loadUrl("javascript:payResult('" + payStatus + "')");
	}
    private BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String address = device.getAddress();
			Log.d("BLE", "getAddress："+address);
			// The comparison is exact and case-sensitive, so the page must pass the address in the
			// same form getAddress returns.
			if(bleMac.equals(address)){
				scanBle("true");
				blueadapter.stopLeScan(callback);
				yanShiHandler.removeCallbacks(runnable);
			}
		}
	};


	@Override
	@JavascriptInterface
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		//扫一扫返回数据
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            //将扫描结果传给网页
            Bundle bundle = data.getExtras();
            String condition = bundle.getString("result");
			if(!condition.equals("")){
				// JSONObject.quote turns the scan text into a quoted, escaped JavaScript string,
				// so quotes or backslashes in the code cannot break the script; an empty result is
				// not sent.
				web.loadUrl("javascript:receiveFromHtml(" + JSONObject.quote(condition) + ")");
			}
        }
		// 图片返回结果
		if (requestCode == REQUEST_CODE && data != null) {
			// Each picker result replaces the previous list; every path is rotation-corrected
			// before upload, and the loading dialog stays until handler case 4 dismisses it.
			images.clear();
			ArrayList<String> select_result = data.getStringArrayListExtra(
					"select_result");
			DialogManager.showJiaZaiDialog(GuangGaoWebActivity.this, GuangGaoWebActivity.this);
			for(int i = 0;i<select_result.size();i++){
				String fileName = PhotoBitmapUtils.amendRotatePhoto (select_result.get(i), GuangGaoWebActivity.this);
				images.add(fileName);
			}

			UpLoad(0);
			data.getBooleanExtra("is_camera_image", false);
		}

    }
    
	/**
	 * Registers the app id fetched from the server, then shares bm through weixin.
	 */
	private void zhuce(String code) {
    	GuangGaoWebActivity.appid=code;
    	api = WXAPIFactory.createWXAPI(this, code, true);
    	api.registerApp(code);
		System.out.println("1111111");
    	weixin();
	}
	
	private void weixin() {
		System.out.println("2222222");
		WXImageObject imgObj = new WXImageObject(bm);
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
	 
		// The full bitmap is sent as the image and a 100x100 scaled copy becomes the thumbnail
		// bytes.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 100, 100, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
	 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamped transaction id distinguishes this request from earlier ones.
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene =0;
		api.sendReq(req);
		
	}
	public void saveFile(){
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/YoujiaYezhu");
		// mkdir creates only the last folder, which works because the external storage root
		// already exists.
		if (!dir.exists()) {
			dir.mkdir();
		}
		Calendar cal = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		
		// Names the file by local time to the second.
		String strFileName = sdf.format(cal.getTime());
		File imagePath = new File(dir, strFileName + ".png");
		 try {
            FileOutputStream fos = new FileOutputStream(imagePath);
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            
            // Asks the media scanner to index the new file so it shows in the gallery.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imagePath);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            MyToast.showToast(GuangGaoWebActivity.this, "图片保存成功", 0, 1, R.drawable.tanhao);
        } catch (Exception e) {
            e.printStackTrace();
       }
	}
    
    
	private static final int SDK_PAY_FLAG = 1;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: 
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);

					// 判断resultStatus 为9000则代表支付成功
					String resultStatus = payResult.getResultStatus();

					if (resultStatus.equals("9000")) {
						// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        // 0：支付成功；1：交易结果确认中；2：支付失败；3：用户取消；
						payResult("0");
					} else {

						if (TextUtils.equals(resultStatus, "8000")) {
                            /*
                                    8000	订单支付处理中，支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                                    客户端不要依赖于该状态来判断是否支付成功，需要以服务端的数据为准
                             */
							payResult("1");  //支付结果确认中
						} else {
                            /*
                                    其他状态:都表示支付失败
                             */
							payResult("2");
						}
					}
                    break;
                default:
                    break;
            }
        };
    };
    
    
    
    
    /**
     * Unregisters any earlier wxReceiver before registering a new one, so at most one is active
     * and flag tracks it for onDestroy; it is registered before the pay request so the result
     * broadcast is not missed.
     */
    private void ZhuCeWeixin() {
    	api = WXAPIFactory.createWXAPI(this, appId, true);
    	api.registerApp(appId);
		if (flag) {
			unregisterReceiver(wxReceiver);
		}
		wxReceiver = new WXBroadcastReceiver();
		flag = true;
		IntentFilter m_filter= new IntentFilter();
		m_filter.addAction(RECEIVER_WX);
		
		GuangGaoWebActivity.this.registerReceiver(wxReceiver, m_filter);
		DiaoWeiXin();
	}
	private void DiaoWeiXin() {
		// Copies the server-signed fields unchanged into the request; WXBroadcastReceiver listens
		// for the outcome on RECEIVER_WX.
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerid;
		request.prepayId= prepayid;
		request.nonceStr= noncestr;
		request.timeStamp= timestamp;
		request.packageValue = packag;
		request.sign= sign;
		request.extData	= "app data"; // optional
    	System.out.println("微信微信微信微信微信"+request.appId+"-partnerId-"+request.partnerId+"-prepayId-"+request.prepayId+"-nonceStr-"+request.nonceStr);
    	System.out.println("微信微信微信微信微信"+request.timeStamp+"-partnerId-"+request.packageValue+"-prepayId-"+request.sign+"-nonceStr-"+request.extData);
		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
    	api.registerApp(appId);
		api.sendReq(request);
	}
	/**
	 * payV2 blocks until the payment UI finishes, so it runs on its own thread and hands the
	 * result map to mHandler on the main thread.
	 */
	private void ZhiFuBao() {
		Runnable payRunnable = new Runnable() {  
			
            @Override  
            public void run() {  
                PayTask alipay = new PayTask(GuangGaoWebActivity.this);
                Map<String,String> result = alipay.payV2(pay,true);

                System.out.println("dasasd"+result);
                
                Message msg = new Message();  
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;  
                mHandler.sendMessage(msg);  
            }
        };
      /**
         * 必须异步调用
         */
       Thread payThread = new Thread(payRunnable);  
       payThread.start();
	}
	
	private static final int REQUESTCODE = 9,RESULT_REQUEST_CODE=4;    //二维码扫描
	/**
	 * Local file paths of the selected images after rotation correction, uploaded by UpLoad.
	 */
	private ArrayList<String> images = new ArrayList<>();
	/**
	 * Both OkHttp callbacks run on a background thread and pass their outcome to handler case 4;
	 * the body is read there because reading it can block.
	 */
	private void UpLoad(int position) {
		Log.d(TAG, "UpLoad: " + "https://web.shop.example/UploadServlet");
		OkHttpJson.doPhotoPost("https://web.shop.example/UploadServlet",
				images,position, new okhttp3.Callback() {
					@Override
					public void onFailure(okhttp3.Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message msg = new Message();
						msg.obj = "网络异常，请重试";
						msg.what = 4;
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(okhttp3.Call call, Response response) throws IOException {
						Log.d(TAG, "onResponse: ");
						Message msg = new Message();
						msg.obj = response.body().string();
						msg.what = 4;
						handler.sendMessage(msg);
					}

				});
	}
	/**
	 * Fetches the WeChat app id for the current session; handler case 1 parses it and continues
	 * the share.
	 */
	private void HuoQuAppId() {

		Log.d(TAG, "UpLoad: " + "https://web.shop.example/UploadServlet");
		OkHttpJson.doGet("https://api.shop.example/payment/appid.jhtml?sessionId="+sessionId,
				 new okhttp3.Callback() {
					@Override
					public void onFailure(okhttp3.Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message msg = new Message();
						msg.obj = "网络异常，请重试";
						msg.what = 1;
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(okhttp3.Call call, Response response) throws IOException {
						Log.d(TAG, "onResponse: ");
						Message msg = new Message();
						msg.obj = response.body().string();
						msg.what = 1;
						handler.sendMessage(msg);
					}

				});
	}
	//搜索商品 跳转到二级界面：
	private void SouSuoWeb() {

		Log.d(TAG, "SouSuWeb: " + "https://api.shop.example/product/shopUrl.jhtml?sessionId="+sessionId);
		OkHttpJson.doGet("https://api.shop.example/product/shopUrl.jhtml?sessionId="+sessionId,
				 new okhttp3.Callback() {
					@Override
					public void onFailure(okhttp3.Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message msg = new Message();
						msg.obj = "网络异常，请重试";
						msg.what = 5;
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(okhttp3.Call call, Response response) throws IOException {
						Log.d(TAG, "onResponse: ");
						Message msg = new Message();
						msg.obj = response.body().string();
						msg.what = 5;
						handler.sendMessage(msg);
					}

				});
	}
	String clientId,clientSecret;
	
	/**
	 * "share" or "Local", set by ShareByWX or SaveImageToNative and read by handler case 2 after
	 * the download.
	 */
	String isWhich;
	class WXBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(RECEIVER_WX)){
				// A missing errCode defaults to -1 and so reports failure "2"; -2 reports "3" and
				// codes other than 0, -1 and -2 send nothing to the page.
				switch (intent.getIntExtra("errCode",-1)) {
				
				case 0:
					// 0：支付成功；1：交易结果确认中；2：支付失败；3：用户取消；
					payResult("0");
					break;
				case -1:
					// 0：支付成功；1：交易结果确认中；2：支付失败；3：用户取消；
					payResult("2");
					break;
				case -2:
					// 0：支付成功；1：交易结果确认中；2：支付失败；3：用户取消；
					payResult("3");
					break;
				default:
					break;
				}
				
			}
		}
	}
	/**
	 * Appends the current milliseconds to the type, e.g. "img" at 12345 ms gives "img12345"; a
	 * null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
	  private WXBroadcastReceiver wxReceiver;
	 public static final int FILECHOOSER_RESULTCODE = 1;   
	 				/**
	 				 * True once ZhuCeWeixin has registered wxReceiver; it guards both unregister
	 				 * calls.
	 				 */
	 				boolean flag =false;
}
