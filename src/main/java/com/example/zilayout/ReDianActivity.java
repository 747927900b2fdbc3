/*
 * Shows a two-column grid of tagged products fetched page by page from the server, with pull-down
 * to reload and pull-up to load more. Each fetch sends lastId as a cursor, and the OkHttp callback
 * forwards either the response body or a fixed error text to a Handler. The handler parses the
 * JSON into sheQuTeGongList, advances lastId and refreshes the adapter, while tapping an item
 * opens its detail screen by id.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ShouYeSheQuTeGongAdapter;
import com.example.app.MyApp;
import com.example.view.SpaceItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReDianActivity extends Activity {

	private String TAG = "ReDianActivity";
	private ShouYeSheQuTeGongAdapter adapter;
	private RecyclerView recyclerView;
	private RelativeLayout relativeLayoutHui;
	private ImageView imageViewZanWu;
	private PullToRefreshScrollView scrollView;//下拉刷新
	private List<Map<String, String>> sheQuTeGongList = new ArrayList<Map<String, String>>();

	private String sessionId;
	/**
	 * Set true by the first pull gesture and never reset, so the first automatic load skips
	 * onRefreshComplete but every later result ends the refresh animation.
	 */
	private boolean isPull = false;
	/**
	 * Paging cursor: "0" means the first page; afterwards it holds the id of the last item
	 * received, so a pull-up asks for items after it.
	 */
	private String lastId = "0";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redian);
		// Read once here and reused for every request, so a session change while this screen is
		// open is not picked up.
		sessionId=MyApp.sharepreferences.getString("sessionId", "");
		initialUI();
		ShengHuoTeGong();
	}

	private void initialUI() {
		recyclerView = (RecyclerView) findViewById(R.id.reidan_recyclerview);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		adapter = new ShouYeSheQuTeGongAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpaceItemDecoration(8, 8));
		adapter.setOnItemClickListener(new ItemListener());
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.rexiao_hui);
		imageViewZanWu = (ImageView) findViewById(R.id.rexiao_zanwu);

		relativeLayoutHui.setOnClickListener(new listener());
		scrollView = (PullToRefreshScrollView) findViewById(R.id.rexiao_scrollview);
		scrollView.setMode(Mode.BOTH);//设置可上下拉出来view
		scrollView.setScrollingWhileRefreshingEnabled(true);//上下拉刷新的时候是否可滑动 true可以
		scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");// 刚下拉时，显示的提示
		scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");// 下拉达到一定距离时，显示的提示
		scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");// 刷新时
		scrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isPull = true;
				// Resetting lastId to "0" and clearing the list before the request makes the reply
				// rebuild the grid from the first page instead of appending to old rows.
				lastId = "0";
				Log.d(TAG, "onFailure:ShengHuoTeGong " + sheQuTeGongList.size());
				sheQuTeGongList.clear();
				// Refreshing with the emptied list clears the grid at once, before the network
				// reply arrives.
				adapter.refresh(sheQuTeGongList);
				Log.d(TAG, "onFailure:ShengHuoTeGong " + sheQuTeGongList.size());
				ShengHuoTeGong();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isPull = true;
				// lastId is left unchanged here, so the request continues after the last loaded
				// item.
				ShengHuoTeGong();
			}
		});
	}

	private void ShengHuoTeGong() {
		Log.d(TAG, "ShengHuoTeGong: " + "https://app.shop.example/product/productTag.jhtml?" + "tagId=3" + "&lastId=" + lastId);
		// The callback does no UI work itself; it posts a message so parsing and view updates
		// happen on the thread that created the handler.
		OkHttpJson.doGet("https://app.shop.example/product/productTag.jhtml?" + "tagId=3" + "&sessionId=" + sessionId + "&lastId=" + lastId, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d(TAG, "onFailure:ShengHuoTeGong ");
				Message message = new Message();
				message.obj = "网络异常，请重试";
				message.what = 1;
				handler.sendMessage(message);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse: ");
				Message message = new Message();
				// The body text is read here, in the callback, and passed on as msg.obj.
				message.obj = response.body().string();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	//查看商品详情
	class ItemListener implements ShouYeSheQuTeGongAdapter.OnItemClickListener {
		@Override
		public void onItemClick(View v) {
			//itemView的点击事件
			int position = recyclerView.getChildAdapterPosition(v);
			Intent intent = new Intent(ReDianActivity.this, ReDianXiangQingActivity.class);
			intent.putExtra("id", sheQuTeGongList.get(position).get("id"));
			startActivity(intent);
		}
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main thread's looper, where
	 * touching views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// A failure is recognised only by comparing msg.obj with the exact text that
				// onFailure puts in it.
				if (msg.obj.equals("网络异常，请重试")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(ReDianActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
				} else {
					try {
						String result = (String) msg.obj;
						Log.d(TAG, "ShengHuoTeGong:onResponse: " + result);
						JSONObject jsonObject = new JSONObject(result);

						if (jsonObject.getString("type").equals("success")) {
							JSONArray content = jsonObject.getJSONArray("content");
							if (content.length() == 0) {
								// An empty page on the first request means there are no products
								// at all, so the placeholder image is shown; an empty page after
								// paging only means the end has been reached.
								if (lastId.equals("0")) {
									imageViewZanWu.setVisibility(View.VISIBLE);
								} else {
									MyToast.showToast(ReDianActivity.this, "没有更多商品了", 0, 2, 0);
								}
							} else {
								imageViewZanWu.setVisibility(View.GONE);
								for (int i = 0; i < content.length(); i++) {
									JSONObject object = content.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("id", object.getString("id"));
									// Overwritten on every item, so after the loop lastId holds
									// the id of the last item in the page, e.g. ids 12, 15, 20
									// leave "20" for the next pull-up.
									lastId = object.getString("id");
									map.put("point", object.getString("point"));
									map.put("marketPrice", object.getString("marketPrice"));
									map.put("price", object.getString("price"));
									map.put("thumbnail", object.getString("thumbnail"));
									map.put("address", object.getString("address"));
									map.put("name", object.getString("name"));
									map.put("image", object.getString("image"));
									map.put("fullName", object.getString("fullName"));
									map.put("isUseIntegral", object.getString("isUseIntegral"));
									// Any missing field throws JSONException partway through the
									// page; items added before that stay in the list, but the
									// adapter is not refreshed with them.
									sheQuTeGongList.add(map);
								}
								adapter.refresh(sheQuTeGongList);
							}
							if (isPull) {
								scrollView.onRefreshComplete();
							}

						} else {
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							imageViewZanWu.setVisibility(View.VISIBLE);
							// For a non-success reply, content is read as a message string and
							// shown to the user.
							String content = jsonObject.getString("content");
							MyToast.showToast(ReDianActivity.this, content, 0, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						if (isPull) {
							scrollView.onRefreshComplete();
						}
						MyToast.showToast(ReDianActivity.this, "商品获取失败，请联系客服", 0, 1, R.drawable.tanhao);
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};


	class listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The rexiao_hui view acts as a back control and closes this screen.
				case R.id.rexiao_hui:
					finish();
					break;
			}
		}
	}
}
