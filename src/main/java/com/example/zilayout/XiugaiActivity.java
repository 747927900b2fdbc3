/*
 * Lets the user change their password. Three password fields are watched, so the submit button's
 * background and each field's clear and eye icons follow whether text is present. Clicks on every
 * icon and button go through one shared listener class that switches on the view id. A submit
 * click checks the three inputs locally, then XiuGai posts the session id and both passwords. The
 * network callback hands the raw body or a failure text to mHandler, which reads the reply and
 * re-enables the button on each outcome.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 修改密码的页面
 */
public class XiugaiActivity extends Activity {
	private EditText editOldPwd;//旧密码
	private EditText editNewPwd;// 新密码
	private EditText editOk;// 确认密码
	/**
	 * Each flag is true while its field is masked; the matching eye click flips it and swaps
	 * between the password and plain-text transformation, so flag and icon stay paired.
	 */
	private boolean isOldChecked = true,isNewChecked = true,isOkChecked = true;//眼睛
	private String jiu, xin, que;// 输入的内容
	/**
	 * Request parameters for XiuGai; filled just before the post and cleared in mHandler when a
	 * reply with what == 1 arrives, so the map never carries values from an earlier attempt.
	 */
	Map<String, String> params = new HashMap<String, String>();
	private String sessionId;
	private String TAG = "XiugaiActivity";
	private RelativeLayout imageview;
	private Button button;
	private ImageView imageOldClose,imageNewClose,imageOkClose;
	private ImageView imageOldEye,imageNewEye,imageOkEye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugai);
		// Falls back to an empty string when no session has been stored, and that value is sent
		// as-is in the request.
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		System.out.println("" + sessionId);
		initialUI();
	}

	private void initialUI() {
		imageview = (RelativeLayout) findViewById(R.id.xiugai_hui);// 返回键
		button = (Button) findViewById(R.id.xiugai_button);// 修改密码按钮
		editOldPwd = (EditText) findViewById(R.id.xiugai_edit1);//原密码
		editNewPwd = (EditText) findViewById(R.id.xiugai_edit2);//新密码
		editOk = (EditText) findViewById(R.id.xiugai_edit3);//重复密码
		imageOldClose = (ImageView) findViewById(R.id.xiugai_relative1_dele);//关闭
		imageNewClose = (ImageView) findViewById(R.id.xiugai_relative2_dele);//关闭
		imageOkClose = (ImageView) findViewById(R.id.xiugai_relative3_dele);//关闭
		imageOldEye = (ImageView) findViewById(R.id.xiugai_relative1_eye);//眼睛
		imageNewEye = (ImageView) findViewById(R.id.xiugai_relative2_eye);//眼睛
		imageOkEye = (ImageView) findViewById(R.id.xiugai_relative3_eye);//眼睛
		// Every clickable view gets its own listener instance, but all share the same id switch,
		// so a new view needs a new case there as well.
		imageview.setOnClickListener(new listener());
		button.setOnClickListener(new listener());
		imageOldClose.setOnClickListener(new listener());
		imageNewClose.setOnClickListener(new listener());
		imageOkClose.setOnClickListener(new listener());
		imageOldEye.setOnClickListener(new listener());
		imageNewEye.setOnClickListener(new listener());
		imageOkEye.setOnClickListener(new listener());
		setEdittext();
	}

	/**
	 * Each watcher recomputes the button background from all three fields, so the button reflects
	 * the combined state no matter which field changed.
	 */
	public void setEdittext() {
		// 旧密码
		editOldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String string2 = editNewPwd.getText().toString();
				String string = s.toString();
				String string3 = editOk.getText().toString();
				// Only the background changes here: the button stays clickable with the disabled
				// look, which is why onClick repeats the empty check. For example old "abc", new
				// "" and confirm "abc" give the disabled background.
				if (string.equals("") || string2.equals("")
						|| string3.equals("")) {
					button.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				} else {
					button.setBackgroundResource(R.drawable.yuanjiao);
				}
				// INVISIBLE rather than GONE keeps the icons' space in the row, so the layout does
				// not shift as text is typed or cleared.
				if (s.length() != 0) {
					imageOldClose.setVisibility(View.VISIBLE);
					imageOldEye.setVisibility(View.VISIBLE);
				} else {
					imageOldClose.setVisibility(View.INVISIBLE);
					imageOldEye.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 新密码
		editNewPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String string2 = editOldPwd.getText().toString();
				String string = s.toString();
				String string3 = editOk.getText().toString();
				if (string2.equals("") || string.equals("")
						|| string3.equals("")) {
					button.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				} else {
					button.setBackgroundResource(R.drawable.yuanjiao);
				}
				if (s.length() != 0) {
					imageNewClose.setVisibility(View.VISIBLE);
					imageNewEye.setVisibility(View.VISIBLE);
				} else {
					imageNewClose.setVisibility(View.INVISIBLE);
					imageNewEye.setVisibility(View.INVISIBLE);
				}
			}
		});
		// 确认密码
		editOk.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String string1 = editOldPwd.getText().toString();
				String string = s.toString();
				String string2 = editNewPwd.getText().toString();
				if (string1.equals("") || string2.equals("")
						|| string.equals("")) {
					button.setBackgroundResource(R.drawable.yuanjiaobukedianji);
				} else {
					button.setBackgroundResource(R.drawable.yuanjiao);
				}
				if (s.length() != 0) {
					imageOkClose.setVisibility(View.VISIBLE);
					imageOkEye.setVisibility(View.VISIBLE);
				} else {
					imageOkClose.setVisibility(View.INVISIBLE);
					imageOkEye.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Dispatches clicks by view id; the dele cases clear a field, which fires that field's watcher
	 * and so also hides its icons and resets the button background.
	 */
	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xiugai_button:// 确认修改
				// Disabled first so repeated taps cannot start a second request; each rejection
				// below re-enables it before leaving the switch.
				button.setClickable(false);
				jiu=editOldPwd.getText().toString();
				xin=editNewPwd.getText().toString();
				que=editOk.getText().toString();
				
				if(jiu.equals("")||xin.equals("")||que.equals("")) {
					MyToast.showToast(XiugaiActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					button.setClickable(true);
					break;
				}
				
				// Checks run in order and stop at the first failure: emptiness, match with the
				// confirmation, length, then difference from the old password. For example new
				// "abc12" with confirm "abc12" passes the match but fails the length check at 5
				// characters.
				if(xin.equals(que)){
				}else {
					MyToast.showToast(XiugaiActivity.this, "重复密码不一致", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					button.setClickable(true);
					break;
				}
				// Accepted new lengths are 6 to 15 characters inclusive; "abcdef" passes, while
				// any 16-character string is rejected by the next check.
				if(xin.length()<6) {
					MyToast.showToast(XiugaiActivity.this, "新密码不能小于6位", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					button.setClickable(true);
					break;
				}
				if(xin.length()>15) {
					MyToast.showToast(XiugaiActivity.this, "新密码不能大于16位", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					button.setClickable(true);
					break;
				}
				if(jiu.equals(xin)){
					MyToast.showToast(XiugaiActivity.this, "新密码不能与旧密码相同", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					button.setClickable(true);
					break;
				}
				XiuGai();
				
				
				break;
			case R.id.xiugai_hui: // 返回按钮
				finish();
				break;
			case R.id.xiugai_relative1_dele: // 第一个清除按钮
				editOldPwd.setText("");
				break;
			case R.id.xiugai_relative1_eye: //第一个眼睛按钮
				if (isOldChecked) {
					isOldChecked = false;
					imageOldEye.setImageResource(R.drawable.icon_eye);
					editOldPwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					isOldChecked = true;
					imageOldEye.setImageResource(R.drawable.icon_noeye);
					editOldPwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				break;
			case R.id.xiugai_relative2_dele: // 第二个清除按钮
				editNewPwd.setText("");
				break;
			case R.id.xiugai_relative2_eye: //第二个眼睛按钮
				if (isNewChecked) {
					isNewChecked = false;
					imageNewEye.setImageResource(R.drawable.icon_eye);
					editNewPwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					isNewChecked = true;
					imageNewEye.setImageResource(R.drawable.icon_noeye);
					editNewPwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				break;
			case R.id.xiugai_relative3_dele: // 第3个清除按钮
				editOk.setText("");
				break;
			case R.id.xiugai_relative3_eye: //第3个眼睛按钮
				if (isOkChecked) {
					isOkChecked = false;
					imageOkEye.setImageResource(R.drawable.icon_eye);
					editOk.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					isOkChecked = true;
					imageOkEye.setImageResource(R.drawable.icon_noeye);
					editOk.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
				break;
			default:
				break;
			}
		}
	}

	// 修改密码
	private void XiuGai() {

		// The session and both passwords go out as the post parameters, read from the fields
		// filled by the submit click.
		params.put("sessionId", sessionId);
		params.put("newPassword", xin);
		params.put("oldPassword", jiu);

		Log.d(TAG, "URLConstant: https://app.shop.example/member/modifyPwd.jhtml?");
		// Neither callback touches views; both only package a Message for mHandler, which does all
		// UI work.
		OkHttpJson.doPost("https://app.shop.example/member/modifyPwd.jhtml?", params, new okhttp3.Callback() {
			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message msg = Message.obtain();
				// The body is read fully into a String here. The failure path reuses what == 1
				// with a fixed text, so mHandler tells the two apart by comparing obj with that
				// text.
				msg.obj = arg1.body().string();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				Log.d(TAG, "onFailure: ");
				Message msg = Message.obtain();
				msg.obj = "网络异常，请重试";
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread creating the activity,
	 * the main thread, so handleMessage may update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				params.clear();
				// Only this network-failure branch dismisses the shared dialog before showing the
				// toast.
				if (msg.obj.equals("网络异常，请重试")) {
					button.setClickable(true);
					DialogManager.dialog.dismiss();
					MyToast.showToast(XiugaiActivity.this, "网络异常，请重试",
							Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					return;
				}
					try {
						Log.d(TAG, "msg.obj: " + msg.obj);
						// A parse error or a missing "type" or "content" key throws and lands in
						// the catch, which re-enables the button and shows a generic failure
						// toast.
						JSONObject object = new JSONObject((String) msg.obj);
						if (object.getString("type").equals("success")) {
							MyToast.showToast(XiugaiActivity.this, "修改密码成功!",
									Toast.LENGTH_SHORT, 2, 0);
							// On success, stores a marker under "thyj" and blanks "Mima" through
							// commit, then broadcasts the "SetUp" action to any receiver
							// registered for it before closing the screen.
							MyApp.editor.putString("thyj", "thyj");
							MyApp.editor.putString("Mima", "");
							MyApp.editor.commit();
							button.setClickable(true);
							Intent intent = new Intent();
							intent.setAction("SetUp");
							sendBroadcast(intent);
							finish();
						} else {
							String string = object.getString("content");
							MyToast.showToast(XiugaiActivity.this, string,
									Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
							button.setClickable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						button.setClickable(true);
						MyToast.showToast(XiugaiActivity.this,"修改密码失败，请联系客服",
								Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					}
			}

		}
	};
}
