/*
 * Runs the login screen: it fills the account and password fields from shared preferences, keeps
 * the clear and show-password icons and the login button background in step with what is typed,
 * and checks the input on submit. A valid submit posts the credentials, the wlan0 MAC address and
 * the push registration ID through OkHttpJson. The callback hands the outcome to a main-thread
 * Handler, and Login then opens the next screen based on the state code DengLuShuJu returns. The
 * shared params map and the static DialogManager.dialog link these steps, and every outcome path
 * dismisses that dialog and makes the button clickable again.
 */
package com.cyrofen.ulifeshop;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.constant.DengLuShuJu;
import com.example.zilayout.DuanxinActivity;
import com.example.zilayout.RegisterActivity;
import com.example.zilayout.WangjiActivity;
import com.example.zilayout.WebviewActivity;
import com.example.zilayout.XiugaiActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginActivity extends Activity implements DialogManager.ContactInterface{

    protected  static AsyncHttpClient client = new AsyncHttpClient();
    private  String deviceNo="";
    private MyToast toast= null;
    private String  RegistrationID;
    private EditText edit_mima ,
            edit_yonghu;
    private TextView duanxin , wangji, zhuce ,
            textViewXieYi;
    private Button denglu;
    private ImageView imagePhoneClose, imageClose , imageXianShi;
    private  String username ="";
    private  String password ="";
    private String Mima , Zhanghao ;
    private boolean isChecked = true;
    private String TAG = "LoginActivity";
    // Rejects typed spaces and line breaks
    private InputFilter filter =  new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The source.equals(" ") test matches only when the inserted text is exactly one
            // space, so a pasted string with spaces inside it gets through; returning "" drops the
            // insertion and null keeps it unchanged.
            if (source.equals(" ")||source.toString().contentEquals("\n")){
                return "";
            }

            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // The saved values must be read before initialUI, which puts them into the fields and uses
        // them to pick the button background; both default to "" when nothing is stored.
        Zhanghao = MyApp.sharepreferences.getString("Zhanghao", "");
        Mima = MyApp.sharepreferences.getString("Mima", "");
        initialUI();
        // deviceNo and RegistrationID are only read by QingQu, so filling them after the UI is
        // built is enough.
        deviceNo = getMacAddr();
        RegistrationID = JPushInterface.getRegistrationID(this);
    }


    private void initialUI() {
        edit_yonghu = (EditText) findViewById(R.id.login_relative_editzhanghao);
        edit_mima = (EditText) findViewById(R.id.login_relative1_editmima);
        duanxin = (TextView) findViewById(R.id.login_duanxin);
        wangji = (TextView) findViewById(R.id.login_wangji);
        denglu = (Button) findViewById(R.id.login_denglu);
        zhuce = (TextView) findViewById(R.id.login_zhuce);
        zhuce.setText(Html.fromHtml("<font color='#666666'>还没有账号？ </font><font color='#ff9845'>立即注册</font>"));
        textViewXieYi = (TextView) findViewById(R.id.login_xieyi);
        textViewXieYi.setText(Html.fromHtml("<font color='#666666'>登录代表同意 </font><font color='#0A7ABF'>《优家助手用户协议》</font>"));
        textViewXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
                intent.putExtra("name","服务协议");
                intent.putExtra("link", "https://app.shop.example/protocol.html");
                startActivity(intent);
            }
        });
        imageClose = (ImageView) findViewById(R.id.login_relative1_dele);
        imageXianShi = (ImageView) findViewById(R.id.login_relative1_eye);
        imagePhoneClose = (ImageView) findViewById(R.id.login_relative_dele);
        // The drawable is only a visual hint of whether both fields are filled; the click handler
        // runs its own checks whatever the background.
        if (Zhanghao.equals("") && Mima.equals("") ){
            denglu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
        }else {
            denglu.setBackgroundResource(R.drawable.yuanjiao);
        }
        edit_yonghu.setText(Zhanghao);
        edit_mima.setText(Mima);

        duanxin.setOnClickListener( new listener());
        wangji.setOnClickListener( new listener());
        denglu.setOnClickListener( new listener());
        zhuce.setOnClickListener( new listener());
        imageClose.setOnClickListener( new listener());
        imagePhoneClose.setOnClickListener( new listener());
        imageXianShi.setOnClickListener(new listener());
        edit_yonghu.setFilters(new InputFilter[]{filter});
        edit_mima.setFilters(new InputFilter[]{filter});
        setEdittext();

    }

    /**
     * Sets each clear icon's first visibility from the prefilled text, then adds watchers that
     * keep the icons and button background up to date as the user types.
     */
    public void setEdittext(){
        username = edit_yonghu.getText().toString();
        if (username.length() != 0 ){
            imagePhoneClose.setVisibility(View.VISIBLE);
        }else {
            imagePhoneClose.setVisibility(View.INVISIBLE);
        }
        edit_yonghu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // Each watcher reads the other field too, so editing either one recomputes the
                    // button state from both current values, not from stale fields.
                    username = s.toString();
                password = edit_mima.getText().toString();
                if (!username.equals("")&&!password.equals("") ){
                    denglu.setBackgroundResource(R.drawable.yuanjiao);
                }else {
                    denglu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }
                if (s.length() != 0 ){
                    imagePhoneClose.setVisibility(View.VISIBLE);
                }else {
                    imagePhoneClose.setVisibility(View.INVISIBLE);
                }
            }
        });

        password = edit_mima.getText().toString();
        if (password.length() != 0){
            imageXianShi.setVisibility(View.VISIBLE);
            imageClose.setVisibility(View.VISIBLE);
        }else {
            imageXianShi.setVisibility(View.INVISIBLE);
            imageClose.setVisibility(View.INVISIBLE);
        }
        edit_mima.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                password = s.toString();
                username = edit_yonghu.getText().toString();

                if (!username.equals("")&&!password.equals("") ){
                    denglu.setBackgroundResource(R.drawable.yuanjiao);
                }else {
                    denglu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }
                if (s.length() != 0){
                    imageXianShi.setVisibility(View.VISIBLE);
                    imageClose.setVisibility(View.VISIBLE);
                }else {
                    imageXianShi.setVisibility(View.INVISIBLE);
                    imageClose.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Looks only at the interface named wlan0 and formats its hardware bytes as uppercase hex
     * pairs joined by colons: bytes 0x1A, 0x2B become "1A:2B:" and then "1A:2B". It returns ""
     * when that interface has no hardware address, and the fixed string at the end when no wlan0
     * exists or enumeration throws.
     */
    public static String getMacAddr() {

        try {

            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {

                if(!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();

                if (macBytes == null) {

                    return "";

                }

                StringBuilder res1 = new StringBuilder();

                for (byte b : macBytes) {

                    res1.append(String.format("%02X:",b));

                }

                if (res1.length() > 0) {

                    // The format appends a colon after every byte, so the last one is removed; the
                    // length check keeps this from failing on an empty byte array.
                    res1.deleteCharAt(res1.length() - 1);

                }

                return res1.toString();

            }

        } catch (Exception ex) {

        }

        return "02:00:00:00:00:00";

    }

    ConnectivityManager manager;

    /**
     * Returns true only when there is an active network and it reports itself available; no active
     * network gives false.
     */
    private boolean checkNetworkState() {
        boolean flag = false;
        manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() != null) {
            flag = manager.getActiveNetworkInfo().isAvailable();

        }
        return flag;
    }

    /**
     * Filled by QingQu and cleared by the handler once a response or failure comes back, so each
     * request starts from an empty map.
     */
    Map<String ,String > params = new HashMap<>();

    /**
     * Sends the login form asynchronously. OkHttp runs the callbacks off the main thread, so both
     * paths only wrap a String in a what=1 Message and post it to the handler for the UI work.
     */
    public void QingQu(){

        params.put("username" ,username);
        params.put("password" ,password);
        params.put("deviceNo" ,deviceNo);
        params.put("equipmentType" ,"android");
        params.put("registrationId" ,RegistrationID);
        OkHttpJson.doPost("https://app.shop.example/login/submit.jhtml", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: " );
                Message msg=new Message();
                // The handler tells a failure from a reply by comparing against this exact text,
                // so it must match the string checked in handleMessage.
                msg.obj="网络异常，请重试";
                msg.what=1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: " );
                Message msg=new Message();
                // string() reads the whole response body into memory; the raw body, not parsed
                // JSON, goes to the handler.
                msg.obj=response.body().string();
                msg.what=1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Built when the activity object is constructed on the main thread, so the no-argument Handler
     * binds to the main looper, and handleMessage can touch views and dialogs.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1){
                params.clear();
                if (msg.obj.equals("网络异常，请重试")){
                    DialogManager.dialog.dismiss();
                    MyToast.showToast(LoginActivity.this,"网络异常，请重试", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                }else {
                    Login((String) msg.obj);
                }
            }
            super.handleMessage(msg);
        }


    };


    /**
     * Parses the reply. A "type" other than "success" shows the wrong-credentials dialog with this
     * activity as its callback. On success DengLuShuJu.ShuJu returns a state string: "1" opens
     * XiugaiActivity and leaves this screen open, "2" opens MainActivity and finishes, and "3"
     * shows a contact popup. Any parse or key error falls to the catch, which shows a generic
     * failure toast and resets the dialog and button.
     */
    private void Login(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            if(jsonObject.getString("type").equals("success")){
                final DengLuShuJu dengluShuJu = new DengLuShuJu();
                final String state = dengluShuJu.ShuJu(jsonObject);

                // The push alias is the "mobile" value from shared preferences, and it is "" when
                // nothing is stored under that key; sequence number 1 is passed unchanged.
                JPushInterface.setAlias(this,1, MyApp.sharepreferences.getString("mobile" , ""));
                Log.d(TAG, "Login: " + state);
                if (state.equals("1")){
                    startActivity(new Intent(LoginActivity.this, XiugaiActivity.class));
                    DialogManager.dialog.dismiss();
                    denglu.setClickable(true);
                }
                else if (state.equals("2")){

                    denglu.setClickable(true);
                    DialogManager.dialog.dismiss();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing here removes the login screen from the back stack once the main
                    // screen starts.
                    finish();

                }else if (state.equals("3")){

                    denglu.setClickable(true);
                    DialogManager.dialog.dismiss();
                    DialogManager.showPopupDialog(this,"用户数据错误，请在工作时间联系：010-55501234",
                            new DialogManager.ContactInterface() {
                                @Override
                                public void callBackByTel() {
                                    // Placing the call needs the CALL_PHONE permission; without it
                                    // startActivity throws SecurityException, and the catch asks
                                    // for the permission with request code 1 instead of calling.
                                    try {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-55501234"));
                                        startActivity(callIntent);
                                    } catch (SecurityException e) {
                                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{
                                                Manifest.permission.CALL_PHONE
                                        }, 1);
                                    }
                                }

                                @Override
                                public void doBackByTel(int state) {

                                }
                            });
                }
            }else {
                DialogManager.showLogDialog(this, "账号或密码输入错误","忘记密码 " ,"重新输入",LoginActivity.this);
                DialogManager.dialog.dismiss();
                denglu.setClickable(true);
            }

        } catch (Exception e) {

            e.printStackTrace();
            MyToast.showToast(LoginActivity.this, "登录失败，请联系客服", Toast.LENGTH_SHORT, 2,0);
            DialogManager.dialog.dismiss();
            denglu.setClickable(true);
        }
    }
    // Strips a leading byte order mark
    public static String JSONTokener(String in) {
        // A null input is returned as null; only one leading U+FEFF character is removed.
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

    /**
     * Callback for the dialog shown through showLogDialog: it clears the password field and
     * focuses it so the user can type the password again.
     */
    @Override
    public void callBackByTel() {
        edit_mima.setText("");
        edit_mima.requestFocus();
    }

    @Override
    public void doBackByTel(int state) {
        startActivity(new Intent(LoginActivity.this, WangjiActivity.class));

    }

    /**
     * Each view gets its own instance, but the class holds no state, so every click is routed only
     * by the view id.
     */
    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.login_duanxin:
                        startActivity(new Intent(LoginActivity.this, DuanxinActivity.class));
                    // Unlike the forgot-password and register entries, the SMS login entry closes
                    // this screen.
                    finish();
                    break;
                case R.id.login_wangji:
                        startActivity(new Intent(LoginActivity.this, WangjiActivity.class));
                    break;

                case R.id.login_zhuce:
                        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    break;
                case R.id.login_denglu:

                    // The button is disabled first so repeated taps cannot start a second request;
                    // every branch below that stops early makes it clickable again, and after a
                    // request the Login or handler paths do it.
                    denglu.setClickable(false);
                    username = edit_yonghu.getText().toString();
                    password = edit_mima.getText().toString();
                    edit_yonghu.requestFocus();
                    // The values are written before validation, so even rejected input is put into
                    // the editor under the keys onCreate reads.
                    MyApp.editor.putString("Zhanghao",username);
                    MyApp.editor.putString("Mima", password);
                    // The checks run in order, empty, too short, too long and then no network, so
                    // only the first failing one shows a toast; accepted passwords are 6 to 15
                    // characters long.
                    if (username.equals("") || password.equals("")) {
                        MyToast.showToast(LoginActivity.this,"账号或密码不能为空", Toast.LENGTH_SHORT, 2,0);
                        denglu.setClickable(true);
                    } else if (password.length() < 6) {
                        MyToast.showToast(LoginActivity.this,"密码长度不可小于6位", Toast.LENGTH_SHORT, 2,0);
                        denglu.setClickable(true);
                    } else if (password.length() > 15) {
                        MyToast.showToast(LoginActivity.this,"密码长度不可大于16位", Toast.LENGTH_SHORT, 2,0);
                        denglu.setClickable(true);
                    } else {
                        if (!checkNetworkState()) {
                            MyToast.showToast(LoginActivity.this, "目前无网络可用", Toast.LENGTH_SHORT, 2,0);
                            denglu.setClickable(true);
                        }else {
                            // The loading dialog is shown before the request because the handler
                            // and Login dismiss DialogManager.dialog on every outcome.
                            DialogManager.showJiaZaiDialog(LoginActivity.this, LoginActivity.this);
                            QingQu();
                        }
                    }
                    break;
                case R.id.login_relative_dele:
                    edit_yonghu.setText("");
                    break;
                case R.id.login_relative1_dele:
                    edit_mima.setText("");
                    break;
                case R.id.login_relative1_eye:
                    // isChecked starts true, meaning the password is masked; each tap flips it,
                    // swapping the eye icon and the transformation between plain text and masked.
                    if (isChecked) {
                        isChecked = false;
                        imageXianShi.setImageResource(R.drawable.icon_eye);
                        edit_mima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                    }else {
                        isChecked = true;
                        imageXianShi.setImageResource(R.drawable.icon_noeye);
                        edit_mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
            }
        }
    }

}
