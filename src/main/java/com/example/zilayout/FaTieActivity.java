/*
 * Screen for writing a community post with text, up to nine images and a chosen board. On creation
 * it reads the customer and house ids from shared preferences, builds the image grid and text box,
 * and fetches the board list. Submitting first strips the trailing add-button placeholder from the
 * image list. It then uploads each image in its own request, collects the returned URLs, and sends
 * the post once every upload has succeeded. Each OkHttp callback hands its body or a fixed error
 * string to one main-thread Handler, keyed by what: 1 for boards, 2 for image uploads and 3 for
 * the post.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.adapter.ImageZhanShiAdapter;
import com.example.adapter.NeighboursgridviewZhiDingAdapter;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.view.SpaceItemDecoration;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the exit-confirmation dialog's callbacks through DialogManager.ContactInterface,
 * and finishes with result 1 after a successful post or result 2 when editing is abandoned.
 */
public class FaTieActivity extends Activity implements DialogManager.ContactInterface{
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayoutHui;
    private Button button;
    private EditText editText;
    private MyGridView myGridView;

    private String TAG = "LinLiActivity";


    /**
     * One map per board with keys boardName, boardId and isChoice; isChoice holds the string
     * "true" or "false" and tells the grid adapter which board is highlighted.
     */
    private List<Map<String, String>> leiXingList = new ArrayList<>();

    private NeighboursgridviewZhiDingAdapter moKuaiAdapter;

    /**
     * Local paths shown in the grid, normally followed by the "IMG_ADD_TAG" placeholder that
     * renders as the add button; many checks count on that placeholder being last.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Rotation-corrected copies of the paths in images, filled on submit; UpLoad reads its file
     * from here by index.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();
    private ImageZhanShiAdapter adapter;
    private static final int REQUEST_CODE = 17;
    private String faContent = "";
    /**
     * Stays empty until the user taps a board, even though the board named "全部" is shown as
     * selected at first.
     */
    private String boardId ="";

    /**
     * Successful uploads in the current submit; compared against images.size() - 1 to decide when
     * all are done, so it is reset before each batch.
     */
    int uploadedCount = 0;
    /**
     * Comma-joined upload URLs in the order the server replies arrive, which need not match image
     * order.
     */
    private String photoUrl = "";

    private String custId;//用户id
    private String houseId;//房屋id

    /**
     * The ids must be read before MoKuai runs, because the board request puts them in its query
     * string.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fatie);
        custId = MyApp.sharepreferences.getString("synCustid", "");
        houseId = MyApp.sharepreferences.getString("houseId", "");

        initialUI();
        MoKuai();

    }

    private void initialUI(){

        //recyclerview,配置
        recyclerView = (RecyclerView) findViewById(R.id.fatie_recycler_image);
        // Three columns; the list starts holding only the placeholder, so the grid first shows
        // just the add button.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        images.add("IMG_ADD_TAG");
        adapter = new ImageZhanShiAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(5,5));
        adapter.refresh(images);
        adapter.setOnItemClickListener(new ItemListener());

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.fatie_hui);

        myGridView = (MyGridView) findViewById(R.id.fatie_relative2_gridview);
        relativeLayoutHui.setOnClickListener(new listent());

        //版块点击
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single choice: only the tapped position gets "true" and every other board is
                // reset to "false".
                for (int i =0;i<leiXingList.size();i++){
                    if(position==i){
                        leiXingList.get(i).put("isChoice","true");
                    }else {
                        leiXingList.get(i).put("isChoice","false");
                    }
                }
                boardId = leiXingList.get(position).get("boardId");
                moKuaiAdapter.notifyDataSetChanged();
            }
        });

        button = (Button) findViewById(R.id.fatie_tijiao);
        button.setOnClickListener(new listent());

        editText = (EditText) findViewById(R.id.fatie_content_edittext);

        // While the text box can still scroll, the parent is told not to steal the gesture so the
        // text scrolls; the flag is cleared on ACTION_UP.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if ((v.getId() == R.id.fatie_content_edittext)) {
                    if (canVerticalScroll(editText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    }

                }
                // Returning false lets the EditText still handle the touch itself, such as moving
                // the cursor.
                return false;
            }

        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                faContent = s.toString();
                // The button gets the grey drawable only when there is no text and the list holds
                // just the placeholder; the click handler checks emptiness again and does not rely
                // on this look.
                if (faContent.equals("")&&images.size()==1){
                    button.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }else {
                    button.setBackgroundResource(R.drawable.yuanjiao);
                }

            }
        });

        // The emoji filter runs before the length limit; if it drops the input, the length filter
        // receives nothing.
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(100000)});
    }

    /**
     * Called back from DialogManager; the posting path here matches the submit button's path,
     * except that it skips rotation correction and does not reset the counter or URL string.
     */
    @Override
    public void callBackByTel() {
        removeItem();
        if(images.size()==0){
            TiJiao();
        }else {
            for(int i = 0; i < images.size(); i++){
                UpLoad(i);
            }
            // The placeholder is added back after the uploads are started so that images.size() -
            // 1 equals the number of images being uploaded.
            images.add("IMG_ADD_TAG");
        }
    }

