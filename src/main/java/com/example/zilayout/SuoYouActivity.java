/*
 * Shows the signed-in user's orders as a paged list and runs the per-order actions offered on each
 * row. Loading starts the first time the fragment becomes visible; pulling down restarts from the
 * first page and pulling up appends the next one, with `lastId` as the paging cursor. Row buttons
 * record the target order in `sns`, `positionType` and `type`, then either act at once or open a
 * confirmation dialog whose `callBackByTel` sends the matching POST. Every network callback posts
 * a `Message` whose `what` (1 to 5) names the request, and `handler` parses the JSON body, updates
 * `mList` and the adapter, shows toasts, or starts another screen.
 */
package com.example.zilayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.Util.BaseFragment;
import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.DingdanAddpter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

/**
 * Implements `DialogManager.ContactInterface` so the confirmation dialog opened from `liste` can
 * call back into `callBackByTel` when the user confirms.
 */
public class SuoYouActivity extends BaseFragment implements DialogManager.ContactInterface {
    private static String TAG = "SuoYouActivity";
    /**
     * Display density read in `onCreateView` and passed to every adapter built in `handler`.
     */
    float density;
    private Mylistview listview;
    private ImageView imageZanWu;
    private DingdanAddpter adapter;
    private PullToRefreshScrollView scrollView;
    /**
     * One map per order, built by `handler` case 1. The `orderItem` key holds a nested list of
     * item maps. It grows across pages, and pull-down, cancel, receipt confirmation and a result
     * code of 1 clear it.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Set by either pull gesture and never set back to false here. After the first pull, every
     * later list result also calls `onRefreshComplete`, including loads started by other actions.
     */
    private boolean isPull = false;
    private String sessionId;
    /**
     * Paging cursor sent as `lastId`. "0" asks for the first page, and after each parsed order it
     * takes that order's id, so the next pull-up continues after the last order received. It also
     * decides whether an empty page shows the empty-state image or the no-more-orders toast.
     */
    private String lastId = "0";
    /**
     * Ensures `setUserVisibleHint` triggers the initial load only once.
     */
    private boolean isCreate = true;
    /**
     * Chooses the request `callBackByTel` sends: "取消" runs `Cancel`, "收货" runs `ShouHuo`, and any
     * other value, including the initial empty string, runs `Delete`.
     */
    private String type = "";
    /**
     * Row index saved on a button tap. Only the delete success path reads it, to remove that row
     * locally.
     */
    private int positionType;
    /**
     * Order number of the row whose button was last tapped. `Cancel`, `Delete`, `ShouHuo`, `WuLiu`
     * and the multi-delivery screen all read it.
     */
    private String sns;//订单号

    /**
     * Request code for the ordinary-order detail screen. `onActivityResult` checks only the result
     * code, not this value.
     */
    private int code = 1;

