/*
 * Builds the form for requesting a refund or a goods-return refund, and sends it to the shop
 * server. In "new" mode it loads the chosen order items; in "old" mode it loads an existing
 * after-sales record for editing. Both modes then fetch the list of refund reasons. Each request
 * callback posts a Message to the Handler, with what codes 1 to 6 picking the branch that parses
 * the JSON and updates the views. On submit, local photos are uploaded first and counted in
 * uploadedCount. Once they are all back, their URLs are comma-joined into photoUrl and sent with
 * the save or update request. A "shuaXin" broadcast reloads the item list with new orderItemIds.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.adapter.ImageZhanShiAdapter;
import com.example.adapter.OrderAdapter;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.view.SpaceItemDecoration;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Implements DialogManager.ContactInterface so the goods-status and reason dialogs report the
 * user's choice back through doBackByTel.
 */
public class TuiKuanShouHouActivity extends Activity implements DialogManager.ContactInterface {

    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static String TAG="TuiKuanShouHouActivity";
    private RelativeLayout relativeLayoutHui,relativeLayoutTuiKuan,relativeLayoutHuoWu,relativeLayoutDan,relativeLayoutDuo;
    private MyGridView gridView;
    /**
     * Image URLs of the order items shown in the multi-item grid; a non-empty list also makes a
     * successful new submission show the batch-refund dialog before finishing.
     */
    private List<String> mList=new ArrayList<String>();
    /**
     * Reason names in server order; the reason dialog's position indexes straight into this list
     * in doBackByTel.
     */
    private List<String> yuanYinList=new ArrayList<String>();
    private TextView textViewHuoWu,textViewTuiKuan,textViewName,textViewNum,textViewTitle;
    private Button button,buttonTianJia;
    private EditText editText;
    private OrderAdapter orderAdapter;
    /**
     * serviceType is "refund" or "returnGoods" and isReceived is "true" or "false" as strings,
     * both sent as query or form values; yeMian is "new" or "old" and selects which load and
     * submit path runs; reason stays empty until a reason is picked, which blocks submission.
     */
    private String sessionId,titleType,serviceType,isReceived="",orderItemIds="",sn,id,yeMian="",reason="",image="",description="";
    private ImageView imageView;
    private DynamicReceiver receiver;
    /**
     * shuoMing holds the description text captured at submit time; xianShi equal to "true" selects
     * the multi-item grid layout over the single-item row.
     */
    private String shuoMing,xianShi;

    /**
     * Photos shown in the picker grid: server URLs, local file paths, and an "IMG_ADD_TAG"
     * placeholder that this class appends at the end for the add cell whenever fewer than three
     * photos are present.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Local paths, after rotation correction, that still need uploading in the current submit;
     * upload responses are counted against its size.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();

    private RecyclerView rvImage;
    private ImageZhanShiAdapter adapter;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private final static int REQUEST_CODE = 0x0011;

    /**
     * Comma-separated photo URLs sent as the "image" field; rebuilt from empty on each submit.
     */
    private String photoUrl="";
    /**
     * Non-empty once a goods status has been chosen or loaded; the return-goods form refuses to
     * submit while it is empty.
     */
    private String huoWu="";

