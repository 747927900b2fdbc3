/*
 * Binds a licence plate to a parking lot for the current customer. The two rows open
 * AddCarNoActivity (request 1) and AddCarYardActivity (request 2), and onActivityResult stores
 * their answers in carNo, carYard and carYardId. The finish button checks that both are set, then
 * AddCar posts them with custId on a background thread. The response string lands in addCar, and
 * handler parses it on the main thread. Close, back and a successful bind all finish with result
 * code 1, and the "Refresh" extra equals "Refresh" only after success.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * 添加固定车位
 */
public class AddFixedCarActivity  extends Activity{
	private RelativeLayout relativeLayoutCarNo,relativeLayoutCarChang;  //车牌号和  车场名称
	private TextView tvCarNo,tvCarChang,tvName;      //车牌号    Name  | 车场名称
	private Button button;         //完成
	private ImageView imageCloss;         //返回
	/**
	 * addCar holds the raw response body written by AddCar; name is the display name read from
	 * preferences.
	 */
	private String addCar,name;      // 添加之后返回数据
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	private String sessionId,custId;
	/**
	 * Serves both as the request code for the plate picker and as this screen's own result code.
	 */
	private int code = 1;   // 返回code标志  ---添加车牌号返回
	/**
	 * Request code for the lot picker; it matches case 2 in onActivityResult.
	 */
	private int code2 = 2;   // 返回code标志  ---添加车场返回
		
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_addcar);
	
	 sharepreferences = getSharedPreferences("check",Activity.MODE_PRIVATE);
	 editor = sharepreferences.edit();
	 sessionId = sharepreferences.getString("sessionId","");
	 name = sharepreferences.getString("name","");
	 custId = sharepreferences.getString("synCustid","");
	  initial();
}

