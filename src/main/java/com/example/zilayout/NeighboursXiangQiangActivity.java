/*
 * Shows one neighbourhood post with its images, supporters and paged comments, and lets the user
 * collect, support, comment on, reply to and delete it. Each network call packs only the response
 * body, or a fixed error text, into a Message whose what code names the request: 1 details, 2
 * collect, 3 support, 4 comment, 5 delete comment, 6 delete post. The handler parses that JSON and
 * updates views. Shared fields carry state between steps: lastId pages comments, isJiaZai decides
 * whether the header is redrawn, and type, toUserCustId, commentId, deleteType and Num remember
 * the tapped comment.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.KeyboardChangeListener;
import com.example.Util.KeybordS;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ImageViewAdapter;
import com.example.adapter.NeighbourspinglunAdapter;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.ContactInterface so the activity can pass itself to showPopupDialog.
 * When DialogManager calls back through callBackByTel, deleteType picks which delete request to
 * send.
 */
public class NeighboursXiangQiangActivity extends Activity implements DialogManager.ContactInterface{

    private MyGridView gridView;
    private Mylistview listview;
    private EditText editText;
    private RelativeLayout relativeLayoutHui,relativeLayoutShanChu,relativeLayoutZanWu,relativeLayoutList;
    private ImageView image_touxiang;
    private TextView text_content,text_name,text_time,text_liulan,text_pinglun,text_dianzan,textViewDianZanName;
    private LinearLayout linearLayoutZan,linearLayoutShouCang,linearLayoutDianZan;
    private String TAG = "NeighboursXiangQiangActivity";

    /**
     * custId and houseId come from MyApp.sharepreferences and postsId from the launching Intent.
     * All three are concatenated into the request URLs or put into the POST maps.
     */
    private String custId;
    private String houseId;
    private String postsId;
    /**
     * Rewritten by the text watcher on every edit and used only to pick the button background. The
     * submit click reads the EditText directly.
     */
    private String PingLunContent = "";//评论内容
    /**
     * Rebuilt from empty each time a supporter list arrives, so names from an earlier response
     * never remain.
     */
    private String dianZanName = "";//所有的点赞昵称
    /**
     * One map per image, with accessoryId and accessoryUri. Images are appended only when the
     * header is redrawn, so the list must be emptied before any reload that sets isJiaZai to true,
     * or the grid would show every image twice.
     */
    private List<Map<String,String>> gricList = new ArrayList<Map<String,String>>();
    /**
     * One map per loaded comment, with pages appended in the order received. Row positions from
     * the list view and the Integer tags read by liste are indexes into this list.
     */
    private List<Map<String,String>> pingLunList = new ArrayList<Map<String,String>>();
    private NeighbourspinglunAdapter adapter;
    private int code=1;
    /**
     * Set on every comment tap. Case 5 removes this index once the server confirms the delete, so
     * it must still point at the tapped row when the reply arrives.
     */
    private int Num = 0;//点击的评论条目
    private CheckBox checkBoxShouCang,checkBoxDianZan;
    private boolean isTan=true;

    /**
     * True redraws name, time, content, images, view count, support count, checkboxes and avatar
     * from the details response. False keeps all of that and updates only the owner control,
     * comment count, supporters and comments. onCreate and pull-down use true; pull-up and the
     * reload after posting a comment use false.
     */
    private boolean isJiaZai = true;//是否是加载数据
    /**
     * Once any pull has started, each later details response also ends the pull-to-refresh
     * animation.
     */
    private boolean isPull = false;//是否是下拉刷新或上拉加载

    /**
     * Reply state sent by PingLun. toTopic with empty ids comments on the post itself. Tapping
     * another user's comment switches to toComment with that comment's author and id. Hiding the
     * keyboard resets all three.
     */
    private String type = "toTopic";//回复类型
    private String toUserCustId = "";//所回复人的id
    private String commentId = "";//回复评论的id
    /**
     * Set just before the confirmation dialog opens and read in callBackByTel. The post delete
     * control sets "1" and tapping one's own comment sets "2", so the dialog opened last decides.
     */
    private String deleteType = "1";//删除类型，1表示删除帖子，2表示删除评论

