/*
 * Shows a single-choice picker of household status and hands the chosen key back to the activity
 * that started it. Each option click stores a fixed string in the family field and restyles all
 * five option buttons so that only the clicked one has the highlighted background and white text.
 * The confirm button returns that string under the extra "family" with result code 3 and finishes,
 * but only once a choice exists. Tapping the grey backdrop or pressing back returns an empty
 * string with the same code, so the caller tells a cancel apart by the empty extra.
 */
package com.example.zilayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.Util.MyToast;
import com.cyrofen.ulifeshop.R;

public class FamilyStatusActivity extends Activity {
/**
 * The five option buttons plus `button`, which is the confirm button; all are bound in initial().
 */
private Button button,buttonErRen,buttonDanShen,buttonJiaYou,buttonJiShi,buttonQiTa;
private RelativeLayout relativeLayoutHui;
/**
 * Empty means no option chosen yet; the confirm branch relies on this to refuse returning.
 */
private String family = "";
/**
 * Used as the result code on every exit path, including cancels, rather than RESULT_OK or
 * RESULT_CANCELED.
 */
private final static int FAMILY = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familystatus);
		// Must follow setContentView, since the lookups in initial() search the inflated layout
		// and would return null before it.
		initial();
	}
	private void initial() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.family_hui);
		buttonDanShen=(Button) findViewById(R.id.family_button_danshen);
		buttonErRen=(Button) findViewById(R.id.family_button_erren);
		buttonJiaYou=(Button) findViewById(R.id.family_button_jiayou);
		buttonJiShi=(Button) findViewById(R.id.family_button_jishi);
		buttonQiTa=(Button) findViewById(R.id.family_button_qita);
		button=(Button) findViewById(R.id.family_button_quren);
		
		// Each view gets its own listener instance, but the listener keeps no state of its own, so
		// every click reads and writes the activity's shared family field.
		button.setOnClickListener(new listent());
		buttonErRen.setOnClickListener(new listent());
		buttonDanShen.setOnClickListener(new listent());
		buttonJiaYou.setOnClickListener(new listent());
		buttonJiShi.setOnClickListener(new listent());
		buttonQiTa.setOnClickListener(new listent());
		relativeLayoutHui.setOnClickListener(new listent());
		
	}
	/**
	 * 点击事件
	 */
	class listent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// The grey area acts as cancel: it returns an empty selection instead of the current
			// one, even if an option was picked.
			case R.id.family_hui:
				Intent intent = new Intent();
				intent.putExtra("family", "");
				setResult(FAMILY, intent);
				finish();
				break;
			case R.id.family_button_quren:
				// Until one of the five options is tapped, family is still "" and confirm only
				// shows a warning toast, leaving the activity open.
				if(family.equals("")){
					MyToast.showToast(FamilyStatusActivity.this, "请选择家庭状态", Toast.LENGTH_SHORT, 1, R.drawable.tanhao);
				}else {
					Intent in = new Intent();
					in.putExtra("family", family);
					setResult(FAMILY, in);
					finish();
				}
				
				break;
			// Each option case sets its key and then repaints all five buttons. For example,
			// tapping this one gives family "danshenguizu", with this button red and white-texted
			// and the other four grey with black text, which clears whatever was highlighted
			// before.
			case R.id.family_button_danshen:
				family = "danshenguizu";
				buttonDanShen.setBackgroundResource(R.drawable.yuanjiao_family_hong);
				buttonDanShen.setTextColor(getResources().getColor(R.color.white));
				buttonErRen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonErRen.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiaYou.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiaYou.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiShi.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiShi.setTextColor(getResources().getColor(R.color.textblack));
				buttonQiTa.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonQiTa.setTextColor(getResources().getColor(R.color.textblack));
				break;
			// Same repaint as above with the highlight moved here; a later tap simply overwrites
			// family, so only the last choice is returned.
			case R.id.family_button_erren:
				family = "errenshijie";
                buttonDanShen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
                buttonDanShen.setTextColor(getResources().getColor(R.color.textblack));
				buttonErRen.setBackgroundResource(R.drawable.yuanjiao_family_hong);
				buttonErRen.setTextColor(getResources().getColor(R.color.white));
				buttonJiaYou.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiaYou.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiShi.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiShi.setTextColor(getResources().getColor(R.color.textblack));
				buttonQiTa.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonQiTa.setTextColor(getResources().getColor(R.color.textblack));
				break;
			case R.id.family_button_jiayou:
				family = "jiayouernv";
                buttonDanShen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
                buttonDanShen.setTextColor(getResources().getColor(R.color.textblack));
				buttonErRen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonErRen.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiaYou.setBackgroundResource(R.drawable.yuanjiao_family_hong);
				buttonJiaYou.setTextColor(getResources().getColor(R.color.white));
				buttonJiShi.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiShi.setTextColor(getResources().getColor(R.color.textblack));
				buttonQiTa.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonQiTa.setTextColor(getResources().getColor(R.color.textblack));
				break;
			case R.id.family_button_jishi:
				family = "jishitongtang";
                buttonDanShen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
                buttonDanShen.setTextColor(getResources().getColor(R.color.textblack));
				buttonErRen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonErRen.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiaYou.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiaYou.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiShi.setBackgroundResource(R.drawable.yuanjiao_family_hong);
				buttonJiShi.setTextColor(getResources().getColor(R.color.white));
				buttonQiTa.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonQiTa.setTextColor(getResources().getColor(R.color.textblack));
				break;
			// The catch-all option still sets a non-empty key, so confirm accepts it like the
			// others.
			case R.id.family_button_qita:
				family = "qita";
                buttonDanShen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
                buttonDanShen.setTextColor(getResources().getColor(R.color.textblack));
				buttonErRen.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonErRen.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiaYou.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiaYou.setTextColor(getResources().getColor(R.color.textblack));
				buttonJiShi.setBackgroundResource(R.drawable.yuanjiao_family_hui);
				buttonJiShi.setTextColor(getResources().getColor(R.color.textblack));
				buttonQiTa.setBackgroundResource(R.drawable.yuanjiao_family_hong);
				buttonQiTa.setTextColor(getResources().getColor(R.color.white));
				break;
			// Clicks from any other id change nothing.
			default:
				break;
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the grey backdrop: empty selection, result code 3, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("family", "");
			setResult(FAMILY, intent);
			finish();
		}
		// The event still goes to the default handler, including back after finish() has been
		// requested; other keys pass through unchanged.
		return super.onKeyDown(keyCode, event);
	}
}
