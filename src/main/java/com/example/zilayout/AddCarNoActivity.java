/*
 * Screen that collects one car plate number and hands it back to the caller in the "carNo" extra,
 * always with result code 1. The confirm button trims and uppercases the input and refuses an
 * empty value with a toast. The hui area and the back key both return an empty string instead, so
 * a caller can only tell a cancel from a real plate by checking whether "carNo" is empty.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

import java.util.Locale;

// 添加车牌号界面：确定时把车牌号以 "carNo" 返回，返回键/返回按钮时 "carNo" 为 ""
public class AddCarNoActivity extends Activity {

    private RelativeLayout relativeLayoutHui;
    private EditText editText;
    private Button button;

    /**
     * Result code used on every exit, cancel included, so callers cannot use it to detect a
     * cancel.
     */
    private static final int CAR_NO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car_no);
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.addcarno_hui);
        editText = (EditText) findViewById(R.id.addcarno_edittext);
        button = (Button) findViewById(R.id.addcarno_queren);
        relativeLayoutHui.setOnClickListener(new listent());
        button.setOnClickListener(new listent());
    }

    @Override
    public void onBackPressed() {
        //返回键也返回空车牌号
        fanHui("");
    }

    // 返回车牌号给调用方
    private void fanHui(String carNo) {
        Intent intent = new Intent();
        intent.putExtra("carNo", carNo);
        setResult(CAR_NO, intent);
        finish();
    }

    class listent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.addcarno_hui:
                    fanHui("");
                    break;
                case R.id.addcarno_queren:
                    // Locale.ROOT keeps the uppercasing independent of the device language; for
                    // example " ab12c " becomes "AB12C".
                    String carNo = editText.getText().toString().trim().toUpperCase(Locale.ROOT);
                    if (carNo.equals("")) {
                        MyToast.showToast(AddCarNoActivity.this, "请输入车牌号", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
                    } else {
                        fanHui(carNo);
                    }
                    break;
            }
        }
    }
}
