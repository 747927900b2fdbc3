/*
 * Shows an image fetched from the server and lets the user share it to WeChat or QQ, or save it as
 * a PNG on external storage. Two background tasks start in onCreate: TuPian downloads the bitmap
 * on a thread and posts what=2, and HuoQuAppId fetches an app id and posts what=1, which handler
 * passes to zhuce to register the WeChat API. The share view opens a dialog that calls doBackByTel
 * with 1, 2 or 3. The bitmap bm and the api object are filled by those tasks, so each action
 * checks them before use. A QQ share writes a temporary file through baoCun, and onActivityResult
 * deletes it.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.BaoCunTuPian;
import com.example.Util.DialogManager;
import com.example.Util.ImageTool;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.Util.ShareUiListener;
import com.example.Util.Util;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AppDownloadActivity extends Activity implements DialogManager.ContactInterface {

    private static String TAG = "AppDownloadActivity";
    private String sessionId;
    private ImageView imageViewQrCode;
    private ImageTool image;
    private Bitmap bm;
    private RelativeLayout relativeLayoutHui, relativeLayoutShare;
    /**
     * Public static so the WeChat app id set in zhuce can be read without an instance of this
     * activity.
     */
    public static String appid;
    private IWXAPI api;
    private Tencent mTencent;
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * baoCun writes and deletes the temporary image files used for QQ sharing.
     */
    BaoCunTuPian baoCun = new BaoCunTuPian(this);
    /**
     * Name of the last file written for a QQ share, or "" until the first one; onActivityResult
     * deletes it.
     */
    String savedFileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appdownload);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");

        // 第一个参数：APP_ID。第二个参数：上下文
        mTencent = Tencent.createInstance(APP_ID, getApplicationContext());

        // initial must run before TuPian, because the what=2 branch of handler sets the image on
        // imageViewQrCode.
        initial();
        TuPian();

        HuoQuAppId();
    }

    /**
     * 初始化数据
     *
     */
    private void initial() {

        imageViewQrCode = (ImageView) findViewById(R.id.imageView);
        relativeLayoutShare = (RelativeLayout) findViewById(R.id.appdownload_share);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.appdownload_fanhui);
        relativeLayoutHui.setOnClickListener(new listener());
        relativeLayoutShare.setOnClickListener(new listener());
    }

    @Override
    public void callBackByTel() {

    }

    @Override
    public void doBackByTel(int result) {
        // All three actions need the bitmap, so until the download thread has set it, or if it
        // came back null, only the failure toast is shown.
        if (bm == null) {
            MyToast.showToast(AppDownloadActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
            return;
        }
        // Dialog codes: 1 sends to WeChat, 2 shares to QQ, 3 saves to storage, and any other value
        // does nothing.
        if (result == 1) {
            Log.d(TAG, "微信");
            weixin();
        } else if (result == 2) {
            Log.d(TAG, "QQ ");
            // The QQ share takes a local file path rather than a bitmap, so the image is written
            // out first and its name is kept for later deletion.
            savedFileName = baoCun.saveFile(bm);
            onClickShare(savedFileName);
        }else if (result == 3) {
            Log.d(TAG, "保存 ");
            saveFile();
        }
    }


    private void HuoQuAppId() {

        Log.d(TAG, "HouseList: https://app.shopping.example/payment/appid.jhtml?sessionId=***");
        // Same pattern as the image load: the callback runs off the main thread and posts a what=1
        // Message carrying either the failure text or the body.
        OkHttpJson.doGet("https://app.shopping.example/payment/appid.jhtml?sessionId=" + sessionId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(AppDownloadActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {

                            String string=(String) msg.obj;
                            Log.d(TAG, "QRcode: " + string);
                            JSONObject jsonObject1=new JSONObject(string);
                            // The reply must hold a "wechatPay" field; any exception is caught and
                            // only printed, api then stays null, and weixin shows the failure
                            // toast.
                            String wechatPay=jsonObject1.getString("wechatPay");
                            zhuce(wechatPay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    // The constant goes on the left so a null obj, from a download that returned
                    // null, does not throw here.
                    if ("网络异常，请重试".equals(msg.obj)) {
                        MyToast.showToast(AppDownloadActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        if (bm != null) {
                            imageViewQrCode.setImageBitmap(bm);
                        } else {
                            MyToast.showToast(AppDownloadActivity.this, "二维码生成失败,请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    private void TuPian() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bm is written on this worker thread, and handler reads the field on the main
                // thread after the Message arrives.
                bm = image.getInternetPicture("https://img.shopping.example/images/icon/logo/appxiazai.png");
                Message message = new Message();
                //obj存图片
                message.obj = bm;
                message.what = 2;
                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * 分享
     *
     * @param filename
     **/
    private void onClickShare(String filename) {

        if (isQQClientAvailable(AppDownloadActivity.this)) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 5);// 分享的类型：纯图片分享
            // The path is baoCun's URL directory plus the name that saveFile returned.
            params.putString("imageLocalUrl", baoCun.URL + "/" + filename);
            params.putString("appName", "优家助手");// 手Q分享区域显示应用

            mTencent.shareToQQ(AppDownloadActivity.this, params, new ShareUiListener(AppDownloadActivity.this));
        } else {
            Toast.makeText(AppDownloadActivity.this, "您还没有安装QQ客户端，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans every installed package and returns true on the first name that matches one of the
        // two QQ package names, ignoring case; a null list or no match gives false.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                LogUtils.e("pn = " + pn);
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.appdownload_fanhui:
                    AppDownloadActivity.this.finish();
                    break;
                case R.id.appdownload_share:
                    DialogManager.showXiaZaiDialog(AppDownloadActivity.this, AppDownloadActivity.this);
                    break;
            }
        }

    }


    private void zhuce(String appId) {
        // Stores the id statically, then creates and registers the API; weixin depends on api
        // being non-null after this runs.
        AppDownloadActivity.appid = appId;
        api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
    }

    private void weixin() {
        if (api == null) {
            MyToast.showToast(AppDownloadActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
            return;
        }
        WXImageObject imgObj = new WXImageObject(bm);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 300x300 whatever the source shape, so a 600x400 image is
        // squeezed into a square.
        Bitmap thumb = Bitmap.createScaledBitmap(bm, 300, 300, true);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // WXSceneSession sends to a chat conversation rather than the moments feed.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void saveFile() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        // mkdir creates only this last directory level under the external storage root.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/YoujiaYezhu");
        if (!path.exists()) {
            path.mkdir();

        }

        Calendar calendar = new GregorianCalendar();
        // The name is the local time down to the second, so two saves within the same second use
        // the same file and the second overwrites the first.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = simpleDateFormat.format(calendar.getTime());

        File file = new File(path, date + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes, 0, bytes.length);
            fos.flush();

            //通知系统相册刷新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            sendBroadcast(intent);
            MyToast.showToast(this, "图片保存成功", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
        } catch (Exception e) {
            // Any write failure is only printed, and no toast tells the user it failed.
            e.printStackTrace();
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to type, so "img" at 12345 ms gives "img12345",
        // and a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            // Forwards the result to the QQ SDK so the share listener passed to shareToQQ is
            // called.
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
        // Runs for every activity result, whatever the request code, and deletes the last
        // temporary share file.
        baoCun.deleteSingleFile(baoCun.URL + "/" + savedFileName);
    }
}
