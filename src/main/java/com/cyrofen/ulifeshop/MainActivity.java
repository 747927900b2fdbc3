/*
 * Main tab screen. On creation it reads the stored account and password and deletes any file whose
 * path was saved earlier. If no password is stored, it builds the four-page pager at once.
 * Otherwise it posts a login request and builds the pages only when the reply, passed through the
 * hand Handler, reports success; on failure it opens LoginActivity and finishes. Once built, the
 * radio group switches pages and the door image opens a screen chosen by the stored openDoorMode.
 * A receiver registered in onCreate switches tabs, shows a deletion dialog or finishes, and back
 * needs two presses within two seconds.
 */
package com.cyrofen.ulifeshop;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.Util.BaoCunTuPian;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.NoScrollViewPager;
import com.example.Util.OkHttpJson;
import com.example.adapter.MyFragmentPagerAdpater;
import com.example.app.MyApp;
import com.example.constant.DengLuShuJu;
import com.example.zhuye.GerenActivity;
import com.example.zhuye.LinLiActivity;
import com.example.zhuye.ServiceActivity;
import com.example.zhuye.ShouyeActivity;
import com.example.zilayout.BluetoothActivity;
import com.example.zilayout.ErweimaActivity;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class MainActivity extends FragmentActivity implements DialogManager.ContactInterface{
	// These views and fragments stay null until initialFragments runs, and setListener and
	// DynamicReceiver dereference them.
	GerenActivity geren = null;
	ShouyeActivity shouye = null;
	LinLiActivity wuye = null;
	ServiceActivity service = null;
	NoScrollViewPager viewpager_main = null;
	MyFragmentPagerAdpater adapter = null;
	
	RadioGroup radiogroup = null;
	RadioButton radioButton1 = null;
	RadioButton radioButton2 = null;
	RadioButton radioButton3 = null;
	RadioButton radioButton4 = null;
	ImageView imageKaiMen = null;
	
	// Static, so it is shared by every instance of this activity; exit() sets it and handler
	// clears it two seconds later.
	private static boolean isExit = false;
	boolean flag=false;
	
	private DynamicReceiver dynamicReceiver;
	private String TAG="MainActivity";
	private String Zhanghao;
	private String Mima;
	private String deviceNo;
	String host = "";
	String path = "";
	String queryString = "";
	String test1 = "";
	String test2 = "";
	
	private String openDoorMode;
	private String RegistrationID;
	// Reused by each QingQu call, which overwrites the same five keys.
	Map<String, String> params = new HashMap<String, String>();
	//腾讯分享
	private static final String APP_ID = "YOUR_QQ_APP_ID";
    public Tencent mTencent;	
   //腾讯分享结束
    ConnectivityManager manager;
	BaoCunTuPian baoCun;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Zhanghao = MyApp.sharepreferences.getString("Zhanghao", "");
		Mima = MyApp.sharepreferences.getString("Mima", "");
		mTencent=Tencent.createInstance(APP_ID, getApplicationContext());
		baoCun= new BaoCunTuPian(MainActivity.this);
		deviceNo = getMacAddr();
		RegistrationID=JPushInterface.getRegistrationID(this);
		String baoCunURL=MyApp.sharepreferences.getString("baoCunURL", "");
		// Empty or the literal text "null" means no file was saved, so nothing is deleted.
		if(!baoCunURL.equals("")&&!baoCunURL.equals("null")&&!baoCunURL.equals(null)){
			baoCun.deleteSingleFile(baoCunURL);
		}
		// Runs before the receiver is registered, so the login flow starts before any tab
		// broadcast can be handled.
		dengLu();
		flag=true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Login");
		intentFilter.addAction("Service");
		intentFilter.addAction("Linli");
		intentFilter.addAction("removeHouse");
		dynamicReceiver = new DynamicReceiver();
		registerReceiver(dynamicReceiver, intentFilter);
	}
	private void dengLu() {
		// An empty stored password means no automatic login, so the pages are built without a
		// network call.
		if(Mima.equals("")){
			initialFragments();
			setListener();
		}else{
			
			if(checkNetworkState()){
				// The loading dialog shown here is dismissed through DialogManager.dialog in the
				// hand and Login paths.
				DialogManager.showJiaZaiDialog(MainActivity.this, MainActivity.this);
				QingQu();
			}else{
				MyToast.showToast(MainActivity.this, "目前无网络可用", 0,2,0);
				Intent inte=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(inte);
				MainActivity.this.finish();
			}
		}	
		
	}
	 private boolean checkNetworkState() {
		    manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo returns null when there is no default network, and that case
		    // counts as offline.
		    if (manager.getActiveNetworkInfo() != null) {
		        return manager.getActiveNetworkInfo().isAvailable();
		    } else {
		        return false;
		    }
		}
	 
	 /**
     * 获取Mac地址
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used, and the first match returns.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface with no hardware address gives an empty string, not the
                // default value below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, so the bytes 0x0A
                    // and 0xFF build "0A:FF:". The trailing colon is then removed, giving "0A:FF".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ignored) {
        }
        // Returned when there is no wlan0 interface or when enumerating the interfaces throws.
        return "02:00:00:00:00:00";
    }
	// Sends the credentials, device address, platform and push registration id. The callbacks only
	// post messages to hand, which handles them on the thread that created it.
	public void QingQu() {
		params.put("username", Zhanghao);
		params.put("password", Mima);
		params.put("deviceNo", deviceNo);
		params.put("equipmentType", "android");
		params.put("registrationId", RegistrationID);
		Log.d(TAG, "onFailure: "+"https://app.shop-server.example/login/submit.jhtml");
		OkHttpJson.doPost("https://app.shop-server.example/login/submit.jhtml", params, new okhttp3.Callback() {

			@Override
			public void onFailure(Call arg0, IOException e) {
				Log.d(TAG, "onFailure: ");
				// Code 1 marks a transport failure with no body.
				hand.sendEmptyMessage(1);
			}

			@Override
			public void onResponse(Call arg0, Response arg1)
					throws IOException {
				Log.d(TAG, "onResponse: ");
				// The body is read to a string here, and code 2 carries the raw JSON text.
				String htmldata = arg1.body().string();
				Message qq = new Message();
				qq.obj = htmldata;
				qq.what = 2;
				hand.sendMessage(qq);
			}
		});
	}
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			// Code 2 goes to Login. Code 1 dismisses the loading dialog, shows a toast and sends
			// the user back to LoginActivity.
			if (msg.what == 2) {
				String Jsondata = (String) msg.obj;
				Login(Jsondata);
			}else if (msg.what == 1) {
				DialogManager.dialog.dismiss();
				MyToast.showToast(MainActivity.this, "网络异常，请重试", 0,2,0);
				Intent inte=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(inte);
				MainActivity.this.finish();
			}
			super.handleMessage(msg);

		}
	};
	// The reply must contain "type". On "success", DengLuShuJu.ShuJu stores the data and returns a
	// status: "2" builds the pages, "3" returns to LoginActivity, and "1" takes no action here.
	private void Login(String Jsondata) {
		try {
			Log.d(TAG, "Login: "+Jsondata);
			JSONObject js = new JSONObject(Jsondata);
			String type = js.getString("type");
			if (type.equals("success")) {
				//登录成功存储数据
				DengLuShuJu dengLuShuJu = new DengLuShuJu();
				String status=dengLuShuJu.ShuJu(js);
				Log.d(TAG, "Login: "+status);
				if(status.equals("1")){
					
				}else if(status.equals("2")){
					DialogManager.dialog.dismiss();
					initialFragments();
					setListener();
				}else if(status.equals("3")){
					DialogManager.dialog.dismiss();
					MyToast.showToast(MainActivity.this, "用户数据错误", 0,1,R.drawable.tanhao);
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent);
					MainActivity.this.finish();
				}
			} else {
				// A reply that is not a success is read for a "content" message, which is shown
				// before returning to LoginActivity.
				String content = js.getString("content");
				DialogManager.dialog.dismiss();
				MyToast.showToast(MainActivity.this, content, 0,2,0);
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
			}
		} catch (Exception e) {
			// Malformed JSON or a missing key ends here. The dialog is dismissed and a toast is
			// shown, but this activity stays open and builds no pages.
			e.printStackTrace();
			DialogManager.dialog.dismiss();
			MyToast.showToast(MainActivity.this, "账号密码错误！", 0,1,R.drawable.tanhao);
		}
	}
	
	// Must run after initialFragments, because it uses radiogroup and imageKaiMen.
	private void setListener() {
		//处理各个页面的点击事件
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each button to a page index (home 0, service 1, linli 2, geren 3), matching
				// the order used in initialFragments. Passing false switches pages without the
				// scroll animation.
				switch (checkedId) {
				case R.id.radiogroup_shouye_button:
					viewpager_main.setCurrentItem(0,false);
					break;
				case R.id.radiogroup_servicer_button:
					viewpager_main.setCurrentItem(1,false);
					break;
				case R.id.radiogroup_linli_button:
					viewpager_main.setCurrentItem(2,false);
					break;
				case R.id.radiogroup_geren_button:
					viewpager_main.setCurrentItem(3,false);
					break;
				}
				
			}
		});
		
		imageKaiMen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//根据开门方式进入对应页面
				openDoorMode = MyApp.sharepreferences.getString("openDoorMode", "");
				// Mode "1" opens ErweimaActivity, "2" opens BluetoothActivity, and "3" shows a
				// dialog whose choice comes back through doBackByTel. "0" or "null" shows a toast,
				// and any other value does nothing.
				if(openDoorMode.equals("1")){
					Intent intent = new Intent(MainActivity.this,ErweimaActivity.class);
					startActivity(intent);
				}else if(openDoorMode.equals("2")){
					Intent intent = new Intent(MainActivity.this,BluetoothActivity.class);
					startActivity(intent);
				}else if(openDoorMode.equals("3")){
					DialogManager.OpenDoorDialog(MainActivity.this, MainActivity.this);
				}else if(openDoorMode.equals("0")||openDoorMode.equals("null")||openDoorMode.equals(null)){
					MyToast.showToast(MainActivity.this, "暂无绑定房屋  请绑定", 0, 1, R.drawable.tanhao);
				}
				
			}
		});
			
	}

	private void initialFragments() {
		geren = new GerenActivity();
		shouye = new ShouyeActivity();
		service = new ServiceActivity();
		wuye = new LinLiActivity();
		
		viewpager_main = (NoScrollViewPager)findViewById(R.id.viewpager_main);
		radiogroup = (RadioGroup)findViewById(R.id.radiogroup_bottom);
		radioButton1 = (RadioButton)findViewById(R.id.radiogroup_shouye_button);
		radioButton2 = (RadioButton)findViewById(R.id.radiogroup_servicer_button);
		radioButton3 = (RadioButton)findViewById(R.id.radiogroup_linli_button);
		radioButton4 = (RadioButton)findViewById(R.id.radiogroup_geren_button);
		imageKaiMen = (ImageView)findViewById(R.id.radiogroup_kaimen);
		// The order of the addFragment calls fixes the page indices used by the radio listener and
		// DynamicReceiver.
		adapter = new MyFragmentPagerAdpater(getSupportFragmentManager());
		adapter.addFragment(shouye);
		adapter.addFragment(service);
		adapter.addFragment(wuye);
		adapter.addFragment(geren);
		viewpager_main.setAdapter(adapter);
		viewpager_main.setCurrentItem(0);		
		// With four pages, a limit of 4 keeps every page attached, so switching tabs does not
		// recreate them.
		viewpager_main.setOffscreenPageLimit(4);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Back is handled by exit() instead of the default behaviour, which would finish the
		// activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void exit() {
		// The first press sets the flag and schedules its reset after 2000 ms; a second press
		// within that window finishes the activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出优家助手",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();			
		}
	}
	
	@Override
	public void callBackByTel() {
		// Finishing and then starting a new MainActivity runs onCreate again, including the
		// stored-credential login.
		finish();
		Intent intent = new Intent(MainActivity.this,MainActivity.class);
		startActivity(intent);
		
	}

	@SuppressLint("NewApi")
	@Override
	public void doBackByTel(int number) {
		// 1 opens BluetoothActivity and 2 opens ErweimaActivity; any other number is ignored.
		if(number==1){
			Intent intent2 = new Intent(MainActivity.this,BluetoothActivity.class);
			startActivity(intent2);
		}else if(number==2){
			Intent intent2 = new Intent(MainActivity.this,ErweimaActivity.class);
			startActivity(intent2);
		}
	}
	
	
	/**
	 * 用于接收登录界面和登录之后发送的广播，进入其他界面
	 */ 
	class DynamicReceiver extends BroadcastReceiver {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the four actions in onCreate's filter arrive here, so the final else branch is
			// reached by "Login".
			String action = intent.getAction();
			if (action.equals("Service")) {//广播打开服务界面
				// Moves the page and also checks the matching button, keeping the bottom bar in
				// step with the pager.
				viewpager_main.setCurrentItem(1);
				radiogroup.check(R.id.radiogroup_servicer_button);
			} else if (action.equals("Linli")) {//广播打开邻里界面
				viewpager_main.setCurrentItem(2);
				radiogroup.check(R.id.radiogroup_linli_button);
			} else if (action.equals("removeHouse")) {
				// The "remove" extra is passed unchanged to the deletion dialog.
				String removeNumber = intent.getStringExtra("remove");
				DialogManager.showShanChuDialog(MainActivity.this,removeNumber, MainActivity.this);
				
			}
			else {//其他广播（如Login）结束MainActivity
				System.out.println("版本号版本号版本号版本号:");
				MainActivity.this.finish();
			}
		}
	}
	
   //这个handler用来设置返回键要不要被点击两次
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			 //true表示每点一次退出键，程序都会进入此handler,并设置一个msg,在这里接收，
			 //然后将变量变为false重置
			isExit=false;
		}
		
	};

	//腾讯分享复写的回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mTencent != null){	
			// Passes the result to the Tencent instance so its share callbacks can complete.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		String baoCunURL=MyApp.sharepreferences.getString("baoCunURL", "");
		System.out.println("************12kl");
		// After any activity result, the saved file is deleted and its key is cleared, so onCreate
		// will not try to delete it again. commit writes the change before returning.
		if(!baoCunURL.equals("")){
			baoCun.deleteSingleFile(baoCunURL);
			MyApp.editor.putString("baoCunURL", "");
			MyApp.editor.commit();
		}
	}
	
}
