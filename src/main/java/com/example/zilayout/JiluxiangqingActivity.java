/*
 * Shows one complaint's detail: its date, description, an optional handling opinion, and a
 * four-column grid of photos. The record id comes from the launching Intent, and ShuJu fetches the
 * detail on an OkHttp thread, posting the body or the fixed network-error text to handler. handler
 * fills the views on the main thread and copies the photo URLs into list. The same list is handed
 * to the photo pager when a photo is tapped, so the pager opens on the tapped image.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.TouSuxiangqingAdapter;
import com.example.view.SpaceItemDecoration;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投诉详情
 */

public class JiluxiangqingActivity extends Activity {

    private static String TAG="JiluxiangqingActivity";
    String id;

    /**
     * Photo URLs in reply order. The grid and the pager both index into it, so position n in the
     * grid is list.get(n).
     */
    ArrayList<String> list = new ArrayList<>();
    //投诉详情
    TextView textViewTime;
    TextView textViewMiaoShu;
    //图片
    RecyclerView recyclerView;
    TouSuxiangqingAdapter adapter;
    //结果
    RelativeLayout relativeLayoutJieGuo;
    TextView textViewJieGuo;
    //返回
    RelativeLayout relativeLayoutHui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiluxiangqing);
        // Set by JiluActivity. If the extra is missing this is null, and the request URL then ends
        // in "id=null".
        id = getIntent().getStringExtra("id");
        initialUI();
        ShuJu();
    }

    private void initialUI() {
        textViewTime = (TextView) findViewById(R.id.jiluxiangqing_time);
        textViewMiaoShu = (TextView) findViewById(R.id.jiluxiangqing_miaoshu);
        textViewJieGuo = (TextView) findViewById(R.id.jiluxiangqing_jieguo);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.jiluxiangqing_hui);
        relativeLayoutJieGuo = (RelativeLayout) findViewById(R.id.jiluxiangqing_relative_jieguo);
        recyclerView = (RecyclerView) findViewById(R.id.jiluxiangqing_recyclerview);
        // Photos are laid out four per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new TouSuxiangqingAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8, 8));
        // Photo taps reach ItemListener, which opens the pager on the tapped image.
        adapter.setOnItemClickListener(new ItemListener());
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JiluxiangqingActivity.this.finish();
            }
        });
    }


    private void ShuJu(){
        Log.d(TAG, "ShuJu: https://home.shop.example/complaint/complaintDetails.jhtml?id="+id);
        OkHttpJson.doGet("https://home.shop.example/complaint/complaintDetails.jhtml?id="+id, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj= "网络异常，请重试";
                message.what=1;
                // handler detects a failure by string equality with this text, so the two copies
                // must match.
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The whole body is read here, off the main thread; the views are only updated in
                // handler.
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
                    // Failures only show a toast; the views keep their layout contents.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(JiluxiangqingActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else{
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "ShuJu: "+str);
                            JSONObject jsonObject = new JSONObject(str);
                            String result = jsonObject.getString("result");
                            if (result.equals("true")){
                                String date = jsonObject.getString("complaintDate");
                                String content = jsonObject.getString("complaintContent");
                                textViewTime.setText(date);
                                textViewMiaoShu.setText(content);
                                // Only "true" reveals the result panel and reads
                                // "processingOpinion"; any other value leaves the panel as the
                                // layout defines it.
                                String statusResult = jsonObject.getString("StatusResult");
                                if (statusResult.equals("true")){
                                    relativeLayoutJieGuo.setVisibility(View.VISIBLE);
                                    String opinion = jsonObject.getString("processingOpinion");
                                    textViewJieGuo.setText(opinion);
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("photoUrl");
                                // With no photos, refresh is not called and the grid stays as
                                // created.
                                if (jsonArray.length()!=0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list.add(jsonArray.getString(i));
                                    }
                                    adapter.refresh(list);
                                }
                            }else {
                                String centent = jsonObject.getString("content");
                                MyToast.showToast(JiluxiangqingActivity.this,centent,Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }

                        } catch (Exception e) {
                            MyToast.showToast(JiluxiangqingActivity.this,"详情获取失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Opens the full-screen pager with every photo URL and the tapped position, e.g. tapping the
     * third photo sends index 2.
     */
    class ItemListener implements TouSuxiangqingAdapter.OnItemClickListener {

        @Override
        public void OnItemZtClick(int postion) {
            Log.d("ImageSelector", "是否是拍照图片："+postion);
            Intent intent = new Intent(JiluxiangqingActivity.this, ImagePagerActivity.class);
            // The whole ArrayList goes in as a serializable extra under "image_urls", with the
            // tapped index under "image_index".
            intent.putExtra("image_urls", list);
            intent.putExtra("image_index", postion);
            startActivity(intent);
        }
    }
}
