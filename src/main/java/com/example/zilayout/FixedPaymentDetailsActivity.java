/*
 * Shows the details of one payment bill, requested with payType "longPay". onCreate reads the
 * customer id stored under "synCustid" in the "check" preferences and the bill id from the
 * launching intent, binds the views, then starts a background POST to the billDetails endpoint.
 * The worker thread stores the response body in payMentDetails and posts a what=1 message. The
 * handler then parses that JSON on the main thread and fills the text views, or shows the server's
 * content text when result is not "true".
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class FixedPaymentDetailsActivity extends Activity{
	
	private ImageView imageCloss;
	private TextView tv_Money;
	private TextView tv_Pay;
	private TextView tv_Shuoming;
	private TextView tv_CarNo;
	private TextView tv_CarYard;
	private TextView tv_YanQi;
	private TextView tv_YouXiaoQi;
	private TextView tv_Time;
	private TextView tv_DingDan;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	private String custId;
	private String id;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fixedpaymentdetails);
		sharepreferences=this.getSharedPreferences("check", MODE_PRIVATE);
		  editor=sharepreferences.edit();
		  custId=sharepreferences.getString("synCustid", "");
		  // FixedPaymentrecordActivity puts the tapped row's id under this extra before starting
		  // this screen.
		  id=getIntent().getStringExtra("id");
		// initial has to run before PaymentDetails because the handler writes into the views it
		// binds.
		initial();
		PaymentDetails();
	}
	
	private void initial() {
		imageCloss = (ImageView) findViewById(R.id.fixedpaymentdetails_fanhui);
		imageCloss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_Money=(TextView) findViewById(R.id.fixedpaymentdetails_textmoney);
		tv_Pay=(TextView) findViewById(R.id.fixedpaymentdetails_fangshi);
		tv_Shuoming=(TextView) findViewById(R.id.fixedpaymentdetails_shuoming);
		tv_CarNo=(TextView) findViewById(R.id.fixedpaymentdetails_carno);
		tv_CarYard=(TextView) findViewById(R.id.fixedpaymentdetails_caryard);
		tv_YanQi=(TextView) findViewById(R.id.fixedpaymentdetails_yanqi);
		tv_YouXiaoQi=(TextView) findViewById(R.id.fixedpaymentdetails_youxiaoqi);
		tv_Time=(TextView) findViewById(R.id.fixedpaymentdetails_chuangjian);
		tv_DingDan=(TextView) findViewById(R.id.fixedpaymentdetails_dingdanhao);
		
	}

/**
 * The worker thread writes the response body here and the handler parses this field, not msg.obj;
 * both hold the same string.
 */
String payMentDetails;
	
	private void PaymentDetails(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
				    HttpClient client=new DefaultHttpClient();
				    HttpPost post=new HttpPost("https://api.example/car/billDetails.jhtml?");
				    List<NameValuePair> params = new ArrayList<NameValuePair>();  
				    params.add(new BasicNameValuePair("payType", "longPay"));
				    params.add(new BasicNameValuePair("id",id));
				    params.add(new BasicNameValuePair("custId", custId));
				    post.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
				    System.out.println("0000000+"+params);
				    System.out.println("0000000+"+"https://api.example/car/billDetails.jhtml?");
				    HttpResponse response=client.execute(post);
				    System.err.println("----****"+response.getStatusLine().getStatusCode());
				    // Only a 200 status posts a message; any other status, or an exception, leaves
				    // the views with their layout defaults.
				    if(response.getStatusLine().getStatusCode()==200){
				    	HttpEntity enitty=response.getEntity();
				    	payMentDetails=EntityUtils.toString(enitty,"utf-8");
				    	System.out.println("seTtlementseTtlement++"+payMentDetails);
				    	Message msg=new Message();
				    	msg.obj=payMentDetails;
				    	msg.what=1;
				    	handler.sendMessage(msg);
				    }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper, where views may be updated.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try{
					// A missing key or malformed JSON throws into the empty catch below, so
					// filling stops at the first field that fails and earlier views keep their new
					// text.
					JSONObject object = new JSONObject(payMentDetails);
					String result=object.getString("result");	
					String content=object.getString("content");
					// Android's JSONObject.getString turns a boolean into text, so both
					// "result":true and "result":"true" match here.
					if (result.equals("true")) {
						String money=(String) object.getString("accounts");
						// For example, accounts "120.00" is shown as "¥ 120.00".
						tv_Money.setText("¥ "+money);
						tv_Pay.setText(object.getString("payStyle"));
						tv_CarNo.setText(object.getString("carno"));
						tv_CarYard.setText(object.getString("parkName"));
						// For example, months "3" is shown as "3个月".
						tv_YanQi.setText(object.getString("months")+"个月");
						tv_YouXiaoQi.setText(object.getString("payEndDate"));
						tv_Time.setText(object.getString("createDate"));
						tv_DingDan.setText(object.getString("paymentOrder"));
						
					}else{
						MyToast.showToast(FixedPaymentDetailsActivity.this, content,
								Toast.LENGTH_SHORT, Toast.LENGTH_LONG,
								R.drawable.tanhao);
					}
		     }catch (Exception e) {
				 }
			}
		     super.handleMessage(msg);
		}
    };
	
	
}
