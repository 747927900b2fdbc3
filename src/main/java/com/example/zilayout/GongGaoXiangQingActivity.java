/*
 * Shows one community notice. The id from the intent and the house and customer ids from shared
 * preferences go into one GET, and the notice with that id is then looked up in the JSON list that
 * comes back. onCreate binds the views and shows the loading dialog before it starts the request,
 * so both exist when the answer arrives. Both OkHttp callbacks run off the main thread and pass a
 * string to the handler as a message with what = 1. The handler dismisses the dialog and then
 * either fills the title, date and content or shows a toast.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 公告详情界面：extra "id"，从社区公告数据中取出该条的标题、日期和内容；请求带上 id，服务器记下该条已读
public class GongGaoXiangQingActivity extends Activity implements DialogManager.ContactInterface {

    private static String TAG = "GongGaoXiangQingActivity";

    private RelativeLayout relativeLayoutHui;
    private TextView textViewTitle, textViewDate, textViewContent;

    /**
     * Read from the intent extra "id". If the extra is absent this is null, no notice id equals
     * it, and the handler shows the not-found toast.
     */
    private String id;
    /**
     * Both ids are read once in onCreate and default to an empty string, which still goes into the
     * query as it is.
     */
    private String houseId;
    private String custId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggao_xiangqing);
        id = getIntent().getStringExtra("id");
        houseId = MyApp.sharepreferences.getString("houseId", "");
        custId = MyApp.sharepreferences.getString("synCustid", "");
        initialUI();
        // The dialog has to be up before the request starts, because the handler dismisses
        // DialogManager.dialog on every answer, including the failure one.
        DialogManager.showJiaZaiDialog(this, this);
        ShuJu();
    }

    private void initialUI() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.gonggaoxiangqing_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textViewTitle = (TextView) findViewById(R.id.gonggaoxiangqing_title);
        textViewDate = (TextView) findViewById(R.id.gonggaoxiangqing_date);
        textViewContent = (TextView) findViewById(R.id.gonggaoxiangqing_content);
    }

    private void ShuJu() {
        // This is the same endpoint the list screen calls, with id added, so the answer is still a
        // notices array that has to be searched below.
        String url = "https://portal.community.example/notice/notices.jhtml?" + "houseId=" + houseId + "&custId=" + custId + "&id=" + id;
        Log.d(TAG, "ShuJu: " + url);
        OkHttpJson.doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // A failure is passed as the fixed network-error text in obj. The handler tells it
                // apart from a body by comparing with that same literal, so the two strings must
                // stay identical.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read here, on the OkHttp thread, because string() does blocking IO.
                // Only the finished string crosses to the main thread.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * This Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs on the main looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the activity is finishing, an answer is ignored, so a reply that arrives after
            // the back tap touches no views.
            if (msg.what == 1 && !isFinishing()) {
                DialogManager.dialog.dismiss();
                if (msg.obj.equals("网络异常，请重试")) {
                    MyToast.showToast(GongGaoXiangQingActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                } else {
                    try {
                        String shuju = (String) msg.obj;
                        Log.d(TAG, "ShuJu: " + shuju);
                        JSONObject jsonObject = new JSONObject(shuju);
                        // A missing "type" key makes getString throw, which leads to the generic
                        // failure toast in the catch.
                        String type = jsonObject.getString("type");
                        if (type.equals("success")) {
                            JSONArray notices = jsonObject.getJSONArray("notices");
                            boolean found = false;
                            // This is a linear search by string equality, and the first match
                            // wins. For example, with id "N2" and notices [N1, N2, N3], the views
                            // fill from index 1 and the loop stops.
                            for (int i = 0; i < notices.length(); i++) {
                                JSONObject notice = notices.getJSONObject(i);
                                if (notice.getString("id").equals(id)) {
                                    textViewTitle.setText(notice.getString("title"));
                                    textViewDate.setText(notice.getString("date"));
                                    textViewContent.setText(notice.getString("content"));
                                    found = true;
                                    break;
                                }
                            }
                            // When the array is empty or nothing matches, the views keep their
                            // laid-out text and only the not-found toast appears.
                            if (!found) {
                                MyToast.showToast(GongGaoXiangQingActivity.this, "该公告不存在", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } else {
                            // Any type other than "success" is expected to carry a message under
                            // "content", which is shown as it is.
                            String content = jsonObject.getString("content");
                            MyToast.showToast(GongGaoXiangQingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        }
                    } catch (JSONException e) {
                        MyToast.showToast(GongGaoXiangQingActivity.this, "公告详情获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * These callbacks are required by DialogManager.ContactInterface because the activity passes
     * itself to showJiaZaiDialog. Both do nothing here.
     */
    @Override
    public void doBackByTel(int positions) {
    }

    @Override
    public void callBackByTel() {
    }
}
