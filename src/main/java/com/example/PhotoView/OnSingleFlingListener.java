/*
 * Callback given a fling's two motion events and its velocities; returns a boolean.
 */
package com.example.PhotoView;

import android.view.MotionEvent;

/**
 * 单个 滑动listener
 */
public interface OnSingleFlingListener {

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY);
}
