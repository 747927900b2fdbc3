/*
 * Shows an order-history screen as five swipeable pages in a ViewPager, with a bottom RadioGroup
 * acting as tabs. onCreate builds the pages and views first, then wires the listeners. Swiping a
 * page checks its matching button, and checking a button jumps to its page, so the two controls
 * stay in step. Tapping the back area closes the activity.
 */
package com.example.zilayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.example.adapter.MyFragmentPagerAdpater;
import com.cyrofen.ulifeshop.R;

/*
 * 历史订单界面
 */
public class DingdanActivity extends FragmentActivity{
	private RelativeLayout relativeLayoutHui;
	/**
	 * Of these page objects, five are built and added to the adapter, and the order of the adds
	 * fixes page indexes 0 to 4 used by both listeners.
	 */
	SuoYouActivity suoyou = null;
	FuKuanActivity fukuan = null;
	FaHuoActivity fahuo = null;
	ShouHuoActivity shouhuo = null;
	WanChengActivity wancehng = null;
	ShouHouActivity tuihuo = null;
	ViewPager viewpager_dingdan = null;
	MyFragmentPagerAdpater adapter = null;
	RadioGroup radiogroup_bottom = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdan);
		
		// Must run before setListener, which dereferences viewpager_dingdan and radiogroup_bottom
		// assigned here.
		initialFragments();
		setListener();
	}

	private void setListener() {
		relativeLayoutHui = (RelativeLayout) findViewById(R.id.dingdan_hui);
		relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewpager_dingdan.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Maps page index to its button; for example, swiping to page 2 checks the fahuo
				// button, and an index outside 0 to 4 leaves the selection unchanged.
				switch(position){
				case 0:
					radiogroup_bottom.check(R.id.radiogroup_suoyou_button);
					break;
				case 1:
					radiogroup_bottom.check(R.id.radiogroup_fukuan_button);
					break;
				case 2:
					radiogroup_bottom.check(R.id.radiogroup_fahuo_button);
					break;
				case 3:
					radiogroup_bottom.check(R.id.radiogroup_shouhuo_button);
					break;
				case 4:
					radiogroup_bottom.check(R.id.radiogroup_wancheng_button);
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		radiogroup_bottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Passing false jumps to the page without the scroll animation; an unlisted id
				// leaves the current page unchanged.
				switch(checkedId){
				case R.id.radiogroup_suoyou_button:
					viewpager_dingdan.setCurrentItem(0, false);
					break;
				case R.id.radiogroup_fukuan_button:
					viewpager_dingdan.setCurrentItem(1, false);
					break;
				case R.id.radiogroup_fahuo_button:
					viewpager_dingdan.setCurrentItem(2, false);
					break;
				case R.id.radiogroup_shouhuo_button:
					viewpager_dingdan.setCurrentItem(3, false);
					break;
				case R.id.radiogroup_wancheng_button:
					viewpager_dingdan.setCurrentItem(4, false);
					break;
				}
			}
		});
	}

	private void initialFragments() {
		suoyou = new SuoYouActivity();
		fukuan = new FuKuanActivity();
		fahuo = new FaHuoActivity();
		shouhuo = new ShouHuoActivity();
		wancehng = new WanChengActivity();
		viewpager_dingdan = (ViewPager) findViewById(R.id.viewpager_dingdan);
		radiogroup_bottom = (RadioGroup) findViewById(R.id.dingdan_bottom);
		adapter = new MyFragmentPagerAdpater(getSupportFragmentManager());
		adapter.addFragment(suoyou);
		adapter.addFragment(fukuan);
		adapter.addFragment(fahuo);
		adapter.addFragment(shouhuo);
		adapter.addFragment(wancehng);
		viewpager_dingdan.setAdapter(adapter);
		viewpager_dingdan.setCurrentItem(0);
		// With five pages, a limit of 4 keeps every page alive, so switching tabs never recreates
		// one.
		viewpager_dingdan.setOffscreenPageLimit(4);
	}

}
