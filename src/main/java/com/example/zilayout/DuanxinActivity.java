/*
 * Runs a sign-in screen that uses a phone number and an SMS code. Taps go through the listener
 * class, which checks the input and then either asks the server to send a code or posts the
 * number, code, push registration id and a device id to the login endpoint. Both requests share
 * the params map and hand their raw responses to handler as messages, what 1 for the code request
 * and what 2 for login, so the JSON parsing and view updates run on handler's thread. A 60-second
 * timer locks the code button after a send succeeds, and both the back key and the back area open
 * LoginActivity and finish this screen.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.constant.DengLuShuJu;
import com.cyrofen.ulifeshop.LoginActivity;
import com.cyrofen.ulifeshop.MainActivity;
import com.cyrofen.ulifeshop.R;
import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *短信 Activity
 */
public class DuanxinActivity extends Activity implements DialogManager.ContactInterface {
    protected static AsyncHttpClient client = new AsyncHttpClient();
    private Button denglu;
    //图片布局和文本布局
    private RelativeLayout imageClose;
    private ImageView imagePhoneClose;

    private EditText editPhone;
    private EditText editPwd;
    private Button yanzheng;
    /**
     * Phone number read from editPhone at tap time; QingQu reads this field, not the EditText, so
     * the value is the one that passed validation.
     */
    private String shoujihao;
    private String yanzhengma;
    private String RegistrationID;
    /**
     * Starts empty and is filled in onCreate by getMacAddr; QingQu sends whatever it holds as
     * deviceNo.
     */
    private String deviceNo = "";
    ConnectivityManager manager;
    /**
     * Shared by the code request and the login request; each request fills it and the matching
     * handler branch clears it once the response arrives.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * 60秒时间类
     */
    private MyCountDownTimer myCountDownTimer;
    private String TAG = "DuanxinActivity";

    /**
     * Created while the activity is being built, so it binds to the main thread's looper and every
     * branch can touch views. what 1 carries the code-request reply and what 2 the login reply;
     * obj is either the response body text or the network-failure string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Emptied before parsing so that leftover keys from this request are not sent
                    // with the next one.
                    params.clear();
                    // The callbacks put this exact text into obj on network failure, so an equal
                    // string means no body was received.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(DuanxinActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "onResponse: " + str);
                            JSONObject josn = new JSONObject(str);
                            // A type of "error" shows the server's content text. Any other type
                            // counts as sent and starts the 60-second lock, so a failed send
                            // leaves the button free for another try.
                            if (josn.getString("type").equals("error")) {
                                String scontent = josn.getString("content");
                                MyToast.showToast(DuanxinActivity.this, scontent, 0, 1, R.drawable.tanhao);
                            } else {
                                //获取验证码60秒显示
                                myCountDownTimer.start();
                                MyToast.showToast(DuanxinActivity.this, "发送验证码成功！", 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            MyToast.showToast(DuanxinActivity.this, "发送验证码失败！", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    params.clear();
                    if (msg.obj.equals("网络异常，请重试")) {
                        // Network-failure path for login: closes the loading dialog and re-enables
                        // the button that the tap handler disabled before sending.
                        DialogManager.dialog.dismiss();
                        denglu.setClickable(true);
                        MyToast.showToast(DuanxinActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);

                    } else {
                        try {
                            Log.d(TAG, "Login: " + msg.obj);
                            JSONObject object = new JSONObject((String) msg.obj);

                            // Only "success" reaches DengLuShuJu.ShuJu, whose return value picks
                            // the next step: "1" opens XiugaiActivity and keeps this screen, "2"
                            // opens MainActivity and finishes, and "3" shows an error toast.
                            if (object.getString("type").equals("success")) {
                                DengLuShuJu dengLuShuJu = new DengLuShuJu();
                                String shuju = dengLuShuJu.ShuJu(object);//登陆成功，返回数据用来保存
                                // The push alias is the "mobile" value read from
                                // MyApp.sharepreferences, or an empty string when that key is
                                // missing.
                                JPushInterface.setAlias(DuanxinActivity.this, 1, MyApp.sharepreferences.getString("mobile", ""));
                                if (shuju.equals("1")) {
                                    startActivity(new Intent(DuanxinActivity.this, XiugaiActivity.class));
                                    DialogManager.dialog.dismiss();
                                    denglu.setClickable(true);
                                } else if (shuju.equals("2")) {
                                    DialogManager.dialog.dismiss();
                                    denglu.setClickable(true);
                                    startActivity(new Intent(DuanxinActivity.this, MainActivity.class));
                                    finish();
                                } else if (shuju.equals("3")) {
                                    denglu.setClickable(true);
                                    DialogManager.dialog.dismiss();
                                    MyToast.showToast(DuanxinActivity.this, "登录信息获取错误", 0, 1, R.drawable.tanhao);
                                }
                            } else {
                                denglu.setClickable(true);
                                String scontent = object.getString("content");
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(DuanxinActivity.this, scontent, 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            // A body that is not JSON or lacks "type" or "content" ends up here:
                            // the dialog closes, the button works again and a toast is shown.
                            e.printStackTrace();
                            DialogManager.dialog.dismiss();
                            denglu.setClickable(true);
                            MyToast.showToast(DuanxinActivity.this, "账号错误！", 0, 1, R.drawable.tanhao);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_duanxin);
        // initial must run before anything uses the views or myCountDownTimer, because it performs
        // the findViewById lookups and builds the timer.
        initial();
        deviceNo = getMacAddr();//设备号
        RegistrationID = JPushInterface.getRegistrationID(this);//极光号
    }

    /**
     * 初始化函数，申明变量，加载资源
     */
    private void initial() {
        imageClose = (RelativeLayout) this.findViewById(R.id.duanxin_hui);
        imagePhoneClose = (ImageView) this.findViewById(R.id.duanxin_relative1_dele);
        editPhone = (EditText) this.findViewById(R.id.duanxin_relative_editzhanghao);
        editPwd = (EditText) this.findViewById(R.id.duanxin_relative_edityanzhengma);
        yanzheng = (Button) this.findViewById(R.id.duanxin_yanzheng);
        denglu = (Button) this.findViewById(R.id.duanxin_denglu);
        /**
         * 60秒时间函数
         */
        myCountDownTimer = new MyCountDownTimer(60000, 1000);
        // A new listener instance is attached to each view; onClick works out which view was
        // tapped from its id.
        imageClose.setOnClickListener(new listener());
        imagePhoneClose.setOnClickListener(new listener());
        yanzheng.setOnClickListener(new listener());
        denglu.setOnClickListener(new listener());
        setEdittext();
    }

