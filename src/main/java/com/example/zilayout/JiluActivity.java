/*
 * Lists the current customer's complaint records page by page and opens a record's detail screen
 * when a row is tapped. ShuJu requests the records after the cursor lastId. On the main thread,
 * handler appends each returned row to mList, moves lastId to the last row's id and rebinds the
 * list. Pulling down resets the cursor and list to start again; pulling up asks for the next page.
 * isPull tells handler whether a pull-to-refresh spinner has to be closed once a reply or failure
 * arrives.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.TousujianyiAdapter;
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
 * 投诉记录
 */

public class JiluActivity extends Activity {

    private static String TAG="JiluActivity";
    private RelativeLayout relativeLayoutClose;
    private ListView listview;
    private ImageView imageZanWu;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private TousujianyiAdapter adapter;
    String synCompanyid;
    String synCustid;
    private String custId;
    /**
     * Backs the adapter and the row click. Position i in the ListView is index i here, because
     * rows are only appended in reply order.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    /**
     * False for the automatic first load; set to true by the first pull and never reset. After
     * that, every reply also calls onRefreshComplete.
     */
    private boolean isPull = false;
    String sessionId;
    /**
     * Paging cursor sent to the server: "0" requests the first page, and any other value is the id
     * of the last row already shown.
     */
    private String lastId = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jilu);
        // Falls back to "" when no customer id is stored; the request is still sent with an empty
        // custId.
        custId = MyApp.sharepreferences.getString("synCustid","");
        initialUI();
        ShuJu();
    }

    private void initialUI() {
        imageZanWu = (ImageView) findViewById(R.id.tousujilu_zanwu);
        // Assigned through a cast to the custom list view type, while the field keeps the plain
        // ListView type.
        listview = (Mylistview) findViewById(R.id.tousujilu_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JiluActivity.this,JiluxiangqingActivity.class);
                // Passes the clicked record's id, which JiluxiangqingActivity reads from the "id"
                // extra.
                intent.putExtra("id",mList.get(i).get("id"));
                startActivity(intent);
            }
        });
        relativeLayoutClose = (RelativeLayout) findViewById(R.id.tousujilu_hui);
        relativeLayoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JiluActivity.this.finish();
            }
        });

        pullToRefreshScrollView =  (PullToRefreshScrollView) findViewById(R.id.tousujilu_scrollview);
        // BOTH turns on pull-down (reload) and pull-up (next page).
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // The cursor goes back to "0" and the list is emptied before the request, so the
                // reply rebuilds the list from the first page. Notifying the adapter right away
                // clears the old rows while the request is in flight.
                lastId = "0";
                mList.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                ShuJu();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // lastId is kept, so the server is asked for the records after the last one shown.
                ShuJu();
            }
        });
    }


    private void ShuJu(){
        Log.d(TAG, "ShuJu: https://home.shop.example/complaint/complaintRecord.jhtml?custId="+custId+"&lastId="+lastId);
        OkHttpJson.doGet("https://home.shop.example/complaint/complaintRecord.jhtml?custId="+custId+"&lastId="+lastId, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj= "网络异常，请重试";
                message.what=1;
                // Failure and success both use what=1; handler tells them apart by comparing with
                // this text.
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);

            }

        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (msg.obj.equals("网络异常，请重试")){
                        // Closes the spinner, if a pull started it, before the toast.
                        if (isPull){
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                        MyToast.showToast(JiluActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else{
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "ShuJu: "+str);
                            JSONObject jsonObject = new JSONObject(str);
                            String result = jsonObject.getString("result");
                            // "content" is read before "result" is checked, so a success reply
                            // without it still ends in the JSONException branch.
                            String centent = jsonObject.getString("content");
                            if (result.equals("true")){
                                JSONArray jsonArray = jsonObject.getJSONArray("complaintRecord");
                                // An empty page means different things: with the cursor at "0"
                                // there are no records at all, so the placeholder image is shown;
                                // otherwise the end of the list was reached.
                                if (jsonArray.length()==0){
                                    if (lastId.equals("0")){
                                        imageZanWu.setVisibility(View.VISIBLE);
                                    }else {
                                        MyToast.showToast(JiluActivity.this,"没有更多数据了",Toast.LENGTH_SHORT,2,0);
                                    }
                                }else {
                                    imageZanWu.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("complaintStatus", data.getString("complaintStatus"));
                                        map.put("date", data.getString("date"));
                                        map.put("content", data.getString("content"));
                                        map.put("id", data.getString("id"));
                                        // After the loop the cursor holds the id of the page's
                                        // last row, e.g. ids "12", "11", "10" leave lastId "10"
                                        // for the next pull-up.
                                        lastId = data.getString("id");

                                        mList.add(map);
                                    }
                                    // A new adapter over the whole accumulated list is set after
                                    // each non-empty page.
                                    adapter = new TousujianyiAdapter(JiluActivity.this,mList);
                                    listview.setAdapter(adapter);
                                }
                                if (isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }else {
                                if (isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                imageZanWu.setVisibility(View.GONE);
                                MyToast.showToast(JiluActivity.this,centent,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }

                        } catch (JSONException e) {
                            if (isPull){
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            imageZanWu.setVisibility(View.GONE);
                            MyToast.showToast(JiluActivity.this,"记录获取失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
