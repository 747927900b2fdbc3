/*
 * Shows the signed-in member's profile page as a fragment, loading the avatar, nickname and points
 * from the member service and, for owners of a public house, their family-photo review status.
 * onCreateView reads the session and role flags from MyApp.sharepreferences before initial() binds
 * the rows, since the row visibility and both request URLs depend on them. FamilyPhoto and XinXi
 * send GET requests whose callbacks only wrap the body or an error text in a Message, so handler
 * does all parsing and view updates. The member fields cached by the handler are later handed to
 * MyXinXiActivity by the click listener.
 */
package com.example.zhuye;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.BaseFragment;
import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.zilayout.DingdanActivity;
import com.example.zilayout.FamilyActivity;
import com.example.zilayout.HousingManagementActivity;
import com.example.zilayout.JifenActivity;
import com.example.zilayout.MyXinXiActivity;
import com.example.zilayout.SetUpActivity;
import com.example.zilayout.ShoppingCartActivity;
import com.example.zilayout.ShouCangActivity;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GerenActivity extends BaseFragment {
    private String TAG="GerenActivity";
    /**
     * Read from the "synCustid" preference and appended to the family-status URL; it is an empty
     * string when no value was saved.
     */
    private String custId;
    /**
     * Together with isOwner, decides both whether the family row is shown and whether the family
     * status is requested at all.
     */
    private boolean isPublicHouse;
    private boolean isOwner;
    private String sessionId;
    private ImageView imageView;
    private TextView tvName;
    private TextView tvPoint;
    /**
     * These six profile fields start empty and are filled only by a successful member response, so
     * opening the info screen before that passes empty strings.
     */
    private String nickname="";
    private String name="";
    private String gender="";
    private String birth="";
    private String photoPath="";
    private String familyStatus="";
    private String point;
    private RelativeLayout rlXinXi;//个人信息
    private RelativeLayout rlHouse;//我的房屋
    private RelativeLayout rlCar;//我的车位
    private RelativeLayout rlFamily;//我的家庭
    private RelativeLayout rlShouCang;//我的收藏
    private RelativeLayout rlPoint;//我的积分
    private RelativeLayout rlDingDan;//我的订单
    private RelativeLayout rlShoppingCart;//我的购物车
    private RelativeLayout rlFanKui;//我的反馈
    private RelativeLayout rlKeFu;//我的客服
    private RelativeLayout rlSheZhi;//我的设置
    private TextView tvFamily;//我的家庭状态
    private TextView textViewKeFu;//我的客服
    boolean flag=false;
    /**
     * Makes the family-status request happen once, on the first time the fragment becomes visible;
     * later visibility changes skip it.
     */
    private boolean isCreate=true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flags read here are the ones onCreateView loaded, so the request only fires if that
        // has already run; before it, both flags are still false.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isCreate) {
                isCreate = false;
                if (isPublicHouse&&isOwner) {                               //公共房屋，并且是业主
                    FamilyPhoto();
                }
            }
        }

    }

    /**
     * Request code for FamilyActivity; onActivityResult matches it to decide when to reload the
     * family status.
     */
    private static final int FAMILY=1;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        contentView=inflater.inflate(R.layout.activity_geren, container, false);
        // Preferences are read on every view creation, so a new login or changed role is picked up
        // when the view is rebuilt.
        sessionId= MyApp.sharepreferences.getString("sessionId","");
        custId=MyApp.sharepreferences.getString("synCustid","");
        isPublicHouse=MyApp.sharepreferences.getBoolean("isPublicHouse",false);
        isOwner=MyApp.sharepreferences.getBoolean("isOwner",false);
        // initial() depends on contentView being inflated first, because every lookup goes through
        // it.
        initial();
        return contentView;
    }

    private void initial(){
        tvName= (TextView) contentView.findViewById(R.id.geren_name);
        tvPoint= (TextView) contentView.findViewById(R.id.geren_point);
        imageView= (ImageView) contentView.findViewById(R.id.geren_touxiang);
        tvFamily= (TextView) contentView.findViewById(R.id.geren_myfamily_text);
        textViewKeFu= (TextView) contentView.findViewById(R.id.geren_kefu_dainhua);
        rlXinXi = (RelativeLayout) contentView.findViewById(R.id.geren_xinxi);
        rlHouse = (RelativeLayout) contentView.findViewById(R.id.geren_myhouse);
        rlCar = (RelativeLayout) contentView.findViewById(R.id.geren_mycar);
        rlFamily = (RelativeLayout) contentView.findViewById(R.id.geren_myfamily);
        rlShouCang = (RelativeLayout) contentView.findViewById(R.id.geren_myshoucang);
        rlPoint = (RelativeLayout) contentView.findViewById(R.id.geren_mypoint);
        rlDingDan = (RelativeLayout) contentView.findViewById(R.id.geren_mydingdan);
        rlShoppingCart = (RelativeLayout) contentView.findViewById(R.id.geren_myshopcar);
        rlFanKui = (RelativeLayout) contentView.findViewById(R.id.geren_myfankui);
        rlKeFu = (RelativeLayout) contentView.findViewById(R.id.geren_mykefu);
        rlSheZhi = (RelativeLayout) contentView.findViewById(R.id.geren_myshezhi);

        // Non-owners and private-house users get the family row removed with GONE, so it also
        // takes no layout space.
        if (isPublicHouse&&isOwner) {       //公共房屋，并且是业主
            rlFamily.setVisibility(View.VISIBLE);
        }else {
            rlFamily.setVisibility(View.GONE);
        }
        // Each view gets its own listener instance; the instances keep no state, and onClick picks
        // the action from the view id.
        rlXinXi.setOnClickListener(new listent());
        rlHouse.setOnClickListener(new listent());
        rlCar.setOnClickListener(new listent());
        rlFamily.setOnClickListener(new listent());
        rlShouCang.setOnClickListener(new listent());
        rlPoint.setOnClickListener(new listent());
        rlDingDan.setOnClickListener(new listent());
        rlShoppingCart.setOnClickListener(new listent());
        rlFanKui.setOnClickListener(new listent());
        rlKeFu.setOnClickListener(new listent());
        rlSheZhi.setOnClickListener(new listent());
        textViewKeFu.setOnClickListener(new listent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than once in onCreateView refreshes the nickname, points and
        // avatar each time the user returns, for example after editing their info.
        XinXi();  //个人信息
    }

    //家庭成员状态
    public void FamilyPhoto(){
        // The custId is concatenated without encoding, so it must be a value that is already safe
        // inside a query string.
        String houseURL="https://uhome.service.example/familyPhotos/meStatus.jhtml?custId="+custId;
        Log.d(TAG, "FamilyPhoto: " +houseURL);
        OkHttpJson.doGet(houseURL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"onFailure: WuYeFuWu");
                // Failure and success both use what=1; the handler tells them apart only by
                // comparing obj with this exact error text.
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG,"onResponse: ");
                Message message=new Message();
                // The body is read as a string here, on the callback's thread, so the handler gets
                // a plain String and does no I/O.
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);
            }
        });
    }

    //个人信息
    public void XinXi(){
        // Uses the stored sessionId as the only credential; an empty id still sends the request.
        String houseURL="https://app.service.example/member/member.jhtml?sessionId="+sessionId;
        Log.d(TAG, "XinXi: member/member.jhtml");
        OkHttpJson.doGet(houseURL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,"onFailure: WuYeFuWu");
                Message message=new Message();
                message.obj="网络异常，请重试";
                // what=2 sends the result to the member-info branch of handleMessage.
                message.what=2;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG,"onResponse: ");
                Message message=new Message();
                message.obj=response.body().string();
                message.what=2;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only when FamilyActivity finishes with result code 1; cancelling or any other
        // result code leaves the old status text.
        if (resultCode==1&&requestCode==FAMILY){
            FamilyPhoto();
        }
    }

    /**
     * Every UI change from both requests goes through this handler, so views are touched from the
     * handler's thread and not from the network callbacks.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment has been detached; with no activity the
            // toast and image loader have no context, so the message is dropped.
            if (getActivity()==null){
                return;
            }
            switch (msg.what){
                case 1:                 //家庭成员状态
                    // A body that happened to equal the error text exactly would also be shown as
                    // a network error.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String TianQi=(String)msg.obj;
                            Log.d(TAG,"TianQi:onResponse: "+TianQi);
                            JSONObject jsonObject=new JSONObject(TianQi);
                            // getString returns JSON booleans as text, so a boolean true and the
                            // string "true" both pass the check below; a missing key throws and
                            // shows the failure toast.
                            String result=jsonObject.getString("result");
                            String status=jsonObject.getString("status");
                            if (result.equals("true")){
                                // The server's status text is shown as given; the color is chosen
                                // only for four known values, and the first and fourth share the
                                // same color.
                                tvFamily.setText(status);
                                if (status.equals("请上传照片")){
                                    // Any status outside the four known values keeps whatever
                                    // color the view already had.
                                    tvFamily.setTextColor(Color.parseColor("#ff0000"));
                                }else if (status.equals("审核中")){
                                    tvFamily.setTextColor(Color.parseColor("#999999"));
                                }else if (status.equals("审核已通过")){
                                    tvFamily.setTextColor(Color.parseColor("#2c9c29"));
                                }else if (status.equals("审核未通过")){
                                    tvFamily.setTextColor(Color.parseColor("#ff0000"));
                                }
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "家庭成员状态获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:                 //个人信息
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    }else {
                        try {
                            String TianQi=(String)msg.obj;
                            Log.d(TAG,"XinXi:onResponse: "+TianQi);
                            JSONObject jsonObject=new JSONObject(TianQi);
                            String type=jsonObject.getString("type");
                            // Any type other than "success" is ignored silently, leaving the
                            // previous name, points and avatar on screen.
                            if (type.equals("success")){
                                // Fields are read one at a time, so if a later key is missing the
                                // JSONException leaves the earlier ones already updated and shows
                                // the failure toast.
                                nickname=jsonObject.getString("nickname");
                                name=jsonObject.getString("name");
                                tvName.setText(nickname);

                                point=jsonObject.getString("point");
                                // Example: point "120" renders as the label "积分: " in one color
                                // followed by 120 in a second color, using inline font tags parsed
                                // by Html.fromHtml.
                                tvPoint.setText(Html.fromHtml("<font color='#333333'>积分: </font><font color='#ff9845'>"+point+ "</font>"));

                                photoPath=jsonObject.getString("photoPath");
                                // The avatar is loaded asynchronously, and the placeholder
                                // drawable shows until the image arrives or when it fails.
                                ImageTool.getPicassoPicture(getActivity(),photoPath,imageView,R.drawable.zhanwei);

                                gender=jsonObject.getString("gender");
                                // gender, familyStatus and birth are not shown here; they are kept
                                // only to pass on when the info row is tapped.
                                familyStatus=jsonObject.getString("familyStatus");
                                birth=jsonObject.getString("birth");
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(getActivity(), "个人信息获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    class listent implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // The service row and the phone text beside it share one action: a confirmation
                // dialog, and the call starts only if the user confirms.
                case R.id.geren_mykefu:
                case R.id.geren_kefu_dainhua:
                    DialogManager.showPopupDialog(getActivity(), "确定拨打: 55501234", new DialogManager.ContactInterface() {
                        @Override
                        public void callBackByTel() {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which on Android requires the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:55501234"));
                            startActivity(intent);
                        }

                        @Override
                        public void doBackByTel(int position) {

                        }
                    });
                    break;
                case R.id.geren_xinxi:
                    // The info screen receives the cached profile values rather than fetching them
                    // again, so it shows what the last successful XinXi response returned.
                    Intent intent=new Intent(getActivity(),MyXinXiActivity.class);
                    intent.putExtra("nickname",nickname);
                    intent.putExtra("name",name);
                    intent.putExtra("gender",gender);
                    intent.putExtra("birth",birth);
                    intent.putExtra("photoPath",photoPath);
                    intent.putExtra("familyStatus",familyStatus);
                    startActivity(intent);
                    break;
                case R.id.geren_myfamily:
                    // Started for a result so that onActivityResult can reload the family status
                    // once the user returns.
                    startActivityForResult(new Intent(getActivity(),FamilyActivity.class),FAMILY);
                    break;

                case R.id.geren_myhouse:
                    startActivity(new Intent(getActivity(),HousingManagementActivity.class));
                    break;
                case R.id.geren_mycar:
                    // The parking, feedback and other rows below only open their screens and pass
                    // no data, since each target works without extras.
                    startActivity(new Intent(getActivity(),com.example.zilayout.FixedParkingActivity.class));
                    break;
                case R.id.geren_myfankui:
                    startActivity(new Intent(getActivity(),com.example.zilayout.JiluActivity.class));
                    break;

                case R.id.geren_mypoint:
                    startActivity(new Intent(getActivity(),JifenActivity.class));
                    break;

                case R.id.geren_myshopcar:
                    Intent intentShoppingCart=new Intent(getActivity(),ShoppingCartActivity.class);
                    startActivity(intentShoppingCart);
                    break;

                case R.id.geren_myshoucang:
                    startActivity(new Intent(getActivity(),ShouCangActivity.class));
                    break;

                case R.id.geren_mydingdan:
                    startActivity(new Intent(getActivity(),DingdanActivity.class));
                    break;

                case R.id.geren_myshezhi:
                    startActivity(new Intent(getActivity(),SetUpActivity.class));
                    break;
            }
        }
    }

}
