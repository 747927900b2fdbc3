/*
 * Shows one order item's thumbnail and name, passed in through intent extras, and offers service
 * choices for it. Clicking the second row opens TuiKuanShouHouActivity for a new after-sales
 * request on the passed orderItemIds and closes this screen. When wanChengType is "完成", that row
 * is greyed out and its click does nothing. The back row just finishes.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Util.ImageTool;
import com.cyrofen.ulifeshop.R;

//选择服务类型
public class XuanZeLeiXingActivity extends Activity{
	private static String TAG = "XuanZeLeiXingActivity";

	private RelativeLayout relativeLayoutHui;// 返回键
	private RelativeLayout relativeLayoutTuiHuo, relativeLayoutHuanHuo;// 退货和换货
	private TextView textView,textViewTuiHuo;// 商品描述
	private ImageView imageView;// 商品图片
	/**
	 * All four come from intent extras in onCreate; wanChengType is compared with equals in
	 * initial and in onClick, so it must be present before either runs.
	 */
	private String thumbnail, fullName, orderItemIds,wanChengType;// 图片地址//标题//ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuanzeleixing);
		thumbnail = getIntent().getStringExtra("thumbnail");
		fullName = getIntent().getStringExtra("fullName");
		orderItemIds = getIntent().getStringExtra("orderItemIds");
		wanChengType=getIntent().getStringExtra("wanChengType");
		initial();
	}

	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.xuanzefuwuleixing_hui);
		relativeLayoutTuiHuo = (RelativeLayout) findViewById(R.id.xuanzefuwuleixing_relative2);
		relativeLayoutHuanHuo = (RelativeLayout) findViewById(R.id.xuanzefuwuleixing_relative3);
		imageView = (ImageView) findViewById(R.id.xuanzefuwuleixing_shangpin_image);
		textView = (TextView) findViewById(R.id.xuanzefuwuleixing_shangpin_text);
		textViewTuiHuo = (TextView) findViewById(R.id.xuanzefuwuleixing_relative2_text);
		if(wanChengType.equals("完成")) {
			textViewTuiHuo.setTextColor(getResources().getColor(R.color.yanzhengno));
		}
		textView.setText(fullName);// 名字赋值
		ImageTool.getNewPicassoPicture(this, thumbnail, imageView,R.drawable.zhanwei);// 图片赋值
		
		relativeLayoutHui.setOnClickListener(new listener());
		relativeLayoutTuiHuo.setOnClickListener(new listener());
		relativeLayoutHuanHuo.setOnClickListener(new listener());
	}

	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xuanzefuwuleixing_hui://返回
				finish();
				break;
			case R.id.xuanzefuwuleixing_relative2://退款
				// Same check as in initial, so the greyed row also ignores clicks instead of only
				// looking disabled.
				if(wanChengType.equals("完成")) {
					break;
				}
				// Sends fixed values for type, yeMian, ID and xianShi plus the passed
				// orderItemIds; the following finish removes this screen, so back from the next
				// screen does not return here.
				Intent intent = new Intent(XuanZeLeiXingActivity.this,TuiKuanShouHouActivity.class);
				intent.putExtra("type", "申请售后");
				intent.putExtra("yeMian", "new");
				intent.putExtra("orderItemIds", orderItemIds);
				intent.putExtra("ID", "");
				intent.putExtra("xianShi", "false");
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
