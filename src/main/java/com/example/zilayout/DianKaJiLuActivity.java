/*
 * Shows the current customer's electricity card payment records in a sticky-header list, with
 * pull-down to reload and pull-up to fetch the next page. Paging uses a cursor: lastId starts at
 * "0" and, after each response, holds the id of the last record received, and that value is sent
 * with the next request. The server returns records in groups, and each group's lists entries are
 * flattened into mList, the list the adapter shows. The callback on the network thread posts the
 * body or a failure marker to the main-thread handler, which parses it and ends the refresh
 * indicator. Tapping a row opens DianKaXiangQingActivity with that record's id.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.StickyListAdapter;
import com.example.app.MyApp;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DianKaJiLuActivity extends Activity {

    private static String TAG = "DianKaJiLuActivity";
    private StickyListHeadersListView stickyListHeadersListView;
    private StickyListAdapter stAdapter;
    private String custId;
    private RelativeLayout relativeLayoutHui;
    /**
     * "0" requests the first page; the handler sets this to each parsed record's id, so it ends on
     * the last record received.
     */
    private String lastId = "0";
    private PullToRefreshScrollView scrollView;
    private ImageView imageView;
    /**
     * Accumulates rows across pages, and its order matches the order in which the adapter shows
     * them; the click handler indexes into it.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    /**
     * Stays false for the first load from onCreate; both pull handlers set it to true and nothing
     * resets it, so every later load ends the refresh indicator.
     */
    private boolean isPull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diankajilu);
        // Defaults to an empty string when no customer id is stored; the request is still sent,
        // with an empty custId.
        custId = MyApp.sharepreferences.getString("synCustid", "");
        initial();
        Jilu();
    }

    private void initial() {
        imageView = (ImageView) findViewById(R.id.diankajilu_zanwu);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.diankajilu_hui);
        relativeLayoutHui.setOnClickListener(new listent());

        stickyListHeadersListView = (StickyListHeadersListView) findViewById(R.id.diankajilu_list);
        stAdapter = new StickyListAdapter(this);
        stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("是什么::" + mList.get(position).get("id"));
                Intent intent = new Intent(DianKaJiLuActivity.this, DianKaXiangQingActivity.class);
                // The record id passed on is taken from the mList entry at the clicked position.
                intent.putExtra("id", mList.get(position).get("id"));
                startActivity(intent);
            }
        });

        scrollView = (PullToRefreshScrollView) findViewById(R.id.dainkajilu_scrollview);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same view.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // Resetting the cursor and clearing the list before the request makes the reload
                // replace the rows instead of appending to them; the empty list is bound at once
                // so the old rows disappear while loading.
                lastId = "0";
                mList.clear();
                stAdapter.setBodyList(mList);
                stickyListHeadersListView.setAdapter(stAdapter);
                Jilu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // Keeps lastId as it is, so the request continues after the last record already
                // shown.
                Jilu();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(DianKaJiLuActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                        // The first load was not started by a pull, so there is no indicator to
                        // end until isPull is true.
                        if (isPull) {
                            scrollView.onRefreshComplete();
                        }
                    } else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "Jilu: " + result);
                            JSONObject object = new JSONObject(result);
                            String type = object.getString("type");
                            // content is required even on success; a response without it lands in
                            // the catch.
                            String content = object.getString("content");
                            if (type.equals("success")) {
                                JSONArray array = object.getJSONArray("electricRecords");
                                if (array.length() == 0) {
                                    // An empty page on the first request means the customer has no
                                    // records, so the placeholder image appears; on a later page
                                    // it only means there are no more.
                                    if (lastId.equals("0")) {
                                        imageView.setVisibility(View.VISIBLE);
                                    } else {
                                        MyToast.showToast(DianKaJiLuActivity.this, "没有更多记录", 0, 2, 0);
                                    }
                                } else {
                                    imageView.setVisibility(View.GONE);
                                    // Flattens every group in order; for example, groups holding 3
                                    // and 2 records add 5 rows, and lastId ends on the fifth
                                    // record's id.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object1 = array.getJSONObject(i);
                                        JSONArray array1 = object1.getJSONArray("lists");

                                        for (int j = 0; j < array1.length(); j++) {
                                            JSONObject object3 = array1.getJSONObject(j);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("amount", object3.getString("amount"));
                                            map.put("doorNo", object3.getString("doorNo"));
                                            map.put("id", object3.getString("id"));
                                            lastId = object3.getString("id");
                                            map.put("status", object3.getString("status"));
                                            map.put("payDate", object3.getString("payDate"));
                                            map.put("week", object3.getString("week"));
                                            mList.add(map);
                                        }
                                    }
                                    stAdapter.setBodyList(mList);
                                    // The adapter is bound again with the grown list so that the
                                    // appended rows appear.
                                    stickyListHeadersListView.setAdapter(stAdapter);
                                }
                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }
                            } else {
                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }
                                // On a server-side error the placeholder is hidden and the
                                // server's content text is shown instead.
                                imageView.setVisibility(View.GONE);
                                MyToast.showToast(DianKaJiLuActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(DianKaJiLuActivity.this, "电卡记录获取失败，请联系客服", 0, 2, 0);
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    };

    private void Jilu() {
        Log.d(TAG, "Jilu: https://records.service.example/electricRecord/electricRecord.jhtml?custId="
                + custId + "&lastId=" + lastId);
        // Both callbacks post what=1, so success and failure are handled in the same handler
        // branch.
        OkHttpJson.doGet("https://records.service.example/electricRecord/electricRecord.jhtml?custId="
                + custId + "&lastId=" + lastId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read on the OkHttp thread and handed over as a String; the HTTP
                // status is not checked, so the JSON type field alone decides the outcome.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Handles only the back area, which closes the screen; any other id falls through with no
     * effect.
     */
    class listent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.diankajilu_hui:
                    finish();
                    break;
                default:
            }
        }
    }
}
