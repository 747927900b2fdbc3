/*
 * Pages through fragments in the order they were added with addFragment, and tracks by position
 * the instances the pager has actually created. instantiateItem and destroyItem keep that map in
 * step, so getFragment returns the instance the pager holds, which can be a restored one rather
 * than the list entry. When no instance is tracked, it returns the list entry.
 */
package com.example.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdpater extends FragmentPagerAdapter{
	List<Fragment> fragments = new ArrayList<>();

    //按位置保存已实例化的fragment
    SparseArray<Fragment> fragmentss = new SparseArray<Fragment>(getCount());

    public MyFragmentPagerAdpater(FragmentManager fm) {
        super(fm);
    }

    /**
     * Null is ignored, so positions count only the non-null fragments added so far.
     */
    public void addFragment(Fragment fragment){
        if(fragment != null)
            fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
    //重写instantiateItem方法 添加每个fragment的引用
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentss.put(position,fragment);

        return fragment;
    }

    //重写destroyItem方法 删除fragment引用
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentss.remove(position);
    }

    //取出对应位置的fragment
    public Fragment getFragment(int position) {
        return fragmentss.get(position, fragments.get(position));
    }
}