    @Override
    public void doBackByTel(int positon) {
        setResult(2);
        finish();
    }


     /**
      * Handles both the back view and the submit button.
      */
     class listent  implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.fatie_hui:

                    DialogManager.showDialog(FaTieActivity.this, "退出此次编辑？", "放弃退出", "继续编辑", FaTieActivity.this);
                    break;
                case R.id.fatie_tijiao:
                    // The placeholder must go before the checks below, or an empty post would
                    // still count as holding one image.
                    removeItem();
                    // Nothing to send, so the placeholder is restored and no request is made.
                    if(images.size()==0&&faContent.equals("")){
                        images.add("IMG_ADD_TAG");
                    }else {
                        //显示加载框
                        DialogManager.showJiaZaiDialog(FaTieActivity.this, FaTieActivity.this);
                        // Cleared before any request starts, since replies from an earlier submit
                        // would otherwise add to this batch.
                        uploadedCount = 0;
                        photoUrl = "";


                        // Text-only post: it is sent at once with an empty uri.
                        if(images.size()==0){
                            TiJiao();
                            images.add("IMG_ADD_TAG");
                        }else {
                            ShangChuanImages.clear();
                            // Each image goes through PhotoBitmapUtils.amendRotatePhoto, and the
                            // result is stored at the same index, so upload i sends image i.
                            for(int i = 0; i < images.size(); i++){
                                String s = PhotoBitmapUtils.amendRotatePhoto(images.get(i), FaTieActivity.this);
                                Log.d("ImageSelector","是否是拍照图片："+s+"是否是拍照图片："+images.get(i));
                                ShangChuanImages.add(s);
                            }
                            for(int i = 0; i < ShangChuanImages.size(); i++){
                                UpLoad(i);
                            }
                            // With three images the list becomes [a, b, c, placeholder] (size 4),
                            // so the third successful reply makes 3 == 4 - 1 and triggers TiJiao.
                            images.add("IMG_ADD_TAG");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only requestCode and data are checked, so any picker return that carries an intent is
     * merged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> select_result = data.getStringArrayListExtra("select_result");

            // Drops the last entry, taken to be the placeholder, before appending the new picks.
            images.remove(images.size()-1);
            for(int i = 0; i <select_result.size(); i++){
                images.add(select_result.get(i));
            }
            // The add button returns only below nine; for example 2 images plus 7 picks gives 9,
            // and no placeholder is added.
            if(images.size()<9){
                images.add("IMG_ADD_TAG");
            }
            data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector","是否是拍照图片："+images.size());
            adapter.refresh(images);
            if (faContent.equals("")&&images.size()==1){
                button.setBackgroundResource(R.drawable.yuanjiaobukedianji);
            }else {
                button.setBackgroundResource(R.drawable.yuanjiao);
            }
        }
    }

    /**
     * The regex covers two surrogate-pair ranges and the BMP range U+2600 to U+27FF; one match
     * anywhere rejects the whole inserted chunk, including pasted text.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(src);
            if (emojiMatcher.find()) {
                MyToast.showToast(FaTieActivity.this, "不支持表情符号", 0, 1, R.drawable.tanhao);
                // Returning "" discards the insertion.
                return "";
            }
            // Null keeps the source text unchanged.
            return null;
        }
    };

    /**
     * Shared by every TiJiao call; the same five keys are overwritten each time, so no stale
     * fields remain.
     */
    Map<String, String> params = new HashMap<String, String>();

