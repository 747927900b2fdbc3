/*
 * Lets the user rate a repair identified by the extra "ID": three whole-star ratings, a text
 * review and up to four photos, after which the photos are uploaded and the form is submitted. The
 * images list drives the photo grid and ends with an "IMG_ADD_TAG" tile while fewer than four
 * photos are chosen; the picker result, tile taps and the submit button all edit it. On submit,
 * each photo is rotation-corrected and uploaded. OkHttp callbacks post their results to the
 * main-thread handler, which calls TiJiao once every upload has succeeded. The reply to TiJiao
 * closes the loading dialog and shows either an error or a completion dialog.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.adapter.ImageZhanShiAdapter;
import com.example.view.RatingBar;
import com.example.view.SpaceItemDecoration;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaActivity extends Activity implements DialogManager.ContactInterface {
    /**
     * Matches the picker's reply in onActivityResult to the launch made from the add tile.
     */
    private static final int REQUEST_CODE = 0x00000011;
    private RecyclerView recyclerView;
    /**
     * Display list for the grid: local photo paths followed by the add tile; removeItem strips the
     * tile whenever only real photos are needed, and callers put it back afterwards.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Rotation-corrected copies of the photos, rebuilt on each submit; UpLoad sends the entry at
     * the index it is given.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();
    private ImageZhanShiAdapter adapter;
    /**
     * Count of uploads whose reply had result "true" in the current submit; the handler compares
     * it with the photo count to decide when to send the form.
     */
    int uploadIndex = 0;
    /**
     * Comma-joined URLs returned by the upload server, sent as evaluationPhotoUrl; reset to empty
     * on each submit.
     */
    private String photoUrl = "";
    private static String TAG="PingJiaActivity";
    private RelativeLayout relativeLayout_FanHui;
    private Button button;
    private String id;
    private String content;//评论的内容
    /**
     * Star counts for the three ratings; 0 means not yet rated and blocks submission.
     */
    private int jiShi = 0;
    private int xiaoGuo = 0;
    private int taiDu = 0;
    private RatingBar jiShiRatingBar;
    private RatingBar xiaoGuoRatingBar;
    private RatingBar taiDuRatingBar;
    private EditText editText;
    /**
     * Reused across submits; TiJiao overwrites every key, so values from an earlier attempt do not
     * linger.
     */
    Map<String, String> params = new HashMap<String, String>();//提交表单数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pingjia);

        id=getIntent().getStringExtra("ID");
        initial();
    }

    private void initial() {
        recyclerView=(RecyclerView)findViewById(R.id.pingjiarv_image);
        recyclerView.setLayoutManager(new GridLayoutManager(PingJiaActivity.this,4));
        // The grid starts with only the add tile, so the first tap opens the picker.
        images.add("IMG_ADD_TAG");
        adapter = new ImageZhanShiAdapter(PingJiaActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8, 0));
        adapter.refresh(images);
        adapter.setOnItemClickListener(new ItemListener());

        relativeLayout_FanHui=(RelativeLayout)findViewById(R.id.pingjia_hui);
        relativeLayout_FanHui.setOnClickListener(new listener());

        button=(Button)findViewById(R.id.pingjia_fabu);
        button.setOnClickListener(new listener());

       jiShiRatingBar=(RatingBar)findViewById(R.id.pingjia_jishiratingbar);
        jiShiRatingBar.setClickable(true);
        jiShiRatingBar.setStar(0);
        jiShiRatingBar.setStepSize(RatingBar.StepSize.Full);
        jiShiRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // The cast truncates, but with Full step size the bar reports whole stars, so 3.0
                // becomes 3.
                int Count = (int) RatingCount;
                Log.d("RatingBar", "RatingBar-Count=" + Count);
                jiShi = Count;
            }
        });
        xiaoGuoRatingBar=(RatingBar)findViewById(R.id.pingjia_xiaoguoratingbar);
        xiaoGuoRatingBar.setClickable(true);
        xiaoGuoRatingBar.setStar(0);
        xiaoGuoRatingBar.setStepSize(RatingBar.StepSize.Full);
        xiaoGuoRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                int Count = (int) RatingCount;
                Log.d("RatingBar", "RatingBar-Count=" + Count);
                xiaoGuo = Count;
            }
        });
        taiDuRatingBar=(RatingBar)findViewById(R.id.pingjia_taiduratingbar);
        taiDuRatingBar.setClickable(true);
        taiDuRatingBar.setStar(0);
        taiDuRatingBar.setStepSize(RatingBar.StepSize.Full);
        taiDuRatingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                int Count = (int) RatingCount;
                Log.d("RatingBar", "RatingBar-Count=" + Count);
                taiDu = Count;
            }
        });
        editText=(EditText)findViewById(R.id.pingjia_ediytext);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.pingjia_ediytext) {//如果touch事件是发生在edittext上.
                    if (canVerticalScroll(editText)) {//并且editText可以滚动
                        v.getParent().requestDisallowInterceptTouchEvent(true);//通知父布局不要截断触摸事件
                        if (event.getAction() == MotionEvent.ACTION_UP)
                            //如果是抬起事件，这要取消通知父布局不要截断本次触摸事件的通知
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the touch to the EditText's own handling, so typing and
                // cursor placement still work; only the parent's interception is changed.
                return false;
            }
        });
        editText.setFilters(new InputFilter[]{new InputFilter() {
            // Matches any character in the listed surrogate-pair ranges or in the U+2600 to U+27FF
            // symbol block.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is checked: if any character matches, returning an
                // empty string drops all of it, so pasting a word plus an emoji inserts nothing,
                // while returning null keeps the input unchanged.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    MyToast.showToast(PingJiaActivity.this, "不支持表情符号", 0, 1,R.drawable.tanhao);
                    return "";
                }
                return null;
            }
            // 限制输入字符个数
        }, new InputFilter.LengthFilter(10000)});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with result 0.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(0);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    //回调执行
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                ArrayList<String> result = data.getStringArrayListExtra("select_result");
                // The picker is only started from the add tile, which sits at the end, so the last
                // entry is the tile and is dropped before the new paths are appended.
                images.remove(images.size()-1);
                for(int i=0;i<result.size();i++){
                    images.add(result.get(i));
                }
                // The tile comes back only while there is room; 1 photo plus 3 picked gives 4
                // entries and no tile, while 1 plus 2 gives 3 photos and a tile.
                if (images.size()<4){
                    images.add("IMG_ADD_TAG");
                }
                data.getBooleanExtra("is_camera_image", false);
                Log.d("ImageSelector", "是否是拍照图片：" + images.size());
                adapter.refresh(images);
            }
        }
    }

    //提交后台
    private void TiJiao() {
        // Ratings are sent as decimal strings, and photoUrl is empty when no photo was attached.
        params.put("repairId",id);
        params.put("timeStar",""+jiShi);
        params.put("effectStar",""+xiaoGuo);
        params.put("attitudeStar",""+taiDu);
        params.put("evaluationContent",content);
        params.put("evaluationPhotoUrl",photoUrl);
        Log.d(TAG, "TiJiao: https://shop.example/repair/evaluationSubmit.jhtml");
        Log.d(TAG, "TiJiao: "+params);
        // OkHttp calls these callbacks off the UI thread, so both paths pass their result to the
        // handler with what=1 instead of touching views; the network-error text doubles as the
        // marker the handler checks for.
        OkHttpJson.doPost("https://shop.example/repair/evaluationSubmit.jhtml",params,
                new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        DialogManager.dialog.dismiss();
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

    //上传图片
    private void UpLoad(int i){
        Log.d(TAG, "UpLoad: https://shop.example/UploadServlet");
        // One request per photo index; each reply is posted with what=2 so the handler can count
        // successes and collect URLs.
        OkHttpJson.doPhotoPost("https://shop.example/UploadServlet",ShangChuanImages,
                i,new okhttp3.Callback() {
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
     * Created on the main thread, so handleMessage runs there and may show toasts and dialogs;
     * what=1 carries the submit reply, what=2 an upload reply, and obj is either the error text or
     * the raw response body.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(PingJiaActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
                       DialogManager.dialog.dismiss();
                    }else {
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "TiJiao: "+json);
                            // The reply is expected to hold string fields "type" and "content"; a
                            // missing field or a malformed body lands in the catch and shows the
                            // generic failure toast.
                            JSONObject jsonObject = new JSONObject(json);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                               DialogManager.dialog.dismiss();
                               // The activity is passed as the dialog's callback receiver, so its
                               // callBackByTel can close the screen with result 1.
                               DialogManager.showPingJiaDialog(PingJiaActivity.this,PingJiaActivity.this);
                            } else {
                                MyToast.showToast(PingJiaActivity.this, content, 0, 1,R.drawable.tanhao);
                                DialogManager.dialog.dismiss();
                            }
                        } catch (Exception e) {
                            MyToast.showToast(PingJiaActivity.this, "提交失败，请联系客服", 0, 1,R.drawable.tanhao);
                            DialogManager.dialog.dismiss();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(PingJiaActivity.this, "网络异常，请重试", 0, 1,R.drawable.tanhao);
                    }else {
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "UpLoad: "+json);
                            JSONObject jsonObject = new JSONObject(json);
                            // Each success adds one URL, so photoUrl grows from "u1" to "u1,u2" in
                            // the order the replies are handled.
                            if (jsonObject.getString("result").equals("true")) {
                                uploadIndex++;
                                if (photoUrl.equals("")) {
                                    photoUrl = jsonObject.getString("url");
                                } else {
                                    photoUrl = photoUrl + "," + jsonObject.getString("url");
                                }
                                // The tile is re-added after the upload loop, so images.size()-1
                                // is the photo count; with 3 photos, images has 4 entries and the
                                // third success makes 4-1 == 3, which triggers the submit once.
                                if (images.size() - 1 == uploadIndex)
                                    TiJiao();
                                Log.d(TAG, "几遍: "+images.size());
                                Log.d(TAG, "几遍: "+uploadIndex);
                            } else {
                                // A reply whose result is not "true" stops the flow: the loader
                                // closes and the form is not sent.
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(PingJiaActivity.this, "图片上传失败！", 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(PingJiaActivity.this, "图片上传失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //移除添加图片item
    private void removeItem(){
        // Whenever an entry contains the tag, the last entry is removed; the tile is kept at the
        // end, so this removes the tile itself.
        for (int i=0;i<images.size();i++){
            String item= (String) images.get(i);
            if (item.indexOf("IMG_ADD_TAG")!=-1){
                images.remove(images.size()-1);
            }
        }
    }


    //item点击事件
    class ItemListener implements ImageZhanShiAdapter.OnItemClickListener {
        @Override
        public void OnItemClick(int pos, int type) {
            Log.d("ImageSelector", "是否是拍照图片：" + pos);
            // Type 1 is a tap on a tile and type 2 is a delete on a photo, as handled below.
            if (type == 1) {
                String item= (String) images.get(pos);
                if (item.equals("IMG_ADD_TAG")) {
                    // Remaining slots: with 2 photos plus the tile, size is 3 and the picker may
                    // return up to 4-2 = 2 more.
                    int mg = 4 - (images.size() - 1);
                    ImageSelector.builder().useCamera(true).setSingle(false).setViewImage(true).setMaxSelectCount(mg).start(PingJiaActivity.this, REQUEST_CODE);
                } else {
                    // The viewer gets only photo paths, so the tile is stripped before the extras
                    // are built and appended again after the launch.
                    removeItem();
                    Intent intent = new Intent(PingJiaActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", pos);
                    startActivity(intent);
                    images.add("IMG_ADD_TAG");
                }
            } else if (type == 2) {
                // After a photo is removed, a tile is appended if the list no longer ends with
                // one; deleting one of 4 photos leaves 3 and brings the add tile back.
                images.remove(pos);
                Log.d("ImageSelector", "是否是拍照图片：" + pos);
                adapter.notifyDataSetChanged();
                String item= (String) images.get(images.size()-1);
                if (!item.equals("IMG_ADD_TAG")){
                    images.add("IMG_ADD_TAG");
                }
            }
        }
    }

    //点击监听事件
    class listener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.pingjia_fabu:
                    content=editText.getText().toString();
                    // All three ratings must be set; text and photos are optional.
                    if (jiShi==0||xiaoGuo==0||taiDu==0){
                        System.out.println("123");
                        MyToast.showToast(PingJiaActivity.this,"请评价本次服务",0,1,R.drawable.tanhao);
                    }else{
                        System.out.println("456");
                        // The loading dialog stays open until a handler branch dismisses it on
                        // success or failure.
                        DialogManager.showJiaZaiDialog(PingJiaActivity.this,PingJiaActivity.this);
                        // Stripping the tile leaves only photos in images, and resetting the
                        // counters makes a retry start from zero successes and an empty URL list.
                        removeItem();
                        uploadIndex = 0;
                        photoUrl = "";
                        // With no photos, the form is sent at once; the tile is restored either
                        // way so the grid looks as it did before.
                        if (images.size()==0){
                            TiJiao();
                            images.add("IMG_ADD_TAG");
                        }else {
                            ShangChuanImages.clear();
                            for (int i = 0; i < images.size(); i++) {
                                // Each path goes through amendRotatePhoto, and the path it returns
                                // is the one that gets uploaded.
                                String photo = PhotoBitmapUtils.amendRotatePhoto((String) images.get(i), PingJiaActivity.this);
                                Log.d("ImageSelector", "是否是拍照图片：" + photo + "是否是拍照图片：" + (String) images.get(i));
                                ShangChuanImages.add(photo);
                            }
                            // All uploads start from this loop without waiting for one another;
                            // the handler, not this loop, decides when TiJiao runs.
                            for (int j = 0; j < ShangChuanImages.size(); j++) {
                                UpLoad(j);
                            }
                            images.add("IMG_ADD_TAG");
                        }
                    }
                    break;
                case R.id.pingjia_hui:
                    setResult(0);
                    finish();
                    break;
            }
        }
    }

    //判断返回对话框按钮的执行
    @Override
    public void callBackByTel() {
        // Result 1 marks a completed review, unlike the 0 set when the screen is left by back.
        setResult(1);
        finish();
    }

    @Override
    public void doBackByTel(int xu) {

    }
    //判断EditText是否可滚动
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content exactly as tall as the visible area cannot scroll.
        if (scrollDifference == 0) {
            return false;
        }

        // Any other difference counts as scrollable when scrollY is above 0 or below difference-1.
        // With content 500 and visible 300, scrollY 0 gives 0 < 199, which is true. With content
        // 200 and visible 300, the difference is -100 and 0 < -101 fails, which is false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
