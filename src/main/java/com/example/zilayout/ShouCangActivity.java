/*
 * Paged list of the user's favourites. ShuJu sends a GET with custId, houseId and a lastId cursor,
 * and the response is posted to `handler` as what=1. The handler appends the rows to mList, moves
 * lastId to the last row's id and refreshes the adapter. Pulling down resets the cursor to "0" and
 * clears the list; pulling up fetches the page after the current lastId. Tapping a row opens a web
 * page for news or the post detail for a result, and a resultCode of 1 reloads from the start.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ShouCangAdapter;
import com.example.app.MyApp;
import com.example.view.CustomDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏列表
 */
public class ShouCangActivity extends Activity {
	private String TAG = "ShouCangActivity";
	private ImageView imageZanWu;
	private RelativeLayout relativeLayoutHui;// 返回
	private PullToRefreshScrollView scrollView;
	private ShouCangAdapter adapter;
	private RecyclerView recyclerView;
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Set to true by every pull and by a result reload, and never set back. Once true, every later
	 * response also calls onRefreshComplete.
	 */
	private boolean isPull = false;
	private String custId;
	private String houseId;
	/**
	 * Cursor for paging: if a page returns ids 12, 9 and 5, lastId becomes "5" and the next
	 * request sends lastId=5. The value "0" means first page, and the empty-page branch relies on
	 * it.
	 */
	private String lastId = "0";// 分页用的最后一条 id
	/**
	 * Request code for the post detail screen; onActivityResult checks only resultCode, not this.
	 */
	private int code = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang);
		custId = MyApp.sharepreferences.getString("synCustid", "");
		houseId = MyApp.sharepreferences.getString("houseId", "");
		// 初始化
		initial();
		// 获取数据
		ShuJu();
	}

	private void initial() {
		imageZanWu = (ImageView) findViewById(R.id.shoucang_zanwu);
		// 返回
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.shoucang_hui);
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.shoucang_recyclerview);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
				this);
		// Nested scrolling is turned off, so scrolling is left to the enclosing
		// PullToRefreshScrollView.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new CustomDecoration(this,
				LinearLayoutManager.VERTICAL, R.drawable.divider_line, 1));
		adapter = new ShouCangAdapter(this);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ItemListener());
		scrollView = (PullToRefreshScrollView) findViewById(R.id.shoucang_scrollview);
		// BOTH enables both the pull-down and the pull-up callbacks below.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);// 下拉刷新与上拉加载
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.getLoadingLayoutProxy().setPullLabel("\u5f88\u597d\uff0c\u7ee7\u7eed\u5411\u4e0b\u62d6\uff01");
		scrollView.getLoadingLayoutProxy().setReleaseLabel("\u677e\u5f00\u5373\u53ef\u5237\u65b0");
		scrollView.getLoadingLayoutProxy().setRefreshingLabel(
				"\u6b63\u5728\u5237\u65b0~");
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 下拉：从头重新加载
						isPull = true;
						// The cursor is reset before the request, so the response is treated as
						// the first page and an empty reply shows the empty image instead of the
						// no-more toast.
						lastId = "0";
						mList.clear();
						// Notified right away, so old rows vanish before the new page arrives.
						adapter.notifyDataSetChanged();
						ShuJu();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 上拉：加载下一页
						isPull = true;
						ShuJu();
					}
				});
	}

	private void ShuJu() {
		Log.d(TAG, "ShuJu: " + "https://community.shop.example/userCollected/list.jhtml?" + "custId=" + custId + "&houseId="
				+ houseId + "&lastId=" + lastId);
		// Parameters are concatenated without encoding; missing preferences become empty strings.
		OkHttpJson.doGet(
				"https://community.shop.example/userCollected/list.jhtml?" + "custId=" + custId + "&houseId=" + houseId
						+ "&lastId=" + lastId,
				new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.d(TAG, "onFailure: ");
						Message message = new Message();
						message.obj = "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5";
						message.what = 1;
						handler.sendMessage(message);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						Log.d(TAG, "onResponse: ");
						Message message = new Message();
						message.obj = response.body().string();
						message.what = 1;
						handler.sendMessage(message);
					}
				});
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj.equals("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5")) {
					if (isPull) {
						scrollView.onRefreshComplete();
					}
					MyToast.showToast(ShouCangActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT, 1,
							R.drawable.tanhao);
				} else {
					try {
						String Json = (String) msg.obj;
						Log.d(TAG, "ShuJu: " + Json);
						JSONObject jsonObject = new JSONObject(Json);
						String type = jsonObject.getString("type");
						// Read before the type check, so a reply without "content" throws
						// JSONException even when it succeeds.
						String content = jsonObject.getString("content");
						if (type.equals("success")) {
							JSONArray jsonArray = jsonObject.getJSONArray("list");
							if (jsonArray.length() == 0) {
								if (lastId.equals("0")) {
									// On a first page with no rows, the adapter gets the (usually
									// empty) list and the placeholder image is shown.
									adapter.refresh(mList);
									imageZanWu.setVisibility(View.VISIBLE);
								} else {
									// An empty later page only toasts; lastId and the list stay as
									// they were.
									MyToast.showToast(ShouCangActivity.this, "\u6ca1\u6709\u66f4\u591a\u6536\u85cf", Toast.LENGTH_SHORT, 2,
											0);
								}
							} else {
								imageZanWu.setVisibility(View.GONE);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject base = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Any missing key throws part-way through: rows already added
									// remain in mList, but the adapter is not refreshed with them.
									map.put("id", base.getString("id"));
									// Overwritten on each row, so after the loop it holds the id
									// of the page's last row.
									lastId = base.getString("id");// 记下最后一条 id
									map.put("title", base.getString("title"));// 标题
									map.put("href", base.getString("href"));// 链接
									map.put("postsId", base.getString("postsId"));// Id
									map.put("ifImg", base.getString("ifImg"));// 是否有图片
									map.put("postsImg", base.getString("postsImg"));// 图片
									map.put("postContent", base.getString("postContent"));// 内容
									map.put("createDate", base.getString("createDate"));// 时间
									map.put("type", base.getString("type"));// 类型
									map.put("userId", base.getString("userId"));// 用户id
									map.put("userNickName", base.getString("userNickName"));// 昵称
									map.put("usercustId", base.getString("usercustId"));// custId
									mList.add(map);
								}
								// 刷新数据
								adapter.refresh(mList);
							}
							if (isPull) {
								scrollView.onRefreshComplete();
							}
						} else {
							if (isPull) {
								scrollView.onRefreshComplete();
							}
							imageZanWu.setVisibility(View.GONE);
							MyToast.showToast(ShouCangActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
						}
					} catch (JSONException e) {
						if (isPull) {
							scrollView.onRefreshComplete();
						}
						MyToast.showToast(ShouCangActivity.this, "\u6536\u85cf\u5217\u8868\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d", Toast.LENGTH_SHORT, 1,
								R.drawable.tanhao);
						e.printStackTrace();
					}
				}

			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "/////" + resultCode);
		// Any resultCode of 1 triggers a reload from the first page. mList is cleared without
		// notifying the adapter, and the new rows are applied when the response arrives.
		if (resultCode == 1) {// 详情页返回后重新加载
			isPull = true;
			lastId = "0";
			mList.clear();
			ShuJu();
		}
	}
	/*** 列表点击 ***/
	class ItemListener implements ShouCangAdapter.OnItemClickListener {
		@Override
		public void onItemClick(View v) {
			// The position is checked against mList, so a click on a view whose position is
			// unknown or out of range does nothing.
			int i = recyclerView.getChildAdapterPosition(v);
			if (i < 0 || i >= mList.size()) {
				return;
			}
			// Rows whose "type" is "news" open their "href" in the web view. All other rows open
			// the post detail for a result, which is handled in onActivityResult.
			if (mList.get(i).get("type").equals("news")) {// 资讯
				Intent intent = new Intent(ShouCangActivity.this, WebviewActivity.class);
				intent.putExtra("name", "\u8d44\u8baf");
				intent.putExtra("link", mList.get(i).get("href"));
				startActivity(intent);
			} else {// 帖子详情
				String postsId = mList.get(i).get("postsId");
				Log.d(TAG, "ShuJu: " + postsId + "ShuJu: " + i);
				Intent intent2 = new Intent(ShouCangActivity.this, NeighboursXiangQiangActivity.class);
				intent2.putExtra("postsId", postsId);
				startActivityForResult(intent2, code);
			}
		}
	}
}
