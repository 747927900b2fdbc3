/*
 * Shows the signed-in customer's temporarily parked cars and lets the user open, add or delete
 * them. onCreate reads custId from the "check" preferences, wires views in initial(), then
 * CarList() fetches on a background thread and sends message 1 to handler, which parses the JSON
 * into mList and rebuilds the adapter on the UI thread. A delete goes from long-click to confirm
 * dialog, then callBackByTel, DeleteCar and message 2, with carId and position passed through
 * fields. A runnable repeats the fetch every minute until onDestroy.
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

import com.example.Util.DialogManager;
import com.example.Util.JsonHelper;
import com.example.Util.MyToast;
import com.example.adapter.TemPoraryParkAdapter;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemporaryParkingActivity extends Activity implements DialogManager.ContactInterface
{
	private ImageView imageClose, imageRecord;
	private Button btnAdd;
	private String custId,carId;
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	private ListView listview;
	private RelativeLayout relativeLayout;
	String carList,deleteCar;
	/**
	 * Rows as string maps keyed by the JSON field names, shared by the adapter, both list
	 * listeners and handler; every change to it happens on the UI thread.
	 */
	private List<Map<String, String>> mList=new ArrayList<Map<String, String>>();
	private TemPoraryParkAdapter adapter;
	/**
	 * Only the value 1 is checked in onActivityResult.
	 */
	private int addRequestCode=1;
	private int detailRequestCode=2;
	private int position;
	private Handler handlerTime=new Handler();
	/**
	 * First posted on handlerTime in onCreate, it then reposts itself on handler every 60000 ms,
	 * so onDestroy removes it from both.
	 */
	private Runnable runnable = new Runnable(){
	    @Override
	    public void run()
	    {
	    update();
	    handler.postDelayed(this, 60000);
	    }

		void update()
	    {
	    	// handler only appends to mList, so clearing first keeps rows from doubling; notifying
	    	// at once stops the list view from showing rows that are gone.
	    	mList.clear();
	    	if (adapter!=null)
	    	{
	    		adapter.notifyDataSetChanged();
	    	}
	    	CarList();
	    }	
	    };
	    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporaryparking);
		sharepreferences =getSharedPreferences("check",
				MODE_PRIVATE);
		editor = sharepreferences.edit();
		custId=sharepreferences.getString("synCustid", "");
		initial();
		CarList();
		// The first timed refresh comes one minute after the immediate CarList call above.
		handlerTime.postDelayed(runnable, 60000);
	}

	private void initial()
	{
		imageClose = (ImageView) findViewById(R.id.temporarypark_fanhui);
		imageRecord = (ImageView) findViewById(R.id.temporarypark_jilu);
		btnAdd = (Button) findViewById(R.id.temporarypark_button);
		relativeLayout=(RelativeLayout) findViewById(R.id.temporarypark_relative_zanwu);
		listview = (ListView) findViewById(R.id.temporarypark_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only rows whose resultState is the string "true" open the detail screen; other
				// rows ignore taps.
				String state=mList.get(position).get("resultState");
				if (state.equals("true"))
				{
					Intent intent=new Intent(TemporaryParkingActivity.this, TemporaryVehicleInformationActivity.class);
					intent.putExtra("parkId", mList.get(position).get("parkId"));
					intent.putExtra("carId", mList.get(position).get("carId"));
					System.out.println("是谁-------------");
					startActivityForResult(intent, detailRequestCode);
				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Kept in fields because the delete runs later, after the dialog calls
				// callBackByTel; DeleteCar sends this carId and handler case 2 removes this
				// position.
				carId=mList.get(position).get("carId");
				TemporaryParkingActivity.this.position=position;
				DialogManager.showContactDialog(TemporaryParkingActivity.this, "确定删除这条车辆记录？", TemporaryParkingActivity.this);
				return true;
			}
		});
		imageClose.setOnClickListener(new listener());
		imageRecord.setOnClickListener(new listener());
		btnAdd.setOnClickListener(new listener());
		relativeLayout.setOnClickListener(new listener());
	}

	class listener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.temporarypark_fanhui:
				finish();
				break;
			case R.id.temporarypark_jilu:
				startActivity(new Intent(TemporaryParkingActivity.this, TemporaryPaymentrecordActivity.class));
				break;
			case R.id.temporarypark_button:
				Intent intent=new Intent(TemporaryParkingActivity.this, AddTemporaryCarActivity.class);
				startActivityForResult(intent, addRequestCode);
				break;
			// Tapping the empty-state view retries the fetch, clearing first because results are
			// appended.
			case R.id.temporarypark_relative_zanwu:
				mList.clear();
				CarList();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Called through the ContactInterface passed to the dialog on long-click; starts the delete
	 * for the stored carId.
	 */
	@Override
	public void callBackByTel()
	{
		DeleteCar();
	}
	@Override
	public void doBackByTel(int position)
	{
		
	}
	/**
	 * The reply is stored in the carList field, and handler parses that field rather than msg.obj.
	 */
	private void CarList()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				new JsonHelper();
				String url = "https://uhome.example"
						+ "/car/getCarTemporary.jhtml?custId="
						+ custId;
				carList = JsonHelper.getHttpJson(url);
				System.out.println("carListcarList:"+url);
				System.out.println("carListcarList:"+carList);
				Message msg = new Message();
				msg.obj = carList;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built on the UI thread with the activity, so handleMessage runs there and may touch views;
	 * what 1 is the list fetch, what 2 the delete.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				try
				{
					// Expects "result", "content" and "list"; getString throws on a missing key
					// and the catch only logs it.
					JSONObject json=new JSONObject(carList);
					String result=json.getString("result");
					String content=json.getString("content");
					if (result.equals("true"))
					{
						JSONArray jsonarray=json.getJSONArray("list");
						if (jsonarray.length()!=0)
						{
							for (int i = 0; i < jsonarray.length(); i++)
							{
								JSONObject jj=jsonarray.getJSONObject(i);
								Map<String,String> map=new HashMap<String,String>();
								map.put("sfstate",jj.getString("sfstate"));
								map.put("parkname",jj.getString("parkname"));
								map.put("carId",jj.getString("carId"));
								map.put("parkId",jj.getString("parkId"));
								map.put("carno",jj.getString("carno"));
								map.put("goouttime",jj.getString("goouttime"));
								map.put("stoptimes",jj.getString("stoptimes"));
								map.put("sfmoney",jj.getString("sfmoney"));
								map.put("cometime",jj.getString("cometime"));
								map.put("msg",jj.getString("msg"));
								map.put("resultState",jj.getString("resultState"));
								map.put("parkno",jj.getString("parkno"));
								mList.add(map);
							}
							// A new adapter is set on each successful load, and the empty-state
							// view is hidden once rows exist.
							adapter=new TemPoraryParkAdapter(TemporaryParkingActivity.this, mList);
							listview.setAdapter(adapter);
							if (relativeLayout.getVisibility()==View.VISIBLE)
							{
								relativeLayout.setVisibility(View.GONE);
							}
						}
						else 
						{
							relativeLayout.setVisibility(View.VISIBLE);
						}
						
					}
					else 
					{
						// A result other than "true" shows the empty state and the server's
						// content text as a toast.
						relativeLayout.setVisibility(View.VISIBLE);
						MyToast.showToast(TemporaryParkingActivity.this, content, 0, 1, R.drawable.tanhao);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 2:
				try
				{
					JSONObject json=new JSONObject(deleteCar);
					String result=json.getString("result");
					String content=json.getString("content");
					if (result.equals("true"))
					{
						// With two rows and position 1 saved, one row remains; the empty view
						// appears only when size reaches 0.
						mList.remove(position);
						adapter.notifyDataSetChanged();
						MyToast.showToast(TemporaryParkingActivity.this, content, 0, 1, R.drawable.tanhao);
						if (mList.size()==0)
						{
							relativeLayout.setVisibility(View.VISIBLE);
						}
					}
					else 
					{
						MyToast.showToast(TemporaryParkingActivity.this, content, 0, 1, R.drawable.tanhao);
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private void DeleteCar()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				new JsonHelper();
				String url = "https://uhome.example"
						+ "/car/deleteCars.jhtml?custId="
						+ custId+"&carId="+carId;
				// custId and carId go in the query string; the raw reply is kept in deleteCar for
				// handler case 2.
				deleteCar = JsonHelper.getHttpJson(url);
				System.out.println("deleteCardeleteCar:"+url);
				System.out.println("deleteCardeleteCar:"+deleteCar);
				Message msg = new Message();
				msg.obj = deleteCar;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}).start();
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add screen (request code 1) returning a non-empty "Refresh" extra reloads the
		// list; returns without data change nothing.
		if (requestCode==1 && data!=null)
		{
			String refresh=data.getStringExtra("Refresh");
			if (refresh!=null && !refresh.equals(""))
			{
				mList.clear();
				if (adapter!=null)
				{
					adapter.notifyDataSetChanged();
				}
				if (mList.size()==0)
				{
					CarList();
				}
			}
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		handlerTime.removeCallbacks(runnable);
		handler.removeCallbacks(runnable); //关闭定时器处理
	}
	
}
