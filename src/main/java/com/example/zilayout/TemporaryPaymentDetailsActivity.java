/*
 * Shows the details of one temporary parking payment. onCreate reads custId from the "check"
 * preferences and the record id from the "id" intent extra, binds the nine text views, then
 * PaymentDetails() posts a form request on a background thread. On HTTP 200 the body is stored in
 * payMentDetails and message 1 is sent to handler, which fills the views on the UI thread or
 * toasts the server's message when result is not "true".
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TemporaryPaymentDetailsActivity extends Activity
{
	/**
	 * Filled in by handler from the same-named JSON fields; they keep their layout text until a
	 * successful reply arrives.
	 */
	private TextView tv_Money,tv_User,tv_DiDian,tv_CarNo,tv_ShiRu,tv_ShiChu,tv_LongTime,tv_Pay,tv_DingDan;
	private ImageView imageCloss;
	private String id,custId;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Written by the worker thread before it sends message 1, and read by handler, so the parse
	 * always sees the body that triggered it.
	 */
	String payMentDetails;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporarypaymentdetails);
		sharepreferences =getSharedPreferences("check",
				MODE_PRIVATE);
		editor = sharepreferences.edit();
		custId=sharepreferences.getString("synCustid", "");
		Intent intent=getIntent();
		// id must be set before PaymentDetails starts, since the worker thread reads the field
		// when it builds the form.
		id=intent.getStringExtra("id");
		initial();
		PaymentDetails();
	}
	private void initial()
	{
		imageCloss=(ImageView) findViewById(R.id.temporarypaymentdetails_fanhui);
		imageCloss.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		tv_Money=(TextView) findViewById(R.id.temporarypaymentdetails_textmoney);
		tv_User=(TextView) findViewById(R.id.temporarypaymentdetails_user);
		tv_CarNo=(TextView) findViewById(R.id.temporarypaymentdetails_carno);
		tv_DiDian=(TextView) findViewById(R.id.temporarypaymentdetails_didian);
		tv_ShiRu=(TextView) findViewById(R.id.temporarypaymentdetails_shiru);
		tv_ShiChu=(TextView) findViewById(R.id.temporarypaymentdetails_shichu);
		tv_LongTime=(TextView) findViewById(R.id.temporarypaymentdetails_longtime);
		tv_Pay=(TextView) findViewById(R.id.temporarypaymentdetails_pay);
		tv_DingDan=(TextView) findViewById(R.id.temporarypaymentdetails_dingdanhao);
	}
	private void PaymentDetails()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					HttpClient client=new DefaultHttpClient();
					String url="https://uhome.example/car/billDetails.jhtml?";
					HttpPost post=new HttpPost(url);
					List<NameValuePair> list=new ArrayList<NameValuePair>();
					// Sent as a URL-encoded UTF-8 form body: payType fixed to "shortPay" plus the
					// record id and custId.
					list.add(new BasicNameValuePair("payType","shortPay"));
					list.add(new BasicNameValuePair("id",id));
					list.add(new BasicNameValuePair("custId",custId));
					post.setEntity(new UrlEncodedFormEntity(list,"utf-8"));
					System.out.println("0000000+"+list);
					System.out.println("0000000+"+url);
					HttpResponse httpResponse=client.execute(post);
					System.err.println("----****"+httpResponse.getStatusLine().getStatusCode());
					// Any status other than 200 sends no message, so the screen keeps its
					// placeholders; network or encoding errors are only logged.
					if (httpResponse.getStatusLine().getStatusCode()==200)
					{
						HttpEntity httpEntity=httpResponse.getEntity();
						payMentDetails=EntityUtils.toString(httpEntity, "utf-8");
						System.out.println("seTtlementseTtlement++"+payMentDetails);
							Message msg=new Message();
							msg.obj=payMentDetails;
							msg.what=1;
							handler.sendMessage(msg);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	Handler handler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Runs on the UI thread because the handler is created with the activity, so setting
			// text here is allowed.
			if (msg.what==1)
			{
				try
				{
					JSONObject json=new JSONObject(payMentDetails);
					String result=json.getString("result");
					String content=json.getString("content");
					if (result.equals("true"))
					{
						String accounts=json.getString("accounts");
						// accounts is shown as received after a yuan sign, e.g. "12.5" becomes "¥
						// 12.5".
						tv_Money.setText("¥ "+accounts);
						tv_User.setText(json.getString("userName"));
						tv_DiDian.setText(json.getString("parkName"));
						tv_CarNo.setText(json.getString("carno"));
						tv_ShiRu.setText(json.getString("comeTime"));
						tv_ShiChu.setText(json.getString("goouttime"));
						tv_LongTime.setText(json.getString("stoptimes"));
						tv_Pay.setText(json.getString("payStyle"));
						tv_DingDan.setText(json.getString("paymentOrder"));
					}
					else 
					{
						// The server's content text explains the failure to the user.
						MyToast.showToast(TemporaryPaymentDetailsActivity.this, content, 0, 1, R.drawable.tanhao);
					}
					
				} catch (Exception e)
				{
				}
			}
			super.handleMessage(msg);
		};
	};
}
