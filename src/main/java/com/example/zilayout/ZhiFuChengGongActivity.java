/*
 * Payment-success screen with two exits: the home icon starts MainActivity in a new task with the
 * HOME category and then ends the process, while the order icon opens DingdanActivity.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrofen.ulifeshop.MainActivity;
import com.cyrofen.ulifeshop.R;

public class ZhiFuChengGongActivity extends Activity {
	
	ImageView imageViewShouYe,imageViewDingDan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifuchenggong);
		initialUI();
	}
	private void initialUI()
	{
		imageViewShouYe=(ImageView)findViewById(R.id.zhifuchenggong_shouye);
		imageViewDingDan=(ImageView)findViewById(R.id.zhifuchenggong_dingdan);
		imageViewShouYe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhiFuChengGongActivity.this, MainActivity.class);
				intent.addCategory(Intent.CATEGORY_HOME);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //意思是为本activity设置一个新的任务栈
            	startActivity(intent); 
            	// Runs after startActivity, so the home screen launch is requested before the
            	// process ends.
            	System.exit(0);//非正常退出程序	
			}
		});
		imageViewDingDan.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = new Intent(ZhiFuChengGongActivity.this,DingdanActivity.class);
				startActivity(intent);
				// Finishing here keeps back navigation from the order list from returning to this
				// screen.
				finish();			
			}
		});		
	}
	

}
