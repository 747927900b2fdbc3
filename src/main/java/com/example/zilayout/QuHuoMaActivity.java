/*
 * Shows the pickup code from the extra "pickCode" as text, a QR code and a barcode sized from the
 * screen width, or a placeholder image when the code is empty. kuangao must run before initial,
 * because the code images are sized from width.
 */
package com.example.zilayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.GetCode;
import com.cyrofen.ulifeshop.R;

//取货码显示界面
public class QuHuoMaActivity extends Activity {
    private RelativeLayout relativeLayoutFanHui;
    private ImageView imageView;
    private ImageView imageViewQrcode;
    private ImageView imageViewBarcode;
    private TextView textView;
    private LinearLayout linearLayout;
    private int width;
    private int height;
    private String pickCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quhuoma);

        pickCode=getIntent().getStringExtra("pickCode");

        kuangao();
        initial();
    }

    private void initial() {
        relativeLayoutFanHui=(RelativeLayout)findViewById(R.id.quhuoma_hui);
        linearLayout=(LinearLayout)findViewById(R.id.quhuoma_shuju);
        relativeLayoutFanHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imageViewQrcode=(ImageView)findViewById(R.id.quhuoma_qrcode);
        imageViewBarcode=(ImageView)findViewById(R.id.quhuoma_barcode);
        imageView=(ImageView)findViewById(R.id.quhuoma_zanwu);
        textView=(TextView)findViewById(R.id.quhuoma_text);
        // An empty code hides the data block and shows the placeholder in its place.
        if (pickCode.equals("")){
            linearLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else{
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setText("取 货 码: "+pickCode);
            // Sizes are integer percentages of the screen width; a width of 1080 gives a 432 by
            // 432 QR code and a 756 by 216 barcode.
            imageViewQrcode.setImageBitmap(GetCode.createQrcode(pickCode,width*40/100,width*40/100 ));

            imageViewBarcode.setImageBitmap(GetCode.createBarcode(pickCode,width*70/100,width*20/100));
        }
    }


    private void kuangao(){
        WindowManager wm = this.getWindowManager();
        // Display size in pixels from the default display; only width is used to size the code
        // images.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }
}
