/*
 * Splash screen that checks the app version with the server, then picks where to go: a guide on
 * first launch, login when saved credentials are incomplete, otherwise an advert with a skip
 * countdown before the main screen. Each network callback wraps its result in a Message and posts
 * it to handler, which parses it and updates views; what is 3 for version JSON, 1 for advert JSON
 * and 2 for image bytes. The order is banben → Edition → firstloadjudge → mainOrLogin →
 * delaytomain → GuangGao → TuPian → countdown task. One shared Timer runs every delay and the
 * countdown. The two boolean flags let onResume continue routing after the user returns from an
 * optional update.
 */
package com.cyrofen.ulifeshop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.zilayout.WebviewActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    private ImageView imageView;
    private ImageView imageView_bag;
    private RelativeLayout relative;
    private TextView textView;
    /**
     * The three possible destinations, built in onCreate: it is the guide screen, ittomain the
     * main screen and log the login screen; they are passed into firstloadjudge each time routing
     * runs.
     */
    Intent it;
    Intent ittomain;
    Intent log;
    private String TAG = "StartActivity";
    private String type;
    /**
     * Shared by all delayed navigation and by the countdown, so one cancel() stops every pending
     * task. A java.util.Timer cannot schedule anything after it has been cancelled.
     */
    Timer timer = new Timer();
    /**
     * Stays empty until an advert response fills it; the advert click listener ignores taps while
     * it is empty.
     */
    private String url = "";
    private String name = "";
    String version;
    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity; network callbacks post here so parsing and view changes happen on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Every failure callback sends this same literal as obj, so comparing with it
                    // separates a failure from a real response body.
                    if (msg.obj.equals("网络异常，请重试")) {
                        timer.cancel();
                        MyToast.showToast(StartActivity.this, "网络异常，请重试",0,1,R.drawable.tanhao);
                        startActivity(new Intent(StartActivity.this, MainActivity.class));
                        finish();
                        break;
                    }
                    try {
                        String str = (String) msg.obj;
                        Log.d(TAG, "onResponse: " + str);
                        JSONObject js = new JSONObject(str);
                        type = js.getString("type");
                        // A type of "error" means there is no advert to show, so the timer is
                        // stopped and the main screen opens at once.
                        if (type.equals("error")) {
                            timer.cancel();
                            Intent intent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                        imageView.setVisibility(View.VISIBLE);
                        // Starts the image download; its result comes back as a what 2 message.
                        // The countdown only starts once that image has arrived.
                        TuPian(js.getString("image"));
                        url = js.getString("url");
                        name = js.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        timer.cancel();
                        MyToast.showToast(StartActivity.this, "获取广告失败，请重试",0,1,R.drawable.tanhao);
                    }
                    break;
                case 2:
                    // On success obj is a byte[], and comparing it with a string is false, so only
                    // the failure message takes this branch.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(StartActivity.this, "网络异常，请重试",0,1,R.drawable.tanhao);
                        break;
                    }
                    byte[] bis = (byte[]) msg.obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    imageView.setImageBitmap(bitmap);
                    // First tick after 1000 ms, then one every 1000 ms, driving task below.
                    timer.schedule(task, 1000, 1000);
                    break;
                case 3:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(StartActivity.this, "网络异常，请重试",0,1,R.drawable.tanhao);
                        firstloadjudge(timer, it, ittomain, log);
                        break;
                    }
                    try {
                        String str1 = (String) msg.obj;
                        Log.d(TAG, "Edition:" + "onResponse: " + str1);
                        JSONObject js1 = new JSONObject(str1);
                        String type = js1.getString("type");
                        if (type.equals("success")) {
                            final String editionNo = js1.getString("editionNo");
                            String appName = js1.getString("appName");
                            final String androidLink = js1.getString("androidLink");
                            String updateContent = js1.getString("updateContent");
                            final String isUpdate = js1.getString("isUpdate");
                            // Plain string equality, so any difference from editionNo shows the
                            // dialog, whether the server value is higher or lower.
                            if (!version.equals(editionNo)) {
                                DialogManager.showGengXinDialog(StartActivity.this, updateContent, new DialogManager.ContactInterface() {
                                    @Override
                                    public void callBackByTel() {
                                        // Tries the stock browser component by name first. If
                                        // starting it throws, for example because that package is
                                        // absent, a plain VIEW intent lets the system choose an
                                        // app for androidLink.
                                        try{
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(androidLink);
                                            intent.setData(content_url);
                                            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                            startActivity(intent);
                                        }catch (Exception e){
                                            Intent intent1 = new Intent();
                                            intent1.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(androidLink);
                                            intent1.setData(content_url);
                                            startActivity(intent1);
                                        }
                                        // An isUpdate of "true" makes the update mandatory, so the
                                        // splash finishes. Otherwise gengXinType is set so that
                                        // onResume, after the browser is left, continues with
                                        // normal routing.
                                        if (isUpdate.equals("true")) {
                                            finish();
                                        } else {
                                            gengXinType = true;
                                        }
                                    }

                                    @Override
                                    public void doBackByTel(int persistence) {
                                        // The same rule applies on this path: a mandatory update
                                        // finishes the screen, while an optional one continues
                                        // routing straight away.
                                        if (isUpdate.equals("true")) {
                                            finish();
                                        } else {
                                            firstloadjudge(timer, it, ittomain, log);
                                        }
                                    }
                                });
                            } else {
                                firstloadjudge(timer, it, ittomain, log);
                            }
                        } else {
                            // A non-success type skips the update check and goes on to routing.
                            firstloadjudge(timer, it, ittomain, log);
                        }
                    } catch (JSONException e) {
                        // On malformed version JSON only a toast is shown; firstloadjudge is not
                        // called on this path.
                        MyToast.showToast(StartActivity.this, "获取版本信息失败，请联系客服", 0,1,R.drawable.tanhao);
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    boolean yeMianType = false;
    boolean gengXinType = false;
    /**
     * Counts the skip label down. The first tick shows 5 and leaves 4, and the tick showing 0
     * leaves -1, which opens the main screen. That is six ticks, about 6 s after the image is
     * shown.
     */
    private int recLen = 5;
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so view changes are moved to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The skip box becomes visible on the first tick only, once the advert image
                    // has been set.
                    if (relative.getVisibility() == View.GONE) {
                        relative.setVisibility(View.VISIBLE);
                    }
                    textView.setText("跳过  " + recLen);
                    recLen--;
                    if (recLen < 0) {
                        timer.cancel();
                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    };
    int width;
    int height;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        ittomain = new Intent(this, MainActivity.class);
        it = new Intent(this, LaunchGuideViewActivity.class);
        log = new Intent(this, LoginActivity.class);
        relative = (RelativeLayout) findViewById(R.id.start_relative);
        imageView = (ImageView) findViewById(R.id.start_guanggaoimage);
        imageView_bag = (ImageView) findViewById(R.id.start_image);
        imageView_bag.setBackgroundResource(R.drawable.qidongye);
        textView = (TextView) findViewById(R.id.start_relative_text);
        // The pre-draw callback fires once layout is done. It reads the display size, then removes
        // itself so the height is set only once.
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                kuangao();
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // ad image takes 80% of the screen height
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // For example, a display height of 1920 px gives 1920 * 80 / 100 = 1536 px.
                lp.height = height * 80 / 100;
                imageView.setLayoutParams(lp);
                return true;
            }

        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an advert that supplied a link is clickable; the click stops the countdown
                // and opens the link with its name in a web view.
                if (!url.equals("")){
                    timer.cancel();
                    Intent intent = new Intent(StartActivity.this, WebviewActivity.class);
                    intent.putExtra("name",name);
                    intent.putExtra("link",url);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // The skip box cancels the countdown and goes straight to the main screen.
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        banben();
    }
    public void firstloadjudge(Timer timer, Intent intent, Intent ittomain,Intent log) {
        // The key defaults to true, so a fresh install routes to the guide after 1.5 s and the
        // flag is then stored as false. commit() writes it synchronously.
        if (MyApp.sharepreferences.getBoolean("fristload", true)) {
            delaytowel(timer, intent);
            MyApp.editor.putBoolean("fristload", false);
            MyApp.editor.commit();
        } else {
//            判断token是否过期，过期进入登录页面，否则进入主页面
            mainOrLogin(ittomain, log);
        }
    }
    private void mainOrLogin(Intent ittomain, Intent log) {
        // A non-empty "thyj" value, a missing account or a missing password each lead to login;
        // only an empty "thyj" with both account and password present leads to the advert flow.
        String thyj = MyApp.sharepreferences.getString("thyj", "");
        String Zhanghao =MyApp.sharepreferences.getString("Zhanghao", "");
        String Mima = MyApp.sharepreferences.getString("Mima", "");
        if (!thyj.equals("")){
            //登录失效
            delayLogtomain(timer, log);
        }else {
            if (Zhanghao.equals("")){
                //没有账号，登录
                delayLogtomain(timer, log);
            }else {
                if (Mima.equals("")){
                    //没有密码，登录
                    delayLogtomain(timer, log);
                }else {
                    //登陆成功，进入主页面
                    delaytomain(timer,ittomain);
                }
            }
        }
    }
    public void delaytowel(Timer timer, final Intent it) {
        // The task runs on the Timer thread after 1500 ms and starts the target activity from
        // there, then finishes the splash.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(it);
                finish();
            }
        }, 1500);
    }
    public void delaytomain(Timer timer, final Intent ittomain) {
        // Despite receiving ittomain, this path does not start it directly: after 1500 ms it
        // requests the advert, and the handler later opens the main screen.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                GuangGao();
            }
        }, 1500);
    }
    public void delayLogtomain(Timer timer, final Intent log) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startActivity(log);
                finish();
            }
        }, 1500);
    }
    /**
     * Reads this package's versionName into version, which handler case 3 compares with the
     * server's editionNo. If the lookup throws, Edition is skipped.
     */
    private void banben() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi_webview = null;
        try {
            pi_webview = pm.getPackageInfo(this.getPackageName(), 0);
            version = pi_webview.versionName;  //版本号
            System.out.println("版本号版本号版本号版本号:" + version);
            Edition();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void Edition() {
        String url = "https://app.shop.example/member/edition.jhtml?app=thyj";
        Log.d(TAG, "Edition: " + url);
        // Both outcomes are sent as what 3, with the body text or the failure literal, so handler
        // case 3 decides whether to show the update dialog or route.
        OkHttpJson.doGet(url, new Callback() {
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
                // string() reads the whole response body in this callback, before posting; the
                // handler receives only the text.
                message.obj = response.body().string();
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }
    public void GuangGao() {
        String url = "https://app.shop.example/startPage/startPage.jhtml";
        Log.d(TAG, "onFailure: " + url);
        // Both outcomes arrive at handler case 1; a failure shows a toast and goes straight to the
        // main screen.
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what =1;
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
    public void TuPian(String url) {
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what =2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // bytes() loads the whole image into memory, and BitmapFactory decodes it in
                // handler case 2.
                message.obj = response.body().bytes();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"Edition:"+"onPause: ");
        // Records that the screen was left, for example to the browser opened by the update
        // dialog.
        yeMianType =true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"Edition:"+"onResume: ");
        // Routing resumes only when the screen was paused and an optional update was opened. Both
        // flags are reset first, so it runs once per return.
        if (yeMianType && gengXinType){
            yeMianType = false;
            gengXinType = false;
            firstloadjudge(timer, it, ittomain,log);
        }
    }
    /**
     * Stores the display size in pixels; only height is used, for the advert's 80% height.
     */
    private void kuangao() {
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }
}
