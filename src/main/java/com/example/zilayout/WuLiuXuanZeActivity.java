/*
 * Shows the shipments of one order and the latest tracking line for each. onCreate reads the
 * session id and order sn, wires the list and back button, then ShuJu requests the order's
 * deliveries. OkHttp callbacks pass every reply to the main-thread handler as a Message. For each
 * delivery the handler stores its fields and items in wuLiuList and calls WuLiu, whose reply
 * returns as a what=2 message and is slotted into list by addStatus. update_thread polls every 500
 * ms until each delivery has a status, then closes the loading dialog and binds the adapter.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.WuLiuXuanZeAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuLiuXuanZeActivity extends Activity implements DialogManager.ContactInterface {

    private static String TAG = "WuLiuXuanZeActivity";

    private Mylistview myListview;
    private WuLiuXuanZeAdapter adapter;

    /**
     * sessionId defaults to an empty string when absent from preferences; both it and sn are
     * appended unencoded to the delivery-list URL.
     */
    private String sessionId;
    private String sn;

    private RelativeLayout relativeLayoutHui;//返回键

    /**
     * One map per delivery in server order, holding four string fields plus a list of item maps
     * under shippingItem; list-view positions index straight into it.
     */
    private List<Map<String, Object>> wuLiuList = new ArrayList<>();
    /**
     * Once every reply is in, list.get(i) is the tracking text for wuLiuList.get(i), because
     * addStatus keeps it sorted by delivery position.
     */
    private List<String> list = new ArrayList<>();
    private List<Integer> listIndex = new ArrayList<>();//list中各状态对应的物流序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliuxuanze);

        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        sn = getIntent().getStringExtra("sn");
        initial();
        ShuJu();
    }

    private void initial() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.wuliuxuanze_hui);
        myListview = (Mylistview) findViewById(R.id.wuliuxuanze_listview);
        // The clicked position indexes wuLiuList directly, matching the adapter built from that
        // same list.
        myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转所点击的物流公司信息
                String deliveryCorp = (String) wuLiuList.get(position).get("deliveryCorp");
                String deliveryCorpCode = (String) wuLiuList.get(position).get("deliveryCorpCode");
                String deliveryCorpUrl = (String) wuLiuList.get(position).get("deliveryCorpUrl");
                String trackingNo = (String) wuLiuList.get(position).get("trackingNo");

                Intent intent = new Intent(WuLiuXuanZeActivity.this, WuLiuXiangQingActivity.class);
                intent.putExtra("deliveryCorp", deliveryCorp);
                intent.putExtra("deliveryCorpCode", deliveryCorpCode);
                intent.putExtra("deliveryCorpUrl", deliveryCorpUrl);
                intent.putExtra("trackingNo", trackingNo);
                startActivity(intent);
            }
        });

        relativeLayoutHui.setOnClickListener(new listener());
    }

    class listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.wuliuxuanze_hui) {
                finish();
            }
        }
    }

    private void ShuJu() {
        DialogManager.showJiaZaiDialog(this, this);
        Log.d(TAG, "ShuJu: https://app.shop.example/member/order/delivery.jhtml?sn=" + sn);
        // Callbacks run off the main thread, so they only send a Message; failure is marked by the
        // fixed text 网络异常，请重试 in obj, so a response body equal to that text would also be treated
        // as failure.
        OkHttpJson.doGet("https://app.shop.example/member/order/delivery.jhtml?sessionId=" + sessionId + "&sn=" + sn, new Callback() {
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
                // If reading the body throws, no message is sent and the loading dialog stays
                // open.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Reassigned per delivery while parsing, so afterwards it holds the last delivery's items,
     * which horizontal_layout sizes against.
     */
    List<Map<String, String>> grList;
    /**
     * Created on the main thread, so handleMessage runs there and is the only writer of wuLiuList,
     * list and listIndex; what=2 messages carry the delivery position in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        DialogManager.dialog.dismiss();
                        MyToast.showToast(WuLiuXuanZeActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {//请求成功
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);
                            JSONObject jsonObject1 = new JSONObject(ShuJu);
                            String type = jsonObject1.getString("type");
                            // Any other type shows the server's content text and sends no tracking
                            // requests.
                            if (type.equals("success")) {
                                //物流列表
                                JSONArray deliverys = jsonObject1.getJSONArray("deliverys");
                                for (int jj = 0; jj < deliverys.length(); jj++) {
                                    JSONObject jsonObject2 = deliverys.getJSONObject(jj);
                                    Map<String, Object> wuLiuMap = new HashMap<>();
                                    grList = new ArrayList<>();

                                    String deliveryCorp = jsonObject2.getString("deliveryCorp");
                                    String deliveryCorpCode = jsonObject2.getString("deliveryCorpCode");
                                    String deliveryCorpUrl = jsonObject2.getString("deliveryCorpUrl");
                                    String trackingNo = jsonObject2.getString("trackingNo");

                                    // Called before wuLiuMap is added, so the index WuLiu takes
                                    // from wuLiuList.size() equals jj; the third delivery is sent
                                    // with index 2 and lands at wuLiuList.get(2).
                                    WuLiu(deliveryCorpCode, trackingNo, deliveryCorpUrl);

                                    wuLiuMap.put("deliveryCorp", deliveryCorp);
                                    wuLiuMap.put("deliveryCorpCode", deliveryCorpCode);
                                    wuLiuMap.put("deliveryCorpUrl", deliveryCorpUrl);
                                    wuLiuMap.put("trackingNo", trackingNo);

                                    JSONArray shippingItems = jsonObject2.getJSONArray("shippingItem");
                                    for (int ii = 0; ii < shippingItems.length(); ii++) {
                                        JSONObject jsonObject3 = shippingItems.getJSONObject(ii);

                                        Map<String, String> mapGridView = new HashMap<>();

                                        String productSn = jsonObject3.getString("productSn");
                                        String productName = jsonObject3.getString("productName");
                                        String quantity = jsonObject3.getString("quantity");

                                        String image = jsonObject3.getString("image");

                                        mapGridView.put("productSn", productSn);
                                        mapGridView.put("productName", productName);
                                        mapGridView.put("quantity", quantity);
                                        mapGridView.put("image", image);
                                        grList.add(mapGridView);
                                    }
                                    wuLiuMap.put("shippingItem", grList);
                                    wuLiuList.add(wuLiuMap);
                                }
                                // Started only after all deliveries are added, so the size
                                // compared in update_thread is final; with no deliveries both
                                // sizes are 0 and an empty list is bound on the first run.
                                handler.postDelayed(update_thread, 500);
                            } else {
                                String content = jsonObject1.getString("content");
                                DialogManager.dialog.dismiss();
                                MyToast.showToast(WuLiuXuanZeActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            DialogManager.dialog.dismiss();
                            MyToast.showToast(WuLiuXuanZeActivity.this, "获取物流列表失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2://物流信息请求的
                    if (msg.obj.equals("网络异常，请重试")) {
                        // Every path in this case adds exactly one status for arg1, which is how
                        // the poll counts finished tracking requests.
                        addStatus(msg.arg1, "暂无物流信息");
                        MyToast.showToast(WuLiuXuanZeActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {//请求成功
                        try {
                            String data = (String) msg.obj;
                            Log.d(TAG, "WuLiu: " + data);
                            if (data.equals("")) {
                                addStatus(msg.arg1, "暂无物流信息");
                            } else {
                                JSONObject jsonObject = new JSONObject(data);
                                String status = jsonObject.getString("status");

                                // For status 0 the desc of the first entry in data.info.context
                                // becomes the status; an empty context array throws and falls to
                                // the catch.
                                if (status.equals("0")) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data")
                                            .getJSONObject("info");
                                    JSONArray context = jsonObject1.getJSONArray("context");
                                    JSONObject jsonObject2 = context.getJSONObject(0);
                                    addStatus(msg.arg1, jsonObject2.getString("desc"));
                                } else if (status.equals("-3")) {
                                    addStatus(msg.arg1, "暂无物流信息");
                                } else {
                                    addStatus(msg.arg1, "暂无物流信息");
                                }
                            }
                        } catch (Exception e) {
                            addStatus(msg.arg1, "暂无物流信息");
                            MyToast.showToast(WuLiuXuanZeActivity.this, "物流状态获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void WuLiu(String deliveryCorpCode, String trackingNo, String deliveryCorpUrl) {
        // Taken before the caller adds the delivery, so it is that delivery's future position; it
        // travels in arg1 because replies can arrive in any order.
        final int index = wuLiuList.size();
        Log.d(TAG, "WuLiu: " + deliveryCorpUrl + deliveryCorpCode + "&nu=" + trackingNo);
        // The carrier code follows deliveryCorpUrl directly with no separator, then &nu= and the
        // tracking number.
        OkHttpJson.doHeaderGet(deliveryCorpUrl + deliveryCorpCode + "&nu=" + trackingNo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("WuLiuXuanZeAdapter", "onFailure: ");
                Message message = new Message();
                message.arg1 = index;
                message.obj = "网络异常，请重试";
                message.what = 2;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("WuLiuXuanZeAdapter", "onResponse: ");
                Message message = new Message();
                message.arg1 = index;
                message.obj = response.body().string();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Walks past stored indexes smaller than the new one and inserts index and text there, keeping
     * listIndex ascending and list aligned; with listIndex [0, 2], index 1 stops at pos 1, giving
     * [0, 1, 2]. An equal index is placed before the existing one.
     */
    private void addStatus(int index, String status) {
        int pos = 0;
        while (pos < listIndex.size() && listIndex.get(pos) < index) {
            pos++;
        }
        listIndex.add(pos, index);
        list.add(pos, status);
    }

    int allWidth;
    int itemWidth;
    LinearLayout.LayoutParams params;

    /**
     * Width is numCol columns of 60 density-scaled units plus 20 per gap; three items give 180 *
     * density + 40, and the params add 35 and fill the parent's height. Needs grList set by a
     * parsed delivery.
     */
    public void horizontal_layout() {
        int numCol = grList.size();
        DisplayMetrics metrics = new DisplayMetrics();
        float density = metrics.density;
        allWidth = (int) ((numCol * 60 * density) + ((numCol - 1) * 20));
        itemWidth = (int) (60 * density);
        params = new LinearLayout.LayoutParams(allWidth + 35, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Required by DialogManager.ContactInterface; neither callback does anything here.
     */
    @Override
    public void callBackByTel() {

    }

    @Override
    public void doBackByTel(int which) {

    }

    Handler hand = new Handler();
    /**
     * Re-posts itself on handler every 500 ms until list and wuLiuList are the same size, so a
     * tracking reply that never arrives keeps it polling until onDestroy.
     */
    Runnable update_thread = new Runnable() {
        public void run() {
            if (list.size() == wuLiuList.size()) {
                DialogManager.dialog.dismiss();
                adapter = new WuLiuXuanZeAdapter(WuLiuXuanZeActivity.this, wuLiuList, list, WuLiuXuanZeActivity.this);
                myListview.setAdapter(adapter);

                if (list.size() > 1) {
                    System.out.println(list.get(0) + "//////" + list.get(1));
                }
                Message m = new Message();
                m.what = 1;
                handlerStop.sendMessage(m);
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Clears update_thread from handler, the Handler it is posted on.
     */
    final Handler handlerStop = new Handler() {
        public void handleMessage(Message msg) {
            // 如果已经结束了任务，关闭定时器
            if (msg.what == 1) {
                handler.removeCallbacks(update_thread);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll after the screen is gone; tracking requests still in flight are not
        // cancelled and can still reach handler.
        handler.removeCallbacks(update_thread);
    }
}
