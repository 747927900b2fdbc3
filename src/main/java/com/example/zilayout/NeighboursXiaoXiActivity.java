/*
 * Shows the customer's neighbourhood messages in a pull-to-refresh list, either one page of new
 * messages or the full history loaded in batches keyed by message Id. onCreate reads the customer
 * and house ids from the app's shared preferences and the mode from the launching intent, builds
 * the views, then sends the matching GET request. Both request callbacks run off the main thread
 * and only post the raw body, or a fixed error text, to the handler. The handler parses the JSON
 * on the UI thread, appends rows to msgList and rebinds the list. Tapping a row opens the post
 * detail, and a result code of 1 coming back from it clears the list and reloads the full history
 * from the start.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.adapter.NeighboursXiaoXiAdapter;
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

public class NeighboursXiaoXiActivity extends Activity {

    /**
     * custId and houseId come from shared preferences and go into both request URLs; newsNum comes
     * from the intent and is sent only with the new-messages request.
     */
    private String custId, houseId,newsNum;
    /**
     * Made visible in place of the list when the first response holds no messages.
     */
    private ImageView imageViewZan;//暂无标志
    private RelativeLayout relativeLayoutFan;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private Mylistview mylistview;
    private NeighboursXiaoXiAdapter adapter;
    private String TAG = "NeighboursXiaoXiActivity";
    /**
     * Backing data for the adapter; each map is one message with its fields stored under their
     * JSON key names, and item clicks index into it by list position.
     */
    private List<Map<String, Object>> msgList = new ArrayList<>();
    /**
     * Tells the handler that a pull gesture or reload started the request, so it must call
     * onRefreshComplete to stop the refresh header; once set true it stays true.
     */
    private boolean isPull = false;
    /**
     * Cursor for the full-history request: "0" asks for the first batch, and after each batch it
     * holds the Id of the last row received so a pull-up continues after it.
     */
    private String lastId = "0";
    /**
     * pageNum is sent with the new-messages request; allPages stores the "pages" value from that
     * response.
     */
    private int pageNum = 1;
    private int allPages = 1;
    /**
     * "new" selects the new-messages mode; any other value selects the full history.
     */
    private String type="";
    /**
     * Request code for the detail screen; onActivityResult checks only the result code, not this
     * value.
     */
    private int code = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighboursxiaoxi);
        SharedPreferences sharedPreferences = MyApp.sharepreferences;
        custId = sharedPreferences.getString("synCustid", "");
        houseId = sharedPreferences.getString("houseId", "");
        newsNum =getIntent().getStringExtra("newsNum");
        type = getIntent().getStringExtra("type");
        // The views must be looked up before a request is sent, because the handler writes to them
        // when the reply arrives.
        initialUI();

        if(type.equals("new"))
        NewShuJu();
        else
        AllShuJu();
    }

    private void initialUI() {
        imageViewZan = (ImageView) findViewById(R.id.neighboursxiaoxi_zanwu);
        relativeLayoutFan = (RelativeLayout) findViewById(R.id.neighboursxiaoxi_hui);
        relativeLayoutFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NeighboursXiaoXiActivity.this.finish();
            }
        });


        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.neighboursxiaoxi_scroll);
        mylistview = (Mylistview) findViewById(R.id.neighboursxiaoxi_listview);
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The position maps straight into msgList because every adapter is built over that
               // same list.
               String postsId = (String) (msgList.get(position)).get("postsId");
                Intent intent = new Intent(NeighboursXiaoXiActivity.this, NeighboursXiangQiangActivity.class);
                intent.putExtra("postsId",postsId);
                startActivityForResult(intent, code);
            }
        });
        // New-messages mode loads a single response, so pulling is turned off; full-history mode
        // allows pull-down to reload and pull-up to load the next batch.
        if(type.equals("new")){
            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }else{
            pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down drops the rows and resets the cursor to "0", so the reply rebuilds the
                // list from its first batch and an empty reply shows the placeholder instead of a
                // "no more" toast.
                msgList.clear();
                mylistview.setAdapter(adapter);
                isPull = true;
                lastId = "0";
                AllShuJu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Pull-up keeps lastId and msgList as they are, so the next batch starts after the
                // last shown row and is appended below it.
                isPull = true;

                AllShuJu();
            }
        });




    }

    private void NewShuJu() {
        // Query values are joined in without encoding; for example custId "12", houseId "3",
        // newsNum "5" give ...?custId=12&houseId=3&newsNum=5&pageNum=1.
        String url = "https://uhome.example/space/news.jhtml?custId=" + custId + "&houseId=" + houseId + "&newsNum=" + newsNum + "&pageNum=" + pageNum;
        Log.d(TAG, "NewShuJu: " + url);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Failures and replies both use what 1, so the handler tells them apart only by
                // comparing obj with this exact text.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");

                Message message = new Message();
                // The body is read here, on the callback thread, because reading it blocks; views
                // are only touched later in the handler on the UI thread.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);

            }
        });
    }
    //全部消息请求数据
    private void AllShuJu() {
        // lastId is the paging cursor: "0" on the first load and after a reset, otherwise the Id
        // of the last row already shown.
        String url = "https://uhome.example/space/myAllMeg.jhtml?custId=" + custId + "&houseId=" + houseId + "&lastId=" + lastId;
        Log.d(TAG, "AllShuJu: " + url);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // what 2 routes both outcomes of this request to the full-history branch of the
                // handler.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread with no looper given, so
     * it binds to the main looper and every message runs on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            JSONArray jsonArray;
            switch (msg.what){
                case 1: {
                    // Matching the fixed error text means the request itself failed; nothing is
                    // parsed and the list stays as it was.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NeighboursXiaoXiActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        String dataString = (String) msg.obj;
                        Log.d(TAG, "NewShuJu: " + dataString);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            // This local "type" is the response status and hides the mode field;
                            // any value other than "success" is shown through the "content"
                            // message in a toast.
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                allPages = jsonObject.getInt("pages");
                                jsonArray = jsonObject.getJSONArray("comments");
                                // An empty page hides the list and shows the placeholder; rows
                                // from earlier loads stay in msgList.
                                if (jsonArray.length() == 0) {

                                    imageViewZan.setVisibility(View.VISIBLE);
                                    mylistview.setVisibility(View.GONE);
                                } else {

                                    mylistview.setVisibility(View.VISIBLE);
                                    imageViewZan.setVisibility(View.GONE);
                                    // Every comment object must carry all the listed keys, and
                                    // ifImg must be a boolean; a missing or mistyped key throws
                                    // JSONException, which stops the loop, keeps the rows already
                                    // added and shows the failure toast.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        jsonObject =  jsonArray.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("Id", jsonObject.getString("Id"));
                                        map.put("newsType", jsonObject.getString("newsType"));
                                        map.put("content", jsonObject.getString("content"));
                                        map.put("commentDate", jsonObject.getString("commentDate"));
                                        map.put("toUsercustId", jsonObject.getString("toUsercustId"));
                                        map.put("toUserId", jsonObject.getString("toUserId"));
                                        map.put("toUserNickName", jsonObject.getString("toUserNickName"));
                                        map.put("toUserName", jsonObject.getString("toUserName"));
                                        map.put("toUserPhoto", jsonObject.getString("toUserPhoto"));
                                        map.put("userId", jsonObject.getString("userId"));
                                        map.put("userPhoto", jsonObject.getString("userPhoto"));
                                        map.put("usercustId", jsonObject.getString("usercustId"));
                                        map.put("userNickName", jsonObject.getString("userNickName"));
                                        map.put("userName", jsonObject.getString("userName"));
                                        map.put("ifImg", jsonObject.getBoolean("ifImg"));
                                        map.put("postsContent", jsonObject.getString("postsContent"));
                                        map.put("postsImg", jsonObject.getString("postsImg"));
                                        map.put("postsId", jsonObject.getString("postsId"));
                                        msgList.add(map);
                                    }
                                    System.out.println("msgList" + msgList.size());
                                    // A new adapter over the same growing list is set after each
                                    // batch, which rebinds the whole list from msgList.
                                    adapter = new NeighboursXiaoXiAdapter(NeighboursXiaoXiActivity.this, msgList);

                                    mylistview.setAdapter(adapter);
                                }
                            } else {
                                String content = jsonObject.getString("content");
                                MyToast.showToast(NeighboursXiaoXiActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiaoXiActivity.this, "新消息获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;
                }
                case 2:{
                    if(msg.obj.equals("网络异常，请重试")){
                        if(isPull)
                            pullToRefreshScrollView.onRefreshComplete();
                        MyToast.showToast(NeighboursXiaoXiActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    }else{
                        String dataString = (String) msg.obj;
                        Log.d(TAG, "AllShuJu: " +dataString);
                        try {
                            JSONObject jsonObject = new JSONObject(dataString);
                            String type = jsonObject.getString("type");
                            if(type.equals("success")){
                                jsonArray = jsonObject.getJSONArray("comments");
                                // An empty batch means two different things: with the cursor still
                                // "0" there are no messages at all, so the placeholder is shown;
                                // otherwise a pull-up has reached the end and only the "no more"
                                // toast appears.
                                if(jsonArray.length()==0){
                                    if(lastId.equals("0")){
                                        imageViewZan.setVisibility(View.VISIBLE);
                                        mylistview.setVisibility(View.GONE);
                                    }else{
                                        if(isPull)
                                            pullToRefreshScrollView.onRefreshComplete();
                                        MyToast.showToast(NeighboursXiaoXiActivity.this,"没有更多帖子了",0,2,0);
                                    }
                                }else{
                                    mylistview.setVisibility(View.VISIBLE);
                                    imageViewZan.setVisibility(View.GONE);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        jsonObject =  jsonArray.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("Id", jsonObject.getString("Id"));
                                        // lastId is overwritten on every row, so it ends as the
                                        // last row's Id; for rows with Ids 40, 39 and 38 it
                                        // becomes "38" and the next pull-up sends lastId=38.
                                        lastId = jsonObject.getString("Id");
                                        map.put("newsType", jsonObject.getString("newsType"));
                                        map.put("content", jsonObject.getString("content"));
                                        map.put("commentDate", jsonObject.getString("commentDate"));
                                        map.put("toUsercustId", jsonObject.getString("toUsercustId"));
                                        map.put("toUserId", jsonObject.getString("toUserId"));
                                        map.put("toUserNickName", jsonObject.getString("toUserNickName"));
                                        map.put("toUserName", jsonObject.getString("toUserName"));
                                        map.put("toUserPhoto", jsonObject.getString("toUserPhoto"));
                                        map.put("userId", jsonObject.getString("userId"));
                                        map.put("userPhoto", jsonObject.getString("userPhoto"));
                                        map.put("usercustId", jsonObject.getString("usercustId"));
                                        map.put("userNickName", jsonObject.getString("userNickName"));
                                        map.put("userName", jsonObject.getString("userName"));
                                        map.put("ifImg", jsonObject.getBoolean("ifImg"));
                                        map.put("postsContent", jsonObject.getString("postsContent"));
                                        map.put("postsImg", jsonObject.getString("postsImg"));
                                        map.put("postsId", jsonObject.getString("postsId"));
                                        msgList.add(map);
                                    }
                                    System.out.println("allList"+msgList.size());
                                    adapter = new NeighboursXiaoXiAdapter(NeighboursXiaoXiActivity.this,msgList);
                                    mylistview.setAdapter(adapter);
                                }
                                // Stops the refresh header after any successful reply when a pull
                                // or reload started the request; on the first automatic load
                                // nothing is spinning, so it is skipped.
                                if(isPull)
                                    pullToRefreshScrollView.onRefreshComplete();
                            }else{
                                // The server refused the request, so the header is stopped before
                                // the server's own message is shown.
                                if(isPull)
                                    pullToRefreshScrollView.onRefreshComplete();
                                String content = jsonObject.getString("content");
                                MyToast.showToast(NeighboursXiaoXiActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON also ends the refresh; without this the header would
                            // keep spinning after the failure toast.
                            if(isPull)
                                pullToRefreshScrollView.onRefreshComplete();
                            MyToast.showToast(NeighboursXiaoXiActivity.this,"全部消息获取失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode+"/////"+resultCode);
        // Result code 1 from the detail screen reloads exactly like a pull-down: rows are cleared,
        // the cursor is reset to "0" and the full history is fetched, even when the screen was
        // opened in new-messages mode.
        if (resultCode==1) {
                msgList.clear();
            mylistview.setAdapter(adapter);
            isPull = true;
            lastId = "0";
            AllShuJu();
        }
    }
}
