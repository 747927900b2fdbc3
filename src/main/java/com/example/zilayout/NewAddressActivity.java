/*
 * Runs one screen that adds, loads, updates or deletes a single shipping address through HTTP
 * calls. An empty "id" extra means add mode, and a non-empty one means edit mode, which loads the
 * stored address at start. Each request callback passes either the raw response body or a fixed
 * network-error string to the handler, tagged with a code from 1 to 5. The handler parses the
 * JSON, fills the views, shows toasts, or finishes with result code 3. The area picker loops
 * through DiQu, the handler and the three DialogManager callbacks. mList holds the chosen area
 * path, and the id of its last entry becomes areaId.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.Util.DialogManager;
import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DialogManager.DiQuInterface so the area dialog can call back into diQuCallBack,
 * fanHuiCallBack and shuJuCallBack at the end of the class.
 */
public class NewAddressActivity extends Activity implements DialogManager.DiQuInterface{
    private String TAG = "NewAddressActivity";
    private RelativeLayout relativeLayoutHui, relativeLayoutDiQu, relativeLayoutBaoCun, relativeLayoutDelete;
    /**
     * id is the address id from the intent, and an empty id selects add mode. sid is the id the
     * server returns when an address loads, and only update and delete send it.
     */
    String name = "", phone = "", address = "", sessionId = "", id = "", sid = "", edit = "";
    private EditText edit_name, edit_phone, edit_address;
    private TextView text_title, textViewDiQu;
    private ToggleButton button;
    boolean isDefault;
    /**
     * diQuId is the parent area id sent to DiQu. diQu builds up the joined area names for
     * textViewDiQu. areaId is the id sent as the chosen area when saving.
     */
    private String diQuId = "", diQu = "", areaId = "";
    /**
     * diQuList holds the id/name maps of one area level, filled from a DiQu response. mList holds
     * the chosen path from top level to deepest level, filled by the load response or by
     * shuJuCallBack.
     */
    private List<Map<String, String>> diQuList = new ArrayList<Map<String, String>>();
    private List<Map<String,String>> mList = new ArrayList<Map<String, String>>();
    /**
     * These request maps are reused across clicks, and put overwrites each key, so a repeated save
     * sends the latest values.
     */
    Map<String,String> DefaultsParams =new HashMap<>();
    Map<String,String> GengXinParams =new HashMap<>();
    Map<String,String> DeleteParams =new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newaddress);
        // Every request adds sessionId to its query or body, and it falls back to an empty string
        // when none is stored.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        // Callers must pass an "id" extra, because it is compared with equals right away. An empty
        // string starts add mode.
        id = getIntent().getStringExtra("id");
        System.out.println("00000" + id);
        // The views must be looked up before Shouhuo runs, because the handler's case 2 writes
        // into edit_name, edit_phone, edit_address, button and textViewDiQu.
        initialUI();
        if (!id.equals("")) {
            Shouhuo();
        }
    }

    private void initialUI() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.newaddress_hui);
        relativeLayoutDiQu = (RelativeLayout) findViewById(R.id.newaddress_relative3);
        relativeLayoutDelete = (RelativeLayout) findViewById(R.id.newaddress_delete);
        text_title = (TextView) findViewById(R.id.newaddress_title);
        textViewDiQu = (TextView) findViewById(R.id.newaddress_relative3_diqu);
        // Edit mode changes the title and shows the delete row. Add mode hides the delete row, so
        // Delete cannot run without an id.
        if (!id.equals("")) {
            text_title.setText("编辑收货地址");
            relativeLayoutDelete.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutDelete.setVisibility(View.GONE);
        }
        edit_name = (EditText) findViewById(R.id.newaddress_relative1_edit);
        edit_phone = (EditText) findViewById(R.id.newaddress_relative2_edit);
        edit_address = (EditText) findViewById(R.id.newaddress_relative3_edit);
        relativeLayoutBaoCun = (RelativeLayout) findViewById(R.id.newaddress_button);
        button = (ToggleButton) findViewById(R.id.newaddress_relative4_btn);
        // One listener class handles all four clickable rows and dispatches on the view id.
        relativeLayoutHui.setOnClickListener(new listener());
        relativeLayoutBaoCun.setOnClickListener(new listener());
        relativeLayoutDelete.setOnClickListener(new listener());
        relativeLayoutDiQu.setOnClickListener(new listener());
    }

    class listener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.newaddress_relative3: {
                    // When editing with at least two loaded levels, the picker reopens at the
                    // parent of the deepest level. For example, with mList [P, C, D], diQuId
                    // becomes C's id and DiQu lists C's children. Otherwise the old path and list
                    // are cleared and diQuId keeps its current value.
                    if (!id.equals("") && mList.size() >= 2) {
                        diQuId = mList.get(mList.size() - 2).get("id");
                    } else {
                        mList.clear();
                        diQuList.clear();
                    }
                    // The request result comes back through handler case 5, which either opens the
                    // dialog or calls TiHuan, depending on isShuJu.
                    DiQu(diQuId);
                }
                break;
                case R.id.newaddress_delete: {
                    Delete();
                }
                break;
                case R.id.newaddress_hui: {

                    // Leaving through the back row returns result code 3 with an empty "type", the
                    // same result as the hardware back key.
                    Intent intent = new Intent();
                    intent.putExtra("type", "");
                    setResult(3, intent);
                    finish();
                }
                break;
                case R.id.newaddress_button: {
                    // The form is read fresh on each save click. isDefault takes the toggle state.
                    name = edit_name.getText().toString();
                    phone = edit_phone.getText().toString();
                    address = edit_address.getText().toString();
                    isDefault = button.isChecked();
                    // The chosen area is the deepest entry of mList. If mList is empty, areaId
                    // keeps its earlier value, which starts as "", and the area check below then
                    // rejects the save.
                    if (mList.size() != 0) {
                        areaId = mList.get(mList.size() - 1).get("id");
                    }
                    // The checks run in this order: name, phone present, phone format, area,
                    // address. Only the first failing one shows a toast.
                    if (name.equals("")) {
                        MyToast.showToast(NewAddressActivity.this, "请输入收件人姓名", 0, 1, R.drawable.tanhao);
                    } else if (phone.equals("")) {
                        MyToast.showToast(NewAddressActivity.this, "请输入联系人手机号", 0, 1, R.drawable.tanhao);
                    } else if (isMobileNO(phone) && phone.length() >= 11) {
                        if (areaId.equals("")) {
                            MyToast.showToast(NewAddressActivity.this, "请选择所在地区", 0, 1, R.drawable.tanhao);
                        } else if (address.equals("")) {
                            MyToast.showToast(NewAddressActivity.this, "请输入详细地址", 0, 1, R.drawable.tanhao);
                        } else {
                            // An empty id means a new address (Defaults, handler case 1).
                            // Otherwise GengXin updates the existing one (handler case 3).
                            if (id.equals("")) {
                                Defaults();
                            } else {
                                GengXin();
                            }
                        }
                    } else {
                        MyToast.showToast(NewAddressActivity.this, "请输入正确的手机号", 0, 1, R.drawable.tanhao);
                    }
                }
                break;
            }
        }
    }

    /**
     * 添加收货地址
     */
    private void Defaults() {
        // Posts a new address. isDefault goes as the text "true" or "false", and areaId is the
        // deepest chosen area.
        DefaultsParams.put("sessionId",sessionId);
        DefaultsParams.put("consignee",name);
        DefaultsParams.put("phone",phone);
        DefaultsParams.put("address",address);
        DefaultsParams.put("isDefault",isDefault+"");
        DefaultsParams.put("areaId",areaId);
        Log.d(TAG, "Defaults: https://app.shop.example/shopping/receiver/save.jhtml?");
        // OkHttp runs these callbacks off the main thread, so they touch no views and only forward
        // a Message to the handler. The body can only be read once with string().
        OkHttpJson.doPost("https://app.shop.example/shopping/receiver/save.jhtml?",DefaultsParams,new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        // On failure the handler gets the fixed "网络异常，请重试" text with the same what
                        // code. The handler tells failure from success by comparing against that
                        // exact text.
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
                }
        );
    }

    /**
     * 获取收货地址
     */
    private void Shouhuo() {
        Log.d(TAG, "Shouhuo: https://app.shop.example/shopping/receiver/edit.jhtml?id=" + id);
        // Fetches the stored address by the intent id. Handler case 2 fills the form, sets sid,
        // and rebuilds mList from the response.
        OkHttpJson.doGet("https://app.shop.example/shopping/receiver/edit.jhtml?sessionId=" + sessionId + "&id=" + id,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: TianQi");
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

    /**
     * 更新收货地址
     */
    private void GengXin() {
        GengXinParams.put("sessionId",sessionId);
        // Sends sid, not the intent id. sid is only set after Shouhuo's response succeeds, so
        // until then it is "".
        GengXinParams.put("id",sid);
        GengXinParams.put("areaId",areaId);
        GengXinParams.put("consignee",name);
        GengXinParams.put("phone",phone);
        GengXinParams.put("address",address);
        GengXinParams.put("isDefault",isDefault+"");
        Log.d(TAG, "GengXin: https://app.shop.example/shopping/receiver/update.jhtml?");
        OkHttpJson.doPost("https://app.shop.example/shopping/receiver/update.jhtml?",
                GengXinParams,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 3;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        message.obj = response.body().string();
                        message.what = 3;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 删除收货地址
     */
    private void Delete() {
        DeleteParams.put("sessionId",sessionId);
        // Like GengXin, deletion sends sid from the loaded address. Handler case 4 finishes the
        // screen on success.
        DeleteParams.put("id",sid);
        Log.d(TAG, "Delete: https://app.shop.example/shopping/receiver/delete.jhtml?");
        OkHttpJson.doPost("https://app.shop.example/shopping/receiver/delete.jhtml?",
                DeleteParams,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: ");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 4;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        message.obj = response.body().string();
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * The parameter id shadows the address-id field, so this requests the children of an area, not
     * the address.
     */
    private void DiQu(String id) {
        Log.d(TAG, "DiQu: https://app.shop.example/member/receiver/children.jhtml?id=" + id);
        // The area list is fetched with GET, and the response reaches handler case 5.
        OkHttpJson.doGet("https://app.shop.example/member/receiver/children.jhtml?sessionId=" + sessionId + "&id=" + id,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "onFailure: TianQi");
                        Message message = new Message();
                        message.obj = "网络异常，请重试";
                        message.what = 5;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Log.d(TAG, "onResponse: ");
                        Message message = new Message();
                        message.obj = response.body().string();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * The handler is created in a field initializer, so it runs on the thread that builds the
     * activity. Every view update and finish call happens here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // A response body that exactly equals the error text would also take this
                    // branch.
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NewAddressActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ret = (String) msg.obj;
                            Log.d(TAG, "Defaults:onResponse: " + ret);
                            JSONObject jsonObject = new JSONObject(ret);
                            // getString throws JSONException when "type" or "content" is missing.
                            // The catch then shows the save-failure toast instead.
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // On success the handler shows content as a toast and returns "type" =
                            // "刷新" with result code 3, so the caller can tell a change from a
                            // plain back press. Any other type shows content as an error toast and
                            // stays on the screen.
                            if (type.equals("success")) {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 2, 0);
                                Intent intent = new Intent();
                                intent.putExtra("type", "刷新");
                                setResult(3, intent);
                                finish();
                            } else {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewAddressActivity.this, "保存地址失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 2: {
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NewAddressActivity.this, "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ret = (String) msg.obj;
                            Log.d(TAG, "Defaults:onResponse: " + ret);
                            JSONObject jsonObject = new JSONObject(ret);
                            String type = jsonObject.getString("type");
                            if (type.equals("success")) {
                                // Only a successful load sets sid, and update and delete later
                                // send it. Any other type leaves the form empty and shows no
                                // toast.
                                sid = jsonObject.getString("id");
                                edit_name.setText(jsonObject.getString("consignee"));
                                edit_address.setText(jsonObject.getString("address"));
                                edit_phone.setText(jsonObject.getString("phone"));
                                // isDefault is read as a string, so the toggle turns on only when
                                // the value is exactly "true".
                                if (jsonObject.getString("isDefault").equals("true")) {
                                    button.setChecked(true);
                                } else {
                                    button.setChecked(false);
                                }
                                // "areas" is an array of levels, each one an array of options.
                                // Each option with isCheck true is added to mList in level order,
                                // and its name is added to diQu. For example, [[A✓, B], [C, D✓]]
                                // gives mList [A, D] and the text "AD".
                                JSONArray jsonArray = jsonObject.getJSONArray("areas");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONArray jsonArray1 = jsonArray.getJSONArray(i);
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                        if (jsonObject1.getBoolean("isCheck")) {
                                            Map<String, String> map = new HashMap<>();
                                            map.put("id", jsonObject1.getString("id"));
                                            diQu = diQu + jsonObject1.getString("name");
                                            map.put("name", jsonObject1.getString("name"));
                                            // Entries from a load carry "dianji" = "false".
                                            // Entries added through shuJuCallBack keep whatever
                                            // the dialog put in them.
                                            map.put("dianji", "false");
                                            mList.add(map);
                                        }
                                    }
                                }
                                textViewDiQu.setText(diQu);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewAddressActivity.this, "收货地址获取失败，请联系客服", 0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 3: {
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NewAddressActivity.this,
                                "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ret = (String) msg.obj;
                            Log.d(TAG, "Defaults:onResponse: " + ret);
                            JSONObject jsonObject = new JSONObject(ret);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // Update success ends the screen the same way as save success, with
                            // "刷新" and result code 3.
                            if (type.equals("success")) {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 2, 0);
                                Intent intent = new Intent();
                                intent.putExtra("type", "刷新");
                                setResult(3, intent);
                                finish();
                            } else {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewAddressActivity.this, "更新地址失败，请联系客服",
                                    0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 4: {
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NewAddressActivity.this,
                                "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ret = (String) msg.obj;
                            Log.d(TAG, "Defaults:onResponse: " + ret);
                            JSONObject jsonObject = new JSONObject(ret);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // A successful delete also returns "刷新" with result code 3, so the
                            // caller refreshes.
                            if (type.equals("success")) {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 2, 0);
                                Intent intent = new Intent();
                                intent.putExtra("type", "刷新");
                                setResult(3, intent);
                                finish();
                            } else {
                                MyToast.showToast(NewAddressActivity.this, content, 0, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewAddressActivity.this, "删除地址失败，请联系客服",
                                    0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 5: {
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(NewAddressActivity.this,
                                "网络异常，请重试", 0, 1, R.drawable.tanhao);
                    } else {
                        try {
                            String ret = (String) msg.obj;
                            Log.d(TAG, "DiQu:onResponse: " + ret);
                            JSONObject jsonObject = new JSONObject(ret);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            if (type.equals("success")) {
                                // An empty "children" array means the chosen area has no deeper
                                // level. diQuList is handed to TiHuan unchanged, and isShuJu is
                                // reset so the next fetch opens a dialog.
                                JSONArray jsonArray = jsonObject.getJSONArray("children");
                                if (jsonArray.length() == 0) {
                                    DialogManager.TiHuan(diQuList);
                                    isShuJu = true;
                                } else {
                                    // Children are appended rather than replacing the list.
                                    // Callers clear diQuList before a fetch (diQuCallBack, or the
                                    // add-mode click) to avoid mixing levels.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("id", jsonObject1.getString("id"));
                                        map.put("name", jsonObject1.getString("name"));
                                        diQuList.add(map);
                                    }
                                    // isShuJu is true on the first fetch after a click, so a new
                                    // dialog opens. It is false after diQuCallBack, so the deeper
                                    // level goes to TiHuan on the dialog that is already open.
                                    if (isShuJu) {
                                        DialogManager.showAddressDialog(NewAddressActivity.this,
                                                diQuList, mList,NewAddressActivity.this);
                                        System.out.println("*****");
                                    } else {
                                        System.out.println("//////");
                                        DialogManager.TiHuan(diQuList);
                                    }
                                }
                            } else {
                                MyToast.showToast(NewAddressActivity.this, content, 0,
                                        1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            MyToast.showToast(NewAddressActivity.this, "删除地址失败，请联系客服",
                                    0, 1, R.drawable.tanhao);
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
            // Each branch above handles its own message, and the base call runs for every code,
            // including codes not listed.
            super.handleMessage(msg);
        }
    };

    /**
     * isShuJu starts true, is set false by diQuCallBack, and is set true again by fanHuiCallBack
     * or an empty children response.
     */
    boolean isShuJu = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with an empty "type" and result code 3, then still passes the
        // event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("type", "");
            setResult(3, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. The
        // pattern is compiled again on every call.
        Pattern p = Pattern.compile("^[1]([3-9])[0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void diQuCallBack(String id) {
        // The dialog reports a picked area. The list is cleared and that area's children are
        // fetched with isShuJu false, so case 5 sends them to TiHuan instead of opening another
        // dialog.
        isShuJu = false;
        diQuList.clear();
        diQuId = id;
        DiQu(diQuId);
    }

    @Override
    public void fanHuiCallBack() {
        // Resets the picker state. The next fetch starts from an empty diQuId and opens a new
        // dialog.
        isShuJu = true;
        diQuList.clear();
        diQuId = "";
    }

    @Override
    public void shuJuCallBack(List<Map<String, String>> list) {
        // Takes the final path from the dialog as the new mList, which makes its last entry the
        // areaId at save time. diQuId is cleared so the next add-mode picker request starts again
        // with an empty id.
        diQuId="";
        diQu = "";
        mList.clear();
        mList.addAll(list);
        System.out.println("**********" + mList.size());

        // Joins the names in path order, for example ["P", "C", "D"] gives "PCD".
        for (int i = 0; i < mList.size(); i++) {
            diQu = diQu + mList.get(i).get("name");
        }
        System.out.println("**********" + diQu);
        textViewDiQu.setText(diQu);
        // diQu is cleared after display so later joins start empty and don't repeat earlier names.
        diQu="";
    }
}
