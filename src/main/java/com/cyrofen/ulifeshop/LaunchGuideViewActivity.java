/*
 * Shows four inflated guide pages in a ViewPager and opens LoginActivity when the user reaches the
 * fourth page. The launch is gated by a "login" flag in the private "check" preferences, which
 * defaults to true and is set to false after the first launch. Once the flag is false, reaching
 * the last page no longer leaves the guide.
 */
package com.cyrofen.ulifeshop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LaunchGuideViewActivity extends Activity {

    /**
     * Page views are inflated once in onCreate and kept here; the adapter receives this same list,
     * so its order sets the page order.
     */
    private List<View> lists = new ArrayList<>();
    private MyAdapter myAdapter;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharepreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_guide_view);
        View inflate1 = getLayoutInflater().inflate(R.layout.one, null);
        lists.add(inflate1);
        View inflate2 = getLayoutInflater().inflate(R.layout.two, null);
        lists.add(inflate2);
        View inflate3 = getLayoutInflater().inflate(R.layout.three, null);
        lists.add(inflate3);
        View inflate4 = getLayoutInflater().inflate(R.layout.four, null);
        lists.add(inflate4);


        sharepreferences = getSharedPreferences("check", MODE_PRIVATE);
        editor = sharepreferences.edit();

        ViewPager viewpage1 = (ViewPager) findViewById(R.id.viewpage1);
        myAdapter = new MyAdapter(lists);
        viewpage1.setAdapter(myAdapter);
        viewpage1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // Reaching the last guide page moves on to the login screen
               if (position==3){
                    Intent intent = new Intent(LaunchGuideViewActivity.this, LoginActivity.class);
                    Timer timer = new Timer();
                    login(timer,intent);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Uses each page View itself as the key object returned by instantiateItem.
     */
    public class MyAdapter extends PagerAdapter {
        List<View> viewLists;
        public MyAdapter(List<View> lists){
            viewLists = lists;
        }

        @Override
        public int getCount() {
            return viewLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(viewLists.get(position));
        }
        /**
         * Adds the cached view instead of inflating a new one, which lets a page removed by
         * destroyItem be shown again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(viewLists.get(position),0);
            return viewLists.get(position);
        }


    }

    public void login(Timer timer, final Intent intent){

        // Only the first run goes through the guide to the login screen
        if (sharepreferences.getBoolean("login", true)){
            denglu( timer, intent);
            // The flag is written after the launch request; with commit the write happens
            // synchronously.
            editor.putBoolean("login", false);
            editor.commit();

        }
    }
    public void denglu(Timer timer , Intent intent){
        startActivity(intent);
        finish();

    }


    /**
     * Follows the same path as reaching the last page, so it also opens the login screen only
     * while the flag is still true.
     */
    public void onClick(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        Timer timer = new Timer();
        login(timer,intent);
    }
}
