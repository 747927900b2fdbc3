/*
 * Shows the signed-in customer's repair records as a paged list with pull-down refresh and pull-up
 * load-more. Each request sends the customer id and the last loaded record id. The raw reply or a
 * failure text goes through a Handler, which parses it and either replaces or extends the shared
 * row list. Tapping a row opens the detail screen, and an item callback from the adapter opens the
 * rating screen. When either screen returns result code 1, the list reloads from the first page.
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
import com.example.adapter.BaoXiuJiLuAdapter;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  报修：
 *  类名：报修记录
 *
 * */
public class BaoxiuJiluActivity extends Activity{
    private static String TAG="BaoxiuJiluActivity";

    private ImageView imageZanWu;//暂无内容
    private Mylistview listview;// 列表item
    private PullToRefreshScrollView scrollView;
    private RelativeLayout relativeLayoutClose;// 关闭活动按钮


    private BaoXiuJiLuAdapter adapter; // 处理报修记录适配器
    private String custId;// 用户的ID
    /**
     * Request code used for both the detail and rating launches; onActivityResult does not check
     * it and reacts only to the result code.
     */
    private int code = 1;
    /**
     * Rows shared by the adapter, the row-click listener and the rating listener, so a list
     * position indexes straight into this list.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();//数据

    /**
     * Marks that a refresh gesture may be showing, so onRefreshComplete is called only after a
     * pull or a reload after a returned result has set it.
     */
    private boolean isPull=false;
    /**
     * Paging cursor. "0" means the first page: the handler then clears mList before adding rows,
     * and an empty reply shows the placeholder instead of a "no more" toast.
     */
    private String lastId="0";// 上一页最后一个ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiu_jilu);
        // Read once here and reused in every request.
        custId=MyApp.sharepreferences.getString("synCustid","");
        initialUI();
        // First load runs with lastId "0" and isPull false, so no refresh indicator is completed
        // for it.
        ShuJu();
    }
    private void initialUI(){
        imageZanWu=(ImageView) findViewById(R.id.baoxiujil_zanwu);
        listview=(Mylistview) findViewById(R.id.baoxiujilu_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(BaoxiuJiluActivity.this, BaoxiuxiangqingActivity.class);
                // The detail screen gets only the record's sn, taken from the row at the tapped
                // position.
                intent.putExtra("SN", (String) mList.get(position).get("sn"));
                startActivityForResult(intent, code);
            }
        });

        relativeLayoutClose=(RelativeLayout) findViewById(R.id.baoxiujilu_hui);
        relativeLayoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        scrollView = (PullToRefreshScrollView) findViewById(R.id.baoxiujilu_scrollview);

        // BOTH lets the user pull down to refresh and pull up to load more. Each gesture is routed
        // to a separate listener method below.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);//上拉加载更多,下拉刷新
        scrollView.setScrollingWhileRefreshingEnabled(true);

        scrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");//下拉刷新
        scrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");//松开刷新
        scrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull=true;//授权下拉刷新
                // Resetting the cursor makes the reply replace the list rather than extend it.
                lastId="0";
                ShuJu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull=true;
                // lastId is left as set by the last parsed page, so the server is asked for
                // records after that id.
                ShuJu();
            }
        });
    }
    /**
     * Created as a field on the activity, so handleMessage runs on the thread that built the
     * activity. The network callbacks post here instead of touching views themselves.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //判断标志位
            if (msg.what == 1) {
                // A network failure is recognised only by this exact text, which onFailure places
                // in msg.obj.
                if (msg.obj.equals("网络异常，请重试")) {
                    if (isPull){
                        scrollView.onRefreshComplete();
                    }
                    MyToast.showToast(BaoxiuJiluActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                } else {
                    try {
                        String ShuJu = (String) msg.obj;
                        Log.d(TAG, "ShuJu: "+ShuJu);
                        JSONObject demoJson = new JSONObject(ShuJu);
                        // result, returnRepairRecord and content are all read before result is
                        // tested, so a reply missing any one of them goes to the catch block.
                        String result = demoJson.getString("result");
                        JSONArray array=demoJson.getJSONArray("returnRepairRecord");
                        String content=demoJson.getString("content");
                        if (result.equals("true")) {
                            if (array.length()==0){
                                // An empty page on the first request means the user has no
                                // records. On a later page it only means the end was reached.
                                if (lastId.equals("0")){
                                    mList.clear();
                                    if (adapter!=null){
                                        adapter.notifyDataSetChanged();
                                    }
                                    imageZanWu.setVisibility(View.VISIBLE);
                                }else {
                                    MyToast.showToast(BaoxiuJiluActivity.this,"没有更多记录了",0,2,0);
                                }
                            }else {
                                imageZanWu.setVisibility(View.GONE);
                                // Only a first-page reply replaces earlier rows. Later pages are
                                // appended after them.
                                if (lastId.equals("0")){
                                    mList.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject array_chind = array.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("repairContent",array_chind.getString("repairContent"));
                                    map.put("amountPayable",array_chind.getDouble("amountPayable"));
                                    map.put("id",array_chind.getString("id"));
                                    // Overwritten for each item, so it ends as the id of the last
                                    // item. If a page holds ids 12, 11, 10, lastId becomes "10"
                                    // and the next pull-up asks for records after 10.
                                    lastId = array_chind.getString("id");// 将id保存,以便显示后面的数据
                                    map.put("profession",array_chind.getString("profession"));
                                    map.put("address",array_chind.getString("address"));
                                    map.put("repairStatus",array_chind.getString("repairStatus"));
                                    map.put("phone",array_chind.getString("phone"));
                                    map.put("payStatus",array_chind.getString("payStatus"));
                                    map.put("name",array_chind.getString("name"));
                                    map.put("sn",array_chind.getString("sn"));
                                    map.put("community",array_chind.getString("community"));
                                    map.put("repairDate",array_chind.getString("repairDate"));
                                    mList.add(map);
                                }

                                // A new adapter is built over the same mList on every non-empty
                                // page, and the rating listener is attached again each time.
                                adapter=new BaoXiuJiLuAdapter(BaoxiuJiluActivity.this,mList);
                                listview.setAdapter(adapter);
                                adapter.setOnItemClickListener(new ItemPingJiaListener());

                            }


                            // Reached for both empty and non-empty successful pages, so the pull
                            // indicator is closed in either case.
                            if (isPull){
                                scrollView.onRefreshComplete();
                            }


                        } else {
                            if (isPull){
                                scrollView.onRefreshComplete();
                            }
                            // On a false result the server's content text is shown. The
                            // placeholder is hidden, and the existing rows stay as they were.
                            imageZanWu.setVisibility(View.GONE);
                            MyToast.showToast(BaoxiuJiluActivity.this, content, 0, 1, R.drawable.tanhao);
                        }

                    } catch (JSONException e) {
                        MyToast.showToast(BaoxiuJiluActivity.this, "报修记录获取失败，请重试", 0, 1, R.drawable.tanhao);
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }

    };

    // 报修记录数据请求
    private void ShuJu(){
        Log.d(TAG, "ShuJu: https://repair-service.example/repair/repairRecord.jhtml?custId="+custId+"&lastId="+lastId);
        // The callbacks only package the outcome as a what=1 message. All parsing and view changes
        // happen in the handler.
        OkHttpJson.doGet("https://repair-service.example/repair/repairRecord.jhtml?custId="+custId+"&lastId="+lastId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj="网络异常，请重试";
                msg.what=1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                // The body is read fully to a string here, and the handler parses that string as
                // JSON.
                msg.obj=response.body().string();
                msg.what=1;
                handler.sendMessage(msg);
            }
        });

    }
    // ItemListener点击事件
    class ItemPingJiaListener implements BaoXiuJiLuAdapter.OnItemClickListener{

        @Override
        public void OnItemPingJia(int position) {
            // 评价事件，打开评价页面

            Intent intent = new Intent(BaoxiuJiluActivity.this, PingJiaActivity.class);
            // The rating screen is keyed by the record id, not the sn used by the detail screen.
            intent.putExtra("ID", (String) mList.get(position).get("id"));
            startActivityForResult(intent, code);
        }
    }

    /**
     * 上一个Activity结束时返回到现在这个Activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " + requestCode + "/////resultCode=" + resultCode);
        // Result code 1 from either child screen triggers a full reload: the cursor is reset and
        // the rows are cleared before the request.
        if (resultCode == 1) {
            isPull=true;//授权下拉刷新
            lastId="0";
            mList.clear();
            ShuJu();
        }
    }
}
