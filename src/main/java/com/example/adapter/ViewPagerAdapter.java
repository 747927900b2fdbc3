/*
 * Supplies a pager with a list of fragments. The list is either handed in through setFragments or
 * built from one map per board by the three-argument constructor. setFragments removes the old
 * fragments from the manager and runs that removal at once before swapping the list.
 * getItemPosition answers POSITION_NONE, so every page is rebuilt after each change.
 */
package com.example.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.example.view.MyListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context context;
	public ArrayList<Fragment> mFragmentList;   
	private FragmentManager mFragmentManager;  
	
	/**
	 * Leaves mFragmentList null, so getCount fails until setFragments
	 * supplies a list.
	 */
	public ViewPagerAdapter(Context context,FragmentManager fm) {
		super(fm);
		this.context = context;
		this.mFragmentManager = fm;
		
		notifyDataSetChanged();
	}
	
	
	public ViewPagerAdapter(Context context,FragmentManager fm ,List<Map<String,String>> bigBean) {
		super(fm);
		this.context = context;
		this.mFragmentManager = fm;
		mFragmentList = new ArrayList<Fragment>();
		// Each map becomes a MyListFragment whose arguments carry the five string values under the
		// same keys.
		for (int i = 0; i < bigBean.size(); i++) {
			MyListFragment fragment = new MyListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("ifNew", bigBean.get(i).get("ifNew"));
			bundle.putString("ifAll", bigBean.get(i).get("ifAll"));
			bundle.putString("ifHot", bigBean.get(i).get("ifHot"));
			bundle.putString("boardName", bigBean.get(i).get("boardName"));
			bundle.putString("boardId", bigBean.get(i).get("boardId"));
			fragment.setArguments(bundle);
			mFragmentList.add(fragment);
		}
		// mFragmentList already holds the new list here, so setFragments removes these new
		// fragments in a transaction and then keeps the same list.
		setFragments(mFragmentList);
	}
	
	public void setFragments(ArrayList<Fragment> fragments) {
        if(this.mFragmentList != null){
           FragmentTransaction ft = mFragmentManager.beginTransaction();
           for(Fragment f:this.mFragmentList){
               ft.remove(f);
           }
           ft.commit();
           // Runs the removal synchronously, so the manager no longer holds the old fragments when
           // the pager rebuilds.
           mFragmentManager.executePendingTransactions();
        }
        this.mFragmentList = fragments;
        notifyDataSetChanged();
    }
	

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
	
	@Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as gone, so after notifyDataSetChanged the pager
        // asks getItem again for each position.
        return POSITION_NONE;
    }
	

}
