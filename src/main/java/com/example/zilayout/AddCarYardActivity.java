/*
 * Shows a parking-lot picker. On creation it reads the session and customer id from the "check"
 * preferences and requests this customer's lot list. A "true" response fills a tag flow with the
 * lots the user already has and a list with all lots, sorted by pinyin initial. Tapping either one
 * sets result code 2 with "carYard" and "carYardId" extras and finishes. The close icon and the
 * back key return both extras empty, which the caller reads as no choice.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.Util.AllCarYardHttpUtil;
import com.example.Util.CarYardMemberBean;
import com.example.Util.GetHeadPin;
import com.example.Util.MyToast;
import com.example.adapter.AllCarYardAdapter;
import com.example.adapter.TagCarYardAdapter;
import com.example.view.FlowTagLayout;
import com.example.view.Mylistview;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 添加固定车位 车场列表页
 */
public class AddCarYardActivity  extends Activity{
	FlowTagLayout flowTagLayout;
	TagCarYardAdapter tagCarYardAdapter;
	private AllCarYardAdapter adapter;
	/**
	 * Result code passed to setResult on every exit path of this screen.
	 */
	private int code = 2;
	private Mylistview listview;
	ImageView imgCloss;
	/**
	 * Replaced by the loaded response, so tag positions index straight into this list.
	 */
	private List<CarYardMemberBean.list> userCarYardList = new ArrayList<CarYardMemberBean.list>();  //用户已绑定车场；
	private List<CarYardMemberBean.listAll> allCarYardList = new ArrayList<CarYardMemberBean.listAll>(); //所有车场列表；
	private String sessionId;
	private String carYardList;	
	private String custId;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_addcaryard);
	
	 sharepreferences = getSharedPreferences("check",Activity.MODE_PRIVATE);
	 editor = sharepreferences.edit();
	 sessionId = sharepreferences.getString("sessionId","");
	 custId = sharepreferences.getString("synCustid","");
	  // initial must run before refreshTiyu, because the load callback writes into
	  // tagCarYardAdapter and listview, which initial creates.
	  initial();
	  refreshTiyu();
}
 private void initial() {
	 imgCloss = (ImageView) findViewById(R.id.addcaryard_fanhui);
	 imgCloss.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				Intent intent = new Intent();
				// Empty extras mean nothing was chosen; AddFixedCarActivity ignores an empty
				// "carYard".
				intent.putExtra("carYard", "");
				intent.putExtra("carYardId", "");
				setResult(code, intent);
				finish();
		}
	});
	 
	 //绑定车场列表；
	 flowTagLayout = (FlowTagLayout) findViewById(R.id.addcaryard_flowtag);
	  
	     tagCarYardAdapter = new TagCarYardAdapter(this);
	     flowTagLayout.setAdapter(tagCarYardAdapter);
	     //点击item回调
	     flowTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
	         @Override
	         public void onItemClick(FlowTagLayout parent, View view, int position) {
	        	 	// position indexes userCarYardList, the same list handed to tagCarYardAdapter
	        	 	// in refreshTiyu, so the tapped tag and the entry read here match.
	        	 	String carYard = userCarYardList.get(position).getParkname();
	        	 	String carYardId = userCarYardList.get(position).getId();
	        	 	Intent intent = new Intent();
					intent.putExtra("carYard", carYard);
					intent.putExtra("carYardId", carYardId);
					setResult(code, intent);
					finish();
	        	 	
	         }
	     }); 
	     
      //所有车场列表  ；
		listview = (Mylistview) findViewById(R.id.addcaryard_listview);
  		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				 
					// position indexes allCarYardList, the list object the adapter was built on.
					String carYard = allCarYardList.get(position).getParkname();
					String carYardId = allCarYardList.get(position).getId();
					Intent intent = new Intent();
					intent.putExtra("carYard", carYard);
					intent.putExtra("carYardId", carYardId);
					setResult(code, intent);
					finish();
				}
		});

    } 
 
 private void refreshTiyu(){
	 System.out.println("444444444444444");
	 // The request carries only custId; a missing preference sends it as an empty value.
	 String url = "https://carpark.example/car/findParkDownList.jhtml?custId="+custId;
     System.out.println("444444444444444"+url);
		AllCarYardHttpUtil.loadCarYardInfo(AddCarYardActivity.this, url, new AllCarYardHttpUtil.WeatherLoadListenercar() {
			@Override
			public void onCarYardLoadEnd(CarYardMemberBean car) {
				Log.i("TAG", car.toString());
				// Only the string "true" fills the views; otherwise the server's content text is
				// shown as a toast and both lists stay empty.
				if(car.getResult().equals("true")){
				  // 用户已绑定车场；
				   userCarYardList = car.getList();
				   tagCarYardAdapter.onlyAddAll(userCarYardList);
				   
				  
				  //所有车场列表；
				  allCarYardList = car.getListAll();
				  adapter = new AllCarYardAdapter(AddCarYardActivity.this, allCarYardList);
				  listview.setAdapter(adapter);
				  // Collections.sort is stable, so lots with the same initial keep their response
				  // order.
				  Collections.sort (allCarYardList, comparator);
				}else{
					String content = car.getContent();
					MyToast.showToast(AddCarYardActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}

			}
			

			// On a load failure nothing is shown and both lists stay empty.
			@Override
			public void chuCuo() {
			}
		});
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back behaves like the close icon and returns empty extras.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("carYard", "");
				intent.putExtra("carYardId", "");
				setResult(code, intent);
				finish();
			}
       	return super.onKeyDown(keyCode, event);
       }
   
 
 //车场按名称拼音首字母排序；
 Comparator comparator = new Comparator<CarYardMemberBean.listAll>() {
	@Override
	public int compare(CarYardMemberBean.listAll o1 , CarYardMemberBean.listAll o2) {
		GetHeadPin getHeadPin = new GetHeadPin();
		String city1 = getHeadPin.getPinYin(o1.getParkname()).substring(0, 1);  //拿到o1车场名拼音首字母
		GetHeadPin getHeadPin2 = new GetHeadPin();
		String city2 = getHeadPin2.getPinYin(o2.getParkname()).substring(0, 1);  //拿到o2车场名拼音首字母
				int flag = city1.compareTo(city2);//按照26个字母先后顺序排序
				if (flag == 0) {            //两个车场首字母相同；
					return city1.compareTo(city2);
				} else {
					return flag;
				}
			}
		};

}
