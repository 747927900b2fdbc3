/*
 * Shows a monthly parking card's details, lets the user pick a renewal length, asks the server for
 * its price, submits the renewal and opens PaymentActivity with the returned order number. Each of
 * the three requests runs on its own worker thread, stores the response body in a field and posts
 * a Message (what 1, 2 or 3) to the handler, which parses the JSON on the main thread and updates
 * the views. The info reply fills list and monList, which the duration popup reads; choosing a row
 * sets months, which the price and submit requests send. sfmoney is set only by a successful price
 * reply, and Submit sends it as the amount.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月卡车辆信息
 */
public class FixedVehicleInformationActivity extends Activity{

private ImageView img_Closs;
private TextView tv_Name,tv_CarNo,tv_CarYard,tv_StartTime,tv_StopTime,tv_Month,tv_Duration;
private TextView tv_Money;
private RelativeLayout relativeLayout;
private Button btn_Renew;
//接收成功返回的信息   判断是否成功是否有数据返回
String fixedCarNew,carMoney,submit;
private SharedPreferences sharepreferences;
private SharedPreferences.Editor editor;
/**
 * custId comes from preferences, defaulting to an empty string; carno, parkId, carId and parkno
 * come from intent extras; sfmoney holds the price reply's amount in cents as a raw string.
 */
private String custId,carno,sfmoney,parkId,carId,parkno;//从本地读custId的
/**
 * An empty string means no duration has been chosen yet; the renew button checks this before
 * submitting.
 */
private String months = "";//需要发送给服务器的  月
private String monthsId;
/**
 * Sent on to PaymentActivity as the "sn" extra.
 */
private String payOrderNum;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_fixed_vehicle_information);
	// All preference reads in this screen use the private file named "check".
	sharepreferences = getSharedPreferences("check", MODE_PRIVATE);//获取本地存储数据
	editor = sharepreferences.edit();//获取编辑器
	custId = sharepreferences.getString("synCustid", "");
	carno = getIntent().getStringExtra("carno");
	parkId = getIntent().getStringExtra("parkId");
	carId = getIntent().getStringExtra("carId");
	// These fields must be set before FixedCarNew starts, because its worker thread reads them
	// when it builds the form; initial runs first so the views exist when the reply is written
	// into them.
	parkno = getIntent().getStringExtra("parkno");
	//初始化
	initial();
	//基本信息请求
	FixedCarNew();
}


/**
 * 初始化
 */
private void initial(){
	//初始化
	tv_Name = (TextView) findViewById(R.id.fixedvehicle_name);//用户名
	tv_CarNo = (TextView) findViewById(R.id.fixedvehicle_carno);//车牌号
	tv_CarYard = (TextView) findViewById(R.id.fixedvehicle_caryard);//车场
	tv_StartTime = (TextView) findViewById(R.id.fixedvehicle_starttime);//开始缴费时间
	tv_StopTime = (TextView) findViewById(R.id.fixedvehicle_stoptime);//结束缴费时间
	tv_Month = (TextView) findViewById(R.id.fixedvehicle_month);//月份
	tv_Money = (TextView) findViewById(R.id.fixedvehicle_money);//费用
	tv_Duration = (TextView) findViewById(R.id.fixedvehicle_spinner_text);//续费时长
	
	img_Closs = (ImageView) findViewById(R.id.fixedvehicle_fanhui);//返回键
	btn_Renew = (Button) findViewById(R.id.fixedvehicle_button);//续费按钮
	
	relativeLayout = (RelativeLayout) findViewById(R.id.fixedvehicle_spinner_relative);//弹出布局的位置
	
	//给返回键、续费按钮和时长选择设置监听器
	img_Closs.setOnClickListener(new listener());
	// Each of the three views gets its own instance of the same listener class, which picks its
	// action from the clicked view's id.
	btn_Renew.setOnClickListener(new listener());
	relativeLayout.setOnClickListener(new listener());
}


/**
 * 月卡基本信息
 */
