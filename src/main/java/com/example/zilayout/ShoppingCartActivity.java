/*
 * Shows a shopping cart grouped by store and lets the user select items, change quantities, delete
 * items and move on to order confirmation. The cart lives in mList as store maps, and each store
 * map holds a "cartItem" list of item maps whose "isCheck" flags drive every selection step.
 * Button clicks, the store checkbox listener liste and the broadcasts handled by DynamicReceiver
 * change those flags, and then setCarIds rebuilds ids and idList and, when asked, requests the
 * checked total from the server. Each HTTP callback passes its body, or a failure text, to handler
 * under a code from 1 to 4, and handler parses it on the main thread. onResume empties mList and
 * reloads it through ShuJu.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.ShoppingCartDianPuAdapter;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//必须实现一个接口 DialogManager.ContactInterface
public class ShoppingCartActivity extends Activity implements DialogManager.ContactInterface{
    private TextView text_price,text_settlement;
    private TextView textViewBianJi;
    private RelativeLayout relativeLayoutHui,relativeLayoutBianJi,relativeLayoutJieSuan;
    private LinearLayout linear,imageViewZanWu;
    private RelativeLayout relative;
    private ListView listview;
    private Button button;
    private View view;
    private CheckBox checkBox,check;
    private TextView  textViewDelete;
    private String delete,settLement;
    private String sessionId;
    private String TAG = "ShoppingCartActivity";
    private ShoppingCartDianPuAdapter adapter;
    /**
     * Set to false whenever the cart is reloaded (onResume and the "shoppingcart" broadcast).
     */
    public boolean flage = false;
    public boolean flage2 = false;
    public DynamicReceiver receiver;
    /**
     * One map per store. Besides the store fields parsed in handler case 1, each holds "isCheck"
     * (Boolean) and "cartItem", a List of item maps. Every loop in this class casts "cartItem"
     * straight to that list type.
     */
    private List<Map<String,Object>> mList=new ArrayList<>();
    /**
     * Comma-joined "id" values of the checked items, rebuilt by setCarIds. It is what Settlement
     * prices and what callBackByTel passes to Delete.
     */
    private String ids="";
    /**
     * Holds the same ids as the ids string, one per entry. Its size is the guard checked before
     * settling or deleting, and the count shown in the delete prompt.
     */
    private List<String> idList=new ArrayList<>();
    /**
     * Comma-joined productId values built during settlement for the order screen. It is cleared
     * right after the intent is started, so the next settlement starts from empty instead of
     * appending.
     */
    private String pid="";
    /**
     * Distinct supplierId values of stores that have a checked item, comma-joined and cleared
     * after use in the same way as pid.
     */
    private String supplierId="";
    private String strType;
    private String Allids="";
    private String numBer;
    /**
     * Product id from the last "btnIncrease" broadcast. Handler case 2 uses it to find the item
     * whose increase the server rejected.
     */
    String productId2;

    Set<String> set=new HashSet<>();//选中商品Id
    Set<String> delSet=new HashSet<>(); //删除商品productId
    boolean flag=false;
    boolean fla=true;

    //商品全选
    boolean jieSuanType = true;
    //删除全选
    boolean shanChuType = true;

    Set<String> producId = new HashSet<>();
    String proId = "";

    /**
     * The first load does not happen here. onResume runs after onCreate and calls ShuJu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        // Read once and sent with every cart request and with the link opened by the browse
        // button.
        sessionId = MyApp.sharepreferences.getString("sessionId","");
        // initialUI must run before the receiver is registered, because onReceive reads checkBox,
        // text_price and textViewBianJi.
        initialUI();
        flag = true;
        //1.创建过滤器，并设置要过滤的广播
        IntentFilter filter = new IntentFilter();
        // DynamicReceiver branches on exactly these four action strings. A new action has to be
        // added both here and in onReceive.
        filter.addAction("shoppingcart");
        filter.addAction("btnIncrease");
        filter.addAction("btnDecrease");
        filter.addAction("checBox");
        receiver = new DynamicReceiver();
        //2.注册广播接收器（上下文对象，广播接收器，过滤器）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so broadcasts from
            // other apps are not delivered to it.
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Looks up every view and wires the click handlers. A new listener instance is created for
     * each view, and all of them dispatch on the clicked view's id.
     */
    private void initialUI() {
        //已经买够金额布局
        relativeLayoutJieSuan = (RelativeLayout) findViewById(R.id.gouwuche_relative2);
        //暂无购物车
        imageViewZanWu = (LinearLayout) findViewById(R.id.gouwuche_zanwu);
        //光先看看
        button = (Button) findViewById(R.id.button_guangguang);
        //地步布局
        linear = (LinearLayout) findViewById(R.id.gouwuche_bottom);
        //地步灰色布局
        relative = (RelativeLayout) findViewById(R.id.gouwuche_bottom_relative);
        //后退
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.gouwuche_hui);
        //编辑
        relativeLayoutBianJi = (RelativeLayout) findViewById(R.id.gouwuche_edit);
        textViewBianJi = (TextView) findViewById(R.id.gouwuche_edit_text);
        //合计金额
        text_price = (TextView) findViewById(R.id.gouwuche_price);
        //结算商品
        text_settlement = (TextView) findViewById(R.id.gouwuche_settlement);
        //view
        view = findViewById(R.id.gouwuche_view);
        //全选
        checkBox = (CheckBox) findViewById(R.id.gouwuche_ck_all);
        //全选删除
        check = (CheckBox) findViewById(R.id.gouwuche_ck_all2);
        //删除
        textViewDelete = (TextView) findViewById(R.id.gouwuche_delete);
        //列表
        listview = (ListView) findViewById(R.id.gouwuche_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only logs the tapped store's "basisFreight". Selection changes come through
                // liste and the broadcasts, not through this callback.
                Log.e("WH", "店铺啊啊 " + "啊啊啊" + mList.get(position).get("basisFreight"));
            }
        });

        //后退监听
        relativeLayoutHui.setOnClickListener(new listener());
        //编辑监听
        relativeLayoutBianJi.setOnClickListener(new listener());
        //结算商品
        text_settlement.setOnClickListener(new listener());
        //全选监听
        checkBox.setOnClickListener(new listener());
        //全选监听（删除）
        check.setOnClickListener(new listener());
        //删除商品监听
        textViewDelete.setOnClickListener(new listener());
        //光先看看监听
        button.setOnClickListener(new listener());


    }
    /**
     * Handles every bottom bar and header click, switching on the view id. Each branch either
     * edits the isCheck flags in mList and refreshes the adapter, or starts a request or another
     * activity.
     */
    class listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.gouwuche_hui:
                    finish();
                    break;
                case R.id.gouwuche_edit:
                    //编辑监听
                    idList.clear();
                    ids="";
                    // The label text itself is the mode flag. When it reads "编辑" the settle bar
                    // (linear) is showing, and clicking swaps it for the delete bar (relative) and
                    // shows "完成". The broadcast handlers test the same text before they change
                    // quantities.
                    if(textViewBianJi.getText().toString().equals("编辑")){
                        textViewBianJi.setText("完成");
                        linear.setVisibility(View.GONE);
                        relative.setVisibility(View.VISIBLE);
                        text_price.setText("¥0.00");

                        // Both branches clear every store and item flag, so the list always opens
                        // unselected in the new mode.
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).put("isCheck", false);
                            List<Map<String, Object>> list = (List<Map<String, Object>>) mList.get(i).get("cartItem");
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("isCheck", false);
                            }
                        }

                    }else{
                        textViewBianJi.setText("编辑");
                        linear.setVisibility(View.VISIBLE);
                        relative.setVisibility(View.GONE);
                        for (int i = 0; i < mList.size(); i++) {
                            mList.get(i).put("isCheck", false);
                            List<Map<String, Object>> list = (List<Map<String, Object>>) mList.get(i).get("cartItem");
                            for (int j = 0; j < list.size(); j++) {
                                list.get(j).put("isCheck", false);
                            }
                        }
                    }
                    // Both select-all toggles go back to "select on next click", matching the
                    // unchecked boxes.
                    jieSuanType = true;
                    checkBox.setChecked(false);
                    shanChuType = true;
                    check.setChecked(false);
                    if(adapter!=null) adapter.notifyDataSetChanged();
                    break;
                case R.id.gouwuche_settlement:
                    //结算商品
                    if(idList.size()==0){
                        MyToast.showToast(ShoppingCartActivity.this,"请选择您要购买得商品",0,1, R.drawable.tanhao);
                        return;
                    }
                    // First pass: if any checked item has isLowStock "true" or isMarketable
                    // "false", a dialog is shown and the whole settlement stops. No ids are
                    // collected until every checked item passes.
                    for(int i =0;i<mList.size();i++){
                        List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                        for(int j = 0;j<list.size();j++){
                            boolean isCheck = (boolean) list.get(j).get("isCheck");
                            String isLowStock = (String) list.get(j).get("isLowStock");
                            String isMarketable = (String) list.get(j).get("isMarketable");
                            if(isCheck){
                                if(isLowStock.equals("true")){
                                    DialogManager.showXiaJiaOrShouKongDialog(ShoppingCartActivity.this,"您本单商品中有库存不足商品，请修改");
                                    return;
                                }else if (isMarketable.equals("false")){
                                    DialogManager.showXiaJiaOrShouKongDialog(ShoppingCartActivity.this,"您本单商品中有已下架商品，请移除");
                                    return;
                                }
                            }

                        }
                    }
                    // Second pass collects productId for every checked item and supplierId once
                    // per store. pid can repeat a productId if it appears under two checked items.
                    for(int i =0;i<mList.size();i++){
                        List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                        for(int j = 0;j<list.size();j++){
                            boolean isCheck = (boolean) list.get(j).get("isCheck");
                            String isLowStock = (String) list.get(j).get("isLowStock");
                            String isMarketable = (String) list.get(j).get("isMarketable");
                            if(isCheck==true){
                                if(pid.equals("")){
                                    pid=(String) list.get(j).get("productId");
                                }else{
                                    pid=pid+","+(String) list.get(j).get("productId");
                                }

                                if(supplierId.equals("")){
                                    supplierId=(String) mList.get(i).get("supplierId");
                                }else if(!(","+supplierId+",").contains(","+(String) mList.get(i).get("supplierId")+",")){
                                    supplierId=supplierId+","+(String) mList.get(i).get("supplierId");
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(ShoppingCartActivity.this, QueRenDingDanActivity.class);
                    intent.putExtra("ids",ids);
                    intent.putExtra("pid",pid);
                    intent.putExtra("supplierId",supplierId);
                    startActivity(intent);
                    // pid and supplierId are fields built by appending, so they are reset once the
                    // intent holds their values.
                    pid="";
                    supplierId="";
                    jieSuanType = true;
                    break;
                case R.id.gouwuche_ck_all:
                    //全选监听
                    strType="结算";
                    // jieSuanType true means this click selects all. It flips on every click, so
                    // the second click clears the selection.
                    if(jieSuanType==true){
                        jieSuanType=false;
                        for(int i =0;i<mList.size();i++){
                            mList.get(i).put("isCheck",true);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                list.get(j).put("isCheck",true);
                            }
                        }
                        // Selecting all asks the server for the new total through Settlement.
                        // Clearing (the else branch) sets ¥0.00 locally without a request.
                        setCarIds(true);
                    }else{
                        jieSuanType=true;
                        for(int i =0;i<mList.size();i++){
                            mList.get(i).put("isCheck",false);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                list.get(j).put("isCheck",false);
                            }
                        }
                        text_price.setText("¥0.00");
                        idList.clear();
                        ids="";
                    }


                    if(adapter!=null) adapter.notifyDataSetChanged();
                    break;
                case R.id.gouwuche_ck_all2:
                    //全选监听（删除
                    strType="删除";
                    // Same toggle pattern as the settle select-all, but driven by shanChuType for
                    // delete mode.
                    if(shanChuType==true){
                        shanChuType=false;
                        for(int i =0;i<mList.size();i++){
                            mList.get(i).put("isCheck",true);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                list.get(j).put("isCheck",true);
                            }
                        }
                        // false builds ids and idList only. No total is shown in delete mode, so
                        // no price request is sent.
                        setCarIds(false);
                    }else{
                        shanChuType=true;
                        for(int i =0;i<mList.size();i++){
                            mList.get(i).put("isCheck",false);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                list.get(j).put("isCheck",false);
                            }
                        }
                        // Only idList is emptied here. Because the delete branch checks idList's
                        // size, that is enough to block deletion.
                        idList.clear();
                    }

                    if(adapter!=null) adapter.notifyDataSetChanged();
                    break;
                case R.id.gouwuche_delete:
                    //删除监听
                    if(idList.size()==0){
                        MyToast.showToast(ShoppingCartActivity.this,"没有要删除的商品",0,2,0);
                        return;
                    }
                    // This activity is passed as the DialogManager.ContactInterface, and its
                    // callBackByTel is what calls Delete with ids.
                    DialogManager.showPopupDialog(ShoppingCartActivity.this, "确定要删除"+idList.size()+"件商品",ShoppingCartActivity.this);
                    break;
                case R.id.button_guangguang:
                    //立即逛逛
                    Intent intent2=new Intent(ShoppingCartActivity.this,WebviewActivity.class);
                    intent2.putExtra("name","好物商城");
                    // The session id is appended as a query parameter so the opened page receives
                    // the same session.
                    intent2.putExtra("link","https://app.freshmart.example/product/index.jhtml?sessionId="+sessionId);
                    startActivity(intent2);
                    break;
            }
        }
    }

    /**
     * Rebuilds idList and ids from scratch by walking every item in store order. For example,
     * checked items with ids "7" and "9" give ids "7,9" and an idList of size 2. isSettlement true
     * then posts ids to Settlement so handler case 3 can update the total.
     */
    private  void setCarIds(boolean isSettlement){
        // Clearing first keeps the result a true snapshot of the current flags. Without it,
        // repeated calls would pile up duplicates.
        idList.clear();
        ids="";
        for(int i = 0;i<mList.size();i++){
            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
            for(int j = 0;j<list.size();j++){
                boolean isCheck = (boolean) list.get(j).get("isCheck");
                if(isCheck==true) {
                    // The cart entry "id" is collected here, not "productId". These are the ids
                    // the server's settle and delete requests take.
                    idList.add((String) list.get(j).get("id"));
                    if (ids.equals("")) {
                        ids = (String) list.get(j).get("id");
                    } else {
                        ids = ids + "," + (String) list.get(j).get("id");
                    }
                }
            }
        }
        if(isSettlement){
            // Settlement runs even when ids ends up empty, for example after the last item is
            // unchecked, and the returned checkedPrice is shown as usual.
            Settlement(ids);
        }
    }


    //填充数据
    private void ShuJu(){
        Log.d(TAG, "ShuJu: https://app.freshmart.example/shopping/cart/cartList.jhtml");
        // Fetches the whole cart. The result is appended to mList in handler case 1, so callers
        // clear mList before calling this, as onResume, the "shoppingcart" broadcast and handler
        // case 4 do.
        OkHttpJson.doGet("https://app.freshmart.example/shopping/cart/cartList.jhtml?sessionId="+sessionId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // A failed call posts the fixed network error text under code 1. handleMessage
                // tells failure from a body by comparing obj with that text.
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what=1;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                // The body is read here, inside the callback, and only the String is sent on. The
                // views can only be touched in handler, which is bound to the thread that created
                // the activity.
                msg.obj = response.body().string();
                msg.what=1;
                handler.sendMessage(msg);

            }
        });
    }

    //修改数量
    Map<String,String> params=new HashMap<>();
    /**
     * Posts the new quantity of one cart entry, along with the ids that are currently checked in
     * checkIds. The reply is handled as code 2, whose success branch shows checkItemsTotal. params
     * is a single shared map, and each call overwrites the same four keys.
     */
    private void Number(String id,int number,String ids2){
        params.put("sessionId",sessionId);
        params.put("id",id);
        params.put("quantity",number+"");
        params.put("checkIds",ids2);
        Log.d(TAG, "Settlement: https://app.freshmart.example/shopping/cart/editCart.jhtml?");
        OkHttpJson.doPost("https://app.freshmart.example/shopping/cart/editCart.jhtml?", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d(TAG, "onFailure: ");
                // Before posting the failure text, the failure path dismisses the dialog held in
                // DialogManager.dialog. Settlement and Delete do the same.
                DialogManager.dialog.dismiss();
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what=2;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=2;
                handler.sendMessage(msg);

            }
        });
    }

    //结算金额
    Map<String,String> SettlementParams=new HashMap<>();
    /**
     * Sends the checked ids to get their total. Handler case 3 formats the returned checkedPrice
     * into text_price.
     */
    private void Settlement(String ids2){
        SettlementParams.put("sessionId",sessionId);
        SettlementParams.put("ids",ids2);
        Log.d(TAG, "Settlement: https://app.freshmart.example/shopping/cart/calculateCart.jhtml?");
        OkHttpJson.doPost("https://app.freshmart.example/shopping/cart/calculateCart.jhtml?", SettlementParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what=3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=3;
                handler.sendMessage(msg);

            }
        });
    }

    //删除商品
    Map<String,String> DeleteParams=new HashMap<>();
    /**
     * Asks the server to remove the given cart entries. On success, handler case 4 empties local
     * state and reloads the cart.
     */
    private void Delete(String ids2){
        DeleteParams.put("sessionId",sessionId);
        DeleteParams.put("ids",ids2);
        Log.d(TAG, "Settlement: https://app.freshmart.example/shopping/cart/deleteCarts.jhtml?");
        OkHttpJson.doPost("https://app.freshmart.example/shopping/cart/deleteCarts.jhtml?", DeleteParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.d(TAG, "onFailure: ");
                DialogManager.dialog.dismiss();
                Message msg = new Message();
                msg.obj = "网络异常，请重试";
                msg.what=4;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(TAG, "onResponse: ");
                Message msg = new Message();
                msg.obj = response.body().string();
                msg.what=4;
                handler.sendMessage(msg);

            }
        });
    }


    /**
     * Every message arrives here with obj set to either the fixed network error text or a raw
     * response body. The what code (1 list, 2 quantity, 3 total, 4 delete) picks the parser. Cases
     * 2 and 3 both write text_price, so whichever reply arrives last sets the shown total.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                //购物车列表
                case 1:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShoppingCartActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "ShuJu:onResponse: " + str);

                            JSONObject object = new JSONObject(str);
                            String stype = object.getString("type");
                            if (stype.equals("success")) {
                                // Only a "type" of "success" gets here. Any other type shows the
                                // server's "content" text instead.
                                JSONArray jsonShoppingCart = object.getJSONArray("cartList");
                                if (jsonShoppingCart.length() != 0) {
                                    imageViewZanWu.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                    relativeLayoutJieSuan.setVisibility(View.VISIBLE);
                                    relativeLayoutBianJi.setVisibility(View.VISIBLE);
                                    // Builds one store map per JSON element, then one item map per
                                    // element of its "cartItem" array. Every map starts with
                                    // isCheck false, so a reload always shows an unselected cart.
                                    for(int i = 0;i<jsonShoppingCart.length();i++){
                                        JSONObject JSONShoppingCar = jsonShoppingCart.getJSONObject(i);
                                        Map<String,Object> item=new HashMap<String,Object>();
                                        item.put("supplierName",JSONShoppingCar.getString("supplierName"));
                                        item.put("supplierId",JSONShoppingCar.getString("supplierId"));
                                        item.put("basisFreight",JSONShoppingCar.getString("basisFreight"));
                                        item.put("fullMail",JSONShoppingCar.getString("fullMail"));
                                        item.put("basisFreightSupplier",JSONShoppingCar.getString("basisFreightSupplier"));
                                        item.put("fullMailSupplier",JSONShoppingCar.getString("fullMailSupplier"));
                                        item.put("isSelfTake",JSONShoppingCar.getString("isSelfTake"));
                                        item.put("isExpress",JSONShoppingCar.getString("isExpress"));
                                        item.put("isSupplierShipping",JSONShoppingCar.getString("isSupplierShipping"));
                                        item.put("isCheck",false);

                                        JSONArray cartItem =JSONShoppingCar.getJSONArray("cartItem");
                                        List<Map<String,Object>> itemCar=new ArrayList<>();
                                        for(int j=0;j<cartItem.length();j++){
                                            JSONObject JSONCar =cartItem.getJSONObject(j);
                                            Map<String,Object> car=new HashMap<String,Object>();
                                            car.put("id",JSONCar.getString("id"));
                                            car.put("price",JSONCar.getString("price"));
                                            car.put("image",JSONCar.getString("image"));
                                            // quantity is stored as an Integer via getInt, which
                                            // is why the quantity handlers can cast it straight to
                                            // int. Every other field is kept as a String, flags
                                            // included, and compared with equals("true") or
                                            // equals("false").
                                            car.put("quantity",JSONCar.getInt("quantity"));
                                            car.put("fullName",JSONCar.getString("fullName"));
                                            car.put("productId",JSONCar.getString("productId"));
                                            car.put("isLowStock",JSONCar.getString("isLowStock"));
                                            car.put("isMarketable",JSONCar.getString("isMarketable"));
                                            car.put("isLimitedPromotion",JSONCar.getString("isLimitedPromotion"));
                                            // The limited promotion fields are read only when
                                            // isLimitedPromotion is "true". For other items those
                                            // keys are absent from the map.
                                            if(JSONCar.getString("isLimitedPromotion").equals("true")){
                                                car.put("limitedPromotionName",JSONCar.getString("limitedPromotionName"));
                                                car.put("limitedPromotionStartDate",JSONCar.getString("limitedPromotionStartDate"));
                                                car.put("limitedPromotionEndDate",JSONCar.getString("limitedPromotionEndDate"));
                                                car.put("limitedPromotionItemSingleQuantity",JSONCar.getString("limitedPromotionItemSingleQuantity"));
                                                car.put("limitedPromotionItemPrice",JSONCar.getString("limitedPromotionItemPrice"));
                                                car.put("limitedPromotionItemQuantity",JSONCar.getString("limitedPromotionItemQuantity"));
                                                car.put("limitedPromotionItemCountSales",JSONCar.getString("limitedPromotionItemCountSales"));
                                            }
                                            car.put("isCheck",false);
                                            itemCar.add(car);

                                        }
                                        item.put("cartItem",itemCar);
                                        mList.add(item);

                                    }
                                    // A new adapter is built on each load over the same mList.
                                    // liste is given to it both here and through setOnCheck.
                                    adapter=new ShoppingCartDianPuAdapter(liste,mList,ShoppingCartActivity.this);
                                    adapter.setOnCheck(liste);
                                    listview.setAdapter(adapter);

                                } else {
                                    // An empty cartList hides the settle bar, the edit button and
                                    // the separator view, and shows the empty-cart layout.
                                    relativeLayoutJieSuan.setVisibility(View.GONE);
                                    relativeLayoutBianJi.setVisibility(View.GONE);
                                    view.setVisibility(View.GONE);
                                    imageViewZanWu.setVisibility(View.VISIBLE);
                                }
                            } else {
                                stype = object.getString("content");
                                MyToast.showToast(ShoppingCartActivity.this, stype, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(ShoppingCartActivity.this, "购物车列表获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                //修改数量
                case 2:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShoppingCartActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "Number:onResponse: " + str);
                            JSONObject object = new JSONObject(str);
                            String stypes = object.getString("type");
                            if (stypes.equals("success")){
                                // On success the server's total for the checked items replaces the
                                // shown price, with two decimals: 12.5 becomes "¥12.50".
                                double checkItemsTotal=object.getDouble("checkItemsTotal");
                                System.out.println("00+"+checkItemsTotal);
                                text_price.setText("¥" + String.format("%.2f", checkItemsTotal));
                                adapter.notifyDataSetChanged();

                            }else {
                                //编辑
                                if(textViewBianJi.getText().toString().equals("编辑")){
                                    // Rejected change while the label reads "编辑": the item whose
                                    // productId matches productId2 has its quantity lowered by
                                    // one, which undoes the +1 the "btnIncrease" broadcast
                                    // applied. The corrected quantity is then sent back through
                                    // Number.
                                    int numl=0;
                                    String idl="";
                                    boolean flag=false;
                                    for (int i = 0; i < mList.size(); i++) {
                                        List<Map<String, Object>> list = (List<Map<String, Object>>) mList.get(i).get("cartItem");
                                        for (int j = 0; j < list.size(); j++) {
                                            // productId2 is only set by the "btnIncrease" branch,
                                            // so this undo always targets the most recently
                                            // increased product.
                                            if ((list.get(j).get("productId")).equals(productId2)) {
                                                int num = (int) list.get(j).get("quantity");
                                                // A quantity of 1 stays 1 and a toast is shown. For
                                                // example, a rejected raise from 3 to 4 sets the
                                                // item back to 3 and calls Number with 3.
                                                if (num > 1) {
                                                    list.get(j).put("quantity", num - 1);
                                                } else {
                                                    MyToast.showToast(ShoppingCartActivity.this, "最少要有一个商品", 0, 2, 0);
                                                }
                                                // The item is forced to checked, so the check below
                                                // always succeeds for a match, and idl and numl take
                                                // the last matching item's values.
                                                list.get(j).put("isCheck", true);
                                                //编辑时，选中商品的ID
                                                if ((boolean) list.get(j).get("isCheck")) {
                                                    idl = (String) list.get(j).get("id");
                                                    numl = (int) list.get(j).get("quantity");
                                                    flag=true;
                                                }
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                    if(flag==true){
                                        // This local ids shadows the field, so the field keeps its
                                        // old value. setCarIds below rebuilds the field from the
                                        // same flags.
                                        String ids="";
                                        for(int i = 0;i<mList.size();i++){
                                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                                            for(int j = 0;j<list.size();j++){
                                                boolean isCheck = (boolean) list.get(j).get("isCheck");
                                                if(isCheck==true) {
                                                    if(ids.equals("")){
                                                        ids = (String) list.get(j).get("id");
                                                    }else {
                                                        ids = ids + "," + (String) list.get(j).get("id");
                                                    }
                                                }
                                            }
                                        }
                                        Number(idl,numl,ids);
                                    }
                                }
                                // Runs whether or not the label was "编辑". It refreshes idList, ids
                                // and the server total, because the item may have just become
                                // checked.
                                setCarIds(true);

                                stypes = object.getString("content");
                                MyToast.showToast(ShoppingCartActivity.this, stypes, 0, 2, 0);
                            }

                        } catch (JSONException e) {
                            MyToast.showToast(ShoppingCartActivity.this, "商品数量获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                //结算金额
                case 3:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShoppingCartActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "Settlement:onResponse: " + str);
                            JSONObject object = new JSONObject(str);
                                // "type" is not checked here. A body without checkedPrice fails in
                                // getDouble and shows the calculation failure toast.
                                double checkedPrice = object.getDouble("checkedPrice");
                                System.out.println("00+" + checkedPrice);
                                text_price.setText("¥" + String.format("%.2f", checkedPrice));
                        } catch (JSONException e) {
                            MyToast.showToast(ShoppingCartActivity.this, "金额计算失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                    break;
                //删除商品
                case 4:
                    if(msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(ShoppingCartActivity.this,"网络异常，请重试",0,1, R.drawable.tanhao);
                    }else {
                        try {
                            String str = (String) msg.obj;
                            Log.d(TAG, "Settlement:onResponse: " + str);
                            JSONObject object = new JSONObject(str);
                            String strr = object.getString("type");
                            // On success every local selection set and mList are emptied and the
                            // select-all box is unchecked before ShuJu reloads. Case 1 appends, so
                            // skipping the clear would show stores twice.
                            if(strr.equals("success")){

                                set.clear();
                                delSet.clear();
                                producId.clear();
                                mList.clear();
                                adapter.notifyDataSetChanged();
                                checkBox.setChecked(false);

                                ShuJu();

                            }else {
                                strr = object.getString("content");
                                MyToast.showToast(ShoppingCartActivity.this, strr, 0, 2, 0);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(ShoppingCartActivity.this, "删除失败，请联系客服", 0, 2, 0);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 主线程中ListView的Item中CheckBox点击事件处理
     */
    protected View.OnClickListener liste = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The adapter is expected to set the row position as an Integer tag on the store
            // checkbox. Any other tag is ignored.
            Object obj = v.getTag();
            switch (v.getId()) {
                case R.id.gouwuchedianpu_item_check:

                    if (obj != null && obj instanceof Integer) {
                        int position = (Integer) obj;

                        boolean isCheck= (Boolean) mList.get(position).get("isCheck");

                        // Toggles the store and gives every item in it the store's new state.
                        // Checking a store therefore selects all its items, and unchecking clears
                        // them.
                        if(isCheck==true){
                            mList.get(position).put("isCheck",false);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(position).get("cartItem");
                            for(int i = 0;i<list.size();i++){
                                    list.get(i).put("isCheck",false);
                            }
                        }else {
                            mList.get(position).put("isCheck",true);
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(position).get("cartItem");
                            for(int i = 0;i<list.size();i++){
                                list.get(i).put("isCheck",true);
                            }
                        }
                        // The total is requested again after each store toggle through
                        // setCarIds(true).
                        setCarIds(true);

                        adapter.notifyDataSetChanged();
                    }

                    break;

            }
        }

    };



    /**
     * 自定义广播的接收器
     */
    class DynamicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Branches on the four actions registered in onCreate. The quantity and item branches
            // all end with setCarIds(true), so ids, idList and the total follow every change.
            String type=intent.getAction();
            // A reload request. It repeats onResume's steps: clear all selection sets and mList,
            // refresh the adapter, uncheck select-all, fetch again and reset the price to ¥0.00.
            if (type.equals("shoppingcart")){
                //创建初始时的集合
                set.clear();
                delSet.clear();
                producId.clear();
                mList.clear();
                if(adapter!=null) adapter.notifyDataSetChanged();
                checkBox.setChecked(false);
                flage=false;
                ShuJu();
                text_price.setText("¥0.00");
            }else if(type.equals("btnIncrease")){
                String productId = intent.getStringExtra("productId");
                // Remembered so a rejection in handler case 2 can undo this increase.
                productId2 = intent.getStringExtra("productId");
                // Quantities only change while the label reads "编辑", that is, outside delete mode.
                // In delete mode only the ids and the total are rebuilt.
                if(textViewBianJi.getText().toString().equals("编辑")){
                    int num=0;
                    String id="";
                    boolean flag=false;
                    for(int i = 0;i<mList.size();i++){
                        List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                        for(int j = 0;j<list.size();j++){
                            // Every item with this productId is raised by one and marked checked.
                            // If several match, the last one's id and new quantity are the ones
                            // sent.
                            if ((list.get(j).get("productId")).equals(productId)) {
                                num = (int) list.get(j).get("quantity");
                                // The local quantity is raised before the server answers. Handler
                                // case 2 undoes it if the server rejects the change.
                                list.get(j).put("quantity", num + 1);
                                list.get(j).put("isCheck", true);
                                //编辑时，选中商品的ID
                                if ((boolean) list.get(j).get("isCheck")) {
                                    id = (String) list.get(j).get("id");
                                    num = (int) list.get(j).get("quantity");
                                    flag=true;
                                }
                            }
                        }
                    }
                    // Refreshes the rows with the new count before the request is sent.
                    adapter.notifyDataSetChanged();
                    if(flag==true){
                        // The checked ids are collected after the changed item is marked, so
                        // checkIds always includes it.
                        String ids="";
                        for(int i = 0;i<mList.size();i++){
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                boolean isCheck = (boolean) list.get(j).get("isCheck");
                                if(isCheck==true) {
                                    if(ids.equals("")){
                                        ids = (String) list.get(j).get("id");
                                    }else {
                                        ids = ids + "," + (String) list.get(j).get("id");
                                    }
                                }
                            }
                        }
                        // Only one item's quantity is sent. The rest of the selection goes along
                        // as checkIds.
                        Number(id,num,ids);
                    }
                }
                // Besides the quantity request, this sends a Settlement request for the checked
                // ids.
                setCarIds(true);
            }else if(type.equals("btnDecrease")){
                String productId = intent.getStringExtra("productId");
                if(textViewBianJi.getText().toString().equals("编辑")){
                    int num=0;
                    String id="";
                    boolean flag=false;
                    for(int i = 0;i<mList.size();i++){
                        List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                        for(int j = 0;j<list.size();j++){
                            if ((list.get(j).get("productId")).equals(productId)) {
                                num = (int) list.get(j).get("quantity");
                                // Quantity never goes below 1. At 1 the toast is shown but the
                                // item is still checked, and Number is still sent with 1.
                                if (num > 1) {
                                    list.get(j).put("quantity", num - 1);
                                } else {
                                    MyToast.showToast(ShoppingCartActivity.this, "最少要有一个商品", 0, 2, 0);
                                }
                                list.get(j).put("isCheck", true);
                                //编辑时，选中商品的ID
                                if ((boolean) list.get(j).get("isCheck")) {
                                    id = (String) list.get(j).get("id");
                                    num = (int) list.get(j).get("quantity");
                                    flag=true;
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if(flag==true){
                        String ids="";
                        for(int i = 0;i<mList.size();i++){
                            List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                            for(int j = 0;j<list.size();j++){
                                boolean isCheck = (boolean) list.get(j).get("isCheck");
                                if(isCheck==true) {
                                    if(ids.equals("")){
                                        ids = (String) list.get(j).get("id");
                                    }else {
                                        ids = ids + "," + (String) list.get(j).get("id");
                                    }
                                }
                            }
                        }
                        // This branch does not set productId2, so handler case 2's undo logic
                        // still points at the last increased product.
                        Number(id,num,ids);
                    }
                }
                setCarIds(true);
            }else if(type.equals("checBox")){
                String productId = intent.getStringExtra("productId");
                // Flips isCheck on every item whose productId matches the broadcast's productId.
                for(int i = 0;i<mList.size();i++){
                    List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                    for(int j = 0;j<list.size();j++){
                        if ((list.get(j).get("productId")).equals(productId)) {
                            if ((boolean) list.get(j).get("isCheck")) {
                                list.get(j).put("isCheck",false);
                            }else {
                                list.get(j).put("isCheck",true);
                            }
                        }
                    }
                }
                // Recomputes each store's flag: it is checked only when all of its items are
                // checked. For example, a store with 3 items of which 2 are checked becomes
                // unchecked. A store with no items counts as fully checked, because 0 equals 0.
                for(int i = 0;i<mList.size();i++){
                    List<Map<String,Object>> list = (List<Map<String,Object>>) mList.get(i).get("cartItem");
                    int num=0;
                    for(int j = 0;j<list.size();j++){
                        boolean isCheck = (boolean) list.get(j).get("isCheck");
                        if(isCheck==true){
                           num+=1;
                        }
                    }
                    if(list.size()==num){
                        mList.get(i).put("isCheck",true);
                    }else {
                        mList.get(i).put("isCheck",false);
                    }
                    // Called inside the store loop, so the adapter is notified once for each
                    // store.
                    adapter.notifyDataSetChanged();
                }
                // Rebuilds the selection and asks for the new total after the flags settle.
                setCarIds(true);
            }
        }
    };

    /**
     * The ContactInterface callback that receives this activity from the delete prompt. It deletes
     * the entries in ids, the string setCarIds last built from the checked items.
     */
    @Override
    public void callBackByTel() {
        Delete(ids);

        Allids="";

    }

    @Override
    public void doBackByTel(int index) {

    }
    /**
     * Runs after onCreate and again on every return to this screen. The cart is rebuilt from the
     * server each time, and all selection and the shown total are reset.
     */
    @Override
    protected void onResume() {
        set.clear();
        delSet.clear();
        producId.clear();
        // mList must be emptied before ShuJu, because handler case 1 appends the loaded stores to
        // it.
        mList.clear();
        if(adapter!=null) adapter.notifyDataSetChanged();
        checkBox.setChecked(false);
        flage=false;
        ShuJu();
        text_price.setText("¥0.00");
        super.onResume();
    }
}
