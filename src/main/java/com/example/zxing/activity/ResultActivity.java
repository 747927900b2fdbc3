/*
 * Shows a scan result passed in intent extras. The preview width and height size the image, with
 * dp margins turned into pixels, "result" fills the text view, and the optional "barcode_bitmap"
 * bytes are decoded into the image. Without extras the views keep their layout defaults.
 */
package com.example.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

/**
 *	扫描结果界面
 */
public class ResultActivity extends Activity {
	
	private ImageView mResultImage;
	private TextView mResultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		// 获取Intent中的数据
		Bundle extras = getIntent().getExtras();
		// 获取扫描结果相关控件
		mResultImage = (ImageView) findViewById(R.id.result_image);
		mResultText = (TextView) findViewById(R.id.result_text);
		// 判断数据是否为空，才做相应的处理
		if (extras != null) {
			// 获取Intent中预览宽高
			int width = extras.getInt("width");
			int height = extras.getInt("height");
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			// applyDimension scales dp by display density; e.g. at density 2.0, 30dp becomes 60px
			// and the 20dp side margins become 40px.
			layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());//设置顶部距离的布局参数。
			layoutParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			mResultImage.setLayoutParams(layoutParams);	//设置扫描图片的参数
			// 获取扫描结果文本信息
			String result = extras.getString("result");
			mResultText.setText(result);
			// 获取扫描结果bitmap
			Bitmap bitmap = null;
			byte[] compressedBitmap = extras.getByteArray("barcode_bitmap");
			if (compressedBitmap != null) {
				// Decodes the whole byte array with default options.
				bitmap = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
				// Mutable copy:
				bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
			}
			// When no bytes were passed, bitmap stays null and the image view is cleared.
			mResultImage.setImageBitmap(bitmap);
		}
		
	}
}
