/*
 * Shows images in a ViewPager with a row of dot indicators over it, and can page through them on a
 * timer. Callers chain setters that only store values, then call show(), which builds a fresh
 * adapter, rebuilds the dots and restarts the timer; setClearBeanList() empties everything again.
 * currentIndex is written by the page-change listener and the timer tick and read by updateIndex.
 * The timer thread never touches views or the index itself; it posts each tick to handler on the
 * main looper. The executor is replaced on each start, shut down when the view leaves the window
 * and recreated when it returns.
 */
package com.example.Util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告轮播图
 * 用法：setBannerBeanList(...).setDefaultImageResId(...)....show();
 * 里面是一个 ViewPager 加一排圆点指示器，setTimeStar(true) 时每 intervalTime 秒自动翻页。
 */
public class BannerM extends FrameLayout {

    //自动轮播的定时器；调用方在刷新前会直接 shutdown()，所以不能为 null
    public ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    //当前显示的位置
    public int currentIndex = 0;

    private final List<BannerBean> bannerBeanList = new ArrayList<BannerBean>();
    private int defaultImageResId;
    /**
     * Decoded by indexGravity(); the default is the bottom-centre placement described on
     * setIndexPosition.
     */
    private int indexPosition = 257;
    private int indexColor = Color.WHITE;
    private int intervalTime = 4;
    private boolean timeStar = false;
    private boolean canScroll = true;
    private OnItemClickListener onItemClickListener;

    private final ViewPager viewPager;
    private final LinearLayout indexLayout;
    /**
     * Bound to the main looper so ticks from the executor thread can change the page.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 点击某一张图片
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BannerM(Context context) {
        this(context, null);
    }

    public BannerM(Context context, AttributeSet attrs) {
        super(context, attrs);
        //只有一张图时不让手指滑动
        viewPager = new ViewPager(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // When canScroll is false, both hooks return false, so the pager ignores drags
                // while the child image views still get touches and item clicks keep working.
                return canScroll && super.onTouchEvent(ev);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return canScroll && super.onInterceptTouchEvent(ev);
            }
        };
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indexLayout = new LinearLayout(context);
        indexLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The same 8dp margin applies on all sides; show() later sets only the gravity on these
        // params.
        int margin = dp(8);
        LayoutParams indexParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indexParams.setMargins(margin, margin, margin, margin);
        addView(indexLayout, indexParams);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Fires for user swipes and for timer-driven setCurrentItem calls, so the dots
                // follow both.
                currentIndex = position;
                updateIndex();
            }
        });
    }

    public BannerM setBannerBeanList(List<BannerBean> list) {
        //复制一份，调用方之后清空自己的 list 不影响正在显示的图
        bannerBeanList.clear();
        if (list != null) {
            bannerBeanList.addAll(list);
        }
        return this;
    }

    //图片加载中或加载失败时显示的图
    public BannerM setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        return this;
    }

    /**
     * 指示器位置：0x100 位表示底部（否则顶部），低位 0 靠左、1 居中、2 靠右。
     * 257（0x101）即底部居中。
     */
    public BannerM setIndexPosition(int position) {
        indexPosition = position;
        return this;
    }

    //当前页圆点的颜色
    public BannerM setIndexColor(int color) {
        indexColor = color;
        return this;
    }

    //自动轮播间隔，单位秒
    public BannerM setIntervalTime(int seconds) {
        intervalTime = seconds;
        return this;
    }

    //是否自动轮播
    public BannerM setTimeStar(boolean star) {
        timeStar = star;
        return this;
    }

    //调用方传入的是“能否滑动”：多张图时 true，只有一张时 false
    public BannerM setNoScroll(boolean scroll) {
        canScroll = scroll;
        return this;
    }

