/*
 * Lets the user enter a new nickname and returns it to the calling activity through setResult
 * under the "nickname" extra. A shared click listener picks an action by view id: the clear icon
 * wipes the field, the confirm button returns non-empty text, and the outer layout cancels.
 * Pressing back cancels as well. Every exit uses result code 2, and a cancel sends an empty
 * nickname, so the extra's value is the only sign of whether a new nickname was chosen.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

public class XiuGaiNiCheng extends Activity {

    private RelativeLayout relativeLayoutHui;
    private ImageView imageViewClose;
    private Button button;
    private EditText editText;

    /**
     * Used as the result code on every finish path; the cancel and confirm paths both send this
     * value.
     */
    private static final int NICHENG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugainicheng);
        initial();
    }

    /**
     * The ids spelled "nicehng" and "nicheng" must match activity_xiugainicheng exactly, or
     * findViewById returns null and setting a listener on that view fails.
     */
    private void initial() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.nicehng_hui);

        imageViewClose = (ImageView) findViewById(R.id.nicehng_dele);
        button = (Button) findViewById(R.id.nicheng_quren);
        editText = (EditText) findViewById(R.id.nicehng_edittext);

        imageViewClose.setOnClickListener(new listent());
        button.setOnClickListener(new listent());
        relativeLayoutHui.setOnClickListener(new listent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //这里重写返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("nickname", "");
            setResult(NICHENG, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class listent implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.nicehng_dele:
                    editText.setText("");
                    break;
                case R.id.nicehng_hui:
                    Intent intent = new Intent();
                    intent.putExtra("nickname", "");
                    setResult(NICHENG, intent);
                    finish();
                    break;
                case R.id.nicheng_quren:
                    String name = editText.getText().toString();
                    // A blank field shows a toast and leaves the activity open. A string of spaces
                    // is not blank here and is returned unchanged.
                    if (name.equals("")){
                        MyToast.showToast(XiuGaiNiCheng.this,
                                "请输入新的昵称",
                                Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        Intent intent1 = new Intent();
                        intent1.putExtra("nickname", name);
                        setResult(NICHENG, intent1);
                        finish();
                    }
                    break;
            }
        }
    }
}
