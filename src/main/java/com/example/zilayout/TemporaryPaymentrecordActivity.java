/*
 * Lists the customer's short-stay parking payment records under sticky headers and lets the user
 * delete the ones they select. onCreate reads the customer id from the "check" preferences, binds
 * the views and fetches the records on a worker thread. The JSON response reaches the UI thread
 * through handler as message 1, which fills mList and attaches the adapter. The edit toggle puts
 * the adapter into check mode and shows the delete button, which joins the checked ids into the id
 * field and posts them. A successful reply (message 2) clears the list and fetches it again;
 * mList, id and the two response strings are shared between the worker threads and handler.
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
import com.example.adapter.TemporaryPaymentListAdapter;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TemporaryPaymentrecordActivity extends Activity {
	private StickyListHeadersListView stickyListHeadersListView;
	/**
	 * One map per record, holding its string fields plus an "isCheck" flag of "true" or "false";
	 * list positions are used as indexes into it.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private TemporaryPaymentListAdapter adapter;
	private Button btnDelete;// 删除按钮
	private TextView tvDelete;// 编辑
	/**
	 * True while the screen is in edit mode; it is copied into adapter.isCheck so rows show their
	 * check state.
	 */
	private boolean flage = false;// 判断是否显示删除按钮
	private RelativeLayout relative;
	private ImageView  imageCloss;
	

	private SharedPreferences sharepreferences ;
	private SharedPreferences.Editor editor ;
	private String  custId;
	/**
	 * Raw JSON body of the last record fetch, written on the worker thread and parsed by handler
	 * case 1.
	 */
	String  payMentRecord;
	String deletePayment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary_paymentrecord);
		sharepreferences = getSharedPreferences("check", MODE_PRIVATE);
		editor = sharepreferences.edit();
		// Falls back to an empty string when no id is stored, and that value is still sent to the
		// server.
		custId = sharepreferences.getString("synCustid", "");
		initial();
		PaymentRecord();
	}

	/**
	 * 绑定元素
	 */
	private void initial() {
		relative = (RelativeLayout) findViewById(R.id.temporarypaymentrecord_zanwu);
		imageCloss = (ImageView) findViewById(R.id.temporarypaymentrecord_fanhui);
		btnDelete = (Button) findViewById(R.id.temporarypaymentrecord_button);
		tvDelete = (TextView) findViewById(R.id.temporarypaymentrecord_bianji);
		imageCloss.setOnClickListener(new listent());
		btnDelete.setOnClickListener(new listent());
		tvDelete.setOnClickListener(new listent());
		stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.temporarypaymentrecord_list);
		adapter = new TemporaryPaymentListAdapter(this);
		stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				Intent intent = new Intent(TemporaryPaymentrecordActivity.this,TemporaryPaymentDetailsActivity.class);
				// The clicked row position indexes straight into mList, so the adapter's rows must
				// follow mList order.
				intent.putExtra("id", mList.get(position).get("id"));
				System.out.println("是谁-------------"+mList.get(position).get("id"));
				startActivity(intent);
			}
			
		});

	}
    
	/**
	 * 缴费记录
	 */
	private void PaymentRecord() {
		
		// The network call runs off the main thread, and the result goes back through handler
		// because views may only be touched on the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				JsonHelper jsonhelper = new JsonHelper();
				// custId is appended to the query string without encoding.
				String paymentrecordUrl = "https://api.example/car/payRecords.jhtml?payType=shortPay&custId="
						+ custId;
				payMentRecord = jsonhelper.getHttpJson(paymentrecordUrl);
				System.out.println("payMentRecord:"+paymentrecordUrl);
				System.out.println("payMentRecord:"+payMentRecord);

				Message message = new Message();
				message.obj = payMentRecord;
				message.what = 1;
				// what = 1 selects the record-parsing branch in handler.
				handler.sendMessage(message);
			}

		}).start();
	}
	
	/**
	 * 删除记录 
	 */
	private void DeletePayment(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://api.example/car/deleteRecords.jhtml?");
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Sends the comma-joined string built by btnOperateList, so that method has to
					// run first.
					params.add(new BasicNameValuePair("ids", id));

					UrlEncodedFormEntity urlentity = new UrlEncodedFormEntity(
							params, "utf-8");

					httppost.setEntity(urlentity);
					System.out.println("0000000+" + params);
					System.out.println("0000000+https://api.example/car/deleteRecords.jhtml?");
					HttpResponse httpResponse = httpclient.execute(httppost);
					System.err.println("----****"
							+ httpResponse.getStatusLine().getStatusCode());
					// Any status other than 200 sends no message, so the screen stays unchanged.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

						HttpEntity entity = httpResponse.getEntity();
						deletePayment = EntityUtils.toString(entity, "utf-8");
						System.out.println("seTtlementseTtlement++" + deletePayment);
						Message message = new Message();
						message.obj = deletePayment;
						message.what = 2;
						handler.sendMessage(message);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	
	  /**
	   * Holds the comma-joined ids of the checked records. It is reset to "" only in the success
	   * branch of message 2, so it builds on whatever it held before.
	   */
	  String id = "";
		/**
		 * 遍历所有选中的条目
		 */
		public void btnOperateList() {

			// Example: rows with ids 7, 8 and 9 where only 7 and 9 are checked produce id "7,9";
			// the first match sets id and each later match adds ",id".
			for (int j = 0; j < mList.size(); j++) {
				if (mList.get(j).get("isCheck").equals("true")) {
	                if(id.equals("")){
	                	id = mList.get(j).get("id");
	                }else{
	                	id =id+","+mList.get(j).get("id") ;
	                }

				}

			}
			System.out.println("*******"+id);

		}
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				JSONObject jsonobject;
				try {
					// Parses the field rather than msg.obj; it expects "result", "content" and, on
					// success, a "list" array.
					jsonobject = new JSONObject(payMentRecord);
					String resultretal = jsonobject.getString("result");
					String content = jsonobject.getString("content");
					if (resultretal.equals("true")) {
						JSONArray jsonarray = jsonobject
								.getJSONArray("list");
						// An empty list shows the "none" placeholder layout and leaves the adapter
						// unset.
						if (jsonarray.length() == 0) {
							relative.setVisibility(View.VISIBLE);
						} else {
							for (int i = 0; i < jsonarray.length(); i++) {

								JSONObject object = jsonarray.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("product", object.getString("product"));
								map.put("id", object.getString("id"));
								map.put("payStatue",object.getString("payStatue"));
								map.put("parkName", object.getString("parkName"));
								map.put("parkId", object.getString("parkId"));
								map.put("accounts", object.getString("accounts"));
								map.put("carno", object.getString("carno"));
                                map.put("comeTime", object.getString("comeTime"));
                                map.put("createDate", object.getString("createDate"));
                                map.put("parkno", object.getString("parkno"));
								// Every record starts unchecked, which also ensures the "isCheck"
								// lookup in btnOperateList never finds null.
								map.put("isCheck", "false");

								mList.add(map);
							}
							// Parsed rows are appended to mList, so it must be empty before each
							// fetch or records would appear twice.
							adapter.setBodyList(mList);
							stickyListHeadersListView.setAdapter(adapter);

						}

					} else {
						relative.setVisibility(View.VISIBLE);
						MyToast.showToast(
								TemporaryPaymentrecordActivity.this, content, Toast.LENGTH_SHORT,
								1,
								R.drawable.tanhao);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				JSONObject retal;
				try {
					retal = new JSONObject(deletePayment);
					String resultretal = retal.getString("result");
					String content = retal.getString("content");
					if (resultretal.equals("true")) {
						adapter.notifyDataSetChanged();
						// The order matters: id is cleared so the next delete starts fresh, and
						// mList is emptied before PaymentRecord refills it.
						id="";
						mList.clear();
						PaymentRecord();
						MyToast.showToast(TemporaryPaymentrecordActivity.this,
								content, Toast.LENGTH_SHORT,
								1,
								R.drawable.tanhao);
				
						
					}else{
						MyToast.showToast(TemporaryPaymentrecordActivity.this,
								content, Toast.LENGTH_SHORT,
								1,
								R.drawable.tanhao);
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	


	/**
	 * One listener class handles the back icon, the edit/done toggle and the delete button,
	 * switching on the view id.
	 */
	class listent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.temporarypaymentrecord_fanhui:
				TemporaryPaymentrecordActivity.this.finish();
				break;
			case R.id.temporarypaymentrecord_bianji:
				// Toggles edit mode: "编辑" (edit) hides the delete button and check boxes, and "完成"
				// (done) shows them.
				if (flage) {
					tvDelete.setText("编辑");
					flage = false;
					adapter.isCheck = flage;
					adapter.notifyDataSetChanged();
					btnDelete.setVisibility(View.GONE);
				} else {
					tvDelete.setText("完成");
					flage = true;
					adapter.isCheck = true;
					adapter.notifyDataSetChanged();
					btnDelete.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.temporarypaymentrecord_button:
				// 点击删除按钮后，收集所有选中条目的id并删除。
				btnOperateList();
				// DeletePayment reads id on its worker thread, so the ids have to be collected
				// before it starts.
				DeletePayment();

				break;

			default:
				break;
			}
		}

	}

}
