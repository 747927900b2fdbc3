/*
 * Shows a customer's registered cars, loaded as JSON from a remote service, and lets the user open
 * a car's details, delete a car after confirming, open the payment record screen, or add a car.
 * Each request runs on a new worker thread. The thread stores the raw reply in a field and posts a
 * message to handler, which parses it on the main thread and updates mList, the adapter and the
 * empty-state layout. Deleting takes several steps in order: a long press saves carId and
 * position, the dialog's confirm calls callBackByTel, DeleteCar runs, and handler case 2 removes
 * that saved row.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.JsonHelper;
import com.example.Util.MyToast;
import com.example.adapter.FixedParkAdapter;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FixedParkingActivity extends Activity implements DialogManager.ContactInterface {
ImageView imageClose, imageRecord;
Button btnAdd;
RelativeLayout relativeLayout;
ListView listview;
/**
 * Backs FixedParkAdapter; each map holds one car's string fields under the keys filled in handler
 * case 1, such as "carno", "carId" and "parkId".
 */
private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
private SharedPreferences sharepreferences;
private SharedPreferences.Editor editor;
/**
 * carList and deleteCar hold the raw reply text written by the worker threads and read again by
 * handler when the message arrives.
 */
String sessionId,custId,carList,deleteCar;
private String carId;
/**
 * Row index saved by the long-press listener so a successful delete reply removes the same row
 * from mList.
 */
private int position;
FixedParkAdapter adapter;
/**
 * Request codes: code launches the add-car screen and is handled in onActivityResult case 1, and
 * code2 launches the detail screen.
 */
private int code = 1,code2 = 2;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.activity_fixedparking);
	sharepreferences = getSharedPreferences("check", MODE_PRIVATE); 

	editor = sharepreferences.edit();//获取编辑器

	sessionId = sharepreferences.getString("sessionId", "");

	// custId, read from the "check" preferences, is sent with every request below.
	custId = sharepreferences.getString("synCustid", "");

	initial();
	CarList();
}

private void initial() {
	imageClose = (ImageView) findViewById(R.id.fixedpark_fanhui);
	imageRecord = (ImageView) findViewById(R.id.fixedpark_jilu);
	btnAdd = (Button) findViewById(R.id.fixedpark_button);
	relativeLayout = (RelativeLayout) findViewById(R.id.fixedpark_relative_zanwu);
	listview = (ListView) findViewById(R.id.fixedpark_listview);
	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Passes the tapped row's car and park fields so the detail screen can identify the
			// car.
			Intent it = new Intent(FixedParkingActivity.this,FixedVehicleInformationActivity.class);
			it.putExtra("carno", mList.get(position).get("carno"));
			it.putExtra("parkId", mList.get(position).get("parkId"));
			it.putExtra("carId",mList.get(position).get("carId"));
			it.putExtra("parkno",mList.get(position).get("parkno"));
			System.out.println("是谁-------------");
			startActivityForResult(it, code2);
		}
	});
	listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Saved in fields because the delete runs only later, after the user confirms in the
			// dialog, which then calls callBackByTel.
			carId = mList.get(position).get("carId");
			FixedParkingActivity.this.position = position;
			DialogManager.showContactDialog(FixedParkingActivity.this, "确定删除这条车辆记录？", FixedParkingActivity.this);
			// Returning true consumes the long press so the normal item click does not also fire.
			return true;
		}
	});
	imageClose.setOnClickListener(new listener());
	imageRecord.setOnClickListener(new listener());
	btnAdd.setOnClickListener(new listener());
	relativeLayout.setOnClickListener(new listener());

}
class listener implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fixedpark_fanhui:
			finish();
			break;
		case R.id.fixedpark_jilu:
			Intent i = new Intent(FixedParkingActivity.this,FixedPaymentrecordActivity.class);
			startActivity(i);
			break;
		case R.id.fixedpark_button:
			Intent in = new Intent(FixedParkingActivity.this,AddFixedCarActivity.class);
			startActivityForResult(in, code);
			break;
		case R.id.fixedpark_relative_zanwu:
			// Cleared before reloading because handler case 1 appends to mList without clearing
			// it, so skipping this would duplicate rows.
			mList.clear();
			CarList();
			break;
		default:
			break;
		}
	}
	
}
@Override
public void doBackByTel(int id) {

	
}

