/*
 * Feeds a ViewPager banner of bitmaps where tapping an image opens WebviewActivity with the
 * matching name and link. With two or more images the count is Integer.MAX_VALUE and positions
 * wrap by modulo, so paging seems endless. The name and link lists must be at least as long as the
 * bitmap list.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.Util.MyToast;
import com.example.zilayout.WebviewActivity;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    private List<Bitmap> list;
    private List<String> name;
    private List<String> link;
    Context context;
    MyToast toast;

    public BannerAdapter(Context context, List<Bitmap> list, List<String> nameList, List<String> linkList) {
        super();
        this.context = context;
        this.list = list;
        this.name=nameList;
        this.link=linkList;
    }

    // 返回要滑动的VIew的个数
    @Override
    public int getCount() {
        if (list.size() <= 1) {
            return list.size();
        }
        // Example: with 3 images, page 7 shows image 7 % 3 = 1.
        return Integer.MAX_VALUE;
    }

    // 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new ImageView is built for each page and removed in destroyItem, so page views are not
        // reused.
        ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageBitmap(list.get(position % list.size()));
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebviewActivity.class);
                // The name goes under "leixing" and the link under "link", indexed the same way as
                // the bitmap.
                intent.putExtra("leixing",name.get(position%list.size()));
                intent.putExtra("link",link.get(position%list.size()));
                context.startActivity(intent);
            }
        });
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