private void FixedCarNew(){
	// The request runs off the main thread because Android rejects network calls on the UI thread.
	// It posts carno, custId, parkId and carId as a UTF-8 form; a non-200 status or any exception
	// is only printed, so the screen keeps its empty fields.
	Thread thread =new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://parking.example/car/carInfo.jhtml?");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("carno", carno));//车牌号
				nameValuePair.add(new BasicNameValuePair("custId", custId));//用户Id
				nameValuePair.add(new BasicNameValuePair("parkId", parkId));//车位Id
				nameValuePair.add(new BasicNameValuePair("carId", carId));//车辆Id
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
				System.out.println("0000000+"+nameValuePair);
				System.out.println("0000000+https://parking.example/car/carInfo.jhtml?");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.err.println("----****"+httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 得到返回的实体类信息
					HttpEntity httpEntity = httpResponse.getEntity();
					// 读取返回的Json字符串
					fixedCarNew = EntityUtils.toString(httpEntity,"utf-8");
					System.out.println("seTtlementseTtlement++" + fixedCarNew);
					Message message = new Message();
					message.obj = fixedCarNew;//服务器返回的信息
					message.what = 1;
					// The handler was created on the main thread, so this message is handled there
					// and can touch views.
					handler.sendMessage(message);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	thread.start();
}


/**
 * 判断价格
 */
private void CarMoney(){
	// Started from the duration popup after a row is picked; months is read when the thread runs,
	// so it carries the latest selection.
	Thread thread =new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://parking.example/car/OrderMonthCardDeferCS.jhtml?");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("carno", carno));//车牌号
				nameValuePair.add(new BasicNameValuePair("months", months));//续费月数
				nameValuePair.add(new BasicNameValuePair("parkno", parkno));//车场编号
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
				System.out.println("0000000+"+nameValuePair);
				System.out.println("0000000+https://parking.example/car/OrderMonthCardDeferCS.jhtml?");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.err.println("----****"+httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 得到返回的实体类信息
					HttpEntity httpEntity = httpResponse.getEntity();
					// 读取返回的Json字符串
					carMoney = EntityUtils.toString(httpEntity,"utf-8");
					System.out.println("seTtlementseTtlement++" + carMoney);
					Message message = new Message();
					message.obj = carMoney;//服务器返回的信息
					message.what = 2;
					handler.sendMessage(message);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	thread.start();
}

/**
 * 提交续费
 */
private void Submit(){
	// Only reached after the renew button confirms months is not empty.
	Thread thread =new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("https://parking.example/car/payMonthOrder.jhtml?");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("carId", carId));//车辆ID
				nameValuePair.add(new BasicNameValuePair("months", months));//续费时间
				nameValuePair.add(new BasicNameValuePair("parkId", parkId));//车位Id
				// This is the raw cents string from the price reply, not the rounded yuan value
				// shown on screen; it stays null until a price reply succeeds.
				nameValuePair.add(new BasicNameValuePair("monthMoney", sfmoney));//金额
				nameValuePair.add(new BasicNameValuePair("custId", custId));//custId
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "utf-8"));
				System.out.println("0000000+"+nameValuePair);
				System.out.println("0000000+https://parking.example/car/payMonthOrder.jhtml?");
				HttpResponse httpResponse = httpClient.execute(httpPost);
				System.err.println("----****"+httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 得到返回的实体类信息
					HttpEntity httpEntity = httpResponse.getEntity();
					// 读取返回的Json字符串
					submit = EntityUtils.toString(httpEntity,"utf-8");
					System.out.println("seTtlementseTtlement++" + submit);
					Message message = new Message();
					message.obj = submit;//服务器返回的信息
					message.what = 3;
					handler.sendMessage(message);
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	thread.start();
}


/**
 * 各种解析
 */
Handler handler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		// Each case parses the field written by the worker thread just before it sent the message;
		// msg.obj holds the same string.
		switch (msg.what) {
		case 1://月卡车辆信息
			try {
				JSONObject jsonObject = new JSONObject(fixedCarNew);
				// getString throws if a key is missing; the catch below swallows it and leaves the
				// screen unchanged.
				String result = jsonObject.getString("result");
				String content = jsonObject.getString("content");
				if(result.equals("true")){//返回真的时候有显示的数据
					tv_Name.setText(jsonObject.getString("userName"));
					tv_CarNo.setText(jsonObject.getString("carno"));
					tv_CarYard.setText(jsonObject.getString("parkname"));
					tv_StartTime.setText(jsonObject.getString("monthCardBeg"));
					tv_StopTime.setText(jsonObject.getString("monthCardEnd"));
					// The server sends cents as an integer string. For example "12345" becomes
					// 12345f, divided by 100 gives about 123.45, and rounding half up to two
					// places gives 123.45. Because the value is then shown as a double, "15000"
					// displays as 150.0, not 150.00.
					float  monthMoney = (Integer.valueOf(jsonObject.getString("monthMoney")));
					BigDecimal decimal = new BigDecimal((monthMoney/100));
					double  monthMoney1 =decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tv_Month.setText(monthMoney1+"");
					// Each entry becomes one popup row: the map holds monthsId and a label such as
					// "3个月", while monList keeps the bare "3" at the same index.
					JSONArray jsonArray = jsonObject.getJSONArray("listMonths");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("monthsId", jsonObject2.getString("monthsId"));
						String months = jsonObject2.getString("months");
						map.put("months",months+"个月");
						// list and monList grow together, so one popup position indexes both.
						monList.add(months);
						list.add(map);
					}
				
				}else {//返回为假的时候提示
					MyToast.showToast(FixedVehicleInformationActivity.this, content, 0, 1, R.drawable.tanhao);
				}
			} catch (Exception e) {
			}
	
			break;
			
		case 2://计算价格
			try {
				JSONObject jsonObject = new JSONObject(carMoney);
				String result = jsonObject.getString("result");
				String content = jsonObject.getString("content");
				if(result.equals("true")){//返回真的时候有显示的数据
					// Kept as cents for Submit; the screen shows yuan after the same
					// divide-and-round, e.g. "30000" displays as "¥ 300.0".
					sfmoney = jsonObject.getString("sfmoney");
					float  monthMoney = (Integer.valueOf(sfmoney));
					BigDecimal decimal = new BigDecimal((monthMoney/100));
					double  monthMoney1 =decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tv_Money.setText("\u00A5"+" "+monthMoney1);
				}else {//返回为假的时候提示
					MyToast.showToast(FixedVehicleInformationActivity.this, content, 0, 1, R.drawable.tanhao);
				}
			} catch (Exception e) {
			}
	
			break;
			
		case 3://提交续费提交
			try {
				JSONObject jsonObject = new JSONObject(submit);
				String result = jsonObject.getString("result");
				String content = jsonObject.getString("content");
				if(result.equals("true")){//返回真的时候有显示的数据
					// The order number goes to PaymentActivity with an empty "dingdan" extra, and
					// finish removes this screen from the back stack.
					payOrderNum = jsonObject.getString("payOrderNum");
					Intent intent=new Intent(FixedVehicleInformationActivity.this,PaymentActivity.class);//跳转到Payment界面
					intent.putExtra("sn", payOrderNum);
					intent.putExtra("dingdan","");
					startActivity(intent);
					finish();
				}else {//返回为假的时候提示
					MyToast.showToast(FixedVehicleInformationActivity.this, content, 0, 1, R.drawable.tanhao);
				}
			} catch (Exception e) {
			}
	
			break;

		default:
			break;
		}
		// Falls through to the base Handler after every case, including unknown what values.
		super.handleMessage(msg);
	}
	
};
//选择几个月
private PopupWindow popWin;
/**
 * The popup layout is inflated again, with a new adapter over the current list, every time the
 * popup opens.
 */