@Override
public void callBackByTel() {
	// Runs when the delete is confirmed and uses the carId and position saved by the long press.
	DeleteCar();
	
}
private void CarList(){
	// The request runs off the main thread, and the reply comes back through handler with what = 1
	// so that views are touched only on the main thread.
	new Thread(new Runnable() {

		@Override
		public void run() {
			JsonHelper json = new JsonHelper();
			String u = "https://api.example/car/getCarMoonCard.jhtml?"
					            + "custId=" + custId;
			carList = json.getHttpJson(u);
			System.out.println("carListcarList:" + u);
			System.out.println("carListcarList:" + carList);
			Message message = new Message();
			message.obj = carList;
			message.what = 1;
			handler.sendMessage(message);
		}
	}).start();
}
private void DeleteCar(){
	// Same pattern as CarList, posting what = 2, with custId and carId appended to the query
	// string.
	new Thread(new Runnable() {

		@Override
		public void run() {
			JsonHelper json = new JsonHelper();
			String u = "https://api.example/car/deleteCars.jhtml?custId=" + custId +"&carId=" + carId;
			deleteCar = json.getHttpJson(u);
			System.out.println("deleteCardeleteCar:" + u);
			System.out.println("deleteCardeleteCar:" + deleteCar);
			Message message = new Message();
			message.obj = deleteCar;
			message.what = 2;
			handler.sendMessage(message);
		}
	}).start();
}
Handler handler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			try {
				JSONObject obj = new JSONObject(carList);
				// Only the string "true" in "result" counts as success; any other value shows the
				// empty-state layout and the server's "content" text as a toast.
				if(obj.getString("result").equals("true")){
					JSONArray arr = obj.getJSONArray("list");
					// An empty "list" shows the empty-state layout and leaves the current adapter
					// as it is.
					if(arr.length() == 0){
						relativeLayout.setVisibility(View.VISIBLE);
					}else{
				
					for(int i = 0; i < arr.length(); i++){
						JSONObject json = arr.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						
						// getString throws on a missing key, and the catch below then stops the
						// loop, keeping the rows added so far in mList but setting no new adapter.
						hashMap.put("userId", json.getString("userId"));
						hashMap.put("custId", json.getString("custId"));
						hashMap.put("parkname", json.getString("parkname"));
						hashMap.put("parkId", json.getString("parkId"));
						hashMap.put("monthCardEnd", json.getString("monthCardEnd"));
						hashMap.put("carno", json.getString("carno"));
						hashMap.put("carId", json.getString("carId"));
						hashMap.put("noOverdue", json.getString("noOverdue"));
						hashMap.put("parkno", json.getString("parkno"));
						
						mList.add(hashMap);
					}
					// A new adapter is built on each successful load, always over the same mList
					// instance.
					adapter = new FixedParkAdapter(FixedParkingActivity.this, mList);
					listview.setAdapter(adapter);
					if (relativeLayout.getVisibility() == View.VISIBLE) {
						relativeLayout.setVisibility(View.GONE);
					}
					}
				}else{
					relativeLayout.setVisibility(View.VISIBLE);
					String content = obj.getString("content");
					MyToast.showToast(FixedParkingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				JSONObject obj = new JSONObject(deleteCar);
				String result = obj.getString("result");
				String content = obj.getString("content");
				if(result.equals("true")){
					// Removes by the index saved at long-press time; for example, long-pressing
					// the third row stores 2, so on success mList.remove(2) runs and
					// notifyDataSetChanged redraws the list.
					mList.remove(position);
					adapter.notifyDataSetChanged();
					MyToast.showToast(FixedParkingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
					// Deleting the last row shows the empty-state layout again.
					if(mList.size() == 0){
						relativeLayout.setVisibility(View.VISIBLE);
					}
				}else{
					MyToast.showToast(FixedParkingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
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
@Override
public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	
	// Only request code 1, the add-car screen, is acted on; results with other codes pass through
	// unchanged.
	switch (requestCode) {
	case 1:
		String refresh = intent.getStringExtra("Refresh");
		// A non-empty "Refresh" extra clears the list, notifies the adapter so the old rows vanish
		// at once, and then reloads the cars from the server.
		if (!refresh.equals("")) {
			mList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (mList.size() == 0) {
				CarList();
			}
		}
		break;
	
}
}

}
