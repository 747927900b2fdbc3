/*
 * Lists the community notices for the member's house and opens the detail screen when one is
 * tapped. onCreate reads the house and customer ids from shared preferences, shows the loading
 * dialog and sends a GET. The answer reaches the handler on the main thread, which rebuilds mList
 * and binds it through a new SimpleAdapter. A tap starts GongGaoXiangQingActivity with the id
 * taken from mList at the tapped position, so mList and the adapter's rows must stay in the same
 * order. An empty list, a non-success answer or JSON that cannot be parsed makes the empty-state
 * text visible.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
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

// 社区公告列表界面（与首页社区头条同一数据），点击进入公告详情
public class GonggaoActivity extends Activity implements DialogManager.ContactInterface {

    private static String TAG = "GonggaoActivity";

    private RelativeLayout relativeLayoutHui;
    private ListView listView;
    private TextView textViewZanWu;

    /**
     * Backs the adapter. Each map holds the strings id, title and date. Only title and date are
     * displayed; id is kept for the click.
     */
    private List<Map<String, String>> mList = new ArrayList<>();
    private String houseId;
    private String custId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggao);
        houseId = MyApp.sharepreferences.getString("houseId", "");
        custId = MyApp.sharepreferences.getString("synCustid", "");
        initialUI();
        DialogManager.showJiaZaiDialog(this, this);
        ShuJu();
    }

    private void initialUI() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.gonggao_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textViewZanWu = (TextView) findViewById(R.id.gonggao_zanwu);
        listView = (ListView) findViewById(R.id.gonggao_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(GonggaoActivity.this, GongGaoXiangQingActivity.class);
                // The adapter is built over mList itself, and this class adds no header rows, so
                // the clicked position i is also the index into mList.
                intent.putExtra("id", mList.get(i).get("id"));
                startActivity(intent);
            }
        });
    }

    private void ShuJu() {
        // Without an id this returns every notice of the house's community, and the whole array is
        // listed.
        String url = "https://portal.community.example/notice/notices.jhtml?" + "houseId=" + houseId + "&custId=" + custId;
        Log.d(TAG, "ShuJu: " + url);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                // A failure is signalled with the same network-error literal that the handler
                // compares against, so the two must stay identical.
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read on the OkHttp thread so that blocking IO stays off the main
                // thread. Only the string reaches the handler.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created during construction on the main thread, so the list and its views are updated on the
     * main looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the screen is finishing, a late answer is dropped, so a closing screen's views
            // are not touched.
            if (msg.what == 1 && !isFinishing()) {
                DialogManager.dialog.dismiss();
                // On a network failure the empty-state text keeps its current visibility, and any
                // rows already shown stay.
                if (msg.obj.equals("网络异常，请重试")) {
                    MyToast.showToast(GonggaoActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                } else {
                    try {
                        String shuju = (String) msg.obj;
                        Log.d(TAG, "ShuJu: " + shuju);
                        JSONObject jsonObject = new JSONObject(shuju);
                        String type = jsonObject.getString("type");
                        if (type.equals("success")) {
                            // The list is cleared before refilling, so a second answer replaces
                            // the rows instead of appending to them.
                            mList.clear();
                            JSONArray notices = jsonObject.getJSONArray("notices");
                            for (int i = 0; i < notices.length(); i++) {
                                JSONObject jsonObject1 = notices.getJSONObject(i);
                                Map<String, String> map = new HashMap<String, String>();
                                // If a notice lacks id, title or date, getString throws and the
                                // whole answer goes to the catch below.
                                map.put("id", jsonObject1.getString("id"));
                                map.put("title", jsonObject1.getString("title"));
                                map.put("date", jsonObject1.getString("date"));
                                mList.add(map);
                            }
                            // Each answer gets a new adapter. The from-array and to-array pair by
                            // position: title goes to item_gonggao_title and date to
                            // item_gonggao_date.
                            listView.setAdapter(new SimpleAdapter(GonggaoActivity.this, mList, R.layout.item_gonggao,
                                    new String[]{"title", "date"},
                                    new int[]{R.id.item_gonggao_title, R.id.item_gonggao_date}));
                            // For example, zero notices makes the empty text visible, and three
                            // notices hide it.
                            textViewZanWu.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
                        } else {
                            // On a non-success answer, mList and the adapter are left untouched,
                            // so earlier rows stay visible beneath the empty text and the server's
                            // message.
                            textViewZanWu.setVisibility(View.VISIBLE);
                            String content = jsonObject.getString("content");
                            MyToast.showToast(GonggaoActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        }
                    } catch (JSONException e) {
                        textViewZanWu.setVisibility(View.VISIBLE);
                        MyToast.showToast(GonggaoActivity.this, "公告列表获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These callbacks are required by DialogManager.ContactInterface because the screen passes
     * itself to the loading dialog. Both do nothing here.
     */
    @Override
    public void doBackByTel(int positions) {
    }

    @Override
    public void callBackByTel() {
    }
}
