/*
 * Shows the products of one category in a two-column grid, with pull-down refresh. onCreate reads
 * the session id and the "leixing" and "link" extras, builds the UI, then ShuJu fetches the link
 * under the shop base URL. The callback passes either the body or a fixed network-error text to
 * handler with what = 1, and handleMessage fills mList from "productCategory.products" and
 * refreshes the adapter. A pull clears the list, sets isPull and fetches again, and handleMessage
 * then ends the refresh indicator. Tapping an item opens ShangpinxiangqingActivity with that
 * product's name and id.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.DiwenAdapter;
import com.example.app.MyApp;
import com.example.view.SpaceItemDecoration;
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

public class DiwenActivity extends Activity {
    private static String TAG = "DiwenActivity";
    String sessionId;
    private RelativeLayout relativeLayoutHui;
    private TextView textViewTitle;
    private RecyclerView recyclerView;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private DiwenAdapter adapter;
    /**
     * One map per product with keys id, image, name, price and score. Its order matches the
     * adapter positions that ItemListener uses as indexes.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    String leixing, link;
    /**
     * Becomes true on the first pull and is never reset, so every later response also calls
     * onRefreshComplete.
     */
    private boolean isPull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diwen);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        // "leixing" becomes the screen title, and "link" is the path requested under the base URL.
        leixing = getIntent().getStringExtra("leixing");
        link = getIntent().getStringExtra("link");
        initialUI();
        ShuJu();
    }

    private void initialUI() {
        recyclerView = (RecyclerView) findViewById(R.id.diwenchuishui_recyclerview);
        // Lays the grid out with two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(DiwenActivity.this, 2));
        adapter = new DiwenAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8, 8));
        adapter.setOnItemClickListener(new ItemListener());

        textViewTitle = (TextView) findViewById(R.id.diwenchuishui_title);
        textViewTitle.setText(leixing);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.diwenchuishui_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.diwenchuishui_scrollview);
        // Only pulling down from the top triggers a refresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the request removes the old items while loading.
                // Because handleMessage appends, this also stops new results being added after the
                // old ones.
                isPull = true;
                mList.clear();
                adapter.notifyDataSetChanged();
                ShuJu();
            }
        });
    }

    private void ShuJu() {
        Log.d(TAG, "ShuJu: " + "https://app.shop.example" + link);
        // The session id is joined with "?", so link is expected to be a bare path without its own
        // query string.
        OkHttpJson.doGet("https://app.shop.example" + link + "?sessionId=" + sessionId,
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
                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        message.obj = response.body().string();
                        message.what = 1;
                        handler.sendMessage(message);


                    }
                }

        );
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Matches the marker text from onFailure. The indicator is closed only when a pull
                // started the request.
                if (msg.obj.equals("网络异常，请重试")) {
                    if (isPull) {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    MyToast.showToast(DiwenActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);

                } else {
                    try {
                        String jieguo = (String) msg.obj;
                        Log.d(TAG, "ShuJu: " + jieguo);
                        JSONObject jsonObject = new JSONObject(jieguo);
                        String type = jsonObject.getString("type");
                        // "content" is read before "type" is checked, so a reply without "content"
                        // throws and ends in the catch block even when it reports success.
                        String content = jsonObject.getString("content");
                        if (type.equals("success")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("productCategory");
                            JSONArray jsonArray = jsonObject1.getJSONArray("products");

                            // An empty product array shows an info toast and leaves the adapter
                            // untouched; after a pull it stays empty because mList was already
                            // cleared.
                            if (jsonArray.length() == 0) {
                                MyToast.showToast(DiwenActivity.this, "暂无商品列表！", 0, 2, 0);
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String,String>();
                                    map.put("id", jsonObject2.getString("id"));
                                    map.put("image", jsonObject2.getString("image"));
                                    map.put("name", jsonObject2.getString("name"));
                                    map.put("price", jsonObject2.getString("price"));
                                    map.put("score", jsonObject2.getString("score"));
                                    mList.add(map);
                                }
                                // Passes the whole accumulated list, not just the items from this
                                // response.
                                adapter.refresh(mList);
                            }
                            if (isPull) {
                                pullToRefreshScrollView.onRefreshComplete();
                            }

                        } else {
                            if (isPull) {
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            MyToast.showToast(DiwenActivity.this, content, 0, 1, R.drawable.tanhao);

                        }

                    } catch (JSONException e) {
                        // A missing key in any product shows this toast. Items appended before
                        // that point stay in mList.
                        MyToast.showToast(DiwenActivity.this, "商品列表获取失败", 0, 2, 0);
                        e.printStackTrace();
                    }
                }
            }

            super.handleMessage(msg);
        }
    };


    //    商品列表项的点击事件监听
    class ItemListener implements DiwenAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view) {
            // The adapter position of the tapped view is used directly as the index into mList.
            int position = recyclerView.getChildAdapterPosition(view);
            Intent intent = new Intent(DiwenActivity.this, ShangpinxiangqingActivity.class);
            // The product name is sent as the "title" extra and its id as "productid".
            intent.putExtra("title", mList.get(position).get("name"));
            intent.putExtra("productid", mList.get(position).get("id"));
            startActivity(intent);
        }
    }

}