    public BannerM setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /**
     * 按设置好的数据显示，并按需开始自动轮播
     */
    public void show() {
        // The list may have shrunk since the last show(); for example, index 4 with 3 beans falls
        // back to 0.
        if (currentIndex < 0 || currentIndex >= bannerBeanList.size()) {
            currentIndex = 0;
        }
        // A new adapter each time makes the pager drop old pages and rebuild them from the current
        // list.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(currentIndex, false);

        //指示器
        LayoutParams params = (LayoutParams) indexLayout.getLayoutParams();
        params.gravity = indexGravity();
        indexLayout.setLayoutParams(params);
        indexLayout.removeAllViews();
        // With one image or none, no dots are added, so updateIndex has nothing to colour.
        if (bannerBeanList.size() > 1) {
            for (int i = 0; i < bannerBeanList.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(7), dp(7));
                dotParams.setMargins(dp(3), 0, dp(3), 0);
                indexLayout.addView(dot, dotParams);
            }
        }
        // Called directly because setCurrentItem on a fresh adapter may not fire onPageSelected.
        updateIndex();

        startTimer();
    }

    /**
     * 清空数据和显示的图片（下拉刷新前调用）
     */
    public void setClearBeanList() {
        // The timer is left running; its tick checks for more than one bean and a non-null
        // adapter, so it does nothing after this.
        bannerBeanList.clear();
        currentIndex = 0;
        viewPager.setAdapter(null);
        indexLayout.removeAllViews();
    }

    //重新建一个定时器；需要自动轮播且不止一张图时才开始
    private void startTimer() {
        // The old executor is stopped first so a repeated show() never leaves two timers paging at
        // once.
        scheduledExecutorService.shutdownNow();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The executor is still replaced, so isShutdown() is false afterwards even when no timer
        // runs.
        if (!timeStar || bannerBeanList.size() <= 1) {
            return;
        }
        // scheduleAtFixedRate rejects a period of zero or less, so 0 or negative seconds becomes
        // 1.
        int period = Math.max(1, intervalTime);
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //翻页要在主线程做
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int size = bannerBeanList.size();
                        // The list can be cleared between scheduling and running, so both are
                        // checked again on the main thread.
                        if (size > 1 && viewPager.getAdapter() != null) {
                            // Wraps to the first page: with 3 images, index 2 becomes (2+1)%3 = 0.
                            currentIndex = (currentIndex + 1) % size;
                            // Animated move; onPageSelected then stores the index again and
                            // recolours the dots.
                            viewPager.setCurrentItem(currentIndex);
                        }
                    }
                });
            }
        }, period, period, TimeUnit.SECONDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //重新显示在界面上时恢复轮播
        if (timeStar && bannerBeanList.size() > 1 && scheduledExecutorService.isShutdown()) {
            // A view detached before show() would also have a shut-down executor; the size check
            // keeps a single image from starting a timer.
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        //界面不在了就停止轮播
        scheduledExecutorService.shutdown();
        super.onDetachedFromWindow();
    }

    //当前页的圆点用 indexColor，其它用半透明白色
    private void updateIndex() {
        // Loops over the dots actually present, so it is safe before show() or after a clear.
        for (int i = 0; i < indexLayout.getChildCount(); i++) {
            // A new drawable per dot, so each dot's colour is set independently.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == currentIndex ? indexColor : 0x99FFFFFF);
            indexLayout.getChildAt(i).setBackgroundDrawable(circle);
        }
    }

    private int indexGravity() {
        // Only bit 0x100 picks the edge, so 0x102 gives bottom and 0x002 gives top.
        int vertical = (indexPosition & 0x100) != 0 ? Gravity.BOTTOM : Gravity.TOP;
        int horizontal;
        // Only the low byte picks the side; any value other than 0 or 2 centres the dots.
        switch (indexPosition & 0xFF) {
            case 0:
                horizontal = Gravity.LEFT;
                break;
            case 2:
                horizontal = Gravity.RIGHT;
                break;
            default:
                horizontal = Gravity.CENTER_HORIZONTAL;
                break;
        }
        // For example, 0x102 gives Gravity.BOTTOM | Gravity.RIGHT.
        return vertical | horizontal;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 7dp at density 1.5 is 10.5 + 0.5 = 11px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 每页一张图片
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerBeanList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView; nothing is recycled between pages.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // ImageTool shows defaultImageResId when the url is empty or loading fails.
            ImageTool.getPicassoPicture(getContext(), bannerBeanList.get(position).getUrl(),
                    imageView, defaultImageResId);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is the index into bannerBeanList at the time the page was
                        // built.
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem for pages the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
