/*
 * Lets the user type a name and returns it to the calling activity through setResult under the
 * "name" extra. One click listener serves three views and picks an action by view id: the clear
 * icon empties the field, the confirm button checks the text and returns it, and the outer layout
 * cancels. The back key also cancels. Cancel and confirm both send result code 1, so only the
 * extra's value, empty or not, tells them apart.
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

public class XiuGaiName extends Activity {

    private RelativeLayout relativeLayoutHui;
    private ImageView imageViewClose;
    private Button button;
    private EditText editText;

    /**
     * Used as the result code in setResult on every exit path, not as a request code.
     */
    private static final int NAME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiugainame);
        initial();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated
     * activity_xiugainame layout.
     */
    private void initial() {
        relativeLayoutHui = (RelativeLayout) findViewById(R.id.name_hui);

        imageViewClose = (ImageView) findViewById(R.id.name_dele);
        button = (Button) findViewById(R.id.name_quren);
        editText = (EditText) findViewById(R.id.name_edittext);

        imageViewClose.setOnClickListener(new listent());
        button.setOnClickListener(new listent());
        relativeLayoutHui.setOnClickListener(new listent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //这里重写返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // An empty name marks a cancel, the same as tapping the outer layout.
            intent.putExtra("name", "");
            setResult(NAME, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class listent implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.name_hui:
                    Intent intent = new Intent();
                    intent.putExtra("name", "");
                    setResult(NAME, intent);
                    finish();
                    break;
                case R.id.name_dele:
                    editText.setText("");
                    break;
                case R.id.name_quren:
                    String name = editText.getText().toString();
                    // The test is exact equality with the empty string, so text made only of
                    // spaces passes and is returned as typed.
                    if (name.equals("")){
                        MyToast.showToast(XiuGaiName.this,
                                "请输入您的真实姓名",
                                Toast.LENGTH_SHORT,1,R.drawable.tanhao);
                    }else {
                        Intent intent1 = new Intent();
                        intent1.putExtra("name", name);
                        setResult(NAME, intent1);
                        finish();
                    }
                    break;
            }
        }
    }
}
