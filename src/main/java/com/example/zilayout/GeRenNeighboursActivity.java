/*
 * Shows one user's profile header and a paged list of their posts, with pull-down reload, pull-up
 * paging, and per-post like and collect actions. Each request goes through OkHttpJson.doGet with a
 * callback that only wraps the response body, or a fixed error text, in a Message tagged 1 for the
 * list, 2 for like and 3 for collect. The handler then does all parsing and view updates. The list
 * state is mList plus lastId: when lastId is "0" the next list response replaces mList, and any
 * other value makes it append. isPull records that a pull gesture is waiting for its spinner to be
 * ended.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.NeighbourslistviewAdapter;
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
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeRenNeighboursActivity extends Activity {
    private String TAG = "GeRenNeighboursActivity";

    private RelativeLayout relativeLayoutHui;               //返回按钮
    private RelativeLayout relativeLayoutMsg;               //消息按钮

    private ImageView imageViewTouXiang;                    //个人 头像
    private TextView textViewName;                          //个人姓名
    private TextView textViewTieZi;                         //帖子总数
    private TextView textViewLiuLan;                        //总浏览量
    private ImageView imageViewZanWu;                       //帖子为零时占位

    private RecyclerView recyclerView;                      //RecyclerView
    private PullToRefreshScrollView pullToRefreshScrollView;    //下拉刷新
    private NeighbourslistviewAdapter adapter;

    /**
     * Each entry is one post keyed by its JSON field names; the adapter reads it, and ItemListener
     * changes entries in place before the matching request returns.
     */
    private List<Map<String,Object>> mList = new ArrayList<>(); //数据列表

    /**
     * Set by either pull gesture and cleared by the handler after a successful load or a network
     * failure, so loads started from onCreate or onActivityResult never touch the pull view.
     */
    private boolean isPull = false; //下拉刷新状态

    /**
     * custId and houseId come from shared preferences with an empty default, and toUserCudtId
     * comes from the launching intent; all three go into the list request query.
     */
    public String houseId,custId,toUserCudtId;

    /**
     * Passed to startActivityForResult when a post is opened; onActivityResult reacts to the
     * result code, not to this value.
     */
    private int code = 1;           //跳转请求码

    /**
     * Paging cursor. When it is "0" the first page is requested; after a page is parsed it holds
     * the postsId of that page's last post, e.g. posts 91, 88, 85 leave "85" for the next pull-up.
     */
    private String lastId = "0";            //上次加载最后一个条目的ID

    /**
     * Set from the tapped row by the collect and like branches; the open-detail branch declares a
     * local of the same name, so it leaves this field unchanged.
     */
    public String postsId;          //当前操作的帖子ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gerenneighbours_activity);

        // The preferences must be read before initialUI, which compares custId with toUserCudtId
        // to decide whether the message button is shown.
        custId= MyApp.sharepreferences.getString("synCustid", "");
        houseId=MyApp.sharepreferences.getString("houseId", "");
        toUserCudtId=getIntent().getStringExtra("toUserCudtId");

        // initialUI must run before ShuJu, because the handler that processes the response writes
        // into the views looked up there.
        initialUI();
        ShuJu();
    }

    /*
    初始化控件
     */
    private void initialUI() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.gerenneighbours_relative_hui);
        relativeLayoutMsg = (RelativeLayout) findViewById(R.id.gerenneighbours_relative_xiaoxi);

        // custId defaults to an empty string, and if the intent lacks toUserCudtId the comparison
        // is against null and yields false, so the button stays hidden.
        if(custId.equals(toUserCudtId)){        //判断是否是自己的请求数据，若是，则显示消息按钮
            relativeLayoutMsg.setVisibility(View.VISIBLE);
        }else {
            relativeLayoutMsg.setVisibility(View.GONE);
        }

        imageViewTouXiang = (ImageView) findViewById(R.id.gerenneighbours_image);
        textViewName = (TextView) findViewById(R.id.gerenneighbours_name);
        textViewTieZi = (TextView) findViewById(R.id.gerenneighbours_tiezi);
        textViewLiuLan = (TextView) findViewById(R.id.gerenneighbours_liulanliang);
        imageViewZanWu = (ImageView) findViewById(R.id.gerenneighbours_zanwutiezi);

        recyclerView = (RecyclerView) findViewById(R.id.gerenneighbours_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,4));
        // The list sits inside the pull-to-refresh scroll view; turning off nested scrolling
        // leaves all scrolling to the outer ScrollView.
        recyclerView.setNestedScrollingEnabled(false);

        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.gerenneighbours_pullto);
        // BOTH enables pull-down, handled below as a reload, and pull-up, handled as loading the
        // next page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // Resetting the cursor makes the handler clear mList when the response arrives
                // rather than append; the old rows stay on screen until then.
                lastId = "0";
                ShuJu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // lastId is kept, so the request asks for posts after the last one already shown.
                ShuJu();
            }
        });


        // Both buttons share one listener class, which tells them apart by view id.
        relativeLayoutHui.setOnClickListener(new listent());
        relativeLayoutMsg.setOnClickListener(new listent());
    }

    /*
    监听事件
     */
    class listent implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.gerenneighbours_relative_hui:
                    finish();
                    break;
                case R.id.gerenneighbours_relative_xiaoxi:
                    Intent intent = new Intent(GeRenNeighboursActivity.this,NeighboursXiaoXiActivity.class);
                    intent.putExtra("newsNum","");
                    intent.putExtra("type","all");
                    startActivity(intent);
                    break;
            }
        }
    }

    /*
    适配器监听事件
     */
    class ItemListener implements NeighbourslistviewAdapter.OnItemClickListener{
        @Override
        public void OnItemClick(int param, String type) {
            if(type.equals("跳转")){        //跳转帖子详情
                Log.d("跳转","跳转："+param);
                // This local shadows the postsId field, so opening a post does not change the
                // field.
                String postsId = (String) mList.get(param).get("postsId");
                Intent intent = new Intent(GeRenNeighboursActivity.this,NeighboursXiangQiangActivity.class);
                intent.putExtra("postsId",postsId);
                // Started for a result so that a resultCode of 1 from the detail screen triggers a
                // full reload in onActivityResult.
                startActivityForResult(intent,code);

            }else if(type.equals("头像")){      //点击头像
                // The avatar action only logs the position.
                Log.d("头像","头像："+param);

            }else if(type.equals("收藏")){  //收藏功能收藏
                Log.d("收藏","收藏："+param);    //帖子位置
                postsId = (String) mList.get(param).get("postsId");
                // The collect flag is flipped locally before the request is sent; the cast works
                // only because the handler stored postsIsCollect as a Boolean.
                if((boolean)mList.get(param).get("postsIsCollect")){
                    mList.get(param).put("postsIsCollect",false);
                }else {
                    mList.get(param).put("postsIsCollect",true);
                }
                // The collect request carries the fixed ifNews value "false" and empty href and
                // title parameters.
                ShouCang(postsId,"false","","");

            }else if(type.equals("点赞")){      //点赞
                Log.d("点赞","点赞："+param);    //帖子位置
                postsId = (String) mList.get(param).get("postsId");
                // Like flips postsIsSupports and moves postsSupportCount by one in step, e.g. 5
                // unliked becomes 6 liked and 6 liked becomes 5 unliked; the count must be an
                // Integer for the cast to succeed.
                if((boolean)mList.get(param).get("postsIsSupports")){
                    mList.get(param).put("postsIsSupports",false);
                    mList.get(param).put("postsSupportCount",(int)mList.get(param).get("postsSupportCount")-1);
                }else {
                    mList.get(param).put("postsIsSupports",true);
                    mList.get(param).put("postsSupportCount",(int)mList.get(param).get("postsSupportCount")+1);
                }
                // The row is redrawn only when the like response reports success, through
                // notifyDataSetChanged in case 2.
                DianZan(postsId);
            }
        }
    }


    /*
    接收帖子详情页面回传数据，并刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode+"/////"+resultCode);
        // isPull is cleared because no pull gesture is running, so the handler will not try to end
        // a refresh.
        if(resultCode==1){      //接收为1时，刷新帖子列表
            isPull = false;
            // Clearing mList together with resetting lastId makes this reload replace the list.
            mList.clear();
            lastId = "0";
            ShuJu();
        }
    }

    /*
    获取个人详情数据
     */
    public void ShuJu(){
        Log.d(TAG, "ShuJu: https://api.example/space/personList.jhtml?custId="+custId+"&houseId="+houseId+"&toUserCudtId="+toUserCudtId+"&lastId="+lastId);
        // The callbacks do no view work: they hand the raw body, or the error text on failure, to
        // handler with what = 1, and handleMessage does everything else.
        OkHttpJson.doGet("https://api.example/space/personList.jhtml?custId="+custId+"&houseId="+houseId+"&toUserCudtId="+toUserCudtId+"&lastId="+lastId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                // The body is read inside the callback and passed on as a String, which the
                // handler casts back before parsing.
                msg.obj = response.body().string();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

    }

    /*
    点赞
     */
    private void DianZan(String postsId){
        Log.d(TAG, "DianZan: https://api.example/space/support.jhtml?custId="+custId+"&postsId="+postsId);
        // The request carries only custId and postsId and no like or unlike flag; the caller does
        // the local toggle.
        OkHttpJson.doGet("https://api.example/space/support.jhtml?custId="+custId+"&postsId="+postsId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /*
    收藏
     */
    private void ShouCang(String postsId,String ifNews,String type,String noticeId){
        Log.d(TAG, "ShouCang: https://api.example/space/collect.jhtml?custId="+custId+"&postsId="+postsId+"&ifNews="+ifNews+"&href="+type+"&title="+noticeId+"&lastId="+lastId);
        // Besides the post and collect parameters, the query also carries the current paging
        // cursor.
        OkHttpJson.doGet("https://api.example/space/collect.jhtml?custId="+custId+"&postsId="+postsId+"&ifNews="+ifNews+"&href="+type+"&title="+noticeId+"&lastId="+lastId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        });
    }


    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, the main thread; what codes 1, 2 and 3 belong to the list, like and collect
     * requests.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:     //处理获取个人详情返回结果
                    // The failure callback sends exactly this text as msg.obj, so equality with it
                    // separates a network failure from a response body.
                    if(msg.obj.equals("网络异常，请重试")){
                        if(isPull){         //刷新结束
                            pullToRefreshScrollView.onRefreshComplete();
                            isPull = false;
                        }
                        MyToast.showToast(GeRenNeighboursActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        try {
                            Object object = msg.obj;
                            String shuju = (String) object;
                            Log.d(TAG, "ShuJu: "+shuju);
                            JSONObject jsonObject = new JSONObject(shuju);
                            // Only a type of "success" updates the header and the list; any other
                            // type shows the server's content text instead.
                            if(jsonObject.getString("type").equals("success")){
                                JSONObject viewUser = jsonObject.getJSONObject("viewUser");
                                textViewName.setText(viewUser.getString("userNickName"));
                                ImageTool.getPicassoPicture(GeRenNeighboursActivity.this,viewUser.getString("userPhoto"),imageViewTouXiang,R.drawable.zhanwei);

                                // Both totals are read as strings and shown as the server sends
                                // them.
                                textViewTieZi.setText(jsonObject.getString("allPostsNum"));
                                textViewLiuLan.setText(jsonObject.getString("allViewsNum"));

                                JSONArray postsList = jsonObject.getJSONArray("postsList");
                                // At this point lastId still holds the value the request was built
                                // with, because the loop below overwrites it; "0" marks a first
                                // load or a reload.
                                if(lastId.equals("0")){         //重新加载时清空旧数据
                                    mList.clear();
                                    // adapter stays null until the first non-empty page. On a
                                    // reload, the existing adapter is told about the cleared list
                                    // even if this page turns out empty.
                                    if(adapter!=null){
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // On a first load an empty page means the user has no posts, so
                                // the placeholder is shown; on a later page it means the end of
                                // the list, so a toast is shown.
                                if(postsList.length()==0){      //没有帖子时，显示占位图标
                                    if(lastId.equals("0")){
                                        imageViewZanWu.setVisibility(View.VISIBLE);
                                    }else {
                                        MyToast.showToast(GeRenNeighboursActivity.this,"没有更多帖子了",Toast.LENGTH_SHORT,2,0);
                                    }
                                }else {         //若存在帖子，开始加载
                                    imageViewZanWu.setVisibility(View.GONE);
                                    for(int i=0;i<postsList.length();i++){
                                        JSONObject data = postsList.getJSONObject(i);
                                        Map<String,Object> map = new HashMap<>();
                                        map.put("boardId",data.getString("boardId"));
                                        map.put("state",-1);
                                        map.put("boardName",data.getString("boardName"));
                                        map.put("userId",data.getString("userId"));
                                        map.put("userName",data.getString("userName"));
                                        map.put("userNickName",data.getString("userNickName"));
                                        map.put("userPhoto",data.getString("userPhoto"));
                                        map.put("postsId",data.getString("postsId"));
                                        // Overwritten for every post, so after the loop it holds
                                        // the postsId of the last post in this page.
                                        lastId = data.getString("postsId"); //更新ID
                                        // Counts are stored as Integer and flags as Boolean
                                        // because ItemListener casts them back to int and boolean;
                                        // a missing key in any post throws JSONException, which
                                        // the catch below handles.
                                        map.put("postsCommentCount",data.getInt("postsCommentCount"));
                                        map.put("postsTop",data.getString("postsTop"));
                                        map.put("postsViews",data.getString("postsViews"));
                                        map.put("postsSupportCount",data.getInt("postsSupportCount"));
                                        map.put("postsIsCollect",data.getBoolean("postsIsCollect"));
                                        map.put("postsTitle",data.getString("postsTitle"));
                                        map.put("postsContent",data.getString("postsContent"));
                                        map.put("postsCreateDate",data.getString("postsCreateDate"));
                                        map.put("postsIsSupports",data.getBoolean("postsIsSupports"));

                                        // Each post's accessorys array becomes a list of maps
                                        // holding the id and uri of each item; an empty array
                                        // gives an empty list.
                                        JSONArray accessorys = data.getJSONArray("accessorys");
                                        List<Map<String,String>> accessoryslist = new ArrayList<>();
                                        for(int j=0;j<accessorys.length();j++){
                                            JSONObject accessory = accessorys.getJSONObject(j);
                                            Map<String,String> map1 = new HashMap<>();
                                            map1.put("accessoryId",accessory.getString("accessoryId"));
                                            map1.put("accessoryUri",accessory.getString("accessoryUri"));
                                            accessoryslist.add(map1);
                                        }
                                        map.put("accessorys",accessoryslist);
                                        mList.add(map);
                                    }

                                    Log.d(TAG, "mListmList: "+mList.size());
                                    // A new adapter is created, attached and given the listener on
                                    // every non-empty page, and it receives the whole accumulated
                                    // mList rather than just this page.
                                    adapter = new NeighbourslistviewAdapter(GeRenNeighboursActivity.this);
                                    recyclerView.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new ItemListener());
                                    adapter.refresh(mList);
                                }

                                // The spinner is ended only after the list has been updated, so
                                // the pull view never closes over stale rows.
                                if(isPull){         //刷新结束
                                    pullToRefreshScrollView.onRefreshComplete();
                                    isPull = false;
                                }
                            }else {
                                if(isPull){         //刷新结束
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                // A non-success response is expected to carry a content text to
                                // show.
                                String content = jsonObject.getString("content");
                                MyToast.showToast(GeRenNeighboursActivity.this,content,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }

                        } catch (JSONException e) {
                            if(isPull){         //刷新结束
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            // A malformed body or a missing field ends here with a generic failure
                            // toast.
                            MyToast.showToast(GeRenNeighboursActivity.this,"帖子列表获取失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:         //点赞处理
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(GeRenNeighboursActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        try {
                            Object object = msg.obj;
                            String shuju = (String) object;
                            Log.d(TAG, "DianZan: "+shuju);
                            JSONObject jsonObject = new JSONObject(shuju);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // On success the rows are redrawn, so the like state and count that
                            // ItemListener already toggled become visible.
                            if(type.equals("success")){
                                MyToast.showToast(GeRenNeighboursActivity.this,content,Toast.LENGTH_SHORT,2,0);
                                adapter.notifyDataSetChanged();
                            }else {
                                MyToast.showToast(GeRenNeighboursActivity.this,content,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(GeRenNeighboursActivity.this,"点赞失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:     //收藏处理
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(GeRenNeighboursActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        try {
                            Object object = msg.obj;
                            String shuju = (String) object;
                            Log.d(TAG, "ShouCang: "+shuju);
                            JSONObject jsonObject = new JSONObject(shuju);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // A collect success shows the server's text but, unlike the like
                            // branch, does not redraw the list.
                            if(type.equals("success")){
                                MyToast.showToast(GeRenNeighboursActivity.this,content,Toast.LENGTH_SHORT,2,0);
                            }else {
                                MyToast.showToast(GeRenNeighboursActivity.this,content,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(GeRenNeighboursActivity.this,"收藏失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Every message falls through to the base handler after its case has been handled.
            super.handleMessage(msg);
        }
    };
}
