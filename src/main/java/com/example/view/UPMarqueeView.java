/*
 * Cycles through a list of views one at a time, each shown for 3000 ms and sliding up into place
 * over 500 ms, and reports taps with the view's list position. init sets the interval and the two
 * animations once. setViews replaces all children, keeps the shown index where it can, and
 * restarts automatic flipping only when there is more than one view.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * 向上滚动的跑马灯：轮流显示setViews给出的各个view，点击回调当前条目位置
 */
public class UPMarqueeView extends ViewFlipper {

    private static final int INTERVAL = 3000;  // 每条停留时间
    private static final int ANIM_DURATION = 500;

    private OnItemClickListener onItemClickListener;

    public UPMarqueeView(Context context) {
        super(context);
        init();
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(INTERVAL);
        // 新条目从下方进入，旧条目向上移出
        Animation in = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 设置要轮播的view（可重复调用，替换原有条目，尽量停在原来的位置）
     */
    public void setViews(List<View> views) {
        if (views == null) {
            return;
        }
        // Read before the children are removed, so the old position is still known.
        int current = getDisplayedChild();
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            final View view = views.get(i);
            // Replaces any click listener the caller set on the view; the captured position is its
            // index in this list.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, view);
                    }
                }
            });
            addView(view);
        }
        if (views.size() > 0) {
            Animation in = getInAnimation();
            Animation out = getOutAnimation();
            // 回到原位置时不播放动画
            setInAnimation(null);
            setOutAnimation(null);
            // An index past the end of the new list, for example 4 after shrinking to 3 views,
            // restarts at 0.
            setDisplayedChild(current < views.size() ? current : 0);
            setInAnimation(in);
            setOutAnimation(out);
        }
        // A single view has nothing to flip to, so flipping stays stopped.
        if (views.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 条目点击监听
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
