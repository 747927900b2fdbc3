/*
 * Shows an about screen with the app's version name, read from the package manager, and closes
 * itself when the guanyu_hui layout is tapped.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrofen.ulifeshop.R;

public class GuanyuActivity extends Activity {

	RelativeLayout relativeLayoutHui;
	TextView banben;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guanyu);
		
		// Must run before Huoqu, which writes into banben and would fail while it is still null.
		initialUI();
		Huoqu();
	}

	private void initialUI() {
		relativeLayoutHui = (RelativeLayout) this
				.findViewById(R.id.guanyu_hui);
		banben = (TextView) this.findViewById(R.id.guanyu_banben);
		relativeLayoutHui.setOnClickListener(new listener());
	}
	
	/**
	 * Set only by Huoqu, and stays null if the lookup fails.
	 */
	String version;
	 private void Huoqu(){
		 try {
				version = this.getPackageManager().
						getPackageInfo(this.getPackageName(), 0).versionName;
				banben.setText("当前版本:"+version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	 }

	class listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.guanyu_hui:
				finish();
				break;

			default:
				break;
			}
		}
	}
}
