/*
 * Shows a paged list of the user's exchange records, fetched from the server with the stored
 * session id and a lastId cursor. ShuJu sends the GET, and its OkHttp callback forwards either the
 * response body or a fixed network-error string to handler as message 1. handler parses the JSON
 * on the main thread and appends rows to mList. Pull-down resets the cursor and the list before
 * fetching again, while pull-up asks for the records after the last loaded id. isPull and lastId
 * are shared by the refresh listener and handler: they decide when to end the refresh animation
 * and whether an empty page means no records or no more records.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.DuihuanjiluAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuihuanJiluActivity extends Activity {

	private static String TAG = "DuihuanJiluActivity";
	private RelativeLayout relativeLayoutHui;
	private Mylistview listview;
	private ImageView imageZanWu;
	/**
	 * Holds every page loaded so far; each map has integral, createDate, id and the first order
	 * item's name.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private DuihuanjiluAdapter adapter;
	private PullToRefreshScrollView scrollView;
	/**
	 * Set by the first pull gesture so handler knows to call onRefreshComplete; the initial load
	 * from onCreate leaves it false.
	 */
	private boolean isPull = false;
	/**
	 * Paging cursor: "0" asks for the first page, and after each page it holds the id of that
	 * page's last order.
	 */
	private String lastId = "0";
	String sessionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duihuanjilu);
		sessionId = MyApp.sharepreferences.getString("sessionId", "");
		initial();
		ShuJu();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch views
	 * with data posted from the OkHttp callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The failure callback sends exactly this string, so it serves as the marker for a
				// failed request rather than a response body.
				if (msg.obj.equals("网络异常，请重试")) {
					MyToast.showToast(DuihuanJiluActivity.this, "网络异常，请重试", 0, 1,
							R.drawable.tanhao);
					if (isPull) {
						scrollView.onRefreshComplete();
					}
				} else {
					try {
						String shuju = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + shuju);
						JSONObject object = new JSONObject(shuju);
						String type = object.getString("type");
						if (type.equals("success")) {
							JSONArray orders = object.getJSONArray("orders");
							if (orders.length() == 0) {
								// An empty page at cursor "0" means the user has no records, so
								// the placeholder image is shown; an empty later page only means
								// the end was reached.
								if (lastId.equals("0")) {
									imageZanWu.setVisibility(View.VISIBLE);
								} else {
									MyToast.showToast(DuihuanJiluActivity.this,
											"没有更多记录", 0, 2, 0);
								}
							} else {

								for (int i = 0; i < orders.length(); i++) {
									JSONObject ob = orders.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("integral", ob.getString("integral"));
									map.put("createDate",
											ob.getString("createDate"));
									map.put("id", ob.getString("id"));
									// Overwritten on every row, so after the loop lastId is the
									// final order's id; ids 12, 11, 10 leave "10" for the next
									// pull-up.
									lastId = ob.getString("id");
									JSONArray orderItem = ob
											.getJSONArray("orderItem");
									// Only the first item of each order gives the displayed name;
									// an empty orderItem array throws and ends in the catch block.
									JSONObject oob = orderItem.getJSONObject(0);
									map.put("name", oob.getString("name"));
									mList.add(map);
								}

								// A new adapter over the whole mList is set each time, so earlier
								// pages stay on screen after a pull-up.
								adapter = new DuihuanjiluAdapter(
										DuihuanJiluActivity.this, mList);
								listview.setAdapter(adapter);
							}
							if (isPull) {
								scrollView.onRefreshComplete();
							}
						} else {
							// 如果接口请求数据错误，不影响下拉刷新
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							String content = object.getString("content");
							MyToast.showToast(DuihuanJiluActivity.this,
									content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						// A missing key or a malformed body anywhere in the reply ends here with a
						// generic failure toast.
						MyToast.showToast(DuihuanJiluActivity.this, "数据获取失败，请联系客服",
								0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initial() {
		listview = (Mylistview) findViewById(R.id.duihuanjilu_listview);
		imageZanWu = (ImageView) findViewById(R.id.duihuanjilu_zanwu);
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.duihuanjilu_hui);
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 下拉刷新的控件
		scrollView = (PullToRefreshScrollView) findViewById(R.id.duihuanjilu_scrollview);

		// BOTH allows pull-down to reload from the start and pull-up to load the next page.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy();
		startLabels.setPullLabel("很好，继续向下拖！");
		startLabels.setReleaseLabel("松开即可刷新");
		startLabels.setRefreshingLabel("正在刷新~");

		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					// 刷新的事件实现
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isPull = true;
						// Resetting the cursor and clearing the list before the request makes the
						// reply replace the records rather than extend them; notifying the adapter
						// empties the visible list at once.
						lastId = "0";
						mList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						ShuJu();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						isPull = true;
						// lastId is kept, so the request asks for the records after the last one
						// shown.
						ShuJu();
					}
				});

	}

	// 调接口拿数据
	public void ShuJu() {
		Log.d(TAG, "ShuJu: "
				+ "https://app.shop.example"
				+ "/integral/record.jhtml?lastId=" + lastId);
		OkHttpJson.doGet("https://app.shop.example"
				+ "/integral/record.jhtml?sessionId=" + sessionId+"&lastId="+lastId,
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message message = new Message();
						message.obj = "网络异常，请重试";
						message.what = 1;
						handler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, okhttp3.Response response)
							throws IOException {
						Log.d(TAG, "onResponse: ");
						Message message = new Message();
						// The whole body is read here on the callback thread, and only the string
						// is passed to the handler.
						message.obj = response.body().string();
						message.what = 1;
						handler.sendMessage(message);

					}
				});
	}
}
