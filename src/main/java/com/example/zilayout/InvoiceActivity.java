/*
 * Lets the user pick the invoice settings for an order, then either hands the choice back to the
 * calling activity as a result or, when an order serial number was passed in, posts it to the shop
 * server. Clicks on the radio buttons only show or hide the company and electronic-delivery
 * sections; the OK button reads the form, validates it and picks one of the two exits. On the
 * server path tijiao fills the shared params map and posts it with OkHttpJson, whose callback
 * forwards the body or an error text to the Handler. The Handler parses the JSON reply and
 * finishes the activity only on success. Every exit calls setResult with the code field, which
 * stays 1.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.example.Util.OkHttpJson;
import com.example.app.MyApp;
import com.cyrofen.ulifeshop.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class InvoiceActivity extends Activity {

    EditText edit_danwei, edit_shuihao, edit_email;
    Button btn_ok;
    RelativeLayout relativeLayoutHui, relative_danwei, relative_xinxi;
    RadioButton radio_btn_pu, radio_btn_dian, radio_btn_ge, radio_btn_dan, radio_btn_mingxi, radio_btn_leibie, radio_btn_no;
    /**
     * Result code passed to every setResult call in this activity; nothing reassigns it.
     */
    private int code = 1;
    /**
     * Read once in onCreate from the app's shared preferences; an empty string when no session was
     * stored. It is only sent to the server, never checked here.
     */
    private String sessionId;
    /**
     * Selects the mode. An empty string means the choice is returned locally; any other value
     * means it is posted to the server for that order. Expected as an "sn" extra on the launching
     * intent.
     */
    private String sn;
    /**
     * danWei, shuiHao and email hold the last text read from the form and are refreshed from the
     * EditTexts before each validation, so stale values never reach a result or request.
     */
    private String danWei;
    private String shuiHao;
    private String email;

    private static String TAG = "InvoiceActivity";

    /**
     * Cleared before each submit fills it, so keys from an earlier submit do not stay in it.
     */
    Map<String, String> params = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // Missing preference yields "", which is posted as is.
        sessionId = MyApp.sharepreferences.getString("sessionId", "");
        Intent intentInvoice = getIntent();
        sn = intentInvoice.getStringExtra("sn");
        initialUI();
    }

    /**
     * Binds the views and sets the click handlers. The detailed and category content buttons get
     * no listener because their state is only read when OK is pressed.
     */
    private void initialUI(){
        relativeLayoutHui = (RelativeLayout)findViewById(R.id.invoice_hui);

        radio_btn_pu = (RadioButton)findViewById(R.id.invoice_relative_inv_rdbtn1);
        radio_btn_dian = (RadioButton)findViewById(R.id.invoice_relative_inv_rdbtn2);
        radio_btn_ge = (RadioButton)findViewById(R.id.invoice_relative_invoicetitle_radio_btn1);
        radio_btn_dan = (RadioButton)findViewById(R.id.invoice_relative_invoicetitle_radio_btn2);
        radio_btn_mingxi = (RadioButton)findViewById(R.id.invoice_relative_inv_tex_rdbtn1);
        radio_btn_leibie = (RadioButton)findViewById(R.id.invoice_relative_inv_tex_rdbtn2);
        radio_btn_no = (RadioButton)findViewById(R.id.invoice_relative_inv_tex_rdbtn0);

        relative_danwei = (RelativeLayout)findViewById(R.id.invoice_relative_invoicetitle_paragraph);
        relative_xinxi = (RelativeLayout)findViewById(R.id.invoice_relative_invoice_xinxi);

        edit_danwei = (EditText)findViewById(R.id.invoice_relative_invoicetitle_paragraph_danwei);
        edit_shuihao = (EditText)findViewById(R.id.invoice_relative_invoicetitle_paragraph_num);
        edit_email = (EditText)findViewById(R.id.invoice_relative_invoice_xinxi_relative_email2);

        btn_ok = (Button)findViewById(R.id.invoice_relative_invoice_ok);

        // Each view gets its own listener instance; the class holds no state, so this acts the
        // same as one shared instance.
        relativeLayoutHui.setOnClickListener(new listener());
        radio_btn_pu.setOnClickListener(new listener());
        radio_btn_dian.setOnClickListener(new listener());
        radio_btn_ge.setOnClickListener(new listener());
        radio_btn_dan.setOnClickListener(new listener());
        radio_btn_no.setOnClickListener(new listener());
        btn_ok.setOnClickListener(new listener());
    }

    /**
     * Routes every click by view id. Radio clicks only change visibility; the grey backdrop and
     * the OK button are the exits.
     */
    class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.invoice_hui:
                    // With an empty sn the result also carries an empty "type" extra; with a
                    // non-empty sn only type_title is sent. onKeyDown uses the same rule.
                    if (sn.equals("")){
                        Intent intent = new Intent();
                        intent.putExtra("type", "");
                        intent.putExtra("type_title", "不开发票");
                        setResult(code, intent);
                        finish();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("type_title", "不开发票");
                        setResult(code, intent);
                        finish();
                    }

                    break;
                // Paper invoice hides the electronic section holding the email field; the field
                // keeps its text and is simply not checked on the paper path.
                case R.id.invoice_relative_inv_rdbtn1:
                    relative_xinxi.setVisibility(View.GONE);
                    break;
                case R.id.invoice_relative_inv_rdbtn2:
                    relative_xinxi.setVisibility(View.VISIBLE);
                    break;
                case R.id.invoice_relative_invoice_ok:
                    // Local mode. Each branch below builds one result intent and finishes; a
                    // failed check only shows a toast and leaves the activity open so the user can
                    // correct the form.
                    if (sn.equals("")){

                        if (radio_btn_no.isChecked()){
                            Intent intent = new Intent();
                            intent.putExtra("type", "");
                            intent.putExtra("type_title", "不开发票");
                            setResult(code, intent);
                            finish();
                        }else if (radio_btn_pu.isChecked()){
                            if (radio_btn_ge.isChecked()){
                                // "detailed" is sent only when that button is checked; any other
                                // state, including the category button or neither, gives
                                // "category".
                                if (radio_btn_mingxi.isChecked()){
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "普通");
                                    intent.putExtra("type_title", "个人");
                                    intent.putExtra("content","detailed");
                                    setResult(code, intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "普通");
                                    intent.putExtra("type_title", "个人");
                                    intent.putExtra("content","category");
                                    setResult(code, intent);
                                    finish();
                                }
                            }else{
                                // Company title path: fields are checked in order, name first then
                                // tax number, and only the first empty one is reported.
                                danWei = edit_danwei.getText().toString();
                                shuiHao = edit_shuihao.getText().toString();

                                if (danWei.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入单位名称",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (shuiHao.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入税号",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (radio_btn_mingxi.isChecked()){
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "普通");
                                    intent.putExtra("type_title", "单位");
                                    intent.putExtra("danWei",danWei);
                                    intent.putExtra("shuiHao",shuiHao);
                                    intent.putExtra("content","detailed");
                                    setResult(code, intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "普通");
                                    intent.putExtra("type_title", "单位");
                                    intent.putExtra("danWei",danWei);
                                    intent.putExtra("shuiHao",shuiHao);
                                    intent.putExtra("content","category");
                                    setResult(code, intent);
                                    finish();
                                }
                            }
                        }else{
                            // Reached when neither no-invoice nor paper is checked, so it is
                            // treated as an electronic invoice. All three fields are read here
                            // even though the personal branch uses only the email.
                            email = edit_email.getText().toString();
                            danWei = edit_danwei.getText().toString();
                            shuiHao = edit_shuihao.getText().toString();

                            if (radio_btn_ge.isChecked()){
                                if (email.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入收票人邮箱",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (radio_btn_mingxi.isChecked()){
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "电子");
                                    intent.putExtra("type_title", "个人");
                                    intent.putExtra("email",email);
                                    intent.putExtra("content","detailed");
                                    setResult(code, intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "电子");
                                    intent.putExtra("type_title", "个人");
                                    intent.putExtra("email",email);
                                    intent.putExtra("content","category");
                                    setResult(code, intent);
                                    finish();
                                }
                            }else{
                                // Company electronic invoice checks name, then tax number, then
                                // email; for example a filled name with an empty tax number shows
                                // the tax number toast and never looks at the email.
                                if (danWei.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入单位名称",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (shuiHao.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入税号",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (email.equals("")){
                                    MyToast.showToast(InvoiceActivity.this,"请输入收票人邮箱",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                                }else if (radio_btn_mingxi.isChecked()){
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "电子");
                                    intent.putExtra("type_title", "单位");
                                    intent.putExtra("danWei",danWei);
                                    intent.putExtra("shuiHao",shuiHao);
                                    intent.putExtra("email",email);
                                    intent.putExtra("content","detailed");
                                    setResult(code, intent);
                                    finish();
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("type", "电子");
                                    intent.putExtra("type_title", "单位");
                                    intent.putExtra("danWei",danWei);
                                    intent.putExtra("shuiHao",shuiHao);
                                    intent.putExtra("email",email);
                                    intent.putExtra("content","category");
                                    setResult(code, intent);
                                    finish();
                                }
                            }
                        }
                    }else{
                        // Server mode. Choosing no invoice finishes with only type_title set and
                        // sends no request; every other choice goes through tijiao.
                        if (radio_btn_no.isChecked()){
                            Intent intent = new Intent();
                            intent.putExtra("type_title", "不开发票");
                            setResult(code, intent);
                            finish();
                        }else{
                            tijiao();
                        }
                    }
                    break;
                // Personal title hides the company name and tax number section; the hidden text is
                // not sent for personal invoices.
                case R.id.invoice_relative_invoicetitle_radio_btn1:
                    relative_danwei.setVisibility(View.GONE);
                    break;
                case R.id.invoice_relative_invoicetitle_radio_btn2:
                    relative_danwei.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * handleMessage runs there, which allows the toasts and finish calls that the OkHttp callback
     * thread cannot make directly.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Both request callbacks post what = 1, so this is the only case handled.
            switch (msg.what) {
                case 1:

                    // The fixed text equals the one onFailure stores in msg.obj, so this
                    // comparison separates a network failure from a server body.
                    if (msg.obj.equals("网络异常，请重试")){
                        MyToast.showToast(InvoiceActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else{
                        try {
                            String json = (String) msg.obj;
                            Log.d(TAG, "XiangQing:onResponse: " + json);
                            // Expects a JSON object with "type" and "content" keys; a body that is
                            // not JSON or lacks either key throws, and the catch below shows the
                            // generic failure toast.
                            JSONObject jsonObject = new JSONObject(json);
                            String type = jsonObject.getString("type");
                            String content = jsonObject.getString("content");
                            // Only type "success" closes the screen; any other type shows the
                            // server's own content text and keeps the form open for another try.
                            if (type.equals("success")){
                                // Success uses MyToast arguments 2 and 0, while every error toast
                                // in this activity uses 1 with the tanhao drawable.
                                MyToast.showToast(InvoiceActivity.this, content, Toast.LENGTH_SHORT,2,0);
                                Intent intent = new Intent();
                                // After the server accepted the invoice the caller gets an empty
                                // type_title and no type extra.
                                intent.putExtra("type_title", "");
                                setResult(code, intent);
                                finish();
                            }else{
                                MyToast.showToast(InvoiceActivity.this, content, Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                            }
                        }catch (Exception e){
                            MyToast.showToast(InvoiceActivity.this, "添加失败，请联系客服", Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        }
                    }

                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key finishes with the no-invoice result, following the same sn rule as
        // the grey area tap.
        if (keyCode != KeyEvent.KEYCODE_BACK){
            return super.onKeyDown(keyCode, event);
        }
        if (sn.equals("")){
            Intent intent = new Intent();
            intent.putExtra("type", "");
            intent.putExtra("type_title", "不开发票");
            setResult(code, intent);
            finish();
        }else{
            Intent intent = new Intent();
            intent.putExtra("type_title", "不开发票");
            setResult(code, intent);
            finish();
        }

        // The key event is still passed to the superclass after finish has been called.
        return super.onKeyDown(keyCode, event);
    }


    // Validates the form and posts the invoice details for the existing order
    private void tijiao(){
        // Same no-invoice result as the server-mode branch in the listener, returned without
        // building params or contacting the server.
        if (radio_btn_no.isChecked()){
            Intent intent = new Intent();
            intent.putExtra("type_title", "不开发票");
            setResult(code, intent);
            finish();
            return;
        }else{
            email = edit_email.getText().toString();
            danWei = edit_danwei.getText().toString();
            shuiHao = edit_shuihao.getText().toString();
            params.clear();

            // Paper maps to invoiceType "paper", anything else to "electron". Personal title omits
            // invoiceTitle and taxNo, and only electronic invoices add mail. For example paper
            // with personal title sends five keys, while electronic with a company title sends
            // eight: sessionId, sn, isInvoice, invoiceType, invoiceTitle, invoiceContent, taxNo
            // and mail.
            if (radio_btn_pu.isChecked()){
                if (radio_btn_ge.isChecked()){
                    if (radio_btn_mingxi.isChecked()){
                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "paper");
                        params.put("invoiceContent", "detailed");
                    }else{
                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "paper");
                        params.put("invoiceContent", "category");
                    }
                }else{
                    // A failed check returns before the request, leaving params filled only by
                    // clear, so nothing is posted.
                    if (danWei.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入单位名称",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (shuiHao.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入税号",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (radio_btn_mingxi.isChecked()){

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "paper");
                        params.put("invoiceTitle", danWei);
                        params.put("invoiceContent", "detailed");
                        params.put("taxNo", shuiHao);

                    }else{

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "paper");
                        params.put("invoiceTitle", danWei);
                        params.put("invoiceContent", "category");
                        params.put("taxNo", shuiHao);

                    }
                }
            }else{
                // Electronic with personal title needs only the email; name and tax number are
                // read but not sent.
                if (radio_btn_ge.isChecked()){
                    if (email.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入收票人邮箱",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (radio_btn_mingxi.isChecked()){

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "electron");
                        params.put("invoiceContent", "detailed");
                        params.put("mail", email);

                    }else{

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "electron");
                        params.put("invoiceContent", "category");
                        params.put("mail", email);

                    }
                }else{
                    // Company electronic invoice requires name, tax number and email, checked in
                    // that order with one toast per submit.
                    if (danWei.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入单位名称",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (shuiHao.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入税号",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (email.equals("")){
                        MyToast.showToast(InvoiceActivity.this,"请输入收票人邮箱",Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                        return;
                    }else if (radio_btn_mingxi.isChecked()){

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "electron");
                        params.put("invoiceTitle", danWei);
                        params.put("invoiceContent", "detailed");
                        params.put("taxNo", shuiHao);
                        params.put("mail", email);

                    }else{

                        params.put("sessionId", sessionId);
                        params.put("sn", sn);
                        params.put("isInvoice", "true");
                        params.put("invoiceType", "electron");
                        params.put("invoiceTitle", danWei);
                        params.put("invoiceContent", "category");
                        params.put("taxNo", shuiHao);
                        params.put("mail", email);

                    }
                }
            }
        }

        // Logs only the key names, so the values, including the session id and email, do not
        // appear in the log.
        Log.d(TAG, "ShuJu: https://app.shop.example/member/order/addInvoice.jhtml?" + params.keySet());

        // The post runs asynchronously; tijiao returns at once and the screen stays open until the
        // Handler sees a success reply.
        OkHttpJson.doPost("https://app.shop.example/member/order/addInvoice.jhtml?", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure is reduced to this fixed text; the exception itself is not
                // passed on.
                Log.d(TAG, "onFailure: ");
                Message message=new Message();
                message.obj="网络异常，请重试";
                message.what=1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "onResponse: ");
                Message message=new Message();
                // Reads the whole body as a string on the OkHttp callback thread, then hands it to
                // the Handler; the HTTP status is not checked, so an error page goes to the JSON
                // parser and ends in the generic failure toast.
                message.obj=response.body().string();
                message.what=1;
                handler.sendMessage(message);
            }
        });

    }
}
