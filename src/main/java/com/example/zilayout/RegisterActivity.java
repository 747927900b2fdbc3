/*
 * Runs a registration screen that collects a name, a mobile number, an SMS code and a password,
 * checks them locally and posts them to a shop server. Text watchers repaint the submit button and
 * show or hide the clear icons as fields change, and one click-listener class routes every tap by
 * view id. The SMS-code request and the registration request both fill the shared params map and
 * post through OkHttpJson. Their callbacks pass either the response body or a fixed network-error
 * text to handler, tagged 1 or 2, and handler parses the JSON on the UI thread, clears params and
 * shows a toast. A successful code request starts a 60-second countdown that locks the code
 * button.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RegisterActivity extends Activity
{
    //设置返回键监听，返回到登陆界面
    private RelativeLayout relativeLayout;
    //用来判断密码输入框的显示与隐藏
    private boolean isChecked = true;

    //获取页面编辑款的数据，并判断是否合法
    private EditText edit_Phone,edit_Code,edit_Pwd,edit_XingMing;

    //密码显示隐藏按钮、各编辑框后的清除按钮、去登陆按钮、验证码按钮、登录按钮
    private ImageView imagePwdEye,imagePhonrClose,imagePwdClose,imageXingClose;
    private TextView text_DengLu;
    private Button button_Code,butLog;

    //定时器
    private MyCountDownTimer myCountDownTimer;

    //设置TAG,网络请求map
    private String TAG = "RegisterActivity";
    /**
     * Shared by both requests. Handler clears it when either response arrives, so the next request
     * starts from an empty map.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initialUI runs, because findViewById looks views up
        // in it and would return null otherwise.
        setContentView(R.layout.activity_register);
        initialUI();

    }

    private void initialUI() {
        relativeLayout = (RelativeLayout) findViewById(R.id.register_hui);
        imagePhonrClose = (ImageView) findViewById(R.id.register_relative1_dele);
        imagePwdClose = (ImageView) findViewById(R.id.register_relative3_dele);
        imagePwdEye = (ImageView) findViewById(R.id.register_relative3_eye);
        imageXingClose = (ImageView) findViewById(R.id.register_relative1_dele0);
        text_DengLu = (TextView) findViewById(R.id.register_text_denglu);
        button_Code = (Button) findViewById(R.id.register_yanzheng);
        butLog = (Button) findViewById(R.id.register_denglu);
        edit_Phone = (EditText) findViewById(R.id.register_relative_editzhanghao);
        edit_Code = (EditText) findViewById(R.id.register_relative_edityanzhengma);
        edit_Pwd = (EditText) findViewById(R.id.register_relative3_editmima);
        edit_XingMing = (EditText) findViewById(R.id.register_relative_editxingming);
        text_DengLu.setText(Html.fromHtml("<font color='#666666'>已有账号？ </font><font color='#ff9845'>去登录</font>"));


        //初始化创建定时器，60000为总计时时长，1000为计时间隔
        myCountDownTimer = new MyCountDownTimer(60000,1000);
        // Each view gets its own listener instance, but they all run the same switch on the tapped
        // view's id, so one class handles every button and icon.
        text_DengLu.setOnClickListener(new listener());
        relativeLayout.setOnClickListener(new listener());
        button_Code.setOnClickListener(new listener());
        butLog.setOnClickListener(new listener());
        imagePhonrClose.setOnClickListener(new listener());
        imagePwdClose.setOnClickListener(new listener());
        imagePwdEye.setOnClickListener(new listener());
        imageXingClose.setOnClickListener(new listener());
        // Watchers are attached only after all fields are found, because each watcher reads the
        // other three EditTexts whenever its own text changes.
        setEdittext();
    }

    //监视各输入框中信息的输入或删除
    public void setEdittext(){
        //监听姓名输入框
        edit_XingMing.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // All four values are read again on every edit. The submit button gets the
                // disabled-looking background when any one is empty and the normal one when all
                // are filled. Only the drawable changes, not clickability, so the click handler
                // repeats its own checks.
                String xingming = s.toString();
                String pwd = edit_Pwd.getText().toString();
                String phone = edit_Phone.getText().toString();
                String yanzhengma = edit_Code.getText().toString();

                //改变登录按钮状态
                if (phone.equals("")||pwd.equals("")||yanzhengma.equals("")||xingming.equals(""))
                    butLog.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                else
                    butLog.setBackgroundResource(R.drawable.yuanjiao);

                //删除按钮的显示
                if (s.length()!=0){
                    // The clear icon shows only while the name has text. INVISIBLE keeps its
                    // layout space, so the field does not shift when the icon appears.
                    imageXingClose.setVisibility(View.VISIBLE);
                }else {
                    imageXingClose.setVisibility(View.INVISIBLE);
                }

            }
        });

        //监听手机输入框
        edit_Phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String xingming = edit_XingMing.getText().toString();
                String pwd = edit_Pwd.getText().toString();
                // Same four-field rule as the name watcher, but the phone value comes from s, the
                // Editable just changed.
                String phone = s.toString();
                String yanzhengma = edit_Code.getText().toString();

                //改变登录按钮状态
                if (phone.equals("")||pwd.equals("")||yanzhengma.equals("")||xingming.equals(""))
                    butLog.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                else
                    butLog.setBackgroundResource(R.drawable.yuanjiao);

                //删除按钮的显示
                if (s.length()!=0){
                    imagePhonrClose.setVisibility(View.VISIBLE);
                }else {
                    imagePhonrClose.setVisibility(View.INVISIBLE);
                }

            }
        });

        //监听验证码输入框
        edit_Code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code field has no clear icon, so this watcher only updates the submit
                // button's background.
                String yanzhengma = s.toString();
                String xingming = edit_XingMing.getText().toString();
                String phone = edit_Phone.getText().toString();
                String pwd = edit_Pwd.getText().toString();

                //改变登录按钮状态
                if (phone.equals("")||pwd.equals("")||yanzhengma.equals("")||xingming.equals(""))
                    butLog.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                else
                    butLog.setBackgroundResource(R.drawable.yuanjiao);

            }
        });

        //监听密码输入框
        edit_Pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = edit_Phone.getText().toString();
                String yanzhengma = edit_Code.getText().toString();
                String xingming = edit_XingMing.getText().toString();
                // An empty password hides both the clear icon and the show/hide eye, so the toggle
                // cannot be used on an empty field.
                String pwd = s.toString();

                //改变登录按钮状态
                if (phone.equals("")||pwd.equals("")||yanzhengma.equals("")||xingming.equals(""))
                    butLog.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                else
                    butLog.setBackgroundResource(R.drawable.yuanjiao);

                //删除以及密码显示按钮的显示状态
                if (s.length()!=0){
                    imagePwdClose.setVisibility(View.VISIBLE);
                    imagePwdEye.setVisibility(View.VISIBLE);
                }else {
                    imagePwdClose.setVisibility(View.INVISIBLE);
                    imagePwdEye.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * 验证码
     */
    public void yanzheng(String phone){

        //发送验证码网络请求
        params.put("mobile",phone);
        Log.d(TAG, "URLConstant: https://app.shop.example/validation/checkRegister.jhtml?***"+phone);
        // The phone also travels in params under "mobile". OkHttp runs these callbacks off the UI
        // thread, so they only build a Message and leave all UI work to handler.
        OkHttpJson.doPost("https://app.shop.example/validation/checkRegister.jhtml?",params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // what = 1 marks the code request. The fixed error text doubles as a failure
                // marker that handler compares with equals before trying to parse JSON.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // Reads the whole body as one string. Parsing is left to handler so a malformed
                // body is caught there.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * 提交
     */
    public void Submit(){

        // Relies on phone, code, pwd and name having been filled by the submit branch of the click
        // listener just before this call. Only that branch calls Submit, and only after all of its
        // checks pass.
        params.put("mobile",phone);
        params.put("validateCode",code);
        params.put("password",pwd);
        params.put("name",name);

        OkHttpJson.doPost("https://app.shop.example/member/register.jhtml?",params, new Callback() {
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
                // what = 2 routes the reply to the registration branch of handler.
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 验证手机号是否正确
     **/
    public  boolean isMobileNO(String mobiles) {
        // Accepts exactly eleven digits: a 1, then 3 to 9, then nine more digits. For example
        // "13812345678" matches, while "12812345678" fails on its second digit and a ten-digit
        // number fails on length.
        Pattern p = Pattern
                .compile("^[1]([3-9])[0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * A Handler made with no Looper argument binds to the creating thread's Looper. This field is
     * initialised when the activity is constructed on the main thread, so handleMessage can touch
     * views.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing happens on every reply, failure included, so keys from this request
                    // never leak into the next.
                    params.clear();
                    // A network failure carries the fixed text instead of JSON, so it is detected
                    // first and parsing is skipped.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(RegisterActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        break;
                    }
                    try {
                        String s = (String) msg.obj;
                        Log.d(TAG, "onResponse: " + s);
                        // The server reply is expected to hold a "type" and a "content" string. A
                        // missing key or invalid JSON throws into the catch below.
                        JSONObject jsonObject = new JSONObject(s);
                        String type = jsonObject.getString("type");
                        if (type.equals("error")) {
                            String content = jsonObject.getString("content");
                            MyToast.showToast(RegisterActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        } else {
                            // The countdown starts only when the server accepts the code request,
                            // so a rejected number leaves the code button usable at once.
                            myCountDownTimer.start();
                            MyToast.showToast(RegisterActivity.this, "发送验证码成功!", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        }
                    }catch (Exception e){
                        // Shown for any parse failure or missing key in the code-request reply.
                        MyToast.showToast(RegisterActivity.this, "发送验证码失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    params.clear();
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(RegisterActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        break;
                    }

                    try {
                        String s = (String) msg.obj;
                        Log.d(TAG, "onResponse: " + s);
                        JSONObject jsonObject = new JSONObject(s);
                        String type = jsonObject.getString("type");

                        // "content" is read before the type test, so a reply without it goes
                        // straight to the catch, which only logs the stack trace and shows no
                        // toast.
                        String content = jsonObject.getString("content");
                        if (type.equals("error")) {
                            MyToast.showToast(RegisterActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        } else {

                            MyToast.showToast(RegisterActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            // On any non-error type the server's message is shown and the activity
                            // closes, returning to the screen beneath it.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    class listener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Both the back area and the "去登录" text call finish(), so either one leaves
            // registration without sending anything.
            switch (v.getId()){
                case R.id.register_hui:
                    finish();
                    break;
                case R.id.register_relative1_dele0:
                    edit_XingMing.setText("");
                    break;
                case R.id.register_relative1_dele:
                    edit_Phone.setText("");
                    break;
                case R.id.register_relative3_dele:
                    edit_Pwd.setText("");
                    break;
                case R.id.register_relative3_eye:
                    // isChecked true means the password is currently masked. Each tap flips the
                    // flag, the eye icon and the transformation method together so the three stay
                    // in step.
                    if (isChecked){
                        isChecked=false;
                        imagePwdEye.setImageResource(R.drawable.icon_eye);
                        // HideReturnsTransformationMethod shows the characters plainly, while
                        // PasswordTransformationMethod masks them again.
                        edit_Pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else {
                        isChecked=true;
                        imagePwdEye.setImageResource(R.drawable.icon_noeye);
                        edit_Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.register_text_denglu:
                    finish();
                    break;
                case R.id.register_yanzheng:
                    // Also stores the number in the phone field shared with Submit. Empty input
                    // gets its own prompt before the format check runs.
                    phone = edit_Phone.getText().toString();
                    if (phone.equals("")){
                        MyToast.showToast(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else if(isMobileNO(phone)&&phone.length()>=11){
                        yanzheng(phone);
                    }else {
                        MyToast.showToast(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }
                    break;
                case R.id.register_denglu:
                    phone = edit_Phone.getText().toString();
                    code = edit_Code.getText().toString();
                    pwd = edit_Pwd.getText().toString();
                    name = edit_XingMing.getText().toString();
                    // The button is made unclickable during validation. Every branch below sets it
                    // clickable again, including the one that calls Submit, so it is never left
                    // disabled.
                    butLog.setClickable(false);
                    if (name.equals("")){
                        MyToast.showToast(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        butLog.setClickable(true);
                    }else if (phone.equals("")){
                        MyToast.showToast(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        butLog.setClickable(true);
                    }else if(isMobileNO(phone)&&phone.length()>=11) {
                        if (code.equals("")) {
                            MyToast.showToast(RegisterActivity.this, "请输入短信验证码", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            butLog.setClickable(true);
                        } else if (code.length() < 6) {
                            MyToast.showToast(RegisterActivity.this, "短信验证码为6位", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            butLog.setClickable(true);
                        } else if (pwd.equals("")) {
                            MyToast.showToast(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            butLog.setClickable(true);
                        } else if (pwd.length() < 6) {
                            MyToast.showToast(RegisterActivity.this, "密码长度不可小于6位", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            butLog.setClickable(true);
                        }else if (pwd.length() > 15) {
                            MyToast.showToast(RegisterActivity.this, "密码长度不可大于16位", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            butLog.setClickable(true);
                        }else {
                            butLog.setClickable(true);
                            Submit();
                        }
                    }else {
                        MyToast.showToast(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        butLog.setClickable(true);
                    }
                    break;

            }
        }
    }



    /**
     * Drives the cooldown on the code button. The instance is built once in initialUI with 60000
     * ms in total and 1000 ms ticks, and handler starts it after a successful code request.
     */
    private class MyCountDownTimer extends CountDownTimer
    {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            button_Code.setClickable(false);
            // The seconds shown use integer division, so 59500 ms left gives "重新发送 59s".
            // Unclickable state, grey text and grey background are reapplied on every tick.
            button_Code.setText("重新发送 "+millisUntilFinished/1000+"s");
            button_Code.setTextColor(getResources().getColor(R.color.yanzhengno));
            button_Code.setBackgroundResource(R.drawable.yuanjiao_yanzhengmabunengdain);

        }

        @Override
        public void onFinish() {
            // Restores the text colour, the background and clickability, so the user can request a
            // new code.
            button_Code.setText("重新发送");
            button_Code.setTextColor(getResources().getColor(R.color.yanzheng));
            button_Code.setBackgroundResource(R.drawable.yuanjiao_yanzhengma);
            button_Code.setClickable(true);
        }

    }

    /**
     * Filled by the submit branch of the click listener and read by Submit. The phone value is
     * also written by the code-button branch.
     */
    private String phone,code,pwd,name;

}