private void initial() {
	imageCloss = (ImageView) findViewById(R.id.addcar_fanhui);
	
	relativeLayoutCarNo = (RelativeLayout) findViewById(R.id.addcar_relative2);
	relativeLayoutCarChang = (RelativeLayout) findViewById(R.id.addcar_relative3);
	
	tvCarNo = (TextView) findViewById(R.id.addcar_textcarno);
	tvCarChang = (TextView) findViewById(R.id.addcar_textcarchang);
	tvName = (TextView) findViewById(R.id.addcar_textname);      //name
	tvName.setText(name);
	
	button = (Button) findViewById(R.id.addcar_button);
	
	// A single listener class dispatches on the view id, and each view gets its own instance.
	imageCloss.setOnClickListener(new listener());
	relativeLayoutCarNo.setOnClickListener(new listener());
	relativeLayoutCarChang.setOnClickListener(new listener());
	button.setOnClickListener(new listener());
}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where toasts
	 * and finish are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {                         // 根据msg.what 的进行相应的操作
			case 1:
				try {
					// Reads the addCar field, which holds the same string as msg.obj. A body like
					// {"result":"true","content":"..."} shows content as a toast and finishes; a
					// missing key throws JSONException, which is caught below and leaves the
					// screen open.
					JSONObject jsonObject = new JSONObject(addCar);
					 String result = jsonObject.getString("result");
					 String content = jsonObject.getString("content");
					if (result.equals("true")) {
						MyToast.showToast(AddFixedCarActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);	
						//成功让刷新页面
							Intent intent = new Intent();
							// The value "Refresh" tells the caller to reload; close and back send
							// an empty string instead.
							intent.putExtra("Refresh", "Refresh");
							setResult(code, intent);
							finish();
					} else {
						MyToast.showToast(AddFixedCarActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void AddCar() {
    	 final String url ="https://carpark.example/car/newCarBind.jhtml?";		 //接口
		  // The request runs off the main thread because Android rejects network calls on the UI
		  // thread.
		  new Thread(new Runnable() {
			@Override
			public void run() {

				try{
					 //  请求HttpClient对象
					  HttpClient client=new DefaultHttpClient();  
					  //post请求
					  HttpPost post= new HttpPost(url); 
					  //储存数据
					NameValuePair name1=new BasicNameValuePair("carno", carNo);
					NameValuePair name3=new BasicNameValuePair("custId", custId);
					NameValuePair name4=new BasicNameValuePair("parkId", carYardId);  //车场ID
					
					//封装list集合
					 List<NameValuePair> list =new ArrayList<NameValuePair>();  
					 list.add(name1);  
					 list.add(name3);  
					 list.add(name4);
					// 将list集合的数据设置到封装实体类中
					UrlEncodedFormEntity entity =new UrlEncodedFormEntity(list,"utf-8");
					// 设置post请求的实体内容
					post.setEntity(entity); 
					System.out.println("0000000+"+list);
					System.out.println("0000000+"+url);
					 HttpResponse httpResponse=client.execute(post);
					// 从HttpResponse对象中取出数据
					 System.err.println("----****"+httpResponse.getStatusLine().getStatusCode());
					 int responsecode=httpResponse.getStatusLine().getStatusCode();
					// Only HTTP 200 reaches the handler; other statuses and exceptions end the
					// thread without a message, and the screen stays as it is.
					if(responsecode==200){
						HttpEntity httpEntity = httpResponse.getEntity();
							 addCar = EntityUtils.toString(httpEntity,"utf-8");
							 System.out.println("seTtlementseTtlement++"+addCar);
						Message msg=new Message();
								msg.obj=addCar;
								msg.what=1;
								handler.sendMessage(msg);//Message发送到消息队列中	
					}
				}catch(Exception e){
				      e.printStackTrace();
				}
			}   
	        }).start(); 
	 	}

 /**
  * An empty string means not yet chosen; the finish button checks for exactly that.
  */
 String carNo = "";
 String carYard = "";
 String carYardId = "";
 @Override
 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // Switches on the request code given to startActivityForResult, not on resultCode.
	 switch (requestCode) {
	case 1:
		 System.out.println("++++++++++"+requestCode+"000"+carNo);
		 String no = data.getStringExtra("carNo");
		 // The pickers return "" when closed without a choice, so an empty value keeps the
		 // previous plate.
		 if(!no.equals("")){
			 carNo = no;
			 tvCarNo.setText(carNo);
			 tvCarNo.setTextColor(Color.BLACK);
			
		}
		 break;
	case 2:
		 String yard = data.getStringExtra("carYard");
		 if(!yard.equals("")){
			 carYard = yard;
			 // carYardId is updated only together with a non-empty lot name, which keeps the name
			 // and id paired.
			 carYardId = data.getStringExtra("carYardId");
			 tvCarChang.setText(carYard);
			 tvCarChang.setTextColor(Color.BLACK);
		  }
		break;
	default:
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
}
 
 
 
 class listener implements View.OnClickListener
 {
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.addcar_fanhui:
			{
				Intent intent = new Intent();
				intent.putExtra("Refresh", "");
				setResult(code, intent);
				finish();
				break;
			}
		case R.id.addcar_relative2:           //车牌号
			{
				Intent intent = new Intent(AddFixedCarActivity.this,AddCarNoActivity.class);
				startActivityForResult(intent, code);
				break;
			}
		case R.id.addcar_relative3:      // 车场名称
			{
				Intent intent = new Intent(AddFixedCarActivity.this,AddCarYardActivity.class);
				startActivityForResult(intent, code2);
				break;
			}
		case R.id.addcar_button:      //完成
			{
				// The plate is checked first, so when both are missing only the plate prompt
				// appears.
				if(carNo.equals("")){
					MyToast.showToast(AddFixedCarActivity.this, "请添加车牌号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}else{
					if(carYard.equals("")){
						MyToast.showToast(AddFixedCarActivity.this, "请添加车场", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					}else{
						AddCar();
					}
					
				}
				break;
			}
		default:
			break;
		}

	}

 }

 
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back behaves like the close icon: it returns an empty "Refresh" extra so the caller
			// does not reload.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("Refresh", "");
				setResult(code, intent);
				finish();
			}
     	return super.onKeyDown(keyCode, event);
     }
 

}
