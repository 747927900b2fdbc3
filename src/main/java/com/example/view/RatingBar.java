/*
 * Shows five star images in a row, and a tap on the n-th star sets the rating to n. setStar clamps
 * the value to 0–5, rounds it to the current step and redraws each star as full, half or empty
 * through showStar. Taps go through setStar and then notify the listener; direct setStar calls do
 * not notify.
 */
package com.example.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 星级评分条：一行5颗星，点击第n颗即为n星
 */
public class RatingBar extends LinearLayout {

    /**
     * 步长：半颗星或整颗星
     */
    public enum StepSize {
        Half, Full
    }

    /**
     * 评分改变监听
     */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    /**
     * showStar reads this many children by index and casts them to ImageView, so the layout
     * expects exactly these star views, in order.
     */
    private static final int STAR_COUNT = 5;

    private OnRatingChangeListener onRatingChangeListener;
    private StepSize stepSize = StepSize.Full;
    private float star = 0;

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClickable(true);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            // Captured per star so that a tap on the n-th view sets the rating to n. Taps give
            // whole values only, even with a half step.
            final int n = i + 1;
            ImageView imageView = new ImageView(context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setClickable(false) 时不可评分
                    if (!isClickable()) {
                        return;
                    }
                    setStar(n);
                    if (onRatingChangeListener != null) {
                        onRatingChangeListener.onRatingChange(star);
                    }
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        showStar();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
        // Re-applies the current value so it is rounded to the new step at once.
        setStar(star);
    }

    /**
     * 设置星数，按步长取整（整星四舍五入，半星取最近的0.5）
     */
    public void setStar(float starCount) {
        if (starCount < 0) {
            starCount = 0;
        }
        if (starCount > STAR_COUNT) {
            starCount = STAR_COUNT;
        }
        if (stepSize == StepSize.Full) {
            // Math.round rounds halves up: 2.5 becomes 3 and 2.4 becomes 2.
            star = Math.round(starCount);
        } else {
            // Rounds to the nearest half: 2.3 × 2 = 4.6 rounds to 5, giving 2.5, while 2.2 gives
            // 4.4, then 4, then 2.0.
            star = Math.round(starCount * 2) / 2f;
        }
        showStar();
    }

    private void showStar() {
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Example: with star 2.5, stars one and two are full, the third is half (2.5 > 2) and
            // the last two are empty.
            if (star >= i + 1) {
                imageView.setImageResource(android.R.drawable.btn_star_big_on);
            } else if (star > i) {
                imageView.setImageDrawable(halfStar());
            } else {
                imageView.setImageResource(android.R.drawable.btn_star_big_off);
            }
        }
    }

    // 半颗星：灰星上叠加左半边的亮星
    private Drawable halfStar() {
        Drawable off = getResources().getDrawable(android.R.drawable.btn_star_big_off);
        Drawable on = getResources().getDrawable(android.R.drawable.btn_star_big_on);
        ClipDrawable clip = new ClipDrawable(on, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // Levels run from 0 to 10000, so 5000 shows the left half of the lit star.
        clip.setLevel(5000);
        return new LayerDrawable(new Drawable[]{off, clip});
    }
}
