/*
 * Adds a temporary car plate for the signed-in customer. The name and customer id come from the
 * "check" SharedPreferences; tapping the plate row starts AddCarNoActivity for a result, and the
 * returned plate is kept in carNo and shown. The button posts plateNumber and custId on a
 * background thread, and only a 200 response is handed to handler, which reads the JSON result and
 * content. On "true" the screen returns a Refresh extra of "Refresh" and finishes, while closing
 * or pressing back returns an empty Refresh.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class AddTemporaryCarActivity extends Activity{
	
	private RelativeLayout relativeLayoutCarNo;
	private EditText editText;
	private ImageView imageCloss;
	private Button button;
	private TextView tvName,tvCarNo;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	private String name,addCar,custId,phone;
	/**
	 * Used as the request code for AddCarNoActivity, which onActivityResult matches as case 1, and
	 * as the result code returned to this screen's caller.
	 */
	private int code = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtemporarycar);

		sharepreferences = getSharedPreferences("check", MODE_PRIVATE);
		editor = sharepreferences.edit();

		name=sharepreferences.getString("name", "");
		custId = sharepreferences.getString("synCustid", "");

        initial(); 
	}
	  private void initial() {
		tvName = (TextView) findViewById(R.id.addtemporcarcar_textname);
		tvCarNo = (TextView) findViewById(R.id.addtemporcarcar_textcarno);
		editText = (EditText) findViewById(R.id.addtemporcarcar_edit);
		tvName.setText(name);
		

		

		imageCloss=(ImageView) findViewById(R.id.addtemporcarcar_fanhui);
		relativeLayoutCarNo=(RelativeLayout) findViewById(R.id.addtemporcarcar_relative2);


		button=(Button) findViewById(R.id.addtemporcarcar_button);
		
		

		imageCloss.setOnClickListener(new listener());
		relativeLayoutCarNo.setOnClickListener(new listener());
		
		button.setOnClickListener(new listener());
	
	
	}
	  private void AddCar()
	  {		 

		  
          
	      // The request runs off the main thread; non-200 statuses and exceptions send no message,
	      // so handler is never called for them.
	      new Thread(new Runnable() {
	 			@SuppressWarnings("unchecked")
				@Override
	 			public void run() {
	 				try {
						HttpClient client=new DefaultHttpClient();
						HttpPost post=new HttpPost("https://uhome.example/car/newCarTemporary.jhtml?");
						List<NameValuePair> params=new ArrayList();
						params.add(new BasicNameValuePair("plateNumber",carNo));
						params.add(new BasicNameValuePair("custId", custId));
					
						post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
						System.out.println("0000000+"+params);
						System.out.println("0000000+https://uhome.example/car/newCarTemporary.jhtml?");
						HttpResponse resoponse=client.execute(post);
						System.err.println("----****"+resoponse.getStatusLine().getStatusCode());
						if (resoponse.getStatusLine().getStatusCode()==200) {
							
							HttpEntity entity=resoponse.getEntity();
							 // Stored in the field as well as msg.obj; handler parses the field.
							 addCar=EntityUtils.toString(entity, "utf-8");
							 System.out.println("seTtlementseTtlement++"+addCar);
							 Message msg=new Message();
								msg.obj=addCar;
								msg.what=1;
								handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
	 			}
	 		}).start();
	  }
		
		Handler handler=new Handler()
		{
			public void handleMessage(Message msg) {
				if (msg.what==1) {
					
					try {
						JSONObject jsonObject = new JSONObject(addCar);
						String result=jsonObject.getString("result");
						String content=jsonObject.getString("content");
						// result is compared as a string, so only the exact text "true" counts as
						// success.
						if (result.equals("true")) {
							MyToast.showToast(AddTemporaryCarActivity.this,content,
		    						Toast.LENGTH_SHORT,1,R.drawable.tanhao);
							Intent intent=new Intent();
							intent.putExtra("Refresh","Refresh");
							// The "Refresh" value distinguishes a successful add from the empty
							// value sent when the user leaves without adding.
							setResult(code, intent);
							finish();
						}else{
							MyToast.showToast(AddTemporaryCarActivity.this,content,
		    						Toast.LENGTH_SHORT,1,R.drawable.tanhao);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				super.handleMessage(msg);
			}
		};


	class listener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addtemporcarcar_fanhui:
				Intent intent=new Intent();
				// The empty Refresh marks a close without adding.
				intent.putExtra("Refresh", "");
				setResult(code, intent);
				finish();
				break;
				
			case R.id.addtemporcarcar_relative2:
				Intent intent2= new Intent(AddTemporaryCarActivity.this,AddCarNoActivity.class);
				startActivityForResult(intent2,code);
				
				break;
	
				
			case R.id.addtemporcarcar_button:
				
				// carNo stays "" until a plate comes back from AddCarNoActivity, so submitting
				// first shows a prompt instead of posting.
				if (carNo.equals("")) {
					MyToast.showToast(AddTemporaryCarActivity.this,"请添加车牌号",
    						Toast.LENGTH_SHORT,1,R.drawable.tanhao);
				}else{
					AddCar();
				}
				break;

			}

		}

	}
    String carNo="";
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			System.out.println("++++++++++"+requestCode+"000"+carNo);
			// The returned intent must carry a carNo extra; an empty value keeps the previously
			// chosen plate and its display.
			String no=data.getStringExtra("carNo");
			if (!no.equals("")) {
				carNo=no;
				tvCarNo.setText(carNo);
				tvCarNo.setTextColor(Color.BLACK);
			}
			break;
		}

	}

	  /**
	   * The back key returns an empty Refresh and closes the screen.
	   */
	  public boolean onKeyDown(int keyCode, KeyEvent event) { 
		  // The result is set before super handles the key, so the caller receives the same empty
		  // Refresh as the close button.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  Intent intent=new Intent();
			intent.putExtra("Refresh", "");
			setResult(code, intent);
			finish();
		  }
		  return super.onKeyDown(keyCode, event);
      }
	  
	
	    /**
	     * Matches 11-digit numbers whose first digits fall in the listed prefix groups followed by
	     * exactly eight digits, e.g. "13900000000" matches through 13[0-9].
	     */
	    public boolean isMobileNO(String phone) {  
	        String regex = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";

	        Pattern p = Pattern.compile(regex);  
	        Matcher m = p.matcher(phone);
	        return m.matches();   
	    }  

}