    private PullToRefreshScrollView pullToRefreshScrollView;
    /**
     * Paging cursor. "0" asks for the first page. While a page is parsed it becomes each comment's
     * Id in turn, so after comments with ids 31, 30, 29 the next pull-up sends 29.
     */
    private String lastId = "0";//最后一条评论的id
    /**
     * Post owner's id from the last successful details response. It is compared with custId to
     * show the delete control and sent as the profile target on avatar click.
     */
    private String usercustId;//帖子主人的id

    private Button buttonTiJiao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbours_xiang_qiang);
        // Both reads fall back to an empty string when the preference is missing.
        custId = MyApp.sharepreferences.getString("synCustid","");
        houseId = MyApp.sharepreferences.getString("houseId","");
        postsId = getIntent().getStringExtra("postsId");
        // Views and listeners must exist before ShuJu runs, because the handler writes to them as
        // soon as the response arrives.
        initialUI();
        ShuJu();
    }

    private void initialUI(){
        checkBoxShouCang = (CheckBox) findViewById(R.id.neighboursxiangqing_check_shoucang);
        checkBoxDianZan = (CheckBox) findViewById(R.id.neighboursxiangqing_check_dianzan);
        text_name = (TextView) findViewById(R.id.neighboursxiangqing_relative_name);
        text_time = (TextView) findViewById(R.id.neighboursxiangqing_relative_time);
        text_content = (TextView) findViewById(R.id.neighboursxiangqing_content);
        text_liulan = (TextView) findViewById(R.id.neighbourstiezi_item_liulan);
        text_pinglun = (TextView) findViewById(R.id.neighboursxiangqing_pinglun);
        text_dianzan = (TextView) findViewById(R.id.neighboursxiangqing_dianzan);
        textViewDianZanName = (TextView) findViewById(R.id.gerenneighboursxiangqiang_dianzanname);//点赞人名
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.neighboursxiangqing_hui);
        relativeLayoutShanChu = (RelativeLayout) findViewById(R.id.neighboursxiangqing_shanchu);//帖子删除

        relativeLayoutZanWu = (RelativeLayout) findViewById(R.id.gerenneighboursxiangqiang_zanwu);//评论为零显示
        relativeLayoutList = (RelativeLayout) findViewById(R.id.gerenneighboursxiangqiang_relative_listview);//有评论显示

        linearLayoutDianZan = (LinearLayout) findViewById(R.id.gerenneighboursxiangqiang_dianzan);//点赞人名的显示隐藏
        linearLayoutShouCang = (LinearLayout) findViewById(R.id.neighboursxiangqing_shoucanglinear);//收藏
        linearLayoutZan = (LinearLayout) findViewById(R.id.neighboursxiangqing_dianzanlinear);//点赞
        image_touxiang = (ImageView) findViewById(R.id.neighboursxiangqing_relative_image);
        buttonTiJiao = (Button) findViewById(R.id.gerenneighboursxiangqiang_dibu_text);//提交
        // Every click target gets its own listent instance. The class keeps no state and routes by
        // view id, so the instances behave the same.
        image_touxiang.setOnClickListener(new listent());
        relativeLayoutHui.setOnClickListener(new listent());
        buttonTiJiao.setOnClickListener(new listent());
        linearLayoutZan.setOnClickListener(new listent());
        linearLayoutShouCang.setOnClickListener(new listent());
        checkBoxShouCang.setOnClickListener(new listent());
        checkBoxDianZan.setOnClickListener(new listent());
        relativeLayoutShanChu.setOnClickListener(new listent());
        gridView = (MyGridView) findViewById(R.id.neighboursxiangqing_gridview);
        // The image grid and the comment list share itemlistent, which tells them apart by the
        // parent's id.
        gridView.setOnItemClickListener(new itemlistent());
        listview = (Mylistview) findViewById(R.id.gerenneighboursxiangqiang_list);
        listview.setOnItemClickListener(new itemlistent());
        editText = (EditText) findViewById(R.id.gerenneighboursxiangqiang_dibu_edit);

        pullToRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.neighboursxiangqing_scrollview);
        // BOTH enables pull-down to reload the whole post from the first comment page and pull-up
        // to fetch the next comment page.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setRefreshingLabel("正在刷新~");

        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isPull = true;
                // Comments and images are cleared first because a reload with isJiaZai true
                // appends to both lists again. The adapter is notified so the list stops showing
                // rows that were just removed.
                pingLunList.clear();
                if (adapter != null){
                    adapter.notifyDataSetChanged();
                }
                gricList.clear();
                gridView.setAdapter(null);
                isJiaZai = true;
                // Resetting lastId to "0" asks the server for the first page. If that page is
                // empty, the no-comments layout appears instead of the end-of-list toast.
                lastId = "0";
                ShuJu();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // lastId is kept, so the server returns comments after the last loaded one.
                // isJiaZai false leaves the header and gricList untouched, so images are not
                // duplicated.
                isPull = true;
                isJiaZai = false;
                ShuJu();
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
                // The background only signals whether the box is empty. The button stays
                // clickable, and its click repeats the empty check.
                PingLunContent = s.toString();
                if (PingLunContent.equals("")){
                    buttonTiJiao.setBackgroundResource(R.drawable.yuanjiaobukedianji);
                }
                else {
                    buttonTiJiao.setBackgroundResource(R.drawable.yuanjiao);
                }
            }


        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.gerenneighboursxiangqiang_dibu_edit) {
                    // When the text can scroll, the parent scroll view is asked not to intercept,
                    // so a drag moves the EditText's own lines rather than the page. ACTION_UP
                    // hands interception back for the next gesture.
                    if (canVerticalScroll(editText)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }

                }
                // Returning false lets the EditText still handle the touch, including focus and
                // cursor placement.
                return false;
            }
        });

        // inputFilter runs first and may drop the whole inserted text. The length filter then caps
        // the box at 10000 chars.
        editText.setFilters(new InputFilter[]{inputFilter,new InputFilter.LengthFilter(10000)});

        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (isShow){
                    System.out.println("键盘的弹出");
                }else {
                    // Hiding the keyboard cancels any reply chosen from a comment. The next submit
                    // then goes to the post with toTopic and empty ids, and the hint and button
                    // text return to their defaults.
                    type = "toTopic";
                    toUserCustId = "";
                    commentId = "";
                    editText.setHint("请输入您的评论");
                    buttonTiJiao.setText("评论");
                    System.out.println("键盘的收起");
                }
            }
        });

    }
    //多行并不能滑动问题
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // The difference is content height minus visible height. Example: layout 600 px in a 400
        // px box gives 200, and every scrollY from 0 to 199 returns true. Content of 300 px in a
        // 400 px box gives -100. At scrollY 0 both tests then fail, so short text never blocks the
        // parent's scrolling.
        if(scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
    /***
     * 监听
     */
    class itemlistent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An image tap passes every image URI in grid order plus the tapped index, so the
            // pager opens on that image. With three images and a tap on the second, image_index is
            // 1.
            if (parent.getId() == R.id.neighboursxiangqing_gridview){
                ArrayList<String> list = new ArrayList<>();//图片地址
                for (int n = 0; n < gricList.size(); n++) {//网格视图的所有图片
                    list.add(gricList.get(n).get("accessoryUri"));
                }
                Intent intent = new Intent(NeighboursXiangQiangActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", list);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }else if (parent.getId() == R.id.gerenneighboursxiangqiang_list){
                // Num keeps the tapped row so a confirmed delete can remove it locally without
                // reloading.
                Num = position;
                toUserCustId = pingLunList.get(position).get("usercustId");
                // Tapping one's own comment offers deletion, and tapping anyone else's starts a
                // reply to that author. In both cases toUserCustId holds the comment author's id
                // until the keyboard hides.
                if (toUserCustId.equals(custId)){
                    deleteType = "2";
                    DialogManager.showPopupDialog(NeighboursXiangQiangActivity.this, "确定要删除吗？", (DialogManager.ContactInterface) NeighboursXiangQiangActivity.this);
                }else {
                    buttonTiJiao.setText("发送");
                    KeybordS.openKeybord(editText,NeighboursXiangQiangActivity.this);
                    String userNickName = pingLunList.get(position).get("userNickName");
                    editText.setHint("回复 "+userNickName+" :");
                    type = "toComment";
                }
                // Stored on both paths. ShanChuPingLun sends it as the comment to delete, and
                // PingLun sends it as the comment being replied to.
                commentId = pingLunList.get(position).get("Id");
            }
        }

    }
    /***
     * 被监听事件
     */
    class listent  implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.gerenneighboursxiangqiang_dibu_text://提交评论
                    // Empty text only shows a toast and sends nothing. Otherwise the current reply
                    // state goes out with the text.
                    String s = editText.getText().toString();
                    if (s.equals("")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"评论内容不能为空",0,1,R.drawable.tanhao);
                    }else {
                        PingLun(s);
                    }
                    break;
                case R.id.neighboursxiangqing_hui:
                    // Result 2 marks a plain return. The successful post delete uses 1, so the
                    // caller can tell the two apart.
                    setResult(2);
                    finish();
                    break;
                case R.id.neighboursxiangqing_relative_image:
                    Intent intent = new Intent(NeighboursXiangQiangActivity.this, GeRenNeighboursActivity.class);
                    // usercustId is the post owner from the details response. The extra key
                    // toUserCudtId is the same one liste uses for comment authors.
                    intent.putExtra("toUserCudtId",usercustId);
                    startActivity(intent);
                    break;
                case R.id.neighboursxiangqing_dianzanlinear:
                // The row and the checkbox share one action. After a successful reply, the
                // checkbox is set from the server's postsIsSupports, replacing whatever its own
                // click toggled.
                case R.id.neighboursxiangqing_check_dianzan:
                    DianZan();
                    break;
                case R.id.neighboursxiangqing_shoucanglinear:
                // Same pattern as support. A successful reply sets the checkbox from
                // postsIsCollect.
                case R.id.neighboursxiangqing_check_shoucang:
                    ShouCang();
                    break;
                case R.id.neighboursxiangqing_shanchu:
                    // This control is made visible only when the post owner equals custId, which
                    // case 1 checks on every details response.
                    deleteType = "1";
                    DialogManager.showPopupDialog(NeighboursXiangQiangActivity.this, "确定要删除吗？", (DialogManager.ContactInterface) NeighboursXiangQiangActivity.this);
                    break;

            }
        }
    }
    /***
     * 加载帖子数据
     */
    private void ShuJu(){
        // One request serves both the first load (lastId "0") and later comment pages. The
        // callback only packs the body or the error text into a what 1 Message; all parsing and
        // view work happens in the handler.
        String url="https://api.example/space/postsDetails.jhtml?custId="+custId+"&houseId="+houseId+"&postsId="+postsId+"&lastId="+lastId;
        Log.d(TAG, "ShuJu: "+url);
        OkHttpJson.doGet(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                // The fixed error text doubles as a marker. The handler compares obj with it to
                // tell a failed call from a response body.
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The whole body is read here in the callback. OkHttp delivers any HTTP status to
                // onResponse, so non-success statuses are judged by the JSON parse in the handler.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }
    private void ShouCang(){
        // The handler takes the resulting collect state from the reply's postsIsCollect rather
        // than assuming the toggle succeeded.
        String url = "https://api.example/space/collectPage.jhtml?custId="+custId+"&postsId="+postsId+"&lastId="+lastId;
        Log.d(TAG, "ShouCang: "+url);
        OkHttpJson.doGet(url, new okhttp3.Callback() {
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
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }
    private void DianZan(){
        // The reply carries the new support flag, the count and the supporter list, so case 3
        // refreshes all three from one response.
        String url = "https://api.example/space/supportPage.jhtml?custId="+custId+"&postsId="+postsId+"&lastId="+lastId;
        Log.d(TAG, "DianZan: "+url);
        OkHttpJson.doGet(url, new okhttp3.Callback() {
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
                message.what = 3;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * A field map reused by every PingLun call. All seven keys are put again each time, so values
     * from an earlier reply never linger.
     */
    Map<String,String> params = new HashMap<String,String>();
    public void PingLun(String content) {//评论接口
        params.put("postsId",postsId);
        params.put("custId",custId);
        // type, toUserCustId and commentId come from the reply state. After a tap on another
        // user's comment they name that comment and its author; otherwise they are toTopic and
        // empty.
        params.put("toUserCustId",toUserCustId);
        params.put("content",content);
        params.put("type",type);
        params.put("commentId",commentId);
        params.put("lastId",lastId);
        String url = "https://api.example/space/CommentPage.jhtml?";
        Log.d(TAG, "PingLun: "+url);
        Log.d(TAG, "PingLun: "+params);
        OkHttpJson.doPost(url, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 4;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Reused across calls. commentId is the one stored by the last comment tap, which opened the
     * confirmation dialog.
     */
    Map<String,String> shanPingParams = new HashMap<String,String>();
    public void ShanChuPingLun() {//评论删除接口
        shanPingParams.put("postsId",postsId);
        shanPingParams.put("custId",custId);
        shanPingParams.put("commentId",commentId);
        String url = "https://api.example/space/deleteComment.jhtml?";
        Log.d(TAG, "ShanChuPingLun: "+url);
        Log.d(TAG, "ShanChuPingLun: "+shanPingParams);
        OkHttpJson.doPost(url, shanPingParams, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 5;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 5;
                handler.sendMessage(message);
            }
        });
    }
    Map<String,String> shanTieParams = new HashMap<String,String>();
    public void ShanChuTieZi() {//帖子删除接口
        // Reached only through callBackByTel with deleteType "1". That value is set by the delete
        // control, which is visible only to the post's owner.
        shanTieParams.put("postsId",postsId);
        shanTieParams.put("custId",custId);
        String url = "https://api.example/space/deletePost.jhtml?";
        Log.d(TAG, "ShanChuPingLun: "+url);
        Log.d(TAG, "ShanChuPingLun: "+shanTieParams);
        OkHttpJson.doPost(url, shanTieParams, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 6;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 6;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Created while the activity object is built on the main thread, so it is bound to the main
     * looper. Every view update below therefore runs on the UI thread, whichever thread the OkHttp
     * callbacks used.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what){
                case 1://帖子详情数据
                    // The marker check must come first. Parsing the marker text as JSON would
                    // throw and show the details-failed toast instead of the network message.
                    if (msg.obj.equals("网络异常，请重试")){
                        if (isPull == true){
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "ShuJu: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            // Any type other than success shows the server's content field as the
                            // error and still ends a running pull.
                            if (type.equals("success")){
                                usercustId = object.getString("usercustId");
                                // Runs on every details response, including pull-up, so the delete
                                // control follows the owner check.
                                if (usercustId.equals(custId)){
                                    relativeLayoutShanChu.setVisibility(View.VISIBLE);
                                }else {
                                    relativeLayoutShanChu.setVisibility(View.GONE);
                                }
                                if (isJiaZai){
                                    text_name.setText(object.getString("userNickName"));
                                    text_time.setText(object.getString("postsCreateDate"));
                                    // Board name and post text are both HTML-escaped before being
                                    // wrapped in font tags, so markup typed by users shows as
                                    // plain text. The board name is framed by # and coloured apart
                                    // from the body.
                                    text_content.setText(Html.fromHtml("<font color='#ff9845'>#"+TextUtils.htmlEncode(object.getString("boardName"))+"#</font>"+"<font color='#333333'>"+TextUtils.htmlEncode(object.getString("postsContent"))+"</font>"));
                                    JSONArray accessorys = object.getJSONArray("accessorys");
                                    // Images are appended here, so gricList must already be empty.
                                    // Pull-down clears it, and the reload after a new comment
                                    // skips this branch because isJiaZai is false.
                                    if (accessorys.length() == 0){
                                        gridView.setVisibility(View.GONE);
                                    }else {
                                        for (int i = 0 ; i < accessorys.length();i++){
                                            JSONObject jsonObject = accessorys.getJSONObject(i);
                                            Map<String,String> map = new HashMap<String,String>();
                                            map.put("accessoryId",jsonObject.getString("accessoryId"));
                                            map.put("accessoryUri",jsonObject.getString("accessoryUri"));
                                            gricList.add(map);
                                        }
                                        gridView.setVisibility(View.VISIBLE);
                                        // Column count follows image count. One image gets a
                                        // single column with 500 by 500 pixel layout params, two
                                        // get two columns, and three or more get three, so five
                                        // images fill one row of three and one of two.
                                        if (accessorys.length() == 1){
                                            gridView.setNumColumns(1);
                                            ViewGroup.LayoutParams lay = gridView.getLayoutParams();
                                            lay.height = 500;
                                            lay.width = 500;
                                            gridView.setLayoutParams(lay);
                                        }else if (accessorys.length() == 2){
                                            gridView.setNumColumns(2);
                                        }else {
                                            gridView.setNumColumns(3);
                                        }
                                        gridView.setAdapter(new ImageViewAdapter(NeighboursXiangQiangActivity.this,gricList));
                                    }
                                    text_liulan.setText(object.getString("postsViews")+"次浏览");
                                    int postsSupportCount = object.getInt("postsSupportCount");
                                    // Counts above 1999 are capped for display: 2500 shows 1999+,
                                    // while 1999 shows 1999.
                                    if (postsSupportCount > 1999){
                                        text_dianzan.setText("1999+");
                                    }else {
                                        text_dianzan.setText(postsSupportCount+"");
                                    }
                                    boolean postsIsCollect = object.getBoolean("postsIsCollect");
                                    // Both checkboxes take the server's flags only on a header
                                    // redraw. Later changes come through cases 2 and 3.
                                    checkBoxShouCang.setChecked(postsIsCollect);
                                    boolean postsIsSupports = object.getBoolean("postsIsSupports");
                                    checkBoxDianZan.setChecked(postsIsSupports);
                                    ImageTool.getPicassoPicture(NeighboursXiangQiangActivity.this,object.getString("userPhoto"),image_touxiang,R.drawable.zhanwei);
                                }
                                // Comment count and supporters refresh even when isJiaZai is
                                // false, so pull-up and the post-comment reload keep them current.
                                int postsCommentCount = object.getInt("postsCommentCount");
                                if (postsCommentCount > 1999){
                                    text_pinglun.setText("1999+");
                                }else {
                                    text_pinglun.setText(postsCommentCount+"");
                                }
                                JSONArray postsSupports = object.getJSONArray("postsSupports");
                                if (postsSupports.length() == 0){
                                    linearLayoutDianZan.setVisibility(View.GONE);
                                }else {
                                    linearLayoutDianZan.setVisibility(View.VISIBLE);
                                    // Each nickname is put in front of the string built so far, so
                                    // supporters [A, B, C] display as "C， B， A".
                                    dianZanName = "";
                                    for (int j = 0; j < postsSupports.length(); j++) {
                                        JSONObject jsonObject = postsSupports.getJSONObject(j);
                                        if (dianZanName.equals("")){
                                            dianZanName = jsonObject.getString("userNickName");
                                        }else {
                                            dianZanName = jsonObject.getString("userNickName") + "， " + dianZanName;
                                        }
                                    }
                                    textViewDianZanName.setText(dianZanName);
                                }
                                JSONArray postsComments = object.getJSONArray("postsComments");
                                if (postsComments.length() == 0){
                                    // An empty page means the post has no comments only when
                                    // lastId is still "0". Otherwise it is the end of paging: a
                                    // toast appears and lastId stays where it was.
                                    if (lastId.equals("0")){
                                        relativeLayoutList.setVisibility(View.GONE);
                                        relativeLayoutZanWu.setVisibility(View.VISIBLE);
                                    }else {
                                        if (isPull == true){
                                            pullToRefreshScrollView.onRefreshComplete();
                                        }
                                        MyToast.showToast(NeighboursXiangQiangActivity.this,"没有更多评论了",0,2,0);
                                    }
                                }else {
                                    relativeLayoutList.setVisibility(View.VISIBLE);
                                    relativeLayoutZanWu.setVisibility(View.GONE);
                                    // Each comment becomes a string map with the keys the adapter
                                    // and click handlers read. lastId follows the loop, so it ends
                                    // as the Id of this page's last comment.
                                    for (int i = 0; i < postsComments.length(); i++) {
                                        JSONObject jsonObject = postsComments.getJSONObject(i);
                                        Map<String,String> map = new HashMap<String,String>();
                                        map.put("Id",jsonObject.getString("Id"));
                                        lastId = jsonObject.getString("Id");
                                        map.put("content",jsonObject.getString("content"));
                                        map.put("type",jsonObject.getString("type"));
                                        map.put("userId",jsonObject.getString("userId"));
                                        map.put("userPhoto",jsonObject.getString("userPhoto"));
                                        map.put("usercustId",jsonObject.getString("usercustId"));
                                        map.put("userNickName",jsonObject.getString("userNickName"));
                                        map.put("userName",jsonObject.getString("userName"));
                                        map.put("toUsercustId",jsonObject.getString("toUsercustId"));
                                        map.put("toUserId",jsonObject.getString("toUserId"));
                                        map.put("toUserNickName",jsonObject.getString("toUserNickName"));
                                        map.put("toUserName",jsonObject.getString("toUserName"));
                                        map.put("toUserPhoto",jsonObject.getString("toUserPhoto"));
                                        map.put("commentDate",jsonObject.getString("commentDate"));
                                        pingLunList.add(map);
                                    }
                                    // A new adapter over the whole growing list is set after every
                                    // page, and liste is handed over for both name and avatar
                                    // clicks.
                                    adapter = new NeighbourspinglunAdapter(NeighboursXiangQiangActivity.this,pingLunList);
                                    listview.setAdapter(adapter);
                                    adapter.setName(liste);
                                    adapter.setTouXiang(liste);
                                }
                                // Every path through this case closes the refresh animation once a
                                // pull has started, so the header never stays spinning.
                                if (isPull == true){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }else {
                                if (isPull == true){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                String content = object.getString("content");
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            if (isPull == true){
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"帖子详情获取失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2://收藏
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "ShouCang: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")){
                                // The server's resulting state overrides the local toggle the
                                // checkbox made on click.
                                boolean postsIsCollect = object.getBoolean("postsIsCollect");
                                checkBoxShouCang.setChecked(postsIsCollect);
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,2,0);
                            }else {
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"收藏失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3://点赞
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "DianZan: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")){
                                boolean postsIsSupports = object.getBoolean("postsIsSupports");
                                // The flag, the capped count and the reversed supporter names are
                                // rebuilt exactly as in case 1.
                                checkBoxDianZan.setChecked(postsIsSupports);
                                int postsSupportCount = object.getInt("postsSupportCount");
                                if (postsSupportCount > 1999){
                                    text_dianzan.setText("1999+");
                                }else {
                                    text_dianzan.setText(postsSupportCount+"");
                                }
                                JSONArray postsSupports = object.getJSONArray("postsSupports");
                                if (postsSupports.length() == 0){
                                    linearLayoutDianZan.setVisibility(View.GONE);
                                }else {
                                    linearLayoutDianZan.setVisibility(View.VISIBLE);
                                    dianZanName = "";
                                    for (int j = 0; j < postsSupports.length(); j++) {
                                        JSONObject jsonObject = postsSupports.getJSONObject(j);
                                        if (dianZanName.equals("")){
                                            dianZanName = jsonObject.getString("userNickName");
                                        }else {
                                            dianZanName = jsonObject.getString("userNickName") + "， " + dianZanName;
                                        }
                                    }
                                    textViewDianZanName.setText(dianZanName);
                                }
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,2,0);
                            }else {
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"点赞失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 4://评论
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "PingLun: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")){
                                // Closes the keyboard and clears the box after the server accepts
                                // the comment.
                                KeybordS.closeKeybord(editText,NeighboursXiangQiangActivity.this);
                                editText.setText("");
                                // Comments reload from the first page so the new one appears where
                                // the server places it. isJiaZai false keeps the header and skips
                                // the image branch, which is why gricList is not cleared here.
                                pingLunList.clear();
                                if (adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                lastId = "0";
                                isJiaZai = false;
                                ShuJu();
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,2,0);
                            }else {
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"评论失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 5://评论删除
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "ShanChuPingLun: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")){
                                // The row at Num, tapped before the dialog opened, is removed
                                // locally instead of refetching the page.
                                pingLunList.remove(Num);
                                adapter.notifyDataSetChanged();
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,2,0);
                            }else {
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"评论删除失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 6://帖子删除
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(NeighboursXiangQiangActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String obj = (String) msg.obj;
                            Log.d(TAG, "ShanChuTieZi: "+obj);
                            JSONObject object = new JSONObject(obj);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")){
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,2,0);
                                // Result 1 tells the caller the post is gone, as opposed to 2 on a
                                // plain back.
                                setResult(1);
                                finish();
                            }else {
                                MyToast.showToast(NeighboursXiangQiangActivity.this,content,0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NeighboursXiangQiangActivity.this,"帖子删除失败，请联系客服",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Handed to the comment adapter. Each clickable view carries its row position as an Integer
     * tag, and views without one are ignored.
     */
    protected View.OnClickListener liste = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            int position;
            switch (v.getId()){
                case R.id.neighbourspinglun_item_relative_image:
                case R.id.neighbourspinglun_item_relative_name:
                    System.out.println("回复者名字点击跳转");
                    if (object != null && object instanceof Integer) {
                        position = (Integer) object;
                        System.out.println("回复者名字点击跳转"+position);
                        // The name or avatar opens the profile of the comment's author,
                        // usercustId.
                        String usercustId = pingLunList.get(position).get("usercustId");
                        Intent intent = new Intent(NeighboursXiangQiangActivity.this,GeRenNeighboursActivity.class);
                        intent.putExtra("toUserCudtId",usercustId);
                        startActivity(intent);
                    }
                    break;
                case R.id.neighbourspinglun_item_relative_relative2_huifucontent:
                    System.out.println("被回复者名字点击跳转");
                    if (object != null && object instanceof Integer) {
                        position = (Integer) object;
                        System.out.println("被回复者名字点击跳转"+position);
                        // The reply-target text opens the profile of the user who was replied to,
                        // toUsercustId.
                        String toUsercustId = pingLunList.get(position).get("toUsercustId");
                        Intent intent = new Intent(NeighboursXiangQiangActivity.this,GeRenNeighboursActivity.class);
                        intent.putExtra("toUserCudtId",toUsercustId);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };
    /***
     * 表情的过滤
     */
    InputFilter inputFilter = new InputFilter() {

        // Matches surrogate pairs whose high half is U+D83C or U+D83D, which covers most emoji,
        // plus the U+2600 to U+27FF symbol block.
        Pattern emoji = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Only the inserted source is checked. One match anywhere rejects the whole insertion,
            // so pasting text that ends with an emoji inserts nothing; returning null keeps the
            // input as typed.
            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                MyToast.showToast(NeighboursXiangQiangActivity.this, "不支持表情符号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                return "";
            }
            return null;
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back control: result 2, then finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doBackByTel(int flag) {

    }

    @Override
    public void callBackByTel() {
        // "1" deletes the post. Any other value deletes the comment whose id is held in commentId.
        if (deleteType.equals("1")){
            ShanChuTieZi();
        }else {
            ShanChuPingLun();
        }
    }
}
