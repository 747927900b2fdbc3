/*
 * Pages through a list of image strings, creating one ImageFragment per position from the string
 * at that index; as a state pager adapter, off-screen fragments may be dropped and rebuilt through
 * getItem.
 */
package com.example.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.example.zilayout.ImageFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
    List<String> mDatas;
    private static final String IMAGE_URL = "image";

    public ImageViewPagerAdapter(FragmentManager fm,List list) {
        super(fm);
        mDatas = list;
    }

    @Override
    public Fragment getItem(int position) {

        return ImageFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
