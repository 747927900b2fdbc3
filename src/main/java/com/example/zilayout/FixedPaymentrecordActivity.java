/*
 * Lists the customer's "longPay" payment records and lets the user check and delete some of them.
 * onCreate reads custId from preferences and binds the views through initial, then PaymentRecord
 * fetches the records on a worker thread and posts what=1. The handler turns the JSON list into
 * mList, one map per record, and gives it to the adapter, or shows the empty-state layout. Tapping
 * a row opens FixedPaymentDetailsActivity with that row's id. Deleting joins the checked ids into
 * the id field and posts them; on success (what=2) the handler clears id and mList and fetches the
 * list again.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.JsonHelper;
import com.example.Util.MyToast;
import com.example.adapter.FixedPaymentListAdapter;
import com.cyrofen.ulifeshop.R;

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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FixedPaymentrecordActivity extends Activity {
	private TextView tvDelete;
	private ImageView imageCloss;
	private Button btnDelete;
	private RelativeLayout relative;
	private FixedPaymentListAdapter adapter;
	/**
	 * Rows in server order, one string map per record plus an "isCheck" flag; item clicks and
	 * btnOperateList both index into this list directly.
	 */
	private List<Map<String,String>> mList=new ArrayList<Map<String,String>>();
	private SharedPreferences sharepreferences;
	private SharedPreferences.Editor editor;
	private StickyListHeadersListView stickyListHeadersListView;
	/**
	 * true while the list is in edit mode; each toggle copies it into adapter.isCheck.
	 */
	private boolean flage = false;
	private String custId;
	/**
	 * payMentRecord and deletePayment hold the latest bodies written by the worker threads; the
	 * handler reads these fields rather than msg.obj.
	 */
	String payMentRecord;
	String deletePayment;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_fixedpaymentrecord);
		
		sharepreferences=this.getSharedPreferences("check", MODE_PRIVATE);
		  editor=sharepreferences.edit();
		  custId=sharepreferences.getString("synCustid", "");
		initial();
		PaymentRecord();
	}
	
	/**
	 * Created on the main thread, so both cases run on the main looper and may touch views; what=1
	 * carries the record list, what=2 the delete result.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject  obj=new JSONObject(payMentRecord);
					String result=obj.getString("result");	
					String content=obj.getString("content");
					if (result.equals("true")) {
						JSONArray jsonArray=obj.getJSONArray("list");
						// An empty list shows the empty-state layout and leaves the adapter
						// untouched.
						if (jsonArray.length()==0) {
							relative.setVisibility(View.VISIBLE);
						}else {
							for (int i = 0; i <jsonArray.length(); i++) {
								// A record missing any of these keys throws into the empty catch;
								// rows added before it stay in mList, but the adapter is not
								// updated.
								JSONObject subobj=jsonArray.getJSONObject(i);
								Map<String ,String > map=new HashMap<String,String>();
								map.put("product", subobj.getString("product"));
								map.put("id", subobj.getString("id"));
								map.put("payStatue", subobj.getString("payStatue"));
								map.put("months",subobj.getString("months"));
								map.put("accounts", subobj.getString("accounts"));
								map.put("createDate", subobj.getString("createDate"));
								map.put("carno", subobj.getString("carno"));
								map.put("payEndDate", subobj.getString("payEndDate"));
								// Kept as the string "false"; btnOperateList picks rows whose
								// value equals "true".
								map.put("isCheck", "false");
								mList.add(map);
							}
							// The adapter gets the filled list first, then is attached, so the
							// first layout pass already has rows.
							adapter.setBodyList(mList);
							stickyListHeadersListView.setAdapter(adapter);
						}
					}else {
						relative.setVisibility(View.VISIBLE);
						MyToast.showToast(FixedPaymentrecordActivity.this,content,
								Toast.LENGTH_SHORT, Toast.LENGTH_LONG,R.drawable.tanhao);
					}
				} catch (Exception e) {
					
				}
				break;
			case 2:
				try {
					JSONObject  obj=new JSONObject(deletePayment);
					String result=obj.getString("result");	
					String content=obj.getString("content");
					if (result.equals("true")) {
						adapter.notifyDataSetChanged();
						// id is reset so the next delete doesn't repeat the removed ids, and mList
						// is cleared because case 1 appends rather than replaces.
						id="";
						mList.clear();
						PaymentRecord();
						MyToast.showToast(FixedPaymentrecordActivity.this,content,
								Toast.LENGTH_SHORT, Toast.LENGTH_LONG,R.drawable.tanhao);
						
					}else {
						MyToast.showToast(FixedPaymentrecordActivity.this,content,
								Toast.LENGTH_SHORT, Toast.LENGTH_LONG,R.drawable.tanhao);
				
					}
				} catch (Exception e) {
					
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void initial() {
		relative = (RelativeLayout) findViewById(R.id.fixedpaymentrecord_zanwu);
		imageCloss = (ImageView) findViewById(R.id.fixedpaymentrecord_fanhui);
		btnDelete=(Button) findViewById(R.id.fixedpaymentrecord_button);
		tvDelete=(TextView) findViewById(R.id.fixedpaymentrecord_bianji);
		imageCloss.setOnClickListener(new listent());
		btnDelete.setOnClickListener(new listent());
		tvDelete.setOnClickListener(new listent());
		stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.fixedpaymentrecord_list);
		adapter = new FixedPaymentListAdapter(FixedPaymentrecordActivity.this);
		stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, so the list must be in the same order as the
				// adapter's rows.
				Intent intent=new Intent(FixedPaymentrecordActivity.this,FixedPaymentDetailsActivity.class);
				intent.putExtra("id", mList.get(position).get("id"));
				System.out.println("是谁-------------"+mList.get(position).get("id"));
				startActivity(intent);
			}
		});

	}
	
	private void PaymentRecord(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JsonHelper Json=new JsonHelper();
				String url ="https://api.example/car/payRecords.jhtml?payType=longPay&custId="+custId;
				// The message is posted whatever getHttpJson returns, unlike DeletePayment, which
				// posts only on status 200.
				payMentRecord=Json.getHttpJson(url);
				System.out.println("payMentRecord:"+ url);
				System.out.println("payMentRecord:"+ payMentRecord);
				Message msg=new Message();
				msg.obj=payMentRecord;
				msg.what=1;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void DeletePayment(){
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				try{
				    HttpClient client=new DefaultHttpClient();
				    HttpPost post=new HttpPost("https://api.example/car/deleteRecords.jhtml?");
				    List<NameValuePair> params = new ArrayList<NameValuePair>();  
				    // A comma-joined list from btnOperateList, for example "12,15".
				    params.add(new BasicNameValuePair("ids", id));
				    post.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
				    System.out.println("0000000+"+params);
				    System.out.println("0000000+"+"https://api.example/car/deleteRecords.jhtml?");
				    HttpResponse response=client.execute(post);
				    System.err.println("----****"+response.getStatusLine().getStatusCode());
				    // On any other status no message is sent, so the list stays as it was and id
				    // keeps its joined value.
				    if(response.getStatusLine().getStatusCode()==200){
				    	HttpEntity enitty=response.getEntity();
				    	deletePayment=EntityUtils.toString(enitty,"utf-8");
				    	System.out.println("seTtlementseTtlement++"+deletePayment);
				    	Message msg=new Message();
				    	msg.obj=deletePayment;
				    	msg.what=2;
				    	handler.sendMessage(msg);
				    }
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Checked record ids joined with commas; it is set back to "" only after a successful delete.
	 */
	String id="";
	/**
	 * Walks mList in order and appends each checked row's id to id. For example, rows 12
	 * (checked), 13 (unchecked) and 15 (checked) with id "" give "12,15". Because it appends to
	 * the current id, a value left from an earlier call is kept in front.
	 */
	public void btnOperateList() {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).get("isCheck").equals("true")) {
				if (id.equals("")) {
					id = mList.get(i).get("id");
				}else {
					id = id + "," +mList.get(i).get("id");
				}
			}
		}
		System.out.println("*******"+id);
	}

	/**
	 * One listener type for the back image, the edit toggle and the delete button; a separate
	 * instance is set on each, and onClick dispatches on the view id.
	 */
	class listent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fixedpaymentrecord_bianji:					
				// Each tap flips edit mode: the label text, adapter.isCheck and the delete
				// button's visibility change together, and the adapter redraws so check boxes
				// appear or hide.
				if (flage) {
					tvDelete.setText("编辑");
					flage = false;
					adapter.isCheck = flage;
					adapter.notifyDataSetChanged();
					btnDelete.setVisibility(View.GONE);
				}else {
					tvDelete.setText("完成");
					flage = true;
					adapter.isCheck = flage;
					adapter.notifyDataSetChanged();
					btnDelete.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.fixedpaymentrecord_button:
				// btnOperateList must finish before DeletePayment starts, since the worker thread
				// reads id when it builds the form.
				btnOperateList();
				DeletePayment();
				break;
			case R.id.fixedpaymentrecord_fanhui:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
}