    /**
     * Created on the main thread with that thread's looper, so toasts, dialogs and adapter changes
     * below run on the UI thread even though OkHttp calls back on a worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1: //板块

                    // Network failures arrive as this exact string in obj, so it is compared
                    // before any JSON parsing.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(FaTieActivity.this,"网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String string = (String) msg.obj;
                            Log.d(TAG, "MoKuai: " + string);
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(string);

                            String yes = jsonObject.getString("type");
                            if(yes.equals("success")){
                                JSONArray jsonArray = jsonObject.getJSONArray("boards");
                                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i1);

                                    Map<String, String> stringMap = new HashMap<>();
                                    stringMap.put("boardName", jsonObject1.getString("boardName"));
                                    stringMap.put("boardId", jsonObject1.getString("boardId"));
                                    // Starts the board named "全部" as highlighted; the highlight
                                    // alone does not set boardId.
                                    if (jsonObject1.getString("boardName").equals("全部")){
                                        stringMap.put("isChoice","true");
                                    }else {
                                        stringMap.put("isChoice","false");
                                    }
                                    leiXingList.add(stringMap);

                                }
                                moKuaiAdapter = new NeighboursgridviewZhiDingAdapter(FaTieActivity.this, leiXingList);
                                myGridView.setAdapter(moKuaiAdapter);
                                // Width is set only after leiXingList is filled, because the grid
                                // width depends on the board count.
                                horizontal_layout();

                            }else{
                                String cont = jsonObject.getString("content");
                                MyToast.showToast(FaTieActivity.this,cont, 0, 1, R.drawable.tanhao);

                            }

                        } catch (JSONException e) {
                            MyToast.showToast(FaTieActivity.this,"发帖模块获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }

                    break;

                case 2://图片
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(FaTieActivity.this,"网络异常，请重试",0 ,1, R.drawable.tanhao);
                    } else {
                        try {
                            String string = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + string);
                            JSONObject jsonObject = new JSONObject(string);

                            String yes = jsonObject.getString("result");
                            if (yes.equals("true")) {
                                // Counts only successful replies; a failed or unparsable reply
                                // dismisses the dialog without incrementing, so that batch never
                                // reaches TiJiao.
                                uploadedCount++;
                                // The first URL is stored as is and later ones are appended after
                                // a comma, e.g. "u1,u2,u3".
                                if(photoUrl.equals("")){
                                    photoUrl = jsonObject.getString("url");
                                }else {
                                    photoUrl = photoUrl+","+jsonObject.getString("url");
                                }
                                // 全部图片上传完后提交帖子（images末尾是添加按钮占位）
                                if (images.size() - 1 == uploadedCount) {

                                    TiJiao();
                                }
                                Log.d(TAG, "几遍: " + images.size());
                                Log.d(TAG, "几遍: " + uploadedCount);
                            } else {
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(FaTieActivity.this,"图片上传失败！",0 ,1, R.drawable.tanhao);
                            }

                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(FaTieActivity.this,"图片上传失败，请联系客服",0 ,1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }

                    break;

                case 3:
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(FaTieActivity.this,"网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String string = (String) msg.obj;
                            Log.d(TAG, "TiJiao: " + string);
                            JSONObject jsonObject = new JSONObject(string);

                            String yes = jsonObject.getString("type");
                            String cont = jsonObject.getString("content");
                            // On success the server's message is shown, then result 1 is returned
                            // to the caller.
                            if (yes.equals("success")) {
                                MyToast.showToast(FaTieActivity.this,cont, 0, 1, R.drawable.tanhao);
                                DialogManager.dialog.dismiss();
                                setResult(1);
                                finish();
                            } else {
                                MyToast.showToast(FaTieActivity.this,cont, 0, 1, R.drawable.tanhao);
                                DialogManager.dialog.dismiss();
                            }

                        } catch (Exception e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(FaTieActivity.this,"发帖失败，请联系客服",0 ,1, R.drawable.tanhao);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * type 1 is a tap on a cell and type 2 removes the image at that position.
     */
    class ItemListener implements ImageZhanShiAdapter.OnItemClickListener{
        @Override
        public void OnItemClick(int position, int type) {
            Log.d("ImageSelector","是否是拍照图片："+position);
            if(type == 1){
                if(images.get(position).equals("IMG_ADD_TAG")){
                    // Remaining room: with 3 images plus the placeholder (size 4), 9 - 3 = 6 more
                    // can be picked.
                    int maxSelectCount = 9 - (images.size()-1);
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false) //设置是否单选
                            .setViewImage(true) //是否点击放大图片
                            .setMaxSelectCount(maxSelectCount) // 图片的最大选择数量
                            .start(FaTieActivity.this, REQUEST_CODE); // 打开相册
                } else {
                    // The placeholder is removed so the viewer receives only real paths, then
                    // restored right after the viewer is started.
                    removeItem();
                    Intent intent = new Intent(FaTieActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                    images.add("IMG_ADD_TAG");
                }

            } else if (type == 2) {
                images.remove(position);
                Log.d("ImageSelector","是否是拍照图片："+position);
                adapter.notifyDataSetChanged();
                // When the list was full (nine images, no placeholder), removing one frees a slot,
                // so the add button is appended again.
                if(!images.get(images.size()-1).equals("IMG_ADD_TAG")){
                    images.add("IMG_ADD_TAG");
                }
            }
        }
    }

