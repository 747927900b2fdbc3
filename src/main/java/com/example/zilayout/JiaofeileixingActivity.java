/*
 * Shows the payment items for one product, lets the user pick which ones to pay, totals the picked
 * amounts and submits them as a direct purchase. onCreate reads the session and address from
 * shared preferences, then calls ShuJu, whose HTTP callback posts the response body to the
 * handler. Message 1 parses the payments into List, builds the adapter, and HeJi writes the total.
 * Item clicks, the select-all box and pull-to-refresh all change the "isChoice" flags in List and
 * rerun HeJi. The settle button runs Loop to turn those flags into joined id and amount strings;
 * LiJiGouMai posts them, and message 2 opens the order confirmation screen.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.JiaoFeiListviewAdapter;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in List and in the string fields below; every HTTP result reaches the
 * views only through the handler.
 */
public class JiaofeileixingActivity extends Activity implements DialogManager.ContactInterface {
    private PullToRefreshScrollView pullToRefreshScrollView;
    private JiaoFeiListviewAdapter adapter;
    /**
     * Holds one map per payment with "name", "id" and "expenses". The "expenses" value is a list
     * of maps whose values are all strings, including "isChoice" and "isArrears" as "true" or
     * "false". The field shares its name with the type, but Java still reads List in type and cast
     * positions as java.util.List, so the raw casts below are to the interface.
     */
    private List<Map<String, Object>> List = new ArrayList<Map<String, Object>>();
    private Mylistview mylistview;
    private ImageView imageView;
    /**
     * Set by pull-to-refresh so the handler knows to end the refresh animation. Nothing sets it
     * back to false, so every later load also calls onRefreshComplete.
     */
    private boolean isPull = false;
    private TextView textViewAddress, textViewTitle, textViewMoney;
    private RelativeLayout relativeLayout, relativeLayoutHui, relativeLayoutJiLu, relativeLayoutJieSuan, relativeLayoutAddress;
    private CheckBox checkBox;
    private String sessionId, comname, buildingNo, unitNo, roomNo;
    /**
     * Loop rebuilds these strings on every call, and LiJiGouMai reads them.
     */
    private String ids = "", amounts = "0", allAmounts = "", payfeesIds = "", allPayfeesIds = "", ProductId = "", Name = "";
    private boolean YesNo = false;
    /**
     * Running total kept as decimal text, so the additions through BigDecimal stay exact to the
     * cent.
     */
    String heJiMoney = "0";
    private static String TAG = "JiaofeileixingActivity";
    /**
     * Request body for LiJiGouMai; because it is a field, each submission overwrites the same
     * keys.
     */
    Map<String, String> params = new HashMap<>();

