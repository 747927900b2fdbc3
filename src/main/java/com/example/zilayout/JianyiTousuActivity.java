/*
 * Lets a user write a complaint, attach up to eight photos and submit it to a remote service. The
 * images list drives the photo grid and keeps the marker "IMG_ADD_TAG" as its last entry whenever
 * fewer than eight photos are chosen. The marker is stripped before photos are viewed or uploaded
 * and put back afterwards. On submit, each photo is rotation-corrected and uploaded in parallel,
 * and the handler collects the returned URLs on the main thread. Once the last upload succeeds,
 * TiJiao posts the text and the joined URLs; with no photos, TiJiao is called at once.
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
import com.example.app.MyApp;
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

public class JianyiTousuActivity extends Activity implements DialogManager.ContactInterface {
    private RecyclerView recyclerView;
    private ImageZhanShiAdapter adapter;
    private static final int REQUEST_CODE = 17;
    /**
     * Photo paths shown in the grid, plus the trailing add-marker when there is room for more.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Rotation-corrected copies of the chosen paths; upload index i refers to this list.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();
    private RelativeLayout relativeLayoutHui, relativeLayoutJiLu;
    private Button button;
    private static String TAG = "JianyiTousuActivity";
    private EditText editText;
    private String custId, houseId;
    /**
     * Number of successful photo uploads in the current submission, compared in the handler
     * against the photo count to decide when to submit.
     */
    int i = 0;
    private String photoUrl = "", content = "";
    /**
     * Shared by every TiJiao call; each submission overwrites the same four keys.
     */
    Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jianyitousu);
        // Customer and house ids are read once from shared preferences and sent with each
        // complaint.
        custId = MyApp.sharepreferences.getString("synCustid", "");
        houseId = MyApp.sharepreferences.getString("houseId", "");
        initial();
    }

    private void initial() {
        recyclerView = (RecyclerView) findViewById(R.id.tousu_rv_image);
        recyclerView.setLayoutManager(new GridLayoutManager(JianyiTousuActivity.this, 4));
        // Seeds the grid with only the add-marker, so the first tap opens the photo selector.
        images.add("IMG_ADD_TAG");
        adapter = new ImageZhanShiAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration(8, 8));
        adapter.refresh(images);
        adapter.setOnItemClickListener(new ItemListener());

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.tousu_hui);
        relativeLayoutJiLu = (RelativeLayout) findViewById(R.id.tousu_jilu);
        button = (Button) findViewById(R.id.tousu_button);
        editText = (EditText) findViewById(R.id.tousu_ediytext);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.tousu_ediytext) {
                    // While the text can scroll, the parent is asked not to steal the gesture so
                    // the EditText scrolls itself. The request is released on ACTION_UP, and
                    // returning false lets the EditText still handle the touch.
                    if (canVerticalScroll(editText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    }
                }
                return false;
            }
        });

        editText.setFilters(new InputFilter[]{inputFilter,new InputFilter.LengthFilter(10000)});
        relativeLayoutHui.setOnClickListener(new listent());
        relativeLayoutJiLu.setOnClickListener(new listent());
        button.setOnClickListener(new listent());
    }

    InputFilter inputFilter = new InputFilter() {
        // Matches a character in the listed ranges, checked against each piece of text as it is
        // inserted.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // If any match is found, the whole insertion is rejected by returning an empty string.
            // Returning null keeps the input unchanged.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                MyToast.showToast(JianyiTousuActivity.this, "不支持表情符号", 0, 1, R.drawable.tanhao);
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the add-marker to be the last entry, since it is removed before the new
        // selections are appended.
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> arrayList = data.getStringArrayListExtra("select_result");
            images.remove(images.size() - 1);
            for (int i = 0; i < arrayList.size(); i++) {
                images.add(arrayList.get(i));
            }
            // The marker comes back only below eight entries. For example, 3 existing photos plus
            // 5 picked gives 8 photos and no marker, which hides the add tile.
            if (images.size() < 8) {
                images.add("IMG_ADD_TAG");
            }
            data.getBooleanExtra("is_camera_image", false);
            Log.d("ImageSelector", "是否是拍照图片：" + images.size());
            adapter.refresh(images);
        }

    }

    class ItemListener implements ImageZhanShiAdapter.OnItemClickListener {
        @Override
        public void OnItemClick(int position, int type) {
            Log.d("ImageSelector", "是否是拍照图片：" + position);
            if (type == 1) {
                if (images.get(position).equals("IMG_ADD_TAG")) {
                    // Remaining slots are 8 minus the photo count. With 3 photos plus the marker,
                    // the size is 4, so 8-(4-1)=5 more may be picked.
                    int i = 8 - (images.size() - 1);
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(i) // 图片的最大选择数量
                            .start(JianyiTousuActivity.this, REQUEST_CODE); // 打开相册
                } else {
                    // The marker is stripped so the viewer receives only real paths, then re-added
                    // once the viewer is started.
                    removeItem();
                    Intent intent = new Intent(JianyiTousuActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                    images.add("IMG_ADD_TAG");

                }

            } else if (type == 2) {
                // Type 2 deletes the tapped entry. If the list was full (8 photos, no marker), the
                // last entry is then a photo, so the marker is appended to restore the add tile.
                images.remove(position);
                Log.d("ImageSelector", "是否是拍照图片：" + position);
                adapter.notifyDataSetChanged();
                if (!images.get(images.size() - 1).equals("IMG_ADD_TAG")) {
                    images.add("IMG_ADD_TAG");
                }

            }
        }
    }

    /**
     * Removes the trailing entry whenever any element contains the marker. Since the marker is
     * kept last, this drops the marker and leaves only photo paths.
     */
    private void removeItem() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).indexOf("IMG_ADD_TAG") != -1) {
                images.remove(images.size() - 1);
            }
        }
    }


    class listent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tousu_hui:
                    JianyiTousuActivity.this.finish();
                    break;
                case R.id.tousu_jilu:
                    Intent intentJilu = new Intent(JianyiTousuActivity.this, JiluActivity.class);
                    JianyiTousuActivity.this.startActivity(intentJilu);
                    break;
                case R.id.tousu_button:
                    content = editText.getText().toString();
                    // The marker is removed before images.size() is used as the photo count. Every
                    // branch below adds it back so the grid stays consistent.
                    removeItem();
                    if (content.equals("")) {
                        images.add("IMG_ADD_TAG");
                        MyToast.showToast(JianyiTousuActivity.this, "投诉内容不能为空", 0, 1, R.drawable.tanhao);
                    } else {
                        //这里进行提交
                        DialogManager.showJiaZaiDialog(JianyiTousuActivity.this, JianyiTousuActivity.this);
                        // Resets the success counter and URL string so a retried submission starts
                        // from zero.
                        i = 0;
                        photoUrl = "";
                        if (images.size() == 0) {
                            TiJiao();
                            images.add("IMG_ADD_TAG");
                        } else {
                            ShangChuanImages.clear();
                            for (int i = 0; i < images.size(); i++) {
                                // Each path is passed through PhotoBitmapUtils.amendRotatePhoto,
                                // and the returned path is what gets uploaded.
                                String s = PhotoBitmapUtils.amendRotatePhoto(images.get(i), JianyiTousuActivity.this);
                                Log.d("ImageSelector", "是否是拍照图片：" + s + "是否是拍照图片：" + images.get(i));
                                ShangChuanImages.add(s);
                            }
                            // All uploads start at once, and their responses reach the handler in
                            // whatever order they finish.
                            for (int i = 0; i < ShangChuanImages.size(); i++) {
                                UpLoad(i);
                            }
                            // After this the size is photo count plus one. The handler relies on
                            // that, submitting when images.size()-1 equals the success count.
                            images.add("IMG_ADD_TAG");
                        }
                    }
                    break;
            }
        }
    }


    private void TiJiao() {
        params.put("custId", custId);
        params.put("complaintContent", content);
        params.put("photoUrl", photoUrl);
        params.put("houseId", houseId);
        Log.d(TAG, "TiJiao: https://service.example/complaint/complaintSubmit.jhtml?");
        Log.d(TAG, "TiJiao: " + params);

        // Posts the form to the complaint endpoint. Both callbacks run off the main thread, so
        // results go through the handler with what=2.
        OkHttpJson.doPost("https://service.example/complaint/complaintSubmit.jhtml?", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // On network failure the loading dialog is closed here, and a fixed message text
                // is sent that the handler recognises by comparing strings.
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
                // The body is read on the callback thread and only the text is passed on, so
                // parsing and UI work happen in handleMessage.
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);
            }

        });
    }

    private void UpLoad(int i) {
        Log.d(TAG, "UpLoad: https://service.example/UploadServlet");
        // Uploads the entry at index i of ShangChuanImages. Replies arrive with what=1.
        OkHttpJson.doPhotoPost("https://service.example/UploadServlet", ShangChuanImages, i, new okhttp3.Callback() {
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
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's looper, the main thread. what=1 carries upload replies and what=2 carries
     * submit replies.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A failed upload closes the dialog and stops. Uploads still in flight can
                    // still report back later.
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(JianyiTousuActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String info = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + info);
                            JSONObject SynObject = new JSONObject(info);
                            // An upload counts only when "result" is "true", and its "url" is then
                            // appended.
                            String code = SynObject.getString("result");
                            if (code.equals("true")) {
                                i++;
                                if (photoUrl.equals("")) {
                                    photoUrl = SynObject.getString("url");
                                } else {
                                    // URLs are joined with commas in the order replies arrive, for
                                    // example "a" then "a,b".
                                    photoUrl = photoUrl + "," + SynObject.getString("url");
                                }
                                // With 3 photos the size is 4, so the third success (i=3) triggers
                                // the submission.
                                if (images.size() - 1 == i) {
                                    TiJiao();
                                }
                                Log.d(TAG, "几遍: " + images.size());
                                Log.d(TAG, "几遍: " + i);
                            } else {
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(JianyiTousuActivity.this, "图片上传失败！", 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks "result" or "url", ends up here.
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(JianyiTousuActivity.this, "图片上传失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }


                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();

                        MyToast.showToast(JianyiTousuActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String info = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + info);
                            JSONObject SynObject = new JSONObject(info);
                            // The submit reply must have "type" and "content"; "content" is shown
                            // to the user in both outcomes.
                            String code = SynObject.getString("type");
                            String content = SynObject.getString("content");
                            // On success the user is taken to the record list, and this screen
                            // closes so it cannot be resubmitted with the back button.
                            if (code.equals("success")) {
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(JianyiTousuActivity.this, content, 0, 2, 0);
                                Intent intent = new Intent(JianyiTousuActivity.this, JiluActivity.class);
                                startActivity(intent);
                                JianyiTousuActivity.this.finish();
                            } else {
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(JianyiTousuActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (Exception e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(JianyiTousuActivity.this, "提交失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true when the text overflows the visible area and scrollY is above zero or below the
     * maximum minus one. For example, with a content height of 500 and a visible height of 300,
     * the range is 200 and scrollY 0 gives true. With a content height of 100, the range is -200,
     * and scrollY 0 gives false.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();  //滚动的距离
        int contentHeight = editText.getLayout().getHeight();   //文本内容占据的高度
        // The visible height excludes the compound padding, so it measures only the area where
        // text is drawn.
        int visibleHeight = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        if (contentHeight - visibleHeight == 0) {//决定能否滚动的条件
            return false;
        } else {
            return scrollY > 0 || scrollY < contentHeight - visibleHeight - 1;
        }
    }
    @Override
    public void doBackByTel(int i) {

    }

    @Override
    public void callBackByTel() {

    }
}