    /**
     * 判断登陆按钮的颜色显示
     */
    public void setEdittext() {
        // Both watchers run the same check: the login button gets the enabled-looking background
        // only when both fields are non-empty. Only the look changes; the click rules live in the
        // listener.
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String shoujihao = editable.toString();
                String yanzhengma = editPwd.getText().toString();
                if (!shoujihao.equals("") && !yanzhengma.equals("")) {
                    denglu.setBackgroundResource(R.drawable.yuanjiao);
                } else {
                    denglu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }
                // The clear icon next to the phone field is shown only while that field has text.
                if (editable.length() != 0) {
                    imagePhoneClose.setVisibility(View.VISIBLE);
                } else {
                    imagePhoneClose.setVisibility(View.INVISIBLE);
                }
            }
        });
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String shoujihao = editPhone.getText().toString();
                String yanzhengma = editable.toString();
                if (!shoujihao.equals("") && !yanzhengma.equals("")) {
                    denglu.setBackgroundResource(R.drawable.yuanjiao);
                } else {
                    denglu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void yanzheng(String shouji) {
        // Puts the number into the shared params map; handler case 1 clears it after the reply
        // comes back.
        params.put("mobile", shouji);
        Log.d(TAG, "URLConstant: https://app.shop.example/validation/checkMobile.jhtml?");
        OkHttpJson.doPost("https://app.shop.example/validation/checkMobile.jhtml?", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Network failure still goes through handler, with what 1 and the failure string,
                // so the toast is shown on the main thread.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read into a String here because a Message can only carry the
                // finished text; the handler parses it later.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    public void QingQu() {
        // Uses the shoujihao and yanzhengma fields set by the login tap, the JPush registration id
        // read in onCreate, and deviceNo. Replies come back through handler with what 2.
        params.put("mobile", shoujihao);//手机号
        params.put("validateCode", yanzhengma);//验证码
        params.put("registrationId", RegistrationID);
        params.put("equipmentType", "android");//设备
        params.put("deviceNo", deviceNo);//设备号,设备类型
        OkHttpJson.doPost("https://app.shop.example/login/validationLogin.jhtml?", params, new Callback() {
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

    /**
     * 获取设备号
     */
    public static String getMacAddr() {
        try {
            // Looks only at the interface named wlan0 and formats its hardware address. For six
            // address bytes each one becomes two uppercase hex digits plus a colon, and the last
            // colon is trimmed, which gives 17 characters.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface with no hardware address gives an empty device number instead of
                // the fallback below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Returned when no interface is named wlan0 or when listing the interfaces throws.
        return "02:00:00:00:00:00";
    }

    /**
     * 判断手机网络
     */
    private boolean checkNetworkState() {
        manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means false; otherwise the result is that network's isAvailable flag.
        if (manager.getActiveNetworkInfo() != null) {
            return manager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    /**
     * 验证手机格式
     */
    public boolean isMobileNO(String mobiles) {
        // The whole string must match: one of the listed prefixes, then exactly 8 digits. For
        // example, 13812345678 matches as "13" plus "8" followed by eight digits, 11 characters in
        // total, while a 10-digit number fails.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        boolean b = m.matches();
        return b;
    }

    /**
     * 监听函数
     */
    class listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.duanxin_hui:
                    //账号登陆
                    startActivity(new Intent(DuanxinActivity.this, LoginActivity.class));
                    finish();
                    break;
                case R.id.duanxin_denglu:
                    // Disabled at once to stop repeated taps. Every branch that returns early
                    // turns it back on, and the request branch leaves it off until handler case 2
                    // replies.
                    denglu.setClickable(false);
                    shoujihao = editPhone.getText().toString();
                    yanzhengma = editPwd.getText().toString();
                    MyApp.editor.putString("Zhanghao", shoujihao);
                    if (shoujihao.equals("")) {
                        MyToast.showToast(DuanxinActivity.this, "请输入手机号", 0, 1, R.drawable.tanhao);
                        denglu.setClickable(true);
                    } else {
                        // The order of the checks decides the message: empty number, then a bad
                        // format, then an empty code, then a code shorter than 6 characters, then
                        // no network.
                        if (isMobileNO(shoujihao) && shoujihao.length() >= 11) {
                            //登陆
                            if (yanzhengma.equals("")) {
                                MyToast.showToast(DuanxinActivity.this, "请输入短信验证码", 0, 1, R.drawable.tanhao);
                                denglu.setClickable(true);
                            } else if (yanzhengma.length() < 6) {
                                MyToast.showToast(DuanxinActivity.this, "短信验证码为6位", 0, 1, R.drawable.tanhao);
                                denglu.setClickable(true);
                            } else {
                                // The loading dialog opens only when a network is available, which
                                // is why each later handler branch that re-enables the button also
                                // dismisses DialogManager.dialog.
                                if (checkNetworkState()) {
                                    DialogManager.showJiaZaiDialog(DuanxinActivity.this, DuanxinActivity.this);
                                    QingQu();
                                } else {
                                    MyToast.showToast(DuanxinActivity.this, "目前无网络可用", 0, 1, R.drawable.tanhao);
                                    denglu.setClickable(true);
                                }
                            }
                        } else {
                            MyToast.showToast(DuanxinActivity.this, "请输入正确的手机号", 0, 1, R.drawable.tanhao);
                            denglu.setClickable(true);
                        }
                    }
                    break;
                case R.id.duanxin_yanzheng:
                    shoujihao = editPhone.getText().toString();
                    if (shoujihao.equals("")) {
                        MyToast.showToast(DuanxinActivity.this, "请输入手机号", 0, 1, R.drawable.tanhao);
                    } else {
                        // The code request uses the same number checks as login but no network
                        // check and no loading dialog; a failure comes back as a toast through
                        // handler case 1.
                        if (isMobileNO(shoujihao) && shoujihao.length() >= 11) {
                            //获取短信验证码
                            yanzheng(shoujihao);
                        } else {
                            MyToast.showToast(DuanxinActivity.this, "请输入正确的手机号", 0, 1, R.drawable.tanhao);
                        }
                    }
                    break;
                case R.id.duanxin_relative1_dele:
                    // Clearing the field fires the phone watcher, which hides this icon and sets
                    // the not-clickable background.
                    editPhone.setText("");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens LoginActivity and finishes this screen, and returns false without handing the
        // key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//跳转到登陆界面
            startActivity(new Intent(DuanxinActivity.this, LoginActivity.class));
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by DialogManager.ContactInterface; this screen does nothing in either callback.
     */
    @Override
    public void callBackByTel() {
    }

    @Override
    public void doBackByTel(int mess) {
    }

    /**
     * 60秒时间函数
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * Built in initial with 60000 ms and a 1000 ms tick, and started only by handler case 1
         * after a send succeeds.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            yanzheng.setClickable(false);
            // Integer division floors the seconds: with 45500 ms left the text reads "重新发送 45s".
            yanzheng.setText("重新发送 " + millisUntilFinished / 1000 + "s");
            yanzheng.setTextColor(DuanxinActivity.this.getResources().getColor(R.color.yanzhengno));
            yanzheng.setBackgroundResource(R.drawable.yuanjiao_yanzhengmabunengdain);
        }

        @Override
        public void onFinish() {
            // Puts back the resend text, colors and background, and makes the button clickable
            // again after the 60 seconds.
            yanzheng.setText("重新发送");
            yanzheng.setTextColor(DuanxinActivity.this.getResources().getColor(R.color.yanzheng));
            yanzheng.setBackgroundResource(R.drawable.yuanjiao_yanzhengma);
            yanzheng.setClickable(true);
        }
    }
}
