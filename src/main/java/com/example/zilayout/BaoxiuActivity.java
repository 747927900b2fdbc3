/*
 * Loads the customer's contact details, community, bookable dates with time slots and repair
 * types, lets the user attach up to four photos, and submits a repair request. Every OkHttp
 * callback just wraps the response body, or the string "网络异常，请重试" on failure, in a Message whose
 * what code picks a branch in handler: 1 page data, 2 photo upload, 3 charge standard, 4
 * submission. Submitting validates the form and opens a confirmation dialog with isCall true;
 * callBackByTel then uploads each photo, joins the returned URLs and posts the form. An
 * out-of-hours reply sets isCall false, so the next callBackByTel dials repairsTel instead.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.adapter.ImageZhanShiAdapter;
import com.example.app.MyApp;
import com.example.view.MyGridView;
import com.example.view.OptionsPickerView;
import com.example.view.SpaceItemDecoration;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity hands itself to each DialogManager dialog it opens as the ContactInterface callback
 * target; isCall decides whether callBackByTel submits or dials, and doBackByTel receives an index
 * into listleixin.
 */
public class BaoxiuActivity extends Activity implements DialogManager.ContactInterface {
    private ImageView imageViewName, imageViewPhone, imageViewAddress, imageViewTime;
    private RelativeLayout relativeLayoutName, relativeLayoutPhone, relativeLayoutAddress,
            relativeLayout_FanHui,relativeLayout_JiLu,relativeLayout_WeiXiu,
            relativeLayout_YuYue,relativeLayout_PeiJian,relativeLayout_LeiXing;
    private RadioGroup radioGroup_QuYu,radioGroup_ShiJian,radioGroup_PeiJian;
    private RadioButton radioButton_ShiJian,radioButton_PeiJian;
    private EditText editText,editTextName,editTextPhone,editTextAddress;
    private Button button;
    private TextView textSheQu,textBiaoZhun,textTime,textLeiXing,textViewZiFei;
    private MyGridView myGridView;
    private ImageZhanShiAdapter adapter;
    private ListView menulistLeft;
    private PopupWindow popWin;
    private View layoutLeft;
    /**
     * Local paths of chosen photos followed, while fewer than four are chosen, by the marker entry
     * "IMG_ADD_TAG"; a tap on the marker opens the image selector, so code that needs only real
     * photos (preview, upload) takes it off first and appends it again afterwards.
     */
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Rotation-corrected paths built from images at submit time; UpLoad(i) sends entry i of this
     * list.
     */
    private ArrayList<String> ShangChuanImages = new ArrayList<>();
    /**
     * photoUrl collects the uploaded URLs joined by commas; date and time stay empty unless an
     * appointment slot is chosen, and all three are sent as they stand by TiJiao.
     */
    private String photoUrl="",date="",time="";
    private static String TAG="BaoxiuActivity";
    /**
     * options1Items holds the bookable dates and options2Items, at the same index, the time slots
     * for that date; the picker and the default slot text read them as a pair, e.g.
     * options2Items.get(2) lists the times for options1Items.get(2).
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Parallel lists of repair-type names and ids in server order; the index chosen in the type
     * dialog reads both.
     */
    private List<String> listleixin=new ArrayList<>(),listleixinid=new ArrayList<>();
    /**
     * custId and houseId come from shared preferences and go into every request; baoXiuRegion
     * ("hunei" or "gongqu") and peiJian ("true" or "false") are sent as scope and ownMaterial;
     * chargesStandard holds the link opened for the charge standard.
     */
    private String custId,houseId,professionName="",professionId="",chargesStandard="",baoXiuRegion="hunei",peiJian="false";
    /**
     * Form values captured when the submit button is pressed; repairsTel and businessHours are
     * filled from an out-of-hours submission reply.
     */
    private String strName="",strPhone="",strAddress="",strContent="",repairsTel="",businessHours="";
    /**
     * Request code passed to the image selector and matched in onActivityResult.
     */
    private static final int REQUEST_CODE=17;
    /**
     * Count of successful photo uploads in the current submission; reset to 0 before the uploads
     * start and compared against the photo count in handler case 2.
     */
    int i=0;
    private OptionsPickerView pvOptions;
    /**
     * isPull marks that a page load came from a pull-down, so the refresh indicator is closed when
     * it finishes; isCall chooses whether callBackByTel submits (true) or dials (false).
     */
    private boolean isPull=false,isCall=true;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private RecyclerView rvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxiu);

        // Missing preference values become empty strings, which are then placed in the request
        // URLs and form as they are.
        custId=MyApp.sharepreferences.getString("synCustid", "");
        houseId=MyApp.sharepreferences.getString("houseId", "");

        // Views and listeners are bound before ShuJu starts the page load whose result fills them.
        initial();
        ShuJu();
    }

    private void initial(){
        rvImage= (RecyclerView) findViewById(R.id.rv_image);
        // Four-column grid, matching the four-photo limit.
        rvImage.setLayoutManager(new GridLayoutManager(this, 4));
        // The list starts with only the marker, so the grid first shows just the add slot.
        images.add("IMG_ADD_TAG");
        adapter=new ImageZhanShiAdapter(this);
        rvImage.setAdapter(adapter);
        rvImage.addItemDecoration(new SpaceItemDecoration(8,0));
        adapter.refresh(images);
        adapter.setOnItemClickListener(new BaoxiuActivity.ItemListener());

        pullToRefreshScrollView= (PullToRefreshScrollView) findViewById(R.id.baoxiu_pulltorefresh);
        // Only pulling down from the top triggers a refresh, and scrolling stays enabled while
        // refreshing.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        // 下拉刷新的提示文字
        pullToRefreshScrollView.getLoadingLayoutProxy().setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Set so that handler case 1 ends the refresh animation when the reload answers.
                isPull=true;
                ShuJu();
            }
        });

        textSheQu= (TextView) findViewById(R.id.baoxiu_dizhi_shequ);
        // textBiaoZhun and textViewZiFei are looked up by the same id, so both fields refer to one
        // TextView, the underlined charge-standard label.
        textBiaoZhun= (TextView) findViewById(R.id.baoxiu_relative_zifei);
        textLeiXing= (TextView) findViewById(R.id.baoxiu_spinner_text);
        textTime= (TextView) findViewById(R.id.baoxiu_xuanzeshijian);
        textViewZiFei= (TextView) findViewById(R.id.baoxiu_relative_zifei);
        textViewZiFei.setText(Html.fromHtml("<u>*收费标准</u>"));

        editTextName= (EditText) findViewById(R.id.baoxiu_lianxiren_edit);
        editTextPhone= (EditText) findViewById(R.id.baoxiu_lianxifangshi_edit);
        editTextAddress= (EditText) findViewById(R.id.baoxiu_dizhi_edit);

        relativeLayoutName= (RelativeLayout) findViewById(R.id.baoxiu_lianxiren_dele);
        relativeLayoutPhone= (RelativeLayout) findViewById(R.id.baoxiu_lianxifangshi_dele);
        relativeLayoutAddress= (RelativeLayout) findViewById(R.id.baoxiu_dizhi_dele);
        imageViewTime= (ImageView) findViewById(R.id.baoxiu_image_xuanzeshijian);
        relativeLayout_FanHui= (RelativeLayout) findViewById(R.id.baoxiu_hui);
        relativeLayout_JiLu= (RelativeLayout) findViewById(R.id.baoxiu_jilu);
        relativeLayout_LeiXing= (RelativeLayout) findViewById(R.id.baoxiu_relative_spinner);
        relativeLayout_WeiXiu= (RelativeLayout) findViewById(R.id.baoxiu_relative_weixiushijian);
        relativeLayout_YuYue= (RelativeLayout) findViewById(R.id.baoxiu_relative_yuyueshijian);
        relativeLayout_PeiJian= (RelativeLayout) findViewById(R.id.baoxiu_relative_zidaipeijian);

        radioButton_ShiJian= (RadioButton) findViewById(R.id.baoxiu_weixiushijian_group_liji);
        radioButton_PeiJian= (RadioButton) findViewById(R.id.baoxiu_peijian_group_fou);

        radioGroup_QuYu= (RadioGroup) findViewById(R.id.baoxiu_quyu_radiogroup);
        radioGroup_ShiJian= (RadioGroup) findViewById(R.id.baoxiu_weixiushijian_group);
        radioGroup_PeiJian= (RadioGroup) findViewById(R.id.baoxiu_peijian_group);
        button= (Button) findViewById(R.id.baoxiu_tijiao);

        // One listener class serves all three groups because onCheckedChanged switches on the
        // checked button's id, which differs across the groups.
        radioGroup_QuYu.setOnCheckedChangeListener(new changeListener());
        radioGroup_ShiJian.setOnCheckedChangeListener(new changeListener());
        radioGroup_PeiJian.setOnCheckedChangeListener(new changeListener());

        // Click handling is likewise shared: listener switches on the clicked view's id.
        relativeLayout_FanHui.setOnClickListener(new listener());
        relativeLayout_JiLu.setOnClickListener(new listener());
        button.setOnClickListener(new listener());
        imageViewTime.setOnClickListener(new listener());
        relativeLayoutName.setOnClickListener(new listener());
        relativeLayoutPhone.setOnClickListener(new listener());
        relativeLayoutAddress.setOnClickListener(new listener());
        textBiaoZhun.setOnClickListener(new listener());
        relativeLayout_LeiXing.setOnClickListener(new listener());

        editText= (EditText) findViewById(R.id.baoxiu_ediytext);
        // The description box sits inside the pull-to-refresh ScrollView; while its own text can
        // scroll, the parent is asked not to intercept the gesture so the drag scrolls the text,
        // and interception is allowed again on ACTION_UP. Returning false lets the EditText still
        // handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() ==R.id.baoxiu_ediytext ) {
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
        // The emoji filter runs first, then the length filter caps the text at 10000 characters.
        editText.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(10000)});

    }

    /**
     * Rejects a whole insertion if any of its characters matches the pattern: returning "" drops
     * all inserted text, not just the matched part, and shows a toast, while returning null keeps
     * the input unchanged. Pasting "ok" together with one matched character therefore inserts
     * nothing.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                MyToast.showToast(BaoxiuActivity.this,"不支持表情符号",0,1,R.drawable.tanhao);
                return "";
            }
            return null;
        }
    };

    /**
     * Runs the confirmed action chosen by isCall. With isCall true it shows the loading dialog,
     * strips the marker, resets the upload counter and URL list, then either posts the form
     * directly when no photos are attached or uploads each photo, leaving handler case 2 to post
     * the form after the last success. With isCall false it dials repairsTel, then opens the
     * repair records and closes this screen.
     */
    @Override
    public void callBackByTel() {
        if(isCall){
            DialogManager.showJiaZaiDialog(this,this);

            // The marker must go before counting or uploading so that only real photo paths reach
            // ShangChuanImages.
            removeItem();
            i=0;
            photoUrl="";

            if(images.size()==0){
                // No photos: the form is posted straight away with an empty photoUrl, and the
                // marker is restored for the grid.
                TiJiao();
                images.add("IMG_ADD_TAG");
            }else{
                ShangChuanImages.clear();
                for(int i=0;i<images.size();i++){
                    // Each path goes through amendRotatePhoto, and the returned path, not the
                    // original, is what gets uploaded.
                    String strImagePath= PhotoBitmapUtils.amendRotatePhoto(images.get(i), BaoxiuActivity.this);
                    android.util.Log.d("ImageSelector","是否是拍照图片："+strImagePath+"是否是拍照图片："+images.get(i));
                    ShangChuanImages.add(strImagePath);
                }

                // UpLoad is called once per photo in a single loop; each reply is handled on its
                // own in handler case 2, in whatever order the replies arrive.
                for(int i=0;i<ShangChuanImages.size();i++){
                    UpLoad(i);
                }

                // Restoring the marker makes images.size()-1 equal the number of photos being
                // uploaded, which is the target handler case 2 compares the success count with;
                // e.g. three photos give [p1,p2,p3,TAG], so TiJiao runs once i reaches 3.
                images.add("IMG_ADD_TAG");
            }

        }else{
            // ACTION_CALL throws SecurityException without the CALL_PHONE permission; the
            // permission is then requested with code 1 and this method returns, so the records
            // screen opens here only after a call was started.
            try{
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+repairsTel));
                startActivity(intent);
            }catch(SecurityException e){
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                return;
            }
            startActivity(new Intent(BaoxiuActivity.this,BaoxiuJiluActivity.class));
            finish();
        }

    }

    /**
     * Receives the index picked in the repair-type dialog, which indexes listleixin and
     * listleixinid together, shows the chosen name in black and fetches that type's charge
     * standard.
     */
    @Override
    public void doBackByTel(int theLeixin) {
        professionName=listleixin.get(theLeixin);
        professionId=listleixinid.get(theLeixin);
        textLeiXing.setText(professionName);
        textLeiXing.setTextColor(Color.BLACK);
        ShouFeiBiaoZhun();
    }

    /**
     * A null intent leaves the photos unchanged. The selector is only started from the marker,
     * which sits last, so removing the last entry takes the marker off before the chosen paths are
     * appended; the marker returns only below four photos, e.g. [a,TAG] plus two picks gives
     * [a,b,c,TAG], while [a,TAG] plus three gives [a,b,c,d].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            ArrayList<String> selectFiles = data.getStringArrayListExtra("select_result");
            images.remove(images.size()-1);
            for(int i=0;i<selectFiles.size();i++){
                images.add(selectFiles.get(i));
            }
            if(images.size()<4){
                images.add("IMG_ADD_TAG");
            }

            data.getBooleanExtra("is_camera_image", false);
            android.util.Log.d("ImageSelector","是否是拍照图片："+images.size());
            adapter.refresh(images);
        }
    }

    /**
     * Code 1 is the CALL_PHONE request made in callBackByTel; granting retries the call with
     * isCall still false, refusing goes straight to the repair records and closes this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callBackByTel();
            } else {
                startActivity(new Intent(BaoxiuActivity.this,BaoxiuJiluActivity.class));
                finish();
            }
        }
    }

    /**
     * True only when there is at least one date and the first date has at least one time slot,
     * which callers need before reading get(0).get(0).
     */
    private boolean hasTimeOptions(){
        return !options1Items.isEmpty() && !options2Items.isEmpty() && !options2Items.get(0).isEmpty();
    }

    /**
     * Loads the form data for the stored customer and house; the reply goes to handler case 1.
     * Called on create and on every pull-down refresh.
     */
    private void ShuJu(){
        String url="https://api.repairs.example/repair/repairMessage.jhtml?custId="+custId+"&houseId="+houseId;
        Log.d(TAG, "ShuJu: "+url);
        OkHttpJson.doGet(url, new okhttp3.Callback() {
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
                message.obj = response.body().string();
                message.what=1;
                handler.sendMessage(message);

            }
        });

    }

    /**
     * Fetches the charge-standard link for the current house and professionId; the reply goes to
     * handler case 3.
     */
    private void ShouFeiBiaoZhun(){
        String url="https://api.repairs.example/repair/getChargesStandard.jhtml?houseId="+houseId+"&professionId="+professionId;
        Log.d(TAG, "ShouFeiBiaoZhun: "+url);
        OkHttpJson.doGet(url, new okhttp3.Callback() {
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
                message.obj = response.body().string();
                message.what=3;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * One map reused for every submission; TiJiao writes the same keys each time, so each attempt
     * overwrites all earlier values.
     */
    Map<String,String> params=new HashMap<>();
    /**
     * Posts the repair request built from the captured form fields, the chosen area, materials
     * flag, appointment date and time and the comma-joined photoUrl; the reply goes to handler
     * case 4. It is reached directly from callBackByTel when there are no photos, or from handler
     * case 2 once the upload count reaches the photo count.
     */
    private void TiJiao(){
        params.put("custId",custId);
        params.put("name",strName);
        params.put("phone",strPhone);
        params.put("address",strAddress);
        params.put("houseId",houseId);

        params.put("date",date);
        params.put("time",time);
        params.put("ownMaterial",peiJian);
        params.put("professionId",professionId);
        params.put("repairContent",strContent);
        params.put("photoUrl",photoUrl);
        // Urgency is always sent as "general".
        params.put("isUrgent","general");
        params.put("scope",baoXiuRegion);
        Log.d(TAG, "TiJiao: https://api.repairs.example/repair/repairSubmit.jhtml");
        Log.d(TAG, "TiJiao: "+params);

        OkHttpJson.doPost("https://api.repairs.example/repair/repairSubmit.jhtml", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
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
                message.obj = response.body().string();
                message.what=4;
                handler.sendMessage(message);
            }
        });


    }

    /**
     * Uploads entry i of ShangChuanImages; each reply, success or failure, goes to handler case 2.
     */
    private void UpLoad(int i){
        String url="https://api.repairs.example/UploadServlet";
        Log.d(TAG, "UpLoad: "+url);
        OkHttpJson.doPhotoPost(url, ShangChuanImages, i, new okhttp3.Callback() {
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
                message.obj = response.body().string();
                message.what=2;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views, while the
     * OkHttp callbacks that send the messages run on background threads. A failed request is
     * recognised by comparing msg.obj with the exact string the failure callbacks put there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case 1:
                    // On failure or any parse error the pull-down indicator is closed only when a
                    // pull started this load.
                    if(msg.obj.equals("网络异常，请重试")){
                        if(isPull){
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                        MyToast.showToast(BaoxiuActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else{
                        try {
                            String strMessage=(String)msg.obj;
                            Log.d(TAG, "ShuJu: "+strMessage);
                            JSONObject jsonObject=new JSONObject(strMessage);
                            String strResult=jsonObject.getString("result");
                            if(strResult.equals("true")){
                                // All option and type lists are cleared first so that a refresh
                                // replaces their contents rather than appending to them.
                                options1Items.clear();
                                options2Items.clear();
                                listleixin.clear();
                                listleixinid.clear();
                                editTextName.setText(jsonObject.getString("name").toString());
                                editTextPhone.setText(jsonObject.getString("phone").toString());
                                editTextAddress.setText(jsonObject.getString("address").toString());
                                textSheQu.setText(jsonObject.getString("communityName"));

                                // dateList and retrunTime are parallel: entry k of retrunTime is
                                // the array of time slots for date k.
                                JSONArray jsonArray1=jsonObject.getJSONArray("dateList");
                                JSONArray jsonArray2=jsonObject.getJSONArray("retrunTime");

                                for (int i=0;i<jsonArray1.length();i++){
                                    String str=jsonArray1.getString(i);
                                    options1Items.add(str);
                                }

                                for (int i=0;i<jsonArray2.length();i++){
                                    JSONArray json=jsonArray2.getJSONArray(i);
                                    ArrayList<String> strArray=new ArrayList<>();
                                    for (int j=0;j<json.length();j++){
                                        String arrayStr=json.getString(j);
                                        strArray.add(arrayStr);
                                    }
                                    options2Items.add(strArray);
                                }

                                // Shows the first slot as a default but leaves date and time
                                // empty, so nothing is sent for them unless an appointment slot is
                                // chosen later.
                                textTime.setText(options1Items.get(0)+"  "+options2Items.get(0).get(0));

                                JSONArray AllProfession=jsonObject.getJSONArray("AllProfession");
                                for(int i=0;i<AllProfession.length();i++){
                                    JSONObject AllProfessionLeiXing= AllProfession.getJSONObject(i) ;
                                    Map<String,String> mapLeiXing=new HashMap<>();
                                    listleixin.add(AllProfessionLeiXing.getString("professionName"));
                                    listleixinid.add(AllProfessionLeiXing.getString("professionId"));
                                }

                                // The picker is rebuilt after each successful load so it shows the
                                // fresh lists.
                                initOptionPicker();

                                if(isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                            }else{
                                if(isPull){
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                // A result other than "true" carries a message in content, which
                                // is shown as a toast.
                                String strContent=jsonObject.getString("content");
                                MyToast.showToast(BaoxiuActivity.this,strContent,0,1,R.drawable.tanhao);
                            }


                        } catch (JSONException e) {
                            if(isPull){
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            MyToast.showToast(BaoxiuActivity.this,"数据获取失败，请重试",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }

                    break;
                case 2:
                    if(msg.obj.equals("网络异常，请重试")){
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(BaoxiuActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String strUpLoad=(String)msg.obj;
                            Log.d(TAG, "UpLoad: "+strUpLoad);
                            JSONObject jsonUpLoad=new JSONObject(strUpLoad);
                            String strResultUpLoad=jsonUpLoad.getString("result");
                            if(strResultUpLoad.equals("true")){
                                // i counts successes only; each URL is appended with a comma
                                // separator, e.g. replies u1 then u2 give "u1,u2", in the order
                                // the replies arrive.
                                i++;
                                if(photoUrl.equals("")){
                                    photoUrl=jsonUpLoad.getString("url");
                                }else{
                                    photoUrl=photoUrl+","+jsonUpLoad.getString("url");
                                }

                                // Once the success count matches the photo count, the form is
                                // posted.
                                if(images.size()-1==i){
                                    TiJiao();
                                }
                                Log.d(TAG, "几遍: "+images.size());
                                Log.d(TAG, "几遍: "+i);

                            }else{
                                // A non-true upload result or a parse error closes the loading
                                // dialog and shows a toast; the counter is left as it is.
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(BaoxiuActivity.this,"图片上传失败！",0,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(BaoxiuActivity.this,"图片上传失败，请重新提交",0,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }

                    break;
                case 3:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(BaoxiuActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                    }else {
                        try {
                            String strBenZhun=(String)msg.obj;
                            Log.d(TAG, "ShouFeiBiaoZhun: "+strBenZhun);
                            JSONObject jsonBenZhun=new JSONObject(strBenZhun);
                            String strResultBenZhun=jsonBenZhun.getString("result");
                            // Only a "true" result updates chargesStandard; the charge-standard
                            // click opens it in WebviewActivity and shows a toast instead while it
                            // is empty.
                            if(strResultBenZhun.equals("true")){
                                chargesStandard=jsonBenZhun.getString("chargesStandard");

                            }
                            System.out.println("999999"+chargesStandard);
                        } catch (Exception e) {
                            MyToast.showToast(BaoxiuActivity.this,"收费标准获取失败",0,1,R.drawable.tanhao);

                        }
                    }
                    break;
                case 4:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(BaoxiuActivity.this,"网络异常，请重试",0,1,R.drawable.tanhao);
                        DialogManager.dialog.dismiss();
                    }else {
                        try {
                            String strTiJiao=(String) msg.obj;
                            Log.d(TAG, "TiJiao: "+strTiJiao);
                            JSONObject jsonTiJiao=new JSONObject(strTiJiao);
                            String strTiJiaoType=jsonTiJiao.getString("type");
                            String strTiJiaoContent=jsonTiJiao.getString("content");

                            // type "success" with result "false" means the request fell outside
                            // business hours: the phone number is kept, isCall is set false and a
                            // dialog suggests calling, so confirming it makes callBackByTel dial.
                            // Any other successful result shows the server message and moves to
                            // the repair records.
                            if(strTiJiaoType.equals("success")){
                                String repairBeyondBusinessHours=jsonTiJiao.getString("result");
                                if(repairBeyondBusinessHours.equals("false")){
                                    repairsTel=jsonTiJiao.getString("repairsTel");
                                    businessHours=jsonTiJiao.getString("businessHours");
                                    isCall=false;
                                    DialogManager.dialog.dismiss();
                                    DialogManager.showBaoXiuDialog(BaoxiuActivity.this,"超出营业时间的报修建议您拨打电话报修，给您带来的不便敬请谅解",BaoxiuActivity.this);
                                }else{
                                    MyToast.showToast(BaoxiuActivity.this,strTiJiaoContent,0,1,R.drawable.tanhao);
                                    DialogManager.dialog.dismiss();
                                    startActivity(new Intent(BaoxiuActivity.this,BaoxiuJiluActivity.class));
                                    finish();
                                }
                            }else{
                                // A type other than "success" keeps the user on the form with the
                                // server message shown.
                                MyToast.showToast(BaoxiuActivity.this,strTiJiaoContent,0,1,R.drawable.tanhao);
                                DialogManager.dialog.dismiss();
                            }
                        } catch (Exception e) {
                            // Any exception, including a missing key, is reported as a generic
                            // submission failure.
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(BaoxiuActivity.this,"提交失败，请重试",0,1,R.drawable.tanhao);
                        }

                    }
                    break;
            }


            super.handleMessage(msg);
        }
    };

    /**
     * Each time an entry containing "IMG_ADD_TAG" is found, the last entry is removed, which is
     * the marker because the code only ever appends the marker at the end.
     */
    private void removeItem(){
        for(int k=0;k<images.size();k++){
            if(images.get(k).indexOf("IMG_ADD_TAG")!=-1){
                images.remove(images.size()-1);
            }
        }
    }

    /**
     * Builds the two-column date and time picker; with linkage on, the second column shows
     * options2Items for the selected date. The callback stores the picked date and time, which
     * TiJiao sends, and shows them in textTime. Until the first successful load pvOptions is null,
     * which is why the time click checks it.
     */
    private void initOptionPicker() {//条件选择器初始化
        pvOptions = new OptionsPickerView.Builder(BaoxiuActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                date=options1Items.get(options1);
                time=options2Items.get(options1).get(option2);
                textTime.setText(date+"  "+time);
                System.err.println("*****"+date+"*****"+time);
            }
        }).setTitleText("预约时间")//标题
                .setContentTextSize(20)//内容字体大小
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setTitleColor(0xFF000000)
                .setCancelColor(0xFF000000)
                .setSubmitColor(0xFF000000)
                .setTextColorCenter(0xFF000000)
                .setLinkage(true)
                .isCenterLabel(true)
                .setBackgroundId(0x66000000)
                .build();

        pvOptions.setPicker(options1Items, options2Items);
    }

    /**
     * Reports whether the text is taller than the visible area and not at both limits. scrollRange
     * is the laid-out text height and scrollExtent the view height minus compound paddings.
     * Example: text 600px tall in a 300px view with 20px padding gives extent 280 and difference
     * 320, so at scrollY 0 it returns true (0 < 319); text 180px tall gives difference -100, and
     * at scrollY 0 both tests fail, so false.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight();
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        int scrollDifference = scrollRange - scrollExtent;

        if (scrollDifference == 0) {
            return false;
        }

        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    /**
     * Switches on the id of the newly checked button across all three radio groups.
     */
    class changeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int theRadioGroup) {
            switch(theRadioGroup) {
                case R.id.baoxiu_quyu_radiogroup_hunei:
                    //判断如果维修区域是户内，则显示，公区不显示
                    relativeLayout_WeiXiu.setVisibility(View.VISIBLE);
                    relativeLayout_PeiJian.setVisibility(View.VISIBLE);
                    textViewZiFei.setVisibility(View.VISIBLE);
                    //如果为户内区域，维修时间默认为立即维修，自带配件默认为否
                    baoXiuRegion="hunei";
                    peiJian="false";
                    // Checking these defaults fires this listener again for their own groups if
                    // they were not already checked, where the immediate-repair case hides the
                    // appointment row and clears date and time.
                    radioButton_ShiJian.setChecked(true);
                    radioButton_PeiJian.setChecked(true);
                    date="";
                    time="";
                    // Resets the displayed slot to the first option when the lists are filled,
                    // matching the state after a fresh load.
                    if(hasTimeOptions()){
                        textTime.setText(options1Items.get(0)+"  "+options2Items.get(0).get(0));
                    }
                    break;
                // Common areas skip time, materials and charge standard, so those rows are hidden
                // and date, time and peiJian reset.
                case R.id.baoxiu_quyu_radiogroup_gongqu:
                    //区域公区，则无需选择维修时间、自带配件，相应区域不显示
                    relativeLayout_WeiXiu.setVisibility(View.GONE);
                    relativeLayout_PeiJian.setVisibility(View.GONE);
                    textViewZiFei.setVisibility(View.GONE);
                    relativeLayout_YuYue.setVisibility(View.GONE);
                    baoXiuRegion="gongqu";
                    peiJian="false";
                    date="";
                    time="";
                    break;
                case R.id.baoxiu_weixiushijian_group_liji:
                    // Immediate repair: no appointment, so date and time are cleared and sent
                    // empty.
                    relativeLayout_YuYue.setVisibility(View.GONE);
                    date="";
                    time="";
                    break;
                case R.id.baoxiu_weixiushijian_group_yuyue:
                    // Appointment chosen: the first date and its first slot become the values sent
                    // until the picker changes them.
                    relativeLayout_YuYue.setVisibility(View.VISIBLE);
                    if(hasTimeOptions()){
                        date=options1Items.get(0);
                        time=options2Items.get(0).get(0);
                        textTime.setText(options1Items.get(0)+"  "+options2Items.get(0).get(0));
                    }
                    break;
                case R.id.baoxiu_peijian_group_shi:
                    peiJian="true";
                    break;
                case R.id.baoxiu_peijian_group_fou:
                    peiJian="false";
                    break;

            }
        }
    }

    class listener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.baoxiu_lianxiren_dele:
                    editTextName.setText("");
                    break;
                case R.id.baoxiu_lianxifangshi_dele:
                    editTextPhone.setText("");
                    break;
                case R.id.baoxiu_dizhi_dele:
                    editTextAddress.setText("");
                    break;
                case R.id.baoxiu_image_xuanzeshijian:
                    if(pvOptions!=null){
                        pvOptions.show();
                    }
                    break;
                case R.id.baoxiu_hui:
                    finish();
                    break;
                case R.id.baoxiu_jilu:
                    startActivity(new Intent(BaoxiuActivity.this,BaoxiuJiluActivity.class));
                    break;
                case R.id.baoxiu_relative_zifei:
                    // The charge-standard link needs a chosen type, and an empty chargesStandard
                    // means no link was returned for it.
                    if(professionName.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"请选择维修种类",0,1,R.drawable.tanhao);
                    }else{
                        if(chargesStandard.equals("")){
                            MyToast.showToast(BaoxiuActivity.this,"暂无收费标准",0,1,R.drawable.tanhao);
                        }else{
                            Intent intentBenZhun=new Intent(BaoxiuActivity.this,WebviewActivity.class);
                            intentBenZhun.putExtra("name","收费标准");
                            intentBenZhun.putExtra("link",chargesStandard);
                            startActivity(intentBenZhun);
                        }
                    }
                    break;
                case R.id.baoxiu_relative_spinner:
                    // The dialog is given listleixin; the chosen index comes back through
                    // doBackByTel.
                    DialogManager.showTuiKuanShouHouDialog(BaoxiuActivity.this,listleixin,BaoxiuActivity.this);
                    break;
                case R.id.baoxiu_tijiao:
                    // Fields are checked in this order and only the first empty one is reported; a
                    // repair type must have been chosen first.
                    strContent=editText.getText().toString();
                    strName=editTextName.getText().toString();
                    strPhone=editTextPhone.getText().toString();
                    strAddress=editTextAddress.getText().toString();

                    if(professionName.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"请选择维修种类",0,1,R.drawable.tanhao);
                    }else if(strName.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"联系人员不能为空",0,1,R.drawable.tanhao);
                    }else if(strPhone.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"联系方式不能为空",0,1,R.drawable.tanhao);
                    }else if(strAddress.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"报修地址不能为空",0,1,R.drawable.tanhao);
                    }else if(strContent.equals("")){
                        MyToast.showToast(BaoxiuActivity.this,"报修内容不能为空",0,1,R.drawable.tanhao);
                    }else{
                        // isCall true makes the confirmation's callBackByTel submit rather than
                        // dial.
                        isCall=true;
                        DialogManager.showPopupDialog(BaoxiuActivity.this,"提交后将无法修改信息",BaoxiuActivity.this);
                    }

                    break;

            }
        }
    }


    /**
     * Handles grid clicks: type 1 is a tap on an entry, type 2 a delete request for the entry at
     * position.
     */
    class ItemListener implements ImageZhanShiAdapter.OnItemClickListener {

        @Override
        public void OnItemClick(int position, int type) {
            android.util.Log.d("ImageSelector","是否是拍照图片："+position);
            if (type == 1) {
                if(images.get(position).equals("IMG_ADD_TAG")){
                    // Remaining slots are four minus the real photos, e.g. [a,b,TAG] gives 4-2 =
                    // 2.
                    int num=4-(images.size()-1);
                    ImageSelector.builder()
                            .useCamera(true)
                            .setSingle(false)
                            .setViewImage(true)
                            .setMaxSelectCount(num)
                            .start(BaoxiuActivity.this, REQUEST_CODE);
                }else{
                    // The preview receives the list with the marker removed, then the marker is
                    // appended again.
                    removeItem();
                    Intent intent = new Intent(BaoxiuActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", images);
                    intent.putExtra("image_index", position);
                    startActivity(intent);
                    images.add("IMG_ADD_TAG");
                }
            } else if (type == 2) {
                // After deleting, the marker is appended if the last entry is a photo, which
                // happens when the list was full at four photos.
                images.remove(position);
                android.util.Log.d("ImageSelector","是否是拍照图片："+position);
                adapter.notifyDataSetChanged();
                if(!images.get(images.size()-1).equals("IMG_ADD_TAG")){
                    images.add("IMG_ADD_TAG");
                }
            }
        }
    }

}
