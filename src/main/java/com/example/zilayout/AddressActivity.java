/*
 * Loads the user's saved receiver addresses from the server and shows them in a list, and can also
 * act as a picker that hands a chosen address id back to its caller. onCreate reads the session
 * and launch extras, initialUI wires the listeners, and ShuJu starts a GET whose callback posts a
 * what=1 Message to handler. On the main thread, handler parses the reply, appends rows to mList
 * and builds the adapter. Adding or editing launches NewAddressActivity with request code 3, and a
 * non-empty "type" on return clears mList and reloads. Every exit path sets result code 2 with an
 * "id" extra, and an empty id means nothing was picked.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.adapter.AddressListAdapter;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
收货地址的请求
*/
public class AddressActivity extends Activity implements AddressListAdapter.ModifyEdit {


    RelativeLayout relativeLayoutHui;
    AddressListAdapter adapter;
    Button btn_add;
    ListView listview;

    /**
     * id and source come from the launch intent, and sessionId comes from shared preferences with
     * "" as its default.
     */
    private String  id, sessionId, source;
    private String TAG = "AddressActivity";
    /**
     * One row map per receiver, shared by handler and the adapter, so list positions match adapter
     * positions.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    /**
     * Request code used for both add and edit launches, checked again in onActivityResult.
     */
    private int code3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        sessionId = MyApp.sharepreferences.getString("sessionId", "");//获取存储数据
        id = getIntent().getStringExtra("id");
        source = getIntent().getStringExtra("str");
        initialUI();
        ShuJu();//网络请求
    }

    private void initialUI() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.address_hui);
        btn_add = (Button) findViewById(R.id.address_dizhi_add);
        listview = (ListView) findViewById(R.id.address_listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picking only works when the activity was started with a non-empty "str" extra;
                // otherwise a tap does nothing.
                if (!source.equals("")){
                    // position indexes mList directly because the adapter was built over this same
                    // list.
                    String receiverId = mList.get(position).get("id");
                    Intent intent = new Intent();
                    intent.putExtra("id", receiverId);
                    // Result code 2 is the same code the back paths use, so the caller tells a
                    // pick from a cancel only by whether "id" is empty.
                    setResult(2, intent);
                    finish();
                }
            }
        });
        relativeLayoutHui.setOnClickListener(new listener());
        btn_add.setOnClickListener(new listener());
    }

    public void ShuJu() {
        Log.d(TAG,  "Defaults: https://app.shopping.example/shopping/receiver/list.jhtml?sessionId=***&id=" + id);

        // OkHttp runs these callbacks off the main thread, so both outcomes are handed to handler
        // instead of touching views here.
        OkHttpJson.doGet("https://app.shopping.example/shopping/receiver/list.jhtml?sessionId=" + sessionId + "&id=" + id, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: TianQi");
                // Failure sends the failure text with the same what=1 as success, and handler
                // tells the two apart by comparing obj with that text.
                Message message = new Message();
                message.obj = "网络异常，请重试";
                message.what = 1;
                handler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message = new Message();
                // The body is read to a String here on the background thread, so handler only
                // receives plain text.
                message.obj = response.body().string();
                message.what = 1;
                handler.sendMessage(message);
            }
        });

    }
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and may update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj.equals("网络异常，请重试")) {
                        MyToast.showToast(AddressActivity.this,"网络异常，请重试", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        try {
                        String string =(String) msg.obj;
                            Log.d(TAG, "Defaults:onResponse: " + string);
                            JSONObject jsonObject = new JSONObject(string);
                            // A reply whose "type" is "success" carries a "receivers" array; any
                            // other type carries a message in "content" that is shown as a toast.
                            if (jsonObject.getString("type").equals("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("receivers");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    // getString turns non-string JSON values into text, so a
                                    // boolean isDefault of true is stored as "true".
                                    map.put("id", json.getString("id"));
                                    map.put("selected", json.getString("selected"));
                                    map.put("phone", json.getString("phone"));
                                    map.put("areaName", json.getString("areaName"));
                                    map.put("isDefault", json.getString("isDefault"));
                                    map.put("address", json.getString("address"));
                                    map.put("consignee", json.getString("consignee"));
                                    map.put("zipCode", json.getString("zipCode"));

                                    // Rows are appended and never cleared here, so every reload
                                    // must clear mList first, as onActivityResult does.
                                    mList.add(map);

                                }
                                // A new adapter is built on each load and this activity is
                                // registered as its edit callback, which routes edit taps to
                                // doEdit.
                                adapter = new AddressListAdapter(AddressActivity.this,mList);
                                adapter.setModifyEdit(AddressActivity.this);
                                listview.setAdapter(adapter);
                            }else {
                                String tsLogin = jsonObject.getString("content");
                                MyToast.showToast(AddressActivity.this,tsLogin, Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the list keeps whatever it
                            // showed before.
                            e.printStackTrace();
                        }
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };


    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_hui:
                    Intent finish = new Intent();
                    finish.putExtra("id", "");
                    setResult(2, finish);
                    finish();
                    break;

                case R.id.address_dizhi_add:
                    Intent intent = new Intent(AddressActivity.this, NewAddressActivity.class);
                    // An empty id opens NewAddressActivity for a new address, while doEdit passes
                    // an existing id.
                    intent.putExtra("id", "");
                    startActivityForResult(intent, code3);
                    break;

            }
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same code 2 and empty id as the back view, so the caller sees
        // one cancel shape.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent finish = new Intent();
            finish.putExtra("id", "");
            setResult(2, finish);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doEdit(String id) {//编辑
        System.out.println("////////"+id);
        Intent intent = new Intent(AddressActivity.this, NewAddressActivity.class);
        intent.putExtra("id", id);
        startActivityForResult(intent, code3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload happens only when the returned "type" extra is non-empty.
        if (requestCode == code3) {
            String type = data.getStringExtra("type");
            if (!type.equals("")) {
                // Cleared first because handler appends, so skipping this would duplicate every
                // row.
                mList.clear();
                ShuJu();
            }

        }
    }


}