    /**
     * Each parameter map is reused across calls, so put overwrites the previous values instead of
     * adding duplicate keys.
     */
    Map<String,String> shuJuParams = new HashMap<String,String>();//获取数据
    Map<String,String> tiJiaoParams = new HashMap<String,String>();//提交
    Map<String,String> xiuGaiParams=new HashMap<String,String>();//修改详情
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that builds the
     * activity, the main thread; network callbacks route their results here so the view updates
     * run on the UI thread.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg){
            String str;
            switch (msg.what){
                case 1://获取数据
                    // Every onFailure callback posts this exact literal, so a body that matches it
                    // is treated as a network failure rather than parsed as JSON.
                    if (msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String ShuJu=(String)msg.obj;
                            Log.d(TAG, "ShuJu: "+ShuJu);
                            JSONObject jsonObject=new JSONObject(ShuJu);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")){
                                sn = jsonObject.getString("sn");
                                JSONArray jsonArray=jsonObject.getJSONArray("orderItems");
                                // With xianShi "true" all item images go into the horizontal grid;
                                // otherwise only the first item is shown with its quantity and
                                // name.
                                if (xianShi.equals("true")){
                                    relativeLayoutDuo.setVisibility(View.VISIBLE);
                                    relativeLayoutDan.setVisibility(View.GONE);
                                    for(int i=0;i<jsonArray.length();i++){
                                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                        // Appends without clearing; the broadcast receiver clears
                                        // mList before reloading so thumbnails are not duplicated.
                                        mList.add(jsonObject1.getString("image"));
                                    }
                                    orderAdapter = new OrderAdapter(mList,TuiKuanShouHouActivity.this);
                                    gridView.setAdapter(orderAdapter);
                                    //动态计算gridview的宽度
                                    TuiKuanShouHouActivity.this.horizontal_layout();
                                }
                                else{
                                    relativeLayoutDan.setVisibility(View.VISIBLE);
                                    relativeLayoutDuo.setVisibility(View.GONE);
                                    // Single-item layout reads index 0 only, so an empty
                                    // orderItems array throws JSONException and lands in the catch
                                    // below.
                                    JSONObject jsonObject1=jsonArray.getJSONObject(0);
                                    ImageTool.getNewPicassoPicture(TuiKuanShouHouActivity.this,jsonObject1.getString("image"),imageView,R.drawable.zhanwei);
                                    textViewNum.setText("×"+jsonObject1.getString("quantity"));
                                    textViewName.setText(jsonObject1.getString("productFullName"));
                                }
                            }
                            else{
                                str = jsonObject.getString("content");
                                MyToast.showToast(TuiKuanShouHouActivity.this,str,0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"数据获取失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2://图片上传
                    if (msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String DataUpLoad=(String)msg.obj;
                            Log.d(TAG, "UpLoad: "+DataUpLoad);
                            JSONObject jsonObjectUpLoad=new JSONObject(DataUpLoad);
                            str=jsonObjectUpLoad.getString("result");
                            if (str.equals("true")){
                                // Uploads are fired together, so responses are counted in arrival
                                // order; new URLs are appended after any server URLs already
                                // placed in photoUrl by TiJiaoShuJu, in completion order rather
                                // than selection order.
                                uploadedCount++;
                                if (photoUrl.equals("")){
                                    photoUrl=jsonObjectUpLoad.getString("url");
                                }else{
                                    photoUrl=photoUrl+","+jsonObjectUpLoad.getString("url");
                                }
                                // submit once every local image has been uploaded
                                if (ShangChuanImages.size() == uploadedCount){
                                    if (yeMian.equals("new")){
                                        TiJiao();
                                    }else if (yeMian.equals("old")){
                                        XiuGaiTiJiao();
                                    }
                                }
                                Log.d(TAG, "几遍: "+images.size());
                                Log.d(TAG, "几遍: "+uploadedCount);
                            }
                            else{
                                // A rejected upload dismisses the loading dialog; uploadedCount
                                // then cannot reach the list size, so no save or update is sent
                                // for this attempt.
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(TuiKuanShouHouActivity.this,"图片上传失败！",0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(TuiKuanShouHouActivity.this,"图片上传失败，请重新提交",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3://获取原因
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String YuanYinShuJu=(String)msg.obj;
                            Log.d(TAG, "YuanYin: "+YuanYinShuJu);
                            JSONObject jsonObjectYuanYin=new JSONObject(YuanYinShuJu);
                            String type = jsonObjectYuanYin.getString("type");
                            if (type.equals("success")){
                                JSONArray jsonArray=jsonObjectYuanYin.getJSONArray("reasons");
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject1=jsonArray.getJSONObject(i);
                                    yuanYinList.add(jsonObject1.getString("name"));
                                }
                            }
                            else{
                                MyToast.showToast(TuiKuanShouHouActivity.this,"退款原因获取失败！",0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"退款原因获取失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4: //提交
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String TiJiaoShuJu=(String)msg.obj;
                            Log.d(TAG, "TiJiao: "+TiJiaoShuJu);
                            JSONObject jsonObjectTiJiao=new JSONObject(TiJiaoShuJu);
                            String type = jsonObjectTiJiao.getString("type");
                            str=jsonObjectTiJiao.getString("content");
                            if (type.equals("success")){
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(TuiKuanShouHouActivity.this,"提交成功",0,2,0);
                                // mList is filled only in the multi-item path, so a submission
                                // with several items shows the batch-refund dialog and leaves the
                                // screen only when that dialog calls back.
                                if (mList.size()>=1){
                                    DialogManager.showPiLiangTuiKuanDialog(TuiKuanShouHouActivity.this, new DialogManager.ContactInterface() {
                                        @Override
                                        public void doBackByTel(int position) {

                                        }

                                        @Override
                                        public void callBackByTel() {
                                            TuiKuanShouHouActivity.this.finish();
                                        }
                                    });
                                }
                                else{
                                    TuiKuanShouHouActivity.this.finish();
                                }
                            }
                            else{
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(TuiKuanShouHouActivity.this,str,0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(TuiKuanShouHouActivity.this,"提交失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5://售后数据
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String ShouHouShuJu=(String)msg.obj;
                            Log.d(TAG, "ShouHouShuJu: "+ShouHouShuJu);
                            JSONObject jsonObjectShouHou=new JSONObject(ShouHouShuJu);
                            String type = jsonObjectShouHou.getString("type");
                            str=jsonObjectShouHou.getString("content");
                            if (type.equals("success")){
                                //获取数据
                                relativeLayoutDan.setVisibility(View.VISIBLE);
                                relativeLayoutDuo.setVisibility(View.GONE);
                                ImageTool.getNewPicassoPicture(TuiKuanShouHouActivity.this,jsonObjectShouHou.getString("productImage"),imageView, R.drawable.zhanwei);
                                textViewNum.setText("×"+jsonObjectShouHou.getString("quantity"));
                                textViewName.setText(jsonObjectShouHou.getString("productFullName"));
                                isReceived=jsonObjectShouHou.getString("isReceived");
                                serviceType=jsonObjectShouHou.getString("serviceType");
                                image=jsonObjectShouHou.getString("image");
                                description=jsonObjectShouHou.getString("description");
                                reason=jsonObjectShouHou.getString("reason");
                                // Loading a known goods status also sets huoWu so the return-goods
                                // validation accepts the form without the user choosing again.
                                if (isReceived.equals("false")){
                                    textViewHuoWu.setText("未收到货");
                                    huoWu="1";
                                }else if (isReceived.equals("true")){
                                    textViewHuoWu.setText("已收到货");
                                    huoWu="1";
                                }
                                textViewTuiKuan.setText(reason);
                                editText.setText(description);
                                //获取图片
                                if (!image.equals("")){
                                    images.clear();
                                    images.addAll(Arrays.asList(image.split(",")));
                                    if (images.size()<3){
                                        images.add("IMG_ADD_TAG");
                                    }
                                    adapter.refresh(images);
                                }
                                // Reasons are fetched only now in "old" mode because they depend
                                // on serviceType and isReceived, which this response has just set.
                                YuanYin();
                            }
                            else{
                                MyToast.showToast(TuiKuanShouHouActivity.this,str,0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"售后详情失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6://修改提交
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(TuiKuanShouHouActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }
                    else{
                        try{
                            String XiuGaiShuJu=(String)msg.obj;
                            Log.d(TAG, "XiuGaiTiJiao: "+XiuGaiShuJu);
                            JSONObject jsonObjectXiuGai=new JSONObject(XiuGaiShuJu);
                            String type = jsonObjectXiuGai.getString("type");
                            str=jsonObjectXiuGai.getString("content");
                            if (type.equals("success")){
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(TuiKuanShouHouActivity.this,"提交成功",0,2,0);
                                TuiKuanShouHouActivity.this.finish();
                            }
                            else{
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(TuiKuanShouHouActivity.this,str,0,1,R.drawable.tanhao);
                            }
                        }catch (JSONException e){
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(TuiKuanShouHouActivity.this,"提交失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuikuanshouhou);//申请退款/退货退款
        // Falls back to an empty session id when none is stored; the requests still go out with
        // that value.
        sessionId= MyApp.sharepreferences.getString("sessionId","");
        // The "type", "yeMian" extras are dereferenced with equals here and in initial, so the
        // launching intent is expected to supply them.
        titleType=getIntent().getStringExtra("type");
        yeMian=getIntent().getStringExtra("yeMian");
        orderItemIds=getIntent().getStringExtra("orderItemIds");
        id=getIntent().getStringExtra("ID");
        xianShi=getIntent().getStringExtra("xianShi");
        // Views and the image adapter must exist before any load starts, since the handler
        // branches write to them.
        initial();
        if (yeMian.equals("old")){
            ShouHouShuJu();
        }else if(yeMian.equals("new")){
            ShuJu();
        }
        //动态注册广播
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("shuaXin");
        receiver=new DynamicReceiver();
        this.registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    private void initial(){
        rvImage = (RecyclerView) findViewById(R.id.tuikuanshouhou_rv_image);
        // Three columns match the three-photo limit enforced by the picker and the placeholder
        // logic.
        rvImage.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts with only the add cell so the grid shows something to tap.
        images.add("IMG_ADD_TAG");
        adapter = new ImageZhanShiAdapter(this);
        rvImage.setAdapter(adapter);
        rvImage.addItemDecoration(new SpaceItemDecoration(8, 0));
        adapter.refresh(images);
        adapter.setOnItemClickListener(new ItemListener());
        relativeLayoutHui=(RelativeLayout)findViewById(R.id.tuikuanshouhou_hui);
        relativeLayoutTuiKuan=(RelativeLayout)findViewById(R.id.tuikuanshouhou_tuikuanyuanyin);
        relativeLayoutHuoWu=(RelativeLayout)findViewById(R.id.tuikuanshouhou_huowuzhuangtai);
        relativeLayoutDan=(RelativeLayout)findViewById(R.id.tuikuanshouhou_relative1_dan);
        relativeLayoutDuo=(RelativeLayout)findViewById(R.id.tuikuanshouhou_relative1_duo);
        button=(Button)findViewById(R.id.tuikuanshouhou_tijiao);
        editText=(EditText)findViewById(R.id.tuikuanshouhou_tuikuanshuoming_edittext);
        buttonTianJia=(Button)findViewById(R.id.tuikuanshouhou_relative1_duo_text_button);
        imageView=(ImageView)findViewById(R.id.tuikuanshouhou_relative_image);
        textViewHuoWu=(TextView)findViewById(R.id.tuikuanshouhou_huowuzhuangtai_text);
        textViewTuiKuan=(TextView)findViewById(R.id.tuikuanshouhou_tuikuanyuanyin_text);
        textViewName=(TextView)findViewById(R.id.tuikuanshouhou_relative_name);
        textViewNum=(TextView)findViewById(R.id.tuikuanshouhou_relative_num);
        textViewTitle=(TextView)findViewById(R.id.tuikuanshouhou_title);
        // The title text decides the default service type: "申请退款" is a plain refund with goods not
        // received; any other title is a goods return and reveals the goods-status row.
        if (titleType.equals("申请退款")){
            textViewTitle.setText(titleType);
            serviceType="refund";
            isReceived="false";
        }else{//退货退款
            textViewTitle.setText(titleType);
            relativeLayoutHuoWu.setVisibility(View.VISIBLE);
            serviceType="returnGoods";
            isReceived="true";
        }
        // In "new" mode the defaults above are final enough to fetch reasons at once; "old" mode
        // waits for the record detail.
        if (yeMian.equals("new")){
            YuanYin();
        }
        gridView=(MyGridView)findViewById(R.id.tuikuanshouhou_relative1_duo_gridview);
        button.setOnClickListener(new listener());
        buttonTianJia.setOnClickListener(new listener());
        relativeLayoutHui.setOnClickListener(new listener());
        relativeLayoutTuiKuan.setOnClickListener(new listener());
        relativeLayoutHuoWu.setOnClickListener(new listener());
    }
    /**
     * One instance is attached to each clickable view; onClick dispatches on the view id.
     */
    class listener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tuikuanshouhou_hui:
                    TuiKuanShouHouActivity.this.finish();
                    break;
                case R.id.tuikuanshouhou_huowuzhuangtai://货物状态
                    DialogManager.showHuoWuDialog(TuiKuanShouHouActivity.this,TuiKuanShouHouActivity.this);
                    break;
                case R.id.tuikuanshouhou_tuikuanyuanyin://退款原因
                    DialogManager.showTuiKuanShouHouDialog(TuiKuanShouHouActivity.this,yuanYinList,TuiKuanShouHouActivity.this);
                    break;
                case R.id.tuikuanshouhou_tijiao://提交
                    // A plain refund needs only a reason; a goods return needs a goods status and
                    // then a reason, checked in that order.
                    if (titleType.equals("申请退款")){
                        if (reason.equals("")){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"请选择退款原因",0,1,R.drawable.tanhao);
                        }
                        else{
                            TiJiaoShuJu();
                        }
                    }
                    else{
                        if (huoWu.equals("")){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"请选择货物状态",0,1,R.drawable.tanhao);
                        }
                        else if (reason.equals("")){
                            MyToast.showToast(TuiKuanShouHouActivity.this,"请选择退款原因",0,1,R.drawable.tanhao);
                        }
                        else{
                            TiJiaoShuJu();
                        }
                    }
                    break;
                case R.id.tuikuanshouhou_relative1_duo_text_button:
                    // Opens the item chooser with the order serial number taken from the data
                    // response; sn stays null until that response has arrived.
                    Intent intent1=new Intent(TuiKuanShouHouActivity.this,XuanZeLieBiaoActivity.class);
                    intent1.putExtra("sn",sn);
                    intent1.putExtra("type","");
                    startActivity(intent1);
                    break;
            }
        }
    }
    /**
     * Successful uploads in the current submit, compared with ShangChuanImages.size() in the
     * upload branch; reset at the start of each submit.
     */
    int uploadedCount=0;
    /**
     * Splits the photo list into URLs that are already on the server and local files to upload,
     * then either submits at once or starts one upload per local file and leaves the final submit
     * to the upload handler.
     */
    private void TiJiaoShuJu() {
        shuoMing=editText.getText().toString();
        DialogManager.showJiaZaiDialog(TuiKuanShouHouActivity.this,TuiKuanShouHouActivity.this);
        // Drops the add placeholder so only real photos are counted and sent.
        removeItem();
        uploadedCount=0;
        photoUrl="";
        // No photos at all: submit straight away with an empty photoUrl, then restore the add
        // cell.
        if (images.size()==0){
            if (yeMian.equals("new")){
                TiJiao();
            }else if (yeMian.equals("old")){
                XiuGaiTiJiao();
            }
            images.add("IMG_ADD_TAG");
        }else{
            ShangChuanImages.clear();
            for (int i=0;i<images.size();i++){
                // Entries containing "http" are treated as already-uploaded URLs from a loaded
                // record and go straight into photoUrl; any other entry is taken as a local path.
                if (images.get(i).contains("http")){
                    if (photoUrl.equals("")){
                        photoUrl=images.get(i);
                    }
                    else{
                        photoUrl=photoUrl+","+images.get(i);
                    }
                }
                else{
                    // The path returned by the rotation helper, not the original, is what gets
                    // uploaded.
                    String amendRotatePhoto = PhotoBitmapUtils.amendRotatePhoto(images.get(i), TuiKuanShouHouActivity.this);
                    Log.d("ImageSelector", "是否是拍照图片：" + amendRotatePhoto + "是否是拍照图片：" + images.get(i));
                    ShangChuanImages.add(amendRotatePhoto);
                }
            }
            // Only server URLs remain, e.g. [u1, u2]: photoUrl becomes "u1,u2" and the request is
            // sent without uploading.
            if (ShangChuanImages.size()==0){
                if (yeMian.equals("new")){
                    TiJiao();
                }else if (yeMian.equals("old")){
                    XiuGaiTiJiao();
                }
            }
            else{
                // Each call uploads one entry by index; completion is detected by counting
                // responses, not by waiting here.
                for (int j=0;j<ShangChuanImages.size();j++){
                    UpLoad(j);
                }
            }
            // Restores the add placeholder removed at the start so the grid keeps its add cell.
            images.add("IMG_ADD_TAG");
        }
    }
    /**
     * Posts the session and selected order item ids; the response is handled by message 1, which
     * fills either the grid or the single-item row.
     */
    private void ShuJu(){
        shuJuParams.put("sessionId",sessionId);
        shuJuParams.put("orderItemIds",orderItemIds);
        Log.d(TAG, "ShuJu: "+"https://app.shop.example/member/customer/calculate.jhtml"+shuJuParams);
        OkHttpJson.doPost("https://app.shop.example/member/customer/calculate.jhtml", shuJuParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Loads an existing after-sales record by id via GET; handled by message 5.
     */
    private void  ShouHouShuJu(){
        Log.d(TAG, "ShuJu: "+"https://app.shop.example/member/customer/detail.jhtml?sessionId="+sessionId+"&id="+id);
        OkHttpJson.doGet("https://app.shop.example/member/customer/detail.jhtml?sessionId="+sessionId+"&id="+id, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=5;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=5;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Sends the whole upload list with an index to OkHttpJson.doPhotoPost; each response, success
     * or failure, arrives as message 2.
     */
    private void UpLoad(int position) {
        Log.d(TAG, "UpLoad: "+"https://upload.shop.example/UploadServlet");
        OkHttpJson.doPhotoPost("https://upload.shop.example/UploadServlet", ShangChuanImages,position, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=2;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Reason lists differ by serviceType and isReceived, so this is called again whenever either
     * changes; results are appended in message 3, so callers clear yuanYinList first when
     * reloading.
     */
    private void YuanYin(){
        Log.d(TAG, "YuanYin: "+"https://app.shop.example/member/customer/reasons.jhtml?sessionId="+sessionId+"&serviceType="+serviceType+"&isReceived="+isReceived);
        OkHttpJson.doGet("https://app.shop.example/member/customer/reasons.jhtml?sessionId="+sessionId+"&serviceType="+serviceType+"&isReceived="+isReceived, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=3;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=3;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Creates a new after-sales request for orderItemIds with the collected reason, description
     * and photoUrl; handled by message 4.
     */
    private void TiJiao(){
        tiJiaoParams.put("sessionId",sessionId);
        tiJiaoParams.put("serviceType",serviceType);
        tiJiaoParams.put("isReceived",isReceived);
        tiJiaoParams.put("reason",reason);
        tiJiaoParams.put("description",shuoMing);
        tiJiaoParams.put("image",photoUrl);
        tiJiaoParams.put("orderItemIds",orderItemIds);
        Log.d(TAG, "TiJiao: "+"https://app.shop.example/member/customer/save.jhtml");
        Log.d(TAG, "TiJiao: "+tiJiaoParams);
        OkHttpJson.doPost("https://app.shop.example/member/customer/save.jhtml", tiJiaoParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // The loading dialog is closed before the failure message is posted.
                DialogManager.dialog.dismiss();
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=4;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=4;
                handler.sendMessage(message);
            }
        });
    }
    //修改提交
    private void XiuGaiTiJiao() {
        // Same fields as TiJiao, but identifies the existing record by id instead of order item
        // ids; handled by message 6.
        xiuGaiParams.put("sessionId", sessionId);
        xiuGaiParams.put("serviceType", serviceType);
        xiuGaiParams.put("isReceived", isReceived);
        xiuGaiParams.put("reason", reason);
        xiuGaiParams.put("description", shuoMing);
        xiuGaiParams.put("image", photoUrl);
        xiuGaiParams.put("id",id);
        Log.d(TAG, "XiuGaiTiJiao: "+"https://app.shop.example/member/customer/update.jhtml");
        Log.d(TAG, "XiuGaiTiJiao: "+xiuGaiParams);
        OkHttpJson.doPost("https://app.shop.example/member/customer/update.jhtml", xiuGaiParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=6;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=6;
                handler.sendMessage(message);
            }
        });
    }
    //删除item方法
    private void removeItem() {
        // For each entry containing the placeholder, removes the last entry; since this class
        // places the placeholder at the end, a list like [a, b, IMG_ADD_TAG] becomes [a, b].
        for (int i=0;i<images.size();i++){
            if (images.get(i).indexOf("IMG_ADD_TAG") != -1) {
                images.remove(images.size()-1);
            }
        }
    }
    //图片选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results are handled; a null intent leaves the list as it was.
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
                // The picker is opened only from the add cell, so the last entry here is the
                // placeholder; it is removed before the selections are appended.
                images.remove(images.size()-1);
                for (int i = 0; i < mSelectPath.size(); i++) {
                    images.add(mSelectPath.get(i));
                }
                // Re-adds the add cell only while below the limit, e.g. [a, tag] plus two picks
                // gives [a, b, c] with no add cell.
                if(images.size()<3){
                    images.add("IMG_ADD_TAG");
                }
                data.getBooleanExtra("is_camera_image", false);
                Log.d("ImageSelector", "是否是拍照图片：" + images.size());
                adapter.refresh(images);
            }
        }
    }
    //动态计算gridview的宽度
    public void horizontal_layout(){
        // Sizes the grid to hold every item in one row: with 3 items and density 2.0, (int)(3*60*2
        // + 2*20) + 35 = 435 pixels wide.
        int size=mList.size();
        // 设置GridView的布局参数，主要是宽度
        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density=dm.density;
        int gridviewWidth=(int) (size*60*density+(size-1)*20)+35;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        // Columns are 60dp wide in pixels while the spacing of 20 and the extra 35 are raw pixels,
        // matching the width formula above.
        gridView.setColumnWidth((int) (60*density));
        gridView.setHorizontalSpacing(20);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // One column per item keeps all thumbnails on a single horizontal row.
        gridView.setNumColumns(size); // 相当于改变了列数
    }
    /**
     * No action is needed for this callback from the activity's own dialogs.
     */
    @Override
    public void callBackByTel() {

    }
    @Override
    public void doBackByTel(int position) {
        // Positions 100 and 101 come from the goods-status dialog; any other value is an index
        // into yuanYinList from the reason dialog and must be within the current list.
        if (position==100){//未收到货
            serviceType="returnGoods";
            isReceived="false";
            // A new goods status changes which reasons apply, so the list is cleared and fetched
            // again.
            yuanYinList.clear();
            YuanYin();
            textViewHuoWu.setText("未收到货");
            huoWu="1";
        }else if(position==101){//已收到货
            serviceType="returnGoods";
            isReceived="true";
            yuanYinList.clear();
            YuanYin();
            textViewHuoWu.setText("已收到货");
            huoWu="1";
        }else{
            reason=yuanYinList.get(position);
            textViewTuiKuan.setText(reason);
        }
    }
    //图片
    class ItemListener implements ImageZhanShiAdapter.OnItemClickListener {

        /**
         * Type 1 is a tap on a cell, type 2 a tap on its delete icon; the position indexes into
         * images, placeholder included.
         */
        @Override
        public void OnItemClick(int position, int type) {
            //type：1、图片，2、删除图标
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            if (type == 1) {
                if (images.get(position).equals("IMG_ADD_TAG")) {

                    // Remaining picks = 3 minus the list size plus one for the placeholder, e.g.
                    // [a, IMG_ADD_TAG] allows 3 - 2 + 1 = 2 more.
                    int restCount = 3 - ((ArrayList<String>)images).size() + 1;
                    //拍照行不行，true、false可选
                    ImageSelector.builder()
                            .useCamera(true)
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(restCount) // 图片的最大选择数量
                            .start(TuiKuanShouHouActivity.this, REQUEST_CODE);


                }
                else{
                    // The placeholder is removed while the viewer intent is built so only real
                    // photos and correct indexes are passed, then appended again.
                    removeItem();
                    Intent intent = new Intent(TuiKuanShouHouActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", (ArrayList<String>)images);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                    images.add("IMG_ADD_TAG");
                }

            } else if (type == 2) {

                Log.d("ImageSelector", "是否是拍照图片：" + position);
                // After deletion the add cell is restored if the last entry is a photo, e.g. [a,
                // b, c] minus b gives [a, c, IMG_ADD_TAG].
                images.remove(position);
                adapter.notifyDataSetChanged();
                if (!images.get((images.size() - 1)).equals("IMG_ADD_TAG")) {
                    images.add("IMG_ADD_TAG");
                }

            }

        }
    }
    /**
     * Listens for "shuaXin" broadcasts carrying a new orderItemIds extra.
     */
    class DynamicReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("shuaXin")){
                Bundle bundle=intent.getExtras();
                // Replaces the selected items, clears the old thumbnails and reloads, so message 1
                // rebuilds the grid for the new selection.
                orderItemIds=bundle.getString("orderItemIds");
                mList.clear();
                ShuJu();
            }
        }
    }
}
