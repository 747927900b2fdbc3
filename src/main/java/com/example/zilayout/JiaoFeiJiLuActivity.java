/*
 * Shows a paged list of payment records for the customer id kept in shared preferences, and opens
 * the detail screen when a row is tapped. onCreate reads the id, binds the views and fetches the
 * first page with lastId "0". ShuJu sends a GET request and its callback passes the body, or the
 * network-error text, to the handler as a message with what 1, so JSON parsing and view updates
 * run on the thread that created the handler. The handler appends each record to mList and
 * advances lastId, which acts as the paging cursor. Pull-down resets that cursor and clears the
 * list, while pull-up keeps the cursor and loads the next page.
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
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.JiaofeijiluAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 * 缴费记录
 */
public class JiaoFeiJiLuActivity extends Activity {

    /**
     * Shown when there is nothing to list or loading fails, and hidden as soon as a page brings at
     * least one record.
     */
    private ImageView imageViewZanWu;
    /**
     * Read from the "synCustid" preference, which defaults to an empty string, and sent unchanged
     * in every request.
     */
    private String custId;
    private static String TAG = "JiaoFeiJiLuActivity";
    private RelativeLayout relativeLayoutHui;
    private Mylistview listview;
    /**
     * Kept across page loads so that pull-up appends to it. Each map holds one record's fields as
     * strings, and the item click reads "id" by row position.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    private JiaofeijiluAdapter adapter;
    /**
     * "0" asks for the first page. After a page loads, it holds the id of the last record parsed.
     * It also decides whether an empty page shows the empty image or a "no more records" toast.
     */
    private String lastId = "0";
    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Set by the first pull gesture and never cleared. Until then, the initial load does not call
     * onRefreshComplete, because no refresh animation is running.
     */
    private boolean isPull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiao_fei_ji_lu);
        custId = MyApp.sharepreferences.getString("synCustid", "");
        initialUI();
        ShuJu();

    }

    private void initialUI() {

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.jiaofeijilu_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageViewZanWu = (ImageView) findViewById(R.id.jiaofeijilu_image);
        listview = (Mylistview) findViewById(R.id.jiaofeijilu_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position indexes mList directly, so rows must stay in the same order as
                // mList.
                String strId = mList.get(position).get("id");
                Log.d(TAG, "onResponse: " + strId);
                Intent intent = new Intent(JiaoFeiJiLuActivity.this, JiaoFeiXiangQingActivity.class);
                intent.putExtra("id", strId);
                startActivity(intent);

            }
        });

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.jiaofeijilu_scrollview);
        // 设置滑动模式
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down and pull-up both go to the listener below, one method for each direction.
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        // 设置刷新事件
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        isPull = true;
                        // The cursor is reset and the list cleared before fetching, so the new
                        // first page replaces the old rows instead of being appended to them.
                        // Notifying the adapter at once stops the list from showing stale rows
                        // while the request is pending.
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
                        // lastId is left as it is, so the request asks for the records after the
                        // last one received.
                        ShuJu();
                    }
                });
    }

    private void ShuJu() {
        Log.d(TAG, "ShuJu: https://shop.example/propertyPayment/record.jhtml?custId=" + custId + "&lastId=" + lastId);
        // Success and failure both use what 1, and the handler tells them apart only by the
        // message text.
        OkHttpJson.doGet("https://shop.example/propertyPayment/record.jhtml?custId=" + custId + "&lastId=" + lastId, new Callback() {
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
                // The body is read to a string inside the callback, and only that string is posted
                // to the handler.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // On network failure the handler ends any refresh animation and shows a toast.
                    // mList and lastId are left untouched.
                    if (msg.obj.equals("网络异常，请重试")) {
                        if (isPull)
                            pullToRefreshScrollView.onRefreshComplete();
                        MyToast.showToast(JiaoFeiJiLuActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);
                            JSONObject object = new JSONObject(ShuJu);
                            // getString throws if "type" or "content" is missing, which sends
                            // control to the catch block, so "content" must be present even on
                            // success.
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")) {
                                JSONArray array = object.getJSONArray("propertyPaymentRecords");
                                // Example: a pull-up after a page that ended with id "57" gets [],
                                // and because lastId is "57" rather than "0" only a toast appears.
                                // A fresh load that gets [] shows the empty image instead.
                                if (array.length() == 0) {
                                    if (lastId.equals("0")) {
                                        imageViewZanWu.setVisibility(View.VISIBLE);
                                    } else {
                                        MyToast.showToast(JiaoFeiJiLuActivity.this, "没有更多记录", Toast.LENGTH_SHORT, 2, 0);
                                    }

                                } else {
                                    imageViewZanWu.setVisibility(View.GONE);
                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject object1 = array.getJSONObject(i);
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("buildingNo", object1.getString("buildingNo"));
                                        map.put("id", object1.getString("id"));
                                        // Overwritten for each record, so after the loop it holds
                                        // the last record's id, and that id becomes the next
                                        // pull-up's cursor.
                                        lastId = object1.getString("id");
                                        map.put("paymentDate", object1.getString("paymentDate"));
                                        map.put("sn", object1.getString("sn"));
                                        map.put("name", object1.getString("name"));
                                        map.put("roomNo", object1.getString("roomNo"));
                                        map.put("amountPaid", object1.getString("amountPaid"));
                                        map.put("communityName", object1.getString("communityName"));
                                        map.put("unitNo", object1.getString("unitNo"));
                                        map.put("paymentPluginId", object1.getString("paymentPluginId"));
                                        mList.add(map);
                                    }
                                    // Each page builds a new adapter over the whole of mList and
                                    // sets it on the list again.
                                    adapter = new JiaofeijiluAdapter(JiaoFeiJiLuActivity.this, mList);
                                    listview.setAdapter(adapter);
                                }
                                if (isPull)
                                    pullToRefreshScrollView.onRefreshComplete();
                            } else {
                                if (isPull)
                                    pullToRefreshScrollView.onRefreshComplete();
                                // The server's "content" message is shown, and the empty image is
                                // made visible even if earlier pages' rows are still listed.
                                imageViewZanWu.setVisibility(View.VISIBLE);
                                MyToast.showToast(JiaoFeiJiLuActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (isPull)
                                pullToRefreshScrollView.onRefreshComplete();
                            imageViewZanWu.setVisibility(View.VISIBLE);
                            // Records parsed before the exception have already been added to mList
                            // and moved lastId.
                            MyToast.showToast(JiaoFeiJiLuActivity.this, "缴费记录获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        }

                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

}
