/*
 * Resets an account password through an SMS code in two steps: a send button requests a code for
 * the entered phone number, then a submit button posts the phone, new password and code. Both
 * requests go through OkHttpJson.doPost with callbacks that never touch views; they wrap the reply
 * body, or a fixed network-error text, in a Message (what 1 for the code request, 2 for the reset)
 * and pass it to the handler field. The handler parses the JSON reply, shows a toast and updates
 * the buttons. Three text watchers keep the submit button's background and the clear/eye icons in
 * step with the fields. A 60-second countdown locks the send button after a code request the
 * handler accepts. The params map is filled by the request methods and emptied by the handler.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WangjiActivity extends Activity {
	private RelativeLayout relativeClose;
	private EditText editPhone,editNewMima,editYanZhengMa;
	private ImageView imageClose,imagePhoneClose,imageXianShi;
	private Button  faSong,dengLu;
	private MyCountDownTimer myCountDownTimer;
	/**
	 * True while the password field is masked; each tap on the eye icon flips it and swaps the
	 * transformation method to match.
	 */
	private boolean isChecked=true;
	private String TAG="WangjiActivity",shoujihao,xinmima,yanzhengma;
	
	/**
	 * Shared by both requests and emptied only in the handler, so keys put by one request stay in
	 * the map until a reply to either request is handled.
	 */
	private Map<String ,String> params = new HashMap<String ,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangji);
		initialUI();
	}
	private void  initialUI() {
		relativeClose=(RelativeLayout)findViewById(R.id.wangji_hui);
		editPhone=(EditText)findViewById(R.id.wangji_relative_editzhanghao);
		editNewMima=(EditText)findViewById(R.id.wangji_relative3_editmima);
		editYanZhengMa=(EditText)findViewById(R.id.wangji_relative_edityanzhengma);
		imageClose=(ImageView)findViewById(R.id.wangji_relative3_dele);
		imagePhoneClose=(ImageView)findViewById(R.id.wangji_relative1_dele);
		imageXianShi=(ImageView)findViewById(R.id.wangji_relative3_eye);
		faSong=(Button) findViewById(R.id.wangji_yanzheng);
		dengLu=(Button) findViewById(R.id.wangji_denglu);
		// 60000 ms in total, ticking every 1000 ms. It is only built here; the handler starts it
		// once the code request is accepted.
		myCountDownTimer = new MyCountDownTimer(60000, 1000);
		
		// A separate listener object per view, but each instance dispatches on the view id and
		// works on the same activity fields, so one class serves all six views.
		relativeClose.setOnClickListener( new listener());
		faSong.setOnClickListener( new listener());
		dengLu.setOnClickListener( new listener());
		imageClose.setOnClickListener( new listener());
		imageXianShi.setOnClickListener( new listener());
		imagePhoneClose.setOnClickListener( new listener());
		setEdittext();
	}
	public void setEdittext(){
		// Changes only the submit button's background, grey unless all three fields are non-empty;
		// clickability is not touched here, so onClick still validates every field.
		editNewMima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String a=editPhone.getText().toString();
				String b=s.toString();
				String c=editYanZhengMa.getText().toString();
				if(a.equals("")||b.equals("")||c.equals("")){
					dengLu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				}else {
					dengLu.setBackgroundResource(R.drawable.yuanjiao);
				}
				// The eye and clear icons show only while the password has text; INVISIBLE keeps
				// their layout space so the field does not shift.
				if(s.length()!=0){
					imageXianShi.setVisibility(View.VISIBLE);
					imageClose.setVisibility(View.VISIBLE);
				}else {
					imageXianShi.setVisibility(View.INVISIBLE);
					imageClose.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		// Same background rule as the password watcher, with the phone's own clear icon in place
		// of the password icons.
		editPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String a=s.toString();
				String b=editNewMima.getText().toString();
				String c=editYanZhengMa.getText().toString();
				if(a.equals("")||b.equals("")||c.equals("")){
					dengLu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				}else {
					dengLu.setBackgroundResource(R.drawable.yuanjiao);
				}
				if(s.length()!=0){
					imagePhoneClose.setVisibility(View.VISIBLE);
				}else {
					imagePhoneClose.setVisibility(View.INVISIBLE);
				}
				
			}

		});
		// Updates only the button background; the code field has no icons.
		editYanZhengMa.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String a=editPhone.getText().toString();
				String b=editNewMima.getText().toString();
				String c=s.toString();
				if(a.equals("")||b.equals("")||c.equals("")){
					dengLu.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				}else {
					dengLu.setBackgroundResource(R.drawable.yuanjiao);
				}
			}

		});
	}

	
	
	class listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wangji_hui:
				finish();
				break;
			case R.id.wangji_relative1_dele:
				// setText("") fires the phone watcher, which hides this clear icon and greys the
				// submit button.
				editPhone.setText("");
				break;
			case R.id.wangji_relative3_dele:
				editNewMima.setText("");
				break;
			case R.id.wangji_relative3_eye:
				if(isChecked) {
					isChecked = false;
					imageXianShi.setImageResource(R.drawable.icon_eye);
					editNewMima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

				}else{
					isChecked = true;
					imageXianShi.setImageResource(R.drawable.icon_noeye);
					editNewMima.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}	
				break;
			case R.id.wangji_yanzheng:
				shoujihao=editPhone.getText().toString();
				if (shoujihao.equals("")) {
					MyToast.showToast(WangjiActivity.this, "请输入手机号", 0, 1, R.drawable.tanhao);
				}else {
					// The regex needs a 1, then a digit from 3 to 9, then nine digits, 11 in all:
					// "13812345678" passes, while "12345678901" fails on its second digit.
					if(isMobileNO(shoujihao)&&shoujihao.length()>=11){
						yanzheng(shoujihao);
					}else {
						MyToast.showToast(WangjiActivity.this, "请输入正确的手机号", 0, 1, R.drawable.tanhao);
					}
				}
				
				break;
			case R.id.wangji_denglu:
				// Disabled before validating so repeated taps cannot send twice; every failing
				// check below turns it back on, and after a request is sent it stays off until the
				// handler handles the reply.
				dengLu.setClickable(false);
				shoujihao=editPhone.getText().toString();
				xinmima=editNewMima.getText().toString();
				yanzhengma=editYanZhengMa.getText().toString();
				if (shoujihao.equals("")) {
					MyToast.showToast(WangjiActivity.this, "请输入手机号", 0, 1, R.drawable.tanhao);
					dengLu.setClickable(true);
				}else {
					if(isMobileNO(shoujihao)&&shoujihao.length()>=11){
						if(xinmima.equals("")) {
							MyToast.showToast(WangjiActivity.this, "请输入新密码", 0, 1, R.drawable.tanhao);
							dengLu.setClickable(true);
						}else {
							// Accepted lengths run from 6 to 15: a 5-character password stops here
							// and a 16-character one stops at the next check.
							if(xinmima.length()<6){
								MyToast.showToast(WangjiActivity.this, "密码长度不可小于6位", 0, 2, 0);
								dengLu.setClickable(true);
							}else {
								if(xinmima.length()>15) {
									MyToast.showToast(WangjiActivity.this, "密码长度不可大于16位", 0, 2, 0);
									dengLu.setClickable(true);
								}
								else {
									if(yanzhengma.equals("")){
										MyToast.showToast(WangjiActivity.this, "请输入短信验证码", 0, 1, R.drawable.tanhao);
										dengLu.setClickable(true);
									}else {
										// Only a code of exactly 6 characters reaches tijiao.
										if(yanzhengma.length()<6||yanzhengma.length()>6){
											MyToast.showToast(WangjiActivity.this, "短信验证码为6位", 0, 1, R.drawable.tanhao);
											dengLu.setClickable(true);
										}
										else {
											tijiao(shoujihao, xinmima, yanzhengma);
										}
									}
								}
							}
						}
					}else {
						MyToast.showToast(WangjiActivity.this, "请输入正确的手机号", 0, 1, R.drawable.tanhao);
						dengLu.setClickable(true);
					}
				}
				break;
			default:
				break;
			}
			
		}
		
	}
	private class MyCountDownTimer extends CountDownTimer {  
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	// Re-applied on each tick while the countdown runs; the label shows whole seconds
        	// left, e.g. 59500 ms left gives 59500 / 1000 = 59.
        	faSong.setClickable(false);
        	faSong.setText("重新发送 " + millisUntilFinished / 1000
            		+ "s");  
        	faSong.setTextColor(getResources().getColor(
    				R.color.yanzhengno));
        	faSong.setBackgroundResource(R.drawable.yuanjiao_yanzhengmabunengdain);
        }  
        @Override  
        public void onFinish() {  
        	// Restores the text, colour and background changed by onTick and enables the button
        	// for another request.
        	faSong.setText("重新发送");
        	faSong.setTextColor(getResources().getColor(R.color.yanzheng));
        	faSong.setBackgroundResource(R.drawable.yuanjiao_yanzhengma);
        	faSong.setClickable(true);
        }  
    }  
	/**
	 * Created as a field while the activity is constructed, so handleMessage runs on that thread's
	 * looper, and the views can be updated here even though the callbacks below cannot.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				params.clear();
				// The callbacks' onFailure posts exactly this text, so comparing against it tells
				// a failed call apart from a server body.
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(WangjiActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					break;
				}else {
					try {
						String string=(String) msg.obj;
						Log.d(TAG, "onResponse: "+string);
						JSONObject object = new JSONObject(string);
						// getString throws when the key is missing, and the JSONObject constructor
						// throws on a body that is not JSON; both go to the catch below.
						String type=object.getString("type");
						if(type.equals("error")){
							String content=object.getString("content");
							MyToast.showToast(WangjiActivity.this, content, 0, 1, R.drawable.tanhao);
						}else {
							// Any type other than "error" counts as success and starts the lock on
							// the send button.
							myCountDownTimer.start();
							MyToast.showToast(WangjiActivity.this, "发送验证码成功!", 0, 1, R.drawable.duihao);
						}
					} catch (Exception e) {
						// A reply that cannot be parsed also starts the countdown, so the send
						// button is locked in this case too.
						myCountDownTimer.start();
						MyToast.showToast(WangjiActivity.this, "验证码发送失败，请联系客服", 0, 1, R.drawable.duihao);
						e.printStackTrace();
					}
				}
				break;
			case 2:
				params.clear();
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(WangjiActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
					// Every branch of this case re-enables the submit button disabled in onClick,
					// except a reply that throws something other than an Exception.
					dengLu.setClickable(true);
					break;
				}else {
					try {
						String string=(String) msg.obj;
						Log.d(TAG, "onResponse: "+string);
						JSONObject object = new JSONObject(string);
						String type=object.getString("type");
						if(type.equals("error")){
							String content=object.getString("content");
							MyToast.showToast(WangjiActivity.this, content, 0, 1, R.drawable.tanhao);
							dengLu.setClickable(true);
						}else {
							MyToast.showToast(WangjiActivity.this, "修改成功!", 0, 1, R.drawable.duihao);
							// A successful reset closes the screen; re-enabling the button after
							// finish only keeps the state consistent if the activity is still
							// shown.
							finish();
							dengLu.setClickable(true);
						}	
						
					} catch (Exception e) {
						MyToast.showToast(WangjiActivity.this, "修改失败，请联系客服", 0, 1, R.drawable.tanhao);
						dengLu.setClickable(true);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Puts the three values into the shared map and posts it; both callbacks use what 2, so the
	 * handler's second case handles the outcome.
	 */
	private void tijiao(String shoujihaoma,String password,String yanzhengma){
		params.put("mobile", shoujihaoma);
		params.put("validateCode", yanzhengma);
		params.put("password", password);
		OkHttpJson.doPost("https://app.shop.example/member/phonePwd.jhtml", params, new okhttp3.Callback() {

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
				// The whole body is read here on the callback thread, so the handler gets a plain
				// String it can compare and parse.
				msg.obj = response.body().string();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Adds only the phone number to the shared map; the callbacks tag their message with what 1
	 * for the handler's first case.
	 */
	private void yanzheng(String shoujihaoma){
		params.put("mobile", shoujihaoma);
		Log.d(TAG, "URLConstant: https://app.shop.example/validation/checkMobile.jhtml?");
		OkHttpJson.doPost("https://app.shop.example/validation/checkMobile.jhtml?", params, new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");
				Message msg = new Message();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = new Message();
				msg.obj = response.body().string();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * 正则表达式验证手机号
	 */
	public boolean isMobileNO(String mobiles) {
		// Anchored with ^ and $ and checked with matches(), so the whole string must fit; no
		// spaces, dashes or country prefix are allowed.
		Pattern p = Pattern.compile("^[1]([3-9])[0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
}
