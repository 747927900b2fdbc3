/*
 * Shows the current temporary parking charge for one car in one park and starts a payment for it.
 * onCreate reads the customer id and name from the "check" preferences, takes parkId and carId
 * from the launching intent, fetches the details and schedules a refresh every 60 seconds. Worker
 * threads send their JSON replies to handler: message 1 fills the text views, and message 2 takes
 * the returned order number, opens PaymentActivity and finishes this screen. Leaving by the back
 * icon or the back key sets result code 2, and onDestroy removes the refresh runnable from both
 * handlers.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TemporaryVehicleInformationActivity extends Activity {
	private ImageView img_Closs;
	private TextView tv_Name, tv_CarNo, tv_DiDian, tv_Time, tv_TingChe,
			tv_Money;
	private Button btn_Renew;
	private String custId, parkId, carId, userName;
	String temporaryCarNew, submit;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Result code returned to the caller whenever the user backs out of this screen.
	 */
	private int code = 2;
	private String payOrderNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporaryvehicleinformation);
		sharepreferences = getSharedPreferences("check", MODE_PRIVATE);
		editor = sharepreferences.edit();
		custId = sharepreferences.getString("synCustid", "");
		userName = sharepreferences.getString("name", "");
		parkId = getIntent().getStringExtra("parkId");
		carId = getIntent().getStringExtra("carId");

		initial();
		TemporaryCarNew();
		// The first refresh runs after 60 seconds. The runnable then reposts itself on handler,
		// not handlerTime, which is why onDestroy clears it from both.
		handlerTime.postDelayed(runnable, 60 * 1000);
	}

	private void initial() {
		tv_Name = (TextView) findViewById(R.id.temporaryvehicle_name);
		tv_CarNo = (TextView) findViewById(R.id.temporaryvehicle_carno);
		tv_DiDian = (TextView) findViewById(R.id.temporaryvehicle_didian);
		tv_Time = (TextView) findViewById(R.id.temporaryvehicle_time);
		tv_TingChe = (TextView) findViewById(R.id.temporaryvehicle_month);
		tv_Money = (TextView) findViewById(R.id.temporaryvehicle_money);

		img_Closs = (ImageView) findViewById(R.id.temporaryvehicle_fanhui);
		btn_Renew = (Button) findViewById(R.id.temporaryvehicle_button);
		img_Closs.setOnClickListener(new listener());
		btn_Renew.setOnClickListener(new listener());

	}

	class listener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.temporaryvehicle_fanhui:
				Intent intent = new Intent();
				setResult(code, intent);
				TemporaryVehicleInformationActivity.this.finish();
				break;
			case R.id.temporaryvehicle_button:
				Submit();
				break;

			default:
				break;
			}

		}

	}

	private void TemporaryCarNew() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// Posts custId, parkId and carId as a UTF-8 form; a null extra from the intent
					// is still added as a parameter.
					HttpPost httppost = new HttpPost("https://api.example/car/temporaryCars.jhtml?");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("custId", custId));
					params.add(new BasicNameValuePair("parkId", parkId));
					params.add(new BasicNameValuePair("carId", carId));

					UrlEncodedFormEntity urlentity = new UrlEncodedFormEntity(
							params, "utf-8");

					httppost.setEntity(urlentity);
					System.out.println("0000000+" + params);
					System.out.println("0000000+https://api.example/car/temporaryCars.jhtml?");
					HttpResponse httpResponse = httpclient.execute(httppost);
					System.err.println("----****"
							+ httpResponse.getStatusLine().getStatusCode());
					// Responses other than 200 produce no message, so the views keep their
					// previous values.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						HttpEntity entity = httpResponse.getEntity();
						temporaryCarNew = EntityUtils
								.toString(entity, "utf-8");
						System.out.println("seTtlementseTtlement++"
								+ temporaryCarNew);
						Message message = new Message();
						message.obj = temporaryCarNew;
						message.what = 1;
						handler.sendMessage(message);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void Submit() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					// Asks the server to create a payment order for this car and park; a
					// successful reply is handled as message 2.
					HttpPost httppost = new HttpPost("https://api.example/car/AccountmoneyWX_EX.jhtml?");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("carId", carId));
					params.add(new BasicNameValuePair("parkId", parkId));
					params.add(new BasicNameValuePair("custId", custId));

					UrlEncodedFormEntity urlentity = new UrlEncodedFormEntity(
							params, "utf-8");

					httppost.setEntity(urlentity);
					System.out.println("0000000+" + params);
					System.out.println("0000000+https://api.example/car/AccountmoneyWX_EX.jhtml?");
					HttpResponse httpResponse = httpclient.execute(httppost);
					System.err.println("----****"
							+ httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						HttpEntity entity = httpResponse.getEntity();
						submit = EntityUtils.toString(entity, "utf-8");
						System.out
								.println("seTtlementseTtlement++" + submit);
						Message message = new Message();
						message.obj = submit;
						message.what = 2;
						handler.sendMessage(message);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private Handler handlerTime = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick starts a new fetch thread, whose reply comes back as message 1 and
			// rewrites the views.
			this.update();
			handler.postDelayed(this, 60 * 1000);// 60秒钟执行一次.
		}

		void update() {
			TemporaryCarNew();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject json;
				try {
					json = new JSONObject(temporaryCarNew);
					String carRetal = json.getString("result");
					String content = json.getString("content");
					if (carRetal.equals("true")) {
						tv_Name.setText(userName);
						tv_CarNo.setText(json.getString("carno"));
						tv_DiDian.setText(json.getString("parkname"));
						tv_Time.setText(json.getString("cometime"));
						tv_TingChe.setText(json.getString("stoptimes"));

						// "sfmoney" is an integer string in hundredths. For example, "1999" / 100f
						// gives the float 19.9899997..., and BigDecimal rounds it half-up to 19.99
						// for display. "1250" is shown as "12.5" because the double's string form
						// drops the trailing zero. A non-integer value throws and is caught below,
						// after the other fields are already set.
						float b = Integer.valueOf(json.getString("sfmoney")) / (float) 100;
						BigDecimal bg = new BigDecimal(b);
						double f1 = bg.setScale(2, bg.ROUND_HALF_UP)
								.doubleValue();
						
						tv_Money.setText(f1 + "");
						
						
					}else{
						MyToast.showToast(TemporaryVehicleInformationActivity.this,
								content, Toast.LENGTH_SHORT,
								1,
								R.drawable.tanhao);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				JSONObject json1;
				try {
					json1 = new JSONObject(submit);
					String carRetal = json1.getString("result");
					String content = json1.getString("content");
					if (carRetal.equals("true")) {
						// The order number is passed on as "sn" with an empty "dingdan" extra.
						payOrderNum = json1.getString("payOrderNum");
						Intent intents = new Intent(TemporaryVehicleInformationActivity.this, PaymentActivity.class);
						intents.putExtra("sn",payOrderNum);
						intents.putExtra("dingdan", "");
						startActivity(intents);
						// Finishing here means going back from the payment screen skips this one.
						TemporaryVehicleInformationActivity.this.finish();
					}else{
						MyToast.showToast(TemporaryVehicleInformationActivity.this,
								content, Toast.LENGTH_SHORT,
								1,
								R.drawable.tanhao);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 监控/拦截fan回退/返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result code as the back icon before finishing; the event
		// is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent intent = new Intent();
		setResult(code, intent);
		TemporaryVehicleInformationActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The runnable may sit in either queue, because its first post uses handlerTime and later
		// posts use handler, so both are cleared.
		handlerTime.removeCallbacks(runnable);
		handler.removeCallbacks(runnable);
	}

}
