package com.example.PhotoView;

import android.view.View;

/**
 * ImageView 点击事件 listener
 *
 */
public interface OnViewTapListener {

	/**当点击 ImageView 是进行回调
	 * @param view ImageView
	 * @param x    点击的横坐标
	 * @param y    点击的纵坐标
	 */
	void onViewTap(View view, float x, float y);
}
