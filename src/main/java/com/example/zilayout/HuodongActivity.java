/*
 * Shows a list of activities fetched from a server for the stored house, opens a tapped entry in
 * WebviewActivity, and reloads on pull-down. onCreate reads houseId and custId from MyApp's shared
 * preferences, builds the views, then calls ShuJu. ShuJu issues a GET and posts either the
 * response body or a fixed error text to handler as a what=1 message. handleMessage parses the
 * JSON, fills mList, sets a new adapter and stores url, which the item click listener later uses
 * to build the detail link. mList, url and isPull are shared between the listeners, the request
 * callback and the handler.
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
import com.example.adapter.HuoDongLieBiaoAdapter;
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

// 活动列表界面
public class HuodongActivity extends Activity {

    private RelativeLayout relativeLayoutHui;
    private Mylistview myListview;
    private PullToRefreshScrollView pullToRefreshScrollView;

    private HuoDongLieBiaoAdapter adapter;
    /**
     * Filled only by handleMessage and read by position in the item click listener, so row
     * positions must match list indexes.
     */
    private List<Map<String,String>> mList=new ArrayList<>();
    /**
     * Both ids are read once in onCreate and default to an empty string when the preference is
     * absent.
     */
    private String houseId;
    private String custId;
    /**
     * Empty-state image, shown when the list is empty, when result is not "true", or when parsing
     * fails.
     */
    private ImageView imageView;
    /**
     * Taken from each parsed response and stays null until the first one arrives.
     */
    private String url;
    private static String TAG="HuodongActivity";
    /**
     * Set only by the refresh listener; once true, every outcome in handleMessage calls
     * onRefreshComplete.
     */
    private boolean isPull=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);
        // Read before ShuJu runs because the request URL is built from houseId.
        houseId= MyApp.sharepreferences.getString("houseId","");
        custId=MyApp.sharepreferences.getString("synCustid","");
        initialUI();
        ShuJu();
    }

    private void initialUI() {
        imageView=(ImageView)findViewById(R.id.huodong_image);
        relativeLayoutHui=(RelativeLayout)findViewById(R.id.huodong_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myListview=(Mylistview)findViewById(R.id.huodong_listview);
        myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mList directly, so tapping the third row reads mList.get(2).
                String id=mList.get(i).get("id");
                Intent intent=new Intent(HuodongActivity.this,WebviewActivity.class);
                intent.putExtra("name","活动详情");
                // With url "U", id "7", custId "c" and houseId "h" the link becomes
                // "U?id=7&custId=c&houseId=h".
                intent.putExtra("link",url+"?id="+id+"&custId="+custId+"&houseId="+houseId);
                startActivity(intent);
                System.out.println("111111"+url+"?id="+id+"&custId="+custId+"&houseId="+houseId);
            }
        });
        //上拉下拉控件
        pullToRefreshScrollView=(PullToRefreshScrollView)findViewById(R.id.huodong_scrollview);
        // Only pull-down refresh is enabled; there is no pull-up loading of more items.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        //下拉显示文字
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        //下拉刷新监听的触发事件
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull=true;
                // The list is emptied first because handleMessage only appends, so a refresh would
                // otherwise duplicate every entry.
                mList.clear();
                myListview.setAdapter(adapter);
                ShuJu();
            }
        });
    }

    private void ShuJu() {
        Log.d(TAG, "ShuJu: "+"https://uhome.example/activity/list.jhtml?houseId="+houseId);
        // Neither callback touches views; each hands its result to handler as a Message so the UI
        // work happens in handleMessage.
        OkHttpJson.doGet("https://uhome.example/activity/list.jhtml?houseId="+houseId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Failure reuses what code 1 and is told apart from a response only by comparing
                // this exact text.
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                // The whole body is read into a string here and parsed later by the handler.
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's looper.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Any message other than the error text is treated as a JSON body.
                if (msg.obj.equals("网络异常，请重试")) {
                    if(isPull){
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    MyToast.showToast(HuodongActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                }else {
                        try {
                            String shuju=(String) msg.obj;
                            Log.d(TAG, "ShuJu: "+shuju);
                            JSONObject jsonObject=new JSONObject(shuju);
                            // getString throws JSONException when a key is missing, so a response
                            // without result, content or url goes to the catch branch.
                            String result=jsonObject.getString("result");
                            String content=jsonObject.getString("content");
                            url=jsonObject.getString("url");
                            // result is compared as text, so a JSON boolean true passes because
                            // getString returns "true".
                            if(result.equals("true")){
                                JSONArray arr=jsonObject.getJSONArray("list");
                                // An empty list only shows the image and leaves the current
                                // adapter and rows as they were.
                                if(arr.length()==0){
                                    imageView.setVisibility(View.VISIBLE);
                                }else {
                                    imageView.setVisibility(View.GONE);
                                    for(int i=0;i<arr.length();i++){
                                        JSONObject jsonObject1=arr.getJSONObject(i);
                                        Map<String,String> map=new HashMap<String, String>();
                                        String cove=jsonObject1.getString("cover");
                                        String date=jsonObject1.getString("date");
                                        String name=jsonObject1.getString("name");
                                        String id=jsonObject1.getString("id");
                                        String status=jsonObject1.getString("status");
                                        map.put("cover",cove);
                                        map.put("date",date);
                                        map.put("name",name);
                                        map.put("id",id);
                                        map.put("status",status);
                                        mList.add(map);
                                    }
                                    // A fresh adapter is built on each response from the whole
                                    // mList and the latest url.
                                    adapter=new HuoDongLieBiaoAdapter(HuodongActivity.this,mList,url);
                                    myListview.setAdapter(adapter);
                                }
                                // Closes the refresh indicator on the success path, including when
                                // the list was empty.
                                if(isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }else {
                                 if(isPull){
                                     pullToRefreshScrollView.onRefreshComplete();
                                 }
                                // A server-reported failure shows the response's content text as
                                // the toast.
                                imageView.setVisibility(View.VISIBLE);
                                MyToast.showToast(HuodongActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // Parse failures also close the refresh indicator so the pull header
                            // does not stay open.
                            if(isPull){
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            imageView.setVisibility(View.VISIBLE);
                            MyToast.showToast(HuodongActivity.this, "活动列表获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                }
            }
            super.handleMessage(msg);
        }
    };

}
