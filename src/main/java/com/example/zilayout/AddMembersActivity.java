/*
 * Lets a user pick an identity type and a validity period for a new house member, then requests a
 * QR code for that member from the server. The launching intent supplies the caller's identity,
 * name, building, house id and customer id. Two dropdown popups write the chosen role id into
 * invitationId and the end date into timeClassId; both start at the first option. The generate
 * button posts custId, houseId, identityType and endDate, and the OkHttp callback passes the body
 * or a fixed network-error text to handler as a what=1 message. handler parses the JSON on the
 * main thread and opens HouseQRcodeActivity on success or shows a toast otherwise.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.view.CustomDatePicker;
import com.example.view.CustomDatePicker.ResultHandler;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class AddMembersActivity extends Activity {
	private RelativeLayout relativeLayoutHui;
	private TextView textBuilding, textName, textIdentity, textTime;
	private PopupWindow popWin;
	private ListView menulistLeft;
	private Button btnGenerate;
	private RelativeLayout relative_identity, relative_identity2;
	private CustomDatePicker datePicker, timePicker;
	private View layoutLeft;
	private static String TAG = "AddMembersActivity";
	/**
	 * invitationId is sent as identityType and timeClassId as endDate; invitation and timeClass
	 * only hold the label last picked in each popup.
	 */
	private String identity, building, name, houseId, custId, invitation,
			timeClass, timeClassId, invitationId;
	/**
	 * listIdentity and listIdentityId are filled in the same loop, so a list position selects both
	 * the label and its id.
	 */
	private List<Map<String, String>> listIdentity = new ArrayList<Map<String, String>>(); // 身份
	private List<Map<String, String>> listTime = new ArrayList<Map<String, String>>(); // 日期
	private List<String> listIdentityId = new ArrayList<String>(); // 身份代号

	/**
	 * Owner role labels; each index pairs with the same index in identity1_Id.
	 */
	String[] identity1 = { "家人", "朋友", "租客", "装修负责人", "保姆", "司机" };

	String[] identity1_Id = { "family", "friend", "renter", "renovation",
			"nanny", "driver" };

	/**
	 * Non-owner role labels, the owner list without the first entry; each index pairs with
	 * identity2_Id.
	 */
	String[] identity2 = { "朋友", "租客", "装修负责人", "保姆", "司机" };

	String[] identity2_Id = { "friend", "renter", "renovation", "nanny",
			"driver" };

	String time, date;
	/**
	 * The validity popup's item handler compares the picked label with the first entry, so
	 * changing this text means changing that check.
	 */
	String[] strTime = { "永久有效", "自定义日期" };

	/**
	 * Reused on every generate tap; the four keys are overwritten each time rather than
	 * accumulated.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addmembers);

		// initial() calls equals on this value, so the launching intent must include the identity
		// extra.
		identity = this.getIntent().getStringExtra("identity");
		name = getIntent().getStringExtra("name");
		building = getIntent().getStringExtra("building");
		houseId = getIntent().getStringExtra("houseId");
		custId = getIntent().getStringExtra("custId");

		initial();
	}

	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.addmembers_fanhui);

		btnGenerate = (Button) findViewById(R.id.addmembers_shengcheng);

		textBuilding = (TextView) findViewById(R.id.addmembers_relative2_building);
		textName = (TextView) findViewById(R.id.addmembers_relative2_name);
		textIdentity = (TextView) findViewById(R.id.addmembers_spinner_text);
		textTime = (TextView) findViewById(R.id.addmembers_spinner_text2);

		textBuilding.setText(building);
		textName.setText(name);

		relative_identity = (RelativeLayout) findViewById(R.id.addmembers_spinner_relative);
		relative_identity2 = (RelativeLayout) findViewById(R.id.addmembers_spinner_relative2);

		relativeLayoutHui.setOnClickListener(new listener());

		btnGenerate.setOnClickListener(new listener());

		relative_identity.setOnClickListener(new listener());
		relative_identity2.setOnClickListener(new listener());

		// An "owner" caller gets six roles starting with family; any other value gets five
		// starting with friend, and the first one becomes the default selection.
		if (identity.equals("owner")) { // 业主身份

			textIdentity.setText(identity1[0]);
			invitationId = identity1_Id[0];

			for (int i = 0; i < identity1.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("identity", identity1[i]);

				listIdentityId.add(identity1_Id[i]);

				listIdentity.add(map);
			}
		} else {
			textIdentity.setText(identity2[0]);
			invitationId = identity2_Id[0];

			for (int i = 0; i < identity2.length; i++) {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("identity", identity2[i]);

				listIdentityId.add(identity2_Id[i]);

				listIdentity.add(map);
			}
		}

		// 日期
		for (int i = 0; i < strTime.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();

			map.put("time", strTime[i]);

			listTime.add(map);
		}

		// The default shown and sent is the permanent option, paired with the fixed end date
		// below.
		textTime.setText("永久有效");

		timeClassId = "2099-12-31 00:00:00";

		// The pattern has no time part, so the split below returns the whole string and date
		// equals time.
		time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
				.format(new Date());

		date = time.split(" ")[0];

		// The picker runs from today at 00:00 to 2099-12-31 23:59; its handler keeps only the date
		// part of the chosen value and appends " 23:59:59", so a picked day stays valid until the
		// end of that day.
		datePicker = new CustomDatePicker(this, "请选择日期",
				new ResultHandler() {

					@Override
					public void handle(String time) {
						String asData = time.split(" ")[0];
						textTime.setText(asData);
						timeClassId = time.split(" ")[0] + " 23:59:59";
					}
				}, time + " 00:00", "2099-12-31 23:59");

		datePicker.showSpecificTime(false); // 不显示时和分
		datePicker.setIsLoop(true); // 允许循环滚动
		datePicker.setDayIsLoop(true);
		datePicker.setMonIsLoop(true);
	}

	/**
	 * Created on the main thread with the activity, so messages sent from OkHttp's callback thread
	 * are handled where views and toasts may be used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 判断Msg.obj的值是否等于一样
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(AddMembersActivity.this, "网络异常，请重试",
							Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				} else {

					try {
						Log.d(TAG, "QRcode: " + (String) msg.obj);

						// A body lacking type, content or code makes getString throw; the catch
						// only prints the trace, so nothing is shown to the user.
						JSONObject jsonObject = new JSONObject((String) msg.obj);

						String type = jsonObject.getString("type");
						String content = jsonObject.getString("content");
						String code = jsonObject.getString("code");

						if (type.equals("success")) {
							Intent intent = new Intent(
									AddMembersActivity.this,
									HouseQRcodeActivity.class);
							intent.putExtra("content", content);
							intent.putExtra("code", code);
							startActivity(intent);
						} else {
							MyToast.showToast(AddMembersActivity.this, content,
									Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			super.handleMessage(msg);
		};
	};

	class listener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves all four clickable views, dispatched by view id.
			switch (v.getId()) {
			case R.id.addmembers_fanhui:
				finish();
				break;

			case R.id.addmembers_shengcheng:
				QRcode();
				break;

			case R.id.addmembers_spinner_relative:

				// A second tap while the popup is open closes it instead of building a new one.
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					return;
				}

				layoutLeft = getLayoutInflater().inflate(
						R.layout.pop_menulist, null);

				menulistLeft = (ListView) layoutLeft
						.findViewById(R.id.menulist);

				SimpleAdapter adapter = new SimpleAdapter(
						AddMembersActivity.this, listIdentity,
						R.layout.pop_menuitem, new String[] { "identity" },
						new int[] { R.id.menuitem });

				menulistLeft.setAdapter(adapter);
				menulistLeft.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position indexes both parallel lists, so the id and the displayed label
						// always come from the same role.
						invitationId = listIdentityId.get(position);

						invitation = listIdentity.get(position).get("identity");

						textIdentity.setText(invitation);

						if (popWin != null && popWin.isShowing()) {
							popWin.dismiss();
						}

					}
				});

				// Width is the label width plus 30 px; the height passed here is replaced by the
				// fixed 280 px set below.
				popWin = new PopupWindow(layoutLeft,
						textIdentity.getWidth() + 30, LayoutParams.WRAP_CONTENT);
				ColorDrawable colorDrawable = new ColorDrawable(
						Color.parseColor("#ffffff"));
				popWin.setBackgroundDrawable(colorDrawable);
				popWin.update();
				// 显示输入法
				popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popWin.setHeight(280);
				popWin.setTouchable(true);
				popWin.setOutsideTouchable(true);
				popWin.setFocusable(true);

				// The y offset centres the gap below the label within the row: e.g. a row bottom
				// of 200 and a label height of 40 give an offset of 80 under the label.
				int height = relative_identity.getBottom();

				popWin.showAsDropDown(textIdentity, 0,
						(height - textIdentity.getHeight()) / 2);

				// Closes the popup and consumes the event when a touch lands outside it.
				popWin.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popWin.dismiss();
							return true;
						}
						return false;
					}
				});
				break;

			case R.id.addmembers_spinner_relative2:

				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					return;
				}

				layoutLeft = getLayoutInflater().inflate(
						R.layout.pop_menulist, null);

				menulistLeft = (ListView) layoutLeft
						.findViewById(R.id.menulist);

				SimpleAdapter adapter2 = new SimpleAdapter(
						AddMembersActivity.this, listTime, R.layout.pop_menuitem,
						new String[] { "time" }, new int[] { R.id.menuitem });

				menulistLeft.setAdapter(adapter2);

				menulistLeft.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The permanent option resets the label and end date directly; any other
						// option opens the date picker, whose handler updates them instead.
						timeClass = listTime.get(position).get("time");
						if (timeClass.equals("永久有效")) {

							textTime.setText("永久有效");

							timeClassId = "2099-12-31 00:00:00";
						} else {
							// The picker opens at today's date.
							datePicker.show(date);
							System.out.println("----");
						}

						if (popWin != null && popWin.isShowing()) {
							popWin.dismiss();
						}

					}
				});

				popWin = new PopupWindow(layoutLeft,
						textTime.getWidth() + 30, LayoutParams.WRAP_CONTENT);
				ColorDrawable colorDrawable2 = new ColorDrawable(
						Color.parseColor("#ffffff"));
				popWin.setBackgroundDrawable(colorDrawable2);
				popWin.update();
				// 显示输入法
				popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popWin.setHeight(280);
				popWin.setTouchable(true);
				popWin.setOutsideTouchable(true);
				popWin.setFocusable(true);

				int xHeight = relative_identity2.getBottom();

				popWin.showAsDropDown(textTime, 0,
						(xHeight - textTime.getHeight()) / 2);

				popWin.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popWin.dismiss();
							return true;
						}
						return false;
					}
				});
				break;
			}

		}
	}

	// 生成二维码
	private void QRcode() {
		// custId 用户ID houseId 小区ID identityType 身份类型 endDate 结束日期
		params.put("custId", custId);
		// Values come from the intent extras and the current selections; nothing is validated
		// before sending.
		params.put("houseId", houseId);
		params.put("identityType", invitationId);
		params.put("endDate", timeClassId);

		String url = "https://uhome.example/house/addCode.jhtml?";

		Log.d(TAG, "QRcode: " + url);
		Log.d(TAG, "QRcode: " + params);

		// The request runs asynchronously; both callbacks forward a what=1 message to handler
		// instead of touching views from the network thread.
		OkHttpJson.doPost(url, params, new Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				// Any HTTP status reaches here, so the body, success or not, goes to handler for
				// JSON parsing.
				message.obj = response.body().string();
				message.what = 1;

				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure: ");

				DialogManager.dialog.dismiss();
				Message message = new Message();
				// handler recognises this exact text to tell a network failure apart from a server
				// body.
				message.obj = "网络异常，请重试";
				message.what = 1;

				handler.sendMessage(message);
			}
		});

	}

}