private View layoutLeft;
private ListView menulistLeft;
/**
 * Adapter data for the popup: each map's "months" label is shown in the row.
 */
List<Map<String, String>> list = new ArrayList<Map<String, String>>();
private List<String> monList = new ArrayList<String>();

/**
 * 点击事件
 *
 */
private int code =  2;
/**
 * Handles the back arrow, the renew button and the duration selector, which toggles the popup.
 */
class listener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fixedvehicle_fanhui://返回
			Intent intent = new Intent();
			// Returns result code 2 with an empty intent, the same result the hardware back key
			// gives.
			setResult(code, intent);
			finish();
			break;
			
		case R.id.fixedvehicle_button://续费
			// months is set only by picking a popup row, so submitting without a choice shows a
			// prompt instead.
			if(months.equals("")){
				MyToast.showToast(FixedVehicleInformationActivity.this, "请选择您要续费的时长", 0, 1, R.drawable.tanhao);
			}else {
				Submit();
			}
			break;
			
		case R.id.fixedvehicle_spinner_relative://spinner
			// A second tap on the selector while the popup is open closes it.
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
			} else {
				//获取弹出菜单的布局对象
				layoutLeft = getLayoutInflater().inflate(R.layout.pop_menulist, null);
				menulistLeft = (ListView) layoutLeft.findViewById(R.id.menulist);
				SimpleAdapter adapter = new SimpleAdapter(FixedVehicleInformationActivity.this, list, R.layout.pop_menuitem, new String[]{"months"}, new int[]{R.id.menuitem});
				menulistLeft.setAdapter(adapter);
				menulistLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// The tapped position reads the bare month count from monList and the id
						// from list, which rely on both being filled in the same order.
						months =  monList.get(position);
						monthsId = list.get(position).get("monthsId");
						tv_Duration.setText(months+"个月");
						tv_Duration.setTextColor(Color.BLACK);
						// Asks for a price only when the chosen count is not an empty string.
						if(!months.equals("")){
							CarMoney();//计算金额
						}
						if (popWin != null && popWin.isShowing()) {
							popWin.dismiss();
						}
						
					}

				
				});
				// 创建弹出窗口
				popWin = new PopupWindow(layoutLeft,tv_Duration.getWidth()+30,LayoutParams.WRAP_CONTENT);
				// 窗口背景
				ColorDrawable dw = new ColorDrawable(Color.WHITE);
				popWin.setBackgroundDrawable(dw);
				popWin.update();
				popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				// Fixes the height at 250 px, replacing the wrap-content height given when the
				// window was built.
				popWin.setHeight(250);
				popWin.setTouchable(true);
				popWin.setOutsideTouchable(true);
				popWin.setFocusable(true);
				// Vertical offset below tv_Duration is (layout bottom − text height) / 2; for a
				// bottom of 300 and a height of 60 that is 120 px.
				int mColorLine = relativeLayout.getBottom();
				int height2 = tv_Duration.getHeight();
				popWin.showAsDropDown(tv_Duration, 0, (mColorLine-height2)/2);			
				popWin.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Because the window is outside-touchable, a touch outside it arrives as
						// ACTION_OUTSIDE, which closes the popup and is consumed.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popWin.dismiss();
							return true;
						}
						return false;
					}
				});
			}
			break;


		default:
			break;
		}
	}
	
}

/**
 * 手机的退出键
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key sets result code 2 and finishes before the default back handling also runs.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent intent = new Intent();
		setResult(code, intent);
		finish();
	}
	return super.onKeyDown(keyCode, event);
}

}
