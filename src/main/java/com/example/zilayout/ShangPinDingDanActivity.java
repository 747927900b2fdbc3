/*
 * Hosts a tabbed order screen: it inflates its layout, builds five child fragments into a pager
 * adapter, and keeps a ViewPager and a bottom RadioGroup in step with each other. Swiping a page
 * checks the matching button, and checking a button switches to the matching page.
 * initialFragments must run before setListener, because it fills the view fields the listeners
 * use.
 */
package com.example.zilayout;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.example.Util.BaseFragment;
import com.example.adapter.MyFragmentPagerAdpater;
import com.cyrofen.ulifeshop.R;

public class ShangPinDingDanActivity extends BaseFragment {
	SuoYouActivity suoyou = null;// 所有
	FuKuanActivity fukuan = null;// 付款
	FaHuoActivity fahuo = null;// 发货
	ShouHuoActivity shouhuo = null;// 收货
	WanChengActivity wancehng = null;// 完成
	ViewPager viewpager_dingdan = null;// viewpager
	MyFragmentPagerAdpater adapter = null;// viewpager适配器
	RadioGroup radiogroup_bottom = null;// 下面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inherited contentView must be set here, before initialFragments, which looks up the
		// pager and group through it.
		contentView = inflater.inflate(R.layout.activity_shangpindingdan,
				container, false);
		// 初始化
		initialFragments();
		// 设置监听
		setListener();
		return contentView;
	}

	/**
	 * Both listeners dereference viewpager_dingdan and radiogroup_bottom, so this would throw if
	 * called before initialFragments assigns them.
	 */
	private void setListener() {
		// "所有订单","待付款","待发货","待收货","已完成"
		viewpager_dingdan
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// The position is the page's index in adapter order, so position 2 (fahuo,
						// the third page added) checks the fahuo button. That check fires
						// onCheckedChanged, which sets the same page again.
						switch (position) {
						case 0:// "所有"
							radiogroup_bottom
									.check(R.id.radiogroup_suoyou_button);
							break;
						case 1:// "付款"
							radiogroup_bottom
									.check(R.id.radiogroup_fukuan_button);
							break;
						case 2:// "发货"
							radiogroup_bottom
									.check(R.id.radiogroup_fahuo_button);
							break;
						case 3:// "收货"
							radiogroup_bottom
									.check(R.id.radiogroup_shouhuo_button);
							break;
						case 4:// "完成"
							radiogroup_bottom
									.check(R.id.radiogroup_wancheng_button);
							break;

						default:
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
		// 点击底部
		radiogroup_bottom
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radiogroup_suoyou_button:
							// Passing false jumps straight to the page with no smooth-scroll
							// animation.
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
		// 所有
		suoyou = new SuoYouActivity();
		// 付款
		fukuan = new FuKuanActivity();
		fahuo = new FaHuoActivity();
		// 收货
		shouhuo = new ShouHuoActivity();
		// 完成
		wancehng = new WanChengActivity();
		viewpager_dingdan = (ViewPager) contentView
				.findViewById(R.id.viewpager_dingdan);
		radiogroup_bottom = (RadioGroup) contentView
				.findViewById(R.id.dingdan_bottom);
		adapter = new MyFragmentPagerAdpater(getChildFragmentManager());
		// This add order fixes the page indices 0 to 4 that both switch statements depend on.
		adapter.addFragment(suoyou);
		adapter.addFragment(fukuan);
		adapter.addFragment(fahuo);
		adapter.addFragment(shouhuo);
		adapter.addFragment(wancehng);
		viewpager_dingdan.setAdapter(adapter);
		viewpager_dingdan.setCurrentItem(0);
		// A limit of 5 covers the at most four neighbours any page has, so all five fragments are
		// kept alive rather than recreated.
		viewpager_dingdan.setOffscreenPageLimit(5);
	}
}
