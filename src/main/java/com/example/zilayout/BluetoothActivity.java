/*
 * Runs a Bluetooth door-open screen: onCreate reads stored user values, sizes two layouts from the
 * screen width, initializes the lock library, then asks the server for the user's lock keys and
 * for an advertisement. The HTTP callbacks never touch views; they post the raw body, or a fixed
 * error string, to handler with code 1 (key list), 2 (unlock record) or 3 (advertisement). When
 * the key list arrives it is handed to BlueLockPub, which scans and tries to open. LockCallBack
 * collects scanned devices into list_scan and reports the result; on success one unlock record is
 * saved. onResume/onPause add and remove the callback and onDestroy stops the lock mode, so
 * bluethooth() must have run in onCreate before any of them.
 */
package com.example.zilayout;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.pub.BlueLockPub;
import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙开门
 */
public class BluetoothActivity extends Activity implements DialogManager.ContactInterface{
    private ImageView imageViewNo,imageViewBlue,imageViewSaoMiao,imageViewGuangGao,imageViewClose;
    private RelativeLayout relativeLayoutGuangGao,relativeLayoutHui ,relativeLayoutBlurtooth,relativeLayoutZhong;
    private Animation operatingAnim;
    /**
     * Read from shared preferences in onCreate, each defaulting to an empty string when absent;
     * they feed request URLs and the advertisement links.
     */
    private String sessionId,houseId,custId,mobile,uhomePassword;
    /**
     * Set only when handler case 3 parses an advertisement entry; the advertisement click reads
     * nature and link.
     */
    private String name,link,nature,clientId,clientSecret;
    /**
     * Assigned in bluethooth(); each call stores a fresh bleLockInit result.
     */
    private BlueLockPub blueLockPub;
    /**
     * A single instance created in onCreate, so onResume registers and onPause removes the same
     * object.
     */
    private LockCallBack lockCallback;
    /**
     * Filled by kuangao() before initialUI(), so the pre-draw listeners size views from the real
     * pixel width.
     */
    private int width,height;
    private String TAG="BluetoothActivity";
    /**
     * May be null on a device without Bluetooth; callBackByTel checks for that before using it.
     */
    BluetoothAdapter btAdapter=BluetoothAdapter.getDefaultAdapter();
    /**
     * Keys built from the server's key-list response and handed to setLockMode(3, ...).
     */
    List<LEDevice> list=new ArrayList<LEDevice>();
    /**
     * Devices reported during scanning, kept once each by a contains check that relies on LEDevice
     * equality.
     */
    List <LEDevice>list_scan=new ArrayList<LEDevice>();
    /**
     * Double-tap flag: the first tap sets it and shuahandler clears it 500 ms later.
     */
    Boolean er=false;
    Handler shuahandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    er=false;
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //开门时扫描的蓝牙信息
    LEDevice temp,tempDev;
    /**
     * Order matters: initialUI() must come before bluethooth(), which changes imageViewNo and
     * animates imageViewSaoMiao, and kuangao() before initialUI() so width is set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        //读取用户信息
        sessionId=MyApp.sharepreferences.getString("sessionId","");
        houseId=MyApp.sharepreferences.getString("houseId","");
        custId=MyApp.sharepreferences.getString("synCustid","");
        mobile=MyApp.sharepreferences.getString("mobile","");
        uhomePassword=MyApp.sharepreferences.getString("uhomePassword","");
        lockCallback=new LockCallBack();
        // 6.0动态权限校验
        if (ContextCompat.checkSelfPermission(BluetoothActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1; the request is asynchronous and the steps below run whatever the
            // user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        kuangao();
        initialUI();
        bluethooth();
        GuangGao();
    }

    @Override
    protected void onDestroy() {
        //停止蓝牙
        blueLockPub.setLockMode(4, null, true);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        //移除回调
        blueLockPub.removeResultCallBack(lockCallback);
        //清除动画
        imageViewSaoMiao.clearAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        //添加回调
        blueLockPub.addResultCallBack(lockCallback);
        super.onResume();
    }
    /**
     * Can run more than once: from onCreate, from a double tap on the lock icons, and 3 seconds
     * after the enable-Bluetooth dialog. Only the non-error branch fetches keys and starts the
     * spin; the scan itself waits for the key-list response.
     */
    private void bluethooth() {
        //初始化蓝牙开门=扫描开门
        blueLockPub = BlueLockPub.bleLockInit(BluetoothActivity.this);
        //初始化蓝牙
        int lockMode = blueLockPub.bleInit(BluetoothActivity.this);
        //返回结果  -5:未打开蓝牙，引导用户打开蓝牙  -4:不支持蓝牙功能，不能使用蓝牙
        if (lockMode == -5) {
            // This activity is passed as the DialogManager.ContactInterface listener; its
            // callBackByTel asks the system to enable Bluetooth and retries this method.
            DialogManager.showPopupDialog(this,"\u8bf7\u6253\u5f00\u84dd\u7259\u8fdb\u884c\u5feb\u6377\u5f00\u95e8", this);
            imageViewNo.setVisibility(View.VISIBLE);
        } else if (lockMode == -4) {
            MyToast.showToast(BluetoothActivity.this, "\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd", 0, 1, R.drawable.tanhao);
            imageViewNo.setVisibility(View.VISIBLE);
        } else {
            // Asynchronous; the scan and open attempt start later in handler case 1, while the
            // spin starts at once.
            BluetoohList();
            imageViewNo.setVisibility(View.GONE);
            // 加载动画
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetoothrorate);
            // A linear interpolator keeps the rotation at constant speed instead of the default
            // accelerate-decelerate curve.
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            /** 开始动画 */
            imageViewSaoMiao.startAnimation(operatingAnim);
        }
    }

    private void initialUI() {
        imageViewNo = (ImageView) findViewById(R.id.bluetooth_bluetooth_no);//蓝牙未打开
        imageViewBlue = (ImageView) findViewById(R.id.bluetooth_bluetooth);//闪动的蓝牙
        imageViewSaoMiao = (ImageView) findViewById(R.id.bluetooth_bluetooth_zhuan);//蓝牙动画
        relativeLayoutGuangGao = (RelativeLayout) findViewById(R.id.bluetooth_relative_guanggao);//广告RELATIVELAYOUT
        imageViewGuangGao = (ImageView) findViewById(R.id.bluetooth_guangao);//广告图
        imageViewClose = (ImageView) findViewById(R.id.bluetooth_close);//关闭图
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.bluetooth_hui);//灰色背景
        relativeLayoutBlurtooth = (RelativeLayout) findViewById(R.id.bluetooth_bluetooth_relative);//蓝牙背景
        relativeLayoutZhong = (RelativeLayout) findViewById(R.id.bluetooth_relative_zhong);//中间背景

        // Each pre-draw listener removes itself on its first call, so the resize happens once;
        // returning true lets that frame draw and the new params trigger another layout.
        relativeLayoutZhong.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                relativeLayoutZhong.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams para1 = relativeLayoutZhong.getLayoutParams();
                // Height equals screen width, e.g. 1080 px wide gives a 1080 px tall middle area.
                para1.height = width;
                relativeLayoutZhong.setLayoutParams(para1);
                return true;
            }
        });
        relativeLayoutBlurtooth.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                relativeLayoutBlurtooth.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams para1 = relativeLayoutBlurtooth.getLayoutParams();
                // 60% of screen width, multiplied before dividing so integer math keeps precision:
                // 1080*60 = 64800, /100 = 648 px square.
                para1.height = width*60/100;
                para1.width = width*60/100;
                relativeLayoutBlurtooth.setLayoutParams(para1);
                return true;
            }
        });

        // Every clickable view gets its own listener instance; all dispatch on view id in
        // listener.onClick.
        relativeLayoutHui.setOnClickListener(new listener());
        imageViewNo.setOnClickListener(new listener());

        imageViewBlue.setOnClickListener(new listener());
        imageViewSaoMiao.setOnClickListener(new listener());
        imageViewGuangGao.setOnClickListener(new listener());
        imageViewClose.setOnClickListener(new listener());
    }


    //获取自己的蓝牙列表
    private void BluetoohList() {
        // The response is delivered to handler as what 1, where it is parsed into keys.
        String url = "https://api.doorlock.example/bluetooth/getAllBlueTooth.jhtml?sessionId=" + sessionId;
        Log.d(TAG, "BluetoohList: request");
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Failure sends the error text itself as obj; handler tells failure from a
                // response by comparing obj with this same string.
                Message mes=new Message();
                mes.obj="\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                mes.what=1;
                handler.sendMessage(mes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message mes=new Message();
                // Any HTTP status lands here, so an error page body reaches the JSON parser and
                // ends in its catch branch.
                mes.obj=response.body().string();

                mes.what=1;
                handler.sendMessage(mes);
            }
        });
    }
    //保存刷卡记录
    private void Deposit(String blueToothId){
        // Called at most once per successful open, with the id of the first key that was also
        // scanned; the reply comes back as what 2.
        String url = "https://api.doorlock.example/bluetooth/saveCardRecord.jhtml?sessionId=" + sessionId+"&blueToothId="+blueToothId;
        Log.d(TAG, "Deposit: blueToothId=" + blueToothId);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message mes=new Message();
                mes.obj="\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                mes.what=2;
                handler.sendMessage(mes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message mes=new Message();
                mes.obj=response.body().string();

                mes.what=2;
                handler.sendMessage(mes);
            }
        });
    }
    //广告
    private void GuangGao(){
        // The reply comes back as what 3 and fills the advertisement fields.
        String url = "https://ads.doorlock.example/advertising/menJin.jhtml?houseId=" +houseId;
        Log.d(TAG, "GuangGao: " + url);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message mes=new Message();
                mes.obj="\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
                mes.what=3;
                handler.sendMessage(mes);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message mes=new Message();
                mes.obj=response.body().string();
                mes.what=3;
                handler.sendMessage(mes);
            }
        });
    }
    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper
     * and may update views.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    if(msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
                        MyToast.showToast(BluetoothActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", 0, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String str= (String) msg.obj;
                            Log.d(TAG, "BluetoohList: response received");
                            // Example:
                            // {"result":"true","bluetooths":[{"blueToothId":"A1","password":"p","Rssi":"-70"}]}
                            // adds one LEDevice with rssi -70; a missing field or non-numeric Rssi
                            // throws and shows the fetch-failed toast.
                            JSONObject jso=new JSONObject(str);
                            String result = jso.getString("result");
                            if(result.equals("true")){
                                JSONArray arr=jso.getJSONArray("bluetooths");
                                for (int i=0;i<arr.length();i++){
                                    JSONObject jsonBluetooth=arr.getJSONObject(i);
                                    tempDev=new LEDevice();
                                    tempDev.setDeviceId(jsonBluetooth.getString("blueToothId"));
                                    tempDev.setDevicePsw(jsonBluetooth.getString("password"));
                                    tempDev.setRssi(Integer.valueOf(jsonBluetooth.getString("Rssi")));
                                    list.add(tempDev);
                                }
                                //输入蓝牙模块设置--设置用于对钥匙的更新
                                blueLockPub.setLockMode(3, list, true);
                                //扫描开门--用户不选择
                                blueLockPub.oneKeyOpenDevice(null, null, null);
                            }else {
                                String content=jso.getString("content");
                                MyToast.showToast(BluetoothActivity.this, content, 0, 1, R.drawable.tanhao);
                                imageViewSaoMiao.clearAnimation();
                            }
                        } catch (Exception e) {
                            MyToast.showToast(BluetoothActivity.this, "\u83b7\u53d6\u84dd\u7259\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                // Only the failure case is reported; a saved record's reply is not inspected.
                case 2:
                    if(msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
                        MyToast.showToast(BluetoothActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", 0, 1, R.drawable.tanhao);
                    }
                    break;
                case 3:
                    if(msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")){
                        MyToast.showToast(BluetoothActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", 0, 1, R.drawable.tanhao);
                    }else {
                        //广告
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "GuangGao: response received");
                            JSONObject jso = new JSONObject(str);
                            // Both fields are read before type is checked, so a reply missing
                            // content throws JSONException even on success.
                            String type = jso.getString("type");
                            String content = jso.getString("content");
                            if (type.equals("success")) {
                                JSONArray arr = jso.getJSONArray("menJinList");
                                // Only the first entry is used; an empty list leaves the
                                // advertisement layout as it was.
                                if (arr.length() != 0) {
                                    JSONObject jsonGuangGao = arr.getJSONObject(0);
                                    //广告图
                                    ImageTool.getPicassoPicture(BluetoothActivity.this, jsonGuangGao.getString("photo"), imageViewGuangGao, R.drawable.lunbozhanwei);

                                    relativeLayoutGuangGao.setVisibility(View.VISIBLE);
                                    link = jsonGuangGao.getString("link");
                                    name = jsonGuangGao.getString("name");
                                    nature = jsonGuangGao.getString("nature");

                                    //掌上社区clientId,clientSecret
                                    clientId = jsonGuangGao.getString("clientId");
                                    clientSecret = jsonGuangGao.getString("clientSecret");
                                }
                            } else {
                                relativeLayoutGuangGao.setVisibility(View.GONE);
                                MyToast.showToast(BluetoothActivity.this, content, 0, 1, R.drawable.tanhao);
                            }

                        } catch (JSONException e) {
                            MyToast.showToast(BluetoothActivity.this, "\u5e7f\u544a\u56fe\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public void doBackByTel(int type) {

    }

    @Override
    public void callBackByTel() {
        // The null check keeps devices without Bluetooth from failing here; the enable request
        // opens the system prompt.
        if (btAdapter != null && !btAdapter.isEnabled()) {
            // 请求用户开启蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(intent);
        }
        // Retries after a fixed 3000 ms whatever the user chose; if bleInit still reports
        // Bluetooth off, bluethooth shows the dialog again.
        Handler ha = new Handler();
        ha.postDelayed(new Runnable() {

            @Override
            public void run() {
                bluethooth();
            }
        }, 3000);
    }

    //蓝牙回调接口
    class LockCallBack extends BlueLockPubCallBackBase {
        @Override
        public void scanDeviceEndCallBack(int status) {
        }

        @Override
        public void scanDeviceCallBack(LEDevice device, int reason, int status) {
            if (!list_scan.contains(device)) {
                // 添加到list
                temp = device;
                temp.setDeviceId(device.getDeviceId());
                temp.setDevicePsw(device.getDevicePsw());
                temp.setRssi(device.getRssi());
                list_scan.add(temp);
            }
        }

        @Override
        public void openCloseDeviceCallBack(final int status, int reasion,
                                            String... deviceInfos) {
            // runOnUiThread puts the toasts and animation calls on the UI thread whatever thread
            // the library reports from.
            BluetoothActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (status == 0) {
                        MyToast.showToast(BluetoothActivity.this, "\u5f00\u95e8\u6210\u529f", 0, 1, R.drawable.tanhao);
                        imageViewSaoMiao.clearAnimation();
                        //保存刷卡记录
                        for (int i=0;i<list.size();i++){
                            for (int j=0;j<list_scan.size();j++){
                                if(list.get(i).getDeviceId().equals(list_scan.get(j).getDeviceId())){
                                    Deposit(list_scan.get(j).getDeviceId());
                                    return;
                                }
                            }
                        }
                    } else if (4 == status) {
                        MyToast.showToast(BluetoothActivity.this, "\u7528\u6237\u5bc6\u7801\u9519\u8bef", 0, 1, R.drawable.tanhao);
                        imageViewSaoMiao.clearAnimation();
                    } else if (-9 == status) {
                        MyToast.showToast(BluetoothActivity.this, "\u6ca1\u6709\u626b\u63cf\u5230\u95e8\u7981\u8bbe\u5907", 0, 1, R.drawable.tanhao);
                        imageViewSaoMiao.clearAnimation();
                        // Showing imageViewNo gives the user an icon whose double tap reruns
                        // bluethooth().
                        imageViewNo.setVisibility(View.VISIBLE);
                    } else if (11 == status) {
                        MyToast.showToast(BluetoothActivity.this, "\u8bbe\u5907\u4e3a\u672a\u6ce8\u518c", 0, 1, R.drawable.tanhao);
                        imageViewSaoMiao.clearAnimation();
                    } else {
                        MyToast.showToast(BluetoothActivity.this, "\u5f00\u95e8\u8d85\u65f6\u8bf7\u9a8c\u8bc1\u5bc6\u7801\u662f\u5426\u6b63\u786e", 0, 1, R.drawable.tanhao);
                        imageViewSaoMiao.clearAnimation();
                    }
                }
            });
        }

        @Override
        public void disconnectDeviceCallBack(int reason, int status) {

        }
    }
    //Activity时获取宽高
    private void kuangao() {
        // Pixel sizes of the default display, used directly as layout params.
        WindowManager wm = this.getWindowManager();
        width = wm.getDefaultDisplay().getWidth();//屏幕宽度
        height = wm.getDefaultDisplay().getHeight() ;//屏幕高度
    }

    //点击事件
    class listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                //打开蓝牙按钮
                case R.id.bluetooth_bluetooth_no:
                case R.id.bluetooth_bluetooth:
                    //蓝牙开启开门按钮（动画已经开启）
                case R.id.bluetooth_bluetooth_zhuan:
                    //500毫秒内连续点击两次才重新初始化并扫描
                    if(!er){
                        er=true;
                        shuahandler.sendEmptyMessageDelayed(0, 500);
                    }else {
                        bluethooth();
                    }
                    break;
                case R.id.bluetooth_guangao:
                    //广告图点击
                    if(!nature.equals("")){
                        if(nature.equals("app")){

                        }else if(nature.equals("authorize")){
                            //授权
                            if(!link.equals("")){
                                Intent i=new Intent(BluetoothActivity.this, WebviewActivity.class);

                                i.putExtra("name", name);
                                // Uri.encode escapes only the password and secret; phone and
                                // clientId are appended as they are, after a "?".
                                i.putExtra("link",link+"?phone="+mobile+"&password="+Uri.encode(uhomePassword)+"&clientId="+clientId+"&clientSecret="+Uri.encode(clientSecret));
                                startActivity(i);
                            }
                        }else if(nature.equals("uhome")){
                            if(!link.equals("")){
                                Intent i=new Intent(BluetoothActivity.this, WebviewActivity.class);
                                i.putExtra("name", name);
                                i.putExtra("link",link+"?phone="+mobile+"&password="+Uri.encode(uhomePassword)+"&custId="+custId+"&houseId="+houseId);
                                startActivity(i);
                            }
                        }else {
                            if(!link.equals("")){
                                Intent i=new Intent(BluetoothActivity.this, WebviewActivity.class);
                                i.putExtra("name", name);
                                i.putExtra("link",link);
                                startActivity(i);
                            }
                        }
                    }else {
                        MyToast.showToast(BluetoothActivity.this, "\u62b1\u6b49\uff0c\u6682\u65e0\u5185\u5bb9", 0, 1, R.drawable.tanhao);
                    }
                    break;
                // Hides the advertisement only; scanning goes on.
                case R.id.bluetooth_close:
                    relativeLayoutGuangGao.setVisibility(View.GONE);
                    break;
                case  R.id.bluetooth_hui:
                    //停止蓝牙扫描开门
                    blueLockPub.setLockMode(4, null,true);
                    imageViewSaoMiao.clearAnimation();
                    finish();
                    break;
            }
        }
    }
}
