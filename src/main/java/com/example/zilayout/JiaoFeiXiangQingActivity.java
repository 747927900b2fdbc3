/*
 * Shows the detail of one payment record, whose id arrives in the "id" intent extra, together with
 * the customer id from shared preferences. onCreate reads both values, binds the views and then
 * requests the detail. The response reaches the handler the same way as on the list screen: the
 * callback posts either the body or the network-error text as a message with what 1. The handler
 * fills the header text views, picks a payment-method label from paymentPluginId and decides
 * whether to show the deduction row. It then builds mList, with one map per fee group, each
 * holding a name and a nested "items" list. JiaofeiXiangQingAdapter draws one row per group, and
 * gives each row's inner list a JiaofeiXiangQingItemAdapter over that group's items, which shows
 * each line's date range, name and amount.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.example.view.Mylistview;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.math.BigDecimal;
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

public class JiaoFeiXiangQingActivity extends Activity {

    private RelativeLayout relativeLayoutHui;
    private Mylistview myListview;
    private JiaofeiXiangQingAdapter adapter;
    /**
     * Each entry is one fee group: "name" holds a String and "items" holds a List of String maps
     * with amount, startDate, endDate and name. JiaofeiXiangQingAdapter reads both keys.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    /**
     * Taken from the intent extra and used only to build the detail request.
     */
    private String id;
    private String custId;
    private static String TAG = "JiaoFeiXiangQingActivity";
    private TextView textViewSn, textViewTime, textViewType, textViewYingFu, textViewJiFen, textViewShiFu;
    private RelativeLayout relativeLayoutJiFen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiaofeixiangqing);
        custId = MyApp.sharepreferences.getString("synCustid", "");
        Intent intent = getIntent();
        // This must be read before ShuJu runs, because the request URL is built from it.
        id = intent.getStringExtra("id");
        initialUI();
        ShuJu();
    }

    private void initialUI() {

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.jiaofeixiangqing_hui);
        relativeLayoutJiFen = (RelativeLayout) findViewById(R.id.jiaofeixaingqing_relative_jifen);
        myListview = (Mylistview) findViewById(R.id.jiaofeixiangqing_listview);
        textViewSn = (TextView) findViewById(R.id.jiaofeixiangqing_sn);
        textViewTime = (TextView) findViewById(R.id.jiaofeixiangqing_time);
        textViewType = (TextView) findViewById(R.id.jiaofeixiangqing_type);
        textViewYingFu = (TextView) findViewById(R.id.jiaofeixiangqing_yingfu);
        textViewJiFen = (TextView) findViewById(R.id.jiaofeixiangqing_jifen);
        textViewShiFu = (TextView) findViewById(R.id.jiaofeixiangqing_money);
        relativeLayoutHui.setOnClickListener(new listener());
    }

    private void ShuJu() {
        Log.d(TAG, "ShuJu: https://shop.example/propertyPayment/detail.jhtml?custId=" + custId + "&id=" + id);
        // A single request with no paging. The result is always handled under what 1.
        OkHttpJson.doGet("https://shop.example/propertyPayment/detail.jhtml?custId=" + custId + "&id=" + id, new Callback() {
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

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // On network failure only a toast appears, and the views keep their layout
                    // defaults.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(JiaoFeiXiangQingActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ShuJu = (String) msg.obj;
                            Log.d(TAG, "ShuJu: " + ShuJu);
                            JSONObject object = new JSONObject(ShuJu);
                            String type = object.getString("type");
                            String content = object.getString("content");
                            if (type.equals("success")) {

                                textViewSn.setText("订单编号：" + object.getString("sn"));
                                textViewTime.setText("缴费时间：" + object.getString("paymentDate"));
                                String strType = object.getString("paymentPluginId");
                                // Any paymentPluginId other than the two checked values, including
                                // an empty one, is labelled as points deduction.
                                if (strType.equals("wechatPayPlugin")) {
                                    textViewType.setText("支付方式：微信");

                                } else {
                                    if (strType.equals("alipayDirectPlugin")) {
                                        textViewType.setText("支付方式：支付宝");

                                    } else {
                                        textViewType.setText("支付方式：积分抵扣");

                                    }

                                }
                                // 应付
                                BigDecimal yuan = new BigDecimal(object.getString("amount"));
                                BigDecimal shiFu = new BigDecimal(object.getString("amountPaid"));
                                // compareTo ignores scale, unlike equals, so any zero prints as a
                                // plain 0. For example, "0.00" displays as "¥ 0", while "12.50"
                                // keeps its own scale and displays as "¥ 12.50".
                                textViewYingFu.setText("应付金额：¥ " + (yuan.compareTo(BigDecimal.ZERO) == 0 ? 0 : yuan));
                                textViewShiFu.setText("¥ " + (shiFu.compareTo(BigDecimal.ZERO) == 0 ? 0 : shiFu));
                                // 抵扣
                                String deduction = object.getString("deduction");
                                // This is an exact text comparison: only "0" hides the row, so
                                // "0.00" would show it with "¥0.00".
                                if (deduction.equals("0")) {
                                    relativeLayoutJiFen.setVisibility(View.GONE);
                                } else {
                                    relativeLayoutJiFen.setVisibility(View.VISIBLE);
                                    textViewJiFen.setText("¥" + object.getString("deduction"));
                                }

                                // If "recordItems" is missing, getJSONArray throws and the catch
                                // block shows the failure toast. If the array is empty, no adapter
                                // is set and the list stays empty.
                                JSONArray array = object.getJSONArray("recordItems");
                                if (array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object1 = array.getJSONObject(i);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        // Holds this group's fee lines. The outer adapter later
                                        // reads it back as a List of Object maps, which works here
                                        // because the values are only read.
                                        List<Map<String, String>> listOne = new ArrayList<Map<String, String>>();
                                        map.put("name", object1.getString("name"));

                                        // If any group lacks "items", or any line lacks one of the
                                        // four fields, getJSONArray or getString throws and
                                        // parsing stops in the catch block.
                                        JSONArray array1 = object1.getJSONArray("items");
                                        for (int j = 0; j < array1.length(); j++) {
                                            JSONObject object2 = array1.getJSONObject(j);
                                            Map<String, String> map1 = new HashMap<String, String>();
                                            map1.put("amount", object2.getString("amount"));
                                            map1.put("startDate", object2.getString("startDate"));
                                            map1.put("endDate", object2.getString("endDate"));
                                            map1.put("name", object2.getString("name"));
                                            listOne.add(map1);
                                        }
                                        map.put("items", listOne);
                                        mList.add(map);
                                    }
                                    // The adapter is built only after every group has been parsed,
                                    // so it sees the complete list.
                                    adapter = new JiaofeiXiangQingAdapter(JiaoFeiXiangQingActivity.this, mList);
                                    myListview.setAdapter(adapter);
                                }
                            } else {
                                MyToast.showToast(JiaoFeiXiangQingActivity.this, content, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(JiaoFeiXiangQingActivity.this, "缴费详情获取失败，请联系客服", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }

                    }
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Only the back bar is registered with this listener, and its id ends the activity.
     */
    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.jiaofeixiangqing_hui:
                    finish();
                    break;

            }

        }

    }

    /**
     * Draws one row per fee group, each row holding the group's name and a nested list of its
     * lines.
     */
    public class JiaofeiXiangQingAdapter extends BaseAdapter {

        private Context mContext;
        private List<Map<String, Object>> mList;
        /**
         * One holder field is shared by the whole adapter and reassigned on every getView call, so
         * it is valid only within that call.
         */
        ViewHolder holder;
        protected LayoutInflater layoutInflater = null;

        public JiaofeiXiangQingAdapter(Context context, List<Map<String, Object>> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class ViewHolder {
            private TextView textViewName;
            private Mylistview myListview;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // A new row is inflated only when there is no recycled view. The holder is stored as
            // the view's tag so that a reused row skips the findViewById calls.
            if (arg1 == null) {
                arg1 = LayoutInflater.from(mContext).inflate(R.layout.jiaofeixiangqing_item, null);
                holder = new ViewHolder();
                holder.textViewName = (TextView) arg1.findViewById(R.id.jiaofeixiangqing_item_name);
                holder.myListview = (Mylistview) arg1.findViewById(R.id.jiaofeixiangqing_listview);
                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();

            }
            // Appending "" turns the stored value into text, and a missing key becomes "null".
            holder.textViewName.setText(mList.get(arg0).get("name") + "");

            // The inner list is filled only if the row layout contains a view with this id.
            if (holder.myListview != null) {
                List<Map<String, Object>> list = (List<Map<String, Object>>) mList.get(arg0).get("items");
                // A new inner adapter is created on every bind, because a recycled row may
                // previously have shown a different group's lines.
                JiaofeiXiangQingItemAdapter adapter = new JiaofeiXiangQingItemAdapter(mContext, list);
                holder.myListview.setAdapter(adapter);
            }
            return arg1;
        }
    }

    /**
     * Draws one row per fee line inside a group, reading the string values stored by the handler.
     */
    public class JiaofeiXiangQingItemAdapter extends BaseAdapter {

        private Context mContext;
        private List<Map<String, Object>> mList;
        ViewHolder holder;
        protected LayoutInflater layoutInflater = null;

        public JiaofeiXiangQingItemAdapter(Context mContext,
                                           List<Map<String, Object>> mList) {
            this.mContext = mContext;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            private TextView textViewTime;
            private TextView textViewMoney;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.jiaofeixiangqing_item_item, null);
                holder = new ViewHolder();
                holder.textViewTime = (TextView) convertView.findViewById(R.id.jiaofeixiangqing_item_item_timeorname);
                holder.textViewMoney = (TextView) convertView.findViewById(R.id.jiaofeixiangqing_item_item_money);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The text is start date, a dash, end date, a space and then the line name, with each
            // part taken straight from the map.
            holder.textViewTime.setText(mList.get(position).get("startDate") + "-" + mList.get(position).get("endDate") + " " + mList.get(position).get("name"));
            String str = (String) mList.get(position).get("amount");
            BigDecimal bd2 = new BigDecimal(str);
            // Amounts use the same zero handling as the header: "0.00" shows as "¥ 0", and any
            // other value is shown with its own scale.
            holder.textViewMoney.setText("¥ " + (bd2.compareTo(BigDecimal.ZERO) == 0 ? 0 : bd2));


            return convertView;
        }
    }

}
