/*
 * Shows and edits one owner photo and up to six family-member photos, then uploads any new local
 * images and submits the full set. onCreate reads the customer id, sets up two three-column grids
 * and requests the stored photos. OkHttp callbacks run off the UI thread, so each posts a Message
 * to the shared handler: what 1 handles the photo list, 2 each single-image upload and 3 the final
 * submit. The two lists hold remote URLs, local paths or the IMG_ADD_TAG add tile. The flags
 * isLoop, type and YeZhu decide whether tiles can change and which list an image-selector result
 * fills.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.adapter.FamilyAdapter;
import com.example.adapter.FamilyChengYuanAdapter;
import com.example.app.MyApp;
import com.example.view.SpaceItemDecoration;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.ContactInterface so the activity can pass itself as the callback when
 * it shows the loading dialog during submit.
 */
public class FamilyActivity extends Activity implements DialogManager.ContactInterface {
    /**
     * Ties the ImageSelector launches in both click listeners to the result check in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 17;
    private RecyclerView recyclerViewYeZhu;     //家庭业主图片
    private RecyclerView recyclerViewChengYuan; //家庭成员图片
    private FamilyAdapter yeZhuAdapter;             //业主图片适配器
    private FamilyChengYuanAdapter chengYuanAdapter; //成员图片适配器
    private RelativeLayout relativeLayoutHui;       //返回
    private RelativeLayout relativeLayoutXiuGai;    //修改按钮
    private TextView textJieGuo;             //结果文本
    private TextView textTiShi;              //提示文本
    private RelativeLayout relative;        //结果和提示的布局
    private LinearLayout linear;            //提示布局
    private Button btnSubmit;            //提交按钮
    private String custId;               //业主ID
    private String TAG = "FamilyActivity";
    private String tuPian;
    /**
     * True while tiles may be deleted and member photos added; it is false once the server returns
     * stored photos, and true again after the modify button is pressed.
     */
    private boolean isLoop = true;
    /**
     * Index 0 is the owner photo, either a remote URL, a local path or IMG_ADD_TAG when nothing
     * has been chosen yet.
     */
    private ArrayList<String> list = new ArrayList<>();         //业主图片集合
    private ArrayList<String> chengYuanList = new ArrayList<>();  //成员图片集合
    /**
     * Rebuilt on each submit with the local (non-http) images in display order, owner first if it
     * is local; UpLoad sends the entry at index i.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();   //需要上传的图片列表
    /**
     * Counts finished uploads and doubles as the index of the next image to send. The for loops in
     * this class declare their own local i, which hides this field inside those loops.
     */
    int i = 0;
    /**
     * Comma-joined list of remote photo URLs that is sent with the final submit; it is built from
     * existing URLs plus each upload response.
     */
    private String photoUrl = "";
    private String yeZhuTuPianMing = "";
    /**
     * Chooses which list onActivityResult fills: true sends the selection to the owner list, false
     * to the member list.
     */
    private Boolean YeZhu = false;
    /**
     * Passed to both adapters' refresh; it is true in the editable states and false while a
     * submitted set is under review or approved.
     */
    private Boolean type = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family);
        // An empty string is used when the preference is missing, and it is then sent as the
        // custId query value unchanged.
        custId = MyApp.sharepreferences.getString("synCustid","");
        //获取控件
         initial();
        //获取家庭成员图片列表
         FamilyPhotosList();
    }

    private void initial() {
        recyclerViewYeZhu = (RecyclerView) findViewById(R.id.family_yezhu_rv_image);
        recyclerViewYeZhu.setLayoutManager(new GridLayoutManager(this, 3));  //显示三列
        yeZhuAdapter = new FamilyAdapter(this);
        recyclerViewYeZhu.setAdapter(yeZhuAdapter);
        recyclerViewYeZhu.addItemDecoration(new SpaceItemDecoration(8, 0));
        // Owner-grid clicks go to ItemListener and member-grid clicks to ChengYuanItemListener;
        // each receives a position and an action code (1 open/add, 2 delete).
        yeZhuAdapter.setOnItemClickListener(new ItemListener());

        recyclerViewChengYuan = (RecyclerView) findViewById(R.id.family_chengyuan_rv_image);
        recyclerViewChengYuan.setLayoutManager(new GridLayoutManager(this, 3));  //显示三列
        chengYuanAdapter = new FamilyChengYuanAdapter(this);
        recyclerViewChengYuan.setAdapter(chengYuanAdapter);
        recyclerViewChengYuan.addItemDecoration(new SpaceItemDecoration(8, 8));
        chengYuanAdapter.setOnItemClickListener(new ChengYuanItemListener());

        relativeLayoutHui = (RelativeLayout)findViewById(R.id.family_fanhui);
        relativeLayoutXiuGai = (RelativeLayout)findViewById(R.id.family_xiugai);
        textJieGuo = (TextView)findViewById(R.id.family_relativetishi_text);
        textTiShi = (TextView)findViewById(R.id.family_relative4_tishi);
        relative = (RelativeLayout)findViewById(R.id.family_relativetishi);
        linear = (LinearLayout)findViewById(R.id.family_relative4);
        btnSubmit = (Button)findViewById(R.id.family_tijiao);
        //点击事件
        relativeLayoutHui.setOnClickListener(new listener());
        // One listener class serves all three buttons and branches on the view id, so a fresh
        // instance per button behaves the same.
        btnSubmit.setOnClickListener(new listener());
        relativeLayoutXiuGai.setOnClickListener(new listener());
    }

    /**
     * Created on the UI thread with that thread's looper, so the network callbacks can post here
     * and every view and list change happens on the UI thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The failure callbacks put this exact text in obj, so a plain equals check
                    // separates a network error from a server body.
                    if(msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(FamilyActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        DialogManager.dialog.dismiss();
                    }else {
                        try {
                            String result = (String)msg.obj;
                            Log.d(TAG, "TiJiao: " + result);
                            JSONObject object = new JSONObject(result);
                            String  results = object.getString("result");
                            if(results.equals("true")){
                                String status = object.getString("status");
                                JSONArray jsonArray = object.getJSONArray("familyPhotosList");
                                // An empty array means nothing has been submitted: both grids
                                // become editable and each list gets just the add tile.
                                if(jsonArray.length()==0){
                                    isLoop = true;
                                    type = true;
                                    relativeLayoutXiuGai.setVisibility(View.GONE);
                                    relative.setVisibility(View.GONE);
                                    linear.setVisibility(View.GONE);
                                    btnSubmit.setVisibility(View.VISIBLE);
                                    btnSubmit.setBackgroundResource(R.drawable.familyhuiyuanjiao);
                                    list.add("IMG_ADD_TAG");    //业主照片
                                    chengYuanList.add("IMG_ADD_TAG");  //成员照片
                                }else {
                                    // Stored photos exist, so deleting and adding are switched off
                                    // until the modify button sets isLoop back to true.
                                    isLoop = false;
                                    // Under review hides the modify button, and approved shows it.
                                    // Either way the status text replaces the submit button.
                                    if(status.equals("审核中") || status.equals("审核已通过")){
                                        relative.setVisibility(View.VISIBLE);
                                        linear.setVisibility(View.GONE);
                                        btnSubmit.setVisibility(View.GONE);
                                        textJieGuo.setText(status);
                                        if(status.equals("审核中")) {
                                            relativeLayoutXiuGai.setVisibility(View.GONE);
                                            type = false;
                                            textJieGuo.setTextColor(Color.parseColor("#999999"));
                                        }else if(status.equals("审核已通过")){
                                            type = false;
                                            relativeLayoutXiuGai.setVisibility(View.VISIBLE);
                                            textJieGuo.setTextColor(Color.parseColor("#2c9c29"));
                                        }
                                    }else if(status.equals("审核未通过")){
                                        type = false;
                                        relativeLayoutXiuGai.setVisibility(View.VISIBLE);
                                        relative.setVisibility(View.VISIBLE);
                                        linear.setVisibility(View.VISIBLE);
                                        btnSubmit.setVisibility(View.GONE);
                                        textJieGuo.setText(status);
                                        textJieGuo.setTextColor(Color.parseColor("#ff0000"));
                                        String reason = object.getString("reason");
                                        textTiShi.setText(reason);
                                    }
                                    YeZhu = true;
                                    // The first array element is always the owner photo and the
                                    // rest are members. With one element there are no members, so
                                    // the member grid holds only the add tile.
                                    if(jsonArray.length()==1){
                                        System.out.println(jsonArray.getString(0)+"33333333333");
                                        yeZhuTuPianMing = jsonArray.getString(0);
                                        list.add(yeZhuTuPianMing);    //业主照片
                                        chengYuanList.add("IMG_ADD_TAG");  //成员照片
                                    }else {
                                        yeZhuTuPianMing = jsonArray.getString(0);
                                        list.add(yeZhuTuPianMing);    //业主照片
                                        // Seven elements is the owner plus the six-member maximum,
                                        // so no add tile is appended. For example, five elements
                                        // gives four members plus the tile.
                                        if (jsonArray.length() == 7) {  //6个成员图片
                                            for (int i = 1;i<jsonArray.length();i++){
                                                chengYuanList.add(jsonArray.getString(i));  //成员照片
                                            }
                                        }else {
                                            for (int i = 1;i<jsonArray.length();i++){
                                                chengYuanList.add(jsonArray.getString(i));  //成员照片
                                            }
                                            chengYuanList.add("IMG_ADD_TAG");  //成员照片
                                        }
                                    }
                                }
                                //刷新业主列表
                                yeZhuAdapter.refresh(list,type);
                                //刷新成员列表
                                chengYuanAdapter.refresh(chengYuanList,type);
                            }else {
                                // On a non-true result the server's content text is shown as the
                                // toast.
                                String content = object.getString("content");
                                MyToast.showToast(FamilyActivity.this, content, Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        }catch (Exception e){
                            MyToast.showToast(FamilyActivity.this, "家庭成员图片获取失败，请联系客服", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                  case 2:
                      if(msg.obj.equals("网络异常，请重试")) {
                          MyToast.showToast(FamilyActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                          DialogManager.dialog.dismiss();
                      }else {
                          try {
                              String result = (String)msg.obj;
                              Log.d(TAG, "UpLoad: "+result);
                              JSONObject object = new JSONObject(result);
                              String  results = object.getString("result");
                              if(results.equals("true")){
                                  // The counter is raised first, so i is now the number of
                                  // finished uploads and the index of the next image.
                                  i++;
                                  if(photoUrl.equals("")){
                                      photoUrl = object.getString("url");
                                  }else if(i==1&&!list.get(0).contains("http")){
                                      photoUrl = object.getString("url")+","+photoUrl;
                                  }else {
                                      photoUrl += ","+object.getString("url");
                                  }
                                  // Once every queued image has a URL the joined list is
                                  // submitted; otherwise the next image is uploaded. Uploads
                                  // therefore run strictly one after another.
                                  if(ShangChuanImages.size()==i){
                                      FamilyPhotosSubmit();  //提交
                                  }else {
                                      UpLoad(i);   //单张上传
                                  }
                              }else {
                                  DialogManager.dialog.dismiss();
                                  MyToast.showToast(FamilyActivity.this, "图片上传失败！", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                              }
                          }catch (JSONException e){
                              DialogManager.dialog.dismiss();
                              MyToast.showToast(FamilyActivity.this, "图片上传失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                              e.printStackTrace();
                          }
                      }
                    break;
                  case 3:
                      if(msg.obj.equals("网络异常，请重试")) {
                          MyToast.showToast(FamilyActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                          DialogManager.dialog.dismiss();
                      }else {
                          try {
                              String result = (String)msg.obj;
                              Log.d(TAG, "FamilyPhotosSubmit: "+result);
                              JSONObject object = new JSONObject(result);
                              String  results = object.getString("result");
                              if(results.equals("true")){
                                  // On success the activity returns result code 1, the same code
                                  // the back paths use, and closes.
                                  MyToast.showToast(FamilyActivity.this, "提交成功", Toast.LENGTH_SHORT,2,0);
                                  Intent intent = new Intent();
                                  setResult(1, intent);
                                  finish();
                              }else {
                                  DialogManager.dialog.dismiss();
                                  String content = object.getString("content");
                                  MyToast.showToast(FamilyActivity.this, content, Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                              }
                          }catch (Exception e){
                              DialogManager.dialog.dismiss();
                              MyToast.showToast(FamilyActivity.this, "提交失败，请联系客服", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                              e.printStackTrace();
                          }
                      }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void removeChengYuanItem() {
        // The loop bound is re-read on each pass. Every place in this class appends the add tile
        // at the end, so removing the last element drops that tile.
        for(int i = 0; i< chengYuanList.size();i++) {
            if (chengYuanList.get(i).indexOf("IMG_ADD_TAG") != -1) {
                //删除最后一张图片
                chengYuanList.remove(chengYuanList.size() - 1);
            }
        }
    }
    //家庭成员图片列表
    private void FamilyPhotosList(){
        // Fetches the stored photos for this customer; the response or failure text comes back to
        // the handler as what 1.
        String url = "https://uhome.example/familyPhotos/photosList.jhtml?custId="+custId;
        Log.d(TAG, "FamilyPhoto: "+url);
        OkHttpJson.doGet(url,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: WuYeFuWu");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read here on the OkHttp thread, because only the string is passed to
                // the handler.
                message.obj = response.body().string();
                message.what =1;
                handler.sendMessage(message);
            }
        });
    }
     //上传图片
    private void UpLoad(int i){
        // Uploads the single image at index i of ShangChuanImages; the response arrives at the
        // handler as what 2, which either calls this again with the next index or submits.
        String url = "https://uhome.example/UploadServlet";
        Log.d(TAG, "UpLoad: "+url);
        //传入图片列表和当前下标
        OkHttpJson.doPhotoPost(url,ShangChuanImages,i,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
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
                message.what =2;
                handler.sendMessage(message);
            }
        });
    }
    //提交修改
    private void FamilyPhotosSubmit(){
        // Sends the customer id and the comma-joined photoUrl as query parameters, with the owner
        // URL first; the result comes back as what 3.
        String url = "https://uhome.example/familyPhotos/photosSubmit.jhtml?custId="+custId+"&familyPhotos="+photoUrl;
        Log.d(TAG, "FamilyPhotosSubmit: "+url);
        OkHttpJson.doGet(url,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 3;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what =3;
                handler.sendMessage(message);
            }
        });
    }

    class ItemListener implements FamilyAdapter.OnItemClickListener {

        @Override
        public void OnItemClick(int position, int action) {
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            // Action 1 on the owner tile either opens the selector, when it is the add tile, or
            // shows the photos in ImagePagerActivity starting at the tapped position.
            if (action == 1) {
                if(list.get(position).equals("IMG_ADD_TAG")){   //添加图片
                    YeZhu = true;
                    // With only the add tile present, size 1 gives 1 - 0 = 1, so at most one owner
                    // photo can be picked.
                    int maxCount = 1 - (list.size()-1);
                    // 第一个参数，上下文界面
                    // 第二个参数，请求代码
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(true) //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(maxCount) // 图片的最大选择数
                            .start(FamilyActivity.this, REQUEST_CODE); //打开相册
                }else {
                    Intent intent = new Intent(FamilyActivity.this,ImagePagerActivity.class);
                    intent.putExtra("image_urls",list);
                    intent.putExtra("image_index",position);
                    startActivity(intent);
                }
            } else if (action == 2) {
                 // Deletion only works in edit mode. The owner slot is refilled with the add tile
                 // so the list never goes empty and index 0 stays valid for the submit check.
                 if(isLoop){
                     //删除图片
                     YeZhu = false;
                     list.remove(position);

                     Log.d("ImageSelector", "是否是拍照图片：" + position);
                     list.add("IMG_ADD_TAG");
                     yeZhuAdapter.notifyDataSetChanged();
                 }
            }
        }
    }
    class listener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.family_fanhui:  //返回
                    Intent intent = new Intent();
                    setResult(1, intent);
                    finish();
                    break;
                case R.id.family_tijiao:  //提交照片
                    // The add tile at index 0 means no owner photo is set, so submission is
                    // refused.
                    if(list.get(0).equals("IMG_ADD_TAG")){
                        MyToast.showToast(FamilyActivity.this, "请先上传业主照片", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        // The loading dialog shown here is the one that the handler's failure
                        // branches dismiss.
                        DialogManager.showJiaZaiDialog(FamilyActivity.this, FamilyActivity.this);
                        ShangChuanImages.clear();
                        // The upload counter, queue and URL list are reset so a retried submit
                        // starts clean.
                        i = 0;
                        photoUrl = "";
                        String yeZhu = list.get(0);
                        // A value containing "http" is treated as already on the server and reused
                        // as is, and anything else is treated as a local file to upload.
                        if(yeZhu.contains("http")){
                            photoUrl = yeZhu;
                            System.out.println("11111111"+yeZhu);
                        }else {
                            System.out.println("222222"+yeZhu);
                            // The local path goes through PhotoBitmapUtils.amendRotatePhoto before
                            // it is queued, and the queued value is what gets uploaded.
                            ShangChuanImages.add(PhotoBitmapUtils.amendRotatePhoto(yeZhu, FamilyActivity.this));
                        }
                        //删除成员列表中的添加图片
                        removeChengYuanItem();
                        // The add tile has been removed first, so only real member photos are
                        // looped over: remote ones join photoUrl in order and local ones are
                        // queued.
                        if(chengYuanList.size()!=0) {
                            for (int i = 0; i < chengYuanList.size(); i++) {
                                String chengYuanFP = chengYuanList.get(i);
                                if(chengYuanFP.contains("http")){
                                    if(photoUrl.equals("")){
                                        photoUrl = chengYuanFP;
                                    }else {
                                        photoUrl += ","+chengYuanFP;
                                    }
                                    System.out.println("4444"+chengYuanFP);
                                }else {
                                    System.out.println("5555"+chengYuanFP);
                                    ShangChuanImages.add(PhotoBitmapUtils.amendRotatePhoto(chengYuanFP, FamilyActivity.this));
                                }
                            }
                        }
                        //有本地图片时先上传，否则直接提交
                        if(ShangChuanImages.size()!=0){
                            // Outside the loops i is the field, just reset to 0, so the chain
                            // starts with the first queued image.
                            UpLoad(i);
                        }else {
                            FamilyPhotosSubmit();  //提交
                        }
                    }
                    break;
                case R.id.family_xiugai:
                    // Switches back to edit mode: the status and hint views are hidden, the submit
                    // button is shown, and both adapters are refreshed with type true while their
                    // lists are kept.
                    relativeLayoutXiuGai.setVisibility(View.GONE);
                    relative.setVisibility(View.GONE);
                    linear.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                    isLoop = true;
                    type = true;
                    yeZhuAdapter.refresh(type);
                    chengYuanAdapter.refresh(type);
                    btnSubmit.setBackgroundResource(R.drawable.yuanjiao);
                    break;

            }
        }
    }
    class ChengYuanItemListener implements FamilyChengYuanAdapter.OnItemClickListener {
        @Override
        public void OnChengYuanItemClick(int position, int action) {
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            if (action == 1) {
                if(chengYuanList.get(position).equals("IMG_ADD_TAG")){   //添加图片
                    // Member photos can only be added in edit mode.
                    if(isLoop) {
                        YeZhu = false;
                        // The add tile is not counted, so three photos plus the tile (size 4)
                        // allow 6 - 3 = 3 more picks.
                        int maxCount = 6 - (chengYuanList.size() - 1);
                        // 第一个参数，上下文界面
                        // 第二个参数，请求代码
                        ImageSelector.builder()
                                .useCamera(true) // 设置是否使用拍照
                                .setSingle(false)  //设置是否单选
                                .setViewImage(true) //是否点击放大图片查看
                                .setMaxSelectCount(maxCount) // 图片的最大选择数
                                .start(FamilyActivity.this, REQUEST_CODE); //打开相册
                    }
                }else {
                    // The add tile is removed before the list is handed to the image pager and
                    // appended again right after, so the pager gets only photos and the grid keeps
                    // its tile.
                    removeChengYuanItem();
                    Intent intent = new Intent(FamilyActivity.this,ImagePagerActivity.class);
                    intent.putExtra("image_urls", chengYuanList);
                    intent.putExtra("image_index",position);
                    startActivity(intent);
                    chengYuanList.add("IMG_ADD_TAG");
                }
            } else if (action == 2) {
                if(isLoop){
                    // After a deletion the add tile is re-appended only if the last entry is not
                    // already the tile, so a full list of six that loses one photo gets its tile
                    // back.
                    chengYuanList.remove(position);
                    Log.d("ImageSelector", "是否是拍照图片：" + position);
                    chengYuanAdapter.notifyDataSetChanged();
                    if(!chengYuanList.get(chengYuanList.size()-1).equals("IMG_ADD_TAG")){
                        chengYuanList.add("IMG_ADD_TAG");
                    }
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取返回的图片列表
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
            // The owner photo is single-select, so the list is replaced by the one chosen path.
            if(YeZhu){
               list.clear();
               list.add(stringArrayListExtra.get(0));
               yeZhuAdapter.refresh(list,type);
               btnSubmit.setBackgroundResource(R.drawable.yuanjiao);
            }else {
                //删除加号成员
                chengYuanList.remove(chengYuanList.size() - 1);
                //添加图片
                for (int i = 0;i< stringArrayListExtra.size();i++) {
                    chengYuanList.add(stringArrayListExtra.get(i));
                }
                //添加加号成员
                if (chengYuanList.size() < 6) {
                    chengYuanList.add("IMG_ADD_TAG");
                }
                Log.d("ImageSelector", "是否是拍照图片：" + chengYuanList.size());
                //刷新列表
                chengYuanAdapter.refresh(chengYuanList,type);
            }
        }
    }
    @Override
    public void doBackByTel(int index)  {

    }
    @Override
    public void callBackByTel() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same result code 1 as the back button and the
        // successful submit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(1, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