    /**
     * Created as a field while the activity is built on the main thread, so messages sent from the
     * HTTP callbacks run their view updates there. A what of 1 carries the detail response and a
     * what of 2 the purchase response; obj is either the body text or the fixed network-error
     * string.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // onFailure sends exactly this fixed string, so a match marks a failed request
                    // rather than a response body.
                    if (msg.obj.equals("网络异常，请重试")) {
                        if (isPull) {
                            pullToRefreshScrollView.onRefreshComplete();
                        }
                        mylistview.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        MyToast.showToast(JiaofeileixingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String JsonString = (String) msg.obj;
                            Log.d(TAG, "TouTiao:onResponse: " + JsonString);
                            JSONObject jsonObj = new JSONObject(JsonString);
                            String type = jsonObj.getString("type");
                            String content = jsonObj.getString("content");
                            if (type.equals("success")) {
                                JSONArray payments = jsonObj.getJSONArray("payments");
                                // A success with an empty payments array hides the list, the total
                                // bar and the address, and shows the placeholder image.
                                if (payments.length() == 0) {
                                    if (isPull) {
                                        pullToRefreshScrollView.onRefreshComplete();
                                    }
                                    mylistview.setVisibility(View.GONE);
                                    relativeLayout.setVisibility(View.GONE);
                                    relativeLayoutAddress.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    mylistview.setVisibility(View.VISIBLE);
                                    relativeLayout.setVisibility(View.VISIBLE);
                                    relativeLayoutAddress.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.GONE);
                                    // Each payment is appended to List. onRefresh clears List
                                    // before reloading, so the rows from a new load do not pile
                                    // onto the old ones.
                                    for (int i = 0; i < payments.length(); i++) {
                                        JSONObject payment = payments.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        List<Map<String, Object>> ExpenseList = new ArrayList<Map<String, Object>>();
                                        map.put("name", payment.getString("name"));
                                        map.put("id", payment.getString("id"));
                                        JSONArray expenses = payment.getJSONArray("expenses");
                                        for (int n = 0; n < expenses.length(); n++) {
                                            JSONObject expense = expenses.getJSONObject(n);
                                            Map<String, Object> map1 = new HashMap<String, Object>();
                                            map1.put("RmID", expense.getString("RmID"));
                                            map1.put("ItemName", expense.getString("ItemName"));
                                            map1.put("CBiIIItemID", expense.getString("CBiIIItemID"));
                                            map1.put("ActualAmount", expense.getString("ActualAmount"));
                                            map1.put("EndTime", expense.getString("EndTime"));
                                            map1.put("StartTime", expense.getString("StartTime"));
                                            // Arrears rows start selected. The item listener never
                                            // lets them be unselected, and HeJi and Loop count
                                            // them whatever their isChoice says.
                                            String s = expense.getString("isArrears");
                                            map1.put("isArrears", s);
                                            if (s.equals("true")) {
                                                map1.put("isChoice", "true");

                                            } else {
                                                map1.put("isChoice", "false");
                                            }
                                            ExpenseList.add(map1);
                                        }

                                        map.put("expenses", ExpenseList);
                                        List.add(map);
                                    }
                                    // A fresh adapter is built on every load and the item listener
                                    // is attached again. HeJi then gives the starting total, which
                                    // at first covers only the arrears rows.
                                    adapter = new JiaoFeiListviewAdapter(JiaofeileixingActivity.this, List);
                                    mylistview.setAdapter(adapter);
                                    adapter.setOnItemClickListener(new ItemZiXunListener());
                                    HeJi();
                                    if (isPull) {
                                        pullToRefreshScrollView.onRefreshComplete();
                                    }
                                }

                            } else {
                                // A non-success type shows the server's content text as the toast,
                                // alongside the placeholder image.
                                if (isPull) {
                                    pullToRefreshScrollView.onRefreshComplete();
                                }
                                mylistview.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                                relativeLayout.setVisibility(View.GONE);
                                relativeLayoutAddress.setVisibility(View.GONE);
                                MyToast.showToast(JiaofeileixingActivity.this, content, 0, 1, R.drawable.tanhao);
                            }


                        } catch (JSONException e) {
                            // A missing key or malformed JSON lands here, and the screen falls
                            // back to the same empty state as a failed response.
                            if (isPull) {
                                pullToRefreshScrollView.onRefreshComplete();
                            }
                            mylistview.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                            relativeLayout.setVisibility(View.GONE);
                            relativeLayoutAddress.setVisibility(View.GONE);
                            MyToast.showToast(JiaofeileixingActivity.this, "缴费列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                // On a success in the purchase response, the receiverId and the joined payment ids
                // go to ConfirmOrderActivity and this screen finishes. An error type only shows
                // content, and a parse failure is only logged.
                case 2:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(JiaofeileixingActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String JsonString = (String) msg.obj;
                            Log.d(TAG, "TouTiao:onResponse: " + JsonString);
                            JSONObject jsonObj = new JSONObject(JsonString);
                            String type = jsonObj.getString("type");
                            String content = jsonObj.getString("content");
                            if (type.equals("success")) {
                                String receiverId = jsonObj.getString("receiverId");
                                Intent intent = new Intent(JiaofeileixingActivity.this, ConfirmOrderActivity.class);
                                intent.putExtra("receiverId", receiverId);
                                intent.putExtra("ids", ids);
                                startActivity(intent);
                                finish();

                            } else {
                                MyToast.showToast(JiaofeileixingActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofeileixing);
        // Missing preference values default to empty strings, so the address line then shows only
        // the fixed labels.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        comname = MyApp.sharepreferences.getString("comname", "");
        buildingNo = MyApp.sharepreferences.getString("buildingNo", "");
        unitNo = MyApp.sharepreferences.getString("unitNo", "");
        roomNo = MyApp.sharepreferences.getString("roomNo", "");
        // ProductId picks which payment project ShuJu requests.
        ProductId = getIntent().getStringExtra("ProductId");
        initial();
        ShuJu();
    }

    private void initial() {
        relativeLayoutAddress = (RelativeLayout) findViewById(R.id.jiaofeileixing_address);
        relativeLayout = (RelativeLayout) findViewById(R.id.jiaofeileixing_relative_jiesuan);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.jiaofeileixing_hui);
        relativeLayoutJiLu = (RelativeLayout) findViewById(R.id.jiaofeileixing_jilu);
        relativeLayoutJieSuan = (RelativeLayout) findViewById(R.id.jiaofeileixing_relative_jiesuan_relative);
        textViewTitle = (TextView) findViewById(R.id.jiaofeileixing_title);
        textViewMoney = (TextView) findViewById(R.id.jiaofeileixing_relative_jiesuan_money);
        textViewAddress = (TextView) findViewById(R.id.jiaofeileixing_text_address);
        textViewAddress.setText(comname + buildingNo + "号楼" + unitNo + "单元" + roomNo);
        checkBox = (CheckBox) findViewById(R.id.jiaofeileixing_relative_jiesuan_radio);
        imageView = (ImageView) findViewById(R.id.jiaofeileixing_image);
        mylistview = (Mylistview) findViewById(R.id.jiaofeileixing_lixtview);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.jiaofeileixing_relative_scroll);
        // Only a pull down from the top starts a refresh, and the list can still be scrolled while
        // the refresh runs.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setPullLabel("很好，继续向下拖！");
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setReleaseLabel("松开即可刷新");
        pullToRefreshScrollView.getLoadingLayoutProxy()
                .setRefreshingLabel("正在刷新~");
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clears the rows and the total before reloading, and tells the current adapter so
                // it drops the removed rows until the new adapter replaces it.
                isPull = true;
                heJiMoney = "0";
                List.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ShuJu();
            }
        });

        relativeLayoutHui.setOnClickListener(new listent());
        relativeLayoutJiLu.setOnClickListener(new listent());
        relativeLayoutJieSuan.setOnClickListener(new listent());
        checkBox.setOnClickListener(new listent());

    }

    /**
     * One listener class serves all four clickable views and dispatches on the view id.
     */
    class listent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jiaofeileixing_hui:
                    finish();
                    break;
                case R.id.jiaofeileixing_jilu:
                    Intent intent2 = new Intent(JiaofeileixingActivity.this, JiaoFeiJiLuActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.jiaofeileixing_relative_jiesuan_radio:
                    Log.d(TAG, "11111: "+checkBox.isChecked());
                    // The CheckBox has already toggled itself by the time onClick runs, so
                    // isChecked is the new state and setChecked only restates it. Checked selects
                    // every row; unchecked clears every isChoice.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(true);
                        Log.d(TAG, "false: ");
                        QuanXuan("true");
                    } else {
                        checkBox.setChecked(false);
                        Log.d(TAG, "true: ");
                        QuanXuan("false");
                    }
                    Log.d(TAG, "heJiMoney: "+heJiMoney);
                    break;
                case R.id.jiaofeileixing_relative_jiesuan_relative:
                    // Loop has to run first, because LiJiGouMai sends the strings that Loop
                    // builds.
                    Loop();
                    LiJiGouMai();
                    Log.d(TAG, "ids: "+ids+"allAmounts:"+allAmounts+"allPayfeesIds:"+allPayfeesIds);
                    break;
            }
        }
    }

    /**
     * Writes the same isChoice into every row of every payment, arrears rows included, then
     * refreshes the list and the total. HeJi still counts arrears rows, so clearing everything
     * leaves their amounts in the total. It relies on adapter, which exists only after a load that
     * returned at least one payment.
     */
    public void QuanXuan(String type) {
        for (int i = 0; i < List.size(); i++) {
            List ExpenseList = (List) List.get(i).get("expenses");
            for (int n = 0; n < ExpenseList.size(); n++) {
                ((Map) ExpenseList.get(n)).put("isChoice", type);
            }
        }
        adapter.notifyDataSetChanged();
        HeJi();
    }

    /**
     * Recomputes the total from zero on every call; a row counts when either isChoice or isArrears
     * is "true". For example, an arrears row of "10.50" and a chosen row of "3.2" give 0 + 10.50 =
     * 10.50, then 10.50 + 3.2 = 13.70, shown as "¥ 13.70".
     */
    public void HeJi() {
        heJiMoney = "0";
        for (int i = 0; i < List.size(); i++) {
            List ExpenseList = (List) List.get(i).get("expenses");
            for (int n = 0; n < ExpenseList.size(); n++) {
                String isChoice = (String) ((Map) ExpenseList.get(n)).get("isChoice");
                String isArrears = (String) ((Map) ExpenseList.get(n)).get("isArrears");
                if (isChoice.equals("true")) {
                    heJiMoney = add(heJiMoney, (String) ((Map) ExpenseList.get(n)).get("ActualAmount"));
                    Log.d(TAG, "HeJi: "+heJiMoney);
                }else if (isArrears.equals("true")){
                    heJiMoney = add(heJiMoney, (String) ((Map) ExpenseList.get(n)).get("ActualAmount"));
                    Log.d(TAG, "HeJi: "+heJiMoney);
                }
            }
        }
        textViewMoney.setText("¥ " + heJiMoney);
    }

    /**
     * The adapter reports the payment index first and the row index within that payment's expenses
     * second.
     */
    class ItemZiXunListener implements JiaoFeiListviewAdapter.OnItemClickListener {
        @Override
        public void OnItemJiaoFeiClick(int ZhuPosition, int CiPosition) {
            Log.d("缴费项", "缴费条：" + ZhuPosition + "缴费项：" + CiPosition);
            List ExpenseList = (List) List.get(ZhuPosition).get("expenses");
            String isArrears = (String) ((Map) ExpenseList.get(CiPosition)).get("isArrears");
            // Arrears rows cannot be toggled, so clicking one only logs, although the total is
            // still recomputed below.
            if (isArrears.equals("true")) {
                Log.d("onItemClick", "onItemClick: " + CiPosition);
            } else {
                Log.d("onItemClick", "onItemClick: " + CiPosition);
                String isChoice = (String) ((Map) ExpenseList.get(CiPosition)).get("isChoice");
                if (isChoice.equals("true")) {
                    ((Map) ExpenseList.get(CiPosition)).put("isChoice", "false");
                } else {
                    ((Map) ExpenseList.get(CiPosition)).put("isChoice", "true");
                }
                adapter.notifyDataSetChanged();
            }
            HeJi();
        }

    }

    /* 遍历条目*/
    public void Loop() {
        // Builds the purchase strings from the current selection. For each payment with at least
        // one counted row (chosen or arrears), its id joins ids with commas. Its rows' CBiIIItemID
        // values join with "_", and that group joins allPayfeesIds with commas. The rows'
        // ActualAmount sum joins allAmounts. Example: p1 with chosen rows a "5.00" and b "2", p2
        // with none, and p3 with arrears row c "1" give ids "p1,p3", allPayfeesIds "a_b,c" and
        // allAmounts "7.00,1".
        ids = "";
        amounts = "0";
        payfeesIds = "";
        allPayfeesIds = "";
        allAmounts = "";
        for (int i = 0; i < List.size(); i++) {
            // Per-payment values are reset here, so one payment's rows never carry into the next.
            YesNo = false;
            payfeesIds = "";
            amounts = "0";
            List ExpenseList = (List) List.get(i).get("expenses");
            for (int n = 0; n < ExpenseList.size(); n++) {
                String isChoice = (String) ((Map) ExpenseList.get(n)).get("isChoice");
                String isArrears = (String) ((Map) ExpenseList.get(n)).get("isArrears");
                if (isChoice.equals("true") || isArrears.equals("true")) {
                    YesNo = true;
                    if (payfeesIds.equals("")) {
                        payfeesIds = (String) ((Map) ExpenseList.get(n)).get("CBiIIItemID");
                    } else {
                        payfeesIds = payfeesIds + "_" + (String) ((Map) ExpenseList.get(n)).get("CBiIIItemID");
                    }
                    amounts = add(amounts, (String) ((Map) ExpenseList.get(n)).get("ActualAmount"));
                }
            }
            if (YesNo) {
                if (ids.equals("")) {
                    ids = (String) List.get(i).get("id");
                } else {
                    ids = ids + "," + (String) List.get(i).get("id");
                }
            }
            if (YesNo) {
                if (allPayfeesIds.equals("")) {
                    allPayfeesIds = payfeesIds;
                } else {
                    allPayfeesIds = allPayfeesIds + "," + payfeesIds;
                }

            }
            // The test compares text, so a per-payment sum of exactly "0" is left out of
            // allAmounts while "0.00" is kept. The ids and allPayfeesIds strings follow YesNo
            // instead.
            if (!amounts.equals("0")) {
                if (allAmounts.equals("")) {
                    allAmounts = amounts;
                } else {
                    allAmounts = allAmounts + "," + amounts;
                }
            }

        }
    }

    /**
     * Requests the payment detail for the session and ProductId, and posts both outcomes as what
     * 1. A failure is sent as the fixed network-error text, and any response is sent as its full
     * body text whatever its HTTP status.
     */
    private void ShuJu() {
        // The logged URL leaves out the sessionId that the real request carries.
        Log.d(TAG, "ShuJu: " + "https://app.paysite.example/paymentProject/detail.jhtml?id=" + ProductId);
        OkHttpJson.doGet("https://app.paysite.example/paymentProject/detail.jhtml?sessionId=" + sessionId + "&id=" + ProductId, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                // The whole body is read on the callback thread, so only a plain String is passed
                // to the handler.
                msg.obj = response.body().string();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

    }

    /* 立即购买*/
    public void LiJiGouMai() {
        // Sends Loop's output with a fixed quantity of 1 and empty date, repair and delivery
        // fields, and the result comes back as what 2. Without a Loop call first, the strings from
        // the previous call, or the initial empty ones, are sent.
        params.put("sessionId", sessionId);
        params.put("ids", ids);
        params.put("quantity", "1");
        params.put("amounts", allAmounts);
        params.put("payfeesIds", allPayfeesIds);
        params.put("dwDate", "");
        params.put("repairId", "");
        params.put("deliveryTime", "");
        params.put("cycleTypeFlag", "false");
        Log.d(TAG, "ShuJu: " + "https://app.paysite.example/cart/directBuy.jhtml?");
        OkHttpJson.doPost("https://app.paysite.example/cart/directBuy.jhtml?", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Adds two decimal amounts given as strings and returns the exact sum as a string.
     */
    public static String add(String augend, String addend) {
        // Both strings must be valid decimal text, or the BigDecimal constructor throws
        // NumberFormatException. The sum keeps the larger scale of the two: "1.5" + "2.25" gives
        // "3.75", and "0" + "10.50" gives "10.50".
        BigDecimal augend1 = new BigDecimal(augend);
        BigDecimal addend1 = new BigDecimal(addend);
        String add = augend1.add(addend1).toString();
        return add;
    }

    /**
     * Both ContactInterface callbacks are implemented with empty bodies, so neither does anything
     * on this screen.
     */
    @Override
    public void doBackByTel(int tel_back_from_callback_page) {

    }

    @Override
    public void callBackByTel() {

    }
}
