/*
 * Full-screen image browser. onCreate reads the address list and the start index from the intent
 * and gives the list to ImageViewPagerAdapter. It shows an "n/total" indicator that the
 * page-change listener keeps in step with swiping. Tapping the hui area closes the screen.
 */
package com.example.zilayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ImageViewPagerAdapter;
import com.cyrofen.ulifeshop.R;

import java.util.ArrayList;

// 看大图界面：extra "image_urls"（图片地址或本地路径列表）、"image_index"（先显示第几张），左右滑动切换
public class ImagePagerActivity extends FragmentActivity {

    private static final String EXTRA_IMAGE_URLS = "image_urls";
    private static final String EXTRA_IMAGE_INDEX = "image_index";

    private RelativeLayout relativeLayoutHui;
    private ViewPager viewPager;
    private TextView textViewIndicator;
    private ArrayList<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        // 调用方以 Serializable 放入 ArrayList（元素为字符串）
        Object extra = getIntent().getSerializableExtra(EXTRA_IMAGE_URLS);
        // Any element type is accepted and turned into text with String.valueOf. If the extra is
        // missing or is not an ArrayList, the list stays empty.
        if (extra instanceof ArrayList) {
            for (Object o : (ArrayList<?>) extra) {
                urls.add(String.valueOf(o));
            }
        }
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // An out-of-range start index falls back to the first page; for example 5 with three
        // images becomes 0, and with an empty list it is always 0.
        if (index < 0 || index >= urls.size()) {
            index = 0;
        }

        relativeLayoutHui = (RelativeLayout) findViewById(R.id.imagepager_hui);
        relativeLayoutHui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        textViewIndicator = (TextView) findViewById(R.id.imagepager_indicator);
        viewPager = (ViewPager) findViewById(R.id.imagepager_pager);
        viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), urls));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // When index is 0 the pager is already on that page and no selection is reported to the
        // listener, so the indicator is also set directly.
        viewPager.setCurrentItem(index);
        showIndicator(index);
    }

    // 显示 "当前/总数"
    private void showIndicator(int position) {
        if (urls.size() == 0) {
            textViewIndicator.setText("0/0");
        } else {
            // Positions are zero-based, so position 0 of three images shows "1/3".
            textViewIndicator.setText((position + 1) + "/" + urls.size());
        }
    }
}
