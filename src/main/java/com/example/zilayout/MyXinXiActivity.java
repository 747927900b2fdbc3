/*
 * Shows and edits the signed-in member's profile: nickname, name, gender, birthday, avatar and
 * family status arrive as Intent extras and are copied into fields and labels in initial(). Each
 * edit path (date picker, gender dialog via doBackByTel, child activities via onActivityResult,
 * image picker) updates the matching field and then calls TiJiao, which posts every field
 * together. Network callbacks never touch views; they wrap the result in a Message for handler,
 * whose what value (1 for profile update, 2 for avatar upload) picks the branch. An avatar change
 * takes two round trips: UpLoad first, then TiJiao once the upload response supplies the image
 * URL.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.PhotoBitmapUtils;
import com.example.app.MyApp;
import com.example.view.CustomDatePicker;
import com.imageselect.utils.ImageSelector;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.ContactInterface so the gender dialog can report the chosen option back
 * through doBackByTel.
 */
public class MyXinXiActivity extends Activity implements DialogManager.ContactInterface{
/**
 * Current profile values; TiJiao always sends all of them, so each must hold the latest edit
 * before it is called.
 */
private String nickname="";
    private String name="";
    private String gender="";
    private String birth="";
    private String photoPath="";
    private String familyStatus="";
    private RelativeLayout relativeLayoutHui,relativeLayoutTouXiang,relativeLayoutNiCheng,relativeLayoutXingBie,relativeLayoutShengRi,relativeLayoutJiaTing,
            relativeLayoutName;
    private TextView textViewNiCheng,textViewXingBie,textViewShengRi,textViewJiaTing,textViewName;
    private ImageView imageView;
    private CustomDatePicker datePicker;
    /**
     * Request codes for startActivityForResult; they differ from each other and from REQUEST_CODE
     * so onActivityResult can tell which screen returned.
     */
    private  static final  int NAME=1;
    private  static final  int NICHENG=2;
    private  static final  int FAMILY=3;
    private static String TAG = MyXinXiActivity.class.getSimpleName();
    private  static final  int REQUEST_CODE=17;
    /**
     * Local paths of every picked avatar image; entries are only appended, and the newest one is
     * uploaded by index size()-1.
     */
    private ArrayList<String> ShangChuanImages =new ArrayList<>();
    /**
     * Request body reused by every TiJiao call; each call overwrites all seven keys, so no value
     * from an earlier request survives.
     */
    Map<String, String> params=new HashMap<String, String>();
    /**
     * Today as yyyy-MM-dd, used as the picker's upper bound and its initially shown date.
     */
    String date,time;
    String sessionId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_xin_xi);
        // Session id saved in shared preferences; it is sent with every profile update, and an
        // empty string is used when none was stored.
        sessionId=MyApp.sharepreferences.getString("sessionId","");
        nickname=getIntent().getStringExtra("nickname");
        name=getIntent().getStringExtra("name");
        gender=getIntent().getStringExtra("gender");
        birth=getIntent().getStringExtra("birth");
        photoPath=getIntent().getStringExtra("photoPath");
        familyStatus=getIntent().getStringExtra("familyStatus");
        initial();
        Log.d(TAG, "nickname: "+nickname+"//gender"+gender+"//birth"+birth+"//photoPath"+photoPath+"//familyStatus"+familyStatus);
    }
    //初始化控件
    private void initial() {
        relativeLayoutHui=findViewById(R.id.myxinxi_hui);
        relativeLayoutTouXiang=findViewById(R.id.myxinxi_touxaing);
        relativeLayoutNiCheng=findViewById(R.id.myxinxi_name);
        relativeLayoutXingBie=findViewById(R.id.myxinxi_xingbie);
        relativeLayoutShengRi=findViewById(R.id.myxinxi_shengri);
        relativeLayoutJiaTing=findViewById(R.id.myxinxi_family);
        relativeLayoutName=findViewById(R.id.myxinxi_yonghuname);
        textViewNiCheng=findViewById(R.id.myxinxi_name_text);
        textViewXingBie=findViewById(R.id.myxinxi_xingbie_text);
        textViewShengRi=findViewById(R.id.myxinxi_shengri_text);
        textViewJiaTing=findViewById(R.id.myxinxi_family_text);
        textViewName=findViewById(R.id.myxinxi_yonghuname_text);
        imageView=findViewById(R.id.myxinxi_touxaing_touxiang);
        // Loads the avatar from photoPath, showing the placeholder drawable until the image
        // arrives.
        ImageTool.getPicassoPicture(MyXinXiActivity.this,photoPath,imageView,R.drawable.zhanwei);
        textViewNiCheng.setText(nickname);
        textViewName.setText(name);
        textViewShengRi.setText(birth);
        // Gender arrives as a code and is shown as a label; any value other than "male" or
        // "female" leaves the label as the layout set it.
        if (gender.equals("male")){
            textViewXingBie.setText("男");
        }else if(gender.equals("female")){
            textViewXingBie.setText("女");
        }
        // Same five-way code-to-label mapping as the FAMILY branch of onActivityResult; a new
        // status value has to be added in both places.
        if (familyStatus.equals("danshenguizu")){
            textViewJiaTing.setText("单身贵族");
        }else if(familyStatus.equals("errenshijie")){
            textViewJiaTing.setText("二人世界");
        }else if(familyStatus.equals("jiayouernv")){
            textViewJiaTing.setText("家有儿女");
        }else if (familyStatus.equals("jishitongtang")){
            textViewJiaTing.setText("几世同堂");
        }else if (familyStatus.equals("qita")){
            textViewJiaTing.setText("其他");
        }
        time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The pattern contains no space, so split(" ")[0] returns the whole string and date ends
        // up equal to time.
        date = time.split(" ")[0];
        // The picker's result string has the form "yyyy-MM-dd HH:mm"; the text before the space
        // becomes birth, and the change is submitted immediately.
        datePicker = new CustomDatePicker(this, "请选择日期", new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                textViewShengRi.setText(time.split(" ")[0]);
                birth=time.split(" ")[0];
                TiJiao();
            }
        }, "1900-12-31 23:59", time + " 00:00"); // 日期格式：yyyy-MM-dd HH:mm
        datePicker.showSpecificTime(false); // 不显示时和分
        datePicker.setIsLoop(true); // 允许循环

        datePicker.setDayIsLoop(true);
        datePicker.setMonIsLoop(true);

        // One listener class serves all seven rows and dispatches on the clicked view's id.
        relativeLayoutHui.setOnClickListener(new listent());
        relativeLayoutTouXiang.setOnClickListener(new listent());
        relativeLayoutNiCheng.setOnClickListener(new listent());
        relativeLayoutXingBie.setOnClickListener(new listent());
        relativeLayoutShengRi.setOnClickListener(new listent());
        relativeLayoutJiaTing.setOnClickListener(new listent());
        relativeLayoutName.setOnClickListener(new listent());
    }

    @Override
    public void doBackByTel(int position) {
        if (position==1){
            gender="male";
            textViewXingBie.setText("男");
        }else if (position==2){
            gender="female";
            textViewXingBie.setText("女");
        }
        TiJiao();
    }

    class listent implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.myxinxi_hui:
                    MyXinXiActivity.this.finish();
                    break;
                case R.id.myxinxi_touxaing:
                    // Opens the picker with the camera allowed and at most one image; the result
                    // returns to onActivityResult under REQUEST_CODE.
                    ImageSelector.builder()
                            .useCamera(true) // 设置是否使用拍照
                            .setSingle(false)  //设置是否单选
                            .setViewImage(true) //是否点击放大图片查看
                            .setMaxSelectCount(1) // 图片的最大选择数量
                            .start(MyXinXiActivity.this, REQUEST_CODE); // 打开相册
                    break;
                case R.id.myxinxi_name:
                    Intent intent=new Intent(MyXinXiActivity.this,XiuGaiNiCheng.class);
                    startActivityForResult(intent,NICHENG);
                    break;
                case R.id.myxinxi_yonghuname:
                     intent=new Intent(MyXinXiActivity.this,XiuGaiName.class);
                    startActivityForResult(intent,NAME);
                    break;
                case R.id.myxinxi_shengri:
                    datePicker.show(date);
                    break;
                case R.id.myxinxi_xingbie:
                    DialogManager.showXingBieDialog(MyXinXiActivity.this,MyXinXiActivity.this);
                    break;
                case R.id.myxinxi_family:
                    intent=new Intent(MyXinXiActivity.this,FamilyStatusActivity.class);
                    startActivityForResult(intent,FAMILY);
                    break;
                default:break;
            }
        }
    }
    /**
     * Posts the full profile; the reply reaches handler as what=1, where a "type" of "success"
     * shows the success toast.
     */
    private void TiJiao() {
        params.put("sessionId", sessionId);
        params.put("nickname", nickname);
        params.put("name", name);
        params.put("gender", gender);
        params.put("birth", ""+birth);
        params.put("photoPath", photoPath);
        params.put("familyStatus", familyStatus);
        Log.d(TAG, "TiJiao: https://app.shop.example/member/update.jhtml?");
        // 日志中不输出sessionId
        Map<String, String> logParams=new HashMap<String, String>(params);
        logParams.remove("sessionId");
        Log.d(TAG, "TiJiao: "+logParams);
        OkHttpJson.doPost("https://app.shop.example/member/update.jhtml?",params,new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
               DialogManager.dialog.dismiss();
                // The network-error text doubles as a marker: handler compares msg.obj with this
                // exact string to tell a failure from a response body.
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                // The body is read here, in the callback, and only the resulting string is passed
                // to handler.
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Uploads the image at index in ShangChuanImages; success or failure reaches handler as
     * what=2.
     */
    private void UpLoad(int index) {
        Log.d(TAG, "UpLoad: https://upload.shop.example/UploadServlet");
        OkHttpJson.doPhotoPost("https://upload.shop.example/UploadServlet", ShangChuanImages, index, new okhttp3.Callback() {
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
    @Override
    public void callBackByTel() {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image branch checks data for null; the other branches read extras from data
        // directly.
        if (requestCode==REQUEST_CODE&&data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // images.get(0) is the single selected file; the path after amendRotatePhoto is kept
            // as photoPath until the upload replaces it with a server URL.
            photoPath = PhotoBitmapUtils.amendRotatePhoto(images.get(0), this);
            ShangChuanImages.add(photoPath);
            Log.d(ImageSelector.class.getSimpleName(), "是否是拍照图片：" + photoPath+"是否是拍照图片："+images.get(0) );
            // The image just appended sits at size()-1, so that is the one uploaded.
            UpLoad(ShangChuanImages.size()-1);
        }else if (requestCode==NICHENG){
            String value=data.getStringExtra("nickname");
            // An empty string returned by the child screen means no change, so no local save and
            // no submit happen.
            if (!value.equals("")){
                nickname=value;
                textViewNiCheng.setText(nickname);
                // Also saved to shared preferences so other screens see the new nickname without
                // another request.
                MyApp.editor.putString("nickname",nickname).commit();
                TiJiao();
            }
        }else if (requestCode==NAME){
            String value=data.getStringExtra("name");
            if (!value.equals("")){
                name=value;
                textViewName.setText(name);
                MyApp.editor.putString("name",name).commit();
                TiJiao();
            }
        }else if (requestCode==FAMILY){
            String value=data.getStringExtra("family");
            if (!value.equals("")){
                familyStatus=value;
                if (familyStatus.equals("danshenguizu")){
                    textViewJiaTing.setText("单身贵族");
                }else if(familyStatus.equals("errenshijie")){
                    textViewJiaTing.setText("二人世界");
                }else if(familyStatus.equals("jiayouernv")){
                    textViewJiaTing.setText("家有儿女");
                }else if (familyStatus.equals("jishitongtang")){
                    textViewJiaTing.setText("几世同堂");
                }else if (familyStatus.equals("qita")){
                    textViewJiaTing.setText("其他");
                }
                TiJiao();
            }
        }
    }
    /**
     * Created as a field, so it is bound to the thread that constructs the activity; handleMessage
     * does every view and toast update for the network callbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(MyXinXiActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    } else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "TianQi:onResponse: " + result);
                            JSONObject jsonObject=new JSONObject(result);
                            // Any "type" other than "success" shows no message; only a body that
                            // is not valid JSON or lacks "type" shows the failure toast.
                            if (jsonObject.getString("type").equals("success")){
                                MyToast.showToast(MyXinXiActivity.this,"信息修改成功",Toast.LENGTH_SHORT,2,0);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(MyXinXiActivity.this,"信息提交失败，请联系客服",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(MyXinXiActivity.this,"网络异常，请重试",Toast.LENGTH_SHORT,1,R.drawable.tanhao);

                    } else {
                        try {
                            String result = (String) msg.obj;
                            Log.d(TAG, "UpLoad: " + result);
                            JSONObject object = new JSONObject(result);
                            // The server's "result" is compared as the text "true", and on success
                            // "url" is expected in the same object.
                            if (object.getString("result").equals("true")) {
                                // The local file path is replaced by the uploaded URL, so the
                                // following TiJiao submits the server address rather than a device
                                // path.
                                photoPath = object.getString("url");
                               ImageTool.getPicassoPicture(MyXinXiActivity.this,photoPath,imageView,R.drawable.zhanwei);
                                // Second step of an avatar change: the profile update carries the
                                // new photoPath and reports back through case 1.
                                TiJiao();
                            } else {
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(MyXinXiActivity.this,"图片上传失败！",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