    /**
     * GETs the board list for this customer and house; the body is read on the OkHttp thread and
     * parsed in handler case 1.
     */
    private void MoKuai() {

        Log.d(TAG, "MoKuai: https://api.example/space/getBroads.jhtml?custId=" + custId + "&houseId=" + houseId);
        OkHttpJson.doGet("https://api.example/space/getBroads.jhtml?custId=" + custId + "&houseId=" + houseId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body can be read only once, so it is turned into a string here before being
                // handed to the handler.
                message.obj = response.body().string();
                message.what = 1;

                handler.sendMessage(message);
            }
        });

    }


    /**
     * Sends ShangChuanImages[index] to the upload servlet; the reply goes to handler case 2, where
     * it is counted toward the batch.
     */
    private void UpLoad(int index) {

        OkHttpJson.doPhotoPost("https://api.example/UploadServlet", ShangChuanImages, index, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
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
     * Posts the text, the comma-joined image URLs, the board and both ids; the reply is handled in
     * case 3 of the handler.
     */
    private void TiJiao() {
        params.put("custId", custId);
        params.put("houseId", houseId);
        params.put("content",faContent);
        params.put("uri",photoUrl);
        params.put("boardId",boardId);

        Log.d(TAG, "TiJiao: "+"https://api.example/space/savePosts.jhtml?");
        Log.d(TAG, "TiJiao: "+params);

        OkHttpJson.doPost("https://api.example/space/savePosts.jhtml?" , params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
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
                message.what = 3;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Each time an entry containing the tag is seen, the last element is removed; with one
     * placeholder at the end, this strips just that placeholder.
     */
    private void removeItem(){

        for(int i = 0; i < images.size(); i++){
            if(images.get(i).indexOf("IMG_ADD_TAG") !=-1){

                images.remove(images.size()-1);
            }
        }
    }

    public void horizontal_layout(){
        int leng = leiXingList.size();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float densityScale = metrics.density; //密度 = densityDpi / 160

        int margin = 20; // 边距
        int horizontalSpacing = 15; // 水平间隔

        // Four boards at density 2.0 give 4 * 60 * 2 + 3 * 20 = 540 px, so all columns fit on one
        // row that can be scrolled sideways.
        int gridviewWidth = (int) (leng * 60 * densityScale + (leng - 1) * margin); // 计算GridView宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        myGridView.setLayoutParams(params);
        myGridView.setColumnWidth((int) (densityScale * 60.0F)); // Item宽度
        myGridView.setHorizontalSpacing(horizontalSpacing); // 间距
        myGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per board keeps the grid on a single row.
        myGridView.setNumColumns(leng);
    }

    /**
     * EditText竖直方向是否可以滚动
     *
     * @param editText 需要判断的EditText
     * @return true：可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content exactly fills the box, so there is nothing to scroll.
        if (scrollDifference == 0) {
            return false;
        }

        // With content 500 px and view 300 px the difference is 200: scrollY 0 gives 0 < 199,
        // true; a negative difference with scrollY 0 gives false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * 监听按键，弹出退出确认框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the same exit confirmation as the back view, and returning true keeps the
        // activity from closing here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogManager.showDialog(this, "退出此次编辑？", "放弃退出", "继续编辑", this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