    /**
     * Runs the first load only when the fragment first becomes visible and `isCreate` is still
     * true. `sessionId` is read from shared preferences here, defaulting to "" when absent, so all
     * requests use the value present at that moment.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isCreate) {
            isCreate = false;
            sessionId = MyApp.sharepreferences.getString("sessionId", "");
            ShuJu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `contentView` must be inflated before `initial()`, because every `findViewById` there
        // looks up views inside it.
        contentView = inflater.inflate(R.layout.activity_suo_you, container,
                false);
        initial();

        // 获得像素密度
        DisplayMetrics metric = new DisplayMetrics();
        // `density` is captured once per view creation. Adapters built later reuse this value.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;


        return contentView;
    }


    /**
     * Wires the list's row clicks and the two pull-to-refresh gestures. It must run after
     * inflation and before any data arrives.
     */
    private void initial() {
        imageZanWu = (ImageView) contentView.findViewById(R.id.dingdan_zanwu);
        listview = (Mylistview) contentView.findViewById(R.id.dingdan_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Expects each order to have at least one entry in `orderItem`. The first item's
                // `productType` chooses the detail screen.
                String productType = (String) ((List<Map<String, Object>>) mList.get(position).get("orderItem")).get(0).get("productType");
                // Only "ordinary" orders open the screen that returns a result, so only that
                // screen can make `onActivityResult` reload the list. Every other type opens the
                // older detail screen without a result.
                if (productType.equals("ordinary")) {
                    Intent intent = new Intent(getActivity(), NewDingDanXiangQingActivity.class);
                    intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                    startActivityForResult(intent, code);
                } else {
                    Intent intent = new Intent(getActivity(), DingdanxiangqingActivity.class);
                    intent.putExtra("dingdanhao", (String) mList.get(position).get("sn"));
                    startActivity(intent);
                }
            }
        });
        scrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.dingdan_scrollview);
        // 设置模式为双向加载
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        // 刷新时允许滚动
        scrollView.setScrollingWhileRefreshingEnabled(true);

        // `getLoadingLayoutProxy()` with no arguments sets these labels on both the pull-down
        // header and the pull-up footer.
        ILoadingLayout startLabels = scrollView.getLoadingLayoutProxy();
        startLabels.setPullLabel("很好，继续向下拖！");
        startLabels.setReleaseLabel("松开即可刷新");
        startLabels.setRefreshingLabel("正在刷新~");

        // `OnRefreshListener2` separates the two directions. Pull-down restarts paging and pull-up
        // continues it.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Resetting `lastId` and clearing `mList` before the request makes the server
                // return the first page. The adapter is notified right away so stale rows
                // disappear while the reload runs.
                isPull = true;
                lastId = "0";
                mList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ShuJu();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // `lastId` is kept as is, so the request asks for orders after the last one shown
                // and `handler` appends them to `mList`.
                isPull = true;
                ShuJu();
            }
        });

    }


    /**
     * Shared parameter map reused by every cancel. Each call overwrites both keys, so only the
     * latest `sns` is sent.
     */
    Map<String, String> CancelParams = new HashMap<String, String>();

    /**
     * Posts the session and the order number under the key "sns". The result reaches `handler` as
     * `what` 2.
     */
    private void Cancel() {
        CancelParams.put("sessionId", sessionId);
        CancelParams.put("sns", sns);

        Log.d(TAG, "Cancel: https://app.shopserver.example/shopping/order/cancel.jhtml?sns="
                + sns);
        OkHttpJson.doPost(
                "https://app.shopserver.example/shopping/order/cancel.jhtml?",

                CancelParams, new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        Log.d(TAG, "onResponse: ");
                        // The response body is read here and passed on as a string. On failure,
                        // the same `what` carries the fixed network-error text, which `handler`
                        // compares against to tell failure from a body.
                        Message message = new Message();
                        String json = response.body().string();
                        message.obj = json;
                        message.what = 2;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                });

    }

    Map<String, String> DeleteParams = new HashMap<String, String>();

    /**
     * Same flow as `Cancel`, but it sends the order number under the key "sn" and reports with
     * `what` 3.
     */
    private void Delete() {
        DeleteParams.put("sessionId", sessionId);
        DeleteParams.put("sn", sns);

        Log.d(TAG, "PanDuan: https://app.shopserver.example/shopping/order/delete.jhtml?sn="
                + sns);
        OkHttpJson.doPost(
                "https://app.shopserver.example/shopping/order/delete.jhtml?",

                DeleteParams, new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        String json = response.body().string();
                        message.obj = json;
                        message.what = 3;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });

    }


    /**
     * Fetches one page of orders with status 0, starting after `lastId`, with `sessionId` in the
     * query string. `handler` case 1 receives either the body or the network-error text.
     */
    private void ShuJu() {

        Log.d(TAG, "ShuJu: https://app.shopserver.example/shopping/order/myOrder.jhtml?"
                + "lastId=" + lastId
                + "&status=0");
        OkHttpJson.doGet(
                "https://app.shopserver.example/shopping/order/myOrder.jhtml?sessionId="
                        + sessionId + "&" + "lastId=" + lastId + "&status=0",
                new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        String json = response.body().string();
                        message.obj = json;
                        message.what = 1;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                });

    }

    Map<String, String> ShouHuoParams = new HashMap<String, String>();

    /**
     * Posts the session and order number to the order-complete endpoint. The result reaches
     * `handler` as `what` 4.
     */
    private void ShouHuo() {
        ShouHuoParams.put("sessionId", sessionId);
        ShouHuoParams.put("sn", sns);

        Log.d(TAG, "PanDuan: https://app.shopserver.example/member/order/complete.jhtml?sn="
                + sns);
        OkHttpJson.doPost(
                "https://app.shopserver.example/member/order/complete.jhtml", ShouHuoParams,
                new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        String json = response.body().string();
                        message.obj = json;
                        message.what = 4;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                });

    }


    /**
     * Requests the delivery records of order `sns` with a GET. `handler` case 5 picks the screen
     * to open based on how many records come back.
     */
    private void WuLiu() {
        Log.d(TAG, "ShuJu: https://app.shopserver.example/member/order/delivery.jhtml?"
                + "sn=" + sns
        );
        OkHttpJson.doGet(
                "https://app.shopserver.example/member/order/delivery.jhtml?sessionId="
                        + sessionId + "&sn=" + sns,
                new Callback() {

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {

                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        String json = response.body().string();
                        message.obj = json;
                        message.what = 5;
                        handler.sendMessage(message);


                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * Handles every request result by `what`. Results arriving after the fragment has left its
     * activity are dropped, since toasts, intents and `getActivity()` calls below all need an
     * activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (getActivity() == null) {
                return;
            }

            switch (msg.what) {
                // Result of loading the order list.
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {

                        // The refresh indicator is stopped only when a pull gesture has happened,
                        // since the initial load does not start it.
                        if (isPull) {
                            scrollView.onRefreshComplete();
                        }
                        MyToast.showToast(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT,
                                1, R.drawable.tanhao);

                    } else {

                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);

                            JSONObject object = new JSONObject(ShuJu);
                            // The server marks success with `type` equal to "success". Any other
                            // value carries a message in `content`.
                            String type = object.getString("type");

                            if (type.equals("success")) {
                                JSONArray array = object.getJSONArray("orders");

                                // An empty page with `lastId` still "0" means the user has no
                                // orders, so the empty-state image appears. An empty page after a
                                // cursor, for example a pull-up after order id "80", shows the
                                // no-more-orders toast.
                                if (array.length() == 0) {

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (lastId.equals("0")) {
                                        imageZanWu.setVisibility(View.VISIBLE);
                                    } else {
                                        MyToast.showToast(getActivity(),
                                                "没有更多订单了", Toast.LENGTH_SHORT, 2, 0);
                                    }

                                } else {
                                    // `getString` and `getJSONArray` throw `JSONException` for a
                                    // missing key. Orders already appended in this loop then stay
                                    // in `mList`, but the adapter is not rebuilt, because control
                                    // jumps to the catch block.
                                    imageZanWu.setVisibility(View.GONE);

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                                        map.put("quantitys", jsonObject.getString("quantitys"));
                                        map.put("id", jsonObject.getString("id"));
                                        // Overwritten for each order, so it ends as the id of the
                                        // last order in the page. For ids 90, 85 and 80 the next
                                        // pull-up sends "80".
                                        lastId = jsonObject.getString("id");
                                        map.put("isExpired", jsonObject.getString("isExpired"));
                                        map.put("sn", jsonObject.getString("sn"));
                                        map.put("isInvoice", jsonObject.getString("isInvoice"));
                                        map.put("amountPaid", jsonObject.getString("amountPaid"));
                                        map.put("integral", jsonObject.getString("integral"));
                                        map.put("point", jsonObject.getString("point"));
                                        JSONArray orderItem = jsonObject.getJSONArray("orderItem");
                                        for (int j = 0; j < orderItem.length(); j++) {
                                            JSONObject jsonObjects = orderItem.getJSONObject(j);
                                            Map<String, Object> maps = new HashMap<String, Object>();
                                            maps.put("price", jsonObjects.getString("price"));
                                            maps.put("thumbnail", jsonObjects.getString("thumbnail"));
                                            maps.put("name", jsonObjects.getString("name"));
                                            maps.put("quantity", jsonObjects.getString("quantity"));
                                            maps.put("productType", jsonObjects.getString("productType"));
                                            items.add(maps);
                                        }
                                        map.put("orderItem", items);
                                        String paymentStatus = jsonObject.getString("paymentStatus");
                                        map.put("paymentStatus", paymentStatus);
                                        map.put("createDate", jsonObject.getString("createDate"));
                                        map.put("invoiceTitle", jsonObject.getString("invoiceTitle"));
                                        String shipping_status = jsonObject.getString("shippingStatus");
                                        map.put("shippingStatus", shipping_status);
                                        String orderStatus = jsonObject.getString("orderStatus");
                                        map.put("orderStatus", orderStatus);
                                        map.put("invoiceContent", jsonObject.getString("invoiceContent"));
                                        // A `pickCode` is stored only for confirmed orders that
                                        // are at least partly shipped and at least partly paid, or
                                        // for completed orders that are neither unshipped nor
                                        // returned. For example, shipped, paid and confirmed
                                        // stores it, while unshipped, paid and confirmed does not,
                                        // which leaves the key absent.
                                        if ((shipping_status.equals("partialShipment") || shipping_status.equals("shipped") || shipping_status.equals("partialReturns")) && (paymentStatus.equals("partialPayment") || paymentStatus.equals("paid") || paymentStatus.equals("partialRefunds")) && orderStatus.equals("confirmed")) {
                                            map.put("pickCode", jsonObject.getString("pickCode"));
                                        } else if ((!shipping_status.equals("unshipped")) && (!shipping_status.equals("returned")) && orderStatus.equals("completed")) {
                                            map.put("pickCode", jsonObject.getString("pickCode"));
                                        }
                                        map.put("supplierId", jsonObject.getString("supplierId"));
                                        map.put("supplierName", jsonObject.getString("supplierName"));
                                        map.put("productType", jsonObject.getString("productType"));
                                        mList.add(map);
                                    }
                                    // A new adapter is built over the whole `mList` after every
                                    // non-empty page and replaces the old one. All seven button
                                    // callbacks share `liste`, which tells buttons apart by view
                                    // id.
                                    adapter = new DingdanAddpter(getActivity(), mList, density);
                                    adapter.setOnDoPay(liste);
                                    adapter.setOnDoCancel(liste);
                                    adapter.setOnDoDelete(liste);
                                    adapter.setDoXiangQIng(liste);
                                    adapter.setOnDoQueRen(liste);
                                    adapter.setOnDoWuLiu(liste);
                                    adapter.setOnDoQuHuoMa(liste);
                                    listview.setAdapter(adapter);

                                }

                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }

                            } else {
                                // On a non-success result, the refresh indicator is stopped and
                                // the server's `content` text is shown.
                                if (isPull) {
                                    scrollView.onRefreshComplete();
                                }
                                String content = object.getString("content");
                                MyToast.showToast(getActivity(), content,
                                        Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            }

                        } catch (JSONException e) {

                            // Malformed JSON or a missing field also ends the refresh and shows a
                            // generic failure toast.
                            if (isPull) {
                                scrollView.onRefreshComplete();
                            }

                            MyToast.showToast(getActivity(), "订单列表获取失败，请联系客服",
                                    Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            e.printStackTrace();
                        }
                    }
                    break;
                // Cancel result. On success, paging resets to "0" and the first page is fetched
                // again, so the cancelled order's new status comes from the server.
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(getActivity(), "网络异常，请重试",
                                Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {

                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "Cancel: " + ShuJu);

                            JSONObject object = new JSONObject(ShuJu);
                            String type = object.getString("type");
                            if (type.equals("success")) {
                                MyToast.showToast(getActivity(), "取消订单成功",
                                        Toast.LENGTH_SHORT, 2, 0);

                                mList.clear();
                                lastId = "0";
                                ShuJu();

                            } else {
                                String content = object.getString("content");

                                MyToast.showToast(getActivity(), content,
                                        Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            }
                        } catch (JSONException e) {

                            MyToast.showToast(getActivity(), "取消订单失败，请联系客服",
                                    Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;

                // Delete result. On success, only the row at `positionType`, saved when the delete
                // button was tapped, is removed locally and the list redraws, with no refetch.
                case 3:
                    if (msg.obj.equals("网络异常，请重试")) {

                        MyToast.showToast(getActivity(), "网络异常，请重试",
                                Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {

                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);

                            JSONObject object = new JSONObject(ShuJu);
                            String type = object.getString("type");
                            if (type.equals("success")) {
                                MyToast.showToast(getActivity(), "删除订单成功",
                                        Toast.LENGTH_SHORT, 2, 0);
                                mList.remove(positionType);
                                adapter.notifyDataSetChanged();

                            } else {
                                String content = object.getString("content");

                                MyToast.showToast(getActivity(), content,
                                        Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            }
                        } catch (JSONException e) {

                            MyToast.showToast(getActivity(), "删除订单失败，请联系客服",
                                    Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;


                // Receipt-confirmation result. It is handled like cancel: on success the list is
                // cleared and reloaded from the first page.
                case 4:
                    if (msg.obj.equals("网络异常，请重试")) {

                        MyToast.showToast(getActivity(), "网络异常，请重试",
                                Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                    } else {

                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);

                            JSONObject object = new JSONObject(ShuJu);
                            String type = object.getString("type");
                            if (type.equals("success")) {

                                MyToast.showToast(getActivity(), "确认收货成功",
                                        Toast.LENGTH_SHORT, 2, 0);

                                mList.clear();
                                lastId = "0";
                                ShuJu();

                            } else {
                                String content = object.getString("content");

                                MyToast.showToast(getActivity(), content,
                                        Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            }
                        } catch (JSONException e) {

                            MyToast.showToast(getActivity(), "确认收货失败，请联系客服",
                                    Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;

                // Delivery result. No records gives a toast, one record opens the tracking screen
                // with its carrier name, code, URL and tracking number, and two or more open the
                // selection screen with `sns`.
                case 5:
                    if (msg.obj.equals("网络异常，请重试")) {

                        MyToast.showToast(getActivity(), "网络异常，请重试",
                                Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {

                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);

                            JSONObject object = new JSONObject(ShuJu);
                            String type = object.getString("type");
                            if (type.equals("success")) {
                                JSONArray array = object.getJSONArray("deliverys");
                                if (array.length() == 0) {

                                    MyToast.showToast(getActivity(), "暂无物流信息",
                                            Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                                } else if (array.length() == 1) {
                                    //跳到物流详情页面
                                    JSONObject object2 = array.getJSONObject(0);
                                    String deliveryCorp = object2.getString("deliveryCorp");
                                    String deliveryCorpCode = object2.getString("deliveryCorpCode");
                                    String deliveryCorpUrl = object2.getString("deliveryCorpUrl");
                                    String trackingNo = object2.getString("trackingNo");
                                    Intent intent = new Intent(getActivity(), WuLiuXiangQingActivity.class);
                                    intent.putExtra("deliveryCorp", deliveryCorp);
                                    intent.putExtra("deliveryCorpCode", deliveryCorpCode);
                                    intent.putExtra("deliveryCorpUrl", deliveryCorpUrl);
                                    intent.putExtra("trackingNo", trackingNo);
                                    startActivity(intent);
                                } else {
                                    //跳到物流选择页面
                                    Intent intent = new Intent(getActivity(), WuLiuXuanZeActivity.class);
                                    intent.putExtra("sn", sns);
                                    startActivity(intent);
                                }

                            } else {

                                String content = object.getString("content");
                                MyToast.showToast(getActivity(), content,
                                        Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            }

                        } catch (JSONException e) {


                            MyToast.showToast(getActivity(), "获取物流列表失败，请联系客服",
                                    Toast.LENGTH_SHORT, 1, R.drawable.tanhao);

                            e.printStackTrace();
                        }
                    }
                    break;

            }
            // Passes the message to the base `Handler` after the switch runs.
            super.handleMessage(msg);
        }

    };


    /**
     * Shared click listener for every row button in the adapter. Each button's tag must hold the
     * row index as an `Integer`; a missing or non-`Integer` tag makes the click do nothing.
     */
    protected View.OnClickListener liste = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            switch (v.getId()) {
                // The details button routes by the first item's `productType`, the same way as a
                // row tap.
                case R.id.dingdan_item_relative4_xiangqing:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        List<Map<String, Object>> orderItem = (List<Map<String, Object>>) mList.get(i).get("orderItem");
                        String productType = (String) orderItem.get(0).get("productType");
                        if (productType.equals("ordinary")) {
                            Intent intent = new Intent(getActivity(), NewDingDanXiangQingActivity.class);
                            intent.putExtra("dingdanhao", (String) mList.get(i).get("sn"));
                            startActivityForResult(intent, code);
                        } else {
                            Intent intent = new Intent(getActivity(), DingdanxiangqingActivity.class);
                            intent.putExtra("dingdanhao", (String) mList.get(i).get("sn"));
                            startActivity(intent);
                        }
                    }
                    break;

                // Records the target row, action and order number, then asks for confirmation. The
                // complete request is sent only when the dialog calls `callBackByTel`.
                case R.id.dingdan_item_relative4_queren:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        positionType = i;
                        type = "收货";
                        sns = (String) mList.get(i).get("sn");


                        DialogManager.showPopupDialog(getActivity(),
                                "确定您已收到货",
                                SuoYouActivity.this);
                        System.out.println("确认收货::" + i);
                    }
                    break;
                // Both pickup-code buttons open the code screen. `pickCode` is null for orders
                // that did not meet the conditions checked when the page was parsed.
                case R.id.dingdan_item_relative4_quhuoma:
                case R.id.dingdan_item_relative4_shanchu_quhuoma:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        String pickCode = (String) mList.get(i).get("pickCode");
                        Intent intent = new Intent(getActivity(), QuHuoMaActivity.class);
                        intent.putExtra("pickCode", pickCode);
                        startActivity(intent);
                    }
                    break;

                // Records the row and order number for cancelling and opens the confirmation
                // dialog. `Cancel` runs from `callBackByTel`.
                case R.id.dingdan_item_relative4_quxaiodingdan:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        positionType = i;
                        type = "取消";
                        sns = (String) mList.get(i).get("sn");


                        DialogManager.showPopupDialog(getActivity(),
                                "确定取消该订单",
                                SuoYouActivity.this);
                        System.out.println("所有取消");
                    }
                    break;

                // Opens the payment screen for this order and finishes the hosting activity, so
                // this list is not returned to from payment.
                case R.id.dingdan_item_relative4_quzhifu:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        positionType = i;
                        String sn = (String) mList.get(i).get("sn");
                        Intent intent = new Intent(getActivity(), PaymentActivity.class);
                        intent.putExtra("sn", sn);
                        intent.putExtra("dingdan", "dingdan");
                        startActivity(intent);
                        getActivity().finish();

                        System.out.println("所有" + sn);
                    }
                    break;

                // Records the row and order number for deleting. `positionType` must still point
                // at this row when the delete result arrives, because case 3 removes by that
                // index.
                case R.id.dingdan_item_relative4_shanchu:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        positionType = i;
                        type = "删除";
                        sns = (String) mList.get(i).get("sn");


                        DialogManager.showPopupDialog(getActivity(),
                                "确定删除该订单",
                                SuoYouActivity.this);

                    }
                    break;

                // The delivery lookup runs immediately, with no confirmation dialog.
                case R.id.dingdan_item_relative4_wuliu:
                    if (object != null && object instanceof Integer) {
                        int i = (Integer) object;
                        positionType = i;
                        System.out.println("查看物流::" + i);
                        sns = (String) mList.get(i).get("sn");
                        WuLiu();
                    }
                    break;

            }

        }
    };

    /**
     * Required by `ContactInterface`; this screen takes no action for it.
     */
    @Override
    public void doBackByTel(int position) {
    }

    /**
     * Called when the user confirms the dialog. It sends the request chosen by `type`, which was
     * set by the button that opened the dialog.
     */
    @Override
    public void callBackByTel() {
        if (type.equals("取消")) {
            Cancel();
        } else if (type.equals("收货")) {
            ShouHuo();
        } else {
            Delete();

        }

    }

    /**
     * Any result code of 1 clears the list, resets the cursor and reloads from the first page. The
     * request code is not checked, so the ordinary-order detail screen, started with request code
     * 1, triggers a reload whenever it returns result code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(requestCode + "/////" + resultCode);
        if (resultCode == 1) {
            mList.clear();
            adapter.notifyDataSetChanged();
            lastId = "0";
            ShuJu();
        }
    }
}
